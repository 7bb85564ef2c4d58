/*
 * Builds per-driver hour reports for each agency over the period from begin to end. Service
 * records, day-type entries and calendar days are walked day by day, summed, and split into pay
 * bands. For each agency, process loads services and day entries once, then visits that agency's
 * drivers and consumes entries from the head of each list, so both lists need to be ordered by
 * driver, in the order drivers are visited, and then by date. Worked and paid time goes to
 * hsCalculation, either per week or once per period depending on the contract, and hsCalculation
 * adds to the shared band counters. process copies those counters into a row of named values, and
 * clear resets them before the next driver. Rows go to loadReport per driver or per agency
 * according to GROUPBY, and generate runs once after all agencies.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Rate;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class HourCalculation extends MasterReport {
	/**
	 * Rows for the report being built, one map of named values per driver; the list is emptied
	 * after each loadReport call.
	 */
	private ArrayList<Map<String, ?>> data = null;
	/**
	 * Band counters filled only by the guarantee branch of hsCalculation; like every time here
	 * they are divided by 60 when written to a row, and clear must reset them between drivers.
	 */
	int hnG = 0, he125G = 0, hs125G = 0, hs150G = 0;
	/**
	 * Band counters filled by hsCalculation from worked plus overtime-generating time; each call
	 * adds to them, so a weekly contract accumulates all its weeks here.
	 */
	int hnC = 0, he125C = 0, hs125C = 0, hs150C = 0;

	public void process() throws Exception {
		// The bar is advanced once per processed driver across all agencies, so its maximum is the
		// full driver count.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		float taux150m = 0;
		// Only the pre-payroll report loads the current 150M rate and groups rows per driver.
		// Otherwise taux150m stays 0, which also happens when no current rate loads, making
		// TAUX_NUIT 0 and dropping the night part from the other rates.
		if (report.getTranslationId().equals(Report.RAPPORT_PREPAIE)) {
			Rate actual = new Rate();
			if (actual.loadCurrent()) {
				taux150m = actual.getT150M();
			}
			userParameters.put(	  "GROUPBY", "CONDUCTEUR");
		} else
			userParameters.put(	  "GROUPBY", "AGENCE");
		Agence currentAgency;
		for (Iterator<Agence> iter = agencies.iterator(); iter.hasNext();) {
			currentAgency = iter.next();
			data = new ArrayList<>();
			// Both lists are read only at their head and shrink as entries are consumed, so they
			// are loaded once per agency and shared by all its drivers.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			TimsLogger.info(
					new StringBuilder().append("#HourCalculation.process()# ")
							.append(tmpS.size()).append(" services, ").append(tmpL.size()).append(" jours").toString());
			TypeContrat currentContract = null;
			int defaultDayLength = 0;
			// The total sums are per driver; the period sums collect one week for weekly contracts
			// or the whole range for monthly ones.
			int totalWorkedTime = 0, totalWorkedDay = 0, totalAltPaidHour = 0, totalAltGenerateHSHour = 0, totalAltDayCount = 0, totalNightTime = 0, totalAmplitude = 0, totalDrive = 0, totalWork = 0,
					totalAvailability = 0, totalCrew = 0, totalUnk = 0;
			int periodWorkedTime = 0, periodAltPaidHour = 0, periodAltGenerateHSHour = 0;
			int week = ConversionTime.getWeek(begin);
			Conducteur currentDriver;
			for (int x = 0; x < drivers.size(); x++) {
				// Drivers of other agencies are skipped here and handled when their own agency is
				// visited.
				if (drivers.get(x).getCleAgence() == currentAgency.getCleAgence()) {
					// Every sum and the week start are reset per driver; the band counters are
					// reset later by clear.
					totalWorkedTime = 0;
					totalWorkedDay = 0;
					totalAltPaidHour = 0;
					totalAltGenerateHSHour = 0;
					totalAltDayCount = 0;
					totalNightTime = 0;
					totalAmplitude = 0;
					totalDrive = 0;
					totalWork = 0;
					totalAvailability = 0;
					totalCrew = 0;
					totalUnk = 0;
					periodWorkedTime = 0;
					periodAltPaidHour = 0;
					periodAltGenerateHSHour = 0;
					week = ConversionTime.getWeek(begin);
					currentDriver = drivers.get(x);
					boolean requirements = true;
					try {
						currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
						// With the contract_day_length_reference property set to 1, the contract's
						// daily value becomes the default length passed to getDuree; otherwise
						// defaultDayLength keeps its current value, 0 until a contract sets it.
						if (System.getProperty("contract_day_length_reference", "0").equals("1") && currentContract != null) {
							defaultDayLength = currentContract.getDailyValue();
						}
					} catch (TypeContratNotFoundException ex) {
						// A driver without a known contract gets no overtime calculation and no
						// row, but is still walked day by day so his entries are consumed from the
						// shared lists.
						requirements = false;
						System.err.println(new StringBuilder().append("#HourCalculation.process# unable to retrieve contract type ")
								.append(currentDriver.getCleTypeContrat()).toString());
						if (Transport.debug >= 1) {
							ex.printStackTrace();
						}
					}
					// A missing matricule is only logged and does not keep the driver out of the
					// rows.
					if (currentDriver.getMatricule() == null || currentDriver.getMatricule().equals("")) {
						System.err.println("#HourCalculation.process# no matricule");
					}
					// For the pre-payroll report a zero hourly rate also keeps the driver out of
					// the rows.
					if (report.getTranslationId().equals(Report.RAPPORT_PREPAIE) && currentDriver.getTaux() == 0) {
						System.err.println("#HourCalculation.process# pas de taux horaire");
						requirements = false;
					}
					if (!requirements) {
						warningList.add(currentDriver);
					}
					pb.getBar().setString(new StringBuilder().append(currentAgency).append(" : ").append(currentDriver.getNom()).append(" ").append(currentDriver.getPrenom()).toString());
					pb.getBar().setValue(pb.getBar().getValue() + 1);
					Vector<GlobalCalendarDay> tmpC = null;
					// Calendar days exist only for a non-zero calendar id; otherwise tmpC stays
					// null and the calendar step is skipped.
					if (currentDriver.getCalendarId() != 0) {
						tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
					}
					boolean serviceLeft = true, ljcLeft = true;
					// Walks every day from begin to end, both included, in step with the ordered
					// lists.
					for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
						// Only the head of tmpS is examined: a head belonging to another driver
						// ends service reading for this driver, and a head dated later waits until
						// its day comes.
						if (serviceLeft && tmpS.size() != 0) {
							if (tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()) {
								// The service's begin date is matched on its first ten characters,
								// parsed as yyyy-MM-dd.
								if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
									periodWorkedTime += tmpS.get(0).getService();
									totalAmplitude += tmpS.get(0).getAmplitude();
									totalNightTime += tmpS.get(0).getNight();
									totalDrive += tmpS.get(0).getDriving();
									totalWork += tmpS.get(0).getWork();
									totalAvailability += tmpS.get(0).getAvailability();
									totalCrew += tmpS.get(0).getCrew();
									totalUnk += tmpS.get(0).getUnk();
									totalWorkedDay++;
									tmpS.remove(0);
									// Further services starting on the same day are added to
									// service time, amplitude and night time only; their driving,
									// work and other times are not summed, and the day is counted
									// once.
									if (tmpS.size() != 0) {
										while (tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd")) && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()) {
											TimsLogger.debug("#TimeToCcmxCayon.process# 2 services sur le même jour ");
											tmpS.get(0).affiche();
											periodWorkedTime += tmpS.get(0).getService();
											totalAmplitude += tmpS.get(0).getAmplitude();
											totalNightTime += tmpS.get(0).getNight();
											tmpS.remove(0);
										}
									}
								}
							} else {
								serviceLeft = false;
							}
						}
						// Day entries are consumed the same way, except that the inner loop
						// handles every entry of this driver on the current day.
						if (ljcLeft && tmpL.size() != 0) {
							if (tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
								while (tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
									try {
										JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
										boolean shouldPay = jt.shouldPay(currentDriver, tmpL.get(0).getDateJour());
										// An entry whose day-of-week value is 7 and whose type
										// code is CP adds nothing, but it is still removed below.
										if (ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false) == 7 && jt.getCode().equals("CP")) {
											TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
										} else {
											// Paid and overtime-generating time are separate sums:
											// a type that is both adds its duration to each, and
											// neither counts when shouldPay is false.
											if (jt.isPaid() && shouldPay) {
												periodAltPaidHour += tmpL.get(0).getDuree(defaultDayLength);
											}
											if (jt.isGenerateHS() && shouldPay) {
												periodAltGenerateHSHour += tmpL.get(0).getDuree(defaultDayLength);
											}
											if (tmpL.get(0).getType() == 2) {
												totalAltDayCount++;
											}
										}
									} catch (DayTypeNotFoundException ex) {
										// An unknown day type is skipped; the entry is still
										// removed so the loop moves on.
										TimsLogger.debug(new StringBuilder().append("type d'absence non trouvé, on ignore ").append(tmpL.get(0).getCleJourType()).toString());
									}
									tmpL.remove(0);
								}
							} else {
								ljcLeft = false;
							}
						}
						if (tmpC != null) {
							for (int y = 0; y < tmpC.size(); y++) {
								if (day.equals(tmpC.get(y).getDate())) {
									LienJourConducteur toAdd = new LienJourConducteur();
									// The calendar day is wrapped in a LienJourConducteur so it
									// goes through the same day-type rules as stored entries.
									toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
									try {
										JourType jt = JourType.getDayType(toAdd.getCleJourType());
										boolean shouldPay = jt.shouldPay(currentDriver, toAdd.getDateJour());
										if (ConversionTime.getDayOfWeek(toAdd.getDateJour(), false) == 7 && jt.getCode().equals("CP")) {
											TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
										} else {
											if (jt.isPaid() && shouldPay) {
												periodAltPaidHour += toAdd.getDuree(defaultDayLength);
											}
											if (jt.isGenerateHS() && shouldPay) {
												periodAltGenerateHSHour += toAdd.getDuree(defaultDayLength);
											}
											if (toAdd.getType() == 2) {
												totalAltDayCount++;
											}
										}
									} catch (DayTypeNotFoundException ex) {
										TimsLogger.warn(new StringBuilder().append("type d'absence non trouvé, on ignore ").append(toAdd.getCleJourType()).toString());
									}
									// Removing the match and breaking counts at most one calendar
									// entry per day and shortens later searches.
									tmpC.remove(y);
									break;
								}
							}
						}
						if (requirements) {
							// Calcul des heures supp à la semaine
							if (currentContract.getCalculationType() == TypeContrat.WEEKLY) {
								// With weekly calculation, overtime is worked out whenever the
								// next day starts a new week or lies after the period end. That
								// also happens on the last day of a period ending mid-week, so the
								// final partial week is still processed.
								if (ConversionTime.getWeek(ConversionTime.addDay(day, 1)) != week || ConversionTime.addDay(day, 1).compareTo(end) > 0) {
									// At each week end the week's sums join the driver totals, the
									// week is split into bands, and the week sums restart at zero.
									totalWorkedTime += periodWorkedTime;
									totalAltPaidHour += periodAltPaidHour;
									totalAltGenerateHSHour += periodAltGenerateHSHour;
									// Bands are added per week, so for weekly contracts the
									// guarantee is also checked against each week separately.
									hsCalculation(currentContract, periodWorkedTime, periodAltGenerateHSHour);
									periodWorkedTime = 0;
									periodAltPaidHour = 0;
									periodAltGenerateHSHour = 0;
									// The week is taken from the next day, so the test above fires
									// again only at the following week change.
									week = ConversionTime.getWeek(ConversionTime.addDay(day, 1));
								}
							}
						}
					}
					if (requirements) {
						// Calcul des heures supp sur la période
						if (currentContract.getCalculationType() == TypeContrat.MONTHLY) {
							// For monthly contracts the weekly branch never ran, so the totals are
							// the whole-range sums and hsCalculation runs once. Any other
							// calculation type never reaches hsCalculation and reports zero
							// service time.
							totalWorkedTime = periodWorkedTime;
							totalAltPaidHour = periodAltPaidHour;
							totalAltGenerateHSHour = periodAltGenerateHSHour;
							hsCalculation(currentContract, periodWorkedTime, periodAltGenerateHSHour);
						}
						// Ajout à l'ArrayList de l'élément correspondant
						// au chauffeur traité
						Map<String, Object> tmp = new HashMap<>();
						// The driver column key comes from the translator, so it depends on the
						// current language.
						tmp.put(LanguageTranslator.getString("generics.driver"), new StringBuilder().append(currentDriver.getNom()).append(" ").append(currentDriver.getPrenom()).toString());
						tmp.put("NOM_CONDUCTEUR", currentDriver.getNom());
						tmp.put("PRENOM_CONDUCTEUR", currentDriver.getPrenom());
						tmp.put("DESIGNATION", currentContract.getDesignation());
						tmp.put("HEURE_CONTRAT", currentContract.getContractHour());
						// Booleans are stored in the row as 1 or 0.
						tmp.put("GARANTIE", currentContract.isGuaranteed() ? 1 : 0);
						tmp.put("TAUX_HORAIRE", currentDriver.getTaux());
						tmp.put("TRAVAIL_NUIT", currentDriver.isNightWorker() ? 1 : 0);
						tmp.put("150M", taux150m);
						// Every time sum is divided by 60 before it is stored in the row.
						float fNight = totalNightTime / 60f;
						float fHnc1330 = hnC / 60f;
						// The amplitude hours are what max(amplitude - 3780, 75 % of amplitude)
						// exceeds service time by, or 0. Example: amplitude 6000, service 4000:
						// max(2220, 4500) - 4000 = 500, so 8.33 h is reported.
						int amplitude63 = totalAmplitude - 3780;
						int amplitude75 = (int) (totalAmplitude * 0.75);
						float fAmplitude = Math.max(amplitude63, amplitude75) - totalWorkedTime;
						tmp.put("HEURE_SERVICE", totalWorkedTime / 60f);
						tmp.put("HEURE_AMPLITUDE", fAmplitude > 0 ? fAmplitude / 60f : 0);
						tmp.put("HEURE_NUIT", fNight);
						tmp.put("OTHER", totalAltPaidHour / 60f);
						tmp.put("OTHER_SERVICE", totalAltGenerateHSHour / 60f);
						tmp.put("HN", fHnc1330);
						tmp.put("HE", he125C / 60f);
						tmp.put("HS25", hs125C / 60f);
						tmp.put("HS50", hs150C / 60f);
						tmp.put("HNG", hnG / 60f);
						tmp.put("HEG", he125G / 60f);
						tmp.put("HS25G", hs125G / 60f);
						tmp.put("HS50G", hs150G / 60f);
						// The night premium is 25 % of taux150m for night workers and 20 %
						// otherwise; with taux150m at 10.0, a night worker gets 2.5.
						int majoration = currentDriver.isNightWorker() ? 25 : 20;
						float tauxNuit = taux150m * majoration / 100;
						float taux_25 = currentDriver.getTaux() * (float) 1.25;
						// The night premium is spread over the HN hours, raised by 25 % and added
						// to taux_25. Example: rate 12, 10 night hours, tauxNuit 2.5 and 150 HN
						// hours give 10*2.5/150*1.25 + 15 = 15.21. With no HN hours the value is
						// taux_25 alone.
						float taux_25_MAJ = (fHnc1330 == 0) ? taux_25 : (fNight * tauxNuit / fHnc1330) * (float) 1.25 + taux_25;
						float taux_50 = (float) 0;
						// taux_50 stays 0 unless both the hourly rate and the HN hours are
						// non-zero, so the division never uses a zero HN.
						if (currentDriver.getTaux() != 0 && fHnc1330 != 0) {
							taux_50 = (fNight * tauxNuit / fHnc1330) * (float) 1.5 + currentDriver.getTaux() * (float) 1.5;
						}
						tmp.put("TAUX_NUIT", tauxNuit);
						tmp.put("TAUX_25", taux_25);
						tmp.put("TAUX_25_MAJ", taux_25_MAJ);
						tmp.put("TAUX_50", taux_50);
						TimsLogger.info(new StringBuilder().append("\r\n").append("#Prepaie.process# Temps finaux pour ").append(currentDriver.getNom()).append(" ").append(currentDriver.getPrenom()).append(" :")
								.append(String.valueOf(requirements ? "" : "Matricule ou type de contrat manquants")).append(" base rémun. contrat = ").append(currentContract.getContractHour() / 60f).append(", tps service (CTDDE) = ").
								append(totalWorkedTime / 60f).append(" (").append(totalWorkedDay).append(" jrs, C=").append(totalDrive).
								append(", T=").append(totalWork).append(", D=").append(totalAvailability).append(", DE=").append(totalCrew).append(")").append("\r\n").append("seuil HN/HM125 = ").append(currentContract.getSeuilHN(-1) / 60f).append(", seuil HM125/HS125 = ").
								append(currentContract.getSeuilHE(-1) / 60f).append(", seuil HS125/HS150 = ").append(currentContract.getSeuilHS25(-1) / 60f).append("\r\n").append("Partie fixe : heure garantie par le contrat : hn = ").append(hnG / 60f).
								append(", hm125 = ").append(he125G / 60f).append(", hs125 = ").append(hs125G / 60f).append(", hs150 = ").
								append(hs150G / 60f).append("\r\n").append("Heure effectué : hn = ").append(hnC / 60f).append(", hm125 = ").append(he125C / 60f).append(", hs125 = ").
								append(hs125C / 60f).append(", hs150 = ").append(hs150C / 60f).append(", heure de nuit = ").append(totalNightTime / 60f).append("\r\n").
								append("Taux : TAUX_NUIT = ").append(tauxNuit).append(", TAUX_25 = ").append(taux_25).append(", TAUX_25_MAJ = ").
								append(taux_25_MAJ).append(", TAUX_50 = ").append(taux_50).append(", TAUX150M = ").append(taux150m).toString());
						data.add(tmp);
						// With per-driver grouping, each row goes to loadReport as soon as it is
						// built; with per-agency grouping, rows keep collecting until the agency's
						// drivers are done.
						if ("CONDUCTEUR".equals(userParameters.get("GROUPBY"))) {
							loadReport(currentDriver, new JRMapCollectionDataSource(data));
							data.clear();
						}
					} else {
						TimsLogger.debug(new StringBuilder().append("\r\n").append("#Prepaie.process# ").append(currentDriver.getNom()).append(" ").append(currentDriver.getPrenom()).append(" missing requirements")
								.toString());
					}
					// Runs for excluded drivers too, so no band value carries over to the next
					// driver.
					clear();
				}
			}
			// With per-agency grouping, the agency's rows form one report and are logged by
			// afficheData before the list is emptied.
			if ("AGENCE".equals(userParameters.get("GROUPBY"))) {
				loadReport(currentAgency, new JRMapCollectionDataSource(data));
				afficheData();
				data.clear();
			}
		}
		// generate runs once, after every agency has been passed to loadReport, and then the
		// progress bar is closed.
		generate();
		pb.dispose();
	}

	/**
	 * Zeroes all eight band counters; process calls it after each driver.
	 */
	public void clear() {
		hnG = 0;
		he125G = 0;
		hs125G = 0;
		hs150G = 0;
		hnC = 0;
		he125C = 0;
		hs125C = 0;
		hs150C = 0;
	}

	/**
	 * Logs every key and value of each row at debug level; each value must be non-null, since
	 * toString is called on it.
	 */
	public void afficheData() {
		for (Iterator<Map<String, ?>> iter = data.iterator(); iter.hasNext();) {
			Map<String, ?> tmp = iter.next();
			TimsLogger.debug("\n< ");
			for (Iterator<?> iter2 = tmp.keySet().iterator(); iter2.hasNext();) {
				Object key = iter2.next();
				TimsLogger.debug(new StringBuilder().append("\t").append(key.toString()).append(" : ").append(tmp.get(key).toString()).toString());
			}
		}
		TimsLogger.debug(" >");
	}

	/**
	 * Splits one period's payable time, worked time plus overtime-generating day time, into bands
	 * from the top threshold down. For guaranteed contracts it then tops up to the contract hours.
	 * Example with thresholds HN 2100, HE 2340, HS25 2580 and 2700 payable: 120 goes to hs150C,
	 * 240 to hs125C, 240 to he125C and 2100 to hnC. The cascade relies on HN ≤ HE ≤ HS25.
	 */
	public void hsCalculation(TypeContrat currentContract, int workedTime, int altGenerateHSHour) {
		int remuneration = workedTime + altGenerateHSHour;
		TimsLogger.debug(new StringBuilder().append(" ... on regarde pour la période si on a des HS. ").append(remuneration).append(" travaillé.").
				append(" (seuil ").append(currentContract.getSeuilHN(-1)).append(",").append(currentContract.getSeuilHE(-1)).
				append(",").append(currentContract.getSeuilHS25(-1)).append(")").toString());
		// Each step moves the part above a threshold into its band and caps remuneration at that
		// threshold, so the next step sees only what is left.
		if (remuneration > currentContract.getSeuilHS25(-1)) {
			TimsLogger.debug(new StringBuilder().append(" ... ").append((remuneration - currentContract.getSeuilHS25(-1))).append(" en hs150C.").toString());
			hs150C += (remuneration - currentContract.getSeuilHS25(-1));
			remuneration = currentContract.getSeuilHS25(-1);
		}
		if (remuneration > currentContract.getSeuilHE(-1)) {
			TimsLogger.debug(new StringBuilder().append(" ... ").append((remuneration - currentContract.getSeuilHE(-1))).append(" en hs125C.").toString());
			hs125C += (remuneration - currentContract.getSeuilHE(-1));
			remuneration = currentContract.getSeuilHE(-1);
		}
		if (remuneration > currentContract.getSeuilHN(-1)) {
			TimsLogger.debug(new StringBuilder().append(" ... ").append((remuneration - currentContract.getSeuilHN(-1))).append(" en he125C.").toString());
			he125C += (remuneration - currentContract.getSeuilHN(-1));
			remuneration = currentContract.getSeuilHN(-1);
		}
		// After the caps, remuneration is at most the HN threshold, and it is this value that the
		// guarantee is compared against.
		hnC += remuneration;
		// The guarantee fills bands upward, each step limited by what is left to dispatch.
		// Example: remuneration 1800, contract 2400, HN 2100, HE 2340 gives 600 to dispatch, 300
		// to hnG, then min(540, 300) = 300 to he125G, with nothing left.
		if (currentContract.isGuaranteed() && remuneration < currentContract.getContractHour()) {
			int garantuee = currentContract.getContractHour();
			int toDispatch = garantuee - remuneration;
			TimsLogger.debug(new StringBuilder().append(" ... on a une garantie de ").append(garantuee).append(". reste ").append(toDispatch).
					append(" à dispatcher car on a payé que ").append(remuneration).toString());
			if (remuneration < currentContract.getSeuilHN(-1) && toDispatch > 0) {
				int time = currentContract.getSeuilHN(-1) - remuneration;
				if (time > toDispatch) {
					time = toDispatch;
				}
				hnG += time;
				toDispatch -= time;
				TimsLogger.debug(new StringBuilder().append(" ... ").append(time).append(" en hnG. reste ").append(toDispatch).append(" à dispatcher.").toString());
			}
			if (remuneration < currentContract.getSeuilHE(-1) && toDispatch > 0) {
				// This gap is measured from remuneration, not from the HN threshold.
				int time = currentContract.getSeuilHE(-1) - remuneration;
				if (time > toDispatch) {
					time = toDispatch;
				}
				he125G += time;
				toDispatch -= time;
				TimsLogger.debug(new StringBuilder().append(" ... ").append(time).append(" en he125G. reste ").append(toDispatch).append(" à dispatcher.").toString());
			}
			if (remuneration < currentContract.getSeuilHS25(-1) && toDispatch > 0) {
				int time = currentContract.getSeuilHS25(-1) - remuneration;
				if (time > toDispatch) {
					time = toDispatch;
				}
				hs125G += time;
				toDispatch -= time;
				TimsLogger.debug(new StringBuilder().append(" ... ").append(time).append(" en hs125G. reste ").append(toDispatch).append(" à dispatcher.").toString());
			}
			// Whatever remains after the HS25 step goes to hs150G.
			if (toDispatch > 0) {
				hs150G += toDispatch;
				TimsLogger.debug(new StringBuilder().append(" ... reste ").append(toDispatch).append(" en hs150G.").toString());
			}
		}
	}
}
