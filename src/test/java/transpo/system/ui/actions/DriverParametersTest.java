package transpo.system.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.component.JTextHour;
import fr.bradevio.data.BddTransport;

import java.awt.Window;
import java.sql.ResultSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.Screens;
import transpo.system.ui.views.DialogTypeContrat;
import transpo.system.ui.views.ParametersTable;
import transpo.system.ui.views.conducteur.DialogEmployeeObligationType;
import transpo.system.ui.views.hardness.DialogHardness;

/**
 * The Parameters > Drivers menu: staff types, contract types, obligation types and their groups,
 * hardnesses, started by their actions on the main window.
 */
public class DriverParametersTest {

	private static MainFrameTransport frame;

	@BeforeClass
	public static void start() throws Exception {
		TestBases.company("drv params");
		frame = TestBases.desktop();
	}

	@Before
	public void onTheCompany() {
		BddTransport.getInstance().changeDB("drv params", true);
	}

	private static void run(AbstractAction action) {
		action.putValue("appli", frame);
		action.actionPerformed(null);
	}

	private static void edt(Runnable job) {
		try {
			SwingUtilities.invokeAndWait(job);
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Window> T showing(Class<T> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return (T) window;
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String row(String sql) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery(sql);
		if (!rs.next())
			return null;
		String row = "";
		for (int x = 1; x <= rs.getMetaData().getColumnCount(); x++)
			row += (x == 1 ? "" : " ") + rs.getString(x);
		return row;
	}

	/** Adds a value to the definition list that the action opens, and deletes it if asked. */
	private static void define(AbstractAction action, final String value, final boolean delete) {
		run(action);
		final ParametersTable list = showing(ParametersTable.class);
		edt(() -> {
			Screens.<JTextField> field(list, "txtType").setText(value);
			Screens.<AbstractButton> field(list, "btnAdd").doClick();
			if (delete) {
				Screens.<JList<?>> field(list, "listType").setSelectedValue(value, false);
				Screens.<AbstractButton> field(list, "btnDelete").doClick();
			}
			list.dispose();
		});
	}

	/**
	 * Parameters > Drivers > Staff types and Obligation groups: a value is added with the code of
	 * its first letters, and deleting it archives it.
	 */
	@Test
	public void definitionsAreAddedThenArchived() throws Exception {
		define(new EmployeeType(), "Routier", false);
		define(new EmployeeType(), "Interimaire", true);
		define(new EmployeeObligationTypeGroup(), "Formations", false);
		assertEquals("Rou 0", row("SELECT CODE, ARCHIVED FROM EMPLOYEE_TYPE WHERE NAME = 'Routier'"));
		assertEquals("Int 1", row("SELECT CODE, ARCHIVED FROM EMPLOYEE_TYPE WHERE NAME = 'Interimaire'"));
		assertEquals("For 0", row("SELECT CODE, ARCHIVED FROM EMPLOYEE_OBLIGATION_TYPE_GROUP WHERE NAME = 'Formations'"));
	}

	/**
	 * Parameters > Drivers > Contract types: the overtime thresholds are kept for the calculation
	 * type of the contract only, in minutes.
	 */
	@Test
	public void contractKeepsTheThresholdOfItsCalculation() throws Exception {
		run(new TypeContrat());
		final DialogTypeContrat dialog = showing(DialogTypeContrat.class);
		Screens.answering(Screens::first, () -> edt(() -> {
			Screens.<AbstractButton> field(dialog, "btnCreer").doClick();
			Screens.<JTextField> field(dialog, "txtNom").setText("Temps plein");
			Screens.<JTextField> field(dialog, "txtHeureContrat").setText("151h40");
			Screens.<JTextField> field(dialog, "txtMaxHour").setText("200h00");
			JTable thresholds = Screens.field(dialog, "tblSe");
			// monthly by default: the weekly column is not editable
			assertFalse(thresholds.isCellEditable(0, 1));
			assertTrue(thresholds.isCellEditable(0, 2));
			thresholds.setValueAt("151h40", 0, 2);
			thresholds.setValueAt("170h00", 1, 2);
			Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
			// saved again: the new contract is updated, not stored a second time
			Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
			// hours written otherwise, such as 151.67, are refused: the contract stays as saved
			Screens.<JTextField> field(dialog, "txtHeureContrat").setText("151.67");
			Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
			dialog.dispose();
		}));
		assertEquals("2 9100 10200 9100 12000",
				row("SELECT CALCULATION_TYPE, SEUIL_HN, SEUIL_HE, HEURE_CONTRAT, HEURE_MAXIMUM FROM type_contrat WHERE DESIGNATION = 'Temps plein'"));
		assertEquals("1", row("SELECT COUNT(*) FROM type_contrat WHERE DESIGNATION = 'Temps plein'"));
	}

	/**
	 * Parameters > Drivers > Obligation types: a type needs its code; it is saved with its length,
	 * validity period, cost and group.
	 */
	@Test
	public void obligationTypeNeedsItsCode() throws Exception {
		Transport.bdd.executeCmd("INSERT INTO EMPLOYEE_OBLIGATION_TYPE_GROUP (ID, NAME, CODE, ARCHIVED) VALUES (7, 'Santé', 'San', 0)");
		final String[] withoutCode = { "" };
		Screens.answering(Screens::first, () -> {
			run(new EmployeeObligationType());
			final DialogEmployeeObligationType dialog = showing(DialogEmployeeObligationType.class);
			edt(() -> {
				Screens.<AbstractButton> field(dialog, "btnCreer").doClick();
				Screens.<JTextField> field(dialog, "txtDesignation").setText("Visite médicale");
				Screens.<JTextHour> field(dialog, "txtHour").setHourMinute(120);
				Screens.<JTextField> field(dialog, "txtCost").setText("50");
				Screens.<JTextField> field(dialog, "txtPeriod").setText("365");
				Screens.<JComboBox<?>> field(dialog, "cbGroup").setSelectedItem("Santé");
				Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
				try {
					withoutCode[0] = row("SELECT ID FROM EMPLOYEE_OBLIGATION_TYPE");
				} catch (Exception ex) {
					throw new AssertionError(ex);
				}
				Screens.<JTextField> field(dialog, "txtCode").setText("VM");
				Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
				dialog.dispose();
			});
		});
		assertNull(withoutCode[0]);
		assertEquals("VM 120 365 50 7 0", row("SELECT CODE, LENGTH, PERIOD_EXPIRATION, DEFAULT_COST, GROUP_ID, ARCHIVED FROM EMPLOYEE_OBLIGATION_TYPE"));
	}

	/**
	 * Parameters > Drivers > Obligation types: a cost or period that is not a number is refused; a
	 * cost with decimals is saved as given, when the type is created and when it is changed.
	 */
	@Test
	public void obligationTypeKeepsTheDecimalsOfItsCost() throws Exception {
		final String[] saved = new String[3];
		Screens.answering(Screens::first, () -> {
			run(new EmployeeObligationType());
			final DialogEmployeeObligationType dialog = showing(DialogEmployeeObligationType.class);
			edt(() -> {
				Screens.<AbstractButton> field(dialog, "btnCreer").doClick();
				Screens.<JTextField> field(dialog, "txtDesignation").setText("FIMO");
				Screens.<JTextField> field(dialog, "txtCode").setText("FI");
				Screens.<JTextHour> field(dialog, "txtHour").setHourMinute(420);
				for (int x = 0; x < 3; x++) {
					Screens.<JTextField> field(dialog, "txtCost").setText(new String[] { "vingt", "35.5", "37.25" }[x]);
					Screens.<JTextField> field(dialog, "txtPeriod").setText(x == 0 ? "un an" : "");
					Screens.<AbstractButton> field(dialog, "btnEnregistrer").doClick();
					try {
						saved[x] = row("SELECT COUNT(*), MAX(DEFAULT_COST) FROM EMPLOYEE_OBLIGATION_TYPE WHERE NAME = 'FIMO'");
					} catch (Exception ex) {
						throw new AssertionError(ex);
					}
				}
				dialog.dispose();
			});
		});
		// the test above reads the table's first row
		Transport.bdd.executeCmd("DELETE FROM EMPLOYEE_OBLIGATION_TYPE WHERE NAME = 'FIMO'");
		assertEquals("0 null, 1 35.5, 1 37.25", saved[0] + ", " + saved[1] + ", " + saved[2]);
	}

	/** Parameters > Drivers > Hardness: the night work hardness is there, its warning threshold edited in place. */
	@Test
	public void hardnessThresholdIsEditedInItsTable() throws Exception {
		run(new Hardness());
		final DialogHardness dialog = showing(DialogHardness.class);
		edt(() -> {
			JTable table = Screens.field(dialog, "tblHardness");
			assertEquals("nuit NUIT 120", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " " + table.getValueAt(0, 3));
			table.setValueAt(90, 0, 2);
			dialog.dispose();
		});
		assertEquals("90 120 transpo.system.core.hardness.exposure.NightHardness",
				row("SELECT WARNING_THRESHOLD, ATTRIBUTION_THRESHOLD, CALCULATOR_CLASS FROM hardness WHERE NAME = 'nuit'"));
	}
}
