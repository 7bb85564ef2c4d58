/*
 * Keeps the given Utilisateur vector and copies its entries into the model. It then returns the
 * user object itself from the kept vector for display, so the list shows its toString text.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Utilisateur;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/******************************************************************************/
/**
 * Description : Modèle pour la liste déroulante des Utilisateurs
 **/
/******************************************************************************/
public class LMUser extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	/**
	 * The constructor's vector itself, which getElementAt reads by index.
	 */
	Vector<Utilisateur>    listeDonnees;

	/** Constructeur */
	public LMUser(Vector<Utilisateur> liste)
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
		return listeDonnees.get(index);
	}
}
