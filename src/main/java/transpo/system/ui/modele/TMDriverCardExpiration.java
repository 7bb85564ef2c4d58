package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only board of the driver cards close to expiry: agency, driver and card end date, the
 * columns of TMDriverExpiration and of the card expiration report.
 */
public class TMDriverCardExpiration extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.agency"),
		LanguageTranslator.getString("generics.driver"),
		LanguageTranslator.getString("generics.cardExpiration")
	};
	private Vector<Conducteur> data = null;

	public TMDriverCardExpiration(Vector<Conducteur> data) {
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
		Conducteur tmp = data.get(row);
		switch (col)
		{
			case 0: {
				// An agency id missing from the list shows as unknown.
				Agence agency = Agence.find(Agence.getList(), tmp.getCleAgence());
				return agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription();
			}
			// String.valueOf keeps a null last name from throwing; it shows as "null".
			case 1: return new StringBuilder(String.valueOf(tmp.getNom())).append(" ").append(tmp.getPrenom()).toString();
			// The card column holds its end date as stored; no validity period is added.
			case 2: return ConversionTime.stringToDate2(tmp.getDateFinValiditeCarte(), "yyyy-MM-dd");
		}
		return "?";
	}

	/**
	 * Only the card end date is a Date; agency and driver are text.
	 */
	public Class getColumnClass(int c) {
		return c == 2 ? Date.class : String.class;
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}
