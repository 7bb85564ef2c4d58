/*
 * Runs createDialogRapport on a new background thread, so the event thread returns at once. That
 * thread reads the frame from this action's "appli" value.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class Rapports extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        Thread rapports = new Thread() {

            @Override
            public void run() {
                MainFrameTransport appli = (MainFrameTransport) Rapports.this.getValue( "appli");
                appli.createDialogRapport();
            }
        };

        rapports.start();
    }
}
