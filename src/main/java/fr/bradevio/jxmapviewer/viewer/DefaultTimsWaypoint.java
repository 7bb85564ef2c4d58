/*
 * Wraps one database GNSS point as a map waypoint. It exposes the point's position and builds
 * display text for the vehicle, driver, time and odometer by looking up the vehicle and driver
 * classes.
 */
package fr.bradevio.jxmapviewer.viewer;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import org.jxmapviewer.beans.AbstractBean;
import org.jxmapviewer.viewer.GeoPosition;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DefaultTimsWaypoint extends AbstractBean implements TimsWaypoint {


	private GNSSPlace place;
	private GeoPosition position;
	
	/**
	 * creates a waypoint to display in map shows GNSSPlace information in popup 
	 * @param place Underlying GNSSPlace from database
	 */
	public DefaultTimsWaypoint(GNSSPlace place)
	{
		this.place = place;
		// The position is taken once from the place's latitude and longitude, so later changes to
		// the place do not show in getPosition.
		position = new GeoPosition(place.getLatitude(), place.getLongitude());
	}

	@Override
	public GeoPosition getPosition() {
		return position;
	}

	@Override
	public GNSSPlace getGNSSPlace() {
		return place;
	}

	@Override
	public String getHtmlToolTip(boolean condensed) {
		// The condensed form is one plain line with minute precision, used in cluster tool tips.
		// The full form is HTML with seconds and the odometer value.
		if(condensed)
			return ConversionTime.dateToString(place.getPointTime(), "dd/MM/yyyy HH:mm") 
			+ " - "
			+ Vehicule.getVehicleLibelle(place.getVehicleId())+" "
			+ Conducteur.getDriverLibelle(place.getDriverId());
		
		return "<html>" + 
				ConversionTime.dateToString(place.getPointTime(), "dd/MM/yyyy HH:mm:ss") + "<br/>" +
				LanguageTranslator.getString("generics.vehicle") + " : " + Vehicule.getVehicleLibelle(place.getVehicleId()) + "<br/>" +
				LanguageTranslator.getString("generics.driver") + " : " + Conducteur.getDriverLibelle(place.getDriverId()) + "<br/>" +
				LanguageTranslator.getString("generics.km") + " : " + place.getVehicleOdometerValue() +
				"</html>" 
		;
	}


	@Override
	public String getVehicle() {
			// Falls back from the registration number to the identification number, then to the
			// numeric id. When the vehicle lookup throws DBObjectNotFoundException, the exception
			// is logged and the translated unknown label is returned instead.
			try {
				Vehicule v = Vehicule.getVehicule(null, place.getVehicleId()); 
				
				String toReturn = v.getRegistrationNumber();
				
				if(toReturn==null)
					toReturn=v.getIdentificationNumber();
				
				return toReturn==null?String.valueOf(v.getId()):toReturn;
			} catch (DBObjectNotFoundException e) {
				TimsLogger.debug(place.getVehicleId()+" not found");
			}
			return LanguageTranslator.getString("generics.unknown");
	}

	@Override
	public String getDriver() {
		return Conducteur.getDriverLibelle(place.getDriverId());
	}

	@Override
	public int getOdometerValue() {
		return place.getVehicleOdometerValue();
	}

}
