package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * Calls the same saveData as SaveData; failures print a stack trace and show an error message to
 * the user.
 */
public class SaveFiles extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            MainFrameTransport.getInstance().saveData();
        } catch (Exception ex) {
            MessageSystemManager.error(MainFrameTransport.getInstance(),
                    LanguageTranslator.getString("save.error", ex.getMessage()),
                    LanguageTranslator.getString("save.failed"));
            ex.printStackTrace();
        }
    }
}
