/*
 * Backs a read-only table of employee obligations, with one row per EmployeeObligation in the
 * current list and eight translated columns. getValueAt maps each column index to a formatted
 * field, resolving the obligation type through EmployeeObligationType for its name and, when
 * needed, its expiry period. setList swaps the list and fires a full data-change event so that
 * attached tables reload row counts and cells.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.Intervention;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * 
 * Modele des donnees de la table des obligations 
 * Recupere des donnees qui ne sont pas editables.
 * 
 */
public class TMObligation extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	// can be redefined to filter list
	Vector<EmployeeObligation> list;
	
	// Titre des colonnes du tableau
	String[] columns = 
	{
		LanguageTranslator.getString("obligation.type"),
		LanguageTranslator.getString("generics.obtaining"),
		LanguageTranslator.getString("generics.expiry"),
		LanguageTranslator.getString("generics.length"),
		LanguageTranslator.getString("generics.place"),
		LanguageTranslator.getString("generics.cost"),
		LanguageTranslator.getString("generics.state"),
		LanguageTranslator.getString("generics.attachmentAcronym")
	};

	public TMObligation(Vector<EmployeeObligation> list)
	{
		this.list = list;
	}
	
	public void setList(Vector<EmployeeObligation> list)
	{
		this.list = list;
		fireTableDataChanged();
	}
	
	public int getColumnCount() 
	{
		return (columns.length);
	}
	
	@SuppressWarnings("deprecation")
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		EmployeeObligation tmp = list.get(rowIndex);
		
		switch (columnIndex)
		{
			case 0:			
				try
				{
					// A failed type lookup is caught below, logged with the type id, and shown as
					// the not-found text rather than breaking rendering.
					return (EmployeeObligationType.getObligationType(tmp.getTypeId()).getName());
				}
				catch (Exception ex)
				{
					TimsLogger.warn("Type d'obligation inconnu " + tmp.getTypeId());
					return (LanguageTranslator.getString("generics.notFound"));
				}
			case 1:
				return ConversionTime.dateToString(tmp.getDay(), "dd/MM/yyyy");
			case 2:
				// Without a stored expiry, the expiry is computed by adding the type's expiration
				// period to the obtaining day through ConversionTime.addDay.
				if (tmp.getExpiration()==null)
				{
					try
					{
						java.util.Date expiryDate = ConversionTime.addDay(tmp.getDay(), EmployeeObligationType.getObligationType(tmp.getTypeId()).getPeriodExpiration());
						return ConversionTime.dateToString(expiryDate, "dd/MM/yyyy");
					}
					catch (Exception ex)
					{
						TimsLogger.warn("Type d'obligation inconnu " + tmp.getTypeId());
					}
				}
				
				// Reached when an expiry is stored, or when the derived computation failed and
				// only a warning was logged.
				return ConversionTime.dateToString(tmp.getExpiration(), "dd/MM/yyyy");
			case 3:
				return ConversionTime.heureIntToString(tmp.getLength(),"h");
			case 4:
				return tmp.getPlace();
			case 5:
				return tmp.getCost();
			case 6:
				// The state code is rendered with the Intervention status labels, so obligations
				// and interventions share one set of state wording.
				return (Intervention.getStatusLibelle(tmp.getState()));
			case 7:
				return tmp.getAttachment();
				
			default:
		}
		return LanguageTranslator.getString("generics.notFound");
	}
	
	public int getRowCount() 
	{
		return list.size();
	}
	
	public String getColumnName(int col)
	{
		return columns[col];
	}
	
	/**
	 * Retourne l'obligation contenue a la ligne donnee.
	 * 
	 * @param row index de la ligne
	 * @return l'obligation de cette ligne
	 */
	public EmployeeObligation getObligationAt(int row)
	{
		return (list.get(row));
	}
}
