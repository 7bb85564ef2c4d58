/*
 * Swing list model over JourType records. Rows display the designation, while getVector,
 * getJourTypeAt and getJourTypeWithCle hand back the stored records themselves.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.JourType;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * 
 * Description : Modèle pour la liste déroulante des types de jours
 */
public class LMDayType extends DefaultListModel{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMDayType(Vector<JourType> liste) {
		super();
		setVector(liste);
	}

	/**
	 * Appends without clearing, which is enough because only the constructor calls it, on an empty
	 * model; a null vector throws NullPointerException.
	 */
	private void setVector(Vector<JourType> liste) {
		Iterator<JourType> iterateur = liste.iterator();

		while (iterateur.hasNext()) {
			JourType tmp = iterateur.next();
			this.addElement(tmp);
		}
	}

	public Vector<JourType> getVector() {
		Vector<JourType> result = new Vector<JourType>();

		for (int x = 0; x < this.size(); x++)
			result.add((JourType) this.get(x));

		return result;
	}

	@Override
	public Object getElementAt(int index) {
		return ((JourType) this.get(index)).getDesignation();
	}

	public JourType getJourTypeAt(int index) {
		return (JourType) this.get(index);
	}

	/**
	 * Linear scan that returns the first record whose key equals cle, or null when none matches.
	 */
	public JourType getJourTypeWithCle(int cle) {
		for (int x = 0; x < this.size(); x++) {
			JourType tmp = (JourType) this.get(x);
			if (tmp.getCle() == cle)
				return tmp;
		}

		return null;
	}

}
