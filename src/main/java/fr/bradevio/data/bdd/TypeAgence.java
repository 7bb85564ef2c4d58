/*
 * Holds an agency type as a database key paired with its designation, with plain accessors and no
 * database access of its own.
 */
package fr.bradevio.data.bdd;

public final class TypeAgence extends MainElement {
	
	int cle = 0;

	String designation = "";

	public TypeAgence(final int cle, final String designation) {
		this.cle = cle;
		this.designation = designation;
	}

	public int getCle() {
		return this.cle;
	}

	public void setCle(final int cle) {
		this.cle = cle;
	}

	public String getDesignation() {
		return this.designation;
	}

	public void setDesignation(final String designation) {
		this.designation = designation;
	}

}
