/*
 * Modal, borderless dialog, opened at the mouse pointer, for editing one activity of a driver's
 * day: its start and end times, typed as text with an "h" separator, and its activity type, picked
 * from a list. Picking a type is what applies the edit. updateActivite parses both fields and
 * compares them with the old bounds. It then edits the shared day vector activiteJour in place:
 * stretchPeriod removes or trims covered neighbours after the user confirms, and a shortened range
 * is either closed up by moving a neighbour's bound or filled with a new activity. The public
 * update flag records whether anything changed, and the dialog subscribes to LanguageTranslator on
 * construction and unsubscribes in dispose.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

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
import transpo.system.ui.modele.LMActivity;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Fenetre permettant de modifier une description d'activité ou ses horaires.
 * 
 */
public class DialogModification extends JDialog implements Observer {

	private static final long serialVersionUID = 1L;
	/**
	 * Return codes of stretchPeriod; updateActivite only tests whether the result is something
	 * other than CONTINUE.
	 */
	private static int CONTINUE = 0;
	private static int BREAK = 1;
	/**
	 * Activity being edited, changed in place by updateActivite. It must be an element of
	 * activiteJour, because its neighbours are found with indexOf and by matching its start time.
	 */
	private ActiviteConducteur activite = null;
	/**
	 * The day's activities, shared with the opener and changed in place by insertions, removals
	 * and bound changes. stretchPeriod walks it by index and compares start times, so it expects
	 * the list to be ordered by start.
	 */
	public Vector<ActiviteConducteur> activiteJour = null;
	/**
	 * Starts false, so closing through Quit leaves it false. updateActivite sets it to true and
	 * clears it when the range and type are unchanged or when stretchPeriod refuses.
	 */
	public boolean update = false;
	/**
	 * Built from TypeActivite.getList(); updateActivite reads the selected TypeActivite back from
	 * it by index.
	 */
	private LMActivity modeleListe = null;
	DialogDetailJournee pere = null;

    @Override
	public void dispose() {
		TimsLogger.verbose("#DialogModification.dispose()#");
		// Unsubscribing stops the translator singleton from keeping a reference to the closed
		// dialog.
		LanguageTranslator.getInstance().deleteObserver(this);
		super.dispose();
	}
    
	@Override
	public void update(final Observable o, final Object arg) {
		TimsLogger.verbose("#" + this.getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}
    
	
	private JPanel jContentPane = null; 
	private JPanel pnlModification = null;
	private JLabel lblDebut = null;
	private JLabel lblFin = null;
	private JTextField txtDebut = null;
	private JTextField txtFin = null;
	private JScrollPane jspActivite = null;
	private JList listeActivite = null;
	private JButton btnQuitter = null;
	private JPanel pnlCompletion = null;
	private JCheckBox cbCompletion = null;

	/**
	 * The fields must be assigned before initialize(), because building the text fields reads
	 * activite's start and end.
	 */
	public DialogModification(DialogDetailJournee pere, Vector<ActiviteConducteur> activiteJour, ActiviteConducteur activite) {
		super(pere);
		TimsLogger.verbose("#DialogModification()#");
		this.pere = pere;
		this.activiteJour = activiteJour;
		this.activite = activite;
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The dialog's top-left corner is placed at the pointer, so it opens where the user
		// clicked. Being modal, showing it blocks the opener until dispose.
		PointerInfo info = MouseInfo.getPointerInfo();
		setLocation(info.getLocation());
		this.setSize(new Dimension(270, 130));
		this.setPreferredSize(new Dimension(270, 130));
		this.setModal(true);
		this.setUndecorated(true);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The modification panel takes all extra space (weights 1). The checkbox row below it has
		// no weight and keeps its natural height.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.fill = GridBagConstraints.BOTH;
			gridBagConstraints31.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints31.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints1.weightx = 1.0D;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			jContentPane.add(getPnlModification(), gridBagConstraints1);
			jContentPane.add(getPnlCompletion(), gridBagConstraints31);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlModification	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlModification() {
		// Column 0 holds the labels and column 1 the time fields. The type list sits in column 2
		// across three rows, and the Quit button is in row 2 spanning columns 0 and 1.
		if (pnlModification == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.fill = GridBagConstraints.BOTH;
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.weightx = 1.0D;
			gridBagConstraints22.weighty = 1.0D;
			gridBagConstraints22.gridwidth = 1;
			gridBagConstraints22.gridheight = 3;
			gridBagConstraints22.gridx = 2;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.gridy = 1;
			lblFin = new JLabel();
			lblFin.setText(LanguageTranslator.getString("generics.end"));
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 0;
			lblDebut = new JLabel();
			lblDebut.setText(LanguageTranslator.getString("generics.begin"));
			pnlModification = new JPanel();
			pnlModification.setLayout(new GridBagLayout());
			pnlModification.setPreferredSize(new Dimension(260, 125));
			pnlModification.add(lblDebut, gridBagConstraints11);
			pnlModification.add(lblFin, gridBagConstraints31);
			pnlModification.add(getTxtDebut(), gridBagConstraints);
			pnlModification.add(getTxtFin(), gridBagConstraints2);
			pnlModification.add(getJspActivite(), gridBagConstraints22);
			pnlModification.add(getBtnQuitter(), gridBagConstraints4);
		}
		return pnlModification;
	}

	/**
	 * This method initializes txtDebut	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtDebut() {
		if (txtDebut == null) {
			txtDebut = new JTextField();
			txtDebut.setMinimumSize(new Dimension(50, 20));
			// Starts from the activity's current start. After each key release, verifSaisie
			// reshapes the text toward two digits, "h", two digits.
			txtDebut.setText(ConversionTime.heureIntToString(activite.getHeureDebut(), "h"));
			txtDebut.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					verifSaisie(e, txtDebut);
				}
			});
			txtDebut.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
				}
			});
		}
		return txtDebut;
	}

	/**
	 * This method initializes txtFin	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtFin() {
		if (txtFin == null) {
			txtFin = new JTextField();
			txtFin.setMinimumSize(new Dimension(50, 20));
			// Same setup as the start field, but seeded from the activity's current end.
			txtFin.setText(ConversionTime.heureIntToString(activite.getHeureFin(), "h"));
			txtFin.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					verifSaisie(e, txtFin);
				}
			});
			txtFin.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
				}
			});
		}
		return txtFin;
	}

	/**
	 * This method initializes jspActivite	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspActivite() {
		if (jspActivite == null) {
			jspActivite = new JScrollPane();
			jspActivite.setViewportView(getListeActivite());
			jspActivite.setMinimumSize(new Dimension(80, 60));
		}
		return jspActivite;
	}

	/**
	 * This method initializes listeActivite	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListeActivite() {
		// Selecting a type is the commit action, even when only the times were edited. The dialog
		// closes only if updateActivite returns true, so an end before the start leaves it open
		// for correction.
		if (listeActivite == null) {
			listeActivite = new JList();
			listeActivite.setMinimumSize(new Dimension(70, 60));
			listeActivite.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			modeleListe = new LMActivity(TypeActivite.getList());
			listeActivite.setModel(modeleListe);
			listeActivite.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// The adjusting check skips intermediate events during a drag. The -1 check
					// ignores a cleared selection.
					if (!e.getValueIsAdjusting() && listeActivite.getSelectedIndex() != -1) {
						if (updateActivite()) {
							dispose();
						}
					}
				}
			});
		}
		return listeActivite;
	}
	
	private boolean updateActivite() {
		
		// The four flags classify the new range against the old one. For example, old 8h00–10h00
		// and new 7h30–9h00 sets avant (starts earlier) and TrouFin (ends earlier, leaving a gap).
		boolean avant = false;  // L'activite doit etre allongée dans le temps à son début
		boolean apres = false;  // L'activite doit etre allongée dans le temps à sa fin
		boolean TrouDebut = false;
		boolean TrouFin = false;
		boolean changedActivity = false;
		
		update = true;  // Par défaut on update !
		
		TimsLogger.debug("ex debut " + activite.getHeureDebut());
		TimsLogger.debug("ex fin "+activite.getHeureFin());
		TimsLogger.debug("new debut "+ConversionTime.heureStringToInt(getTxtDebut().getText(), "h"));
		TimsLogger.debug("new fin "+ConversionTime.heureStringToInt(getTxtFin().getText(), "h"));
		
		int newBegin = ConversionTime.heureStringToInt(getTxtDebut().getText(), "h");
		int newEnd = ConversionTime.heureStringToInt(getTxtFin().getText(), "h");
		
		// Returning false keeps the dialog open after the error message.
		if (newBegin > newEnd) {
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.inputError"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (newBegin<activite.getHeureDebut()) {
			avant = true;
		}
		
		if (newEnd>activite.getHeureFin()) {
			apres = true;
		}
		
		if (newBegin > activite.getHeureDebut()) {
			TrouDebut = true;
		}
		
		if (newEnd<activite.getHeureFin()) {
			TrouFin = true;
		}
		
		TypeActivite newActiv = (TypeActivite)modeleListe.get(getListeActivite().getSelectedIndex());
		
		// A type change is detected by comparing the chosen type's name with the activity's
		// description, not by key.
		if (!newActiv.getName().equals(activite.getDescription())) {
			changedActivity = true;
		}
		
		// Same bounds and same type means nothing to do. The method still returns true, so the
		// dialog closes with update false.
		if ((newEnd == activite.getHeureFin())
		&&  (newBegin == activite.getHeureDebut())) {
			if (changedActivity) {
				TimsLogger.debug("on change d'activite");
			} else {
				TimsLogger.debug("on a rien fait...");
				update = false;
			}
		}
		if (update) {
			// Stretching runs before gap handling, and it can abort the whole edit.
			if (avant || apres) {
				// A BREAK from stretchPeriod means a covered activity may not be modified or the
				// user declined. The dialog still closes, but update is false and the activity
				// keeps its old times.
				if (stretchPeriod(newBegin, newEnd, avant, apres) != CONTINUE) {
					update = false;
					return true;
				}
			}
			
			if (TrouDebut || TrouFin) {
				try {
					// With the type unchanged, a gap is filled with the type of key 4. With a
					// changed type, the gap keeps the activity's old type, because setCleType is
					// only called further down.
					TypeActivite rest = TypeActivite.getActivityType(4);
					TypeActivite activityType = TypeActivite.getActivityType(activite.getCleType());
					if (TrouDebut) {
						// x is the previous activity's index. Inserting at x+1 places the filler
						// just before the edited activity.
						int x = activiteJour.indexOf(activite)-1;
						// With completion checked and a start other than 0, the previous activity
						// is extended instead of a filler being inserted. For example, previous
						// 6h00–8h00, edited 8h00–10h00 and new start 8h30 gives previous
						// 6h00–8h30.
						if ((activite.getHeureDebut()!=0) && getCbCompletion().isSelected()) {
							// on décale la fin du précédent au nouveau début
							activiteJour.get(x).setHeureFin(newBegin);
							Fonctions.setGraphicOrigin(activiteJour.get(x));
						} else {
							// Sinon, on insère après le précédent
							if (changedActivity) {
								activiteJour.add(x+1, getNewActivity(activityType, activite.getHeureDebut(), newBegin));
							} else {
								activiteJour.add(x+1, getNewActivity(rest, activite.getHeureDebut(), newBegin));
							}
						}
					}
					if (TrouFin) {
						// indexOf is evaluated again here, so x already accounts for a filler
						// inserted in front. Inserting at x places the new activity right after
						// the edited one.
						int x = activiteJour.indexOf(activite)+1;
						// With completion checked and an end other than 1440, the next activity's
						// start moves back to newEnd instead of a filler being added.
						if ((activite.getHeureFin()!=1440) && getCbCompletion().isSelected()) {
							// on décale le début du suivant à la nouvelle fin
							activiteJour.get(x).setHeureDebut(newEnd);
							Fonctions.setGraphicOrigin(activiteJour.get(x));
						} else {
							// Sinon, on insère un trou entre newEnd et la fin actuelle
							if (changedActivity) {
								activiteJour.add(x, getNewActivity(activityType, newEnd, activite.getHeureFin()));
							} else {
								activiteJour.add(x, getNewActivity(rest, newEnd, activite.getHeureFin()));
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// The bounds are written last, because the gap branches above read the old start and
			// end.
			activite.setHeureDebut(newBegin);
			activite.setHeureFin(newEnd);
			if (changedActivity) {
				activite.setCleType(newActiv.getCle());
				// The colour is stored as the string form of the type's colour value.
				activite.setCouleur(String.valueOf(newActiv.getColor()));
				activite.setDescription(newActiv.getName());
				Fonctions.setGraphicOrigin(activite);
			}
		}
		
		return true;
	}
	
	
	private ActiviteConducteur getNewActivity(TypeActivite ta, int begin, int end) {
		// Creates an activity for the same driver and day as the edited one. It takes its type
		// key, name and colour from ta, and its duration is end-begin; the remaining arguments are
		// fixed literals.
		return new ActiviteConducteur(0, activite.getCleConducteur(), 0, ta.getCle(), ta.getName(), String.valueOf(ta.getColor()), begin, end, end-begin, activite.getDateJour(), "GRAPHE", "", "", "", "", 0, 1, 0);		
	}
	
	
	
	/**
	 * Allonge la période en prévenant l'usager. Supprime les activités recouvertes.
	 * Modifie l'heure du premier ou du dernier touché si besoin
	 * 
	 * @param newBegin
	 * @param newEnd
	 * @param avant true si allongé par avant
	 * @param apres true si allongé par après
	 * @return CONTINUE (0) ou BREAK (1)
	 */
	private int stretchPeriod(int newBegin, int newEnd, boolean avant, boolean apres) {
		TimsLogger.debug("#DialogModification.stretchPeriod# avant "+avant+", apres "+apres);
		int option = -1;
		// Changes are only collected here. Nothing in activiteJour is touched until the user
		// confirms, so an early BREAK leaves the day intact.
		Vector<ActiviteConducteur> toRemove = new Vector<ActiviteConducteur>();
		ActiviteConducteur endHour = null;
		ActiviteConducteur beginHour = null;
		boolean canUpdate = true;
		
		if (avant) {
			int x = 0;
			// Walks the activities that start before the edited one. Each that ends after newBegin
			// overlaps the new range. For example, with 6h00–7h00, 7h00–8h00, edited 8h00–10h00
			// and newBegin 6h30, 7h00–8h00 is queued for removal and 6h00–7h00 becomes endHour,
			// trimmed later to end at 6h30.
			while (activiteJour.get(x).getHeureDebut() < activite.getHeureDebut()) {
				ActiviteConducteur tmp = activiteJour.get(x);
				TimsLogger.debug("#process ");tmp.affiche();
				if (tmp.getHeureFin() > newBegin) {
					try {
						int updateLevel = TypeActivite.getActivityType(tmp.getCleType()).getModificationLevel();
						// A covered activity whose type has modification level 0 blocks the whole
						// stretch.
						if (updateLevel == 0) {
							canUpdate = false;
							break;
						}
					} catch (ActivityTypeNotFoundException ex) {
						ex.printStackTrace();
					}
					
					if (tmp.getHeureDebut() >= newBegin) {
						TimsLogger.debug("#remove ");tmp.affiche();
						toRemove.add(tmp);
					} else {
						endHour = tmp;
					}
				}
				x++;
			}
		}
		if (apres && canUpdate) {
			// se placer à l'activite courante
			int x = 0;
			// Finds the edited activity by its start time and then scans the ones after it that
			// start before newEnd. For example, with edited 8h00–10h00, 10h00–11h00, 11h00–12h00
			// and newEnd 11h30, the first is removed and the second becomes beginHour, moved to
			// start at 11h30.
			while (activiteJour.get(x).getHeureDebut() != activite.getHeureDebut()) {
				x++;
			}
			TimsLogger.debug(activiteJour.indexOf(activite)+" !=? "+x);
			x++;
			while (x < activiteJour.size() && activiteJour.get(x).getHeureDebut() < newEnd) {
				ActiviteConducteur tmp = activiteJour.get(x);
				try {
					int updateLevel = TypeActivite.getActivityType(tmp.getCleType()).getModificationLevel();
					if (updateLevel == 0) {
						canUpdate = false;
						break;
					}
				} catch (ActivityTypeNotFoundException ex) {
					ex.printStackTrace();
				}

				// An activity ending exactly at newEnd is kept as beginHour and ends up with zero
				// length after its start moves.
				if (tmp.getHeureFin() < newEnd) {
					toRemove.add(tmp);
				} else {
					beginHour = tmp;
				}
				x++;
			}
		}
		
		if (!canUpdate) {
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("activity.activityUpdateError"), LanguageTranslator.getString("message.unauthorized"), JOptionPane.ERROR_MESSAGE);	
			return BREAK;
		}
		// option is always -1 at this point, so the user is asked every time. Any answer other
		// than yes leaves the neighbours untouched and returns BREAK, so the edited activity is
		// not stretched.
		if (option==-1) {
			// on demande confirmation à l'usager
			option = JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("update.otherActivitiesAffected"));
		}
		if (option == JOptionPane.YES_OPTION) {
			for (ActiviteConducteur tmp : toRemove) {
				// Removal is by object, so the queued entries stay valid even though indices
				// shift.
				activiteJour.remove(tmp);
			}
			// et on modifie le premier et le dernier s'ils existent...
			if (beginHour != null) {
				beginHour.setHeureDebut(newEnd);
				Fonctions.setGraphicOrigin(beginHour);
			}
			if (endHour != null) {
				endHour.setHeureFin(newBegin);
				Fonctions.setGraphicOrigin(endHour);
			}
			return CONTINUE;
		}
		return BREAK;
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
				@Override
				public void actionPerformed(ActionEvent e) {
					// Closes without calling updateActivite, so nothing changes and update stays
					// as it was.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * Reshapes the field after each key, based on the key just typed; codes 48 to 57 are '0' to
	 * '9'. Editing and navigation keys are ignored so they don't trigger reformatting.
	 */
	private void verifSaisie (KeyEvent e, JTextField txt) {
		int x = e.getKeyCode();
		int y = e.getKeyChar();
		// si c'est un <-, un caps, un shift, Suppr ou une flèche on a rien à faire
		if ((x==KeyEvent.VK_BACK_SPACE) || (x==KeyEvent.VK_CAPS_LOCK) || (x==KeyEvent.VK_SHIFT) || (x==KeyEvent.VK_DELETE) || e.isActionKey()) {
			return;
		}

		// A non-digit as the first character clears the field.
		if (txt.getText().length() == 1) {
			if (y<48 || y>57) {
				txt.setText("");
			}
		} else if ((txt.getText().length() == 2)) {
			// Two characters: "08" becomes "08h". A non-digit second character pads the first, so
			// "8a" becomes "08h".
			if (y>=48 && y<=57) {
				txt.setText(txt.getText()+"h");
			} else {
				txt.setText("0"+txt.getText().substring(0,1)+"h");
			}
		} else if (txt.getText().length() == 3) {
			if (y>=48 && y<=57) {
				// Three characters with a digit last gets the separator inserted, so "083" becomes
				// "08h3". Otherwise the text is cut back to the first two characters plus "h".
				txt.setText(txt.getText().substring(0,2)+"h"+txt.getText().substring(2));
			} else {
				txt.setText(txt.getText().substring(0,2)+"h");
			}
		} else if ((txt.getText().length() == 4)) {
			// In the minute positions, a typed non-digit is dropped.
			if (y<48 || y>57) {
				txt.setText(txt.getText().substring(0,3));
			}
		} else if (txt.getText().length() == 5) {
			if (y<48 || y>57) {
				txt.setText(txt.getText().substring(0,4));
			}
		} else if (txt.getText().length() >= 6) {
			// Text of six or more characters is cut back to five, the length of a full time such
			// as "08h30".
			txt.setText(txt.getText().substring(0,5));
		}
	}

	/**
	 * This method initializes pnlCompletion	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCompletion() {
		if (pnlCompletion == null) {
			pnlCompletion = new JPanel();
			pnlCompletion.setLayout(new GridBagLayout());
			// The single checkbox is centred in its own panel below the editor.
			pnlCompletion.add(getCbCompletion(), new GridBagConstraints());
		}
		return pnlCompletion;
	}

	/**
	 * This method initializes cbCompletion	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbCompletion() {
		if (cbCompletion == null) {
			// Unchecked by default, so shortening the range inserts a filler activity unless the
			// user ticks it.
			cbCompletion = new JCheckBox();
			cbCompletion.setText(LanguageTranslator.getString("activity.update.complete"));
		}
		return cbCompletion;
	}
}
