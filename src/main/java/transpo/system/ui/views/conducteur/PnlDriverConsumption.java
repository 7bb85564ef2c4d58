/*
 * Shows one driver's fuel consumption over a chosen date range: an editable consumption target, a
 * table of target marks, a table of consumption records, a consumption bar chart with extra line
 * series, and a stacked stop-time chart. setConducteur must run before loadData, save or any
 * reload, because those read the current driver. reloadConso is the central path. It reads the
 * begin and end dates and the grouping combo, loads the records, totals them per period, fills the
 * record table and six category datasets, and then restyles both charts. Clicking a bar zooms: a
 * left click goes from month to week to day, and a right click goes from day to week to month.
 * Each zoom rewrites the filter dates and reloads. The save button checks the target text and then
 * hands the parsed value to the driver.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JTextDate;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ConsumptionEval;
import fr.bradevio.data.bdd.ConsumptionMark;
import fr.bradevio.data.bdd.FuelConsumption;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMConsumption;
import transpo.system.ui.modele.TMTargetMark;
import transpo.system.ui.renderer.ConsumptionEvalRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogConsumption;
import transpo.system.util.Fonctions;

/**
 * The constructor registers the panel with the language translator and with the shared database
 * listener list, so it receives language changes through update and data events through
 * changeUpdate.
 */
public class PnlDriverConsumption extends ViewPanel implements Observer, DataListener{

	private static final long serialVersionUID = 1L;

	/** le format utilisé pour l'affichage de la période en mois dans le graphique de consommation*/
	private static final String MONTH_FORMAT = "MMM yyyy";
	/** le format utilisé pour l'affichage de la période en semaine dans le graphique de consommation*/
	private static final String WEEK_FORMAT = "w yy";
	/** le format utilisé pour l'affichage de la période en jour dans le graphique de consommation*/
	private static final String DAY_FORMAT = "dd/MM/yy";

	/**
	 * Outer titled panel, built once by getPnlConsumption; it holds the left column (filter,
	 * target, tables) and the right column (charts).
	 */
	private JPanel pnlConsumption = null;

	/** le conducteur actuellement affiché*/
	private Conducteur current = null;

	/**
	 * This label has no getter of its own; getPnlConsumption creates it, and getPnlLeft adds it.
	 */
	private JLabel lblTarget = null; 
	private JTextField txtTarget = null;
	private JButton btnUpdate = null;
	/**
	 * Holds the consumption chart; its mouse listener drives the zoom in and out between
	 * groupings.
	 */
	private ChartPanel pnlConso = null;
	private ChartPanel pnlStop = null;
	private JFreeChart chartConso = null;
	private JFreeChart chartStop = null;
	/**
	 * Dataset 0 of the consumption chart, holding the stacked consumption and overconsumption
	 * series.
	 */
	private DefaultCategoryDataset chartData;
	private JScrollPane jspTarget = null;
	/**
	 * Its model is replaced on each setConducteur, which rebuilds its columns, so the column 1
	 * editor is set again each time.
	 */
	private JTable tblTarget = null;
	/**
	 * Combo used as the cell editor of column 1 of the target table; it is built once and reused
	 * for every driver.
	 */
	private JComboBox cbModification = null;
	private JPanel pnlTbl = null;
	private JScrollPane jspTbl = null;
	/**
	 * Its model is replaced by a new TMConsumption on every reloadConso.
	 */
	private JTable tblConso = null;
	private JPanel pnlBtn = null;
	private JButton btnUpdateCons = null;
	private JButton btnAddCons = null;
	private JPanel pnlFilter = null;
	private JTextDate txtBegin = null;
	private JTextDate txtEnd = null;
	/**
	 * Grouping choice (month, week, day), compared by its translated text in reloadConso and in
	 * the chart click handler.
	 */
	private JComboBox cbGroup = null;
	private JButton btnRefresh = null;

	/** la liste de toutes les consommations calculées*/
	private Vector<FuelConsumption> fullList = null;

	@Override
	public String getViewName() {	
		return LanguageTranslator.getString("generics.consumption");
	}

	/**
	 * Left empty; this view reloads through loadData, the refresh button, the dialog buttons and
	 * chart clicks.
	 */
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
	 * Permet de respecter l'interface observer qui permettra de traiter les changements de langue
	 */
	@Override
	public void update(Observable observable, Object obj) {
		TimsLogger.verbose("#"+getClass()+".update# a faire");
	}

	/**
	 * Constructeur permettant de gérer l'observable.
	 * initialisation de la fenetre du principal.
	 */
	public PnlDriverConsumption() {  
		//initialisation du gestionnaire de langues
		LanguageTranslator.getInstance().addObserver(this);

		//initialisation de la fenetre principale
		initialize();
		// Data events from the shared database object arrive through changeUpdate from here on; no
		// driver is set yet, so nothing is loaded until setConducteur and loadData.
		Transport.bdd.addDataListener(this);
	}

	/**
	 * Initialisation de la fenetre principale.
	 */
	private void initialize() {
		// Minimum and maximum are both 600 by 341, so layouts around the panel cannot resize it
		// past that.
		setMaximumSize(new Dimension(600, 341));
		setMinimumSize(new Dimension(600, 341));
		setLayout(new GridBagLayout());
		// One cell anchored north-west with horizontal fill, so the content stretches sideways and
		// stays at the top.
		add(getPnlConsumption(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, null));
	}

	private JPanel getPnlConsumption() {
		// Built once; later calls return the same panel.
		if (pnlConsumption == null) 
		{			
			// Must be created before getPnlLeft runs below, because getPnlLeft adds lblTarget
			// directly and would otherwise add a null component.
			lblTarget = new JLabel(LanguageTranslator.getString("consumption.target"));		
			//contraintes de placement des composants dans le panneau de consommation
			GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));	
			pnlConsumption = new JPanel();
			pnlConsumption.setLayout(new GridBagLayout());
			pnlConsumption.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("consumption.synthesis"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlConsumption.add(getPnlLeft(), l0c0);
			pnlConsumption.add(getPnlRight(), l0c1);		
		}
		return pnlConsumption;
	}



	/**
	 * @return un panneau contenant le filtre, l'objectif de consommation et la liste des consommations
	 */
	private JPanel getPnlLeft() {
		// Not cached like the other getters; it is reached only from the null-guarded block in
		// getPnlConsumption, so it runs once.
		JPanel toReturn = new JPanel();
		toReturn.setLayout(new GridBagLayout());

		// Row 0 holds the filter, row 1 the target label, field and save button, row 2 the
		// target-mark table, and row 3 the consumption table with its buttons.
		GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 3, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));

		GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
		GridBagConstraints l1c1 = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
		GridBagConstraints l1c2 = Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(5, 5, 5, 0));

		GridBagConstraints l2c0 = Fonctions.getGridBagConstraints(0, 2, 1, 3, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));

		GridBagConstraints l3c0 = Fonctions.getGridBagConstraints(0, 3, 1, 3, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));

		toReturn.add(getPnlFilter(), l0c0);
		
		toReturn.add(lblTarget, l1c0);
		toReturn.add(getTxtTarget(), l1c1);
		toReturn.add(getBtnUpdate(), l1c2);

		toReturn.add(getJspTarget(), l2c0);

		toReturn.add(getPnlTbl(), l3c0);

		return toReturn;
	}
	
	/**
	 * Also not cached and also reached only once, from getPnlConsumption: the consumption chart
	 * sits on top and the stop chart below.
	 */
	private JPanel getPnlRight()
	{
		JPanel toReturn = new JPanel();
		toReturn.setLayout(new GridBagLayout());
		
		GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 3));
		GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 3));

		
		toReturn.add(getPnlConso(), l0c0);
		toReturn.add(getPnlStop(), l1c0);
		return toReturn;
	}

	/**
	 * @return un panneau contenant la liste des consommations
	 */
	private JPanel getPnlTbl()
	{
		// Titled box with the consumption list above the row of add and edit buttons.
		if (pnlTbl == null) 
		{
			pnlTbl = new JPanel();
			pnlTbl.setLayout(new GridBagLayout());
			pnlTbl.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("consumption.details"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlTbl.add(getJspList(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pnlTbl.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
		}
		return pnlTbl;
	}

	/**
	 * @return un panneau contenant les boutons liés à la liste des consommations (ajout et modification)
	 */
	private JPanel getPnlBtn()
	{
		// Buttons are added only when the connection settings allow changing or adding on
		// "CONSOMMATION". With neither right the row is empty. The rights are read once, when the
		// panel is first built.
		if (pnlBtn == null) 
		{		
			pnlBtn =  new JPanel();
			if(ConnexionSettings.getInstance().isModifiable("CONSOMMATION"))
				pnlBtn.add(getBtnUpdateCons());		
			if(ConnexionSettings.getInstance().isAjoutable("CONSOMMATION"))
				pnlBtn.add(getBtnAdd());
		}
		return pnlBtn;
	}

	/**
	 * @return un bouton permettant d'afficher une boite de dialogue avec la consommation sélectionnée.
	 */
	private JButton getBtnUpdateCons() 
	{
		if (btnUpdateCons == null) 
		{
			btnUpdateCons = new JButton();
			btnUpdateCons.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe"))));
			btnUpdateCons.setPreferredSize(new Dimension(25, 25));
			btnUpdateCons.setToolTipText(LanguageTranslator.getString("button.update"));

			// Opens the dialog on the row selected in the consumption table. The cast holds only
			// once reloadConso has installed a TMConsumption model.
			btnUpdateCons.addActionListener(new java.awt.event.ActionListener () 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					//récupération de la consommation sélectionnée
					FuelConsumption toShow = ((TMConsumption)getTblConso().getModel()).getRow(getTblConso().getSelectedRow());
					seeCons(toShow);
				}
			});
		}
		return btnUpdateCons;
	}

	/**
	 * @return un bouton permettant d'afficher une boite de dialogue pour ajouter une consommation au conducteur.
	 */
	private JButton getBtnAdd() 
	{
		if (btnAddCons == null) 
		{
			btnAddCons = new JButton();
			btnAddCons.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAddCons.setPreferredSize(new Dimension(25, 25));
			btnAddCons.setToolTipText(LanguageTranslator.getString("button.add"));

			btnAddCons.addActionListener(new java.awt.event.ActionListener () 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// A null consumption makes seeCons open the dialog in creation mode for the
					// current driver.
					seeCons(null);
				}
			});
		}
		return btnAddCons;
	}

	/**
	 * Affiche une boite de dialogue contenant la consommation spécifiée. <br>
	 * Si la consommation est nulle, une nouvelle entrée de consommation est crée.
	 * @param toShow
	 */
	public void seeCons(FuelConsumption toShow)
	{
		// The table and charts are reloaded as soon as setVisible returns, so any change made in
		// the dialog shows up from that reload on.
		DialogConsumption tmp = new DialogConsumption(MainFrameTransport.getInstance());
		// An existing record is edited as is; without one, the dialog receives the current driver
		// so the new entry belongs to it.
		if(toShow != null)
			tmp.setConsumption(toShow);
		else
			tmp.setDriver(current);
		tmp.setVisible(true);
		reloadConso();			
	}

	/**
	 * @return un ScrollPane pour la liste des consommations
	 */
	private JScrollPane getJspList() 
	{
		if (jspTbl == null) 
		{
			jspTbl = new JScrollPane();		
			jspTbl.setViewportView(getTblConso());
		}
		return jspTbl;
	}

	/**
	 * @return une JTable pour les consommations
	 */
	private JTable getTblConso()
	{
		if (tblConso == null) 
		{
			tblConso = new JTable();		
		}
		return tblConso;
	}

	private JTextField getTxtTarget() {		
		if (txtTarget == null) 
		{			
			// Minimum width 70 and preferred width 80, both 20 pixels high, the same as the two
			// date fields.
			txtTarget = new JTextField();	
			txtTarget.setMinimumSize(new Dimension(70, 20));
			txtTarget.setPreferredSize(new Dimension(80, 20));
		}
		return txtTarget;
	}

	private JButton getBtnUpdate() {
		if (btnUpdate == null) 
		{
			btnUpdate = new JButton();
			// The save icon triggers save, which validates the target text before writing
			// anything.
			btnUpdate.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_save"))));
			btnUpdate.setPreferredSize(new Dimension(25, 25));
			btnUpdate.setToolTipText(LanguageTranslator.getString("button.update"));

			btnUpdate.addActionListener(new java.awt.event.ActionListener () 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					save();
				}
			});
		}
		return btnUpdate;
	}

	/**
	 * Met à jour le conducteur courant avec les informations contenues dans les différents
	 * champs de la vue.
	 */
	public void save()
	{
		// on vérifie la saisie des champs
		if(!check())
		{
			// Nothing is written when the text is not a number; check has already coloured the
			// field and set its tooltip.
			return;
		}
		//si la mise à jour en base se passe mal, le conducteur ne sera pas mis à jour
		if(!current.compareAndUpdateConsumption(Float.parseFloat(getTxtTarget().getText())))
		{
			//si la mise à jour en base ne se passe pas bien
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE);							
		}

	}

	/**
	 * Vérifie que tous les champs contiennent des informations.
	 * @return true si tout a été correctement renseigné, false sinon.
	 */
	public boolean check()
	{
		// Starts at true, and only the target field can turn it false.
		boolean toReturn = true;
		//si l'objectif n'est pas un nombre valide
		if(!Fonctions.isFloat(getTxtTarget().getText()))
		{
			// A pink background and an "incorrect value" tooltip mark the field that failed.
			getTxtTarget().setBackground(new Color(255, 192, 203));
			getTxtTarget().setToolTipText(LanguageTranslator.getString("generics.incorrectValue"));
			toReturn = false;
		}	
		return toReturn;
	}

	private ChartPanel getPnlConso(){
		if(pnlConso == null)
		{
			pnlConso = new ChartPanel(getChartConso());
			// Removing the popup menu frees the right click for the zoom-out handling below;
			// otherwise it would open the chart menu.
			pnlConso.setPopupMenu(null);
			pnlConso.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseReleased(MouseEvent e){
					// Only clicks on a bar (a CategoryItemEntity) react; clicks on the axes,
					// legend or background return an entity of another type and are ignored.
					ChartEntity tmp = getPnlConso().getEntityForPoint(e.getPoint().x,e.getPoint().y);
					if (tmp instanceof CategoryItemEntity){
						// The column key is the period label that reloadConso built with
						// MONTH_FORMAT, WEEK_FORMAT or DAY_FORMAT, so parsing it back needs the
						// same format.
						String clickedPeriod = ((CategoryItemEntity)tmp).getColumnKey().toString();
						if(SwingUtilities.isLeftMouseButton(e)){
							TimsLogger.debug("#PnlVehicleConsumption# on zoom dans la période "+clickedPeriod+" ("+getCbGroup().getSelectedItem()+")");
							if(getCbGroup().getSelectedItem().equals(LanguageTranslator.getString("generics.month"))){
								// A month label such as the one made with "MMM yyyy" parses to a
								// day in that month. The filter becomes that month's first and
								// last days, and grouping drops to weeks.
								Date day = ConversionTime.stringToDate(clickedPeriod, MONTH_FORMAT);
								getTxtBegin().setText(ConversionTime.getFirstDayOfMonth(day, ConversionTime.STRING).toString());
								getTxtEnd().setText(ConversionTime.getLastDayOfMonth(day, ConversionTime.STRING).toString());
								// The combo must change before reloadConso, because reloadConso
								// reads the grouping from it.
								getCbGroup().setSelectedItem(LanguageTranslator.getString("generics.week"));
								reloadConso();
							} else if(getCbGroup().getSelectedItem().equals(LanguageTranslator.getString("generics.week"))){
								//on recherche le numéro de semaine dans le libellé de la période
								int idx = clickedPeriod.indexOf(" ");
								// Week labels are the translated week prefix, a space, then "w
								// yy". Cutting at the first space drops the prefix (the space
								// itself is kept) before parsing with WEEK_FORMAT.
								clickedPeriod = clickedPeriod.substring(idx);
								Date day = ConversionTime.stringToDate(clickedPeriod, WEEK_FORMAT);
								getTxtBegin().setText(ConversionTime.getFirstDayOfWeek(day, ConversionTime.STRING).toString());
								getTxtEnd().setText(ConversionTime.getLastDayOfWeek(day, ConversionTime.STRING).toString());
								getCbGroup().setSelectedItem(LanguageTranslator.getString("generics.day"));
								reloadConso();
							} 
						} else if (SwingUtilities.isRightMouseButton(e)){
							TimsLogger.debug("#PnlVehicleConsumption# on dezoom dans la période "+clickedPeriod+" ("+getCbGroup().getSelectedItem()+")");
							if(getCbGroup().getSelectedItem().equals(LanguageTranslator.getString("generics.week"))){
								//on recherche le numéro de semaine dans le libellé de la période
								int idx = clickedPeriod.indexOf(" ");
								clickedPeriod = clickedPeriod.substring(idx);
								Date day = ConversionTime.stringToDate(clickedPeriod, WEEK_FORMAT);
								// The filter widens to the first and last day of the year that
								// contains the clicked week.
								getTxtBegin().setText(ConversionTime.getFirstDayOfYear(day, ConversionTime.STRING).toString());
								getTxtEnd().setText(ConversionTime.getLastDayOfYear(day, ConversionTime.STRING).toString());
								getCbGroup().setSelectedItem(LanguageTranslator.getString("generics.month"));
								reloadConso();
							} else if(getCbGroup().getSelectedItem().equals(LanguageTranslator.getString("generics.day"))){
								// Day labels use DAY_FORMAT; the containing month becomes the new
								// range, shown by week.
								Date day = ConversionTime.stringToDate(clickedPeriod, DAY_FORMAT);
								getTxtBegin().setText(ConversionTime.getFirstDayOfMonth(day, ConversionTime.STRING).toString());
								getTxtEnd().setText(ConversionTime.getLastDayOfMonth(day, ConversionTime.STRING).toString());
								getCbGroup().setSelectedItem(LanguageTranslator.getString("generics.week"));
								reloadConso();
							}
						}
					}
				}
			});
		}
		return pnlConso;
	}

	/**
	 * Width 0 leaves the width to the horizontal fill of its grid cell, while the height is held
	 * at 200.
	 */
	private JPanel getPnlStop(){
		if(pnlStop == null){
			pnlStop = new ChartPanel(getChartStop());
			pnlStop.setPreferredSize(new Dimension(0, 200));
		}
		return pnlStop;
	}

	private JScrollPane getJspTarget() {
		if(jspTarget == null)
		{     
			jspTarget = new JScrollPane();
			// Preferred height 150 keeps the target-mark table short; the width comes from the
			// horizontal fill.
			jspTarget.setPreferredSize(new Dimension(0, 150));
			jspTarget.setViewportView(getTblTarget());
		}
		return jspTarget;
	}

	private JTable getTblTarget() {
		if (tblTarget == null) 
		{
			tblTarget = new JTable();
		}
		return tblTarget;
	}

	private JFreeChart getChartConso(){
		if(chartConso == null){
			// setChartTheme sets the theme on ChartFactory itself, so the legacy theme also
			// applies to any chart the factory creates later.
			ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
			// Vertical stacked bars on getChartData, with legend and tooltips on and URLs off.
			// Datasets 1 to 4 are attached later by reloadConso.
			chartConso = ChartFactory.createStackedBarChart(LanguageTranslator.getString("fuel.consumption"), "", LanguageTranslator.getString("fuel.consumptionPer100"), getChartData(), PlotOrientation.VERTICAL, true, true, false); 
		}
		return chartConso;
	}

	private JFreeChart getChartStop(){
		if(chartStop == null){
			ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
			// Same setup for the stop chart, fed by getCdStop; reloadConso later fixes its range
			// to 0 to 100 percent.
			chartStop = ChartFactory.createStackedBarChart(LanguageTranslator.getString("generics.stop"), "", LanguageTranslator.getString("generics.percent"), getCdStop(), PlotOrientation.VERTICAL, true, true, false);
		}
		return chartStop;
	}

	/**
	 * Editing the dates or the grouping has no effect until the refresh button or a chart click
	 * calls reloadConso.
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) 
		{
			GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l0c2 = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			GridBagConstraints l0c3 = Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints l0c4 = Fonctions.getGridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 5, 0, 0));
			GridBagConstraints l0c5 = Fonctions.getGridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3));
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.from")), l0c0);
			pnlFilter.add(getTxtBegin(), l0c1);
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.to")), l0c2);
			pnlFilter.add(getTxtEnd(), l0c3);
			pnlFilter.add(getCbGroup(), l0c4);
			pnlFilter.add(getBtnRefresh(), l0c5);
		}
		return pnlFilter;
	}

	private JTextDate getTxtBegin() {		
		if (txtBegin == null) 
		{			
			txtBegin = new JTextDate();	
			// The default range begins on the first day of the current month.
			txtBegin.setText(ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.STRING).toString());
			txtBegin.setMinimumSize(new Dimension(70, 20));
			txtBegin.setPreferredSize(new Dimension(80, 20));
		}
		return txtBegin;
	}

	private JTextDate getTxtEnd() {		
		if (txtEnd == null) 
		{			
			txtEnd = new JTextDate();	
			// Ends today, so the first display covers the month so far.
			txtEnd.setText(ConversionTime.dateToString(new Date(), "dd/MM/yyyy"));
			txtEnd.setMinimumSize(new Dimension(70, 20));
			txtEnd.setPreferredSize(new Dimension(80, 20));
		}
		return txtEnd;
	}

	private JComboBox getCbGroup() {
		if(cbGroup == null)
		{
			// Item order is month, week, day; reloadConso and the click handler compare the
			// selected item with these same translated strings.
			cbGroup = Fonctions.getCustomizedCB();
			cbGroup.addItem(LanguageTranslator.getString("generics.month"));
			cbGroup.addItem(LanguageTranslator.getString("generics.week"));
			cbGroup.addItem(LanguageTranslator.getString("generics.day"));
		}
		return cbGroup;
	}

	private JButton getBtnRefresh() {
		if (btnRefresh == null) 
		{
			btnRefresh = new JButton();
			btnRefresh.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
			btnRefresh.setPreferredSize(new Dimension(25, 25));
			btnRefresh.setToolTipText(LanguageTranslator.getString("button.update"));

			btnRefresh.addActionListener(new java.awt.event.ActionListener () 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// Reloads with whatever dates and grouping the filter currently shows.
					reloadConso();
				}
			});
		}
		return btnRefresh;
	}

	private DefaultCategoryDataset getChartData(){
		if(chartData == null)
			chartData = new DefaultCategoryDataset();
		return chartData;
	}

	DefaultCategoryDataset chartDataKm = null;
	/**
	 * Dataset 1 of the consumption chart: kilometres per period, drawn as a line on its own axis.
	 */
	private DefaultCategoryDataset getChartDataKm(){
		if(chartDataKm == null)
			chartDataKm = new DefaultCategoryDataset();
		return chartDataKm;
	}

	DefaultCategoryDataset cdBrake  = null;
	/**
	 * Dataset 2: the braking percentage per period.
	 */
	private DefaultCategoryDataset getCdBrake(){
		if(cdBrake == null)
			cdBrake = new DefaultCategoryDataset();
		return cdBrake;
	}

	DefaultCategoryDataset cdLoad = null;
	/**
	 * Dataset 3: the load series.
	 */
	private DefaultCategoryDataset getCdLoad(){
		if(cdLoad == null)
			cdLoad = new DefaultCategoryDataset();
		return cdLoad;
	}

	DefaultCategoryDataset cdDenivele = null;
	/**
	 * Dataset 4: the dénivelé series.
	 */
	private DefaultCategoryDataset getCdDenivele(){
		if(cdDenivele == null)
			cdDenivele = new DefaultCategoryDataset();
		return cdDenivele;
	}

	DefaultCategoryDataset cdStop = null;
	/**
	 * Sole dataset of the stop chart: three percentage series per period.
	 */
	private DefaultCategoryDataset getCdStop(){
		if(cdStop == null)
			cdStop = new DefaultCategoryDataset();
		return cdStop;
	}

	@Override
	public void loadData() {
		// Loads once per driver; setConducteur clears the flag, so the next loadData after a
		// driver change reloads.
		if(!load)
		{
			reloadConso();
			// The flag is set only after reloadConso returns, so a reload that throws leaves it
			// false and a later loadData tries again.
			load = true;
		}
	}

	/**
	 * Spécifie le conducteur courant dans la vue.
	 * Sa liste de consommation apparait alors dans les composants adéquats.
	 * @param current
	 */
	public void setConducteur(Conducteur current)
	{
		// current must not be null: getTargetConsumption is called right away.
		this.current = current;
		getTxtTarget().setText(String.valueOf(current.getTargetConsumption()));	
		// A new model replaces the columns, so the combo editor is attached again just below; the
		// field tblTarget was set by getTblTarget on this line.
		getTblTarget().setModel(new TMTargetMark(current, ConsumptionMark.loadList(0, current.getCleConducteur())));
		cbModificationEditor(tblTarget.getColumnModel().getColumn(1));
		// The charts are not reloaded here; the load flag is cleared so that loadData reloads for
		// this driver.
		load = false;
	}

	/**
	 * Recharge la liste de consomation et le graphique correspondant.
	 */
	private void reloadConso() {	
		// All six datasets are emptied first, so no period from the previous range or driver stays
		// on the charts.
		getChartData().clear();	
		getChartDataKm().clear();
		getCdBrake().clear();
		getCdLoad().clear();
		getCdDenivele().clear();
		getCdStop().clear();

		//récupération de la consommation totale pour chaque jour dans la période sélectionnée
		Date day = getTxtEnd().getDate();
		// day holds the end date and old the begin date; they reach loadList in the order begin,
		// end.
		Date old = getTxtBegin().getDate();			

		//on charge la liste fulle liste de consommation
		fullList = FuelConsumption.loadList(0, current.getCleConducteur(), 0, old, day);
		//regroupement par semaine par défaut, sinon par mois ou par jour selon l'option choisie
		String selected = getCbGroup().getSelectedItem().toString();
		// Week is the default; only the translated month and day strings switch the grouping, and
		// any other text keeps week.
		int type = Calendar.WEEK_OF_YEAR;
		if(selected.equals (LanguageTranslator.getString("generics.month")))
			type = Calendar.MONTH;
		else if(selected.equals(LanguageTranslator.getString("generics.day")))
			type = Calendar.DAY_OF_MONTH;

		// Turns the record list into one total per period of the chosen Calendar field. The result
		// may be null, in which case the table is still filled and the charts stay empty.
		Vector<FuelConsumption> list = FuelConsumption.loadTotal(fullList, 1, type);

		// The table lists every record in the range, while the charts show the per-period totals.
		getTblConso().setModel(new TMConsumption(fullList, null));
		Fonctions.centrerTable(getTblConso());
		if(list != null){
			String format;		
			String adding = "";		
			if(type == Calendar.DAY_OF_MONTH)
				format = DAY_FORMAT;
			else if(type == Calendar.WEEK_OF_YEAR)
				format = WEEK_FORMAT;
			else
				format = MONTH_FORMAT;

			// Week labels get the translated prefix and a space, which is the space the click
			// handler cuts at.
			if(type == Calendar.WEEK_OF_YEAR){
				adding = LanguageTranslator.getString("generics.w")+" ";
			}			

			for(FuelConsumption tmp : list)
			{					
				// The label is the category key. Two totals that format to the same label share
				// one column, and DefaultCategoryDataset.addValue keeps the later value.
				String period = adding+ConversionTime.dateToString(tmp.getDate(), format);
				// With a non-zero target, a total above it is split into target plus excess. For
				// example, a target of 30 and a total of 38 give a green 30 with a red 8 stacked
				// on top, while a total of 25 gives a single 25. A target of 0 never splits.
				if(current.getTargetConsumption() != 0 && tmp.getConsumption() > current.getTargetConsumption())
				{
					getChartData().addValue((double)(current.getTargetConsumption()), LanguageTranslator.getString("fuel.consumption"), period);
					getChartData().addValue((double)(tmp.getConsumption()-current.getTargetConsumption()), LanguageTranslator.getString("fuel.overconsumption"), period);					
				} else {
					getChartData().addValue((double)(tmp.getConsumption()), LanguageTranslator.getString("fuel.consumption"), period);
				}
				getChartDataKm().addValue((double)(tmp.getKm()), LanguageTranslator.getString("generics.km"), period);
				// Braking length divided by kilometres, times 100, plotted on the hidden 0 to 30
				// axis.
				getCdBrake().addValue( tmp.getLengthBrake()/tmp.getKm()*100f, LanguageTranslator.getString("generics.brakePercent"), period);
				// Load and dénivelé get the same fixed value in every period; no field of the
				// record feeds them.
				getCdLoad().addValue((double)20, LanguageTranslator.getString("generics.load"), period);
				getCdDenivele().addValue((double)5, LanguageTranslator.getString("generics.denivele"), period);
				//TODO: revoir les données sur les arrêts
				float strengthPercent = 0;
				float strengthInTraffic = 0;
				float abnormalStop = 0;
				// With no stop time, all three percentages stay 0 instead of being divided by
				// zero.
				if(tmp.getStopLength() != 0) {
					// Casting to float keeps the fraction. For example, a stop length of 200 with
					// 50 of strength and 100 in traffic gives 25 and 50, and the remaining 50
					// gives 25; the three add up to 100.
					strengthPercent = (float)tmp.getStopLengthStrength()/tmp.getStopLength()*100f;
					strengthInTraffic = (float)tmp.getStopLengthInTraffic()/tmp.getStopLength()*100f;
					int timeStop = tmp.getStopLength() - (tmp.getStopLengthStrength() + tmp.getStopLengthInTraffic());
					abnormalStop = (float)timeStop/tmp.getStopLength()*100f;
				}
				// Series indexes come from the order of the first addValue calls: 0 for strength,
				// 1 for traffic, 2 for the rest. The colours below rely on that order.
				getCdStop().addValue( strengthPercent, LanguageTranslator.getString("generics.stopStrength"), period);
				getCdStop().addValue( strengthInTraffic, LanguageTranslator.getString("generics.stopInTraffic"), period);
				getCdStop().addValue( abnormalStop, LanguageTranslator.getString("generics.stop"), period);
			}			
		}		

		//pour les arrêts
		CategoryPlot plotStop = getChartStop().getCategoryPlot();
		// Green, amber and red are set by series index, so reordering the addValue calls above
		// would swap the colours.
		plotStop.getRenderer(0).setSeriesPaint(0, new Color(97,170,78));
		plotStop.getRenderer(0).setSeriesPaint(1, new Color(177,150,68));
		plotStop.getRenderer(0).setSeriesPaint(2, new Color(255,70,78));
		// Fixed at 0 to 100, so each stacked column reaches the top exactly when its three shares
		// cover all the stop time.
		plotStop.getRangeAxis(0).setRange(0, 100);

		//on créé le graphique final
		CategoryPlot plot = getChartConso().getCategoryPlot();
		// Series 0 (consumption) is green and series 1 (overconsumption) is red; series 1 exists
		// only when some period exceeds the target.
		plot.getRenderer(0).setSeriesPaint(0, new Color(97,170,78));
		plot.getRenderer(0).setSeriesPaint(1, new Color(255,70,78));
		//on masque la légende des deux séries de consommation
		plot.getRenderer(0).setSeriesVisibleInLegend(0, false);
		plot.getRenderer(0).setSeriesVisibleInLegend(1, false);	
		// Fixed at 0 to 55; bars taller than that are cut off at the top of the plot.
		plot.getRangeAxis(0).setRange(0, 55);

		//on ajoute la ligne de marque de l'objectif
		Marker marker = new ValueMarker(current.getTargetConsumption());
		// A red horizontal line at the target value, labelled on the left.
		marker.setLabel(LanguageTranslator.getString("consumption.target"));
		marker.setAlpha(0.9f);
		marker.setPaint(Color.RED);
		marker.setLabelPaint(Color.RED);
		marker.setLabelAnchor(RectangleAnchor.LEFT);		
		marker.setLabelOffset(new RectangleInsets(10, 45, 0, 0));
		// Markers from the previous reload are cleared first, so only one target line is ever
		// drawn.
		plot.clearRangeMarkers();
		plot.addRangeMarker(marker);

		//ajout du graphique de la distance aux données
		ValueAxis axis2 = new NumberAxis(LanguageTranslator.getString("generics.km"));
		// Kilometres get their own visible axis, at index 1, with an automatic range.
		LineAndShapeRenderer kmRenderer = new LineAndShapeRenderer();
		kmRenderer.setToolTipGenerator(new StandardCategoryToolTipGenerator());
		kmRenderer.setSeriesPaint(0, Color.black);
		// A 4-by-4 circle centred on each point; the same shape is used for all four line series.
		kmRenderer.setSeriesShape(0, new Ellipse2D.Float( -2,  -2,  4.0f,  4.0f));
		// Each reload sets the dataset, axis and renderer again at the same index, which replaces
		// the previous ones instead of adding more.
		plot.setDataset(1, getChartDataKm());
		plot.mapDatasetToRangeAxis(1, 1);
		plot.setRangeAxis(1, axis2);
		plot.setRenderer(1, kmRenderer);
		// FORWARD draws dataset 0 (the bars) first, so the lines of datasets 1 to 4 are painted
		// over them.
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		
		//un autre pour le freinage
		NumberAxis axis3 = new NumberAxis(LanguageTranslator.getString("generics.brake"));
		// The brake axis is fixed at 0 to 30 and hidden, yet it still scales the braking line.
		axis3.setRange(0, 30);
		axis3.setVisible(false);
		axis3.setAxisLineVisible(false);
		LineAndShapeRenderer brakeR = new LineAndShapeRenderer();
		brakeR.setToolTipGenerator(new StandardCategoryToolTipGenerator());
		brakeR.setSeriesPaint(0, Color.green);
		brakeR.setSeriesShape(0, new Ellipse2D.Float( -2,  -2,  4.0f,  4.0f));
		plot.setDataset(2, getCdBrake());
		plot.mapDatasetToRangeAxis(2, 2);
		plot.setRangeAxis(2, axis3);
		plot.setRenderer(2, brakeR);
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		
		//une autre pour la charge
		ValueAxis axis4 = new NumberAxis(LanguageTranslator.getString("generics.load"));
		// Hidden, with an automatic range, so the constant load values set its scale.
		axis4.setVisible(false);
		axis4.setAxisLineVisible(false);
		LineAndShapeRenderer loadR = new LineAndShapeRenderer();
		loadR.setToolTipGenerator(new StandardCategoryToolTipGenerator());
		loadR.setSeriesPaint(0, Color.blue);
		loadR.setSeriesShape(0, new Ellipse2D.Float( -2,  -2,  4.0f,  4.0f));
		plot.setDataset(3, getCdLoad());
		plot.mapDatasetToRangeAxis(3, 3);
		plot.setRangeAxis(3, axis4);
		plot.setRenderer(3, loadR);
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		
		//et une autre pour le dénivelé
		ValueAxis axis5 = new NumberAxis(LanguageTranslator.getString("generics.denivele"));
		// Hidden, fixed at 0 to 10, for the dénivelé line.
		axis5.setRange(0, 10);
		axis5.setVisible(false);
		axis5.setAxisLineVisible(false);
		LineAndShapeRenderer deniveleR = new LineAndShapeRenderer();
		deniveleR.setToolTipGenerator(new StandardCategoryToolTipGenerator());
		deniveleR.setSeriesPaint(0, Color.orange);
		deniveleR.setSeriesShape(0, new Ellipse2D.Float( -2,  -2,  4.0f,  4.0f));
		plot.setDataset(4, getCdDenivele());
		plot.mapDatasetToRangeAxis(4, 4);
		plot.setRangeAxis(4, axis5);
		plot.setRenderer(4, deniveleR);
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
	}

	/**
	 * Ajoute une liste déroulante d'évaluations de consommation comme éditeur de la colonne
	 * @param cb
	 */
	private void cbModificationEditor(TableColumn cb)
	{
		// The combo edits the cell, while ConsumptionEvalRenderer draws it when it is not being
		// edited.
		cb.setCellEditor(new DefaultCellEditor(getCbModification()));
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setToolTipText("Selection");
		cb.setCellRenderer(new ConsumptionEvalRenderer(true));		
	}
	
	private JComboBox getCbModification() 
	{
		if(cbModification == null)
		{
			// The "none" choice comes first, then one name per evaluation; the evaluation list is
			// read only when the combo is first built.
			cbModification = Fonctions.getCustomizedCB();
			cbModification.addItem(LanguageTranslator.getString("generics.none"));
			for(ConsumptionEval tmp : ConsumptionEval.getList())
				cbModification.addItem(tmp.getName());
		}	
		return cbModification;
	}
	
	@Override
	public void changeUpdate(DataEvent dataEvent) {
		// Data events other than BddEvent are ignored.
		if(dataEvent instanceof BddEvent)
		{			
			BddEvent e = (BddEvent)dataEvent;
			e.getTable().equals("t_conducteur");
		}
	}
}
