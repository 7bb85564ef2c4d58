/*
 * Decodes 5-byte records, each holding a time and a one-byte condition type, and logs every
 * decoded record at debug level. parse cuts the buffer into RECORD_SIZE chunks and builds one
 * object per chunk, keeping buffer order.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuSpecificCondition
{
	/**
	 * A 4-byte time followed by a 1-byte type.
	 */
	public static final int RECORD_SIZE = 5;

	private Date time = null;
	private int type = 0;

	public VuSpecificCondition(final byte[] toParse)
	{
		int cursor = 0;

		time = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
		cursor += 4;
		type = Fonctions.bytesToInt( toParse, cursor, 1 );

		// This runs once per record, so a buffer of n records writes n debug lines; a 50-byte
		// buffer, for example, writes 10.
		TimsLogger.debug( "VuSpecificCondition # " + time + " " + type );
	}

	public static ArrayList< VuSpecificCondition > parse(final byte[] tmp)
	{
		final ArrayList< VuSpecificCondition > toReturn = new ArrayList< VuSpecificCondition >();

		for ( int start = 0; start < tmp.length; start += RECORD_SIZE )
		{
			final VuSpecificCondition toAdd =
			        new VuSpecificCondition( Arrays.copyOfRange( tmp, start, start + RECORD_SIZE ) );
			toReturn.add( toAdd );
		}
		return toReturn;
	}
}
