/*
 * Holds an overspeed control summary decoded from a 9-byte block: two four-byte times converted to
 * dates and one count byte. Each value has a getter and a setter.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

public class VuOverSpeedingControl {
	
	// 4 - [0010] Last Overspeed Control Time
	private Date lastOverspeedControlTime=null;
	// 4 - [0011] First Overspeed Since
	private Date firstOverSpeedSince=null;
	// 1 - [0012] Number Of Overspeed Since
	private int numberOfOverSpeedSince=0;


	public Date getLastOverspeedControlTime() {
		return lastOverspeedControlTime;
	}

	public void setLastOverspeedControlTime(Date lastOverspeedControlTime) {
		this.lastOverspeedControlTime = lastOverspeedControlTime;
	}

	public Date getFirstOverSpeedSince() {
		return firstOverSpeedSince;
	}

	public void setFirstOverSpeedSince(Date firstOverSpeedSince) {
		this.firstOverSpeedSince = firstOverSpeedSince;
	}

	public int getNumberOfOverSpeedSince() {
		return numberOfOverSpeedSince;
	}

	public void setNumberOfOverSpeedSince(int numberOfOverSpeedSince) {
		this.numberOfOverSpeedSince = numberOfOverSpeedSince;
	}

	/**
	 * Reads bytes 0 to 3 and 4 to 7 as integers passed to ConversionTime.getDate, and byte 8 as
	 * the count. Bytes after offset 8 are ignored.
	 */
	public VuOverSpeedingControl(byte[] toParse) {
		lastOverspeedControlTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  0, 4));
		firstOverSpeedSince = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  4, 4));
		numberOfOverSpeedSince = Fonctions.bytesToInt(toParse,  8, 1);
	}
}
