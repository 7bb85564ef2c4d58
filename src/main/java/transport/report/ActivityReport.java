/*
 * Turns driver services over a period into activity sub-reports, one per run of consecutive
 * services belonging to the same driver. retrieveData fetches the services for the selected
 * drivers, walks them in order and, each time the driver changes, loads the rows gathered so far
 * under the previous driver before starting a new list. fillMap converts one service into a row
 * map and getDriver resolves a driver id against the candidate list. A driver whose services are
 * not adjacent in the returned order therefore gets more than one group.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * 
 * The print generator to get the activity report
 * 
 * 
 */
public class ActivityReport extends MasterReport {
	private Collection<Map<String, ?>> data = null;
	
	/**
	 * Constructor
	 */
	public ActivityReport() {
		super();
		this.data = null;
	}
	
	public void retrieveData() {
		// Candidate drivers are loaded for the single selected agency, or with 0 when none or
		// several are selected.
		Vector<Conducteur> driverList = Conducteur.loadList(((this.agencies.size() == 1) ? this.agencies.get(0).getCleAgence() : 0));
		Vector<Service> tmpS = Service.getService(null, this.drivers, this.begin, this.end);
		Conducteur currentDriver = null;
		
		for(Service s : tmpS) {
			// Same driver as the group being filled: append the row and skip the group change
			// below.
			if(currentDriver != null && s.getDriverId() == currentDriver.getCleConducteur()) {
				this.data.add(fillMap(s));
				continue;
			}
			
			try {				
				// A group is flushed only when it belongs to a known driver.
				if(currentDriver != null)
					this.loadReport(currentDriver, new JRMapCollectionDataSource(this.data));
				this.data = new ArrayList<Map<String, ?>>();
				// If no driver matches, currentDriver stays null, and the group is
				// still gathered in the new list.
				currentDriver = null;
				currentDriver = this.getDriver(driverList, s.getDriverId());			
			} catch (DriverNotFoundException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			this.data.add(fillMap(s));
		}
		
		// The last group is never flushed inside the loop, so it is loaded here.
		if(currentDriver != null) {
			try {
				this.loadReport(currentDriver, new JRMapCollectionDataSource(this.data));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		this.generate();
	}
	
	/**
	 * Returns null for a null service; the map keys are the field names of one activity row.
	 */
	public Map fillMap(Service s) {
		if(s == null)
			return null;
		
		Map<String, Object> tmp = new HashMap<String, Object>();
		
		// Begin and end are parsed with the pattern yyyy-MM-dd HH:mm, and the week value is
		// formatted from the parsed begin date with pattern w.
		Date debut = ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm");
		tmp.put("DATE_DEBUT", debut);
		tmp.put("DATE_FIN", ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm"));
		tmp.put("SEMAINE", ConversionTime.dateToString(debut, "w"));
		tmp.put("CONDUITE", s.getDriving());
		tmp.put("TRAVAIL", s.getWork());
		tmp.put("DISPO", s.getAvailability());
		tmp.put("DOUBLE_EQUIPAGE", s.getCrew());
		tmp.put("REPOS", s.getRest());
		tmp.put("INCONNU", s.getUnk());
		tmp.put("SERVICE", s.getService());
		tmp.put("AMPLITUDE", s.getAmplitude());
		tmp.put("DISTANCE", s.getDistance());
		tmp.put("HEURE_NUIT", s.getNight());
		
		return tmp;
	}
	
	/**
	 * Utility method to get a driver from a list
	 * 
	 * @param driverList The drivers to search
	 * @param driverId The driver id
	 * @return The driver
	 * @throws DriverNotFoundException if no driver has this id
	 */
	public Conducteur getDriver(Vector driverList, int driverId) throws DriverNotFoundException {		
		// Linear scan returning the first driver whose key matches; reaching the end throws
		// instead of returning null.
		for(Iterator i = driverList.iterator() ; i.hasNext() ; ) {
			Conducteur tmp = (Conducteur) i.next();
			if (tmp.getCleConducteur() == driverId)
				return tmp;
		}
		throw new DriverNotFoundException();
	}
}
