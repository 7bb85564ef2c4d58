/*
 * Holds one position fix decoded from bytes: a time, an accuracy value and two coordinates kept as
 * raw integers. The constructor reads fixed offsets of the given array and logs the input as hex
 * first, so callers such as place and border-crossing records pass it a slice that starts at the
 * fix.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class GNSSPlace {

	private Date time = null;
	private int accuracy = 0;
	private int latitude = 0;
	private int longitude = 0;
	
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public int getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
	public int getLatitude() {
		return latitude;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public int getLongitude() {
		return longitude;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * Layout read: bytes 0-3 give the time through ConversionTime.getDate, byte 4 the accuracy,
	 * bytes 5-7 the latitude and bytes 8-10 the longitude, so the array must hold at least 11
	 * bytes.
	 */
	public GNSSPlace(byte[] toParse) {
		TimsLogger.debug("GNSSPlace to parse " + Fonctions.parseHexAscii(toParse));
		this.time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		this.accuracy = Fonctions.bytesToInt(toParse, 4, 1);
		// Logs both coordinates as integers, with a hex dump from offset 5, before they are
		// stored.
		TimsLogger.debug("GeoCoordinate = " +  Fonctions.bytesToInt(toParse, 5, 3) + " " + Fonctions.bytesToInt(toParse, 8, 3) + " (" + Fonctions.parseHexAscii(toParse, 5, 10) + ")");
		this.latitude = Fonctions.bytesToInt(toParse, 5, 3);
		this.longitude = Fonctions.bytesToInt(toParse, 8, 3);
	}
}
