/*
 * Logs a debug line, then takes the MainFrameTransport stored under this action's "appli" key and
 * has it run createDialogDecodeDBox.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

public class DecodeFichier extends AbstractAction {

	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e) {
		TimsLogger.debug(
				"DecodeFichier : createDialogDecodeDBox \n");
		
		MainFrameTransport appli = (MainFrameTransport) getValue("appli");
		
		appli.createDialogDecodeDBox();
	}

}
