/*
 * Performing the action calls the static Fonctions.maintenance, with no frame or argument passed.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.util.Fonctions;

public class Maintenance extends AbstractAction {
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Fonctions.maintenance();
	}

}
