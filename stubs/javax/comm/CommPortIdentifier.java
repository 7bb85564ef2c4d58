/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java serial port library (javax.comm), which no
 * package registry serves. Ports are not found by a native driver here: the setting (system
 * property) "comm.port.NAME" gives the file that port NAME stands for, for example
 * comm.port.COM5=/dev/ttyUSB0 (a serial device or a pseudo-terminal, read and written both ways),
 * or two paths joined by the path separator, input first, for example
 * comm.port.COM5=/tmp/vu.in:/tmp/vu.out (a pair of named pipes that a peer drives).
 * One owner at a time: open waits for the port to be closed by its previous owner.
 */
package javax.comm;

import java.util.HashMap;
import java.util.Map;

public class CommPortIdentifier {

	private static final Map<String, CommPortIdentifier> PORTS = new HashMap<String, CommPortIdentifier>();

	private final String name;
	private String owner = null;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * Returns the port named by the setting comm.port.NAME, the same object for each call.
	 */
	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		if (System.getProperty("comm.port." + portName) == null) {
			throw new NoSuchPortException("No port " + portName + " (setting comm.port." + portName + ")");
		}
		synchronized (PORTS) {
			CommPortIdentifier port = PORTS.get(portName);
			if (port == null) {
				port = new CommPortIdentifier(portName);
				PORTS.put(portName, port);
			}
			return port;
		}
	}

	/**
	 * Opens the port's file(s) for appName, waiting up to timeout ms while another owner holds it.
	 */
	public synchronized SerialPort open(String appName, int timeout) throws PortInUseException {
		// Unlike javax.comm, this returns a SerialPort rather than a CommPort, and sends the
		// current owner no ownership request; it only waits for a release.
		long end = System.currentTimeMillis() + timeout;
		while (owner != null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new PortInUseException("Port " + name + " is owned by " + owner);
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new PortInUseException("Interrupted while waiting for port " + name);
			}
		}
		String device = System.getProperty("comm.port." + name);
		try {
			SerialPort port = new SerialPort(this, device);
			owner = appName;
			return port;
		} catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot open port " + name + " on " + device + ": " + e.getMessage(), e);
		}
	}

	synchronized void release() {
		owner = null;
		notifyAll();
	}
}
