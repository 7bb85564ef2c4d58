package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Report;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Reports with their original name (the translation id) and the name customised for the users,
 * which is the one cell that can be edited. The reports are saved by the caller from getTableau.
 */
public class TMReport extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private String[] columnNames = {
			LanguageTranslator.getString("generics.originalName"),
			LanguageTranslator.getString("generics.customizedName")
	};
	private Vector<Report> data = null;

	public TMReport(Vector<Report> data)
	{
		this.data = data;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return data.size();
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public Object getValueAt(int row, int col)
	{
		Report tmp = data.get(row);
		if (col == 0)
			return tmp.getTranslationId();
		return tmp.getCustomizedName();
	}

	public boolean isCellEditable(int row, int col)
	{
		return col == 1;
	}

	public void setValueAt(Object value, int row, int col)
	{
		// Only the customised name is ever written.
		if (col != 1) return;
		data.get(row).setCustomizedName(value.toString());
		fireTableCellUpdated(row, col);
	}

	public Vector<Report> getTableau()
	{
		// This is the same vector the model was built with, holding the edits.
		return data;
	}
}
