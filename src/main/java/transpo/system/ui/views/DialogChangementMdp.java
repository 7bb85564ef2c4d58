/*
 * Modal dialog that changes the password of one Utilisateur, but only after the password typed in
 * the first panel passes ConnexionSettings.verifPassword. Each component is built lazily by its
 * getter on first call, and initialize pulls the whole tree in through getJContentPane. The
 * Valider button routes to validChange. That method checks the admin password first, then checks
 * that the new and confirmation fields match. Only then does it write the password through the
 * user object and close the dialog; any other outcome leaves the dialog open with some fields
 * cleared.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogChangementMdp extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	/**
	 * Target user whose password validChange replaces; the constructor stores it before initialize
	 * builds the UI.
	 */
	private Utilisateur toChange = null;

	private JPasswordField txtNewPwd = null;
	private JPasswordField txtConfirmPwd = null;
	private JPanel pnlBtn = null;
	private JButton btnValider = null;
	private JButton btnAnnuler = null;
	private JPanel pnlPwdAdmin = null;
	private JLabel lblAdminPwd = null;
	private JPasswordField txtAdminPwd = null;
	private JPanel pnlUserPwd = null;
	private JLabel lblNewPwd = null;
	private JLabel lblConfirm = null;

	/**
	 * Logs, then closes; reached from the Annuler button and after a successful change.
	 */
	public void dispose()
	{
		TimsLogger.verbose("#DialogChangementMdp.dispose()#");
		super.dispose();
	}

	public DialogChangementMdp(JDialog owner, Utilisateur toChange)
	{
		TimsLogger.verbose("#DialogChangementMdp()#");
		this.toChange = toChange;
		initialize();
	}

	/**
	 * Being modal, setVisible(true) on this dialog blocks its caller until dispose is called. The
	 * size is set before setLocationRelativeTo so that centring uses the 370x200 box.
	 */
	private void initialize()
	{
		this.setSize(370, 200);
		this.setModal(true);
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(getParent());
		this.setTitle("Changement du mot de passe");
	}

	/**
	 * Admin panel, user panel and buttons stack in one column, all with weightx 1 so they widen
	 * with the dialog; the two password panels fill their cells, while the buttons row only
	 * stretches horizontally.
	 */
	private JPanel getJContentPane()
	{
		if(jContentPane == null)
		{
			// Trois lignes : mot de passe admin, nouveau mot de passe, boutons
			GridBagConstraints gcbAdmin = Fonctions.getGridBagConstraints(0, 0, 1, 1,
					1.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 0));
			GridBagConstraints gcbUser = Fonctions.getGridBagConstraints(0, 1, 1, 1,
					1.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(0, 5, 5, 0));
			GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 2, 1, 1,
					1.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 0, 5, 0));

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlPwdAdmin(), gcbAdmin);
			jContentPane.add(getPnlUserPwd(), gcbUser);
			jContentPane.add(getPnlBtn(), gcbBtn);
		}
		return jContentPane;
	}

	private JPasswordField getTxtNewPwd()
	{
		if(txtNewPwd == null)
		{
			txtNewPwd = new JPasswordField();
			// The fixed preferred width of 150 keeps the field from collapsing; the confirmation
			// field has none and relies on the HORIZONTAL fill of its cell.
			txtNewPwd.setPreferredSize(new Dimension(150, 20));
		}
		return txtNewPwd;
	}

	private JPasswordField getTxtConfirmPwd()
	{
		if(txtConfirmPwd == null)
			txtConfirmPwd = new JPasswordField();
		return txtConfirmPwd;
	}

	private JPanel getPnlBtn()
	{
		if(pnlBtn == null)
		{
			// Valider sits at gridx 1 and Annuler at gridx 0, so Annuler shows on the left
			// although it is added second; equal weightx splits any extra width between the two
			// cells.
			GridBagConstraints gcbValider = new GridBagConstraints();
			gcbValider.gridx = 1;
			gcbValider.weightx = 1.0;
			GridBagConstraints gcbAnnuler = new GridBagConstraints();
			gcbAnnuler.gridx = 0;
			gcbAnnuler.weightx = 1.0;
			gcbAnnuler.gridy = 0;

			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnValider(), gcbValider);
			pnlBtn.add(getBtnAnnuler(), gcbAnnuler);
		}
		return pnlBtn;
	}

	private JButton getBtnValider()
	{
		if(btnValider == null)
		{
			btnValider = new JButton();
			btnValider.setText(LanguageTranslator.getString("button.valid"));
			btnValider.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					validChange();
				}
			});
		}
		return btnValider;
	}

	/**
	 * Checks run in a fixed order, admin password first, then the match. A wrong admin password
	 * clears only the admin field. A mismatch, e.g. "abc" against "abd", clears both new fields
	 * but keeps the admin one, and the dialog stays open either way. Two empty new fields count as
	 * equal, so an empty string reaches setMdp.
	 */
	public void validChange()
	{
		// getPassword returns a char array; appending it to a StringBuffer turns it into a String
		// for the comparisons below.
		String admin = new String(new StringBuffer().append(getTxtAdminPwd().getPassword()));
		String passe = new String(new StringBuffer().append(getTxtNewPwd().getPassword()));
		String confirm = new String(new StringBuffer().append(getTxtConfirmPwd().getPassword()));
		if(ConnexionSettings.getInstance().verifPassword(admin))
		{
			if(!passe.equals(confirm))
			{
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.badConfirm"),
											  LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
				getTxtNewPwd().setText("");
				getTxtConfirmPwd().setText("");
			}
			else
			{
				// The value is set on the user object before updatePassword is called; this branch
				// is the only one that closes the dialog.
				toChange.setMdp(passe);
				toChange.updatePassword();
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.updated"),
											  LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
				dispose();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("password.badAdminPwd"), 
										  LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
			// Only the admin field is reset, so the user can retry without retyping the new
			// password.
			getTxtAdminPwd().setText("");
		}
	}

	/**
	 * Closes without touching toChange, so nothing is written.
	 */
	private JButton getBtnAnnuler()
	{
		if(btnAnnuler == null)
		{
			btnAnnuler = new JButton();
			btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
			btnAnnuler.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return btnAnnuler;
	}

	/**
	 * Label in column 0 at its natural size, field in column 1 with weightx 1 and horizontal fill,
	 * so the field takes all extra width.
	 */
	private JPanel getPnlPwdAdmin()
	{
		if(pnlPwdAdmin == null)
		{
			// Entrée du mot de passe administrateur
			GridBagConstraints gcbAdminPwd = new GridBagConstraints();
			gcbAdminPwd.fill = GridBagConstraints.HORIZONTAL;
			gcbAdminPwd.gridx = 1;
			gcbAdminPwd.gridy = 0;
			gcbAdminPwd.weightx = 1.0;
			gcbAdminPwd.insets = new Insets(0, 5, 0, 5);
			// Libellé pour l'entrée prévue précédemment
			GridBagConstraints gcbAdminLbl = new GridBagConstraints();
			gcbAdminLbl.insets = new Insets(0, 0, 0, 0);
			gcbAdminLbl.gridy = 0;
			gcbAdminLbl.gridx = 0;
			// Labels du panel administrateur
			lblAdminPwd = new JLabel();
			lblAdminPwd.setText(LanguageTranslator.getString("user.admin.ownPassword"));

			/////////////////////////////////////
			/////// Panel du mot de passe admin
			pnlPwdAdmin = new JPanel();
			pnlPwdAdmin.setLayout(new GridBagLayout());
			// Bordure du panel relatif au mot de passe de l'administrateur
			pnlPwdAdmin.setBorder(BorderFactory.createTitledBorder(
					null, LanguageTranslator.getString("user.admin.ownPasswordTitle"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));

			// Contenu du panel relatif au mot de passe de l'administrateur
			pnlPwdAdmin.add(lblAdminPwd, gcbAdminLbl);
			pnlPwdAdmin.add(getTxtAdminPwd(), gcbAdminPwd);
		}
		return pnlPwdAdmin;
	}

	/**
	 * Read by validChange and cleared there when the admin check fails.
	 */
	private JPasswordField getTxtAdminPwd()
	{
		if(txtAdminPwd == null)
		{
			txtAdminPwd = new JPasswordField();
			txtAdminPwd.setPreferredSize(new Dimension(150, 20));
		}
		return txtAdminPwd;
	}

	/**
	 * Builds a two by two grid: labels in column 0 with weightx 0, fields in column 1 with weightx
	 * 1, so only the fields widen. Components are added out of visual order, but positions come
	 * from the constraints, not from the add order.
	 */
	private JPanel getPnlUserPwd()
	{
		if(pnlUserPwd == null)
		{
			// Libellé qui définit l'entrée suivante (nouveau mot de passe)
			lblNewPwd = new JLabel();
			lblNewPwd.setText(LanguageTranslator.getString("user.admin.newPassword"));
			// Label de confirmation du mot de passe
			lblConfirm = new JLabel();
			lblConfirm.setText(LanguageTranslator.getString("user.admin.oldPassword"));

			GridBagConstraints gcbLblNew = Fonctions.getGridBagConstraints(0, 0, 1, 1,
					0.0, 0.0, -1, -1, new Insets(0, 0, 0, 0));
			GridBagConstraints gcbNewPwd = Fonctions.getGridBagConstraints(1, 0, 1, 1,
					1.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 5));
			GridBagConstraints gcbLblConfirm = Fonctions.getGridBagConstraints(0, 1, 1, 1,
					0.0, 0.0, -1, -1, null);
			GridBagConstraints gcbConfirm = Fonctions.getGridBagConstraints(1, 1, 1, 1,
					1.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 5));

			////////////////////////////////////////
			/////// Panel à propos du mot de passe utilisateur
			pnlUserPwd = new JPanel();
			// Gestion du layout en GridBag
			pnlUserPwd.setLayout(new GridBagLayout());

			// Titre du panel
			pnlUserPwd.setBorder(BorderFactory.createTitledBorder(
					null, LanguageTranslator.getString("user.admin.newPasswordTitle"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));
			// Ajout des composants
			pnlUserPwd.add(lblNewPwd, gcbLblNew);
			pnlUserPwd.add(getTxtNewPwd(), gcbNewPwd);
			pnlUserPwd.add(getTxtConfirmPwd(), gcbConfirm);
			pnlUserPwd.add(lblConfirm, gcbLblConfirm);
		}
		return pnlUserPwd;
	}
}
