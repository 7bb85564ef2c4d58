/*
 * Decodes fixed 90-byte power-supply interruption records from a byte buffer into objects with
 * getters and setters. The static parse method cuts the buffer into consecutive RECORD_SIZE chunks
 * and passes each chunk to the constructor. The constructor reads fields at fixed offsets: two
 * one-byte codes, two four-byte times converted to Date, four card blocks and a trailing one-byte
 * counter. Records share no state, and the returned list keeps the order the records have in the
 * buffer.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuPowerSupplyInterruption
{
	/**
	 * Total byte length of one record. The constructor's last read is at offset 89, so a record
	 * ends exactly here, and parse steps by this amount.
	 */
	public static final int RECORD_SIZE = 90;

	private int type = 0;
	private int purpose = 0;
	private Date begin = null;
	private Date end = null;
	private FullCardNumberAndGeneration driverBegin = null;
	private FullCardNumberAndGeneration driverEnd = null;
	private FullCardNumberAndGeneration codriverBegin = null;
	private FullCardNumberAndGeneration codriverEnd = null;
	private int similarEvent = 0;

	public int getType()
	{
		return type;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public int getPurpose()
	{
		return purpose;
	}

	public void setPurpose( int purpose )
	{
		this.purpose = purpose;
	}

	public Date getBegin()
	{
		return begin;
	}

	public void setBegin( Date begin )
	{
		this.begin = begin;
	}

	public Date getEnd()
	{
		return end;
	}

	public void setEnd( Date end )
	{
		this.end = end;
	}

	public FullCardNumberAndGeneration getDriverBegin()
	{
		return driverBegin;
	}

	public void setDriverBegin( FullCardNumberAndGeneration driverBegin )
	{
		this.driverBegin = driverBegin;
	}

	public FullCardNumberAndGeneration getDriverEnd()
	{
		return driverEnd;
	}

	public void setDriverEnd( FullCardNumberAndGeneration driverEnd )
	{
		this.driverEnd = driverEnd;
	}

	public FullCardNumberAndGeneration getCodriverBegin()
	{
		return codriverBegin;
	}

	public void setCodriverBegin( FullCardNumberAndGeneration codriverBegin )
	{
		this.codriverBegin = codriverBegin;
	}

	public FullCardNumberAndGeneration getCodriverEnd()
	{
		return codriverEnd;
	}

	public void setCodriverEnd( FullCardNumberAndGeneration codriverEnd )
	{
		this.codriverEnd = codriverEnd;
	}

	public int getSimilarEvent()
	{
		return similarEvent;
	}

	public void setSimilarEvent( int similarEvent )
	{
		this.similarEvent = similarEvent;
	}

	public VuPowerSupplyInterruption(final byte[] toParse)
	{
		type = Fonctions.bytesToInt( toParse, 0, 1 );
		purpose = Fonctions.bytesToInt( toParse, 1, 1 );
		// Offsets 2-5 and 6-9 each hold a four-byte integer that ConversionTime turns into a Date.
		begin = ConversionTime.getDate( Fonctions.bytesToInt( toParse, 2, 4 ) );
		end = ConversionTime.getDate( Fonctions.bytesToInt( toParse, 6, 4 ) );
		// each card occupies a 20-byte slot, of which the first 19 bytes are read
		driverBegin =
		        new FullCardNumberAndGeneration( Arrays.copyOfRange( toParse, 10, 29 ) );
		// The end index of copyOfRange is exclusive, so the four calls take offsets 10-28, 30-48,
		// 50-68 and 70-88. Bytes 29, 49 and 69 are not read.
		driverEnd =
		        new FullCardNumberAndGeneration( Arrays.copyOfRange( toParse, 30, 49 ) );
		codriverBegin =
		        new FullCardNumberAndGeneration( Arrays.copyOfRange( toParse, 50, 69 ) );
		codriverEnd =
		        new FullCardNumberAndGeneration( Arrays.copyOfRange( toParse, 70, 89 ) );
		similarEvent = Fonctions.bytesToInt( toParse, 89, 1 );
	}

	public static ArrayList< VuPowerSupplyInterruption > parse(final byte[] tmp)
	{
		final ArrayList< VuPowerSupplyInterruption > toReturn = new ArrayList< VuPowerSupplyInterruption >();

		// Steps through the buffer 90 bytes at a time, so a 180-byte buffer yields records at
		// offsets 0 and 90, and an empty buffer returns an empty list. If the length is not a
		// multiple of 90, Arrays.copyOfRange pads the last slice with zero bytes up to 90.
		for ( int start = 0; start < tmp.length; start += RECORD_SIZE )
		{
			final VuPowerSupplyInterruption toAdd =
			        new VuPowerSupplyInterruption( Arrays.copyOfRange( tmp, start, start + RECORD_SIZE ) );
			toReturn.add( toAdd );
		}
		return toReturn;
	}
}
