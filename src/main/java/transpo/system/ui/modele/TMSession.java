/*
 * Presents a list of UevSession records as a read-only table with five columns: opening time,
 * closing time, company name, company address and company card. Nothing here edits or reorders the
 * list. Every call reads the list directly, so changes made to it elsewhere show on the next read.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.UevSession;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMSession extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	Vector<UevSession> list;
	String[] titres={LanguageTranslator.getString("generics.begin"), LanguageTranslator.getString("generics.end"), LanguageTranslator.getString("company.name"), LanguageTranslator.getString("generics.address"), LanguageTranslator.getString("card.company")};
	
	public TMSession(Vector<UevSession> list) {
		this.list=list;
	}
	
	public int getColumnCount() {
		return titres.length;
	}

	/**
	 * Both timestamps use the pattern day/month/year, hour, a literal h, then minutes; an index
	 * past 4 gives the translated not-found text.
	 */
	public Object getValueAt(int row, int col) {
		UevSession tmp=list.get(row);
		switch (col) {
		case 0: // ouvre
			return ConversionTime.dateToString(tmp.getOpen(),"dd/MM/yyyy HH'h'mm");
		case 1: // ferme
			return ConversionTime.dateToString(tmp.getClose(),"dd/MM/yyyy HH'h'mm");
		case 2: // company
			return tmp.getCompany();
		case 3: // adresse
			return tmp.getCompanyAddress();
		case 4: // carte
			return tmp.getCompanyCard();
		default:
			return LanguageTranslator.getString("generics.notFound");
		}
	}

	public int getRowCount() {
		return list.size();
	}
	
	public String getColumnName(int col)
	{
		return titres[col];
	}

}
