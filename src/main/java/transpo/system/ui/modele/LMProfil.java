/*
 * Keeps the given Profil vector and also copies its entries into the model. Displayed text comes
 * from the kept vector and shows each profile's name.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Profil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/******************************************************************************/
/**
 * Description : Modèle pour la liste déroulante des Profils
 **/
/******************************************************************************/
public class LMProfil extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	/**
	 * The vector passed to the constructor, not a copy; getElementAt and getListe both read it.
	 */
	Vector<Profil>         listeDonnees;
	/** Constructeur */
	public LMProfil(Vector<Profil> liste)
	{
		super();
		listeDonnees=liste;
		setVector();
	}

	private void setVector()
	{
		Iterator iterateur=listeDonnees.iterator();
		while(iterateur.hasNext())
		{
			addElement(iterateur.next());
		}
	}

	public Object getElementAt(int index)
	{
		Profil o;
		// Reads the kept vector rather than the model's storage, so the index must be valid in
		// that vector.
		o=listeDonnees.get(index);
		return o.getNomProfil();
	}

	public Vector<Profil> getListe()
	{
		return listeDonnees;
	}
}
