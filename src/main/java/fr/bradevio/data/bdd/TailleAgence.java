package fr.bradevio.data.bdd;

/**
 * Plain holder pairing a key with a designation; it adds no database behaviour of its own.
 */
public class TailleAgence extends MainElement{
	int cle = 0;
	String designation = "";
	
	public TailleAgence(int cle, String designation){
		this.cle = cle;
		this.designation = designation;
	}

	/**
	 * @return the cle
	 */
	public int getCle() {
		return cle;
	}

	/**
	 * @param cle the cle to set
	 */
	public void setCle(int cle) {
		this.cle = cle;
	}

	/**
	 * @return the designation
	 */
	public String getDesignation() {
		return designation;
	}

	/**
	 * @param designation the designation to set
	 */
	public void setDesignation(String designation) {
		this.designation = designation;
	}
	
	
}
