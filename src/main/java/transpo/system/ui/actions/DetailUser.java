/*
 * Fetches the MainFrameTransport stored under this action's "appli" key and calls its
 * createDialogDetailUser method when the action fires.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class DetailUser extends AbstractAction {

	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue("appli");
		appli.createDialogDetailUser();
	}
}
