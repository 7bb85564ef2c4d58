/*
 * Decodes 99-byte company lock records from a buffer: each is a begin and end time, a name, an
 * address and a company card number. parse cuts the buffer into RECORD_SIZE slices, builds each
 * one, logs it through toString and returns them in buffer order.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuCompanyLockData {
	
	public static final int RECORD_SIZE = 99;

	private Date begin = null;
	private Date end = null;
	private String name = null;
	private String address = null;
	private FullCardNumberAndGeneration card = null;
	
	/**
	 * Begin and end are 4-byte times at 0 and 4, name and address are 36 bytes each at 8 and 44,
	 * and the card number fills 80 to 98, ending exactly at RECORD_SIZE.
	 */
	public VuCompanyLockData(byte[] toParse){
		begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		end = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
		name = Fonctions.getStringFromBuffer(toParse, 8, 36, 1);
		address = Fonctions.getStringFromBuffer(toParse, 44, 36, 1);
		card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 80, 99));
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public FullCardNumberAndGeneration getCard() {
		return card;
	}

	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}

	public static int getRecordSize() {
		return RECORD_SIZE;
	}
	
	@Override
	public String toString(){
		return ConversionTime.dateToStringFr(begin)+" "+ConversionTime.dateToStringFr(end)+" => "+card;
	}
	
	public static ArrayList<VuCompanyLockData> parse(byte[] tmp){
		ArrayList<VuCompanyLockData> toReturn = new ArrayList<>();
		int start=0;
		// Arrays.copyOfRange zero-pads a last slice shorter than 99 bytes, and empty input returns
		// an empty list.
		while(start < tmp.length){
			VuCompanyLockData toAdd = new VuCompanyLockData(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			TimsLogger.debug("VuCompanyLockData.parse# "+toAdd.toString());
			toReturn.add(toAdd);
			start += RECORD_SIZE;
		}
		return toReturn;
	}
}
