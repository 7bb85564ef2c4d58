/*
 * Holds the identification section of a vehicle-unit download: certificates, vehicle number and
 * registration, the unit's clock, the downloadable period, card slot state, last download, company
 * locks, control activities and a signature. Setters fill every field from outside this class, and
 * print then writes a one-line debug summary. The two lists start empty so their sizes can be read
 * before anything is added, while the other fields stay null until set.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;

public class IdentificationInfo implements VuDataFile{
	
	private String memberStateCertificate = null;
	private String vuCertificate = null;
	private String vehicleIdentificationNumber = null;
	private VehicleRegistrationNumber vehicleRegistrationIdentification = null;
	private Date currentDateTime = null;
	private VuDownloadablePeriod vuDownloadablePeriod = null;
	private CardSlotStatus cardSlotStatus = null;
	private VuDownloadActivityData vuDownloadActivityData = null;
	/**
	 * Company locks and control activities start as empty lists rather than null; print calls
	 * size() on both, so they must stay non-null.
	 */
	private ArrayList<VuCompanyLockData> vuCompanyLocksData = new ArrayList<VuCompanyLockData>();
	private ArrayList<VuControlActivityData> vuControlActivityData = new ArrayList<VuControlActivityData>();
	private String signature = null;
	
	public String getMemberStateCertificate() {
		return memberStateCertificate;
	}
	public void setMemberStateCertificate(String memberStateCertificate) {
		this.memberStateCertificate = memberStateCertificate;
	}
	public String getVuCertificate() {
		return vuCertificate;
	}
	public void setVuCertificate(String vuCertificate) {
		this.vuCertificate = vuCertificate;
	}
	public String getVehicleIdentificationNumber() {
		return vehicleIdentificationNumber;
	}
	public void setVehicleIdentificationNumber(String vehicleIdentificationNumber) {
		this.vehicleIdentificationNumber = vehicleIdentificationNumber;
	}
	public VehicleRegistrationNumber getVehicleRegistrationIdentification() {
		return vehicleRegistrationIdentification;
	}
	public void setVehicleRegistrationIdentification(VehicleRegistrationNumber vehicleRegistrationIdentification) {
		this.vehicleRegistrationIdentification = vehicleRegistrationIdentification;
	}
	public Date getCurrentDateTime() {
		return currentDateTime;
	}
	public void setCurrentDateTime(Date currentDateTime) {
		this.currentDateTime = currentDateTime;
	}
	public VuDownloadablePeriod getVuDownloadablePeriod() {
		return vuDownloadablePeriod;
	}
	public void setVuDownloadablePeriod(VuDownloadablePeriod vuDownloadablePeriod) {
		this.vuDownloadablePeriod = vuDownloadablePeriod;
	}
	public CardSlotStatus getCardSlotStatus() {
		return cardSlotStatus;
	}
	public void setCardSlotStatus(CardSlotStatus cardSlotStatus) {
		this.cardSlotStatus = cardSlotStatus;
	}
	public VuDownloadActivityData getVuDownloadActivityData() {
		return vuDownloadActivityData;
	}
	public void setVuDownloadActivityData(
			VuDownloadActivityData vuDownloadActivityData) {
		this.vuDownloadActivityData = vuDownloadActivityData;
	}
	/**
	 * Returns the held list itself, so callers can append to it in place instead of calling the
	 * setter.
	 */
	public ArrayList<VuCompanyLockData> getVuCompanyLocksData() {
		return vuCompanyLocksData;
	}
	public void setVuCompanyLocksData(ArrayList<VuCompanyLockData> vuCompanyLocksData) {
		this.vuCompanyLocksData = vuCompanyLocksData;
	}
	public ArrayList<VuControlActivityData> getVuControlActivityData() {
		return vuControlActivityData;
	}
	public void setVuControlActivityData(ArrayList<VuControlActivityData> vuControlActivityData) {
		this.vuControlActivityData = vuControlActivityData;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * Builds the summary in one string: the VIN, the registration text, the unit time as
	 * dd/MM/yyyy HH:mm, the downloadable period or "no dl period" when it is null, whether a
	 * driver card is inserted, and the counts of company locks and controls.
	 */
	@Override
	public void print() {
		// Only the downloadable period is checked for null, so the registration, the current date
		// and the card slot status must be set before print is called.
		TimsLogger.debug("#IdentificationInfo# identification " + this.vehicleIdentificationNumber + ", registration " + this.vehicleRegistrationIdentification.getVehicleRegistrationNumber() + ","
		+ " date of VU " + ConversionTime.dateToString(this.currentDateTime, "dd/MM/yyyy HH:mm") + "," + (this.vuDownloadablePeriod==null?"no dl period": " dowloadPeriod from " + ConversionTime.dateToStringFr(this.vuDownloadablePeriod.getMinDownloadableTime()) + " to " + ConversionTime.dateToStringFr(this.vuDownloadablePeriod.getMaxDownloadableTime()))
		+ "," + " driverCardInserted " + this.cardSlotStatus.isDriverCardInserted() + "," 
		+ this.vuCompanyLocksData.size()+ " sessions, " 
		+ this.vuControlActivityData.size() + " controls");
	}

}
