/*
 * Finds days with too much driving, allowing a number of extended days per week. process loads the
 * plain and extended thresholds and the weekly day count, skips to the end of the first rest
 * longer than DAILY_REST_THRESHOLD, then runs dayProcess and checkOffence in that order.
 * dayProcess cuts the remaining activities into days, each closed by a daily rest or by the last
 * activity. It stores one entry per day in four parallel vectors: driving time, date, start hour
 * and closing rest. checkOffence reads those entries, counts tolerated days per week and grades
 * each offence as severity 1, 2 or 3 from the matching threshold set.
 */
package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class DailyDrive extends MasterOffence {

	/**
	 * petite infraction.
	 */
	private OffenceThreshold	minor						= null;
	/**
	 * grande infraction.
	 */
	private OffenceThreshold	serious						= null;
	/**
	 * tres grande infraction.
	 */
	private OffenceThreshold	verySerious					= null;
	/**
	 * petite infraction si jours tolérés.
	 */
	private OffenceThreshold	tolerateMinor				= null;
	/**
	 * grande infraction si jours tolérés.
	 */
	private OffenceThreshold	tolerateSerious				= null;
	/**
	 * tres grande infraction si jours tolérés.
	 */
	private OffenceThreshold	tolerateVerySerious			= null;

	/**
	 * How many days per week may be judged against the extended thresholds instead of the plain
	 * ones.
	 */
	private int					tolerateDayCount			= 0;

	private int					indexActiviteCourante		= 0;

	/**
	 * Parallel per-day lists built by dayProcess and read by checkOffence at the same index; they
	 * stay null until dayProcess runs.
	 */
	Vector<Integer>				driving						= null;
	Vector<String>				date						= null;
	Vector<Integer>				hours						= null;
	Vector<Integer>				rest						= null;

	@Override
	public void process() throws Exception {
		minor = Fonctions.getOffenceThreshold( offence, "offence.dd.unextended", "offence.threshold.minor" );
		serious = Fonctions.getOffenceThreshold( offence, "offence.dd.unextended", "offence.threshold.serious" );
		verySerious = Fonctions.getOffenceThreshold( offence, "offence.dd.unextended", "offence.threshold.verySerious" );

		tolerateMinor = Fonctions.getOffenceThreshold( offence, "offence.dd.extended", "offence.threshold.minor" );
		tolerateSerious = Fonctions.getOffenceThreshold( offence, "offence.dd.extended", "offence.threshold.serious" );
		tolerateVerySerious = Fonctions.getOffenceThreshold( offence, "offence.dd.extended", "offence.threshold.verySerious" );

		tolerateDayCount = Fonctions.getOffenceThreshold( offence, "offence.dd.extended", "offence.threshold.dayCount" ).getThreshold();

		findFirstRest();
		dayProcess();
		checkOffence();
	}

	public void findFirstRest() throws Exception {
		while( indexActiviteCourante < activities.size() ) {
			final ActiviteConducteur activite = activities.get( indexActiviteCourante );
			if( TypeActivite.getActivityType( activite.getCleType() ).isRest() ) {
				final int rest = restLength( indexActiviteCourante );
				// On a long enough rest the scan returns with the cursor on endRestIndex, where
				// dayProcess starts; otherwise the increment below moves one further. Here the
				// rest must be strictly longer than DAILY_REST_THRESHOLD, while dayProcess already
				// closes a day at equal length.
				indexActiviteCourante = endRestIndex( indexActiviteCourante );
				if( rest > DAILY_REST_THRESHOLD ) {
					return;
				}
			}
			indexActiviteCourante++;
		}
	}

	public void dayProcess() throws Exception {
		driving = new Vector<Integer>();
		date = new Vector<String>();
		hours = new Vector<Integer>();
		rest = new Vector<Integer>();

		// TODO tolerate repartition of rest time in 2x 4 hours
		String sJour = "";
		String sHeure = "";
		int dureeConduite = 0;
		int hour = 0;

		boolean initialized = false;

		while( indexActiviteCourante < activities.size() ) {
			final ActiviteConducteur activite = activities.get( indexActiviteCourante );
			// Only activities described as CONDUITE count as driving; the first of them in a day
			// gives that day's date and start hour.
			if( activite.getDescription().equals( "CONDUITE" ) ) {
				if( !initialized ) {
					sJour = activite.getDateJour();
					hour = activite.getHeureDebut();
					initialized = true;
				}
				dureeConduite += activite.getDuree();
			}

			if( TypeActivite.getActivityType( activite.getCleType() ).isRest() ) {
				final int repos = restLength( indexActiviteCourante );

				// Set to one before endRestIndex so the increment at the loop bottom lands on
				// endRestIndex.
				indexActiviteCourante = endRestIndex( indexActiviteCourante ) - 1;
				// A day also closes when the rest reaches the last activity, so driving after the
				// last daily rest is still stored. sJour and hour are not cleared here, so a later
				// day without driving keeps the previous day's date and hour.
				if( repos >= DAILY_REST_THRESHOLD || indexActiviteCourante == activities.size() - 1 ) {
					driving.add( dureeConduite );
					date.add( sJour );
					hours.add( hour );
					rest.add( repos );

					dureeConduite = 0;
					initialized = false;
				}
			}
			indexActiviteCourante++;
		}
	}

	public void checkOffence() throws Exception {
		int nbJoursTolere = 0;
		// Week of the day last seen; when the week changes, the tolerated-day count starts again
		// from zero.
		int semaineEnCours = 0;

		for( int i = 0; i < driving.size(); i++ ) {
			final String day = date.get( i );
			final int tempsTotalConduite = (driving.get( i )).intValue();
			final int hour = (hours.get( i )).intValue();

			TimsLogger.verbose( "#DailyDrive.checkOffence() => #" + day + " " + hour + "==> C = " + tempsTotalConduite );
			// a first day without driving has no date, and nothing to check
			if( day.isEmpty() )
				continue;

			final int semaine = ConversionTime.getWeek( day, "yyyy-MM-dd" );

			if( semaine != semaineEnCours ) {
				semaineEnCours = semaine;
				nbJoursTolere = 0;
			}

			// Days at or below the plain minor threshold are skipped and do not use up a tolerated
			// day.
			if( tempsTotalConduite > minor.getThreshold() ) {

				if( ( tempsTotalConduite < ( minor.getThreshold() + 60 ) ) && ( rest.get( i ) > ( 24 * 60 ) ) ) {

					final Agence agency = Agence.find( null, parent.driver.getCleAgence() );
					if( agency != null ) {
						final float lat = agency.getLatitude();
						final float lon = agency.getLongitude();
						Date dDay = ConversionTime.stringToDateDb( day + " 00:00:00" );
						final ArrayList<GNSSPlace> places = GNSSPlace.getGnssDriverPlaces( parent.driver.getCle(), dDay, dDay );
						if (places.size() == 0 ) {
							TimsLogger.debug( "unable to find location" );
						}
						else {
							final GNSSPlace toCompare = places.get( places.size() - 1 );
							final float lastLat = toCompare.getLatitude();
							final float lastLon = toCompare.getLongitude();
							final int distance = Fonctions.getDistanceBetweenGnssPosition( lat, lon, lastLat, lastLon );
							TimsLogger.debug( "#DailyDrive.compare#(" + lat + "," + lon + ") to (" + lastLat + "," + lastLon + ") =>" + distance );
						}
					}
					else {
						TimsLogger.warn( "#DailyDriver.checkOffence# Agency not found " + parent.driver.getCleAgence() );
					}
					// TODO a continuer
					// rest mini dépasse la semaine
					// fin de repos positionnée à la même distance
					// du dépôt d'entreprise qu'au début = 150m * 100km

				}

				// While fewer than tolerateDayCount days of this week have been counted, a day
				// reaching tolerateMinor is graded with the extended thresholds. With
				// tolerateDayCount 2, two such days each raise the count and each get an extended
				// record.
				if( tempsTotalConduite >= tolerateMinor.getThreshold() && nbJoursTolere < tolerateDayCount ) {
					nbJoursTolere++;
					int type = 1; // petite infraction
					int cost = 0;

					// Severity follows the highest threshold passed: above very serious gives 3,
					// above serious gives 2, otherwise 1 with the minor cost.
					if( tempsTotalConduite > tolerateVerySerious.getThreshold() ) {
						cost = tolerateVerySerious.getInfrigement();
						type = 3; // tres grande infraction
					}
					else if( tempsTotalConduite > tolerateSerious.getThreshold() ) {
						cost = tolerateSerious.getInfrigement();
						type = 2; // grande infraction
					}
					else {
						cost = tolerateMinor.getInfrigement();
					}
					TimsLogger.verbose( "#DailyDrive.checkOffence() add offence => " + day + " : " + hour );
					parent.addInfraction( day, hour, getOffencePart( "offence.dd.extended" ).getId(), tempsTotalConduite, type, cost );
				}
				else {
					TimsLogger.verbose( "#DailyDrive.checkOffence() => #" + nbJoursTolere + " : " + tolerateDayCount );
					nbJoursTolere++;

					// Every other day above minor also raises the count, but it is recorded only
					// once the count passes tolerateDayCount. With tolerateDayCount 2, a third day
					// after two tolerated ones brings the count to 3 and is recorded. A day below
					// tolerateMinor at the start of a week brings the count to 1 and gives no
					// record.
					if( nbJoursTolere >= ( tolerateDayCount + 1 ) ) {
						int type = 1; // petite infraction
						int cost = 0;

						// Same grading as above, with the plain threshold set.
						if( tempsTotalConduite > verySerious.getThreshold() ) {
							cost = verySerious.getInfrigement();
							type = 3; // tres grande infraction
						}
						else if( tempsTotalConduite > serious.getThreshold() ) {
							cost = serious.getInfrigement();
							type = 2; // grande infraction
						}
						else {
							cost = minor.getInfrigement();
						}
						TimsLogger.verbose( "#DailyDrive.checkOffence() add offence => " + day + " : " + hour );
						parent.addInfraction( day, hour, getOffencePart( "offence.dd.unextended" ).getId(), tempsTotalConduite, type, cost );
					}
				}
			}
		}
	}
}
