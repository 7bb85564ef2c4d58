/*
 * Read-only table of Intervention records showing type name, date, km, performer, cost, labour
 * cost and state label. setInterv swaps in a new list and fires a full data change, and
 * getIntervAt returns the row's object for callers.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMInterv extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	Vector<Intervention> list;
	String[] titres = {LanguageTranslator.getString("intervention.type"),
			LanguageTranslator.getString("generics.date"),
			LanguageTranslator.getString("generics.km"),
			LanguageTranslator.getString("intervention.performer"),
			LanguageTranslator.getString("generics.cost"),
			LanguageTranslator.getString("generics.moCost"),
			LanguageTranslator.getString("generics.state")};
	
	public TMInterv(Vector<Intervention> list) {
		this.list=list;
	}
	
	public void setInterv(Vector<Intervention> list) {
		this.list=list;
		// A full change event is fired because the new list can have a different number of rows.
		fireTableDataChanged();
	}
	
	public int getColumnCount() {
		return titres.length;
	}
	
	public Object getValueAt(int row,int column) {
		Intervention tmp = list.get(row);
		switch(column) {
			case 0 : 
				try {
					// Any exception from the type lookup, such as an unknown id, is logged as a
					// warning and the cell shows the not-found label.
					return InterventionType.getInterventionType(tmp.getTypeId()).getName();
				} catch (Exception ex) {
					TimsLogger.warn(new StringBuilder("Type d'intervention inconnu ").append(tmp.getTypeId()).toString());
					return LanguageTranslator.getString("generics.notFound");
				}
			
			// The date is shown as day/month/year without a time.
			case 1: return ConversionTime.dateToString(tmp.getDay(),"dd/MM/yyyy");
			case 2: return tmp.getKm();
			case 3: return tmp.getPerformer();
			case 4: return tmp.getCost();
			case 5: return tmp.getMoCost();
			// The numeric state is turned into its label by Intervention.getStatusLibelle.
			case 6: return Intervention.getStatusLibelle(tmp.getState());
		}
		return LanguageTranslator.getString("generics.notFound");
	}
	
	public int getRowCount() {
		return list.size();
	}
	
	public String getColumnName(int col) {
		return titres[col];
	}
	
	public Intervention getIntervAt(int row) {
		return list.get(row);
	}
}
