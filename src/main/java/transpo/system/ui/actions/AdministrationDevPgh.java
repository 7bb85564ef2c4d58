/*
 * Opens a DialogAdminDev owned by the shared main frame from MainFrameTransport.getInstance,
 * without a password prompt and without reading the "appli" value.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.admin.DialogAdminDev;

public class AdministrationDevPgh extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = MainFrameTransport.getInstance();
		DialogAdminDev toShow = new DialogAdminDev(appli);
		toShow.setVisible(true);
	}

}
