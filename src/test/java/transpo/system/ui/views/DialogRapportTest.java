package transpo.system.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.sf.jasperreports.view.JasperViewer;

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

import transport.report.DayExportPaieOnline;
import transport.report.DynamicExpenseSynthesis;

/**
 * Reports > Rapports: the report dialog lists the reports of its mode from the rows the schema
 * ships, and writes the chosen one from its template in the export format chosen.
 */
public class DialogRapportTest {

	private static File folder;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("Rapports");
		LicenceManager.getInstance();
		Transport.apiMode = 0;
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon'), (2, 'Paris'), (3, 'Lille')");
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, ARCHIVAGE)"
				+ " VALUES (1, 1, 'MARTIN', 'Paul', 'M1', 0), (2, 1, 'DURAND', 'Luc', 'M2', 0)");
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, CONDUITE, TRAVAIL, SERVICE, AMPLITUDE, DISTANCE) VALUES"
				+ " (1, '2026-11-03 06:00', '2026-11-03 15:00', 300, 120, 450, 540, 320), (2, '2026-11-05 07:00', '2026-11-05 12:00', 200, 70, 270, 300, 150)");
		// MARTIN has a contract with weekly overtime; DURAND, first by name, has none
		Transport.bdd.executeCmd("INSERT INTO type_contrat (CLE, DESIGNATION, SEUIL_HN, SEUIL_HE, SEUIL_HS25, CALCULATION_TYPE, HEURE_CONTRAT, DAILY_VALUE, HEURE_MAXIMUM, GARANTIE)"
				+ " VALUES (1, 'Hebdo', 2100, 2340, 2580, 1, 2100, 420, 2880, 0)");
		Transport.bdd.executeCmd("UPDATE t_conducteur SET CLE_TYPE_PAYE = 1 WHERE CLE_CHAUFFEUR = 1");
		// the window that the warning of a report without its requirements shows over
		TestBases.desktop();
		folder = Files.createTempDirectory("reports").toFile();
		folder.deleteOnExit();
	}

	private static DialogRapport dialog(String report, String out, String from, String to) {
		DialogRapport dialog = new DialogRapport(null, BddTransport.getInstance());
		Screens.<JComboBox<?>> field(dialog, "cbRapport").setSelectedItem(report);
		Screens.<JTextField> field(dialog, "txtDateDebut").setText(from);
		Screens.<JTextField> field(dialog, "txtDateFin").setText(to);
		Screens.<JComboBox<?>> field(dialog, "cbTypeExport").setSelectedItem(out);
		return dialog;
	}

	/** Clicks Valider, answering the dialogs that show, until done and the generation thread has closed its progress bar, for a minute at most. */
	private static void send(DialogRapport dialog, Consumer<Dialog> answers, BooleanSupplier done) {
		Screens.answering(answers, () -> {
			Screens.button(dialog, LanguageTranslator.getString("button.valid")).doClick();
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end && !done.getAsBoolean())
				pause();
			// a report that fails leaves its progress bar
			while (System.currentTimeMillis() < end && showing(ProgressBar.class))
				pause();
		});
		dialog.dispose();
	}

	/** Answers the file chooser with the file, and the warning listing the drivers left out (whose list holds buttons of its own) with OK. */
	private static Consumer<Dialog> warnedChoosing(File file) {
		return window -> {
			for (JOptionPane pane : Screens.all(window, JOptionPane.class)) {
				pane.setValue(JOptionPane.OK_OPTION);
				return;
			}
			Screens.choosing(file).accept(window);
		};
	}

	private static boolean showing(Class<?> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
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

	private static List<String> reports(DialogRapport dialog) {
		JComboBox<?> reports = Screens.field(dialog, "cbRapport");
		List<String> names = new ArrayList<String>();
		for (int x = 0; x < reports.getItemCount(); x++)
			names.add(reports.getItemAt(x).toString());
		return names;
	}

	/** Services par conducteur, as csv: one page of services per driver, from the services of the period. */
	@Test
	public void servicesOfEachDriverAreWritten() throws Exception {
		File written = new File(folder, "services.csv");
		send(dialog("Services par conducteur", "csv", "01/11/2026", "30/11/2026"), Screens.choosing(new File(folder, "services")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.matches("(?s).*NOM_CONDUCTEUR;+DURAND;.*;270;.*NOM_CONDUCTEUR;+MARTIN;.*;450;.*"));
		assertTrue(csv.contains("DATE_DEBUT;;01/11/2026"));
	}

	/** Services: a driver whose services cannot be computed (a day with an activity of a deleted type) is left out and warned of, not shown with the services before that day only. */
	@Test
	public void driverWhoseServicesFailIsLeftOut() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO t_type_activite (ID, CODE, DESIGNATION, COULEUR, PERCENTAGE, MODIFICATION_LEVEL, GENERE_HS, GENERE_RC, REST, SHOW_PAID, DELETED, MODIFIABLE)"
				+ " VALUES (8, 'EF', 'EFFACEE', 0, 100, 0, 0, 0, 0, 1, 1, 1)");
		for (int day = 2; day <= 4; day++) {
			String date = "2027-03-0" + day;
			int type = day == 3 ? 8 : 1;
			java.io.ByteArrayOutputStream blob = new java.io.ByteArrayOutputStream();
			blob.write(new fr.bradevio.data.bdd.ActiviteConducteur(0, 1, 4, null, 0, 360, 360, date, null, null, "INSEREE", "SEUL", "CONDUCTEUR", 0).getCondensedRepresentation());
			blob.write(new fr.bradevio.data.bdd.ActiviteConducteur(0, 1, type, null, 360, 720, 360, date, null, null, "INSEREE", "SEUL", "CONDUCTEUR", 0).getCondensedRepresentation());
			blob.write(new fr.bradevio.data.bdd.ActiviteConducteur(0, 1, 4, null, 720, 1440, 720, date, null, null, "INSEREE", "SEUL", "CONDUCTEUR", 0).getCondensedRepresentation());
			java.sql.PreparedStatement stm = Transport.bdd.getConnection().prepareStatement("INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, DISTANCE, ACTIVITIES, MODIFICATION, SUPPRESSION) VALUES (1, ?, 0, 0, ?, 0, 0)");
			stm.setString(1, date);
			stm.setBytes(2, blob.toByteArray());
			stm.executeUpdate();
		}
		java.util.Vector<Conducteur> drivers = new java.util.Vector<Conducteur>();
		for (Conducteur one : Conducteur.loadList())
			if (one.getCleConducteur() == 1)
				drivers.add(one);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BEGIN", new SimpleDateFormat("yyyy-MM-dd").parse("2027-03-01"));
		params.put("END", new SimpleDateFormat("yyyy-MM-dd").parse("2027-03-31"));
		transport.report.DynamicService services = new transport.report.DynamicService();
		services.setValues(null, null, new java.util.Vector<Agence>(), drivers, null, params);
		services.buildData();
		assertEquals("[]", drivers.toString());
	}

	/** Alerte des infractions: an offence of the period at the alert level that its part's thresholds give. */
	@Test
	public void offenceAlertIsBuilt() throws Exception {
		// a daily drive of 10h20 in the raw calculation (the dialog's default), past the serious threshold of 10h
		Transport.bdd.executeCmd("INSERT INTO offence (DRIVER_ID, DAY, HOUR, OFFENCE_PART_ID, THRESHOLD, ON_UPDATED, TYPE, COST)"
				+ " VALUES (1, '2026-11-03', 900, 4, 620, 1, 2, 135)");
		File written = new File(folder, "alert.csv");
		send(dialog("Alerte des infractions", "csv", "01/11/2026", "30/11/2026"), Screens.choosing(new File(folder, "alert")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("03/11/2026;10h20;;Conduite journalière;135"));
	}

	/** Export des absences: a day type whose code is longer than four characters is written as it is. */
	@Test(timeout = 60000)
	public void absenceWithALongCodeIsExported() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO t_jour_type (CLE, CODE, DESIGNATION, EXPORT) VALUES (50, 'FORMA', 'Formation', 1)");
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_conducteur (CLE_CHAUFFEUR, CLE_JOUR_TYPE, DATE_JOUR, DUREE, TYPE) VALUES (1, 50, '2026-11-10', 420, 1)");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BEGIN", new SimpleDateFormat("dd/MM/yyyy").parse("01/11/2026"));
		params.put("END", new SimpleDateFormat("dd/MM/yyyy").parse("30/11/2026"));
		params.put("OUT", "csv");
		params.put("DESTINATION", folder.getPath());
		DayExportPaieOnline export = new DayExportPaieOnline(folder.getPath());
		export.setValues(new ProgressBar((JFrame) null, "Export"), null, Agence.getList(), Conducteur.loadList(), null, params);
		Transport.apiMode = 1;
		try {
			export.process();
		} finally {
			Transport.apiMode = 0;
		}
		String txt = new String(Files.readAllBytes(new File(folder, DayExportPaieOnline.DAY_FILE).toPath()), StandardCharsets.UTF_8);
		assertTrue(txt, txt.contains("M1;FORMA;10/11/2026;10/11/2026"));
	}

	/** Synthèse des frais, its overview: the lines of the first agency with expenses stay in the table. */
	@Test
	public void expenseSynthesisOverviewKeepsItsLines() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO T_FRAIS (CLE, DESIGNATION, CODE, ARCHIVED) VALUES (60, 'Repas', 'REP', 0)");
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_frais (CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT) VALUES (1, '2027-01-12', 60, 15.5)");
		fr.bradevio.data.bdd.ExpensesType.setList(null);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("BEGIN", new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2027"));
		params.put("END", new SimpleDateFormat("dd/MM/yyyy").parse("31/01/2027"));
		DynamicExpenseSynthesis synthesis = new DynamicExpenseSynthesis();
		synthesis.setValues(null, null, Agence.getList(), Conducteur.loadList(), null, params);
		JTable table = new JTable();
		synthesis.showOverview(table);
		assertEquals(1, table.getRowCount());
	}

	/** Suivi des heures over a period ending mid-week: the hours of that last partial week count, its paid absence too, in hours. */
	@Test
	public void lastPartialWeekIsCounted() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO t_jour_type (CLE, CODE, DESIGNATION, PAYE, GENERE_HS) VALUES (51, 'FOR', 'Formation payée', 1, 0)");
		Transport.bdd.executeCmd("INSERT INTO t_lien_jour_conducteur (CLE_CHAUFFEUR, CLE_JOUR_TYPE, DATE_JOUR, DUREE, TYPE) VALUES (1, 51, '2026-11-04', 420, 0)");
		fr.bradevio.data.bdd.JourType.setList(null);
		File written = new File(folder, "hours.csv");
		send(dialog("Suivi des heures", "csv", "02/11/2026", "04/11/2026"), warnedChoosing(new File(folder, "hours")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		// HEURE_SERVICE begins the line after the driver's, then HEURE_AMPLITUDE, HEURE_NUIT and OTHER (the paid absence)
		assertTrue(csv, csv.matches("(?s).*MARTIN;Paul;;Hebdo;[^\\n]*\n7\\.5;0\\.0;;0\\.0;7\\.0;.*"));
	}

	/** Export de paie: a first driver without contract type is only warned of, the next one is exported. */
	@Test
	public void driverWithoutContractIsPassedOver() throws Exception {
		File written = new File(folder, "pay.csv");
		send(dialog("Export de paie", "csv", "01/11/2026", "30/11/2026"), warnedChoosing(new File(folder, "pay")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("M1;MARTIN Paul;") && !csv.contains("DURAND"));
	}

	/** Heures traction: the Saturday hours of a night driver count once in his worked time. */
	@Test
	public void saturdayHoursOfTractionCountOnce() throws Exception {
		Transport.bdd.executeCmd("UPDATE t_conducteur SET NIGHT_DAY = 2 WHERE CLE_CHAUFFEUR = 1");
		// a Tuesday of 7h30 and a Saturday of 5h00
		Transport.bdd.executeCmd("INSERT INTO t_service (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, CONDUITE, TRAVAIL, SERVICE, AMPLITUDE, DISTANCE) VALUES"
				+ " (1, '2026-12-01 06:00', '2026-12-01 15:00', 300, 150, 450, 540, 320), (1, '2026-12-05 07:00', '2026-12-05 12:00', 200, 100, 300, 300, 150)");
		File written = new File(folder, "traction.csv");
		send(dialog("Heures traction", "csv", "01/12/2026", "06/12/2026"), warnedChoosing(new File(folder, "traction")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("Paul;MARTIN;;M1;2;2;4;750;"));
	}

	/** Accidents incomplets for two agencies of three: the accidents of the third are left out. */
	@Test
	public void unfilledAccidentsOfTheChosenAgencies() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO ACCIDENT (IDENTIFICATION_NUMBER, AGENCY_ID, DAY) VALUES ('CONSTAT-LYON', 1, '2026-11-10'), ('CONSTAT-PARIS', 2, '2026-11-12'), ('CONSTAT-LILLE', 3, '2026-11-14')");
		DialogRapport dialog = dialog("Accidents incomplets", "csv", "01/11/2026", "30/11/2026");
		MultiListBoxModel<?> agencies = Screens.<JMultiListBox<?>> field(dialog, "mbAgency").getModel();
		// all are ticked at first: Lille is unticked
		for (int row = 1; row < agencies.getSize(); row++)
			if (agencies.getElementAt(row).toString().equals("Lille"))
				agencies.removeSelectionInterval(row, row);
		File written = new File(folder, "accidents.csv");
		send(dialog, warnedChoosing(new File(folder, "accidents")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("CONSTAT-LYON") && csv.contains("CONSTAT-PARIS") && !csv.contains("CONSTAT-LILLE"));
	}

	/** Modifications: a modified day whose modified version is no longer stored leaves the driver's other modified days in the report. */
	@Test
	public void modifiedDayWithoutItsVersionIsPassedOver() throws Exception {
		String day = "0005A09B2D0A503B528C305B618D989B6CCE103B7096809B", night = "0014A09BA516803B";
		Transport.bdd.executeCmd("INSERT INTO t_jour (CLE_CHAUFFEUR, DATE_JOUR, MODIFICATION, SUPPRESSION, ACTIVITIES)"
				+ " VALUES (1, '2026-10-06', 1, 0, UNHEX('" + day + "')), (1, '2026-10-07', 1, 0, UNHEX('" + day + "'))");
		Transport.bdd.executeCmd("INSERT INTO t_jour_modifie (CLE_CHAUFFEUR, DATE_JOUR, MODIFICATION, SUPPRESSION, ACTIVITIES, CURRENT_VALUE)"
				+ " VALUES (1, '2026-10-06', 1, 0, UNHEX('" + night + "'), 1)");
		File written = new File(folder, "modifications.csv");
		send(dialog("Modifications", "csv", "01/10/2026", "31/10/2026"), warnedChoosing(new File(folder, "modifications")), written::exists);
		String csv = new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
		// the driving of the 6th beside the night driving that replaced it
		assertTrue(csv, csv.contains("MARTIN") && csv.contains(";360;660;CONDUITE;300;1320"));
	}

	/** Cancelling the save dialog writes nothing, not even in the folder chosen last. */
	@Test
	public void cancelledSaveWritesNothing() {
		java.util.prefs.Preferences.userRoot().node("TIMS").node("DIRECTORY").put("RAPPORT", folder.getPath());
		final boolean[] cancelled = { false };
		send(dialog("Services par conducteur", "csv", "01/11/2026", "30/11/2026"), window -> {
			for (JFileChooser chooser : Screens.all(window, JFileChooser.class)) {
				chooser.cancelSelection();
				cancelled[0] = true;
				return;
			}
			Screens.first(window);
		}, () -> cancelled[0]);
		assertEquals("[]", java.util.Arrays.toString(folder.list((dir, name) -> name.startsWith("Services par conducteur"))));
	}

	/** Only the reports of the mode ticked, drivers or vehicles, are offered. */
	@Test
	public void reportsOfTheModeAreListed() {
		DialogRapport dialog = new DialogRapport(null, BddTransport.getInstance());
		List<String> drivers = reports(dialog);
		assertTrue(drivers.contains("Services par conducteur"));
		assertFalse(drivers.contains("Location des véhicules"));
		Screens.<AbstractButton> field(dialog, "rbVehicule").doClick();
		assertEquals("[Infractions des véhicules, Location des véhicules, TIPP des véhicules]", reports(dialog).toString());
		dialog.dispose();
	}

	/** An end before the start is refused before anything is generated. */
	@Test
	public void invertedPeriodIsRefused() {
		final List<String> messages = new ArrayList<String>();
		send(dialog("Services par conducteur", "csv", "30/11/2026", "01/11/2026"), window -> {
			for (JOptionPane pane : Screens.all(window, JOptionPane.class))
				messages.add(String.valueOf(pane.getMessage()));
			if (!Screens.all(window, JFileChooser.class).isEmpty())
				messages.add("file chooser");
			Screens.first(window);
		}, () -> !messages.isEmpty());
		pause();
		assertEquals("[" + LanguageTranslator.getString("message.inputError") + "]", messages.toString());
	}

	/** The other formats of the dialog: the xls template, the pdf file and the screen viewer. */
	@Test
	public void otherFormatsAreWritten() throws Exception {
		File xls = new File(folder, "services.xls");
		send(dialog("Services par conducteur", "xls", "01/11/2026", "30/11/2026"), Screens.choosing(new File(folder, "services")), xls::exists);
		List<String> cells = new ArrayList<String>();
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
			for (int sheet = 0; sheet < book.getNumberOfSheets(); sheet++)
				for (Row row : book.getSheetAt(sheet))
					for (Cell cell : row)
						cells.add(cell.toString());
		}
		assertTrue(cells.toString(), cells.contains("MARTIN") && cells.contains("DURAND") && cells.contains("450"));

		File pdf = new File(folder, "services.pdf");
		send(dialog("Services par conducteur", "pdf", "01/11/2026", "30/11/2026"), Screens.choosing(new File(folder, "services")), pdf::exists);
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.US_ASCII));

		send(dialog("Services par conducteur", "écran", "01/11/2026", "30/11/2026"), Screens::first, () -> showing(JasperViewer.class));
		assertTrue(showing(JasperViewer.class));
		for (Window window : Window.getWindows())
			if (window instanceof JasperViewer)
				window.dispose();
	}
}
