/*
 * Opens a DialogPopupMessageCreation built with no arguments, so unlike the other administration
 * actions it is given no owner frame.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogPopupMessageCreation;

public class AdministrationMessage extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport.getInstance();
		DialogPopupMessageCreation toShow = new DialogPopupMessageCreation();
		toShow.setVisible(true);
	}

}
