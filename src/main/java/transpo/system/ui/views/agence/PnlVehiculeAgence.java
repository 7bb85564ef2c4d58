package transpo.system.ui.views.agence;

import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMPrintable2;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlVehiculeAgence extends ViewPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Agence affichée
	 */
	private Agence agence = null;

	/**
	 * Tableau Vehicule
	 */
	private GlobalScrollPane jspTable = null;

	/**
	 * Tableau vehicule
	 */
	private JTable tableVehicule = null;

	/**
	 * Text Field debut date
	 */
	private JTextField txtDebut = null;

	/**
	 * Text Field fin date
	 */
	private JTextField txtFin = null;

	private static final String VIEW_NAME = LanguageTranslator
			.getString("generics.vehicle");

	/**
	 * Columns Header
	 */
	Vector<String> date = null;

	/**
	 * Liste des véhicules
	 */
	Vector<Vehicule> vehicles = null;

	/**
	 * Données du tableau, une map par véhicule
	 */
	private ArrayList<Map<String, ?>> data = null;

	/**
	 * Panel ppl
	 */
	private JPanel pnlPpl = null;

	/**
	 * Panel pour les boutons
	 */
	private JPanel pnlBtn = null;

	/**
	 * Imprimer
	 */
	private JButton btnImprimer = null;

	/**
	 * exporter excel
	 */
	private JButton btnExport = null;

	/**
	 * Date debut affiche
	 */
	private Date begin = null;

	/**
	 * Date fin affiche
	 */
	private Date end = null;

	@Override
	public String getViewName() {
		return VIEW_NAME;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void close() {

	}

	@Override
	public String getMnemo() {
		return "";
	}

	/**
	 * This method initializes this
	 */
	public PnlVehiculeAgence(Agence agence) {
		super();
		this.agence = agence;

		// loadTable runs before initialize. The text fields are created lazily inside it, so begin
		// and end are set before the comparison.
		loadTable();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;

		this.setSize(600, 400);
		this.setLayout(new GridBagLayout());
		this.add(getPnlPpl(), gridBagConstraints);
		TimsSession.getInstance().addVisit(getClass().getName());

	}

	/**
	 * This method initializes jspTable
	 * 
	 * @return GlobalScrollPane
	 */
	private GlobalScrollPane getJspTable() {
		if (jspTable == null) {

			// The table is attached to this scroll pane in loadTable through defineTable.
			jspTable = new GlobalScrollPane(1);
		}
		return jspTable;
	}

	/**
	 * Creation de la JTABLE
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTableVehicule() {
		if (tableVehicule == null) {

			tableVehicule = new JTable();

			// Column auto-resize is turned off so that wide date ranges scroll horizontally rather
			// than squeezing the columns.
			tableVehicule.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			// A click reads the model value at the clicked cell. When that value is an
			// Intervention, its dialog opens and the table reloads afterwards so any changes
			// appear.
			tableVehicule.addMouseListener(new MouseAdapter() {

				// Un clic sur une intervention ouvre son dialogue
				@Override
				public void mouseClicked(MouseEvent e) {
					int row = getTableVehicule().rowAtPoint(e.getPoint());
					int col = getTableVehicule().columnAtPoint(e.getPoint());
					Object value = ((TMPrintable2) getTableVehicule()
							.getModel()).getValueAt(row, col);

					TimsLogger.verbose("clic on table " + row + " " + col + " "
							+ value.toString());

					if (value instanceof Intervention) {

						Fonctions.showDialogInterv((Intervention) value, null);
						loadTable();
					}
				}
			});
		}
		return tableVehicule;
	}

	/**
	 * This method initializes txtDebut
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDebut() {
		if (txtDebut == null) {
			txtDebut = new JTextField() {
				// permet de mettre a jour la date metier quand on fait un
				// setText
				@Override
				public void setText(String t) {
					// Parsing on every setText keeps begin in sync with the displayed text.
					// loadTable and isInLimit depend on that.
					begin = ConversionTime
							.stringToDate(t, "dd/MM/yyyy");
					super.setText(t);
				}
			};
			txtDebut.setPreferredSize(new Dimension(60, 20));

			// The default start is the first day of the current month.
			txtDebut.setText(ConversionTime.getFirstDayOfMonth(new Date(),
					ConversionTime.STRING).toString());
			txtDebut.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The table reloads only when the calendar dialog reports that a date was
					// chosen.
					if (Fonctions.afficheCalendrier(getTxtDebut())) {
						loadTable();
					}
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
			txtFin = new JTextField() {
				// permet de mettre a jour la date metier quand on fait un
				// setText
				@Override
				public void setText(String t) {
					end = ConversionTime.stringToDate(t, "dd/MM/yyyy");
					super.setText(t);
				}
			};
			txtFin.setPreferredSize(new Dimension(60, 20));
			// The default end is today.
			txtFin.setText(ConversionTime.dateToString(new Date(),
					"dd/MM/yyyy"));
			txtFin.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (Fonctions.afficheCalendrier(getTxtFin())) {
						loadTable();
					}
				}
			});
		}
		return txtFin;
	}

	@Override
	public void loadData() {
		// The load flag makes loadData run the query only once until setAgence clears it.
		if (!load) {
			loadTable();
			load = true;
		}

	}

	public void setAgence(Agence a) {
		this.agence = a;
		// Clearing load makes the next loadData call reload the table for the new agency.
		load = false;
	}

	/**
	 * Charge les véhicules dans le tableau
	 */
	private void loadTable() {

		// Both dates come from the text fields, and begin and end are parsed again from that text
		// here, since typed text does not pass through setText, so the comparison below reflects
		// what is shown.
		Transport.ps.startOperation();

		begin = ConversionTime.stringToDate(getTxtDebut().getText(), "dd/MM/yyyy");
		end = ConversionTime.stringToDate(getTxtFin().getText(), "dd/MM/yyyy");
		String dateDebut = ConversionTime.dateToStringDb(begin);
		String dateFin = ConversionTime.dateToStringDb(end);

		// A reversed range stops the reload before any query runs. The table keeps its previous
		// contents.
		if (begin.after(end)) {
			JOptionPane.showMessageDialog(this, LanguageTranslator
					.getString("monitoring.dateError"), LanguageTranslator
					.getString("message.inputError"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Column headers go from the start date to the end date inclusive. For example, 28/02/2023
		// to 02/03/2023 gives 28/02, 01/03, 02/03.
		date = getDateVector(ConversionTime.dateToString(begin, "dd/MM/yyyy"), ConversionTime.dateToString(end, "dd/MM/yyyy"));

		// The vehicle list is loaded before loadTableActivite because that method iterates over it
		// and also passes it to getNextIntervention.
		vehicles = Vehicule.loadList(Integer.valueOf(agence.getCleAgence()));
		data = new ArrayList<Map<String, ?>>();

		loadTableActivite(dateDebut, dateFin);

		// The vehicle list, the date headers and the rows are handed over together. Each entry in
		// data is one row, in the same order as the vehicles list.
		getJspTable().defineTable(getTableVehicule(), vehicles, date, data);

		Transport.ps.endOperation(PerformanceScanner.READING,
				"vehicle table");

	}

	/**
	 * Charge la table activité par jour par véhicule
	 * 
	 * @param dateDebut
	 * @param dateFin
	 */
	private void loadTableActivite(String dateDebut, String dateFin) {

		Vector<JourUEV> jourUevs = JourUEV.getJourUEV(dateDebut, dateFin,
				agence.getCleAgence(), 0, false);
		Vector<Intervention> intervs = Intervention.loadList(agence
				.getCleAgence(), 0, dateDebut, dateFin);
		Vector<Intervention> nextIntervs = Fonctions.getNextIntervention(
				Intervention.loadLastList(agence.getCleAgence(), 0), vehicles, false, begin, end);

		Map<String, Object> mapVehicle = null;
		Vehicule currentVehicle = null;

		int x = 0;

		// Pour chaque véhicule
		for (Iterator<Vehicule> iter = vehicles.iterator(); iter.hasNext();) {
			currentVehicle = iter.next();
			int total = 0;
			mapVehicle = new HashMap<String, Object>();
			// The map is added to data before it is filled, so the row order follows the vehicle
			// order.
			data.add((HashMap<String, ?>) mapVehicle);

			// Add Vehicle
			mapVehicle.put(LanguageTranslator.getString("generics.vehicle"),
					currentVehicle.getRegistrationNumber());

			// Jours uev
			while ((x < jourUevs.size())
					&& (jourUevs.get(x).getVehicleId() == currentVehicle
							.getCleVehicule())) {

				// Day keys use the dd/MM format, which matches the column headers. Values are the
				// daily totals, and they are summed into the Total column.
				String date = ConversionTime.dateToString(jourUevs.get(x)
						.getDay(), "dd/MM");
				mapVehicle.put(date, jourUevs.get(x).getTotal());
				total += jourUevs.get(x).getTotal();
				x++;
			}

			// Interventions
			String date;
			// Intervention cells use the key dd/MM_INT, so they are stored alongside the day total
			// and do not overwrite it. When two interventions fall on the same day for one
			// vehicle, the later one replaces the earlier.
			for (Intervention interv : intervs) {
				if (interv.getVehicleId() == currentVehicle.getCleVehicule()) {
					if (isInLimit(interv.getDay())) {
								// Interventions with state 2 are left out of the map.
								if( interv.getState() != 2 ){
						date = ConversionTime.dateToString(interv
								.getDay(), "dd/MM")
								+ "_INT";
						mapVehicle.put(date, interv);
								}

					}
				}
			}

			// Interventions futures
			for (Intervention interv : nextIntervs) {
				if (interv.getVehicleId() == currentVehicle.getCleVehicule()) {
					if (isInLimit(interv.getDay())) {
						date = ConversionTime.dateToString(interv
								.getDay(), "dd/MM")
								+ "_INT";
						mapVehicle.put(date, interv);
					}
				}

			}

			// Total is the sum of the day values only. Interventions do not add to it.
			mapVehicle.put(LanguageTranslator.getString("generics.total"),
					total);
		}
	}

	/**
	 * Tell si la date d'une intervention est dans l'interval de dates
	 * sélectionné
	 * 
	 * @param day
	 *            date de l'intervention
	 * @return true, l'intervention doit etre affiché, false sinon
	 */
	private boolean isInLimit(Date day) {
		// Both bounds are inclusive, so an intervention dated exactly on begin or end is shown.
		if ((begin.compareTo(day) <= 0) && (day.compareTo(end) <= 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Liste les jours (dd/MM) entre deux dates incluses
	 * 
	 * @param begin
	 *            date de debut au format dd/MM/yyyy
	 * @param end
	 *            date de fin au format dd/MM/yyyy
	 * @return les en-tetes de colonnes
	 */
	private Vector<String> getDateVector(String begin, String end) {
		Vector<String> dates = new Vector<String>();
		// The first five characters of dd/MM/yyyy give the dd/MM header.
		dates.add(begin.substring(0, 5));
		// The loop stops only when the stepped date equals end exactly. Both strings therefore
		// need the same dd/MM/yyyy formatting, and begin must not be after end. loadTable formats
		// both from the parsed dates and checks that second condition before calling this method.
		while (!begin.equals(end)) {

			begin = ConversionTime.addDay(begin, "dd/MM/yyyy", 1);
			dates.add(begin.substring(0, 5));
		}

		return dates;
	}

	/**
	 * This method initializes pnlPpl
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlPpl() {
		if (pnlPpl == null) {

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridwidth = 3;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 2;

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.gridy = 0;

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.CENTER;
			gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1;
			gridBagConstraints3.weighty = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1;
			gridBagConstraints2.insets = new Insets(5, 5, 0, 5);

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 3;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagTabConstraints = new GridBagConstraints();
			gridBagTabConstraints.fill = GridBagConstraints.BOTH;
			gridBagTabConstraints.gridwidth = 5;
			gridBagTabConstraints.gridx = 0;
			gridBagTabConstraints.gridy = 1;
			gridBagTabConstraints.weightx = 1.0;
			gridBagTabConstraints.weighty = 1.0;
			gridBagTabConstraints.insets = new Insets(5, 5, 5, 5);

			pnlPpl = new JPanel();
			pnlPpl.setLayout(new GridBagLayout());
			pnlPpl.add(getJspTable(), gridBagTabConstraints);
			pnlPpl.add(getTxtFin(), gridBagConstraints2);
			pnlPpl.add(getTxtDebut(), gridBagConstraints3);
			// Only the table, the two date fields and the button panel are added. The print and
			// export buttons are never placed here.
			pnlPpl.add(getPnlBtn(), gridBagConstraints5);

		}
		return pnlPpl;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 0, 5, 0);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 5, 5);
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnImprimer
	 * 
	 * @return javax.swing.JButton
	 */
	@SuppressWarnings("unused")
	private JButton getBtnImprimer() {
		if (btnImprimer == null) {
			btnImprimer = new JButton();
			btnImprimer.setText(LanguageTranslator.getString("button.print"));
		}
		return btnImprimer;
	}

	/**
	 * This method initializes btnExport
	 * 
	 * @return javax.swing.JButton
	 */
	@SuppressWarnings("unused")
	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton();
			btnExport.setText(LanguageTranslator.getString("button.export"));
		}
		return btnExport;
	}
}
