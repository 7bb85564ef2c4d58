/*
 * Opens a new DialogImportActivity parented to MainFrameTransport.getInstance() rather than to the
 * "appli" action value, and makes it visible.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogImportActivity;

public class ImportActivity extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		DialogImportActivity dia
			= new DialogImportActivity( MainFrameTransport.getInstance());
		dia.setVisible( true);
		
	}

}
