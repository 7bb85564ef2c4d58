package transport.offence;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.exception.ActivityTypeNotFoundException;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * Splits the activity list into working days at each rest reaching DAILY_REST_THRESHOLD and
 * records an offence for each day whose paid time exceeds the minor threshold, using the lower
 * reduced threshold when the day touched the begin-end window or the driver is a night worker.
 */
public class DailyWork extends MasterOffence
{
	//seuil de durée infraction mineure
	private OffenceThreshold minor = null;
	
	//seuil de durée cas réduit infraction mineure
	private OffenceThreshold minorReduced = null;
	
	//heure debut intervalle cas réduit
	private int begin = 0;
	
	//heure fin intervalle cas réduit
	private int end = 0;
	
	//index sur ActiviteConducteur courante
	private int indexActiviteCourante = 0;
	
	
	public void process() throws Exception 
	{
		minor = Fonctions.getOffenceThreshold(offence,"offence.basic", "offence.threshold.minor");
		minorReduced = Fonctions.getOffenceThreshold(offence, "offence.reduced", "offence.threshold.minor");
		// begin and end are compared with activity times through getTimeBetween, so both are read
		// as minutes of the day; a begin greater than end marks a window crossing midnight.
		begin = Fonctions.getOffenceThreshold(offence, "offence.reduced", "offence.threshold.begin").getThreshold();
		end = Fonctions.getOffenceThreshold(offence, "offence.reduced", "offence.threshold.end").getThreshold();
		
		TimsLogger.debug("#DailyWork.process()# Seeking DailyWork offence "+
												 "minor="+minor+
												 " minorReduced="+minorReduced+
												 " begin="+begin+
												 " end="+end);
		//trouver le premier repos
		findFirstRest();
		
		//trouver les infractions 
		dayProcess();
	}
	
	/**
	 * calculer la durée du repos
	 * @return
	 * @throws ActivityTypeNotFoundException 
	 */
	public int restLength() throws ActivityTypeNotFoundException
	{
		// Advances indexActiviteCourante past every consecutive rest, so on return it points at
		// the first non-rest activity or at activities.size().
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
				// An unknown type stops the sum here without advancing, so the caller sees the
				// index on the failing activity.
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
				// restLength has already moved the index past the rest; the increment below then
				// skips one more activity, so the first activity after a long rest is never
				// counted.
				if(restLength() > DAILY_REST_THRESHOLD){
					break;
				} 
			}
			//get next activity
			indexActiviteCourante++;
		}
	}
	
	
	
	/**
	 * rechercher les infractions de durée de travail de chaque journée
	 * @throws Exception 
	 */
	public void dayProcess() throws Exception
	{
		String sJour = "";
		int workTime = 0;
		int hour = 0;

		ActiviteConducteur activite;
		TypeActivite ta;

		boolean initialized = false;
		boolean reduced = false;

		while(indexActiviteCourante < activities.size())
		{
			activite = activities.get(indexActiviteCourante);
			ta = TypeActivite.getActivityType(activite.getCleType());

			// Only activities with a non-zero paid percentage add to the day's work time;
			// zero-paid rests add nothing.
			if(ta.getPaidPercentage() != 0)
			{
				// The first paid activity of a day fixes the date and start hour recorded on any
				// offence for that day.
				if(!initialized)
				{
					sJour = activite.getDateJour();
					hour = activite.getHeureDebut();
					TimsLogger.debug("#DailWork.dayProcess()# begin "+begin+" ");
					initialized = true;
				}

				TimsLogger.debug("+"+activite.getDuree());

				//if not allready reduced
				// check for the four hour period
				if (!reduced)
				{
					// With begin < end the window lies inside one day and any overlap makes the
					// day reduced.
					if(	(begin < end && Fonctions.getTimeBetween(activite, begin, end) != 0)  //dans la plage horaire
									|| driver.isNightWorker()  //ou driver est reconnu avec travaillant toujours la nuit
							)
						reduced = true;

					//dans la plage horaire au cavalier
					else if( begin > end && (
							Fonctions.getTimeBetween(activite, begin, 1440) + 
							Fonctions.getTimeBetween(activite,   0, end) != 0
							))
						reduced = true;
				}

				workTime += activite.getDuree();
			}

			if(ta.isRest() || indexActiviteCourante == activities.size() - 1)
			{
				int repos = ta.isRest() ? restLength() : 0;

				// Reaching the end of the list also closes the day, so a final short rest or final
				// work still reports the pending work time.
				if(repos >=DAILY_REST_THRESHOLD  || indexActiviteCourante >= activities.size() - 1)
				{
					// The reduced case wins when both thresholds are exceeded; only one offence is
					// added per day.
					if(reduced && workTime > minorReduced.getThreshold())
					{
						//reduced offence
						parent.addInfraction(sJour, hour, getOffencePart("offence.reduced").getId(), workTime, 1, minorReduced.getInfrigement());
					}
					else if(workTime > minor.getThreshold())
					{
						//standard offence
						parent.addInfraction(sJour, hour, getOffencePart("offence.basic").getId(), workTime, 1, minor.getInfrigement());
					}
					
					workTime = 0;
					initialized = false;
					reduced = false;
					
					TimsLogger.debug("#dailyWork#end "+sJour);
				}
				
				// restLength stops on the activity after the rest, and the decrement cancels the
				// increment below so that activity is processed next.
				if(ta.isRest() && indexActiviteCourante <= activities.size() - 1)
					indexActiviteCourante--;
			}
			indexActiviteCourante++;
		}
	}
}
