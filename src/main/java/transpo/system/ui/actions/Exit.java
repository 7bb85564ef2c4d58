/*
 * Casts the "appli" value to Exitable, not to the main frame, and calls its exit method.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.core.Exitable;

public class Exit extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		Exitable appli = (Exitable) getValue( "appli");
		appli.exit();
	}
}
