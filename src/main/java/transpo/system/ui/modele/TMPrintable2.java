/*
 * Builds a per-day grid whose columns are the date headers plus a trailing total column, and whose
 * rows are maps keyed by those header strings. getValueAt reads the hour count stored under the
 * column name and, for day columns, appends the absence code with its color and any intervention
 * text, taken from suffixed keys. addValue writes into those same maps, so it and getValueAt must
 * agree on key names.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * 
 * Table des valeurs par jour, avec un total en derniere colonne.
 * 
 */
public class TMPrintable2 extends AbstractTableModel 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Objets correspondant aux lignes.
	 * */
	protected Vector<?> list;
	
	/**
	 * Vector des colonnes, correspond aux en-tetes.
	 * */
	protected Vector<String> date;
	
	/**
	 * Data made from external information.
	 * */
	protected ArrayList<Map<String, ?>> data = null;
	
	public TMPrintable2(Vector<?> list, Vector<String> date, ArrayList<Map<String, ?>> data)
	{
		this.list = list;
		this.date = date;
		this.data = data;
	}
	
	public int getColumnCount() 
	{
		// +1 contains the total at the end
		if (this.date==null)
		{
			return 1;
		}
		else
		{
			return (date.size() + 1);
		}
	}

	public int getRowCount() 
	{
		// Row count follows the map list, not the object list, and addValue relies on both being
		// in the same order.
		return (data==null ? 0 : data.size());
	}

	public Object getValueAt(int row, int column) {
		String toReturn = "";
		
		Map<String,?> tmp = data.get(row);
		
		Integer time = (Integer)tmp.get(getColumnName(column));
		if (time==null)
		{
			time = 0;
		}
		
		toReturn+= ConversionTime.heureIntToString(time,"h");
		
		// The total column is the one at index date.size(), and it carries only the summed hours.
		if (date!=null && column!=date.size()) // no color necessary on last column
		{	
			String designation = (String)tmp.get(getColumnName(column)+"_ABS");
			if (designation!=null && !designation.equals(""))
			{
				toReturn += "<br>" + designation + " " + tmp.get(getColumnName(column)+"_COL").toString();
			}
			
			String interv = (String)tmp.get(getColumnName(column)+"_INT");
			if (interv!=null && !interv.equals(""))
			{
				toReturn += "<br>" + interv;
			}
		}

		return toReturn;
	}
	
	public String getColumnName(int col)
	{
		if (this.date==null || col==date.size())
		{
			return (LanguageTranslator.getString("generics.total"));
		}
		return date.get(col);
	}
	
	public ArrayList<Map<String, ?>> getData()
	{
		return(data);
	}

	public Vector<String> getDate() {
		return this.date;
	}

	public Vector<?> getObjectList() {
		return this.list;
	}
	
	public void addValue(String day, Conducteur driver, String code, int remuneration, int color)
	{
		TimsLogger.debug("#PTM.addValue# on ajoute " + code +" (" + remuneration + ") pour " + driver.getNom() + " le " + day);

		// The driver must be in list, since its index selects the map; an absent driver gives -1
		// and data.get fails.
		int row = list.indexOf(driver);
		// pour le total du jour
		Integer oldTotal = (Integer)data.get(row).get(day);
		if (oldTotal==null)
		{
			oldTotal = 0;
		}
		Map<String,Object> tmp = (Map<String, Object>) data.get(row);
		// The day value accumulates: with 120 stored and a remuneration of 60 the cell becomes
		// 180, while the code and color overwrite any earlier ones for that day.
		tmp.put(day, oldTotal + remuneration);
		
		tmp.put(day+"_ABS", code);
		tmp.put(day+"_COL", color);
		
		// pour le total de la ligne
		oldTotal = (Integer)data.get(row).get(LanguageTranslator.getString("generics.total"));
		if (oldTotal==null)
		{
			oldTotal = 0;
		}
		tmp.put(LanguageTranslator.getString("generics.total"), oldTotal + remuneration);
		
		fireTableRowsUpdated(row, row);
	}

}
