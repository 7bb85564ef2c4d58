package transpo.system.listener;

import java.util.EventListener;

/**
 * Told by DialogDetailJournee when the activities of a day were added, changed or deleted.
 */
public interface ActivityChangeListener extends EventListener {
	/**
	 * Carries no detail of which activities changed.
	 */
	public void activityChanged();
}
