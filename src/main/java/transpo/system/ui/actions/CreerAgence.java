/*
 * Asks the MainFrameTransport stored under the action's "appli" key to create the agency dialog
 * through createDialogAgence.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class CreerAgence extends AbstractAction{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		appli.createDialogAgence();
	}

}
