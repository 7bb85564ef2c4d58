/*
 * Drives the Vehicles and Parameters > Vehicles actions against one test company and checks what
 * they write to its database. Each action gets the shared main window and database through
 * action() before actionPerformed(null) opens its dialog. A dialog is then either found with
 * shown() and driven by its fields, or answered from within Screens.answering, which also answers
 * the confirmations and messages it raises. Results are read back with row(). All tests share this
 * company, so the queries without a WHERE clause depend on this test being the only one that
 * writes to that table.
 */
package transpo.system.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.modele.LMVehicle;
import transpo.system.ui.modele.TMInjuried;
import transpo.system.ui.modele.TMRepair;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogAccident;
import transpo.system.ui.views.DialogConsumptionEvaluation;
import transpo.system.ui.views.DialogInterventionType;
import transpo.system.ui.views.ParametersTable;
import transpo.system.ui.views.export.DialogExportVehicule;
import transpo.system.ui.views.vehicule.DialogCreationVehicule;
import transpo.system.ui.views.vehicule.DialogSupprimerVehicule;
import transpo.system.util.Constants;

/**
 * The Vehicles menu and the Parameters > Vehicles menu, started by their actions as the menu
 * starts them in the desktop program (behind the licence check), on a company with one agency.
 */
public class VehicleMenuTest {

	/**
	 * Set once in start() and given to every action as its "appli" value.
	 */
	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		// The company comes first so that the agency row and every later write go into its
		// database.
		TestBases.company("veh menu");
		Transport.bdd.executeCmd("INSERT INTO t_agence (CLE_AGENCE, DES_AGENCE) VALUES (1, 'Lyon')");
		// The agency with key 1 is the one that vehicle() and the accident test use, and that the
		// CLE_AGENCE checks expect.
		frame = TestBases.desktop();
	}

	/**
	 * The actions read the main window from "appli" and the database from "bdd". The action itself
	 * is returned so that a call can be chained straight onto actionPerformed(null).
	 */
	private static <T extends AbstractAction> T action(T action) {
		action.putValue("appli", frame);
		action.putValue("bdd", Transport.bdd);
		return action;
	}

	/**
	 * Joins the first row's columns with single spaces, so "Camion 1", 1 and 5 give "Camion 1 1
	 * 5". A SQL NULL shows up as the text "null", and null is returned only when there is no row
	 * at all.
	 */
	private static String row(String sql) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery(sql);
		if (!rs.next())
			return null;
		String row = "";
		for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++)
			row += (x == 1 ? "" : " ") + rs.getString(x);
		return row;
	}

	/** The window of that kind that the action has just shown. */
	private static <T extends Window> T shown(Class<T> type) {
		// If several windows of the type are showing, the last one that getWindows() lists is
		// kept.
		T found = null;
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				found = type.cast(window);
		if (found == null)
			throw new AssertionError("no " + type.getSimpleName() + " shown");
		return found;
	}

	/** A vehicle of the agency, its fields set as the creation dialog sets them. */
	private static Vehicule vehicle(String registration, String designation) {
		// The text fields get empty strings rather than being left unset, just as the creation
		// dialog sets them.
		Vehicule vehicle = new Vehicule();
		vehicle.setRegistrationNumber(registration);
		vehicle.setDesignation(designation);
		vehicle.setIdentificationNumber("");
		vehicle.setAgencyId(1);
		vehicle.setBrand("Volvo");
		vehicle.setCategory("");
		vehicle.setComment("");
		vehicle.setDateEntree("");
		vehicle.setDateSortie("");
		// Insert has to succeed, because the tests later use getCleVehicule() as the row key.
		assertTrue(vehicle.insert());
		return vehicle;
	}

	/** Saves the creation dialog as it is filled, the answers to anything else being their first button. */
	private static void saveCreation(Dialog dialog) {
		// Passed to Screens.answering, so the import's creation dialog is saved and any other
		// dialog is answered by its first button.
		if (dialog instanceof DialogCreationVehicule)
			Screens.<JButton> field(dialog, "btnSave").doClick();
		else
			Screens.first(dialog);
	}

	/** Vehicles > Create: the type is defined from the dialog itself, over it, and given to the vehicle. */
	@Test
	public void createdVehicleTakesTheTypeDefinedFromItsDialog() throws Exception {
		// The array lets the answering lambda hand back the type dialog it found.
		final ParametersTable[] types = { null };
		Screens.answering(dialog -> {
			if (dialog instanceof DialogCreationVehicule) {
				Screens.<JTextField> field(dialog, "txtDesignation").setText("Camion 1");
				Screens.<JTextField> field(dialog, "txtImmatriculation").setText("AA-100-AA");
				// The type list opened by btnAddType is looked for among this dialog's owned
				// windows, so the one showing over the creation dialog is the one taken.
				Screens.<JButton> field(dialog, "btnAddType").doClick();
				for (Window owned : dialog.getOwnedWindows())
					if (owned instanceof ParametersTable && owned.isShowing())
						types[0] = (ParametersTable) owned;
				Screens.<JTextField> field(types[0], "txtType").setText("Tracteur");
				Screens.<JButton> field(types[0], "btnAdd").doClick();
				types[0].dispose();
				// The new type is chosen by its name. TYPE_ID is then checked against the ID
				// stored for that name.
				Screens.<JComboBox<?>> field(dialog, "cbType").setSelectedItem("Tracteur");
				saveCreation(dialog);
			} else
				Screens.first(dialog);
		}, () -> action(new CreerVehicule()).actionPerformed(null));
		// Proves that the type dialog really opened over the creation dialog.
		assertTrue(types[0] != null);
		// The expected TYPE_ID is read from the database, so the check holds whatever ID the new
		// type gets.
		assertEquals("Camion 1 1 " + row("SELECT ID FROM VEHICLE_TYPE WHERE NAME = 'Tracteur'"),
				row("SELECT DESIGNATION_VEHICULE, CLE_AGENCE, TYPE_ID FROM t_vehicule WHERE N_IMMATRICULATION = 'AA-100-AA'"));
	}

	/** Vehicles > Create, closed by its close box: the dialog no longer follows the changes of the data. */
	@Test
	public void creationClosedByItsCloseBoxLeavesTheDataListeners() throws Exception {
		final DialogCreationVehicule[] closed = { null };
		Screens.answering(dialog -> {
			if (dialog instanceof DialogCreationVehicule) {
				closed[0] = (DialogCreationVehicule) dialog;
				// Sends the same closing event that the close box sends.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			} else
				Screens.first(dialog);
		}, () -> action(new CreerVehicule()).actionPerformed(null));
		// The model is taken before the change event is fired. An identical model afterwards is
		// read as a sign that the closed dialog no longer reacts to VEHICLE_TYPE changes.
		Object types = Screens.<JComboBox<?>> field(closed[0], "cbType").getModel();
		Transport.bdd.fireDBChanged(new BddEvent("VEHICLE_TYPE", Constants.ACTION_TYPE.CREATE));
		assertSame(types, Screens.<JComboBox<?>> field(closed[0], "cbType").getModel());
	}

	/** Vehicles > Delete: the vehicle chosen in the list, once confirmed. */
	@Test
	public void deletedVehicleLeavesTheCompany() throws Exception {
		// Two vehicles are created, so the test shows that only the one selected in the list is
		// removed.
		Vehicule kept = vehicle("BB-201-BB", "Camion 21");
		Vehicule deleted = vehicle("BB-202-BB", "Camion 22");
		action(new SupprimerVehicule()).actionPerformed(null);
		final DialogSupprimerVehicule dialog = shown(DialogSupprimerVehicule.class);
		JList<?> list = Screens.field(dialog, "listeVehicule");
		// Selects the list entry by its vehicle key, whatever order the list shows.
		for (int x = 0; x < list.getModel().getSize(); x++)
			if (((Vehicule) ((LMVehicle) list.getModel()).get(x)).getCleVehicule() == deleted.getCleVehicule())
				list.setSelectedIndex(x);
		// supprimerVehicule is called directly, and the confirmation it raises is answered by its
		// first button.
		Screens.answering(Screens::first, dialog::supprimerVehicule);
		dialog.dispose();
		assertNull(row("SELECT * FROM t_vehicule WHERE CLE_VEHICULE = " + deleted.getCleVehicule()));
		assertEquals("BB-201-BB", row("SELECT N_IMMATRICULATION FROM t_vehicule WHERE CLE_VEHICULE = " + kept.getCleVehicule()));
	}

	/**
	 * Vehicles > Export writes the file of the vehicle where the program runs; Vehicles > Import
	 * reads it back and creates the vehicle again from its registration number, with the speed
	 * records of the file.
	 */
	@Test
	public void exportedVehicleIsImportedBack() throws Exception {
		Vehicule exported = vehicle("CC-300-CC", "Camion 3");
		// its brand and family never given, as the server's unit import leaves them
		Transport.bdd.executeCmd("UPDATE t_vehicule SET MARQUE = NULL, FAMILLE = NULL WHERE CLE_VEHICULE = " + exported.getCleVehicule());
		action(new ExportVehicule()).actionPerformed(null);
		DialogExportVehicule dialog = shown(DialogExportVehicule.class);
		JList<?> list = Screens.field(dialog, "listeVehicule");
		for (int x = 0; x < list.getModel().getSize(); x++)
			if (((Vehicule) ((LMVehicle) list.getModel()).get(x)).getCleVehicule() == exported.getCleVehicule())
				list.setSelectedIndex(x);
		// The period is typed as dd/MM/yyyy and covers all of 2024.
		Screens.<JTextField> field(dialog, "txtDebut").setText("01/01/2024");
		Screens.<JTextField> field(dialog, "txtFin").setText("31/12/2024");
		dialog.runExport();
		dialog.dispose();
		// The export writes to the working directory. The file name is the registration and the
		// designation, each followed by two spaces, then a fixed suffix.
		File written = new File("CC-300-CC  Camion 3  2.8.0.taf");
		assertTrue(written.exists());
		// Moved into a temporary directory so the working directory is left empty, and deleted
		// when the JVM exits.
		final File file = new File(Files.createTempDirectory("tims-export").toFile(), written.getName());
		Files.move(written.toPath(), file.toPath());
		file.deleteOnExit();
		// a speed record of the unit, added to the file as the program writes it (the bytes of
		// a date of January 2027 read as UTF-8 make one character of two)
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			// write must give back a non-null result. The 130 and the card number given here are
			// the values checked after the import.
			assertNotNull(new UevSpeed(0, 0, ConversionTime.stringToDate("2027-01-20 13:00", "yyyy-MM-dd HH:mm"),
					ConversionTime.stringToDate("2027-01-20 13:02", "yyyy-MM-dd HH:mm"), 1, 0, 130, 92, "1000000000000100", 3).write(out));
		}

		// Deleted first, so the import has to create the vehicle again from the file.
		assertTrue(exported.delete());
		Screens.answering(dialog2 -> {
			// If the dialog holds a file chooser, the exported file is chosen and approved, and
			// the return skips saveCreation. Any other dialog, such as the import's creation
			// dialog, goes to saveCreation.
			for (JFileChooser chooser : Screens.all(dialog2, JFileChooser.class)) {
				chooser.setSelectedFiles(new File[] { file });
				chooser.approveSelection();
				return;
			}
			saveCreation(dialog2);
		}, () -> action(new ImportVehicule()).actionPerformed(null));
		assertEquals("CC-300-CC 1", row("SELECT N_IMMATRICULATION, CLE_AGENCE FROM t_vehicule WHERE N_IMMATRICULATION = 'CC-300-CC'"));
		// The speed record is found through the registration number, not the deleted vehicle's
		// key.
		assertEquals("2027-01-20 13:00:00.0 2027-01-20 13:02:00.0 130 1000000000000100", row("SELECT DATE_DEBUT, DATE_FIN, SPEED_MAX, NUM_CARTE_COND"
				+ " FROM t_speed_uev s JOIN t_vehicule v ON v.CLE_VEHICULE = s.CLE_VEHICULE WHERE N_IMMATRICULATION = 'CC-300-CC'"));
	}

	/**
	 * Vehicles > Accidents: refused without a description; then saved with its garage, repair and
	 * injured person, its hours read back as typed.
	 */
	@Test
	public void accidentIsSavedWithItsGarageRepairAndInjured() throws Exception {
		Vehicule vehicle = vehicle("DD-400-DD", "Camion 4");
		Transport.bdd.executeCmd("INSERT INTO t_conducteur (CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ARCHIVAGE) VALUES (1, 'DUPONT', 'Jean', 0)");
		// The driver just inserted is taken as the highest driver key.
		int driver = Integer.parseInt(row("SELECT MAX(CLE_CHAUFFEUR) FROM t_conducteur"));
		// Creates garage 1, which the dialog's combo later selects by its name.
		assertTrue(new fr.bradevio.data.bdd.Garage().compareAndUpdate(1, "Garage du Nord", "GN", "", "", "Lyon", "", "", "", false));

		// Opens the accident dialog for agency 1, the new driver and the vehicle.
		action(new Accident(1, driver, vehicle.getCleVehicule())).actionPerformed(null);
		final DialogAccident dialog = shown(DialogAccident.class);
		Screens.<JTextDate> field(dialog, "txtDate").setText("05/03/2024");
		Screens.<JTextHour> field(dialog, "txtHour").setText("09h30");
		Screens.<JTextField> field(dialog, "txtPlace").setText("Villeurbanne");
		Screens.<JTextField> field(dialog, "txtInsuranceType").setText("Tous risques");
		Screens.<JTextField> field(dialog, "txtInsuranceCode").setText("TR7");
		Screens.<JComboBox<?>> field(dialog, "cbGarage").setSelectedItem("Garage du Nord");
		Screens.<JTextField> field(dialog, "txtGarageIn").setText("06/03/2024");
		Screens.<JTextHour> field(dialog, "txtGarageHour").setText("14h00");
		// Each add button appends a row, which is then filled at row 0 through the table model.
		Screens.<JButton> field(dialog, "btnRepair").doClick();
		TMRepair repairs = (TMRepair) Screens.<JTable> field(dialog, "tblRepair").getModel();
		repairs.setValueAt("Pare-choc", 0, 0);
		repairs.setValueAt("500", 0, 1);
		// The injury box is ticked before an injured person is added.
		Screens.<AbstractButton> field(dialog, "cbInjury").doClick();
		Screens.<JButton> field(dialog, "btnInjured").doClick();
		TMInjuried injured = (TMInjuried) Screens.<JTable> field(dialog, "tblInjuried").getModel();
		injured.setValueAt("Paul", 0, 1);
		injured.setValueAt("Martin", 0, 2);
		// The save button is found by its translated label rather than by a field name.
		final AbstractButton save = Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save"));

		// no description: nothing is written and the dialog stays
		save.doClick();
		// With no description, no ACCIDENT row may exist.
		assertNull(row("SELECT * FROM ACCIDENT"));
		Screens.<JTextArea> field(dialog, "txtDescription").setText("Choc arrière");
		// a cost that is not a number: told, nothing is written and no transaction is left open
		Screens.<JTextField> field(dialog, "txtRcCost").setText("douze");
		// The message about the bad cost is answered by its first button.
		Screens.answering(Screens::first, save::doClick);
		assertNull(row("SELECT * FROM ACCIDENT"));
		// Auto-commit being back on shows that the refused save left no transaction open.
		assertTrue(Transport.bdd.getConnection().getAutoCommit());
		// An empty cost is accepted, and whatever dialog the save raises is answered by its first
		// button.
		Screens.<JTextField> field(dialog, "txtRcCost").setText("");
		Screens.answering(Screens::first, save::doClick);

		assertEquals("2024-03-05 09:30 Villeurbanne Tous risques TR7 2024-03-06 14:00", row("SELECT DATE_FORMAT(DAY, '%Y-%m-%d %H:%i'), PLACE,"
				+ " INSURANCE_TYPE, INSURANCE_CODE, DATE_FORMAT(GARAGE_IN, '%Y-%m-%d %H:%i') FROM ACCIDENT WHERE VEHICLE_ID = " + vehicle.getCleVehicule()));
		// This is the only accident, so its ID is read from the first row.
		String accident = row("SELECT ID FROM ACCIDENT");
		assertEquals("Pare-choc 500", row("SELECT PURPOSE, TOTAL_COST FROM REPAIRING WHERE ACCIDENT_ID = " + accident));
		assertEquals("Paul Martin", row("SELECT FIRST_NAME, LAST_NAME FROM INJURED WHERE ACCIDENT_ID = " + accident));
		// the accident sheet shown on saving names the injured person
		String sheet = null;
		// The viewer's print is reached through its "viewer" and "viewerContext" fields and
		// exported to XML. The injured person appears there as last name then first name.
		for (Window window : Window.getWindows())
			if (window instanceof net.sf.jasperreports.view.JasperViewer && window.isShowing()) {
				net.sf.jasperreports.swing.JRViewerController viewer = Screens.field(Screens.field(window, "viewer"), "viewerContext");
				sheet = net.sf.jasperreports.engine.JasperExportManager.exportReportToXml(viewer.getJasperPrint());
			}
		assertTrue(sheet, sheet != null && sheet.contains("Martin Paul"));
		// read back by the vehicle's accident tab as it was typed
		fr.bradevio.data.bdd.Accident stored = fr.bradevio.data.bdd.Accident.loadList(null, vehicle).get(0);
		assertEquals("05/03/2024 09h30", ConversionTime.dateToString(stored.getDay(), "dd/MM/yyyy HH'h'mm"));
		assertEquals("06/03/2024 14h00", ConversionTime.dateToString(stored.getGarageIn(), "dd/MM/yyyy HH'h'mm"));
	}

	/** Parameters > Vehicles > types, bodies, models and assignments: a value added, then archived. */
	@Test
	public void vehicleParametersAreAddedThenArchived() throws Exception {
		// Actions and tables are paired by index.
		AbstractAction[] actions = { new VehicleType(), new VehicleBody(), new VehicleModel(), new VehicleAffectation() };
		String[] tables = { "VEHICLE_TYPE", "BODY_TYPE", "VEHICLE_MODEL", "VEHICLE_AFFECTATION" };
		for (int x = 0; x < actions.length; x++) {
			action(actions[x]).actionPerformed(null);
			ParametersTable dialog = shown(ParametersTable.class);
			Screens.<JTextField> field(dialog, "txtType").setText("Benne");
			Screens.<JButton> field(dialog, "btnAdd").doClick();
			// The code is the first three letters, "Ben", and ARCHIVED starts at 0. The table name
			// is the assertion message, so a failure shows which parameter broke.
			assertEquals(tables[x], "Benne Ben 0", row("SELECT NAME, CODE, ARCHIVED FROM " + tables[x]));
			Screens.<JList<?>> field(dialog, "listType").setSelectedValue("Benne", false);
			// delete() is called directly. The row stays and only ARCHIVED becomes 1.
			dialog.delete();
			dialog.dispose();
			assertEquals(tables[x], "Benne Ben 1", row("SELECT NAME, CODE, ARCHIVED FROM " + tables[x]));
		}
	}

	/** Parameters > Vehicles > Intervention types: a new type with its periods and cost. */
	@Test
	public void interventionTypeIsSavedWithItsPeriods() throws Exception {
		action(new Intervention()).actionPerformed(null);
		final DialogInterventionType dialog = shown(DialogInterventionType.class);
		// The new and save buttons are found by their translated labels.
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		Screens.<JTextField> field(dialog, "txtDesignation").setText("Vidange");
		Screens.<JTextField> field(dialog, "txtCode").setText("VID");
		Screens.<JTextField> field(dialog, "txtPeriod").setText("180");
		Screens.<JTextField> field(dialog, "txtKm").setText("30000");
		Screens.<JTextField> field(dialog, "txtCost").setText("120");
		Screens.answering(Screens::first, () -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		// The columns are read kilometres first and period second, so 30000 comes before 180.
		assertEquals("Vidange VID 30000 180 120", row("SELECT NAME, CODE, KM_EXPIRATION, PERIOD_EXPIRATION, DEFAULT_COST FROM INTERVENTION_TYPE"));
		// The list shows exactly the one type just saved.
		assertEquals(1, Screens.<JList<?>> field(dialog, "listInterv").getModel().getSize());
		dialog.dispose();
	}

	/** Parameters > Vehicles > Consumption: a criterion and a mark with its percentage and colour. */
	@Test
	public void consumptionCriterionAndMarkAreSaved() throws Exception {
		action(new ConsumptionParameters()).actionPerformed(null);
		DialogConsumptionEvaluation dialog = shown(DialogConsumptionEvaluation.class);
		List<AbstractButton> buttons = Screens.all(dialog.getContentPane(), AbstractButton.class);
		Vector<AbstractButton> news = new Vector<AbstractButton>();
		for (AbstractButton button : buttons)
			if (button.getText().equals(LanguageTranslator.getString("button.new")))
				news.add(button);
		// The test needs exactly two "new" buttons: the first, in the order found, adds a
		// criterion and the second adds a mark.
		assertEquals(2, news.size());
		news.get(0).doClick();
		news.get(1).doClick();
		Screens.<JTable> field(dialog, "tblCriteria").getModel().setValueAt("Vitesse", 0, 0);
		JTable marks = Screens.field(dialog, "tblEval");
		marks.getModel().setValueAt("Bon", 0, 0);
		marks.getModel().setValueAt("10", 0, 1);
		// The colour is stored as its RGB integer, so the expected text uses Color.GREEN.getRGB().
		marks.getModel().setValueAt(Color.GREEN, 0, 2);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick();
		assertEquals("Vitesse", row("SELECT NAME FROM CONSUMPTION_CRITERIA"));
		assertEquals("Bon 10 " + Color.GREEN.getRGB(), row("SELECT NAME, PERCENTAGE, COLOR FROM CONSUMPTION_EVAL"));
	}
}
