package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.util.Hashtable;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;

/**
 * Splits a driver's activity list into working days, each bounded by a daily or weekly rest, and
 * records per day the longest rest and the sum of shorter rests over 3 h. Durations and clock
 * times are in minutes.
 */
public class ReposJournalier {	

    private int ReposJournalierMin = 0;
    private int ReposJournalierTolere = 0;
    
    private int JourTolere = 0;
    
    private int ReposFractionneTotal = 0 ;
    private int ReposFractionneConsecutif = 0 ;
    /**
     * Derived in recupererSeuil: the part of a split rest that may come outside the longest
     * consecutive block.
     */
    private int ReposFractionnePeriode = 0 ;//ReposFractionneTotal - ReposFractionneConsecutif

    private int ReposFractionneNbPeriode = 0;
    private int ReposJournalierDEMin = 0;
    private int AmplitudeDE = 0;
    private int indexActiviteCourante=0;
    
    private int nbAct;
    
    private Vector<ActiviteConducteur> calculActivite;
    private Hashtable<String,String[]> tableauJour;
    private Hashtable<String,Boolean> typeRepos;

    private CalculInfractionPrincipal pere=null;

    public ReposJournalier( CalculInfractionPrincipal source){
    	recupererSeuil();
    	pere=source;
    }
    
    public ReposJournalier(Vector<ActiviteConducteur> act,CalculInfractionPrincipal source){
    	recupererSeuil();
    	pere=source;
        calculActivite=act;
        nbAct = calculActivite.size();
        tableauJour = new Hashtable<>();
        typeRepos = new Hashtable<>();
        
    }
    
    public void setActiviteConducteur(Vector<ActiviteConducteur> act){
        indexActiviteCourante=0;
        calculActivite=act;
        nbAct = calculActivite.size();
        tableauJour = new Hashtable<>();
        typeRepos = new Hashtable<>();
    }
    
    /**
     * Reads the thresholds in a fixed index order: 0 minimum daily rest, 1 tolerated rest, 2
     * tolerated days, 3 split total, 4 split consecutive, 5 number of periods, then minimum
     * double-crew rest and double-crew amplitude. If the read fails, the remaining fields keep
     * their previous values (0 on first load) and only a warning is logged.
     */
    public void recupererSeuil(){
        try{
        	Vector<Integer> seuils= Transport.bdd.getSeuilReposJournalier();
            
            ReposJournalierMin = seuils.get(0);
            ReposJournalierTolere = seuils.get(1); 
                        
            JourTolere = seuils.get(2);
            ReposFractionneTotal = seuils.get(3); 
            ReposFractionneConsecutif = seuils.get(4);
            
            // Example: a total of 720 and a consecutive block of 540 give 180.
            ReposFractionnePeriode= ReposFractionneTotal - ReposFractionneConsecutif;
            
            ReposFractionneNbPeriode=seuils.get(5);

            
            seuils= Transport.bdd.getSeuilReposJournalierDE();
            ReposJournalierDEMin=seuils.get(0);
            AmplitudeDE=seuils.get(1);
        }catch(Exception ex){
            TimsLogger.warn("Impossible de récupérer les seuils de l'infraction (Repos journalier).");
        }
    }
    
    //retourne le type du repos en cours.
    //avance indexActiviteCourante jusqu'à la fin de ce repos
    public String typeRepos(){
        int dureeRepos=0;
        ActiviteConducteur activite =calculActivite.get(indexActiviteCourante);
        
    	// INCONNU counts as rest. The loop stops on the last element so get never runs past the
    	// end, and that last element is added separately below.
    	while( (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")) && indexActiviteCourante<calculActivite.size()-1){
    		//Prise en compte des activité de type INCONNU
            dureeRepos+=activite.getDuree();
        	indexActiviteCourante++;
        	activite = calculActivite.get(indexActiviteCourante);
        }
              
        if(indexActiviteCourante==calculActivite.size()-1 && (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")))
            dureeRepos+=activite.getDuree();
        
        // More than 7 h (420) up to 48 h (2880) counts as daily rest, more than 48 h as weekly.
        // Exactly 420 counts as nothing.
        if( dureeRepos>420 && dureeRepos<=2880)
        {
            return "journalier";
        }
        else if(dureeRepos>2880)
        {
            return "hebdomadaire";
        }
        else
            return "rien";
    }
    
    
    /**
     * Same scan as typeRepos but on a local index, so the current position is not moved. Returns
     * the index just after a rest longer than 7 h, or -1.
     */
    public int typeReposIndex(){
        int dureeRepos=0;
        ActiviteConducteur activite;
        int index = indexActiviteCourante;
        activite =calculActivite.get(index);
        try{
        
    	while( (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")) && index<calculActivite.size()-1){
    		//Prise en compte des activité de type INCONNU
            dureeRepos+=activite.getDuree();
        	index++;
        	activite = calculActivite.get(index);
        }
              
        if(index==calculActivite.size()-1 && (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")))
        {
        	dureeRepos+=activite.getDuree();
        }
        if(dureeRepos>420)
        {
            return index;
        }else
        	return -1;
        }catch(Exception e){e.printStackTrace();}
        
        return -1;
    }

    public int tempsRepos(int heureFin, String date)
    {
    	/**
         * A utiliser quand on sait que le conducteur n'est pas en service
         */
        int dureeRepos=0;
        ActiviteConducteur activite =calculActivite.get(indexActiviteCourante);
        try{
        
    	// Adds rest until an activity on date ends after heureFin. Only the part before heureFin
    	// is counted, and the index stays on that activity so the next day starts inside the same
    	// rest.
    	while( (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")) && indexActiviteCourante<calculActivite.size()-1){
    		//Prise en compte des activité de type INCONNU
    		
    		if(activite.getHeureFin()>heureFin && activite.getDateJour().substring(0,10).equals(date) )
    		{
    			dureeRepos+=heureFin-activite.getHeureDebut();
    			return dureeRepos;
    		}else
    		{
    			dureeRepos+=activite.getDuree();
    			indexActiviteCourante++;
    	    	activite = calculActivite.get(indexActiviteCourante);
    		}
        	
        }
              
        if(indexActiviteCourante==calculActivite.size()-1 && (activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")))
            dureeRepos+=activite.getDuree();
        }catch(Exception e){e.printStackTrace();}
        
        return dureeRepos;
    }
    
    /**
     * Skips forward to the first rest longer than 7 h and starts the day count there. If no such
     * rest exists, no day is computed.
     */
    public void trouverDebut() throws Exception{
    	ActiviteConducteur activite;
    	String repos;

        while(indexActiviteCourante<nbAct)
        {
        	//tant qu'on est pas en fin de tableau
        	activite = calculActivite.get(indexActiviteCourante);
            if(activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU"))
            {//Prise en compte des activité de type INCONNU
                //si c'est le cas on test le type de repos pour gerer l'amplitude toléré de repos journalier
               repos = typeRepos();
            	if(repos.equals("journalier") || repos.equals("hebdomadaire"))
            	{//repos journalier ou hebdomadaire : début de journée
                    activite = calculActivite.get(indexActiviteCourante);
                break;
            	}
            }
            indexActiviteCourante++;
        }
        
            if(indexActiviteCourante!=nbAct)
            	calculReposJour(0);

    }
    
    //Premier passage le x===0
    public void calculReposJour(int x) throws Exception
    {
        boolean DE=false;
        int dureeReposJour=0; 
        int dureeReposJourMax=0;
        int prochaineJournee=0;
        ActiviteConducteur activite = calculActivite.get(indexActiviteCourante);

        
        // The day window runs from this start time on this date to the same clock time on the next
        // day, a 24 h amplitude.
        int heureFin = activite.getHeureDebut(); //on initialise à l'heure de debut
        String[] jour = new String[5];
        
        String dateLimite=ConversionTime.addDay(activite.getDateJour(),"yyyy-MM-dd",1);

        jour[0]=activite.getDateJour();
        jour[1]=String.valueOf(heureFin);
        jour[2]=dateLimite;
        
        while(indexActiviteCourante < nbAct-1   ){//tant qu'on n'est pas en fin de tableau
        	try{
            
            if(activite.getDescription().equals("DOUBLE EQUIPAGE") && !DE){
            	// At the first double-crew activity the window is widened to AmplitudeDE. The date
            	// moves by the extra whole hours and heureFin is wrapped into 0..1439. Example:
            	// start 360 and AmplitudeDE 1800 give heureFin 720. This is applied once per day
            	// through the DE flag.
            	dateLimite=ConversionTime.addHeureBDD(dateLimite,(heureFin/60) + (AmplitudeDE/60) - 24); //le /60 c'est pour des heures
            
            	heureFin=(heureFin + (AmplitudeDE-1440)) % 1440;
            	DE=true;   
        	}
            if(activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")){//Prise en compte des activité de type INCONNU
                
                if(prochaineJournee==0){
                	int z = typeReposIndex();
                    
                	if(z!=-1){
                    prochaineJournee=z;               			                		
                	}

            	}
            	int repos = tempsRepos(heureFin,dateLimite);


                	// The longest rest is tracked separately. A shorter rest is added to the split
                	// sum only if it is over 3 h. A rest that replaces the maximum is not added to
                	// the sum, but the maximum it replaces is, if over 3 h.
                	if(repos > dureeReposJourMax)
                	{
                		if(dureeReposJourMax>180){
                		dureeReposJour+=dureeReposJourMax;
                		}
                		dureeReposJourMax=repos;
                	}
                	else
                	{
                		if(repos>180){
                		//on compte tout repos supérieur à 3 H
                		dureeReposJour+=repos;
                		}

                	}
            }
            // tempsRepos a pu avancer l'index
            activite = calculActivite.get(indexActiviteCourante);
                        
            // Continue while the activity is before the limit date, or on the limit date but
            // ending before heureFin. Otherwise the day is closed.
            if((activite.getDateJour().substring(0,10).compareTo(dateLimite)<0 || (activite.getHeureFin() <  heureFin && activite.getDateJour().substring(0,10).compareTo(dateLimite)<=0))){
            	indexActiviteCourante++;
            	if(indexActiviteCourante<nbAct)
            		activite = calculActivite.get(indexActiviteCourante);
            }else
            	break;

        	}catch(Exception e){e.printStackTrace();}
        }//fin de journée
        
        // A day is stored only if activities remain after it, so the last, possibly incomplete day
        // is never recorded. Keys are consecutive integers "0", "1", and so on, and analyseTemps
        // relies on this.
        if(indexActiviteCourante <nbAct-1){//on est en debut de la journée suivante

        	//pour chaque journée on a [0]=le jour [1]=heure de début de journée&de nuit
        	//[2]=dateLimite [3]=la plus grande période de repos [4]=ensemble des repos de 3h ou superieur
        	jour[3]=String.valueOf(dureeReposJourMax);
        	jour[4]=String.valueOf(dureeReposJour);
        	tableauJour.put(String.valueOf(x),jour);
        	typeRepos.put(String.valueOf(x),DE);
        	
            // Resume at the end of the first long rest seen in the day, or else search forward for
            // the next daily rest.
            if(prochaineJournee==0)
            	trouverProchainDebutService();
            else
                indexActiviteCourante=prochaineJournee;
        }
        // Each day recurses, so the call depth grows with the number of days. The analysis runs
        // once, at the end of the list.
        if(indexActiviteCourante<nbAct-1)
            calculReposJour(x+1);
        else
            analyseTemps();
        
    }
    
    
    /**
     * Only a daily rest starts a new service here, unlike trouverDebut, which also accepts a
     * weekly rest.
     */
    public void trouverProchainDebutService() throws Exception{

        	String repos;
            //tant qu'on est pas en fin de tableau
            while(indexActiviteCourante<nbAct){
                ActiviteConducteur activite = calculActivite.get(indexActiviteCourante);
                if((activite.getDescription().equals("REPOS") || activite.getDescription().equals("INCONNU")))
                {
                	repos = typeRepos();
                	if(repos.equals("journalier"))
                		break;
                }

                indexActiviteCourante++;
            }

    }
    
    /**
     * Counts, per calendar week, the days whose longest rest lies in [tolerated, minimum). The
     * counter resets when the week number changes. Double-crew days are excluded.
     */
    public void analyseTemps() throws Exception{

        TimsLogger.debug("seuil : RJM "+ReposJournalierMin+" :: "+
                "RJT "+ReposJournalierTolere+" :: "+
                "RJFC "+ReposFractionneConsecutif+" :: "+
                "RFP "+ReposFractionnePeriode
                );
        int nbJoursTolere=0;
        int semaineEnCours=0;
        for(int k=0;k<tableauJour.size();k++){//on fait le traitement des journées
            
        	String[] jour = tableauJour.get(String.valueOf(k));
            
            int semaine = ConversionTime.getWeek(jour[0],"yyyy-MM-dd");
            if(semaine!=semaineEnCours){//nouvelle semaine
                //on remet à zero
                semaineEnCours=semaine;
                nbJoursTolere=0;
            }
            if(!typeRepos.get(String.valueOf(k))){
            	//on ne prend pas en compte si DE

            //on regarde si la période la plus longue de repos n'est pas suffisante
            if(Integer.parseInt(jour[3]) >= ReposJournalierTolere   ){
              if(Integer.parseInt(jour[3]) < ReposJournalierMin){

            	  // A reduced day is counted when the longest block is below the consecutive
            	  // threshold or the remaining split rest is below ReposFractionnePeriode.
            	  if( Integer.parseInt(jour[3]) < ReposFractionneConsecutif || Integer.parseInt(jour[4]) < ReposFractionnePeriode){
                //on valide le jour
            	  TimsLogger.debug("RJT++");
                
            	   	nbJoursTolere++;
                // Only the day that exceeds JourTolere is logged. Later days in the same week are
                // counted but not logged again.
                if(nbJoursTolere==JourTolere+1){
                	TimsLogger.debug("infraction RJT");
                }
            	  }
              }
            }
            }else{
            	//si on prend en compte le Double Equipage
            	Integer.parseInt(jour[3]);
            }
        }//fin de vérification
        
    }


}
