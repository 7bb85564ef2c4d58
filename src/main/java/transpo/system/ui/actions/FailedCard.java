/*
 * Creates a DialogFailedCard owned by the frame stored under this action's "appli" key and shows
 * it, building a new dialog on every trigger.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogFailedCard;

public class FailedCard extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogFailedCard( appli).setVisible(true);
	}
}
