/*
 * Opens the activity-parameter dialogs with no owner frame, fills their tables and fields through
 * the Screens helpers, clicks their buttons and reads back what was saved with plain SQL on
 * Transport.bdd. The company base is created only once for the class, so rows saved by one test
 * stay in place for the tests that follow. Components are found by type and position, and buttons
 * by their translated labels, so a change to a dialog's layout or to its label keys changes what
 * these lookups find.
 */
package transpo.system.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.model.MultiListBoxModel;

import java.awt.Frame;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Parameters > activity: activity types, day types, expense types and overtime rates, through
 * their dialogs on a company base of the shipped schema.
 */
public class ActivityParametersTest {

	@BeforeClass
	public static void company() throws Exception {
		// A single base serves every test in the class.
		TestBases.company("act params");
	}

	/**
	 * Returns the first result row with its columns joined by single spaces, and null when there
	 * is no row; an SQL NULL shows up as the text "null". For example, designation FORMATION with
	 * REST 0 gives "FORMATION 0".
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

	@Test
	public void activityTypesAreTheOnesTheCalculationsReadAndANewOneIsSaved() throws Exception {
		final DialogTypeActivite dialog = new DialogTypeActivite((Frame) null);
		TableModel model = Screens.all(dialog.getContentPane(), JTable.class).get(0).getModel();
		List<String> names = new ArrayList<String>();
		for (int x = 0; x < model.getRowCount(); x++)
			names.add(model.getValueAt(x, 0) + "/" + model.getValueAt(x, 6));
		// designation / rest: the unknown time is part of the rests
		assertEquals(java.util.Arrays.asList("CONDUITE/false", "TRAVAIL/false", "DISPO/false", "REPOS/true", "DOUBLE EQUIPAGE/false",
				"AUTRE/false", "INCONNU/true"), names);
		// The seven shipped types fill rows 0 to 6, so the new line is row 7.
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		model.setValueAt("FORMATION", 7, 0);
		model.setValueAt("FO", 7, 1);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick();
		// The new type was saved with a rest flag of 0 because that cell was never set.
		assertEquals("FORMATION 0", row("SELECT DESIGNATION, REST FROM t_type_activite WHERE CODE = 'FO'"));
		// and listed when the dialog opens again, where it may be deleted, unlike the given types
		DialogTypeActivite again = new DialogTypeActivite((Frame) null);
		JTable table = Screens.all(again.getContentPane(), JTable.class).get(0);
		assertEquals("FORMATION", table.getModel().getValueAt(7, 0));
		// The delete button follows the selection: it is enabled on the added row and disabled on
		// a shipped type.
		table.setRowSelectionInterval(7, 7);
		assertTrue(Screens.button(again.getContentPane(), LanguageTranslator.getString("button.delete")).isEnabled());
		table.setRowSelectionInterval(0, 0);
		assertFalse(Screens.button(again.getContentPane(), LanguageTranslator.getString("button.delete")).isEnabled());
	}

	@Test
	public void dayTypeIsSavedAndOvertimeMakesItPaid() throws Exception {
		DialogTypeJournee dialog = new DialogTypeJournee((Frame) null);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		TableModel model = Screens.all(dialog.getContentPane(), JTable.class).get(0).getModel();
		model.setValueAt("Formation", 0, 0);
		model.setValueAt("FOR", 0, 1);
		// Service time is typed as hours and minutes; 7 hours × 60 gives the 420 that is stored in
		// SERVICE.
		model.setValueAt("07h00", 0, 3);
		// generating overtime turns paid on
		model.setValueAt(Boolean.TRUE, 0, 5);
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick();
		// PAYE is 1 even though it was never set, because the overtime flag turned it on.
		assertEquals("Formation 420 1 1", row("SELECT DESIGNATION, SERVICE, PAYE, GENERE_HS FROM t_jour_type WHERE CODE = 'FOR'"));
		// a new line saved without its code fails, and leaves no transaction open
		final DialogTypeJournee again = new DialogTypeJournee((Frame) null);
		Screens.button(again.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		// The save is expected to raise a message, so the click runs inside Screens.answering with
		// Screens::first as the answer.
		Screens.answering(Screens::first, () -> Screens.button(again.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		// Auto-commit being back on shows that the failed save did not leave the connection inside
		// a transaction.
		assertTrue(Transport.bdd.getConnection().getAutoCommit());
		again.dispose();
	}

	@Test
	public void expenseTypeIsSavedWithItsAmount() throws Exception {
		final DialogTypeFrais dialog = new DialogTypeFrais((Frame) null);
		// a new type comes with an amount from today
		Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.new")).doClick();
		// The fields are taken by position: the first holds the designation and the second the
		// code.
		List<JTextField> fields = Screens.all(dialog.getContentPane(), JTextField.class);
		fields.get(0).setText("Repas midi");
		fields.get(1).setText("REP");
		JTable amounts = Screens.all(dialog.getContentPane(), JTable.class).get(0);
		// Row 0 is the amount line created by the new button; "15.5" is stored as FRENCH_AMOUNT,
		// and FOREIGN_AMOUNT stays 0.
		amounts.getModel().setValueAt("15.5", 0, 1);
		Screens.answering(Screens::first, () -> Screens.button(dialog.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		// CLE comes first, so splitting on the space gives the key that links the type to its
		// amounts.
		String type = row("SELECT CLE, DESIGNATION FROM T_FRAIS WHERE CODE = 'REP'");
		assertTrue(type, type.endsWith(" Repas midi"));
		assertEquals("15.5 0", row("SELECT FRENCH_AMOUNT, FOREIGN_AMOUNT FROM expense_amount WHERE EXPENSE_TYPE_ID = " + type.split(" ")[0]));
		// the box of the excluded types: a type picked stays the one picked when the empty entry
		// comes or goes, and a new list of types starts with none picked
		MultiListBoxModel exclusions = Screens.<JMultiListBox<?>> field(dialog, "mbExclusion").getModel();
		exclusions.updateList(new Vector<String>(Arrays.asList("Repas", "Nuit", "Panier")), false);
		// Index 1 of the new list is "Nuit".
		exclusions.addSelectedIndex(1);
		// Adding the select-all entry shifts every index by one, yet the selection still points at
		// "Nuit", so it follows the item and not the index.
		exclusions.setSelectAllOption(true);
		assertEquals("[Nuit]", exclusions.getSelectedItems().toString());
		exclusions.setSelectAllOption(false);
		assertEquals("[Nuit]", exclusions.getSelectedItems().toString());
		// Loading a new list clears any earlier selection.
		exclusions.updateList(new Vector<String>(Arrays.asList("Soir", "Matin")), false);
		assertEquals("[]", exclusions.getSelectedItems().toString());
	}

	@Test
	public void overtimeRateIsAddedThenChanged() throws Exception {
		DialogRate dialog = new DialogRate((Frame) null);
		// The rate dialog's methods are called directly rather than through its buttons.
		dialog.newLine();
		TableModel model = Screens.all(dialog.getContentPane(), JTable.class).get(0).getModel();
		// Columns 0 and 2 are set; column 1 is left alone and is saved as 0.
		model.setValueAt("12", 0, 0);
		model.setValueAt("13", 0, 2);
		dialog.enregistrer();
		assertEquals("12 0 13", row("SELECT T115M, T118M, T120M FROM taux_base"));
		// On a fresh dialog row 0 is the saved rate, so this edit updates that row and does not
		// add a new one; column 2 keeps 13.
		dialog = new DialogRate((Frame) null);
		model = Screens.all(dialog.getContentPane(), JTable.class).get(0).getModel();
		model.setValueAt("14", 0, 0);
		dialog.enregistrer();
		assertEquals("14 0 13", row("SELECT T115M, T118M, T120M FROM taux_base"));
	}
}
