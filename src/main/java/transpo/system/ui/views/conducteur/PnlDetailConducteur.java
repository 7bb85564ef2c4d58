/*
 * Swing panel that shows one driver's record and lets the user edit it: personal details, company
 * and HR settings, driver card data, licence dates, attachments, card downloads and employee
 * obligations. The caller passes a Conducteur to setConducteur. loadData then runs loadConducteur
 * once per driver, pushing the record's values into widgets that are built lazily. enregistrer
 * validates the form through check and writes every field back in one compareAndUpdate call. Which
 * sub-panels and buttons exist is decided once, while the constructor builds the widget tree, from
 * ConnexionSettings rights, the HR licence level and the driver.photo.visible system property.
 * Database events rebuild the lookup combo boxes, and file and photo work runs on background
 * threads that report through corner notifications.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.ui.WaiterLayerUI;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverAnalyticCode;
import fr.bradevio.data.bdd.DriverAttachment;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.GlobalCalendar;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.TypeContrat;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMDownload;
import transpo.system.ui.modele.LMDriverAttachment;
import transpo.system.ui.modele.LMSavableFile;
import transpo.system.ui.modele.TMObligation;
import transpo.system.ui.renderer.ObligationTableRenderer;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogTypeContrat;
import transpo.system.ui.views.sync.SynchronizedMessage;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.messaging.StringMessage;


/**
 * Implements Observer so it can receive both LanguageTranslator notifications and PhotoUpdater
 * results, and DataListener so it can receive database change events. Both registrations happen in
 * the constructor.
 */
public class PnlDetailConducteur extends ViewPanel implements Observer, DataListener
{
   
    private static final long serialVersionUID = 1L;
    private JPanel pnlConducteur = null;
    private JLabel lblNom = null;
    private JLabel lblPrenom = null;
    private JTextField txtNom = null;
    private JTextField txtPrenom = null;
    private JLabel lblTel1 = null;
    private JLabel lblTel2 = null;
    private JTextField txtDomicile = null;
    private JTextField txtMobile = null;
    private JTextField txtNaissance = null;
    private JLabel lblNaissance = null;
    private JPanel pnlAdresse = null;
    private JLabel lblRue = null;
    private JLabel lblCP = null;
    private JTextField txtCP = null;
    private JLabel lblVille = null;
    private JTextField txtVille = null;
    private JPanel pblInfosComplementaires = null;
    private JPanel pnlSociete = null;
    private JPanel pnlRH;
    private JLabel lblAgence = null;
    private JComboBox<Agence> cbAgence = null;
    private JLabel lblMatricule = null;
    private JTextField txtMatricule = null;
    private JLabel lblDateEntree = null;
    private JLabel lblCode = null;
    private JTextField txtCode = null;
    private JPanel pnlInformationsCarte = null;
    private JLabel lblNumeroCarte = null;
    private JTextField txtNumeroCarte = null;
    private JLabel lblDelivrance = null;
    private JLabel lblDate = null;
    private JTextField txtDelivrance = null;
    private JTextField txtExpiration = null;
    private JLabel lblDateSortie = null;
    private JLabel lblDateVisiteMedicale = null;
    private JLabel lblDateFimoFco;
    private JTextField txtDateEntree = null;
    private JTextField txtDateSortie = null;
    private JTextField txtVisiteMedicale = null;
    private JTextField txtFimoFco;
    private JPanel pnlDateSoc = null;
    private JPanel pnlPpl = null;
    private JLabel lblTypePersonnel = null;
    private JLabel lblTypePaie = null;
    private JLabel lblCalendrier = null;
    private JLabel lblTypeCond = null;
    private JComboBox cbTypePersonnel = null;
    private JComboBox<TypeContrat> cbTypeContrat = null;
    private JComboBox<GlobalCalendar> cbCalendrier = null;
    private JComboBox<String> cbTypeCond = null;
    private JPanel pnlDechargement = null;
    private JPanel pnlInfosCarte = null;
    private JScrollPane jspDechargement = null;
    private JList listDechargement = null;
    /**
     * Driver currently shown. setConducteur replaces it. loadConducteur, the load buttons, the
     * file helpers and the obligation table all dereference it directly, so they need a driver set
     * first. Only getDetailConducteur falls back to creating an empty Conducteur.
     */
    private Conducteur detailConducteur = null;
    private JTextPane txtAdresse = null;
    private JPanel pnlBtn = null;
    private JButton btnEnregistrer = null;
    private JLabel lblSecuriteSociale = null;
    private JTextField txtSecuriteSociale = null;
    private JButton btnAddTypePersonnel = null;
    private JButton btnAddTypePaie = null;
    private JButton btnAddCalendrier = null;
    private ImageIcon imgAdd = null;
    private Fmresources res = null;
    private JButton btnCharger = null;
    private JButton btnExport = null;
    private JPanel pnlPermis = null;
    private JTextDate txtB = null;
    private JTextDate txtC = null;
    private JTextDate txtCE = null;
    private JTextDate txtD = null;
    private JTextDate txtDE = null;
    private JLabel lblNumero = null;
    private JTextField txtNumero = null;
    private JLabel lblDateVisiste = null;
    private JTextField txtVisite = null;
    private JCheckBox cbD = null;
    private JLabel lblTaux = null;
    private JTextField txtTx = null;
    private JCheckBox cbTravailNuit = null;
    private JTextField txtKey = null;
    private JLabel lblKey = null;
    private JComboBox cbNightDay = null;
    private JLabel lblTypeCond2 = null;
    private JLabel lblQuaCard = null;
    private JTextField txtQuaCardNumber = null;
    private JLabel lblAdr = null;
    private JLabel lblCaces = null;
    private JTextField txtAdr = null;
    private JTextField txtCaces = null;
    private JLabel lblMemState = null;
    private JComboBox cbCountry = null;
    private JCheckBox cbRenewalPending = null;
    private JPanel pnlObligation = null;
    private JScrollPane jspTbl = null;
    private JTable tblObl = null;
    private JButton btnAddObligation = null;
    private JButton btnUpdateObligation = null;
    private JButton btnDeleteObligation = null;
    private JPanel pnlBtnEmp = null;
    private JCheckBox cbLast = null;
    private JLabel lblAnalyticCode = null;
    private JFittedComboBox cbAnalyticCode = null;
    private JButton btnAddAnalyticCode = null;
    private JCheckBox cbMonthPaid = null;
    private JPanel pnlRight = null;
    private JPanel pnlAttachment = null;
    private JScrollPane jspAttachment = null;
    private JList listAttachment = null;
    private JButton btnLoadAttachment = null;
    private JButton btnAddAttachment = null;
    private JButton btnExportAttachment = null;
    private JButton btnShowAttachment = null;
    private JButton btnDeleteAttachment = null;
    private JCheckBox cbExpensesAllowance = null;
    private JLabel lblTel3 = null;
    private JTextField txtTel3 = null;
    private JLabel lblMail = null;
    private JTextField txtMail = null;
    private JLabel lblBirthPlace = null;
    private JTextField txtBirthPlace = null;
    private JLabel lblPhoto = null;
    
   /**
    * Waiter overlay wrapped around the photo panel in getPnlRight. refreshPhoto turns it on before
    * a background image load and off after the icon is set.
    */
   final WaiterLayerUI layerUI = new WaiterLayerUI();
    
    @Override
    public String getViewName() {
        // Tab title, taken from the translation table.
        return LanguageTranslator.getString("generics.information");
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void close() {
        
    }

    @Override
    public String getMnemo() {
        return "";
    }

    /**
     * Rebuilds lookup combo boxes when their source table changes. Each block installs a fresh
     * model from the database list. If a driver is loaded, it then reselects the driver's stored
     * key through the model's getLabel, so an edit made elsewhere does not leave the form with a
     * stale or empty choice. An event on t_societe matches every block and reloads all five
     * combos. Events that are not BddEvent are ignored.
     */
    @Override
    public void changeUpdate(DataEvent dataEvent)
    {
        if(dataEvent instanceof BddEvent)
        {
            BddEvent e = (BddEvent)dataEvent;
            if(e.getTable().equals("type_contrat") ||   e.getTable().equals("t_societe"))
            {
                // The translated "none" label gives the model an entry for an unset contract type.
                // check refuses to save while the selected key is 0.
                getCbTypeContrat().setModel(new ComboBoxModel(TypeContrat.loadList(), false, LanguageTranslator.getString("generics.none")));
                if(detailConducteur != null)
                    getCbTypeContrat().setSelectedItem(((ComboBoxModel)getCbTypeContrat().getModel()).getLabel(detailConducteur.getCleTypeContrat()));
            }
            if(e.getTable().equals("EMPLOYEE_TYPE") ||   e.getTable().equals("t_societe"))
            {
                getCbTypePersonnel().setModel(new ComboBoxModel(EmployeeType.getList(),false, LanguageTranslator.getString("generics.none")));
                if(detailConducteur != null)
                    getCbTypePersonnel().setSelectedItem(((ComboBoxModel)getCbTypePersonnel().getModel()).getLabel(detailConducteur.getCleTypePersonnel()));
            }
            // Reselecting the agency can fire the agency item listener, which may move the
            // calendar to the agency's default. On a t_societe event the calendar block below then
            // runs too and puts back the driver's own calendar.
            if(e.getTable().equals("t_agence") ||   e.getTable().equals("t_societe"))
            {
                // The agency model is built with true and no empty label, unlike the other four
                // lookup combos here.
                getCbAgence().setModel(new ComboBoxModel(Agence.getList(),true, null));
                if(detailConducteur != null)
                    getCbAgence().setSelectedItem(((ComboBoxModel)getCbAgence().getModel()).getLabel(detailConducteur.getCleAgence()));
            }
            if(e.getTable().equals("CALENDAR") ||   e.getTable().equals("t_societe"))
            {
                getCbCalendrier().setModel(new ComboBoxModel(GlobalCalendar.loadList(),false, LanguageTranslator.getString("generics.none")));
                if(detailConducteur != null)
                    getCbCalendrier().setSelectedItem(((ComboBoxModel)getCbCalendrier().getModel()).getLabel(detailConducteur.getCalendarId()));
            }
            if(e.getTable().equals("DRIVER_ANALYTIC_CODE") ||   e.getTable().equals("t_societe"))
            {
                getCbAnalyticCode().setModel(new ComboBoxModel(DriverAnalyticCode.getList(),false, LanguageTranslator.getString("generics.none")));
                if(detailConducteur != null)
                    getCbAnalyticCode().setSelectedItem(((ComboBoxModel)getCbAnalyticCode().getModel()).getLabel(detailConducteur.getAnalyticCodeId()));
            }
        }
    }
    
    /**
     * Called for language changes and for photo results. Only a PhotoUpdater notification changes
     * the view: its argument is the new icon, which goes straight onto the photo label. Other
     * sources only produce the verbose log line. PhotoUpdater notifies from its own thread, so
     * this method runs on that thread, not on the event dispatch thread.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        TimsLogger.verbose("#"+getClass()+".update# a faire");
        if(o instanceof PhotoUpdater)
        {
            TimsLogger.debug("#"+getClass()+".update# La photo a changé ! ");
            if(arg==null || !(arg instanceof ImageIcon))
                TimsLogger.debug("#"+getClass()+".update# Ce n'est pas une photo ?! null = "+(arg==null));
            
            getLblPhoto().setIcon((ImageIcon)arg);
        }
    }
    
    /**
     * Builds the whole widget tree immediately through initialize. No driver data is shown until
     * setConducteur and loadData are called. Joining the database listener list after initialize
     * means every combo box already exists when changeUpdate first runs.
     */
    public PnlDetailConducteur() {
        super();
        LanguageTranslator.getInstance().addObserver(this);
        initialize();
        Transport.bdd.addDataListener(this);
    }

    private void initialize()
    {
        // The scroll pane is pinned to 1000 by 500 pixels as minimum, preferred and maximum size.
        // Content larger than that scrolls instead of growing the view.
        setLayout(new GridBagLayout());

        JScrollPane jsp = new JScrollPane();
        jsp.setMaximumSize(new Dimension(1000, 500));
        jsp.setPreferredSize(new Dimension(1000, 500));
        jsp.setMinimumSize(new Dimension(1000, 500));
        jsp.setViewportView(getPnlPpl());
        add(jsp, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.VERTICAL, GridBagConstraints.NORTHWEST, null));
    }

    /**
     * Builds the personal block once and returns the same instance afterwards, as every get*
     * method here does. Name, first name and mail sit in the two left columns, the phone and
     * identity sub-panel to their right, and the address panel below.
     */
    private JPanel getPnlConducteur()
    {
        if(pnlConducteur == null)
        {
            lblPrenom = new JLabel(LanguageTranslator.getString("user.firstName"));
            lblNom = new JLabel(LanguageTranslator.getString("user.lastName"));
            lblMail = new JLabel(LanguageTranslator.getString("generics.mail"));
            
            pnlConducteur = new JPanel();
            pnlConducteur.setLayout(new GridBagLayout());
            pnlConducteur.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.personalInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlConducteur.setMinimumSize(new Dimension(580, 185));
            pnlConducteur.setMaximumSize(new Dimension(580, 185));
            pnlConducteur.setPreferredSize(new Dimension(580, 185));
            pnlConducteur.add(lblNom, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pnlConducteur.add(getTxtNom(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pnlConducteur.add(lblPrenom, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pnlConducteur.add(getTxtPrenom(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pnlConducteur.add(lblMail, Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pnlConducteur.add(getTxtMail(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pnlConducteur.add(getPblInfosComplementaires(), Fonctions.getGridBagConstraints(2, 0, 4, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTH, new Insets(0, 5, 0, 0)));
            pnlConducteur.add(getPnlAdresse(), Fonctions.getGridBagConstraints(0, 3, 1, 2, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
        }
        return pnlConducteur;
    }

    /**
     * Street is on the first row, and its text pane's constraint covers more than one cell.
     * Postcode and city share the second row. Constraint names read as line and column, matching
     * the first two arguments passed to Fonctions.getGridBagConstraints.
     */
    private JPanel getPnlAdresse()
    {
        if(pnlAdresse == null)
        {
            GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
            GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 3, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0, 5, 0, 0));
            
            GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
            GridBagConstraints l1c1 = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0));
            GridBagConstraints l1c2 = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
            GridBagConstraints l1c3 = Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0));

            lblVille = new JLabel(LanguageTranslator.getString("generics.city"));
            lblCP = new JLabel(LanguageTranslator.getString("generics.cp"));
            lblRue = new JLabel(LanguageTranslator.getString("generics.street"));
            
            pnlAdresse = new JPanel();
            pnlAdresse.setLayout(new GridBagLayout());
            pnlAdresse.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.address"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlAdresse.setPreferredSize(new Dimension(330, 68));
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
     * Label and field rows for home phone, mobile, personal phone, social security number, birth
     * date and birth place. All rows get the same weights, so they share the available height
     * evenly.
     */
    private JPanel getPblInfosComplementaires()
    {
        if(pblInfosComplementaires == null)
        {
            lblSecuriteSociale = new JLabel(LanguageTranslator.getString("user.ss"));
            lblNaissance = new JLabel(LanguageTranslator.getString("user.birthday"));
            lblTel2 = new JLabel(LanguageTranslator.getString("generics.mobile"));
            lblTel1 = new JLabel(LanguageTranslator.getString("generics.phone"));
            lblBirthPlace = new JLabel(LanguageTranslator.getString("user.birth.place"));
            lblTel3 = new JLabel(LanguageTranslator.getString("user.personal.phone"));
            
            pblInfosComplementaires = new JPanel();
            pblInfosComplementaires.setLayout(new GridBagLayout());
            pblInfosComplementaires.setPreferredSize(new Dimension(220, 80));
            pblInfosComplementaires.add(lblTel1, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtDomicile(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pblInfosComplementaires.add(lblTel2, Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtMobile(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pblInfosComplementaires.add(lblTel3, Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtTel3(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pblInfosComplementaires.add(lblSecuriteSociale, Fonctions.getGridBagConstraints(0, 3, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtSecuriteSociale(), Fonctions.getGridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pblInfosComplementaires.add(lblNaissance, Fonctions.getGridBagConstraints(0, 4, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtNaissance(), Fonctions.getGridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pblInfosComplementaires.add(lblBirthPlace, Fonctions.getGridBagConstraints(0, 5, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtBirthPlace(), Fonctions.getGridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
            pblInfosComplementaires.add(lblSecuriteSociale, Fonctions.getGridBagConstraints(0, 6, 1, 1, 1.0, 1.0, -1, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
            pblInfosComplementaires.add(getTxtSecuriteSociale(), Fonctions.getGridBagConstraints(1, 6, 1, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 0)));
        }
        return pblInfosComplementaires;
    }

    /**
     * Builds the company block: matricule, import code and the quality card number on the left,
     * the date sub-panel below them, and the lookup combos with their optional add buttons in
     * columns 2 to 4. Every label is created here, so this method must run before the labels are
     * used.
     */
    private JPanel getPnlSociete()
    {
        if(pnlSociete == null)
        {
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
            
            GridBagConstraints gcbPnlRH =   Fonctions.getGridBagConstraints(2, 8, 1, 3, 0, 0, -1, -1, new Insets(0, 5, 0, 0));

            pnlSociete = new JPanel();
            pnlSociete.setLayout(new GridBagLayout());
            pnlSociete.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.companyInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlSociete.setMinimumSize(new Dimension(580, 320));
            pnlSociete.setMaximumSize(new Dimension(580, 320));
            pnlSociete.setPreferredSize(new Dimension(580, 320));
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
            
            // Add buttons depend on separate rights. Staff type needs add rights. Pay type and
            // calendar need only read rights. All three also require the HR licence level. The
            // analytic code button needs add rights alone. A hidden button is never created.
            boolean personnel = ConnexionSettings.getInstance().isAjoutable("TYPE_PERSONNEL");
            boolean paie = ConnexionSettings.getInstance().isConsultable("TYPE_PAIE");
            boolean cal = ConnexionSettings.getInstance().isConsultable("CALENDRIER");
            
            boolean analyticCode = ConnexionSettings.getInstance().isAjoutable("DRIVER_ANALYTIC_CODE");
           
            pnlSociete.add(lblTypePersonnel, gcbLblTypePers);
            pnlSociete.add(getCbTypePersonnel(), gcbCbTypePers);
            if(personnel && LicenceManager.isHRLevel())pnlSociete.add(getBtnAddTypePersonnel(), gcbBtnAddTypePers);
            pnlSociete.add(lblTypePaie, gcbLblTypePaie);
            pnlSociete.add(getCbTypeContrat(), gcbCbContrat);
            if(paie && LicenceManager.isHRLevel())pnlSociete.add(getBtnAddTypePaie(), gcbBtnAddPaie);
            pnlSociete.add(lblCalendrier, gcbLblCal);
            pnlSociete.add(getCbCalendrier(), gcbCbCal);
            if(cal && LicenceManager.isHRLevel())pnlSociete.add(getBtnAddCalendrier(), gcbBtnAddCal);
            pnlSociete.add(lblTypeCond, gcbLblCond);
            pnlSociete.add(getCbTypeCond(), gcbCbCond);
            pnlSociete.add(lblTypeCond2, gcbLblTypeCond2);
            pnlSociete.add(getCbNightDay(), gcbCbNightDay);
            pnlSociete.add(lblAnalyticCode, gcbLblAnalytic);
            pnlSociete.add(getCbAnalyticCode(), gcbCbAnalytic);
            if(analyticCode)pnlSociete.add(getBtnAddAnalyticCode(), gcbBtnAddAnalytic);
            // The HR sub-panel holding the rate and the pay check boxes is placed under the
            // combos.
            pnlSociete.add(getPnlRH(), gcbPnlRH);
        }
        return pnlSociete;
    }
    
    

    /**
     * Rate field, night-work box, monthly pay box and expense allowance box. loadConducteur fills
     * them from getTaux, isNightWorker, getPayPeriodType and isExpensesAllowance, and enregistrer
     * sends them back in the same order of meaning.
     */
    private JPanel getPnlRH() {
        if(pnlRH==null)
        {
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
     * Six label and date rows: entry, exit, medical exam, FIMO/FCO, ADR and CACES. Each field
     * opens a calendar picker on click. loadConducteur and enregistrer convert its text to and
     * from the database form with ConversionTime.
     */
    private JPanel getPnlDateSoc()
    {
        if(pnlDateSoc == null)
        {
            lblDateVisiteMedicale = new JLabel(LanguageTranslator.getString("user.medicalExam"));
            
            lblDateFimoFco = new JLabel(LanguageTranslator.getString("driver.fimoFco"));
            lblDateSortie = new JLabel(LanguageTranslator.getString("user.exitDate"));
            lblDateEntree = new JLabel(LanguageTranslator.getString("user.enterDate"));
            lblCaces = new JLabel(LanguageTranslator.getString("driver.caces"));
            lblAdr = new JLabel(LanguageTranslator.getString("driver.adr"));
            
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
     * Lays out the page. The personal block is top left with the right-hand column beside it, then
     * the company block, the optional licence and obligation blocks, and the save button at row 5.
     */
    private JPanel getPnlPpl()
    {
        if(pnlPpl == null)
        {
            
            pnlPpl = new JPanel();
            pnlPpl.setLayout(new GridBagLayout());
            pnlPpl.add(getPnlConducteur(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, null));
            pnlPpl.add(getPnlRight(), Fonctions.getGridBagConstraints(1, 0, 3, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(2, 2, 5, 2)));
            pnlPpl.add(getPnlSociete(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0)));
            // The licence block is shown only with read rights on PERMIS. enregistrer still reads
            // its fields through their getters, which create them, so hidden licence values are
            // saved as well.
            if(ConnexionSettings.getInstance().isConsultable("PERMIS"))pnlPpl.add(getPnlPermis(), Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, null));
            // The obligation block needs both read rights and the HR licence level. loadConducteur
            // tests the same pair before calling reloadEmpOblList, so the obligation table is only
            // queried when it is visible.
            if(ConnexionSettings.getInstance().isConsultable("EMPLOYEE_OBLIGATION") && LicenceManager.isHRLevel())   {
               pnlPpl.add(getPnlObligation(), Fonctions.getGridBagConstraints(0, 3, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1, null));
            }
            pnlPpl.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 5, 1, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, null));
        }
        return pnlPpl;
    }

    /**
     * Right-hand column: optional photo, driver card block, optional attachment block. The photo
     * flag decides the rows. With a photo, the card block sits at row 1 and attachments at row 2.
     * Without one, they sit at rows 0 and 1.
     */
    private JPanel getPnlRight()
    {
        if(pnlRight == null)
        {
            pnlRight = new JPanel();
            pnlRight.setLayout(new GridBagLayout());
            boolean photo=false;
            // The photo needs attachment read rights as well as driver.photo.visible set to 1,
            // because loadAttachment finds the photo among the driver's attachments.
            if(ConnexionSettings.getInstance().isConsultable("ATTACHMENT") && showPhoto())
            {
                JPanel pnlPhoto = new JPanel();
                pnlPhoto.add(getLblPhoto());
                JLayer<JPanel> jlayer = new JLayer<JPanel>(pnlPhoto, layerUI);
                // The JLayer lets layerUI paint its waiter over the photo while refreshPhoto loads
                // the image.
                pnlRight.add(jlayer,Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NONE, GridBagConstraints.EAST, null));
                photo=true;
            }
            GridBagConstraints gcbCard = Fonctions.getGridBagConstraints(0, (photo)?1:0, 1, 1, 1, 0, GridBagConstraints.BOTH, -1, null);
            GridBagConstraints gcbAttachment = Fonctions.getGridBagConstraints(0, (photo)?2:1, 1, 1, 1, 0, GridBagConstraints.BOTH, -1, null);
            pnlRight.add(getPnlInformationsCarte(),gcbCard);
            // Without ADMINISTRATION read rights, every control in the card block is disabled. The
            // card number is then re-enabled as read-only, so its text can still be selected and
            // copied, and the renewal-pending box stays usable. loadConducteur later disables the
            // card number and both dates again and sets explanatory tooltips on them.
            if(!ConnexionSettings.getInstance().isConsultable("ADMINISTRATION"))
            {
               Fonctions.setEnabled(getPnlInformationsCarte(), false);
               getTxtNumeroCarte().setEnabled(true);
               getTxtNumeroCarte().setEditable(false);
               getCbRenewalPending().setEnabled(true);
            }
            if(ConnexionSettings.getInstance().isConsultable("ATTACHMENT"))pnlRight.add(getPnlAttachment(),gcbAttachment);
        }
        return pnlRight;
    }

    /**
     * Card block: identity fields on top, and the download list below taking the extra height.
     */
    private JPanel getPnlInformationsCarte()
    {
        if(pnlInformationsCarte == null)
        {
            GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 0, 0, 0));
            GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(2, 0, 2, 0));
            pnlInformationsCarte = new JPanel();
            pnlInformationsCarte.setLayout(new GridBagLayout());
            pnlInformationsCarte.setPreferredSize(new Dimension(220, 290));
            pnlInformationsCarte.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.cardInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlInformationsCarte.add(getPnlInfosCarte(), l0c0);
            pnlInformationsCarte.add(getPnlDechargement(), l1c0);
        }
        return pnlInformationsCarte;
    }

    /**
     * Download list with two buttons. Load fills the list through loadTelechargement. Export
     * copies the selected files through saveFile without opening them.
     */
    private JPanel getPnlDechargement()
    {
        if(pnlDechargement == null)
        {
            GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0, 2, 0, 2));
            GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 0, 0, 0, GridBagConstraints.NONE, -1, new Insets(1, 2, 1, 2));
            GridBagConstraints l1c1 = Fonctions.getGridBagConstraints(1, 1, 1, 0, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTH, new Insets(1, 2, 1, 2));
            pnlDechargement = new JPanel();
            pnlDechargement.setLayout(new GridBagLayout());
            pnlDechargement.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.card.upload"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlDechargement.add(getJspDechargement(), l0c0);
            pnlDechargement.add(getBtnCharger(), l0c1);
            pnlDechargement.add(getBtnExport(), l1c1);
        }
        return pnlDechargement;
    }
    
    /**
     * Attachment list with load, export, show and the delete and add buttons. Export copies the
     * files and then opens them. Delete needs delete rights on ATTACHMENT and add needs add
     * rights, so either button may be absent.
     */
    private JPanel getPnlAttachment()
    {
       if(pnlAttachment == null)
       {
          GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 5, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0, 2, 0, 2));
          GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 0, 0, 0, GridBagConstraints.NONE, -1, new Insets(1, 2, 1, 2));
          GridBagConstraints l1c1 = Fonctions.getGridBagConstraints(1, 1, 1, 0, 0, 0, GridBagConstraints.NONE, -1, new Insets(1, 2, 1, 2));
          GridBagConstraints l2c1 = Fonctions.getGridBagConstraints(1, 2, 1, 0, 0, 0, GridBagConstraints.NONE, -1, new Insets(1, 2, 1, 2));
          GridBagConstraints l3c1 = Fonctions.getGridBagConstraints(1, 3, 1, 0, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTH, new Insets(1, 0, 1, 2));
          GridBagConstraints l4c1 = Fonctions.getGridBagConstraints(1, 4, 1, 0, 0, 0, GridBagConstraints.NONE, -1, new Insets(1, 2, 1, 2));
          
          pnlAttachment = new JPanel();
          pnlAttachment.setLayout(new GridBagLayout());
          pnlAttachment.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.attachment"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
          pnlAttachment.add(getJspAttachment(), l0c0);
          pnlAttachment.add(getBtnLoadAttachment(), l0c1);
          pnlAttachment.add(getBtnExportAttachment(), l1c1);
          pnlAttachment.add(getBtnShowAttachment(), l2c1);
          if(ConnexionSettings.getInstance().isSupprimable("ATTACHMENT")) pnlAttachment.add(getBtnDeleteAttachment(), l3c1);
          if(ConnexionSettings.getInstance().isAjoutable("ATTACHMENT")) pnlAttachment.add(getBtnAddAttachment(), l4c1);
       }
       return pnlAttachment;
    }

    /**
     * Card number, delivery and expiry dates, renewal-pending box and issuing country. The labels
     * are created here before being added.
     */
    private JPanel getPnlInfosCarte()
    {
        if(pnlInfosCarte == null)
        {
            lblMemState = new JLabel(LanguageTranslator.getString("generics.country"));
            lblDate = new JLabel(LanguageTranslator.getString("generics.expiry"));
            lblDelivrance = new JLabel(LanguageTranslator.getString("generics.delivery"));
            lblNumeroCarte = new JLabel(LanguageTranslator.getString("generics.cardNumber"));
            pnlInfosCarte = new JPanel();
            pnlInfosCarte.setLayout(new GridBagLayout());
            pnlInfosCarte.setPreferredSize(new Dimension(170, 110));
            pnlInfosCarte.add(lblNumeroCarte, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
            pnlInfosCarte.add(getTxtNumeroCarte(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, null));
            pnlInfosCarte.add(lblDelivrance, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
            pnlInfosCarte.add(getTxtDelivrance(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, -1, GridBagConstraints.EAST, null));
            pnlInfosCarte.add(lblDate, Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
            pnlInfosCarte.add(getTxtExpiration(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 1, -1, GridBagConstraints.EAST, null));
            pnlInfosCarte.add(getCbRenewalPending(), Fonctions.getGridBagConstraints(0, 3, 1, 2, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
            pnlInfosCarte.add(lblMemState, Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 1, -1, GridBagConstraints.WEST, new Insets(0, 5, 0, 0)));
            pnlInfosCarte.add(getCbCountry(), Fonctions.getGridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, -1, null));
        }
        return pnlInfosCarte;
    }

    /**
     * The save button exists only with modify rights on CONDUCTEUR. Without them, this panel
     * offers no way to call enregistrer.
     */
    private JPanel getPnlBtn()
    {
        if(pnlBtn == null)
        {
            pnlBtn = new JPanel();
            if(ConnexionSettings.getInstance().isModifiable("CONDUCTEUR"))pnlBtn.add(getBtnEnregistrer());
        }
        return pnlBtn;
    }

    /**
     * Licence block. The number is on top. Row 1 holds the headings B, C, CE, D, DE and the
     * licence medical exam, and row 2 holds one date field under each heading in the same column,
     * with a French row label in column 0.
     */
    private JPanel getPnlPermis()
    {
       if(pnlPermis == null)
       {
          lblDateVisiste = new JLabel(LanguageTranslator.getString("driver.licenceMedicalExam"));
          lblNumero = new JLabel(LanguageTranslator.getString("driver.licence.number"));
          
          pnlPermis = new JPanel();
          pnlPermis.setLayout(new GridBagLayout());
          pnlPermis.setMinimumSize(new Dimension(580, 80));
          pnlPermis.setMaximumSize(new Dimension(580, 80));
          pnlPermis.setPreferredSize(new Dimension(580, 80));
          pnlPermis.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("driver.licenseInformation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
          pnlPermis.add(lblNumero, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(getTxtNumero(), Fonctions.getGridBagConstraints(1, 0, 1, 6, 1, 0, GridBagConstraints.HORIZONTAL, -1, null));

          pnlPermis.add(new JLabel("date d'obtention"), Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 0, -1, -1, null));
          pnlPermis.add(new JLabel("B"), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(new JLabel("C"), Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(new JLabel("CE"), Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(new JLabel("D"), Fonctions.getGridBagConstraints(4, 1, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(new JLabel("DE"), Fonctions.getGridBagConstraints(5, 1, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(lblDateVisiste, Fonctions.getGridBagConstraints(6, 1, 1, 1, 0, 0, -1, GridBagConstraints.EAST, null));
          
          pnlPermis.add(getTxtB(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(getTxtC(), Fonctions.getGridBagConstraints(2, 2, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(getTxtCE(), Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(getTxtD(), Fonctions.getGridBagConstraints(4, 2, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(getTxtDE(), Fonctions.getGridBagConstraints(5, 2, 1, 1, 0, 0, -1, -1, null));
          pnlPermis.add(getTxtVisite(), Fonctions.getGridBagConstraints(6, 2, 1, 1, 0, 0, -1, GridBagConstraints.EAST, null));
       }
       return pnlPermis;
    }

    /**
     * Obligation table, with the "last per type" filter box above it and the action buttons below
     * it on the right.
     */
    private JPanel getPnlObligation()
    {
       if(pnlObligation == null)
       {
          GridBagConstraints gcbJsp = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, null);
          GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 0, -1, GridBagConstraints.EAST, null);
          GridBagConstraints gcbCb  = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, -1, GridBagConstraints.EAST, new Insets(2, 0, 2, 0));
          
          pnlObligation = new JPanel();
          pnlObligation.setLayout(new GridBagLayout());
          pnlObligation.setMinimumSize(new Dimension(580, 150));
          pnlObligation.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("employee.obligation"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
          pnlObligation.add(getJspTbl(), gcbJsp);
          pnlObligation.add(getPnlBtnEmp(), gcbBtn);
          pnlObligation.add(getCbLast(), gcbCb);
       }
       return pnlObligation;
    }

    /**
     * Required: check turns this field pink and blocks the save when it is empty.
     */
    private JTextField getTxtNom()
    {
        if(txtNom == null)
        {
            txtNom = new JTextField();
            txtNom.setPreferredSize(new Dimension(110, 20));
        }
        return txtNom;
    }

    /**
     * Required like the last name; an empty first name also blocks the save.
     */
    private JTextField getTxtPrenom()
    {
        if(txtPrenom == null)
        {
            txtPrenom = new JTextField();
            txtPrenom.setPreferredSize(new Dimension(110, 20));
        }
        return txtPrenom;
    }

    /**
     * Mapped to getEmail in loadConducteur and to the mail argument in enregistrer.
     */
    private JTextField getTxtMail()
    {
        if(txtMail == null)
        {
            txtMail = new JTextField();
            txtMail.setPreferredSize(new Dimension(110, 20));
        }
        return txtMail;
    }

    /**
     * Home phone. loadConducteur maps it to getTel1, txtMobile to getTel2 and txtTel3 to getTel3.
     */
    private JTextField getTxtDomicile()
    {
        if(txtDomicile == null)
        {
            txtDomicile = new JTextField();
            txtDomicile.setMinimumSize(new Dimension(80, 20));
            txtDomicile.setPreferredSize(new Dimension(80, 20));
        }
        return txtDomicile;
    }

    private JTextField getTxtMobile()
    {
        if(txtMobile == null)
        {
            txtMobile = new JTextField();
            txtMobile.setMinimumSize(new Dimension(90, 20));
            txtMobile.setPreferredSize(new Dimension(90, 20));
            txtMobile.setText("");
        }
        return txtMobile;
    }
    
    private JTextField getTxtTel3()
    {
        if(txtTel3 == null)
        {
            txtTel3 = new JTextField();
            txtTel3.setMinimumSize(new Dimension(80, 20));
            txtTel3.setPreferredSize(new Dimension(80, 20));
        }
        return txtTel3;
    }

    /**
     * Clicking opens the calendar picker from Fonctions on this field, the pattern every date text
     * field in the panel follows. The text is the display form that ConversionTime converts to and
     * from the database date.
     */
    private JTextField getTxtNaissance()
    {
        if(txtNaissance == null)
        {
            txtNaissance = new JTextField();
            txtNaissance.setMinimumSize(new Dimension(70, 20));
            txtNaissance.setPreferredSize(new Dimension(80, 20));
            txtNaissance.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtNaissance());
                }
                
            });
        }
        return txtNaissance;
    }
    
    /**
     * Birth place, mapped to getLieuNaissance.
     */
    private JTextField getTxtBirthPlace()
    {
        if(txtBirthPlace == null)
        {
            txtBirthPlace = new JTextField();
            txtBirthPlace.setMinimumSize(new Dimension(70, 20));
            txtBirthPlace.setPreferredSize(new Dimension(80, 20));
        }
        return txtBirthPlace;
    }

    /**
     * Postcode. getTxtAdresse borrows this field's border, so calling that getter also creates
     * this field.
     */
    private JTextField getTxtCP()
    {
        if(txtCP == null)
        {
            txtCP = new JTextField();
            txtCP.setMinimumSize(new Dimension(40, 20));
            txtCP.setPreferredSize(new Dimension(40, 20));
            txtCP.setText("");
        }
        return txtCP;
    }

    /**
     * City, mapped to getVille.
     */
    private JTextField getTxtVille()
    {
        if(txtVille == null)
        {
            txtVille = new JTextField();
            txtVille.setPreferredSize(new Dimension(100, 20));
        }
        return txtVille;
    }

    /**
     * Agency combo, the only lookup combo with a selection listener.
     */
    private JComboBox<Agence> getCbAgence()
    {
        if(cbAgence == null)
        {
            cbAgence = new JComboBox<Agence>();
            cbAgence.setPreferredSize(new Dimension(100, 25));
            cbAgence.setModel(new ComboBoxModel(Agence.getList(),true, null));
            cbAgence.getComponentCount();
            // Runs on every item event, including the deselect half of a change. It looks up the
            // selected Agence and, when the agency's default calendar id is not 0, selects that
            // calendar; a 0 id leaves the calendar alone. loadConducteur sets the agency before
            // the calendar, so when a record loads, the driver's stored calendar replaces this
            // default.
            cbAgence.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    Agence selected = (Agence)((ComboBoxModel)getCbAgence().getModel()).getObjectAt(getCbAgence().getSelectedIndex());
                    // No agency object at the selected index, so there is nothing to pass on to
                    // the calendar.
                    if(selected == null)return;
                    int defaultCalendarId = selected.getDefaultCalendarId();
                    TimsLogger.debug(String.valueOf(defaultCalendarId));
                    if(defaultCalendarId!=0)
                     {
                        getCbCalendrier().setSelectedItem(((ComboBoxModel)getCbCalendrier().getModel()).getLabel(defaultCalendarId));
                     }
                }
                
            });
        }
        return cbAgence;
    }

    /**
     * Matricule, mapped to getMatricule.
     */
    private JTextField getTxtMatricule()
    {
        if(txtMatricule == null)
        {
            txtMatricule = new JTextField();
            txtMatricule.setPreferredSize(new Dimension(80, 20));
        }
        return txtMatricule;
    }

    /**
     * Code field, filled from getNumeroImport and saved in the same argument slot.
     */
    private JTextField getTxtCode()
    {
        if(txtCode == null)
        {
            txtCode = new JTextField();
            txtCode.setPreferredSize(new Dimension(80, 20));
        }
        return txtCode;
    }

    /**
     * Driver card number. Its enabled state and tooltip depend on ADMINISTRATION rights, as set in
     * getPnlRight and loadConducteur.
     */
    private JTextField getTxtNumeroCarte()
    {
        if(txtNumeroCarte == null)
        {
            txtNumeroCarte = new JTextField();
            txtNumeroCarte.setText("");
        }
        return txtNumeroCarte;
    }

    /**
     * Card delivery date, from getDateDebutValiditeCarte, with a calendar picker.
     */
    private JTextField getTxtDelivrance()
    {
        if(txtDelivrance == null)
        {
            txtDelivrance = new JTextField();
            txtDelivrance.setMinimumSize(new Dimension(70, 20));
            txtDelivrance.setPreferredSize(new Dimension(70, 20));
            txtDelivrance.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtDelivrance());
                }
                
            });
        }
        return txtDelivrance;
    }

    /**
     * Card expiry date, from getDateFinValiditeCarte. loadConducteur also puts this date into the
     * "modification blocked" tooltips.
     */
    private JTextField getTxtExpiration()
    {
        if(txtExpiration == null)
        {
            txtExpiration = new JTextField();
            txtExpiration.setMinimumSize(new Dimension(70, 20));
            txtExpiration.setPreferredSize(new Dimension(70, 20));
            txtExpiration.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtExpiration());
                }
                
            });
        }
        return txtExpiration;
    }

    /**
     * Entry date with a calendar picker, converted by ConversionTime.
     */
    private JTextField getTxtDateEntree()
    {
        if(txtDateEntree == null)
        {
            txtDateEntree = new JTextField();
            txtDateEntree.setPreferredSize(new Dimension(70, 20));
            txtDateEntree.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtDateEntree());
                }
                
            });
        }
        return txtDateEntree;
    }

    /**
     * Exit date. Empty text goes through ConversionTime like any other date.
     */
    private JTextField getTxtDateSortie()
    {
        if(txtDateSortie == null)
        {
            txtDateSortie = new JTextField();
            txtDateSortie.setPreferredSize(new Dimension(70, 20));
            txtDateSortie.setText("");
            txtDateSortie.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtDateSortie());
                }
                
            });
        }
        return txtDateSortie;
    }

    /**
     * Company medical exam date, mapped to getDateVisite.
     */
    private JTextField getTxtVisiteMedicale()
    {
        if(txtVisiteMedicale == null)
        {
            txtVisiteMedicale = new JTextField();
            txtVisiteMedicale.setPreferredSize(new Dimension(70, 20));
            txtVisiteMedicale.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtVisiteMedicale());
                }
                
            });
        }
        return txtVisiteMedicale;
    }
    
    /**
     * FIMO/FCO date, mapped to getFimoFco.
     */
    private JTextField getTxtFimoFco()
    {
        if(txtFimoFco == null)
        {
            txtFimoFco = new JTextField();
            txtFimoFco.setPreferredSize(new Dimension(70, 20));
            txtFimoFco.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    Fonctions.afficheCalendrier(getTxtFimoFco());
                }
                
            });
        }
        return txtFimoFco;
    }

    /**
     * Staff type list from EmployeeType, with a translated "none" entry. The choice is saved as
     * the key returned by getSelectedCle.
     */
    private JComboBox<EmployeeType> getCbTypePersonnel()
    {
        if(cbTypePersonnel == null)
        {
            cbTypePersonnel = new JComboBox<EmployeeType>();  
            cbTypePersonnel.setModel(new ComboBoxModel(EmployeeType.getList(),false, LanguageTranslator.getString("generics.none")));
        }
        return cbTypePersonnel;
    }

    /**
     * Pay or contract type list from TypeContrat. check blocks a save while its selected key is 0.
     */
    private JComboBox<TypeContrat> getCbTypeContrat()
    {
        if(cbTypeContrat == null)
        {
            cbTypeContrat = new JComboBox<TypeContrat>();
            cbTypeContrat.setModel(new ComboBoxModel(TypeContrat.loadList(),false, LanguageTranslator.getString("generics.none")));
        }
        return cbTypeContrat;
    }

    /**
     * Calendar list. The agency listener and loadConducteur both select into it through the
     * model's getLabel.
     */
    private JComboBox<GlobalCalendar> getCbCalendrier()
    {
        if(cbCalendrier == null)
        {
            cbCalendrier = new JComboBox<GlobalCalendar>();
            cbCalendrier.setModel(new ComboBoxModel(GlobalCalendar.loadList(),false, LanguageTranslator.getString("generics.none")));
        }
        return cbCalendrier;
    }

    /**
     * Driver type is stored as the item index, not a key. Index 0 is the blank entry and 1 to 3
     * are the three French labels, so getCleTypeConducteur must be between 0 and 3 or
     * setSelectedIndex throws IllegalArgumentException. Reordering these items changes the meaning
     * of values already saved.
     */
    private JComboBox<String> getCbTypeCond()
    {
        if(cbTypeCond == null)
        {
            cbTypeCond = new JComboBox<String>();
            cbTypeCond.addItem("");
            cbTypeCond.addItem("Grands routiers");
            cbTypeCond.addItem("Zones courtes");
            cbTypeCond.addItem("Messagerie");
        }
        return cbTypeCond;
    }
    
    /**
     * Analytic code list; a JFittedComboBox is used here instead of a plain JComboBox.
     */
    private JFittedComboBox getCbAnalyticCode()
    {
        if(cbAnalyticCode == null)
        {
           cbAnalyticCode = new JFittedComboBox();
           cbAnalyticCode.setModel(new ComboBoxModel(DriverAnalyticCode.getList(),false, LanguageTranslator.getString("generics.none")));
        }
        return cbAnalyticCode;
    }
    
    /**
     * Passes the DriverAnalyticCode class to Fonctions.define. Once that table changes,
     * changeUpdate reloads this combo and reselects the driver's code.
     */
    private JButton getBtnAddAnalyticCode()
    {
        if(btnAddAnalyticCode == null)
        {
           btnAddAnalyticCode = new JButton();
           btnAddAnalyticCode.setIcon(getImgAdd());
           btnAddAnalyticCode.setPreferredSize(new Dimension(25, 25));
           btnAddAnalyticCode.addActionListener(new ActionListener() {

               @Override
               public void actionPerformed(ActionEvent e)
               {
                  Fonctions.define(DriverAnalyticCode.class);
               }
              
           });
        }
        return btnAddAnalyticCode;
    }

    /**
     * Scroll pane wrapping the download list.
     */
    private JScrollPane getJspDechargement()
    {
        if(jspDechargement == null)
        {
            jspDechargement = new JScrollPane();
            jspDechargement.setViewportView(getListDechargement());
        }
        return jspDechargement;
    }

    /**
     * The model is replaced by an LMDownload on every load. loadConducteur installs an empty one,
     * so downloads appear only after the load button is pressed.
     */
    private JList getListDechargement()
    {
        if(listDechargement == null)
        {
            listDechargement = new JList();
        }
        return listDechargement;
    }
    
    private JScrollPane getJspAttachment()
    {
        if(jspAttachment == null)
        {
            jspAttachment = new JScrollPane();
            jspAttachment.setViewportView(getListAttachment());
        }
        return jspAttachment;
    }

    /**
     * Holds an LMDriverAttachment after loadAttachment. saveFile and showFile read it as
     * LMSavableFile, while deleteAttachment uses it as LMDriverAttachment.
     */
    private JList getListAttachment()
    {
        if(listAttachment == null)
        {
            listAttachment = new JList();
        }
        return listAttachment;
    }

    /**
     * Multi-line street field. It takes txtCP's border so it looks like the single-line fields
     * around it.
     */
    private JTextPane getTxtAdresse()
    {
        if(txtAdresse == null)
        {
            txtAdresse = new JTextPane();
            txtAdresse.setBorder(getTxtCP().getBorder());
        }
        return txtAdresse;
    }

    /**
     * Save button; it calls enregistrer directly on the event dispatch thread.
     */
    private JButton getBtnEnregistrer()
    {
        if(btnEnregistrer == null)
        {
            btnEnregistrer = new JButton();
            btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            btnEnregistrer.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    enregistrer();
                }
                
            });
        }
        return btnEnregistrer;
    }

    /**
     * Social security number, mapped to getNumSecuriteSociale.
     */
    private JTextField getTxtSecuriteSociale()
    {
        if(txtSecuriteSociale == null)
        {
            txtSecuriteSociale = new JTextField();
            txtSecuriteSociale.setPreferredSize(new Dimension(80, 20));
        }
        return txtSecuriteSociale;
    }

    /**
     * Passes EmployeeType to Fonctions.define. A change to EMPLOYEE_TYPE then refreshes the combo
     * through changeUpdate.
     */
    private JButton getBtnAddTypePersonnel()
    {
        if(btnAddTypePersonnel == null)
        {
            btnAddTypePersonnel = new JButton();
            btnAddTypePersonnel.setPreferredSize(new Dimension(25, 25));
            btnAddTypePersonnel.setIcon(getImgAdd());
            btnAddTypePersonnel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    Fonctions.define(EmployeeType.class);
                }
                
            });
        }
        return btnAddTypePersonnel;
    }

    /**
     * Opens DialogTypeContrat owned by the main frame. New types reach the combo through
     * changeUpdate on the type_contrat table.
     */
    private JButton getBtnAddTypePaie()
    {
        if(btnAddTypePaie == null)
        {
            btnAddTypePaie = new JButton();
            btnAddTypePaie.setIcon(getImgAdd());
            btnAddTypePaie.setPreferredSize(new Dimension(25, 25));
            btnAddTypePaie.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    DialogTypeContrat pnl = new DialogTypeContrat(MainFrameTransport.getInstance());
                    pnl.setVisible(true);
                }
                
            });
        }
        return btnAddTypePaie;
    }

    private JButton getBtnAddCalendrier()
    {
        if(btnAddCalendrier == null)
        {
            btnAddCalendrier = new JButton();
            btnAddCalendrier.setIcon(getImgAdd());
            btnAddCalendrier.setPreferredSize(new Dimension(25, 25));
            btnAddCalendrier.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                }
                
            });
        }
        return btnAddCalendrier;
    }
    
    /**
     * Shared add icon, loaded once through the class loader from the resource path named
     * icone_cliq. The analytic code, staff type, pay type and calendar buttons reuse it.
     */
    private ImageIcon getImgAdd()
    {
        if(imgAdd == null)
        {
            ClassLoader cl = this.getClass().getClassLoader();
            imgAdd = new ImageIcon(cl.getResource(getRes().getResourceString("icone_cliq")));
        }
        return imgAdd;
    }

    /**
     * Caches the shared Transport.res resources on first use.
     */
    private Fmresources getRes()
    {
        if(res == null)
        {
            res = Transport.res;
        }
        return res;
    }

    /**
     * Refresh-style button that fills the download list on demand.
     */
    private JButton getBtnCharger()
    {
        if(btnCharger == null)
        {
            btnCharger = new JButton();
            btnCharger.setIcon(new ImageIcon(getClass().getClassLoader()
                    .getResource(Transport.res.getResourceString("icone_refresh"))));
            btnCharger.setPreferredSize(new Dimension(25, 25));
            btnCharger.setToolTipText(LanguageTranslator.getString("button.load"));
            btnCharger.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    loadTelechargement();
                }
            });
        }
        return btnCharger;
    }

    /**
     * Queries card downloads by the driver's agency key and driver key, passing empty strings for
     * the last two arguments, then swaps in a new LMDownload model. It is public and needs a
     * driver already set.
     */
    public void loadTelechargement()
    {
        Vector<CardDownload> dl = CardDownload.getTelechargement(detailConducteur.getCleAgence(), detailConducteur.getCleConducteur(), "", "");
        TimsLogger.debug("#PnlDetailConducteur.loadTelecharment# "+ dl.size() + " Téléchargements");
        getListDechargement().setModel(new LMDownload(dl));
    }

    /**
     * Copies the selected download files to a chosen folder without opening them (open set to
     * false).
     */
    private JButton getBtnExport()
    {
        if(btnExport == null)
        {
            btnExport = new JButton();
            btnExport.setIcon(new ImageIcon(getClass().getClassLoader()
                    .getResource(Transport.res.getResourceString("icone_save"))));
            btnExport.setPreferredSize(new Dimension(25, 25));
            btnExport.setToolTipText(LanguageTranslator.getString("button.export"));
            btnExport.addActionListener(new ActionListener(){

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    saveFile(getListDechargement(), false);
                }
            });
        }
        return btnExport;
    }
    
    /**
     * Same export as for downloads, but with open set to true, so each copied attachment is also
     * opened.
     */
    private JButton getBtnExportAttachment()
    {
       if(btnExportAttachment == null)
       {
          btnExportAttachment = new JButton();
          btnExportAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_save"))));
          btnExportAttachment.setPreferredSize(new Dimension(25, 25));
          btnExportAttachment.setToolTipText(LanguageTranslator.getString("button.export"));
          btnExportAttachment.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                  saveFile(getListAttachment(), true);
              }
          });
       }
       return btnExportAttachment;
    }

    /**
     * Copies the files selected in a list into a folder the user picks. Names come from the list
     * model, and the files themselves come from FileManager for the current driver. Missing files
     * are collected into a single error notification. When open is true, each file copied
     * successfully is also opened with the desktop's default application.
     */
    private void saveFile(JList toSave, boolean open)
    {
        int[] selected = toSave.getSelectedIndices();
        // The chooser starts in the working directory and accepts only folders; the approve button
        // carries fixed French text.
        JFileChooser choix = new JFileChooser(".");
        choix.setApproveButtonText("Sauvegarder les fichiers dans");
        choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION)
        {
            String cheminSave = choix.getSelectedFile().getAbsolutePath();
            String error = "";
            int nbErrors = 0;
            // Indices come from getSelectedIndices, so the files are handled in list order.
            for(int x = 0; x < selected.length; x++)
            {
               String nomFichier =    ((LMSavableFile)toSave.getModel()).getName(selected[x]);
               File fichier = FileManager.getFile(detailConducteur, nomFichier);
               // A file FileManager cannot find is added to the error text and counted. For
               // example, missing a.ddd and b.ddd leaves error as ", a.ddd, b.ddd" and nbErrors at
               // 2.
               if(fichier==null)
               {
                  error+=", "+nomFichier;
                  nbErrors++;
               }
               else
               {
                  File destination = new File(cheminSave, nomFichier);
                  // The third argument is true whenever a URL system property is set;
                  // copyLocalFile decides what that changes. Its boolean result controls whether
                  // the file is opened afterwards.
                  boolean transfered = Fonctions.copyLocalFile(fichier, destination, System.getProperty("URL")!=null);
                  if(open && transfered)
                  {
                     // Opening is attempted only where java.awt.Desktop supports the OPEN action.
                     // Any IOException is printed without interrupting the remaining copies.
                     if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN) ) 
                     {
                         try
                         {
                            Desktop.getDesktop().open(destination);
                         }
                         catch(IOException e)
                         {
                             e.printStackTrace();
                         }
                     }
                  }
               }
            }
            JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
            // With an empty selection the loop does nothing and the success message is still
            // shown.
            if(error.equals(""))
            {
                frame.addMessage(LanguageTranslator.getString("download.export.succeed"),
                                new JLabel(LanguageTranslator.getString("message.done")),
                                Fonctions.getSuccessStatusIcon());
                frame.showNotification(6);
            }
            else
            {
                // substring(1) drops the leading comma, so the earlier example shows " a.ddd,
                // b.ddd" next to the count 2.
                frame.addMessage(LanguageTranslator.getString("download.export.mising",String.valueOf(nbErrors)),
                        new JLabel(error.substring(1)),
                        Fonctions.getErrorStatusIcon());
                frame.showNotification(6);
            }
        }
    }

    /**
     * Opens the selected attachments in place, without copying them.
     */
    private JButton getBtnShowAttachment()
    {
       if(btnShowAttachment == null)
       {
          btnShowAttachment = new JButton();
          btnShowAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_loupe"))));
          btnShowAttachment.setPreferredSize(new Dimension(25, 25));
          btnShowAttachment.setToolTipText(LanguageTranslator.getString("button.show"));
          btnShowAttachment.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                 showFile(getListAttachment());
              }
          });
       }
       return btnShowAttachment;
    }

    /**
     * Opens each selected file with the desktop's default application. Unlike saveFile, it passes
     * true as an extra argument to FileManager.getFile. Each missing file is reported in its own
     * error dialog instead of being collected.
     */
    private void showFile(JList toShow)
    {
        int[] selected = toShow.getSelectedIndices();
        if(selected.length==0) return;
        for(int x = 0; x < selected.length; x++)
        {
            String nomFichier =    ((LMSavableFile)toShow.getModel()).getName(selected[x]);
            File fichier = FileManager.getFile(detailConducteur, nomFichier,true);
            if(fichier==null)
            {
               MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",nomFichier), LanguageTranslator.getString("generics.error"));
            }
            else
            {
                if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN) )
                {
                    try
                    {
                       Desktop.getDesktop().open(fichier);
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Variant used by the obligation table. The names come from a ';'-separated cell, so
     * "a.pdf;b.pdf" gives two files opened in turn. It uses the two-argument getFile, as saveFile
     * does.
     */
    private void showFile(String[] toShow)
    {
       if(toShow.length==0) return;
       for(String file:toShow)
       {
           File fichier = FileManager.getFile(detailConducteur, file);
           if(fichier==null)
           {
              MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",file), LanguageTranslator.getString("generics.error"));
           }
           else
           {
               if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN) )
               {
                   try
                   {
                      Desktop.getDesktop().open(fichier);
                   }
                   catch(IOException e)
                   {
                       e.printStackTrace();
                   }
               }
           }
       }
    }

    /**
     * Reloads the attachment list, and the photo with it, from the database.
     */
    private JButton getBtnLoadAttachment()
    {
       if(btnLoadAttachment == null)
       {
          btnLoadAttachment = new JButton();
          btnLoadAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_refresh"))));
          btnLoadAttachment.setPreferredSize(new Dimension(25, 25));
          btnLoadAttachment.setToolTipText(LanguageTranslator.getString("button.load"));
          btnLoadAttachment.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                 loadAttachment();
              }
          });
       }
       return btnLoadAttachment;
    }

    /**
     * Reloads the driver's attachments into the list and, when photos are enabled, refreshes the
     * photo from them. loadConducteur, addAttachment and deleteAttachment all call it to
     * resynchronise with the database.
     */
    private void loadAttachment()
    {
       Vector<DriverAttachment> dl = DriverAttachment.loadList(detailConducteur.getCleConducteur());
       if(showPhoto())
       {
          boolean photo = false;
          for(DriverAttachment a:dl)
          {
             // Only documents named exactly photo.jpg or photo.png count. The name is appended to
             // FileManager.getFilePath with no separator added. If both exist, each one starts its
             // own background load.
             if(a.getDocumentName().equals("photo.jpg") || a.getDocumentName().equals("photo.png"))
             {
                String filePath = FileManager.getFilePath(detailConducteur)+a.getDocumentName();
                refreshPhoto(filePath);
                photo=true;
             }
          }
          // With no photo attachment, the label shows the icone_chauffeur resource instead of
          // keeping the previous driver's picture.
          if(!photo)
          {
             getLblPhoto().setIcon(new ImageIcon(getClass().getClassLoader()
                     .getResource(Transport.res.getResourceString("icone_chauffeur"))));
          }
       }
        // The log tag reuses the download method's name even though this counts attachments.
        TimsLogger.debug("#PnlDetailConducteur.loadTelecharment# "+ dl.size() + " PJ");
        getListAttachment().setModel(new LMDriverAttachment(dl));
    }
    
    // Loads the photo off the EDT while the waiter layer is shown
    private void refreshPhoto(final String filePath)
    {
       // The three steps are posted as separate invokeLater calls, and the event dispatch thread
       // runs them in posting order: overlay on, icon set, overlay off. The overlay therefore
       // never stops before the new image is shown.
       Thread t = new Thread(){
          public void run()
          {
             
             SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run()
                {
                   layerUI.start();
                }
             });
             // Scaled to 100 by 100, the label's preferred size, on the background thread before
             // the event dispatch thread uses it.
             final ImageIcon image = Fonctions.getIcon(filePath,100,100);
             SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run()
                {
                   getLblPhoto().setIcon(image);
                }
             });
             
             SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run()
                {
                   layerUI.stop();
                }
             });
          }
       };
       t.start();
    }

    /**
     * Starts addAttachment; it exists only with add rights on ATTACHMENT.
     */
    private JButton getBtnAddAttachment()
    {
       if(btnAddAttachment == null)
       {
          btnAddAttachment = new JButton();
          btnAddAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_cliq"))));
          btnAddAttachment.setPreferredSize(new Dimension(25, 25));
          btnAddAttachment.setToolTipText(LanguageTranslator.getString("button.add"));
          btnAddAttachment.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                 addAttachment();
              }
          });
       }
       return btnAddAttachment;
    }
    
    /**
     * The whole add, including the file chooser, the file move and the database insert, runs on a
     * new thread so that the copy does not block the event dispatch thread.
     */
    private void addAttachment()
    {
       new Thread(){
          public void run()
          {
             JFileChooser choix = new JFileChooser(".");
             choix.setApproveButtonText(LanguageTranslator.getString("button.add"));
             if(choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION)
             {
                 String attached = null;
                 boolean saved = false;
                 // Returns before any transaction is opened when Fonctions.checkFileSize rejects
                 // the chosen file.
                 if(!Fonctions.checkFileSize(choix.getSelectedFile()))
                 {
                    return;
                 }
                 
                 // Everything up to the commit or rollback is one transaction on the shared
                 // Transport.bdd connection.
                 Transport.bdd.startTransaction();
                 // The row is built with id 0 and no document name. The name is filled in once
                 // moveFile reports where the file was stored.
                 DriverAttachment toAdd = new DriverAttachment(0, detailConducteur.getCleConducteur(), attached);
                 attached = FileManager.moveFile(detailConducteur, choix.getSelectedFile());
                 toAdd.setDocumentName(attached);
                 // The insert runs even when moveFile returned null; the combined test below then
                 // rolls it back.
                 saved = toAdd.insert();
                 JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
                 // Commits only when the file move and the insert both succeeded. Either failure
                 // rolls back and shows the generic copy error.
                 if(attached != null && saved)
                 {
                     Transport.bdd.commit();
                     frame.addMessage(LanguageTranslator.getString("attachment.title"),
                                     new JLabel(LanguageTranslator.getString("attachment.added.content",choix.getSelectedFile().getName())),
                                     Fonctions.getSuccessStatusIcon());
                     // Reloading refreshes the list and, if the new file is a photo, the photo
                     // label.
                     loadAttachment();
                 }
                 else
                 {
                     Transport.bdd.rollback();
                     frame.addMessage(LanguageTranslator.getString("attachment.title"),
                             new JLabel(LanguageTranslator.getString("message.detailedError",LanguageTranslator.getString("message.copyError"))),
                             Fonctions.getErrorStatusIcon());
                 }
                 frame.showNotification(6);
             }
          };
       }.start();
       
    }
    
    /**
     * Delete button, present only with delete rights on ATTACHMENT.
     */
    private JButton getBtnDeleteAttachment()
    {
       if(btnDeleteAttachment == null)
       {
          btnDeleteAttachment = new JButton();
          btnDeleteAttachment.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_sup"))));
          btnDeleteAttachment.setPreferredSize(new Dimension(25, 25));
          btnDeleteAttachment.setToolTipText(LanguageTranslator.getString("button.delete"));
          btnDeleteAttachment.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                 deleteAttachment();
              }
          });
       }
       return btnDeleteAttachment;
    }
    
    /**
     * Deletes the selected attachments after confirmation. Each database delete is tried, the row
     * is removed from the model, and a single notification reports whether every delete succeeded.
     * The list is then reloaded from the database.
     */
    private void deleteAttachment()
    {
        int[] selected = getListAttachment().getSelectedIndices();
        // With nothing selected, a synchronized error message is shown and nothing is deleted.
        if(selected.length == 0)
        {
            SynchronizedMessage error = new SynchronizedMessage(null,
                                        new StringMessage(LanguageTranslator.getString("message.noFileSelected")),
                                        LanguageTranslator.getString("generics.error"),
                                        JOptionPane.ERROR_MESSAGE,
                                        null);
            error.run();
            return;
        }
        
        SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("message.delete.confirm"),
                                        LanguageTranslator.getString("generics.warning"));
        // run shows the confirmation, and the answer is then read from the dialog's option field.
        tmp.run();
        if(tmp.option == JOptionPane.YES_OPTION)
        {
            // With one row selected, the message names that file. With two or more, it shows the
            // generic translated word for files.
            String file = (selected.length==1)?((LMDriverAttachment)getListAttachment().getModel()).getName(selected[0]):LanguageTranslator.getString("generics.files");
            boolean detached = true;
            
            // Walk backwards so removing rows keeps the remaining selected indices valid
            for(int x = selected.length - 1; x >= 0; x--)
            {
                // The row's DriverAttachment is taken from the model by index before that index is
                // removed.
                DriverAttachment toDelete = (DriverAttachment)((LMDriverAttachment)getListAttachment().getModel()).elementAt(selected[x]);
                if(toDelete.delete())
                {
                    TimsLogger.debug("#PnlDetailConducteur.deleteAttachment# "
                                    +"deleted "+toDelete.getDocumentName()
                                    +" "+toDelete.getId());
                }
                else
                {
                   // One failed delete is enough to switch the notification to the error message.
                   detached = false;
                }
                ((LMDriverAttachment)getListAttachment().getModel()).remove(selected[x]);
            }
            
            JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
            if(detached)
            {
                frame.addMessage(LanguageTranslator.getString("attachment.title"),
                                new JLabel(LanguageTranslator.getString("attachment.deleted.content", file)),
                                Fonctions.getSuccessStatusIcon());
            }
            else
            {
                frame.addMessage(LanguageTranslator.getString("attachment.title"),
                        new JLabel(LanguageTranslator.getString("message.detailedError",LanguageTranslator.getString("message.copyError"))),
                        Fonctions.getErrorStatusIcon());
            }
            // Reloading from the database after the local removals means that a row whose delete
            // failed appears again.
            loadAttachment();
            frame.showNotification(6);
        }
    }

    /**
     * Licence B date field, disabled without modify rights on PERMIS. enregistrer reads it with
     * getDateString and the pattern yyyy-MM-dd, unlike the text dates that go through
     * ConversionTime.
     */
    private JTextDate getTxtB()
    {
        if(txtB == null)
        {
            txtB = new JTextDate();
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtB.setEnabled(false);
            }
        }
        return txtB;
    }

    /**
     * Licence C date; same rights check and save format as the B field.
     */
    private JTextDate getTxtC()
    {
        if(txtC == null)
        {
            txtC = new JTextDate();
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtC.setEnabled(false);
            }
        }
        return txtC;
    }

    /**
     * Licence CE date; same rights check and save format.
     */
    private JTextDate getTxtCE()
    {
        if(txtCE == null)
        {
            txtCE = new JTextDate();
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtCE.setEnabled(false);
            }
        }
        return txtCE;
    }

    /**
     * Licence D date; same rights check and save format.
     */
    private JTextDate getTxtD()
    {
        if(txtD == null)
        {
            txtD = new JTextDate();
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtD.setEnabled(false);
            }
        }
        return txtD;
    }

    /**
     * Licence DE date; same rights check and save format.
     */
    private JTextDate getTxtDE()
    {
        if(txtDE == null)
        {
            txtDE = new JTextDate();
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtDE.setEnabled(false);
            }
        }
        return txtDE;
    }

    /**
     * Licence number, disabled without modify rights on PERMIS.
     */
    private JTextField getTxtNumero()
    {
        if(txtNumero == null)
        {
            txtNumero = new JTextField();
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtNumero.setEnabled(false);
            }
        }
        return txtNumero;
    }

    /**
     * Licence medical exam date. The calendar picker is attached only when the user may modify
     * PERMIS, so a disabled field never opens it.
     */
    private JTextField getTxtVisite()
    {
        if(txtVisite == null)
        {
            txtVisite = new JTextField();
            txtVisite.setPreferredSize(new Dimension(70, 20));
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                txtVisite.setEnabled(false);
            }
            else
            {
                txtVisite.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        Fonctions.afficheCalendrier(getTxtVisite());
                    }
                    
                });
            }
        }
        return txtVisite;
    }

    /**
     * Check box labelled D, disabled without modify rights on PERMIS.
     */
    private JCheckBox getCbD()
    {
        if(cbD == null)
        {
            cbD = new JCheckBox();
            cbD.setText("D");
            if(!ConnexionSettings.getInstance().isModifiable("PERMIS"))
            {
                cbD.setEnabled(false);
            }
        }
        return cbD;
    }

    /**
     * Rate. An empty field saves as 0; otherwise the text must pass Fonctions.isFloat in check
     * before enregistrer runs Float.parseFloat. For example, "" gives 0f and "12.5" gives 12.5f.
     */
    private JTextField getTxtTx()
    {
        if(txtTx == null)
        {
            txtTx = new JTextField();
            txtTx.setPreferredSize(new Dimension(80, 20));
        }
        return txtTx;
    }

    /**
     * Night work flag, mapped to isNightWorker.
     */
    private JCheckBox getCbTravailNuit()
    {
        if(cbTravailNuit == null)
        {
            cbTravailNuit = new JCheckBox();
            cbTravailNuit.setText(LanguageTranslator.getString("driver.night"));
        }
        return cbTravailNuit;
    }

    /**
     * Key field, mapped to getKey.
     */
    private JTextField getTxtKey()
    {
        if(txtKey == null)
        {
            txtKey = new JTextField();
        }
        return txtKey;
    }

    /**
     * Activity combo. Like the driver type combo it is stored by index, with 0 meaning none, so
     * getNightDay must be between 0 and 3. The items are translated, but the saved index does not
     * depend on the language.
     */
    private JComboBox getCbNightDay()
    {
        if(cbNightDay == null)
        {
            cbNightDay = new JComboBox();
            cbNightDay.addItem(LanguageTranslator.getString("generics.none"));
            cbNightDay.addItem(LanguageTranslator.getString("generics.distribution"));
            cbNightDay.addItem(LanguageTranslator.getString("generics.traction"));
            cbNightDay.addItem(LanguageTranslator.getString("generics.location"));
        }
        return cbNightDay;
    }

    /**
     * Quality card number, mapped to getQuaCardNumber.
     */
    private JTextField getTxtQuaCardNumber()
    {
        if(txtQuaCardNumber == null)
        {
            txtQuaCardNumber = new JTextField();
        }
        return txtQuaCardNumber;
    }

    /**
     * ADR date with a calendar picker on the field itself.
     */
    private JTextField getTxtAdr()
    {
        if(txtAdr == null)
        {
           txtAdr = new JTextField();
           txtAdr.setPreferredSize(new Dimension(70, 20));
           txtAdr.addMouseListener(new MouseAdapter() {

               @Override
               public void mouseClicked(MouseEvent e)
               {
                   Fonctions.afficheCalendrier(txtAdr);
               }
               
           });
        }
        return txtAdr;
    }
    
    /**
     * CACES date with a calendar picker on the field itself.
     */
    private JTextField getTxtCaces()
    {
        if(txtCaces == null)
        {
           txtCaces = new JTextField();
           txtCaces.setPreferredSize(new Dimension(70, 20));
           txtCaces.addMouseListener(new MouseAdapter() {

               @Override
               public void mouseClicked(MouseEvent e)
               {
                   Fonctions.afficheCalendrier(txtCaces);
               }
               
           });
        }
        return txtCaces;
    }
    
    /**
     * Country list from Pays.getVector. loadConducteur selects Pays.LIBELLE[memberState][1], and
     * enregistrer maps the selected text back to a key with Pays.getPays(...).getCle().
     */
    private JComboBox getCbCountry()
    {
        if(cbCountry == null)
        {
            cbCountry = new JComboBox<Object>();
            cbCountry.setModel(new ComboBoxModel(Pays.getVector()));
        }
        return cbCountry;
    }
    
    /**
     * Renewal-pending flag. getPnlRight keeps it enabled even when the rest of the card block is
     * locked.
     */
    private JCheckBox getCbRenewalPending()
    {
        if(cbRenewalPending == null)
        {
            cbRenewalPending = new JCheckBox();
            cbRenewalPending.setText(LanguageTranslator.getString("driver.renewalPending"));
        }
        return cbRenewalPending;
    }

    /**
     * Checked when getPayPeriodType is 1. It saves as 1 when checked and 0 otherwise, so any other
     * stored period type becomes 0 once the form is saved.
     */
    private JCheckBox getCbMonthPaid()
    {
       if(cbMonthPaid == null)
       {
          cbMonthPaid = new JCheckBox();
          cbMonthPaid.setText(LanguageTranslator.getString("driver.monthPaid"));
       }
       return cbMonthPaid;
    }
    
    
    /**
     * Expense allowance flag, mapped to isExpensesAllowance.
     */
    private JCheckBox getCbExpensesAllowance()
    {
       if(cbExpensesAllowance == null)
       {
          cbExpensesAllowance = new JCheckBox();
          cbExpensesAllowance.setText(LanguageTranslator.getString("driver.expensesAllowance"));
       }
       return cbExpensesAllowance;
    }

    /**
     * Fixed 160-pixel height. The 0 width leaves the width to the surrounding layout.
     */
    private JScrollPane getJspTbl()
    {
       if(jspTbl == null)
       {
          jspTbl = new JScrollPane();
          jspTbl.setMaximumSize(new Dimension(0, 160));
          jspTbl.setPreferredSize(new Dimension(0, 160));
          jspTbl.setViewportView(getTblObl());
       }
       return jspTbl;
    }

    /**
     * Obligation table. A selection listener drives the update and delete buttons,
     * ObligationTableRenderer paints every cell, and a mouse listener handles file clicks and
     * double clicks.
     */
    private JTable getTblObl()
    {
       if(tblObl == null)
       {
          tblObl = new JTable();
          tblObl.getSelectionModel().addListSelectionListener(new ListObligationListener());
          tblObl.setDefaultRenderer(Object.class, new ObligationTableRenderer());
          tblObl.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e)
                {
                   Point p = e.getPoint();
                   int col = getTblObl().columnAtPoint(p);
                   // Column 7 holds an obligation's file names. A click there opens those files
                   // through showFile(String[]) instead of opening the edit dialog.
                   if(col == 7)
                   {
                      int row = getTblObl().rowAtPoint(p);
                      Object value = ((TMObligation)getTblObl().getModel()).getValueAt(row, col);
                      if(value!=null)showFile(value.toString().split(";"));
                   }
                   else
                   {
                      // A double left click anywhere else opens the selected obligation in
                      // Fonctions.showDialogObligation for the current driver.
                      if(SwingUtilities.isLeftMouseButton(e)&&e.getClickCount()==2)
                      {
                         EmployeeObligation toShow = ((TMObligation)getTblObl().getModel()).getObligationAt(getTblObl().getSelectedRow());
                         Fonctions.showDialogObligation(toShow, detailConducteur);
                      }
                   }
                }
            });
       }
       return tblObl;
    }
    
    /**
     * Passes null as the obligation to showDialogObligation, then reloads the table once that call
     * returns.
     */
    private JButton getBtnAddObligation()
    {
       if(btnAddObligation == null)
       {
          btnAddObligation = new JButton();
          btnAddObligation.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_cliq"))));
          btnAddObligation.setPreferredSize(new Dimension(25, 25));
          btnAddObligation.setToolTipText(LanguageTranslator.getString("button.add"));
          btnAddObligation.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                  Fonctions.showDialogObligation(null, detailConducteur);
                  reloadEmpOblList();
              }
          });
       }
       return btnAddObligation;
    }
    
    /**
     * Starts disabled; ListObligationListener enables it when a row is selected. It reads the
     * selected obligation before asking for confirmation, then deletes it, shows the outcome and
     * reloads the table.
     */
    private JButton getBtnDeleteObligation()
    {
       if(btnDeleteObligation == null)
       {
          btnDeleteObligation = new JButton();
          btnDeleteObligation.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_sup"))));
          btnDeleteObligation.setPreferredSize(new Dimension(25, 25));
          btnDeleteObligation.setToolTipText(LanguageTranslator.getString("button.delete"));
          btnDeleteObligation.setEnabled(false);
          btnDeleteObligation.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                  EmployeeObligation toDel = ((TMObligation)getTblObl().getModel()).getObligationAt(getTblObl().getSelectedRow());
                  
                  SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("message.delete.confirm"),
                                                  LanguageTranslator.getString("generics.warning"));
                  tmp.run();
                  if(tmp.option == JOptionPane.YES_OPTION)
                  {
                      JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
                      if(toDel.delete())
                      {
                          frame.addMessage(LanguageTranslator.getString("attachment.title"),
                                          new JLabel(LanguageTranslator.getString("message.deleteSucceed")),
                                          Fonctions.getSuccessStatusIcon());
                      }
                      else
                      {
                          frame.addMessage(LanguageTranslator.getString("attachment.title"),
                                  new JLabel(LanguageTranslator.getString("message.detailedError",LanguageTranslator.getString("message.copyError"))),
                                  Fonctions.getErrorStatusIcon());
                      }
                      frame.showNotification(6);
                      reloadEmpOblList();
                  }
              }
          });
       }
       return btnDeleteObligation;
    }

    /**
     * Starts disabled like the delete button, and opens the selected obligation in
     * showDialogObligation.
     */
    private JButton getBtnUpdateObligation()
    {
       if(btnUpdateObligation == null)
       {
          btnUpdateObligation = new JButton();
          btnUpdateObligation.setIcon(new ImageIcon(getClass().getClassLoader()
                  .getResource(Transport.res.getResourceString("icone_loupe"))));
          btnUpdateObligation.setPreferredSize(new Dimension(25, 25));
          btnUpdateObligation.setToolTipText(LanguageTranslator.getString("button.update"));
          btnUpdateObligation.setEnabled(false);
          btnUpdateObligation.addActionListener(new ActionListener(){

              @Override
              public void actionPerformed(ActionEvent e)
              {
                  EmployeeObligation toShow = ((TMObligation)getTblObl().getModel()).getObligationAt(getTblObl().getSelectedRow());
                  Fonctions.showDialogObligation(toShow, detailConducteur);
              }
          });
       }
       return btnUpdateObligation;
    }

    /**
     * Fixed column order: update at 0, delete at 1, add at 2. Each button is added only with its
     * own right, so a user may see any subset of them.
     */
    private JPanel getPnlBtnEmp()
    {
       if(pnlBtnEmp == null)
       {
          GridBagConstraints gcbUpd = new GridBagConstraints();
          gcbUpd.gridx = 0;
          gcbUpd.gridy = 0;
          
          GridBagConstraints gcbAdd = new GridBagConstraints();
          gcbAdd.gridx = 2;
          gcbAdd.gridy = 0;
          
          GridBagConstraints gcbDel = new GridBagConstraints();
          gcbDel.gridx = 1;
          gcbDel.gridy = 0;
          
          pnlBtnEmp = new JPanel();
          pnlBtnEmp.setLayout(new GridBagLayout());
       
          if(ConnexionSettings.getInstance().isAjoutable("EMPLOYEE_OBLIGATION")) pnlBtnEmp.add(getBtnAddObligation(),gcbAdd);
          if(ConnexionSettings.getInstance().isSupprimable("EMPLOYEE_OBLIGATION")) pnlBtnEmp.add(getBtnDeleteObligation(),gcbDel);
          if(ConnexionSettings.getInstance().isModifiable("EMPLOYEE_OBLIGATION")) pnlBtnEmp.add(getBtnUpdateObligation(),gcbUpd);
       }
       return pnlBtnEmp;
    }

    /**
     * Selected by default, so the table first shows only the latest obligation of each type.
     * Toggling it reloads the table with the other query.
     */
    private JCheckBox getCbLast()
    {
       if(cbLast == null)
       {
          cbLast = new JCheckBox();
          cbLast.setSelected(true);
          cbLast.setText(LanguageTranslator.getString("intervention.lastPerType"));
          cbLast.addItemListener(new ItemListener() {

             @Override
             public void itemStateChanged(ItemEvent e)
             {
                reloadEmpOblList();
             }
             
          });
       }
       return cbLast;
    }
    
    /**
     * Photo label sized 100 by 100 to match the images scaled in refreshPhoto. A left click starts
     * changePhoto.
     */
    private JLabel getLblPhoto()
    {
       if(lblPhoto==null)
       {
          lblPhoto = new JLabel( );
          lblPhoto.setPreferredSize(new Dimension(100,100));
          lblPhoto.setToolTipText(LanguageTranslator.getString("driver.change.photo"));
          lblPhoto.addMouseListener(new MouseAdapter() {
             @Override
             public void mouseClicked(MouseEvent e)
             {
                if(e.getButton() == MouseEvent.BUTTON1)changePhoto();
                super.mouseClicked(e);
             }
          });
       }
       return lblPhoto;
    }
    
    /**
     * Runs a PhotoUpdater on a new thread with this panel as its observer. A chosen image reaches
     * update, which puts it on the label.
     */
    public void changePhoto()
    {
       PhotoUpdater updater = new PhotoUpdater(detailConducteur);
       updater.addObserver(this);
       Thread t = new Thread(updater);
       t.start();
    }
    
    /**
     * Observable job that asks Fonctions.changeDriverPhoto for a new image for one driver and
     * notifies observers only when one is returned. setChanged must come before notifyObservers,
     * or java.util.Observable skips the notification.
     */
    public class PhotoUpdater extends Observable implements Runnable
    {
       /**
        * The driver is captured at creation, so a setConducteur call during the update does not
        * change which driver is updated.
        */
       Conducteur toUpdate = null;
      public PhotoUpdater(Conducteur toUpdate)
      {
         super();
         this.toUpdate = toUpdate; 
      }
      
      @Override
      public void run()
      {
         TimsLogger.debug("#PNLDetailConducteur.photoupdater# Changind photo");
         ImageIcon newImage = Fonctions.changeDriverPhoto(toUpdate);
         if(newImage!=null)
         {
            TimsLogger.debug("#PNLDetailConducteur.photoupdater# Photo changed");
            setChanged();
            notifyObservers(newImage);
         }
         else
         {
            TimsLogger.debug("#PNLDetailConducteur.photoupdater# Photo hasn't changed");
         }
      }
    }
    
    /**
     * Creates an empty Conducteur when none is set. enregistrer calls this as the target of
     * compareAndUpdate, and Java evaluates that target before the arguments, so the
     * detailConducteur reads in the argument list see this instance.
     */
    private Conducteur getDetailConducteur() {
       if (detailConducteur == null) {
          detailConducteur = new Conducteur();
       }
       return detailConducteur;
    }

    /**
     * Fills the form only when the load flag is clear, then sets it, so repeated calls for the
     * same driver do not requery the database.
     */
    @Override
    public void loadData()
    {
       if(!load)
       {
          loadConducteur();
          load = true;
       }
       
    }

    /**
     * Replaces the driver and clears the load flag, so the next loadData fills the form again. It
     * does not refresh the widgets by itself.
     */
    public void setConducteur(Conducteur detail)
    {
        detailConducteur = detail;
        load = false;
    }
    
    /**
     * Pushes every field of detailConducteur into the widgets. Database dates go through
     * ConversionTime, lookup keys through each model's getLabel, and index-coded values straight
     * into setSelectedIndex. It then reloads attachments, clears the download list and, when
     * visible, reloads obligations. A driver must be set.
     */
    public void loadConducteur()
    {
        getTxtNaissance().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateNaissance()));
        getTxtBirthPlace().setText(detailConducteur.getLieuNaissance());
        // The agency is set before the calendar on purpose. The agency listener may switch to the
        // agency's default calendar, and the next-but-two line then restores the driver's own.
        getCbAgence().setSelectedItem(((ComboBoxModel)getCbAgence().getModel()).getLabel(detailConducteur.getCleAgence()));
        getCbTypePersonnel().setSelectedItem(((ComboBoxModel)getCbTypePersonnel().getModel()).getLabel(detailConducteur.getCleTypePersonnel()));
        getCbTypeContrat().setSelectedItem(((ComboBoxModel)getCbTypeContrat().getModel()).getLabel(detailConducteur.getCleTypeContrat()));
        getCbCalendrier().setSelectedItem(((ComboBoxModel)getCbCalendrier().getModel()).getLabel(detailConducteur.getCalendarId()));
        // Throws IllegalArgumentException unless the stored value is between 0 and 3, the indices
        // of the driver type items.
        getCbTypeCond().setSelectedIndex(detailConducteur.getCleTypeConducteur());
        getTxtNom().setText(detailConducteur.getNom());
        getTxtPrenom().setText(detailConducteur.getPrenom());
        getTxtMatricule().setText(detailConducteur.getMatricule());
        
        getTxtKey().setText(detailConducteur.getKey());
        
        getTxtNumeroCarte().setText(detailConducteur.getNumeroCarte());
        // memberState is used directly as a row index into Pays.LIBELLE, and column 1 holds the
        // label shown in the combo. A value outside the table's rows throws
        // ArrayIndexOutOfBoundsException.
        getCbCountry().setSelectedItem(Pays.LIBELLE[detailConducteur.getMemberState()][1]);
        getTxtCode().setText(detailConducteur.getNumeroImport());
        getTxtAdresse().setText(detailConducteur.getAdresse());
        getTxtCP().setText(detailConducteur.getCodePostal());
        getTxtVille().setText(detailConducteur.getVille());
        getTxtDomicile().setText(detailConducteur.getTel1());
        getTxtMobile().setText(detailConducteur.getTel2());
        getTxtTel3().setText(detailConducteur.getTel3());
        getTxtMail().setText(detailConducteur.getEmail());
        getTxtDateEntree().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateEntree()));
        getTxtDateSortie().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateSortie()));
        getTxtVisiteMedicale().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateVisite()));
        getTxtDelivrance().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateDebutValiditeCarte()));
        getTxtExpiration().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateFinValiditeCarte()));
        getCbRenewalPending().setSelected(detailConducteur.isRenewalPending());
        getTxtSecuriteSociale().setText(detailConducteur.getNumSecuriteSociale());
        getTxtTx().setText(String.valueOf(detailConducteur.getTaux()));
        getCbTravailNuit().setSelected(detailConducteur.isNightWorker());
        // A pay period type of 1 checks the box; any other value leaves it unchecked.
        getCbMonthPaid().setSelected(detailConducteur.getPayPeriodType()==1);
        getTxtFimoFco().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getFimoFco()));
        getTxtQuaCardNumber().setText(detailConducteur.getQuaCardNumber());
        getCbNightDay().setSelectedIndex(detailConducteur.getNightDay());
        getTxtNumero().setText(detailConducteur.getNumeroPermis());
        getTxtVisite().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDateVisitePermis()));
        getTxtB().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getBDelivery()));
        getTxtC().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getCDelivery()));
        getTxtCE().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getCEDelivery()));
        getTxtD().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDDelivery()));
        getTxtDE().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getDEDelivery()));
        getTxtAdr().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getAdr()));
        getTxtCaces().setText(ConversionTime.dateFromBDDToFrance(detailConducteur.getCaces()));
        getCbAnalyticCode().setSelectedItem(((ComboBoxModel)getCbAnalyticCode().getModel()).getLabel(detailConducteur.getAnalyticCodeId()));
        getCbExpensesAllowance().setSelected(detailConducteur.isExpensesAllowance());
        loadAttachment();
        // A null list makes the download list empty until the load button fetches downloads for
        // this driver.
        getListDechargement().setModel(new LMDownload(null));
        if(ConnexionSettings.getInstance().isConsultable("EMPLOYEE_OBLIGATION") && LicenceManager.isHRLevel()) {
            reloadEmpOblList();
        }
        // For users without ADMINISTRATION read rights, this disables the card number and both
        // card dates. The tooltip explains the block and includes the card expiry date, which is
        // recomputed for every driver loaded.
        if(!ConnexionSettings.getInstance().isConsultable("ADMINISTRATION"))
        {
           getPnlInformationsCarte().setToolTipText(LanguageTranslator.getString("card.modification.blocked",ConversionTime.dateFromBDDToFrance(detailConducteur.getDateFinValiditeCarte())));
           getTxtNumeroCarte().setToolTipText(LanguageTranslator.getString("card.modification.blocked",ConversionTime.dateFromBDDToFrance(detailConducteur.getDateFinValiditeCarte())));
           getTxtDelivrance().setToolTipText(LanguageTranslator.getString("card.modification.blocked",ConversionTime.dateFromBDDToFrance(detailConducteur.getDateFinValiditeCarte())));
           getTxtExpiration().setToolTipText(LanguageTranslator.getString("card.modification.blocked",ConversionTime.dateFromBDDToFrance(detailConducteur.getDateFinValiditeCarte())));
           getTxtNumeroCarte().setEnabled(false);
           getTxtDelivrance().setEnabled(false);
           getTxtExpiration().setEnabled(false);
        }
    }
    
    /**
     * Saves the form. check runs first, and any invalid field stops the save with the field
     * highlighted. Otherwise every widget is read back into compareAndUpdate, and the boolean
     * result picks the success or error dialog.
     */
    public void enregistrer()
    {
        if(!check())return;
        
        // Replacement, renewal, I/O counter and external id are passed back from the loaded driver
        // unchanged, since the form has no field for them. Selected combo items become keys
        // through getSelectedCle, and index-coded combos go back as indices.
        if(getDetailConducteur().compareAndUpdate(getTxtNom().getText(),
                            getTxtPrenom().getText(),getTxtMatricule().getText(),
                            getTxtCode().getText(),getTxtNumeroCarte().getText(),
                            Pays.getPays(getCbCountry().getSelectedItem().toString()).getCle(),
                            detailConducteur.getReplacement(),detailConducteur.getRenewal(),detailConducteur.getIoCounter()
                            ,ConversionTime.dateFromFranceToBDD(getTxtNaissance().getText(),false),getTxtBirthPlace().getText(), 
                            ((ComboBoxModel)getCbAgence().getModel()).getSelectedCle(),
                            ((ComboBoxModel)getCbTypeContrat().getModel()).getSelectedCle(),
                            ((ComboBoxModel)getCbCalendrier().getModel()).getSelectedCle(),
                            ((ComboBoxModel)getCbTypePersonnel().getModel()).getSelectedCle(),
                            getCbTypeCond().getSelectedIndex(),
                            getTxtAdresse().getText(), getTxtCP().getText(), getTxtVille().getText(), 
                            getTxtDomicile().getText(), getTxtMobile().getText(),getTxtTel3().getText(),
                            getTxtMail().getText(), 
                            ConversionTime.dateFromFranceToBDD(getTxtDateEntree().getText(),false),
                            ConversionTime.dateFromFranceToBDD(getTxtDateSortie().getText(),false), 
                            ConversionTime.dateFromFranceToBDD(getTxtVisiteMedicale().getText(),false), 
                            ConversionTime.dateFromFranceToBDD(getTxtDelivrance().getText(),false),
                            ConversionTime.dateFromFranceToBDD(getTxtExpiration().getText(),false),
                            getTxtSecuriteSociale().getText(),getTxtTx().getText().equals("") ? 0f : Float.parseFloat(getTxtTx().getText()),getCbTravailNuit().isSelected(), 
                            ConversionTime.dateFromFranceToBDD(getTxtFimoFco().getText(),false), 
                            getTxtQuaCardNumber().getText(),getTxtKey().getText(),getCbNightDay().getSelectedIndex(),
                            getTxtNumero().getText(),ConversionTime.dateFromFranceToBDD(getTxtVisite().getText(),false),
                            getTxtB().getDateString("yyyy-MM-dd"),getTxtC().getDateString("yyyy-MM-dd"),
                            getTxtCE().getDateString("yyyy-MM-dd"),getTxtD().getDateString("yyyy-MM-dd"),
                            getTxtDE().getDateString("yyyy-MM-dd"),
                            ConversionTime.dateFromFranceToBDD(getTxtAdr().getText(),false),
                            ConversionTime.dateFromFranceToBDD(getTxtCaces().getText(),false),
                            detailConducteur.getExternalId(),
                            ((ComboBoxModel) getCbAnalyticCode().getModel()).getSelectedCle(),
                            getCbRenewalPending().isSelected(),
                            getCbMonthPaid().isSelected()?1:0,
                            getCbExpensesAllowance().isSelected()))
        {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE);
        }
    }
   /**
    * Checks every required field instead of stopping at the first failure, so all problems are
    * highlighted at once. Invalid fields turn pink (255, 192, 203) and get a "fill needed"
    * tooltip. Valid ones get their normal background back. Returns false if any check failed.
    */
   public boolean check()
   {
      boolean toReturn = true;
      if(getTxtNom().getText().equals(""))
      {
          getTxtNom().setBackground(new Color(255,192,203));
          getTxtNom().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
          toReturn = false;
      }
      else
      {
          getTxtNom().setBackground(Color.white);
      }
      if(getTxtPrenom().getText().equals(""))
      {
          getTxtPrenom().setBackground(new Color(255,192,203));
          getTxtPrenom().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
          toReturn = false;
      }
      else
      {
          getTxtPrenom().setBackground(Color.white);
      }
      // An empty rate is allowed and saves as 0; only non-empty text has to be a float.
      if(!getTxtTx().getText().equals("") && !Fonctions.isFloat(getTxtTx().getText()))
      {
          getTxtTx().setBackground(new Color(255,192,203));
          getTxtTx().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
          toReturn = false;
      }
      else
      {
          getTxtTx().setBackground(Color.white);
      }
      // Key 0 means no contract or pay type is chosen. The background is restored from the
      // look-and-feel's ComboBox.background colour, not plain white.
      if(((ComboBoxModel)getCbTypeContrat().getModel()).getSelectedCle() == 0)
      {
          getCbTypeContrat().setBackground(new Color(255,192,203));
          toReturn = false;
          getCbTypeContrat().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
      }
      else
      {
          getCbTypeContrat().setBackground(UIManager.getColor("ComboBox.background"));
      }
      return toReturn;
   }
   
   /**
    * Enables the update and delete obligation buttons only while a table row is selected.
    */
   public class ListObligationListener implements ListSelectionListener
   {

      @Override
      public void valueChanged(ListSelectionEvent listSelectionEvent)
      {
         // Events fired while a selection is still being dragged are skipped; only the final
         // selection state is used.
         if (listSelectionEvent.getValueIsAdjusting())
         {
            return;
         }
         ListSelectionModel lsm = (ListSelectionModel)listSelectionEvent.getSource();
         if(lsm.isSelectionEmpty())
         {
            getBtnUpdateObligation().setEnabled(false);
            getBtnDeleteObligation().setEnabled(false);
         }
         else
         {
            getBtnUpdateObligation().setEnabled(true);
            getBtnDeleteObligation().setEnabled(true);
         }
      }
      
   }
   
   /**
    * Loads obligations for the current driver: only the latest per type when the filter box is
    * checked, otherwise the full list with null for the last two arguments. Both queries pass 0 as
    * their first argument.
    */
   public void reloadEmpOblList()
   {
      Vector<EmployeeObligation> liste = null;
      if(getCbLast().isSelected())
      {
         liste = EmployeeObligation.loadLastList(0, detailConducteur.getCleConducteur());
      }
      else
      {
         liste = EmployeeObligation.loadList(0, detailConducteur.getCleConducteur(), null, null);
      }
      
      // The first load replaces the table's default model with a TMObligation. Later loads hand
      // the new list to the existing model.
      if(!(getTblObl().getModel() instanceof TMObligation))
      {
         getTblObl().setModel(new TMObligation(liste));
      }
      else
      {
         ((TMObligation)getTblObl().getModel()).setList(liste);
      }
      // Narrows the file column to 20 pixels after every reload, because setting a new model on a
      // JTable rebuilds its columns by default. The model needs at least eight columns.
      getTblObl().getColumnModel().getColumn(7).setMaxWidth(20);
   }
   
   /**
    * Reads the driver.photo.visible system property with "0" as the default; only the exact string
    * "1" turns the photo on. getPnlRight reads it once while building, and loadAttachment reads it
    * on every reload.
    */
   private boolean showPhoto()
   {
      return System.getProperty("driver.photo.visible", "0").equals("1");
   }

}
