/*
 * List model of saved comments that displays each comment's designation while keeping the objects.
 * It offers lookup by row and by key, plus a copy back into a vector.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.SavedComment;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * (FR) Modèle de liste des commentaires <br><br>
 */

public class LMComment extends DefaultListModel
{
	public LMComment(Vector<SavedComment> liste) {
		setVector(liste);
	}
	
	/**
	 * Clears the model first, so it can be called again to replace the contents.
	 */
	public void setVector(Vector<SavedComment> liste) {
		clear();
		Iterator<SavedComment> iterateur = liste.iterator();
		SavedComment tmp = null;
		while (iterateur.hasNext()) {
			tmp = iterateur.next();
			addElement(tmp);
		}
	}
	
	/**
	 * Builds a new vector in row order; changing it does not change the model.
	 */
	public Vector<SavedComment> getVector() {
		Vector<SavedComment> result = new Vector<SavedComment>();
		for (int x=0;x<size();x++) result.add((SavedComment) get(x));
		return result;
	}
	
	/**
	 * Returns the designation for display, so use getCommentAt to get the comment object.
	 */
	public Object getElementAt(int index) {
		return ((SavedComment) get(index)).getDesignation();
	}
	
	public SavedComment getCommentAt(int index) {
		return (SavedComment) get(index);
	}
	
	/**
	 * Searches comments by their key and returns the first match, or null when no comment has that
	 * key.
	 */
	public SavedComment getContratTypeWithCle(int cle) {
    SavedComment tmp;
		for (int x=0;x<size();x++) {
			tmp = (SavedComment) get(x);
			if (tmp.getCle() == cle) return tmp;
		}
		return null;
	}
	
  private static final long serialVersionUID = 1L;
}
