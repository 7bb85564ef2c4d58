package transpo.system.uev.comm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * A vehicle-unit session over the serial port COM5 of WindowsRS232Connector, whose setting points
 * at two named pipes; a thread on their other ends plays the vehicle unit.
 */
public class UEVConnectionTest {

	/** Requests received by the vehicle unit, as hex. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Test
	public void downloadSessionRunsOverTheSerialPort() throws Exception {
		File dir = Files.createTempDirectory("uev").toFile();
		File toUnit = new File(dir, "to-unit");
		File fromUnit = new File(dir, "from-unit");
		for (File fifo : new File[] { toUnit, fromUnit }) {
			assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		}
		System.setProperty("comm.port.COM5", fromUnit.getPath() + File.pathSeparator + toUnit.getPath());
		Thread unit = new Thread(() -> playVehicleUnit(toUnit, fromUnit));
		unit.setDaemon(true);
		unit.start();

		UEVConnection connection = new UEVConnection(new WindowsRS232Connector());
		try {
			assertEquals(BasicUEVConnection.SUCCESS, connection.etablishConnexion());
			assertEquals(BasicUEVConnection.SUCCESS, connection.openDiagnosticSession());
			assertEquals(BasicUEVConnection.SUCCESS, connection.downloadRequest());
			// the unit first answers "response pending", then the data
			assertEquals(BasicUEVConnection.SUCCESS, connection.sendCommand("3621"));
			assertEquals(new String(new char[] { 0x76, 0x21, 0x0A, 0x0B, 0x0C }), connection.getLastResponse());
			assertEquals(BasicUEVConnection.SUCCESS, connection.endOfCommunication());
			assertEquals(List.of("81EEF081E0", "80EEF0021081F1", "80EEF00A350000000000FFFFFFFF99", "80EEF0023621B7", "80EEF00182E1"),
					requests);
		} finally {
			connection.getConnector().close();
			toUnit.delete();
			fromUnit.delete();
			dir.delete();
		}
	}

	/**
	 * Reads the tester's frames (81 xx xx xx xx for the start, else 80 EE F0 length data checksum)
	 * and answers each by its service.
	 */
	private void playVehicleUnit(File toUnit, File fromUnit) {
		try (InputStream in = new FileInputStream(toUnit); OutputStream out = new FileOutputStream(fromUnit)) {
			while (true) {
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				int first = read(in, frame);
				int rest = first == 0x81 ? 4 : 3;
				for (int i = 0; i < rest; i++) {
					read(in, frame);
				}
				byte[] head = frame.toByteArray();
				if (first != 0x81) {
					for (int i = 0; i <= (head[3] & 0xFF); i++) {
						read(in, frame);
					}
				}
				byte[] request = frame.toByteArray();
				StringBuilder hex = new StringBuilder();
				for (byte b : request) {
					hex.append(String.format("%02X", b & 0xFF));
				}
				requests.add(hex.toString());
				int service = first == 0x81 ? 0x81 : request[4] & 0xFF;
				switch (service) {
				case 0x81: answer(out, 0xC1, 0xEA, 0x8F); break;
				case 0x10: answer(out, 0x50, 0x81); break;
				case 0x35: answer(out, 0x75, 0x00, 0xFF); break;
				case 0x36:
					answer(out, 0x7F, 0x36, 0x78);
					answer(out, 0x76, 0x21, 0x0A, 0x0B, 0x0C);
					break;
				case 0x82: answer(out, 0xC2); break;
				default: answer(out, 0x7F, service, 0x11); break;
				}
			}
		} catch (IOException e) {
			// the tester closed the line
		}
	}

	private static int read(InputStream in, ByteArrayOutputStream frame) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("end of line");
		}
		frame.write(b);
		return b;
	}

	/** Writes 80 F0 EE, the length, the data and the byte sum checksum. */
	private static void answer(OutputStream out, int... data) throws IOException {
		int[] head = { 0x80, 0xF0, 0xEE, data.length };
		int sum = 0;
		for (int b : head) {
			out.write(b);
			sum += b;
		}
		for (int b : data) {
			out.write(b);
			sum += b;
		}
		out.write(sum & 0xFF);
		out.flush();
	}
}
