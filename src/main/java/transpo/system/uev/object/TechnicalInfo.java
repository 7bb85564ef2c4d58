/*
 * Holds the technical section of a vehicle-unit download: unit identification, paired sensors,
 * externally coupled GNSS sensors, calibrations, card data, ITS consents, power supply
 * interruptions and a signature. Setters fill every field from outside, and each list starts as
 * null rather than empty. print writes one summary line of identification details and counts, then
 * one further line per calibration, so the calibration list decides how many lines appear.
 */
package transpo.system.uev.object;

import java.util.ArrayList;

import transpo.system.TimsLogger;

public class TechnicalInfo implements VuDataFile {
	
	private VuIdentification vuIdentification = null;
	/**
	 * Every list stays null until a setter supplies it; print reports a null list as a count of 0
	 * instead of calling size() on it.
	 */
	private ArrayList<VuSensorPaired> vuSensorPairedList = null;
	private ArrayList<VuSensorExternalGNSSCoupled> vuSensorExternalGNSSCoupledList = null;
	private ArrayList<VuCalibration> vuCalibrationList = null;
	private VuCard vuCard = null;
	private ArrayList<VuITSConsent> vuITSConsentList = null;
	private ArrayList<VuPowerSupplyInterruption> vuPowerSupplyInterruptionList = null;
	private String signature = null;
	
	public VuIdentification getVuIdentification() {
		return vuIdentification;
	}
	public void setVuIdentification(VuIdentification vuIdentification) {
		this.vuIdentification = vuIdentification;
	}
	public ArrayList<VuSensorPaired> getVuSensorPairedList() {
		return vuSensorPairedList;
	}
	public void setVuSensorPairedList(ArrayList<VuSensorPaired> vuSensorPairedList) {
		this.vuSensorPairedList = vuSensorPairedList;
	}
	public ArrayList<VuSensorExternalGNSSCoupled> getVuSensorExternalGNSSCoupledList() {
		return vuSensorExternalGNSSCoupledList;
	}
	public void setVuSensorExternalGNSSCoupledList(
			ArrayList<VuSensorExternalGNSSCoupled> vuSensorExternalGNSSCoupledList) {
		this.vuSensorExternalGNSSCoupledList = vuSensorExternalGNSSCoupledList;
	}
	public ArrayList<VuCalibration> getVuCalibrationList() {
		return vuCalibrationList;
	}
	public void setVuCalibrationList(ArrayList<VuCalibration> vuCalibrationList) {
		this.vuCalibrationList = vuCalibrationList;
	}
	public VuCard getVuCard() {
		return vuCard;
	}
	public void setVuCard(VuCard vuCard) {
		this.vuCard = vuCard;
	}
	public ArrayList<VuITSConsent> getVuITSConsentList() {
		return vuITSConsentList;
	}
	public void setVuITSConsentList(ArrayList<VuITSConsent> vuITSConsentList) {
		this.vuITSConsentList = vuITSConsentList;
	}
	public ArrayList<VuPowerSupplyInterruption> getVuPowerSupplyInterruptionList() {
		return vuPowerSupplyInterruptionList;
	}
	public void setVuPowerSupplyInterruptionList(
			ArrayList<VuPowerSupplyInterruption> vuPowerSupplyInterruptionList) {
		this.vuPowerSupplyInterruptionList = vuPowerSupplyInterruptionList;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * Needs vuIdentification and its software identification set, since both are read without a
	 * null check. Paired sensors are followed by the GNSS-coupled count in brackets, for example
	 * "2 (1) sensor paired (+GNSS)" for two paired sensors and one coupled sensor.
	 */
	@Override
	public void print() {
		TimsLogger.debug("#TechnicalInfo# vuIdentification " + this.vuIdentification.getGeneration() + "/" + this.vuIdentification.getVuAbility() + "/" + this.vuIdentification.getVuSoftwareIdentification().getVuSoftwareVersion()
			+ ", " + (this.vuSensorPairedList == null? "0": this.vuSensorPairedList.size()) + " (" + (this.vuSensorExternalGNSSCoupledList == null? "0": this.vuSensorExternalGNSSCoupledList.size()) + ") sensor paired (+GNSS),"
			+ (this.vuCalibrationList == null? "0": this.vuCalibrationList.size()) + " calibrations,"
			+ (this.vuITSConsentList == null? "0": this.vuITSConsentList.size()) + " ITS consents,"
			+ (this.vuPowerSupplyInterruptionList == null? "0": this.vuPowerSupplyInterruptionList.size()) + " power supply interruptions,"
		);
		// For each calibration it logs the purpose, old date, VIN, registration text and nation
		// code, so every calibration must carry a registration identification with a number.
		if (this.vuCalibrationList != null) {
			for(VuCalibration vu: this.vuCalibrationList) {
				TimsLogger.debug("#TechnicalInfo# calibration purpose : " + vu.getPurpose() + " " + vu.getOldDate() + " " + vu.getVehicleIdentificationNumber() + " " + vu.getVehicleRegistrationIdentification().getVrn().getVehicleRegistrationNumber() + " (" + vu.getVehicleRegistrationIdentification().getNationNumeric()+")");
			}
		}
	}
}
