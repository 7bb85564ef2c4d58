/*
 * Reads the object stored under the action's "appli" key as a Helpable and asks it to show its
 * about box.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.core.Helpable;

public class APropo extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		Helpable appli = (Helpable) this.getValue("appli");
		appli.showAPropo();
	}
}
