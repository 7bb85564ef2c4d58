/*
 * Shows one agency's offences in a sortable Swing table, with a per-driver synthesis table next to
 * it and buttons to print or export both. Every filter widget (the two date fields, driver,
 * designation, the "original" box and the hide-information box) calls reloadData. reloadData loads
 * the agency's offences into the shared offences field, narrows them with filtrerDonnees, and puts
 * the same filtered vector behind both tables. The drivers cache, detailAgence and modeleTable are
 * shared by the tables, the filters and the print methods. detailAgence must be set, through the
 * second constructor or setAgence, before loadData runs, and print and printDrivers read whatever
 * the last reloadData produced.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.component.TableSorter;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import transpo.system.TimsLogger;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMAgencyOffence;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.user.UserPreferences;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;

/**
 * Représente l'onglet d'affichage des infractions d'une agence.
 *
 */
public class PanelInfractionAgence extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private JScrollPane jspInfraction = null;
	private JTable tblOffence = null;
	private JTextField txtDateDebut = null;
	private JComboBox cbDesign = null;
	/**
	 * Sorter around the offence table model; replaced on every reloadData and read by printDrivers
	 * for the report rows.
	 */
	private TableSorter modeleTable = null;
	/**
	 * Unfiltered offences from the last load, in reversed order; filtrerDonnees reads this field
	 * instead of querying again.
	 */
	private Vector<Offence> offences = null;
	/**
	 * Lazily loaded drivers of detailAgence, cleared by setAgence; used for the driver combo, for
	 * TMAgencyOffence, and for name lookups in OffenceSynthesisTM.
	 */
	private Vector<Conducteur> drivers = null;
	private JLabel lblConducteur = null;
	private JComboBox cbConducteur = null;
	/**
	 * Agency whose offences are shown; reloadData, print and printDrivers all read its key or
	 * description.
	 */
	private Agence detailAgence = null;
	/**
	 * Its state is passed to Offence.loadList and saved as a user preference each time it changes.
	 */
	private JCheckBox cbBrute = null;
	/**
	 * When selected, filtrerDonnees drops every offence of type 0.
	 */
	private JCheckBox cbHideInfo = null;
	private JPanel pnlFilter = null;
	private JLabel lblDateDebut = null;
	private JLabel lblDesign = null;
	private JLabel lblDateFin = null;
	private JTextField txtDateFin = null;
	private JPanel pnlStat = null;
	private JScrollPane jspTblStat = null;
	private JTable tblStat = null;
	private JButton btnPrint = null;
	private JButton btnDriversPrint = null;
	private JPanel pnlBtn = null;
	private JButton btnExport = null;

	/**
	 * Constructeur par défaut.
	 */
	public PanelInfractionAgence() {
		// Builds the widgets only and loads nothing. With no agency, getDrivers caches an empty
		// list, so the driver combo stays empty until setAgence clears the cache.
		initialize();
	}

	/**
	 * Constructeur standard de la classe.
	 * @param detail paramètre détaillé de l'agence
	 */
	public PanelInfractionAgence(Agence detail) {
		super();
		// Set before initialize because building the filter panel reaches getDrivers, which would
		// otherwise cache an empty driver list for this panel.
		detailAgence = detail;
		initialize();
		TimsSession.getInstance().addVisit(getClass().getName());

		// Runs only after initialize, because it reads the date fields and combos created there.
		reloadData();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Two-column grid: the filter panel (column 0) and the synthesis panel (column 1) share
		// row 0. The offence table fills row 3 across both columns and takes all extra space
		// through its weights. The button bar sits in row 4.
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.fill = GridBagConstraints.BOTH;
		gridBagConstraints14.gridwidth = 2;
		gridBagConstraints14.gridy = 4;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.insets = new Insets(5, 5, 5, 10);
		gridBagConstraints11.gridy = 0;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.insets = new Insets(5, 10, 5, 5);
		gridBagConstraints12.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints12.weightx = 0;
		gridBagConstraints12.weighty = 0;
		gridBagConstraints12.gridy = 0;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.gridy = 3;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.weighty = 1.0;
		gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints6.gridwidth = 2;
		gridBagConstraints6.gridx = 0;
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(500, 500));
		this.setBounds(new Rectangle(0, 0, 600, 500));
		// Each getX call creates its component on first use, so these adds are what build the
		// whole widget tree.
		this.add(getJspInfraction(), gridBagConstraints6);
		this.add(getPnlFilter(), gridBagConstraints12);
		this.add(getPnlStat(), gridBagConstraints11);
		this.add(getPnlBtn(), gridBagConstraints14);
	}

	/**
	 * @see transpo.system.ui.ViewPanel#close()
	 */
	@Override
	public void close() {
		// nothing to do here
	}

	/**
	 * @see transpo.system.ui.ViewPanel#getMnemo()
	 */
	@Override
	public String getMnemo() {
		return "I";
	}

	/**
	 * @see transpo.system.ui.ViewPanel#getViewName()
	 */
	@Override
	public String getViewName() {
		return LanguageTranslator.getString("offence.title");
	}

	/**
	 * @see transpo.system.ui.ViewPanel#refresh()
	 */
	@Override
	public void refresh() {
		// nothing to do here
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspInfraction() {
		// Created on the first call and reused afterwards, like the other widget getters here. The
		// table's model is installed later by reloadData.
		if (jspInfraction == null) {
			jspInfraction = new JScrollPane();
			jspInfraction.setViewportView(getTblOffence());
		}
		return jspInfraction;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblOffence() {
		if (tblOffence == null) {
			tblOffence = new JTable();
		}
		return tblOffence;
	}

	/**
	 * This method initializes txtDateDebut
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDateDebut() {
		if (txtDateDebut == null) {
			// The default start is the first day of the current month. For example, a run on the
			// 17th shows the 1st of that month in dd/MM/yyyy form.
			SimpleDateFormat tmp = new SimpleDateFormat("dd/MM/yyyy");
			GregorianCalendar date = new GregorianCalendar();

			date.setTime(new Date());
			date.set(GregorianCalendar.DATE, 1);

			txtDateDebut = new JTextField(tmp.format(date.getTime()));
			txtDateDebut.setMinimumSize(new Dimension(70, 20));
			txtDateDebut.setPreferredSize(new Dimension(70, 20));
			txtDateDebut.addMouseListener(new java.awt.event.MouseAdapter() {

				/**
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// If the calendar returns false the field is emptied, which reloadData treats
					// as no lower date bound. The data is reloaded on every click either way.
					if (Fonctions.afficheCalendrier(getTxtDateDebut()) == false) {
						getTxtDateDebut().setText("");
					}

					// TODO faudrait peut-être limiter à l'approche du clic
					// et/ou au changement de date au clavier
					reloadData();
				}
			});
		}
		return txtDateDebut;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDesign() {
		if (cbDesign == null) {
			cbDesign = new JComboBox();

			// The model lists every offence type plus a leading "all" entry. filtrerDonnees treats
			// a selected key of 0 as no type filter.
			cbDesign.setModel(new ComboBoxModel(OffenceType.getList(), true, LanguageTranslator.getString("generics.all")));

			cbDesign.addItemListener(new java.awt.event.ItemListener() {

				/**
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Runs on every item event. For a combo box change that includes the
					// deselection of the old item as well as the selection of the new one.
					reloadData();
				}
			});
		}
		return cbDesign;
	}

	/**
	 * @see transpo.system.ui.ViewPanel#loadData()
	 */
	@Override
	public void loadData() {
		// The inherited load flag makes this a one-time load until setAgence clears it. reloadData
		// needs detailAgence to be non-null at this point.
		if (this.load == false) {
			reloadData();

			this.load = true;
		}
	}

	/**
	 * @param current the current agence to set
	 */
	public void setAgence(Agence current) {
		// The flag, the cached driver list and the driver combo are reset for the new agency.
		load = false;
		detailAgence = current;
		drivers = null;
		// Only the driver choices are rebuilt here. The offences are fetched again on the next
		// loadData, since load is now false.
		getCbConducteur().setModel(new ComboBoxModel(getDrivers(), true, LanguageTranslator.getString("generics.all")));
	}

	/**
	 * Recharge (ou charge pour la première fois) les données de l'infraction
	 * pour tenir compte des filtres.
	 */
	private void reloadData() {
		// Null bounds mean the date field was empty, and filtrerDonnees then skips that side of
		// the range.
		String dateDebut = null;
		String dateFin = null;

		// dates
		if (!getTxtDateDebut().getText().equals("")) {
			// filtrerDonnees compares the converted text with each offence date written as
			// yyyy-MM-dd, so the text order must follow date order for the range test to hold.
			dateDebut = ConversionTime.dateFromFranceToBDD(getTxtDateDebut().getText(), false);
		}
		if (!getTxtDateFin().getText().equals("")) {
			dateFin = ConversionTime.dateFromFranceToBDD(getTxtDateFin().getText(), false);
		}

		// autres filtres
		int designation = ((ComboBoxModel) getCbDesign().getModel()).getSelectedCle();
		// Both keys are read from the current combo models. A value of 0 disables that filter in
		// filtrerDonnees.
		int driverId = ((ComboBoxModel) getCbConducteur().getModel()).getSelectedCle();

		// chargement
		offences = Offence.loadList(detailAgence.getCleAgence(), 0, dateDebut, dateFin, getCbBrute().isSelected(), false);
		// The whole list for the agency is kept in offences before filtering. Reversing it changes
		// the row order of both tables, and the grouping of consecutive drivers in
		// OffenceSynthesisTM.sum.
		Collections.reverse(offences); // on inverse l'ordre (temporairement ?)

		TimsLogger.debug("agence = " + detailAgence.getCleAgence() + ", dateDebut = " + dateDebut + ", dateFin = " + dateFin + " = offences.size = " + offences.size());

		// réalisation
		Vector<Offence> filtered = filtrerDonnees(dateDebut, dateFin, designation, driverId, getCbHideInfo().isSelected());
		// One filtered vector feeds both tables, so the detail rows and the synthesis always
		// describe the same offences.
		modeleTable = new TableSorter(new TMAgencyOffence(filtered, getDrivers()));
		getTblOffence().setModel(modeleTable);
		// Links the table's header to the new sorter each time, because a fresh sorter is built on
		// every reload.
		modeleTable.setTableHeader(getTblOffence().getTableHeader());

		// Centring is applied after both setModel calls because JTable rebuilds its columns when a
		// model is set, dropping renderers set earlier.
		getTblStat().setModel(new OffenceSynthesisTM(filtered));

		// juste histoire d'être plus joli...
		centrerTable(getTblOffence());
		centrerTable(getTblStat());
	}

	/**
	 * Renvoie les informations des infractions et du conducteur concordant aux filtres appliqués.
	 * @param filtreDateDebut date la plus ancienne
	 * @param filtreDateFin date la plus récente
	 * @param filteredOffenceType id du type de l'infraction (ou 0 si tous les types)
	 * @param filteredDriverId id du conducteur à afficher (ou 0 si tous les conducteurs)
	 * @param hideInformation exclusion ou non des données d'information
	 * @return vecteur d'objets {@link Offence}
	 */
	private Vector<Offence> filtrerDonnees(String filtreDateDebut, String filtreDateFin, int filteredOffenceType, int filteredDriverId, boolean hideInformation) {
		TimsLogger.debug("on filtre driverId = " + filteredDriverId + ", offenceType = " + filteredOffenceType);

		// The four flags are recomputed for each offence, and an offence is kept only when all of
		// them are true.
		boolean debut = true, fin = true, driver = true, offence = true;
		Vector<Offence> retour = new Vector<Offence>();

		for (Offence inf : offences) {
			// type 0 : donnée d'information
			if (inf.getType() == 0 && hideInformation) {
				// Only type 0 is dropped here; offences of every other type still go through the
				// remaining filters.
				continue; // on n'affiche pas l'infraction
			}

			// on va comparer différentes variables : les conditions sont
			// évaluées en fonction des en-têtes
			offence = (filteredOffenceType == 0) || (filteredOffenceType == OffencePart.getOffencePart(inf
					.getOffencePartId()).getOffenceTypeId());
			// The type test resolves the offence's part through OffencePart and compares that
			// part's type id. With a type filter of 2, only offences whose part has type id 2
			// pass; a driver filter of 0 passes every driver.
			driver = (filteredDriverId == 0) || (filteredDriverId == (inf.getDriverId()));

			// Both bounds are inclusive: an offence on the same day as the start text compares
			// equal and passes. A null or empty bound passes every offence.
			debut = filtreDateDebut == null || filtreDateDebut.equals("") || (filtreDateDebut.compareTo(ConversionTime.dateToString(inf.getDate(), "yyyy-MM-dd")) <= 0);
			fin = filtreDateFin == null || filtreDateFin.equals("") || (filtreDateFin.compareTo(ConversionTime.dateToString(inf.getDate(), "yyyy-MM-dd")) >= 0);

			// on ajoute l'infraction à la liste si tout est bon !
			if (offence && driver && debut && fin) {
				retour.add(inf);
			}
		}

		TimsLogger.debug("retour = " + retour.size());
		return retour;
	}

	/**
	 * Permet de centre les données d'une JTable afin d'éviter l'alignement à gauche par défaut.
	 * @param table JTable concernée
	 */
	private void centrerTable(JTable table) {
		// One renderer instance is shared by every column. It covers only the columns that exist
		// now, so it has to run again after each model change.
		DefaultTableCellRenderer custom = new DefaultTableCellRenderer();
		custom.setHorizontalAlignment(SwingConstants.CENTER);
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(custom);
		}
	}

	/**
	 * Inner class, so it reads the outer drivers field for names. Each row is a map keyed by the
	 * translated column titles, and getValueAt finds a cell by turning the column index back into
	 * its title.
	 */
	class OffenceSynthesisTM extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		ArrayList<Map<String, ?>> data = null;
		/**
		 * Array order is column order, and each entry is also the map key written by sum, so the
		 * two must use the same translation keys.
		 */
		String[] titres = { LanguageTranslator.getString("generics.driver"), LanguageTranslator.getString("offence.minor"), LanguageTranslator.getString("offence.serious"), LanguageTranslator.getString("offence.verySerious"), LanguageTranslator.getString("generics.total"), LanguageTranslator.getString("offence.maxCost") };

		/**
		 * Constructeur de la classe.
		 */
		public OffenceSynthesisTM(Vector<Offence> offences) {
			this.sum(offences);
		}

		/**
		 * Regroupe les infractions par conducteur et compte les infractions par gravité.
		 * @param offences vecteur
		 */
		public void sum(Vector<Offence> offences) {
			// Reuses the existing row list when present, so rows from a previous call are
			// discarded rather than appended to.
			if (data == null)
				data = new ArrayList<Map<String, ?>>();
			else {
				data.clear();
			}

			// Driver id -1 means no group yet. A row is written whenever the driver id differs
			// from the previous offence's, so only adjacent offences merge. Drivers A, A, B, A
			// give three rows: A with 2, B with 1, A with 1.
			int driverId = -1;
			int minor = 0, serious = 0, verySerious = 0;
			int cost = 0;
			int sumMinor = 0, sumSerious = 0, sumVerySerious = 0;

			for (Offence off : offences) {

				// on additionne les points conducteurs
				if (driverId != off.getDriverId()) {
					// si changement de conducteur : on le rajoute
					if (driverId != -1) {
						try {
							// If the lookup or the name access throws, the row is logged and
							// skipped, but the counters below are still reset. That driver's
							// offences then appear in no synthesis row.
							Conducteur currentDriver = Conducteur.getDriver(drivers, driverId);

							HashMap<String, Object> current = new HashMap<String, Object>();

							// on alimente la ligne
							current.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom() + " " + currentDriver.getPrenom());
							// Each count is stored as an Integer; the total is the sum of the
							// three severity counts only.
							current.put(LanguageTranslator.getString("offence.minor"), minor);
							current.put(LanguageTranslator.getString("offence.serious"), serious);
							current.put(LanguageTranslator.getString("offence.verySerious"), verySerious);
							current.put(LanguageTranslator.getString("generics.total"), minor + serious + verySerious);
							// Stored as text with the euro sign appended, so this column holds
							// strings rather than numbers.
							current.put(LanguageTranslator.getString("offence.maxCost"), cost + " \u20ac");
							data.add(current);

						} catch (Exception ex) {
							TimsLogger.warn("#agencyOffence.tablmodel# driver unknown (archived ?) " + driverId);
							ex.printStackTrace();
						}

						// puis on écrase les données
						minor = 0;
						serious = 0;
						verySerious = 0;
						cost = 0;
					}

					// nouveau driver
					driverId = off.getDriverId();

				}

				// The cost is added for every offence, whatever its type, while the counts cover
				// only types 1 to 3. A type-0 offence costing 10 plus a type-1 offence costing 20
				// give counts 0, 1, 0, a total of 1 and a cost of 30.
				cost += off.getCost();
				switch (off.getType()) {
					case 1:
						minor++;
						sumMinor++;
						break;

					case 2:
						serious++;
						sumSerious++;
						break;

					case 3:
						verySerious++;
						sumVerySerious++;
						break;
				}
			}

			// et le dernier conducteur ?
			if (driverId != -1) {
				// Writes the last group, which the loop never closes. With no offences driverId
				// stays -1, so no row is added and the table is empty.
				try {
					Conducteur currentDriver = Conducteur.getDriver(drivers, driverId);

					HashMap<String, Object> current = new HashMap<String, Object>();

					// on alimente la ligne
					current.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom() + " " + currentDriver.getPrenom());
					current.put(LanguageTranslator.getString("offence.minor"), minor);
					current.put(LanguageTranslator.getString("offence.serious"), serious);
					current.put(LanguageTranslator.getString("offence.verySerious"), verySerious);
					current.put(LanguageTranslator.getString("generics.total"), minor + serious + verySerious);
					current.put(LanguageTranslator.getString("offence.maxCost"), cost + " \u20ac");
					data.add(current);

					minor = 0;
					serious = 0;
					verySerious = 0;

				} catch (Exception ex) {
					TimsLogger.warn("#agencyOffence.tablmodel# driver unknown" + driverId);
					ex.printStackTrace();
				}
			}
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return titres.length;
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int row, int column) {
			// The column index becomes a title through getColumnName, and that title is the key
			// into the row map.
			Map<String, ?> current = data.get(row);

			return (current.get(getColumnName(column)));
		}

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			return data.size();
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int col) {
			return titres[col];
		}

		/**
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * @return the data
		 */
		public ArrayList<Map<String, ?>> getData() {
			// Returns the live list; print passes a shallow clone, so the report gets its own list
			// while sharing the row maps.
			return data;
		}

	}

	/**
	 * This method initializes jLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLblConducteur() {
		if (lblConducteur == null) {
			lblConducteur = new JLabel();
			lblConducteur.setText(LanguageTranslator.getString("generics.driver"));
		}
		return lblConducteur;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbConducteur() {
		if (cbConducteur == null) {
			cbConducteur = new JComboBox();
			cbConducteur.setModel(new ComboBoxModel(getDrivers(), true, LanguageTranslator.getString("generics.all")));

			cbConducteur.addItemListener(new java.awt.event.ItemListener() {

				/**
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					reloadData();
				}
			});
		}
		return cbConducteur;
	}

	/**
	 * Retourne le vecteur des conducteurs de l'agence.
	 * @return vecteur d'objets {@link Conducteur}
	 */
	private Vector<Conducteur> getDrivers() {
		if (drivers == null) {
			// Without an agency an empty vector is cached, and it stays until setAgence resets
			// drivers to null.
			drivers = (detailAgence == null) ? new Vector<Conducteur>() : Conducteur.loadList(detailAgence.getCleAgence());
		}
		return drivers;
	}

	/**
	 * This method initializes cbBrute
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbBrute() {
		if (cbBrute == null) {
			cbBrute = new JCheckBox();
			cbBrute.setText(LanguageTranslator.getString("generics.original"));

			String modified = UserPreferences.getPreferences("preference.offence.type");
			// The preference holds "1" or "0", and only 1 pre-selects the box. A non-numeric
			// stored value makes Integer.valueOf throw NumberFormatException.
			if (modified != null && Integer.valueOf(modified).intValue() == 1) {
				cbBrute.setSelected(true);
			}

			cbBrute.addItemListener(new java.awt.event.ItemListener() {

				/**
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The saved text ("1" when selected, otherwise "0") is what getCbBrute reads
					// back the next time the box is built.
					int pref = (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) ? 1 : 0;
					
					// mémorisation
					UserPreferences.setPreferences("preference.offence.type", String.valueOf(pref));

					reloadData();
				}
			});
		}
		return cbBrute;
	}

	/**
	 * This method initializes cbHideInfo
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbHideInfo() {
		if (cbHideInfo == null) {
			cbHideInfo = new JCheckBox();
			cbHideInfo.setText(LanguageTranslator.getString("offence.hideInfo"));
			cbHideInfo.addItemListener(new java.awt.event.ItemListener() {

				/**
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					reloadData();
				}
			});
		}
		return cbHideInfo;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.insets = new Insets(10, 0, 0, 0);
			gridBagConstraints21.gridy = 5;
			gridBagConstraints21.gridwidth = 4;
			gridBagConstraints21.gridx = 0;
			lblDateDebut = new JLabel();
			lblDateDebut.setText(LanguageTranslator.getString("generics.begin"));
			lblDesign = new JLabel();
			lblDesign.setText(LanguageTranslator.getString("generics.designation"));
			lblDateFin = new JLabel();
			lblDateFin.setText(LanguageTranslator.getString("generics.end"));
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

			pnlFilter.add(lblDateDebut, Fonctions.getGridBagConstraints(0, 0));
			pnlFilter.add(getTxtDateDebut(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.VERTICAL, -1, null));
			pnlFilter.add(lblDateFin, Fonctions.getGridBagConstraints(2, 0));
			pnlFilter.add(getTxtDateFin(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.VERTICAL, -1, null));

			pnlFilter.add(getLblConducteur(), Fonctions.getGridBagConstraints(0, 1, 1, 4, 1, 0, GridBagConstraints.VERTICAL, -1, null));
			// Adding the driver combo here is what first calls getDrivers during initialize.
			pnlFilter.add(getCbConducteur(), Fonctions.getGridBagConstraints(0, 2, 1, 4, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 5, 0)));

			pnlFilter.add(lblDesign, Fonctions.getGridBagConstraints(0, 3, 1, 4, 1, 0, GridBagConstraints.VERTICAL, -1, null));
			pnlFilter.add(getCbDesign(), Fonctions.getGridBagConstraints(0, 4, 1, 4, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 5, 0)));

			pnlFilter.add(getCbBrute(), Fonctions.getGridBagConstraints(0, 5, 1, 2, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 5, 0)));
			pnlFilter.add(getCbHideInfo(), Fonctions.getGridBagConstraints(2, 5, 1, 2, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 5, 0)));
		}
		return pnlFilter;
	}

	/**
	 * This method initializes txtDateFin
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDateFin() {
		if (txtDateFin == null) {
			SimpleDateFormat tmp = new SimpleDateFormat("dd/MM/yyyy");
			GregorianCalendar date = new GregorianCalendar();

			date.setTime(new Date());
			date.set(GregorianCalendar.DATE, 1);
			// The default end is the first day of the next month, and Calendar.add moves into the
			// next year from December. Because the end bound is inclusive, offences on that first
			// day are shown too.
			date.add(GregorianCalendar.MONTH, 1);

			txtDateFin = new JTextField(tmp.format(date.getTime()));
			txtDateFin.setMinimumSize(new Dimension(70, 20));
			txtDateFin.setPreferredSize(new Dimension(68, 20));
			txtDateFin.addMouseListener(new java.awt.event.MouseAdapter() {

				/**
				 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
				 */
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (Fonctions.afficheCalendrier(getTxtDateFin()) == false) {
						getTxtDateFin().setText("");
					}

					reloadData();
				}
			});
		}
		return txtDateFin;
	}

	/**
	 * This method initializes pnlStat
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlStat() {
		if (pnlStat == null) {
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.anchor = GridBagConstraints.EAST;
			gridBagConstraints41.gridy = 1;

			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.fill = GridBagConstraints.BOTH;
			gridBagConstraints31.gridy = 0;
			gridBagConstraints31.weightx = 1;
			gridBagConstraints31.weighty = 1;
			gridBagConstraints31.gridx = 0;

			pnlStat = new JPanel();
			pnlStat.setLayout(new GridBagLayout());
			pnlStat.setBorder(BorderFactory.createTitledBorder(null, "synth\u00e8se", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD,
					12), new Color(51, 51, 51)));

			pnlStat.add(getJspTblStat(), gridBagConstraints31);
			// The print button sits in the row under the synthesis table, aligned to its right
			// edge.
			pnlStat.add(getBtnPrint(), gridBagConstraints41);
		}
		return pnlStat;
	}

	/**
	 * This method initializes jspTblStat
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspTblStat() {
		if (jspTblStat == null) {
			jspTblStat = new JScrollPane();
			jspTblStat.setViewportView(getTblStat());
		}
		return jspTblStat;
	}

	/**
	 * This method initializes tblStat
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblStat() {
		if (tblStat == null) {
			tblStat = new JTable();
		}
		return tblStat;
	}

	/**
	 * This method initializes btnPrint
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton(LanguageTranslator.getString("button.print"));
			btnPrint.addActionListener(new java.awt.event.ActionListener() {

				/**
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					print();
				}
			});
		}
		return btnPrint;
	}

	/**
	 * Déclenche l'édition du rapport de l'onglet synthèse.
	 */
	private void print() {
		// Prints the synthesis table: a generic report gets the synthesis columns, the raw date
		// texts converted to dates, the agency description, and the "all" label as driver name.
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.agencyOffence"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getAgencySynthesisOffenceColumn();
		cr.setColumn(columns);

		cr.updateProperty("DEBUT", ConversionTime.stringToDate(getTxtDateDebut().getText(), "dd/MM/yyyy"));
		cr.updateProperty("FIN", ConversionTime.stringToDate(getTxtDateFin().getText(), "dd/MM/yyyy"));
		cr.updateProperty("AGENCE", detailAgence.getDescription());
		cr.updateProperty("NOM_CONDUCTEUR", LanguageTranslator.getString("generics.all"));
		cr.updateProperty("PRENOM_CONDUCTEUR", " ");
		cr.updateProperty("FOOTER", " ");

		// The data comes from the model currently on tblStat, so it matches the filters of the
		// last reloadData.
		Fonctions.tblToReport(cr, null, (ArrayList<Map<String, ?>>) ((OffenceSynthesisTM) getTblStat().getModel()).getData().clone());
	}

	/**
	 * This method initializes btnDriversPrint
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnDriversPrint() {
		if (btnDriversPrint == null) {
			btnDriversPrint = new JButton(LanguageTranslator.getString("button.print"));
			btnDriversPrint.addActionListener(new java.awt.event.ActionListener() {

				/**
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The text passed here selects the output kind in printDrivers; the export
					// button passes "xls" for the same report.
					printDrivers("imprimer");
				}
			});
		}
		return btnDriversPrint;
	}

	/**
	 * Déclenche l'édition du rapport de l'onglet par conducteur.
	 *
	 * @param out type de sortie
	 */
	private void printDrivers(String out) {
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.agencyOffence"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getAgencyOffenceColumn();
		cr.setColumn(columns);

		cr.updateProperty("DEBUT", ConversionTime.stringToDate(getTxtDateDebut().getText(), "dd/MM/yyyy"));
		cr.updateProperty("FIN", ConversionTime.stringToDate(getTxtDateFin().getText(), "dd/MM/yyyy"));
		cr.updateProperty("AGENCE", detailAgence.getDescription());
		cr.updateProperty("NOM_CONDUCTEUR", LanguageTranslator.getString("generics.all"));
		cr.updateProperty("PRENOM_CONDUCTEUR", " ");
		cr.updateProperty("FOOTER", " ");

		// Reads the rows through modeleTable, so reloadData must already have run, and the report
		// follows the current filters.
		Fonctions.tblToReport(cr, null, modeleTable.getData(), out);
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			// The driver print button and the export button share row 0, in columns 1 and 2.
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 2;
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.anchor = GridBagConstraints.EAST;
			gridBagConstraints9.weightx = 0;
			gridBagConstraints9.weighty = 1;
			gridBagConstraints9.insets = new Insets(0, 0, 0, 2);
			gridBagConstraints9.gridy = 0;

			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnDriversPrint(), gridBagConstraints9);
			pnlBtn.add(getBtnExport(), gridBagConstraints10);
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnExport
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton();
			btnExport.setText(LanguageTranslator.getString("button.export"));
			btnExport.addActionListener(new java.awt.event.ActionListener() {

				/**
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same report as the driver print button; only the output argument differs.
					printDrivers("xls");
				}
			});
		}
		return btnExport;
	}
}
