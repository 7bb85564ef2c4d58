/*
 * Builds a new DialogEmployeeObligationType owned by the MainFrameTransport stored under this
 * action's "appli" key and shows it, so each trigger creates a fresh dialog.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.conducteur.DialogEmployeeObligationType;

public class EmployeeObligationType extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogEmployeeObligationType( appli).setVisible(true);
	}
}
