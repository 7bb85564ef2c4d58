package transpo.system.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.CustomReport;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.LicenceManager;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Reports > custom service report and custom expense report: the dialogs write the services and
 * the expenses of the drivers over the period, and a custom report is saved to be chosen again.
 */
public class CustomReportDialogsTest {

	private static File folder;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("Perso");
		LicenceManager.getInstance();
		Transport.apiMode = 0;
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
		Transport.bdd.executeCmd("INSERT INTO type_contrat (CLE, DESIGNATION, HEURE_CONTRAT, DAILY_VALUE) VALUES (1, 'Temps plein', 9100, 420)");
		// ABEL has no contract type
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, CLE_TYPE_PAYE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, ARCHIVAGE)"
				+ " VALUES (1, 1, 1, 'MARTIN', 'Paul', 'M1', 0), (2, 1, 1, 'DURAND', 'Luc', 'M2', 0), (3, 1, 0, 'ABEL', 'Jean', 'M3', 0)");
		// days of activities as the downloads store them (ActiviteConducteur.toCondensed): driving
		// and work of 7h30 on the 3rd and 6th, 2h of driving on the 5th
		String day = "0005A09B2D0A503B528C305B618D989B6CCE103B7096809B", night = "0014A09BA516803B";
		Transport.bdd.executeCmd("INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, TRAVAIL, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, MODIFICATION, SUPPRESSION, ACTIVITIES)"
				+ " VALUES (1, '2026-11-03', 330, 120, 450, 360, 900, 0, 0, UNHEX('" + day + "')), (2, '2026-11-05', 120, 0, 120, 1320, 1440, 0, 0, UNHEX('" + night
				+ "')), (3, '2026-11-06', 330, 120, 450, 360, 900, 0, 0, UNHEX('" + day + "'))");
		Transport.bdd.executeCmd("INSERT INTO T_FRAIS (CLE, DESIGNATION, CODE, ACTIF, ARCHIVED) VALUES (1, 'Repas', 'REP', 1, 0), (2, 'Découcher', 'DEC', 1, 0)");
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_frais (CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, AUTOMATIC) VALUES"
				+ " (1, '2026-11-03', 1, 15, 0, 0), (1, '2026-11-04', 1, 15, 0, 0), (2, '2026-11-05', 2, 40, 0, 0)");
		folder = Files.createTempDirectory("custom").toFile();
		folder.deleteOnExit();
	}

	private static void period(Object dialog, String out) {
		Screens.<JTextField> field(dialog, "txtDateDebut").setText("01/11/2026");
		Screens.<JTextField> field(dialog, "txtDateFin").setText("30/11/2026");
		Screens.<JComboBox<?>> field(dialog, "cbTypeExport").setSelectedItem(out);
	}

	/** Générer, answering the file chooser and the messages, until the file is written and the progress bar closed. */
	private static List<String> generate(Object dialog, String name) throws Exception {
		File written = new File(folder, name + ".xls");
		Screens.answering(shown -> {
			for (JFileChooser chooser : Screens.all(shown, JFileChooser.class)) {
				chooser.setSelectedFile(new File(folder, name));
				chooser.approveSelection();
			}
			// messages, and the list of the drivers left out
			for (JOptionPane pane : Screens.all(shown, JOptionPane.class))
				pane.setValue(JOptionPane.OK_OPTION);
		}, () -> {
			Screens.<AbstractButton> field(dialog, "btnGenerer").doClick();
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end && (!written.exists() || progress()))
				pause();
		});
		List<String> cells = new ArrayList<String>();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(written))) {
			for (int sheet = 0; sheet < book.getNumberOfSheets(); sheet++)
				for (Row row : book.getSheetAt(sheet))
					for (Cell cell : row)
						cells.add(cell.toString().trim());
		}
		return cells;
	}

	private static boolean progress() {
		for (Window window : Window.getWindows())
			if (window instanceof ProgressBar && window.isShowing())
				return true;
		return false;
	}

	private static void pause() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Custom service report in xls: the service of each driver's days, in hours and minutes. */
	@Test
	public void servicesOfTheDriversAreWritten() throws Exception {
		CustomService dialog = new CustomService(null);
		period(dialog, "xls");
		List<String> cells = generate(dialog, "services");
		dialog.dispose();
		assertTrue(cells.toString(), cells.contains("07h30") && cells.contains("02h00"));
	}

	/**
	 * Aperçu then Enregistrer: the overview shows the first driver with services whose contract is
	 * known (ABEL, without contract, is left out); the report is stored with the columns shown and
	 * offered again.
	 */
	@Test
	public void customServiceReportIsSavedAndOfferedAgain() throws Exception {
		CustomService dialog = new CustomService(null);
		period(dialog, "pdf");
		Screens.<AbstractButton> field(dialog, "cbPrint").doClick();
		JTable overview = Screens.field(dialog, "tblData");
		List<String> shown = new ArrayList<String>();
		for (int column = 0; column < overview.getColumnCount(); column++)
			shown.add(String.valueOf(overview.getValueAt(0, column)));
		assertTrue(shown.toString(), shown.contains("02h00"));
		int columns = overview.getColumnCount();
		Screens.answering(Screens::first, () -> Screens.<AbstractButton> field(dialog, "btnSaveReport").doClick());
		dialog.dispose();
		for (Window window : Window.getWindows())
			if (window instanceof ProgressBar)
				window.dispose();

		String name = LanguageTranslator.getString("report.custom.service");
		List<String> names = new ArrayList<String>();
		for (CustomReport one : CustomReport.loadList(1)) {
			names.add(one.getName());
			if (name.equals(one.getName()))
				assertEquals(columns, one.getColumn().size());
		}
		assertEquals("[" + name + "]", names.toString());
		JComboBox<?> offered = Screens.field(new CustomService(null), "cbCustomReport");
		assertEquals(name, offered.getItemAt(1));

		// a property set on the report chosen again keeps the ones it has stored
		CustomReport chosen = CustomReport.loadList(1).get(0);
		chosen.getProperties();
		chosen.updateProperty("OUT", "pdf");
		assertTrue(chosen.update());
		chosen = CustomReport.loadList(1).get(0);
		chosen.updateProperty("FOOTER", "Page");
		assertTrue(chosen.update());
		chosen = CustomReport.loadList(1).get(0);
		assertEquals("pdf", chosen.getProperties().get("OUT"));
		assertEquals("Page", chosen.getProperties().get("FOOTER"));

		// a footer too long to be stored fails the save, and the report stays as it was
		chosen.updateProperty("FOOTER", new String(new char[300]).replace('\0', 'x'));
		assertFalse(chosen.update());
		assertEquals(1, CustomReport.loadList(1).size());
		chosen = CustomReport.loadList(1).get(0);
		assertEquals("Page", chosen.getProperties().get("FOOTER"));
		assertEquals(columns, chosen.getColumn().size());
	}

	/** Custom expense report in xls: the expenses of each driver by day, with their amounts. */
	@Test
	public void expensesOfTheDriversAreWritten() throws Exception {
		CustomExpenses dialog = new CustomExpenses(null);
		period(dialog, "xls");
		List<String> cells = generate(dialog, "frais");
		dialog.dispose();
		assertTrue(cells.toString(), cells.contains("05/11/2026") && cells.contains("REP") && cells.contains("DEC"));
	}

	/**
	 * Overtime box ticked, in xls: the footer of each driver's period shows the HE band of its
	 * service total, above the 100 minutes of HN_THRESHOLD (MARTIN 7h30 gives 350, DURAND 2h 20).
	 */
	@Test
	public void overtimeFooterShowsTheHeBand() throws Exception {
		CustomService dialog = new CustomService(null);
		period(dialog, "xls");
		Screens.<AbstractButton> field(dialog, "cbPrint").doClick();
		for (Window window : Window.getWindows())
			if (window instanceof ProgressBar)
				window.dispose();
		Screens.<AbstractButton> field(dialog, "cbHS").doClick();
		List<String> cells = generate(dialog, "heures");
		dialog.dispose();
		assertTrue(cells.toString(), cells.contains("350") && cells.contains("20"));
	}
}
