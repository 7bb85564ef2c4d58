/*
 * Sets a warning naming the company when WaitingFile.searchUnprocessed returns any file; otherwise
 * warnContent stays as it was.
 */
package transpo.system.automatic;

import fr.bradevio.data.bdd.WaitingFile;

import java.util.Vector;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class WaitingDisc extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		final Vector<WaitingFile> list = WaitingFile.searchUnprocessed();
		if (list.size() != 0) {
			warnContent = "<br/>" + LanguageTranslator.getString("mail.waiting", Transport.bdd.getCompany().getNomSociete()) + "<br/>";
		}
	}
}
