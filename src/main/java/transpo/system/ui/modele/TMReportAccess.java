/*
 * Shows one row per ReportAccess: column 0 is the customised name of its report, and column 1 is
 * its enable flag as a check box. Only the flag can be edited, and no save happens here.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.ReportAccess;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Report rights of a profile: one row per report, with a check box giving access to it. Writes go
 * straight into the ReportAccess objects, returned by getTableau.
 */
public class TMReportAccess extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private String[] columnNames = {
			LanguageTranslator.getString("report.name"),
			LanguageTranslator.getString("sheet.visualization")
	};
	private Vector<ReportAccess> data = null;

	public TMReportAccess(Vector<ReportAccess> data)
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
		ReportAccess tmp = data.get(row);
		if (col == 0)
			return tmp.getReport().getCustomizedName();
		// Every column other than 0 returns the flag, which is used only for column 1.
		return tmp.isEnable();
	}

	public Class getColumnClass(int c)
	{
		// A Boolean class makes JTable render and edit column 1 as a check box.
		return c == 1 ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int col)
	{
		return col == 1;
	}

	public void setValueAt(Object value, int row, int col)
	{
		if (col != 1) return;
		// The cast depends on the Boolean editor picked from getColumnClass; any other value type
		// would throw ClassCastException.
		data.get(row).setEnable((Boolean) value);
		fireTableCellUpdated(row, col);
	}

	public Vector<ReportAccess> getTableau()
	{
		return data;
	}
}
