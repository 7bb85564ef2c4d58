package transpo.system.util;

/**
 * Callback pair; loading() signals the start and loaded() the end of a load.
 */
public interface Loader {
	
	/**
	 * Demarrage du loading
	 */
	public void loading();
	
	/**
	 * Fin du loading
	 */
	public void loaded();

}
