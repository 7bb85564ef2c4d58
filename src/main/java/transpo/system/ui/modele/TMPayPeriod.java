/*
 * Shows pay periods in a read-only table with name, begin and end columns, with dates formatted as
 * day/month/year. The backing vector can be swapped with setData and read back with getData.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.PayPeriod;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMPayPeriod extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	Vector<PayPeriod> donnees;
	String[] titres = {LanguageTranslator.getString("generics.name"), LanguageTranslator.getString("generics.begin"), LanguageTranslator.getString("generics.end") };

	public TMPayPeriod(Vector<PayPeriod> donnees)
	{
		this.donnees = donnees;
	}
	
	/**
	 * Only the reference is replaced and no table event is fired here, so the caller must notify
	 * or rebuild the view for the change to show.
	 */
	public void setData(Vector<PayPeriod> data)
	{
		this.donnees = data;
	}
	
	public int getColumnCount() 
	{
		return (titres.length);
	}
	
	@SuppressWarnings("deprecation")
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		PayPeriod tmp = donnees.get(rowIndex);
		
		switch (columnIndex)
		{
			case 0:
				return tmp.getName();
			case 1:
				return ConversionTime.dateToString(tmp.getBegin(), "dd/MM/yyyy");
			case 2:
				return ConversionTime.dateToString(tmp.getEnd(), "dd/MM/yyyy");
			default:
				// Unknown column indexes return the translated not-found text.
				return LanguageTranslator.getString("generics.notFound");
		}
	}
	
	public int getRowCount() 
	{
		return donnees.size();
	}
	
	public String getColumnName(int col)
	{
		return titres[col];
	}
	
	/**
	 * Retourne la liste de la donnee en cours.
	 * 
	 * @return la liste des periodes de paye
	 * */
	public Vector<PayPeriod> getData()
	{
		return (donnees);
	}

}
