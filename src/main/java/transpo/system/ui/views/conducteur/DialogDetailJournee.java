/*
 * Shows one driver's activity for one day as a horizontal graph and a table, with tabs for
 * comment, vehicle and expenses, and lets permitted users edit the activities and save the result.
 * setDetail must run before the dialog is shown: it loads the day, fills every widget and resets
 * the cached permission level that gates each editing path. Clicks on the graph or table open
 * helper dialogs that replace the shared activiteJour vector, after which the table model and
 * graph are rebuilt from it and the update flag is raised. save then runs one database transaction
 * that rewrites the day, recomputes its service times, stores expenses, kilometres, vehicles and
 * the comment, and notifies registered ActivityChangeListeners before closing.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ClosePayPeriod;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.Utilisateur;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.listener.ActivityChangeListener;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMActivity;
import transpo.system.ui.modele.TMPrintable;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.GraphJour;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGeneratorWithLineIdStyle;

public class DialogDetailJournee extends JDialog implements Observer {

	private static final long serialVersionUID = 1L;
	/**
	 * Result codes of getModificationLevel; only MODIFICATION_OK enables editing, the others pick
	 * the explanation shown in lblRight.
	 */
	private static final int MODIFICATION_OK = 0;
	private static final int BRUTE_ACTIVITY = 1;
	private static final int PERMISSION_DENIED = 2;
	private static final int CLOSED_PERIOD = 3;

	private ConnexionSettings conn = ConnexionSettings.getInstance();
	/**
	 * True when a comment already existed for the day at load time; updateComment uses it to
	 * choose between update/delete and insert.
	 */
	private boolean commentSet = false;
	private Conducteur detailConducteur = null;
	private String dateJour = null;
	private String dateJourBDD = null;
	/**
	 * Working copy of the day's activities; every edit dialog returns a new vector that replaces
	 * this one, and updateJour writes it back.
	 */
	private Vector<ActiviteConducteur> activiteJour = null;

	/** Si le détail a été modifié */
	public boolean update = false;
	/** Vrai si le détail correspond à des données brutes */
	public boolean brut = false;
	/** Objet jour modifié */
	public Jour day = null;
	/** TableModel */
	public TMActivity modeleListe = null;
	/* Activité courante (pour la sélection) */
	public ActiviteConducteur courant = null;
	/**
	 * Niveau d'autorisation de modification du détail
	 */
	private int modificationLevel = -1;

	private JPanel jContentPane = null;

	private JPanel pnlGraph = null;

	private JPanel pnlTableau = null;

	private JPanel pnlDetail = null;

	private JScrollPane jspGraph = null;

	private GraphJour graphJour = null;

	private JScrollPane jspActivite = null;

	private JTable tblActivite = null;

	private JTabbedPane tbdDetail = null;

	private JPanel pnlBtn = null;

	private JButton btnEnregistrer = null;

	private JButton btnAnnuler = null;

	private PnlFraisConducteur pnlFrais = null;

	private PnlVehiculeConducteur pnlVehiculeJour = null;

	private JPanel pnlComm = null;

	private JTextArea textComm = null;

	private JPanel pnlPresentation = null;

	private JLabel lblRight = null;

	private JButton btnImprimer = null;

	private JLabel lblAuthor = null;

	/** Index de l'onglet de saisie des frais */
	private int expIndex = 0;

	/**
	 * List of ActivityChangeListeners for real action (double click/delete/add)
	 * Used to notify the DialogJourneesConducteur to refresh its table
	 */
	private final EventListenerList listeners = new EventListenerList();
	/** Instance */
	private static DialogDetailJournee instance = null;

	/**
	 * Lazily creates the shared dialog owned by the main frame; callers reuse the same window and
	 * reload it through setDetail.
	 */
	static public DialogDetailJournee getInstance() {
		if (DialogDetailJournee.instance == null)
			DialogDetailJournee.instance = new DialogDetailJournee(
					MainFrameTransport.getInstance());
		return DialogDetailJournee.instance;
	}

	public void dispose() {
		TimsLogger.verbose("#DialogDetailJournee.dispose()#");
		super.dispose();
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		TimsLogger.verbose("#" + this.getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	/* Methodes de gestion des ActivityChangeListener */
	public void addActivityChangeListener(ActivityChangeListener toAdd) {
		listeners.add(ActivityChangeListener.class, toAdd);
	}

	public void removeActivityChangeListener(ActivityChangeListener toAdd) {
		listeners.remove(ActivityChangeListener.class, toAdd);
	}

	protected void fireActivityChanged() {
		for (ActivityChangeListener list : listeners.getListeners(ActivityChangeListener.class))
			list.activityChanged();
	}

	/**
	 * Any exception raised while building the widgets is only printed, so the dialog may still be
	 * returned partly built.
	 */
	public DialogDetailJournee(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogDetailJournee()#");
		try {
			LanguageTranslator.getInstance().addObserver(this);
			initialize();
			// Ajout d'une visite
			TimsSession.getInstance().addVisit(getClass().getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Initialise l'affichage
	 * 
	 * @param detailConducteur
	 * @param dateJour
	 *            Date au format DD/MM/YYYY
	 * @param brut
	 * @param day
	 */
	public void setDetail(Conducteur detailConducteur, String dateJour, boolean brut, Jour day) {
		this.update = false;
		this.day = day;
		if (this.day == null) {
			this.day = new Jour();
			this.day.loadCurrent(detailConducteur.getCleConducteur(), ConversionTime.dateFromFranceToBDD(dateJour, false));
		}
		activiteJour = this.day.getActivity();
		this.detailConducteur = detailConducteur;
		this.dateJour = dateJour;
		this.brut = brut;
		// Cleared here so the permission level is computed against this driver, date and brut flag
		// rather than the previous ones.
		this.modificationLevel = -1;
		this.dateJourBDD = ConversionTime.dateFromFranceToBDD(dateJour, false);

		/* Titre de la feneêtre */
		setTitle("Activité de " + detailConducteur.getNom() + " "
				+ detailConducteur.getPrenom() + " du " + dateJour);
		/* Graphique */
		getGraphJour().initialiser(activiteJour, this.day.getKm(), this.day.getDriving());
		/* Tableau d'activité */
		modeleListe = new TMActivity(activiteJour);
		getTblActivite().setModel(modeleListe);
		// Setting a new model makes the JTable rebuild its columns, so column 7 has to be hidden
		// again after every setModel call in this class.
		Fonctions.hideColumn(tblActivite.getColumnModel().getColumn(7));
		/* Détails */
		// On réinitialise la zone d'édition
		getTextComm().setEditable(true);
		// S'il a le droit d'accéder au commentaire on l'affiche
		if (ConnexionSettings.getInstance().isConsultable("COMMENTAIRE")
				|| ConnexionSettings.getInstance().isModifiable("COMMENTAIRE")
				|| ConnexionSettings.getInstance().isAjoutable("COMMENTAIRE"))
			getTextComm().setText(
					BddTransport.getInstance().getCommentJour(
							detailConducteur.getCleConducteur(), dateJourBDD));
		// The comment counts as existing only if it is non-empty; when the user may not read
		// comments the area keeps its previous text, which also feeds this test.
		commentSet = (!getTextComm().getText().equals(""));
		// S'il n'a pas le droit de modifier le commentaire et qu'il existe déjà
		// on le rend non éditable
		if ((!ConnexionSettings.getInstance().isModifiable("COMMENTAIRE") && commentSet)
				|| brut) {
			getTextComm().setEditable(false);
		}
		// Sinon, s'il n'a pas le droit de l'ajouter on le rend non éditable
		if (!ConnexionSettings.getInstance().isAjoutable("COMMENTAIRE") && !commentSet) {
			getTextComm().setEditable(false);
		}
		/* Présentation */
		Utilisateur tmp = BddTransport.getInstance().getAuteurModification(
				dateJourBDD, detailConducteur.getCleConducteur());
		// Prefers the author of the latest modification; when there is none, falls back to the
		// author who inserted the day.
		if (tmp != null)
			getLblAuthor().setText(
					LanguageTranslator.getString("activity.updatedBy",
							tmp.getNom(), tmp.getPrenom()));
		else {
			tmp = BddTransport.getInstance().getAuteurLecture(dateJourBDD,
					detailConducteur.getCleConducteur());
			getLblAuthor().setText(
					LanguageTranslator.getString("activity.insertedBy",
							tmp.getNom(), tmp.getPrenom()));
		}

		// The vehicle panel receives the day's update counter and the vehicles used by this driver
		// on this date.
		getPnlVehiculeJour().setModification(this.day.getUpdate());
		getPnlVehiculeJour().initialise(null,
				VehicleUsed.loadListDriver(detailConducteur.getCleConducteur(), 0,
						ConversionTime.dateFromFranceToBDD(dateJour, false), null),
				detailConducteur, this.dateJour);

		// Résumé consos conducteur
		if (conn.isConsultable("FRAIS") && LicenceManager.isHRLevel()) {
			// The expenses panel is built for a fixed date and driver, so an existing one is
			// removed and a new one created for each setDetail call.
			if (pnlFrais != null) {
				tbdDetail.removeTabAt(expIndex);
				pnlFrais = null;
			}
			tbdDetail.insertTab(LanguageTranslator.getString("generics.expenses"), null,
					getPnlFrais(), null, expIndex);
		}
		// Saving is possible only when the level is MODIFICATION_OK; the switch below then
		// explains the level in lblRight.
		if (getModificationLevel() != DialogDetailJournee.MODIFICATION_OK)
			getBtnEnregistrer().setEnabled(false);
		else
			getBtnEnregistrer().setEnabled(true);

		switch (getModificationLevel()) {
		case DialogDetailJournee.MODIFICATION_OK:
			getLblRight().setText(
					LanguageTranslator.getString("activity.updateGranted"));
			break;
		case DialogDetailJournee.BRUTE_ACTIVITY:
			getLblRight().setText(
					LanguageTranslator.getString("activity.updateBrute"));
			break;
		case DialogDetailJournee.PERMISSION_DENIED:
			getLblRight().setText(
					LanguageTranslator.getString("activity.updateDenied"));
			break;
		case DialogDetailJournee.CLOSED_PERIOD:
			getLblRight().setText(
					LanguageTranslator.getString("activity.updateClosed"));
			break;
		}
		repaint();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(new Dimension(750, 500));
		this.setLocationRelativeTo(this.getParent());
		this.setModal(false);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Vertical stack in one column: presentation labels (row 0), graph (1), activity table
		// (2), detail tabs (3) and buttons (4, right-aligned). Only the table and tabs receive
		// vertical weight, so they take extra height on resize.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.weighty = 0.0;
			gridBagConstraints12.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints12.gridy = 0;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.anchor = GridBagConstraints.EAST;
			gridBagConstraints21.insets = new Insets(0, 0, 0, 10);
			gridBagConstraints21.gridy = 4;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.weighty = 1.0;
			gridBagConstraints11.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints11.gridy = 3;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.insets = new Insets(5, 10, 5, 10);
			gridBagConstraints.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlGraph(), gridBagConstraints);
			jContentPane.add(getPnlTableau(), gridBagConstraints1);
			jContentPane.add(getPnlDetail(), gridBagConstraints11);
			jContentPane.add(getPnlBtn(), gridBagConstraints21);
			jContentPane.add(getPnlPresentation(), gridBagConstraints12);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlGraph
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlGraph() {
		if (pnlGraph == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.weightx = 1.0;
			pnlGraph = new JPanel();
			pnlGraph.setLayout(new GridBagLayout());
			pnlGraph.setMinimumSize(new Dimension(750, 60));
			pnlGraph.add(getJspGraph(), gridBagConstraints4);
		}
		return pnlGraph;
	}

	/**
	 * This method initializes pnlTableau
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlTableau() {
		if (pnlTableau == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridx = 0;
			pnlTableau = new JPanel();
			pnlTableau.setLayout(new GridBagLayout());
			pnlTableau.setPreferredSize(new Dimension(750, 200));
			pnlTableau.add(getJspActivite(), gridBagConstraints2);
		}
		return pnlTableau;
	}

	/**
	 * This method initializes pnlDetail
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDetail() {
		if (pnlDetail == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridx = 0;
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getTbdDetail(), gridBagConstraints3);
		}
		return pnlDetail;
	}

	/**
	 * This method initializes jspGraph
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspGraph() {
		// The graph scrolls only horizontally; the scrollbar is always shown.
		if (jspGraph == null) {
			jspGraph = new JScrollPane();
			jspGraph.setPreferredSize(new Dimension(0, 0));
			jspGraph.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jspGraph.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			jspGraph.setViewportView(getGraphJour());
		}
		return jspGraph;
	}

	/**
	 * This method initializes graphJour
	 * 
	 * @return transpo.system.ui.views.GraphJour
	 */
	private GraphJour getGraphJour() {
		// On mouse release the activity under the pointer is stored in courant. Editing is refused
		// when that activity's type has modification level 0; if the type cannot be found the
		// error is printed and editing stays allowed. A click on an empty area (courant null) is
		// still passed on to doUpdate.
		if (graphJour == null) {
			graphJour = new GraphJour();

			graphJour.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					courant = getGraphJour().getActivite(e.getX());

					boolean canUpdate = true;
					try {
						if (courant != null && TypeActivite.getActivityType(courant.getCleType())
								.getModificationLevel() == 0)
							canUpdate = false;
					} catch (ActivityTypeNotFoundException ex) {
						ex.printStackTrace();
					}

					if ((getModificationLevel() == DialogDetailJournee.MODIFICATION_OK)
							&& canUpdate)
						doUpdate(e.getX(), e.getButton());
				}
			});
		}
		return graphJour;
	}

	/**
	 * Does the actions required on the graph
	 * 
	 * @param position
	 * @param action
	 */
	public void doUpdate(int position, int action) {
		if (action == MouseEvent.BUTTON1)
			// Left click
			getDialogSelectionActivite(getGraphJour().getMinute(position));
		else if (action == MouseEvent.BUTTON3)
			// Right click
			getDialogDeleteActivite(getGraphJour().getMinute(position));
		else {
			// Other button
			ActiviteConducteur tmp = getGraphJour().getActivite(position);
			// On charge la modification
			if (tmp != null)
				getDialogModification(tmp);
		}
	}

	/**
	 * Gets a level of permissions for modification. Says if it's authorized and
	 * if not why ?
	 * 
	 * @return permission level
	 */
	public int getModificationLevel() {
		// Computed once and cached. Checks run in priority order: raw data gives BRUTE_ACTIVITY,
		// missing modify rights on activities gives PERMISSION_DENIED, a closed pay period for the
		// driver's agency on that date gives CLOSED_PERIOD, otherwise MODIFICATION_OK.
		if (modificationLevel == -1) {
			this.modificationLevel = DialogDetailJournee.MODIFICATION_OK;
			// Si la période est close on ne peut pas modifier
			if (brut)
				this.modificationLevel = DialogDetailJournee.BRUTE_ACTIVITY;
			else if (!ConnexionSettings.getInstance().isModifiable("ACTIVITE"))
				this.modificationLevel = DialogDetailJournee.PERMISSION_DENIED;
			else if (ClosePayPeriod.isClosed(detailConducteur.getCleAgence(),
					ConversionTime.stringToDate(dateJour, "dd/MM/yyyy")))
				this.modificationLevel = DialogDetailJournee.CLOSED_PERIOD;
		}
		return this.modificationLevel;
	}

	/**
	 * Loads a modification dialog box
	 * 
	 * @param tmp
	 *            Activité en cours
	 */
	private void getDialogModification(ActiviteConducteur tmp) {
		// The dialog blocks through setVisible; only when it reports a change is the new activity
		// vector adopted and the table and graph rebuilt from it.
		DialogModification dialog = new DialogModification(this, activiteJour, tmp);
		dialog.setVisible(true);
		if (dialog.update) {
			this.update = true;
			activiteJour = dialog.activiteJour;
			getTblActivite().setModel(new TMActivity(activiteJour));
			Fonctions.hideColumn(tblActivite.getColumnModel().getColumn(7));
			getGraphJour().initialiser(activiteJour, day.getKm(), day.getDriving());
		}
	}

	/**
	 * Loads the prompt to select an activity
	 * 
	 * @param heure
	 *            Current hour
	 */
	private void getDialogSelectionActivite(int heure) {
		// Snapping is on unless the "magnetism" system property is set to something other than
		// "true".
		if (System.getProperty("magnetism", "true").equals("true"))
			heure = roundHour(heure);
		DialogSelectionActivite dialog = new DialogSelectionActivite(this,
				activiteJour, heure);
		dialog.setVisible(true);

		if (dialog.update) {
			this.update = true;
			activiteJour = dialog.activiteJour;
			getTblActivite().setModel(new TMActivity(activiteJour));
			Fonctions.hideColumn(tblActivite.getColumnModel().getColumn(7));
			getGraphJour().initialiser(activiteJour, day.getKm(), day.getDriving());
		}
	}

	/**
	 * Treats _h as a count of minutes and snaps values within 5 minutes of a full or half hour.
	 * Examples: 603 gives 600; 658 gives 660; 628 gives 630 (since 658 % 60 = 58); 633 gives 630;
	 * 615 is returned unchanged. The exact offsets 5 and 55 are not snapped.
	 */
	private int roundHour(int _h) {
		// half = around xx:30 - 5min
		// full = around xx:00 - 5min
		int hourModulo = _h % 60;
		if (hourModulo < 5) {
			// full hour
			return (_h / 60) * 60;
		} else if (hourModulo > 55) {
			// full hour
			return ((_h / 60) + 1) * 60;
		} else {
			// half-hour modulo
			int halfModulo = (_h + 30) % 60;
			if (halfModulo < 5 || halfModulo > 55) {
				// around half-hour
				// 2 cases -> after the full hour or ohter (covered previously)
				int fullHour = (_h / 60) * 60;
				return fullHour + 30;
			} else
				return _h;
		}
	}

	/**
	 * Loads the prompt to delete an activity
	 * 
	 * @param heure
	 *            Current hour
	 */
	private void getDialogDeleteActivite(int heure) {
		// The day is marked as changed before the deletion dialog runs, so the vector it returns
		// is adopted and later saved in every case.
		this.update = true;
		DeleteActivite tmp = new DeleteActivite(this, activiteJour, heure);
		activiteJour = tmp.activiteJour;
		getTblActivite().setModel(new TMActivity(activiteJour));
		Fonctions.hideColumn(tblActivite.getColumnModel().getColumn(7));
		getGraphJour().initialiser(activiteJour, day.getKm(), day.getDriving());
	}

	/**
	 * This method initializes jspActivite
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspActivite() {
		if (jspActivite == null) {
			jspActivite = new JScrollPane();
			jspActivite.setPreferredSize(new Dimension(750, 200));
			jspActivite.setViewportView(getTblActivite());
		}
		return jspActivite;
	}

	/**
	 * This method initializes tblActivite
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblActivite() {
		// Any click on the table, including selecting a row, tries to open the modification dialog
		// for the selected row.
		if (tblActivite == null) {
			tblActivite = new JTable();
			// Clic
			tblActivite.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					updateActivity();
				}
			});
		}
		return tblActivite;
	}

	public void updateActivity() {
		// Relies on modeleListe, the model set in setDetail, to map the selected row to an
		// activity; a null result ends the call silently.
		ActiviteConducteur tmp = modeleListe.getObjectAt(getTblActivite()
				.getSelectedRow());
		if (tmp == null)
			return;
		try {
			// Edits only when the day is editable and the activity's type has a modification level
			// other than 0; a refusal and any exception, including an unknown type, show the same
			// error message.
			if ((getModificationLevel() == DialogDetailJournee.MODIFICATION_OK)
					&& (TypeActivite.getActivityType(tmp.getCleType())
							.getModificationLevel() != 0))
				getDialogModification(tmp);
			else
				JOptionPane.showMessageDialog(this,
						LanguageTranslator.getString("activity.activityUpdateError"),
						LanguageTranslator.getString("message.unauthorized"),
						JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
					LanguageTranslator.getString("activity.activityUpdateError"),
					LanguageTranslator.getString("message.unauthorized"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method initializes tbdDetail
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTbdDetail() {
		if (tbdDetail == null) {
			tbdDetail = new JTabbedPane();
			tbdDetail.setPreferredSize(new Dimension(650, 80));
			// The comment tab is added only with consult rights on comments, and it moves expIndex
			// so the expenses tab lands after it; the vehicle tab also needs the exploitation
			// licence level.
			if (conn.isConsultable("COMMENTAIRE")) {
				tbdDetail.addTab(LanguageTranslator.getString("generics.comment"),
						null, getPnlComm(), null);
				expIndex++;
			}
			if (conn.isConsultable("VEHICULE") && LicenceManager.isExploitationLevel())
				tbdDetail.addTab(LanguageTranslator.getString("generics.vehicle"), null,
						getPnlVehiculeJour(), null);
		}
		return tbdDetail;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			// Buttons sit left to right as quit (gridx 0), print (1) and save (2).
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.EAST;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints6.gridy = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints5.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.setMinimumSize(new Dimension(300, 30));
			pnlBtn.add(getBtnEnregistrer(), gridBagConstraints5);
			pnlBtn.add(getBtnAnnuler(), gridBagConstraints6);
			pnlBtn.add(getBtnImprimer(), gridBagConstraints9);
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnEnregistrer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					save();
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * Launches saving/update of the journey
	 */
	public void save() {
		Transport.bdd.startTransaction();

		if (update) {
			// Si le commentaire est vide on arrête traitement et on averti
			if (getTextComm().getText().equals("")) {
				emptyComment();
				Transport.bdd.rollback();
				return;
			}
			if (!saveUpdate()) {
				Transport.bdd.rollback();
				JOptionPane.showMessageDialog(this,
						LanguageTranslator.getString("message.saveError"),
						LanguageTranslator.getString("message.saveError"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		if (conn.isConsultable("FRAIS") && LicenceManager.isHRLevel()) {
			if (!getPnlFrais().sauvegarde()) {
				Transport.bdd.rollback();
				return;
			}
		}

		if (conn.isModifiable("VEHICULE") && LicenceManager.isExploitationLevel()) {
			// Kilometres go to t_jour_modifie once the day has been modified, either now or in an
			// earlier update (day.getUpdate() non-zero), otherwise to t_jour.
			String tableToUpdate = "t_jour";
			if (update || day.getUpdate() != 0)
				tableToUpdate = "t_jour_modifie";
			BddTransport.getInstance().updateKm(getPnlVehiculeJour().getKm(), dateJourBDD,
					detailConducteur.getCleConducteur(), day.getUpdate(), tableToUpdate);
			Service.updateKm(detailConducteur.getCleConducteur(), dateJourBDD,
					getPnlVehiculeJour().getKm());
			if (!getPnlVehiculeJour().sauvegarde()) {
				Transport.bdd.rollback();
				return;
			}
		}

		updateComment();
		Transport.bdd.commit();
		Fonctions.showSuccessMessage(null, LanguageTranslator.getString(
				"activity.updated", dateJour, detailConducteur.getNom() + " "
						+ detailConducteur.getPrenom()));
		fireActivityChanged();
		dispose();
	}

	public void emptyComment() {
		JOptionPane.showMessageDialog(this,
				LanguageTranslator.getString("activity.update.emptyComment"),
				LanguageTranslator.getString("message.inputError"),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Saves the journey if changes
	 * 
	 * @return true if saved, false if error
	 */
	public boolean saveUpdate() {
		// ajout de la creation d'un export apres chaque maj
		if (System.getProperty("horoquartz", "0").equals("1")) {
			Date lastExport = BddTransport.getInstance().getLastExport(
					detailConducteur.getCleConducteur());
			Date jour = ConversionTime.stringToDate(dateJourBDD, "yyyy-MM-dd");
			if (lastExport != null
					&& (jour.before(lastExport) || jour.equals(lastExport)))
				BddTransport.getInstance().updateExportHoroquartz(
						detailConducteur.getCleConducteur(), dateJourBDD);
		}
		// traitement pour l'ensemble des activites

		if (!updateJour()) {
			if (Transport.debug >= 1)
				System.err.println("#DialogDetailJournee.saveUpdate# updateJour a retourné false");
			return false;
		}

		// Perform again the treatment
		try {
			TraitementTempsService tts = new TraitementTempsService(detailConducteur,
					dateJourBDD, dateJourBDD, false);
			tts.loadActivite();
			tts.calculService();
			tts.saveListe();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Reconciles the text area with the stored comment: an existing comment is deleted when
	 * cleared or updated otherwise; without an existing comment, a new one is inserted only when
	 * text was entered.
	 */
	public void updateComment() {
		String commentaire = getTextComm().getText();
		if (commentSet) {
			if (commentaire.equals(""))
				BddTransport.getInstance().delComment(detailConducteur.getCleConducteur(),
						dateJourBDD);
			else
				BddTransport.getInstance().updateComment(
						detailConducteur.getCleConducteur(), dateJourBDD, commentaire);
		} else if (!commentaire.equals(""))
			BddTransport.getInstance().addComment(detailConducteur.getCleConducteur(),
					dateJourBDD, commentaire);
	}

	/**
	 * Updates a jour (insert a new update)
	 * 
	 * @return true if everything is ok, false if error
	 */
	public boolean updateJour() {
		Fonctions.sortActivitiesList(activiteJour);
		boolean retour = false;
		try {

			int cleCond = detailConducteur.getCleConducteur();

			int cumulC = 0;
			int cumulD = 0;
			int cumulT = 0;
			int cumulDE = 0;
			int cumulR = 0;
			int cumulI = 0;
			int cumulA = 0;
			int heureNuit = 0;

			for (int i = 0; i < activiteJour.size(); i++) {

				ActiviteConducteur activ = activiteJour.get(i);

				TimsLogger.debug("#Fonctions.updateDay# pour "
						+ activ.getHeureDebut() + " " + activ.getHeureFin() + " : "
						+ Fonctions.getTimeBetween(activ, 1260, 360) + " "
						+ Fonctions.getTempsNuit(activ) + " "
						+ Fonctions.getTempsCumul(activ.getHeureDebut(),
								activ.getHeureFin(), 1260, 360));

				// Comptage des temps
				switch (activ.getCleType()) {
				case 1:
					cumulC = cumulC + activ.getDuree();
					heureNuit = heureNuit + Fonctions.getTempsNuit(activ);
					break;
				case 2:
					cumulT = cumulT + activ.getDuree();
					heureNuit = heureNuit + Fonctions.getTempsNuit(activ);
					break;
				case 3:
					cumulD = cumulD + activ.getDuree();
					heureNuit = heureNuit + Fonctions.getTempsNuit(activ);
					break;
				case 4:
					cumulR = cumulR + activ.getDuree();
					break;
				case 5:
					cumulDE = cumulDE + activ.getDuree();
					heureNuit = heureNuit + Fonctions.getTempsNuit(activ);
					break;
				case 6:
					cumulA = cumulA + activ.getDuree();
					break;
				case 7:
					cumulI = cumulI + activ.getDuree();
					break;
				default:
					cumulA = cumulA + activ.getDuree();
				}
			}

			// Le temps cumulé est la somme des champs conduite + travail +
			// disponibilité
			// + double équipage
			int cumul = cumulC + cumulT + cumulD + cumulDE;
			// Start and end come from the sorted list as strings and are parsed as integers; a
			// non-numeric value raises NumberFormatException, caught below.
			int heureDebut = Integer.parseInt(Fonctions.getHeureDebut(activiteJour));
			int heureFin = Integer.parseInt(Fonctions.getHeureFin(activiteJour));
			// -1 is stored as the kilometre value when the vehicle data is not accessible to this
			// user or licence.
			int km = -1;
			if (conn.isConsultable("VEHICULE") && LicenceManager.isExploitationLevel())
				km = getPnlVehiculeJour().getKm();

			// Called before the insert for the current user, driver and date; the new day carries
			// the previous update counter plus one.
			BddTransport.getInstance().prepareUpdateJour(conn.getUserCle(), cleCond,
					dateJourBDD);

			Jour newDay = new Jour(0, cleCond, dateJourBDD, cumulC, cumulT, cumulD,
					cumulR, cumulDE, cumulI, cumulA, cumul, heureDebut, heureFin, heureNuit,
					km, day.getUpdate() + 1, false, activiteJour, "", conn.getUserCle(),
					day.getSourceName(), false);
			retour = newDay.insert();

		} catch (Exception ex) {
			retour = false;
			TimsLogger.warn("#DialogDetailJour.updateJour# " + ex.getMessage());
			ex.printStackTrace();
		}

		return retour;
	}

	/**
	 * This method initializes btnAnnuler
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAnnuler() {
		if (btnAnnuler == null) {
			btnAnnuler = new JButton();
			btnAnnuler.setText(LanguageTranslator.getString("button.quit"));
			btnAnnuler.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return btnAnnuler;
	}

	/**
	 * This method initializes pnlFrais
	 * 
	 * @return javax.swing.JPanel
	 */
	private PnlFraisConducteur getPnlFrais() {
		if (pnlFrais == null) {
			// Built for the current date and driver, which is why setDetail discards it when
			// reloading another day.
			pnlFrais = new PnlFraisConducteur(dateJour, detailConducteur);
			pnlFrais.setPreferredSize(new Dimension(350, 100));
		}
		return pnlFrais;
	}

	/**
	 * This method initializes pnlVehiculeJour
	 * 
	 * @return javax.swing.JPanel
	 */
	private PnlVehiculeConducteur getPnlVehiculeJour() {
		if (pnlVehiculeJour == null) {
			pnlVehiculeJour = new PnlVehiculeConducteur();
			pnlVehiculeJour.setPreferredSize(new Dimension(350, 100));
		}
		return pnlVehiculeJour;
	}

	/**
	 * This method initializes pnlComm
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlComm() {
		if (pnlComm == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.weighty = 1.0;
			gridBagConstraints7.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints7.gridx = 0;
			pnlComm = new JPanel();
			pnlComm.setLayout(new GridBagLayout());
			pnlComm.add(getTextComm(), gridBagConstraints7);
		}
		return pnlComm;
	}

	/**
	 * This method initializes textComm
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getTextComm() {
		if (textComm == null) {
			textComm = new JTextArea();
			// A right press opens the comment picker and appends the chosen text, separated from
			// existing text by CRLF; the stored comment count is only logged. Other buttons only
			// log the user's profile key.
			textComm.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mousePressed(java.awt.event.MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3) {
						DialogComment tmp = new DialogComment(DialogDetailJournee.this);
						int nb = BddTransport.getInstance().getCommentCount(
								detailConducteur.getCleConducteur(), dateJourBDD,
								tmp.getSelected());
						TimsLogger.debug("#DdetailJour# nb comment ("
								+ tmp.getSelected() + ")" + nb);
						if (nb > 5)
							TimsLogger.debug("#DdetailJour# nb comment >5 ("
									+ tmp.getSelected() + ")" + nb);
						String original = getTextComm().getText();
						if (!original.equals(""))
							original = original + "\r\n";
						getTextComm().setText(original + tmp.getSelected());
						TimsLogger.debug(getTextComm().getText());
					} else
						TimsLogger.debug(conn.user.getCleProfil() + "");
				}
			});
		}
		return textComm;
	}

	/**
	 * This method initializes pnlPresentation
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlPresentation() {
		if (pnlPresentation == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.anchor = GridBagConstraints.EAST;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			pnlPresentation = new JPanel();
			pnlPresentation.setLayout(new GridBagLayout());
			pnlPresentation.setPreferredSize(new Dimension(750, 40));
			pnlPresentation.add(getLblRight(), gridBagConstraints8);
			pnlPresentation.add(getLblAuthor(), gridBagConstraints);
		}
		return pnlPresentation;
	}

	/**
	 * This method initializes lblRight
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLblRight() {
		if (lblRight == null) {
			lblRight = new JLabel();
			lblRight.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return lblRight;
	}

	/**
	 * This method initializes lblAuthor
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLblAuthor() {
		if (lblAuthor == null) {
			lblAuthor = new JLabel();
		}
		return lblAuthor;
	}

	/**
	 * This method initializes btnImprimer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnImprimer() {
		if (btnImprimer == null) {
			btnImprimer = new JButton();
			btnImprimer.setText(LanguageTranslator.getString("button.print"));
			btnImprimer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The report is printed only from a TMPrintable table model; otherwise an
					// exception is thrown and, like every failure here, only printed.
					try {
						if (getTblActivite().getModel() instanceof TMPrintable) {

							// Colour rules for the report rows: white for threshold -1, then one
							// colour per activity type keyed by that type's key, in list order.
							Vector<Color> conditionalColors = new Vector<Color>();
							Vector<Integer> conditionalThresholds = new Vector<Integer>();
							conditionalColors.add(Color.white);
							conditionalThresholds.add(-1);
							for (TypeActivite act : TypeActivite.getList()) {
								conditionalColors.add(new Color(act.getColor()));
								conditionalThresholds.add(act.getCle());
							}

							CustomReport cr = CustomReportFactory
									.getGeneric(LanguageTranslator
											.getString("generics.day.detail"));

							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("NOM_CONDUCTEUR", detailConducteur.getNom());
							params.put("PRENOM_CONDUCTEUR", detailConducteur.getPrenom());
							// DEBUT and FIN both receive the same day, so the report covers a
							// single date.
							params.put("DEBUT",
									ConversionTime.stringToDate(dateJour, "dd/MM/yyyy"));
							params.put("FIN",
									ConversionTime.stringToDate(dateJour, "dd/MM/yyyy"));
							// The graph is captured as currently rendered, so its on-screen size
							// determines the image in the report.
							params.put("GRAPH", getBufferedGraphic());
							params.put("TEMPLATE", "report/templatePortraitJour.jrxml");

							params.put("CONDUITE", day.getDriving());
							params.put("TRAVAIL", day.getWork());
							params.put("DISPO", day.getAvailability());
							params.put("AUTRE", day.getOther());
							params.put("DOUBLE_EQUIP", day.getCrew());
							params.put("INCONNU", day.getUnk());

							params.put("debut_jour", day.getBeginTime());
							params.put("fin_jour", day.getEndTime());

							// KILOMETRAGE
							params.put("DISTANCE", String.valueOf(day.getKm()));

							cr.setProperties(params);

							Vector<CustomReportColumn> columns = CustomReportFactory
									.getDefaultDriverDayDetailColumn();

							cr.setColumn(columns);

							Fonctions.tblToReport(cr, new DJGeneratorWithLineIdStyle(
									conditionalColors, conditionalThresholds),
									((TMPrintable) getTblActivite().getModel()).getData(),
									"écran");

						} else
							throw new Exception("Model is not a PrintableTM");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return btnImprimer;
	}

	/**
	 * Gets the BufferedImage of the day graph
	 * 
	 * @return the image of the graph
	 */
	private BufferedImage getBufferedGraphic() {
		// Paints the graph at its current width and height into an RGB image; if either is 0, the
		// BufferedImage constructor throws IllegalArgumentException, which the print handler
		// catches.
		int w = getGraphJour().getWidth();
		int h = getGraphJour().getHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		getGraphJour().print(g);
		return bi;
	}

}
