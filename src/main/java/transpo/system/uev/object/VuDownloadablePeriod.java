/*
 * Holds the earliest and latest downloadable times, decoded from two 4-byte time values at offsets
 * 0 and 4 of the buffer, with accessors.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

public class VuDownloadablePeriod {

	private Date minDownloadableTime = null;
	private Date maxDownloadableTime = null;
	
	/**
	 * Only bytes 0 to 7 of toParse are read.
	 */
	public VuDownloadablePeriod(byte[] toParse) {
		minDownloadableTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		maxDownloadableTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 4, 4));
	} 

	public Date getMinDownloadableTime() {
		return minDownloadableTime;
	}

	public void setMinDownloadableTime(Date minDownloadableTime) {
		this.minDownloadableTime = minDownloadableTime;
	}

	public Date getMaxDownloadableTime() {
		return maxDownloadableTime;
	}

	public void setMaxDownloadableTime(Date maxDownloadableTime) {
		this.maxDownloadableTime = maxDownloadableTime;
	}
}
