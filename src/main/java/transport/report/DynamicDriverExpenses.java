/*
 * Builds a per-driver daily expense report. For each driver it loads the expenses between begin
 * and end and turns them into one map per calendar day, holding per-type and total counts and
 * amounts. Each driver's day rows then go to Jasper as one data source. The data vector holds one
 * list per driver, in the order of drivers, so index x in process and showOverview means
 * drivers.get(x); buildOneDriver appends one list per call, and padData fills the gap after a
 * failure. setValues must run before process so that customReport and userParameters are set, and
 * both process and showOverview clear data afterwards, so the next call rebuilds it.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Report;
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

public class DynamicDriverExpenses extends DynamicGeneric implements Overviewable {

	/**
	 * One list of day rows per driver, indexed like drivers; null or empty means nothing has been
	 * built yet.
	 */
	Vector<ArrayList<Map<String, ?>>> data = null;
	CustomReport customReport = null;

	public DynamicDriverExpenses() {
		super();
		setGenerator(new DJExpensesGenerator());
	}

	@Override
	public void setValues(ProgressBar pb, Report report,
			Vector<Agence> agencies, Vector<Conducteur> drivers,
			Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		
		// RESOLUTION est toujours transmis sous forme de chaîne
		if (params.get("RESOLUTION") != null) {
			TimsLogger.debug("#DynamicDriverExpenses.setValues# RESOLUTION workaround") ;
			// The value is replaced by its string form, so later readers of params see a String.
			params.put("RESOLUTION", params.get("RESOLUTION").toString()) ;
		}
		
		// Without a CUSTOM_REPORT entry the default driver-expense report is used.
		customReport = (params.get("CUSTOM_REPORT") != null )? (CustomReport)params.get("CUSTOM_REPORT") : CustomReportFactory.getDriverExpensesDefault();

		// Order matters: the report's stored properties are first copied into userParameters, then
		// replaced by the caller's params; doing it the other way round would lose the stored
		// ones.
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

		// When buildData was not called first, each driver is built inside the loop below, and
		// buildOneDriver advances the bar itself, which is why the loop only advances it when
		// needBuild is false.
		if (data==null || data.size() == 0) {
			TimsLogger.debug("#DynamicDriverExpenses.process# Build during process");
			needBuild = true;
		}

		if (pb != null) {
			pb.getBar().setString("génération de la structure du rapport");
			pb.getBar().setMaximum(drivers.size());
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		}

		getGenerator().setReport(customReport);
		getGenerator().prebuild();

		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName());

		// A compilation failure is logged and the method returns without generating; data is left
		// as it is.
		try {
			getGenerator().compile(userParameters);
		} catch (Exception ex) {
			TimsLogger.warn("#DynamicDriverExpenses.process# error on compilation");
			ex.printStackTrace();
			return;
		}

		for (int x = 0; x < drivers.size(); x++) {
			Conducteur conducteur = drivers.get(x);
			if (needBuild)
				buildOneDriver(conducteur);

			// A driver whose list is empty gets no page.
			if (data.get(x).size() != 0) {
				if (pb != null) {
					pb.getBar().setString(LanguageTranslator.getString("generics.generation")+" : "+conducteur.getNom() + " " + conducteur.getPrenom());
					if (!needBuild)
						pb.getBar().setValue(pb.getBar().getValue()+1);
					
				}

				userParameters.put("NOM_CONDUCTEUR", conducteur.getNom());
				userParameters.put("PRENOM_CONDUCTEUR", conducteur.getPrenom());
				Agence driverAgency = Agence.find(agencies, conducteur.getCleAgence()) ;
				// A driver whose agency key is not found among agencies gets the translated
				// unknown label.
				userParameters.put("AGENCE", (driverAgency == null)? LanguageTranslator.getString("generics.unknown") : driverAgency.getDescription()) ;
				loadReport(conducteur, new JRMapCollectionDataSource(data.get(x)));
			}
		}

		if (pb != null)
			pb.getBar().setString(LanguageTranslator.getString("generics.generation"));

		generate();
		// Clearing both collections makes the next process call reload from the database.
		jasperPrintList.clear();
		data.clear();
	}

	/**
	 * Fills data for every driver ahead of process. A driver that fails is logged and given an
	 * empty list, so the later indexes stay aligned.
	 */
	public void buildData() {
		if (begin == null || end == null) {
			TimsLogger.warn("missing parameters begin or end");
			return;
		}

		if (pb != null) {
			pb.getBar().setString("génération de la structure du rapport");
			pb.getBar().setMaximum(drivers.size());
			pb.getBar().setMinimum(0);
		}

		for (Conducteur conducteur : drivers) {

			// The size before the build lets a failure pad data to exactly one more list; with 3
			// lists and a failure before the new list was appended, padData(4) adds one, and if it
			// had already been appended nothing is added.
			int before = (data == null) ? 0 : data.size();
			try {
				buildOneDriver(conducteur);
			} catch (Exception ex) {
				TimsLogger.warn("build Error on ." + conducteur.getNom());
				ex.printStackTrace();
				padData(before + 1);
			}
		}
	}

	/**
	 * Loads one driver's expenses for begin..end and appends a new list to data, filled by
	 * orderExpenses only when expenses exist, so a driver without expenses still takes up one
	 * empty slot.
	 */
	public void buildOneDriver(Conducteur driver) {

		if (pb != null) {
			pb.getBar().setString(LanguageTranslator.getString("generics.process") + driver.getNom() + " " + driver.getPrenom());
			pb.getBar().setValue(pb.getBar().getValue() + 1);
		}

		Transport.ps.startOperation();
		Vector<DriverExpenses> expensesList = DriverExpenses.loadList(0, driver.getCleConducteur(), begin, end);
		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DDES.loadDriverExpenses# requête DriverExpenses.loadList : " + expensesList.size() + " frais récupérés");

		Transport.ps.startOperation();

		Vector<ArrayList<Map<String, ?>>> data2process = null;
		if (data == null)
			data = new Vector<ArrayList<Map<String, ?>>>();
		data2process = data;
		ArrayList<Map<String, ?>> oneDriverData = new ArrayList<Map<String, ?>>();
		// The list is appended before orderExpenses runs because orderExpenses writes into the
		// last list of data.
		data2process.add(oneDriverData);

		if (expensesList.size() != 0)
			orderExpenses(expensesList, driver);

		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TTS.loadActivite# calcul service");
	}

	/**
	 * Ordonne les frais par date
	 * 
	 * @param list
	 * @param conducteur
	 */
	public void orderExpenses(Vector<DriverExpenses> list, Conducteur conducteur) {
		Transport.ps.startOperation();
		ArrayList<Map<String, ?>> currentData;
		try {
			// Works on a copy, so the first row's date is a different object from begin.
			Date day = (Date) begin.clone();
			// One row per calendar day from begin to end inclusive, even days without expenses,
			// which get totals of 0; begin on the 1st and end on the 3rd give three rows.
			while (day.compareTo(end) <= 0) {
				
				int counter = 0;
				Float amount = Float.valueOf("0");
				HashMap<String, Object> deDetails = new HashMap<String, Object>();
				deDetails.put(LanguageTranslator.getString("generics.date"), day);
				for (DriverExpenses toSet : DriverExpenses.find(list, conducteur.getCleConducteur(), day)) {

					ExpensesType expenseType = ExpensesType.getExpenses(toSet.getExpensesId());
					// Per-type values are kept under code_COUNT and code_AMOUNT; two expenses of
					// one code for 10 and 5 give a count of 2 and an amount of 15.0.
					int currentValue = (deDetails.get(expenseType.getCode()+"_COUNT") == null) ? 0 : Integer.parseInt(deDetails.get(expenseType.getCode()+"_COUNT").toString());
					deDetails.put(expenseType.getCode()+"_COUNT", currentValue+1);
					
					Float currentAmount = (deDetails.get(expenseType.getCode()+"_AMOUNT") == null) ? (float)0.0 : Float.parseFloat(deDetails.get(expenseType.getCode()+"_AMOUNT").toString());
					deDetails.put(expenseType.getCode()+"_AMOUNT", currentAmount+toSet.getAmount());
					
					counter++;
					amount+=toSet.getAmount();
				}
				deDetails.put(LanguageTranslator.getString("generics.total")+"_COUNT", counter);
				deDetails.put(LanguageTranslator.getString("generics.total")+"_AMOUNT", amount);
				// Rows go into the list that buildOneDriver has just appended.
				currentData = data.get(data.size() - 1);
				currentData.add(deDetails);
				day = ConversionTime.addDay(day, 1);
			}

		} catch (Exception ex) {
			// An exception stops the day loop; rows added before it stay in the list.
			ex.printStackTrace();
		}
		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DDES.orderExpenses# end process");
	}

	@Override
	public void showOverview(JTable table) {
		boolean ok = false;
		int x = 0;
		// Without prebuilt data, drivers are built one at a time until one has rows, so only that
		// prefix of drivers is loaded.
		if (data == null || data.size() == 0) {
			while (!ok) {
				try {
					if (x < drivers.size()) {
						buildOneDriver(drivers.get(x));
						if (data.get(x).size() != 0) {
							ok = true;
						}
						x++;
					} else {
						TimsLogger.debug("#DynamicDriverExpenses.showOverview# no overviewable datas available");
						return;
					}
				} catch (Exception ex) {
					TimsLogger.warn("#DynamicDriverExpenses.showOverview# build Error on ." + drivers.get(x).getNom());
					ex.printStackTrace();
					// A failed driver still gets an empty list, so data.get(x) stays aligned with
					// drivers.get(x).
					padData(x + 1);
					x++;
				}
			}
		} else {
			// With prebuilt data the first non-empty list is taken; x is moved one past it so that
			// data.get(x - 1) below serves both branches.
			while (x < data.size() && data.get(x).size() == 0)
				x++;
			if (x == data.size()) {
				TimsLogger.debug("#DynamicDriverExpenses.showOverview# no overviewable datas available");
				return;
			}
			x++;
		}

		TMDynamicExpenseReport model = new TMDynamicExpenseReport(customReport, customReport.getColumn(), data.get(x - 1));
		table.setModel(model);
		// Clearing makes a later process call rebuild everything.
		data.clear();
	}

	/**
	 * Appends empty lists until data holds size lists; it never removes any.
	 */
	private void padData(int size) {
		if (data == null)
			data = new Vector<ArrayList<Map<String, ?>>>();
		while (data.size() < size)
			data.add(new ArrayList<Map<String, ?>>());
	}
}
