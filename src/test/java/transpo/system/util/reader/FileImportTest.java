package transpo.system.util.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.UevCalibration;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.uev.UEVCORRECTION;
import transpo.system.uev.VuFileParserG2;
import transpo.system.uev.object.VuCalibration;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.GestionChevauchement;

/**
 * Files imported the way the Downloads menu imports them (FichierUEV, MultiCarte): queued in the
 * FileReadManager, read on its thread by the parser of their kind, saved in the company's base and
 * archived. The tests share one company and run in name order: the first card read creates the
 * driver that the later ones find.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileImportTest {

	private static Societe company;
	private static File folder;
	private static final BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);

	@BeforeClass
	public static void start() throws Exception {
		company = TestBases.company("Import Test");
		folder = Files.createTempDirectory("tims-import").toFile();
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
	}

	/** Queues the file as the file chooser of the menu does, and waits for its result. */
	private static FileReadResult read(File file) throws Exception {
		FileReadManager.getInstance().queueFiles(Arrays.asList(file));
		FileReadResult result = results.poll(60, TimeUnit.SECONDS);
		assertNotNull("no result for " + file.getName(), result);
		return result;
	}

	private static String value(String sql) throws Exception {
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery(sql.replace("BASE.", company.getNomBase() + "."));
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static int count(String sql) throws Exception {
		return Integer.parseInt(value(sql));
	}

	@Test
	public void driverCardFileCreatesTheDriverSavesItsDaysAndIsArchived() throws Exception {
		String name = "F__100000000000012403121800.C1B";
		FileReadResult result = read(TachographFiles.write(folder, name, TachographFiles.driverCard()));
		// saved, with the warning of the vehicle that the base does not know
		assertEquals(result.getResult(), 3, result.getStatus());
		assertEquals(LanguageTranslator.getString("card.activitySavedWithWarning"), result.getResult());
		assertTrue(result.getInfo().getReadableString().contains(TachographFiles.REGISTRATION));

		Conducteur driver = new Conducteur();
		assertTrue(driver.loadByCard(TachographFiles.CARD_NUMBER, TachographFiles.FRANCE, 0));
		assertEquals("DUPONT", driver.getNom());
		assertEquals("LIC123", driver.getNumeroPermis());
		assertEquals("2024-03-12 12:00:00", value("SELECT DATE_FORMAT(DATE_DERNIER_CHANGEMENT, '%Y-%m-%d %H:%i:%s') FROM BASE.t_conducteur"));
		// 3 hours of driving on each side of the hour of work, in local time (UTC+1 in March)
		assertEquals("360 60 360", value("SELECT CONCAT(CONDUITE, ' ', TRAVAIL, ' ', HEURE_DEBUT) FROM BASE.t_jour WHERE DATE_JOUR='2024-03-11'"));
		assertEquals("240 60 420", value("SELECT CONCAT(CONDUITE, ' ', TRAVAIL, ' ', HEURE_DEBUT) FROM BASE.t_jour WHERE DATE_JOUR='2024-03-12'"));
		assertEquals(2, count("SELECT COUNT(*) FROM BASE.place"));
		assertEquals(TachographFiles.REGISTRATION, value("SELECT IMMATRICULATION FROM BASE.driver_vehicle_used"));
		assertTrue(count("SELECT COUNT(*) FROM BASE.t_service") > 0);
		assertEquals(name, value("SELECT NOM_FICHIER FROM BASE.t_telechargement WHERE DATE_TELECHARGEMENT='2024-03-12 18:00:00'"));
		assertTrue(FileManager.getFile(driver, name).exists());

		// the same card read again brings nothing new
		result = read(TachographFiles.write(folder, name, TachographFiles.driverCard()));
		assertEquals(LanguageTranslator.getString("card.activityEverRead"), result.getResult());
		assertEquals(2, count("SELECT COUNT(*) FROM BASE.t_jour WHERE DATE_JOUR < '2024-04-01'"));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_telechargement WHERE NOM_FICHIER='" + name + "'"));
		// a later download that holds the same 12 March again leaves that day as it is
		read(TachographFiles.write(folder, "F__100000000000012403141800.C1B", TachographFiles.driverCard("2024-03-11", TachographFiles.CARD_NUMBER, "DUPONT", 3)));
		assertEquals(name, value("SELECT SOURCE_NAME FROM BASE.t_jour WHERE DATE_JOUR='2024-03-12'"));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_jour WHERE DATE_JOUR='2024-03-13'"));
		// a day of no activity from another source keeps the activities of the stored day
		File day = new File(folder, "day.txt");
		try (FileWriter writer = new FileWriter(day)) {
			new GestionChevauchement(new Vector<ActiviteConducteur>(), driver, "2024-03-13", 0, writer, "other");
		}
		Transport.bdd.loadDay(day.getPath());
		assertEquals("0005A0882D087028438960484B0C302861968088", value("SELECT HEX(ACTIVITIES) FROM BASE.t_jour WHERE DATE_JOUR='2024-03-13'"));
	}

	@Test
	public void cancelledReadIsNotifiedWithItsMessage() {
		// what the vehicle unit readers report when the user does not create the unknown vehicle
		FileReadManager.getInstance().readed(new FileReadResult("F__ZZ-999-ZZ____2403121800.V1B", 4, null,
				LanguageTranslator.getString("uev.readCancel"), ""));
	}

	@Test
	public void driverCardDownloadedBeforeItsLastActivityOrInTheFutureIsRefused() throws Exception {
		// named as downloaded on 9 March, three days before the last activity that it holds
		FileReadResult result = read(TachographFiles.write(folder, "F__100000000000012403091800.C1B", TachographFiles.driverCard()));
		assertEquals(0, result.getStatus());
		assertEquals(LanguageTranslator.getString("card.savingError"), result.getResume());
		assertEquals(LanguageTranslator.getString("card.file.dateBeforeAct", ConversionTime.dateFromBDDToFrance("2024-03-12 12:00:00", true, true),
				ConversionTime.dateFromBDDToFrance("2024-03-09 18:00:00", true, true)), result.getResult());

		LocalDate later = LocalDate.now().plusDays(3);
		result = read(TachographFiles.write(folder, "F__10000000000001" + later.format(DateTimeFormatter.ofPattern("yyMMdd")) + "1800.C1B",
				TachographFiles.driverCard(later.minusDays(2).toString())));
		assertEquals(0, result.getStatus());
		assertEquals(LanguageTranslator.getString("card.file.dateAfterDay", ConversionTime.dateFromBDDToFrance(later + " 18:00:00", true, true)),
				result.getResult());
		assertEquals(0, count("SELECT COUNT(*) FROM BASE.t_telechargement WHERE NOM_FICHIER LIKE '%0309%' OR DATE_TELECHARGEMENT > NOW()"));
	}

	@Test
	public void driverCardRenewedBeforeTheOldOneIsReadIsRefusedAndAReplacementIsTaken() throws Exception {
		// the known card (renewal 0) expires in 2030: its data must be read before the renewed one
		FileReadResult result = read(TachographFiles.write(folder, "F__100000000000012405021800.C1B",
				TachographFiles.driverCard("2024-05-01", "1000000000000101")));
		assertEquals(0, result.getStatus());
		assertEquals(LanguageTranslator.getString("card.renewal.error"), result.getResult());
		assertEquals(0, count("SELECT COUNT(*) FROM BASE.t_jour WHERE DATE_JOUR='2024-05-01'"));

		// a replacement card is read, the gap since the last download is left to complete
		result = read(TachographFiles.write(folder, "F__100000000000012406021800.C1B",
				TachographFiles.driverCard("2024-06-01", "1000000000000110")));
		assertEquals(result.getResult(), 3, result.getStatus());
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_jour WHERE DATE_JOUR='2024-06-01'"));
		assertEquals("1000000000000110", value("SELECT NUM_CARTE_CHAUFFEUR FROM BASE.t_conducteur"));
	}

	/**
	 * Two drivers' cards of four days read together: each worked day has its service, and an
	 * automatic expense for 6 hours of work (rate from the first of the month) a row of its own on
	 * each day of 7 hours.
	 */
	@Test
	public void multiDayCardsGiveEachWorkedDayItsServiceAndItsAutomaticExpense() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO T_FRAIS (CLE, DESIGNATION, CODE, HOUR, BEGIN_BEFORE, BEGIN_AFTER, END_BEFORE, END_AFTER, CUMUL_SERVICE, "
				+ "CUMUL_AVANT, CUMUL_APRES, MAX_DISTANCE, ACTIF, EMPLOYEE_TYPE_ID, ARCHIVED) VALUES (1, 'Repas', 'R', 0, -1, -1, -1, -1, 360, 0, 0, -1, 1, 0, 0)");
		Transport.bdd.executeCmd("INSERT INTO expense_amount (EXPENSE_TYPE_ID, ENACTED, FRENCH_AMOUNT, FOREIGN_AMOUNT) VALUES (1, '2024-09-01', 15.5, 20)");
		ExpensesType.setList(null);
		FileReadManager.getInstance().queueFiles(Arrays.asList(
				TachographFiles.write(folder, "F__200000000000012409061800.C1B", TachographFiles.driverCard("2024-09-02", "2000000000000100", "MARTIN", 4)),
				TachographFiles.write(folder, "F__300000000000012409061800.C1B", TachographFiles.driverCard("2024-09-02", "3000000000000100", "PETIT", 4))));
		for (int i = 0; i < 2; i++)
			assertEquals(3, results.poll(60, TimeUnit.SECONDS).getStatus());

		String join = " FROM BASE.t_conducteur c JOIN BASE.";
		assertEquals("MARTIN 2024-09-02 420 250, MARTIN 2024-09-03 300 180, MARTIN 2024-09-04 420 250, MARTIN 2024-09-05 300 180, "
				+ "PETIT 2024-09-02 420 250, PETIT 2024-09-03 300 180, PETIT 2024-09-04 420 250, PETIT 2024-09-05 300 180",
				value("SELECT GROUP_CONCAT(NOM_CONDUCTEUR, ' ', DATE(DATE_DEBUT), ' ', SERVICE, ' ', DISTANCE ORDER BY NOM_CONDUCTEUR, DATE_DEBUT SEPARATOR ', ')"
						+ join + "t_service s ON s.CLE_CHAUFFEUR = c.CLE_CHAUFFEUR WHERE DATE_DEBUT > '2024-09-01'"));
		String expenses = "SELECT GROUP_CONCAT(NOM_CONDUCTEUR, ' ', DATE_JOUR, ' ', MONTANT ORDER BY NOM_CONDUCTEUR, DATE_JOUR SEPARATOR ', ')" + join
				+ "t_lien_jour_frais f ON f.CLE_CHAUFFEUR = c.CLE_CHAUFFEUR WHERE AUTOMATIC = 1 AND DATE_JOUR > '2024-09-01'";
		assertEquals("MARTIN 2024-09-02 15.5, MARTIN 2024-09-04 15.5, PETIT 2024-09-02 15.5, PETIT 2024-09-04 15.5", value(expenses));

		// one of them removed from its day, as the day's expenses panel does
		Conducteur driver = new Conducteur();
		assertTrue(driver.loadByCard("2000000000000100", TachographFiles.FRANCE, 0));
		DriverExpenses.loadList(0, driver.getCleConducteur(), ConversionTime.stringToDate("2024-09-02", "yyyy-MM-dd"), null).get(0).delete();
		assertEquals("MARTIN 2024-09-04 15.5, PETIT 2024-09-02 15.5, PETIT 2024-09-04 15.5", value(expenses));
	}

	@Test
	public void vehicleUnitFileOfFirstGenerationCreatesTheVehicleAndSavesItsDays() throws Exception {
		String name = "F__AB-123-CD____2403121800.V1B";
		FileReadResult result = read(TachographFiles.write(folder, name, TachographFiles.vehicleUnitG1()));
		assertEquals(result.getResume(), 1, result.getStatus());
		assertEquals(LanguageTranslator.getString("uev.activityFromTo", "11/03/2024", "12/03/2024"), result.getResult());
		Vehicule vehicle = vehicle();
		assertEquals(TachographFiles.VIN, vehicle.getIdentificationNumber());
		assertEquals("2024-03-11 0, 2024-03-12 180", value("SELECT GROUP_CONCAT(DATE_USE, ' ', DAILY_KM ORDER BY DATE_USE SEPARATOR ', ') FROM BASE.t_jour_uev"));
		assertEquals(2, count("SELECT COUNT(*) FROM BASE.vehicle_used WHERE NUMERO_CARTE='" + TachographFiles.CARD_NUMBER + "'"));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.UEV_EVENT_FAULT"));
		// the 10 seconds over 90 km/h of the detailed speed
		assertEquals("95", value("SELECT SPEED_MAX FROM BASE.t_speed_uev"));
		assertEquals("2024-01-10 GARAGE DU CENTRE", value("SELECT CONCAT(ANCIENNE_DATE, ' ', NOM_MAGASIN) FROM BASE.t_etalonnage"));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.INTERVENTION"));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.uev_session"));
		assertEquals(name, value("SELECT NOM_FICHIER FROM BASE.t_telechargement_UEV"));
		assertTrue(FileManager.getFile(vehicle, name).exists());

		// the day after a change to summer or to winter time takes its difference too
		for (String first : new String[] { "2024-03-30", "2024-10-26" }) {
			String second = TachographFiles.next(first), last = TachographFiles.next(second);
			read(TachographFiles.write(folder, "F__AB-123-CD____" + last.substring(2).replace("-", "") + "1800.V1B",
					TachographFiles.vehicleUnitG1(first, 20000, 20200, 20450)));
			assertEquals(first + " 0, " + second + " 200, " + last + " 250",
					value("SELECT GROUP_CONCAT(DATE_USE, ' ', DAILY_KM ORDER BY DATE_USE SEPARATOR ', ') FROM BASE.t_jour_uev WHERE DATE_USE >= '" + first + "'"));
		}

		// the correction reader refuses a download cut in the activities of its second day, and
		// keeps the stored days; the whole download read again leaves them as they are
		String days = "SELECT GROUP_CONCAT(DATE_USE, ' ', DAILY_KM, ' ', TOTAL ORDER BY DATE_USE SEPARATOR ', ') FROM BASE.t_jour_uev WHERE DATE_USE < '2024-03-30'";
		byte[] full = TachographFiles.vehicleUnitG1();
		int events = new String(full, StandardCharsets.ISO_8859_1).indexOf("v\u0003");
		assertFalse(new UEVCORRECTION(TachographFiles.write(folder, name, Arrays.copyOf(full, events - 135))).run());
		assertEquals("2024-03-11 0 420, 2024-03-12 180 300", value(days));
		assertTrue(new UEVCORRECTION(TachographFiles.write(folder, name, full)).run());
		assertEquals("2024-03-11 0 420, 2024-03-12 180 300", value(days));
	}

	@Test
	public void vehicleUnitFileOfSecondGenerationSavesItsDaysAndCalibration() throws Exception {
		try (Connection root = TestBases.root()) {
			root.createStatement().executeUpdate("UPDATE " + company.getNomBase() + ".t_vehicule SET CONSUMPTION_TARGET = 28.5");
		}
		FileReadResult result = read(TachographFiles.write(folder, "VU_G2.DDD", TachographFiles.vehicleUnitG2()));
		assertEquals(result.getResume(), 1, result.getStatus());
		String name = result.getFile();
		assertTrue(name, name.matches("F__AB-123-CD____\\d{10}\\.V1B"));
		Vehicule vehicle = vehicle();
		String days = "SELECT COUNT(*) FROM BASE.t_jour_uev WHERE DATE_USE < '2024-03-30' AND VEHICLE_ID=" + vehicle.getCleVehicule();
		assertEquals(2, count(days));
		assertTrue(count("SELECT COUNT(*) FROM BASE.vehicle_used WHERE CLE_VEHICULE=" + vehicle.getCleVehicule()) >= 2);
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_etalonnage WHERE ANCIENNE_DATE='2024-01-10' AND CLE_VEHICULE=" + vehicle.getCleVehicule()));
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_telechargement_UEV WHERE NOM_FICHIER='" + name + "'"));
		// the vehicle found by the unit keeps its consumption target
		assertEquals("28.5", value("SELECT CONSUMPTION_TARGET FROM BASE.t_vehicule WHERE CLE_VEHICULE=" + vehicle.getCleVehicule()));

		// a calibration of the second generation holds its dates without time, and still inserts
		VuCalibration read = VuFileParserG2.parseFile(TachographFiles.vehicleUnitG2(), name).getTechnical().getVuCalibrationList().get(0);
		UevCalibration.createFromVuCalibration(read, vehicle.getCleVehicule()).insert();
		assertEquals(2, Transport.bdd.getEtalonnage(vehicle.getCleVehicule()).size());
	}

	@Test
	public void withOtherNamesDownloadsAreConvertedOrRefused() throws Exception {
		File card = TachographFiles.write(folder, "DUPONT.DDD", TachographFiles.driverCard("2024-07-11", "1000000000000110"));
		card.setLastModified(TachographFiles.time("2024-07-12 18:00") * 1000);
		FileReadResult result = read(card);
		assertEquals("F__10000000000001" + new java.text.SimpleDateFormat("yyMMddHHmm").format(card.lastModified()) + ".C1B",
				result.getFile());
		assertEquals(1, count("SELECT COUNT(*) FROM BASE.t_jour WHERE DATE_JOUR='2024-07-11'"));

		result = read(TachographFiles.write(folder, "VEHICULE.DDD", TachographFiles.vehicleUnitG1()));
		assertTrue(result.getFile(), result.getFile().matches("F__AB-123-CD____\\d{10}\\.V1B"));

		result = read(TachographFiles.write(folder, "notes.txt", "hello".getBytes()));
		assertEquals(0, result.getStatus());
		assertEquals(LanguageTranslator.getString("generics.unknownFileType"), result.getResume());
	}

	private static Vehicule vehicle() {
		Vehicule vehicle = new Vehicule();
		assertTrue(vehicle.loadByImmat(TachographFiles.REGISTRATION, false));
		return vehicle;
	}
}
