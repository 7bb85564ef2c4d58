/*
 * Splits a buffer into 41-byte records, each decoded as a 19-byte card identification and a place
 * record. Each record is logged at debug level as soon as it is parsed.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.TimsLogger;

public class VuPlaceDailyWorkPeriod {

	public static final int RECORD_SIZE = 41;
	
	//19- [0010] Card Holder Identification
	private FullCardNumberAndGeneration card=null;
	//[0011] Place Daily Work Period
	private PlaceRecord place=null;
	
	
	public FullCardNumberAndGeneration getCard() {
		return card;
	}

	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}

	public PlaceRecord getPlace() {
		return place;
	}

	public void setPlace(PlaceRecord place) {
		this.place = place;
	}

	public VuPlaceDailyWorkPeriod(byte[] toParse) {

		card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));	
		// Copies bytes 19 to 39 into PlaceRecord, so byte 40 of each 41-byte record is not decoded
		// here.
		place= new PlaceRecord(Arrays.copyOfRange(toParse, 19, 40));	

	}


	/**
	 * Parse l'ensemble des lieux de travail journalier trouves
	 */
	public static ArrayList<VuPlaceDailyWorkPeriod> parse(byte[] tmp) {	
		ArrayList<VuPlaceDailyWorkPeriod> toReturn = new ArrayList<VuPlaceDailyWorkPeriod>();

		// For an 82-byte buffer, records start at 0 and 41; an empty buffer gives an empty list.
		for (int start=0; start < tmp.length; start = start + RECORD_SIZE ){
			VuPlaceDailyWorkPeriod toAdd = new VuPlaceDailyWorkPeriod(Arrays.copyOfRange(tmp, start, start + RECORD_SIZE));
			
			toReturn.add(toAdd);
			// Runs once per record, after the record is added, so a parse call logs one line for
			// each record.
			toAdd.print();
		}
		return toReturn;

	}
	
	private void print() {
		// Logs the card number, the place GNSS time as dd/MM/yyyy HH:mm, then latitude and
		// longitude, all reached through the card and place set by the constructor.
		TimsLogger.debug(card.getCardNumber().getCardNumber()+" "+ConversionTime.dateToString(place.getGnss().getTime(), "dd/MM/yyyy HH:mm")+" "+place.getGnss().getLatitude()+" "+place.getGnss().getLongitude());
	}
	
}
