package transpo.system.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.uev.comm.VehicleUnitPeer;

/**
 * Downloads > Read a vehicle unit (UevAcquisitionAct): the second-generation download of
 * TachographFiles is served by a vehicle unit on the serial port, block by block as the program
 * asks for them (overview, each day since the oldest downloadable one, events, technical data),
 * and lands in the working folder under the registration and the unit's time.
 */
public class UevAcquisitionActTest {

	@Test
	public void vehicleUnitIsDownloadedOverTheSerialPort() throws Exception {
		TestBases.company("Uev Test");
		byte[] whole = TachographFiles.vehicleUnitG2();
		// the blocks of the download (76 TREP, then record arrays of type, size, count), by the
		// request that asks for them; the days by their date
		final Map<String, int[]> blocks = new HashMap<String, int[]>();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (int begin = 0, end; begin < whole.length; begin = end) {
			for (end = begin + 2; end < whole.length && whole[end] != 0x76;)
				end += 5 + (number(whole, end + 1, 2) * number(whole, end + 3, 2));
			byte[] block = Arrays.copyOfRange(whole, begin, end);
			int[] answer = new int[block.length];
			for (int i = 0; i < block.length; i++)
				answer[i] = block[i] & 0xFF;
			blocks.put(String.format("36%02X", block[1]) + (block[1] == 0x22 ? String.format("%08X", number(block, 7, 4)) : ""), answer);
			// detailed speed (76 24) is not asked for
			if (block[1] != 0x24)
				expected.write(block);
		}
		VehicleUnitPeer unit = new VehicleUnitPeer(request -> List.of(blocks.getOrDefault(request, new int[] { 0x7F, 0x36, 0xFA })));
		File download = new File("AB-123-CD____" + new SimpleDateFormat("yyMMddHHmm").format(new Date(TachographFiles.time("2024-03-12 18:00") * 1000))
				+ ".V1B");
		try {
			new UevAcquisitionAct().actionPerformed(null);
			for (int i = 0; i < 1200 && !(download.exists() && !new File("temp.V1B").exists()); i++)
				Thread.sleep(100);
			assertTrue("no download " + download, download.exists());
			assertArrayEquals(expected.toByteArray(), Files.readAllBytes(download.toPath()));
		} finally {
			download.delete();
			new File("temp.C1B").delete();
			unit.delete();
		}
	}

	private static int number(byte[] bytes, int at, int size) {
		int value = 0;
		for (int i = 0; i < size; i++)
			value = value << 8 | (bytes[at + i] & 0xFF);
		return value;
	}
}
