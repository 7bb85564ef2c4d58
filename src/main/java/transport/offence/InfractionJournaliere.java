/*
 * Splits a driver's chronological activity list into working days and then walks the per-day
 * totals week by week. A day ends at a run of REPOS/INCONNU activities lasting at least
 * seuilReposAucunJournalier, or at a rest that reaches the end of the list. tempsRepos,
 * trouverDebut and calculJour share the list and the cursor indexActiviteCourante. trouverDebut
 * moves that cursor past the first rest longer than the threshold, then runs calculJour and
 * calculInfraction in that order. The thresholds are loaded from Transport.bdd when the object is
 * built. Each day's results go into the parallel vectors duree, coupure, dureeTE, jour and heure,
 * which share one index.
 */
package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class InfractionJournaliere {

	// SEUILS
	private int ConduiteJournaliereMax = 0;
	private int ConduiteJournaliereTolere = 0;
	private int JourTolere = 0;
	private int TEJournaliereMax=0;
	private int TEJournaliereTolere=0;
	private int TEJourTolere = 0;
	private int TELimite1 = 0;
	private int ReposMini1 = 0;
	private int TELimite2 = 0;
	private int ReposMini2=0;
	private int coupureMiniTE = 0; 
	
	/**
	 * 540 matches the nine hours named in trouverDebut's comment. calculJour closes a day at a
	 * rest of at least this length, while trouverDebut needs a rest strictly longer.
	 */
	private int seuilReposAucunJournalier = 540;

	private Vector<ActiviteConducteur> calculActivite;
	
	/**
	 * setActiviteConducteur resets this cursor to 0, so each new activity list is scanned from its
	 * start.
	 */
	private int indexActiviteCourante = 0;
	
	//two first vectors for CT journaliere, others are for TE journaliere
	Vector<Integer> duree = null;
	/**
	 * For each day, the sum of the rests inside it that last at least coupureMiniTE.
	 */
	Vector<Integer> coupure = null;

	/**
	 * For each day, driving plus TRAVAIL, DISPO and DOUBLE EQUIPAGE time. duree holds driving
	 * alone.
	 */
	Vector<Integer> dureeTE = null;
	Vector<String> jour = null;
	/**
	 * Start hour of each day's first counted activity, kept as a string.
	 */
	Vector<String> heure = null;
	
	private CalculInfractionPrincipal pere = null;
	
	public InfractionJournaliere(CalculInfractionPrincipal source)
	{
		recupererSeuil();
		pere = source;
	}
	
	public InfractionJournaliere(Vector<ActiviteConducteur> act, CalculInfractionPrincipal source)
	{
		recupererSeuil();
		pere = source;
		calculActivite = act;
	}

	public void setActiviteConducteur(Vector<ActiviteConducteur> act)
	{
		this.indexActiviteCourante = 0;
		calculActivite = act;
	}

	public void recupererSeuil()
	{
		Vector<Integer> seuilsConduiteJournaliere;
		// The vectors are read by position in this order. If any step throws, that threshold and
		// every later one stay at 0 and the error is only printed.
		try 
		{
			//récupérer les seuils
			seuilsConduiteJournaliere = Transport.bdd.getSeuilConduiteJournaliere();
			ConduiteJournaliereMax = seuilsConduiteJournaliere.get(0);
			ConduiteJournaliereTolere = seuilsConduiteJournaliere.get(1);
			JourTolere = seuilsConduiteJournaliere.get(2);

			Vector<Integer> seuilsTEJournalier = Transport.bdd.getSeuilTEJournalier();
			TEJournaliereMax = seuilsTEJournalier.get(0);
			TEJournaliereTolere = seuilsTEJournalier.get(1);
			TEJourTolere = seuilsTEJournalier.get(2);
			
			// Positions 0 to 3 pair two service limits with minimum rests. Position 4 is the
			// shortest rest counted as a break.
			Vector<Integer> seuilsReposTEJournalier = Transport.bdd.getSeuilTEContinu();
			TELimite1 = seuilsReposTEJournalier.get(0);
			ReposMini1 = seuilsReposTEJournalier.get(1);
			TELimite2 = seuilsReposTEJournalier.get(2);
			ReposMini2 = seuilsReposTEJournalier.get(3);
			coupureMiniTE=seuilsReposTEJournalier.get(4);
		}
		catch(Exception ex)
		{
			System.err.println("Impossible de récupérer les seuils de l'infraction (Conduite journalière/hebdo).");
		}
		TimsLogger.debug("Conduite max :" + ConduiteJournaliereMax);
		TimsLogger.debug("Conduite tolere :" + ConduiteJournaliereTolere);
		TimsLogger.debug("Jours max :" + JourTolere);
	}
	
	//Temps de repos avant ou après coupure
	public int tempsRepos()
	{
		// Adds up the run of REPOS/INCONNU activities starting at the cursor. If the run ends on a
		// non-rest activity, the cursor steps back one so the caller's increment lands on that
		// activity. For example, rests of 300 and 200 followed by CONDUITE return 500, with the
		// cursor left on the 200 rest.
		int dureeRepos = 0;
		
		ActiviteConducteur activite = calculActivite.get(indexActiviteCourante);
		
		while(activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU"))
		{
			// Stopping on the last element keeps the get below in range.
			if( indexActiviteCourante >= calculActivite.size() - 1 )
			{
				break;	
			}
			
			dureeRepos += activite.getDuree();
			indexActiviteCourante++;
			
			activite = calculActivite.get(indexActiviteCourante);
		
		}
		
		//rest at the end
		if(indexActiviteCourante == calculActivite.size() - 1 && (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")))
			dureeRepos += activite.getDuree();
		else indexActiviteCourante--;

		return dureeRepos;
	}
	
	
	//Trouve le début de la journée au premier temps de repos > 09h
	public void trouverDebut() throws Exception
	{
		// Activities before the first rest longer than 540 are skipped. After a match, the cursor
		// moves to the activity that follows the rest. If no such rest exists, the cursor ends
		// past the list and calculJour records no days.
		while(indexActiviteCourante < calculActivite.size())
		{
			ActiviteConducteur activite = calculActivite.get(indexActiviteCourante);
				
			if(activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU"))
				if(tempsRepos() >  this.seuilReposAucunJournalier)
			{
				activite = calculActivite.get(indexActiviteCourante);
				indexActiviteCourante++;
				break;
			}
			indexActiviteCourante++;
		}
	
		// calculInfraction reads the vectors that calculJour builds, so it must run second.
		this.calculJour();
		this.calculInfraction();
	}
		
	public void calculJour() throws Exception
	{
		//init parameters
		duree = new Vector<Integer>();
		coupure = new Vector<Integer>();
		dureeTE = new Vector<Integer>();
		jour = new Vector<String>();
		heure = new Vector<String>();
		
		//variables
		String sJour = "";
		String sHeure = "";
		int dureeConduite = 0;
		int dureeCTD = 0;
		int dureeCoupure = 0;
		
		while(indexActiviteCourante < calculActivite.size())
		{
			ActiviteConducteur activite = calculActivite.get(indexActiviteCourante);
			
			if(activite.getDescription().equals("CONDUITE"))
			{
				// A dureeCTD of 0 marks the start of a new day, so the date and hour are taken
				// from its first driving or work activity.
				if(dureeCTD == 0)
				{
					sJour = activite.getDateJour();
					sHeure = String.valueOf(activite.getHeureDebut());
				}
				dureeConduite += activite.getDuree();
				dureeCTD += activite.getDuree();		
			}

			// Driving adds to both totals, while these three types add only to dureeTE.
			if(activite.getDescription().equals("TRAVAIL") || activite.getDescription().equals("DISPO") || activite.getDescription().equals("DOUBLE EQUIPAGE"))
			{
				if(dureeCTD == 0)
				{
					sJour = activite.getDateJour();
					sHeure = String.valueOf(activite.getHeureDebut());
				}
				dureeCTD += activite.getDuree();			
			}
			
			if(activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU"))
			{
				//get rest time
				
					//9h -> the day is over
					//until the end of activity
				int repos = tempsRepos();
					//coupure journee < 9h et ce n'est pas la fin des activités
				if(repos < this.seuilReposAucunJournalier && indexActiviteCourante != calculActivite.size() - 1)
				{
					//calcul de la coupure
					if(repos >= coupureMiniTE)
						dureeCoupure += repos;
				}
				
				else
				{
					//add the value in the vector
					duree.add(dureeConduite);			
					// Reached on a rest of at least 540 or on a rest that ends the list. Work
					// after the last such rest stays in the running totals without being added.
					dureeTE.add(dureeCTD);
					
					coupure.add(dureeCoupure);
					jour.add(sJour);
					heure.add(sHeure);
					
					//init new values for new day
					dureeCoupure = 0;
					dureeConduite = 0;
					dureeCTD = 0;
				}
			}
			// After tempsRepos the cursor sits on the rest run's last element, so this step moves
			// on to the next activity.
			indexActiviteCourante++;
		}
	
	}
	
	public void calculInfraction() throws Exception
	{
		int nbJoursTolere = 0;
		int semaineEnCours=0;
		
		for(int i=0; i<duree.size(); i++){
			String libelleJour = jour.get(i);
			int tempsTotalConduite = duree.get(i);
			int tempsCoupure = coupure.get(i);
			int tempsTotalTE = dureeTE.get(i);
			String libelleHeure = heure.get(i);
			
			TimsLogger.debug(libelleJour+" "+libelleHeure+
					"==> CT = "+tempsTotalConduite+", TE = "+tempsTotalTE);
			
			
			// Week numbers come from dates in yyyy-MM-dd form. The count of tolerated days goes
			// back to 0 whenever the week differs from the previous day's, and semaineEnCours
			// starts at 0.
			int semaine = ConversionTime.getWeek(libelleJour, "yyyy-MM-dd");
			if(semaine!=semaineEnCours)
			{
				semaineEnCours=semaine;
				nbJoursTolere=0;
				
			}

			if(tempsTotalConduite > this.ConduiteJournaliereMax)
			{
				TimsLogger.debug(nbJoursTolere+" : "+this.JourTolere);
				// Counts the days in the current week whose driving exceeds
				// ConduiteJournaliereMax.
				nbJoursTolere++;
			}

			if(tempsTotalTE > this.TELimite1 && tempsTotalTE < this.TELimite2)
			{
			}
			
			if(tempsTotalTE > this.TELimite2)
			{
			}
		}
	}
	
}
