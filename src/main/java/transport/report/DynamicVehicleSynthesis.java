package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJServiceGenerator;

public class DynamicVehicleSynthesis extends DynamicGeneric {
	/**
	 * Nine hours expressed in minutes (9 * 60 = 540), compared against accumulated rest minutes.
	 */
	public final static int SEUIL_RJ = 9 * 60;		// seuil au-dela duquel on considere qu'il y a rupture de service
	
	public final static int DAY = 7;				// nombre de jours utilises pour la detection des activites
	private String analysisBegin = null;
	private String analysisEnd = null;
	
	private Vector<ActiviteConducteur> activities = null;
	private Vector<VehicleUsed> vehiclesUsed = null;
	
	boolean lastActivityProcessed  = false;
	int vehicleOffset = 0;
	int activityOffset = 0;
	
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	GregorianCalendar calendrier = new GregorianCalendar();
	
	public DynamicVehicleSynthesis() {
		super();
		setGenerator(new DJServiceGenerator());
	}
	
	@Override
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies,
            Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		
		if(params.get("RESOLUTION") != null) {
			// la resolution est conservee sous forme de chaine
			TimsLogger.debug("#DynamicService.setValues# RESOLUTION workaround");
			// The resolution is kept as its string form.
			params.put("RESOLUTION", params.get("RESOLUTION").toString());
		}
		
		customReport = (params.get("CUSTOM_REPORT") != null) ? (CustomReport) params.get("CUSTOM_REPORT") :
			CustomReportFactory.getVehicleSynthesis();
		
		// The report's own properties become user parameters, and the report properties are then
		// replaced by the caller's params.
		userParameters.putAll(customReport.getProperties());
		customReport.getProperties().clear();
		customReport.getProperties().putAll(params);
	}

	@Override
	public void setCustomReport(CustomReport customReport) {
		this.customReport = customReport;
	}

	public void showOverview(JTable table) {
		int x = 0;
		// Builds drivers one at a time until one of them yields a row, to check that some data
		// exists; the data is cleared afterward, so process rebuilds it.
		if(data == null || data.size() == 0) {
			dataInitialization();
			int serviceCount = 0;

			while (serviceCount == 0) {
				try {
					if (x < drivers.size()) {
						buildOneDriver(drivers.get(x));

						serviceCount = data.size();	// check if there is at least one data
						x++;
					} else {
						System.err.println("#DynamicService.showOverview# no overviewable datas available");
						return;
					}
				} catch (Exception ex){
					// A failed driver is logged and skipped, so the search goes on with the next
					// one.
					TimsLogger.warn("#DynamicService.showOverview# build Error on ." +
											drivers.get(x).getNom());
					ex.printStackTrace();
					x++;	// on passe au conducteur suivant
				}
			}
		}
		data.clear();
	}
	
	@Override
	public void process() throws Exception {
		
		if(getGenerator() == null) {
			TimsLogger.debug("#DynService.process# no generator defined, set DJServiceGenerator");
			setGenerator(new DJServiceGenerator());
		}
		
		// si les donnees sont deja chargees (via showOverview), on ne les reconstruit pas
		boolean needBuild = false;
		// Data left over from an earlier build is reused instead of built again.
		if(data == null || data.size() == 0) {
			TimsLogger.debug("#DynamicService.process# Build during process");
			needBuild = true;
		}
		
		if (needBuild)
			dataInitialization();
		
		if (pb != null) {
			pb.getBar().setString("g" +
			"\u00e9n\u00e9ration de la structure du rapport");	// bien sur, mettre dans language.properties!!
			pb.getBar().setMaximum(drivers.size());
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		}
		
		Conducteur conducteur;
		int x;
		
		getGenerator().setReport(customReport);
		getGenerator().prebuild();
		
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName());
		
		try {
			// When compilation fails nothing is generated, and the method returns without loading
			// data.
			getGenerator().compile(userParameters);	// construit & compile la DClass
		} catch (Exception ex) {
			TimsLogger.warn("#DynamucService.process# error on compilation");
			ex.printStackTrace();
			return;
		}
		
		for(x = 0; x < drivers.size(); x++) {
			conducteur = drivers.get(x);
			
			if (needBuild) {
				try {
					buildOneDriver(conducteur);
				} catch (Exception ex) {
					TimsLogger.warn("build Error on ." + conducteur.getNom());
					ex.printStackTrace();
				}
			}
			if (pb != null) {
				pb.getBar().setString(LanguageTranslator.getString("generics.generation") + " : " +
						conducteur.getNom() + " " + conducteur.getPrenom());
				// buildOneDriver already advances the bar when building, so the bar is only
				// advanced here when nothing is built.
				if (!needBuild)
					pb.getBar().setValue(pb.getBar().getValue()+1);
			}
		} // fin du for drivers.size()
		if (pb != null)
			pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
		
		TimsLogger.debug("on va construire le rapprot " + customReport.getName());
		load(new JRMapCollectionDataSource(data), customReport.getName());
        print();
        
        generate();
        
		/**
		 * Clean-up des objets inutiles
		 */
		jasperPrintList.clear();
		// Clearing the data lets the next call to process build it again.
		data.clear();
	}
	
	public void buildData() {
		if (begin != null && end != null) {
			dataInitialization();
			
			for(Conducteur conducteur : drivers) {
				try {
					buildOneDriver(conducteur);
				} catch (Exception ex) {
					TimsLogger.warn("build Error on ." + conducteur.getNom());
					ex.printStackTrace();
				}
			}
		} else {
			TimsLogger.warn("missing parameters begin or end");
		}
	}
	
	public void dataInitialization() {
		activities = new Vector<ActiviteConducteur>();
		vehiclesUsed = new Vector<VehicleUsed>();
		
		calendrier.setTime(begin);
		// The analysis window is widened by DAY days on each side, so services that start before
		// the report period or end after it can still be cut correctly. With begin 2024-03-10 and
		// DAY = 7, analysisBegin is 2024-03-03.
		calendrier.add(GregorianCalendar.DAY_OF_MONTH, -DAY);
		analysisBegin = dateFormat.format(calendrier.getTime());
		calendrier.setTime(end);
		calendrier.add(GregorianCalendar.DAY_OF_MONTH, DAY);
		analysisEnd = dateFormat.format(calendrier.getTime());
	}
	
	public int buildOneDriver(Conducteur toBuild) throws Exception {
		if (pb != null) {
			pb.getBar().setString(LanguageTranslator.getString("generics.process") +
										toBuild.getNom() + " " + toBuild.getPrenom());
			pb.getBar().setValue(pb.getBar().getValue() + 1);
		}
		
		if(data == null) {
			data = new ArrayList<>();
		}
		
		/**
		 * Detection des activites
		 */
		Transport.ps.startOperation();
		activities.clear();	// reinitialisation
		
		Vector<ActiviteConducteur> calculActiviteTmp =
			Transport.bdd.getActivite(toBuild.getCleConducteur(), analysisBegin, analysisEnd, -1, 0);

		/**
		 * Detection des activites de chaque jour, l'interet est
		 * d'afficher toutes les activites, et bien entendu si l'activite est nulle,
		 * de construire et d'ajouter une activite de repos, tel qu'elle n'est pas
		 * existante en base.
		 */
		if(calculActiviteTmp.size() != 0) {
			// debut du processus, on prepare le calendrier au debut de la periode d'analyse
			calendrier.setTime(dateFormat.parse(analysisBegin));
			ActiviteConducteur act = null;
			int i = 0;
			// The loop stops one short of the last fetched activity, so the inner merge loop can
			// read index i without overrunning; the last one is appended after the loop.
			while(i < calculActiviteTmp.size() - 1) {
				act = calculActiviteTmp.get(i);
				
				// remplissage des vides
				while(calendrier.getTime().compareTo(act.getDate()) < 0) {
					activities.add(
							new ActiviteConducteur(0, toBuild.getCleConducteur(), 0, 4, "REPOS",
									"", 0, 1440, 1440, dateFormat.format(calendrier.getTime()), "", "", "", "", "", 0, 0, 0)
					);
					calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
				}
				
				// ajout des activites reelles a la liste : on compare juste le jour, et on n'avance dans
				// la liste des activites que quand l'activite est sur la meme date!
				while(act.getDate().equals(calendrier.getTime()) && i < calculActiviteTmp.size()-1) {
					activities.add(act);
					i++;
					act = calculActiviteTmp.get(i);
				}
				calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
			
			// The final fetched activity is added unconditionally, after any gap days before it,
			// because the loop above never adds the element at the last index.
			act = calculActiviteTmp.get(calculActiviteTmp.size() - 1);
			while(calendrier.getTime().compareTo(act.getDate()) < 0) {
				activities.add(
						new ActiviteConducteur(0, toBuild.getCleConducteur(), 0, 4, "REPOS",
								"", 0, 1440, 1440, dateFormat.format(calendrier.getTime()), "", "", "", "", "", 0, 0, 0)
				);
				calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
			activities.add(act);
			if(calendrier.getTime().compareTo(act.getDate()) == 0)
				calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
			
			// remplissage de la fin
			while(calendrier.getTime().compareTo(ConversionTime.stringToDate(analysisEnd, "yyyy-MM-dd")) < 0) {
				activities.add(
						new ActiviteConducteur(0, toBuild.getCleConducteur(), 0, 4, "REPOS",
								"", 0, 1440, 1440, dateFormat.format(calendrier.getTime()), "", "", "", "", "", 0, 0, 0)
				);
				calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
		}
		
		if(activities.size() == 0) {
			// FIXME : traiter le cas ou la liste est vide : pas d'activite : on construit un repos?
			return 0;
		}
		
		Transport.ps.endOperation(PerformanceScanner.PROCESS,
				"#DynamicService.buildData()# requ\u00eate ActiviteConducteur : " + activities.size() + " activit\u00e9s r\u00e9cup\u00e9r\u00e9es",
				"#DynamicService.buildData()# requ\u00eate ActiviteConducteur : " + activities.size() + " activit\u00e9s r\u00e9cup\u00e9r\u00e9es",
				1);
		/**
		 * Detection des vehicules utilises
		 */
		Transport.ps.startOperation();
		
		vehiclesUsed = VehicleUsed.loadListDriver(toBuild.getCleConducteur(), 0, begin, end);
		
		/**
		 * Traitement des vehicules utilises qui se suivent
		 */
		int origin = vehiclesUsed.size();
		VehicleUsed tmp;
		Date begin, nextMinute, nextSecond;
		// Merges back-to-back uses of the same vehicle: when the next use starts one minute or one
		// second after the current one ends, its end time is copied in and the entry removed, and
		// the check repeats against the new end.
		for(int x = 0; x < vehiclesUsed.size(); x ++) {
			tmp = vehiclesUsed.get(x);
			// sauvegarde de la date de fin de l'utilisation en cours
			begin = tmp.getDateFin();
			nextMinute = ConversionTime.add(begin, GregorianCalendar.MINUTE, 1);
			nextSecond = ConversionTime.add(begin, GregorianCalendar.SECOND, 1); //	on compare minutes & secondes
					
			TimsLogger.debug("#DVehicleSynthesis.buildOneDriver# vehicule <" +
									tmp.getDateDebut() + "=>" + begin +
									"> " + nextMinute + " " + nextSecond);
			if(x < vehiclesUsed.size() - 1) {
				TimsLogger.debug("#DVehicleSynthesis.buildOneDriver# prochain <" +
								vehiclesUsed.get(x + 1).getDateDebut() + ">");
			}
				
			
			// The loop only merges entries with the same vehicle key; consecutive uses of
			// different vehicles stay separate.
			while(x < vehiclesUsed.size() - 1 && (nextMinute.equals(vehiclesUsed.get(x + 1).getDateDebut()) ||
					nextSecond.equals(vehiclesUsed.get(x + 1).getDateDebut())) &&
								vehiclesUsed.get(x + 1).getCleVehicule() == tmp.getCleVehicule()) {
				TimsLogger.debug("#DVehicleSynthesis.buildOneDriver# 2 utilisations v\u00e9hicules qui se suivent !!");
				
				tmp.setDateFin(vehiclesUsed.get(x + 1).getDateFin());
				
				vehiclesUsed.remove(x + 1);
				
				begin = tmp.getDateFin();
				nextMinute = ConversionTime.add(begin, GregorianCalendar.MINUTE, 1);
				nextSecond = ConversionTime.add(begin, GregorianCalendar.SECOND, 1);
			}
		}
		Transport.ps.endOperation(PerformanceScanner.PROCESS,
				"#DVehicleSynthesis.buildData()# requ\u00eate VehicleUsed : " + origin + " vehicules r\u00e9cup\u00e9r\u00e9s, " +
				(origin - vehiclesUsed.size()) + " fusionn\u00e9s",
				"#DVehicleSynthesis.buildData()# requ\u00eate VehicleUsed : " + origin + " vehicules r\u00e9cup\u00e9r\u00e9s, " + (origin - vehiclesUsed.size()) + " fusionn\u00e9s", 1);
		
		/*
		 * Detection du service
		 */
		
		vehicleOffset = 0;
		activityOffset = 0;
		lastActivityProcessed = false;
		
		calculService(toBuild);
		
		return data.size();
	}
	
	// si l'activite est avant le vehicule en cours!
	private boolean activityIsBefore(ActiviteConducteur activity, VehicleUsed vehicleUsed) {
		Date vehicleBeginTruncate = ConversionTime.dateTruncate(vehicleUsed.getDateDebut());
		Date truncatedBegin = ConversionTime.dateTruncate(activity.getDate());
		
		int hour = ConversionTime.heureStringToInt(ConversionTime.dateToString(vehicleUsed.getDateDebut(),
																					"HH:mm"), ":");
		// attention!! en comparant l'activite par rapport a l'utilisation v\u00e9hicule : ne pas
		// mettre a gauche l'utilisation et a droite l'activite dans un equals
		if(truncatedBegin.before(vehicleBeginTruncate) || (
				truncatedBegin.equals(vehicleBeginTruncate) &&
				activity.getHeureFin() <= hour)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Decoupe les activites en services pour l'utilisation vehicule en cours,
	 * puis se relance pour la suite.
	 */
	public void calculService(Conducteur conducteur) {
		// Stops the recursion once every vehicle use has been handled.
		if(vehicleOffset >= vehiclesUsed.size()) {
			// si plus d'utilisation vehicule (même en boucle sur le repos), on tombe là dedans
			return;
		}
		// debug pour v\u00e9rifier l'ordre des r\u00e9sultats (on parcourt les v\u00e9hicules et on d\u00e9coupe)
		VehicleUsed currentVehicleUsed = vehiclesUsed.get(vehicleOffset);
		
		Date vehicleEnd = currentVehicleUsed.getDateFin();
		
		TimsLogger.debug("#DVehicleSynthesis.calculService# vehicule en cours < " +
				currentVehicleUsed.getDateDebut() + ":" + currentVehicleUsed.getDateFin() + ">");
		
		int x;
		ActiviteConducteur activite;
		HashMap<String, Object> activitiesDetails;

		int heureFin;
		int repos;
		int totalService = 0;
		String serviceBegin;
		String serviceEnd;
		Date begin;
		Date end;
		Vehicule vehicle = null;
		
		int numActiviteFin;
		
		boolean forceLast = false;
		
		Transport.ps.startOperation();
		try {
			numActiviteFin = activities.size() - 1;
			repos = 0;
			
			// elimination des activit\u00e9s ant\u00e9rieures au v\u00e9hicule
			while(activityIsBefore(activities.get(activityOffset), currentVehicleUsed)) {
				if(activityOffset < activities.size())
					activityOffset++;
				else
					break;
			}
			
			// d\u00e9but des activites
			serviceBegin = activities.get(activityOffset).getDateJour() +
							" " + 
							ConversionTime.heureIntToString(activities.get(activityOffset).getHeureDebut(), ":");
			begin = ConversionTime.stringToDate(serviceBegin, "yyyy-MM-dd HH:mm");
			
			TimsLogger.debug("#DVehicleSynthesis.calculService# start at " + activityOffset + " <" + serviceBegin + ">");
			// Each pass of this loop covers at most one service; a new service or a new vehicle
			// continues through a recursive call followed by break.
			for(x = activityOffset; x < activities.size(); x++) {
				// on marque juste ici : pour voir la dernière ligne si jamais il n'y a pas de Repos
				if(x == activities.size() - 1) {
					lastActivityProcessed = true;
				}
				
				activite = activities.get(x);
				TypeActivite typeAct = TypeActivite.getActivityType(activite.getCleType());
				// mise a jour du temps d'activite!
				if(Fonctions.isActiv(activite.getCleType())) {
					totalService += activite.getDuree();
					numActiviteFin = x;
				}
				
				// Without braces, the if below only guards the restLength call; the service-end
				// block that follows runs for every activity.
				if(typeAct.isRest())
					if(!forceLast) {
						// si le repos est d\u00e9clar\u00e9 forcé, cela signifie que la dernière activité
						//	a été atteinte, et donc qu'on évite de fusionner le temps de repos, et donc
						//	d'inscrire potentiellement un repos supérieur à RJ en tant que repos absolu
						repos = restLength(x);
					}
				
					// fin du service : repos journalier atteint ou derniere activite
					if(repos >= SEUIL_RJ || x == activities.size() - 1) {
						TimsLogger.debug("#DVehicleSynthesis.calculService# begin : " +
								activities.get(activityOffset).getDateJour() + " " +
								activities.get(activityOffset).getHeureDebut() + ", end " +
								activities.get(numActiviteFin).getDateJour() + " " +
								activities.get(numActiviteFin).getHeureFin());
						// Moves x past the run of rest entries so a restarted calculation starts
						// on the next non-rest activity.
						x = endRestIndex(x);
						
						
						// Reaching the list end without a long enough rest: when the last entry
						// has not been marked yet, x is stepped back and the loop repeats once
						// with forceLast set, so the rest length is not recomputed.
						if(x == activities.size() - 1 && repos < SEUIL_RJ && !forceLast) {
							// pas assez de repos detecte et la liste se termine
							// on reboucle une derniere fois en forcant le stop du repos
							if(!lastActivityProcessed) {
								forceLast = true;
								x--;
								continue;
							} else {
								numActiviteFin = activities.size() - 1;
							}
						}
					
					/**
					 * Fin du service : fin de la derniere activite retenue
					 */
						heureFin = activities.get(numActiviteFin).getHeureFin();
						serviceEnd = activities.get(numActiviteFin).getDateJour() +
										" " + ConversionTime.heureIntToString(heureFin, ":");
						end = ConversionTime.stringToDate(serviceEnd, "yyyy-MM-dd HH:mm");
						
						// 1440 minutes is midnight at the end of the day; it is written as 00:00
						// on the following day.
						if(heureFin == 1440) {
							serviceEnd = ConversionTime.addDay(serviceEnd, "yyyy-MM-dd", 1) + " 00:00";
							heureFin = 0;
						}
					
					// Services starting on or after the day following the report end are dropped,
					// and the recursion stops.
					if(begin.compareTo(ConversionTime.addDay(this.end, 1)) >= 0) {
						// on a depasse la derniere date du rapport : les services suivants
						// ne sont pas affiches
						return;
					} else if(begin.before(this.begin)) {
						TimsLogger.debug( " :: on n'est pas encore au d\u00e9but, on n'enregistre pas : " +
											begin + " < " + this.begin + " :: ");
					} else {
						activitiesDetails = new HashMap<String, Object>();
						
						try {
							// A vehicle missing from the database leaves vehicle null, and the row
							// shows the translated "unknown" label.
							vehicle = Vehicule.getVehicule(null, currentVehicleUsed.getCleVehicule());
						} catch (DBObjectNotFoundException ex) {
							// vehicule introuvable : la ligne est marquee comme inconnue
						}
						
						activitiesDetails.put(LanguageTranslator.getString("generics.vehicle"),
												vehicle == null ?
														LanguageTranslator.getString("generics.unknown") :
														vehicle.getRegistrationNumber());
						
						activitiesDetails.put(LanguageTranslator.getString("generics.driver"),
												conducteur.getNom() + " " + conducteur.getPrenom());
						activitiesDetails.put(LanguageTranslator.getString("user.registration"), conducteur.getMatricule());
						activitiesDetails.put(LanguageTranslator.getString("generics.beginDate"), begin);
						activitiesDetails.put(LanguageTranslator.getString("generics.begin"), ConversionTime.dateToString(begin, "HH:mm"));
						activitiesDetails.put(LanguageTranslator.getString("generics.endDate"), end);
						activitiesDetails.put(LanguageTranslator.getString("generics.end"), ConversionTime.dateToString(end, "HH:mm"));
						activitiesDetails.put(LanguageTranslator.getString("generics.total"), totalService);
						
						TimsLogger.debug("#DVehicleSynthesis.calculService# on cr\u00e9e une nouvelle ligne (fin service " +
								end + ") (" + activite.getDateJour() + " " + activite.getHeureFin() + ")");
						
						data.add(activitiesDetails);
					}
					
					/**
					 * Relance du calcul apres un repos journalier, ou si la derniere activite
					 * n'a pas encore ete traitee. On passe au vehicule suivant si l'utilisation
					 * en cours se termine avant la reprise.
					 */
					if(repos >= SEUIL_RJ && x <= activities.size() - 1 ||
							!lastActivityProcessed && x == activities.size() - 1) {
						TimsLogger.debug("\r\n#DVehicleSynthesis.calculService# launch new calculation after RJ at " + x +
										" <" + activities.get(x).getDateJour() + " " +
										ConversionTime.heureIntToString(activities.get(x).getHeureDebut(), ":") + ">");
						
						// offset est la plage de reference
						activityOffset = x;
						
						// When the vehicle use ended before the next activity starts, the
						// following service belongs to the next vehicle use.
						if(vehicleEnd.compareTo(ConversionTime.stringToDateDb(
								activities.get(activityOffset).getDateJour() + " " + ConversionTime.heureIntToString(
								activities.get(x).getHeureDebut(), ":") + ":00", true)) <= 0) {
							// si l'utilisation de vehicule s'est terminee :
							TimsLogger.debug("#DVehicleSynthesis.calculService# vehicleEnd befor");
							vehicleOffset++;
						}
						
						calculService(conducteur);
						break;	// les activites suivantes sont traitees par l'appel recursif
					}
					
					break; // fin de boucle sur les activites
				} 
				
				/**
				 * Si l'activite est le jour de fin d'utilisation du vehicule et se termine
				 * apres celle-ci, on cree la ligne et on relance le calcul sur le vehicule suivant.
				 */
				if(ConversionTime.dateTruncate(vehicleEnd).equals(activite.getDate()) &&
						ConversionTime.getMinut(currentVehicleUsed.getDateFin()) <= activite.getHeureFin()) {
					
					activitiesDetails = new HashMap<String, Object>();
					
					try {
						vehicle = Vehicule.getVehicule(null, currentVehicleUsed.getCleVehicule());
					} catch (DBObjectNotFoundException ex) {
						TimsLogger.warn("#DVehicleSynthesis.calculservice# vehicule introuvable");
					}
					
					heureFin = activities.get(numActiviteFin).getHeureFin();
					serviceEnd = activities.get(numActiviteFin).getDateJour() +
									" " + ConversionTime.heureIntToString(heureFin, ":");
					end = ConversionTime.stringToDate(serviceEnd, "yyyy-MM-dd HH:mm");
					
					if(heureFin == 1440) {
						serviceEnd = ConversionTime.addDay(serviceEnd, "yyyy-MM-dd", 1) + " 00:00";
						heureFin = 0;
					}
					
					activitiesDetails.put(LanguageTranslator.getString("generics.vehicle"),
											vehicle == null ?
													LanguageTranslator.getString("generics.unknown") :
													vehicle.getRegistrationNumber());
					activitiesDetails.put(LanguageTranslator.getString("generics.driver"),
											conducteur.getNom() + " " + conducteur.getPrenom());
					activitiesDetails.put(LanguageTranslator.getString("user.registration"), conducteur.getMatricule());
					activitiesDetails.put(LanguageTranslator.getString("generics.beginDate"), begin);
					activitiesDetails.put(LanguageTranslator.getString("generics.begin"), ConversionTime.dateToString(begin, "HH:mm"));
					activitiesDetails.put(LanguageTranslator.getString("generics.endDate"), end);
					activitiesDetails.put(LanguageTranslator.getString("generics.end"), ConversionTime.dateToString(end, "HH:mm"));
					activitiesDetails.put(LanguageTranslator.getString("generics.total"), totalService);
					
					TimsLogger.debug("#DVehicleSynthesis.calculservice# on cr\u00e9e une nouvelle ligne " +
							"(fin utilisation v\u00e9hicule " + vehicleEnd + ")" +
							" (" + activite.getDateJour() + " " + activite.getHeureFin() + ")");
					data.add(activitiesDetails);
					
					// The total restarts at zero for the next vehicle use.
					totalService = 0;		// reset pour le vehicule suivant
					
					vehicleOffset++;	// vehicle suivant
					
					TimsLogger.debug("#\r\nDVehicleSynthesis.calculService# launch new calculation after vehicle used " +
							"at " + activityOffset + " <" +
							activities.get(activityOffset).getDateJour() + " " +
							ConversionTime.heureIntToString(
							activities.get(activityOffset).getHeureDebut(), ":") + ">");				
					
					calculService(conducteur);
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		Transport.ps.endOperation(PerformanceScanner.PROCESS,
				"#DynamicService.calculService()# end of process");
		
	}

	
	/**
	 * Returns the index of the first non-rest activity at or after the given index, or
	 * activities.size() when only rests remain.
	 */
	public int endRestIndex(int offsetRestBegin) {
		try {
			while(offsetRestBegin < activities.size() &&
				TypeActivite.getActivityType(
						activities.get(offsetRestBegin).getCleType()).isRest()) {
				offsetRestBegin++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return offsetRestBegin;
	}
	
	/**
	 * Cumule la duree des repos consecutifs a partir de l'indice donne.
	 */
	public int restLength(int offsetWeeklyRestBegin) {
		int toReturn = 0;

		ActiviteConducteur activite = activities.get(offsetWeeklyRestBegin);

		try {
			// Stops one before the end so reading the next element stays inside the list.
			while(offsetWeeklyRestBegin < activities.size() - 1 &&
				TypeActivite.getActivityType(
						activities.get(offsetWeeklyRestBegin).getCleType()).isRest()) {
				toReturn += activite.getDuree();
				offsetWeeklyRestBegin++;
				activite = activities.get(offsetWeeklyRestBegin);
			}
				
			// en arrivant en fin de liste, il faut prendre le repos en compte
			if(offsetWeeklyRestBegin == activities.size() &&
						TypeActivite.getActivityType(
								activities.get(offsetWeeklyRestBegin).getCleType()).isRest()) {
				toReturn += activite.getDuree();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Temps d'activite entre deux dates ; les activites parcourues sont retirees de la liste.
	 */
	public int findServiceTotalTime(String sBegin, String sEnd) {
		// Only the date and hour:minute part of each string is parsed; both strings must be at
		// least 18 characters long, or substring throws.
		Date begin = ConversionTime.stringToDate(sBegin.substring(0, 18), "yyyy-MM-dd HH:mm");
		Date end = ConversionTime.stringToDate(sEnd.substring(0, 18), "yyyy-MM-dd HH:mm");
		TimsLogger.debug("#DVehicleSynthesis.findServiceTotalTime# on cherche le temps de service entre " +
										begin + " " + "et " + end + "(" +
										ConversionTime.heureStringToInt(sBegin.substring(11, 16), ":") + " " +
										ConversionTime.heureStringToInt(sEnd.substring(11, 16), ":") + ")" +
										"(" + sBegin.substring(11, 16) + " " + sEnd.substring(11, 16) + ")");
		
		int total = 0;
		// en convention heureIntToString : on commence a 0h00
		int beginLimit = -1;
		int endLimit = -1;
		
		// Walks the list in date order and stops at the first activity after the end day.
		for(int x = 0; x < activities.size(); x++) {
			ActiviteConducteur act = activities.get(x);
			
			TimsLogger.debug("#DVehicleSynthesis.findServiceTotalTime# pour (" +
								act.getDateJour() + ", " + act.getHeureDebut() + " -> " +
										act.getHeureFin() + ")");
			
			// si on a depasse la date de fin connue
			if(act.getDate().after(ConversionTime.dateTruncate(end))) {
				TimsLogger.debug("#DVehicleSynthesis.findServiceTotalTime# on s'arrete total = " +
						total);
				break;
			} else {
				// Only active activities on or after the begin day are counted; the others are
				// removed from the list.
				if(Fonctions.isActiv(act.getCleType()) &&
						!act.getDate().before(ConversionTime.dateTruncate(begin))) {
					if(act.getDate().equals(ConversionTime.dateTruncate(begin)))
						beginLimit = ConversionTime.heureStringToInt(sBegin.substring(11, 16), ":");
					if(act.getDate().equals(ConversionTime.dateTruncate(end)))
						endLimit = ConversionTime.heureStringToInt(sEnd.substring(11, 16), ":");
					
					// Only activities on the begin day or the end day are added, clipped to the
					// given hours; a day between the two matches neither date and adds nothing.
					if(beginLimit != -1 || endLimit != -1) {
						int tot = Fonctions.getTimeBetween(act,
									beginLimit == -1 ? 0 : beginLimit,
										endLimit == -1 ? 24 * 60 : endLimit);
						
						TimsLogger.debug("#DVehicleSynthesis.findServiceTotalTime# on ajoute " + tot +
										" (" + act.getDateJour() + ", " + act.getHeureDebut() + " -> " +
										act.getHeureFin() + ")");
						
						total += tot;
						
						activities.remove(x);
						// Removing shifts the next element into index x, so x is stepped back to
						// avoid skipping it.
						x--;	// on recule si on a supprime une activite, car la suivante
								//	se trouve a la meme place
					}
					// Limits are reset so a clip set for one activity does not apply to the next
					// one.
					beginLimit = endLimit = -1;
				} else {
					activities.remove(x);
					x--;
				}
			}
		}
		return total;
	}
}
