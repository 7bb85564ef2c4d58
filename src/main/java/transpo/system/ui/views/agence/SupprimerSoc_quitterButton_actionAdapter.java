/*
 * Routes each action event it receives to the quitterButton_actionPerformed method of the dialog
 * given at construction, passing the event unchanged.
 */
package transpo.system.ui.views.agence;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SupprimerSoc_quitterButton_actionAdapter implements java.awt.event.ActionListener 
{
  DialogSupprimerAgence adaptee;

  SupprimerSoc_quitterButton_actionAdapter(DialogSupprimerAgence adaptee) 
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) 
  {
    adaptee.quitterButton_actionPerformed(e);
  }
}
