package transport.report;

import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

/**
 * 
 * The print generator to build a list of accidents.
 * 
 * 
 */
public class AccidentReportList extends DynamicGeneric {
	
	/** Default construtor */
	public AccidentReportList() {
		super();
	}

	/** @see transport.report.DynamicGeneric.setValues(..) */
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, 
			Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
	}

	/** @see transport.report.DynamicGeneric.process() */
	public void process() {
		// create the report template
		this.customReport = CustomReportFactory.getAccidentReportList();
		this.customReport.setName(this.report.getCustomizedName());
		
		// create the report builder
		this.setGenerator(new DJGenerator());
		this.getGenerator().setReport(this.customReport);
		this.getGenerator().prebuild();
				
		// add begin and end date as jasper parameters
		this.userParameters.put("DEBUT", this.begin);
		this.userParameters.put("FIN", this.end);
		this.userParameters.put("TITLE", this.customReport.getName());
		
		// load data
		this.data = new ArrayList<Map<String, ?>>();
		// With exactly one agency selected, the list is filtered by that agency; with zero or
		// several, null is passed for the agency argument, and the loop skips the accidents of the
		// agencies left out.
		Vector<Accident> tmp = Accident.loadList(((this.agencies.size() == 1) ? this.agencies.get(0) : null), this.begin, this.end);
		String unk = LanguageTranslator.getString("generics.unknown");
			
		for(Accident toAdd : tmp){
			if(this.agencies.size() > 1 && Agence.find(this.agencies, toAdd.getAgencyId()) == null) continue;
			// get the required field from the database
			VehicleAnalyticCode vehicleAc = null;
			Vehicule vehicle = null;
			Conducteur driver = null;
			try {
				// Vehicle and driver are looked up in the vectors passed in, not in the database.
				vehicle = Vehicule.getVehicule(this.vehicles, toAdd.getVehicleId());
				// If getVehicule returns null instead of throwing, this call throws a
				// NullPointerException, which is not caught here.
				vehicleAc = VehicleAnalyticCode.get(vehicle.getAnalyticCodeId());
			} catch (DBObjectNotFoundException e) {
				TimsLogger.warn("#AccidentReport.process()# Vehicle or VehicleAnalyticCode has not been found ");
			}
			try {
				driver = Conducteur.getDriver(this.drivers, toAdd.getDriverId());	
			} catch (DriverNotFoundException e) {
				TimsLogger.warn("#AccidentReport.process()# Vehicle or Driver has not been found ");
			}
	
			// extract information from objects
			HashMap<String, Object> acc = new HashMap<String, Object>();
			// Map keys are the translated column titles, so they must match the column names that
			// CustomReportFactory gives the template in the same language.
			acc.put(LanguageTranslator.getString("vehicle.registrationNumber"), (vehicle == null) ? unk : vehicle.getRegistrationNumber());
			acc.put(LanguageTranslator.getString("generics.analyticCode"), (vehicleAc == null) ? unk : vehicleAc.getCode());
			acc.put(LanguageTranslator.getString("generics.driver"), (driver == null) ? unk : driver.getNom() + " " + driver.getPrenom());
			acc.put(LanguageTranslator.getString("generics.date"), toAdd.getDay());
			// -1 marks an unknown responsibility; any other value is used as an index into
			// RESPONSABILITY_WORDING and must be within its bounds.
			acc.put(LanguageTranslator.getString("generics.responsability"), (toAdd.getResponsability() == -1) ? LanguageTranslator.getString("generics.unknown") : Accident.RESPONSABILITY_WORDING[toAdd.getResponsability()]);
			acc.put(LanguageTranslator.getString("generics.cost"), toAdd.getTotalCost());
			acc.put(LanguageTranslator.getString("accident.totalInsurance"), toAdd.getTotalInsurance());
			
			this.data.add(acc);
		}	
		
		// load data to the jasper report and generate
		try {
			this.load(new JRMapCollectionDataSource(this.data), LanguageTranslator.getString("report.accident"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// create the report and render it		
		this.generate();
	}
	
	/** used to test data */
	public void afficheData() {
		for(Map<String, ?> tmp : this.data) {
			System.out.print("\nnew line : ");
			for(Object value : tmp.keySet()) {
				System.out.print(value.toString());
				System.out.print(" : " + tmp.get(value).toString() + "   ");
			}
		}
	}
}
