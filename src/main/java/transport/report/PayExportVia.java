/*
 * Builds a payroll export for the period begin..end, producing one Jasper report per agency and
 * one CSV file for all agencies. For each driver of an agency it walks every day, adding service
 * and night time, absences and calendar days, and at each week boundary (or the last day) splits
 * hours into contract and overtime bands. Expenses are then counted per category or summed.
 * setValues must run before process, since it fills the label map and builds the report columns
 * and generator that process uses. Service and absence lists are consumed from their heads as
 * drivers are visited, so that state carries over from one driver to the next.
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

/**
 * Report that turns services, absences, calendar days and expenses into payroll rows and CSV
 * lines; the shared period, driver lists and progress bar come from DynamicGeneric.
 */
public class PayExportVia extends DynamicGeneric {
	/**
	 * Used both as the default name offered in the save dialog and as the file name appended to
	 * the configured export directory.
	 */
	public static final String EXPORT_FILE = "export.csv";
	/**
	 * Opened in process, written per driver, flushed after each driver and closed once all
	 * agencies are done.
	 */
	private PrintWriter fileWriter = null;
	/**
	 * Formats minute totals converted to hours with two decimals, for example 2640 minutes gives
	 * 44.0 hours, written as "44.00" with the default locale's decimal separator.
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");

	/**
	 * Suffixes appended to expense codes when foreign and domestic expenses are counted
	 * separately; the same keys name the report columns and the map entries, so both must match.
	 */
	private static final String ETR = " - etranger";
	private static final String FR = " - france";

	/**
	 * Rows for the agency being processed, one map per driver, keyed by the column names built in
	 * getColumn.
	 */
	private Collection<Map<String,?>> data=null;

	private Vector<Region> regions = null;

	private boolean expenseDetail = false; // on va lister les frais ou faire un total général ?
	private boolean separeForeignExp = false; // on sépare les frais à l'étranger / France ?
	private boolean groupLunch = false; // on regroupe les paniers / repas ?

	/**
	 * Maps internal codes to export labels; report column names in getColumn and row keys in
	 * process both go through this map, so a code missing here falls back to the code itself on
	 * both sides.
	 */
	private HashMap<String,String> customCat = new HashMap<String,String>();

	/**
	 * Full path of the CSV file, fixed once in the constructor.
	 */
	private String destinationPath = null;
	public PayExportVia() {
		// If the export_default_path property names an existing directory, the file goes there;
		// otherwise the user is asked for a location.
		destinationPath = System.getProperty("export_default_path");
		if(destinationPath==null || destinationPath.equals("") || !new File(destinationPath).exists()) {
			MasterReport.GetFile tmp = new MasterReport.GetFile(EXPORT_FILE);
			// The file dialog is a Swing component, so it runs directly on the event dispatch
			// thread or is handed to it with invokeAndWait, which blocks until the user has
			// chosen.
			if(SwingUtilities.isEventDispatchThread()) tmp.run();
			else {
				try {
					SwingUtilities.invokeAndWait(tmp);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			// Read after the dialog has finished; if invokeAndWait threw, the value is whatever
			// the dialog object holds at that point.
			destinationPath = tmp.getCheminSave();
		} else
			destinationPath = new File(destinationPath, EXPORT_FILE).getPath();
	}

	/**
	 * Fills the label map before getCR is called, because getColumn reads customCat to name the
	 * columns; the generator then receives the same CustomReport.
	 */
	@Override
	public void setValues(ProgressBar pb,Report report,Vector<Agence> agencies,Vector<Conducteur> drivers,Vector<Vehicule> vehicles,Map<String,Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		customCat.put("TS","Serv");
		customCat.put("TDS","EV-TDS");
		customCat.put("HC","heures contrat");
		customCat.put("HNC","Contrat-HN");
		customCat.put("HE25C","Contrat-HE25");
		customCat.put("HS25C","Contrat-HS25");
		customCat.put("HS50C","Contrat-HS50");
		customCat.put("HNHC","+HN");
		customCat.put("HE25","HS-HE25");
		customCat.put("HS25","HS-HS25-CD25");
		customCat.put("HS50","HS-HS50");
		customCat.put("HN","EV-Hnuit");
		customCat.put("EXP","EV-Indemnité depl.");
		customCat.put("CP","AB-300");
		customCat.put("RC","AB-335");
		customCat.put("MAL","AB-100");
		customCat.put("AT","AB-120");
		customCat.put("EVTFAM","AB-260");

		CustomReport cr = getCR();
		setCustomReport(cr);
		setGenerator(new DJGenerator());
		getGenerator().setReport(cr);
	}

	/**
	 * Runs the whole export: opens the CSV file, then for each agency loads its services and
	 * absences, processes its drivers in the order of the drivers vector, and hands the rows to
	 * Jasper; generate is called once at the end.
	 */
	@Override
	public void process() throws Exception {
		regions = Region.loadList(0);

		/**
		 * on transmet le paramètre OUT au rapport
		 */

		getGenerator().getReport().getProperties().put("OUT",getUserParameter().get("OUT"));
		userParameters.put("TITLE", getCustomReport().getName());

		// The generator is prepared before any rows are built, so per-agency loadReport calls can
		// add to it.
		getGenerator().prebuild();

		try {
			// Opened with append set to false, so each run overwrites the previous file; the
			// header row is written first.
			fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.destinationPath, false)));
			fileWriter.write("MAT;CODE;VAL;DEB;FIN\r\n");
		} catch(Exception ex) {
			ex.printStackTrace();
			// Without an output file, no agency is processed and no report is generated.
			return;
		}

		// The bar spans all drivers, and each driver advances it once, inside the agency that owns
		// it.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);

		for(Agence currentAgency : agencies) {
			Region.find(null,currentAgency.getRegionId());
			data = new ArrayList<Map<String,?>>();
			// Both lists are consumed from index 0 while walking drivers, so the code expects them
			// grouped by driver in the same order as drivers and sorted by date within each
			// driver.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			TimsLogger.info("#PayExport.process()# agency "+currentAgency.getDescription()+" => "+tmpS.size()+" services, "+tmpL.size()+" jours");
			TypeContrat currentContract = null; // le contrat du conducteur
			// Stays 0 unless contract_day_length_reference is "1", in which case it takes the
			// contract's daily value for the current driver.
			int defaultDayLength = 0; // la durée par défaut d'un jour d'absence (valeur journalière du contrat si configuré), ou 0
			for(int x=0;x<drivers.size();x++) {
				// Drivers of other agencies fall to the else branch, which only discards their
				// head entries.
				if(drivers.get(x).getCleAgence()==currentAgency.getCleAgence()) {
					int totalWorkedTime = 0; // tps de service du conducteur
					int totalAltGenerateHSHour = 0; // total des abs générant des HS
					int workedTime = 0; // tps de service de la semaine en cours
					int workedDay = 0; // jrs de service

					int altPaidHour = 0; // tps d'abs payé
					int altGenerateHSHour = 0; // tps d'abs générant des HS
					int altGenerateRCHour = 0; // tps d'abs générant un RC
					int altDayCount = 0; // jrs abs

					int night = 0; // hn
					int jfHour = 0; // heures des jours fériés

					// The "c" counters hold the fixed contract share per band, summed once per
					// closed week; the next four hold the worked share above the contract, for the
					// same bands.
					int hnc1330 = 0; // partie fixe : heures normales du contrat
					int hm125c1332 = 0; // partie fixe : heures E25 du contrat
					int hs125c1334 = 0; // partie fixe : heures S25 du contrat
					int hs150c1336 = 0; // partie fixe : heures S50 du contrat

					int hnc1830 = 0; // partie variable : heures normales
					int hm125c1845 = 0; // partie variable : heures E25
					int hs125c1855 = 0; // partie variable : heures S25
					int hs150c1865 = 0; // partie variable : heures S50

					// Clears the cached average so getAvgValue recomputes it for this driver.
					avgValue = -1;
					Conducteur currentDriver = drivers.get(x);
					TimsLogger.debug("#PayExport.process()# processing "+currentDriver.getNom());
					boolean requirements = true; // les informations nécessaires sont là ?
					try {
						// A missing contract or registration number still lets the day loop run,
						// but the driver gets no report row and no CSV lines, and is added to
						// warningList.
						currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
						if(System.getProperty("contract_day_length_reference","0").equals("1")) defaultDayLength = currentContract.getDailyValue();
					} catch(TypeContratNotFoundException ex) {
						currentContract = null;
						requirements = false;
						TimsLogger.error("#PayExport.process# unable to retrieve contract type "+currentDriver.getCleTypeContrat());
						if(Transport.debug>=1) ex.printStackTrace();
					}
					if(currentDriver.getMatricule()==null || currentDriver.getMatricule().equals("")) {
						TimsLogger.error("#PayExport.process# no matricule on "+currentDriver.getNom());
						requirements = false;
					}
					if(!requirements) warningList.add(currentDriver);

					pb.getBar().setString(currentAgency+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue()+1);
					Vector<GlobalCalendarDay> tmpC = null;
					// Calendar days are loaded only for drivers with a non-zero calendar id; tmpC
					// stays null otherwise and the calendar step is skipped.
					if(currentDriver.getCalendarId()!=0) tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end); // on charge le calendrier

					// Collects type-2 absences and calendar days in date order, because both are
					// appended while walking days forward; the grouping pass at the end relies on
					// that order.
					Vector<LienJourConducteur> toSort = new Vector<LienJourConducteur>(); // on va y mettre toutes les abs du conducteur pour faciliter le contrôle des RC

					boolean serviceLeft = true; // encore des services pour ce conducteur dans la liste
					boolean ljcLeft = true; // encore des absences pour ce conducteur dans la liste

					// Inclusive of end, so the last day also triggers the final band calculation
					// below.
					for(Date day = begin; day.compareTo(end)<=0; day = ConversionTime.addDay(day, 1)) {

						// jours travaillés
						if(serviceLeft && tmpS.size()!=0) {
							// The first ten characters of the begin date string are parsed as
							// yyyy-MM-dd, so a service counts on the day it starts.
							Date dayOfService = ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd");
							// Once the head belongs to another driver, this driver has no services
							// left and the flag stops further checks.
							if(tmpS.get(0).getDriverId()!=currentDriver.getCleConducteur()) {
								serviceLeft = false;
							} else if(day.equals(dayOfService)) {
								// le jour courant est un jour travaillé, on récupère les données associées
								TimsLogger.info("#PayExport.process()# "+ConversionTime.dateToString(day, "EEE dd/MM/yyyy")+" => add "+((float)tmpS.get(0).getService()/60.0)+" ("+tmpS.get(0).getBeginDate()+")");
								workedTime += tmpS.get(0).getService();
								night += tmpS.get(0).getNight();
								workedDay++;
								// Removing the head consumes the entry; the loop below takes any
								// further services of the same day, so a day with two services
								// counts twice in workedDay.
								tmpS.remove(0);

								// et services suivants du jour, le cas échéant
								while(tmpS.size()!=0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd")) && tmpS.get(0).getDriverId()==currentDriver.getCleConducteur()) {
									TimsLogger.info("#PayExport.process()# "+ConversionTime.dateToString(day, "EEE dd/MM/yyyy")+" => add 2 "+((float)tmpS.get(0).getService()/60.0)+" ("+tmpS.get(0).getBeginDate()+")");
									workedTime += tmpS.get(0).getService();
									night += tmpS.get(0).getNight();
									workedDay++;
									tmpS.remove(0);
								}
							}
						}

						// jours d'absence
						if(ljcLeft && tmpL.size()!=0) {
							// Unlike services, every absence entry of this driver dated today is
							// consumed in the inner loop, whatever its type.
							if(tmpL.get(0).getCleConducteur()!=currentDriver.getCleConducteur()) ljcLeft = false;
							else while(tmpL.size()!=0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0).getCleConducteur()==currentDriver.getCleConducteur()) {
								try {
									JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
									// absence du jour de type 2 => on l'ajoute à la liste des absences
									if(tmpL.get(0).getType()==2) toSort.add(tmpL.get(0));
									/**
									 * on récupère la durée (durée par défaut du jour si elle est configurée)
									 */
									int length = tmpL.get(0).getDuree(defaultDayLength);
									// For average-value day types, a type-2 absence shorter than
									// the driver's period average is raised to that average; for
									// example, 300 minutes becomes 420 if the average is 420.
									if(jt.isAvgValue() && tmpL.get(0).getType()==2 && length < getAvgValue(currentDriver)) length = getAvgValue(currentDriver); // si c'est une valeur moy., on prend la valeur moy.
									if(ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false)==7 && jt.getCode().equals("CP")) {
										// congés payés saisis le samedi : ignorés
										TimsLogger.debug("#PayExport.process# CP le samedi, on ignore");
									} else {
										if(jt.getCode().equals("JF")) jfHour += length;
										// on vérifie si d'(autres) heure(s) sont à ajouter
										if(jt.shouldPay(currentDriver,tmpL.get(0).getDateJour())) {
											// A single absence can feed several totals at once:
											// paid, counting toward overtime, and counting toward
											// the value output under the "TS" label.
											if(jt.isPaid()) altPaidHour += length;
											if(jt.isGenerateHS()) altGenerateHSHour += length;
											if(jt.isGenerateRC()) altGenerateRCHour += length;
										}

										if(tmpL.get(0).getType()==2) altDayCount++;
									}
								} catch(DayTypeNotFoundException ex) {
									// An unknown day type is skipped but still removed from the
									// list below, so the scan keeps moving.
									TimsLogger.debug("type d'absence non trouvé, on ignore "+tmpL.get(0).getCleJourType());
								}
								tmpL.remove(0);
							}
						}

						// jours du calendrier
						if(tmpC!=null) {
							for(int y=0;y<tmpC.size();y++) {
								if(day.equals(tmpC.get(y).getDate())) {
									LienJourConducteur toAdd = new LienJourConducteur();
									// Builds a synthetic absence of type 2 for the calendar day so
									// it goes through the same duration and pay rules as entered
									// absences.
									toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
									try {
										JourType jt = JourType.getDayType(toAdd.getCleJourType());
										toSort.add(toAdd); // on l'ajoute à la liste des absences
										/**
										 * on récupère la durée (durée par défaut du jour si elle est configurée)
										 */
										int length = toAdd.getDuree(defaultDayLength);
										if(jt.isAvgValue() && toAdd.getType()==2 && length < getAvgValue(currentDriver)) length = getAvgValue(currentDriver); // si c'est une valeur moy., on prend la valeur moy.
										if(ConversionTime.getDayOfWeek(toAdd.getDateJour(), false)==7 && jt.getCode().equals("CP")) {
											// congés payés saisis le samedi : ignorés
											TimsLogger.debug("#PayExport.process# CP le samedi, on ignore");
										} else {
											if(jt.shouldPay(currentDriver,toAdd.getDateJour())) {
												if(jt.getCode().equals("JF")) jfHour += length;
												if(jt.isPaid()) altPaidHour += length;
												if(jt.isGenerateHS()) altGenerateHSHour += length;
												if(jt.isGenerateRC()) altGenerateRCHour += length;
											}

											if(toAdd.getType()==2) altDayCount++;
										}
									} catch(DayTypeNotFoundException ex) {
										TimsLogger.warn("type d'absence non trouvé, on ignore "+toAdd.getCleJourType());
									}
									// Removes the matched calendar entry and stops at the first
									// match, so each calendar day is counted at most once.
									tmpC.remove(y);
									break;
								}
							}
						}

						// s'il y a un changement de semaine le lendemain (calcul hebdomadaire) OU si c'est le dernier jour de la période à contrôler, il y a calcul des heures sup.
						TimsLogger.info("#PayExport.process()# "+ConversionTime.dateToString(day, "EEE dd/MM/yyyy")+" => "+((float)workedTime/60.0)+" ("+altGenerateHSHour+")");
						// Weekly contracts close a band calculation whenever the next day falls in
						// another week (weeks starting on Sunday); any contract also closes one on
						// the last day. Without a contract no bands are computed.
						if(currentContract!=null && ((currentContract.getCalculationType()==TypeContrat.WEEKLY && ConversionTime.getWeek(ConversionTime.addDay(day,1),ConversionTime.SUNDAY_START)!=ConversionTime.getWeek(day,ConversionTime.SUNDAY_START))
							|| day.compareTo(end)==0)) {
							if(day.compareTo(end)==0) TimsLogger.debug("dernier jour on calcul : on passe a une semaine différente "+ConversionTime.dateToString(day, "EEE dd/MM/yyyy"));
							else TimsLogger.debug("semaine intermédiaire : on passe a une semaine différente le lendemain "+ConversionTime.dateToString(day, "EEE dd/MM/yyyy"));
							// calcul valeurs contrat
							int baseCT = currentContract.getContractHour();
							// Splits the contract hours across the thresholds. Example in minutes:
							// HN 2100, HE 2340, HS25 2580, contract 2340 gives hs150c 0, hs125c 0,
							// hm125c min(240,240)=240 and hnc 2100.
							int hs150c = (baseCT > currentContract.getSeuilHS25(-1) ? baseCT-currentContract.getSeuilHS25(-1):0);
							int hs125c = (baseCT > currentContract.getSeuilHE(-1) ? Math.min(currentContract.getSeuilHS25(-1)-currentContract.getSeuilHE(-1), baseCT-currentContract.getSeuilHE(-1)):0);
							int hm125c = (baseCT > currentContract.getSeuilHN(-1) ? Math.min(currentContract.getSeuilHE(-1)-currentContract.getSeuilHN(-1), baseCT-currentContract.getSeuilHN(-1)):0);
							int hnc = Math.min(baseCT,currentContract.getSeuilHN(-1));

							hs150c1336 += hs150c;
							hs125c1334 += hs125c;
							hm125c1332 += hm125c;
							hnc1330 += hnc;

							// calcul valeurs travaillées
							int hsHour = workedTime+altGenerateHSHour;
							int hm125 = 0;
							int hs125 = 0;
							int hs150 = 0;
							int hn = 0;
							// Only time above the contract hours produces variable bands, each
							// reduced by its contract share. Continuing the example with hsHour
							// 2640: hs150 = 2640-2580-0 = 60, hs125 = min(240, 300) = 240, hm125 =
							// min(0, 540-240) = 0, hn = min(540, 0) = 0.
							if(hsHour > baseCT) {
								hs150 = (hsHour > currentContract.getSeuilHS25(-1) ? hsHour-currentContract.getSeuilHS25(-1)-hs150c:0);
								hs125 = (hsHour > currentContract.getSeuilHE(-1) ? Math.min(currentContract.getSeuilHS25(-1)-currentContract.getSeuilHE(-1)-hs125c, hsHour-currentContract.getSeuilHE(-1)-hs125c):0);
								hm125 = (hsHour > currentContract.getSeuilHN(-1) ? Math.min(currentContract.getSeuilHE(-1)-currentContract.getSeuilHN(-1)-hm125c, hsHour-currentContract.getSeuilHN(-1)-hm125c):0);
								hn = Math.min(hsHour-hnc,currentContract.getSeuilHN(-1)-hnc);

								hs150c1865 += hs150;
								hs125c1855 += hs125;
								hm125c1845 += hm125;
								hnc1830 += hn;
							}
							TimsLogger.debug("calcul : (hsHour = "+(hsHour/60.0)+") => "+(hnc/60.0)+" / "+(hm125c/60.0)+" / "+(hs125c/60.0)+" / "+(hs150c/60.0)+" >< "+(hn/60.0)+" / "+(hm125/60.0)+" ("+(hm125c1845/60.0)+") / "+(hs125/60.0)+" ("+(hs125c1855/60.0)+") / "+(hs150/60.0)+" ("+(hs150c1865/60.0)+")");
							totalWorkedTime += workedTime;
							totalAltGenerateHSHour += altGenerateHSHour;
							// Resets the weekly counters so the next week starts from zero, while
							// the totals keep the whole period.
							workedTime = 0;
							altGenerateHSHour = 0;
						}
					}

					/**
					 * gestion des frais
					 */
					HashMap<String,Integer> resume = new HashMap<String,Integer>(); // ce hashmap contiendra code de frais <=> nombre de frais
					if(expenseDetail) {
						boolean groupLunchAdded = false; // on a déjà ajouté le regroupement des paniers / repas
						for(ExpensesType et : ExpensesType.getList()) {
							// With groupLunch, all codes starting with RM or RS share one "Repas"
							// entry, split into France and foreign entries when separeForeignExp
							// is set.
							if(groupLunch && (et.getCode().startsWith("RM") || et.getCode().startsWith("RS"))) {
								// on ajoute la catégorie repas si elle n'a pas déjà été ajoutée
								if(groupLunchAdded) continue;
								groupLunchAdded = true;
								resume.put("Repas"+(separeForeignExp?FR:""), 0);
								if(separeForeignExp) resume.put("Repas"+ETR, 0);
							} else {
								resume.put(et.getCode()+(separeForeignExp?FR:""), 0);
								if(separeForeignExp) resume.put(et.getCode()+ETR, 0);
							}
						}
					}

					Vector<DriverExpenses> tmpEx = DriverExpenses.loadList(0, currentDriver.getCleConducteur(), begin, end);
					TimsLogger.debug("#PayExport.process# "+tmpEx.size()+" expenses");
					float amount = 0;
					for(DriverExpenses exp : tmpEx) {
						if(expenseDetail) {
							// The key is built the same way as in the prefill loop above, so it
							// must match an existing entry; the RM/RS prefixes are replaced by
							// "Repas" to reach the grouped one.
							String code = ExpensesType.getExpenses(exp.getExpensesId()).getCode() + (separeForeignExp?(exp.isOutside()?ETR:FR):"");
							if(groupLunch && (code.startsWith("RM") || code.startsWith("RS"))) {
								code=code.replace("RM", "Repas");
								code=code.replace("RS", "Repas");
							}
							TimsLogger.debug("#PayExport.process# "+code+" expense");
							int number = resume.get(code);
							resume.put(code,number+1);
						}
						// The total amount sums every expense whether or not details are counted;
						// it fills the single EXP column otherwise.
						amount += exp.getAmount();
					}

					if(currentContract!=null) TimsLogger.debug("\r\n"+"#PayExport.process# "+currentDriver.getNom()+" "+currentDriver.getPrenom()+" :"+
												(requirements?"":"Matricule ou type de contrat manquants")+
												" base rémun. contrat = "+(currentContract.getContractHour()/60f)+
												", tps service = "+(totalWorkedTime/60f)+" ("+workedDay+" jrs)"+
												", s1100 = "+((totalWorkedTime+altGenerateRCHour)/60f)+" ("+(altGenerateRCHour/60f)+" abs générant RC)"+
												", s1101 = "+(jfHour/60f)+
												", base tps payé = "+((totalWorkedTime+altGenerateRCHour)/60f)+" ("+(altPaidHour/60f)+" abs payée et"+(altGenerateHSHour/60f)+" abs HS)"+
												"\r\nseuil HN/HM125 = "+(currentContract.getSeuilHN(-1)/60f)+", seuil HM125/HS125 = "+(currentContract.getSeuilHE(-1)/60f)+", seuil HS125/HS150 = "+(currentContract.getSeuilHS25(-1)/60f)+
												"\r\nPartie fixe : heure normale (1330) = "+(hnc1330/60f)+", hm125 (1332) = "+(hm125c1332/60f)+", hs125 (1334) = "+(hs125c1334/60f)+", hs150 (1336) = "+(hs150c1336/60f)+
												"\r\nPartie variable : heure normale (1830) = "+(hnc1830/60f)+", hm125 (1845) = "+(hm125c1845/60f)+", hs125 (1855) = "+(hs125c1855/60f)+", hs150 (1865) = "+(hs150c1865/60f)+", heure de nuit (1960) = "+(night/60f)+
												", total frais = "+amount+" ("+resume.size()+" type)");
					// Keys are the same labels as the columns from getColumn, so the Jasper data
					// source finds each value.
					if(requirements) {
						Map<String,Object> tmp = new HashMap<String,Object>();
						String mat = LanguageTranslator.getString("user.registration");
						// The registration column is named by the translated string, mapped
						// through customCat if present.
						tmp.put((customCat.containsKey(mat)?customCat.get(mat):mat),currentDriver.getMatricule());
						tmp.put(LanguageTranslator.getString("generics.driver"),currentDriver.getNom()+" "+currentDriver.getPrenom());
						tmp.put((customCat.containsKey("TS")?customCat.get("TS"):"TS"),totalWorkedTime+altGenerateRCHour);
						tmp.put((customCat.containsKey("TDS")?customCat.get("TDS"):"TDS"),totalWorkedTime+altPaidHour);
						tmp.put((customCat.containsKey("HC")?customCat.get("HC"):"HC"),currentContract.getContractHour());
						tmp.put((customCat.containsKey("HNC")?customCat.get("HNC"):"HNC"),hnc1330);
						tmp.put((customCat.containsKey("HE25C")?customCat.get("HE25C"):"HE25C"),hm125c1332);
						tmp.put((customCat.containsKey("HS25C")?customCat.get("HS25C"):"HS25C"),hs125c1334);
						tmp.put((customCat.containsKey("HS50C")?customCat.get("HS50C"):"HS50C"),hs150c1336);
						tmp.put((customCat.containsKey("HNHC")?customCat.get("HNHC"):"HNHC"),hnc1830);
						tmp.put((customCat.containsKey("HE25")?customCat.get("HE25"):"HE25"),hm125c1845);
						tmp.put((customCat.containsKey("HS25")?customCat.get("HS25"):"HS25"),hs125c1855);
						tmp.put((customCat.containsKey("HS50")?customCat.get("HS50"):"HS50"),hs150c1865);
						tmp.put((customCat.containsKey("HN")?customCat.get("HN"):"HN"),night);
						if(expenseDetail) tmp.putAll(resume);
						else tmp.put((customCat.containsKey("EXP")?customCat.get("EXP"):"EXP"),amount);
						/**
						 * ligne du rapport, puis lignes du fichier CSV
						 */
						data.add(tmp);

						// CSV lines are written only for non-zero values; hour lines carry
						// matricule, code and value in hours, with no dates.
						if((totalWorkedTime+altPaidHour)!=0) {
							TimsLogger.debug("TDS => "+((totalWorkedTime+altPaidHour)/60));
							fileWriter.write(currentDriver.getMatricule()+";"+(customCat.containsKey("TDS")?customCat.get("TDS"):"TDS")+";"+df.format((totalWorkedTime+altPaidHour)/60f)+"\r\n");
						}

						if(hm125c1845 != 0) fileWriter.write(currentDriver.getMatricule()+";"
								+(customCat.containsKey("HE25")?customCat.get("HE25"):"HE25")+";"
								+df.format(hm125c1845/60f)+"\r\n");

						if(hs125c1855 != 0) fileWriter.write(currentDriver.getMatricule()+";"
								+(customCat.containsKey("HS25")?customCat.get("HS25"):"HS25")+";"
								+df.format(hs125c1855/60f)+"\r\n");

						// The overtime-50 code depends on the driver type: type 1 uses the GR
						// variant, any other type the CD variant.
						if(hs150c1865 != 0) {
							String hs50 = "HS-HS50-CD50";
							if(currentDriver.getCleTypeConducteur()==1) hs50 = "HS-HS50-GR50";
							fileWriter.write(currentDriver.getMatricule()+";"
								+hs50+";"
								+df.format(hs150c1865/60f)+"\r\n");
						}

						if(night != 0) fileWriter.write(currentDriver.getMatricule()+";"
								+(customCat.containsKey("HN")?customCat.get("HN"):"HN")+";"
								+df.format(night/60f)+"\r\n");

						if(amount != 0) fileWriter.write(currentDriver.getMatricule()+";"
								+(customCat.containsKey("EXP")?customCat.get("EXP"):"EXP")+";"
								+df.format(amount)+"\r\n");

						/**
						 * les absences consécutives de même type (écart d'au plus 2 jours ouvrés) sont regroupées
						 * en une seule ligne, avec le nombre de jours pour les RC
						 */
						LienJourConducteur first = null;
						LienJourConducteur last = null;
						// Set only for agency key 3; getCode then gives RC absences their own
						// code.
						boolean dabrigeon = currentDriver.getCleAgence()==3;
						int nbRc = 0;
						// Groups consecutive entries of the same day type when the workday gap
						// from the previous entry is at most 2. Example: three RC entries each
						// within two workdays of the previous give one line with value 3 and the
						// first and last dates.
						for(LienJourConducteur ljc : toSort) {
							TimsLogger.debug(ljc.getDateJour()+" "+JourType.getDayType(ljc.getCleJourType()).getCode());
							if(first==null) {
								// première absence : on initialise la série
								first = ljc;
								last = ljc;
								nbRc++;
							} else if(first.getCleJourType()==ljc.getCleJourType() && ConversionTime.getWorkday(last.getDateJour(), ljc.getDateJour())<=2) {
								// on est encore sur une série : on met à jour la date de fin
								last = ljc;
								nbRc++;
							} else {
								// fin d'une série ou nouvelle série, on enregistre la série et on se réinitialise
								String originalCode = JourType.getDayType(first.getCleJourType()).getCode();
								// Types without a payroll code are not written, but the series is
								// still closed and a new one starts.
								String code = getCode(originalCode,dabrigeon);
								TimsLogger.debug(first.getDateJour()+" / "+last.getDateJour()+" "+JourType.getDayType(first.getCleJourType()).getCode()+"-"+code+" ("+first.getCleJourType()+","+ConversionTime.getWorkday(first.getDateJour(), ljc.getDateJour())+")");
								if(code!=null) fileWriter.write(currentDriver.getMatricule()+";"
											+code+";"
											+(originalCode.equals("RC")?nbRc:"")+";"
											+ConversionTime.dateToStringFr(first.getDateJour())+";"
											+ConversionTime.dateToStringFr(last.getDateJour())+"\r\n");
								first = ljc;
								last = ljc;
								// The entry that broke the series starts the next one, so its
								// count restarts at 1.
								nbRc = 1;
							}
						}
						// Writes the series still open when the loop ends; without it the last
						// absence group of each driver would be lost.
						if(last!=null && getCode(JourType.getDayType(first.getCleJourType()).getCode(),dabrigeon)!=null) fileWriter.write(currentDriver.getMatricule()+";"
								+getCode(JourType.getDayType(first.getCleJourType()).getCode(),dabrigeon)+";"
								+(JourType.getDayType(first.getCleJourType()).getCode().equals("RC")?nbRc:"")+";"
								+ConversionTime.dateToStringFr(first.getDateJour())+";"
								+ConversionTime.dateToStringFr(last.getDateJour())+"\r\n");
					}

					// Flushes per driver so lines already built reach the file even if a later
					// driver fails.
					fileWriter.flush();
					
				} else {
					// on saute les données pour ce conducteur
					while(tmpS.size()!=0 && tmpS.get(0).getDriverId()==drivers.get(x).getCleConducteur()) tmpS.remove(0);
					while(tmpL.size()!=0 && tmpL.get(0).getCleConducteur()==drivers.get(x).getCleConducteur()) tmpL.remove(0);
				}
			}
			// Prints the agency's rows to standard output before they are handed to the report.
			afficheData();
			// on crée le rapport dans jasper
			loadReport(currentAgency,new JRMapCollectionDataSource(data));
			data.clear();
		}
		// The CSV file is closed only after all agencies, then the collected reports are generated
		// and the progress window closed.
		fileWriter.close();
		generate();
		pb.dispose();
	}

	/**
	 * Maps an absence day type code to its payroll absence code; RC depends on the agency flag, CP
	 * and CPV share a code, and any other code returns null so no CSV line is written.
	 */
	private String getCode(String code, boolean dabrigeon) {
		switch(code) {
			case "RC":
				if(dabrigeon) return "AB-340";
				return "AB-310";
			case "CSS":
				return "AB-632";
			case "CP":
			case "CPV":
				return "AB-300";
			case "AM":
				return "AB-100";
			case "AT":
				return "AB-120";
			case "EF":
				return "AB-260";
		}
		return null;
	}

	/**
	 * Debug dump of the current agency's rows, one line per row with each key and value.
	 */
	public void afficheData() {
		for(Map<String,?> tmp : data) {
			System.out.print("\n=> ");
			for(Object value : tmp.keySet()) {
				System.out.print(value.toString());
				System.out.print(" : "+tmp.get(value).toString()+"  ");
			}
		}
	}

	/**
	 * Cached per driver: process resets it to -1 before each driver, so Fonctions.getAvgValue runs
	 * at most once per driver and period.
	 */
	private int avgValue = -1; // valeur moy. sur la période, on charge une fois, on garde en mémoire
	private int getAvgValue(Conducteur current) {
		if(avgValue==-1) avgValue = Fonctions.getAvgValue(current, begin, end);
		return avgValue;
	}

	/**
	 * Takes the generic report named "Export paie" and sets its columns from getColumn; it must
	 * run after customCat is filled.
	 */
	private CustomReport getCR() {
		CustomReport toReturn = CustomReportFactory.getGeneric("Export paie");
		toReturn.setColumn(getColumn());
		return toReturn;
	}

	/**
	 * Builds the columns in the same order and with the same names as the keys put into each row:
	 * registration, driver, then the hour columns as Integer minutes shown in "time" format, then
	 * expense columns.
	 */
	private Vector<CustomReportColumn> getColumn() {
		Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
		String mat = LanguageTranslator.getString("user.registration");
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey(mat)?customCat.get(mat):mat), "java.lang.String", "", 12,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), "java.lang.String", "", 12,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("TS")?customCat.get("TS"):"TS"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("TDS")?customCat.get("TDS"):"TDS"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HC")?customCat.get("HC"):"HC"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HNC")?customCat.get("HNC"):"HNC"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HE25C")?customCat.get("HE25C"):"HE25C"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HS25C")?customCat.get("HS25C"):"HS25C"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HS50C")?customCat.get("HS50C"):"HS50C"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HNHC")?customCat.get("HNHC"):"HNHC"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HE25")?customCat.get("HE25"):"HE25"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HS25")?customCat.get("HS25"):"HS25"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HS50")?customCat.get("HS50"):"HS50"), "java.lang.Integer", "time", 8,toReturn.size()+1));
		toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("HN")?customCat.get("HN"):"HN"), "java.lang.Integer", "time", 8,toReturn.size()+1));

		// Mirrors the prefill of resume in process, so each expense key in a row has a matching
		// Integer column; otherwise a single Float column holds the total amount.
		if(expenseDetail) {
			boolean groupLunchAdded = false;
			for(ExpensesType et : ExpensesType.getList()) {
				if(groupLunch && (et.getCode().startsWith("RM") || et.getCode().startsWith("RS"))) {
					// on ajoute la catégorie repas si elle n'a pas déjà été ajoutée
					if(groupLunchAdded) continue;
					TimsLogger.debug("add Repas"+(separeForeignExp?FR:""));
					groupLunchAdded = true;
					toReturn.add(new CustomReportColumn(0, 0, "Repas"+(separeForeignExp?FR:""), "java.lang.Integer", "###",8,toReturn.size()+1));
					if(separeForeignExp) toReturn.add(new CustomReportColumn(0, 0, "Repas"+ETR, "java.lang.Integer", "###",8,toReturn.size()+1));
				} else {
					toReturn.add(new CustomReportColumn(0, 0, et.getCode()+(separeForeignExp?FR:""), "java.lang.Integer", "###",8,toReturn.size()+1));
					if(separeForeignExp) toReturn.add(new CustomReportColumn(0, 0, et.getCode()+ETR, "java.lang.Integer", "###",8,toReturn.size()+1));
				}
			}
		} else {
			toReturn.add(new CustomReportColumn(0, 0, (customCat.containsKey("EXP")?customCat.get("EXP"):"EXP"), "java.lang.Float", "###.##", 8,toReturn.size()+1));
		}
		return toReturn;
	}
}
