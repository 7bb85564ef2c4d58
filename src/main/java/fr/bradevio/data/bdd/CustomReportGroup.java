/*
 * Maps rows of CUSTOM_REPORT_GROUP to objects holding an id, the owning report id, a name, a
 * visible name and a type. insert writes the current fields and delete removes the row matching
 * id; each fires a BddEvent through BddTransport once its statement has run. The static loadList
 * reads groups back in POSITION order. The SQL depends on the SGBDR system property, which
 * defaults to mysql: on oracle the ID comes from the GEN_CUSTOM_REPORT_GROUP sequence, and on
 * mysql the ID column is left out of the INSERT. Both write methods use the statement field and
 * getConnection inherited from MainElement.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class CustomReportGroup extends MainElement 
{
	public final static String table = "CUSTOM_REPORT_GROUP";
	
	public final static String DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm";
	
	/**
	 * Holds two patterns: the first equals DEFAULT_DATE_FORMAT and the second keeps only the date
	 * part.
	 */
	public final static String[] DATE_FORMAT = {"dd/MM/yyyy HH:mm","dd/MM/yyyy"};
	
	public final static String[] INTEGER_FORMAT = {"heure", "nombre"};
  
    /**
     * Stays 0 unless the constructor or setId supplies it. insert never updates it, so a group
     * that was only inserted has no id for delete to match until it is reloaded.
     */
    private int id                 = 0;
    private int customReportId     = 0;
    private String name            = null;
    private String visibleName     = null;
    private String type			   = null;
    
    public CustomReportGroup(int i_id, int i_reportId, String i_name, String i_visibleName, String i_type)
    {
        this.id             = i_id;
        this.customReportId = i_reportId;
        this.name           = i_name;
        this.visibleName    = i_visibleName;
        this.type           = i_type;
    }
    
    @Override
	public String toString()
	{
		return "[Group " + this.visibleName + " (" + this.name + ") ]";
	}

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getCustomReportId()
    {
        return this.customReportId;
    }

    public void setCustomReportId(int reportId)
    {
        this.customReportId = reportId;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getVisibleName()
    {
        return this.visibleName;
    }
    
    public void setVisibleName(String visibleName)
    {
        this.visibleName = visibleName;
    }
    
    public String getType()
    {
		return this.type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Returns true unless the database call fails. A lost connection (CommunicationsException)
	 * only shows the timeout notice, while any other SQLException is logged together with the SQL
	 * text.
	 */
	public boolean insert() 
	{
		boolean toReturn = true;
		String sql = "";
		
		// The property is read twice with the same default, so an unset SGBDR behaves as mysql.
		if ((System.getProperty("SGBDR", "mysql")).equals("oracle"))
			sql = "INSERT INTO CUSTOM_REPORT_GROUP (ID, CUSTOM_REPORT_ID, NAME, VISIBLE_NAME, TYPE) VALUES (GEN_CUSTOM_REPORT_GROUP.nextval,?,?,?,?)";
		if ((System.getProperty("SGBDR", "mysql")).equals("mysql"))
			sql =  "INSERT INTO CUSTOM_REPORT_GROUP (CUSTOM_REPORT_ID, NAME, VISIBLE_NAME, TYPE) VALUES (?,?,?,?)";
		
		try 
		{
			statement = this.getConnection().prepareStatement(sql);
			// Bind positions follow the column list without ID in both dialects, because on Oracle
			// the ID is filled by nextval inside VALUES.
			statement.setObject(1, this.customReportId, java.sql.Types.INTEGER);
			statement.setObject(2, this.name, java.sql.Types.VARCHAR);
			statement.setObject(3, this.visibleName, java.sql.Types.VARCHAR);
			statement.setObject(4, this.type, java.sql.Types.VARCHAR);
			
			statement.executeUpdate();
			
			// The event is fired only after executeUpdate returns, so listeners never get a CREATE
			// for a row whose insert threw.
			BddTransport.getInstance().fireDBChanged(new BddEvent(CustomReportGroup.table, Constants.ACTION_TYPE.CREATE));
		} 
		catch (CommunicationsException ex) 
		{
			toReturn = false;
			BddTransport.getInstance().showTimeout();
		} 
		catch (java.sql.SQLException ex)
		{
			toReturn = false;
            TimsLogger.error("insert()# sql = " + sql + " => " + ex.getMessage());
		}
		
		return toReturn;
	}

	/**
	 * Returns true only after both the DELETE and its DELETE event succeed. On failure it shows
	 * the timeout notice or prints the stack trace, and returns false.
	 */
	public boolean delete() 
	{
		String sql = "DELETE FROM CUSTOM_REPORT_GROUP WHERE ID=?";
		boolean toReturn = false;
		try
		{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(CustomReportGroup.table, Constants.ACTION_TYPE.DELETE));
			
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
		finally
		{
			// Closing again in finally releases the statement when executeUpdate throws. JDBC
			// defines close on an already closed statement as a no-op.
			try 
			{
				if(statement!=null){statement.close();}
			} catch(SQLException e){}
		}
		
		return toReturn;
	}
	
	/**
	 * Loads the groups of one report, or every group when columnReportId is 0. Errors are caught
	 * and the list built so far is returned, possibly empty.
	 */
	public static
	Vector<CustomReportGroup> loadList(int columnReportId)
	{
		Vector<CustomReportGroup> result = new Vector<CustomReportGroup>();
		String sql = "";
		
		try
		{
			sql = "SELECT ID, CUSTOM_REPORT_ID, NAME, VISIBLE_NAME, TYPE FROM CUSTOM_REPORT_GROUP";
			if (columnReportId != 0)
			{
				// The int is concatenated as digits, e.g. 12 gives WHERE CUSTOM_REPORT_ID = 12.
				sql += " WHERE CUSTOM_REPORT_ID = " + columnReportId;
			}
			// POSITION orders the rows but is not read into the objects, so the Vector order is
			// the only trace of it.
			sql += " ORDER BY POSITION";
			
			TimsLogger.debug(sql);
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			CustomReportGroup tmp;
			while (rs.next())
			{
				tmp = new CustomReportGroup(rs.getInt("ID"), 
					        		  		 rs.getInt("CUSTOM_REPORT_ID"), 
					        		  		 rs.getString("NAME"),
					        		  		 rs.getString("VISIBLE_NAME"),
					        		  		 rs.getString("TYPE"));
				result.add(tmp);				
			}

			rs.close();
			stm.close();
		}
		catch(CommunicationsException ex)
		{
            ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("loadList()# Erreur sql = " + sql + " (" + ex.getMessage() + ")");
		}

		return result;
	}

}
