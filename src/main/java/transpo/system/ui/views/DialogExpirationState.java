/*
 * Shows expiry states in a tabbed dialog: drivers' document expiries, drivers' next obligations (a
 * tab added only at HR licence level), vehicles' next interventions and company cards. Each widget
 * is built lazily by its getter on first call and reused afterwards. initialize builds the whole
 * content pane first, then runs reloadObligation and reloadIntervention, which read the date and
 * type filters and install a fresh TableSorter-wrapped model with its renderer. The driver and
 * company tables load their data once, when they are created; the obligation and vehicle tables
 * are rebuilt each time a reload button is pressed. Print and export buttons turn the current
 * sorter data into a custom report, and a double click on a vehicle cell can insert an
 * intervention and update that cell.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.TableSorter;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CompanyCard;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMCompanyCardExpiration;
import transpo.system.ui.modele.TMDriverExpiration;
import transpo.system.ui.modele.TMInterventionState;
import transpo.system.ui.modele.TMObligationState;
import transpo.system.ui.renderer.CompanyCardStateRenderer;
import transpo.system.ui.renderer.DriverStateRenderer;
import transpo.system.ui.renderer.InterventionStateRenderer;
import transpo.system.ui.renderer.ObligationStateRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.ui.calendrier.JCalendrier;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGeneratorColoredCellStyle;
import transport.report.generator.DJGeneratorWithDateStyle;

/**
 * Every widget lives in a field that stays null until its getter runs. Code should go through the
 * getters rather than the fields, unless the getter has surely run just before.
 */
public class DialogExpirationState extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlChoix = null;
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;
	private JTabbedPane pnlTbl;
	private JPanel pnlDriver = null;
	private JScrollPane jspDriver = null;
	private JTable tblDriver = null;
	private JCheckBox cbFimo = null;
	private JCheckBox cbMedical = null;
	private JCheckBox cbLicenseMedical = null;
	private JCheckBox cbCard = null;
	private JCheckBox cbAdr = null;
	private JCheckBox cbCaces = null;
	private JButton btnPrintDriver = null;
	private JButton btnExportDriver = null;
	private JPanel pnlVehicle = null;
	private JScrollPane jspVehicle = null;
	private JTable tblVehicle = null;
	private JButton btnPrintVehicle = null;
	private JButton btnExportVehicle = null;
	private JPanel pnlCompany = null;
	private JScrollPane jspCompany = null;
	private JTable tblCompany = null;
	private JButton btnPrintCompany = null;
	private JPanel pnlFiltersNewDriver = null;
	private JPanel pnlNewDriver = null;
	private JScrollPane jspNewDriver = null;
	private JTable tblNewDriver = null;
	private JButton btnPrintNewDriver = null;
	private JButton btnExportNewDriver = null;
	private JButton btnReloadObligation = null;
	private JMultiListBox mbObligation = null;
	// The obligation types the driver table was last loaded with, its columns.
	private Vector<EmployeeObligationType> shownObligation = null;
	private JTextField txtEndObligation = null;
	private JTextField txtBeginObligation = null;
	private JPanel pnlFiltersVehicle = null;
	private JButton btnReloadIntervention = null;
	private JMultiListBox mbIntervention = null;
	private JTextField txtEndIntervention = null;
	private JTextField txtBeginIntervention = null;

	
	/**
	 * Logs the call, then does the normal Swing disposal. The quit button closes the dialog
	 * through here, and so does the save button after enregistrer.
	 */
	public void dispose() {
		TimsLogger.verbose("#DialogTypeJournee.dispose()#");
		super.dispose();
	}
	
	/**
	 * The owner frame goes to JDialog. After the widgets are built, the dialog's class name is
	 * passed to the session's addVisit. Nothing here makes the dialog visible, so the caller must
	 * show it.
	 */
	public DialogExpirationState(Frame proprio) {
		super(proprio);
		TimsLogger.verbose("#DialogTypeJournee()#");
		initialize();
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}

	/**
	 * The order matters. The fixed 800x600 size is set before setLocationRelativeTo, so the dialog
	 * is centred over the owner at its final size. setContentPane builds every tab before the two
	 * reloads. reloadObligation runs even when the obligation tab is not added, so its filter
	 * fields and table are still created and loaded, just never shown.
	 */
	private void initialize() {
		this.setSize(800, 600);
		this.setTitle(LanguageTranslator.getString("generics.state"));
		this.setContentPane(getJContentPane());
		this.setLocationRelativeTo(getParent());
		reloadObligation();
		reloadIntervention();
	}

	/**
	 * Lays out two areas in a GridBagLayout. The tabbed pane gets weight 1.0 both ways and fill
	 * BOTH, so it takes all the spare space. The button bar is placed at gridy 2 with no vertical
	 * weight, so it keeps its preferred height.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.weightx = 1.0;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.weighty = 1.0D;
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.weighty = 0.0D;
			gridBagConstraints7.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints7.gridy = 2;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlChoix(), gridBagConstraints7);
			jContentPane.add(getPnlTbl(), gridBagConstraints5);
		}
		return jContentPane;
	}

	/**
	 * The tab order is driver, obligations, vehicle, company. The obligations tab exists only when
	 * LicenceManager.isHRLevel() is true at the moment the pane is built. Without it, the vehicle
	 * and company tabs sit one index lower.
	 */
	private JTabbedPane getPnlTbl() {
		if (pnlTbl == null) {
			pnlTbl = new JTabbedPane();
			pnlTbl.addTab(LanguageTranslator.getString("generics.driver"), null, getPnlDriver(), null);
			if(LicenceManager.isHRLevel()) {
				pnlTbl.addTab(LanguageTranslator.getString("generics.driverObligation"), null, getPnlNewDriver(), null);
			}
			pnlTbl.addTab(LanguageTranslator.getString("generics.vehicle"), null, getPnlVehicle(), null);
			pnlTbl.addTab(LanguageTranslator.getString("generics.company"), null, getPnlCompany(), null);
		}
		return pnlTbl;
	}

	/**
	 * This method initializes pnlChoix	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlChoix() {
		// Quit goes in column 0 and save in column 3 of the same row. Both have weightx 1.0, so
		// the spare width is split between them and they sit apart at opposite sides.
		if (pnlChoix == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 3;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridy = 1;
			pnlChoix = new JPanel();
			pnlChoix.setLayout(new GridBagLayout());
			pnlChoix.add(getBtnEnregistrer(), gridBagConstraints2);
			pnlChoix.add(getBtnQuitter(), gridBagConstraints4);
		}
		return pnlChoix;
	}

	/**
	 * This method initializes btnEnregistrer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnEnregistrer() {
		// The button starts disabled. When enabled, its action calls enregistrer and then disposes
		// the dialog whatever that call returns.
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setEnabled(false);
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					enregistrer();
					dispose();
				}
			});
		}
		return btnEnregistrer;
	}

	public boolean enregistrer() {
		return true;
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
			btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes cbMedical	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbMedical() {
		if (cbMedical == null) {
			cbMedical = new JCheckBox();
			// Every box starts checked because every column of a newly created table is visible,
			// so the box state and the column state agree from the start.
			cbMedical.setSelected(true);
			cbMedical.setText(LanguageTranslator.getString("user.medicalExam"));
			cbMedical.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The column is found by its header text, which is the same translated string
					// as this box's label, so the TMDriverExpiration header must match it exactly.
					// JTable.getColumn throws IllegalArgumentException when no column has that
					// identifier.
					TableColumn aColumn = getTblDriver().getColumn(LanguageTranslator.getString("user.medicalExam"));
					if(getCbMedical().isSelected()) 
						Fonctions.showColumn(aColumn);
					else
						Fonctions.hideColumn(aColumn);
				}
			});
		}                                      
		return cbMedical;
	}

	/**
	 * This method initializes cbLicenseMedical	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbLicenseMedical() {
		if (cbLicenseMedical == null) {
			cbLicenseMedical = new JCheckBox();
			cbLicenseMedical.setSelected(true);
			cbLicenseMedical.setText(LanguageTranslator.getString("driver.licenceMedicalExam"));
			cbLicenseMedical.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Works like the medical box, keyed on driver.licenceMedicalExam. Only the
					// TableColumn is passed on, so the model itself is left as it is. This box's
					// state is also the third flag driverPrint passes for the report columns.
					TableColumn aColumn = getTblDriver().getColumn(LanguageTranslator.getString("driver.licenceMedicalExam"));
					if(getCbLicenseMedical().isSelected()) 
						Fonctions.showColumn(aColumn);
					else
						Fonctions.hideColumn(aColumn);
				}
			});
		}
		return cbLicenseMedical;
	}

	/**
	 * This method initializes cbCard	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbCard() {
		if (cbCard == null) {
			cbCard = new JCheckBox();
			cbCard.setSelected(true);
			cbCard.setText(LanguageTranslator.getString("generics.card"));
			cbCard.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The same header lookup, keyed on generics.card. Its state is the second flag
					// that driverPrint hands to getDefaultDriverExpirationStateColumn, so the
					// printed columns follow these boxes.
					TableColumn aColumn = getTblDriver().getColumn(LanguageTranslator.getString("generics.card"));
					if(getCbCard().isSelected()) 
						Fonctions.showColumn(aColumn);
					else
						Fonctions.hideColumn(aColumn);
				}
			});
		}
		return cbCard;
	}

	/**
	 * This method initializes cbAdr	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbAdr() {
		if (cbAdr == null) {
			cbAdr = new JCheckBox();
			cbAdr.setSelected(true);
			cbAdr.setText(LanguageTranslator.getString("driver.adr"));
			cbAdr.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The same header lookup, keyed on driver.adr. Its state is the fifth flag in
					// driverPrint.
					TableColumn aColumn = getTblDriver().getColumn(LanguageTranslator.getString("driver.adr"));
					if(getCbAdr().isSelected()) 
						Fonctions.showColumn(aColumn);
					else
						Fonctions.hideColumn(aColumn);
				}
			});
		}
		return cbAdr;
	}
	

	/**
	 * This method initializes cbCaces	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbCaces() {
		if (cbCaces == null) {
			cbCaces = new JCheckBox();
			cbCaces.setSelected(true);
			cbCaces.setText(LanguageTranslator.getString("driver.caces"));
			cbCaces.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The same header lookup, keyed on driver.caces. Its state is the sixth and
					// last flag in driverPrint.
					TableColumn aColumn = getTblDriver().getColumn(LanguageTranslator.getString("driver.caces"));
					if(getCbCaces().isSelected()) 
						Fonctions.showColumn(aColumn);
					else
						Fonctions.hideColumn(aColumn);
				}
			});
		}
		return cbCaces;
	}
	/**
	 * This method initializes cbFimo	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbFimo() {
		if (cbFimo == null) {
			cbFimo = new JCheckBox();
			cbFimo.setSelected(true);
			cbFimo.setText(LanguageTranslator.getString("driver.fimoFco"));
			cbFimo.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The same header lookup, keyed on driver.fimoFco. Its state is the first flag
					// in driverPrint, although on screen this box sits top left.
					TableColumn aColumn = getTblDriver().getColumn(LanguageTranslator.getString("driver.fimoFco"));
					if(getCbFimo().isSelected()) 
						Fonctions.showColumn(aColumn);
					else
						Fonctions.hideColumn(aColumn);
				}
			});
		}
		return cbFimo;
	}
	/**
	 * This method initializes pnlNewDriver	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlNewDriver() {
		// Places the filter bar on top, the table in the middle with all the extra height, and
		// print then export on the bottom row. The vehicle tab uses the same arrangement.
		if (pnlNewDriver == null) {
			pnlNewDriver = new JPanel();
			pnlNewDriver.setLayout(new GridBagLayout());
			
			pnlNewDriver.add(getPnlFiltersNewDriver(),
					Fonctions.getGridBagConstraints(0,0,1,2,1.0D,0.0D,1,-1,new Insets(5, 5, 5, 5)));
			pnlNewDriver.add(getJspNewDriver(),
					Fonctions.getGridBagConstraints(0,1,1,2,1.0D,1.0D,1,-1,new Insets(5, 5, 5, 5)));
			pnlNewDriver.add(getBtnPrintNewDriver(),
					Fonctions.getGridBagConstraints(0,2,1,1,1.0D,0.0D,-1,GridBagConstraints.EAST,new Insets(0, 0, 5, 5)));
			pnlNewDriver.add(getBtnExportNewDriver(),
					Fonctions.getGridBagConstraints(1,2,1,1,0.0D,0.0D,-1,GridBagConstraints.EAST,new Insets(0, 0, 5, 5)));
		}
		return pnlNewDriver;
	}

	/**
	 * This method initializes pnlFiltersNewDriver	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlFiltersNewDriver() {
		if (pnlFiltersNewDriver == null) {
			pnlFiltersNewDriver = new JPanel();
			pnlFiltersNewDriver.setLayout(new GridBagLayout());
			pnlFiltersNewDriver
			.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"),
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 12),
							new Color(51, 51, 51)));
			
			// on crée deux labels de plages du pnlFiltersNewDriver			
			JLabel begin = new JLabel(LanguageTranslator.getString("generics.begin"));
			JLabel end = new JLabel(LanguageTranslator.getString("generics.end"));
			
			// Type d'obligation
			JLabel obl= new JLabel(LanguageTranslator.getString("generics.driverObligation"));
			
			pnlFiltersNewDriver.add(begin,
					Fonctions.getGridBagConstraints(0,0,1,1,0.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
			pnlFiltersNewDriver.add(getTxtBeginObligation(),
					Fonctions.getGridBagConstraints(1,0,1,1,1.0D,1.0D,GridBagConstraints.HORIZONTAL,-1,new Insets(5, 5, 5, 5)));
			pnlFiltersNewDriver.add(end,
					Fonctions.getGridBagConstraints(2,0,1,1,0.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
			pnlFiltersNewDriver.add(getTxtEndObligation(),
					Fonctions.getGridBagConstraints(3,0,1,1,1.0D,1.0D,GridBagConstraints.HORIZONTAL,-1,new Insets(5, 5, 5, 5)));	
			
			pnlFiltersNewDriver.add(obl,
					Fonctions.getGridBagConstraints(4,0,1,1,0.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
			pnlFiltersNewDriver.add(getMbObligation(),
					Fonctions.getGridBagConstraints(5,0,1,1,1.0D,1.0D,GridBagConstraints.HORIZONTAL,-1,new Insets(5, 5, 5, 5)));	
			
			// bouton de rafraichissement
			pnlFiltersNewDriver.add(getBtnReloadObligation(),
					Fonctions.getGridBagConstraints(6,0,1,1,1.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
					
		}
		return pnlFiltersNewDriver;
	}

	/**
	 * This method initializes btnReloadObligation	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnReloadObligation() {
		if (btnReloadObligation == null) {
			btnReloadObligation = new JButton();
			// The icon path is read from the application's resource strings and loaded through the
			// class loader. getResource returns null when no such resource is on the classpath.
			btnReloadObligation.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
			btnReloadObligation.setPreferredSize(new Dimension(25,25));
			btnReloadObligation.setToolTipText(LanguageTranslator.getString("button.load"));
			btnReloadObligation.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reloadObligation();
				}
			});
		}
		return btnReloadObligation;
	}

	/**
	 * Recharge le tableau des obligations des conducteurs selon les filtres.
	 */
	private void reloadObligation() {
		// An empty field gives a null bound. Any other text goes through
		// ConversionTime.stringToDateFr. When both bounds are null, the branch below lists every
		// driver.
		Date begin = (getTxtBeginObligation().getText().equals(""))?null:ConversionTime.stringToDateFr(getTxtBeginObligation().getText());
		Date end = (getTxtEndObligation().getText().equals(""))?null:ConversionTime.stringToDateFr(getTxtEndObligation().getText());
		Vector<Conducteur> drivers = new Vector<Conducteur>();
		// Every last obligation from loadLastList(0, 0) goes through Fonctions.getNextObligation
		// with the two bounds. The resulting nexts is used to pick drivers and is also handed
		// whole to the table model.
		Vector<EmployeeObligation> nexts = Fonctions.getNextObligation(EmployeeObligation.loadLastList(0, 0),true,begin,end);
		TimsLogger.debug(new StringBuilder("#DialogExpirationState.reloadObligation# ")
			.append(nexts.size())
			.append(" prochaines obligations entre le ")
			.append(begin)
			.append(" et ")
			.append(end).toString());
		// With at least one bound set, only drivers who have an obligation in nexts are listed,
		// each once and in the order first met. For example, obligations for driver ids 4, 4 and 9
		// give two rows, 4 then 9. The contains check relies on Conducteur equality. With no
		// bound, every driver from Conducteur.loadList is listed, even one with nothing in nexts.
		if(begin!= null||end!=null) {
			for(EmployeeObligation next : nexts) {
				try {
					Conducteur driver = Conducteur.getDriver(null, next.getDriverId());
					if(!drivers.contains(driver))
						drivers.add(driver);
				} catch (DriverNotFoundException e) {
					// A driver id with no matching driver is printed to stderr and skipped, so its
					// obligations get no row.
					e.printStackTrace();
				}
			}	
		} else {
			drivers = Conducteur.loadList();
		}
		
		// The selection is read only here, at reload time. Ticking types in the list box changes
		// neither the table nor the printed columns until reload is pressed.
		shownObligation = getMbObligation().getSelectedItems();
		TableSorter sorter = new TableSorter(
				new TMObligationState(
						drivers, shownObligation,nexts));
		// Each reload replaces the model with a new sorter. By default setModel rebuilds the
		// table's columns, so the header link and the renderer setup below follow it every time,
		// in this order.
		getTblNewDriver().setModel(sorter);
		// The field was set by the getTblNewDriver call just above, so it is not null here.
		sorter.setTableHeader( tblNewDriver.getTableHeader() );
		ObligationStateRenderer.initialize(tblNewDriver);
	}

	/**
	 * This method initializes mbObligation	
	 * 	
	 * @return fr.bradevio.component.JMultiListBox	
	 */
	private JMultiListBox getMbObligation() {
		if (mbObligation == null) {
			mbObligation = new JMultiListBox<EmployeeObligationType>();
			mbObligation.setPreferredSize(new Dimension(100,25));
			// The options are the types from EmployeeObligationType.loadList(false), loaded once
			// when the box is built. Types added later appear only in a newly opened dialog.
			mbObligation.setModel(new MultiListBoxModel<EmployeeObligationType>(EmployeeObligationType.loadList(false),true));
		}
		return mbObligation;
	}

	/**
	 * This method initializes txtEndObligation	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtEndObligation() {
		if (txtEndObligation == null) {
			txtEndObligation = new JTextField();
			// Unlike the intervention date fields, this one stays editable, so a date can be typed
			// or picked. A click opens the calendar through Fonctions.afficheCalendrier, which is
			// given this field. Typed text is parsed only when reloadObligation runs.
			txtEndObligation.setPreferredSize(new Dimension(0,20));
			txtEndObligation.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {    
					Fonctions.afficheCalendrier(getTxtEndObligation());				
				}
			});
		}
		return txtEndObligation;
	}

	/**
	 * This method initializes txtBeginObligation	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtBeginObligation() {
		if (txtBeginObligation == null) {
			txtBeginObligation = new JTextField();
			// Mirrors the end field. Only reloadObligation reads its text, as the begin bound.
			txtBeginObligation.setPreferredSize(new Dimension(0,20));
			txtBeginObligation.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {    
					Fonctions.afficheCalendrier(getTxtBeginObligation());				
				}
			});
		}
		return txtBeginObligation;
	}
	/**
	 * This method initializes jspNewDriver	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspNewDriver() {
		if (jspNewDriver == null) {
			jspNewDriver = new JScrollPane();
			// Wrapping the table in the scroll pane means that asking for the scroll pane also
			// creates the table.
			jspNewDriver.setViewportView(getTblNewDriver());
		}
		return jspNewDriver;
	}

	/**
	 * This method initializes tblNewDriver	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblNewDriver() {
		if (tblNewDriver == null) {
			// The table is created with no model of its own. reloadObligation gives it one, and
			// initialize makes the first such call. Auto resize is off, so the per-type columns
			// keep their widths and the pane scrolls sideways instead.
			tblNewDriver = new JTable();
			tblNewDriver.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		return tblNewDriver;
	}

	/**
	 * This method initializes btnPrintNewDriver	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrintNewDriver() {
		if (btnPrintNewDriver == null) {
			btnPrintNewDriver = new JButton();
			btnPrintNewDriver.setText(LanguageTranslator.getString("button.print"));
			btnPrintNewDriver.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The literal picks the report output inside Fonctions.tblToReport. The print
					// buttons pass "imprimer" and the export buttons pass "xls".
					newDriverPrint("imprimer");
				}
			});
		}
		return btnPrintNewDriver;
	}

	/**
	 * This method initializes btnExportNewDriver	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnExportNewDriver() {
		if (btnExportNewDriver == null) {
			btnExportNewDriver = new JButton();
			btnExportNewDriver.setText(LanguageTranslator.getString("button.export"));
			btnExportNewDriver.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Uses the same report path as print, with the "xls" output type.
					newDriverPrint("xls");
				}
			});
		}
		return btnExportNewDriver;
	}
	/**
	 * This method initializes pnlDriver	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDriver() {
		// The checkboxes form two rows of three: fimo, card and adr on top, then medical, licence
		// medical and caces below. Only the top row's constraints carry weightx 1.0, which spreads
		// the three columns across the panel.
		if (pnlDriver == null) {
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 2;
			gridBagConstraints15.anchor = GridBagConstraints.WEST;
			gridBagConstraints15.gridy = 1;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 2;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.gridy = 0;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.gridy = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.gridy = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints11.gridy = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints = Fonctions.getGridBagConstraints(0,3,1,4,1.0D,1.0D,GridBagConstraints.BOTH,-1,new Insets(5, 5, 5, 5));
			GridBagConstraints gridBagConstraints1 = Fonctions.getGridBagConstraints(2,4,1,1,0.0D,0.0D,-1,GridBagConstraints.EAST,new Insets(0, 0, 5, 5));
			GridBagConstraints gridBagConstraints6 = Fonctions.getGridBagConstraints(3,4,1,1,0.0D,0.0D,-1,GridBagConstraints.EAST,new Insets(0, 0, 5, 5));
			
			pnlDriver = new JPanel();
			pnlDriver.setLayout(new GridBagLayout());
			// The table sits below the checkbox rows. The print and export buttons use
			// Fonctions.getGridBagConstraints, so their exact placement follows that helper's
			// argument order.
			pnlDriver.add(getJspDriver(), gridBagConstraints);
			pnlDriver.add(getCbFimo(), gridBagConstraints10);
			pnlDriver.add(getCbMedical(), gridBagConstraints11);
			pnlDriver.add(getCbLicenseMedical(), gridBagConstraints12);
			pnlDriver.add(getCbCard(), gridBagConstraints13);
			pnlDriver.add(getBtnPrintDriver(), gridBagConstraints1);
			pnlDriver.add(getBtnExportDriver(), gridBagConstraints6);
			pnlDriver.add(getCbAdr(), gridBagConstraints14);
			pnlDriver.add(getCbCaces(), gridBagConstraints15);
		}
		return pnlDriver;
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
			// Unlike the obligation and vehicle tables, this one loads its data here, once, from
			// Conducteur.loadList. It is never reloaded, so columns hidden through the checkboxes
			// stay hidden until the dialog closes.
			tblDriver = new JTable();
			tblDriver.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableSorter sorter = new TableSorter(
					new TMDriverExpiration(Conducteur.loadList()));
			tblDriver.setModel(sorter);
			// Links the sorter to this table's header, as every table in the dialog does right
			// after setModel.
			sorter.setTableHeader( tblDriver.getTableHeader() );
			DriverStateRenderer.initialize(tblDriver);
		}
		return tblDriver;
	}

	/**
	 * This method initializes btnPrintDriver	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrintDriver() {
		if (btnPrintDriver == null) {
			btnPrintDriver = new JButton();
			btnPrintDriver.setText(LanguageTranslator.getString("button.print"));
			btnPrintDriver.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					driverPrint("imprimer");
				}
			});
		}
		return btnPrintDriver;
	}

	/**
	 * This method initializes btnExportDriver	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnExportDriver() {
		if (btnExportDriver == null) {
			btnExportDriver = new JButton();
			btnExportDriver.setText(LanguageTranslator.getString("button.export"));
			btnExportDriver.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					driverPrint("xls");
				}
			});
		}
		return btnExportDriver;
	}

	/**
	 * This method initializes pnlCompany	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCompany() {
		// The table fills row 0 with all the spare space. The print button sits at the right end
		// of row 1, and this tab has no export button.
		if (pnlCompany == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints17.anchor = GridBagConstraints.EAST;
			gridBagConstraints17.gridy = 1;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridy = 0;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.weighty = 1.0;
			gridBagConstraints16.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints16.gridx = 0;
			pnlCompany = new JPanel();
			pnlCompany.setLayout(new GridBagLayout());
			pnlCompany.add(getJspCompany(), gridBagConstraints16);
			pnlCompany.add(getBtnPrintCompany(), gridBagConstraints17);
		}
		return pnlCompany;
	}

	/**
	 * This method initializes jspCompany	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspCompany() {
		if (jspCompany == null) {
			jspCompany = new JScrollPane();
			jspCompany.setViewportView(getTblCompany());
		}
		return jspCompany;
	}

	/**
	 * This method initializes tblCompany	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblCompany() {
		if (tblCompany == null) {
			// Loaded once from CompanyCard.loadList. Auto resize keeps its default here, unlike
			// the other three tables, so the columns are fitted to the view's width.
			tblCompany = new JTable();
			TableSorter sorter = new TableSorter(
					new TMCompanyCardExpiration(CompanyCard.loadList()));
			tblCompany.setModel(sorter);
			sorter.setTableHeader( tblCompany.getTableHeader() );
			CompanyCardStateRenderer.initialize(tblCompany);
		}
		return tblCompany;
	}

	/**
	 * This method initializes pnlVehicle	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlVehicle() {
		if (pnlVehicle == null) {
			// Built like the obligation tab: a filter bar, then the table with all the extra
			// height, then print and export.
			pnlVehicle = new JPanel();
			pnlVehicle.setLayout(new GridBagLayout());

			pnlVehicle.add(getPnlFiltersVehicle(),
					Fonctions.getGridBagConstraints(0,0,1,2,1.0D,0.0D,1,-1,new Insets(5, 5, 5, 5)));
			pnlVehicle.add(getJspVehicle(),
					Fonctions.getGridBagConstraints(0,1,1,2,1.0D,1.0D,1,-1,new Insets(5, 5, 5, 5)));
			pnlVehicle.add(getBtnPrintVehicle(),
					Fonctions.getGridBagConstraints(0,2,1,1,1.0D,0.0D,-1,GridBagConstraints.EAST,new Insets(0, 0, 5, 5)));	
			pnlVehicle.add(getBtnExportVehicle(),
					Fonctions.getGridBagConstraints(1,2,1,1,0.0D,0.0D,-1,GridBagConstraints.EAST,new Insets(0, 0, 5, 5)));	
					
		}
		return pnlVehicle;
	}
	/**
	 * This method initializes pnlFiltersVehicle	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlFiltersVehicle() {
		// The same seven-cell row as the obligation filters. Here the multi-select lists
		// intervention types and the button reruns reloadIntervention.
		if (pnlFiltersVehicle == null) {
			pnlFiltersVehicle = new JPanel();
			pnlFiltersVehicle.setLayout(new GridBagLayout());
			pnlFiltersVehicle
			.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"),
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 12),
							new Color(51, 51, 51)));
			// on crée deux labels de plages du pnlFiltersVehicle			
			JLabel begin = new JLabel(LanguageTranslator.getString("generics.begin"));
			JLabel end = new JLabel(LanguageTranslator.getString("generics.end"));
			
			// Type de maintenance
			JLabel obl= new JLabel(LanguageTranslator.getString("generics.intervention"));
			
			pnlFiltersVehicle.add(begin,
					Fonctions.getGridBagConstraints(0,0,1,1,0.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
			pnlFiltersVehicle.add(getTxtBeginIntervention(),
					Fonctions.getGridBagConstraints(1,0,1,1,1.0D,1.0D,GridBagConstraints.HORIZONTAL,-1,new Insets(5, 5, 5, 5)));
			pnlFiltersVehicle.add(end,
					Fonctions.getGridBagConstraints(2,0,1,1,0.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
			pnlFiltersVehicle.add(getTxtEndIntervention(),
					Fonctions.getGridBagConstraints(3,0,1,1,1.0D,1.0D,GridBagConstraints.HORIZONTAL,-1,new Insets(5, 5, 5, 5)));	
			
			pnlFiltersVehicle.add(obl,
					Fonctions.getGridBagConstraints(4,0,1,1,0.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
			pnlFiltersVehicle.add(getMbIntervention(),
					Fonctions.getGridBagConstraints(5,0,1,1,1.0D,1.0D,GridBagConstraints.HORIZONTAL,-1,new Insets(5, 5, 5, 5)));	
			
			// bouton de rafraichissement
			pnlFiltersVehicle.add(getBtnReloadIntervention(),
					Fonctions.getGridBagConstraints(6,0,1,1,1.0D,1.0D,GridBagConstraints.NONE,-1,new Insets(5, 5, 5, 5)));	
		}
		return pnlFiltersVehicle;
	}

	/**
	 * This method initializes btnReloadIntervention	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnReloadIntervention() {
		if (btnReloadIntervention == null) {
			btnReloadIntervention = new JButton();
			btnReloadIntervention.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
			btnReloadIntervention.setPreferredSize(new Dimension(25,25));
			btnReloadIntervention.setToolTipText(LanguageTranslator.getString("button.load"));
			btnReloadIntervention.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					reloadIntervention();
				}
			});
		}
		return btnReloadIntervention;
	}

	/**
	 * Recharge le tableau des interventions des véhicules selon les filtres.
	 */
	private void reloadIntervention() {
		// Bounds are handled as in reloadObligation: empty text gives null, and any other text
		// goes through stringToDateFr.
		Date begin = (getTxtBeginIntervention().getText().equals(""))?null:ConversionTime.stringToDateFr(getTxtBeginIntervention().getText());
		Date end = (getTxtEndIntervention().getText().equals(""))?null:ConversionTime.stringToDateFr(getTxtEndIntervention().getText());
		Vector<Vehicule> vehicles = new Vector<Vehicule>();
		// vehicles is still the empty vector when it is passed to getNextIntervention. It is
		// filled only afterwards, from nexts, or the variable is replaced by Vehicule.loadList(0)
		// when there is no bound.
		Vector<Intervention> nexts = Fonctions.getNextIntervention(Intervention.loadLastList(0, 0),vehicles,true,begin,end);
		// With a bound set, each vehicle that appears in nexts is listed once, in the order first
		// met. For example, interventions for vehicle keys 7, 2 and 7 give two rows, 7 then 2.
		// With no bound, every vehicle from loadList(0) is listed.
		if(begin!=null||end!=null) {
			for(Intervention next : nexts) {
				try {
					Vehicule vehicle = Vehicule.getVehicule(null, next.getVehicleId());
					if(!vehicles.contains(vehicle))
						vehicles.add(vehicle);
				} catch (DBObjectNotFoundException e) {
					// A vehicle id with no matching vehicle is printed and skipped, so its
					// interventions get no row.
					e.printStackTrace();
				}
			}
		} else {
			vehicles = Vehicule.loadList(0);
		}
		// Unlike reloadObligation, the selected types are not kept in a field. vehiclePrint takes
		// its columns from InterventionType.getList() instead.
		TableSorter sorter = new TableSorter(
				new TMInterventionState(vehicles, getMbIntervention().getSelectedItems(),nexts));
		getTblVehicle().setModel(sorter);
		// The getter is used rather than the field. Both give the same table, since getTblVehicle
		// creates it only once.
		sorter.setTableHeader( getTblVehicle().getTableHeader() );
		InterventionStateRenderer.initialize(getTblVehicle());
	}

	/**
	 * This method initializes mbIntervention	
	 * 	
	 * @return fr.bradevio.component.JMultiListBox	
	 */
	private JMultiListBox getMbIntervention() {
		if (mbIntervention == null) {
			mbIntervention = new JMultiListBox<InterventionType>();
			mbIntervention.setPreferredSize(new Dimension(100,25));
			// The options are the types from InterventionType.loadList(false), read once when the
			// box is built.
			mbIntervention.setModel(new MultiListBoxModel<InterventionType>(InterventionType.loadList(false),true));
		}
		return mbIntervention;
	}

	/**
	 * This method initializes txtEndIntervention	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtEndIntervention() {
		if (txtEndIntervention == null) {
			txtEndIntervention = new JTextField();
			txtEndIntervention.setPreferredSize(new Dimension(0,20));
			// The field is not editable, so a date can be entered only through the calendar opened
			// by a click. It is left enabled.
			txtEndIntervention.setEditable(false);
			txtEndIntervention.setEnabled(true);
			txtEndIntervention.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {    
						Fonctions.afficheCalendrier(getTxtEndIntervention());				
					}
			});
		}
		return txtEndIntervention;
	}

	/**
	 * This method initializes txtBeginIntervention	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtBeginIntervention() {
		if (txtBeginIntervention == null) {
			txtBeginIntervention = new JTextField();
			txtBeginIntervention.setPreferredSize(new Dimension(0,20));
			// The same rules as the end field: a date comes only from the calendar, and only
			// reloadIntervention reads it.
			txtBeginIntervention.setEditable(false);
			txtBeginIntervention.setEnabled(true);
			txtBeginIntervention.addMouseListener(new java.awt.event.MouseAdapter() { 
				public void mouseClicked(java.awt.event.MouseEvent e) {    
						Fonctions.afficheCalendrier(getTxtBeginIntervention());				
					}
			});
		}
		return txtBeginIntervention;
	}

	/**
	 * This method initializes jspVehicle	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspVehicle() {
		if (jspVehicle == null) {
			jspVehicle = new JScrollPane();
			jspVehicle.setViewportView(getTblVehicle());
		}
		return jspVehicle;
	}

	/**
	 * This method initializes tblVehicle	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblVehicle() {
		if (tblVehicle == null) {
			tblVehicle = new JTable();
			tblVehicle.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// The click listener is attached here, once. It reads the table's current model on
			// each event, so it keeps working after reloads replace the model.
			tblVehicle.addMouseListener(getInterventionTblMouseListener());
		}
		return tblVehicle;
	}
	/**
	 * The listener is built on the first call of its getter and reused afterwards. getTblVehicle
	 * attaches it to the table when the table is created.
	 */
	MouseListener interventionMouseListener = null;
	/**
	 * <p>Souris listener sur les cellules du tableau d'intervention des véhicules
	 * @return interventionMouseListener
	 * */
	private MouseListener getInterventionTblMouseListener() {
		if(interventionMouseListener == null){
			interventionMouseListener = new MouseAdapter() {
				// Handles releases, so a double click is seen when the second release reports
				// getClickCount() 2.
				public void mouseReleased(MouseEvent e) {
					try {
						Point p = e.getPoint();
						int row = getTblVehicle().rowAtPoint(p);
						int column = getTblVehicle().columnAtPoint(p);
						// rowAtPoint gives -1 outside the rows, and a -1 from columnAtPoint also
						// falls under column<=1. Only columns from index 2 onward are looked up as
						// intervention types. For example, a release on view column 3 goes on,
						// while one on column 1 is only logged.
						if(row==-1||column<=1){
							TimsLogger.debug("clic hors d'une cellule");
						} else {
							// Every model this table gets comes from reloadIntervention, which
							// always wraps a TMInterventionState in a TableSorter, so both casts
							// below match.
							TableSorter model = (TableSorter)getTblVehicle().getModel();
							// The row's vehicle, taken from the model row that the sorted view row shows.
							Vehicule vehicle = ((TMInterventionState) model.getTableModel()).getRow(model.modelIndex(row));
							// The type is found by the column's header text, so intervention
							// columns must be headed by type names. Any DBObjectNotFoundException
							// raised in this block is printed by the catch below, and the click is
							// dropped.
							InterventionType intType = InterventionType.getInterventionType(model.getColumnName(column));
							if (e.getClickCount()==2){
								TimsLogger.debug(new StringBuilder("#GSP.mousseListener# double click on ")
								.append(intType.getName())
								.append(" for ")
								.append(vehicle.getRegistrationNumber()).toString());
								// The calendar opens at the click point over the table. An
								// intervention is created only when JCalendrier.clicked() reports
								// a picked date afterwards.
								JCalendrier.affiche(getTblVehicle(), p);
								if(JCalendrier.clicked()){
									TimsLogger.debug(new StringBuilder("#GSP.mousseListener# create intervention on ")
									.append(intType.getName())
									.append(" for ")
									.append(vehicle.getRegistrationNumber())
									.append(" on ")
									.append(JCalendrier.getDate()).toString());
									// The new intervention gets id 0, the clicked type's id, the
									// row vehicle's key and the picked date parsed as dd/MM/yyyy.
									// Its other fields are zeros, null or the translated unknown
									// label. It is inserted first. Then
									// Fonctions.getNextIntervention, given it and the vehicle,
									// supplies the value written into the clicked cell at the
									// sorted row's model index.
									Intervention toAdd = new Intervention(
											0,
											intType.getId(),
											vehicle.getCleVehicule(),
											ConversionTime.stringToDate(JCalendrier.getDate(),"dd/MM/yyyy"),
											0,
											LanguageTranslator.getString("generics.unknown"),
											0.0F,
											0.0F,
											0, null);
									toAdd.insert();
									((TMInterventionState)model.getTableModel()).setValueAt(
											Fonctions.getNextIntervention(toAdd, vehicle),
											model.modelIndex(row), column);
									
								}
							} else if ( SwingUtilities.isRightMouseButton(e) ){
								// A right-button release that is not a double click is only
								// logged. A single left click does nothing at all.
								TimsLogger.debug(new StringBuilder("#GSP.mousseListener# right click on ").append(intType.getName())
										.append(" for ").append(vehicle.getRegistrationNumber()).toString());
							}
						}
					} catch (DBObjectNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			};
		}
		return interventionMouseListener;
	}

	/**
	 * This method initializes btnPrintVehicle	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrintVehicle() {
		if (btnPrintVehicle == null) {
			btnPrintVehicle = new JButton();
			btnPrintVehicle.setText(LanguageTranslator.getString("button.print"));
			btnPrintVehicle.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					vehiclePrint("imprimer");
				}
			});
		}
		return btnPrintVehicle;
	}

	/**
	 * This method initializes btnExportVehicle	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnExportVehicle() {
		if (btnExportVehicle == null) {
			btnExportVehicle = new JButton();
			btnExportVehicle.setText(LanguageTranslator.getString("button.export"));
			btnExportVehicle.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					vehiclePrint("xls");
				}
			});
		}
		return btnExportVehicle;
	}

	/**
	 * This method initializes btnPrintCompany	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrintCompany() {
		if (btnPrintCompany == null) {
			btnPrintCompany = new JButton();
			btnPrintCompany.setText(LanguageTranslator.getString("button.print"));
			btnPrintCompany.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					companyPrint();
				}
			});
		}
		return btnPrintCompany;
	}

	
	/** 
	 * Imprime le tableau des conducteurs.
	 * @param out type de sortie.
	 * */
	private void driverPrint(String out){
		// Colours and thresholds are built side by side: too late first, then alert, then OK. The
		// alert and OK thresholds come from the driver_error and driver_warning system properties,
		// which default to 10 and 60. Integer.parseInt throws NumberFormatException when a
		// property holds non-integer text, so the print stops before any report is made.
		Vector<Color> conditionalColors = new Vector<Color>();
		Vector<Integer> conditionalThresholds = new Vector<Integer>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalThresholds.add(-100000);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_error", "10")));
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_warning", "60")));
		conditionalThresholds.add(-100000);
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.driverState"));
		// The six checkbox states pick the report columns in this argument order: fimo, card,
		// licence medical, medical, adr, caces. That is not the order in which the boxes appear on
		// screen.
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultDriverExpirationStateColumn(
				getCbFimo().isSelected(),
				getCbCard().isSelected(),
				getCbLicenseMedical().isSelected(),
				getCbMedical().isSelected(),
				getCbAdr().isSelected(),
				getCbCaces().isSelected());
		cr.setColumn(columns);
		// The rows are read through the sorter's getData. The model is always a TableSorter
		// because getTblDriver sets it when the table is created. The out value is "imprimer" or
		// "xls", as passed by the driver tab's buttons.
		Fonctions.tblToReport(cr, new DJGeneratorWithDateStyle(conditionalColors,conditionalThresholds), ((TableSorter)getTblDriver().getModel()).getData(),out);
	}
	
	/** 
	 * Imprime le tableau des véhicules.
	 * @param out type de sortie.
	 * */
	private void vehiclePrint(String out){
		// Five colours are listed in the same order as ids 1 to 5 below: OK, alert, too late,
		// pastel red, pastel blue. Both lists go to DJGeneratorColoredCellStyle, so adding a
		// colour needs a matching id.
		Vector<Color> conditionalColors = new Vector<Color>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_PASTEL_RED);
		conditionalColors.add(MainFrameTransport.BG_PASTEL_BLUE);
		Vector<Integer> conditionalId = new Vector<Integer>();
		conditionalId.add(1);
		conditionalId.add(2);
		conditionalId.add(3);
		conditionalId.add(4);
		conditionalId.add(5);
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.vehicleState"));
		// The columns cover every type from InterventionType.getList(), not only the types ticked
		// in the intervention filter.
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultVehicleExpirationStateColumn(InterventionType.getList());
		cr.setColumn(columns);
		// The rows come from whatever model the last reloadIntervention installed, with any cells
		// changed by double clicks.
		Fonctions.tblToReport(cr, new DJGeneratorColoredCellStyle(conditionalColors,conditionalId),((TableSorter)getTblVehicle().getModel()).getData(),out);
	}
	/** 
	 * Imprime le tableau des cartes entreprises.
	 * */
	private void companyPrint(){
		// The company_error and company_warning system properties are parsed with defaults of 10
		// and 60. Non-integer text makes parseInt throw NumberFormatException before the report is
		// built.
		Vector<Color> conditionalColors = new Vector<Color>();
		Vector<Integer> conditionalThresholds = new Vector<Integer>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalThresholds.add(-100000);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("company_error", "10")));
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("company_warning", "60")));
		conditionalThresholds.add(-100000);
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.companyCardState"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultCompanyExpirationStateColumn(true);
		cr.setColumn(columns);
		// Goes through the tblToReport overload that takes no output type, with a null style
		// generator. The company tab has only a print button.
		Fonctions.tblToReport(cr, null, ((TableSorter)getTblCompany().getModel()).getData());
	}
	/** 
	 * Imprime le tableau des obligations des conducteurs.
	 * @param out type de sortie.
	 * */
	private void newDriverPrint(String out){
		// Uses the same five colours paired in order with ids 1 to 5 as vehiclePrint, for
		// DJGeneratorColoredCellStyle.
		Vector<Color> conditionalColors = new Vector<Color>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_PASTEL_RED);
		conditionalColors.add(MainFrameTransport.BG_PASTEL_BLUE);
		Vector<Integer> conditionalId = new Vector<Integer>();
		conditionalId.add(1);
		conditionalId.add(2);
		conditionalId.add(3);
		conditionalId.add(4);
		conditionalId.add(5);
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.driverState"));
		// The columns come from the obligation types the table was loaded with, so that they match
		// its data even when the selection was changed since.
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultDriverExpirationStateColumn(shownObligation);
		cr.setColumn(columns);
		// The rows come from the sorter that the last reloadObligation installed, and out is
		// "imprimer" or "xls", as passed by the obligation tab's buttons.
		Fonctions.tblToReport(cr, new DJGeneratorColoredCellStyle(conditionalColors,conditionalId),((TableSorter)getTblNewDriver().getModel()).getData(), out);
	}


}
