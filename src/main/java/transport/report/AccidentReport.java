/*
 * Builds a one-row data set describing a single accident and hands it to the report engine.
 * setValues must run before process: it stores the accident passed under the ACCIDENT parameter,
 * while the agency, driver and vehicle are taken from the first element of the lists held by the
 * parent class. process then looks up the related region, types, analytic codes and garage, and
 * puts the translated unknown label in place of whatever is missing. It loads the row under the
 * accident report title and then calls generate, which it does even when no accident was given or
 * the row could not be built.
 */
package transport.report;

import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.AgencyType;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverAnalyticCode;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.VehicleModel;
import fr.bradevio.data.bdd.VehicleType;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

/**
 * 
 * The print generator for accident.
 * 
 * 
 */
public class AccidentReport extends MasterReport {
	/**
	 * Row maps for the report; rebuilt on each process call and emptied again once loaded.
	 */
	private ArrayList<Map<String, ?>> data = null;
	/**
	 * Accident to print, set only by setValues; while it is null, process loads no row.
	 */
	private Accident toPrint = null;
	
	/** Default constructor */
	public AccidentReport() {
		super();
	}
	
	/** @see transport.report.MasterReport.setValues(..) */
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, 
			Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		Object acc = params.get("ACCIDENT");
		// Only an Accident object under the ACCIDENT key is taken; any other value leaves toPrint
		// as it was, which is null on a new instance.
		if(acc != null && acc instanceof Accident) {
			this.toPrint = (Accident) params.get("ACCIDENT");
		}
	}
	
	/** @see transport.report.MasterReport.process() */
	public void process() {
		this.data = new ArrayList<Map<String, ?>>();
		
		// Without an accident nothing is loaded, but generate below still runs.
		if(this.toPrint != null) {
			try {
				// get all data needed to generate the report
				Agence agency = this.agencies.get(0);
				// Only the first driver and vehicle are used; an empty list throws here, the outer
				// catch prints the trace and generate still runs with no data loaded.
				Conducteur driver = this.drivers.get(0);
				Vehicule vehicle = this.vehicles.get(0);
				Garage garage = null;
				AgencyType agencyType = null;
				EmployeeType driverType = null;
				VehicleType vehicleType = null;
				VehicleModel vehicleModel = null;
				VehicleAnalyticCode vehicleAc = null;
				DriverAnalyticCode driverAc = null;
				// The region is searched in the list loaded with 0 and may come back null, which
				// is handled when the REGION value is written.
				Region region = Region.find(Region.loadList(0), agency.getRegionId());
				// try to retrieve data
				try {
					// Each lookup has its own try so that one missing record only logs a warning
					// and leaves its variable null; the row then shows the unknown label for it
					// instead of the whole report failing.
					agencyType = AgencyType.get(agency.getCleTypeAgence());
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# AgencyType has not been found " + agency.getCleTypeAgence());
				}
				try {
					driverType = EmployeeType.get(driver.getCleTypePersonnel());		
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# EmployeeType has not been found " + driver.getCleTypePersonnel());
				}
				try {
					vehicleType = VehicleType.get(vehicle.getTypeId());		
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# VehicleType has not been found " + vehicle.getTypeId());
				}
				try {
					vehicleModel = VehicleModel.get(vehicle.getModelId());			
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# VehicleModel has not been found " + vehicle.getModelId());
				}			
				try {
					vehicleAc = VehicleAnalyticCode.get(vehicle.getAnalyticCodeId());			
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# VehicleModel has not been found " + vehicle.getModelId());
				}
				try {
					driverAc = DriverAnalyticCode.get(driver.getAnalyticCodeId());			
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# VehicleModel has not been found " + vehicle.getModelId());
				}
				try {
					garage = Garage.get(this.toPrint.getGarageId());
				} catch (DBObjectNotFoundException e) {
					TimsLogger.warn("#AccidentReport.process()# Garage has not been found " + this.toPrint.getGarageId());
				}
				
				TimsLogger.debug("#AccidentReport.process()# generating a report... ");					
				// This single map is the only row of the data source, one key per value shown.
				Map<String, Object> tmp = new HashMap<String, Object>();
				
				// region data
				tmp.put("REGION", (region != null)? region.getName() : LanguageTranslator.getString("generics.unknown"));
				
				// agency data
				tmp.put("AGENCY", (agency.getDescription() != null) ? agency.getDescription() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("AGENCY_ADDRESS", (agency.getAdresse() != null) ? agency.getAdresse() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("AGENCY_CITY", (agency.getVille() != null) ? agency.getVille() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("AGENCY_CP", (agency.getCodePostal() != null) ? agency.getCodePostal() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("AGENCY_PHONE", (agency.getTel1() != null) ? agency.getTel1() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("AGENCY_TYPE", (agencyType != null) ? agencyType.getName() : LanguageTranslator.getString("generics.unknown"));
				
				// driver data
				tmp.put("DRIVER", driver.getNom() + " " + driver.getPrenom());
				tmp.put("DRIVER_TYPE", (driverType != null) ? driverType.getName() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("DRIVER_AC", (driverAc != null) ? driverAc.getName() : LanguageTranslator.getString("generics.unknown"));
				
				// vehicle data
				tmp.put("VEHICLE", vehicle.getRegistrationNumber());
				// Brand and category also count an empty string as unknown, whereas the agency
				// fields above only test for null.
				tmp.put("VEHICLE_BRAND", (vehicle.getBrand() == null || vehicle.getBrand().equals("")) ? LanguageTranslator.getString("generics.unknown") 
						: vehicle.getBrand());
				tmp.put("VEHICLE_FAMILY", (vehicle.getCategory() == null || vehicle.getCategory().equals("")) ? LanguageTranslator.getString("generics.unknown") 
						: vehicle.getCategory());
				tmp.put("VEHICLE_MODEL", (vehicleModel != null) ? vehicleModel.getName() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("VEHICLE_TYPE", (vehicleType != null) ? vehicleType.getName() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("VEHICLE_AC", (vehicleAc != null) ? vehicleAc.getName() : LanguageTranslator.getString("generics.unknown"));
				
				// accident data
				tmp.put("DATE", this.toPrint.getDay());
				tmp.put("PLACE", this.toPrint.getPlace());
				tmp.put("DESCRIPTION", this.toPrint.getDescription());
				tmp.put("TYPE", this.toPrint.getType());
				tmp.put("INJURIED", this.toPrint.getInjuried());
				tmp.put("INJURED", this.toPrint.getInjury());
				tmp.put("STEAL", this.toPrint.getSteal());
				tmp.put("BIG_DAMAGES", this.toPrint.isBigDamages());
				tmp.put("RESPONSABILITY", this.toPrint.getResponsability());
				tmp.put("NUMBER", this.toPrint.getIdentificationNumber());
				
				// garage data
				tmp.put("GARAGE", (garage != null) ? garage.getName() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("GARAGE_ADDRESS", (garage != null) ? garage.getAddress() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("GARAGE_CITY", (garage != null) ? garage.getCity() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("GARAGE_CP", (garage != null) ? garage.getPostalCode() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("GARAGE_PHONE", (garage != null) ? garage.getPhone() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("GARAGE_FAX", (garage != null) ? garage.getFax() : LanguageTranslator.getString("generics.unknown"));
				tmp.put("GARAGE_ENTRY", this.toPrint.getGarageIn());
				tmp.put("TOWING", this.toPrint.isTowing());
				
				// The list is filled just before loading, so it holds exactly one row here.
				this.data.add(tmp);
	
				// load data to the jasper report and generate
				this.load(new JRMapCollectionDataSource(this.data), LanguageTranslator.getString("report.accident"));
				// The rows are dropped once loaded, so the field does not keep stale data until
				// the next call.
				this.data.clear();
			} catch (Exception ex) {
				// Any failure while building or loading is only printed; control continues to
				// generate.
				ex.printStackTrace();
			}
		}
		// create the report and render it
		generate();
	}
}
