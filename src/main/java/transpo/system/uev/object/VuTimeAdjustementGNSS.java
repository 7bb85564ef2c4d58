/*
 * Decodes 8-byte records, each holding an old and a new time stored as four-byte integers and
 * converted to Date. parse cuts the buffer into consecutive 8-byte slices and builds one object
 * per slice, keeping buffer order.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuTimeAdjustementGNSS
{
	/**
	 * Two four-byte times: the constructor reads offsets 0-3 and then 4-7.
	 */
	public static final int RECORD_SIZE = 8;

	private Date oldDate = null;
	private Date newDate = null;

	public Date getOldDate()
	{
		return oldDate;
	}

	public void setOldDate( Date oldDate )
	{
		this.oldDate = oldDate;
	}

	public Date getNewDate()
	{
		return newDate;
	}

	public void setNewDate( Date newDate )
	{
		this.newDate = newDate;
	}

	public VuTimeAdjustementGNSS(final byte[] toParse)
	{
		int cursor = 0;

		oldDate = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
		cursor += 4;
		newDate = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
	}

	public static ArrayList< VuTimeAdjustementGNSS > parse(final byte[] toParse)
	{
		final ArrayList< VuTimeAdjustementGNSS > toReturn = new ArrayList< VuTimeAdjustementGNSS >();
		// For example, a 24-byte buffer yields three records at offsets 0, 8 and 16. If the length
		// is not a multiple of 8, the final slice is padded with zeros by copyOfRange.
		for ( int start = 0; start < toParse.length; start += RECORD_SIZE )
		{
			final VuTimeAdjustementGNSS add =
			        new VuTimeAdjustementGNSS( Arrays.copyOfRange( toParse, start, start
			                + RECORD_SIZE ) );
			toReturn.add( add );
		}
		return toReturn;
	}
}
