/*
 * Decodes a list of 28-byte records, each holding an extended serial number, a 16-byte approval
 * number string and a date. parse cuts the buffer into RECORD_SIZE slices, and the constructor
 * moves a cursor through each slice. Every field offset therefore depends on the widths of the
 * fields before it.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuSensorExternalGNSSCoupled
{
	/**
	 * Per-record stride used by parse. The constructor consumes 7 + 16 + 4 = 27 bytes, so offset
	 * 27 of each slice is not read.
	 */
	public static int RECORD_SIZE = 28;

	private ExtendedSerialNumber serialNumber = null;
	private String approvalNumber = null;
	private Date date = null;

	public ExtendedSerialNumber getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber( ExtendedSerialNumber serialNumber )
	{
		this.serialNumber = serialNumber;
	}

	public String getApprovalNumber()
	{
		return approvalNumber;
	}

	public void setApprovalNumber( String approvalNumber )
	{
		this.approvalNumber = approvalNumber;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate( Date date )
	{
		this.date = date;
	}

	public VuSensorExternalGNSSCoupled(final byte[] toParse)
	{
		int cursor = 0;

		serialNumber =
		        new ExtendedSerialNumber( Arrays.copyOfRange( toParse, cursor, cursor + 7 ) );
		cursor += 7;
		approvalNumber =
		        Fonctions
		                .getStringFromBuffer( toParse, cursor, 16, 0 );
		cursor += 16;
		// The cursor is now 7 + 16 = 23, so the date comes from offsets 23-26.
		date = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
	}

	public static ArrayList< VuSensorExternalGNSSCoupled > parse(final byte[] tmp)
	{
		final ArrayList< VuSensorExternalGNSSCoupled > toReturn =
		        new ArrayList< VuSensorExternalGNSSCoupled >();

		// An empty buffer gives an empty list. A trailing partial slice is padded to 28 bytes with
		// zeros by Arrays.copyOfRange before it is parsed.
		for ( int start = 0; start < tmp.length; start += RECORD_SIZE )
		{
			final VuSensorExternalGNSSCoupled toAdd =
			        new VuSensorExternalGNSSCoupled( Arrays.copyOfRange( tmp, start,
			                start + RECORD_SIZE ) );
			toReturn.add( toAdd );
		}
		return toReturn;
	}
}
