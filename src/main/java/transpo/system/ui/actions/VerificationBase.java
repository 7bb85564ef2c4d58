/*
 * Swing action that starts a database check through a static call on the main frame class.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;

/**
 * Starts a full database check
 */

public class VerificationBase extends AbstractAction 
{
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The call is static and passes null for both arguments, so this action needs no "appli"
    // value.
    MainFrameTransport.checkDatabase(null, null);
  }
}
