/*
 * Builds a per-agency projection report of each driver's worked time, extra hours and averaged
 * rule values over the period begin to end. process walks each agency's services, which come back
 * grouped by driver, and accumulates counters per driver. It resets them whenever the driver id
 * changes and turns the finished counters into one map row through fillMap. Absence and other day
 * links from LienJourConducteur reduce the projected day count and can forbid services on given
 * dates. After each agency its rows go to loadReport and the shared data list is cleared; generate
 * runs once after all agencies.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;

/**
 * Projection report: one report per agency, one line per driver.
 */
public class Distribution extends MasterReport {
	/**
	 * Row buffer shared by all agencies: filled during one agency's pass, handed to loadReport,
	 * then cleared so the next agency starts empty.
	 */
	private ArrayList<Map<String, ?>> data = null;

	/**
	 * Number of working days between begin and end, set at the start of process and read both in
	 * the projection and by fillMap as DAY_PERIOD, so fillMap gives a meaningful DAY_PERIOD only
	 * after process has set it.
	 */
	int workday = 0;

	@Override
	public void process() {

		workday = ConversionTime.getWorkday(begin, end);

		// Contract types are loaded once and searched in memory for every driver row, instead of
		// being reloaded per driver.
		Vector<TypeContrat> contractList = TypeContrat.loadList();
		data = new ArrayList<>();
		boolean toAdd = true;
		int workedTime = 0;
		int workedDay = 0;
		int firstRule = 0;
		int secondRule = 0;
		int thirdRule = 0;
		int fourstRule = 0;
		int hourProj = 0;
		int satHour = 0;
		int satDayCount = 0;
		int sunHour = 0;
		int sunDayCount = 0;
		int altPaidHour = 0;
		int altGenerateHSHour = 0;
		int altDayCount = 0;

		pb.getBar().setMaximum(agencies.size()+drivers.size());
		pb.getBar().setMinimum(0);

		for (Agence currentAgency : agencies) {
			/**
			 * List of dates which a driver can't work on: no service possible.
			 */
			Vector<String> dayTypeOnly = new Vector<String>();
			pb.getBar().setString(currentAgency.getDescription());
			pb.getBar().setValue(pb.getBar().getValue()+1);
			
			// Both lists are scoped to the current agency and period; the services are consumed in
			// order, the day links are rescanned for each new driver.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<LienJourConducteur> others = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			Conducteur currentDriver = null;
			int defaultDayLength = 0;
			TimsLogger.info(new StringBuilder("#ARProjection.process()# ").append(tmpS.size()).append(" services").toString());

			if (tmpS.size() == 0) {
				continue;
			}


			for (Service s : tmpS) {
				// A new driver block starts whenever the driver id differs from the previous
				// service's, so a driver's services must be contiguous in tmpS or that driver is
				// flushed as several separate rows.
				if (currentDriver == null || s.getDriverId() != currentDriver.getCleConducteur()) {
					if (currentDriver != null) {
						// On enregistre les informations du conducteur précédent
						if (toAdd) {
							float moyenne = (workedDay == 0) ? 0 : ((float) workedTime / workedDay);
							// Average time per worked day times the projected day count; e.g.
							// workedTime 4200 over workedDay 10 gives 420, and with workday 20,
							// sunDayCount 1 and altDayCount 2 the projection is 420 * 19 = 7980.
							hourProj = (int) (moyenne * (workday + sunDayCount - altDayCount));
							try {
								TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
								TimsLogger.debug(new StringBuilder(String.valueOf(currentDriver.getNom())).append(" ").append(workedDay)
										.append(" ").append(altDayCount).append(" ").append(firstRule).append(" ").append(secondRule)
										.append(" ").append(thirdRule).append(" ").append(fourstRule).toString());
								data.add(fillMap(currentDriver, contrat, workedDay, workedTime, firstRule, secondRule, thirdRule,
										fourstRule, hourProj, altPaidHour, altGenerateHSHour, satHour, satDayCount));
							} catch (ContractNotFoundException ex) {
								TimsLogger.warn(new StringBuilder("No contract for ").append(currentDriver.getCleTypeContrat())
										.append(" (").append(currentDriver.getNom()).append(")").toString());
							}
						}
					}

					// On initialise les data du driver suivant
					toAdd = true;
					workedTime = 0;
					workedDay = 0;
					firstRule = 0;
					secondRule = 0;
					thirdRule = 0;
					fourstRule = 0;
					hourProj = 0;
					satHour = 0;
					satDayCount = 0;
					sunDayCount = 0;

					altPaidHour = 0;
					altGenerateHSHour = 0;
					altDayCount = 0;
					
					dayTypeOnly.clear();

					try {
						currentDriver = Conducteur.getDriver(drivers, s.getDriverId());
						// Only when this system property is "1" does the contract's daily value
						// replace 0 as the default length passed to getDuree for day links.
						if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
							try {
								TypeContrat driverContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
								defaultDayLength = driverContract.getDailyValue();
							} catch (TypeContratNotFoundException ex) {
								TimsLogger.warn(
										new StringBuilder("Contrat ").append(currentDriver.getCleTypeContrat()).append(" introuvable pour ")
												.append(currentDriver.getNom()).toString());
							}
						}
					} catch (DriverNotFoundException ex) {
						TimsLogger.warn(new StringBuilder("Unable to find driver ").append(s.getDriverId()).toString());
						// With currentDriver null, the next service of the same driver re-enters
						// this block and fails again, so none of that driver's services are
						// counted and nothing is flushed for it.
						currentDriver = null;
						toAdd = false;
						continue;
					}

					// The driver lookup succeeded just above, so currentDriver is the driver of
					// this service here and in the loop below.
					pb.getBar().setString(currentAgency.getDescription() + " : " + currentDriver.getNom() + " " + currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue() + 1);

					for (LienJourConducteur tmp : others) {
						JourType dayType = tmp.getDayType();
						if (tmp.getCleConducteur() == currentDriver.getCleConducteur()) {
							if (dayType.isPaid()) {
								// A link can count both as paid and as generating extra hours; the
								// two totals feed PROJECTION/MAXIMUM and the HS base respectively.
								altPaidHour += tmp.getDuree(defaultDayLength);
							}
							if (dayType.isGenerateHS()) {
								altGenerateHSHour += tmp.getDuree(defaultDayLength);
							}
							// A link counts toward altDayCount only on days other than 7 and 1 of
							// getDayOfWeek. Type 2 links and links of 7*60 or more always count.
							// Shorter links count only if they are type 1 and the driver has more
							// than one link on that date.
							if ((tmp.getType() != 2) && (tmp.getDuree(defaultDayLength) < 7 * 60)) {
								if ((tmp.getType() == 1)
										&& (LienJourConducteur.find(others, tmp.getCleConducteur(), tmp.getDateJour()).size() > 1)) {
									int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
									if ((day != 7) && (day != 1))
										altDayCount++;
								}
							} else {
								int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
								if ((day != 7) && (day != 1))
									altDayCount++;
							}
							if (dayType.isServiceIncluded()) {
								// Dates stored here as yyyy-MM-dd block every service of this
								// driver that starts on them; the salvesen company setting also
								// blocks long links, not just type 2.
								if ((tmp.getType() == 2)
										|| ((System.getProperty("company", "PGH").equals("salvesen")) && (tmp.getDuree(defaultDayLength) >= 7 * 60))) {
									TimsLogger.debug(new StringBuilder("#ARProjection.process# no service possible on ").append(tmp.getDateJour())
											.toString());
									dayTypeOnly.add(ConversionTime.dateToString(tmp.getDateJour(), "yyyy-MM-dd"));
								}
							}
						}
					}
				}

				// A driver with night flag 0 whose service crosses midnight, or with night flag 2,
				// still has the rest of their services accumulated but gets no row.
				if (((currentDriver.getNightDay() == 0)
						&& (ConversionTime.getNbJourBetween(s.getBeginDate().substring(0, 10), s.getEndDate().substring(0, 10), "yyyy-MM-dd") >= 1))
						|| (currentDriver.getNightDay() == 2)) {
					toAdd = false;
				}

				// Day of week of the service start
				int dayOfWeek = ConversionTime.getDayOfWeek(s.getBeginDate(), "yyyy-MM-dd HH:mm:ss", false);
				// The blocked-date check runs first, so a forbidden service is never counted even
				// on day 7 or day 1.
				if (dayTypeOnly.contains(s.getBeginDate().substring(0, 10))) {
					TimsLogger.debug(new StringBuilder("#ARProjection.process# Unauthorized service on ").append(s.getBeginDate())
							.toString());
					continue;
				} else if (dayOfWeek == 7) {
					// Day 7 services go only to satHour and satDayCount and skip the worked totals
					// and rule sums; fillMap adds them back into WORKED_DAY, WORKED_TIME and the
					// projection.
					satHour += s.getService();
					satDayCount++;
					continue;
				} else if (dayOfWeek == 1) {
					// Day 1 services are counted in sunDayCount and also fall through into the
					// normal worked totals below.
					sunHour += s.getService();
					sunDayCount++;
				}
				workedTime += s.getService();
				workedDay += 1;
				// A service spanning midnight adds one worked day per extra calendar day, e.g. a
				// service from the 3rd to the 4th counts as 2.
				workedDay += ConversionTime.getNbJourBetween(s.getBeginDate(), s.getEndDate(), "yyyy-MM-dd HH:mm:ss");
				firstRule += s.getFirstWork();
				secondRule += s.getLastWork();
				thirdRule += s.getFirstWorkAfterRest();
				fourstRule += s.getSecondWorkAfterRest();

			}

			// On enregistre les informations du dernier conducteur
			if (toAdd) {
				float moyenne = (workedDay == 0) ? 0 : ((float) workedTime / workedDay);
				hourProj = (int) (moyenne * (workday + sunDayCount - altDayCount));
				try {
					TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
					data.add(fillMap(currentDriver, contrat, workedDay, workedTime, firstRule, secondRule, thirdRule,
							fourstRule, hourProj, altPaidHour, altGenerateHSHour, satHour, satDayCount));
				} catch (ContractNotFoundException ex) {
					TimsLogger.warn("Contrat non trouvé");
					ex.printStackTrace();
				}
			}

			try {
				// data is cleared on both success and failure so a failed agency's rows don't leak
				// into the next agency's report.
				loadReport(currentAgency, new JRMapCollectionDataSource(data));
				data.clear();
			} catch (Exception ex) {
				ex.printStackTrace();
				data.clear();
			}
		}

		/**
		 * Generate the report.
		 */
		generate();
	}

	public Map<String, Object> fillMap(Conducteur driver, TypeContrat contract, int workedDay, int workedTime, int firstRule,
			int secondRule, int thirdRule, int fourstRule, int projection, int altPaidHour, int altGenerateHSHour, int satHour, int satDayCount) {
		Map<String, Object> tmp = new HashMap<String, Object>();

		// Extra hours are split by two contract thresholds; e.g. with HN 9100, HS25 10000 and a
		// base of 10500, hs50 is 500 and hs25 is the full 900 band, while a base of 9500 gives
		// hs25 400 and hs50 0.
		int baseHS = projection + altGenerateHSHour + satHour;
		int hs25 = 0, hs50 = 0;
		if (baseHS > contract.getSeuilHS25(2)) {
			hs50 = baseHS - contract.getSeuilHS25(2);
			hs25 = contract.getSeuilHS25(2) - contract.getSeuilHN(2);
		} else if (baseHS > contract.getSeuilHN(2)) {
			hs25 = baseHS - contract.getSeuilHN(2);
		}
		
		tmp.put("FIRST_NAME", driver.getPrenom());
		tmp.put("LAST_NAME", driver.getNom());
		tmp.put("MATRICULE", driver.getMatricule());

		// Day 7 days were kept out of workedDay during accumulation, so they are added back here;
		// WORKED_TIME does the same with satHour.
		tmp.put("WORKED_DAY", workedDay + satDayCount);

		tmp.put("DAY_PERIOD", workday);

		tmp.put("WORKED_TIME", workedTime + satHour);
		
		tmp.put("CONTRACT_TIME", contract.getContractHour());

		tmp.put("HS25", hs25);
		tmp.put("HS50", hs50);
		tmp.put("MAXIMUM", (((projection + altPaidHour + satHour) > contract.getMaximumHour()) ? "O" : "N"));

		// Rule values are integer averages per worked day, so remainders are dropped and a driver
		// with no worked day gets 0 instead of a division by zero.
		tmp.put("FIRST_RULE", workedDay == 0 ? 0 : firstRule / workedDay);
		tmp.put("SECOND_RULE", workedDay == 0 ? 0 : secondRule / workedDay);
		tmp.put("THIRD_RULE", workedDay == 0 ? 0 : thirdRule / workedDay);
		tmp.put("FOURST_RULE", workedDay == 0 ? 0 : fourstRule / workedDay);
		// PROJECTION and MAXIMUM use paid link hours, whereas the HS split above uses links that
		// generate extra hours, so the two can diverge for the same driver.
		tmp.put("PROJECTION", projection + altPaidHour + satHour);

		return tmp;
	}
}
