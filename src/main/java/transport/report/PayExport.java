/*
 * Builds a payroll export with one row per driver, grouped by agency, over the period in begin and
 * end. For each driver of an agency, process sums service and night minutes, then scores absence
 * and calendar days by their day type. It splits contract hours and extra hours into bands by the
 * contract thresholds and counts expenses by type, then passes the rows to the report generator.
 * setValues must run first, because it picks the options and column labels from the report's
 * translation id and builds the column layout that the rows must match. The service and day lists
 * are loaded once per agency and consumed from the front as each driver is handled.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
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
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class PayExport extends DynamicGeneric{
	/**
	 * Suffixes added to expense keys when French and foreign expenses are counted apart; getColumn
	 * and process both append them, so column names and row keys stay equal.
	 */
	private static final String ETR = " - etranger";
	private static final String FR = " - france";

		/**
		 * Rows for the agency being processed; rebuilt for each agency and cleared once that
		 * agency's report part is loaded.
		 */
		private Collection<Map<String, ?>> data = null;
		private Vector<Region> regions = null;
		/**
		 * When set, one count column per expense type replaces the two amount columns.
		 */
		private boolean expenseDetail = false;
		private boolean separeForeignExp = false;
		/**
		 * When set, every expense type whose code starts with RM or RS is counted under a single
		 * "Repas" key.
		 */
		private boolean groupLunch = false;
		/**
		 * When set, each RM or RS expense dated on a day that also has a GD1 or GD2 expense is
		 * taken back off the Repas count.
		 */
		private boolean groupGD = false;
		/**
		 * Maps a default column key to the label used both as column header and as row key; keys
		 * not present keep their default name. It must be filled before getCR runs in setValues.
		 */
		private HashMap<String, String> customCat = new HashMap<String, String>();
		
		public PayExport(){
			
		}
		
		public PayExport(String destinationPath){
			
		}

		/**
		 * Sets the options from the report translation id: payExportExp turns on expense detail,
		 * payExportAfrac also splits foreign expenses, groups meals and GD days and renames the
		 * registration column, and payExportPerbet only renames columns. The column layout is
		 * built last, so it reflects these options and labels.
		 */
		@Override
		public void setValues(ProgressBar pb, Report rep, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params){		
			super.setValues(pb, rep, agencies, drivers, vehicles, params);
			if(rep.getTranslationId().equals("payExportExp")){
				expenseDetail = true;
			}
			if(rep.getTranslationId().equals("payExportAfrac")){
				expenseDetail = true;
				separeForeignExp = true;
				groupLunch = true;
				groupGD = true;
				customCat.put(LanguageTranslator.getString("user.registration"), "Matricule");
			}
			if(rep.getTranslationId().equals("payExportPerbet")){
				customCat.put("TS", "TT");
				customCat.put("HC", "heures contrat");
				customCat.put("HNC", "1330");
				customCat.put("HE25C", "1332");
				customCat.put("HS25C", "1334");
				customCat.put("HS50C", "1336");
				customCat.put("HNHC", "1830");
				customCat.put("HE25", "HE25");
				customCat.put("HS25", "HS25");
				customCat.put("HS50", "HS50");
				customCat.put("HN", "C01");
				customCat.put("FNEX", "F01");
				customCat.put("FEX", "F05");
			}
			CustomReport cr = getCR();
			this.setCustomReport(cr);
			// The generator gets the same custom report that process later prebuilds and fills.
			this.setGenerator(new DJGenerator());
			this.getGenerator().setReport(cr);
			
		}
		
		/**
		 * Runs the export after setValues. For each agency it fills data with one row per driver
		 * that has both a contract and a registration number, and loads those rows as that
		 * agency's part of the report. It generates the whole report once, after the last agency.
		 */
		@Override
		public void process() throws Exception{ 
			regions = Region.loadList(0);
			this.getGenerator().getReport().getProperties().put("OUT", this.getUserParameter().get("OUT"));
			this.userParameters.put("TITLE", this.getCustomReport().getName());
			this.getGenerator().prebuild();
			// The bar advances only for drivers of the agency in turn, so over all agencies it
			// reaches the driver count when every driver belongs to one of them.
			this.pb.getBar().setMaximum(this.drivers.size());
			this.pb.getBar().setMinimum(0);
			for(Agence currentAgency: this.agencies)
			{
				Region region = Region.find(null, currentAgency.getRegionId());
				// In a region labelled LEVAGE, Sunday service time and service time on a JF day
				// are also summed into sundayOrJFTotalTime.
				boolean isLevage = region != null && region.getLibelle().equals("LEVAGE");
				this.data = new ArrayList<Map<String, ?>>();
				// Both lists are consumed from the front, driver by driver, so they must be
				// grouped by driver in the same order as this.drivers.
				Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), this.drivers, this.begin, this.end);
				Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), this.drivers, this.begin, this.end);
				TimsLogger.info("#PayExport.process()# agency "+currentAgency.getDescription()+" => "+tmpS.size()+" services, "+tmpL.size()+" jours");
				int x, workedTime, workedDay, altPaidHour, altGenerateHSHour, altGenerateRCHour, altDayCount;
				TypeContrat currentContract = null;
				// Stays 0 unless the system property contract_day_length_reference is "1", in
				// which case it is the contract's daily value, passed to getDuree for each day.
				int defaultDayLength = 0;
				for(x=0;x<this.drivers.size();x++)
				{
					if(this.drivers.get(x).getCleAgence() == currentAgency.getCleAgence())
					{
						workedTime = 0;
						workedDay = 0;
						altPaidHour = 0;
						altGenerateHSHour = 0;
						altGenerateRCHour = 0;
						altDayCount = 0;
						
						int night = 0;
						
						int jfHour = 0;
						//spécifique levage : heures travaillées le dimanche et le jour ferie
						int sundayOrJFTotalTime = 0;
						
						int week = ConversionTime.getWeek(this.begin);
						// Reset so that getAvgValue computes the average for this driver instead
						// of reusing the cached value of the previous one.
						this.avgValue = -1;
						Conducteur currentDriver = this.drivers.get(x);
						TimsLogger.debug("#PayExport.process()# processing "+currentDriver.getNom());
						// Turns false when the contract type lookup fails or the registration
						// number is empty; such drivers go to warningList and get no row.
						boolean requirements = true;
						try {
							currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
							if(System.getProperty("contract_day_length_reference", "0").equals("1")){
								defaultDayLength = currentContract.getDailyValue();
							}
						} catch (TypeContratNotFoundException ex) {
							requirements = false;
							TimsLogger.error("#PayExport.process# unable to retrieve contract type "+currentDriver.getCleTypeContrat());
							if (Transport.debug >= 1)
								ex.printStackTrace();
						}
						if(currentDriver.getMatricule() == null || currentDriver.getMatricule().equals("")){
							TimsLogger.error("#PayExport.process# no matricule on "+currentDriver.getNom());
							requirements = false;
						}
						if(!requirements){
							this.warningList.add(currentDriver);
						}
						this.pb.getBar().setString(currentAgency+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
						this.pb.getBar().setValue(this.pb.getBar().getValue()+1);
						// With no contract known, this driver's leading entries are dropped from
						// both lists so the next driver starts at its own entries.
						if(currentContract == null){
							for(; tmpS.size() != 0 && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur(); tmpS.remove(0));
							for(; tmpL.size() != 0 && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur(); tmpL.remove(0));
							continue;
						}
						
						Vector<GlobalCalendarDay> tmpC = null;
						// A calendar id of 0 means the driver has no calendar, and tmpC stays
						// null.
						if (currentDriver.getCalendarId() != 0){
							tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), this.begin, this.end);
						}
						int y = 0;
						boolean serviceLeft = true;
						boolean ljcLeft = true;
						// Walks every day from begin to end inclusive, one day at a time; all
						// counters below are in minutes.
						for(Date day = this.begin; day.compareTo(this.end) <= 0; day = ConversionTime.addDay(day, 1))
						{
							int dayTotalTime = 0;
							// serviceLeft turns false once the head service belongs to another
							// driver. Only the head is compared with the day, so a driver's
							// services must be sorted by begin date.
							if(serviceLeft && tmpS.size() != 0)
							{
								// Only the first ten characters of the begin date are parsed, so
								// the time of day is ignored when matching the day.
								Date dayOfService = ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd");
								if(tmpS.get(0).getDriverId() != currentDriver.getCleConducteur())
								{
									serviceLeft = false;		
								}
								else
								{
									if(day.equals(dayOfService)){
										// Day of week 1 is the Sunday case. For example, two
										// services of 240 and 180 minutes on one day give
										// dayTotalTime 420 and add 2 to workedDay, since workedDay
										// counts services, not distinct days.
										if(isLevage && ConversionTime.getDayOfWeek(dayOfService, false) == 1){
											sundayOrJFTotalTime += tmpS.get(0).getService();
										}
										dayTotalTime += tmpS.get(0).getService();
										workedTime += tmpS.get(0).getService();
										night += tmpS.get(0).getNight();
										workedDay ++;
										tmpS.remove(0);
										// Every further service of this driver on the same day
										// is added too.
										while(tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd")) && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur())
										{
											dayTotalTime += tmpS.get(0).getService();
											workedTime += tmpS.get(0).getService();
											night += tmpS.get(0).getNight();
											workedDay ++;
											tmpS.remove(0);
										}
									}
								}
							}
							if(ljcLeft && tmpL.size() != 0)
							{
								if(tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur())
								{
									ljcLeft = false;
								}
								else
								{
									// Every day link of this driver dated on this day is scored
									// and then removed by the loop step, even when its day type is
									// not found.
									for(; tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) 
											&& tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur(); tmpL.remove(0)){
										try 
										{
											JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
											// Type 2 links of an average-valued day type are
											// raised to the driver's average: a length of 300 with
											// an average of 420 becomes 420.
											int length = tmpL.get(0).getDuree(defaultDayLength);
											if(jt.isAvgValue() && tmpL.get(0).getType() == 2){
												if(length < getAvgValue(currentDriver)) length = getAvgValue(currentDriver);
											}
											// A CP on day 7, the Saturday case, is skipped
											// entirely: it adds no hours and no day count.
											if(ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false) == 7 && jt.getCode().equals("CP")){
												TimsLogger.debug("#PayExport.process# CP le samedi, on ignore");
											}
											else{
												// In a LEVAGE region, a JF day with service moves
												// that day's service time to sundayOrJFTotalTime;
												// otherwise the JF length goes to jfHour.
												if(jt.getCode().equals("JF")){
													if(isLevage && dayTotalTime != 0){
														sundayOrJFTotalTime += dayTotalTime;						
													}else{
														jfHour += length;
													}
												}
												// One length can add to several totals at once: paid
												// hours, hours generating HS and hours generating
												// RC.
												if(jt.shouldPay(currentDriver, tmpL.get(0).getDateJour())) 
												{
													if (jt.isPaid()) altPaidHour += length;
													if(jt.isGenerateHS())  altGenerateHSHour += length;
													if(jt.isGenerateRC())  altGenerateRCHour += length;
												}
												if(tmpL.get(0).getType() == 2) altDayCount++;
											}
										} catch (DayTypeNotFoundException ex) {
											TimsLogger.debug("type d'absence non trouvé, on ignore "+tmpL.get(0).getCleJourType());
										}
									}
								}
							}

							if(tmpC != null)
							{
								// Only the first calendar entry matching the day is used. It is
								// turned into a temporary type 2 day link so that the same
								// duration and day type rules apply. It is then removed, so later
								// days search a shorter list.
								for(y=0; y<tmpC.size();y++)
								{
									if(day.equals(tmpC.get(y).getDate()))
									{										
										LienJourConducteur toAdd = new LienJourConducteur();
										toAdd.setValues(-1,currentDriver.getCleConducteur(),tmpC.get(y).getDayTypeId(),0, day, 0,0,2);
										try
										{
											JourType jt = JourType.getDayType(toAdd.getCleJourType());
											int length = toAdd.getDuree(defaultDayLength);
											if(jt.isAvgValue() && toAdd.getType() == 2){
												if(length < getAvgValue(currentDriver)) length = getAvgValue(currentDriver);
											}
											if(ConversionTime.getDayOfWeek(toAdd.getDateJour(), false) == 7 && jt.getCode().equals("CP")){
												TimsLogger.debug("#PayExport.process# CP le samedi, on ignore");
											}
											else{
												// Unlike the day links above, JF hours here are
												// added only when the day type should be paid.
												if(jt.shouldPay(currentDriver, toAdd.getDateJour()) )
												{
													
													if(jt.getCode().equals("JF")){
														if(isLevage && dayTotalTime != 0){
															sundayOrJFTotalTime += dayTotalTime;
						
														}else{
															jfHour += length;
														}
													}
													if (jt.isPaid()) altPaidHour += length;
													if(jt.isGenerateHS())  altGenerateHSHour += length;
													if(jt.isGenerateRC())  altGenerateRCHour += length;
												}
												
												if(toAdd.getType() == 2) altDayCount++;																	
											}
										}catch (DayTypeNotFoundException ex) {
											TimsLogger.warn("type d'absence non trouvé, on ignore "+toAdd.getCleJourType());
										}
										tmpC.remove(y);
										break;
									}
								}
							}
							if(currentContract.getCalculationType() == TypeContrat.WEEKLY)
							{
								week = ConversionTime.getWeek(ConversionTime.addDay(day,1));
							}
						}
						/* 
						 * base de temps pour heure majorés (s1100)
						 * */
						int s1100 = workedTime + altGenerateRCHour;
						// s1100 is worked time plus absences that generate RC, s1101 is the JF
						// hours, and hsHour is worked time plus absences that generate HS, the
						// base for the extra-hour bands.
						int s1101 = jfHour;
						int hsHour = workedTime + altGenerateHSHour;
						
						/* partie fixe */
						
						/* 1330 */
						int baseCT =  currentContract .getContractHour();
						int hnc1330 = 0;
						int hm125c1332 = 0;
						int hs125c1334 = 0;
						int hs150c1336 = 0;
						
						int abs4538 = 0;
						
						// Splits the contract hours into bands at the HN, HE and HS25 thresholds.
						// For example, with thresholds 9100, 10400 and 11000 and baseCT 10800, the
						// second branch gives 9100, 1300 and 400.
						if(baseCT > currentContract.getSeuilHS25(-1)){
							hnc1330 = currentContract.getSeuilHN(-1);
							hm125c1332 = currentContract.getSeuilHE(-1) - currentContract.getSeuilHN(-1);
							hs125c1334 = currentContract.getSeuilHS25(-1) - currentContract.getSeuilHE(-1);
							hs150c1336 = baseCT - currentContract.getSeuilHS25(-1);
						}
						else if(baseCT > currentContract.getSeuilHE(-1)){
							hnc1330 = currentContract.getSeuilHN(-1);
							hm125c1332 = currentContract.getSeuilHE(-1) - currentContract.getSeuilHN(-1);
							hs125c1334 = baseCT - currentContract.getSeuilHE(-1);
						}
						else if(baseCT > currentContract.getSeuilHN(-1)){
							hnc1330 = currentContract.getSeuilHN(-1);
							hm125c1332 = baseCT - currentContract.getSeuilHN(-1);
						}
						else{
							hnc1330 = baseCT;
						}
						/* 4538 */
						int abs = (altPaidHour - altGenerateHSHour);
						int theoric = baseCT - abs;
						int delta = (hsHour - theoric);
						if(delta > 0 && abs != 0)
							abs4538 = abs - delta;
						
						
						/* partie variable */
						
						int hnc1830 = 0;
						int hm125c1845 = 0;
						int hs125c1855 = 0;
						int hs150c1865 = 0;
						
						// Hours of hsHour beyond the contract are filled band by band from the
						// contract level upward, each band taking at most the room left below its
						// threshold. For example, with baseCT 9100 equal to HN, HE 10400 and
						// hsHour 10000, toDispatch is 900, and all of it goes to hm125c1845.
						int toDispatch = hsHour - baseCT;
						int adjustedTheoric = baseCT;
						// dispatch des heures sup ajustées en plus du taux fixe
						if(toDispatch > 0){
							TimsLogger.debug(toDispatch+" à redispatcher sur un contrat théorique de "+adjustedTheoric);
							if(adjustedTheoric < currentContract.getSeuilHN(-1) && toDispatch != 0){
								hnc1830 = currentContract.getSeuilHN(-1) - adjustedTheoric;
								if(hnc1830 > toDispatch) hnc1830 = toDispatch;
								toDispatch -= hnc1830;
								adjustedTheoric += hnc1830;
								TimsLogger.debug(hnc1830+" en heures normale. reste "+toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
							}
							if(adjustedTheoric < currentContract.getSeuilHE(-1) && toDispatch != 0){
								hm125c1845 = currentContract.getSeuilHE(-1) - adjustedTheoric;
								if(hm125c1845 > toDispatch) hm125c1845 = toDispatch;
								toDispatch -= hm125c1845;
								adjustedTheoric += hm125c1845;
								TimsLogger.debug(hm125c1845+" en hm125. reste "+toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
							}
							if(adjustedTheoric < currentContract.getSeuilHS25(-1) && toDispatch != 0){
								hs125c1855 = currentContract.getSeuilHS25(-1) - adjustedTheoric;
								if(hs125c1855 > toDispatch) hs125c1855 = toDispatch;
								toDispatch -= hs125c1855;
								adjustedTheoric += hs125c1855;
								TimsLogger.debug(hs125c1855+" en hs125. reste "+toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
							}
							// Whatever exceeds the HS25 threshold goes into the last band.
							if(toDispatch > 0){
								hs150c1865 = toDispatch;
								TimsLogger.debug(hs150c1865+" en hs150. reste "+0+" à disptcher.");
							}
						}
						
						
						// One zero counter is preset per expense key, so every expense column gets
						// a value even with no expenses. Keys are built as in getColumn: a single
						// Repas key when grouping meals, and a france and an etranger variant when
						// separating foreign expenses.
						HashMap<String, Integer> resume = new HashMap<String, Integer>();
						boolean groupLunchAdded = false;
						for(ExpensesType et : ExpensesType.getList()){
							if(groupLunch && (et.getCode().startsWith("RM")|| et.getCode().startsWith("RS"))){
								if(groupLunchAdded) continue;
								else{
									groupLunchAdded = true;
								}
								resume.put("Repas"+( separeForeignExp? FR : ""), 0);
								if(separeForeignExp) resume.put("Repas"+ETR, 0);
								continue;
							}
							resume.put(et.getCode()+( separeForeignExp? FR : ""), 0);
							if(separeForeignExp) resume.put(et.getCode()+ETR, 0);
							
						}
						Vector<DriverExpenses> tmpEx = DriverExpenses.loadList(0, currentDriver.getCleConducteur(), this.begin, this.end);
						TimsLogger.debug("#PayExport.process# "+tmpEx.size()+" expenses");
						float amount = 0f;
						Vector<Date> toRemove = new Vector<Date>();
						for(DriverExpenses exp: tmpEx)
						{
							// The key is built like the preset keys, so each expense type must
							// appear in ExpensesType.getList() for resume.get to find its counter.
							String code = ExpensesType.getExpenses(exp.getExpensesId()).getCode()+( separeForeignExp? (exp.isOutside()? ETR : FR) : "");
							if(groupLunch && (code.startsWith("RM") || code.startsWith("RS"))){
								// Because the code starts with RM or RS, the key becomes
								// "Repas" plus the same France or foreign suffix as the
								// pre-set key.
								code = "Repas"+( separeForeignExp? (exp.isOutside()? ETR : FR) : "");
							}
							// The test is made on the suffixed key, which still starts with the GD
							// code.
							if(groupGD && (code.startsWith("GD1") || code.startsWith("GD2"))){
								toRemove.add(exp.getDate());
							}
							TimsLogger.debug("#PayExport.process# "+code+" expense");
							int number = resume.get(code);
							resume.put(code, number+1);
							// The total amount sums every expense of the driver, whatever its
							// type.
							amount += exp.getAmount();
						}
						// Second pass: each RM or RS expense whose date matches a GD1 or GD2
						// expense date lowers the Repas count on its own side. For example, a
						// French day with GD1, RM and RS counts Repas 2 and then takes 2 off,
						// giving 0.
						if(groupGD){
							int decrementFrance = 0;
							int decrementForeign = 0;
							for(DriverExpenses exp: tmpEx)
							{
								String code = ExpensesType.getExpenses(exp.getExpensesId()).getCode()+( separeForeignExp? (exp.isOutside()? ETR : FR) : "");
								// Dates are compared with Date.equals, so a match needs the exact
								// same instant.
								if(toRemove.contains(exp.getDate())
										&& (code.startsWith("RM") || code.startsWith("RS"))){
									if(separeForeignExp)
									{
										if(exp.isOutside()){
											decrementForeign++;
										}else{
											decrementFrance++;
										}
									}else{
										decrementFrance++;
									}
								}
							}
							if(decrementFrance != 0 || decrementForeign != 0){
								int number;
								if(separeForeignExp)
								{
									number = resume.get("Repas"+ETR);
									resume.put("Repas"+ETR, number - decrementForeign);
									number = resume.get("Repas"+FR);
									resume.put("Repas"+FR, number - decrementFrance);
								}else{
									number = resume.get("Repas");
									resume.put("Repas", number - decrementFrance);
								}
							}
						}
						// Summary values are logged in hours, as minutes divided by 60.
						TimsLogger.debug("\r\n#PayExport.process# "+currentDriver.getNom()+" "+currentDriver.getPrenom()+" :"
								+(requirements ? "" : "Matricule ou type de contrat manquants")
								+" base rémun. contrat = "+(currentContract.getContractHour()/60f)
								+", tps service = "+(workedTime/60f)+" ("+workedDay+" jrs)"
								+", s1100 = "+(s1100/60f)+" ("+(altGenerateRCHour/60f)+" abs générant RC)"
								+", s1101 = "+(s1101/60f)
								+", base tps payé = "+(s1100/60f)+" ("+(altPaidHour/60f)+" abs payée et"+(altGenerateHSHour/60f)+" abs HS)"
								+", delta = "+(delta)+", theoric = "+theoric
								+"\r\nseuil HN/HM125 = "+currentContract.getSeuilHN(-1)/60f+", seuil HM125/HS125 = "+currentContract.getSeuilHE(-1)/60f+", seuil HS125/HS150 = "+currentContract.getSeuilHS25(-1)/60f
								+"\r\nPartie fixe : heure normale (1330) = "+(hnc1330/60f)+", hm125 (1332) = "+(hm125c1332/60f)+", hs125 (1334) = "+(hs125c1334/60f)+", hs150 (1336) = "+(hs150c1336/60f)
								+"\r\nPartie variable : heure normale (1830) = "+(hnc1830/60f)+", hm125 (1845) = "+(hm125c1845/60f)+", hs125 (1855) = "+(hs125c1855/60f)+", hs150 (1865) = "+(hs150c1865/60f)
								+", heure de nuit (1960) = "+(night/60f)+", total frais = "+amount+" ("+resume.size()+" type)");
						// Row keys go through customCat the same way as in getColumn, so each
						// value lands under the column name the generator expects.
						if(requirements){
							Map<String, Object> tmp = new HashMap<String, Object>();							
							String mat = LanguageTranslator.getString("user.registration");
							tmp.put(customCat.containsKey(mat) ? customCat.get(mat) : mat, currentDriver.getMatricule());
							tmp.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom()+" "+currentDriver.getPrenom());
							tmp.put(customCat.containsKey("TS") ? customCat.get("TS") : "TS", s1100);
							tmp.put(customCat.containsKey("HC") ? customCat.get("HC") : "HC", currentContract.getContractHour());
							tmp.put(customCat.containsKey("HNC") ? customCat.get("HNC") : "HNC", hnc1330);
							tmp.put(customCat.containsKey("HE25C") ? customCat.get("HE25C") : "HE25C", hm125c1332);
							tmp.put(customCat.containsKey("HS25C") ? customCat.get("HS25C") : "HS25C", hs125c1334);
							tmp.put(customCat.containsKey("HS50C") ? customCat.get("HS50C") : "HS50C", hs150c1336);
							tmp.put(customCat.containsKey("HNHC") ? customCat.get("HNHC") : "HNHC", hnc1830);
							tmp.put(customCat.containsKey("HE25") ? customCat.get("HE25") : "HE25", hm125c1845);
							tmp.put(customCat.containsKey("HS25") ? customCat.get("HS25") : "HS25", hs125c1855);
							tmp.put(customCat.containsKey("HS50") ? customCat.get("HS50") : "HS50", hs150c1865);
							tmp.put(customCat.containsKey("HN") ? customCat.get("HN") : "HN", night);
							// Without detail, the total amount goes to FEX when the driver has the
							// expenses allowance flag and to FNEX otherwise, and the other column
							// gets 0.
							if(this.expenseDetail ){
								tmp.putAll(resume);
							}
							else{
								tmp.put(customCat.containsKey("FNEX") ? customCat.get("FNEX") : "FNEX", (currentDriver.isExpensesAllowance() ? 0f : amount));
								tmp.put(customCat.containsKey("FEX") ? customCat.get("FEX") : "FEX", (currentDriver.isExpensesAllowance() ? amount : 0f));
							}
							this.data.add(tmp);
						}
					}
					else
					{
						// For a driver of another agency, any entries of theirs at the head of the
						// lists are dropped so the lists stay aligned with the driver order.
						for(; tmpS.size() != 0 && tmpS.get(0).getDriverId() == this.drivers.get(x).getCleConducteur(); tmpS.remove(0));
						for(; tmpL.size() != 0 && tmpL.get(0).getCleConducteur() == this.drivers.get(x).getCleConducteur(); tmpL.remove(0));
					}
				}
				// Rows are printed to standard output before they are handed over, and data is
				// cleared afterwards for the next agency.
				this.afficheData();
				this.loadReport(currentAgency, new JRMapCollectionDataSource(this.data));
				this.data.clear();
			}
			// Generation runs once, after every agency has loaded its part.
			this.generate();
			this.pb.dispose();
		}
		
		/**
		 * Prints each row as key : value pairs on its own line, calling toString on every value.
		 */
		public void afficheData(){
			for(Map<String, ?> tmp : this.data ){
				System.out.print("\n=> "); 
				Iterator i = tmp.keySet().iterator();
				while(i.hasNext()){ 
					Object key = i.next(); 
					System.out.print( key.toString() ); 
					System.out.print(" : "+tmp.get(key).toString()+"  " ); 
				} 
			}
		}
		
		/**
		 * Cached average for the current driver; -1 means not yet computed, and process resets it
		 * for each driver.
		 */
		private int avgValue = -1;
		
		/**
		 * Computes the average once over the period through Fonctions.getAvgValue, then returns
		 * the cached value until process resets it.
		 */
		private int getAvgValue(Conducteur current){
			if(avgValue == -1){
				avgValue = Fonctions.getAvgValue(current, begin, end);
			}
			return avgValue;
		}
		
		/**
		 * Takes the generic "Export paie" report and gives it the column layout built from the
		 * current options.
		 */
		private CustomReport getCR(){
			CustomReport toReturn = CustomReportFactory.getGeneric("Export paie");
			toReturn.setColumn(this.getColumn());
			return toReturn;
		}

		/**
		 * Builds the registration, driver and time columns, then either one count column per
		 * expense key or the two amount columns. Each column gets its 1-based position from the
		 * order in which it is added.
		 */
		private Vector<CustomReportColumn> getColumn(){
			Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
			String mat = LanguageTranslator.getString("user.registration");
			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey(mat) ? customCat.get(mat) : mat, String.class.getName(), "", 12, toReturn.size()+1));		
			toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "", 12, toReturn.size()+1));	
			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("TS") ? customCat.get("TS") : "TS", Integer.class.getName(), "time", 8, toReturn.size()+1));
			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HE25") ? customCat.get("HE25") : "HE25", Integer.class.getName(), "time", 8, toReturn.size()+1));
			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HS25") ? customCat.get("HS25") : "HS25", Integer.class.getName(), "time", 8, toReturn.size()+1));
			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HS50") ? customCat.get("HS50")  : "HS50", Integer.class.getName(), "time", 8, toReturn.size()+1));

			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HN") ? customCat.get("HN") : "HN", Integer.class.getName(), "time", 8, toReturn.size()+1));
			
			// détail des frais
			if(this.expenseDetail)
			{
				// Groups and suffixes expense types exactly as process presets resume, so each
				// count column name equals a row key.
				boolean groupLunchAdded = false;
				for(ExpensesType et : ExpensesType.getList()){
					if(groupLunch &&(et.getCode().startsWith("RM") || et.getCode().startsWith("RS"))){
						if(groupLunchAdded) continue;
						TimsLogger.debug("add Repas"+(separeForeignExp ? FR  : "" ));
						groupLunchAdded = true;
						toReturn.add(new CustomReportColumn(0, 0, "Repas"+(separeForeignExp ? FR  : "" ), Integer.class.getName(), "###", 8, toReturn.size()+1));	
						if(separeForeignExp)
							toReturn.add(new CustomReportColumn(0, 0, "Repas"+ETR, Integer.class.getName(), "###", 8, toReturn.size()+1));
						continue;
					}
					toReturn.add(new CustomReportColumn(0, 0, et.getCode()+(separeForeignExp ? FR  : "" ), Integer.class.getName(), "###", 8, toReturn.size()+1));
					if(separeForeignExp)
						toReturn.add(new CustomReportColumn(0, 0, et.getCode()+ETR, Integer.class.getName(), "###", 8, toReturn.size()+1));
				}
			}else{
				// Amount columns are floats formatted with up to two decimals, matching the float
				// totals put in the rows.
				toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("FNEX") ?  customCat.get("FNEX") : "FNEX", Float.class.getName(), "###.##", 8, toReturn.size()+1));
				toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("FEX") ? customCat.get("FEX") : "FEX", Float.class.getName(), "###.##", 8, toReturn.size()+1));
			}
			return toReturn;
		}
}
