/*
 * Gives Java access to the DEV_TYPE table: each object mirrors one row (id, name, code, archived
 * flag), and a static Vector caches the unarchived rows for lookup by id. Reads funnel through
 * genericLoad into readRows, which overwrites this instance's fields from the result. Writes go
 * through insert(), updateValue() or delete(). Each of them announces the change to BddTransport
 * listeners with a BddEvent. compareAndUpdate() writes only when some field differs, and then logs
 * the differences as a Tracking record.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class DevType extends MainElement {
	/**
	 * Computed once at class load by prepending BddTransport.getBaseDefault(true); every SQL
	 * string in the class refers to it.
	 */
	public static final String table = BddTransport.getBaseDefault(true)+"DEV_TYPE";
	/**
	 * Lazily built cache of non-archived types; it stays null until getList() first runs.
	 */
	private static Vector<DevType> list = null;
		
	/**
	 * Holds 0 until a row is loaded or insert() reads back the generated key.
	 */
	private int id = 0;
	private String name = null;
	private String code = null;	
	private boolean archived = false;

	// Constructor
	public DevType() {		
	}
		
	public DevType(int id, String name, String code, boolean archive) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.archived = archive;
	}
	
	// SPECIAL METHODS
	public boolean equals(Object obj){
		// Matches on name only; ids and codes are ignored, so two distinct rows with equal names
		// are considered the same.
		if (obj instanceof DevType && this.name.equals(((DevType) obj).getName())) 
			return true;
		
		return false;
	}
	
	public String toString(){
		return getName();
	}
	
	// STANDARD METHODS
	public boolean loadByName(String designation){
		String sql =
				"SELECT " + getAllFields() +
				" FROM " + table + 
				" WHERE NAME=?";
		// Goes through the PreparedStatement overload, so the name is bound and never spliced into
		// the SQL.
		return genericLoad(sql, designation);
	}
	
	public boolean loadByCode(String code){
		String sql =
				"SELECT " + getAllFields() +
				" FROM " + table + 
				" WHERE CODE=?";
		return genericLoad(sql, code);
	}
	public boolean loadById(int cle){
		String sql =
				"SELECT " + getAllFields() +
				" FROM " + table + 
				" WHERE ID=" + cle;
		// Integer keys are concatenated directly and executed with a plain Statement.
		return genericLoad(sql);
	}
	/**
	 * Yields true when one or more rows were read into this object. A dropped connection triggers
	 * the timeout display; any other SQLException is logged as a warning, and the result is false.
	 */
	public boolean genericLoad(String sql){
		boolean toReturn = false;		
		// chargement de l'état
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = this.getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#ActionType.genericLoad# sql " + sql);
			toReturn = readRows(rs);
			
		} catch(com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ActionType.genericLoad() # : " + ex);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		
				
		return toReturn;
	}
	/**
	 * Same flow as the public overload, but with one string bound to the statement's single
	 * placeholder.
	 */
	private boolean genericLoad(String sql, String value){
		boolean toReturn = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = this.getConnection().prepareStatement(sql);
			ps.setString(1, value);
			rs = ps.executeQuery();
			TimsLogger.debug("#ActionType.genericLoad# sql " + sql);
			toReturn = readRows(rs);
		} catch(com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ActionType.genericLoad() # : " + ex);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	/**
	 * Overwrites the fields for every row, so the last row read is what remains; if a code matched
	 * three rows, the third one ends up loaded. With no rows, nothing changes and false is
	 * returned.
	 */
	private boolean readRows(ResultSet rs) throws SQLException {
		boolean found = false;
		while (rs.next()) {
			TimsLogger.debug("#ActionType.genericLoad# Found id " + rs.getInt("ID"));
			this.id = rs.getInt("ID");
			this.name = rs.getString("NAME");
			this.code = rs.getString("CODE");
			this.archived = rs.getBoolean("ARCHIVED");
			found = true;
		}
		return found;
	}
	public boolean update(){
		// An id of 0 means "never stored"; insert() reads back the generated key, so a
		// second update() on a new object updates the stored row.
		if(this.id == 0)
			return insert();
		else
			return updateValue();
	}
	public boolean insert(){
		boolean toReturn = false;
		String sql = "";
		
		TimsLogger.debug("#ActionType.insert()");
		// The SGBDR property, defaulting to mysql, selects the SQL; only oracle and mysql yield
		// one. Oracle takes the key from the GEN_ sequence named after the table. MySQL omits ID
		// by cutting getAllFields() after its first comma, leaving " NAME, CODE, ARCHIVED".
		if(System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO " + table + " ("+getAllFields()+")" + " VALUES (GEN_" + table + ".nextval,?,?,?)";
		if(System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO " + table + " ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")" + " VALUES (?,?,?)";
		try{
			// prepare le statement.					
			statement = getConnection().prepareStatement(sql, new String[] { "ID" });	
			statement.setObject(1, this.name, java.sql.Types.VARCHAR);
			statement.setObject(2, this.code, java.sql.Types.VARCHAR);			
			// Bound as an INTEGER so the flag is stored in the 1 / 0 form that loadList filters
			// on.
			statement.setObject(3, this.archived, java.sql.Types.INTEGER);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// When the driver returns no key, id remains 0.
			if (keys.next())
				this.id = keys.getInt(1);
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch(com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}	
	public boolean updateValue() {
		boolean toReturn = false;

		// Every column is rewritten on each call; the WHERE clause uses this.id.
		String sql = "UPDATE " + table + " SET " + " NAME=? ,"
				+ " CODE=? ,"
				+ " ARCHIVED=? " + " WHERE ID=?";

		try{
			// prepare le statement.					
			statement = getConnection().prepareStatement(sql);	
			statement.setObject(1, this.name, java.sql.Types.VARCHAR);
			statement.setObject(2, this.code, java.sql.Types.VARCHAR);			
			statement.setObject(3, this.archived, java.sql.Types.INTEGER);
			statement.setObject(4, this.id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch(com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		return toReturn;
	}

	
	// GETTERS AND SETTERS
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String designation) {
		this.name = designation;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
		
	/**
	 * insert() depends on ID being the first column, since it drops the text before the first
	 * comma.
	 */
	private static String getAllFields(){
		return "ID, NAME, CODE, ARCHIVED";
	}
	
	public boolean compareAndUpdate(int id, String name, String code, boolean archive){
		// Begins with a header naming the id argument and the current name. Each field that
		// Fonctions.fieldChange flags adds an 'old' => 'new' line and is assigned immediately.
		String tracer = LanguageTranslator.getString("generics.type") + " n° " + id + 
				   " (" + this.getName() + ") \n";
		
		if(Fonctions.fieldChange(name, this.name)){
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
			this.setName(name);
		}

		if(Fonctions.fieldChange(code, this.code)){
			tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
			this.setCode(code);
		}

		if(archive != this.archived){
			tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
			this.setArchived(archive);
		}
		
		// Comparing against a freshly built header detects whether any line was appended; with no
		// changes, true is returned and nothing is written. Note that the update targets this.id,
		// not the id argument.
		if(!tracer.equals(LanguageTranslator.getString("generics.type") + " n° " + id + 
						   " (" + getName() + ") \n")){
			// History is recorded only after a successful update; a failed Tracking insert still
			// lets the method return true.
			if(updateValue()){
				// mise à jour de l'historique
				new Tracking(
						0, 
						ConnexionSettings.getInstance().getUserCle(), 
						DevType.table, 
						2, 
						new Date(), 
						tracer).insert();
				return true;
			} else {
				return false;
			}
		} else {
			TimsLogger.debug("#ActionType# no changes");
			return true;
		}
	}
	
	public void delete() {
		// Deletes by this.id and fires a DELETE event on success; errors are printed and otherwise
		// swallowed.
		String sql = "DELETE FROM " + DevType.table + " WHERE ID=?";

		try {
			// prepare le statement.
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch(com.mysql.jdbc.CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isArchived() {
		return archived;
	}
	public void setArchived(boolean archive) {
		this.archived = archive;
	}
	
	// CLASS METHODS
	public static Vector<DevType> loadList(boolean archive) {	
    	// Returns a new Vector of fresh objects for rows whose ARCHIVED equals the argument,
    	// sorted by name. Errors leave it partly filled or empty, never null.
    	Vector<DevType> liste = new Vector<DevType>();

	    // construction d'une liste
	    String sql = "SELECT " + getAllFields() + 
	    		" FROM " + table +
	    		" WHERE ARCHIVED = " + (archive ? "1" : "0") +
	    		" ORDER BY NAME";
	    
	    try {
			ResultSet rs = null;		
			Statement stm = getConnection().createStatement();			
			rs = stm.executeQuery(sql);
	      
			while (rs.next()) {
				DevType tmp = new DevType(
						rs.getInt("ID"), 
						rs.getString("NAME"), 
						rs.getString("CODE"),
						rs.getBoolean("ARCHIVED"));
				liste.add(tmp);
			}
			rs.close();				
			stm.close();
			
		} catch (com.mysql.jdbc.CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("DevType.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
	    return liste;	
	}
		
	/**
	 * Loads the unarchived types on first use and then keeps returning that one shared Vector;
	 * passing null to setList forces a reload.
	 */
	public static Vector<DevType> getList() {
		if(list == null){
			list =  loadList(false);
		}
		return list;
	}

	public static void setList(Vector<DevType> list) {
		DevType.list = list;
	}
		
	/**
	 * Looks only in the cached unarchived list; an id that is archived or absent throws
	 * DBObjectNotFoundException.
	 */
	public static DevType get(int id) throws DBObjectNotFoundException {
		for(DevType tmp : getList()){
			if(tmp.getId() == id)
				return tmp;
		}
		throw new DBObjectNotFoundException("ActionType " + id);
	}
}
