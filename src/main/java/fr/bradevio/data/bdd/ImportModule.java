/*
 * Maps a row of the IMPORT_MODULE table, an id and a name, onto an object, with the same load,
 * insert, update and delete pattern as ImportField. Single-row loads pass a query string to
 * genericLoad, which fills the fields; update picks insert while id is 0 and updateValue
 * otherwise, and each successful write fires a BddEvent through BddTransport. A static cache,
 * filled from loadList on the first getList call and replaceable with setList, backs the lookup by
 * id. ImportField's list loaders join this table on its NAME column to pick a module's fields.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * ImportModule.java
 * Objet ImportModule tous les accés pour cet objet
 */

public class ImportModule extends MainElement
{
	/**
	 * Also used by ImportField in the join that picks a module's fields.
	 */
	public static final String table = "IMPORT_MODULE";

    /**
     * Cache of all modules, null until getList first loads it; the insert, update and delete
     * methods here do not touch it, and setList replaces it.
     */
    private static Vector<ImportModule> list = null;
	
    /**
     * 0 marks a module that has not been saved, which makes update() insert.
     */
    private int id = 0; 
    private String name  = null; 

    /**
     * Constructeur
     */
    public ImportModule()
    {
        
    }
    
    /**
     * Constructeur
     * @param id
     * @param name
     */
    public ImportModule(int id,
            String name)
    {
        this.id = id;
        this.name = name;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Equality compares names only; the receiving object's name must not be null.
        if ((o instanceof ImportModule) && this.name.equals(((ImportModule)o).getName()))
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
        return getName();
    }
    
    
    /**
     * The name is passed through addSlashes and then quoted into the SQL text.
     */
    public boolean loadByName(String designation)
	{
    	String sql = "SELECT " + getAllFields() 
    		+ " FROM " 
    		+ table
    		+ " WHERE NAME='"
    		+ BddTransport.getInstance().addSlashes(designation)
    		+ "'";
		return genericLoad(sql);
	}
    
    
    
    /**
     * brief Description: Chargement des informations ImportModule à  partir 
     * d'un ID IMPORT_MODULE
     *
     * @param cle IMPORT_MODULE.ID
     */
    public boolean loadById(int cle)
    {
    	// The int key is appended to the SQL text directly.
    	String sql =  "SELECT " + getAllFields()+ " FROM " + table + " WHERE ID=" + cle;
		return genericLoad(sql);
        
    }
    
    /**
     * brief Description: chargement generique des informations d'un ImportModule
     *
     * @param sql Chaine SQL
     */
    public boolean genericLoad(String sql)
    {
        boolean toReturn = false;                
        ResultSet rs = null;
        Statement statement = null;
        
        try
        {
        	statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);                
            
            TimsLogger.debug("#ImportModule.genericLoad# sql " + sql);
            // If several rows match, the last one read wins; with no match the method returns
            // false and the fields keep their values.
            while (rs.next())
            {
                TimsLogger.debug("#VehImportModuleicleBody.genericLoad# Found id " + rs.getInt("ID"));
                this.id   = rs.getInt("ID"); 
                this.name   = rs.getString("NAME"); 
                toReturn = true;
            }            
        }
        catch (CommunicationsException ex)
        {
            // A lost connection shows BddTransport's timeout notice, and the method returns false.
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex)
        {
            TimsLogger.warn("#ImportModule.genericLoad() # : " + ex);
        }
        finally
        {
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
    	// id 0 leads to an insert of a new row; any other id rewrites that row's name.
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
     * insertion d'un ImportModule
     */
    public boolean insert()
    {
    	boolean toReturn = false;
    	String sql = "";
        TimsLogger.debug("#ImportModule.insert()");
        
    	// SGBDR defaults to mysql when unset; for oracle the id comes from the GEN_IMPORT_MODULE
    	// sequence.
    	if (System.getProperty("SGBDR", "mysql").equals("oracle"))
	 	{
    		sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
			 			 + " VALUES "
			 			 + "(GEN_" + table + ".nextval,?)";
	 	}
	 	
	 	if (System.getProperty("SGBDR", "mysql").equals("mysql"))
	 	{
	 		// Cutting 'ID, NAME' after its first comma leaves ' NAME', so mysql inserts only the
	 		// name and assigns the id itself.
	 		sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
	 			 			 + " VALUES "
	 			 			 + "(?)";
	 	}
	 	
        try
        {     
        	// Uses the statement field inherited from MainElement rather than a local variable.
        	statement = getConnection().prepareStatement(sql);
        	statement.setObject(1, name, Types.VARCHAR);
        	statement.executeUpdate();
            statement.close();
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
     * modification d'un ImportModule
     */
    public boolean updateValue()
    {
    	boolean toReturn = false;
    	// Only NAME can change; the id picks the row to rewrite.
    	String sql = "UPDATE " + table + " SET "
				 + " NAME=? "
				 + " WHERE ID=?";
    	
        try
        {
        	statement = getConnection().prepareStatement(sql);
        	statement.setObject(1, name, Types.VARCHAR);
        	statement.setObject(2, id, Types.INTEGER);
        	statement.executeUpdate();
            statement.close();
            toReturn = true;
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
    
  


    private static String getAllFields()
    {
    	// Unqualified column names suffice because these queries use no join; insert relies on ID
    	// coming first.
    	return "ID, NAME";
    }

    

    
  
	    
	/**
	 * brief Description: DELETE d'un ImportModule
	 */
	public void delete()
	{
		// Deletes by the current id; the cached list keeps the module until it is replaced.
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		
	    try
	    {
        	statement = getConnection().prepareStatement(sql);
        	statement.setObject(1, id, Types.INTEGER);
        	statement.executeUpdate();
	        statement.close();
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
	 * brief Description: liste des ImportModule
	 */
	public static Vector<ImportModule> loadList()
	{
		Vector<ImportModule> liste = new Vector<ImportModule>();                 
	    ResultSet rs = null;   
        
        // Ordered by name, so the cached list from getList holds modules alphabetically.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " ORDER BY NAME";           
	    try
	    {
	    	Statement stm = getConnection().createStatement();
	    	rs = stm.executeQuery(sql);
	    	while (rs.next())
	        {
	        	ImportModule tmp = new ImportModule(rs.getInt("ID"), 
		        		rs.getString("NAME"));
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
	        // Other failures are logged; the possibly partial list is still returned.
	        TimsLogger.warn("ImportModule.loadList()  : " + ex);
	        TimsLogger.debug("sql = " + sql);
	        ex.printStackTrace();
	    }
	    return liste;
	}

	/**
	 * brief Description: liste des ImportModule
	 */
	public static Vector<ImportModule> getList()
	{
		// The first call queries the database and later calls return the same vector. A failed
		// load caches an empty vector, so the database is not queried again until setList changes
		// the cache.
		if (list == null)
		{
			list = loadList();
		}
	    return list;
	}


	/**
	 * @param list the list to set
	 */
	public static void setList(Vector<ImportModule> list)
	{
		// Passing null makes the next getList reload from the database.
		ImportModule.list = list;
	}

	/**
	 * brief Description: item ImportModule à  partir d'un ID dans une liste
	 */
	public static ImportModule get(int id) throws DBObjectNotFoundException
	{
		// Searches the cached list, loading it on first use; a module stored after the cache was
		// filled is not found until the cache is replaced.
		Iterator<ImportModule> iterator = getList().iterator();
		ImportModule tmp;
		
		while(iterator.hasNext())
		{
			tmp = iterator.next();
			if(tmp.getId() == id)
				return tmp;
		}                  
		// Thrown when no module in the cache has the id, including when the cache is empty.
		throw new DBObjectNotFoundException("ImportModule " + id);
	}  

	

		
	
}
