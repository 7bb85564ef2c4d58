/*
 * Builds a modal dialog that gathers the data for a new vehicle, copies it into a Vehicule and
 * calls its insert(). The Vehicule passed to the constructor may be null; when it is given, its
 * registration and identification numbers prefill their fields, and create() fills and inserts
 * that same object. Every widget is built lazily by its getter and cached in a field, so each
 * getter always returns the same instance and the layout in getPnlDescription can call them in any
 * order. The dialog registers itself as a data listener on Transport.bdd after it is built and
 * unregisters in dispose(), and changeUpdate rebuilds the matching combo box whenever a reference
 * table changes. Saving runs check(), then create(), and only a successful insert sets
 * enregistrement and closes the dialog.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.VehicleAffectation;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.VehicleBody;
import fr.bradevio.data.bdd.VehicleModel;
import fr.bradevio.data.bdd.VehicleType;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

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

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Doubles as a DataListener so that reference lists added while the dialog is open, for example
 * through its add buttons, show up in the combo boxes without reopening it.
 */
public class DialogCreationVehicule extends JDialog implements DataListener {
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JTextField txtDesignation = null;
    private JLabel lblDesignation = null;
    private JLabel lblImmatriculation = null;
    private JTextField txtImmatriculation = null;
    private JLabel lblIdentification;
    private JTextField txtIdentificationNumber;
    private JTextField txtMarque = null;
    private JLabel lblMarque = null;
    private JLabel lblFamille = null;
    private JTextField txtFamille = null;
    private JLabel lblAchat = null;
    private JLabel lblSortie = null;
    private JTextField txtSortie = null;
    private JTextField txtEntree = null;
    private JLabel lblAgence = null;
    private JComboBox cbAgence = null;
    private JTextPane txtCommentaire = null;
    private JLabel lblCommentaire = null;
    private JPanel pnlButton = null;
    private JButton btnQuit = null;
    private JButton btnSave = null;
    private JPanel pnlDescription = null;
    /**
     * Vehicle being created. It may be null, in which case create() makes a new Vehicule. When it
     * is not null, the registration and identification getters read it at build time, and create()
     * writes every field into it before calling insert().
     */
    private Vehicule toCreate = null;
    /**
     * Becomes true only after insert() succeeds, just before the dialog disposes itself. Because
     * the dialog is modal, its value can be read as soon as setVisible(true) returns; closing by
     * Quit or by the close box leaves it false.
     */
    public boolean enregistrement = false;
    private JTextField txtGuarantee = null;
    private JLabel lblGuarantee = null;
    private JPanel pnlLocation = null;
    private JCheckBox cbLocation = null;
    private JLabel lblLocationPrice = null;
    private JTextField txtLocationPrice = null;
    private JLabel lblOwner = null;
    private JTextField txtOwner = null;
    private JLabel lblLength = null;
    private JTextField txtLocationLimit = null;
    private JLabel lblKmMaxi = null;
    private JTextField txtKm = null;
    private JLabel lblType = null;
    private JFittedComboBox cbType = null;
    private JButton btnAddType = null;
    private JLabel lblBody = null;
    private JFittedComboBox cbBody = null;
    private JButton btnAddBody = null;
    private JLabel lblAffectation = null;
    private JFittedComboBox cbAffectation = null;
    private JButton btnAddAffectation = null;
    private JLabel lblModel = null;
    private JFittedComboBox cbModel = null;
    private JButton btnAddModel = null;
    private JLabel lblAnalyticCode = null;
    private JFittedComboBox cbAnalyticCode = null;
    private JButton btnAddAnalyticCode = null;
    /**
     * One icon shared by the add buttons, loaded on first use by getImgAdd().
     */
    private ImageIcon imgAdd = null;

    /**
     * Each reference table name maps to exactly one combo, and the match is an exact,
     * case-sensitive equals on the table name. The combo then gets a new ComboBoxModel built from
     * a fresh getList() call, so it holds the current rows. Events that are not BddEvent instances
     * are ignored. As in getCbAgence, the agency model gets null as its third argument, while the
     * other five get the translated "generics.none" text.
     */
    @Override
    public void changeUpdate(DataEvent dataEvent) {
        if (dataEvent instanceof BddEvent) {
            BddEvent e = (BddEvent) dataEvent;
            if (e.getTable().equals("t_agence")) {
                getCbAgence().setModel(new ComboBoxModel(Agence.getList(), false, null));
            }
            if (e.getTable().equals("VEHICLE_TYPE")) {
                getCbType().setModel(new ComboBoxModel(VehicleType.getList(), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("VEHICLE_AFFECTATION")) {
                getCbAffectation().setModel(new ComboBoxModel(VehicleAffectation.getList(), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("BODY_TYPE")) {
                getCbBody().setModel(new ComboBoxModel(VehicleBody.getList(), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("VEHICLE_ANALYTIC_CODE")) {
                getCbAnalyticCode().setModel(new ComboBoxModel(VehicleAnalyticCode.getList(), false, LanguageTranslator.getString("generics.none")));
            }
            if (e.getTable().equals("VEHICLE_MODEL")) {
                getCbModel().setModel(new ComboBoxModel(VehicleModel.getList(), false, LanguageTranslator.getString("generics.none")));
            }
        }
    }

    /**
     * Every way out ends here: Quit, a successful save and the close box (DISPOSE_ON_CLOSE).
     * Removing the listener here stops Transport.bdd from calling changeUpdate on a dialog that is
     * already closed.
     */
    @Override
    public void dispose() {
        TimsLogger.verbose("#DialogCreationVehicule.dispose()#");
        Transport.bdd.removeDataListener(this);
        super.dispose();
    }

    /**
     * toCreate must be assigned before initialize(), because building the registration and
     * identification fields reads it. The listener is added last, once every component exists.
     */
    public DialogCreationVehicule(Frame owner, Vehicule toCreate) {
        super(owner);
        TimsLogger.verbose("#DialogCreationVehicule()#");
        this.toCreate = toCreate;
        initialize();
        Transport.bdd.addDataListener(this);
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
        // The dialog is modal, so setVisible(true) blocks the caller until dispose() runs.
        this.setSize(600, 400);
        this.setModal(true);
        // The close box disposes it too, so that it leaves the data listeners.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(LanguageTranslator.getString("vehicle.creation"));
        // The content pane is set before setLocationRelativeTo, so the centring uses the final
        // size of the dialog.
        this.setContentPane(getJContentPane());
        this.setLocationRelativeTo(getParent());
    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lays the pane out in two rows: the description panel in row 0 fills in both directions
        // and takes the spare height, and the button row below only stretches horizontally.
        if (jContentPane == null) {
            GridBagConstraints gcbPnlDescription = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, null);
            GridBagConstraints gcbPnlButton = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbWeightFill = new GridBagConstraints();
            gcbWeightFill.weightx = 1;
            gcbWeightFill.fill = GridBagConstraints.BOTH;
            gcbWeightFill.insets = new Insets(5, 5, 5, 5);
            gcbWeightFill.weighty = 1.0;
            GridBagConstraints gcbLastRow = new GridBagConstraints();
            gcbLastRow.gridx = 0;
            gcbLastRow.gridwidth = GridBagConstraints.REMAINDER;
            gcbLastRow.fill = GridBagConstraints.HORIZONTAL;
            gcbLastRow.insets = new Insets(0, 5, 5, 5);
            gcbLastRow.gridy = 1;
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(this.getPnlDescription(), gcbPnlDescription);
            jContentPane.add(this.getPnlButton(), gcbPnlButton);
        }
        return jContentPane;
    }

    /**
     * The icon path comes from the resource key "icone_cliq" and is resolved through this class's
     * class loader, so it is looked up on the classpath rather than on disk.
     */
    private ImageIcon getImgAdd() {
        if (imgAdd == null) {
            ClassLoader cl = this.getClass().getClassLoader();
            imgAdd = new ImageIcon(cl.getResource(Transport.res.getResourceString("icone_cliq")));
        }
        return imgAdd;
    }

    /**
     * This method initializes txtDesignation
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtDesignation() {
        if (txtDesignation == null) {
            txtDesignation = new JTextField();

        }
        return txtDesignation;
    }

    /**
     * This method initializes txtImmatriculation
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtImmatriculation() {
        // Prefills from toCreate only on the first call, since later calls return the cached
        // field.
        if (txtImmatriculation == null) {
            txtImmatriculation = new JTextField();
            if (toCreate != null) {
                txtImmatriculation.setText(toCreate.getRegistrationNumber());
            }

        }
        return txtImmatriculation;
    }

    /**
     * This method initializes txtMarque
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtMarque() {
        if (txtMarque == null) {
            txtMarque = new JTextField();

        }
        return txtMarque;
    }

    /**
     * This method initializes txtFamille
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtFamille() {
        if (txtFamille == null) {
            txtFamille = new JTextField();

        }
        return txtFamille;
    }

    /**
     * This method initializes txtSortie
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtSortie() {
        // A click hands this field to Fonctions.afficheCalendrier. create() later converts its
        // text with ConversionTime.dateFromFranceToBDD, and it also parses the text as dd/MM/yyyy
        // to decide the archive flag.
        if (txtSortie == null) {
            txtSortie = new JTextField();
            txtSortie.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Fonctions.afficheCalendrier(getTxtSortie());
                }
            });
        }
        return txtSortie;
    }

    /**
     * This method initializes txtEntree
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtEntree() {
        // Entry date field. It opens the same calendar on click, and create() converts its text
        // with dateFromFranceToBDD in the same way as the exit date.
        if (txtEntree == null) {
            txtEntree = new JTextField();

            txtEntree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Fonctions.afficheCalendrier(getTxtEntree());
                }
            });
        }
        return txtEntree;
    }

    /**
     * This method initializes cbAgence
     *
     * @return javax.swing.JComboBox
     */
    private JComboBox getCbAgence() {
        // The agency model is built with null as its third argument, the same as in changeUpdate,
        // unlike the other combos, which pass the translated "generics.none" text.
        if (cbAgence == null) {
            cbAgence = new JComboBox();
            cbAgence.setModel(new ComboBoxModel(Agence.getList(), false, null));
        }
        return cbAgence;
    }

    /**
     * This method initializes txtCommentaire
     *
     * @return javax.swing.JTextPane
     */
    private JTextPane getTxtCommentaire() {
        // Comment text, which create() copies into the vehicle's comment.
        if (txtCommentaire == null) {

            txtCommentaire = new JTextPane();
        }
        return txtCommentaire;
    }

    /**
     * This method initializes pnlButton
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPnlButton() {
        // Places the buttons left to right with Quit first and Save second, 5 px apart
        // horizontally and 2 px vertically.
        if (pnlButton == null) {
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setHgap(5);
            flowLayout.setVgap(2);
            pnlButton = new JPanel();
            pnlButton.setLayout(flowLayout);
            pnlButton.add(getBtnQuit(), null);
            pnlButton.add(getBtnSave(), null);
        }
        return pnlButton;
    }

    /**
     * This method initializes btnQuit
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnQuit() {
        // Closes the dialog without saving; enregistrement stays false.
        if (btnQuit == null) {
            btnQuit = new JButton();
            btnQuit.setText(LanguageTranslator.getString("button.quit"));
            btnQuit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

        }
        return btnQuit;
    }

    /**
     * This method initializes btnSave
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnSave() {
        if (btnSave == null) {
            btnSave = new JButton();
            btnSave.setText(LanguageTranslator.getString("button.save"));
            // Nothing is written unless check() passes. Only the NumberFormatException that the
            // integer and float parsing in create() can throw is caught here and shown as a save
            // error. Any other exception from create() is not caught in this handler.
            btnSave.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (check()) {
                        try {
                            create();
                        } catch (NumberFormatException ex) {
                            JOptionPane.showMessageDialog(DialogCreationVehicule.this, LanguageTranslator.getString("message.saveError"),
                                    LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
                        }
                    }

                }
            });
        }
        return btnSave;
    }

    /**
     * Both tests always run, so both fields get their colour updated in a single click. A failing
     * field turns pink (255, 192, 203) and gets a tooltip explaining why. The registration test is
     * an exact comparison with "", so text made only of spaces passes. A designation such as "Van
     * - 12" fails because it contains " - ", while "Van-12" passes. The result is true only when
     * both tests pass.
     */
    public boolean check() {
        boolean toReturn = true;
        if (getTxtImmatriculation().getText().equals("")) {
            getTxtImmatriculation().setBackground(
                    new Color(255, 192, 203));
            getTxtImmatriculation().setToolTipText(
                    LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtImmatriculation().setBackground(Color.white);
        }
        if (getTxtDesignation().getText().contains(" - ")) {
            getTxtDesignation().setBackground(
                    new Color(255, 192, 203));
            getTxtDesignation().setToolTipText(
                    LanguageTranslator.getString("vehicle.errorCode"));
            toReturn = false;
        } else {
            getTxtDesignation().setBackground(Color.white);
        }
        return toReturn;
    }

    /**
     * This method initializes pnlDescription
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPnlDescription() {
        // Asks ConnexionSettings once, for each reference table, whether entries may be added
        // there; the answer decides whether the matching "+" button is placed. Text fields are
        // given 2 as the fourth constraint argument, and each combo that is followed by a button
        // in column 2 or 5 is given 1. Labels sit in columns 0 and 3.
        if (pnlDescription == null) {
            boolean affectation = ConnexionSettings.getInstance().isAjoutable("VEHICLE_AFFECTATION");
            boolean body = ConnexionSettings.getInstance().isAjoutable("BODY");
            boolean model = ConnexionSettings.getInstance().isAjoutable("VEHICLE_MODEL");
            boolean type = ConnexionSettings.getInstance().isAjoutable("VEHICLE_TYPE");
            boolean analyticCode = ConnexionSettings.getInstance().isAjoutable("VEHICLE_ANALYTIC_CODE");
            GridBagConstraints gcbDesign = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.2, 0, -1, -1, null);
            GridBagConstraints gcbTxtDesign = Fonctions.getGridBagConstraints(1, 0, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbImmat = Fonctions.getGridBagConstraints(3, 0, 1, 1, 0.2, 0, -1, -1, null);
            GridBagConstraints gcbTxtImmat = Fonctions.getGridBagConstraints(4, 0, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbIdent = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, -1, -1, null);
            GridBagConstraints gcbTxtIdent = Fonctions.getGridBagConstraints(1, 1, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbGuarantee = Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, -1, -1, null);
            GridBagConstraints gcbTxtGuarantee = Fonctions.getGridBagConstraints(4, 1, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBuy = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, -1, -1, null);
            GridBagConstraints gcbTxtEntry = Fonctions.getGridBagConstraints(1, 3, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbOut = Fonctions.getGridBagConstraints(3, 3, 1, 1, 0, 0, -1, -1, null);
            GridBagConstraints gcbTxtOut = Fonctions.getGridBagConstraints(4, 3, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBrand = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.2, 0, -1, -1, null);
            GridBagConstraints gcbTxtBrand = Fonctions.getGridBagConstraints(1, 2, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbFamily = Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0.2, -1, -1, null);
            GridBagConstraints gcbTxtFamily = Fonctions.getGridBagConstraints(4, 2, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbLblAgence = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 0, -1, -1, null);
            GridBagConstraints gcbTxtAgence = Fonctions.getGridBagConstraints(1, 4, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbLblAffect = Fonctions.getGridBagConstraints(3, 4, 1, 1, 0, 0.2, -1, -1, null);
            GridBagConstraints gcbTxtAffect = Fonctions.getGridBagConstraints(4, 4, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBtnAffect = Fonctions.getGridBagConstraints(5, 4, 1, 1, 0, 0, GridBagConstraints.NONE, -1, null);

            GridBagConstraints gcbLblType = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0, 0.2, -1, -1, null);
            GridBagConstraints gcbTxtType = Fonctions.getGridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBtnType = Fonctions.getGridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.NONE, -1, null);
            GridBagConstraints gcbLblBody = Fonctions.getGridBagConstraints(3, 5, 1, 1, 0.2, 0, -1, -1, null);
            GridBagConstraints gcbTxtBody = Fonctions.getGridBagConstraints(4, 5, 1, 1, 1, 0.2, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBtnBody = Fonctions.getGridBagConstraints(5, 5, 1, 1, 0, 0, GridBagConstraints.NONE, -1, null);

            GridBagConstraints gcbLblModel = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0, 0.2, -1, -1, null);
            // For the model and analytic code combos, the fourth argument depends on the
            // permission: 1 when an add button will take the next column, 2 when no button is
            // placed.
            GridBagConstraints gcbTxtModel = Fonctions.getGridBagConstraints(1, 6, 1, model ? 1 : 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBtnModel = Fonctions.getGridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.NONE, -1, null);
            GridBagConstraints gcbLblAnaCode = Fonctions.getGridBagConstraints(3, 6, 1, 1, 0, 0.2, -1, -1, null);
            GridBagConstraints gcbTxtAnaCode = Fonctions.getGridBagConstraints(4, 6, 1, analyticCode ? 1 : 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, null);
            GridBagConstraints gcbBtnAnaCode = Fonctions.getGridBagConstraints(5, 6, 1, 1, 0, 0, GridBagConstraints.NONE, -1, null);

            // The rental panel takes row 7 and gets 6 as its fourth argument, with both weights at
            // 1 and fill BOTH, so it takes the rest of the description panel's space.
            GridBagConstraints gcbPnlLoc = Fonctions.getGridBagConstraints(0, 7, 1, 6, 1, 1, GridBagConstraints.BOTH, -1, null);

            lblFamille = new JLabel(LanguageTranslator.getString("vehicle.category"));
            lblMarque = new JLabel(LanguageTranslator.getString("vehicle.brand"));
            lblImmatriculation = new JLabel(LanguageTranslator.getString("vehicle.registrationNumber"));
            lblDesignation = new JLabel(LanguageTranslator.getString("generics.designation"));
            lblGuarantee = new JLabel(LanguageTranslator.getString("generics.guarantee"));
            lblIdentification = new JLabel(LanguageTranslator.getString("vehicle.identificationNumber"));
            lblSortie = new JLabel(LanguageTranslator.getString("user.exitDate"));
            lblAchat = new JLabel(LanguageTranslator.getString("user.enterDate"));
            lblAgence = new JLabel(LanguageTranslator.getString("generics.agency"));

            lblBody = new JLabel(LanguageTranslator.getString("generics.body"));
            lblAffectation = new JLabel(LanguageTranslator.getString("generics.affectation"));
            lblType = new JLabel(LanguageTranslator.getString("generics.type"));
            lblModel = new JLabel(LanguageTranslator.getString("vehicle.model"));
            lblAnalyticCode = new JLabel(LanguageTranslator.getString("generics.analyticCode"));
            pnlDescription = new JPanel();
            pnlDescription.setLayout(new GridBagLayout());
            pnlDescription.add(lblDesignation, gcbDesign);
            pnlDescription.add(getTxtDesignation(), gcbTxtDesign);
            pnlDescription.add(lblImmatriculation, gcbImmat);
            pnlDescription.add(getTxtImmatriculation(), gcbTxtImmat);
            pnlDescription.add(lblIdentification, gcbIdent);
            pnlDescription.add(getTxtIdentificationNumber(), gcbTxtIdent);
            pnlDescription.add(lblGuarantee, gcbGuarantee);
            pnlDescription.add(getTxtGuarantee(), gcbTxtGuarantee);
            pnlDescription.add(lblAchat, gcbBuy);
            pnlDescription.add(getTxtEntree(), gcbTxtEntry);
            pnlDescription.add(lblSortie, gcbOut);
            pnlDescription.add(getTxtSortie(), gcbTxtOut);
            pnlDescription.add(lblMarque, gcbBrand);
            pnlDescription.add(getTxtMarque(), gcbTxtBrand);
            pnlDescription.add(lblFamille, gcbFamily);
            pnlDescription.add(getTxtFamille(), gcbTxtFamily);
            pnlDescription.add(lblAgence, gcbLblAgence);
            pnlDescription.add(getCbAgence(), gcbTxtAgence);
            pnlDescription.add(lblAffectation, gcbLblAffect);
            pnlDescription.add(getCbAffectation(), gcbTxtAffect);
            // The combo is always placed so a value can still be chosen; only the button that
            // opens the definition screen depends on the permission.
            if (affectation) {
                pnlDescription.add(getBtnAddAffectation(), gcbBtnAffect);
            }
            pnlDescription.add(lblType, gcbLblType);
            pnlDescription.add(getCbType(), gcbTxtType);
            if (type) {
                pnlDescription.add(getBtnAddType(), gcbBtnType);
            }
            pnlDescription.add(lblBody, gcbLblBody);
            pnlDescription.add(getCbBody(), gcbTxtBody);
            if (body) {
                pnlDescription.add(getBtnAddBody(), gcbBtnBody);
            }
            pnlDescription.add(lblModel, gcbLblModel);
            pnlDescription.add(getCbModel(), gcbTxtModel);
            if (model) {
                pnlDescription.add(getBtnAddModel(), gcbBtnModel);
            }
            pnlDescription.add(lblAnalyticCode, gcbLblModel);
            pnlDescription.add(getCbAnalyticCode(), gcbTxtModel);
            if (model) {
                pnlDescription.add(getBtnAddModel(), gcbBtnModel);
            }
            // Adding a component that is already in this panel moves it, so these are the
            // constraints the analytic code label and combo finally get.
            pnlDescription.add(lblAnalyticCode, gcbLblAnaCode);
            pnlDescription.add(getCbAnalyticCode(), gcbTxtAnaCode);
            if (analyticCode) {
                pnlDescription.add(getBtnAddAnalyticCode(), gcbBtnAnaCode);
            }
            // The rental panel goes in last, below every other row.
            pnlDescription.add(this.getPnlLocation(), gcbPnlLoc);
        }
        return pnlDescription;
    }

    /**
     * This method initializes cbBody
     *
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbBody() {
        // Body types, with the translated "generics.none" text passed as the model's third
        // argument, as in changeUpdate's handling of "BODY_TYPE".
        if (cbBody == null) {
            cbBody = new JFittedComboBox();
            cbBody.setModel(new ComboBoxModel(VehicleBody.getList(), false,
                    LanguageTranslator.getString("generics.none")));

        }
        return cbBody;
    }

    /**
     * This method initializes btnAddBody
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnAddBody() {
        // Opens the definition screen for VehicleBody through Fonctions.define. The combo itself
        // is rebuilt only by changeUpdate, when the database layer reports a change on
        // "BODY_TYPE".
        if (btnAddBody == null) {
            btnAddBody = new JButton();
            btnAddBody.setIcon(getImgAdd());
            btnAddBody.setPreferredSize(new Dimension(25, 25));
            btnAddBody.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(VehicleBody.class);
                }
            });
        }
        return btnAddBody;
    }

    /**
     * This method initializes cbAffectation
     *
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbAffectation() {
        // Affectations, refreshed by changeUpdate on "VEHICLE_AFFECTATION" events.
        if (cbAffectation == null) {
            cbAffectation = new JFittedComboBox();
            cbAffectation.setModel(new ComboBoxModel(VehicleAffectation.getList(), false,
                    LanguageTranslator.getString("generics.none")));
        }
        return cbAffectation;
    }

    /**
     * This method initializes btnAddAffectation
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnAddAffectation() {
        // Placed only when ConnexionSettings allows additions to "VEHICLE_AFFECTATION", and then
        // opens the VehicleAffectation definition screen.
        if (btnAddAffectation == null) {
            btnAddAffectation = new JButton();
            btnAddAffectation.setIcon(getImgAdd());
            btnAddAffectation.setPreferredSize(new Dimension(25, 25));
            btnAddAffectation.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(VehicleAffectation.class);
                }
            });
        }
        return btnAddAffectation;
    }

    /**
     * This method initializes cbType
     *
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbType() {
        // Vehicle types, refreshed by changeUpdate on "VEHICLE_TYPE" events.
        if (cbType == null) {
            cbType = new JFittedComboBox();
            cbType.setModel(new ComboBoxModel(VehicleType.getList(), false,
                    LanguageTranslator.getString("generics.none")));
        }
        return cbType;
    }

    /**
     * This method initializes btnAddType
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnAddType() {
        // Placed only when additions to "VEHICLE_TYPE" are allowed, and then opens the VehicleType
        // definition screen.
        if (btnAddType == null) {
            btnAddType = new JButton();
            btnAddType.setIcon(getImgAdd());
            btnAddType.setPreferredSize(new Dimension(25, 25));
            btnAddType.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(VehicleType.class);
                }
            });

        }
        return btnAddType;
    }

    /**
     * This method initializes cbModel
     *
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbModel() {
        // Vehicle models, refreshed by changeUpdate on "VEHICLE_MODEL" events.
        if (cbModel == null) {
            cbModel = new JFittedComboBox();
            cbModel.setModel(new ComboBoxModel(VehicleModel.getList(), false,
                    LanguageTranslator.getString("generics.none")));
        }
        return cbModel;
    }

    /**
     * This method initializes cbAnalyticCode
     *
     * @return fr.bradevio.component.JFittedComboBox
     */
    private JFittedComboBox getCbAnalyticCode() {
        // Analytic codes, refreshed by changeUpdate on "VEHICLE_ANALYTIC_CODE" events.
        if (cbAnalyticCode == null) {
            cbAnalyticCode = new JFittedComboBox();
            cbAnalyticCode.setModel(new ComboBoxModel(VehicleAnalyticCode.getList(), false,
                    LanguageTranslator.getString("generics.none")));
        }
        return cbAnalyticCode;
    }

    /**
     * This method initializes btnAddModel
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnAddModel() {
        // Opens the VehicleModel definition screen. The same cached button object is returned on
        // every call.
        if (btnAddModel == null) {
            btnAddModel = new JButton();
            btnAddModel.setIcon(getImgAdd());
            btnAddModel.setPreferredSize(new Dimension(25, 25));
            btnAddModel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(VehicleModel.class);
                }
            });

        }
        return btnAddModel;
    }

    /**
     * This method initializes btnAddAnalyticCode
     *
     * @return javax.swing.JButton
     */
    private JButton getBtnAddAnalyticCode() {
        // Placed only when additions to "VEHICLE_ANALYTIC_CODE" are allowed, and then opens the
        // VehicleAnalyticCode definition screen.
        if (btnAddAnalyticCode == null) {
            btnAddAnalyticCode = new JButton();
            btnAddAnalyticCode.setIcon(getImgAdd());
            btnAddAnalyticCode.setPreferredSize(new Dimension(25, 25));
            btnAddAnalyticCode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Fonctions.define(VehicleAnalyticCode.class);
                }
            });

        }
        return btnAddAnalyticCode;
    }

    /**
     * This method initializes txtIdentificationNumber
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtIdentificationNumber() {
        // Like the registration field, it is prefilled from toCreate only when the dialog was
        // opened with a vehicle.
        if (txtIdentificationNumber == null) {
            txtIdentificationNumber = new JTextField();
            if (toCreate != null) {
                txtIdentificationNumber.setText(toCreate.getIdentificationNumber());
            }
        }
        return txtIdentificationNumber;
    }

    /**
     * Called only after check() has passed. It fills toCreate from every field in the order
     * written, then inserts it. Reusing the vehicle given to the constructor keeps whatever else
     * that object already held. Each combo contributes the key of its selected entry through
     * ComboBoxModel.getSelectedCle().
     */
    private void create() {
        if (toCreate == null) {
            toCreate = new Vehicule();
        }
        toCreate.setRegistrationNumber(getTxtImmatriculation().getText());
        toCreate.setDesignation(getTxtDesignation().getText());
        toCreate.setAgencyId(((ComboBoxModel) getCbAgence().getModel()).getSelectedCle());
        toCreate.setBrand(getTxtMarque().getText());
        toCreate.setCategory(getTxtFamille().getText());
        // Entry and exit dates go through dateFromFranceToBDD, while the guarantee date and rental
        // limit are parsed with the explicit pattern dd/MM/yyyy.
        toCreate.setDateEntree(ConversionTime.dateFromFranceToBDD(getTxtEntree().getText(), false));
        toCreate.setDateSortie(ConversionTime.dateFromFranceToBDD(getTxtSortie().getText(), false));
        toCreate.setComment(getTxtCommentaire().getText());
        toCreate.setIdentificationNumber(getTxtIdentificationNumber().getText());
        toCreate.setGuarantee(ConversionTime.stringToDate(getTxtGuarantee().getText(), "dd/MM/yyyy"));
        toCreate.setTypeId(((ComboBoxModel) getCbType().getModel()).getSelectedCle());
        toCreate.setAffectationId(((ComboBoxModel) getCbAffectation().getModel()).getSelectedCle());
        toCreate.setBodyId(((ComboBoxModel) getCbBody().getModel()).getSelectedCle());
        toCreate.setModelId(((ComboBoxModel) getCbModel().getModel()).getSelectedCle());
        toCreate.setAnalyticCodeId(((ComboBoxModel) getCbAnalyticCode().getModel()).getSelectedCle());
        // The archive flag is computed only when an exit date was typed. An exit date already in
        // the past gives true, and one still to come gives false. With an empty field, the flag
        // stays as it was on toCreate.
        if (!getTxtSortie().getText().equals("")) {
            toCreate.setArchive(ConversionTime.stringToDate(getTxtSortie().getText(), "dd/MM/yyyy").before(new Date()));
        }
        // The rental fields are copied only while the rental box is ticked. Otherwise they are
        // left as they already were on toCreate, even if text was typed before the box was
        // unticked.
        if (getCbLocation().isSelected()) {
            toCreate.setOwner(getTxtOwner().getText());
            toCreate.setLocationLimit(ConversionTime.stringToDate(getTxtLocationLimit().getText(), "dd/MM/yyyy"));
            // An empty kilometre field is stored as 0; any other text must parse as an int, and
            // text like "12 000" or "12.5" throws NumberFormatException, which the click handler
            // reports with an error message, so nothing is inserted.
            toCreate.setLocationKm(!getTxtKm().getText().equals("") ? Integer.parseInt(getTxtKm().getText()) : 0);
            // An empty price is stored as 0. Any other text goes through Float.parseFloat, so
            // "12.5" is accepted, while "12,5" throws NumberFormatException and reaches the save
            // button's error message.
            toCreate.setLocationPrice(!getTxtLocationPrice().getText().equals("") ? Float.parseFloat(getTxtLocationPrice().getText()) : 0);
        }
        // On success the flag is set, a confirmation is shown and the dialog closes. On failure an
        // error is shown and the dialog stays open with its entries, so the user can correct them
        // and save again with the same toCreate object.
        if (toCreate.insert()) {
            enregistrement = true;
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"),
                    JOptionPane.INFORMATION_MESSAGE);
            dispose();
        } else {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.saveError"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This method initializes txtGuarantee
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtGuarantee() {
        // The guarantee date also uses the calendar picker, and create() parses its text as
        // dd/MM/yyyy.
        if (txtGuarantee == null) {
            txtGuarantee = new JTextField();
            txtGuarantee.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Fonctions.afficheCalendrier(getTxtGuarantee());
                }
            });

        }
        return txtGuarantee;
    }

    /**
     * This method initializes pnlLocation
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPnlLocation() {
        // The rental labels and fields all start disabled, matching the unticked checkbox. The
        // panel's border is a CheckBoxBorder built from that checkbox, the panel itself and a
        // 1-pixel line border in the active caption colour. Labels in column 0 do not stretch, and
        // their fields in column 1 take the spare width.
        if (pnlLocation == null) {
            GridBagConstraints gcLblOwner = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 5, 0, 5));
            GridBagConstraints gcTxtOwner = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(2, 0, 2, 5));
            GridBagConstraints gcLblLength = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 5, 0, 5));
            GridBagConstraints gcTxtLength = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(2, 0, 2, 5));
            GridBagConstraints gcLblKmMaxi = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 5, 0, 5));
            GridBagConstraints gcTxtKmMaxi = Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(2, 0, 2, 5));
            GridBagConstraints gcLblLocPrice = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 5, 0, 5));
            GridBagConstraints gcTxtLocPrice = Fonctions.getGridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(2, 0, 2, 5));

            lblKmMaxi = new JLabel();
            lblKmMaxi.setText(LanguageTranslator.getString("vehicle.locationKm"));
            lblKmMaxi.setEnabled(false);
            lblOwner = new JLabel();
            lblOwner.setText(LanguageTranslator.getString("generics.owner"));
            lblOwner.setEnabled(false);
            lblLength = new JLabel();
            lblLength.setText(LanguageTranslator.getString("vehicle.locationLimit"));
            lblLength.setEnabled(false);
            lblLocationPrice = new JLabel();
            lblLocationPrice.setText(LanguageTranslator.getString("vehicle.locationPrice"));
            lblLocationPrice.setEnabled(false);
            pnlLocation = new JPanel();
            pnlLocation.setLayout(new GridBagLayout());
            pnlLocation.setBorder(new CheckBoxBorder(this.getCbLocation(), pnlLocation, BorderFactory.createLineBorder(
                    SystemColor.activeCaption, 1)));
            pnlLocation.add(lblOwner, gcLblOwner);
            pnlLocation.add(getTxtOwner(), gcTxtOwner);
            pnlLocation.add(lblLength, gcLblLength);
            pnlLocation.add(getTxtLocationLimit(), gcTxtLength);
            pnlLocation.add(lblKmMaxi, gcLblKmMaxi);
            pnlLocation.add(getTxtKm(), gcTxtKmMaxi);
            pnlLocation.add(lblLocationPrice, gcLblLocPrice);
            pnlLocation.add(getTxtLocationPrice(), gcTxtLocPrice);
        }
        return pnlLocation;
    }

    /**
     * This method initializes cbLocation
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getCbLocation() {
        // Each change of the tick passes the new state to Fonctions.setEnabled for the whole
        // rental panel, then repaints it so the border and the greyed-out parts are redrawn.
        if (cbLocation == null) {
            cbLocation = new JCheckBox();
            cbLocation.setText(LanguageTranslator.getString("generics.location"));
            cbLocation.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    boolean enable = getCbLocation().isSelected();
                    Fonctions.setEnabled(getPnlLocation(), enable);
                    getPnlLocation().repaint();
                }
            });
        }
        return cbLocation;
    }

    /**
     * This method initializes txtLocationPrice
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtLocationPrice() {
        // Rental price. It starts disabled and is enabled by the rental checkbox; create() parses
        // it as a float.
        if (txtLocationPrice == null) {
            txtLocationPrice = new JTextField();
            txtLocationPrice.setEnabled(false);
        }
        return txtLocationPrice;
    }

    /**
     * This method initializes txtOwner
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtOwner() {
        // Owner of a rented vehicle. It starts disabled and is copied only when rental is ticked.
        if (txtOwner == null) {
            txtOwner = new JTextField();
            txtOwner.setEnabled(false);
        }
        return txtOwner;
    }

    /**
     * This method initializes txtLocationLimit
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtLocationLimit() {
        // Rental end date. It starts disabled, opens the calendar on click, and create() parses it
        // as dd/MM/yyyy.
        if (txtLocationLimit == null) {
            txtLocationLimit = new JTextField();
            txtLocationLimit.setEnabled(false);
            txtLocationLimit.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Fonctions.afficheCalendrier(getTxtLocationLimit());
                }
            });
        }
        return txtLocationLimit;
    }

    /**
     * This method initializes txtKm
     *
     * @return javax.swing.JTextField
     */
    private JTextField getTxtKm() {
        // Rental kilometre limit. It starts disabled and is enabled together with the other rental
        // fields.
        if (txtKm == null) {
            txtKm = new JTextField();
            txtKm.setEnabled(false);
        }
        return txtKm;
    }

}
