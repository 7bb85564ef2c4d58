package transpo.system.listener;

import fr.bradevio.data.bdd.RoundAffectation;

import java.util.EventListener;
import java.util.Vector;

/**
 * Told by ModelRoundTab when its round affectations or its selection change.
 */
public interface RoundTabListener extends EventListener {
	public void dataChanged(Vector<RoundAffectation> newData);
	/**
	 * Kept apart from dataChanged, so a listener can react to the selection alone.
	 */
	public void selectionChanged(Vector<RoundAffectation> newSelection);
}
