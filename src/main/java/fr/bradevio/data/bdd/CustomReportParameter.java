/*
 * Maps rows of CUSTOM_REPORT_PARAMETER (report id, name, value, type) for writing and reading
 * report parameters. insert binds the fields into an INSERT from getPreparedStatement. That method
 * prepares the INSERT once into the inherited statement field and reuses it on later calls. delete
 * puts its own DELETE into that field and then clears it. The static loadList returns only untyped
 * parameters, as a name-to-value map. Each write fires a BddEvent on BddTransport after it
 * executes, and the SGBDR system property (default mysql) picks the INSERT form.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class CustomReportParameter extends MainElement 
{
	public final static String table = "CUSTOM_REPORT_PARAMETER";
	
    /**
     * Never written by insert. It stays 0 unless passed to the constructor or set, and delete
     * matches rows on it.
     */
    private int id                 = 0;
    private int customReportId     = 0;
    private String name            = null;
    private String value           = null;
    private String type            = null;

    
    public CustomReportParameter(int i_id, int i_reportId, String i_name, String i_value, String i_type)
    {
        this.id             = i_id;
        this.customReportId = i_reportId;
        this.name           = i_name;
        this.value          = i_value;
        this.type			= i_type;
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

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String getType()
    {
        return this.type;
    }

    public void setType(String i_type)
    {
        this.type = i_type;
    }

	/**
	 * Returns true unless binding or executing throws SQLException. If getPreparedStatement could
	 * not prepare the INSERT, it returns null; the first setObject then throws
	 * NullPointerException, which is not caught here.
	 */
	public boolean insert() 
	{
		TimsLogger.debug("#CusRepPar.insert# " + this.name + " " + this.type + " " + this.value);
		boolean toReturn = true;
				
		try 
		{
			// Reuses the cached statement, so successive inserts on the same object bind fresh
			// values into one prepared INSERT.
			statement = getPreparedStatement();
			statement.setObject(1, this.customReportId, java.sql.Types.INTEGER);
			statement.setObject(2, this.name, java.sql.Types.VARCHAR);
			statement.setObject(3, this.value, java.sql.Types.VARCHAR);
			statement.setObject(4, this.type, java.sql.Types.VARCHAR);
			
			statement.executeUpdate();
			BddTransport.getInstance().fireDBChanged(new BddEvent(CustomReportParameter.table, Constants.ACTION_TYPE.CREATE));
		} 
		catch (CommunicationsException ex) 
		{
			toReturn = false;
			BddTransport.getInstance().showTimeout();
		} 
		catch (java.sql.SQLException ex)
		{
			toReturn = false;
			TimsLogger.error("insert()# error => " + ex.getMessage());
		}
		
		return toReturn;
	}
	
	/**
	 * Prepares a statement only while the field is null; a non-null field is returned as is,
	 * whatever SQL it was prepared with. A preparation error is logged or shown as a timeout, and
	 * the field stays null.
	 */
	public PreparedStatement getPreparedStatement()
	{
		String sql = "";
		
		if (statement == null)
		{
			/*
			 * ID, CUSTOM_REPORT_ID, NAME, VALUE, TYPE
			 */
			if ((System.getProperty("SGBDR", "mysql")).equals("oracle"))
				sql = "INSERT INTO CUSTOM_REPORT_PARAMETER (ID, CUSTOM_REPORT_ID, NAME, VALUE, TYPE) VALUES (GEN_CUSTOM_REPORT_PARAMETER.nextval,?,?,?,?)";
			if ((System.getProperty("SGBDR", "mysql")).equals("mysql"))
				sql =  "INSERT INTO CUSTOM_REPORT_PARAMETER (CUSTOM_REPORT_ID, NAME, VALUE, TYPE) VALUES (?,?,?,?)";
			
			try
			{
				statement = this.getConnection().prepareStatement(sql);
			} 
			catch (CommunicationsException ex) 
			{
				BddTransport.getInstance().showTimeout();
			}
			catch(Exception ex)
			{
				TimsLogger.error("getPreparedStatement()# sql = " +
						sql + " => " +
						ex.getMessage());
			}
		}
		
		return statement;
	}

	/**
	 * Deletes by ID and then closes the statement. The shared statement field is cleared
	 * afterwards, so getPreparedStatement rebuilds the INSERT on the next insert call.
	 */
	public boolean delete() 
	{
		String sql = "DELETE FROM CUSTOM_REPORT_PARAMETER WHERE ID=?";
		boolean toReturn = false;
		try
		{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(CustomReportParameter.table, Constants.ACTION_TYPE.DELETE));
			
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
			try 
			{
				if(statement!=null){statement.close();}
			} catch(SQLException e){}
			statement = null;
		}
		
		return toReturn;
	}
	
	/**
	 * Collects the parameters of one report, or of all reports when columnReportId is 0, keyed by
	 * NAME. On error the map built so far is returned.
	 */
	public static
	HashMap<String, Object> loadList(int columnReportId)
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		String sql = "";
		
		try
		{
			sql = "SELECT ID, CUSTOM_REPORT_ID, TYPE, NAME, VALUE FROM CUSTOM_REPORT_PARAMETER";
			if (columnReportId != 0)
			{
				sql += " WHERE CUSTOM_REPORT_ID = " + columnReportId;
			}
						
			TimsLogger.debug(sql);
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			
			while (rs.next())
			{
				// Rows with a non-null TYPE are skipped. There is no ORDER BY, and when two
				// untyped rows share a NAME the one read last replaces the earlier one. For
				// example, two rows named x with values 1 then 2 leave x mapped to 2.
				if (rs.getString("TYPE") == null)
				{
					result.put(rs.getString("NAME"), rs.getString("VALUE"));
				}
			}

			rs.close();
			stm.close();
			
		}
		catch (CommunicationsException ex) 
		{
            ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("loadList()# sql = " + sql + " => " + ex.getMessage());
		}
		
		return result;
	}

}
