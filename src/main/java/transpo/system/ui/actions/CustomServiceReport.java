/*
 * Opens the CustomService window for the frame stored under "appli", building it on a new thread.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.CustomService;

public class CustomServiceReport extends AbstractAction{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The work runs on a fresh thread, so actionPerformed returns without waiting. The
		// outer-class reference reads "appli" from the action, not from the Thread.
		Thread t = new Thread() {
			public void run() {
				MainFrameTransport appli = (MainFrameTransport) CustomServiceReport.this.getValue("appli");
				new CustomService(appli).setVisible(true);
			}
		};
		t.start();
	}

}
