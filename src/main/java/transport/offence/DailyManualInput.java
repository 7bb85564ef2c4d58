/*
 * Flags days in which too much time was logged as activity type 7 inside rest blocks. The
 * restLength override sums a rest block and adds its type-7 part to the shared unkAmount, so each
 * block must be measured only once. process loads the single threshold, and findFirstRest skips to
 * the first rest longer than DAILY_REST_THRESHOLD. dayProcess then checks unkAmount after each
 * rest block and reports at most one infraction per day.
 */
package transport.offence;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

public class DailyManualInput extends MasterOffence {
	/**
	 * seuil maxUnknown.
	 */
	private OffenceThreshold	maxUnknown				= null;

	private int					indexActiviteCourante	= 0;
	/**
	 * Type-7 time of the current day, added by restLength and cleared at each day end.
	 */
	private int					unkAmount				= 0;

	@Override
	public void process() throws Exception {
		final String threshold = "offence.threshold";
		final String offencePart = "offence.basic";
		maxUnknown = Fonctions.getOffenceThreshold( offence, offencePart, threshold );

		TimsLogger.verbose( "#DMI.process()# " + activities.size() + " activit\u00e9s. maxUnknown " + maxUnknown );

		findFirstRest();
		dayProcess();
	}

	/**
	 * Skip activities up to the end of the first daily rest
	 *
	 * @throws Exception
	 */
	public void findFirstRest() throws Exception {
		while( indexActiviteCourante < activities.size() ) {
			final ActiviteConducteur activite = activities.get( indexActiviteCourante );
			if( TypeActivite.getActivityType( activite.getCleType() ).isRest() ) {
				final int rest = restLength( indexActiviteCourante );
				indexActiviteCourante = endRestIndex( indexActiviteCourante );
				if( rest > DAILY_REST_THRESHOLD ) {
					return;
				}

				// Only shorter rests are cleared here. The return above comes first, so type-7
				// time inside the long rest stays counted for the first day.
				unkAmount = 0;
			}
			indexActiviteCourante++;
		}
	}

	public void dayProcess() throws Exception {
		boolean dayAdded = false;

		while( indexActiviteCourante < activities.size() ) {
			final ActiviteConducteur activite = activities.get( indexActiviteCourante );

			if( TypeActivite.getActivityType( activite.getCleType() ).isRest() ) {
				final int repos = restLength( indexActiviteCourante );

				indexActiviteCourante = endRestIndex( indexActiviteCourante );

				// This check runs after each rest block, so the report comes at the block where
				// the sum reaches the threshold. With a threshold of 60, blocks holding 40 and
				// then 30 give 70 and one record with that amount, dated at the activity at
				// endRestIndex. dayAdded blocks further records that day.
				if( unkAmount >= maxUnknown.getThreshold() && indexActiviteCourante < activities.size() && !dayAdded ) {
					TimsLogger.verbose( "#DMI.dayProcess()# " + activities.get( indexActiviteCourante ).getDateJour() + " : " + unkAmount + " *offence*" );
					final String offencePart = "offence.basic";
					final ActiviteConducteur tmp = activities.get( indexActiviteCourante );
					TimsLogger.verbose( "#DMI.checkOffence() add offence => " + tmp.getDateJour() + " : " + tmp.getHeureDebut() );
					parent.addInfraction( tmp.getDateJour(), tmp.getHeureDebut(), getOffencePart( offencePart ).getId(), unkAmount, 3,
							maxUnknown.getInfrigement() );

					dayAdded = true;
				}

				// A daily rest, or reaching the last activity, ends the day and clears both the
				// count and the flag.
				if( repos >= DAILY_REST_THRESHOLD || indexActiviteCourante == activities.size() - 1 ) {
					if( indexActiviteCourante < activities.size() - 1 ) {
						final ActiviteConducteur tmp = activities.get( indexActiviteCourante );
						TimsLogger.verbose( "#DMI.dayProcess()# " + tmp.getDateJour() + " : reinitialisation" );
					}
					dayAdded = false;
					unkAmount = 0;
				}
			}
			indexActiviteCourante++;
		}
	}

	/**
	 * Sums a rest block as the inherited method does, but also adds its type-7 time to unkAmount.
	 * The start index must lie within activities, since it is read before the loop test.
	 */
	@Override
	public int restLength( int offsetWeeklyRestBegin ) {
		int toReturn = 0;
		ActiviteConducteur activite = activities.get( offsetWeeklyRestBegin );
		while( offsetWeeklyRestBegin < activities.size() ) {
			try {
				// Consecutive rest activities are summed until the first non-rest one. An activity
				// whose type cannot be found is skipped without ending the block.
				if( TypeActivite.getActivityType( activite.getCleType() ).isRest() ) {
					toReturn += activite.getDuree();

					// activité de type inconnu
					if( activite.getCleType() == 7 ) {
						unkAmount += activite.getDuree();
					}
				}
				else {
					return toReturn;
				}
			}
			catch( final Exception ex ) {
				System.err.println( "#DailyManualInput.restLength# unable to find TypeActivite " + activite.getCleType() );
				if( Transport.debug >= 1 ) {
					ex.printStackTrace();
				}
			}
			offsetWeeklyRestBegin++;
			if( offsetWeeklyRestBegin < activities.size() ) {
				activite = activities.get( offsetWeeklyRestBegin );
			}
		}
		return toReturn;
	}
}
