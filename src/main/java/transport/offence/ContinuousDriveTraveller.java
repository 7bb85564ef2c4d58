/*
 * Detects continuous-driving offences with two parts: the basic driving limit and a limit on
 * driving that falls inside the window from beginReduced to endReduced. It starts after the first
 * complete interruption, sums total and in-window driving, and grades and reports an offence when
 * a qualifying interruption closes the period. The threshold lookups use the inherited offence
 * field, which is shadowed by the local boolean declared later in process.
 */
package transport.offence;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * This class compute a continuous drive offence
 * it has 2 sub offence : basic and reduced period
 */
public class ContinuousDriveTraveller extends MasterOffence {
	private OffenceThreshold minor = null;
	private OffenceThreshold serious = null;
	private OffenceThreshold verySerious = null;

	private int interruption = 0;
	private int firstInterruption = 0;
	private int secondInterruption = 0;
	
	/**
	 * Severity levels of the reduced-window part, which are compared against in-window driving
	 * only.
	 */
	private OffenceThreshold reducedMinor = null;
	private OffenceThreshold reducedSerious = null;
	private OffenceThreshold reducedVerySerious = null;

	/**
	 * This is the same lookup as reducedMinor, so the reduced offence triggers when in-window
	 * driving passes that minor limit.
	 */
	private int maxReducedDriving = 0;

	private int beginReduced = 0;
	private int endReduced = 0;

	
	@Override
	public void process() throws Exception {
		minor = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.minor");
		serious = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.serious");
		verySerious = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.verySerious");

		interruption = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.interruption").getThreshold();
		firstInterruption = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.firstInterruption").getThreshold();
		secondInterruption = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.secondInterruption").getThreshold();
		
		reducedMinor = Fonctions.getOffenceThreshold(offence,"offence.reduced", "offence.threshold.minor");
		reducedSerious = Fonctions.getOffenceThreshold(offence,"offence.reduced", "offence.threshold.serious");
		reducedVerySerious = Fonctions.getOffenceThreshold(offence,"offence.reduced", "offence.threshold.verySerious");
		
		maxReducedDriving = Fonctions.getOffenceThreshold(offence,"offence.reduced", "offence.threshold.minor").getThreshold();
		beginReduced = Fonctions.getOffenceThreshold(offence,"offence.reduced", "offence.threshold.begin").getThreshold();
		endReduced = Fonctions.getOffenceThreshold(offence,"offence.reduced", "offence.threshold.end").getThreshold();
		TimsLogger.debug("\t\t#CDT.process# minor = "+minor
				+" , interruption = "+interruption+" , firstInterruption = "+firstInterruption
				+" , secondInterruption = "+secondInterruption
				+" , maxReducedDriving = "+maxReducedDriving
				+" , beginReduced = "+beginReduced
				+" , endReduced = "+endReduced);

		int interruptionTime = 0;
		int drivingTime = 0;
		int reducedDriving = 0;
		// From here on, offence means this flag and not the inherited field, so every lookup has
		// to stay above this line.
		boolean offence = false;
		boolean reducedOffence = false;
		String dateInfraction = null;
		int hour = 0;
		boolean minimum = false;

		ActiviteConducteur activite;
		int dureeRepos;

		// Unlike the basic-only variant, an unknown activity type here ends process with an
		// exception.
		int i = findFirstRestEnd();

		while (i < activities.size()) {

			activite = activities.get(i);

			if (activite.getDescription().equals("CONDUITE")) {
				// The in-window share comes from getTempsCumul, which is given the activity bounds
				// and the window.
				drivingTime += activite.getDuree();
				// on récupère le temps de conduite dans la periode réduite
				reducedDriving += Fonctions.getTempsCumul(activite.getHeureDebut(), activite.getHeureFin(), beginReduced, endReduced);

				/*
				 *  Here we check for the driving threshold
				 *  the basic threshold is checked first, then the reduced period one
				 */
				if (drivingTime > minor.getThreshold() && !offence) {
					// If both limits are crossed on the same activity, only this branch runs,
					// because of the else-if. The reduced check can still fire on a later activity
					// and overwrite dateInfraction and hour.
					offence = true;
					dateInfraction = activite.getDateJour();
					hour = activite.getHeureFin() - (drivingTime - minor.getThreshold());
				} else if (reducedDriving > maxReducedDriving && !reducedOffence) {
					reducedOffence = true;
					dateInfraction = activite.getDateJour();
					// the reduced period may end inside the activity
					int reducedEnd = activite.getHeureDebut() < endReduced ? Math.min(activite.getHeureFin(), endReduced) : activite.getHeureFin();
					// Example: an activity from 300 to 420 with endReduced 360, and in-window
					// driving 20 over the limit, gives min(420, 360) = 360 and an hour of 340.
					hour = reducedEnd - (reducedDriving - maxReducedDriving);
				}

				i++;
			} else {
				if (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
					//on cumule les activités repos
					dureeRepos = restLength(i);
					//on calcule la fin de l'activité repos
					i = endRestIndex(i);

					// There is no check for earlier driving here, so rests before any driving also
					// count toward the interruption.
					if (!minimum && dureeRepos >= firstInterruption) {
						interruptionTime += dureeRepos;
						minimum = true;
					} else if (dureeRepos >= secondInterruption) {
						interruptionTime += dureeRepos;
					}
					if (interruptionTime >= interruption) {

						// If both flags are set, the basic part is stored and graded on the total
						// driving time.
						if (reducedOffence || offence) {
                            int type = 1;
                            int cost = 0;
                            // When both limits were passed, the basic part is stored; the severity
                            // is judged on the driving time of the part chosen against the
                            // thresholds of that part.
                            String offencePart = (offence ? "offence.basic" : "offence.reduced");
							if (offencePart.equals("offence.basic")) {
								if (drivingTime > verySerious.getThreshold()) {
									type = 3;
									cost = verySerious.getInfrigement();
								} else if (drivingTime > serious.getThreshold()) {
									type = 2;
									cost = serious.getInfrigement();
								} else {
									cost = minor.getInfrigement();
								}
							} else {
								// Reduced grading compares in-window driving against the reduced
								// thresholds, but the total driving time is what gets stored
								// below.
								if (reducedDriving > reducedVerySerious.getThreshold()) {
									type = 3;
									cost = reducedVerySerious.getInfrigement();
								} else if (reducedDriving > reducedSerious.getThreshold()) {
									type = 2;
									cost = reducedSerious.getInfrigement();
								} else {
									cost = reducedMinor.getInfrigement();
								}
							}
							parent.addInfraction(dateInfraction, hour, getOffencePart(offencePart).getId(),
										drivingTime, type,cost);
							// The second record is a type 0, cost 0 entry holding the interruption
							// counted before the closing rest.
							parent.addInfraction(dateInfraction, hour, getOffencePart(offencePart).getId(),
										interruptionTime - dureeRepos, 0, 0);
						}
						// All counters and both flags are cleared once the interruption completes,
						// whether or not an offence was recorded.
						drivingTime = 0;
						reducedDriving = 0;
						interruptionTime = 0;
						reducedOffence = false;
						offence = false;
						minimum = false;
					}
				} else {
					i++;
				}
			}
		}

	}
	
	/**
	 * get the index of the first rest end
	 * @throws Exception 
	 * @return int
	 */
	public int findFirstRestEnd() throws Exception {		
		// Returns the index just past the rest block that first completes the interruption under
		// the firstInterruption and secondInterruption rules. It returns activities.size() if
		// there is none.
		int dureeInterruption = 0;
		boolean minimum = false;

		ActiviteConducteur activite;
		int i=0, dureeRepos;
		while (i < activities.size()) {
			activite = activities.get(i);
			
			if (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
				dureeRepos = 0;
				//on cumule les activités repos
				while (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
					dureeRepos += activite.getDuree();
					i++;
					// A rest block that reaches the end of the list is still evaluated after the
					// loop.
					if(i == activities.size()) break;
					activite = activities.get(i);
				}

				if (!minimum && dureeRepos >= firstInterruption) {
					dureeInterruption += dureeRepos;
					minimum = true;
				} else if (dureeRepos >= secondInterruption) {
					dureeInterruption += dureeRepos;
				}
				if (dureeInterruption >= interruption) {
					return i;
				}
			} else {
				i++;
			}
		}
		return activities.size();
	}
}
