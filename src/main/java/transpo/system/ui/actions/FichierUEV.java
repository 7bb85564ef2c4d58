/*
 * Delegates to the shared FileReadManager instance by calling selectFile. The MultiCarte action
 * makes the same call.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.util.reader.FileReadManager;

public class FichierUEV extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		FileReadManager.getInstance().selectFile();
	}

}
