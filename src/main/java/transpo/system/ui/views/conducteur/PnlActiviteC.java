/*
 * Shows one driver's activity over a seven-day window. The window has a summary table of the days,
 * a legend of activity types, a graph, and per-day buttons for detail, deletion, disc images,
 * expense closure, payroll re-export and absences. The caller first passes a database and a driver
 * through setDB; loadData or loadDate then fetches the days starting at the date in the text field
 * and feeds them to the table model, the graph and the buttons. The arrow buttons, the calendar
 * popup, the view checkboxes, the dialogs and the popups all come back through refresh, which
 * reparses the date field and reloads the whole week. Every handler reads the same state: the day
 * list, the date field, the driver and the static database reference, and each day's buttons find
 * their day by its index from 0 to 6.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.ExportUpdate;
import fr.bradevio.data.bdd.ExternalDay;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DayException;
import fr.bradevio.exception.ServiceException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import transpo.system.LicenceManager;
import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.listener.ActivityChangeListener;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMActivityType;
import transpo.system.ui.renderer.ColorRenderer;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.AbsencePopup;
import transpo.system.ui.views.DialogCreerJour;
import transpo.system.ui.views.DialogDetailJourSupprime;
import transpo.system.ui.views.GrapheActivite;
import transpo.system.ui.views.PopupCaller;
import transpo.system.util.Fonctions;

/**
 *
 * <p/>
 * Titre : Panel qui represente les activites
 */
public class PnlActiviteC extends ViewPanel implements Observer, DataListener, ActivityChangeListener {

    /**
     * Format of the date text field and of the dates parsed back from the day labels; refresh,
     * ActionAddJour and the expense and export buttons all depend on it being dd/MM/yyyy.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private final Fmresources res = Transport.res;
    /**
     * Class loader used to resolve every icon path looked up by key in res.
     */
    private ClassLoader cl = this.getClass().getClassLoader();
    /**
     * Driver whose week is shown; set by setDB and read by every load and button handler, so
     * nothing may be loaded before setDB has run.
     */
    private Conducteur detailConducteur;
    /**
     * Table model for the day rows, replaced by a new one on each loadDate.
     */
    private Model_table_ActivC modele_activ;
    // Date
    private GregorianCalendar calendar;
    /**
     * Instance handed out by getInstance, created on the first call.
     */
    private static PnlActiviteC single = null;
    private GrapheActivite graphe = null;
    /**
     * Database reference set by setDB; static, so every instance of this panel shares it, and it
     * is null until setDB runs.
     */
    private static BddTransport bddEco = null;
    private JScrollPane jspTbl = null;
    private JPanel pnlToShow = null;
    private JTable tblJour = null;
    private JPanel pnlGraphicGlobal = null;
    private JScrollPane jspGraphe = null;
    private JPanel pnlDateSelect = null;
    private JScrollPane pnlAct = null;
    private JCheckBox cbBrut = null;
    private JCheckBox cbVehicle = null;
    private JCheckBox cbOffence = null;
    private JCheckBox cbPlace = null;
    private JCheckBox cbSpec = null;
    private JCheckBox cbExtActivity = null;
    private JCheckBox cbRound = null;
    private JCheckBox cbExp = null;
    private JCheckBox cbAbs = null;
    private JButton btnSup7Jours = null;
    private JButton btnSup1Jour = null;
    private JTextField txtDate = null;
    private JLabel txtDriver = null;
    private JButton btnAdd1Jour = null;
    private JButton btnAdd7Jours = null;
    // Tableau de 7 JButton
    private JButton[] btnDetail = null;
    private BtnAbsence[] btnAbs = null;
    private JButton[] btnSup = null;
    private BtnExport[] btnExport = null;
    private BtnExp[] btnExp = null;
    private JButton[] btnImg = null;
    // Tableau de 7 JLabel
    private JLabel[] lblJour = null;
    private JLabel[] lblDate = null;
    /**
     * Days loaded by loadDate, read by index 0 to 6 from the buttons, the table click and getDay;
     * null until the first load.
     */
    private Vector<Jour> detailJour = null;
    private JTable tblActivities = null;
    private AbsencePopup ap = null;
    /**
     * Date of the driver's last export, fetched in setDB only with EXPORT_PAIE consult rights at
     * HR level; loadDate treats days strictly before it as already exported.
     */
    private Date lastExport = null;

    // Methode qui gere le singleton
    /**
     *
     * @return  :PnlActiviteC
     */
    public static PnlActiviteC getInstance() {
        // Creates the shared instance lazily; the constructor stays public, so other instances can
        // exist beside it.
        if (single == null) {
            single = new PnlActiviteC();
        }
        return single;
    }

    @Override
    public String getViewName() {
        // Tab title, read from the translator on each call so it follows the current language.
        return LanguageTranslator.getString("generics.activity");

    }

    @Override
    public void refresh() {
        // Rebuilds the view from the date now in the text field: the text is parsed with
        // dateFormat and the whole week from that day is reloaded. A parse or load failure is only
        // printed, and the previous view stays shown.
        try {
            // Initialisation
            String dateCourante = txtDate.getText();
            Date dateField = dateFormat.parse(dateCourante);
            // Chargement de la date
            loadDate(dateField);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        this.repaint();
    }

    @Override
    public void changeUpdate(DataEvent dataEvent) {
        // Only database events on the activity type table matter; they rebuild the legend of the
        // instance returned by getInstance, which is not necessarily this one.
        if (dataEvent instanceof BddEvent) {
            BddEvent e = (BddEvent) dataEvent;
            if (e.getTable().equals(TypeActivite.table)) {
                getInstance().updateActivities();
            }
        }
    }

    public void updateActivities() {
        // Replaces the legend model with a freshly loaded list of activity types, so changed types
        // show at once.
        getTblActivities().setModel(new TMActivityType(TypeActivite.getList()));
    }

    @Override
    public void close() {
        // nothing
    }

    @Override
    public String getMnemo() {
        // Returns an empty mnemonic for this view.
        return ""; // TODO getMnemo
    }

    public void update(Observable o, Object arg) {
        // Observer callback from the translator: it only logs and registers this panel again; no
        // label is retranslated here.
        TimsLogger.verbose("#" + getClass() + ".update# a faire");
        LanguageTranslator.getInstance().addObserver(this);
    }

    //Costructeur
    public PnlActiviteC() {
        // The seven-slot arrays below must exist before jbInit, because getPnlGraphicGlobal fills
        // them.
        calendar = new GregorianCalendar();
        // 1
        btnSup7Jours = new JButton();
        // 2
        btnSup1Jour = new JButton();
        // 3
        txtDate = new JTextField();
        // 3
        txtDriver = new JLabel();
        // 4
        btnAdd1Jour = new JButton();
        // 5
        btnAdd7Jours = new JButton();
        btnDetail = new JButton[7];
        btnAbs = new BtnAbsence[7];
        btnSup = new JButton[7];
        btnExport = new BtnExport[7];
        btnExp = new BtnExp[7];
        btnImg = new JButton[7];
        lblJour = new JLabel[7];
        lblDate = new JLabel[7];
        detailJour = null;
        // Layout errors are printed rather than thrown, so a failed build still yields an
        // instance; the data listener is registered after this block either way.
        try {
            LanguageTranslator.getInstance().addObserver(this);
            jbInit();
            TimsSession.getInstance().addVisit(this.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on, database change events reach changeUpdate.
        Transport.bdd.addDataListener(this);
    }

    //Methode jbInit
    private void jbInit() throws Exception {
        // Lays out two halves: the top holds the date selector above the day table and the
        // activity legend, and the bottom holds the view checkboxes above the day graph.
        javax.swing.JPanel haut = new javax.swing.JPanel();
        javax.swing.JPanel bas = new javax.swing.JPanel();
        // A width of 0 leaves the width to the BorderLayout; only the height of 400 asks for room
        // for the graph.
        bas.setPreferredSize(new Dimension(0, 400));
        this.setLayout(new BorderLayout());
        this.add(haut, BorderLayout.NORTH);
        this.add(bas, BorderLayout.CENTER);
        bas.setLayout(new BorderLayout());
        // Definition du layout
        haut.setLayout(new GridBagLayout());
        // Ajout des elements du panel en haut
        GridBagConstraints cPnlDate = new GridBagConstraints();
        cPnlDate.gridx = 0;
        cPnlDate.gridy = 0;
        // The date selector spans both columns of row 0, above the table and the legend.
        cPnlDate.gridwidth = 2;
        cPnlDate.fill = GridBagConstraints.BOTH;
        GridBagConstraints cJspTbl = new GridBagConstraints();
        cJspTbl.gridx = 0;
        cJspTbl.gridy = 1;
        // Spare width is split 0.8 to the day table and 0.2 to the legend, so the table takes most
        // of it.
        cJspTbl.weightx = .8;
        cJspTbl.insets = new Insets(0, 5, 0, 0);
        cJspTbl.anchor = GridBagConstraints.NORTH;
        cJspTbl.fill = GridBagConstraints.BOTH;
        GridBagConstraints cPnlAct = new GridBagConstraints();
        cPnlAct.gridx = 1;
        cPnlAct.gridy = 1;
        cPnlAct.weightx = 0.2;
        cPnlAct.insets = new Insets(0, 10, 0, 5);
        cPnlAct.anchor = GridBagConstraints.NORTH;
        cPnlAct.fill = GridBagConstraints.BOTH;
        haut.add(getPnlDateSelect(), cPnlDate);
        haut.add(getJspTbl(), cJspTbl);
        haut.add(getJspAct(), cPnlAct);
        // Ajout des valeurs sur le bas
        bas.add(getPnlToShow(), BorderLayout.NORTH);
        bas.add(getPnlGraphicGlobal(), BorderLayout.CENTER);
        TimsLogger.debug("getPnlGraphicGlobal height " + getPnlGraphicGlobal().getHeight());
    }

    public AbsencePopup getAbsencePopup() {
        // One AbsencePopup is shared by all seven absence buttons and created on first use; each
        // button sets it to its own day before showing it.
        if (ap == null) {
            ap = new AbsencePopup();
        }
        return ap;
    }

    // Panel qui contient les checkbox qui peuvent permettre de changer la vue
    private JPanel getPnlToShow() {
        if (pnlToShow == null) {
            // Builds the view checkboxes once. Each box is added only when rights and licence
            // level allow it; saved preferences then preselect boxes, and listeners are attached
            // last.
            pnlToShow = new JPanel();
            pnlToShow.setPreferredSize(new Dimension(479, 40));
            // Boxes skipped here still exist through their getters, so loadDate can always ask
            // whether they are selected.
            if (ConnexionSettings.getInstance().isConsultable("INFRACTION") && LicenceManager.isExploitationLevel()) {
                pnlToShow.add(getCbOffence(), null);
            }
            if (ConnexionSettings.getInstance().isConsultable("ACTIVITE")) {
                pnlToShow.add(getCbPlace(), null);
                pnlToShow.add(getCbSpec(), null);
            }
            if (ConnexionSettings.getInstance().isConsultable("VEHICULE")) {
                pnlToShow.add(getCbVehicle(), null);
            }
            if (ConnexionSettings.getInstance().isConsultable("FRAIS") && LicenceManager.isHRLevel()) {
                pnlToShow.add(getCbExp(), null);
            }
            if (ConnexionSettings.getInstance().isConsultable("CALENDRIER") && LicenceManager.isHRLevel()) {
                pnlToShow.add(getCbAbs(), null);
            }
            if (LicenceManager.isExploitationLevel()) {
                pnlToShow.add(getCbBrut(), null);
            }
            if (ConnexionSettings.getInstance().isConsultable("ACTIVITE") && LicenceManager.isHRLevel()) {
                pnlToShow.add(getCbExtActivity(), null);
            }
            if (ConnexionSettings.getInstance().isConsultable("TOURNEE") && LicenceManager.isHRLevel()) {
                pnlToShow.add(getCbRound(), null);
            }
            // Preferences are stored under the user node TIMS; each key defaults to "0", and only
            // the value "1" selects its box.
            Preferences prefs = Preferences.userRoot().node("TIMS");
            // /!\ checkbox : lancement
            if (prefs.get("preference.offences", "0").equals("1")) {
                // A preference can select a box even when the box was not added above; the box
                // then still decides what loadDate fetches.
                getCbOffence().setSelected(true);
            }
            if (prefs.get("preference.places", "0").equals("1")) {
                getCbPlace().setSelected(true);
            }
            if (prefs.get("preference.vehiclesUsed", "0").equals("1")) {
                getCbVehicle().setSelected(true);
            }
            if (prefs.get("preference.round", "0").equals("1")) {
                getCbRound().setSelected(true);
            }
            if (prefs.get("preference.expenses", "0").equals("1")) {
                getCbExp().setSelected(true);
            }
            if (prefs.get("preference.absences", "0").equals("1")) {
                getCbAbs().setSelected(true);
            }
            if (prefs.get("preference.activities", "0").equals("1")) {
                getCbExtActivity().setSelected(true);
            }
            if (prefs.get("preference.rawActivities", "0").equals("1")) {
                getCbBrut().setSelected(true);
            }
            // /!\ listener
            getCbOffence().addItemListener(refreshListener);
            getCbSpec().addItemListener(refreshListener);
            getCbPlace().addItemListener(refreshListener);
            getCbRound().addItemListener(refreshListener);
            getCbExtActivity().addItemListener(refreshListener);
            getCbVehicle().addItemListener(refreshListener);
            getCbBrut().addItemListener(refreshListener);
            getCbBrut().addItemListener(refreshListener);
            getCbExp().addItemListener(refreshListener);
            getCbAbs().addItemListener(refreshListener);
        }
        return pnlToShow;
    }

    /**
     * Shared by all view checkboxes: any change, checked or unchecked, reloads the whole week with
     * the new choice of data.
     */
    ItemListener refreshListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            refresh();
        }
    };

    // JScrollPane sur le tableau des journee
    private JScrollPane getJspTbl() {
        if (jspTbl == null) {
            jspTbl = new JScrollPane();
            jspTbl.setPreferredSize(new Dimension(650, 187));
            jspTbl.setViewportView(getTblJour());
        }
        return jspTbl;
    }

    // Tableau qui comporte une petite explication de la journee
    private JTable getTblJour() {
        if (tblJour == null) {
            tblJour = new JTable();
            // Row height 21 matches the legend table set in getTblActivities.
            tblJour.setRowHeight(21);
            tblJour.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Only rows 0 to 6 stand for days of the window; with row 7 selected the click
                    // does nothing, since detailShow indexes the seven day labels.
                    if (tblJour.getSelectedRow() == 7) {
                        return;
                    }
                    detailShow(tblJour.getSelectedRow());
                }
            });
        }
        return tblJour;
    }

    // Panel qui contient le graphique par Swing de JPanelGraphic (l'U !)
    private JPanel getPnlGraphicGlobal() {
        if (pnlGraphicGlobal == null) {
            // Builds three columns: day letters and dates on the west, the scrollable graph in the
            // center, and the per-day buttons on the east, with both side grids kept on the same
            // rows.
            pnlGraphicGlobal = new JPanel(new BorderLayout());
            JPanel borderPnlDate = new JPanel(new BorderLayout());
            JPanel gridPnlDate = new JPanel(new GridBagLayout());
            JPanel borderPnlBtn = new JPanel(new BorderLayout());
            JPanel gridPnlBtn = new JPanel(new GridBagLayout());
            // A debug level of 3 or more outlines the grids and spacers so their alignment can be
            // checked.
            if (Transport.debug >= 3) {
                gridPnlBtn.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            }
            // Shared counter for both side grids: for day i, the spacers go at x = 2i and the
            // labels and buttons at x = 2i + 1. So day 0 uses 0 and 1, day 6 uses 12 and 13, and
            // the trailing spacers land at 14.
            int x = 0;
            borderPnlBtn.add(gridPnlBtn, BorderLayout.CENTER);
            borderPnlDate.add(gridPnlDate, BorderLayout.CENTER);
            for (int i = 0; i < 7; i++) {
                JPanel btnSpacer = new JPanel();
                JPanel dateSpacer = new JPanel();
                if (Transport.debug >= 3) {
                    btnSpacer.setBorder(BorderFactory.createLineBorder(Color.blue));
                    dateSpacer.setBorder(BorderFactory.createLineBorder(Color.blue));
                }
                lblJour[i] = new JLabel();
                lblDate[i] = new JLabel();
                btnSup[i] = new JButton();
                btnSup[i].setPreferredSize(new Dimension(30, 30));
                btnSup[i].setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                        "icone_sup"))));
                btnSup[i].setToolTipText(LanguageTranslator.getString("button.delete"));
                // Each listener keeps its index i, so the button acts on day i of whatever week is
                // loaded when it is clicked.
                btnSup[i].addActionListener(new ActionDelJour(i));
                btnExport[i] = new BtnExport(i);
                btnExport[i].setPreferredSize(new Dimension(30, 30));
                btnExp[i] = new BtnExp(i);
                btnExp[i].setPreferredSize(new Dimension(30, 30));
                btnAbs[i] = new BtnAbsence(i);
                btnAbs[i].setPreferredSize(new Dimension(30, 30));
                btnAbs[i].setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                        "icone_cal"))));

                btnImg[i] = new JButton();
                btnImg[i].setPreferredSize(new Dimension(30, 30));
                btnImg[i].setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                        "icone_right"))));
                btnImg[i].setToolTipText(LanguageTranslator.getString("button.disc"));
                btnImg[i].addActionListener(new ActionShowDisque(i));
                btnDetail[i] = new JButton();
                btnDetail[i].setPreferredSize(new Dimension(30, 30));
                btnDetail[i].setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                        "icone_loupe"))));
                btnDetail[i].setToolTipText(LanguageTranslator.getString("button.details"));
                btnDetail[i].addActionListener(new ActionShow(i));
                // Three buttons per row, with rows added as needed; a user with every right gets
                // six buttons in two rows.
                JPanel pnlBtnDay = new JPanel(new GridLayout(0, 3));

                gridPnlDate.add(dateSpacer, Fonctions.getGridBagConstraints(0, x, 1, 2,
                                                                            1, 1,
                                                                            GridBagConstraints.BOTH, -1, null));
                gridPnlBtn.add(btnSpacer,
                               Fonctions.getGridBagConstraints(0, x++, 1, 1, 1,
                                                               1,
                                                               GridBagConstraints.BOTH,
                                                               -1, null));
                gridPnlBtn.add(pnlBtnDay,
                               Fonctions.getGridBagConstraints(0, x, 1, 1, 0,
                                                               0,
                                                               GridBagConstraints.HORIZONTAL, -1,
                                                               null));
                gridPnlDate.add(lblJour[i],
                                Fonctions.getGridBagConstraints(0, x, 1, 1, 0,
                                                                0, GridBagConstraints.NONE,
                                                                -1, null));
                gridPnlDate.add(lblDate[i], Fonctions.getGridBagConstraints(1, x++, 1, 1, 0,
                        0, GridBagConstraints.BOTH,
                        -1, null));
                if (Transport.debug >= 3) {
                    pnlBtnDay.setBorder(BorderFactory.createLineBorder(Color.red));
                }
                pnlBtnDay.add(btnDetail[i]);
                // Delete buttons appear only with delete rights on ACTIVITE at exploitation level.
                if (ConnexionSettings.getInstance().isSupprimable("ACTIVITE") && LicenceManager.isExploitationLevel()) {
                    pnlBtnDay.add(btnSup[i]);
                }
                pnlBtnDay.add(btnImg[i]);
                // Expense and absence buttons depend on their checkbox only at build time. The
                // panel is built once, so toggling the box later reloads data but neither adds nor
                // removes these buttons.
                if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION") && LicenceManager.isHRLevel() && getCbExp().isSelected()) {
                    pnlBtnDay.add(btnExp[i]);
                }
                if (ConnexionSettings.getInstance().isConsultable("EXPORT_PAIE") && LicenceManager.isHRLevel()) {
                    pnlBtnDay.add(btnExport[i]);
                }
                if (ConnexionSettings.getInstance().isSupprimable("CALENDRIER") && LicenceManager.isHRLevel() && getCbAbs().isSelected()) {
                    pnlBtnDay.add(btnAbs[i]);
                }
            }
            // ajout d'un padding pour etre bien aligne :)
            int spacerHeight = 30;

            // Trailing spacers of the same height close both grids at the same counter value, so
            // their rows keep lining up.
            JPanel btnSpacer = new JPanel();
            JPanel dateSpacer = new JPanel();
            if (Transport.debug >= 3) {
                btnSpacer.setBorder(BorderFactory.createLineBorder(Color.blue));
                dateSpacer.setBorder(BorderFactory.createLineBorder(Color.blue));
            }
            btnSpacer.setPreferredSize(new Dimension(0, spacerHeight));
            dateSpacer.setPreferredSize(new Dimension(0, spacerHeight));

            gridPnlBtn.add(btnSpacer, Fonctions.getGridBagConstraints(0, x, 1, 1, 0,
                                                                      0, GridBagConstraints.NONE,
                                                                      -1, null));
            gridPnlDate.add(dateSpacer, Fonctions.getGridBagConstraints(0, x, 1, 1, 0,
                    0, GridBagConstraints.NONE,
                    -1, null));

            pnlGraphicGlobal.add(borderPnlDate, BorderLayout.WEST);
            pnlGraphicGlobal.add(getJspGraphe(), BorderLayout.CENTER);
            pnlGraphicGlobal.add(borderPnlBtn, BorderLayout.EAST);
        }
        return pnlGraphicGlobal;
    }

    // JScrollPane sur le graphique
    private JScrollPane getJspGraphe() {
        if (jspGraphe == null) {
            jspGraphe = new JScrollPane();
            // A preferred size of 0 by 0 lets the graph take only what the BorderLayout center
            // leaves after the two side columns.
            jspGraphe.setPreferredSize(new Dimension(0, 0));
            // The horizontal bar is always shown and vertical scrolling is off, so the graph's day
            // rows keep a fixed height beside the side labels.
            jspGraphe.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            jspGraphe.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            jspGraphe.setViewportView(getGraphe());
        }
        return jspGraphe;
    }

    // Graphique d'affichage des activites
    private GrapheActivite getGraphe() {
        if (graphe == null) {
            graphe = new GrapheActivite(true);
        }
        return graphe;
    }

    // Panel qui contient les boutons pour changer de jours
    private JPanel getPnlDateSelect() {
        if (pnlDateSelect == null) {
            // Date selector row: driver name, two back buttons, the read-only date, and two
            // forward buttons.
            pnlDateSelect = new JPanel();
            ((FlowLayout) pnlDateSelect.getLayout()).setVgap(15);
            // Jour precedent
            btnSup1Jour.setPreferredSize(new Dimension(32, 32));
            btnSup1Jour.setFocusable(false);
            btnSup1Jour.setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                    "icone_left"))));
            // Each arrow shifts the shown date by its offset and reloads: -1 and -7 go back a day
            // or a week, 1 and 7 go forward.
            btnSup1Jour.addActionListener(new ActionAddJour(-1));
            // -7 jours
            btnSup7Jours.setPreferredSize(new Dimension(32, 32));
            btnSup7Jours.setFocusable(false);
            btnSup7Jours.setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                    "icone_dleft"))));
            btnSup7Jours.addActionListener(new ActionAddJour(-7));
            // Jour suivant
            btnAdd1Jour.setPreferredSize(new Dimension(32, 32));
            btnAdd1Jour.setFocusable(false);
            btnAdd1Jour.setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                    "icone_right"))));
            btnAdd1Jour.addActionListener(new ActionAddJour(1));
            // +7 jours
            btnAdd7Jours.setPreferredSize(new Dimension(32, 32));
            btnAdd7Jours.setFocusable(false);
            btnAdd7Jours.setIcon(new ImageIcon(cl.getResource(res.getResourceString(
                    "icone_dright"))));
            btnAdd7Jours.addActionListener(new ActionAddJour(7));
            // date
            txtDate.setPreferredSize(new Dimension(70, 32));
            // Read-only, so the date changes only through the arrows, the calendar popup, setDB,
            // setActiv or loadDate, which all write it in dd/MM/yyyy for refresh to parse.
            txtDate.setEditable(false);
            //TODO driver
            txtDriver = new JLabel();
            pnlDateSelect.add(txtDriver);
            pnlDateSelect.add(btnSup7Jours, null);
            pnlDateSelect.add(btnSup1Jour, null);
            pnlDateSelect.add(txtDate, null);
            pnlDateSelect.add(btnAdd1Jour, null);
            pnlDateSelect.add(btnAdd7Jours, null);
            // ajout du listener
            txtDate.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Reloads only when the calendar call returns true; otherwise the shown week
                    // stays.
                    if (Fonctions.afficheCalendrier(txtDate)) {
                        refresh();
                    }
                }
            });
        }
        return pnlDateSelect;
    }

    // JScrollPane sur le tableau de description de activites
    private JScrollPane getJspAct() {
        if (pnlAct == null) {
            pnlAct = new JScrollPane();
            pnlAct.setPreferredSize(new Dimension(150, 166));
            pnlAct.setViewportView(getTblActivities());
        }
        return pnlAct;
    }

    // Tableau avec le nom des activites et leurs couleurs
    private JTable getTblActivities() {
        if (tblActivities == null) {
            tblActivities = new JTable();
            tblActivities.setModel(new TMActivityType(TypeActivite.getList()));
            // Cells whose column class is Color are drawn by ColorRenderer.
            tblActivities.setDefaultRenderer(Color.class, new ColorRenderer(true));
            // Keeps the second column narrow so the legend leaves most of its width to the first
            // column.
            tblActivities.getColumnModel().getColumn(1).setPreferredWidth(5);
            tblActivities.setRowHeight(21);
        }
        return tblActivities;
    }

    // Checkbox pour afficher le brut de decoffrage
    private JCheckBox getCbBrut() {
        if (cbBrut == null) {
            // The state of this box is passed to getJour, to the offence query and to the day
            // detail dialog, so it changes both the day list and its detail.
            cbBrut = new JCheckBox(LanguageTranslator.getString("activity.choiceType"));
        }
        return cbBrut;
    }

    // Checkbox pour afficher les prises de vehicule
    private JCheckBox getCbVehicle() {
        if (cbVehicle == null) {
            cbVehicle = new JCheckBox(LanguageTranslator.getString("activity.seeVehicle"));
        }
        return cbVehicle;
    }

    // Checkbox pour afficher les infractions
    private JCheckBox getCbOffence() {
        if (cbOffence == null) {
            cbOffence = new JCheckBox(LanguageTranslator.getString("activity.seeOffence"));
        }
        return cbOffence;
    }

    /**
     *
     * @return JCheckBox
     */
    private JCheckBox getCbPlace() {
        if (cbPlace == null) {
            cbPlace = new JCheckBox(LanguageTranslator.getString("activity.seePlace"));
        }
        return cbPlace;
    }

    /**
     *
     * @return JCheckBox
     */
    private JCheckBox getCbSpec() {
        if (cbSpec == null) {
            cbSpec = new JCheckBox(LanguageTranslator.getString("activity.seeSpec"));
        }
        return cbSpec;
    }

    /**
     * gestion de l'affichage des activites externes
     *
     * @return cbExtActivity
     */
    private JCheckBox getCbExtActivity() {
        if (cbExtActivity == null) {
            cbExtActivity = new JCheckBox(LanguageTranslator.getString("activity.seeExtActivity"));
        }
        return cbExtActivity;
    }

    /**
     * gestion de l'affichage des tournees livraisons pour rh
     *
     * @return cbRound
     */
    private JCheckBox getCbRound() {
        if (cbRound == null) {
            cbRound = new JCheckBox(LanguageTranslator.getString("activity.seeRound"));
        }
        return cbRound;
    }

    /**
     * gestion de l'affichage des frais
     *
     * @return cbExp
     */
    private JCheckBox getCbExp() {
        if (cbExp == null) {
            cbExp = new JCheckBox(LanguageTranslator.getString("activity.seeExpenses"));
        }
        return cbExp;
    }

    /**
     * gestion de l'affichage des absences
     *
     * @return cbAbs
     */
    private JCheckBox getCbAbs() {
        if (cbAbs == null) {
            cbAbs = new JCheckBox(LanguageTranslator.getString("preference.absences"));
        }
        return cbAbs;
    }

    // Methode qui ouvre le popup qui montre le jour
    /**
     *
     * @param y int
     */
    public void detailShow(int y) {
        MainFrameTransport.test0 = 5;
        DialogDetailJournee detail;
        // in : cle_conducteur, date Output : diplay De la fenetre
        String date = (lblDate[y].getText()).substring(0, 10);
        try {
            // etatJour picks the dialog: 0 opens the day detail, 1 the deleted-day dialog, 2
            // offers to create the day when adding activities is allowed, and any other case logs
            // and shows a numbered error.
            int etatJour = bddEco.getEtatJour(
                    detailConducteur.getCleConducteur(), ConversionTime.dateFromFranceToBDD(date, false));
            if (etatJour == 0) { // TODO ListNonAct
                // Creation de la fenetre detail du jour du conducteur voulu ...
                detail = DialogDetailJournee.getInstance();
                // The detail gets the driver, the date, the raw-view flag and the already loaded
                // day at index y, so it shows the same data as the table.
                detail.setDetail(detailConducteur, date, getCbBrut().isSelected(), detailJour.get(y));
                // Registering this panel means changes saved in the detail dialog call
                // activityChanged, which reloads the week.
                detail.addActivityChangeListener(this);
                detail.setVisible(true);
            } else if (etatJour == 1) {
                // date supprime !!!
                // recherche de la cle
                Vector<String> cleJourSup = bddEco.getCleJourSup(
                        detailConducteur.getCleConducteur(),
                        ConversionTime.dateFromFranceToBDD(date, false));
                new DialogDetailJourSupprime(MainFrameTransport.getInstance(), detailConducteur, date, cleJourSup).setVisible(true);
                // The week is reloaded after the dialog call so its outcome shows in the table and
                // graph.
                refresh();
            } else if (etatJour == 2 && ConnexionSettings.getInstance().isAjoutable("ACTIVITE")) {// date
                // n existe pas
                int option = JOptionPane.showConfirmDialog(this.getParent(),
                                                           LanguageTranslator.getString("activity.empty", date)
                                                           , "", JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION) {
                    new DialogCreerJour(MainFrameTransport.getInstance(), detailConducteur, date).setVisible(true);
                    refresh();
                }
            } else {
                TimsLogger.warn("etatJour = " + etatJour + " et fiche activité (ajout) = " + ConnexionSettings.getInstance().isAjoutable("ACTIVITE"));
                // normalement ca n'arrive jamais quoiqu'il peut
                // arriver quelques bugs
                JOptionPane.showMessageDialog(this.getParent(),
                                              LanguageTranslator.getString("message.numberedError", "192"),
                                              "", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            // Any database or dialog failure is printed and the view stays as it was.
            ex.printStackTrace();
        }
    }

    @Override
    public void activityChanged() {
        // Called back by the day detail dialog; reloads the week from the shown date.
        refresh();
    }

    //methode qui ajoute la bdd et qui initialise le conducteur affiche
    /**
     *
     * @param bdd BddTransport
     * @param detailConducteur Conducteur
     */
    public void setDB(BddTransport bdd, Conducteur detailConducteur) {
        // Clears the load flag, so the next loadData fetches the new driver's week instead of
        // keeping the old one.
        load = false;
        // Must run before any load: loadDate, detailShow and the buttons all read bddEco and
        // detailConducteur.
        bddEco = bdd;
        // A newly set driver always starts on a window that begins today.
        txtDate.setText(dateFormat.format(new Date()));
        this.detailConducteur = detailConducteur;
        if (ConnexionSettings.getInstance().isConsultable("EXPORT_PAIE") && LicenceManager.isHRLevel()) {
            // Read through BddTransport.getInstance rather than the bdd argument; without these
            // rights the field keeps its earlier value, which is null at first.
            lastExport = BddTransport.getInstance().getLastExport(detailConducteur.getCleConducteur());
        }
        txtDriver.setText(detailConducteur.getNom() + " " + detailConducteur.getPrenom());
    }

    /**
     * mtd qui set le jour a afficher sans recharger les donnees.
     *
     * @param dateJour : <code>Date</code> le jour a afficher.
     */
    public void setActiv(Date dateJour) {
        // Changes only the date text; the week is fetched on the next loadData, refresh or
        // loadDate.
        txtDate.setText(dateFormat.format(dateJour));
    }

    @Override
    public void loadData() {
        // Loads once per setDB: later calls do nothing until setDB clears the flag, so switching
        // back to this view does not fetch again.
        if (!load) {
            loadDate(ConversionTime.stringToDate(txtDate.getText(), "dd/MM/yyyy"));
            load = true;
        }
    }

    //methode qui charge et affiche les 7 jours a partir de premierJour
    /**
     *
     * @param premierJour Date
     */
    public void loadDate(Date premierJour) {
        // Loads and shows the seven days from premierJour to premierJour plus 6. Optional data
        // sets are fetched only for the selected view boxes and stay null otherwise; then the
        // days, the table, the graph and the per-day buttons are filled. A null date returns at
        // once with nothing changed.
        long start2 = System.currentTimeMillis();
        if (premierJour == null) {
            return;
        }
        // The field is rewritten first, so a later refresh reloads this same window.
        txtDate.setText(dateFormat.format(premierJour));
        // Database queries take yyyy-MM-dd, while the field shows dd/MM/yyyy.
        String date = ConversionTime.dateToString(premierJour, "yyyy-MM-dd");
        Vector[] inf = null;
        Vector[] prise = null;
        Vector[] place = null;
        Vector[] spec = null;
        Vector[] extDay = null;
        Vector<RoundAffectation> round = null;
        Vector<DriverExpenses> expenses = null;
        Vector<LienJourConducteur> absences = null;
        if (getCbOffence().isSelected()) {
            // Offences also depend on the raw-view box, so toggling it changes both the day list
            // and the offences.
            inf = bddEco.getInfractionConducteurSemaine(
                    detailConducteur.getCleConducteur(),
                    premierJour,
                    getCbBrut().isSelected());
        }
        if (getCbVehicle().isSelected()) {
            prise = bddEco.getPriseVehiculeSemaine(
                    detailConducteur.getCleConducteur(),
                    premierJour);
        }
        // recuperation des places detaillees
        if (getCbPlace().isSelected()) {
            place = bddEco.getPlaceSemaine(
                    detailConducteur.getCleConducteur(),
                    premierJour);
        }
        // recuperation des conditions specifiques
        if (getCbSpec().isSelected()) {
            spec = bddEco.
                    getSpecificConditionSemaine(
                            detailConducteur.getCleConducteur(), premierJour);
        }
        // activites externes demandees
        if (getCbExtActivity().isSelected()) {
            extDay = ExternalDay.
                    loadListOrderedByWeek(
                            detailConducteur.getCleConducteur(), premierJour);
        }
        // recup des accompagnements de tournee
        if (getCbRound().isSelected()) {
            // Rounds, expenses and absences are read from premierJour to premierJour plus 6 days,
            // the seven days shown.
            round = RoundAffectation.
                    loadList(0, 0,
                             detailConducteur.getCleConducteur(),
                             premierJour, ConversionTime.add(premierJour, Calendar.DATE, 6), null);
        }
        if (getCbExp().isSelected()) {
            expenses = DriverExpenses.
                    loadList(0,
                             detailConducteur.getCleConducteur(),
                             premierJour, ConversionTime.add(premierJour, Calendar.DATE, 6));
        }
        if (getCbAbs().isSelected()) {
            absences = LienJourConducteur.
                    loadList(0,
                             detailConducteur.
                             getCleConducteur(),
                             premierJour, ConversionTime.add(premierJour, Calendar.DATE, 6));
        }
        // recuperation des journees
        try {
            // Days from date to date plus 6, read with the raw-view flag.
            detailJour = bddEco.getJour(detailConducteur.getCleConducteur(),
                                        date,
                                        ConversionTime.addDay(date, "yyyy-MM-dd", 6), getCbBrut().isSelected(), false, false);
        } catch (DayException ex) {
            // A DayException shows an error and returns before the table and graph are touched;
            // they keep the previous week while the date field already shows the new one.
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("driver.activity.doubleError"), LanguageTranslator.getString("message.numberedError", String.valueOf("1") + "1"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        Vector<ExpensesValidation> expValid = null;
        if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION")) {
            // Closures are read from premierJour to premierJour plus 7 days, one day wider than
            // the other queries; the loop below picks each day's entries by exact date.
            expValid = ExpensesValidation.
                    loadList(detailConducteur.getCleConducteur(), premierJour, ConversionTime.addDay(premierJour, 7));
        }
        Transport.ps.startOperation();
        modele_activ = new Model_table_ActivC(detailJour);
        getTblJour().setModel(modele_activ);
        Fonctions.centrerTable(getTblJour());
        getGraphe().
                initialiser(detailConducteur, premierJour, detailJour, round, inf,
                            prise, place, spec, extDay, expenses, expValid, absences, getCbExp().
                            isSelected());
        // The loop reads seven entries, so getJour must return one Jour per day of the window,
        // even for days without activity.
        for (int i = 0; i < 7; i++) {
            Date day = ConversionTime.stringToDate(detailJour.get(i).getDate(), "yyyy-MM-dd");
            // Mise en place de la couleur de la date suivant que l'utilisateur a modifie ou supprime un
            // jour
            if (detailJour.get(i).getUpdate() > 0) {
                lblDate[i].setForeground(Color.RED);
            } else if (detailJour.get(i).isDelete()) {
                lblDate[i].setForeground(Color.BLUE);
            } else {
                lblDate[i].setForeground(Color.BLACK);
            }
            lblDate[i].setText(ConversionTime.dateFromBDDToFrance(detailJour.get(i).getDate(), false, true));
            // Shows only the capitalised first letter of the weekday name.
            lblJour[i].setText(ConversionTime.getJour(detailJour.get(i).getDate()).substring(0, 1).toUpperCase());
            if (detailJour.get(i).getComment() != null) {
                // Replacing "\r\n" before "\n" keeps the "\r" out of the HTML: a comment "a\r\nb"
                // becomes "a<br>b", and a lone "\n" still becomes "<br>".
                String html = "<html>" + detailJour.get(i).getComment().replace("\r\n", "<br>") + "</html>";
                html = html.replace("\n", "<br>");
                lblDate[i].setToolTipText(html);
                // The "*" marks a commented day; detailShow and the buttons cut it off with
                // substring(0, 10).
                lblDate[i].setText(lblDate[i].getText() + "*");
            } else {
                lblDate[i].setToolTipText(null);
            }
            if (ConnexionSettings.getInstance().isConsultable("EXPORT_PAIE") && LicenceManager.isHRLevel()) {
                // Each load resets the button to enabled with no pending request before styling it
                // for this day.
                btnExport[i].setEnabled(true);
                btnExport[i].setExport(null);
                // on recupere la demande de reexport du jour deja exporte
                if (lastExport != null
                        && lastExport.after(day)) {
                    ExportUpdate tmp = new ExportUpdate();
                    // A stored re-export request for the day lets a click cancel it; with none, a
                    // click files one, which is allowed only with EXPORT_PAIE modify rights.
                    if (tmp.load(detailConducteur.
                            getCleConducteur(), day)) {
                        btnExport[i].setExport(tmp);
                        btnExport[i].setIcon(new ImageIcon(
                                cl.getResource(res.getResourceString(
                                "icone_wait_export"))));
                        btnExport[i].setToolTipText(
                                LanguageTranslator.getString("export.unvalided"));
                    } else {
                        if (!ConnexionSettings.getInstance().isModifiable("EXPORT_PAIE")) {
                            btnExport[i].setEnabled(false);
                        }
                        btnExport[i].setIcon(new ImageIcon(
                                cl.getResource(res.getResourceString(
                                "icone_exported"))));
                        btnExport[i].setToolTipText(
                                LanguageTranslator.getString("export.unvalid"));
                    }
                } else {
                    btnExport[i].setEnabled(false);
                    btnExport[i].setIcon(new ImageIcon(
                            cl.getResource(res.getResourceString(
                            "icone_wait_export"))));
                    btnExport[i].setToolTipText(
                            LanguageTranslator.getString("export.un"));
                }
            }
            if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION")) {
                // The expense button is likewise reset before it is styled for this day.
                btnExp[i].setEnabled(true);
                btnExp[i].setExpValid(null);
                // Closures of this driver on this day, picked from the list loaded above; this
                // branch runs under the same right that filled expValid.
                Vector<ExpensesValidation> tmp =
                        ExpensesValidation.find(expValid, detailConducteur.getCleConducteur(), ConversionTime.stringToDate(detailJour.get(i).getDate(), "yyyy-MM-dd"));
                if (tmp.size() != 0) {
                    // Two closures on one day are only logged; the first one is used.
                    if (tmp.size() > 1) {
                        TimsLogger.debug("2 clotûres sur la même journée");
                    }
                    // A closed day: a click unlocks it, so the button needs delete rights.
                    if (!ConnexionSettings.getInstance().isSupprimable("EXPENSES_VALIDATION")) {
                        btnExp[i].setEnabled(false);
                    }
                    btnExp[i].setIcon(new ImageIcon(
                            cl.getResource(res.getResourceString("icone_padlock"))));
                    btnExp[i].setToolTipText(
                            LanguageTranslator.getString("expenses.unvalid"));
                    btnExp[i].setExpValid(tmp.get(0));
                } else {
                    // An open day: a click closes it, so the button needs add rights.
                    if (!ConnexionSettings.getInstance().isAjoutable("EXPENSES_VALIDATION")) {
                        btnExp[i].setEnabled(false);
                    }
                    btnExp[i].setIcon(new ImageIcon(
                            cl.getResource(res.getResourceString(
                            "icone_opadlock"))));
                    btnExp[i].setToolTipText(
                            LanguageTranslator.getString("expenses.valid"));
                }
            }
            if (ConnexionSettings.getInstance().isSupprimable("CALENDRIER") && LicenceManager.isHRLevel()) {
                // Absence buttons get the current driver on each load, though their popup itself
                // reads detailConducteur.
                btnAbs[i].setDriver(detailConducteur);
            }
        }
        // Runs after the loop, so the delete and disc buttons match the freshly loaded days.
        updateButton();
        Transport.ps.endOperation(PerformanceScanner.PROCESS,
                                  "Rechargement des activités");
        TimsLogger.debug("#PnlActiviteC.setActiv# init jtable : " + (System.currentTimeMillis()
                - start2));
    }


    public Jour getDay(int x) {
        // Returns the loaded day at offset x, from 0 to 6; detailJour is null before the first
        // load.
        return detailJour.get(x);
    }

    private void updateButton() {
        // Enables a day's delete button only when the day has at least one activity, a null list
        // counting as empty. It enables the disc button only when the source name contains ".jpg".
        for (int i = 0; i < 7; i++) {
            Vector<ActiviteConducteur> tmp = detailJour.get(i).getActivity();
            // On interdit la suppression si existe pas actvt.
            if (tmp == null || tmp.size() == 0) {
                btnSup[i].setEnabled(false);
            } else {
                btnSup[i].setEnabled(true);
            }
            btnImg[i].setEnabled(false);
            if (detailJour.get(i).getSourceName() != null
                    && detailJour.get(i).getSourceName().contains(".jpg")) {
                btnImg[i].setEnabled(true);
            }
        }
    }

    /**
     * Arrow-button action: shifts the shown date by nbJour days and reloads the week that starts
     * there.
     */
    class ActionAddJour implements ActionListener {

        private int nbJour = 0;

        // ajout du constructeur du l'action
        /**
         *
         * @param nb : int
         */
        public ActionAddJour(int nb) {
            nbJour = nb;
        }

        // methode d'ajout de jour
        /**
         * methode appelée lorsque l'on va chercher des jours suivants ou des jours précédents c'est appelée uniquement par les
         * bouton

         */
        public void actionPerformed(ActionEvent e) {
            try {
                // Initialisation
                String date_courante = txtDate.getText();
                // The date comes from the text field rather than the loaded days, so the shift
                // starts from whatever date is shown.
                Date date_field = dateFormat.parse(date_courante);
                // Ajout au jour
                calendar.setTime(date_field);
                // Adding to DAY_OF_MONTH rolls across months and years: -7 from day 3 lands on day
                // 26 of a previous month of 30 days.
                calendar.add(GregorianCalendar.DAY_OF_MONTH, nbJour);
                // Set du nouveau texte
                txtDate.setText(dateFormat.format(calendar.getTime()));
                // Chargement de la date
                Date premierJour = calendar.getTime();
                // loadDate writes the same text again; a parse error is printed and nothing
                // changes.
                loadDate(premierJour);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Magnifier action: opens the detail of day numJour, the same path as clicking its table row.
     */
    class ActionShow implements ActionListener {

        private int numJour = 0;

        public ActionShow(int nb) {
            numJour = nb;
        }

        public void actionPerformed(ActionEvent e) {
            detailShow(numJour);
        }
    }

    /**
     * Disc action: gathers the day's image files and opens them in ImageViewer, or shows a warning
     * when there are none.
     */
    class ActionShowDisque implements ActionListener {

        private int numJour;

        public ActionShowDisque(int nb) {
            numJour = nb;
        }

        public void actionPerformed(ActionEvent e) {
            Vector<String> images = new Vector();
            // Source names are separated by ";", and parts containing "jpg" are kept:
            // "a.jpg;b.ddd" keeps only "a.jpg". updateButton enables this button only when the
            // name is non-null and contains ".jpg".
            String[] timage = detailJour.get(numJour).getSourceName().split(";");
            for (int x = 0; x < timage.length; x++) {
                if (timage[x].contains("jpg")) {
                    images.add(timage[x]);
                }
            }
            if (images.size() == 0 || images.get(0) == null) {
                JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("activity.noDisc"), "", JOptionPane.WARNING_MESSAGE);
            } else {
                new ImageViewer(MainFrameTransport.getInstance(), detailConducteur, images).setVisible(true);
            }
        }
    }

    /**
     * Delete action for day numJour: it confirms, refuses when conflicts exist and asks for a
     * reason. It then deletes the day with its vehicle uses and places, recomputes service time,
     * flags the export when needed and reloads.
     */
    class ActionDelJour implements ActionListener {

        private int numJour = 0;

        public ActionDelJour(int nb) {
            numJour = nb;
        }

        public void actionPerformed(ActionEvent e) {
            int tmp = JOptionPane.showConfirmDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("activity.delete.warning", lblDate[numJour].getText()), LanguageTranslator.getString("message.confirm"), JOptionPane.OK_CANCEL_OPTION);
            // The confirm uses OK_CANCEL_OPTION; JOptionPane.OK_OPTION and YES_OPTION are both 0,
            // so this test matches OK.
            if (tmp == JOptionPane.YES_OPTION) {
                // A true result from getNombreConflit blocks the deletion with an error message.
                if (bddEco.getNombreConflit(detailConducteur.getCleConducteur(), ConversionTime.dateFromFranceToBDD(lblDate[numJour].getText().substring(0, 10), false))) {
                    JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("activity.delete.conflictError"), "", JOptionPane.ERROR_MESSAGE);
                } else {
                    String raison = JOptionPane.showInputDialog(LanguageTranslator.getString("activity.delete.reason"));
                    // An empty or cancelled (null) reason stops here, before anything is deleted.
                    if (raison == null || raison.equals("")) {
                        return;
                    }
                    int cleConducteur = detailConducteur.getCleConducteur();
                    // The label date without the "*", converted to yyyy-MM-dd for the database
                    // calls below.
                    String dateBDD = ConversionTime.dateFromFranceToBDD(lblDate[numJour].getText().substring(0, 10), false);
                    Date day = ConversionTime.stringToDate(dateBDD, "yyyy-MM-dd");
                    bddEco.delJour(cleConducteur, dateBDD, raison);
                    // On supprime aussi les vehicules utilises
                    for (VehicleUsed toDel
                            : VehicleUsed.loadListDriver(
                                    cleConducteur, 0, dateBDD, null)) {
                        // Each vehicle use of the driver on that day is removed from
                        // driver_vehicle_used.
                        toDel.delete("driver_vehicle_used");
                    }
                    // suppression des places
                    for (Place toDel
                            : Place.load(cleConducteur, ConversionTime.
                                    dateToString(day, "yyyy-MM-dd"), null)) {
                        // The places of that day are removed as well.
                        toDel.delete();
                    }
                    // Lancement du traitement du temps service
                    try {
                        // Service time is recomputed for that single day, start and end both being
                        // dateBDD; a ServiceException is printed and the deletion still reports
                        // success.
                        TraitementTempsService tts =
                                new TraitementTempsService(
                                detailConducteur, dateBDD, dateBDD, true);
                        tts.loadActivite();
                        tts.calculService();
                        tts.saveListe();
                    } catch (ServiceException ex) {
                        ex.printStackTrace();
                    }
                    // mise a jour de l'export horoquartz si le jour etait deja exporte
                    if (System.getProperty("horoquartz", "0").equals("1")) {
                        // This local lastExport is read from the database again and hides the
                        // field; a day on or before it gets updateExportHoroquartz, but only when
                        // the system property horoquartz is "1".
                        Date lastExport = BddTransport.getInstance().getLastExport(detailConducteur.getCleConducteur());
                        Date jour = ConversionTime.stringToDate(dateBDD, "yyyy-MM-dd");
                        if (lastExport != null && (jour.before(lastExport)
                                || jour.equals(lastExport))) {
                            BddTransport.getInstance().updateExportHoroquartz(detailConducteur.getCleConducteur(), dateBDD);
                        }
                    }
                    JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("message.done"), LanguageTranslator.getString("message.deleteSucceed"), JOptionPane.INFORMATION_MESSAGE);
                    // Reloads so the deleted day shows in the table and graph.
                    refresh();
                }
            }
        }
    }

    /**
     * Expense-closure toggle for day nbJour; loadDate sets expValid to the day's closure, or to
     * null when there is none.
     */
    class BtnExp extends JButton implements ActionListener {

        ExpensesValidation expValid = null;
        int nbJour = 0;

        public BtnExp(int nbJour) {
            this.nbJour = nbJour;
            this.addActionListener(this);
        }

        public void setExpValid(ExpensesValidation toSet) {
            expValid = toSet;
        }

        /**
         *
         * @param e
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                Date date =
                        dateFormat.parse(
                        lblDate[nbJour].getText().substring(0, 10));
                // A new closure is made when there is none, or when the held one has a
                // getUserUnvalid other than -1. New closures are created with -1 there, so a
                // record holding -1 is the one the else branch unlocks. update() stores it.
                if (expValid == null
                        || expValid.getUserUnvalid() != -1) {
                    TimsLogger.debug("on cloture le " + date + " "
                            + detailConducteur.getCleConducteur());
                    expValid = new ExpensesValidation(0,
                            detailConducteur.getCleConducteur(), date,
                            new Date(),
                            ConnexionSettings.getInstance().getUserCle(),
                            new Date(), -1);
                    expValid.update();
                    setIcon(new ImageIcon(
                            cl.getResource(
                            res.getResourceString(
                            "icone_padlock"))));
                    setToolTipText(
                            LanguageTranslator.getString("expenses.unvalid"));
                } else {
                    TimsLogger.debug("on decloture le " + date + " "
                            + detailConducteur.getCleConducteur());
                    // After unlocking, the icon shows open; the record stays in expValid, and the
                    // next click decides again from its getUserUnvalid.
                    expValid.unlock();
                    setIcon(new ImageIcon(
                            cl.getResource(
                            res.getResourceString(
                            "icone_opadlock"))));
                    setToolTipText(
                            LanguageTranslator.getString("expenses.valid"));
                }
            } catch (Exception exp) {
                // Errors, including a label that does not parse, are printed and the icon is left
                // as it was.
                exp.printStackTrace();
            }
        }
    }

    /**
     * Payroll re-export toggle for day nbJour: a click with no request inserts one, and a click
     * with one deletes it; loadDate sets export to the stored request, or to null.
     */
    class BtnExport extends JButton implements ActionListener {

        ExportUpdate export = null;
        int nbJour = 0;

        public BtnExport(int nbJour) {
            this.nbJour = nbJour;
            this.addActionListener(this);
        }

        public void setExport(ExportUpdate toSet) {
            export = toSet;
        }

        /**
         *
         * @param e
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                Date date =
                        dateFormat.parse(
                        lblDate[nbJour].getText().substring(0, 10));
                if (export == null) {
                    TimsLogger.debug("on demande le réexport pour le " + date
                            + " "
                            + detailConducteur.getCleConducteur());
                    // The new request is for the shown driver and day and records the current
                    // user; insert() stores it.
                    export = new ExportUpdate(0,
                            detailConducteur.getCleConducteur(), date,
                            ConnexionSettings.getInstance().getUserCle(),
                            false);
                    export.insert();
                    setIcon(new ImageIcon(
                            cl.getResource(
                            res.getResourceString(
                            "icone_wait_export"))));
                    setToolTipText(LanguageTranslator.getString("export.unvalided"));
                } else {
                    TimsLogger.debug("on enlève le demande de réexport pour le "
                            + date + " "
                            + detailConducteur.getCleConducteur());
                    export.delete();
                    setIcon(new ImageIcon(
                            cl.getResource(
                            res.getResourceString(
                            "icone_exported"))));
                    setToolTipText(LanguageTranslator.getString("export.unvalid"));
                    // Clearing export makes the next click file a new request.
                    export = null;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Absence button for day nbJour: a mouse release opens the shared absence popup at the click
     * point, set to the shown driver and the day's date.
     */
    class BtnAbsence extends JButton implements PopupCaller {

        Conducteur driver = null;
        int nbJour = 0;
        /**
         * Set to true when the popup opens and to false on submit.
         */
        boolean isPopupVisible = false;

        public BtnAbsence(int nbJour) {
            this.nbJour = nbJour;
            this.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    callPopup(e);
                }
            });
        }

        public void setDriver(Conducteur driver) {
            this.driver = driver;
        }

        public void callPopup(MouseEvent e) {
            isPopupVisible = true;
            TimsLogger.debug("show popup");
            // The date is the first ten characters of the day label; the driver comes from
            // detailConducteur, not from the one given through setDriver.
            getAbsencePopup().set(detailConducteur, ConversionTime.stringToDateFr(lblDate[nbJour].getText().substring(0, 10)));
            getAbsencePopup().show((Component) e.getSource(), e.getX(), e.getY());
        }

        /**
         * used by popup to call an update and refresh
         */
        @Override
        public void submitPopup() {
            // Called by the popup on submit; reloads the week so the change shows.
            this.isPopupVisible = false;
            refresh();
        }
    }
}
