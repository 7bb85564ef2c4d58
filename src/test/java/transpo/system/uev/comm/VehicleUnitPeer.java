package transpo.system.uev.comm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Test helper: a vehicle unit on the far end of the serial port COM5 of WindowsRS232Connector,
 * whose setting points at two named pipes. It reads the tester's frames (81 xx xx xx xx for the
 * start, else 80 EE F0 length data checksum), answers the session services itself and hands the
 * data requests (service 36) to the test, which gives the answers' data. An answer too long for
 * one frame is sent in parts of 251 bytes behind 76, its TREP and a two-byte counter, one part per
 * acknowledgement (83 76 counter).
 */
public final class VehicleUnitPeer {

	/** Requests received, as hex (whole frames). */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final Function<String, List<int[]>> data;
	private final File toUnit;
	private final File fromUnit;
	private byte[] parts = null;
	private int sent = 0;

	/**
	 * Starts the unit; data answers the hex of a data request (36 TREP ...) with the data of the
	 * answers to send one after the other.
	 */
	public VehicleUnitPeer(Function<String, List<int[]>> data) throws Exception {
		this.data = data;
		File dir = Files.createTempDirectory("uev").toFile();
		toUnit = new File(dir, "to-unit");
		fromUnit = new File(dir, "from-unit");
		for (File fifo : new File[] { toUnit, fromUnit })
			if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0)
				throw new IOException("mkfifo " + fifo);
		System.setProperty("comm.port.COM5", fromUnit.getPath() + File.pathSeparator + toUnit.getPath());
		Thread unit = new Thread(this::run, "vehicle unit");
		unit.setDaemon(true);
		unit.start();
	}

	/** Removes the pipes. */
	public void delete() {
		toUnit.delete();
		fromUnit.delete();
		toUnit.getParentFile().delete();
	}

	private void run() {
		try (InputStream in = new FileInputStream(toUnit); OutputStream out = new FileOutputStream(fromUnit)) {
			while (true) {
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				int first = read(in, frame);
				for (int i = 0; i < (first == 0x81 ? 4 : 3); i++)
					read(in, frame);
				if (first != 0x81)
					for (int i = 0, length = frame.toByteArray()[3] & 0xFF; i <= length; i++)
						read(in, frame);
				byte[] request = frame.toByteArray();
				StringBuilder hex = new StringBuilder();
				for (byte b : request)
					hex.append(String.format("%02X", b & 0xFF));
				requests.add(hex.toString());
				int service = first == 0x81 ? 0x81 : request[4] & 0xFF;
				switch (service) {
				case 0x81: answer(out, 0xC1, 0xEA, 0x8F); break;
				case 0x10: answer(out, 0x50, 0x81); break;
				case 0x35: answer(out, 0x75, 0x00, 0xFF); break;
				case 0x37: answer(out, 0x77); break;
				case 0x82: answer(out, 0xC2); break;
				case 0x83: part(out); break;
				case 0x36:
					for (int[] answer : data.apply(hex.substring(8, hex.length() - 2))) {
						if (answer.length < 255) {
							answer(out, answer);
						} else {
							parts = new byte[answer.length];
							for (int i = 0; i < answer.length; i++)
								parts[i] = (byte) answer[i];
							sent = 0;
							part(out);
						}
					}
					break;
				default: answer(out, 0x7F, service, 0x11); break;
				}
			}
		} catch (IOException e) {
			// the tester closed the line
		}
	}

	/** The next part of a long answer: 76, TREP, counter, up to 251 bytes of its data. */
	private void part(OutputStream out) throws IOException {
		int counter = sent / 251 + 1;
		byte[] chunk = Arrays.copyOfRange(parts, Math.min(2 + sent, parts.length), Math.min(2 + sent + 251, parts.length));
		sent += chunk.length;
		int[] frame = new int[4 + chunk.length];
		frame[0] = 0x76;
		frame[1] = parts[1] & 0xFF;
		frame[2] = counter >> 8;
		frame[3] = counter & 0xFF;
		for (int i = 0; i < chunk.length; i++)
			frame[4 + i] = chunk[i] & 0xFF;
		answer(out, frame);
	}

	private static int read(InputStream in, ByteArrayOutputStream frame) throws IOException {
		int b = in.read();
		if (b < 0)
			throw new IOException("end of line");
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
