package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverDownloadWarning;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only list of the drivers warned about during an activity import, with the date of their
 * last card download and of their last imported activity. A null list shows no rows.
 */
public class TMDriverWarning extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.driver"),
		LanguageTranslator.getString("generics.last.download"),
		LanguageTranslator.getString("import.activity")
	};
	private ArrayList<DriverDownloadWarning> data = null;

	public TMDriverWarning(ArrayList<DriverDownloadWarning> data)
	{
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		// A null list gives zero rows, so getValueAt is never called on it.
		return data == null ? 0 : data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		DriverDownloadWarning tmp = data.get(row);
		switch (col)
		{
			// Only the driver id is stored, and the label is looked up for each cell.
			case 0: return Conducteur.getDriverLibelle(tmp.getDriverId());
			case 1: return toText(tmp.getDownloadDate());
			case 2: return toText(tmp.getImportDate());
		}
		return "?";
	}

	private String toText(Date date) {
		// A missing date shows as an empty cell rather than failing.
		return date == null ? "" : ConversionTime.dateToStringFr(date);
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}
