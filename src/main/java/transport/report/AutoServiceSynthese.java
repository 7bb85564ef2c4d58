/*
 * Builds a per-driver monthly activity statement and generates one report per driver. process
 * merges four sources into one row per day: services, planned day links, the driver's calendar and
 * expenses. The service, link and expense lists are loaded once for all drivers and consumed from
 * the head as each driver's days are walked. fillMap turns a day's data into a map of report
 * fields, and findDriverExpenses and getDriverExpenses split the expenses by driver and day. The
 * shared data collection is filled for one driver, passed to loadReport and generate, then cleared
 * before the next driver.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class AutoServiceSynthese extends MasterReport {

	/**
	 * Rows of the current driver's report; process clears it after each driver, whether generation
	 * succeeds or fails.
	 */
	private Collection<Map<String, ?>> data = null;

	@Override
	public String reportName() {
		// The registration number is included only when exactly one driver is selected, so a
		// multi-driver run yields a name with two adjacent underscores before the formatted begin
		// date.
		String reportName = "TIMS_" + (drivers.size() != 1 ? "" : drivers.get(0).getMatricule()) + "_"
				+ ConversionTime.dateToString(begin, "yyyyMMddHHmmss");

		TimsLogger.debug("#AutoServiceSynthese.reportName()# reportName = " + reportName);
		return reportName;
	}

	/**
	 * genere un releve d'activite par conducteur sur la periode, a partir des services, des jours
	 * planifies, du calendrier et des frais du conducteur
	 */
	@Override
	public void process() {

		userParameters.put("TITLE", report.getCustomizedName());
		if (data == null)
			data = new ArrayList<Map<String, ?>>();

		// These lists are read only from their head, so the day walk below works only if each is
		// grouped by driver in the same order as drivers and is sorted by date within a driver.
		Vector<Service> tmpS = Service.getService(null, drivers, begin, end);
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null, drivers, begin, end);
		Vector<DriverExpenses> tmpEx = DriverExpenses.loadList(null, drivers, begin, end);

		TimsLogger.info("#ServiceSynthese.process()# " + tmpS.size() + " services, " + tmpL.size() + " jours");
		if (tmpS.size() != 0)
			TimsLogger.debug("#ServiceSynthese.process()# " + tmpS.get(0).getBeginDate());
		// Reused for every day: it is cleared at the start of each day and handed to fillMap right
		// away, so no row keeps a reference to it.
		Vector<LienJourConducteur> ljc = new Vector<LienJourConducteur>();
		for (int x = 0; x < drivers.size(); x++) {
			TypeContrat currentContract = null;
			// Stays 0 unless the contract_day_length_reference property is 1; it is passed to
			// every getDuree call as the day length of the driver's contract.
			int defaultDayLength = 0;
			Conducteur currentDriver = drivers.get(x);
			boolean requirements = true;
			try {
				TimsLogger.debug("#AutoServiceSynthese.process# C'est le d\u00e9but du conducteur "
						+ currentDriver.getNom() + " (" + currentDriver.getCleConducteur() + ")");
				currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
				if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
					defaultDayLength = currentContract.getDailyValue();
				}
				// A missing registration number does not stop the loop: the days are still
				// consumed from the shared lists so the next driver stays aligned, but no rows are
				// added.
				if (currentDriver.getMatricule() == null || currentDriver.getMatricule().equals("")) {
					warningList.add(currentDriver);
					TimsLogger.warn("#AutoServiceSynthese.process# no registration number");
					requirements = false;
				}
			} catch (TypeContratNotFoundException ex) {
				requirements = false;
				warningList.add(currentDriver);
				TimsLogger.warn("#AutoServiceSynthese.process# unable to retrieve contract type "
						+ currentDriver.getCleTypeContrat() + " driver " + currentDriver.getNom());
				if (Transport.debug >= 1)
					ex.printStackTrace();
			}
			// Stays null when the driver has no calendar, which skips the calendar merge for each
			// day.
			Vector<GlobalCalendarDay> tmpC = null;
			if (currentDriver.getCalendarId() != 0)
				tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);

			// Takes this driver's expenses out of tmpEx, so later drivers scan a shorter list.
			Vector<DriverExpenses> driverExp = getDriverExpenses(tmpEx, currentDriver.getCleConducteur());

			boolean serviceLeft = true;
			boolean ljcLeft = true;
			boolean expLeft = true;
			// Walks every day from begin to end inclusive, building one row for each day that has
			// any data.
			for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
				TimsLogger.debug("#serviceSynthese.process# (" + currentDriver.getCleConducteur() + ") "
						+ ConversionTime.dateToString(day, "dd/MM/yyyy"));
				Service s = null;
				Service second = null;

				ljc.clear();
				if (serviceLeft && (tmpS.size() != 0)) {
					// The head belongs to another driver once this driver's services are used up;
					// the flag then stops any further look at tmpS for this driver.
					if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) {
						TimsLogger.debug("no more service");
						serviceLeft = false;
					} else {

						// Only the first 10 characters of the begin date, the yyyy-MM-dd part, are
						// compared, so a service is tied to the day it starts on.
						if (day.equals(ConversionTime.stringToDate(
								tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
							s = tmpS.get(0);
							tmpS.remove(0);
							// At most two services are kept for one day; any further one on the
							// same day is passed over so that later days still match.
							while (tmpS.size() != 0
								&& day.equals(ConversionTime.stringToDate(
										tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))
										&& (tmpS.get(0).getDriverId() == currentDriver.getCleConducteur())) {

									if (second == null) second = tmpS.get(0);
									tmpS.remove(0);
								}
						} else {
							// A non-matching head stays in place and is compared again on the
							// following days until its date is reached.
							TimsLogger.debug(day + " doesn't match "
									+ ConversionTime.stringToDate(
											tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"));
						}
					}
				}
				if (ljcLeft && (tmpL.size() != 0)) {
					if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
						ljcLeft = false;
						TimsLogger.debug("#serviceSynthese.process# endOfLjc (" + tmpL.get(0).getCleConducteur()
								+ ")");
					} else {
						// extract the LienJourConducteur of this driver and this day
						while (tmpL.size() != 0
								&& day.equals(tmpL.get(0).getDateJour())
								&& tmpL.get(0).getCleConducteur() == currentDriver
										.getCleConducteur()) {

							ljc.add(tmpL.get(0));
							tmpL.remove(0);
						}
					}
				}

				// At most one calendar day is added per date; the match is removed so later days
				// scan fewer entries.
				if (tmpC != null) {
					for (int y = 0; y < tmpC.size(); y++) {
						if (day.equals(tmpC.get(y).getDate())) {
							LienJourConducteur toAdd = new LienJourConducteur();
							toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0,
									day, 0, 0, 2);
							ljc.add(toAdd);
							tmpC.remove(y);
							break;
						}
					}
				}

				float expensesAmount = findDriverExpenses(driverExp, day);

				// Days with no service, no planned link and no expenses produce no row; second can
				// only be set when s is set.
				if (s == null && (ljc == null || ljc.size() == 0) && expensesAmount == 0) {
					TimsLogger.debug("#serviceSynthese.process# aucune donn\u00e9es");
				} else if (requirements == true) {
					Map<String, Object> toAdd = fillMap(currentDriver, day, s, ljc, defaultDayLength,
							expensesAmount);
					if (toAdd != null) {
						data.add(toAdd);
					}
					if (second != null) {
						// The second service gets no day links and zero expenses, so day types and
						// expenses are counted only once, on the first row.
						Map<String, Object> secondRow = fillMap(currentDriver, day, second, null,
								defaultDayLength, 0);
						if (secondRow != null) {
							data.add(secondRow);
						}
					}
				}
			}
			try {
				if (Transport.debug >= 2)
					afficheData();

				// currentContract is null when the contract lookup failed, so the next lines throw
				// and the catch logs. The catch also empties data, so its rows do not carry over
				// to the next driver's report.
				getUserParameter().put("RESOLUTION", 0);
				getUserParameter().put("CALCULATION_TYPE", currentContract.getCalculationType());
				getUserParameter().put("SEUIL_HN", currentContract.getSeuilHN(-1));
				getUserParameter().put("SEUIL_HS25", currentContract.getSeuilHS25(-1));
				getUserParameter().put("MATRICULE_CONDUCTEUR", currentDriver.getMatricule());
				getUserParameter().put("NAME",
						"TIMS RELEVE ACTIVITE " + ConversionTime.dateToString(begin, "yyyy/MM"));
				// A driver who failed only the registration check still reaches this point, with
				// an empty data source.
				this.loadReport(currentDriver, new JRMapCollectionDataSource(data));
				this.generate();
				data.clear();
			} catch (Exception ex) {
				data.clear();
				TimsLogger.warn("#serviceSynthese.process# An error occured while generating aac report for "
						+ currentDriver.getNom());
				ex.printStackTrace();
			}
			TimsLogger
					.debug("#serviceSynthese.process# C'est la fin du conducteur " + currentDriver.getNom());
		}
	}

	/**
	 * fournit la ligne d'un releve d'activite, ou null si la ligne doit etre sautee
	 *
	 */
	public Map<String, Object> fillMap(Conducteur driver, Date debut, Service s, Vector<LienJourConducteur> l,
			int defaultDayLength, float expensesAmount) {
		if (s != null) {
			s.affiche();
		}

		if (l != null && (l.size() != 0)) {
			l.get(0).affiche();
		}
		Map<String, Object> tmp = new HashMap<String, Object>();

		int duree = 0;
		int genereHS = 0;
		int remuneration = 0;
		boolean serviceIncluded = false;
		boolean senority = true;
		String designation = "";

		try {
			if (l != null && (l.size() != 0)) {
				for (LienJourConducteur ljc : l) {
					JourType dayType = JourType.getDayType(ljc.getCleJourType());
					/**
					 * The service is not counted when a paid day type including it is planned
					 */
					if (dayType.isPaid()) {
						// Under the default company property, the service is excluded only for
						// links whose type is 2.
						if (dayType.isServiceIncluded()
								&& ((ljc.getType() == 2) || (System.getProperty(
										"company", "PGH").equals("salvesen") && ljc
										.getDuree(defaultDayLength) >= 420))) { // excluded only if at least 7 hours are planned
							serviceIncluded = true;
						}
						
						/**
						 * DayType can have a senority "shouldPay" condition. Let's check it!
						 */
						if (dayType.shouldPay(driver, ljc.getDateJour())){
							remuneration += ljc.getDuree(defaultDayLength);
						}else {
							// kept to skip the row later
							senority = false;
						}
					}
					
					/**
					 * Overtime base counts day types generating overtime, under the same senority condition as the remuneration above
					 */
					if (dayType.isGenerateHS() && dayType.shouldPay(driver, ljc.getDateJour())){
						genereHS += ljc.getDuree(defaultDayLength);
					}
					
					// Under the company property value compared here, only paid day types appear
					// in DESIGNATION and DUREE. Otherwise every day type appears, and unpaid ones
					// are left out of DUREE only when hide.unpaid is 1.
					if (System.getProperty("company", "PGH").equals("salvesen")) {
						if (dayType.isPaid()) {
							designation += ", " + JourType.getDayType(ljc.getCleJourType()).getCode();
							duree += ljc.getDuree(defaultDayLength);
						}
					} else {
						designation += ", " + JourType.getDayType(ljc.getCleJourType()).getCode();
						if ("1".equals(System.getProperty("hide.unpaid", "0"))) {
							if (dayType.isPaid()) {
								duree += ljc.getDuree(defaultDayLength);
							}
						} else {
							duree += ljc.getDuree(defaultDayLength);
						}
					}
				}
			}
		} catch (DayTypeNotFoundException ex) {
			// An unknown day type ends the loop early; sums gathered so far are kept and the row
			// is still built.
			TimsLogger.warn("#ServiceSynthese.fillMap# DayType " + l.get(0).getCleJourType()
					+ " not found");
		}
		
		// The service time counts toward pay unless a planned paid day type already covers it.
		if (serviceIncluded == false) {
			remuneration += (s != null ? s.getService() : 0);
		}


		if (s != null) {
			// With a service, the row date comes from its begin timestamp; otherwise it stays the
			// plain day.
			debut = ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm");
		}
		tmp.put("DATE_DEBUT", debut);
		tmp.put("DATE_FIN", (s != null ? ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm") : debut));
		Long week = Long.parseLong(ConversionTime.dateToString(debut, "w"));
		if (ConversionTime.getDayOfWeek(debut, false) == Calendar.SUNDAY) {
			//cas particulier, le dimanche il faut commencer la semaine ajouter 1 au numero de semaine
			week += 1;
		}
		tmp.put("SEMAINE", week);
		// Activity fields are zeroed when a day type covers the service, but DISTANCE and BASE_HS
		// still use the service values.
		tmp.put("CONDUITE", (s != null && !serviceIncluded ? s.getDriving() : 0));
		tmp.put("TRAVAIL", (s != null && !serviceIncluded ? s.getWork() : 0));
		tmp.put("DISPO", (s != null && !serviceIncluded ? s.getAvailability() : 0));
		tmp.put("DOUBLE_EQUIPAGE", (s != null && !serviceIncluded ? s.getCrew() : 0));
		tmp.put("REPOS", (s != null && !serviceIncluded ? s.getRest() : 0));
		tmp.put("AUTRE_SERVICE", (s != null && !serviceIncluded ? s.getOther() : 0));
		tmp.put("INCONNU", (s != null && !serviceIncluded ? s.getUnk() : 0));
		tmp.put("SERVICE", (s != null && !serviceIncluded ? s.getService() : 0));
		tmp.put("AMPLITUDE", (s != null && !serviceIncluded ? s.getAmplitude() : 0));
		tmp.put("DISTANCE", (s != null ? s.getDistance() : 0));
		tmp.put("HEURE_NUIT", (s != null && !serviceIncluded ? s.getNight() : 0));
		// no row for unpaid days or days without senority
		
		if (System.getProperty("company", "PGH").equals("salvesen") && (remuneration == 0 || senority == false)) {
			TimsLogger.debug("Sp\u00e9cifique salvesen, on saute la ligne");
			return null;
		}else {
			tmp.put("BASE_HS", (s != null ? s.getService() : 0) + genereHS);
			tmp.put("REMUNERATION", remuneration);
		}

		// Each code was added with a leading ", ", so substring(2) drops the first separator, for
		// example ", CP, RTT" becomes "CP, RTT".
		tmp.put("DESIGNATION", (designation.length() != 0 ? designation.substring(2) : ""));
		tmp.put("DUREE", duree);
		tmp.put("FRAIS", expensesAmount);
		return tmp;
	}

	/**
	 * Sums every expense dated on day and removes it from the list, for example two entries of
	 * 12.5 and 7.5 give 20.0. The index is stepped back after each removal so that the next
	 * element is not skipped.
	 */
	private float findDriverExpenses(Vector<DriverExpenses> driverExp, Date day) {
		float amount = 0;
		for (int y = 0; y < driverExp.size(); y++) {
			DriverExpenses tmp = driverExp.get(y);
			if (tmp.getDate().equals(day)) {
				amount += tmp.getAmount();
				driverExp.remove(y);
				y--;
			}
		}
		return amount;
	}

	/**
	 * Moves the first contiguous run of this driver's expenses out of fullList and stops at the
	 * first other driver after the run. Entries of this driver that appear after that point are
	 * not collected.
	 */
	private Vector<DriverExpenses> getDriverExpenses(Vector<DriverExpenses> fullList, int driverId) {

		Vector<DriverExpenses> toReturn = new Vector<DriverExpenses>();
		boolean driverFound = false;
		for (int y = 0; y < fullList.size(); y++) {
			DriverExpenses tmp = fullList.get(y);
			if (tmp.getDriverId() == driverId) {
				driverFound = true;
				toReturn.add(tmp);
				fullList.remove(y);
				y--;
			} else {
				if (driverFound)
					break;
			}
		}

		return toReturn;
	}

	/**
	 * print dans la console toutes les lignes de data
	 *
	 */
	public void afficheData() {

		// Prints key and value pairs for every row; a null value would throw on toString.
		for (Map<String, ?> tmp : data) {
			System.out.print("\nnew line : ");
			for (Object value : tmp.keySet()) {
				System.out.print(value.toString());
				System.out.print(" : " + tmp.get(value).toString() + "   ");
			}
		}
	}
}
