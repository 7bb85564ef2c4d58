/*
 * Opens the CustomExpenses window for the frame stored under "appli", building it on a new thread.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.CustomExpenses;

public class CustomExpenseReport extends AbstractAction{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The window is built and shown on a fresh thread rather than the caller's, so
		// actionPerformed returns at once. CustomExpenseReport.this is needed to reach the
		// action's getValue from inside the anonymous Thread.
		Thread t = new Thread() {
			public void run() {
				MainFrameTransport appli = (MainFrameTransport) CustomExpenseReport.this.getValue("appli");
				new CustomExpenses(appli).setVisible(true);
			}
		};
		t.start();
	}

}
