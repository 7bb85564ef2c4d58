/*
 * Builds one Jasper report for each driver and day from that driver's activities, then renders the
 * result once. process goes through the inherited driver list and date range and loads each
 * driver's days. For each day, fillMap turns every activity into a flat field map, and loadReport
 * receives those maps before they are cleared for the next day. The progress bar advances one step
 * per driver.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.exception.ActivityTypeNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;

public class DailyReport extends MasterReport {

	/**
	 * Reused row buffer, created on the first process call and emptied after each day, so it holds
	 * only the current day's activities.
	 */
	private Collection<Map<String, ?>> data = null;

	@Override
	public void process() {
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		if (data == null) {
			data = new ArrayList<Map<String, ?>>();
		}
		for (Conducteur driver : drivers) {
			Vector<Jour> tmpJ = BddTransport.getInstance().getJourNew(driver.getCleConducteur(), this.begin, this.end, 1,
					false);
			pb.getBar().setString(new StringBuilder(String.valueOf(driver.getNom())).append(" ")
					.append(driver.getPrenom()).toString());
			pb.getBar().setValue(pb.getBar().getValue() + 1);
			for (Jour day : tmpJ) {
				// An exception from any activity, such as an unknown type in fillMap, drops the
				// rest of that day's activities but not the day's report.
				try {
					for (ActiviteConducteur act : day.getActivity()) {
						data.add(fillMap(day, act, driver));
					}
				} catch (Exception ex) {
					TimsLogger.warn(new StringBuilder("Erreur sur conducteur ").append(driver.getCleConducteur())
							.append(" on ").append(day.getDate()).toString());
					ex.printStackTrace();
				}
				// Runs once per day even when the day had no activities or failed part-way, with
				// whatever maps were added.
				try {
					JRMapCollectionDataSource source = new JRMapCollectionDataSource(data);
					loadReport(driver, source);
				} catch (Exception e) {
					TimsLogger.warn(new StringBuilder("Génération impossible pour ")
							.append(driver.getCleConducteur()).toString());
					e.printStackTrace();
				}

				data.clear();

			}
		}
		generate();
	}

	/**
	 * Keys must match the report's field names. COULEUR is looked up from the activity type key
	 * and throws for an unknown type, and DISTANCE is stored as text.
	 */
	public Map<String, Object> fillMap(Jour day, ActiviteConducteur act, Conducteur driver)
			throws ActivityTypeNotFoundException {
		Map<String, Object> tmp = new HashMap<String, Object>();
		tmp.put("CLE_TYPE_ACTIV",act.getCleType());
		tmp.put("ANNEE_ACTIVITE",  ConversionTime.dateToString(act.getDate(), "dd/MM/yyyy"));
		tmp.put("COULEUR", TypeActivite.getActivityType(act.getCleType()).getColor());
		tmp.put("DUREE_EN_MINUTE",  act.getDuree());
		tmp.put("HEURE_DEBUT", act.getHeureDebut());
		tmp.put("HEURE_FIN", act.getHeureFin());
		tmp.put("DISPO", day.getAvailability());
		tmp.put("TRAVAIL", day.getWork());
		tmp.put("DOUBLE_EQUIP", day.getCrew());
		tmp.put("AUTRE", day.getOther());
		tmp.put("DISTANCE", String.valueOf(day.getKm()));
		tmp.put("CONDUITE", day.getDriving());
		tmp.put("debut_jour", day.getBeginTime());
		tmp.put("fin_jour", day.getEndTime());
		tmp.put("NOM_CONDUCTEUR", driver.getNom());
		tmp.put("PRENOM_CONDUCTEUR", driver.getPrenom());
		tmp.put("DESIGNATION", act.getDescription());
		return tmp;
	}

	/**
	 * Linear search by driver key that returns the first match. An empty list or no match throws
	 * DriverNotFoundException rather than returning null.
	 */
	public Conducteur getDriver(Vector<Conducteur> driverList, int driverId) throws DriverNotFoundException {
		Iterator iterator = driverList.iterator();
		Conducteur tmp;
		do {
			if (!iterator.hasNext()) {
				throw new DriverNotFoundException();
			}
			tmp = (Conducteur) iterator.next();
		} while (tmp.getCleConducteur() != driverId);
		return tmp;
	}
}
