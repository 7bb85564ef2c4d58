/*
 * Lets a user read up to six tachograph paper discs ("plots"), turn each into timed activity
 * changes and store the result per driver. Images come from a TWAIN scanner, a file chooser or
 * parked "waiting" files; a full scanned page is cut into one image per disc. Each plot row holds
 * a date, driver, vehicle, begin and end hour and km, backed by a DiscInformation in `detail`. The
 * shared activity, vehicle, expenses and comment panels always show the disc at index `activDisc`,
 * and the plot radio listener commits them before switching. Saving merges every analysed disc per
 * driver inside one database transaction, writes days, expenses, vehicles used, speeds and
 * comments, then recomputes services and offences.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Comment;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.ScanPicture;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.data.bdd.WaitingFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import transpo.system.LicenceManager;
import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.jtwain.JTwain;
import transpo.system.jtwain.JTwainException;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.ui.views.conducteur.DialogComment;
import transpo.system.ui.views.conducteur.PnlFraisConducteur;
import transpo.system.ui.views.conducteur.PnlVehiculeConducteur;
import transpo.system.ui.views.layout.TableLayout;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.GestionChevauchement;
import transpo.ui.calendrier.JCalendrier;

/**
 * Every per-disc array and loop in this class spans indices 0 to 5, one per plot row; in speed
 * mode only rows 0 to 2 stay enabled and only three calibration values are read.
 */
public class DialogScan extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the shared dialog, building a new one when none exists or when the current company
     * key no longer matches the key recorded at build time. Example: a dialog built for company 3
     * is discarded and rebuilt once the connection switches to company 5.
     */
    public static DialogScan getInstance() {
        if (appli == null || appli.companyId != appli.bddEco.getCompany().getCleSociete()) {
            appli = new DialogScan(MainFrameTransport.getInstance(), Transport.bdd);
            // Set after construction because the constructor leaves companyId at 0, so the
            // comparison above works only once this runs.
            appli.companyId = appli.bddEco.getCompany().getCleSociete();
        }

        return appli;
    }

    /**
     * Speed mode is on only when the system property "scan.speed" is exactly "1"; it disables
     * plots 4 to 6, adds the speed slider and suffixes the calibration preference keys with "S".
     */
    boolean speedEnabled = System.getProperty("scan.speed", "0").equals("1");
    /**
     * Preference node holding calibration strings: MP (X/Y offsets), RP (circular adjustment), SP
     * (speed adjustment) and IP (cropping parameters), plus the last disc directory.
     */
    public Preferences prefs = Preferences.userRoot().node("TIMS");
    private int companyId = 0;
    // size for enlarged tachy
    public static final int OPTIMIZED_WIDTH = 1268;
    public static final int OPTIMIZED_HEIGHT = 1735;
    public static final int OPTIMIZED_SPEED_CIRCLE_SIZE = 640;
    public static final int OPTIMIZED_ACTIVITY_CIRCLE_SIZE = 475;
    /**
     * Side of the square cut around each disc in the page normalised to OPTIMIZED_WIDTH by
     * OPTIMIZED_HEIGHT, larger in speed mode; the component size adds a 15-pixel margin for the
     * scroll pane.
     */
    public static final int OPTIMIZED_IMAGE_SIZE = System.getProperty("scan.speed", "0").equals("1") ? 725 : 510;
    public static final int OPTIMIZED_COMP_SIZE = OPTIMIZED_IMAGE_SIZE + 15;
    /**
     * Index, 0 to 5, of the plot the shared panels, sliders and image pane currently work on; only
     * ChangementDisque changes it, so selecting a plot is how other methods retarget their work.
     */
    public int activDisc = 0;
    public Vector<ExpensesType> listeTypeFrais = null;
    /**
     * Filled lazily by getDetail; initDisque(true) replaces all six entries with fresh objects,
     * which also drops their analysed state.
     */
    public DiscInformation[] detail = new DiscInformation[6];
    private static DialogScan appli = null;
    /**
     * One X,Y pair per disc, taken from the position sliders and saved under the MP key after
     * every slider move.
     */
    private int[][] posSlid = null; // position of sliders
    /**
     * Circular adjustment per disc from the "ajustement" slider, saved under the RP key.
     */
    private int[] adjust = null; // adjustement factor
    /**
     * Only three entries, read and written in speed mode, saved under the SP key.
     */
    private int[] speedAdjust = null; // adjustement factor
    /**
     * Set when images come from waiting files; index z of this vector belongs to disc z. While
     * non-null, isOneLoaded reports false, saveImage marks the entry processed and save deletes
     * the temporary file afterwards.
     */
    private Vector<WaitingFile> waiting = null;
    /**
     * Last file picked in getFile; after a successful save this file is deleted from disk. With
     * several files selected only the last one is kept here.
     */
    private File loadedImage = null;
    /**
     * Vehicles offered in the vehicle combos and passed to the vehicle panel; either the selected
     * agency's vehicles or, with the enlarge property, every vehicle.
     */
    private Vector<Vehicule> currentVehiclelist = null;
    /**
     * Set by checkDate when the driver already has activity on the analysed date; reloadFrais then
     * starts from the expenses already stored for that day.
     */
    private boolean processOnExistingDay = false; // used to know if this day already exists, for expenses
    protected BddTransport bddEco = null;
    private DialogDetailJour infosJour = null;
    private ComboBoxModel modeleAgence = null;
    /**
     * Driver models per disc; getConducteurAtPlot reads them by the combo's selected index, so
     * setAgence must have filled them before any disc is read.
     */
    private ComboBoxModel[] modeleConducteur = new ComboBoxModel[6];
    private JTabbedPane category = null; // contains 'activity','Vehicle','expenses' and 'comment' part
    private JPanel pnlPpl = new JPanel();
    private JScrollPane jspPpl = new JScrollPane();
    private JPanel pnlDroite = new JPanel(); // right size
    private JPanel pnlGauche = new JPanel(); // left site
    private JPanel pnlSlider; // to adjust thresholds
    private JPanel pnlAdjX; // adjust image
    private JPanel pnlAdjY; // adjust image
    private JScrollPane imageScrollPane; // for scan images
    private JPanel pnlDetailPlot = new JPanel(); // An upper panel
    private JPanel pnlListePlot = new JPanel(); // A panel that describes the 6 disc
    private JPanel pnlChoixActivite = null; // Panel for choice of activities while manual change
    private JPanel pnlComment = null;
    private JTextArea txtComment = null;
    private JCheckBox cbComment = null; // for alert purpose
    private JPanel pnlTotal = null;
    private JPanel pnlBtn = null;
    private JPanel pnlLibelle = null;
    private JPanel panelOptionScan = null;
    private PnlVehiculeConducteur pnlVehiculeConducteur = null;
    private PnlFraisConducteur pnlFraisConducteur = null;
    public ScrollableImagePane image = null;
    private JLabel XYPos = new JLabel("(X, Y)"); // Label used by slider Listener
    private JSlider adjX = null;
    private JSlider adjY = null;
    private JSlider sliderAjustement = null; // slter for rayon adjustement
    private JSlider sliderSpeedAdjust = null; // slter for speed adjustement
    private ChangeListener listener; // Add listener to JSlider
    private ChangeListener parametersListener; // similar
    private JComboBox cbAgence = null;
    private ButtonGroup bgPlot = new ButtonGroup(); // manage plots selection
    private JRadioButton plot[] = new JRadioButton[6];
    private JPanel pnlDisque[] = new JPanel[6]; // multiple UI representation of a disc
    private JTextField txtDebut[] = new JTextField[6]; // beginning hour
    private JTextField txtFin[] = new JTextField[6]; // ending hour
    private JComboBox cbConducteur[] = new JComboBox[6];
    private JComboBox cbVehicles[] = new JComboBox[6];
    private JTextField txtCodeCond[] = new JTextField[6]; // license number
    private JTextField dateAnalyse[] = new JTextField[6]; // date of analysis
    private JTextField kmRapide[] = new JTextField[6]; // input km
    private JLabel lblTpsTotal = new JLabel("00h00");
    private ButtonGroup bgActivite = new ButtonGroup(); // manage radiobuttons
    private PnlActivite pnlActivite[] = new PnlActivite[6]; // show activities
    private ButtonGroup uiSELECT = new ButtonGroup(); // manage radiobuttons ui/uiview/la
    protected JRadioButton uiON = new JRadioButton(LanguageTranslator.getString("scan.withInterface"));
    protected JRadioButton uiOFF = new JRadioButton(LanguageTranslator.getString("scan.withoutInterface"));
    private JButton btnQuitter = new JButton(LanguageTranslator.getString("button.quit"));
    private JButton btnSave = new JButton(LanguageTranslator.getString("button.save"));
    private JButton btnEffacer = new JButton(LanguageTranslator.getString("button.erase"));
    private JButton btnImage = new JButton(LanguageTranslator.getString("scan.image"));
    private JButton btnAnalyser = new JButton(LanguageTranslator.getString("scan.analyse"));
    private JButton btn6Disque = new JButton(LanguageTranslator.getString("scan.6disc"));
    private JButton btnScan = new JButton(LanguageTranslator.getString("scan.scan"));
    private JButton btnCalibration = new JButton(LanguageTranslator.getString("scan.calibrate"));
    private JButton btnSetWait = new JButton(LanguageTranslator.getString("scan.setWaiting"));
    private JButton btnGetWait = new JButton(LanguageTranslator.getString("scan.getWaiting"));
    /**
     * A single listener instance moved between the driver combos: setCodeListener points it at the
     * selected disc and ChangementDisque removes it from the previous one.
     */
    private LoadCode alCond = new LoadCode(1);
    /**
     * Same single-instance scheme as alCond, for the vehicle combos.
     */
    private VehicleListener alVehicle = new VehicleListener(1);
    private JPanel pnlZoom; // Manage zoom
    private ButtonGroup bgZoom = new ButtonGroup();
    protected JRadioButton rbZNW = null,  rbZNE = null,  rbZSW = null,  rbZSE = null,  rbNoZoom = null;


    @Override
    public void dispose() {
        super.dispose();
    }

    // Change km and refresh label of disk
    PnlVehiculeConducteur.KmListener kmListener = new PnlVehiculeConducteur.KmListener() {

        // Mirrors km reported by the vehicle panel into the km field of the disc currently shown.
        public void kmChanged(int newKm) {
            getKmRapide(activDisc).setText(String.valueOf(newKm));
        }
    };

    /**
     * Construit la fenetre de capture de la courbe et l'analyse
     * @param f Frame from which the dialog is created
     * @param bdd Database
     * @throws HeadlessException
     */
    public DialogScan(JFrame f, BddTransport bdd) throws HeadlessException {
        super(f);
        // Errors raised while building are logged or printed and not rethrown, so callers always
        // get a dialog object even when building stopped partway.
        try {
            jbInit(bdd);
            TimsSession.getInstance().addVisit(getClass().getName());
        } catch (JTwainException ex) {
            TimsLogger.error("exception dans DialogScan : " + ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Load library for scanner
     * @return
     */
    public boolean loadLibrary() {
        // Reports whether the scanner bridge initialised; callers are expected to check this
        // before scanning.
        if (!JTwain.init()) {
            return false;
        }
        return true;
    }

    /** To construct Dialog
     * @param bdd Database
     * @throws java.lang.Exception
     */
    private void jbInit(BddTransport bdd) throws Exception {
        bddEco = bdd;
        new Analyse(bddEco);
        loadPosition(); //Set last adjustement parameters

        setModal(true);
        this.setTitle(LanguageTranslator.getString("scan.scan"));
        pnlPpl.setLayout(new BorderLayout());
        pnlDetailPlot.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("generics.detail")));
        jspPpl.getViewport().add(pnlPpl, null);

        pnlPpl.add(pnlDroite, BorderLayout.EAST);
        pnlPpl.add(pnlGauche, BorderLayout.CENTER);
        pnlPpl.add(getPnlBtn(), BorderLayout.SOUTH);

        pnlDetailPlot.setLayout(new BorderLayout());
        pnlListePlot.setLayout(new GridLayout(0, 1));
        pnlListePlot.add(getPnlLibelle(), null);

        // Adds the eight widgets of each row in the same order as the header columns built by
        // getPnlLibelle.
        for (int x = 0; x < 6; x++) {
            getPnlDisque(x).add(getPlot(x));
            getPnlDisque(x).add(getDateAnalyse(x));
            getPnlDisque(x).add(getCbConducteur(x));
            getPnlDisque(x).add(getTxtCode(x));
            getPnlDisque(x).add(getCbVehicles(x));
            getPnlDisque(x).add(getTxtDebut(x));
            getPnlDisque(x).add(getTxtFin(x));
            getPnlDisque(x).add(getKmRapide(x));
            // In speed mode rows 4 to 6 stay visible but every widget in them is disabled,
            // matching cropImage and the preference parsers, which handle only three discs there.
            if (speedEnabled && x >= 3) {
                getPlot(x).setEnabled(false);
                getDateAnalyse(x).setEnabled(false);
                getCbConducteur(x).setEnabled(false);
                getCbVehicles(x).setEnabled(false);
                getTxtCode(x).setEnabled(false);
                getTxtDebut(x).setEnabled(false);
                getTxtFin(x).setEnabled(false);
                getKmRapide(x).setEnabled(false);
            }
            pnlListePlot.add(getPnlDisque(x), null);
        }

        pnlDetailPlot.add(getCbAgence(), BorderLayout.NORTH);
        pnlDetailPlot.add(pnlListePlot, BorderLayout.CENTER);
        pnlDroite.setLayout(new BorderLayout());
        pnlDroite.add(pnlDetailPlot, BorderLayout.NORTH);
        pnlDroite.add(getOngletCategory(), BorderLayout.CENTER);
        pnlDroite.add(getPnlOptionScan(), BorderLayout.SOUTH);
        pnlGauche.setLayout(new BorderLayout());

        /* Adjust slider listener*/
        listener = new SliderListener(XYPos);
        // Both listeners are created here, before the builders below attach them to their sliders;
        // building the slider panels earlier would attach them without these listeners.
        parametersListener = new ParametersSliderListener();
        pnlGauche.add(XYPos, BorderLayout.SOUTH);
        pnlGauche.add(getImageScrollPane(), BorderLayout.CENTER);
        pnlGauche.add(getPnlAdjX(), BorderLayout.NORTH);
        pnlGauche.add(getPnlAdjY(), BorderLayout.WEST);
        pnlGauche.add(getPnlSlider(), BorderLayout.EAST);

        // Analysis stays disabled until a plot with an image and no analysis is selected, which
        // ChangementDisque checks.
        btnAnalyser.setEnabled(false);
        btn6Disque.setEnabled(false);
        this.getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jspPpl, BorderLayout.CENTER);
        // The dialog closes only when save reports success, so a failed or refused save leaves all
        // entered data on screen.
        btnSave.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (save()) {
                            dispose();
                        }

                    }
                });
        // Clears only the active disc, then reopens its driver and vehicle choice and the analyse
        // buttons so the disc can be analysed again.
        btnEffacer.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        initDisque(false);
                        getCbConducteur(activDisc).setEnabled(true);
                        getCbVehicles(activDisc).setEnabled(true);
                        btnAnalyser.setEnabled(true);
                        btn6Disque.setEnabled(true);
                    }
                });
        btnQuitter.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        quitter();
                    }
                });
        // autoSave runs before initDisque(true) so the user can keep the current work before every
        // disc is wiped.
        btnImage.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        autoSave();
                        initDisque(true);
                        try {
                            // A cancelled chooser returns null, and the exception raised by
                            // reading its length is caught and logged below. One file goes through
                            // loadImage, which may cut a full page; several files go to plots in
                            // selection order.
                            Image[] tmp = getFile();
                            if (tmp.length == 1) {
                                loadImage(tmp[0]);
                            } else {
                                loadImages(tmp);
                            }
                        } catch (Exception ex) {
                            TimsLogger.warn("transpo.system.ui.views.scan.ScanProcess.actionPerformed()  : " + ex);
                        }
                    }
                });
        btnAnalyser.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        analyse();
                    }
                });
        btn6Disque.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        multiDiscAnalysis();
                    }
                });
        // A null scan result is ignored by loadImage, so a cancelled or failed scan leaves the
        // cleared plots empty.
        btnScan.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        autoSave();
                        initDisque(true);


                        try {
                            loadImage(scanProcess());
                        } catch (Exception ex) {
                            TimsLogger.warn("transpo.system.ui.views.scan.ScanProcess.actionPerformed()  : " + ex);
                        }
                    }
                });
        // With debug level 1 or more, calibration uses the first picked file instead of the
        // scanner.
        btnCalibration.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        autoSave();
                        doCalibration(Transport.debug >= 1 ? getFile()[0] : scanProcess());
                    }
                });
        btnSetWait.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        setWaitingDisque();
                    }
                });
        // Loads parked images after offering to save and clearing every disc; getWaitingDisque
        // clears again once a selection is confirmed.
        btnGetWait.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        autoSave();
                        initDisque(true);
                        getWaitingDisque();
                    }
                });

        // Erasing and saving stay off until analyse has produced something to save.
        btnEffacer.setEnabled(false);
        btnSave.setEnabled(false);
        pack();
        setLocation(0, 0);
    }

    /** Get panel to get zoom on tachygraphic diagram
     * @return
     */
    private JPanel getPnlZoom() {
        if (pnlZoom == null) {
            pnlZoom = new JPanel();
            pnlZoom.setLayout(new GridBagLayout());
            pnlZoom.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("scan.zoom")));

            rbZNW = new JRadioButton("");
            rbZNE = new JRadioButton("");
            rbZSW = new JRadioButton("");
            rbZSE = new JRadioButton("");
            rbNoZoom = new JRadioButton(""); //center

            // Each position code selects a viewport corner in ZoomListener: 18 north-west, 12
            // north-east, 16 south-west, 14 south-east and 10 for the unzoomed centre.
            rbZNW.addItemListener(new ZoomListener(18));
            rbZNE.addItemListener(new ZoomListener(12));
            rbZSW.addItemListener(new ZoomListener(16));
            rbZSE.addItemListener(new ZoomListener(14));
            rbNoZoom.addItemListener(new ZoomListener(10));

            bgZoom.add(rbZNW);
            bgZoom.add(rbZNE);
            bgZoom.add(rbZSW);
            bgZoom.add(rbZSE);
            bgZoom.add(rbNoZoom);




            // The five buttons sit on a 3 by 3 grid: corners at columns 0 and 2 of rows 0 and 2,
            // and the centre button at column 1, row 1.
            GridBagConstraints nw = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    -1, 10, null);
            pnlZoom.add(rbZNW, nw);
            GridBagConstraints ne = Fonctions.getGridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
                    -1, 10, null);
            pnlZoom.add(rbZNE, ne);


            GridBagConstraints center = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                    -1, 10, null);
            pnlZoom.add(rbNoZoom, center);

            GridBagConstraints sw = Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                    -1, 10, null);
            pnlZoom.add(rbZSW, sw);

            GridBagConstraints se = Fonctions.getGridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
                    -1, 10, null);
            pnlZoom.add(rbZSE, se);
        }
        return pnlZoom;

    }

    /** Decide if processing all disc
     */
    private void multiDiscAnalysis() {
        // First pass: looks for a plot that has an image but no date; such plots are skipped by
        // the second pass, so the user is warned first.
        boolean missingDate = false;
        for (int i = 0; i < 6; i++) {
            if (getDateAnalyse(i).getText().equals("") && getDetail(i).getAssociatedImage() != null) {
                missingDate = true;
                break;
            }
        }

        if (missingDate) {
            final int option = JOptionPane.showConfirmDialog(this,
                    "Certains plot n'ont pas de date saisies, voulez vous continuer ? (si vous continuez, les plots n'ayant pas de date seront ignorés",
                    "Demande de confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);


            // Only an explicit "No" stops here; closing the confirmation dialog returns another
            // value and the analysis goes on.
            if (option == JOptionPane.NO_OPTION) {
                return;
            }
        }

        // Selecting each dated plot fires ChangementDisque, which sets activDisc, so analyse then
        // works on that plot. Plots with a date but no image return early inside analyse.
        for (int i = 0; i < 6; i++) {
            if (!getDateAnalyse(i).getText().equals("")) {
                getPlot(i).setSelected(true);
                setSliderPosition();
                analyse();

            }
        }
        // Ends with plot 1 shown again and its slider positions restored.
        getPlot(0).setSelected(true);
        setSliderPosition();
    }

    /** Method to get scanner options (i.e ui,interface)
     * @return
     */
    private JPanel getPnlOptionScan() {
        // Built once; the "with interface" choice is selected by default, so scanProcess opens the
        // scanner's own settings window unless the user switches.
        if (panelOptionScan == null) {
            panelOptionScan = new JPanel();
            panelOptionScan.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("scan.option")));
            uiSELECT.add(uiON);
            uiSELECT.add(uiOFF);
            panelOptionScan.add(uiON);
            panelOptionScan.add(uiOFF);
            uiON.setSelected(true);
        }
        return panelOptionScan;
    }

    /** Get a comboBox from the index of disc
     * @param x
     * @return
     */
    private JComboBox getCbConducteur(int x) {
        // Created disabled; ChangementDisque enables it only for the selected plot when that disc
        // has an image and is not yet analysed.
        if (cbConducteur[x] == null) {
            cbConducteur[x] = new JComboBox();
            cbConducteur[x].setEnabled(false);
            cbConducteur[x].setPreferredSize(new Dimension(140, 23));

        }
        return cbConducteur[x];
    }

    /** Get a comboBox from the index of disc
     * @param x
     * @return
     */
    private JComboBox getCbVehicles(int x) {
        if (cbVehicles[x] == null) {
            cbVehicles[x] = new JComboBox();
            cbVehicles[x].setEnabled(false);
            cbVehicles[x].setPreferredSize(new Dimension(140, 23));
            cbVehicles[x].addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                }
            });
        }
        return cbVehicles[x];
    }

    /** Get a textField to store a day of analysis
     * @param x
     * @return
     */
    private JTextField getDateAnalyse(int x) {
        if (dateAnalyse[x] == null) {
            dateAnalyse[x] = new JTextField();
            dateAnalyse[x].addMouseListener(new MouseClickedDate(x));
            dateAnalyse[x].setPreferredSize(new Dimension(70, 23));
            // Disabled so the date cannot be typed; MouseClickedDate fills it from the calendar or
            // from the previous plot.
            dateAnalyse[x].setEnabled(false);

        }
        return dateAnalyse[x];
    }

    /** Get a textField to store a License number
     * @param x
     * @return
     */
    private JTextField getTxtCode(int x) {
        if (txtCodeCond[x] == null) {
            txtCodeCond[x] = new JTextField();
            txtCodeCond[x].setPreferredSize(new Dimension(38, 23));
        }
        return txtCodeCond[x];
    }

    /** Get a textField to store km of analysis
     * @param x
     * @return
     */
    private JTextField getKmRapide(int x) {
        if (kmRapide[x] == null) {
            kmRapide[x] = new JTextField();
            kmRapide[x].setPreferredSize(new Dimension(35, 23));
            kmRapide[x].addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent f) {
                    // The pattern also matches an empty text, so a blank km is accepted; input
                    // such as "12a" shows an error and clears the field.
                    if (!((JTextField) f.getComponent()).getText().matches("[0-9]*")) {
                        JOptionPane.showMessageDialog(null, LanguageTranslator.getString("message.inputError"), LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE);
                        ((JTextField) f.getComponent()).setText("");
                    }
                }
            });
        }
        return kmRapide[x];
    }

    /** Get a textField to store a beginning of analysed period
     * @param x
     * @return
     */
    private JTextField getTxtDebut(int x) {
        if (txtDebut[x] == null) {
            txtDebut[x] = new JTextField();
            txtDebut[x].setPreferredSize(new Dimension(40, 23));
        }
        return txtDebut[x];
    }

    /** Get a textField to store just a end of analysed period
     * @param x
     * @return
     */
    private JTextField getTxtFin(int x) {
        if (txtFin[x] == null) {
            txtFin[x] = new JTextField();
            txtFin[x].setPreferredSize(new Dimension(40, 23));
        }
        return txtFin[x];
    }

    /** Get a panel representation of a disc
     * @param x
     * @return
     */
    private JPanel getPnlDisque(int x) {
        if (pnlDisque[x] == null) {
            pnlDisque[x] = new JPanel();
        }
        return pnlDisque[x];
    }

    /** Get a JRadioButton allowing to choose disc information
     * @param x
     * @return
     */
    private JRadioButton getPlot(int x) {
        // The ButtonGroup keeps one plot selected at a time, and the item listener retargets the
        // whole dialog to disc x when it is selected. The label shows the 1-based plot number.
        if (plot[x] == null) {
            plot[x] = new JRadioButton();
            plot[x].addItemListener(new ChangementDisque(x));
            bgPlot.add(plot[x]);
            plot[x].setPreferredSize(new Dimension(35, 23));
            plot[x].setText(String.valueOf(x + 1));
        }
        return plot[x];
    }

    /** Get a disc information
     * @param x
     * @return
     */
    private DiscInformation getDetail(int x) {
        if (detail[x] == null) {
            detail[x] = new DiscInformation();
        }
        return detail[x];
    }

    /** Add a button to the whole scan dialog
     * @return
     */
    private JPanel getPnlBtn() {
        if (pnlBtn == null) {
            pnlBtn = new JPanel();
            pnlBtn.add(btnCalibration, null);
            pnlBtn.add(btnScan, null);
            pnlBtn.add(btnImage, null);
            // Analysis, multi-disc analysis, erase and loading parked images are shown only with
            // add rights on "SCAN"; without them the user can still scan, save and park images.
            if (ConnexionSettings.getInstance().isAjoutable("SCAN")) {
                pnlBtn.add(btnAnalyser, null);
                pnlBtn.add(btn6Disque, null);
                pnlBtn.add(btnEffacer, null);
            }
            pnlBtn.add(btnSave, null);
            pnlBtn.add(btnSetWait, null);
            if (ConnexionSettings.getInstance().isAjoutable("SCAN")) {
                pnlBtn.add(btnGetWait, null);
            }
            pnlBtn.add(btnQuitter, null);
        }
        return pnlBtn;
    }

    /**get the conducteur selected on a disc
     * @param x
     * @return
     */
    private Conducteur getConducteurAtPlot(int x) {
        // Reads through the model by selected index; modeleConducteur[x] is null until setAgence
        // or updateDriverList has run.
        return (Conducteur) modeleConducteur[x].getObjectAt(cbConducteur[x].getSelectedIndex());
    }

    /**get the vehicle selected on a disc
     * @param x
     * @return
     */
    private Vehicule getVehicleAtPlot(int x) {

        ComboBoxModel cbm = (ComboBoxModel) getCbVehicles(x).getModel();
        return (Vehicule) cbm.getSelectedItem();
    }

    /** Get the distinct drivers of the analyzed discs
     * @return
     */
    private Vector<Conducteur> getDrivers() {
        // Collects the drivers of analysed discs in plot order, skipping any already collected
        // according to Conducteur.equals, so a driver with three discs appears once.
        Vector<Conducteur> drivers = new Vector<Conducteur>();
        for (int x = 0; x < 6; x++) {
            if (getDetail(x).isAnalyzed() && !drivers.contains(getConducteurAtPlot(x))) {
                drivers.add(getConducteurAtPlot(x));
            }
        }
        return drivers;
    }

    /** Scan process to insert a scan image
     * @return
     */
    private Image scanProcess() {
        // The scanner name comes from the system property when set, otherwise from the saved
        // preference, which is copied into the property for the rest of the run.
        Preferences prefs = Preferences.userRoot().node("TIMS");
        String defaultScan = prefs.get("preference.scanner", null);
        if (System.getProperty("preference.scanner") == null) {
            if (defaultScan != null) {
                System.setProperty("preference.scanner", defaultScan);
            } else {
                TimsLogger.debug("Aucun scanner par défaut");
            }
        } else {
            TimsLogger.debug(System.getProperty("preference.scanner"));
        }

        Image im = null;
        Vector<String> srcNames = getSource();
        if (System.getProperty("preference.scanner") == null) {
            TimsLogger.debug("available src");
        }
        for (String src : srcNames) {
            if (System.getProperty("preference.scanner") == null) {
                TimsLogger.debug(src);
            }
        }
        // No source shows a message and returns null. Exactly one source, or a remembered name
        // present in the list, is used without asking; when no name is remembered the first source
        // becomes the default. Otherwise the user chooses and the choice is remembered.
        if (srcNames.size() == 0) {
            JOptionPane.showMessageDialog(null, LanguageTranslator.getString("scan.none"));
            return im;
        } else if (srcNames.size() == 1 || (System.getProperty("preference.scanner") != null && srcNames.indexOf(System.getProperty("preference.scanner")) != -1)) {
            if (System.getProperty("preference.scanner") == null) {
                System.setProperty("preference.scanner", srcNames.get(0)); // default source
            }
        } else {
            SelectSource ss = new SelectSource(MainFrameTransport.getInstance(), "", srcNames);
            ss.setVisible(true);
            if (ss.isCanceled()) {
                return im;
            }
            System.setProperty("preference.scanner", ss.getSrcName());
        }
        String srcName = System.getProperty("preference.scanner");
        TimsLogger.info("Scanning with " + srcName);
        // Without the interface, preset(150) acquires directly and only its first image is used;
        // with the interface, the scanner's settings dialog drives the acquisition.
        try {
            JTwain.openDSM();
            JTwain.openDS(srcName);
            if (uiOFF.isSelected()) {
                Image[] test = JTwain.preset(150);
                im = test[0];
            } else {
                im = JTwain.acquireCfg();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("message.numberedError", e.getMessage()));
        }
        // The source and the manager are closed in separate blocks so a failure closing one still
        // lets the other close, whatever happened while acquiring.
        try {
            JTwain.closeDS();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JTwain.closeDSM();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return im;

    }

    /** Get files from temporarily directory
     */
    public void getWaitingDisque() {

        // Loads the chosen parked files only when the dialog reports a valid choice; their order
        // gives the plot indices.
        DialogWaitingScan tmp = new DialogWaitingScan(this);

        tmp.setVisible(true);
        if (tmp.isValid()) {
            initDisque(true);
            waiting = tmp.getSelected();
            loadWaitingFile(waiting);
        }
    }

    /** Set a list of disc that needs to be set on temp dir
     */
    public void setWaitingDisque() {
        final DialogScan dialog = this;
        // Runs on its own thread so the progress bar can be shown while images are written and
        // moved.
        Thread add = new Thread() {
            @Override
            public void run() {

                // get all discs
                DialogDiscSelect tmp = new DialogDiscSelect(dialog);
                // Plots whose image passes isDisc are preselected in the chooser.
                for (int x = 0; x < 6; x++) {
                    if (isDisc(getDetail(x).getAssociatedImage())) {
                        tmp.setSelected(x);
                    }
                }



                try {
                    // invokeAndWait runs setVisible on the event thread and blocks this thread
                    // until that call returns.
                    javax.swing.SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            tmp.setVisible(true);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                // Cancelling the chooser leaves every disc as it is.
                if (!tmp.valider) {
                    return;
                }

                // show progressBar

                int max = 0;
                // The progress maximum is the count of chosen plots, so each moveToTemp call
                // advances the bar by exactly one step.
                for (int x = 0; x < 6; x++) {
                    if (tmp.isSelected(x)) {
                        max++;
                    }
                }

                ProgressBar pg = new ProgressBar(dialog, LanguageTranslator.getString("scan.upload"));

                pg.setVisible(true);
                pg.getBar().setMinimum(0);
                pg.getBar().setMaximum(max);

                // A failure on one plot is printed and the loop continues with the next; the
                // success message is shown regardless.
                for (int x = 0; x < 6; x++) {
                    if (tmp.isSelected(x)) {
                        try {
                            pg.getBar().setValue(pg.getBar().getValue() + 1);
                            pg.getBar().setString(LanguageTranslator.getString("scan.uploading", String.valueOf(x)));
                            moveToTemp(x);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                pg.dispose();
                JOptionPane.showMessageDialog(tmp, LanguageTranslator.getString("message.waitSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
                // Parked images are now stored elsewhere, so every disc is cleared.
                initDisque(true);
            }
        };
        add.start();

    }

    /** Move disc image to temp dir
     * @param x : the discIndex
     * @return
     */
    public boolean moveToTemp(int x) {
        // Draws the disc image into an RGB buffer so it can be written as JPEG, names the file
        // after the selected agency and a waiting name, and records it in the database.
        try {
            BufferedImage bufferedImageOut = new BufferedImage(getDetail(x).getAssociatedImage().getWidth(null), getDetail(x).getAssociatedImage().getHeight(null), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D bufImageGraphics = bufferedImageOut.createGraphics();
            bufImageGraphics.drawImage(getDetail(x).getAssociatedImage(), 0, 0, null);
            String tmp = getCbAgence().getSelectedItem() + " - " + WaitingFile.getWaitingName();
            File file = new File(Transport.savePath + "\\" + tmp);
            FileOutputStream out = new FileOutputStream(file);
            javax.imageio.ImageIO.write(bufferedImageOut, "JPEG", out);
            out.close();
            TimsLogger.debug("#DilaogScan.moveToTemp# x = " + x + " , tmp = " + tmp);

            // On l'ajoute à la BDD
            WaitingFile toAdd = new WaitingFile(0, ConnexionSettings.getInstance().getUserCle(), tmp);
            // The file is moved to the temporary area only when the database row was inserted; the
            // method still returns true if the insert fails, and false only on an I/O error.
            if (toAdd.insert()) {
                FileManager.moveTemporaryFile(file);
            }

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }

    }

    /** Get a List where we can find sources that can be found by the scanner
     * @return
     */
    public Vector<String> getSource() {
        // Asks the source manager for the first source, then for the next ones until an empty
        // name; any bridge error is logged and the names found so far are returned.
        Vector<String> srcNames = new Vector<String>();
        /** Trying to open and close the Data Source Manager*/
        try {
            JTwain.openDSM();
            try {
                String srcName = JTwain.getFirstDS();
                if (srcName == null) {
                    JTwain.closeDSM();
                    return srcNames;
                }
                srcNames.add(srcName);
                // An empty name marks the end of the enumeration.
                while (true) {
                    srcName = JTwain.getNextDS();
                    if (srcName.equals("")) {
                        break;
                    }
                    srcNames.add(srcName);
                }
            } catch (JTwainException ex) {
                TimsLogger.warn("can't open source" + ex);
            }
            JTwain.closeDSM();
        } catch (JTwainException ex) {
            TimsLogger.warn("can't open source" + ex);
        }
        TimsLogger.debug("#DS.getSource# available " + srcNames);
        return srcNames;
    }

    /** Save analysed info and image, of it's user decision
     */
    private void autoSave() {
        // Pending analysis is offered for a full save first. If nothing is analysed, or the user
        // declines, loaded images that are not parked yet are offered to be parked instead.
        if (isOneAnalyzed() && JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("scan.save"), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            save();
        } else if (isOneLoaded() && JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("scan.saveImg"), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            // just save image, not informations
            DialogDiscSelect sel = new DialogDiscSelect(this);
            // Only images passing isDisc are preselected for parking.
            for (int x = 0; x < 6; x++) {
                if (isDisc(getDetail(x).getAssociatedImage())) {
                    sel.setSelected(x);
                }
            }
            sel.setVisible(true);
            if (sel.valider) {
                for (int x = 0; x < 6; x++) {
                    if (sel.isSelected(x)) {
                        moveToTemp(x);
                    }
                }
                JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.waitSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
                // The images now live only as waiting files.
                initDisque(true);
            }
        }

    }

    /** Know if there is at least one analyzed disc
     * @return
     */
    public boolean isOneAnalyzed() {
        for (int x = 0; x < 6; x++) {
            if (getDetail(x).isAnalyzed()) {
                return true;
            }
        }
        return false;
    }

    /** Know if there is at least one image opened in the software
     * @return
     */
    public boolean isOneLoaded() {
        for (int x = 0; x < 6; x++) {
            // Images loaded from waiting files never count, since they are already parked and need
            // no second prompt.
            if (getDetail(x).getAssociatedImage() != null && waiting == null) {
                return true;
            }
        }
        return false;
    }

    /** Get the activity class inserted by user
     * @param cleType
     * @param heure
     * @return
     */
    public ChangementActivite getActivity(int cleType, int heure) {
        // Builds one change for the active disc's date at minute heure with source "DISQUE"; the
        // date text must be in dd/MM/yyyy.
        return new ChangementActivite(cleType, ConversionTime.stringToDate(getDateAnalyse(activDisc).getText(), "dd/MM/yyyy"), heure, "", "", "", "DISQUE", "");
    }

    /** To build the Tab of activity panel, comment and expenses
        @return 
     */
    public JTabbedPane getOngletCategory() {
        if (category == null) {
            category = new JTabbedPane();
            category.add(LanguageTranslator.getString("generics.activity"), getPnlActivite());
            category.add(LanguageTranslator.getString("generics.vehicle"), getPnlVehiculeConducteur());
            // The expenses tab exists only at HR licence level; every other use of the expenses
            // panel checks the same level.
            if (LicenceManager.isHRLevel()) {
                category.add(LanguageTranslator.getString("generics.expenses"), getPnlFraisConducteur());
            }
            category.add(LanguageTranslator.getString("generics.comment"), getPnlComment());
            // Tabs are matched by translated title: the activity tab puts the image pane in
            // activity mode and the vehicle tab in vehicle mode; other tabs leave the mode as it
            // was.
            category.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    if (category.getTitleAt(category.getSelectedIndex()).equals(LanguageTranslator.getString("generics.activity"))) {
                        getImage().setMode(ScrollableImagePane.MODE_ACTIVITE);
                    }
                    if (category.getTitleAt(category.getSelectedIndex()).equals(LanguageTranslator.getString("generics.vehicle"))) {
                        getImage().setMode(ScrollableImagePane.MODE_VEHICULE);
                    }
                }
            });
        }
        return category;
    }

    /**  Panel with details relative to VEHICLES section
    * @return 
     */
    protected PnlVehiculeConducteur getPnlVehiculeConducteur() {
        if (pnlVehiculeConducteur == null) {
            pnlVehiculeConducteur = new PnlVehiculeConducteur();
            pnlVehiculeConducteur.setPreferredSize(new Dimension(450, 200));
            // Clicking a row passes the selected vehicle use to the image pane so it can show it
            // on the disc.
            pnlVehiculeConducteur.getTableVehicule().addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    VehicleUsed tmp = getPnlVehiculeConducteur().getSelectedVehicule();

                    getImage().setVehicule(tmp);
                }
            });
            // Lets km typed in the vehicle panel reach the active disc's km field.
            pnlVehiculeConducteur.addKmListener(kmListener);

        }
        return pnlVehiculeConducteur;
    }

    /** Panel with details relative to FRAIS section
     * @return 
     */
    private PnlFraisConducteur getPnlFraisConducteur() {
        if (pnlFraisConducteur == null) {
            pnlFraisConducteur = new PnlFraisConducteur();
            pnlFraisConducteur.setPreferredSize(new Dimension(450, 200));
        }
        return pnlFraisConducteur;
    }

    /** Build TextArea comment
     * @return
     */
    private JPanel getPnlComment() {
        if (pnlComment == null) {
            pnlComment = new JPanel();
            pnlComment.setLayout(new BorderLayout());
            pnlComment.add(getTxtComment(), BorderLayout.CENTER);
            pnlComment.add(getCbComment(), BorderLayout.SOUTH);
        }
        return pnlComment;
    }

    /** Get TextArea of comment
     * @return
     */
    private JTextArea getTxtComment() {
        if (txtComment == null) {
            txtComment = new JTextArea();
            txtComment.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    // Right-click opens the comment chooser and replaces the text with its
                    // selection; the count of matching comments is only logged.
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        DialogComment tmp = new DialogComment(DialogScan.this);
                        int nb = BddTransport.getInstance().getCommentCount(getConducteurAtPlot(activDisc).getCleConducteur(), ConversionTime.dateFromFranceToBDD(getDateAnalyse(activDisc).getText(), false), tmp.getSelected());
                        TimsLogger.debug("#DS.getTxtComment# nb comment (" + tmp.getSelected() + ")" + nb);
                        getTxtComment().setText(tmp.getSelected());
                    }
                }
            });
        }
        return txtComment;
    }

    /** Gewst Alert of comment
     * @return
     */
    private JCheckBox getCbComment() {
        if (cbComment == null) {
            // When ticked, the saved Comment is flagged as mailed.
            cbComment = new JCheckBox("Mail");
        }
        return cbComment;
    }

    /** Get a panel containing all activity panel
     * @return
     */
    public JPanel getPnlActivite() {
        if (pnlChoixActivite == null) {
            pnlChoixActivite = new JPanel();
            pnlChoixActivite.setLayout(new GridLayout(0, 1));
            pnlChoixActivite.add(getPnlActivite(0), null);
            pnlChoixActivite.add(getPnlActivite(1), null);
            pnlChoixActivite.add(getPnlActivite(2), null);
            pnlChoixActivite.add(getPnlActivite(3), null);
            pnlChoixActivite.add(getPnlActivite(4), null);
            pnlChoixActivite.add(getPnlActivite(5), null);
            pnlChoixActivite.add(getPnlTotal(), null);
        }
        return pnlChoixActivite;
    }

    /** Get a panel with informations from an activity
     * @param x
     * @return
     */
    public PnlActivite getPnlActivite(int x) {
        if (pnlActivite[x] == null) {
            String title = LanguageTranslator.getString("generics.none");
            Color color = Color.black;
            // Panel order (rest, availability, work, driving, crew, other) differs from activity
            // type codes 1 driving, 2 work, 3 availability, 4 rest, 5 crew, 6 other;
            // getActSelected and ecrireLabel map between the two.
            switch (x) {
                case 0:
                    title = LanguageTranslator.getString("activity.rest");
                    color = Analyse.CouleurR;
                    break;
                case 1:
                    title = LanguageTranslator.getString("activity.availability");
                    color = Analyse.CouleurD;
                    break;
                case 2:
                    title = LanguageTranslator.getString("activity.work");
                    color = Analyse.CouleurT;
                    break;
                case 3:
                    title = LanguageTranslator.getString("activity.driving");
                    color = Analyse.CouleurC;
                    break;
                case 4:
                    title = LanguageTranslator.getString("activity.crew");
                    color = Analyse.CouleurDE;
                    break;
                case 5:
                    title = LanguageTranslator.getString("activity.other");
                    color = Analyse.CouleurAA;
                    break;
            }
            pnlActivite[x] = new PnlActivite(title, color);
            // Putting each panel's selector in one group makes the manual activity choice
            // exclusive.
            bgActivite.add(pnlActivite[x].getSelected());
        }
        return pnlActivite[x];
    }

    /** Get total
     * @return
     */
    public JPanel getPnlTotal() {
        if (pnlTotal == null) {
            pnlTotal = new JPanel();
            pnlTotal.add(new JLabel(LanguageTranslator.getString("generics.total")), null);
            pnlTotal.add(lblTpsTotal, null);
        }
        return pnlTotal;
    }

    /** return the DialogDetailJour
     * @return
     */
    public DialogDetailJour getInfosJour() {
        if (infosJour == null) {
            infosJour = new DialogDetailJour(this);
        }
        return infosJour;
    }

    /** Build a panel with column names
     * @return
     */
    public JPanel getPnlLibelle() {
        if (pnlLibelle == null) {
            pnlLibelle = new JPanel();
            double p = -2;
            double sizeA[][] = {{p, p, p, p, p, p, p, p}, // Columns
                {-1}}; // Rows

            // Create a TableLayout

            pnlLibelle.setLayout(new TableLayout(sizeA));
            JLabel lblPlot = new JLabel(LanguageTranslator.getString("scan.plot"));
            lblPlot.setPreferredSize(new Dimension(50, 23));
            JLabel date = new JLabel(LanguageTranslator.getString("generics.date"));
            date.setPreferredSize(new Dimension(70, 23));
            JLabel conducteur = new JLabel(LanguageTranslator.getString("generics.driver"));
            conducteur.setPreferredSize(new Dimension(150, 23));
            JLabel code = new JLabel(LanguageTranslator.getString("generics.code"));
            code.setPreferredSize(new Dimension(38, 23));
            JLabel vehicle = new JLabel(LanguageTranslator.getString("generics.vehicle"));
            vehicle.setPreferredSize(new Dimension(150, 23));
            JLabel km = new JLabel(LanguageTranslator.getString("generics.km.short"));
            km.setPreferredSize(new Dimension(35, 23));
            JLabel debut = new JLabel(LanguageTranslator.getString("generics.begin"));
            debut.setPreferredSize(new Dimension(45, 23));
            JLabel fin = new JLabel(LanguageTranslator.getString("generics.end"));
            fin.setPreferredSize(new Dimension(45, 23));
            // Column order mirrors the widget order of each disc row built in jbInit, with km
            // last.
            getPnlLibelle().add(lblPlot, "0, 0, R, C");
            getPnlLibelle().add(date, "1, 0, R, C");
            getPnlLibelle().add(conducteur, "2, 0, R, C");
            getPnlLibelle().add(code, "3, 0, R, C");
            getPnlLibelle().add(vehicle, "4, 0, R, C");
            getPnlLibelle().add(debut, "5, 0, R, C");
            getPnlLibelle().add(fin, "6, 0, R, C");
            getPnlLibelle().add(km, "7, 0, R, C");

        }
        return pnlLibelle;
    }

    /** Get the comboBox of agence
     * @return
     */
    public JComboBox getCbAgence() {
        if (cbAgence == null) {
            cbAgence = new JComboBox();
            cbAgence.addItemListener(new ItemListener() {

                // Changing agency reloads drivers, and reloads vehicles only while
                // "scan.vehicle.enlarge" keeps its default "0".
                public void itemStateChanged(ItemEvent e) {
                    updateDriverList();
                    if (System.getProperty("scan.vehicle.enlarge", "0").equals("0")) {
                        updateVehicleList();
                    }



                }
            });
        }
        return cbAgence;
    }

    /** N'est utilise qu'en UI. Construit un JScrollPane qui montre l'image et permet d'effectuer un
     * zoom
     * @return
     */
    private JScrollPane getImageScrollPane() {
        if (imageScrollPane == null) {
            imageScrollPane = new JScrollPane();
            imageScrollPane.setViewportView(getImage());
            imageScrollPane.updateUI();
            // The pane is sized to the crop size plus margin, so one cut disc fits without
            // scrolling at normal zoom.
            imageScrollPane.setPreferredSize(new Dimension(OPTIMIZED_COMP_SIZE, OPTIMIZED_COMP_SIZE));

        }

        return imageScrollPane;
    }

    /** Contient l'image et permet de la zoomer
     * @return
     */
    private ScrollableImagePane getImage() {
        if (image == null) {
            image = new ScrollableImagePane(this);
        }
        return image;
    }

    /** Set begining hour, after an import or an analysis
     * @param heureDebut
     */
    public void setHeureDebut(int heureDebut) {
        // 10000 means no hour found: the disc keeps 0 and the field is emptied. Otherwise the
        // value is in minutes, e.g. 390 for 6:30.
        getDetail(activDisc).setHeureDebut(heureDebut == 10000 ? 0 : heureDebut);
        if (heureDebut != 10000) {
            getTxtDebut(activDisc).setText(ConversionTime.heureIntToString(heureDebut, "h"));
        } else {
            getTxtDebut(activDisc).setText("");
        }
    }

    /** Set end hour, after an import or an analysis
     * @param auto
     * @param heureFin
     */
    public void setHeureFin(boolean auto, int heureFin) {

        // 10000 means no end hour: the disc keeps 1440, the end of the day, and the field is
        // emptied.
        getDetail(activDisc).setHeureFin(heureFin == 10000 ? 1440 : heureFin);

        if (heureFin != 10000) {
            // Only a call with auto false records whether begin and end were set by the user;
            // automatic calls leave that flag as it was.
            if (!auto) {
                getDetail(activDisc).setSetBeginEndByUser(true);
            }

            getTxtFin(activDisc).setText(ConversionTime.heureIntToString(heureFin, "h"));
        } else {
            if (!auto) {
                getDetail(activDisc).setSetBeginEndByUser(false);
            }
            getTxtFin(activDisc).setText("");
        }
    }// End : setHeureFin()


    /** Build a panel containing adjust of X
     * @return
     */
    private JPanel getPnlAdjX() {
        // Rebuilt on each call, so this is called once; the accessible name "(X)" is what
        // SliderListener dispatches on.
        adjX = new JSlider(-10, +10, 0);
        adjX.getAccessibleContext().setAccessibleName("(X)");
        adjX.getAccessibleContext().setAccessibleDescription("(X)");
        adjX.addChangeListener(listener);

        pnlAdjX = new JPanel();
        pnlAdjX.setLayout(new BoxLayout(pnlAdjX, BoxLayout.X_AXIS));

        pnlAdjX.add(adjX, BorderLayout.EAST);
        pnlAdjX.setBorder(new javax.swing.border.TitledBorder("(X)"));

        return pnlAdjX;
    }

    /** Build a panel containing adjust of Y
     * @return
     */
    private JPanel getPnlAdjY() {
        adjY = new JSlider(JSlider.VERTICAL, -10, +10, 0);
        adjY.getAccessibleContext().setAccessibleName("(Y)");
        adjY.getAccessibleContext().setAccessibleDescription("(Y)");
        adjY.addChangeListener(listener);


        pnlAdjY = new JPanel();
        pnlAdjY.setLayout(new BoxLayout(pnlAdjY, BoxLayout.Y_AXIS));
        pnlAdjY.setBorder(new javax.swing.border.TitledBorder("(Y)"));
        pnlAdjY.add(adjY);
        return pnlAdjY;
    }

    /** Set slider position, following the actual disc
     */
    private void setSliderPosition() {
        // Restores the active disc's offsets; each setValue that changes the value fires
        // SliderListener, which writes the same value back to posSlid and saves the preferences.
        TimsLogger.debug("#DialogScan.setSliderPosition#" + posSlid[activDisc][0] + " " + posSlid[activDisc][1]);
        try {
            adjX.setValue(posSlid[activDisc][0]);
            adjY.setValue(posSlid[activDisc][1]);

        } catch (Exception e) {
            TimsLogger.warn("setSliderPosition error :" + e);
        }

    }

    /** Build a panel chntaining every Slider necessary to threshold and center adjustment
     * @return
     */
    private JPanel getPnlSlider() {

        pnlSlider = new JPanel();
        pnlSlider.setLayout(new BorderLayout());
        pnlSlider.setBorder(new javax.swing.border.TitledBorder("(Rayon)"));
        JPanel paramPanel = new JPanel();
        JPanel paramPanelHaut = new JPanel();
        paramPanel.setLayout(new BoxLayout(paramPanel, BoxLayout.X_AXIS));
        paramPanel.setBorder(BorderFactory.createTitledBorder(null, "R/D     D/T     T/C", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));

        // The names "rayon", "ajustement", "vitesse", "r", "d" and "t" are the ones the two
        // listeners branch on, so a renamed slider would stop having any effect.
        JSlider sliderR = Fonctions.getSlider(JSlider.VERTICAL, -10, +10, 0, 5, 1, "rayon", true, true, true, listener);
        sliderAjustement = Fonctions.getSlider(JSlider.VERTICAL, -40, +40, 0, 10, 1, "ajustement", true, true, true, listener);
        sliderSpeedAdjust = Fonctions.getSlider(JSlider.VERTICAL, -40, +40, 0, 10, 1, "vitesse", true, true, true, listener);
        JSlider sliderR1 = Fonctions.getSlider(JSlider.VERTICAL, 2, 6, 3, 1, 1, "r", true, true, true, parametersListener);
        JSlider sliderR2 = Fonctions.getSlider(JSlider.VERTICAL, 4, 8, 7, 1, 1, "d", true, true, true, parametersListener);
        JSlider sliderR3 = Fonctions.getSlider(JSlider.VERTICAL, 6, 13, 11, 1, 1, "t", true, true, true, parametersListener);


        paramPanelHaut.add(sliderR);
        paramPanelHaut.add(sliderAjustement);
        // The speed slider is created in every mode but only shown in speed mode.
        if (speedEnabled) {
            paramPanelHaut.add(sliderSpeedAdjust);
        }




        paramPanel.add(sliderR1);
        paramPanel.add(sliderR2);
        paramPanel.add(sliderR3);
        pnlSlider.add(paramPanelHaut, BorderLayout.NORTH);
        pnlSlider.add(paramPanel, BorderLayout.CENTER);
        pnlSlider.add(getPnlZoom(), BorderLayout.SOUTH);

        return pnlSlider;
    }

    /** Update slider Origine, rayon selon l'image en cours
     */
    private void updateParameters() {
        // Called after each plot change and image load so the sliders show the active disc's saved
        // offsets and adjustments.
        setSliderPosition();
        pnlSlider.setVisible(true);
        pnlAdjY.setVisible(true);
        sliderAjustement.setValue(adjust[activDisc]);
        if (speedEnabled) {
            sliderSpeedAdjust.setValue(speedAdjust[activDisc]);
        }
    }

    /** Load la dernière position de pointage du disque et le rayon de determination des secteurs
     * d'angle
     */
    private void loadPosition() {
        // Keys get an "S" suffix in speed mode, so normal and speed calibrations are stored apart;
        // an empty stored string gives all zeros.
        posSlid = getPosition(prefs.get("MP" + (speedEnabled ? "S" : ""), ""));
        adjust = getRayon(prefs.get("RP" + (speedEnabled ? "S" : ""), ""));
        if (speedEnabled) {
            speedAdjust = getSpeedAdjust(prefs.get("SP", ""));
        }
    }

    /** Save disc position
     */
    private void savePosition() {
        String toWrite = "";
        // Format is "x0,y0;x1,y1;..." for six discs; substring(1) drops the leading separator.
        // Example: "0,0;2,-1;0,0;0,0;0,0;0,0".
        for (int x = 0; x < 6; x++) {
            toWrite += ";" + posSlid[x][0] + "," + posSlid[x][1];
        }
        TimsLogger.debug("#DS.savePosition# " + toWrite);
        prefs.put("MP" + (speedEnabled ? "S" : ""), toWrite.substring(1));
    }

    /** Save rayon value
     */
    private void saveRayon() {
        String toWrite = "";
        for (int x = 0; x < 6; x++) {
            // Stored as six values such as "0;5;-3;0;0;0", always all six even in speed mode.
            toWrite += ";" + adjust[x];
        }
        TimsLogger.debug("#DS.saveRayon()# " + toWrite);
        prefs.put("RP" + (speedEnabled ? "S" : ""), toWrite.substring(1));
    }

    /** Save speed adjustment value
     */
    private void saveSpeedAjust() {
        String toWrite = "";
        // Only the three speed-mode discs are written, e.g. "0;4;-2".
        for (int x = 0; x < 3; x++) {
            toWrite += ";" + speedAdjust[x];
        }
        TimsLogger.debug("#DS.saveSpeedAjust()# " + toWrite);
        prefs.put("SP", toWrite.substring(1));
    }

    /** Get adjust from preference chain
     *
     * @param pos
     * @return
     */
    private int[][] getPosition(String pos) {
        // Parses "x,y" pairs separated by ';'. In speed mode only three pairs are read and the
        // other rows stay 0; an empty string gives zeros everywhere.
        int[][] retour = new int[6][2];
        String[] tmp = pos.split(";");
        int end = 6;

        if (speedEnabled) {
            end = 3;
        }
        for (int x = 0; x < end; x++) {
            if (!pos.equals("")) {
                retour[x][0] = Integer.parseInt(tmp[x].split(",")[0]);
                retour[x][1] = Integer.parseInt(tmp[x].split(",")[1]);
            } else {
                retour[x][0] = 0;
                retour[x][1] = 0;
            }
        }
        return retour;
    }

    /** Get adjust from preference chain
     * @param pos
     * @return
     */
    private int[] getRayon(String pos) {
        // Same parsing rule as getPosition for one value per disc.
        int[] retour = new int[6];
        int end = 6;
        if (speedEnabled) {
            end = 3;
        }
        for (int x = 0; x < end; x++) {
            if (!pos.equals("")) {
                retour[x] = Integer.parseInt(pos.split(";")[x]);
            } else {
                retour[x] = 0;
            }
        }
        return retour;
    }

    /** Get speed adjustment values from preference chain
     * @param pos
     * @return
     */
    private int[] getSpeedAdjust(String pos) {
        // Always reads three values; an empty string gives three zeros.
        int[] retour = new int[3];

        for (int x = 0; x < 3; x++) {
            if (!pos.equals("")) {
                retour[x] = Integer.parseInt(pos.split(";")[x]);
            } else {
                retour[x] = 0;
            }
        }
        return retour;
    }

    /** Get the scanPicture of a Conducteur
     * @param x the index of a given disc
     * @return
     */
    public ScanPicture getScanPicture(int x) {
        // Builds a new picture record with no id, the current user, the disc's file name, today's
        // date for both date fields, the plot index and the driver's data directory.
        String tmp = getConducteurAtPlot(x).getDataDirName();
        return new ScanPicture(0, ConnexionSettings.getInstance().getUserCle(), getDetail(x).getName(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), x, tmp, 1, false);

    }

    /** Save a name for this image
     * @param x
     * @return
     */
    private String getName(int x) {
        // Name format "xyyMMddHHmmss - yyMMdd.jpg
        // where x : disc index, and date in format yyMMdd
        if (getDetail(x).getName() != null) {
            System.err.println("#Ds.getName# nom déjà défini !");
        }

        // The plot index comes first, so two plots named in the same second still get different
        // file names.
        return x + ConversionTime.dateToString(new Date(), "yyMMddHHmmss") + " - " + ConversionTime.dateStringToFormat(getDateAnalyse(x).getText(), "dd/MM/yyyy", "yyMMdd") + ".jpg";
    }

    /** Save an image of a disc, x showing the position)
     * @param x
     * @throws java.lang.Exception
     */
    public void saveImage(int x, boolean wait) throws Exception {

        // Writes the analysed image as a 1-bit black-and-white JPEG under the disc's name, hands
        // the file to FileManager for this driver, then updates the picture record; a failed
        // update throws and save rolls back.
        ScanPicture tmp = getScanPicture(x);
        Conducteur driver = getConducteurAtPlot(x);

        if (tmp == null) {
            throw new Exception(LanguageTranslator.getString("scan.noImage", String.valueOf(x)));
        }



        if (Transport.debug >= 1) {
            TimsLogger.debug("#DS.saveImage# save plot " + x + " size (" + getDetail(x).getAssociatedImage().getWidth(null) + "," + getDetail(x).getAssociatedImage().getHeight(null) + ")");
        }
        BufferedImage bufferedImageOut = new BufferedImage(getDetail(x).getAssociatedImage().getWidth(null), getDetail(x).getAssociatedImage().getHeight(null), BufferedImage.TYPE_BYTE_BINARY);
        java.awt.Graphics2D bufImageGraphics = bufferedImageOut.createGraphics();
        bufImageGraphics.drawImage(getDetail(x).getAssociatedImage(), 0, 0, null);
        File file = new File(Transport.savePath + "\\" + tmp.getName());
        FileOutputStream out = new FileOutputStream(file);
        javax.imageio.ImageIO.write(bufferedImageOut, "JPEG", out);
        out.close();


        FileManager.moveFile(driver, file);
        // With parked images, entry x is marked processed and updated so it no longer appears as
        // waiting.
        if (waiting != null) {
            waiting.get(x).setProcessed(true);
            waiting.get(x).update();
        }
        if (!tmp.update()) {
            throw new Exception(LanguageTranslator.getString("scan.errorUpdate", String.valueOf(x)));
        }
    }

    /** Evaluate if there is a BW Scan Image
     * @param img
     * @return
     */
    public boolean isDisc(Image img) {
        TimsLogger.verbose("#DS.isDisc# ");
        // Classifies an image as a disc from its ratio of light to dark pixels; null, an aborted
        // grab or any exception gives false.
        if (img == null) {
            return false;
        }
        // Both counters start at 1 so the ratio below never divides by zero.
        int black = 1;
        int white = 1;

        int[] pixels = new int[img.getWidth(null) * img.getHeight(null)];
        try {
            TimsLogger.debug("#DS.isDisc# loading " + img.getWidth(null) + " " + img.getHeight(null));
            PixelGrabber pg = new PixelGrabber(img, 0, 0, img.getWidth(null), img.getHeight(null), pixels, 0, img.getWidth(null));
            TimsLogger.debug("#DS.isDisc# loaded " + pg.getWidth() + " " + pg.getHeight());

            pg.grabPixels();
            TimsLogger.debug("#DS.isDisc# loaded");
            // The ABORT bit set means pixels were not all read, so the image is not judged.
            if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                System.err.println("#DS.isDisc# image fetch aborted or errored " + pg.getStatus());
                return false;
            }
            /* For every pixel, check is it is black or white, remove background */
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                int red = (pixel >> 16) & 0xff;
                int green = (pixel >> 8) & 0xff;
                int blue = (pixel) & 0xff;
                // A pixel is light when the mean of its red, green and blue exceeds 150, e.g.
                // (200,180,160) averages 180 and counts as white.
                if ((red + green + blue) / 3 > 150) {
                    white++;
                } else {
                    black++;
                }
            }
            TimsLogger.debug("white = " + white + ", black = " + black);

            // white / black is an integer quotient before the cast, so quotients 4 to 11 pass:
            // 90001 white and 10001 black give 8 and the image counts as a disc.
            if (3 < (double) (white / black) && (double) (white / black) < 11.5) {
                return true;
            }



        } catch (ArrayIndexOutOfBoundsException ex) {
            TimsLogger.warn("#DS.isDisc# ex : " + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            TimsLogger.warn("#DS.isDisc# ex : " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;


    }

    /** Quit ScanDialog
     */
    private void quitter() {
        // The user is offered to save or park work before the dialog closes.
        autoSave();
        dispose();
    }

    /** Save every datum from the dialog
     * @return
     */
    public boolean save() {
        // Everything runs in one database transaction: a refused or failed info save, or a failed
        // image save, rolls back and returns false with the data left on screen.
        Transport.ps.startOperation();
        Transport.bdd.startTransaction();
        // toutes les infos des disques
        try {
            // false here means the user stopped the save or an activity overlap was refused.
            if (!saveInfos()) {
                // Une erreur est survenue
                JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("scan.save.error1"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
                Transport.ps.endOperation(PerformanceScanner.INSERT, "disc save");
                Transport.bdd.rollback();
                return false;
            }

        } catch (Exception exp) {
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("scan.save.error2"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "disc save");
            Transport.bdd.rollback();
            exp.printStackTrace();
            return false;
        }



        // toutes les images
        try {
            // Images are written only after every info row succeeded, one per analysed disc.
            for (int z = 0; z < 6; z++) {
                if (getDetail(z).isAnalyzed()) {
                    saveImage(z, false);
                }
            }
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("scan.save.error3"), LanguageTranslator.getString("message.saveError"), JOptionPane.WARNING_MESSAGE);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "disc save");
            Transport.bdd.rollback();
            return false;
        }

        // Temporary files and the picked file are removed only after the commit.
        Transport.ps.endOperation(PerformanceScanner.INSERT, "disc save");
        Transport.bdd.commit();

        // The entry for each analysed disc has its temporary file deleted; other parked files
        // stay.
        if (waiting != null) {
            for (int z = 0; z < 6; z++) {
                if (getDetail(z).isAnalyzed()) {
                    FileManager.deleteTemporaryFile(waiting.get(z).getName());
                }
            }
        }
        // The file picked in the chooser is deleted after a successful save.
        if (loadedImage != null) {
            TimsLogger.debug("#Ds.save# on a une image chargée, on supprime " + loadedImage.getAbsolutePath());
            loadedImage.delete();

        }
        JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);

        // A successful save clears every disc so the next batch starts empty.
        initDisque(true);
        return true;



    }

    /** Start the calibration process
     * @param img use to calibrate the tachygraph curves
     */
    private void doCalibration(Image img) {
        // The image is scaled to the normalised page size before calibration, the same frame the
        // cropping parameters are expressed in.
        img = img.getScaledInstance(OPTIMIZED_WIDTH, OPTIMIZED_HEIGHT, Image.SCALE_DEFAULT);
        new DialogCalibration(this, img);

    }

    /** Load images, one per disc
     * @param toLoad
     */
    public void loadImages(Image[] toLoad) {

        // Image x goes to disc x with the driver currently selected on that row; at most six
        // images fit.
        for (int x = 0; x < toLoad.length; x++) {
            getDetail(x).setAssociatedImage(toLoad[x]);
            getDetail(x).setDriver(getConducteurAtPlot(x));
        }

        refreshScreen();
    }

    /** Load an image
     * @param toLoad
     */
    private void loadImage(Image toLoad) {

        // Heights above 1500 pixels are treated as a whole scanned page and cut into discs;
        // anything smaller is a single disc on plot 1.
        if (toLoad == null) {
            TimsLogger.debug("#Ds.loadImage# image null...");
            return;
        }
        // If the image is not on the correct size, crop it.
        if (toLoad.getHeight(this) > 1500) {
            cropImage(toLoad);
        } else { // Just insert the image
            getDetail(0).setAssociatedImage(toLoad);
            getDetail(0).setDriver(getConducteurAtPlot(0));
        }
        refreshScreen();
    }

    /** Load scanned images on screen
     * @param toLoad
     */
    public void loadWaitingFile(Vector<WaitingFile> toLoad) {
        TimsLogger.debug("#ds.loadScanPicture# images a charger : " + toLoad.size());
        // Waiting file x goes to disc x; drivers are not set here.
        for (int x = 0; x < toLoad.size(); x++) {
            getDetail(x).setAssociatedImage(getWaitingImage(toLoad.get(x).getName()));
        }
        refreshScreen();
    }

    /** After an image load, refresh screen to apply tachygraph process on image
     */
    private void refreshScreen() {
        // Selecting plot 3 then plot 1 makes plot 1 fire a SELECTED event even when it was already
        // selected, which reloads it in the image pane.
        getPlot(2).setSelected(true);
        getPlot(0).setSelected(true);
        updateParameters();

    }

    /** Get an image from a file name, with Matdia tracking
     * @param toGet name of the file
     * @return
     */
    private Image getWaitingImage(String toGet) {
        // Files live under data\<company base name>; when the "URL" property is set they are
        // fetched through a URL built by Fonctions.getURL, otherwise from the local path.
        String path = "data\\" + BddTransport.getInstance().getCompany().getNomBase() + "\\" + toGet;
        Image img = null;
        MediaTracker mt = new MediaTracker(this);


        if (System.getProperty("URL") != null) {
            try {
                URL urlFichier = Fonctions.getURL(null, path); // Url vers le fichier texte
                TimsLogger.debug("#Ds.getImage()# adresse de l'image : " + urlFichier.toString());
                img = getToolkit().getImage(urlFichier);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        } else {
            img = getToolkit().getImage(path);
        }
        // Waits until the image is fully loaded so its width and height are known to callers.
        mt.addImage(img, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException ex) {
            TimsLogger.warn("error");
            ex.printStackTrace();
        }
        return img;

    }

    /** Set listener that allow to insert code on disc with just one input, after a change of this one
     * @param x
     */
    private void setCodeListener(int x) {
        // Points the shared driver listener at disc x before attaching it; ChangementDisque
        // removes it from the previous disc.
        alCond.setSource(x);
        cbConducteur[x].addActionListener(alCond);
    }

    /** Set listener that allow to update vehicle on disc with just one input, after a change of this one
     * @param x
     */
    private void setVehicleUpdateListener(int x) {
        // Same move for the shared vehicle listener.
        alVehicle.setSource(x);
        getCbVehicles(x).addActionListener(alVehicle);
    }

    /** Crop an image acquired by scanner
     * @param toCrop
     */
    private void cropImage(Image toCrop) {

        // Scale :

        float factorX = ((float) toCrop.getWidth(null) / OPTIMIZED_WIDTH); // a diviser (width)
        // Factors map the normalised page to the real scan. Example: a 2536 by 3470 scan gives 2.0
        // and 2.0, so a stored origin (100,200) cuts at (200,400) with a 1020 by 1020 square for
        // the 510 size.
        float factorY = ((float) toCrop.getHeight(null) / OPTIMIZED_HEIGHT); // idem


        TimsLogger.debug("#DS.CropImage# factorY = " + factorY + " (" + toCrop.getWidth(null) + "/" + OPTIMIZED_WIDTH + "), factorX = " + factorX + " (" + toCrop.getHeight(null) + "/" + OPTIMIZED_HEIGHT + ")");
        Image[] cropped;
        ImageFilter filtre = null;

        try {
            cropped = new Image[6];

            // Cropping origins come from the calibration preference, with the "S" suffix in speed
            // mode.
            int[][] cropParam = Fonctions.getCroppingParameters(prefs.get("IP" + (speedEnabled ? "S" : ""), "0,0")); // Obtient les parametre de decoupage

            MediaTracker mt = new MediaTracker(this);
            // In speed mode only three discs are cut, so entries 4 to 6 of the array stay null and
            // loadImages assigns null to those discs.
            int end = 6;
            if (speedEnabled) {
                end = 3;
            }
            for (int z = 0; z < end; z++) {
                TimsLogger.debug("#DS.CropImage# cropping image " + z + " with parameters (" + cropParam[z][0] + "," + cropParam[z][1] + "," + (int) (OPTIMIZED_IMAGE_SIZE * factorY) + "," + (int) (OPTIMIZED_IMAGE_SIZE * factorX) + ")");
                // Each disc's origin and size are scaled separately on each axis, so a scan with a
                // different aspect ratio gives rectangles, not squares.
                int x = (int) (cropParam[z][0] * factorX);
                int y = (int) (cropParam[z][1] * factorY);
                int width = (int) (OPTIMIZED_IMAGE_SIZE * factorX);
                int height = (int) (OPTIMIZED_IMAGE_SIZE * factorY);
                filtre = new CropImageFilter(x, y, width, height);

                cropped[z] = createImage(new FilteredImageSource(toCrop.getSource(), filtre));
                mt.addImage(cropped[z], 0);
            }
            try {
                mt.waitForAll();
            } catch (InterruptedException ex) {
                TimsLogger.warn("error");
                ex.printStackTrace();
            }

            // Waiting for every cut image first means loadImages and isDisc see finished images.
            loadImages(cropped);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Get images from a file explorer
     * @return
     */
    private Image[] getFile() {
        // Returns null when the chooser is cancelled, otherwise one loaded image per chosen file
        // in selection order.
        Image[] returnImg = null;
        try {
            Preferences prefs = Preferences.userRoot().node("TIMS");
            // Starts in the last directory used for discs, or the user's home the first time.
            JFileChooser choix = new JFileChooser(prefs.node("DIRECTORY").get("DISC", System.getProperty("user.home")));
            choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
            choix.setMultiSelectionEnabled(true);
            choix.setDialogTitle(LanguageTranslator.getString("message.selectFile"));
            choix.setApproveButtonText(LanguageTranslator.getString("button.valid"));
            if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
                // Remembers the directory only when the user approves a choice.
                prefs.node("DIRECTORY").put("DISC", choix.getCurrentDirectory().getAbsolutePath());
                MediaTracker mt = new MediaTracker(this);

                File[] selected = choix.getSelectedFiles();
                returnImg = new Image[selected.length];
                for (int x = 0; x < selected.length; x++) {
                    // Each pass overwrites loadedImage, so only the last chosen file is remembered
                    // for deletion after save.
                    loadedImage = selected[x];
                    returnImg[x] = getToolkit().createImage(loadedImage.getAbsolutePath());
                    mt.addImage(returnImg[x], 0);
                }
                try {
                    mt.waitForAll();
                } catch (InterruptedException ex) {
                    TimsLogger.warn("error");
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            TimsLogger.warn("#DS.getFile(  )# " + ex);
            ex.printStackTrace();
        }
        return returnImg;
    }

    /**
     * Check that the date is filled, has no conflict, and that the user accepts to replace existing activity
     * @return 1 si la date est licite, 0 si elle ne l'est pas
     */
    int checkDate() {
        // Returns 1 to go on and 0 to stop; the driver key and database date are computed before
        // the empty check.
        int retour = 1;
        int cleConducteur = modeleConducteur[activDisc].getSelectedCle();
        String date = ConversionTime.dateFromFranceToBDD(dateAnalyse[activDisc].getText(), false);

        // Three checks in order: an empty date stops, a conflict already recorded for this driver
        // and date stops, and existing activity needs the user's approval.
        if (getDateAnalyse(activDisc).getText().equals("")) {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("scan.date.empty"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
            retour = 0;
        } else if (bddEco.getConflitList(cleConducteur, date, 0, false).size() != 0) {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("scan.date.conflict", getDateAnalyse(activDisc).getText()), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
            retour = 0;
        } else {
            Vector<ActiviteConducteur> activiteJour = bddEco.getActivite(cleConducteur, date, date, -1, 0);
            processOnExistingDay = false;
            // processOnExistingDay is reset on every call that reaches this branch and set only
            // when the day already has activity; option 0 from the existing-activity dialog means
            // replace and go on.
            if (activiteJour.size() != 0) {
                processOnExistingDay = true;
                int option = DialogShowExistingActivity.showExistingActivity(this, activiteJour);
                if (option == 0) {
                    retour = 1;
                } else {
                    retour = 0;
                }
            }
        }
        return retour;

    }

    /**
     * Vérifie si le conducteur est déjà sorti à l'heure actuelle
     * @return true si c'est le cas, false sinon
     */
    public boolean conducteurSortie() {
        // Returns true, with a message, only when the driver's exit date is strictly before the
        // analysed date; no exit date or any parsing error gives false.
        try {
            String dateSortie = ConversionTime.dateFromBDDToFrance(getConducteurAtPlot(activDisc).getDateSortie(), false, true);
            // An empty exit date or the epoch date "01/01/1970" both mean the driver has not left.
            if (dateSortie.equals("") || dateSortie.equals("01/01/1970")) {
                return false;
            } else {
                Date sortie = ConversionTime.stringToDate(dateSortie, "dd/MM/yyyy");
                Date jour = ConversionTime.stringToDate(getDateAnalyse(activDisc).getText(), "dd/MM/yyyy");
                // Leaving on the analysed day itself still allows analysis, since only an earlier
                // exit blocks.
                if (sortie.before(jour)) {
                    JOptionPane.showMessageDialog(this, LanguageTranslator.getString("scan.date.exit"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Cumulate the analyzed minute for every activities and put it into the Class DiscInformation
     */
    public void cumul() {

        // Totals minutes per activity type for the active disc. Example: rest at 360, driving at
        // 480, rest at 1000 on one date give rest 120+440=560 and driving 520; minutes before the
        // first change are not counted.
        int[] tabSum = new int[6];
        for (int i = 0; i < 6; i++) {
            tabSum[i] = 0;
        }
        Vector<ChangementActivite> vTmp = getDetail(activDisc).getActivityChangeInfos();
        for (int x = 0; x < vTmp.size(); x++) {
            ChangementActivite tmp = vTmp.get(x);
            int duree = 0;
            // A following change on a later date adds a full day, e.g. 1380 then 60 on the next
            // day gives 60-1380+1440=120 minutes.
            if (x < vTmp.size() - 1) { // On n'est pas au dernier changement du disque
                duree = vTmp.get(x + 1).getHeure() - vTmp.get(x).getHeure();
                if (vTmp.get(x + 1).getDate().after(vTmp.get(x).getDate())) {  // activité commencée dans la journée suivante
                    duree += 1440;
                }
            } else { // C'est le dernier changement
                duree = 1440 - vTmp.get(x).getHeure();
            }

            // tabSum is indexed by type code minus one, so slot 0 is driving and slot 3 rest.
            switch (tmp.getTypeActivite()) {

                case 1: // driving
                    tabSum[0] += duree;
                    break;
                case 2: // work
                    tabSum[1] += duree;
                    break;
                case 3: // availability
                    tabSum[2] += duree;
                    break;
                case 4: // rest
                    tabSum[3] += duree;
                    break;
                case 5: // crew
                    tabSum[4] += duree;
                    break;
                case 6: // other
                    tabSum[5] += duree;
                    break;
                default:
                    TimsLogger.warn("activités inconnue " + tmp.getTypeActivite());
            }
        }

        getDetail(activDisc).setConduite(tabSum[0]);
        getDetail(activDisc).setTravail(tabSum[1]);
        getDetail(activDisc).setDisposition(tabSum[2]);
        getDetail(activDisc).setRepos(tabSum[3]);
        getDetail(activDisc).setDe(tabSum[4]);
        getDetail(activDisc).setAutre(tabSum[5]);


    }

    /** Put on GUI each cumul of activity
     */
    void ecrireLabel() {
        // CUMULS
        String cumulT = ConversionTime.heureIntToString(getDetail(activDisc).getDisposition() + getDetail(activDisc).getTravail() + getDetail(activDisc).getConduite() + getDetail(activDisc).getDe(), "h");
        // The total is availability, work, driving and crew only, e.g. 60+90+520+0 = 670 minutes,
        // shown as 11h10; rest and other are shown per panel but left out.
        getPnlActivite(0).setCumul(getDetail(activDisc).getRepos());
        getPnlActivite(1).setCumul(getDetail(activDisc).getDisposition());
        getPnlActivite(2).setCumul(getDetail(activDisc).getTravail());
        getPnlActivite(3).setCumul(getDetail(activDisc).getConduite());
        getPnlActivite(4).setCumul(getDetail(activDisc).getDe());
        getPnlActivite(5).setCumul(getDetail(activDisc).getAutre());
        lblTpsTotal.setText(cumulT);
    }

    /** Get a disc image, and analyse all activity changes, breaks etc...
     */
    public void analyse() {


        // Does nothing without an image; checkDate and conducteurSortie then show their own
        // messages when they stop the analysis.
        if (getDetail(activDisc).getAssociatedImage() == null) {
            TimsLogger.info("#DialogScan.analyse# Pas d'image sur le plot " + activDisc);
            return;
        }

        /* Check date */
        if (checkDate() == 0) {
            return;
        }
        /* Check driver outing */
        if (conducteurSortie()) {
            return;
        }

        // Once analysis starts, the disc's driver and vehicle are frozen and only erase or save
        // can follow.
        btnSave.setEnabled(true);
        btnEffacer.setEnabled(true);
        getCbConducteur(activDisc).setEnabled(false);
        getCbVehicles(activDisc).setEnabled(false);
        btnAnalyser.setEnabled(false);
        btn6Disque.setEnabled(false);

        // The date and file name must be set before the binary analysis and the steps after it,
        // which read them.
        getDetail(activDisc).setDateDebut(ConversionTime.stringToDate(getDateAnalyse(activDisc).getText(), "dd/MM/yyyy"));
        getDetail(activDisc).setName(getName(activDisc));

        // The steps below read the active disc's activity changes, so they run after
        // analyseBinaire and in this order: hours, totals, labels, expenses, vehicle.
        getImage().analyseBinaire();
        majHoraire(); // update Hours

        cumul(); // addition of each activity

        ecrireLabel(); // gui update

        // Search for expenses type

        reloadFrais();

        // Vehicle

        String debut = getDateAnalyse(activDisc).getText() + " " + ConversionTime.heureIntToString(getDetail(activDisc).getHeureDebut(), ":") + ":00";
        // Begin and end texts are "dd/MM/yyyy HH:mm:00" built from the disc's begin and end
        // minutes, e.g. 390 and 1000 give 06:30 and 16:40.
        String fin = getDateAnalyse(activDisc).getText() + " " + ConversionTime.heureIntToString(getDetail(activDisc).getHeureFin(), ":") + ":00";
        Date dateDebut = ConversionTime.stringToDateFr(debut, true);
        Date dateFin = ConversionTime.stringToDateFr(fin, true);

        // One vehicle use spanning the disc's working period is added with the selected vehicle;
        // the vehicle panel can then split or edit it.
        Conducteur tmp = getConducteurAtPlot(activDisc);
        VehicleUsed tmpVU = new VehicleUsed(tmp.getCleConducteur(),
                tmp.getPrenom(), tmp.getNom(),
                tmp.getNumeroCarte(),
                dateDebut,
                dateFin);
        // The vehicle key is read from the model and the registration from the selected item's
        // text.
        tmpVU.setCleVehicule(((ComboBoxModel) getCbVehicles(activDisc).getModel()).getSelectedCle());
        tmpVU.setImmatriculation(getCbVehicles(activDisc).getSelectedItem().toString());
        getDetail(activDisc).getVehiclesUsed().add(tmpVU);
        getPnlVehiculeConducteur().initialise(currentVehiclelist,
                getDetail(activDisc).getVehiclesUsed(),
                tmp,
                getDateAnalyse(activDisc).getText());



    }

    /** Analyse and update begin and hours, of the current disc
     */
    public void majHoraire() {
        // Begin is the first active change and end is found by getHeureFin; the fields are
        // rewritten unless the end is -1.
        getDetail(activDisc).setHeureDebut(getHeureDebut(getDetail(activDisc).getActivityChangeInfos()));
        getDetail(activDisc).setHeureFin(getHeureFin(getDetail(activDisc).getActivityChangeInfos()));
        if (getDetail(activDisc).getHeureFin() != -1) { // Hours have been modified
            getTxtDebut(activDisc).setText(ConversionTime.heureIntToString(getDetail(activDisc).getHeureDebut(), "h"));
            getTxtFin(activDisc).setText(ConversionTime.heureIntToString(getDetail(activDisc).getHeureFin(), "h"));

        }
    }

    /**
     * Find all ExpensesType, for a given day and driver and build an array of it, for PNL
     * Frais
     */
    public void reloadFrais() {

        // Rebuilds the active disc's expenses from scratch on each call, so repeating the analysis
        // does not stack suggestions.
        getDetail(activDisc).getFrais().clear();
        int cleConducteur = getConducteurAtPlot(activDisc).getCleConducteur();



        // When the day already had activity, its stored expenses come first so they are kept
        // alongside new suggestions.
        if (processOnExistingDay) {
            getDetail(activDisc).getFrais().addAll(DriverExpenses.loadList(0, cleConducteur, getDetail(activDisc).getDateDebut(), null));
        }



        boolean validated = false;
        // With the validation right and a locked period, no expense is proposed; without the right
        // the lock is never checked.
        if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION")) {
            validated = ExpensesValidation.checkLocked(getDetail(activDisc).getDateDebut(), cleConducteur);
        }


        if (!validated) {
            for (ExpensesType tf : ExpensesType.getList()) {
                // A type applies when active and either open to every employee type (id 0) or
                // matching the disc driver's type, and when its begin/end rule or its amount rule
                // matches the disc's hours and activities.
                if (tf.isActif() && (tf.getEmployeeTypeId() == 0 || tf.getEmployeeTypeId() == getDetail(activDisc).getDriver().getCleTypeConducteur())) {
                    if (Fonctions.shouldAddExpensesByBeginEnd(tf, getDetail(activDisc).getDateDebut(), getDetail(activDisc).getHeureDebut(), getDetail(activDisc).getHeureFin()) || Fonctions.shouldAddExpensesByAmount(tf, getDetail(activDisc).getHeureDebut(), getDetail(activDisc).getHeureFin(), getDetail(activDisc).getActivityChangeInfos())) {

                        TimsLogger.debug("#DialogScan.reloadFrais()# ExpensesType " + tf.getCode() + " found in service begining on " + getDetail(activDisc).getDateDebut() + " " + ConversionTime.heureIntToString(getDetail(activDisc).getHeureDebut(), "h"));
                        Date date = ConversionTime.stringToDate(getDateAnalyse(activDisc).getText(), "dd/MM/yyyy");
                        float amount;
                        amount = tf.getMontant(date, 0);

                        if (!getDateAnalyse(activDisc).getText().equals(getDetail(activDisc).getDateFin())) { // start beginning day or just on DAY
                            if (getDetail(activDisc).getHeureDebut() >= tf.getHour() || tf.getHour() >= 1440) {
                                ConversionTime.stringToDate(getDetail(activDisc).getDateFin(), "yyyy-MM-dd");
                            }
                        }

                        // Each suggestion is a new row (id 0) for the analysed date with the
                        // type's amount on that date.
                        getDetail(activDisc).getFrais().add(new DriverExpenses(0, cleConducteur, date, tf.getCle(), true, 0, 0, amount, false, 1));

                    }
                }

            }
        }
        // The expenses panel exists only at HR level, so it is refreshed only there.
        if (LicenceManager.isHRLevel()) {
            getPnlFraisConducteur().initialise(getDetail(activDisc).getFrais(), getConducteurAtPlot(activDisc), getDateAnalyse(activDisc).getText());
        }



    }

    /** Save every element of CM classes among every Driver
     * @return true
     * @throws java.io.IOException
     * @throws java.lang.Exception
     */
    // return true if nothing bad append, false if user stops process
    private boolean saveInfos() throws IOException, Exception {
        // TextFile for sql querys
        int random = (int) (Math.random() * 1000);
        // Suffix is a random number from 0 to 999; only the day file name is checked for an
        // existing file before the other names reuse the same suffix.
        String dayFn = Transport.savePath + "jour" + random + ".txt";
        while (new File(dayFn).exists()) {
            random = (int) (Math.random() * 1000);
            dayFn = Transport.savePath + "activite" + random + ".txt";
        }
        String vehicleUsedFn = Transport.savePath + "priseVehicule" + random + ".txt";
        String dayUevFn = Transport.savePath + "day_uev" + random + ".txt";
        String speedFn = Transport.savePath + "speed" + random + ".txt";
        
        String expFn = Transport.savePath + "expense" + random + ".txt";
        String commentFn = Transport.savePath + "comment" + random + ".txt";

        // In mysql mode these files collect rows for bulk loading; in oracle mode rows are
        // inserted directly and the files stay empty.
        FileWriter fDay = new FileWriter(dayFn);
        FileWriter fExp = new FileWriter(expFn);
        FileWriter fVehicle = new FileWriter(vehicleUsedFn);
        FileWriter fDayUev = new FileWriter(dayUevFn);
        FileWriter fSpeed = new FileWriter(speedFn);        
        FileWriter fComment = new FileWriter(commentFn);

        Transport.ps.closeAll();
        Transport.ps.startOperation();

        // pnlFrais
        if (LicenceManager.isHRLevel()) {
            // Panel edits are committed into the active disc's data first, because only plot
            // changes commit the others.
            getPnlFraisConducteur().commit();
        }

        getPnlVehiculeConducteur().commit();


        // The active disc's comment is taken from the text area here; other discs got theirs when
        // the user left them.
        if (!getTxtComment().getText().equals("")) {
            getDetail(activDisc).setCommentaire(new Comment(0,
                    getConducteurAtPlot(activDisc).getCleConducteur(),
                    getDateAnalyse(activDisc).getText(),
                    getTxtComment().getText(),
                    getCbComment().isSelected()));

        }



        TimsLogger.debug("Ds.saveInfos# début traitement");

        // informations for Service process
        Vector<String[]> service = new Vector<String[]>();
        // Each entry holds a driver and its first and last dates, used after all rows are stored.
        Vector<Object[]> offence = new Vector<Object[]>(); // [idDriver,dateDebut,dateFin]


        // Every analysed disc of one driver is merged into one ordered list, so several discs
        // covering consecutive or overlapping days produce one sequence.
        for (Conducteur driver : getDrivers()) {
            // Informations finales aprés traitements à insérer en bdd
            Vector<ChangementActivite> finalAct = new Vector<ChangementActivite>();
            Vector<DriverExpenses> finalExp = new Vector<DriverExpenses>();
            Vector<VehicleUsed> finalVeh = new Vector<VehicleUsed>();
            Vector<UevSpeed> finalSpeed = new Vector<UevSpeed>();
            Vector<Comment> finalCom = new Vector<Comment>();

            // if user wants to do anyway
             boolean missingVehicle = false;

            // Parcours les disques pour trouver celui du conducteur x
            for (int z = 0; z < 6; z++) {
                // Every plot showing this driver is merged, analysed or not; only drivers come
                // from analysed discs.
                if (getConducteurAtPlot(z).equals(driver)) {
                    TimsLogger.debug("Ds.saveInfos# on traite le plot " + z + " pour " + driver.getNom());
                    // On y va activité par activité
                    for (int y = 0; y < getDetail(z).getActivityChangeInfos().size(); y++) {
                        ChangementActivite toAdd = getDetail(z).getActivityChangeInfos().get(y);
                        ChangementActivite nextToAdd = y == getDetail(z).getActivityChangeInfos().size() - 1 ? null : getDetail(z).getActivityChangeInfos().get(y + 1);
                        ChangementActivite nextTocurrent = null;
                        ChangementActivite prevToCurrent = null;
                        boolean insertBetweenAct = false;
                        int x;
                        // Finds the first merged change later than the one being added; when none
                        // is later, x ends at the list size and the change is appended.
                        for (x = 0; x < finalAct.size(); x++) {
                            nextTocurrent = finalAct.get(x);
                            prevToCurrent = x == 0 ? null : finalAct.get(x - 1);
                            if (nextTocurrent.getDate().after(toAdd.getDate()) || (nextTocurrent.getDate().equals(toAdd.getDate()) && nextTocurrent.getHeure() > toAdd.getHeure())) {
                                insertBetweenAct = true;
                                break;
                            }
                        }
                        if (insertBetweenAct) { // On insère qqpart dans la liste

                            // 0 non autorisé
                            // 1 autorisé, mais on supprime l'activité suivant le point d'insertion
                            // 2 autorisé, et on ajoute, sans supprimer
                            // -1 non autorisé + message

                            // on affiche l'activité à insérer et les activités précédentes et suivante

                            toAdd.affiche();
                            if (prevToCurrent != null) {
                                prevToCurrent.affiche();
                            }
                            if (nextTocurrent != null) {
                                nextTocurrent.affiche();
                            }
                            // The verdict is the lower of the before and after checks: -1 aborts
                            // the whole save, 0 drops the change, 1 inserts it and removes the
                            // change it lands before, 2 inserts it.
                            int isAuthorized = isAuthorized(toAdd, nextToAdd, prevToCurrent, nextTocurrent);
                            switch (isAuthorized) {
                                case -1:
                                    return false;
                                case 1:
                                    finalAct.add(x, toAdd);
                                    finalAct.remove(nextTocurrent);
                                    break;
                                case 2:
                                    finalAct.add(x, toAdd);
                                    break;
                                case 0:
                                    break;
                            }
                        } else { // On ajoute à la suite, cas le plus classique
                            toAdd.affiche();
                            // x equals finalAct.size() here, so this appends.
                            finalAct.add(x, toAdd);
                        }
                    }

                    // Expenses and vehicle uses from each of this driver's discs are taken as they
                    // are, with no merging.
                    finalExp.addAll(getDetail(z).getFrais());
                    finalVeh.addAll(getDetail(z).getVehiclesUsed());

                    // prise vehicules
                    for (VehicleUsed toCheck : getDetail(z).getVehiclesUsed()) {
                        int id = toCheck.getCleVehicule();
                    }

                    // speed records: fill missing driver and vehicle
                    for (UevSpeed toFill : getDetail(z).getSpeed()) {

                        // Driver check


                        if (toFill.getDriverId() == 0) {
                            // Speed records without a driver receive the driver of the plot they
                            // came from.
                            toFill.setDriverId(getConducteurAtPlot(z).getCleConducteur());
                        }

                        // Only records without a vehicle are resolved and kept; one that cannot be
                        // resolved marks the driver for the confirmation below.
                        if (toFill.getCleVehicule() == 0) {
                            if (findVehicleId(toFill, getDetail(z).getVehiclesUsed())) {
                                finalSpeed.add(toFill);

                            } else {
                                missingVehicle = true;
                            }

                        }

                    }

                    // At most one comment per disc is collected.
                    if (getDetail(z).getCommentaire() != null) {
                        finalCom.add(getDetail(z).getCommentaire());
                    }


                } else {
                    TimsLogger.debug("Ds.saveInfos# driver " + driver.getNom() + " not on plot " + z);
                }

            }
             // The question is asked once per driver, after all of that driver's plots.
             if (missingVehicle) {
                // Any answer but "yes", including cancel,
                // aborts the save, and save rolls back.
                if (JOptionPane.showConfirmDialog(this, "Des excès de vitesse n'ont pas de véhicules associé. Voulez vous continuer ?") != JOptionPane.YES_OPTION) {
                    return false;
                }
            }

            // génération SQL



            TimsLogger.debug("#DS.saveInfos()# Resultat final pour le conducteur " + driver.getNom());
            // Walks the merged changes and groups them into days: each change lasts until the next
            // change on the same date, or until 1440 for the last change of its date.
            Vector<ActiviteConducteur> tmpJour = new Vector<ActiviteConducteur>();
            int conduite = 0, travail = 0, dispo = 0, repos = 0, de = 0, inconnu = 0,  nuit = 0;
            for (int v = 0; v < finalAct.size(); v++) {
                ChangementActivite one = finalAct.get(v);
                Vector<String> sources = new Vector<String>();

                // A day not starting at minute 0 gets a copy of its first change moved to 0. On
                // the very first day it is rest (4); later days carry on the previous change's
                // type. Example: driving at 360 first gives rest 0 to 360.
                if (tmpJour.size() == 0 && one.getHeure() != 0) { // First element of the day not starting at 0h00:00

                    ChangementActivite minuit = (ChangementActivite) finalAct.get(v).clone();
                    minuit.setHeure(0);

                    if (v == 0) {// first day, default value
                        minuit.setTypeActivite(4);
                    } else {
                        minuit.setTypeActivite(finalAct.get(v - 1).getTypeActivite());
                    }
                    // Inserting at v shifts the real change to v+1, so the loop reaches it on the
                    // next pass.
                    finalAct.add(v, minuit);
                    one = minuit;
                }
                // Example: changes at 0, 360 and 1000 on one date give 0 to 360, 360 to 1000 and
                // 1000 to 1440.
                int heureFin = 1440;
                if (v != (finalAct.size() - 1) && finalAct.get(v + 1).getDate().equals(one.getDate())) {
                    heureFin = finalAct.get(v + 1).getHeure();
                }
                int duree = heureFin - one.getHeure();
                // Zero-length periods, such as two changes at the same minute, produce no row.
                if (duree != 0) {
                    tmpJour.add(new ActiviteConducteur(driver.getCleConducteur(), driver.getCleAgence(), one.getTypeActivite(), "", one.getHeure(), heureFin, duree, ConversionTime.dateToString(one.getDate(), "yyyy-MM-dd"), one.getSource(), one.getNomSource(), one.getEtatCarte(), one.getEtatConduite(), one.getLecteur(), 0));
                }
                if (one.getNomSource() != null && !sources.contains(one.getNomSource())) {
                    sources.add(one.getNomSource());
                }

                // is it the end of a day


                if (v == (finalAct.size() - 1) || !finalAct.get(v + 1).getDate().equals(one.getDate())) {

                    // insertion au label avec les donnees

                    String sSources = "";
                    for (String s : sources) {
                        sSources += ";" + s;
                    }
                    // Joins collected source names with ';', or null when none was collected.
                    sSources = sSources.equals("") ? null : sSources.substring(1);
                    String dateJour = ConversionTime.dateToString(one.getDate(), "yyyy-MM-dd");
                    int debut = Integer.parseInt(Fonctions.getHeureDebut(tmpJour));
                    int fin = Integer.parseInt(Fonctions.getHeureFin(tmpJour));
                    // Exit dates are "yyyy-MM-dd" text, so the string comparison orders them like
                    // dates; days after the exit are skipped with no row.
                    if (!driver.getDateSortie().equals("") && !driver.getDateSortie().equals("1970-01-01") && dateJour.compareTo(driver.getDateSortie()) > 0) { // driver already out on this day
                        if (Transport.debug >= 1) {
                            TimsLogger.debug("#Ds.saveInfos# conducteur deja sorti le " + dateJour + " (sorti le " + driver.getDateSortie() + ")");
                        }
                    } else {

                        // An empty key means no day exists yet for this driver and date, so a new
                        // day is built; otherwise GestionChevauchement merges with the stored one.
                        if ("".equals(Transport.bdd.getJourCle(driver.getCleConducteur(), dateJour))) {

                            // Night time is counted for driving, work, availability and crew, but
                            // not for rest or other.
                            for (ActiviteConducteur act : tmpJour) {
                                switch (act.getCleType()) {
                                    case 1: // driving
                                        conduite += act.getDuree();
                                         nuit += Fonctions.getTempsNuit(act);
                                        break;
                                    case 2: // work
                                        travail += act.getDuree();
                                        nuit += Fonctions.getTempsNuit(act);
                                        break;
                                    case 3: // availability
                                        dispo += act.getDuree();
                                         nuit += Fonctions.getTempsNuit(act);
                                        break;
                                    case 4: // rest
                                        repos += act.getDuree();
                                          break;
                                    case 5: // crew
                                        de += act.getDuree();
                                          nuit += Fonctions.getTempsNuit(act);
                                        break;
                                    case 6: // other
                                        inconnu += act.getDuree();
                                       
                                        break;
                                    default:
                                        TimsLogger.warn("activités inconnue " + act.getCleType());
                                }
                            }
                            // Working time passed to the day is driving plus work plus
                            // availability plus crew; km come from getKm for this date and driver.
                            Jour detailJour = new Jour(0, driver.getCleConducteur(), dateJour, conduite, travail, dispo, repos, de, inconnu, 0, (conduite + travail + dispo + de), debut, fin, nuit, getKm(dateJour, driver.getCleConducteur()), 0, false,
                                    tmpJour, "", ConnexionSettings.getInstance().getUserCle(), sSources, false);

                            // The "SGBDR" property picks the storage path: "oracle" inserts each
                            // day now, "mysql" (the default) writes a SQL line for bulk loading
                            // later.
                            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                                detailJour.insert();
                            }

                            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                                fDay.write(detailJour.getSQLInsert());
                                fDay.write("\n");
                            }

                            // On met à jour l'export Horoquartz si besoin
                            if (System.getProperty("horoquartz", "0").equals("1")) {
                                // With the export flag set, a day on or before this driver's last
                                // export date updates that export so it is redone.
                                java.util.Date lastExport = BddTransport.getInstance().getLastExport(driver.getCleConducteur());
                                if (lastExport != null && (one.getDate().before(lastExport) || one.getDate().equals(lastExport))) {
                                    BddTransport.getInstance().updateExportHoroquartz(driver.getCleConducteur(), detailJour.getDate());
                                }
                            }
                        } else {
                            // Y a chevauchement
                            TimsLogger.debug("#Ds.saveInfos# on gère le chevauchement");
                            // The overlap handler gets the same day file and sources so its output
                            // goes through the same load step.
                            GestionChevauchement chevauche = new GestionChevauchement(tmpJour, driver, dateJour, getKm(dateJour, driver.getCleConducteur()), fDay,sSources);
                        }
                    }

                    // reset counters
                    conduite = 0;
                    // Counters and the day's rows are reset after each day, so totals never spill
                    // into the next date.
                    travail = 0;
                    dispo = 0;
                    repos = 0;
                    de = 0;
                    inconnu = 0;
                    nuit = 0;
                    tmpJour.clear();
                }
            }

            // The driver's span is the first and last date of the merged list; a driver whose
            // discs give no change would have no first element here.
            String[] sTmp = new String[]{String.valueOf(driver.getCleConducteur()), ConversionTime.dateToString(finalAct.get(0).getDate(), "yyyy-MM-dd"), ConversionTime.dateToString(finalAct.get(finalAct.size() - 1).getDate(), "yyyy-MM-dd")};

            service.add(sTmp);
            Object[] oTmp = new Object[]{driver, finalAct.get(0).getDate(), finalAct.get(finalAct.size() - 1).getDate()};
            offence.add(oTmp);

            // frais
            for (DriverExpenses elt : finalExp) {  // exp_data_id, driver_id,date,expenses_id,mission_expenses,completed,complete_mission_expenses,km,expense_cost,holidays,declared
                // Only new expense rows (id 0) with a chosen type are stored; rows loaded from an
                // existing day already have an id.
                if (elt.getId() == 0 && elt.getExpensesId() != 0) {
                    if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                        String sql = elt.getInsertString();
                        fExp.write(sql);
                        fExp.write("\n");
                    } else {  // pas de réimportation ORACLE
                        elt.insert();
                    }
                }
            }

            // vehicle
            for (VehicleUsed elt : finalVeh) {
                // dateDebut = date_out, km_in = km
                JourUEV dayToAdd = new JourUEV(0, elt.getCleVehicule(), ConnexionSettings.getInstance().getUserCle(), elt.getDateFin(), elt.getKmFin(), elt.getKmEffectue(), 0, "", null);

                // Each vehicle use also gives one vehicle-day record keyed on the use's end date,
                // its end km and its distance.
                if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                    fVehicle.write(elt.getSQLInsert()
                    );
                    fVehicle.write("\n");
                    fDayUev.write(dayToAdd.getSQLInsert()
                    );
                    fDayUev.write("\n");
                } else {
                    elt.insert("driver_vehicle_used");

                    dayToAdd.insert();

                }

            }
            // speed


            for (UevSpeed tmp : finalSpeed) {

                if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                    fSpeed.write(tmp.getSQLString());
                    fSpeed.write("\n");
                } else {
                    tmp.insert();
                }
                try {
                    // Offence length is whole minutes, rounded down: 450000 ms between start and
                    // end gives 7.
                    long ms = tmp.getDateFin().getTime() - tmp.getDateDebut().getTime();
                    int length = (int) (ms / (1000 * 60));
                    TimsLogger.debug("#DS.saveInfos# driver for uevSpeed = " + tmp.getDriverId());
                    UevOffence toAdd = new UevOffence(tmp.getCleVehicule(), tmp.getDriverId(),
                            tmp.getDateDebut(), tmp.getDateFin(),
                            length, tmp.getVitesseMax(), 1, 2);
                    toAdd.insert();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // comment
            for (Comment elt : finalCom) {
                // Empty or null comments are skipped. Each line is the driver key, the date in
                // database format and the text, separated by tabs. The text's backslashes, quotes,
                // tabs and line breaks are escaped as the bulk load reads them.
                if (elt == null || elt.getDesignation().equals("")) {
                    continue;
                }

                // Comment dates are held in dd/MM/yyyy and converted to the database form here.
                String dateJourComm = ConversionTime.dateFromFranceToBDD(elt.getDate(), false);
                String txt = "" + driver.getCleConducteur() + "\t" + dateJourComm + "\t" + elt.getDesignation().replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\t", "\\t").replace("\n", "\\n");
                fComment.write(txt);
                fComment.write("\n");
            }

            TimsLogger.info("#ds.saveInfos# " + finalAct.size() + " activités," + finalExp.size() + " frais, " + finalVeh.size() + " vehicules, " + finalCom.size() + " comment pour le conducteur " + driver.getCleConducteur());
        }



        fDay.close();
        fExp.close();
        fVehicle.close();
        fSpeed.close();
        fComment.close();
        fDayUev.close();
        // Bulk loads run only in mysql mode, after every writer is closed so each file is
        // complete.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            bddEco.loadDay(dayFn);
            bddEco.loadVehicleDay(dayUevFn);
            bddEco.loadDriverExpenses(expFn);
            bddEco.loadVehicleUsed(vehicleUsedFn, "driver_vehicle_used");
            bddEco.loadDriverComment(commentFn);
            bddEco.loadVehicleSpeed(speedFn);
        }


        // Services and offences are recomputed from the stored activity for each driver's span, so
        // they run after the loads.
        majService(service);

        majOffence(offence);
        // The text files are deleted once loaded; in oracle mode they were never filled.
        Fonctions.deleteFile(dayFn, expFn, vehicleUsedFn, commentFn, speedFn, dayUevFn);
        return true;
    }

    /**
     * Gives a speed record a vehicle key. No vehicle use gives false. A single use gives its key
     * unless that key is 0. Otherwise the first use whose span strictly contains the record's
     * start or end wins; a record starting exactly on a use's start matches only through its end.
     */
    private boolean findVehicleId(UevSpeed toFill, Vector<VehicleUsed> vehiclesUsed) {

        // No id

        if (vehiclesUsed.size() == 0) {
            return false;
        }

        // Just one vehicle used
        if (vehiclesUsed.size() == 1) {
            // Key 0 means no vehicle was chosen, so the record stays unresolved.
            int id = vehiclesUsed.get(0).getCleVehicule();
            if (id == 0) {
                return false;
            }
            toFill.setCleVehicule(id);
            return true;
        }

        // Search for a vehicle used at this date
        Date begin = toFill.getDateDebut();
        Date end = toFill.getDateFin();

        for (VehicleUsed tmp : vehiclesUsed) {
            Date vBegin = tmp.getDateDebut();
            Date vEnd = tmp.getDateFin();

            // Example: a record from 10:05 to 10:20 matches a use from 08:00 to 12:00 because
            // 10:05 lies strictly inside it.
            if ((begin.after(vBegin) && begin.before(vEnd)) || (end.after(vBegin) && end.before(vEnd))) {
                toFill.setCleVehicule(tmp.getCleVehicule());
                return true;
            }
        }
        return false;

    }

    /** return if a activity addition is allowed
     * @param toAdd
     * @param prevInSerie
     * @param nextInDisc
     * @param nextInSerie
     * @return
     */
    private int isAuthorized(ChangementActivite toAdd, ChangementActivite nextInDisc, ChangementActivite prevInSerie, ChangementActivite nextInSerie) {
        // Combines the checks against the change before and after the insertion point.
        int isAuthorizedBefore = isAuthorizedBefore(toAdd, prevInSerie);
        int isAuthorizedAfter = isAuthorizedAfter(toAdd, nextInDisc, nextInSerie);

        // The lower value wins, e.g. before=2 and after=-1 gives -1 and the whole save stops.
        return isAuthorizedBefore < isAuthorizedAfter ? isAuthorizedBefore : isAuthorizedAfter;
    }

    // Return information about authorized activity
    private int isAuthorizedBefore(ChangementActivite toAdd, ChangementActivite prevInSerie) {
        // No previous change, or one from the same disc source, allows insertion (2).
        int retour = 2;
        if (prevInSerie == null) {
            retour = 2;
        } else if (prevInSerie.getNomSource().equals(toAdd.getNomSource())) { // même disque, là, aucune loi n'est transgressée
            // Same source name means both changes come from one disc, which the analysis already
            // ordered.
            return 2;
        } else if (Fonctions.isActiv(prevInSerie.getTypeActivite()) && Fonctions.isActiv(toAdd.getTypeActivite())) {
            // Two consecutive active periods from different discs cannot both stand, so the save
            // is refused (-1).
            retour = -1;
        } else if ((Fonctions.isActiv(prevInSerie.getTypeActivite()) && !Fonctions.isActiv(toAdd.getTypeActivite())) || (!Fonctions.isActiv(prevInSerie.getTypeActivite()) && !Fonctions.isActiv(toAdd.getTypeActivite()))) {
            // An inactive change following an active one, or two inactive ones, drops the added
            // change (0). An active change after an inactive one stays 2.
            retour = 0;
        }
        return retour;
    }

    private int isAuthorizedAfter(ChangementActivite toAdd, ChangementActivite nextInDisc, ChangementActivite nextInSerie) {
        // nextInSerie is never null here, since this runs only when a later merged change was
        // found.
        int retour = 2;
        // When the added change's own next change comes before the merged one, the added period
        // ends in time and insertion is allowed (2).
        if (nextInDisc != null && (nextInSerie.getDate().after(nextInDisc.getDate()) || (nextInSerie.getDate().equals(nextInDisc.getDate()) && nextInSerie.getHeure() > nextInDisc.getHeure()))) {
            retour = 2;
        } else if (Fonctions.isActiv(toAdd.getTypeActivite()) && !Fonctions.isActiv(nextInSerie.getTypeActivite())) {
            // An active period running into an inactive merged change replaces that change (1).
            retour = 1;
        } else if (Fonctions.isActiv(toAdd.getTypeActivite()) && Fonctions.isActiv(nextInSerie.getTypeActivite())) {
            // An active period running into another active one is refused (-1).
            retour = -1;
        }
        return retour;
    }

    /**
     * Sums over every plot with this date and driver. Typed km win when their total is non-zero;
     * otherwise the vehicle uses' distances are summed. Example: fields 120 and blank with uses of
     * 80 and 40 give 120; all blank gives 120 from the uses.
     */
    public int getKm(String date, int cleConducteur) {
        int kmRapide = 0, km = 0;
        for (int x = 0; x < 6; x++) {
            if (date.equals(ConversionTime.dateFromFranceToBDD(getDateAnalyse(x).getText(), false)) && getConducteurAtPlot(x).getCleConducteur() == cleConducteur) {
                // A blank field counts as 0; the focus check keeps other text to digits.
                kmRapide += getKmRapide(x).getText().equals("") ? 0 : Integer.parseInt(getKmRapide(x).getText());
                if (getDetail(x).getVehiclesUsed().size() != 0) {
                    for (VehicleUsed elt : getDetail(x).getVehiclesUsed()) {
                        km += elt.getKmEffectue();
                    }



                }
                TimsLogger.debug("#ds.getKm# " + x + " = " + kmRapide);
            }

        }
        return kmRapide == 0 ? km : kmRapide;
    }

    /** Update the Service table from an array of String
     * @param toMaj
     * @throws java.lang.Exception
     */
    public void majService(Vector<String[]> toMaj) throws Exception {
        // Each entry is driver key, first date and last date; the service is loaded, computed and
        // saved in that order for each driver.
        for (String[] tmp : toMaj) {
            TimsLogger.debug("#DialogScan.majService# " + tmp[0] + "," + tmp[1] + "," + tmp[2]);

            TraitementTempsService tts = new TraitementTempsService(Integer.parseInt(tmp[0]), tmp[1], tmp[2], false);
            tts.loadActivite();
            tts.calculService();
            tts.saveListe();

        }

    }

    /** Update the Offence table from an array of Object
     * @param toMaj
     */
    public void majOffence(Vector<Object[]> toMaj) {
        // Each entry holds the driver, then the first and last dates.
        for (Object[] tmp : toMaj) {
            Date begin = (Date) tmp[1];
            Date end = (Date) tmp[2];

            Fonctions.offenceCalculation((Conducteur) tmp[0], begin, end, false);
        }

    }

    // Return begin hour from a vector of activity
    public int getHeureDebut(Vector<ChangementActivite> tmp) {
        // Returns the minute of the first change whose type isActiv accepts, or 0 when none does.
        int heureDebut = 0;
        for (ChangementActivite act : tmp) {
            if (Fonctions.isActiv(act.getTypeActivite())) {
                heureDebut = act.getHeure();
                break;
            }

        }
        return heureDebut;
    }

    // Return end hour from a vector of activity
    public int getHeureFin(Vector<ChangementActivite> tmp) {
        // Scans backwards for the last active period and returns where it ends. With A accepted by
        // isActiv and P rejected, P@0, A@360, P@1000 gives 1000; P@0, A@360 gives 1440 because the
        // active period is last; a list of one or none gives 1440.
        int heureFin = 1440;
        for (int i = tmp.size() - 1; i > 0; i--) {
            if (Fonctions.isActiv(tmp.get(i - 1).getTypeActivite())) {

                if (i == tmp.size() - 1 && Fonctions.isActiv(tmp.get(i).getTypeActivite())) {
                    heureFin = 1440;
                    break;
                }
                heureFin = tmp.get(i).getHeure();
                break;
            } else if (Fonctions.isActiv(tmp.get(i).getTypeActivite())) {
                heureFin = i == tmp.size() - 1 ? 1440 : tmp.get(i).getHeure();
                break;
            }

        }
        return heureFin;
    }

    /** return the phase full name of a string
     * @param phase
     * @return
     */
    String getPhaseName(String phase) {
        // Maps two-digit phase codes to letters: 10 R, 20 D, 30 T, 40 C, 50 AA, 60 DE; any other
        // code gives "".
        String retour = "";
        if (phase.equals("10")) {
            retour = "R";
        } else if (phase.equals("20")) {
            retour = "D";
        } else if (phase.equals("30")) {
            retour = "T";
        } else if (phase.equals("40")) {
            retour = "C";
        } else if (phase.equals("50")) {
            retour = "AA";
        } else if (phase.equals("60")) {
            retour = "DE";
        }
        return retour;
    }

    /** Get activity selected on GUI
     * @return
     */
    public int getActSelected() {
        // Converts the panel order back to type codes: panel 0 gives 4 (rest), 1 gives 3, 2 gives
        // 2, 3 gives 1, 4 gives 5 and 5 gives 6; no selection also gives 4.
        if (getPnlActivite(0).isSelected()) {
            return 4;
        } else if (getPnlActivite(1).isSelected()) {
            return 3;
        } else if (getPnlActivite(2).isSelected()) {
            return 2;
        } else if (getPnlActivite(3).isSelected()) {
            return 1;
        } else if (getPnlActivite(4).isSelected()) {
            return 5;
        } else if (getPnlActivite(5).isSelected()) {
            return 6;
        }
        return 4;
    }

    /**
     * Initialise le disque n°x si toutes les info contenues dedans
     */
    void initDisque(boolean all) {
        // With all, every disc, its fields, the parked list and the picked file are reset;
        // otherwise only the active disc's data and hour and km fields are reset, keeping its
        // date.
        if (all) {
            for (int x = 0; x < 6; x++) {
                getImage().load(null);
                detail[x] = null;
                detail[x] = new DiscInformation();
                getPnlVehiculeConducteur().setKm(0);

                getImage().current = null;
                getTxtDebut(x).setText("");
                getTxtFin(x).setText("");
                getDateAnalyse(x).setText("");
                getKmRapide(x).setText("");
            }
            waiting = null;
            loadedImage = null;
        } else {
            // reinit clears the disc's content while keeping the same object, so the panels still
            // point at it.
            getDetail(activDisc).reinit();
            getImage().current = null;
            getTxtDebut(activDisc).setText("");
            getTxtFin(activDisc).setText("");
            getKmRapide(activDisc).setText("");
            getPnlVehiculeConducteur().setKm(0);
        }
        // Labels and comment are refreshed from the active disc after the reset, which gives zeros
        // and an empty comment.
        ecrireLabel();
        getTxtComment().setText(getDetail(activDisc).getCommentaire() != null ? getDetail(activDisc).getCommentaire().getDesignation() : "");
        getCbComment().setSelected(getDetail(activDisc).getCommentaire() != null ? getDetail(activDisc).getCommentaire().isMailed() : false);

        repaint();
    }

    /** Update the comboBox of driver, according of there agence
     */
    private void updateDriverList() {
        // Analysed discs keep their old model so their selected driver cannot change underneath
        // saved analysis.
        int cleAgence = modeleAgence.getSelectedCle();
        Vector<Conducteur> list = Conducteur.loadList(cleAgence);

        for (int x = 0; x < 6; x++) {
            if (!getDetail(x).isAnalyzed()) {

                modeleConducteur[x] = new ComboBoxModel(list, true, null);
                (getCbConducteur(x)).setModel(modeleConducteur[x]);
            }
        }
    }

    /** Update the comboBox of vehicles, according of there agence
     */
    private void updateVehicleList() {
        // Analysed discs keep their vehicle list and selection for the same reason.
        int cleAgence = this.modeleAgence.getSelectedCle();
        currentVehiclelist = Vehicule.loadList(cleAgence);

        for (int x = 0; x < 6; x++) {
            if (!getDetail(x).isAnalyzed()) {

                getCbVehicles(x).setModel(new ComboBoxModel(currentVehiclelist, true, LanguageTranslator.getString("generics.unfilled")));


            }
        }


    }

    /**
     * Refresh comboBox of agence to drivers and vehicles
     */
    public void setAgence() {

        // Entry point that fills agencies, drivers and vehicles; it must run before any disc row's
        // driver is read.
        modeleAgence = new ComboBoxModel(Agence.getList(), true, null);

        this.getCbAgence().setModel(modeleAgence);

        updateDriverList();
        // With "scan.vehicle.enlarge" set to "1", every vehicle is offered on every row whatever
        // the agency.
        if (System.getProperty("scan.vehicle.enlarge", "0").equals("1")) {
            currentVehiclelist = Vehicule.getList();
            for (int x = 0; x < 6; x++) {
                getCbVehicles(x).setModel(new ComboBoxModel(currentVehiclelist, true, LanguageTranslator.getString("generics.unfilled")));
            }
        } else {
            updateVehicleList();
        }
    }

    /**
     * On a driver choice, copies that driver's import number, combo index and DiscInformation
     * driver to this disc and every later one, analysed or not, so one pick fills the rest of the
     * batch.
     */
    class LoadCode implements ActionListener {

        private int disc;

        /**
         *
         * @param x
         */
        public LoadCode(int x) {

            disc = x;

        }

        public void setSource(int x) {
            disc = x;
        }

        public void actionPerformed(ActionEvent e) {
            // Example: choosing a driver on plot 2 also sets plots 3 to 6, while plot 1 keeps its
            // own driver.
            for (int i = disc; i < 6; i++) {
                getTxtCode(i).setText(getConducteurAtPlot(disc).getNumeroImport());
                getCbConducteur(i).setSelectedIndex(getCbConducteur(disc).getSelectedIndex());
                getDetail(i).setDriver(getConducteurAtPlot(disc));
            }
        }
    }

    /**
     * Copies the chosen vehicle to this disc and every later disc that is not analysed.
     */
    class VehicleListener implements ActionListener {

        private int disc;

        /**
         *
         * @param x
         */
        public VehicleListener(int x) {

            disc = x;

        }

        public void setSource(int x) {
            disc = x;
        }

        public void actionPerformed(ActionEvent e) {
            for (int i = disc; i < 6; i++) {
                // Analysed discs are skipped so their stored vehicle stays as analysed.
                if (!getDetail(i).isAnalyzed()) {
                    getCbVehicles(i).setSelectedIndex(getCbVehicles(disc).getSelectedIndex());
                }
            }
        }
    }

    /**
     * Date entry for one plot row; sourceClik is the row index.
     */
    class MouseClickedDate extends MouseAdapter {

        int sourceClik;

        public MouseClickedDate(int sourceClik) {
            this.sourceClik = sourceClik;
        }

        public void setSource(int x) {
            this.sourceClik = x;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Left click on a disc not yet analysed opens the calendar at the pointer; a future
            // date is refused.
            if (SwingUtilities.isLeftMouseButton(e) && !getDetail(sourceClik).isAnalyzed()) {
                JCalendrier.affiche(e.getLocationOnScreen());
                if (JCalendrier.clicked()) {
                    try {
                        GregorianCalendar calendrier2 = new GregorianCalendar();
                        Date dateJourCourant = calendrier2.getTime();
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateJour = dateFormat.parse(JCalendrier.getDate());
                        if (dateJour.after(dateJourCourant)) {
                            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("scan.date.error"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
                        } else {

                            calendrier2.setTime(dateJour);
                            // Fills consecutive days from this row onward and stops at the first
                            // analysed disc. Example: day D on plot 2 gives D, D+1, D+2 on plots
                            // 2, 3 and 4 when plot 5 is analysed.
                            for (int i = sourceClik; i < 6; i++) {

                                if (getDetail(i).isAnalyzed()) {
                                    break;
                                }
                                dateAnalyse[i].setText(dateFormat.format(calendrier2.getTime()));
                                calendrier2.add(GregorianCalendar.DATE, 1);
                            }
                        }

                    } catch (Exception ex) {
                        TimsLogger.warn("erreur " + ex);
                    }
                }
            }
            // Right double click clears this row and every later one, analysed or not; Swing also
            // delivers a single-click event first, so the fill below runs before the clear.
            if (SwingUtilities.isRightMouseButton(e)) {
                if (e.getClickCount() == 2) {
                    for (int i = sourceClik; i < 6; i++) {
                        dateAnalyse[i].setText("");
                    }
                    return;
                } else if (e.getClickCount() == 1) {
                    // fill the following dates from the previous plot's date

                    if (sourceClik < 1 || dateAnalyse[sourceClik - 1].getText().equals("")) {
                        return;
                    }
                    // Right single click starts from the previous row's date itself: plot 1 at D
                    // makes plot 2 D and plot 3 D+1, stopping at an analysed disc.
                    try {
                        GregorianCalendar calendrier2 = new GregorianCalendar();
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date dateJour = dateFormat.parse(dateAnalyse[sourceClik - 1].getText());

                        calendrier2.setTime(dateJour);
                        for (int i = sourceClik; i < 6; i++) {
                            if (getDetail(i).isAnalyzed()) {
                                break;
                            }
                            dateAnalyse[i].setText(dateFormat.format(calendrier2.getTime()));
                            calendrier2.add(GregorianCalendar.DATE, 1);
                        }
                    } catch (Exception ex) {
                        TimsLogger.warn("erreur " + ex);
                    }
                }
            }
        }
    }

    /**
     * Runs the whole switch from the previous disc to the selected one; deselection events are
     * ignored.
     */
    class ChangementDisque implements ItemListener {

        int disque;

        /**
         * Construit le lisner qui genere le changement de disque
         * @param disqueSelect numero du disque selectionne
         */
        ChangementDisque(int disqueSelect) {
            disque = disqueSelect;
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                TimsLogger.debug("#DS.changementDisque# change to disc " + disque + " (previous was " + activDisc + ")");

                // Panel edits are committed while activDisc still names the previous disc, since
                // the panels hold that disc's lists.
                if (LicenceManager.isHRLevel()) {
                    getPnlFraisConducteur().commit();
                }
                getPnlVehiculeConducteur().commit();

                // A non-empty comment is stored on the previous disc with that disc's driver and
                // date; an empty text leaves its comment unchanged.
                if (!getTxtComment().getText().equals("")) {
                    getDetail(activDisc).setCommentaire(new Comment(0,
                            getConducteurAtPlot(activDisc).getCleConducteur(),
                            getDateAnalyse(activDisc).getText(),
                            getTxtComment().getText(),
                            getCbComment().isSelected()));

                }


                // The shared listeners are detached and the old combos locked before the switch,
                // so only the selected row reacts to driver and vehicle changes.
                getCbConducteur(activDisc).removeActionListener(alCond);
                getCbVehicles(activDisc).removeActionListener(alVehicle);
                getCbConducteur(activDisc).setEnabled(false);
                getCbVehicles(activDisc).setEnabled(false);

                // From here on every helper reads the new disc.
                activDisc = disque;


                // chargement détails du disque sélectionné à l'ui
                getImage().load(getDetail(activDisc));


                // Restoring sliders fires SliderListener for the new disc, which rewrites and
                // saves its own stored values.
                updateParameters(); // chargement du curseur du décallage par rapport au dernier traitement fait sur l'image

                setCodeListener(disque);
                setVehicleUpdateListener(disque);
                // Choices and analysis open only for a disc with an image that is not analysed
                // yet.
                boolean enable = !getDetail(disque).isAnalyzed() && getDetail(disque).getAssociatedImage() != null;
                getCbConducteur(activDisc).setEnabled(enable);

                getCbVehicles(activDisc).setEnabled(enable);

                btnAnalyser.setEnabled(enable);
                btn6Disque.setEnabled(enable);

                ecrireLabel();

                getPnlVehiculeConducteur().initialise(currentVehiclelist, getDetail(activDisc).getVehiclesUsed(),
                        getConducteurAtPlot(activDisc),
                        getDateAnalyse(activDisc).getText());

                if (LicenceManager.isHRLevel()) {
                    getPnlFraisConducteur().initialise(getDetail(activDisc).getFrais(), getConducteurAtPlot(activDisc), getDateAnalyse(activDisc).getText());
                }

                getTxtComment().setText(getDetail(activDisc).getCommentaire() != null ? getDetail(activDisc).getCommentaire().getDesignation() : "");
                getCbComment().setSelected(getDetail(activDisc).getCommentaire() != null ? getDetail(activDisc).getCommentaire().isMailed() : false);


            }

        }// fin itemStateChanged
    }

    /**
     * Applies position and adjustment sliders to the image pane, updates the coordinate label and
     * redraws the activity overlay.
     */
    class SliderListener implements ChangeListener { // listener utilise pour le reglage de l'analyse

        JLabel tf;

        public SliderListener(JLabel f) {
            tf = f;
        }

        public void stateChanged(ChangeEvent e) {
            JSlider s1 = (JSlider) e.getSource();

            // The slider is identified by its accessible name; "(X)" and "(Y)" come from
            // getPnlAdjX and getPnlAdjY, the others from getPnlSlider.
            if (s1.getAccessibleContext().getAccessibleName() == "(Y)") {

                // Y is passed negated, so moving the vertical slider up gives a negative offset to
                // the image; the stored value keeps the slider's sign.
                getImage().setYAdjust(-(s1.getValue()));
                posSlid[activDisc][1] = s1.getValue();

                savePosition();
            } else if (s1.getAccessibleContext().getAccessibleName() == "(X)") {

                getImage().setXAdjust((s1.getValue()));
                posSlid[activDisc][0] = s1.getValue();
                savePosition();
            } else if (s1.getAccessibleContext().getAccessibleName() == "rayon") {

                // The "rayon" value is doubled and not stored, so a slider at 3 widens the
                // analysis zone by 6 until the next change.
                getImage().setAjustZoneAnalyse((s1.getValue()) * 2);
            } else if (s1.getAccessibleContext().getAccessibleName() == "ajustement") {

                getImage().setAjustCirculaire((s1.getValue()));
                // Circular and speed adjustments are stored for the active disc and saved at once.
                adjust[activDisc] = s1.getValue();
                saveRayon();
            } else if (s1.getAccessibleContext().getAccessibleName() == "vitesse") {  // speed adjust

                getImage().setSpeedAdjust((s1.getValue()));
                speedAdjust[activDisc] = s1.getValue();
                saveSpeedAjust();


            }

            // The label always shows both position values, whichever slider moved.
            tf.setText("(X, Y) : (" + adjX.getValue() + ", " + adjY.getValue() + ")");

            getImage().calqueActivite.repaint(); // update tachygraph analysis
        }
    }

    /**
     * Sets the rest, availability and work thresholds on the image pane; these values are not
     * stored per disc or in preferences.
     */
    class ParametersSliderListener implements ChangeListener { // listener utilise pour le reglage des seuils de l'analyse

        public ParametersSliderListener() {
        }

        public void stateChanged(ChangeEvent e) {
            JSlider s1 = (JSlider) e.getSource();

            if (s1.getAccessibleContext().getAccessibleName() == "r") {
                getImage().setSeuilRepos(s1.getValue());
            } else if (s1.getAccessibleContext().getAccessibleName() == "d") {
                getImage().setSeuilDispo(s1.getValue());
            } else if (s1.getAccessibleContext().getAccessibleName() == "t") {
                getImage().setSeuilTravail(s1.getValue());
            }
        }
    }

    // zoom types: 10 center, 12 north-east, 14 south-east, 16 south-west, 18 north-west
    class ZoomListener implements ItemListener {

        /**
         * Defaults to the centre code 10; the constructor sets the real code.
         */
        private int zoomType = 10;

        public ZoomListener(int zoomType) {
            this.zoomType = zoomType;
        }

        public void itemStateChanged(ItemEvent e) {
            // Each radio change also fires a deselection for the previous button; only the newly
            // selected one acts.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            // Any corner zooms in with factor 1, the centre zooms out with -1.
            if (zoomType != 10) {
                getImage().setZoomFactor(1);
            } else {
                getImage().setZoomFactor(-1);
            }
            // Scrolling is deferred to a later event so the viewport is moved after the events
            // already queued, including those from the zoom change.
            SwingUtilities.invokeLater(new Thread() {

                @Override
                public void run() {
                    int x = 0, y = 0;
                    // East corners scroll to half the image width minus one and south corners to
                    // half the height minus one; the north-west corner stays at (0,0).
                    if (zoomType == 14 || zoomType == 12) {
                        x = (getImage().getWidth() / 2) - 1;
                    }
                    if (zoomType == 14 || zoomType == 16) {
                        y = (getImage().getHeight() / 2) - 1;
                    }

                    if (Transport.debug >= 1) {
                        String zoom = "CENTER";
                        if (zoomType == 14) {
                            zoom = "SOUTHEAST";
                        }
                        if (zoomType == 16) {
                            zoom = "SOUTHWEST";
                        }
                        if (zoomType == 12) {
                            zoom = "NORTHEAST";
                        }
                        if (zoomType == 18) {
                            zoom = "NORTHWEST";
                        }
                        TimsLogger.debug("#ZoomListener.stateChanged# Zoom to " + zoom + " on image size (" + getImage().getWidth() + "," + getImage().getHeight() + "), scrollPane view to (" + x + "," + y + ")");
                    }
                    // The centre choice leaves the view position untouched.
                    if (zoomType != 10) {
                        imageScrollPane.getViewport().setViewPosition(new Point(x, y));
                        TimsLogger.debug("#ZoomListener.stateChanged# new view to (" + imageScrollPane.getViewport().getViewPosition().getX() + "," + imageScrollPane.getViewport().getViewPosition().getY() + ")");

                    }
                }
            });
        }
    }
}
