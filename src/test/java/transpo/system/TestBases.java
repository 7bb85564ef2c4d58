package transpo.system;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.VersionManager;
import fr.bradevio.data.bdd.Societe;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogCompanyList;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

/**
 * Test fixture: starts the program the way the server program runs it (api mode, behind the
 * licence check) against a main base of the tests' own, built from version/version.xml through
 * VersionManager as Transport.main builds it, and creates company bases from createTable.sql as
 * DialogCompany.createDB does. Every base it made is dropped when the test JVM ends. The main base
 * is named by the system property test.base (default tims_test), so that runs side by side do
 * not meet.
 */
public final class TestBases {

	public static final String MAIN = System.getProperty("test.base", "tims_test");

	private static boolean started = false;

	private TestBases() {
	}

	/** A connection of its own to the server, for checks and clean-up outside the program. */
	public static Connection root() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + System.getProperty("PORT", "3306") + "/?useSSL=false", "root", "");
	}

	/** Starts the program on a new main base at the database version of the resources. */
	public static synchronized void start() throws Exception {
		// Runs once per JVM; later calls return at once, so every test class shares one main base,
		// one archive folder and one shutdown hook.
		if (started)
			return;
		// Drops the bases a run that ended without its shutdown hook left behind, so the
		// versioning starts without a main base.
		dropBases();
		Transport.getArgs(new String[] { "config=tims.properties", "api=1", "INSTANCE=" + MAIN });
		Transport.init();
		VersionManager manager = new VersionManager(Transport.res.getResourceString("databaseVersion"), null);
		// The checks short-circuit: a failed load skips validation and versioning, and any result
		// but SUCCESS stops the start.
		if (manager.loadFiles() != VersionManager.SUCCESS || manager.isValidFiles() != VersionManager.SUCCESS
				|| manager.doVersionning() != VersionManager.SUCCESS)
			throw new IllegalStateException("versioning of " + MAIN + " failed");
		Transport.conn.loadDefault(BddTransport.getInstance());
		File archive = Files.createTempDirectory("tims-data").toFile();
		// Ends with the separator, like the folder paths the program is given elsewhere.
		FileManager.ARCHIVE_DIRECTORY = archive.getAbsolutePath() + File.separator;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					dropBases();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Set only after every step passed, so a start that threw is tried again by the next call.
		started = true;
	}

	/**
	 * A new company and its base (MAIN_code), built as DialogCompany.createDB builds them in local
	 * mode; the session is switched to it.
	 */
	public static Societe company(String name) throws Exception {
		start();
		// Lower-cased first, then everything outside a-z, 0-9 and _ is removed: "Retriever Test"
		// under tims_test gives tims_test_retrievertest. The underscore puts it under dropBases'
		// pattern.
		String base = MAIN + "_" + name.toLowerCase().replaceAll("[^a-z0-9_]", "");
		BddTransport bdd = BddTransport.getInstance();
		Societe company = new Societe(0, name, name, base, "0400000000", "", "contact@example.org", "1 rue de la Gare", "Lyon", "69001", 1,
				"Martin", "Jean", null, "");
		// creeDB is called only if the company row was stored.
		if (!company.update() || !bdd.creeDB(base))
			throw new IllegalStateException("company " + name + " not created");
		String results = Fonctions.executeSqlFromFile("createTable.sql", bdd);
		// Null or an empty string means every statement ran; anything else is the error text.
		if (results != null && !results.equals(""))
			throw new IllegalStateException("createTable.sql: " + results);
		// Switched by the company name, not by the base name.
		bdd.changeDB(name, true);
		return company;
	}

	/**
	 * The main window of the desktop program on the session's company, with the licence built in
	 * server mode first; the company list that the window opens at its start is put away.
	 */
	public static MainFrameTransport desktop() {
		LicenceManager.getInstance();
		Transport.apiMode = 0;
		MainFrameTransport frame = MainFrameTransport.getInstance();
		for (Window window : Window.getWindows())
			if (window instanceof DialogCompanyList)
				window.dispose();
		return frame;
	}

	private static void dropBases() throws Exception {
		Connection root = root();
		Statement stm = root.createStatement();
		// The escaped \_ matches a literal underscore, so only MAIN and MAIN_ followed by
		// something are listed; a bare _ would match any character.
		ResultSet rs = stm.executeQuery("SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = '" + MAIN
				+ "' OR SCHEMA_NAME LIKE '" + MAIN + "\\_%'");
		// The names are read out first: running the DROP on the same Statement closes its
		// ResultSet.
		java.util.List<String> bases = new java.util.ArrayList<String>();
		while (rs.next())
			bases.add(rs.getString(1));
		for (String base : bases)
			stm.executeUpdate("DROP DATABASE `" + base + "`");
		root.close();
	}
}
