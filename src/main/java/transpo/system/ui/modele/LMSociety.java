/*
 * Keeps the given Societe vector and fills the model with each company's name string. The view
 * text and getSocieteAt both read the kept vector by index, so its order must match the model's.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Societe;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/******************************************************************************/
/**
 *
 * Description : Modèle pour la liste déroulante des sociétés
 **/
/******************************************************************************/
public class LMSociety extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	Vector<Societe>   listeDonnees;

	/** Constructeur */
	public LMSociety(Vector<Societe> liste)
	{
		super();

		listeDonnees=liste;
		setVector();
	}

	private void setVector()
	{
		Iterator<Societe> iterateur=listeDonnees.iterator();
		while(iterateur.hasNext())
		{
			// Only the name is stored in the model, so get(index) returns a String, while the
			// Societe object comes from getSocieteAt.
			addElement(iterateur.next().getNomSociete());
		}
	}

	@Override
	public Object getElementAt(int index)
	{
		return listeDonnees.get(index).getNomSociete();
	}

	public Vector<Societe> getListe()
	{
		return listeDonnees;
	}

	public Societe getSocieteAt(int index)
	{
		return this.listeDonnees.get(index);
	}
}
