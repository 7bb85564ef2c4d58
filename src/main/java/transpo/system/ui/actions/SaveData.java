/*
 * Asks the MainFrameTransport singleton to saveData and catches any exception, so nothing escapes
 * the action.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.messaging.MessageSystemManager;

public class SaveData extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			
			MainFrameTransport.getInstance().saveData();
			
		} catch (Exception ex) {
			
			// Shows an error message built from the "save.error" key with the exception message
			// and from the "save.failed" key, then prints the stack trace.
			MessageSystemManager.error(MainFrameTransport.getInstance(),
					LanguageTranslator.getString("save.error", ex.getMessage()), 
					LanguageTranslator.getString("save.failed"));
			
			ex.printStackTrace();
			
		}
		

	}

}
