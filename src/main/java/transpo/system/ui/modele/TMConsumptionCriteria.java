package transpo.system.ui.modele;

import fr.bradevio.data.bdd.ConsumptionEvalCriteria;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Criteria of the consumption evaluation; the name is edited in the table and rows are added or
 * removed, the caller saving the list afterwards.
 */
public class TMConsumptionCriteria extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames = { LanguageTranslator.getString("generics.name") };
	private Vector<ConsumptionEvalCriteria> data = null;

	public TMConsumptionCriteria(Vector<ConsumptionEvalCriteria> data) {
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public ConsumptionEvalCriteria getRow(int row) {
		return data.get(row);
	}

	public Object getValueAt(int row, int col) {
		// There is a single column, so col is not read.
		return data.get(row).getName();
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		// A null value would throw on toString.
		data.get(row).setName(value.toString());
		fireTableCellUpdated(row, col);
	}

	public void addRow(ConsumptionEvalCriteria tmp) {
		data.add(tmp);
		// Only the appended last index is reported as inserted.
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	/**
	 * Row -1, given when no row is selected, removes nothing.
	 */
	public ConsumptionEvalCriteria removeRow(int row) {
		if (row < 0) return null;
		// A row at or beyond the size makes Vector.remove throw ArrayIndexOutOfBoundsException.
		ConsumptionEvalCriteria tmp = data.remove(row);
		fireTableRowsDeleted(row, row);
		return tmp;
	}
}
