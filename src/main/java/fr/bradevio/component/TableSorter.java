package fr.bradevio.component;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Modele de table qui presente les lignes d'un autre modele triees sur une colonne. Un clic sur
 * l'en-tete de la table fait passer la colonne de non triee a croissante, puis decroissante.
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Sign convention: modelIndex negates the comparison for DESCENDING, and NOT_SORTED turns
	 * sorting off.
	 */
	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	private final TableModel tableModel;

	/**
	 * Model column sorted on, or -1.
	 */
	private int sortColumn = -1;
	private int status = NOT_SORTED;

	/**
	 * viewToModel[viewRow] is the model row shown there; null until the next sort.
	 */
	private Integer[] viewToModel = null;

	private JTableHeader tableHeader = null;

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Any change of the wrapped rows may change their order.
				viewToModel = null;
				// A HEADER_ROW event means the columns changed. Any other event is widened to a
				// full data change, because view rows no longer map to the same model rows.
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					fireTableStructureChanged();
				} else {
					fireTableDataChanged();
				}
			}
		});
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * Sorts the rows on the given model column; status is ASCENDING, DESCENDING or NOT_SORTED.
	 */
	public void setSortingStatus(int column, int status) {
		// NOT_SORTED also clears the column, so modelIndex returns view rows unchanged and the
		// arrow disappears.
		this.sortColumn = status == NOT_SORTED ? -1 : column;
		this.status = status;
		// The cache is only dropped here; it is rebuilt lazily on the next modelIndex call.
		viewToModel = null;
		fireTableDataChanged();
		if (tableHeader != null) {
			tableHeader.repaint();
		}
	}

	/**
	 * Header clicks sort this model from now on; a header handed from an earlier sorter is taken
	 * from it.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		// Detach from the previous header so clicks there stop resorting this model.
		if (this.tableHeader != null) {
			this.tableHeader.removeMouseListener(headerListener);
		}
		this.tableHeader = tableHeader;
		if (tableHeader == null) {
			return;
		}
		// HeaderListeners left by other sorters are removed, so only one sorter reacts to clicks
		// on this header.
		for (MouseListener l : tableHeader.getMouseListeners()) {
			if (l instanceof HeaderListener) {
				tableHeader.removeMouseListener(l);
			}
		}
		tableHeader.addMouseListener(headerListener);
		TableCellRenderer renderer = tableHeader.getDefaultRenderer();
		// An ArrowRenderer from an earlier sorter is unwrapped so that wrappers never nest and the
		// arrow follows this sorter.
		if (renderer instanceof ArrowRenderer) {
			renderer = ((ArrowRenderer) renderer).delegate;
		}
		tableHeader.setDefaultRenderer(new ArrowRenderer(renderer));
	}

	private final HeaderListener headerListener = new HeaderListener();

	private class HeaderListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			JTableHeader header = (JTableHeader) e.getSource();
			int viewColumn = header.columnAtPoint(e.getPoint());
			if (viewColumn == -1) {
				return;
			}
			int column = header.getTable().convertColumnIndexToModel(viewColumn);
			// Clicking a new column gives ASCENDING; the same column goes ASCENDING, then
			// DESCENDING, then NOT_SORTED. After that sortColumn is -1, so the next click ascends
			// again.
			int next = column != sortColumn ? ASCENDING : status == ASCENDING ? DESCENDING : NOT_SORTED;
			setSortingStatus(column, next);
		}
	}

	/**
	 * Header renderer adding the sort arrow of the column to the look-and-feel one.
	 */
	private class ArrowRenderer implements TableCellRenderer {
		private final TableCellRenderer delegate;

		ArrowRenderer(TableCellRenderer delegate) {
			this.delegate = delegate;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (c instanceof JLabel) {
				// Model indexes are compared so the arrow stays on the right column after the user
				// drags columns around.
				boolean sorted = table != null && table.convertColumnIndexToModel(column) == sortColumn;
				((JLabel) c).setIcon(!sorted ? null : UIManager.getIcon(status == ASCENDING ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
				((JLabel) c).setHorizontalTextPosition(JLabel.LEADING);
			}
			return c;
		}
	}

	/**
	 * Model row shown at the given view row.
	 */
	public int modelIndex(int viewRow) {
		if (sortColumn == -1) {
			return viewRow;
		}
		if (viewToModel == null) {
			// The array is sized from the row count at build time. Every wrapped-model change
			// clears it, so the size stays in step.
			viewToModel = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < viewToModel.length; i++) {
				viewToModel[i] = i;
			}
			// A stable sort: equal rows keep the order of the wrapped model.
			Arrays.sort(viewToModel, new Comparator<Integer>() {
				public int compare(Integer r1, Integer r2) {
					int result = compareValues(tableModel.getValueAt(r1, sortColumn), tableModel.getValueAt(r2, sortColumn));
					// Negating keeps equal rows (result 0) in model order in both directions.
					return status == DESCENDING ? -result : result;
				}
			});
		}
		return viewToModel[viewRow];
	}

	/**
	 * Empty cells come first; values of one comparable class compare as such, others by their text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// Nulls sort first when ascending and last when descending; two nulls are equal.
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		// Both values must share one class. An Integer 10 and a Long 9 fall back to text, where
		// "10" comes before "9".
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		// The Collator uses the default locale, so accents and case follow that locale's rules.
		return Collator.getInstance().compare(o1.toString(), o2.toString());
	}

	/**
	 * Rows as shown, each as a map from column name to value, for the reports.
	 */
	public ArrayList<Map<String, ?>> getData() {
		ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		// Values come through this model, so rows are in view order. Keys are column names, so a
		// repeated name keeps only the last column, and the HashMap does not keep column order.
		for (int row = 0; row < getRowCount(); row++) {
			Map<String, Object> line = new HashMap<String, Object>();
			for (int col = 0; col < getColumnCount(); col++) {
				line.put(getColumnName(col), getValueAt(row, col));
			}
			data.add(line);
		}
		return data;
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// Only the row is translated; column indexes are model indexes on both sides.
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
