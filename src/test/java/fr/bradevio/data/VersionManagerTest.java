package fr.bradevio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.bdd.Utilisateur;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * The schema files of the repository (version/version.xml, its SQL files, createTable.sql) build
 * a main base of the test's own (schema_vm) from an empty server through VersionManager, as
 * Transport.main does, and a company base (schema_vm_company) as DialogCompany.createDB does.
 */
public class VersionManagerTest {

	private static final String BASE = "schema_vm";
	private static final String COMPANY = "schema_vm_company";

	private static Connection root;

	@BeforeClass
	public static void emptyServer() throws Exception {
		root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
		// Both bases are dropped first, so every run starts from a server without them, even after
		// a run that stopped midway.
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + COMPANY);
		// INSTANCE points the program's main base at schema_vm.
		Transport.getArgs(new String[] { "config=tims.properties" }, "api=1", "INSTANCE=" + BASE);
		Transport.init();
		// a connection of its own to the missing main base, which the connection creates
		BddTransport.getInstance().societeCourante = null;
		BddTransport.getInstance().getConnection();
		BddTransport.getInstance().reloadConnection(null, null);
	}

	@AfterClass
	public static void dropBases() throws Exception {
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + BASE);
		root.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + COMPANY);
		root.close();
	}

	/**
	 * Reads through the root connection, which names bases explicitly and so does not depend on
	 * the base the program's connection is on.
	 */
	private static int count(String sql) throws Exception {
		ResultSet rs = root.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void versioningBuildsTheMainBaseAndCreateTableACompanyBase() throws Exception {
		String required = Transport.res.getResourceString("databaseVersion");
		// The base exists, created by the connection, but holds no table yet.
		assertEquals(1, count("SELECT COUNT(*) FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = '" + BASE + "'"));

		// The steps run in this order, each returning SUCCESS: load the files, evaluate the base,
		// check the files, then apply them.
		VersionManager manager = new VersionManager(required, null);
		assertEquals(VersionManager.SUCCESS, manager.loadFiles());
		// nothing of version 2 yet: the constraint of tims.sql fails on the empty base
		assertEquals("1.0.0", manager.evaluateDBVersion());
		assertEquals(VersionManager.SUCCESS, manager.isValidFiles());
		assertEquals(VersionManager.SUCCESS, manager.doVersionning());

		// Versioning stores the required version in the database_version configuration row. A new
		// manager reading the same files then finds the base at that version.
		Configuration version = new Configuration(true);
		assertTrue(version.load("database_version"));
		assertEquals(required, version.getEval());
		VersionManager after = new VersionManager(required, null);
		after.loadFiles();
		assertEquals(required, after.evaluateDBVersion());

		// the administrator of the default profile logs in with every right on every sheet
		Utilisateur admin = Utilisateur.loadByLogin("Administrateur", "Admin");
		assertNotNull(admin);
		assertNull(Utilisateur.loadByLogin("Administrateur", "wrong"));
		Vector<fr.bradevio.data.bdd.Droit> rights = BddTransport.getInstance().loadProfileAccess(admin.getCleProfil());
		// The default profile holds one right for each row of t_fiche, and there is at least one.
		assertEquals(count("SELECT COUNT(*) FROM " + BASE + ".t_fiche"), rights.size());
		assertFalse(rights.isEmpty());
		for (fr.bradevio.data.bdd.Droit right : rights)
			assertTrue(right.isConsultation() && right.isAjout() && right.isModification() && right.isSuppression());

		// a company base from createTable.sql, in the new base like DialogCompany.createDB
		assertTrue(BddTransport.getInstance().creeDB(COMPANY));
		assertEquals("", Fonctions.executeSqlFromFile("createTable.sql", BddTransport.getInstance()));
		// createTable.sql seeds 7 activity types and no driver.
		assertEquals(7, count("SELECT COUNT(*) FROM " + COMPANY + ".t_type_activite"));
		assertEquals(0, count("SELECT COUNT(*) FROM " + COMPANY + ".t_conducteur"));
	}
}
