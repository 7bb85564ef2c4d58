/*
 * Produces one report per agency listing its vehicles that have a location limit date, with a
 * projected mileage at that date. process sets up a DJVehicleLocationGenerator with the
 * vehicle-location custom report and compiles it with the begin, end and title parameters. For
 * each agency, it then builds rows from the matching vehicles and passes them to loadReport, and
 * it calls generate once at the end. If compilation fails, the method returns without loading or
 * generating anything.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJVehicleLocationGenerator;

public class VehicleLocation extends DynamicGeneric {
	private Collection<Map<String, ?>> data = null;
	
	@Override
	public void process() {
		customReport = CustomReportFactory.getVehicleLocation();
		customReport.setName( this.report.getCustomizedName() );
		setGenerator(new DJVehicleLocationGenerator());
		getGenerator().setReport(customReport);
		getGenerator().prebuild();
				
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName() );
		
		try {
			getGenerator().compile( userParameters );
		} catch (Exception ex) {
			TimsLogger.warn("#VehicleLocation.process# error on compilation");
			ex.printStackTrace();
			return;
		}
		
		//suivi de la barre de progression
		if( pb != null )
			pb.getBar().setMaximum( vehicles.size() );
		if( pb != null )
			pb.getBar().setMinimum( 0 );

		//pour toutes les agences
		for( Agence agency:agencies ) {
			// A fresh list for each agency, so rows never carry over from one agency to the next.
			data = new ArrayList<Map<String, ?>>();
			// pour tous les véhicules
			for( Vehicule vehicle:vehicles ) {
				//si le véhicule appartient à l'agence et a une date de
				//fin de location
				if( vehicle.getAgencyId() == agency.getCle()
						&& vehicle.getLocationLimit() != null ) {
					vehicle.getLastKnownKm();
					
					int leftUntilEnd = ConversionTime.getDaysBetween(
							new Date(), vehicle.getLocationLimit() );
					TimsLogger.debug( leftUntilEnd + " jour entre "
							+ vehicle.getLocationLimit() + " et " + new Date() );
					//de 7 jours par semaine à 5 jours par semaine
					leftUntilEnd *= 5;
					leftUntilEnd /= 7;
					
					// Projects the mileage linearly: with 10 working days left, 120 km a day and
					// 45000 km known, kmAtEnd is 10*120+45000 = 46200.
					int kmAtEnd = leftUntilEnd * vehicle.getAverageDailyKm()
							+ vehicle.getLastKnownKm();
					
					//remplissage des données pour ce véhicule
					HashMap<String, Object> vehicleData = new HashMap<String, Object>();
					// The keys are translated labels, so the column names follow the current
					// language.
					vehicleData.put( 
							LanguageTranslator.getString("vehicle.registrationNumber"),
							vehicle.getRegistrationNumber() );
					vehicleData.put(
							LanguageTranslator.getString("vehicle.locationLimit"),
							vehicle.getLocationLimit() );
					vehicleData.put(
							LanguageTranslator.getString("vehicle.locationKm"),
							vehicle.getLocationKm() );
					vehicleData.put(
							LanguageTranslator.getString("vehicle.currentKm"),
							vehicle.getLastKnownKm() );
					vehicleData.put(
							LanguageTranslator.getString("vehicle.average"),
							vehicle.getAverageDailyKm() );
					vehicleData.put(
							LanguageTranslator.getString("vehicle.dayLeft"),
							leftUntilEnd );
					vehicleData.put(
							LanguageTranslator.getString("vehicle.endLocationKm"),
							kmAtEnd );
					// Projected mileage minus the contract mileage. With a location mileage of
					// 50000 and kmAtEnd 46200, delta is -3800.
					vehicleData.put( "delta",
							kmAtEnd - vehicle.getLocationKm() );
					
					//chargement
					data.add( vehicleData );
				}
			}
			
			//chargement du rapport et des données
			try {
				// A failure for one agency is printed, and the loop continues with the next
				// agency.
				loadReport( agency, new JRMapCollectionDataSource(data) );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		generate();
	}

}
