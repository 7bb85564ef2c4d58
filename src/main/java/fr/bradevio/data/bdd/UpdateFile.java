package fr.bradevio.data.bdd;

import fr.bradevio.data.BddTransport;

/**
 * One "file" entry of version/version.xml: an SQL script, the version that the base reaches once
 * the script has run, whether it runs in every company base (all) or in the main base, and its
 * constraint, a query that runs only when the base already holds the script's change. The date
 * only documents the entry.
 */
public class UpdateFile {

	private String fileName = null;
	private String version = null;
	private boolean allDatabase = false;
	private String constraint = null;
	private boolean script = false;

	/**
	 * The date is not kept on the object; only the other five values are.
	 */
	public UpdateFile(String fileName, String version, boolean allDatabase, String date, String constraint, boolean script) {
		this.fileName = fileName;
		this.version = version;
		this.allDatabase = allDatabase;
		this.constraint = constraint;
		this.script = script;
	}

	/**
	 * Runs the constraint query on the current base: true when it runs, so the change is already
	 * there. A file without constraint has nothing to check and counts as present.
	 */
	public boolean checkConstraint() {
		// A constraint that is only spaces counts as none too, so "  " returns true without
		// touching the base.
		if (this.constraint == null || this.constraint.trim().equals("")) {
			return true;
		}
		return BddTransport.getInstance().tryToexecute(this.constraint);
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getVersion() {
		return this.version;
	}

	public boolean isAllDatabase() {
		return this.allDatabase;
	}

	public String getConstraint() {
		return this.constraint;
	}

	public boolean isScript() {
		return this.script;
	}
}
