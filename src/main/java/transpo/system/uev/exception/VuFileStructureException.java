/*
 * Checked exception carrying just a message string to callers.
 */
package transpo.system.uev.exception;

/**
 * File structure exception
 * 
 */
public class VuFileStructureException extends Exception {

	public VuFileStructureException(String message) {
		super(message);
	}
}
