package transpo.system.util;

/**
 * Constants
 * @version 1.0
 */
public class Constants {
	
	/**
	 * Enumeration for different type of action 
	 */
	public static enum ACTION_TYPE {NONE(-1, "NONE"), CREATE(0, "CREATE"), UPDATE(1, "UPDATE"), DELETE(2, "DELETE");
	
		private String name = null;
		private int id = 0;
				
		/**
		 * Constructor by default
		 * @param id
		 * @param name
		 */
		private ACTION_TYPE(int id, String name) {
			this.name = name;
			this.id = id;
		}
	
		@Override
		public String toString() {
			return name;
		}
	
		public int getId() {
			return id;
		}
	
		public String getName() {
			return name;
		}
	
		/**
		 * Only 0, 1 and 2 map to an action; any other int, including -1, falls through to NONE.
		 */
		public static ACTION_TYPE valueOf(int action)
		{
			switch(action)
			{
			case 0:
				return CREATE;
			case 1:
				return UPDATE;
			case 2:
				return DELETE;
			default:
				return NONE;
			}
		}
	};
	
	/**
	 * Enumeration for different type of employees 
	 */
	public static enum EMPLOYEE_TYPE {UNDEFINED(0, "NON DEFINI"), GRAND_ROUTIER(1, "GRANDS ROUTIERS"), ZONE_COURTE(2, "ZONE COURTE"), MESSAGERIE(3, "MESSAGERIE");
	
		private String name = null;
		private int id = 0;
				
		/**
		 * Constructor by default
		 * @param id
		 * @param name
		 */
		private EMPLOYEE_TYPE(int id, String name) {
			this.name = name;
			this.id = id;
		}
	
		@Override
		public String toString() {
			return name;
		}
	
		public int getId() {
			return id;
		}
	
		public String getName() {
			return name;
		}
	
		/**
		 * Unknown ids map to UNDEFINED, the same as id 0, so a bad id cannot be told apart from an
		 * undefined one.
		 */
		public static EMPLOYEE_TYPE valueOf(int employeeTypeId)
		{
			switch(employeeTypeId)
			{
			case 0:
				return UNDEFINED;
			case 1:
				return GRAND_ROUTIER;
			case 2:
				return ZONE_COURTE;
			case 3:
				return MESSAGERIE;
			default:
				return UNDEFINED;
			}
		}
	};
	
	/**
	 * Constant for right icon
	 */
	public final static String KEY_RIGHT = "icone_right";
	
	/**
	 * Constant for left icon
	 */
	public final static String KEY_LEFT = "icone_left";
	
	/**
	 * Constant for double right icon
	 */
	public final static String KEY_DRIGHT = "icone_dright";
	
	/**
	 * Constant for double left icon
	 */
	public final static String KEY_DLEFT = "icone_dleft";
	
	/**
	 * Defining data status
	 */
	public static final int SUCCESS = 1;
	/**
	 * ERROR is 0 and SUCCESS is 1; UNKNOWN sits at 256, outside both.
	 */
	public static final int ERROR = 0;
	public static final int UNKNOWN = 256;

	/**
	 * Database constant, SQL condition for archived rows
	 */
	public static final String ARCHIVED = "AND ARCHIVED = 1";
		
	
	/**
	 * Constant for agency
	 */
	public static final int AGENCY = 0;
	
	/**
	 * Constant for driver
	 */
	public static final int DRIVER = 1;
	
	/**
	 * Constant for vehicle
	 */
	public static final int VEHICLE = 2;

	/**
	 * Minute value
	 */
	public static final int MINUT = 1;

	/**
	 * Second value
	 */
	public static final int SECOND = 2;
}
