/*
 * Dashboard panel showing two read-only lists of drivers, orange and red, as returned by the
 * database layer, each line giving a driver's name and last download date. build lays out the
 * labels, lists and buttons, registers with BddTransport, then calls load, which puts a new
 * LMDriver model on each list. The print button gathers the drivers of both models into per-driver
 * maps and sends them to a report shown on screen. The other button opens the driver data download
 * dialog. print casts both list models to LMDriver, so it relies on load having run.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogTelechargementDonneesConducteur;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;

public class DriverDownloadWidget extends TimsWidget implements DataListener {

	private static final long serialVersionUID = -4875064886154105474L;

	/*
	 * Modèle chargé de remplir les listes de conducteurs
	 */
	class LMDriver extends AbstractListModel<String> {
		
		private static final long serialVersionUID = 1L;
		
		/*
		 *  Liste des conducteurs à mettre dans la liste.
		 */
		private Vector<Conducteur> list = null;
		
		/*
		 * Default constructor
		 */
		public LMDriver(Vector<Conducteur> list) {
			// Keeps the caller's vector as given; the list shows its contents in order.
			this.list = list;
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		public String getElementAt(int index) {
			// Builds last name, two spaces, first name, then the date in brackets. The date is the
			// last change converted to display form, or the fixed text aucun when it equals
			// STRING_NO_DL.
			String time = "";
			Conducteur d = list.get(index);
			if (d.getDernierChangement().equals(STRING_NO_DL)) {
				time = "aucun";  // FIXME use translation
			} else {
				time = ConversionTime.dateFromBDDToFrance(d.getDernierChangement(), false, false);
			}
			return (d.getNom()+"  "+d.getPrenom()+" ("+time+")");
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.ListModel#getSize()
		 */
		public int getSize() {
			return list.size();
		}

		/**
		 * Retourne la liste des conducteurs de ce Model.
		 * @return the driver list
		 */
		public Vector<Conducteur> getDrivers() {
			// Returns the held vector itself; print reads it to build the report.
			return list;
		}
		
	}
	
	/*
	 * Valeur utilisée pour faire une comparaison afin de savoir si
	 * le conducteur a déjà téléchargé.
	 */
	private static String STRING_NO_DL = "1970-01-01 00:00:00.0";
	
	private JScrollPane jspOrange = null;
	private JScrollPane jspRed = null;
	private JList<String> listOrange = null;
	private JList<String> listRed = null;
	private JButton btnDriverDl = null;
	private JButton btnPrint = null;
	private JPanelButton pnlBtn = null;

	/**
	 * This is the default constructor
	 */
	public DriverDownloadWidget() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see fr.bradevio.data.DataListener#changeUpdate(fr.bradevio.data.DataEvent)
	 */
	public void changeUpdate (DataEvent dataEvent) {
		TimsLogger.debug("DriverDownloadWidget # reload from "+dataEvent.getTable());
		if (dataEvent.getTable().equals("t_conducteur")) {
		}
	}
	
	/**
	 * This method initialises this
	 * 
	 */
	public TimsWidget build() {
		this.initialize();
		// On dit à la BDD que nous voulons etre tenu au courant des changements de certaines tables.
		BddTransport.getInstance().addDataListener(this);
			
		// On initialise l'ensemble des données.
		this.load();
		return (this);
	}

	/**
	 * Imprime les conducteurs des listes orange et rouge.
	 */
	public void print () {
		// Orange drivers come first, then red, each in its model's order; one map per driver,
		// keyed by translated column labels, goes to the report.
		ArrayList<Map<String, ?>> drivers = new ArrayList<Map<String, ?>>();
		Vector<Conducteur> list = new Vector<Conducteur>();
		list.addAll(((LMDriver)getListOrange().getModel()).getDrivers());
		list.addAll(((LMDriver)getListRed().getModel()).getDrivers());
		Map<String, Object> map;
		Agence a;
		for (Conducteur d: list) {
			map = new HashMap<String, Object>();
			// A null agency lookup is shown as the translated unknown text.
			a = Agence.find(null, d.getCleAgence());
			map.put(LanguageTranslator.getString("generics.agency"), a == null ? LanguageTranslator.getString("generics.unknown") : a.getDescription());
			map.put(LanguageTranslator.getString("user.firstName"), d.getPrenom());
			map.put(LanguageTranslator.getString("user.lastName"), d.getNom());
			map.put(LanguageTranslator.getString("user.registration"), d.getMatricule());
			map.put(LanguageTranslator.getString("generics.cardNumber"), d.getNumeroCarte());
			// Unlike the list display, no special text replaces STRING_NO_DL here; the raw value
			// goes straight to the converter.
			map.put(LanguageTranslator.getString("generics.last.download"), ConversionTime.dateFromBDDToFrance(d.getDernierChangement(), false, false));
			drivers.add(map);
		}
		// No generator is passed, and the target is on screen; the column layout comes from
		// getDriversDownloadReport.
		Fonctions.tblToReport(CustomReportFactory.getDriversDownloadReport(), null, drivers, "écran");
	}

	/**
	 * This method initializes THIS
	 * Creation of all the components - Initialize Label and Dimension display.
	 *  
	 */
	private void initialize() {
		this.setBorder(this.getBorder("dashboard.driverDownload"));
		this.setLayout(new GridBagLayout());

		// The orange and red thresholds, defaults 15 and 25, only feed the label texts; the lists'
		// contents come from Transport.bdd in load.
		JLabel lblOrange = new JLabel(LanguageTranslator.getString("dashboard.driverAlert1", System.getProperty("driver.orange.threshold", String.valueOf(15))));
		JLabel lblRed = new JLabel(LanguageTranslator.getString("dashboard.driverAlert2", System.getProperty("driver.red.threshold", String.valueOf(25))));
		lblOrange.setHorizontalAlignment(SwingConstants.CENTER);
		lblRed.setHorizontalAlignment(SwingConstants.CENTER);
		// Column 0 holds the orange label and list, column 1 the red ones; the lists share all
		// extra space through weights 1.0.
		this.add(lblOrange, Fonctions.getGridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL , -1,  null));
		this.add(getJspOrange(), Fonctions.getGridBagConstraints (0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH , -1,  null));
		this.add(lblRed, Fonctions.getGridBagConstraints (1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL , -1,  null));
		this.add(getJspRed(), Fonctions.getGridBagConstraints (1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH , -1,  null));
		// Button panel on row 2, below both lists.
		this.add(this.getPnlBtn(),Fonctions.getGridBagConstraints (0, 2, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL , -1,  null));
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return fr.bradevio.component.JPanelButton	
	 */
	private JPanelButton getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanelButton (new JButton[] {this.getBtnDriverDl(),this.getBtnPrint()});
		}
		return pnlBtn;
	}

	/**
	 * This method initializes jspOrange	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspOrange() {
		if (jspOrange == null) {
			jspOrange = new JScrollPane();
			// Zero preferred size so the list length does not set the pane's size; the grid
			// weights split the space between both panes.
			jspOrange.setPreferredSize(new Dimension(0,0));
			jspOrange.setViewportView(getListOrange());
		}
		return jspOrange;
	}

	/**
	 * This method initializes jspRed	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspRed() {
		if (jspRed == null) {
			jspRed = new JScrollPane();
			jspRed.setPreferredSize(new Dimension(0,0));
			jspRed.setViewportView(getListRed());
		}
		return jspRed;
	}

	/**
	 * This method initializes listOrange	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList<String> getListOrange() {
		if (listOrange == null) {
			listOrange = new JList<String>();
			listOrange.setMaximumSize(new Dimension(50,50));
			listOrange.setAutoscrolls(true);
			// Disabled, so entries cannot be selected; the list is for display only.
			listOrange.setEnabled(false);
		}
		return listOrange;
	}

	/**
	 * This method initializes listRed	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList<String> getListRed() {
		if (listRed == null) {
			listRed = new JList<String>();
			listRed.setAutoscrolls(true);
			listRed.setEnabled(false);
		}
		return listRed;
	}

	/**
	 * This method initializes btnDriverDl	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnDriverDl() {
		if (btnDriverDl == null) {
			btnDriverDl = new JButton();
			btnDriverDl.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe"))));
			btnDriverDl.setPreferredSize(new Dimension(35, 35));
			btnDriverDl.setToolTipText(LanguageTranslator.getString("dashboard.driverDownloadMonitoring"));
			btnDriverDl.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new DialogTelechargementDonneesConducteur(MainFrameTransport.getInstance()).setVisible(true);
				}
			});
		}
		return btnDriverDl;
	}

	/**
	 * This method initializes btnPrint 	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton();
			btnPrint.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_print"))));
			btnPrint.setPreferredSize(new Dimension(35, 35));
			btnPrint.setToolTipText(LanguageTranslator.getString("button.driver.print"));
			btnPrint.addActionListener(new ActionListener() { 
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
		// Each call replaces both models with freshly fetched lists, red first, then orange; print
		// reads whichever models are current.
		this.getListRed().setModel(new LMDriver(Transport.bdd.getConducteurRougeList()));
		this.getListOrange().setModel(new LMDriver(Transport.bdd.getConducteurOrangeList()));
	}
	
}
