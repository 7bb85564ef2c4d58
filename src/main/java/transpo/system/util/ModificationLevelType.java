/*
 * Pairs a display label, which toString returns, with an integer index read through getIndex.
 */
package transpo.system.util;

public class ModificationLevelType {
	
	private String libelle = null;
	
	private int index = 0;
	
	public ModificationLevelType(String libelle, int index){
		this.libelle = libelle;
		this.index = index;
	}
	
	public String toString(){
		return this.libelle;
	}

	public int getIndex() {
		return index;
	}

	
	

}
