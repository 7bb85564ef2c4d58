/*
 * Maps rows of the offence_threshold table to objects, with a lazily loaded static cache,
 * single-row insert and update, and change tracking. Only OFFENCE_PART_ID, NAME and THRESHOLD are
 * written by insert and updateValue; INFRINGEMENT, INFRINGEMENT_CLASS and REFERENCE are only read
 * by loadList. OffencePart.loadList calls getOffencePartList, so the first part load also fills
 * this cache. Writes follow the same path as in OffencePart: update() chooses insert or
 * updateValue by id, and compareAndUpdate applies changed fields, saves and stores a Tracking
 * entry.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class OffenceThreshold extends MainElement{

	public static String table = "offence_threshold";

	/* attributs de la table */
	private int id = 0;
	/**
	 * Parent OffencePart id; getOffencePartList groups cached thresholds by it.
	 */
	private int offencePartId = 0;
	private String name = null;
	/**
	 * Compared as a plain int by compareAndUpdate; no range is checked here.
	 */
	private int threshold = 0;
	/**
	 * infrigement, infrigementClass and reference are filled from the table by loadList but never
	 * sent back by insert or updateValue.
	 */
	private int infrigement = 0;
	private int infrigementClass = 0;
	private String reference = null;

	public OffenceThreshold(){

	}
	public OffenceThreshold(int id, int offencePartId, String name, int threshold, int infrigment, int infrigmentClass, String reference) {
		super();
		this.id=id;
		this.offencePartId=offencePartId;
		this.name=name;
		this.threshold=threshold;
		this.infrigement=infrigment;
		this.infrigementClass=infrigmentClass;
		this.reference=reference;
	}

	@Override
	public Object clone(){
		// All fields are ints or Strings, so the copy shares no mutable state with the original.
		return new OffenceThreshold(id, offencePartId, name, threshold, infrigement, infrigementClass, reference);
	}

	/**
	 * Création dans la base
	 * @return si c'est bon
	 */
	public boolean insert(){
		boolean toReturn = false;
		String sql = "";

		// As in OffencePart, the statement text depends on the SGBDR property. Any value other
		// than oracle or mysql leaves sql empty.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = "INSERT INTO " + table + " (ID, OFFENCE_PART_ID, NAME, THRESHOLD)"
					+ " VALUES (GEN_OFFENCE_TYPE.nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			sql = "INSERT INTO " + table + " (OFFENCE_PART_ID, NAME, THRESHOLD) VALUES (?,?,?)";
		}

		try{
			// Requesting the ID column lets getGeneratedKeys return the new key into id; with no
			// key row, id stays 0.
			statement = this.getConnection().prepareStatement(sql, new String[]{"ID"});
			statement.setObject(1, offencePartId, Types.INTEGER);
			statement.setObject(2, name, Types.VARCHAR);
			statement.setObject(3, threshold, Types.INTEGER);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) id = keys.getInt(1);
			keys.close();
			statement.close();
			// The generated ID is read back, so a later update() modifies this row.
			toReturn = true;
			//Tracking
			String tracer = LanguageTranslator.getString("generics.offenceThreshold")+" ("+this.getName()+") \n";
			// The Tracking entry and the CREATE event happen only once the insert and the key read
			// have succeeded.
			Tracking tracking = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer);
			tracking.insert();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));

		} catch (CommunicationsException ex) {
			// A lost connection shows the timeout notice and other SQL errors print a stack trace;
			// in both cases toReturn stays false.
			BddTransport.getInstance().showTimeout();
		} catch(SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				// A second close for the exception paths; the success path has already closed the
				// statement.
				if (statement != null)
					statement.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Update dans la base
	 * @return si c'est bon
	 */
	public boolean update(){
		// id 0 means not yet stored, so the first update() inserts and records the new ID, and
		// later calls run updateValue.
		if (id!=0){
			return updateValue();
		}else{
			return insert();
		}
	}

	/**
	 * Compare objet et parametre et mettre à jour si besoin
	 */
	public boolean compareAndUpdate(int offencePartId, String name, int threshold){
		// Unlike OffencePart, the trace uses literal key strings rather than LanguageTranslator
		// lookups.
		String tracer = "offence.threshold n° "+this.id+" ("+this.getName()+") \n";
		
		if (offencePartId != this.offencePartId){
			tracer += "offence.part.id '"+this.offencePartId+"' => '"+offencePartId+"'\n";
			setOffencePartId(offencePartId);
		}
		if (Fonctions.fieldChange(name,this.name)){
			tracer += "generics.designation '"+this.name+"' => '"+name+"'\n";
			setName(name);
		}
		// Example: a stored threshold of 50 and an argument of 80 append a line with '50' => '80'
		// and set threshold to 80 before the save.
		if (threshold != this.threshold){
			tracer += "offence.threshold '"+this.threshold+"' => '"+threshold+"'\n";
			setThreshold(threshold);
		}

		// The header is rebuilt with the possibly new name, so equality means no field changed;
		// then nothing is written and true is returned. If updateValue fails, false is returned
		// but the fields keep their new values.
		if (!tracer.equals("offence.threshold n° "+this.id+" ("+this.getName()+") \n")){
			TimsLogger.debug("#OffenceThreshold# "+name+" => update changes");
			if (updateValue()) {
				Tracking tracking = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer);
				tracking.insert();
				return true;
			}else return false;		
		}else {
			TimsLogger.debug("#OffenceThreshold# "+name+" => no changes");
			return true;
		}
	}

	/**
	 * Affichage de l'objet
	 */
	public void affiche(){
		TimsLogger.info("#OffenceThreshold# "+this.id+", "+this.name+", "+this.threshold);
	}

	/**
	 * Mise à jour des valeurs de l'objet dans la base
	 * @return si c'est bon
	 */
	private boolean updateValue(){
		boolean toReturn = false;
		// Writes the three editable columns by ID and fires an UPDATE event. No Tracking entry is
		// stored here, so plain update() calls leave no trace.
		this.affiche();
		String sql = "UPDATE " + table + " SET "
		+" OFFENCE_PART_ID=? ,"
		+" NAME=? ,"
		+" THRESHOLD=?"
		+" WHERE ID=?" ;

		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, offencePartId, Types.INTEGER);
			statement.setObject(2, name, Types.VARCHAR);
			statement.setObject(3, threshold, Types.INTEGER);
			statement.setObject(4, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table,
							Constants.ACTION_TYPE.UPDATE));
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (statement != null)
					statement.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOffencePartId() {
		return offencePartId;
	}
	public void setOffencePartId(int offencePartId) {
		this.offencePartId = offencePartId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getInfrigement() {
		return infrigement;
	}
	public void setInfrigement(int infrigment) {
		this.infrigement = infrigment;
	}
	public int getInfrigementClass() {
		return infrigementClass;
	}
	public void setInfrigementClass(int infrigmentClass) {
		this.infrigementClass = infrigmentClass;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public int getThreshold() {
		return threshold;
	}
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	/**
	 * Tout les lignes du tableau liste {@link OffenceThreshold}
	 */
	public static Vector<OffenceThreshold> getList() {
		// Loaded once. A failed load still caches whatever rows were read, possibly none, until
		// setList replaces the list.
		if(list==null){
			list = loadList();
		}
		return list;
	}

	/**
	 * initialise la liste {@link OffenceThreshold}
	 * @param list
	 */
	public static void setList(Vector<OffenceThreshold> list) {
		if (Transport.apiMode == 0)
			TimsLogger.debug("#OffenceThreshold.setList# define a new list");
		// Setting null forces getList to reload on its next call.
		OffenceThreshold.list = list;
	}

	/**
	 * Initialisation du tableau liste {@link OffenceThreshold}
	 */
	private static Vector<OffenceThreshold> list = null;
	/**
	 * Linear scan of the cache; returns null with a warning when no threshold has that id.
	 */
	public static OffenceThreshold getOffenceThreshold(int offenceThresholdId){
		OffenceThreshold tmp = null; 
		Iterator it = getList().iterator();
		while(it.hasNext()){
			tmp = (OffenceThreshold) it.next();
			if (tmp.getId()==offenceThresholdId) return tmp;
		}
		TimsLogger.warn("#OffenceType.getOffenceType# not found : "+offenceThresholdId);
		return null;
	}

	/**
	 * Construction du tableau liste {@link OffenceThreshold}
	 */
	private static Vector<OffenceThreshold> loadList(){
		Vector<OffenceThreshold> toReturn = new Vector<OffenceThreshold>();

		// Reads all columns, including the three this class never writes.
		String sql = "SELECT ID, OFFENCE_PART_ID, NAME, THRESHOLD, INFRINGEMENT, INFRINGEMENT_CLASS, REFERENCE FROM " + table;

		try{
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			OffenceThreshold tmp = null;
			while (rs.next()){
				tmp = new OffenceThreshold(
						rs.getInt("ID"), rs.getInt("OFFENCE_PART_ID"), rs.getString("NAME"), rs.getInt("THRESHOLD"),
							rs.getInt("INFRINGEMENT"), rs.getInt("INFRINGEMENT_CLASS"),
							rs.getString("REFERENCE"));
				toReturn.add(tmp);
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(SQLException ex) {
			TimsLogger.warn("#OffenceThreshold.loadList()# "+ex);
			TimsLogger.debug(sql);
			// The stack trace is printed only when Transport.debug is at least 1.
			if (Transport.debug >= 1) ex.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Filters the cached list in memory. OffencePart.loadList calls this once per part row, so
	 * each call is a full scan. Returns an empty Vector when the part has no thresholds.
	 */
	public static Vector<OffenceThreshold> getOffencePartList(int offencePartId){
		Vector<OffenceThreshold> toReturn = new Vector<OffenceThreshold>();
		for (OffenceThreshold part : getList()){
			if (part.getOffencePartId() == offencePartId){
				toReturn.add(part);
			}
		}
		return toReturn;
	}
}
