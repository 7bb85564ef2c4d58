/*
 * Checks a driver's activity list for two things: work stretches that run too long without a
 * break, and days with too much work and too little break time. process reads the thresholds
 * first. findFirstRest then moves the shared cursor indexActiviteCourante past the first rest
 * block longer than DAILY_REST_THRESHOLD, and dayProcess carries on from that position. dayProcess
 * sums work durations and treats each rest block of at least interruption as a break that ends the
 * current stretch. A rest of at least DAILY_REST_THRESHOLD ends the day, and infractions are
 * reported through parent.addInfraction.
 */
package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

public class ContinuousWork extends MasterOffence {

	/**
	 * petite infraction.
	 */
	private OffenceThreshold	minor1					= null;
	/**
	 * Break-time limit for the first row: a closed day is reported under that row only if its
	 * summed breaks are below this value.
	 */
	private int					interruption1			= 0;

	/**
	 * petite infraction.
	 */
	private OffenceThreshold	minor2					= null;
	/**
	 * Break-time limit for the second row, used the same way for days whose work exceeds minor2.
	 */
	private int					interruption2			= 0;

	/**
	 * durée minimale d'une interruption.
	 */
	private int					interruption			= 0;

	private int					TELimite1				= 0;
	private int					ReposMini1				= 0;

	private int					TELimite2				= 0;
	private int					ReposMini2				= 0;

	private int					coupureMiniTE			= 0;

	/**
	 * Cursor into activities, moved forward by findFirstRest, restLength and dayProcess;
	 * dayProcess starts where findFirstRest stopped.
	 */
	private int					indexActiviteCourante	= 0;

	@Override
	public void process() {
		minor1 = Fonctions.getOffenceThreshold( offence, "offence.firstRow", "offence.threshold.minor" );
		interruption1 = Fonctions.getOffenceThreshold( offence, "offence.firstRow", "offence.interruption" ).getThreshold();

		minor2 = Fonctions.getOffenceThreshold( offence, "offence.secondRow", "offence.threshold.minor" );
		interruption2 = Fonctions.getOffenceThreshold( offence, "offence.secondRow", "offence.interruption" ).getThreshold();

		// The minimum break length is read from the second row's settings and applies to both
		// rows.
		interruption = Fonctions.getOffenceThreshold( offence, "offence.secondRow", "offence.threshold.firstInterruption" ).getThreshold();

		findFirstRest();
		dayProcess();
	}

	public void findFirstRest() {
		while( indexActiviteCourante < activities.size() ) {
			final ActiviteConducteur activite = activities.get( indexActiviteCourante );
			TypeActivite act = null;
			try {
				act = TypeActivite.getActivityType( activite.getCleType() );
			}
			catch( final Exception ex ) {
				System.err.println( "#DailyWork.process# unable to find TypeActivite " + activite.getCleType() );
				if( Transport.debug >= 1 ) {
					ex.printStackTrace();
				}
				indexActiviteCourante++;
				continue;
			}

			// restLength sums this and the following rest activities and leaves the cursor on the
			// first non-rest one. On a long enough rest the scan returns there; otherwise the
			// increment below steps one past it.
			if( act.isRest() ) {
				if( restLength() > DAILY_REST_THRESHOLD ) {
					return;
				}
			}
			indexActiviteCourante++;
		}
	}

	/**
	 * Calculate the Rest length of the current rest time
	 * 
	 * @return rest time duration by adding each rest period
	 */
	public int restLength() {
		int restLength = 0;
		TypeActivite act = null;
		while( ( indexActiviteCourante <= activities.size() - 1 ) ) {
			try {
				act = TypeActivite.getActivityType( activities.get( indexActiviteCourante ).getCleType() );
			}
			catch( final Exception ex ) {
				System.err.println( "#DailyWork.process# unable to find TypeActivite " + activities.get( indexActiviteCourante ).getCleType() );
				if( Transport.debug >= 1 ) {
					ex.printStackTrace();
				}
				// An unknown type ends the sum early and leaves the cursor on that activity.
				return restLength;
			}
			if( act.isRest() ) {
				restLength += activities.get( indexActiviteCourante ).getDuree(); // On additionne chaque tranche de repos
				indexActiviteCourante++;
			}
			else {
				return restLength;
			}
		}
		return restLength;
	}

	public void dayProcess() {
		TypeActivite act = null;
		int totalInterruptionTime = 0;
		int totalWorkTime = 0;
		int uninterruptedWorkTime = 0;
		ActiviteConducteur first = null;

		while( indexActiviteCourante < activities.size() ) {
			ActiviteConducteur activite = activities.get( indexActiviteCourante );

			try {
				act = TypeActivite.getActivityType( activite.getCleType() );
			}
			catch( final Exception ex ) {
				System.err.println( "#DailyWork.process# unable to find TypeActivite " + activite.getCleType() );
				if( Transport.debug >= 1 ) {
					ex.printStackTrace();
				}
				indexActiviteCourante++;
				continue;
			}

			// Each activity that Fonctions.isActiv counts as work adds to both the day's total and
			// the current stretch; first keeps where the day's work began.
			if( Fonctions.isActiv( act.getCle() ) ) {
				if( first == null ) {
					TimsLogger.debug( "#ContinuousWork.checkOffence() new at " + activite.getDateJour() );
					first = activite;
				}
				totalWorkTime += activite.getDuree();

				uninterruptedWorkTime += activite.getDuree();
				TimsLogger.debug( "#ContinuousWork.checkOffence() +" + activite.getDuree() + " (" + totalWorkTime + " " + uninterruptedWorkTime + ")" );
			}
			else if( act.isRest() ) {
				// This is the inherited overload taking a start index, which is not given the
				// cursor to move. The loop below skips the block, and the decrement offsets the
				// increment at the bottom so the next pass reads the activity after the rest.
				int restTime = restLength( indexActiviteCourante );
				while( indexActiviteCourante < activities.size() && activities.get( indexActiviteCourante ).isRest() ) {
					indexActiviteCourante++;
				}
				indexActiviteCourante--;

				// A rest shorter than interruption changes nothing, so work on both sides of it
				// stays one stretch and the rest is not counted as break time.
				if( restTime >= interruption ) {
					TimsLogger.debug( "#ContinuousWork.checkOffence() RAZ interruption " + restTime );
					// the daily rest that closes the day is no interruption of its work
					if( restTime < DAILY_REST_THRESHOLD )
						totalInterruptionTime += restTime;

					if( uninterruptedWorkTime > minor1.getThreshold() ) {
						TimsLogger.debug( "#ContinuousWork.checkOffence() add continuousWork offence => " + activite.getDateJour() + " : "
								+ ( activite.getHeureFin() - ( uninterruptedWorkTime - minor1.getThreshold() ) ) );

						String date = activite.getDateJour();
						final int exceedingWork = uninterruptedWorkTime - minor1.getThreshold();
						// The offence time is the rest's start minus the excess, in minutes. For
						// example, a stretch of 300 with a threshold of 270 and a rest starting at
						// 20 gives -10, which wraps to 1430 on the previous date.
						int hour = activite.getHeureDebut() - exceedingWork;
						if( hour < 0 ) {
							hour += 24 * 60;
							date = ConversionTime.addHeureBDD( date, -24 );
						}
						parent.addInfraction( date, hour, getOffencePart( "offence.firstRow" ).getId(), uninterruptedWorkTime, 1,
								minor1.getInfrigement() );
					}
					// Any long enough break restarts the stretch count, whether or not an offence
					// was recorded.
					uninterruptedWorkTime = 0;

					if( restTime >= DAILY_REST_THRESHOLD ) {
						TimsLogger.debug( "#ContinuousWork.checkOffence() RAZ day " + restTime );
						// The second row is tested first, and a day above minor2 that had enough
						// breaks is not tested against the first row. Each reported day gives two
						// records: the work total with severity 1 and its cost, then the break
						// total with 0 and 0.
						if( totalWorkTime > minor2.getThreshold() ) {
							if( totalInterruptionTime < interruption2 ) {

								TimsLogger.debug( "#ContinuousWork.checkOffence() add totalWork offence => " + first.getDateJour() + " : " + first.getHeureDebut() );

								parent.addInfraction( first.getDateJour(), first.getHeureDebut(), getOffencePart( "offence.secondRow" ).getId(), totalWorkTime, 1,
										minor2.getInfrigement() );
								parent.addInfraction( first.getDateJour(), first.getHeureDebut(), getOffencePart( "offence.secondRow" ).getId(), totalInterruptionTime, 0, 0 );
							}
						}
						else if( totalWorkTime > minor1.getThreshold() ) {
							if( totalInterruptionTime < interruption1 ) {
								TimsLogger.debug( "#ContinuousWork.checkOffence() add offence => " + first.getDateJour() + " : " + first.getHeureDebut() );
								parent.addInfraction( first.getDateJour(), first.getHeureDebut(), getOffencePart( "offence.firstRow" ).getId(), totalWorkTime, 1,
										minor1.getInfrigement() );
								parent.addInfraction( first.getDateJour(), first.getHeureDebut(), getOffencePart( "offence.firstRow" ).getId(), totalInterruptionTime, 0, 0 );
							}
						}
						// Clearing first lets the next work activity start a new day.
						totalInterruptionTime = 0;
						totalWorkTime = 0;
						first = null;
					}
				}
			}
			indexActiviteCourante++;
		}
	}
}
