/*
 * Shows the login window as one shared frame with two labelled fields and a row of buttons. The
 * Validate button, also the root pane's default button so Enter triggers it, calls valider, which
 * passes the trimmed login and the password to ConnexionSettings.login. Success closes this frame
 * and shows the main frame; failure shows an error dialog and clears the password. Quit and the
 * window's close box both end the JVM.
 */
package fr.bradevio.connexion;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Fenêtre d'identification : un login et un mot de passe reconnus ouvrent la fenêtre
 * principale, sinon un message d'erreur est affiché et la fenêtre reste ouverte.
 */
public class ConnexionUI extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ConnexionUI instance = null;

	private JTextField txtLogin = new JTextField(15);

	private JPasswordField txtPassword = new JPasswordField(15);

	public static ConnexionUI getInstance() {
		if (instance == null)
			instance = new ConnexionUI();
		return instance;
	}

	private ConnexionUI() {
		setTitle(LanguageTranslator.getString("title"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel content = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every add, so each gridx, gridy and gridwidth set
		// here carries over to the next component: labels go in column 0, fields in column 1.
		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		content.add(new JLabel(LanguageTranslator.getString("user.login")), c);
		c.gridy = 1;
		content.add(new JLabel(LanguageTranslator.getString("user.admin.ownPassword")), c);
		c.gridx = 1;
		c.gridy = 0;
		content.add(txtLogin, c);
		c.gridy = 1;
		content.add(txtPassword, c);

		JButton btnValider = new JButton(LanguageTranslator.getString("button.valid"));
		btnValider.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valider();
			}
		});
		JButton btnQuitter = new JButton(LanguageTranslator.getString("button.quit"));
		btnQuitter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(btnValider);
		buttons.add(btnQuitter);
		c.gridx = 0;
		c.gridy = 2;
		// Set only before the last add, so the button row spans both columns while the earlier
		// cells keep a width of 1.
		c.gridwidth = 2;
		content.add(buttons, c);

		setContentPane(content);
		getRootPane().setDefaultButton(btnValider);
		// pack gives the frame its size before setLocationRelativeTo(null) centres it on the
		// screen, which needs that size.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Vérifie le login et le mot de passe saisis
	 */
	public void valider() {
		String login = txtLogin.getText().trim();
		if (ConnexionSettings.getInstance().login(login, new String(txtPassword.getPassword()))) {
			TimsLogger.info("#ConnexionUI# " + login + " connecté");
			dispose();
			MainFrameTransport.getInstance().setVisible(true);
		} else {
			TimsLogger.warn("#ConnexionUI# identification refusée pour " + login);
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.bad"),
					LanguageTranslator.getString("connexion.error"), JOptionPane.ERROR_MESSAGE);
			// Only the password is cleared; the login stays for another try.
			txtPassword.setText("");
		}
	}
}
