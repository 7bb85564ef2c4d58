/*
 * Builds and shows a DialogAttachmentManager owned by the MainFrameTransport stored under this
 * action's "appli" key.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogAttachmentManager;

public class AttachmentManager extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		new DialogAttachmentManager(appli).setVisible(true);
	}
}
