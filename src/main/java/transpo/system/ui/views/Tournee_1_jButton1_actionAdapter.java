/*
 * Forwards a button's action event to the jButton1_actionPerformed method of the DialogTournee
 * given at construction.
 */
package transpo.system.ui.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Tournee_1_jButton1_actionAdapter implements ActionListener {
	DialogTournee adaptee;

	Tournee_1_jButton1_actionAdapter(DialogTournee adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}
