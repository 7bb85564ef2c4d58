/*
 * Creates a new CardEventListenerLauncher and calls its listen method on the calling thread. An
 * InterruptedException from it is logged as a warning and its stack trace printed, not rethrown.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.TimsLogger;
import transpo.system.jsmartcard.CardEventListenerLauncher;

public class TelechargerCartePuce extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {

		CardEventListenerLauncher listener = new CardEventListenerLauncher();

		try {

			listener.listen();

		} catch (InterruptedException e1) {

			TimsLogger.warn("Card listener shutted off");

			e1.printStackTrace();
		}
	}
}
