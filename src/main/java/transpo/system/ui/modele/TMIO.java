/*
 * Read-only table of VehicleUsed records showing insertion and withdrawal date-times, name, card
 * number, both km readings, a manual-input marker and the card slot. No cell is editable, because
 * isCellEditable is the AbstractTableModel default.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.VehicleUsed;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMIO extends AbstractTableModel {
	Vector<VehicleUsed> donnees = null;
	String titres[] = {LanguageTranslator.getString("vehicle.io"),
			LanguageTranslator.getString("vehicle.io.withdraw"),
			LanguageTranslator.getString("user.lastName"),
			LanguageTranslator.getString("user.firstName"),
			LanguageTranslator.getString("generics.card"),
			LanguageTranslator.getString("vehicle.io.insertKm"),
			LanguageTranslator.getString("vehicle.io.withdrawKm"),
			LanguageTranslator.getString("vehicle.io.manualInput"),
			LanguageTranslator.getString("vehicle.io.slot")};
	
	public TMIO(Vector<VehicleUsed> donnees) {
		this.donnees = donnees;
	}
	
	public int getColumnCount() {
		return titres.length;
	}
	public Object getValueAt(int row, int column) {
		VehicleUsed tmp = donnees.get(row);
		switch(column) {
			// The pattern is day/month/year followed by hours, a literal 'h' and minutes.
			case 0 : {return ConversionTime.dateToString(tmp.getDateDebut(),"dd/MM/yyyy HH'h'mm");}
			case 1 : {return ConversionTime.dateToString(tmp.getDateFin(),"dd/MM/yyyy HH'h'mm");}
			case 2 : {return tmp.getNom();}
			case 3 : {return tmp.getPrenom();}
			case 4 : {return tmp.getNumeroCarte();}
			case 5 : {return tmp.getKmDebut();}
			case 6 : {return tmp.getKmFin();}
			// The flag is shown as 1 for manual input and 0 otherwise.
			case 7 : {return tmp.isManualInput() ? 1 : 0;}
			// Slot 0 shows the driver label; any other value shows the co-driver label.
			case 8 : {return (tmp.getLecteur() == 0 ? LanguageTranslator.getString("slot.driver") : LanguageTranslator.getString("slot.codriver"));}
		}
		return LanguageTranslator.getString("generics.notFound");
	}
	
	public int getRowCount() {
		return donnees.size();
	}
	
	public Class getColumnClass(int c) {
		// Row 0 picks the class; a null value there falls back to String.
		return (getValueAt(0, c) == null ? String.class : getValueAt(0, c).getClass());	 
	}
	
	public String getColumnName(int col) {
		return titres[col];
	}
}
