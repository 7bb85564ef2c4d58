/*
 * Checks the renderers that colour intervention rows and expiry dates. Each test builds a table
 * model by hand, installs a renderer on a JTable and reads the background of the component the
 * renderer returns. Dates are built relative to the current clock, so each day-based colour
 * depends only on the offset given to inDays.
 */
package transpo.system.ui.renderer;

import static org.junit.Assert.assertEquals;

import fr.bradevio.data.bdd.Intervention;

import java.awt.Color;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMInterv;

/**
 * The state renderers give each state of a row or cell its colour.
 */
public class StateRendererTest {

	private static Date inDays(int days) {
		// The long literal keeps days * 86400000 out of int range: 90 days is 7776000000 ms, which
		// an int multiplication would overflow.
		return new Date(System.currentTimeMillis() + days * 86400000L);
	}

	private static Color background(JTable table, int row, int column) {
		// Uses the renderer the table picks for the cell, so it checks what initialize installed,
		// and passes the model's value as an unselected, unfocused cell.
		return table.getCellRenderer(row, column)
				.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column).getBackground();
	}

	@Test
	public void interventionRowsTakeTheColourOfTheirState() {
		Vector<Intervention> list = new Vector<Intervention>();
		// One intervention per state from DONE to SUGGESTED_AND_LATE, so row r holds state DONE +
		// r, and its id is state + 1.
		for (int state = Intervention.DONE; state <= Intervention.SUGGESTED_AND_LATE; state++)
			list.add(new Intervention(state + 1, 1, 1, new Date(), 0, "", 0f, 0f, state, null));
		JTable table = new JTable(new TMInterv(list));
		InterventionTableRenderer renderer = new InterventionTableRenderer();
		Color[] expected = { MainFrameTransport.BG_PASTEL_GREEN, MainFrameTransport.BG_PASTEL_ORANGE,
				MainFrameTransport.BG_PASTEL_RED, MainFrameTransport.BG_PASTEL_BLUE, MainFrameTransport.BG_PASTEL_RED };
		for (int row = 0; row < expected.length; row++)
			assertEquals(expected[row], renderer.getTableCellRendererComponent(table, "x", false, false, row, 3).getBackground());
		// A selected row shows the selection instead.
		assertEquals(table.getSelectionBackground(), renderer.getTableCellRendererComponent(table, "x", true, false, 0, 3).getBackground());
	}

	@Test
	public void stateTableDatesTakeTheColourGivenBesideThem() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
				{ "Agence", "AB-123-CD", inDays(3), MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT, 3 },
				{ "Agence", "EF-456-GH", null, null, null } },
				new Object[] { "Agence", "Vehicule", "Vidange", "Vidange_COLOR", "Vidange_ID" });
		JTable table = new JTable(model);
		InterventionStateRenderer.initialize(table);
		assertEquals(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT, background(table, 0, 2));
		// The second row has no date, colour or code, which is expected to give the unable colour.
		assertEquals(MainFrameTransport.BG_COLOR_UNABLE, background(table, 1, 2));
		// The colour and code columns stay in the table, with no width.
		assertEquals(0, table.getColumnModel().getColumn(3).getMaxWidth());
	}

	@Test
	public void expiryDatesAreColouredByTheDaysLeft() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
				{ "Agence", "Martin", inDays(5) }, { "Agence", "Martin", inDays(45) },
				{ "Agence", "Martin", inDays(90) }, { "Agence", "Martin", null } },
				new Object[] { "Agence", "Nom", "Echeance" });
		JTable drivers = new JTable(model);
		DriverStateRenderer.initialize(drivers);
		// The name column staying white shows that only the date column takes a state colour; the
		// dates 5, 45 and 90 days ahead fall in the late, alert and ok bands.
		assertEquals(Color.white, background(drivers, 0, 1));
		assertEquals(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT, background(drivers, 0, 2));
		assertEquals(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT, background(drivers, 1, 2));
		assertEquals(MainFrameTransport.BG_COLOR_OK_DEFAULT, background(drivers, 2, 2));
		assertEquals(MainFrameTransport.BG_COLOR_UNABLE, background(drivers, 3, 2));

		// Company cards have their own limits, 10 and 60 days.
		model.setValueAt(inDays(20), 0, 2);
		// The same model is reused with its first date moved to 20 days, which gives the alert
		// colour under the card limits.
		JTable cards = new JTable(model);
		CompanyCardStateRenderer.initialize(cards);
		assertEquals(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT, background(cards, 0, 2));
		assertEquals(MainFrameTransport.BG_COLOR_OK_DEFAULT, background(cards, 2, 2));
		assertEquals(MainFrameTransport.BG_COLOR_UNABLE, background(cards, 3, 2));
	}
}
