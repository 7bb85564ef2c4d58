/*
 * Splits a buffer into fixed 20-byte records, each a 19-byte card identification followed by one
 * consent byte, and builds one object per record.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.util.Fonctions;

public class VuITSConsent {
	public static final int RECORD_SIZE = 20;

	
	//19- [0010] Card Holder Identification
	private FullCardNumberAndGeneration card=null;
	//1 - [0011] ITS Consent
	private boolean consent=false;
	
	
	public FullCardNumberAndGeneration getCard() {
		return card;
	}

	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}

	public boolean isConsent() {
		return consent;
	}

	public void setConsent(boolean consent) {
		this.consent = consent;
	}

	public VuITSConsent(byte[] toParse) {

		card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));	
		// Only a byte value of 1 sets consent; any other value leaves it false.
		consent = ( Fonctions.bytesToInt(toParse, 19, 1) == 1);	

	}

	public static ArrayList<VuITSConsent> parse(byte[] tmp) {	
		ArrayList<VuITSConsent> toReturn = new ArrayList<VuITSConsent>();

		// Steps by RECORD_SIZE from offset 0: a 40-byte buffer gives records at 0 and 20, and an
		// empty buffer gives an empty list.
		for (int start=0; start < tmp.length; start = start + RECORD_SIZE ){
			VuITSConsent toAdd = new VuITSConsent(Arrays.copyOfRange(tmp, start, start + RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;

	}

}
