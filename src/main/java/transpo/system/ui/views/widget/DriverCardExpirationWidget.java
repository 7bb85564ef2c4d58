/*
 * Dashboard panel that lists drivers whose card validity end date falls inside a warning window.
 * Buttons export the list to a spreadsheet or show it as an on-screen report. build lays out a
 * table and a button panel, registers with BddTransport as a data listener, then calls load. load
 * reads all drivers, keeps those accepted by driverFilter, wraps them in a sortable
 * TMDriverCardExpiration model and times the work with the performance scanner. Both export paths
 * read rows back from that TableSorter and use the same coloring thresholds from system
 * properties.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.TableSorter;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMDriverCardExpiration;
import transpo.system.ui.renderer.DriverStateRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGeneratorWithDateStyle;

public class DriverCardExpirationWidget extends TimsWidget implements DataListener {

	private static final long serialVersionUID = -4875064886154105474L;

	/*
	 * Valeur indiquant que le conducteur n'a jamais téléchargé.
	 */
	private static String STRING_NO_DL = "1970-01-01 00:00:00.0";
	
	private JScrollPane jspDriver = null;
	private JTable tblDriver = null;
	private JButton btnPrint = null; 
	private JButton btnExport = null;
	private JPanelButton pnlBtn = null;

	/**
	 * This is the default constructor
	 */
	public DriverCardExpirationWidget() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see fr.bradevio.data.DataListener#changeUpdate(fr.bradevio.data.DataEvent)
	 */
	public void changeUpdate (DataEvent dataEvent) {
		TimsLogger.debug("DriverValidityStateWidget # reload from "+dataEvent.getTable());
		if (dataEvent.getTable().equals("t_conducteur")) {
		}
	}
	
	/**
	 * This method initialises this
	 * 
	 */
	public TimsWidget build() {
		this.initialize();

		//On dit à la BDD que nous voulons etre tenu au courant des changements de certaines tables.
		BddTransport.getInstance().addDataListener(this);

		//On initialise l'ensemble des données.
		this.load();
		return (this);
	}

	private void initialize() {
		this.setBorder(this.getBorder("dashboard.driverExpiration"));
		this.setLayout(new GridBagLayout());
		// The scroll pane uses the default constraints of Fonctions; the button panel below it
		// keeps its preferred size, neither stretched nor weighted.
		this.add(this.getJspDriver(), Fonctions.getGridBagConstraints (0,0));
		this.add(this.getPnlBtn(),Fonctions.getGridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE , -1,  null));
	}

	/**
	 * This method initializes pnlBtn 
	 *  
	 * @return fr.bradevio.component.JPanelButton  
	 */
	private JPanelButton getPnlBtn() {
		if (this.pnlBtn == null) {
			// Export comes before print in the panel.
			this.pnlBtn = new JPanelButton (new JButton[] {this.getBtnExport(),this.getBtnPrint()});
		}
		return pnlBtn;
	}


	/**
	 * This method initializes jspDriver 
	 *  
	 * @return javax.swing.JScrollPane 
	 */
	private JScrollPane getJspDriver() {
		if (jspDriver == null) {
			jspDriver = new JScrollPane();
			jspDriver.setViewportView(getTblDriver());
		}
		return jspDriver;
	}

	/**
	 * This method initializes tblDriver 
	 *  
	 * @return javax.swing.JTable 
	 */
	private JTable getTblDriver() {
		if (tblDriver == null) {
			// Created without a model; load installs the sorter later.
			tblDriver = new JTable();
		}
		return tblDriver;
	}

	private JButton getBtnExport() {
		if (this.btnExport == null){
			this.btnExport = new JButton();
			this.btnExport.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_xls"))));
			this.btnExport.setPreferredSize(new Dimension(35, 35));
			this.btnExport.setToolTipText(LanguageTranslator.getString("dashboard.driverDownloadMonitoring"));
			this.btnExport.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Spreadsheet output, with the same report columns and colors as print.
					export("xls");
				}
			});
		}
		return btnExport;
	}
	
	private JButton getBtnPrint() {
		if (this.btnPrint == null) {
			this.btnPrint = new JButton();
			this.btnPrint.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_print"))));
			this.btnPrint.setPreferredSize(new Dimension(35, 35));
			this.btnPrint.setToolTipText(LanguageTranslator.getString("button.driver.print"));
			this.btnPrint.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					print();
				}
			});
		}
		return btnPrint;
	}

	/*
	 * (non-Javadoc)
	 * @see transpo.system.ui.views.widget.TimsWidget#load()
	 */
	public void load() {
		// Paired with endOperation below; together they bracket the reading, filtering and model
		// setup.
		Transport.ps.startOperation();
		TableSorter sorter = new TableSorter (new TMDriverCardExpiration(this.driverFilter(Conducteur.getList()))); 
		this.getTblDriver().setModel(sorter);
		// The header is attached after the model is set, so clicks on it reach this sorter.
		sorter.setTableHeader(getTblDriver().getTableHeader());
		DriverStateRenderer.initialize(this.getTblDriver());
		// Tri initial sur la colonne 2
		sorter.setSortingStatus(2, 1);
		Transport.ps.endOperation(PerformanceScanner.PROCESS, LanguageTranslator.getString("driver.expirationBoard"), 
								  LanguageTranslator.getString("driver.expirationBoard")+" => %s ");
	}

	// liste les conducteurs avec carte conducteur qui expire
	private Vector<Conducteur> driverFilter(Vector <Conducteur> loadList){
		// Builds a new vector and leaves loadList untouched. A driver is kept when all three tests
		// pass: days to the card end date below driver_warning (default 60), end date not before 1
		// January 2000, and no renewal pending. Example: with the property unset, a card 45 days
		// off is kept since 45 < 60, while one 90 days off is dropped.
		Vector <Conducteur> toReturn = new Vector<Conducteur>();
		Date renew;
		int days;
		// End dates earlier than this cutoff are left out by the test below.
		Date old = ConversionTime.stringToDate("01/01/2000","dd/MM/yyyy");
		Date today = new Date();
		for(int x=0; x<loadList.size(); x++){
			renew = ConversionTime.stringToDate(loadList.get(x).getDateFinValiditeCarte(),"yyyy-MM-dd");
			// A driver without a card has no end date: like the dates before 2000, left out.
			if (renew == null)
				continue;
			days = ConversionTime.getDaysBetween(today, renew);
			// The property is read and parsed again for each driver; a non-numeric driver_warning
			// makes Integer.parseInt throw NumberFormatException and stops load.
			if((days < Integer.parseInt(System.getProperty("driver_warning","60"))) && (!renew.before(old)) && (loadList.get(x).isRenewalPending() == false)){
				toReturn.add(loadList.get(x));
			}
		}
		return toReturn;
	}
	
	/*
	 * (non-Javadoc)
	 * @see transpo.system.ui.views.widget.TimsWidget#print()
	 */
	public void print() {
		// On-screen target; the export button passes xls instead.
		this.export("écran");
	}

	/**
	 * Exporte la table vers la sortie donnée, colorée selon les seuils d'échéance.
	 */
	private void export(String out) {
		// Three colors paired with four thresholds: -1, driver_error (default 10), driver_warning
		// (default 60), then -1 again. With no properties set, the thresholds are -1, 10, 60, -1.
		// Both lists are passed in this order to DJGeneratorWithDateStyle.
		Vector <Color> conditionalColors = new Vector<Color>();
		Vector <Integer> conditionalThresholds = new Vector<Integer>();

		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalThresholds.add(-1);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_error", "10")));
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_warning", "60")));
		conditionalThresholds.add(-1);

		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.cardRenewal"));
		// The boolean flags select which default driver-expiration columns the report gets; only
		// the second one is true here.
		Vector <CustomReportColumn> crcs = CustomReportFactory.getDefaultDriverExpirationStateColumn(false,true,false,false,false,false); 
		cr.setColumn(crcs);
		// Reads rows from the TableSorter set by load; before load the table still holds its
		// initial default model, and this cast throws ClassCastException.
		Fonctions.tblToReport(cr, new DJGeneratorWithDateStyle(conditionalColors,conditionalThresholds), ((TableSorter)this.getTblDriver().getModel()).getData(), out);
	}
}
