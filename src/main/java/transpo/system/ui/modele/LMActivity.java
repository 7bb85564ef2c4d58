/*
 * List model that stores activity type objects but reports each one's name from getElementAt, so a
 * JList shows names while get still returns the objects.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.TypeActivite;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/** 
 * Modèle pour lister les activités
 */


public class LMActivity extends DefaultListModel
{
  public LMActivity(Vector<TypeActivite> list) {
		setVector(list);
	}

	private void setVector(Vector<TypeActivite> list) {
    removeAllElements();
		// The constructor calls this once, after clearing, and adds each activity in iteration
		// order.
		Iterator<TypeActivite> iter = list.iterator();
		while (iter.hasNext()) {
			addElement(iter.next());
		}
	}
	
	/**
	 * Returns the name for display; use get(index) to reach the TypeActivite itself.
	 */
	public Object getElementAt(int index) {
		TypeActivite tmp = (TypeActivite) get(index);
		return tmp.getName();
	}
	
	private static final long serialVersionUID = 1L;
}
