/*
 * Shows the offences of one driver in a table, with date, offence-type, raw and hide-information
 * filters and a one-row summary table beside them. setConducteur stores the driver and flags a
 * refetch. loadData then runs reloadData once until the next setConducteur. reloadData fetches and
 * reverses the full list only when none is cached or a refetch is flagged, filters it in memory
 * through filtrerDonnees, and installs new models in both tables. Every filter widget's listener
 * calls reloadData, so a driver must be set before any filter is touched, since the fetch reads
 * the driver key.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDriverOffence;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.user.UserPreferences;
import transpo.system.util.Fonctions;

/**
 * Vue infraction d'un conducteur
 */
public class PnlInfractionCond extends ViewPanel implements Observer  {

	private static final long serialVersionUID = 1L;
	private JScrollPane jspInfraction = null;
	private JTable tableInfraction = null;
	private JLabel lblFrom = null;
	private JLabel lblTo = null;
	private JTextField txtBegin = null;
	private JTextField txtEnd = null;
	private JLabel lblDesign = null;
	private JComboBox cbDesign = null;
	/**
	 * Replaced by reloadData on each reload; the row-click listener reads the clicked date from
	 * whichever model is current.
	 */
	TMDriverOffence modeleTable = null;
	TMOffenceSynthesis tmSynthesis = null;
	/**
	 * Full fetched list for the current driver, in reversed fetch order, reused by filter-only
	 * reloads; filtered holds the subset shown in both tables.
	 */
	ArrayList<Offence> donnees = null;
	ArrayList<Offence> filtered = null;
	private Conducteur detailConducteur;
	/**
	 * Set by setConducteur and by the raw checkbox to force a new fetch; cleared at the end of
	 * reloadData.
	 */
	private boolean reloadNeeded=false;
	private JCheckBox cbBrute = null;
	private JCheckBox cbHideInfo = null;
	private JPanel pnlFilter = null;
	private JPanel pnlStatistics = null;
	private JScrollPane jspStat = null;
	private JTable tblStat = null;

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable o, Object arg) {
		TimsLogger.verbose("#"+this.getClass()+".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	/**
	 * Constructeur
	 */
	public PnlInfractionCond() {
		super();
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
		// Records the visit of this view's class name in the session.
		TimsSession.getInstance().addVisit(this.getClass().getName());
		
	}
	
	/**
	 * Initialisation des composants
	 */
	private void initialize() {
		setLayout(new GridBagLayout());
		add(getJspInfraction(), Fonctions.getGridBagConstraints(0, 2,1,2, 1.0, 1.0,GridBagConstraints.BOTH, -1, new Insets(10, 10, 10, 10)));
		add(getPnlFilter(), Fonctions.getGridBagConstraints(0, 0,1,1, 0.0, 0.0,GridBagConstraints.NONE, -1, new Insets(5, 10, 5, 5)));
		add(getPnlStatistics(), Fonctions.getGridBagConstraints(1, 0,1,1, 0.0, 0.0,GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 5, 10)));
	}
	
	

	@Override
	public void close() {

	}


	/**
	 * Accesseur de l'attribut <code>mnemo</code>
	 * 
	 * @return mnemo
	 */
	@Override
	public String getMnemo() {
		return "I";
	}

	/**
	 * Accesseur de l'attribut <code>viewName</code>
	 * 
	 * @return viewName
	 */
	@Override
	public String getViewName() {
		return LanguageTranslator.getString("offence.title");
	}

	@Override
	public void refresh() {
		
	}


	/**
	 * This method initializes jspInfraction	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspInfraction() {
		if (jspInfraction == null) {
			jspInfraction = new JScrollPane();
			jspInfraction.setViewportView(getTableInfraction());
		}
		return jspInfraction;
	}

	/**
	 * This method initializes tableInfraction	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTableInfraction() {
		if (tableInfraction == null) {
			tableInfraction = new JTable();
			tableInfraction.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					// Column 0 of the clicked row is passed as text with the pattern dd/MM/yyyy,
					// so the table model's first column is expected to render dates in that form.
					String selectedDate = modeleTable.getValueAt(getTableInfraction().getSelectedRow(), 0).toString();
					MainFrameTransport.getInstance().setActiviteConducteur(selectedDate,"dd/MM/yyyy");
				}
			});
		}
		return tableInfraction;
	}

	
	/**
	 * This method initializes txtBegin	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtBegin() {
		if (txtBegin == null) {
			txtBegin = new JTextField();
			txtBegin.setMinimumSize(new Dimension(70, 20));
			txtBegin.setPreferredSize(new Dimension(70, 20));
			txtBegin.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// When the calendar returns false the field is emptied, which removes that
					// bound; in both cases the filters are reapplied to the cached list without a
					// new fetch.
					if(!Fonctions.afficheCalendrier(getTxtBegin())){
						getTxtBegin().setText("");
					}
					reloadData();
				}
			});
		}
		return txtBegin;
	}

	
	/**
	 * This method initializes txtEnd	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtEnd() {
		if (txtEnd == null) {
			txtEnd = new JTextField();
			txtEnd.setMinimumSize(new Dimension(70, 20));
			txtEnd.setPreferredSize(new Dimension(70, 20));
			txtEnd.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if(!Fonctions.afficheCalendrier(getTxtEnd())){
						getTxtEnd().setText("");
					}
					reloadData();
				}
			});
		}
		return txtEnd;
	}

	
	/**
	 * This method initializes cbDesign	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCbDesign() {
		if (cbDesign == null) {
			cbDesign = new JComboBox();
			cbDesign.setEditable(false);
			// The model adds an entry labelled "all" ahead of the offence types; the key read from
			// it in reloadData is matched against each offence's type id, with 0 meaning no type
			// filter.
			cbDesign.setModel(new ComboBoxModel(OffenceType.getList(),true, LanguageTranslator.getString("generics.all")));
			cbDesign.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					// A combo box fires a deselect event and then a select event for one change,
					// so this may run twice; both runs only refilter the cached list.
					reloadData();
				}
			});
		}
		return cbDesign;
	}

	/**
	 * Chargement des donnees
	 */
	public void loadData(){
		// load is reset by setConducteur, so the list is built once per driver however often the
		// view is shown.
		if(!load){
			reloadData();
			load = true;
		}
	}

	/**
	 * Permet d'assigner le detail du conducteur courant
	 * 
	 * @param current
	 */
	public void setConducteur(Conducteur current){
		// Nothing is fetched here; the next loadData or filter event performs the fetch for the
		// new driver.
		this.detailConducteur = current;
		load = false;
		reloadNeeded = true;
	}


	/**
	 * Rechargement des donnees
	 */
	private void reloadData() {
		// Recharge les donnees
		if(donnees == null || reloadNeeded ){
			// The fetch depends only on the driver key and the raw flag; date and type filtering
			// happen afterwards in memory, and the list is reversed before caching.
			donnees = new ArrayList<Offence>(Offence.loadList(0, detailConducteur.getCleConducteur(), null, null, getCbBrute().isSelected(),false));
			Collections.reverse(donnees);
		}
		TimsLogger.debug("#PnlInfractionCond.reloadData# nb infractions = "+donnees.size()+" (raw = "+getCbBrute().isSelected()+")");
		
		// Recupere les parametres de filtrages
		String begin = "";
		String end = "";
		// An empty field means no bound; otherwise the converted text is compared with yyyy-MM-dd
		// strings in filtrerDonnees, so it must have that form.
		if(!getTxtBegin().getText().equals("")){
			begin = ConversionTime.dateFromFranceToBDD(getTxtBegin().getText(),false);
		}
		if(!getTxtEnd().getText().equals("")){
			end = ConversionTime.dateFromFranceToBDD(getTxtEnd().getText(),false);
		}
		// The selected key becomes the type filter; filtrerDonnees keeps every type when it is 0.
		int designation = ((ComboBoxModel)getCbDesign().getModel()).getSelectedCle();
		filtered = filtrerDonnees(begin, end, designation,getCbBrute().isSelected(),getCbHideInfo().isSelected());
		
		// Modifie le modele de table conforement aux filtres
		modeleTable = new TMDriverOffence(filtered);
		getTableInfraction().setModel(modeleTable);
		getTblStat().setModel(new TMOffenceSynthesis(filtered));
		
		// Applied again after each setModel, because by default JTable rebuilds its columns from a
		// new model.
		Fonctions.centrerTable(getTableInfraction());
		Fonctions.centrerTable(getTblStat());
		
		// Cleared only after a successful pass, so date, type and hide-information changes reuse
		// the cached list.
		this.reloadNeeded=false;
	}
	
	/**
	 * Fonction permettant de retourner la liste filtree des infractions du conducteur
	 * 
	 * @param filtreDateDebut
	 * @param filtreDateFin
	 * @param filteredOffenceType
	 * @param raw
	 * @param hideInformation
	 * @return
	 */
	private ArrayList<Offence> filtrerDonnees(String filtreDateDebut,String filtreDateFin,int filteredOffenceType,boolean raw,boolean hideInformation){
		
		// The three flags are recomputed for every offence; an offence is kept only when all three
		// are true.
		boolean debut = true;
		boolean fin = true;
		boolean offence=true;
		ArrayList<Offence> retour = new ArrayList<Offence>();
		for (Offence inf : donnees) {
			// Type 0 : simple information
			if(inf.getType()==0 && hideInformation){
				continue;
			}
			// The type filter goes through the offence part: its id looks up an OffencePart whose
			// type id is compared. With filter 2, an offence whose part has type 2 passes and one
			// whose part has type 3 is dropped.
			offence=false;

			// Si le type n'est pas precise (0) ou est le meme
			if(filteredOffenceType==0 || filteredOffenceType == OffencePart.getOffencePart(inf.getOffencePartId()).getOffenceTypeId()){
				offence = true;
			}
			debut = false;
			// Dates are compared as yyyy-MM-dd strings, where text order matches date order; the
			// bound is inclusive, so an offence dated on the start day itself is kept, and an
			// empty bound lets every date through.
			if(filtreDateDebut.equals("") || filtreDateDebut.compareTo(ConversionTime.dateToString(inf.getDate(),"yyyy-MM-dd"))<=0){
				debut = true;
			}
			fin = false;
			// Same inclusive comparison for the end bound: an offence dated on the end day is kept,
			// and an empty field lets every date through.
			if(filtreDateFin.equals("") || filtreDateFin.compareTo(ConversionTime.dateToString(inf.getDate(),"yyyy-MM-dd"))>=0){
				fin = true;
			}
			// For example, an offence dated before a non-empty start bound leaves debut false and
			// is skipped even when its type matches.
			if(offence && debut && fin){
				retour.add(inf);
			}
		}
		TimsLogger.debug("#PnlInfractionCond.filtrerDonnees# retour = "+retour.size());
		return retour;
	}
	
	/**
	 * Modele de table de synthese des infractions du conducteur
	 */
	class TMOffenceSynthesis extends AbstractTableModel{
		private static final long serialVersionUID = 1L;
		int cost = 0;
		int minor = 0;
		int serious = 0;
		int verySerious = 0;
		/**
		 * Title order must match the column indexes in getValueAt: minor, serious, very serious,
		 * total, cost.
		 */
		String[] titres = new String[]{LanguageTranslator.getString("offence.minor"),LanguageTranslator.getString("offence.serious"),LanguageTranslator.getString("offence.verySerious"),LanguageTranslator.getString("generics.total"),LanguageTranslator.getString("offence.maxCost")};
		
		/**
		 * Constructeur
		 * 
		 * @param offences
		 */
		public TMOffenceSynthesis(ArrayList<Offence> offences) {
			super();
			sum(offences);
		}
		
		/**
		 * Somme les donnees
		 * 
		 * @param offences
		 */
		public void sum(ArrayList<Offence> offences){
			// Counters are zeroed first, so sum can be called again on an existing model without
			// adding to the old totals.
			cost = 0;
			minor = 0;
			serious = 0;
			verySerious = 0;
			for (Offence off : offences) {
				cost += off.getCost();
				// 1 : mineure, 2 : grave, 3 : tres grave
				switch(off.getType()){
				case 1 : minor++;break;
				case 2 : serious++;break;
				case 3 : verySerious++;break;
				}
			}
		}

		/**
		 * Nombre de colonnes
		 * 
		 * @return
		 */
		@Override
		public int getColumnCount() {
			return titres.length;
		}

		/**
		 * Accesseur de l'attribut <code>value</code>
		 * 
		 * @return value
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch(columnIndex){
				case 0: return minor;
				case 1: return serious;
				case 2: return verySerious;
				// The total counts only types 1 to 3, so it can be lower than the number of
				// filtered rows.
				case 3: return minor+serious+verySerious ;
				case 4: return cost+" €" ;
				default : return LanguageTranslator.getString("generics.unknown");
			}
		}

		/**
		 * Nombre de lignes
		 * 
		 * @return
		 */
		@Override
		public int getRowCount() {
			return 1;
		}
		
		/**
		 * Accesseur de l'attribut <code>titres</code>
		 * 
		 * @return titres
		 */
		@Override
		public String getColumnName(int col) {
			// JTable asks only for columns below getColumnCount, which is the length of this
			// array.
			return titres[col];
		}

		/**
		 * Definie si la cellule est editable ou non
		 * 
		 * @param row
		 * @param col
		 * @return
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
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
			
			// Recupere la preference d'affichage des infractions brutes
			String modified = UserPreferences.getPreferences("preference.offence.type");
			// The stored preference "1" preselects raw mode; it is applied before the listener is
			// attached, so building the box neither saves the preference nor reloads.
			if(modified!=null&&Integer.valueOf(modified).intValue()==1){
				cbBrute.setSelected(true);
			}
			// Ajoute le listener de modification de preference d'affichage des infractions brutes
			cbBrute.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The choice is saved and a refetch is forced, because the raw flag changes
					// what loadList returns and the cached list would otherwise be stale.
					int pref = (e.getStateChange() == ItemEvent.SELECTED) ? 1 : 0;
					UserPreferences.setPreferences("preference.offence.type", String.valueOf(pref));
					reloadNeeded = true;
					reloadData();
				}
			});
		}
		return cbBrute;
	}

	/**
	 * This method initializes cbHideInfo	
	 * 	
	 * @return	javax.swing.JCheckBox	
	 */
	private JCheckBox getCbHideInfo() {
		if (cbHideInfo == null) {
			cbHideInfo = new JCheckBox();
			cbHideInfo.setText(LanguageTranslator.getString("offence.hideInfo"));
			cbHideInfo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Hiding information only changes the in-memory filter, so no refetch is
					// flagged.
					reloadData();
				}
			});
		}
		return cbHideInfo;
	}

	/**
	 * This method initializes pnlFilter	
	 * 	
	 * @return	javax.swing.JPanel	
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			lblDesign = new JLabel();
			lblDesign.setText(LanguageTranslator.getString("generics.designation"));
			lblFrom = new JLabel();
			lblFrom.setText(LanguageTranslator.getString("generics.from"));
			lblTo = new JLabel();
			lblTo.setText(LanguageTranslator.getString("generics.to"));
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlFilter.add(lblFrom, Fonctions.getGridBagConstraints(0, 0));
			pnlFilter.add(getTxtBegin(), Fonctions.getGridBagConstraints(1, 0,1,1, 1.0, 0.0, GridBagConstraints.VERTICAL,-1, null));
			pnlFilter.add(lblTo, Fonctions.getGridBagConstraints(2, 0));
			pnlFilter.add(getTxtEnd(), Fonctions.getGridBagConstraints(3, 0,1,1, 1.0, 0.0, GridBagConstraints.VERTICAL,-1, null));
			pnlFilter.add(lblDesign, Fonctions.getGridBagConstraints(0, 2,1,4, 1.0, 0.0, GridBagConstraints.VERTICAL,-1, null));
			pnlFilter.add(getCbDesign(), Fonctions.getGridBagConstraints(0, 3,1,4, 1.0, 0.0, GridBagConstraints.BOTH,-1, new Insets(5, 0, 5, 0)));
			pnlFilter.add(getCbBrute(), Fonctions.getGridBagConstraints(0, 4,1,2, 1.0, 0.0, GridBagConstraints.BOTH,-1, new Insets(5, 0, 5, 0)));
			pnlFilter.add(getCbHideInfo(), Fonctions.getGridBagConstraints(2, 4,1,2, 1.0, 0.0, GridBagConstraints.BOTH,-1, new Insets(5, 0, 5, 0)));
		}
		return pnlFilter;
	}

	/**
	 * This method initializes pnlStatistics	
	 * 	
	 * @return	javax.swing.JPanel	
	 */
	private JPanel getPnlStatistics() {
		if (pnlStatistics == null) {
			// These constraints let the statistics scroll pane fill the whole panel in both
			// directions.
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.gridx = 0;
			pnlStatistics = new JPanel();
			// Height is fixed at 150 through the minimum, preferred and maximum sizes; the zero
			// width leaves the width to the enclosing layout's horizontal fill.
			pnlStatistics.setMinimumSize(new Dimension(0, 150));
			pnlStatistics.setPreferredSize(new Dimension(0, 150));
			pnlStatistics.setMaximumSize(new Dimension(0, 150));
			pnlStatistics.setLayout(new GridBagLayout());
			pnlStatistics.setBorder(BorderFactory.createTitledBorder(null, "synthèse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlStatistics.add(getJspStat(), gridBagConstraints4);
		}
		return pnlStatistics;
	}

	/**
	 * This method initializes jspStat	
	 * 	
	 * @return	javax.swing.JScrollPane	
	 */
	private JScrollPane getJspStat() {
		if (jspStat == null) {
			jspStat = new JScrollPane();
			jspStat.setViewportView(getTblStat());
		}
		return jspStat;
	}

	/**
	 * This method initializes tblStat	
	 * 	
	 * @return	javax.swing.JTable	
	 */
	private JTable getTblStat() {
		if (tblStat == null) {
			tblStat = new JTable();
		}
		return tblStat;
	}

}
