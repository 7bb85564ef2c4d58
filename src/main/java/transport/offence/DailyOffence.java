package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Splits the activity list into days separated by rests of more than seuilReposAucunJournalier
 * minutes, and counts days whose driving exceeds the daily maximum; the limit fields start at 0
 * and are not set in this class.
 */
public class DailyOffence extends MasterOffence {
	private int ConduiteJournaliereMax = 0;
	private int ConduiteJournaliereTolere = 0;
	private int JourTolere = 0;
	private int TEJournaliereMax = 0;
	private int TEJournaliereTolere = 0;
	private int TEJourTolere = 0;
	private int TELimite1 = 0;
	private int ReposMini1 = 0;
	private int TELimite2 = 0;
	private int ReposMini2 = 0;
	private int coupureMiniTE = 0;
	/**
	 * 9 * 60 = 540 minutes; only a rest longer than this closes a day.
	 */
	private int seuilReposAucunJournalier = 9 * 60;
	private int indexActiviteCourante = 0;

	Vector<Integer> driving = null;
	Vector<Integer> coupure = null;
	Vector<Integer> working = null;
	Vector<String> date = null;
	Vector<String> hour = null;

	@Override
	public void process() throws Exception {
		// The order matters: dayProcess starts from the index left by findFirstRest, and
		// checkOffence reads the vectors filled by dayProcess.
		findFirstRest();
		dayProcess();
		checkOffence();

	}

	/**
	 * sums the durations of the rest activities from the current index up to the
	 * next non-rest activity, leaving the index on the last of those rests
	 * 
	 * @return summed duration in minutes
	 * @throws ActivityTypeNotFoundException
	 */
	public int restLength() throws ActivityTypeNotFoundException {
		int restLength = 0;
		while (indexActiviteCourante <= activities.size() - 1) {
			ActiviteConducteur activite = activities
					.get(indexActiviteCourante);
			if (!TypeActivite.getActivityType(activite.getCleType()).isRest()) {
				// Steps back one place so that the caller's own increment lands on the non-rest
				// activity.
				indexActiviteCourante--;
				break;
			} else {
				restLength += activite.getDuree();
			}
			indexActiviteCourante++;
		}
		if (indexActiviteCourante > activities.size() - 1) {
			indexActiviteCourante = activities.size() - 1;
		}
		return restLength;
	}

	/**
	 * moves the current index past the first long rest period
	 * 
	 * @throws Exception
	 */
	public void findFirstRest() throws Exception {
		// we search the first rest period
		// to compute daily and weekly time frames

		while (indexActiviteCourante < activities.size()) {
			ActiviteConducteur activite = activities
					.get(indexActiviteCourante);
			if (activite.getDescription().equals("REPOS")
					|| activite.getDescription().equals("INCONNU")) {
				// restLength moves indexActiviteCourante forward, so a short rest is skipped as a
				// whole.
				if (restLength() > seuilReposAucunJournalier) {
					activite = activities.get(indexActiviteCourante);
					// Leaves the index just past the long rest, so the first counted day starts
					// after it.
					indexActiviteCourante++;
					break;
				}
			}
			indexActiviteCourante++;
		}
	}

	public void dayProcess() throws Exception {
		driving = new Vector<Integer>();
		coupure = new Vector<Integer>();
		working = new Vector<Integer>();
		date = new Vector<String>();
		hour= new Vector<String>();
		// time
		// counting

		String sJour = "";
		String sHeure = "";
		int dureeConduite = 0;
		int dureeCTD = 0;
		int dureeCoupure = 0;
		while (indexActiviteCourante < activities.size()) {
			// a day is considered as a period between two rest of more than 9
			// hours
			ActiviteConducteur activite = activities
					.get(indexActiviteCourante);
			if (activite.getDescription().equals("CONDUITE")) {
				// dureeCTD is still 0 only at the first counted activity of a day, so date and
				// hour come from that activity.
				if (dureeCTD == 0) {
					sJour = activite.getDateJour();
					sHeure = String.valueOf(activite.getHeureDebut());
				}
				dureeConduite += activite.getDuree();
				// Driving also counts toward the working total, so dureeCTD always holds at least
				// dureeConduite.
				dureeCTD += activite.getDuree();
			}
			if (activite.getDescription().equals("TRAVAIL")
					|| activite.getDescription().equals("DISPO")
					|| activite.getDescription().equals("DOUBLE EQUIPAGE")) {
				if (dureeCTD == 0) {
					sJour = activite.getDateJour();
					sHeure = String.valueOf(activite.getHeureDebut());
				}
				dureeCTD += activite.getDuree();
			}
			if (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
				int repos = restLength();
				if (repos < seuilReposAucunJournalier
						&& indexActiviteCourante != activities.size() - 1) {
					// Rests shorter than coupureMiniTE do not count as a break.
					if (repos >= coupureMiniTE) {
						dureeCoupure += repos;
					}
				} else {
					// si on arrive là, la période de 9h est atteinte, donc ajout dans la table
					driving.add(dureeConduite);
					working.add(dureeCTD);
					coupure.add(dureeCoupure);
					date.add(sJour);
					hour.add(sHeure);
					dureeCoupure = 0;
					dureeConduite = 0;
					dureeCTD = 0;
				}
			}
			indexActiviteCourante++;
		}
	}

	/**
	 * checkOffence
	 */

	public void checkOffence() throws Exception {
		int tempsTotalConduite = 0;
		int tempsCoupure = 0;
		int tempsTotalTE = 0;
		String libelleJour = "";
		String libelleHeure = "";
		int nbJoursTolere = 0;
		int semaine = 0;
		int semaineEnCours = 0;

		// Iterates the days in the order dayProcess stored them.
		for (int i = 0; i < driving.size(); i++) {
			libelleJour = date.get(i);
			tempsTotalConduite = driving.get(i);
			tempsCoupure = coupure.get(i);
			tempsTotalTE = working.get(i);
			libelleHeure = hour.get(i);
			TimsLogger.verbose(libelleJour+" "+libelleHeure+"==> CT = "+tempsTotalConduite+", TE = "+tempsTotalTE);

			// gestion de la semaine
			semaine = ConversionTime.getWeek(libelleJour, "yyyy-MM-dd");
			// The tolerated-day count restarts each time the week number of the day's date
			// changes.
			if (semaine != semaineEnCours) {
				semaineEnCours = semaine;
				nbJoursTolere = 0;
			}

			for (OffencePart part : offence.getParts()) {
				if(shouldCalculate(part))
				{
					if(part.getName().equals("maxdriving"))
					{
						
					}
					if(part.getName().equals("toleratedriving"))
					{
						// With ConduiteJournaliereMax left at 0, any day with driving counts as
						// tolerated.
						if(tempsTotalConduite > ConduiteJournaliereMax) {
							TimsLogger.debug("Conduite journalière "+nbJoursTolere+" : "+JourTolere);
							nbJoursTolere++;
						}
					}
					if(part.getName().equals("maxworking"))
					{
						
					}
					if(part.getName().equals("tolerateworking"))
					{
						
					}
					if(part.getName().equals("restworking1"))
					{
						if ((tempsTotalTE > TELimite1)&& (tempsTotalTE < TELimite2)) {

						}
					}
					if(part.getName().equals("restworking2"))
					{
						if (tempsTotalTE > TELimite2) {

						}
					}
				}
			}

		} // for

	}

}
