/*
 * Checks the static helpers of Fonctions: byte buffers, hexadecimal text, minute-of-day
 * arithmetic, summer-time dates, offence thresholds, expense rules, SQL script execution and
 * password encryption. setUp pins the default zone to Europe/Paris and creates a fresh MySQL base
 * over a root connection. It then starts Transport with INSTANCE naming that base and switches the
 * shared BddTransport to it. The script tests write through BddTransport and read back through
 * root. tearDown drops the base and restores the zone. Times throughout are minutes from midnight.
 */
package transpo.system.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.LoadUnload;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.OffenceType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.Transport;
import transpo.system.uev.object.FullCardNumber;

/**
 * Rules of Fonctions the jobs rest on: tachograph bytes, times and night time, offence thresholds,
 * expenses rules, SQL scripts (in a base fonc_sql created for the test, started as the server
 * does with api=1) and company passwords.
 */
public class FonctionsTest {

	/**
	 * Dropped before creation and after the class, so a base left by an earlier run does not break
	 * setUp.
	 */
	private static final String BASE = "fonc_sql";

	/**
	 * Restored in tearDown so later classes in the same JVM see the zone they started with.
	 */
	private static TimeZone previous;
	/**
	 * Connected with no base selected, so queries through it qualify table names with BASE.
	 */
	private static Connection root;

	@BeforeClass
	public static void setUp() throws Exception {
		previous = TimeZone.getDefault();
		// Summer-time dates and Date values built below depend on the default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		root.createStatement().executeUpdate("CREATE DATABASE " + BASE);
		Transport.getArgs(new String[] { "config=tims.properties" }, "api=1", "INSTANCE=" + BASE);
		Transport.init();
		// USE selects the new base on the shared connection so unqualified names in the scripts
		// land in it.
		BddTransport.getInstance().executeCmd("USE " + BASE);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		root.close();
		TimeZone.setDefault(previous);
	}

	/**
	 * Duration is end − begin, e.g. act(1, 270, 330) lasts 60 minutes.
	 */
	private static ActiviteConducteur act(int type, int begin, int end) {
		return new ActiviteConducteur(1, 1, type, "", begin, end, end - begin, "2023-03-01", "", "", "", "", "", 0);
	}

	/**
	 * Months are zero-based, hence Calendar.MARCH and the like; minutes, seconds and milliseconds
	 * are zero.
	 */
	private static Date day(int year, int month, int dayOfMonth, int hour) {
		return new GregorianCalendar(year, month, dayOfMonth, hour, 0).getTime();
	}

	// ----------------------------------- bytes and hexadecimal -------------------------------

	@Test
	public void numbersAreUnsignedBigEndian() {
		byte[] buffer = { (byte) 0x12, (byte) 0x80, (byte) 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// Bytes 0x80 0x01 read big-endian give 0x8001 = 32769, positive although 0x80 is negative
		// as a Java byte.
		assertEquals(0x8001, Fonctions.bytesToInt(buffer, 1, 2));
		// Three 0xFF bytes give 16777215 (2^24 − 1), not −1.
		assertEquals(16777215, Fonctions.bytesToInt(buffer, 3, 3));
		assertEquals(0x12, Fonctions.bytesToInt(new byte[] { 0x12 }));
		// (byte) 200 is −56 as a signed byte; oneByteToInt gives back 200.
		assertEquals(200, Fonctions.oneByteToInt((byte) 200));
	}

	@Test
	public void namesAndCardNumbersOfTheFiles() {
		// G1 name: code page byte then 35 characters; card number after type and member state
		byte[] name = new byte[36];
		name[0] = 1;
		System.arraycopy("Soci\u00e9t\u00e9 A".getBytes(StandardCharsets.ISO_8859_1), 0, name, 1, 9);
		assertEquals("Soci\u00e9t\u00e9 A", Fonctions.getStringFromBuffer(name, 0, 35, 1));
		// With code page byte 2 the same byte 0xE8 comes out as č instead of è, so the first byte
		// picks the charset.
		name[0] = 2;
		name[5] = (byte) 0xE8;
		assertEquals("Soci\u010dt\u00e9 A", Fonctions.getStringFromBuffer(name, 0, 35, 1));

		// G2 name read as a 36-byte field: the next field (here "P") is not part of it
		byte[] field = new byte[37];
		Arrays.fill(field, (byte) ' ');
		field[0] = 1;
		System.arraycopy("ACME".getBytes(StandardCharsets.ISO_8859_1), 0, field, 1, 4);
		field[36] = 'P';
		// Trailing spaces are dropped and reading stops at the length, so 'P' at index 36 is left
		// out.
		assertEquals("ACME", Fonctions.getStringFromBuffer(field, 0, 36, 1));

		byte[] card = new byte[18];
		card[0] = 1;
		card[1] = 17;
		System.arraycopy("F1234567890123AB".getBytes(StandardCharsets.ISO_8859_1), 0, card, 2, 16);
		// Reading starts two bytes in, after the type and member state.
		assertEquals("F1234567890123AB", Fonctions.getStringFromBuffer(card, 0, 16, 2));
		// FullCardNumber keeps the first 14 of the 16 characters as the card number.
		assertEquals("F1234567890123", new FullCardNumber(card).getCardNumber());
		assertEquals("F1234", Fonctions.getStringFromBuffer(card, 2, 5));
	}

	@Test
	public void hexadecimalFramesBothWays() {
		byte[] bytes = { 0x00, (byte) 0xA4, 0x02, 0x0C, (byte) 0x90, 0x00 };
		assertEquals("00A4020C9000", Fonctions.parseHexAscii(bytes));
		// Offset 1, length 3 gives A4 02 0C; a length of −1, as in the next call, runs to the end
		// of the array.
		assertEquals("A4020C", Fonctions.parseHexAscii(bytes, 1, 3));
		assertEquals("0C9000", Fonctions.parseHexAscii(bytes, 3, -1));
		assertArrayEquals(bytes, Fonctions.parseStringToByteArray("00A4020C9000"));
		// The result is the last two bytes, 90 00.
		assertEquals("9000", Fonctions.returnIntCode(bytes));
		assertEquals("90 00", Fonctions.prettyHexify(new byte[] { (byte) 0x90, 0x00 }));
		// Sixteen binary digits come back: those of 0x00, then 10100100 for 0xA4.
		assertEquals("0000000010100100", Fonctions.parseBinaryAscii(bytes, 0, 1));

		// Each pair of hex digits becomes one char, so ten digits give five chars; parseAscii
		// turns them back into hex.
		String frame = Fonctions.HtoIConverter("80F0EE037F");
		assertEquals(5, frame.length());
		assertEquals((char) 0x7F, frame.charAt(4));
		assertEquals("v!", Fonctions.parseString("7621"));
		assertEquals("80F0EE037F", Fonctions.parseAscii(frame));
		assertEquals(0x7F, Integer.parseInt(Fonctions.parseAscii(frame.substring(4)), 16));
	}

	@Test
	public void gnssCoordinatesReadAsTheCardReaderDoes() {
		// 45301 (0x00B0F5) is 45 deg 30 min 1, 2213 (0x0008A5) is 2 deg 21 min 3
		LoadUnload place = new LoadUnload(0, 1, new Date(), 0, 0, "00B0F50008A5", 0, 0);
		// The hex string holds the latitude then the longitude, three bytes each; the tolerance
		// absorbs float rounding.
		assertEquals(45f + 30f / 60 + 1f / 3600, place.getLatitude(), 0.00001);
		assertEquals(2f + 21f / 60 + 3f / 3600, place.getLongitude(), 0.00001);
		// west of Greenwich: -1334 (0xFFFACA, signed on 3 bytes) is -1 deg 33 min 4
		assertEquals(-1f - 33f / 60 - 4f / 3600, new LoadUnload(0, 1, new Date(), 0, 0, "00B0F5FFFACA", 0, 0).getLongitude(), 0.00001);
	}

	// ----------------------------------- times and night time --------------------------------

	@Test
	public void timeInsideAWindowRunningOverMidnight() {
		// Window 1260–360 (21h to 6h) wraps midnight: 1200–1320 overlaps it from 1260 to 1320, 60
		// minutes.
		assertEquals(60, Fonctions.getTempsCumul(1200, 1320, 1260, 360));
		// 300–420 overlaps the morning side 300–360.
		assertEquals(60, Fonctions.getTempsCumul(300, 420, 1260, 360));
		assertEquals(0, Fonctions.getTempsCumul(600, 900, 1260, 360));
		// The whole day holds both sides of the window: 180 + 360 = 540.
		assertEquals(540, Fonctions.getTempsCumul(0, 1440, 1260, 360));
		// A span that wraps itself, 1380 to 60, lies inside the window: 60 + 60 = 120.
		assertEquals(120, Fonctions.getTempsCumul(1380, 60, 1260, 360));
		// Against window 0–300 the same span counts only 0–60.
		assertEquals(60, Fonctions.getTempsCumul(1380, 60, 0, 300));
		// 270–330 overlaps 0–300 for 30 minutes.
		assertEquals(30, Fonctions.getTimeBetween(act(1, 270, 330), 0, 300));
	}

	@Test
	public void nightTimeIsBetween21hAnd6hUnlessSet() {
		// Saved here and restored in finally so the test leaves the properties as it found them.
		String begin = System.getProperty("night.begin");
		String end = System.getProperty("night.end");
		try {
			System.clearProperty("night.begin");
			System.clearProperty("night.end");
			// Without the properties the window is 21h–6h: 1200–1380 counts 1260–1380, 120
			// minutes.
			assertEquals(120, Fonctions.getTempsNuit(act(1, 1200, 1380)));
			assertEquals(60, Fonctions.getTempsNuit(act(2, 300, 420)));
			System.setProperty("night.begin", String.valueOf(22 * 60));
			System.setProperty("night.end", String.valueOf(5 * 60));
			// With 1320 to 300 the same span counts only 1320–1380.
			assertEquals(60, Fonctions.getTempsNuit(act(1, 1200, 1380)));
		} finally {
			if (begin == null) System.clearProperty("night.begin"); else System.setProperty("night.begin", begin);
			if (end == null) System.clearProperty("night.end"); else System.setProperty("night.end", end);
		}
	}

	@Test
	public void dayStartsAndEndsWithItsWorkingActivities() {
		Vector<ActiviteConducteur> activities = new Vector<ActiviteConducteur>();
		activities.add(act(4, 0, 360));
		activities.add(act(1, 360, 600));
		activities.add(act(7, 600, 700));
		activities.add(act(2, 700, 900));
		activities.add(act(4, 900, 1440));
		// Types 4 and 7 are not working activities, so the leading and trailing type 4 blocks are
		// skipped: the day runs from 360 to the end of the type 2 block at 900.
		assertEquals("360", Fonctions.getHeureDebut(activities));
		assertEquals("900", Fonctions.getHeureFin(activities));
		assertFalse(Fonctions.isActiv(4));
		assertFalse(Fonctions.isActiv(7));
		assertTrue(Fonctions.isActiv(5));

		Vector<ActiviteConducteur> rest = new Vector<ActiviteConducteur>();
		rest.add(act(4, 0, 1440));
		// With no working activity the day spans 0 to 1440.
		assertEquals("0", Fonctions.getHeureDebut(rest));
		assertEquals("1440", Fonctions.getHeureFin(rest));
	}

	@Test
	public void summerTimeRunsFromLastSundayOfMarchToLastSundayOfOctober() {
		// 26 March and 29 October 2023 are the last Sundays of those months, returned at midnight
		// whatever the date's month.
		assertEquals(day(2023, Calendar.MARCH, 26, 0), Fonctions.getDateHeureEte(day(2023, Calendar.JULY, 14, 10)));
		assertEquals(day(2023, Calendar.OCTOBER, 29, 0), Fonctions.getDateHeureHiver(day(2023, Calendar.JANUARY, 31, 10)));
		assertEquals(day(2024, Calendar.MARCH, 31, 0), Fonctions.getDateHeureEte(day(2024, Calendar.MARCH, 31, 0)));
		// 120 minutes in summer, 60 in winter.
		assertEquals(120, Fonctions.getTimeAdjustement(day(2023, Calendar.JULY, 14, 10)));
		assertEquals(60, Fonctions.getTimeAdjustement(day(2023, Calendar.JANUARY, 10, 10)));
		// At 1h on each change day the old value still holds, so the switch is not taken at the
		// midnight returned above.
		assertEquals(60, Fonctions.getTimeAdjustement(day(2023, Calendar.MARCH, 26, 1)));
		assertEquals(120, Fonctions.getTimeAdjustement(day(2023, Calendar.OCTOBER, 29, 1)));
	}

	// ----------------------------------- offence thresholds ----------------------------------

	@Test
	public void thresholdIsTakenInItsOwnPart() {
		Vector<OffenceThreshold> basic = new Vector<OffenceThreshold>();
		basic.add(new OffenceThreshold(1, 1, "offence.threshold.minor", 270, 0, 0, null));
		basic.add(new OffenceThreshold(2, 1, "offence.interruption", 45, 0, 0, null));
		Vector<OffenceThreshold> reduced = new Vector<OffenceThreshold>();
		reduced.add(new OffenceThreshold(3, 2, "offence.threshold.minor", 240, 0, 0, null));
		Vector<OffencePart> parts = new Vector<OffencePart>();
		parts.add(new OffencePart(1, 1, "offence.basic", 0, 0, basic));
		parts.add(new OffencePart(2, 1, "offence.reduced", 0, 0, reduced));
		OffenceType type = new OffenceType(1, "offence.type.continuousDrive", "transport.offence.ContinuousDrive", 0, 0, parts);

		// The part is found first, so the same threshold name gives 270 in basic and 240 in
		// reduced.
		assertEquals(270, Fonctions.getOffenceThreshold(type, "offence.basic", "offence.threshold.minor").getThreshold());
		assertEquals(240, Fonctions.getOffenceThreshold(type, "offence.reduced", "offence.threshold.minor").getThreshold());
		// The stored object itself comes back.
		assertSame(basic.get(1), Fonctions.getOffenceThreshold(type, "offence.basic", "offence.interruption"));
		// A name found only in another part gives null rather than that part's threshold.
		assertNull(Fonctions.getOffenceThreshold(type, "offence.reduced", "offence.interruption"));
		assertNull(Fonctions.getOffenceThreshold(null, "offence.basic", "offence.threshold.minor"));
	}

	// ----------------------------------- expenses rules --------------------------------------

	private static ExpensesType expense(int beginBefore, int beginAfter, int endBefore, int endAfter, int cumul, int avant,
			int apres, String days) {
		// cumul is the work needed between apres and avant: 120 minutes between 660 and 840 (11h
		// to 14h) for the lunch below.
		return new ExpensesType(1, "Repas", "R", 0, beginBefore, beginAfter, endBefore, endAfter, cumul, avant, apres, -1, false,
				false, false, 15f, 15f, 0, 0, false, true, null, days, 0, 0, false);
	}

	@Test
	public void expenseByServiceHoursAndDays() {
		// night expense: begins after 21h or before 5h, week days only
		ExpensesType night = expense(300, 1260, -1, -1, 0, 0, 0, "0;1;2;3;4");
		Date wednesday = day(2023, Calendar.MARCH, 1, 0);
		// Starting at 1320 (22h) or 240 (4h) qualifies; starting at 360 does not.
		assertTrue(Fonctions.shouldAddExpensesByBeginEnd(night, wednesday, 1320, 400));
		assertTrue(Fonctions.shouldAddExpensesByBeginEnd(night, wednesday, 240, 700));
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(night, wednesday, 360, 1000));
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(night, day(2023, Calendar.MARCH, 4, 0), 1320, 400));
		// An expense with no begin or end limits, ruled by working time, is not added by this
		// check.
		assertFalse(Fonctions.shouldAddExpensesByBeginEnd(expense(-1, -1, -1, -1, 120, 840, 660, null), wednesday, 1320, 400));
	}

	@Test
	public void expenseByWorkingTimeInTheHours() {
		// lunch: two hours of work between 11h and 14h
		ExpensesType lunch = expense(-1, -1, -1, -1, 120, 840, 660, null);
		Vector<ActiviteConducteur> activities = new Vector<ActiviteConducteur>();
		activities.add(act(1, 600, 720));
		activities.add(act(4, 720, 750));
		activities.add(act(2, 750, 800));
		// Up to index 2 the work within 660–840 is 660–720 plus 750–800, 110 minutes; the type 4
		// break is not counted, so it falls short of 120.
		assertFalse(Fonctions.shouldAddExpensesByAmount(lunch, activities, 0, 2));
		activities.add(act(3, 800, 830));
		// Adding 800–830 brings it to 140 minutes.
		assertTrue(Fonctions.shouldAddExpensesByAmount(lunch, activities, 0, 3));
		// Starting from index 1 drops the first 60 minutes, leaving 80.
		assertFalse(Fonctions.shouldAddExpensesByAmount(lunch, activities, 1, 3));
	}

	// ----------------------------------- SQL scripts -----------------------------------------

	private static String script(String content) throws Exception {
		// Deleted when the JVM exits; the script is written as UTF-8.
		File file = File.createTempFile("fonc", ".sql");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getAbsolutePath();
	}

	@Test
	public void scriptRunsStatementByStatement() throws Exception {
		String file = script("-- items of the test\n"
				+ "CREATE TABLE item (ID INT PRIMARY KEY, LABEL VARCHAR(50));\n"
				+ "/* a ; inside quotes stays */\n"
				+ "INSERT INTO item VALUES (1, 'a;b'), (2, 'it''s');\n"
				+ "# last one\n"
				+ "INSERT INTO item VALUES (3, \"x -- y\")");
		// An empty result means no statement reported an error.
		assertEquals("", Fonctions.executeSqlFromFile(file, BddTransport.getInstance()));
		ResultSet rs = root.createStatement().executeQuery("SELECT LABEL FROM " + BASE + ".item ORDER BY ID");
		assertTrue(rs.next());
		assertEquals("a;b", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("it's", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("x -- y", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	public void failingStatementIsReportedAndTheNextOnesRun() throws Exception {
		String file = script("CREATE TABLE other (ID INT);\nINSERT INTO missing_table VALUES (1);\nINSERT INTO other VALUES (7);\n");
		String results = Fonctions.executeSqlFromFile(file, BddTransport.getInstance());
		// The failing insert is reported by its table name; the other statements report nothing
		// and still run, so other holds 7.
		assertTrue(results, results.contains("missing_table"));
		assertFalse(results, results.contains("other"));
		ResultSet rs = root.createStatement().executeQuery("SELECT ID FROM " + BASE + ".other");
		assertTrue(rs.next());
		assertEquals(7, rs.getInt(1));
		// A missing file gives a non-empty report rather than an exception.
		assertNotEquals("", Fonctions.executeSqlFromFile(file + ".absent", BddTransport.getInstance()));
	}

	// ----------------------------------- passwords -------------------------------------------

	@Test
	public void companyPasswordIsStoredEncryptedAndReadBack() {
		// The encrypted text does not show the plain one, and it decrypts back only with the same
		// key.
		String encrypted = Fonctions.encryptPassword("acme483920", Fonctions.getDecryptKey());
		assertNotEquals("acme483920", encrypted);
		assertFalse(encrypted.contains("acme"));
		assertEquals("acme483920", Fonctions.decryptPassword(encrypted, Fonctions.getDecryptKey()));
		assertNotEquals("acme483920", Fonctions.decryptPassword(encrypted, "another key"));
	}
}
