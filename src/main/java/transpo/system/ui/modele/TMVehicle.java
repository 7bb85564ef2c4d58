/*
 * Table model showing one row per vehicle: its registration, one hour figure per date, then a
 * total column. Cell figures come from the value matrix, where value[row][i] holds the figure for
 * that vehicle and for the date at index i of date. ConversionTime.heureIntToString turns each
 * figure into hour text.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMVehicle extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	Vector<Vehicule> vehicule;
	Vector<String> date;
	Integer[][] value;

	public TMVehicle(Vector<Vehicule> vehicule, Vector<String> date, Integer[][] value)
	{
		super();
		this.vehicule = vehicule;
		this.date = date;
		this.value = value;
	}

	@Override
	public int getColumnCount()
	{
		// With seven dates this gives nine columns: 0 is the registration, 1 to 7 are the dates,
		// and 8 is the total.
		return date.size() + 2;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		if (column == 0)
		{
			return vehicule.get(row).getRegistrationNumber();
		}
		else if (column == date.size() + 1)
		{
			return ConversionTime.heureIntToString(getTotal(row).toString(), "h");
		}
		else
		{
			// Date columns are shifted by one because column 0 holds the registration, so column 3
			// reads value[row][2].
			return ConversionTime.heureIntToString(value[row][column - 1].intValue(), "h");
		}
	}

	@Override
	public int getRowCount()
	{
		return vehicule.size();
	}

	@Override
	public String getColumnName(int col)
	{
		if (col == 0)
		{
			return LanguageTranslator.getString("generics.vehicle");
		}
		else if (col == date.size() + 1)
		{
			return LanguageTranslator.getString("generics.total");
		}
		// The date is converted from its stored form to the French form, and only its first five
		// characters are kept as the header.
		return ConversionTime.dateFromBDDToFrance(date.get(col - 1), false, false).substring(0, 5);
	}

	/**
	 * Sums all entries of value[row]; for example 3, 0 and 5 give 8.
	 */
	public Object getTotal(int row)
	{
		Integer somme = 0;
		for (int x = 0; x < value[row].length; x++)
		{
			somme += value[row][x];
		}
		return somme;
	}
}
