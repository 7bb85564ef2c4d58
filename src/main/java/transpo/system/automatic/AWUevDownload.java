/*
 * Writes, per agency, the vehicles returned by getVehiculeOrangeList, under a message that carries
 * the vehicle.orange.threshold property (60 if unset). It returns early, leaving warnContent
 * untouched, when there is no such vehicle.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AWUevDownload extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		Vector<Vehicule> list = BddTransport.getInstance().getVehiculeOrangeList();
		if (list.size() == 0) {
			return;
		}
		final Vector<Agence> agencies = Agence.getList();
		this.warnContent = "<br/>" + LanguageTranslator.getString("mail.uev.warning", System.getProperty("vehicle.orange.threshold", String.valueOf(60)))
				+ "<br/>";
		for (final Agence agency : agencies) {
			boolean toAdd = false;
			String agencyWarn = "Agence de " + agency + "<br/>";
			for (int x = 0; x < list.size(); x++) {
				final Vehicule orange = list.get(x);
				if (agency.getCleAgence() == orange.getAgencyId()) {
					toAdd = true;
					// The identification number is added in parentheses only when it is not null.
					agencyWarn += "\t" + orange.getRegistrationNumber()
							+ (orange.getIdentificationNumber() == null ? "" : " (" + orange.getIdentificationNumber() + ")") + "<br/>";
					// A listed vehicle is removed, and x is stepped back so the next element is
					// still checked.
					list.remove(x);
					x--;
				}
			}
			if (toAdd) {
				this.warnContent += agencyWarn;
			}
		}
	}
}
