/*
 * Presents a driver's activities as text cells and exports them for printing. getData turns every
 * row into a map from column title to displayed value, so the export matches what the table shows.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMActivity extends AbstractTableModel implements TMPrintable {
	private static final long serialVersionUID = 1L;
	String[] titres={LanguageTranslator.getString("generics.begin"), LanguageTranslator.getString("generics.end"), 
		LanguageTranslator.getString("generics.activity"), LanguageTranslator.getString("generics.length"), 
		LanguageTranslator.getString("activity.cardStatus"), LanguageTranslator.getString("activity.drivingStatus"), 
		LanguageTranslator.getString("activity.reader"), LanguageTranslator.getString("generics.id")};
	Vector<ActiviteConducteur> donnees=null;
	
	public TMActivity(Vector<ActiviteConducteur> donnees)
	{
		super();
		// Only the reference is kept; a null vector gives zero rows.
		this.donnees=donnees;
	}
	public void setModel(Vector<ActiviteConducteur> donnees)
	{
		// Swaps in new data without firing a table event, so views are not notified by this call.
		this.donnees=donnees;
	}
	public int getColumnCount() {
		return titres.length;
	}

	public int getRowCount() {
		return donnees==null?0:donnees.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		ActiviteConducteur tmp=donnees.get(rowIndex);
		switch(columnIndex)
		{
			case 0:
				// Begin, end and duration are hour values that are formatted with "h" as the
				// separator.
				return ConversionTime.heureIntToString(tmp.getHeureDebut(), "h");
			case 1:
				return ConversionTime.heureIntToString(tmp.getHeureFin(), "h");
			case 2:
				return tmp.getDescription();
			case 3:
				return ConversionTime.heureIntToString(tmp.getDuree(), "h");
			case 4:
				return tmp.getEtatCarte();
			case 5: 
				return tmp.getEtatConduite();
			case 6:
				return tmp.getLecteur();
			case 7:
				return tmp.getCleType();
		}
		// Reached only for a column index outside 0 to 7.
		return LanguageTranslator.getString("generics.notFound");
	}
	/**
	 * Renvoie l'activité situé à l'indice x dans le tableau (correspond à la ligne x)
	 * @param x Numéro de la ligne de l'activité recherchée
	 * @return L'activité demandée
	 */
	public ActiviteConducteur getObjectAt(int x)
	{
		return donnees.get(x);
	}
	public String getColumnName(int col)
	{
		return titres[col];
	}
	/** Récupèrer les données à exporter */
	public ArrayList<Map<String,?>> getData() {
		TimsLogger.debug("TMACtivity# getData() "+this.getRowCount()+" line to export");
		ArrayList<Map<String,?>> toReturn = new ArrayList<Map<String,?>>();
		Map<String,Object> toAdd;
		// getValueAt is called twice for each cell here: once for the map and once for the trace
		// printed to standard error.
		for(int x = 0 ; x < this.getRowCount() ; x++)
		{
			toAdd = new HashMap<String,Object>();
			System.err.print("#TMActivity.getData()# line "+x+" : ");
			for(int y = 0 ; y < this.getColumnCount() ; y++)
			{
				toAdd.put(this.getColumnName(y), this.getValueAt(x, y));
				System.err.print(this.getColumnName(y)+" = "+this.getValueAt(x, y)+", ");
			}
			System.err.println();
			toReturn.add(toAdd);
		}
		return toReturn;
	}

}
