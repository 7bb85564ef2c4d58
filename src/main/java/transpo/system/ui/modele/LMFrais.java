/*
 * Swing list model over ExpensesType records. Rows show the designation, while getVector,
 * getFraisAt and getFraisWithCle return the stored records.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.ExpensesType;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * 
 * Description : Modèle pour la liste déroulante des types de frais
 */
public class LMFrais extends DefaultListModel{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMFrais(Vector<ExpensesType> liste) {
		super();
		setVector(liste);
	}

	/**
	 * Adds in vector order without clearing the model; it runs only from the constructor, and a
	 * null vector throws NullPointerException.
	 */
	private void setVector(Vector<ExpensesType> liste) {
		Iterator<ExpensesType> iterateur = liste.iterator();

		while (iterateur.hasNext()) {
			ExpensesType tmp = iterateur.next();
			this.addElement(tmp);
		}
	}

	/**
	 * Builds a new vector on each call, so adding to or removing from the result leaves the model
	 * unchanged.
	 */
	public Vector<ExpensesType> getVector() {
		Vector<ExpensesType> result = new Vector<ExpensesType>();

		for (int x = 0; x < this.size(); x++)
			result.add((ExpensesType) this.get(x));

		return result;
	}

	@Override
	public Object getElementAt(int index) {
		return ((ExpensesType) this.get(index)).getDesignation();
	}

	public ExpensesType getFraisAt(int index) {
		return (ExpensesType) this.get(index);
	}

	public ExpensesType getFraisWithCle(int cle) {
		for (int x = 0; x < this.size(); x++) {
			ExpensesType tmp = (ExpensesType) this.get(x);
			if (tmp.getCle() == cle)
				return tmp;
		}

		return null;
	}

}
