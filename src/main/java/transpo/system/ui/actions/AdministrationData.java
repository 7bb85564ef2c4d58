/*
 * Opens the data administration window over the shared main frame. When the system property URL is
 * unset, a password prompt guards it.
 */
package transpo.system.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.admin.DataAdministration;

public class AdministrationData extends AbstractAction{

	@Override
	public void actionPerformed(ActionEvent e) {
		// When URL is set, no password is asked.
		if  (System.getProperty("URL") == null){
			JPasswordField pf = new JPasswordField();
			final int msg = JOptionPane.showConfirmDialog(MainFrameTransport.getInstance(),
					pf,
					LanguageTranslator.getString("password.parameters"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE );
			// Any answer other than OK stops here and opens nothing.
			if (msg != JOptionPane.OK_OPTION){return;}

			String password = new String(pf.getPassword());
			// A wrong password returns without any message; the expected value comes from
			// parameters.password or a built-in default.
			if (!System.getProperty("parameters.password", "TIMS").equals(password)){return;}
		}
		MainFrameTransport appli = MainFrameTransport.getInstance();
		DataAdministration toShow = new DataAdministration(appli);
		toShow.setVisible(true);
	}

}
