/*
 * Builds a per-driver synthesis report over a date range. For each driver and each day, it merges
 * that driver's services, day links and calendar days into report rows, adding vehicle plates with
 * distances and the day's expense total, and it loads one report per driver before generating the
 * whole. process drives everything and consumes the pre-loaded service and day-link lists from
 * their front, so those lists must be ordered by driver, in the same order as drivers, and by date
 * within a driver. searchVehicles and searchExpenses feed fillMap, which appends rows to data.
 * searchVehicles carries lastEndOfService from one call to the next, so each service's lower
 * search limit is the end of the one before it.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Uses state inherited from MasterReport: the period begin/end, the drivers list, the progress bar
 * pb, userParameters, warningList and report.
 */
public class NDDSServiceSynthese extends MasterReport {

	/** Holds the data we want to save */
	private Collection<Map<String, ?>> data = null;



	/**
	 * End of the last service handed to searchVehicles for the current driver. While it is null,
	 * the lower vehicle limit falls back to the daily rest before the service; process resets it
	 * for each driver.
	 */
	private Date lastEndOfService = null;
	/**
	 * Tolerance for matching a place record to a service start or end: 15 * 60 * 1000 = 900000 ms,
	 * so 15 minutes either side with the bounds excluded. The long cast keeps the product in long
	 * arithmetic.
	 */
	private long delta = (long)15 * 60 * 1000 ;

	/**
	 * Walks each driver day by day from begin to end inclusive, writing rows into data and loading
	 * one report per driver; generate() runs once after the last driver.
	 */
	public void process() {
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", reportName());

		// The bar advances by one per driver, so its maximum is the driver count.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);

		if (data == null) {
			data = new ArrayList<Map<String, ?>>();
		}

		// Both lists are shared by all drivers and read only at index 0, with matched entries
		// removed, so their order has to follow the drivers list and then the date.
		Vector<Service> tmpS = Service.getService(null, drivers, begin, end);
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null, drivers, begin, end);

		TimsLogger
				.info("#ServiceSynthese.process()# " + tmpS.size() + " services, " + tmpL.size() + " jours");

		Vector<LienJourConducteur> ljc = new Vector<LienJourConducteur>();
		Conducteur currentDriver = null;
		boolean requirements;

		for (int x = 0; x < drivers.size(); x++) {
			/*
			 * the end of the previous service is reset for each driver
			 */
			lastEndOfService = null;
			TypeContrat currentContract = null;
			int defaultDayLength = 0;

			currentDriver = drivers.get(x);
			requirements = true;

			try {
				TimsLogger.debug("#serviceSynthese.process# C'est le d\u00e9but du conducteur "
						+ currentDriver.getNom() + " (" + currentDriver.getCleConducteur() + ")");

				// On failure requirements becomes false, so this driver gets no rows, yet its days
				// are still walked so its services and links are removed before the next driver; a
				// report is still loaded with empty data.
				currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());

				// if true we calculate theorical overtime based on daily hour value (ex: 7.5h day ==> 450 minutes return)
				if (System.getProperty("contract_day_length_reference", "0").equals("1"))
					defaultDayLength = currentContract.getDailyValue();

				// These shared parameters are overwritten for each driver, so each loaded report
				// carries its own driver's contract thresholds.
				getUserParameter().put("SEUIL_HN", currentContract.getSeuilHN(currentContract.getCalculationType()));
				getUserParameter().put("SEUIL_HS25", currentContract.getSeuilHS25(currentContract.getCalculationType()));
				getUserParameter().put("CALCULATION_TYPE", currentContract.getCalculationType());
			} catch (TypeContratNotFoundException ex) {
				requirements = false;
				warningList.add(currentDriver);
				System.err.println("#serviceSynthese.process# unable to retrieve contract type "
						+ currentDriver.getCleTypeContrat() + " driver " + currentDriver.getNom());
				if (Transport.debug >= 1) {
					ex.printStackTrace();
				}
			}

			// Vehicles and places are loaded one day wider on each side because searchVehicles
			// looks before a service (back to the daily rest or the previous end) and after it (up
			// to 9 hours or the next start); expenses need only the period itself.
			Date begin1 = ConversionTime.add(begin, Calendar.DATE, -1);
			Date end1 = ConversionTime.add(end, Calendar.DATE, 1);

			Vector<VehicleUsed> vehicles = VehicleUsed.loadListDriver(currentDriver.getCleConducteur(), 0,
					begin1, end1);
			Vector<Place> places = Place.load(currentDriver.getCleConducteur(), ConversionTime.dateToString(
					begin1, "yyyy-MM-dd"), ConversionTime.dateToString(end1, "yyyy-MM-dd"));
			Vector<DriverExpenses> expenses = DriverExpenses.loadList(0, currentDriver.getCleConducteur(),
					begin, end);

			pb.getBar().setString(currentDriver.getNom() + " " + currentDriver.getPrenom());
			pb.getBar().setValue(pb.getBar().getValue() + 1);

			/* on prepare les calendrier */
			Vector<GlobalCalendarDay> tmpC = null;
			// A calendar id of 0 means no calendar, and tmpC stays null.
			if (currentDriver.getCalendarId() != 0)
				tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);

			// Once a list's head belongs to another driver, its flag stops further checks of that
			// list for the rest of this driver's days.
			boolean serviceLeft = true;
			boolean ljcLeft = true;

			// day is advanced by one day each pass, and both ends of the period are included.
			for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
				TimsLogger.debug("#serviceSynthese.process# (" + currentDriver.getCleConducteur() + ") "
						+ ConversionTime.dateToString(day, "dd/MM/yyyy"));

				Service s = null, second = null;
				Vector<Object[]> toFill = null, toFillS = null;
				float expensesAmount = 0;

				// ljc is reused for every day, so the previous day's links are dropped here.
				ljc.clear();

				// A head service dated after the current day stays in place until its day comes; a
				// head of another driver ends service lookup for this driver.
				if (serviceLeft && tmpS.size() != 0) {

					// we check for driver and date
					if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) {
						serviceLeft = false;
						TimsLogger.debug("#aac.process# endOfService (no more service)");
						tmpS.get(0).affiche();
					} else if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate()
							.substring(0, 10), "yyyy-MM-dd"))) {

						// searchVehicles receives the following list entry as next and ignores it
						// when it belongs to another driver.
						s = tmpS.get(0);
						toFill = searchVehicles(s, (tmpS.size() > 1) ? tmpS.get(1) : null, vehicles, places);
						// Expenses are matched on the service's begin date and removed from the
						// list, so they are counted once.
						expensesAmount = searchExpenses(ConversionTime.stringToDate(s.getBeginDate(),
								"yyyy-MM-dd"), expenses);
						tmpS.remove(0);

						// Si on a un second service le jour même ... on a besoin de l'ajouter a la suite
						// (les suivants du même jour sont ignorés)
						while (tmpS.size() != 0
								&& day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate()
										.substring(0, 10), "yyyy-MM-dd"))
								&& tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()) {
							TimsLogger.debug("#aac.process# 2 services sur le m\u00eame jour ");
							tmpS.get(0).affiche();
							// With three services on one day, the first becomes s, the second
							// becomes second with its own vehicle search, and the third is removed
							// without producing a row.
							if (second == null) {
								second = tmpS.get(0);
								// The second service of the day is searched with itself as the
								// current service. lastEndOfService then holds its end.
								toFillS = searchVehicles(second, (tmpS.size() > 1) ? tmpS.get(1) : null, vehicles,
										places);
							}
							tmpS.remove(0);
						}
					}
				}

				if (ljcLeft && tmpL.size() != 0) {

					// we check for driver
					if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
						ljcLeft = false;
						TimsLogger.debug("#serviceSynthese.process# endOfLjc ("
								+ tmpL.get(0).getCleConducteur() + ")");
					} else {
						// load all matching LienJourConducteur of the day

						while (tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour())
								&& tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
							// Every link of the day for this driver is taken, so several day types
							// can apply to one row.
							ljc.add(tmpL.get(0));
							tmpL.remove(0);
						}
					}
				}

				LienJourConducteur toAdd;

				if (tmpC != null) {
					for (int y = 0; y < tmpC.size(); y++) {
						if (day.equals(tmpC.get(y).getDate())) {
							toAdd = new LienJourConducteur();
							// Calendar days become synthetic links with id -1 and type 2; in
							// fillMap, type 2 lets a paid, service-included day type replace the
							// service time in the remuneration.
							toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(),
									0, day, 0, 0, 2);

							TimsLogger.debug("from calendar : ");
							toAdd.affiche();
							ljc.add(toAdd);

							// The match is removed so later days scan a shorter list; only the
							// first calendar entry for a day is used.
							tmpC.remove(y);
							break;
						}
					}
				}

				// we save data ... if needed
				if (s == null && (ljc == null || ljc.size() == 0))
					TimsLogger.debug("#serviceSynthese.process# aucune donn\u00e9es");
				else if (requirements) {
					// Reached only when there is a service or at least one link, which fillMap
					// needs to compute its begin date.
					fillMap(currentDriver, s, ljc, defaultDayLength, toFill, expensesAmount);

					if (second != null) {
						// The second service gets no day links, so its remuneration is its service
						// time alone. The day's expenses amount is only on the first row.
						fillMap(currentDriver, second, null, defaultDayLength, toFillS, 0);
					}
				}
			}
			/* on enregistre les données pour le chauffeur courant */
			try {
				// Prints the rows to standard output before the report is loaded.
				afficheData();
				getUserParameter().put("NAME", report.getCustomizedName());
				// One report is loaded per driver from the rows collected for that driver alone.
				loadReport(currentDriver, new JRMapCollectionDataSource(data));
				// Rows are cleared after the load, or in the catch below if loadReport throws, so
				// this driver's rows never reach the next driver's report.
				data.clear();
			} catch (Exception ex) {
				TimsLogger.warn("#serviceSynthese.process# An error occured while generating aac report for "
						+ currentDriver.getNom());
				ex.printStackTrace();
				data.clear();
			}

			TimsLogger.debug("#serviceSynthese.process# C'est la fin du conducteur " + currentDriver.getNom());

		}

		// Runs once, after all drivers have been loaded.
		generate();
	}

	/**
	 * Sums the amounts of every expense dated exactly serviceDate and removes them, so a later
	 * service on the same date gets 0. x-- steps back because remove shifts the next element into
	 * index x. Example: amounts 12.5 and 7.5 on the date plus 4 on another date return 20.0 and
	 * leave only the 4.
	 */
	private float searchExpenses(Date serviceDate, Vector<DriverExpenses> expenses) {
		float toReturn = 0;

		for (int x = 0; x < expenses.size(); x++) {
			if (expenses.get(x).getDate().equals(serviceDate)) {
				toReturn += expenses.get(x).getAmount();
				expenses.remove(x);
				x--;
			}
		}

		return toReturn;
	}

	/**
	 * Returns rows of {plate, km}, one per vehicle matched against the window around service s,
	 * and as a side effect moves lastEndOfService to the end of s.
	 */
	private Vector<Object[]> searchVehicles(Service s, Service next, Vector<VehicleUsed> vehicles,
			Vector<Place> places) {
		// A next service of another driver is treated as no next service, which widens the upper
		// limit to 9 hours after the end.
		if (next != null && s.getDriverId() != next.getDriverId()) {
			next = null;
		}

		Vector<Object[]> toFill = new Vector<Object[]>();
		Date beginService = ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd ");
		beginService = ConversionTime.add(beginService, Calendar.MINUTE, s.getBeginTime());

		// Example: a first service starting at 06:00 with 660 minutes of daily rest gets a lower
		// limit of 19:00 the evening before; a later service of the same driver starts from the
		// previous service's end instead.
		Date beforeLimit = (lastEndOfService == null) ? ConversionTime.add(beginService, Calendar.MINUTE,
				-s.getDailyRest()) : lastEndOfService;

		// Updated before the search, so the conditions below use this service's end and the next
		// call for this driver uses it as its lower limit.
		lastEndOfService = ConversionTime.add(ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd"),
				Calendar.MINUTE, s.getEndTime());

		Date afterLimit = null;

		// Example: a service ending at 14:00 with no next service gets an upper limit of 23:00;
		// with a next service starting at 16:30, the limit is 16:30.
		if (next == null) {
			afterLimit = ConversionTime.add(lastEndOfService, Calendar.MINUTE, 9 * 60);
		} else {
			afterLimit = ConversionTime.stringToDate(next.getBeginDate(), "yyyy-MM-dd ");
			afterLimit = ConversionTime.add(afterLimit, Calendar.MINUTE, next.getBeginTime());
		}

		TimsLogger.debug("\r\n\r\n#NDDSServiceReport.process# on cherche les v\u00e9hicules entre "
				+ ConversionTime.dateToString(beforeLimit, "dd/MM HH:mm") + " et "
				+ ConversionTime.dateToString(afterLimit, "dd/MM HH:mm") + " service du "
				+ ConversionTime.dateToString(beginService, "dd/MM HH:mm") + " au "
				+ ConversionTime.dateToString(lastEndOfService, "dd/MM HH:mm"));

		VehicleUsed tmpV;
		long diffBegin, diffEnd;

		// first method ...
		// each vehicle whose timeframe lies between the two limits is counted entirely

		Date beginVehicle, endVehicle;
		for (int y = 0; y < vehicles.size(); y++) {
			tmpV = vehicles.get(y);

			beginVehicle = ConversionTime.dateTruncate(tmpV.getDateDebut());
			endVehicle = tmpV.getDateFin();

			// First method: a vehicle whose truncated start is after the lower limit and whose end
			// is before the upper limit counts its whole distance.
			if (beginVehicle.after(beforeLimit) && endVehicle.before(afterLimit)) {
				TimsLogger.verbose(tmpV.getImmatriculation() + " => " + tmpV.getDateDebut() + " "
						+ tmpV.getDateFin() + " \u00e0 ajouter (" + tmpV.getKmDebut() + "-" + tmpV.getKmFin()
						+ ") " + ConversionTime.dateToString(beginVehicle, "dd/MM HH:mm") + " apr\u00e8s "
						+ ConversionTime.dateToString(beforeLimit, "dd/MM HH:mm") + " et "
						+ ConversionTime.dateToString(endVehicle, "dd/MM HH:mm") + " avant "
						+ ConversionTime.dateToString(afterLimit, "dd/MM HH:mm"));

				// Only the immediately preceding row is merged when it has the same plate; an
				// earlier row with that plate is not merged.
				if (toFill.size() != 0
						&& toFill.get(toFill.size() - 1)[0].equals(tmpV.getImmatriculation())) {
					TimsLogger.verbose("On a trouv\u00e9 l'immatriculation");
					toFill.get(toFill.size() - 1)[1] = (Integer) toFill.get(toFill.size() - 1)[1]
							+ tmpV.getKmEffectue();
				} else {
					Object[] toAdd = new Object[2];
					toAdd[0] = tmpV.getImmatriculation();
					toAdd[1] = tmpV.getKmEffectue();

					toFill.add(toAdd);
				}

				continue;
			}

			// second method
			// here we search for mileage at a place close to our timeframe.
			// we can't find mileage at every transition of drivers

			if (beforeLimit.after(beginVehicle) && endVehicle.after(beginService)) {
				// vehicle used before the limit and still in use after the service begins

				TimsLogger.verbose(" 1. ca se corse " + tmpV.getImmatriculation() + " " + tmpV.getDateDebut()
						+ " " + tmpV.getDateFin() + " \u00e0 r\u00e9cuperer (" + tmpV.getKmDebut() + "-"
						+ tmpV.getKmFin() + ") on cherche le lieux le "
						+ ConversionTime.dateToString(beginService, "dd/MM HH:mm"));

				// Vehicle begun before the lower limit: distance is its final km minus the km at
				// the first place within 15 minutes of the service start. Example: kmFin 5000 and
				// a place at 06:10 with 4880 for a 06:00 start give 120.
				for (Place tmp : places) {

					diffBegin = tmp.getDateTime().getTime() - beginService.getTime();

					// A vehicle matching this branch is not tested against the end-of-service
					// branch below, even if it also runs past the upper limit.
					if (-delta < diffBegin && diffBegin < delta) {
						Object[] toAdd = new Object[2];
						toAdd[0] = tmpV.getImmatriculation();
						toAdd[1] = tmpV.getKmFin() - tmp.getKm();

						TimsLogger.verbose("On a trouv\u00e9 le km d\u00e9but: " + tmp.getKm());
						toFill.add(toAdd);
						break;
					}
				}

			} else if (beginVehicle.before(lastEndOfService) && endVehicle.after(afterLimit)) {
				// vehicle taken before the service ends and still in use after the limit

				TimsLogger.verbose(" 2. ca se corse " + tmpV.getImmatriculation() + " " + tmpV.getDateDebut()
						+ " " + tmpV.getDateFin() + " \u00e0 r\u00e9cuperer (" + tmpV.getKmDebut() + "-"
						+ tmpV.getKmFin() + ") on herche un lieux le "
						+ ConversionTime.dateToString(lastEndOfService, "dd/MM HH:mm"));

				boolean found = false;

				for (Place tmp : places) {
					diffEnd = tmp.getDateTime().getTime() - lastEndOfService.getTime();

					// Distance is the place km minus the vehicle's start km, added to the last row
					// when it has the same plate. Example: kmDebut 10200 and a place near the
					// service end with 10350 give 150.
					if (-delta < diffEnd && diffEnd < delta) {

						// Here we set mileage according to previous mileage if available else we set mileage
						if (toFill.size() != 0
								&& toFill.get(toFill.size() - 1)[0].equals(tmpV.getImmatriculation())) {
							TimsLogger
									.verbose("On a trouv\u00e9 le km fin : " + tmp.getKm()
											+ " on ajoute au dernier enregistr\u00e9");
							toFill.get(toFill.size() - 1)[1] = (Integer) toFill.get(toFill.size() - 1)[1]
									+ tmp.getKm() - tmpV.getKmDebut();
						} else {
							TimsLogger.verbose("On a trouv\u00e9 le km fin : " + tmp.getKm()
									+ " on ajoute une nouvelle ligne");
							Object[] toAdd = new Object[2];
							toAdd[0] = tmpV.getImmatriculation();
							toAdd[1] = tmp.getKm() - tmpV.getKmDebut();

							toFill.add(toAdd);
						}

						found = true;
						break;
					}
				}

				// Without a place near the end, the whole distance is still counted when no next
				// service of this driver follows and the service begins after 02:00 (120 minutes).
				if (!found && next == null && s.getBeginTime() > 2 * 60) {
					TimsLogger
							.verbose("On a pas trouv\u00e9 mais c'est le dernier service et il commence apr\u00e8s 2h... on consid\u00e8re que le km est bon...");
					Object[] toAdd = new Object[2];
					toAdd[0] = tmpV.getImmatriculation();
					toAdd[1] = tmpV.getKmEffectue();

					toFill.add(toAdd);
				}

			}

		}

		return toFill;
	}

	/**
	 * Fill map with given parameters
	 *
	 * @param driver
	 * @param s
	 * @param l
	 * @param defaultDayLength
	 * @param toFill
	 * @param expensesAmount
	 */
	public void fillMap(Conducteur driver, Service s, Vector<LienJourConducteur> l, int defaultDayLength, Vector<Object[]> toFill,
			float expensesAmount) {
		if (s != null) {
			s.affiche();
		}
		if (l != null && l.size() != 0) {
			l.get(0).affiche();
		}

		// Each call adds one main row to data plus one extra row for each vehicle after the first.
		Map<String, Object> tmp = new HashMap<String, Object>();
		int duree = 0, genereHS = 0, remuneration = 0;
		boolean serviceIncluded = false, senority = true;
		String designation = "";

		try {
			// The totals add up over all links of the day, so two half days of 210 minutes give
			// 420.
			if (l != null && l.size() != 0) {
				// if multiple daytype we need to be accurate ...
				// -cumulative

				for (LienJourConducteur ljc : l) {
					JourType dayType = JourType.getDayType(ljc.getCleJourType());

					// Service is included when a paid, service-included type comes from the
					// calendar (type 2) or, for salvesen, lasts at least 420 minutes.
					if (dayType.isPaid()) {
						if (dayType.isServiceIncluded()
								&& (ljc.getType() == 2 || (System.getProperty(
										"company", "PGH").equals("salvesen") && ljc.getDuree(defaultDayLength) >= 420)))
							serviceIncluded = true;

						// A paid day that shouldPay rejects adds nothing and clears senority,
						// which keeps the row from being skipped by the salvesen check below.
						if (dayType.shouldPay(driver, ljc.getDateJour()))
							remuneration += ljc.getDuree(defaultDayLength);
						else
							senority = false;
					}

					if (dayType.isGenerateHS())
						genereHS += ljc.getDuree(defaultDayLength);

					// For salvesen, only paid types appear in the designation and the duration;
					// otherwise every code is listed, and hide.unpaid=1 limits the duration to
					// paid types.
					if (System.getProperty("company", "PGH").equals("salvesen")) {
						if (dayType.isPaid()) {
							designation += ", " + JourType.getDayType(ljc.getCleJourType()).getCode();
							duree += ljc.getDuree(defaultDayLength);
						}
					} else {
						designation += ", " + JourType.getDayType(ljc.getCleJourType()).getCode();
						if ("1".equals(System.getProperty("hide.unpaid", "0"))) {
							if (dayType.isPaid())
								duree += ljc.getDuree(defaultDayLength);
						} else {
							duree += ljc.getDuree(defaultDayLength);
						}
					}
				}
			}
		} catch (DayTypeNotFoundException ex) {
			// A missing day type ends the loop, and the totals gathered from earlier links are
			// kept.
			TimsLogger.warn("#ServiceSynthese.fillMap# DayType " + l.get(0).getCleJourType() + " not found");
		}

		// Example: a paid 420-minute link that does not include service plus a 300-minute service
		// gives 720; if service is included, the result is 420.
		if (!serviceIncluded)
			remuneration += (s != null) ? s.getService() : 0;

		// With no service, the begin is the first link's date plus its start minutes, so s or a
		// non-empty l is required.
		Date debut = (s != null) ? ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm")
				: ConversionTime.add(l.get(0).getDateJour(), Calendar.MINUTE, l.get(0).getHeureDebut());

		tmp.put(LanguageTranslator.getString("generics.begin"), debut);
		tmp.put(LanguageTranslator.getString("generics.end"),
				(s != null) ? ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm") : null);
		// Week number from the date pattern "w", parsed into a Long.
		tmp.put(LanguageTranslator.getString("generics.week"), Long.parseLong(ConversionTime.dateToString(
				debut, "w")));
		tmp.put(LanguageTranslator.getString("activity.driving"), (s != null) ? s.getDriving() : 0);
		tmp.put(LanguageTranslator.getString("activity.work"), (s != null) ? s.getWork() : 0);
		tmp.put(LanguageTranslator.getString("activity.availability"), (s != null) ? s.getAvailability() : 0);
		tmp.put(LanguageTranslator.getString("activity.crew"), (s != null) ? s.getCrew() : 0);
		tmp.put(LanguageTranslator.getString("activity.rest"), (s != null) ? s.getRest() : 0);
		tmp.put(LanguageTranslator.getString("offence.type.dailyRest"), (s != null) ? s.getDailyRest() : 0);
		tmp.put(LanguageTranslator.getString("activity.other"), (s != null) ? s.getOther() : 0);
		tmp.put(LanguageTranslator.getString("activity.unknown"), (s != null) ? s.getUnk() : 0);
		tmp.put(LanguageTranslator.getString("generics.serviceTotal"), (s != null) ? s.getService() : 0);
		tmp.put(LanguageTranslator.getString("activity.amplitude"), (s != null) ? s.getAmplitude() : 0);
		tmp.put(LanguageTranslator.getString("generics.nightTime"), (s != null) ? s.getNight() : 0);

		// creation des champs pour export
		tmp.put("DATE_DEBUT", debut);
		// The same values are stored again under fixed keys that do not depend on the interface
		// language, for export.
		tmp.put("DATE_FIN", (s != null) ? ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm")
				: null);
		tmp.put("SEMAINE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
		tmp.put("CONDUITE", ((s != null) ? s.getDriving() : 0));
		tmp.put("TRAVAIL", ((s != null) ? s.getWork() : 0));
		tmp.put("DISPO", ((s != null) ? s.getAvailability() : 0));
		tmp.put("DOUBLE_EQUIPAGE", ((s != null) ? s.getCrew() : 0));
		tmp.put("REPOS", ((s != null) ? s.getRest() : 0));
		tmp.put("REPOS_JOURNALIER", ((s != null) ? s.getDailyRest() : 0));
		tmp.put("AUTRE_SERVICE", ((s != null) ? s.getOther() : 0));
		tmp.put("INCONNU", ((s != null) ? s.getUnk() : 0));
		tmp.put("SERVICE", ((s != null) ? s.getService() : 0));
		tmp.put("AMPLITUDE", ((s != null) ? s.getAmplitude() : 0));
		tmp.put("HEURE_NUIT", ((s != null) ? s.getNight() : 0));

		// for salvesen, days without remuneration are skipped unless a day was not paid
		if (System.getProperty("company", "PGH").equals("salvesen") && remuneration == 0 && senority)
			return;

		// Pay fields are set only on rows that pass the salvesen check; a skipped row also drops
		// its extra vehicle rows.
		tmp.put("REMUNERATION", remuneration);
		// Base for overtime: service time plus the minutes of the day types that generate
		// overtime.
		tmp.put("BASE_HS", (s != null ? s.getService() : 0) + genereHS);
		// Strips the leading ", ": ", A, B" becomes "A, B".
		tmp.put("DESIGNATION", (designation.length() != 0) ? designation.substring(2) : "");
		tmp.put("DUREE", duree);
		tmp.put("FRAIS", expensesAmount);

		// Only the first vehicle goes on the main row.
		if (toFill != null && toFill.size() != 0) {
			tmp.put("IMMATRICULATION", toFill.get(0)[0]);
			tmp.put("DISTANCE", toFill.get(0)[1]);
		}

		data.add(tmp);

		// if we have other vehicle than the first
		if (toFill != null) {
			// Each extra row carries only the week, the plate and the distance, with null expenses
			// so the day's amount is not repeated.
			for (int x = 1; x < toFill.size(); x++) {
				tmp = new HashMap<String, Object>();
				tmp.put("SEMAINE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
				tmp.put("IMMATRICULATION", toFill.get(x)[0]);
				tmp.put("DISTANCE", toFill.get(x)[1]);
				tmp.put("FRAIS", null);

				data.add(tmp);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void afficheData() {
		// Prints each row as key : value pairs to standard output, and writes "null" for missing
		// values.
		for (Map<String, ?> tmp : data) {
			System.out.print("\nnew line : ");
			for (Iterator iterator = tmp.keySet().iterator(); iterator.hasNext();) {
				Object object = iterator.next();

				System.out.print(object.toString());
				System.out.print(" : " + ((tmp.get(object) != null) ? tmp.get(object).toString() : "null")
						+ "   ");
			}

		}
	}
}
