/*
 * Shows a small borderless modal popup at the mouse pointer that splits a driver's day of
 * activities at a given hour. The hour field starts from the hour passed in. The list offers every
 * activity type from TypeActivite.getList(). Picking a type inserts a new activity running from
 * the entered hour to the end of the activity covering that hour, then shortens that activity,
 * sets update to true and closes the popup. The caller's list is changed in place, so after the
 * modal call returns the caller reads activiteJour and update to see the result.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.TypeActivite;

import java.awt.GridBagConstraints;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JDialog;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.LMActivity;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;



public class DialogSelectionActivite extends javax.swing.JDialog implements Observer {

	private static final long serialVersionUID = 1L;

	/**
	 * Hour the start field is filled with; it must be set before initialize() builds that field.
	 */
	private int heure = 0;
	/**
	 * The caller's day of activities, edited in place by updateActivite() rather than copied.
	 */
	public Vector<ActiviteConducteur> activiteJour = null;
	/**
	 * Becomes true only once an activity has been inserted, so the caller can tell a type pick
	 * from a plain quit.
	 */
	public boolean update = false;
	/**
	 * Kept so updateActivite() can turn the selected list index back into its TypeActivite.
	 */
	private LMActivity modeleListe = null;

	private javax.swing.JPanel jContentPane = null;
	private javax.swing.JPanel pnlModification = null;
	private javax.swing.JLabel lblDebut = null;
	private javax.swing.JTextField txtDebut = null;
	private javax.swing.JScrollPane jspActivite = null;
	private javax.swing.JList listeActivite = null;
	private javax.swing.JButton btnQuitter = null;

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogSelectionActivite.dispose()#");
		super.dispose();
	}

	@Override
	public void update(java.util.Observable arg0, Object arg1) {
		TimsLogger.verbose("#" + getClass() + ".update# a faire");
		// Only logs the notification and registers this dialog with the translator again; no text
		// is refreshed.
		LanguageTranslator.getInstance().addObserver(this);
	}

	public DialogSelectionActivite(JDialog pere, Vector<ActiviteConducteur> activiteJour, int heure) {
		super(pere);
		TimsLogger.verbose("#DialogSelectionActivite()#");

		// Both fields are stored before initialize() because getTxtDebut() formats heure while the
		// content pane is being built.
		this.activiteJour = activiteJour;
		this.heure = heure;
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}

	private void initialize() {
		// The popup's top-left corner is placed at the current pointer position.
		java.awt.PointerInfo info = java.awt.MouseInfo.getPointerInfo();
		this.setLocation(info.getLocation());
		this.setSize(new java.awt.Dimension(160, 200));
		this.setPreferredSize(new java.awt.Dimension(270, 130));
		// Being modal, a setVisible(true) call on this dialog blocks until a type is picked or
		// Quit is pressed, and the results are read afterwards.
		this.setModal(true);
		this.setUndecorated(true);
		this.setContentPane(getJContentPane());
	}

	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			// Grid: row 0 holds the start label (column 0) and the hour field (column 1), row 1
			// holds the list panel spanning both columns and taking all spare height, and row 2
			// holds the Quit button.
			java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.gridy = 0;
			java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = java.awt.GridBagConstraints.VERTICAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridx = 1;
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.gridx = 0;
			java.awt.GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints6.weighty = 1.0;
			gridBagConstraints6.insets = new java.awt.Insets(3, 3, 3, 3);
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.weightx = 1.0;

			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new java.awt.GridBagLayout());
			jContentPane.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black, 1));
			// getPnlModification() must run before lblDebut is added below, because that method is
			// what creates the label; adding the label first would pass null.
			jContentPane.add(getPnlModification(), gridBagConstraints6);
			jContentPane.add(getBtnQuitter(), gridBagConstraints1);
			jContentPane.add(getTxtDebut(), gridBagConstraints2);
			jContentPane.add(lblDebut, gridBagConstraints);
		}
		return jContentPane;
	}

	private javax.swing.JPanel getPnlModification() {
		if (pnlModification == null) {

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.gridwidth = 1;
			gridBagConstraints4.gridheight = 3;
			gridBagConstraints4.gridx = 2;
			// The label is created here but is placed in the content pane, not in this panel.
			lblDebut = new javax.swing.JLabel();
			lblDebut.setText(LanguageTranslator.getString("generics.begin"));
			pnlModification = new javax.swing.JPanel();
			pnlModification.setLayout(new java.awt.GridBagLayout());
			pnlModification.setPreferredSize(new java.awt.Dimension(260, 125));
			pnlModification.add(getJspActivite(), gridBagConstraints4);
		}
		return pnlModification;
	}

	private javax.swing.JTextField getTxtDebut() {
		if (txtDebut == null) {
			txtDebut = new javax.swing.JTextField();
			txtDebut.setMinimumSize(new java.awt.Dimension(50, 20));
			// Initial text is heure formatted with the "h" separator, the same separator
			// updateActivite() uses to parse it back.
			txtDebut.setText(ConversionTime.heureIntToString(heure, "h"));
			txtDebut.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyReleased(java.awt.event.KeyEvent e) {
					// Every released key is passed with the field to Fonctions.verifSaisieHeure.
					Fonctions.verifSaisieHeure(e, txtDebut);
				}
			});
		}
		return txtDebut;
	}

	private javax.swing.JScrollPane getJspActivite() {
		if (jspActivite == null) {
			jspActivite = new javax.swing.JScrollPane();
			jspActivite.setMinimumSize(new java.awt.Dimension(80, 60));
			jspActivite.setViewportView(getListeActivite());
		}
		return jspActivite;
	}

	private javax.swing.JList getListeActivite() {
		if (listeActivite == null) {
			listeActivite = new javax.swing.JList();
			listeActivite.setMinimumSize(new java.awt.Dimension(70, 60));
			listeActivite.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			// The model lists all activity types; its order sets the indexes that updateActivite()
			// maps back through modeleListe.
			modeleListe = new LMActivity(TypeActivite.getList());
			listeActivite.setModel(modeleListe);
			listeActivite.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// Acting only when the selection has settled and is not empty runs the split
					// once per pick, and the popup then closes, so only one pick is applied.
					if (!e.getValueIsAdjusting() && listeActivite.getSelectedIndex() != -1) {
						updateActivite();
						dispose();
					}
				}
			});
		}
		return listeActivite;
	}

	/**
	 * Splits the activity covering the entered hour. Example: with entries ending at 600 and 900
	 * and an entered 700, the scan stops at x = 1, a new entry from 700 to 900 (length 200) is
	 * inserted at index 2, and entry 1 is cut to end at 700.
	 */
	private void updateActivite() {
		update = true;
		// Parsed with the same "h" separator that was used to fill the field.
		int heureSelected = ConversionTime.heureStringToInt(getTxtDebut().getText(), "h");
		// The scan stops at the first entry whose end is at or after the entered hour, so the list
		// must hold such an entry.
		int x;
		// find the activity that contains the selected hour
		for (x = 0; activiteJour.get(x).getHeureFin() < heureSelected; x++) {

		}
		// The chosen type, taken from the model at the selected index.
		TypeActivite newActiv = (TypeActivite)modeleListe.get(getListeActivite().getSelectedIndex());
		// The new entry copies the driver key and day from entry x and takes its key, name and
		// colour from the chosen type. It runs from the entered hour to entry x's old end and goes
		// right after x, which keeps the day in order.
		activiteJour.add(x+1, new ActiviteConducteur(0, activiteJour.get(x).getCleConducteur(), 0, newActiv.getCle(), newActiv.getName(), 
				              String.valueOf(newActiv.getColor()), heureSelected, activiteJour.get(x).getHeureFin(), 
				              activiteJour.get(x).getHeureFin()-heureSelected, activiteJour.get(x).getDateJour(),
				              LanguageTranslator.getString("generics.graphic"), "", "", "", "", 0, 1, 0));
		// Entry x is shortened only after the new entry has read its old end; swapping these two
		// steps would give the new entry zero length.
		activiteJour.get(x).setHeureFin(heureSelected);
		// Fonctions.setGraphicOrigin is applied to the shortened entry once its new end is set.
		Fonctions.setGraphicOrigin(activiteJour.get(x));
	}

	private javax.swing.JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new javax.swing.JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closes without inserting anything, leaving update false.
					dispose();
				}
			});
		}
		return btnQuitter;
	}
}
