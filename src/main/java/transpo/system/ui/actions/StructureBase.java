/*
 * Reads the frame under this action's "appli" key and calls createDatabaseStructure on it. No
 * confirmation or error handling happens here.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

public class StructureBase extends AbstractAction {
    @Override
    public void actionPerformed(ActionEvent e) {
        
        MainFrameTransport appli = (MainFrameTransport) getValue( "appli");        
        appli.createDatabaseStructure();        
    }
}
