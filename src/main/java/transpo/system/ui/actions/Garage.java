/*
 * Opens a freshly built DialogGarage whose owner is the MainFrameTransport kept under this
 * action's "appli" key.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogGarage;

public class Garage extends AbstractAction{
	
	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogGarage( appli).setVisible(true);
		
	}

}
