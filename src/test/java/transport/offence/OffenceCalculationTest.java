package transport.offence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogInfraction;

/**
 * The offence calculation run on days of activities stored as the downloads store them, with the
 * rules of the shipped company schema (Regulation 561/2006 and the French work-time rules). Each
 * test has a driver of its own; 2025-03-01 is a Saturday.
 */
public class OffenceCalculationTest {

	private static int drivers = 0;

	@BeforeClass
	public static void company() throws Exception {
		TestBases.company("act offences");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_PAYS) VALUES (1, 'Lyon', 17)");
	}

	/**
	 * A driver of the given member state and type, with one day of activities from 2025-03-01 on
	 * for each entry, written "C6-10 R10-10:45 T14-15:30" (C driving, T work, D availability, R rest,
	 * E crew, I unknown); the rest of each day is rest.
	 */
	private static int driver(int memberState, int type, String... days) throws Exception {
		int id = ++drivers;
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MEMBER_STATE, TYPE_CONDUCTEUR)"
				+ " VALUES (" + id + ", 1, 'DRIVER', '" + id + "', " + memberState + ", " + type + ")");
		Connection root = TestBases.root();
		PreparedStatement stm = root.prepareStatement("INSERT INTO " + Transport.bdd.getCompany().getNomBase()
				+ ".t_jour (CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, DISTANCE, ACTIVITIES, MODIFICATION, SUPPRESSION) VALUES (?, ?, 0, 0, ?, 0, 0)");
		for (int x = 0; x < days.length; x++) {
			String date = ConversionTime.addDay("2025-03-01", "yyyy-MM-dd", x);
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			int time = 0;
			for (String one : days[x].trim().split(" +")) {
				if (one.isEmpty())
					continue;
				int begin = minutes(one.substring(1, one.indexOf('-'))), end = minutes(one.substring(one.indexOf('-') + 1));
				if (begin > time)
					blob.write(activity(date, time, begin, "R"));
				blob.write(activity(date, begin, end, one.substring(0, 1)));
				time = end;
			}
			if (time < 1440)
				blob.write(activity(date, time, 1440, "R"));
			stm.setInt(1, id);
			stm.setString(2, date);
			stm.setBytes(3, blob.toByteArray());
			stm.executeUpdate();
		}
		root.close();
		return id;
	}

	private static int minutes(String time) {
		String[] hm = time.split(":");
		return Integer.parseInt(hm[0]) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1]) : 0);
	}

	private static byte[] activity(String date, int begin, int end, String code) {
		int type = "CTDRE".indexOf(code) + 1;
		if (code.equals("I"))
			type = 7;
		return new ActiviteConducteur(0, 1, type, null, begin, end, end - begin, date, null, null, "INSEREE", "SEUL", "CONDUCTEUR", 0)
				.getCondensedRepresentation();
	}

	/** Runs the calculation on the raw activities of the driver, as the dialog starts it. */
	private static List<String> offences(int driver) throws Exception {
		CalculInfractionPrincipal calculation = new CalculInfractionPrincipal(ConversionTime.dateToString(new Date(), "yyyy-MM-dd"),
				Transport.bdd.getConducteurListInfraction(0, driver), 1);
		calculation.setUI(false);
		calculation.run();
		assertEquals(1, calculation.getStatus());
		return stored(driver);
	}

	/** "type/part day hour value gravity" of the offences stored for the driver, information rows left out. */
	private static List<String> stored(int driver) throws Exception {
		List<String> list = new ArrayList<String>();
		Statement stm = Transport.bdd.getConnection().createStatement();
		ResultSet rs = stm.executeQuery("SELECT t.NAME, p.NAME, DAY, HOUR, THRESHOLD, TYPE FROM offence o JOIN offence_part p ON p.ID = o.OFFENCE_PART_ID"
				+ " JOIN offence_type t ON t.ID = p.OFFENCE_TYPE_ID WHERE DRIVER_ID = " + driver + " AND TYPE <> 0 ORDER BY DAY, HOUR, p.ID");
		while (rs.next())
			list.add(rs.getString(1).substring("offence.type.".length()) + "/" + rs.getString(2).substring("offence.".length()) + " "
					+ rs.getString(3) + " " + rs.getInt(4) + " " + rs.getInt(5) + " " + rs.getInt(6));
		stm.close();
		return list;
	}

	private static String[] repeat(int count, String day) {
		String[] days = new String[count];
		java.util.Arrays.fill(days, day);
		return days;
	}

	private static String[] join(String[]... parts) {
		List<String> days = new ArrayList<String>();
		for (String[] part : parts)
			days.addAll(java.util.Arrays.asList(part));
		return days.toArray(new String[0]);
	}

	private static final String DAY = "C6-10 R10-10:45 C10:45-14 T14-15";

	@Test
	public void continuousDrivingOver4h30IsAnOffenceUntilA45MinuteBreak() throws Exception {
		// the dialog of the menu, for one driver: 5h30 of driving before the first 45 minutes of
		// break is serious (over 5 hours), dated when 4h30 were reached; the driver's calculation
		// date moves to his last day
		int driver = driver(0, 1, "", "", "", "C6-11:30 R11:30-12:15 C12:15-14");
		DialogInfraction dialog = new DialogInfraction((Frame) null);
		List<JComboBox> combos = components(dialog.getContentPane(), JComboBox.class);
		((ComboBoxModel) combos.get(1).getModel()).setSelected(driver);
		for (JButton button : components(dialog.getContentPane(), JButton.class))
			if (button.getText().equals(LanguageTranslator.getString("button.calculation")))
				button.doClick();
		String date = null;
		for (int x = 0; x < 100 && date == null; x++) {
			Thread.sleep(200);
			ResultSet rs = Transport.bdd.getConnection().createStatement()
					.executeQuery("SELECT DATE_CALCUL_MODIFIE FROM t_conducteur WHERE CLE_CHAUFFEUR = " + driver);
			rs.next();
			date = rs.getString(1);
		}
		assertEquals("2025-03-04", date);
		assertEquals(java.util.Arrays.asList("continuousDrive/basic 2025-03-04 630 330 2"), stored(driver));
		// a driver with a single activity, one day of rest, is calculated without error
		assertEquals(new ArrayList<String>(), offences(driver(0, 1, "")));
	}

	private static <T> List<T> components(Container container, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component one : container.getComponents()) {
			if (type.isInstance(one))
				list.add(type.cast(one));
			if (one instanceof Container)
				list.addAll(components((Container) one, type));
		}
		return list;
	}

	@Test
	public void breakSplitIn15Then30MinutesCountsNotTwice15() throws Exception {
		int split = driver(0, 1, "", "C6-9 R9-9:15 C9:15-10:15 R10:15-10:45 C10:45-13");
		assertEquals(new ArrayList<String>(), offences(split));
		int twice15 = driver(0, 1, "", "C6-9 R9-9:15 C9:15-10:15 R10:15-10:30 C10:30-13 R13-13:45");
		assertEquals(java.util.Arrays.asList("continuousDrive/basic 2025-03-02 660 390 3"), offences(twice15));
		// a second calculation from the driver's last date keeps the offence once
		assertEquals(java.util.Arrays.asList("continuousDrive/basic 2025-03-02 660 390 3"), offences(twice15));
	}

	@Test
	public void dailyDrivingOf9hMayBeExtendedTo10hTwiceAWeek() throws Exception {
		// Monday to Thursday, 9h45 of driving a day: the third and fourth days are offences on
		// the 9-hour scale; 10h45 on the Friday, with no extension left, is serious
		String long1 = "C5-9 R9-9:45 C9:45-14 R14-14:45 C14:45-16:15";
		int driver = driver(0, 1, join(repeat(2, ""), repeat(4, long1), new String[] { "C5-9 R9-9:45 C9:45-14 R14-14:45 C14:45-17:15" }));
		List<String> found = new ArrayList<String>();
		for (String one : offences(driver))
			if (one.startsWith("dailyDrive"))
				found.add(one);
		assertEquals(java.util.Arrays.asList("dailyDrive/dd.unextended 2025-03-05 300 585 1", "dailyDrive/dd.unextended 2025-03-06 300 585 1",
				"dailyDrive/dd.unextended 2025-03-07 300 645 2"), found);
		// a single day over 10 hours uses an extension and is judged on the 10-hour scale
		int extended = driver(0, 1, "", "", "C5-9 R9-9:45 C9:45-14 R14-14:45 C14:45-17:15");
		assertEquals(java.util.Arrays.asList("dailyDrive/dd.extended 2025-03-03 300 645 1"), offences(extended));
	}

	@Test
	public void weeklyDrivingOver56hAndFortnightOver90h() throws Exception {
		// 8h a day every day of the week makes 56h (allowed), then 5 days of 8h: 96h over the two
		// weeks; then 7 days of 8h30 make 59h30 in the third week
		String eight = "C5-9 R9-9:45 C9:45-13:45";
		String eightHalf = "C5-9 R9-9:45 C9:45-14:15";
		int driver = driver(0, 1, join(repeat(2, ""), repeat(7, eight), repeat(5, eight), repeat(2, ""), repeat(7, eightHalf)));
		List<String> found = new ArrayList<String>();
		for (String one : offences(driver))
			if (one.startsWith("weeklyDrive"))
				found.add(one);
		assertEquals(java.util.Arrays.asList("weeklyDrive/double 2025-03-16 0 5760 1", "weeklyDrive/basic 2025-03-17 0 3570 1",
				"weeklyDrive/double 2025-03-23 0 5970 1"), found);
	}

	@Test
	public void dailyRestOf11hReducedTo9hThreeTimesOrSplit3hAnd9h() throws Exception {
		// nights of 10h: the fourth reduced daily rest is an offence
		int reduced = driver(0, 1, join(repeat(2, ""), repeat(5, "C6-10 R10-10:45 C10:45-13 T13-20")));
		assertEquals(java.util.Arrays.asList("dailyRest/dr.unreduced 2025-03-06 360 600 1"), filter(offences(reduced), "dailyRest"));
		// a rest split in 3h then 9h is a full daily rest
		int split = driver(0, 1, join(repeat(2, ""), repeat(5, "C6-9 R9-12 C12-15 T15-21")));
		assertEquals(new ArrayList<String>(), filter(offences(split), "dailyRest"));
		// 7h30 of rest is shorter than a reduced rest: serious
		int shortRest = driver(0, 1, "", "", "C6-10 R10-10:45 C10:45-13 T13-22:30", "C6-10 R10-10:45 C10:45-13", "", "");
		assertEquals(java.util.Arrays.asList("dailyRest/dr.reduced 2025-03-03 360 450 2"), filter(offences(shortRest), "dailyRest"));
		// in a crew, 9 hours of rest within 30 hours: 7h30 is serious
		int crew = driver(0, 1, "", "", "C6-10 E10-14 C14-18 T18-22:30", "C6-10 R10-10:45 C10:45-13", "", "");
		assertEquals(java.util.Arrays.asList("dailyRest/crew 2025-03-03 360 450 2"), filter(offences(crew), "dailyRest"));
		// 8h30 of rest is a minor reduced rest, fined at the minor cost of the reduced rest
		transpo.system.util.Fonctions.getOffenceThreshold(fr.bradevio.data.bdd.OffenceType.getOffenceType(5), "offence.dr.reduced", "offence.threshold.minor").setInfrigement(90);
		int minor = driver(0, 1, "", "", "C6-10 R10-10:45 C10:45-13 T13-21:30", "C6-10 R10-10:45 C10:45-13", "", "");
		assertEquals(java.util.Arrays.asList("dailyRest/dr.reduced 2025-03-03 360 510 1"), filter(offences(minor), "dailyRest"));
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery("SELECT COST FROM offence WHERE DRIVER_ID = " + minor + " AND TYPE = 1");
		assertTrue(rs.next());
		assertEquals(90, rs.getInt(1));
		transpo.system.util.Fonctions.getOffenceThreshold(fr.bradevio.data.bdd.OffenceType.getOffenceType(5), "offence.dr.reduced", "offence.threshold.minor").setInfrigement(135);
	}

	@Test
	public void weeklyRestOf45hWithinSixDaysReducedTo24hNotTwiceInARow() throws Exception {
		// no weekly rest in the six days after the end of the last one: very serious
		int none = driver(0, 1, join(repeat(2, ""), repeat(8, DAY)));
		assertEquals(java.util.Arrays.asList("weeklyRest/basic 2025-03-09 600 900 3"), filter(offences(none), "weeklyRest"));
		// a reduced weekly rest of 30h, then another one: the second is an offence, minor as it is
		// over 24 hours
		String[] week = repeat(5, DAY);
		int reduced = driver(0, 1, join(repeat(2, ""), week, new String[] { "C6-10 R10-10:45 C10:45-14", "C20-22" }, week,
				new String[] { "C6-10 R10-10:45 C10:45-14", "C20-22" }, week));
		assertEquals(java.util.Arrays.asList("weeklyRest/reduced 2025-03-16 1200 1800 1"), filter(offences(reduced), "weeklyRest"));
		// a regular weekly rest after the reduced one ends the series
		int regular = driver(0, 1, join(repeat(2, ""), week, new String[] { "C6-10 R10-10:45 C10:45-14", "C20-22" }, week, repeat(2, ""), week));
		assertEquals(new ArrayList<String>(), filter(offences(regular), "weeklyRest"));
	}

	@Test
	public void frenchWorkTimeRulesOnlyForDriversOfFrance() throws Exception {
		// 6h30 of work without a break of 15 minutes, in a day of 7h45 with 15 minutes of break;
		// a working day of 12h30; 10 hours of work with 30 minutes of break; 10h30 of work in a day that worked before 5 o'clock
		String[] days = { "", "", "T6-12:30 R12:30-12:45 C12:45-14", "T5-9 R9-9:30 C9:30-14 R14-14:30 T14:30-18:30",
				"T5-9 R9-9:15 C9:15-13:15 R13:15-13:30 T13:30-15:30", "T4-8 R8-8:30 C8:30-12:30 R12:30-13 T13-15:30", "", "" };
		int france = driver(17, 1, days);
		assertEquals(java.util.Arrays.asList("continuousWork/firstRow 2025-03-03 360 465 1", "continuousWork/firstRow 2025-03-03 720 390 1", "dailyWork/basic 2025-03-04 300 750 1",
				"continuousWork/secondRow 2025-03-05 300 600 1", "dailyWork/reduced 2025-03-06 240 630 1"),
				filter(offences(france), "continuousWork", "dailyWork"));
		// the last day read is checked too, though no daily rest follows it
		assertEquals(java.util.Arrays.asList("dailyWork/basic 2025-03-03 300 750 1"), filter(offences(driver(17, 1, "", "", days[3])), "dailyWork"));
		// a driver of Germany gets none of them
		int germany = driver(13, 1, days);
		assertEquals(new ArrayList<String>(), filter(offences(germany), "continuousWork", "dailyWork"));
	}

	@Test
	public void weeklyWorkThresholdOfTheDriverType() throws Exception {
		// 54h of work in the week: over the 52h of short-distance drivers (type 2), under the 56h
		// of long-distance ones (type 1)
		String[] days = join(repeat(2, ""), repeat(6, "T6-12 R12-12:30 T12:30-15:30"), repeat(2, ""));
		assertEquals(java.util.Arrays.asList("weeklyWork/basic 2025-03-09 0 3240 1"), filter(offences(driver(17, 2, days)), "weeklyWork"));
		assertEquals(new ArrayList<String>(), filter(offences(driver(17, 1, days)), "weeklyWork"));
		// the same days stored from the Monday on: that first week is complete and checked too
		int monday = driver(17, 2, days);
		Transport.bdd.executeCmd("DELETE FROM t_jour WHERE CLE_CHAUFFEUR = " + monday + " AND DATE_JOUR < '2025-03-03'");
		assertEquals(java.util.Arrays.asList("weeklyWork/basic 2025-03-09 0 3240 1"), filter(offences(monday), "weeklyWork"));
	}

	@Test
	public void passengerTransportLimitsContinuousDrivingAtNight() throws Exception {
		// 4h30 of driving, all of it between 21h and 6h: over the 4 hours of the night for a
		// passenger company (company.type 2), passed at 1:10, within the 4h30 for goods
		String[] days = { "", "", "C21-23:30 R23:30-23:40 C23:40-24", "C0-1:40", "" };
		assertEquals(new ArrayList<String>(), filter(offences(driver(0, 1, days)), "continuousDrive", "continuousDriveTraveller"));
		System.setProperty("company.type", "2");
		fr.bradevio.data.bdd.OffenceType.setList(null);
		try {
			assertEquals(java.util.Arrays.asList("continuousDriveTraveller/reduced 2025-03-04 70 270 1"),
					filter(offences(driver(0, 1, days)), "continuousDrive", "continuousDriveTraveller"));
		} finally {
			System.clearProperty("company.type");
			fr.bradevio.data.bdd.OffenceType.setList(null);
		}
	}

	@Test
	public void unknownTimeInTheRestsOfADayCallsForAManualInput() throws Exception {
		int driver = driver(0, 1, "", "", "C6-9 I9-10:30 C10:30-13", "C6-9 R9-10 C10-13", "");
		assertEquals(java.util.Arrays.asList("manualInput/basic 2025-03-03 630 90 3"), filter(offences(driver), "manualInput"));
	}

	private static List<String> filter(List<String> offences, String... types) {
		List<String> list = new ArrayList<String>();
		for (String one : offences)
			for (String type : types)
				if (one.startsWith(type + "/"))
					list.add(one);
		return list;
	}
}
