/*
 * Decodes fixed 131-byte card insertion records from a byte buffer. The static parse slices the
 * buffer every RECORD_SIZE bytes, builds one record per slice through the byte-array constructor,
 * adds it to the result and logs it through the private print. The constructor hands sub-slices to
 * HolderName, FullCardNumberAndGeneration and PreviousVehicleInformation and reads the other
 * fields at fixed offsets.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuCardRecord {
	
	private HolderName cardHolder = null;
	private FullCardNumberAndGeneration card = null;
	private Date expiry = null;
	private Date insertion = null;
	private int  odometerValueAtInsertion = 0;
	private int cardSlotNumber = 0;
	private Date withdraw = null;
	private int  odometerValueAtWithdraw = 0;
	private PreviousVehicleInformation previousVehicle = null;
	private int manualInput = 0;
	
	public HolderName getCardHolder() {
		return cardHolder;
	}
	public void setCardHolder(HolderName cardHolder) {
		this.cardHolder = cardHolder;
	}
	public FullCardNumberAndGeneration getCard() {
		return card;
	}
	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}
	public Date getExpiry() {
		return expiry;
	}
	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}
	public Date getInsertion() {
		return insertion;
	}
	public void setInsertion(Date insertion) {
		this.insertion = insertion;
	}
	public int getOdometerValueAtInsertion() {
		return odometerValueAtInsertion;
	}
	public void setOdometerValueAtInsertion(int odometerValueAtInsertion) {
		this.odometerValueAtInsertion = odometerValueAtInsertion;
	}
	public int getCardSlotNumber() {
		return cardSlotNumber;
	}
	public void setCardSlotNumber(int cardSlotNumber) {
		this.cardSlotNumber = cardSlotNumber;
	}
	public Date getWithdraw() {
		return withdraw;
	}
	public void setWithdraw(Date withdraw) {
		this.withdraw = withdraw;
	}
	public int getOdometerValueAtWithdraw() {
		return odometerValueAtWithdraw;
	}
	public void setOdometerValueAtWithdraw(int odometerValueAtWithdraw) {
		this.odometerValueAtWithdraw = odometerValueAtWithdraw;
	}
	public PreviousVehicleInformation getPreviousVehicle() {
		return previousVehicle;
	}
	public void setPreviousVehicle(PreviousVehicleInformation previousVehicle) {
		this.previousVehicle = previousVehicle;
	}
	public int getManualInput() {
		return manualInput;
	}
	public void setManualInput(int manualInput) {
		this.manualInput = manualInput;
	}

	/**
	 * Layout by absolute offset: holder name at 0 to 71, card number at 72 to 90, expiry at 91 and
	 * insertion at 95 as 4-byte times, a 3-byte odometer at 99, a slot byte at 102, withdrawal
	 * time at 103, a 3-byte odometer at 107, previous vehicle at 110 to 129 and the manual input
	 * byte at 130, which is why RECORD_SIZE is 131.
	 */
	public VuCardRecord(byte[] toParse) {
		cardHolder = new HolderName(Arrays.copyOfRange(toParse, 0, 72));
		card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 72, 91));
		expiry = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 91, 4));
		insertion = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 95, 4));
		odometerValueAtInsertion = Fonctions.bytesToInt(toParse, 99, 3);
		cardSlotNumber = Fonctions.bytesToInt(toParse, 102, 1);
		withdraw = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 103, 4));
		odometerValueAtWithdraw = Fonctions.bytesToInt(toParse, 107, 3);
		previousVehicle = new PreviousVehicleInformation(Arrays.copyOfRange(toParse, 110, 130));
		manualInput = Fonctions.bytesToInt(toParse, 130, 1);
    }
	
	public static final int RECORD_SIZE = 131;

	public static ArrayList<VuCardRecord> parse(byte[] tmp){
		ArrayList<VuCardRecord> toReturn = new ArrayList<>();
		int start=0;
		// Empty input yields an empty list; Arrays.copyOfRange zero-pads a trailing partial record
		// rather than dropping it.
		while(start < tmp.length){
			 VuCardRecord toAdd = new VuCardRecord(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			 toReturn.add(toAdd);
			 toAdd.print();
			 start += RECORD_SIZE;
		}
		return toReturn;
	}
	
	/**
	 * Only parse calls this, once per record after adding it. It calls methods on card and
	 * previousVehicle, both built by the constructor, and formats both times as day/month/year
	 * hour:minute.
	 */
	private void print() {
		TimsLogger.debug(card.toString()+" from "+ConversionTime.dateToString(insertion, "dd/MM/yyyy HH:mm")+ " ("+odometerValueAtInsertion+") to "+ConversionTime.dateToString(withdraw, "dd/MM/yyyy HH:mm")+ " ("+odometerValueAtWithdraw+") previous "+previousVehicle.getVri().getVrn());
	}

}
