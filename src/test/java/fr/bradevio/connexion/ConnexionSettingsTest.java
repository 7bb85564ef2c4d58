package fr.bradevio.connexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ElementArbre;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;

/**
 * Identification et droits de la session, dans une base conn_rights créée pour le test (base
 * principale et base société à la fois), démarrée comme le serveur (api=1).
 */
public class ConnexionSettingsTest {

	private static final String BASE = "conn_rights";

	private static final String[] SCHEMA = {
			"CREATE TABLE t_utilisateur (CLE_UTILISATEUR INT AUTO_INCREMENT PRIMARY KEY, LOGIN_UTILISATEUR VARCHAR(50),"
					+ " PASSWORD_UTILISATEUR VARCHAR(50), NOM_UTILISATEUR VARCHAR(50), PRENOM_UTILISATEUR VARCHAR(50),"
					+ " USER_FUNCTION VARCHAR(50), CLE_PROFIL INT, NOM_SOCIETE VARCHAR(50), CLE_AGENCE INT DEFAULT 0,"
					+ " CLE_CHAUFFEUR INT DEFAULT 0, ADRESSE VARCHAR(50), CODE_POSTAL VARCHAR(10), VILLE VARCHAR(50),"
					+ " TELEPHONE VARCHAR(20), EMAIL VARCHAR(50), ANCIEN_PASSE VARCHAR(255) DEFAULT '', CHANGEMENT_PASSE DATE,"
					+ " RESTRICTION_SOCIETE INT DEFAULT 0, RESTRICTION_AGENCE INT DEFAULT 0, RESTRICTION_CONDUCTEUR INT DEFAULT 0,"
					+ " ENABLE INT DEFAULT 1, ALERTED INT DEFAULT 0, LAST_ACTIVATION_ACTION DATETIME)",
			"CREATE TABLE t_restriction (CLE_RESTRICTION INT AUTO_INCREMENT PRIMARY KEY, CLE_USER INT, CLE_SOCIETE INT, CLE_AGENCE INT)",
			"CREATE TABLE t_fiche (CLE_FICHE INT PRIMARY KEY, NOM_FICHE VARCHAR(50), DROIT_DEFAUT VARCHAR(4))",
			"CREATE TABLE t_droit (CLE_DROIT INT AUTO_INCREMENT PRIMARY KEY, CLE_PROFIL INT, CLE_FICHE INT,"
					+ " CONSULTATION INT, MODIFICATION INT, ECRITURE INT, SUPPRESSION INT)",
			"CREATE TABLE connexion (CLE INT AUTO_INCREMENT PRIMARY KEY, CLE_USER INT, CONNEXION TIMESTAMP NULL,"
					+ " DECONNEXION TIMESTAMP NULL, CLOSED INT, VERSION VARCHAR(20))",
			"CREATE TABLE t_agence (CLE_AGENCE INT AUTO_INCREMENT PRIMARY KEY, DES_AGENCE VARCHAR(100), CLE_INTERNE_AGENCE VARCHAR(20),"
					+ " REGION_ID INT DEFAULT 0, ADRESSE VARCHAR(255), CODE_POSTAL VARCHAR(20), VILLE VARCHAR(100), CLE_PAYS INT DEFAULT 0,"
					+ " TEL1 VARCHAR(30), TEL2 VARCHAR(30), FAX VARCHAR(30), EMAIL VARCHAR(100), DATE_DEBUT DATE, DATE_FIN DATE,"
					+ " CLE_TAILLE_AGENCE INT DEFAULT 0, CLE_TYPE_AGENCE INT DEFAULT 0, SAT_WORK INT DEFAULT 0,"
					+ " DEFAULT_CALENDAR_ID INT DEFAULT 0, LATITUDE FLOAT DEFAULT 0, LONGITUDE FLOAT DEFAULT 0, TARGET_CONSUMPTION FLOAT DEFAULT 0)",
			"CREATE TABLE t_conducteur (CLE_CHAUFFEUR INT PRIMARY KEY, CLE_AGENCE INT, NOM_CONDUCTEUR VARCHAR(50),"
					+ " PRENOM_CONDUCTEUR VARCHAR(50), DATE_DERNIER_TELECHARGEMENT DATE, ARCHIVAGE INT DEFAULT 0, NUM_IMPORT_CHAUFFEUR VARCHAR(20))",
			"INSERT INTO t_fiche VALUES (1, 'CONDUCTEUR', '1111'), (2, 'VEHICULE', '1111')",
			"INSERT INTO t_droit (CLE_PROFIL, CLE_FICHE, CONSULTATION, MODIFICATION, ECRITURE, SUPPRESSION) VALUES (2, 1, 1, 0, 1, 0)",
			"INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon'), (2, 'Paris')",
			"INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR) VALUES (11, 1, 'DURAND', 'Luc'), (12, 1, 'MARTIN', 'Jean'), (21, 2, 'PETIT', 'Marc')",
			"INSERT INTO t_utilisateur (CLE_UTILISATEUR, LOGIN_UTILISATEUR, PASSWORD_UTILISATEUR, NOM_UTILISATEUR, PRENOM_UTILISATEUR,"
					+ " CLE_PROFIL, NOM_SOCIETE, CLE_CHAUFFEUR, RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR, ENABLE) VALUES"
					+ " (1, 'exploit', 'secret', 'EXPLOIT', 'Eve', 2, 'ACME', 0, 0, 0, 1),"
					+ " (2, 'lyon', 'secret', 'LYON', 'Leo', 2, 'ACME', 0, 1, 0, 1),"
					+ " (3, 'durand', 'secret', 'DURAND', 'Luc', 2, 'ACME', 11, 0, 1, 1),"
					+ " (4, 'parti', 'secret', 'PARTI', 'Paul', 2, 'ACME', 0, 0, 0, 0)",
			"INSERT INTO t_restriction (CLE_USER, CLE_SOCIETE, CLE_AGENCE) VALUES (2, 1, 1)" };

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
		ConnexionSettings.getInstance().closeConnexion();
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		root.close();
	}

	@Test
	public void loginGivesTheRightsOfTheProfileAndRecordsTheConnexion() throws Exception {
		ConnexionSettings conn = ConnexionSettings.getInstance();
		root.createStatement().executeUpdate("DELETE FROM " + BASE + ".connexion");
		assertTrue(conn.login("Exploit", "secret"));
		assertEquals(1, conn.getUserCle());
		assertEquals("ACME", conn.getUserSociete());
		assertTrue(conn.isConsultable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertTrue(conn.isAjoutable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertFalse(conn.isModifiable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertFalse(conn.isSupprimable(MainFrameTransport.FICHE_CONDUCTEUR));
		assertFalse(conn.isConsultable(MainFrameTransport.FICHE_VEHICULE));
		assertTrue(conn.verifPassword("secret"));
		assertFalse(conn.verifPassword("other"));

		conn.closeConnexion();
		ResultSet rs = root.createStatement().executeQuery("SELECT CLE_USER, CLOSED FROM " + BASE + ".connexion");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt("CLE_USER"));
		assertEquals(1, rs.getInt("CLOSED"));
	}

	@Test
	public void wrongPasswordOrDisabledUserIsRefusedAndTheSessionStays() {
		ConnexionSettings conn = ConnexionSettings.getInstance();
		assertTrue(conn.login("exploit", "secret"));
		assertFalse(conn.login("exploit", "wrong"));
		assertFalse(conn.login("parti", "secret"));
		assertFalse(conn.login("nobody", "secret"));
		assertEquals(1, conn.getUserCle());
	}

	@Test
	public void userRestrictedToAnAgencySeesOnlyThatAgency() {
		assertTrue(ConnexionSettings.getInstance().login("lyon", "secret"));
		Vector<Agence> agencies = Agence.loadList(null, 0);
		assertEquals(1, agencies.size());
		assertEquals("Lyon", agencies.get(0).getDescription());

		assertTrue(ConnexionSettings.getInstance().login("exploit", "secret"));
		assertEquals(2, Agence.loadList(null, 0).size());
	}

	@Test
	public void userRestrictedToADriverSeesOnlyThatDriver() {
		assertTrue(ConnexionSettings.getInstance().login("durand", "secret"));
		Vector<Integer> drivers = new Vector<Integer>();
		for (ElementArbre element : BddTransport.getInstance().getArbreConducteura()) {
			if (element instanceof Conducteur)
				drivers.add(element.getCle());
		}
		assertEquals(1, drivers.size());
		assertEquals(11, drivers.get(0).intValue());
	}
}
