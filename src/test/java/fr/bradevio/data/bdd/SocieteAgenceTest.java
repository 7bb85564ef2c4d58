package fr.bradevio.data.bdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.Transport;

/**
 * Enregistrement et lecture des sociétés (base principale) et des agences (base société), dans
 * une base conn_company créée pour le test, démarrée comme le serveur (api=1).
 */
public class SocieteAgenceTest {

	private static final String BASE = "conn_company";

	private static final String[] SCHEMA = {
			"CREATE TABLE t_societe (CLE_SOCIETE INT AUTO_INCREMENT PRIMARY KEY, COMPANY_NAME VARCHAR(100), CODE VARCHAR(20),"
					+ " BASE_NAME VARCHAR(64), PHONE VARCHAR(30), FAX VARCHAR(30), MAIL VARCHAR(100), ADDRESS VARCHAR(255),"
					+ " CITY VARCHAR(100), POSTAL_CODE VARCHAR(20), COUNTRY_ID INT DEFAULT 0, DIRECTOR_LAST_NAME VARCHAR(100),"
					+ " DIRECTOR_FIRST_NAME VARCHAR(100), FTP_DIRECTORY VARCHAR(255), USER_DB_PWD VARCHAR(255))",
			"CREATE TABLE t_agence (CLE_AGENCE INT AUTO_INCREMENT PRIMARY KEY, DES_AGENCE VARCHAR(100), CLE_INTERNE_AGENCE VARCHAR(20),"
					+ " REGION_ID INT DEFAULT 0, ADRESSE VARCHAR(255), CODE_POSTAL VARCHAR(20), VILLE VARCHAR(100), CLE_PAYS INT DEFAULT 0,"
					+ " TEL1 VARCHAR(30), TEL2 VARCHAR(30), FAX VARCHAR(30), EMAIL VARCHAR(100), DATE_DEBUT DATE, DATE_FIN DATE,"
					+ " CLE_TAILLE_AGENCE INT DEFAULT 0, CLE_TYPE_AGENCE INT DEFAULT 0, SAT_WORK INT DEFAULT 0,"
					+ " DEFAULT_CALENDAR_ID INT DEFAULT 0, LATITUDE FLOAT DEFAULT 0, LONGITUDE FLOAT DEFAULT 0, TARGET_CONSUMPTION FLOAT DEFAULT 0)",
			"CREATE TABLE tracking (ID INT AUTO_INCREMENT PRIMARY KEY, USER_ID INT, TABLE_CHANGED VARCHAR(50), ACTION_TYPE INT,"
					+ " ACTION_DATE DATETIME, CONTENT TEXT)",
			"CREATE TABLE t_fiche (CLE_FICHE INT PRIMARY KEY, NOM_FICHE VARCHAR(50), DROIT_DEFAUT VARCHAR(4))",
			"CREATE TABLE t_droit (CLE_DROIT INT AUTO_INCREMENT PRIMARY KEY, CLE_PROFIL INT, CLE_FICHE INT,"
					+ " CONSULTATION INT, MODIFICATION INT, ECRITURE INT, SUPPRESSION INT)" };

	private static Connection root;

	@BeforeClass
	public static void createBase() throws Exception {
		root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
		Statement stm = root.createStatement();
		stm.executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		stm.executeUpdate("CREATE DATABASE " + BASE);
		stm.executeUpdate("USE " + BASE);
		for (String sql : SCHEMA)
			stm.executeUpdate(sql);
		Transport.getArgs(new String[] { "config=tims.properties" }, "api=1", "INSTANCE=" + BASE);
		Transport.init();
		BddTransport.getInstance().executeCmd("USE " + BASE);
	}

	@AfterClass
	public static void dropBase() throws Exception {
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		root.close();
	}

	@Test
	public void companyIsSavedLoadedByNameAndUpdatedWithTracking() throws Exception {
		Societe created = new Societe(0, "Transports Martin", "TM", BASE, "0102030405", "0102030406", "contact@martin.fr",
				"1 rue des Lilas", "Lyon", "69000", 1, "Martin", "Paul", "/ftp/martin", "crypted");
		assertTrue(created.update());
		assertNotEquals(0, created.getCleSociete());
		assertEquals(0, Societe.loadList("Autre").size());

		Societe read = Societe.loadList("Transports Martin").get(0);
		assertEquals(created.getCleSociete(), read.getCleSociete());
		assertEquals(BASE, read.getNomBase());
		assertEquals("69000", read.getPostalCode());
		assertEquals("Paul", read.getDirectorFirstName());
		assertEquals("Martin", read.getDirectorLastName());
		assertEquals("/ftp/martin", read.getFtpDirectory());
		assertEquals("crypted", read.getUserDBPwd());
		assertTrue(BddTransport.getInstance().isBaseExiste(BASE));

		assertTrue(read.compareAndUpdate("Transports Martin", "TM", "0102030405", "0102030406", "contact@martin.fr",
				"1 rue des Lilas", "Villeurbanne", "69100", 1, "Paul", "Martin"));
		Societe reread = Societe.loadList(null).get(0);
		assertEquals("Villeurbanne", reread.getCity());
		assertEquals("Paul", reread.getDirectorFirstName());
		ResultSet rs = root.createStatement().executeQuery("SELECT CONTENT FROM " + BASE + ".tracking WHERE TABLE_CHANGED = 't_societe'");
		assertTrue(rs.next());
		assertTrue(rs.getString(1).contains("Villeurbanne"));
		assertFalse(rs.next());
	}

	@Test
	public void agencyIsSavedAndLoadedWithItsFields() {
		Agence created = new Agence(0);
		created.setDescription("Agence de Lyon");
		created.setCleInterneAgence("LY");
		created.setRegionId(3);
		created.setVille("Lyon");
		created.setDateDebut("2024-01-15");
		created.setDateFin("");
		created.setSatWork(true);
		created.setLatitude(45.75f);
		assertTrue(created.insert());
		assertNotEquals(0, created.getCleAgence());

		Agence read = new Agence(created.getCleAgence());
		assertEquals("Agence de Lyon", read.getDescription());
		assertEquals("Agence de Lyon - LY", read.getLibelle());
		assertEquals(3, read.getRegionId());
		assertEquals("2024-01-15", read.getDateDebut());
		assertEquals("", read.getDateFin());
		assertTrue(read.isSatWork());
		assertEquals(45.75f, read.getLatitude(), 0.001f);

		Agence byCode = new Agence();
		assertTrue(byCode.loadByNameOrCode(null, "LY"));
		assertEquals(created.getCleAgence(), byCode.getCleAgence());
		assertFalse(new Agence().loadByNameOrCode("Inconnue", "XX"));

		assertEquals(1, Agence.loadList(null, 3).size());
		assertEquals(0, Agence.loadList(null, 4).size());
		assertEquals(read, Agence.find(null, created.getCleAgence()));
		assertNull(Agence.find(null, created.getCleAgence() + 1));
	}

	@Test
	public void agencyChangesAreSavedAndTheCachedListIsCleared() {
		Agence agency = new Agence();
		agency.setDescription("Agence de Paris");
		assertTrue(agency.insert());
		Vector<Agence> cached = Agence.getList();
		assertTrue(cached.contains(agency));

		assertTrue(agency.compareAndUpdate("Agence de Paris Nord", "PN", "2 rue", "75018", "Paris", 1, "01", "06", "02",
				"paris@martin.fr", "2023-06-01", "", 0, 0, 0, false, 0));
		assertTrue(agency.compareAndUpdateConsumption(31.5f));
		Agence read = new Agence(agency.getCleAgence());
		assertEquals("Agence de Paris Nord", read.getDescription());
		assertEquals("75018", read.getCodePostal());
		assertEquals("2023-06-01", read.getDateDebut());
		assertEquals(31.5f, read.getTargetConsumption(), 0.001f);
		assertTrue(Agence.getList() != cached);
		assertEquals("Agence de Paris Nord", Agence.find(null, agency.getCleAgence()).getDescription());
	}
}
