/*
 * Decodes time adjustment records made of old and new times, a name and an address as 36-byte
 * strings, and a card block. parse cuts the buffer into RECORD_SIZE slices, and the constructor
 * advances a cursor over each slice. The constant and the cursor steps must therefore stay in
 * step.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuTimeAdjustement
{
	/**
	 * Sum of the field widths read by the constructor: 4 + 4 + 36 + 36 + 19 = 99 bytes.
	 */
	public static final int RECORD_SIZE = 4 + 4 + 36 + 36 + 19;

	private Date oldDate = null;
	private Date newDate = null;
	private String name = null;
	private String address = null;
	private FullCardNumberAndGeneration card = null;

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

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress( String address )
	{
		this.address = address;
	}

	public FullCardNumberAndGeneration getCard()
	{
		return card;
	}

	public void setCard( FullCardNumberAndGeneration card )
	{
		this.card = card;
	}

	public VuTimeAdjustement(final byte[] toParse)
	{
		int cursor = 0;

		oldDate = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
		cursor += 4;
		newDate = ConversionTime.getDate( Fonctions.bytesToInt( toParse, cursor, 4 ) );
		cursor += 4;
		// The name spans offsets 8-43, and the address follows at 44-79.
		name = Fonctions.getStringFromBuffer( toParse, cursor, 36, 1 );
		cursor += 36;
		address = Fonctions.getStringFromBuffer( toParse, cursor, 36, 1 );
		cursor += 36;
		// The cursor is 80 here, so the card takes offsets 80-98, the last 19 bytes of the record.
		card =
		        new FullCardNumberAndGeneration( Arrays.copyOfRange( toParse, cursor, cursor + 19 ) );
	}

	public static ArrayList< VuTimeAdjustement > parse(final byte[] toParse)
	{
		final ArrayList< VuTimeAdjustement > toReturn = new ArrayList< VuTimeAdjustement >();
		// A 198-byte buffer gives records at offsets 0 and 99, and an empty buffer gives an empty
		// list. A partial tail is padded to 99 bytes with zeros by copyOfRange.
		for ( int start = 0; start < toParse.length; start += RECORD_SIZE )
		{
			final VuTimeAdjustement add =
			        new VuTimeAdjustement( Arrays.copyOfRange( toParse, start, start + RECORD_SIZE ) );
			toReturn.add( add );
		}
		return toReturn;
	}
}
