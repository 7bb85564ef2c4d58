/*
 * Constructs a DialogHardness with the frame under "appli" as its owner. Unlike most actions here,
 * it does not call setVisible itself.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.hardness.DialogHardness;

public class Hardness extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogHardness( appli);
	}
}
