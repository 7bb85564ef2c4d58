package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * Checks daily rest periods against the configured thresholds: unreduced,
 * reduced, split and crew (double equipage) rests.
 */
public class DailyRest extends MasterOffence {
	/**
	 * Each threshold comes from the offence configuration in process.
	 */
	private OffenceThreshold minor = null;
	private OffenceThreshold serious = null;
	private OffenceThreshold verySerious = null;
	private OffenceThreshold reducedMinor = null;
	private OffenceThreshold reducedSerious = null;
	private OffenceThreshold reducedVerySerious = null;
	private int reducedDayCount = 0;
	private int reducedWeek = 0;
	private int totalFractionnedRest = 0;
	private OffenceThreshold splittedMinor = null;
	private OffenceThreshold splittedSerious = null;
	private OffenceThreshold splittedVerySerious = null;
	private int leftRest = 0;
	private OffenceThreshold crewMinor = null;
	private OffenceThreshold crewSerious = null;
	private OffenceThreshold crewVerySerious = null;
	private int crewRestPeriod = 0;
	private int indexActiviteCourante = 0;
	private ArrayList<String[]> dayTable = null;
	private ArrayList<Boolean> restType = null;

	/**
	 * compute rest length from the current activity (usually the begining of a
	 * rest) up to the date and hour given in parameters
	 * 
	 * @param heureFin
	 *            limit hour
	 * @param date
	 *            limit date
	 * @return minutes de repos
	 */
	public int restLength(int heureFin, String date) {

		int dureeRepos = 0;

		ActiviteConducteur activite = activities.get(indexActiviteCourante);
		try {
			while (TypeActivite.getActivityType(activite.getCleType())
					.isRest()
					&& indexActiviteCourante < activities.size()) {

				if (activite.getHeureFin() > heureFin
						&& activite.getDateJour().substring(0, 10).equals(date)) {
					// Counts only the part of this rest that falls before the limit hour on the
					// limit date.
					dureeRepos += heureFin - activite.getHeureDebut();
					// arrêt du traitement
					return dureeRepos;
				} else {
					dureeRepos += activite.getDuree();
				}
				indexActiviteCourante++;
				// Loads the next activity while the index is still inside the list.
				if (indexActiviteCourante < activities.size())
					activite = activities.get(indexActiviteCourante);
			}
			return dureeRepos;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dureeRepos;
	}

	@Override
	public void process() {
		dayTable = new ArrayList<String[]>();
		restType = new ArrayList<Boolean>();

		minor = Fonctions.getOffenceThreshold(offence, "offence.dr.unreduced",
				"offence.threshold.minor");
		serious = Fonctions.getOffenceThreshold(offence, "offence.dr.unreduced",
				"offence.threshold.serious");
		verySerious = Fonctions.getOffenceThreshold(offence,
				"offence.dr.unreduced", "offence.threshold.verySerious");
		reducedMinor = Fonctions.getOffenceThreshold(offence,
				"offence.dr.reduced", "offence.threshold.minor");
		reducedSerious = Fonctions.getOffenceThreshold(offence,
				"offence.dr.reduced", "offence.threshold.serious");
		reducedVerySerious = Fonctions.getOffenceThreshold(offence,
				"offence.dr.reduced", "offence.threshold.verySerious");
		reducedDayCount = Fonctions.getOffenceThreshold(offence,
				"offence.dr.reduced", "offence.threshold.dayCount")
				.getThreshold();
		totalFractionnedRest = Fonctions.getOffenceThreshold(offence,
				"offence.splitted", "offence.threshold").getThreshold();
		splittedMinor = Fonctions.getOffenceThreshold(offence,
				"offence.splitted", "offence.threshold.minor");
		splittedSerious = Fonctions.getOffenceThreshold(offence,
				"offence.splitted", "offence.threshold.serious");
		splittedVerySerious = Fonctions.getOffenceThreshold(offence,
				"offence.splitted", "offence.threshold.verySerious");
		// The minimum first part of a split rest (3 h): the total split rest minus the minimum of
		// its longer second part, splittedMinor (9 h).
		leftRest = splittedMinor == null ? -1 : totalFractionnedRest - splittedMinor.getThreshold();
		crewMinor = Fonctions.getOffenceThreshold(offence, "offence.crew",
				"offence.threshold.minor");
		crewSerious = Fonctions.getOffenceThreshold(offence, "offence.crew",
				"offence.threshold.serious");
		crewVerySerious = Fonctions.getOffenceThreshold(offence,
				"offence.crew", "offence.threshold.verySerious");
		crewRestPeriod = Fonctions.getOffenceThreshold(offence,
				"offence.crew", "offence.threshold.period").getThreshold();
		// 24 * 60 = 1440 minutes; a rest of at least this length also clears the tolerated
		// reduced-rest count in checkOffence.
		reducedWeek = 24 * 60;

		// If any threshold is missing, nothing is checked and no infraction is added.
		if (minor == null || serious == null || verySerious == null
				|| reducedMinor == null || reducedSerious == null
				|| reducedVerySerious == null || reducedDayCount == -1
				|| totalFractionnedRest == -1 || splittedMinor == null
				|| splittedSerious == null || splittedVerySerious == null
				|| leftRest == -1 || crewMinor == null || crewSerious == null
				|| crewVerySerious == null || crewRestPeriod == -1) {
			TimsLogger.warn("#DailyRest.process# Missing Threshold");
		} else {
			indexActiviteCourante = findNextRest(indexActiviteCourante, false);
			// calculReposJour runs only if a daily rest is found before the last activity.
			if (indexActiviteCourante < activities.size() - 1) {
				calculReposJour(0);
			}
		}

	}

	/**
	 * Find next rest of at least DAILY_MIN_REST_THRESHOLD starting from index
	 * 
	 * @return the index of the end of the next rest of length >=
	 *         DAILY_MIN_REST_THRESHOLD
	 */
	public int findNextRest(int index, boolean shouldSaveWeeklyRest) {

		for (; index < activities.size() - 1; index++) {
			ActiviteConducteur activite = activities.get(index);

			// we search the first rest period longer than operational minimum
			try {
				if (TypeActivite.getActivityType(activite.getCleType())
						.isRest()) {
					// start day
					String[] jour = new String[6];
					// jour is new on each pass, so these checks always hold true.
					if (jour[0] == null) {
						jour[0] = activite.getDateJour();
					}
					if (jour[1] == null) {
						jour[1] = String.valueOf(activite.getHeureDebut());
					}
					int restLength = restLength(index);
					// The loop continues after the end of this rest.
					index = endRestIndex(index);

					if (restLength >= DAILY_MIN_REST_THRESHOLD) {
						// When shouldSaveWeeklyRest is set, a rest of at least 24 hours is stored
						// as a day of its own, with that length as both its longest and its total
						// rest.
						if (restLength >= reducedWeek && shouldSaveWeeklyRest) {
							jour[3] = String.valueOf(restLength);
							jour[4] = "0";
							jour[5] = String.valueOf(restLength);
							dayTable.add(jour);
							restType.add(false);// not crew
						}
						// Returns on the first rest long enough for a day; else returns the last
						// index reached.
						return index;
					}
				}
			} catch (Exception ex) {
				System.err
						.println("#DailyRest.findFirstRest# unable to find TypeActivite "
								+ activite.getCleType());
				if (Transport.debug >= 1)
					ex.printStackTrace();
			}
		}
		return index;
	}

	/**
	 * computes the rests of the 24 hours window starting at the current
	 * activity, stores them in the day table and goes on with the next day;
	 * checks the offences once all activities are read
	 */
	public void calculReposJour(int x) {

		TimsLogger.verbose("#DailyRest.calculReposJour# new day (" + x
				+ ") on " + indexActiviteCourante);
		try {
			boolean DE = false;
			int maxRestAfterRestDay = 0;
			int dureeReposJourMax = 0;
			int prochaineJournee = 0;
			int totalRest = 0;

			ActiviteConducteur activite = activities
					.get(indexActiviteCourante);
			int heureFin = activite.getHeureDebut();

			// start day
			String[] jour = new String[6];
			String dateLimite = ConversionTime.addDay(activite.getDateJour(),
					"yyyy-MM-dd", 1);
			jour[0] = activite.getDateJour();
			jour[1] = String.valueOf(heureFin);
			jour[2] = dateLimite;

			TimsLogger.verbose("#DailyRest.calculReposJour# from "
					+ activite.getDateJour() + " (" + heureFin + ") to "
					+ dateLimite);
			while (indexActiviteCourante < activities.size() - 1) {
				if (TypeActivite.getActivityType(activite.getCleType())
						.isRest()) {
						
					if (prochaineJournee == 0) {
						int x2 = indexActiviteCourante;
						int z = findNextRest(x2, false);
						if (z != -1)
							prochaineJournee = z;
					}

					int repos = restLength(heureFin, dateLimite);
					totalRest = restLength(indexActiviteCourante);

					// Keeps the previous longest rest as the second part, for the split-rest
					// check.
					if (repos > dureeReposJourMax) { // there can be only one
														// repos longer than 9h
														// a day...
						// on considère que "dureeReposJourMax" ==
						// ReposReduit si repos > DailyMinThreshold


						maxRestAfterRestDay = dureeReposJourMax; // set
																	// possible
																	// repos
																	// after
																	// rest day
																	// (if any)
						dureeReposJourMax = repos;

					}
				}
				if (indexActiviteCourante >= activities.size() - 1)
					break;
				activite = activities.get(indexActiviteCourante);
				// A day with crew activity is moved once to a window of crewRestPeriod minutes.
				// Example: start 480, crewRestPeriod 1800 gives (480 + 360) % 1440 = 840, with the
				// date shifted by 8 + 30 - 24 = 14 hours.
				if (activite.getDescription().equals("DOUBLE EQUIPAGE") && !DE) {
					// modification du pointeur vers le début de la pause
					// on ajoute le repos dans le bon jour

					dateLimite = ConversionTime
							.addHeureBDD(dateLimite, heureFin / 60
									+ crewRestPeriod / 60
									- 24);
					heureFin = (heureFin + (crewRestPeriod-1440))%1440;
					
					DE = true;
					TimsLogger.verbose("#DailyRest.calculReposJour# DE from "
							+ activite.getDateJour() + " (" + heureFin
							+ ") to " + dateLimite);
				}
				// si c'est une activité supérieure ou égale, on sort
				if (activite.getDateJour().substring(0, 10)
						.compareTo(dateLimite) >= 0
						&& (activite.getHeureFin() >= heureFin || activite
								.getDateJour().substring(0, 10)
								.compareTo(dateLimite) > 0)) {
					TimsLogger.verbose("#DailyRest.calculReposJour# breaking (after limit)"
							+ dateLimite + " (" + heureFin + ")");
					break;
				}
				indexActiviteCourante++;
				activite = activities.get(indexActiviteCourante);
			}

			// if we did not read up to the last activity before leaving
			if (indexActiviteCourante < activities.size() - 1) {
				jour[3] = String.valueOf(dureeReposJourMax);
				jour[4] = String.valueOf(maxRestAfterRestDay);
				jour[5] = String.valueOf(totalRest);
				dayTable.add(jour);
				restType.add(DE);
				// if there is no rest following
				if (prochaineJournee == 0)
					indexActiviteCourante = findNextRest(indexActiviteCourante, true);// find next rest
				else
					// end day and start next day immediatly
					indexActiviteCourante = prochaineJournee;
			}

			// end day and start next day
			if (indexActiviteCourante < activities.size() - 1) {
				calculReposJour(x + 1);
				return;
			}
			// Offences are checked only once, after the last day.
			checkOffence();

		} catch (Exception e) {
			TimsLogger
					.warn("#DailyRest.calculReposJour# erreur on indexActiviteCourante = "
							+ indexActiviteCourante
							+ ", activities.size() = " + activities.size());
			e.printStackTrace();
		}

	}

	public void checkOffence() {
		for (int k = 0; k < dayTable.size(); k++) {
			String[] jour = dayTable.get(k);
			TimsLogger.debug("#DailyRest.checkOffence# " + Arrays.toString(jour));
		}
		int nbJoursTolere = 0;

		for (int k = 0; k < dayTable.size(); k++) {
			String[] jour = dayTable.get(k);
			int maxRest = Integer.parseInt(jour[3]);

			// on joue les tests

			if (restType.get(k)) {
				// this rest is crew restricted
				// check if we have something to say
				if (Integer.parseInt(jour[3]) < crewMinor.getThreshold()) {
					int type = 1;
					int cost = 0;
					if (maxRest < crewVerySerious.getThreshold()) {
						cost = crewVerySerious.getInfrigement();
						type = 3;
					} else if (maxRest < crewSerious.getThreshold()) {
						cost = crewSerious.getInfrigement();
						type = 2;
					} else {
						cost = crewMinor.getInfrigement();
					}
					TimsLogger.verbose("#DailyRest.checkOffence() add offence => "
							+ jour[0]
							+ " : " + Integer.parseInt(jour[1]));
					parent.addInfraction(jour[0], Integer.parseInt(jour[1]),
							getOffencePart("offence.crew").getId(), maxRest, type,
							cost);
				}
			} else {
				// rest is not crew restricted
				if (maxRest < minor.getThreshold()) {

					// A split rest is accepted when the longest part reaches splittedMinor and the
					// part taken before it reaches leftRest.
					if (Integer.parseInt(jour[4]) >= leftRest
							&& maxRest >= splittedMinor.getThreshold()) {
						// sort early since there is no more offence
						TimsLogger.verbose("#DailyRest.checkOffence# on a un repos fractionné le "
								+ jour[0]);
					} else if (maxRest < reducedMinor.getThreshold()
							&& nbJoursTolere < reducedDayCount) {
						nbJoursTolere++;
						// there is an offence
						int type = 1;
						int cost = 0;
						if (maxRest < reducedVerySerious.getThreshold()) {
							cost = reducedVerySerious.getInfrigement();
							type = 3;
						} else if (maxRest < reducedSerious.getThreshold()) {
							cost = reducedSerious.getInfrigement();
							type = 2;
						} else {
							cost = reducedMinor.getInfrigement();
						}
						TimsLogger.verbose("#DailyRest.checkOffence() add offence => "
								+ jour[0]
								+ " : "
								+ Integer.parseInt(jour[1]));
						parent.addInfraction(
								jour[0],
								Integer.parseInt(jour[1]),
								getOffencePart("offence.dr.reduced").getId(),
								maxRest, type, cost);
					} else {
						TimsLogger.verbose("#DailyRest.checkOffence# RJT++ la "
								+ jour[0]);
						nbJoursTolere++;

						// After reducedDayCount tolerated days, each further short rest is an
						// unreduced-rest infraction.
						if (nbJoursTolere >= reducedDayCount + 1) {
							// there is an offence
							int type = 1;
							int cost;
							if (maxRest < verySerious.getThreshold()) {
								type = 3;
								cost = verySerious.getInfrigement();
							} else if (maxRest < serious.getThreshold()) {
								type = 2;
								cost = serious.getInfrigement();
							} else {
								cost = minor.getInfrigement();
							}
							TimsLogger.verbose("#DailyRest.checkOffence# offence tolered on "
									+ jour[0]);
							parent.addInfraction(
									jour[0],
									Integer.parseInt(jour[1]),
									getOffencePart("offence.dr.unreduced")
											.getId(), maxRest, type, cost);

						}
					}
				}
			}
			// A total rest longer than 24 hours starts a new tolerance period.
			if (Integer.parseInt(jour[5]) > reducedWeek) {
				TimsLogger.verbose("#DailyRest.checkOffence# on remet à 0 le "
						+ jour[0] + " (" + jour[5] + ")");
				nbJoursTolere = 0;
			} else {
				TimsLogger.verbose("#DailyRest.checkOffence# on ne remet pas à 0 le "
						+ jour[0] + " (" + jour[5] + ")");
			}

		}

	}

}
