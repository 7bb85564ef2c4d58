/*
 * Maps one row of the EMPLOYEE_OBLIGATION_TYPE table to an object and moves it to and from the
 * database over the shared connection from MainElement. Load methods build a SELECT and hand it to
 * genericLoad, which copies the columns into the fields. update chooses insert or updateValue from
 * the id. compareAndUpdate applies incoming values, builds a translated change log, saves and
 * records a Tracking row. A static Vector caches the non-archived types for lookup by id, and each
 * write fires a BddEvent naming the table and the action.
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

public class EmployeeObligationType extends MainElement {

	/**
	 * Table name used in every SQL statement, in each BddEvent fired on a write, and (as the same
	 * literal) in the Tracking rows.
	 */
	public final static String table="EMPLOYEE_OBLIGATION_TYPE";
	/**
	 * Lazy cache of non-archived types filled by getList. insert, updateValue and delete here
	 * never touch it, so it only changes through setList.
	 */
	private static Vector<EmployeeObligationType> list=null;
	
	///////////     Descripteur

	private int id = 0;
	private int groupId = 0;
	private String name = null;
	private String code = null;
	private int length = 0;
	private int periodExpiration = 0;
	private boolean manualExpiration = false;
	private float defaultCost = 0;
	private int warningThreshold = 0;
	private int errorThreshold = 0;
	private int permissionRequired = 0;
	private int substitute = 0;	
	private boolean habilitation = false;
	private boolean archived = false;


	///////////         Constructeur vide
	public EmployeeObligationType() {
	}


	/**
	 * Parameter order differs from field order, with cost after periodExpiration and archive last.
	 * loadList passes the columns in exactly this order, so both must change together.
	 */
	public EmployeeObligationType(
			int id, 
			int groupId, 
			String name, 
			String code, 
			int length, 
			int periodExpiration, 
			float cost, 
			int warningThreshold, 
			int errorThreshold,
			int permissionRequired,
			boolean habilitation,
			boolean manualExpiration,
			int Substitute,
			boolean archive)
	{
		this.id=id;		
		this.groupId=groupId;		
		this.name=name;		
		this.code=code;		
		this.length=length;		
		this.periodExpiration=periodExpiration;	
		this.archived= archive;	
		this.permissionRequired = permissionRequired;
		this.defaultCost = cost;
		this.warningThreshold = warningThreshold;
		this.errorThreshold = errorThreshold;
		this.habilitation = habilitation;
		this.manualExpiration = manualExpiration;
		this.substitute = Substitute;
	}
	
	/**
	 * Two types are equal when their names match, whatever their ids. The name of this object must
	 * not be null, since its equals is called directly.
	 */
	public boolean equals(Object o){
		if(o instanceof EmployeeObligationType && this.name.equals(((EmployeeObligationType)o).getName()))
			return true;
		else
			return false;
	}

	/**
	 * Display text is the bare name, so a type with a null name yields null here.
	 */
	public String toString (){
		return getName();
	}

	///////////         Chargement objet par designation
	public boolean loadByName(String designation){
		// The value is escaped with addSlashes and wrapped in quotes before being concatenated,
		// because this query is a plain Statement with no bound parameters.
		String sql = "SELECT " + getAllFields() +" FROM " + table + " WHERE NAME='" +BddTransport.getInstance().addSlashes(designation)+"'";							
		return genericLoad( sql);
	}	

	///////////         Chargement objet par code
	public boolean loadByCode(String code){
		String sql = "SELECT " + getAllFields() +" FROM " + table + " WHERE CODE='" +BddTransport.getInstance().addSlashes(code)+"'";							
		return genericLoad( sql);
	}	


	///////////         Chargement objet par  CLE
	public boolean loadById(int cle){
		// The int key is concatenated unquoted, and a key with no row leaves the object untouched
		// and returns false.
		String sql = "SELECT " + getAllFields() +" FROM " + table + " WHERE ID="+cle;							
		return genericLoad( sql);
	}


	///////////         Chargement generic
	public boolean genericLoad(String sql){		
		// Becomes true only once a row has been copied, so callers can tell "no match" from
		// "loaded".
		boolean toReturn = false;			
		ResultSet rs = null;
		Statement statement = null;
		try {						
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);		
			TimsLogger.debug("#EmployeeObligationType.genericLoad# sql " +sql);
			// Every matching row is copied in turn, so if several rows match a name or code, the
			// fields end up holding the last one.
			while(rs.next()) {
				TimsLogger.debug("#EmployeeObligationType.genericLoad# Found id " +rs.getInt("ID"));
				id=rs.getInt("ID");
			    groupId=rs.getInt("GROUP_ID");
			    name=rs.getString("NAME");
			    code=rs.getString("CODE");
			    length=rs.getInt("LENGTH");
			    periodExpiration=rs.getInt("PERIOD_EXPIRATION");
			    defaultCost=rs.getFloat("DEFAULT_COST");
			    warningThreshold=rs.getInt("WARNING_THRESHOLD");
			    errorThreshold=rs.getInt("ERROR_THRESHOLD");
			    permissionRequired=rs.getInt("PERMISSION_REQUIRED");
			    habilitation=rs.getBoolean("HABILITATION");
			    manualExpiration=rs.getBoolean("MANUAL_EXPIRATION");
			    substitute=rs.getInt("SUBSTITUTE");
			    archived = rs.getBoolean("ARCHIVED");
			    toReturn = true;
			}
		} 
		catch (CommunicationsException ex){			
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {	
			TimsLogger.warn("#EmployeeObligationType.genericLoad() # : "+ex);
		}
		finally {
			// Cleanup runs whether or not the query succeeded; the null checks cover a failure
			// before the statement or result set existed.
			try {
				if(statement !=null) statement.close();
				if(rs !=null) rs.close();
			}
			catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	///////////	   Enregistrement 
	public boolean update(){	
		// An id of 0 marks an object that has never been saved. Insert reads back the generated
		// key, so id is set after insertion.
		if(id==0){
			return insert();
		}
		else {
			return updateValue();
		}
	}

	///////////	   Insertion 
	public boolean insert(){	
		boolean toReturn = false;	
		String sql="";
		TimsLogger.debug("#EmployeeObligationType.insert()");
		// The SGBDR system property picks the dialect and defaults to mysql when unset. Oracle
		// fills ID from the GEN_EMPLOYEE_OBLIGATION_TYPE sequence plus 13 placeholders.
		if(System.getProperty("SGBDR","mysql").equals("oracle"))
			sql="INSERT INTO " +table+" (" +getAllFields()+")" + " VALUES (GEN_"+table+".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// MySQL drops ID from the column list by cutting getAllFields after its first comma,
		// leaving 13 columns for 13 placeholders so the database generates the key.
		if(System.getProperty("SGBDR","mysql").equals("mysql"))
			sql="INSERT INTO " +table+" (" +getAllFields().substring(getAllFields().indexOf(",")+1)+")" + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {						
			// Naming the ID column asks the driver to return the generated key, which
			// getGeneratedKeys reads below.
			statement = getConnection().prepareStatement(sql, new String[]{"ID"});
			// Indexes 1 to 13 follow getAllFields without ID, so adding a column means changing
			// that list, the placeholders and these indexes together.
			statement.setObject(1, 	groupId,Types.INTEGER);
			statement.setObject(2, 	name,Types.VARCHAR);
			statement.setObject(3, 	code,Types.VARCHAR);
			statement.setObject(4, 	length,Types.INTEGER);
			statement.setObject(5, 	periodExpiration,Types.INTEGER);
			// The float cost is bound as FLOAT, so any fractional part is kept.
			statement.setObject(6, 	defaultCost,Types.FLOAT);
			statement.setObject(7, 	warningThreshold,Types.INTEGER);
			statement.setObject(8, 	 errorThreshold,Types.INTEGER);
			statement.setObject(9, 	 permissionRequired,Types.INTEGER);
			// Booleans are bound as the strings "1" and "0" under Types.INTEGER, the same encoding
			// loadList uses in its ARCHIVED filter.
			statement.setObject(10, 	 habilitation?"1":"0",Types.INTEGER);
			statement.setObject(11, 	 manualExpiration?"1":"0",Types.INTEGER);
			statement.setObject(12, 	 substitute,Types.INTEGER);
			statement.setObject(13, 	archived?"1":"0",Types.INTEGER);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// Storing the key here lets a later update call take the updateValue branch instead of
			// inserting a second row.
			if(keys.next())
				id = keys.getInt(1);
			keys.close();
			statement.close();
			// Listeners are told of the creation only after the insert and key read both
			// succeeded.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		}
		catch (CommunicationsException ex){			
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}


	/**
	 * Writes every column back for the row whose ID matches this object. It returns true once the
	 * statement runs, even if no row had that ID.
	 */
	public boolean updateValue(){
		boolean toReturn = false;
		String sql = "UPDATE " +table
		+ " SET "
		+  " GROUP_ID=? "
		+  ", NAME=? "
		+  ", CODE=? "
		+  ", LENGTH=? "
		+  ", PERIOD_EXPIRATION=? "
		+  ", DEFAULT_COST=? "
		+  ", WARNING_THRESHOLD=?"
		+  ",  ERROR_THRESHOLD=?"
		+  ",  PERMISSION_REQUIRED=?"
		+  ",  ARCHIVED=?"
		+  ",  HABILITATION=?"
		+  ",  MANUAL_EXPIRATION=?"
		+  ",  SUBSTITUTE=?"

		+ "  WHERE ID=?";
		try {						
			statement = getConnection().prepareStatement(sql);
			// Indexes follow the SET clause, not getAllFields: ARCHIVED is 10 here, ahead of
			// HABILITATION, and ID is the last placeholder at 14.
			statement.setObject(1, 	groupId,Types.INTEGER);
			statement.setObject(2, 	name,Types.VARCHAR);
			statement.setObject(3, 	code,Types.VARCHAR);
			statement.setObject(4, 	length,Types.INTEGER);
			statement.setObject(5, 	periodExpiration,Types.INTEGER);
			statement.setObject(6, 	defaultCost,Types.FLOAT);
			statement.setObject(7, 	 warningThreshold,Types.INTEGER);
			statement.setObject(8, 	 errorThreshold,Types.INTEGER);
			statement.setObject(9, 	 permissionRequired,Types.INTEGER);
			statement.setObject(10, 	 archived?"1":"0",Types.INTEGER);
			statement.setObject(11, 	 habilitation?"1":"0",Types.INTEGER);
			statement.setObject(12, 	 manualExpiration?"1":"0",Types.INTEGER);
			statement.setObject(13, 	 substitute,Types.INTEGER);

			statement.setObject(14, 	id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.UPDATE));
		}
		catch (CommunicationsException ex){			
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}	
		return toReturn;
	}	 
	/////////  Getter  Setter Id
	public int getId() {
		return id;
	}
	public void setId(int i) {
		id=i;
	}


	//////////  Getter  Setter groupId
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int i) {
		groupId=i;
	}

	//////////  Getter  Setter name
	public String getName() {
		return name;
	}
	public void setName(String c) {
		name=c;
	}

	//////////  Getter  Setter code
	public String getCode() {
		return code;
	}
	public void setCode(String c) {
		code=c;
	}

	//////////  Getter  Setter periodExpiration
	public int getPeriodExpiration() {
		return periodExpiration;
	}
	public void setPeriodExpiration(int i) {
		periodExpiration=i;
	}

	//////////  Getter  Setter cost	
	public float getDefaultCost() {
		return defaultCost;
	}

	public void setDefaultCost(float cost) {
		this.defaultCost = cost;
	}

	//////////  Getter  Setter warningThreshold
	public int getWarningThreshold() {
		return warningThreshold;
	}
	public void setWarningThreshold(int i) {
		warningThreshold=i;
	}

	//////////  Getter  Setter errorThreshold
	public int getErrorThreshold() {
		return errorThreshold;
	}

	public void setErrorThreshold(int i) {
		errorThreshold=i;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setPermissionRequired(int permissionRequired) {
		this.permissionRequired = permissionRequired;
	}

	public int getPermissionRequired() {
		return permissionRequired;
	}

	public void setSubstitute(int substitute) {
		this.substitute = substitute;
	}

	public int getSubstitute() {
		return substitute;
	}

	public boolean isHabilitation() {
		return habilitation;
	}

	public void setHabilitation(boolean habilitation) {
		this.habilitation = habilitation;
	}
	
	public boolean isManualExpiration() {
		return manualExpiration;
	}

	public void setManualExpiration(boolean manualExpiration) {
		this.manualExpiration = manualExpiration;
	}


	/////// liste de tous les champs
	private static String getAllFields() {
		return "ID, GROUP_ID, NAME, CODE, LENGTH, PERIOD_EXPIRATION, DEFAULT_COST, WARNING_THRESHOLD, ERROR_THRESHOLD, PERMISSION_REQUIRED, HABILITATION, MANUAL_EXPIRATION, SUBSTITUTE, ARCHIVED";
	}

	/**
	 * Copies each argument that differs from the current value, logging "old => new" for it, then
	 * saves only when at least one line was added. For example, on a saved type whose cost goes
	 * from 10.0 to 12.5 with all else equal, the log gains one cost line and updateValue runs. It
	 * returns true when nothing changed or the save succeeded, and false only when the save
	 * failed.
	 */
	public boolean compareAndUpdate(int groupId, String name, String code, int length, int periodExpiration,
			float cost, int warningThreshold, int errorThreshold, int permissionRequired, boolean habilitation, boolean manualExpiration, int substitute, boolean archive) {
		// The header holds the id and current name, which the check further down uses to tell
		// whether any change line was appended.
		String tracer = LanguageTranslator.getString("employee.obligation.type")+" n° "+this.id+" ("+getName()+") \n";
		if (groupId != this.groupId) {
			tracer += LanguageTranslator.getString("generics.group")+" '" + this.groupId + "' => '" + groupId + "'\n";
			setGroupId(groupId);
		}
		// Text fields are compared through Fonctions.fieldChange, while numbers and booleans use
		// plain inequality.
		if (Fonctions.fieldChange(name, this.name)) {
			tracer += LanguageTranslator.getString("generics.designation")+" '" + this.name + "' => '" + name + "'\n";
			setName(name);
		}		
		if (Fonctions.fieldChange(code, this.code)) {
			tracer += LanguageTranslator.getString("generics.code")+" '" + this.code + "' => '" + code + "'\n";
			setCode(code);
		}

		if (length != this.length) {
			tracer += LanguageTranslator.getString("generics.length")+" '" + this.length + "' => '" + length + "'\n";
			setLength(length);
		}
		
		if (periodExpiration != this.periodExpiration) {
			tracer += LanguageTranslator.getString("obligation.period")+" '" + this.periodExpiration + "' => '" + periodExpiration + "'\n";
			setPeriodExpiration(periodExpiration);
		}

		// Costs are compared as exact floats, so any difference in the stored bits counts as a
		// change and is logged.
		if (cost != this.defaultCost) {
			tracer += LanguageTranslator.getString("generics.cost")+" '" + this.defaultCost + "' => '" + cost + "'\n";
			setDefaultCost(cost);
		}

		if (warningThreshold != this.warningThreshold) {
			tracer += LanguageTranslator.getString("generics.threshold.warning")+" '" + this.warningThreshold + "' => '" + warningThreshold + "'\n";
			setWarningThreshold(warningThreshold);
		}

		if (errorThreshold != this.errorThreshold) {
			tracer += LanguageTranslator.getString("generics.threshold.error")+" '" + this.errorThreshold + "' => '" + errorThreshold + "'\n";
			setErrorThreshold(errorThreshold);
		}
		if (archive != this.archived) {
			tracer += LanguageTranslator.getString("eot.permissionRequired")+" '" + this.archived + "' => '" + archive + "'\n";
			setArchived(archive);
		}
		
		if (permissionRequired != this.permissionRequired) {
			tracer += LanguageTranslator.getString("generics.permissionRequired")+" '" + this.permissionRequired + "' => '" + permissionRequired + "'\n";
			setPermissionRequired(permissionRequired);
		}
		if (habilitation != this.habilitation) {
			tracer += LanguageTranslator.getString("generics.habilitation")+" '" +this.habilitation+ "' => '" + habilitation + "'\n";
			setHabilitation(habilitation);
		}
		
		if (manualExpiration != this.manualExpiration) {
			tracer += LanguageTranslator.getString("generics.manualExpiration")+" '" +this.manualExpiration+ "' => '" + manualExpiration + "'\n";
			setManualExpiration(manualExpiration);
		}
		
		if (substitute != this.substitute) {
			tracer += LanguageTranslator.getString("generics.substitute")+" '" + this.substitute+ "' => '" + substitute+ "'\n";
			setSubstitute(substitute);
		}
		// The header is rebuilt from the current values; a renamed type still differs because its
		// name line was appended.
		if(!tracer.equals(LanguageTranslator.getString("employee.obligation.type")+" n° "+this.id+" ("+getName()+") \n")){
			// An unsaved type is inserted and tracked with action code 0, and a saved one is
			// updated and tracked with code 2. The Tracking row is written only after the save
			// returned true.
			if (id == 0) {
				if (insert()) {
					Tracking t = new Tracking(0,ConnexionSettings.getInstance().getUserCle(), "EMPLOYEE_OBLIGATION_TYPE", 0, new Date(), tracer);
					// Whatever this insert returns, the method reports success once the type
					// itself was saved.
					t.insert();
					return true;
				}
				return false;
			} else {
				if (updateValue()) {
					Tracking t = new Tracking(0,ConnexionSettings.getInstance().getUserCle(), "EMPLOYEE_OBLIGATION_TYPE", 2, new Date(), tracer);
					t.insert();
					return true;
				}
				return false;
			}
		}
		else{
			TimsLogger.debug("#EmployeeObligationType# no changes");
			return true;
		}
	}
	
	//////////       deletion 
	public void delete() {		
		// Only the row is removed; the object keeps its id and fields, so calling update
		// afterwards would run an UPDATE against that id.
		String sql= "DELETE FROM "+ table+" WHERE ID=?";
		try {						
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex){			
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
    public boolean isArchived() {
    	return this.archived;
    }

	public void setArchived(boolean b) {
		this.archived = b;
	}
	
	
	/**
	 * Reads either only archived types (true) or only active ones (false), sorted by name. On any
	 * failure it logs and returns the rows read so far, possibly an empty Vector, never null.
	 */
	public static Vector<EmployeeObligationType> loadList(boolean archive){
		Vector<EmployeeObligationType> liste = new Vector<EmployeeObligationType>();
		EmployeeObligationType tmp =null;
		String sql = "SELECT " +getAllFields()+" FROM " +table+" WHERE ARCHIVED = "+(archive?"1":"0")+" ORDER BY NAME";
		
		try {
			Statement stm = null;
			ResultSet  rs = null;				
			// The statement and result set close only when the loop finishes; an exception skips
			// both closes.
			stm = getConnection().createStatement();						
			rs = stm.executeQuery(sql);
				
			while (rs.next()) {
				tmp=new EmployeeObligationType( 
						rs.getInt("ID")
						,rs.getInt("GROUP_ID")
						,rs.getString("NAME")
						,rs.getString("CODE")
						,rs.getInt("LENGTH")
						,rs.getInt("PERIOD_EXPIRATION")
						,rs.getFloat("DEFAULT_COST")
						,rs.getInt("WARNING_THRESHOLD")
						,rs.getInt("ERROR_THRESHOLD")
						,rs.getInt("PERMISSION_REQUIRED")
						,rs.getBoolean("HABILITATION")
						,rs.getBoolean("MANUAL_EXPIRATION")
						,rs.getInt("SUBSTITUTE")
						,rs.getBoolean("ARCHIVED")
						);
	
				liste.add(tmp);
			}			
			rs.close();					
			stm.close();	
			
		} catch (CommunicationsException ex){	
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {	
			TimsLogger.warn("EmployeeObligationType.loadList()  : "+ex);	
			TimsLogger.debug("sql = "+sql);
			ex.printStackTrace();
		}		
		
		return liste;			
	}


	/**
	 * The first call loads only non-archived types and keeps them, so later database changes show
	 * only after setList replaces the cache; setList(null) makes the next call reload.
	 */
	public static Vector<EmployeeObligationType> getList() {
		if(list==null)
			list=loadList(false);
		return list;
	}


	public static void setList(Vector<EmployeeObligationType> list) {
		EmployeeObligationType.list = list;
	}
	
	/**
	 * Linear search of the cached active list, so an archived type, or one added since the cache
	 * was filled, raises DBObjectNotFoundException even when it exists in the table.
	 */
	public static EmployeeObligationType getObligationType(int idType) throws DBObjectNotFoundException{
		for(EmployeeObligationType tmp:EmployeeObligationType.getList()){
			if (tmp.getId()==idType){
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("EmployeeObligationType");
	}
	

}
