/*
 * Enumerates three import choices, each with a numeric id and a French label that toString
 * returns; getProcessType maps an id back to its constant.
 */
package transpo.system.util;

public enum ProcessType {

	ERASE(1, "Ecraser l'activité existante"), 
	MERGE(2, "Fusionner les 2 activités"), 
	IGNORE(3, "Ne pas importer");

	private String text;

	private int id;

	public String getText() {
		return text;
	}

	public int getId() {
		return id;
	}

	private ProcessType(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public String toString() {
		return this.text;
	}

	/**
	 * Scans values in order and returns the first matching id, so 2 yields MERGE and an unknown id
	 * such as 4 yields null.
	 */
	public static ProcessType getProcessType(int id) {
		for (ProcessType toReturn : ProcessType.values()) {
			if (toReturn.getId() == id)
				return toReturn;
		}
		return null;
	}

}
