package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Hardness;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Hardness types with their thresholds; the warning and attribution thresholds can be edited and
 * each edit is saved at once.
 */
public class TMHardness extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.name"), //0
		LanguageTranslator.getString("generics.code"), //1
		LanguageTranslator.getString("generics.threshold.warning"), //2
		LanguageTranslator.getString("generics.threshold") //3
	};
	private Vector<Hardness> data = null;

	public TMHardness(Vector<Hardness> data) {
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

	public Object getValueAt(int row, int col) {
		Hardness tmp = data.get(row);
		switch (col)
		{
			case 0: return tmp.getName();
			case 1: return tmp.getCode();
			case 2: return tmp.getWarningThreshold();
			case 3: return tmp.getAttributionThreshold();
		}
		return "?";
	}

	public Class getColumnClass(int c) {
		// Both thresholds are Integer, so the table gives them a numeric editor; name and code
		// stay text.
		return c < 2 ? String.class : Integer.class;
	}

	public boolean isCellEditable(int row, int col) {
		// Name and code are fixed; only the two thresholds can be edited.
		return col >= 2;
	}

	/**
	 * A value that is not a whole number throws NumberFormatException and leaves the row unchanged.
	 */
	public void setValueAt(Object value, int row, int col) {
		Hardness tmp = data.get(row);
		switch (col)
		{
			case 2: tmp.setWarningThreshold(Integer.parseInt(value.toString())); break;
			case 3: tmp.setAttributionThreshold(Integer.parseInt(value.toString())); break;
			// Any other column returns before update, so nothing is saved.
			default: return;
		}
		// The hardness is saved at once on each threshold edit.
		tmp.update();
		fireTableCellUpdated(row, col);
	}
}
