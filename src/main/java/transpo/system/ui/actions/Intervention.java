/*
 * Builds a DialogInterventionType owned by the MainFrameTransport under this action's "appli" key
 * and shows it, so every trigger makes a new dialog.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogInterventionType;

public class Intervention extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogInterventionType( appli).setVisible( true);
	}

}
