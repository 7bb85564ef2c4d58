/*
 * Groups the UevOffence records loaded for all agencies under the agency of each offence's
 * vehicle, adding getText's output for each offence. The vehicle is looked up from the database
 * for every offence on every agency pass until the offence is matched and removed.
 */
package transpo.system.automatic;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AWVehicleOffence extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		final Vector<Agence> agencies = Agence.getList();
		this.warnContent = "<br/>" + LanguageTranslator.getString("mail.vehicle.offence") + "<br/>";
		final String sBegin = "";
		final String sEnd = "";
		final ArrayList<UevOffence> offenceUev = UevOffence.load(agencies, null, sBegin, sEnd);
		for (final Agence agency : agencies) {
			String agencyWarn = "Agence de " + agency + "<br/>";
			boolean toAdd = false;
			for (int x = 0; x < offenceUev.size(); x++) {
				final UevOffence offence = offenceUev.get(x);
				try {
					// When the vehicle is not found, the error is printed and the offence stays in
					// the list, so it is looked up again for each later agency.
					final Vehicule currentVehicle = Vehicule.getVehicule(null, offence.getVehicleId());
					if (agency.getCleAgence() == currentVehicle.getAgencyId()) {
						toAdd = true;
						agencyWarn += getText(offence);
						offenceUev.remove(x);
						x--;
					}
				} catch (final DBObjectNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (toAdd) {
				this.warnContent += agencyWarn;
			}
		}
	}

	private String getText(final UevOffence offence) {
		return null;
	}
}
