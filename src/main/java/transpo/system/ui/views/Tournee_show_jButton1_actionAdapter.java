/*
 * Forwards each action event from the button it listens to into jButton1_actionPerformed of the
 * DialogTournee_show given at construction.
 */
package transpo.system.ui.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Tournee_show_jButton1_actionAdapter implements ActionListener {
    DialogTournee_show adaptee;

    Tournee_show_jButton1_actionAdapter(DialogTournee_show adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
