/*
 * Only constructs a CompanyCardUI with the frame stored under "appli". No setVisible call is made
 * here, so anything shown comes from that constructor.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.CompanyCardUI;

public class CompanyCard extends AbstractAction{

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		new CompanyCardUI(appli);
	}

}
