/*
 * Reads and writes named settings in the configuration table, each row holding a name (value), its
 * setting (eval) and two flags. The general flag chosen at construction decides whether SQL
 * qualifies the table with the BddTransport default base name or leaves it to the connection's
 * current base. A single setting is found by its name through load(), changed by update() and
 * added by insert(); writes fire a BddEvent through BddTransport. The static loadList() reads
 * every setting of a given base and can copy the enabled ones into system properties, and
 * setCurrentVersion() stores the database_version entry in the default base.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class Configuration extends MainElement
{
	public static final String table="configuration";
	private int id=0;
	private String value=null;
	/**
	 * Stored setting for the name held in value.
	 */
	private String eval=null;
	private boolean enabled=false;
	private boolean editable=false;
	/**
	 * True qualifies the table with the default base name in update, insert and the first load
	 * query.
	 */
	private boolean general=false;

	public Configuration(boolean generalDB)
	{
		general = generalDB;
	} //------------------------------------------------------------------------------------------- Configuration()

	public Configuration(boolean generalDB, int key,String value, String eval, boolean enabled,boolean editable)
	{
		this.general=generalDB;
		this.id=key;
		this.value=value;
		this.eval=eval;
		this.enabled=enabled;
		this.editable=editable;
	} //------------------------------------------------------------------------------------------- Configuration()

	/**
	 * Fills the object from the row whose name matches; if none is found the fields keep their
	 * defaults and id stays 0.
	 */
	public Configuration (String value, boolean generalDB)
	{
		this.general = generalDB;
		load (value);
	} //------------------------------------------------------------------------------------------- Configuration()

	public String toString()
	{
		return this.value + " => " + this.eval;
	} //-------------------------------------------------------------------------------------------- toString()

	public void update()
	{
		// Rows are keyed by their name (VALUE), not by id, so renaming an object with setValue
		// points the update at a different row.
		String sql="UPDATE "+(general ? BddTransport.getBaseDefault(true) : "")+table+" SET EVAL=?,"
			+ " ENABLED=?, "
			+ " EDITABLE=?"
			+ " WHERE VALUE=?";
		try
		{
			statement= getConnection().prepareStatement(sql);

			statement.setObject(1, this.eval,java.sql.Types.VARCHAR);
			// Booleans are written as 1 or 0.
			statement.setObject(2, (this.enabled ? 1 : 0),java.sql.Types.INTEGER);
			statement.setObject(3, (this.editable ? 1 : 0),java.sql.Types.INTEGER);
			statement.setObject(4, this.value,java.sql.Types.VARCHAR);

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}
		catch (com.mysql.jdbc.CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void insert()
	{
		try
		{
			String sql = "";

			// On Oracle the full field list is used and the ID comes from a sequence as the first
			// value.
			if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			{
				sql="INSERT INTO "+(general ? BddTransport.getBaseDefault(true) : "") + table+" ("+getAllFields()+")"
					+" VALUES (GEN_EMPLOYEE_OBLIGATION.nextval,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			{
				// On MySQL the text after the first comma of the field list is kept, so "id,
				// value, eval, enabled, editable" becomes " value, eval, enabled, editable" and
				// the database assigns id.
				sql="INSERT INTO "+(general ? BddTransport.getBaseDefault(true) : "") + table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")"+
					" VALUES (?,?,?,?)";
				statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}


			// Parameter order must follow the field list from value onward.
			statement.setObject(1,this.value,java.sql.Types.VARCHAR);
			statement.setObject(2,this.eval,java.sql.Types.VARCHAR);
			statement.setObject(3,(this.enabled ? 1: 0),java.sql.Types.INTEGER);
			statement.setObject(4,(this.editable ? 1: 0),java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}
		catch (com.mysql.jdbc.CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public boolean load (String value)
	{
		boolean toReturn = false;
		ResultSet rs = null;
		String sql="SELECT * FROM "+(general ? BddTransport.getBaseDefault(true) : "")+table+" WHERE value=?";
		try
		{
			statement=getConnection().prepareStatement(sql);
			statement.setObject(1,value,java.sql.Types.VARCHAR);
			rs=statement.executeQuery();
			// If several rows share the name, the fields end up holding the last one read.
			while(rs.next())
			{
				this.id=rs.getInt("id");
				this.value=rs.getString("value");
				this.eval=rs.getString("eval");
				this.enabled=rs.getBoolean("enabled");
				this.editable=rs.getBoolean("editable");
				toReturn=true;
			}
		}
		catch (com.mysql.jdbc.CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch(SQLException ex)
		{
			// When the first query fails, it retries in the default base without the editable
			// column, so a table lacking that column still loads, with editable forced to false.
			sql = "SELECT id, value, eval, enabled FROM " + BddTransport.getBaseDefault(true) + table + " WHERE value=?";

			try
			{
				statement = getConnection().prepareStatement(sql);
				statement.setObject(1, value, java.sql.Types.VARCHAR);
				rs = statement.executeQuery();
				while(rs.next())
				{
					this.id=rs.getInt("id");
					this.value=rs.getString("value");
					this.eval=rs.getString("eval");
					this.enabled=rs.getBoolean("enabled");
					this.editable = false;
					toReturn=true;
				}
			}
			catch (com.mysql.jdbc.CommunicationsException e)
			{
				BddTransport.getInstance().showTimeout();
			}
			catch (SQLException e)
			{
				TimsLogger.error("load()# sql = "+sql+" => "+ e.getMessage());
			}
		}
		finally
		{
			try
			{
				// Closes whichever statement was prepared last, the first or the retry.
				statement.close();
				if (rs != null)
					rs.close ();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		// Not found is logged as a warning with the SQL tried, and false is returned.
		if (!toReturn)
			TimsLogger.warn("#Cofiguration.load# "+value+" not found ("+sql+")");
		return toReturn;
	} //----------------------------------------------------------------------------------------------------------- load()

	public boolean isEnabled()
	{
		return enabled;
	} //------------------------------------------------------------------------------------------- isEnabled()

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	} //------------------------------------------------------------------------------------------- setEnabled()

	public boolean isEditable()
	{
		return editable;
	} //------------------------------------------------------------------------------------------- isEditable()

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	} //------------------------------------------------------------------------------------------- setEditable()

	public String getEval()
	{
		return eval;
	} //------------------------------------------------------------------------------------------- getEval()

	public void setEval(String eval)
	{
		this.eval = eval;
	} //------------------------------------------------------------------------------------------- setEval()

	public int getId()
	{
		return id;
	} //------------------------------------------------------------------------------------------- getId()

	public void setId(int id)
	{
		this.id = id;
	} //------------------------------------------------------------------------------------------- setId()

	public String getValue()
	{
		return value;
	} //------------------------------------------------------------------------------------------- getValue()

	public void setValue(String value)
	{
		this.value = value;
	} //------------------------------------------------------------------------------------------- setValue()

	private static String getAllFields()
	{
		// Column order here fixes both the Oracle insert list and what the MySQL insert strips
		// off.
		return "id, value, eval, enabled, editable";
	} //-------------------------------------------------------------------------------------------- getAllFields()

	//Charge la liste des paramètres de configuration, et les place en propriétés système si demandé
	public static Vector<Configuration> loadList(String companyBaseName, boolean fillProperty)
	{
		Vector<Configuration> toReturn = new Vector<Configuration>();
		ResultSet rs = null;
		String sql ="SELECT id, value, eval, enabled, editable FROM ";

		// A null base name leaves the table unqualified; any other name prefixes it with a dot.
		if (companyBaseName != null)
			sql += companyBaseName + ".";
		sql += table;
		// For the base named tims only the shared rows (user_id 0) and those of the connected user
		// key are read.
		if ("tims".equals(companyBaseName)) // client tims
			sql += " WHERE user_id in (0," + ConnexionSettings.getInstance().getUserCle() + ")";
		sql += " ORDER BY value";
		try
		{
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next())
			{
				// Objects built here have general set to false, so their later update or insert
				// targets the unqualified table.
				toReturn.add(new Configuration(false, rs.getInt("id"), rs.getString("value"),
					rs.getString("eval"), rs.getBoolean("enabled"), rs.getBoolean("editable")));
				// Only enabled rows become system properties, named by value with eval as the
				// property value; with the ORDER BY, a name repeated across rows ends with the
				// last one read.
				if ((rs.getInt("enabled") == 1) && fillProperty)
					System.setProperty(rs.getString("value"), rs.getString("eval"));
			}
		}
		catch (com.mysql.jdbc.CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.error("loadList()# sql = "+sql+" => "+ ex.getMessage());
		}

		// At debug level 2 or more the message also lists every setting and the SQL used.
		TimsLogger.debug ("#Configuration.load# "+toReturn.size() + " paramètres de configuration chargées." +(Transport.debug >= 2 ? (toReturn + ". SQL = " + sql) : ""));
		return toReturn;
	} // ---------------------------------------------------------------------------------------- loadList

    // Enregistre la version courante de la base de données
	public static boolean setCurrentVersion (String currentVersion)
	{
		String sql = "";
		PreparedStatement stm = null;
		
        try
        {
        	// Always writes to the default base, whatever base loadList read from.
        	sql = "UPDATE " + BddTransport.getBaseDefault(true) + table +
            	  " SET EVAL = ?" +
            	  " WHERE VALUE=\"database_version\"";

        	stm = getConnection().prepareStatement(sql);
        	stm.setObject(1, currentVersion, java.sql.Types.VARCHAR);
        	int rows = stm.executeUpdate();
            TimsLogger.debug("sql = "+sql+" rows = "+rows);
            // True only when exactly one row named database_version was changed.
            return (rows == 1);
        }
        catch (com.mysql.jdbc.CommunicationsException ex)
        {
	        ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex)
        {
            TimsLogger.error("setCurrentVersion()# sql = " + sql + " => " + ex.getMessage());
        }
        finally
        {
            try
            {
            	if (stm != null)
            		stm.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
		return false;
    } // ----------------------------------------------------------------------------- setCurrentVersion

}
