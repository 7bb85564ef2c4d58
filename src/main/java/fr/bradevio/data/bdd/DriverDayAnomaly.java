/*
 * Saves and reloads records of one driver's day where two sets of activities disagree. Each side,
 * initial and imported, is held either as a vector of activities or as only a day-type code,
 * alongside an overrun count and a process type. insert writes one row, choosing Oracle or MySQL
 * SQL from the SGBDR system property (default "mysql"), and then notifies listeners through
 * BddTransport. loadList rebuilds each row with the day-type constructor and then decodes the
 * stored activity blobs using that row's day and driver. The column order in getAllFields fixes
 * both the insert parameter positions and the select list.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;
import transpo.system.util.ProcessType;

/**
 * Une incohérence entre deux jours dus à des
 * bornes imprécises ou superposées.
 */
public class DriverDayAnomaly extends MainElement implements Cloneable
{
	/**
	 * Table name used in every query and in the change event fired after an insert.
	 */
	public static final String	table 	= "IMPORT_ACTIVITY_ANOMALY";

	private int					id		= 0;
	private int					importActivityId	= 0;
	private int					driverId= 0;
	/**
	 * Must be non-null before insert, which calls getTime on it.
	 */
	private Date				anomalyDay		= null;
	/**
	 * Each side keeps both a vector and a day-type code, and a given constructor fills only one of
	 * the two. The other stays null or 0.
	 */
	private Vector<ActiviteConducteur>	initial	= null;
	private int					initialDayType		= 0;
	private Vector<ActiviteConducteur>	imported	= null;
	private int					importedDayType		= 0;
	private int					overrun		= 0;
	/**
	 * Defaults to MERGE. It must not be null at insert, which stores process.getId().
	 */
	private ProcessType			process			= ProcessType.MERGE;

	public DriverDayAnomaly() {	}
	
	/**
	 * Object.clone makes a shallow copy, so the clone shares the Date and both activity Vectors
	 * with the original.
	 */
	public DriverDayAnomaly clone() throws CloneNotSupportedException {
		return (DriverDayAnomaly) super.clone();
	}
	
	public String toString() {
		return "DriverDayAnomaly id " + this.id + " : {importId = " + this.importActivityId + "} {driverId = " + this.driverId + "} {day = " + this.anomalyDay + "} {overrun = " + this.overrun + "} {process = " + this.process + "}";
	}
	
	/**
	 * Both sides are given as activity vectors, so both day types stay 0.
	 */
	public DriverDayAnomaly(int id, int importId, int driverId, Date anomalyDay, int overrun,
							Vector<ActiviteConducteur> initial, Vector<ActiviteConducteur> imported, ProcessType process)
	{
		this.id = id;
		this.importActivityId = importId;
		this.driverId = driverId;
		this.anomalyDay = anomalyDay;		
		this.overrun = overrun;
		this.initial = initial;
		this.imported = imported;
		this.process = process;
	}

	/**
	 * The initial side is given as a day-type code and the imported side as a vector, so initial
	 * stays null and importedDayType stays 0.
	 */
	public DriverDayAnomaly(int id, int importId, int driverId, Date anomalyDay, int overrun, int initial,
						    Vector<ActiviteConducteur> imported, ProcessType process)
	{
		this.id = id;
		this.importActivityId = importId;
		this.driverId = driverId;
		this.anomalyDay = anomalyDay;		
		this.overrun = overrun;
		this.initialDayType = initial;
		this.imported = imported;
		this.process = process;
	}

	/**
	 * The mirror of the previous constructor: initial is a vector and imported is a day-type code,
	 * so imported stays null and initialDayType stays 0.
	 */
	public DriverDayAnomaly(int id, int importId, int driverId, Date anomalyDay, int overrun,
							Vector<ActiviteConducteur> initial, int imported, ProcessType process)
	{
		this.id = id;
		this.importActivityId = importId;
		this.driverId = driverId;
		this.anomalyDay = anomalyDay;		
		this.overrun = overrun;
		this.initial = initial;
		this.importedDayType = imported;
		this.process = process;
	}

	/**
	 * Both sides are given as day-type codes. loadList uses this form and then fills the vectors
	 * from the blobs.
	 */
	public DriverDayAnomaly(int id, int importId, int driverId, Date anomalyDay, int overrun,
							int initial, int imported, ProcessType process)
	{
		this.id = id;
		this.importActivityId = importId;
		this.driverId = driverId;
		this.anomalyDay = anomalyDay;		
		this.overrun = overrun;
		this.initialDayType = initial;
		this.importedDayType = imported;
		this.process = process;
	}

	public int getId()
	{
		return this.id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}

	public int getImportActivityId()
	{
		return this.importActivityId;
	}
	
	public void setImportActivityId(int importId)
	{
		this.importActivityId = importId;
	}
	
	public int getDriverId()
	{
		return this.driverId;
	}
	
	public void setDriverId(int driverId)
	{
		this.driverId = driverId;
	}
	
	public Date getAnomalyDay()
	{
		return this.anomalyDay;
	}

	public void setAnomalyDay(Date anomalyDay)
	{
		this.anomalyDay = anomalyDay;
	}

	public Vector<ActiviteConducteur> getInitial()
	{
		return initial;
	}

	public void setInitial(Vector<ActiviteConducteur> initial)
	{
		this.initial = initial;
	}

	public Vector<ActiviteConducteur> getImported()
	{
		return imported;
	}

	public void setImported(Vector<ActiviteConducteur> imported)
	{
		this.imported = imported;
	}

	public int getOverrun()
	{
		return overrun;
	}

	public void setOverrun(int overrun)
	{
		this.overrun = overrun;
	}

	public ProcessType getProcess()
	{
		return process;
	}

	public void setProcess(ProcessType process)
	{
		this.process = process;
	}

	public int getInitialDayType() {
		return this.initialDayType;
	}

	public void setInitialDayType(int initialDayType) {
		this.initialDayType = initialDayType;
	}

	public int getImportedDayType() {
		return this.importedDayType;
	}

	public void setImportedDayType(int importedDayType) {
		this.importedDayType = importedDayType;
	}
	
	/**
	 * Returns true only when executeUpdate and the change event both complete. It returns false on
	 * SQLException, and on a lost connection, which is reported through showTimeout. The id field
	 * is not updated from the row that was written.
	 */
	public boolean insert()
	{
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#DriverDayAnomaly.insert()#");
		try
		{
			if(System.getProperty("SGBDR", "mysql").equals("oracle"))
			{
				// Oracle takes ID from the sequence GEN_IMPORT_ACTIVITY_ANOMALY, so nine
				// placeholders remain for the other columns.
				sql = "INSERT INTO " + DriverDayAnomaly.table + " (" + DriverDayAnomaly.getAllFields() + ")" +
				" VALUES (GEN_"+ DriverDayAnomaly.table +".nextval,?,?,?,?,?,?,?,?,?)";
				this.statement = getConnection().prepareStatement(sql);
			}
			
			if(System.getProperty("SGBDR", "mysql").equals("mysql"))
			{
				// Sans la colonne ID, générée par la base
				sql = "INSERT INTO " + DriverDayAnomaly.table + " (" + DriverDayAnomaly.getAllFields().substring(DriverDayAnomaly.getAllFields().indexOf(",")+1) + ")" +
				" VALUES (?,?,?,?,?,?,?,?,?)";
				this.statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			
			// Positions 1 to 9 follow getAllFields in order, with ID left out.
			this.statement.setObject(1, this.importActivityId, java.sql.Types.INTEGER);
			this.statement.setObject(2, this.driverId, java.sql.Types.INTEGER);
			// Stored as an SQL DATE, keeping the day rather than a full timestamp.
			this.statement.setDate(3, new java.sql.Date(this.anomalyDay.getTime()));
			// A null vector is stored as SQL NULL, which loadList reads back as a day with no
			// initial activities.
			this.statement.setObject(4, this.initial == null ? null : ActiviteConducteur.toCondensed(this.initial), java.sql.Types.BLOB);
			this.statement.setObject(5, this.initialDayType, java.sql.Types.INTEGER);
			this.statement.setObject(6, this.imported == null ? null : ActiviteConducteur.toCondensed(this.imported), java.sql.Types.BLOB);
			this.statement.setObject(7, this.importedDayType, java.sql.Types.INTEGER);
			this.statement.setObject(8, this.overrun, java.sql.Types.INTEGER);
			// The process is stored by its numeric id. loadList maps it back through
			// ProcessType.getProcessType.
			this.statement.setObject(9, this.process.getId(), java.sql.Types.INTEGER);

			this.statement.executeUpdate();
			
			// Listeners are told of the table change only after the row is written.
			BddTransport.getInstance().fireDBChanged(new BddEvent(DriverDayAnomaly.table, Constants.ACTION_TYPE.CREATE));
			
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
	

	/**
	 * ID must stay first, because the MySQL insert removes it by cutting at the first comma.
	 */
	private static String getAllFields()
	{
		return "ID, IMPORT_ACTIVITY_ID, DRIVER_ID, ANOMALY_DAY, INITIAL, INITIAL_DAY_TYPE, IMPORTED, IMPORTED_DAY_TYPE, OVERRUN, PROCESS_TYPE";
	}

	/**
	 * An importActivityId of 0 means no WHERE clause, so every row is read. The returned list is
	 * never null. After a failure it holds the rows read before the error.
	 */
	public static ArrayList<DriverDayAnomaly> loadList(int importActivityId)
	{
		ArrayList<DriverDayAnomaly> liste = new ArrayList<DriverDayAnomaly>();
		String sql = "SELECT " + getAllFields() + " FROM " + DriverDayAnomaly.table;
		if(importActivityId != 0) {
			sql += " WHERE IMPORT_ACTIVITY_ID =" + importActivityId;
		}
		
		try
		{
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next())
			{
				// The day types are read back with the other columns. A null
				// ANOMALY_DAY throws and is caught below, ending the list early.
				DriverDayAnomaly tmp = new DriverDayAnomaly(rs.getInt("ID"), rs.getInt("IMPORT_ACTIVITY_ID"),
								 rs.getInt("DRIVER_ID"), new Date(rs.getDate("ANOMALY_DAY").getTime()),
								 rs.getInt("OVERRUN"), rs.getInt("INITIAL_DAY_TYPE"), rs.getInt("IMPORTED_DAY_TYPE"),
								 ProcessType.getProcessType(rs.getInt("PROCESS_TYPE")));
				// Blob positions start at 1, so getBytes(1, length) reads the whole blob, with its
				// length cast to int.
				Blob blobActivities = rs.getBlob("INITIAL");
				if(blobActivities == null) {
					TimsLogger.debug("#DriverDayAnomaly.loadList# No initial condensed activities on");
				} else {
					// Decoding needs the row's anomaly day and driver id, so the row object is
					// built before this step.
					tmp.setInitial(ActiviteConducteur.fromCondensed(blobActivities.getBytes(1, (int) blobActivities.length()), tmp.getAnomalyDay(), tmp.getDriverId()));
				}
				blobActivities = rs.getBlob("IMPORTED");
				if(blobActivities == null) {
					TimsLogger.debug("#DriverDayAnomaly.loadList# No imported condensed activities on");
				} else {
					tmp.setImported(ActiviteConducteur.fromCondensed(blobActivities.getBytes(1, (int) blobActivities.length()), tmp.getAnomalyDay(), tmp.getDriverId()));
				}
				liste.add(tmp);
			}
	
			// Both are closed only when the loop ends normally.
			rs.close();
			stm.close();
		}
		catch(com.mysql.jdbc.CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch(Exception ex)
		{
			TimsLogger.warn("DriverDayAnomaly.loadLastList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		
		return liste;
	}
}
