/*
 * Computes pay items in minutes for each agency and for each driver with pay period type 1, over
 * begin to end. The inputs are services, day links and the driver's own calendar. Results are
 * written twice: as report rows and as tab-separated lines in one export file. The constructors
 * set the destination folder and wire the report and generator to a fixed column layout. process()
 * then loads regions, opens the file, and walks agencies, then drivers, then days. Service and
 * day-link lists are consumed from their head with remove(0), so they must be ordered by driver in
 * the same order as drivers, and by date within each driver.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

/**
 * Export Tims en format CCMX.
 */
public class TimeMToCcmxCayon extends DynamicGeneric {

	/**
	 * Used both as the default name offered by the save dialog and as the name of the output file,
	 * whose content is tab-separated text lines.
	 */
	public static final String CCMX_FILE = "heures-ccmx.xls";
	
	private PrintWriter file = null;
	/**
	 * Always prints two decimals and may omit the integer zero, so 450 minutes gives 7.50 and 30
	 * minutes gives .50, with the default locale's decimal separator.
	 */
	private DecimalFormat df = new DecimalFormat("##.00");
	private String destinationPath = null;
	/**
	 * Report rows for the agency being processed; rebuilt for each agency and handed to
	 * loadReport.
	 */
	private Collection<Map<String, ?>> data = null;


	/**
	 * Loaded at the start of process() and searched for each agency's region.
	 */
	private Vector<Region> regions = null;
	
	
	public TimeMToCcmxCayon() {
		// on demande le chemin de destination si aucun chemin valide n'est configuré
		super();
		
		// A missing, empty or nonexistent export_default_path falls back to asking the user; a
		// path that exists is used without asking.
		destinationPath = System.getProperty("export_default_path");
		if (destinationPath == null || destinationPath.equals("")
				|| !new File(destinationPath).exists()) {
			MasterReport.GetFile tmp = new MasterReport.GetFile(CCMX_FILE);
			// invokeAndWait cannot be called from the event dispatch thread, so the dialog runs
			// directly there; from any other thread the call blocks until the dialog is closed.
			if (SwingUtilities.isEventDispatchThread())
				tmp.run();
			else
				try {
					SwingUtilities.invokeAndWait(tmp);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			destinationPath = tmp.getCheminSave();
		}
		// Both constructors end this way, so the generator works from the report whose columns
		// come from getColumn.
		CustomReport cr = getCR();
		setCustomReport(cr);
		setGenerator(new DJGenerator());
		getGenerator().setReport(cr);
	}
	

	/**
	 * The folder is not checked here; if the file cannot be created in it, process() prints the
	 * error and returns before any agency is handled.
	 */
	public TimeMToCcmxCayon(String destinationPath) {
		super();
		this.destinationPath = destinationPath;
		CustomReport cr = getCR();
		setCustomReport(cr);
		setGenerator(new DJGenerator());
		getGenerator().setReport(cr);
	}


	/**
	 * Runs the whole export: prebuild, then one loadReport per agency, then one generate() at the
	 * end, with all file lines written between opening and closing the file.
	 */
	@Override
	public void process() throws Exception {
		regions = Region.loadList(0);
				
		this.userParameters.put("TITLE", this.getCustomReport().getName());
		getGenerator().prebuild();

		try {
			// Append is false, so each run overwrites any earlier export in the same folder.
			file = new PrintWriter(new BufferedWriter(new FileWriter(
							destinationPath + File.separator + CCMX_FILE, false)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}


		// The maximum is the full driver count, but the bar only advances for drivers of the
		// current agency with pay period type 1.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);

		for (Agence currentAgency : agencies) {
			data = new ArrayList<Map<String, ?>>();
			
			// Services and day links for this agency and period; both lists are drained as drivers
			// are handled, so each entry is looked at by one driver only.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			
			TimsLogger.info("#TimeToCcmxCayon.process()# "+tmpS.size()+" services, "+tmpL.size()+" jours");
			
			// defaultDayLength stays 0 unless contract_day_length_reference is "1". In that case
			// each driver with a contract replaces it with its contract's daily value.
			TypeContrat currentContract = null;
			int defaultDayLength = 0;

			for (int x = 0; x < drivers.size(); x++) { 
				// A null region applies neither the LEVAGE nor the VENISSIEUX rules, and the
				// export writes AUCUNE in the region column.
				Region region = Region.find(regions, currentAgency.getRegionId());
				boolean isLevage = region != null && region.getName().equals("LEVAGE"); //test si c'est une agence Levage
				boolean isMillon = region != null && region.getName().equals("VENISSIEUX"); //test si c'est une agence de Vénissieux

				if (drivers.get(x).getCleAgence() == currentAgency.getCleAgence() && drivers.get(x).getPayPeriodType() == 1) { //uniquement les conducteurs de l'agence avec le type de période de paie 1
					int workedTime = 0;
					int workedDay = 0;
					int altPaidHour = 0, altGenerateHSHour = 0, altGenerateRCHour = 0, altDayCount = 0, night = 0, jfHour = 0;
					int sundayOrJFTotalTime = 0;


					ConversionTime.getWeek(begin);

					avgValue = -1;  //force le recalcul de la moyenne pour chaque chauffeur

					Conducteur currentDriver = drivers.get(x);
					// A driver who is missing a matricule is still computed and logged, but is only
					// added to warningList. A driver missing a contract type is only added to
					// warningList. Such a driver gets no report row and no file lines.
					boolean requirements = true; // validation du calcul (pré-requis remplis)

					// A contract type that cannot be found sets currentContract to null, which
					// makes the driver skipped below after its entries are drained.
					try {
						currentContract = TypeContrat.getTypeContrat(currentDriver
								.getCleTypeContrat());
						if (System.getProperty("contract_day_length_reference", "0").equals("1"))
							defaultDayLength = currentContract.getDailyValue();
					} catch (TypeContratNotFoundException ex) {
						currentContract = null;
						requirements = false;
						System.err
								.println("#TimeToCcmxCayon.process# unable to retrieve contract type "
										+ currentDriver.getCleTypeContrat());
						if (Transport.debug >= 1)
							ex.printStackTrace();
					}
					if (currentDriver.getMatricule() == null
							|| currentDriver.getMatricule().equals(""))
						requirements = false;
					if (!requirements) {
						warningList.add(currentDriver);
					}

					pb.getBar().setString(currentAgency + " : "+ currentDriver.getNom() + " " + currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue() + 1);

					// This driver's leading services and day links are drained before skipping, so
					// the next driver's entries sit at the head of both lists.
					if (currentContract == null) {
						while (tmpS.size() != 0 && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur())
							tmpS.remove(0);
						while (tmpL.size() != 0 && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur())
							tmpL.remove(0);
						continue;
					}

					// calendrier du conducteur
					Vector<GlobalCalendarDay> tmpC = null;
					// A calendar id of 0 means no calendar, and tmpC stays null so the calendar
					// step is skipped.
					if (currentDriver.getCalendarId() != 0)
						tmpC = GlobalCalendarDay.loadList(currentDriver
								.getCalendarId(), begin, end);


					// Each flag turns false once the list head belongs to another driver, so later
					// days of this driver skip that lookup.
					boolean serviceLeft = true;
					boolean ljcLeft = true;

					// The loop includes end, and each day runs three steps in order: services, day
					// links, calendar days.
					for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime
							.addDay(day, 1)) {
						int dayTotalTime = 0;

						// ajout des temps
						if (serviceLeft) {
							// Sums every service of this driver dated on day. workedDay counts
							// services, so two services on one day count as two. A service dated
							// on another day stops the loop and waits for its own day.
							while (tmpS.size() != 0) {
								Date dayOfService = ConversionTime.stringToDate(
												tmpS.get(0).getBeginDate()
														.substring(0, 10),
												"yyyy-MM-dd");
								if (tmpS.get(0).getDriverId() != currentDriver
										.getCleConducteur()) {
									serviceLeft = false;
									break;
								}
								if (day.equals(dayOfService)) {
									TimsLogger.debug(dayOfService
											+ " found "
											+ ConversionTime.getDayOfWeek(
													dayOfService, false)
											+ " ==? " + (1) + "");
									workedTime += tmpS.get(0).getService();
									dayTotalTime += tmpS.get(0).getService();
									night += tmpS.get(0).getNight();
									workedDay++;
									tmpS.remove(0);
									continue;
								}
								break;
							}
						}

						// ajout des absences
						if (ljcLeft && tmpL.size() != 0) {
							// All links of this driver on day are handled. Each one is removed
							// whether or not its day type is found, so an unknown type never
							// blocks the list.
							if (tmpL.get(0).getCleConducteur() != currentDriver
									.getCleConducteur())
								ljcLeft = false;
							else
								while (tmpL.size() != 0
										&& day.equals(tmpL.get(0).getDateJour())
										&& tmpL.get(0).getCleConducteur() == currentDriver
												.getCleConducteur()) {
									try {
										JourType jt = JourType
												.getDayType(tmpL.get(0)
														.getCleJourType());
										// Example: a link of type 2 lasting 0 minutes, whose day
										// type uses the average, with a driver average of 420, is
										// counted as 420.
										int length = tmpL.get(0).getDuree(defaultDayLength);
										// si jour de CP non paye, on remplace
										// par le temps moyen normal
										if (jt.isAvgValue()
												&& tmpL.get(0).getType() == 2
												&& length < getAvgValue(currentDriver))
											length = getAvgValue(currentDriver);
										// on ignore les CP le samedi
										if (ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(),false) == Calendar.SATURDAY
												&& jt.getCode().equals("CP")) {
											TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
											// A Saturday CP is removed before any counter is
											// touched, so it adds nothing, not even to
											// altDayCount.
											tmpL.remove(0);
											continue;}
										// si l'absence "fait foi"
										if (jt.shouldPay(currentDriver, tmpL
												.get(0).getDateJour())) {
											if (jt.getCode().equals("JF")) { 
												if (isLevage){		//en levage, le temps travaillé un jour férié est compté à part
													// When the holiday has worked time recorded, that
													// time goes to sundayOrJFTotalTime instead of adding
													// the holiday's length to jfHour.
													int time=getCalendarTime(currentDriver.getCleConducteur(),day);	
													if(time!=0) {
														TimsLogger.debug("#TimeToCcmxCayon.process# "+time+ " minutes de travail sur le jour férié du " + day);
														sundayOrJFTotalTime+=time;
													}
													else jfHour += length;												
												}
												else 
													jfHour += length;
											}
											// One day type can set several flags, so the same
											// length can be added to the paid, HS and RC totals
											// together.
											if (jt.isPaid())
												altPaidHour += length;
											if (jt.isGenerateHS())
												altGenerateHSHour += length;
											if (jt.isGenerateRC())
												altGenerateRCHour += length;
										}
										// on ajoute une journee si c'est une
										// absence enregistree en jour (et non
										// en heures)
										if (tmpL.get(0).getType() == 2)
											altDayCount++;
									} catch (DayTypeNotFoundException ex) {
										TimsLogger
												.debug("type d'absence non trouvé, on ignore "
														+ tmpL.get(0).getCleJourType());
									}
									tmpL.remove(0);
								}
						}

						// on ajoute, au besoin, les jours du calendrier du conducteur
						if (tmpC != null) {
							for (int y = 0; y < tmpC.size(); y++)
								if (day.equals(tmpC.get(y).getDate())) {
									// The calendar day becomes a link of type 2 for this driver,
									// so it goes through the same length, Saturday CP and payment
									// rules as a recorded day link.
									LienJourConducteur toAdd = new LienJourConducteur();
									toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0,
											day, 0, 0, 2);
									try {
										JourType jt = JourType.getDayType(toAdd.getCleJourType());
										int length = toAdd.getDuree(defaultDayLength);
										// si jour de CP non paye, on remplace
										// par le temps moyen normal
										if (jt.isAvgValue() && toAdd.getType() == 2 && length < getAvgValue(currentDriver))
											length = getAvgValue(currentDriver);
										// on ignore les CP le samedi
										if (ConversionTime.getDayOfWeek(toAdd.getDateJour(),false) == Calendar.SATURDAY
													&& jt.getCode().equals("CP")) {
											TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
											// Removing the entry and breaking means at most one
											// calendar entry is used per day, and it is never seen
											// again for a later day.
											tmpC.remove(y);
											break;}
										// si l'absence "fait foi"
										if (jt.shouldPay(currentDriver, toAdd.getDateJour())) {
											if (jt.getCode().equals("JF") && !isLevage)
												jfHour += length;
											if (jt.getCode().equals("JF") && isLevage) { //en levage, le temps travaillé un jour férié est compté à part
												int time=getCalendarTime(currentDriver.getCleConducteur(),day);	
												if(time!=0) {
													TimsLogger.debug("#TimeToCcmxCayon.process# "+time+ " minutes de travail sur le jour férié du " + day);
													sundayOrJFTotalTime+=time;
												}
												else jfHour += length;
											}
											if (jt.isPaid())
												altPaidHour += length;
											if (jt.isGenerateHS())
												altGenerateHSHour += length;
											if (jt.isGenerateRC())
												altGenerateRCHour += length;
										}
										// on ajoute une journee si c'est une
										// absence enregistree en jour (et non
										// en heures)
										if (toAdd.getType() == 2)
											altDayCount++;
									} catch (DayTypeNotFoundException ex) {
										TimsLogger
												.warn("type d'absence non trouvé, on ignore "
														+ toAdd.getCleJourType());
									}
									// Also removed when its day type is not found, so a bad entry
									// is dropped after one try.
									tmpC.remove(y);
									break;
								}
						}

						// find if there's a sunday where the driver worked
						if (isLevage && ConversionTime.getDayOfWeek(day, false) == Calendar.SUNDAY)
							sundayOrJFTotalTime += getCalendarTime(currentDriver.getCleConducteur(),day);

						if (currentContract.getCalculationType() == TypeContrat.WEEKLY) {
							ConversionTime.getWeek(ConversionTime.addDay(day, 1));
						}
						
					}
					
					//calcul des rubriques
					
					int delta = 0, abs4538 = 0;
					
					//s1100
					int s1100 = workedTime + altGenerateRCHour;
					
					//s1101 (uniquement pour les jours fériés)
					int s1101=jfHour;
					
					//rubriques paiement heures supz
					int hsHour= workedTime+altGenerateHSHour;
					// Contract hours in minutes; every threshold below is compared in the same
					// unit.
					int baseCT=currentContract.getContractHour();
					
					// Fixed part, splitting baseCT across thresholds. Example with HN 6000, HE
					// 7200, HS25 9000 and baseCT 7800: the HE branch gives 1330 = 6000, 1332 =
					// 1200, 1334 = 600 and 1336 = 0.
					int hnc1330=0, hm125c1332=0, hs125c1334=0, hs150c1336=0;
					if (baseCT > currentContract.getSeuilHS25(-1)) {
						hnc1330=currentContract.getSeuilHN(-1);
						hm125c1332=currentContract.getSeuilHE(-1)-currentContract.getSeuilHN(-1);
						hs125c1334=currentContract.getSeuilHS25(-1)-currentContract.getSeuilHE(-1);
						hs150c1336=baseCT-currentContract.getSeuilHS25(-1);
					} else
						if (baseCT > currentContract.getSeuilHE(-1)) {
							hnc1330=currentContract.getSeuilHN(-1);
							hm125c1332=currentContract.getSeuilHE(-1)-currentContract.getSeuilHN(-1);
							hs125c1334=baseCT-currentContract.getSeuilHE(-1);
						} else
							if (baseCT > currentContract.getSeuilHN(-1)) {
								hnc1330=currentContract.getSeuilHN(-1);
								hm125c1332=baseCT-currentContract.getSeuilHN(-1);
							} else hnc1330=baseCT;
					
					//rubrique 4538
					int abs = altPaidHour-altGenerateHSHour;
					// Example: baseCT 7800, altPaidHour 840 and altGenerateHSHour 420 give abs 420
					// and theoric 7380. With workedTime 7000, hsHour is 7420, delta is 40 and
					// abs4538 is 380.
					int theoric = baseCT - abs;
					delta = hsHour-theoric;
					// abs4538 stays 0 when delta is not positive or abs is 0, and it goes negative
					// when delta is larger than abs.
					if (delta>0 && abs !=0) abs4538=abs-delta;
					
					//rubriques paiement heures supz
					int hnc1830=0, hm125c1845=0, hs125c1855=0, hs150c1865=0;
					//processus local de repartition d'heures
					int toDispatch = hsHour-baseCT;
					int adjustedTheoric = baseCT;
					// Only minutes above baseCT are split. Example: baseCT 7800, hsHour 9600 and
					// the thresholds above give toDispatch 1800. That is already past HN and HE,
					// so 1855 = 1200 up to HS25, and the remaining 600 go to 1865.
					if (toDispatch>0) {
						TimsLogger.debug(toDispatch+" à redispatcher sur un contrat théorique de "+adjustedTheoric);
	
						if (adjustedTheoric < currentContract.getSeuilHN(-1) && toDispatch!=0) {
							hnc1830=currentContract.getSeuilHN(-1)-adjustedTheoric;
							if (hnc1830>toDispatch) hnc1830=toDispatch;
							toDispatch -= hnc1830;
							adjustedTheoric += hnc1830;
							TimsLogger.debug(hnc1830+" en heures normale. reste "+toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
						}
						if (adjustedTheoric < currentContract.getSeuilHE(-1) && toDispatch!=0) {
							hm125c1845=currentContract.getSeuilHE(-1)-adjustedTheoric;
							if (hm125c1845>toDispatch) hm125c1845=toDispatch;
							toDispatch -= hm125c1845;
							adjustedTheoric += hm125c1845;
							TimsLogger.debug(hm125c1845+" en hm125. reste "+toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
						}
						if (adjustedTheoric < currentContract.getSeuilHS25(-1) && toDispatch!=0) {
							hs125c1855=currentContract.getSeuilHS25(-1)-adjustedTheoric;
							if (hs125c1855>toDispatch) hs125c1855=toDispatch;
							toDispatch -= hs125c1855;
							adjustedTheoric += hs125c1855;
							TimsLogger.debug(hs125c1855+" en hs125. reste "+toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
						}
						// Whatever is left after reaching the HS25 threshold has no upper bound
						// and goes entirely to 1865.
						if (toDispatch>0) {
							hs150c1865=toDispatch;
							TimsLogger.debug(hs150c1865+" en hs150. reste 0 à disptcher.");
						}
					}
						
					// last : affiche le résultat
					TimsLogger.debug(
							"\r\n#TimeToCcmxCayon.process# "
							+currentDriver.getNom()+" "+currentDriver.getPrenom()+" :"
							+(requirements?"":"Matricule ou type de contrat manquants")
							+" isLevage = "+isLevage+" (" + (region==null?"AUCUNE":region.getLibelle()) + ")"
							+" base rémun. contrat = "+currentContract.getContractHour()/60f+", tps service = "+workedTime/60f+" ("+workedDay+" jrs)"
							+", s1100 = "+s1100/60f+" ("+altGenerateRCHour/60f+" abs générant RC)"
							+", s1101 = "+s1101/60f+", base tps payé = "+s1100/60f+" ("+altPaidHour/60f+" abs payée et"+altGenerateHSHour/60f+" abs HS)"
							+", delta = "+delta
							+", theoric = "+theoric
							+"\r\nseuil HN/HM125 = "+currentContract.getSeuilHN(-1)/60f+", seuil HM125/HS125 = "+currentContract.getSeuilHE(-1)/60f+", seuil HS125/HS150 = "+currentContract.getSeuilHS25(-1)/60f
							+"\r\nPartie fixe : heure normale (1330) = "+hnc1330/60f+", hm125 (1332) = "+hm125c1332/60f+", hs125 (1334) = "+hs125c1334/60f+", hs150 (1336) = "+hs150c1336/60f
							+"\r\nPartie variable : heure normale (1830) = "+hnc1830/60f+", hm125 (1845) = "+hm125c1845/60f+", hs125 (1855) = "+hs125c1855/60f+", hs150 (1865) = "+hs150c1865/60f
							+", heure de nuit (1960) = "+(isLevage?"0":night/60f)+", 1970 = "+(isLevage?((night+sundayOrJFTotalTime)/60f):"0") //majoration uniquement en levage, jours fériés et dimanches travaillés compris
							+", sundayOrJFTotalTime = "+ sundayOrJFTotalTime/60f
							);
					
					// Only drivers with both a contract and a matricule get a report row and file
					// lines, though their figures were still logged above.
					if (requirements) {
						Map<String, Object> tmp = new HashMap<String, Object>();
						tmp.put(LanguageTranslator.getString("generics.driver"),currentDriver.getNom()+" "+currentDriver.getPrenom());
						tmp.put("1100", s1100);
						tmp.put("1101", s1101);
						tmp.put("abs", abs);
						tmp.put("abs HS", altGenerateHSHour);
						tmp.put("remun. contrat", currentContract.getContractHour());
						tmp.put("1330", hnc1330);
						tmp.put("1332", hm125c1332);
						tmp.put("1334", hs125c1334);
						tmp.put("1336", hs150c1336);
						tmp.put("1830", hnc1830);
						tmp.put("1845", hm125c1845);
						tmp.put("1855", hs125c1855);
						tmp.put("1865", hs150c1865);
						// VENISSIEUX agencies use key 1973 instead of 1960. In LEVAGE, night time
						// is reported as 0 here and added to 1970 with the Sunday and holiday time
						// instead.
						tmp.put(isMillon ? "1973" : "1960", isLevage?0:night);
						tmp.put("1970", isLevage?(night+sundayOrJFTotalTime):0);
						tmp.put("4538", abs4538);
						
						data.add(tmp);

						writeFile(file, currentAgency, currentDriver, s1100, s1101, hnc1830, hm125c1845, hs125c1855, hs150c1865, abs4538, isLevage?0:night, isLevage?(night+sundayOrJFTotalTime):0);
						String line = "";

						// Same split as the report row, so file and report agree on night and 1970
						// values.
						int night1960 = isLevage?0:night; //passage du night en variable pour simplifier la lecture
						int sunday1970 = isLevage?(night+sundayOrJFTotalTime):0;

						String matricule = currentDriver.getMatricule();
						String societeCode = Transport.bdd.getCompany().getCode();
						String description = currentAgency.getDescription();
						String sRegion = region==null?"AUCUNE":region.getName();

						// Each line holds region, agency description, company code, matricule,
						// item code and hours, separated by tabs and ending in CRLF. It is written
						// only for non-zero values, and the fixed items 1330 to 1336 never reach
						// the file.
						if (s1100 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1100" + "\t" + df.format(s1100 / 60.f) + "\r\n";
							file.write(line);
						}

						if (s1101 != 0) {
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1101" + "\t" + df.format(s1101 / 60.f) + "\r\n";
							file.write(line);
						}
						
						if (abs4538 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "4538" + "\t" + df.format(abs4538 / 60.f) + "\r\n";
							file.write(line);
						}
						
						if (hnc1830 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1830" + "\t" + df.format(hnc1830 / 60.f) + "\r\n";
							file.write(line);
						}
						
						if (hm125c1845 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1845" + "\t" + df.format(hm125c1845 / 60.f) + "\r\n";
							file.write(line);
						}
						
						if (hs125c1855 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1855" + "\t" + df.format(hs125c1855 / 60.f) + "\r\n";
							file.write(line);
						}
						
						if (hs150c1865 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1865" + "\t" + df.format(hs150c1865 / 60.f) + "\r\n";
							file.write(line);
						}

						// The item code follows the same VENISSIEUX rule as the report key.
						if (night1960 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ (isMillon?"1973":"1960") + "\t" + df.format(night1960 / 60.f) + "\r\n";
							file.write(line);
						}
						
						if (sunday1970 != 0){
							line = sRegion + "\t" 
							+ description + "\t" 
							+ societeCode + "\t"
							+ matricule + "\t"
							+ "1970" + "\t" + df.format(sunday1970 / 60.f) + "\r\n";
							file.write(line);
						}
					}
				} else {
					// allows to delete unpaid driver session
					while (tmpS.size() != 0
							&& tmpS.get(0).getDriverId() == drivers.get(x)
									.getCleConducteur())
						tmpS.remove(0);
					// Both lists are drained, so entries of a driver from another agency or pay
					// period type are never counted for the next driver.
					while (tmpL.size() != 0
							&& tmpL.get(0).getCleConducteur() == drivers.get(x)
									.getCleConducteur())
						tmpL.remove(0);
				}
			}

			// Prints each row's keys and values to standard output, one row per line.
			afficheData();
			
			// One report section per agency, built from the rows gathered for it.
			loadReport(currentAgency, new JRMapCollectionDataSource(data));			
			data.clear();
		}

		// generate() runs once after all agencies. The buffered lines are only sure to be on disk
		// after the writer is closed.
		generate();
		file.close();
		pb.dispose();
	}

	public void writeFile(PrintWriter file, Agence agency, Conducteur driver, int s1100, int s1101, int hnc1830, int hm125c1845, int hs125c1855, int hs150c1865, int abs4538, int night1960, int sunday1970) {
	}
	

    /**
     * Every value put in a row is a String or an Integer, so toString is never called on null
     * here.
     */
    public void afficheData() {
    	for (Map<String, ?> tmp : data) {
    		System.out.print("\n=> ");
    		for (Object value : tmp.keySet()) {
    			System.out.print(value.toString());
    			System.out.print(" : "+tmp.get(value).toString()+"  ");
    		}
    	}
    }
	
    
    /**
     * Returns the service time of the driver's single day record for that date, or 0 when there is
     * no record or more than one.
     */
    private int getCalendarTime(int cleConducteur, Date day) {
		int toReturn = 0;
		Vector<Jour> dayInDB=BddTransport.getInstance().getJourNew(cleConducteur, day, null, 1, false);
		if (dayInDB.size()==1) {
			TimsLogger.debug("#TimeToCcmxCayon.process# Heure de travail sur jour férié ou dimanche ("+day+") => "+dayInDB.get(0).getService());
			toReturn += dayInDB.get(0).getService();
		}
		return toReturn;
	}
		
	/**
	 * -1 means not yet computed for the current driver. process() resets it for each driver, and
	 * the first call computes the average over begin to end and keeps it for that driver's
	 * remaining days.
	 */
	private int avgValue = -1;
	private int getAvgValue(Conducteur current) {
		if (avgValue == -1)
			avgValue = Fonctions.getAvgValue(current, begin, end);
		return avgValue;
	}
	
    /**
     * Starts from the generic report named Export heures M and replaces its columns with the fixed
     * layout below.
     */
    private CustomReport getCR() {
    	CustomReport toReturn = CustomReportFactory.getGeneric("Export heures M");
    	toReturn.setColumn(getColumn());
    	return toReturn;
    }

	private Vector<CustomReportColumn> getColumn() {
		Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
		
		// The last argument is the 1-based position taken from the current size, so the order of
		// these add calls sets the column order.
		toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "", 12, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1100", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1101", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "abs", Integer.class.getName(), "time", 8, toReturn.size() + 1));	
		toReturn.add(new CustomReportColumn(0, 0, "remun. contrat", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1330", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1332", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1334", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1336", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "4538", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1830", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1845", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1855", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1865", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1960", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, "1970", Integer.class.getName(), "time", 8, toReturn.size() + 1));
		return toReturn;
	}
	

}
