/*
 * Shows a dialog owned by the given frame, titled from the "download.state" translation key,
 * placed at 170,90 and sized 900 by 600, whose only content is a PnlArchivage panel. Construction
 * also records a visit under the class name in the TimsSession singleton.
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
public class DialogTelechargementDonneesConducteur extends JDialog {
	
	PnlArchivage pnl = null;
	
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogTelechargementDonneesConducteur.dispose()#"); 
		super.dispose();
	}
	
	public DialogTelechargementDonneesConducteur(JFrame jframe) { 
		super(jframe);
		TimsLogger.verbose("#DialogTelechargementDonneesConducteur#");
		setTitle(LanguageTranslator.getString("download.state"));
		setLocation(170, 90);
		setSize(900,600);
		add(getPnlArchi());
		
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}
	
	/**
	 * Builds the panel on the first call, which comes from the constructor, passing this dialog
	 * and Transport.bdd, then returns that same panel on later calls.
	 */
	public PnlArchivage getPnlArchi() {
		if (pnl == null) {
			pnl = new PnlArchivage(this, Transport.bdd);
		}
		return pnl;
	}
}
