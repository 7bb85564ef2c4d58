package transpo.system.jsmartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cardreader.ImageCard;
import cardreader.ImageProvider;
import fr.bradevio.data.bdd.Societe;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.ui.actions.TelechargerCartePuce;
import transpo.system.util.Fonctions;
import transpo.system.util.reader.FileReadListener;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.reader.FileReadResult;

/**
 * A driver card read from the Downloads menu (TelechargerCartePuce): the card of the card reader
 * stand-in answers the commands of the tachograph application from the elementary files of a card
 * image file; the program writes the download, names and archives it,
 * marks the card as downloaded and imports it.
 */
public class DriverCardReadingTest {

	private static Societe company;
	private static final BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);

	@BeforeClass
	public static void start() throws Exception {
		company = TestBases.company("Card Test");
		// The image provider serves the card through the TimsCardImage terminal type.
		Security.addProvider(new ImageProvider());
		System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "TimsCardImage");
		// The listener goes on the shared queue before any download, so no report is missed.
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
	}

	@Test
	public void insertedCardIsDownloadedArchivedAndImported() throws Exception {
		// The card's first day is two days ago in UTC, the date that t_jour must start from.
		String first = LocalDate.now(ZoneOffset.UTC).minusDays(2).toString();
		File image = new File(Files.createTempDirectory("card").toFile(), "card.C1B");
		// The image path must be set before the action starts watching for the card.
		System.setProperty("card.image", image.getPath());
		new TelechargerCartePuce().actionPerformed(null);
		// the card comes into the reader
		File written = TachographFiles.write(image.getParentFile(), "card.part", TachographFiles.driverCard(first));
		Files.move(written.toPath(), image.toPath());
		FileReadResult result = results.poll(60, TimeUnit.SECONDS);
		assertNotNull("the download was not imported", result);
		// The name is "F__", the card number, then 10 digits.
		assertTrue(result.getFile(), result.getFile().matches("F__10000000000001\\d{10}\\.C1B"));
		assertEquals(result.getResult(), 3, result.getStatus());
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery("SELECT COUNT(*), MIN(DATE_JOUR) FROM " + company.getNomBase() + ".t_jour");
			rs.next();
			// The card holds two days.
			assertEquals(2, rs.getInt(1));
			assertEquals(first, rs.getString(2));
			rs = root.createStatement().executeQuery("SELECT NOM_FICHIER FROM " + company.getNomBase() + ".t_telechargement");
			rs.next();
			assertEquals(result.getFile(), rs.getString(1));
		}
		// the card keeps the time of this download
		long download = Fonctions.bytesToInt(new ImageCard(image).files.get(0x050E), 0, 4);
		// The time must be within 600 s of now.
		assertTrue(Math.abs(download - System.currentTimeMillis() / 1000) < 600);
		image.delete();
	}
}
