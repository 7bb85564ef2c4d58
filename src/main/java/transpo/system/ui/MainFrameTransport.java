package transpo.system.ui;

import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.component.JNotificationFrame.Corner;
import fr.bradevio.component.JPanelButton;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.bdd.Connexion;
import fr.bradevio.data.bdd.ElementArbre;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.PayPeriod;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import transpo.system.LicenceManager;
import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.core.Exitable;
import transpo.system.core.Helpable;
import transpo.system.core.PopupMessengerManager;
import transpo.system.exp.ActivityToCcmx;
import transpo.system.exp.PayPeriodCloser;
import transpo.system.imp.DriverImport;
import transpo.system.imp.VehicleImport;
import transpo.system.jdbox.DBox;
import transpo.system.jdbox.DialogConfigurationDBox;
import transpo.system.jdbox.JDBox;
import transpo.system.jsmartcard.CardEventListenerLauncher;
import transpo.system.jsmartcard.CompanyCardAcquisition;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DetailUserConnexion;
import transpo.system.ui.views.DialogChange;
import transpo.system.ui.views.DialogCompany;
import transpo.system.ui.views.DialogCompanyList;
import transpo.system.ui.views.DialogInfraction;
import transpo.system.ui.views.DialogLog;
import transpo.system.ui.views.DialogPayPeriod;
import transpo.system.ui.views.DialogPays;
import transpo.system.ui.views.DialogRapport;
import transpo.system.ui.views.DialogRate;
import transpo.system.ui.views.DialogRegion;
import transpo.system.ui.views.DialogTelechargementDonneesConducteur;
import transpo.system.ui.views.DialogTelechargementDonneesUEV;
import transpo.system.ui.views.DialogTypeActivite;
import transpo.system.ui.views.DialogTypeContrat;
import transpo.system.ui.views.DialogTypeFrais;
import transpo.system.ui.views.DialogTypeJournee;
import transpo.system.ui.views.OffenceRules;
import transpo.system.ui.views.PnlAccident;
import transpo.system.ui.views.PnlAccueil;
import transpo.system.ui.views.ProgressBar;
import transpo.system.ui.views.admin.DialogAdministrationProfil;
import transpo.system.ui.views.admin.DialogAdministrationRapport;
import transpo.system.ui.views.admin.DialogAdministrationUtilisateur;
import transpo.system.ui.views.agence.DialogCreationAgence;
import transpo.system.ui.views.agence.DialogSupprimerAgence;
import transpo.system.ui.views.agence.PanelInfractionAgence;
import transpo.system.ui.views.agence.PnlAgencyConsumption;
import transpo.system.ui.views.agence.PnlAgencyPosition;
import transpo.system.ui.views.agence.PnlConducteurAgence;
import transpo.system.ui.views.agence.PnlDetailAgence;
import transpo.system.ui.views.agence.PnlPlanningAgence;
import transpo.system.ui.views.agence.PnlRoundAgency;
import transpo.system.ui.views.agence.PnlVehiculeAgence;
import transpo.system.ui.views.calendarManagement.DialogGlobalCalendar;
import transpo.system.ui.views.conducteur.DialogCreationConducteur;
import transpo.system.ui.views.conducteur.DialogSupprimerConducteur;
import transpo.system.ui.views.conducteur.NewDialogCalendrier;
import transpo.system.ui.views.conducteur.PnlActiviteC;
import transpo.system.ui.views.conducteur.PnlDetailConducteur;
import transpo.system.ui.views.conducteur.PnlDriverConsumption;
import transpo.system.ui.views.conducteur.PnlInfractionCond;
import transpo.system.ui.views.conducteur.PnlTourneeC;
import transpo.system.ui.views.export.DialogExportConducteur;
import transpo.system.ui.views.export.DialogExportVehicule;
import transpo.system.ui.views.region.PnlRegion;
import transpo.system.ui.views.scan.DialogScan;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.ui.views.tree.ArbreDonnees;
import transpo.system.ui.views.user.DialogPreferences;
import transpo.system.ui.views.vehicule.DialogCreationVehicule;
import transpo.system.ui.views.vehicule.DialogSupprimerVehicule;
import transpo.system.ui.views.vehicule.PnlActiviteUEV;
import transpo.system.ui.views.vehicule.PnlEtalonnage;
import transpo.system.ui.views.vehicule.PnlEventsFaultsUev;
import transpo.system.ui.views.vehicule.PnlInputOutput;
import transpo.system.ui.views.vehicule.PnlSpeedUEV;
import transpo.system.ui.views.vehicule.PnlVehicleConsumption;
import transpo.system.ui.views.vehicule.PnlVehicule;
import transpo.system.util.Constants;
import transpo.system.util.CopyOfCopyFileServeur2;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.watcher.DirectoryWatcher;
import transpo.system.util.watcher.FileListener;

import transport.report.DayToCcmxCayon;
import transport.report.MasterReport;
import transport.report.TimeToCcmxCayon;

/**
 * Main window of the application; exit() is the single closing path (the window listener routes
 * closing to it), changeUpdate receives database events once the constructor registers the frame
 * with Transport.bdd, and F1 is bound to the help browser.
 */
public class MainFrameTransport extends JFrame implements Exitable, Helpable, DataListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Background colours named after states, public so that other panels can share one palette;
	 * they stay constant and are not tied to any state of this frame.
	 */
	public static final Color BG_COLOR_UNUSED_DEFAULT = new Color( 100, 150, 200 );
	public static final Color BG_COLOR_OK_DEFAULT = new Color( 176, 242, 182 );
	public static final Color BG_COLOR_ALERTE_DEFAULT = new Color( 205, 179, 71 );
	public static final Color BG_COLOR_TOO_LATE_DEFAULT = new Color(255, 105, 97);
	public static final Color BG_COLOR_UNABLE = Color.lightGray;
	
	/*
	 * Couleurs pastelles
	 */
	public static final Color BG_PASTEL_RED = new Color(0xFFAAAA);
	public static final Color BG_PASTEL_ORANGE = new Color(0xFFF9A5);
	public static final Color BG_PASTEL_GREEN = new Color(0xDEFFDE);
	public static final Color BG_PASTEL_BLUE = new Color(0xAAAAFF);

	/**
	 * Foreground colours matching the background set above; the unavailable colour is the same
	 * light grey as BG_COLOR_UNABLE.
	 */
	public static final Color COLOR_OK_DEFAULT = new Color(50, 150, 50);
	public static final Color COLOR_ALERTE_DEFAULT = Color.orange;
	public static final Color COLOR_TOO_LATE_DEFAULT = Color.red;
	public static final Color COLOR_UNABLE = Color.lightGray;

	
	/**
	 * Module numbers from 1 to 9, exposed as public constants; nothing in this class switches on
	 * them.
	 */
	public static final int ACTIVITY_MODULE = 1;
	public static final int CARD_MODULE = 2;
	public static final int DBOX_MODULE = 3;
	public static final int DLL_MODULE = 4;
	public static final int UEV_MODULE = 5;
	public static final int REPORT_MODULE = 6;
	public static final int COMPANY_MODULE = 7;
	public static final int AGENCY_MODULE = 8;
	public static final int DRIVER_MODULE = 9;
	
	/**
	 * View types stored in typeSelection. The value 0 is used while tabs are being rebuilt, so the
	 * tab listener in the constructor then ignores the selection changes that the rebuild itself
	 * produces.
	 */
	public static final int DRIVER_VIEW = 1;	
	public static final int VEHICLE_VIEW = 2;	
	public static final int AGENCY_VIEW = 3;	
	
	/**
	 * Archive mode flag shared by the whole application; switchArchivage flips it and adds a
	 * suffix to the window title while it is true.
	 */
	public static boolean archivage = false;

	/**
	 * Count of documents being copied; exit() polls it every 500 ms and does not call System.exit
	 * until it reads 0.
	 */
	public static int copying = 0;

	/**
	 * View type whose tab choice is being remembered: DRIVER_VIEW, VEHICLE_VIEW, AGENCY_VIEW, or 0
	 * while an affiche method is rebuilding the tabs.
	 */
	public int typeSelection = 0;
	
	/**
	 * Last selected tab index for each view type, restored by setSelectedIndex at the end of the
	 * matching affiche method so that moving from one driver to another keeps the same tab open.
	 */
	public int indexDriverViewSelected = 0;
	public int indexVehicleViewSelected = 0;
	public int indexAgencyViewSelected = 0;

	private JPanel pnlGauche = null;

	private JPanel panelBouton = null;

	private ButtonGroup choixArbre = null;

	private JToggleButton btnVehicule = null;

	private JToggleButton btnConducteur = null;

	private JPanel panelPrincipal = null;

	private JSplitPane splitMainFrame = null;

	private JPopupMenu allFlag = null;

	private JPanel pnlBtnExportList = null;

	private JButton btnFlag = null;

	private JTextField txtSearch = null;

	private JButton btnSearch = null;

	private JPanel trayLine = null;

	private JLabel lblTray = null;

	private JButton btnAutoDetection = null;

	private JButton btnAutoRead = null;

	private JButton btnConsole = null;

	/**
	 * Set by createDialogScan from the DialogScan singleton.
	 */
	public DialogScan dialogScan;

	/**
	 * Agency, driver and vehicle panels; the public ones can be reached from other classes through
	 * the frame singleton. Some are reused across selections and others are replaced on every call
	 * to an affiche method.
	 */
	public PnlVehiculeAgence pnlVehiculeAgence = null;

	public PnlConducteurAgence pnlConducteurAgence = null;

	public PnlPlanningAgence pnlPlanningAgence = null;

	public PnlRoundAgency pnlRoundAgency = null;

	public PnlDetailAgence pnlAgence = null;

	private PnlRegion pnlRegion = null;

	public PanelInfractionAgence pnlInfractionS = null;

	public PnlDetailConducteur pnlConducteur = null;

	public PnlActiviteC pnlActiviteC = null;

	public PnlInfractionCond pnlInfractionC = null;

	public PnlTourneeC pnlTourneeC = null;

	public PnlAccueil pnlAccueil = null;

	public PnlActiviteUEV pnlActiviteUEV = null;

	public PnlVehicule pnlVehicule = null;

	public PnlInputOutput pnlInputOutput = null;

	public PnlEventsFaultsUev pnlEventsFaultsUev = null;

	public PnlSpeedUEV pnlSpeedUEV = null;

	public PnlEtalonnage pnlEtalonnage = null;

	public PnlAccident pnlAccident = null;

	public PnlDriverConsumption pnlConsumption = null;
	
	public PnlAgencyConsumption pnlAgencyConsumption = null;

	public PnlAgencyPosition pnlAgencyPosition = null;

	public PnlVehicleConsumption pnlVehicleConso = null;

	/**
	 * Running directory watcher, or null when none has been started or stopDirectoryWatcher has
	 * run; the auto-read button decides between stop and start by testing this field.
	 */
	private DirectoryWatcher dw = null;

	/**
	 * Card and USB listener threads, each created at most once by its start method and then
	 * returned on later calls.
	 */
	private Thread cardListener = null;

	private Thread usbListener = null;

	/**
	 * Public static counters; createDialogTypeActivite sets test to 15.
	 */
	public static int test=0;
	public static int test0=0;
	public static int test1=0;
	public static int test2=0;

	/**
	 * Marks the mnemonic letter inside a translated menu label: the character just after it
	 * becomes the mnemonic and the marker is removed from the label.
	 */
	private static final String MENU_MNEMO_PREF = "&";

	/**
	 * Separates the tokens of the menu resource strings, both lists of child keys and lists of
	 * item parameters.
	 */
	private static final String MENU_SEPARATOR = ",";

	/**
	 * Permission keys ("fiche" names) passed to the connection's isConsultable, isAjoutable,
	 * isModifiable and isSupprimable checks; menu resource entries refer to the same names as
	 * plain strings.
	 */
	public static final String FICHE_ADMIN = "ADMINISTRATION";
	public static final String FICHE_ADMIN_PGH = "ADMIN_PGH";

	public static final String FICHE_TYPE_ACTIVITE = "TYPE_ACTIVITE";
	public static final String FICHE_TYPE_PAIE = "TYPE_PAIE";

	public static final String FICHE_TAILLE_AGENCE = "TAILLE_AGENCE";
	public static final String FICHE_TYPE_AGENCE = "TYPE_AGENCE";
	public static final String FICHE_COMMENTAIRE = "COMMENTAIRE";

	public static final String FICHE_CALENDRIER = "CALENDRIER";

	public static final String FICHE_TYPE_PERSONNEL = "TYPE_PERSONNEL";
	public static final String FICHE_SOCIETE = "SOCIETE";

	public static final String FICHE_CONDUCTEUR = "CONDUCTEUR";
	public static final String FICHE_TABLEAUBORD = "TABLEAU DE BORD";
	public static final String FICHE_ACTIVITE = "ACTIVITE";
	public static final String FICHE_TOURNEE = "TOURNEE";
	
	public static final String FICHE_INFRACTION = "INFRACTION";
	public static final String FICHE_FRAIS = "FRAIS";
	public static final String FICHE_VALIDATION_FRAIS = "EXPENSES_VALIDATION";

	
	public static final String FICHE_VEHICULE = "VEHICULE";
	public static final String FICHE_V1B = "V1B";

	public static final String FICHE_AGENCE = "AGENCE";
	public static final String FICHE_REGION = "REGION";

	public static final String FICHE_REGLEMENTATION = "REGLEMENTATION";

	public static final String FICHE_PERMIS = "PERMIS";

	public static final String FICHE_EMPLOYEE_OBLIGATION = "EMPLOYEE_OBLIGATION";
	public static final String FICHE_EMPLOYEE_OBLIGATION_TYPE = "EMPLOYEE_OBLIGATION_TYPE";
	public static final String FICHE_SCAN = "SCAN";
	public static final String FICHE_PLACE = "PLACE";
	public static final String FICHE_ANOMALIE = "FAULT";
	public static final String FICHE_INTERVENTION = "INTERVENTION";
	public static final String FICHE_TYPE_INTERVENTION = "INTERVENTION_TYPE";
	public static final String FICHE_TYPE_VEHICULE = "VEHICLE_TYPE";
	public static final String FICHE_CARROSSERIE = "BODY";
	public static final String FICHE_AFFECTATION_VEHICULE = "VEHICLE_AFFECTATION";
	public static final String FICHE_MODELE_VEHICULE = "VEHICLE_MODEL";
	public static final String FICHE_ACCIDENT = "ACCIDENT";
	public static final String FICHE_ACCIDENT_FINANCE = "ACCIDENT_FINANCIAL";
	public static final String FICHE_CODE_ANALYTIQUE_VEHICULE = "VEHICLE_ANALYTIC_CODE";
	public static final String FICHE_CODE_ANALYTIQUE_CONDUCTEUR = "DRIVER_ANALYTIC_CODE";
	public static final String FICHE_CONSOMMATION = "CONSOMMATION";
	public static final String FICHE_EXPORT_PAIE = "EXPORT_PAIE";
	public static final String FICHE_ATTACHEMENT = "ATTACHMENT";
	public static final String FICHE_VEHICLE_ATTACHMENT = "VEHICLE_ATTACHMENT";
	public static final String FICHE_POSITION = "POSITION";
	public static final String FICHE_PLANNING = "PLANNING";

	/**
	 * Loader used to find icon and image resources on the class path.
	 */
	ClassLoader classLoader = getClass().getClassLoader();

	/**
	 * Right-hand tab container; every affiche method empties it and refills it with ViewPanel
	 * tabs.
	 */
	private TabbedViewPane mainPane = new TabbedViewPane();

	private ArbreDonnees arbreMain = null;

	/**
	 * Single frame instance, created by the first getInstance call outside API mode.
	 */
	private static MainFrameTransport appli = null;

	/**
	 * Returns the shared frame, creating it on first call. In API mode 1 it returns null and never
	 * builds a window, so callers that pass the result as a dialog parent then pass null.
	 */
	public static MainFrameTransport getInstance() {
		if( Transport.apiMode == 1 )
			return null;
		
		if (appli == null)
			appli = new MainFrameTransport();
		return appli;
	}

	private MainFrameTransport() {
		// Initial size only; the extended state set below maximises the window.
		setSize(1000, 600);// premiere taille de la fenetre
		setTitle(LanguageTranslator.getString("title")); //$NON-NLS-1$
		// Tooltips appear after 10 ms, reappear after 10 ms and stay up for 10 seconds.
		ToolTipManager.sharedInstance().setInitialDelay(10);
		ToolTipManager.sharedInstance().setReshowDelay(10);
		ToolTipManager.sharedInstance().setDismissDelay(10000);

		// With the default MySQL back end (SGBDR unset or "mysql") and API mode 0, the database
		// follows the user's company; with any other back end it comes from the INSTANCE property,
		// or "TIMS" when that is unset.
		if( System.getProperty("SGBDR", "mysql").equals("mysql") ) {
			if( Transport.apiMode == 0 ) {
				// CHOIX DE L'UTILISATEUR POUR SON ENVIRONNEMENT DE BDD
				
				TimsLogger.debug("#MainFrameTransport# initialize user's database...");
				// Loads the connected user's details before their company is read.
				Transport.conn.user.afficheUser();
				// si la societe n'est pas certaine ou que l'utilisateur a acces a aucune
				// societe
				if (Transport.conn.getUserSociete() == null
						|| Transport.conn.getUserSociete().equals("AUCUNE")) {
					// No company, or the "AUCUNE" marker, means no database can be opened yet, so
					// the user is asked to pick a company instead.
					createDialogChangerSociete();
				}
				else
					Transport.bdd.changeDB(Transport.conn.getUserSociete(), true);

			}
		}
		else {
			Transport.bdd.changeDB(System.getProperty("INSTANCE")!=null?System.getProperty("INSTANCE" ):"TIMS", true);
		}
		// The window icon path comes from the "icone" resource key.
		ImageIcon im = new ImageIcon(classLoader.getResource(Transport.res.getResourceString("icone"))); //$NON-NLS-1$
		setIconImage(im.getImage());// icone de la fenetre
		setExtendedState(JFrame.MAXIMIZED_BOTH);// la fenetre s'ouvre dans son
		// etat maximal
		pnlGauche = new JPanel(new BorderLayout());
		panelBouton = new JPanel(new FlowLayout());
		JPanel pnlHigh = new JPanel(new BorderLayout());
		// company.type defaults to "1", which selects the truck icon; any other value selects the
		// bus icon. changeUpdate repeats this choice after a company update.
		if (System.getProperty("company.type", "1").equals("1")) {
			// Transport de marchandise
			btnVehicule = new JToggleButton(new ImageIcon(classLoader
					.getResource(Transport.res.getResourceString("icone_camion"))));
		}
		else {
			// Transport de passager (car scolaire, car interurbain, ...)
			btnVehicule = new JToggleButton(new ImageIcon(classLoader
					.getResource(Transport.res.getResourceString("icone_bus"))));
		}
		// The driver button starts selected, so it gets the red border marking the active tree and
		// the vehicle button gets black.
		btnConducteur = new JToggleButton(new ImageIcon(classLoader
				.getResource(Transport.res.getResourceString("icone_chauffeur"))), true); //$NON-NLS-1$
		btnConducteur.setBorder(BorderFactory.createLineBorder(Color.RED));
		btnVehicule.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		// The menu bar is built before the layout; reloadLabel rebuilds it the same way after a
		// language change.
		createMenuBar();// creation et ajout de la barre des menu
		/*
		 * creation d'un objet panel qui contiendra l'arbre des conducteurs/vehicules
		 */
		splitMainFrame = new JSplitPane();
		// Gives the left tree pane 8% of any extra width when the split pane is resized.
		splitMainFrame.setResizeWeight(0.08);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitMainFrame, BorderLayout.CENTER);
		// The tray line sits at the bottom; getTrayHeight reads its height, and reads 0 if it has
		// not been built.
		getContentPane().add(getTrayLine(), BorderLayout.SOUTH);
		
		panelPrincipal = new JPanel(new BorderLayout());
		splitMainFrame.setRightComponent(panelPrincipal);
		panelPrincipal.add(mainPane, BorderLayout.CENTER);
		// First of two tab listeners: it only records which tab is selected, filing the index
		// under the current view type.
		mainPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				JTabbedPane panel = (JTabbedPane) event.getSource();
				// While typeSelection is 0 (an affiche method is rebuilding), the default branch
				// keeps the selection changes caused by removeAll and addViewPane from overwriting
				// the remembered index.
				switch( typeSelection ) {
				case DRIVER_VIEW:
					indexDriverViewSelected = panel.getSelectedIndex();
					break;
				case VEHICLE_VIEW:
					indexVehicleViewSelected = panel.getSelectedIndex();
					break;
				case AGENCY_VIEW:
					indexAgencyViewSelected = panel.getSelectedIndex();
					break;				
				default:
					break;
				}
				
			}
		});
		
		// Second tab listener, which loads the data of the panel that becomes selected.
		mainPane.addChangeListener(tabPaneListener);

		// par défaut l'arbre est sur les conducteurs si la visualisation est
		// autorisé
		if (Transport.conn.isConsultable(FICHE_CONDUCTEUR)) {
			// The driver tree wins when both are viewable.
			getTree().setType(ArbreDonnees.ARBRE_CONDUCTEUR);
		}
		// sinon on choisit l'arbre de véhicule
		else if (Transport.conn.isConsultable(FICHE_VEHICULE)) {
			getTree().setType(ArbreDonnees.ARBRE_VEHICULE);
		}
		// Grouping the two toggles makes them exclusive; they are only put on screen when the user
		// may view both drivers and vehicles, since with a single right there is nothing to
		// choose.
		choixArbre = new ButtonGroup();
		choixArbre.add(btnConducteur);
		choixArbre.add(btnVehicule);
		if (Transport.conn.isConsultable(FICHE_CONDUCTEUR)
				&& Transport.conn.isConsultable(FICHE_VEHICULE)) {
			panelBouton.add(btnConducteur);
			panelBouton.add(btnVehicule);
		}
		// Tree column: the search field at the top, the scrollable tree in the middle, and the
		// flag and list-export buttons at the bottom.
		JScrollPane jspGauche = new JScrollPane();
		jspGauche.setAutoscrolls(true);
		jspGauche.getViewport().add(getTree());
		JPanel pnlTree = new JPanel(new BorderLayout());
		pnlTree.add(getPnlSearch(), BorderLayout.NORTH);
		pnlTree.add(jspGauche, BorderLayout.CENTER);
		pnlGauche.setLayout(new BorderLayout());
		// DEV=1 adds a red development banner above the tree toggles.
		if( System.getProperty("DEV", "0").equals("1") ) {
			JLabel lblDev = new JLabel("Version de développement");
			lblDev.setForeground(Color.red);
			lblDev.setFont(lblDev.getFont().deriveFont(14F));
			pnlHigh.add(panelBouton, BorderLayout.CENTER);
			pnlHigh.add(lblDev, BorderLayout.NORTH);
			pnlGauche.add(pnlHigh, BorderLayout.NORTH);
		}
		else {
			pnlGauche.add(panelBouton, BorderLayout.NORTH);
		}
		pnlGauche.add(pnlTree, BorderLayout.CENTER);
		pnlGauche.add(getPnlBtnLeft(), BorderLayout.SOUTH);
		splitMainFrame.setLeftComponent(pnlGauche);

		// Switching the tree also moves the red border to the active button and retitles the
		// export and print buttons, because exportList picks drivers or vehicles from the tree
		// type.
		btnConducteur.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getTree().setType(ArbreDonnees.ARBRE_CONDUCTEUR);
				btnConducteur.setBorder(BorderFactory.createLineBorder(Color.RED));
				btnVehicule.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				btnExportList.setToolTipText(LanguageTranslator.getString("button.driver.export"));
				btnPrintList.setToolTipText(LanguageTranslator.getString("button.driver.print"));
				
			}

		});
		btnVehicule.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getTree().setType(ArbreDonnees.ARBRE_VEHICULE);
				btnConducteur.setBorder(BorderFactory.createLineBorder(Color.BLACK));
				btnVehicule.setBorder(BorderFactory.createLineBorder(Color.RED));
				btnExportList.setToolTipText(LanguageTranslator.getString("button.vehicle.export"));
				btnPrintList.setToolTipText(LanguageTranslator.getString("button.vehicle.print"));
			}

		});

		// The dashboard is the first tab at startup, and only for users allowed to view it.
		if (Transport.conn.isConsultable(FICHE_TABLEAUBORD))
			mainPane.addViewPane(getPnlAccueil());

		// F1 anywhere in the focused window opens the help pages through browseAide.
		AideAction anAction = new AideAction();
		KeyStroke keystr = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
		getRootPane().registerKeyboardAction(anAction, "hlpaction", keystr,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		// The window listener above sends closing through exit(),
		// which can ask for a backup and waits for copies to finish first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Registering here is what makes changeUpdate receive database events.
		Transport.bdd.addDataListener(this);
		
		// Records this window in the session's visit list.
		TimsSession.getInstance().addVisit( getClass().getName() );
		
		PopupMessengerManager.getInstance().showPopup();
			
		// Display popup with updates information after a patch
		String lastVersion = LicenceManager.isServerLevel()?Transport.conn.user.getLastVersion():Transport.res.getResourceString("executableVersion");
		JNotificationFrame notificationFrame = JNotificationFrame.getFrame( Corner.BOTTOM_RIGHT );
		// Keeps the tray console button's icon in step with the notification frame: the log icon
		// while it is hidden, the other icon while it shows. The flags are compared with ==, so
		// only events carrying SHOWING_CHANGED alone are handled.
		notificationFrame.addHierarchyListener( new HierarchyListener() {
			
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if( e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED ) {
					TimsLogger.debug("change"+e.getChangeFlags()+" "+e.getID()+" "+e.getChanged());
					if( !JNotificationFrame.getFrame( Corner.BOTTOM_RIGHT ).isShowing() )
						getBtnConsole().setIcon( Fonctions.getIcon( Transport.res.getResourceString("icone_log") ) );
					else
						getBtnConsole().setIcon( Fonctions.getIcon( Transport.res.getResourceString("icone_sup") ) );
					
					getBtnConsole().repaint();
				}
				
			}
		});
		// Button attached to the welcome message that opens the change log dialog.
		JButton text = new JButton( LanguageTranslator.getString("home.changelog" ) );
		text.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				new DialogChange().setVisible(true);
			}

		});
		// The welcome text carries the running version; the message is queued here and shown just
		// below only when the condition holds.
		notificationFrame.addMessage( LanguageTranslator.getString("home.welcome", Transport.res.getResourceString("executableVersion") ), text, new ImageIcon(getClass().getClassLoader().getResource("images/rightArrow.png") )  );
		
		// The notification pops up when it is forced, when no last version is known, or when the
		// last version sorts before the running one, number by number. Nothing is shown when
		// Transport.debug is 1 or more.
		if( ( Transport.showPopup || lastVersion==null || Connexion.compareVersions( lastVersion, Transport.res.getResourceString("executableVersion") )<0 ) && Transport.debug < 1 ) {
			 notificationFrame.showNotification( 15 );
		}
		
		// automatic.tools.detection=1 enables detection; the action command holds the tray hover
		// text. The card and USB listeners only start when Transport.debug is below 2.
		if( "1".equals( System.getProperty( "automatic.tools.detection", "0" )) ) {
			getBtnAutoDetection().setActionCommand( LanguageTranslator.getString("auto.detection.enable" ) );
			if (Transport.debug < 2 ) {
				startAutoDetection();
			}
		}
		else
			getBtnAutoDetection().setActionCommand( LanguageTranslator.getString("auto.detection.disable" ) );

		// A non-empty automatic.read property names the directory to watch from startup.
		if( !System.getProperty( "automatic.read", "" ).equals( ""))
			startDirectoryWatcher();

	}

	/**
	 * Lazily builds the status tray, 28 pixels high: the label column has horizontal weight 1 and
	 * absorbs all extra width, so the three 25x25 buttons stay packed at the right in the order
	 * detection, auto-read, console.
	 */
	public JPanel getTrayLine() {
		if( trayLine == null ) {
			trayLine = new JPanel( new GridBagLayout() );
			trayLine.setPreferredSize( new Dimension(0, 28 ) );
			trayLine.setBorder( BorderFactory.createLineBorder( Color.BLACK , 1 ) );
			trayLine.add( getLblTray(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets( 0, 0, 0, 5 ) ) );
			trayLine.add( getBtnAutoDetection(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST, null ) );
			trayLine.add( getBtnAutoRead(), Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST, null ) );
			trayLine.add( getBtnConsole(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.EAST, null ) );
		}
		return trayLine;
	}

	/**
	 * Tray text area, right-aligned; the tray buttons write their hover text here and clear it
	 * when the mouse leaves.
	 */
	public JLabel getLblTray() {
		if( lblTray == null ) {
			lblTray = new JLabel( );
			lblTray.setHorizontalAlignment( SwingConstants.TRAILING );
		}
		return lblTray;
	}

	/**
	 * Console button toggles the bottom-right notification frame: it hides it when showing,
	 * otherwise shows it with the same argument 15 used by the constructor.
	 */
	public JButton getBtnConsole() {
		if( btnConsole == null ) {
			btnConsole = new JButton();
			btnConsole.setPreferredSize( new Dimension(25, 25 ) );
			btnConsole.setIcon( Fonctions.getIcon(Transport.res.getResourceString("icone_log")) );
			btnConsole.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if( JNotificationFrame.getFrame( Corner.BOTTOM_RIGHT ).isShowing() )
						JNotificationFrame.getFrame( Corner.BOTTOM_RIGHT ).hideNotification( true );
					else 
						JNotificationFrame.getFrame( Corner.BOTTOM_RIGHT ).showNotification( 15 );
				}
			});
			btnConsole.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					getLblTray().setText( LanguageTranslator.getString("generics.showConsole") );
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					getLblTray().setText( "" );
				}

			} );
		}
		return btnConsole;
	}

	/**
	 * Detection button has no click action; hovering shows its action command, which the
	 * constructor sets to the enabled or disabled text.
	 */
	public JButton getBtnAutoDetection() {
		if( btnAutoDetection == null ) {
			btnAutoDetection = new JButton();
			btnAutoDetection.setPreferredSize( new Dimension(25, 25 ) );

			btnAutoDetection.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseExited(MouseEvent e) {
					getLblTray().setText("");
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					getLblTray().setText( getBtnAutoDetection().getActionCommand());
				}
				});
		}
		return btnAutoDetection;
	}

	/**
	 * Starts both device listeners; each start method creates its thread only once.
	 */
	private void startAutoDetection() {
		startCardListener();
		startUsbListener();
	}

	/**
	 * Starts the card event thread on first call only and returns the same Thread afterwards. The
	 * thread ends when listen() returns or is interrupted; an interruption is logged and the field
	 * keeps the finished thread, so a later call does not restart it.
	 */
	public Thread startCardListener() {
		if( cardListener == null ) {
			cardListener = new Thread() {
				public void run() {
					CardEventListenerLauncher listener = new CardEventListenerLauncher();
					try {
						listener.listen();
					} catch (InterruptedException ex) {
						TimsLogger.warn("Card listener shutted off");
						ex.printStackTrace();
					}
				}
			};
			cardListener.start();
		}
		return cardListener;
	}

	/**
	 * Starts a thread that checks every drive root once per second for a known unloading device
	 * layout; the log line is written on every call, but the thread is created only once.
	 */
	public Thread startUsbListener() {
		TimsLogger.info("Launching USB listener", "MFT");
		if( usbListener == null ) {
			usbListener = new Thread() {
				public void run() {
					while( true ) {
						// The first matching layout wins for each root: CARD+TACHO+Config_NDB.ini,
						// then CARDOPTAC+TACHO, then download+config. The unloading methods block
						// until the root disappears, so one plugged device is handled once per
						// insertion instead of every second.
						for( final File root : File.listRoots() ) {
							if( new File( root.getAbsolutePath()+"\\CARD").exists() && new File( root.getAbsolutePath()+"\\TACHO").exists() && new File( root.getAbsolutePath()+"\\Config_NDB.ini").exists() )
								dbox2unloading( root );
							else if( new File( root.getAbsolutePath()+"\\CARDOPTAC").exists() && new File( root.getAbsolutePath()+"\\TACHO").exists() )
								optacUnloading( root );
							else if( new File( root.getAbsolutePath()+"\\download").exists() && new File( root.getAbsolutePath()+"\\config").exists() )
								dlkUnloading( root );
						}
						try {
							Thread.sleep( 1000 );
						}
						catch( Exception ex ) {
							ex.printStackTrace();
						}
					}
				}
			};

			usbListener.start();
		}
		return usbListener;
	}

	/**
	 * Offers to read the C1B and V1B files found in the device's download folder. listFiles
	 * returns null when the folder is missing, which the checks treat like an empty list; the
	 * method then blocks until the device is unplugged and always returns 0.
	 */
	private int dlkUnloading(File root) {
		File[] c1b = new File( root.getAbsolutePath() + "\\download" ).listFiles(Fonctions.getC1BDetector());
		File[] v1b = new File( root.getAbsolutePath() + "\\download" ).listFiles(Fonctions.getV1BDetector());
		TimsLogger.info( "Déchargement automatique DLK "+root.getAbsolutePath() + " " + (c1b==null?"0":c1b.length+" C1B") + ", " +(v1b==null?"0":v1b.length+" V1B"), "MFT");

		// Vehicle files are queued first and the method waits until the reader is idle before
		// asking about driver files, so the two batches are never read at once.
		if( v1b != null && v1b.length != 0 ) {
			String[] param = { String.valueOf( v1b.length  )};
			String message = LanguageTranslator.getString("dbox.unloading.vehicles", param );
			int reponse = JOptionPane.showConfirmDialog( MainFrameTransport.getInstance(), message, LanguageTranslator.getString("generics.reading"), JOptionPane.YES_NO_OPTION );
			if( reponse == JOptionPane.YES_OPTION ) {
				FileReadManager.getInstance().queueFiles( Arrays.asList( v1b ) );
				while( FileReadManager.getInstance().isReading() ) {
					Fonctions.pause( 1 );
				}
			}
		}
		if( c1b != null && c1b.length != 0 ) {
			String[] param = { String.valueOf( c1b.length  )};
			String message = LanguageTranslator.getString("dbox.unloading.drivers", param );
			int reponse = JOptionPane.showConfirmDialog( MainFrameTransport.getInstance(), message, LanguageTranslator.getString("generics.reading"), JOptionPane.YES_NO_OPTION );
			if( reponse == JOptionPane.YES_OPTION ) {
				FileReadManager.getInstance().queueFiles( Arrays.asList( c1b ) );
			}
		}
		// wait until the device is unplugged
		while( root.exists() ) {
			try { 
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		TimsLogger.debug( "DLK débranchée","MFT");
		return 0;
	}
	

	/**
	 * Same sequence as dlkUnloading, but driver files come from the CARD folder and vehicle files
	 * from the TACHO folder. The vehicle batch is read to the end before the driver batch is
	 * offered, and the method returns only after the root is gone.
	 */
	private int dbox2unloading(File root) {
		File[] c1b = new File( root.getAbsolutePath() + "\\CARD" ).listFiles(Fonctions.getC1BDetector());
		File[] v1b = new File( root.getAbsolutePath() + "\\TACHO" ).listFiles(Fonctions.getV1BDetector());
		TimsLogger.info( "Déchargement automatique dbox "+root.getAbsolutePath() + " " + (c1b==null?"0":c1b.length+" C1B") + ", " +(v1b==null?"0":v1b.length+" V1B"), "MFT");

		if( v1b != null && v1b.length != 0 ) {
			String[] param = { String.valueOf( v1b.length  )};
			String message = LanguageTranslator.getString("dbox.unloading.vehicles", param );
			int reponse = JOptionPane.showConfirmDialog( MainFrameTransport.getInstance(), message, LanguageTranslator.getString("generics.reading"), JOptionPane.YES_NO_OPTION );
			if( reponse == JOptionPane.YES_OPTION ) {
				FileReadManager.getInstance().queueFiles( Arrays.asList( v1b ) );
				while( FileReadManager.getInstance().isReading() ) {
					Fonctions.pause( 1 );
				}
			}
		}
		if( c1b != null && c1b.length != 0 ) {
			String[] param = { String.valueOf( c1b.length  )};
			String message = LanguageTranslator.getString("dbox.unloading.drivers", param );
			int reponse = JOptionPane.showConfirmDialog( MainFrameTransport.getInstance(), message, LanguageTranslator.getString("generics.reading"), JOptionPane.YES_NO_OPTION );
			if( reponse == JOptionPane.YES_OPTION ) {
				FileReadManager.getInstance().queueFiles( Arrays.asList( c1b ) );
			}
		}
		// wait until the device is unplugged
		while( root.exists() ) {
			try { 
				Thread.sleep( 1000 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		TimsLogger.debug( "DBox 2 débranchée","MFT");

		return 0;
	}

	/**
	 * Only logs the detected root and returns 0; no files are read for this layout.
	 */
	private int optacUnloading(File root) {
		
		TimsLogger.info( "TODO Déchargement optac " + root.getAbsolutePath());

		return 0;
	}

	/**
	 * Auto-read tray button, grey until a watcher runs. A click stops the watcher when one exists
	 * and starts one otherwise; hovering shows its action command, which startDirectoryWatcher
	 * sets to the watched path text.
	 */
	public JButton getBtnAutoRead() {
		if( btnAutoRead == null ) {
			btnAutoRead = new JButton();
			btnAutoRead.setPreferredSize( new Dimension(25, 25 ) );
			btnAutoRead.setIcon( Fonctions.getIcon(Transport.res.getResourceString("icone_grey_round")) );

			btnAutoRead.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A running watcher is stopped, otherwise it is started.
					if( dw != null ) {
						stopDirectoryWatcher();				
					}
					else {
						startDirectoryWatcher();				
					}
				}
			});
			btnAutoRead.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseExited(MouseEvent e) {
					getLblTray().setText("");
					
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					getLblTray().setText( getBtnAutoRead().getActionCommand());
				}
				} );
			
		}
		return btnAutoRead;
	}

	/**
	 * Stops any previous watcher first, so restarting (for example after a company change) does
	 * not leave two watching the same folder. The directory comes from automatic.read; a missing
	 * directory only sets the grey icon and an error tooltip.
	 */
	public void startDirectoryWatcher() {
		if( dw != null )
			dw.stop();
		if( !System.getProperty( "automatic.read", "" ).equals( "" )) {
			TimsLogger.info("#MFT.startDirectoryWatcher# Starting "+System.getProperty( "automatic.read", "" )+" watcher");
			if( !new File(System.getProperty( "automatic.read", "" )).exists() ) {
				TimsLogger.error("#MFT.startDirectoryWatcher# Directory "+System.getProperty( "automatic.read", "" )+"doesn't exist");
				getBtnAutoRead().setIcon( Fonctions.getIcon(Transport.res.getResourceString("icone_grey_round")) );
				getBtnAutoRead().setToolTipText(LanguageTranslator.getString("auto.read.error.directory", System.getProperty( "automatic.read", "" )) );
			}
			else  {
				// The watcher and its file listener both receive the current company, which is why
				// changeUpdate calls this method again after a company update.
				dw = new DirectoryWatcher( BddTransport.getInstance().getCompany(), System.getProperty( "automatic.read", "" ), 5, true );
				dw.addListener( new FileListener( BddTransport.getInstance().getCompany() ) );
				dw.start();
				getBtnAutoRead().setIcon( Fonctions.getIcon(Transport.res.getResourceString("icone_green_round")) );
				getBtnAutoRead().setActionCommand(LanguageTranslator.getString("auto.read.enable", System.getProperty( "automatic.read", "" )) );
			}
		}
		else {
			TimsLogger.error("#MFT.startDirectoryWatcher# Directory isn't configured");
		}
	}

	/**
	 * Stops and forgets the watcher, so the next button click starts a new one; the grey icon
	 * signals the stopped state.
	 */
	public void stopDirectoryWatcher() {
		if( dw != null )
			dw.stop();
		dw = null;
		getBtnAutoRead().setIcon( Fonctions.getIcon(Transport.res.getResourceString("icone_grey_round")) );
	}
	
	/**
	 * Loads the newly selected tab: index -1 means the pane is empty, as after removeAll, and any
	 * tab that is not a ViewPanel is left alone. Adding the first tab and the final
	 * setSelectedIndex in each affiche method both pass through here.
	 */
	ChangeListener tabPaneListener = new ChangeListener() {

	@Override
	public void stateChanged(ChangeEvent changeEvent) {
	if (changeEvent.getSource() instanceof JTabbedPane) {
			JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
			if (sourceTabbedPane.getSelectedIndex() == -1)
				return;
			if (sourceTabbedPane.getComponentAt(sourceTabbedPane.getSelectedIndex()) instanceof ViewPanel) {
				ViewPanel selected = (ViewPanel) sourceTabbedPane.getComponentAt(sourceTabbedPane.getSelectedIndex());
				if (selected == null)
					return;
				selected.loadData();
				}
		}
	}
};

	/**
	 * Reacts to database change events only in API mode 0 and only to BddEvent. Driver and vehicle
	 * changes rebuild the dashboard and, when that tree is shown, refresh it keeping the search
	 * text; agency changes refresh the tree whatever its type; conflict changes rebuild the
	 * dashboard.
	 */
	@Override
	public void changeUpdate(DataEvent dataEvent) {
		if( dataEvent instanceof BddEvent ) {
			BddEvent e = (BddEvent)dataEvent;
			if( Transport.apiMode == 0 ) {
				// Events whose action is NONE are ignored for these tables.
				if( e.getTable().equals("t_conducteur") && e.getAction() != Constants.ACTION_TYPE.NONE ) {
					majPnlAccueil();
					if( ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_CONDUCTEUR )
						getTree().updateValues( getTxtSearch().getText() );
				}
				if( e.getTable().equals("t_vehicule") && e.getAction() != Constants.ACTION_TYPE.NONE ) {
					majPnlAccueil();
					if( ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_VEHICULE )
						getTree().updateValues( getTxtSearch().getText() );
				}
				if( e.getTable().equals("t_agence") && e.getAction() != Constants.ACTION_TYPE.NONE ) {
					getTree().updateValues( getTxtSearch().getText() );
				}
				if( e.getTable().equals("t_conflit") ) {
					majPnlAccueil();
				}

				// Only an UPDATE of the company table counts as a change of company: the watcher
				// restarts with the new company, the tree and dashboard reload, and the vehicle
				// icon follows the company.type property again.
				if( e.getTable().equals("t_societe") && e.getAction() == Constants.ACTION_TYPE.UPDATE )  {
					TimsLogger.debug("Refreshing interface after company change");
					startDirectoryWatcher();
					getTree().updateValues( getTxtSearch().getText() );		
					majPnlAccueil();
					if (System.getProperty("company.type", "1").equals("1")) {
						// Transport de marchandise
						btnVehicule.setIcon(new ImageIcon(classLoader
								.getResource(Transport.res.getResourceString("icone_camion"))));
					}
					else {
						// Transport de passager (car scolaire, car interurbain, ...)
						btnVehicule.setIcon(new ImageIcon(classLoader
								.getResource(Transport.res.getResourceString("icone_bus"))));
					}
				}
			}
		}
		
	}
	
	/**
	 * The tree is a singleton owned by ArbreDonnees; this getter only forwards to it.
	 */
	public ArbreDonnees getTree() {
		return ArbreDonnees.getInstance();
	}

	/**
	 * Bottom strip of the tree column: the language flag anchored west, the export and print pair
	 * anchored east and given all the extra space.
	 */
	public JPanel getPnlBtnLeft() {
		if( pnlBtnExportList == null ) {
			pnlBtnExportList = new JPanel( );
			pnlBtnExportList.setLayout( new GridBagLayout() );
			pnlBtnExportList.add( getBtnFlag(), Fonctions.getGridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, null ) );
			pnlBtnExportList.add( getPnlList(), Fonctions.getGridBagConstraints( 1, 0, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, null ) );
			ToolTipManager.sharedInstance().registerComponent( pnlBtnExportList );
		}
		return pnlBtnExportList;
	}

	/**
	 * The flag shows the current language's image, images/<language>.png; each click builds a
	 * fresh language popup below it.
	 */
	public JButton getBtnFlag() {
		if( btnFlag == null ) {
			btnFlag = new JButton( new ImageIcon( classLoader.getResource( "images/"+LanguageTranslator.getLocale().getLanguage()+".png") ));
			btnFlag.setPreferredSize( new Dimension( 55, 35 ));
			btnFlag.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					getPnlAllFlag().show( btnFlag, 0, 0);
				}
			});
		}
		return btnFlag;
	}

	JPanelButton pnlBtnList = null;

	JButton btnExportList = null;

	JButton btnPrintList = null;

	private ProgressBar pg;

	/**
	 * Wraps the export and print buttons in a JPanelButton, built once.
	 */
	public JPanelButton getPnlList() {
		if( pnlBtnList == null ) {
			pnlBtnList = new JPanelButton( 2, new JButton[] {getBtnExportList(), getBtnPrintList()} );
		}
		return pnlBtnList;
	}

	/**
	 * Exports the current tree list as a spreadsheet; the tooltip starts on the driver text
	 * because the driver tree is the default, and the toggles change it later.
	 */
	private JButton getBtnExportList() {
		if( btnExportList == null ) {
			btnExportList = new JButton();
			btnExportList.setIcon( new ImageIcon( getClass().getClassLoader().getResource( Transport.res.getResourceString("icone_xls") ) ) );
			btnExportList.setPreferredSize( new Dimension( 35, 35 ) );
			btnExportList.setToolTipText( LanguageTranslator.getString("button.driver.export" ));
			btnExportList.addActionListener( new ActionListener() {

				@Override 
				public void actionPerformed(ActionEvent e) {
					exportList( "xls" );
				}
			} );
		}
		return btnExportList;
	}

	/**
	 * Prints the current tree list by passing the "écran" output type to the same export path.
	 */
	private JButton getBtnPrintList() {
		if( btnPrintList == null ) {
			btnPrintList = new JButton();
			btnPrintList.setIcon( new ImageIcon( getClass().getClassLoader().getResource( Transport.res.getResourceString("icone_print") ) ) );
			btnPrintList.setPreferredSize( new Dimension( 35, 35 ) );
			btnPrintList.setToolTipText( LanguageTranslator.getString("button.driver.print" ));
			btnPrintList.addActionListener( new ActionListener() {

				@Override 
				public void actionPerformed(ActionEvent e) {
					exportList( "écran" );
				}
			} );
		}
		return btnPrintList;
	}

	/**
	 * The driver tree exports drivers and the vehicle tree exports vehicles. Any other tree type
	 * does nothing.
	 */
	private void exportList( String exportType ) {
		// The two checks are independent, so when the type matches neither constant nothing
		// happens.
		if( ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_CONDUCTEUR )
			Fonctions.driversToReport(exportType);
		if( ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_VEHICULE )
			Fonctions.vehiclesToReport(exportType);
	}

	/**
	 * Builds a new search box each call: the panel borrows the text field's border and background
	 * and the field and button lose their own borders, so both read as one box. The constructor
	 * calls it once.
	 */
	public JPanel getPnlSearch() {
		JPanel pnlSearch = new JPanel( );
		pnlSearch.setLayout( new BorderLayout() );
		pnlSearch.setBorder( getTxtSearch().getBorder() );
		pnlSearch.setBackground( getTxtSearch().getBackground() );
		getTxtSearch().setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 )  );
		pnlSearch.add( getTxtSearch() );
		getBtnSearch().setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
		getBtnSearch().setBackground( pnlSearch.getBackground());
		getBtnSearch().setContentAreaFilled( false );
		pnlSearch.add( getBtnSearch(), BorderLayout.LINE_END );
		return pnlSearch;
	}

	/**
	 * Text field created once; releasing Enter runs the same search as the magnifier button.
	 */
	public JTextField getTxtSearch() {
		if( txtSearch == null ) {
			txtSearch = new JTextField(  );
			txtSearch.addKeyListener( new KeyListener() {

				@Override
				public void keyTyped(KeyEvent e) {
				}

				@Override
				public void keyReleased(KeyEvent e) {
					if( e.getKeyCode() == KeyEvent.VK_ENTER )
						search();
				}

				@Override
				public void keyPressed(KeyEvent e) {
				}
			} );
		}
		return txtSearch;
	}

	public JButton getBtnSearch() {
		if( btnSearch == null ) {
			btnSearch = new JButton( new ImageIcon( classLoader.getResource( Transport.res.getResourceString("icone_search") ) ) );
			btnSearch.addActionListener( new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					search();
				}
			} );
		}
		return btnSearch;
	}

	/**
	 * Filters the tree by the typed text; the tree is fully expanded only for a non-empty search,
	 * so that all matches are visible.
	 */
	private void search() {
		TimsLogger.debug("Search for '"+getTxtSearch().getText()+"'", "MFT");
		getTree().updateValues( getTxtSearch().getText() );
		if( !getTxtSearch().getText().equals("") )
			getTree().expandAll();
	}

	/**
	 * Rebuilds the language popup on every call, listing every available language except the
	 * current one with no gaps between flags.
	 */
	public JPopupMenu getPnlAllFlag() {
		allFlag = new JPopupMenu();
		FlowLayout ppml = new FlowLayout();
		ppml.setHgap( 0 );
		ppml.setVgap( 0 );
		allFlag.setLayout( ppml );

		for( int x=0; x < LanguageTranslator.available.length; x++) {
			if( !LanguageTranslator.getLocale().getLanguage().equals(LanguageTranslator.available[x]) )
				allFlag.add( getJMenuLang( LanguageTranslator.available[x] ));
		}

		return allFlag;
	}

	/**
	 * Each item's action command is the language code, which LanguageTranslator receives as the
	 * listener. An exception is only logged, so the item may come back without its icon or
	 * listener.
	 */
	public JMenuItem getJMenuLang( String lang ) {
		JMenuItem menu = null;
		try {
			menu = new JMenuItem();
			menu.setActionCommand( lang );
			menu.setIcon( new ImageIcon( classLoader.getResource( "images/"+lang+".png") ) );
			menu.addActionListener( LanguageTranslator.getInstance() );
		}
		catch( Exception ex ) {
			TimsLogger.warn(ex.getMessage(), "MFT");
		}
		return menu;
	}

	/**
	 * Refreshes every language-dependent part after a language change: flag, title, tooltips, tree
	 * (retyped from whichever toggle is selected), the whole menu bar and the dashboard; validate
	 * and repaint then lay out the new labels.
	 */
	public void reloadLabel( ) {
		getBtnFlag().setIcon( new ImageIcon( classLoader.getResource( "images/"+LanguageTranslator.getLocale().getLanguage()+".png")));//$NON-NLS-1$

		setTitle( LanguageTranslator.getString("title" ) ); //$NON-NLS-1$
		btnConducteur.setToolTipText( LanguageTranslator.getString("driverToolTip") ); //$NON-NLS-1$

		btnVehicule.setToolTipText( LanguageTranslator.getString("vehicleToolTip") ); //$NON-NLS-1$

		if (btnConducteur.isSelected())
			getTree().setType(ArbreDonnees.ARBRE_CONDUCTEUR);
		else
			getTree().setType(ArbreDonnees.ARBRE_VEHICULE);
		createMenuBar();
		majPnlAccueil();
		validate();
		repaint();
	}

	/**
	 * Starts a new one-off thread for each company card read; unlike startCardListener there is no
	 * reuse, so each call reads once and ends.
	 */
	public void createCompanyCardListener() {
		Thread cardListener = new Thread() {
			public void run() {
				CompanyCardAcquisition download = new CompanyCardAcquisition();
				download.lireCaP();
				System.gc();
			}
		};
		cardListener.start();
	}

	/**
	 * Keyboard action bound to F1 in the constructor.
	 */
	class AideAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			browseAide();
		}
	}

	/**
	 * Opens the help pages in an external browser started from a fixed Windows path. When the URL
	 * property is set to another host, the address is built from the HOME_PATH property plus
	 * "aide/"; a launch failure is only printed.
	 */
	public void browseAide() {
		try {
			String url = "http://www.vendor.example/tims/aide/";
			if( System.getProperty( "URL" ) != null && !System.getProperty( "URL" ).equals("vendor.example"))
				url = "http://"+System.getProperty( "HOME_PATH" ) + "aide/";
			Runtime.getRuntime().exec(	"\"C:\\Program Files\\Internet Explorer\\iexplore.exe\" " + url); //$NON-NLS-1$ //$NON-NLS-2$ 
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Flips archive mode for the whole application; clearing the driver list cache makes the next
	 * load follow the new mode before the tree reloads, and the title gains or loses the archive
	 * suffix.
	 */
	public void switchArchivage() {
		archivage = !archivage;
		Conducteur.setList(null);
		getTree().setArchivage();
		String title = LanguageTranslator.getString("title");
		if( archivage )
			title += " ("+LanguageTranslator.getString("archiveMode")+")";
		setTitle( title );
	}

	public void saveLog() {
		// creation d'un DialogLog pour l'enregistrement du historique
		new DialogLog(this);
	}

	/**
	 * Region view: replaces all tabs with the region panel, shown only with region rights; the
	 * panel is created once and reloaded here.
	 */
	public void afficheRegion(int regionId) {
		Region current = new Region(regionId);// charger la region
		mainPane.removeAll();// enlever tous les onglets du panel
		if (Transport.conn.isConsultable(FICHE_REGION)) {
			getPnlRegion().loadRegion(current);
			mainPane.addViewPane(getPnlRegion());
		}
	}

	private PnlRegion getPnlRegion() {
		if (pnlRegion == null)
			pnlRegion = new PnlRegion();
		return pnlRegion;
	}

	/**
	 * Agency view. The performance scanner calls are nested start/end pairs, one per tab plus the
	 * outer "agency" pair. Detail, consumption and position panels are reused, while the offence,
	 * vehicle, driver, planning and round panels are built again on every call.
	 */
	public void afficheAgence(int agencyId) {
		Transport.ps.startOperation();
		// Reset so that the tab changes caused by rebuilding are not recorded as the user's
		// choice; AGENCY_VIEW is restored once every tab exists.
		typeSelection = 0;
		Agence current = new Agence(agencyId);// charger l'agence
		mainPane.removeAll();// enlever tous les onglets du panel
		if (Transport.conn.isConsultable(FICHE_AGENCE) ) {
			Transport.ps.startOperation();
			if (pnlAgence == null)
				pnlAgence = new PnlDetailAgence();
			pnlAgence.setAgence(current);
			mainPane.addViewPane(pnlAgence);
			Transport.ps.endOperation( PerformanceScanner.READING, "agency tab");
		}
		// The offence and driver tabs appear only in the driver tree, and the
		// vehicle tab only in the vehicle tree.
		if (Transport.conn.isConsultable(FICHE_INFRACTION) && LicenceManager.isExploitationLevel()
				&& ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_CONDUCTEUR) {
			Transport.ps.startOperation();

			pnlInfractionS = new PanelInfractionAgence(current);
			mainPane.addViewPane(pnlInfractionS);
			Transport.ps.endOperation(PerformanceScanner.READING, "offence tab");
		}
		if (Transport.conn.isConsultable(FICHE_VEHICULE) && LicenceManager.isExploitationLevel()
				&& ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_VEHICULE) {
			Transport.ps.startOperation();
			pnlVehiculeAgence = new PnlVehiculeAgence(current);
			mainPane.addViewPane(pnlVehiculeAgence);
			Transport.ps.endOperation( PerformanceScanner.READING, "vehicle tab");
		}

		if (Transport.conn.isConsultable(FICHE_CONDUCTEUR) && LicenceManager.isExploitationLevel()
				&& ArbreDonnees.typeAffichage == ArbreDonnees.ARBRE_CONDUCTEUR) {
			Transport.ps.startOperation();
			pnlConducteurAgence = new PnlConducteurAgence(current);
			mainPane.addViewPane(pnlConducteurAgence);
			Transport.ps.endOperation( PerformanceScanner.READING, "driver tab");
		}
		if (Transport.conn.isConsultable(FICHE_PLANNING) && LicenceManager.isHRLevel()) {
			Transport.ps.startOperation();
			pnlPlanningAgence = new PnlPlanningAgence(current);
			mainPane.addViewPane(pnlPlanningAgence);
			Transport.ps.endOperation( PerformanceScanner.READING, "planning tab");
		}
		if (Transport.conn.isConsultable(FICHE_TOURNEE) && LicenceManager.isHRLevel()) {
			Transport.ps.startOperation();
			pnlRoundAgency = new PnlRoundAgency(current);
			mainPane.addViewPane(pnlRoundAgency);
			Transport.ps.endOperation( PerformanceScanner.READING, "round tab");
		}
		// Consumption rights are read through ConnexionSettings here, while the other tabs use
		// Transport.conn, and the tab also needs the consumption module in the licence.
		if (ConnexionSettings.getInstance().isConsultable(FICHE_CONSOMMATION)
				&& LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION)) {
			Transport.ps.startOperation();
			getPnlConsoAgence().set( current );
			mainPane.addViewPane(getPnlConsoAgence());
			Transport.ps.endOperation( PerformanceScanner.READING, "consumption tab", "#MFT.afficheAgence# conso : %s"  );
		}
		if( Transport.conn.isConsultable(FICHE_POSITION) && LicenceManager.isExploitationLevel() ) {
			getPnlPositionAgency().set( current );
			mainPane.addViewPane(getPnlPositionAgency());
		}		
		// Restoring the remembered index also triggers loading of that tab through
		// tabPaneListener.
		typeSelection = AGENCY_VIEW;
		mainPane.setSelectedIndex(indexAgencyViewSelected);
		Transport.ps.endOperation(PerformanceScanner.READING, "agency");
	}
	
	/**
	 * Shows only the dashboard, reloaded before being added, when the user may view it; otherwise
	 * the pane stays empty.
	 */
	public void afficheAccueil() {
		Transport.ps.startOperation();
		mainPane.removeAll();// enlever tous les onglets du panel
		if (Transport.conn.isConsultable(FICHE_TABLEAUBORD) ){
			getPnlAccueil().reload();
			mainPane.addViewPane(getPnlAccueil());
		}
		Transport.ps.endOperation(PerformanceScanner.READING, "dashboard");
	}

	/**
	 * Driver view: detail, activity, offences, accident and consumption tabs, in that order, each
	 * gated by rights and, for the last three, by licence level or module.
	 */
	public void afficheConducteur(int driverId) {
		Transport.ps.startOperation();
		TimsLogger.info("#MFT# affichage du conducteur n°"+driverId);
		typeSelection = 0;
		Conducteur current = new Conducteur(driverId);// charger le conducteur
		mainPane.removeAll();// enlever tous les onglets du panel
		if (Transport.conn.isConsultable(FICHE_CONDUCTEUR)) {
			getPnlConducteurC().setConducteur(current);
			mainPane.addViewPane(getPnlConducteurC());
		}
		if (Transport.conn.isConsultable(FICHE_ACTIVITE)) {
			// The activity tab opens on the first day of the week before the driver's last worked
			// day, which is parsed as yyyy-MM-dd.
			getPnlActiviteC().setDB(Transport.bdd, current); // ajout de la base
			// de données aux
			// conducteurs
			getPnlActiviteC().setActiv(
					ConversionTime.getFirstDayOfPreviousWeek(
							ConversionTime.stringToDate(current.getLastWorkedDay(), "yyyy-MM-dd"), 1));
			mainPane.addViewPane(getPnlActiviteC());
		}
		if (Transport.conn.isConsultable(FICHE_INFRACTION)
				&& LicenceManager.isExploitationLevel()) {
			getPnlInfractionC().setConducteur(current);
			mainPane.addViewPane(getPnlInfractionC());
		}
		if( Transport.conn.isConsultable(FICHE_ACCIDENT) && LicenceManager.isModuleEnable(LicenceManager.MODULE_ACCIDENT) ) {
			getPnlAccident().set( current, null );
			mainPane.addViewPane(getPnlAccident());
		}
		// Logs both conditions of the consumption tab so that a missing tab can be explained from
		// the log.
		TimsLogger.debug("Transport.conn.isConsultable(MainFrameTransport.FICHE_CONSOMMATION) = "+Transport.conn.isConsultable(MainFrameTransport.FICHE_CONSOMMATION),"MFT");
		TimsLogger.debug("LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION) = "+LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION),"MFT");
		if( Transport.conn.isConsultable(FICHE_CONSOMMATION) && LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION) ) {
			getPnlConso().setConducteur( current );
			mainPane.addViewPane( getPnlConso() );
		}		
		typeSelection = DRIVER_VIEW;
		mainPane.setSelectedIndex( indexDriverViewSelected );
		Transport.ps.endOperation( PerformanceScanner.READING, "driver" );
	}

	/**
	 * Jumps to tab index 1, which is the activity tab when the detail tab comes first, then forces
	 * a reload for the given day; clearing load makes loadData fetch again instead of reusing what
	 * it holds.
	 */
	public void setActiviteConducteur(String dateJour, String format) {
		mainPane.setSelectedIndex(1);
		pnlActiviteC.setActiv(ConversionTime.stringToDate(dateJour, format));
		pnlActiviteC.load = false;
		pnlActiviteC.loadData();
	}

	/**
	 * Refreshes the activity panel set by the last getPnlActiviteC call.
	 */
	public void majTabC() {
		pnlActiviteC.refresh();
	}

	/**
	 * Vehicle view. The vehicle is reloaded by its own key first so that every tab starts from
	 * fresh data. The I/O, events, speed and calibration tabs are added without any rights check,
	 * and the activity panel is replaced by a new one on every call.
	 */
	public void afficheVehicule(Vehicule vehicle) {
		TimsLogger.info("#MFT# Affichage du véhicule n°"+vehicle.getCleVehicule());
		vehicle.loadById(vehicle.getCleVehicule());

		Transport.ps.startOperation();
		typeSelection = 0;
		mainPane.removeAll();// enlever tous les onglets du panel
		if (Transport.conn.isConsultable(FICHE_VEHICULE) ) {
			getPnlVehicule().setVehicle(vehicle);
			mainPane.addViewPane(getPnlVehicule());
		}
		
		if (Transport.conn.isConsultable(FICHE_ACTIVITE)) {
			pnlActiviteUEV = new PnlActiviteUEV(vehicle);
			getPnlActiviteUEV().setVehicle(vehicle);
			getPnlActiviteUEV().setAffichage( vehicle.getLastDay() );
			mainPane.addViewPane(pnlActiviteUEV);
		}

		getPnlIO().setVehicle( vehicle );
		mainPane.addViewPane(getPnlIO());
		getPnlEventsFaultsUev().setVehicle(vehicle);
		mainPane.addViewPane(getPnlEventsFaultsUev());
		
		getPnlSpeedUEV().setVehicle(vehicle);
		mainPane.addViewPane(getPnlSpeedUEV());
		getPnlEtalonnage().setVehicle( vehicle );
		mainPane.addViewPane(getPnlEtalonnage());

		// 2 is VEHICLE_VIEW; it is set before the accident and consumption tabs are added, not
		// after all tabs as in the other views.
		typeSelection = 2;
		if( Transport.conn.isConsultable(FICHE_ACCIDENT) && LicenceManager.isModuleEnable(LicenceManager.MODULE_ACCIDENT) ) {
			getPnlAccident().set( null, vehicle );
			mainPane.addViewPane(getPnlAccident());
		}
		if( Transport.conn.isConsultable(FICHE_CONSOMMATION) && LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION) ) {
			getPnlConsoVehicule().setVehicle( vehicle );
			mainPane.addViewPane(getPnlConsoVehicule());
		}		
		mainPane.setSelectedIndex(indexVehicleViewSelected);
		Transport.ps.endOperation( PerformanceScanner.READING, "vehicle", "#MFT.afficheVehicule# total : %s" );
	}

	/**
	 * Lazy getters: each panel is built on first request and then reused across selections, with
	 * new data set by the affiche methods.
	 */
	public PnlVehicule getPnlVehicule() {
		if (pnlVehicule == null)
			pnlVehicule = new PnlVehicule();
		return pnlVehicule;
	}

	private PnlActiviteUEV getPnlActiviteUEV() {
		if (pnlActiviteUEV == null)
			pnlActiviteUEV = new PnlActiviteUEV();
		return pnlActiviteUEV;
	}

	/**
	 * Assumes tab index 1 is the vehicle activity tab, which holds when the vehicle detail tab is
	 * present.
	 */
	public void setActiviteVehicule(String dateJour) {
		mainPane.setSelectedIndex(1);
		pnlActiviteUEV.setAffichage(dateJour);
	}

	private PnlEventsFaultsUev getPnlEventsFaultsUev() {
		if (pnlEventsFaultsUev == null)
			pnlEventsFaultsUev = new PnlEventsFaultsUev();
		return pnlEventsFaultsUev;
	}

	public PnlInputOutput getPnlIO() {
		if (pnlInputOutput == null)
			pnlInputOutput = new PnlInputOutput();
		return pnlInputOutput;
	}

	private PnlAccident getPnlAccident() {
		if (pnlAccident == null)
			pnlAccident = new PnlAccident();
		return pnlAccident;
	}

	public PnlEtalonnage getPnlEtalonnage() {
		if (pnlEtalonnage == null)
			pnlEtalonnage = new PnlEtalonnage();
		return pnlEtalonnage;
	}

	private PnlDriverConsumption getPnlConso() {
		if( pnlConsumption == null ) {
			pnlConsumption = new PnlDriverConsumption();
		}
		return pnlConsumption;
	}

	private PnlVehicleConsumption getPnlConsoVehicule() {
		if( pnlVehicleConso == null ) {
			pnlVehicleConso = new PnlVehicleConsumption();
		}
		return pnlVehicleConso;
	}

	private PnlAgencyConsumption getPnlConsoAgence() {
		if( pnlAgencyConsumption == null ) {
			pnlAgencyConsumption = new PnlAgencyConsumption();
		}
		return pnlAgencyConsumption;
	}

	public PnlAgencyPosition getPnlPositionAgency() {
		if( pnlAgencyPosition == null ) {
			pnlAgencyPosition = new PnlAgencyPosition();
		}
		return pnlAgencyPosition;
	}

	/**
	 * About box: licence state, version, limits and enabled modules as HTML. A value of 10000 in
	 * the evaluation or limit fields leaves that line out of the text.
	 */
	public void showAPropo() {
		Object[] opt = { LanguageTranslator.getString("license.reinit"), LanguageTranslator.getString("button.ok") };
		String module = "";
		if( LicenceManager.isModuleEnable( LicenceManager.MODULE_ACCIDENT ) )
			module += LanguageTranslator.getString("licence.activateModule", LanguageTranslator.getString("accident") )+"<br/>";
		if( LicenceManager.isModuleEnable( LicenceManager.MODULE_CONSUMPTION ) )
			module += LanguageTranslator.getString("licence.activateModule", LanguageTranslator.getString("consumption") )+"<br/>";
		String eval = "";
		if( LicenceManager.EVALUATION_LEFT_DAY != 10000 ) {
			String dayLeft = String.valueOf( LicenceManager.EVALUATION_LEFT_DAY );
			eval = "<b>"+LanguageTranslator.getString("license.evaluation", dayLeft) +"</b><br/>";
		}
		String content = "<html>"+eval+LanguageTranslator.getString("main.version", Transport.res.getResourceString("executableVersion"), LicenceManager.getVersionLevel() )+"<br/>" +
		( LicenceManager.COMPANY_AUTHORIZED != 10000 ? LanguageTranslator.getString("license.limit.company", String.valueOf( LicenceManager.COMPANY_AUTHORIZED ) )+"<br/>" : "" ) +
		( LicenceManager.AGENCY_AUTHORIZED != 10000 ? LanguageTranslator.getString("license.limit.agency", String.valueOf( LicenceManager.AGENCY_AUTHORIZED ) )+"<br/>" : "" ) +
		( LicenceManager.DRIVER_AUTHORIZED != 10000 ? LanguageTranslator.getString("license.limit.driver", String.valueOf( LicenceManager.DRIVER_AUTHORIZED ) )+"<br/>" : "" ) +
		module +
		"</html>";
		JLabel version = new JLabel( content );
		JPanel message = new JPanel();
		message.add( version, BorderLayout.NORTH );
		SynchronizedOptionDialog tmp = new SynchronizedOptionDialog( message , LanguageTranslator.getString("main.about"), new ImageIcon( appli.getIconImage() ), opt );
		tmp.run();
		// The reset button comes first in the options, so it maps to YES_OPTION (0). After a
		// second confirmation the stored "Licence" entry is removed from the user's "TIMS"
		// preference node.
		if( tmp.option == JOptionPane.YES_OPTION ) {
			SynchronizedOptionDialog reinit = 
				new SynchronizedOptionDialog(  LanguageTranslator.getString("license.reinit.confirm"), LanguageTranslator.getString("license.reinit"));
			reinit.run();
			if( reinit.option == JOptionPane.YES_OPTION ) {
				Preferences p = Preferences.userRoot().node( "TIMS" );
				p.remove( "Licence" );
			}
		}
	}

	public void showLicence() {
	}

	/**
	 * Opens the scan dialog only if its native library loads; otherwise the error text depends on
	 * whether the JVM is 64-bit.
	 */
	public void createDialogScan() {
		dialogScan = DialogScan.getInstance();
		if( dialogScan.loadLibrary() ) {
			dialogScan.setAgence();
			dialogScan.setVisible(true);
		}
		else {
			MessageSystemManager.error(this, Fonctions.isJava64()?LanguageTranslator.getString("scan.init.64bits" ):LanguageTranslator.getString("scan.init.error" ), LanguageTranslator.getString("generic.initialization" ));
		}
	}

	/**
	 * Creation is refused once the count reaches the licence limit: with a limit of 3 and 3
	 * existing companies, 3 < 3 is false, so error 71 is shown instead of the dialog.
	 */
	public void createDialogNewCompany() {
		if( Societe.loadList( null ).size() < LicenceManager.COMPANY_AUTHORIZED ) {
			DialogCompany pnl2 = new DialogCompany(appli, null);
			pnl2.setVisible(true);
		}
		else
			JOptionPane.showMessageDialog( appli, LanguageTranslator.getString("company.maxExceeded", String.valueOf(LicenceManager.COMPANY_AUTHORIZED)), LanguageTranslator.getString("message.numberedError", "71"), JOptionPane.ERROR_MESSAGE, new ImageIcon( appli.getIconImage() ) );
	}

	/**
	 * Same limit rule for agencies, reported as error 81.
	 */
	public void createDialogAgence() {
		if( Agence.getList().size() < LicenceManager.AGENCY_AUTHORIZED ) {
			DialogCreationAgence tmp = new DialogCreationAgence(this);
			tmp.setVisible(true);
		}
		else
			JOptionPane.showMessageDialog( appli, LanguageTranslator.getString("agency.maxExceeded", String.valueOf(LicenceManager.AGENCY_AUTHORIZED)), LanguageTranslator.getString("message.numberedError", "81"), JOptionPane.ERROR_MESSAGE, new ImageIcon( appli.getIconImage() ) );
	}

	public void createDialogRegion() {
		DialogRegion tmp = new DialogRegion(this);
		tmp.setVisible(true);
	}

	public void createDialogChangerSociete() {
		new DialogCompanyList( this );
	}

	public void createDialogAdministrationProfil() {
		Transport.ps.startOperation();
		DialogAdministrationProfil pnlAdminP = new DialogAdministrationProfil(appli);
		pnlAdminP.setVisible(true);
		Transport.ps.endOperation( PerformanceScanner.READING, "profile admin");
	}

	public void createDialogAdministrationRapport() {
		Transport.ps.startOperation();
		DialogAdministrationRapport pnlAdminR = new DialogAdministrationRapport(appli);
		pnlAdminR.setVisible(true);
		Transport.ps.endOperation( PerformanceScanner.READING, "report admin");

	}

	public void createDialogAdministrationUtilisateur() {
		DialogAdministrationUtilisateur pnlAdminU = new DialogAdministrationUtilisateur(
				appli);
		pnlAdminU.setVisible(true);
	}

	public void createDialogDetailUser() {
		DetailUserConnexion user = new DetailUserConnexion(this);
		user.setVisible(true);
	}

	public PnlDetailConducteur getPnlConducteurC() {
		if (pnlConducteur == null) {
			pnlConducteur = new PnlDetailConducteur();
		}
		return pnlConducteur;
	}

	/**
	 * The activity panel comes from PnlActiviteC's own singleton, re-read on every call and cached
	 * in the public field.
	 */
	public PnlActiviteC getPnlActiviteC() {
		pnlActiviteC = PnlActiviteC.getInstance();
		return pnlActiviteC;
	}

	public PnlInfractionCond getPnlInfractionC() {
		if (pnlInfractionC == null) {
			pnlInfractionC = new PnlInfractionCond();
		}
		return pnlInfractionC;
	}

	public PnlSpeedUEV getPnlSpeedUEV() {

		if (pnlSpeedUEV == null) {
			pnlSpeedUEV = new PnlSpeedUEV();
		}

		return pnlSpeedUEV;
	}

	public PnlAccueil getPnlAccueil() {

		if (pnlAccueil == null)
			pnlAccueil = new PnlAccueil();
		return pnlAccueil;
	}

	/**
	 * Rebuilds the dashboard through afficheAccueil, which empties the tab pane; any data event
	 * that calls this method therefore replaces whatever driver, vehicle or agency tabs were open
	 * with the dashboard.
	 */
	public void majPnlAccueil() {
		getPnlAccueil();
		afficheAccueil();
	}

	/**
	 * Same limit rule for drivers, reported as error 91.
	 */
	public void createDialogConducteur() {
		if( Conducteur.loadList().size() < LicenceManager.DRIVER_AUTHORIZED ) {
			DialogCreationConducteur tmp = new DialogCreationConducteur(this, null);
			tmp.setVisible(true);
		}
		else
			JOptionPane.showMessageDialog( appli, LanguageTranslator.getString("driver.maxExceeded", String.valueOf(LicenceManager.DRIVER_AUTHORIZED)), LanguageTranslator.getString("message.numberedError", "91"), JOptionPane.ERROR_MESSAGE, new ImageIcon( appli.getIconImage() ) );
	}

	public void createDialogVehicule() {
		DialogCreationVehicule vehic = new DialogCreationVehicule(this, null);
		vehic.setVisible(true);
	}

	public void createDialogSupprimerVehicule() {
		DialogSupprimerVehicule pnl = new DialogSupprimerVehicule(this);
		pnl.setVisible(true);
	}

	/**
	 * Starts a new DBox thread for each request.
	 */
	public void createDialogDBox() {
		DBox threadDechargement = new DBox();
		threadDechargement.start();
	}

	public void createDialogDBoxCfg() {
		DialogConfigurationDBox threadDechargement = new DialogConfigurationDBox(
				this);
		threadDechargement.setVisible(true);
	}

	public void createDialogPays() {
		DialogPays pnl = new DialogPays(appli);
		pnl.setBddPays(Transport.bdd);
		pnl.setVisible(true);
	}

	public void createDialogSupprimerSoc() {
		new DialogCompanyList( this );
	}

	public void createDialogSupprimerAgence() {
		DialogSupprimerAgence pnl = new DialogSupprimerAgence(appli);
		pnl.setBddSupprimerSoc(Transport.bdd);
		pnl.setVisible(true);
	}

	public void createDialogSupprimerCond() {
		new DialogSupprimerConducteur( this ).setVisible( true );
	}

	public void createDialogRegleFrais() {
		new DialogTypeFrais(this).setVisible(true);
	}

	public void createDialogTelechargementUEV() {
		Transport.ps.startOperation();
		new DialogTelechargementDonneesUEV(getInstance()).setVisible(true);
		Transport.ps.endOperation( PerformanceScanner.READING, "UEV download");
	}

	public void createDialogTelechargement() {
		Transport.ps.startOperation();
		new DialogTelechargementDonneesConducteur(getInstance()).setVisible(true);
		Transport.ps.endOperation( PerformanceScanner.READING, "card download");
	}

	public void createDialogTypeContrat() {
		DialogTypeContrat pnl = new DialogTypeContrat(this);
		pnl.setVisible(true);
	}

	public void createDialogTypeActivite() {
		test=15;
		DialogTypeActivite typeActivite = new DialogTypeActivite(this);
		typeActivite.setVisible(true);
	}

	public void createDialogTypeJournee() {
		new DialogTypeJournee(this).setVisible(true);
	}

	/**
	 * Pre-filters the calendar on the tree selection when it is a driver or an agency; any other
	 * selection opens it unfiltered.
	 */
	public void createDialogCalendrier() {
		ElementArbre filter = getTree().getSelected();
		Transport.ps.startOperation();
		NewDialogCalendrier cld = new NewDialogCalendrier(this);
		if( filter != null ) {
			if( filter instanceof Conducteur )
				cld.setDriver( (Conducteur)filter );
			if( filter instanceof Agence )
				cld.setAgency( (Agence)filter );
		}
		cld.setVisible(true);
		
		Transport.ps.endOperation( PerformanceScanner.READING, "calendar");
	}

	public void createDialogGlobalCalendrier() {
		Transport.ps.startOperation();
		new DialogGlobalCalendar(this).setVisible(true);
		Transport.ps.endOperation( PerformanceScanner.READING, "calendar");
	}

	public void createDialogPayPeriod() {
		Transport.ps.startOperation();
		new DialogPayPeriod(this).setVisible(true);
		Transport.ps.endOperation( PerformanceScanner.READING, "pay period");
	}

	/**
	 * Closes the oldest open pay period of the selected agency. A real agency (key not 0) must be
	 * selected, and closing by agency is refused when pay_period_close_type is 2; the property
	 * defaults to 1.
	 */
	public void closeAgencyPeriod() {
		if( getTree().getSelected() == null || !(getTree().getSelected() instanceof Agence) || getTree().getSelected().getCle()==0) {
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("payPeriod.noAgencySelected"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		// close type 2: pay periods are closed by region only
		if( Integer.parseInt( System.getProperty( "pay_period_close_type", String.valueOf( 1 ) ) ) == 2 ) {
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("payPeriod.agencyCloseDisabled"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		Agence agency = new Agence( getTree().getSelected().getCle() );
		
		Vector<Agence> toClose = new Vector<Agence>();
		toClose.add(agency);
		// The first period returned for this agency is the one offered for closing; an empty list
		// means nothing is left to close.
		Vector<PayPeriod> list = PayPeriod.loadList( toClose );
		if( list.size()==0 ) {
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("payPeriod.noneToClose"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE );
		}
		else {
			// A period that has not ended yet may be forced closed, or the previous one exported
			// instead, or the whole action cancelled; a period that has ended only needs a
			// confirmation.
			if( list.get(0).getEnd().after(new Date()) ) {
				String[] options = { LanguageTranslator.getString("payPeriod.forceClose", list.get(0).getName()), LanguageTranslator.getString("payPeriod.export"), LanguageTranslator.getString("generics.cancel") };
				int choice = JOptionPane.showOptionDialog(
						this,
						LanguageTranslator.getString("payPeriod.currentPeriod", 
								list.get(0).getName(), 
								ConversionTime.dateToString( list.get(0).getEnd(), "dd/MM/yyyy" )
						),
						LanguageTranslator.getString("generics.alert"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,     //do not use a custom Icon
						options,  //the titles of buttons
						null); //no default selection
				
				switch( choice ) {
				case 0:
					new ActivityToCcmx( toClose, list.get(0) ).start();
					break;
				case 1:
					PayPeriod toExport = null;
					// The export target is the period just before the candidate in
					// PayPeriod.getList() order: for [Jan, Feb, Mar] with Feb as candidate, the
					// loop keeps Jan and stops at Feb. If the candidate is first, toExport stays
					// null.
					for( PayPeriod tmp : PayPeriod.getList() ) {
						if( tmp.equals( list.get( 0 ) ) )
							break;
						toExport = tmp;
					}
					new ActivityToCcmx( toClose, toExport ).start();
					break;
				
				case 2:
				default:
					break;
				
				}
			}
			else {
				if( JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("payPeriod.closeConfirmation", list.get( 0 ).getName() ), LanguageTranslator.getString("message.confirm"), JOptionPane.OK_CANCEL_OPTION )==
						JOptionPane.OK_OPTION ) {
					new ActivityToCcmx( toClose, list.get(0) ).start();
				}
			}
		}
	}
	
	/**
	 * Closes, for a whole region, the first pay period not yet closed by all its agencies. It
	 * needs a real region selected and is refused when pay_period_close_type is 1, which is the
	 * default.
	 */
	public void closeRegionPayPeriod() {
		if( getTree().getSelected() == null || !(getTree().getSelected() instanceof Region) || getTree().getSelected().getCle()==0) {
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("payPeriod.noRegionSelected"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		// close type 1: pay periods are closed by agency only
		if( Integer.parseInt( System.getProperty( "pay_period_close_type", String.valueOf( 1 ) ) ) == 1 ) {
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("payPeriod.regionCloseDisabled"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE );
			return;
		}
		// The summary map gives, for each period, how many of the region's agencies have closed
		// it. With 4 agencies and counts Jan=4, Feb=2, Mar=0, Jan is skipped and Feb is chosen.
		Vector<Agence> agencies = Agence.loadList(null, getTree().getSelected().getCle() );
		HashMap<PayPeriod, Integer> list = PayPeriod.loadResumeList( agencies );
		PayPeriod toClose = null;
		for( PayPeriod tmp : PayPeriod.getList() ) {
			if( list.get( tmp ).intValue() != agencies.size() ) {
				TimsLogger.debug("#MFT.closeRegionPeriod# "+tmp.getName()+" isn't closed for all agencies (only "+list.get( tmp )+" of "+agencies.size()+" closed)");
				toClose = tmp;
				break;
			}
			else  {
				TimsLogger.debug("#MFT.closeRegionPeriod# "+tmp.getName()+" is closed for all agencies");				
			}
		}
		if( toClose == null ) {
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("payPeriod.noneToClose"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE );
		}
		else {
			if( toClose.getEnd().after(new Date()) ) {
				String[] options = { LanguageTranslator.getString("payPeriod.forceClose", toClose.getName()), LanguageTranslator.getString("payPeriod.export"), LanguageTranslator.getString("generics.cancel") };
				int choice = JOptionPane.showOptionDialog(
						this,
						LanguageTranslator.getString("payPeriod.currentPeriod", 
								toClose.getName(), 
								ConversionTime.dateToString( toClose.getEnd(), "dd/MM/yyyy" )
						),
						LanguageTranslator.getString("generics.alert"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,     //do not use a custom Icon
						options,  //the titles of buttons
						null); //no default selection
				switch( choice ) {
				case 0:
					try {
						
						// An optional closer class named by the pay.period.closer property is
						// instantiated by reflection, given the agencies and the period, and
						// started. Status 256 means still running, 1 means success, and any other
						// status is shown with the closer's result text.
						PayPeriodCloser ppc = null;
						String closerClass = System.getProperty( "pay.period.closer", "NONE");
						if( !"NONE".equals( System.getProperty( "pay.period.closer", "NONE" ) ) ) {
							Class c = Class.forName( closerClass );
							ppc = (PayPeriodCloser) c.newInstance();
							ppc.setAgencies(agencies);
							ppc.setPeriod(toClose);
							ppc.start();
							// wait while the closer is processing
							while( ppc.getStatus() == 256) {
								
							}
							if( ppc.getStatus() == 1 ) {
								JOptionPane.showMessageDialog( MainFrameTransport.getInstance(), LanguageTranslator.getString("payPeriod.closeDone" ), LanguageTranslator.getString("message.done" ), JOptionPane.INFORMATION_MESSAGE );
							}
							else {
								JOptionPane.showMessageDialog( MainFrameTransport.getInstance(), ppc.getResult(), LanguageTranslator.getString("error.numberedError", String.valueOf( ppc.getStatus() )), JOptionPane.ERROR_MESSAGE);
							}
						}
						else {
							TimsLogger.warn("No closer set");
						}
						
						
					} catch (ClassNotFoundException ex) {
						ex.printStackTrace();
					} catch (IllegalAccessException ex) {
						ex.printStackTrace();
					} catch (InstantiationException ex) {
						ex.printStackTrace();
					}
				    // The activity export starts after the closer branch whatever its outcome,
				    // including when no closer is configured or the closer class cannot be loaded.
				    new ActivityToCcmx( agencies, toClose ).start();
					break;
				case 1:
					// The previous period is found the same way as in closeAgencyPeriod; with the
					// candidate first in the list, null is passed.
					PayPeriod toExport = null;
					for( PayPeriod tmp : PayPeriod.getList() ) {
						if( tmp.equals( toClose ) )
							break;
						toExport = tmp;
					}
					new ActivityToCcmx( agencies, toExport ).start();
					break;
				
				case 2:
				default:
					break;
				
				}
			}
			else {
				if( JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("payPeriod.closeConfirmation", toClose.getName() ), LanguageTranslator.getString("message.confirm"), JOptionPane.OK_CANCEL_OPTION )==
						JOptionPane.OK_OPTION ) {
					new ActivityToCcmx( agencies, toClose ).start();
				}
			}
		}
	}
	
	public void createDialogRapport() {
		new DialogRapport(appli, Transport.bdd);
	}

	public void createDialogRate() {
		new DialogRate(this).setVisible(true);
	}

	/**
	 * French rules are opened with the key of the country whose name matches the translated
	 * "FRANCE" string; createDialogRSE opens the same dialog with key 0.
	 */
	public void createDialogRF() {
		new OffenceRules( this, Pays.getPays( LanguageTranslator.getString("FRANCE")).getCle() ).setVisible(true);
	}

	public void createDialogRSE() {
		new OffenceRules( this, 0 ).setVisible(true);
	}

	public void createDialogExportVehicule() {
		new DialogExportVehicule(this, Transport.bdd).setVisible(true);
	}

	/**
	 * Imports vehicles from the files picked by VehicleImport.getFile; run() returning false shows
	 * a generic error, true a done message.
	 */
	public void createDialogImportVehicule() {
		File[] tmp = VehicleImport.getFile( LanguageTranslator.getString("export.path"), LanguageTranslator.getString("button.import"), false, null );
		VehicleImport imp = new VehicleImport( tmp );
		if( !imp.run() )
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("message.error"), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE );
		else
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("message.done"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE );
	}

	public void createDialogExportConducteur() {
		new DialogExportConducteur(this, Transport.bdd).setVisible(true);
	}

	/**
	 * Same import flow for drivers through DriverImport.
	 */
	public void importDriver() {
		File[] tmp = DriverImport.getFile( LanguageTranslator.getString("export.path"), LanguageTranslator.getString("button.import"), false, null );
		DriverImport imp = new DriverImport( tmp );
		if( !imp.run() )
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("message.error"), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE );
		else
			JOptionPane.showMessageDialog( this, LanguageTranslator.getString("message.done"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE );
	}

	public void calculInfraction() {
		new DialogInfraction(this).setVisible(true);
	}

	/**
	 * Builds the menu bar from the "menu" resource, a comma-separated list of ids. Each id becomes
	 * key "menu.<id>", whose translation gives the label, and a top menu is added only when
	 * createMenu put at least one item in it. Any exception is logged and the previous bar is
	 * kept.
	 */
	protected void createMenuBar( ) {
		try {
			StringTokenizer menuString = new StringTokenizer( Transport.res.getResourceString("menu"), MENU_SEPARATOR );
			if( menuString.countTokens() == 0 )
				return;
			JMenuBar menuBar = new JMenuBar();
			while( menuString.hasMoreTokens() ) {
				String idMenu = "menu." + menuString.nextToken();
				String translation = LanguageTranslator.getString(idMenu).trim();
				// The mnemonic index is taken before the marker is removed, so it points at the
				// following letter in the cleaned label: "&Fichier" gives index 0, label "Fichier"
				// and mnemonic 'F'.
				int idxMnemo = translation.indexOf( MENU_MNEMO_PREF );
				translation = translation.replace( MENU_MNEMO_PREF, "" );
				JMenu menu = new JMenu( translation );
				if( idxMnemo >= 0 )
					menu.setMnemonic( translation.charAt( idxMnemo ) );
				if( createMenu( menu, idMenu ) > 0 )
					menuBar.add( menu );
			}
			setJMenuBar( menuBar );
		}
		catch( Exception ex ) { 
			TimsLogger.warn("transpo.system.ui.MainFrameTransport.initMenuBar()" + " error");
			ex.printStackTrace();
		}
	}

	/**
	 * Fills one top menu from the comma-separated child keys stored under idMenu, returning how
	 * many items were added at every depth; an error on the list is logged and the count so far is
	 * kept.
	 */
	protected int createMenu( JMenuItem menu, String idMenu ) {
		TimsLogger.verbose("#MFT.createMenu# calling for super.menu "+menu.getText() +" and idMenu "+idMenu );
		int nbMenu = 0;
		try {
			StringTokenizer menuString = new StringTokenizer( Transport.res.getResourceString(idMenu), MENU_SEPARATOR);
			while( menuString.hasMoreTokens() )
				nbMenu += createSubMenu( menu, idMenu + "." + menuString.nextToken() );
		}
		catch( Exception ex ) {
			TimsLogger.warn("\ttranspo.system.ui.MainFrameTransport.createMenu( menu )  : ");
			ex.printStackTrace();
		}
		// At debug level 2 or more the file menu also gets a maintenance item built from the
		// Maintenance action class; it is not included in the returned count.
		if( idMenu.equals("menu.file") && Transport.debug>=2 ) {
			try {
				JMenuItem menuItem = new JMenuItem( "maintenance toute société" );
				AbstractAction act = (AbstractAction) Class.forName("transpo.system.ui.actions.Maintenance").newInstance();
				act.putValue("appli", this);
				act.putValue("bdd", Transport.bdd);
				menuItem.addActionListener( act );
				menuItem.setEnabled( act.isEnabled() );
				menu.add( menuItem );
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		TimsLogger.verbose("#MFT.createMenu# end call for super.menu "+menu.getText() +" and idMenu "+idMenu );
		return nbMenu;
	}
	
	/**
	 * Creates one menu item from the resource stored under idSmenu: type and action class name,
	 * then either version[,module] or right letter, fiche, version[,module]. It returns 1 for the
	 * item plus everything nested under it, or 0 when the item is skipped. Every exception is
	 * caught here, so the declared throws never reaches the caller.
	 */
	protected int createSubMenu( JMenuItem menu, String idSmenu ) throws Exception {
		TimsLogger.info("\t#MFT.createSubMenu# calling for menu "+idSmenu);
		TimsLogger.verbose("\t#MFT.createSubMenu# calling for menu "+idSmenu);
		int nbMenu = 0;

		try {
			String translation = LanguageTranslator.getString(idSmenu).trim();
			int idxMnemo = translation.indexOf( MENU_MNEMO_PREF );
			translation = translation.replace( MENU_MNEMO_PREF, "");

			if( Transport.res.getResourceString( idSmenu ) == null ) {
				TimsLogger.warn("\t#MFT.createSubMenu# "+idSmenu+" has no parameters");
				return 0;
			}
			StringTokenizer parameters = new StringTokenizer( Transport.res.getResourceString( idSmenu ), MENU_SEPARATOR);

			boolean affiche = false;
			int versionMinimum = 0;
			int module = -1;
			if( parameters == null || parameters.countTokens() == 0 ) {
				TimsLogger.warn("\t#MFT.createMenu#submenu error, no parameters whereas 1,2 or 4 was expected for "+idSmenu);
				return 0;
			}

			// With a single token, the second nextToken throws and the outer catch returns 0, so
			// every entry needs at least a type and an action.
			String type = parameters.nextToken();
			String action = parameters.nextToken();
			// Token counts after type and action: none means always shown; one or two mean version
			// and optional module; three or more mean right letter, fiche and version, plus an
			// optional module. Example: "1,DialogX,V,CONDUCTEUR,2" leaves 3 tokens, so the item
			// appears when CONDUCTEUR is viewable and the licence level is at least 2.
			if( parameters.countTokens() == 0 ) {
				affiche = true;
			}
			else if( parameters.countTokens() < 3 ) {
				affiche = true;
				versionMinimum = Integer.parseInt( parameters.nextToken() );
				if( parameters.hasMoreTokens() ) {
					TimsLogger.verbose("\t#MFT.createSubMenu# module enable");
					module = Integer.parseInt( parameters.nextToken() );
				}
			}
			else if( parameters.countTokens() >= 3 ) {
					String fonction = parameters.nextToken();
					String fiche = parameters.nextToken();
					versionMinimum = Integer.parseInt( parameters.nextToken() );
					if( parameters.hasMoreTokens() ) {
						TimsLogger.info("\t#MFT.createSubMenu# module enable");
						TimsLogger.verbose("\t#MFT.createSubMenu# module enable");
						module = Integer.parseInt( parameters.nextToken() );
					}
					// C, V, M and S map to the add, view, modify and delete rights; any other
					// letter leaves affiche false and hides the item.
					if(fonction.equals("C"))
						affiche = Transport.conn.isAjoutable(fiche);
					if(fonction.equals("V"))
						affiche = Transport.conn.isConsultable(fiche);
					if(fonction.equals("M"))
						affiche = Transport.conn.isModifiable(fiche);
					if(fonction.equals("S"))
						affiche = Transport.conn.isSupprimable(fiche);
			}

			// All three must hold: the rights check, a licence level at least versionMinimum, and
			// either no module (-1) or an enabled module.
			if( affiche && versionMinimum <= LicenceManager.getInstance().level && ( module == -1 || LicenceManager.isModuleEnable( module ) ) ) {
				TimsLogger.info("\t#MFT.createSubMenu# creating menu "+idSmenu);
				TimsLogger.verbose("\t#MFT.createSubMenu# creating menu "+idSmenu);
				JMenuItem menuItem = null;
				// Type "2" gives a checkbox item, "1" a plain item and any other value a submenu;
				// every type except "0" then gets an action instance, even a submenu built from an
				// unknown type.
				if( type.equals("2") )
					menuItem = new JCheckBoxMenuItem( translation );
				else if(  type.equals("1")  )
					menuItem = new JMenuItem( translation );
				else
					menuItem = new JMenu( translation );
				if( idxMnemo >= 0 )
					menuItem.setMnemonic( translation.charAt( idxMnemo ) );
					
				// Si ce n'est pas un menu subalterne
				if( !type.equals("0") ) {
					// The action class is loaded by name from transpo.system.ui.actions and
					// receives this frame and the database as "appli" and "bdd" values. The item
					// is enabled as the action reports, and its action command is the translated
					// label.
					AbstractAction act = (AbstractAction) Class.forName("transpo.system.ui.actions."+action).newInstance();
					act.putValue("appli", this);
					act.putValue("bdd", Transport.bdd);
					menuItem.addActionListener( act );
					menuItem.setActionCommand( translation );
					menuItem.setEnabled( act.isEnabled() );
					TimsLogger.info("\t#MFT.createSubMenu# menu "+idSmenu+" created with action "+"transpo.system.ui.actions."+action);
					TimsLogger.verbose("\t#MFT.createSubMenu# menu "+idSmenu+" created with action "+"transpo.system.ui.actions."+action);
				}
				else {
					try {
						// Type "0" submenus read their children from the "<key>.sub" resource and
						// recurse; a submenu whose children are all hidden is still added and
						// counted.
						StringTokenizer subMenus = new StringTokenizer( Transport.res.getResourceString( idSmenu + ".sub" ), MENU_SEPARATOR );
						while( subMenus.hasMoreTokens() )
							nbMenu += createSubMenu( menuItem, idSmenu + "." + subMenus.nextToken() );
					}
					catch( Exception ex ) { 
						TimsLogger.warn("#MFT.createSubMenu# impossible de trouver "+idSmenu+".sub");						
					}
				}
				menu.add( menuItem );
				nbMenu++;
			}
			else {
				TimsLogger.info("\t#MFT.createSubMenu# menu "+idSmenu+" doesn't complete all requirements ("+affiche+","+(versionMinimum <= LicenceManager.getInstance().level)+","+( module == -1 || LicenceManager.isModuleEnable( module ) )+")");
				TimsLogger.verbose("\t#MFT.createSubMenu# menu "+idSmenu+" doesn't complete all requirements ("+affiche+","+(versionMinimum <= LicenceManager.getInstance().level)+","+( module == -1 || LicenceManager.isModuleEnable( module ) )+")");
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		TimsLogger.info("\t#MFT.createSubMenu# end call for menu "+idSmenu);
		TimsLogger.verbose("\t#MFT.createSubMenu# end call for menu "+idSmenu);
		return nbMenu;
	}

	/**
	 * Switches the tree between its display types without touching the toggle buttons.
	 */
	public void refreshTree( int type ) {
		getTree().setType(type);
	}

	/**
	 * Builds two Ccmx reports, time then day, for all agencies plus agency 13 and all drivers,
	 * over a fixed one-month range. The output folder comes from a chooser and stays null when it
	 * is cancelled. Reflection errors are printed; any other error shows report error 6.
	 */
	public void createReport() {
		Vector agency = Agence.loadList( null, 0);
		Agence t = new Agence();t.loadById( 13 );
		agency.add(t);
		
		Vector driver = Conducteur.loadList( 0);
		Conducteur c = new Conducteur(); c.loadById( 242 );
		try {
			
			
			String destination = null;
			JFileChooser choix = new JFileChooser();
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if(choix.showOpenDialog(getInstance())==JFileChooser.APPROVE_OPTION)
				destination = choix.getSelectedFile().getAbsolutePath();

			MasterReport mr = new TimeToCcmxCayon( destination );
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("BEGIN", ConversionTime.stringToDate2("01/09/2010", "dd/MM/yyyy"));
			parameters.put("END", ConversionTime.stringToDate2("30/09/2010", "dd/MM/yyyy"));
			mr.setValues(	
					new ProgressBar(MainFrameTransport.this, "tmp"), 
					new Report(0, "test", "test", "templatePortrait.jrxml", "transport.report.TimeToCcmxCayon", 3, -1, 1), 
					agency, driver, null, parameters );
			mr.process();
			mr = new DayToCcmxCayon( destination );
			mr.setValues(new ProgressBar(MainFrameTransport.this, "tmp"), new Report(0, "test", "test", "templatePortrait.jrxml", "transport.report.DayToCcmxCayon", 3, -1, 1), agency, driver, null, parameters);
			mr.process();
		}
		catch( ClassNotFoundException ex ) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch( Exception ex ) {
			JOptionPane.showMessageDialog( null, LanguageTranslator.getString( "report.error", ex.toString() ), LanguageTranslator.getString( "message.numberedError", String.valueOf( 6 ) ), 2 );

			System.err.println( "erreur de génération rapport " + ex );
			ex.printStackTrace();
		}
	}

	public void createDialogPreferences(){
		new DialogPreferences(this).setVisible(true);
	}

	/**
	 * Fills every vehicle with generated interventions: for types 1 to 5 it inserts 5 to 14
	 * records each (5 + 0..9), dated 30 to 829 days before today (30 + 0..799).
	 */
	public void createInterv() {
		for( Vehicule tmp : Vehicule.loadList( 0) ) {
			for ( int id = 1; id <= 5; id++) {
				int nb = (5+(int)(Math.random() * (10)));
				for( int x = 0; x < nb; x++ ) {
					Date day = new Date();
					// recul aléatoire de la date du jour
					// pour simuler un suivi de plusieurs années
					int minus = (int)(Math.random() * (500+300));
					day = ConversionTime.add(day,Calendar.DAY_OF_MONTH, -(30+minus));
					
					TimsLogger.verbose("adding on "+tmp.getCleVehicule()+" the "+day);
					new Intervention( 0, id, tmp.getCleVehicule(), day, 123000, "sg", 10F, 10F , 0, null).insert();
				}
			}
		}
	}

	/**
	 * Same generation for driver obligations: types 1 to 5, 5 to 14 records each, dated 30 to 529
	 * days back (30 + 0..499).
	 */
	public void createObligation() {
		for( Conducteur tmp : Conducteur.loadList( 0) ) {
			for ( int id = 1; id <= 5; id++) {
				int nb = (5+(int)(Math.random() * (10)));
				for( int x = 0; x < nb; x++ ) {
					Date day = new Date();
					// recul aléatoire de la date du jour
					// pour simuler un suivi de plusieurs années
					int minus = (int)(Math.random() * (300+200));
					day = ConversionTime.add(day,Calendar.DAY_OF_MONTH, -(30+minus));
					
					TimsLogger.verbose("adding on "+tmp.getCleConducteur()+" the "+day);
					new EmployeeObligation( 0, id, tmp.getCleConducteur(), day, null, 60, "lyon", "",  10F, 0, null).insert();
				}
			}
		}
	}

	/**
	 * Queues three fixed local files for upload to the same target with the same false flag.
	 */
	public void testCFSV2() {
		CopyOfCopyFileServeur2.getInstance().add( new File("c:\\test1.JPG\\"), "http://application.vendor.example/upload.php?path=test&check=test", false);
		CopyOfCopyFileServeur2.getInstance().add( new File("c:\\test2.JPG\\"), "http://application.vendor.example/upload.php?path=test&check=test", false);
		CopyOfCopyFileServeur2.getInstance().add( new File("c:\\test3.JPG\\"), "http://application.vendor.example/upload.php?path=test&check=test", false);
	}

	/**
	 * Decodes the chosen files one after another on a new thread so that the window stays
	 * responsive; a failure stops the remaining files and is only logged.
	 */
	public void createDialogDecodeDBox() {
		JFileChooser choix = new JFileChooser();
		choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
		choix.setMultiSelectionEnabled(true);
		choix.setDialogTitle("Selectionner le fichier à decoder");
		choix.setApproveButtonText("decoder");
		if(choix.showOpenDialog(getInstance())==JFileChooser.APPROVE_OPTION){
			new Thread() {
				public void run() {
					try {
						// a name typed in the dialog gives the selected file alone
						for( File selected : choix.getSelectedFiles().length == 0 ? new File[] { choix.getSelectedFile() } : choix.getSelectedFiles() ) {
							JDBox download = new JDBox();
							download.decodeFichier(selected.getAbsolutePath());
						}
					} catch (Exception ex) {
						TimsLogger.warn("mainframetransport.createDialogDecodeDBox(  )  : "+ ex);
						ex.printStackTrace();
					}
				}
			}.start();
		}
	}

	
	/**
	 * Checks table structures against reference files and writes two reports into destinationFile:
	 * "TIMS - ERROR.txt" for reference fields missing in the base and "TIMS - WARNING.txt" for
	 * base fields missing from the reference. If either argument is null, one chosen folder serves
	 * as both.
	 */
	public static void checkDatabase( String structurePath, String destinationFile ) {
		Vector<Societe> tmp = Societe.loadList( null );
		PrintWriter ecrivain = null;
		PrintWriter ecrivainTims = null;
		Vector<String> error = null;
		Vector<String> warning = null;
		FileReader reader = null;
		BufferedReader br = null;
		String ligne = null;
		try {
			if( structurePath == null || destinationFile == null ) {
				JFileChooser choix = new JFileChooser( System.getProperty("user.home") );
				choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				choix.setDialogTitle("Selectionner le reperoire ou se trouvent les structures a respecter");
				choix.setApproveButtonText("Verifier");
				if(choix.showOpenDialog(getInstance())!=JFileChooser.APPROVE_OPTION)
					return;
				structurePath = choix.getSelectedFile().getAbsolutePath();
				destinationFile =  choix.getSelectedFile().getAbsolutePath();
			}
			TimsLogger.debug("TIMS - free : "+Runtime.getRuntime().freeMemory() );
			System.gc();
			error = new Vector<String>();
			warning = new Vector<String>();
			ecrivain = new PrintWriter( new BufferedWriter( new FileWriter( destinationFile + "\\TIMS - ERROR.txt")) );
			ecrivainTims = new PrintWriter( new BufferedWriter( new FileWriter( destinationFile + "\\TIMS - WARNING.txt")) );
			boolean fileExist = true;
			// If the default-base reference file is missing locally, it is downloaded for the
			// version named in the databaseVersion resource; a failed download writes a not-found
			// line to both reports and skips this part.
			if( !new File( structurePath + "\\TimsStructure.txt" ).exists() ) {
				File up = FileManager.getServerFile( "http://www.vendor.example/tims/files/TimsStructure%20-%20"+Transport.res.getResourceString("databaseVersion")+".txt", structurePath + "\\TimsStructure.txt");
				if( up == null ) {
					ecrivain.println( "TimsStructure.txt not found" );
					ecrivainTims.println( "TimsStructure.txt not found" );
					fileExist = false;
				}
			}
			if( fileExist ) {
				
				reader = new FileReader( structurePath + "\\TimsStructure.txt" );
				br = new BufferedReader( reader );
				ligne = "";
				// Each line reads "table;field;field…" and is compared in both directions,
				// ignoring case, with the base's own detail string in the same format. Reference
				// "t_x;a;b" against base "t_x;a;c" gives an error for b and a warning for c; an
				// empty detail means the table does not exist.
				for( ligne = br.readLine(); ligne != null; ligne = br.readLine() ) {
					String[] table = ligne.split( ";" );

					String detail = Transport.bdd.getTableDetails( table[0], BddTransport.getBaseDefault( false ) );
					TimsLogger.debug( table[0]+" => "+detail );
					if( !detail.equals("" )){
						String[] baseTable = detail.split( ";" );
						for( int x=0; x < table.length; x++ ) {
							boolean found = false;
							for( int y=0; y < baseTable.length; y++ ) {
								if( table[x].equalsIgnoreCase( baseTable[y] ) ) {
									found = true;
									break;
								}
							}
							if( !found ) {
								error.add( table[0]+" => "+table[x]+" : champ non trouvé dans la base." );
							}
						}
						for( int x=0; x < baseTable.length; x++ ) {
							boolean found = false;
							for( int y=0; y < table.length; y++ ) {
								if( baseTable[x].equalsIgnoreCase( table[y] ) ) {
									found = true;
									break;
								}
							}
							if( !found ) {
								warning.add( baseTable[0]+" => "+baseTable[x]+" : champ dans la base non repertorié dans la structure." );
							}
						}
					}
					else 
						error.add( table[0]+" doesn't exist" );

				}
				if( error.size() != 0 ) {
					ecrivain.println( "\r\nError for "+BddTransport.getBaseDefault( false ) );
					for( int v=0; v<error.size(); v++ )
						ecrivain.println( error.get(v));
				}
				if( warning.size() != 0 ) {
					ecrivainTims.println( "\r\nWarning for "+BddTransport.getBaseDefault( false ) );
					for( int v=0; v<warning.size(); v++ )
						ecrivainTims.println( warning.get(v));
				}
				error.clear();
				error = null;
				warning.clear();
				warning = null;

				reader.close();
				br.close();
				reader = null;
				br = null;
			}
			// Then each company's database is opened in turn and checked against DBStructure.txt,
			// with results grouped under the company name. If that file can neither be found nor
			// downloaded, the loop stops for all remaining companies.
			for( int u=0; u < tmp.size(); u++ ) {

				// changeDB is called with false here, whereas the constructor passes true.
				Transport.bdd.changeDB( tmp.get(u).getNomSociete(), false );
				TimsLogger.debug( tmp.get(u).getNomSociete()+" - free : "+Runtime.getRuntime().freeMemory() );
				System.gc();
				error = new Vector<String>();
				warning = new Vector<String>();

				if( !new File( structurePath + "\\DBStructure.txt" ).exists() ) {
					File up = FileManager.getServerFile( "http://www.vendor.example/tims/files/DBStructure%20-%20"+Transport.res.getResourceString("databaseVersion")+".txt", structurePath + "\\DBStructure.txt");
					if( up == null ) {
						ecrivain.println("DBStructure.txt not found");
						ecrivainTims.println("DBStructure.txt not found");
						break;
					}
				}
				reader = new FileReader( structurePath + "\\DBStructure.txt" );
				br = new BufferedReader( reader );
				ligne = "";
				for( ligne = br.readLine(); ligne != null; ligne = br.readLine() ) {
					String[] table = ligne.split( ";" );

					String detail = Transport.bdd.getTableDetails( table[0], tmp.get(u).getNomBase() );
					TimsLogger.debug( table[0]+" => "+detail );
					if( !detail.equals("" )){
						String[] baseTable = detail.split( ";" );
						for( int x=0; x < table.length; x++ ) {
							boolean found = false;
							for( int y=0; y < baseTable.length; y++ ) {
								if( table[x].equalsIgnoreCase( baseTable[y] ) ) {
									found = true;
									break;
								}
							}
							if( !found ) {
								error.add( table[0]+" => "+table[x]+" : champ non trouvé dans la base." );
							}
						}
						for( int x=0; x < baseTable.length; x++ ) {
							boolean found = false;
							for( int y=0; y < table.length; y++ ) {
								if( baseTable[x].equalsIgnoreCase( table[y] ) ) {
									found = true;
									break;
								}
							}
							if( !found ) {
								warning.add( baseTable[0]+" => "+baseTable[x]+" : champ dans la base non repertorié dans la structure." );
							}
						}
					}
					else {
						error.add( table[0]+" doesn't exist" );
					}
				}
				if( error.size() != 0 ) {
					ecrivain.println( "\r\nError for "+tmp.get(u).getNomSociete() );
					for( int v=0; v<error.size(); v++ )
						ecrivain.println( error.get(v));
					ecrivain.flush();
				}
				if( warning.size() != 0 ) {
					ecrivainTims.println( "\r\nWarning for "+tmp.get(u).getNomSociete() );
					for( int v=0; v<warning.size(); v++ )
						ecrivainTims.println( warning.get(v));
					ecrivainTims.flush();
				}
				error.clear();
				error = null;
				warning.clear();
				warning = null;

				reader.close();
				br.close();
				reader = null;
				br = null;
			}
			ecrivain.close();
			ecrivainTims.close();
		} catch (Exception ex) {
			TimsLogger.warn("MainFrameTransport.checkDatabase(  )  : "+ ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the two reference files that checkDatabase reads: DBStructure.txt from every table of
	 * the current base, and TimsStructure.txt from the application tables of the default base, one
	 * detail line per table. Errors are only logged.
	 */
	public void createDatabaseStructure() {
		try {
			JFileChooser choix = new JFileChooser( System.getProperty("user.home") );
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			choix.setDialogTitle("Selectionner le fichier de structure");
			choix.setApproveButtonText("Générer");
			if(choix.showOpenDialog(getInstance())!=JFileChooser.APPROVE_OPTION)
				return;
			PrintWriter ecrivain = new PrintWriter( new BufferedWriter( 
							new FileWriter( choix.getSelectedFile().getAbsolutePath()+"\\DBStructure.txt")) );
			PrintWriter ecrivainTims = new PrintWriter( new BufferedWriter( 
					new FileWriter( choix.getSelectedFile().getAbsolutePath()+"\\TimsStructure.txt")) );
			Vector<String> table = Transport.bdd.getTableListe();
			for( int x=0; x < table.size(); x++ ) {
				ecrivain.print( Transport.bdd.getTableDetails( table.get(x), null )+"\r\n" );
				ecrivain.flush();
			}
			Vector<String> timsTable = Transport.bdd.getTimsTableListe();
			for( int x=0; x < timsTable.size(); x++ ) {
				ecrivainTims.print( Transport.bdd.getTableDetails( timsTable.get(x), BddTransport.getBaseDefault( false ))+"\r\n" );
				ecrivainTims.flush();
			}
			ecrivain.close();
			ecrivainTims.close();
		} catch (Exception ex) {
			TimsLogger.warn("MainFrameTransport.checkDatabase(  )  : "+ ex);
		}
	}

	/**
	 * Writes soc.sql in the working directory with one tuple per user not restricted to an agency.
	 * The first number is the user's position in the full list plus one, so restricted users leave
	 * gaps: if the first user is restricted and the second is not, the first line starts with
	 * "(2,".
	 */
	public void writeForUser() {
		PrintWriter fichier;
		try {
			fichier = new PrintWriter( new BufferedWriter( new FileWriter("soc.sql") ) );
			Vector<Utilisateur> users = Utilisateur.list( "" );
			for( int z=0; z < users.size(); z++ ) {
				if( !users.get(z).isRestreintAgence() )
					fichier.println("("+(z+1)+","+users.get(z).getCleUser()+","+users.get(z).getCleAgence()+",0)");
			}
			fichier.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Recomputes service times for each listed driver id over a fixed range: load the activity,
	 * calculate, save. A failure on one driver is printed and the loop goes on.
	 */
	public void serviceRecalculation()  {
		String begin = "2008-10-30";
		String end = "2012-01-17";

		Integer[] toCalc = { 95 };
		
		for( int driverId : toCalc ) {
			
			TimsLogger.debug("serviceRecalculation "+driverId+" "+begin+" "+end);
			try {
				TraitementTempsService tts = new TraitementTempsService( driverId, begin, end, true );
				tts.loadActivite();
				tts.calculService();
				tts.saveListe();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Recomputes service for each [driver id, day] pair returned by getOtherActivity, using that
	 * day as both start and end of the range.
	 */
	public void serviceCalculation() {
		Vector<String[]> tmp = Transport.bdd.getOtherActivity();
		TimsLogger.debug( tmp.size()+" jours" );
		for( int i = 0; i < tmp.size(); i++ ) {
			TimsLogger.verbose("Calcul pour "+tmp.get(i)[0]+" le "+tmp.get(i)[1]);
			try {
				TraitementTempsService tts = new TraitementTempsService( Integer.parseInt(tmp.get(i)[0]), tmp.get(i)[1], tmp.get(i)[1], true );
				tts.loadActivite();
				tts.calculService();
				tts.saveListe();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Lets other windows place themselves above the tray; 0 before the tray exists.
	 */
	public int getTrayHeight() {
		if( trayLine == null )
			return 0;
		return trayLine.getHeight();
	}

	/**
	 * Closing sequence. Without the URL property, and with auto.save.activation left at "1", a
	 * backup prompt appears once more days than auto.save.frequency (21 by default) have passed
	 * since auto.save.date. That date is created as today when missing.
	 */
	@Override
	public void exit() {
		if( System.getProperty( "URL" ) == null && System.getProperty( "auto.save.activation", "1").equals("1")) {
			Configuration cfg = new Configuration( true );
			if( !cfg.load( "auto.save.date" )) {
				TimsLogger.error("MFT.exit# create auto.save.date parameter");
				cfg = new Configuration( true, 0, "auto.save.date", ConversionTime.dateToStringDb( new Date() ), true, false );
				cfg.insert();
			}
			Date day = ConversionTime.stringToDateDb( cfg.getEval() );
			String[] options = new String[] { LanguageTranslator.getString("generics.yes" ), LanguageTranslator.getString("generics.no" ), LanguageTranslator.getString("generics.later" )};
			if( ConversionTime.getDaysBetween( ConversionTime.stringToDateDb( cfg.getEval() ), new Date() ) 
					> Integer.parseInt( System.getProperty( "auto.save.frequency", "21" ) ) ) {
				SynchronizedOptionDialog save = new SynchronizedOptionDialog( LanguageTranslator.getString("generics.save.outdated", ConversionTime.dateToStringFr( day ) ), LanguageTranslator.getString("generics.save" ), options );
				save.run();
				// Yes returns at once: saveData runs the backup, and the worker calls exit() again
				// on success, which then finds today's date and closes. If the folder chooser is
				// cancelled, nothing closes and the application stays open.
				if( save.getOption() == 0 ) {
					saveData();
					return;
				}
				else if( save.getOption() == 2 ) {
					Date next = ConversionTime.addDay( new Date(), Integer.parseInt( System.getProperty( "auto.save.frequency", "21" ) ) );
					String sNext = ConversionTime.dateToStringDb( next );
					TimsLogger.info("MFT.exit# ask for later save... set "+sNext);
					cfg.setEval( sNext );
					cfg.update();
				}
			}
		}
		// Connections are closed before waiting on copying, and the progress window stays up until
		// the counter reaches 0.
		ProgressBarIndetermine tmp = new ProgressBarIndetermine( this, LanguageTranslator.getString("main.closing" ) );
		tmp.setVisible( true );
		ConnexionSettings.getInstance().closeConnexion();
		BddTransport.closeConnection();
		
		// on vérifie que l'on est pas en train de copier un document
		while( copying != 0 ) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		tmp.dispose();
		System.gc();
		System.exit(0);
	}

	/**
	 * Asks for a destination folder and runs the backup on a SaveWorker thread with a progress
	 * bar; cancelling the chooser does nothing.
	 */
	public void saveData( ) {
		JFileChooser choix = new JFileChooser( System.getProperty("user.home") );
		choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		choix.setDialogTitle(LanguageTranslator.getString("save.destination" ));
		choix.setApproveButtonText(LanguageTranslator.getString("button.save" ));
		if(choix.showOpenDialog(getInstance())!=JFileChooser.APPROVE_OPTION)
			return;
		
		pg = new ProgressBar( this, LanguageTranslator.getString( "save.processing" ) );
		pg.setVisible( true );
		SaveWorker saver = new SaveWorker( choix.getSelectedFile() );
		saver.start();
	}
	
	/**
	 * Backup thread. It reports progress by firing property changes on the enclosing frame, since
	 * Thread has no firePropertyChange of its own, and the listener added in its constructor
	 * forwards "progress" and "label" events to the progress bar on the event thread.
	 */
	class SaveWorker extends Thread {

		File to = null;

		public SaveWorker( File to ) {
			this.to = to;
			MainFrameTransport.this.addPropertyChangeListener( new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					
					// The old value passed by majUI is null, so every event reaches this listener
					// even when the new value repeats.
					if( "progress".equals( evt.getPropertyName() ) ) {
						SwingUtilities.invokeLater( new Runnable() {
							@Override
							public void run() {
								TimsLogger.debug("#SaveWorker.propertyChange# update progress ... "+evt.getNewValue());
								if( !pg.isVisible() )
									pg.setVisible( true );
								pg.setValue( ((Integer)evt.getNewValue()).intValue() );						
							}
						});
					}
					if( "label".equals( evt.getPropertyName() ) ) {
						SwingUtilities.invokeLater( new Runnable() {
							@Override
							public void run() {
								TimsLogger.debug("#SaveWorker.propertyChange# update label ... "+evt.getNewValue());
								if( !pg.isVisible() )
									pg.setVisible( true );
								pg.setString(  (String) evt.getNewValue() );						
							}
						});
					}
				}
				
			});
		}

		@Override
		public void run() {
			doSave( );
		}

		
		/**
		 * Dumps the database, then copies the archive folder over progress 0 to 100. On success
		 * the event thread hides the bar, stores today as auto.save.date and calls exit() again.
		 * On failure an error is shown and the application stays open; the bar is hidden in both
		 * cases.
		 */
		public void doSave( ) {
			TimsLogger.debug("#SaveWorker.doInBackground# Sauvegarde en cours...");
			try {
				backupDatabase( to );
				backupFiles( null, to, 0, 100 );
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pg.setVisible( false );
						Configuration cfg = new Configuration( true );
						cfg.load( "auto.save.date" );
						cfg.setEval( ConversionTime.dateToStringDb( new Date()) );
						cfg.update();
						MainFrameTransport.getInstance().exit();
					}
				});
			}
			catch( Exception ex ) {
				MessageSystemManager.error(MainFrameTransport.getInstance(), LanguageTranslator.getString("save.error", ex.getMessage() ), LanguageTranslator.getString("save.failed" ));
				ex.printStackTrace();
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pg.setVisible( false );
				}
			});
		}
				
		/**
		 * Recursively copies from into to, skipped when the URL property is set; from defaults to
		 * the archive directory and to to a chosen folder. Each entry gets an equal share of the
		 * progress range: 0 to 100 over 4 entries gives steps of 25, and a subfolder at index 1
		 * spreads its own entries over 25 to 50.
		 */
		public void backupFiles( File from, File to, double progressStart, double progressEnd) throws Exception {
			if( System.getProperty( "URL" ) != null )
				return;
			if( from == null )
				from = new File( FileManager.ARCHIVE_DIRECTORY );
			majUI( "Sauvegarde du répertoire "+from.getAbsolutePath() );
			if( to == null ) {
				JFileChooser choix = new JFileChooser( System.getProperty("user.home") );
				choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				choix.setDialogTitle(LanguageTranslator.getString("save.destination" ));
				choix.setApproveButtonText(LanguageTranslator.getString("button.save" ));
				if(choix.showOpenDialog(MainFrameTransport.getInstance())!=JFileChooser.APPROVE_OPTION)
					return;
				to = choix.getSelectedFile().getAbsoluteFile();
			}
			// Copying a folder onto itself would make the recursion read its own output, so this
			// case is rejected.
			if( to.equals( from ))
				throw new Exception("Same source/destination");
			if( !to.exists() ) {
				to.mkdirs();
			}
			File[] files = from.listFiles();
			if( files.length==0)
				return;
			double step = (progressEnd-progressStart)/files.length;
			for ( int i = 0; i < files.length; i++ ) {
				File file = files[i];
				double progress = progressStart + i*step;
				majUI( progress );
				
				File dest = new File( to, file.getName() );
				if( file.isFile() ) {
					// An existing target file is deleted first, so the copy replaces it.
					if( dest.exists() )
						dest.delete();
					Fonctions.copy( file.getAbsolutePath(), new File( to, file.getName() )
							.getAbsolutePath() );
				}
				if( file.isDirectory() ) {
					File to2 = new File( to, file.getName() );
					if (!to2.exists()) {
						to2.mkdirs();
					}
					backupFiles( file, to2, progress, progress + step );
				}
			}
		}
		
		/**
		 * Dumps the "tims" database with the mysqldump bundled under user.dir into
		 * <destination>\database\save.sql; skipped when the URL property is set. It fails when the
		 * executable is absent and returns the destination folder, or null when the chooser is
		 * cancelled.
		 */
		public File backupDatabase( File destinationFile ) throws Exception {
			if( System.getProperty( "URL" ) != null )
				return null;
			if( destinationFile == null ) {
				JFileChooser choix = new JFileChooser( System.getProperty("user.home") );
				choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				choix.setDialogTitle(LanguageTranslator.getString("save.destination" ));
				choix.setApproveButtonText(LanguageTranslator.getString("button.save" ));
				if(choix.showOpenDialog(MainFrameTransport.getInstance())!=JFileChooser.APPROVE_OPTION)
					return null;
				destinationFile = choix.getSelectedFile();
			}
			majUI( "Sauvegarde de la base de données, cette opération peut prendre plusieurs minutes");
			String mysqlExePath = System.getProperty("user.dir", "C:\\Program Files (x86)\\Tims")+"\\mysql\\bin\\mysqldump.exe";
			if( !new File( mysqlExePath).exists() )
				throw new Exception("Cannot find mysqldump at "+mysqlExePath);
			String[] cmd = new String[]{ 
					System.getProperty("user.dir", "C:\\Program Files (x86)\\Tims")+"\\mysql\\bin\\mysqldump.exe", 
					"-uroot",
					"-P3309",
					"tims" };
			File saveFile = new File(destinationFile + "\\database\\save.sql");
			// Only the folder has to exist; the PrintStream passed below creates or truncates
			// save.sql itself.
			if( !saveFile.getParentFile().exists() ) {
				saveFile.getParentFile().mkdirs();
				saveFile.createNewFile();
			}
			// The password goes to mysqldump in its environment, not on its command line.
			Fonctions.executeScript(cmd, Map.of("MYSQL_PWD", System.getProperty("PASSWORD", "DB_PASSWORD")), true, new PrintStream( destinationFile + "\\database\\save.sql" ));
			return destinationFile;
		}	
		 
		 /**
		  * Integers and doubles become "progress" events, with doubles truncated so that 37.9
		  * gives 37; strings become "label" events and other types are ignored.
		  */
		 private void majUI ( Object value ) {
		 	if( value instanceof Integer )
		 		firePropertyChange( "progress", null, (Integer)value );		 		
		 	if( value instanceof Double )
		 		firePropertyChange( "progress", null, Integer.valueOf( ((Double)value).intValue() ) );		 		
		 	if( value instanceof String )
		 		firePropertyChange( "label", null, value.toString() );		 		
		 }
	}
}
