package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * this class handle offences about weekly work
 */
public class WeeklyWork extends MasterOffence {

  // the weekly work list
  private Vector<Integer> weeklyWork; // list of weekly activities length

  private Vector<String> jour; // list of weekly activities begin

  /**
   * calculate the offences concerning Weekly Work: sums the paid work of each
   * week and checks it against the threshold of the driver type.
   *
   * @throws Exception
   */
  @Override
  public void process() throws Exception {
    // find the first full week
    int beginOffset = findFirstFullWeek();

    int workAmount = 0; // the amount of work in the week

    if (beginOffset == 0) {
      TimsLogger.debug("#WeeklyDriving.process()# no full week found");
    }

    weeklyWork = new Vector<>();
    jour = new Vector<>();

    if (activities.size() == 0) {
      return;
    }

    // jour and weeklyWork stay aligned by index: one start date per week total.
    jour.add(activities.get(beginOffset).getDateJour());
    int currentWeek = ConversionTime.getWeek(activities.get(beginOffset).getDateJour(),
        "yyyy-MM-dd");
    // the loop of week
    for (int x = beginOffset; x < activities.size(); x++) {
      ActiviteConducteur activity = activities.get(x);

      // when a new week begins, store the work of the previous one
      int activityWeek = ConversionTime.getWeek(activity.getDateJour(), "yyyy-MM-dd");
      // A change in week number closes a week, so a week with no activities produces no entry.
      if (activityWeek != currentWeek) {
        TimsLogger.verbose(new StringBuilder("#end ").append(workAmount).toString());
        weeklyWork.add(workAmount);
        workAmount = 0;

        jour.add(activity.getDateJour());

        TimsLogger.verbose(new StringBuilder("#WeeklyWork.checkOffence# begin ").append(activity.getDateJour()).toString());

        currentWeek = activityWeek;
      }

      // only paid activities count as work
      if (TypeActivite.getActivityType(activity.getCleType()).getPaidPercentage() != 0)
      {
        workAmount = workAmount + activity.getDuree();
      }
    }// end for()
    // Stores the last week, which may be incomplete.
    weeklyWork.add(workAmount);

    checkOffence();
  }

  /**
   * Identify the offset of the first activity of the first full week.
   *
   * @return the offset of the first activity of the week in the activity table, or 0.
   */
  public int findFirstFullWeek() {
    int week = 0;
    if (activities.size() != 0) {
      week = ConversionTime.getWeek(ConversionTime.addDay(activities.get(0).getDateJour(), "yyyy-MM-dd", -1), "yyyy-MM-dd");
    }
    for (int x = 0; x < activities.size(); x++) {
      // The first activity whose week differs from the day before the first activity's starts the
      // first full week, the first activity itself when it falls on a Monday; 0 also means all
      // activities fall in one week or there are none.
      if (week != ConversionTime.getWeek(activities.get(x).getDateJour(), "yyyy-MM-dd")) {
        return x;
      }
    }
    return 0;
  }

  /**
   * check the length of the weekly period of work here.
   */
  public void checkOffence() {
    OffenceThreshold threshold;
    // Driver type 1 uses the GR threshold, type 2 ZC, any other ME.
    if (driver.getCleTypeConducteur() == 1) {
      threshold = Fonctions.getOffenceThreshold(offence, "offence.basic",
          "offence.threshold.GR");
    } else if (driver.getCleTypeConducteur() == 2) {
      threshold = Fonctions.getOffenceThreshold(offence, "offence.basic",
          "offence.threshold.ZC");
    } else {
      threshold = Fonctions.getOffenceThreshold(offence, "offence.basic",
          "offence.threshold.ME");
    }

    TimsLogger.debug(new StringBuilder("#WeeklyWork.checkOffence# ").append(weeklyWork.size()).append(" s\u00e9quences \u00e0 v\u00e9rifier").toString());

    for (int x = 0; x < weeklyWork.size(); x++) {
      TimsLogger.debug(new StringBuilder("#WeeklyWork.checkOffence# ").append(threshold).append(" ").append(weeklyWork.get(x)).toString());
      if (weeklyWork.get(x) > threshold.getThreshold()) {
        // Offset to the day after the week's end, assuming getDayOfWeek gives 1 for Monday through
        // 7 for Sunday; for a Wednesday (3) this is 5 days on, the next Monday.
        int day = 8 - ConversionTime.getDayOfWeek(jour.get(x), "yyyy-MM-dd", false);
        String sDay = ConversionTime.addDay(jour.get(x), "yyyy-MM-dd", day);
        TimsLogger.verbose(new StringBuilder("#weeklyWork.checkOffence() add offence => ").append(sDay).append(" : 0").toString());
        // Weekly work offences are always graded 1 and dated at hour 0.
        parent.addInfraction(sDay, 0, getOffencePart("offence.basic").getId(),
            weeklyWork.get(x), 1, threshold.getInfrigement());
      }
    } // end for
  } // end checkOffense
}
