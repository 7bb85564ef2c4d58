/*
 * Read-only table model that lists tours with designation, departure place, arrival place and
 * distance. It stores them column by column, one Vector per title, so row i is index i in each
 * column.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Tournee;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class Model_table_Tourne extends AbstractTableModel 
{
	String[] titres = {"Désignation", "Lieu Départ", "Lieu Arrivée", "Distance" };
	/**
	 * Declared after titres because field initializers run in order and the array size comes from
	 * titres.length.
	 */
	Vector[] data = new Vector[titres.length];
	
	/**
	 * Each element must be a Tournee. No change event is fired here, since no listener can be
	 * registered while the model is still being constructed.
	 */
	public Model_table_Tourne(Vector list)
	{
		for(int i =0; i < titres.length;i++)
			data[i] = new Vector();
		Iterator iter1 = list.iterator();
		while (iter1.hasNext())  // tant qu'il y a des éléments
		{
			Tournee elt = (Tournee)iter1.next();
			data[0].add(elt.get_des_tour());
			
			data[1].add(elt.get_lieu_depart());
			data[2].add(elt.get_lieu_arrivee());
			data[3].add(elt.get_distance());

		}
	}
	public int getColumnCount() 
	{
		return titres.length; 
	}
	public void Supprimer(int row)
	{   for(int i = 0; i < getColumnCount(); i++)
		data[i].remove(row);
	fireTableDataChanged();

	}
	public Object getValueAt(int rowIndex,int columnIndex) 
	{
		return data[columnIndex].get(rowIndex);
	}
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
