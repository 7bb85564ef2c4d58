/*
 * Swing action that opens a parameters table for the vehicle type entity class, owned by the main
 * frame stored on the action.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.ParametersTable;

/**
 * Opening vehicles types
 */

public class VehicleType extends AbstractAction 
{
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The frame comes from the action's "appli" value, which has to be set by whoever builds the
    // action.
    MainFrameTransport appli = (MainFrameTransport) getValue("appli");
    new ParametersTable(appli, fr.bradevio.data.bdd.VehicleType.class).setVisible(true);
  }
}
