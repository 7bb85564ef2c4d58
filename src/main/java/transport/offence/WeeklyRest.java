package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * this class handle the verification of all matters concerning the weekly rest
 * threshold.
 *
 */
public class WeeklyRest extends MasterOffence {

  // les seuils des infractions. bases
  private OffenceThreshold minor = null;

  private OffenceThreshold serious = null;

  private OffenceThreshold verySerious = null;

  // les seuils des infractions. repos réduits
  private OffenceThreshold reducedMinor = null;

  private OffenceThreshold reducedSerious = null;

  private OffenceThreshold reducedVerySerious = null;

  /**
   * calculate the offence regarding weekly rest.
   */
  @Override
  public void process() {
    minor = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.minor");

    serious = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.serious");

    verySerious = Fonctions.getOffenceThreshold(offence, "offence.basic", "offence.threshold.verySerious");

    reducedMinor = Fonctions.getOffenceThreshold(offence, "offence.reduced", "offence.threshold.minor");

    reducedSerious = Fonctions.getOffenceThreshold(offence, "offence.reduced", "offence.threshold.serious");

    reducedVerySerious = Fonctions.getOffenceThreshold(offence, "offence.reduced", "offence.threshold.verySerious");

    // Only the minor thresholds are checked here; getRestType needs both, so a missing one ends
    // the calculation with no offence recorded.
    if (minor == null || reducedMinor == null) {
      System.err.println("#WeeklyRest.process# unable to retrieve threshold");
      return;
    }

    // get the index of the first weekly rest
    int x;
    // Scans for the first rest whose length classifies as a normal weekly rest (type 3); shorter
    // rests are skipped whole by jumping to their end index.
    for (x = 0; x < activities.size(); x++) {
      ActiviteConducteur activite = activities.get(x);
      try {
        if (TypeActivite.getActivityType(activite.getCleType())
            .isRest()) { // the activity is a rest
                         // check the type of rest:
          if (getRestType(restLength(x)) == 3)
            break; // we have the index we search
          // The loop's own x++ then moves one past the index endRestIndex returns.
          x = endRestIndex(x);// jump this rest
        }
      } catch (Exception ex) {
        System.err.println(
            new StringBuilder("#WeeklyRest.process# unable to fin TypeActivite ").append(activite.getCleType()).toString());
        if (Transport.debug >= 1)
          ex.printStackTrace();
      }
    }
    // Also true when the loop ran off the end with no type 3 rest; a rest starting on the last
    // activity is treated as not found too.
    if (x >= activities.size() - 1) // only the activity of end format is after
                                    // the index: end the process
    {
      TimsLogger.debug("#WeeklyRest.process# Aucune p\u00e9riode de repos hebdomadaire n'a \u00e9t\u00e9 trouv\u00e9");
      return;
    }

    TimsLogger.debug(
        new StringBuilder("#WeeklyRest.process# start at ").append(activities.get(x).getDateJour()).append(" ").append(activities.get(x).getHeureDebut()).toString());
    checkOffense(x);
  }

  /**
   * check the offence for the weekly rest at the specified index.
   *
   * @param offsetWeeklyRestBegin
   */
  public void checkOffense(int offsetWeeklyRestBegin) {
    // Recursive calls may pass activities.size() when findNextWeeklyRest finds nothing.
    if (offsetWeeklyRestBegin >= activities.size()) {
      TimsLogger.debug("#WeeklyRest.checkOffense()# On est apr\u00e8s la derni\u00e8re activit\u00e9, c'est pas logique tout ca.... ");
      return;
    }

    boolean isReduct = false;

    // Length is taken before the offset is moved past the rest, so it measures the rest that opens
    // this period.
    int weeklyRest = restLength(offsetWeeklyRestBegin); // the total length of the weekly rest

    // get informations about the RH
    int nbAct = activities.size();

    if (Transport.debug >= 1) {
      TimsLogger.debug(new StringBuilder("#WeeklyRest.checkOffense()# new RH at ").append(activities.get(offsetWeeklyRestBegin).getDateJour()).append(" ")
          .append(ConversionTime.heureIntToString(activities.get(offsetWeeklyRestBegin).getHeureDebut(), "h")).append(" (")
          .append(offsetWeeklyRestBegin).append(") = ").append(weeklyRest).toString());
    }

    // define the offset of the activity immediatly after the RH
    offsetWeeklyRestBegin = endRestIndex(offsetWeeklyRestBegin);
    // A rest that runs to the last activity leaves no period to check after it.
    if (offsetWeeklyRestBegin >= activities.size()) {
      TimsLogger.debug("#WeeklyRest.checkOffense()# On fini par un repos hebdo.... ");
      return;
    }

    ActiviteConducteur activity = activities.get(offsetWeeklyRestBegin);

    String dateDebut = activity.getDateJour(); // define the day of the end of the weekly
                                               // rest

    // the period ends 6 days after the end of the rest
    String dateLimite = ConversionTime.addDay(activity.getDateJour(), "yyyy-MM-dd", 6);

    int heureLimite = activity.getHeureDebut();

    activity = activities.get(offsetWeeklyRestBegin);

    // check if this rest is a reduced rest.
    if (weeklyRest < minor.getThreshold()) {
      TimsLogger.debug("#WeeklyRest.checkOffense()# Repos r\u00e9duit");
      isReduct = true;
    }

    int maxWeeklyRest = 0; // the max weekly rest length
    int offsetMaxWeeklyRest = 0; // the offset of the max weekly rest

    TimsLogger.debug(new StringBuilder("#WeeklyRest.checkOffense()# On calcul le prochain RH \u00e0 partir de (").append(offsetWeeklyRestBegin).append(") ").append(dateDebut)
        .append(" ").append(heureLimite).append("jusqu'\u00e0 ").append(dateLimite).toString());

    // search from this activity to the end of the period
    while (offsetWeeklyRestBegin < nbAct - 1) // test fin des activités
    {
      try {
        if (TypeActivite.getActivityType(activity.getCleType())
            .isRest()) // we only cumulate activity rest.
        {
          int rest = restLength(offsetWeeklyRestBegin);

          TimsLogger.debug(new StringBuilder("#WeeklyRest.checkOffense()# Rest detected on ").append(activity.getDateJour()).append(" ")
              .append(activity.getHeureDebut()).append(" length = ").append(rest).append(". Replace ? ")
              .append(rest > maxWeeklyRest).append(" || ").append(getRestType(rest) >= 2).append(" && ")
              .append(getRestType(rest) == maxWeeklyRest)
              .toString());

          // keep the rest if it is longer than the other one.
          if ((rest > maxWeeklyRest)
              || (getRestType(rest) >= 2 && getRestType(rest) == getRestType(maxWeeklyRest))) {
            // effectively replace the max length of rest
            maxWeeklyRest = rest;
            // save the offset of the max rest
            offsetMaxWeeklyRest = offsetWeeklyRestBegin;
          }

          // go to the end of the rest
          offsetWeeklyRestBegin = endRestIndex(offsetWeeklyRestBegin);
        } else // this activity is not a rest. go after this activity
        {
          offsetWeeklyRestBegin++;
        }

        // test if the index is still in the range of activity (end of the
        // activity)
        if (offsetWeeklyRestBegin >= nbAct) {
          TimsLogger.debug("#WeeklyRest.checkOffense()# Last activity reached. stop calculation");
          return;
        }

        // go to the next activity
        activity = activities.get(offsetWeeklyRestBegin);

        // if this new activity is after the end of the period, check the
        // rests found in the period; otherwise go on searching
        if ((activity.getDateJour().substring(0, 10).compareTo(dateLimite) >= 0)
            && ((activity.getHeureDebut() > heureLimite) || (activity.getDateJour().substring(0, 10).compareTo(dateLimite) > 0)))
        {
          TimsLogger.debug(new StringBuilder("#WeeklyRest.checkOffense()# End period : on est au ").append(activity.getDateJour()).append(" ")
              .append(activity.getHeureDebut()).append(" maxRest = ").append(maxWeeklyRest).append(" since ")
              .append(activities.get(offsetMaxWeeklyRest).getDateJour()).append(" ")
              .append(activities.get(offsetMaxWeeklyRest).getHeureDebut()).append(" : offsetWeeklyRestBegin = ")
              .append(offsetWeeklyRestBegin).append(" of ").append(nbAct).toString());

          // A maximum below the reduced threshold means no weekly rest was taken in the window.
          if (getRestType(maxWeeklyRest) != 3
              && getRestType(maxWeeklyRest) != 2) {
            // no rest found
            // check the gravity of the infraction
            int type = 1;
            int cost = minor.getInfrigement();
            // The shorter the best rest found, the higher the grade; the very serious test comes
            // first because it takes precedence.
            if (maxWeeklyRest < verySerious.getThreshold()) {
              cost = verySerious.getInfrigement();
              type = 3;
            } else if (maxWeeklyRest < serious.getThreshold()) {
              cost = serious.getInfrigement();
              type = 2;
            }

            // add the end of period as an infraction
            TimsLogger.verbose(
                new StringBuilder("#WeeklyRest.checkOffence() add offence => ").append(activity.getDateJour()).append(" : ").append(activity.getHeureDebut()).toString());
            parent.addInfraction(activity.getDateJour(), activity.getHeureDebut(),
                getOffencePart("offence.basic").getId(), maxWeeklyRest, type, cost);
            // set the next search offset
            offsetMaxWeeklyRest = findNextWeeklyRest(offsetWeeklyRestBegin);
            TimsLogger.debug(new StringBuilder("#WeeklyRest.checkOffense()# NO RH FOUND. GENERATING INFRACTION. RESTART AT NEW RH ON ")
                .append(offsetMaxWeeklyRest).toString());

            if (offsetMaxWeeklyRest >= nbAct) {
              TimsLogger.debug("#WeeklyRest.checkOffense()# Last activity reached. no new RH after infraction. stop calculation");
              return;
            }
          } else if (isReduct && getRestType(maxWeeklyRest) == 2) {
            // the previous rest and this one are both reduced: generate infraction
            TimsLogger.debug("#WeeklyRest.checkOffense()# 2 REDUCED RH FOUND. GENERATING INFRACTION");

            // check the gravity of the infraction
            int type = 1;
            int cost = reducedMinor.getInfrigement();
            // Graded as in the basic case, on the reduced thresholds.
            if (maxWeeklyRest < reducedVerySerious.getThreshold()) {
              cost = reducedVerySerious.getInfrigement();
              type = 3;
            } else if (maxWeeklyRest < reducedSerious.getThreshold()) {
              cost = reducedSerious.getInfrigement();
              type = 2;
            }

            // add the end of period as an infraction
            TimsLogger.verbose(
                new StringBuilder("#WeeklyRest.checkOffence() add offence => ").append(activity.getDateJour()).append(" : ").append(activity.getHeureDebut()).toString());
            parent.addInfraction(activity.getDateJour(), activity.getHeureDebut(),
                getOffencePart("offence.reduced").getId(), maxWeeklyRest, type, cost);
          } // end of calcul on the current period

          // relauch the algorithm to check a new hebdo rest
          TimsLogger.debug(new StringBuilder("#WeeklyRest.checkOffense()# on lance un nouveau calcul \u00e0 l'offset ").append(offsetMaxWeeklyRest).toString());
          // Recursion restarts from the longest rest in the window, or from the next normal rest
          // after an infraction; break leaves this level once that call returns.
          checkOffense(offsetMaxWeeklyRest);
          break;
        }
      } catch (Exception e) {
        System.err.println("#WeeklyRest.checkOffense# an error has occured during calculation");
        if (Transport.debug >= 1) {
          e.printStackTrace();
        }
        // go after this activity
        offsetWeeklyRestBegin++;
        if (offsetWeeklyRestBegin < nbAct) {
          activity = activities.get(offsetWeeklyRestBegin);
        }
      }

    } // finish this periode

  }// end checkOffense()

  /**
   * Detect the type of the weekly rest. type is 0 = no rest, 1 = daily rest,
   * 2 = reduced rest, 3 = normal rest
   *
   * @param length
   *          the length of the weekly rest in minutes
   * @return the type of weeklyRest
   */
  public int getRestType(int length) {
    // Over 7 hours (420 minutes) and up to the reduced minor threshold is a daily rest; 420
    // minutes or less is type 0.
    if (length > 420 && length <= reducedMinor.getThreshold())// 7h < repos
    {
      return 1;
    }

    // Reduced covers the open range between the two minor thresholds; exactly the basic minor
    // threshold is already normal.
    if (length > reducedMinor.getThreshold()) {
      if (length < minor.getThreshold()) {
        return 2; // repos réduit
      } else {
        return 3; // repos normal
      }
    }
    // this is no type of rest
    return 0;
  }

  /**
   * find the next normal weekly rest and return the offset of its first
   * activity. If no rest can be found, return the number of activities.
   *
   * @param offsetSearchBegin
   *          the offset where to search.
   * @return the offset of the next rest.
   */
  public int findNextWeeklyRest(int offsetSearchBegin) {
    // Only a normal rest (type 3) matches; reduced rests are passed over.
    for (; offsetSearchBegin < activities.size(); offsetSearchBegin++) {
      ActiviteConducteur activite = activities.get(offsetSearchBegin);
      try {
        if (TypeActivite.getActivityType(activite.getCleType())
            .isRest()) { // the activity is a rest
                         // check the type of rest:
          int restLength = restLength(offsetSearchBegin);
          if (getRestType(restLength) == 3) {
            return offsetSearchBegin; // we have the index we search
          }
        }
      } catch (Exception ex) {
        System.err.println(
            new StringBuilder("#WeeklyRest.findNextWeeklyRest# unable to find TypeActivite ").append(activite.getCleType()).toString());
        if (Transport.debug >= 1)
          ex.printStackTrace();
      }
    }
    // not found, return the end of the activities
    return offsetSearchBegin;
  }

}
