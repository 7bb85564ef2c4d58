/*
 * Read-only table model that lists periods of missing driver activity in three text columns: the
 * driver label, the begin date and the end date, both formatted through
 * ConversionTime.dateToStringFr. No isCellEditable is defined, so the AbstractTableModel default
 * applies and no cell can be edited. The list is held by reference, and getRowCount reads its size
 * directly.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DCMissingDriverActivity;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

//modele de tableau
public class TMDriverMissingActivity extends AbstractTableModel {

	private ArrayList<DCMissingDriverActivity> data;

	//titres des colonnes
	String[] titres = 
	{
		LanguageTranslator.getString("generics.driver"), // 0
		LanguageTranslator.getString("generics.begin"), //1
		LanguageTranslator.getString("generics.end") //2
	};

	public TMDriverMissingActivity(ArrayList<DCMissingDriverActivity> data ) {

		//constructeur du tableau

		//donnees
		this.data = data;
	}
	
	public int getColumnCount() {
		//retourne le nombre de colonnes
		return titres.length;
	}
	
	public Object getValueAt(int row, int col) {

		//retourne la valeur de la cellule
		DCMissingDriverActivity tmp = data.get(row);
		// A column index outside 0 to 2 leaves this empty string as the cell value.
		String retour = "";

		switch (col) {
			case 0:
				retour = Conducteur.getDriverLibelle(tmp.getDriverId());
				break;
			case 1:
				retour = ConversionTime.dateToStringFr(tmp.getBegin());
				break;
			case 2:
				retour = ConversionTime.dateToStringFr(tmp.getEnd());
				break;
		}
		return retour;
	}
	
	public int getRowCount() {
		// A null list makes this throw NullPointerException.
		return data.size();
	}
	
	public String getColumnName(int col) {
		return titres[col];
	}

}
