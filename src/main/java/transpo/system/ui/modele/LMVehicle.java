/*
 * Holds Vehicule records for a list, showing each as its designation and registration number
 * separated by two spaces, and maps index arrays back to the records.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Vehicule;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMVehicle extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	
	/** Constructeur */
	public LMVehicle(Vector<Vehicule> list)
	{
		super();
		this.setVector(list);
	}

	/**
	 * Replaces the whole content: existing rows are removed, then the vector's entries are added
	 * in order; a null vector throws NullPointerException.
	 */
	public void setVector(Vector<Vehicule> list)
	{
		this.removeAllElements();
		
		Iterator<Vehicule> iter = list.iterator();
		
		while(iter.hasNext())
			this.addElement(iter.next());
	}

	@Override
	public Object getElementAt(int index) 
	{
		Vehicule tmp = (Vehicule) this.get(index);
		return tmp.getDesignation() + "  " + tmp.getRegistrationNumber();
	}

	
	public Vector<Vehicule> get(int[] liste)
	{
		Vector<Vehicule> tmp = new Vector<Vehicule>();
		
		for(int x=0; x < liste.length; x++)
			tmp.add((Vehicule)this.get(liste[x]));
		
		return tmp;
	}
}
