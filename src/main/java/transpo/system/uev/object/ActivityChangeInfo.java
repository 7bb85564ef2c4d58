/*
 * Splits a 16-bit activity-change word into reader, driving and card states, an activity code and
 * a minute count, and maps them to labels and an activity id. The constructor turns the first two
 * bytes into a number, writes it as a 16-digit bit string and cuts it at fixed offsets.
 */
package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
 * Activity info object
 */
public class ActivityChangeInfo {

	private int readerState = 0; // 0 driver, 1 convoyeur (bit 1)
	private int drivingState = 0;// 0 single 1 crew (bit 2)
	private int cardState = 0; // 0 insérée, 1 non insérée (bit 3)
	private int activity = 0; // from bits 4 to 5: 0 break 1 rest
								// 2 available 3 driving
	private int minut = 0;// minutes from bits 6 to 16

	public int getReaderState() {
		return readerState;
	}

	public void setReaderState(int readerState) {
		this.readerState = readerState;
	}

	public int getDrivingState() {
		return drivingState;
	}

	public void setDrivingState(int drivingState) {
		this.drivingState = drivingState;
	}

	public int getCardState() {
		return cardState;
	}

	public void setCardState(int cardState) {
		this.cardState = cardState;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	public int getMinut() {
		return minut;
	}

	public void setMinut(int minut) {
		this.minut = minut;
	}

	public ActivityChangeInfo(byte[] toParse) {
		String sBin = Integer.toBinaryString(Fonctions.bytesToInt(
				toParse, 0, 2));
		// toBinaryString drops leading zeros, so padding to 16 digits keeps the fixed offsets
		// below aligned.
		while (sBin.length() < 16) {
			sBin = 0 + sBin;
		}

		// Single-bit fields are read as the digit itself, giving 0 or 1.
		this.readerState = Integer.parseInt(sBin.substring(0, 1));
		this.drivingState = Integer.parseInt(sBin.substring(1, 2));
		this.cardState = Integer.parseInt(sBin.substring(2, 3));
		// Two bits read in base 2 give an activity from 0 to 3.
		this.activity = Integer.parseInt(sBin.substring(3, 5), 2);
		// Eleven bits give 0 to 2047 minutes; bits 00000111100 give 60.
		this.minut = Integer.parseInt(sBin.substring(5, 16), 2);
	}

	public String getCardStateLibelle() {
		if (cardState == 0)
			return "INSEREE";
		else
			return "NON INSEREE";

	}

	public String getDrivingStateLibelle() {
		if (drivingState == 0)
			return "SEUL";
		else
			return "EQUIPAGE";

	}

	public String getReaderStateLibelle() {
		String lecteur = "";
		if (readerState == 0) {
			lecteur = "CONDUCTEUR";
		}
		// A value other than 0 or 1, reachable only through the setter, yields an empty label.
		if (readerState == 1) {
			lecteur = "CONVOYEUR";
		}
		return lecteur;
	}
	
	/**
	 * Maps in reverse order: raw 3 gives 1, 2 gives 2, 1 gives 3, 0 gives 4; anything else,
	 * settable only via setActivity, gives 0.
	 */
	public int getTimsActivityId(){
		if (activity == 0)// break
			return 4;
		else if (activity == 1)// rest
			return 3;
		else if (activity == 2)// available
			return 2;
		else if (activity == 3)// driving
			return 1;
		
		return 0; //unknown
	}

}
