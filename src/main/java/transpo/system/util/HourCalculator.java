/*
 * Computes each driver's paid hours over the date range given to the constructor and sorts them
 * into rate bands. getData loads the current rate, every driver, and all services and day links
 * once, then walks each driver day by day from begin to end. It consumes services, absence links
 * and calendar days from the heads of those shared lists. At each week end for weekly contracts,
 * or once for monthly contracts, it passes the period totals to hsCalculation, which fills the
 * eight band fields; clear resets them before the next driver.
 */
package transpo.system.util;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Rate;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class HourCalculator {

	/**
	 * Minutes the contract guarantees but were not worked, by band (normal, 125 %, overtime 125 %,
	 * overtime 150 %); hsCalculation fills them only for guaranteed contracts and they sum across
	 * every period of one driver.
	 */
	int hnG = 0;
	int he125G = 0;
	int hs125G = 0;
	int hs150G = 0;
	/**
	 * Minutes actually counted in each band, split by hsCalculation and summed across the periods
	 * of the current driver.
	 */
	int hnV = 0;
	int he125V = 0;
	int hs125V = 0;
	int hs150V = 0;

	Date begin;
	Date end;

	public HourCalculator(Date begin, Date end) {
		this.begin = begin;
		this.end = end;
	}

	/**
	 * Returns, in driver load order, six minute values per driver: normal hours done, normal
	 * guarantee, 125 % hours done (both kinds), 125 % guarantee minus done, 150 % done, and 150 %
	 * guarantee minus done; drivers with no contract or no service time are left out.
	 */
	public HashMap<Conducteur, ArrayList<Integer>> getData() {
		
		HashMap<Conducteur, ArrayList<Integer>> result = new LinkedHashMap<Conducteur, ArrayList<Integer>>();
		float taux150m = 0;
		
		Rate actual = new Rate();
		// When no current rate loads, taux150m stays 0, so the night rate and its additions to the
		// 25 % and 50 % rates come out 0.
		if (actual.loadCurrent()) {
			taux150m = actual.getT150M();
		}
		int x, y;
		Vector<Conducteur> drivers = Conducteur.loadList();
		// Services and links are loaded for every driver at once and used as queues: each driver
		// only looks at the list heads, so matching needs entries grouped by driver in the same
		// order as drivers and sorted by date.
		Vector<Service> tmpS = Service.getService(null, drivers, begin, end);
		Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null,
				drivers, begin, end);

		TimsLogger.info("#DriverHourWidget.process()# " + tmpS.size()
				+ " services, " + tmpL.size() + " jours");

		Map<String, Object> tmp;

		TypeContrat currentContract = null;

		int sH, today, amplitudeWork, nightWork, drive, work, dispo, deCoupure, unknown, week, service;
		int absenceH, hsH, absenceService, hsService, absenceDays;
		Date day;
		Conducteur currentD;
		boolean ok, serviceLeft, ljcLeft;
        int defaultDayLength = 0;
		for (x = 0; x < drivers.size(); x++) {
			
			// Period counters (service, absenceService, hsService) are emptied at each week end,
			// while sH, absenceH and hsH total the whole range for this driver.
			sH = today = amplitudeWork = nightWork = drive = work = dispo = deCoupure = unknown = service = 0;
			absenceH = hsH = absenceService = hsService = absenceDays = 0;
			week = ConversionTime.getWeek(begin);

			currentD = drivers.get(x);
			TimsLogger.debug("#DriverHourWidget.process# process "
					+ currentD.getLibelle());

			day = begin;
			ok = true;
			serviceLeft = ljcLeft = true;

			try {
				currentContract = TypeContrat.getTypeContrat(currentD
						.getCleTypeContrat());
                // The day length passed to getDuree comes from the contract only when the system
                // property contract_day_length_reference is "1"; otherwise it keeps its earlier
                // value, 0 at first.
                if (System.getProperty("contract_day_length_reference", "0").equals("1") && currentContract != null) {
                    defaultDayLength = currentContract.getDailyValue();
                }
			} catch (TypeContratNotFoundException e1) {
				// Without a contract ok stays false, so no band calculation runs and no result is
				// written for this driver, but the days are still walked.
				ok = false;
				System.err
						.println("#DriverHourWidget.process# unable to retrieve contract type "
								+ currentD.getCleTypeContrat());
				if (Transport.debug >= 1)
					e1.printStackTrace();
			}

			Vector<GlobalCalendarDay> tmpC = null;
			if (currentD.getCalendarId() != 0) {
				tmpC = GlobalCalendarDay.loadList(currentD.getCalendarId(),
						begin, end);
			}

			// Walks one day at a time up to and including end, so end itself is counted.
			while (day.compareTo(end) <= 0) {

				// Once the head service belongs to another driver, serviceLeft is cleared and no
				// more services are checked for this driver.
				if (serviceLeft && !(tmpS.size() == 0)) {
					if (tmpS.get(0).getDriverId() != currentD
							.getCleConducteur()) {
						TimsLogger
								.debug("#DriverHourWidget.process# no more service ");
						tmpS.get(0).affiche();
						serviceLeft = false;
					} else {
						// The first 10 characters of the begin date are parsed as yyyy-MM-dd and
						// compared with Date.equals, so a service is matched only when day is
						// exactly that midnight instant.
						if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
							TimsLogger.debug("#DriverHourWidget.process# add ");
							tmpS.get(0).affiche();
							service += tmpS.get(0).getService();
							amplitudeWork += tmpS.get(0).getAmplitude();
							nightWork += tmpS.get(0).getNight();
							drive += tmpS.get(0).getDriving();
							work += tmpS.get(0).getWork();
							dispo += tmpS.get(0).getAvailability();
							deCoupure += tmpS.get(0).getCrew();
							unknown += tmpS.get(0).getUnk();
							// today counts days with service, not services, because further
							// services on the same day do not increment it.
							today++;
							tmpS.remove(0);
							// Further services on the same day add only service, amplitude and
							// night time; driving, work, availability, crew and unknown time and
							// the day count come from the first one alone.
							while (!(tmpS.size() == 0)
									&& day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10),
											"yyyy-MM-dd"))
									&& (tmpS.get(0).getDriverId() == currentD
											.getCleConducteur())) {
								TimsLogger
										.debug("#DriverHourWidget.process# 2 services sur le même jour ");
								tmpS.get(0).affiche();
								service += tmpS.get(0).getService();
								amplitudeWork += tmpS.get(0).getAmplitude();
								nightWork += tmpS.get(0).getNight();
								tmpS.remove(0);
							}
						}
					}
				}

				if (ljcLeft && !(tmpL.size() == 0)) {
					if (tmpL.get(0).getCleConducteur() != currentD
							.getCleConducteur()) {
						ljcLeft = false;
					} else {
						// All links for this driver on this day are consumed together; a missing
						// day type is logged and the link is still removed so the queue moves on.
						while (!(tmpL.size() == 0)
								&& day.equals(tmpL.get(0).getDateJour())
								&& (tmpL.get(0).getCleConducteur() == currentD
										.getCleConducteur())) {
							try {
								JourType jt = JourType.getDayType(tmpL.get(0)
										.getCleJourType());
								// A day type adds time only when it is paid (or generates
								// overtime) and shouldPay accepts this driver and date.
								boolean shouldPay = jt.shouldPay(currentD, tmpL.get(0).getDateJour());
								// A CP day on day 7 of getDayOfWeek(…, false) adds no time and no
								// absence day.
								if ((ConversionTime.getDayOfWeek(tmpL.get(0)
										.getDateJour(), false) == 7)
										&& (jt.getCode()).equals("CP")) {
									TimsLogger
											.debug("#DriverHourWidget.process# CP le samedi, on ignore");
								} else {
									if (jt.isPaid() && shouldPay) {
										absenceService += tmpL.get(0).getDuree(defaultDayLength);
									}

									// on compte le absence générants des HS
									if (jt.isGenerateHS() && shouldPay) {
										hsService += tmpL.get(0).getDuree(defaultDayLength);
									}

									// Only links of type 2 count as absence days.
									if (tmpL.get(0).getType() == 2) {
										absenceDays++;
									}
								}
							} catch (DayTypeNotFoundException e) {
								// bizarre que cela arrive...
								TimsLogger
										.debug("type d'absence non trouvé, on ignore "
												+ tmpL.get(0).getCleJourType());
							}
							tmpL.remove(0);
						}
					}
				}

				// Calendar days are turned into a link-like entry for this driver and run through
				// the same CP, pay and overtime rules as stored links.
				if (tmpC != null) {
					for (y = 0; y < tmpC.size(); y++) {

						if (day.equals(tmpC.get(y).getDate())) {
							LienJourConducteur toAdd = new LienJourConducteur();
							toAdd.setValues(-1, currentD.getCleConducteur(),
									tmpC.get(y).getDayTypeId(), 0, day, 0, 0,
									2);

							try {
								JourType jt = JourType.getDayType(toAdd
										.getCleJourType());
								boolean shouldPay = jt.shouldPay(currentD, toAdd.getDateJour());

								// on ne paie pas les CP le samedi
								if ((ConversionTime.getDayOfWeek(toAdd
										.getDateJour(), false) == 7)
										&& (jt.getCode()).equals("CP")) {
									TimsLogger
											.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
								} else {

									// on compte la remun des absences
									if (jt.isPaid() && shouldPay) {
										absenceService += toAdd.getDuree(defaultDayLength);
									}

									// on compte le absence générants des HS
									if (jt.isGenerateHS() && shouldPay) {
										hsService += toAdd.getDuree(defaultDayLength);
									}

									if (toAdd.getType() == 2) {
										absenceDays++;
									}

								}
							} catch (DayTypeNotFoundException e) {
								// bizarre que cela arrive...
								TimsLogger
										.warn("type d'absence non trouvé, on ignore "
												+ toAdd.getCleJourType());
							}
							// Removing the entry before breaking means each calendar day is used
							// once, and at most one entry is taken per day.
							tmpC.remove(y);
							break;
						}
					}

				}
				
				// remunération par semaine
				if (ok
						&& currentContract.getCalculationType() == TypeContrat.WEEKLY
						&& (ConversionTime
								.getWeek(ConversionTime.addDay(day, 1)) != week
								|| ConversionTime.addDay(day, 1).compareTo(end) > 0)) {
					// sH gathers service time over all weeks while hsCalculation sees one week at
					// a time, so thresholds and the guarantee apply per week.
					sH += service;
					absenceH += absenceService;
					hsH += hsService;

					// calcul des HS et de la garantie sur la semaine
					hsCalculation(currentContract, service, hsService);

					service = absenceService = hsService = 0;
					week = ConversionTime.getWeek(ConversionTime
							.addDay(day, 1));

				}
				day = ConversionTime.addDay(day, 1);
			}

			// Monthly contracts are split into bands once, using the totals of the whole range.
			if (ok
					&& currentContract.getCalculationType() == TypeContrat.MONTHLY) {
				sH = service;
				absenceH = absenceService;
				hsH = hsService;

				// garantie mensuelle
				hsCalculation(currentContract, service, hsService);
			}
			
			// The map built below is used for the log line; only the six-value list goes into the
			// result.
			if (ok && sH > 0) {

				tmp = new HashMap<String, Object>();
				tmp.put(LanguageTranslator.getString("generics.driver"),
						currentD.getNom() + " " + currentD.getPrenom());
				tmp.put("NOM_CONDUCTEUR", currentD.getNom());
				tmp.put("PRENOM_CONDUCTEUR", currentD.getPrenom());
				tmp.put("DESIGNATION", currentContract.getDesignation());
				tmp.put("HEURE_CONTRAT", currentContract.getContractHour());
				tmp.put("GARANTIE",
						currentContract.isGuaranteed() ? new Integer(1)
								: new Integer(0));
				tmp.put("TAUX_HORAIRE", currentD.getTaux());
				tmp.put("TRAVAIL_NUIT", currentD.isNightWorker() ? new Integer(
						1) : new Integer(0));
				tmp.put("150M", taux150m);

				float fNight = (float) nightWork / 60;
				float fHnV = (float) hnV / 60;

				// majoration de nuit plus forte pour les travailleurs de nuit
				int majoration = (currentD.isNightWorker()) ? 25 : 20;
				// Night premium per hour is 20 % of taux150m, or 25 % for night workers; with
				// taux150m 10 and a normal worker, tauxNuit is 2.
				float tauxNuit = (((float) majoration * taux150m) / 100);
				float taux_25 = currentD.getTaux() * 1.25f;
				// The night premium is spread over normal hours and raised by 25 %: rate 10, 120
				// night minutes, hnV 6000 gives 12.5 + (2 × 2 / 100) × 1.25 = 12.55.
				float taux_25_MAJ = (hnV == 0) ? taux_25 : taux_25
						+ ((fNight * tauxNuit / fHnV) * 1.25f);
				float taux_50 = 0;

				// The 50 % rate stays 0 when there are no normal hours, which also avoids dividing
				// by fHnV of 0; with the figures above it is 15 + 0.04 × 1.5 = 15.06.
				if (currentD.getTaux() != 0 && hnV != 0) {
					taux_50 = currentD.getTaux() * 1.5f + ((fNight
							* tauxNuit / fHnV) * 1.5f);
				}

				// amplitude au-delà de 63h, ou 75% de l'amplitude si c'est
				// plus grand, moins le temps de service
				int amplitude63 = amplitudeWork - 3780;
				int amplitude75 = (int) (amplitudeWork * .75);
				float fAmplitude = Math.max(amplitude63, amplitude75)
						- (sH);

				tmp.put("HEURE_SERVICE", (float) sH / 60);
				tmp.put("HEURE_AMPLITUDE", fAmplitude > 0 ? fAmplitude / 60f
						: 0f);
				tmp.put("HEURE_NUIT", fNight);
				tmp.put("OTHER", absenceH);
				tmp.put("OTHER_SERVICE", hsH);
				tmp.put("HN", fHnV);
				tmp.put("HE", (float) he125V / 60);
				tmp.put("HS25", (float) hs125V / 60);
				tmp.put("HS50", (float) hs150V / 60);
				tmp.put("HNG", (float) hnG / 60);
				tmp.put("HEG", (float) he125G / 60);
				tmp.put("HS25G", (float) hs125G / 60);
				tmp.put("HS50G", (float) hs150G / 60);
				tmp.put("TAUX_NUIT", tauxNuit);
				tmp.put("TAUX_25", taux_25);
				tmp.put("TAUX_25_MAJ", taux_25_MAJ);
				tmp.put("TAUX_50", taux_50);

				TimsLogger
						.info("\r\n#Prepaie.process# Temps finaux pour "
								+ currentD.getNom()
								+ " "
								+ currentD.getPrenom()
								+ " :"
								+ (ok ? "" : "Matricule ou type de contrat manquants")
								+ " base rémun. contrat = "
								+ (currentContract.getContractHour()) / 60f + ","
								+ " tps service (CTDDE) = " + sH / 60f + " (" + today
								+ " jrs, " + "C=" + drive + ", " + "T=" + work
								+ ", " + "D=" + dispo + ", " + "DE=" + deCoupure + ")"
								+ "\r\nseuil HN/HM125 = "
								+ (currentContract.getSeuilHN(-1)) / 60f + ", "
								+ "seuil HM125/HS125 = "
								+ (currentContract.getSeuilHE(-1)) / 60f + ", "
								+ "seuil HS125/HS150 = "
								+ (currentContract.getSeuilHS25(-1)) / 60f
								+ "\r\nPartie fixe : " + "heure garantie par le contrat"
								+ " : hn = " + hnG / 60f + ", " + "hm125" + "G = "
								+ he125G / 60f + ", " + "hs125" + "G = "
								+ hs125G / 60f + ", " + "hs150" + "G = "
								+ hs150G / 60f + "\r\nHeure effectué"
								+ " : hn = " + hnV / 60f + ", " + "hm125 = "
								+ he125V / 60f + ", " + "hs125 = " + hs125V / 60f
								+ ", " + "hs150 = " + hs150V / 60f
								+ ", heure de nuit = " + nightWork / 60f
								+ "\r\nTaux : TAUX_NUIT = " + tauxNuit + ", "
								+ "TAUX_25 = " + taux_25 + ", TAUX_25_MAJ = "
								+ taux_25_MAJ + ", TAUX_50 = " + taux_50
								+ ", TAUX150M = " + taux150m);

				ArrayList<Integer> val = new ArrayList<Integer>();
				val.add(hnV);
				val.add(hnG);
				val.add(he125V + hs125V);
				val.add((he125G + hs125G) - (he125V + hs125V));
				val.add(hs150V);
				val.add(hs150G - hs150V);
				result.put(currentD, val);
			
			} else {
				TimsLogger.debug("\r\n#Prepaie.process# "
						+ currentD.getNom() + " " + currentD.getPrenom()
						+ " missing requirements");
			}
			// Band fields are shared across drivers, so they must be reset here or the next
			// driver's figures would include this one's.
			clear();
		}
		
		return result;
	}

	/**
	 * Splits one period's worked time (service plus overtime-generating absences) into bands from
	 * the top down, adding to the V fields, then tops up the G fields for guaranteed contracts; it
	 * adds to the fields and never resets them.
	 */
	public void hsCalculation(TypeContrat currentContract, int service,
			int hsService) {
		int sH;
		TimsLogger.debug(" ... on regarde pour la période si on a des HS. "
				+ (service + hsService) + " travaillé." + " (seuil "
				+ currentContract.getSeuilHN(-1) + ","
				+ currentContract.getSeuilHE(-1) + ","
				+ currentContract.getSeuilHS25(-1) + ")");

		sH = service + hsService;

		// With thresholds 2100, 2340 and 2580, a total of 2700 gives 120 to hs150V, 240 to hs125V,
		// 240 to he125V and 2100 to hnV; each step caps sH at its threshold before the next lower
		// one.
		if (sH > currentContract.getSeuilHS25(-1)) {
			TimsLogger.debug(" ... "
					+ (sH - currentContract.getSeuilHS25(-1))
					+ " en hs150.");
			hs150V += sH - currentContract.getSeuilHS25(-1);
			sH = currentContract.getSeuilHS25(-1);
		}

		if (sH > currentContract.getSeuilHE(-1)) {
			TimsLogger.debug(" ... "
					+ (sH - currentContract.getSeuilHE(-1))
					+ " en hs125.");
			hs125V += sH - currentContract.getSeuilHE(-1);
			sH = currentContract.getSeuilHE(-1);
		}

		if (sH > currentContract.getSeuilHN(-1)) {
			TimsLogger.debug(" ... "
					+ (sH - currentContract.getSeuilHN(-1))
					+ " en he125.");
			he125V += sH - currentContract.getSeuilHN(-1);
			sH = currentContract.getSeuilHN(-1);
		}

		hnV += sH;

		// sH is now capped at SeuilHN, so above that threshold the G fields hold the contract's
		// part of each band, which getData compares with the hours done in it. The shortfall fills
		// the bands from the bottom: with a guarantee of 2200, 2000 paid and SeuilHN 2100, 100 goes
		// to hnG and 100 to he125G.
		if (currentContract.isGuaranteed()
				&& (sH < currentContract.getContractHour())) {
			int garantuee = currentContract.getContractHour();
			int paid = sH;
			int toDispatch = garantuee - sH;
			TimsLogger.debug(" ... on a une garantie de "
					+ garantuee + "." + " reste " + toDispatch
					+ " à dispatcher car on a payé que " + sH);

			// Each band's fill is limited both by the room left below its threshold and by what is
			// still owed, and paid rises as it goes, so the following band starts where this one
			// stopped.
			if (paid < currentContract.getSeuilHN(-1) && toDispatch > 0) {
				int time = (currentContract.getSeuilHN(-1) - paid);
				if (time > toDispatch) {
					time = toDispatch;
				}
				hnG += time;
				toDispatch -= time;
				paid += time;
				TimsLogger
						.debug(" ... " + time + " en hnG."
								+ " reste " + toDispatch + " à dispatcher."
								+ " Total payé jusque là " + paid);
			}
			if (paid < currentContract.getSeuilHE(-1) && toDispatch > 0) {
				int time = (currentContract.getSeuilHE(-1) - paid);
				if (time > toDispatch) {
					time = toDispatch;
				}
				he125G += time;
				toDispatch -= time;
				paid += time;
				TimsLogger.debug(" ... " + time + " en he125G."
						+ " reste " + toDispatch + " à dispatcher." + " Total payé jusque là "
						+ paid);
			}
			if (paid < currentContract.getSeuilHS25(-1)
					&& toDispatch > 0) {
				int time = (currentContract.getSeuilHS25(-1) - paid);
				if (time > toDispatch) {
					time = toDispatch;
				}
				hs125G += time;
				toDispatch -= time;
				paid += time;
				TimsLogger.debug(" ... " + time
						+ " en hs125G." + " reste " + toDispatch + " à dispatcher."
						+ " Total payé jusque là " + paid);
			}

			// forcément des HS
			if (toDispatch > 0) {
				hs150G += toDispatch;
				TimsLogger.debug(" ... reste " + toDispatch + " en hs150G.");
			}

		}

	}
	
	/**
	 * Must be called between drivers, since hsCalculation only adds to the band fields.
	 */
	public void clear() {
		// remise à zéro des compteurs du conducteur
		hnG = 0;
		he125G = 0;
		hs125G = 0;
		hs150G = 0;
		hnV = 0;
		he125V = 0;
		hs125V = 0;
		hs150V = 0;
	}
	
}
