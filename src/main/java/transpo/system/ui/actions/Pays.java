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
	
	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		appli.createDialogPays();
	}
}
