/*
 * Rebuilds one driver's activity sequence over a period widened to the nearest service boundaries,
 * splits it into services and replaces the stored detailed activities for that period. The calls
 * must come in this order: construct, then loadActivite, then calculService, then saveListe.
 * loadActivite fills vectActivite, padding days without activity with 24-hour rests, trims it to
 * the analysis bounds and loads the vehicles used. calculService walks vectActivite through the
 * shared index indexActiviteCourante, adding per-type minutes into the duree fields, a Service per
 * service and an ActivityDetail per paid activity. saveListe then writes those details inside a
 * transaction.
 */
package transpo.system.traitement;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ActivityDetail;
import fr.bradevio.data.bdd.Conducteur;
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
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

public class CorrectionActiviteDetail {
	/**
	 * Minutes; a run of rest/unknown at least this long closes the current service in
	 * calculService, and getRepos then adds it to neither dureeR nor dureeI.
	 */
	public static final int SEUIL_RJ = 540; // 9h = durée seuil à partir de
	// laquelle on considère qu'il y a un repos.
	Conducteur conducteur = null;

	/**
	 * Requested bounds as yyyy-MM-dd; dateFin already holds the requested end plus two days, set
	 * in the constructor.
	 */
	String dateDebut = null;
	String dateFin = null;

	String dateDebutAnalyse = null; // jour de début d'analyse des activités
	String dateFinAnalyse = null; // jour de fin d'analyse des activités

	Vector<ActiviteConducteur> vectActivite = null;
	Vector<Service> listeService = null;

	/**
	 * getRepos and calculService both advance it, so each recursive calculService call resumes
	 * where the previous service stopped.
	 */
	int indexActiviteCourante = 0; // indice de l'activité courante dans
	// vectActivite.

	boolean lastActivityProcessed = false;
	boolean loadFailed = false; // vrai si le chargement des activités a échoué

	int dureeC = 0;

	int dureeT = 0;

	int dureeD = 0;

	int dureeR = 0;

	int dureeDE = 0;

	int dureeI = 0;

	int dureeA = 0;

	static final int DAY_COUNT = 7; // nombre de jours supplémentaires à charger

	private int extraEndDay = 0;

	private int extraBeginDay = 0;

	/**
	 * Set by loadActivite when no previous service boundary is found, which skips the trimming
	 * done by getBeginAnalysis; noServiceAfter does the same for the end and getEndAnalysis.
	 */
	private boolean noServiceBefore = false;

	private boolean noServiceAfter = false;

	/**
	 * Minutes of availability needed for a switch from driving to availability to count as a stop;
	 * a switch to work counts whatever its length.
	 */
	public static int STOP_TIME_MINIMUM = 1;

	/**
	 * A drive must last strictly more than this many minutes to count as real driving; shorter
	 * drives are booked as work.
	 */
	public static int DRIVE_TIME_MINIMUM = 5;

	/**
	 * Loaded by loadActivite; findUsedVehicle removes entries as activities move past them, so the
	 * list shrinks during calculService.
	 */
	Vector<VehicleUsed> vehicleUsed = null;

	/**
	 * Filled by calculService and written out by saveListe.
	 */
	ArrayList<ActivityDetail> activities = null;

	public CorrectionActiviteDetail(Conducteur cond, String dateD, String dateF) {
		conducteur = cond;
		dateDebut = dateD;

		// Two days are added to the requested end and only the leading yyyy-MM-dd part is kept;
		// loadActivite passes this widened date to getNextService.
		dateFin = ConversionTime.addDay(dateF, "yyyy-MM-dd", 2).substring(0, 10);

		TimsLogger.debug("#TraitementTempsService# cond " + cond.getCleConducteur() + " dateD = " + dateDebut + " dateF = " + dateFin);
	}

	public CorrectionActiviteDetail(int cond, String dateD, String dateF) throws DriverNotFoundException {
		// Looks up the driver by key and delegates; DriverNotFoundException from the lookup
		// propagates to the caller.
		this(Conducteur.getDriver(null, cond), dateD, dateF);
	}

	/**
	 * getRepos cumule les repos et inconnus consécutifs à partir de l'activité courante.
	 * 
	 * @return la durée du repos.
	 */
	private int getRepos() {
		// Consumes the run of rest (4) and unknown (7) activities starting at the current index
		// and leaves the index just past it. When the run reaches the last activity, it sets
		// lastActivityProcessed and leaves the index equal to the size.
		int cumulInconnu = 0;
		int cumulRepos = 0;
		int dureeRepos = 0;
		ActiviteConducteur activite = vectActivite.get(indexActiviteCourante);

		// 4 = repos, 7 = inconnu
		while (activite.getCleType() == 4 || activite.getCleType() == 7) {
			if (indexActiviteCourante == vectActivite.size() - 1)
				lastActivityProcessed = true;

			if (activite.getCleType() == 4)
				cumulRepos += activite.getDuree();

			if (activite.getCleType() == 7)
				cumulInconnu += activite.getDuree();

			dureeRepos += activite.getDuree();
			indexActiviteCourante++;

			if (lastActivityProcessed)
				break;

			activite = vectActivite.get(indexActiviteCourante);
		}

		// on ajoute le repos/inconnu aux durées seulement s'il est de durée
		// inférieure au seuil de repos

		if (dureeRepos < SEUIL_RJ) {
			// Example: a rest of 30 then an unknown of 20 give dureeRepos 50, so dureeR grows by
			// 30 and dureeI by 20; a 600-minute night rest is returned but added to neither.
			dureeI += cumulInconnu;
			dureeR += cumulRepos;
		}

		return dureeRepos;
	}

	private void loardMoreEndActivity() {
		extraEndDay += DAY_COUNT;
		loadActivite();
	}

	private void loadMoreBeginActivite() {
		extraBeginDay += DAY_COUNT;
		loadActivite();
	}

	/**
	 * Recreates vectActivite and listeService, and later activities and vehicleUsed. A failure
	 * while fetching sets loadFailed, which makes saveListe return false, yet trimming and vehicle
	 * loading still run on whatever was collected, possibly nothing.
	 */
	public void loadActivite() {
		loadFailed = false;
		listeService = new Vector<Service>();
		vectActivite = new Vector<ActiviteConducteur>();

		Vector<ActiviteConducteur> calculActiviteTmp;

		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			GregorianCalendar calendrier = new GregorianCalendar();

			// On recherche les bornes des services précédent et suivant ; à
			// défaut, on reprend les dates demandées.
			dateDebutAnalyse = Service.getPreviousService(conducteur.getCleConducteur(), dateDebut);
			// The trimming methods compare these bounds with strings built from an activity's day
			// and start time; when no neighbouring service exists, the plain requested date is
			// used and the matching flag skips that trimming.
			dateFinAnalyse = Service.getNextService(conducteur.getCleConducteur(), dateFin);

			if (dateDebutAnalyse == null) {
				dateDebutAnalyse = dateDebut;
				noServiceBefore = true;
			}
			if (dateFinAnalyse == null) {
				dateFinAnalyse = dateFin;
				noServiceAfter = true;
			}

			Transport.ps.startOperation();

			calculActiviteTmp = Transport.bdd.getActivite(conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse, -1, 0);

			String firstDay = calculActiviteTmp.size() != 0 ? calculActiviteTmp.get(0).getDateJour() : null;
			String lastDay = calculActiviteTmp.size() != 0 ? calculActiviteTmp.get(calculActiviteTmp.size() - 1).getDateJour() : null;

			Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TTS.loadActivite# requête getActiviteConducteurService : " + calculActiviteTmp.size() + " activités récupérées",
					"#TTS.loadActivite# requête getActiviteConducteurService : " + calculActiviteTmp.size() + " activités récupérées entre le " + firstDay + " et le " + lastDay
					+ " : %s", 1);

			if (calculActiviteTmp.size() != 0) {
				Transport.ps.startOperation();

				// DateFormat.parse reads only the leading yyyy-MM-dd, so the calendar starts at
				// midnight of the analysis start day; each outer pass covers one calendar day.
				calendrier.setTime(dateFormat.parse(dateDebutAnalyse));
				int i = 0;
				int before = 0, after = 0;
				ActiviteConducteur act = null;
				while (i <= calculActiviteTmp.size() - 1) {
					act = calculActiviteTmp.get(i);
					// les jours sans activité sont comblés par un repos de 24h
					while (calendrier.getTime().compareTo(act.getDate()) < 0) {
						// Example: with the analysis starting on day D and the first activity on
						// day D+2, 1440-minute rests are inserted for D and D+1, so getRepos later
						// sees one long rest instead of a gap.
						vectActivite.add(new ActiviteConducteur(0, conducteur.getCleConducteur(), 0, 4,
								"REPOS", "", 0, 24 * 60, 24 * 60,
								dateFormat.format(calendrier.getTime()),
								"", "", "", "", "", 0, 0, 0));
						before++;
						calendrier.add(GregorianCalendar.DATE, 1);
					}

					// Copies every activity of the current calendar day; this matches only when
					// the fetched activities are ordered by day and getDate equals midnight of
					// that day.
					while (act.getDate().equals(calendrier.getTime()) && i <= calculActiviteTmp.size() - 1) {
						vectActivite.add(act);
						i++;

						if (i > calculActiviteTmp.size() - 1)
							break;

						act = calculActiviteTmp.get(i);
					}

					calendrier.add(GregorianCalendar.DATE, 1);
				}

				if (!vectActivite.get(vectActivite.size() - 1).equals(act)) {
					vectActivite.add(act);
				}

				firstDay = vectActivite.size() != 0 ? vectActivite.get(0).getDateJour() : null;
				lastDay = vectActivite.size() != 0 ? vectActivite.get(vectActivite.size() - 1).getDateJour() : null;
			}

		} catch (Exception ex) {
			loadFailed = true;
			TimsLogger.warn("Impossible de récupérer les activités conducteurs." + ex);

			if (Transport.debug >= 1)
				ex.printStackTrace();
		}

		// we drop the activities before the start of the analysis
		if (!noServiceBefore) {
			getBeginAnalysis();
		}

		// we drop the activities from the end of the analysis onward
		if (!noServiceAfter) {
			getEndAnalysis();
		}

		// we take care of the detailed activity
		activities = new ArrayList<ActivityDetail>();

		// Vehicle periods are loaded for the same widened range as the activities.
		vehicleUsed = VehicleUsed.loadListDriver(conducteur.getCleConducteur(), 0, dateDebutAnalyse, dateFinAnalyse);

		if (dateDebut.equals(dateDebutAnalyse) && (ConversionTime.addDay(dateFin, "yyyy-MM-dd", 1) + " 00:00:00").equals(dateFinAnalyse)) {
		}
	}

	/**
	 * Removes the activities starting before the beginning of the analysis.
	 */
	public void getBeginAnalysis() {
		if (vectActivite.size() == 0)
			return;

		// Leading activities are removed until one whose day-plus-start-time string equals
		// dateDebutAnalyse; if none matches, the vector ends up empty.
		ActiviteConducteur activite = vectActivite.get(0);

		String day = activite.getDateJour() + " " + ConversionTime.heureIntToString(activite.getHeureDebut(), ":") + ":00";
		while (!day.equals(dateDebutAnalyse)) {
			vectActivite.remove(0);

			if (vectActivite.size() == 0)
				return;

			activite = vectActivite.get(0);
			day = activite.getDateJour() + " " + ConversionTime.heureIntToString(activite.getHeureDebut(), ":") + ":00";
		}
	}

	/**
	 * Removes the activities following the one starting at the end of the analysis.
	 */
	public void getEndAnalysis() {
		if (vectActivite.size() == 0)
			return;

		ActiviteConducteur activite = vectActivite.get(0);

		String day = activite.getDateJour() + " " + ConversionTime.heureIntToString(activite.getHeureDebut(), ":") + ":00";
		int offset = 0;
		// When a later activity k starts at dateFinAnalyse, offset ends at k+1, so k is kept and
		// the loop below removes everything after it; with no match, offset reaches the size and
		// nothing is removed.
		while (offset < vectActivite.size() && !day.equals(dateFinAnalyse)) {
			activite = vectActivite.get(offset);
			day = activite.getDateJour() + " " + ConversionTime.heureIntToString(activite.getHeureDebut(), ":") + ":00";
			offset++;
		}

		while (offset != vectActivite.size()) {
			activite = vectActivite.get(offset);
			day = activite.getDateJour() + " " + ConversionTime.heureIntToString(activite.getHeureDebut(), ":") + ":00";
			vectActivite.remove(offset);
		}
	}

	/**
	 * calculService extracts the successive services of the driver into listeService and collects the detailed
	 * activities.
	 */
	public void calculService() throws ServiceException {
		// Each call builds one Service starting at indexActiviteCourante, then recurses for the
		// next until lastActivityProcessed, so recursion depth grows with the number of services.
		// The flags and work counters below are locals and restart for every service.
		if (vectActivite.size() == 0)
			return;

		// firstWork gathers work before the first real drive, firstWorkAfterRest the work from
		// restFound to the next real drive, and secondWorkAfterRest the work from that drive to
		// the following one; every real drive resets lastWork, so at the end it holds the work
		// after the last one.
		int rest = 0;
		int firstWork = 0;
		int lastWork = 0;
		int firstWorkAfterRest = 0;
		int secondWorkAfterRest = 0;
		boolean firstRest = false;
		boolean restFound = false;
		boolean firstDrive = false;
		boolean firstDriveAfterRest = false;
		boolean secondDriveAfterRest = false;
		int hardnessNight = 0;

		// on saute les repos (4) et inconnus (7)
		while (indexActiviteCourante < vectActivite.size()
				&& (vectActivite.get(indexActiviteCourante).getCleType() == 4
				|| vectActivite.get(indexActiviteCourante).getCleType()
				== 7))
			indexActiviteCourante++;

		try {
			// On positionne index sur la première activité du service

			int numActiviteDebut = indexActiviteCourante;
			int numActiviteFin = vectActivite.size() - 1;

			// Infos complémentaires du service
			int amplitude = 0;
			int heureNuit = 0;
			int reposMax = 0;

			// stop logic
			int stop = 0;
			// A stop counts after the first drive when driving gives way to work or to long enough
			// availability. It waits in tmpStop and only the next real drive adds it to stop, so
			// stops after the last drive are lost. Example: drive 30, work 10, drive 20,
			// availability 5 gives stop 1.
			int tmpStop = 0;

			float distance = 0;

			// active = driving

			boolean active = true;

			int repos;

			// On commence à balayer les activités
			while (true) {
				if (indexActiviteCourante >= vectActivite.size())
					return;

				repos = 0;

				if (indexActiviteCourante == vectActivite.size() - 1)
					lastActivityProcessed = true;

				ActiviteConducteur activite = vectActivite.get(indexActiviteCourante);

				if (activite.getCleType() == 1) { // conduite
					if (activite.getDuree() > DRIVE_TIME_MINIMUM) {
						if (!firstDrive) {
							firstDrive = true;
						} else if (restFound && !firstDriveAfterRest) {
							firstDriveAfterRest = true;
						} else if (firstDriveAfterRest && !secondDriveAfterRest) {
							secondDriveAfterRest = true;
						}

						stop += tmpStop;

						tmpStop = 0;

						lastWork = 0;
					} else {

						// For one value of the company system property, short drives feed none of
						// the work counters; they still go into dureeC below.
						if (System.getProperty("company", "PGH").equals("salvesen")) {

						} else {
							if (!firstDrive) {
								firstWork += activite.getDuree();
							} else if (restFound && !firstDriveAfterRest) {
								firstWorkAfterRest += activite.getDuree();
							} else if (firstDriveAfterRest && !secondDriveAfterRest) {
								secondWorkAfterRest += activite.getDuree();
							}

							lastWork += activite.getDuree();


						}
					}

					active = true;

					dureeC += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit(activite);
					hardnessNight += Fonctions.getTimeBetween(activite, 0, 5 * 60);
					distance += activite.getAvgDistance();
				} else if (activite.getCleType() == 2) { // travail
					if (!firstDrive) {
						firstWork += activite.getDuree();
					} else if (restFound && !firstDriveAfterRest) {
						firstWorkAfterRest += activite.getDuree();
					} else if (firstDriveAfterRest && !secondDriveAfterRest) {
						secondWorkAfterRest += activite.getDuree();
					}

					lastWork += activite.getDuree();

					if (firstDrive && active) {
						active = false;
						tmpStop++;
					}
					dureeT += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit(activite);
					hardnessNight += Fonctions.getTimeBetween(activite, 0, 5 * 60);
				} else if (activite.getCleType() == 3) { // disponibilité
					if (!firstDrive) {
						firstWork += activite.getDuree();
					} else if (restFound && !firstDriveAfterRest) {
						firstWorkAfterRest += activite.getDuree();
					} else if (firstDriveAfterRest && !secondDriveAfterRest) {
						secondWorkAfterRest += activite.getDuree();
					}

					lastWork += activite.getDuree();
					if (firstDrive && active && (activite.getDuree() >= STOP_TIME_MINIMUM)) {
						active = false;
						tmpStop++;
					}

					dureeD += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit(activite);
					hardnessNight += Fonctions.getTimeBetween(activite, 0, 5 * 60);
				} else if (activite.getCleType() == 5) { // disponibilité équivalente
					dureeDE += activite.getDuree();
					heureNuit += Fonctions.getTempsNuit(activite);
					hardnessNight += Fonctions.getTimeBetween(activite, 0, 5 * 60);
				} else if (activite.getCleType() != 4 && activite.getCleType() != 7) {
					TypeActivite tmp = TypeActivite.getActivityType(activite.getCleType());
					// Integer arithmetic truncates: 25 minutes at a paid percentage of 50 adds 12.
					dureeA += activite.getDuree() * tmp.getPaidPercentage() / 100;
					heureNuit += Fonctions.getTempsNuit(activite) * tmp.getPaidPercentage() / 100;
				} else { // Est-ce que c'est un repos court ?
					// Until a later activity moves it, the service ends at the activity before
					// this rest; getRepos then moves the index past the whole rest run.
					numActiviteFin = indexActiviteCourante - 1; // on n'inclut pas le repos dans le service
					repos = getRepos();
					// Breaks are summed into rest: the first must last at least 15, later ones at
					// least 30, and restFound is set at 45, e.g. 15 then 30; a first break of 10
					// is ignored and leaves firstRest false.
					if (!restFound && ((!firstRest && repos >= 15) || (firstRest && repos >= 30))) {
						rest += repos;
						firstRest = true;

						if (rest >= 45) {
							restFound = true;
						}
					}
				}

				// Each activity whose type has a non-zero paid percentage becomes a detail running
				// from its day plus start minutes to its day plus end minutes, e.g. start 480 adds
				// 28,800,000 ms. For a rest run, only its first activity is seen here.
				if (TypeActivite.getActivityType(activite.getCleType()).getPaidPercentage() != 0) {
					long beginTime = activite.getDate().getTime() + activite.getHeureDebut() * 60000;
					long endTime = activite.getDate().getTime() + activite.getHeureFin() * 60000;

					VehicleUsed used = findUsedVehicle(beginTime, endTime);

					activities.add(new ActivityDetail(0, new Date(beginTime), new Date(endTime), conducteur.getCleConducteur(),
							(used != null ? used.getCleVehicule() : 0), (used != null ? used.getImmatriculation() : "INCONNU"), activite.getCleType(),
							activite.getAvgDistance()));
				}

				// A rest of at least SEUIL_RJ, or reaching the end of the data, closes the
				// service.
				if (repos >= SEUIL_RJ || lastActivityProcessed) {
					if (activite.getCleType() != 4 && activite.getCleType() != 7)
						numActiviteFin = indexActiviteCourante;
					break;
				}

				if (repos > reposMax) {
					reposMax = repos;
				}

				// getRepos a déjà avancé l'index après le repos
				if (activite.getCleType() == 4 || activite.getCleType() == 7) {
					// Cancels the increment below, since getRepos already left the index on the
					// activity after the rest.
					indexActiviteCourante--;
				}

				indexActiviteCourante++;
			} // Fin du while

			// On peut calculer les temps de service et d'amplitude
			String dateDebut = vectActivite.get(numActiviteDebut).getDateJour();
			// These locals shadow the fields dateDebut and dateFin, which stay unchanged.
			String dateFin = vectActivite.get(numActiviteFin).getDateJour();

			// gestion des services passant minuit
			int heureDebut = vectActivite.get(numActiviteDebut).getHeureDebut();
			int heureFin = vectActivite.get(numActiviteFin).getHeureFin();

			// An end at minute 1440 becomes minute 0 of the next day, which leaves the amplitude
			// unchanged.
			if (heureFin == 24 * 60) {
				dateFin = ConversionTime.addDay(dateFin, "yyyy-MM-dd", 1);
				heureFin = 0;
			}

			// Example: start 1320 on day D and end 360 on D+1 give 360 - 1320 + 1440 = 480
			// minutes.
			amplitude = heureFin - heureDebut;
			amplitude += (ConversionTime.getNbJourBetween(dateDebut, dateFin, "yyyy-MM-dd") * 24 * 60);

			// Insertion de l'enregistrement

			int cumulService = dureeC + dureeT + dureeD + dureeDE + dureeA;

			if (indexActiviteCourante == vectActivite.size()) {
				if (!lastActivityProcessed)
					indexActiviteCourante--;

				// 9999 records the rest after the final service as still open.
				repos = 9999; // On considère qu'il y a un repos en cours
			}

			Service tmp = new Service(conducteur.getCleConducteur(), dateDebut, dateFin, heureDebut, heureFin, dureeC, dureeT, dureeD, dureeR, dureeDE, dureeI, dureeA,
					cumulService, reposMax, repos, amplitude, heureNuit, hardnessNight, 0, Math.round(distance), firstWork, lastWork, firstWorkAfterRest, secondWorkAfterRest, 0, 0,
					stop);
			// A service whose begin date equals dateFinAnalyse is not recorded.
			if (!dateFinAnalyse.equals(tmp.getBeginDate()))
				listeService.add(tmp);

			// FIN DU SERVICE, ON RÉINITIALISE LES VARIABLES

			if (!lastActivityProcessed) {
				// The flag and work locals restart with the recursive call, so only these fields
				// need zeroing.
				repos = 0;
				dureeC = 0;
				dureeT = 0;
				dureeD = 0;
				dureeR = 0;
				dureeDE = 0;
				dureeI = 0;
				dureeA = 0;
				calculService();
			}
		} catch (Exception ex) {
			// Failures are wrapped in a new ServiceException at every recursion level, without the
			// cause attached.
			ex.printStackTrace();
			throw new ServiceException();
		}
	}

	/**
	 * find the vehicle used during the given period
	 */
	private VehicleUsed findUsedVehicle(long beginTime, long endTime) {
		// Calls must arrive in chronological order, because entries ending before beginTime are
		// removed for good.
		if (vehicleUsed == null)
			return null;

		// get the vehicle currently used
		for (int x = 0; x < vehicleUsed.size(); x++) {
			VehicleUsed vu = vehicleUsed.get(x);
			// Seconds are cleared so that bounds compare at minute precision, like the activity
			// times built from minutes.
			long begin = ConversionTime.clearSeconds(vu.getDateDebut()).getTime();
			long end = ConversionTime.clearSeconds(vu.getDateFin()).getTime();

			if (end < beginTime) {
				vehicleUsed.remove(x);
				x--;
			} else {
				// An entry matches when it starts no later than beginTime and ends no earlier than
				// endTime. If it ends earlier but the next entry is the same vehicle and reaches
				// endTime, this first entry is returned, so the two count as one continuous use.
				if (begin <= beginTime) {
					if (end >= endTime) {
						return vehicleUsed.get(x);
					}

					// on peut avoir un changement de vehicule
					VehicleUsed next = x < vehicleUsed.size() - 1 ? vehicleUsed.get(x + 1) : null;
					if (next != null && next.getCleVehicule() == vu.getCleVehicule() && next.getDateFin().getTime() >= endTime) {
						return vehicleUsed.get(x);
					}
				}

				// The scan stops at the first entry starting after endTime; an activity with no
				// match is saved with vehicle 0 and INCONNU.
				if (begin > endTime)
					return null;
			}
		}

		return null;
	}

	public void afficheService() {
		int debug = Transport.debug;
	}

	/**
	 * saveListe replaces the detailed activities of the analysed period in the database.
	 * 
	 * @return boolean
	 */
	public boolean saveListe() throws ServiceException {
		afficheService();
		boolean toReturn = false;

		// A failed load returns false before the database is touched, so the stored details are
		// kept.
		if (loadFailed)
			return false;

		Transport.ps.startOperation();

		// The existing details for the period are deleted in one transaction with the writing of
		// the new ones; if writing fails, it is rolled back and the period keeps its old details.
		Transport.bdd.startTransaction();
		ActivityDetail.deleteAll(conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse);
		try {
			// Picks an unused file name under savePath with a random suffix from 0 to 999,
			// retrying while that file exists.
			int random = (int) (Math.random() * 1000);
			String actFn = Transport.savePath + "activity" + random + ".txt";

			while ((new File(actFn)).exists()) {
				random = (int) (Math.random() * 1000);
				actFn = Transport.savePath + "activity" + random + ".txt";
			}

			FileWriter fAct = new FileWriter(actFn);

			// With SGBDR oracle, each detail is inserted directly; with the default mysql, each
			// becomes one SQL line for the bulk load by loadActivityDetail.
			for (ActivityDetail act : activities) {
				if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
					act.insert();
				}

				if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
					fAct.write(act.getSqlString());
					fAct.write("\n");
				}
			}

			fAct.close();

			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				boolean success = true;

				Transport.ps.startAbsoluteTime();

				if (!Transport.bdd.loadActivityDetail(actFn))
					success = false;

				toReturn = success;
			}

			(new File(actFn)).delete();
			// The transaction is rolled back only when the mysql bulk load reports failure;
			// otherwise the deletion and any inserts are committed.
			if (!toReturn && System.getProperty("SGBDR", "mysql").equals("mysql"))
				Transport.bdd.rollback();
			else
				Transport.bdd.commit();
		} catch (Exception e) {
			// Any exception also undoes the deletion of the old details.
			Transport.bdd.rollback();
			e.printStackTrace();
			throw new ServiceException();
		}

		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#CorrectionActiviteDetail.calsaveListe# saveliste time");

		return toReturn;
	}
}
