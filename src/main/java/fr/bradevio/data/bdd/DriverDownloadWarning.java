/*
 * Saves and reloads records that tie an activity import to a driver and to two timestamps, the
 * last download and the last import. insert picks Oracle or MySQL SQL from the SGBDR system
 * property and fires a change event through BddTransport. genericLoad runs a SELECT supplied by
 * the caller and copies the resulting row into this object. loadList times its query through
 * Transport.ps and builds one object per row.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class DriverDownloadWarning extends MainElement implements Cloneable
{
	public static final String table = "IMPORT_ACTIVITY_WARNING";
	private int id = 0;
	private int driverId = 0;
	private int importActivityId = 0;
	/**
	 * Both dates must be non-null before insert, which calls getTime on each.
	 */
	private Date lastDownload = null;
	private Date lastImport = null;

	public DriverDownloadWarning() {}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares both Date objects with the original.
	 */
	public DriverDownloadWarning clone() throws CloneNotSupportedException {
		return (DriverDownloadWarning) super.clone();
	}
	
	public int getDriverId()
	{
		return this.driverId;
	}

	public void setDriverId(int driverId)
	{
		this.driverId = driverId;
	}

	public Date getDownloadDate()
	{
		return this.lastDownload;
	}

	public void setDownloadDate(Date downloadDate)
	{
		this.lastDownload = downloadDate;
	}

	public Date getImportDate()
	{
		return this.lastImport;
	}

	public void setImportDate(Date importDate)
	{
		this.lastImport = importDate;
	}

	public int getImportActivityId() {
		return this.importActivityId;
	}

	public void setImportActivityId(int importActivityId) {
		this.importActivityId = importActivityId;
	}

	public String toString() {
		return "DriverDownloadWarning id " + this.id + " : {driverId = " + this.driverId + "} {downloadDate = " + this.lastDownload + "} {importDate = " + this.lastImport + "}";
	}
	
	public DriverDownloadWarning(int id, int importActivityId, int driverId, Date downloadDate, Date importDate)
	{
		this.id = id;
		this.importActivityId = importActivityId;
		this.driverId = driverId;
		this.lastDownload = downloadDate;
		this.lastImport = importDate;
	}

	/**
	 * The SQL must return ID, DRIVER_ID, LAST_DOWNLOAD and LAST_IMPORT. When several rows match,
	 * each overwrites the fields, so the last row wins. It returns false when there are no rows.
	 * importActivityId is left as it was.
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

			TimsLogger.debug("#DriverDownloadDate.genericLoad# sql " + sql);
			while (rs.next())
			{
				TimsLogger.debug("#DriverDownloadDate.genericLoad# Found id " + rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.driverId = rs.getInt("DRIVER_ID");
				this.lastDownload = rs.getDate("LAST_DOWNLOAD");
				this.lastImport = rs.getDate("LAST_IMPORT");

				toReturn = true;
			}
		}
		catch(com.mysql.jdbc.CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#DriverDownladWarning.genericLoad() # : " + ex);
		}
		finally
		{
			// Runs after success or failure. A failure while closing is printed and does not
			// change the result.
			try
			{
				if(statement != null)
				{
					statement.close();
				}
				if(rs != null)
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
	 * Returns true only after the row is written and listeners are notified. It returns false on
	 * SQLException or a lost connection.
	 */
	public boolean insert()
	{
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#DriverDownladWarning.insert()#");
		try
		{
			if(System.getProperty("SGBDR", "mysql").equals("oracle"))
			{
				// Oracle fills ID from the sequence GEN_IMPORT_ACTIVITY_WARNING, leaving four
				// placeholders.
				sql = "INSERT INTO " + DriverDownloadWarning.table + " (" + DriverDownloadWarning.getAllFields() + ")" +
				" VALUES (GEN_"+ DriverDownloadWarning.table +".nextval,?,?,?,?)";
				this.statement = getConnection().prepareStatement(sql);
			}
			
			if(System.getProperty("SGBDR", "mysql").equals("mysql"))
			{
				// Sans la colonne ID, générée par la base
				sql = "INSERT INTO " + DriverDownloadWarning.table + " (" + DriverDownloadWarning.getAllFields().substring(DriverDownloadWarning.getAllFields().indexOf(",")+1) + ")" +
				" VALUES (?,?,?,?)";
				this.statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			
			this.statement.setObject(1, this.importActivityId, java.sql.Types.INTEGER);
			this.statement.setObject(2, this.driverId, java.sql.Types.INTEGER);
			// Written as timestamps, so the time of day is kept.
			this.statement.setTimestamp(3, new Timestamp(this.lastDownload.getTime()));
			this.statement.setTimestamp(4, new Timestamp(this.lastImport.getTime()));

			this.statement.executeUpdate();
			// Listeners hear of the change only after executeUpdate succeeds.
			BddTransport.getInstance().fireDBChanged(new BddEvent(DriverDownloadWarning.table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		}
		catch(com.mysql.jdbc.CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}


	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * ID must stay first for the MySQL insert to remove it at the first comma.
	 */
	private static String getAllFields()
	{
		return "ID, IMPORT_ACTIVITY_ID, DRIVER_ID, LAST_DOWNLOAD, LAST_IMPORT";
	}

	/**
	 * An importActivityId of 0 reads every row. The list is never null. After an error it holds
	 * the rows read before it.
	 */
	public static ArrayList<DriverDownloadWarning> loadList(int importActivityId)
	{
		ArrayList<DriverDownloadWarning> liste = new ArrayList<DriverDownloadWarning>();
		String sql = "SELECT " + getAllFields() + " FROM " + DriverDownloadWarning.table;
		if(importActivityId != 0) {
			sql += " WHERE IMPORT_ACTIVITY_ID =" + importActivityId;
		}
		
		try
		{
			// The timing covers only query execution, not reading the rows.
			Transport.ps.startOperation();
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate liste import activit\u00e9", "#DriverDownloadWarning.loadLastList() => %s# sql = " + sql, 1);

			while (rs.next())
			{
				// A null LAST_DOWNLOAD or LAST_IMPORT throws here and is caught below, which ends
				// the list early.
				DriverDownloadWarning tmp = new DriverDownloadWarning(rs.getInt("ID"), rs.getInt("IMPORT_ACTIVITY_ID"), rs.getInt("DRIVER_ID"), new Date(rs.getTimestamp("LAST_DOWNLOAD").getTime()), new Date(rs.getTimestamp("LAST_IMPORT").getTime()));
				liste.add(tmp);
			}
	
			// Reached only when the loop finishes without error.
			rs.close();
			stm.close();
		}
		catch(com.mysql.jdbc.CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch(Exception ex)
		{
			TimsLogger.warn("DriverDownladWarning.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		
		return liste;
	}

}
