/*
 * Opens a ParametersTable window for the data-layer AgencyType class. The class is named in full
 * because this action's own class has the same simple name.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.ParametersTable;

/**
 * Affiche l'action pour les type d'agence
 * 
 *
 */
public class AgencyType extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		new ParametersTable(appli, fr.bradevio.data.bdd.AgencyType.class).setVisible(true);
	}

}
