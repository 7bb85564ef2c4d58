/*
 * Holds Conducteur records for a Swing list, displaying each as its name and first name separated
 * by two spaces, and maps selected indices back to the records.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Conducteur;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMDriver extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	
	/** Constructeur */
	public LMDriver(Vector<Conducteur> list)
	{
		super();
		this.setVector(list);
	}

	public void setVector(Vector<Conducteur> list)
	{
		this.removeAllElements();
		
		Iterator<Conducteur> iter = list.iterator();
		
		while(iter.hasNext())
			this.addElement(iter.next());
	}

	@Override
	public Object getElementAt(int index) 
	{
		Conducteur tmp = (Conducteur) this.get(index);
		return tmp.getNom() + "  " + tmp.getPrenom();
	}

	
	/**
	 * Overload of get for several indices, such as those of a multi-selection; the result keeps
	 * index order, so {2, 0} yields element 2 then element 0.
	 */
	public Vector<Conducteur> get(int[] liste)
	{
		Vector<Conducteur> tmp = new Vector<Conducteur>();
		
		for(int x=0; x < liste.length; x++)
			tmp.add((Conducteur)this.get(liste[x]));
		
		return tmp;
	}
}
