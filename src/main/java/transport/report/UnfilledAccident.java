/*
 * Lists the accidents of the period that are recent or still lack data. It sets up a DJGenerator
 * on the custom report and loads the accidents. It keeps those that match the selected agencies
 * and pass the completeness test, and turns each into a map row keyed by translated column labels.
 * The rows are loaded as one data source, and generate is called even if loading fails.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

/**
 * <b>Description :</b>
 * <p>
 * Rapport constat amiable
 * <br>
 * Ce rapport fait apparaitre les constat amiables non complet
 * </p>
 * @see DynamicGeneric
 */
public class UnfilledAccident extends DynamicGeneric {
	
	@Override
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params){
		super.setValues(pb, report, agencies, drivers, vehicles, params);
	}

	@Override
	public void process(){
		// The generator must receive the custom report and be prebuilt before load is called at
		// the end.
		customReport = CustomReportFactory.getUnfilledAccident();
		customReport.setName(report.getCustomizedName());
		
		setGenerator(new DJGenerator());
		getGenerator().setReport(customReport);
		getGenerator().prebuild();
		

		// Period bounds and title are passed to the report as parameters.
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName());
		data = new ArrayList<Map<String,?>>();
		// Placeholder shown when an accident's agency, driver or vehicle is not found.
		String unk = LanguageTranslator.getString("generics.unknown");
		
		// Accidents are filtered by agency only when exactly one agency is selected; otherwise
		// null is passed, and the loop skips the accidents of the agencies left out.
		Vector<Accident> tmp = Accident.loadList(agencies.size() == 1 ? agencies.get(0) : null, begin, end);
		// Example: an accident 12 days old with an insurance number and not in traffic is dropped;
		// the same accident in traffic with an empty identification number is kept.
		for(Accident toAdd : tmp)
		{
			if(agencies.size() > 1 && Agence.find(agencies, toAdd.getAgencyId()) == null) continue;
			
			// Accidents older than 10 days are listed only when still incomplete
			if
			(		
											ConversionTime.getDaysBetween(toAdd.getDay(), new Date()) <= 10
							
							||
									
									(
										toAdd.getInsuranceNumber() == null  
										|| toAdd.getInsuranceNumber().equals("")
									)
									
									||
									
									(
										toAdd.isInTraffic()
										
										&&
										
										(
											toAdd.getIdentificationNumber() == null  
											|| toAdd.getIdentificationNumber().equals("")
										)
									)  
			)
			{
				
				
				// A failed lookup is logged and leaves its value null, which the row shows as the
				// placeholder.
				Agence agency = null;
				Vehicule vehicle = null;
				Conducteur driver = null;
				
				try
				{
					vehicle = Vehicule.getVehicule(vehicles, toAdd.getVehicleId());
					agency = Agence.find(agencies, toAdd.getAgencyId());
				}
				catch(DBObjectNotFoundException e)
				{
					TimsLogger.warn("#UnfilledAccident.process()# Vehicle or VehicleAnalyticCode has not been found ");
				}
				
				try
				{
					driver = Conducteur.getDriver(drivers, toAdd.getDriverId());
				}
				catch(DriverNotFoundException e)
				{
					TimsLogger.warn("#UnfilledAccident.process()# Vehicle or Driver has not been found ");
				}
				
				// Keys are translated labels, so column names follow the current language; the
				// identification and insurance numbers are put as returned, possibly null or
				// empty.
				HashMap<String, Object> acc = new HashMap<String, Object>();
				acc.put(LanguageTranslator.getString("generics.agency"), agency == null ? unk : agency.getDescription());
				acc.put(LanguageTranslator.getString("generics.driver"), driver == null ? unk : driver.getNom()+" "+driver.getPrenom());
				acc.put(LanguageTranslator.getString("vehicle.registrationNumber"), vehicle == null ? unk : vehicle.getRegistrationNumber());
				acc.put(LanguageTranslator.getString("accident.identification"), toAdd.getIdentificationNumber());
				acc.put(LanguageTranslator.getString("accident.insuranceNumber"), toAdd.getInsuranceNumber());
				acc.put(LanguageTranslator.getString("generics.date"), toAdd.getDay());
				data.add(acc);
			}
		}
		
		// A failed load is only printed; generate still runs afterwards.
		try {
			load(new JRMapCollectionDataSource(data), LanguageTranslator.getString("report.accident"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		generate();

	}
}
