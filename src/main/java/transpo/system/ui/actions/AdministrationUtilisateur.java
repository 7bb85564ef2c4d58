/*
 * Asks the shared main frame from MainFrameTransport.getInstance to create the user administration
 * dialog, without reading "appli".
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class AdministrationUtilisateur extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = MainFrameTransport.getInstance();
		appli.createDialogAdministrationUtilisateur();
	}

}
