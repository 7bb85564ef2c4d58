package transpo.system.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.actions.APropo;
import transpo.system.ui.actions.Archivage;
import transpo.system.ui.actions.DoForAllCompany;
import transpo.system.ui.actions.Maintenance;
import transpo.system.ui.actions.StructureBase;
import transpo.system.ui.actions.SwitchDebug;
import transpo.system.ui.actions.VerificationBase;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogCreerJour;
import transpo.system.ui.views.GraphJour;
import transpo.system.ui.views.agence.GlobalScrollPane;
import transpo.system.util.FileManager;

/**
 * The jobs of the File, Administration and Help menus that the main window runs itself, started
 * by their actions as the menu starts them, in the desktop program (behind the licence check).
 */
public class MainFrameJobsTest {

	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("Jobs");
		frame = TestBases.desktop();
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
	}

	private static <T extends javax.swing.Action> T action(T action) {
		action.putValue("appli", frame);
		action.putValue("bdd", Transport.bdd);
		return action;
	}

	/** File > Archive mode: on, then off again, as the title of the window shows. */
	@Test
	public void archiveModeIsSwitchedOnAndOff() {
		Archivage archive = action(new Archivage());
		archive.actionPerformed(null);
		assertTrue(frame.getTitle(), frame.getTitle().contains(LanguageTranslator.getString("archiveMode")));
		archive.actionPerformed(null);
		assertFalse(frame.getTitle(), frame.getTitle().contains(LanguageTranslator.getString("archiveMode")));
	}

	/** Administration > Debug > Level 3: the level of the menu item, counted from 1. */
	@Test
	public void debugLevelIsTheOneOfTheMenuItem() {
		int former = Transport.debug;
		try {
			action(new SwitchDebug()).actionPerformed(new ActionEvent(frame, 0, LanguageTranslator.getString("menu.admin.debug.level3")));
			assertEquals(2, Transport.debug);
		} finally {
			Transport.debug = former;
		}
	}

	/** Help > About: the version and the limits of the licence, closed with OK. */
	@Test
	public void aboutShowsTheVersion() {
		List<String> shown = new ArrayList<String>();
		Screens.answering(dialog -> {
			for (JLabel label : Screens.all(dialog, JLabel.class))
				shown.add(label.getText());
			Screens.button(dialog, LanguageTranslator.getString("button.ok")).doClick();
		}, () -> action(new APropo()).actionPerformed(null));
		assertTrue(shown.toString(), shown.toString().contains(Transport.res.getResourceString("executableVersion")));
	}

	/**
	 * Administration > Database structure, then Check the database: the structure written from the
	 * bases is found again in them; a column that a base lost is reported as an error.
	 */
	@Test
	public void structureIsWrittenThenChecked() throws Exception {
		File folder = Files.createTempDirectory("structure").toFile();
		folder.deleteOnExit();
		file(folder, "TIMS - WARNING.txt");
		Screens.answering(Screens.choosing(folder), () -> action(new StructureBase()).actionPerformed(null));
		File company = file(folder, "DBStructure.txt");
		assertTrue(new String(Files.readAllBytes(company.toPath())).contains("t_agence;"));
		assertTrue(new String(Files.readAllBytes(file(folder, "TimsStructure.txt").toPath())).contains("t_utilisateur;"));

		Transport.bdd.executeCmd("ALTER TABLE t_agence DROP COLUMN LATITUDE");
		Screens.answering(Screens.choosing(folder), () -> action(new VerificationBase()).actionPerformed(null));
		String errors = new String(Files.readAllBytes(file(folder, "TIMS - ERROR.txt").toPath()));
		assertTrue(errors, errors.contains("t_agence => LATITUDE"));
		assertFalse(errors, errors.contains("t_conducteur"));
	}

	/** The files of a folder as the structure jobs name them (the folder, a backslash, the name). */
	private static File file(File folder, String name) {
		File file = new File(folder.getPath() + "\\" + name);
		file.deleteOnExit();
		return file;
	}

	/** Administration > Save the files: the data folder is copied with its sub-folders. */
	@Test
	public void dataFolderIsCopied() throws Exception {
		File archive = new File(FileManager.ARCHIVE_DIRECTORY, "conducteur");
		archive.mkdirs();
		Files.write(new File(archive, "card.C1B").toPath(), new byte[] { 1, 2, 3 });
		File to = Files.createTempDirectory("save").toFile();
		frame.new SaveWorker(to).backupFiles(null, to, 0, 100);
		assertEquals(3, new File(to, "conducteur/card.C1B").length());
		try (java.util.stream.Stream<java.nio.file.Path> copied = Files.walk(to.toPath())) {
			copied.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/**
	 * Administration > Save the database: the mysqldump of the program's folder gets the password
	 * of the settings in its environment, not on its command line.
	 */
	@Test
	public void databaseDumpGetsThePasswordOutOfItsCommandLine() throws Exception {
		File home = Files.createTempDirectory("tims").toFile();
		File dump = file(home, "mysql\\bin\\mysqldump.exe");
		Files.write(dump.toPath(), "#!/bin/sh\necho \"$@ / $MYSQL_PWD\"\n".getBytes());
		dump.setExecutable(true);
		File to = Files.createTempDirectory("save").toFile();
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.getPath());
		System.setProperty("PASSWORD", "secret");
		try {
			frame.new SaveWorker(to).backupDatabase(to);
		} finally {
			System.setProperty("user.dir", userDir);
			System.clearProperty("PASSWORD");
		}
		assertEquals("-uroot -P3309 tims / secret\n", new String(Files.readAllBytes(file(to, "database\\save.sql").toPath())));
	}

	/**
	 * Administration > All companies: the offences of the drivers of every company are calculated
	 * on their modified data, which moves their calculation date to their last day.
	 */
	@Test
	public void offencesAreCalculatedForAllCompanies() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MEMBER_STATE, TYPE_CONDUCTEUR, ARCHIVAGE)"
				+ " VALUES (41, 1, 'DRIVER', 'Long', 0, 1, 0)");
		PreparedStatement stm = Transport.bdd.getConnection().prepareStatement(
				"INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, DISTANCE, ACTIVITIES, MODIFICATION, SUPPRESSION) VALUES (41, '2025-03-03', 0, 0, ?, 0, 0)");
		ByteArrayOutputStream day = new ByteArrayOutputStream();
		day.write(activity(0, 360, 4));
		day.write(activity(360, 720, 1));
		day.write(activity(720, 1440, 4));
		stm.setBytes(1, day.toByteArray());
		stm.executeUpdate();
		stm.close();
		Conducteur.setList(null);

		action(new DoForAllCompany()).actionPerformed(null);
		join("allCompanies");
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery("SELECT DATE_CALCUL_MODIFIE FROM t_conducteur WHERE CLE_CHAUFFEUR = 41");
		rs.next();
		assertEquals("2025-03-03", rs.getString(1));
		assertEquals("Jobs", BddTransport.getInstance().getCompany().getNomSociete());
	}

	private static byte[] activity(int begin, int end, int type) {
		return new ActiviteConducteur(0, 1, type, null, begin, end, end - begin, "2025-03-03", null, null, "INSEREE", "SEUL", "CONDUCTEUR", 0)
				.getCondensedRepresentation();
	}

	/** Administration > Maintenance: every driver of every company gets his data folder. */
	@Test
	public void maintenanceCreatesTheDataFolderOfTheDrivers() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ARCHIVAGE)"
				+ " VALUES (42, 1, 'DOSSIER', 'Sans', 0)");
		Conducteur.setList(null);
		Conducteur driver = null;
		for (Conducteur one : Conducteur.loadList())
			if (one.getCleConducteur() == 42)
				driver = one;
		File folder = new File(FileManager.ARCHIVE_DIRECTORY + driver.getDataDirName());
		assertFalse(folder.exists());
		action(new Maintenance()).actionPerformed(null);
		join("maintenance");
		assertTrue(folder.getPath(), folder.isDirectory());
	}

	/**
	 * Agency > Drivers: the day type chosen in the calendar popup of a double-clicked cell is shown
	 * in that cell, the table being changed on the event thread that draws it.
	 */
	@Test
	public void dayTypeChosenInTheCalendarIsShownFromTheEventThread() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ARCHIVAGE)"
				+ " VALUES (43, 1, 'CALENDRIER', 'Jour', 0)");
		Transport.bdd.executeCmd("INSERT INTO t_jour_type (CLE, CODE, DESIGNATION, COLOR, PAYE, GENERE_HS, SUPPRESSION) VALUES (901, 'CP', 'Congé', 255, 0, 0, 0)");
		JourType.setList(null);
		Conducteur.setList(null);
		Vector<Conducteur> drivers = new Vector<Conducteur>();
		for (Conducteur one : Conducteur.loadList())
			if (one.getCleConducteur() == 43)
				drivers.add(one);
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		data.add(new HashMap<String, Object>());
		GlobalScrollPane pane = new GlobalScrollPane(GlobalScrollPane.DRIVER);
		JTable table = new JTable();
		JFrame window = new JFrame();
		List<Boolean> onEventThread = new Vector<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			pane.defineTable(table, drivers, new Vector<String>(Arrays.asList("03/03/2025")), data);
			table.getModel().addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
			window.add(pane);
			window.setSize(400, 200);
			window.setVisible(true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			ComboBoxModel types = (ComboBoxModel) pane.getPcp().getList().getModel();
			for (int x = 0; x < types.getSize(); x++)
				if (types.getObjectAt(x) instanceof JourType && ((JourType) types.getObjectAt(x)).getCle() == 901)
					pane.getPcp().getList().setSelectedIndex(x);
			pane.getPcp().saveAndExit();
		});
		for (int x = 0; x < 100 && onEventThread.isEmpty(); x++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(window::dispose);
		assertEquals("[true]", onEventThread.toString());
		assertTrue(table.getValueAt(0, 0).toString(), table.getValueAt(0, 0).toString().contains("CP"));
	}

	/**
	 * Driver > Activities > Create a day: a click inside an activity cuts the day there, the part
	 * of that activity before the click kept, and the next activity starts at the click.
	 */
	@Test
	public void dayCutInsideAnActivityKeepsItsFirstPart() {
		DialogCreerJour dialog = new DialogCreerJour(frame, new Conducteur(), "03/03/2025");
		for (String[] part : new String[][] { { "07h00", "REPOS" }, { "17h00", "TRAVAIL" } }) {
			Screens.<JTextField> field(dialog, "txtFin").setText(part[0]);
			Screens.<JList<?>> field(dialog, "listeActivite").setSelectedValue(part[1], false);
		}
		GraphJour graph = Screens.field(dialog, "graphJour");
		// a minute a pixel, as a graph 1440 pixels wide draws it
		graph.minuteWidth = 1;
		graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_CLICKED, 0, 0, 600, 10, 1, false));
		assertEquals("10h00", Screens.<JTextField> field(dialog, "txtDebut").getText());
		ActiviteConducteur work = graph.getJour().lastElement();
		assertEquals("420 600 180", work.getHeureDebut() + " " + work.getHeureFin() + " " + work.getDuree());
		dialog.dispose();
	}

	private static void join(String name) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals(name))
				thread.join(60000);
	}
}
