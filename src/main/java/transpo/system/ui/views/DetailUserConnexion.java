/*
 * Dialog that shows the connected user's last name, first name, address, city, phone and email,
 * taken from ConnexionSettings.getInstance(), so they can be edited, next to a panel for changing
 * the password. The constructor calls initialize, which must load infos before it builds the
 * content pane, because each text field reads infos.user when it is first created. Each panel and
 * field is built once by its getter and kept in a field, so the save and password handlers later
 * reach the same widgets the user typed into. Save copies the field texts back into infos.user and
 * calls Transport.bdd.updateUtilisateur; the password button checks the entries before calling
 * Transport.bdd.updatePassword.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DetailUserConnexion extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Each widget field starts null and is filled on the first call to its getter; the null check
	 * in the getter keeps one instance per dialog.
	 */
	private JPanel jContentPane = null;
	private JPanel pnlInfos = null;
	private JLabel lblNomUser = null;
	private JLabel lblPrenomUser = null;
	private JTextField txtNom = null;
	private JTextField txtPrenom = null;
	private JTextArea txtAdresse = null;
	private JLabel lblAdresse = null;
	private JTextField txtVille = null;
	private JLabel lblVille = null;
	private JLabel lblTel = null;
	private JTextField txtTel = null;
	private JButton jButton = null;
	private JButton btnChangerMdp = null;
	private JButton btnQuitter = null;
	private JPanel pnlMdp = null;
	private JLabel lblAncienPass = null;
	private JLabel lblNouveauPass = null;
	private JLabel lblConfirmerNouveauPass = null;
	private JPanel pnDroite = null;
	/**
	 * Set once in initialize; its user object supplies the starting value of every text field and
	 * is the object that enregistrer changes and sends to the database.
	 */
	private ConnexionSettings infos = null;
	private JPasswordField txtPassword = null;
	private JPasswordField txtConfirmation = null;
	private JPasswordField txtAncienPassword = null;
	private JTextField txtMail = null;
	private JLabel lblMail = null;
	
	/**
	 * Writes a verbose trace before the normal JDialog disposal; the quit button also closes the
	 * dialog through this method.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DetailUserConnexion.dispose()#");
		super.dispose();
	}

	public DetailUserConnexion(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DetailUserConnexion()#");
		// Builds the whole UI right away, so the user data must already be available from
		// ConnexionSettings when the dialog is created.
		initialize();
	}

	private void initialize() {
		this.setBounds(new Rectangle(0, 0, 600, 400));
		// Centering runs after setBounds, so it uses the 600 by 400 size set just above.
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("user.title"));
		// Must run before setContentPane, because getJContentPane builds the text fields and their
		// getters dereference infos.user.
		infos = getInfos();
		this.setContentPane(getJContentPane());
	}
	
	private ConnexionSettings getInfos(){
		return ConnexionSettings.getInstance();
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints cPnDroite = new GridBagConstraints();
			// Columns 1 and 2 hold no component and take no width in GridBagLayout, so the right
			// panel sits directly beside the info panel in column 0.
			cPnDroite.gridx = 3;
			cPnDroite.fill = GridBagConstraints.BOTH;
			// Spare width is split by weight, 1.0 against 0.3: for example, 130 spare pixels give
			// about 100 to the info panel and 30 to this one.
			cPnDroite.weightx = 0.3D;
			cPnDroite.weighty = 1.0D;
			cPnDroite.gridy = 0;
			GridBagConstraints cPnlInfos = new GridBagConstraints();
			cPnlInfos.gridx = 0;
			cPnlInfos.fill = GridBagConstraints.BOTH;
			cPnlInfos.weightx = 1.0D;
			cPnlInfos.weighty = 1.0D;
			cPnlInfos.insets = new Insets(5, 5, 5, 5);
			cPnlInfos.gridwidth = 1;
			// gridheight 3 reserves three rows, although the right panel occupies only row 0.
			cPnlInfos.gridheight = 3;
			cPnlInfos.gridy = 0;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlInfos(), cPnlInfos);
			jContentPane.add(getPnDroite(), cPnDroite);
		}
		return jContentPane;
	}

	private JPanel getPnlInfos() {
		if (pnlInfos == null) {
			// Rows 0 to 5 hold last name, first name, address, city, phone and email. The labels
			// sit in column 0 with weight 0, so all spare width goes to the fields in column 1.
			GridBagConstraints cLblMail = new GridBagConstraints();
			cLblMail.gridx = 0;
			// Unlike the other labels, this one sets no weighty, so the vertical share of row 5
			// comes from the weight of the email field alone.
			cLblMail.gridy = 5;
			lblMail = new JLabel();
			lblMail.setText(LanguageTranslator.getString("generics.mail"));
			GridBagConstraints cTxtMail = new GridBagConstraints();
			cTxtMail.fill = GridBagConstraints.HORIZONTAL;
			cTxtMail.gridy = 5;
			cTxtMail.weightx = 1.0D;
			cTxtMail.weighty = 1.0D;
			cTxtMail.gridx = 1;
			GridBagConstraints cTxtAdresse = new GridBagConstraints();
			// BOTH, unlike the HORIZONTAL fill of the single-line fields, lets the address area
			// grow vertically with its row.
			cTxtAdresse.fill = GridBagConstraints.BOTH;
			cTxtAdresse.gridy = 2;
			cTxtAdresse.weightx = 1.0D;
			cTxtAdresse.weighty = 1.0D;
			cTxtAdresse.gridx = 1;
			GridBagConstraints cTxtTel = new GridBagConstraints();
			cTxtTel.fill = GridBagConstraints.HORIZONTAL;
			cTxtTel.gridy = 4;
			cTxtTel.weightx = 1.0D;
			cTxtTel.weighty = 1.0D;
			cTxtTel.gridx = 1;
			GridBagConstraints cLblTel = new GridBagConstraints();
			cLblTel.gridx = 0;
			cLblTel.weightx = 0.0D;
			cLblTel.weighty = 1.0D;
			cLblTel.gridy = 4;
			lblTel = new JLabel();
			lblTel.setText(LanguageTranslator.getString("generics.phone"));
			GridBagConstraints cLblVille = new GridBagConstraints();
			cLblVille.gridx = 0;
			cLblVille.weightx = 0.0D;
			cLblVille.weighty = 1.0D;
			cLblVille.gridy = 3;
			lblVille = new JLabel();
			lblVille.setText(LanguageTranslator.getString("generics.city"));
			GridBagConstraints cTxtVille = new GridBagConstraints();
			cTxtVille.fill = GridBagConstraints.HORIZONTAL;
			cTxtVille.gridy = 3;
			cTxtVille.weightx = 1.0D;
			cTxtVille.weighty = 1.0D;
			cTxtVille.gridx = 1;
			GridBagConstraints cLblAdresse = new GridBagConstraints();
			cLblAdresse.gridx = 0;
			cLblAdresse.weightx = 0.0D;
			cLblAdresse.weighty = 1.0D;
			cLblAdresse.gridy = 2;
			lblAdresse = new JLabel();
			lblAdresse.setText(LanguageTranslator
					.getString("generics.address"));
			GridBagConstraints cTxtPrenom = new GridBagConstraints();
			cTxtPrenom.fill = GridBagConstraints.HORIZONTAL;
			cTxtPrenom.gridy = 1;
			cTxtPrenom.weightx = 1.0D;
			cTxtPrenom.weighty = 1.0D;
			cTxtPrenom.gridx = 1;
			GridBagConstraints cTxtNom = new GridBagConstraints();
			cTxtNom.fill = GridBagConstraints.HORIZONTAL;
			cTxtNom.gridy = 0;
			cTxtNom.weightx = 1.0D;
			cTxtNom.weighty = 1.0D;
			cTxtNom.gridx = 1;
			GridBagConstraints cLblPrenom = new GridBagConstraints();
			cLblPrenom.gridx = 0;
			cLblPrenom.weightx = 0.0D;
			cLblPrenom.weighty = 1.0D;
			cLblPrenom.gridy = 1;
			lblPrenomUser = new JLabel();
			lblPrenomUser.setText(LanguageTranslator
					.getString("user.firstName"));
			GridBagConstraints cLblNom = new GridBagConstraints();
			cLblNom.gridx = 0;
			cLblNom.weightx = 0.0D;
			cLblNom.weighty = 1.0D;
			cLblNom.gridy = 0;
			lblNomUser = new JLabel();
			lblNomUser.setText(LanguageTranslator.getString("user.lastName"));
			pnlInfos = new JPanel();
			pnlInfos.setLayout(new GridBagLayout());
			pnlInfos.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("user.information"),
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			// Placement comes from each constraints object, not from the order of these add calls.
			pnlInfos.add(lblNomUser, cLblNom);
			pnlInfos.add(lblPrenomUser, cLblPrenom);
			pnlInfos.add(getTxtNom(), cTxtNom);
			pnlInfos.add(getTxtPrenom(), cTxtPrenom);
			pnlInfos.add(lblAdresse, cLblAdresse);
			pnlInfos.add(getTxtVille(), cTxtVille);
			pnlInfos.add(lblVille, cLblVille);
			pnlInfos.add(lblTel, cLblTel);
			pnlInfos.add(getTxtTel(), cTxtTel);
			pnlInfos.add(getTxtAdresse(), cTxtAdresse);
			pnlInfos.add(getTxtMail(), cTxtMail);
			pnlInfos.add(lblMail, cLblMail);
		}
		return pnlInfos;
	}

	private JTextField getTxtNom() {
		if (txtNom == null) {
			txtNom = new JTextField();
			// Filled once from infos.user when created; later changes to that user do not show
			// here, because the getter returns the kept field.
			txtNom.setText(infos.user.getNom());
		}
		return txtNom;
	}

	private JTextField getTxtPrenom() {
		if (txtPrenom == null) {
			txtPrenom = new JTextField();
			txtPrenom.setText(infos.user.getPrenom());
		}
		return txtPrenom;
	}

	private JTextArea getTxtAdresse() {
		if (txtAdresse == null) {
			txtAdresse = new JTextArea();
			txtAdresse.setText(infos.user.getAdresse());
			// Wraps long addresses at word boundaries instead of widening the panel.
			txtAdresse.setLineWrap(true);
			// A preferred width of 0 and height of 16 keep the area from asking for more than
			// about one line; the BOTH fill then stretches it to its cell.
			txtAdresse.setPreferredSize(new Dimension(0, 16));
			txtAdresse.setWrapStyleWord(true);
		}
		return txtAdresse;
	}

	private JTextField getTxtVille() {
		if (txtVille == null) {
			txtVille = new JTextField();
			txtVille.setText(infos.user.getVille());
		}
		return txtVille;
	}

	private JTextField getTxtTel() {
		if (txtTel == null) {
			txtTel = new JTextField();
			txtTel.setText(infos.user.getTelephone());
		}
		return txtTel;
	}

	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText(LanguageTranslator.getString("button.save"));
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saving reads the current text of each cached field through its getter.
					enregistrer();
				}
			});
		}
		return jButton;
	}

	private JButton getBtnChangerMdp() {
		if (btnChangerMdp == null) {
			btnChangerMdp = new JButton();
			btnChangerMdp
					.setText(LanguageTranslator.getString("button.changePwd"));
			btnChangerMdp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Runs on the event thread; every outcome is reported through a modal
					// JOptionPane message.
					verifPasse();
				}
			});
		}
		return btnChangerMdp;
	}

	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Calls the overridden dispose, so closing through this button also writes the
					// trace.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	private JPanel getPnlMdp() {
		if (pnlMdp == null) {
			GridBagConstraints cTxtAncienPassword = new GridBagConstraints();
			cTxtAncienPassword.fill = GridBagConstraints.HORIZONTAL;
			cTxtAncienPassword.gridy = 0;
			cTxtAncienPassword.weightx = 1.0D;
			cTxtAncienPassword.weighty = 1.0D;
			cTxtAncienPassword.gridx = 1;
			GridBagConstraints cTxtConfirmation = new GridBagConstraints();
			cTxtConfirmation.fill = GridBagConstraints.HORIZONTAL;
			cTxtConfirmation.gridy = 2;
			cTxtConfirmation.weightx = 1.0D;
			cTxtConfirmation.weighty = 1.0D;
			cTxtConfirmation.gridx = 1;
			GridBagConstraints cTxtPassword = new GridBagConstraints();
			cTxtPassword.fill = GridBagConstraints.HORIZONTAL;
			cTxtPassword.gridy = 1;
			cTxtPassword.weightx = 1.0D;
			cTxtPassword.weighty = 1.0D;
			cTxtPassword.gridx = 1;
			GridBagConstraints cLblConfirmer = new GridBagConstraints();
			cLblConfirmer.gridx = 0;
			cLblConfirmer.weightx = 0.0D;
			cLblConfirmer.gridy = 2;
			lblConfirmerNouveauPass = new JLabel();
			lblConfirmerNouveauPass.setText(LanguageTranslator
					.getString("user.confirmPwd"));
			GridBagConstraints cLblNouveau = new GridBagConstraints();
			cLblNouveau.gridx = 0;
			cLblNouveau.weightx = 0.0D;
			cLblNouveau.gridy = 1;
			lblNouveauPass = new JLabel();
			lblNouveauPass.setText(LanguageTranslator.getString("user.newPwd"));
			GridBagConstraints cLblAncien = new GridBagConstraints();
			cLblAncien.gridx = 0;
			cLblAncien.weightx = 0.0D;
			cLblAncien.gridy = 0;
			lblAncienPass = new JLabel();
			lblAncienPass.setText(LanguageTranslator.getString("user.oldPwd"));
			GridBagConstraints cBtnChangerMdp = new GridBagConstraints();
			cBtnChangerMdp.gridx = 0;
			// Spans both columns in row 3, below the three password rows, so the button is
			// centered under the labels and fields.
			cBtnChangerMdp.gridwidth = 2;
			cBtnChangerMdp.gridy = 3;

			pnlMdp = new JPanel();
			pnlMdp.setLayout(new GridBagLayout());
			// Justification 0 and position 0 are the values of the TitledBorder default constants
			// that getPnlInfos names.
			pnlMdp.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("user.pwdManager"), 0, 0,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlMdp.add(getBtnChangerMdp(), cBtnChangerMdp);
			pnlMdp.add(lblAncienPass, cLblAncien);
			pnlMdp.add(lblNouveauPass, cLblNouveau);
			pnlMdp.add(lblConfirmerNouveauPass, cLblConfirmer);
			pnlMdp.add(getTxtPassword(), cTxtPassword);
			pnlMdp.add(getTxtConfirmation(), cTxtConfirmation);
			pnlMdp.add(getTxtAncienPassword(), cTxtAncienPassword);
		}
		return pnlMdp;
	}

	private JPanel getPnDroite() {
		if (pnDroite == null) {
			GridBagConstraints cSpare = new GridBagConstraints();
			cSpare.fill = GridBagConstraints.BOTH;
			cSpare.gridy = 2;
			cSpare.weightx = 1.0D;
			cSpare.weighty = 1.0D;
			cSpare.gridx = 1;
			GridBagConstraints cJButton = new GridBagConstraints();
			cJButton.fill = GridBagConstraints.NONE;
			cJButton.gridy = 1;
			cJButton.weightx = 1.0D;
			cJButton.weighty = 1.0D;
			cJButton.gridx = 1;
			GridBagConstraints cBtnQuitter = new GridBagConstraints();
			cBtnQuitter.anchor = GridBagConstraints.CENTER;
			// The quit button takes column 0 and the save button column 1 of row 1, under the
			// password panel.
			cBtnQuitter.gridy = 1;
			cBtnQuitter.weightx = 1.0D;
			cBtnQuitter.weighty = 1.0D;
			cBtnQuitter.gridx = 0;
			GridBagConstraints cPnlMdp = new GridBagConstraints();
			// The password panel spans both button columns at the top; with fill BOTH it fills its
			// cell, so the NORTH anchor has no visible effect.
			cPnlMdp.anchor = GridBagConstraints.NORTH;
			cPnlMdp.insets = new Insets(5, 5, 5, 5);
			cPnlMdp.gridwidth = 2;
			cPnlMdp.gridx = 0;
			cPnlMdp.gridy = 0;
			cPnlMdp.weightx = 0.3D;
			cPnlMdp.weighty = 0.5D;
			cPnlMdp.fill = GridBagConstraints.BOTH;

			pnDroite = new JPanel();
			pnDroite.setLayout(new GridBagLayout());
			pnDroite.add(getPnlMdp(), cPnlMdp);
			pnDroite.add(getBtnQuitter(), cBtnQuitter);
			pnDroite.add(getJButton(), cJButton);
		}
		return pnDroite;
	}

	public void enregistrer() {
		// A key of 0 marks an account that cannot be edited; nothing is copied or saved in that
		// case.
		if(this.infos.user.getCleUser() != 0){
			// The setters change infos.user in place before the database call, so any other holder
			// of that object also sees the edited values.
			this.infos.user.setAdresse(this.getTxtAdresse().getText());
			this.infos.user.setVille(this.getTxtVille().getText());
			this.infos.user.setTelephone(this.getTxtTel().getText());
			this.infos.user.setPrenom(this.getTxtPrenom().getText());
			this.infos.user.setNom(this.getTxtNom().getText());
			this.infos.user.setEmail(this.getTxtMail().getText());
			// The success message follows as soon as this call returns; no return value is
			// inspected.
			Transport.bdd.updateUtilisateur(this.infos.user, this.infos.user.getCleUser(), false);
			JOptionPane.showMessageDialog(this, "Utilisateur modifié",
					"Mise à jour effectuée", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "Impossible de modifier ce compte", "Erreur", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void verifPasse() {
		// Same 0-key guard as enregistrer; the early return leaves the password fields untouched.
		if(infos.user.getCleUser()==0){
			JOptionPane.showMessageDialog(this, "Impossible de modifier ce compte", "Erreur", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The old password is checked first; a mismatch shows the wrong-password message and skips
		// every check on the new password.
		String pwdSaisi = new String(getTxtAncienPassword().getPassword());
		if(pwdSaisi.equals(infos.user.getMdp())){
			String newPass = new String(getTxtPassword().getPassword());
			String confirmPass = new String(getTxtConfirmation().getPassword());
			if(newPass.length() < 8 && confirmPass.length() < 8){
				JOptionPane.showMessageDialog(this, "Le mot de passe doit comporter au moins 8 caractères","Erreur de saisie", JOptionPane.ERROR_MESSAGE);
			} else {
				// Example: new "abcdefgh" and confirmation "abcdefgi" both pass the length test
				// but fail here, which shows the confirmation-mismatch message.
				if(newPass.equals(confirmPass)){
					// isAncienPassword returns true when newPass is not in the user's password
					// history, so this branch is the one that saves.
					if(isAncienPassword(newPass)){
						Transport.bdd.updatePassword(infos.user, newPass);
						JOptionPane.showMessageDialog(this, "Mot de passe modifié",
								"Mise à jour effectuée", JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(this, "Vous devez choisir un mot de passe different", "Erreur", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(this, "La confirmation est différente du nouveau mot de passe","Erreur de saisie", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Mauvais mot de passe","Erreur de saisie", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Returns true when the password is not one of the user's previous passwords.
	boolean isAncienPassword(String password){
		// An empty history array skips the loop and the method returns true, which accepts any new
		// password; getPasse() is called again on each pass.
		for (int x=0; x < infos.user.getPasse().length; x++){
			// The comparison is exact and case-sensitive through String.equals, so "Secret123" and
			// "secret123" count as different.
			if(infos.user.getPasse()[x].equals(password))
				return false;
		}
		return true;
	}

	private JPasswordField getTxtPassword() {
		if (txtPassword == null) {
			// The password fields start empty; verifPasse reads them with getPassword and builds a
			// String from the characters.
			txtPassword = new JPasswordField();
		}
		return txtPassword;
	}

	private JPasswordField getTxtConfirmation() {
		if (txtConfirmation == null) {
			txtConfirmation = new JPasswordField();
		}
		return txtConfirmation;
	}

	private JPasswordField getTxtAncienPassword() {
		if (txtAncienPassword == null) {
			txtAncienPassword = new JPasswordField();
		}
		return txtAncienPassword;
	}
	
	private JTextField getTxtMail(){
		if(txtMail == null){
			txtMail = new JTextField();
			// Same build-once pattern as the other info fields: the email is read from infos.user
			// only at creation.
			txtMail.setText(this.infos.user.getEmail());
		}
		return txtMail;
	}
}
