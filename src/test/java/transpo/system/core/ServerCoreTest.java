package transpo.system.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.bdd.CompanyWarningActivation;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.UserWarningActivation;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.util.messaging.MessageSystemManagerTest;
import transpo.system.util.reader.FileReadListener;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.reader.FileReadResult;

/**
 * The server program watches the folders of each company (FTP_DIRECTORY, several joined by ';',
 * with the sub-folders found at start) and hands each tachograph file dropped there to the import,
 * under the base of the company that owns the folder. At its start, then once a day, it runs the
 * automatic warnings activated for each company and mails them to the users who activated them.
 */
public class ServerCoreTest {

	@Test
	public void fileDroppedInACompanyFolderIsImportedUnderThatCompany() throws Exception {
		// There are two watched folders, and the file is dropped into a sub-folder of the second.
		// That sub-folder must exist before ServerCore starts, since sub-folders are found at
		// start.
		File first = Files.createTempDirectory("tims-ftp").toFile();
		File second = Files.createTempDirectory("tims-ftp").toFile();
		File sub = new File(second, "in");
		sub.mkdir();
		Societe watched = TestBases.company("Server Watched");
		try (Connection root = TestBases.root();
				PreparedStatement stm = root.prepareStatement("UPDATE " + TestBases.MAIN + ".t_societe SET FTP_DIRECTORY=? WHERE COMPANY_NAME=?")) {
			// Several folders are joined by ';' in FTP_DIRECTORY.
			stm.setString(1, first.getAbsolutePath() + ";" + second.getAbsolutePath());
			stm.setString(2, watched.getNomSociete());
			stm.executeUpdate();
		}
		// the session is on another company when the file comes
		TestBases.company("Server Other");

		// add throws if 10 results are waiting unread.
		BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);
		// The listener is registered before the server starts, so no result can be missed.
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
		new ServerCore();

		// no tachograph content: the import reports an unknown file type
		Files.write(new File(sub, "UNKNOWN.DDD").toPath(), new byte[] { 1, 2, 3 });
		// Waits up to 30 s for the import's report.
		FileReadResult result = results.poll(30, TimeUnit.SECONDS);
		assertNotNull("the dropped file was not handed to the import", result);
		assertEquals("UNKNOWN.DDD", result.getFile());
		// Status 0 is what the import reports for this unknown content.
		assertEquals(0, result.getStatus());
		// The import switched the session to the base of the company owning the folder.
		assertEquals(watched.getNomBase(), BddTransport.getInstance().getCompany().getNomBase());
	}

	@Test
	public void cardWarningActivatedForACompanyIsMailedToItsAlertedUser() throws Exception {
		// The id stays 0 if no warning with the class AWCardDownload is listed.
		int warning = 0;
		for (AutomaticWarning each : AutomaticWarning.loadList(0))
			if (each.getCalculationClass().endsWith(".AWCardDownload"))
				warning = each.getId();
		// the same late drivers in two companies, the warning activated for the first one only
		for (String name : new String[] { "Warned", "Quiet" }) {
			TestBases.company(name);
			Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
			// The last downloads were 20, 18 and 2 days ago. The mail must name MARTIN and DURAND
			// but not PETIT.
			Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, DATE_DERNIER_TELECHARGEMENT, ARCHIVAGE) VALUES"
					+ " (1, 'MARTIN', 'Paul', NOW() - INTERVAL 20 DAY, 0), (1, 'DURAND', 'Luc', NOW() - INTERVAL 18 DAY, 0), (1, 'PETIT', 'Marc', NOW() - INTERVAL 2 DAY, 0)");
		}
		int company = Societe.loadList("Warned").get(0).getCleSociete();
		new CompanyWarningActivation(0, warning, company).insert();
		try (Connection root = TestBases.root()) {
			// Only "Alerted" is enabled and activated the warning. "Other" did not activate it,
			// and "Off" is disabled (ENABLE 0).
			root.createStatement().executeUpdate("INSERT INTO " + TestBases.MAIN + ".t_utilisateur (NOM_UTILISATEUR, LOGIN_UTILISATEUR, ANCIEN_PASSE, NOM_SOCIETE, ENABLE, ALERTED,"
					+ " EMAIL, RESTRICTION_SOCIETE) VALUES ('Alerted', 'alerted', ';', 'Warned', 1, 1, 'alerted@localhost', 1), ('Other', 'other', ';', 'Warned', 1, 1, 'other@localhost', 1),"
					+ " ('Off', 'off', ';', 'Warned', 0, 1, 'off@localhost', 1)");
			// the deactivated user ticked the warning too
			ResultSet rs = root.createStatement().executeQuery("SELECT CLE_UTILISATEUR FROM " + TestBases.MAIN + ".t_utilisateur WHERE LOGIN_UTILISATEUR IN ('alerted', 'off')");
			while (rs.next())
				new UserWarningActivation(0, warning, rs.getInt(1)).insert();
		}

		BlockingQueue<String> received = new ArrayBlockingQueue<String>(5);
		// Port 0 picks any free port, on loopback only.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Accepts mails until the socket is closed by try-with-resources.
			Thread smtp = new Thread(() -> {
				while (!server.isClosed())
					MessageSystemManagerTest.receiveOne(server, received);
			});
			// A daemon thread, so it never keeps the JVM alive.
			smtp.setDaemon(true);
			smtp.start();
			// The mail settings must be in place before ServerCore runs its warnings at start.
			System.setProperty("mail.smtp.host", server.getInetAddress().getHostAddress());
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			System.setProperty("mail.from", "tims@localhost");
			new ServerCore();

			String mail = received.poll(60, TimeUnit.SECONDS);
			assertNotNull("no mail arrived", mail);
			assertTrue(mail, mail.contains("RCPT TO:<alerted@localhost>"));
			assertFalse(mail, mail.contains("other@localhost"));
			assertFalse(mail, mail.contains("off@localhost"));
			// The subject is a MIME encoded-word in UTF-8.
			assertTrue(mail, mail.contains("Subject: =?UTF-8?Q?Cartes_non_t=C3=A9l=C3=A9charg=C3=A9es_(seuil_orange)_:_Warned?="));
			// the body in quoted-printable, its soft line breaks taken out
			assertTrue(mail, mail.replace("=\n", "").contains("Agence de Lyon<br/>=09DURAND Luc<br/>=09MARTIN Paul<br/>"));
			assertFalse(mail, mail.contains("PETIT"));
			// Allows 5 more seconds for a second mail, which the Quiet company must not cause.
			assertNull("a company without the warning got a mail", received.poll(5, TimeUnit.SECONDS));
		}
	}

	/** Weekly on its day of the week (1 = Monday), monthly on its day of the month, yearly on its day of the year; another frequency is never due. */
	@Test
	public void warningIsDueOnTheDayOfItsFrequency() {
		// 4 March 2024 is a Monday, day 4 of the month and day 31 + 29 + 4 = 64 of that leap year.
		Date monday = new GregorianCalendar(2024, Calendar.MARCH, 4).getTime();
		Date tuesday = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
		Date sunday = new GregorianCalendar(2024, Calendar.MARCH, 10).getTime();
		assertTrue(new AutomaticWarning(1, "w", "c", AutomaticWarning.DAILY, 1).isDue(tuesday));
		assertTrue(new AutomaticWarning(1, "w", "c", AutomaticWarning.WEEKLY, 1).isDue(monday));
		assertFalse(new AutomaticWarning(1, "w", "c", AutomaticWarning.WEEKLY, 1).isDue(tuesday));
		// Sunday is day 7.
		assertTrue(new AutomaticWarning(1, "w", "c", AutomaticWarning.WEEKLY, 7).isDue(sunday));
		assertTrue(new AutomaticWarning(1, "w", "c", AutomaticWarning.MONTHLY, 4).isDue(monday));
		assertFalse(new AutomaticWarning(1, "w", "c", AutomaticWarning.MONTHLY, 4).isDue(tuesday));
		assertTrue(new AutomaticWarning(1, "w", "c", AutomaticWarning.YEARLY, 64).isDue(monday));
		assertFalse(new AutomaticWarning(1, "w", "c", AutomaticWarning.YEARLY, 64).isDue(tuesday));
		assertFalse(new AutomaticWarning(1, "w", "c", 4, 1).isDue(monday));
	}
}
