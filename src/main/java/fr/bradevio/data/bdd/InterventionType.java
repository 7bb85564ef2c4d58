/*
 * Maps rows of the INTERVENTION_TYPE table to objects and back. The load methods build a SELECT
 * and pass it to genericLoad, which copies the row into the fields. update chooses insert or
 * updateValue depending on whether id is still 0, and every successful write fires a BddEvent
 * through BddTransport. compareAndUpdate applies only the values that differ, builds a translated
 * change log, saves, and then stores a Tracking row. A static cache of non-archived types is
 * filled on first use by getList from loadList and searched by id or name.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Utilisation
 * 		Création d'un objet par défaut	InterventionType typeIntervention= new InterventionType();
		Chargement à partir d'un id		typeIntervention.loadById(id);
		Insertion						typeIntervention.insert();
		Mise à jour						typeIntervention.update();
 *
 */


public class InterventionType extends MainElement{


	/**
	 * Nom de la table concernée
	 */
	public final static String table="INTERVENTION_TYPE";

	/**
	 * Cache of non-archived types only, null until the first getList call; setting it to null
	 * through setList makes the next getList reload it from the database.
	 */
	private static Vector<InterventionType> list = null;

	// Attributs
	private int id=0;
	private String name=null;
	private String code=null;
	private int periodExpiration =0;
	private int kmExpiration =0;
	private float defaultCost=0;
	private float moCost=0;
	/**
	 * Held in memory only: no SQL in this class reads or writes supplies, and loadList always
	 * passes null here.
	 */
	private Vector<Supplies> supplies =null;
	/**
	 * Written as an INTEGER parameter and read back with getBoolean; loadList filters on this
	 * column to pick archived or active types.
	 */
	private boolean archived	=false;


	// Constructeurs
	public InterventionType(){
	}

	/**
	 * The supplies Vector is kept by reference, so later changes made by the caller to that Vector
	 * are seen through getSupplies.
	 */
	public InterventionType(int id, String name, String code, int kmExpiration, int periodExpiration, float defaultCost, float moCost, Vector<Supplies> supplies, boolean archived) {
		super();
		this.id = id;
		this.name=name;
		this.code=code;
		this.kmExpiration =kmExpiration;
		this.periodExpiration	=periodExpiration;
		this.archived=archived;
		this.supplies = supplies;
		this.defaultCost=defaultCost;
		this.moCost=moCost;
	}

	// Redéfinition des méthodes utiles

	@Override
	public boolean equals(Object compare){
		// Equality depends on the name alone, so two rows with different ids but the same name
		// compare equal.
		if((compare instanceof InterventionType) && this.name.equals( ((InterventionType) compare).getName() )){
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}

	//=================================================   METHODES DE CHARGEMENT   =================================================//
	
	public boolean loadByName(String designation){
		// The name is passed through addSlashes before being placed between quotes, and the match
		// is exact; if several rows share the name, genericLoad keeps the last one read.
		String sql= "SELECT "+getAllFields()+" FROM "+table+" WHERE NAME='"+BddTransport.getInstance().addSlashes(designation)+"'";
		return genericLoad(sql);
	}
	
	public boolean loadByCode(String code){
		String sql= "SELECT "+getAllFields()+" FROM "+table+" WHERE CODE='"+BddTransport.getInstance().addSlashes(code)+"'";
		return genericLoad(sql);
	}
	
	public boolean loadById(int cle){
		// The key is an int, so it is concatenated directly without quoting.
		String sql= "SELECT "+getAllFields()+" FROM "+table+" WHERE ID="+cle;
		return genericLoad(sql);
	}

	/**
	 * Returns true once at least one row was copied; with no row the fields keep their previous
	 * values and false is returned. A SQLException after a row was read still returns true with
	 * that row's values. A CommunicationsException shows the timeout message; other SQLExceptions
	 * are only logged.
	 */
	public boolean genericLoad(String sql){
		boolean toReturn=false;
		ResultSet rs=null;
		Statement statement=null;
		try{	
			statement=getConnection().createStatement();			
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#InterventionType.genericLoad# sql "+sql);
			// Each row overwrites all mapped fields, so with several rows the object ends up
			// holding the last one.
			while (rs.next()) {
				TimsLogger.debug("#InterventionType.genericLoad# Found id "+rs.getInt("ID"));
				this.id			= 			rs.getInt("ID");		
				this.name			= 			rs.getString("NAME");		
				this.code			= 			rs.getString("CODE");		
				this.kmExpiration		= 			rs.getInt("KM_EXPIRATION");		
				this.periodExpiration = 			rs.getInt("PERIOD_EXPIRATION");
				// Costs are read with getFloat, as in loadList, so fractional costs keep their decimals.
				this.defaultCost=rs.getFloat("DEFAULT_COST");
				this.moCost=rs.getFloat("MO_COST");
				this.archived = rs.getBoolean("ARCHIVED");
				toReturn=true;
			}

		}
		catch (CommunicationsException ex){ 
			BddTransport.getInstance().showTimeout(); 
		}catch (SQLException ex){
			TimsLogger.warn("#InterventionType.genericLoad() # : "+ex);
		}finally{
			try{
				if(statement!=null)statement.close();
				if(rs!=null)rs.close();
			}
			catch (SQLException ex){
				ex.printStackTrace();
			}
		}	
		return toReturn;
	}
	
	//=================================================   METHODES DE STOCKAGE   =================================================//
	
	public boolean update(){
		// An id of 0 means the object was never stored; insert does not read back the generated
		// key, so id stays 0 after it.
		if(this.id==0){
			return insert();
		}else{
			return updateValue();
		}
	}
	
	public boolean insert(){
		boolean toReturn=false;
		String sql="";
		TimsLogger.debug("#InterventionType.insert()");

		// Oracle : identifiant issu de la séquence
		if(System.getProperty("SGBDR","mysql").equals("oracle")){
			// On Oracle the ID comes from the sequence's nextval, and the seven placeholders cover
			// the remaining columns; with an SGBDR value other than oracle or mysql, sql stays
			// empty.
			sql=  "INSERT INTO "+table+" ("+getAllFields()+")"+
					" VALUES (GEN_INTERVENTION_TYPE.nextval,?,?,?,?,?,?,?)";
		}

		// Réécriture si MySQL
		if(System.getProperty("SGBDR","mysql").equals("mysql")){
			// Cutting after the first comma drops ID from the column list, for example "ID, NAME,
			// CODE, ..." becomes " NAME, CODE, ...", so ID is not supplied by the statement.
			sql=  "INSERT INTO "+table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")"+
					" VALUES (?,?,?,?,?,?,?)";
		}

		try{
			statement=getConnection().prepareStatement(sql);

			// Parameter indexes 1 to 7 follow the column order of getAllFields without ID.
			statement.setObject(1 ,  this.name		,Types.VARCHAR);
			statement.setObject(2 ,  this.code		,Types.VARCHAR);
			statement.setObject(3 ,  this.kmExpiration		,Types.INTEGER);
			statement.setObject(4 ,  this.periodExpiration,Types.INTEGER);
			// Costs are bound as FLOAT, so the stored value keeps the decimals of the float held
			// in memory.
			statement.setObject(5 ,  this.defaultCost	,Types.FLOAT);
			statement.setObject(6 ,  this.moCost	,Types.FLOAT);
			// The boolean is bound as INTEGER, so true is stored as 1 and false as 0, which
			// matches the ARCHIVED = 1/0 filter in loadList.
			statement.setObject(7, this.archived,Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			// The CREATE event is fired only after executeUpdate succeeded; a failure skips it and
			// returns false.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
			toReturn=true;
		}
		catch (CommunicationsException ex){ BddTransport.getInstance().showTimeout(); }
		catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}


	public boolean updateValue(){
		boolean toReturn=false;
		// ID is the eighth parameter, so parameters 1 to 7 bind in the same order as in insert.
		String sql=  "UPDATE "+table+" SET "+
				" NAME=? , CODE=? , KM_EXPIRATION=? , PERIOD_EXPIRATION=? , DEFAULT_COST=? , MO_COST=? , ARCHIVED=? "+

				" WHERE ID=?";
		try{

			statement=getConnection().prepareStatement(sql);
			statement.setObject(1 ,  this.name		,Types.VARCHAR);
			statement.setObject(2 ,  this.code		,Types.VARCHAR);
			statement.setObject(3 ,  this.kmExpiration		,Types.INTEGER);
			statement.setObject(4 ,  this.periodExpiration,Types.INTEGER);
			statement.setObject(5 ,  this.defaultCost	,Types.FLOAT);
			statement.setObject(6 ,  this.moCost	,Types.FLOAT);
			statement.setObject(7, this.archived,Types.INTEGER);
			statement.setObject(8, this.id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn=true;

			// Listeners are told of the UPDATE only when the statement ran without an exception.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.UPDATE));

		}
		catch (CommunicationsException ex){ BddTransport.getInstance().showTimeout(); }
		catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	
	// Getters & Setters
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public int getPeriodExpiration() {
		return periodExpiration;
	}
	public void setPeriodExpiration(int periodExpiration) {
		this.periodExpiration = periodExpiration;
	}
	public int getKmExpiration() {
		return kmExpiration;
	}
	public void setKmExpiration(int kmExpiration) {
		this.kmExpiration = kmExpiration;
	}
	
	public float getDefaultCost() {
		return defaultCost;
	}

	public void setDefaultCost(float defaultCost) {
		this.defaultCost = defaultCost;
	}
	
	public float getMoCost() {
		return moCost;
	}

	public void setMoCost(float moCost) {
		this.moCost = moCost;
	}

	public Vector<Supplies> getSupplies() {
		return supplies;
	}

	public void setSupplies(Vector<Supplies> supplies) {
		this.supplies = supplies;
	}

	/**
	 * ID must stay first in this list, because insert drops everything up to the first comma for
	 * MySQL.
	 */
	private static String getAllFields(){
		return "ID, NAME, CODE, KM_EXPIRATION, PERIOD_EXPIRATION, DEFAULT_COST, MO_COST, ARCHIVED";
	}

	/**
	 * The id argument chooses the write: 0 leads to insert, any other value to updateValue, which
	 * matches rows on this.id rather than on the argument. Returns true when nothing changed or
	 * the write succeeded.
	 */
	public boolean compareAndUpdate(int id, String name, String code, int kmExpiration, int periodExpiration, float defaultCost,float mocost, Vector<Supplies> supplies, boolean archived){
		// The log header uses the name held before any change is applied.
		String tracer=LanguageTranslator.getString("generics.expenses")+" n° "+id+" ("+this.getName()+") \n";
		// Each changed value appends a line "label 'old' => 'new'" before the setter runs, so the
		// old value is still available for the text.
		if(Fonctions.fieldChange(name, this.name)){
			tracer+= LanguageTranslator.getString("generics.designation")+" '"+ this.name +"' => '"+name+"'\n";
			this.setName(name);
		}
		if(Fonctions.fieldChange(code, this.code)){
			tracer+= LanguageTranslator.getString("generics.code")+" '"+ this.code +"' => '"+code+"'\n";
			this.setCode(code);
		}
		if(periodExpiration!=this.periodExpiration){
			tracer+= LanguageTranslator.getString("intervention.periodExpiration")+" '"+ this.periodExpiration +"' => '"+periodExpiration+"'\n";
			this.setPeriodExpiration(periodExpiration);	
		}
		if(kmExpiration!=this.kmExpiration){
			tracer+= LanguageTranslator.getString("intervention.kmExpiration")+" '"+ this.kmExpiration +"' => '"+kmExpiration+"'\n";
			this.setKmExpiration(kmExpiration);	
		}
		// Floats are compared exactly, so 12.5 against 12.5 counts as unchanged, while any
		// difference in the stored float counts as a change.
		if(defaultCost!=this.defaultCost){
			tracer+= LanguageTranslator.getString("intervention.cost")+" '"+ this.defaultCost +"' => '"+defaultCost+"'\n";
			this.setDefaultCost(defaultCost);	
		}
		// Both costs use the same intervention.cost label in the log.
		if(mocost!=this.moCost){
			tracer+= LanguageTranslator.getString("intervention.cost")+" '"+ this.moCost +"' => '"+mocost+"'\n";
			this.setMoCost(mocost);	
		}
		if(archived!=this.archived){
			tracer+= LanguageTranslator.getString("generics.archive")+" '"+ this.archived +"' => '"+archived+"'\n";
			this.setArchived(archived);	
		}
		
		// The header is rebuilt with the current name, so a name change from "A" to "B" makes it
		// differ as well; when nothing changed, both strings are equal and no write or tracking
		// happens.
		if(!tracer.equals(LanguageTranslator.getString("generics.expenses")+" n° "+id+" ("+this.getName()+") \n")){
			// When id is 0 but insert fails, false is returned without any update.
			if(id==0 && this.insert()){
				// The Tracking row is written only after a successful save, with action code 0
				// after insert and 2 after updateValue.
				new Tracking(0,ConnexionSettings.getInstance().getUserCle(),table,0,new Date(),tracer).insert();
				return true;
			}
			if(id!=0 && this.updateValue()){
				new Tracking(0,ConnexionSettings.getInstance().getUserCle(),table,2,new Date(),tracer).insert();
				return true;
			}
			return false;
		}else{
			TimsLogger.debug("#TypeActivite# no changes");
			return true;
		}
	}

	
	/**
	 * Deletes by this.id; failures are only printed and the caller gets no result.
	 */
	public void delete(){
		String sql= "DELETE FROM "+table+" WHERE ID=?";
		try{
			statement=getConnection().prepareStatement(sql);

			statement.setObject(1	,id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();

			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.DELETE));
		}catch (CommunicationsException ex){ BddTransport.getInstance().showTimeout(); }
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	
	//=================================================   OUTILS   =================================================//


	/**
	 * Charge l'ensemble des types d'intervention archivés ou non archivés
	 * return Vector<InterventionType> (vide si aucun type)
	 */
	@SuppressWarnings("resource")
	public static Vector<InterventionType> loadList(boolean archived) {
		Vector<InterventionType> liste= new Vector<InterventionType>();
		// Sorting uses PRIORITY_ORDER, a column that is neither selected nor mapped to a field.
		String sql= "SELECT "+getAllFields()+" FROM "+table+" WHERE ARCHIVED = "+(archived?"1":"0")+" ORDER BY PRIORITY_ORDER, NAME";
		try{
			ResultSet rs = null;
			Statement stm =  getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while(rs.next()){
				// Built through the full constructor with null supplies.
				InterventionType tmp = new InterventionType( 	rs.getInt("ID") , 
						rs.getString("NAME"),
						rs.getString("CODE"),
						rs.getInt("KM_EXPIRATION"),
						rs.getInt("PERIOD_EXPIRATION"),
						rs.getFloat("DEFAULT_COST"),
						rs.getFloat("MO_COST"),
						null,
						rs.getBoolean("ARCHIVED"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex){ 
			ex.printStackTrace(); 
			BddTransport.getInstance().showTimeout(); 
		}
		catch (Exception ex){TimsLogger.warn("InterventionType.loadList()  : "+ex); 
		TimsLogger.debug("sql = "+sql); ex.printStackTrace();}
		return liste;
	}

	// ------ Liste en cache des types non archivés ---- //
	
	public static Vector<InterventionType> getList(){
		// The cache is not refreshed by insert, updateValue or delete; callers must call setList
		// to change it.
		if(list== null) list= loadList(false);
		return list;
	}

	public static void setList(Vector<InterventionType> list) {
		InterventionType.list = list;
	}

	public static InterventionType getInterventionType(int idType) throws DBObjectNotFoundException {
		// A linear search returns the first match; archived types are never found because the
		// cache holds only active ones, and a missing id raises DBObjectNotFoundException.
		for (InterventionType tmp : getList()) {
			if(tmp.getId()== idType) return tmp;
		}
		throw new DBObjectNotFoundException("InterventionType");
	}
	public static InterventionType getInterventionType(String name) throws DBObjectNotFoundException {
		for (InterventionType tmp : getList()) {
			// Name matching is exact and case-sensitive through String.equals.
			if(tmp.getName().equals(name)) return tmp;
		}
		throw new DBObjectNotFoundException("InterventionType");
	}

	
}
