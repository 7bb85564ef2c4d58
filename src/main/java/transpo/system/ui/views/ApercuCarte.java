/*
 * Shows a paged preview of driver activity days, seven days per page, drawn in a GrapheActivite
 * with one button per day row. The days come either ready-made or are built by getJour from a list
 * of activity changes, which groups consecutive changes by date into Jour objects with per-type
 * totals. initialize builds the layout and then calls loadGraph, which reads the current page from
 * dayInfo, fills printedDay and the day labels, and redraws the graph. The arrow buttons move
 * pageCourante and call loadGraph again. Clicking a day button opens that day's activity detail
 * dialog.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Dialog layer for the Card preview.
 * 
 */
public class ApercuCarte extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private GrapheActivite panelGraph = null;

	/**
	 * Every day available for display, in the order given or built; loadGraph indexes it by page
	 * and slot.
	 */
	private Vector<Jour> dayInfo = null; // contains the days to print
	/**
	 * Days shown on the current page, rebuilt by each loadGraph; entry i belongs to
	 * libelleJour[i].
	 */
	private Vector<Jour> printedDay = new Vector<Jour>(); // contains the days
															// that are printed

	private int nbJour = 0; // number of days that we have

	/**
	 * Rounded up: 10 days give 2 pages, 14 days also give 2.
	 */
	private int nbPage = 0; // number of page that we can have
	/**
	 * Pages are numbered from 1; both constructors start on the last page, so the most recent days
	 * appear first.
	 */
	private int pageCourante = 1; // current page we're showing

	private JButton boutonGauche = null;
	private JButton boutonDroit = null;

	/**
	 * One button per row of the graph; its text is the day's date, or "-" when the slot is empty.
	 */
	private JButton[] libelleJour = new JButton[7];
	private JLabel lnbPages = new JLabel();
	private JButton boutonQuit = null;

	private PnlLegende pLegende = null;

	/**
	 * @param f
	 */
	public ApercuCarte(JFrame f, Vector<ChangementActivite> activityChangeInfo) {
		super(f);

		// dayInfo must be filled before its size is read on the next line.
		getJour(activityChangeInfo);

		nbJour = dayInfo.size();
		nbPage = (nbJour % 7 == 0) ? nbJour / 7 : nbJour / 7 + 1;
		pageCourante = nbPage;

		initialize();

	}

	/**
	 * @param f
	 */
	public ApercuCarte(JFrame f, ArrayList<Jour> days) {
		super(f);

		// The list is copied into a new Vector so the dialog's paging works on its own collection.
		dayInfo = new Vector<Jour>();

		for (Jour toAdd : days)
			dayInfo.add(toAdd);

		nbJour = dayInfo.size();
		nbPage = (nbJour % 7 == 0) ? nbJour / 7 : nbJour / 7 + 1;
		pageCourante = nbPage;

		initialize();

	}

	/**
	 * Prepare days body with data.
	 * 
	 * @param activityChangeInfo
	 *            informations which are used to build the days
	 */
	private void getJour(Vector<ChangementActivite> activityChangeInfo) {

		dayInfo = new Vector<Jour>();

		int x, y;
		int conduite, travail, dispo, repos, de, inconnu; // les différents temps
		int nuit; // le temps de nuit
		int heureFin, duree; // fin et durée de l'activité courante

		conduite = travail = dispo = repos = de = inconnu = nuit = 0;

		Vector<ActiviteConducteur> tmpJour = new Vector<ActiviteConducteur>();

		String dateJour;
		int debut, fin; // date start and end for this day

		// Assumes changes with the same date are next to each other and ordered by hour, since a
		// day ends as soon as the next change has another date.
		for (x = 0; x < activityChangeInfo.size(); x++) {

			// get the difference between the current (head) date and the next
			ChangementActivite tmp = activityChangeInfo.get(x);

			// By default the activity runs to the end of the day, expressed in minutes.
			heureFin = 24 * 60; // 1440

			// retrieve the next change of the same day; otherwise the activity
			// lasts until the end of the day
			if (x != activityChangeInfo.size() - 1
					&& activityChangeInfo.get(x + 1).getDate().equals(tmp.getDate()))
				heureFin = activityChangeInfo.get(x + 1).getHeure();

			// Example: changes at 480 (driving) and 600 (rest) on one date give 120 minutes of
			// driving, then 1440 - 600 = 840 minutes of rest.
			duree = heureFin - tmp.getHeure();

			// Zero-length activities, such as two changes at the same minute, are left out of the
			// day.
			if (duree != 0) {

				try {

					TypeActivite ta = TypeActivite.getActivityType(tmp.getTypeActivite());

					// build the activity of the day
					tmpJour.add(new ActiviteConducteur(0, 0, 0, tmp.getTypeActivite(), ta.getName(),
							String.valueOf(ta.getColor()), tmp.getHeure(), heureFin, duree,
							ConversionTime.dateToString(tmp.getDate(), "yyyy-MM-dd"), "", "CAP", tmp.getEtatCarte(),
							tmp.getEtatConduite(), tmp.getLecteur(), 0, 0, 0));

				} catch (Exception ex) {
					// The activity is dropped, but the day is still closed and added as usual.
					ex.printStackTrace();
				}

			}

			// The day is closed on the last change or when the next change has a different date.
			if (x == activityChangeInfo.size() - 1
					|| !activityChangeInfo.get(x + 1).getDate().equals(tmp.getDate())) {

				dateJour = ConversionTime.dateToString(activityChangeInfo.get(x).getDate(), "yyyy-MM-dd");

				// Start and end of the day come from the helper functions as strings and are
				// parsed as integers.
				debut = Integer.parseInt(Fonctions.getHeureDebut(tmpJour));
				fin = Integer.parseInt(Fonctions.getHeureFin(tmpJour));

				// on calcul les temps pour chaque type d'activité
				for (y = 0; y < tmpJour.size(); y++) {

					ActiviteConducteur act = tmpJour.get(y);

					// Keys 1, 2, 3 and 5 add to their totals and to night time; key 4 (rest) and
					// key 7 add to their totals without night time. Any other key is only logged,
					// so it stays in the activity list but counts in no total.
					switch (act.getCleType()) {
					case 1:
						conduite += act.getDuree();
						nuit += Fonctions.getTempsNuit(act);
						break;
					case 2:
						travail += act.getDuree();
						nuit += Fonctions.getTempsNuit(act);
						break;
					case 3:
						dispo += act.getDuree();
						nuit += Fonctions.getTempsNuit(act);
						break;
					case 4:
						repos += act.getDuree();
						break;
					case 5:
						de += act.getDuree();
						nuit += Fonctions.getTempsNuit(act);
						break;
					case 7:
						inconnu += act.getDuree();
						break;
					default:
						TimsLogger.warn("activités inconnue " + act.getCleType());
						break;
					}

				}

				// on crée la journée
				Jour detailJour = new Jour(0, 0, dateJour, conduite, travail, dispo, repos, de, inconnu, 0,
						conduite + travail + dispo + de, debut, fin, nuit, 0, 0, false, tmpJour, "", 0, null, false);

				// on l'ajoute a la liste des jours
				dayInfo.add(detailJour);

				// Totals restart at zero for the next date; a new vector is made instead of
				// clearing, so the one handed to the finished Jour is left as it was.
				conduite = travail = dispo = repos = de = inconnu = nuit = 0;
				tmpJour = new Vector<ActiviteConducteur>();
			}

		} // end for

	}

	
	/**
	 * Initialize Dialog.
	 * 
	 */
	private void initialize() {

		// The size is fixed and resizing is turned off, since the graph and legend have fixed
		// sizes.
		this.setSize(new Dimension(800, 450));
		this.setResizable(false);
		this.setTitle(LanguageTranslator.getString("overview.title"));
		// Must run before loadGraph, which uses the graph panel, arrow buttons and day labels
		// created here.
		this.setContentPane(getJContentPane());

		loadGraph();

		// Shown at the end of construction, once the first page has been loaded.
		this.setVisible(true);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {

			// Grid layout: row 0 holds the left arrow, page label, right arrow and quit button;
			// column 0, rows 1 to 7, hold the day buttons; the graph spans columns 1 to 3 over
			// rows 1 to 7; the legend fills row 8.
			GridBagConstraints gridBagConstraints51 = new GridBagConstraints();
			gridBagConstraints51.gridx = 0;
			gridBagConstraints51.gridwidth = 4;
			gridBagConstraints51.fill = GridBagConstraints.BOTH;
			gridBagConstraints51.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints51.gridy = 8;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 3;
			gridBagConstraints11.insets = new Insets(0, 0, 10, 0);
			gridBagConstraints11.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints11.anchor = GridBagConstraints.EAST;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints10.insets = new Insets(0, 60, 10, 60);
			gridBagConstraints10.anchor = GridBagConstraints.CENTER;
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.insets = new Insets(17, 0, 5, 8);
			gridBagConstraints9.gridy = 7;
			gridBagConstraints9.anchor = GridBagConstraints.NORTH;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.insets = new Insets(17, 0, 0, 8);
			gridBagConstraints8.gridy = 6;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new Insets(17, 0, 0, 8);
			gridBagConstraints7.gridy = 5;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(17, 0, 0, 8);
			gridBagConstraints6.gridy = 4;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(17, 0, 0, 8);
			gridBagConstraints5.gridy = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(17, 0, 0, 8);
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.insets = new Insets(20, 0, 0, 8);
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(0, 0, 10, 0);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.gridwidth = 3;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.gridheight = 7;
			gridBagConstraints.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPanelGraph(), gridBagConstraints);
			jContentPane.add(getBoutonGauche(), gridBagConstraints1);
			jContentPane.add(getBoutonDroit(), gridBagConstraints2);
			jContentPane.add(getLibelleJour(0), gridBagConstraints3);
			jContentPane.add(getLibelleJour(1), gridBagConstraints4);
			jContentPane.add(getLibelleJour(2), gridBagConstraints5);
			jContentPane.add(getLibelleJour(3), gridBagConstraints6);
			jContentPane.add(getLibelleJour(4), gridBagConstraints7);
			jContentPane.add(getLibelleJour(5), gridBagConstraints8);
			jContentPane.add(getLibelleJour(6), gridBagConstraints9);
			jContentPane.add(lnbPages, gridBagConstraints10);
			jContentPane.add(getBoutonQuit(), gridBagConstraints11);
			jContentPane.add(getPLegende(), gridBagConstraints51);

		}
		return jContentPane;
	}

	/**
	 * This method initializes panelGraph
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelGraph() {
		if (panelGraph == null) {

			panelGraph = new GrapheActivite(false);

			panelGraph.setPreferredSize(new Dimension(680, 320));
			panelGraph.setSize(new Dimension(680, 320));
			panelGraph.setMinimumSize(new Dimension(680, 320));
			panelGraph.setMaximumSize(new Dimension(680, 320));

			// Initialised with no days; the days for the page are passed later by loadGraph.
			panelGraph.initialiser(null, null, null, null, null, null, null, null, null, null, null, null, false);

			// Replaces the 680x320 preferred size set above, while minimum and maximum stay
			// 680x320.
			panelGraph.setPreferredSize(new Dimension(800, 400));
		}

		return panelGraph;
	}

	/**
	 * This method initializes boutonGauche
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBoutonGauche() {
		if (boutonGauche == null) {

			boutonGauche = new JButton("<");

			boutonGauche.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Keeps pageCourante at 1 or more only because loadGraph disables this button
					// on page 1.
					pageCourante--;

					loadGraph();
				}
			});

		}
		return boutonGauche;
	}

	/**
	 * This method initializes the label button of a day
	 * 
	 * @param i
	 *            the index of the day on the page
	 */
	private JButton getLibelleJour(int i) {
		if (libelleJour[i] == null) {
			libelleJour[i] = new JButton("");

			libelleJour[i].addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {

					// Buttons are compared by identity; the button at index i shows the day at
					// printedDay index i.
					JButton source = (JButton) e.getSource();

					if (source == libelleJour[0])
						detailShow(source.getText(), printedDay.get(0).getActivity());

					if (source == libelleJour[1])
						detailShow(source.getText(), printedDay.get(1).getActivity());

					if (source == libelleJour[2])
						detailShow(source.getText(), printedDay.get(2).getActivity());

					if (source == libelleJour[3])
						detailShow(source.getText(), printedDay.get(3).getActivity());

					if (source == libelleJour[4])
						detailShow(source.getText(), printedDay.get(4).getActivity());

					if (source == libelleJour[5])
						detailShow(source.getText(), printedDay.get(5).getActivity());

					if (source == libelleJour[6])
						detailShow(source.getText(), printedDay.get(6).getActivity());

				}
			});
		}
		return libelleJour[i];
	}

	/**
	 * This method initializes boutonDroit
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBoutonDroit() {
		if (boutonDroit == null) {

			boutonDroit = new JButton(">");

			boutonDroit.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					pageCourante++;

					loadGraph();
				}
			});

		}
		return boutonDroit;
	}

	/**
	 * This method loads the days of the current page into the graph
	 */
	private void loadGraph() {

		// Both arrows are enabled first and then disabled at the ends, so with a single page both
		// are disabled.
		boutonDroit.setEnabled(true);
		boutonGauche.setEnabled(true);

		if (pageCourante == 1)
			boutonGauche.setEnabled(false);

		if (pageCourante == nbPage)
			boutonDroit.setEnabled(false);

		printedDay.clear();
		// Example with 10 days on page 2: slot x=1 gives offset 7, slot 3 gives offset 9, and
		// slots 4 to 7 give offsets 10 to 13, past the last day.
		for (int x = 1; x <= 7; x++) {
			int hashToLoad = (pageCourante - 1) * 7 + x;
			int offset = hashToLoad - 1;

			// Out-of-range slots show "-" and add nothing, so printedDay holds only real days,
			// starting at slot 0.
			if (offset >= 0 && offset <= nbJour - 1) {

				printedDay.add(dayInfo.get(offset));
				libelleJour[x - 1].setText(ConversionTime.dateFromBDDToFrance((dayInfo.get(offset)).getDate()));
			} else
				libelleJour[x - 1].setText("-");

		}

		// The graph is redrawn with only the days of the current page.
		panelGraph.initialiser(null, null, printedDay, null, null, null, null, null, null, null, null, null, false);

		// The page label shows the current page and the page count, e.g. page 2 of 2, with
		// translated words.
		lnbPages.setText(
				LanguageTranslator.getString("generics.page") + " " + pageCourante + " " + LanguageTranslator.getString("generics.of") + " " + nbPage);
	}

	/**
	 * This method initializes boutonQuit
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBoutonQuit() {
		if (boutonQuit == null) {

			boutonQuit = new JButton();
			boutonQuit.setText(LanguageTranslator.getString("button.quit"));

			boutonQuit.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only closes this dialog; the loaded days are not saved anywhere.
					dispose();
				}
			});

		}
		return boutonQuit;
	}

	/**
	 * This method initializes pLegende
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPLegende() {

		if (pLegende == null) {

			pLegende = new PnlLegende();
			// The legend colours are set through a static call right after the panel is created.
			PnlLegende.initCouleur();

			pLegende.setBorder(BorderFactory.createLineBorder(Color.black));
		}

		return pLegende;
	}

	/**
	 * Show details on click.
	 * 
	 * @param date
	 *            date of particular day
	 * @param activ
	 *            its activities
	 */
	private void detailShow(String date, Vector activ) {
		// The detail dialog's owner is the main application frame, not this preview dialog.
		DialogDetailActivApercu detail_activite = new DialogDetailActivApercu(MainFrameTransport.getInstance(), date, activ);
		detail_activite.setVisible(true);
	}

}
