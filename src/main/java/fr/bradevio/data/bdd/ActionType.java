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
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Row of the ACTION_TYPE table. An id of 0 means the object has not been inserted yet, and
 * update() relies on that to choose between INSERT and UPDATE.
 */
public class ActionType extends MainElement {
	public static final String table = BddTransport.getBaseDefault(true) + "ACTION_TYPE";
	
	/**
	 * Cache of non-archived action types, filled lazily by getList(). It is shared by all callers
	 * and stays stale until setList() replaces or clears it.
	 */
	private static Vector<ActionType> list = null;
	
	private int id = 0;
	private String name = null;
	private String code = null;
	private boolean archived = false;
	
	
	/**
	 * Constructor empty
	 */
	public ActionType() {}
	
	/**
	 * Constructor full with all fields
	 * @param id
	 * @param name
	 * @param code
	 * @param archive
	 */
	public ActionType(int id, String name,  String code, boolean archive) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.archived = archive;
	}
	
	/**
	 * Two action types are equal when they have the same name
	 */
	public boolean equals(Object o) {
		// Equality looks only at the name. Calling equals on an instance whose name is still null
		// throws NullPointerException. hashCode is not overridden, so hash-based collections will
		// not agree with this equals.
		if(o instanceof ActionType) {
			if (this.name.equals(((ActionType)o).getName())) return true;
		    else return false;		    
		} 
		return false;
	}
	
	/**
	 * Returns the name of the action type
	 */
	public String toString() {
		return this.getName();
	}
	
	
	/**
	 *  loads object from name
	 * @param designation
	 * @return
	 */
	public boolean loadByName(String designation) {
		// The value is escaped with addSlashes and then concatenated into the SQL text, not bound
		// as a parameter.
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE NAME='"+BddTransport.getInstance().addSlashes(designation)+"'";
		return genericLoad(sql);
	}
	
	/**
	 *  loads object from code
	 * @param code
	 * @return
	 */
	public boolean loadByCode(String code) {
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CODE='"+BddTransport.getInstance().addSlashes(code)+"'";
		return genericLoad(sql);
	}
	
	
	
	/**
	 * load from id
	 * @param cle
	 * @return
	 */
	public boolean loadById(int cle) {	    
	    String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE ID="+cle;		
		return genericLoad(sql);
	}	
	
	
	/**
	 * Generic load method
	 * @param sql
	 * @return true if sql query return a result
	 */
	public boolean genericLoad(String sql){		
		// Stays false when no row matches, when a communication timeout occurs, or on any other
		// SQLException. In those cases the fields keep their previous values.
		boolean toReturn=false;
		
		ResultSet rs = null;
		Statement statement = null; 

		try {
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#ActionType.genericLoad# sql "+ sql);

			// If several rows match, each one overwrites the fields, so the last row returned
			// wins.
			while (rs.next()) {
				TimsLogger.debug("#ActionType.genericLoad# Found id "+ rs.getInt("ID"));
				
				this.id = rs.getInt("ID");
				this.name = rs.getString("NAME");
				this.code = rs.getString("CODE");
				this.archived = rs.getBoolean("ARCHIVED");

				toReturn=true;
			}		
		}  catch(com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ActionType.genericLoad() # : "+ex);
		} finally {
			try {
				if (statement != null)
					statement.close();
		        if (rs != null)
		        	rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}			
		}
		return toReturn;
	}
	
	
	
	/**
	 * update - insert or update record
	 */
	public boolean update() {
		// An id of 0 marks an unsaved record. A loaded object, or one whose id was set by hand, is
		// updated instead of inserted.
		if(this.id == 0)
			return this.insert();
		else
			return this.updateValue();		
	} 
	
	
	
	
	/**
	 * Insert into database
	 * @return
	 */		
	public boolean insert() {
		// sql query
		boolean toReturn=false;
		String sql = "";		
		TimsLogger.debug("#ActionType.insert()");
		
		// The column list depends on the SGBDR system property, which defaults to mysql. On Oracle
		// the ID comes from the GEN_<table> sequence. On MySQL the ID column is dropped and the
		// database assigns it. Any other value leaves sql empty, so prepareStatement fails.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql ="INSERT INTO " + table +" ("+ getAllFields() +")"+
		    	" VALUES (GEN_"+table+".nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {			
			// Cuts off everything up to the first comma. For example, "ID, NAME, CODE, ARCHIVED"
			// becomes " NAME, CODE, ARCHIVED", which matches the three placeholders.
			sql ="INSERT INTO "+table +" ("+ getAllFields().substring(getAllFields().indexOf(",")+1) +")"+
	    	" VALUES (?,?,?)";
		}

		try {
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.code, Types.VARCHAR);
			// The boolean is sent as an INTEGER column value, the same 1/0 encoding that loadList
			// filters on.
			statement.setObject(3, this.archived, Types.INTEGER);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) this.id = keys.getInt(1);
			keys.close();
			
			// If executeUpdate throws, this close is skipped, because the statement is only closed
			// on the success path.
			statement.close();
			// Listeners are notified only after a successful insert. The generated id is read
			// back into this.id.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn=true;
		} catch(com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;

	}
	
	
	
	
	/**
	 * Update a record
	 * @return
	 */		
	public boolean updateValue() {		
		// sql query
		boolean toReturn = false;
		String sql = "UPDATE " + table+" SET "+
					 " NAME=? ,"+
					 " CODE=? ,"+
					 " ARCHIVED=? "+
					 " WHERE ID=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.code, Types.VARCHAR);
			statement.setObject(3, this.archived, Types.INTEGER);
			statement.setObject(4, this.id, Types.INTEGER);
					
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// The UPDATE counts as successful even when no row has this id.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch(com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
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
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}


	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * @return the allFields
	 */
	private static String getAllFields() {
		return "ID, NAME, CODE, ARCHIVED";
	}

	/**
	 * check field value
	 * if a data have changed :
	 * -save it
	 * -return true
	 * if no change:
	 * -do no update
	 * -return true
	 * if save failed :
	 * -do nothing
	 * -return false
	 * @param id
	 * @param designation
	 * @param code
	 * @param isArchive
	 * @return
	 */		
	public boolean compareAndUpdate(int id, String designation, String code, boolean isArchive) {
		// This header is built with the name as it is before any change. It is used as the
		// baseline to detect whether anything was appended.
		String tracer = LanguageTranslator.getString("generics.type")+" n° "+id+" ("+getName()+") \n";
		if (Fonctions.fieldChange(designation, this.name)) {
			tracer += LanguageTranslator.getString("generics.designation")+" '"+this.name+"' => '"+designation+"'\n";
			this.setName(designation);
		}
		if (Fonctions.fieldChange(code, this.code)) {
			tracer += LanguageTranslator.getString("generics.code")+" '"+this.code+"' => '"+code+"'\n";
			this.setCode(code);
		}
		if (isArchive != this.archived) {
			tracer += LanguageTranslator.getString("generics.archive")+" '"+this.archived+"' => '"+isArchive+"'\n";
			this.setArchived(isArchive);
		}
		// The header is rebuilt here with the current name. If the designation changed, the header
		// differs from the original even without the appended lines, so any change still triggers
		// an update. The id parameter appears only in the log text; the UPDATE uses this.id.
		if (!tracer.equals(LanguageTranslator.getString("generics.type")+" n° "+id+" ("+getName()+") \n")) {
			boolean isUpdated = updateValue();
			if (isUpdated) {
				(new Tracking(0,ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer)).insert();
				return true;
			} else return false;
		} else {
			TimsLogger.debug("#ActionType# no changes");
			// Having nothing to change also counts as success.
			return true;
		}
	}
	
	
	
	/**
	 * deletes record
	 */
	public void delete() {
		String sql =  "DELETE FROM "+table+" WHERE ID=?";		
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, Types.INTEGER);			
			statement.executeUpdate();
			statement.close();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch(com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	
	
	
	
	/**
	 * @return the archive
	 */
	public boolean isArchived() {
		return archived;
	}
	/**
	 * @param archive the archive to set
	 */
	public void setArchived(boolean archive) {
		this.archived = archive;
	} 	
	
	
	
	
	//================ MANAGE LIST ======================================
	/**
	 * Generic load list
	 * @param archive
	 * @return
	 */
	public static Vector<ActionType> loadList(boolean archive) {
		Vector<ActionType> liste = new Vector<ActionType>();
		// Only rows whose ARCHIVED value matches the flag are returned, sorted by name. On any
		// error the list may be partial or empty, never null.
		String sql = "SELECT "+ getAllFields() +" FROM "+table+" WHERE ARCHIVED = "+ (archive==true?1:0) +" ORDER BY NAME";
		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				ActionType tmp = new ActionType(rs.getInt("ID") , rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch(com.mysql.jdbc.CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("ActionType.loadList()  : "+ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}
	
	
	/**
	 * @return the list
	 */
	public static Vector<ActionType> getList() {
		// The first call loads the non-archived types only. Archived ones are never found by
		// get().
		if (list == null) list = loadList(false);		
		return list;
	}
	/**
	 * @param list the list to set
	 */
	public static void setList(Vector<ActionType> list) {
		ActionType.list = list;
	}



	/**
	 * get ActionType from its id
	 * @param actionTypeId
	 * @return
	 * @throws DBObjectNotFoundException
	 */
	public static ActionType get(int actionTypeId) throws DBObjectNotFoundException {
		ActionType tmp;
		Iterator i = getList().iterator();
		while (i.hasNext()) {
			tmp = (ActionType) i.next();
			if (tmp.getId() == actionTypeId) return tmp;
		}		
		// Searches only the cached list. An id that is missing from the cache, or that was
		// inserted after the cache was filled, throws.
		throw new DBObjectNotFoundException("ActionType "+actionTypeId);
	}


	
	
	
	
}
