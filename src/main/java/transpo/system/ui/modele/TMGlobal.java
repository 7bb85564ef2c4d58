/*
 * Table of drivers (Conducteur) or vehicles (Vehicule) against a list of date columns plus a final
 * total column. The list, date and data vectors are parallel: row i of list goes with map i of
 * data. Each map holds integer times keyed by column header and absence labels under header plus
 * "_ABS".
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Vehicule;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMGlobal extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	Vector<?> list;
	Vector<String> date;
	Vector<HashMap<String,Object>> data = null;
	
	public TMGlobal(Vector<?> list, Vector<String> date,Vector<HashMap<String,Object>> data) {
		this.list = list;
		this.date = date;
		this.data = data;
	}
	
	public int getColumnCount() {
		// One entity column, one column per date and one total column; with 5 dates there are 7
		// columns and the total is at index 6.
		return date.size()+2;
	}
	
	public Object getValueAt(int row, int column) {
		if (column==0) {
			if (list.get(row) instanceof Conducteur)
				return ((Conducteur)list.get(row)).getNom()+" "+((Conducteur)list.get(row)).getPrenom();
			else
				return ((Vehicule)list.get(row)).getRegistrationNumber()+" "+
							((Vehicule)list.get(row)).getDesignation();
		} else {
			String toReturn = "";
			HashMap<String, Object> tmp = data.get(row);
			// The cell is found by its header text, so map keys must equal the date strings and
			// the translated total label; a missing entry shows as 0.
			Integer time = (Integer) tmp.get(getColumnName(column));
			if (time==null) time=0;
			toReturn += ConversionTime.heureIntToString(time,"h");
			
			//Gestion des absences
			if (column!=date.size()+1)
			{
				String designation = (String) tmp.get(getColumnName(column)+"_ABS");
				if (designation!=null)
					toReturn+="<br>"+designation;
			}
			return toReturn;
		}
	}
	
	public int getRowCount() {
		return list.size();
	}
	
	public String getColumnName(int col) {
		String toReturn = ""+col;
		if (col==0) {
			// The first header depends on the type of the first list element.
			if (list.get(0) instanceof Conducteur)
				toReturn=LanguageTranslator.getString("generics.driver");
			else
				toReturn=LanguageTranslator.getString("generics.vehicle");
		}
		else if (col==date.size()+1) toReturn=LanguageTranslator.getString("generics.total");
		else
			toReturn=date.get(col-1);
			
		return toReturn;
	}

}
