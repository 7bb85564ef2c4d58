/*
 * Builds and shows a DialogConsumptionEvaluation owned by the MainFrameTransport stored under this
 * action's "appli" key.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogConsumptionEvaluation;

public class ConsumptionParameters extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		new DialogConsumptionEvaluation(appli).setVisible(true);
	}
}
