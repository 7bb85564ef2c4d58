/*
 * Stand-in for the exception of the JTwain scanner library (a TWAIN bridge with a native part),
 * which no package registry serves: thrown when a scanner step fails or comes out of order.
 */
package transpo.system.jtwain;

public class JTwainException extends Exception {

	private static final long serialVersionUID = 1L;

	public JTwainException(String message) {
		super(message);
	}
}
