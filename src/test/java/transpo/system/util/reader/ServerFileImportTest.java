/*
 * Reads a driver card file through FileReadManager in URL mode, against an HTTP server that
 * HomePathServer starts on a free port over a temporary home folder. The first read must succeed
 * and leave the file's bytes on that server. Once the server is stopped, a second read must report
 * the writing error and change no count. Each read waits for the report that the added listener
 * queues.
 */
package transpo.system.util.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Societe;

import homepath.HomePathServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * A driver card file read in URL mode, where the company keeps its files on the web server of the
 * setting HOME_PATH (the stand-in stubs/homepath): the file is stored there, and without the server
 * the read fails and saves no day.
 */
public class ServerFileImportTest {

	@Test
	public void driverCardFileIsStoredOnTheServerAndNotSavedWithoutIt() throws Exception {
		File home = Files.createTempDirectory("tims-home").toFile();
		HttpServer server = HomePathServer.start(0, home);
		// URL and HOME_PATH are set before any file is queued and point at the server's actual
		// port.
		System.setProperty("URL", "127.0.0.1");
		System.setProperty("HOME_PATH", "127.0.0.1:" + server.getAddress().getPort() + "/");
		Societe company = TestBases.company("Server Import");
		File folder = Files.createTempDirectory("tims-import").toFile();
		BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});

		String name = "F__100000000000012403121800.C1B";
		FileReadManager.getInstance().queueFiles(Arrays.asList(TachographFiles.write(folder, name, TachographFiles.driverCard())));
		FileReadResult result = results.poll(60, TimeUnit.SECONDS);
		assertEquals(result.getResult(), 3, result.getStatus());
		Conducteur driver = new Conducteur();
		driver.loadByCard(TachographFiles.CARD_NUMBER, TachographFiles.FRANCE, 0);
		// The stored path is data/, then getDataDirName(), then the file name, with no separator
		// added between the last two.
		assertArrayEquals(TachographFiles.driverCard(), Files.readAllBytes(new File(home, "data/" + driver.getDataDirName() + name).toPath()));
		assertEquals(2, count(company, "t_jour"));

		// A delay of 0 stops the server at once, so the next read finds nothing to store to.
		server.stop(0);
		FileReadManager.getInstance().queueFiles(
				Arrays.asList(TachographFiles.write(folder, "F__100000000000012404021800.C1B", TachographFiles.driverCard("2024-04-01"))));
		result = results.poll(60, TimeUnit.SECONDS);
		assertNotNull(result);
		assertEquals(LanguageTranslator.getString("card.writingError"), result.getResult());
		// Counts are unchanged: the day of 1 April is not saved, and only the first download is
		// recorded.
		assertEquals(2, count(company, "t_jour"));
		assertEquals(1, count(company, "t_telechargement"));
	}

	/**
	 * The table is addressed through the root connection with the company's base name as prefix.
	 */
	private static int count(Societe company, String table) throws Exception {
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery("SELECT COUNT(*) FROM " + company.getNomBase() + "." + table);
			rs.next();
			return rs.getInt(1);
		}
	}
}
