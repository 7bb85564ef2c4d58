/*
 * Builds and shows a DialogGestionConflit owned by the MainFrameTransport stored under this
 * action's "appli" key, creating a new dialog on every trigger.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogGestionConflit;

public class ConflictManagement extends AbstractAction{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		new DialogGestionConflit(appli).setVisible(true);
	}

}
