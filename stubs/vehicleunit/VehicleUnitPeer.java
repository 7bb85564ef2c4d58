/*
 * Stand-in for a second-generation vehicle unit (the tachograph of a vehicle) at the far end of the
 * serial line COM5 of the program's vehicle-unit download, whose serial port stand-in (javax.comm)
 * is set to two named pipes: comm.port.COM5=FOLDER/from-unit:FOLDER/to-unit. It reads the tester's
 * frames (81 xx xx xx xx for the start, else 80 EE F0 length data checksum), answers the session
 * services itself and the data requests (service 36) from its data: as a program, the TREP blocks
 * (76 21 to 76 25) of a vehicle-unit download (.V1B or .DDD of the second generation), the days by
 * their date. An answer too long for one frame is sent in parts of 251 bytes behind 76, its TREP
 * and a two-byte counter, one part per acknowledgement (83 76 counter). After a session it waits for
 * the next one.
 *
 *     java -cp target/classes vehicleunit.VehicleUnitPeer DOWNLOAD FOLDER
 */
package vehicleunit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class VehicleUnitPeer {

	/** Requests received, as hex (whole frames). */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	/** The setting of the port COM5 that reaches this unit: its output, then its input. */
	public final String port;

	private final Function<String, List<int[]>> data;
	private final File toUnit;
	private final File fromUnit;
	private final Thread session;
	private byte[] parts = null;
	private int sent = 0;

	/**
	 * Starts the unit on the pipes to-unit and from-unit of the folder, made when missing; data
	 * answers the hex of a data request (36 TREP ...) with the data of the answers to send one
	 * after the other.
	 */
	public VehicleUnitPeer(File folder, Function<String, List<int[]>> data) throws IOException, InterruptedException {
		this.data = data;
		toUnit = new File(folder, "to-unit");
		fromUnit = new File(folder, "from-unit");
		for (File fifo : new File[] { toUnit, fromUnit })
			if (!fifo.exists() && new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0)
				throw new IOException("mkfifo " + fifo);
		port = fromUnit.getPath() + File.pathSeparator + toUnit.getPath();
		session = new Thread(this::run, "vehicle unit");
		session.setDaemon(true);
		session.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java vehicleunit.VehicleUnitPeer DOWNLOAD FOLDER");
			System.exit(2);
		}
		File folder = new File(args[1]);
		folder.mkdirs();
		Function<String, List<int[]>> answers = download(Files.readAllBytes(new File(args[0]).toPath()));
		VehicleUnitPeer unit = new VehicleUnitPeer(folder, request -> {
			System.out.println("request " + request);
			return answers.apply(request);
		});
		System.out.println("comm.port.COM5=" + unit.port);
		unit.session.join();
	}

	/**
	 * The TREP blocks of a second-generation download: 76 TREP, then record arrays of a type, a
	 * record size and a record count.
	 */
	public static List<byte[]> blocks(byte[] download) {
		List<byte[]> blocks = new ArrayList<byte[]>();
		for (int begin = 0, end; begin < download.length; begin = end) {
			for (end = begin + 2; end + 5 <= download.length && download[end] != 0x76;)
				end += 5 + (number(download, end + 1, 2) * number(download, end + 3, 2));
			blocks.add(Arrays.copyOfRange(download, begin, Math.min(end, download.length)));
		}
		return blocks;
	}

	/**
	 * The answers of a unit holding the download: each block to the request of its TREP (36 TREP),
	 * a day (76 22) to the request of its date (36 22 and the TimeReal of its first record array);
	 * data not available (7F 36 FA) to any other request.
	 */
	public static Function<String, List<int[]>> download(byte[] download) {
		final Map<String, int[]> answers = new HashMap<String, int[]>();
		for (byte[] block : blocks(download)) {
			int[] answer = new int[block.length];
			for (int i = 0; i < block.length; i++)
				answer[i] = block[i] & 0xFF;
			answers.put(String.format("36%02X", block[1]) + (block[1] == 0x22 ? String.format("%08X", number(block, 7, 4)) : ""), answer);
		}
		return request -> List.of(answers.getOrDefault(request, new int[] { 0x7F, 0x36, 0xFA }));
	}

	/** Removes the pipes; the unit stops after its session. */
	public void delete() {
		toUnit.delete();
		fromUnit.delete();
		toUnit.getParentFile().delete();
	}

	private void run() {
		while (toUnit.exists()) {
			try (InputStream in = new FileInputStream(toUnit); OutputStream out = new FileOutputStream(fromUnit)) {
				serve(in, out);
			} catch (IOException e) {
				// the tester closed the line
			}
		}
	}

	private void serve(InputStream in, OutputStream out) throws IOException {
		while (true) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int first = read(in, frame);
			for (int i = 0; i < (first == 0x81 ? 4 : 3); i++)
				read(in, frame);
			// The loop reads one byte past the data, the checksum, which this stub never checks; a
			// unit keeping to ISO 14230 ignores a frame whose checksum is wrong.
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

	private static int number(byte[] bytes, int at, int size) {
		int value = 0;
		for (int i = 0; i < size; i++)
			value = value << 8 | (bytes[at + i] & 0xFF);
		return value;
	}
}
