/*
 * Opens an accident dialog owned by the frame stored under "appli" and can preselect an agency, a
 * driver and a vehicle before showing it.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.views.DialogAccident;

public class Accident extends AbstractAction{

	/**
	 * An id of 0 means no preselection, and the no-argument constructor leaves all three at 0.
	 */
	int agencyId = 0;
	int driverId = 0;
	int vehicleId = 0;

	
	
	public Accident(int agencyId, int driverId, int vehicleId) {
		super();
		this.agencyId = agencyId;
		this.driverId = driverId;
		this.vehicleId = vehicleId;
	}

	public Accident() {
	}



	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrameTransport appli = (MainFrameTransport) this.getValue("appli");
		DialogAccident tmp = new DialogAccident(appli);
		// Each id is checked on its own, so Accident(3, 0, 0) preselects only agency 3.
		if (agencyId != 0) tmp.setSelectedAgency(agencyId);
		if (driverId != 0) tmp.setSelectedDriver(driverId);
		if (vehicleId != 0) tmp.setSelectedVehicle(vehicleId);
		tmp.setVisible(true);
	}
}
