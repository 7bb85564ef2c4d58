/*
 * Each trigger creates a new DialogExpirationState owned by the MainFrameTransport under the
 * "appli" key and makes it visible.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogExpirationState;

public class Expiration extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogExpirationState( appli).setVisible(true);
	}
}
