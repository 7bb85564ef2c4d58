/*
 * Read-only table of Offense records showing date, time, designation and threshold, with times
 * formatted in hours by ConversionTime.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Offense;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMInfraction extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	Vector<Offense> donnees;
	String[] titres;
	
	public TMInfraction(Vector<Offense> donnees) {
		this.donnees=donnees;
	}
	
	public int getColumnCount() {
		return titres.length;
	}
	
	public Object getValueAt(int row, int column) {
		Offense donnee = donnees.get(row);
		switch(column) {
			// The date is converted from its database form to the French display form.
			case 0 : return ConversionTime.dateFromBDDToFrance(donnee.getDate(),false,false);
			case 1 : return ConversionTime.heureIntToString(donnee.getTime(), "h");
			case 2 : return donnee.getDesignation();
			// The threshold is held as text and parsed to an int before formatting; non-numeric
			// text throws NumberFormatException.
			case 3 : return ConversionTime.heureIntToString(Integer.parseInt(donnee.getThreshold()),"h");
		}
		return LanguageTranslator.getString("generics.unknown");
	}
	
	public int getRowCount() {
		return donnees.size();
	}
	
	public String getColumnName(int col) {
		return titres[col];
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		// No cell can be edited.
		return false;
	}
}
