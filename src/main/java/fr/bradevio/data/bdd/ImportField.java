/*
 * Maps one row of the IMPORT_FIELD table, a name and value pair that belongs to an import module,
 * onto an object, and reads, inserts, updates and deletes that row through JDBC. Single-row loads
 * build a query string and pass it to genericLoad, which copies the columns into the fields.
 * update chooses insert while id is still 0 and updateValue otherwise. Each successful write
 * announces the table change through BddTransport.fireDBChanged, and compareAndUpdate writes only
 * when a value differs, then records the differences as a Tracking row. The static loaders join
 * IMPORT_MODULE to return all fields of a module chosen by its name, either as objects or as a
 * name-to-value map.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * ImportField.java
 * Objet ImportField tous les accés pour cet objet
 */

public class ImportField extends MainElement
{
	/**
	 * Table name shared by every query below; getAllFields also uses it to qualify the ID and NAME
	 * columns.
	 */
	public static final String table = "IMPORT_FIELD";
	
    /**
     * 0 marks an object that has not been saved: update() inserts while id is 0, and genericLoad
     * and the list loaders fill it from the ID column.
     */
    private int id = 0; 
    private int importModuleId = 0; 
    private String name  = null; 
    private String fieldValue  = null; 

    /**
     * Constructeur
     */
    public ImportField()
    {
        
    }
    
    /**
     * Constructeur
     * @param id
     * @param importModuleId
     * @param name
     * @param fieldValue
     */
    public ImportField(int id,
            int importModuleId,
            String name,
            String fieldValue)
    {
        this.id = id;
        this.importModuleId = importModuleId;
        this.name = name;
        this.fieldValue = fieldValue;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Equality rests on the name alone, so fields of two different modules with the same name
        // compare equal; the receiving object's name must not be null.
        if ((o instanceof ImportField) && this.name.equals(((ImportField)o).getName()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        // Shows the field by its name, which is null until the object is loaded or filled.
        return getName();
    }
    
    
    /**
     * Loads the field with this name inside one module. The name goes through addSlashes before it
     * is quoted into the SQL text, while the module id is appended as a number; the result is
     * genericLoad's.
     */
    public boolean loadByName(String designation, int importModuleId)
	{
    	String sql = "SELECT " + getAllFields() 
    		+ " FROM " 
    		+ table
    		+ " WHERE NAME='"
    		+ BddTransport.getInstance().addSlashes(designation)
    		+ "'"
    		+  " AND IMPORT_MODULE_ID = " + importModuleId;
		return genericLoad(sql);
	}
    
    
    
    /**
     * brief Description: Chargement des informations ImportField à  partir 
     * d'un ID IMPORT_FIELD
     *
     * @param cle IMPORT_FIELD.ID
     */
    public boolean loadById(int cle)
    {
    	// The key is an int, so it is appended to the SQL text directly.
    	String sql =  "SELECT " + getAllFields()+ " FROM " + table + " WHERE ID=" + cle;
		return genericLoad(sql);
        
    }
    
    /**
     * brief Description: chargement generique des informations d'un ImportField
     *
     * @param sql Chaine SQL
     */
    public boolean genericLoad(String sql)
    {
        // Stays false when no row matches or the query fails; in both cases the fields keep their
        // previous values.
        boolean toReturn = false;                
        ResultSet rs = null;
        Statement statement = null;
        
        try
        {
        	statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);                
            
            TimsLogger.debug("#ImportField.genericLoad# sql " + sql);
            // If several rows match, each one overwrites the fields in turn, so the last row read
            // wins.
            while (rs.next())
            {
                TimsLogger.debug("#ImportField.genericLoad# Found id " + rs.getInt("ID"));
                this.id   = rs.getInt("ID"); 
                this.importModuleId   = rs.getInt("IMPORT_MODULE_ID"); 
                this.name   = rs.getString("NAME"); 
                this.fieldValue   = rs.getString("FIELD_VALUE"); 
                toReturn = true;
            }            
        }
        catch (CommunicationsException ex)
        {
            // A lost connection is reported through BddTransport's timeout display, and the method
            // returns false.
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex)
        {
            // Other SQL errors are only logged as warnings; the method returns false.
            TimsLogger.warn("#ImportField.genericLoad() # : " + ex);
        }
        finally
        {
        	// Closing in finally releases the statement and result set on success and on failure
        	// alike; each is null-checked because the exception may come before it was created.
        	try
        	{
	        	if (statement != null)
	        	{
	        		statement.close();
	        	}

	        	if (rs != null)
	            {
	                rs.close();
	            }
        	}
        	catch (SQLException ex)
            {
            	ex.printStackTrace();
            }
        }
        return toReturn;
    }
    
    /**
     * brief Description: Update generic
     *
     */
    public boolean update()
    {
    	// An id of 0 means the row was never stored; any other id is treated as an existing row.
    	// Example: new ImportField() followed by update() inserts, while after loadById(5)
    	// update() rewrites row 5.
    	if (id == 0)
    	{
    		return insert();
    	}
    	else
    	{
    		return updateValue();
    	}
    }
    
    /**
     * insertion d'un ImportField
     */
    public boolean insert()
    {
    	boolean toReturn = false;
    	String sql = "";
        TimsLogger.debug("#ImportField.insert()");
        
    	// The SGBDR system property picks the SQL dialect and defaults to mysql when unset. For
    	// oracle the ID comes from the GEN_IMPORT_FIELD sequence, so all four columns are listed.
    	if (System.getProperty("SGBDR", "mysql").equals("oracle"))
	 	{
    		sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
			 			 + " VALUES "
			 			 + "(GEN_" + table + ".nextval,?,?,?)";
	 	}
	 	
	 	if (System.getProperty("SGBDR", "mysql").equals("mysql"))
	 	{
	 		// Cutting getAllFields after its first comma drops the ID, leaving ' IMPORT_MODULE_ID,
	 		// IMPORT_FIELD.NAME, FIELD_VALUE' so that mysql assigns the ID itself.
	 		sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
	 			 			 + " VALUES "
	 			 			 + "(?,?,?)";
	 	}
	 	
        try
        {     
        	// Uses the statement field inherited from MainElement, not a local; the parameters are
        	// bound in the column order of the insert text.
        	statement = getConnection().prepareStatement(sql);
        	statement.setObject(1, importModuleId, Types.INTEGER);
        	statement.setObject(2, name, Types.VARCHAR);
        	statement.setObject(3, fieldValue, Types.VARCHAR);
        	statement.executeUpdate();
            statement.close();
            // Listeners get a CREATE event only after executeUpdate returns without an exception.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        }
        catch (CommunicationsException ex)
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    
    /**
     * modification d'un ImportField
     */
    public boolean updateValue()
    {
    	boolean toReturn = false;
    	// Rewrites every column of the row with this id whether or not a value changed;
    	// compareAndUpdate is the path that skips unchanged data.
    	String sql = "UPDATE " + table + " SET "
				 + " IMPORT_MODULE_ID=? "
				 + ", NAME=? "
				 + ", FIELD_VALUE=? "
				 + " WHERE ID=?";
    	
        try
        {
        	statement = getConnection().prepareStatement(sql);
        	statement.setObject(1, importModuleId, Types.INTEGER);
        	statement.setObject(2, name, Types.VARCHAR);
        	statement.setObject(3, fieldValue, Types.VARCHAR);
        	statement.setObject(4, id, Types.INTEGER);
        	statement.executeUpdate();
            statement.close();
            toReturn = true;
            // The event carries only the table and the action, not the id of the row that changed.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        }
        catch (CommunicationsException ex)
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * @return the id
     */
    public int getId()
    {
        return id;
    }
    
    /**
     * @param id the id to set
     */
    public void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * @return the importModuleId
     */
    public int getImportModuleId()
    {
        return importModuleId;
    }
    
    /**
     * @param importModuleId the importModuleId to set
     */
    public void setImportModuleId(int importModuleId)
    {
        this.importModuleId = importModuleId;
    }
    
    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * @return the fieldValue
     */
    public String getFieldValue()
    {
        return fieldValue;
    }
    
    /**
     * @param fieldValue the fieldValue to set
     */
    public void setFieldValue(String fieldValue)
    {
        this.fieldValue = fieldValue;
    }
    
  


    private static String getAllFields()
    {
    	// Yields 'IMPORT_FIELD.ID, IMPORT_MODULE_ID, IMPORT_FIELD.NAME, FIELD_VALUE'. ID and NAME
    	// are qualified because the list queries join IMPORT_MODULE, which has columns of the same
    	// names, and insert relies on ID coming first.
    	return table + ".ID, IMPORT_MODULE_ID, " + table + ".NAME, FIELD_VALUE";
    }

    /**
     * brief Description: comparaison et mod des informations d'un ImportField
     * cle id courant donnees
     * IMPORT_MODULE_ID importModuleId ImportField
     * NAME name ImportField
     * FIELD_VALUE fieldValue ImportField
     */
    public boolean compareAndUpdate(int id, int importModuleId, String name, String fieldValue)
    {    	
        // The id parameter only labels the trace, while updateValue writes the row of this.id.
        // Example: with id 7 and name CODE, the header is the translated 'import' text, ' n° 7
        // (CODE) ' and a newline; changing fieldValue from A to B then appends a line "'A' => 'B'"
        // after the translated 'generics.code' label.
        String tracer = LanguageTranslator.getString("import") + " n° " + id + " (" + getName() + ") \n";
        
      //generics.id
    	if (importModuleId != this.importModuleId)
    	{
    		// Module ids are ints, so a plain != detects the change; the old value is logged
    		// before the setter overwrites it.
    		tracer += LanguageTranslator.getString("generics.id") + " '"+ this.importModuleId + "' => '" + importModuleId + "'\n";
    		setImportModuleId(importModuleId);
        }
    	
      //generics.designation
    	if (Fonctions.fieldChange(name, this.name))
        {
            // Fonctions.fieldChange decides whether the two strings count as different; the line
            // logs old then new before setName replaces the value.
            tracer += LanguageTranslator.getString("generics.designation") + " '"+ this.name + "' => '" + name + "'\n";
            setName(name);
        }
    	
      //generics.code
    	if (Fonctions.fieldChange(fieldValue, this.fieldValue))
        {
            tracer += LanguageTranslator.getString("generics.code") + " '"+ this.fieldValue + "' => '" + fieldValue + "'\n";
            setFieldValue(fieldValue);
        }
        
        // Rebuilds the header with the current name; if the trace still equals it, no line was
        // appended and nothing changed. A rename makes the header differ too, but it always
        // appends a line as well.
        if (!tracer.equals(LanguageTranslator.getString("import") + " n° " + id + " (" + getName() + ") \n"))
        {
            // Message de la trace 
        	// Il y a bien eu changement

        	if (updateValue())
    		{
	    		// inserer tracage en bdd
	    		new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
	    		// The Tracking row, holding the user key from ConnexionSettings, the table name,
	    		// the current date and the trace, is inserted only after the update succeeded; its
	    		// own result is not checked.
	    		return true;
    		}
    		else
    		{
    			// The fields keep the new values in memory even though the row was not written.
    			return false;
    		}
        }
        else
        {
        	TimsLogger.debug("#ImportField# no changes");
        	// No difference counts as success, and the database is not touched.
        	return true;
        }
    }

  
	    
	/**
	 * brief Description: DELETE d'un ImportField
	 */
	public void delete()
	{
		// Removes the row of the current id; the object's fields are left as they are.
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		
	    try
	    {
        	statement = getConnection().prepareStatement(sql);
        	statement.setObject(1, id, Types.INTEGER);
        	statement.executeUpdate();
	        statement.close();
	        // The DELETE event is fired only when executeUpdate did not throw.
	        BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
	    }
	    catch (CommunicationsException ex)
	    {
            BddTransport.getInstance().showTimeout();
	    }
	    catch (SQLException e)
	    {
	        e.printStackTrace();
	    }
	}    


	/**
	 * brief Description: liste des ImportField
	 */
	public static Vector<ImportField> loadList(String module)
	{
		// Returned as is, so callers get an empty vector, never null, when no row matches or the
		// query fails.
		Vector<ImportField> liste = new Vector<ImportField>();                 
	    ResultSet rs = null;   
        
        // The join on IMPORT_MODULE, aliased i, selects the module by name, and that name is bound
        // as a parameter.
        String sql = "SELECT " + getAllFields() + " FROM " + table 
        	+ " JOIN " + ImportModule.table + " i ON IMPORT_MODULE_ID = i.ID"
	        + " WHERE i.NAME = ?";
        
	    try
	    {
	    	PreparedStatement stm = getConnection().prepareStatement(sql);
	    	stm.setString(1, module);
	    	rs = stm.executeQuery();
	    	while (rs.next())
	        {
	        	ImportField tmp = new ImportField(rs.getInt("ID"), 
	        		rs.getInt("IMPORT_MODULE_ID"), 
		        		rs.getString("NAME"), 
		        		rs.getString("FIELD_VALUE"));
	        	liste.add(tmp);
	        }
	    	rs.close(); stm.close();
	    }
	    catch (CommunicationsException ex)
	    {
	        ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
	    }
	    catch (Exception ex)
	    {
	        // Any other exception is logged and swallowed; rows added before the failure stay in
	        // the returned list.
	        TimsLogger.warn("ImportField.loadList()  : " + ex);
	        TimsLogger.debug("sql = " + sql);
	        ex.printStackTrace();
	    }
	    return liste;
	}


	/**
     * brief Description: HashMap de toutes les colonne du module demandé
     */

    public static HashMap<String, String> loadHashMap(String module)
    {
    	HashMap<String, String> list = new HashMap<String, String>();                 
        ResultSet rs = null;   
        
        String sql = "SELECT " + getAllFields() + " FROM " + table 
        	+ " JOIN " + ImportModule.table + " i ON IMPORT_MODULE_ID = i.ID"
        	+ " WHERE i.NAME = ?";

        try
        {
        	TimsLogger.debug("sql = " + sql);
        	PreparedStatement stm = getConnection().prepareStatement(sql);
        	stm.setString(1, module);
        	rs = stm.executeQuery();
            
            while (rs.next())
            {
            	// Keys are field names; if two rows of the module share a name, the later row's
            	// value replaces the earlier one.
            	list.put(rs.getString("NAME"), rs.getString("FIELD_VALUE"));
            }
            rs.close(); stm.close();
        }
        catch (CommunicationsException ex)
        {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex)
        {
            TimsLogger.warn("ImportField.loadHashMap()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }
        // An empty map is returned when the module has no fields or the query fails.
        return list;
    }
	

	/**
	 * brief Description: item ImportField à  partir d'un ID dans une liste
	 */
	public static ImportField get(Vector<ImportField> list, int id) throws DBObjectNotFoundException
	{
		// Linear search of a list the caller already holds, such as one from loadList; the first
		// element with a matching id is returned.
		Iterator<ImportField> iterator = list.iterator();
		ImportField tmp;
		
		while(iterator.hasNext())
		{
			tmp = iterator.next();
			if(tmp.getId() == id)
				return tmp;
		}                  
		// Reached only when no element matches, including for an empty list.
		throw new DBObjectNotFoundException("ImportField " + id);
	}  

	

		
	
}
