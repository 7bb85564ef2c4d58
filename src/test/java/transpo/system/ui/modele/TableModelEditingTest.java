/*
 * Edits cells of the table and combo models directly, as a JTable would, and checks what each
 * write leaves in the caller's own vectors and objects. Every model wraps the vector it is built
 * with, so each assertion reads the result from that vector or its elements. The only state shared
 * between tests is the static day-type list, which one test sets and the @After method clears.
 */
package transpo.system.ui.modele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ConsumptionEval;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Offense;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.ReportAccess;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Editable cells of the table models and the value each writes back into the object that the
 * screen saves afterwards.
 */
public class TableModelEditingTest {

	/**
	 * JourType keeps its list in static state, so clearing it after every test stops the two types
	 * installed below from leaking into later tests.
	 */
	@After
	public void forgetDayTypes() {
		JourType.setList(null);
	}

	/**
	 * Only the key and the designation matter here; every other constructor argument is given an
	 * empty, zero or false value.
	 */
	private static JourType dayType(int cle, String designation) {
		return new JourType(cle, designation, "", 0, 0, false, false, false, false, 0, false, false, false, 0, false, false, 0);
	}

	@Test
	public void dayTypeChosenInTheComboIsWrittenAsItsKey() {
		Vector<JourType> types = new Vector<JourType>();
		types.add(dayType(3, "Congés"));
		types.add(dayType(7, "Maladie"));
		// TMDay turns a designation into a key by searching this static list, so the list must be
		// installed before any cell is written.
		JourType.setList(types);
		Vector<LienJourConducteur> entries = new Vector<LienJourConducteur>();
		entries.add(new LienJourConducteur());
		TMDay model = new TMDay(entries);

		// Column 0 is the editable day-type column; column 1 is read-only.
		assertTrue(model.isCellEditable(0, 0));
		assertFalse(model.isCellEditable(0, 1));
		// "Maladie" is the second type installed, with key 7, so the entry's key becomes 7.
		model.setValueAt("Maladie", 0, 0);
		assertEquals(7, entries.get(0).getCleJourType());
		// A designation no day type has leaves the choice as it was.
		model.setValueAt("Inconnu", 0, 0);
		assertEquals(7, entries.get(0).getCleJourType());
		// The model hands back the same vector it was built with, which is why the writes are
		// visible through entries.
		assertSame(entries, model.getData());
	}

	/**
	 * Day types table: emptying the list leaves no row selected.
	 */
	@Test
	public void removingAllDayTypesLeavesNoRowSelected() {
		Vector<JourType> types = new Vector<JourType>();
		types.add(dayType(3, "Congés"));
		types.add(dayType(7, "Maladie"));
		types.add(dayType(9, "Formation"));
		TMDayType model = new TMDayType(types);
		JTable table = new JTable(model);
		// The last of the three rows is selected, so the table has an index to clear once every
		// row is gone.
		table.setRowSelectionInterval(2, 2);

		model.removeAllElements();
		assertEquals(-1, table.getSelectedRow());
	}

	@Test
	public void evaluationCellsWriteNamePercentageAndColour() {
		Vector<ConsumptionEval> evals = new Vector<ConsumptionEval>();
		TMConsumptionEvaluation model = new TMConsumptionEvaluation(evals);
		// The row goes into the caller's evals vector, which the model wraps, so it becomes row 0.
		model.addRow(new ConsumptionEval());

		model.setValueAt("Bon", 0, 0);
		// The percentage arrives as text and is parsed, so "15" becomes the int 15.
		model.setValueAt("15", 0, 1);
		model.setValueAt(Color.RED, 0, 2);
		ConsumptionEval row = model.getRow(0);
		assertEquals("Bon", row.getName());
		assertEquals(15, row.getPercentage());
		// The colour is stored as its packed RGB int; reading column 2 rebuilds a Color that
		// equals Color.RED.
		assertEquals(Color.RED.getRGB(), row.getColor());
		assertEquals(Color.RED, model.getValueAt(0, 2));
		assertEquals(Color.class, model.getColumnClass(2));

		// No selected row (-1) removes nothing; a real row leaves the caller's list.
		assertNull(model.removeRow(-1));
		assertEquals(1, model.getRowCount());
		assertSame(row, model.removeRow(0));
		assertTrue(evals.isEmpty());
	}

	/**
	 * Two drivers with the same offence keep a line each, and the chosen line gives its own
	 * offence.
	 */
	@Test
	public void everyOffenceKeepsItsOwnLineInTheCombo() {
		Vector<Offense> offences = new Vector<Offense>();
		offences.add(new Offense("2025-03-03", 600, Offense.designCC, "270", "300", "DUPONT", "Paul", false));
		offences.add(new Offense("2025-03-04", 600, Offense.designRJMin, "660", "600", "DUPONT", "Paul", false));
		offences.add(new Offense("2025-03-04", 700, Offense.designCC, "270", "290", "MARTIN", "Luc", false));
		// The true flag adds a leading "all" entry, so the combo holds three offences plus one,
		// which is 4; object 3 is therefore offences index 2.
		ComboBoxModel model = new ComboBoxModel(offences, true, "Toutes");

		assertEquals(4, model.getSize());
		assertSame(offences.get(2), model.getObjectAt(3));
		// Element 2 of the combo is offences index 1, because of the leading entry; after
		// selecting it, getList starts with that offence.
		model.setSelectedItem(model.getElementAt(2));
		assertEquals(0, model.getSelectedCle());
		assertSame(offences.get(1), model.getList().get(0));
	}

	/**
	 * Text that is not a whole number is passed to the parser unchanged, so the
	 * NumberFormatException reaches the caller.
	 */
	@Test(expected = NumberFormatException.class)
	public void percentageMustBeAWholeNumber() {
		Vector<ConsumptionEval> evals = new Vector<ConsumptionEval>();
		evals.add(new ConsumptionEval());
		new TMConsumptionEvaluation(evals).setValueAt("quinze", 0, 1);
	}

	@Test
	public void reportAccessCheckBoxIsTheOnlyEditableCell() {
		Vector<ReportAccess> rights = new Vector<ReportAccess>();
		// Column 0 shows the report's long label, the third string given to the Report
		// constructor.
		rights.add(new ReportAccess(0, 1, new Report(4, "ra", "Rapport d'activité", "ra", "NONE", 0, -1, Report.CONDUCTEUR), false));
		TMReportAccess model = new TMReportAccess(rights);

		assertFalse(model.isCellEditable(0, 0));
		assertEquals("Rapport d'activité", model.getValueAt(0, 0));
		// Column 1 is the check box; writing TRUE there sets the enable flag on the wrapped
		// ReportAccess.
		model.setValueAt(Boolean.TRUE, 0, 1);
		assertTrue(model.getTableau().get(0).isEnable());
	}

	/**
	 * Agency planning, Delete from begin to end: the days before the end leave the driver's row; an
	 * end typed before the begin takes only the begin away.
	 */
	@Test(timeout = 10000)
	public void plannedDaysAreRemovedUpToTheEnd() {
		Conducteur driver = new Conducteur();
		driver.setNom("DUPONT");
		driver.setPrenom("Paul");
		// Each driver has one map keyed by day text, and the map at index 0 of data belongs to the
		// driver at index 0.
		Map<String, Object> days = new HashMap<String, Object>();
		for (String day : new String[] { "03/03/2025", "04/03/2025", "05/03/2025", "06/03/2025" })
			days.put(day, new Vector<Object>());
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		data.add(days);
		TMDriverPlanning model = new TMDriverPlanning(new Vector<Conducteur>(Arrays.asList(driver)), new Vector<String>(), data);

		// The begin day and the days after it are removed, but the end day is kept, so of the four
		// days only the first and the last remain.
		model.removeValue("04/03/2025", "06/03/2025", driver);
		// A TreeSet sorts the keys, so the expected text does not depend on HashMap iteration
		// order.
		assertEquals("[03/03/2025, 06/03/2025]", new TreeSet<String>(days.keySet()).toString());
		// When the end comes before the begin, only the begin day is removed.
		model.removeValue("06/03/2025", "03/03/2025", driver);
		assertEquals("[03/03/2025]", new TreeSet<String>(days.keySet()).toString());
	}
}
