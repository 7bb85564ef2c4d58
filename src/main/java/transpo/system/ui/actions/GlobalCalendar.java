/*
 * Reads the frame under the "appli" key and asks it to createDialogGlobalCalendrier when the
 * action is performed.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class GlobalCalendar extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		appli.createDialogGlobalCalendrier();
	}

}
