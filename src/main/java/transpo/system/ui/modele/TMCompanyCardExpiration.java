/*
 * Feeds a read-only Swing table with one row per company card. The agency id is turned into the
 * agency's description, while the card number and expiry date are returned as stored. The expiry
 * column is declared as a Date column so that a renderer can work on the date itself.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CompanyCard;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only expiry board of the company cards: agency, card number and expiry date, in the order
 * of the company expiration report columns.
 */
public class TMCompanyCardExpiration extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.agency"),
		LanguageTranslator.getString("generics.cardNumber"),
		LanguageTranslator.getString("generics.expiry")
	};
	/**
	 * Must not be null, since getRowCount calls size on it.
	 */
	private Vector<CompanyCard> data = null;

	public TMCompanyCardExpiration(Vector<CompanyCard> data) {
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
		CompanyCard tmp = data.get(row);
		switch (col)
		{
			case 0: {
				// The full agency list is fetched and searched on each read of this cell. A null
				// result, meaning no agency has that id, shows the translated unknown label.
				Agence agency = Agence.find(Agence.getList(), tmp.getAgencyId());
				return agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription();
			}
			case 1: return tmp.getCardNumber();
			case 2: return tmp.getExpiryDate();
		}
		// Reached only for a column outside 0 to 2.
		return "?";
	}

	public Class getColumnClass(int c) {
		// JTable uses this class to pick the renderer, so only column 2 is handled as a date.
		return c == 2 ? Date.class : String.class;
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}
}
