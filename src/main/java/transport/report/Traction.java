/*
 * Builds a per-agency driver time report: for each agency it loads the services and day links of
 * the selected drivers over the begin–end period, walks the services in order and keeps running
 * totals for the current driver, then turns each driver's totals into one map row through fillMap.
 * A driver's day links are scanned once, when that driver's first service is reached. The scan
 * adds paid and HS-generating durations, counts full absence days and lists dates whose services
 * are ignored. Rows go to loadReport once per agency and are then cleared, and generate runs after
 * the last agency. The workday field is set at the start of process and read by fillMap.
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;

/**
 * <b>Description :</b>
 * <p>
 * Rapport tractionnaire
 * <br>
 * Propose une vue d'ensemble sur le temps de conduite des chauffeurs 
 * </p>
 * @see MasterReport
 */
public class Traction extends MasterReport {
	/**
	 * Rows of the agency being processed; process fills them, hands them to loadReport and empties
	 * them before the next agency.
	 */
	private Collection<Map<String, ?>> data = null;

	/**
	 * Working days between begin and end, computed once per process call; fillMap writes it as
	 * DAY_PERIOD, so it is 0 if fillMap runs before process.
	 */
	int workday = 0;

	@Override
	public void process(){
		workday = ConversionTime.getWorkday(begin, end);
		// Contract types are loaded once and searched for each emitted row rather than looked up
		// per service.
		Vector<TypeContrat> contractList = TypeContrat.loadList();
		data = new ArrayList<Map<String, ?>>();
		
		
		// Running totals for the current driver; they live outside the agency loop and are reset
		// when the driver changes and after the last driver of an agency is emitted.
		boolean toAdd = false;
		int workedTime = 0, workedDay = 0, firstRule = 0, secondRule = 0, driving = 0, work = 0, availability = 0, rest = 0;
		int coupure = 0;
		int hourProj = 0;
		int satHour = 0, satDayCount = 0;
		int sunHour = 0, sunDayCount = 0;
		int altPaidHour = 0, altGenerateHSHour = 0, altDayCount = 0;
		
		
		
		// The bar value goes up once per agency and once per driver change, hence this maximum.
		pb.getBar().setMaximum(agencies.size()+drivers.size());
		pb.getBar().setMinimum(0);
		for(Agence currentAgency : agencies){
			
			
			/*
			 * Dates on which a day type of the current driver excludes any service;
			 * services starting on these dates are ignored.
			 */
			Vector<String> dayTypeOnly = new Vector<String>();
			
			pb.getBar().setString(currentAgency.getDescription());
			pb.getBar().setValue(pb.getBar().getValue()+1);
			
			// Services and day links are both restricted to this agency, the selected drivers and
			// the period.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			
			Vector<LienJourConducteur> others = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			Conducteur currentDriver = null;
			int defaultDayLength = 0;
			
			TimsLogger.info(new StringBuilder("#Traction.process()# ").append(tmpS.size()).append(" services, ").append(others.size()).append(" journées d'absences").toString());
			
			
			// An agency without services reaches no loadReport call, so it yields no report.
			if (tmpS.size() == 0)
				continue;
			
			
			// Totals are flushed when the driver id changes, so this relies on services arriving
			// grouped by driver; a driver whose services come in two separate runs yields two
			// rows.
			for(Service s : tmpS){
				

				
				if(currentDriver == null || s.getDriverId() != currentDriver.getCleConducteur()){
					
					// The previous driver is emitted only if one of its services set toAdd;
					// otherwise its totals are dropped by the reset below.
					if(currentDriver != null && toAdd)
					{
						// The average per counted day leaves out day-7 services. Example:
						// workedTime 2400 over workedDay 5 gives 480; with workday 20, one day-1
						// day and 2 absence days the projection is 480*(20+1-2) = 9120.
						float moyenne = workedDay == 0 ? 0 : (float)workedTime/(float)workedDay;
						/*
						 * Calcule l'estimation du nombre d'heure
						 */
						hourProj = (int) (moyenne*(workday+sunDayCount-altDayCount));
						
						
						/*
						 * Débug
						 */
						
						TimsLogger.debug(new StringBuilder("Adding ").append(currentDriver.getNom().length()>4 ? currentDriver.getNom().substring(0, 3) : currentDriver.getNom()).append(" ").append(currentDriver.getPrenom().length()>4 ? currentDriver.getPrenom().substring(0, 3) : currentDriver.getPrenom()).append("\t")
								.append("workday = ").append(workday).append("\t")
								.append("workedDay = ").append(workedDay).append("\t")
								.append("workedTime = ").append(workedTime).append("(moyenne = ").append(moyenne).append(")").append("\t")
								.append("projection = ").append(hourProj).append("\t")
								.append("altPaidHour = ").append(altPaidHour).append("\t")
								.append("altGenerateHSHour = ").append(altGenerateHSHour).append("\t")
								.append("altDayCount = ").append(altDayCount).append("\t")
								.append("satHour = ").append(satHour).append("\t")
								.append("satDayCount = ").append(satDayCount).append("\t")
								.append("driving = ").append(driving).append("\t")
								.append("work = ").append(work).append("\t")
								.append("availability = ").append(availability).append("\t")
								.append("rest = ").append(rest).append("\t")
								.append("coupure = ").append(coupure).append("\t")
								.append("firstRule = ").append(firstRule).append("\t")
								.append("secondRule = ").append(secondRule)
								.toString());
						
						try {
							TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
							// Day-7 days and hours are added back here so the row totals include
							// them, while the average above and the per-day averages in fillMap
							// leave them out.
							data.add(fillMap(currentDriver, contrat, workedDay + satDayCount, workedTime + satHour, firstRule, secondRule, driving, work, availability, rest, coupure, hourProj, altPaidHour, altGenerateHSHour, satHour, satDayCount));
						} catch (ContractNotFoundException ex) {
							// Without a matching contract the driver gets no row; the totals are
							// still reset below.
							TimsLogger.warn(new StringBuilder("#Traction.process# No contract for ").append(currentDriver.getCleTypeContrat()).append(" (").append(currentDriver.getNom()).append(")").toString());
						}
					}
					
					// Every total, the excluded dates and toAdd start again from zero for the new
					// driver.
					workedTime = 0; 
					workedDay = 0; 
					firstRule = 0; 
					secondRule = 0; 
					driving = 0; 
					work = 0; 
					availability = 0; 
					rest = 0;
					coupure = 0;
					hourProj = 0;
					altPaidHour = 0;
					altDayCount = 0;
					satHour = 0;
					satDayCount = 0;
					sunDayCount = 0;
					altGenerateHSHour = 0;
					dayTypeOnly.clear();
					toAdd = false;
					
					
					
					
					
					try {
						currentDriver = Conducteur.getDriver(drivers, s.getDriverId());
						
						// With contract_day_length_reference set to 1, day link durations use the
						// contract's daily value; otherwise defaultDayLength keeps its current
						// value, which starts at 0 for each agency.
						if (System.getProperty("contract_day_length_reference", "0").equals("1")){
							TypeContrat driverContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
							defaultDayLength = driverContract.getDailyValue();
						}
					} catch (DriverNotFoundException ex) {
						TimsLogger.warn(new StringBuilder("Unable to find driver ").append(s.getDriverId()).toString());
					} catch (TypeContratNotFoundException ex){
						TimsLogger.warn(new StringBuilder("Contrat ").append(currentDriver.getCleTypeContrat()).append(" introuvable pour ").append(currentDriver.getNom()).toString());
					}
					
					
					
					
					
					
					
					pb.getBar().setString(new StringBuilder(String.valueOf(currentAgency.getDescription())).append(" : ").append(currentDriver.getNom()).append(" ").append(currentDriver.getPrenom()).toString());
					pb.getBar().setValue(pb.getBar().getValue() + 1);
					/*
					 * Évite d'avoir à trier pour chaque service. Il est ainsi possible de se concentrer
					 * uniquement sur les "others" concernant le conducteur
					 */
					for(LienJourConducteur tmp : others)
					{
						JourType dayType = tmp.getDayType();
						// Only links of the new driver are used; the whole list is scanned once
						// per driver change instead of once per service.
						if(tmp.getCleConducteur() == currentDriver.getCleConducteur())
						{
							// A single link can add its duration to both the paid and the
							// HS-generating totals.
							if(dayType.isPaid())
								altPaidHour += tmp.getDuree(defaultDayLength);
							
							
							if(dayType.isGenerateHS())
								altGenerateHSHour += tmp.getDuree(defaultDayLength);
							
							// Type 2 links and links lasting at least 420 count as a full absence
							// day, except on days 7 and 1; each such day lowers the projection
							// factor by one.
							if((tmp.getType() == 2) || tmp.getDuree(defaultDayLength) >= 420)
							{
								int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
								if(day != 7 && day != 1)
									altDayCount++;
							}
							else if(tmp.getType() == 1)
							{
								// A type 1 link counts only when find returns more than one link
								// for the same driver and date.
								if(LienJourConducteur.find(others, tmp.getCleConducteur(), tmp.getDateJour()).size() > 1)
								{
									int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
									if(day != 7 && day != 1)
										altDayCount++;
								}
							}
							
							// Dates are excluded only when isServiceIncluded holds and either the
							// link is type 2 or, under one value of the company property, it lasts
							// at least 420.
							if(dayType.isServiceIncluded() && (tmp.getType() == 2 || (System.getProperty("company","PGH").equals("salvesen") && tmp.getDuree(defaultDayLength) >= 420))){
								TimsLogger.debug(new StringBuilder("#Traction.process# no service possible on ").append(tmp.getDateJour()).toString());
								dayTypeOnly.add(ConversionTime.dateToString(tmp.getDateJour(), "yyyy-MM-dd"));
							}
						}
					}
					
					
					
					

				}
				
				// A driver gets a row only if some service sets toAdd: with getNightDay 0, a
				// service whose begin and end dates are at least one day apart; with getNightDay
				// 2, any service; other values never set it.
				if((currentDriver.getNightDay() == 0 
						&& ConversionTime.getNbJourBetween(s.getBeginDate().substring(0, 10), s.getEndDate().substring(0, 10), "yyyy-MM-dd") >= 1 )
						|| currentDriver.getNightDay() == 2
						)
					toAdd = true;
				
				// The weekday of the service start decides which totals the service feeds.
				int dayOfWeek = ConversionTime.getDayOfWeek(s.getBeginDate(), "yyyy-MM-dd HH:mm:ss", false);
				
				// Services starting on an excluded date are only logged and add to no total.
				if(dayTypeOnly.contains(s.getBeginDate().substring(0, 10)))
					TimsLogger.debug(new StringBuilder("#Traction.process# Unauthorized service on ").append(s.getBeginDate()).toString());
				else if(dayOfWeek == 7)
				{
					// Day-7 services add only to the sat totals, not to driving, work,
					// availability, rest, rules or cut.
					satHour += s.getService();
					satDayCount++;
				}
				else
				{
					// Day-1 services also count in the normal totals, and sunDayCount raises the
					// projection factor.
					if(dayOfWeek == 1)
					{
						sunHour += s.getService();
						sunDayCount++;
					}
					
					workedTime += s.getService();
					workedDay++; 
					// A service counts one day plus the day count getNbJourBetween returns between
					// its begin and end.
					workedDay += ConversionTime.getNbJourBetween(s.getBeginDate(), s.getEndDate(), "yyyy-MM-dd HH:mm:ss");
					
					driving += s.getDriving();
					work += s.getWork();
					availability += s.getAvailability();
					rest += s.getRest();
					firstRule += s.getFirstWork();
					secondRule += s.getLastWork();
					coupure += s.getCut();
				}
				
			}
			
			// The agency's last driver is never followed by a driver change, so it is emitted
			// here.
			if(toAdd)
			{
				float moyenne = workedDay == 0 ? 0 : (float)workedTime/(float)workedDay;
				/*
				 * Calcule l'estimation du nombre d'heure
				 */
				hourProj = (int) (moyenne*(workday+sunDayCount-altDayCount));
				
				TimsLogger.debug(new StringBuilder("Adding ").append(currentDriver.getNom().length()>4 ? currentDriver.getNom().substring(0, 3) : currentDriver.getNom()).append(" ").append(currentDriver.getPrenom().length()>4 ? currentDriver.getPrenom().substring(0, 3) : currentDriver.getPrenom()).append("\t")
						.append("workday = ").append(workday).append("\t")
						.append("workedDay = ").append(workedDay).append("\t")
						.append("workedTime = ").append(workedTime).append("(moyenne = ").append(moyenne).append(")").append("\t")
						.append("projection = ").append(hourProj).append("\t")
						.append("altPaidHour = ").append(altPaidHour).append("\t")
						.append("altGenerateHSHour = ").append(altGenerateHSHour).append("\t")
						.append("altDayCount = ").append(altDayCount).append("\t")
						.append("satHour = ").append(satHour).append("\t")
						.append("satDayCount = ").append(satDayCount).append("\t")
						.append("driving = ").append(driving).append("\t")
						.append("work = ").append(work).append("\t")
						.append("availability = ").append(availability).append("\t")
						.append("rest = ").append(rest).append("\t")
						.append("coupure = ").append(coupure).append("\t")
						.append("firstRule = ").append(firstRule).append("\t")
						.append("secondRule = ").append(secondRule)
						.toString());
				
				try {
					TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
					data.add(fillMap(currentDriver, contrat, workedDay + satDayCount, workedTime + satHour, firstRule, secondRule, driving, work, availability, rest, coupure, hourProj, altPaidHour, altGenerateHSHour, satHour, satDayCount));
					
					workedTime = 0; 
					workedDay = 0; 
					firstRule = 0; 
					secondRule = 0; 
					driving = 0; 
					work = 0; 
					availability = 0; 
					rest = 0;
					coupure = 0;
					hourProj = 0;
					altPaidHour = 0;
					altDayCount = 0;
					satHour = 0;
					satDayCount = 0;
					sunDayCount = 0;
					altGenerateHSHour = 0;
					toAdd = false;
				} catch (ContractNotFoundException ex) {
					ex.printStackTrace();
				}
			}
			try
			{
				// One report is produced per agency. The rows are cleared after the load, or in the
				// catch below if it fails, so they never reach the next agency.
				loadReport(currentAgency, new JRMapCollectionDataSource(data));
				data.clear();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				data.clear();
			}

		}
		// Runs once, after every agency has gone through loadReport.
		generate();
	}
	/**
	 * Turns one driver's totals into a report row; HS25 and HS50 split baseHS against the contract
	 * thresholds getSeuilHN(2) and getSeuilHS25(2).
	 */
	public Map<String, Object> fillMap(Conducteur driver, TypeContrat contract, int workedDay, int workedTime, int firstRule, int secondRule, int driving, int work, int availability, int rest, int coupure, int projection, int altPaidHour, int altGenerateHSHour, int satHour, int satDayCount )
	{
		
		Map<String, Object> tmp = new HashMap<String, Object>();
		// baseHS adds HS-generating absence time and day-7 hours to the projection.
		int baseHS = projection + altGenerateHSHour + satHour;
		int hs25 = 0, hs50 = 0;
		
		
		// With getSeuilHN(2) at 100 and getSeuilHS25(2) at 150: baseHS 170 gives hs25 50 and hs50
		// 20; baseHS 120 gives hs25 20 and hs50 0; baseHS 100 or less leaves both at 0.
		if(baseHS > contract.getSeuilHS25(2))
		{
			hs50 = baseHS - contract.getSeuilHS25(2);
			hs25 = contract.getSeuilHS25(2) - contract.getSeuilHN(2);
		}
		else if(baseHS > contract.getSeuilHN(2))
			hs25 = baseHS - contract.getSeuilHN(2);
		
		tmp.put("FIRST_NAME", driver.getPrenom());
		tmp.put("LAST_NAME", driver.getNom());
		tmp.put("MATRICULE", driver.getMatricule());
		tmp.put("DRIVER_FIRSTNAME", workedDay);
		tmp.put("WORKED_DAY", workedDay);
		tmp.put("DAY_PERIOD", workday);
		// satHour was already added to workedTime by the caller.
		tmp.put("WORKED_TIME", workedTime);
		tmp.put("CONTRACT_TIME", contract.getContractHour());
		tmp.put("HS25", hs25);
		tmp.put("HS50", hs50);
		// O when projection, paid absence time and day-7 hours together exceed the contract
		// maximum, the same sum written as PROJECTION; otherwise N.
		tmp.put("MAXIMUM", projection+altPaidHour+satHour > contract.getMaximumHour() ? "O" : "N");
		// The caller added satDayCount to workedDay, so subtracting it averages over non-day-7
		// days only; the integer division truncates and a zero divisor yields 0.
		tmp.put("FIRST_RULE", (workedDay - satDayCount) != 0 ? firstRule/(workedDay - satDayCount) : 0);
		tmp.put("SECOND_RULE", (workedDay - satDayCount) != 0 ? secondRule/(workedDay - satDayCount) : 0);
		tmp.put("WORK", work);
		tmp.put("DRIVING", driving);
		tmp.put("AVAILABILITY", availability);
		tmp.put("REST", rest);
		tmp.put("COUPURE",(workedDay - satDayCount) != 0 ? coupure/(workedDay - satDayCount) : 0);
		tmp.put("PROJECTION", projection+altPaidHour+satHour);
		
		return tmp;
	}

}
