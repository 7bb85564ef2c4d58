/*
 * JUnit tests that save companies in the main base and agencies in a company base, then read them
 * back. The class creates one company base, "Agences", once through TestBases.company. That call
 * starts the program if needed and switches the session to the base, so every Agence call below
 * works in it. The tests share that base and its rows. The direct root connection looks at tables
 * outside the program.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;

/**
 * Companies saved and read in the main base and agencies in a company base, both built from the
 * shipped schema.
 */
public class SocieteAgenceTest {

	private static String base;

	@BeforeClass
	public static void createBase() throws Exception {
		// "Agences" is lowercased and stripped of characters outside [a-z0-9_], so the base is
		// MAIN + "_agences", for example tims_test_agences.
		base = TestBases.company("Agences").getNomBase();
	}

	@Test
	public void companyIsSavedLoadedByNameAndUpdatedWithTracking() throws Exception {
		// Key 0 marks a new company. The base passed is the one already created, which is why
		// isBaseExiste holds below.
		Societe created = new Societe(0, "Transports Martin", "TM", base, "0102030405", "0102030406", "contact@martin.fr",
				"1 rue des Lilas", "Lyon", "69000", 1, "Martin", "Paul", "/ftp/martin", "crypted");
		assertTrue(created.update());
		assertNotEquals(0, created.getCleSociete());
		// loadList filters by company name, so a name never saved returns an empty list.
		assertEquals(0, Societe.loadList("Autre").size());

		Societe read = Societe.loadList("Transports Martin").get(0);
		assertEquals(created.getCleSociete(), read.getCleSociete());
		assertEquals(base, read.getNomBase());
		assertEquals("69000", read.getPostalCode());
		assertEquals("Paul", read.getDirectorFirstName());
		assertEquals("Martin", read.getDirectorLastName());
		assertEquals("/ftp/martin", read.getFtpDirectory());
		assertEquals("crypted", read.getUserDBPwd());
		assertTrue(BddTransport.getInstance().isBaseExiste(base));

		assertTrue(read.compareAndUpdate("Transports Martin", "TM", "0102030405", "0102030406", "contact@martin.fr",
				"1 rue des Lilas", "Villeurbanne", "69100", 1, "Paul", "Martin"));
		Societe reread = Societe.loadList("Transports Martin").get(0);
		assertEquals("Villeurbanne", reread.getCity());
		assertEquals("Paul", reread.getDirectorFirstName());
		// The tracking rows are in the company base and are read through a separate root
		// connection. Exactly one row for t_societe must hold the new city.
		ResultSet rs = TestBases.root().createStatement().executeQuery("SELECT CONTENT FROM " + base + ".tracking WHERE TABLE_CHANGED = 't_societe'");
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
		// The label is the description, " - ", then the internal key.
		assertEquals("Agence de Lyon - LY", read.getLibelle());
		assertEquals(3, read.getRegionId());
		assertEquals("2024-01-15", read.getDateDebut());
		assertEquals("", read.getDateFin());
		assertTrue(read.isSatWork());
		assertEquals(45.75f, read.getLatitude(), 0.001f);

		Agence byCode = new Agence();
		// The name is null, so the agency can only be found by its code "LY".
		assertTrue(byCode.loadByNameOrCode(null, "LY"));
		assertEquals(created.getCleAgence(), byCode.getCleAgence());
		assertFalse(new Agence().loadByNameOrCode("Inconnue", "XX"));

		// The counts 1 and 0 hold only while no other agency of the shared base is in region 3.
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
		// After the updates getList returns a different list object, so the cached list was
		// dropped. find then sees the new description.
		assertTrue(Agence.getList() != cached);
		assertEquals("Agence de Paris Nord", Agence.find(null, agency.getCleAgence()).getDescription());
	}
}
