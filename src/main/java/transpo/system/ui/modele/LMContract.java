/*
 * Backs a Swing list with TypeContrat records. The model stores the records themselves, while
 * views see each record's designation through getElementAt. The typed accessors and the key lookup
 * read the stored records, so callers get back the object behind a selected row.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.TypeContrat;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 *
 * Description : Modèle pour la liste déroulante des contrats
 **/
public class LMContract extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMContract(Vector<TypeContrat> liste)
	{
		super();
		setVector(liste);
	}

	public void setVector(Vector<TypeContrat> liste)
	{
		// Clearing first lets a caller reload the list from a new vector without keeping old rows.
		this.clear();

		Iterator<TypeContrat> iterateur = liste.iterator();

		while(iterateur.hasNext())
		{
			TypeContrat tmp = iterateur.next();
			this.addElement(tmp);
		}
	}

	public Vector<TypeContrat> getVector()
	{
		Vector<TypeContrat> result = new Vector<TypeContrat>();

		for(int x=0; x < this.size(); x++)
			result.add((TypeContrat)this.get(x));

		return result;
	}

	@Override
	public Object getElementAt(int index)
	{
		return ((TypeContrat)this.get(index)).getDesignation();
	}

	public TypeContrat getTypeContratAt(int index)
	{
		return (TypeContrat)this.get(index);
	}

	/**
	 * Scans in list order and returns the first record whose key equals cle, or null when none
	 * matches.
	 */
	public TypeContrat getContratTypeWithCle(int cle)
	{
		for(int x=0; x < this.size(); x++)
		{
			TypeContrat tmp = (TypeContrat)this.get(x);
			if(tmp.getCle()==cle) return tmp;
		}

		return null;
	}
}
