/*
 * Computes a driver's duty services from day-by-day activity records and stores them with their
 * expenses and, when enabled, per-vehicle activity details. loadActivite must run first. It widens
 * the requested period to the services around it, loads the activities, fills days without
 * activity with full-day rests and trims the list to the analysis bounds. calculService then walks
 * that shared list through indexActiviteCourante. It closes a service at each rest range of at
 * least SEUIL_RJ minutes or at the last activity, then recurses for the next one, while the duree*
 * fields accumulate each service's totals. saveListe finally deletes the analysis period's stored
 * services and writes listeService, listeFrais and the activity details in their place.
 */
package transpo.system.traitement;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ActivityDetail;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

public class TraitementTempsService
{
	/**
	 * A contiguous rest/unknown range of at least 540 minutes closes a service; shorter ranges
	 * stay inside it and their minutes go to dureeR and dureeI.
	 */
	public static final int SEUIL_RJ = 9*60;
	//	conducteur a traiter
	Conducteur conducteur = null;
	//	date de debut de la liste des services au format yyyy-MM-dd
	String dateDebut = null;
	//	date de fin de la liste des services au format yyyy-MM-dd
	String dateFin = null;
	//	date de debut d'analyse
	String dateDebutAnalyse = null;
	//	date de fin d'analyse
	String dateFinAnalyse = null;

	//	liste d'activite du conducteur traite
	Vector<ActiviteConducteur> vectActivite = null;
	//	les services de chaque conducteur
	Vector<Service> listeService = null;
	//	les frais de chaque conducteur
	Vector<DriverExpenses> listeFrais = null;

	//	indice de la premiere activite commencant le calcul des temps de service
	int indexActiviteCourante = 0;
	//	si vrai, on calcule les frais des services
	boolean calculFrais = false;
	//	si vrai, on a traite la derniere activite du conducteur
	boolean lastActivityProcessed = false;
	//	duree de conduite en minutes
	int dureeC = 0;
	//	duree de travail en minutes
	int dureeT = 0;
	//	duree de disponibilite en minutes
	int dureeD = 0;
	//	duree de repos en minutes
	int dureeR = 0;
	//	duree de service mise en doublon en minutes
	int dureeDE = 0;
	//	duree non connu en minutes
	int dureeI = 0;
	//	duree des autres activites en minutes
	int dureeA = 0;
	//	nombre de jours ajoutes lors d'un chargement supplementaire
	static final int DAY_COUNT = 7;

	/**
	 * Counters raised by DAY_COUNT each time loardMoreEndActivity or loadMoreBeginActivite reloads
	 * the activities.
	 */
	private int	extraEndDay = 0;
	private int extraBeginDay = 0;
	/**
	 * Set when no service exists before dateDebut (after dateFin). The raw date then serves as the
	 * bound, the matching trim in loadActivite is skipped, and saveListe shifts its expense
	 * deletion range on that side.
	 */
	private boolean noServiceBefore = false;
	private boolean noServiceAfter = false;
	//	vrai si le chargement des activites a echoue
	private boolean loadFailed = false;

	//	duree minimum d'un arret en minutes
	public static int STOP_TIME_MINIMUM = 1;
	//	duree minimum d'une conduite en minutes
	public static int DRIVE_TIME_MINIMUM = 5;


	boolean createData = true;

	Vector<ExpensesType> listeTypeFrais = null;

	/**
	 * Read from the system property activity.vehicle.detail in the constructor. When true,
	 * loadActivite loads vehicleUsed, calculService fills activities and saveListe stores them.
	 */
	boolean extendVehicleInformation = false;
	Vector<VehicleUsed> vehicleUsed = null;
	ArrayList<ActivityDetail> activities = null;

	public TraitementTempsService( Conducteur cond, String dateD, String dateF, boolean calcul )
	{
		conducteur = cond;
		dateDebut = dateD;
		// The end of the searched period is dateF plus two days, cut to its yyyy-MM-dd part, so
		// getNextService looks beyond the requested last day.
		dateFin = ConversionTime.addDay( dateF, "yyyy-MM-dd", 2).substring( 0, 10);
		calculFrais = calcul;
		extendVehicleInformation = new Boolean( System.getProperty("activity.vehicle.detail", "false")).booleanValue();

		TimsLogger.debug( "#TraitementTempsService# cond " + cond.getCleConducteur() + " dateD = " + dateDebut + " dateF = " + dateFin );
	}
	/**
	 * Resolves the driver from its key through Conducteur.getDriver; a missing driver surfaces as
	 * DriverNotFoundException before any field is set.
	 */
	public TraitementTempsService( int cond, String dateD, String dateF, boolean calcul ) throws DriverNotFoundException
	{
		this ( Conducteur.getDriver(null, cond ), dateD, dateF, calcul );
	}

	// suppose que indexActiviteCourante est positionne sur une de type repos
	// la plage de repos peut estre compose des activite repos et inconnu
	private int getRepos()
	{
		// Sums the consecutive rest (type 4) and unknown (type 7) activities from
		// indexActiviteCourante. It leaves the index on the first activity after them, or one past
		// the end when the range reaches the last activity, in which case lastActivityProcessed is
		// set.
		int cumulInconnu = 0;
		int cumulRepos = 0;
		int dureeRepos = 0;

		ActiviteConducteur activite = vectActivite.get( indexActiviteCourante );
		while( activite.getCleType() == 4 || activite.getCleType() == 7 )
		{
			// The last-activity check runs before the index moves. With 10 activities and index 9,
			// the index becomes 10 and the break avoids get(10).
			if ( indexActiviteCourante == (vectActivite.size() - 1 ) )
			{
				TimsLogger.debug( "#TTS.getRepos# on boucle sur la dernière activité" );
				lastActivityProcessed = true;
			}

			if( activite.getCleType() == 4 )
				cumulRepos += activite.getDuree();
			if( activite.getCleType() == 7 )
				cumulInconnu += activite.getDuree();
			dureeRepos += activite.getDuree();
			indexActiviteCourante++;
			if ( lastActivityProcessed )
				break;

			activite = vectActivite.get( indexActiviteCourante );
		}

		// Only a range shorter than SEUIL_RJ counts as rest inside the service. A 30-minute rest
		// plus 20 unknown minutes gives 50 < 540, adding 30 to dureeR and 20 to dureeI; a
		// 600-minute range adds nothing here because it closes the service.
		if( dureeRepos < SEUIL_RJ )
		{
			dureeI += cumulInconnu;
			dureeR += cumulRepos;
		}

		return dureeRepos;
	}

	private void loardMoreEndActivity()
	{
		// Each call widens the counter by DAY_COUNT and reloads, which rebuilds every list from
		// scratch.
		this.extraEndDay += DAY_COUNT;
		loadActivite();
	}

	private void loadMoreBeginActivite()
	{
		this.extraBeginDay += DAY_COUNT;
		loadActivite();
	}

	/**
	 * charge les infos necessaires pour calculer les services
	 * et complete les jours sans activite par des repos
	 */
	public void loadActivite()
	{
		//	recuperer les activites du conducteur entre dateDebut et dateFin
		loadFailed = false;
		// Rebuilt on each load, so services, expenses and activities from an earlier load are
		// dropped.
		listeService = new Vector<Service>();
		listeFrais = new Vector<DriverExpenses>();
		vectActivite = new Vector<ActiviteConducteur>();

		try
		{
			Vector<ActiviteConducteur> calculActiviteTmp;
			DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd"  );
			GregorianCalendar calendrier = new GregorianCalendar();
			ActiviteConducteur act = null;

			//	trouver le debut du service contenant dateDebut
			dateDebutAnalyse = Service.getPreviousService( conducteur.getCleConducteur(), dateDebut );
			//	trouver la fin du service contenant dateFin
			dateFinAnalyse = Service.getNextService( conducteur.getCleConducteur(), dateFin );

			// The bounds from getPreviousService and getNextService are later compared with
			// "yyyy-MM-dd HH:mm:00" strings. When one is null, the raw yyyy-MM-dd date is used
			// instead and the matching trim is skipped.
			if ( dateDebutAnalyse == null )
			{
				TimsLogger.debug( "#TTS.loadActivite# pas de service avant" );
				//	pas de services avant cette periode, on traite depuis le premier jour
				dateDebutAnalyse = dateDebut;
				this.noServiceBefore = true;
			}
			if ( dateFinAnalyse == null )
			{
				TimsLogger.debug( "#TTS.loadActivite# pas de service après" );
				//	pas de services apres cette periode,  on traite jusqu'au dernier jour
				dateFinAnalyse = dateFin;
				this.noServiceAfter = true;
			}

			TimsLogger.debug( "#TTS.loadActivite# on récupère les informations entre le " + dateDebutAnalyse + " et le " + dateFinAnalyse );
			Transport.ps.startOperation();
			// The query covers the widened range, so activities of the services straddling the
			// requested bounds are included.
			calculActiviteTmp = Transport.bdd.getActivite( conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse, -1, 0 );
			Transport.ps.endOperation( PerformanceScanner.PROCESS, "#TTS.loadActivite# requête getActiviteConducteurService : "+ calculActiviteTmp.size() + " activités récupérées",
					"#TTS.loadActivite# requête getActiviteConducteurService : "+ calculActiviteTmp.size() + " activités récupérées entre le "+((calculActiviteTmp.size()==0)?null:calculActiviteTmp.get(0).getDateJour())+" et le "+((calculActiviteTmp.size()==0)?null:calculActiviteTmp.get(calculActiviteTmp.size()-1).getDateJour())+" : %s", 1);

			if( calculActiviteTmp.size() != 0 )
			{
				Transport.ps.startOperation();
				int before = 0, after = 0;
				// DateFormat.parse reads only the leading yyyy-MM-dd of dateDebutAnalyse, so the
				// calendar starts at midnight of the first analysed day.
				calendrier.setTime( dateFormat.parse( dateDebutAnalyse ));
				int i = 0;
				// Walks the day calendar and the fetched activities together. With activities on
				// days D and D+2 and a start on D-1, filler rests are added for D-1 and D+1, so
				// every day up to the last activity has at least one entry and a day without
				// activity forms a rest range of at least SEUIL_RJ.
				while( i <= calculActiviteTmp.size()-1 )
				{
					act = calculActiviteTmp.get( i );

					//	ajouter un repos pour chaque jour sans activite
					while( calendrier.getTime().compareTo( act.getDate() ) < 0 )
					{
						// The filler is a type-4 rest from 0 to 1440 minutes lasting 1440, so
						// getRepos sums it like a recorded rest.
						vectActivite.add( new ActiviteConducteur( 0, conducteur.getCleConducteur(), 0, 4, "REPOS", "", 0, 1440, 1440, dateFormat.format(calendrier.getTime()), "","", "", "", "", 0, 0, 0 ));
						before++;
						calendrier.add( GregorianCalendar.DAY_OF_MONTH, 1 );
					}
					// Copies every activity of the current calendar day. The break at the list end
					// skips the update clause, which would otherwise call get(i) past the last
					// index.
					for(; act.getDate().equals(calendrier.getTime()) && (i<=calculActiviteTmp.size()-1); act = calculActiviteTmp.get(i) )
					{
						vectActivite.add( act );
						i++;
						if ( i > calculActiviteTmp.size()-1 )
							break;
					}
					calendrier.add( GregorianCalendar.DAY_OF_MONTH, 1 );
				}
				//	ajout de la derniere activite si elle est absente
				if ( ! (vectActivite.get( vectActivite.size()-1 )).equals( act ) )
					vectActivite.add( act );

				String firstDay = ((vectActivite.size()==0)?null:vectActivite.get(0).getDateJour());
				String lastDay = ((vectActivite.size()==0)?null:vectActivite.get(vectActivite.size()-1).getDateJour());
				Transport.ps.endOperation( PerformanceScanner.PROCESS, "#TTS.loadActivite# ajout des journées absentes : "+before+" avant, "+after+" après",
					"#TTS.loadActivite# ajout des journées absentes : "+before+" avant, "+after+" après entre le "+firstDay+" et le "+lastDay+" : %s", 1);
			}
		}
		catch ( Exception ex )
		{
			// A failed load is remembered so that saveListe keeps the stored services instead of
			// deleting them.
			loadFailed = true;
			TimsLogger.warn( "Impossible de récupérer les activités conducteurs." +ex );
			if ( Transport.debug >= 1 )
				ex.printStackTrace();
		}

		// Trimming runs only on a side where a neighbouring service was found, since only then is
		// the bound an activity start.
		if ( !noServiceBefore )
			getBeginAnalysis();
		else
			TimsLogger.debug( "#TTS.loadActivite# pas besoin de trouver le début, on n'a pas de jours avant la date de début" );
		if ( !noServiceAfter )
			getEndAnalysis();
		else
			TimsLogger.debug( "#TTS.loadActivite# pas besoin de trouver la fin, on n'a pas de service après le jour" );
		TimsLogger.debug( "#TTS.loadActivite# on a chargé les activites pour calculer les services entre le " + dateDebut+" et le " +dateFin+". dateDebutAnalyse : "+dateDebutAnalyse +" dateFinAnalyse : "+dateFinAnalyse + ((extendVehicleInformation)?" (avec extension)":" (sans extension)") );

		// vehicleUsed covers the same analysis range; findUsedVehicle removes entries from it as
		// calculService advances.
		if ( extendVehicleInformation )
		{
			activities = new ArrayList<ActivityDetail>();
			vehicleUsed = VehicleUsed.loadListDriver( conducteur.getCleConducteur(), 0, dateDebutAnalyse, dateFinAnalyse );
			TimsLogger.debug( vehicleUsed.size() + " utilisations de véhicules chargés" );
		}

		// This branch only logs, when neither bound was widened.
		if ( this.dateDebut.equals(this.dateDebutAnalyse) && (ConversionTime.addDay( dateFin, "yyyy-MM-dd", 1 ) + " 00:00:00").equals( dateFinAnalyse ) )
		{
			TimsLogger.debug( "#TTS.loadActivite# on n'a pas de débordement..." );
		}
	}

	/**
	 * Drops leading activities until the first one whose start, written "yyyy-MM-dd HH:mm:00",
	 * equals dateDebutAnalyse, so the list begins with the service containing dateDebut. If no
	 * activity matches, the list ends up empty.
	 */
	public void getBeginAnalysis()
	{
		// delete all activities prior to begin analysis
		TimsLogger.debug( "#TTS.getBeginAnalysis# delete all activities before "+dateDebutAnalyse );
		if (vectActivite.size() == 0)
			return;

		ActiviteConducteur activite = vectActivite.get( 0 );
		String day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(),":")+":00";

		// The comparison is exact string equality: any activity, including a filler rest, whose
		// start minute differs from dateDebutAnalyse is removed.
		while( !day.equals(dateDebutAnalyse) )
		{
			TimsLogger.debug( "#TTS.getBeginAnalysis# remove " + day );
			vectActivite.remove( 0 );
			if ( vectActivite.size() == 0 )
				return;
			activite = vectActivite.get( 0 );
			day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(),":")+":00";
		}
	}

	/**
	 * Removes the activities that follow the one starting exactly at dateFinAnalyse.
	 */
	public void getEndAnalysis()
	{
		//	supprime les activites a partir de dateFinAnalyse
		TimsLogger.debug( "#TTS.getEndAnalysis# on cherche l'activité après le " + dateFinAnalyse );
		if (vectActivite.size() == 0)
			return;

		ActiviteConducteur activite = vectActivite.get( 0 );
		String day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(),":")+":00";
		// day lags offset by one element, because at offset k ≥ 1 the test is on element k-1. A
		// match on element j therefore breaks at offset j+1, keeping that activity and removing
		// everything after it. If nothing matches, offset ends at the size and nothing is removed.
		int offset = 0;
		for( ; offset<vectActivite.size(); offset++ )
		{
			if ( day.equals(dateFinAnalyse) )
			{
				TimsLogger.debug( "#TTS.getEndAnalysis# on s'arrete à " + day + "(offset " + offset + ")" );
				break;
			}
			activite = vectActivite.get( offset );
			day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(),":")+":00";
		}

		TimsLogger.debug( "#TTS.getEndAnalysis# on supprime les activités à partir de l'offset " + offset );
		while( offset != vectActivite.size() )
		{
			activite = vectActivite.get( offset );
			day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(),":")+":00";
			TimsLogger.debug( "#TTS.getEndAnalysis# remove " + day );
			vectActivite.remove( offset );
		}
	}

	/*
	 * On lit les activites successives du conducteur.
	 * Le service s'arrete sur une plage de repos d'au moins SEUIL_RJ minutes
	 * ou sur la derniere activite, puis le calcul reprend sur le service suivant.
	 */
	public void calculService() throws ServiceException
	{
		// These counters belong to one service. Each recursive call starts them fresh, while the
		// duree* fields are zeroed before recursing.
		boolean repos_h = false, firstRest = false;
		int numActiviteDebut = 0, numActiviteFin = 0, repos = 0, reposMax = 0, amplitude = 0, heureNuit = 0, hardnessNight = 0;
		int rest = 0;
		int firstWork = 0, lastWork = 0;
		int firstWorkAfterRest = 0, secondWorkAfterRest = 0;
		int stop = 0, tmpStop = 0;
		float distance = 0;
		boolean isDriving = true, firstDrive = false, firstDriveAfterRest = false, secondDriveAfterRest = false;

		if( vectActivite.size() == 0 )
		{
			TimsLogger.debug("#TTS.calculService# pas d'activité, on devra donc simplement supprimer les services existants..." );
			return;
		}

		TimsLogger.debug("#TTS.calculService# passage n°" + listeService.size() );
		// on saute les activites de repos en debut de liste
		while( indexActiviteCourante < vectActivite.size() && (
				vectActivite.get( indexActiviteCourante ).getCleType() == 4 ||
				vectActivite.get( indexActiviteCourante ).getCleType() == 7
			) )
		{
			indexActiviteCourante++;
			TimsLogger.warn("#TTS.calculService# activité de repos avant début du calcul : " + (indexActiviteCourante+1) );
		}
		// que du repos (un jour sans activité) : pas de service
		if( indexActiviteCourante == vectActivite.size() )
			return;

		try
		{
			// numActiviteFin defaults to the last index and is moved by each rest range or by the
			// final activity.
			numActiviteDebut = indexActiviteCourante;
			numActiviteFin = vectActivite.size() - 1;

			ActiviteConducteur activite;
			for( ; ; indexActiviteCourante++)
			{
				if ( indexActiviteCourante >= vectActivite.size() )
					return;

				repos = 0;
				// The flag is set before the activity is handled, so the end-of-service test below
				// closes the service on it.
				if ( indexActiviteCourante == (vectActivite.size() - 1 ) )
				{
					TimsLogger.debug( "#TTS.calculService# on boucle sur la dernière activité" );
					lastActivityProcessed = true;
				}

				activite = vectActivite.get( indexActiviteCourante );
				TimsLogger.debug( "#TTS.calculService# "+ (indexActiviteCourante+1) + " on "+ vectActivite.size() +" : " + activite.getDateJour() + " " + ConversionTime.heureIntToString( activite.getHeureDebut(), "h" ) + " " + ConversionTime.heureIntToString( activite.getHeureFin(), "h" ) + " " + activite.getCleType());
				if( activite.getCleType() == 1 )
				{
					// Only drives longer than DRIVE_TIME_MINIMUM (5) open a phase: the first sets
					// firstDrive, the next one after repos_h sets firstDriveAfterRest, and the one
					// after that sets secondDriveAfterRest. Each such drive also commits pending
					// stops and resets lastWork.
					if ( activite.getDuree() > DRIVE_TIME_MINIMUM )
					{
						if ( !firstDrive )	firstDrive = true;
						else if ( repos_h && !firstDriveAfterRest ) firstDriveAfterRest = true;
						else if ( firstDriveAfterRest && !secondDriveAfterRest ) secondDriveAfterRest = true;

						// Stops become real only when driving resumes. For drive, work, drive,
						// work: the first work makes tmpStop 1, the second drive commits it, and
						// the final work leaves tmpStop 1 uncommitted, so stop is 1.
						stop += tmpStop;
						tmpStop = 0;
						lastWork = 0;
					}
					else if ( !System.getProperty("company","PGH").equals("salvesen") )
					{
						if ( !firstDrive )					firstWork += activite.getDuree();
						else if ( repos_h && !firstDriveAfterRest )	firstWorkAfterRest += activite.getDuree();
						else if ( firstDriveAfterRest && !secondDriveAfterRest ) secondWorkAfterRest += activite.getDuree();
						lastWork += activite.getDuree();
					}
					isDriving = true;
					dureeC += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit( activite );
					hardnessNight += Fonctions.getTimeBetween( activite, 0, 300 );
					distance += activite.getAvgDistance();
					TimsLogger.debug( "#TTS.calculService# add distance "+activite.getAvgDistance()+" ("+activite.getDuree()+" min)");
				}
				else if( activite.getCleType() == 2 )
				{
					// Work minutes go to the current phase's bucket: before the first real drive,
					// after repos_h up to the next real drive, or between the first and second
					// real drives after rest. lastWork holds the work done since the last real
					// drive.
					if ( !firstDrive )
						firstWork += activite.getDuree();
					else if ( repos_h && !firstDriveAfterRest )
						firstWorkAfterRest += activite.getDuree();
					else if ( firstDriveAfterRest && !secondDriveAfterRest )
						secondWorkAfterRest += activite.getDuree();
					lastWork += activite.getDuree();

					// A work period after driving counts one pending stop per driving stretch,
					// since isDriving is cleared until the next drive.
					if ( firstDrive && isDriving )
					{
						isDriving = false;
						tmpStop++;
					}
					dureeT += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit( activite );
					hardnessNight += Fonctions.getTimeBetween( activite, 0, 300 );
				}
				else if( activite.getCleType() == 3 )
				{
					if ( !firstDrive )	firstWork += activite.getDuree();
					else if ( repos_h && !firstDriveAfterRest ) firstWorkAfterRest += activite.getDuree();
					else if ( firstDriveAfterRest && !secondDriveAfterRest ) secondWorkAfterRest += activite.getDuree();
					lastWork += activite.getDuree();

					// Availability ends a driving stretch only if it lasts at least
					// STOP_TIME_MINIMUM minutes.
					if ( firstDrive && isDriving && activite.getDuree() >= STOP_TIME_MINIMUM )
					{
						isDriving = false;
						tmpStop++;
					}
					dureeD += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit( activite );
					hardnessNight += Fonctions.getTimeBetween( activite, 0, 300 );
				}
				else if( activite.getCleType() == 5 )
				//	services doublons
				{
					// Type 5 adds neither to the phase buckets nor to stops, only to dureeDE and
					// the night counters.
					dureeDE += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit( activite );
					hardnessNight += Fonctions.getTimeBetween( activite, 0, 300 );
				}
				else if( activite.getCleType() == 4 || activite.getCleType() == 7)
				{
					//	recherche de la duree de la plage de repos
					numActiviteFin = indexActiviteCourante-1;

					// getRepos moves the index past the whole range and adds only short ranges to
					// dureeR and dureeI.
					repos = getRepos();

					// The first counted rest needs at least 15 minutes and later ones at least 30,
					// summed into rest. For example, 15 then 30 gives 45 and sets repos_h,
					// switching the work buckets; 20 then 25 ignores the 25 minutes.
					if ( !repos_h && ( !firstRest && repos >= 15 || firstRest && repos >= 30 ) )
					{
						rest += repos;
						firstRest = true;
						if ( rest >= 45 )
						{
							TimsLogger.verbose( "#TTS.calculService# rest >45 at "+ (float)activite.getHeureDebut()/60.0 );
							repos_h = true;
						}
					}
				}
				else
				{
					//	activité payées
					TypeActivite tmp = TypeActivite.getActivityType( activite.getCleType() );
					// Paid minutes are weighted by the type's paid percentage with integer
					// division: 45 minutes at 50% adds 22.
					dureeA += ( activite.getDuree() * tmp.getPaidPercentage() )/100;
					heureNuit += (Fonctions.getTempsNuit( activite ) * tmp.getPaidPercentage())/100;
				}

				//	detail des vehicules utilises pour les activites payees
				if ( extendVehicleInformation && TypeActivite.getActivityType( activite.getCleType() ).getPaidPercentage() != 0 )
				{
					// The activity span becomes epoch milliseconds from its day plus its start and
					// end minutes. An activity with no matching vehicle is recorded with key 0 and
					// "INCONNU".
					long startTime = activite.getDate().getTime() + activite.getHeureDebut()*60000;
					long endTime = activite.getDate().getTime() + activite.getHeureFin()*60000;

					VehicleUsed used = findUsedVehicle( startTime, endTime );

					activities.add(
					  new ActivityDetail( 0, new Date(startTime), new Date(endTime), conducteur.getCleConducteur(),
							  used!=null?used.getCleVehicule():0, used!=null?used.getImmatriculation():"INCONNU", activite.getCleType(), activite.getAvgDistance() ));
				}

				TimsLogger.debug( "#TTS.calculService# "+indexActiviteCourante+", "+repos+" minutes de repos" );
				// la plage de repos atteint SEUIL_RJ ou on est sur la derniere activite : fin du service
				if( repos >= SEUIL_RJ || lastActivityProcessed )
				{
					// A service closed by the last activity ends on that activity unless it is a
					// rest; a closing rest leaves numActiviteFin on the activity before the range.
					if ( repos < SEUIL_RJ && activite.getCleType() != 4 && activite.getCleType() != 7 )
						numActiviteFin = indexActiviteCourante;
					break;
				}

				// reposMax never includes the closing rest, because the break above comes first.
				if ( repos > reposMax )
					reposMax = repos;

				//	apres un repos, getRepos a deja avance l'index sur l'activite suivante
				if ( activite.getCleType() == 4 || activite.getCleType() == 7 )
					indexActiviteCourante--;
			}

			//	on a trouve un repos qui arrete le jour de travail
			String dateDebut = vectActivite.get( numActiviteDebut ).getDateJour();
			String dateFin = vectActivite.get( numActiviteFin ).getDateJour();
			int heureDebut = ( vectActivite.get( numActiviteDebut ) ).getHeureDebut();
			int heureFin =  ( vectActivite.get( numActiviteFin ) ).getHeureFin();

			//	gestion d'une fin a 1440
			if( heureFin == 1440 )
			{
				dateFin = ConversionTime.addDay ( dateFin, "yyyy-MM-dd", 1);
				heureFin = 0;
			}
			// For example, 22:00 (1320) on day D to 06:00 (360) on D+1 gives 360 - 1320 + 1 × 1440
			// = 480.
			amplitude = heureFin-heureDebut;
			amplitude += ConversionTime.getNbJourBetween( dateDebut, dateFin, "yyyy-MM-dd") * 1440;
			// cumulService leaves out dureeR and dureeI.
			int cumulService = dureeC+dureeT+dureeD+dureeDE+dureeA;
			if ( indexActiviteCourante == vectActivite.size()  )
			{
				if ( lastActivityProcessed == false )
					indexActiviteCourante--;
				// le dernier jour d'activites de cette periode est analyse
				repos = 9999;
			}
			TimsLogger.debug( "#TTS.calculService# service de ("+numActiviteDebut+") " + dateDebut + "  " + ConversionTime.heureIntToString(heureDebut,"h")+" au ("+numActiviteFin+") "+ dateFin + " "+ ConversionTime.heureIntToString(heureFin,"h") + " added km = "+distance+" -> "+(Math.round(distance))+" repos = "+repos );

			Service tmp = new Service(conducteur.getCleConducteur(), dateDebut, dateFin, heureDebut, heureFin, dureeC, dureeT, dureeD, dureeR, dureeDE, dureeI, dureeA, cumulService, reposMax, repos, amplitude, heureNuit, hardnessNight, 0f, Math.round(distance), firstWork, lastWork, firstWorkAfterRest, secondWorkAfterRest, 0, 0, stop);

			// A service beginning exactly at dateFinAnalyse starts on the activity kept by
			// getEndAnalysis. It is only logged, not queued, so saveListe does not write it.
			if ( dateFinAnalyse.equals( tmp.getBeginDate() ))
				TimsLogger.debug( "#TTS.calculService# ce service est déjà inscrit dans la base" );
			else
				listeService.add( tmp );

			if ( calculFrais )
			{
				TimsLogger.debug( "#TTS.calculService()# Check expenses in service " + dateDebut + " " + ConversionTime.heureIntToString( heureDebut ,"h") );
				ExpensesType tf;
				Vector<DriverExpenses> servExpenses;

				boolean validated = false;
				// When expense validation is enabled and the service's start day is locked for
				// this driver, no expenses are computed for the service.
				if ( ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION") )
					validated = ExpensesValidation.checkLocked( ConversionTime.stringToDate(dateDebut, "yyyy-MM-dd"), conducteur.getCleConducteur() );

				if ( !validated )
				{
					//1) 	Load the list
					Vector<ExpensesType> listeTypeFrais = ExpensesType.getList( );
					//	2) 	pour chaque frais  ...
					Iterator<ExpensesType> iter = listeTypeFrais.iterator();
					servExpenses = new Vector<DriverExpenses>();
					while( iter.hasNext() )
					{
						tf = iter.next();
						// A type applies if it is active and either general (employee type 0) or
						// for this driver's type with a following rest under 1440 minutes.
						if ( tf.isActif() &&	( tf.getEmployeeTypeId() == 0 || (tf.getEmployeeTypeId() == conducteur.getCleTypeConducteur() && repos < 1440) ))
						{
							// The position rule is skipped on the last service, which the final
							// activity closed.
							if ( Fonctions.shouldAddExpensesByBeginEnd( tf, vectActivite.get(numActiviteDebut).getDate(), heureDebut, heureFin ) ||
								( Fonctions.shouldAddExpensesByAmount( tf, vectActivite, numActiviteDebut, numActiviteFin )) ||
								( !lastActivityProcessed && Fonctions.shouldAddExpenseByPosition( tf, tmp,conducteur ))
								)
							{
								TimsLogger.debug( "#TTS.calculService()# ExpensesType " + tf.getCode() + " found in service begining on " + dateDebut + " " + ConversionTime.heureIntToString( heureDebut ,"h") );

								Date date = ConversionTime.stringToDate( dateDebut, "yyyy-MM-dd" );
								float amount = tf.getMontant( date, 0 );
								// For a service spanning two calendar days, the expense is dated
								// on the end day when the service starts at or after the type's
								// hour, or when that hour is 1440 or more. The amount stays the
								// one valid on the start day.
								if ( !tmp.getBeginDate().substring(0, 10).equals( tmp.getEndDate().substring(0, 10)) )
									if ( heureDebut >= tf.getHour() || tf.getHour() >= 1440)
										date = ConversionTime.stringToDate( dateFin, "yyyy-MM-dd" );
								servExpenses.add(
									new DriverExpenses( 0, conducteur.getCleConducteur(), date, tf.getCle(), true, 0, 0, amount, false, 1 )
									);
							}
						}
					}

					// checkExpenseQuenchers sees only this service's expenses, before they join
					// listeFrais.
					Fonctions.checkExpenseQuenchers( servExpenses );

					listeFrais.addAll( servExpenses );
				}
			}

			// Each further service adds one nested call until lastActivityProcessed.
			// indexActiviteCourante already points past the closing rest, and the duree* fields
			// are zeroed so each Service gets its own totals.
			if ( !lastActivityProcessed )
			{
				//	on remet a 0
				repos = 0;
				dureeC = dureeT = dureeD = dureeR = dureeDE = dureeI = dureeA = 0;
				calculService();
			}
		}
		catch ( Exception ex )
		{
			// Any failure becomes a ServiceException, and each enclosing recursion level wraps it
			// again.
			ex.printStackTrace();
			throw new ServiceException();
		}
	}

	/**
	 * find Vehicle used for coresponding activity
	 * @param beginTime debut de l'activite en millisecondes
	 * @param endTime fin de l'activite en millisecondes
	 * @return le vehicule utilise, ou null s'il n'est pas trouve
	 */
	private VehicleUsed findUsedVehicle( long beginTime, long endTime )
	{
		TimsLogger.debug( "#TTS.findUsedVehicle# on cherche le vehicule entre " + beginTime + " et " + endTime );
		if ( vehicleUsed == null )
			return null;

		// Scans vehicleUsed in list order for an entry covering the activity, comparing times cut
		// to the minute.
		int x=0;
		VehicleUsed vu;
		long begin, end;
		for ( ; x<vehicleUsed.size(); x++ )
		{
		    vu = vehicleUsed.get(x);
		    begin = ConversionTime.clearSeconds( vu.getDateDebut() ).getTime();
		    end = ConversionTime.clearSeconds( vu.getDateFin() ).getTime();

		    // Entries that end before the activity starts are removed from the shared list, so
		    // later calls, which come in activity order, scan fewer entries.
		    if ( end < beginTime )
		    {
				TimsLogger.debug( "#TTS.findUsedVehicle# on enleve " + vehicleUsed.get(x).getCleVehicule() + " (" + vehicleUsed.get(x).getImmatriculation() + " : " + vehicleUsed.get(x).getDateDebut() + " " + vehicleUsed.get(x).getDateFin() );
				vehicleUsed.remove(x);
				x--;
		    }
		    else
		    {
				// An entry matches if it covers the whole activity. Otherwise, if the next entry
				// is the same vehicle and ends at or after endTime, the current entry is returned,
				// covering an activity split over two consecutive records.
				if ( begin <= beginTime )
				{
					if ( end >= endTime )
					{
						TimsLogger.debug( "#TTS.findUsedVehicle# on a trouvé " + vehicleUsed.get(x).getCleVehicule() + " (" + vehicleUsed.get(x).getImmatriculation() + " : " + vehicleUsed.get(x).getDateDebut() + " " + vehicleUsed.get(x).getDateFin() );
						return vehicleUsed.get(x);
					}

					VehicleUsed next = null;
					if ( x < vehicleUsed.size()-1 )
						next = vehicleUsed.get(x+1);

					if ( next != null && next.getCleVehicule() == vu.getCleVehicule() )
					{
						if ( next.getDateFin().getTime() >= endTime )
						{
							TimsLogger.debug( "#TTS.findUsedVehicle# on a trouvé " + vehicleUsed.get(x).getCleVehicule() + " (" + vehicleUsed.get(x).getImmatriculation() + " : " + vehicleUsed.get(x).getDateDebut() + " " + vehicleUsed.get(x).getDateFin() );
							return vehicleUsed.get(x);
						}
					}
				}
				// Once an entry begins after the activity ends, later entries are not examined.
				if ( begin > endTime )
					break;
			}
		}

		TimsLogger.debug( "#TTS.findUsedVehicle# rien trouvé" );
		return null;
	}

	//	Affiche dans les logs la liste des services calculés
	public void afficheService()
	{
		// Logs only when Transport.debug is at least 1.
		if( Transport.debug >= 1 )
		{
			TimsLogger.debug( "#TTS.afficheService# on doit supprimer les services entre "+dateDebutAnalyse+" et "+dateFinAnalyse );
			if( listeService.size() == 0 )
				TimsLogger.debug( "#TTS.afficheService# no "+"service" );

			Iterator<Service> iter = listeService.iterator();
			while( iter.hasNext() )
				iter.next().affiche();
		}
	}

	/**
	 * Returns true only on the mysql path when every bulk load succeeds. It returns false after a
	 * failed activity load, with oracle, or with any other SGBDR value.
	 */
	public boolean saveListe() throws ServiceException
	{
		afficheService();
		boolean toReturn = false;

		// Deletion is skipped after a failed load, so stored services are not replaced by an empty
		// list.
		if ( loadFailed )
		{
			TimsLogger.warn( "#TTS.saveListe# activités non chargées, services conservés" );
			return false;
		}

		Transport.ps.startOperation();
		Transport.bdd.delPeriodeService( conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse );
		if ( extendVehicleInformation )
			ActivityDetail.deleteAll( conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse );

		try
		{
			String expFn, serviceFn, actFn;
			FileWriter fexp, fService, fAct;
			Service tmp;
			// A number from 0 to 999 is drawn until no service file with it exists; the expense
			// and activity files reuse that number.
			int random = (int) (Math.random()*1000);

			while( true )
			{
				serviceFn = Transport.savePath + "service"+ random + ".txt";
				if ( !new File( serviceFn ).exists() )
					break;
				random = (int) (Math.random()*1000);
			}

			expFn = Transport.savePath + "frais"+ random + ".txt";
			actFn = Transport.savePath + "activity"+ random + ".txt";

			fexp = new FileWriter( expFn );
			fService = new FileWriter( serviceFn );
			fAct = new FileWriter( actFn );

			Iterator<Service> iter = listeService.iterator();
			while( iter.hasNext() )
			{
				tmp = iter.next();

				// With SGBDR "oracle" (default "mysql") each row is inserted directly; with mysql
				// each insert string goes on its own line for a bulk load after the files close.
				if( System.getProperty("SGBDR", "mysql").equals("oracle") )
					tmp.insert();

				if( System.getProperty("SGBDR", "mysql").equals("mysql") )
				{
					TimsLogger.debug( "#TTS.saveListe#" + tmp.getInsertString() );
					fService.write( tmp.getInsertString() );
					fService.write( "\n" );
				}
			}

			ActivityDetail act;
			// activities is filled only when extendVehicleInformation is on.
			if ( extendVehicleInformation )
			{
				TimsLogger.info( "extendVehicleInformation is on" );
				for ( Iterator<ActivityDetail> i = activities.iterator(); i.hasNext(); )
				{
					act = i.next();
					TimsLogger.debug( act.getSqlString() );

					if( System.getProperty("SGBDR", "mysql").equals("oracle") )
						act.insert();

					if( System.getProperty("SGBDR", "mysql").equals("mysql") )
					{
						fAct.write( act.getSqlString() );
						fAct.write( "\n" );
					}
				}
			}

			if( calculFrais )
			{
				// The services before and after the analysis, which it leaves out, keep the expenses of
				// the begin day of its first service, where the one before may end, and of the next
				// service's begin day; without them, the analysis runs from dateDebutAnalyse through
				// dateFinAnalyse.
				DriverExpenses.deleteExpenses( conducteur.getCleConducteur(), ConversionTime.addDay( dateDebutAnalyse, "yyyy-MM-dd", noServiceBefore ? 0 : 1 ), noServiceAfter ? dateFinAnalyse : ConversionTime.addDay( dateFinAnalyse, "yyyy-MM-dd", -1 ), 1);
				// Computed expenses equal to one of these stored expenses, as Vector.contains
				// checks with equals, are not written again.
				Vector<DriverExpenses> nonAuto = DriverExpenses.loadList( 0, conducteur.getCleConducteur(), ConversionTime.stringToDate(dateDebutAnalyse,"yyyy-MM-dd"), ConversionTime.stringToDate(dateFinAnalyse,"yyyy-MM-dd") );
				DriverExpenses tmp2;
				Iterator<DriverExpenses> iter2 = listeFrais.iterator();
				while( iter2.hasNext() )
				{
					tmp2 = iter2.next();

					if( nonAuto.contains( tmp2 ) )
					{
						TimsLogger.debug( "Frais déjà présent en non auto "  );
						tmp2.affiche();
					}
					else
					{
						if( System.getProperty("SGBDR", "mysql").equals("oracle") )
							tmp2.insert();

						if( System.getProperty("SGBDR", "mysql").equals("mysql") )
						{
							fexp.write( tmp2.getInsertString() );
							fexp.write( "\n" );
						}
					}
				}
			}
			// The files are closed before the bulk loads so that their content is flushed.
			fService.close();
			fexp.close();
			fAct.close();

			if( System.getProperty("SGBDR", "mysql").equals("mysql") )
			{
				long time = 0;
				boolean success = true;

				time = Transport.ps.startAbsoluteTime();
				// Each load is attempted even after an earlier one failed, and any failure makes
				// the result false.
				if ( !Transport.bdd.loadDriverService( serviceFn ) ) success = false;
				Transport.ps.endAbsoluteTime( PerformanceScanner.PROCESS, "#TTS.saveListe# loadDriverService time : ", time );

				if ( !Transport.bdd.loadDriverExpenses( expFn ) ) success = false;
				if ( extendVehicleInformation && !Transport.bdd.loadActivityDetail( actFn ) )  success = false;
				TimsLogger.debug( "#TTS.saveListe# saving result : " + success );
				toReturn = success;
			}

			// The temporary files are removed whatever the load result.
			new File( serviceFn ).delete();
			new File( expFn ).delete();
			new File( actFn ).delete();
		}
		catch ( Exception e )
		{
			// Any write or load error is reported as a ServiceException after the deletions above
			// have already run.
			e.printStackTrace();
			throw new ServiceException();
		}

		Transport.ps.endOperation( PerformanceScanner.PROCESS, "#TTS.calculService# saveliste time" );
		return toReturn;
	}
}
