package transport.offence;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.TypeActivite;

import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;

/**
 *
 * MasterOffence is the parent class of all offences modules.
 * It provide basic utility functions that can be used by daughters classes
 *
 * The only mandatory function is process, that have to be overriden and implemented.
 *
 */
public class MasterOffence {

	// offence parameter keys
	public static final String DR_REDUCED = "offence.dr.reduced";
	public static final String DR_UNREDUCED = "offence.dr.unreduced";
	public static final String DD_EXTENDED = "offence.dd.extended";
	public static final String DD_UNEXTENDED = "offence.dd.unextended";
	public static final String BASIC = "offence.basic";
	public static final String TOLERATE = "offence.tolerate";
	public static final String REDUCED = "offence.reduced";
	public static final String SPLITTED = "offence.splitted";
	public static final String INTERRUPTION = "offence.interruption";
	public static final String MINOR_THRESHOLD ="offence.threshold.minor";
	public static final String SERIOUS_THRESHOLD ="offence.threshold.serious";
	public static final String VERY_SERIOUS_THRESHOLD ="offence.threshold.verySerious";
	public static final String NOTICE_THRESHOLD ="offence.threshold.notice";
	public static final String WARNING_THRESHOLD ="offence.threshold.warning";
	public static final String ALERT_THRESHOLD ="offence.threshold.alert";
	public static final String THRESHOLD = "offence.threshold";
	public static final String DAY_COUNT ="offence.threshold.dayCount";
	public static final String CREW = "offence.crew";
	public static final String ROW = "offence.threshold.row";
	public static final String PERIOD = "offence.threshold.period";
	public static final String DOUBLE = "offence.double";

	// offence parts names
	public static final String CONTINUOUS_DRIVE ="";
	public static final String CONTINUOUS_REDUCED_DRIVE ="";
	public static final String FIRST_CONTINUOUS_WORK ="";
	public static final String SECOND_CONTINUOUS_WORK ="";
	public static final String DAILY_DRIVE ="";
	public static final String DAILY_TOLERATE_DRIVE ="";
	public static final String DAILY_REST ="";
	public static final String DAILY_CREW_REST ="";
	public static final String DAILY_REDUCED_REST ="";
	public static final String DAILY_WORK ="";
	public static final String WEEKLY_DRIVE ="";
	public static final String BIWEEKLY_DRIVE ="";
	public static final String WEEKLY_REST ="";
	public static final String WEEKLY_REDUCED_REST ="";
	public static final String WEEKLY_WORK ="";
	

	// daily rest thresholds, in minutes
	public static int DAILY_REST_THRESHOLD = 540;
	/**
	 * In minutes: 540 is 9 h and 420 is 7 h.
	 */
	public static int DAILY_MIN_REST_THRESHOLD = 420;

	// the current offence object determined by child class
	protected OffenceType offence = null;

	// driver and activities are shared with all offence common classes
	protected Conducteur driver = null;
	protected Vector<ActiviteConducteur> activities;

	// reference to the calling calculation
	protected CalculInfractionPrincipal parent = null;

	public void setOffence(OffenceType offence) {
		this.offence = offence;
	}

	public void setDriver(Conducteur driver) {
		this.driver = driver;
	}

	protected Conducteur getDriver() {
		return driver;
	}

	/**
	 * Set the activities.
	 * @param activities
	 */
	public void setActivities(Vector<ActiviteConducteur> activities) {
		this.activities = activities;
	}

	public void setParent(CalculInfractionPrincipal parent) {
		this.parent = parent;
	}

	/**
	 * get offence parts by name
	 * @param partName
	 * @return
	 */
	public OffencePart getOffencePart(String partName){
		// Without an offence type there are no parts to search, so the lookup returns null, the
		// same result as an unknown part name.
		if (offence == null)
			return null;
		Iterator iterator = offence.getParts().iterator();
		while (iterator.hasNext()) {
			OffencePart part = (OffencePart) iterator.next();
			// Names match exactly and case-sensitively, and the first matching part wins if
			// several share a name.
			if (part.getName().equals(partName)){
				return part;
			}
		}
		if (Transport.debug >= 1)
			System.err.println("\t\t#MasterOffence.getOffencePart# part not found : "+partName);
		return null;
	}

	/**
	 * return the length of the rest of driver beginning at "offsetBegin"
	 * 
	 * @param offsetBegin
	 * @return
	 */
	public int restLength(int offsetBegin) {
		int toReturn = 0;
		// An offset at or past the end gives a rest length of 0. Negative offsets are not checked.
		if (offsetBegin >= activities.size())
			return toReturn;

		ActiviteConducteur activite = activities.get(offsetBegin);
		while (offsetBegin < activities.size()) {
			try {
				// The sum stops at the first non-rest activity, so only the rest block that begins
				// at offsetBegin is counted.
				if (!TypeActivite.getActivityType(activite.getCleType()).isRest())
					break;
				toReturn += activite.getDuree();
			} catch (Exception e) {
				System.err.println("#MasterOffence.restLength# unable to find TypeActivite "+activite.getCleType());
				if (Transport.debug >= 1){
					e.printStackTrace();		
				}
				// An activity whose type cannot be resolved ends the sum here. endRestIndex
				// instead skips such an activity and keeps scanning, so the two methods can
				// disagree on where a rest ends.
				break;
			}
			offsetBegin++;
			// This guard keeps get() in range after the last activity has been counted.
			if (offsetBegin < activities.size())
				activite = activities.get(offsetBegin);

		}
		return toReturn;
	}

	/**
	 * return END of rest of driver, beginning at "offset"
	 * @param offset begining of rest
	 * @return the END of rest
	 */
	public int endRestIndex(int offset) {
		// This returns the index of the first non-rest activity at or after offset, or
		// activities.size() if the rest runs to the end of the list.
		for (; offset < activities.size(); offset++) {
			try{
				if (!TypeActivite.getActivityType(activities.get(offset).getCleType()).isRest())
					return offset;
			} catch (Exception e) {
				// An unresolvable type is treated neither as rest nor as the end of rest, so
				// scanning goes on.
				System.err.println("#MasterOffence.endRestIndex# unable to find TypeActivite "+activities.get(offset).getCleType());
				if (Transport.debug >= 1){
					e.printStackTrace();		
				}
			} 
		}
		return offset;
	}

	/**
	 * main function executed. have to be overriden with the defined calculation algorithm.
	 * 
	 * @throws Exception
	 */
	public void process() throws Exception {
		// The default only logs a warning and calculates nothing. Subclasses must override it.
		TimsLogger
				.warn("#MasterOffence# Nothing to do, did you override process() function ?");
	}

	/**
	 * return false if the offence part should not be calculated
	 * 
	 * @param part
	 * @return
	 */
	protected boolean shouldCalculate(OffencePart part) {
		// By default every part is calculated. Subclasses narrow this.
		return true;
	}

	/**
	 * return false if the offence should not be calculated
	 * 
	 * @return
	 */
	protected boolean shouldCalculate() {
		// By default the whole offence is calculated.
		return true;
	}

	public void addOffence() {

	}
	public void getOffence() {

	}
}
