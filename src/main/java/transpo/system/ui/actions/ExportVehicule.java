/*
 * Uses MainFrameTransport.getInstance() rather than the "appli" action value to get the frame,
 * then calls createDialogExportVehicule.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class ExportVehicule extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = MainFrameTransport.getInstance();
		appli.createDialogExportVehicule();
	}
}
