/*
 * Produces a per-driver work-time control report with one row per driver and agency for the
 * period. For each selected agency, process walks the agency's services and detects a new driver
 * when the driver key changes, resetting running counters. For each driver it adds hours from
 * special-day links and from the driver's own calendar, and marks dates on which services are
 * ignored. A row is built by fillMap when the driver changes and once more after each agency's
 * services, using contract thresholds to split hours into normal, 25% and 50% bands. The rows are
 * loaded into a Jasper map data source under the report's customized name and then generated.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class Controle extends MasterReport
{
	/**
	 * Rows collected during process; cleared once they have been loaded.
	 */
	private ArrayList<Map<String, ?>> data = null;
	/**
	 * Working-day count for the whole period from ConversionTime, written as DAY_PERIOD on every
	 * row.
	 */
	int workday = 0;

	@Override
	public void process()
	{
		workday = ConversionTime.getWorkday(begin, end);
		Vector<TypeContrat> contractList = TypeContrat.loadList();
		data = new ArrayList<Map<String, ?>>();

		// Running totals for the current driver; distribution starts true and can only turn false
		// until the next reset.
		boolean distribution = true;
		int workedTime = 0;
		int workedDay = 0;
		int firstRule = 0;
		int secondRule = 0;
		int thirdRule = 0;
		int fourstRule = 0;
		int driving = 0;
		int night = 0;
		int rest = 0;
		int coupure = 0;

		int altPaidHour = 0;
		int altGenerateHSHour = 0;
		int altDayCount = 0;

		// The bar maximum assumes one step per agency and one per driver; each driver change
		// inside an agency adds another step, so the value can pass that maximum.
		pb.getBar().setMaximum(agencies.size() + drivers.size());
		pb.getBar().setMinimum(0);

		for (Agence currentAgency : agencies)
		{

			Vector<String> dayTypeOnly = new Vector<String>();
			pb.getBar().setString(currentAgency.getDescription());
			pb.getBar().setValue(pb.getBar().getValue() + 1);

			// Services and special-day links are loaded per agency, for the selected drivers and
			// the period only.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<LienJourConducteur> others = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<GlobalCalendarDay> othersGlobal = null;
			Conducteur currentDriver = null;
			int defaultDayLength = 0;

			String employeeType = LanguageTranslator.getString("generics.unknown");

			TimsLogger.info("#Controle.process()# " + tmpS.size() + " services");

			// An agency without services produces no row.
			if(tmpS.size() == 0)
				continue;
			
			for(Service s : tmpS)
			{
				// A new driver is detected only by comparing with the previous service, so
				// services are expected in driver order; a driver whose services are not
				// contiguous gets several rows.
				if(currentDriver == null || s.getDriverId() != currentDriver.getCleConducteur())
				{
					// reset for new driver
					if(currentDriver != null) 
					{ 
						try
						{
							TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
							// The previous driver's row is written before the counters are reset;
							// without a contract type the row is dropped with a warning.
							data.add(fillMap(currentDriver, contrat, workedDay, workedTime, driving, rest, coupure, night, firstRule, secondRule, thirdRule, fourstRule, altPaidHour, altGenerateHSHour, distribution, employeeType, currentAgency));
						}
						catch (ContractNotFoundException ex)
						{
							TimsLogger.warn("No contract for " + currentDriver.getCleTypeContrat() + " (" + currentDriver.getNom() + ")");
						}
					}
					
					distribution = true;
					workedTime = 0;
					workedDay = 0;
					firstRule = 0;
					secondRule = 0;
					thirdRule = 0;
					fourstRule = 0;
					driving = 0;
					night = 0;
					rest = 0;
					coupure = 0;
					altPaidHour = 0;
					altGenerateHSHour = 0;
					altDayCount = 0;
					dayTypeOnly.clear();
					
				
					/*______________________________________________________________________________________
												Chargement des infos du conducteur
					*/
					try
					{
						// The driver is looked up among the selected drivers; a calendar id of 0
						// means no personal calendar days are added.
						currentDriver = Conducteur.getDriver(drivers, s.getDriverId());
						
						/*
						 * Ajout des modifications de liste des jours par un calendrier specifique a un
						 * conducteur
						 */
						if (currentDriver.getCalendarId() != 0)
							othersGlobal = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
						else
							othersGlobal = null;
						
						/*
						 * Lecture de la propriete 'contract_day_length_reference'. Si elle est egale a 1, 
						 * on cherche le type de contrat du conducteur et on lit sa duree de reference pour 
						 * un jour.
						 */
						if (System.getProperty("contract_day_length_reference", "0").equals("1"))
						{
							// defaultDayLength is declared per agency and not reset per driver, so
							// if this lookup fails the driver keeps the previous driver's daily
							// value, or 0 for the agency's first driver.
							try
							{
								TypeContrat driverContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
								defaultDayLength = driverContract.getDailyValue();
							}
							catch (TypeContratNotFoundException ex)
							{
								TimsLogger.warn("Contrat " + currentDriver.getCleTypeContrat() + " introuvable pour " + currentDriver.getNom());
							}
						}

						// Reset before the lookup so that a failed lookup does not carry the
						// previous driver's employee type.
						employeeType = LanguageTranslator.getString("generics.unknown");
						try
						{
							employeeType = EmployeeType.get(currentDriver.getCleTypePersonnel()).getName();
						}
						catch (DBObjectNotFoundException ex)
						{
							TimsLogger.warn("No employee type for " + currentDriver.getCleTypePersonnel()
									+ " (" + currentDriver.getNom() + ")");
						}
					}
					catch (DriverNotFoundException ex)
					{
						ex.printStackTrace();
					}
					
					TimsLogger.debug(currentDriver.getNom() + " " + currentDriver.getNightDay());

					pb.getBar().setString(currentAgency.getDescription() + " : " + currentDriver.getNom() + " " + currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue() + 1);
					
					/*
					 *  On parcourt la liste des jours a part et on attribue ceux du
					 *  conducteur
					 */
					for (LienJourConducteur tmp : others)
					{
						// The link list holds every driver of the agency, so entries are filtered
						// by driver key just below.
						JourType dayType = tmp.getDayType();
						boolean shouldPay = dayType.shouldPay(currentDriver, tmp.getDateJour());
						
						if (tmp.getCleConducteur() == currentDriver.getCleConducteur()) 
						{
							// Heures payees
							if (dayType.isPaid() && shouldPay)
								altPaidHour += tmp.getDuree(defaultDayLength);
							
							// Heures prises en compte pour les heures supplementaires
							if (dayType.isGenerateHS() && shouldPay)
								altGenerateHSHour += tmp.getDuree(defaultDayLength);

							// Jours hors samedi et dimanche
							if (tmp.getType() == 2)
							{
								// Type 2 days add to altDayCount only on weekdays.
								int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
								if (day != Calendar.SATURDAY && day != Calendar.SUNDAY)
									altDayCount++;
							}
							else
							{
								// Plusieurs jours de type 1 a la meme date comptent comme un jour
								if (tmp.getType() == 1)
								{
									// A type 1 entry is counted only when the driver has more than
									// one entry on that date and it falls on a weekday.
									Vector<LienJourConducteur> test2 = LienJourConducteur.find(others, tmp.getCleConducteur(), tmp.getDateJour());
									if (test2.size() > 1)
									{
										int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
										if (day != Calendar.SATURDAY && day != Calendar.SUNDAY)
											altDayCount++;
									}
								}
							}
							
							// Impossibilite d'effectuer un service
							if (dayType.isServiceIncluded() && 
								(
								tmp.getType() == 2 ||
									(System.getProperty("company", "PGH").equals("salvesen")) &&
									tmp.getDuree(defaultDayLength) >= 420
								)
							)
							{
								TimsLogger.debug("#Distribution.process# no service possible on " + tmp.getDateJour());
								// Stored as yyyy-MM-dd so it can be compared with the first ten
								// characters of a service begin date. A service-included day
								// blocks services when it is type 2, or when the company system
								// property has the tested value and the duration is at least 420.
								dayTypeOnly.add(ConversionTime.dateToString(tmp.getDateJour(), "yyyy-MM-dd"));
							}
						}
					}//Fin de la boucle date divers
					
					/* Ajout des modifications de liste des jours par un calendrier specifique a un
					 * conducteur
					 */
					if (othersGlobal != null)
					{
						for (GlobalCalendarDay toAdd : othersGlobal)
						{
							LienJourConducteur tmp = new LienJourConducteur();
							// Calendar days become temporary type 2 links with id -1, so the same
							// paid, overtime and blocking rules apply, and the type 1 branch never
							// runs for them.
							tmp.setValues(-1, currentDriver.getCleConducteur(), toAdd.getDayTypeId(), 0, toAdd.getDate(), 0, 0, 2);
							JourType dayType = tmp.getDayType();
							boolean shouldPay = dayType.shouldPay(currentDriver, tmp.getDateJour());

							// Heures payees
							if (dayType.isPaid() && shouldPay)
								altPaidHour += tmp.getDuree(defaultDayLength);
							
							// Heures prises en compte pour les heures supplementaires
							if (dayType.isGenerateHS() && shouldPay)
								altGenerateHSHour += tmp.getDuree(defaultDayLength);

							// Jours hors samedi et dimanche
							if (tmp.getType() == 2)
							{
								int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
								if (day != Calendar.SATURDAY && day != Calendar.SUNDAY)
									altDayCount++;
							}
							else
							{
								
								// Plusieurs jours de type 1 a la meme date comptent comme un jour
								if (tmp.getType() == 1)
								{
									Vector<LienJourConducteur> test2 = LienJourConducteur.find(others, tmp.getCleConducteur(), tmp.getDateJour());
									if (test2.size() > 1)
									{
										int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
										if (day != Calendar.SATURDAY && day != Calendar.SUNDAY)
											altDayCount++;
									}
								}
							}
							
							// Impossibilite d'effectuer un service
							if (dayType.isServiceIncluded() && 
								(
								tmp.getType() == 2 ||
									(System.getProperty("company", "PGH").equals("salvesen")) &&
									tmp.getDuree(defaultDayLength) >= 420
								)
							)
							{
								TimsLogger.debug("#Distribution.process# no service possible on " + tmp.getDateJour());
								dayTypeOnly.add(ConversionTime.dateToString(tmp.getDateJour(), "yyyy-MM-dd"));
							}
						}
					}
				}//Fin du nouveau driver
				
				// Type distribution ou traction
				if ((currentDriver.getNightDay() == 0 && ConversionTime.getNbJourBetween(s.getBeginDate().substring(0, 10), s.getEndDate().substring(0, 10), "yyyy-MM-dd") >= 1)
					|| currentDriver.getNightDay() == 2)
					distribution = false;

				// Service ignore sur un jour ou aucun service n'est possible
				if (dayTypeOnly.contains(s.getBeginDate().substring(0, 10)))
				{
					// The blocked-day check comes after the night-day test above, so a skipped
					// service can still switch the row to TRACTION. A night-day value of 2, or 0
					// with a service ending on a later calendar date, does that.
					TimsLogger.debug("#Distribution.process# Unauthorized service on " + s.getBeginDate());
					continue;
				}
								
				// Only services on non-blocked days reach these sums.
				rest += s.getRest();
				driving += s.getDriving();
				night += s.getNight();
				coupure += s.getCut();
				workedTime += s.getService();
				workedDay++;
				// Each service counts one day plus whatever getNbJourBetween returns between its
				// begin and end timestamps.
				workedDay += ConversionTime.getNbJourBetween(s.getBeginDate(), s.getEndDate(), "yyyy-MM-dd HH:mm:ss");
				
				// Rule counters are summed here and averaged per worked day in fillMap.
				firstRule 		+= s.getFirstWork();
				secondRule 		+= s.getLastWork();
				thirdRule 		+= s.getFirstWorkAfterRest();
				fourstRule 		+= s.getSecondWorkAfterRest();
				
			}//Fin de la boucle services
			
			try
			{
				// Writes the agency's last driver, who is not followed by a driver change; the
				// size check above guarantees a driver was read.
				TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
				data.add(fillMap(currentDriver, contrat, workedDay, workedTime, driving, rest, coupure, night, firstRule, secondRule, thirdRule, fourstRule, altPaidHour, altGenerateHSHour, distribution, employeeType, currentAgency));
			}
			catch (ContractNotFoundException ex)
			{
				TimsLogger.warn("Contrat non trouvé " + currentDriver.getCleTypeContrat());
			}
		}
		
		try
		{
			load(new JRMapCollectionDataSource(data), report.getCustomizedName());
			// Cleared only after a successful load; on failure the exception is printed and
			// generate still runs.
			data.clear();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		generate();
	}

	/**
	 * Builds one report row from the counters, using the contract's thresholds read with argument
	 * 2 to split overtime.
	 */
	public Map<String, Object> fillMap(Conducteur driver,
		TypeContrat contract, int workedDay, int workedTime, int driving,
		int rest, int coupure, int night, int firstRule, int secondRule,
		int thirdRule, int fourstRule, int altPaidHour, int altGenerateHSHour,
		boolean distribution, String employeeType, Agence agency)
	{

		TimsLogger.debug(driver.getNom() + " worked day = " + workedDay
			+ ", workedTime=" + workedTime 
			+ ", night=" + night
			+ ", altPaidHour=" + altPaidHour 
			+ ", altGenerateHSHour=" + altGenerateHSHour
			+ ", firstRule=" + firstRule
			+ ", secondRule=" + secondRule 
			+ ", thirdRule=" + thirdRule
			+ ", fourstRule=" + fourstRule);
		
		Map<String, Object> tmp = new HashMap<String, Object>();
		
		// The overtime base adds the generate-HS hours of special days to service time but leaves
		// out paid-only hours. With a normal threshold of 9100 and a 25% threshold of 10920, a
		// base of 11500 gives hs50 580 and hs25 1820, a base of 10000 gives hs25 900 and hs50 0,
		// and 9000 gives both 0.
		int baseHS = workedTime + altGenerateHSHour;
		int hs25 = 0;
		int hs50 = 0;
		if (baseHS > contract.getSeuilHS25(2))
		{
			hs50 = baseHS - contract.getSeuilHS25(2);
			hs25 = contract.getSeuilHS25(2) - contract.getSeuilHN(2);
		}
		else
			if (baseHS > contract.getSeuilHN(2))
				hs25 = baseHS - contract.getSeuilHN(2);

		tmp.put("AGENCY", agency.getDescription());
		tmp.put("FIRST_NAME", driver.getPrenom());
		tmp.put("LAST_NAME", driver.getNom());
		tmp.put("MATRICULE", driver.getMatricule());
		tmp.put("WORKED_DAY", workedDay);
		tmp.put("DAY_PERIOD", workday);
		tmp.put("WORKED_TIME", workedTime);
		// Paid time is service time plus the paid hours of special days, and MAXIMUM compares that
		// sum with the contract maximum.
		tmp.put("PAID_TIME", workedTime + altPaidHour);
		tmp.put("CONTRACT_TIME", contract.getContractHour());
		tmp.put("HS25", hs25);
		tmp.put("HS50", hs50);
		tmp.put("MAXIMUM", workedTime + altPaidHour > contract.getMaximumHour() ? "O" : "N");
		// Averages use integer division and fall back to 0 with no worked day; firstRule 7 over 3
		// days gives 2.
		tmp.put("FIRST_RULE", workedDay != 0 ? firstRule / workedDay : 0);
		tmp.put("SECOND_RULE", workedDay != 0 ? secondRule / workedDay : 0);
		tmp.put("THIRD_RULE", workedDay != 0 ? thirdRule / workedDay : 0);
		tmp.put("FOURST_RULE", workedDay != 0 ? fourstRule / workedDay : 0);
		tmp.put("DRIVING", driving);
		tmp.put("COUPURE", workedDay != 0 ? coupure / workedDay : 0);
		tmp.put("REST", rest);
		tmp.put("NIGHT", night);
		tmp.put("TYPE", distribution ? "DISTRIBUTION" : "TRACTION");
		tmp.put("EMPLOYEE_TYPE", employeeType);
		tmp.put("ALT_PAID_HOUR", altPaidHour);
		return tmp;
	}
}
