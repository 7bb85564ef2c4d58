package fr.bradevio.jxmapviewer.viewer;

import fr.bradevio.data.bdd.GNSSPlace;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Interface abstraction for waypoints that are displayed on the map. All
 * waypoints have a geographical coordinate.
 * 
 */
public interface TimsWaypoint
{
	/**
	 * Returns the coordinate of this waypoint
	 * 
	 * @return a {@link org.jxmapviewer.viewer.GeoPosition}
	 */
	public GeoPosition getPosition();

	/**
	 * returns underlying DBObject 
	 * @return a {@link GNSSPlace}
	 */
	public GNSSPlace getGNSSPlace();
	
	/** returns a tool tip for the map popup
	 * @param condensed true for a short single-line text
	 * @return the tool tip text, HTML formatted when not condensed
	 */
	public String getHtmlToolTip(boolean condensed);
	
	/**
	 * returns vehicle's Identification label
	 * @return vehicle's Immatriculation or Vig number or internal Id if both others are null
	 */
	public String getVehicle();

	/**
	 * get driver label
	 * @return the driver's label
	 */
	public String getDriver();

	/**
	 * get odometer value
	 * @return the vehicle's odometer value
	 */
	public int getOdometerValue();
}
