/*
 * Opens the pay-period closing dialog over the frame stored under "appli" and times the operation
 * with the shared PerformanceScanner.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.PerformanceScanner;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogClosePayPeriod;

public class ClosePayPeriod extends AbstractAction{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		// The measured span covers building the dialog and the setVisible call, and it is recorded
		// as a READING under "close pay period".
		Transport.ps.startOperation();
		new DialogClosePayPeriod(appli).setVisible(true);
		Transport.ps.endOperation(PerformanceScanner.READING, "close pay period");
	}

}
