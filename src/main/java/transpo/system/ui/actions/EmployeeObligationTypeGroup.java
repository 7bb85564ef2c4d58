/*
 * Opens a ParametersTable built from the frame under the "appli" key and the fully qualified
 * EmployeeObligationTypeGroup data class, which differs from this action class of the same simple
 * name.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.ParametersTable;

public class EmployeeObligationTypeGroup extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new ParametersTable(appli, fr.bradevio.data.bdd.EmployeeObligationTypeGroup.class).setVisible(true);
	}
}
