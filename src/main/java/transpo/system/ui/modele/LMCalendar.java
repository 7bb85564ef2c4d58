/*
 * List model of global calendars that displays each calendar's name while keeping the objects. It
 * offers lookup by row and by id, plus a copy back into a vector.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.GlobalCalendar;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * (FR) Modèle de liste des type de calendriers <br><br>
 */

public class LMCalendar extends DefaultListModel
{
  public LMCalendar(Vector<GlobalCalendar> liste) {
		setVector(liste);
	}
	
	/**
	 * Clears the model first, so it can be called again to replace the contents.
	 */
	public void setVector(Vector<GlobalCalendar> liste) {
		clear();
		Iterator <?> iterateur = liste.iterator();
		GlobalCalendar tmp = null;
		while (iterateur.hasNext()) {
			tmp = (GlobalCalendar) iterateur.next();
			addElement(tmp);
		}
	}
	
	/**
	 * Builds a new vector in row order; changing it does not change the model.
	 */
	public Vector<GlobalCalendar> getVector() {
		Vector<GlobalCalendar> result = new Vector<GlobalCalendar>();
		for (int x=0;x<size();x++) result.add((GlobalCalendar) get(x));
		return result;
	}
	
	/**
	 * Returns the name for display, so use getGlobalCalendarAt to get the object itself.
	 */
	public Object getElementAt(int index) {
		return ((GlobalCalendar) get(index)).getName();
	}
	
	public GlobalCalendar getGlobalCalendarAt(int index) {
		return (GlobalCalendar) get(index);
	}
	
	/**
	 * Linear scan that returns the first calendar whose id matches, or null when none does.
	 */
	public GlobalCalendar getGlobalCalendarWithCle(int cle) {
    GlobalCalendar tmp;
		for (int x=0;x<size();x++) {
			tmp = (GlobalCalendar) get(x);
			if (tmp.getId() == cle) return tmp;
		}
		return null;
	}
	
  private static final long serialVersionUID = 1L;
}
