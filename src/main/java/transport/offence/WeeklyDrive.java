/*
 * Computes weekly driving totals from a driver's activities and records offences when one week, or
 * two consecutive weeks, go over configured thresholds. process loads six thresholds, starts at
 * the first activity whose day of week is 2, groups activities by week number and sums the
 * durations of "CONDUITE" activities, then calls checkOffence. weeklyDrive and jour are filled in
 * step, one entry per week, including zero entries for weeks with no activity, and checkOffence
 * reads both by the same index, so process must run first. Each offence goes to the parent with a
 * gravity of 1 to 3 and that level's infringement cost.
 */
package transport.offence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.TypeActivite;

import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * Checks weekly and two-week driving time offences.
 */
public class WeeklyDrive extends MasterOffence
{
    /**
     * Limits applied to a single week's driving total.
     */
    private OffenceThreshold minor = null;
    private OffenceThreshold serious = null;
    private OffenceThreshold verySerious = null;
    
    /**
     * Limits applied to the sum of two consecutive weeks.
     */
    private OffenceThreshold biMinor = null;
    private OffenceThreshold biSerious = null;
    private OffenceThreshold biVerySerious = null;
    
    /**
     * weeklyDrive in minute
     */
    private Vector<Integer> weeklyDrive;
    
    /**
     * The first day of each week
     */
    private Vector<String> jour;
    

	/* (non-Javadoc)
	 * @see transport.offence.MasterOffence#process()
	 */
	@Override
	public void process() throws Exception
	{
        minor = Fonctions.getOffenceThreshold(this.offence, "offence.basic", "offence.threshold.minor");
        serious = Fonctions.getOffenceThreshold(this.offence, "offence.basic", "offence.threshold.serious");
        verySerious = Fonctions.getOffenceThreshold(this.offence, "offence.basic", "offence.threshold.verySerious");
        
        biMinor = Fonctions.getOffenceThreshold(this.offence, "offence.double", "offence.threshold.minor");
        biSerious = Fonctions.getOffenceThreshold(this.offence, "offence.double", "offence.threshold.serious");
        biVerySerious = Fonctions.getOffenceThreshold(this.offence, "offence.double", "offence.threshold.verySerious");

        // Find the first full week
        int beginOffset = findFirstFullWeek();
        // Zero is returned both when the first activity is on day 2 and when no activity is, so
        // counting then starts at index 0 and the first week may be partial.
        if ( 0 == beginOffset)
        {
        	TimsLogger.debug("#WeeklyDriving.process()# no full week found");
        }

        int driveTmp = 0;
			
        weeklyDrive = new Vector<>();
        jour = new Vector<>();
        
        // A change in this week number is what marks a week boundary in the loop below.
        int currentWeek = ConversionTime.getWeek(this.activities.get(beginOffset).getDateJour(),"yyyy-MM-dd");
        jour.add(this.activities.get(beginOffset).getDateJour());

        for ( int x=beginOffset; x < this.activities.size(); ++x){
        	ActiviteConducteur activity = activities.get(x);
        	
        	int activityWeek = ConversionTime.getWeek(activity.getDateJour(),"yyyy-MM-dd");
            
            if ( activityWeek != currentWeek )
            {
            	// new week
            	weeklyDrive.add(driveTmp);
            	driveTmp = 0;
            	
            	// weeks without any activity count as zero
            	String emptyWeek = ConversionTime.addDay(jour.lastElement(), "yyyy-MM-dd", 7);
            	// Starting from the previous week's first date, steps of 7 days add a zero total
            	// and a date for each skipped week; e.g. from week 10 to an activity in week 13,
            	// weeks 11 and 12 each get 0, and the loop stops on week 13.
            	while ( ConversionTime.getWeek(emptyWeek, "yyyy-MM-dd") != activityWeek )
            	{
            		weeklyDrive.add(0);
            		jour.add(emptyWeek);
            		emptyWeek = ConversionTime.addDay(emptyWeek, "yyyy-MM-dd", 7);
            	}
            	
            	jour.add(activity.getDateJour());
            	currentWeek = activityWeek;
            }
            
            // Only driving time counts towards the weekly total; other activity types are skipped.
            if ( TypeActivite.getActivityType(activity.getCleType()).getName().equals("CONDUITE"))
            {
            	driveTmp += activity.getDuree();
            }
        }
        
    	// Flushes the last week's total, which keeps weeklyDrive the same size as jour.
    	weeklyDrive.add(driveTmp);
    	
        checkOffence();

	}
	
	/**
	 * Returns the index of the first activity falling on day 2 of the week, or 0 when there is
	 * none.
	 */
	public int findFirstFullWeek()
	{
		for ( int x = 0; x < this.activities.size(); ++x)
		{
			// day 2 is Monday
			if ( ConversionTime.getDayOfWeek(this.activities.get(x).getDate(), false) == 2 )
			{
				return x;
			}
		}
		
		return 0;
	}
	
	
	
	public void checkOffence()
	{
		// Il y a une infraction si le conducteur dépasse le seuil de tolérance
		
		for(int x=0; x < jour.size(); ++x){
			// first check 1 week
            if ( weeklyDrive.get(x) > minor.getThreshold()){
                // The very serious level is tested before serious, so the highest level exceeded
                // wins; e.g. with limits 100, 200 and 300, a total of 250 gives type 2 with the
                // serious cost.
                int type = 1;
                int cost = minor.getInfrigement();
                
                if ( weeklyDrive.get(x) > verySerious.getThreshold() )
                {
                	//gravity is 3
                	cost = verySerious.getInfrigement();
                	type = 3;
                }
                else if ( weeklyDrive.get(x) > serious.getThreshold())
                {
                	//gravity is 2
                	cost = serious.getInfrigement();                		
                	type = 2;
                }
                
                TimsLogger.verbose("#WeeklyDrive.checkOffence() add offence => " + jour.get(x) + " : " + 0);
                
                // A single-week offence is dated at the first recorded day of that week.
                this.parent.addInfraction(
                                          jour.get(x), 
                                          0,
                                          this.getOffencePart("offence.basic").getId(),
                                          weeklyDrive.get(x),
                                          type,
                                          cost);

            }
            
            
            // Skipped for the first week, which has no previous week; the pairs overlap, so one
            // long week can take part in two offences.
            if ( x!=0 && (weeklyDrive.get(x) + weeklyDrive.get(x-1)) > biMinor.getThreshold() ){
                int type = 1;
                int cost = biMinor.getInfrigement();
                
                if ( weeklyDrive.get(x) + weeklyDrive.get(x-1) > biVerySerious.getThreshold() )
                {
                	cost = biVerySerious.getInfrigement();
                	type = 3;
                }
                else if ( weeklyDrive.get(x) + weeklyDrive.get(x-1) > biSerious.getThreshold())
                {
                	cost = biSerious.getInfrigement();                		
                	type = 2;
                }
                
                // in case of Double week
                // find the start of the next week
                int day = 8-ConversionTime.getDayOfWeek(jour.get(x), "yyyy-MM-dd", false);
                // The two-week offence is dated a number of days after the week's first recorded
                // day, that number being 8 minus its weekday value.
                String sDay = ConversionTime.addDay(jour.get(x), "yyyy-MM-dd", day);
                
                TimsLogger.verbose("#WeeklyDrive.checkOffence() add offence => " + sDay + " : " + 0);
                
                this.parent.addInfraction(
                                          sDay, 
                                          0,
                                          this.getOffencePart("offence.double").getId(),
                                          weeklyDrive.get(x) + weeklyDrive.get(x-1),
                                          type,
                                          cost);
            }
		}
	}
}
