/*
 * Presents a list of driver faults as a read-only three-column Swing table: driver full name,
 * fault date and fault type label. Each cell is computed on demand from the MainPanelFault at that
 * row index, and the column titles are translated once, when the model is built.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Fault;
import fr.bradevio.data.bdd.MainPanelFault;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * 
 * Modele des donnees des erreurs.
 * Recupere des donnees qui ne sont pas editables.
 *
 */

public class TMMainPanelFault extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	Vector<MainPanelFault> donnees;
	
	// Titre des colonnes du tableau
	String[] titres = 
	{
		LanguageTranslator.getString("generics.driver"),
		LanguageTranslator.getString("generics.date"),
		LanguageTranslator.getString("vehicle.faults.type")
	};

	public TMMainPanelFault(Vector<MainPanelFault> donnees)
	{
		this.donnees = donnees;
	}
	
	public int getColumnCount() 
	{
		return (titres.length);
	}
	
	@SuppressWarnings("deprecation")
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		MainPanelFault tmp = donnees.get(rowIndex);
		
		switch (columnIndex)
		{
			case 0:
				// Last name comes first, joined to the first name by a single space.
				return ( tmp.getLastName()+" "+tmp.getFirstName() );
			case 1:
				return ( ConversionTime.dateToString(tmp.getFault().getDay(), "dd/MM/yyyy"));
			case 2:
				return ( Fault.getTypeLbl(tmp.getFault().getType()) );
			default:
		}
		// Any column index beyond the three known ones yields the translated not-found text
		// instead of throwing.
		return (LanguageTranslator.getString("generics.notFound"));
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
