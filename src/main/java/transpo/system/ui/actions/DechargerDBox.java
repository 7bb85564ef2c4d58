/*
 * Writes a debug line through TimsLogger, then asks the MainFrameTransport stored under "appli" to
 * create its dialog through createDialogDBox.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

public class DechargerDBox extends AbstractAction{
	
	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The log line is written before the cast, so it appears even when "appli" holds the wrong
		// type and the cast throws.
		TimsLogger.debug("Action.DechargerDBox : createDialogDechargerDBox \n");
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		appli.createDialogDBox();
	}

}
