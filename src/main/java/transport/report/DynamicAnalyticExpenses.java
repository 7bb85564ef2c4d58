/*
 * Builds an analytic expenses report from a custom report definition, with one row per driver and
 * day on which expenses exist. setValues picks the report definition and moves its properties into
 * the report parameters. process compiles the layout through the generator, builds rows for the
 * drivers, loads and generates them, and then clears its lists. buildOneDriver loads services,
 * expenses and vehicle usages, and orderExpenses turns them into daily rows that sum the count and
 * amount per expense type and add the vehicle registrations used during that day's services.
 * showOverview fills a Swing table from the first driver that has rows.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.TMDynamicExpenseReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJExpensesGenerator;

public class DynamicAnalyticExpenses extends DynamicGeneric implements
		Overviewable {
	/**
	 * Comes from the CUSTOM_REPORT parameter or the factory default in setValues, or from
	 * setCustomReport. process and showOverview read it.
	 */
	CustomReport customReport = null;

	public DynamicAnalyticExpenses() {
		super();
		this.setGenerator(new DJExpensesGenerator());
	}

	@Override
	public void setValues(ProgressBar pb, Report report,
			Vector<Agence> agencies, Vector<Conducteur> drivers,
			Vector<Vehicule> vehicles, Map<String,Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		// The RESOLUTION value is replaced in the caller's map by its string form.
		if (params.get("RESOLUTION") != null) {
			TimsLogger
					.debug("#DynamicDriverExpenses.setValues# RESOLUTION workaround");
			params.put("RESOLUTION", params.get("RESOLUTION").toString());
		}
		this.customReport = (params.get("CUSTOM_REPORT") != null) ? (CustomReport) params
				.get("CUSTOM_REPORT") : CustomReportFactory
				.getAnalyticExpensesDefault();
		// The report's own properties are first copied into userParameters and only then replaced
		// by the caller's params. Reversing these steps would lose the report's settings.
		userParameters.putAll(customReport.getProperties());
		customReport.getProperties().clear();
		customReport.getProperties().putAll(params);

	}

	@Override
	public void setCustomReport(CustomReport customReport) {
		this.customReport = customReport;
	}

	@Override
	public void process() throws Exception {
		boolean needBuild = false;
		// Rows are built during process only when none exist yet.
		if (this.data == null || this.data.size() == 0) {
			TimsLogger
					.debug("#DynamicDriverExpenses.process# Build during process");
			needBuild = true;
		}
		if (pb != null) {
			pb.getBar().setString("génération de la structure du rapport");
			pb.getBar().setMaximum(drivers.size());
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		}

		this.getGenerator().setReport(this.customReport);
		this.getGenerator().prebuild();

		this.userParameters.put("DEBUT", this.begin);
		this.userParameters.put("FIN", this.end);
		this.userParameters.put("TITLE", customReport.getName());
		// A compilation failure ends process without loading or generating anything.
		try {
			this.getGenerator().compile(this.userParameters);
		} catch (Exception ex) {
			TimsLogger
					.warn("#DynamicDriverExpenses.process# error on compilation");
			ex.printStackTrace();
			return;
		}

		// A single selected driver is processed alone. Otherwise every driver, archived ones
		// included, is loaded for the one selected agency's key, or for key 0 when zero or several
		// agencies are selected.
		Vector<Conducteur> toProcess = (drivers.size() == 1) ? drivers
				: Conducteur
						.loadListWithArchive((this.agencies.size() == 1) ? this.agencies
								.get(0).getCleAgence() : 0);
		for (int x = 0; x < toProcess.size(); x++) {
			Conducteur conducteur = toProcess.get(x);

			if (pb != null) {
				pb.getBar().setString(
						LanguageTranslator.getString("generics.process") + " : "
								+ conducteur.getNom() + " "
								+ conducteur.getPrenom());
				pb.getBar().setValue(pb.getBar().getValue() + 1);
			}
			if (needBuild)
				this.buildOneDriver(conducteur);
		}
		// The combined report carries "all" labels instead of one driver's name and agency.
		this.userParameters.put("NOM_CONDUCTEUR",
				LanguageTranslator.getString("generics.all"));
		this.userParameters.put("PRENOM_CONDUCTEUR", "");
		this.userParameters.put("AGENCE",
				LanguageTranslator.getString("generics.all"));
		load(new JRMapCollectionDataSource(this.data), reportName());
		if (pb != null)
			pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
		generate();
		// Clearing both lists after generation means a later call to process starts with empty
		// data and rebuilds the rows.
		this.jasperPrintList.clear();
		data.clear();
	}

	/**
	 * Loads one driver's services, expenses and vehicle usages for the period and appends that
	 * driver's daily rows to data, inside two performance-scanner timings.
	 */
	public void buildOneDriver(Conducteur driver) {
		transpo.system.Transport.ps.startOperation();
		Vector<Service> serviceList = Service.getService(0,
				driver.getCleConducteur(), begin, end);
		Vector<DriverExpenses> expensesList = DriverExpenses.loadList(0,
				driver.getCleConducteur(), this.begin, this.end);
		// The vehicle query ends one day after end, while services and expenses use end itself.
		Vector<VehicleUsed> vehicleUsed = VehicleUsed.loadListDriver(
				driver.getCleConducteur(), 0, begin,
				ConversionTime.addDay(end, 1));

		transpo.system.Transport.ps.endOperation(
				transpo.system.PerformanceScanner.PROCESS,
				"#DDES.loadDriverExpenses# requête DriverExpenses.loadList : "
						+ expensesList.size() + " frais récupérés");
		transpo.system.Transport.ps.startOperation();
		if (this.data == null) {
			this.data = new ArrayList<Map<String, ?>>();
		}
		// A driver with no expenses adds no rows.
		if (expensesList.size() != 0)
			this.orderExpenses(serviceList, expensesList, vehicleUsed, driver);
		transpo.system.Transport.ps.endOperation(
				transpo.system.PerformanceScanner.PROCESS,
				"#TTS.loadActivite# calcul service");

	}

	/**
	 * Walks every day from begin to end inclusive and adds one row for each day that has expenses.
	 * The try encloses the whole walk, so any exception stops the remaining days for this driver,
	 * and rows already added stay.
	 */
	public void orderExpenses(Vector<Service> services,
			Vector<DriverExpenses> list, Vector<VehicleUsed> vehicleUsed,
			Conducteur conducteur) {
		Agence agency = Agence.find(this.agencies,
				conducteur.getCleAgence());
		transpo.system.Transport.ps
				.startOperation();

		try {

			// for each day
			for (Date day = (Date) this.begin.clone(); day
					.compareTo(this.end) <= 0; day = ConversionTime.addDay(day,
					1)) {
				int counter = 0;
				Float amount = (float) 0;
				// count and sum the expenses of the day per expense type
				HashMap<String, Object> deDetails = new HashMap<String, Object>();
				// Counts and amounts are kept per expense type code. For example, two REPAS
				// expenses of 12.5 and 8 give REPAS_COUNT 2 and REPAS_AMOUNT 20.5, while the day's
				// totals add up across all types.
				for (DriverExpenses toSet : DriverExpenses.find(list,
						conducteur.getCleConducteur(), day)) {
					ExpensesType expenseType = ExpensesType.getExpenses(toSet
							.getExpensesId());
					int currentValue = (deDetails.get(expenseType.getCode()
							+ "_COUNT") == null) ? 0 : Integer
							.parseInt(deDetails.get(
									expenseType.getCode() + "_COUNT")
									.toString());
					deDetails.put(expenseType.getCode() + "_COUNT",
							currentValue + 1);
					Float currentAmount = (deDetails.get(expenseType.getCode()
							+ "_AMOUNT") == null) ? (float) 0 : Float
							.parseFloat(deDetails.get(
									expenseType.getCode() + "_AMOUNT")
									.toString());
					deDetails.put(expenseType.getCode() + "_AMOUNT",
							currentAmount + toSet.getAmount());
					counter++;
					amount += toSet.getAmount();
				}

				if (counter != 0) {
					Vector<Service> onDate = Service.find(services,
							conducteur.getCleConducteur(), day);
					String borne = "";
					for (Service serv : onDate) {
						borne += "<" + serv.getBeginDate() + ":::"
								+ serv.getEndDate() + ">";
					}
					TimsLogger.debug("sur " + borne + "on a " + counter
							+ " frais");
					// add VehicleUsed immat
					String immat = "";
					// Each registration is added once, with a ", " prefix that substring(2)
					// removes. For example, AB-123-CD twice plus EF-456-GH gives "AB-123-CD,
					// EF-456-GH".
					for (VehicleUsed toSet : this.getVehicleUsedDuringService(
							onDate, vehicleUsed)) {
						
						
						if (!immat.contains(toSet.getImmatriculation()))
							immat += ", " + toSet.getImmatriculation();
					}
					if (!immat.equals(""))
						deDetails.put(LanguageTranslator.getString("vehicle.registrationNumber"),
								immat.substring(2));
					// These row keys are translated labels, so they follow the current language.
					deDetails.put(LanguageTranslator.getString("generics.agency"),
							agency.getDescription());
					deDetails.put(LanguageTranslator.getString("generics.driver"),
							conducteur.getNom() + " " + conducteur.getPrenom());
					deDetails.put(LanguageTranslator.getString("user.registration"),
							conducteur.getMatricule());
					deDetails.put(LanguageTranslator.getString("generics.date"), day);
					deDetails.put(LanguageTranslator.getString("generics.total") + "_COUNT",
							counter);
					deDetails.put(LanguageTranslator.getString("generics.total")
							+ "_AMOUNT", amount);

					this.data.add(deDetails);

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		transpo.system.Transport.ps
				.endOperation(
						transpo.system.PerformanceScanner.PROCESS,
						"#DDES.orderExpenses# end process");
	}

	/**
	 * Returns the usages that overlap any of the day's services. A usage that overlaps several
	 * services is returned once per service.
	 */
	public Vector<VehicleUsed> getVehicleUsedDuringService(
			Vector<Service> onDate, Vector<VehicleUsed> vehicleUsed) {
		String format = "yyyy-MM-dd HH:mm:ss";
		Vector<VehicleUsed> toReturn = new Vector<VehicleUsed>();
		for (VehicleUsed toCheck : vehicleUsed) {
			for (Service service : onDate) {
				// A usage ending before this service begins is checked against the next service.
				if (toCheck.getDateFin().getTime() < ConversionTime
						.stringToDate(service.getBeginDate(), format).getTime()) {
					TimsLogger.debug(toCheck.getDateFin() + " avant "
							+ service.getBeginDate());
					continue;
				}
				// A start up to one minute after the service end still counts. With an end at
				// 12:00:00, a start at 12:00:45 is kept, while a start at 12:01:30 stops the
				// checks for this usage.
				if ((toCheck.getDateDebut().getTime() - 60 * 1000) > ConversionTime
						.stringToDate(service.getEndDate(), format).getTime()) {
					TimsLogger.debug(toCheck.getDateDebut() + " apres "
							+ service.getEndDate());
					break;
				}
				TimsLogger.debug(toCheck.getDateDebut() + ":"
						+ toCheck.getDateFin() + " is in service");
				toReturn.add(toCheck);
			}
		}
		return toReturn;
	}

	@Override
	public void showOverview(JTable table) {
		// When there are no rows, drivers are built one at a time until one produces rows. If none
		// does, the method returns without setting a model.
		int x = 0;
		if (this.data == null || this.data.size() == 0) {
			int count = 0;
			while (count == 0) {
				try {
					if (x < this.drivers.size()) {
						this.buildOneDriver(this.drivers.get(x));
						count = this.data.size();
						x++;
					} else {
						System.err
								.println("#DynamicDriverExpenses.showOverview# no overviewable datas available");
						return;
					}
				} catch (Exception ex) {
					// After an exception x is incremented, so the next driver is tried on the
					// next loop pass.
					TimsLogger
							.warn("#DynamicDriverExpenses.showOverview# build Error on ."
									+ this.drivers.get(x).getNom());
					if (transpo.system.Transport.debug >= 1)
						ex.printStackTrace();
					x++;
				}
			}
		}
		// The table model takes its columns from the custom report definition and its rows from
		// the current data.
		TMDynamicExpenseReport model = new TMDynamicExpenseReport(customReport,
				customReport.getColumn(), this.data);
		table.setModel(model);
		// Clearing data here leaves it empty, so a later process call rebuilds the rows for all
		// drivers.
		this.data.clear();
	}

}
