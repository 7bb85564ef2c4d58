package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuLoadUnload {

	public static final int RECORD_SIZE = 60;
	
	// 4 - [0012] Time Stamp: gnss time
	private Date time=null;
	// 1 - [0013] Load Type Entered
	private int operationType=0;
	// 19- [0014] Driver Card Holder Identification at Activity Change: Tachograph card full identification or movement sensor representation
	private FullCardNumberAndGeneration driver=null;
	// 19- [0015] Co-driver Card Holder Identification at Activity Change: Tachograph card full identification or movement sensor rep
	private FullCardNumberAndGeneration codriver=null;
	// 14- [0016] GNSS Place Record
	private GNSSPlace place=null;
	// 3 - [0017] Odometer Value [km]: Odometer value of VU (not of the vehicle)
	private int odometerValue=0;
	

	public VuLoadUnload(byte[] toParse) {

		time = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  0, 4));
		operationType = Fonctions.bytesToInt(toParse,  4, 1);
		driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 5, 24));	
		codriver  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 24, 43));	
		place= new GNSSPlace(Arrays.copyOfRange(toParse, 43, 57));	
		odometerValue  = Fonctions.bytesToInt(toParse,  57, 3);
	}
	
	
	/**
	 * Parse l'ensemble des load unload trouve
	 */
	public static ArrayList<VuLoadUnload> parse(byte[] tmp) {	
		ArrayList<VuLoadUnload> toReturn = new ArrayList<VuLoadUnload>();

		for (int start=0; start < tmp.length; start = start + RECORD_SIZE ){
			VuLoadUnload toAdd = new VuLoadUnload(Arrays.copyOfRange(tmp, start, start + RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
		
	}
	
}
