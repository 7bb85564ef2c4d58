/*
 * Empty dialog with a JFrame owner; its constructor and dispose only write verbose TimsLogger
 * traces around the standard JDialog behaviour.
 */
package transpo.system.ui.views;

import javax.swing.JDialog;
import javax.swing.JFrame;

import transpo.system.TimsLogger;

public class DialogAbsenceInjustifiee extends JDialog {

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogAbsenceInjustifiee.dispose()#");
		super.dispose();
	}
	
	public DialogAbsenceInjustifiee(JFrame owner) {
		super(owner);
		TimsLogger.verbose("#DialogAbsenceInjustifiee()#");
	}
}
