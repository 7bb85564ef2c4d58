package fr.bradevio.component.ui.renderer;

import static org.junit.Assert.assertEquals;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * A click on a check box header checks or unchecks it, and its listener, reading the column from
 * the header, checks or unchecks that column on every row.
 */
public class CheckBoxHeaderTest {

	@Test
	public void headerClickChecksThenUnchecksEveryRow() {
		// Row b starts checked, so the first click has to set every row rather than toggle each
		// one.
		final DefaultTableModel model = new DefaultTableModel(
				new Object[][] { { "a", false }, { "b", true }, { "c", false } }, new Object[] { "Nom", "Choix" });
		final JTable table = new JTable(model);
		CheckBoxHeader cbh = new CheckBoxHeader(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The event item is the header itself. Its column is the one passed in the last
				// renderer call.
				int column = ((CheckBoxHeader) e.getItem()).getColumn();
				for (int row = 0; row < model.getRowCount(); row++)
					model.setValueAt(e.getStateChange() == ItemEvent.SELECTED, row, column);
			}
		});
		table.getColumnModel().getColumn(1).setHeaderRenderer(cbh);
		// Painting the header hands it its table and column.
		cbh.getTableCellRendererComponent(table, "Choix", false, false, -1, 1);
		JTableHeader header = table.getTableHeader();
		// At the default width of 75 per column, x = 100 falls in column 1 and x = 10 in column 0.
		MouseEvent onChoice = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 5, 1, false);
		MouseEvent onName = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 5, 1, false);

		header.dispatchEvent(onChoice);
		for (int row = 0; row < 3; row++)
			assertEquals(true, model.getValueAt(row, 1));

		// A click on another column leaves the box alone.
		header.dispatchEvent(onName);
		assertEquals(true, cbh.isSelected());

		// A second click on the column unchecks the box and so clears every row.
		header.dispatchEvent(onChoice);
		for (int row = 0; row < 3; row++)
			assertEquals(false, model.getValueAt(row, 1));
	}
}
