package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.util.Hashtable;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;

/**
 * Check Weekly Rest.
 *
 */
public class ReposHebdomadaire {
	/**
	 * Both thresholds stay 0 if loading fails in recupererSeuil.
	 */
	private int tempReposBasique = 0, tempReposReduit = 0; // # temp en min pour le repos hebdomadaire
	private int nbAct; // # nombre d'activites
	private Vector<ActiviteConducteur> calculActivite; // Vecteur d'activite sur lequel se base les tous le calcul
	private Hashtable<String, String[]> tableauJour; // Champ de la table Hashtable pour stocker les resultats
	private CalculInfractionPrincipal pere = null;
	/*
	 * Constructeur de base de la classe qui va recuperer les seuils de repos hebdomadaire de la BDD
	 */
	public ReposHebdomadaire(CalculInfractionPrincipal parent) {
		recupererSeuil();
		pere=parent;
	}
	/*
	 * Constructeur de la classe complet avec un parametre d'activite
	 */


	public ReposHebdomadaire(Vector<ActiviteConducteur> act,CalculInfractionPrincipal parent) {
		recupererSeuil();
		pere=parent;
		this.calculActivite = act;
		nbAct = calculActivite.size();
		tableauJour = new Hashtable<>();
	}

	/*
	 * Definition du vecteur d'activite sera remplace pendant le calcul
	 * @param act Les nouvels activites pour le prochain calcul
	 */
	public void setActiviteConducteur(Vector<ActiviteConducteur> act) {
		this.calculActivite = act;
		nbAct = calculActivite.size();
		tableauJour = new Hashtable<>();
	}

	/*
	 * Recuperer les seuils du repos hebdomadaire de la BDD
	 */
	public void recupererSeuil() {

		try {
			Vector<Integer> temp = Transport.bdd.getSeuilReposHebdomadaire();
			// Element 0 is the full (basic) threshold and element 1 the reduced one, both in
			// minutes.
			tempReposBasique = temp.get(0);
			tempReposReduit = temp.get(1);
		} catch (Exception ex) {
			TimsLogger
			.warn("Impossible de récupérer les seuils de l'infraction (Repos hebdomadaire).");
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// METHODES DE TRAITEMENTS DE CALCUL
	//
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * return END of rest of driver, beginning at "offset"
	 * @param offset begining of rest
	 * @return the END of rest
	 */
	public int endRestIndex(int offset) {
		// "REPOS" and "INCONNU" both count as rest. The result is nbAct when the rest reaches the
		// end of the activities.
		while(offset < nbAct && ( calculActivite.get(offset).getDescription().equals("REPOS") ||  calculActivite.get(offset).getDescription().equals("INCONNU"))) {
			offset++;
		}
		return offset;
	}

	/**
	 * return the rest length of driver beginning at "offset"
	 * @param offset begining of rest
	 * @return the number of REST minutes
	 */
	public int restLength(int offset) {
		int toReturn = 0;
		// offset must be below nbAct. This get() is outside the try, so an out-of-range offset
		// throws to the caller.
		ActiviteConducteur activite = calculActivite.get(offset);
		try {
			// The loop stops one before the last index so the get() after offset++ stays in range.
			// The last activity is added separately below.
			while( offset < nbAct-1 && (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU"))){
				toReturn =  toReturn + activite.getDuree();
				offset++;
				activite = calculActivite.get(offset);
			}
			// la derniere activite n'est pas comptee par la boucle
			if (offset == nbAct-1 && (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU"))){
				toReturn =  toReturn + activite.getDuree();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	public void start()throws Exception {

		int x = 0;
		ActiviteConducteur cleActCon;

		// On recherche le premier repos hebdomadaire
		for (; x < nbAct; x++) {
			cleActCon = calculActivite.get(x);
			if(cleActCon.getDescription().equals("REPOS") || cleActCon.getDescription().equals("INCONNU")){

				// A chaque fois qu'on trouve un repos, on va regarder de la longeur de ce repos 
				if(getRestType(restLength(x)) == 3){
					break;
				}
				else{
					// x now points at the non-rest activity after the rest. The loop's x++ then
					// moves past it, which is harmless because that activity is not a rest.
					x= endRestIndex(x);
				}
			}
		}

		// Si on trouve un repos hebdomadaire dans le jeu d'activite on commence un controle d'infraction
		if(x<(nbAct-1)){
			// Utiliser pour debuguer
			TimsLogger.debug("#RH# start at "+calculActivite.get(x).getDateJour()+" "+calculActivite.get(x).getHeureDebut());
			checkOffence(x);
		}else{
			// Utiliser pour debuguer
			TimsLogger.debug("Aucune période de repos hebdomadaire n'a été trouvé");
		}
	}
	/*
	 * Methode qui controle la non existence d'une infraction
	 */
	public void checkOffence(int start) throws Exception {
		boolean reduit ;
		ActiviteConducteur cleActCon;
		int weeklyRest = 0, maxWeeklyRest = 0, offsetWeeklyRest = 0, i = start;

		reduit = false;
		
		// On calcul la longueur de repos en partant de l'index i
		weeklyRest = restLength(start);

		// Utiliser pour debuguer
		TimsLogger.debug("#RH.checkOffense()# new RH at "+calculActivite.get(start).getDateJour()+" "+calculActivite.get(start).getHeureDebut()+" ("+start+") = "+weeklyRest);
		
		
		// On se place a la fin du repos hebdomadaire de ce debut d'infraction
		i= endRestIndex(start);
		if (i >= nbAct) {
			return;
		}
		
		cleActCon = calculActivite.get(i);
		String date = cleActCon.getDateJour();
		// The window ends six days after the day of the first activity that follows the starting
		// rest. Example: 2024-03-04 gives 2024-03-10.
		String dateFin = ConversionTime.addDay(cleActCon.getDateJour(),"yyyy-MM-dd",6); // date de fin de l'intervalle de 6 jours
		
		// On recupere l'activité a l'index calcule plus haut
		int hfinressameusi= cleActCon.getHeureDebut();
		// The window closes on dateFin at the time of day the first post-rest activity began.
		int jusqueheure = hfinressameusi; // heure du debut de la premiere activite apres le repos
		cleActCon = calculActivite.get(i); 

		
		// 1 er controle repos réduit : controle si le repos est inferieur au repos complet
		if (weeklyRest < tempReposBasique) {
			
			// Utiliser pour debuguer
			TimsLogger.debug("#RH.checkOffense()# Repos réduit");
			
			reduit = true;
		}

		/*
		 * On controle la fin de l'infraction afin de recenser tous les repos qui auront lieu dans l'intervall de 6 jours suivant le repos hebdomadaire repéré
		 * 
		 */
		TimsLogger.debug("#RH.checkOffense()# On calcul le prochain RH à partir de ("+i+") "+calculActivite.get(i).getDateJour()+" "+calculActivite.get(i).getHeureDebut());
		
		// On s'arrête à la fin du jeu d'activité ou si nous sommes à la borne des 6 jours
		while (i < nbAct - 1) {
			

			try {
				cleActCon = calculActivite.get(i);
	
				if (cleActCon.getDescription().equals("REPOS") || cleActCon.getDescription().equals("INCONNU")) {

					weeklyRest = restLength(i);
					TimsLogger.debug("#RH.checkOffense()# Rest detected on "+cleActCon.getDateJour() +" "+cleActCon.getHeureDebut() +" length = "+weeklyRest+". Replace ? "+(weeklyRest > maxWeeklyRest)+" || "+(getRestType(weeklyRest)>=2) +" && "+(getRestType(weeklyRest)==maxWeeklyRest));
					// A longer rest replaces the best one so far. A rest of the same type (2 or 3)
					// also replaces it, so the latest of equal-type rests is kept.
					if(weeklyRest > maxWeeklyRest || (getRestType(weeklyRest)>=2 && getRestType(weeklyRest)==getRestType(maxWeeklyRest))) {

						maxWeeklyRest = weeklyRest;
						offsetWeeklyRest = i;

						
						
	
					}
					// This jumps past the whole rest block so its inner activities are not
					// measured again.
					i= endRestIndex(i);
				} else {i++;}
				if (i >= nbAct-1) {
					TimsLogger.debug("#RH.checkOffense()# Last activity reached. stop. Calculation");
					break;
				}

				cleActCon = calculActivite.get(i);
				// fin de l'intervalle de 6 jours atteinte
				if (cleActCon.getDateJour().substring(0,10).compareTo(dateFin)>=0 && ( cleActCon.getHeureFin() >= jusqueheure || cleActCon.getDateJour().substring(0,10).compareTo(dateFin)>0) ) {
					TimsLogger.debug("#RH.checkOffense()# End period : on est au "+cleActCon.getDateJour()+" "+cleActCon.getHeureDebut() +" maxRest = "+maxWeeklyRest+" since "+calculActivite.get(offsetWeeklyRest).getDateJour() +" "+calculActivite.get(offsetWeeklyRest).getHeureDebut());
					TimsLogger.debug("#RH.checkOffense()# End period : offsetWeeklyRestBegin = "+i+" of "+nbAct);
					
					/**
					 * Enfin le dernier controle porte sur la validation ou non du repos hebdomadaire
					 * On valide uniquement si repos hb detecté ou si repos hb réduit detecté avant repos hb réduit surnuméraire
					 */
					if(getRestType(maxWeeklyRest) == 3 || getRestType(maxWeeklyRest) == 2) {
						if(reduit && getRestType(maxWeeklyRest) == 2){
							TimsLogger.debug("#RH.checkOffense()# 2 REDUCED RH FOUND. GENERATING INFRACTION");
						}
	
					}	
					else{
						TimsLogger.debug("#RH.checkOffense()# NO RH FOUND. GENERATING INFRACTION");
						// With no reduced or full rest in the window, the next check restarts at
						// the next full rest found from the window's end.
						offsetWeeklyRest = findNextWeeklyRest(i);										
					}
					
					TimsLogger.debug("#RH.checkOffense()# on lance un nouveau calcul à l'offset "+offsetWeeklyRest);
					// Each window starts a new recursive check, so the recursion depth grows with
					// the number of windows in the activity set.
					checkOffence(offsetWeeklyRest);
	
					break;
				}
	
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}





	/**
	 * Return the type as given by index:
	 * 		> 420 min & <= reduced = 1
	 * 		> reduced & < full = 2
	 * 		>= full = 3 
	 * @param length
	 * @return
	 */
	public int getRestType(int length) {
		// Example with a reduced threshold of 1440 and a full threshold of 2700: 1000 gives 1,
		// 2000 gives 2, 2700 gives 3, and 420 or less gives 0.
		if (length > 420 && length <= tempReposReduit) {
			return 1;
		} else if (length > tempReposReduit) {
			if (length < tempReposBasique) {
				return 2;
			} else {
				return 3;
			}
		}
		return 0;
	}




	/**
	 * return the first FULL weekly rest.
	 * @param start
	 * @return
	 * @throws Exception
	 */
	public int findNextWeeklyRest(int start) throws Exception {
		ActiviteConducteur cleActCon;
		int j;

		// This returns nbAct when no full rest exists from start onward.
		for (j = start; j < nbAct; j++) {
			cleActCon = calculActivite.get(j);
			if(cleActCon.getDescription().equals("REPOS") || cleActCon.getDescription().equals("INCONNU")){
				if(getRestType(restLength(j)) == 3){
					break;
				}
			}
		}
		return j;
	}

}
