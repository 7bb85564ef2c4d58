/*
 * Exercises records of one company base that TestBases.company builds once for the class; the
 * setup adds two agencies (1 and 2) and one driver in each. Each test inserts its own records
 * through the record classes, then reads them back through their list or lookup methods, checking
 * that filters by agency, company, date range or flag keep out the other rows. The row helper
 * reads stored columns straight from SQL when a test checks the column layout rather than the
 * loaders. Nothing here removes rows between tests, so all of them share what earlier tests wrote.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;

/**
 * Records of the company base whose SQL joins or lists columns: pay period closures, day plannings,
 * activity details, loads and unloads, the offences of t_infractions with the designations of
 * the shipped rules, and the connector activations of a company (main base).
 */
public class CompanyRecordsSqlTest {

	/**
	 * Parses a day written as "2025-03-05" through ConversionTime with the yyyy-MM-dd pattern, so
	 * the tests can write dates as short literals.
	 */
	private static Date day(String day) {
		return ConversionTime.stringToDate(day, "yyyy-MM-dd");
	}

	/**
	 * Runs once before every test; agency keys 1 and 2 are the agency ids the tests filter on, and
	 * driver 1 of agency 1 is the driver of the offence test.
	 */
	@BeforeClass
	public static void company() throws Exception {
		TestBases.company("act records");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon'), (2, 'Nantes')");
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR) VALUES (1, 1, 'MARTIN', 'Paul'),"
				+ " (2, 2, 'PETIT', 'Anne')");
	}

	/**
	 * Runs the query on the program's own connection and fails if there is no row. It joins the
	 * columns of the first row only, separated by single spaces; a NULL column becomes "null"
	 * through string concatenation. Example: columns 1, 1, 7, AB-123-CD and 95.5 give "1 1 7
	 * AB-123-CD 95.5".
	 */
	private static String row(String sql) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery(sql);
		assertTrue(sql, rs.next());
		String row = "";
		for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++)
			row += (x == 1 ? "" : " ") + rs.getString(x);
		return row;
	}

	@Test
	public void connectorActivationsOfACompanyDeletedByTheirId() {
		// Both activations belong to company 905, so the check that one remains shows
		// multipleDelete removes only the listed activation and not every row of that company.
		TaskActivation first = new TaskActivation(0, 1, 905, "http://a", "u", "p", true, 1);
		TaskActivation second = new TaskActivation(0, 2, 905, "http://b", "u", "p", true, 1);
		assertTrue(first.insert() && second.insert());
		Vector<TaskActivation> toDelete = new Vector<TaskActivation>();
		toDelete.add(first);
		assertTrue(TaskActivation.multipleDelete(905, toDelete));
		assertEquals(1, TaskActivation.getList(905).size());
		assertEquals("http://b", TaskActivation.getList(905).get(0).getUrl());
	}

	@Test
	public void closuresOfAnAgencyFoundByThePeriodDates() throws Exception {
		PayPeriod march = new PayPeriod(0, "202503", day("2025-03-01"), day("2025-03-31"));
		assertTrue(march.insert());
		PayPeriod april = new PayPeriod(0, "202504", day("2025-04-01"), day("2025-04-30"));
		assertTrue(april.insert());
		// Only March is closed, for agency 1: the range 2025-02-01 to 2025-03-15 overlaps March
		// and finds one closure, April's range finds none, and agency 2 finds none for the same
		// range.
		assertTrue(march.close(1));
		assertEquals(1, ClosePayPeriod.loadList(1, 0, day("2025-02-01"), day("2025-03-15")).size());
		assertEquals(0, ClosePayPeriod.loadList(1, 0, day("2025-04-01"), day("2025-04-30")).size());
		assertEquals(0, ClosePayPeriod.loadList(2, 0, day("2025-02-01"), day("2025-03-15")).size());
		assertTrue(ClosePayPeriod.isClosed(1, day("2025-03-20")));
		assertTrue(!ClosePayPeriod.isClosed(1, day("2025-04-02")));
	}

	@Test
	public void dayPlanningsOfAnAgencyWithTheirDriversAndVehicles() throws Exception {
		// The planning is for agency 1; its driver list [1] and vehicle list [7] are stored with
		// it and come back in the same form, while agency 2 over the same month finds nothing.
		DayPlanning planning = new DayPlanning(0, 0, 1, day("2025-03-05"), 360, 480, 0, "tournée");
		planning.getDrivers().add(1);
		planning.getVehicles().add(7);
		assertTrue(planning.insert());
		Vector<DayPlanning> found = DayPlanning.loadListByAgency(1, day("2025-03-01"), day("2025-03-31"));
		assertEquals(1, found.size());
		assertEquals(360, found.get(0).getBegin());
		assertEquals("[1]", found.get(0).getDrivers().toString());
		assertEquals("[7]", found.get(0).getVehicles().toString());
		assertEquals(0, DayPlanning.loadListByAgency(2, day("2025-03-01"), day("2025-03-31")).size());
	}

	@Test
	public void activityDetailStoredInItsColumns() throws Exception {
		ActivityDetail detail = new ActivityDetail(0, ConversionTime.stringToDate("2025-03-05 08:15", "yyyy-MM-dd HH:mm"),
				ConversionTime.stringToDate("2025-03-05 10:00", "yyyy-MM-dd HH:mm"), 1, 7, "AB-123-CD", 1, 95.5f);
		assertTrue(detail.insert());
		// The columns are selected in a fixed order so the expected string maps to id, driver 7's
		// pair, registration and the float 95.5, read back as text.
		assertEquals("1 1 7 AB-123-CD 95.5", row("SELECT ACTIVITY_ID, DRIVER_ID, VEHICLE_ID, VEHICLE_REGISTRATION, AVG_KM FROM ACTIVITY_DETAIL"));
		Vector<ActivityDetail> listed = ActivityDetail.loadList(false);
		assertEquals(1, listed.size());
		assertEquals("AB-123-CD", listed.get(0).getVehicleRegistration());
		assertEquals(detail.getBegin(), listed.get(0).getBegin());
		// The same record is found with loadList(false) and not with loadList(true), so the flag
		// filters the list.
		assertEquals(0, ActivityDetail.loadList(true).size());
	}

	@Test
	public void loadAndUnloadStoredAndReadBack() throws Exception {
		Date time = ConversionTime.stringToDate("2025-03-05 09:30", "yyyy-MM-dd HH:mm");
		assertTrue(new LoadUnload(0, 2, time, 1, 5, 45f, 4f, 1, 123456).insert());
		// Null bounds still return the record of the first argument 2.
		Vector<LoadUnload> found = LoadUnload.loadList(2, null, null);
		assertEquals(1, found.size());
		assertEquals(1, found.get(0).getOperationType());
		assertEquals(123456, found.get(0).getOdometerValue());
	}

	@Test
	public void offenceOfTheOlderTableNamedByTheShippedRules() throws Exception {
		new Offense(1, "2025-03-05", 630, "1", "330", true).insert();
		Vector<Offense> found = Transport.bdd.getInfractionConducteur(1, null, false);
		assertEquals(1, found.size());
		assertEquals("2025-03-05", found.get(0).getDate());
		// The designation and the maximum threshold "270" are not part of the inserted offence;
		// they come from the rule it is joined with, while the threshold "330" is the value that
		// was inserted.
		assertEquals("Conduite continue max (CC)", found.get(0).getDesignation());
		assertEquals("270", found.get(0).getMaxThreshold());
		assertEquals("330", found.get(0).getThreshold());
	}
}
