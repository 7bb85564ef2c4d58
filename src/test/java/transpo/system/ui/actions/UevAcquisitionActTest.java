package transpo.system.ui.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import vehicleunit.VehicleUnitPeer;

/**
 * Downloads > Read a vehicle unit (UevAcquisitionAct): the second-generation download of
 * TachographFiles is served by the vehicle-unit stand-in on the serial port, block by block as the
 * program asks for them (overview, each day since the oldest downloadable one, events, technical
 * data), and lands in the working folder under the registration and the unit's time, at each read.
 */
public class UevAcquisitionActTest {

	@Test
	public void vehicleUnitIsDownloadedOverTheSerialPort() throws Exception {
		TestBases.company("Uev Test");
		byte[] whole = TachographFiles.vehicleUnitG2();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// The blocks the program asks for, in order. The file it writes must match them byte for
		// byte.
		for (byte[] block : VehicleUnitPeer.blocks(whole))
			// detailed speed (76 24) is not asked for
			if (block[1] != 0x24)
				expected.write(block);
		VehicleUnitPeer unit = new VehicleUnitPeer(Files.createTempDirectory("uev").toFile(), VehicleUnitPeer.download(whole));
		// Points the program's COM5 at the unit's port.
		System.setProperty("comm.port.COM5", unit.port);
		// Named by the registration, underscores, then the unit time as yyMMddHHmm in the default
		// zone. time() gives seconds, hence × 1000.
		File download = new File("AB-123-CD____" + new SimpleDateFormat("yyMMddHHmm").format(new Date(TachographFiles.time("2024-03-12 18:00") * 1000))
				+ ".V1B");
		try {
			// read twice in the same run of the program, as the first read leaves the port open
			for (int read = 1; read <= 2; read++) {
				new UevAcquisitionAct().actionPerformed(null);
				// Waits up to 1200 × 100 ms = 2 minutes for the file to exist and temp.V1B to be
				// gone, that is, for writing to have ended.
				for (int i = 0; i < 1200 && !(download.exists() && !new File("temp.V1B").exists()); i++)
					Thread.sleep(100);
				assertTrue("no download " + download + " at read " + read, download.exists());
				assertArrayEquals(expected.toByteArray(), Files.readAllBytes(download.toPath()));
				// Removed so the second read must write it again.
				download.delete();
			}
		} finally {
			download.delete();
			new File("temp.C1B").delete();
			unit.delete();
		}
	}
}
