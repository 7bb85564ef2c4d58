/*
 * Calls selectFile on the shared FileReadManager instance, exactly as the FichierUEV action does.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.util.reader.FileReadManager;

public class MultiCarte extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
            FileReadManager.getInstance().selectFile();
	}

}
