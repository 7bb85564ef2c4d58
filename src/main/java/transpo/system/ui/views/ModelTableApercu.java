/*
 * Read-only table model that presents a list of driver activities in seven columns: start, end,
 * description, duration, card status, driving status and reader. Data is stored by column, one
 * Vector per title, and index i in every column holds row i. setVector rebuilds everything and
 * notifies the table, while Supprimer and clear change rows in place.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

class ModelTableApercu extends AbstractTableModel
{
	String[] titres = {LanguageTranslator.getString("generics.begin"), LanguageTranslator.getString("generics.end"), LanguageTranslator.getString("generics.activity") , LanguageTranslator.getString("generics.length"), LanguageTranslator.getString("generics.cardStatus") , LanguageTranslator.getString("generics.drivingStatus"), LanguageTranslator.getString("generics.reader")};
	/**
	 * Every column must keep the same length, since getRowCount reads only column 0.
	 */
	Vector<String>[] data;

	public ModelTableApercu(Vector list)
	{
		setVector(list);
	}
	
	/**
	 * Rebuilds all columns from scratch, so earlier rows are dropped; each element must be an
	 * ActiviteConducteur or the cast throws. Start, end and duration are formatted as hour strings
	 * with the h separator, and an empty list gives zero rows.
	 */
	public void setVector(Vector list) {
		data = new Vector[titres.length];
		for(int i =0; i < titres.length;i++)
			data[i] = new Vector<String>();
		Iterator iter1 = list.iterator();
		while (iter1.hasNext())  // tant qu'il y a des éléments
		{
			ActiviteConducteur elt = (ActiviteConducteur)iter1.next();
			data[0].add(ConversionTime.heureIntToString(elt.getHeureDebut(),"h"));
			
			data[1].add(ConversionTime.heureIntToString(elt.getHeureFin(),"h"));
			data[2].add(elt.getDescription());
			data[3].add(ConversionTime.heureIntToString(elt.getDuree(),"h"));
			
			data[4].add(elt.getEtatCarte());
			data[5].add(elt.getEtatConduite());
			data[6].add(elt.getLecteur());
		}
		fireTableDataChanged();
	}
	@Override
	public int getColumnCount()
	{
		return titres.length;
	}
	/**
	 * Removes the row from every column so the columns stay aligned.
	 */
	public void Supprimer(int row)
	{   for(int i = 0; i < getColumnCount(); i++)
		data[i].remove(row);
	fireTableDataChanged();

	}
	public Object getValueAt(int rowIndex,int columnIndex)
	{
		return data[columnIndex].get(rowIndex);
	}
	@Override
	public int getRowCount() {
		return data[0].size();
	}
	public void clear()
	{ for(int i = 0; i < titres.length; i++)
		data[i].clear();
	fireTableDataChanged();
	}


	@SuppressWarnings("unchecked")
	public boolean isCellEditable(int x, int y)
	{
		return false;
	}
	public String getColumnName(int col) {

		return titres[col].toString();


	}

}
