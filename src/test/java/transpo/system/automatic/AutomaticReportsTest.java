/*
 * Tests the automatic report programs against one company base filled once: the Lyon agency, a
 * full-time contract and the driver MARTIN Paul, whose matricule M1 and card number the export and
 * pay checks look for. Reports write into a temporary folder that stands as both the data folder
 * and the export folder, and the tests read their files back from there. Transport.apiMode is set
 * to 1 before the reports run through execute and to 0 before the one driven through its window.
 * Rows a test inserts stay in the shared base for the tests that run after it.
 */
package transpo.system.automatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.bradevio.data.bdd.Agence;

import transpo.system.LicenceManager;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.mail.MailSender;
import transpo.system.ui.Screens;
import transpo.system.util.messaging.MessageSystemManagerTest;

/**
 * The automatic reports with a main of their own: the consumption report of the previous month
 * attached to the warning, the projection of the month's hours written for the pay, and the
 * driver export of a chosen company.
 */
public class AutomaticReportsTest {

	/**
	 * Temporary folder shared by every test, made once in start and read back after each report.
	 */
	private static File folder;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("Auto");
		LicenceManager.getInstance();
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
		Transport.bdd.executeCmd("INSERT INTO type_contrat (CLE, DESIGNATION, HEURE_CONTRAT, DAILY_VALUE, HEURE_MAXIMUM) VALUES (1, 'Temps plein', 9100, 420, 12000)");
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, CLE_TYPE_PAYE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, NUM_CARTE_CHAUFFEUR, ARCHIVAGE)"
				+ " VALUES (1, 1, 1, 'MARTIN', 'Paul', 'M1', 'F100000000000001', 0)");
		// The folder is removed at exit only if it is empty by then, as File.deleteOnExit deletes
		// no folder with files in it.
		folder = Files.createTempDirectory("automatic").toFile();
		folder.deleteOnExit();
		// the programs write in the data folder and in the export folder, both ending with the separator
		Transport.savePath = folder.getPath() + File.separator;
		System.setProperty("export_default_path", folder.getPath() + File.separator);
	}

	/** ARConsumption: without consumption in the previous month nothing is sent; with some, the report is attached. */
	@Test
	public void consumptionOfThePreviousMonthIsAttached() throws Exception {
		Transport.apiMode = 1;
		ARConsumption empty = new ARConsumption();
		// Nothing has been inserted into FUEL_CONSUMPTION yet.
		empty.execute();
		assertTrue(empty.getAttachment().isEmpty());
		assertNull(empty.getWarnContent());

		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		// The digits 05 are literal text to SimpleDateFormat, so this is the 5th of the previous
		// month; run in January 2025, the add rolls the year back and gives "2024-12-05".
		String day = new SimpleDateFormat("yyyy-MM-05").format(month.getTime());
		Transport.bdd.executeCmd("INSERT INTO FUEL_CONSUMPTION (AGENCY_ID, DRIVER_ID, VEHICLE_ID, DATE, CONSUMPTION, LITERS, LENGTH, KM)"
				+ " VALUES (1, 1, 0, '" + day + "', 33, 105.6, 540, 320)");
		ARConsumption warning = new ARConsumption();
		warning.execute();
		assertEquals(1, warning.getAttachment().size());
		File pdf = warning.getAttachment().get(0);
		// The file name joins the agency and the driver's names, under the data folder.
		assertEquals(new File(folder, "Consommation - Lyon - MARTIN Paul.pdf"), pdf);
		// A PDF file begins with the four ASCII bytes "%PDF".
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.US_ASCII));
		// The month is written in the default locale, as in the report's text.
		assertTrue(warning.getWarnContent().contains(new SimpleDateFormat("MMMM yyyy").format(month.getTime())));
	}

	/** ARProjection: the daily average of the services of the month, over its working days, on the driver's line. */
	@Test
	public void projectionOfTheMonthIsWritten() throws Exception {
		Transport.apiMode = 1;
		Calendar monday = Calendar.getInstance();
		monday.set(Calendar.DAY_OF_MONTH, 1);
		// The first Monday of a month falls on the 7th at the latest, so the Tuesday after it is
		// always in the same month.
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			monday.add(Calendar.DAY_OF_MONTH, 1);
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		String first = date.format(monday.getTime());
		monday.add(Calendar.DAY_OF_MONTH, 1);
		String second = date.format(monday.getTime());
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, SERVICE) VALUES"
				+ " (1, '" + first + " 06:00', '" + first + " 14:00', 360, 840, 450), (1, '" + second + " 06:00', '" + second + " 13:00', 360, 780, 400)");

		new ARProjection().execute();

		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int workdays = 0;
		// Counts Monday to Friday over the whole current month, the same calendar the report is
		// expected to use.
		for (int month = day.get(Calendar.MONTH); day.get(Calendar.MONTH) == month; day.add(Calendar.DAY_OF_MONTH, 1))
			if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				workdays++;
		// Integer arithmetic from the left: (450 + 400) / 2 is 425 minutes a day; with 21 working
		// days that makes 8925 minutes, checked below as "H0148.45" (148 hours, 45 minutes).
		int projection = (450 + 400) / 2 * workdays;
		// Read as ISO-8859-1, one byte per character, so the fixed widths stay countable.
		String line = new String(Files.readAllBytes(new File(folder, "TIMS_CPT.txt").toPath()), StandardCharsets.ISO_8859_1);
		// The matricule M1 is padded with spaces to a fixed field width.
		assertTrue(line, line.startsWith("CRE") && line.contains("M1               "));
		assertTrue(line, line.contains(String.format("ZTIMS                   H%04d.%02d", projection / 60, projection % 60)));
	}

	/** MissingActivity: a week with a service every weekday, three of them on the Monday, has no day missing. */
	@Test
	public void threeServicesOfADayLeaveNoDayMissing() throws Exception {
		// Monday 2 to Friday 6 March 2020, with the Monday split into three services.
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, SERVICE) VALUES"
				+ " (1, '2020-03-02 06:00', '2020-03-02 08:00', 360, 480, 120), (1, '2020-03-02 09:00', '2020-03-02 11:00', 540, 660, 120),"
				+ " (1, '2020-03-02 13:00', '2020-03-02 15:00', 780, 900, 120), (1, '2020-03-03 06:00', '2020-03-03 14:00', 360, 840, 480),"
				+ " (1, '2020-03-04 06:00', '2020-03-04 14:00', 360, 840, 480), (1, '2020-03-05 06:00', '2020-03-05 14:00', 360, 840, 480),"
				+ " (1, '2020-03-06 06:00', '2020-03-06 14:00', 360, 840, 480)");
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		// An empty map, printed as "{}", means no day was found missing for the first agency of
		// the list.
		assertEquals("{}", new MissingActivity().checkingDataProcess(Agence.getList().get(0), date.parse("2020-03-02"), date.parse("2020-03-06")).toString());
	}

	/** ARCardDetail: the drivers of the company chosen, with their cards, exported as csv. */
	@Test
	public void driversOfTheChosenCompanyAreExported() throws Exception {
		Transport.apiMode = 0;
		ARCardDetail window = new ARCardDetail();
		// Index 1 picks the second entry of the company list.
		Screens.<JComboBox<?>> field(window, "cbSociete").setSelectedIndex(1);
		Screens.<JComboBox<?>> field(window, "cbTypeExport").setSelectedItem("csv");
		// The save dialog is answered with the path without an extension; the export adds ".csv",
		// as the read below expects.
		Screens.answering(Screens.choosing(new File(folder, "conducteurs")), () -> Screens.<AbstractButton> field(window, "btnExporter").doClick());
		window.dispose();
		String csv = new String(Files.readAllBytes(new File(folder, "conducteurs.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("M1;MARTIN;Paul;F100000000000001"));
	}

	/** ARObligation: the drivers' state report goes out by mail under its name, encoded for the mail programs. */
	@Test
	public void obligationStateIsMailedUnderItsName() throws Exception {
		Transport.apiMode = 1;
		ARObligation warning = new ARObligation();
		warning.execute();
		assertEquals(1, warning.getAttachment().size());
		BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
		// Port 0 takes any free port, and the server listens on loopback only, with a backlog of
		// one connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread smtp = new Thread(() -> MessageSystemManagerTest.receiveOne(server, received));
			// A daemon thread does not keep the JVM alive if no mail ever comes.
			smtp.setDaemon(true);
			smtp.start();
			System.setProperty("mail.smtp.host", server.getInetAddress().getHostAddress());
			System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
			System.setProperty("mail.from", "tims@localhost");
			// The server socket is closed on leaving the try, once the message has been sent.
			new MailSender().sendMessage(Arrays.asList("user@localhost"), "Etat", warning.getWarnContent(), warning.getAttachment(), true);
		}
		// Waits at most ten seconds for the one message the queue can hold.
		String mail = received.poll(10, TimeUnit.SECONDS);
		// The pattern only matches printable ASCII, so the accented name has to come through
		// encoded, and decodeText turns it back into "État".
		Matcher name = Pattern.compile("filename=\"([ -~]+)\"").matcher(mail);
		assertTrue(mail, name.find());
		assertEquals("État des conducteurs.pdf", MimeUtility.decodeText(name.group(1)));
	}
}
