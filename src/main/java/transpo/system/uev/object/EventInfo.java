package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;

import transpo.system.TimsLogger;

/**
 * EF Events data
 */
public class EventInfo implements VuDataFile {
	
	private ArrayList<VuEventRecord> vuEvents = null;
	private ArrayList<VuFaultRecord> vuFaults = null;
	private VuOverSpeedingControl vuOverSpeedingControl = null;
	private ArrayList<VuOverSpeedingEvent> vuOverSpeeding = null;
	private ArrayList<VuTimeAdjustement> vuTimeAdjustements = null;
	private ArrayList<VuTimeAdjustementGNSS> vuTimeAdjustementGNSS = null;
	
	private String signature = null;
	
	
	/**
	 * @return the vuEvents
	 */
	public ArrayList<VuEventRecord> getVuEvents() {
		return vuEvents;
	}
	/**
	 * @param vuEvents the vuEvents to set
	 */
	public void setVuEvents(ArrayList<VuEventRecord> vuEvents) {
		this.vuEvents = vuEvents;
	}
	/**
	 * @return the vuFaults
	 */
	public ArrayList<VuFaultRecord> getVuFaults() {
		return vuFaults;
	}
	/**
	 * @param vuFaults the vuFaults to set
	 */
	public void setVuFaults(ArrayList<VuFaultRecord> vuFaults) {
		this.vuFaults = vuFaults;
	}
	/**
	 * @return the vuOverSpeedingControl
	 */
	public VuOverSpeedingControl getVuOverSpeedingControl() {
		return vuOverSpeedingControl;
	}
	/**
	 * @param vuOverSpeedingControl the vuOverSpeedingControl to set
	 */
	public void setVuOverSpeedingControl(VuOverSpeedingControl vuOverSpeedingControl) {
		this.vuOverSpeedingControl = vuOverSpeedingControl;
	}
	/**
	 * @return the vuOverSpeeding
	 */
	public ArrayList<VuOverSpeedingEvent> getVuOverSpeeding() {
		return vuOverSpeeding;
	}
	/**
	 * @param vuOverSpeeding the vuOverSpeeding to set
	 */
	public void setVuOverSpeeding(ArrayList<VuOverSpeedingEvent> vuOverSpeeding) {
		this.vuOverSpeeding = vuOverSpeeding;
	}
	/**
	 * @return the vuTimeAdjustements
	 */
	public ArrayList<VuTimeAdjustement> getVuTimeAdjustements() {
		return vuTimeAdjustements;
	}
	/**
	 * @param vuTimeAdjustements the vuTimeAdjustements to set
	 */
	public void setVuTimeAdjustements(ArrayList<VuTimeAdjustement> vuTimeAdjustements) {
		this.vuTimeAdjustements = vuTimeAdjustements;
	}
	/**
	 * @return the vuTimeAdjustementGNSS
	 */
	public ArrayList<VuTimeAdjustementGNSS> getVuTimeAdjustementGNSS() {
		return vuTimeAdjustementGNSS;
	}
	/**
	 * @param vuTimeAdjustementGNSS the vuTimeAdjustementGNSS to set
	 */
	public void setVuTimeAdjustementGNSS(ArrayList<VuTimeAdjustementGNSS> vuTimeAdjustementGNSS) {
		this.vuTimeAdjustementGNSS = vuTimeAdjustementGNSS;
	}
	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}
	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/* (non-Javadoc)
	 * @see transpo.system.uev.object.VuDataFile#print()
	 */
	@Override
	public void print() {
		// The control-time text runs straight into the overspeed count with no separator.
		TimsLogger.debug("#EventInfo# "+
				(vuEvents == null ? "0" :vuEvents.size())+" events, "+
				(vuFaults == null ? "0" :vuFaults.size()) +" faults, last speeding control "+
				(vuOverSpeedingControl == null ? "never" : ConversionTime.dateToStringFr(
						vuOverSpeedingControl.getLastOverspeedControlTime()))+
				(vuOverSpeeding == null ? "0" :vuOverSpeeding.size())+" overspeed, "+
				(vuTimeAdjustements == null ? "0" :vuTimeAdjustements.size()) +" time adjustments, "+
				(vuTimeAdjustementGNSS == null ? "0" :vuTimeAdjustementGNSS.size()) +" GNSS time adjustments"
				
			);
		
	}

}
