/*
 * Gives the file name for the list entry at an index.
 */
package transpo.system.ui.modele;

public interface LMSavableFile {

	public String getName(int index);
	
}
