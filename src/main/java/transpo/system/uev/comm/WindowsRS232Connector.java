package transpo.system.uev.comm;

import com.sun.comm.Win32Driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * Rs 232 com port
 * 
 */
public class WindowsRS232Connector implements BasicRS232Connector {

	// the port is opened once for the run (see init): each acquisition's new connector uses it
	public static SerialPort port;

	private static InputStream inStream;
	private static OutputStream outStream;
	private final String portName = "COM5";
	// la gestion de port chez windows n'a pas besoin d'être ouvert plusieurs
	// fois
	// contrairement à linux
	protected static boolean init = false;
	private String buffer = null;

	/**
	 * Returns 1 on success or already open, 2 on any failure. The static flag means the port is
	 * opened once per JVM.
	 */
	@Override
	public int connect() {
		if (init)
			return 1;

		TimsLogger.debug(System.getProperty("java.library.path"));
		Win32Driver w32Driver = new Win32Driver();
		w32Driver.initialize();
		CommPortIdentifier portId = null;

		// gestion port
		try {
			portId = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException ex) {

			TimsLogger.warn("No Port Name " + portName);
			return 2;

		}

		try {
			// Waits up to 5000 ms for ownership of the port.
			port = (SerialPort) portId.open("GM TIMS", 5000);
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

			// 9600 baud, 8 data bits, 1 stop bit, even parity; setBaudRate keeps the same framing.
			port.setSerialPortParams(9600, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);

			outStream = port.getOutputStream();
			inStream = port.getInputStream();

		} catch (PortInUseException ex) {

			TimsLogger.warn("Port Name " + portName + " in use");
			return 2;

		} catch (Exception ex) {
			TimsLogger.warn("Error unknow");
			ex.printStackTrace();
			return 2;
		}

		// Set only after the streams are obtained, so a failed attempt can be retried.
		init = true;
		TimsLogger.info("#Win RS 232 Connector# Port Name " + portName + " open");
		return 1;

	}

	/**
	 * Resets init, so a later connect reopens the port.
	 */
	@Override
	public int close() {

		port.close();
		init = false;
		return 1;
	}

	@Override
	public int setBaudRate(int baudrate) {

		try {
			port.setSerialPortParams(baudrate, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
			return 2;
		}

		return 1;

	}

	@Override
	public int send(String command) {
		TimsLogger
				.verbose("#WindowsRS232Connector.send# sending ... " + command
						+ " (" + Fonctions.parseString(command) + ")");

		byte[] toSent = Fonctions.parseStringToByteArray(command);
		for (int x = 0; x < toSent.length; x++) {
			System.out.print(String.valueOf(toSent[x]));

		}
		byte[] toSend = Fonctions.parseStringToByteArray(command);
		command = Fonctions.parseString(command);
		try {
			outStream.write(toSend);
			outStream.flush();
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 2;
	}

	/**
	 * Frame: 4 header bytes, the fourth holds a length N, then N + 1 more bytes are read. The loop
	 * ends only on the exact count, so a stream that never delivers it blocks here.
	 */
	@Override
	public String receive() {
		TimsLogger.verbose("#WindowsRS232Connector.receive# ... ");


		boolean headerReaded = false;
		int sizeToBeRead = 4;
		int counter = 0;
		try {
			this.buffer = "";
			int readed = -1;

			do {
				// At end of stream read returns -1, which is appended as character 0xFFFF and the
				// loop continues.
				readed = inStream.read();
				buffer += (char) readed;
				System.out.print((char) readed + "-" + readed + " ("
						+ (char) (readed & 0xFF) + ")  ");
				if (headerReaded == false) {
					if (counter == 3) { // header is over, this byte holds the data length
						headerReaded = true;
						counter = -1;
						// since readed char start at zero, +1 has to be done to complete the message
						sizeToBeRead = readed + 1;

					}

				}
				counter++;
			} while (counter != sizeToBeRead);

		} catch (Exception ex) {
			ex.printStackTrace();
			// a frame cut by a read error is no answer: callers take null as no response
			return null;
		}

		TimsLogger.verbose("#WindowsRS232Connector.receive# received "
				+ buffer + " " + Fonctions.parseAscii(buffer) + " OK");
		return buffer;
	}

  
}
