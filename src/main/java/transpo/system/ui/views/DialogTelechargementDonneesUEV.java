/*
 * Shows a dialog owned by the given frame, titled from the "download.state" translation key,
 * placed at 170,90 and sized 1000 by 600, holding a single PnlArchivageUEV panel. Constructing it
 * records a visit under the class name in the TimsSession singleton, and dispose logs before
 * closing.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.TimsSession;

import javax.swing.JDialog;
import javax.swing.JFrame;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Boite de dialogue d'archivage des rapports de donnees tachygraphe.
*/
public class DialogTelechargementDonneesUEV extends JDialog {

	private static final long serialVersionUID = 1L;

	PnlArchivageUEV pnl = null;
	
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogTelechargementDonneesUEV.dispose()#"); 
		super.dispose();
	}
	
	public DialogTelechargementDonneesUEV(JFrame jframe) {
		super(jframe);
		TimsLogger.verbose("#DialogTelechargementDonneesUEV()#");
		setTitle(LanguageTranslator.getString("download.state"));
		setLocation(170, 90);
		setSize(1000, 600);
		add(getPnlArchi());
		
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}
	
	/**
	 * Creates the panel on the first call, made by the constructor, with this dialog and
	 * Transport.bdd, and reuses it afterwards.
	 */
	public PnlArchivageUEV getPnlArchi() {
		if (pnl == null) {
			pnl = new PnlArchivageUEV(this, Transport.bdd);
		}
		return pnl;
	}
}
