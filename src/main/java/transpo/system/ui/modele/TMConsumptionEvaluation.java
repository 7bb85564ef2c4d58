package transpo.system.ui.modele;

import fr.bradevio.data.bdd.ConsumptionEval;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Evaluations of the consumption (name, percentage and colour), all editable; rows are added or
 * removed and the caller saves the list afterwards.
 */
public class TMConsumptionEvaluation extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
		{
			LanguageTranslator.getString("generics.name"), //0
			LanguageTranslator.getString("generics.percentage"), //1
			LanguageTranslator.getString("generics.color") //2
		};
	private Vector<ConsumptionEval> data = null;

	public TMConsumptionEvaluation(Vector<ConsumptionEval> data) {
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

	public ConsumptionEval getRow(int row) {
		return data.get(row);
	}

	public Object getValueAt(int row, int col) {
		ConsumptionEval tmp = data.get(row);
		switch (col)
		{
		case 0: return tmp.getName();
		case 1: return tmp.getPercentage();
		// The stored int is shown as a Color, so the colour renderer and editor apply.
		case 2: return new Color(tmp.getColor());
		}
		return "?";
	}

	public Class getColumnClass(int c) {
		switch (c)
		{
		// Integer gives the table a numeric editor, and Color lets the colour renderer and editor
		// apply.
		case 1: return Integer.class;
		case 2: return Color.class;
		}
		return String.class;
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	/**
	 * A percentage that is not a whole number throws NumberFormatException and leaves the row
	 * unchanged.
	 */
	public void setValueAt(Object value, int row, int col) {
		ConsumptionEval tmp = data.get(row);
		switch (col)
		{
		case 0: tmp.setName(value.toString()); break;
		case 1: tmp.setPercentage(Integer.parseInt(value.toString())); break;
		// The value must be a Color. getRGB keeps an opaque alpha, so pure red is stored as -65536
		// (0xFFFF0000), and new Color(int) in getValueAt reads it back the same way.
		case 2: tmp.setColor(((Color) value).getRGB()); break;
		}
		fireTableCellUpdated(row, col);
	}

	/**
	 * The caller saves the new row with the rest of the list.
	 */
	public void addRow(ConsumptionEval tmp) {
		data.add(tmp);
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	/**
	 * Row -1, given when no row is selected, removes nothing.
	 */
	public ConsumptionEval removeRow(int row) {
		if (row < 0) return null;
		// A row at or beyond the size makes Vector.remove throw ArrayIndexOutOfBoundsException.
		ConsumptionEval tmp = data.remove(row);
		fireTableRowsDeleted(row, row);
		return tmp;
	}
}
