/*
 * Opens the company administration window over the shared main frame. When the system property URL
 * is unset, the user must first type a password into a confirm dialog.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.admin.CompanyAdministration;

public class AdministrationCompany extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		// When URL is set, the whole password prompt is skipped.
		if  (System.getProperty("URL") == null){
			JPasswordField pf = new JPasswordField();
			final int msg = JOptionPane.showConfirmDialog(MainFrameTransport.getInstance(),
					pf,
					LanguageTranslator.getString("password.parameters"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE );
			// Cancelling or closing the prompt ends the action without opening anything.
			if (msg != JOptionPane.OK_OPTION){return;}

			String password = new String(pf.getPassword());
			// The typed text is compared with the system property parameters.password, or with a
			// built-in default if that property is absent; on a mismatch the method returns
			// silently.
			if (!System.getProperty("parameters.password", "TIMS").equals(password)){return;}
		}
		MainFrameTransport appli = MainFrameTransport.getInstance();
		CompanyAdministration toShow = new CompanyAdministration(appli);
		toShow.setVisible(true);
	}

}
