/*
 * Decodes a fixed 21-byte place record: entry time, entry type, nation, region, odometer and an
 * embedded GNSS fix. The constructor reads fixed offsets and hands the final 11 bytes to
 * GNSSPlace, whose own layout fills that slice exactly.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class PlaceRecord {

	/**
	 * Length in bytes of one record, equal to the end of the last slice the constructor reads, so
	 * callers can step through a buffer by this amount.
	 */
	public static final int RECORD_SIZE = 21;
	
	private Date entryTime = null;
	private EntryTypeDailyWorkPeriod type = null;
	private int nationNumeric = 0;
	private int regionNumeric = 0;
	private int odometer = 0;
	private GNSSPlace gnss  = null;
	
	public Date getEntryTime() {
		return entryTime;
	}
	public void setEntryTime(Date entryTime) {
		this.entryTime = entryTime;
	}
	public EntryTypeDailyWorkPeriod getType() {
		return type;
	}
	public void setType(EntryTypeDailyWorkPeriod type) {
		this.type = type;
	}
	public int getNationNumeric() {
		return nationNumeric;
	}
	public void setNationNumeric(int nationNumeric) {
		this.nationNumeric = nationNumeric;
	}
	public int getRegionNumeric() {
		return regionNumeric;
	}
	public void setRegionNumeric(int regionNumeric) {
		this.regionNumeric = regionNumeric;
	}
	public int getOdometer() {
		return odometer;
	}
	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}
	public GNSSPlace getGnss() {
		return gnss;
	}
	public void setGnss(GNSSPlace gnss) {
		this.gnss = gnss;
	}
	
	/**
	 * Offsets: 0-3 time, 4 the entry type code, 5 nation, 6 region, 7-9 odometer, 10-20 GNSS fix.
	 * For example, a record whose bytes 7-9 hold 0x01 0x00 0x00 gives whatever integer
	 * Fonctions.bytesToInt reads from those three bytes as the odometer.
	 */
	public PlaceRecord(byte[] toParse) {
		this.entryTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		this.type = new EntryTypeDailyWorkPeriod(Fonctions.bytesToInt(toParse, 4, 1));
		this.nationNumeric = Fonctions.bytesToInt(toParse, 5, 1);
		this.regionNumeric = Fonctions.bytesToInt(toParse, 6, 1);
		this.odometer = Fonctions.bytesToInt(toParse, 7, 3);
		this.gnss = new GNSSPlace(Arrays.copyOfRange(toParse, 10, 21));
	}
	
}
