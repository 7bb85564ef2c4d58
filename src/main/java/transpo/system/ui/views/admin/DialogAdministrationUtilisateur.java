/*
 * Modal Swing dialog that lists users, edits or creates one at a time, and exports them to a
 * spreadsheet report. The left list is filtered by company and by an enabled flag. Selecting an
 * entry sets currentUser, and setUser copies that user's fields, agency restrictions and warning
 * activations into the right-hand form. Saving runs check and then either updates the existing
 * user or builds a new one and passes it to a NouvelUtilisateur dialog; it then rewrites the
 * user's warning activations and agency restrictions and reloads the list, which clears the form
 * back to a new-user state. Widgets are built lazily by getX methods, so several methods depend on
 * the layout having created them first.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyRestriction;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.UserWarningActivation;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.data.dao.factory.DAOFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMUser;
import transpo.system.ui.modele.TMUserAlert;
import transpo.system.ui.renderer.LRUser;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogChangementMdp;
import transpo.system.ui.views.NouvelUtilisateur;
import transpo.system.ui.views.PnlRestrictionAgence;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;

public class DialogAdministrationUtilisateur extends JDialog {

	private static final long serialVersionUID = 1L;
	// Composant de l'interface
	private JPanel jContentPane = null;
	private JPanel pUser = null;
	private JPanel pDetailUser = null;
	// Liste
	private JList listeUser = null;
	// Boutons
	private JButton btnNouveau = null;
	// Information utilisateur
	private JPanel pUserInfo = null;
	private JTextField txtNom = null;
	private JTextField txtPrenom = null;
	private JLabel lblNom = null;
	private JLabel lblPrenom = null;
	private JLabel lblSociete = null;
	private JLabel lblProfil = null;
	private JComboBox cbSociete = null;
	private JComboBox cbProfil = null;

	// Modele
	public LMUser modeleUser = null;
	// Utilisateur courant
	private Utilisateur currentUser = null;

	// Button bas de page
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;
	// Combo box restriction
	private JComboBox cbAgence = null;
	private JLabel lblAgence = null;
	private JComboBox cbConducteur = null;
	private JLabel lblCond = null;
	private JScrollPane jsp = null;

	/**
	 * Holds the agency restriction panel only while cbRestreintAgence is ticked; its listener adds
	 * pnlResAgence here on tick and empties it on untick.
	 */
	private JPanel tpRes = null;

	/**
	 * One shared restriction panel that is reloaded for each user and company rather than rebuilt,
	 * so its state carries over until the next load.
	 */
	private PnlRestrictionAgence pnlResAgence = null;
	private JPanel pnlRestriction = null;
	// Restreindre
	private JCheckBox cbRestreintSociete = null;
	private JCheckBox cbRestreintAgence = null;
	private JCheckBox cbRestreintConducteur = null;
	private JButton btnChangePasse = null;
	private JCheckBox cbDisable = null;

	/**
	 * First profile flagged as default in the profile list, found while building cbProfil; reinit
	 * reselects it when the form is cleared, and it stays null if no profile is flagged.
	 */
	private Profil defaultProfil = null;

	private JButton btnExport = null;

	private JPanel pnlBtn = null;

	/**
	 * Its text is rewritten by setUser to carry the last activation or deactivation date, and
	 * reinit ticks it so a new user starts enabled.
	 */
	private JCheckBox cbEnabled = null;

	private JTextField txtMail = null;

	private JLabel lblMail = null;

	private JCheckBox cbAlertEnable = null;

	/**
	 * Filter combo above the user list; refreshListe reads its label, and the label equal to the
	 * translated "none" entry means all companies.
	 */
	private JComboBox cbFCompany = null;

	/**
	 * Company list loaded once by getCompanies and shared by the filter combo and the user's
	 * company combo.
	 */
	private Vector<Societe> companies = null;

	/**
	 * Cache of every user read from the database; refreshListe sets it to null so the next
	 * getUsers call reloads it.
	 */
	private Vector<Utilisateur> users = null;

	private JPanel pnlAutomaticWarning = null;

	private JScrollPane jspWarn = null;

	/**
	 * Warning table whose TMUserAlert model holds the activations that updateUser writes back for
	 * the current user.
	 */
	private JTable tblAuto = null;

	/**
	 * Only logs before the normal JDialog disposal.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogAdministrationUtilisateur.dispose()#");
		super.dispose();
	}

	/**
	 * The whole interface is built and the list filled before the constructor returns.
	 */
	public DialogAdministrationUtilisateur(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogAdministrationUtilisateur()#");
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("user.admin.title")); // Gestion des utilisateurs
		this.setBounds(new Rectangle(0, 0, 850, 500));
		// Called again after setBounds so the dialog is centred on its final 850x500 size rather
		// than on its size before bounds were set.
		this.setLocationRelativeTo(this.getParent());
		// Modal, so the caller's setVisible(true) blocks until the dialog is closed.
		this.setModal(true);
		this.setContentPane(getJContentPane());

		// Must run after the content pane is built, because refreshListe reads cbFCompany and sets
		// the model of listeUser directly.
		this.refreshListe();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// The detail column gets weightx 4 against 1 for the list column, so extra width is
			// split 1:4, e.g. 250 spare pixels give 50 to the list and 200 to the details.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.weightx = 4;
			gridBagConstraints1.weighty = 1;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.insets = new Insets(10, 5, 10, 10);
			gridBagConstraints1.gridwidth = 1;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(10, 10, 10, 5);
			gridBagConstraints.weightx = 1;
			gridBagConstraints.weighty = 1;
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPUser(), gridBagConstraints);
			jContentPane.add(getPDetailUser(), gridBagConstraints1);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pUser
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPUser() {
		if (pUser == null) {
			GridBagConstraints gcbCompany = Fonctions
					.getGridBagConstraints(0, 0, 1, 1, 1, 0,
							GridBagConstraints.BOTH, -1,
							null);
			GridBagConstraints gcbJsp = Fonctions.getGridBagConstraints(0, 1,
					1, 1, 1, 1, GridBagConstraints.BOTH,
					-1, null);
			GridBagConstraints gcbDisable = Fonctions.getGridBagConstraints(0,
					2, 1, 1, 1, 0, GridBagConstraints.BOTH,
					-1, new Insets(0, 5, 0, 5));
			// Column of four rows: company filter, scrolling user list (the only row with vertical
			// weight), show-disabled checkbox and New button.
			GridBagConstraints gcbBtnNew = Fonctions.getGridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.BOTH, -1, new Insets(0,5,0,5));
			pUser = new JPanel();
			pUser.setLayout(new GridBagLayout());
			pUser.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("user"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// A zero preferred size keeps the panel's contents from pushing the column width,
			// leaving the split to the weights set in getJContentPane.
			pUser.setPreferredSize(new Dimension(0, 0));
			pUser.add(getCbFCompany(), gcbCompany);
			pUser.add(getJsp(), gcbJsp);
			pUser.add(getCbDisable(), gcbDisable);
			pUser.add(getBtnNouveau(), gcbBtnNew);
		}
		return pUser;
	}

	/**
	 * This method initializes pDetailUser
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPDetailUser() {
		if (pDetailUser == null) {
			// Detail layout: the identity form spans both columns on row 0, agency restrictions
			// (column 0) and warning table (column 1) share row 1 with equal weights, and the
			// buttons span row 3.
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.gridx = 1;
			gridBagConstraints28.weightx = 1;
			gridBagConstraints28.weighty = 1;
			gridBagConstraints28.fill = GridBagConstraints.BOTH;
			gridBagConstraints28.insets = new Insets(5, 2, 5, 1);
			gridBagConstraints28.gridy = 1;
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.gridx = 0;
			gridBagConstraints27.gridwidth = 2;
			gridBagConstraints27.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.weightx = 1;
			gridBagConstraints5.weighty = 1;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.insets = new Insets(5, 1, 5, 2);
			gridBagConstraints5.gridy = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.weightx = 1;
			gridBagConstraints4.weighty = 0;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.gridy = 0;
			pDetailUser = new JPanel();
			pDetailUser.setLayout(new GridBagLayout());
			pDetailUser.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("user.information"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pDetailUser.setPreferredSize(new Dimension(0, 0));
			pDetailUser.add(getPUserInfo(), gridBagConstraints4);
			pDetailUser.add(getPnlRestriction(), gridBagConstraints5);
			pDetailUser.add(getPnlBtn(), gridBagConstraints27);
			pDetailUser.add(getPnlAutomaticWarning(), gridBagConstraints28);
		}
		return pDetailUser;
	}

	/**
	 * This method initializes listeUser
	 * 
	 * @return javax.swing.JList
	 */
	private JList getListeUser() {
		if (listeUser == null) {
			listeUser = new JList();
			// Single selection, so the listener always maps to exactly one currentUser.
			listeUser.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listeUser.setSize(new Dimension(0, 0));
			listeUser.setCellRenderer(new LRUser());
			listeUser.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// Ignores intermediate events during a drag and the -1 index seen when the
					// selection is cleared, for example when refreshListe installs a new model.
					if (!e.getValueIsAdjusting()
							&& !(listeUser.getSelectedIndex() == -1)) {
						currentUser = (Utilisateur) modeleUser
								.get(listeUser.getSelectedIndex());
						setUser();
					}
				}
			});
		}
		return listeUser;
	}

	/**
	 * Fills the form from currentUser and must only run while it is non-null. Combos are driven by
	 * labels, so stored keys are turned into labels with ComboBoxModel.getLabel before selection.
	 */
	public void setUser() {
		// On charge les informations dans l'onglet et les onglets de
		// restriction

		txtNom.setText(currentUser.getNom());
		txtPrenom.setText(currentUser.getPrenom());
		this.getTxtMail().setText(currentUser.getEmail());

		// The company is selected before the agency and driver because cbSociete's action listener
		// rebuilds the agency and driver models from the selected company; setting them first
		// would select into models that are then replaced.
		this.getCbSociete().setSelectedItem(currentUser.getSociete());

		this.getCbRestreintSociete().setSelected(
				currentUser.isRestreintSociete());
		// Ticking this fires its item listener, which loads and shows the restriction panel;
		// loadPnlResAgence below reloads the panel for the selected company in either case.
		this.getCbRestreintAgence().setSelected(currentUser.isRestreintAgence());
		this.loadPnlResAgence();
		this.getCbRestreintConducteur().setSelected(
				currentUser.isRestreintConducteur());

		this.getCbAgence().setSelectedItem(
				((ComboBoxModel) this.getCbAgence().getModel())
						.getLabel(currentUser.getCleAgence()));
		this.getCbConducteur().setSelectedItem(
				((ComboBoxModel) this.getCbConducteur().getModel())
						.getLabel(currentUser.getCleConducteur()));

		// The checkbox label is built from "generics.enable" plus the last activation date when
		// one exists: an enabled user gets the "user.activated" text with the date appended, a
		// disabled one gets the "user.desactivated" text wrapped in parentheses.
		this.getCbEnabled().setSelected(currentUser.isEnable());
		// cbEnabled text
		String text = LanguageTranslator.getString("generics.enable");
		if (currentUser.getLastActivationAction() != null) {
			String date = ConversionTime.dateToString(
					this.currentUser.getLastActivationAction(), "dd/MM/yyyy");

			if (currentUser.isEnable())
				text += LanguageTranslator.getString("user.activated", date);
			else
				text += " ("
						+ LanguageTranslator.getString("user.desactivated",
								date) + ")";

		}
		this.getCbEnabled().setText(text);
		this.getCbAlertEnable().setSelected(this.currentUser.isAlerted());
		// Loads this user's warning activations into the table model, replacing the previous
		// user's rows; saving later writes back whatever the model then holds.
		ArrayList<UserWarningActivation> active = UserWarningActivation
				.getList(this.currentUser.getCleUser());
		((TMUserAlert) this.getTblAuto().getModel()).setActivation(active);
		int cleProfil = currentUser.getCleProfil();

		// The profile key is turned into its label, the same way as for agency and driver above.
		this.getCbProfil().setSelectedItem(
				((ComboBoxModel) getCbProfil().getModel()).getLabel(cleProfil));
		getCbProfil().setEditable(false);
	}

	/**
	 * supprime l'utilisateur et met à jour les données locales
	 * 
	 * @param user
	 *            utilisateur à supprimer
	 */
	public void deleteUser(Utilisateur user) {
		// Removes the user through the data layer before touching the list; the list is then
		// rebuilt from the database, so the deleted user drops out of it.
		user.delete();

		// Selecting row 0 still uses the old model and can load its first user into the form, but
		// refreshListe right after replaces the model and clears the form.
		this.listeUser.setSelectedIndex(0);
		this.refreshListe();
	}

	public void reloadComboBox() {

		// Runs when cbSociete fires. The selected company's base name feeds both lists, so the
		// agency and driver choices follow the company chosen in the form; cbAgence and
		// cbConducteur are used directly and must already exist.
		Societe database = (Societe) ((ComboBoxModel) this.getCbSociete().getModel())
				.getObjectAt(this.getCbSociete().getSelectedIndex());

		ComboBoxModel tmp = new ComboBoxModel(Agence.loadList(
				database.getNomBase(), 0), false, null);
		cbAgence.setModel(tmp);
		// Both selections are reset to the empty label, so any earlier agency or driver choice is
		// dropped when the company changes.
		cbAgence.setSelectedItem("");

		ComboBoxModel cbm = new ComboBoxModel(
				Transport.bdd.getConducteurListAgence(database.getNomBase()),
				false, LanguageTranslator.getString("generics.none"));
		cbConducteur.setModel(cbm);
		cbConducteur.setSelectedItem("");
		
		// The restriction panel is reloaded only while it is shown; otherwise it is loaded when
		// the checkbox is next ticked.
		if(this.getCbRestreintAgence().isSelected())
			this.getPnlResAgence().load(database, currentUser);
		
		
	}

	/**
	 * All three mandatory fields are tested without stopping at the first failure, so every empty
	 * one turns pink at once. Only the exact empty string fails; a value of spaces passes.
	 */
	public boolean check() {
		boolean toReturn = true;
		if (this.getTxtNom().getText().equals("")) // Mandatory
		{
			this.getTxtNom().setBackground(new Color(255, 192, 203)); // Pink
			this.getTxtNom().setToolTipText(
					LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			this.getTxtNom().setBackground(Color.white);
		}

		if (this.getTxtPrenom().getText().equals("")) // Mandatory
		{
			this.getTxtPrenom().setBackground(new Color(255, 192, 203)); // Pink
			this.getTxtPrenom().setToolTipText(
					LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			this.getTxtPrenom().setBackground(Color.white);
		}
		if (this.getTxtMail().getText().equals("")) // Mandatory
		{
			this.getTxtMail().setBackground(new Color(255, 192, 203)); // Pink
			this.getTxtMail().setToolTipText(
					LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			this.getTxtMail().setBackground(Color.white);
		}
		return toReturn;
	}

	public boolean updateUser() {

		boolean toReturn = true;
		if (!check())// Information mandatory
			return false;

		// A driver key of -1 (no selection or the "none" entry) is stored as 0.
		int driverId = ((ComboBoxModel) getCbConducteur().getModel())
				.getSelectedCle();
		if (driverId == -1)
			driverId = 0;

		int profilId = ((ComboBoxModel) getCbProfil().getModel())
				.getSelectedCle();
		// agencyId is used only by the creation branch; the update branch passes no agency.
		int agencyId = ((ComboBoxModel) getCbAgence().getModel())
				.getSelectedCle();

		// check if the user need to be saved(if exist and a modification has
		// been made)
		if (currentUser != null && currentUser.getCleUser() != 0) {
			// update the current user
			if (!currentUser.compareAndUpdate(
					txtNom.getText(),//lastname
					txtPrenom.getText(),//first name
					this.getTxtMail().getText(),//mail
					this.getCbSociete().getSelectedItem().toString(),//company
					this.getCbRestreintSociete().isSelected(),//restriction company
					this.getCbRestreintAgence().isSelected(),//restriction agency
					this.getCbRestreintConducteur().isSelected(),//restriction driver
					profilId,
					driverId,
					this.getCbEnabled().isSelected(),
					currentUser.isEnable() == this.getCbEnabled().isSelected() ? currentUser.getLastActivationAction() : new Date(),
					this.getCbAlertEnable().isSelected()
			)) {
				// compareAndUpdate returning false aborts the save before activations and
				// restrictions are rewritten, and the form keeps its values.
				return false;
			}			
		} else {
			// Creer
			//user : nom, prenom, idprofil, nombase
			String nomS = this.getCbSociete().getSelectedItem().toString();
			// A cleUser of 0 marks a user not yet stored, which is the case whenever reinit or New
			// left currentUser null.
			this.currentUser = new Utilisateur(txtNom.getText(),  
					txtPrenom.getText(), profilId, nomS, agencyId, driverId,
					this.getCbEnabled().isSelected());
			//restriction et mail
			this.currentUser.setRestreintAgence(this.getCbRestreintAgence()
					.isSelected());
			this.currentUser.setRestreintConducteur(this
					.getCbRestreintConducteur().isSelected());
			this.currentUser.setRestreintSociete(this.getCbRestreintSociete()
					.isSelected());
			this.currentUser.setEmail(this.getTxtMail().getText());
			this.currentUser.setAlerted(this.getCbAlertEnable().isSelected());
			//associe son login et son mot de passe
			NouvelUtilisateur newUser = new NouvelUtilisateur(this,
					this.currentUser);
			// Login and password are entered in this dialog; once setVisible returns, currentUser
			// is expected to carry the id assigned when it was stored.
			newUser.setVisible(true);
			// new user saved, current update with correct information(.ie id)
			if (currentUser.getCleUser() == 0) {
				// With no id the activations and restrictions below cannot be linked to a user, so
				// the save stops here.
				TimsLogger
						.error("#DAU.updateUser impossible de récupérer l'id de l'utilisateur"
								+ this.currentUser.getLogin());
				return false; // problème de lecture id
			}
			TimsLogger.error("#DAU.updateUser# utilisateur crée "
					+ this.currentUser.getCleUser());
		}

		// Activations are replaced wholesale: every row for the user is deleted and each
		// activation left in the table is inserted with this user's id. Unticking the alert
		// checkbox empties the table, so saving then leaves the user with no activations.
		ArrayList<UserWarningActivation> activation = ((TMUserAlert) this
				.getTblAuto().getModel()).getActivation();
		UserWarningActivation.multipleDelete(this.currentUser.getCleUser(),
				null);
		for (UserWarningActivation toActive : activation) {
			toActive.setUserId(this.currentUser.getCleUser());
			toActive.insert();
		}

		// Restrictions are replaced the same way and tied to the company key selected in
		// cbSociete; the vector is read even when agency restriction is unticked, so earlier
		// choices survive for a later re-enable.
		Vector<Integer> restricted = this.getPnlResAgence().getVectorRestreint(); // restriction than disabled is kept (can be reactivated)
		AgencyRestriction.multipleDelete(this.currentUser.getCleUser(), null);
		AgencyRestriction.multipleCreate(currentUser.getCleUser(), restricted, ((ComboBoxModel)this.getCbSociete().getModel()).getSelectedCle());

		// Reloads the users and, through reinit, clears the form, so a successful save always ends
		// on a blank new-user form.
		this.refreshListe();
		return toReturn;
	}

	/**
	 * refresh users list depending on the view criteria
	 */
	public void refreshListe() {
		// Forces getUsers to read the database again instead of reusing the cache.
		users = null;
		// The translated "none" label stands for all companies and becomes null for userFilter.
		String companyName = this.getCbFCompany().getSelectedItem().toString();

		if(companyName.equals(LanguageTranslator.getString("generics.none")))
			companyName= null;
		
		// A new list model replaces the old one each time, so the public modeleUser always refers
		// to the model currently shown.
		modeleUser = new LMUser(
				userFilter(this.getUsers(), companyName));
		listeUser.setModel(modeleUser);
		this.reinit();
	}

	/**
	 * filter the user list
	 * 
	 * @param list
	 *            users to filter
	 * @param companyName
	 *            company to keep, null or empty for all
	 * @return user list.
	 */
	public Vector<Utilisateur> userFilter(Vector<Utilisateur> list,
			String companyName) {
		// Keeps a user only if it passes both filters. For example, with companyName "A" and the
		// show-disabled box unticked, a disabled user of A and an enabled user of B are both
		// dropped; null or "" keeps every company.
		Vector<Utilisateur> newList = new Vector<Utilisateur>();
		//company and disable filter, return those matching 
		for (Utilisateur user : list) {
			if (companyName != null && !companyName.equals("")
					&& !user.getSociete().equals(companyName))
				continue;

			// Disabled users are shown only while cbDisable is ticked.
			if (!this.getCbDisable().isSelected() && !user.isEnable()) //user is disable and doesn't want to view disable user
				continue;

			newList.add(user);
		}
		return newList;
	}

	/**
	 * This method initializes btnNouveau
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnNouveau() {
		if (btnNouveau == null) {
			btnNouveau = new JButton();
			btnNouveau.setText(LanguageTranslator.getString("button.new"));
			btnNouveau.setPreferredSize(new Dimension(90, 26));
			btnNouveau.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// New only clears the form; nothing is stored until Save runs updateUser on
					// the blank form.
					reinit();
				}
			});
		}
		return btnNouveau;
	}

	/**
	 * This method reinitialize the fields of the user information panel
	 */
	public void reinit() {
		// the cleared form is a new user: saving it creates one
		this.currentUser = null;
		txtNom.setText("");
		txtPrenom.setText("");
		txtMail.setText("");
		// With no default profile the previous profile selection stays in place.
		if (this.defaultProfil != null)
			cbProfil.setSelectedItem(defaultProfil.getNomProfil());

		this.getCbEnabled().setSelected(true);

		this.getCbRestreintAgence().setSelected(false);
		this.getCbRestreintConducteur().setSelected(false);
		this.getCbRestreintSociete().setSelected(false);
		// Removes the restriction panel from view even if the agency checkbox was already
		// unticked; company, agency, driver and alert choices are left as they were.
		this.getTpRes().removeAll();
		this.loadPnlResAgence();
	}

	/**
	 * This method initializes pUserInfo
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPUserInfo() {
		if (pUserInfo == null) {
			// Grid of five columns: labels and text fields for last name, first name and mail in
			// columns 0-1, then labels in column 2, combos in column 3 and restriction checkboxes
			// in column 4. The label held in lblAgence, showing the company text, sits beside
			// cbSociete on row 1, and lblSociete, showing the agency text, sits beside cbAgence on
			// row 2.
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.BOTH;
			gridBagConstraints14.gridy = 1;
			gridBagConstraints14.weightx = 0;
			gridBagConstraints14.weighty = 0;
			gridBagConstraints14.gridx = 4;
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.anchor = GridBagConstraints.CENTER;
			gridBagConstraints24.gridx = 4;
			gridBagConstraints24.gridy = 3;
			gridBagConstraints24.weightx = 0;
			gridBagConstraints24.weighty = 0;
			gridBagConstraints24.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.gridy = 3;
			lblMail = new JLabel();
			lblMail.setText(LanguageTranslator.getString("generics.mail"));
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.gridy = 3;
			gridBagConstraints16.weightx = 1;
			gridBagConstraints16.insets = new Insets(0, 0, 0, 10);
			gridBagConstraints16.gridx = 1;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.gridwidth = 2;
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridy = 0;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 2;
			gridBagConstraints20.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints20.weighty = 1;
			gridBagConstraints20.anchor = GridBagConstraints.WEST;
			gridBagConstraints20.gridy = 3;
			lblCond = new JLabel();
			lblCond.setText(LanguageTranslator.getString("generics.driver"));
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints19.gridy = 3;
			gridBagConstraints19.weightx = 1;
			gridBagConstraints19.weighty = 1;
			gridBagConstraints19.gridx = 3;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 2;
			gridBagConstraints18.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.gridy = 1;
			lblAgence = new JLabel();
			lblAgence.setText(LanguageTranslator.getString("generics.company"));
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.gridy = 2;
			gridBagConstraints17.weightx = 1;
			gridBagConstraints17.weighty = 1;
			gridBagConstraints17.gridwidth = 2;
			gridBagConstraints17.gridx = 3;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints13.gridy = 4;
			gridBagConstraints13.weightx = 1;
			gridBagConstraints13.weighty = 1;
			gridBagConstraints13.gridwidth = 2;
			gridBagConstraints13.gridx = 3;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.weightx = 1;
			gridBagConstraints11.weighty = 1;
			gridBagConstraints11.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints11.gridwidth = 1;
			gridBagConstraints11.gridx = 3;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 2;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints12.weighty = 1;
			gridBagConstraints12.gridy = 4;
			lblProfil = new JLabel();
			lblProfil.setText(LanguageTranslator.getString("profil"));
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 2;
			gridBagConstraints10.weightx = 0;
			gridBagConstraints10.weighty = 1;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints10.gridy = 2;
			lblSociete = new JLabel();
			lblSociete
					.setText(LanguageTranslator.getString("generics.agency"));
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.weightx = 0;
			gridBagConstraints9.weighty = 1;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints9.gridy = 2;
			lblPrenom = new JLabel();
			lblPrenom
					.setText(LanguageTranslator.getString("user.firstName"));
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.weightx = 0;
			gridBagConstraints8.weighty = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints8.gridy = 1;
			lblNom = new JLabel();
			lblNom.setText(LanguageTranslator.getString("user.lastName"));
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 2;
			gridBagConstraints7.weightx = 1;
			gridBagConstraints7.weighty = 1;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 10);
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.weightx = 1;
			gridBagConstraints6.weighty = 1;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 10);
			gridBagConstraints6.gridx = 1;
			pUserInfo = new JPanel();
			pUserInfo.setLayout(new GridBagLayout());
			pUserInfo.setBorder(BorderFactory.createLineBorder(SystemColor.activeCaption, 1));
			pUserInfo.setPreferredSize(new Dimension(0, 0));
			pUserInfo.add(getTxtNom(), gridBagConstraints6);
			pUserInfo.add(getTxtPrenom(), gridBagConstraints7);
			pUserInfo.add(lblNom, gridBagConstraints8);
			pUserInfo.add(lblPrenom, gridBagConstraints9);
			pUserInfo.add(lblSociete, gridBagConstraints10);
			pUserInfo.add(lblProfil, gridBagConstraints12);
			pUserInfo.add(getCbSociete(), gridBagConstraints11);
			pUserInfo.add(getCbProfil(), gridBagConstraints13);
			pUserInfo.add(getCbAgence(), gridBagConstraints17);
			pUserInfo.add(lblAgence, gridBagConstraints18);
			pUserInfo.add(getCbConducteur(), gridBagConstraints19);
			pUserInfo.add(lblCond, gridBagConstraints20);
			pUserInfo.add(getCbEnabled(), gridBagConstraints15);
			pUserInfo.add(getTxtMail(), gridBagConstraints16);
			pUserInfo.add(lblMail, gridBagConstraints21);
			pUserInfo.add(getCbRestreintConducteur(), gridBagConstraints24);
			pUserInfo.add(getCbRestreintSociete(), gridBagConstraints14);
		}
		return pUserInfo;
	}

	/**
	 * This method initializes txtNom
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtNom() {
		if (txtNom == null) {
			txtNom = new JTextField();
			txtNom.setPreferredSize(new Dimension(0, 20));
		}
		return txtNom;
	}

	/**
	 * This method initializes txtPrenom
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtPrenom() {
		if (txtPrenom == null) {
			txtPrenom = new JTextField();
			txtPrenom.setPreferredSize(new Dimension(0, 20));
		}
		return txtPrenom;
	}

	/**
	 * This method initializes cbAgence
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbAgence() {
		if (cbAgence == null) {

			cbAgence = new JComboBox();

			// Starts with every agency plus a "none" entry; reloadComboBox later swaps in a list
			// for the selected company's base.
			ComboBoxModel tmp = new ComboBoxModel(Agence.getList(), false,
					LanguageTranslator.getString("generics.none"));
			cbAgence.setModel(tmp);
			cbAgence.setPreferredSize(new Dimension(0, 20));
		}
		return cbAgence;
	}

	/**
	 * This method initializes cbProfil
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbProfil() {
		// The profile list is read once; the first profile flagged as default is both selected
		// here and remembered for reinit.
		if (cbProfil == null) {
			cbProfil = new JComboBox();
			cbProfil.setPreferredSize(new Dimension(0, 20));
			cbProfil.setEditable(false);
			Vector<Profil> tmp = Transport.bdd.getProfil();

			cbProfil.setModel(new ComboBoxModel(tmp, false, null));
			for (Profil p : tmp) {
				if (p.isDefault()) {
					defaultProfil = p;
					break;
				}
			}
			if (defaultProfil != null)
				cbProfil.setSelectedItem(defaultProfil.getNomProfil());
		}
		return cbProfil;
	}

	/**
	 * This method initializes btnEnregistrer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnEnregistrer.setPreferredSize(new Dimension(98, 26));
			btnEnregistrer.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The confirmation appears only on a true result; a failed check or an aborted
					// update shows nothing beyond the pink fields.
					if (updateUser())
						JOptionPane.showMessageDialog(getParent(), 
								LanguageTranslator.getString("message.done"), 
	                            LanguageTranslator.getString("message.saveSucceed"), 
								JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes cbSociete
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbSociete() {
		if (cbSociete == null) {
			cbSociete = new JComboBox();
			cbSociete.setPreferredSize(new Dimension(0, 20));
			ComboBoxModel tmp = new ComboBoxModel(this.getCompanies(), true,
					null);
			cbSociete.setModel(tmp);
			cbSociete.setEditable(false);
			// Preselects the company of the current database connection.
			String currentSoc = Transport.bdd.getCompany().getNomSociete();
			cbSociete.setSelectedItem(currentSoc);
			// The listener is added after the initial selection, so reloadComboBox does not run
			// during construction, when cbAgence and cbConducteur are still null.
			cbSociete.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					reloadComboBox();
				}
			});
		}
		return cbSociete;
	}

	/**
	 * This method initializes cbConducteur
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbConducteur() {
		if (cbConducteur == null) {
			cbConducteur = new JComboBox();

			// Initial driver list for the empty base name; it is replaced by reloadComboBox once
			// the company combo fires.
			ComboBoxModel cbm = new ComboBoxModel(
					Transport.bdd.getConducteurListAgence(""), false,
					LanguageTranslator.getString("generics.none"));
			cbConducteur.setModel(cbm);
			cbConducteur.setPreferredSize(new Dimension(0, 20));
		}
		return cbConducteur;
	}

	/**
	 * This method initializes jsp
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJsp() {
		if (jsp == null) {
			jsp = new JScrollPane();
			jsp.setPreferredSize(new Dimension(0, 0));
			jsp.setViewportView(getListeUser());
		}
		return jsp;
	}

	/**
	 * Created empty; the agency checkbox listener gives it a BorderLayout and adds the restriction
	 * panel when ticked.
	 */
	private JPanel getTpRes() {
		if (tpRes == null) {
			tpRes = new JPanel();
			tpRes.setBorder(BorderFactory.createLineBorder(SystemColor.activeCaption, 1));

		}
		return tpRes;
	}

	private PnlRestrictionAgence getPnlResAgence() {
		if (pnlResAgence == null) {
			pnlResAgence = new PnlRestrictionAgence();
		}
		return pnlResAgence;
	}

	/**
	 * Loads the restriction panel for the selected company and currentUser, which is null for a
	 * new user; it does nothing when no company is selected.
	 */
	private void loadPnlResAgence() {
		if (getCbSociete().getSelectedIndex() != -1) {
			Societe database = (Societe) ((ComboBoxModel) getCbSociete()
					.getModel()).getObjectAt(getCbSociete().getSelectedIndex());
			getPnlResAgence().load(database, currentUser);
		}
	}

	/**
	 * This method initializes pnlRestriction
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlRestriction() {
		if (pnlRestriction == null) {
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.fill = GridBagConstraints.BOTH;
			gridBagConstraints22.gridx = 0;
			gridBagConstraints22.gridy = 1;
			gridBagConstraints22.weightx = 1.0;
			gridBagConstraints22.weighty = 1.0;
			gridBagConstraints22.gridwidth = 3;
			gridBagConstraints22.insets = new Insets(0, 3, 3, 3);
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 1;
			gridBagConstraints23.fill = GridBagConstraints.BOTH;
			gridBagConstraints23.weightx = 1.0;
			gridBagConstraints23.weighty = 0.0;
			gridBagConstraints23.anchor = GridBagConstraints.CENTER;
			gridBagConstraints23.gridy = 0;
			pnlRestriction = new JPanel();
			pnlRestriction.setLayout(new GridBagLayout());
			// The agency checkbox is drawn inside this panel's border, so ticking it in the border
			// shows or hides the restriction panel below.
			CheckBoxBorder border = new CheckBoxBorder(this.getCbRestreintAgence(),
					 pnlRestriction,
					BorderFactory.createLineBorder(SystemColor.activeCaption, 1));
			pnlRestriction.setBorder(border);
			pnlRestriction.add(getTpRes(), gridBagConstraints22);
		}
		return pnlRestriction;
	}

	/**
	 * This method initializes cbRestreintSociete
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbRestreintSociete() {
		if (cbRestreintSociete == null) {
			cbRestreintSociete = new JCheckBox();
			cbRestreintSociete.setText(LanguageTranslator.getString("generics.restrict"));
		}
		return cbRestreintSociete;
	}

	/**
	 * This method initializes cbRestreintAgence
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbRestreintAgence() {
		if (cbRestreintAgence == null) {
			cbRestreintAgence = new JCheckBox();
			cbRestreintAgence.setText(LanguageTranslator.getString("generics.restriction.agency"));
			cbRestreintAgence.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					// Ticking agency restriction also ticks company restriction; unticking it
					// leaves company restriction as it is.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getCbRestreintSociete().setSelected(true);
						if (getCbSociete().getSelectedIndex() != -1) {
							Societe database = (Societe) ((ComboBoxModel) getCbSociete()
									.getModel()).getObjectAt(
											getCbSociete().getSelectedIndex());
							//on met la societe qui va etre sélectionné
							getPnlResAgence().load(database, currentUser);
							
							// The panel is loaded for the selected company before being added, and
							// validate lays it out inside tpRes straight away.
							getTpRes().setLayout(new BorderLayout());
							getTpRes().add(getPnlResAgence());
							getTpRes().validate();
						}
					} else {
						getTpRes().removeAll();

					}
				}
			});
		}
		return cbRestreintAgence;
	}

	/**
	 * This method initializes cbRestreintConducteur
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbRestreintConducteur() {
		if (cbRestreintConducteur == null) {
			cbRestreintConducteur = new JCheckBox();
			cbRestreintConducteur.setText(LanguageTranslator.getString("generics.restrict"));
		}
		return cbRestreintConducteur;
	}

	/**
	 * This method initializes btnChangePasse
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnChangePasse() {
		if (btnChangePasse == null) {
			btnChangePasse = new JButton();
			btnChangePasse.setText(LanguageTranslator.getString("button.changePwd"));
			btnChangePasse.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					afficheDialog();
				}
			});
		}
		return btnChangePasse;
	}

	/**
	 * Opens the password dialog for currentUser as it stands, which is null after reinit or New.
	 */
	public void afficheDialog() {
		DialogChangementMdp dmdp = new DialogChangementMdp(this,
				this.currentUser);
		dmdp.setVisible(true);

	}

	/**
	 * This method initializes btnExport
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton(LanguageTranslator.getString("button.export"));
			btnExport.addActionListener(new ActionListener() {

				// Builds the full row for one user, keyed by the translated column titles; boolean
				// flags are written as "1" or "0" and the profile key is turned into its label.
				private HashMap<String, Object> getPrefilled(Utilisateur user){
					HashMap<String, Object> userData = new HashMap<String, Object>();
					userData.put(LanguageTranslator.getString("user.login"),
							user.getLogin());
					userData
							.put(LanguageTranslator.getString("user.lastName"),
									user.getNom());
					userData
							.put(LanguageTranslator
									.getString("user.firstName"), user
									.getPrenom());
					userData.put(LanguageTranslator.getString("generics.company"),
							user.getSociete());
					userData.put(
							LanguageTranslator.getString("profil"),
							((ComboBoxModel) getCbProfil().getModel())
									.getLabel(user.getCleProfil()));
					userData
							.put(LanguageTranslator
									.getString("generics.restriction.company"),
									(user.isRestreintSociete() ? "1" : "0"));
					userData
							.put(LanguageTranslator
									.getString("generics.restriction.agency"),
									(user.isRestreintAgence() ? "1" : "0"));
					userData
							.put(LanguageTranslator
									.getString("generics.restriction.driver"),
									(user.isRestreintConducteur() ? "1" : "0"));
					userData.put(LanguageTranslator.getString("generics.enable"),
							(user.isEnable() ? "1" : "0"));
					userData
							.put(LanguageTranslator
									.getString("user.lastActivationAction"),
									user.getLastActivationAction());
					return userData;
				}
				
				public void actionPerformed(ActionEvent e) {
					ArrayList<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
					// Every agency is loaded once so each restricted agency id can be resolved in
					// memory inside the loop.
					Vector<Agence> agencies = Agence.loadList(null, 0);
					for (Utilisateur user : userFilter(getUsers(), getCbFCompany()
							.getSelectedItem().toString())) {

						TimsLogger.debug("#DialogAdministration.# user "
								+ user.getNom() + " " + user.getLogin());

						// An unrestricted user gives one row whose agency column reads "TOUTES".
						if (!user.isRestreintAgence()) {
							HashMap<String, Object> userData = getPrefilled(user);
							userData
									.put(LanguageTranslator.getString("generics.agency"),
											"TOUTES"); // toutes les agences
							data.add(userData);
							continue;
						}

						// A restricted user with no agencies gives one row whose agency column
						// reads "AUCUNE".
						if (user.getResAgence().size() == 0) {
							HashMap<String, Object> userData = getPrefilled(user);
							userData
									.put(LanguageTranslator.getString("generics.agency"),
											"AUCUNE"); // aucune agence
							data.add(userData);
							continue;
						}

						// Otherwise one row per agency: only the first row carries the user's
						// details and later rows hold just the agency. For agencies 3 and 7, row
						// one has all user columns plus agency 3 and row two has only agency 7.
						boolean first = false;
						for (Integer agencyId : user.getResAgence()) {
							// An id missing from the loaded agencies is written as "Agence
							// introuvable" followed by that id.
							Agence agency = Agence.find(agencies, agencyId);

							HashMap<String, Object> userData = null;
							if (!first) {
								userData = getPrefilled(user);
								first = true;
							} else
								userData = new HashMap<String, Object>();

							userData.put(
									LanguageTranslator.getString("generics.agency"),
									(agency == null ? "Agence introuvable "
											+ agencyId : agency.getDescription()));
							data.add(userData);
						}
					}

					// The report uses the generic user layout and its default user columns, and
					// the rows are written out in xls format.
					CustomReport cr = CustomReportFactory
							.getGeneric(LanguageTranslator.getString("user"));
					cr.setColumn(CustomReportFactory.getDefaultUserColumn());
					Fonctions.tblToReport(cr, null, data, "xls");
				}
			});

		}
		return btnExport;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {

			pnlBtn = new JPanel();
			// The buttons appear left to right in the order they are added.
			pnlBtn.setLayout(new FlowLayout());
			pnlBtn.add(getBtnQuitter(), null);
			pnlBtn.add(getBtnChangePasse(), null);
			pnlBtn.add(getBtnExport(), null);
			pnlBtn.add(getBtnEnregistrer(), null);
		}
		return pnlBtn;
	}

	/**
	 * This method initializes cbEnabled
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbEnabled() {
		if (cbEnabled == null) {

			cbEnabled = new JCheckBox();
			cbEnabled.setText(LanguageTranslator.getString("generics.enable"));
		}
		return cbEnabled;
	}

	/**
	 * This method initializes txtMail
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMail() {
		if (txtMail == null) {
			txtMail = new JTextField();
			txtMail.setPreferredSize(new Dimension(0, 20));
		}
		return txtMail;
	}

	/**
	 * This method initializes cbAlertEnable
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbAlertEnable() {
		if (cbAlertEnable == null) {
			cbAlertEnable = new JCheckBox();
			cbAlertEnable.setText(LanguageTranslator.getString("generics.alert"));
			cbAlertEnable.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					// Greying and disabling the table tracks the checkbox; unticking also empties
					// the activations, so a save after unticking removes all of them for the user.
					boolean enable = getCbAlertEnable().isSelected();
					getTblAuto().setEnabled(enable);
					if (!enable) {
						getTblAuto().setForeground(SystemColor.inactiveCaption);
						getTblAuto().setBackground(jspWarn.getBackground());
						((TMUserAlert) getTblAuto().getModel())
								.setActivation(new ArrayList<UserWarningActivation>());
					} else {
						getTblAuto().setBackground(SystemColor.white);
						getTblAuto().setForeground(SystemColor.black);
					}
					getPnlAutomaticWarning().repaint();
				}
			});

		}
		return cbAlertEnable;
	}

	/**
	 * This method initializes cbFCompany
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbFCompany() {
		if (cbFCompany == null) {
			// The company filter starts disabled, so the list stays on the preselected company
			// unless it is enabled elsewhere.
			cbFCompany = Fonctions.getCustomizedCB();
			cbFCompany.setPreferredSize(new Dimension(0, 20));
			cbFCompany.setModel(new ComboBoxModel(this.getCompanies(), true,
					LanguageTranslator.getString("generics.none")));
			cbFCompany.setEditable(false);
			cbFCompany.setEnabled(false);
			cbFCompany.setSelectedItem(Transport.bdd.getCompany()
					.getNomSociete());
			// This second selection runs after the one by name, so the final choice depends on how
			// the model matches a company object rather than a name.
			cbFCompany.setSelectedItem(BddTransport.getInstance()
					.getCompany());
			// Changing the filter reloads the users and clears the form.
			cbFCompany.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					refreshListe();
				}
			});
		}
		return cbFCompany;
	}

	private Vector<Societe> getCompanies() {
		if (companies == null) {
			companies = Societe.loadList(null);

		}
		return companies;
	}

	/**
	 * Loads all users once; refreshListe clears the cache so the next call reads the database
	 * again.
	 */
	private Vector<Utilisateur> getUsers() {
		if (users == null) {
			users = Utilisateur.list("");
		}
		return users;
	}

	/**
	 * This method initializes pnlAutomaticWarning
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlAutomaticWarning() {
		if (pnlAutomaticWarning == null) {
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.fill = GridBagConstraints.BOTH;
			gridBagConstraints41.gridy = 0;
			gridBagConstraints41.weightx = 1.0;
			gridBagConstraints41.weighty = 1.0;
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.insets = new Insets(0, 3, 3, 3);
			pnlAutomaticWarning = new JPanel();
			pnlAutomaticWarning.setLayout(new GridBagLayout());
			// The alert checkbox is drawn in this panel's border, matching the agency restriction
			// panel.
			CheckBoxBorder border = new CheckBoxBorder(this.getCbAlertEnable(),
					 pnlAutomaticWarning,
					BorderFactory.createLineBorder(SystemColor.activeCaption, 1));
			pnlAutomaticWarning.setBorder(border);
			pnlAutomaticWarning.add(getJspWarn(), gridBagConstraints41);
		}
		return pnlAutomaticWarning;
	}

	/**
	 * This method initializes jspWarn
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspWarn() {
		if (jspWarn == null) {
			jspWarn = new JScrollPane();
			// jspWarn is assigned before getTblAuto is called, which matters because getTblAuto
			// reads jspWarn's background.
			jspWarn.setViewportView(getTblAuto());
		}
		return jspWarn;
	}

	/**
	 * This method initializes tblAuto
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblAuto() {
		if (tblAuto == null) {
			// The table starts greyed and disabled to match an unticked alert checkbox; setUser
			// then ticks it or not for each user.
			tblAuto = new JTable();
			tblAuto.setForeground(SystemColor.inactiveCaption);
			tblAuto.setBackground(jspWarn.getBackground());
			tblAuto.setEnabled(false);
			tblAuto.setModel(new TMUserAlert(DAOFactory
					.getDAOAutomaticWarning().list()));
			// Caps column 1 at 25 pixels; the model must already have at least two columns at this
			// point.
			tblAuto.getColumnModel().getColumn(1).setMaxWidth(25);
		}
		return tblAuto;
	}

	private JCheckBox getCbDisable() {
		if (cbDisable == null) {
			cbDisable = new JCheckBox();
			// Starts ticked, so disabled users are listed until it is unticked; each change
			// reloads the list and clears the form.
			cbDisable.setSelected(true);
			cbDisable.setText(LanguageTranslator.getString("user.disable"));
			cbDisable.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					refreshListe();
				}
			});
		}
		return cbDisable;
	}

   
}
