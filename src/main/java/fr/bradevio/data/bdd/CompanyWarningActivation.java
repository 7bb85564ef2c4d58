/*
 * Maps rows of the COMPANY_WARNING_ACTIVATION table, each linking one automatic warning to one
 * company, to objects that can insert, update and delete themselves. update() picks insert() or
 * updateValue() by whether id is still 0, and each write prepares its SQL on the shared
 * connection, runs it, then fires a BddEvent through BddTransport so listeners learn of the
 * change. A lost connection shows the BddTransport timeout notice and other SQL errors are
 * printed, so callers only see a false result. The static methods work on sets of rows: a
 * transactional bulk insert, a bulk delete by company and a list read.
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

public class CompanyWarningActivation extends MainElement
{
	public static final	String 	table = "COMPANY_WARNING_ACTIVATION";

	/**
	 * Database key; 0 marks an object not yet stored, which is what update() tests.
	 */
	private	int 	id = 0;
	private	int 	autoWarningId = 0;
	private	int 	companyId = 0;

	// Constructeur
	public CompanyWarningActivation (int id, int autoWarningId, int companyId)
	{
		this.id = id;
		this.autoWarningId = autoWarningId;
		this.companyId = companyId;
	} // ------------------------------------------------------------------------ CompanyWarningActivation

	// Comparaison
	public boolean equals (Object obj)
	{
		// Two activations are equal when they link the same warning to the same company, whatever
		// their ids, so a fresh object with id 0 matches its stored row.
		if ((obj instanceof CompanyWarningActivation) && (((CompanyWarningActivation) obj).getAutoWarningId() == this.autoWarningId) && (((CompanyWarningActivation) obj).getCompanyId() == this.companyId))
			return true;
		return false;
	} // --------------------------------------------------------------------------------------- equals

	// Code Hash
	public int hashCode ()
	{
		// Built from the same two fields as equals, so equal objects share a hash; for example
		// company 3 with warning 5 gives 3 + 5 = 8.
		return (Integer.valueOf (this.companyId).hashCode () + Integer.valueOf (this.autoWarningId).hashCode ());
	} // --------------------------------------------------------------------------------------- hashCode

	// Identifiant
	public int getId ()
	{
		return (this.id);
	} // --------------------------------------------------------------------------------- getId

	// Identifiant
	public void setId (int id)
	{
		this.id = id;
	} // --------------------------------------------------------------------------------- setId

	// Identifiant de l'alerte automatique
	public int getAutoWarningId ()
	{
		return (this.autoWarningId);
	} // --------------------------------------------------------------------------------- getAutoWarningId

	// Identifiant de l'alerte automatique
	public void setAutoWarningId (int autoWarningId)
	{
		this.autoWarningId = autoWarningId;
	} // --------------------------------------------------------------------------------- setAutoWarningId

	// Identifiant de la SOCIETE
	public int getCompanyId ()
	{
		return (this.companyId);
	} // --------------------------------------------------------------------------------- getCompanyId

	// Identifiant de la SOCIETE
	public void setCompanyId (int companyId)
	{
		this.companyId = companyId;
	} // --------------------------------------------------------------------------------- setCompanyId

	// Maj ou création
	public boolean update ()
	{
		// Only id 0 is treated as new; any other value, even one with no row behind it, goes to
		// updateValue.
		if (this.id == 0)
			return (this.insert ());
		else
			return this.updateValue ();
	} // ---------------------------------------------------------------------------------------- update

	// Insertion
	public boolean insert ()
	{
		boolean	retour = false;
		String	sql = null;
		PreparedStatement statement = null;

		try
		{
			// The SGBDR system property defaults to mysql. On Oracle the ID comes from the
			// GEN_COMPANY_WARNING_ACTIVATION sequence; on MySQL the column list omits ID so the
			// database assigns it, and the table is qualified with the default base name.
			if (System.getProperty ("SGBDR", "mysql").equals ("oracle"))
			{
				sql = "INSERT INTO " + table + "(ID, ID_WARNING, ID_COMPANY) VALUES (GEN_" + table + ".nextval,?,?)";
			}
			else if (System.getProperty ("SGBDR", "mysql").equals ("mysql"))
			{
				sql = "INSERT INTO " + BddTransport.getBaseDefault (true) + table + "(ID_WARNING, ID_COMPANY) VALUES (?,?)";
			}

			statement = getConnection ().prepareStatement (sql);
			
			statement.setObject (1, autoWarningId, java.sql.Types.INTEGER);
			statement.setObject (2, companyId, java.sql.Types.INTEGER);

			// Success means exactly one row was written.
			if (statement.executeUpdate () == 1)
				retour = true;
			statement.close ();
			// The change event is fired whenever executeUpdate returned without an exception,
			// whatever the row count.
			BddTransport.getInstance ().fireDBChanged (new BddEvent (table, Constants.ACTION_TYPE.CREATE));
		}
		catch (CommunicationsException ex)
		{
			// The driver's CommunicationsException is caught before SQLException so a lost
			// connection shows the timeout notice instead of a stack trace.
			BddTransport.getInstance ().showTimeout ();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
		}
		finally
		{
			try
			{
				// Statement is closed again here so it is released even when prepare or execute
				// threw.
				if (statement != null)
					statement.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		return retour;
	} // --------------------------------------------------------------------------------- insert

	// Mise à jour
	public boolean updateValue ()
	{
		boolean	retour = false;
		// Rewrites both link columns of the row whose ID is this object's id.
		String 	sql = "UPDATE "
			+ BddTransport.getBaseDefault (true) + table + " SET "
			+ " ID_WARNING=?, "
			+ " ID_COMPANY=? "
			+ " WHERE ID=?";

		try
		{
			// Uses the statement field rather than a local, so the finally block closes whatever
			// this method last prepared.
			statement = getConnection ().prepareStatement (sql);
			statement.setObject (1, autoWarningId, java.sql.Types.INTEGER);
			statement.setObject (2, companyId, java.sql.Types.INTEGER);
			statement.setObject (3, id, java.sql.Types.INTEGER);

			if (statement.executeUpdate () == 1)
				retour = true;
			statement.close ();
			BddTransport.getInstance ().fireDBChanged (new BddEvent (table, Constants.ACTION_TYPE.UPDATE));
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance ().showTimeout ();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
		}
		finally
		{
			try
			{
				if (statement != null)
					statement.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		return retour;
	} // --------------------------------------------------------------------------------- updateValue

	// Suppression
	public boolean delete ()
	{
		String sql = "DELETE FROM "
			+ BddTransport.getBaseDefault (true) + table + " WHERE ID =?";

		try
		{
			statement = getConnection ().prepareStatement (sql);
			// The id is bound without an explicit SQL type, unlike the other writes.
			statement.setObject (1, id);
			statement.executeUpdate ();
			statement.close ();
			BddTransport.getInstance ().fireDBChanged (new BddEvent (table, Constants.ACTION_TYPE.DELETE));
			// Returns true whenever the DELETE ran, even if no row had this id.
			return true;
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance ().showTimeout ();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
		}
		finally
		{
			try
			{
				if (statement != null)
					statement.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		return false;
	} // --------------------------------------------------------------------------------- delete

//--------------------------------------------------------------------------------------- STATIC

	// Création des CompanyWarningActivations dans une transaction
	public static boolean multipleCreate (int companyId, Vector <AutomaticWarning> toUpdate)
	{
		// All inserts below share one transaction so the set is stored entirely or not at all.
		BddTransport.getInstance ().startTransaction ();

		// toUpdate must not be null; an empty vector commits nothing and returns true.
		for (AutomaticWarning iter : toUpdate)
		{
			// Each warning gets a new activation with id 0 for the given company; the first failed
			// insert rolls back the ones already made.
			if (!new CompanyWarningActivation (0, iter.getId (), companyId).insert ())
			{
				BddTransport.getInstance ().rollback ();
				return false;
			}
		}
		BddTransport.getInstance ().commit ();
		return true;
	} // --------------------------------------------------------------------------------- multipleCreate

	// Suppression des CompanyWarningActivations
	public static boolean multipleDelete (int companyId, Vector <AutomaticWarning> toDelete)
	{
		boolean toReturn = false;
		String where = "";

		// Each warning id is prefixed with a comma, so ids 4 and 7 give ",4,7".
		if (toDelete != null)
			for (AutomaticWarning iter : toDelete)
				where += ("," + iter.getId ());

		// An empty vector names no warning, so nothing is deleted; a null one deletes all the
		// company's activations.
		if (toDelete != null && toDelete.isEmpty ())
			return true;

		// Without a warning filter this statement removes every activation of the company.
		String sql = "DELETE FROM " + BddTransport.getBaseDefault (true) + table + " WHERE ID_COMPANY = " + companyId;

		// substring(1) drops the leading comma, so ",4,7" becomes "ID_WARNING IN (4,7)".
		if (!where.equals (""))
			sql += " AND ID_WARNING IN (" + where.substring (1) + ")";

		Statement stm = null;

		try
		{
			stm = getConnection ().createStatement ();
			// The row count is not checked, so deleting nothing still returns true.
			stm.executeUpdate (sql);
			BddTransport.getInstance ().fireDBChanged (new BddEvent (table, Constants.ACTION_TYPE.DELETE));
			toReturn = true;
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance ().showTimeout ();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
		}
		finally
		{
			try
			{
				if (stm != null)
					stm.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		return toReturn;
	} // --------------------------------------------------------------------------------- multipleDelete

	// Liste des CompanyWarningActivations
	public	static ArrayList <CompanyWarningActivation> getList (int companyId)
	{
		ArrayList <CompanyWarningActivation> toReturn = new ArrayList <CompanyWarningActivation> ();
		String sql = "SELECT * FROM " + BddTransport.getBaseDefault (true) + table;

		// A companyId of -1 selects the activations of every company.
		if (companyId != -1)
			sql += " WHERE ID_COMPANY = " + companyId;
		TimsLogger.debug ("#CWA.getList# société : " + companyId + " => " + sql);

		Statement stm = null;
		ResultSet rs = null;

		try
		{
			stm = getConnection ().createStatement ();
			rs = stm.executeQuery (sql);

			// Each row becomes an object carrying its stored ID, so later update() calls go to
			// updateValue.
			while (rs.next ())
				toReturn.add (new CompanyWarningActivation (rs.getInt ("ID"), rs.getInt ("ID_WARNING"), rs.getInt ("ID_COMPANY")));
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance ().showTimeout ();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
		}
		finally
		{
			try
			{
				if (stm != null)
					stm.close ();
				if (rs != null)
					rs.close ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
		// On a SQL or connection error the rows read so far are returned, possibly none.
		return toReturn;
	} // --------------------------------------------------------------------------------- getList

} // ------------------------------------------------------------------------- CompanyWarningActivation
