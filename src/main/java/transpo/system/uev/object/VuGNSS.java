package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuGNSS {
	
	public static final int RECORD_SIZE = 57;
	
	// 4 - [0012] Time Stamp: gnss time
	private Date time=null;
	// 19- [0013] Driver Card Holder Identification at Activity Change: Tachograph card full identification or movement sensor representation
	private FullCardNumberAndGeneration driver=null;
	// 19- [0014] Co-driver Card Holder Identification at Activity Change: Tachograph card full identification or movement sensor rep
	private FullCardNumberAndGeneration codriver=null;
	// 14- [0015] GNSS Place Record
	private GNSSPlace place=null;

	/**
	 * Layout: time(4), driver card(19), co-driver card(19), place(14), covering bytes 0..56 of
	 * each 57-byte record.
	 */
	public VuGNSS(byte[] toParse) {
	
		time = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  0, 4));
		driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 4, 23));	
		codriver  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 23, 42));	
		place= new GNSSPlace(Arrays.copyOfRange(toParse, 42, 56));	
	

	}


	/**
	 * Parse l'ensemble des GNSS trouve
	 */
	public static ArrayList<VuGNSS> parse(byte[] tmp) {	
		ArrayList<VuGNSS> toReturn = new ArrayList<VuGNSS>();

		for (int start=0; start < tmp.length; start = start + RECORD_SIZE ){
			VuGNSS toAdd = new VuGNSS(Arrays.copyOfRange(tmp, start, start + RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
		
	}
	
	
	
	
}
