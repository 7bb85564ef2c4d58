package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * which vehicule the driver used during his services
 * class generating the service sheet
 * in order to retrieve the data we need
 */
public class NDDSServiceReport extends MasterReport {

	/** a collection of map using for the retrieving of data**/
	private ArrayList<Map<String, ?>> data = null;

	/**
	 * method getting the datas we need and displays them in a table
	 * @see MasterReport#process()
	 */
	@Override
	public void process() {
		// driving data between the driver and the concerning period
		Vector<Service> tmpS = Service.getService(null, drivers, begin, end);
		// drivers with drivings, in the list
		Vector<Integer> orderedDriverId = Fonctions.reorder(tmpS, null);
		// temporary driver instances
		Conducteur currentDriver = null;
		// set a maximum value
		pb.getBar().setMaximum(orderedDriverId.size());
		// The maximum is set to the number of drivers that have services, not to drivers.size().
		pb.getBar().setMinimum(0);
		// initialize if it s null
		if (data == null) data = new ArrayList<Map<String, ?>>();
		// parse the list which we have built before
		for(Integer driverId : orderedDriverId) {
			// get the places of the driver
			Vector<Place> places = Place.load(driverId, ConversionTime.dateToString(begin, "yyyy-MM-dd") , ConversionTime.dateToString(end, "yyyy-MM-dd"));
			// vechicules
			Vector<VehicleUsed> vehicles = VehicleUsed.loadListDriver(driverId, 0, begin, end);
			// update of the progress bar
			pb.getBar().setValue(pb.getBar().getValue()+1);
			// boolean indicating services for the driver continue
			boolean endOfService = true;
			try {
				// require datas from currentDriver
				currentDriver = getDriver(drivers, driverId);
				// modify the progress bar
				pb.getBar().setString(currentDriver.getNom()+" "+currentDriver.getPrenom());
				// for each driver we have make reference to further services into the vector
				int x = 0;
				// This assumes tmpS is grouped by driver in the same order as orderedDriverId.
				// Matched services are removed at index 0 (x stays 0), so the loop stops at the
				// first service that belongs to another driver.
				while (tmpS.size() != 0 && endOfService ) {
					Service s = null;
					// if the next service belongs to another driver, this driver's services are over
					if (tmpS.get(x).getDriverId() != driverId) {
						endOfService = false;
						System.out.print("#NDDSServiceReport.process# endOfService ");
						tmpS.get(x).affiche();
					}
					else {
						System.out.print("#NDDSServiceReport.process# found ");
						tmpS.get(x).affiche();
						s = tmpS.get(x);
						// liste des véhicules entre les repos des services
						final Vector<VehicleUsed> toFill = new Vector<VehicleUsed>();
						// detection des véhicules entre le repos journalier avant le service et celui d'après
						int nextRest = tmpS.get(x).getDailyRest();
						Date next=null,previous=null,beginService=null,endService=null;
						// The begin date is parsed with a trailing space in its pattern, unlike
						// the end date; the day then has the start time in minutes added to it.
						next = ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd ");
						beginService = ConversionTime.add(next, Calendar.MINUTE, s.getBeginTime());
						// The search window begins one daily rest before the start of the service
						// and ends one daily rest after its end. For example, a start at 08:00
						// with 660 minutes of rest gives a window opening at 21:00 the day before.
						previous = ConversionTime.add(beginService, Calendar.MINUTE, -s.getDailyRest());
						
						next = ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd");
						endService = ConversionTime.add(next, Calendar.MINUTE, s.getEndTime());
						next = ConversionTime.add(endService, Calendar.MINUTE, nextRest);
						TimsLogger.debug("\r\n\r\n#NDDSServiceReport.process# on cherche les véhicules entre "+ConversionTime.dateToString(previous, "dd/MM HH:mm")
																+" et "+ConversionTime.dateToString(next, "dd/MM HH:mm")
																+" service du "+ConversionTime.dateToString(beginService,"dd/MM HH:mm")+" au "+ConversionTime.dateToString(endService, "dd/MM HH:mm"));
						// The service is removed before the vehicles are matched so that the next
						// pass of the loop looks at the following service.
						tmpS.remove(x);
						// pour chaque véhicule on check que toute la journée de conduite est débuté après le repos précédent et fini avant le repos suivant
						for (int y = 0; y < vehicles.size(); y++) {
							
							VehicleUsed tmpV = vehicles.get(y);
							final Date beginVehicle= ConversionTime.dateTruncate(tmpV.getDateDebut());
							final Date endVehicle=ConversionTime.dateTruncate(tmpV.getDateFin());
							// si le véhicule était conduit entre le début de la journée précédente et la fin de la journée suivante
							if (beginVehicle.after(previous) && endVehicle.before(next)) {
								TimsLogger.verbose(""+tmpV.getImmatriculation()+" => "+tmpV.getDateDebut()+" "+tmpV.getDateFin()+" à ajouter ("+tmpV.getKmDebut()+"-"+tmpV.getKmFin()+")" );
								// on l'ajoute à la liste des véhicule à rajouter à ce rapport
								toFill.add(tmpV);
							}
							// si le conducteur a commencé à conduire ce véhicule avant le repos précédent et fini après le début du service
							else if (previous.after(beginVehicle) && endVehicle.after(beginService)) {
								TimsLogger.verbose(" 1. ca se corse "+tmpV.getImmatriculation()+" "+tmpV.getDateDebut()+" "+tmpV.getDateFin()+" à récuperer ("+tmpV.getKmDebut()+"-"+tmpV.getKmFin()+") on cherche le lieux le "+ConversionTime.dateToString(beginService, "dd/MM HH:mm") );
								// recherche du km correspondent au début de service
								for(Place tmp : places) {
									final long diffBegin =(tmp.getDateTime().getTime() - beginService.getTime());
									// A place counts as the service start if it lies within 300000
									// ms (5 minutes) of it; the first match sets kmDebut, and if
									// no place matches, the vehicle is not added.
									if(diffBegin > -300000 && diffBegin < 300000) {
										TimsLogger.verbose("On a trouvé le km début: "+tmp.getKm());
										tmpV.setKmDebut(tmp.getKm());
										toFill.add(tmpV);
										break;
									}
								}
							}
							// si le véhicule a été conduit avant la fin du service et jusqu'après le repos suivant
							else if (beginVehicle.before(endService) && endVehicle.after(next)) {
								TimsLogger.verbose(" 2. ca se corse "+tmpV.getImmatriculation()+" "+tmpV.getDateDebut()+" "+tmpV.getDateFin()+" à récuperer ("+tmpV.getKmDebut()+"-"+tmpV.getKmFin()+") on herche un lieux le "+ConversionTime.dateToString(endService, "dd/MM HH:mm") );
								// recherche du km correspondent à la fin de service
								for(Place tmp : places) {
									final long diffEnd = tmp.getDateTime().getTime()-endService.getTime();
									if(diffEnd > -300000 && diffEnd < 300000) {
										TimsLogger.verbose("On a trouvé le km fin : "+tmp.getKm());
										tmpV.setKmFin(tmp.getKm());
										toFill.add(tmpV);
										break;
									}
								}
							}
							else {
								TimsLogger.verbose(" 3. ?? "+tmpV.getImmatriculation()+" "+tmpV.getDateDebut()+" "+tmpV.getDateFin());
							}
						}
						// et on remplit la map pour ce service
						fillMap(s, toFill);
					}
				}
				// fin du conducteur
				loadReport(currentDriver, new JRMapCollectionDataSource(data));
				// Rows are cleared after each driver's report so that the next driver starts
				// empty; on an exception the rows are cleared in the handler below.
				data.clear();
				TimsLogger.debug("#NDDSServiceReport.process# C'est la fin du conducteur "+currentDriver.getNom());
			}
			catch(DriverNotFoundException ex) {
				// A driver id that comes from the services but is missing from drivers skips that
				// driver's report; its services stay in tmpS.
				TimsLogger.warn("Unable to find driver "+driverId);
			}
			catch (Exception ex) {
				// gestion de la génération du rapport
				TimsLogger.warn("Erreur sur conducteur "+driverId+" : "+ex);
				ex.printStackTrace();
				data.clear();
				while (tmpS.size() != 0 && tmpS.get(0).getDriverId() == driverId) {
					tmpS.remove(0);
				}
			}
		}
		// on sauve tous les rapports
		generate();

	}

	/**
	 * fill the map with each car in use during a service
	 * 
	 * @param s a service to detail into the report
	 * @param toFill a vector of vehicules used
	 */
	public void fillMap(Service s, Vector<VehicleUsed> toFill) {
		System.out.print("#NDDSServiceReport.process()# on ajoute ");
		// A null service adds no rows, and neither does an empty toFill list.
		if (s== null) return;
		if (s!=null)
			s.affiche();
		boolean first = true;
		Date debut = null;
		// for every vehicule in use during the period of service
		for(VehicleUsed v : toFill) {
			// a map
			final Map<String, Object> tmp = new HashMap<String, Object>();
			// This pattern expects a time in the begin date; if the format does not match, the
			// result depends on ConversionTime.
			debut =ConversionTime.stringToDate(s.getBeginDate(),"yyyy-MM-dd HH:mm");
			// first informations about the service
			if (first) {
				tmp.put("DATE_DEBUT",debut);
				tmp.put("DATE_FIN",ConversionTime.stringToDate(s.getEndDate(),"yyyy-MM-dd HH:mm"));
				tmp.put("SEMAINE",ConversionTime.dateToString(debut,"w"));
				tmp.put("CONDUITE", s.getDriving());
				tmp.put("TRAVAIL", s.getWork());
				tmp.put("DISPO", s.getAvailability());
				tmp.put("DOUBLE_EQUIPAGE", s.getCrew());
				tmp.put("REPOS", s.getRest());
				tmp.put("REPOS_JOURNALIER", s.getDailyRest());
				tmp.put("AUTRE_SERVICE", s.getOther());
				tmp.put("INCONNU", s.getUnk());
				tmp.put("SERVICE", s.getService());
				tmp.put("AMPLITUDE", s.getAmplitude());
				tmp.put("HEURE_NUIT", s.getNight());
				first = false;
			}
			// the vehicule infos
			tmp.put("IMMATRICULATION", v.getImmatriculation());
			tmp.put("DISTANCE", v.getKmEffectue());
			data.add(tmp);
		}
	}

	/**
	 * @param list a vector of driver object
	 * @param driverId the id of the driver we are looking for
	 * @return an instance of conducteur that correspond to the given id
	 * @throws DriverNotFoundException throw when there is no driver with this id
	 */
	public Conducteur getDriver(Vector<Conducteur> list, int driverId) throws DriverNotFoundException{
		// for each driver of the list, that is the prime parameter of the method
		for (final Conducteur tmp : list) {
			// we look if the driver id is the same as the driverId
			final int currentId = tmp.getCleConducteur();
			if (currentId == driverId) {
				// the method stop when matching the Id
				return tmp;
			}
		}
		// This is thrown when no driver in the list has the given key, including when the list is
		// empty.
		throw new DriverNotFoundException();
	}

}
