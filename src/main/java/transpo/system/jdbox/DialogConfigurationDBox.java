/*
 * Collects unloading settings from the user: a language, an unloading mode and which data
 * categories to fetch. When validated, it passes them as integers to the native SetCfg call
 * together with Transport.savePath. Every component is built lazily by a getter on first call and
 * cached in its field, starting from initialize through getJContentPane. The two mode checkboxes
 * clear each other when selected, and leaving both cleared makes setup read a day count from the
 * text field instead. Validation calls JDBoxNatif.init before SetCfg and closes the dialog only
 * once a mode could be determined.
 */
package transpo.system.jdbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogConfigurationDBox extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlFichiers = null;
	private JPanel pnlRecuperation = null;
	/**
	 * Not built by a getter of its own: it is created inside getPnlFichiers, so it exists only
	 * after that method has run.
	 */
	private JLabel lblLangue = null;
	private JComboBox cbLangue = null;
	private JPanel pnlLangue = null;
	private JPanel pnlDechargement = null;
	private JCheckBox cbLastDechargement = null;
	private JCheckBox cbAll = null;
	private JTextField txtJours = null;
	/**
	 * Likewise created in getPnlDechargement rather than lazily.
	 */
	private JLabel lblJour = null;
	private JCheckBox cbRecapitulatif = null;
	private JCheckBox cbActivites = null;
	private JCheckBox cbEvenement = null;
	private JCheckBox cbTechnique = null;
	private JCheckBox cbVitesse = null;
	private JButton btnConfigurer = null;
	private JPanel pnlBouton = null;
	private JButton btnQuitter = null;
	private JPanel pnlDechargementJour = null;

	/**
	 * Creates the dialog for the given owner
	 */
	public DialogConfigurationDBox(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setTitle(LanguageTranslator.getString("dbox.configuration.title"));
		// The size is set before centring because setLocationRelativeTo positions the window from
		// its current size; centring first would place a zero-size window.
		this.setBounds(new Rectangle(0, 0, 450, 220));
		this.setLocationRelativeTo(this.getParent());
		this.setResizable(false);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Row 0 holds the unloading-choice panel on the left and the category panel on the
			// right, both weight 1 with 10 pixel insets; the button panel spans both columns in
			// row 1 with weighty 0, so extra height goes only to row 0.
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.anchor = GridBagConstraints.EAST;
			gridBagConstraints16.gridwidth = 2;
			gridBagConstraints16.weightx = 1.0D;
			gridBagConstraints16.weighty = 0.0D;
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 1.0D;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlFichiers(), gridBagConstraints);
			jContentPane.add(getPnlRecuperation(), gridBagConstraints1);
			jContentPane.add(getPnlBouton(), gridBagConstraints16);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlFichiers
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFichiers() {
		if (pnlFichiers == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.weighty = 1.0D;
			gridBagConstraints5.gridy = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints4.gridy = 0;
			// The label must be created here, before getPnlLangue runs below, because that getter
			// adds the field directly; if getPnlLangue were reached first it would add null.
			lblLangue = new JLabel();
			lblLangue.setText(LanguageTranslator.getString("dbox.configuration.language"));
			pnlFichiers = new JPanel();
			pnlFichiers.setLayout(new GridBagLayout());
			// The language row fills only horizontally, while the unloading panel below fills in
			// both directions.
			pnlFichiers.add(getPnlLangue(), gridBagConstraints4);
			pnlFichiers.add(getPnlDechargement(), gridBagConstraints5);
		}
		return pnlFichiers;
	}

	/**
	 * This method initializes pnlRecuperation
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlRecuperation() {
		if (pnlRecuperation == null) {
			// Rows are set explicitly: summary 0, activities 1, events 2, speed 3, technical 4, so
			// speed shows above technical even though technical is added first; all sit
			// left-aligned in one column.
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.gridy = 3;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.gridy = 4;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.gridy = 2;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.gridy = 0;
			pnlRecuperation = new JPanel();
			pnlRecuperation.setLayout(new GridBagLayout());
			pnlRecuperation.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("dbox.configuration.file"), TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			pnlRecuperation.add(getCbRecapitulatif(), gridBagConstraints10);
			pnlRecuperation.add(getCbActivites(), gridBagConstraints11);
			pnlRecuperation.add(getCbEvenement(), gridBagConstraints12);
			pnlRecuperation.add(getCbTechnique(), gridBagConstraints13);
			pnlRecuperation.add(getCbVitesse(), gridBagConstraints14);
		}
		return pnlRecuperation;
	}

	/**
	 * This method initializes cbLangue
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbLangue() {
		if (cbLangue == null) {
			cbLangue = new JComboBox();
			// Item order fixes the index that setup sends as the language code: French 0, English
			// 1, Spanish 2, the language.deutch entry 3, Italian 4, Portuguese 5; reordering these
			// lines changes what the native side receives.
			cbLangue.addItem(LanguageTranslator.getString("language.french"));
			cbLangue.addItem(LanguageTranslator.getString("language.english"));
			cbLangue.addItem(LanguageTranslator.getString("language.spanish"));
			cbLangue.addItem(LanguageTranslator.getString("language.deutch"));
			cbLangue.addItem(LanguageTranslator.getString("language.italian"));
			cbLangue.addItem(LanguageTranslator.getString("language.portuguese"));
		}
		return cbLangue;
	}

	/**
	 * This method initializes pnlLangue
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlLangue() {
		if (pnlLangue == null) {
			// Both cells use RELATIVE positions, so the label and combo box sit side by side in
			// one row in add order; only the combo box has weightx 1 and takes the extra width.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.gridx = GridBagConstraints.RELATIVE;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints2.weightx = 0.0D;
			gridBagConstraints2.weighty = 0.0D;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = GridBagConstraints.RELATIVE;
			pnlLangue = new JPanel();
			pnlLangue.setLayout(new GridBagLayout());
			pnlLangue.add(lblLangue, gridBagConstraints2);
			pnlLangue.add(getCbLangue(), gridBagConstraints3);
		}
		return pnlLangue;
	}

	/**
	 * This method initializes pnlDechargement
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDechargement() {
		if (pnlDechargement == null) {
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 2;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.gridy = 2;
			// Both mode checkboxes start at column 1 and span two columns; added first with the
			// default RELATIVE row, the since-last box lands in row 0, the full box in row 1 and
			// the day-count panel in row 2, column 2.
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridwidth = 2;
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			// Created here, before getPnlDechargementJour runs at the end of this block; that
			// getter adds this field directly and would otherwise add null.
			lblJour = new JLabel();
			lblJour.setText(LanguageTranslator.getString("dbox.unloading.lastDay"));
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 1;
			pnlDechargement = new JPanel();
			pnlDechargement.setLayout(new GridBagLayout());
			pnlDechargement.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("dbox.unloading"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51,
					51, 51)));
			pnlDechargement.add(getCbLastDechargement(), gridBagConstraints9);
			pnlDechargement.add(getCbAll(), gridBagConstraints6);
			pnlDechargement.add(getPnlDechargementJour(), gridBagConstraints18);
		}
		return pnlDechargement;
	}

	/**
	 * This method initializes cbLastDechargement
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbLastDechargement() {
		if (cbLastDechargement == null) {
			cbLastDechargement = new JCheckBox();
			cbLastDechargement.setText(LanguageTranslator.getString("dbox.unloading.sinceLast"));
			// Starts selected, so an untouched dialog sends mode 0.
			cbLastDechargement.setSelected(true);
			cbLastDechargement.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only selecting clears the partner box; unchecking leaves both cleared, which
					// is how the user reaches the day-count mode in setup.
					if (cbLastDechargement.isSelected()) {
						getCbAll().setSelected(false);
					}
				}
			});
		}
		return cbLastDechargement;
	}

	/**
	 * This method initializes cbAll
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbAll() {
		if (cbAll == null) {
			cbAll = new JCheckBox();
			cbAll.setText(LanguageTranslator.getString("dbox.unloading.full"));
			cbAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Mirror of the since-last listener: checking full clears since-last,
					// unchecking does nothing else.
					if (cbAll.isSelected()) {
						getCbLastDechargement().setSelected(false);
					}
				}
			});
		}
		return cbAll;
	}

	/**
	 * This method initializes txtJours
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtJours() {
		if (txtJours == null) {
			txtJours = new JTextField();
			// 30 by 20 pixels leaves room for a few digits; the text is read and parsed only in
			// setup.
			txtJours.setPreferredSize(new Dimension(30, 20));
		}
		return txtJours;
	}

	/**
	 * This method initializes cbRecapitulatif
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbRecapitulatif() {
		if (cbRecapitulatif == null) {
			cbRecapitulatif = new JCheckBox();
			cbRecapitulatif.setText(LanguageTranslator.getString("dbox.summary"));
			// Disabled and preselected, so the user cannot turn it off; setup sends 1 for the
			// summary flag regardless and never reads this box.
			cbRecapitulatif.setEnabled(false);
			cbRecapitulatif.setSelected(true);
		}
		return cbRecapitulatif;
	}

	/**
	 * This method initializes cbActivites
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbActivites() {
		if (cbActivites == null) {
			cbActivites = new JCheckBox();
			cbActivites.setText(LanguageTranslator.getString("dbox.activity"));
			// Preselected; setup sends its state as 1 or 0, as for the events, technical and speed
			// boxes.
			cbActivites.setSelected(true);
		}
		return cbActivites;
	}

	/**
	 * This method initializes cbEvenement
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbEvenement() {
		if (cbEvenement == null) {
			cbEvenement = new JCheckBox();
			cbEvenement.setText(LanguageTranslator.getString("dbox.events"));
			cbEvenement.setSelected(true);
		}
		return cbEvenement;
	}

	/**
	 * This method initializes cbTechnique
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbTechnique() {
		if (cbTechnique == null) {
			cbTechnique = new JCheckBox();
			cbTechnique.setText(LanguageTranslator.getString("dbox.technic"));
			cbTechnique.setSelected(true);
		}
		return cbTechnique;
	}

	/**
	 * This method initializes cbVitesse
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbVitesse() {
		if (cbVitesse == null) {
			cbVitesse = new JCheckBox();
			cbVitesse.setText(LanguageTranslator.getString("dbox.speed"));
			cbVitesse.setSelected(true);
		}
		return cbVitesse;
	}

	/**
	 * This method initializes btnConfigurer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnConfigurer() {
		if (btnConfigurer == null) {
			btnConfigurer = new JButton();
			btnConfigurer.setText(LanguageTranslator.getString("button.valid"));
			btnConfigurer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setup();
				}
			});
		}
		return btnConfigurer;
	}

	/**
	 * Builds the configuration and sends it to the native side. Mode is 0 when since-last is
	 * checked, otherwise 1 when full is checked, otherwise the integer typed in the day field; for
	 * example " 7 " trims and parses to 7. Text that does not parse, including an empty field,
	 * gets focus and is selected, and the method returns with the dialog still open and SetCfg not
	 * called.
	 */
	public void setup() {
		// init is called first so that loading the native library is attempted before SetCfg is
		// reached.
		JDBoxNatif.init();
		int mode;
		// Tested in this order, so since-last takes precedence over full if both were ever
		// selected together.
		if (getCbLastDechargement().isSelected()) {
			mode = 0;
		} else if (getCbAll().isSelected()) {
			mode = 1;
		} else {
			try {
				mode = Integer.parseInt(getTxtJours().getText().trim());
			} catch (NumberFormatException ex) {
				getTxtJours().requestFocus();
				getTxtJours().selectAll();
				return;
			}
		}

		// With the six items added in getCbLangue, the first one is selected by default, so the
		// index runs from 0 to 5.
		int langue = getCbLangue().getSelectedIndex();

		// Arguments follow SetCfg's declared order: language, mode, summary fixed at 1, then the
		// activity, event, speed and technical flags as 1 or 0, then the save directory; speed
		// goes before technical to match the native signature, not the screen order. The dialog
		// closes right after, whatever SetCfg returns.
		JDBoxNatif.SetCfg(langue, mode, 1, (getCbActivites().isSelected() ? 1 : 0), (getCbEvenement().isSelected() ? 1 : 0), (getCbVitesse().isSelected() ? 1 : 0), (getCbTechnique().isSelected() ? 1 : 0), Transport.savePath);
		this.dispose();
	}

	/**
	 * This method initializes pnlBouton
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBouton() {
		if (pnlBouton == null) {
			// Quit takes column 0 and validate column 1, both in row 0, so quit appears left of
			// validate even though validate is added first.
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.anchor = GridBagConstraints.CENTER;
			gridBagConstraints17.fill = GridBagConstraints.NONE;
			gridBagConstraints17.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints17.gridy = 0;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 1;
			gridBagConstraints15.anchor = GridBagConstraints.EAST;
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints15.weightx = 0.0D;
			gridBagConstraints15.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints15.gridy = GridBagConstraints.RELATIVE;
			pnlBouton = new JPanel();
			pnlBouton.setLayout(new GridBagLayout());
			pnlBouton.add(getBtnConfigurer(), gridBagConstraints15);
			pnlBouton.add(getBtnQuitter(), gridBagConstraints17);
		}
		return pnlBouton;
	}

	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Closes without sending any configuration.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes pnlDechargementJour
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDechargementJour() {
		if (pnlDechargementJour == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			// The text field and day label go side by side via RELATIVE positions; the field's
			// cell has weightx 1, so it takes the spare width, with the field anchored to its left
			// edge.
			gridBagConstraints8.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints8.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints8.gridy = GridBagConstraints.RELATIVE;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints7.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.fill = GridBagConstraints.VERTICAL;
			pnlDechargementJour = new JPanel();
			pnlDechargementJour.setLayout(new GridBagLayout());
			pnlDechargementJour.add(getTxtJours(), gridBagConstraints7);
			pnlDechargementJour.add(lblJour, gridBagConstraints8);
		}
		return pnlDechargementJour;
	}

}
