/*
 * Maps rows of the offence_part table to objects, keeps a lazily loaded static cache of all of
 * them, and writes changes back to the database. update() chooses insert when id is still 0 and
 * updateValue otherwise. compareAndUpdate copies changed fields into the object, saves it and
 * stores a Tracking entry describing each change. Each successful write fires a BddEvent through
 * BddTransport. Loading the cache also gathers each part's thresholds from OffenceThreshold, whose
 * own cache is filled on that first lookup.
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

public class OffencePart extends MainElement{

	public static String table = "offence_part";

	/* attributs de la table */
	private int id = 0;
	/**
	 * Links the part to an offence type; getOffenceTypeList groups cached parts by this value.
	 */
	private int offenceTypeId = 0;
	private String name = null;

	/* attributs utilisé ensuite */
	private Vector<OffenceThreshold> thresholds = null;
	/**
	 * memberState and companyType are not columns read or written here; loadList sets both to 0.
	 */
	private int memberState = 0;
	private int companyType = 0;

	public OffencePart(){

	}
	public OffencePart(int id, int offenceTypeId, String name, int memberState, int companyType, Vector<OffenceThreshold> thresholds) {
		super();
		this.id=id;
		this.offenceTypeId=offenceTypeId;
		this.name=name;
		this.memberState=memberState;
		this.companyType=companyType;
		this.thresholds=thresholds;
	}

	@Override
	public Object clone(){
		// Copies the scalar fields, but the new object receives the same thresholds Vector
		// reference, so a change to one object's thresholds shows in the clone.
		return new OffencePart(id, offenceTypeId, name, memberState, companyType, thresholds);
	}

	/**
	 * Création dans la base
	 * @return si c'est bon
	 */
	public boolean insert(){
		boolean toReturn = false;
		String sql = "";

		// The SQL depends on the SGBDR system property, mysql by default. On oracle the ID comes
		// from a sequence; on mysql the column is left for the database to fill. For any other
		// value sql stays empty.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = "INSERT INTO " + table + " (ID, OFFENCE_TYPE_ID, NAME)"
					+ " VALUES (GEN_OFFENCE_TYPE.nextval,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			sql = "INSERT INTO " + table + " (OFFENCE_TYPE_ID, NAME) VALUES (?,?)";
		}

		try{
			// statement is the field inherited from MainElement and shared with updateValue.
			// Asking for the ID column lets getGeneratedKeys return the new key.
			statement = this.getConnection().prepareStatement(sql, new String[]{"ID"});
			statement.setObject(1, offenceTypeId, Types.INTEGER);
			statement.setObject(2, name, Types.VARCHAR);
			statement.executeUpdate();
			// The generated ID is read back so that a later update() call updates this row.
			ResultSet keys = statement.getGeneratedKeys();
			// If the driver returns no key row, id stays 0 and the next update() inserts again.
			if (keys.next()) id = keys.getInt(1);
			keys.close();
			statement.close();
			toReturn = true;
			//Tracking
			String tracer = LanguageTranslator.getString("generics.offencePart")+" ("+this.getName()+") \n";
			// The Tracking record uses action code 0 and entity id 0, and is written only after
			// the row insert has succeeded; compareAndUpdate uses code 2.
			Tracking tracking = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer);
			tracking.insert();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));

		} catch (CommunicationsException ex) {
			// A lost connection is caught before the general SQLException, so the user sees the
			// timeout notice. A failure before toReturn is set leaves the result false.
			BddTransport.getInstance().showTimeout();
		} catch(SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				// Closing again in finally covers the exception paths; on success the statement
				// was already closed above.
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
		// id 0 means the object has no row yet. Example: a new OffencePart with id 0 is inserted
		// and gets its generated ID, so a second update() call runs UPDATE with WHERE ID set to
		// that value.
		if (id!=0){
			return updateValue();
		}else{
			return insert();
		}

	}

	/**
	 * Compare objet et parametre et mettre à jour si besoin
	 */
	public boolean compareAndUpdate(int offenceTypeId, String name){
		// tracer starts with a header, and one line is appended for each field that differs.
		String tracer = LanguageTranslator.getString("generics.offencePart")+" n° "+this.id+" ("+this.getName()+") \n";
		
		if (offenceTypeId != this.offenceTypeId){
			tracer += LanguageTranslator.getString("generics.offenceType")+" '"+this.offenceTypeId+"' => '"+offenceTypeId+"'\n";
			setOffenceTypeId(offenceTypeId);
		}
		// Fonctions.fieldChange decides whether the names differ; both the old and new values go
		// into the trace line.
		if (Fonctions.fieldChange(name,this.name)){
			tracer += LanguageTranslator.getString("generics.designation")+" '"+this.name+"' => '"+name+"'\n";
			setName(name);
		}
		
		// The header is rebuilt after the setters run, so it equals tracer only when no line was
		// appended. Example: offenceTypeId stored as 3 and passed as 5 appends one line, so
		// updateValue runs and a Tracking entry with action code 2 is stored. With no change
		// nothing is written and true is returned.
		if (!tracer.equals(LanguageTranslator.getString("generics.offencePart")+" n° "+this.id+" ("+this.getName()+") \n")){
			if (updateValue()) {
				Tracking tracking = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer);
				tracking.insert();
				return true;
			}else return false;		
		}else {
			TimsLogger.debug("#TypeActivite# no changes");
			return true;
		}
	}

	/**
	 * Affichage de l'objet
	 */
	public void affiche(){
		TimsLogger.info("#OffencePArt.print# "+this.id+", "+this.name);
	}

	/**
	 * Mise à jour des valeurs de l'objet dans la base
	 * @return si c'est bon
	 */
	private boolean updateValue(){
		boolean toReturn = false;
		// Writes both editable columns by ID and fires an UPDATE event but stores no Tracking
		// entry; only compareAndUpdate adds one.
		this.affiche();
		String sql = "UPDATE " + table + " SET "
		+" OFFENCE_TYPE_ID=? ,"
		+" NAME=?"
		+" WHERE ID=?" ;

		try{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, offenceTypeId, Types.INTEGER);
			statement.setObject(2, name, Types.VARCHAR);
			statement.setObject(3, id, Types.INTEGER);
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
	public int getOffenceTypeId() {
		return offenceTypeId;
	}
	public void setOffenceTypeId(int offenceTypeId) {
		this.offenceTypeId = offenceTypeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMemberState() {
		return memberState;
	}
	public void setMemberState(int memberState) {
		this.memberState = memberState;
	}
	public int getCompanyType() {
		return companyType;
	}
	public void setCompanyType(int companyType) {
		this.companyType = companyType;
	}
	public Vector<OffenceThreshold> getThresholds() {
		return thresholds;
	}

	public void setThresholds(Vector<OffenceThreshold> thresholds) {
		this.thresholds = thresholds;
	}

	/**
	 * Tout les lignes du tableau liste {@link OffencePart}
	 */
	public static Vector<OffencePart> getList() {
		// The cache is filled once. loadList returns its list even after an SQL error, so an empty
		// or partial result stays cached until setList replaces it.
		if(list==null){
			list = loadList();
		}
		return list;
	}

	/**
	 * initialise la liste {@link OffencePart}
	 * @param list
	 */
	public static void setList(Vector<OffencePart> list) {
		if (Transport.apiMode == 0)
			TimsLogger.debug("#OffencePart.setList# define a new list");
		// Passing null makes the next getList reload from the database.
		OffencePart.list = list;
	}

	/**
	 * Initialisation du tableau liste {@link OffencePart}
	 */
	private static Vector<OffencePart> list = null;
	/**
	 * Linear scan of the cached list that returns the first part with this id, or null after a
	 * warning.
	 */
	public static OffencePart getOffencePart(int offencePartId){
		OffencePart tmp = null; 
		Iterator it = getList().iterator();
		while(it.hasNext()){
			tmp = (OffencePart) it.next();
			if (tmp.getId()==offencePartId) return tmp;
		}
		TimsLogger.warn("#OffenceType.getOffenceType# not found : "+offencePartId);
		return null;
	}

	/**
	 * Construction du tableau liste {@link OffencePart}
	 */
	private static Vector<OffencePart> loadList(){
		Vector<OffencePart> toReturn = new Vector<OffencePart>();

		String sql = "SELECT ID, OFFENCE_TYPE_ID, NAME FROM " + table;

		try{
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			OffencePart tmp = null;
			while (rs.next()){
				// Each row triggers a filter over the OffenceThreshold cache for that ID.
				// memberState and companyType start at 0.
				tmp = new OffencePart(
						rs.getInt("ID"), rs.getInt("OFFENCE_TYPE_ID"), rs.getString("NAME"), 0, 0, OffenceThreshold.getOffencePartList(rs.getInt("ID")));
				toReturn.add(tmp);
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(SQLException ex) {
			TimsLogger.warn("#OffencePart.loadList()# "+ex);
			TimsLogger.debug(sql);
		}
		return toReturn;
	}

	/**
	 * Filters the cache without touching the database and returns an empty Vector when no part
	 * matches.
	 */
	public static Vector<OffencePart> getOffenceTypeList(int offenceTypeId){
		Vector<OffencePart> toReturn = new Vector<OffencePart>();
		for (OffencePart part : getList()){
			if (part.getOffenceTypeId() == offenceTypeId){
				toReturn.add(part);
			}
		}
		return toReturn;
	}
}
