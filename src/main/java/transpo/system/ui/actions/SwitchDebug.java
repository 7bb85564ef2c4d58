/*
 * Sets the global Transport.debug level from the clicked item's action command and logs the
 * change.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class SwitchDebug extends AbstractAction {

	/**
	 * Holds the level given to the constructor, but actionPerformed replaces it before any use.
	 */
	int debug = 0;

	public SwitchDebug(int level) {
		debug = level;
	}

	public SwitchDebug() {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// the level is the second word of the action command, 1-based
		debug = Integer.parseInt(e.getActionCommand().split(" ")[1]) - 1;
		TimsLogger.info("SET DEBUG MODE " + debug + " " + e.getActionCommand());

		// A command such as "Debug 3" yields level 2, both in the field and in Transport.debug.
		Transport.debug = debug;

	}
}
