/*
 * Shows an agency's planning as a grid of one row per driver or vehicle and one column per day,
 * and lets the user add, repeat or delete planned days. The refresh path runs refreshTable, which
 * calls loadDriverData or loadVehicleData on a worker thread to fill the shared fields date,
 * drivers or vehicles, and data; the scroll pane of the selected tab then rebuilds its table from
 * them on the event thread. A left click on a cell goes through loadDay into the detail form and
 * remembers the loaded day in current. The save and delete buttons write DayPlanning and
 * LienJourConducteur records and patch the table models in place. The print and export buttons
 * hand the active table model to a report generator.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.component.JFriendlyLoadTable;
import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.component.ui.WaiterLayerUI;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.DayPlanning;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDriverPlanning;
import transpo.system.ui.modele.TMVehiclePlanning;
import transpo.system.ui.renderer.DriverTableHeaderRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGenerator;
import transport.report.generator.DJPlanning;
import transport.report.generator.DJPlanningExcel;

/**
 * Classe qui gere l'affichage des informations du planning d'une agence.<br>
 * On peut y ajouter/modifier le planning des conducteurs et véhicules.<br>
 */
public class PnlPlanningAgence extends ViewPanel{
    private static final long serialVersionUID = 1L;

    /**
     * Agency whose planning is shown. Its key feeds the driver and vehicle lists built lazily in
     * the getters, and its agency key feeds DayPlanning.loadListByAgency.
     */
    private Agence agence = null;

    // première scroll
    private PlaningScrollPane jspDriverTable = null;

    /**
     * Driver grid, column per day. The cell mouse listener is attached only when the PLANNING
     * right is modifiable or the client property is GENEX, so read-only users get no form filling
     * from clicks.
     */
    private JFriendlyLoadTable tblDriverData = null;

    // second scroll
    private PlaningScrollPane jspVehicleTable = null;

    /**
     * Vehicle grid, built like the driver grid and shown in the second tab.
     */
    private JFriendlyLoadTable tblVehicleData = null;

    private JPanel pnlGlobal = null;

    /**
     * Filter start date as dd/MM/yyyy text. It is parsed with that pattern by both load methods
     * and by getDateVector.
     */
    private JTextField txtDebut = null;

    /**
     * Filter end date. It is ignored when the available-only box is checked, and its field is
     * disabled in that case.
     */
    private JTextField txtFin = null;

    private static final String VIEW_NAME = LanguageTranslator.getString("generics.planning");

    /**
     * Column dates as dd/MM/yyyy strings, from start to end inclusive. The load methods rebuild it
     * and printTbl reads it for the report columns.
     */
    Vector<String> date = null;

    /**
     * Drivers selected in the filter list. After loadDriverData it holds only the kept rows, in
     * the same order as data.
     */
    Vector<Conducteur> drivers = null;

    /**
     * Vehicles selected in the filter list. After loadVehicleData it holds only the kept rows, in
     * the same order as data.
     */
    Vector<Vehicule> vehicles = null;

    /**
     * One map per grid row. The translated driver or vehicle label key holds the display name.
     * Each dd/MM/yyyy key holds the Vector of DayPlanning for that day, and days without planning
     * have no key at all.
     */
    private ArrayList<Map<String, ?>> data = null;

    private JButton btnImprimer = null;

    private JButton btnExport = null;

    private JPanel pnlFilter = null;

    private JPanel pnlDetail = null;

    private JButton btnRefresh = null;

    private JPanel pnlBtn = null;

    private JTabbedPane tab = null;

    // partie de gauche
    private JMultiListBox<Vehicule> mbVehicles = null;

    private JMultiListBox<Conducteur> mbDrivers = null;

    /**
     * Wait overlay painted over pnlGlobal through the JLayer. refreshTable starts and stops it on
     * the event thread.
     */
    final WaiterLayerUI layerUI = new WaiterLayerUI();

    /**
     * Available-only filter. When checked, only the start day is scanned, and every driver or
     * vehicle with a planning on that day is dropped from the grid.
     */
    JCheckBox cbAvailable = null;

    // partie de droite
    JTextDate txtBegin = null;

    /**
     * Label placed between the begin and end date fields of the detail form.
     */
    JLabel txtUntil = null;

    /**
     * Optional end date of the form. When empty, save and delete work on the begin day alone. When
     * filled, save repeats the day up to it, and a right click in a grid writes the clicked
     * column's date here.
     */
    JTextDate txtEnd = null;

    /**
     * Day type of the entry. Its selected key must be non-zero for check() to pass.
     */
    JComboBox<JourType> cbDayType = null;

    /**
     * Driver of the entry, chosen from the agency's drivers. Its selected key must be non-zero for
     * check() to pass.
     */
    JComboBox<Conducteur> cbDriversList = null;

    /**
     * Vehicles attached to the entry, chosen from the unrestricted vehicle list rather than the
     * agency list.
     */
    JMultiListBox<Vehicule> mbVehiclesList = null;

    /**
     * Comment of the entry. check() rejects more than 40 characters.
     */
    JTextField txtComm = null;

    JPanelButton pnlBtnDetail = null;

    /**
     * When checked, days that getDayOfWeek reports as 7 are created during a repeated save.
     * Otherwise they are skipped.
     */
    private JCheckBox cbSat = null;

    /**
     * When checked, days that getDayOfWeek reports as 1 are created during a repeated save.
     * Otherwise they are skipped.
     */
    private JCheckBox cbSun = null;

    JButton btnValid = null;

    JButton btnDel = null;

    /**
     * Cached so that the remove/add pair in getTblDriverData deals with the same instance and the
     * listener is registered at most once.
     */
    private MouseListener driverMouseListener = null;

    private MouseListener vehicleMouseListener = null;

    /**
     * DayPlanning last loaded into the form from a clicked cell, or null for an empty cell or a
     * reset form. In single-date mode, save removes this record from the grid and deletes it
     * before writing the new one.
     */
    private DayPlanning current = null;

    @Override
    public String getViewName(){
        return VIEW_NAME;
    }

    /**
     * Intentionally empty. Reloading goes through loadData and the refresh button.
     */
    @Override
    public void refresh(){}

    @Override
    public void close(){}

    @Override
    public String getMnemo() {return "";}

    /**
     * Constructeur principal de la classe.<br>
     * 
     * @param agence :
     *            l'agence
     */
    public PnlPlanningAgence(Agence agence){
        super();
        // Must be assigned before initialize(), because the lazy getters it triggers load drivers
        // and vehicles using agence.getCle().
        this.agence = agence;
        // Builds the whole component tree through the lazy getters.
        initialize();
        // Records a visit of this view in the session.
        TimsSession.getInstance().addVisit(this.getClass().getName());
    }

    private void initialize(){
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridy = 3;
        this.setLayout(new GridBagLayout());
        // Wrapping the global panel in a JLayer lets WaiterLayerUI paint its wait indicator over
        // every child while a load runs.
        JLayer<JPanel> jlayer = new JLayer<JPanel>(getPnlGlobal(), layerUI);
        this.add(jlayer, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, null));
    }

    private JPanel getPnlGlobal(){
        // Built once. Later calls return the same panel, so its children are never added twice.
        if (pnlGlobal == null){
            pnlGlobal = new JPanel();
            pnlGlobal.setLayout(new GridBagLayout());
            pnlGlobal.add(getPnlFilter(),
                    Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, GridBagConstraints.NORTH, new Insets(10, 0, 5, 0)));
            pnlGlobal.add(getPnlDetail(),
                    Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(10, 0, 5, 0)));
            JScrollPane jspDroite = new JScrollPane();
            // The tabbed pane sits in a scroll pane, so wide date ranges can overflow
            // horizontally.
            jspDroite.getViewport().add(getTab(), BorderLayout.CENTER);
            pnlGlobal.add(jspDroite, Fonctions.getGridBagConstraints(0, 2, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            pnlGlobal.add(getPnlBtn(),
                    Fonctions.getGridBagConstraints(0, 3, 1, 2, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(10, 0, 5, 0)));
        }
        return pnlGlobal;
    }

    private JTabbedPane getTab(){
        if (tab == null){
            // Tab order matters: index 0 is drivers and index 1 is vehicles. refreshTable,
            // isDriverMode, printTbl and the delete button all test the selected index against 0.
            tab = new JTabbedPane();
            tab.addTab(LanguageTranslator.getString("generics.driver"), getJspDriverTable());
            tab.addTab(LanguageTranslator.getString("generics.vehicle"), getJspVehicleTable());
        }
        return tab;
    }

    private MouseListener getDriverMouseListener(){
        if (driverMouseListener == null){
            driverMouseListener = new MouseAdapter()
            {
                /**
                 * Méthode appelée quand la souris est relachée
                 * 
                 * @param e
                 *            : MouseEvent
                 */
                @Override
                @SuppressWarnings("unchecked")
                public void mouseReleased(MouseEvent e){
                    Point p = e.getPoint();
                    // Both indexes are -1 when the release happens outside any row or column,
                    // which the next test filters out.
                    int row = getTblDriverData().rowAtPoint(p);
                    int column = getTblDriverData().columnAtPoint(p);
                    if (row != -1 && column != -1){
                        TMDriverPlanning ptm = ((TMDriverPlanning)getTblDriverData().getModel());
                        // The column index is used directly as an index into the model's date
                        // vector to get the clicked day string.
                        String day = ptm.getDate().get(column);
                        // A cell holds the Vector of DayPlanning stored in data for that day, or
                        // null when nothing is planned. Only its first element is used below.
                        Vector<DayPlanning> days = (Vector<DayPlanning>)ptm.getValueAt(row, column);
                        Conducteur driver = (Conducteur)(ptm.getObjectList().get(row));
                        // Tested before the button checks, so the second release of a double click
                        // is only logged and does not reload the form a second time.
                        if (e.getClickCount() == 2) TimsLogger.debug("#GSP.mousseListener# double click on " + day + " " + driver.getNom());
                        else if (SwingUtilities.isLeftMouseButton(e)){
                            // An existing planning fills the form from its own values. A null
                            // planning makes loadDay preselect this driver and set the begin date
                            // to the clicked day.
                            loadDay(driver, null, day, days == null ? null : days.get(0));
                            // Marks the start of a range selection in the model. A later right
                            // click sets its end.
                            ptm.setSelectionBegin(row, column);
                        } else if (SwingUtilities.isRightMouseButton(e)){
                            // A right click only sets the end of the range. The begin date and
                            // driver stay as loaded by the previous left click.
                            getTxtEnd().setText(ptm.getDate().get(column));
                            ptm.setSelectionEnd(column);
                        }
                    } else TimsLogger.debug("clic hors d'une cellule");
                }
            };
        }
        return driverMouseListener;
    }

    private MouseListener getVehicleMouseListener(){
        if (vehicleMouseListener == null){
            vehicleMouseListener = new MouseAdapter()
            {
                /**
                 * <b>Description : </b><br>
                 * Méthode appelée quand la souris est relachée
                 * 
                 * @param e
                 *            : MouseEvent
                 */
                @Override
                @SuppressWarnings("unchecked")
                public void mouseReleased(MouseEvent e){
                    Point p = e.getPoint();
                    int row = getTblVehicleData().rowAtPoint(p);
                    int column = getTblVehicleData().columnAtPoint(p);
                    if (row != -1 && column != -1){
                        TMVehiclePlanning ptm = ((TMVehiclePlanning)getTblVehicleData().getModel());
                        String day = ptm.getDate().get(column);
                        Vector<DayPlanning> days = (Vector<DayPlanning>)ptm.getValueAt(row, column);
                        Vehicule vehicle = (Vehicule)(ptm.getObjectList().get(row));
                        // A double click is only logged, mirroring the driver listener.
                        if (e.getClickCount() == 2) TimsLogger.debug("#GSP.mousseListener# double click on " + day + " " + vehicle.getRegistrationNumber());
                        else if (SwingUtilities.isLeftMouseButton(e)){
                            // The driver argument is null here, so for an empty cell loadDay
                            // preselects this vehicle and leaves the driver combo unchanged.
                            loadDay(null, vehicle, day, days == null ? null : days.get(0));
                            ptm.setSelectionBegin(row, column);
                        } else if (SwingUtilities.isRightMouseButton(e)){
                            // A right click copies the clicked column's date into the end field as
                            // the range end.
                            getTxtEnd().setText(ptm.getDate().get(column));
                            ptm.setSelectionEnd(column);
                        }
                    } else TimsLogger.debug("clic hors d'une cellule");
                }
            };
        }
        return vehicleMouseListener;
    }

    private void loadDay(Conducteur driver, Vehicule vehicle, String day, DayPlanning dayPlanning){
        // Set in both branches, so an empty cell clears any previously loaded day and save will
        // not delete an earlier record.
        current = dayPlanning;
        // An existing planning fills the form entirely from its own values and ignores the driver,
        // vehicle and day arguments. An empty cell or a reset (all nulls) prefills from the
        // arguments.
        if (dayPlanning != null){
            // Cleared first because addSelectedId only adds. Otherwise vehicles from the
            // previously clicked cell would stay selected.
            getMbVehiclesList().clearSelection();
            getTxtBegin().setText(ConversionTime.dateToStringFr(dayPlanning.getDay()));
            getTxtEnd().setText("");
            ((ComboBoxModel)getCbDayType().getModel()).setSelected(dayPlanning.getDayTypeId());
            ((ComboBoxModel)getCbDriversList().getModel()).setSelected(dayPlanning.getDrivers().get(0));
            for(Integer id : dayPlanning.getVehicles())
                getMbVehiclesList().addSelectedId(id);
            getTxtComm().setText(dayPlanning.getComm());

        } else{
            if (driver != null) ((ComboBoxModel)getCbDriversList().getModel()).setSelected(driver.getCleConducteur());
            getMbVehiclesList().clearSelection();
            if (vehicle != null) getMbVehiclesList().getModel().addSelectedId(vehicle.getId());
            ((ComboBoxModel)getCbDayType().getModel()).setSelected(System.getProperty("company", "PGH").equals("genex") ? 21 : -1);
            // With all arguments null, as after save or delete, this branch empties the dates and
            // comment and leaves the driver combo as it was.
            getTxtBegin().setText(day == null ? "" : day);
            getTxtEnd().setText("");
            getTxtComm().setText("");
        }
    }

    private PlaningScrollPane getJspDriverTable(){
        // Index 0 for the driver tab, matching the tab order in getTab.
        if (jspDriverTable == null) jspDriverTable = new PlaningScrollPane(0);
        return jspDriverTable;
    }

    private PlaningScrollPane getJspVehicleTable(){
        // Index 1 for the vehicle tab, matching the tab order in getTab.
        if (jspVehicleTable == null) jspVehicleTable = new PlaningScrollPane(1);
        return jspVehicleTable;
    }

    private JFriendlyLoadTable getTblDriverData(){
        if (tblDriverData == null){
            tblDriverData = new JFriendlyLoadTable();
            tblDriverData.setRowHeight(22);
            // With auto-resize off, day columns keep their width and the surrounding scroll pane
            // scrolls horizontally instead of squeezing them.
            tblDriverData.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            if (Transport.conn.isModifiable("PLANNING") || "GENEX".equals(System.getProperty("client", null))){
                // Removing before adding keeps a single registration of the cached listener.
                tblDriverData.removeMouseListener(getDriverMouseListener());
                tblDriverData.addMouseListener(getDriverMouseListener());
            }
            // The same header renderer class serves both the driver and the vehicle grid.
            tblDriverData.getTableHeader().setDefaultRenderer(new DriverTableHeaderRenderer());
        }
        return tblDriverData;
    }

    private JFriendlyLoadTable getTblVehicleData(){
        if (tblVehicleData == null){
            tblVehicleData = new JFriendlyLoadTable();
            tblVehicleData.setRowHeight(22);
            tblVehicleData.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            if (Transport.conn.isModifiable("PLANNING") || "GENEX".equals(System.getProperty("client", null))){
                tblVehicleData.removeMouseListener(getVehicleMouseListener());
                tblVehicleData.addMouseListener(getVehicleMouseListener());
            }
            tblVehicleData.getTableHeader().setDefaultRenderer(new DriverTableHeaderRenderer());
        }
        return tblVehicleData;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir le txt debut
     * 
     * @return le txtDebut
     */
    private JTextField getTxtDebut(){
        if (txtDebut == null){
            txtDebut = new JTextField();
            txtDebut.setPreferredSize(new Dimension(70, 20));
            // Defaults the filter to the first day of the current month. A click opens the
            // calendar picker on this field.
            txtDebut.setText(ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.STRING).toString());
            txtDebut.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent e){
                    Fonctions.afficheCalendrier(getTxtDebut());
                }
            });
        }
        return txtDebut;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir le txt de fin
     * 
     * @return le txtFin
     */
    private JTextField getTxtFin(){
        if (txtFin == null){
            txtFin = new JTextField();
            txtFin.setPreferredSize(new Dimension(70, 20));
            // Defaults the filter end to today in the same dd/MM/yyyy pattern the load methods
            // parse.
            txtFin.setText(ConversionTime.dateToString(new Date(), "dd/MM/yyyy"));
            txtFin.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent e){
                    Fonctions.afficheCalendrier(getTxtFin());
                }
            });
        }
        return txtFin;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir la multiListBox des vehicules à selectionner
     * 
     * @return la multiListBox des vehicules à selectionner
     */
    private JMultiListBox<Vehicule> getMbVehicles(){
        if (mbVehicles == null){
            mbVehicles = new JMultiListBox<Vehicule>();
            // Lists only the agency's vehicles. The selected items become the rows of the vehicle
            // grid.
            mbVehicles.setModel(new MultiListBoxModel<Vehicule>(Vehicule.loadList(Integer.valueOf(agence.getCle())), true));
            mbVehicles.setPreferredSize(new Dimension(0, 25));
        }
        return mbVehicles;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir la multiListBox des conducteurs à selectionner
     * 
     * @return la multiListBox des conducteurs à selectionner
     */
    private JMultiListBox<Conducteur> getMbDrivers(){
        if (mbDrivers == null){
            mbDrivers = new JMultiListBox<Conducteur>();
            // Lists only the agency's drivers. The selected items become the rows of the driver
            // grid.
            mbDrivers.setModel(new MultiListBoxModel<Conducteur>(Conducteur.loadList(Integer.valueOf(agence.getCle())), true));
            mbDrivers.setPreferredSize(new Dimension(0, 25));
        }
        return mbDrivers;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir la checkbox de sélection des samedi
     * 
     * @return la checkbox de sélection des samedi
     */
    private JCheckBox getCbSat(){
        if (cbSat == null) cbSat = new JCheckBox(LanguageTranslator.getString("calendar.satIncluding"));
        return cbSat;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir la checkbox de sélection des dimanches
     * 
     * @return la checkbox de sélection des dimanches
     */
    private JCheckBox getCbSun(){
        if (cbSun == null) cbSun = new JCheckBox(LanguageTranslator.getString("calendar.sunIncluding"));
        return cbSun;
    }

    @Override
    public void loadData(){
        // Loads once per agency. setAgence clears the flag, and the refresh and export buttons
        // call refreshTable directly, bypassing it.
        if (!load){
            refreshTable();
            load = true;
        }
    }

    /**
     * <b>Description : </b><br>
     * charge les données dans la table en arrière-plan
     * 
     */
    private void refreshTable(){
        // Read before the worker starts, so the tab loaded and the table rebuilt stay the same
        // even if the user switches tabs meanwhile.
        final int selectedTab = getTab().getSelectedIndex();
        Thread t = new Thread(){
            @Override
            public void run(){
                // Posted to the event thread because the overlay is a Swing component.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        layerUI.start();
                    }
                });

                final Vector<Conducteur> tDrivers;
                final Vector<Vehicule> tVehicles;
                final Vector<String> tDate;
                final ArrayList<Map<String, ?>> tData;
                // Locking on the panel keeps two overlapping refreshes from interleaving their
                // writes to date, drivers, vehicles and data. The snapshot is copied inside the
                // lock, so the event thread never reads fields that a later load is rewriting.
                synchronized(PnlPlanningAgence.this){
                    // If the chosen load method returns early on a date error, the fields keep
                    // their previous values, and those are what get rebuilt into the table.
                    if (selectedTab == 0) loadDriverData();
                    else loadVehicleData();
                    tDrivers = drivers;
                    tVehicles = vehicles;
                    tDate = date;
                    tData = data;
                }
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        if (selectedTab == 0)
                            getJspDriverTable().defineTable(getTblDriverData(), tDrivers, tDate, tData);
                        else getJspVehicleTable().defineTable(getTblVehicleData(), tVehicles, tDate, tData);
                    }
                });
                // invokeLater runs tasks in posting order, so the overlay stops only after
                // defineTable has rebuilt the table.
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run(){
                        layerUI.stop();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * charge les données dans la table
     */
    private void loadDriverData(){
        Transport.ps.startOperation();
        Date begin = ConversionTime.stringToDate(getTxtDebut().getText(), "dd/MM/yyyy");
        // A null end marks available-only mode. The day loop below then stops at begin.
        Date end = getCbAvailable().isSelected() ? null : ConversionTime.stringToDate(getTxtFin().getText(), "dd/MM/yyyy");
        // A start after the end shows an error and returns before any shared field is changed.
        if (end != null && begin.after(end)){
            MessageSystemManager.error(MainFrameTransport.getInstance(), LanguageTranslator.getString("monitoring.dateError"),
                    LanguageTranslator.getString("message.inputError"));
            return;
        }

        // In available-only mode the range is start to start, which gives a single column.
        date = getDateVector(getTxtDebut().getText(), (getCbAvailable().isSelected()) ? getTxtDebut().getText() : getTxtFin().getText());

        drivers = getMbDrivers().getModel().getSelectedItems();

        data = new ArrayList<Map<String, ?>>();
        // All of the agency's planning for the period is fetched in one query and then filtered in
        // memory per driver and per day.
        Vector<DayPlanning> tmpL = DayPlanning.loadListByAgency(agence.getCleAgence(), begin, end);
        HashMap<String, Object> driverData = null;
        TimsLogger.debug("#PPA.loadTable()# " + drivers.size() + " conducteurs, " + tmpL.size() + " jours");
        int defaultDayLength = 0;
        TypeContrat currentContract = null;
        Vector<DayPlanning> ljc = new Vector<DayPlanning>(), filtered = null;
        Conducteur currentDriver = null;
        boolean ljcLeft = true, toAdd = true;
        Date day = null;
        // This local shadows the date field, so the per-day assignments below never touch the
        // column vector built above.
        String date = "";
        for(int x = 0; x < drivers.size(); x++){
            toAdd = true;
            currentDriver = drivers.get(x);
            driverData = new HashMap<String, Object>();
            driverData.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom() + " " + currentDriver.getPrenom());
            // Prefiltering by driver with a null day shrinks the list that the per-day search
            // below has to scan.
            filtered = DayPlanning.findDriverPlanning(tmpL, currentDriver.getCleConducteur(), null);
            TimsLogger.debug("#PCA.loadTable()# C'est le début du conducteur " + currentDriver.getNom() + " ("
                    + currentDriver.getCleConducteur() + ")" + filtered.size() + " lignes à gérer");
            ljcLeft = true;
            day = begin;
            // The end is inclusive. A three-day range gives three iterations, and with a null end
            // only the start day is checked.
            while(day.compareTo(end == null ? begin : end) <= 0){
                // on récupère les lignes qui correspondent au jour voulu
                ljc = DayPlanning.findDriverPlanning(filtered, currentDriver.getCleConducteur(), day);
                if (Transport.debug >= 2) TimsLogger.debug("#PCA.loadTable()# (" + currentDriver.getCleConducteur() + ") "
                        + ConversionTime.dateToString(day, "dd/MM/yyyy") + " => " + ljc.size());
                date = ConversionTime.dateToString(day, "dd/MM/yyyy");
                if (ljc.size() != 0){
                    // on ajoute chaque liaison au model de la table
                    driverData.put(date, ljc);

                    // Any planning on the checked day means the driver is not available, so the
                    // row will be dropped.
                    if (getCbAvailable().isSelected()) toAdd = false;
                }
                day = ConversionTime.addDay(day, 1);
            }
            if (toAdd){
                TimsLogger.debug("#PPA.loadTable()# C'est la fin du conducteur " + currentDriver.getNom() + " on l'ajoute");
                data.add(driverData);
            } else{
                TimsLogger.debug("#PPA.loadTable()# C'est la fin du conducteur " + currentDriver.getNom() + " on ne l'ajoute pas");
                // Removing the driver keeps drivers aligned with data. The decrement makes the
                // next driver, now shifted into index x, get processed: with A, B, C and B busy, x
                // goes from 1 back to 0 and then to 1 for C.
                drivers.remove(x);
                x--;
            }
        }
        TimsLogger.info("#PlanningAgence.loadTable# data contient " + data.size() + " entrées");
        Transport.ps.endOperation(PerformanceScanner.READING, "driver table");
    }

    /**
     * charge les données dans la table
     */
    private void loadVehicleData(){
        Transport.ps.startOperation();
        Date begin = ConversionTime.stringToDate(getTxtDebut().getText(), "dd/MM/yyyy");
        Date end = getCbAvailable().isSelected() ? null : ConversionTime.stringToDate(getTxtFin().getText(), "dd/MM/yyyy");
        if (end != null && begin.after(end)){
            MessageSystemManager.error(MainFrameTransport.getInstance(), LanguageTranslator.getString("monitoring.dateError"),
                    LanguageTranslator.getString("message.inputError"));
            return;
        }
        date = getDateVector(getTxtDebut().getText(), (getCbAvailable().isSelected()) ? getTxtDebut().getText() : getTxtFin().getText());
        // The selected vehicles become the rows, in list order.
        vehicles = getMbVehicles().getModel().getSelectedItems();

        data = new ArrayList<Map<String, ?>>();
        Vector<DayPlanning> tmpL = DayPlanning.loadListByAgency(agence.getCleAgence(), begin, end);
        HashMap<String, Object> vehicleData = null;
        TimsLogger.debug("#PCA.loadTable()# " + vehicles.size() + " véhicule, " + tmpL.size() + " jours");
        int defaultDayLength = 0;
        TypeContrat currentContract = null;
        Vector<DayPlanning> ljc = new Vector<DayPlanning>(), filtered = null;
        Vehicule currentVehicle = null;
        boolean ljcLeft = true, toAdd = true;
        Date day = null;
        String date = "";
        for(int x = 0; x < vehicles.size(); x++){
            toAdd = true;
            currentVehicle = vehicles.get(x);
            vehicleData = new HashMap<String, Object>();
            vehicleData.put(LanguageTranslator.getString("generics.vehicle"), currentVehicle.getRegistrationNumber());
            // Prefilters the agency's planning to this vehicle's rows before the per-day search.
            filtered = DayPlanning.findVehiclePlanning(tmpL, currentVehicle.getCleVehicule(), null);
            TimsLogger.debug("#PCA.loadTable()# C'est le début du véhicule " + currentVehicle.getRegistrationNumber() + " ("
                    + currentVehicle.getCleVehicule() + ")" + filtered.size() + " lignes à gérer");
            ljcLeft = true;
            day = begin;
            // The end is inclusive. In available-only mode only the start day is checked.
            while(day.compareTo(end == null ? begin : end) <= 0){
                // on récupère les lignes qui correspondent au jour voulu
                ljc = DayPlanning.findVehiclePlanning(filtered, currentVehicle.getCleVehicule(), day);
                if (Transport.debug >= 2) TimsLogger.debug("#PCA.loadTable()# (" + currentVehicle.getCleVehicule() + ") "
                        + ConversionTime.dateToString(day, "dd/MM/yyyy") + " => " + ljc.size());
                date = ConversionTime.dateToString(day, "dd/MM/yyyy");
                if (ljc.size() != 0){
                    // on ajoute chaque liaison au model de la table
                    vehicleData.put(date, ljc);

                    // Any planning on the day marks the vehicle as busy, so it is left out of the
                    // grid.
                    if (getCbAvailable().isSelected()) toAdd = false;
                }
                day = ConversionTime.addDay(day, 1);
            }
            if (toAdd){
                TimsLogger.debug("#PPA.loadTable()# C'est la fin du véhicule " + currentVehicle.getRegistrationNumber() + " on l'ajoute");
                data.add(vehicleData);
            } else{
                TimsLogger.debug("#PPA.loadTable()# C'est la fin du véhicule " + currentVehicle.getRegistrationNumber()
                        + " on ne l'ajoute pas");
                // Same removal and index step-back as in the driver loop, keeping vehicles aligned
                // with data.
                vehicles.remove(x);
                x--;
            }
        }
        TimsLogger.info("#PlanningAgence.loadTable# data contient " + data.size() + " entrées");
        Transport.ps.endOperation(PerformanceScanner.READING, "driver table");
    }

    public void setAgence(Agence current){
        // Only the agency and the load flag change. Components built earlier keep their lists, and
        // the next loadData reloads the grid.
        agence = current;
        load = false;
    }

    /**
     * Permet de générer le vecteur de date
     * 
     * @param dateDebut
     * @param dateFin
     * @return le vecteur de date
     */
    private Vector<String> getDateVector(String dateDebut, String dateFin){
        Vector<String> tmp = new Vector<String>();
        // The start is always added, so the result has at least one element even when the end is
        // not after the start.
        tmp.add(dateDebut);
        Date fin = ConversionTime.stringToDate(dateFin, "dd/MM/yyyy");
        // dateDebut is reparsed on every pass because it is advanced as a string. For a start one
        // day before the end the loop adds one more string, giving two columns.
        while(ConversionTime.stringToDate(dateDebut, "dd/MM/yyyy").before(fin)){
            dateDebut = ConversionTime.addDay(dateDebut, "dd/MM/yyyy", 1);
            tmp.add(dateDebut);

        }
        return tmp;
    }

    @SuppressWarnings("unchecked")
    private void printTbl(String out){
        CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("agency.synthesis"));
        // Report columns come from the last loaded date vector, one per day.
        Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultPlanningColumn(date);
        cr.setColumn(columns);
        cr.updateProperty("OUT", out);
        cr.updateProperty("TEMPLATE", DJGenerator.LANDSCAPE_TEMPLATE);
        cr.updateProperty("AGENCE", agence.getDescription());
        // "xls" selects the Excel generator. Any other value, such as the print button's screen
        // output, selects the printed planning generator.
        if (out.equals("xls")){
            if (getTab().getSelectedIndex() == 0){
                // For the Excel export the driver model supplies a dedicated Excel data set, while
                // the vehicle model passes its plain data.
                Fonctions.tblToReport(cr, new DJPlanningExcel(), ((TMDriverPlanning)getTblDriverData().getModel()).getExcelData(),
                        out);

            } else{
                Fonctions.tblToReport(cr, new DJPlanningExcel(), ((TMVehiclePlanning)getTblVehicleData().getModel()).getData(), out);
            }
        } else{
            if (getTab().getSelectedIndex() == 0){
                Fonctions.tblToReport(cr, new DJPlanning(), ((TMDriverPlanning)getTblDriverData().getModel()).getData(), out);

            } else{
                Fonctions.tblToReport(cr, new DJPlanning(), ((TMVehiclePlanning)getTblVehicleData().getModel()).getData(), out);
            }

        }
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir le boutton d'impression
     * 
     * @return le bouton d'impression
     */
    private JButton getBtnImprimer(){
        if (btnImprimer == null){
            btnImprimer = new JButton();
            btnImprimer.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_print"))));
            btnImprimer.setPreferredSize(new Dimension(35, 35));
            btnImprimer.setToolTipText(LanguageTranslator.getString("button.print"));
            btnImprimer.addActionListener(new java.awt.event.ActionListener(){
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // Screen output goes through the non-Excel branch of printTbl.
                    printTbl("écran");
                }
            });
        }
        return btnImprimer;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir la bouton d'export
     * 
     * @return le bouton d'export
     */
    private JButton getBtnExport(){
        if (btnExport == null){
            btnExport = new JButton();
            btnExport.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_xls"))));
            btnExport.setPreferredSize(new Dimension(35, 35));
            btnExport.setToolTipText(LanguageTranslator.getString("button.export"));
            btnExport.addActionListener(new java.awt.event.ActionListener(){
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e){
                    printTbl("xls");
                    // After the export the current tab is reloaded from the database.
                    refreshTable();
                }
            });
        }
        return btnExport;
    }

    private JPanel getPnlFilter(){
        if (pnlFilter == null){
            pnlFilter = new JPanel();
            pnlFilter.setBorder(new TitledBorder(LanguageTranslator.getString("generics.filter")));
            pnlFilter.setLayout(new GridBagLayout());
            pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.available")),
                    Fonctions.getGridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            // The available-only box shares the first row with its label, and the date range takes
            // the next row.
            pnlFilter.add(getCbAvailable(),
                    Fonctions.getGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.from")),
                    Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            pnlFilter.add(getTxtDebut(),
                    Fonctions.getGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.to")),
                    Fonctions.getGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            pnlFilter.add(getTxtFin(),
                    Fonctions.getGridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            // Both filter lists are always shown. Which one is used depends on the tab selected
            // when refresh runs.
            pnlFilter.add(getMbDrivers(),
                    Fonctions.getGridBagConstraints(0, 2, 1, 4, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            pnlFilter.add(getMbVehicles(),
                    Fonctions.getGridBagConstraints(0, 3, 1, 4, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            // The refresh button reloads the selected tab and ignores the load flag.
            pnlFilter.add(getBtnRefresh(),
                    Fonctions.getGridBagConstraints(0, 4, 1, 4, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
        }
        return pnlFilter;
    }

    private JPanel getPnlDetail(){
        if (pnlDetail == null){
            pnlDetail = new JPanel();
            pnlDetail.setLayout(new GridBagLayout());
            pnlDetail.setBorder(new TitledBorder(LanguageTranslator.getString("generics.addOrModify")));
            // The date row groups begin, the until label, end and the weekend boxes, because they
            // describe one range together.
            JPanel pnlDate = new JPanel();
            pnlDate.add(new JLabel(LanguageTranslator.getString("generics.date")));
            pnlDate.add(getTxtBegin());
            pnlDate.add(getCbUntil());
            pnlDate.add(getTxtEnd());
            pnlDate.add(getCbSat());
            pnlDate.add(getCbSun());
            pnlDetail.add(pnlDate, Fonctions.getGridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(new JLabel(LanguageTranslator.getString("generics.day")),
                    Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(getCbDayType(),
                    Fonctions.getGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(new JLabel(LanguageTranslator.getString("generics.driver")),
                    Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(getCbDriversList(),
                    Fonctions.getGridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(new JLabel(LanguageTranslator.getString("generics.vehicle")),
                    Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(getMbVehiclesList(),
                    Fonctions.getGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(new JLabel(LanguageTranslator.getString("generics.comment")),
                    Fonctions.getGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5, 5, 5, 5)));
            pnlDetail.add(getTxtComm(),
                    Fonctions.getGridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5)));
            // Holds the save and delete buttons under the entry fields.
            pnlDetail.add(getPnlBtnDetail(),
                    Fonctions.getGridBagConstraints(0, 5, 1, 4, 1.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 5, 5)));

        }
        return pnlDetail;
    }

    /**
     * Permet d'obtenir la combobox contenant les types de journées
     * 
     * @return la combobox contenant les types de journées
     */
    public JComboBox<JourType> getCbDayType(){
        if (cbDayType == null){
            // The model carries a "none" entry labelled from the translations, followed by every
            // day type.
            cbDayType = new JComboBox<JourType>(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));
            // getCbDayType() is called again inside its own initialisation, but cbDayType was
            // assigned on the line above, so it returns the field without recursing. The GENEX
            // client then starts with day type 21 selected.
            if ("GENEX".equals(System.getProperty("client", null)))
                ((ComboBoxModel)getCbDayType().getModel()).setSelected(21);
            TimsLogger.debug("Company is " + System.getProperty("company", "PGH"));
        }
        return cbDayType;
    }

    /**
     * Permet d'obtenir la combobox contenant les conducteurs
     * 
     * @return la combobox contenant les conducteurs
     */
    public JComboBox<Conducteur> getCbDriversList(){
        if (cbDriversList == null){
            cbDriversList = new JComboBox<Conducteur>();
            // Only the agency's drivers are offered. The null third argument gives this model no
            // labelled placeholder.
            cbDriversList.setModel(new ComboBoxModel(Conducteur.loadList(Integer.valueOf(agence.getCle())), true, null));
        }
        return cbDriversList;
    }

    /**
     * Permet d'obtenir la multiListBox contenant les véhicules
     * 
     * @return la multiListBox contenant les véhicules
     */
    public JMultiListBox<Vehicule> getMbVehiclesList(){
        if (mbVehiclesList == null){
            // Built from the unrestricted list, so vehicles from any agency can be attached to a
            // day.
            mbVehiclesList = new JMultiListBox<Vehicule>(Vehicule.loadUnrestrictedList(), false);
        }
        return mbVehiclesList;
    }

    /**
     * Permet de récupérer le txt de commentaires
     * 
     * @return le txt de commentaire
     */
    private JTextField getTxtComm(){
        if (txtComm == null) txtComm = new JTextField();
        return txtComm;
    }

    /**
     * Permet d'obtenir la checkbox "disponibles seulement"
     * 
     * @return la checkbox "disponibles seulement"
     */
    private JCheckBox getCbAvailable(){
        if (cbAvailable == null){
            cbAvailable = new JCheckBox();
            cbAvailable.addItemListener(new ItemListener(){

                @Override
                public void itemStateChanged(ItemEvent e){
                    // The end field is disabled while available-only is checked, since the load
                    // methods ignore it then.
                    getTxtFin().setEnabled( !getCbAvailable().isSelected());
                }
            });
        }
        return cbAvailable;
    }

    /**
     * Permet d'obtenir la textdate du début
     * 
     * @return le txt de début
     */
    private JTextDate getTxtBegin(){
        // Its text is parsed with stringToDateFr by check and save, and it is written by loadDay
        // from a clicked cell.
        if (txtBegin == null) txtBegin = new JTextDate();
        return txtBegin;
    }

    /**
     * Permet d'obtenir la textdate de fin
     * 
     * @return le txt de fin
     */
    private JTextDate getTxtEnd(){
        if (txtEnd == null) txtEnd = new JTextDate();
        return txtEnd;
    }

    /**
     * Permet d'obtenir le label "jusqu'au"
     * 
     * @return le label "jusqu'au"
     */
    private JLabel getCbUntil(){
        // Stored in the txtUntil field despite the getter's name, and shown between the two form
        // dates.
        if (txtUntil == null) txtUntil = new JLabel(LanguageTranslator.getString("generics.doUntil"));
        return txtUntil;
    }

    /**
     * Permet obtenir le panelbutton des boutton de validation/suppression
     * 
     * @return le panelbutton des boutton de validation/suppression
     */
    private JPanelButton getPnlBtnDetail(){
        if (pnlBtnDetail == null){
            pnlBtnDetail = new JPanelButton();
            pnlBtnDetail.addBtn(getBtnValid());
            pnlBtnDetail.addBtn(getBtnDel());
        }
        return pnlBtnDetail;
    }

    /**
     * Permet d'obtenir le bouton de validation
     * 
     * @return le bouton de validation
     */
    private JButton getBtnValid(){
        if (btnValid == null){
            btnValid = new JButton();
            btnValid.setPreferredSize(new Dimension(25, 25));
            btnValid.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_valid"))));
            btnValid.setToolTipText(LanguageTranslator.getString("generics.save"));
            btnValid.addActionListener(new java.awt.event.ActionListener(){
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // save() validates the form through check() first and writes nothing when a
                    // field is invalid.
                    save();
                }
            });
        }
        return btnValid;
    }

    /**
     * Permet de sauver l'activité dans la base
     *
     */
    @SuppressWarnings("unchecked")
    private void save(){
        // Nothing is written when a field is invalid. check() highlights every bad field in the
        // form.
        if (check()){
            // The transaction is opened on the shared BddTransport before any delete or insert
            // below.
            BddTransport.getInstance().startTransaction();
            boolean ok = true;

            // on récupère les données des différents modèles de constantes
            Date day = ConversionTime.stringToDateFr(getTxtBegin().getText());
            // check() has already rejected a key of 0, so a driver is selected here.
            int driverId = ((ComboBoxModel)getCbDriversList().getModel()).getSelectedCle();
            Conducteur driver = ((Conducteur)((ComboBoxModel)getCbDriversList().getModel()).getObjectAt(getCbDriversList()
                    .getSelectedIndex()));
            TMDriverPlanning ptm = ((TMDriverPlanning)getTblDriverData().getModel());
            Vector<Vehicule> vehicles = (getMbVehiclesList().getModel()).getSelectedItems();
            TMVehiclePlanning vPtm = null;
            // The vehicle model is fetched only in vehicle mode. vPtm stays null in driver mode
            // and is null-checked before clearSelection.
            if ( !isDriverMode()){
                vPtm = (TMVehiclePlanning)getTblVehicleData().getModel();
            }
            int dayTypeId = ((ComboBoxModel)getCbDayType().getModel()).getSelectedCle();
            String comm = getTxtComm().getText();
            // The selected vehicle keys are copied into every DayPlanning created below.
            Vector<Integer> vehicleIds = (getMbVehiclesList().getModel()).getSelectedId(false);

            // on supprime ce qui doit être supprimé
            if ( !getTxtEnd().getText().equals("")){ // cas multi-date
                if (isDriverMode())
                    DayPlanning.deleteDriverDay(driverId, getTxtBegin().getText(), getTxtEnd().getText());
                else{
                    // In vehicle mode the vehicle whose days are deleted is the one selected in
                    // the grid, not the vehicles chosen in the form.
                    int vehicleId = ((Vehicule)((TMVehiclePlanning)getTblVehicleData().getModel()).getSelectedObject()).getCleVehicule();
                    DayPlanning.deleteVehicleDay(vehicleId, getTxtBegin().getText(), getTxtEnd().getText());
                }
            } else{ // cas mono date
                // In single-date mode the driver's day for the begin date is deleted even in
                // vehicle mode, and the end text passed is empty.
                DayPlanning.deleteDriverDay(driverId, getTxtBegin().getText(), getTxtEnd().getText());
                if (current != null){
                    // The loaded day is removed from the grid models before its record is deleted,
                    // so the old cell does not linger next to the new one.
                    ptm.removeValue(ConversionTime.dateToStringFr(current.getDay()), "", driver);
                    if ( !isDriverMode()) for(Vehicule toRemove : vehicles)
                        vPtm.removeValue(ConversionTime.dateToStringFr(current.getDay()), "", toRemove);
                    // ok is reassigned by current.update() below, so only the insert results
                    // decide whether the repeat loop runs.
                    ok = current.delete();
                }
            }

            // on crée la journée du conducteur et de ses véhicules
            current = new DayPlanning(0, dayTypeId, ConnexionSettings.getInstance().getUserCle(), day, 0, 0,
                    1, comm);
            // The driver key and the vehicle keys are attached before update() so they are stored
            // with the day.
            current.getDrivers().add(driverId);
            current.getVehicles().addAll(vehicleIds);
            ok = current.update();

            // on enregistre le lien jour/conducteur correspondant
            LienJourConducteur ljc = new LienJourConducteur();
            ljc.setCleUser(ConnexionSettings.getInstance().getUserCle());
            ljc.setCleConducteur(driver.getCleConducteur());
            ljc.setDateJour(day);
            ljc.setHeureDebut(480);
            ljc.setCleJourType(dayTypeId);
            ljc.setType(2);
            ljc.update();

            // In vehicle mode each chosen vehicle's row gets the new day. In driver mode the
            // driver's range is cleared from the model first, then the begin day is added.
            if ( !isDriverMode()) for(Vehicule toAdd : vehicles)
                vPtm.addValue(getTxtBegin().getText(), toAdd, current);
            else{
                ptm.removeValue(getTxtBegin().getText(), getTxtEnd().getText(), driver);
                ptm.addValue(getTxtBegin().getText(), driver, current);
            }
            // si la date de fin est renseignée alors on répète la journée jusqu'à cette date
            if ( !getTxtEnd().getText().equals("") && ok){
                Date end = ConversionTime.stringToDateFr(getTxtEnd().getText());
                // Tested before the increment, so the end date itself is created. A begin one day
                // before the end gives exactly one extra day.
                while(day.compareTo(end) < 0){
                    // on ajoute un jour à day
                    day = ConversionTime.add(day, Calendar.DATE, 1);
                    int dayOfWeek = ConversionTime.getDayOfWeek(day, false);
                    // Days reported as 7 are skipped unless the Saturday box is checked, and days
                    // reported as 1 unless the Sunday box is checked. Every other weekday is
                    // always created.
                    if ( (getCbSat().isSelected() || dayOfWeek != 7) && (getCbSun().isSelected() || dayOfWeek != 1)){
                        current = new DayPlanning(0, dayTypeId, ConnexionSettings.getInstance().getUserCle(), day, 0, 0,
                                1, comm);
                        current.getDrivers().add(driverId);
                        current.getVehicles().addAll(vehicleIds);
                        ok = current.update();

                        // on enregistre le lien jour/conducteur correspondant
                        ljc = new LienJourConducteur();
                        ljc.setCleUser(ConnexionSettings.getInstance().getUserCle());
                        ljc.setCleConducteur(driver.getCleConducteur());
                        ljc.setDateJour(day);
                        ljc.setHeureDebut(480);
                        ljc.setCleJourType(dayTypeId);
                        ljc.setType(2);
                        ljc.update();

                        // Each repeated day is added to the visible grid model so the table
                        // matches without a reload.
                        if (isDriverMode())
                            ptm.addValue(ConversionTime.dateToStringFr(day), driver, current);
                        else{
                            for(Vehicule toAdd : vehicles){
                                vPtm.addValue(ConversionTime.dateToStringFr(day), toAdd, current);
                            }
                        }

                    }
                }
            }
            // Grid selections and the loaded day are cleared and the form is emptied, so the next
            // save does not delete the record just written.
            if (vPtm != null) vPtm.clearSelection();
            ptm.clearSelection();
            current = null;
            loadDay(null, null, null, null);
        }
    }

    /**
     * Permet de savoir quel onglet est sélectionné
     * 
     * @return true si l'onglet conducteur est sélectionné
     */
    private boolean isDriverMode(){
        // Index 0 is the driver tab, per the order set in getTab.
        if (getTab().getSelectedIndex() == 0) return true;
        else return false;
    }

    /**
     * Permet de vérifier les informations données dans le formulaire
     * 
     * @return false si une information n'est pas correcte
     */
    private boolean check(){
        // Every field is checked rather than stopping at the first error, so all invalid fields
        // are highlighted in pink at once. Valid fields get their normal background back.
        boolean toReturn = true;
        int driverId = ((ComboBoxModel)getCbDriversList().getModel()).getSelectedCle();
        int typeId = ((ComboBoxModel)getCbDayType().getModel()).getSelectedCle();
        // on vérifie les conducteurs
        if (driverId == 0){
            getCbDriversList().setBackground(new Color(255, 192, 203));
            getCbDriversList().setToolTipText(LanguageTranslator.getString("generics.fillNeeded", "40"));
            toReturn = false;
        } else getCbDriversList().setBackground(UIManager.getColor("ComboBox.background"));

        // on vérifie le type de jour
        if (typeId == 0){
            getCbDayType().setBackground(new Color(255, 192, 203));
            getCbDayType().setToolTipText(LanguageTranslator.getString("generics.fillNeeded", "40"));
            toReturn = false;
        } else getCbDayType().setBackground(UIManager.getColor("ComboBox.background"));

        // on vérifie le commentaire
        if (getTxtComm().getText().length() > 40){
            getTxtComm().setBackground(new Color(255, 192, 203));
            getTxtComm().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "40"));
            toReturn = false;
        } else getTxtComm().setBackground(Color.white);

        // on vérifie la date de début
        if (getTxtBegin().getText().equals("")){
            getTxtBegin().setBackground(new Color(255, 192, 203));
            getTxtBegin().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else getTxtBegin().setBackground(Color.white);

        // on vérifie la date de fin
        if ( !getTxtEnd().getText().equals("")
                && ConversionTime.stringToDateFr(getTxtEnd().getText()).compareTo(ConversionTime.stringToDateFr(getTxtBegin().getText())) <= 0){
            getTxtEnd().setBackground(new Color(255, 192, 203));
            getTxtEnd().setToolTipText(LanguageTranslator.getString("generics.endBeforeBegin"));
            toReturn = false;
        } else getTxtEnd().setBackground(Color.white);

        return toReturn;
    }

    /**
     * <b>Description : </b><br>
     * Permet d'obtenir le bouton de suppresion
     * 
     * @return le bouton de suppresion
     */
    private JButton getBtnDel(){
        if (btnDel == null){
            btnDel = new JButton();
            btnDel.setPreferredSize(new Dimension(25, 25));
            btnDel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
            btnDel.setToolTipText(LanguageTranslator.getString("button.delete"));
            btnDel.addActionListener(new java.awt.event.ActionListener(){
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e){
                    // on vérifie le date de début
                    if (getTxtBegin().getText().equals("")){
                        getTxtBegin().setBackground(new Color(255, 192, 203));
                        getTxtBegin().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
                    } else{
                        getTxtBegin().setBackground(Color.white);
                        // The driver tab deletes by the driver chosen in the form. The vehicle tab
                        // deletes by the vehicle selected in the grid.
                        if (getTab().getSelectedIndex() == 0){
                            int driverId = ((ComboBoxModel)getCbDriversList().getModel()).getSelectedCle();
                            if (driverId == 0){ // le conducteur est absent
                                getCbDriversList().setBackground(new Color(255, 192, 203));
                                getCbDriversList().setToolTipText(LanguageTranslator.getString("generics.fillNeeded", "40"));
                            } else{ // le conducteur est présent
                                getCbDriversList().setBackground(Color.white);

                                // on supprime ce qui doit être supprimé
                                DayPlanning.deleteDriverDay(driverId, getTxtBegin().getText(), getTxtEnd().getText());
                                TMDriverPlanning ptm = ((TMDriverPlanning)getTblDriverData().getModel());
                                Conducteur driver = (Conducteur)((ComboBoxModel)getCbDriversList().getModel()).getObjectAt(getCbDriversList()
                                        .getSelectedIndex());
                                // The driver grid model is updated in place. The vehicle branch
                                // below updates no model, so the vehicle grid shows the change
                                // only after a refresh.
                                ptm.removeValue(getTxtBegin().getText(), getTxtEnd().getText(), driver);
                            }
                        } else{
                            int vehicleId = ((Vehicule)((TMVehiclePlanning)getTblVehicleData().getModel()).getSelectedObject()).getCleVehicule();
                            DayPlanning.deleteVehicleDay(vehicleId, getTxtBegin().getText(), getTxtEnd().getText());
                        }
                    }
                    // Runs in every case, including validation failures, and empties the form
                    // through loadDay's reset branch.
                    loadDay(null, null, null, null);

                }
            });
        }
        return btnDel;
    }

    /**
     * Permet d'obtenir le bouton de raffraichissement
     * 
     * @return le bouton de raffraichissement
     */
    private JButton getBtnRefresh(){
        if (btnRefresh == null){
            btnRefresh = new JButton();
            btnRefresh.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                    Transport.res.getResourceString("icone_refresh"))));
            btnRefresh.setPreferredSize(new Dimension(25, 25));
            btnRefresh.setToolTipText(LanguageTranslator.getString("button.load"));
            btnRefresh.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e){
                    // Reloads the selected tab even when the load flag is already set.
                    refreshTable();
                }});
        }
        return btnRefresh;
    }

    /**
     * Permet d'obtenir les boutons d'impression
     * 
     * @return the pnlBtn
     */
    private JPanel getPnlBtn(){
        if (pnlBtn == null){
            GridBagConstraints exportConstraints = new GridBagConstraints();
            exportConstraints.insets = new Insets(0, 0, 5, 0);
            GridBagConstraints printConstraints = new GridBagConstraints();
            printConstraints.insets = new Insets(0, 0, 5, 5);
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new GridBagLayout());
            // The print button sits left of the export button, with a 5-pixel gap between them
            // from its right inset.
            pnlBtn.add(getBtnImprimer(), printConstraints);
            pnlBtn.add(getBtnExport(), exportConstraints);
        }
        return pnlBtn;
    }
}
