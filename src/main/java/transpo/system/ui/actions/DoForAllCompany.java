/*
 * Each trigger calls Fonctions.doForAllSociete with the fixed argument "0". No frame lookup is
 * involved.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.util.Fonctions;

public class DoForAllCompany extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		Fonctions.doForAllSociete("0");
	}
}
