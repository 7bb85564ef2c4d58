/*
 * Stand-in for javax.comm.PortInUseException of the Java serial port library (javax.comm), which no
 * package registry serves: thrown when a port stays owned by another user past the open timeout.
 */
package javax.comm;

/**
 * Unlike javax.comm's, this exception has no currentOwner field; the owner appears only in the
 * message.
 */
public class PortInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortInUseException(String message) {
		super(message);
	}
}
