package transpo.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverDayAnomaly;
import fr.bradevio.data.bdd.Jour;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.Screens;
import transpo.system.ui.actions.ImportActivity;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.viewable.ProgressViewManager;
import transpo.system.ui.views.DialogImportActivity;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.ProcessType;

/**
 * Downloads > Import activities (ImportActivity): a file of work periods (driver's number; begin
 * day; hour; end day; hour; registration; km, separated by ';') is analysed against the drivers,
 * vehicles and days of the base, then saved as the drivers' days. The tests share one company;
 * each imports days of its own driver.
 */
public class ImportActivityControllerTest {

	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		base = TestBases.company("Import Act Test").getNomBase();
		Transport.savePath = Files.createTempDirectory("tims-import").toFile().getPath() + File.separator;
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE) VALUES (1, 'Lyon', 'LY')");
		for (int driver = 1; driver <= 4; driver++)
			Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, ARCHIVAGE, "
					+ "DATE_DERNIER_TELECHARGEMENT, DATE_DERNIER_CHANGEMENT) VALUES (" + driver + ", 1, 'DRIVER', 'NUMBER " + driver + "', 'M00" + driver
					+ "', 0, '2024-02-01 00:00:00', '2024-02-01 00:00:00')");
	}

	private static File file(String... lines) throws Exception {
		File file = File.createTempFile("import", ".csv");
		Files.write(file.toPath(), String.join("\n", lines).getBytes("ISO-8859-1"));
		return file;
	}

	private static ImportActivityController controller(File file) {
		ImportActivityController controller = new ImportActivityController(new ProgressViewManager(new ProgressBar((JFrame) null, "Import")));
		controller.setFile(file);
		return controller;
	}

	private static List<String> rows(String sql) throws Exception {
		Statement check = TestBases.root().createStatement();
		ResultSet rs = check.executeQuery(sql.replace("BASE.", base + "."));
		List<String> rows = new ArrayList<String>();
		while (rs.next())
			rows.add(rs.getString(1));
		check.getConnection().close();
		return rows;
	}

	@Test
	public void fileIsAnalysedThenSavedFromTheDialog() throws Exception {
		final File file = file("M001;11/03/2024;06.00;11/03/2024;11.30;AB-123-CD;250", "M001;11/03/2024;13.00;11/03/2024;17.15;AB-123-CD;180",
				"M001;12/03/2024;07.00;12/03/2024;12.00;AB-123-CD;200", "X999;12/03/2024;07.00;12/03/2024;12.00;AB-123-CD;200");
		TestBases.desktop();
		SwingUtilities.invokeAndWait(() -> new ImportActivity().actionPerformed(null));
		DialogImportActivity dialog = null;
		for (Window window : Window.getWindows())
			if (window instanceof DialogImportActivity && window.isShowing())
				dialog = (DialogImportActivity) window;
		assertNotNull("no import window", dialog);
		final AbstractButton save = Screens.button(dialog, LanguageTranslator.getString("import.save"));
		final AbstractButton create = Screens.button(dialog, LanguageTranslator.getString("button.new"));
		Screens.answering(Screens.choosing(file), () -> {
			SwingUtilities.invokeLater(create::doClick);
			for (int i = 0; i < 300 && !save.isEnabled(); i++)
				sleep();
		});
		assertTrue("not analysed", save.isEnabled());
		Screens.answering(Screens::first, () -> {
			SwingUtilities.invokeLater(save::doClick);
			try {
				for (int i = 0; i < 300 && rows("SELECT ID FROM BASE.IMPORT_ACTIVITY").isEmpty(); i++)
					sleep();
			} catch (Exception ex) {
				throw new AssertionError(ex);
			}
		});

		// the two days of M001, work with rest in between; the unknown driver and vehicle left out
		assertEquals(List.of("2024-03-11 585 360 1035", "2024-03-12 300 420 720"),
				rows("SELECT CONCAT(DATE_JOUR, ' ', TRAVAIL, ' ', HEURE_DEBUT, ' ', HEURE_FIN) FROM BASE.t_jour WHERE CLE_CHAUFFEUR=1 ORDER BY DATE_JOUR"));
		// the import is kept with the warning that M001's card was not downloaded since, and the
		// driver's last change moves to the day after his last imported activity
		assertEquals(List.of(file.getName()), rows("SELECT FILENAME FROM BASE.IMPORT_ACTIVITY"));
		assertEquals(List.of("1"), rows("SELECT DRIVER_ID FROM BASE.IMPORT_ACTIVITY_WARNING"));
		assertEquals(List.of("2024-03-13"), rows("SELECT DATE(DATE_DERNIER_CHANGEMENT) FROM BASE.t_conducteur WHERE CLE_CHAUFFEUR=1"));

		// the preview of a file where no driver is known has no day to show, and opens
		ImportActivityController unknown = controller(file("X999;12/03/2024;07.00;12/03/2024;12.00;AB-123-CD;200"));
		assertEquals(1, unknown.analyzeFile());
		final DialogImportActivity shown = dialog;
		SwingUtilities.invokeAndWait(() -> shown.new DialogActivity(unknown.getDriverDays(), unknown.getDriverMissings()).dispose());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	private static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
	}

	@Test
	public void badLinesAreRefused() throws Exception {
		// a line without its end hour
		assertEquals(0, controller(file("M002;11/03/2024;06.00;11/03/2024")).analyzeFile());
		// kilometres that are not a number
		assertEquals(0, controller(file("M002;11/03/2024;06.00;11/03/2024;11.30;AB-123-CD;25O")).analyzeFile());
	}

	@Test
	public void workOverMidnightEndsOnTheDayAfter() throws Exception {
		ImportActivityController controller = controller(file("M003;11/03/2024;21.00;12/03/2024;02.00;AB-123-CD;100",
				"M003;12/03/2024;06.00;12/03/2024;08.00;AB-123-CD;50"));
		assertEquals(1, controller.analyzeFile());
		List<String> days = new ArrayList<String>();
		List<String> rests = new ArrayList<String>();
		for (Jour day : controller.getDriverDays()) {
			days.add(day.getDate() + " " + day.getWork());
			rests.add(day.getRest() + " " + day.getEndTime());
		}
		// 3 hours on the 11th; on the 12th, 2 hours after midnight and 2 more in the morning
		assertEquals(List.of("2024-03-11 180", "2024-03-12 240"), days);
		// the rest around the work; the 11th ends at midnight, the 12th at 8:00
		assertEquals(List.of("1260 1440", "1200 480"), rests);
	}

	@Test
	public void dayAlreadyInTheBaseIsAnAnomalyThatCanBeIgnored() throws Exception {
		ImportActivityController first = controller(file("M004;11/03/2024;06.00;11/03/2024;10.00;AB-123-CD;100"));
		assertEquals(1, first.analyzeFile());
		assertTrue(first.getDriverDayAnomalies().isEmpty());
		assertTrue(first.save());

		// the anomaly is found as well for a driver whose card was never downloaded
		Transport.bdd.executeCmd("UPDATE t_conducteur SET DATE_DERNIER_TELECHARGEMENT=NULL WHERE CLE_CHAUFFEUR=4");
		Conducteur.loadList();
		ImportActivityController second = controller(file("M004;11/03/2024;08.00;11/03/2024;12.00;AB-123-CD;100"));
		assertEquals(1, second.analyzeFile());
		assertEquals(1, second.getDriverDayAnomalies().size());
		assertTrue(second.getDriverWarnings().isEmpty());
		DriverDayAnomaly anomaly = second.getDriverDayAnomalies().get(0);
		// merged by default; here kept as it is in the base
		assertEquals(ProcessType.MERGE, anomaly.getProcess());
		anomaly.setProcess(ProcessType.IGNORE);
		assertTrue(second.save());
		assertEquals(List.of("240 360 600"), rows("SELECT CONCAT(TRAVAIL, ' ', HEURE_DEBUT, ' ', HEURE_FIN) FROM BASE.t_jour WHERE CLE_CHAUFFEUR=4"));
	}
}
