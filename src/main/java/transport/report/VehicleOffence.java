/*
 * Builds a single vehicle offence report across all the selected vehicles for the begin–end range.
 * process configures a DJGenerator with the vehicle-offence custom report, compiles it and loads
 * the offences for those vehicles and dates. It keeps the offences that pass the threshold filter
 * and turns each kept one into a row through fillMap, which appends to the shared data list. The
 * rows are loaded as one data source and generate is then called; a compilation failure returns
 * early without generating.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class VehicleOffence extends DynamicGeneric {
	
	private Collection<Map<String, ?>> data = null; 

	@Override
	public void process() {
		customReport = CustomReportFactory.getVehicleOffence();
		customReport.setName( this.report.getCustomizedName() );
		// The report properties receive userParameters as they stand before DEBUT, FIN and TITLE
		// are added below.
		customReport.getProperties().putAll( userParameters );
		setGenerator(new DJGenerator());
		getGenerator().setReport( customReport );
		
		getGenerator().prebuild();
		
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName());
		try {
			getGenerator().compile( userParameters );
		} catch (Exception ex) {
			TimsLogger.warn("#VehicleOffence.process# error on compilation");
			ex.printStackTrace();
			return;
		}

		//suivi de la barre de progression
		if( pb != null )
			pb.getBar().setMaximum( vehicles.size() );
		if( pb != null )
			pb.getBar().setMinimum( 0 );
		
		// UevOffence.load takes the range as yyyy-MM-dd strings, not Date objects.
		String sBegin = ConversionTime.dateToString(begin, "yyyy-MM-dd");
		String sEnd = ConversionTime.dateToString(end, "yyyy-MM-dd");
		ArrayList<UevOffence> offenceUev = UevOffence.load(null, vehicles, sBegin, sEnd);
		TimsLogger.info("#VehicleOffence.process()# " + offenceUev.size() + " event"); 
		data = new ArrayList<Map<String,?>>();
		
		for( UevOffence offence:offenceUev ) {
			// Offences of type 1 are kept only if their length is strictly greater than the system
			// property cardless.threshold, which defaults to 0. A non-numeric value makes
			// Integer.parseInt throw out of process. Other types are always kept.
			if( offence.getOffenceTypeId() == 1 ) {
				if( offence.getLength() > Integer.parseInt( System.getProperty( "cardless.threshold", "0" ) ) )
					fillMap( offence );
			}else {
				fillMap( offence );
			}
		}
		try {
			// All agencies share this one data source, loaded under a fixed name.
			load( new JRMapCollectionDataSource( data ), "infraction véhicule" );
			data.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		generate();
	}
	
	/**
	 * Builds one row for an offence and adds it to data; process ignores the returned map. When a
	 * DBObjectNotFoundException is caught, a warning is logged, the row is not added and the map
	 * is still returned.
	 */
	public Map<String, Object> fillMap(UevOffence off) {
		Map<String, Object> tmp = new HashMap<String, Object>();
		try {
			Vehicule currentVehicle = Vehicule.getVehicule(vehicles, off.getVehicleId());
			Agence currentAgency = Agence.find(agencies, currentVehicle.getAgencyId());
			Conducteur driver = null;
			try {
				// Any failure to find the driver is swallowed and leaves driver null, so the row
				// shows the translated "unknown" label.
				driver = Conducteur.getDriver(drivers, off.getDriverId());
			} catch (Exception e) {}
			
			tmp.put(LanguageTranslator.getString("generics.agency"), currentAgency.getDescription() );
			tmp.put(LanguageTranslator.getString("vehicle.registrationNumber"), currentVehicle.getRegistrationNumber());
			tmp.put(LanguageTranslator.getString("generics.driver"), ( driver != null) ? driver.getNom() + " " + driver.getPrenom() : LanguageTranslator.getString("generics.unknown"));
			// The type wording comes from UevOffence.LIBELLE, indexed directly by the offence type
			// id.
			tmp.put(LanguageTranslator.getString("offence.type"), UevOffence.LIBELLE[off.getOffenceTypeId()]);
			tmp.put(LanguageTranslator.getString("generics.begin"), off.getBegin());
			tmp.put(LanguageTranslator.getString("generics.end"), off.getEnd());
			// Whole minutes between begin and end, truncated, plus one. From 10:00:00 to 10:02:30
			// the gap is 150000 ms, so 150000/60000 = 2 and the length is 3.
			tmp.put(LanguageTranslator.getString("generics.length"), (1 + (int)((off.getEnd().getTime() - off.getBegin().getTime() )/60000)));
			tmp.put(LanguageTranslator.getString("generics.threshold"), off.getThreshold());
			tmp.put(LanguageTranslator.getString("generics.gravity"), Fonctions.getTypeWording(off.getGravity()));
			
			data.add(tmp);
			
			
		} catch (DBObjectNotFoundException e) {
			TimsLogger.warn("#Offence.process()# vehicle not found " + off.getVehicleId() );
		}
		
		return tmp;
	}

}
