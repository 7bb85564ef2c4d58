/*
 * A modal dialog in which the user picks an agency and then one of its drivers, then saves or
 * quits. Changing the agency combo box reloads the driver combo box through updateDriver, which
 * also runs at the end of initialize so the first list matches the agency shown at start. Saving
 * with a driver selected sets enregistrer, stores the key in cleConducteurSelectionne and builds
 * the Conducteur returned by getSelected. Quitting sets enregistrer to false. The dialog registers
 * with the translator as an observer, so update relabels its texts when the language changes.
 * Because the dialog is modal, the caller's setVisible(true) blocks until dispose, after which the
 * caller can read these fields.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.data.bdd.Agence;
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
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * The Class DriverActivitySelection.
 */
public class DriverActivitySelection extends JDialog implements Observer {

	private static final long serialVersionUID = 1L;
	
	/** The selected. */
	private Conducteur selected = null;
	
	/** The j content pane. */
	private JPanel jContentPane = null;
	
	/** The lbl agence. */
	private JLabel lblAgence = null;
	
	/** The lbl nom. */
	private JLabel lblNom = null;
	
	/** The cb agence. */
	private JComboBox cbAgence = null;
	
	/** The cb conducteur. */
	private JComboBox cbConducteur = null;
	
	/** The pnl btn. */
	private JPanel pnlBtn = null;
	
	/** The btn annuler. */
	private JButton btnAnnuler = null;
	
	/** The btn enregistrer. */
	private JButton btnEnregistrer = null;
	
	/** The cle conducteur selectionne. */
	public int cleConducteurSelectionne = 0;
	
	/** The enregistrer. */
	public boolean enregistrer = false;

	/**
	 * Overridden only to log before the normal disposal; both buttons close the dialog through
	 * this method.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DriverActivitySelection.dispose()#");
		super.dispose();
	}

	//gestion de l'internationalisation
	@Override
	public void update(Observable o, Object arg) {
		// Reapplies the same translation keys used when the components were built, so the texts
		// follow a language change; the components are created by initialize in the constructor.
		lblNom.setText(LanguageTranslator.getString("generics.driver"));
		lblAgence.setText(LanguageTranslator.getString("generics.agency"));
		btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
		btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
		setTitle(LanguageTranslator.getString("card.affect"));		
	}
	
	/**
	 * Instantiates a new driver activity selection.
	 *
	 * @param owner the owner
	 */
	public DriverActivitySelection(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DriverActivitySelection()#");
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}

	
	/**
	 * Initialize.
	 */
	private void initialize() {
        this.setSize(400, 150);
        // Modality makes the caller wait until the dialog closes before it reads enregistrer and
        // getSelected.
        this.setModal(true); // requis
        this.setTitle(LanguageTranslator.getString("card.affect"));
        this.setContentPane(getJContentPane());
        // Centres the dialog over the owner frame passed to the constructor.
        this.setLocationRelativeTo(getParent());
        // Fills the driver list for the agency shown at start, since the item listener only reacts
        // to later changes.
        updateDriver();
	}

	/**
	 * Gets the j content pane.
	 *
	 * @return the j content pane
	 */
	private JPanel getJContentPane() {
		// Built once. Row 0 holds the agency label and combo, row 1 the driver label and combo,
		// and row 2 the button panel spanning both columns. The labels have no weight, so the
		// combos and the button panel take the extra space.
		if (jContentPane == null) {
			GridBagConstraints pnlBtnConstraints = new GridBagConstraints();
			pnlBtnConstraints.gridx = 0;
			pnlBtnConstraints.weightx = 1.0;
			pnlBtnConstraints.weighty = 1.0;
			pnlBtnConstraints.fill = GridBagConstraints.BOTH;
			pnlBtnConstraints.gridwidth = 2;
			pnlBtnConstraints.insets = new Insets(0, 0, 5, 0);
			pnlBtnConstraints.gridy = 2;
			GridBagConstraints cbConducteurConstraints = new GridBagConstraints();
			cbConducteurConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbConducteurConstraints.gridy = 1;
			cbConducteurConstraints.weightx = 1.0;
			cbConducteurConstraints.weighty = 1.0;
			cbConducteurConstraints.insets = new Insets(0, 20, 0, 20);
			cbConducteurConstraints.gridx = 1;
			GridBagConstraints cbAgenceConstraints = new GridBagConstraints();
			cbAgenceConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbAgenceConstraints.gridy = 0;
			cbAgenceConstraints.weightx = 1.0;
			cbAgenceConstraints.weighty = 1.0;
			cbAgenceConstraints.insets = new Insets(0, 20, 0, 20);
			cbAgenceConstraints.gridx = 1;
			GridBagConstraints lblNomConstraints = new GridBagConstraints();
			lblNomConstraints.gridx = 0;
			lblNomConstraints.insets = new Insets(0, 10, 0, 0);
			lblNomConstraints.anchor = GridBagConstraints.WEST;
			lblNomConstraints.gridy = 1;
			lblNom = new JLabel();
			lblNom.setText(LanguageTranslator.getString("generics.driver"));
			GridBagConstraints lblAgenceConstraints = new GridBagConstraints();
			lblAgenceConstraints.gridx = 0;
			lblAgenceConstraints.insets = new Insets(0, 10, 0, 0);
			lblAgenceConstraints.anchor = GridBagConstraints.WEST;
			lblAgenceConstraints.gridy = 0;
			lblAgence = new JLabel();
			lblAgence.setText(LanguageTranslator.getString("generics.agency"));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(lblAgence, lblAgenceConstraints);
			jContentPane.add(lblNom, lblNomConstraints);
			jContentPane.add(getCbAgence(), cbAgenceConstraints);
			jContentPane.add(getCbConducteur(), cbConducteurConstraints);
			jContentPane.add(getPnlBtn(), pnlBtnConstraints);
		}
		return jContentPane;
	}
	
	/**
	 * Gets the selected.
	 *
	 * @return the selected
	 */
	public Conducteur getSelected(){
		return selected;
	}

	/**
	 * Gets the cb agence.
	 *
	 * @return the cb agence
	 */
	private JComboBox getCbAgence() {
		if (cbAgence == null) {
			cbAgence = new JComboBox();
			// Swing sends one event for the deselected item and one for the newly selected item,
			// so each agency change calls updateDriver twice; the last call reads the new
			// selection.
			cbAgence.setModel(new ComboBoxModel(Agence.getList(), false, null));
			cbAgence.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateDriver();
				}
			});
		}
		return cbAgence;
	}

	/**
	 * Gets the cb conducteur.
	 *
	 * @return the cb conducteur
	 */
	private JComboBox getCbConducteur() {
		if (cbConducteur == null) {
			cbConducteur = new JComboBox();
			// Created with a null list; its entries come from updateDriver through updateList.
			cbConducteur.setModel(new ComboBoxModel(null, false, null));
		}
		return cbConducteur;
	}

	/**
	 * Gets the pnl btn.
	 *
	 * @return the pnl btn
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints btnEnregistrerConstraints = new GridBagConstraints();
			btnEnregistrerConstraints.gridx = 1;
			btnEnregistrerConstraints.weightx = 1.0;
			btnEnregistrerConstraints.gridy = 0;
			GridBagConstraints btnAnnulerConstraints = new GridBagConstraints();
			btnAnnulerConstraints.gridx = 0;
			btnAnnulerConstraints.weightx = 1.0;
			btnAnnulerConstraints.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			// Quit goes in column 0 and save in column 1, with equal horizontal weight so they
			// share the width.
			pnlBtn.add(getBtnAnnuler(), btnAnnulerConstraints);
			pnlBtn.add(getBtnEnregistrer(), btnEnregistrerConstraints);
		}
		return pnlBtn;
	}

	/**
	 * Gets the btn annuler.
	 *
	 * @return the btn annuler
	 */
	private JButton getBtnAnnuler() {
		if (btnAnnuler == null) {
			btnAnnuler = new JButton();
			btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
			btnAnnuler.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Marks the dialog as cancelled; cleConducteurSelectionne and selected keep
					// whatever values they already had.
					enregistrer = false;
					dispose();
				}
			});
		}
		return btnAnnuler;
	}

	/**
	 * Gets the btn enregistrer.
	 *
	 * @return the btn enregistrer
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An index of -1 means no driver is selected; the error box is shown and the
					// dialog stays open.
					if (getCbConducteur().getSelectedIndex() != -1) {
						enregistrer = true;
						// The key is read from the model's selection rather than from the
						// displayed item. It must be stored before affecter, which builds the
						// Conducteur from it.
						cleConducteurSelectionne = ((ComboBoxModel) getCbConducteur().getModel()).getSelectedCle();
						affecter();
						dispose();
					} else {
						erreurSelection();
					}
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * Affecter.
	 */
	public void affecter() {
		// Builds the Conducteur from the stored key alone; the constructor decides what else gets
		// loaded.
		selected = new Conducteur(cleConducteurSelectionne);
	}
	
	/**
	 * Erreur selection.
	 */
	public void erreurSelection() {
		// Error box parented to this dialog; after it closes, the user can pick again, since the
		// dialog is not disposed.
		JOptionPane.showMessageDialog(this,
				LanguageTranslator.getString("card.affect.error"),
				LanguageTranslator.getString("message.inputError"),
				JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Update driver.
	 */
	private void updateDriver() {
		// on recupere la cle de l'agence dans la combobox
		int cleAgence = ((ComboBoxModel) getCbAgence().getModel()).getSelectedCle();
		// On renouvelle le modele
		((ComboBoxModel) getCbConducteur().getModel()).updateList(Conducteur.loadList(cleAgence), false, null);
	}
	
}
