/*
 * Stand-in for javax.comm.SerialPort of the Java serial port library (javax.comm), which no package
 * registry serves. The port is a file of this machine (see CommPortIdentifier): one path read and
 * written both ways (a serial device or a pseudo-terminal), or an input path and an output path
 * (named pipes). Files are opened read-write, so opening a named pipe does not wait for its peer.
 * Line settings of a device under /dev are applied with stty (raw, 8 bits, 1 stop bit, no flow
 * control); the RTS modem line is out of reach of Java and stays as it is.
 */
package javax.comm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike javax.comm, where SerialPort is an abstract CommPort, this is a concrete class of its
 * own.
 */
public class SerialPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_EVEN = 2;
	public static final int FLOWCONTROL_NONE = 0;

	private final CommPortIdentifier identifier;
	private final String device;
	private final RandomAccessFile in;
	private final RandomAccessFile out;
	private final InputStream inStream;
	private final OutputStream outStream;
	private int baudRate = 9600;
	private int parity = PARITY_NONE;
	private boolean closed = false;

	SerialPort(CommPortIdentifier identifier, String device) throws IOException {
		this.identifier = identifier;
		String[] paths = device.split(File.pathSeparator, 2);
		this.device = paths.length == 1 ? device : null;
		in = openExisting(paths[0]);
		out = paths.length == 1 ? in : openExisting(paths[1]);
		inStream = new FileInputStream(in.getFD());
		outStream = new FileOutputStream(out.getFD());
	}

	private static RandomAccessFile openExisting(String path) throws IOException {
		if (!new File(path).exists()) {
			throw new IOException("No such file " + path);
		}
		return new RandomAccessFile(path, "rw");
	}

	public InputStream getInputStream() throws IOException {
		checkOpen();
		return inStream;
	}

	public OutputStream getOutputStream() throws IOException {
		checkOpen();
		return outStream;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		// Only 8 data bits, 1 stop bit and no or even parity are accepted here; javax.comm also
		// defines 5 to 7 bits, 2 stop bits and odd parity.
		if (baudRate <= 0 || dataBits != DATABITS_8 || stopBits != STOPBITS_1 || (parity != PARITY_NONE && parity != PARITY_EVEN)) {
			throw new UnsupportedCommOperationException("Unsupported line settings " + baudRate + " " + dataBits + " " + stopBits + " " + parity);
		}
		this.baudRate = baudRate;
		this.parity = parity;
		applyLineSettings();
	}

	public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
		if (flowControl != FLOWCONTROL_NONE) {
			throw new UnsupportedCommOperationException("Unsupported flow control " + flowControl);
		}
		applyLineSettings();
	}

	public void setRTS(boolean rts) {
		// no modem line to drive: see the top of this file
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			// the files are gone either way
		}
		identifier.release();
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("Port closed");
		}
	}

	/**
	 * Sets a terminal device (a path under /dev) to raw mode with the chosen speed and framing.
	 * Named pipes and plain files have no line settings.
	 */
	private void applyLineSettings() throws UnsupportedCommOperationException {
		String real;
		try {
			real = device == null ? "" : new File(device).getCanonicalPath();
		} catch (IOException e) {
			real = device;
		}
		if (!real.startsWith("/dev/")) {
			return;
		}
		List<String> command = new ArrayList<String>();
		command.add("stty");
		command.add("-F");
		command.add(real);
		command.add(String.valueOf(baudRate));
		command.add("raw");
		command.add("-echo");
		command.add("cs8");
		command.add("-cstopb");
		command.add(parity == PARITY_NONE ? "-parenb" : "parenb");
		command.add("-parodd");
		command.add("-crtscts");
		command.add("-ixon");
		command.add("-ixoff");
		try {
			Process stty = new ProcessBuilder(command).redirectErrorStream(true).start();
			if (stty.waitFor() != 0) {
				throw new UnsupportedCommOperationException("stty failed on " + real);
			}
		} catch (IOException e) {
			throw new UnsupportedCommOperationException("stty: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new UnsupportedCommOperationException("stty interrupted");
		}
	}
}
