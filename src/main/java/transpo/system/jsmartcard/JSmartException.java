package transpo.system.jsmartcard;

/**
 * This is an Exception class to save the JSmartNatif exceptions
 *
 */

public class JSmartException extends Exception {

	/**
	 * Constructor of the exception
	 *
	 * @param errorMessage the error message
	 */
	public JSmartException(String errorMessage) {
		// Carries only a message, with no cause attached.
		super(errorMessage);
	}

}
