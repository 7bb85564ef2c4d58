/*
 * A Swing dialog for browsing, creating, editing and archiving intervention types. The left column
 * holds a JList, backed by an LMInterv model built from InterventionType's list, plus checkboxes
 * and buttons; the right column holds a form and a button bar. Selecting a list entry or pressing
 * New calls load, which sets the shared field current and copies its values into the text fields.
 * Save runs check, then writes the form back through current.compareAndUpdate and rebuilds the
 * list. Archive asks for confirmation, then flags and updates current. Every component is built
 * once by its lazy getter, and ConnexionSettings permissions for "INTERVENTION_TYPE" decide
 * whether the New, Archive and Save buttons are placed.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.bdd.InterventionType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.LMInterv;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * La fenêtre permettant de définir les interventions.
 */

public class DialogInterventionType extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Root panel set as the content pane. Like every component field here it stays null until its
     * getter first runs, and the getter's null check means each component is created exactly once
     * per dialog.
     */
    private JPanel jContentPane = null;

    private JPanel pnlListe = null;
    private JPanel pnlDetail = null;

    private JScrollPane jpsListe = null;
    private JList listInterv = null;
    private JButton btnCreer = null;

    private JPanel pnlBtn = null;
    private JButton btnQuitter = null;
    private JButton btnArchive = null;
    private JButton btnEnregistrer = null;

    private JTextField txtDesignation = null;
    private JLabel lblDesignation = null;
    private JTextField txtCode = null;
    private JLabel lblCode = null;

    private JPanel pnlGeneralRules = null;

    private JCheckBox cbArchive = null;

    private JLabel lblCost = null;
    private JTextField txtCost = null;
    private JLabel lblMoCost = null;
    private JTextField txtMoCost = null;

    private JPanel pnlPeriod = null;
    private JLabel lblKm = null;
    private JTextField txtKm = null;

    private JLabel lblPeriod = null;
    private JTextField txtPeriod = null;

    /**
     * The intervention type being edited. It is null until a list selection or New calls load.
     * save and archive do nothing while it is null, and it is the very object handed to load, so
     * compareAndUpdate and update act on it directly.
     */
    private InterventionType current = null;
    private JPanel pnlExpiration = null;
    private JCheckBox cbPriority = null;
    private JButton btnLvlUp = null;
    private JButton btnLvlDown = null;

    private boolean priorityChanged = false;

    @Override
    public void dispose() {
        // Logs, then delegates to JDialog.dispose. The Quit button reaches this override through
        // its own dispose() call.
        TimsLogger.verbose("#DialogInterventionType.dispose()#");
        super.dispose();
    }

    /**
     * La fenêtre permettant de définir les interventions.
     */
    public DialogInterventionType(Frame owner) {
        // Passing the owner frame makes the dialog belong to it, and initialize later centres the
        // dialog on that owner through getParent().
        super(owner);
        TimsLogger
                .verbose("#DialogInterventionType()#");

        initialize();

        // The visit is recorded under the fully qualified class name, after initialize has built
        // the whole component tree.
        TimsSession.getInstance().addVisit(getClass().getName());
    }

    /**
     * Initialisation de la fenêtre
     */
    private void initialize() {
        this.setSize(570, 290);
        // Called after setSize because setLocationRelativeTo centres using the window's current
        // size; with the order reversed, a default size would be centred instead.
        this.setLocationRelativeTo(getParent());
        this.setTitle(LanguageTranslator.getString("intervention.type"));
        // Installing the content pane triggers the lazy construction of every panel, list and
        // button through the getter chain.
        this.setContentPane(getJContentPane());
    }

    private JPanel getJContentPane() {
        if (jContentPane == null) {
            // The dialog has two cells in row 0: the list column at x 0 and the detail column at x
            // 1. Both have weight 1.0, so extra width and height are shared between them. The
            // detail cell has no left inset because the list cell's right inset of 5 already
            // separates them.
            GridBagConstraints gbcDetail = new GridBagConstraints();
            gbcDetail.gridx = 1;
            gbcDetail.fill = GridBagConstraints.BOTH;
            gbcDetail.weightx = 1.0;
            gbcDetail.weighty = 1.0;
            gbcDetail.insets = new Insets(5, 0, 5, 5);
            gbcDetail.gridy = 0;
            GridBagConstraints gbcListe = new GridBagConstraints();
            gbcListe.gridx = 0;
            gbcListe.fill = GridBagConstraints.BOTH;
            gbcListe.insets = new Insets(5, 5, 5, 5);
            gbcListe.weightx = 1.0;
            gbcListe.weighty = 1.0;
            gbcListe.gridy = 0;
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(getPnlListe(), gbcListe);
            jContentPane.add(getPnlDetail(), gbcDetail);
        }
        return jContentPane;
    }

    private JPanel getPnlListe() {
        if (pnlListe == null) {
            pnlListe = new JPanel();
            pnlListe.setLayout(new GridBagLayout());
            // A preferred width of 120 with height 0 gives the list column its starting width and
            // leaves its height to the enclosing GridBagLayout.
            pnlListe.setPreferredSize(new Dimension(120, 0));
            pnlListe.add(
                    getCbPriority(),
                    Fonctions.getGridBagConstraints(0, 0, 1, 2, 0, 0,
                            GridBagConstraints.BOTH, -1, new Insets(0, 0, 5, 0)));

            pnlListe.add(
                    getJpsListe(),
                    Fonctions.getGridBagConstraints(0, 1, 2, 1, 1, 1,
                            GridBagConstraints.BOTH, -1, new Insets(0, 0, 5, 0)));
            pnlListe.add(
                    getBtnLvlUp(),
                    Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 1,
                            GridBagConstraints.BOTH, -1, new Insets(0, 0, 5, 0)));
            pnlListe.add(
                    getBtnLvlDown(),
                    Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 1,
                            GridBagConstraints.BOTH, -1, new Insets(0, 0, 5, 0)));
            // The archive checkbox is always placed, whatever the permissions.
            pnlListe.add(getCbArchive(), Fonctions.getGridBagConstraints(0, 3,
                    1, 2, 0, 0, -1, -1, new Insets(0, 0, 5,
                            0)));
            // New is only placed when the user may add intervention types. The archive checkbox
            // listener still enables and disables the button through getBtnCreer, which builds it
            // off-screen if needed.
            if (ConnexionSettings.getInstance().isAjoutable("INTERVENTION_TYPE")) {
                pnlListe.add(
                        getBtnCreer(),
                        Fonctions.getGridBagConstraints(0, 4, 1, 2, 0, 0,
                                -1, -1, null));
            }
        }
        return pnlListe;
    }

    private JPanel getPnlDetail() {
        if (pnlDetail == null) {
            // Of the constraint objects built here, only gbcBtn, gbcGeneralRules and gbcExpiration
            // are passed to add below.
            GridBagConstraints gbcSpare7 = new GridBagConstraints();
            gbcSpare7.insets = new Insets(0, 3, 0, 0);
            gbcSpare7.gridy = 2;
            gbcSpare7.gridx = 1;
            GridBagConstraints gbcExpiration = new GridBagConstraints();
            gbcExpiration.gridx = 1;
            gbcExpiration.weightx = 1.0;
            gbcExpiration.weighty = 0.0;
            gbcExpiration.fill = GridBagConstraints.HORIZONTAL;
            gbcExpiration.gridy = 4;
            GridBagConstraints gbcGeneralRules = new GridBagConstraints();
            gbcGeneralRules.gridx = 0;
            gbcGeneralRules.fill = GridBagConstraints.BOTH;
            gbcGeneralRules.insets = new Insets(5, 0, 5, 0);
            gbcGeneralRules.weightx = 1.0;
            gbcGeneralRules.weighty = 0.0;
            gbcGeneralRules.gridwidth = 2;
            gbcGeneralRules.gridy = 2;
            GridBagConstraints gbcSpare41 = new GridBagConstraints();
            gbcSpare41.anchor = GridBagConstraints.WEST;
            gbcSpare41.gridx = 0;
            gbcSpare41.gridy = 6;
            gbcSpare41.insets = new Insets(0, 5, 0, 0);
            GridBagConstraints gbcSpare40 = new GridBagConstraints();
            gbcSpare40.gridx = 0;
            gbcSpare40.anchor = GridBagConstraints.WEST;
            gbcSpare40.insets = new Insets(0, 5, 0, 0);
            gbcSpare40.gridy = 3;
            GridBagConstraints gbcSpare31 = new GridBagConstraints();
            gbcSpare31.gridx = 0;
            gbcSpare31.gridy = 13;
            GridBagConstraints gbcSpare30 = new GridBagConstraints();
            gbcSpare30.gridx = 0;
            gbcSpare30.fill = GridBagConstraints.HORIZONTAL;
            gbcSpare30.weightx = 1.0;
            gbcSpare30.weighty = 0.0;
            gbcSpare30.gridwidth = 2;
            gbcSpare30.gridy = 10;
            GridBagConstraints gbcBtn = new GridBagConstraints();
            gbcBtn.gridx = 0;
            gbcBtn.weightx = 1.0;
            gbcBtn.weighty = 1.0;
            gbcBtn.fill = GridBagConstraints.BOTH;
            gbcBtn.gridwidth = 2;
            gbcBtn.insets = new Insets(2, 0, 0, 0);
            gbcBtn.anchor = GridBagConstraints.SOUTH;
            // GridBagLayout skips empty rows, so row 15 only places the button bar after the rules
            // panel at row 2 and the expiration panel at row 4. Its weighty of 1.0 gives it all
            // spare height, and the SOUTH anchor inside pnlBtn then pushes the buttons to the
            // bottom.
            gbcBtn.gridy = 15;

            pnlDetail = new JPanel();
            pnlDetail.setLayout(new GridBagLayout());
            // The order of these add calls does not affect placement; each child's position comes
            // from its gridx and gridy.
            pnlDetail.add(getPnlBtn(), gbcBtn);
            pnlDetail.add(getPnlGeneralRules(), gbcGeneralRules);
            pnlDetail.add(getPnlExpiration(), gbcExpiration);
        }
        return pnlDetail;
    }

    /**
     * Le scrollpane contenant la JList listInterv.
     */
    private JScrollPane getJpsListe() {
        if (jpsListe == null) {
            jpsListe = new JScrollPane();
            // A 0 by 0 preferred size keeps the list's contents from widening the panel, so the
            // grid weights alone size the scroll pane.
            jpsListe.setPreferredSize(new Dimension(0, 0));
            jpsListe.setViewportView(getListInterv());
        }
        return jpsListe;
    }

    /**
     * La liste des interventions déjà définies.
     */
    private JList getListInterv() {
        if (listInterv == null) {
            listInterv = new JList<>();
            // Initial model from InterventionType.getList(). This is the same source that
            // updateList and the archive checkbox use while archived entries are hidden.
            listInterv.setModel(new LMInterv(InterventionType.getList()));
            listInterv.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Adjusting events arrive while a mouse drag is in progress, so filtering them
                    // runs load once per final selection. Index -1 occurs whenever the selection
                    // is cleared, for example when setModel replaces the model. Without the check,
                    // getInterventionAt(-1) would be called.
                    if (!e.getValueIsAdjusting()
                            && DialogInterventionType.this.getListInterv()
                            .getSelectedIndex() != -1) {
                        // The cast holds because every setModel call in this class installs an
                        // LMInterv.
                        LMInterv tmp = (LMInterv) DialogInterventionType.this
                                .getListInterv().getModel();
                        // A selection also fires after updateList reselects current by name, which
                        // reloads the form from the model's entry.
                        DialogInterventionType
                                .this.load(tmp
                                .getInterventionAt(DialogInterventionType.
                                                this.getListInterv().
                                        getSelectedIndex()));
                    }
                }
            });
        }
        return listInterv;
    }

    /**
     * Boutton qui monte une intervention dans la liste.
     */
    private JButton getBtnLvlUp() {
        if (btnLvlUp == null) {
            btnLvlUp = new JButton();
            btnLvlUp.setIcon(Fonctions.getIcon("images/up.png"));
            // Starts disabled. cbPriority only toggles its visibility, never its enabled state.
            btnLvlUp.setEnabled(false);
            btnLvlUp.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                }
            });
        }
        return btnLvlUp;
    }

    /**
     * Boutton qui descend une intervention dans la liste.
     */
    private JButton getBtnLvlDown() {
        if (btnLvlDown == null) {
            btnLvlDown = new JButton();
            btnLvlDown.setIcon(Fonctions.getIcon("images/down.png"));
            // Starts disabled, like btnLvlUp. Its visibility is driven by the same cbPriority
            // listener.
            btnLvlDown.setEnabled(false);
            btnLvlDown.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                }
            });
        }
        return btnLvlDown;
    }

    /**
     * Boutton pour la création d'une nouvelle intervention.
     */
    private JButton getBtnCreer() {
        if (btnCreer == null) {
            btnCreer = new JButton();
            btnCreer.setText(LanguageTranslator.getString("button.new"));
            btnCreer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Replaces current with a fresh, unsaved InterventionType and shows its
                    // default values. Nothing is stored until Save passes the form to
                    // compareAndUpdate.
                    load(new InterventionType());
                }
            });
        }
        return btnCreer;
    }

    /**
     * Le champ contenant la périodicité.
     */
    private JTextField getTxtPeriod() {
        if (txtPeriod == null) {
            txtPeriod = new JTextField();
            // A preferred width of 45 keeps the period field narrow. txtKm has no preferred size
            // and takes its width from the BOTH fill in pnlPeriod.
            txtPeriod.setPreferredSize(new Dimension(45, 20));
        }
        return txtPeriod;
    }

    /**
     * Le champ contenant la périodicité en kilomètres.
     */
    private JTextField getTxtKm() {
        if (txtKm == null) {
            txtKm = new JTextField();
        }
        return txtKm;
    }

    /**
     * Le panel contenant les boutons.
     */
    private JPanel getPnlBtn() {
        if (pnlBtn == null) {
            // The three buttons sit in columns 0, 1 and 2 of a single row, each with weightx 1.0,
            // so the placed buttons share the width evenly.
            GridBagConstraints gbcEnregistrer = new GridBagConstraints();
            gbcEnregistrer.gridx = 1;
            gbcEnregistrer.anchor = GridBagConstraints.SOUTH;
            gbcEnregistrer.weighty = 1.0;
            gbcEnregistrer.weightx = 1.0;
            gbcEnregistrer.gridy = 0;
            GridBagConstraints gbcArchive = new GridBagConstraints();
            gbcArchive.gridx = 0;
            gbcArchive.anchor = GridBagConstraints.SOUTH;
            gbcArchive.weighty = 1.0;
            gbcArchive.weightx = 1.0;
            gbcArchive.gridy = 0;
            GridBagConstraints gbcQuitter = new GridBagConstraints();
            gbcQuitter.gridx = 2;
            gbcQuitter.anchor = GridBagConstraints.SOUTH;
            gbcQuitter.weighty = 1.0;
            gbcQuitter.weightx = 1.0;
            gbcQuitter.gridy = 0;
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new GridBagLayout());
            // Quit is always placed. Archive requires the delete permission and Save the modify
            // permission.
            pnlBtn.add(getBtnQuitter(), gbcQuitter);
            if (ConnexionSettings.getInstance().isSupprimable("INTERVENTION_TYPE")) {
                pnlBtn.add(getBtnArchive(), gbcArchive);
            }
            if (ConnexionSettings.getInstance().isModifiable("INTERVENTION_TYPE")) {
                pnlBtn.add(getBtnEnregistrer(), gbcEnregistrer);
            }
        }
        return pnlBtn;
    }

    /**
     * Le boutton pour quitter la fenêtre.
     */
    private JButton getBtnQuitter() {
        if (btnQuitter == null) {
            btnQuitter = new JButton();
            btnQuitter.setText(LanguageTranslator.getString("button.quit"));
            btnQuitter.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // This calls the overridden dispose above, so closing through Quit is logged.
                    dispose();
                }
            });
        }
        return btnQuitter;
    }

    /**
     * Le boutton pour archiver une intervention.
     */
    private JButton getBtnArchive() {
        if (btnArchive == null) {
            btnArchive = new JButton();
            btnArchive.setText(LanguageTranslator.getString("button.archive"));
            btnArchive.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    archive();
                }
            });
        }
        return btnArchive;
    }

    /**
     * Cette méthode est déclenchée lorsque l'on cique sur archive.
     */
    public void archive() {
        // Short-circuit evaluation means the confirmation is never shown while current is null.
        // Only YES_OPTION proceeds; NO or closing the dialog returns a different value and leaves
        // the type unchanged.
        if (current != null
                && JOptionPane
                .showConfirmDialog(
                        this,
                        LanguageTranslator.getString(
                                "intervention.confirmArchive",
                                current.getName()),
                        LanguageTranslator.getString("button.archive"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            // The archived flag must be set before update() so that the stored row carries it.
            // updateList then rebuilds the model from the source chosen by the archive checkbox
            // and tries to reselect current by name.
            current.setArchived(true);
            current.update();
            updateList();
        }
    }

    /**
     * Le boutton pour enregistrer les changements.
     */
    private JButton getBtnEnregistrer() {
        if (btnEnregistrer == null) {
            btnEnregistrer = new JButton();
            btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            btnEnregistrer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Without a current type the button does nothing. Otherwise save() validates
                    // and writes. InterventionType's list is then set to null before updateList
                    // rebuilds the model, and this happens whether or not check() accepted the
                    // form.
                    if (current != null) {
                        save();
                        InterventionType.setList(null);
                        updateList();
                    }
                }
            });
        }
        return btnEnregistrer;
    }

    /**
     * Le champ contenant le nom de l'intervention.
     */
    private JTextField getTxtDesignation() {
        if (txtDesignation == null) {
            txtDesignation = new JTextField();
        }
        return txtDesignation;
    }

    /**
     * Le champ contenant le code associé à l'intervention.
     */
    private JTextField getTxtCode() {
        if (txtCode == null) {
            txtCode = new JTextField();
        }
        return txtCode;
    }

    /**
     * Le panel contenant les caractéristiques générales de l'intervention.
     */
    private JPanel getPnlGeneralRules() {
        if (pnlGeneralRules == null) {
            // Designation and code use fill BOTH so they stretch. The two cost fields use VERTICAL
            // fill with an EAST anchor, so they keep the 70-pixel preferred width set in their
            // getters instead of widening.
            GridBagConstraints gcbLblDesignation = Fonctions
                    .getGridBagConstraints(0, 0, 1, 1, 1, 0,
                            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(
                                    5, 5, 0, 5));
            GridBagConstraints gcbTxtDesignation = Fonctions
                    .getGridBagConstraints(1, 0, 1, 1, 1, 0,
                            GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5,
                                    0, 0, 5));
            GridBagConstraints gcbLblCode = Fonctions.getGridBagConstraints(0,
                    1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL,
                    GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtCode = Fonctions.getGridBagConstraints(1,
                    1, 1, 1, 0, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.CENTER, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbLblCost = Fonctions.getGridBagConstraints(0,
                    2, 1, 1, 0, 0, GridBagConstraints.BOTH,
                    GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtCost = Fonctions.getGridBagConstraints(1,
                    2, 1, 1, 0, 0, GridBagConstraints.VERTICAL,
                    GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
            GridBagConstraints gcbLblMoCost = Fonctions.getGridBagConstraints(0,
                    3, 1, 1, 0, 0, GridBagConstraints.BOTH,
                    GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
            GridBagConstraints gcbTxtMoCost = Fonctions.getGridBagConstraints(1,
                    3, 1, 1, 0, 0, GridBagConstraints.VERTICAL,
                    GridBagConstraints.EAST, new Insets(5, 0, 0, 5));

            GridBagConstraints gcbPnlPeriod = Fonctions.getGridBagConstraints(0,
                    4, 1, 2, 1, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.CENTER, new Insets(5, 5, 5, 5));

            // Labels are created inline instead of through lazy getters. They are still built only
            // once because this block runs only while pnlGeneralRules is null.
            lblDesignation = new JLabel();
            lblDesignation.setText(LanguageTranslator.getString("generics.designation"));
            lblCode = new JLabel();
            lblCode.setText(LanguageTranslator.getString("generics.code"));
            lblCost = new JLabel();
            lblCost.setText(LanguageTranslator.getString("generics.cost"));
            lblMoCost = new JLabel();
            lblMoCost.setText(LanguageTranslator.getString("generics.moCost"));
            pnlGeneralRules = new JPanel();

            pnlGeneralRules.setLayout(new GridBagLayout());
            pnlGeneralRules.add(lblDesignation, gcbLblDesignation);
            pnlGeneralRules.add(getTxtDesignation(), gcbTxtDesignation);
            pnlGeneralRules.add(lblCode, gcbLblCode);
            pnlGeneralRules.add(getTxtCode(), gcbTxtCode);
            pnlGeneralRules.add(lblCost, gcbLblCost);
            pnlGeneralRules.add(getTxtCost(), gcbTxtCost);
            pnlGeneralRules.add(lblMoCost, gcbLblMoCost);
            pnlGeneralRules.add(getTxtMoCost(), gcbTxtMoCost);
            // The periodicity panel is nested inside this panel, not added directly to pnlDetail.
            pnlGeneralRules.add(getPnlPeriod(), gcbPnlPeriod);
        }
        return pnlGeneralRules;
    }

    /**
     * Le panel concernant la périodicité de l'intervention.
     */
    private JPanel getPnlPeriod() {
        if (pnlPeriod == null) {
            GridBagConstraints gcbLblPeriod = Fonctions.getGridBagConstraints(0,
                    0, 1, 1, 1, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.CENTER, new Insets(2, 5, 2, 5));
            GridBagConstraints gcbTxtPeriod = Fonctions.getGridBagConstraints(1,
                    0, 1, 1, 1, 1, GridBagConstraints.BOTH,
                    GridBagConstraints.CENTER, new Insets(2, 5, 2, 5));
            GridBagConstraints gcbLblKm = Fonctions.getGridBagConstraints(0, 1,
                    1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                    new Insets(2, 5, 2, 5));
            GridBagConstraints gcbTxtKm = Fonctions.getGridBagConstraints(1, 1,
                    1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                    new Insets(2, 5, 2, 5));
            lblKm = new JLabel();
            lblKm.setText(LanguageTranslator.getString("intervention.kmBetween2"));
            lblPeriod = new JLabel();
            lblPeriod.setText(LanguageTranslator.getString("intervention.periodBetween2"));
            pnlPeriod = new JPanel();

            pnlPeriod.setLayout(new GridBagLayout());
            // Passing null as the border makes createTitledBorder use the look-and-feel's default
            // border beneath the translated title.
            pnlPeriod.setBorder(BorderFactory.createTitledBorder(null,
                    LanguageTranslator.getString("generics.periodicity")));
            pnlPeriod.add(lblPeriod, gcbLblPeriod);
            pnlPeriod.add(getTxtPeriod(), gcbTxtPeriod);
            pnlPeriod.add(lblKm, gcbLblKm);
            pnlPeriod.add(getTxtKm(), gcbTxtKm);
        }
        return pnlPeriod;
    }

    /**
     * La case à cocher indiquant que l'on souhaite afficher les interventions
     * archivées.
     */
    private JCheckBox getCbArchive() {
        if (cbArchive == null) {
            cbArchive = new JCheckBox();
            cbArchive.setText(LanguageTranslator.getString("generics.seeArchive"));
            cbArchive.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // When checked, the model is loaded with archived entries through
                    // loadList(true). When unchecked, it returns to getList(). Replacing the model
                    // clears the selection, but current and the form keep their last values.
                    boolean enable = getCbArchive().isSelected();
                    getListInterv()
                            .setModel(
                                    new LMInterv(
                                            enable ? InterventionType
                                                    .loadList(enable)
                                                    : InterventionType.getList()));
                    // While archived entries are shown, Save, Archive and New are disabled, so
                    // entries can be selected and viewed but not changed from here. Each getter
                    // builds its button if the permissions kept it off the panels, so these calls
                    // never meet null.
                    getBtnEnregistrer().setEnabled(!enable);
                    getBtnArchive().setEnabled(!enable);
                    getBtnCreer().setEnabled(!enable);
                }
            });
        }
        return cbArchive;
    }

    /**
     * La case à cocher affichant ou masquant les boutons de priorité.
     */
    private JCheckBox getCbPriority() {
        if (cbPriority == null) {
            cbPriority = new JCheckBox();
            // Selected by default so the state matches the up and down buttons, which start
            // visible.
            cbPriority.setSelected(true);
            cbPriority.setText(LanguageTranslator.getString("generics.seePriority"));
            cbPriority.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    if (DialogInterventionType.this.getCbPriority().isSelected()) {
                        getBtnLvlUp().setVisible(true);
                        getBtnLvlDown().setVisible(true);
                    } else {
                        getBtnLvlUp().setVisible(false);
                        getBtnLvlDown().setVisible(false);
                    }
                    // Repaints the list panel so the shown or hidden buttons are redrawn.
                    getPnlListe().repaint();
                }
            });
        }
        return cbPriority;
    }

    /**
     * Le champ contenant la valeur par défaut du coût associé à l'intervention.
     */
    private JTextField getTxtCost() {
        if (txtCost == null) {
            txtCost = new JTextField();
            txtCost.setPreferredSize(new Dimension(70, 20));
        }
        return txtCost;
    }

    /**
     * Le champ contenant la valeur par défaut du coût de la main d'oeuvre.
     */
    private JTextField getTxtMoCost() {
        if (txtMoCost == null) {
            txtMoCost = new JTextField();
            txtMoCost.setPreferredSize(new Dimension(70, 20));
        }
        return txtMoCost;
    }

    /**
     * Holds the given object as current, not a copy, and writes each shown property as text. For
     * example, a period of 6 becomes "6" and a default cost of 12.5f becomes "12.5". Id, supplies
     * and the archived flag are not shown; save passes them back from current unchanged. Field
     * backgrounds set by an earlier check() are not reset here.
     */
    private void load(InterventionType toLoad) {
        current = toLoad;
        getTxtDesignation().setText(current.getName());
        getTxtCode().setText(current.getCode());
        getTxtPeriod().setText(String.valueOf(current.getPeriodExpiration()));
        getTxtKm().setText(String.valueOf(current.getKmExpiration()));

        getTxtCost().setText(String.valueOf(current.getDefaultCost()));
        getTxtMoCost().setText(String.valueOf(current.getMoCost()));
    }

    /**
     * Cette méthode enregistre les changements apportés à l'intervention
     * actuellement sélectionnée.
     */
    private void save() {
        // Nothing is written unless check() accepts the designation, code and number fields.
        if (check()) {
            // Arguments go in the order id, designation, code, km, period, cost, labour cost,
            // supplies, archived; km comes before period. Empty numeric text becomes 0, so ""
            // gives 0 and "150" gives 150. Each number was already accepted by check(), which ran
            // isInt or isFloat on it.
            if (current
                    .compareAndUpdate(
                            current.getId(),
                            getTxtDesignation().getText(),
                            getTxtCode().getText(),
                            getTxtKm().getText().equals("") ? 0 : Integer
                                    .parseInt(getTxtKm().getText()),
                            getTxtPeriod().getText().equals("") ? 0 : Integer
                                    .parseInt(getTxtPeriod().getText()),
                            getTxtCost().getText().equals("") ? 0
                                    : Float.parseFloat(getTxtCost().getText()),
                            getTxtMoCost().getText().equals("") ? 0
                                    : Float.parseFloat(getTxtMoCost()
                                    .getText()),
                            current.getSupplies(), current.isArchived())) {
                // The confirmation appears only when compareAndUpdate returns true. A false result
                // shows no message.
                JOptionPane.showMessageDialog(
                        this,
                        LanguageTranslator.getString("message.saveSucceed"),
                        LanguageTranslator.getString("message.done"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Validates every field instead of stopping at the first failure, so all bad fields are
     * coloured in one pass. Designation and code must be non-empty. Km must pass isInt, with no
     * exception for empty text, unlike period. Period must be an integer and the costs floats, but
     * those three may be empty.
     */
    private boolean check() {
        boolean toReturn = true;
        if (getTxtDesignation().getText().equals("")) {
            // A pink background plus a tooltip marks the field. A valid value turns the background
            // back to white.
            getTxtDesignation().setBackground(new Color(255, 192, 203));
            getTxtDesignation().setToolTipText(
                    LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtDesignation().setBackground(Color.white);
        }
        if (getTxtCode().getText().equals("")) {
            getTxtCode().setBackground(new Color(255, 192, 203));
            getTxtCode().setToolTipText(
                    LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtCode().setBackground(Color.white);
        }
        if (!Fonctions.isInt(getTxtKm().getText())) {
            getTxtKm().setBackground(new Color(255, 192, 203));
            getTxtKm().setToolTipText(
                    LanguageTranslator.getString("generics.fillNeeded"));
            toReturn = false;
        } else {
            getTxtKm().setBackground(Color.white);
        }
        // &= does not short-circuit, so checkNumber runs on all three fields even after an earlier
        // failure. With && the later fields would keep their previous colour.
        toReturn &= checkNumber(getTxtPeriod(), true);
        toReturn &= checkNumber(getTxtCost(), false);
        toReturn &= checkNumber(getTxtMoCost(), false);
        return toReturn;
    }

    /**
     * Marks the field pink if its text is neither empty nor a valid number, white otherwise.
     */
    private boolean checkNumber(JTextField field, boolean integer) {
        // Empty text counts as valid here because save() turns it into 0. For example, a cost of
        // "abc" fails isFloat, turns pink and returns false. The integer flag chooses isInt for
        // the period and isFloat for the two costs.
        String text = field.getText();
        if (text.equals("") || (integer ? Fonctions.isInt(text) : Fonctions.isFloat(text))) {
            field.setBackground(Color.white);
            return true;
        }
        field.setBackground(new Color(255, 192, 203));
        field.setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
        return false;
    }

    /**
     * Cette méthode met à jour la liste des interventions.
     */
    public void updateList() {
        // Rebuilds the model from the same source rule as the archive checkbox, so the list
        // matches the checkbox state. Replacing the model clears the selection, and the listener
        // ignores the resulting -1 index.
        getListInterv()
                .setModel(
                        new LMInterv(getCbArchive().isSelected() ? InterventionType
                                .loadList(true) : InterventionType.getList()));
        // Asks the list to select, and scroll to, the element equal to current's name. When a
        // match is found, the selection listener reloads the form from that entry. It relies on
        // current being set, which both callers check before reaching here.
        getListInterv().setSelectedValue(current.getName(), true);
    }

    /**
     * An empty GridBagLayout panel placed at row 4, column 1 of the detail panel, stretched
     * horizontally by gbcExpiration.
     */
    private JPanel getPnlExpiration() {
        if (pnlExpiration == null) {
            pnlExpiration = new JPanel();
            pnlExpiration.setLayout(new GridBagLayout());
        }
        return pnlExpiration;
    }

}
