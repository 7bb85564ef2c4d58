package fr.bradevio.connexion;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Dialog de changement de mot de passe
 * 
 * 
 */
public class MdpUI extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Panneau contenant les composants graphiques
	 */
	private JPanel jContentPane = null;

	private JPasswordField txtNouveauPass = null;

	private JPasswordField txtConfirmation = null;

	private JLabel lblNouveauPass = null;

	private JLabel Confirmation = null;

	private JButton btnValider = null;

	private JButton btnQuitter = null;

	/**
	 * Utilisateur associé à la boite de dialogue
	 */
	public Utilisateur user = null;

	/**
	 * Indique si un changement à été effectué
	 */
	public boolean changement = false;

	/**
	 * Constructeur de la classe
	 * 
	 * @param owner
	 *            fenêtre parente
	 * @param user
	 *            objet utilisateur
	 */
	public MdpUI(Frame owner, Utilisateur user) {
		super(owner);
		this.user = user;
		initialize();
	}

	/**
	 * initialisation des paramètres du Dialog
	 */
	private void initialize() {
		// On donne une taille fixe à la boite.
		this.setSize(300, 150);
		// Modale
		this.setModal(true);
		this.setTitle(LanguageTranslator.getString("password.title"));
		this.setContentPane(getJContentPane());
		// Runs after setSize so that centring on the parent uses the final 300x150 size.
		this.setLocationRelativeTo(this.getParent());
		// The dialog is modal, so this call blocks until dispose(); when the constructor returns,
		// changement already tells whether the password was saved.
		this.setVisible(true);
	}

	/**
	 * Méthode permettant d'intégrer les composants graphiques au panneau principal
	 * 
	 * @return panneau de la boite
	 */
	private JPanel getJContentPane() {

		// The panel is built only once; later calls return the same panel.
		if (jContentPane == null) {
			// ===== CONTRAINTES =====
			// ===ZONE BOUTTONS===
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			// Grid: row 0 holds the new password, row 1 the confirmation, row 2 the buttons, with
			// Quitter in column 0 and Valider in column 1.
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.gridy = 2;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.weighty = 1.0D;
			gridBagConstraints2.gridy = 2;

			// ===ZONE MDP===
			GridBagConstraints GridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints1.gridy = 1;
			GridBagConstraints1.weightx = 1.0D;
			GridBagConstraints1.gridx = 1;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.gridx = 1;

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.weighty = 1.0D;
			gridBagConstraints.weightx = 0.2D;
			gridBagConstraints.gridy = 1;

			Confirmation = new JLabel();
			Confirmation.setText(LanguageTranslator.getString("user.confirmPwd"));

			GridBagConstraints lblNouveauPassConstraints = new GridBagConstraints();
			lblNouveauPassConstraints.gridx = 0;
			lblNouveauPassConstraints.weighty = 1.0D;
			lblNouveauPassConstraints.weightx = 0.2D;
			lblNouveauPassConstraints.gridy = 0;

			lblNouveauPass = new JLabel();
			lblNouveauPass.setText(LanguageTranslator.getString("user.newPwd"));

			// == Panneau ==
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());

			// == Intégration des éléments au Panneau ==
			// === ZONE PASSWORD ===
			jContentPane.add(lblNouveauPass, lblNouveauPassConstraints);
			jContentPane.add(Confirmation, gridBagConstraints);
			jContentPane.add(getTxtNouveauPass(), gridBagConstraints1);
			jContentPane.add(getTxtConfirmation(), GridBagConstraints1);
			// === ZONE BOUTONS ===
			jContentPane.add(getBtnValider(), gridBagConstraints2);
			jContentPane.add(getBtnQuitter(), gridBagConstraints3);
		}
		return jContentPane;
	}

	/**
	 * @return champ du nouveau mot de passe
	 */
	private JPasswordField getTxtNouveauPass() {
		if (txtNouveauPass == null) {
			txtNouveauPass = new JPasswordField();
		}
		return txtNouveauPass;
	}

	/**
	 * @return champ de confirmation du mot de passe
	 */
	private JPasswordField getTxtConfirmation() {
		if (txtConfirmation == null) {
			txtConfirmation = new JPasswordField();
			// taille fixée par défaut
			txtConfirmation.setPreferredSize(new Dimension(60, 20));
		}
		return txtConfirmation;
	}

	/**
	 * @return Bouton de validation
	 */
	private JButton getBtnValider() {
		if (btnValider == null) {
			btnValider = new JButton();
			btnValider.setText(LanguageTranslator.getString("button.valid"));
			// ==== Attribution écouteur ====
			btnValider.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					verifPasse();
				}
			});
		}
		return btnValider;
	}

	/**
	 * Vérifie si les mots de passe ont été correctement entrés. Si oui, enregistre le nouveau mot de passe.
	 */
	public void verifPasse() {

		// getPassword() returns a char array, which is appended into a String so it can be
		// compared with equals.
		String newPass = new String(new StringBuffer().append(getTxtNouveauPass().getPassword()).toString());
		String confirmPass = new String(new StringBuffer().append(getTxtConfirmation().getPassword()).toString());
		// The length error shows only when both entries are shorter than 8. If just one is short,
		// the strings differ and the confirmation error shows instead, so a saved password always
		// has at least 8 characters.
		if (newPass.length() < 8 && confirmPass.length() < 8) {
			// This fills the length placeholder of the message and must stay equal to the 8 tested
			// above.
			String[] ltp = { "8" };

			// On affiche un message d'erreur
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.lengthError", ltp),
					LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
		} else {
			if (newPass.equals(confirmPass)) {
				// On enregistre les modifications et on ferme la boite
				if (isAncienPassword(newPass)) {
					// Saved before changement is set. The dialog is disposed only after the
					// confirmation message, which therefore still has this dialog as parent.
					BddTransport.getInstance().updatePassword(user, newPass);
					// On affiche un message de de sauvegarde
					JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.updated"),
							LanguageTranslator.getString("message.saveSuceed"), JOptionPane.INFORMATION_MESSAGE);
					changement = true;
					dispose();
				} else {
					// On affiche un message d'erreur
					JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.bad"),
							LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);

				}

			} else {
				// On affiche un message d'erreur
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.badConfirm"),
						LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Vérifie si la chaine passé en argument diffère de tous les anciens mots de passe de l'utilisateur
	 * 
	 * @param password
	 * @return true si la chaine ne correspond à aucun ancien mot de passe
	 */
	boolean isAncienPassword(String password) {
		// With an empty getPasse() array the loop never runs and the method returns true.
		for (int x = 0; x < user.getPasse().length; x++) {
			if (user.getPasse()[x].equals(password)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Bouton de fermeture
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			// === Attribution écouteur ===
			btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closing here leaves changement false.
					dispose();
				}
			});
		}
		return btnQuitter;
	}
}
