/*
 * Builds a Swing dialog that records a vehicle accident. It covers the main fields (agency,
 * driver, vehicle, date and hour, place, type, responsibility, insurance codes), a garage section
 * with repair lines, a table of injured persons, a table of follow-up actions and a column of
 * financial amounts. Each widget is created on the first call of its private getter and cached in
 * a field; the panel getters call those getters while filling their grids. The agency combo
 * reloads the driver list and, under some conditions, the vehicle and garage lists. Saving flushes
 * the three tables, validates through check, then writes the accident and its child rows in one
 * database transaction that is committed only if every write succeeds.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.AccidentAction;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.Injured;
import fr.bradevio.data.bdd.Repairing;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMAccidentAction;
import transpo.system.ui.modele.TMInjuried;
import transpo.system.ui.modele.TMRepair;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Accident entry form built lazily: every component field starts null and is filled by its getter,
 * so code should reach components through the getters unless the component is known to exist
 * already. Callers may preselect the agency, driver and vehicle through the public setters after
 * construction.
 */
public class DialogAccident extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Root panel of the form, shown as the viewport of jspContentPane; its fixed preferred size,
     * not the window size, decides when scroll bars appear.
     */
    private JPanel jContentPane = null;

    private JScrollPane jspContentPane = null;

    private JPanel pnlBtn = null;

    private JButton btnQuitter = null;

    private JButton btnEnregistrer = null;

    private JPanel pnlContent = null;

    private JLabel lblNumber = null;

    private JTextField txtNumber = null;

    private JLabel lblInsuranceNumber = null;

    private JTextField txtInsuranceNumber = null;

    private JLabel lblAgency = null;

    /**
     * Agency combo whose action listener rebuilds the driver combo and, depending on settings and
     * on cbRestrictGarage, the vehicle and garage combos.
     */
    private JFittedComboBox cbAgency = null;

    private JLabel lblDriver = null;

    private JFittedComboBox cbDriver = null;

    private JLabel lblVehicle = null;

    private JFittedComboBox cbVehicle = null;

    private JLabel lblDate = null;

    /**
     * Date part of the accident moment; save joins its text with txtHour and parses the result
     * with the pattern dd/MM/yyyy HH'h'mm.
     */
    private JTextDate txtDate = null;

    private JLabel lblHour = null;

    private JTextHour txtHour = null;

    private JLabel lblPlace = null;

    private JTextField txtPlace = null;

    private JTextArea txtDescription = null;

    private JLabel lblType = null;

    private JFittedComboBox cbType = null;

    private JLabel lblResponsability = null;

    private JFittedComboBox cbResponsability = null;

    private JCheckBox cbSteal = null;

    private JCheckBox cbTowing = null;

    private JCheckBox cbBigDamages = null;

    private JLabel lblInsuranceType = null;

    private JTextField txtInsuranceType = null;

    private JLabel lblInsuranceCode = null;

    private JTextField txtInsuranceCode = null;

    private JLabel lblConventionType = null;

    private JTextField txtConventionType = null;

    /**
     * Starts selected, decides whether txtNumber is editable, and its state is passed to the
     * accident on save.
     */
    private JCheckBox cbInTraffic = null;

    private JPanel pnlGarage = null;

    private JFittedComboBox cbGarage = null;

    /**
     * When checked, the garage combo lists only the garages returned for the selected agency key
     * instead of the list loaded with key 0.
     */
    private JCheckBox cbRestrictGarage = null;

    private JLabel lblGarageIn = null;

    /**
     * Plain text field holding the garage entry date; save joins it with txtGarageHour into one
     * timestamp used for the accident and for every repair row.
     */
    private JTextField txtGarageIn = null;

    private JLabel lblGarageHour = null;

    private JTextHour txtGarageHour = null;

    private JLabel lblGarageOut = null;

    /**
     * Garage exit date, parsed on its own with the pattern dd/MM/yyyy when saving.
     */
    private JTextField txtGarageOut = null;

    private JPanel pnlFinancial = null;

    private JLabel lblRcCost = null;

    private JLabel lblRcExcess = null;

    private JLabel lblInsuranceRecourse = null;

    private JLabel lblCompanyRecourse = null;

    private JLabel lblDamageExcess = null;

    private JLabel lblVAT = null;

    private JLabel lblDilapidation = null;

    private JLabel lblSelfInsurance = null;

    private JLabel lblExpertCost = null;

    private JLabel lblFixingCost = null;

    private JLabel lblCompanyFixingCost = null;

    private JLabel lblLocationDebt = null;

    private JLabel lblCompanyLocationDebt = null;

    private JLabel lblGuarding = null;

    private JLabel lblTotalCost = null;

    private JLabel lblTotalInsurance = null;

    /**
     * This field and the fifteen amount fields after it carry no input filter; save turns empty
     * text into 0.0 and parses any other text with Float.valueOf.
     */
    private JTextField txtRcCost = null;

    private JTextField txtRcExcess = null;

    private JTextField txtInsuranceRecourse = null;

    private JTextField txtCompanyRecourse = null;

    private JTextField txtDamageExcess = null;

    private JTextField txtVAT = null;

    private JTextField txtDilapidation = null;

    private JTextField txtSelfInsurance = null;

    private JTextField txtExpertCost = null;

    private JTextField txtFixingCost = null;

    private JTextField txtCompanyFixingCost = null;

    private JTextField txtLocationDebt = null;

    private JTextField txtCompanyLocationDebt = null;

    private JTextField txtGuarding = null;

    private JTextField txtTotalCost = null;

    private JTextField txtTotalInsurance = null;

    private JPanel pnlInjuried = null;

    /**
     * Gates two things: btnInjured is enabled once this box is ticked, and save writes the injured
     * rows only while it is ticked.
     */
    private JCheckBox cbInjury = null;

    private JScrollPane jspList = null;

    private JTable tblInjuried = null;

    private JButton btnInjured = null;

    private JScrollPane jspAction = null;

    private JTable tblAction = null;

    private JButton btnAction = null;

    private JScrollPane jspRepair = null;

    private JTable tblRepair = null;

    private JButton btnRepair = null;

    /**
     * @see java.awt.Window#dispose()
     */
    @Override
    public void dispose() {
        // Logs the close before delegating; the quit button and a successful save both end the
        // dialog through this method.
        TimsLogger.verbose("#DialogAccident.dispose()#");
        super.dispose();
    }

    public DialogAccident(final Frame owner) {
        // The whole widget tree is built by initialize before the visit is recorded, so an
        // exception while building (for example a missing icon resource) stops construction before
        // TimsSession sees the visit.
        super(owner);
        TimsLogger.verbose("#DialogAccident()#");
        this.initialize();
        // The visit is recorded under the fully qualified class name of this dialog.
        TimsSession.getInstance().addVisit(this.getClass().getName());
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // Default size is 660 by 685; users allowed to add ACCIDENT_FINANCIAL get 860 pixels of
        // width so the financial panel fits beside the form.
        int height = 685, width = 660;
        if (ConnexionSettings.getInstance().isAjoutable("ACCIDENT_FINANCIAL")) {
            width = 860;
        }
        // Small screens cap both sizes. Example: a screen 600 pixels tall with the financial
        // permission gives 800 by 600 instead of 860 by 685; without the permission it gives 660
        // by 600, since 660 is under the 800 cap. A screen 601 pixels or taller keeps the
        // defaults.
        if (Toolkit.getDefaultToolkit().getScreenSize().height <= 600) {
            height = 600;
            if (width > 800) {
                width = 800;
            }
        }
        this.setSize(width, height);
        // Centering relies on the size already being set, so setSize has to come before this call.
        this.setLocationRelativeTo(this.getParent());
        this.setTitle(LanguageTranslator.getString("accident"));
        // The scroll pane, not the panel, becomes the content pane, so a window smaller than the
        // panel's preferred size (for example 600 high against 640) scrolls instead of squeezing
        // the fields.
        this.setContentPane(this.getJspContentPane());
    }

    /**
     * This method initializes jspContentPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJspContentPane() {
        // Same lazy pattern as every getter here: create once, cache in the field, return the
        // cached instance on later calls, so each component is added to exactly one parent.
        if (this.jspContentPane == null) {
            this.jspContentPane = new JScrollPane();
            this.jspContentPane.setViewportView(this.getJContentPane());
        }
        return this.jspContentPane;
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (this.jContentPane == null) {
            // Each child gets its own constraints object from Fonctions.getGridBagConstraints; the
            // position of each panel comes from these constraints, not from the order of the add
            // calls.
            final GridBagConstraints gcbFinancial = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.VERTICAL, -1, new Insets(5, 2, 5, 5));
            final GridBagConstraints gcbPnlContent = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 2));
            final GridBagConstraints gcbPnlBtn = Fonctions.getGridBagConstraints(0, 1, 1, 2, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 5, 5, 5));

            this.jContentPane = new JPanel();
            // Preferred width follows the same ACCIDENT_FINANCIAL permission as initialize: 820
            // with it and 660 without, always 640 high. The financial panel is built and added in
            // both cases.
            if (ConnexionSettings.getInstance().isAjoutable("ACCIDENT_FINANCIAL")) {
                this.jContentPane.setPreferredSize(new Dimension(820, 640));
            } else {
                this.jContentPane.setPreferredSize(new Dimension(660, 640));
            }
            this.jContentPane.setLayout(new GridBagLayout());
            this.jContentPane.add(this.getPnlBtn(), gcbPnlBtn);
            this.jContentPane.add(this.getPnlContent(), gcbPnlContent);
            this.jContentPane.add(this.getPnlFinancial(), gcbFinancial);
        }
        return this.jContentPane;
    }

    /**
     * This method initializes pnlBtn
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlBtn() {
        if (this.pnlBtn == null) {
            // Both buttons share one row; only the quit button has a weight in the helper call, so
            // it is the one that takes up the spare horizontal room.
            final GridBagConstraints gcbQuit = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, -1, GridBagConstraints.EAST, new Insets(2, 0, 2, 5));
            final GridBagConstraints gcbSave = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, -1, GridBagConstraints.EAST, new Insets(2, 0, 2, 5));

            this.pnlBtn = new JPanel();
            this.pnlBtn.setLayout(new GridBagLayout());
            this.pnlBtn.add(this.getBtnQuitter(), gcbQuit);
            this.pnlBtn.add(this.getBtnEnregistrer(), gcbSave);
        }
        return this.pnlBtn;
    }

    /**
     * This method initializes btnQuitter
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnQuitter() {
        if (this.btnQuitter == null) {
            this.btnQuitter = new JButton();
            this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
            this.btnQuitter.addActionListener(new ActionListener() {

                /*
                 * (non-Javadoc)
                 * @see
                 * java.awt.event.ActionListener#actionPerformed(java.awt.event
                 * .ActionEvent)
                 */
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Closes without saving anything; no transaction is open at this point,
                    // because save opens and closes its own transaction before returning.
                    DialogAccident.this.dispose();
                }
            });
        }
        return this.btnQuitter;
    }

    /**
     * This method initializes btnEnregistrer
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnEnregistrer() {
        if (this.btnEnregistrer == null) {
            this.btnEnregistrer = new JButton();
            this.btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            this.btnEnregistrer.addActionListener(new ActionListener() {

                /*
                 * (non-Javadoc)
                 * @see
                 * java.awt.event.ActionListener#actionPerformed(java.awt.event
                 * .ActionEvent)
                 */
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // save performs validation, persistence, the messages and the closing itself;
                    // the listener adds nothing around it.
                    DialogAccident.this.save();
                }
            });
        }
        return this.btnEnregistrer;
    }

    /**
     * This method initializes cbAgency
     * 
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbAgency() {
        if (this.cbAgency == null) {
            this.cbAgency = new JFittedComboBox();
            // Caps the combo width so long agency names cannot widen the first column of the form.
            this.cbAgency.setMaxWidth(170);
            // The list gets a leading select entry labelled from generics.select; check treats a
            // selected key of 0 as no agency chosen.
            this.cbAgency.setModel(new ComboBoxModel(Agence.getList(), true, LanguageTranslator.getString("generics.select")));
            this.cbAgency.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Reads the key of the newly chosen agency and rebuilds the dependent combos
                    // from it. A new model drops the previous selection, so the user has to choose
                    // the driver again after each agency change. Example: going back to the select
                    // entry gives key 0, and the drivers are reloaded with Conducteur.loadList(0).
                    final int cleAgence = ((ComboBoxModel) DialogAccident.this.getCbAgency().getModel()).getSelectedCle();
                    DialogAccident.this.getCbDriver().setModel(new ComboBoxModel(Conducteur.loadList(cleAgence), true, LanguageTranslator.getString("generics.select")));
                    // The vehicle list follows the agency only when the system property company
                    // equals "scan.vehicle.enlarge"; in every other case the vehicle combo keeps
                    // the list it was created with.
                    if (System.getProperty("company", "PGH").equals("scan.vehicle.enlarge")) {
                        DialogAccident.this.getCbVehicle().setModel(new ComboBoxModel(Vehicule.loadList(cleAgence), true, LanguageTranslator.getString("generics.select")));
                    }
                    // Garages are reloaded only while restriction is on, using the same
                    // Garage.loadList(key, false) call as the cbRestrictGarage listener, so both
                    // paths give the same list for the same agency.
                    if (DialogAccident.this.getCbRestrictGarage().isSelected()) {
                        DialogAccident.this.getCbGarage().setModel(new ComboBoxModel(Garage.loadList(cleAgence, false), true, LanguageTranslator.getString("generics.select")));
                    }
                }
            });
        }
        return this.cbAgency;
    }

    /**
     * This method initializes cbDriver
     * 
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbDriver() {
        if (this.cbDriver == null) {
            this.cbDriver = new JFittedComboBox();
            this.cbDriver.setMaxWidth(170);
            // Starts with the full list from Conducteur.getList rather than a list filtered by
            // agency; the first agency change replaces this model.
            this.cbDriver.setModel(new ComboBoxModel(Conducteur.getList(), true, LanguageTranslator.getString("generics.select")));
        }
        return this.cbDriver;
    }

    /**
     * This method initializes cbVehicle
     * 
     * @return
     */
    private JFittedComboBox getCbVehicle() {
        if (this.cbVehicle == null) {
            this.cbVehicle = new JFittedComboBox();
            this.cbVehicle.setMaxWidth(170);
            // Initial vehicle list is loaded with key 0, the same key check rejects as a
            // selection.
            this.cbVehicle.setModel(new ComboBoxModel(Vehicule.loadList(0), true, LanguageTranslator.getString("generics.select")));
        }
        return this.cbVehicle;
    }

    /**
     * This method initializes cbGarage
     * 
     * @return
     */
    private JFittedComboBox getCbGarage() {
        if (this.cbGarage == null) {
            this.cbGarage = new JFittedComboBox();
            this.cbGarage.setMaxWidth(120);
            // Initial garages come from Garage.getList; toggling cbRestrictGarage later replaces
            // this model with Garage.loadList results.
            this.cbGarage.setModel(new ComboBoxModel(Garage.getList(), true, LanguageTranslator.getString("generics.select")));
        }
        return this.cbGarage;
    }

    /**
     * This method initialises cbRestrictGarage
     * 
     * @return
     */
    private JCheckBox getCbRestrictGarage() {
        if (this.cbRestrictGarage == null) {
            this.cbRestrictGarage = new JCheckBox(LanguageTranslator.getString("accident.restrictGarage"));
            this.cbRestrictGarage.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(final ItemEvent e) {
                    ComboBoxModel to = null;
                    // Checked: loads the garages for the agency key currently selected. Unchecked:
                    // loads them with key 0. Both branches build a fresh model with the select
                    // entry first, so whatever garage was chosen is reset.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        final int selected = ((ComboBoxModel) DialogAccident.this.getCbAgency().getModel()).getSelectedCle();
                        to = new ComboBoxModel(Garage.loadList(selected, false), true, LanguageTranslator.getString("generics.select"));
                    } else {
                        to = new ComboBoxModel(Garage.loadList(0, false), true, LanguageTranslator.getString("generics.select"));
                    }
                    // Reads the field directly. It is already set at this point, because
                    // getPnlGarage adds getCbGarage before getCbRestrictGarage and this listener
                    // fires only when the box is toggled.
                    DialogAccident.this.cbGarage.setModel(to);
                }
            });
        }
        return this.cbRestrictGarage;
    }

    /**
     * This method initializes txtNumber
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtNumber() {
        if (this.txtNumber == null) {
            this.txtNumber = new JTextField();
        }
        return this.txtNumber;
    }

    /**
     * This method initializes txtInsuranceNumber
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtInsuranceNumber() {
        if (this.txtInsuranceNumber == null) {
            this.txtInsuranceNumber = new JTextField();
        }
        return this.txtInsuranceNumber;
    }

    /**
     * This method initializes txtInsuranceType
     * 
     * @return
     */
    private JTextField getTxtInsuranceType() {
        if (this.txtInsuranceType == null) {
            this.txtInsuranceType = new JTextField();
        }
        return this.txtInsuranceType;
    }

    /**
     * This method initializes txtInsuranceCode
     * 
     * @return
     */
    private JTextField getTxtInsuranceCode() {
        if (this.txtInsuranceCode == null) {
            this.txtInsuranceCode = new JTextField();
        }
        return this.txtInsuranceCode;
    }

    /**
     * This method initializes txtConventionType
     * 
     * @return
     */
    private JTextField getTxtConventionType() {
        if (this.txtConventionType == null) {
            this.txtConventionType = new JTextField();
        }
        return this.txtConventionType;
    }

    /**
     * This method initializes txtPlace
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtPlace() {
        if (this.txtPlace == null) {
            this.txtPlace = new JTextField();
        }
        return this.txtPlace;
    }

    /**
     * This method initializes txtDate
     * 
     * @return fr.bradevio.component.JTextDate
     */
    private JTextDate getTxtDate() {
        if (this.txtDate == null) {
            this.txtDate = new JTextDate();
            // Preferred 70 and minimum 60 pixels wide, so the date keeps a usable width when the
            // form is squeezed.
            this.txtDate.setPreferredSize(new Dimension(70, 20));
            this.txtDate.setMinimumSize(new Dimension(60, 20));
            this.txtDate.addMouseListener(new MouseAdapter() {

                /*
                 * (non-Javadoc)
                 * @see
                 * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent
                 * )
                 */
                @Override
                public void mouseClicked(final MouseEvent e) {
                    // Any click in the field opens the calendar from Fonctions.afficheCalendrier,
                    // bound to this same field so the picked date lands in it.
                    Fonctions.afficheCalendrier(DialogAccident.this.getTxtDate());
                }
            });
        }
        return this.txtDate;
    }

    /**
     * This method initializes txtHour
     * 
     * @return
     */
    private JTextHour getTxtHour() {
        if (this.txtHour == null) {
            this.txtHour = new JTextHour();
        }
        return this.txtHour;
    }

    /**
     * This method initializes txtDescription
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getTxtDescription() {
        if (this.txtDescription == null) {
            this.txtDescription = new JTextArea();
        }
        return this.txtDescription;
    }

    /**
     * This method initializes txtGarageIn
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtGarageIn() {
        if (this.txtGarageIn == null) {
            this.txtGarageIn = new JTextField();
            // Minimum, preferred and maximum are all 70 by 20, so GridBagLayout can neither
            // stretch nor shrink this field.
            this.txtGarageIn.setMinimumSize(new Dimension(70, 20));
            this.txtGarageIn.setPreferredSize(new Dimension(70, 20));
            this.txtGarageIn.setMaximumSize(new Dimension(70, 20));
            this.txtGarageIn.addMouseListener(new MouseAdapter() {

                /*
                 * (non-Javadoc)
                 * @see
                 * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent
                 * )
                 */
                @Override
                public void mouseClicked(final MouseEvent e) {
                    // A click opens the same calendar helper as the accident date, targeting this
                    // field.
                    Fonctions.afficheCalendrier(DialogAccident.this.getTxtGarageIn());
                }
            });
        }
        return this.txtGarageIn;
    }

    /**
     * This method initializes txtGarageHour
     * 
     * @return
     */
    private JTextHour getTxtGarageHour() {
        if (this.txtGarageHour == null) {
            this.txtGarageHour = new JTextHour();
        }
        return this.txtGarageHour;
    }

    /**
     * This method initializes txtGarageOut
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getTxtGarageOut() {
        if (this.txtGarageOut == null) {
            this.txtGarageOut = new JTextField();
            // Same fixed 70 by 20 sizing as the garage entry field.
            this.txtGarageOut.setMinimumSize(new Dimension(70, 20));
            this.txtGarageOut.setPreferredSize(new Dimension(70, 20));
            this.txtGarageOut.setMaximumSize(new Dimension(70, 20));
            this.txtGarageOut.addMouseListener(new MouseAdapter() {

                /*
                 * (non-Javadoc)
                 * @see
                 * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent
                 * )
                 */
                @Override
                public void mouseClicked(final MouseEvent e) {
                    Fonctions.afficheCalendrier(DialogAccident.this.getTxtGarageOut());
                }
            });
        }
        return this.txtGarageOut;
    }

    /**
     * This method initializes cbType
     * 
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbType() {
        if (this.cbType == null) {
            // Items come from Accident.TYPE_WORDING. Save passes the selected index, not the text,
            // so the stored type depends on the order of that array.
            this.cbType = new JFittedComboBox(Accident.TYPE_WORDING);
            this.cbType.setMaxWidth(150);
        }
        return this.cbType;
    }

    /**
     * This method initializes cbResponsability
     * 
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbResponsability() {
        if (this.cbResponsability == null) {
            // Items come from Accident.RESPONSABILITY_WORDING; as with cbType, save stores the
            // selected index.
            this.cbResponsability = new JFittedComboBox(Accident.RESPONSABILITY_WORDING);
            this.cbResponsability.setMaxWidth(150);
        }
        return this.cbResponsability;
    }

    /**
     * This method initialises cbInjury
     * 
     * @return
     */
    private JCheckBox getCbInjury() {
        if (this.cbInjury == null) {
            this.cbInjury = new JCheckBox(LanguageTranslator.getString("generics.injuried"));
            this.cbInjury.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(final ItemEvent e) {
                    // The selection state is read from the box rather than from the event.
                    // btnInjured starts disabled, so injured rows can be added only after the box
                    // has been ticked once.
                    if (DialogAccident.this.getCbInjury().isSelected()) {
                        DialogAccident.this.getBtnInjured().setEnabled(true);
                    }
                }
            });
        }
        return this.cbInjury;
    }

    /**
     * This method initialises cbSteal
     * 
     * @return
     */
    private JCheckBox getCbSteal() {
        if (this.cbSteal == null) {
            this.cbSteal = new JCheckBox(LanguageTranslator.getString("accident.steal"));
        }
        return this.cbSteal;
    }

    /**
     * This method initialises cbBigDamages
     * 
     * @return
     */
    private JCheckBox getCbBigDamages() {
        if (this.cbBigDamages == null) {
            this.cbBigDamages = new JCheckBox(LanguageTranslator.getString("accident.bigDamages"));
            this.cbBigDamages.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(final ItemEvent e) {
                }
            });
        }
        return this.cbBigDamages;
    }

    /**
     * This method displays a warning when the bigDamages CB is checked on save
     */
    private void showWarning() {
        // Called by save after check has passed and before the transaction starts. The dialog is
        // modal, so saving waits until the user dismisses it and then continues; the warning never
        // cancels the save.
        JOptionPane.showMessageDialog(this, LanguageTranslator.getString("accident.bigDamagesChecked"), LanguageTranslator.getString("generics.warning"), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * This method initialises cbInTraffic
     * 
     * @return
     */
    private JCheckBox getCbInTraffic() {
        if (this.cbInTraffic == null) {
            this.cbInTraffic = new JCheckBox(LanguageTranslator.getString("accident.inTraffic"));
            // Starts selected, which matches the default editable state of txtNumber, so the check
            // box and the field agree before the first toggle.
            this.cbInTraffic.setSelected(true);
            this.cbInTraffic.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(final ItemEvent e) {
                    // txtNumber is editable only while this box is selected; deselecting it blocks
                    // typing but keeps any text already entered, and that text is still validated
                    // and saved.
                    DialogAccident.this.getTxtNumber().setEditable(e.getStateChange() == ItemEvent.SELECTED);
                }
            });
        }
        return this.cbInTraffic;
    }

    /**
     * This method initialises cbTowing
     * 
     * @return
     */
    private JCheckBox getCbTowing() {
        if (this.cbTowing == null) {
            this.cbTowing = new JCheckBox(LanguageTranslator.getString("accident.towing"));
        }
        return this.cbTowing;
    }

    /**
     * This method initializes jspList
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJspList() {
        if (this.jspList == null) {
            this.jspList = new JScrollPane();
            // The injured table is wrapped so that its rows scroll inside the injury panel.
            this.jspList.setViewportView(this.getTblInjuried());
        }
        return this.jspList;
    }

    /**
     * This method initializes tblInjuried
     * 
     * @return javax.swing.JTable
     */
    private JTable getTblInjuried() {
        if (this.tblInjuried == null) {
            this.tblInjuried = new JTable();
            // The model is a TMInjuried; save and the add button both cast the table model back to
            // this type.
            this.tblInjuried.setModel(new TMInjuried());
        }
        return this.tblInjuried;
    }

    /**
     * This method initialises btnInjured
     * 
     * @return
     */
    private JButton getBtnInjured() {
        if (this.btnInjured == null) {
            this.btnInjured = new JButton();
            // The icon path is read from Transport.res under the key icone_cliq and loaded from
            // the class path. If the resource is missing, the URL is null and the ImageIcon
            // constructor throws, which aborts building the dialog. btnRepair and btnAction load
            // their icons the same way.
            this.btnInjured.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
            this.btnInjured.setMinimumSize(new Dimension(20, 20));
            // Disabled until cbInjury is ticked.
            this.btnInjured.setEnabled(false);
            this.btnInjured.addActionListener(new ActionListener() {

                // Adds a new row to the injured model only; nothing reaches the database until
                // save walks the model's data.
                @Override
                public void actionPerformed(final ActionEvent e) {
                    ((TMInjuried) DialogAccident.this.getTblInjuried().getModel()).addLine();
                }
            });
        }
        return this.btnInjured;
    }

    /**
     * This method initialises pnlContent
     * 
     * @return
     */
    private JPanel getPnlContent() {
        if (this.pnlContent == null) {
            // Labels are created here instead of in getters, so these label fields stay null until
            // this method has run.
            this.lblDate = new JLabel(LanguageTranslator.getString("accident.date"));
            this.lblHour = new JLabel(LanguageTranslator.getString("generics.hour"));
            this.lblAgency = new JLabel(LanguageTranslator.getString("generics.agency"));
            this.lblDriver = new JLabel(LanguageTranslator.getString("generics.driver"));
            this.lblVehicle = new JLabel(LanguageTranslator.getString("generics.vehicle"));
            this.lblNumber = new JLabel(LanguageTranslator.getString("accident.identification"));
            this.lblInsuranceNumber = new JLabel(LanguageTranslator.getString("accident.insuranceNumber"));
            this.lblPlace = new JLabel(LanguageTranslator.getString("accident.place"));
            this.lblType = new JLabel(LanguageTranslator.getString("accident.type"));
            this.lblResponsability = new JLabel(LanguageTranslator.getString("generics.responsability"));
            this.lblInsuranceType = new JLabel(LanguageTranslator.getString("accident.insuranceType"));
            this.lblInsuranceCode = new JLabel(LanguageTranslator.getString("accident.insuranceCode"));
            this.lblConventionType = new JLabel(LanguageTranslator.getString("accident.conventionType"));

            // Each grid cell has its own constraints object. Labels are anchored WEST and editors
            // CENTER, and the Insets leave a 5-pixel gap on the right of each cell.
            final GridBagConstraints gcbLblAgency = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbCbAgency = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblDate = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtDate = Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblDriver = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbCbDriver = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblHour = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtHour = Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblVehicle = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbCbVehicle = Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblNumber = Fonctions.getGridBagConstraints(2, 2, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtNumber = Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblResp = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbCbResp = Fonctions.getGridBagConstraints(1, 3, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblINumber = Fonctions.getGridBagConstraints(2, 3, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtINumber = Fonctions.getGridBagConstraints(3, 3, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblType = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbCbType = Fonctions.getGridBagConstraints(1, 4, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblPlace = Fonctions.getGridBagConstraints(2, 4, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtPlace = Fonctions.getGridBagConstraints(3, 4, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblInsType = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtInsType = Fonctions.getGridBagConstraints(1, 5, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblInsCode = Fonctions.getGridBagConstraints(2, 5, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtInsCode = Fonctions.getGridBagConstraints(3, 5, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbLblConvType = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbTxtConvType = Fonctions.getGridBagConstraints(1, 6, 1, 1, 0, 0, 2, GridBagConstraints.CENTER, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbCbInTraffic = Fonctions.getGridBagConstraints(2, 6, 1, 2, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            // Constraints for the sub-panels placed below the paired fields: check boxes, actions
            // table, description, garage section and injured table.
            final GridBagConstraints gcbPnlCb = Fonctions.getGridBagConstraints(0, 7, 1, 1, 0, 0, 2, -1, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbPnlAction = Fonctions.getGridBagConstraints(1, 7, 1, 3, 0, 0, 1, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbPnlDesc = Fonctions.getGridBagConstraints(0, 8, 1, 4, 1, 1, 1, -1, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbPnlGarage = Fonctions.getGridBagConstraints(0, 9, 1, 4, 0, 0, 1, GridBagConstraints.WEST, new Insets(1, 5, 0, 5));
            final GridBagConstraints gcbPnlInjury = Fonctions.getGridBagConstraints(0, 10, 1, 4, 1, 1, 1, -1, new Insets(1, 0, 0, 5));
            final GridBagConstraints gcbCbSteal = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 0, 5));
            final GridBagConstraints gcbCbBigDamages = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 0, 5));
            final GridBagConstraints gcbCbTowing = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 0, 5));

            // Groups the theft, large-damage and towing check boxes in their own small grid so
            // they stack together inside one cell of the form.
            final JPanel pnlCb = new JPanel(new GridBagLayout());
            pnlCb.add(this.getCbSteal(), gcbCbSteal);
            pnlCb.add(this.getCbBigDamages(), gcbCbBigDamages);
            pnlCb.add(this.getCbTowing(), gcbCbTowing);

            final JPanel pnlDate = new JPanel(new GridBagLayout());
            pnlDate.add(this.lblDate, gcbLblDate);
            pnlDate.add(this.getTxtDate(), gcbTxtDate);
            pnlDate.add(this.lblHour, gcbLblHour);
            pnlDate.add(this.getTxtHour(), gcbTxtHour);

            // The actions table gets the panel's weight, while the add button has none and is
            // anchored SOUTH, so the button stays small beside the table's lower edge.
            final GridBagConstraints gcbJspAction = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, 1, -1, new Insets(5, 0, 0, 1));
            final GridBagConstraints gcbBtnAction = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, -1, GridBagConstraints.SOUTH, new Insets(0, 0, 2, 1));
            final JPanel pnlAction = new JPanel(new GridBagLayout());
            pnlAction.add(this.getJspAction(), gcbJspAction);
            pnlAction.add(this.getBtnAction(), gcbBtnAction);

            final JPanel pnlDescription = new JPanel(new GridBagLayout());
            // The description area sits in a scroll pane with the vertical bar always visible, so
            // the layout does not jump when the text grows past the visible height.
            final JScrollPane jsp = new JScrollPane();
            jsp.setViewportView(this.getTxtDescription());
            jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            final GridBagConstraints gcbTxtDescription = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, 1, -1, new Insets(0, 5, 5, 5));
            pnlDescription.setBorder(new TitledBorder(LanguageTranslator.getString("accident.description")));
            pnlDescription.add(jsp, gcbTxtDescription);

            // Every component with its own constraints is added to this grid; the position comes
            // from the constraints, so the add order can change without moving anything.
            this.pnlContent = new JPanel();
            this.pnlContent.setLayout(new GridBagLayout());
            this.pnlContent.add(this.lblDate, gcbLblDate);
            this.pnlContent.add(this.getTxtDate(), gcbTxtDate);
            this.pnlContent.add(this.lblHour, gcbLblHour);
            this.pnlContent.add(this.getTxtHour(), gcbTxtHour);
            this.pnlContent.add(this.lblAgency, gcbLblAgency);
            this.pnlContent.add(this.getCbAgency(), gcbCbAgency);
            this.pnlContent.add(this.lblDriver, gcbLblDriver);
            this.pnlContent.add(this.getCbDriver(), gcbCbDriver);
            this.pnlContent.add(this.lblVehicle, gcbLblVehicle);
            this.pnlContent.add(this.getCbVehicle(), gcbCbVehicle);
            this.pnlContent.add(this.lblNumber, gcbLblNumber);
            this.pnlContent.add(this.getTxtNumber(), gcbTxtNumber);
            this.pnlContent.add(this.lblInsuranceNumber, gcbLblINumber);
            this.pnlContent.add(this.getTxtInsuranceNumber(), gcbTxtINumber);
            this.pnlContent.add(this.lblPlace, gcbLblPlace);
            this.pnlContent.add(this.getTxtPlace(), gcbTxtPlace);
            this.pnlContent.add(this.lblType, gcbLblType);
            this.pnlContent.add(this.getCbType(), gcbCbType);
            this.pnlContent.add(this.lblResponsability, gcbLblResp);
            this.pnlContent.add(this.getCbResponsability(), gcbCbResp);
            this.pnlContent.add(pnlCb, gcbPnlCb);
            this.pnlContent.add(pnlAction, gcbPnlAction);
            this.pnlContent.add(pnlDescription, gcbPnlDesc);
            this.pnlContent.add(this.getPnlGarage(), gcbPnlGarage);
            this.pnlContent.add(this.getPnlInjuried(), gcbPnlInjury);
            this.pnlContent.add(this.lblInsuranceType, gcbLblInsType);
            this.pnlContent.add(this.getTxtInsuranceType(), gcbTxtInsType);
            this.pnlContent.add(this.lblInsuranceCode, gcbLblInsCode);
            this.pnlContent.add(this.getTxtInsuranceCode(), gcbTxtInsCode);
            this.pnlContent.add(this.lblConventionType, gcbLblConvType);
            this.pnlContent.add(this.getTxtConventionType(), gcbTxtConvType);
            this.pnlContent.add(this.getCbInTraffic(), gcbCbInTraffic);
        }
        return this.pnlContent;
    }

    /**
     * This method initializes pnlInjuried
     * 
     * @return
     */
    private JPanel getPnlInjuried() {
        if (this.pnlInjuried == null) {
            this.pnlInjuried = new JPanel(new GridBagLayout());
            // cbInjury goes into the panel's border, given to CheckBoxBorder together with the
            // panel and a one-pixel line in the activeCaption colour, instead of being added as a
            // child with constraints.
            final CheckBoxBorder border = new CheckBoxBorder(this.getCbInjury(), this.pnlInjuried, BorderFactory.createLineBorder(SystemColor.activeCaption, 1));

            final GridBagConstraints gcbJspTbl = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(1, 5, 0, 1));
            // The add button keeps its natural size (NONE) and is anchored SOUTH beside the table,
            // like the buttons of the actions and repair panels.
            final GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.SOUTH, new Insets(0, 0, 2, 1));
            this.pnlInjuried.setBorder(border);
            this.pnlInjuried.add(this.getJspList(), gcbJspTbl);
            this.pnlInjuried.add(this.getBtnInjured(), gcbBtn);
        }
        return this.pnlInjuried;
    }

    /**
     * This method initializes pnlGarage
     * 
     * @return
     */
    private JPanel getPnlGarage() {
        if (this.pnlGarage == null) {
            final GridBagConstraints gcbCbGarage = Fonctions.getGridBagConstraints(0, 0, 1, 4, 0, 0, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbCbRestrict = Fonctions.getGridBagConstraints(0, 1, 1, 4, 0, 0, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbLblGarageIn = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtGarageIn = Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbLblGarageHour = Fonctions.getGridBagConstraints(2, 2, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtGarageHour = Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbPnlRepair = Fonctions.getGridBagConstraints(4, 0, 3, 1, 1, 1, 1, -1, new Insets(5, 0, 0, 1));
            final GridBagConstraints gcbBtnRepair = Fonctions.getGridBagConstraints(5, 0, 3, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.SOUTH, new Insets(0, 0, 2, 1));
            this.lblGarageIn = new JLabel(LanguageTranslator.getString("accident.garageIn"));
            this.lblGarageHour = new JLabel(LanguageTranslator.getString("generics.hour"));
            this.lblGarageOut = new JLabel(LanguageTranslator.getString("accident.garageOut"));

            this.pnlGarage = new JPanel(new GridBagLayout());
            // Width 0 together with a fixed height of 120 for minimum, maximum, preferred and
            // current size keeps the garage section from growing vertically, while the outer
            // constraints decide its width.
            this.pnlGarage.setMaximumSize(new Dimension(0, 120));
            this.pnlGarage.setMinimumSize(new Dimension(0, 120));
            this.pnlGarage.setPreferredSize(new Dimension(0, 120));
            this.pnlGarage.setSize(new Dimension(0, 120));
            // Titled border around the garage combo, restriction box, entry date and hour, and the
            // repair table.
            this.pnlGarage.setBorder(new TitledBorder(LanguageTranslator.getString("generics.garage")));
            this.pnlGarage.add(this.getCbGarage(), gcbCbGarage);
            this.pnlGarage.add(this.getCbRestrictGarage(), gcbCbRestrict);
            this.pnlGarage.add(this.lblGarageIn, gcbLblGarageIn);
            this.pnlGarage.add(this.getTxtGarageIn(), gcbTxtGarageIn);
            this.pnlGarage.add(this.lblGarageHour, gcbLblGarageHour);
            this.pnlGarage.add(this.getTxtGarageHour(), gcbTxtGarageHour);
            // The repair table and its add button sit to the right of the garage fields in the
            // same titled panel.
            this.pnlGarage.add(this.getJspRepair(), gcbPnlRepair);
            this.pnlGarage.add(this.getBtnRepair(), gcbBtnRepair);
        }
        return this.pnlGarage;
    }

    /**
     * This method initializes jspRepair
     * 
     * @return
     */
    private JScrollPane getJspRepair() {
        if (this.jspRepair == null) {
            this.jspRepair = new JScrollPane();
            // Same wrapper pattern as the injured and actions tables, so the repair rows scroll
            // inside the garage panel.
            this.jspRepair.setViewportView(this.getTblRepair());
        }
        return this.jspRepair;
    }

    /**
     * This method initializes tblRepair
     * 
     * @return
     */
    private JTable getTblRepair() {
        if (this.tblRepair == null) {
            this.tblRepair = new JTable();
            // The model is a TMRepair; save reads its rows and writes each one with the garage and
            // entry timestamp taken from the form.
            this.tblRepair.setModel(new TMRepair());
        }
        return this.tblRepair;
    }

    /**
     * This method initializes btnRepair
     * 
     * @return
     */
    private JButton getBtnRepair() {
        if (this.btnRepair == null) {
            this.btnRepair = new JButton();
            // Same icon loading as btnInjured, with the same dependency on the icone_cliq resource
            // existing.
            this.btnRepair.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
            this.btnRepair.setMinimumSize(new Dimension(20, 20));
            this.btnRepair.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    ((TMRepair) DialogAccident.this.getTblRepair().getModel()).addLine();
                }
            });
        }
        return this.btnRepair;
    }

    /**
     * This method initializes jspAction
     * 
     * @return
     */
    private JScrollPane getJspAction() {
        if (this.jspAction == null) {
            this.jspAction = new JScrollPane();
            this.jspAction.setViewportView(this.getTblAction());
        }
        return this.jspAction;
    }

    /**
     * This method initializes tblAction
     * 
     * @return
     */
    private JTable getTblAction() {
        if (this.tblAction == null) {
            this.tblAction = new JTable();
            // The model is a TMAccidentAction; each row keeps its own user id, insertion date and
            // purpose, which save passes back unchanged.
            this.tblAction.setModel(new TMAccidentAction());
        }
        return this.tblAction;
    }

    /**
     * This method initializes btnAction
     * 
     * @return
     */
    private JButton getBtnAction() {
        if (this.btnAction == null) {
            this.btnAction = new JButton();
            // Same icon and the same 20 by 20 minimum as the other add buttons, keeping the three
            // table panels alike.
            this.btnAction.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
            this.btnAction.setMinimumSize(new Dimension(20, 20));
            this.btnAction.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    ((TMAccidentAction) DialogAccident.this.getTblAction().getModel()).addLine();
                }
            });
        }
        return this.btnAction;
    }

    /**
     * This method save the current accident and its dependent objects into the
     * DB
     */
    private void save() {
        // All three tables are passed to Fonctions.commit before validation and before their
        // models are read further down, so the rows read for saving match what the tables show.
        Fonctions.commit(this.getTblInjuried());
        Fonctions.commit(this.getTblRepair());
        Fonctions.commit(this.getTblAction());
        // On a validation failure save returns before any transaction starts, leaving the
        // highlighted fields and their tooltips for the user to correct.
        if (!this.check()) {
            return;
        }
        // The large-damage warning only informs; once it is dismissed the save goes on.
        if (this.getCbBigDamages().isSelected()) {
            this.showWarning();
        }
        // From here on every exit has to end the transaction: the NumberFormatException branch and
        // the final if/else each call rollback or commit.
        Transport.bdd.startTransaction();
        // A new Accident is filled by compareAndUpdate; the injured, action and repair rows below
        // then use toSave.getId() as their accident reference, so they must be written after it.
        final Accident toSave = new Accident();

        // Date text, a space, then hour text. Example: a 10-character date and the hour 14h30 give
        // a 16-character string matching dd/MM/yyyy HH'h'mm.
        final String date = new StringBuilder(String.valueOf(this.getTxtDate().getText())).append(" ").append(this.getTxtHour().getText()).toString();
        // Built the same way as the accident moment, but it may be incomplete: with an empty hour
        // it is 11 characters, and with both parts empty it is a single space.
        String garageIn = new StringBuilder(String.valueOf(this.getTxtGarageIn().getText())).append(" ").append(this.getTxtGarageHour().getText()).toString();

        boolean saved;
        // The try covers only building and sending the accident's arguments, which is where
        // Float.valueOf can fail; the child writes below report failure through return values
        // instead.
        try {
            // Arguments in order: number, insurance number, agency, driver and vehicle keys, the
            // parsed accident moment, place, type index, injury, theft, description, large damage,
            // responsibility index, garage key, garage entry (parsed only when exactly 16
            // characters, else null), exit date, towing, sixteen amounts, a literal true, the
            // traffic flag, insurance type, convention type, insurance code and null. Each amount
            // is 0.0 for empty text; "1200.5" gives 1200.5, while "12,5" throws
            // NumberFormatException.
            saved =
            toSave.compareAndUpdate(this.getTxtNumber().getText(), this.getTxtInsuranceNumber().getText(), ((ComboBoxModel) this.getCbAgency().getModel()).getSelectedCle(), ((ComboBoxModel) this
                .getCbDriver().getModel()).getSelectedCle(), ((ComboBoxModel) this.getCbVehicle().getModel()).getSelectedCle(), ConversionTime.stringToDate(date, "dd/MM/yyyy HH'h'mm"), this
                .getTxtPlace().getText(), this.getCbType().getSelectedIndex(), this.getCbInjury().isSelected(), this.getCbSteal().isSelected(), this.getTxtDescription().getText(), this
                .getCbBigDamages().isSelected(), this.getCbResponsability().getSelectedIndex(), ((ComboBoxModel) this.getCbGarage().getModel()).getSelectedCle(), (garageIn.length() == 16 ? ConversionTime
                .stringToDate(garageIn, "dd/MM/yyyy HH'h'mm") : null), ConversionTime.stringToDate(this.getTxtGarageOut().getText(), "dd/MM/yyyy"), this.getCbTowing().isSelected(), (this
                .getTxtRcCost().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtRcCost().getText()).floatValue()), (this.getTxtRcExcess().getText().equals("") ? 0.0f
                : Float.valueOf(this.getTxtRcExcess().getText()).floatValue()), (this.getTxtInsuranceRecourse().getText().equals("") ? 0.0f : Float.valueOf(this
                .getTxtInsuranceRecourse().getText()).floatValue()), (this.getTxtCompanyRecourse().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtCompanyRecourse()
                    .getText()).floatValue()), (this.getTxtDamageExcess().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtDamageExcess().getText())
                    .floatValue()), (this.getTxtVAT().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtVAT().getText()).floatValue()), (this.getTxtDilapidation()
                        .getText().equals("") ? 0.0f : Float.valueOf(this.getTxtDilapidation().getText()).floatValue()), (this.getTxtSelfInsurance().getText().equals("") ? 0.0f
                            : Float.valueOf(this.getTxtSelfInsurance().getText()).floatValue()), (this.getTxtExpertCost().getText().equals("") ? 0.0f : Float.valueOf(this
                                .getTxtExpertCost().getText()).floatValue()), (this.getTxtFixingCost().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtFixingCost()
                                    .getText()).floatValue()), (this.getTxtCompanyFixingCost().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtCompanyFixingCost()
                                        .getText()).floatValue()), (this.getTxtLocationDebt().getText().equals("") ? 0.0f : Float.valueOf(this.getTxtLocationDebt().getText()
                                            ).floatValue()), (this.getTxtCompanyLocationDebt().getText().equals("") ? 0.0f : Float.valueOf(this
                                                .getTxtCompanyLocationDebt().getText()).floatValue()), (this.getTxtGuarding().getText().equals("") ? 0.0f : Float.valueOf(this
                                                    .getTxtGuarding().getText()).floatValue()), (this.getTxtTotalCost().getText().equals("") ? 0.0f : Float.valueOf(this
                                                        .getTxtTotalCost().getText()).floatValue()), (this.getTxtTotalInsurance().getText().equals("") ? 0.0f : Float.valueOf(this
                                                            .getTxtTotalInsurance().getText()).floatValue()), true, this.getCbInTraffic().isSelected(), this
                                                                .getTxtInsuranceType().getText(), this.getTxtConventionType().getText(), this.getTxtInsuranceCode().getText(), null);
        } catch (final NumberFormatException ex) {
            // An exception here comes from evaluating the argument list, so compareAndUpdate was
            // never called; rolling back closes the transaction opened above. The dialog stays
            // open with every value the user entered.
            TimsLogger.debug("#DialogAccident.save()# invalid financial value");
            Transport.bdd.rollback();
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.error"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Injured rows are written only when the injury box is ticked; rows left in the table
        // otherwise are ignored. The first row that fails stops the loop and marks the whole save
        // as failed.
        if (this.getCbInjury().isSelected()) {
            final Vector<Injured> injured = ((TMInjuried) this.getTblInjuried().getModel()).getData();
            for (final Injured tmp : injured) {
                if (!tmp.compareAndUpdate(toSave.getId(), tmp.isEmployee(), tmp.getFirstName(), tmp.getLastName(), tmp.getAddress(), tmp.getCity(), tmp.getPostalCode(), tmp.getPhone())) {
                    TimsLogger.debug("#DialogAccident.save()# unable to save Injured");
                    saved = false;
                    break;
                }
            }
        }
        // Actions are always written, with each row's own user id, insertion date and purpose plus
        // the new accident id; an empty table simply skips the loop.
        final Vector<AccidentAction> actions = ((TMAccidentAction) this.getTblAction().getModel()).getData();
        for (final AccidentAction tmp : actions) {
            if (!tmp.compareAndUpdate(tmp.getUserId(), tmp.getInsertionDate(), toSave.getId(), tmp.getPurpose())) {
                TimsLogger.debug("#DialogAccident.save()# unable to save AccidentAction");
                saved = false;
                break;
            }
        }
        final Vector<Repairing> repairs = ((TMRepair) this.getTblRepair().getModel()).getData();
        // The garage key is read once, so every repair row is tied to the garage shown in the
        // combo at save time rather than to a garage of its own.
        final int garageId = ((ComboBoxModel) this.getCbGarage().getModel()).getSelectedCle();
        for (final Repairing tmp : repairs) {
            // Each repair gets the garage entry timestamp reparsed from the joined text with the
            // full pattern, the accident id, the shared garage key, its own purpose and total
            // cost, and 0.0 as the last amount.
            if (!tmp.compareAndUpdate(ConversionTime.stringToDate(garageIn, "dd/MM/yyyy HH'h'mm"), toSave.getId(), garageId, tmp.getPurpose(), tmp.getTotalCost(), 0.0f)) {
                TimsLogger.debug("#DialogAccident.save()# unable to save Repairing");
                saved = false;
                break;
            }
        }
        // saved holds the accident result and then any child failure. The child loops still run
        // when the accident write returned false, but any false value here ends in a rollback.
        if (saved) {
            Transport.bdd.commit();
            // The success message shows the two-line panel from getMessage instead of a plain
            // string.
            JOptionPane.showMessageDialog(this, this.getMessage(), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
            // The report receives one-element vectors built from the object at each combo's
            // selected index; check has already rejected a key of 0 for these three combos.
            final Vector<Agence> agencies = new Vector<Agence>();
            agencies.add((Agence) ((ComboBoxModel) this.getCbAgency().getModel()).getObjectAt(this.getCbAgency().getSelectedIndex()));
            final Vector<Conducteur> drivers = new Vector<Conducteur>();
            drivers.add((Conducteur) ((ComboBoxModel) this.getCbDriver().getModel()).getObjectAt(this.getCbDriver().getSelectedIndex()));
            final Vector<Vehicule> vehicles = new Vector<Vehicule>();
            vehicles.add((Vehicule) ((ComboBoxModel) this.getCbVehicle().getModel()).getObjectAt(this.getCbVehicle().getSelectedIndex()));

            // The report is generated after the commit, and the dialog closes only on this
            // successful path.
            Fonctions.generateReport(toSave, agencies, drivers, vehicles);
            this.dispose();
        } else {
            // On failure everything written in this save is rolled back and the dialog stays open,
            // so the user can correct the data and save again.
            Transport.bdd.rollback();
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.error"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * This method creates a JPanel containing an accident save confirmation
     * message
     * 
     * @return a JPanel containing an accident save confirmation message
     */
    private JPanel getMessage() {
        // BorderLayout stacks the generic success line in NORTH above the accident-specific line
        // in CENTER.
        final JPanel msg = new JPanel(new BorderLayout());
        msg.add(new JLabel(LanguageTranslator.getString("message.saveSucceed")), BorderLayout.NORTH);
        msg.add(new JLabel(LanguageTranslator.getString("accident.saveSucceed")), BorderLayout.CENTER);
        return msg;
    }

    /**
     * This method check whether all the fields are correctly filled
     * 
     * @return <code>false</code> if the fields aren't correctly filled
     */
    private boolean check() {
        // Every rule is evaluated even after one fails, so all invalid fields are marked at once.
        // A failing field gets a pink background and a tooltip; a passing field gets its normal
        // background back (white for text fields, the look-and-feel colour for combos).
        boolean toReturn = true;

        // Identification may hold at most 13 characters: 13 passes, 14 fails. Empty text passes
        // this rule, so the field is optional.
        if (this.getTxtNumber().getText().length() > 13) {
            this.getTxtNumber().setBackground(new Color(255, 192, 203));
            this.getTxtNumber().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "13"));
            toReturn = false;
        } else {
            this.getTxtNumber().setBackground(Color.white);
        }
        // Place is required, but only exactly empty text fails; a single space passes.
        if (this.getTxtPlace().getText().equals("")) {
            this.getTxtPlace().setBackground(new Color(255, 192, 203));
            this.getTxtPlace().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getTxtPlace().setBackground(Color.white);
        }
        // Description follows the same rule as place: empty text fails, anything else passes.
        if (this.getTxtDescription().getText().equals("")) {
            this.getTxtDescription().setBackground(new Color(255, 192, 203));
            this.getTxtDescription().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getTxtDescription().setBackground(Color.white);
        }
        // Empty text is tested first, so getDate is never reached for an empty field. A filled
        // date later than the current moment fails with the afterToday message instead of the
        // fillNeeded one.
        if (this.getTxtDate().getText().equals("") || this.getTxtDate().getDate().after(new Date())) {
            this.getTxtDate().setBackground(new Color(255, 192, 203));
            if (this.getTxtDate().getText().equals("")) {
                this.getTxtDate().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            } else {
                this.getTxtDate().setToolTipText(LanguageTranslator.getString("error.afterToday"));
            }
            toReturn = false;
        } else {
            this.getTxtDate().setBackground(Color.white);
        }
        // Hour validity is decided by JTextHour.isValidHour; an invalid hour gets the same
        // fillNeeded tooltip as a missing one.
        if (!this.getTxtHour().isValidHour()) {
            this.getTxtHour().setBackground(new Color(255, 192, 203));
            this.getTxtHour().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getTxtHour().setBackground(Color.white);
        }
        // A key of 0 counts as no choice. Agency, driver and vehicle are all required, each
        // checked the same way.
        if (((ComboBoxModel) this.getCbAgency().getModel()).getSelectedCle() == 0) {
            this.getCbAgency().setBackground(new Color(255, 192, 203));
            this.getCbAgency().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getCbAgency().setBackground(UIManager.getColor("ComboBox.background"));
        }
        if (((ComboBoxModel) this.getCbDriver().getModel()).getSelectedCle() == 0) {
            this.getCbDriver().setBackground(new Color(255, 192, 203));
            this.getCbDriver().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getCbDriver().setBackground(UIManager.getColor("ComboBox.background"));
        }
        if (((ComboBoxModel) this.getCbVehicle().getModel()).getSelectedCle() == 0) {
            this.getCbVehicle().setBackground(new Color(255, 192, 203));
            this.getCbVehicle().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            this.getCbVehicle().setBackground(UIManager.getColor("ComboBox.background"));
        }
        return toReturn;
    }

    /**
     * This method initializes pnlFinancial
     * 
     * @return
     */
    private JPanel getPnlFinancial() {
        // Sixteen label and field rows: labels in the first column with no weight, fields in the
        // second with the horizontal weight, so the fields take the spare width of the panel.
        if (this.pnlFinancial == null) {
            final GridBagConstraints gcblblRcCost = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtRcCost = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblRcExcess = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtRcExcess = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblInsuranceRecourse = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtInsuranceRecourse = Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblCompanyRecourse = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtCompanyRecourse = Fonctions.getGridBagConstraints(1, 3, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblDamageExcess = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtDamageExcess = Fonctions.getGridBagConstraints(1, 4, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblVAT = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtVAT = Fonctions.getGridBagConstraints(1, 5, 1, 1, 1, 0, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblDilapidation = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtDilapidation = Fonctions.getGridBagConstraints(1, 6, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblSelfInsurance = Fonctions.getGridBagConstraints(0, 7, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtSelfInsurance = Fonctions.getGridBagConstraints(1, 7, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblExpertCost = Fonctions.getGridBagConstraints(0, 8, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtExpertCost = Fonctions.getGridBagConstraints(1, 8, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblFixingCost = Fonctions.getGridBagConstraints(0, 9, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtFixingCost = Fonctions.getGridBagConstraints(1, 9, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblCompanyFixingCost = Fonctions.getGridBagConstraints(0, 10, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtCompanyFixingCost = Fonctions.getGridBagConstraints(1, 10, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblLocationDebt = Fonctions.getGridBagConstraints(0, 11, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtLocationDebt = Fonctions.getGridBagConstraints(1, 11, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblCompanyLocationDebt = Fonctions.getGridBagConstraints(0, 12, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtCompanyLocationDebt = Fonctions.getGridBagConstraints(1, 12, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcblblGuarding = Fonctions.getGridBagConstraints(0, 13, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtGuarding = Fonctions.getGridBagConstraints(1, 13, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbLblTotalCost = Fonctions.getGridBagConstraints(0, 14, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtTotalCost = Fonctions.getGridBagConstraints(1, 14, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));
            final GridBagConstraints gcbLblTotalInsurance = Fonctions.getGridBagConstraints(0, 15, 1, 1, 0, 0, 1, -1, new Insets(5, 5, 0, 5));
            final GridBagConstraints gcbTxtTotalInsurance = Fonctions.getGridBagConstraints(1, 15, 1, 1, 1, 1, 2, -1, new Insets(5, 0, 0, 5));

            this.lblRcCost = new JLabel(LanguageTranslator.getString("accident.rcCost"));
            this.lblRcExcess = new JLabel(LanguageTranslator.getString("accident.rcExcess"));
            this.lblInsuranceRecourse = new JLabel(LanguageTranslator.getString("accident.insuranceRecourse"));
            this.lblCompanyRecourse = new JLabel(LanguageTranslator.getString("accident.companyRecourse"));
            this.lblDamageExcess = new JLabel(LanguageTranslator.getString("accident.damageExcess"));
            this.lblVAT = new JLabel(LanguageTranslator.getString("accident.VAT"));
            this.lblDilapidation = new JLabel(LanguageTranslator.getString("accident.dilapidation"));
            this.lblSelfInsurance = new JLabel(LanguageTranslator.getString("accident.selfInsurance"));
            this.lblExpertCost = new JLabel(LanguageTranslator.getString("accident.expertCost"));
            this.lblFixingCost = new JLabel(LanguageTranslator.getString("accident.fixingCost"));
            this.lblCompanyFixingCost = new JLabel(LanguageTranslator.getString("accident.companyFixingCost"));
            this.lblLocationDebt = new JLabel(LanguageTranslator.getString("accident.locationDebt"));
            this.lblCompanyLocationDebt = new JLabel(LanguageTranslator.getString("accident.companyLocationDebt"));
            this.lblGuarding = new JLabel(LanguageTranslator.getString("accident.guarding"));
            this.lblTotalCost = new JLabel(LanguageTranslator.getString("accident.totalCost"));
            this.lblTotalInsurance = new JLabel(LanguageTranslator.getString("accident.totalInsurance"));

            this.pnlFinancial = new JPanel();
            // Width is fixed at 220 for every size setting, so the financial column keeps its
            // width however wide the dialog is.
            this.pnlFinancial.setMinimumSize(new Dimension(220, 0));
            this.pnlFinancial.setMaximumSize(new Dimension(220, 0));
            this.pnlFinancial.setPreferredSize(new Dimension(220, 0));
            this.pnlFinancial.setSize(new Dimension(220, 0));
            this.pnlFinancial.setBorder(new TitledBorder(LanguageTranslator.getString("accident.financial")));
            this.pnlFinancial.setLayout(new GridBagLayout());
            this.pnlFinancial.add(this.lblRcCost, gcblblRcCost);
            this.pnlFinancial.add(this.getTxtRcCost(), gcbTxtRcCost);
            this.pnlFinancial.add(this.lblRcExcess, gcblblRcExcess);
            this.pnlFinancial.add(this.getTxtRcExcess(), gcbTxtRcExcess);
            // This field is added before its label; the order makes no difference because the
            // constraints fix each cell.
            this.pnlFinancial.add(this.getTxtInsuranceRecourse(), gcbTxtInsuranceRecourse);
            this.pnlFinancial.add(this.lblInsuranceRecourse, gcblblInsuranceRecourse);
            this.pnlFinancial.add(this.lblCompanyRecourse, gcblblCompanyRecourse);
            this.pnlFinancial.add(this.getTxtCompanyRecourse(), gcbTxtCompanyRecourse);
            this.pnlFinancial.add(this.lblDamageExcess, gcblblDamageExcess);
            this.pnlFinancial.add(this.getTxtDamageExcess(), gcbTxtDamageExcess);
            this.pnlFinancial.add(this.lblVAT, gcblblVAT);
            this.pnlFinancial.add(this.getTxtVAT(), gcbTxtVAT);
            this.pnlFinancial.add(this.lblDilapidation, gcblblDilapidation);
            this.pnlFinancial.add(this.getTxtDilapidation(), gcbTxtDilapidation);
            this.pnlFinancial.add(this.lblSelfInsurance, gcblblSelfInsurance);
            this.pnlFinancial.add(this.getTxtSelfInsurance(), gcbTxtSelfInsurance);
            this.pnlFinancial.add(this.lblExpertCost, gcblblExpertCost);
            this.pnlFinancial.add(this.getTxtExpertCost(), gcbTxtExpertCost);
            this.pnlFinancial.add(this.lblFixingCost, gcblblFixingCost);
            this.pnlFinancial.add(this.getTxtFixingCost(), gcbTxtFixingCost);
            this.pnlFinancial.add(this.lblCompanyFixingCost, gcblblCompanyFixingCost);
            this.pnlFinancial.add(this.getTxtCompanyFixingCost(), gcbTxtCompanyFixingCost);
            this.pnlFinancial.add(this.lblLocationDebt, gcblblLocationDebt);
            this.pnlFinancial.add(this.getTxtLocationDebt(), gcbTxtLocationDebt);
            this.pnlFinancial.add(this.lblCompanyLocationDebt, gcblblCompanyLocationDebt);
            this.pnlFinancial.add(this.getTxtCompanyLocationDebt(), gcbTxtCompanyLocationDebt);
            this.pnlFinancial.add(this.lblGuarding, gcblblGuarding);
            this.pnlFinancial.add(this.getTxtGuarding(), gcbTxtGuarding);
            this.pnlFinancial.add(this.lblTotalCost, gcbLblTotalCost);
            this.pnlFinancial.add(this.getTxtTotalCost(), gcbTxtTotalCost);
            this.pnlFinancial.add(this.lblTotalInsurance, gcbLblTotalInsurance);
            this.pnlFinancial.add(this.getTxtTotalInsurance(), gcbTxtTotalInsurance);
        }
        return this.pnlFinancial;
    }

    /**
     * This method initializes txtRcCost
     * 
     * @return
     */
    private JTextField getTxtRcCost() {
        if (this.txtRcCost == null) {
            // The financial getters create plain fields with no formatter; bad amounts are caught
            // only when save parses them.
            this.txtRcCost = new JTextField();
        }
        return this.txtRcCost;
    }

    /**
     * This method initializes txtRcExcess
     * 
     * @return
     */
    private JTextField getTxtRcExcess() {
        if (this.txtRcExcess == null) {
            this.txtRcExcess = new JTextField();
        }
        return this.txtRcExcess;
    }

    /**
     * This method initializes txtInsuranceRecourse
     * 
     * @return
     */
    private JTextField getTxtInsuranceRecourse() {
        if (this.txtInsuranceRecourse == null) {
            this.txtInsuranceRecourse = new JTextField();
        }
        return this.txtInsuranceRecourse;
    }

    /**
     * This method initializes txtCompanyRecourse
     * 
     * @return
     */
    private JTextField getTxtCompanyRecourse() {
        if (this.txtCompanyRecourse == null) {
            this.txtCompanyRecourse = new JTextField();
        }
        return this.txtCompanyRecourse;
    }

    /**
     * This method initializes txtDamageExcess
     * 
     * @return
     */
    private JTextField getTxtDamageExcess() {
        if (this.txtDamageExcess == null) {
            this.txtDamageExcess = new JTextField();
        }
        return this.txtDamageExcess;
    }

    /**
     * This method initializes txtVAT
     * 
     * @return
     */
    private JTextField getTxtVAT() {
        if (this.txtVAT == null) {
            this.txtVAT = new JTextField();
        }
        return this.txtVAT;
    }

    /**
     * This method initializes txtDilapidation
     * 
     * @return
     */
    private JTextField getTxtDilapidation() {
        if (this.txtDilapidation == null) {
            this.txtDilapidation = new JTextField();
        }
        return this.txtDilapidation;
    }

    /**
     * This method initializes txtSelfInsurance
     * 
     * @return
     */
    private JTextField getTxtSelfInsurance() {
        if (this.txtSelfInsurance == null) {
            this.txtSelfInsurance = new JTextField();
        }
        return this.txtSelfInsurance;
    }

    /**
     * This method initializes txtExpertCost
     * 
     * @return
     */
    private JTextField getTxtExpertCost() {
        if (this.txtExpertCost == null) {
            this.txtExpertCost = new JTextField();
        }
        return this.txtExpertCost;
    }

    /**
     * This method initializes txtFixingCost
     * 
     * @return
     */
    private JTextField getTxtFixingCost() {
        if (this.txtFixingCost == null) {
            this.txtFixingCost = new JTextField();
        }
        return this.txtFixingCost;
    }

    /**
     * This method initializes txtCompanyFixingCost
     * 
     * @return
     */
    private JTextField getTxtCompanyFixingCost() {
        if (this.txtCompanyFixingCost == null) {
            this.txtCompanyFixingCost = new JTextField();
        }
        return this.txtCompanyFixingCost;
    }

    /**
     * This method initializes txtLocationDebt
     * 
     * @return
     */
    private JTextField getTxtLocationDebt() {
        if (this.txtLocationDebt == null) {
            this.txtLocationDebt = new JTextField();
        }
        return this.txtLocationDebt;
    }

    /**
     * This method initializes txtCompanyLocationDebt
     * 
     * @return
     */
    private JTextField getTxtCompanyLocationDebt() {
        if (this.txtCompanyLocationDebt == null) {
            this.txtCompanyLocationDebt = new JTextField();
        }
        return this.txtCompanyLocationDebt;
    }

    /**
     * This method initializes txtGuarding
     * 
     * @return
     */
    private JTextField getTxtGuarding() {
        if (this.txtGuarding == null) {
            this.txtGuarding = new JTextField();
        }
        return this.txtGuarding;
    }

    /**
     * This method initializes txtTotalCost
     * 
     * @return
     */
    private JTextField getTxtTotalCost() {
        if (this.txtTotalCost == null) {
            this.txtTotalCost = new JTextField();
        }
        return this.txtTotalCost;
    }

    /**
     * This method initializes txtTotalInsurance
     * 
     * @return
     */
    private JTextField getTxtTotalInsurance() {
        if (this.txtTotalInsurance == null) {
            // Last amount passed to compareAndUpdate before the literal true; like the other
            // amounts, empty text means 0.0.
            this.txtTotalInsurance = new JTextField();
        }
        return this.txtTotalInsurance;
    }

    /**
     * This method selects the item of the cbAgency which has got the Id cle
     * 
     * @param cle the Id of item to select
     */
    public void setSelectedAgency(final int cle) {
        ((ComboBoxModel) this.getCbAgency().getModel()).setSelected(cle);
    }

    /**
     * This method selects the item of the cbDriver which has got the Id cle
     * 
     * @param cle the Id of item to select
     */
    public void setSelectedDriver(final int cle) {
        ((ComboBoxModel) this.getCbDriver().getModel()).setSelected(cle);
    }

    /**
     * This method selects the item of the cbVehicle which has got the Id cle
     * 
     * @param cle the Id of item to select
     */
    public void setSelectedVehicle(final int cle) {
        ((ComboBoxModel) this.getCbVehicle().getModel()).setSelected(cle);
    }
}
