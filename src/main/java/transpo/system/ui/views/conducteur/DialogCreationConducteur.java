/*
 * Builds and runs a modal Swing form for creating a driver record or editing the Conducteur passed
 * to the constructor. Panels and widgets come from lazy getters that build each one on first call
 * and return the same instance afterwards, so the whole tree exists once initialize() asks for the
 * main panel, and load() then copies the driver's values into it in edit mode. Saving goes through
 * add(), which validates with check(), copies every field back into the Conducteur, tries to
 * geocode the address and calls insert(). While open, the dialog listens for database events and
 * rebuilds the matching lookup combo models, and ConnexionSettings and LicenceManager decide which
 * add buttons, panels and editable licence fields appear.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextDate;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverAnalyticCode;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.GlobalCalendar;
import fr.bradevio.data.bdd.TypeContrat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogTypeContrat;
import transpo.system.util.Fonctions;

public class DialogCreationConducteur extends JDialog implements Observer, DataListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Root panel added to the dialog; every other panel is nested inside it through the getters
	 * below.
	 */
	private JPanel pnlPpl = null;
	private JPanel pnlRH = null;
	private JPanel pnlConducteur = null;
	private JLabel lblNom = null;
	private JLabel lblPrenom = null;
	private JTextField txtNom = null;
	private JTextField txtPrenom = null;
	private JPanel pnlAdresse = null;
	private JLabel lblRue = null;
	private JLabel lblCP = null;
	private JTextField txtCP = null;
	private JLabel lblVille = null;
	private JTextField txtVille = null;
	private JTextPane txtAdresse = null;
	private JPanel pblInfosComplementaires = null;
	private JLabel lblTel1 = null;
	private JTextField txtDomicile = null;
	private JLabel lblTel2 = null;
	private JTextField txtMobile = null;
	private JLabel lblNaissance = null;
	private JTextField txtNaissance = null;

	private JLabel lblSecuriteSociale = null;
	private JTextField txtSecuriteSociale = null;
	private JPanel pnlSociete = null;
	private JLabel lblAgence = null;
	private JLabel lblMatricule = null;
	private JTextField txtMatricule = null;
	private JLabel lblCode = null;
	private JTextField txtCode = null;
	private JPanel pnlDateSoc = null;
	private JTextField txtDateEntree = null;
	private JLabel lblDateSortie = null;
	private JTextField txtDateSortie = null;
	private JLabel lblDateVisiteMedicale = null;
	private JTextField txtVisiteMedicale = null;
	private JLabel lblDateFimoFco = null;
	private JLabel lblTaux = null;
	private JLabel lblDateEntree = null;
	private JLabel lblTypePersonnel = null;
	private JLabel lblTypePaie = null;
	private JLabel lblCalendrier = null;
	private JLabel lblTypeCond = null;
	private JButton btnAddTypePersonnel = null;
	private JButton btnAddTypePaie = null;
	private JButton btnAddCalendrier = null;
	private JPanel pnlBtn = null;
	private JButton btnEnregistrer = null;
	/**
	 * Icon shared by every small add button; built once by getImgAdd().
	 */
	private ImageIcon imgAdd = null;
	/**
	 * Cached reference to Transport.res, filled by getRes() on first use.
	 */
	private Fmresources res = null;
	private JButton btnAnnuler = null;
	/**
	 * Agency combo; its item listener moves the calendar combo to the selected agency's default
	 * calendar.
	 */
	private JFittedComboBox cbAgence = null;
	private JComboBox cbTypePersonnel = null;
	private JComboBox cbTypeContrat = null;
	private JComboBox cbCalendrier = null;
	/**
	 * Combo whose selected position is itself the stored driver-type value, not a lookup key.
	 */
	private JComboBox cbTypeCond = null;
	/**
	 * Combo whose selected position is stored directly through setNightDay, like the driver-type
	 * combo.
	 */
	private JComboBox cbNightDay = null;
	private JPanel pnlPermis = null;
	private JLabel lblNumero = null;
	private JTextField txtNumero = null;
	private JLabel lblDateVisiste = null;
	private JTextField txtVisite = null;
	/**
	 * Issue dates for licence categories B, C, CE, D and DE, placed under labels with those
	 * letters and saved in yyyy-MM-dd form.
	 */
	private JTextDate txtB = null;
	private JTextDate txtC = null;
	private JTextDate txtCE = null;
	private JTextDate txtD = null;
	private JTextDate txtDE = null;
	/**
	 * Driver being edited, or null in create mode. add() replaces null with a new Conducteur and
	 * keeps it, so a second save after a failed insert works on that same object rather than
	 * building another one.
	 */
	private Conducteur current = null; // modifications
	/**
	 * Set to true only after insert() succeeds. Because the dialog is modal, the caller can read
	 * it once setVisible(true) returns to learn whether a save happened; quitting leaves it
	 * unchanged.
	 */
	public boolean enregistrement = false;
	private JTextField txtFimoFco = null;
	private JTextField txtKey = null;
	private JLabel lblKey = null;
	private JPanel jPanel = null;
	private JLabel jLabel3 = null;
	private JTextField txtTx = null;
	private JCheckBox cbTravailNuit = null;
	private JLabel lblTypeCond2 = null;
	private JTextField txtAdr = null;
	private JTextField txtCaces = null;
	private JLabel lblAdr = null;
	private JLabel lblCaces = null;
	private JLabel lblQuaCard = null;
	private JTextField txtQuaCardNumber = null;
	private JLabel lblAnalyticCode = null;
	private JFittedComboBox cbAnalyticCode = null;
	private JButton btnAddAnalyticCode = null;
	/**
	 * Ticked means pay period type 1; add() stores 1 or 0 from it.
	 */
	private JCheckBox cbMonthPaid = null;
	private JCheckBox cbExpensesAllowance = null;

	private JLabel lblTel3 = null;
	private JTextField txtTel3 = null;
	private JLabel lblMail = null;
	private JTextField txtMail = null;
	private JLabel lblBirthPlace = null;
	private JTextField txtBirthPlace = null;

	/**
	 * Unregisters from the translator singleton and from Transport.bdd before the Swing teardown,
	 * so neither keeps calling back into a disposed dialog. Both the quit button and a successful
	 * save end here.
	 */
	@Override
	public void dispose() {
		LanguageTranslator.getInstance().deleteObserver(this);
		Transport.bdd.removeDataListener(this);
		super.dispose();
	}

	/**
	 * Only a BddEvent carries a table name; any other DataEvent is ignored. Table names are
	 * compared with case-sensitive equals, so each literal must match what the event reports
	 * exactly. A match rebuilds that one combo's model from a fresh load of its table, which is
	 * how entries created through the small add buttons appear here. For example, an event for
	 * EMPLOYEE_TYPE reloads EmployeeType.getList() into the staff type combo and leaves the other
	 * four combos alone.
	 */
	@Override
	public void changeUpdate(DataEvent dataEvent) {
		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			if (e.getTable().equals("type_contrat"))
				this.getCbTypeContrat().setModel(new ComboBoxModel(TypeContrat.loadList(), false, LanguageTranslator.getString("generics.none")));
			if (e.getTable().equals("EMPLOYEE_TYPE"))
				this.getCbTypePersonnel().setModel(new ComboBoxModel(EmployeeType.getList(), false, LanguageTranslator.getString("generics.none")));
			// The agency model is rebuilt with true and no none label, the same arguments
			// getCbAgence() uses when it first builds it, unlike the other lookups.
			if (e.getTable().equals("t_agence"))
				this.getCbAgence().setModel(new ComboBoxModel(Agence.getList(), true, null));
			if (e.getTable().equals("CALENDAR"))
				this.getCbCalendrier().setModel(new ComboBoxModel(GlobalCalendar.loadList(), false, LanguageTranslator.getString("generics.none")));
			if (e.getTable().equals("DRIVER_ANALYTIC_CODE"))
				this.getCbAnalyticCode().setModel(new ComboBoxModel(DriverAnalyticCode.getList(), false, LanguageTranslator.getString("generics.none")));
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		TimsLogger.verbose("#DialogCreationConducteur.update# a faire");
	}

	/**
	 * Fields are filled from current before the dialog is shown. The dialog registers as a
	 * language observer and as a database listener, and dispose() removes both.
	 */
	public DialogCreationConducteur(Frame owner, Conducteur current) {
		// Owner frame for the dialog; together with setModal(true) in initialize(), the dialog
		// blocks input to the application's other windows while shown.
		super(owner);
		// Must be assigned before initialize(), which tests it to decide whether load() runs.
		this.current = current;
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
		// Records this class name as a visit in the session singleton.
		TimsSession.getInstance().addVisit(getClass().getName());
		Transport.bdd.addDataListener(this);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Fixed dialog size in pixels; the nested panels set their own preferred sizes inside it.
		this.setSize(new Dimension(610, 630));
		this.setModal(true);
		this.setTitle(LanguageTranslator.getString("driver.create"));
		this.setLayout(new GridBagLayout());
		// Asking for the main panel triggers the lazy getters in turn, so this one call builds the
		// whole component tree, including every combo model loaded from the database.
		this.add(getPnlPpl(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, GridBagConstraints.NORTHWEST, null));
		// Called after setSize so that centring over the owner uses the final dialog size.
		this.setLocationRelativeTo(this.getParent());
		// Edit mode only; a new driver starts from the widget defaults. load() also fills the
		// licence fields when getPnlPpl() left the licence panel off screen, because the getters
		// create those fields regardless of the PERMIS check.
		if (current != null)
			this.load();
	}

	/**
	 * Copies each property of current into its widget. Stored dates pass through
	 * ConversionTime.dateFromBDDToFrance, the three-argument form for most fields and the
	 * one-argument form for the licence category dates. Lookup keys are turned into display labels
	 * with ComboBoxModel.getLabel and then selected, while the driver-type and night/day combos
	 * take the stored integer directly as a position.
	 */
	private void load() {
		this.getTxtNaissance().setText(ConversionTime.dateFromBDDToFrance(current.getDateNaissance(), false, true));
		this.getTxtBirthPlace().setText(current.getLieuNaissance());
		this.getTxtTel3().setText(current.getTel3());
		this.getTxtMail().setText(current.getEmail());
		this.getCbExpensesAllowance().setSelected(current.isExpensesAllowance());
		// The agency is selected before the calendar on purpose: selecting an agency fires the
		// item listener from getCbAgence(), which moves the calendar to that agency's default.
		// Setting the calendar afterwards lets the driver's own calendar win; swapping the two
		// steps would leave the agency default in place. An agency key of 0 skips the selection.
		if (current.getCleAgence() != 0)
			this.getCbAgence().setSelectedItem(((ComboBoxModel) this.getCbAgence().getModel()).getLabel(current.getCleAgence()));
		this.getCbTypePersonnel().setSelectedItem(((ComboBoxModel) this.getCbTypePersonnel().getModel()).getLabel(current.getCleTypePersonnel()));
		// A contract key of 0 keeps whatever the combo first showed; check() later refuses a save
		// while the selected key is still 0.
		if (current.getCleTypeContrat() != 0)
			this.getCbTypeContrat().setSelectedItem(((ComboBoxModel) this.getCbTypeContrat().getModel()).getLabel(current.getCleTypeContrat()));
		this.getCbCalendrier().setSelectedItem(((ComboBoxModel) this.getCbCalendrier().getModel()).getLabel(current.getCalendarId()));
		// The stored value is a position in the fixed item list of getCbTypeCond(): 0 is the blank
		// entry and 1, 2 and 3 the three named kinds, so 2 selects the second named kind.
		// JComboBox.setSelectedIndex throws IllegalArgumentException for any value below -1 or
		// above 3.
		this.getCbTypeCond().setSelectedIndex(current.getCleTypeConducteur());
		this.getTxtNom().setText(current.getNom());
		this.getTxtPrenom().setText(current.getPrenom());
		this.getTxtMatricule().setText(current.getMatricule());
		this.getTxtKey().setText(current.getKey());
		this.getTxtCode().setText(current.getNumeroImport());
		this.getTxtAdresse().setText(current.getAdresse());
		this.getTxtCP().setText(current.getCodePostal());
		this.getTxtVille().setText(current.getVille());
		this.getTxtDomicile().setText(current.getTel1());
		this.getTxtMobile().setText(current.getTel2());
		this.getTxtDateEntree().setText(ConversionTime.dateFromBDDToFrance(current.getDateEntree(), false, true));
		this.getTxtDateSortie().setText(ConversionTime.dateFromBDDToFrance(current.getDateSortie(), false, true));
		this.getTxtVisiteMedicale().setText(ConversionTime.dateFromBDDToFrance(current.getDateVisite(), false, true));
		this.getTxtSecuriteSociale().setText(current.getNumSecuriteSociale());
		// The float rate is shown through String.valueOf, so 12.5 appears as 12.5 and 0 as 0.0;
		// check() and add() read either form back as the same number.
		this.getTxtTx().setText(String.valueOf(current.getTaux()));
		this.getCbTravailNuit().setSelected(current.isNightWorker());
		// Only pay period type 1 ticks the box, and add() writes back 1 or 0, so a stored 2, for
		// example, is saved as 0 on the next save.
		this.getCbMonthPaid().setSelected(current.getPayPeriodType() == 1);
		this.getTxtFimoFco().setText(ConversionTime.dateFromBDDToFrance(current.getFimoFco(), false, true));
		this.getTxtQuaCardNumber().setText(current.getQuaCardNumber());
		// Same position scheme as the driver-type combo: 0 is the translated none entry and 1 to 3
		// the other entries added by getCbNightDay().
		this.getCbNightDay().setSelectedIndex(current.getNightDay());
		this.getTxtNumero().setText(current.getNumeroPermis());
		this.getTxtVisite().setText(ConversionTime.dateFromBDDToFrance(current.getDateVisitePermis(), false, true));


		this.getTxtAdr().setText(ConversionTime.dateFromBDDToFrance(current.getAdr(), false, true));
		this.getTxtCaces().setText(ConversionTime.dateFromBDDToFrance(current.getCaces(), false, true));
		this.getCbAnalyticCode().setSelectedItem(((ComboBoxModel) this.getCbAnalyticCode().getModel()).getLabel(current.getAnalyticCodeId()));
		// Licence category dates use the one-argument conversion here, while add() saves them
		// through JTextDate.getDateString with yyyy-MM-dd.
		this.getTxtB().setText(ConversionTime.dateFromBDDToFrance(current.getBDelivery()));
		this.getTxtC().setText(ConversionTime.dateFromBDDToFrance(current.getCDelivery()));
		this.getTxtCE().setText(ConversionTime.dateFromBDDToFrance(current.getCEDelivery()));
		this.getTxtD().setText(ConversionTime.dateFromBDDToFrance(current.getDDelivery()));
		this.getTxtDE().setText(ConversionTime.dateFromBDDToFrance(current.getDEDelivery()));
	}

	/**
	 * This method initializes pnlConducteur
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlConducteur() {
		// Built once: labels are translated at this point, so their text follows the language
		// active when the dialog was created.
		if (pnlConducteur == null) {
			lblPrenom = new JLabel(LanguageTranslator.getString("user.firstName"));
			lblNom = new JLabel(LanguageTranslator.getString("user.lastName"));
			lblMail = new JLabel(LanguageTranslator.getString("generics.mail"));

			// layout
			pnlConducteur = new JPanel();
			pnlConducteur.setLayout(new GridBagLayout());
			// Titled border with a bold 12-point Dialog font and dark grey title, the same style
			// used by the address, company and licence panels.
			pnlConducteur.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.personalInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlConducteur.setMinimumSize(new Dimension(580, 185));
			pnlConducteur.setPreferredSize(new Dimension(580, 185));

			// add
			pnlConducteur.add(lblNom, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pnlConducteur.add(getTxtNom(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
			pnlConducteur.add(lblPrenom, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pnlConducteur.add(getTxtPrenom(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));

			pnlConducteur.add(lblMail, Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pnlConducteur.add(getTxtMail(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));

			// The contact panel and the address panel come from their own lazy getters and are
			// placed beside and below the name, first name and mail rows.
			pnlConducteur.add(getPblInfosComplementaires(), Fonctions.getGridBagConstraints(2, 0, 4, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTH, new Insets(0, 5, 0, 0)));
			pnlConducteur.add(getPnlAdresse(), Fonctions.getGridBagConstraints(0, 3, 1, 2, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
		}
		return pnlConducteur;
	}

	/**
	 * This method initializes pnlAdresse
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlAdresse() {
		// Street, postal code and city labels and fields are added with the constraints prepared
		// just below; the street field is a multi-line JTextPane rather than a JTextField.
		if (pnlAdresse == null) {

			// constraints
			GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 3, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0, 5, 0, 0));

			GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l1c1 = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0));
			GridBagConstraints l1c2 = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l1c3 = Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0));

			lblVille = new JLabel(LanguageTranslator.getString("generics.city"));
			lblCP = new JLabel(LanguageTranslator.getString("generics.cp"));
			lblRue = new JLabel(LanguageTranslator.getString("generics.street"));

			// layout
			pnlAdresse = new JPanel();
			pnlAdresse.setLayout(new GridBagLayout());
			pnlAdresse.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.address"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlAdresse.setPreferredSize(new Dimension(330, 68));

			// add
			pnlAdresse.add(lblRue, l0c0);
			pnlAdresse.add(getTxtAdresse(), l0c1);

			pnlAdresse.add(lblCP, l1c0);
			pnlAdresse.add(getTxtCP(), l1c1);
			pnlAdresse.add(lblVille, l1c2);
			pnlAdresse.add(getTxtVille(), l1c3);

		}
		return pnlAdresse;
	}

	/**
	 * This method initializes pblInfosComplementaires
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPblInfosComplementaires() {
		// Holds the phone, social security, birth date and birth place fields; only the birth date
		// field reacts to clicks, through getTxtNaissance().
		if (pblInfosComplementaires == null) {
			lblSecuriteSociale = new JLabel(LanguageTranslator.getString("user.ss"));
			lblNaissance = new JLabel(LanguageTranslator.getString("user.birthday"));
			lblTel2 = new JLabel(LanguageTranslator.getString("generics.mobile"));
			lblTel1 = new JLabel(LanguageTranslator.getString("generics.phone"));
			lblBirthPlace = new JLabel(LanguageTranslator.getString("user.birth.place"));
			lblTel3 = new JLabel(LanguageTranslator.getString("user.personal.phone"));

			// layout
			pblInfosComplementaires = new JPanel();
			pblInfosComplementaires.setLayout(new GridBagLayout());
			pblInfosComplementaires.setPreferredSize(new Dimension(200, 80));

			// add
			pblInfosComplementaires.add(lblTel1, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtDomicile(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
			pblInfosComplementaires.add(lblTel2, Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtMobile(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
			pblInfosComplementaires.add(lblTel3, Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtTel3(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));

			pblInfosComplementaires.add(lblSecuriteSociale, Fonctions.getGridBagConstraints(0, 3, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtSecuriteSociale(), Fonctions.getGridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
			pblInfosComplementaires.add(lblNaissance, Fonctions.getGridBagConstraints(0, 4, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtNaissance(), Fonctions.getGridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
			pblInfosComplementaires.add(lblBirthPlace, Fonctions.getGridBagConstraints(0, 5, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtBirthPlace(), Fonctions.getGridBagConstraints(1, 5, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
			pblInfosComplementaires.add(lblSecuriteSociale, Fonctions.getGridBagConstraints(0, 6, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pblInfosComplementaires.add(getTxtSecuriteSociale(), Fonctions.getGridBagConstraints(1, 6, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));

		}
		return pblInfosComplementaires;
	}

	/**
	 * This method initializes pnlSociete
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlSociete() {
		// Built once, gathering registration number, code, key, agency, the lookup combos, the
		// dates sub-panel and the pay sub-panel into one titled grid. All constraints are prepared
		// first and the components added afterwards.
		if (pnlSociete == null) {
			lblTypeCond2 = new JLabel(LanguageTranslator.getString("driver.title"));
			lblTypeCond = new JLabel(LanguageTranslator.getString("driver.title"));
			lblCalendrier = new JLabel(LanguageTranslator.getString("generics.calendar"));
			lblTypePaie = new JLabel(LanguageTranslator.getString("driver.pay.title"));
			lblTypePersonnel = new JLabel(LanguageTranslator.getString("driver.type.title"));
			lblCode = new JLabel(LanguageTranslator.getString("generics.code"));
			lblMatricule = new JLabel(LanguageTranslator.getString("user.registration"));
			lblKey = new JLabel(LanguageTranslator.getString("generics.key"));
			lblAgence = new JLabel(LanguageTranslator.getString("generics.agency"));
			lblAnalyticCode = new JLabel(LanguageTranslator.getString("generics.analyticCode"));
			lblQuaCard = new JLabel(LanguageTranslator.getString("driver.quaCardNumber"));

			// layout
			GridBagConstraints gcbLblMatricule = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbTxtMatricule = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 1, -1, GridBagConstraints.EAST, null);

			GridBagConstraints gcbLblAgence = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbAgence = Fonctions.getGridBagConstraints(3, 0, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);

			GridBagConstraints gcbLblCode = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbTxtCode = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 1, -1, GridBagConstraints.EAST, null);

			GridBagConstraints gcbLblKey = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbTxtKey = Fonctions.getGridBagConstraints(3, 1, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 5, 0));

			GridBagConstraints gcbPnlDateSoc = Fonctions.getGridBagConstraints(0, 2, 6, 2, 0, 1, GridBagConstraints.BOTH, -1, null);

			GridBagConstraints gcbLblTypePers = Fonctions.getGridBagConstraints(2, 2, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbTypePers = Fonctions.getGridBagConstraints(3, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
			GridBagConstraints gcbBtnAddTypePers = Fonctions.getGridBagConstraints(4, 2, 1, 1, 0, 0, -1, -1, new Insets(0, 2, 0, 0));

			GridBagConstraints gcbLblTypePaie = Fonctions.getGridBagConstraints(2, 3, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbContrat = Fonctions.getGridBagConstraints(3, 3, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
			GridBagConstraints gcbBtnAddPaie = Fonctions.getGridBagConstraints(4, 3, 1, 1, 0, 0, -1, -1, new Insets(0, 2, 0, 0));

			GridBagConstraints gcbLblCal = Fonctions.getGridBagConstraints(2, 4, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbCal = Fonctions.getGridBagConstraints(3, 4, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
			GridBagConstraints gcbBtnAddCal = Fonctions.getGridBagConstraints(4, 4, 1, 1, 0, 0, -1, -1, new Insets(0, 2, 0, 0));

			GridBagConstraints gcbLblCond = Fonctions.getGridBagConstraints(2, 5, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbCond = Fonctions.getGridBagConstraints(3, 5, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);

			GridBagConstraints gcbLblTypeCond2 = Fonctions.getGridBagConstraints(2, 6, 1, 1, 1, 0, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbNightDay = Fonctions.getGridBagConstraints(3, 6, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);

			GridBagConstraints gcbLblAnalytic = Fonctions.getGridBagConstraints(2, 7, 1, 1, 1, 0, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints gcbCbAnalytic = Fonctions.getGridBagConstraints(3, 7, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
			GridBagConstraints gcbBtnAddAnalytic = Fonctions.getGridBagConstraints(4, 7, 1, 1, 0, 0, -1, -1, null);

			GridBagConstraints line8col0 = Fonctions.getGridBagConstraints(0, 8, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line8col1 = Fonctions.getGridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, null);

			GridBagConstraints gcbPnlRH = Fonctions.getGridBagConstraints(2, 8, 1, 3, 0, 0, -1, -1, new Insets(0, 5, 0, 0));

			pnlSociete = new JPanel();
			pnlSociete.setLayout(new GridBagLayout());
			pnlSociete.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.companyInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlSociete.add(lblAgence, gcbLblAgence);
			pnlSociete.add(getCbAgence(), gcbCbAgence);

			pnlSociete.add(lblKey, gcbLblKey);
			pnlSociete.add(getTxtKey(), gcbTxtKey);
			pnlSociete.add(lblMatricule, gcbLblMatricule);
			pnlSociete.add(getTxtMatricule(), gcbTxtMatricule);
			pnlSociete.add(lblCode, gcbLblCode);
			pnlSociete.add(getTxtCode(), gcbTxtCode);
			pnlSociete.add(getPnlDateSoc(), gcbPnlDateSoc);

			pnlSociete.add(lblQuaCard, line8col0);
			pnlSociete.add(getTxtQuaCardNumber(), line8col1);

			// Lookup combos are always added, but each small add button depends on a permission:
			// the staff type button needs add rights on TYPE_PERSONNEL, the pay type and calendar
			// buttons need consult rights on TYPE_PAIE and CALENDRIER, and those three also need
			// LicenceManager.isHRLevel(). The analytic code button needs only add rights on
			// DRIVER_ANALYTIC_CODE.
			boolean personnel = ConnexionSettings.getInstance().isAjoutable("TYPE_PERSONNEL");
			boolean paie = ConnexionSettings.getInstance().isConsultable("TYPE_PAIE");
			boolean cal = ConnexionSettings.getInstance().isConsultable("CALENDRIER");
			boolean analyticCode = ConnexionSettings.getInstance().isAjoutable("DRIVER_ANALYTIC_CODE");

			pnlSociete.add(lblTypePersonnel, gcbLblTypePers);
			pnlSociete.add(getCbTypePersonnel(), gcbCbTypePers);
			// When the condition fails the getter is never called, so the button is not created
			// and its listener never registered.
			if (personnel && LicenceManager.isHRLevel())
				pnlSociete.add(getBtnAddTypePersonnel(), gcbBtnAddTypePers);

			pnlSociete.add(lblTypePaie, gcbLblTypePaie);
			pnlSociete.add(getCbTypeContrat(), gcbCbContrat);
			if (paie && LicenceManager.isHRLevel())
				pnlSociete.add(getBtnAddTypePaie(), gcbBtnAddPaie);

			pnlSociete.add(lblCalendrier, gcbLblCal);
			pnlSociete.add(getCbCalendrier(), gcbCbCal);
			if (cal && LicenceManager.isHRLevel())
				pnlSociete.add(getBtnAddCalendrier(), gcbBtnAddCal);

			// Both this combo and the night/day combo below store a plain position rather than a
			// lookup key; see load() and add().
			pnlSociete.add(lblTypeCond, gcbLblCond);
			pnlSociete.add(getCbTypeCond(), gcbCbCond);

			pnlSociete.add(lblTypeCond2, gcbLblTypeCond2);
			pnlSociete.add(getCbNightDay(), gcbCbNightDay);

			pnlSociete.add(lblAnalyticCode, gcbLblAnalytic);
			pnlSociete.add(getCbAnalyticCode(), gcbCbAnalytic);
			if (analyticCode)
				pnlSociete.add(getBtnAddAnalyticCode(), gcbBtnAddAnalytic);

			pnlSociete.add(getPnlRH(), gcbPnlRH);
		}
		return pnlSociete;
	}

	/**
	 * This method initializes pnlRH
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlRH() {
		// Rate field plus night work, monthly pay and expenses allowance checkboxes. The rate may
		// stay blank; check() only rejects non-blank text that Fonctions.isFloat refuses.
		if (pnlRH == null) {
			lblTaux = new JLabel(LanguageTranslator.getString("generics.rate"));
			pnlRH = new JPanel();
			pnlRH.setLayout(new GridBagLayout());
			pnlRH.add(lblTaux, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, null));
			pnlRH.add(getTxtTx(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, null));
			pnlRH.add(getCbTravailNuit(), Fonctions.getGridBagConstraints(0, 1, 1, 2, 0, 0, -1, GridBagConstraints.WEST, null));
			pnlRH.add(getCbMonthPaid(), Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, null));
			pnlRH.add(getCbExpensesAllowance(), Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0, -1, GridBagConstraints.WEST, null));
		}
		return pnlRH;
	}

	/**
	 * This method initializes pnlDateSoc
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDateSoc() {
		// Six label and date rows for entry, exit, medical exam, fimoFco, adr and caces dates.
		// Each field hands itself to Fonctions.afficheCalendrier on click, and add() converts its
		// text with dateFromFranceToBDD; the exit date is also parsed with the pattern dd/MM/yyyy
		// to derive the archive state.
		if (pnlDateSoc == null) {
			lblDateVisiteMedicale = new JLabel(LanguageTranslator.getString("user.medicalExam"));
			lblDateFimoFco = new JLabel(LanguageTranslator.getString("driver.fimoFco"));
			lblDateSortie = new JLabel(LanguageTranslator.getString("user.exitDate"));
			lblDateEntree = new JLabel(LanguageTranslator.getString("user.enterDate"));
			lblCaces = new JLabel(LanguageTranslator.getString("driver.caces"));
			lblAdr = new JLabel(LanguageTranslator.getString("driver.adr"));

			// layout
			GridBagConstraints line0col0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line0col1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints line1col0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line1col1 = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints line2col0 = Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line2col1 = Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints line3col0 = Fonctions.getGridBagConstraints(0, 3, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line3col1 = Fonctions.getGridBagConstraints(1, 3, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints line4col0 = Fonctions.getGridBagConstraints(0, 4, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line4col1 = Fonctions.getGridBagConstraints(1, 4, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints line5col0 = Fonctions.getGridBagConstraints(0, 5, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints line5col1 = Fonctions.getGridBagConstraints(1, 5, 1, 1, 1, 1, -1, -1, null);

			pnlDateSoc = new JPanel();
			pnlDateSoc.setLayout(new GridBagLayout());
			pnlDateSoc.add(lblDateEntree, line0col0);
			pnlDateSoc.add(getTxtDateEntree(), line0col1);
			pnlDateSoc.add(lblDateSortie, line1col0);
			pnlDateSoc.add(getTxtDateSortie(), line1col1);
			pnlDateSoc.add(lblDateVisiteMedicale, line2col0);
			pnlDateSoc.add(getTxtVisiteMedicale(), line2col1);
			pnlDateSoc.add(lblDateFimoFco, line3col0);
			pnlDateSoc.add(getTxtFimoFco(), line3col1);
			pnlDateSoc.add(lblAdr, line4col0);
			pnlDateSoc.add(getTxtAdr(), line4col1);
			pnlDateSoc.add(lblCaces, line5col0);
			pnlDateSoc.add(getTxtCaces(), line5col1);
		}
		return pnlDateSoc;
	}

	/**
	 * This method initializes pnlPpl
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlPpl() {
		// Stacks the personal panel, company panel, optional licence panel and button row. The
		// licence panel appears only with consult rights on PERMIS; without them its fields still
		// exist and add() still writes their values, so in edit mode the values load() put into
		// the hidden fields are saved back.
		if (pnlPpl == null) {

			// layout
			GridBagConstraints gcbDriver = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, 1, -1, null);
			GridBagConstraints gcbSociete = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0));
			GridBagConstraints gcbPermis = Fonctions.getGridBagConstraints(0, 2, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1, null);
			GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 4, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, null);

			pnlPpl = new JPanel();
			pnlPpl.setLayout(new GridBagLayout());
			pnlPpl.add(getPnlConducteur(), gcbDriver);
			pnlPpl.add(getPnlSociete(), gcbSociete);
			if (ConnexionSettings.getInstance().isConsultable("PERMIS"))
				pnlPpl.add(getPnlPermis(), gcbPermis);
			pnlPpl.add(getPnlBtn(), gcbBtn);
		}
		return pnlPpl;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		// Without add rights on CONDUCTEUR only the quit button appears, so neither a new nor an
		// existing driver can be saved from this dialog; the test uses add rights even in edit
		// mode.
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			if (ConnexionSettings.getInstance().isAjoutable("CONDUCTEUR"))
				pnlBtn.add(getBtnEnregistrer());
			pnlBtn.add(getBtnAnnuler());
		}
		return pnlBtn;
	}

	/**
	 * This method initializes pnlPermis
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlPermis() {
		// Each category letter label is added with the same first constraint value as its date
		// field further down, pairing B with getTxtB() and so on, and the medical exam label with
		// getTxtVisite(); the licence number field sits above them.
		if (pnlPermis == null) {
			lblDateVisiste = new JLabel(LanguageTranslator.getString("driver.licenceMedicalExam"));
			lblNumero = new JLabel(LanguageTranslator.getString("driver.licence.number"));
			pnlPermis = new JPanel();
			pnlPermis.setLayout(new GridBagLayout());
			pnlPermis.setPreferredSize(new Dimension(0, 80));
			pnlPermis.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.licenseInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlPermis.add(lblNumero, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(getTxtNumero(), Fonctions.getGridBagConstraints(1, 0, 1, 5, 1, 0, GridBagConstraints.HORIZONTAL, -1, null));

			pnlPermis.add(new JLabel("B"), Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(new JLabel("C"), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(new JLabel("CE"), Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(new JLabel("D"), Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(new JLabel("DE"), Fonctions.getGridBagConstraints(4, 1, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(lblDateVisiste, Fonctions.getGridBagConstraints(5, 1, 1, 1, 0, 0, -1, -1, null));

			pnlPermis.add(getTxtB(), Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(getTxtC(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(getTxtCE(), Fonctions.getGridBagConstraints(2, 2, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(getTxtD(), Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0, -1, -1, null));
			pnlPermis.add(getTxtDE(), Fonctions.getGridBagConstraints(4, 2, 1, 1, 0, 0, -1, -1, null));

			pnlPermis.add(getTxtVisite(), Fonctions.getGridBagConstraints(5, 2, 1, 1, 0, 0, -1, -1, null));
		}
		return pnlPermis;
	}

	/**
	 * This method initializes txtNom
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtNom() {
		if (txtNom == null) {
			txtNom = new JTextField();
			txtNom.setPreferredSize(new Dimension(110, 20));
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
			txtPrenom.setPreferredSize(new Dimension(110, 20));
		}
		return txtPrenom;
	}

	/**
	 * This method initializes txtMail
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMail() {
		if (txtMail == null) {
			txtMail = new JTextField();
			txtMail.setPreferredSize(new Dimension(110, 20));
		}
		return txtMail;
	}

	/**
	 * This method initializes txtDomicile
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDomicile() {
		if (txtDomicile == null) {
			txtDomicile = new JTextField();
			txtDomicile.setMinimumSize(new Dimension(80, 20));
			txtDomicile.setPreferredSize(new Dimension(80, 20));
		}
		return txtDomicile;
	}

	/**
	 * This method initializes txtMobile
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMobile() {
		if (txtMobile == null) {
			txtMobile = new JTextField();
			txtMobile.setMinimumSize(new Dimension(80, 20));
			txtMobile.setPreferredSize(new Dimension(80, 20));
			txtMobile.setText("");
		}
		return txtMobile;
	}

	private JTextField getTxtTel3() {
		if (txtTel3 == null) {
			txtTel3 = new JTextField();
			txtTel3.setMinimumSize(new Dimension(80, 20));
			txtTel3.setPreferredSize(new Dimension(80, 20));
		}
		return txtTel3;
	}

	/**
	 * This method initializes txtNaissance
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtNaissance() {
		if (txtNaissance == null) {
			txtNaissance = new JTextField();
			txtNaissance.setMinimumSize(new Dimension(70, 20));
			txtNaissance.setPreferredSize(new Dimension(80, 20));
			// Each click hands this field to Fonctions.afficheCalendrier; the field stays editable
			// by keyboard, and add() converts whatever text it holds.
			txtNaissance.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtNaissance());
				}
			});
		}
		return txtNaissance;
	}

	/**
	 * This method initializes txtBirthPlace
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtBirthPlace() {
		if (txtBirthPlace == null) {
			txtBirthPlace = new JTextField();
			txtBirthPlace.setMinimumSize(new Dimension(70, 20));
			txtBirthPlace.setPreferredSize(new Dimension(80, 20));
		}
		return txtBirthPlace;
	}

	/**
	 * This method initializes txtCP
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtCP() {
		if (txtCP == null) {
			txtCP = new JTextField();
			txtCP.setMinimumSize(new Dimension(40, 20));
			txtCP.setPreferredSize(new Dimension(40, 20));
			txtCP.setText("");
		}
		return txtCP;
	}

	/**
	 * This method initializes txtVille
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtVille() {
		if (txtVille == null) {
			txtVille = new JTextField();
			txtVille.setPreferredSize(new Dimension(100, 20));
		}
		return txtVille;
	}

	/**
	 * This method initializes cbAgence
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbAgence() {
		if (cbAgence == null) {
			cbAgence = new JFittedComboBox();
			cbAgence.setPreferredSize(new Dimension(100, 25));
			// Built with true and no none label, unlike the other lookup combos.
			cbAgence.setModel(new ComboBoxModel(Agence.getList(), true, null));
			cbAgence.getComponentCount();
			// Runs for every item event, and JComboBox sends one for the entry being deselected
			// and one for the new entry, so the calendar is set twice to the same value. Choosing
			// an agency therefore overwrites any calendar picked earlier, which is why load()
			// selects the agency first. When getObjectAt gives null for the selected position, the
			// calendar is left as it is.
			cbAgence.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					Agence selected = (Agence) ((ComboBoxModel) getCbAgence().getModel()).getObjectAt(getCbAgence().getSelectedIndex());
					if (selected == null)
						return;
					int defaultCalendarId = selected.getDefaultCalendarId();
					// The default calendar id is mapped to its label because selection in these
					// combos is done by label.
					getCbCalendrier().setSelectedItem(((ComboBoxModel) getCbCalendrier().getModel()).getLabel(defaultCalendarId));
				}
			});
		}
		return cbAgence;
	}

	/**
	 * This method initializes txtMatricule
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMatricule() {
		if (txtMatricule == null) {
			txtMatricule = new JTextField();
			txtMatricule.setPreferredSize(new Dimension(80, 20));
		}
		return txtMatricule;
	}

	/**
	 * This method initializes txtCode
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtCode() {
		if (txtCode == null) {
			txtCode = new JTextField();
			txtCode.setPreferredSize(new Dimension(80, 20));
		}
		return txtCode;
	}

	/**
	 * This method initializes txtDateEntree
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDateEntree() {
		if (txtDateEntree == null) {
			txtDateEntree = new JTextField();
			txtDateEntree.setPreferredSize(new Dimension(70, 20));
			txtDateEntree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateEntree());
				}
			});
		}
		return txtDateEntree;
	}

	/**
	 * This method initializes txtDateSortie
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDateSortie() {
		if (txtDateSortie == null) {
			txtDateSortie = new JTextField();
			txtDateSortie.setPreferredSize(new Dimension(70, 20));
			txtDateSortie.setText("");
			txtDateSortie.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateSortie());
				}
			});
		}
		return txtDateSortie;
	}

	/**
	 * This method initializes txtVisiteMedicale
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtVisiteMedicale() {
		if (txtVisiteMedicale == null) {
			txtVisiteMedicale = new JTextField();
			txtVisiteMedicale.setPreferredSize(new Dimension(70, 20));
			txtVisiteMedicale.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtVisiteMedicale());
				}
			});
		}
		return txtVisiteMedicale;
	}

	/**
	 * This method initializes txtFimoFco
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtFimoFco() {
		if (txtFimoFco == null) {
			txtFimoFco = new JTextField();
			txtFimoFco.setPreferredSize(new Dimension(70, 20));
			txtFimoFco.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtFimoFco());
				}
			});
		}
		return txtFimoFco;
	}

	/**
	 * This method initializes cbTypePersonnel
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbTypePersonnel() {
		if (cbTypePersonnel == null) {
			cbTypePersonnel = new JComboBox();
			cbTypePersonnel.setModel(new ComboBoxModel(EmployeeType.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbTypePersonnel;
	}

	/**
	 * This method initializes cbTypeContrat
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbTypeContrat() {
		if (cbTypeContrat == null) {
			cbTypeContrat = new JComboBox();
			cbTypeContrat.setModel(new ComboBoxModel(TypeContrat.loadList(), false, null));
		}
		return cbTypeContrat;
	}

	/**
	 * This method initializes cbCalendrier
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbCalendrier() {
		// After its model is set, the calendar combo preselects the default calendar of whatever
		// agency the agency combo shows, building the agency combo first if needed. The nested
		// getCbCalendrier() call returns this same instance because the field is already assigned
		// by then, so there is no recursion.
		if (cbCalendrier == null) {
			cbCalendrier = new JComboBox();
			cbCalendrier.setModel(new ComboBoxModel(GlobalCalendar.loadList(), false, LanguageTranslator.getString("generics.none")));
			Agence selected = (Agence) ((ComboBoxModel) getCbAgence().getModel()).getObjectAt(getCbAgence().getSelectedIndex());
			if (selected != null)
				cbCalendrier.setSelectedItem(((ComboBoxModel) getCbCalendrier().getModel()).getLabel(selected.getDefaultCalendarId()));
		}
		return cbCalendrier;
	}

	/**
	 * This method initializes cbTypeCond
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbTypeCond() {
		// The order of these four entries is the stored code: add() saves the selected position
		// and load() selects by it, so inserting or reordering entries changes the meaning of
		// values already saved. Position 0 is the blank entry.
		if (cbTypeCond == null) {
			cbTypeCond = new JComboBox();
			cbTypeCond.addItem("");
			cbTypeCond.addItem("Grands routiers");
			cbTypeCond.addItem("Zones courtes");
			cbTypeCond.addItem("Messagerie");
		}
		return cbTypeCond;
	}

	private JFittedComboBox getCbAnalyticCode() {
		if (cbAnalyticCode == null) {
			cbAnalyticCode = new JFittedComboBox();
			cbAnalyticCode.setModel(new ComboBoxModel(DriverAnalyticCode.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbAnalyticCode;
	}

	/**
	 * This method initializes btnAddAnalyticCode
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddAnalyticCode() {
		if (btnAddAnalyticCode == null) {
			btnAddAnalyticCode = new JButton();
			btnAddAnalyticCode.setIcon(getImgAdd());
			btnAddAnalyticCode.setPreferredSize(new Dimension(25, 25));
			// Delegates to Fonctions.define with the DriverAnalyticCode class; new codes reach the
			// combo only when a DRIVER_ANALYTIC_CODE event arrives in changeUpdate.
			btnAddAnalyticCode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Fonctions.define(DriverAnalyticCode.class);
				}
			});
		}
		return btnAddAnalyticCode;
	}

	/**
	 * This method initializes imgAdd
	 * 
	 * @return javax.swing.ImageIcon
	 */
	private ImageIcon getImgAdd() {
		// Looks up the icon path under the key icone_cliq in the shared resources and loads it
		// through this class's class loader; the cached result is shared by all add buttons.
		if (imgAdd == null) {
			ClassLoader cl = this.getClass().getClassLoader();
			imgAdd = new ImageIcon(cl.getResource(this.getRes().getResourceString("icone_cliq")));
		}
		return imgAdd;
	}

	/**
	 * Reads the shared Transport.res on first use; later calls return the cached reference.
	 */
	private Fmresources getRes() {
		if (res == null)
			res = Transport.res;
		return res;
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
			// Closes without saving; anything typed is discarded and enregistrement keeps its
			// current value.
			btnAnnuler.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogCreationConducteur.this.dispose();
				}
			});
		}
		return btnAnnuler;
	}

	/**
	 * This method initializes txtAdresse
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getTxtAdresse() {
		if (txtAdresse == null) {
			txtAdresse = new JTextPane();
			// Borrows the postal code field's border, creating that field if needed, so the
			// multi-line street pane looks like the single-line fields around it.
			txtAdresse.setBorder(getTxtCP().getBorder());
		}
		return txtAdresse;
	}

	/**
	 * This method initializes txtKey
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtKey() {
		if (txtKey == null)
			txtKey = new JTextField();
		return txtKey;
	}

	/**
	 * This method initializes txtTx
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtTx() {
		if (txtTx == null) {
			txtTx = new JTextField();
			txtTx.setPreferredSize(new Dimension(80, 20));
		}
		return txtTx;
	}

	/**
	 * This method initializes cbTravailNuit
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbTravailNuit() {
		if (cbTravailNuit == null) {
			cbTravailNuit = new JCheckBox();
			cbTravailNuit.setText(LanguageTranslator.getString("driver.night"));
		}
		return cbTravailNuit;
	}

	/**
	 * This method initializes cbNightDay
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbNightDay() {
		if (cbNightDay == null) {
			// As with the driver-type combo, entry order is the stored code: 0 is the translated
			// none entry and 1 to 3 the three other translated entries, so reordering them changes
			// the meaning of saved values.
			cbNightDay = new JComboBox();
			cbNightDay.addItem(LanguageTranslator.getString("generics.none"));
			cbNightDay.addItem(LanguageTranslator.getString("generics.distribution"));
			cbNightDay.addItem(LanguageTranslator.getString("generics.traction"));
			cbNightDay.addItem(LanguageTranslator.getString("generics.location"));
		}
		return cbNightDay;
	}

	/**
	 * This method initializes txtAdr
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtAdr() {
		if (txtAdr == null) {
			txtAdr = new JTextField();
			txtAdr.setPreferredSize(new Dimension(70, 20));
			txtAdr.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(txtAdr);
				}
			});
		}
		return txtAdr;
	}

	/**
	 * This method initializes txtCaces
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtCaces() {
		if (txtCaces == null) {
			txtCaces = new JTextField();
			txtCaces.setPreferredSize(new Dimension(70, 20));
			txtCaces.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(txtCaces);
				}
			});
		}
		return txtCaces;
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
			// The dialog closes only when add() returns true; after a failed check or a failed
			// insert it stays open, showing the highlighted fields or the error message.
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (add())
						DialogCreationConducteur.this.dispose();
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * This method initializes txtSecuriteSociale
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtSecuriteSociale() {
		if (txtSecuriteSociale == null) {
			txtSecuriteSociale = new JTextField();
			txtSecuriteSociale.setPreferredSize(new Dimension(80, 20));
		}
		return txtSecuriteSociale;
	}

	/**
	 * This method initializes btnAddTypePersonnel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddTypePersonnel() {
		if (btnAddTypePersonnel == null) {
			btnAddTypePersonnel = new JButton();
			btnAddTypePersonnel.setPreferredSize(new Dimension(25, 25));
			btnAddTypePersonnel.setIcon(getImgAdd());
			// Delegates to Fonctions.define with the EmployeeType class; the staff type combo is
			// rebuilt only when an EMPLOYEE_TYPE event reaches changeUpdate.
			btnAddTypePersonnel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Fonctions.define(EmployeeType.class);
				}
			});
		}
		return btnAddTypePersonnel;
	}

	/**
	 * This method initializes btnAddTypePaie
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddTypePaie() {
		if (btnAddTypePaie == null) {
			btnAddTypePaie = new JButton();
			btnAddTypePaie.setIcon(getImgAdd());
			btnAddTypePaie.setPreferredSize(new Dimension(25, 25));
			btnAddTypePaie.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the contract type dialog over this one, so that its modality does not
					// block it. The combo then refreshes through changeUpdate when the contract
					// type table changes.
					DialogTypeContrat pnl = new DialogTypeContrat(DialogCreationConducteur.this);
					pnl.setVisible(true);
				}
			});
		}
		return btnAddTypePaie;
	}

	/**
	 * This method initializes btnAddCalendrier
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddCalendrier() {
		if (btnAddCalendrier == null) {
			btnAddCalendrier = new JButton();
			btnAddCalendrier.setIcon(getImgAdd());
			btnAddCalendrier.setPreferredSize(new Dimension(25, 25));
			btnAddCalendrier.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return btnAddCalendrier;
	}

	/**
	 * This method initializes txtB
	 * 
	 * @return fr.bradevio.component.JTextDate
	 */
	private JTextDate getTxtB() {
		if (txtB == null) {
			txtB = new JTextDate();
			// Licence fields are disabled when PERMIS is not modifiable; a disabled field still
			// shows the loaded value, and add() still reads and saves it.
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtB.setEnabled(false);
		}
		return txtB;
	}

	/**
	 * This method initializes txtC
	 * 
	 * @return fr.bradevio.component.JTextDate
	 */
	private JTextDate getTxtC() {
		if (txtC == null) {
			txtC = new JTextDate();
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtC.setEnabled(false);
		}
		return txtC;
	}

	/**
	 * This method initializes txtCE
	 * 
	 * @return fr.bradevio.component.JTextDate
	 */
	private JTextDate getTxtCE() {
		if (txtCE == null) {
			txtCE = new JTextDate();
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtCE.setEnabled(false);
		}
		return txtCE;
	}

	/**
	 * This method initializes txtD
	 * 
	 * @return fr.bradevio.component.JTextDate
	 */
	private JTextDate getTxtD() {
		if (txtD == null) {
			txtD = new JTextDate();
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtD.setEnabled(false);
		}
		return txtD;
	}

	/**
	 * This method initializes txtDE
	 * 
	 * @return fr.bradevio.component.JTextDate
	 */
	private JTextDate getTxtDE() {
		if (txtDE == null) {
			txtDE = new JTextDate();
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtDE.setEnabled(false);
		}
		return txtDE;
	}

	/**
	 * This method initializes cbMonthPaid
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbMonthPaid() {
		if (cbMonthPaid == null) {
			cbMonthPaid = new JCheckBox();
			cbMonthPaid.setText(LanguageTranslator.getString("driver.monthPaid"));
		}
		return cbMonthPaid;
	}

	/**
	 * This method initializes cbExpensesAllowance
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbExpensesAllowance() {
		if (cbExpensesAllowance == null) {
			cbExpensesAllowance = new JCheckBox();
			cbExpensesAllowance.setText(LanguageTranslator.getString("driver.expensesAllowance"));
		}
		return cbExpensesAllowance;
	}

	/**
	 * This method initializes txtNumero
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtNumero() {
		if (txtNumero == null) {
			txtNumero = new JTextField();
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtNumero.setEnabled(false);
		}
		return txtNumero;
	}

	/**
	 * This method initializes txtVisite
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtVisite() {
		if (txtVisite == null) {
			txtVisite = new JTextField();
			txtVisite.setPreferredSize(new Dimension(70, 20));
			// Without modify rights on PERMIS the field is disabled and gets no click listener;
			// otherwise a click hands it to Fonctions.afficheCalendrier like the other date
			// fields.
			if (!ConnexionSettings.getInstance().isModifiable("PERMIS"))
				txtVisite.setEnabled(false);
			else
				txtVisite.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						Fonctions.afficheCalendrier(getTxtVisite());
					}
				});
		}
		return txtVisite;
	}

	/**
	 * This method initializes txtQuaCardNumber
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtQuaCardNumber() {
		if (txtQuaCardNumber == null)
			txtQuaCardNumber = new JTextField();
		return txtQuaCardNumber;
	}

	/**
	 * Saves the form into the driver: a new one when the dialog was opened without one, otherwise
	 * the one passed in. Returns false when check() rejects the form or insert() fails, and the
	 * caller then keeps the dialog open. It returns true only when insert() succeeded.
	 */
	public boolean add() {

		// Validation runs before anything is written, so a rejected form leaves current untouched.
		if (!check())
			return false;

		// Create mode: the new object becomes current and is the one insert() is called on below.
		if (current == null)
			current = new Conducteur();

		// Dates typed in the form go through dateFromFranceToBDD with false; the licence category
		// dates further down use JTextDate.getDateString instead.
		current.setDateNaissance(ConversionTime.dateFromFranceToBDD(getTxtNaissance().getText(), false));
		current.setLieuNaissance(getTxtBirthPlace().getText());
		// Lookup combos report the key of their selected entry through getSelectedCle; the
		// contract key cannot be 0 here because check() refused it.
		current.setCleAgence(((ComboBoxModel) getCbAgence().getModel()).getSelectedCle());
		current.setCleTypeContrat(((ComboBoxModel) getCbTypeContrat().getModel()).getSelectedCle());
		current.setCleTypePersonnel(((ComboBoxModel) getCbTypePersonnel().getModel()).getSelectedCle());
		// Stores the position, not a key; see getCbTypeCond().
		current.setCleTypeConducteur(getCbTypeCond().getSelectedIndex());
		current.setCalendarId(((ComboBoxModel) getCbCalendrier().getModel()).getSelectedCle());
		current.setNom(getTxtNom().getText());
		current.setPrenom(getTxtPrenom().getText());
		current.setMatricule(getTxtMatricule().getText());
		current.setNumeroImport(getTxtCode().getText());
		current.setAdresse(getTxtAdresse().getText());
		current.setCodePostal(getTxtCP().getText());
		current.setVille(getTxtVille().getText());
		current.setTel1(getTxtDomicile().getText());
		current.setTel2(getTxtMobile().getText());
		current.setDateVisite(ConversionTime.dateFromFranceToBDD(getTxtVisiteMedicale().getText(), false));
		current.setDateEntree(ConversionTime.dateFromFranceToBDD(getTxtDateEntree().getText(), false));
		current.setDateSortie(ConversionTime.dateFromFranceToBDD(getTxtDateSortie().getText(), false));
		// The archive state is derived only when an exit date is filled in: the text is parsed as
		// dd/MM/yyyy and compared with the current moment, giving 1 for an exit date before now
		// and 0 otherwise. An empty exit field leaves the archive value on current as it was.
		if (!getTxtDateSortie().getText().equals(""))
			current.setArchive(ConversionTime.stringToDate(getTxtDateSortie().getText(), "dd/MM/yyyy").before(new Date()) ? 1 : 0);

		current.setNumSecuriteSociale(getTxtSecuriteSociale().getText());
		current.setQuaCardNumber(getTxtQuaCardNumber().getText());
		current.setFimoFco(ConversionTime.dateFromFranceToBDD(getTxtFimoFco().getText(), false));
		current.setNightDay(getCbNightDay().getSelectedIndex());
		// A blank rate is saved as 0.0; other text goes to Float.parseFloat after check() accepted
		// it through Fonctions.isFloat. For example, an empty field gives 0.0 and 12.5 gives 12.5.
		current.setTaux(Float.parseFloat(getTxtTx().getText().equals("") ? "0" : getTxtTx().getText()));
		current.setNightWorker(getCbTravailNuit().isSelected());
		current.setAdr(ConversionTime.dateFromFranceToBDD(getTxtAdr().getText(), false));
		current.setCaces(ConversionTime.dateFromFranceToBDD(getTxtCaces().getText(), false));
		current.setKey(getTxtKey().getText());
		current.setNumeroPermis(getTxtNumero().getText());
		current.setDateVisitePermis(ConversionTime.dateFromFranceToBDD(getTxtVisite().getText(), false));
		// 1 when monthly pay is ticked, 0 otherwise; load() treats only 1 as ticked.
		current.setPayPeriodType(getCbMonthPaid().isSelected() ? 1 : 0);
		current.setExpensesAllowance(getCbExpensesAllowance().isSelected());
		// Category dates come straight from the JTextDate widgets in yyyy-MM-dd form.
		current.setBDelivery(getTxtB().getDateString("yyyy-MM-dd"));
		current.setCDelivery(getTxtC().getDateString("yyyy-MM-dd"));
		current.setCEDelivery(getTxtCE().getDateString("yyyy-MM-dd"));
		current.setDDelivery(getTxtD().getDateString("yyyy-MM-dd"));
		current.setDEDelivery(getTxtDE().getDateString("yyyy-MM-dd"));
		current.setTel3(getTxtTel3().getText());
		current.setEmail(getTxtMail().getText());

		// geolocate the driver from the full address
		try {
			// Empty parts still add their separating spaces, so with all three fields blank the
			// string is two spaces; the trim test catches that and skips the lookup.
			String fullAddress = getTxtAdresse().getText() + " " + getTxtCP().getText() + " " + getTxtVille().getText();
			if (!fullAddress.trim().equals("")) {
				// Position 0 is stored as longitude and position 1 as latitude. A null result
				// leaves the coordinates already on current, which in edit mode are the ones it
				// was loaded with.
				float[] position = Fonctions.getCoordinates(fullAddress);
				if (position != null) {
					current.setLongitude(position[0]);
					current.setLatitude(position[1]);
				}
			}
		} catch (Exception ex) {
			// Geocoding errors are printed and logged but do not stop the save; the driver is
			// inserted with whatever coordinates it already had.
			ex.printStackTrace();
			TimsLogger.error("#DCC.add# erreur getPosition");
		}
		// insert() is called for both new and edited drivers. On success the flag is raised and a
		// confirmation shown before returning true, and the save button's listener then disposes
		// the dialog.
		if (current.insert()) {
			enregistrement = true;
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
			return true;
		} else
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
		// Reached only after the error message, so a failed insert reports false and the
		// dialog stays open.
		return false;
	}

	/**
	 * Evaluates every rule without stopping at the first failure, so all invalid fields are
	 * highlighted in one pass. A failing field gets a pink background and the fillNeeded tooltip;
	 * a passing text field is reset to white and the contract combo to the look-and-feel
	 * ComboBox.background colour. Returns true only when no rule failed.
	 */
	public boolean check() {

		boolean toReturn = true;

		// An empty name or first name is refused; text made only of spaces passes because the test
		// is equals("").
		if (getTxtNom().getText().equals("")) {
			getTxtNom().setBackground(new Color(255, 192, 203));
			getTxtNom().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else
			getTxtNom().setBackground(Color.white);

		if (getTxtPrenom().getText().equals("")) {
			getTxtPrenom().setBackground(new Color(255, 192, 203));
			getTxtPrenom().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else
			getTxtPrenom().setBackground(Color.white);

		// The rate may be blank, which add() turns into 0; non-blank text must pass
		// Fonctions.isFloat before add() hands it to Float.parseFloat.
		if (!getTxtTx().getText().equals("") && !Fonctions.isFloat(getTxtTx().getText())) {
			getTxtTx().setBackground(new Color(255, 192, 203));
			getTxtTx().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else
			getTxtTx().setBackground(Color.white);

		// A selected key of 0 counts as no contract type chosen, so a save requires a real
		// contract type.
		if (((ComboBoxModel) getCbTypeContrat().getModel()).getSelectedCle() == 0) {
			getCbTypeContrat().setBackground(new Color(255, 192, 203));
			getCbTypeContrat().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else
			getCbTypeContrat().setBackground(UIManager.getColor("ComboBox.background"));
		return toReturn;
	}

}
