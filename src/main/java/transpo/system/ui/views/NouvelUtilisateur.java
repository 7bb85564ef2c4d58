/*
 * Modal dialog for entering a new user's login and a password typed twice. The caller passes an
 * Utilisateur to fill. Pressing save runs check, which flags empty fields and compares the two
 * passwords. Only on success does it copy the login and password into that object, call its insert
 * and close the dialog. The quit button closes the dialog without touching the user object.
 * Widgets are built lazily by getter methods, and getJContentPane lays them out in a grid when
 * initialize installs it.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.admin.DialogAdministrationUtilisateur;

public class NouvelUtilisateur extends JDialog 
{
	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;  //  @jve:decl-index=0:visual-constraint="40,14"
	private JLabel lblLogin = null;
	private JTextField txtLogin = null;
	private JLabel lblPassword = null;
	private JPasswordField txtPassword = null;
	private JLabel lblConfirmPassword = null;
	private JPasswordField txtConfirmPassword = null;
	private JButton btnValide = null;
	private JButton btnAnnuler = null;
	/**
	 * Object supplied by the caller and filled in place on save; the dialog does not create its
	 * own.
	 */
	private Utilisateur userToAdd = null;
	private DialogAdministrationUtilisateur pere = null;

	/**
	 * Logs the close before the normal dispose; reached from save, quit and the window close
	 * button, since the close operation is DISPOSE_ON_CLOSE.
	 */
	public void dispose()
	{
		TimsLogger.verbose("#NouvelUtilisateur.dispose()#");
		super.dispose();
	}
	/**
	 * Crée la fenêtre de saisie d'un nouvel utilisateur.
	 */
	public NouvelUtilisateur(JDialog owner, Utilisateur user) 
	{
		super(owner);
		TimsLogger.verbose("#NouvelUtilisateur()#");
		// The owner is cast, so this dialog can only be opened from a
		// DialogAdministrationUtilisateur; any other owner type throws ClassCastException.
		this.pere = (DialogAdministrationUtilisateur) owner;
		userToAdd = user;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
		this.setTitle(LanguageTranslator.getString("user.new.title"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		// Fixed 350 by 180 size with resizing off, so the grid always lays out within this frame.
		this.setSize(new Dimension(350, 180));
		this.setLocation(100, 100);
		// Being modal, showing this dialog blocks the caller until it is disposed by save, quit or
		// closing the window.
		this.setModal(true);
		this.setContentPane(getJContentPane());

	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Builds a four-row grid: login, password and confirmation rows have labels in column 0
		// and fields in column 1, and row 3 has quit in column 0 and save in column 1. Each label,
		// field and the save button has weight 1 on both axes, so spare space is shared evenly
		// among them.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 3;
			GridBagConstraints btnValideConstraints = new GridBagConstraints();
			btnValideConstraints.gridx = 1;
			btnValideConstraints.weightx = 1.0D;
			btnValideConstraints.weighty = 1.0D;
			btnValideConstraints.gridy = 3;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.weightx = 1.0D;
			// Fields get a 5-pixel right margin and labels a 5-pixel left margin, keeping both off
			// the dialog edges.
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints6.weighty = 1.0D;
			gridBagConstraints6.gridx = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.weighty = 1.0D;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 2;
			lblConfirmPassword = new JLabel();
			lblConfirmPassword.setText(LanguageTranslator.getString("user.confirmPwd"));
			// A zero preferred size stops the label text from setting column width; fill BOTH and
			// the weights size the label instead.
			lblConfirmPassword.setPreferredSize(new Dimension(0, 0));
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints3.gridy = 1;
			lblPassword = new JLabel();
			lblPassword.setText(LanguageTranslator.getString("user.newPwd"));
			lblPassword.setPreferredSize(new Dimension(0, 0));
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 1.0D;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints.gridy = 0;
			lblLogin = new JLabel();
			lblLogin.setText(LanguageTranslator.getString("user.login"));
			lblLogin.setPreferredSize(new Dimension(0, 0));
			lblLogin.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(lblLogin, gridBagConstraints);
			jContentPane.add(getTxtLogin(), gridBagConstraints1);
			jContentPane.add(lblPassword, gridBagConstraints3);
			jContentPane.add(getTxtPassword(), gridBagConstraints4);
			jContentPane.add(lblConfirmPassword, gridBagConstraints5);
			jContentPane.add(getTxtConfirmPassword(), gridBagConstraints6);
			jContentPane.add(getBtnValide(), btnValideConstraints);
			jContentPane.add(getBtnAnnuler(), gridBagConstraints8);
		}
		return jContentPane;
	}

	/**
	 * This method initializes txtLogin	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtLogin() {
		if (txtLogin == null) {
			txtLogin = new JTextField();
		}
		return txtLogin;
	}

	/**
	 * This method initializes txtPassword	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getTxtPassword() {
		if (txtPassword == null) {
			txtPassword = new JPasswordField();
		}
		return txtPassword;
	}

	/**
	 * This method initializes txtConfirmPassword	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getTxtConfirmPassword() {
		if (txtConfirmPassword == null) {
			txtConfirmPassword = new JPasswordField();
		}
		return txtConfirmPassword;
	}

	/**
	 * This method initializes btnValide	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnValide() 
	{
		if (btnValide == null) {
			btnValide = new JButton();
			btnValide.setText(LanguageTranslator.getString("button.save"));
			btnValide.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnValide.setPreferredSize(new Dimension(98, 26));
			btnValide.addActionListener(new ActionListener() 
			{
				@SuppressWarnings("deprecation")
				public void actionPerformed(ActionEvent e) 
				{
					// When check fails nothing is saved and the dialog stays open, so the user can
					// correct the highlighted fields.
					if(check())
					{
						userToAdd.setLogin(txtLogin.getText());
						// The char array from getPassword is appended to a buffer to turn it into
						// the String that setMdp takes.
						userToAdd.setMdp(new String((new StringBuffer()).append(txtPassword.getPassword()).toString()));
						// insert is called only after both setters, so the record it stores
						// carries the new login and password.
						userToAdd.insert();
						dispose();
					}
				}
			});
		}
		return btnValide;
	}
	/**
	 * Vérifie la validité des données et met en couleur les zones non valides.
	 * @return true si tous les champs sont remplis et les mots de passe identiques, faux sinon
	 */
	private boolean check()
	{
		// Every field is tested even after one fails, so all empty fields are marked at once;
		// filled fields are reset to white, which clears earlier marks on a retry.
		boolean toReturn = true;
		if(txtLogin.getText().equals(""))
		{
			txtLogin.setBackground(new Color(255,192,203));
			toReturn = false;
		} 
		else 
			txtLogin.setBackground(Color.white);
		
		/* Gestion des mots de passe. */
		String mdp = new String((new StringBuffer()).append(txtPassword.getPassword()).toString());
		// The confirmation is converted the same way as the password so the two Strings can be
		// compared with equals.
		String mdpC = new String((new StringBuffer()).append(txtConfirmPassword.getPassword()).toString());
		if(mdp.equals(""))
		{
			txtPassword.setBackground(new Color(255,192,203));
			toReturn = false;
		}
		else 
			txtPassword.setBackground(Color.white);
			
		if(mdpC.equals(""))
		{
			txtConfirmPassword.setBackground(new Color(255,192,203));
			toReturn = false;
		}
		else 
			txtConfirmPassword.setBackground(Color.white);

		// Passwords are compared only when all three fields are filled, so an empty field never
		// also brings up the mismatch dialog.
		if(toReturn && !mdp.equals(mdpC))
		{
			JOptionPane.showMessageDialog(MainFrameTransport.getInstance(),LanguageTranslator.getString("user.error.badPassword"), LanguageTranslator.getString("message.inputError"), JOptionPane.WARNING_MESSAGE);
			// On a mismatch both password fields are emptied, so the user must retype them; the
			// login is kept.
			txtPassword.setText("");
			txtConfirmPassword.setText("");
			toReturn = false;
		}
		
		return toReturn;
	}

	/**
	 * This method initializes btnAnnuler	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnAnnuler() {
		if (btnAnnuler == null) {
			btnAnnuler = new JButton();
			btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
			// Cancelling only disposes; the user object passed in is left as it was.
			btnAnnuler.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnAnnuler;
	}

	}  //  @jve:decl-index=0:visual-constraint="60,6"
