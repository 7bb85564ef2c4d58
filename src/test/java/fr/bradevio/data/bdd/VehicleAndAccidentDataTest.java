/*
 * Exercises garages, injured people, accidents, vehicle bodies and comments, vehicles, traces and
 * dev actions on a company base built by TestBases, with two dev categories and one dev product
 * added to the main base in the setup. Each test writes through the classes' own methods (insert,
 * update, compareAndUpdate, delete or an import) and checks the result either through their
 * loaders or through direct SQL on a root connection. The count helper rewrites "BASE." to the
 * company's schema so that queries can name its tables. The two import tests configure an import
 * module through IMPORT_MODULE and IMPORT_FIELD rows that point at a temporary CSV file.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.imp.AccidentImport;
import transpo.system.imp.VehicleSheetImport;

/**
 * Garages, blessés, carrosseries, commentaires de véhicule et listes de suivi des développements,
 * enregistrés et relus par leurs propres méthodes, sur une société dont la base est construite
 * comme le programme la construit (TestBases), le programme démarré comme le serveur.
 */
public class VehicleAndAccidentDataTest {

	/**
	 * Set once in createBase; count and the accident check use its base name to reach the company
	 * schema.
	 */
	private static Societe company;

	@BeforeClass
	public static void createBase() throws Exception {
		company = TestBases.company("veh data");
		// The dev categories and product live in the main base (TestBases.MAIN), so they are
		// inserted through a root connection, which try-with-resources closes.
		try (Connection root = TestBases.root()) {
			root.createStatement().executeUpdate("INSERT INTO " + TestBases.MAIN + ".DEV_CATEGORY (ID, NAME) VALUES (1, 'Cartes'), (2, 'Rapports')");
			root.createStatement().executeUpdate("INSERT INTO " + TestBases.MAIN + ".DEV_PRODUCT (ID, NAME) VALUES (7, '2.1.0')");
		}
	}

	/**
	 * Replaces every "BASE." in the query by the company base name followed by a dot, runs it on a
	 * new root connection and returns the first column of the first row. Example: "SELECT COUNT(*)
	 * FROM BASE.GARAGE" runs against the company's GARAGE table. It is only used with COUNT(*),
	 * which always yields one row.
	 */
	private static int count(String sql) throws Exception {
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery(sql.replace("BASE.", company.getNomBase() + "."));
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void garageIsCreatedFoundAndArchivedAsTheGarageDialogSavesIt() throws Exception {
		Garage created = new Garage();
		// A new Garage saved through compareAndUpdate is inserted and receives a non-zero id;
		// loadList with 1 finds it and with 2 does not, and loadByCode is false for an unknown
		// code.
		assertTrue(created.compareAndUpdate(1, "Garage du Nord", "GN01", "M. Leroy", "2 rue Nationale", "Lille", "59000",
				"0320000000", "0320000001", false));
		assertNotEquals(0, created.getId());

		assertEquals("Lille", Garage.get(created.getId()).getCity());
		assertEquals(1, Garage.loadList(1, false).size());
		assertEquals(0, Garage.loadList(2, false).size());
		Garage byCode = new Garage();
		assertTrue(byCode.loadByCode("GN01"));
		assertEquals("Garage du Nord", byCode.toString());
		assertFalse(new Garage().loadByCode("XX"));

		// the same values again write nothing
		int traces = count("SELECT COUNT(*) FROM BASE.tracking WHERE TABLE_CHANGED = 'GARAGE'");
		assertTrue(byCode.compareAndUpdate(1, "Garage du Nord", "GN01", "M. Leroy", "2 rue Nationale", "Lille", "59000",
				"0320000000", "0320000001", false));
		assertEquals(traces, count("SELECT COUNT(*) FROM BASE.tracking WHERE TABLE_CHANGED = 'GARAGE'"));

		// archiving leaves the active list (refreshed) and updates the same row
		assertTrue(byCode.compareAndUpdate(1, "Garage du Nord", "GN01", "M. Leroy", "2 rue Nationale", "Lille", "59000",
				"0320000000", "0320000001", true));
		for (Garage tmp : Garage.getList())
			assertNotEquals(created.getId(), tmp.getId());
		assertEquals(1, Garage.loadList(0, true).size());
		// Archiving changes the existing row: the GARAGE table still holds one row, and exactly
		// one trace is added for the change.
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.GARAGE"));
		assertEquals(traces + 1, count("SELECT COUNT(*) FROM BASE.tracking WHERE TABLE_CHANGED = 'GARAGE'"));
	}

	@Test
	public void tracesOfOneUserAreLoadedWithoutTheOthers() {
		// Traces of users 71 and 72 on the same table; loadTrace(71) must return only the first
		// one.
		new Tracking(0, 71, "t_vehicule", Tracking.ACTION_UPDATE, new Date(), "par 71").insert();
		new Tracking(0, 72, "t_vehicule", Tracking.ACTION_UPDATE, new Date(), "par 72").insert();
		Vector<Tracking> traces = Tracking.loadTrace(71);
		assertEquals(1, traces.size());
		assertEquals("par 71", traces.get(0).getContent());
	}

	@Test
	public void injuredRowsAreAddedChangedAndRemovedWithTheirAccident() throws Exception {
		// a row typed in the injured table of accident 5
		Injured typed = new Injured();
		typed.setEmployee(true);
		typed.setFirstName("Jean");
		typed.setLastName("Dupont");
		typed.setCity("Arras");
		// The fields set on the object are passed back as arguments, with accident 5; address,
		// postal code and phone are passed as they stand, unset.
		assertTrue(typed.compareAndUpdate(5, typed.isEmployee(), typed.getFirstName(), typed.getLastName(), typed.getAddress(),
				typed.getCity(), typed.getPostalCode(), typed.getPhone()));

		Vector<Injured> stored = Injured.loadList(5);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isEmployee());
		assertEquals("Dupont", stored.get(0).getLastName());
		// Accident 6 has no injured row, so the list is filtered by accident.
		assertEquals(0, Injured.loadList(6).size());

		// edited through a clone, then saved on the stored row: same row, new value
		Injured edited = (Injured) stored.get(0).clone();
		edited.setPhone("0600000000");
		// The clone keeps the stored id, and saving its values through the stored object updates
		// that row instead of adding one, as the size of 1 then shows.
		assertEquals(stored.get(0).getId(), edited.getId());
		assertTrue(stored.get(0).compareAndUpdate(5, edited.isEmployee(), edited.getFirstName(), edited.getLastName(),
				edited.getAddress(), edited.getCity(), edited.getPostalCode(), edited.getPhone()));
		stored = Injured.loadList(5);
		assertEquals(1, stored.size());
		assertEquals("0600000000", stored.get(0).getPhone());

		assertTrue(stored.get(0).delete());
		assertEquals(0, Injured.loadList(5).size());
	}

	@Test
	public void accidentReadByItsNumberKeepsItsTimesAndTakesTheGarageExit() throws Exception {
		// The pattern quotes the letter h, so "14h30" is read as 14:30 on 05/03/2012.
		Date day = ConversionTime.stringToDate("05/03/2012 14h30", "dd/MM/yyyy HH'h'mm");
		Date out = ConversionTime.stringToDate("09/03/2012", "dd/MM/yyyy");
		Accident stored = new Accident();
		stored.setIdentificationNumber("A-12");
		stored.setDay(day);
		stored.setPlace("Lille");
		assertTrue(stored.update());

		// read again, then saved with a new place and the garage exit typed in
		Accident a = new Accident();
		assertTrue(a.loadByIdentificationNumber("A-12"));
		// Every value read back is passed unchanged except the place, set to "Arras", and the
		// garage exit, set to 09/03/2012; the last argument is null.
		assertTrue(a.compareAndUpdate(a.getIdentificationNumber(), a.getInsuranceNumber(), a.getAgencyId(), a.getDriverId(), a.getVehicleId(),
				a.getDay(), "Arras", a.getType(), a.getInjury(), a.getSteal(), a.getDescription(), a.isBigDamages(), a.getResponsability(),
				a.getGarageId(), a.getGarageIn(), out, a.isTowing(), a.getRcCost(), a.getRcExcess(), a.getInsuranceRecourse(),
				a.getCompanyRecourse(), a.getDamageExcess(), a.getVAT(), a.getDilapidation(), a.getSelfInsurance(), a.getExpertCost(),
				a.getFixingCost(), a.getCompanyFixingCost(), a.getLocationDebt(), a.getCompanyLocationDebt(), a.getGuarding(),
				a.getTotalCost(), a.getTotalInsurance(), a.isOpened(), a.isInTraffic(), a.getInsuranceType(), a.getConventionType(),
				a.getInsuranceCode(), null));
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery("SELECT DAY, GARAGE_OUT FROM " + company.getNomBase() + ".ACCIDENT WHERE PLACE = 'Arras'");
			assertTrue(rs.next());
			// Comparing milliseconds shows the stored DAY keeps 14:30 and is not cut to the date.
			assertEquals(day.getTime(), rs.getTimestamp("DAY").getTime());
			assertEquals(out.getTime(), rs.getTimestamp("GARAGE_OUT").getTime());
		}
	}

	@Test
	public void vehicleBodyIsAddedAndArchivedAsTheParametersTableDoes() {
		// A new body saved with archived false appears in getList; once saved again with archived
		// true it leaves getList, and loadList(true) then finds exactly this one, the only
		// archived body this class creates.
		assertTrue(new VehicleBody(0, "Benne", "Ben", false).insert());
		boolean listed = false;
		for (VehicleBody tmp : VehicleBody.getList())
			listed |= tmp.getName().equals("Benne");
		assertTrue(listed);

		VehicleBody read = new VehicleBody();
		assertTrue(read.loadByName("Benne"));
		assertEquals("Ben", read.getCode());
		assertTrue(read.compareAndUpdate(read.getId(), read.getName(), read.getCode(), true));
		for (VehicleBody tmp : VehicleBody.getList())
			assertNotEquals("Benne", tmp.getName());
		assertEquals(1, VehicleBody.loadList(true).size());
	}

	@Test
	public void vehicleCommentOfADayIsSavedChangedAndDeleted() {
		Date monday = ConversionTime.stringToDate("05/03/2012", "dd/MM/yyyy");
		Date wednesday = ConversionTime.stringToDate("07/03/2012", "dd/MM/yyyy");
		// Wednesday 07/03/2012 for vehicle 7; the second comment is eight days after Monday
		// (13/03), outside the week, and the third is for vehicle 8, so only the first falls in
		// the week of vehicle 7.
		VehicleComment comment = new VehicleComment(0, 7, wednesday, "Pneu crevé", false);
		assertTrue(comment.update());
		assertTrue(new VehicleComment(0, 7, ConversionTime.addDay(monday, 8), "Semaine suivante", false).update());
		assertTrue(new VehicleComment(0, 8, wednesday, "Autre véhicule", false).update());

		// the week shown from monday finds the comment on the day the planning compares with
		Vector<VehicleComment> week = VehicleComment.loadList(0, 7, monday, ConversionTime.addDay(monday, 7));
		assertEquals(1, week.size());
		assertEquals(wednesday, week.get(0).getDate());
		assertEquals("Pneu crevé", week.get(0).getComment());

		comment.setComment("Pneu changé");
		// Updating the same object changes its row, so the week still holds one comment, now with
		// the new text.
		assertTrue(comment.update());
		week = VehicleComment.loadList(0, 7, monday, ConversionTime.addDay(monday, 7));
		assertEquals(1, week.size());
		assertEquals("Pneu changé", week.get(0).getComment());

		assertTrue(comment.delete());
		assertEquals(0, VehicleComment.loadList(0, 7, monday, ConversionTime.addDay(monday, 7)).size());
	}

	@Test
	public void devActionReadByItsIdKeepsItsTimeWhenSaved() throws Exception {
		Date time = ConversionTime.stringToDate("12/03/2025 14:30", "dd/MM/yyyy HH:mm");
		// The new action is then found again by the highest id in DEV_ACTION of the main base,
		// which is this one when no other insert ran in between.
		assertTrue(new DevAction(0, time, "Appel", 1, 1, 1, 0, 0, 1, 1, "", "", 0, "", 0).insert());
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery("SELECT MAX(ID) FROM " + TestBases.MAIN + ".DEV_ACTION");
			rs.next();
			DevAction read = new DevAction();
			assertTrue(read.loadById(rs.getInt(1)));
			// Saving with the date that was read must keep 14:30 in ACTION_DATE, compared in
			// milliseconds.
			assertTrue(read.compareAndUpdate(read.getDate(), "Rappel", 1, 1, 1, 0, 0, 1, 1, "", "", 0, "", 0));
			rs = root.createStatement().executeQuery("SELECT ACTION_DATE FROM " + TestBases.MAIN + ".DEV_ACTION WHERE DESCRIPTION = 'Rappel'");
			assertTrue(rs.next());
			assertEquals(time.getTime(), rs.getTimestamp(1).getTime());
		}
		// listed from the day before to its own day, its afternoon included
		assertEquals(1, DevAction.loadList(0, 0, 0, 0, 0, 0, 0, ConversionTime.stringToDate("11/03/2025", "dd/MM/yyyy"), time).size());
	}

	@Test
	public void vehicleWithALongCommentIsWrittenAndReadBack() {
		// Builds 250 NUL characters and replaces them with 'c', giving a 250-character comment.
		String comment = new String(new char[250]).replace('\0', 'c');
		Vehicule written = new Vehicule(0, "Porteur", "AB-123-CD", "Renault", "PL", "2012-03-05", "2020-01-31", comment, 1, null);
		written.setNbEtalonnage(3);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// The vehicle is written to a byte stream and read back from offset 0; the comment,
		// registration and getNbEtalonnage value 3 must survive the round trip.
		written.write(out);
		Vehicule read = new Vehicule();
		read.read(out.toByteArray(), 0);
		assertEquals(comment, read.getComment());
		assertEquals("AB-123-CD", read.getRegistrationNumber());
		assertEquals(3, read.getNbEtalonnage());
	}

	@Test
	public void vehicleFoundByPartOfItsDesignationAndByItsCode() {
		Vehicule truck = new Vehicule();
		truck.setRegistrationNumber("AB-500-CD");
		truck.setDesignation("Porteur frigo 12");
		assertTrue(truck.insert());
		// "frigo" is only part of the designation; loadByCode with the full designation must find
		// the same vehicle key.
		assertEquals(1, Vehicule.loadList("frigo", true).size());
		Vehicule byCode = new Vehicule();
		assertTrue(byCode.loadByCode("Porteur frigo 12"));
		assertEquals(truck.getCleVehicule(), byCode.getCleVehicule());
	}

	@Test
	public void vehicleSheetRowsOfNewVehiclesCreateThemWithTheirAnalyticCode() throws Exception {
		java.io.File sheet = java.io.File.createTempFile("vehicles", ".csv");
		// Two rows: the first has registration, agency, exit date, analytic code AC12 and 154000
		// km; the second has an empty date and no km column. Both must be created linked to AC12,
		// and only the first with LAST_KNOWN_KM 154000.
		java.nio.file.Files.write(sheet.toPath(), "AB-600-CD;Lyon;2099-12-31;AC12;154000\nAB-700-CD;Lyon;;AC12\n".getBytes());
		// Module 40 maps columns 0 to 4 to registration, agency, exit date, analytic code and last
		// known km; the file name is the temporary file's path.
		String fields = "(40, 'FILENAME', '" + sheet + "'), (40, 'DATE_FORMAT', 'yyyy-MM-dd'), (40, 'IDX_IMMATRICULATION', '0'),"
				+ " (40, 'IDX_AGENCY', '1'), (40, 'IDX_DATE_SORTIE', '2'), (40, 'IDX_ANALYTIC_CODE', '3'), (40, 'IDX_LAST_KNOWN_KM', '4')";
		// Each of the other listed fields of the vehicle sheet import gets the index -1.
		for (String idx : ("AGENCY_CODE DESIGNATION IDENTIFICATION FAMILLE MARQUE COMMENTAIRE DATE_ENTREE ARCHIVAGE LOCATION_LIMIT GUARANTEE"
				+ " LOCATION_KM OWNER LOCATION_PRICE TYPE BODY MODEL AFFECTATION").split(" "))
			fields += ", (40, 'IDX_" + idx + "', '-1')";
		Transport.bdd.executeCmd("INSERT INTO IMPORT_MODULE (ID, NAME) VALUES (40, 'VEHICLE_SHEET')");
		Transport.bdd.executeCmd("INSERT INTO IMPORT_FIELD (IMPORT_MODULE_ID, NAME, FIELD_VALUE) VALUES " + fields);
		new VehicleSheetImport().execute();
		assertEquals(2, count("SELECT COUNT(*) FROM BASE.t_vehicule v JOIN BASE.VEHICLE_ANALYTIC_CODE a ON a.ID = v.ANALYTIC_CODE_ID"
				+ " WHERE a.CODE = 'AC12' AND v.N_IMMATRICULATION IN ('AB-600-CD', 'AB-700-CD')"));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_vehicule WHERE N_IMMATRICULATION = 'AB-600-CD' AND LAST_KNOWN_KM = 154000"));
	}

	@Test
	public void accidentRowImportedWithItsInsuranceCodeAndConventionType() throws Exception {
		java.io.File sheet = java.io.File.createTempFile("accidents", ".csv");
		java.nio.file.Files.write(sheet.toPath(), "AB-900-CD;A90;RC-90;IDA\n".getBytes());
		// Module 41 maps columns 0 to 3 to registration, accident number, insurance code and
		// convention type; each other listed field gets -1 below.
		String fields = "(41, 'FILENAME', '" + sheet + "'), (41, 'IDX_IMMATRICULATION', '0'), (41, 'IDX_NUMBER', '1'),"
				+ " (41, 'IDX_INSURANCE_CODE', '2'), (41, 'IDX_CONVENTION_TYPE', '3')";
		for (String idx : ("AGENCY_NAME AGENCY_CODE VEHICLE_ID VEHICLE_CODE DRIVER_ID DRIVER_CODE DRIVER_FIRST_NAME DRIVER_LAST_NAME DATE PLACE"
				+ " DESCRIPTION RESPONSABILITY TYPE STEAL BIG_DAMAGES TOWING OPENED GARAGE_ID GARAGE_CODE GARAGE_NAME GARAGE_ENTRY GARAGE_OUT"
				+ " RC_COST RC_EXCESS INSURANCE_RECOURSE COMPANY_RECOURSE DAMAGE_EXCESS VAT DILAPIDATION SELF_INSURANCE EXPERT_COST FIXING_COST"
				+ " COMPANY_FIXING_COST LOCATION_DEBT COMPANY_LOCATION_DEBT GUARDING IN_TRAFFIC INSURANCE_TYPE TOTAL_COST TOTAL_INSURANCE").split(" "))
			fields += ", (41, 'IDX_" + idx + "', '-1')";
		Transport.bdd.executeCmd("INSERT INTO IMPORT_MODULE (ID, NAME) VALUES (41, 'ACCIDENT')");
		Transport.bdd.executeCmd("INSERT INTO IMPORT_FIELD (IMPORT_MODULE_ID, NAME, FIELD_VALUE) VALUES " + fields);
		new AccidentImport().execute();
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.ACCIDENT WHERE IDENTIFICATION_NUMBER = 'A90' AND INSURANCE_CODE = 'RC-90' AND CONVENTION_TYPE = 'IDA'"));
	}

	@Test
	public void accidentStatusCellWithoutTranslationIsReadAsItsNumber() throws Exception {
		// openId is private, so it is reached through reflection; "1" gives 1, while an empty cell
		// and the text "Clos" both give 0.
		java.lang.reflect.Method openId = AccidentImport.class.getDeclaredMethod("openId", String.class);
		openId.setAccessible(true);
		assertEquals(1, openId.invoke(new AccidentImport(), "1"));
		assertEquals(0, openId.invoke(new AccidentImport(), ""));
		assertEquals(0, openId.invoke(new AccidentImport(), "Clos"));
	}

	@Test
	public void devActionSavedTwiceFromTheFormStaysOneRow() throws Exception {
		Date time = ConversionTime.stringToDate("05/02/2024 09:00", "dd/MM/yyyy HH:mm");
		DevAction action = new DevAction();
		// Both saves go through the same object; "Panne réparée" also matches LIKE 'Panne%', so a
		// count of 1 shows the second save updated the first row instead of adding one.
		assertTrue(action.compareAndUpdate(time, "Panne", 1, 1, 1, 0, 0, 1, 1, "", "", 0, "", 0));
		assertTrue(action.compareAndUpdate(time, "Panne réparée", 1, 1, 1, 0, 0, 1, 1, "", "", 0, "", 0));
		assertEquals(1, count("SELECT COUNT(*) FROM " + TestBases.MAIN + ".DEV_ACTION WHERE DESCRIPTION LIKE 'Panne%'"));
	}

	@Test
	public void devCategoryAndProductAreFoundByTheirId() throws Exception {
		// Categories 1 and 2 and product 7 come from createBase; product 1 was never inserted, so
		// get(1) must throw DBObjectNotFoundException.
		assertEquals("Rapports", DevCategory.get(2).getName());
		assertEquals("2.1.0", DevProduct.get(7).getName());
		try {
			DevProduct.get(1);
			fail("unknown product");
		} catch (DBObjectNotFoundException expected) {
		}
	}
}
