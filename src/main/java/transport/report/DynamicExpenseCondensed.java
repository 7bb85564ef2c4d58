/*
 * Builds a condensed expense report with one row per driver. For each agency it loads the period's
 * expenses, sums the count and amount of each driver's consecutive expenses, and adds a row for
 * every non-archived driver that has expenses and matches the MONTHLY_PAID filter. All rows go
 * into one flat list, passed to Jasper as a single data source. For the report whose translation
 * id is rf-cay-m the user may choose to lock the expenses: process then opens a transaction,
 * buildOneAgency validates each included driver's expenses, and process commits on success or
 * rolls back and rethrows on an exception.
 */
package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.TMDynamicReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.messaging.MessageSystemManager;

import transport.report.generator.DJExpensesGenerator;

/**
 * Rapport condensé des frais par conducteur
 */
public class DynamicExpenseCondensed extends DynamicGeneric implements Overviewable {

	CustomReport customReport = null;
	/**
	 * -1 means no pay-period filter; process sets it from MONTHLY_PAID before any row is built.
	 */
	int monthlyPaid = -1;
	
	/**
	 * Set only when the user confirms locking in process; buildOneAgency reads it to decide
	 * whether to validate expenses.
	 */
	private boolean shouldClose = false;

	public DynamicExpenseCondensed() {
		super();
		setGenerator(new DJExpensesGenerator());
	}

	@Override
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		
		if (params.get("RESOLUTION") != null){
			TimsLogger.debug("#DynamicExpenseSynthesis.setValues# RESOLUTION workaround") ;
			params.put("RESOLUTION", params.get("RESOLUTION").toString()) ;
		}
		
		customReport = (params.get("CUSTOM_REPORT") != null) ? (CustomReport) params.get("CUSTOM_REPORT") : CustomReportFactory.getExpenseCondensedDefault(report.getCustomizedName());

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
		// A non-numeric MONTHLY_PAID throws here, before any transaction is opened.
		monthlyPaid = (userParameters.get("MONTHLY_PAID")== null) ? -1 : Integer.parseInt(userParameters.get("MONTHLY_PAID").toString());
		
		
		
		if (report.getTranslationId().equals("rf-cay-m")){
			int show = MessageSystemManager.showConfirm(null, "Voulez-vous verouiller les frais sur la période sélectionnée ?", "Verouillage");
			// Only a yes answer starts the transaction; any other answer leaves shouldClose false
			// and nothing is locked.
			if (show == JOptionPane.YES_OPTION){
				Transport.bdd.startTransaction() ;
				shouldClose = true ;
			}
		}
			
		try {
		if (data == null || data.size() == 0) {
			TimsLogger.debug("#DynamicExpensesSynthesis.process# Build during process.");
			needBuild = true;
		}
		
		if (pb != null) {
			pb.getBar().setString("génération de la structure du rapport");
			pb.getBar().setMaximum(agencies.size());
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		}

		getGenerator().setReport(customReport);
		getGenerator().prebuild();

		// Génération
		for (int x = 0; x < agencies.size(); x++) {
			Agence agency = agencies.get(x);
			// A null list makes buildOneAgency load the agency's expenses itself.
			if (needBuild)
				buildOneAgency(agency, null);

			if (pb != null) {
				pb.getBar().setString(LanguageTranslator.getString("generics.generation") + " : " + agency.getDescription());
				if (!needBuild)
					pb.getBar().setValue(pb.getBar().getValue() + 1);
			}
		}

		if (pb != null)
			pb.getBar().setString(LanguageTranslator.getString("generics.generation"));

		if (data.size() == 0){
			TimsLogger.debug("#DynamicExpensesSynthesis.process# no data");
		}
		
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName());
		
		// The whole flat list, covering every agency, becomes one data source.
		load(new JRMapCollectionDataSource(data), customReport.getName());
		generate();
		if (shouldClose){
			Transport.bdd.commit() ;
		}
		} catch (Exception e) {
			// After a rollback the exception is rethrown, so jasperPrintList and data are not
			// cleared on this path.
			if (shouldClose){
				Transport.bdd.rollback() ;
			}
			throw e;
		}
		jasperPrintList.clear();
		data.clear();
	}

	public void buildData() {
		if (begin == null || end == null) {
			TimsLogger.warn("missing parameters begin or end");
			return;
		}

		if (pb != null) {
			pb.getBar().setString("génération de la structure du rapport");
			pb.getBar().setMaximum(agencies.size());
			pb.getBar().setMinimum(0);
		}

		for (Agence agency : agencies) {
			try {
				buildOneAgency(agency, null);
			} catch (Exception ex) {
				TimsLogger.warn("build Error on ." + agency.getDescription());
				if (shouldClose){
					Transport.bdd.rollback() ;
				}
				ex.printStackTrace();
			}
		}
	}

	public void buildOneAgency(Agence agency, Vector<DriverExpenses> expensesList) {

		// When exactly one driver was selected only that driver is processed; otherwise the
		// agency's drivers are loaded, archived ones included.
		Vector<Conducteur> toProcess = (drivers.size() == 1) ? drivers : Conducteur.loadListWithArchive(Integer.valueOf(agency.getCleAgence()));

		if (data == null)
			data = new ArrayList<Map<String, ?>>();

		if (pb != null) {
			pb.getBar().setString(LanguageTranslator.getString("generics.process") + " : " + agency.getDescription());
			pb.getBar().setValue(pb.getBar().getValue() + 1);
		}

		if (expensesList == null) {
			Transport.ps.startOperation();
			// With a single driver to process, only that driver's expenses are loaded; otherwise 0
			// is passed in the driver position.
			expensesList = DriverExpenses.loadList(agency.getCleAgence(), (toProcess.size() == 1) ? toProcess.get(0).getCleConducteur() : 0, begin, end);
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DES.buildOneAgency# requête DriverExpenses.loadList : " + expensesList.size() + " frais récupérés");
		}

		Transport.ps.startOperation();
		for (int x = 0; x < toProcess.size(); x++) {
			// Processing stops once every loaded expense has been consumed.
			if (expensesList.size() == 0) {
				TimsLogger.debug("#DynExpCondensed.process# no expenses left...");
				break;
			}
			
			// Drivers from another agency are skipped, which matters when the single selected
			// driver belongs elsewhere.
			if (toProcess.get(x).getCleAgence() == agency.getCleAgence()) {
				Conducteur currentDriver = toProcess.get(x);
				TimsLogger.debug("#DynExpCondensed.process# C'est le début du conducteur " + currentDriver.getNom() + " (" + currentDriver.getCleConducteur() + ")");
				if (pb != null)
					pb.getBar().setString(agency + " : " + currentDriver.getNom() + " " + currentDriver.getPrenom());
				
				HashMap<String, Object> driverLine = new HashMap<String, Object>();
				int counter = 0;
				Float amount = Float.valueOf("0");
				// Expenses are consumed from the head of the list while they belong to the current
				// driver, so the count depends on the list being grouped by driver in the order of
				// toProcess; heads with driver ids 5, 5, 7 give driver 5 a count of 2 and leave 7
				// at the head.
				while (expensesList.get(0).getDriverId() == currentDriver.getCleConducteur()) {
					counter++;
					amount += expensesList.get(0).getAmount();
					expensesList.remove(0);
					
					if (expensesList.size() == 0)
						break;
				}
				
				// Archived drivers and drivers of another pay period have their expenses consumed
				// but get no row and no validation.
				if (!currentDriver.isArchive() && (monthlyPaid == -1 || currentDriver.getPayPeriodType() == monthlyPaid)) {
					driverLine.put(LanguageTranslator.getString("generics.agency"), agency.getDescription());
					driverLine.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom() + " " + currentDriver.getPrenom());
					driverLine.put(LanguageTranslator.getString("user.registration"), currentDriver.getMatricule());
					driverLine.put(LanguageTranslator.getString("generics.total") + "_COUNT", counter);
					driverLine.put(LanguageTranslator.getString("generics.total") + "_AMOUNT", amount);
					// A driver without expenses gets no row, yet validAll below still runs for
					// them when locking.
					if (counter != 0)
						data.add(driverLine);
					
					if (shouldClose){
						// Runs inside the transaction that process opened, so a later failure
						// rolls it back.
						ExpensesValidation.validAll(currentDriver.getCleConducteur(), begin, end) ;
					}	
						
				}

				TimsLogger.debug("#DynExpCondensed.process# C'est la fin du conducteur " + currentDriver.getNom());
			}

		}

		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DES.buildOneAgency# build one agency");
	}

	@Override
	public void showOverview(JTable table) {
		boolean ok = false;
		int x = 0;
		// Agencies are built in turn until one adds a row; rows from all agencies built so far
		// stay in data.
		if (data == null || data.size() == 0) {
			while (!ok) {
				try {
					if (x < agencies.size()) {
						buildOneAgency(agencies.get(x), null);
						// data is a flat list of driver rows here, so any row means data is available.
						if (data.size() != 0) {
							ok = true;
						}
						x++;
					} else {
						System.err.println("#DynamicDriverExpenses.showOverview# no overviewable datas available");
						return;
					}
				} catch (Exception ex) {
					TimsLogger.warn("#DynamicDriverExpenses.showOverview# build Error on ." + drivers.get(x).getNom());
					ex.printStackTrace();
					x++;
				}
			}
		}

		// The model shows every row built so far, not only the last agency's.
		TMDynamicReport model = new TMDynamicReport(customReport, customReport.getColumn(), data);
		table.setModel(model);
		// Clearing makes a later process call rebuild all agencies.
		data.clear();
	}
}
