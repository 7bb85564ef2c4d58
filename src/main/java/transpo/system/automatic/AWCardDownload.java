/*
 * Writes, per agency, the drivers returned by getConducteurOrangeList, under a message that
 * carries the driver.orange.threshold property (15 if unset). With no such driver, it returns
 * before setting warnContent. An agency with no match adds no text.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AWCardDownload extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		Vector<Conducteur> list = BddTransport.getInstance().getConducteurOrangeList();
		if (list.size() == 0) {
			return;
		}
		final Vector<Agence> agencies = Agence.getList();
		warnContent = "<br/>" + LanguageTranslator.getString("mail.card.warning", System.getProperty("driver.orange.threshold", String.valueOf(15)))
				+ "<br/>";
		for (final Agence agency : agencies) {
			boolean toAdd = false;
			String agencyWarn = "Agence de " + agency + "<br/>";
			for (int x = 0; x < list.size(); x++) {
				final Conducteur orange = list.get(x);
				if (agency.getCleAgence() == orange.getCleAgence()) {
					toAdd = true;
					agencyWarn += "\t" + orange.getNom() + " " + orange.getPrenom() + "<br/>";
					// Removing the match and stepping x back keeps the next element from being
					// skipped; it also means each driver is listed under at most one agency.
					list.remove(x);
					x--;
				}
			}
			if (toAdd) {
				warnContent += agencyWarn;
			}
		}
	}
}
