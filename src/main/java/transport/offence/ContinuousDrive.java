/*
 * Detects continuous-driving offences in the activity list supplied through MasterOffence for one
 * driver. process first loads the thresholds, then skips to the end of the first complete
 * interruption and sums driving until a later interruption is complete. When that happens, any
 * crossing of the minor limit is graded and reported through parent.addInfraction.
 * findFirstInterruptionEnd reads the interruption fields, so it only gives meaningful results once
 * process has loaded them.
 */
package transport.offence;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 This class compute a continuous drive offence
 */
public class ContinuousDrive extends MasterOffence {

    /**
     * Severity levels of the basic part; each one gives a driving limit and an infringement cost.
     */
    private OffenceThreshold minor = null;
    private OffenceThreshold serious = null;
    private OffenceThreshold verySerious = null;

    /**
     * Interruption rules: a period closes when counted rests reach interruption. The first counted
     * rest must last at least firstInterruption, and each later one at least secondInterruption.
     */
    private int interruption = 0;
    private int firstInterruption = 0;
    private int secondInterruption = 0;

    @Override
    public void process() throws Exception {
        minor = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.minor");
        serious = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.serious");
        verySerious = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.verySerious");

        interruption = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.interruption").getThreshold();
        firstInterruption = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.firstInterruption").getThreshold();
        secondInterruption = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.secondInterruption").getThreshold();

        int dureeInterruption = 0;
        int dureeConduite = 0;
        boolean infractionTrouve = false;
        String dateInfraction = null;
        int hour = 0;
        boolean minimum = false;
        // Set by driving, so rests are only counted once there has been driving since the last
        // period closed.
        boolean pendingPeriod = false;

        ActiviteConducteur activite;
        int dureeRepos;

        // Counting starts just after a complete interruption. If the list has none,
        // activities.size() comes back and the loop never runs.
        int i = findFirstInterruptionEnd();
        while (i < activities.size()) {
            activite = activities.get(i);

            if (activite.getDescription().equals("CONDUITE")) {
                pendingPeriod = true;
                dureeConduite += activite.getDuree();

                // The hour is the moment the limit was crossed. For example, with a limit of 270,
                // a total of 300 after an activity ending at 600 gives 600 - (300 - 270) = 570. It
                // is recorded once per period.
                if (dureeConduite > minor.getThreshold() && !infractionTrouve) {
                    infractionTrouve = true;
                    dateInfraction = activite.getDateJour();
                    hour = activite.getHeureFin() - (dureeConduite - minor.getThreshold());
                }
                i++;
            } else {
                // getActivityType is not caught here, so an unknown type ends process with an
                // exception.
                if (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
                    //on accumule les activités repos
                    dureeRepos = restLength(i);
                    //on calcule la fin de l'activité repos
                    i = endRestIndex(i);
                    // Example with firstInterruption 15, secondInterruption 30 and interruption
                    // 45: a rest of 10 adds nothing, 15 sets minimum, then 30 brings the total to
                    // 45 and closes the period.
                    if (pendingPeriod) {
                        if (!minimum && dureeRepos >= firstInterruption) {
                            dureeInterruption += dureeRepos;
                            minimum = true;
                        } else if (dureeRepos >= secondInterruption) {
                            dureeInterruption += dureeRepos;
                        }
                        if (dureeInterruption >= interruption) {
                            if (infractionTrouve) {
                                // The grade uses strict comparisons, very serious first. With
                                // serious 300 and very serious 330, a total of 310 gives type 2
                                // and 331 gives type 3.
                                int type = 1;
                                int cost = minor.getInfrigement();
                                if (dureeConduite > verySerious.getThreshold()) {
                                    type = 3;
                                    cost = verySerious.getInfrigement();
                                } else if (dureeConduite > serious.getThreshold()) {
                                    type = 2;
                                    cost = serious.getInfrigement();
                                }
                                TimsLogger.verbose("#ContinuousDrive.checkOffence() add offence => " + dateInfraction + " : " + hour);

                                // Two records are made: the graded driving total, then a type 0,
                                // cost 0 entry that holds the interruption counted before the
                                // closing rest. addInfraction skips an offence that is already
                                // stored with the same threshold.
                                parent.addInfraction(dateInfraction, hour, getOffencePart("offence.basic").getId(), dureeConduite, type, cost);
                                parent.addInfraction(dateInfraction, hour, getOffencePart("offence.basic").getId(), dureeInterruption - dureeRepos, 0, 0);
                            }
                            // The reset happens whether or not an offence was found, so each
                            // period starts from zero.
                            dureeConduite = 0;
                            dureeInterruption = 0;
                            infractionTrouve = false;
                            minimum = false;
                            pendingPeriod = false;
                        }
                    }
                } else {
                    // Other non-driving activities neither add driving nor break up a rest
                    // sequence.
                    i++;
                }
            }
        }

    }

    /**
     * get the index following the end of the first complete interruption
     * @return int
     */
    public int findFirstInterruptionEnd() {

        // Applies the same interruption rules as process, but to every rest from the start of the
        // list. It returns the index just past the rest block that completes the interruption.
        int dureeInterruption = 0;
        boolean minimum = false;

        ActiviteConducteur activite;
        int i = 0, dureeRepos;
        while (i < activities.size()) {
            activite = activities.get(i);
            try {
                if (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
                    dureeRepos = 0;
                    //on accumule les activités repos
                    while (TypeActivite.getActivityType(activite.getCleType()).isRest()) {
                        dureeRepos += activite.getDuree();
                        i++;
                        // A rest block that runs to the end of the list stops here, and it is
                        // still evaluated below.
                        if (i == activities.size()) {
                            break;
                        }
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
            } catch (Exception ex) {
                // An unknown activity type is skipped by moving i to the next element.
                System.err.println("#ContinuousDrive.findFirstInterruptionEnd# unable to find TypeActivite " + activities.get(i).getCleType());
                // The failing element is skipped, so one bad type does not stop the scan.
                i++;
                if (Transport.debug >= 1) {
                    ex.printStackTrace();
                }
            }
        }
        return activities.size();

    }
}
