package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

/**
 * Calls the same saveData as SaveData, but failures only print a stack trace and show nothing to
 * the user.
 */
public class SaveFiles extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            MainFrameTransport.getInstance().saveData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
