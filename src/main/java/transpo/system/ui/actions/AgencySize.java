/*
 * Opens a ParametersTable window for the TailleAgence type, owned by the MainFrameTransport stored
 * under this action's "appli" key.
 */
package transpo.system.ui.actions;

import fr.bradevio.data.bdd.TailleAgence;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.ParametersTable;

public class AgencySize extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		new ParametersTable(appli, TailleAgence.class).setVisible(true);
	}
}
