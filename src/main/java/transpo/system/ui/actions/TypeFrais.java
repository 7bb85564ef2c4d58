/*
 * Fetches the frame under the "appli" key and calls createDialogRegleFrais on it when the action
 * fires.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class TypeFrais extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
                MainFrameTransport appli = (MainFrameTransport) getValue( "appli");        
                appli.createDialogRegleFrais();
	}
}
