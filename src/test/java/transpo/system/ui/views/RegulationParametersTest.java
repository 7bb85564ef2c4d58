/*
 * Drives the offence-rules dialog and the countries dialog against one company base prepared
 * before the tests, checking both what the screens show and what lands in the database. Each test
 * builds a dialog with no parent and finds its widgets through Screens lookups by type. It acts on
 * them, then queries the shared Transport.bdd connection through the threshold and count helpers.
 * Saves that raise a message box run inside Screens.answering, which records the box and closes it
 * so the test does not block. All tests share the one base.
 */
package transpo.system.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Pays;

import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.Transport;
import transpo.system.ui.Screens;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Parameters > regulation: the European and French offence rules (OffenceRules with the member
 * state that MainFrameTransport gives them) and the countries, on a company base of the shipped
 * schema.
 */
public class RegulationParametersTest {

	@BeforeClass
	public static void company() throws Exception {
		TestBases.company("act regulation");
	}

	/**
	 * Reads every element of the list model through String.valueOf, keeping the model's order,
	 * which the assertions compare entry by entry.
	 */
	private static List<String> names(JList list) {
		List<String> names = new ArrayList<String>();
		ListModel model = list.getModel();
		for (int x = 0; x < model.getSize(); x++)
			names.add(String.valueOf(model.getElementAt(x)));
		return names;
	}

	/**
	 * Finds a stored threshold by joining threshold to part to type and matching all three names;
	 * the names are the stored keys such as offence.type.dailyRest, not their translated text. The
	 * assertTrue fails the test when no row matches, and only the first matching row is read.
	 */
	private static int threshold(String type, String part, String name) throws Exception {
		Statement stm = Transport.bdd.getConnection().createStatement();
		ResultSet rs = stm.executeQuery("SELECT THRESHOLD FROM offence_threshold th JOIN offence_part p ON p.ID = th.OFFENCE_PART_ID"
				+ " JOIN offence_type t ON t.ID = p.OFFENCE_TYPE_ID WHERE t.NAME = '" + type + "' AND p.NAME = '" + part + "' AND th.NAME = '" + name + "'");
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	@Test
	public void europeanRulesListTheirTypesAndSaveAThreshold() throws Exception {
		// createDialogRSE: member state 0, a goods company (company.type 1)
		OffenceRules rules = new OffenceRules((Frame) null, 0);
		// The first JList in the content pane lists the offence types; selecting one fills the
		// text fields with that type's thresholds.
		JList list = Screens.all(rules.getContentPane(), JList.class).get(0);
		assertEquals(java.util.Arrays.asList("Conduite continue", "Conduite journalière", "Conduite hebdomadaire", "Repos journalier",
				"Repos hebdomadaire", "Saisie manuelle"), names(list));
		// Index 3 is Repos journalier in the list checked just above.
		list.setSelectedIndex(3);
		// the daily rest: 11h, 10h and 8h30 unreduced, ...; the first field is the minor threshold
		JTextField minor = Screens.all(rules.getContentPane(), JTextField.class).get(0);
		assertEquals("11h00", minor.getText());
		// Thresholds are typed as hours and minutes and stored as minutes: 11h30 becomes 11 × 60 +
		// 30 = 690, which the query after the save checks.
		minor.setText("11h30");
		final List<Object> messages = new ArrayList<Object>();
		// The save raises one message box; the handler records its message and presses its first
		// button so doClick can return.
		Screens.answering(dialog -> {
			messages.add(Screens.all(dialog, JOptionPane.class).get(0).getMessage());
			Screens.first(dialog);
		}, () -> Screens.button(rules.getContentPane(), LanguageTranslator.getString("button.save")).doClick());
		assertEquals(java.util.Arrays.asList((Object) LanguageTranslator.getString("offence.updated")), messages);
		assertEquals(690, threshold("offence.type.dailyRest", "offence.dr.unreduced", "offence.threshold.minor"));
		// The serious threshold was not edited and still holds 600 minutes, shown as 10h00.
		assertEquals(600, threshold("offence.type.dailyRest", "offence.dr.unreduced", "offence.threshold.serious"));
		// a day count that cannot be read is not saved, and the thresholds after it still are
		for (JTextField field : Screens.all(rules.getContentPane(), JTextField.class))
			if (field.getText().equals("3"))
				field.setText("trois");
			else if (field.getText().equals("30h00"))
				field.setText("31h00");
		Screens.button(rules.getContentPane(), LanguageTranslator.getString("button.save")).doClick();
		// The reduced day count keeps its stored 3 because "trois" is not a number, while the crew
		// period typed as 31h00 is stored as 31 × 60 = 1860.
		assertEquals(3, threshold("offence.type.dailyRest", "offence.dr.reduced", "offence.threshold.dayCount"));
		assertEquals(1860, threshold("offence.type.dailyRest", "offence.crew", "offence.threshold.period"));
		rules.dispose();
	}

	@Test
	public void frenchRulesAreTheOnesOfFranceAsAMemberState() throws Exception {
		// createDialogRF: the key of the country named FRANCE
		int france = Pays.getPays(LanguageTranslator.getString("FRANCE")).getCle();
		// The member state is France's key, looked up by its translated name, whereas the European
		// test passes 0.
		OffenceRules rules = new OffenceRules((Frame) null, france);
		JList list = Screens.all(rules.getContentPane(), JList.class).get(0);
		assertEquals(java.util.Arrays.asList("Travail continu", "Travail journalier", "Travail hebdomadaire"), names(list));
		// Index 2 is Travail hebdomadaire; its six fields are read in component order.
		list.setSelectedIndex(2);
		List<String> values = new ArrayList<String>();
		for (JTextField field : Screens.all(rules.getContentPane(), JTextField.class))
			values.add(field.getText());
		// long distance, short distance and parcel drivers, then the notice, warning and alert levels
		assertEquals(java.util.Arrays.asList("56h00", "52h00", "48h00", "48h01", "56h01", "60h00"), values);
		rules.dispose();
	}

	@Test
	public void countriesAreListedAddedAndDeleted() throws Exception {
		// The dialog shows no countries until setBddPays hands it the base; its list and buttons
		// are reached through its fields.
		DialogPays dialog = new DialogPays((JFrame) null);
		dialog.setBddPays(Transport.bdd);
		List<String> countries = names(dialog.jListPays);
		// The shipped schema holds 51 countries, with Albanie in first place.
		assertEquals(51, countries.size());
		assertTrue(countries.contains("France"));
		assertEquals("Albanie", countries.get(0));
		dialog.paysName.setText("Maroc");
		dialog.enregistrerButton.doClick();
		// a name already in the list is refused
		dialog.paysName.setText("France");
		dialog.enregistrerButton.doClick();
		// The refused name is left in the field, and the count below shows that no second France
		// row was written.
		assertEquals("France", dialog.paysName.getText());
		assertEquals(1, count("Maroc"));
		assertEquals(1, count("France"));
		dialog.jListPays.setSelectedValue("Maroc", false);
		// Deleting acts on the selected entry; afterwards both the table row and the list entry
		// are gone.
		dialog.supprimerButton.doClick();
		assertEquals(0, count("Maroc"));
		assertFalse(names(dialog.jListPays).contains("Maroc"));
		dialog.dispose();
	}

	/**
	 * Counts t_pays rows whose DES_PAYS equals the name exactly; next is called unchecked because
	 * COUNT(*) always returns one row.
	 */
	private static int count(String country) throws Exception {
		ResultSet rs = Transport.bdd.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM t_pays WHERE DES_PAYS = '" + country + "'");
		rs.next();
		return rs.getInt(1);
	}
}
