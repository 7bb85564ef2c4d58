package fr.bradevio.data.bdd;

import java.util.Vector;

/**
 * The <b>Day</b> is the class which represents a full card day.
 */
public class Day extends MainElement{
	/** Offset constant */
	public final static int OFFSET = 105;
	
	// Attributes
	private int dayId = 0;
	private int driverId = 0;
	private int agencyId = 0;
	private int userId = 0;
	private String date = null;
	private int service = 0;
	private int beginTime = 0;
	private int endTime = 0;
	private int night = 0;
	private int km = 0;
	private int update = 0;
	private String comment = null;
	private Vector<ActiviteConducteur> activity = null;

	/**
	 * Constructor of the class <b>Day</b>
	 * @param cleJour
	 * 		identifier of the day
	 * @param cleConducteur
	 * 		identifier of the detained card driver for this day
	 * @param cleAgence
	 *      identifier of the agency of the day
	 * @param dateJour
	 * 		date of the day (day-month-year)
	 * @param cumulConduite
	 * 		total time of driving for this day
	 * @param cumulTravail
	 * 		total time of work for this day
	 * @param cumulDispo
	 * 		total time of availability for this day
	 * @param cumulRepos
	 * 		total time of rest for this day
	 * @param cumulDoubleEquipage
	 * 		total time of double crew for this day
	 * @param cumulInconnu
	 * 		total duration of unknown activities for this day
	 * @param cumulAutre
	 * 		total duration of further activities for this day
	 * @param totalService
	 * 		total time of service for this day
	 * @param debutJour
	 * 		beginning hour of the day
	 * @param finJour
	 * 		ending hour of the day
	 * @param heureNuit
	 * 		total period of night time for this day
	 * @param jourSemaine
	 * 		character chain which informs on the day of the week
	 * @param modification
	 * 		indicator of whether the record has been updated or not
	 * @param effFlag
	 * 		<b>true</b> if the day has been deleted and <b>false</b> otherwise
	 * @param listeActivite
	 *      list of activities for this day
	 * @param commentaire
	 * 	    comment inserted on this day
	 * @param cleUser
	 * 		identifier of the user who has inserted or has modified the card day
	 */
	public Day(int cleJour,int cleConducteur,int cleAgence,String dateJour,int cumulConduite,int cumulTravail,
			int cumulDispo,int cumulRepos,int cumulDoubleEquipage,int cumulInconnu,int cumulAutre,int totalService,int debutJour,int finJour,
			int heureNuit,String jourSemaine,int km,int modification,boolean effFlag,Vector<ActiviteConducteur> listeActivite,String commentaire,int cleUser){
		// Only these values are kept. The activity totals, weekday string and deletion flag passed
		// in are not stored anywhere in this object.
		this.dayId = cleJour;
		this.driverId = cleConducteur;
		this.agencyId = cleAgence;
		this.date=dateJour;
		// The service field takes totalService as given. It is not computed from the individual
		// activity totals.
		this.service=totalService;
		this.beginTime=debutJour;
		this.endTime=finJour;
		this.night=heureNuit;
		this.km =km;
		this.update=modification;
		// The activity Vector is stored by reference, so later changes made by the caller are
		// visible through this day.
		this.activity=listeActivite;
		this.comment=commentaire;
		this.userId=cleUser;
	}
	
	/**
	 * Constructor of the class <b>Day</b> 
	 * @param dateJour
	 * 	    date of the day (day - month - year)
	 * @param cumul
	 * 		total time of activities for this day
	 * @param debut
	 * 		beginning hour of the day
	 * @param fin
	 * 		ending hour of the day
	 */
	public Day(String dateJour, int cumul, int debut, int fin){
		// The short constructor leaves every identifier, night, km and update at 0, and comment
		// and activity at null.
		this.date = dateJour;
		this.service = cumul;
		this.beginTime = debut;
		this.endTime = fin;		
	}
	
	/**
	 * Empty constructor of the class <b>Day</b> 
	 */
	public Day(){
		
	}

	/**
	 * Method which fills the fields of the class <b>Day</b> with parameters
	 * @param cleConducteur
	 * 		identifier of the detained card driver for this day
	 * @param cleAgence
	 *      identifier of the agency of the day
	 * @param dateJour
	 * 		date of the day (day-month-year)
	 * @param cumulConduite
	 * 		total time of driving for this day
	 * @param cumulTravail
	 * 		total time of work for this day
	 * @param cumulDispo
	 * 		total time of availability for this day
	 * @param cumulRepos
	 * 		total time of rest for this day
	 * @param cumulDoubleEquipage
	 * 		total time of double crew for this day
	 * @param cumulInconnu
	 * 		total duration of unknown activities for this day
	 * @param cumulAutre
	 * 		total duration of further activities for this day
	 * @param totalService
	 * 		total time of service for this day
	 * @param debutJour
	 * 		beginning hour of the day
	 * @param finJour
	 * 		ending hour of the day
	 * @param heureNuit
	 * 		total period of night time for this day
	 * @param jourSemaine
	 * 		character chain which informs on the day of the week
	 * @param modification
	 * 		indicator of whether the record has been updated or not
	 * @param effFlag
	 * 		<b>true</b> if the day has been deleted and <b>false</b> otherwise
	 * @param listeActivite
	 *      list of activities for this day
	 * @param cleUser
	 * 		identifier of the user who has inserted or has modified the card day
	 */
	public void setJour(int cleConducteur,int cleAgence,String dateJour,int cumulConduite,int cumulTravail,
			int cumulDispo,int cumulRepos,int cumulDoubleEquipage,int cumulInconnu,int cumulAutre,int totalService,int debutJour,int finJour,
			int heureNuit,String jourSemaine,int km,int modification,boolean effFlag,Vector<ActiviteConducteur> listeActivite,int cleUser){
		// Unlike the full constructor, this leaves dayId and comment unchanged. The same activity
		// totals, weekday string and deletion flag are ignored.
		this.driverId = cleConducteur;
		this.agencyId = cleAgence;
		this.date=dateJour;
		this.service=totalService;
		this.beginTime=debutJour;
		this.endTime=finJour;
		this.night=heureNuit;
		this.km = km;
		this.update=modification;
		// As in the constructor, the Vector is kept by reference and may be null.
		this.activity=listeActivite;
		this.userId=cleUser;
	}

	/**
	 * Display method of the class <b>Day</b>; does nothing
	 */
	public void affiche(){

	}

	/** 
	 * Returns the identifier of the agency of the day 
	 * @return
	 * 		the identifier of the agency of the day
	 */
	public int getAgencyId() {
		return agencyId;
	}

	/** 
	 * Method which configures the identifier of the agency of the day
	 * @param cleAgence
	 * 		the new identifier of the agency of the day
	 */
	public void setAgencyId(int cleAgence) {
		this.agencyId = cleAgence;
	}

	/** 
	 * Returns the detained card driver identifier for this day
	 * @return
	 * 		the detained card driver identifier for this day
	 */
	public int getDriverId() {
		return driverId;
	}

	/** 
	 * Method which configures the identifier of the detained card driver for this day
	 * @param cleConducteur
	 *      identifier of the detained card driver for this day
	 */
	public void setDriverId(int cleConducteur) {
		this.driverId = cleConducteur;
	}

	/** 
	 * Return the identifier of the day
	 * @return
	 * 		the identifier of the day
	 */
	public int getDayId() {
		return dayId;
	}

	/** 
	 * Method which configures the identifier of the day
	 * @param cleJour
	 * 		the identifier of the day
	 */
	public void setDayId(int cleJour) {
		this.dayId = cleJour;
	}

	/** 
	 * Returns the comment associated to this day
	 * @return
	 * 		the comment associated to this day
	 */
	public String getComment() {
		// The comment stays null unless the full constructor or setComment supplied one, because
		// setJour never sets it.
		return comment;
	}

	/** 
	 * Method which configures the comment associated to this day
	 * @param commentaire
	 * 		the new comment associated to this day
	 */
	public void setComment(String commentaire) {
		this.comment = commentaire;
	}

	/**
	 * Returns the date of the day (day - month - year)
	 * @return
	 * 		the date of the day
	 */
	public String getDate() {
		// The date is kept as the string given. It is not parsed or checked, so its format is
		// whatever the caller supplied.
		return date;
	}

	/** 
	 * Method which configures the date of the day
	 * @param dateJour
	 * 		the new date of the day
	 */
	public void setDate(String dateJour) {
		this.date = dateJour;
	}

	/** 
	 * Returns the beginning hour of the day
	 * @return
	 * 		the beginning hour of the day
	 */
	public int getBeginTime() {
		// The beginning hour is returned as stored, without any range check between this value and
		// the ending hour.
		return beginTime;
	}

	/** 
	 * Method which configures the beginning hour of the day
	 * @param debutJour
	 * 		the new beginning hour of the day
	 */
	public void setBeginTime(int debutJour) {
		this.beginTime = debutJour;
	}

	/** 
	 * Returns the ending hour of the day
	 * @return
	 * 		the ending hour of the day
	 */
	public int getEndTime() {
		return endTime;
	}

	/** 
	 * Method which configures the ending hour of the day
	 * @param finJour
	 * 		the ending hour of the day
	 */
	public void setEndTime(int finJour) {
		this.endTime = finJour;
	}

	/** 
	 * Returns the total duration of the period of night time of the day
	 * @return
	 * 		the total duration of the period of night time of the day
	 */
	public int getNight() {
		return night;
	}

	/** 
	 * Method which configures the total duration of the period of night time of the day
	 * @param heureNuit
	 * 		the new total duration of the period of night time of the day
	 */
	public void setNight(int heureNuit) {
		this.night = heureNuit;
	}

	/** 
	 * Returns the kilometres of the day
	 * @return
	 * 		the kilometres of the day
	 */
	public int getKm() {
		return km;
	}

	/** 
	 * Method which configures the kilometres of the day
	 * @param km
	 * 		the new kilometres of the day
	 */
	public void setKm(int km) {
		this.km = km;
	}

	/** 
	 * Returns the list of the activities of the day
	 * @return
	 * 		the list of the activities of the day
	 */
	public Vector<ActiviteConducteur> getActivity() {
		// This may be null for a day built with the short or empty constructor.
		return activity;
	}

	/** 
	 * Method which configures the list of the activities of the day
	 * @param listeActivite
	 * 		the new list of the activities of the day
	 */
	public void setActivity(Vector<ActiviteConducteur> listeActivite) {
		this.activity = listeActivite;
	}

	/** 
	 * Returns the updating indicator of the day
	 * @return
	 * 		the updating indicator of the day
	 */
	public int getUpdate() {
		// The indicator is stored as the integer given, and no value is interpreted inside this
		// class.
		return update;
	}

	/**
	 * Method which configures the updating indicator of the day
	 * @param modification
	 * 		the new updating indicator of the day
	 */
	public void setUpdate(int modification) {
		this.update = modification;
	}

	/**
	 * Returns the total service duration of the day
	 * @return
	 * 		the total service duration of the day
	 */
	public int getService(){
		return service;
	}

	/**
	 * Method which configures the total service duration
	 * @param totalService
	 * 		the new total service duration
	 */
	public void setService(int totalService){
		this.service=totalService;
	}

	/** 
	 * Returns the identifier of the user who has inserted or has modified the card day
	 * @return
	 * 		the identifier of the user
	 */
	public int getUserId() {
		return userId;
	}

	/** 
	 * Method which configures the identifier of the user who has inserted or 
	 * has modified the card day
	 * @param cleUser
	 * 		the new identifier of the user
	 */
	public void setUserId(int cleUser) {
		this.userId = cleUser;
	}
}
