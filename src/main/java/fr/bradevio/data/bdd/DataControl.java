package fr.bradevio.data.bdd;

import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.Date;

import transpo.system.Transport;

public class DataControl extends MainElement{

	public static String table;
	public static ArrayList<DataControl> list;
	private int id;
	private String name;
	private Date begin;
	private Date end;
	private ArrayList<Agence> agencies;
	private ArrayList<CardDownload> cardFiles;
	private ArrayList<UevDownload> vuFiles;
	private ArrayList<DCMissingVuActivity> vuMissingActivities;
	private ArrayList<DCMissingDriverActivity> driverMissingActivities;
	private ArrayList<DCDriverOffenceAlert> offences;
	private int type;
	
	/**
	 * Constructeur d'ordre 1
	 * @param id
	 * @param name
	 */
	public DataControl(int id, String name){
		this.id = id;
		this.name = name;
		// Every list starts empty, never null, so callers can add to them at once; the setters
		// below may later replace them, with null too.
		this.agencies = new ArrayList<Agence>();
		this.vuFiles = new ArrayList<UevDownload>();
		this.cardFiles = new ArrayList<CardDownload>();
		this.vuMissingActivities = new ArrayList<DCMissingVuActivity>();
		this.driverMissingActivities = new ArrayList<DCMissingDriverActivity>();
		this.offences = new ArrayList<DCDriverOffenceAlert>();
	}
	
	/**
	 * Compare l'object avec un autre
	 */
	@Override
	public boolean equals(Object data){
		// Any object that is not a DataControl makes this cast throw ClassCastException, and a
		// null argument throws NullPointerException when its fields are read, instead of returning
		// false.
		DataControl other = (DataControl) data;
		// The end date and the attached lists play no part in equality, so two controls with the
		// same id, name, type and start date compare equal whatever their files or alerts.
		return this.id == other.id
				&& (this.name == null ? other.name == null : this.name.equals(other.name))
				&& this.type == other.type
				&& (this.begin == null ? other.begin == null : this.begin.equals(other.begin));
	}
	
	/**
	 * Hashcode de Data Control
	 */
	@Override
	public int hashCode(){
		// A null name throws NullPointerException here although equals accepts two null names.
		// Equal objects still share a hash, since id and name both take part in equals.
		return 7 * (this.id*2 + this.name.hashCode()*3) + 5;
	}
	
/****************************************************************
 ****************		BASE DE DONNEES				*************
 ****************************************************************/
	
	public boolean insert(){
		
		// Always reports success without writing anything.
		return true;
	}
	
	/**
	 * Always reports success without writing anything.
	 */
	public boolean updateValue(){

		return true;
	}
	
	/**
	 * Always reports success; the name and type passed in are ignored.
	 */
	public boolean compareAndUpdate(String nom, int type){
		
		return true;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param nom the name to set
	 */
	public void setName(String nom) {
		this.name = nom;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the debut
	 */
	public Date getBegin() {
		return begin;
	}

	/**
	 * @param start_date the debut to set
	 */
	public void setBegin(Date start_date) {
		this.begin = start_date;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end_date the fin to set
	 */
	public void setEnd(Date end_date) {
		this.end = end_date;
	}

	/**
	 * @return the agences
	 */
	public ArrayList<Agence> getAgencies() {
		return agencies;
	}

	/**
	 * @param agences the agences to set
	 */
	public void setAgencies(ArrayList<Agence> agences) {
		this.agencies = agences;
	}

	/**
	 * @return the fichiers
	 */
	public ArrayList<CardDownload> getCardFiles() {
		return cardFiles;
	}

	/**
	 * @param fichiers the fichiers to set
	 */
	public void setCardFiles(ArrayList<CardDownload> fichiers) {
		this.cardFiles = fichiers;
	}

	/**
	 * @return the vuFiles
	 */
	public ArrayList<UevDownload> getVuFiles() {
		return vuFiles;
	}

	/**
	 * @param uevFiles the vuFiles to set
	 */
	public void setVuFiles(ArrayList<UevDownload> uevFiles) {
		this.vuFiles = uevFiles;
	}

	/**
	 * @return the vuMissingActivities
	 */
	public ArrayList<DCMissingVuActivity> getVuMissingActivities() {
		return vuMissingActivities;
	}

	/**
	 * @param missingActivities the vuMissingActivities to set
	 */
	public void setVuMissingActivities(ArrayList<DCMissingVuActivity> missingActivities) {
		this.vuMissingActivities = missingActivities;
	}

	/**
	 * @return the driverMissingActivities
	 */
	public ArrayList<DCMissingDriverActivity> getDriverMissingActivities() {
		return driverMissingActivities;
	}

	/**
	 * @param driverMissingActivities the driverMissingActivities to set
	 */
	public void setDriverMissingActivities(
			ArrayList<DCMissingDriverActivity> driverMissingActivities) {
		this.driverMissingActivities = driverMissingActivities;
	}

	/**
	 * @return the offences
	 */
	public ArrayList<DCDriverOffenceAlert> getOffences() {
		return offences;
	}

	/**
	 * @param offences the offences to set
	 */
	public void setOffences(ArrayList<DCDriverOffenceAlert> offences) {
		this.offences = offences;
	}

	/**
	 * Affiche les informations
	 */
	public void print() {
		// Prints only in debug mode.
		if(Transport.debug >= 1) System.out.println("ID : " + this.id + ", name : " + this.name + ", type : " + this.type);
	}
	
	private static String getAllFields(){
		
		return "";
	}
	
	public static ArrayList<DataControl> getList(){

		// Returns the shared static list itself, which may be null if nothing has assigned it.
		return list;
	}
	
	public static DataControl find(ArrayList<DataControl> types,int id) throws DBObjectNotFoundException {
		
		// Always returns null and never throws, so callers must check the result for null.
		return null;
	}
}
