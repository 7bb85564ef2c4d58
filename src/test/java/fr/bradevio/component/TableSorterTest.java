package fr.bradevio.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * The sorter shows the rows of a table model ordered on a column, chosen by a header click, and
 * hands every read, write and report row to the right model row.
 */
public class TableSorterTest {

	/**
	 * Model rows are Martin 0, Durand 1 and Bernard 2. The null cell shows where the sort puts
	 * empty values.
	 */
	private final DefaultTableModel model = new DefaultTableModel(
			new Object[][] { { "Martin", 30 }, { "Durand", null }, { "Bernard", 12 } },
			new Object[] { "Nom", "Jours" });

	private final TableSorter sorter = new TableSorter(model);

	/**
	 * Reads one column in view order, going through the sorter rather than the model.
	 */
	private Object[] column(int column) {
		Object[] values = new Object[sorter.getRowCount()];
		for (int row = 0; row < values.length; row++)
			values[row] = sorter.getValueAt(row, column);
		return values;
	}

	@Test
	public void ordersRowsAndMapsViewRowsToModelRows() {
		sorter.setSortingStatus(1, TableSorter.ASCENDING);
		// Empty cells first, then numbers in their own order; the other column follows its row.
		assertArrayEquals(new Object[] { null, 12, 30 }, column(1));
		assertArrayEquals(new Object[] { "Durand", "Bernard", "Martin" }, column(0));

		sorter.setSortingStatus(0, TableSorter.DESCENDING);
		assertArrayEquals(new Object[] { "Martin", "Durand", "Bernard" }, column(0));

		// A write at view row 2 lands on Bernard's model row, 2, and the report rows follow the view.
		sorter.setValueAt(99, 2, 1);
		assertEquals(99, model.getValueAt(2, 1));
		assertEquals("Martin", sorter.getData().get(0).get("Nom"));
		assertEquals(99, sorter.getData().get(2).get("Jours"));

		// A row added to the model takes its place in the order.
		model.addRow(new Object[] { "Petit", 1 });
		// Sorted descending, Petit comes first: P > M > D > B.
		assertArrayEquals(new Object[] { "Petit", "Martin", "Durand", "Bernard" }, column(0));

		sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
		// NOT_SORTED restores model order, with the added row last.
		assertArrayEquals(new Object[] { "Martin", "Durand", "Bernard", "Petit" }, column(0));
	}

	@Test
	public void headerClicksCycleAscendingDescendingUnsorted() {
		JTable table = new JTable(sorter);
		JTableHeader header = table.getTableHeader();
		// Without the header the sorter receives no clicks.
		sorter.setTableHeader(header);
		// Column 1 spans x = 75..149 at the default width.
		MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 100, 5, 1, false);

		// Dispatching the same click three times goes ascending, then descending, then back to
		// model order.
		header.dispatchEvent(click);
		assertArrayEquals(new Object[] { null, 12, 30 }, column(1));
		header.dispatchEvent(click);
		assertArrayEquals(new Object[] { 30, 12, null }, column(1));
		header.dispatchEvent(click);
		assertArrayEquals(new Object[] { 30, null, 12 }, column(1));

		// A new sorter on the same header takes the clicks over.
		TableSorter next = new TableSorter(model);
		table.setModel(next);
		next.setTableHeader(header);
		// Only the new sorter reacts. It sorts ascending with the null first, while the old one
		// stays in model order.
		header.dispatchEvent(click);
		assertEquals(null, next.getValueAt(0, 1));
		assertArrayEquals(new Object[] { 30, null, 12 }, column(1));
	}
}
