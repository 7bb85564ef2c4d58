/*
 * Fills JasperReports prints for one selected report and sends them to the screen viewer, a PDF,
 * XLS or CSV file, or a printer. setValues must run before process, because process reads the
 * report, the filter lists and the BEGIN/END dates that setValues stores. process asks isMulti
 * whether one fill is enough or whether multiLoad must loop over drivers, vehicles, agencies or
 * days. Each pass of that loop rewrites keys in the shared userParameters map and then calls load.
 * load fills a classpath template and appends each non-empty print to jasperPrintList, which
 * generate then exports according to the "OUT" parameter. The loadReport overloads let callers
 * push their own map data source per agency, driver or vehicle into the same list before generate
 * runs.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.print.PrintService;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfExporterConfiguration;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;
import net.sf.jasperreports.view.JasperViewer;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

public class MasterReport {

	public final static int HUNDRETH = 0;
	public final static int MINUTE = 1;

	public final static int DRIVER = 0;
	public final static int VEHICLE = 1;

	public final static int SCREEN = 0;
	public final static int PDF = 1;
	public final static int PRINT = 2;
	public final static int XLS = 3;
	public final static int HTML = 4;
	public final static int CSV = 5;

	/**
	 * Preference node that GetFile reads and writes, under DIRECTORY/RAPPORT, to remember the last
	 * directory chosen for an exported report.
	 */
	public Preferences prefs = null;

	/**
	 * One map is passed to every fill. Loops overwrite its keys before each load, so a fill sees
	 * the current item's values plus any key an earlier pass or caller left behind.
	 */
	protected Map<String, Object> userParameters = null;
	/**
	 * Prints in the order they were filled; load adds only prints that have pages, and generate
	 * exports or merges this list.
	 */
	protected ArrayList<JasperPrint> jasperPrintList = null;

	/**
	 * When non-empty and apiMode is 0, generate shows these entries in a scrolling list dialog
	 * before exporting.
	 */
	protected Vector<Object> warningList = new Vector<Object>();

	protected Report report = null;

	protected ProgressBar pb = null;
	protected Vector<Conducteur> drivers = null;
	protected Vector<Vehicule> vehicles = null;
	protected Vector<Agence> agencies = null;
	protected Date begin = null;
	protected Date end = null;

	public int type = HUNDRETH;

	/**
	 * Stays null unless getGenerator is called. load uses it for data-source fills only when it is
	 * already set, and otherwise falls back to the template file.
	 */
	protected DJGenerator generator = null;

	public MasterReport() {
		// Both the preference node and a ready list exist before setValues, so GetFile and
		// generate can run on a fresh instance.
		this.prefs = Preferences.userRoot().node("TIMS");
		this.jasperPrintList = new ArrayList<JasperPrint>();
	}

	/**
	 * params must map "BEGIN" and "END" to Date values or null, because the casts below throw
	 * otherwise. The map is kept by reference, so every later put also changes the caller's map.
	 */
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params) {
		this.pb = pb;
		this.report = report;
		this.agencies = agencies;
		this.drivers = drivers;
		this.vehicles = vehicles;

		begin = (Date) params.get("BEGIN");
		end = (Date) params.get("END");

		// A new list on every call, so a reused instance does not export prints from an earlier
		// run.
		this.jasperPrintList = new ArrayList<JasperPrint>();
		this.userParameters = params;

	}

	public void process() throws JRException, Exception {
		TimsLogger.info("#MasterReport.process# use old");

		// isMulti can also put NOM_SOC into the parameters, for the single-agency case, before the
		// one-report path runs.
		if (!this.isMulti(this.report.getTranslationId())) {
			TimsLogger.debug(new StringBuilder("#MasterReport.process# unique report").toString());

			// case of only one report
			if (this.pb != null) {
				this.pb.setVisible(true);
				// A single fill, so the bar is given a maximum of 1.
				this.pb.getBar().setMaximum(1);
			}
			// A null data source sends load down its database-connection branch, with the report's
			// customized name as the page name.
			this.load((JRMapCollectionDataSource) null, this.report.getCustomizedName());
		} else {
			TimsLogger.debug(new StringBuilder("#MasterReport.process# multiple report").toString());

			this.multiLoad();
		}
		// The list is empty when every fill produced no pages, because load drops page-less
		// prints. The user then gets the noData message instead of an export.
		if (this.jasperPrintList.size() == 0) {
			JOptionPane.showMessageDialog(null, LanguageTranslator.getString("report.noData"));
			if (this.pb != null) {
				this.pb.dispose();
			}
		} else {
			this.generate();
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private ArrayList<Object> multiLoad() throws Exception {
		ArrayList<Object> jpl = new ArrayList<>();
		if (this.report.getTranslationId().equals(Report.RAPPORT_ACTIVITE) || this.report.getTranslationId().equals(Report.RAPPORT_SYNTHESE) || this.report.getTranslationId().equals(Report.RAPPORT_NUIT)
				|| this.report.getTranslationId().equals(Report.RAPPORT_SERVICE) || this.report.getTranslationId().equals(Report.RAPPORT_SSERVICE)
				|| this.report.getTranslationId().equals(Report.RAPPORT_COURRIER) || this.report.getTranslationId().equals(Report.RAPPORT_INFRACTION)
				|| this.report.getTranslationId().equals(Report.RAPPORT_FRAIS) || this.report.getTranslationId().equals(Report.RAPPORT_PREPAIE)
				|| this.report.getTranslationId().equals(Report.RAPPORT_MODIFICATION) || this.report.getTranslationId().equals(Report.RAPPORT_SM)) {
			// multiple drivers
			if (this.pb != null) {
				// The bar runs from 0 to size-1 and each driver adds 1 to its value, so with 4
				// drivers the maximum is 3.
				this.pb.getBar().setMaximum(this.drivers.size() - 1);
			}

			if (this.pb != null) {
				this.pb.getBar().setMinimum(0);
			}
			for (int i = 0; i < this.drivers.size(); i++) {
				Object element = this.drivers.get(i);
				// Elements that are not Conducteur instances are skipped without a fill and
				// without moving the bar.
				if (element instanceof Conducteur) {
					this.getUserParameter().put("NOM_CH", ((Conducteur) element).getNom());
					this.getUserParameter().put("PRENOM_CH", ((Conducteur) element).getPrenom());
					this.getUserParameter().put("CLE_CH", String.valueOf(((Conducteur) element).getCleConducteur()));

					if (this.pb != null) {
						this.pb.getBar().setString(((Conducteur) element).getNom() + " " + ((Conducteur) element).getPrenom());
					}
					if (this.pb != null) {
						this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
					}
					// The agency description is looked up among the filtered agencies by the
					// driver's agency key, so the report header follows each driver.
					this.getUserParameter().put("AGENCE", Agence.find(this.agencies, ((Conducteur) element).getCleAgence()).getDescription());

					TimsLogger.debug(new StringBuilder("#MasterReport.multiGeneration# cleCond : ").append(((Conducteur) element).getCleConducteur()).append("(").append(i).append(")").toString());
					// The page name is the driver's toString text, which load cuts to 30
					// characters.
					this.load((JRMapCollectionDataSource) null, this.drivers.get(i).toString());
				}
			}
		} else if (this.report.getTranslationId().equals(Report.RAPPORT_UTILISATION_VEHICULE)) {
			// multiple vehicles
			if (this.pb != null) {
				this.pb.getBar().setMaximum(this.vehicles.size() - 1);
			}
			if (this.pb != null) {
				this.pb.getBar().setMinimum(0);
			}
			for (int i = 0; i < this.vehicles.size(); i++) {
				Object element = this.vehicles.get(i);
				if (element instanceof Vehicule) {
					// The vehicle's toString text serves as the VEHICLE_REGISTRATION parameter,
					// the bar label and the page name.
					String immatriculation = this.vehicles.get(i).toString();
					this.getUserParameter().put("CLE_VEHICULE", String.valueOf(((Vehicule) element).getCleVehicule()));
					this.getUserParameter().put("VEHICLE_REGISTRATION", immatriculation);

					this.getUserParameter().put("AGENCE", Agence.find(this.agencies, ((Vehicule) element).getAgencyId()).getDescription());
					if (this.pb != null) {
						this.pb.getBar().setString(immatriculation);
					}
					if (this.pb != null) {
						this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
					}

					TimsLogger.debug(new StringBuilder("#MasterReport.multiGeneration# cleVehicule : ").append(((Vehicule) element).getCleVehicule()).append("(").append(i).append(")").toString());
					this.load((JRMapCollectionDataSource) null, immatriculation);
				}
			}
		} else if (this.report.getTranslationId().equals(Report.RAPPORT_AAC)) {
			// multiple agencies
			if (this.pb != null) {
				this.pb.getBar().setMaximum(this.agencies.size() - 1);
			}
			if (this.pb != null) {
				this.pb.getBar().setMinimum(0);
			}
			for (int i = 0; i < this.agencies.size(); i++) {
				Object element = this.agencies.get(i);
				if (element instanceof Agence) {
					String name = this.agencies.get(i).toString();
					// For agency loops, the agency text goes into both NOM_SOC and AGENCE.
					this.getUserParameter().put("NOM_SOC", name);
					this.getUserParameter().put("AGENCE", name);
					if (this.pb != null) {
						this.pb.getBar().setString(name);
					}
					if (this.pb != null) {
						this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
					}

					TimsLogger.debug(new StringBuilder("#MasterReport.multiGeneration# agency ").append(name).toString());
					this.load((JRMapCollectionDataSource) null, name);
				}
			}
		} else if (this.report.getTranslationId().equals(Report.RAPPORT_JOUR)) {
			if (this.pb != null) {
				// The bar maximum is getDaysBetween(begin, end) times the driver count, so a
				// result of 3 with 2 drivers gives 6. The bar value rises by one per day filled.
				this.pb.getBar().setMaximum(ConversionTime.getDaysBetween(this.begin, this.end) * this.drivers.size());
			}
			if (this.pb != null) {
				this.pb.getBar().setMinimum(0);
			}
			for (int i = 0; i < this.drivers.size(); i++) {
				Object element = this.drivers.get(i);
				if (element instanceof Conducteur) {
					String driverName = ((Conducteur) element).getNom() + " " + ((Conducteur) element).getPrenom();
					this.getUserParameter().put("NOM_CH", ((Conducteur) element).getNom());
					this.getUserParameter().put("PRENOM_CH", ((Conducteur) element).getPrenom());
					this.getUserParameter().put("CLE_CH", String.valueOf(((Conducteur) element).getCleConducteur()));
					this.getUserParameter().put("AGENCE", Agence.find(this.agencies, ((Conducteur) element).getCleAgence()).getDescription());
					if (this.pb != null) {
						this.pb.getBar().setString(driverName);
					}
					TimsLogger.debug(new StringBuilder("#MasterReport.multiGeneration# cleCond : ").append(((Conducteur) element).getCleConducteur()).append("(").append(i).append(")").toString());

					// generation of the day report
					Date start = new Date(this.begin.getTime());
					// daily loading
					while (start.compareTo(this.end) <= 0) {
						String date = ConversionTime.dateToString(start, "dd/MM/yyyy");
						this.getUserParameter().put("DATE_DEBUT", date);
						if (this.pb != null) {
							this.pb.getBar().setString(new StringBuilder(String.valueOf(driverName)).append(" => ").append(date).toString());
						}
						if (this.pb != null) {
							this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
						}

						// The page name turns the date's slashes into dashes, giving the
						// dd-MM-yyyy form.
						this.load((JRMapCollectionDataSource) null, date.replace("/", "-"));
						start = ConversionTime.addDay(start, 1);
					}
				}
			}
		}
		return jpl;
	}

	/**
	 * Three routes. With a data source and a generator set, the generator builds the print. With a
	 * data source and no generator, the template file is filled from the map data. With no data
	 * source, the template is filled by its own query on the shared database connection.
	 */
	protected JasperPrint load(JRMapCollectionDataSource jrmcds, String pageName) throws Exception {
		JasperPrint jp = null;
		// Callers may pass null to name the print after the report's customized name.
		if (pageName == null) {
			pageName = this.report.getCustomizedName();
		}
		TimsLogger.info(
				new StringBuilder("#MasterReport.load# loading ").append(pageName)
						.append(jrmcds == null ? new StringBuilder(" from report request using file report ").append(this.getJasperName()).toString()
								: new StringBuilder(" from datasource")
										.append(this.generator != null ? new StringBuilder(" using generator ").append(this.generator.getClass().getName()).toString()
												: new StringBuilder(" using file report ").append(this.getJasperName()).toString())
										.toString())
						.toString());

		if (jrmcds != null) {
			if (this.generator != null) {
				jp = this.getGenerator().generate(this.getUserParameter(), jrmcds);
			} else {
				String reportFilePath = this.getJasperName();
				if (this.report.getTranslationId().equals("prepaie")) {
					// on met directement la connection, de la sorte le sous rapport va chercher les données
					TimsLogger.debug("#MR.load# on met la connection dans les paramètres. date debut = " + this.getUserParameter().get("DATE_DEBUT"));
					this.getUserParameter().put("CONNECTION", Transport.bdd.getConnection());
				}
				try {
					// The compiled template is read from the classpath at the path built by
					// getJasperName, so the OUT parameter decides which variant is loaded.
					jp = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream(reportFilePath), this.getUserParameter(), jrmcds);
				} catch (Exception ex) {
					System.out.println("erreur");
					// The exception is rethrown after printing, so the caller still sees the fill
					// failure.
					ex.printStackTrace();
					throw ex;
				}
			}
		} else {
			String reportFilePath = this.getJasperName();
			jp = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream(reportFilePath), this.getUserParameter(), Transport.bdd.getConnection());
		}
		// Prints without pages are not listed but are still returned to the caller. Longer names
		// keep their first 30 characters, so a 45-character name loses its last 15.
		if (!jp.getPages().isEmpty()) {
			if (pageName.length() > 30) {
				pageName = pageName.substring(0, 30);
			}
			jp.setName(pageName);
			this.jasperPrintList.add(jp);
		}
		return jp;
	}

	/**
	 * Generate the main report based on a specific agency.
	 *
	 * @param agency
	 * @param jrmcds
	 * @return JasperPrint
	 * @throws Exception
	 */
	public JasperPrint loadReport(Agence agency, JRMapCollectionDataSource jrmcds) throws Exception {
		// An agency outside the filter list is only logged; the fill still goes ahead.
		if (agency != null && !this.agencies.contains(agency)) {
			TimsLogger.debug(new StringBuilder("Agence ").append(agency.getDescription()).append(" non présentes sur les filtres").toString());
		}
		// No fill happens for a data source with zero records or for a null agency, and null is
		// returned so the caller can skip it.
		if ((jrmcds.getRecordCount() == 0) || (agency == null)) {
			TimsLogger.debug("#MasterReport.loadReport# empty data or agency");
			return null;
		} else {
			TimsLogger.debug(new StringBuilder("#Master.loadReport()# on génère pour l'agence ").append(agency.getDescription()).toString());
			String libAgency = agency == null ? "INCONNU" : agency.getDescription();
			// AGENCE and NOM_SOC both carry the agency description for this print.
			this.getUserParameter().put("AGENCE", libAgency);
			this.getUserParameter().put("NOM_SOC", libAgency);
			return this.load(jrmcds, agency.getDescription());
		}
	}

	/**
	 * Generate the main report based on a specific driver.
	 *
	 * @param driver
	 * @param jrmcds
	 * @return JasperPrint
	 * @throws Exception
	 */
	public JasperPrint loadReport(Conducteur driver, JRMapCollectionDataSource jrmcds) throws Exception {
		// A driver missing from the filter list is only logged and still filled.
		if (driver != null && !this.drivers.contains(driver)) {
			TimsLogger.debug(new StringBuilder("#MasterReport.loadReport# Conducteur ").append(driver.getNom()).append(" non présents sur les filtres").toString());
		}
		if ((jrmcds.getRecordCount() == 0) || (driver == null)) {
			TimsLogger.debug("#MasterReport.loadReport# empty data or driver");
			return null;
		} else {
			this.getUserParameter().put("CLE_CH", new StringBuilder().append(driver.getCleConducteur()).toString());
			this.getUserParameter().put("MATRICULE", driver.getMatricule());
			this.getUserParameter().put("NOM_CONDUCTEUR", driver.getNom());
			this.getUserParameter().put("PRENOM_CONDUCTEUR", driver.getPrenom());
			// The agency is looked up only among the filtered agencies; a key with no match gives
			// "INCONNU". NOM_SOC then copies whatever AGENCE holds.
			this.getUserParameter().put("AGENCE", this.getAgency(driver.getCleAgence()) == null ? "INCONNU" : this.getAgency(driver.getCleAgence()).getDescription());
			this.getUserParameter().put("NOM_SOC", this.getUserParameter().get("AGENCE"));
			TimsLogger.verbose(new StringBuilder("CLE_CH ").append(this.getUserParameter().get("CLE_CH")).toString());
			TimsLogger.verbose(new StringBuilder("DATE_DEBUT ").append(this.getUserParameter().get("DATE_DEBUT")).toString());
			TimsLogger.verbose(new StringBuilder("DATE_FIN ").append(this.getUserParameter().get("DATE_FIN")).toString());
			TimsLogger.verbose(new StringBuilder("AGENCE ").append(this.getUserParameter().get("AGENCE")).toString());
			TimsLogger.verbose(new StringBuilder("NOM_CONDUCTEUR ").append(this.getUserParameter().get("NOM_CONDUCTEUR")).toString());
			// The page name is the driver's "nom prenom", later cut to 30 characters by load.
			return this.load(jrmcds, new StringBuilder(String.valueOf(driver.getNom())).append(" ").append(driver.getPrenom()).toString());
		}

	}

	/**
	 * Generate the main report based on a specific vehicle.
	 *
	 * @param vehicle
	 * @param jrmcds
	 * @return JasperPrint
	 * @throws Exception
	 */
	public JasperPrint loadReport(Vehicule vehicle, JRMapCollectionDataSource jrmcds) throws Exception {
		// A vehicle missing from the filter list is only logged and still filled.
		if (vehicle != null && !this.vehicles.contains(vehicle)) {
			TimsLogger.debug(new StringBuilder("Vehicule ").append(vehicle.getRegistrationNumber()).append(" non présentes sur les filtres").toString());
		}
		if ((jrmcds.getRecordCount() == 0) || (vehicle == null)) {
			TimsLogger.debug("#MasterReport.loadReport# empty data or driver");
			return null;
		} else {
			this.getUserParameter().put("IMMATRICULATION", vehicle.getRegistrationNumber());
			this.getUserParameter().put("DESIGNATION", vehicle.getDesignation());
			// Unlike the driver overload, NOM_SOC is not set here, so it keeps any value left in
			// the shared map.
			this.getUserParameter().put("AGENCE", this.getAgency(vehicle.getAgencyId()) == null ? "INCONNU" : this.getAgency(vehicle.getAgencyId()).getDescription());
			return this.load(jrmcds, vehicle.getRegistrationNumber());
		}
	}

	/**
	 * give a name to the main report
	 *
	 * @return String
	 */
	public String reportName() {
		// A suffix is added only when exactly one agency or exactly one driver is filtered. For
		// example, name "X" with one agency "A" and two drivers gives "X - A".
		String agencyName = this.agencies.size() != 1 ? "" : new StringBuilder(" - ").append(this.agencies.get(0).getDescription()).toString();
		String driverName = this.drivers.size() != 1 ? "" : new StringBuilder(" - ").append(this.drivers.get(0).getNom()).append(" ").append(this.drivers.get(0).getPrenom()).toString();

		// With no report set, the base is "rapport " followed by the suffixes.
		String reportName = new StringBuilder(String.valueOf(this.report != null ? this.report.getCustomizedName() : "rapport ")).append(agencyName).append(driverName).toString();
		if (this.report != null && (Report.RAPPORT_INFRACTION.equals(this.report.getTranslationId()) || Report.RAPPORT_COURRIER.equals(this.report.getTranslationId()))) {
			// TYPE must be an Integer when present. A missing TYPE or 0 appends " - RSE", and any
			// other value appends " - DF".
			int type = this.getUserParameter().get("TYPE") != null ? ((Integer) this.getUserParameter().get("TYPE")).intValue() : 0;
			reportName = new StringBuilder(String.valueOf(reportName)).append(type == 0 ? " - RSE" : " - DF").toString();
		}

		TimsLogger.debug(new StringBuilder("#MasterReport.reportName()# reportName = ").append(reportName).toString());

		return reportName;
	}

	/**
	 * The name of template + extension
	 * 
	 * @return String
	 */
	protected String getJasperName() {
		String ext = ".jasper";
		// OUT must be present here, because its toString is called directly. "xls" selects a
		// separate template, so file name "foo" gives "report/fooxls.jasper" and any other OUT
		// gives "report/foo.jasper".
		if ("xls".equals(this.getUserParameter().get("OUT").toString())) {
			ext = "xls.jasper";
		}
		return new StringBuilder("report/").append(this.report.getFileName()).append(ext).toString();
	}

	/**
	 * Creates the default generator on first call. From then on, load uses it for every
	 * data-source fill.
	 */
	public DJGenerator getGenerator() {
		if (this.generator == null) {
			TimsLogger.debug("#DynamicGeneric.getGenerator# Create default generator");
			this.generator = new DJGenerator();
		}
		return this.generator;
	}

	/**
	 * Dialog content pairs the translated heading with a scrolling list of the warnings.
	 */
	private Object[] getWarningList() {
		Object[] message = {LanguageTranslator.getString("report.requirements"), new JScrollPane(new JList(this.warningList))};
		return message;
	}

	public File file = null;

	/**
	 * for the view or export of the report ... pdf ... exx etc
	 */
	protected void generate() {

		TimsLogger.info(new StringBuilder("#MasterReport.generate()# ").append(this.report == null ? "" : new StringBuilder(String.valueOf(this.report.getTranslationId())).append(" (").append(this.report.getCustomizedName()).append(")").toString()).append(" generation. ")
				.append(this.jasperPrintList.size()).append(" pages. out type = ").append(this.getUserParameter().get("OUT")).toString());

		// Dialogs appear only when apiMode is 0. The warning dialog runs directly on the event
		// thread, or is handed to it with invokeAndWait so export waits until the user closes it.
		if ((this.warningList.size() != 0) && (Transport.apiMode == 0)) {
			Runnable tmp = new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), MasterReport.this.getWarningList(), LanguageTranslator.getString("report.warning"), JOptionPane.INFORMATION_MESSAGE);
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				tmp.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(tmp);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Checked again because generate can be reached without process, for example after
		// loadReport calls.
		if ((this.jasperPrintList == null) || (this.jasperPrintList.size() == 0)) {
			if (Transport.apiMode == 0) {
				JOptionPane.showMessageDialog(null, LanguageTranslator.getString("report.noData"));
			}
			return;
		}
		JRAbstractExporter exporter = null;

		// A missing OUT means screen display.
		String exportType = this.getUserParameter().get("OUT") == null ? "écran"
				: this.getUserParameter().get("OUT").toString();

		try {
			String exportPath = "";
			// File exports need a path. DESTINATION gives a directory joined with reportName;
			// otherwise a save dialog runs on the event thread, and cancelling it returns before
			// any export or done message.
			if (!exportType.equals("\u00E9cran") && !exportType.equals("imprimer")) {
				if (this.getUserParameter().get("DESTINATION") != null) {
					exportPath = this.getUserParameter().get("DESTINATION") + File.separator + this.reportName();
				} else {
					GetFile tmp = new GetFile(this.reportName());
					if (SwingUtilities.isEventDispatchThread()) {
						tmp.run();
					} else {
						SwingUtilities.invokeAndWait(tmp);
					}
					if (tmp.getCheminSave() == null) {
						return;
					} else {
						exportPath = tmp.getCheminSave();
						TimsLogger.debug(new StringBuilder("#MasterReport.generate()# definition du nom : ").append(exportPath).toString());
					}
				}
				// The extension follows the type: "pdf" gives .pdf, "csv" gives .csv, and any
				// other file type, such as "xls", gives .xls.
				exportPath = new StringBuilder(String.valueOf(exportPath)).append(exportType.equals("pdf") ? ".pdf" : exportType.equals("csv") ? ".csv" : ".xls").toString();
				TimsLogger.info(new StringBuilder("#MasterReport.generate()# export to ").append(exportPath).toString());
			}

			if (exportType.equals("\u00E9cran")) {
				// The viewer shows one print, so all prints are merged first; passing false keeps
				// the application running when the viewer closes.
				JasperPrint toSee = getOneJasperPrint();
				JasperViewer.viewReport(toSee, false);
				System.out.println("on passe " + toSee.getPages().size());
			} else if (exportType.equals("pdf")) {
				exporter = new JRPdfExporter();

				// The PDF exporter takes the whole list as separate documents in one file, with
				// batch-mode bookmarks enabled.
				exporter.setExporterInput(SimpleExporterInput.getInstance(this.jasperPrintList));
				exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(exportPath));
				SimplePdfExporterConfiguration configuration = new SimplePdfExporterConfiguration();
				configuration.setCreatingBatchModeBookmarks(true);
				exporter.setConfiguration(configuration);
				exporter.exportReport();

			} else if (exportType.equals("imprimer")) {
				exporter = new JRPrintServiceExporter();
				PrinterJob pj = PrinterJob.getPrinterJob();
				TimsLogger.debug(new StringBuilder("#MasterReport.generate# job name ").append(pj.getJobName()).append(" print ").append(this.jasperPrintList.size()).append(" to print").toString());
				// The print service comes from a default PrinterJob. The print dialog is shown,
				// but the page dialog is not.
				PrintService ps = pj.getPrintService();
				TimsLogger.debug(new StringBuilder("#MasterReport.generate# default printer ").append(ps.getName()).toString());
				// Printing also uses the merged single print rather than the list.
				exporter.setExporterInput(new SimpleExporterInput(getOneJasperPrint()));

				SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
				configuration.setPrintService(ps);
				configuration.setPrintServiceAttributeSet(ps.getAttributes());
				configuration.setDisplayPageDialog(false);
				configuration.setOverrideHints(true);
				configuration.setDisplayPrintDialog(true);

				exporter.setConfiguration(configuration);

				exporter.exportReport();

			} else if (exportType.equals("xls")) {
				exporter = new JRXlsExporter();
				// XLS and CSV use the older parameter API and receive the whole list plus the
				// output path.
				exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, this.jasperPrintList);
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, exportPath);
				exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
				exporter.exportReport();
			} else if (exportType.equals("csv")) {
				exporter = new JRCsvExporter();
				// CSV fields are separated by semicolons.
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
				exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, this.jasperPrintList);
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, exportPath);
				exporter.exportReport();
			}

		} catch (Exception ex) {
			if (Transport.apiMode == 0) {
				// Shows the exception message, or its toString when the message is null.
				JOptionPane.showMessageDialog(null, LanguageTranslator.getString("report.error", ex.getMessage() == null ? ex.toString() : ex.getMessage()), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE);
			}
			ex.printStackTrace();
		}

		// For every type other than screen, this message follows the try block whatever its
		// outcome, including when it ended in an exception.
		if (!exportType.equals("\u00E9cran") && (Transport.apiMode == 0)) {
			JOptionPane.showMessageDialog(null, LanguageTranslator.getString("report.generate"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The first print becomes the base and the pages of each later print are appended to it, so
	 * the first list element itself grows. Prints of 2 and 3 pages give a base of 5 pages, and an
	 * empty list returns null.
	 */
	private JasperPrint getOneJasperPrint() {
		JasperPrint tmp = null;
		TimsLogger.debug(new StringBuilder("number of jasperPrint pages ").append(this.jasperPrintList.size()).toString());
		for (int i = 0; i < this.jasperPrintList.size(); i++) {
			TimsLogger.debug(new StringBuilder("jasperPrint ").append(i).toString());
			TimsLogger.debug(new StringBuilder("jasperPrint pages ").append(this.jasperPrintList.get(i).getPages().size()).append(", ").append(this.jasperPrintList.get(i).getName()).toString());
			if (tmp != null) {
				for (int j = 0; j < this.jasperPrintList.get(i).getPages().size(); j++)
				{
					tmp.addPage(this.jasperPrintList.get(i).getPages().get(j));
				}
			} else {
				tmp = this.jasperPrintList.get(i);
			}
		}
		return tmp;
	}

	/**
	 * Linear search of the filtered agencies by key; returns null when none matches, which the
	 * loadReport overloads turn into "INCONNU".
	 */
	protected Agence getAgency(int agencyId) {
		for (Iterator<Agence> iterator = this.agencies.iterator(); iterator.hasNext();) {
			Agence tmp = iterator.next();
			if (agencyId == tmp.getCleAgence()) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Runnable so generate can run the save dialog on the event thread and then read the chosen
	 * path.
	 */
	class GetFile implements Runnable {

		private String cheminSave = null;

		public GetFile(String fileName) {
			// The start path is the remembered report directory, or the user's home directory,
			// plus a separator and the suggested file name.
			this.cheminSave = new StringBuilder(String.valueOf(MasterReport.this.prefs.node("DIRECTORY").get("RAPPORT", System.getProperty("user.home")))).append(File.separator).append(fileName).toString();
		}

		@Override
		public void run() {
			JFileChooser choix = new JFileChooser(this.cheminSave);
			choix.setDialogTitle("Indiquez le chemin de destination du rapport");
			choix.setSelectedFile(new File(this.cheminSave));

			// On approval the absolute path is kept and its parent directory is saved for next
			// time. On cancel the path becomes null, which generate treats as an abort.
			if (choix.showSaveDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
				this.cheminSave = choix.getSelectedFile().getAbsolutePath();
				MasterReport.this.prefs.node("DIRECTORY").put("RAPPORT", choix.getSelectedFile().getParent());
			} else {
				this.cheminSave = null;
			}
		}

		public String getCheminSave() {
			return this.cheminSave;
		}
	}

	/**
	 * Driver reports loop when more than one driver is filtered. The agency report loops when more
	 * than one agency is filtered, and with exactly one agency it sets NOM_SOC instead. The
	 * vehicle report loops when the vehicle list is non-null and has more than one entry. The day
	 * report loops whenever END is set, even for one driver and one day. Any other id gives a
	 * single fill.
	 */
	private boolean isMulti(String translationId) {
		if (translationId.equals(Report.RAPPORT_ACTIVITE) || translationId.equals(Report.RAPPORT_SYNTHESE) || translationId.equals(Report.RAPPORT_NUIT) || translationId.equals(Report.RAPPORT_SERVICE)
				|| translationId.equals(Report.RAPPORT_SSERVICE) || translationId.equals(Report.RAPPORT_COURRIER) || translationId.equals(Report.RAPPORT_INFRACTION) || translationId.equals(Report.RAPPORT_FRAIS)
				|| translationId.equals(Report.RAPPORT_PREPAIE) || translationId.equals(Report.RAPPORT_MODIFICATION) || translationId.equals(Report.RAPPORT_SM)) {
			if (this.drivers.size() > 1) {
				return true;
			}
			return false;
		}

		else if (translationId.equals(Report.RAPPORT_AAC)) {

			if (this.agencies.size() == 1) {
				this.getUserParameter().put("NOM_SOC", this.agencies.get(0).getDescription());
			}
			if (this.agencies.size() > 1) {
				return true;
			}
			return false;
		} else if (translationId.equals(Report.RAPPORT_UTILISATION_VEHICULE)) {
			if ((this.vehicles != null) && (this.vehicles.size() > 1)) {
				return true;
			}
			return false;
		} else if (translationId.equals(Report.RAPPORT_JOUR)) {
			if (this.end != null) {
				return true;
			}
			return false;
		}
		return false;

	}

	/**
	 * Provides a map for passing variables and datasources to the generator tool.
	 *
	 * @return Map
	 */
	public Map<String, Object> getUserParameter() {
		if (this.userParameters == null) {
			this.userParameters = new HashMap<>();
		}
		return this.userParameters;
	}
}
