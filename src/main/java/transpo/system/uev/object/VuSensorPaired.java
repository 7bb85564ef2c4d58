/*
 * Turns a buffer of paired-sensor records into VuSensorPaired objects, one per 28-byte slice, in
 * buffer order. A moving cursor reads each slice: the serial number bytes first, then a
 * fixed-width approval string, then a four-byte time converted to Date.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuSensorPaired
{
	/**
	 * Stride between records. The fields take 27 bytes (7 + 16 + 4), which leaves the last byte of
	 * each slice unread.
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

	public VuSensorPaired(final byte[] toParse)
	{
		int cursor = 0;

		// Offsets 0-6 form the serial number. The end index of copyOfRange is exclusive, hence
		// cursor + 7.
		serialNumber =
		        new ExtendedSerialNumber( Arrays.copyOfRange( toParse, cursor, cursor + 7 ) );
		cursor += 7;
		approvalNumber =
		        Fonctions
		                .getStringFromBuffer( toParse, cursor, 16, 0 );
		cursor += 16;
		date = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
	}

	public static ArrayList< VuSensorPaired > parse(final byte[] tmp)
	{
		final ArrayList< VuSensorPaired > toReturn = new ArrayList< VuSensorPaired >();

		// For example, a 56-byte buffer produces records from offsets 0 and 28. A shorter final
		// slice is padded with zero bytes by copyOfRange.
		for ( int start = 0; start < tmp.length; start += RECORD_SIZE )
		{
			final VuSensorPaired toAdd =
			        new VuSensorPaired( Arrays.copyOfRange( tmp, start, start + RECORD_SIZE ) );
			toReturn.add( toAdd );
		}
		return toReturn;
	}
}
