/*
 * Constructs a DialogHardnessAttribution owned by the frame under the "appli" key. The new object
 * is not kept, and setVisible is not called here.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.hardness.DialogHardnessAttribution;

public class HardnessAttribution extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) getValue( "appli");
		new DialogHardnessAttribution( appli);
	}
}
