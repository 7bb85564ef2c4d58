/*
 * Holds the data read from one disc (driver, agency key, activity changes, vehicles used,
 * expenses, speed records, comment and per-activity totals) and lets callers edit the
 * activity-change list while keeping it in time order. Times are minutes from midnight. A window
 * heureDebut..heureFin with heureFin below heureDebut means the disc crosses midnight, and
 * addChange uses it to decide which day a new minute belongs to. Changes and speed records built
 * here take dateDebut as their day, so it should be set before adding them. reinit clears the
 * per-disc results so the same object can be filled again.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Comment;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.VehicleUsed;

import java.awt.Image;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

public class DiscInformation {
	
	/**
	 * ATTRIBUTS
	 */
	private int cleAgence = 0; 
	private Conducteur driver = null; 
	private Image associatedImage = null; 
	private String name = null; 
	private Vector<ChangementActivite> activityChangeInfos = null;
	private Vector<VehicleUsed> vehiclesUsed = null;
	private Vector<DriverExpenses> frais = null;
	private Vector<UevSpeed> speedUev= null;
	private Comment commentaire = null;
	private Date dateDebut;
	private String dateFin;
	/**
	 * Window start and end in minutes from midnight; the defaults 0 and 1440 cover one full day,
	 * and reinit restores them.
	 */
	private int heureDebut=0;
	private int heureFin=1440;
	private int km;
	private int conduite = 0;
	private int travail = 0;
	private int disposition = 0; 
	private int repos = 0;
	private int de = 0;
	private int autre = 0;
	private boolean analyzed = false;
	private boolean processed = false;
	
	private boolean setBeginEndByUser = false;
		
		
	/**
	 * CONSTRUCTEUR
	 */
	public DiscInformation() {
	   // The vectors are created once here and reinit clears them in place, so references handed
	   // out by the getters stay valid across reinit unless a setter has swapped in another
	   // vector.
	   vehiclesUsed = new Vector<VehicleUsed>();
	   activityChangeInfos = new Vector<ChangementActivite>();
	   frais = new Vector<DriverExpenses>();
	   speedUev = new Vector<UevSpeed>();	   
	}
	
	/**
	 * Clears lists, flags, dates, window, km and totals; cleAgence, driver, associatedImage and
	 * name are kept.
	 */
	public void reinit() {
		activityChangeInfos.clear();
		analyzed = false;
		processed = false;
		setBeginEndByUser = false;
		vehiclesUsed.clear();
		speedUev.clear();
		frais.clear();
		commentaire = null;
		
		dateDebut = null;
		dateFin = null;
		heureDebut = 0;
		heureFin = 1440;
		km = 0;
		conduite = 0;
		travail = 0;
		disposition = 0;
		repos = 0;
		de = 0;
	}
	
	/**
	 * ASSESSEURS
	 */
	public Vector<ChangementActivite> getActivityChangeInfos() {
		return activityChangeInfos;
	}


	public void setActivityChangeInfos(Vector<ChangementActivite> activityChangeInfos) {
		this.activityChangeInfos = activityChangeInfos;
	}


	public boolean isAnalyzed() {
		return analyzed;
	}


	public void setAnalyzed(boolean analyzed) {
		this.analyzed = analyzed;
	}


	public Image getAssociatedImage() {
		return associatedImage;
	}


	public void setAssociatedImage(Image associatedImage) {
		this.associatedImage = associatedImage;
	}


	public int getAutre() {
		return autre;
	}


	public void setAutre(int autre) {
		this.autre = autre;
	}


	public int getCleAgence() {
		return cleAgence;
	}


	public void setCleAgence(int cleAgence) {
		this.cleAgence = cleAgence;
	}


	public Conducteur getDriver() {
		return driver;
	}


	public void setDriver(Conducteur driver) {
		this.driver = driver;
	}


	public Comment getCommentaire() {
		return commentaire;
	}


	public void setCommentaire(Comment commentaire) {
		this.commentaire = commentaire;
	}


	public int getConduite() {
		return conduite;
	}


	public void setConduite(int conduite) {
		this.conduite = conduite;
	}


	public Date getDateDebut() {
		return dateDebut;
	}


	public void setDateDebut(Date dateDebut) {
		this.dateDebut = dateDebut;
	}


	public String getDateFin() {
		return dateFin;
	}


	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}


	public int getDe() {
		return de;
	}


	public void setDe(int de) {
		this.de = de;
	}


	public int getDisposition() {
		return disposition;
	}


	public void setDisposition(int disposition) {
		this.disposition = disposition;
	}


	public Vector<DriverExpenses> getFrais() {
		return frais;
	}


	public void setFrais(Vector<DriverExpenses> frais) {
		this.frais = frais;
	}


	public int getKm() {
		return km;
	}


	public void setKm(int km) {
		this.km = km;
	}


	public int getRepos() {
		return repos;
	}


	public void setRepos(int repos) {
		this.repos = repos;
	}


	public int getTravail() {
		return travail;
	}


	public void setTravail(int travail) {
		this.travail = travail;
	}

	public Vector<UevSpeed> getSpeed(){
		return speedUev;
	}

	public Vector<VehicleUsed> getVehiclesUsed() {
		return vehiclesUsed;
	}

	public void setVehiclesUsed(Vector<VehicleUsed> vehiclesUsed) {
		this.vehiclesUsed = vehiclesUsed;
	}

	public int getHeureDebut() {
		return heureDebut;
	}

	public void setHeureDebut(int heureDebut) {
		this.heureDebut = heureDebut;
	}

	public int getHeureFin() {
		return heureFin;
	}

	public void setHeureFin(int heureFin) {
		this.heureFin = heureFin;
	}

	public boolean isSetBeginEndByUser() {
		return setBeginEndByUser;
	}

	public void setSetBeginEndByUser(boolean setBeginEndByUser) {
		this.setBeginEndByUser = setBeginEndByUser;
	}
	
	/**
	 * True when the first and last activity changes carry different dates; false before analysis
	 * or when the list reference is null.
	 */
	public boolean isAnalyzedTwoDays()
	{
		if( !analyzed || activityChangeInfos == null) return false;
		
		if( !activityChangeInfos.get(0).getDate().equals(activityChangeInfos.get(activityChangeInfos.size()-1).getDate()))
			return true;
		else
			return false;
	}
	
	/**
	 * Builds one UevSpeed record by turning each minute count into an HH:mm:ss time on dateDebut's
	 * day. Example: begin 1380 and end 60 give 23:00 and 01:00, and the end then moves a day
	 * later.
	 */
	public void addSpeed(int begin, int end, int maxSpeed)//heures en minutes
	{
		String sDate = ConversionTime.dateToString(dateDebut, "yyyy-MM-dd");
		String sBegin = ConversionTime.heureIntToString(begin, ":") + ":00", sEnd = ConversionTime.heureIntToString(end, ":") + ":00";
		
		Date dBegin = ConversionTime.stringToDate(sDate + " " + sBegin, "yyyy-MM-dd HH:mm:ss");
		Date dEnd = ConversionTime.stringToDate(sDate + " " + sEnd, "yyyy-MM-dd HH:mm:ss");
		if( end < begin ) dEnd = ConversionTime.addDay(dEnd, 1);
		
		TimsLogger.debug("#DiscInformation.addSpeed# ("+begin+","+end+","+maxSpeed+") = ("+sBegin+","+sEnd+","+maxSpeed+")");
		
		// The driver must be set before calling, since its card number and key are read here.
		// Begin is placed on dateDebut's day; an end below begin is placed on the next day.
		UevSpeed tmp = new UevSpeed(0, 0, dBegin, dEnd, 7, 255, maxSpeed, maxSpeed, driver.getNumeroCarte(), 0);
		tmp.setDriverId(driver.getCleConducteur());
		speedUev.add(tmp);
	}
	
	/**
	 * ajoute un changement d'activité dans le tableau d'activité
	 * Il est placé à la date courante (this.dateDebut)
	 * 
	 * @param minute
	 * @param cleType
	 */
	public void addActivity(int minute, int cleType)//heure en minute
	{
			
		// Appended without sorting, so callers must supply changes in time order; only the first
		// change is compared, so any minute below it counts as the next day.
		ChangementActivite tmp = new ChangementActivite(cleType, dateDebut, minute, "", "", "", "DISQUE", name);
		
		//On ajoute 24h à cette activité si elle est antérieure au premier changement
		if( !(activityChangeInfos.size() == 0) && activityChangeInfos.get(0).getHeure() > tmp.getHeure())
		{
			// Example: first change at 1200, adding 300 stores 1740, which is 05:00 of the next
			// day.
			tmp.setHeure( tmp.getHeure() + 1440);
		}
		
		activityChangeInfos.add( tmp );
	}
	
	/**
	 * permet l'ajout d'un changement en respectant l'ordre. Il n'est donc pas forcément ajouté au bout de la liste - met en place la date de 00H00 si nécessaire.
	 * @param minute
	 * @param cleType
	 */
	public void addChange(int minute, int cleType)
	{
		//debug
		TimsLogger.debug("#DiscInfo.addChange# add " + minute);
		
		
		// With an empty list the loop body never runs and nothing is added, so the list must
		// already hold a change; each exit adds at most one element.
		int x = 0;
		
		//on ne prend pas la date de minuit pour l'ajouter. On la fait par la suite
		ChangementActivite toAdd = new ChangementActivite(cleType, dateDebut, minute, "", "", "", "DISQUE", name);
		
		// Half the window length. Example: heureDebut 1200 and heureFin 360 give 420; the defaults
		// 0 and 1440 give -720.
		int tolerance = (getHeureDebut() - getHeureFin()) /2;
				
		while( x< activityChangeInfos.size()  )
		{
			ChangementActivite tmp = activityChangeInfos.get(x);
			
			// Front insertion happens only for a window crossing midnight, with the minute within
			// tolerance before the first change. Example: tolerance 420 and first change at 1210
			// accept minutes 791 to 1209.
			if( x == 0  && getHeureFin() < getHeureDebut() && tmp.getHeure() - tolerance < minute && minute < tmp.getHeure() )
			{
				TimsLogger.debug("#DiscInfo.addChange# on ajoute à 0");
				
				activityChangeInfos.add( x, toAdd);
				
				//on remet la date dans le "veihcleUsed" courant uniquement dans le cas où il n'y a qu'un seul véhicule.
				if( getVehiclesUsed().size() == 1 && cleType != 4){
					// Rebuilds the single vehicle's begin from its own day plus the new minute;
					// skipped for cleType 4 and when several vehicles are listed.
					String dateToUpdate = ConversionTime.dateToStringDb( getVehiclesUsed().get(0).getDateDebut() ) + " " + ConversionTime.heureIntToString(minute, ":") +":00";
					getVehiclesUsed().get(0).setDateDebut(ConversionTime.stringToDateDb(dateToUpdate, true));
					//debug
					TimsLogger.debug("#DiscInfo# set new begin on vehicleUsed" + dateToUpdate);
				}
				
				break;
			}
			
			if( x != activityChangeInfos.size()-1 )
			{
				ChangementActivite next = activityChangeInfos.get(x+1);
				
				if( !tmp.getDate().equals(next.getDate()) ){	
						
					// Minutes within tolerance after heureFin belong to the next day, so 1440 is
					// added to the stored heure while the tests below still use the raw minute.
					// Example: heureFin 360 and tolerance 420 store minutes 1 to 779 as minute +
					// 1440.
					if(minute > 0 && minute < getHeureFin() + tolerance) toAdd.setHeure( toAdd.getHeure() + 1440);
					
											
					if( (tmp.getHeure() < minute && minute < 1440 ) || (minute > 0 && minute < next.getHeure()) ) {
						activityChangeInfos.add( x+1, toAdd);
						
						break;
					}
				}
				else
				{
					// Same-day pair: a minute strictly between the two heures goes between them,
					// and an equal heure leaves the list unchanged.
					if( tmp.getHeure() < minute && minute < next.getHeure() )
					{
						activityChangeInfos.add( x+1, toAdd);					
						
						break;	
					}
					else if(tmp.getHeure() == minute){
						//le chaneg est déjà présent
						break;
					}
				}
			}	
			else{//on l'ajoute au dernier.
				
				//debug
				TimsLogger.debug("#DiscInfo#on ajoute au dernier");
				
				// Reached at the last element when no earlier slot matched, so the change is
				// appended even if its minute is below the last heure.
				activityChangeInfos.add(toAdd);
				
				//Même remarque que précédemment.
				if( getVehiclesUsed().size() == 1){
					String dateToUpdate = ConversionTime.dateToStringDb( getVehiclesUsed().get(0).getDateDebut() ) + " " + ConversionTime.heureIntToString(minute, ":") +":00";
					Date newEnd = ConversionTime.stringToDateDb(dateToUpdate, true);
					// Example: vehicle begin at 22:00 and minute 300 give 05:00, which is before
					// the begin, so the end lands on the next day.
					if( newEnd.before(getVehiclesUsed().get(0).getDateDebut()) ) newEnd = ConversionTime.addDay(newEnd, 1);
					getVehiclesUsed().get(0).setDateFin(newEnd);
					//debug
					TimsLogger.debug("#DiscInfo# set new end on vehicleUsed" + dateToUpdate);
				}
				
				break;
			}
			
			x++;			
		}		
	}
	
	/**
	 * Removes the change in effect at minute, at most one per call; if the scan reaches the last
	 * element, that element is removed whatever the minute. Example: changes at 300 and 600 on one
	 * day, deleting 450 removes the one at 300.
	 */
	public void deleteChange(int minute)
	{
		//debug
		TimsLogger.debug("#DiscInfo.delete# delete " + minute);
	
		int x = 0;
				
		while( x< activityChangeInfos.size()  )
		{
			ChangementActivite tmp = activityChangeInfos.get(x);
			
			if( x == activityChangeInfos.size() -1 )
			{
				activityChangeInfos.remove(x);
				
				break;
			}
			
			ChangementActivite next = activityChangeInfos.get(x+1);
			
			if( !tmp.getDate().equals(next.getDate()) )
			{
				// Across the date boundary the same day-crossing test as addChange is used,
				// comparing the raw minute with stored heures.
				if( (tmp.getHeure() < minute && minute < 1440 ) || (minute > 0 && minute < next.getHeure()) )
				{
					activityChangeInfos.remove(x);
					
					break;
				}
			}
			else
			{
				// The lower bound is inclusive, so deleting a change's exact minute removes that
				// change.
				if( tmp.getHeure() <= minute && minute < next.getHeure() )
				{
					TimsLogger.debug("#DiscInfo# on supprime " + x);
					
					activityChangeInfos.remove(x);	
					
					break;	
				}
			}			
				
			x++;			
		}		
	}

	/**
	 * @return the processed
	 */
	public boolean isProcessed() {
		return processed;
	}

	/**
	 * @param processed the processed to set
	 */
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}	
	

}
