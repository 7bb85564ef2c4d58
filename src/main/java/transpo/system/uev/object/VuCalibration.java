/*
 * Decodes fixed-size calibration records from a byte buffer into objects whose fields are read at
 * fixed offsets. The static parse walks the buffer in RECORD_SIZE steps, builds one object per
 * step through the byte-array constructor, logs it and collects the objects in buffer order. The
 * card number, registration identification and seal list are each decoded by their own classes
 * from a copied slice. After decoding, the other methods only get and set fields.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuCalibration {
	
	/**
	 * Stride that parse uses to cut the buffer; it is public, static and not final, so any
	 * assignment elsewhere changes the step for every later parse call.
	 */
	public static int RECORD_SIZE = 220+2;//222;
	
	private int purpose = 0;
	private String name = null;
	private String address = null;
	private FullCardNumber card = null; 
	private Date cardExpiry = null;
	private String vehicleIdentificationNumber = null;
	private VehicleRegistrationIdentification vehicleRegistrationIdentification = null;
	private int w;
	private int k;
	private int l;
	private String tyreSize;
	private int authorizedSpeed;
	private int oldOdometer;
	private int newOdometer;
	private Date oldDate; 
	private Date newDate;
	private Date nextDate;
	private ArrayList<SealRecord> seals;
	
	public int getPurpose() {
		return purpose;
	}
	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public FullCardNumber getCard() {
		return card;
	}
	public void setCard(FullCardNumber card) {
		this.card = card;
	}
	public Date getCardExpiry() {
		return cardExpiry;
	}
	public void setCardExpiry(Date cardExpiry) {
		this.cardExpiry = cardExpiry;
	}
	public String getVehicleIdentificationNumber() {
		return vehicleIdentificationNumber;
	}
	public void setVehicleIdentificationNumber(String vehicleIdentificationNumber) {
		this.vehicleIdentificationNumber = vehicleIdentificationNumber;
	}
	public VehicleRegistrationIdentification getVehicleRegistrationIdentification() {
		return vehicleRegistrationIdentification;
	}
	public void setVehicleRegistrationIdentification(
			VehicleRegistrationIdentification vehicleRegistrationIdentification) {
		this.vehicleRegistrationIdentification = vehicleRegistrationIdentification;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public int getK() {
		return k;
	}
	public void setK(int k) {
		this.k = k;
	}
	public int getL() {
		return l;
	}
	public void setL(int l) {
		this.l = l;
	}
	public String getTyreSize() {
		return tyreSize;
	}
	public void setTyreSize(String tyreSize) {
		this.tyreSize = tyreSize;
	}
	public int getAuthorizedSpeed() {
		return authorizedSpeed;
	}
	public void setAuthorizedSpeed(int authorizedSpeed) {
		this.authorizedSpeed = authorizedSpeed;
	}
	public int getOldOdometer() {
		return oldOdometer;
	}
	public void setOldOdometer(int oldOdometer) {
		this.oldOdometer = oldOdometer;
	}
	public int getNewOdometer() {
		return newOdometer;
	}
	public void setNewOdometer(int newOdometer) {
		this.newOdometer = newOdometer;
	}
	public Date getOldDate() {
		return oldDate;
	}
	public void setOldDate(Date oldDate) {
		this.oldDate = oldDate;
	}
	public Date getNewDate() {
		return newDate;
	}
	public void setNewDate(Date newDate) {
		this.newDate = newDate;
	}
	public Date getNextDate() {
		return nextDate;
	}
	public void setNextDate(Date nextDate) {
		this.nextDate = nextDate;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it alter this record.
	 */
	public ArrayList<SealRecord> getSeals() {
		return seals;
	}
	public void setSeal(ArrayList<SealRecord> seals) {
		this.seals = seals;
	}
	

	/**
	 * Offsets are absolute within toParse: purpose is one byte at 0, name and address are 36 bytes
	 * each at 1 and 37, the vehicle identification number is 17 bytes at 95, the registration
	 * identification is 15 bytes at 112, then come three 2-byte values at 127, 129 and 131, tyre
	 * size as 15 bytes at 133, speed as 1 byte at 148, two 3-byte odometers at 149 and 152, and
	 * three 4-byte times at 155, 159 and 163.
	 */
	public VuCalibration(byte[] toParse) {		
		purpose = Fonctions.bytesToInt(toParse, 0, 1);
		name = Fonctions.getStringFromBuffer(toParse, 1, 36, 1);
		address = Fonctions.getStringFromBuffer(toParse, 37, 36, 1);
		card = new FullCardNumber(Arrays.copyOfRange(toParse, 73, 73+FullCardNumber.RECORD_SIZE));
		// The expiry offset 91 is fixed and does not follow FullCardNumber.RECORD_SIZE, so
		// changing that size moves the end of the card slice but not this field.
		cardExpiry = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 91, 4));
		vehicleIdentificationNumber = Fonctions.getStringFromBuffer(toParse, 95, 17);
		vehicleRegistrationIdentification = new VehicleRegistrationIdentification(Arrays.copyOfRange(toParse, 112, 112+15));
		w = Fonctions.bytesToInt(toParse, 127, 2);
		k = Fonctions.bytesToInt(toParse, 129, 2);
		l = Fonctions.bytesToInt(toParse, 131, 2);
		tyreSize = Fonctions.getStringFromBuffer(toParse, 133, 15);
		authorizedSpeed = Fonctions.bytesToInt(toParse, 148, 1);
		oldOdometer = Fonctions.bytesToInt(toParse, 149, 3);
		newOdometer = Fonctions.bytesToInt(toParse, 152, 3);
		oldDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 155, 4));
		newDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 159, 4));
		nextDate = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 163, 4));
		// Hands SealRecord.parse a slice sized for five seal records, starting at 167.
		seals = SealRecord.parse(Arrays.copyOfRange(toParse, 167, 167+SealRecord.RECORD_SIZE*5));
	}
	
	public static ArrayList<VuCalibration> parse(byte[] tmp){
		ArrayList<VuCalibration> toReturn = new ArrayList<>();
		int start=0;
		// An empty buffer returns an empty list. When the length is not a multiple of RECORD_SIZE,
		// Arrays.copyOfRange zero-pads the last slice: 300 bytes give records at 0 and 222, and
		// the second is filled with zeros from buffer index 300 on.
		while(start < tmp.length){
			 VuCalibration toAdd = new VuCalibration(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			 // The log line calls through getVehicleRegistrationIdentification(), which the
			 // constructor always sets to a new object.
			 TimsLogger.debug("#VuCalibration.parse# calibration purpose : "+toAdd.getPurpose()+" state : "+toAdd.getVehicleRegistrationIdentification().getNationNumeric());
			 toReturn.add(toAdd);
			 start += RECORD_SIZE;
		}
		return toReturn;
	}

}
