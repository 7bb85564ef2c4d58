package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class Pays extends AbstractAction {

	
	/**
	 * The index argument is ignored, so every instance behaves the same.
	 */
	public Pays( int index) {
	}

	// The menu builds its actions by name with no argument.
	public Pays() {
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		appli.createDialogPays();
	}
}
