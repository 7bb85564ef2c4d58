/*
 * Forwards each action event from a button to jButton4_actionPerformed on the DialogTournee_
 * instance passed to the constructor.
 */
package transpo.system.ui.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Tournee_jButton4_actionAdapter implements ActionListener {
	DialogTournee_ adaptee;

	Tournee_jButton4_actionAdapter(final DialogTournee_ adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		adaptee.jButton4_actionPerformed(e);
	}
}
