/*
 * Modal Swing dialog that assigns the card data held in toUpdate to a driver chosen from two
 * linked combo boxes. Changing the agency makes updateDriver reload the driver list from
 * Transport.bdd.getConducteurAAffecter for that agency's key, and initialize runs it once so the
 * list is filled on opening. Save records the chosen key in cleConducteurSelectionne and calls
 * affecter, which may ask for confirmation when the names differ, then writes the card through
 * Conducteur.updateCard. The dialog registers with LanguageTranslator so update can relabel it.
 * affecter and preSelection read toUpdate's fields, so they need the constructor that supplies it,
 * and a caller must call preSelection itself.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.data.bdd.Conducteur;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;

/**
 * modal dialog used to assign a card to a driver
 */
public class AffectationConducteur extends JDialog implements Observer {

    private static final long serialVersionUID = 1L;
    /**
     * Source of the card fields copied by affecter and of the name used by preSelection; stays
     * null with the single-argument constructor.
     */
    private Conducteur toUpdate = null;
    private JPanel jContentPane = null;
    private JLabel lblAgence = null;
    private JLabel lblNom = null;
    private JComboBox cbAgence = null;
    private JComboBox cbConducteur = null;
    private JPanel pnlBtn = null;
    private JButton btnAnnuler = null;
    private JButton btnEnregistrer = null;
    /**
     * se souvient du conducteur sélectionné
     */
    public int cleConducteurSelectionne = 0;

    /**
     * permet de savoir si il faut enregistrer les champs
     */
    public boolean enregistrer = false;

    /**
     * dispose method
     */
    @Override
    public void dispose() {
        // Reached both from the cancel button and after a successful save.
        TimsLogger.verbose("#AffectationConducteur.dispose()#");
        super.dispose();
    }

    /**
     * update GUI after a change in language
     */
    public void update(Observable o, Object arg) {
        // Observer callback: the Observable and argument are ignored, and every visible text is
        // reread from the current language.
        lblNom.setText(LanguageTranslator.getString("generics.driver"));
        lblAgence.setText(LanguageTranslator.getString("generics.agency"));
        btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
        btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
        this.setTitle(LanguageTranslator.getString("card.affect"));
    }

    /**
     * Constructor without toUpdate
     */
    public AffectationConducteur(Frame owner) {
        super(owner);
        TimsLogger.verbose("#AffectationConducteur()#");
        // Registered before initialize, so a language change triggers update, which needs the
        // labels and buttons that getJContentPane creates.
        LanguageTranslator.getInstance().addObserver(this);
        initialize();
    }

    /**
     * Constructor with toUpdate
     */
    public AffectationConducteur(Frame owner, Conducteur toUpdate) {
        super(owner);
        // Set before initialize so toUpdate is already assigned when the dialog is built.
        this.toUpdate = toUpdate;
        LanguageTranslator.getInstance().addObserver(this);
        initialize();
    }

    private void initialize() {
        this.setSize(400, 150);
        // Modal, so a caller's later setVisible(true) blocks until dispose runs; the caller can
        // then read enregistrer and cleConducteurSelectionne.
        this.setModal(true);
        this.setTitle(LanguageTranslator.getString("card.affect"));
        this.setContentPane(getJContentPane());
        // Centered on the owner only after the size and content are set, so the final dimensions
        // are used.
        this.setLocationRelativeTo(this.getParent());
        // Fills the driver combo for whichever agency the agency model selects at start, since the
        // driver model is created empty.
        this.updateDriver();
    }

    /**
     * Built once and cached. Row 0 holds the agency label and combo, row 1 the driver label and
     * combo, and row 2 the button panel spanning both columns.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            GridBagConstraints constraintsPnlBtn = new GridBagConstraints();
            constraintsPnlBtn.gridx = 0;
            constraintsPnlBtn.weightx = 1.0D;
            constraintsPnlBtn.weighty = 1.0D;
            constraintsPnlBtn.fill = GridBagConstraints.BOTH;
            constraintsPnlBtn.gridwidth = 2;
            constraintsPnlBtn.insets = new Insets(0, 0, 5, 0);
            constraintsPnlBtn.gridy = 2;
            GridBagConstraints constraintsCbConducteur = new GridBagConstraints();
            constraintsCbConducteur.fill = GridBagConstraints.HORIZONTAL;
            constraintsCbConducteur.gridy = 1;
            constraintsCbConducteur.weightx = 1.0;
            constraintsCbConducteur.weighty = 1.0;
            constraintsCbConducteur.insets = new Insets(0, 20, 0, 20);
            constraintsCbConducteur.gridx = 1;
            GridBagConstraints constraintsCbAgence = new GridBagConstraints();
            constraintsCbAgence.fill = GridBagConstraints.HORIZONTAL;
            constraintsCbAgence.gridy = 0;
            constraintsCbAgence.weightx = 1.0;
            constraintsCbAgence.weighty = 1.0;
            constraintsCbAgence.insets = new Insets(0, 20, 0, 20);
            constraintsCbAgence.gridx = 1;
            GridBagConstraints constraintsLblNom = new GridBagConstraints();
            constraintsLblNom.gridx = 0;
            constraintsLblNom.insets = new Insets(0, 10, 0, 0);
            constraintsLblNom.anchor = GridBagConstraints.WEST;
            constraintsLblNom.gridy = 1;
            lblNom = new JLabel();
            lblNom.setText(LanguageTranslator.getString("generics.driver"));
            GridBagConstraints constraintsLblAgence = new GridBagConstraints();
            constraintsLblAgence.gridx = 0;
            constraintsLblAgence.insets = new Insets(0, 10, 0, 0);
            constraintsLblAgence.anchor = GridBagConstraints.WEST;
            constraintsLblAgence.gridy = 0;
            lblAgence = new JLabel();
            lblAgence.setText(LanguageTranslator.getString("generics.agency"));
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(lblAgence, constraintsLblAgence);
            jContentPane.add(lblNom, constraintsLblNom);
            jContentPane.add(getCbAgence(), constraintsCbAgence);
            jContentPane.add(getCbConducteur(), constraintsCbConducteur);
            jContentPane.add(getPnlBtn(), constraintsPnlBtn);
        }
        return jContentPane;
    }

    private JComboBox getCbAgence() {
        if (cbAgence == null) {
            cbAgence = new JComboBox();
            cbAgence.setModel(new transpo.system.ui.modele.ComboBoxModel(Transport.bdd.getAgenceSScarte(), false, null));
            // A JComboBox fires an ItemEvent for both the deselected and the newly selected item,
            // so one agency change runs updateDriver twice; each run rebuilds the same list.
            cbAgence.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    updateDriver();
                }
            });
        }
        return cbAgence;
    }

    private JComboBox getCbConducteur() {
        if (cbConducteur == null) {
            cbConducteur = new JComboBox();
            // Starts with no data; updateDriver supplies the entries.
            cbConducteur.setModel(new transpo.system.ui.modele.ComboBoxModel(null, false, null));
        }
        return cbConducteur;
    }

    private JPanel getPnlBtn() {
        if (pnlBtn == null) {
            GridBagConstraints constraintsEnregistrer = new GridBagConstraints();
            constraintsEnregistrer.gridx = 1;
            constraintsEnregistrer.weightx = 1.0D;
            constraintsEnregistrer.gridy = 0;
            GridBagConstraints constraintsAnnuler = new GridBagConstraints();
            constraintsAnnuler.gridx = 0;
            constraintsAnnuler.weightx = 1.0D;
            constraintsAnnuler.gridy = 0;
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new GridBagLayout());
            pnlBtn.add(getBtnAnnuler(), constraintsAnnuler);
            pnlBtn.add(getBtnEnregistrer(), constraintsEnregistrer);
        }
        return pnlBtn;
    }

    private JButton getBtnAnnuler() {
        if (btnAnnuler == null) {
            btnAnnuler = new JButton();
            btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
            btnAnnuler.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cleared so a caller checking the flag after the modal returns sees that
                    // nothing was saved.
                    enregistrer = false;
                    dispose();
                }
            });
        }
        return btnAnnuler;
    }

    private JButton getBtnEnregistrer() {
        if (btnEnregistrer == null) {
            btnEnregistrer = new JButton();
            btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
            btnEnregistrer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Index -1 means no driver is selected, for example when the chosen agency has
                    // no drivers to assign; that case only shows the error box.
                    if (getCbConducteur().getSelectedIndex() != -1) {
                        // Set before affecter runs, so if affecter returns false the dialog stays
                        // open with the flag already true.
                        enregistrer = true;
                        cleConducteurSelectionne = ((ComboBoxModel)getCbConducteur().getModel()).getSelectedCle();
                        // The dialog closes only when the card was written; a refused confirmation
                        // or a failed write leaves it open for another choice.
                        if (affecter()) {
                            dispose();
                        }
                    } else {
                        erreurSelection();
                    }
                }
            });
        }
        return btnEnregistrer;
    }

    /**
     * tries to assign toUpdate card to cleConducteurSelectionne 
     * @return true if succeed, false if failed
     */
    public boolean affecter() {
        // Loads the chosen driver from its key to compare names with the card.
        Conducteur driver = new Conducteur(this.cleConducteurSelectionne);
        // Names are compared in upper case; the last name must match exactly, but the card's first
        // name need only start with the driver's. For example, card "JEAN PIERRE" against driver
        // "Jean" gives "JEAN PIERRE".startsWith("JEAN"), so no warning appears.
        if (!driver.getNom().toUpperCase().equals(toUpdate.getNom().toUpperCase()) || !toUpdate.getPrenom().toUpperCase().startsWith(driver.getPrenom().toUpperCase())) {
            // With apiMode 0 the user confirms; answering No returns false before anything is
            // written. In any other mode the mismatch is only logged and the assignment goes
            // ahead.
            if (Transport.apiMode == 0) {	
                SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("driver.affect.warning", driver.getNom() + " " + driver.getPrenom(), toUpdate.getNom() + " " + toUpdate.getPrenom()), LanguageTranslator.getString("message.confirm"));
                tmp.run();
                if (tmp.option == JOptionPane.NO_OPTION)
                    return false;
            } else {
                TimsLogger.verbose(LanguageTranslator.getString("driver.affect.warning"));
            }
        }
        // Every card field comes from toUpdate and is written onto the selected driver; the
        // boolean result drives both the message and the return value.
        boolean affect = driver.updateCard(toUpdate.getNumeroCarte(), toUpdate.getMemberState(), toUpdate.getReplacement(), toUpdate.getRenewal(), 0, toUpdate.getDateNaissance(), toUpdate.getDateDebutValiditeCarte(), toUpdate.getDateFinValiditeCarte());
        if (affect) {
            // Both outcomes are reported in a box owned by the main frame, not this dialog; the
            // failure case also uses INFORMATION_MESSAGE.
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("card.affect.done", driver.getNom()), LanguageTranslator.getString("message.done"),
                JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("card.affect.error"), LanguageTranslator.getString("message.saveError"),
                JOptionPane.INFORMATION_MESSAGE);
        }
        return affect;
    }

    /**
     * shows error dialog box
     */
    public void erreurSelection()
    {
        // Shown for an empty driver selection, with the same text key that affecter uses for a
        // failed write.
        JOptionPane.showMessageDialog(this, LanguageTranslator.getString("card.affect.error"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * update list of drivers depending on agency selected
     */
    private void updateDriver() {
        // Reads the selected agency's key and replaces the whole driver list with that agency's
        // assignable drivers.
        int cleAgence =	((transpo.system.ui.modele.ComboBoxModel)getCbAgence().getModel()).getSelectedCle();
        ((transpo.system.ui.modele.ComboBoxModel)getCbConducteur().getModel()).updateList(Transport.bdd.getConducteurAAffecter(cleAgence), false, null);
    }

    /**
     * pre select, selects agency / driver if toUpdate is found in Database
     */
    public void preSelection() {
        // Looks the card holder up by last and first name; a key of 0 means no matching driver was
        // found, and nothing is preselected.
        Conducteur tmp = new Conducteur(toUpdate.getNom(), toUpdate.getPrenom());
        if (tmp.getCleConducteur() != 0) { //si un conducteur a été trouvé
            TimsLogger.debug("#AffectationConducteur.preSelection# on préselectionne le conducteur " + tmp.getCleConducteur());
            // The agency is selected by its display label, found from the driver's agency key.
            String agence = ((transpo.system.ui.modele.ComboBoxModel)getCbAgence().getModel()).getLabel(tmp.getCleAgence());
            // Selecting the agency fires the item listener, which reloads the driver list; this
            // must come before the driver selection, or the reload would discard it.
            getCbAgence().setSelectedItem(agence);	//on préselectionne l'agence du conducteur
            // The driver is selected by a string built as last name, two spaces, first name, so it
            // relies on the driver model using that same label format.
            getCbConducteur().setSelectedItem(tmp.getNom() + "  " + tmp.getPrenom());	//on préselectionne le conducteur
        }
    }

}
