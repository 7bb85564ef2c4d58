/*
 * Creates a new DialogRound owned by the frame under the "appli" key and makes it visible on each
 * trigger.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogRound;

public class RoundAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogRound(appli).setVisible(true);

	}

}
