/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java serial port library
 * (javax.comm), which no package registry serves: thrown when line settings cannot be applied.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
