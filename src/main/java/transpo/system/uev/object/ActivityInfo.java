package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * EF Activities
 * 
 */
public class ActivityInfo implements VuDataFile {
	
	private Date day=null;
	private int odometerValueMidnight = 0;//at midnight
	private ArrayList<VuCardRecord> vuCardRecords = null;
	private VuActivityDailyRecord activities =null;
	private ArrayList<VuPlaceDailyWorkPeriod> places = null;
	private ArrayList<VuGNSS> gnss = null;
	private ArrayList<VuSpecificCondition> specificConditions = null;
	private ArrayList<VuBorderCrossing> borderCrossings = null;
	private ArrayList<VuLoadUnload> loadUnloads = null;
	
	private String signature = null;
	
	
	/**
	 * @return the day
	 */
	public Date getDay() {
		return day;
	}
	/**
	 * @param day the day to set
	 */
	public void setDay(Date day) {
		this.day = day;
	}
	/**
	 * @return the odometerValueMidnight
	 */
	public int getOdometerValueMidnight() {
		return odometerValueMidnight;
	}
	/**
	 * @param odometerValueMidnight the odometerValueMidnight to set
	 */
	public void setOdometerValueMidnight(int odometerValueMidnight) {
		this.odometerValueMidnight = odometerValueMidnight;
	}
	/**
	 * @return the vuCardRecords
	 */
	public ArrayList<VuCardRecord> getVuCardRecords() {
		return vuCardRecords;
	}
	/**
	 * @param vuCardRecords the vuCardRecords to set
	 */
	public void setVuCardRecords(ArrayList<VuCardRecord> vuCardRecords) {
		this.vuCardRecords = vuCardRecords;
	}
	/**
	 * @return the activities
	 */
	public VuActivityDailyRecord getActivities() {
		return activities;
	}
	/**
	 * @param activities the activities to set
	 */
	public void setActivities(VuActivityDailyRecord activities) {
		this.activities = activities;
	}
	/**
	 * @return the places
	 */
	public ArrayList<VuPlaceDailyWorkPeriod> getPlaces() {
		return places;
	}
	/**
	 * @param places the places to set
	 */
	public void setPlaces(ArrayList<VuPlaceDailyWorkPeriod> places) {
		this.places = places;
	}
	/**
	 * @return the gnss
	 */
	public ArrayList<VuGNSS> getGnss() {
		return gnss;
	}
	/**
	 * @param gnss the gnss to set
	 */
	public void setGnss(ArrayList<VuGNSS> gnss) {
		this.gnss = gnss;
	}
	/**
	 * @return the specificConditions
	 */
	public ArrayList<VuSpecificCondition> getSpecificConditions() {
		return specificConditions;
	}
	/**
	 * @param specificConditions the specificConditions to set
	 */
	public void setSpecificConditions(ArrayList<VuSpecificCondition> specificConditions) {
		this.specificConditions = specificConditions;
	}
	/**
	 * @return the borderCrossings
	 */
	public ArrayList<VuBorderCrossing> getBorderCrossing() {
		return borderCrossings;
	}
	/**
	 * @param borderCrossings the borderCrossings to set
	 */
	public void setBorderCrossing(ArrayList<VuBorderCrossing> borderCrossings) {
		this.borderCrossings = borderCrossings;
	}
	/**
	 * @return the loadUnloads
	 */
	public ArrayList<VuLoadUnload> getLoadUnload() {
		return loadUnloads;
	}
	/**
	 * @param loadUnloads the loadUnloads to set
	 */
	public void setLoadUnload(ArrayList<VuLoadUnload> loadUnloads) {
		this.loadUnloads = loadUnloads;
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
		// String concatenation in loops; cost grows with record count, only for debug logging.
		String cardDetail = "";
		String actDetail = "";
		if (activities != null ){
			// Requires VuActivityDailyRecord to be iterable over ActivityChangeInfo.
			for (ActivityChangeInfo a: activities)	{
				actDetail+="("+a.getMinut()+"/"+a.getTimsActivityId() +")";
					
			}
		}
		if ( vuCardRecords != null) {
			for (VuCardRecord c : vuCardRecords) {
				// Assumes every card record has non-null insertion, withdrawal and card values.
				cardDetail+=ConversionTime.dateToString(c.getInsertion(), "dd/MM/yy HH:mm")+" "+
				  ConversionTime.dateToString(c.getWithdraw(), "dd/MM/yy HH:mm")+" "+
				  c.getCard().toString()+
				  " -- ";
			}
		}
		// Border crossings, load/unload entries and the signature are held but not logged here.
		TimsLogger.debug(
				"#ActivityInfo# "+
						ConversionTime.dateToStringFr(day)+ " "+
						odometerValueMidnight+" "+
						(vuCardRecords == null ? "0" : vuCardRecords.size()) + " cards [" 
						+ cardDetail + "], "+
						(places == null ? "0" : places.size())+" places, "+						
						(gnss == null ? "0" : gnss.size())+" GNSS, "+
						(specificConditions == null ? "0" : specificConditions.size())+" specific, "+
						(activities == null ? "0" : activities.size()) +" activities : "+ actDetail												
						);
		
		
	}

}
