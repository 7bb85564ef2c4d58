/*
 * Opens a DialogAdminAction owned by the shared main frame from MainFrameTransport.getInstance; no
 * password is asked and the "appli" value is not read.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.admin.DialogAdminAction;

public class AdministrationPgh extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = MainFrameTransport.getInstance();
		DialogAdminAction toShow = new DialogAdminAction(appli);
		toShow.setVisible(true);
	}

}
