package transpo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.bdd.DevAction;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import org.junit.Test;

import transpo.system.ui.Screens;
import transpo.system.util.FileManager;

/**
 * The settings of a start: Transport.getArgs reads name=value arguments, the later ones winning,
 * and config=FILE loads a properties file into the system properties. Then the desktop program's
 * first start on a new main base, behind the licence check, on a machine in UTC.
 */
public class TransportTest {

	@Test
	public void configFileBecomesSystemPropertiesAndLaterArgumentsWin() throws Exception {
		File config = File.createTempFile("tims", ".properties");
		config.deleteOnExit();
		FileWriter out = new FileWriter(config);
		// The spaces around "=" are left in the file so that the test shows "SGBDR = mysql" read
		// as "mysql".
		out.write("SGBDR = mysql\nPORT=3307\ndebug=2\n");
		out.close();

		// debug=0 comes after the config file's debug=2 and wins; "Base=second" wins over
		// "base=first", the names folding to BASE.
		Transport.getArgs(new String[] { "config=" + config.getPath(), "debug=0" }, "base=first", "Base=second");

		assertEquals("mysql", System.getProperty("SGBDR"));
		assertEquals("3307", System.getProperty("PORT"));
		assertEquals(0, Transport.debug);
		// unknown names become upper-case system properties, the last one given standing
		assertEquals("second", System.getProperty("BASE"));
		// BASE would point the start below at another database server
		System.clearProperty("BASE");
	}

	/**
	 * The README start on a new main base in a JVM that starts in UTC (the tests' own zone is
	 * Paris): "Répertoire par défaut" at the first start gives data/ of the working folder to the
	 * session and to the stored settings, and a date-time saved comes back as it was typed.
	 */
	@Test
	public void firstStartInUtcKeepsTheDataFolderAndTheTimesAsTyped() throws Exception {
		// this machine's zone, before the program opens its first connection
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		File data = new File("data");
		boolean hadData = data.exists();
		Transport.getArgs(new String[] { "config=tims.properties" });
		// A dropped main base makes this a first start; it is dropped again in finally.
		dropMainBase();
		try {
			// The licence is built in server mode, then the mode is set back to the desktop one
			// for Transport.main.
			Transport.apiMode = 1;
			LicenceManager.getInstance();
			Transport.apiMode = 0;
			// its log and temporary files in a folder of its own
			String temp = Files.createTempDirectory("tims-start").toFile().getAbsolutePath() + File.separator;
			// Screens.first answers the dialogs that Transport.main opens on a first start.
			Screens.answering(Screens::first, () -> Transport.main(new String[] { "config=tims.properties", "INSTANCE=" + TestBases.MAIN, "temp=" + temp }));
			// the main window that the start then opens
			SwingUtilities.invokeAndWait(() -> {
			});

			// The empty invokeAndWait above returns only after the events already queued have run.
			String folder = data.getAbsolutePath() + File.separator;
			assertEquals(folder, FileManager.ARCHIVE_DIRECTORY);
			Configuration stored = new Configuration(true);
			assertTrue(stored.load("data.path"));
			assertEquals(folder, stored.getEval());

			// 14:30 is typed in a JVM in UTC; the check below reads it back through the base in
			// the same zone.
			DevAction action = new DevAction(0, ConversionTime.stringToDate("12/12/2026 14:30", "dd/MM/yyyy HH:mm"), "Appel", 1, 1, 1, 1, 1, 1, 1, "", "",
					0, "", 0);
			assertTrue(action.insert());
			// get(0) is this action, the main base having been made new for this test.
			DevAction listed = DevAction.loadList(0, 0, 0, 0, 0, 0, 0, null, null).get(0);
			assertEquals("12/12/2026 14:30", ConversionTime.dateToString(listed.getDate(), "dd/MM/yyyy HH:mm"));
		} finally {
			dropMainBase();
			// data/ is removed only if this test made it.
			if (!hadData)
				data.delete();
		}
	}

	private static void dropMainBase() throws Exception {
		Connection root = TestBases.root();
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS `" + TestBases.MAIN + "`");
		root.close();
	}
}
