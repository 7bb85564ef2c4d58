/*
 * Lists speed records from an ArrayList and lets the user assign a driver to each one. The driver
 * list is loaded once in the constructor and reused for every lookup, so drivers added later are
 * not matched until a new model is built. Only the driver column is editable. Its value is a
 * Conducteur that updates the record's card, and the card and driver columns are then read again
 * from that record.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevSpeed;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMSpeed extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	ArrayList<UevSpeed> donnees=null;
	Vector<Conducteur> drivers=null;
	String[] titres={	LanguageTranslator.getString("generics.begin"),
						LanguageTranslator.getString("generics.end"), 
						LanguageTranslator.getString("speed.maximumSpeed"), 
						LanguageTranslator.getString("speed.averageSpeed"),
						LanguageTranslator.getString("generics.cardNumber"),
						LanguageTranslator.getString("generics.driver")};
	
	public TMSpeed(ArrayList<UevSpeed> donnees)
	{
		this.donnees=donnees;
		this.drivers=Conducteur.loadList();
	}
	
	public int getColumnCount()
	{
		return titres.length;
	}

	/**
	 * An edit to a column other than 5 changes nothing but still fires the row event. The whole
	 * row is refreshed because the card number in column 4 comes from the same record.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if (columnIndex == 5) {
			UevSpeed tmp = donnees.get(rowIndex);
			tmp.compareAndUpdateCard((Conducteur) aValue);
		}
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
    {
		if (columnIndex == 5) {
			return true;
		}
		return false;
	}
	
	public Object getValueAt(int row, int col)
	{
		UevSpeed tmp=donnees.get(row);
		
		switch(col){
		case 0: // début
			return ConversionTime.dateToString(tmp.getDateDebut(),"dd/MM/yyyy HH'h'mm':'ss");
		case 1: // fin
			return ConversionTime.dateToString(tmp.getDateFin(),"dd/MM/yyyy HH'h'mm':'ss");
		case 2: // vitesse max
			return tmp.getVitesseMax();
		case 3: // vitesse moyenne
			return tmp.getVitesseMoyenne();
		case 4 :// carte
			// A missing card number, or one starting with either of the two prefixes tested, shows
			// as unknown instead of the raw value.
			if (tmp.getNumeroCarteConducteur()==null || tmp.getNumeroCarteConducteur().startsWith("ÿÿ") || tmp.getNumeroCarteConducteur().startsWith("??"))
				return LanguageTranslator.getString("generics.unknown");
			else
				return tmp.getNumeroCarteConducteur();
		case 5: // driver
			if (tmp.getNumeroCarteConducteur()==null || tmp.getNumeroCarteConducteur().startsWith("ÿÿ") || tmp.getNumeroCarteConducteur().startsWith("??"))
				return LanguageTranslator.getString("generics.unknown");
			else {
				try {
					// Asterisks are stripped from the card number before it is matched against the
					// cached drivers. Any exception from the lookup or from reading the driver's
					// names is logged and shown as not found.
					Conducteur driver = Conducteur.getDriver(drivers, tmp.getNumeroCarteConducteur().replace("*", ""), -1);
					return driver.getNom() + " " + driver.getPrenom();
				} catch (Exception ex) {
					TimsLogger.warn("#TableModelSpeed.getValueAt()# conducteur inconnu : "
							+ tmp.getNumeroCarteConducteur());
					return LanguageTranslator.getString("generics.notFound");
				}
			}
		}
		return LanguageTranslator.getString("generics.notFound");
	}
	
	public int getRowCount()
	{
		return donnees.size();
	}
	
	public String getColumnName(int col)
	{
		return titres[col];
	}

}
