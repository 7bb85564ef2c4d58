package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeActivite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class WeeklyRestNew extends MasterOffence {

	/**
	 * Minutes thresholds as plain ints; nothing shown assigns them, so they stay 0 and getRestType
	 * returns 3 for any length over zero.
	 */
	private int minor = 0;

	private int serious = 0;

	private int verySerious = 0;

	private int reducedMinor = 0;

	private int reducedSerious = 0;

	private int reducedVerySerious = 0;

	/**
	 * calculate the offence regarding weekly rest.
	 */
	@Override
	public void process() {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tType mismatch: cannot convert from OffenceThreshold to int\n"
				+ "\tType mismatch: cannot convert from OffenceThreshold to int\n"
				+ "\tType mismatch: cannot convert from OffenceThreshold to int\n"
				+ "\tType mismatch: cannot convert from OffenceThreshold to int\n"
				+ "\tType mismatch: cannot convert from OffenceThreshold to int\n"
				+ "\tType mismatch: cannot convert from OffenceThreshold to int\n");
	}

	/**
	 * Builds a summary of each service whose following rest is reduced or normal, then matches
	 * each reduced rest with a later rest that can absorb its shortfall.
	 */
	public void processList(Vector<Service> services) {
		ArrayList<WeeklyRestSummary> rest = new ArrayList<WeeklyRestSummary>();
		for (Service current : services) {
			int dailyRest = current.getDailyRest();
			int restType = getRestType(dailyRest);
			if (restType >= 2) {
				Date begin = ConversionTime.stringToDate(current.getEndDate(), "yyyy-MM-dd HH:mm:ss");
				// The rest ends dailyRest minutes after the service end.
				Date end = ConversionTime.add(begin, Calendar.MINUTE, current.getDailyRest());
				boolean reduced = restType == 2 ? true : false;
				// Shortfall against the normal threshold; for example with minor 2700 and a rest
				// of 2160, 540 minutes must be made up.
				int toMakeUp = reduced ? minor - dailyRest : 0;
				rest.add(new WeeklyRestSummary(begin, end, restType, reduced, dailyRest,
						ConversionTime.getWeek(begin), toMakeUp));
			}
		}

		boolean shouldRetrieve = true;
		// detect the problems
		for (int x = 0; x < rest.size() - 1; x++) {
			WeeklyRestSummary current = rest.get(x);
			WeeklyRestSummary next = rest.get(x + 1);

			int week = current.getWeekOfYear();
			// Week numbers are compared as plain ints, so a gap across a year boundary is not
			// caught by this test.
			if (next.getWeekOfYear() - week > 1) {
				TimsLogger.debug(
						new StringBuilder("#WeeklyRestNew.process# unfound weekly rest during 2 weeks ")
						.append(current.getRestBegin()).append(" => ").append(rest.get(x + 1).getRestBegin())
						.toString());
			}

			// if current is a reduced rest, look for a rest that make this
			// reduce rest disappear
			// if such a rest exist, it is used to set this rest as makedUp
			if (current.isReduced()) {
				boolean makedUp = false;
				// untilWeek is computed but does not limit the search below.
				int untilWeek = current.getWeekOfYear() + 3;
				TimsLogger.debug("#WeeklyRestNew.process# repos r\u00e9duit, on cherche le compl\u00e9ment");

				// Each later rest can compensate only one reduced rest, and it qualifies only when
				// adding the shortfall leaves its own type unchanged.
				for (int y = 1; x + y < rest.size(); y++) {
					WeeklyRestSummary aNext = rest.get(x + y);
					// if aNext has not already made up a previous rest, we can
					// use it.
					if (!aNext.isMakeUpPreviousRest()) {
						int aType = aNext.getRestType();
						// Subtracting the shortfall models giving those minutes back to the
						// reduced rest.
						if (getRestType(aNext.getLength() - current.getToMakeUp()) == aType) {
							TimsLogger.debug(
									"#WeeklyRestNew.process# repos qui compl\u00e8te le repos r\u00e9duit sans changer de type de reos, ok");
							aNext.setMakeUpPreviousRest(true);
							current.setMakedUp(true);
							break;
						}

					}
				}
			}
		}
	}

	/**
	 * Per-rest record in minutes; makedUp marks a reduced rest that has been compensated,
	 * makeUpPreviousRest a rest already used for that.
	 */
	class WeeklyRestSummary {
		private Date restBegin = null;

		private Date restEnd = null;

		private int restType = 0;
		// true if this rest is a reduced rest
		private boolean reduced = false;

		private int length = 0;

		private int weekOfYear = 0;

		private int toMakeUp = 0;

		private boolean makedUp = false; // if true, this rest has been makedUp

		private boolean makeUpPreviousRest = false;

		public WeeklyRestSummary(Date restBegin, Date restEnd, int restType, boolean reduced, int length,
				int weekOfYear, int toMakeUp) {
			this.restBegin = restBegin;
			this.restEnd = restEnd;
			this.restType = restType;
			this.reduced = reduced;
			this.length = length;
			this.weekOfYear = weekOfYear;
			this.toMakeUp = toMakeUp;
		}

		public Date getRestBegin() {
			return restBegin;
		}

		public Date getRestEnd() {
			return restEnd;
		}

		public int getRestType() {
			return restType;
		}

		public void setRestType(int restType) {
			this.restType = restType;
		}

		public boolean isReduced() {
			return reduced;
		}

		public int getLength() {
			return length;
		}

		public int getWeekOfYear() {
			return weekOfYear;
		}

		public int getToMakeUp() {
			return toMakeUp;
		}

		public boolean isMakeUpPreviousRest() {
			return makeUpPreviousRest;
		}

		public void setMakeUpPreviousRest(boolean bool) {
			makeUpPreviousRest = bool;
		}

		public boolean isMakedUp() {
			return makedUp;
		}

		public void setMakedUp(boolean makedUp) {
			this.makedUp = makedUp;
		}

	}

	/**
	 * check the offence for the weekly rest at the specified index.
	 *
	 * @param offsetWeeklyRestBegin
	 */
	public void checkOffense(int offsetWeeklyRestBegin) {
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe method addInfraction(String, int, int, int, int, int) in the type CalculInfractionPrincipal is not applicable for the arguments (String, int, int, int, int)\n"
				+ "\tThe method addInfraction(String, int, int, int, int, int) in the type CalculInfractionPrincipal is not applicable for the arguments (String, int, int, int, int)\n");
	}

	/**
	 * Detect the type of the weekly rest. type is 0 = no rest, 1 = daily rest,
	 * 2 = reduced rest, 3 = normal rest
	 *
	 * @param length
	 *            the length of the weekly rest in minutes
	 * @return the type of weeklyRest
	 */
	public int getRestType(int length) {
		// Same classification as WeeklyRest but against the int thresholds of this class.
		if (length > 420 && length <= reducedMinor)// 7h < repos
		{
			return 1;
		}

		if (length > reducedMinor) {
			if (length < minor) {
				return 2; // repos réduit
			} else {
				return 3; // repos normal
			}
		}
		// this is no type of rest
		return 0;
	}

	/**
	 * find the next normal weekly rest and return the offset of its first
	 * activity. If no rest can be found, return the number of activities.
	 *
	 * @param offsetSearchBegin
	 *            the offset where to search.
	 * @return the offset of the next rest.
	 */
	public int findNextWeeklyRest(int offsetSearchBegin) {
		for (; offsetSearchBegin < activities.size(); offsetSearchBegin++) {
			ActiviteConducteur activite = activities.get(offsetSearchBegin);
			try {
				if (TypeActivite.getActivityType(activite.getCleType()).isRest()) { // the activity is a rest
					// check the type of rest:
					int restLength = restLength(offsetSearchBegin);
					if (getRestType(restLength) == 3) {
						return offsetSearchBegin; // we have the index we search
					}
				}
			} catch (Exception ex) {
				System.err.println(new StringBuilder("#WeeklyRest.findNextWeeklyRest# unable to find TypeActivite ")
						.append(activite.getCleType()).toString());
				if (Transport.debug >= 1) {
					ex.printStackTrace();
				}
			}
		}
		// not found, return the end of the activities
		return offsetSearchBegin;
	}

}
