/*
 * Decodes border-crossing records of 57 bytes each: driver and co-driver card numbers, the
 * countries left and entered, a GNSS fix and an odometer value; parse walks a buffer in 57-byte
 * steps and decodes each slice.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.util.Fonctions;

public class VuBorderCrossing {
	
	public static final int RECORD_SIZE = 57;
	
	private FullCardNumberAndGeneration driver = null;
	private FullCardNumberAndGeneration codriver = null;
	/**
	 * Country codes default to 0xFF until the constructor reads bytes 38 and 39.
	 */
	private int countryLeft = 0xFF;
	private int countryEntered = 0xFF;
	private GNSSPlace place = null;
	private int odometerValue = 0;
	
	/**
	 * Offsets: 0-18 driver, 19-37 co-driver, 38 country left, 39 country entered, 40-53 the GNSS
	 * slice, 54-56 odometer.
	 */
	public VuBorderCrossing(byte[] toParse) {
		this.driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));
		this.codriver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 19, 38));
		this.countryLeft = Fonctions.bytesToInt(toParse, 38, 1);
		this.countryEntered = Fonctions.bytesToInt(toParse, 39, 1);
		this.place = new GNSSPlace(Arrays.copyOfRange(toParse, 40, 40+14));
		this.odometerValue = Fonctions.bytesToInt(toParse, 40+14, 3);
	}

	/**
	 * A 114-byte buffer gives records from offsets 0 and 57, and an empty buffer gives an empty
	 * list.
	 */
	public static ArrayList<VuBorderCrossing> parse(byte[] tmp) {
		ArrayList<VuBorderCrossing> toReturn = new ArrayList<VuBorderCrossing>();
		for(int start=0; start<tmp.length; start+=RECORD_SIZE) {
			VuBorderCrossing toAdd = new VuBorderCrossing(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
	}
	
	
}
