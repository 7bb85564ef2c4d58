package transpo.system.user;

import java.util.prefs.Preferences;

/**
 * User preferences class
 * @version 1.0
 */
public class UserPreferences {

	/**
	 * Name variable for tag reader preference
	 */
	public final static String reader = "preference.reader";
	
	/**
	 * Name variable for barcode scanner preference
	 */
	public final static String scanner = "preference.scanner";
	
	/**
	 * Name variable for time resolution preference
	 */
	public final static String timeResolution = "preference.time";
	
	/**
	 * Name variable for offence types preference
	 */
	public final static String offenceType = "preference.offence.type";
	
	/**
	 * Name variable for reports export preference
	 */
	public final static String report = "preference.report";

	/**
	 * Name variable for out reports export preference
	 */
	public final static String reportOut = "preference.report.out";
	
	/**
	 * Name variable for activities preference
	 */
	public final static String activities = "preference.activities";
	
	/**
	 * Name variable for offences preference
	 */
	public final static String offences = "preference.offences";
	
	/**
	 * Name variable for places preference
	 */
	public final static String places = "preference.places";
	
	/**
	 * Name variable for raw activities preference
	 */
	public final static String rawActivities = "preference.rawActivities";
	
	/**
	 * Name variable for used vehicle preference
	 */
	public final static String vehiclesUsed = "preference.vehiclesUsed";
	
	/**
	 * Name variable for round preference
	 */
	public final static String round = "preference.round";
	
	/**
	 * Name variable for expenses preference
	 */
	public final static String expenses = "preference.expenses";
	
	/**
	 * Name variable for absences preference
	 */
	public final static String absences = "preference.absences";
	
	/**
	 * Preferences
	 */
	public enum PREFERENCE {READER(UserPreferences.reader, "string", true),
		/**
		 * The third argument is the updatable flag; TIME_RESOLUTION is the only entry built with
		 * false.
		 */
		SCANNER(UserPreferences.scanner, "string", true),
		TIME_RESOLUTION(UserPreferences.timeResolution, "string", false),
		ACTIVITIES(UserPreferences.activities, "boolean", true),
		OFFENCE(UserPreferences.offences, "boolean", true),
		PLACE(UserPreferences.places, "boolean", true),
		VEHICLE(UserPreferences.vehiclesUsed, "boolean", true),
		ROUND(UserPreferences.round, "boolean", true),
		ABSENCE(UserPreferences.absences, "boolean", true),
		EXPENSE(UserPreferences.expenses, "boolean", true);
	
		/**
		 * Holds the preference key, one of the name constants above, as passed to setPreferences
		 * and getPreferences.
		 */
		public String libelle = null;
		/**
		 * Either "string" or "boolean" here; both are stored as text, so a boolean entry holds a
		 * string form of its value.
		 */
		public String type = null;
		public boolean updatable = false;
		
		/**
		 * Predefined preference
		 * @param libelle preference libelle (@see {@link UserPreferences})
		 * @param type preference types (string or boolean)
		 * @param updatable updatable value
		 */
		private PREFERENCE(String libelle, String type, boolean updatable) {
			this.libelle = libelle;
			this.type = type;
			this.updatable = updatable;
		};
	};
	
	
	/**
	 * MODIFIED and UNMODIFIED share the values 0 and 1 with HUNDREED and MINUTE, so an int alone
	 * does not tell which pair it belongs to.
	 */
	public static final int MODIFIED = 0;
	public static final int UNMODIFIED = 1;
	
	public static final int HUNDREED = 0;
	public static final int MINUTE = 1;
	
	/**
	 * This list leaves out timeResolution, offenceType, report, reportOut and absences, so code
	 * that walks it skips those keys.
	 */
	public static final String[] list =
		new String[]{reader, scanner, activities, offences, places, expenses, rawActivities, vehiclesUsed, round};
	
	/**
	 * Set a preferences value
	 * @param pref preference name to set (@see {@link UserPreferences})
	 * @param value value to set
	 */
	public static void setPreferences(String pref, String value) {
		// Every key goes into the same "TIMS" node under the current user's root, so values
		// persist across runs for that user.
		Preferences.userRoot().node("TIMS").put(pref, value);
	}
	
	/**
	 * Get preferences value
	 * @param pref preference name to get (@see {@link UserPreferences})
	 * @return the value associated with the specified key in this preference node
	 */
	public static String getPreferences(String pref) {
		// Returns null when the key was never set; callers must handle that instead of expecting a
		// default.
		return Preferences.userRoot().node("TIMS").get(pref, null);
	}
}
