/*
 * Checked exception that only hands its message to Exception.
 */
package transpo.system.uev.exception;

public class VuFileNotFoundException extends Exception {

	public VuFileNotFoundException(String message) {
		super(message);
	}
}
