/*
 * Builds and runs a Swing dialog that collects report settings and launches report generation. The
 * filter panel selects agencies, then drivers or vehicles depending on the report mode; the date
 * panel holds a period; the report panel picks a report and its options; the export panel picks
 * the output type. Pressing validate starts a thread that reads every control into a parameter map
 * through getParameters, loads the report class named by the chosen Report, and passes it the
 * progress bar, selections and map. The dialog also listens for database change events and reloads
 * the lists that match the changed table.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.user.UserPreferences;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

/**
 * Widgets are created lazily by their getters, so any method may call a getter before or after the
 * layout is built and still get the single shared instance. The modeRapport field ties the driver
 * and vehicle checkboxes, the list reloads and the report filter together.
 */
public class DialogRapport extends JDialog implements DataListener {

	private static final long		serialVersionUID	= 1L;
	/**
	 * Report target modes; these are compared to Report.getType() when filtering the report list
	 * and are sent to the report as REPORT_TARGET.
	 */
	private static final int		MODE_CONDUCTEUR		= 1;
	private static final int		MODE_VEHICULE		= 2;

	private static final int		GEN_ERROR			= 1;
	private static final int		UNKNOW_ERROR		= 2;
	private static final int		UNFOUND				= 3;
	/**
	 * Appended to the digit 6 to build the numbered error title, so these warnings show error code
	 * 64.
	 */
	private static final int		UNKNOWN				= 4;

	/**
	 * Values placed in the export combo, passed to the report as the OUT parameter, and persisted
	 * under preference.report.out; getExt maps some of them to a file extension.
	 */
	public static final String		TASK_PDF			= "pdf";
	public static final String		TASK_HTML			= "html";
	public static final String		TASK_XLS			= "xls";
	public static final String		TASK_CSV			= "csv";
	public static final String		TASK_ECRAN			= "écran";
	public static final String		TASK_IMPRESSION		= "imprimer";

	/**
	 * Starts in driver mode, which matches the driver checkbox being selected by default; only the
	 * two checkbox listeners change it.
	 */
	private int						modeRapport			= MODE_CONDUCTEUR;

	private BddTransport			bdd					= null;
	private JPanel					jContentPane		= null;
	private JPanel					pnlConducteur		= null;
	private JPanel					pnlDate				= null;
	private JPanel					pnlRapport			= null;
	private JPanel					pnlDetailExport		= null;
	private JLabel					lblSociete			= null;
	private JLabel					lblDu				= null;
	private JTextField				txtDateDebut		= null;
	private JLabel					lblAu				= null;
	private JTextField				txtDateFin			= null;
	private JCheckBox				cbSemaine			= null;
	private JCheckBox				cbMois				= null;
	private JComboBox				cbRapport			= null;
	private JLabel					lblTypeExport		= null;
	private JComboBox<String>		cbTypeExport		= null;
	private JButton					btnQuitter			= null;
	private JButton					btnEnvoyer			= null;
	/**
	 * User preference node, assigned in initialize(); GetFile reads and writes the report
	 * directory under its DIRECTORY child, so it must not run before initialize().
	 */
	public Preferences				prefs				= null;
	private JPanel					pnlTemps			= null;
	private JCheckBox				cbMinute			= null;
	private JCheckBox				cbCentieme			= null;
	private JPanel					pnlMore				= null;
	private JPanel					pnlOffenceDetail	= null;
	private JCheckBox				cbRSE				= null;
	private JCheckBox				cbDF				= null;
	private JCheckBox				cbUev				= null;
	private JCheckBox				cbBrut				= null;
	private JCheckBox				cbModifie			= null;
	private JCheckBox				cbDetail			= null;
	private JCheckBox				rbConducteur		= null;
	private JCheckBox				rbVehicule			= null;
	private JMultiListBox<Vehicule>	mbVehicle			= null;
	private JMultiListBox<Conducteur>	mbDriver			= null;
	private JMultiListBox<Agence>	mbAgency			= null;
	private JPanel					pnlMoreExpenses		= null;
	private JCheckBox				cbAmount			= null;
	private JCheckBox				cbCount				= null;
	private JPanel					pnlTime				= null;
	private JTextField				txtBegin			= null;
	private JTextField				txtEnd				= null;
	private JLabel					lblBegin			= null;
	private JLabel					lblEnd				= null;
	private JCheckBox				cbManual			= null;
	private JComboBox				cbCase				= null;

	/**
	 * Logs, then closes the dialog through JDialog.dispose.
	 */
	public void dispose() {
		TimsLogger.verbose("#DialogRapport.dispose()#");
		super.dispose();
	}

	/**
	 * Called for database change events; only BddEvent instances are handled, and the table name
	 * selects which list is rebuilt. A change to the agency table replaces the agency model but
	 * does not reload drivers or vehicles; those reload when the agency popup closes.
	 */
	public void changeUpdate(DataEvent dataEvent) {
		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;

			if (e.getTable().equals("t_conducteur")) {
				setConducteur();
			} else if (e.getTable().equals("t_agence")) {
				setAgence();
			} else if (e.getTable().equals("t_vehicule")) {
				setVehicule();
			} else if (e.getTable().equals(Report.table)) {
				setReportList();
			}
		}
	}

	/**
	 * Builds and shows the report dialog
	 * @param owner
	 * @param bdd
	 */
	public DialogRapport(JFrame owner, BddTransport bdd) {
		super(owner);
		TimsLogger.verbose("#DialogRapport()#");
		// Order matters: initialize() builds every widget, the agency list must be loaded before
		// drivers or vehicles because setConducteur and setVehicule read the current agency
		// selection, and the report list is filtered by modeRapport.
		setDB(bdd);
		initialize();
		setAgence();
		if (modeRapport == MODE_CONDUCTEUR) {
			setConducteur();
        } else if (modeRapport == MODE_VEHICULE) {
			setVehicule();
		}
		// Filling the report combo fires its item listener, which enables the option controls
		// matching the selected report and stores that report as the preferred one.
		setReportList();
		setVisible(true);
		// Registration on the shared Transport.bdd source happens after the dialog is shown;
		// changeUpdate reacts to its events from then on.
		Transport.bdd.addDataListener(this);
		TimsSession.getInstance().addVisit(getClass().getName());
	}

	/**
	 * This method initializes this
	 * @return void
	 */
	private void initialize() {
		// Fixed dialog size centred on the owner frame; the content pane is built here through the
		// lazy getters.
		this.setSize(700, 420);
		this.setLocationRelativeTo(getParent());
		this.setTitle(LanguageTranslator.getString("report.name"));
		this.setContentPane(getJContentPane());
		// Preference node shared with GetFile for the last report directory.
		prefs = Preferences.userRoot().node("TIMS");
	}

	/**
	 * This method initializes jContentPane
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Two-by-two grid: filters and dates on the left column, report choice and export controls
		// on the right; only the filter panel gets horizontal weight in this grid.
		if (jContentPane == null) {
			GridBagConstraints gcbPnlConducteur = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0.0, 1, 10, new Insets(5, 5, 5, 5));
			GridBagConstraints gcbPnlDate = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 1, 10, new Insets(5, 5, 5, 5));
			GridBagConstraints gcbPnlRapport = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 1, 10, new Insets(5, 5, 5, 5));
			GridBagConstraints gcbPnlDetailExport = Fonctions.getGridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 1, 10, new Insets(5, 5, 5, 5));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlConducteur(), gcbPnlConducteur);
			jContentPane.add(getPnlDate(), gcbPnlDate);
			jContentPane.add(getPnlRapport(), gcbPnlRapport);
			jContentPane.add(getPnlDetailExport(), gcbPnlDetailExport);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlConducteur
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlConducteur() {
		if (pnlConducteur == null) {
			GridBagConstraints gcbLblAgence = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 1.0, 2, 13, new Insets(0, 5, 0, 5));
			GridBagConstraints gcbMbAgency = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1.0, 2, 10, new Insets(0, 0, 0, 5));
			GridBagConstraints gcbRbConducteur = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 1.0, 2, 13, new Insets(0, 5, 0, 5));
			GridBagConstraints gcbMbDriver = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1.0, 2, 10, new Insets(0, 0, 0, 5));
			GridBagConstraints gcbRbVehicle = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 1.0, 2, 13, new Insets(0, 5, 0, 5));
			GridBagConstraints gcbMbVehicle = Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 1.0, 2, 10, new Insets(0, 0, 0, 5));
			// SOCIETE
			lblSociete = new JLabel();
			lblSociete.setText(LanguageTranslator.getString("generics.agency"));
			pnlConducteur = new JPanel();
			// A minimum width of 200 keeps the filter lists readable when the grid shrinks.
			pnlConducteur.setMinimumSize(new Dimension(200, 0));
			pnlConducteur.setLayout(new GridBagLayout());
			pnlConducteur.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlConducteur.add(lblSociete, gcbLblAgence);
			pnlConducteur.add(getMbAgency(), gcbMbAgency);
			pnlConducteur.add(getRbConducteur(), gcbRbConducteur);
			pnlConducteur.add(getMbDriver(), gcbMbDriver);
			pnlConducteur.add(getRbVehicule(), gcbRbVehicle);
			pnlConducteur.add(getMbVehicle(), gcbMbVehicle);
		}
		return pnlConducteur;
	}

	/**
	 * This method initializes pnlDate
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDate() {
		if (pnlDate == null) {
			GridBagConstraints gbcCbMois = new GridBagConstraints();
			gbcCbMois.gridx = 2;
			gbcCbMois.gridwidth = 2;
			gbcCbMois.fill = GridBagConstraints.HORIZONTAL;
			gbcCbMois.gridy = 2;
			GridBagConstraints gbcCbSemaine = new GridBagConstraints();
			gbcCbSemaine.gridx = 0;
			gbcCbSemaine.gridwidth = 2;
			gbcCbSemaine.fill = GridBagConstraints.HORIZONTAL;
			gbcCbSemaine.gridy = 2;
			GridBagConstraints gbcTxtDateFin = new GridBagConstraints();
			gbcTxtDateFin.fill = GridBagConstraints.HORIZONTAL;
			gbcTxtDateFin.gridy = 0;
			gbcTxtDateFin.weightx = 2.0;
			gbcTxtDateFin.weighty = 1.0;
			gbcTxtDateFin.insets = new Insets(0, 0, 0, 5);
			gbcTxtDateFin.gridx = 3;
			GridBagConstraints gbcLblAu = new GridBagConstraints();
			gbcLblAu.gridx = 2;
			gbcLblAu.insets = new Insets(0, 10, 0, 10);
			gbcLblAu.gridy = 0;
			lblAu = new JLabel();
			lblAu.setText(LanguageTranslator.getString("generics.to"));
			GridBagConstraints gbcTxtDateDebut = new GridBagConstraints();
			gbcTxtDateDebut.fill = GridBagConstraints.HORIZONTAL;
			gbcTxtDateDebut.gridy = 0;
			gbcTxtDateDebut.weightx = 2.0;
			gbcTxtDateDebut.weighty = 1.0;
			gbcTxtDateDebut.insets = new Insets(0, 0, 0, 5);
			gbcTxtDateDebut.gridx = 1;
			GridBagConstraints gbcLblDu = new GridBagConstraints();
			gbcLblDu.gridx = 0;
			gbcLblDu.insets = new Insets(0, 10, 0, 10);
			gbcLblDu.gridy = 0;
			lblDu = new JLabel();
			lblDu.setText(LanguageTranslator.getString("generics.from"));
			pnlDate = new JPanel();
			pnlDate.setLayout(new GridBagLayout());
			pnlDate.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.date"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlDate.add(lblDu, gbcLblDu);
			pnlDate.add(getTxtDateDebut(), gbcTxtDateDebut);
			pnlDate.add(lblAu, gbcLblAu);
			pnlDate.add(getTxtDateFin(), gbcTxtDateFin);
			pnlDate.add(getCbSemaine(), gbcCbSemaine);
			pnlDate.add(getCbMois(), gbcCbMois);
		}
		return pnlDate;
	}

	/**
	 * This method initializes pnlRapport
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlRapport() {
		if (pnlRapport == null) {
			GridBagConstraints gbcCbR = new GridBagConstraints();
			gbcCbR.fill = GridBagConstraints.HORIZONTAL;
			gbcCbR.gridy = 1;
			gbcCbR.weightx = 2.0;
			gbcCbR.weighty = 1.0;
			gbcCbR.gridwidth = 2;
			gbcCbR.gridx = 0;
			GridBagConstraints gbcPnlTemps = new GridBagConstraints();
			gbcPnlTemps.gridx = 0;
			gbcPnlTemps.weightx = 1.0;
			gbcPnlTemps.weighty = 1.0;
			gbcPnlTemps.fill = GridBagConstraints.BOTH;
			gbcPnlTemps.gridwidth = 2;
			gbcPnlTemps.insets = new Insets(0, 2, 0, 2);
			gbcPnlTemps.gridy = 2;
			GridBagConstraints gbcPnlMore = new GridBagConstraints();
			gbcPnlMore.gridx = 0;
			gbcPnlMore.fill = GridBagConstraints.HORIZONTAL;
			gbcPnlMore.weightx = 1.0;
			gbcPnlMore.weighty = 1.0;
			gbcPnlMore.gridwidth = 2;
			gbcPnlMore.gridheight = 1;
			gbcPnlMore.insets = new Insets(0, 2, 0, 2);
			gbcPnlMore.gridy = 3;
			GridBagConstraints gbcPnlOffence = new GridBagConstraints();
			gbcPnlOffence.gridx = 0;
			gbcPnlOffence.gridwidth = 2;
			gbcPnlOffence.fill = GridBagConstraints.HORIZONTAL;
			gbcPnlOffence.insets = new Insets(0, 2, 0, 2);
			gbcPnlOffence.gridy = 4;
			pnlRapport = new JPanel();
			pnlRapport.setLayout(new GridBagLayout());
			pnlRapport.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("report.name"), TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlRapport.add(getCbRapport(), gbcCbR);
			pnlRapport.add(getPnlTemps(), gbcPnlTemps);
			pnlRapport.add(getPnlMore(), gbcPnlMore);
			pnlRapport.add(getPnlOffenceDetail(), gbcPnlOffence);
		}
		return pnlRapport;
	}

	/**
	 * This method initializes pnlDetailExport
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDetailExport() {
		if (pnlDetailExport == null) {
			GridBagConstraints gbcBtnEnvoyer = new GridBagConstraints();
			gbcBtnEnvoyer.gridx = 1;
			gbcBtnEnvoyer.weightx = 0.0;
			gbcBtnEnvoyer.weighty = 0.0;
			gbcBtnEnvoyer.insets = new Insets(0, 0, 5, 0);
			gbcBtnEnvoyer.gridy = 1;
			GridBagConstraints gbcBtnQuitter = new GridBagConstraints();
			gbcBtnQuitter.gridx = 0;
			gbcBtnQuitter.weightx = 0.0;
			gbcBtnQuitter.weighty = 0.0;
			gbcBtnQuitter.fill = GridBagConstraints.NONE;
			gbcBtnQuitter.insets = new Insets(0, 0, 5, 0);
			gbcBtnQuitter.gridy = 1;
			GridBagConstraints gbcCbTypeExport = new GridBagConstraints();
			gbcCbTypeExport.fill = GridBagConstraints.HORIZONTAL;
			gbcCbTypeExport.gridy = 0;
			gbcCbTypeExport.weightx = 1.0;
			gbcCbTypeExport.weighty = 1.0;
			gbcCbTypeExport.gridx = 1;
			GridBagConstraints gbcLblTypeExport = new GridBagConstraints();
			gbcLblTypeExport.gridx = 0;
			gbcLblTypeExport.weightx = 1.0;
			gbcLblTypeExport.weighty = 1.0;
			gbcLblTypeExport.fill = GridBagConstraints.HORIZONTAL;
			gbcLblTypeExport.insets = new Insets(0, 10, 0, 10);
			gbcLblTypeExport.gridy = 0;
			lblTypeExport = new JLabel();
			lblTypeExport.setText(LanguageTranslator.getString("report.exportType"));
			lblTypeExport.setPreferredSize(new Dimension(0, 16));
			lblTypeExport.setHorizontalTextPosition(SwingConstants.CENTER);
			lblTypeExport.setHorizontalAlignment(SwingConstants.CENTER);
			lblTypeExport.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			pnlDetailExport = new JPanel();
			pnlDetailExport.setLayout(new GridBagLayout());
			pnlDetailExport.add(lblTypeExport, gbcLblTypeExport);
			pnlDetailExport.add(getCbTypeExport(), gbcCbTypeExport);
			pnlDetailExport.add(getBtnQuitter(), gbcBtnQuitter);
			pnlDetailExport.add(getBtnEnvoyer(), gbcBtnEnvoyer);
		}
		return pnlDetailExport;
	}

	/**
	 * This method initializes mbDriver
	 * @return fr.bradevio.component.JMultiListBox
	 */
	private JMultiListBox<Conducteur> getMbDriver() {
		if (mbDriver == null) {
			mbDriver = new JMultiListBox<Conducteur>();
			mbDriver.setPreferredSize(new Dimension(0, 25));
		}
		return mbDriver;
	}

	/**
	 * This method initializes txtDateDebut
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDateDebut() {
		if (txtDateDebut == null) {
			txtDateDebut = new JTextField();
			txtDateDebut.setPreferredSize(new Dimension(0, 20));
			// Not editable by typing, so dates only change through the calendar popup and the week
			// and month checkboxes; this keeps the dd/MM/yyyy format that later parsing relies on.
			txtDateDebut.setEditable(false);
			txtDateDebut.setEnabled(true);
			// Defaults to the first day of the previous month; together with the end field and the
			// month checkbox selected by default, the initial period is the whole previous month.
			txtDateDebut.setText(ConversionTime.dateToString(ConversionTime.getFirstDayOfPreviousMonth(null), "dd/MM/yyyy"));
			txtDateDebut.addMouseListener(new java.awt.event.MouseAdapter() {

				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateDebut());
					// lblBegin is created in getPnlTime, which runs after the date panel is built,
					// so the label may still be null here.
					if (lblBegin != null)
						lblBegin.setText(LanguageTranslator.getString("generics.fromHour", getTxtDateDebut().getText()));
				}
			});
		}
		return txtDateDebut;
	}

	/**
	 * This method initializes txtDateFin
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDateFin() {
		if (txtDateFin == null) {
			txtDateFin = new JTextField();
			txtDateFin.setPreferredSize(new Dimension(0, 20));
			txtDateFin.setEditable(false);
			txtDateFin.setEnabled(true);
			txtDateFin.setText(ConversionTime.dateToString(ConversionTime.getLastDayOfPreviousMonth(null), "dd/MM/yyyy"));
			txtDateFin.addMouseListener(new java.awt.event.MouseAdapter() {

				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateFin());
					if (lblEnd != null)
						lblEnd.setText(LanguageTranslator.getString("generics.toHour", getTxtDateFin().getText()));
				}
			});
		}
		return txtDateFin;
	}

	/**
	 * This method initializes cbSemaine
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbSemaine() {
		if (cbSemaine == null) {
			cbSemaine = new JCheckBox(LanguageTranslator.getString("generics.week"));
			cbSemaine.setHorizontalAlignment(SwingConstants.CENTER);
			cbSemaine.setPreferredSize(new Dimension(0, 24));
			cbSemaine.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						// Week and month act as a pair of exclusive options: selecting one clears
						// the other.
						cbMois.setSelected(false); // Désactiver la case à
												   // cocher mois
						txtDateFin.setText(ConversionTime.addDay(txtDateDebut.getText(), "dd/MM/yyyy", 6));
						if (lblEnd != null)
							lblEnd.setText(LanguageTranslator.getString("generics.toHour", getTxtDateFin().getText()));
					}
				}
			});
		}
		return cbSemaine;
	}

	/**
	 * This method initializes cbMois
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbMois() {
		if (cbMois == null) {
			cbMois = new JCheckBox(LanguageTranslator.getString("generics.month"));
			cbMois.setHorizontalAlignment(SwingConstants.CENTER);
			cbMois.setPreferredSize(new Dimension(0, 24));
			// Selected before the listener is attached, so no end-date recomputation happens at
			// construction; the default end date comes from getTxtDateFin.
			cbMois.setSelected(true);
			cbMois.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						cbSemaine.setSelected(false); // Désactiver la case
													  // à cocher semaine
						String sDateDebut = txtDateDebut.getText();
						GregorianCalendar calDateRapport = new GregorianCalendar();
						calDateRapport.setTime(ConversionTime.stringToDate(sDateDebut, "dd/MM/yyyy"));
						// Adds one month, then steps back one day: a start on the 1st ends on the
						// last day of that month, and a start on the 15th ends on the 14th of the
						// next month.
						calDateRapport.add(GregorianCalendar.MONTH, 1);
						calDateRapport.add(GregorianCalendar.DATE, -1);
						txtDateFin.setText(ConversionTime.dateToString(calDateRapport.getTime(), "dd/MM/yyyy"));
						if (lblEnd != null)
							lblEnd.setText(LanguageTranslator.getString("generics.toHour", getTxtDateFin().getText()));
					}
				}
			});
		}
		return cbMois;
	}

	/**
	 * This method initializes cbRapport
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbRapport() {
		if (cbRapport == null) {
			// Items are Report objects supplied by setReportList through a ComboBoxModel; the
			// listener reads the Report back from the model by index rather than from the event
			// item.
			cbRapport = new JComboBox<Report>();
			cbRapport.setPreferredSize(new Dimension(0, 25));
			cbRapport.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (e.getItem() != null) {
						if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
							// Every optional control is first disabled and detail cleared, then
							// only those used by the selected report type are enabled again, so
							// switching reports never leaves options from the previous one active.
							Fonctions.setEnabled(getPnlOffenceDetail(), false);
							Fonctions.setEnabled(getPnlTime(), false);
							getCbAmount().setEnabled(false);
							getCbCount().setEnabled(false);
							getCbManual().setEnabled(false);
							getCbDetail().setSelected(false);

							Report tmp = (Report) ((ComboBoxModel) getCbRapport().getModel()).getObjectAt(getCbRapport().getSelectedIndex());
							TimsLogger.debug("#DialogRapport.getCbRapport# itemStateChanged " + e.getItem() + "(" + tmp.getTranslationId() + ")");
							// Offence and letter reports enable the offence panel and turn detail
							// on by default.
							if (tmp.getTranslationId().equals(Report.RAPPORT_INFRACTION) || tmp.getTranslationId().equals(Report.RAPPORT_COURRIER) || tmp.getTranslationId().equals(Report.SYNTHESE_INFRACTION)) {
								Fonctions.setEnabled(getPnlOffenceDetail(), true);
								getCbDetail().setSelected(true);
							}
							if (tmp.getTranslationId().equals(Report.RAPPORT_FRAIS) || tmp.getTranslationId().equals(Report.SYNTHESE_FRAIS)) {
								getCbAmount().setEnabled(true);
								getCbCount().setEnabled(true);
							}
							// The global activity report uses the count option but not the amount
							// option.
							if (tmp.getTranslationId().equals(Report.RAPPORT_GLOBAL_ACTIVITE)) {
								getCbCount().setEnabled(true);
							}
							if (tmp.getTranslationId().equals(Report.RAPPORT_NON_ACT)) {
								getCbManual().setEnabled(true);
							}
							// The display text of the selection is stored; setReportList uses it
							// to reselect the same report next time.
							UserPreferences.setPreferences("preference.report", cbRapport.getSelectedItem().toString());
						}
					}
				}
			});
		}
		return cbRapport;
	}

	/**
	 * This method initializes cbTypeExport
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getCbTypeExport() {
		if (cbTypeExport == null) {
			cbTypeExport = new JComboBox<String>();
			// This order sets the first item, PDF, as the default when no preference is stored.
			cbTypeExport.addItem(DialogRapport.TASK_PDF);
			cbTypeExport.addItem(DialogRapport.TASK_ECRAN);
			cbTypeExport.addItem(DialogRapport.TASK_IMPRESSION);
			cbTypeExport.addItem(DialogRapport.TASK_XLS);
			cbTypeExport.addItem(DialogRapport.TASK_CSV);

			// Restores the last export type saved by genererRapport.
			String reportOut = UserPreferences.getPreferences("preference.report.out");
			if (reportOut != null)
				cbTypeExport.setSelectedItem(reportOut);
		}
		return cbTypeExport;
	}

	/**
	 * This method initializes btnQuitter
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.setPreferredSize(new Dimension(73, 26));
			btnQuitter.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Closes the dialog without generating anything.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes btnEnvoyer
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnvoyer() {
		if (btnEnvoyer == null) {
			btnEnvoyer = new JButton();
			btnEnvoyer.setText(LanguageTranslator.getString("button.valid"));
			btnEnvoyer.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Generation runs on a new thread, so the button handler returns at once while
					// the report is built; the progress bar is created from that thread.
					new Thread() {

						@Override
						public void run() {
							genererRapport();
						}
					}.start();
					
				}
			});
		}
		return btnEnvoyer;
	}

	/**
	 * Charge les paramètres
	 * @param report
	 */
	public Map<String, Object> getParameters(Report report) {
		TimsLogger.debug("#DialogRapports.loadParam# Agence : " + getMbAgency().getSelectionDetail());
		// Builds a fresh map on each call from the current widget state; genererRapport calls it
		// once per generation, after reading the selections.
		Map<String, Object> parameters = new HashMap<String, Object>();

		// SERVEUR receives the HOME_PATH property only when a URL property is set, otherwise an
		// empty string, so a key is always present.
		if (System.getProperty("URL") != null)
			parameters.put("SERVEUR", System.getProperty("HOME_PATH"));
		else
			parameters.put("SERVEUR", "");

		parameters.put("DATE_DEBUT", getTxtDateDebut().getText());
		parameters.put("DATE_FIN", getTxtDateFin().getText());
		// The dates are given both as the raw dd/MM/yyyy text and as parsed values; DEBUT and
		// BEGIN carry the same start, FIN and END the same end.
		parameters.put("DEBUT", ConversionTime.stringToDate2(getTxtDateDebut().getText(), "dd/MM/yyyy"));
		parameters.put("FIN", ConversionTime.stringToDate2(getTxtDateFin().getText(), "dd/MM/yyyy"));
		parameters.put("BEGIN", ConversionTime.stringToDate2(getTxtDateDebut().getText(), "dd/MM/yyyy"));
		parameters.put("END", ConversionTime.stringToDate2(getTxtDateFin().getText(), "dd/MM/yyyy"));

		// RESOLUTION is 1 when minutes are chosen and 0 for hundredths, matching the values stored
		// under preference.time.
		parameters.put("RESOLUTION", getCbMinute().isSelected() ? 1 : 0);
		parameters.put("DETAIL", getCbDetail().isSelected());
		parameters.put("OUT", cbTypeExport.getSelectedItem().toString());

		// When the agency selection is not the translated "all" text and exactly one agency is
		// picked, AGENCE is its description; with several agencies picked no AGENCE key is set at
		// this point.
		if (!getMbAgency().getSelectionDetail().equals(LanguageTranslator.getString("generics.all"))) { // Récupérer
																										   // la
																										   // liste
																										   // des
																										   // agences
																										   // dans
																										   // la
																										   // liste
																			// multiBox
			if (getMbAgency().getSelectedItems().size() == 1) {
				Agence selected = getMbAgency().getModel().getSelectedItems().get(0);
				parameters.put("AGENCE", selected.getDescription());
			}
		} else
			parameters.put("AGENCE", LanguageTranslator.getString("generics.all"));

		// REPORT_TARGET mirrors the mode constant; the single-driver or single-vehicle keys are
		// added only when exactly one item is selected in the active list.
		if (modeRapport == MODE_CONDUCTEUR) {
			parameters.put("REPORT_TARGET", 1);
			if (getMbDriver().getSelectedItems().size() == 1) {
				Conducteur selected = getMbDriver().getModel().getSelectedItems().get(0);
				TimsLogger.debug("#DialogRapports.loadParam# Cond. cle : " + selected.getCleConducteur());
				parameters.put("CLE_CH", String.valueOf(selected.getCleConducteur()));
				parameters.put("NOM_CH", selected.getNom());
				parameters.put("PRENOM_CH", selected.getPrenom());
				// Overrides any AGENCE set above with the agency of the selected driver, looked up
				// by its key.
				parameters.put("AGENCE", Agence.find(null, selected.getCleAgence()).getDescription());
			}
		} else if (modeRapport == MODE_VEHICULE) {
			parameters.put("REPORT_TARGET", 2);
			if (getMbVehicle().getSelectedItems().size() == 1) {
				Vehicule selected = getMbVehicle().getModel().getSelectedItems().get(0);
				TimsLogger.debug("#DialogRapports.loadParam# cleVehicule : " + selected.getCleVehicule());
				parameters.put("CLE_VEHICULE", String.valueOf(selected.getCleVehicule()));
				parameters.put("VEHICLE_REGISTRATION", selected.getRegistrationNumber());
				// Same override as in driver mode, using the vehicle's agency key.
				parameters.put("AGENCE", Agence.find(null, selected.getAgencyId()).getDescription());
			}
		}

		// Offence options are sent as the strings "1" or "0", while RESOLUTION and DETAIL use an
		// int and a boolean.
		parameters.put("BRUTE", getCbBrut().isSelected() ? "1" : "0");
		parameters.put("RSE_OFF", getCbRSE().isSelected() ? "1" : "0");
		parameters.put("DF_OFF", getCbDF().isSelected() ? "1" : "0");
		parameters.put("UEV_OFF", getCbUev().isSelected() ? "1" : "0");

		parameters.put("CUSTOM_SENTENCE", System.getProperty("custom_sentence", ""));

		// Night bounds come from the night.begin and night.end system properties parsed as
		// integers; the defaults 1260 and 360 are 21 and 6 multiplied by 60, so the properties
		// must be given on that same scale. A non-numeric property makes parseInt throw, which
		// reaches the generic catch in genererRapport.
		parameters.put("Seuil_soir", System.getProperty("night.begin") != null ? new Integer(Integer.parseInt(System.getProperty("night.begin").toString())) : new Integer(21 * 60)); // par
																												   // défaut
																												   // soir
																												   // est
																												   // supérieur
																												   // à
																												   // 21
																												   // heures
		parameters.put("Seuil_matin", System.getProperty("night.end") != null ? new Integer(Integer.parseInt(System.getProperty("night.end").toString())) : new Integer(6 * 60)); // par
																												   // défaut
																												   // matin
																												   // est
																												   // inférieur
																												   // à
																												   // 6
																												   // heures
		int seuilVert = 35;
		int seuilOrange = 43;
		// The threshold pair sent to the report depends only on the month checkbox: 35 and 43
		// otherwise, 152 and 169 when month is selected.
		if (getCbMois().isSelected()) {
			seuilVert = 152;
			seuilOrange = 169;
		}
		parameters.put("SEUIL_VERT", seuilVert); // RESPECT
		parameters.put("SEUIL_ORANGE", seuilOrange); // RISQUE

		parameters.put("SHOW_COUNT", getCbCount().isSelected() ? "1" : "0");
		parameters.put("SHOW_AMOUNT", getCbAmount().isSelected() ? "1" : "0");

		// MONTHLY_PAID is 0 for the report whose translation id is rf-cay, 1 for rf-cay-m, and -1
		// for any other report.
		if (report.getTranslationId().equals("rf-cay")) {
			parameters.put("MONTHLY_PAID", 0);
		} else if (report.getTranslationId().equals("rf-cay-m")) {
			parameters.put("MONTHLY_PAID", 1);
		} else {
			parameters.put("MONTHLY_PAID", -1);
		}

		parameters.put("BEGIN_TIME", getTxtBegin().getText());
		parameters.put("END_TIME", getTxtEnd().getText());
		// REASON is the fixed label mapped from the translated absence choice, or null when no
		// text matches.
		parameters.put("REASON", getLibelleAbsence(getCbCase().getSelectedItem().toString()));
		
		return parameters;
	}
	
	/**
	 * Maps the translated absence label shown in cbCase back to a fixed internal label by
	 * comparing against the same translation keys used to fill the combo, so the result does not
	 * depend on the interface language.
	 */
	private String getLibelleAbsence(String selected) {
		if (selected.equals(LanguageTranslator.getString("attestation.mal"))) {
			return "maladie";
		} else if (selected.equals(LanguageTranslator.getString("attestation.cp"))) {
			return "conges payes";
		} else if (selected.equals(LanguageTranslator.getString("attestation.rep"))) {
			return "repos";
		} else if (selected.equals(LanguageTranslator.getString("attestation.veh"))) {
			return "vehicule";
		} else if (selected.equals(LanguageTranslator.getString("attestation.oth"))) {
			return "autre";
		} else if (selected.equals(LanguageTranslator.getString("attestation.dis"))) {
			return "dispo";
		} else
			return null;
	}

	/**
	 * Lance la génération du rapport
	 */
	private void genererRapport() {
		// Vérifier si les 2 dates ne sont pas inversées
		if (ConversionTime.stringToDate(getTxtDateFin().getText(), "dd/MM/yyyy").before(ConversionTime.stringToDate(getTxtDateDebut().getText(), "dd/MM/yyyy"))) {
			// Rejects an end date earlier than the start; equal dates pass because before is
			// strict. The title reads error 64 because the digit 6 is followed by UNKNOWN.
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.inputError"), LanguageTranslator.getString("message.numberedError", new StringBuilder(String.valueOf(String.valueOf(6))).append(UNKNOWN).toString()), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Reads the selected Report from the model by index, the same way as the combo listener.
		Report report = (Report) ((ComboBoxModel) getCbRapport().getModel()).getObjectAt(getCbRapport().getSelectedIndex());
		
		// The progress bar is shown before any check, so each early exit disposes it before
		// showing its message.
		ProgressBar pb = new ProgressBar(this, LanguageTranslator.getString("generics.loading"));
		pb.setVisible(true);

		// Saves the export type before generation so the choice is restored by getCbTypeExport
		// next time, even if generation fails.
		UserPreferences.setPreferences("preference.report.out", getCbTypeExport().getSelectedItem().toString());
		
		// A report whose file name is "unknown" stops here with a warning naming the selected
		// report.
		if (report.getFileName().equals("unknown")) {
			pb.dispose();
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("report.notFound", getCbRapport().getSelectedItem().toString()), LanguageTranslator.getString("message.numberedError", new StringBuilder(String.valueOf(String.valueOf(6))).append(UNKNOWN).toString()), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		Vector<Conducteur> driver = getMbDriver().getSelectedItems();
		Vector<Agence> agency = getMbAgency().getSelectedItems();
		// Vehicles are read only when the vehicle list has a model, otherwise null is passed;
		// drivers and agencies are passed as selected.
		Vector<Vehicule> vehicle = getMbVehicle().getModel() != null ? getMbVehicle().getSelectedItems() : null;
	
		try {
			TimsLogger.info("Génération rapport " + report.getCustomizedName() + "(" + report.getClassToLoad() + ") sur " + agency.size() + " agences " + "(" + driver.size() + " conducteurs et " + (vehicle != null ? vehicle.size() : 0) + " véhicules) du " + getTxtDateDebut().getText() + " au " + getTxtDateFin().getText(), "DialogRapprt.generer");

			MasterReport mr = null;
			// A class name of "NONE" uses MasterReport itself; any other name is loaded by
			// reflection and must be a MasterReport subclass with a public no-argument
			// constructor, or the cast or creation fails.
			if (!report.getClassToLoad().equals("NONE")) {
				Class c = Class.forName(report.getClassToLoad());
				mr = (MasterReport)c.newInstance();
			}else{
				mr = new MasterReport();
			}
			
			// setValues must run before process; the parameter map is built here, at the moment of
			// generation.
			mr.setValues(pb, report, agency, driver, vehicle, getParameters(report));
			mr.process();
			pb.dispose();					
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			 System.err.println("erreur de génération rapport " + ex.getMessage());
			 JOptionPane.showMessageDialog(null, LanguageTranslator.getString("report.error", ex.getMessage() == null ? ex.toString() : ex.getMessage()), LanguageTranslator.getString("message.numberedError", String.valueOf(6)), JOptionPane.WARNING_MESSAGE);
			 ex.printStackTrace();
		}

	}

	/**
	 * Maps the current export type to a file extension; types with no mapping, such as screen and
	 * print, give ".unk".
	 */
	public String getExt() {
		if (getCbTypeExport().getSelectedItem().toString().equals(DialogRapport.TASK_XLS))
			return ".xls";
		if (getCbTypeExport().getSelectedItem().toString().equals(DialogRapport.TASK_CSV))
			return ".csv";
		if (getCbTypeExport().getSelectedItem().toString().equals(DialogRapport.TASK_HTML))
			return ".html";
		if (getCbTypeExport().getSelectedItem().toString().equals(DialogRapport.TASK_PDF))
			return ".pdf";
		return ".unk";
	}

	/**
	 * Collects the keys of the selected agencies and replaces the driver list model with drivers
	 * loaded for them; the previous driver selection is discarded with the old model.
	 */
	public void setConducteur() {
		Vector<?> filters = getMbAgency().getSelectedItems();
		Integer[] agenciesId = new Integer[filters.size()];
		int x = 0;

		TimsLogger.debug("#DialogRapport.setConducteur# charge les conducteurs de " + filters.size() + " agences : ");
		for (Object agency : filters) {
			TimsLogger.debug(" ..." + ((Agence) agency).getDescription());
			agenciesId[x++] = ((Agence) agency).getCleAgence();
		}

		MultiListBoxModel<Conducteur> modeleConducteur = new MultiListBoxModel<Conducteur>(Conducteur.loadList(agenciesId), true);
		getMbDriver().setModel(modeleConducteur);
	}

	/**
	 * Vehicle counterpart of setConducteur, built from the same agency selection.
	 */
	public void setVehicule() {
		Vector<?> filters = getMbAgency().getSelectedItems();
		Integer[] agenciesId = new Integer[filters.size()];
		int x = 0;

		for (Object agency : filters) {
			agenciesId[x++] = ((Agence) agency).getCleAgence();
		}
		MultiListBoxModel<Vehicule> tmp = new MultiListBoxModel<Vehicule>(Vehicule.loadList(agenciesId), true);
		getMbVehicle().setModel(tmp);
	}

	/**
	 * Replaces the agency list model with the full agency list.
	 */
	public void setAgence() {
		Vector<Agence> list = Agence.getList();
		getMbAgency().setModel(new MultiListBoxModel<Agence>(list, true));
	}

	public void setReportList() {
		// Works on a clone so removing entries does not change the shared rights list held by
		// ConnexionSettings.
		Vector<Report> toFilter = (Vector<Report>) ConnexionSettings.getInstance().getDroitRapport().clone();

		for (int x = 0; x < toFilter.size(); x++) {
			Report tmp = toFilter.get(x);
			TimsLogger.debug("tmp.getModule() = " + tmp.getModule() + ", tmp.getType() = " + tmp.getType());
			TimsLogger.debug("tmp.getMinimumVersion() = " + tmp.getMinimumVersion() + ", tmp.getType() != modeRapport = " + (tmp.getType() != modeRapport));
			TimsLogger.debug("tmp.getMinimumVersion()>LicenceManager.level = " + (tmp.getMinimumVersion() > LicenceManager.getInstance().level));
			TimsLogger.debug("tmp.getModule()!=-1 && LicenceManager.isModuleEnable(tmp.getModule()) = " + (tmp.getModule() != -1 && LicenceManager.isModuleEnable(tmp.getModule())));

			// Only reports whose type matches modeRapport are kept; the licence values are logged
			// but not used to filter. Decrementing x after a removal re-checks the element that
			// shifted into that index: with types 1, 2, 2, 1 in driver mode, both middle entries
			// are removed.
			if (tmp.getType() != modeRapport) {
				TimsLogger.debug("removing " + tmp.getCustomizedName());
				toFilter.remove(x);
				x--;
			} else
				TimsLogger.debug(tmp.getCustomizedName() + " is ok" + tmp.getCustomizedName());
		}
		// Replacing the model fires the combo listener for the new selection, then the stored
		// preference, if any, reselects the last used report.
		getCbRapport().setModel(new ComboBoxModel(toFilter, true, null));
		String report = UserPreferences.getPreferences("preference.report");
		if (report != null)
			cbRapport.setSelectedItem(report);
	}

	/**
	 * Stores the database handle; the listener registration in the constructor uses Transport.bdd.
	 */
	public void setDB(BddTransport bddM) {
		bdd = bddM;
	}

	/**
	 * Routes button events by source: validate generates on the calling thread and quit disposes
	 * the dialog.
	 */
	class AL implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == btnEnvoyer) {
				genererRapport();
			}
			if (source == btnQuitter) {
				dispose();
			}
		}
	} // #CLASS AL

	/**
	 * Holds the minute and hundredths checkboxes side by side; their listeners keep exactly one of
	 * them selected.
	 */
	private JPanel getPnlTemps() {
		if (pnlTemps == null) {
			GridBagConstraints gbcCbCentieme = new GridBagConstraints();
			gbcCbCentieme.gridx = 1;
			gbcCbCentieme.gridy = 0;
			gbcCbCentieme.weightx = 1.0;
			gbcCbCentieme.weighty = 1.0;
			gbcCbCentieme.fill = GridBagConstraints.BOTH;
			GridBagConstraints gbcCbMinute = new GridBagConstraints();
			gbcCbMinute.gridx = 0;
			gbcCbMinute.gridy = 0;
			gbcCbMinute.weightx = 1.0;
			gbcCbMinute.weighty = 1.0;
			gbcCbMinute.fill = GridBagConstraints.BOTH;
			gbcCbMinute.anchor = GridBagConstraints.CENTER;
			pnlTemps = new JPanel();
			pnlTemps.setLayout(new GridBagLayout());
			pnlTemps.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.time"), TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlTemps.add(getCbMinute(), gbcCbMinute);
			pnlTemps.add(getCbCentieme(), gbcCbCentieme);
		}
		return pnlTemps;
	}

	/**
	 * This method initializes cbMinute
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbMinute() {
		if (cbMinute == null) {
			cbMinute = new JCheckBox(LanguageTranslator.getString("generics.minute"));
			String resolution = UserPreferences.getPreferences("preference.time");
			// Minutes are the default: selected when no preference exists or when it is 1.
			if (resolution == null || Integer.parseInt(resolution) == 1)
				cbMinute.setSelected(true);
			cbMinute.setPreferredSize(new Dimension(0, 21));
			cbMinute.setHorizontalAlignment(SwingConstants.CENTER);
			cbMinute.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Setting the other box to the opposite state fires its listener once; that
					// listener sets this box to the value it already has, which fires no further
					// event, so the exchange stops.
					getCbCentieme().setSelected(!getCbMinute().isSelected());
					UserPreferences.setPreferences("preference.time", String.valueOf(1));
				}
			});
		}
		return cbMinute;
	}

	/**
	 * This method initializes cbCentieme
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbCentieme() {
		if (cbCentieme == null) {
			cbCentieme = new JCheckBox(LanguageTranslator.getString("generics.hundredth"));
			String resolution = UserPreferences.getPreferences("preference.time");
			// Selected only when a stored preference equals 0, the complement of the minute box's
			// rule.
			if (resolution != null && Integer.parseInt(resolution) == 0)
				cbCentieme.setSelected(true);
			cbCentieme.setPreferredSize(new Dimension(0, 21));
			cbCentieme.setHorizontalAlignment(SwingConstants.CENTER);
			cbCentieme.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					getCbMinute().setSelected(!getCbCentieme().isSelected());
					UserPreferences.setPreferences("preference.time", String.valueOf(0));
				}
			});
		}
		return cbCentieme;
	}

	/**
	 * This method initializes pnlMore
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlMore() {
		if (pnlMore == null) {
			GridBagConstraints gcbTime = new GridBagConstraints();
			gcbTime.fill = GridBagConstraints.BOTH;
			gcbTime.gridx = 1;
			gcbTime.gridy = 0;
			gcbTime.weightx = 1.0;
			gcbTime.weighty = 0.0;
			GridBagConstraints gcbDetail = new GridBagConstraints();
			gcbDetail.fill = GridBagConstraints.BOTH;
			gcbDetail.gridx = 0;
			gcbDetail.gridy = 0;
			gcbDetail.weightx = 1.0;
			gcbDetail.weighty = 0.0;
			GridBagConstraints gcbCbDetail = new GridBagConstraints();
			gcbCbDetail.gridx = 0;
			gcbCbDetail.anchor = GridBagConstraints.WEST;
			gcbCbDetail.gridy = 0;
			GridBagConstraints gcbCbAmount = new GridBagConstraints();
			gcbCbAmount.fill = GridBagConstraints.NONE;
			gcbCbAmount.gridy = 1;
			gcbCbAmount.gridx = 0;
			GridBagConstraints gridCbCount = new GridBagConstraints();
			gridCbCount.fill = GridBagConstraints.NONE;
			gridCbCount.gridy = 2;
			gridCbCount.gridx = 0;
			JPanel detail = new JPanel();
			detail.setLayout(new GridBagLayout());
			detail.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.more"), TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			detail.add(getCbDetail(), gcbCbDetail);
			detail.add(getCbAmount(), gcbCbAmount);
			detail.add(getCbCount(), gridCbCount);
			pnlMore = new JPanel();
			pnlMore.setLayout(new GridBagLayout());
			pnlMore.add(detail, gcbDetail);
			pnlMore.add(getPnlTime(), gcbTime);
		}
		return pnlMore;
	}

	/**
	 * This method initializes pnlOffenceDetail
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlOffenceDetail() {
		if (pnlOffenceDetail == null) {
			GridBagConstraints gcbPnlVisibleOffence = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 1, 10, new Insets(1, 1, 1, 1));
			GridBagConstraints gcbPnlActOffence = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, 1, 10, new Insets(1, 1, 1, 1));

			GridBagConstraints gcbRSE = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0.0, 0, 17, new Insets(0, 2, 0, 2));
			GridBagConstraints gcbDF = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0.0, 1, 10, new Insets(0, 2, 0, 2));
			GridBagConstraints gcbUev = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, 1, 10, new Insets(0, 2, 0, 2));
			GridBagConstraints gcbCbBrut = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 2, 17, new Insets(0, 2, 0, 2));
			GridBagConstraints gcbCbModifie = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, 1, 10, new Insets(0, 2, 0, 2));

			JPanel pnlVisibleOffence = new JPanel();
			pnlVisibleOffence.setLayout(new GridBagLayout());
			pnlVisibleOffence.setBorder(new TitledBorder(LanguageTranslator.getString("offence.see")));

			JPanel pnlActOffence = new JPanel();
			pnlActOffence.setLayout(new GridBagLayout());
			pnlActOffence.setBorder(new TitledBorder(LanguageTranslator.getString("offence.activityType")));

			pnlVisibleOffence.add(getCbRSE(), gcbRSE);
			pnlVisibleOffence.add(getCbDF(), gcbDF);
			pnlVisibleOffence.add(getCbUev(), gcbUev);

			pnlActOffence.add(getCbBrut(), gcbCbBrut);
			pnlActOffence.add(getCbModifie(), gcbCbModifie);

			pnlOffenceDetail = new JPanel();
			pnlOffenceDetail.setLayout(new GridBagLayout());

			pnlOffenceDetail.add(pnlVisibleOffence, gcbPnlVisibleOffence);
			pnlOffenceDetail.add(pnlActOffence, gcbPnlActOffence);
		}
		return pnlOffenceDetail;
	}

	/**
	 * This method initializes cbRSE
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbRSE() {
		if (cbRSE == null) {
			cbRSE = new JCheckBox(LanguageTranslator.getString("offence.esc.title"));
			cbRSE.setSelected(true);
		}
		return cbRSE;
	}

	/**
	 * This method initializes cbDF
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbDF() {
		if (cbDF == null) {
			cbDF = new JCheckBox(LanguageTranslator.getString("offence.fr.title"));
		}
		return cbDF;
	}

	/**
	 * This method initializes cbUev
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbUev() {
		if (cbUev == null) {
			cbUev = new JCheckBox(LanguageTranslator.getString("offence.uev"));
		}
		return cbUev;
	}

	/**
	 * This method initializes cbBrut
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbBrut() {
		if (cbBrut == null) {
			cbBrut = new JCheckBox(LanguageTranslator.getString("offence.calculation.original"));
			String modified = UserPreferences.getPreferences("preference.offence.type");
			// Raw calculation is the default when preference.offence.type is absent or 1;
			// cbModifie is selected only when it is 0.
			if (modified == null || Integer.valueOf(modified).intValue() == 1)
				cbBrut.setSelected(true);
			cbBrut.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Same mutual-exclusion pattern as the minute and hundredths pair.
					getCbModifie().setSelected(!getCbBrut().isSelected());
				}
			});
		}
		return cbBrut;
	}

	/**
	 * This method initializes cbModifie
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbModifie() {
		if (cbModifie == null) {
			cbModifie = new JCheckBox(LanguageTranslator.getString("offence.calculation.updated"));
			String modified = UserPreferences.getPreferences("preference.offence.type");
			if (modified != null && Integer.valueOf(modified).intValue() == 0)
				cbModifie.setSelected(true);
			cbModifie.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					getCbBrut().setSelected(!getCbModifie().isSelected());

				}
			});
		}
		return cbModifie;
	}

	/**
	 * This method initializes cbDetail
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbDetail() {
		if (cbDetail == null) {
			cbDetail = new JCheckBox();
			cbDetail.setText(LanguageTranslator.getString("generics.detail"));
		}
		return cbDetail;
	}

	/**
	 * This method initializes mbVehicle
	 * @return fr.bradevio.component.JMultiListBox
	 */
	private JMultiListBox<Vehicule> getMbVehicle() {
		if (mbVehicle == null) {
			mbVehicle = new JMultiListBox<Vehicule>();
			// Disabled at creation because the dialog opens in driver mode; the vehicle checkbox
			// listener enables it.
			mbVehicle.setEnabled(false);
			mbVehicle.setPreferredSize(new Dimension(0, 25));
		}
		return mbVehicle;
	}

	/**
	 * This method initializes rbConducteur
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getRbConducteur() {
		if (rbConducteur == null) {
			rbConducteur = new JCheckBox();
			rbConducteur.setText(LanguageTranslator.getString("generics.driver"));
			// Selected before the listener is attached, so construction does not trigger a mode
			// switch or list reload.
			rbConducteur.setSelected(true);
			rbConducteur.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// The driver and vehicle checkboxes act as a radio pair: each forces the other
					// to the opposite state, and only the one becoming selected changes the mode,
					// swaps which list is enabled, reloads its items and refilters the report
					// list.
					getRbVehicule().setSelected(!getRbConducteur().isSelected());
					if (getRbConducteur().isSelected()) {
						modeRapport = MODE_CONDUCTEUR;
						getMbDriver().setEnabled(true);
						getMbVehicle().setEnabled(false);
						setConducteur();
						setReportList();
					}
				}
			});
		}
		return rbConducteur;
	}

	/**
	 * This method initializes rbVehicule
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getRbVehicule() {
		if (rbVehicule == null) {
			rbVehicule = new JCheckBox();
			rbVehicule.setText(LanguageTranslator.getString("generics.vehicle"));
			rbVehicule.addItemListener(new java.awt.event.ItemListener() {

				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Mirror of the driver checkbox listener; the reload of the report list shows
					// only vehicle-type reports.
					getRbConducteur().setSelected(!getRbVehicule().isSelected());
					if (getRbVehicule().isSelected()) {
						modeRapport = MODE_VEHICULE;
						getMbVehicle().setEnabled(true);
						getMbDriver().setEnabled(false);
						setVehicule();
						setReportList();
					}
				}
			});
		}
		return rbVehicule;
	}

	/**
	 * Asks for a save directory, starting from the last stored one or the user home, and records a
	 * confirmed choice for next time; getCheminSave stays null when the dialog is cancelled.
	 */
	class GetFile implements Runnable {

		private String	cheminSave	= null;

		public void run() {
			JFileChooser choix = new JFileChooser(prefs.node("DIRECTORY").get("RAPPORT", System.getProperty("user.home")));
			choix.setDialogTitle("où desirez-vous sauvegarger le rapport ?");
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (choix.showSaveDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
				cheminSave = choix.getSelectedFile().getAbsolutePath();
				// Persists the chosen directory under DIRECTORY/RAPPORT in the preference node set
				// up in initialize().
				prefs.node("DIRECTORY").put("RAPPORT", cheminSave);
			}
		}

		public String getCheminSave() {
			return cheminSave;
		}
	}

	/**
	 * This method initializes mbAgency
	 * @return fr.bradevio.component.JMultiListBox
	 */
	private JMultiListBox<Agence> getMbAgency() {
		if (mbAgency == null) {
			mbAgency = new JMultiListBox<Agence>();
			mbAgency.setPreferredSize(new Dimension(0, 25));
			mbAgency.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

				public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {}

				// When the agency popup closes, the driver or vehicle list is reloaded for the new
				// agency selection, depending on the current mode.
				public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
					TimsLogger.verbose("#DialogRapport.getMbAgency()# popup will be shadowed");
					if (modeRapport == MODE_CONDUCTEUR)
						setConducteur();
					else if (modeRapport == MODE_VEHICULE)
						setVehicule();
				}

				public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
				}
				

			});
		}
		return mbAgency;
	}

	/**
	 * This method initializes cbAmount
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbAmount() {
		if (cbAmount == null) {
			cbAmount = new JCheckBox();
			// Amount and count start selected, but the report combo listener disables them unless
			// an expense or global activity report is chosen.
			cbAmount.setSelected(true);
			cbAmount.setText(LanguageTranslator.getString("report.showAmount"));
		}
		return cbAmount;
	}

	/**
	 * This method initializes cbCount
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbCount() {
		if (cbCount == null) {
			cbCount = new JCheckBox(LanguageTranslator.getString("report.showCount"));
			cbCount.setSelected(true);
			cbCount.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return cbCount;
	}

	/**
	 * This method initializes pnlTime
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlTime() {
		if (pnlTime == null) {
			GridBagConstraints gbcCbCase = new GridBagConstraints();
			gbcCbCase.fill = GridBagConstraints.HORIZONTAL;
			gbcCbCase.gridy = 2;
			gbcCbCase.weightx = 1.0;
			gbcCbCase.insets = new Insets(0, 3, 3, 3);
			gbcCbCase.gridwidth = 2;
			gbcCbCase.gridx = 0;
			GridBagConstraints gbcLblEnd = new GridBagConstraints();
			gbcLblEnd.gridx = 0;
			gbcLblEnd.insets = new Insets(0, 3, 0, 0);
			gbcLblEnd.anchor = GridBagConstraints.WEST;
			gbcLblEnd.gridy = 1;
			lblEnd = new JLabel();
			// The hour labels show the current start and end dates; the date listeners update them
			// whenever those dates change.
			lblEnd.setText(LanguageTranslator.getString("generics.toHour", getTxtDateFin().getText()));
			GridBagConstraints gbcLblBegin = new GridBagConstraints();
			gbcLblBegin.gridx = 0;
			gbcLblBegin.anchor = GridBagConstraints.WEST;
			gbcLblBegin.insets = new Insets(0, 3, 0, 0);
			lblBegin = new JLabel();
			lblBegin.setText(LanguageTranslator.getString("generics.fromHour", getTxtDateDebut().getText()));
			GridBagConstraints gbcTxtEnd = new GridBagConstraints();
			gbcTxtEnd.gridx = 1;
			gbcTxtEnd.gridy = 1;
			GridBagConstraints gbcTxtBegin = new GridBagConstraints();
			gbcTxtBegin.gridx = 1;
			pnlTime = new JPanel();
			pnlTime.setLayout(new GridBagLayout());
			// The manual checkbox is handed to the panel's border together with the panel and a
			// line border; its listener enables or disables the panel's contents.
			CheckBoxBorder border = new CheckBoxBorder(getCbManual(), pnlTime, BorderFactory.createLineBorder(SystemColor.activeCaption, 1));
			pnlTime.setBorder(border);
			pnlTime.add(getTxtBegin(), gbcTxtBegin);
			pnlTime.add(getTxtEnd(), gbcTxtEnd);
			pnlTime.add(lblBegin, gbcLblBegin);
			pnlTime.add(lblEnd, gbcLblEnd);
			pnlTime.add(getCbCase(), gbcCbCase);
		}
		return pnlTime;
	}

	/**
	 * This method initializes txtBegin
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtBegin() {
		if (txtBegin == null) {
			txtBegin = new JTextField();
			txtBegin.setPreferredSize(new Dimension(40, 20));
		}
		return txtBegin;
	}

	/**
	 * This method initializes txtEnd
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtEnd() {
		if (txtEnd == null) {
			txtEnd = new JTextField();
			txtEnd.setPreferredSize(new Dimension(40, 20));
		}
		return txtEnd;
	}

	/**
	 * This method initializes cbManual
	 * @return JCheckBox
	 */
	private JCheckBox getCbManual() {
		if (cbManual == null) {
			cbManual = new JCheckBox(LanguageTranslator.getString("generics.manual"));
			cbManual.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					// Enabling manual times fills both fields with 00h00; disabling clears them,
					// so BEGIN_TIME and END_TIME are empty strings when manual entry is off.
					boolean enable = getCbManual().isSelected();
					Fonctions.setEnabled(getPnlTime(), enable);
					if (enable) {
						getTxtBegin().setText("00h00");
						getTxtEnd().setText("00h00");
					} else {
						getTxtBegin().setText("");
						getTxtEnd().setText("");
					}
				}
			});
		}
		return cbManual;
	}

	/**
	 * This method initializes cbCase
	 * @return JComboBox
	 */
	private JComboBox<String> getCbCase() {
		if (cbCase == null) {
			// Item order must match the translation keys checked in getLibelleAbsence; the first
			// item, illness, is the default REASON.
			cbCase = new JFittedComboBox();
			cbCase.setPreferredSize(new Dimension(0, 25));
			cbCase.addItem(LanguageTranslator.getString("attestation.mal"));
			cbCase.addItem(LanguageTranslator.getString("attestation.cp"));
			cbCase.addItem(LanguageTranslator.getString("attestation.rep"));
			cbCase.addItem(LanguageTranslator.getString("attestation.veh"));
			cbCase.addItem(LanguageTranslator.getString("attestation.oth"));
			cbCase.addItem(LanguageTranslator.getString("attestation.dis"));
		}
		return cbCase;
	}
}
