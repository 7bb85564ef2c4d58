package transpo.system.ui.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cette classe permet d'appeler une methode lors de l'utiilisation d'un bouton
 * 
 */
class Tournee_jButton1_actionAdapter implements ActionListener {
	/**
	 * Dialog whose jButton1 handler receives every action from this listener.
	 */
	DialogTournee_ adaptee;

	Tournee_jButton1_actionAdapter(final DialogTournee_ adaptee) {
		this.adaptee = adaptee;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}
