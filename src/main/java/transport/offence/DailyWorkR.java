package transport.offence;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * Same day splitting as DailyWork but without the reduced case: days are first stored in work,
 * date and hours, then checked in a second pass.
 */
public class DailyWorkR  extends MasterOffence
{
	//seuil de durée infraction mineure
	private OffenceThreshold minor = null;
	
	//index sur ActiviteConducteur courante
	private int indexActiviteCourante = 0;
	
	//vector of work, date and hours
	Vector<Integer> work = null;
	/**
	 * work, date and hours are parallel: the same index gives one day's work time, date and start
	 * hour.
	 */
	Vector<String> date = null;
	Vector<Integer> hours = null;
	
	public void process() throws Exception 
	{
		minor = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.minor");
		
		//trouver le premier repos
		System.err.println("#DailyWork.process# findFirstRest ");
		// Order matters: dayProcess starts from the index left by findFirstRest, and checkOffence
		// reads the vectors dayProcess fills.
		findFirstRest();
		
		//trouver la durée de chaque jour
		System.err.println("#DailyWork.process# dayProcess");
		dayProcess();
		
		//trouver les infractions 
		System.err.println("#DailyWork.process# dayProcess");
		checkOffence();
	}
	
	/**
	 * calculer la durée du repos
	 * @return
	 * @throws ActivityTypeNotFoundException 
	 */
	public int restLength() throws ActivityTypeNotFoundException
	{
		int restLength = 0;
		
		TypeActivite act = null;
		
		//cumul des activités de repos consécutives
		while(indexActiviteCourante <= activities.size() - 1)
		{
			//get current activity type
			try { 
				act = TypeActivite.getActivityType(activities.get(indexActiviteCourante).getCleType());
				if(act ==  null) throw new Exception();
				
			}catch(Exception ex){
				System.err.println("#DailyWork.process# unable to find TypeActivite "+activities.get(indexActiviteCourante).getCleType());
				if(Transport.debug>=1) ex.printStackTrace();
				// Stops without advancing, so the index stays on the activity whose type lookup
				// failed.
				break;
			}
			
			//look at the rest
			if(act.isRest()){
				restLength += activities.get(indexActiviteCourante).getDuree();
				indexActiviteCourante++;
				
			}else{
				//end of rest activity
				break;
			}
		}
		
		//returns restLength
		return restLength;
	}
	
	
	/**
	 * trouver le premier repos journalier
	 * @throws Exception 
	 */
	public void findFirstRest() throws Exception
	{
		ActiviteConducteur activite;
		TypeActivite act;
		
		//rechercher dans la période le premier repos dépassant DAILY_REST_THRESHOLD
		while(indexActiviteCourante < activities.size())
		{
			//get current activity type
			activite = activities.get(indexActiviteCourante);
			act = null;
			
			try { 
				act = TypeActivite.getActivityType(activite.getCleType());
				if(act ==  null) throw new Exception();
				
			}catch(Exception ex){
				System.err.println("#DailyWork.process# unable to find TypeActivite "+activite.getCleType());
				if(Transport.debug>=1) ex.printStackTrace();
				//get next activity
				indexActiviteCourante++;
				continue;
			}
			
			//look at the rest
			if(act.isRest()){
				// The index is already past the rest; the increment below skips one more activity
				// before dayProcess begins.
				if(restLength() > DAILY_REST_THRESHOLD){
					break;
				}
			}
			//get next activity
			indexActiviteCourante++;
		}
	}
	
	
	
	/**
	 * calculer le nombre d'heures de chaque jour
	 * @throws Exception 
	 */
	public void dayProcess() throws Exception
	{
		//init parameters
		work = new Vector<Integer>();
		date = new Vector<String>();
		hours = new Vector<Integer>();
		
		//variables
		String sJour = "";
		int workTime = 0;
		int hour = 0;
		
		ActiviteConducteur activite;
		TypeActivite ta;
		boolean initialized = false;

		while(indexActiviteCourante < activities.size()){
			activite = activities.get(indexActiviteCourante);
			ta = TypeActivite.getActivityType(activite.getCleType());
			
			// Only paid activities count toward the day; the first one sets the reported date and
			// start hour.
			if(ta.getPaidPercentage() != 0)
			{
				if(!initialized){
					// init dates
					sJour = activite.getDateJour();
					hour = activite.getHeureDebut();
					initialized = true;
				}
				
				//looking for working day duration
				workTime += activite.getDuree();
			}
			
			if(ta.isRest()){
				int repos = restLength();
				
					//repos journalier ou dernière activité
				if(repos >=DAILY_REST_THRESHOLD  
						|| indexActiviteCourante == activities.size() - 1){
					
					//add the value in the vector
					work.add(workTime);
					date.add(sJour);
					hours.add(hour);
					
					//init new values for new day
					workTime = 0;
					initialized = false;
				}
				
				//restLength s'arrête sur l'activité suivant le repos, qui doit encore être traitée
				if(indexActiviteCourante <= activities.size() - 1)
					indexActiviteCourante--;
			}
			indexActiviteCourante++;
		}
		
		//dernier jour non clos par un repos journalier
		if(initialized){
			work.add(workTime);
			date.add(sJour);
			hours.add(hour);
		}
	}
	
	/**
	 * check offence for all computed days
	 * @throws Exception
	 */
	public void checkOffence() throws Exception{
		// Each stored day yields at most one offence, with the basic threshold and a count of 1.
		for(int i=0; i<date.size(); i++){
			String day = date.get(i);
			int tempsTotalTE = work.get(i);
			int hour = hours.get(i);
			
			TimsLogger.debug("#DailyWork.checkOffence# "+day+" "+hour+
			"==> total worked = "+tempsTotalTE);

			if(tempsTotalTE > minor.getThreshold()){
				TimsLogger.verbose("#DailyWork.checkOffence() add offence => "+day+" : "+hour);
				parent.addInfraction(day, hour, getOffencePart("offence.basic").getId(), 
						tempsTotalTE, 
						1, 
						minor.getInfrigement());
			}
			
		}
	}

	
}
