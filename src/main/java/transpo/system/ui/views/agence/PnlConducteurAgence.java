/*
 * Shows, for one agency and a user-chosen date range, a table with one row per driver and one
 * column per day, holding paid minutes plus a total. The panel is wrapped in a waiting overlay.
 * loadData or the load button start refreshTable, which runs loadTable on a worker thread.
 * loadTable fills the shared date, drivers and data fields, calling fillMap for each driver-day,
 * and the result is then handed to the scroll pane on the Swing event thread. Print and export
 * build a report from the table model and then reload the table.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.component.FriendlyLoad;
import fr.bradevio.component.JFriendlyLoadTable;
import fr.bradevio.component.ui.WaiterLayerUI;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMPrintable2;
import transpo.system.ui.renderer.DriverTableHeaderRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

import transport.report.CustomReportFactory;
import transport.report.generator.DJAgencySynthesis;
import transport.report.generator.DJGenerator;

/**
 * Panel de synthèse mensuelle des conducteurs d'une agence
 */
public class PnlConducteurAgence extends ViewPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Agency whose drivers, services and day links are loaded; replaced through setAgence.
	 */
	private Agence agence = null;
	private GlobalScrollPane jspTable = null;
	private JFriendlyLoadTable tblData = null;
	private JTextField txtDebut = null;
	private JTextField txtFin = null;
	private static final String VIEW_NAME = LanguageTranslator.getString("generics.driver");
	/**
	 * Day labels in dd/MM/yyyy, one per day of the range; used both as table columns and as report
	 * columns in printTbl.
	 */
	Vector<String> date = null;
	Vector<Conducteur> drivers = null;
	/**
	 * One map per driver, in the same order as drivers, keyed by the translated driver label, by
	 * the translated total label, and by day labels with optional _ABS and _COL suffixes.
	 */
	private ArrayList<Map<String, ?>> data = null;
	private JButton btnImprimer = null;
	private JButton btnExport = null;
	private JPanel pnlFilter = null;
	private JButton btnRefresh = null;
	private JPanel pnlBtn = null;
	
	/**
	 * Overlay painted over the whole panel while a load runs; started and stopped on the event
	 * thread by refreshTable.
	 */
	final WaiterLayerUI layerUI = new WaiterLayerUI();
	
	@Override
	public String getViewName() {
		return VIEW_NAME;
	}

	@Override
	public void refresh() {}

	@Override
	public void close() {}

	@Override
	public String getMnemo() {
		return "";
	}

	/**
	 * Stores the agency and builds the components without loading data; the first load happens in
	 * loadData. The constructor also records a visit for this class in the session.
	 */
	public PnlConducteurAgence(Agence agence) {
		super();
		this.agence = agence;
		initialize();
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}
	
	/**
	 * Places the filter row at grid row 0, the table at row 2 and the buttons at row 3. Only the
	 * table gets vertical weight, so it takes the extra height.
	 */
	private void initialize() {
		GridBagConstraints constraintsBtn = new GridBagConstraints();
		constraintsBtn.gridx = 0;
		constraintsBtn.fill = GridBagConstraints.BOTH;
		constraintsBtn.weightx = 1.0D;
		constraintsBtn.gridy = 3;
		GridBagConstraints constraintsFilter = new GridBagConstraints();
		constraintsFilter.gridx = 0;
		constraintsFilter.insets = new Insets(10, 0, 5, 0);
		constraintsFilter.gridy = 0;
		GridBagConstraints constraintsTable = new GridBagConstraints();
		constraintsTable.fill = GridBagConstraints.BOTH;
		constraintsTable.gridy = 2;
		constraintsTable.weightx = 1.0D;
		constraintsTable.weighty = 1.0D;
		constraintsTable.insets = new Insets(5, 5, 5, 5);
		constraintsTable.gridwidth = 1;
		constraintsTable.gridx = 0;
		
		setSize(600, 400);
		setLayout(new GridBagLayout());
		
		JPanel pnlGlobal = new JPanel();
		pnlGlobal.setLayout(new GridBagLayout());
		pnlGlobal.add(getJspTable(), constraintsTable);
		pnlGlobal.add(getPnlFilter(), constraintsFilter);
		pnlGlobal.add(getPnlBtn(), constraintsBtn);
		
		// The content sits inside a JLayer so that layerUI can draw its waiting state over the
		// filter, table and buttons together.
		JLayer<JPanel> jlayer = new JLayer<JPanel>(pnlGlobal, layerUI);
		add(jlayer, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, null));
		
	}

	private GlobalScrollPane getJspTable() {
		if(jspTable == null) {
			jspTable = new GlobalScrollPane(0);
		}
		return jspTable;
	}
	
	private JFriendlyLoadTable getTblData() {
		if(tblData == null) {
			tblData = new JFriendlyLoadTable();
			tblData.setRowHeight(22);
			// With auto-resize off, columns keep their own widths and the scroll pane can scroll
			// sideways when many day columns are present.
			tblData.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tblData.getTableHeader().setDefaultRenderer(new DriverTableHeaderRenderer());      
		}
		return tblData;
	}

	/**
	 * The start field defaults to the first day of the current month; clicking it opens the
	 * calendar picker that writes back into the field.
	 */
	private JTextField getTxtDebut() {
		if(txtDebut == null) {
			txtDebut = new JTextField();
			txtDebut.setPreferredSize(new Dimension(70, 20));
			txtDebut.setText(ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.STRING).toString());
			txtDebut.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDebut());
				}
			});
		}
		return txtDebut;
	}

	/**
	 * The end field defaults to today in dd/MM/yyyy, the same format loadTable parses.
	 */
	private JTextField getTxtFin() {
		if(txtFin == null) {
			txtFin = new JTextField();
			txtFin.setPreferredSize(new Dimension(70, 20));
			txtFin.setText(ConversionTime.dateToString(new Date(), "dd/MM/yyyy"));
			txtFin.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtFin());
				}
			});
		}
		return txtFin;
	}

	/**
	 * Loads only once while load is true; setAgence clears the flag so the next call reloads for
	 * the new agency.
	 */
	@Override
	public void loadData() {
		if(!load) {
			refreshTable();
			load = true;
		}
	}
	
	/**
	 * Each call starts a new thread, so repeated clicks can run several loads at once, all writing
	 * the same fields.
	 */
	private void refreshTable() {
		Thread t = new Thread() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						layerUI.start();
					}
				});
				// invokeLater runs tasks in order, so the table is defined before the overlay's
				// stop task runs. The finally block stops the overlay even if loadTable throws.
				try {
					loadTable(getTblData());
					// The runnable reads drivers, date and data when it executes, after loadTable
					// has assigned them on this worker thread.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							getJspTable().defineTable(getTblData(), drivers, date, data);
						}
					});
				} finally {
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							layerUI.stop();
						}
					});
				}
			}
		};
		t.start();
	}

	/**
	 * Charge les données nécessaires à la table
	 */
	private void loadTable(FriendlyLoad toUpdate) { 
		// Walks drivers, services and day links together, consuming service and day-link entries
		// from the front of their lists only while the head entry belongs to the current driver
		// and date. This relies on both lists being ordered by driver, in the same order as
		// drivers, and then by day. If the range is reversed, the method returns after the error
		// message, and date, drivers and data keep their previous values.
		Transport.ps.startOperation();
		Date begin = ConversionTime.stringToDate(getTxtDebut().getText(), "dd/MM/yyyy") ; 
		Date end = ConversionTime.stringToDate(getTxtFin().getText(), "dd/MM/yyyy");
		if(begin.after(end)) {
			MessageSystemManager.error(
					MainFrameTransport.getInstance(), 
					LanguageTranslator.getString("monitoring.dateError"), 
					LanguageTranslator.getString("message.inputError"));
			return;
		}
		date = getDateVector(ConversionTime.dateToString(begin, "dd/MM/yyyy"), ConversionTime.dateToString(end, "dd/MM/yyyy"));
		drivers = Conducteur.loadList(agence.getCleAgence());
		data = new ArrayList<Map<String,?>>();
		Vector<Service> tmpS = Service.getService(agence.getCleAgence(), 0, begin, end);
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(agence.getCleAgence(), 0, begin, end);

		// The logged counts are taken before any entries are consumed from the lists.
		TimsLogger.debug("#PCA.loadTable()# " + drivers.size() + " conducteurs, " + tmpS.size() + " services, " + tmpL.size() + " jours");
		
		int defaultDayLength = 0;
		TypeContrat currentContract = null;
		Vector<LienJourConducteur> ljc = new Vector<LienJourConducteur>();
		
		for(int x=0; x<drivers.size(); x++) {
			int total = 0;
			Conducteur currentDriver = drivers.get(x);
			
			HashMap<String, Object> driverData = new HashMap<String, Object>();
			data.add(driverData);
			driverData.put(LanguageTranslator.getString("generics.driver"), 
					currentDriver.getNom() + " " + currentDriver.getPrenom());
			boolean requirements = true;
			try {
				TimsLogger.debug("#PCA.loadTable()# C'est le début du conducteur " + currentDriver.getNom()
						+ " (" + currentDriver.getCleConducteur() + ")");
				currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
			} catch (TypeContratNotFoundException ex) {
				requirements = false;
				TimsLogger.debug("#PCA.loadTable()# unable to retrieve contract type " + currentDriver
						.getCleTypeContrat() + " driver " + currentDriver.getNom());
				if(Transport.debug >= 1)
					ex.printStackTrace();
			}
			
			// Only when this system property is "1" does the contract's daily value become the
			// default day length passed to fillMap; otherwise it stays 0.
			if(System.getProperty("contract_day_length_reference", "0").equals("1")) {
				defaultDayLength = currentContract != null ? currentContract.getDailyValue() : 0;
			}
			
			Vector<GlobalCalendarDay> tmpC = null;
			// A calendar id of 0 means the driver has no calendar days to merge.
			if(currentDriver.getCalendarId() != 0) { 
				tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
			}

			// These flags switch off the service or day-link checks for the rest of the driver's
			// days once the head entry belongs to another driver.
			boolean serviceLeft = true;
			boolean ljcLeft = true;
			
			for(Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
				if(Transport.debug >= 2)
					TimsLogger.debug("#PCA.loadTable()# (" + currentDriver.getCleConducteur() + ") " + 
							ConversionTime.dateToString(day, "dd/MM/yyyy"));

				Service s = null;
				Service second = null;
				// The same vector is reused for every day; fillMap reads it before the next clear.
				ljc.clear();
				
				//S'occupe des services
				if(serviceLeft && tmpS.size() != 0) { 
					if(tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) {
						//C'est qu'il n'y a plus de service à traiter
						serviceLeft = false;
						if(Transport.debug >= 2)
							TimsLogger.debug("#PCA.loadTable()# endOfService (no more service)");
						tmpS.get(0).affiche();						
					} else if(day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate()
							.substring(0, 10), "yyyy-MM-dd"))) { 
						s = tmpS.get(0);
						tmpS.remove(0);
						// At most two services per driver and day are kept; any further one on the
						// same date is passed over so that later days still match.
						while(tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate()
								.substring(0, 10), "yyyy-MM-dd")) && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()) {
							if(Transport.debug >= 2)
								TimsLogger.debug("#aac.process# 2 services sur le même jour ");
							tmpS.get(0).affiche();
							// second keeps only the first extra service of the day.
							if(second == null) second = tmpS.get(0);
							tmpS.remove(0);
						}
					}
				}
				
				//S'occupe des jours
				if(ljcLeft && tmpL.size() != 0) {
					if(tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
						//C'est qu'il n'y a plus de jours à traiter
						ljcLeft = false;
						TimsLogger.debug("#PCA.loadTable()# endOfLjc (" + tmpL.get(0).getCleConducteur() + ")");							
					} else {
						// Every day link of this driver on this exact date is moved into ljc, so a
						// day can carry several day types.
						while(tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0)
								.getCleConducteur() == currentDriver.getCleConducteur()) {
							ljc.add(tmpL.get(0));
							tmpL.remove(0);
						}
					}
				}
				
				//Gère les jours du calendrier
				if(tmpC != null) {
					// At most one calendar entry is taken per day. It is removed from tmpC, so
					// later days scan a shorter list.
					for(int y=0; y<tmpC.size(); y++) {
						if(day.equals(tmpC.get(y).getDate())) {
							LienJourConducteur toAdd = new LienJourConducteur();
							toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
							if(Transport.debug >= 2)
								TimsLogger.debug("from calendar : ");
							toAdd.affiche();
							
							ljc.add(toAdd);
							tmpC.remove(y);
							break;
						}
					}
				}
				
				// Days with neither a service nor a day link get no key at all in driverData,
				// rather than a 0.
				if(s == null && (ljc == null || ljc.size() == 0)) {
					TimsLogger.debug("#PCA.loadTable()# aucune données");
				} else {
					total += fillMap(currentDriver, driverData, day, s, second, ljc, defaultDayLength);
				}
			}
			TimsLogger.debug("#PCA.loadTable()# C'est la fin du conducteur " + currentDriver.getNom());
			// The total is the sum of the values that fillMap returned for this driver's days.
			driverData.put(LanguageTranslator.getString("generics.total"), total);
		}
		TimsLogger.info("#PnlConducteurAgence.loadTable# data contient " + data.size() + " entrées");

		Transport.ps.endOperation(PerformanceScanner.READING, "driver table");	
	}
	
	/**
	 * Does not reload by itself; the next loadData call does.
	 */
	public void setAgence(Agence current) {
		this.agence = current;
		load = false;
	}

	/**
	 * Charge la map en renvoyant le temps de travail, cette méthode prend en compte les types de jours
	 * @param s service s'effectuant le jour
	 * @param second second service s'effectuant le jour
	 * @param defaultDayLength la durée standard d'une journée, permet de régler les problèmes des jours ne pouvant 
	 * pas avoir une durée précisée (comme les arrêts maladie ou férié); 0 pour ignorer
	 */
	public int fillMap(Conducteur driver, HashMap<String, Object> toFill, Date toAdd, Service s, Service second, 
			Vector<LienJourConducteur> l, int defaultDayLength) {
		// Returns the minutes for one driver-day and stores them under the day label. For example,
		// services of 300 and 120 give 420. A day link of 480 whose type generates time adds up to
		// 900, or replaces the value to give 480 when the service counts as included. If a day
		// type lookup fails, the remaining links are skipped, but the value and codes gathered so
		// far are still stored.
		TimsLogger.debug("#ServiceSynthese.process()# on ajoute ");
		if(s != null)
			s.affiche();
		if(l != null && l.size()!= 0)
			l.get(0).affiche();
		
		int remuneration = s != null ? s.getService() : 0;
		remuneration += second != null ? second.getService() : 0;
		
		int color = 0;
		String designation = "";
		try {
			if(l != null && l.size() != 0) {
				for(LienJourConducteur ljc : l) {
					JourType dayType = JourType.getDayType(ljc.getCleJourType());
					int length = 0;
					if(dayType.shouldPay(driver, ljc.getDateJour())) {
						length = ljc.getDuree(defaultDayLength);
						
						// Service counts as included when the day type allows it and either the
						// link type is 2 or the company system property matches a given value and
						// the link lasts at least 420 minutes.
						boolean serviceIncluded = dayType.isServiceIncluded() && 
							(ljc.getType() == 2 || 
								System.getProperty("company", "PGH").equals("salvesen") &&
								ljc.getDuree(defaultDayLength) >= 420);
						dayType.isPaid();

						if(dayType.isGenerateHS()) { //remune s'il est généré du temps
							if(serviceIncluded) {
								remuneration = length;
							} else {
								remuneration += length;
							}
						}
					} 
					// Codes of all day links are collected, even unpaid ones, while the colour
					// ends up as that of the last link.
					designation += ", " + dayType.getCode();
					color = dayType.getColor();
				}
			}
		} catch(DayTypeNotFoundException ex) {
			TimsLogger.warn("#PCA.fillMap# DayType " + l.get(0).getCleJourType() + " not found");
		}
		
		
		String date = ConversionTime.dateToString(toAdd, "dd/MM/yyyy");
		toFill.put(date, remuneration);
		if(!designation.equals("")) {
			// substring(2) drops the leading ", " added before the first code.
			toFill.put(date + "_ABS", designation.substring(2));
			toFill.put(date + "_COL", color);
		}
		return remuneration;
	}
	
	/**
	 * Calcule la liste des dates à invoquer selon l'intervalle demandé par l'utilisateur
	 */
	private Vector<String> getDateVector(String dateDebut, String dateFin) {
		// Adds one day at a time from the start string until it equals the end string, so a start
		// three days before the end gives four labels. The end must not be before the start;
		// loadTable checks this first.
		Vector<String> tmp = new Vector<String>();
		tmp.add(dateDebut);
		while(!dateDebut.equals(dateFin)) {
			dateDebut = ConversionTime.addDay(dateDebut, "dd/MM/yyyy", 1);
			tmp.add(dateDebut);
		}
		return tmp;
	}
	
	private void printTbl(String out) {
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("agency.synthesis"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultAgencySynthesisColumn(date);
		cr.setColumn(columns);
		cr.updateProperty("OUT", out);
		cr.updateProperty("TEMPLATE", DJGenerator.LANDSCAPE_TEMPLATE);
		// Uses resolution 0 for the xls export and 1 for printing.
		if(out.equals("xls"))
			cr.updateProperty("RESOLUTION", String.valueOf(0));
		else {
			cr.updateProperty("RESOLUTION", String.valueOf(1));
		}
		cr.updateProperty("AGENCE", agence.getDescription());
		// Report rows come from the table model as it is now, so they match what the last load
		// displayed.
		Fonctions.tblToReport(cr, new DJAgencySynthesis(), ((TMPrintable2)getTblData().getModel()).getData(), out);
	}

	private JButton getBtnImprimer() {
		if(btnImprimer == null) {
			btnImprimer = new JButton();
			btnImprimer.setText(LanguageTranslator.getString("button.print"));
			btnImprimer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// After printing, the table is loaded again from the current date fields.
					printTbl("imprimer");
					refreshTable();
				}
			});
		}
		return btnImprimer;
	}

	private JButton getBtnExport() {
		if(btnExport == null) {
			btnExport = new JButton();
			btnExport.setText(LanguageTranslator.getString("button.export"));
			btnExport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same as printing, but with xls output, followed by a reload.
					printTbl("xls");
					refreshTable();
				}
			});
		}
		return btnExport;
	}

	private JPanel getPnlFilter() {
		if(pnlFilter == null) {
			GridBagConstraints constraintsRefresh = new GridBagConstraints();
			constraintsRefresh.gridx = 3;
			constraintsRefresh.gridy = 0;
			GridBagConstraints constraintsFin = new GridBagConstraints();
			constraintsFin.fill = GridBagConstraints.BOTH;
			constraintsFin.gridx = 2;
			constraintsFin.gridy = 0;
			constraintsFin.weightx = 1.0D;
			constraintsFin.weighty = 1.0D;
			constraintsFin.insets = new Insets(0, 5, 0, 5);
			GridBagConstraints constraintsDebut = new GridBagConstraints();
			constraintsDebut.fill = GridBagConstraints.BOTH;
			// RELATIVE places the start field first in the row, before the end field at column 2
			// and the load button at column 3.
			constraintsDebut.gridx = GridBagConstraints.RELATIVE;
			constraintsDebut.gridy = GridBagConstraints.RELATIVE;
			constraintsDebut.weightx = 1.0D;
			constraintsDebut.insets = new Insets(0, 0, 0, 0);
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.add(getTxtDebut(), constraintsDebut);
			pnlFilter.add(getTxtFin(), constraintsFin);
			pnlFilter.add(getBtnRefresh(), constraintsRefresh);
		}
		return pnlFilter;
	}

	private JButton getBtnRefresh() {
		if(btnRefresh == null) {
			btnRefresh = new JButton();
			btnRefresh.setText(LanguageTranslator.getString("button.load"));
			btnRefresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reloads on every click, even if loadData has already loaded once.
					refreshTable();
				}
			});
		}
		return btnRefresh;
	}

	private JPanel getPnlBtn() {
		if(pnlBtn == null) {
			GridBagConstraints constraintsExport = new GridBagConstraints();
			constraintsExport.insets = new Insets(0, 0, 5, 0);
			GridBagConstraints constraintsImprimer = new GridBagConstraints();
			constraintsImprimer.insets = new Insets(0, 0, 5, 5);
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnImprimer(), constraintsImprimer);
			pnlBtn.add(getBtnExport(), constraintsExport);
		}
		return pnlBtn;
	}

}
