/*
 * Takes the frame from the "appli" key and calls its saveLog method. Errors are not handled here.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class SaveLog extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {

		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");

		appli.saveLog();

	}

}
