/*
 * Builds one day of a driver's activities in a modal dialog, then saves it. The day grows as a
 * chain: the start field holds where the next activity begins, starting at 00h00, and the user
 * types an end time or clicks the graph to set one. Picking a type in the activity list appends an
 * ActiviteConducteur from start to end to detailJournee, redraws GraphJour and moves the start to
 * that end. Clicking an existing block on the graph cuts the chain back to the activities before
 * that minute. Save is enabled only after an appended activity ends at 1440, and saving hands the
 * whole list and the kilometre value to Fonctions.saveDriverActivities before closing.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * <p>Classe permettant de créer un jour dans l'historique des activités du conducteur</p>
 */

public class DialogCreerJour  extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private javax.swing.JPanel jContentPane = null;
	/**
	 * Draws detailJournee and maps mouse x positions to minutes and to the activity under the
	 * pointer.
	 */
	private GraphJour graphJour = null;
	private JPanel pnlRB = null;
	/**
	 * Start of the next activity; only the code writes it, always with the end of the last
	 * activity in the chain.
	 */
	private javax.swing.JTextField txtDebut = null;
	private javax.swing.JLabel lblDebut = null;
	private javax.swing.JLabel lblFin = null;
	private javax.swing.JTextField txtFin = null;
	/**
	 * Supplies the driver and agency keys copied into every ActiviteConducteur built by
	 * addActivite, and is passed whole to the save call.
	 */
	private Conducteur detailConducteur = null;
	/**
	 * Day being built, passed through ConversionTime.dateFromFranceToBDD into each new activity.
	 */
	private String dateJour = null;
	/**
	 * Ordered chain of the day's activities, each starting where the previous one ends; the graph
	 * click, addActivite and enregistrer all read or replace it.
	 */
	private Vector<ActiviteConducteur> detailJournee = null;
	/**
	 * Read with Integer.parseInt only when saving, so it must hold an integer at that point.
	 */
	private javax.swing.JTextField txtKm = null;
	private javax.swing.JLabel lblKm = null;
	private javax.swing.JButton btnEnregistrer = null;
	private javax.swing.JButton btnQuitter = null;
	/**
	 * Choosing an entry here is the action that adds an activity; there is no separate add button.
	 */
	private javax.swing.JList listeActivite = null;

	/**
	 * Supprime le composant et libère toutes ses dépendances système.
	 */
	public void dispose() {
		// Both the quit button and enregistrer close through this method, so every close is
		// logged.
		TimsLogger.verbose("#DialogCreerJour.dispose()#");
		super.dispose();
	}
	
	/**
	 * Construit un nouveau jour et l'ajoute à l'historique du conducteur sélectionné
	 * @param owner - Frame passé en paramètre
	 * @param detailC - description du conducteur
	 * @param d - jour de saisie des activités
	 */
	public DialogCreerJour(Frame owner, Conducteur detailC, String d) {
		
		super(owner);
		TimsLogger.verbose("#DialogCreerJour()#");
		
		this.detailConducteur = detailC;
		this.dateJour = d;
		
		// Starts empty so that the first activity added begins at the start field's initial 00h00.
		this.detailJournee = new Vector<ActiviteConducteur>();
        
		this.initialize();
        
		// Runs after initialize, which swallows its own exceptions, so the visit is recorded even
		// if building the content failed.
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}
	
	/**
	 * Construction du composant.
	 */
	private void initialize() {
		this.setSize(659,246);
			
		// Any exception while translating the title or building the components is only printed,
		// and the dialog can still open without its content.
		try {
			this.setTitle(LanguageTranslator.getString("day.create.title"));
			this.setContentPane(getJContentPane());
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		
		// Once modal, setVisible(true) blocks the caller until the dialog is disposed.
		this.setModal(true);
        // Placed after setSize so centring on the owner uses the final size.
        this.setLocationRelativeTo(this.getParent());
		
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJContentPane() {
		// Built once; row 0 holds the graph across two columns and row 1 the input panel, both
		// stretching with the window.
		if(jContentPane == null) {
			GridBagConstraints pnlRBConstraints = new GridBagConstraints();
			pnlRBConstraints.fill = GridBagConstraints.BOTH;
			pnlRBConstraints.gridx = 0;
			pnlRBConstraints.gridy = 1;
			pnlRBConstraints.weightx = 1.0;
			pnlRBConstraints.weighty = 1.0;
			pnlRBConstraints.insets = new Insets(5, 5, 5, 5);
			GridBagConstraints graphConstraints = new GridBagConstraints();
			graphConstraints.gridx = 0;
			graphConstraints.weightx = 1.0;
			graphConstraints.weighty = 1.0;
			graphConstraints.fill = GridBagConstraints.BOTH;
			graphConstraints.insets = new Insets(5, 5, 5, 5);
			graphConstraints.gridwidth = 2;
			graphConstraints.gridy = 0;
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getGraphJour(), graphConstraints);
			jContentPane.add(getPnlRB(), pnlRBConstraints);
		}
		return jContentPane;
	}

	/**
	 * Construction du panel graphique.
	 *  
	 * @return GraphJour - diagrammes des différentes activités
	 */
	private GraphJour getGraphJour() {
		if (graphJour == null) {
			graphJour = new GraphJour();
			graphJour.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// The clicked x is turned into a minute of the day by GraphJour and is used by
					// both branches.
					int minute = getGraphJour().getMinute((int)e.getPoint().getX());
					// A click on an existing activity truncates the day, and a click on empty
					// space only proposes an end time.
					if (getGraphJour().getActivite((int)e.getPoint().getX()) != null) {
						// The chain is replaced by the activities before the clicked minute, so
						// everything from the clicked block on is dropped.
						detailJournee = getGraphJour().getActiviteAvant(minute);
						// Once truncated, the day no longer reaches its end, so saving must wait
						// until the chain is completed again.
						getBtnEnregistrer().setEnabled(false);
						getGraphJour().initialiser(detailJournee, 0, 0);
						// The next activity restarts where the last kept one ends, which keeps the
						// chain without gaps.
						getTxtDebut().setText(ConversionTime.heureIntToString((detailJournee.get(detailJournee.size() - 1)).getHeureFin(), "h"));
					}
					else {
						// Sets the end field in the same "h" format that addActivite and isValid
						// expect, for example "14h30".
						getTxtFin().setText(ConversionTime.heureIntToString(minute, "h"));
					}
				}
			});
		}
		return graphJour;
	}

	/**
	 * Construction du panel enregistrer/quitter.
	 *  
	 * @return JPanel - panel enregistrer/quitter
	 */
	private JPanel getPnlRB() {
		// Column 0 holds the labels and the quit button, column 1 the fields and the save button,
		// and column 2 the activity list across all four rows.
		if (pnlRB == null) {
			GridBagConstraints btnEnregistrerConstraints = new GridBagConstraints();
			btnEnregistrerConstraints.insets = new Insets(0, 5, 0, 5);
			btnEnregistrerConstraints.gridy = 3;
			btnEnregistrerConstraints.weightx = 1.0;
			btnEnregistrerConstraints.weighty = 1.0;
			btnEnregistrerConstraints.gridx = 1;
			GridBagConstraints btnQuitterConstraints = new GridBagConstraints();
			btnQuitterConstraints.gridx = 0;
			btnQuitterConstraints.weightx = 1.0;
			btnQuitterConstraints.weighty = 1.0;
			btnQuitterConstraints.gridy = 3;
			GridBagConstraints txtKmConstraints = new GridBagConstraints();
			txtKmConstraints.fill = GridBagConstraints.NONE;
			txtKmConstraints.gridx = 1;
			txtKmConstraints.gridy = 2;
			txtKmConstraints.weightx = 2.0;
			txtKmConstraints.weighty = 1.0;
			txtKmConstraints.insets = new Insets(0, 5, 0, 5);
			GridBagConstraints lblKmConstraints = new GridBagConstraints();
			lblKmConstraints.insets = new Insets(0, 5, 0, 5);
			lblKmConstraints.gridy = 2;
			lblKmConstraints.gridx = 0;
			GridBagConstraints listeConstraints = new GridBagConstraints();
			listeConstraints.fill = GridBagConstraints.BOTH;
			listeConstraints.gridy = 0;
			listeConstraints.weightx = 1.0;
			listeConstraints.weighty = 1.0;
			listeConstraints.gridheight = 4;
			listeConstraints.gridx = 2;
			GridBagConstraints txtFinConstraints = new GridBagConstraints();
			txtFinConstraints.fill = GridBagConstraints.NONE;
			txtFinConstraints.gridy = 1;
			txtFinConstraints.weightx = 1.0;
			txtFinConstraints.insets = new Insets(0, 15, 0, 15);
			txtFinConstraints.gridx = 1;
			GridBagConstraints lblFinConstraints = new GridBagConstraints();
			lblFinConstraints.gridx = 0;
			lblFinConstraints.fill = GridBagConstraints.NONE;
			lblFinConstraints.weightx = 1.0;
			lblFinConstraints.weighty = 1.0;
			lblFinConstraints.gridy = 1;
			lblFin = new JLabel();
			lblFin.setText(LanguageTranslator.getString("generics.end"));
			GridBagConstraints lblDebutConstraints = new GridBagConstraints();
			lblDebutConstraints.gridx = 0;
			lblDebutConstraints.weightx = 1.0;
			lblDebutConstraints.weighty = 1.0;
			lblDebutConstraints.gridy = 0;
			lblDebut = new JLabel();
			lblDebut.setText(LanguageTranslator.getString("generics.begin"));
			GridBagConstraints txtDebutConstraints = new GridBagConstraints();
			txtDebutConstraints.fill = GridBagConstraints.NONE;
			txtDebutConstraints.gridy = 0;
			txtDebutConstraints.weightx = 1.0;
			txtDebutConstraints.gridx = 1;
			lblKm = new JLabel();
			lblKm.setText(LanguageTranslator.getString("generics.km"));
			pnlRB = new JPanel();
			pnlRB.setLayout(new GridBagLayout());
			pnlRB.add(getTxtDebut(), txtDebutConstraints);
			pnlRB.add(lblDebut, lblDebutConstraints);
			pnlRB.add(lblFin, lblFinConstraints);
			pnlRB.add(getTxtFin(), txtFinConstraints);
			pnlRB.add(getListeActivite(), listeConstraints);
			pnlRB.add(lblKm, lblKmConstraints);
			pnlRB.add(getTxtKm(), txtKmConstraints);
			pnlRB.add(getBtnQuitter(), btnQuitterConstraints);
			pnlRB.add(getBtnEnregistrer(), btnEnregistrerConstraints);
		}
		return pnlRB;
	}

	/**
	 * Construction du texte affichant l'heure de début de l'activité.
	 *  
	 * @return JTextField - texte de l'heure de début
	 */
	private JTextField getTxtDebut() {
		if (txtDebut == null) {
			txtDebut = new JTextField();
			// The first activity of the day always starts at midnight.
			txtDebut.setText("00h00");
			txtDebut.setEnabled(true);
			// Left enabled but read-only so the value stays visible while only code changes it.
			txtDebut.setEditable(false);
		}
		return txtDebut;
	}

	/**
	 * Construction du texte affichant l'heure de fin de l'activité.
	 *  
	 * @return JTextField - texte de l'heure de fin
	 */
	private JTextField getTxtFin() {
		if (txtFin == null) {
			txtFin = new JTextField();
			// An empty end is later read by addActivite as the end of the day.
			txtFin.setText("");
			txtFin.setPreferredSize(new Dimension(39, 20));
			txtFin.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Reformats the text after each key so that it tends toward the "HHhMM" form
					// that isValid accepts.
					verifSaisie(e, txtFin);
				}
			});
			txtFin.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Clearing on focus lets the user type a new end over the "24h" left by
					// addActivite or the value set by a graph click.
					getTxtFin().setText("");
				}
			});
		}
		return txtFin;
	}

	/**
	 * Called from the list selection listener; appends one activity from the start field to the
	 * end field, then advances the start.
	 */
	private void addActivite() {
		if (getTxtFin().getText().equals("")) {
			// With no end typed, the activity is taken to run until the end of the day.
			getTxtFin().setText("24h00");
		}
		
		// Rejects a malformed end or an end not after the start; detailJournee is left unchanged
		// and the listener still clears the list selection.
		if (!isValid(getTxtFin())) {
			JOptionPane.showMessageDialog(this, "Vérifier l'heure saisie.", "Erreur", JOptionPane.ERROR_MESSAGE);
			return;
		}

		int debut = ConversionTime.heureStringToInt(getTxtDebut().getText(), "h");
		int fin = ConversionTime.heureStringToInt(getTxtFin().getText(), "h");
		int offset = getListeActivite().getSelectedIndex();
		// The selected index addresses the list's model directly, so it must be read before the
		// listener clears the selection.
		TypeActivite selected = (TypeActivite) ((ComboBoxModel) getListeActivite().getModel()).getObjectAt(offset);
		
		// Duration is computed as fin - debut, and the chosen type's key, name and colour are
		// copied in; for example 08h00 to 10h30 in minutes gives 600, 630 and 30.
		ActiviteConducteur toAdd = new ActiviteConducteur(0, detailConducteur.getCleConducteur(), 
				detailConducteur.getCleAgence(), selected.getCle(), selected.getName(), String.valueOf(selected.getColor()), 
				debut, fin, fin - debut, ConversionTime.dateFromFranceToBDD(dateJour, false), "GRAPHE", "", "NON INSEREE", "SEUL", "", 0, 0, 0);
		
		// Appending keeps the chain in time order because isValid has already required the end to
		// come after the start.
		this.detailJournee.add(toAdd);

		getGraphJour().initialiser(detailJournee, 0, 0);
		getTxtDebut().setText(ConversionTime.heureIntToString(toAdd.getHeureFin(), "h"));
		
		// Save is enabled only when this activity closes the day; otherwise "24h" is offered as
		// the next end, which isValid pads to "24h00".
		if (fin == 1440) {
			getBtnEnregistrer().setEnabled(true);
		}
		else {
			getTxtFin().setText("24h");
		}
	}

	/**
	 * Besides checking, this pads a three-character value such as "08h" to "08h00" in the field
	 * itself, so the text may change even when the result is false.
	 */
	public boolean isValid(JTextField heure) {
		
		try {
		
			if ((heure != null) && (heure.getText().length() == 3)) {
				heure.setText(heure.getText() + "00");
			}
			// Any length other than 5 after padding, for example "9h", is rejected.
			if ((heure != null) && (heure.getText().length() == 5)) {
				if (Integer.parseInt(heure.getText().substring(0, 2)) > 24) {
					return false;
				}
				if (Integer.parseInt(heure.getText().substring(3, 5)) > 60) {
					return false;
				}
	
				// Compares hours, then minutes, against the start field; with start "07h30",
				// "07h15" and "07h30" fail and "07h45" passes.
				if (Integer.parseInt(heure.getText().substring(0, 2)) < Integer.parseInt((getTxtDebut().getText().substring(0, 2)))) {
					return false;
				}
	
				if (Integer.parseInt(heure.getText().substring(0, 2)) == Integer.parseInt((getTxtDebut().getText().substring(0, 2)))) {
					if (Integer.parseInt(heure.getText().substring(3, 5)) <= Integer.parseInt((getTxtDebut().getText().substring(3, 5)))) {
						return false;
					}
				}
			} 
			else {
				return false;
			}
			
		}
		catch (NumberFormatException ex) {
			TimsLogger.warn("#DialogCreerJour# format incorrect " + ex.getMessage());
			return false;
		}
		return true;
	
	}

	/**
	 * Runs on key release, so the text already contains the typed character; for example typing 0,
	 * 9, 3, 0 yields "0", "09h", "09h3", "09h30".
	 */
	private void verifSaisie(KeyEvent e, JTextField txt) {
		int keyCode = e.getKeyCode();
		int keyChar = e.getKeyChar();

		// Backspace, Caps Lock, Shift, Delete and the arrow keys are let through without
		// reformatting the text.
		if ((keyCode == 8) || (keyCode == 20) || (keyCode == 16) || (keyCode == KeyEvent.VK_DELETE) || e.isActionKey()) {
			return;
		}
		else {
			if (txt.getText().length() == 1) {
				if (keyChar < 48 || keyChar > 57) {
					txt.setText("");
				}
			}
			else {
				if (txt.getText().length() == 2) {
					if (keyChar < 48 || keyChar > 57) {
						// A non-digit typed after one digit pads the hour; "9h" becomes "09h".
						txt.setText("0" + txt.getText().substring(0, 1) + "h");
					}
					else {
						txt.setText(txt.getText() + "h");
					}
				}
				else {
					if (txt.getText().length() == 3) {
						if (keyChar < 48 || keyChar > 57) {
							txt.setText(txt.getText().substring(0, 2) + "h");
						}
						else {
							// A third digit without a separator is split by inserting "h", so
							// "093" becomes "09h3".
							txt.setText(txt.getText().substring(0, 2) + "h" + txt.getText().substring(2));
						}
					}
					else {
						if (txt.getText().length() == 4) {
							if (keyChar < 48 || keyChar > 57) {
								txt.setText(txt.getText().substring(0, 3));
							}
						}
						else {
							if (txt.getText().length() == 5) {
								if (keyChar < 48 || keyChar > 57) {
									txt.setText(txt.getText().substring(0, 4));
								}
							}
							else {
								// Anything beyond the five characters of "HHhMM" is cut off,
								// whatever key was pressed.
								if (txt.getText().length() >= 6) {
									txt.setText(txt.getText().substring(0, 5));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Construction du panel d'affichage du kilométrage.
	 *  
	 * @return JTextField - panel d'affichage du kilométrage
	 */
	private JTextField getTxtKm() {
		if (txtKm == null) {
			txtKm = new JTextField();
			txtKm.setText("0");
			txtKm.setPreferredSize(new Dimension(39, 20));
		}
		return txtKm;
	}

	/**
	 * Construction du bouton enregistrer.
	 *  
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			// Stays disabled until addActivite reaches the end of the day, and a graph truncation
			// disables it again.
			btnEnregistrer.setEnabled(false);
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enregistrer();
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * Enregistre la journée, affiche le résultat puis ferme la fenêtre.
	 */
	public void enregistrer() {
		// The result is treated as success only when it equals 2; any other value shows the error
		// message.
		int res = Fonctions.saveDriverActivities(detailJournee, detailConducteur, Integer.parseInt(getTxtKm().getText()), null);
		
		if (res != 2) {
			JOptionPane.showMessageDialog(this,"Erreur d'enregistrement", "Journée non ajoutée", JOptionPane.ERROR_MESSAGE);
		} 
		else {
			JOptionPane.showMessageDialog(this,"Enregistrement effectué", "Journée ajoutée", JOptionPane.INFORMATION_MESSAGE);
		}
		// The dialog closes after either message, so a failed save cannot be retried from the same
		// dialog.
		this.dispose();
	}

	/**
	 * Construction du bouton quitter.
	 *  
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * Construction de la liste des activités possibles.
	 *  
	 */
	private JList getListeActivite() {
		if (listeActivite == null) {
			listeActivite = new JList();
			listeActivite.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The activity types come from TypeActivite.getList() and are read back in addActivite
			// through getObjectAt.
			getListeActivite().setModel(new ComboBoxModel(TypeActivite.getList(), true, null));
			listeActivite.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Waiting for the final event avoids adding the same activity several times
					// during one mouse selection.
					if (!e.getValueIsAdjusting()) {
						if (listeActivite.getSelectedIndex() != -1) {
							addActivite();
							// Clearing lets the same type be chosen again for the next activity;
							// the event it fires has index -1 and is ignored by the check above.
							listeActivite.clearSelection();
						}
					}
				}
			});
		}
		return listeActivite;
	}

}
