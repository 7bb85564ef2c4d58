package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Day entries of a driver (absences and other times); only the day type can be edited, through
 * a combo box listing the day type designations. The vector passed in is the one edited and
 * returned by getData.
 */
public class TMDay extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
		{
			LanguageTranslator.getString("dayType.designation"), //0
			LanguageTranslator.getString("generics.date"), //1
			LanguageTranslator.getString("generics.begin"), //2
			LanguageTranslator.getString("generics.length") //3
		};
	private Vector<LienJourConducteur> data = null;

	public TMDay(Vector<LienJourConducteur> data) {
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

	public Vector<LienJourConducteur> getData() {
		return data;
	}

	public Object getValueAt(int row, int col) {
		LienJourConducteur tmp = data.get(row);
		switch (col)
		{
		// A new entry has no day type yet (key 0) and shows an empty cell.
		case 0: { return tmp.getCleJourType() == 0 ? "" : tmp.getDesignation(); }
		// The date is shown in the French format given by dateToStringFr.
		case 1: { return ConversionTime.dateToStringFr(tmp.getDateJour()); }
		case 2: { return ConversionTime.heureIntToString(tmp.getHeureDebut(), "h"); }
		case 3: { return ConversionTime.heureIntToString(tmp.getDuree(0), "h"); }
		}
		return "?";
	}

	public boolean isCellEditable(int row, int col) {
		// Only the designation column is editable; the date, start and length are fixed.
		return col == 0;
	}

	/**
	 * The combo editor gives the designation; the entry takes the key of the day type that has
	 * it. A designation that no day type has leaves the entry unchanged.
	 */
	public void setValueAt(Object value, int row, int col) {
		// Other columns and a null value are ignored.
		if (col != 0 || value == null) return;
		// When two day types share a designation, the first one in the list wins.
		for (JourType dayType : JourType.getList()) {
			if (dayType.getDesignation().equals(value.toString())) {
				data.get(row).setCleJourType(dayType.getCle());
				// The whole row is reported, since the designation shown depends on the key just
				// set.
				fireTableRowsUpdated(row, row);
				return;
			}
		}
	}
}
