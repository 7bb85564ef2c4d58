/*
 * Maps rows of the USER_WARNING_ACTIVATION table, each linking an automatic warning to a user, to
 * objects and writes them back through JDBC. update() sends an unsaved object (id 0) to insert()
 * and a stored one to updateValue(). Each successful write fires a BddEvent through BddTransport
 * so listeners learn the table changed, and a CommunicationsException is reported through
 * BddTransport.showTimeout(). Static helpers insert several activations in one transaction, delete
 * by user and/or warning filter, and load activations.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class UserWarningActivation extends MainElement
{
	public final static String table = "USER_WARNING_ACTIVATION";

	private int id = 0;
	private int autoWarningId = 0;
	private int userId = 0;

	/**
	 * An id of 0 marks an object not yet stored; multipleCreate builds its objects this way before
	 * inserting them.
	 */
	public UserWarningActivation(int id,int autoWarningId,int userId)
	{
		this.id = id;
		this.autoWarningId = autoWarningId;	
		this.userId = userId;
	}



	@Override
	public boolean equals(Object obj) {
		// Equality ignores id, so a row loaded from the table equals an unsaved object with the
		// same warning and user.
		if( obj instanceof UserWarningActivation 
			&& ((UserWarningActivation)obj).getAutoWarningId() == this.autoWarningId
			&& ((UserWarningActivation)obj).getUserId() == this.userId)
			return true;
		else
			return false;
	}



	@Override
	public int hashCode() {
		// Integer.hashCode returns the value itself, so user 3 with warning 5 hashes to 8; id is
		// left out to stay consistent with equals.
		return Integer.valueOf(userId).hashCode() + Integer.valueOf(autoWarningId).hashCode();
	}



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAutoWarningId() {
		return autoWarningId;
	}

	public void setAutoWarningId(int autoWarningId) {
		this.autoWarningId = autoWarningId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int companyId) {
		this.userId = companyId;
	}



	public boolean update()
	{
		// Dispatch relies on id alone: any non-zero id is treated as an existing row and goes to
		// the UPDATE path.
		if(id == 0)	
			return this.insert();
		else
			return this.updateValue();
	}

	/** create user warning activate */
	public boolean insert()
	{
		boolean retour = false;
    	PreparedStatement statement = null;
    	String sql = null;
    	try
    	{
    		// The SGBDR system property is read on every call and defaults to mysql; the Oracle
    		// form takes ID from a sequence, while the MySQL form omits ID from the column list.
    		if (System.getProperty("SGBDR","mysql").equals("oracle"))
                sql = "INSERT INTO USER_WARNING_ACTIVATION(ID, ID_WARNING, ID_USER) "
    			+"VALUES (GEN_USER_WARNING_ACTIVATION.nextval,?,?)";
    		
    		if (System.getProperty("SGBDR","mysql").equals("mysql"))
    			sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+UserWarningActivation.table
                            +"(ID_WARNING, ID_USER)"
                            +" VALUES ("
                            +"?,?)";

    		// Any other SGBDR value leaves sql null, so the call logs and returns false without
    		// touching the database.
    		if(sql == null)
    		{
                        TimsLogger.warn("#UserWarningActivation.insert# unknown database "+System.getProperty("SGBDR","mysql"));
    			return false;
    		}
                statement = UserWarningActivation.getConnection().prepareStatement(sql);
                statement.setObject(1,autoWarningId,java.sql.Types.INTEGER);
                statement.setObject(2,userId,java.sql.Types.INTEGER);
    		// Success means exactly one row was inserted.
    		if(statement.executeUpdate() == 1)
    			retour = true;
                statement.close();
                // The CREATE event is fired whenever executeUpdate returns, whatever the row
                // count.
                BddTransport.getInstance().fireDBChanged(new BddEvent(UserWarningActivation.table,Constants.ACTION_TYPE.CREATE));
    	}
    	catch (CommunicationsException ex)
        {
    		// On a communications failure retour stays false and no event is fired.
    		BddTransport.getInstance().showTimeout(); //timeout, reconneciotn impossible
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
            	// The statement may already be closed in the try block; closing a closed JDBC
            	// Statement has no effect.
            	if (statement != null) statement.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
		return retour;
	}

	/** update user warning activate */
	public boolean updateValue()
	{
		boolean retour = false;	

		// The row is located by ID, so both foreign keys can be rewritten in place.
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+UserWarningActivation.table+" SET "
                +" ID_WARNING=?, "
                +" ID_USER=? "
                +" WHERE ID=?";
    	try
        {
            statement = UserWarningActivation.getConnection().prepareStatement(sql);
            statement.setObject(1,autoWarningId,java.sql.Types.INTEGER);
            statement.setObject(2,userId,java.sql.Types.INTEGER);
            statement.setObject(3,id,java.sql.Types.INTEGER);

        	if(statement.executeUpdate() == 1)
        		retour = true;
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(UserWarningActivation.table,Constants.ACTION_TYPE.UPDATE));
        }
    	catch (CommunicationsException ex)
        {
    		BddTransport.getInstance().showTimeout(); //timeout, reconneciotn impossible
        }
    	catch (SQLException e)
        {
        	e.printStackTrace();
        }
    	finally
        {
        	try
            {
        		if (statement != null) statement.close();
            }
    		catch (Exception ex)
            {
    			ex.printStackTrace();
            }
        }
    	return retour;
	}

	/** delete user warning activate */
	public boolean delete()
	{
		String sql = "DELETE FROM "+BddTransport.getBaseDefault(true)+UserWarningActivation.table
		+" WHERE ID =?";

        try
        {
            statement = UserWarningActivation.getConnection().prepareStatement(sql);
            statement.setObject(1,id);
            // The affected row count is ignored: delete returns true whenever no SQLException
            // occurs, even if no row had this id.
            statement.executeUpdate();
        	statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(UserWarningActivation.table,Constants.ACTION_TYPE.DELETE));
        }
    	catch (CommunicationsException ex)
        {
    		BddTransport.getInstance().showTimeout(); //timeout, reconneciotn impossible
        	return false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
            	if (statement != null) statement.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return true;
	}

	/** create multiple user warning activations in one transaction */
	public static boolean multipleCreate(int userId,Vector<AutomaticWarning> toUpdate)
	{
		// insert() catches its own SQL errors and returns false, so the false return value is the
		// only signal used to roll back.
		BddTransport.getInstance().startTransaction();

		for(AutomaticWarning iter:toUpdate)
		{
			// The first failed insert rolls back the earlier ones in this batch and stops the
			// loop; an empty vector commits nothing and returns true.
			if(!new UserWarningActivation(0,iter.getId(),userId).insert())
			{
				BddTransport.getInstance().rollback();
				return false;
			}
		}

		BddTransport.getInstance().commit();
		return true;
	}

	/** multiple delete user warning activation */
	public static boolean multipleDelete(int userId,Vector<AutomaticWarning> toDelete)
	{
		boolean toReturn = false;
		// An empty vector names no warning, so there is nothing to delete.
		if(toDelete != null && toDelete.isEmpty())
			return true;

		// Each condition is appended with a leading " AND ", later removed by substring(5); for
		// user 7 and warnings 2 and 4 the clause becomes "ID_USER = 7 AND ID_WARNING IN (2,4)".
		String where = "";
		// A userId of 0 adds no user filter.
		if(userId != 0)
			where+=" AND ID_USER = "+userId;
		if(toDelete != null)
		{
			where+=" AND ID_WARNING IN (";
			String list = "";
			// Each id is prefixed with a comma and substring(1) drops the first one; the list
			// cannot be empty here because an empty vector returned earlier.
			for(AutomaticWarning iter:toDelete)
				list+=","+iter.getId();
			where+=list.substring(1);
			where+=")";
		}

		// With userId 0 and a null vector no WHERE clause is added and every row of the table is
		// deleted.
		String sql = "DELETE FROM "+ BddTransport.getBaseDefault(true) + UserWarningActivation.table;

		// drop the leading " AND "
		if(!where.equals(""))
			sql += " WHERE "+where.substring(5);

		Statement stm = null;
		try
		{
			// The values are concatenated ints rather than bound parameters, so a plain Statement
			// is enough.
			stm = UserWarningActivation.getConnection().createStatement();
			stm.executeUpdate(sql);
			BddTransport.getInstance().fireDBChanged(new BddEvent(UserWarningActivation.table,Constants.ACTION_TYPE.DELETE));
			toReturn = true;
		}
		catch(CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout(); //timeout, reconneciotn impossible
		}
		catch(SQLException e)
		{
			TimsLogger.warn("#UWA.multipleDelete# sql error ("+sql+")");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(stm != null) stm.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return toReturn;
	}

	/** get list of users warning activation for one user, or all of them when userId is -1 */
	public static ArrayList<UserWarningActivation> getList(int userId)
	{
		// On any error the list gathered so far is returned, never null.
		ArrayList<UserWarningActivation> toReturn = new ArrayList<UserWarningActivation>();

		String sql = "SELECT * FROM "+BddTransport .getBaseDefault(true)+UserWarningActivation.table;
		// Only -1 means all rows; 0 filters on ID_USER = 0.
		if(userId != -1)
			sql += " WHERE ID_USER = "+userId;

		TimsLogger.info("#UWA.getList# soci\u00e9t\u00e9 : "+userId+" => "+sql);
		
		Statement stm = null;
		ResultSet rs = null;
		
		try
		{
			stm = UserWarningActivation.getConnection().createStatement();
			rs = stm.executeQuery(sql);

			while(rs.next())
        	{
				// Columns map to constructor order: ID, then ID_WARNING as autoWarningId, then
				// ID_USER.
				toReturn.add(
					new UserWarningActivation(
						rs.getInt("ID"),
						rs.getInt("ID_WARNING"),
						rs.getInt("ID_USER")));
        	}
		}
		catch (CommunicationsException ex)
        {
    		BddTransport.getInstance().showTimeout(); //timeout, reconneciotn impossible
        }
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
	 		{
				if(stm != null) stm.close();
				if(rs != null) rs.close();
	 		}
	 		catch(Exception e)
	 		{
	 			e.printStackTrace();
	 		}
		}
		return toReturn;
	}
}
