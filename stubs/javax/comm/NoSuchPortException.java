/*
 * Stand-in for javax.comm.NoSuchPortException of the Java serial port library (javax.comm), which no
 * package registry serves: thrown when no port of the asked name is set up (see CommPortIdentifier).
 */
package javax.comm;

public class NoSuchPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchPortException(String message) {
		super(message);
	}
}
