/*
 * Maps rows of DC_MISSING_DRIVER_ACTIVITY, each a driver id with a begin and end time under a data
 * control id, to and from objects of this class through getConnection(). genericLoad fills the
 * current object from a caller's query. insert writes the object as a new row and then fires a
 * CREATE BddEvent. The static loadList builds one object per row. getAllFields fixes the column
 * order that insert's placeholders and the row constructor both follow.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class DCMissingDriverActivity extends MainElement implements Cloneable{
	
	public static final String table = "DC_MISSING_DRIVER_ACTIVITY";

	private int id=0;
	private int driverId = 0;
	private int dataControlId = 0;
	private Date begin = null;
	private Date end = null;
		
	public DCMissingDriverActivity()
	{
		
	}
	/**
	 * Object.clone copies shallowly, so the copy shares the same begin and end Date objects with
	 * the original.
	 */
	public DCMissingDriverActivity clone() throws CloneNotSupportedException {
		return (DCMissingDriverActivity) super.clone();
	}

	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	
	public int getDataControlId() {
		return dataControlId;
	}
	public void setDataControlId(int dataControlId) {
		this.dataControlId = dataControlId;
	}
		
	public Date getBegin() {
		return begin;
	}
	public void setBegin(Date begin) {
		this.begin = begin;
	}
	
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}

		public String toString()
	{
		return	 "DCMissingDriverActivities id " + id +" : " +
				"{driverId = " + driverId + "}" + 
				" {begin = " + begin + "}" +
				" {end = " + end + "}";
	}

		public DCMissingDriverActivity(int id, int dataControlId, int driverId, Date begin, Date end)
		{
			this.id = id;
			this.dataControlId = dataControlId;
			this.driverId = driverId;
			this.begin = begin;
			this.end = end;
		}
		
	/**
	 * Runs the query unchanged and copies every row into this object's fields, so with several
	 * rows the last one wins. Returns true if at least one row was read, and false on an empty
	 * result or an SQL error. The query must expose ID, DRIVER_ID, DATA_CONTROL_ID, BEGIN and END
	 * under those labels.
	 */
	public boolean genericLoad(String sql) {
		boolean toReturn = false; 
		ResultSet rs = null;
		Statement statement = null;
		try {

			statement = getConnection().createStatement();
			
			rs = statement.executeQuery(sql);
			
			TimsLogger.debug("#DCMissingDriverActivities.genericLoad# sql " + sql);

			while (rs.next()) {
				TimsLogger.debug("#DCMissingDriverActivities.genericLoad# Found id " + rs.getInt("ID"));
				
				id = rs.getInt("ID");
				driverId = rs.getInt("DRIVER_ID");
				dataControlId = rs.getInt("DATA_CONTROL_ID");
				// getTimestamp keeps the time of day, like loadList, which reads the same column
				// with getTimestamp.
				begin = rs.getTimestamp("BEGIN");
				end = rs.getTimestamp("END");
								
				toReturn = true;
			}

		} catch (CommunicationsException ex) {
			// A lost connection is shown to the user as a timeout, and the result stays false.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#DCMissingDriverActivities.genericLoad() # : "	+ ex);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null){
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}		
		
		return toReturn;
	}
	
	/**
	 * Returns true only after the row is written and the event fired. A null begin or end throws
	 * NullPointerException out of the method, since only SQL exceptions are caught.
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#DCMissingDriverActivities.insert()#");

		try {
			// The SGBDR system property picks the SQL dialect and defaults to mysql.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				// On Oracle the GEN_DC_MISSING_DRIVER_ACTIVITY sequence fills ID, so all five
				// columns are listed and four placeholders remain.
				sql = "INSERT INTO "
						+ DCMissingDriverActivity.table
						+ " ("
						+DCMissingDriverActivity.getAllFields()
						+ ")"
						+ " VALUES (GEN_" + DCMissingDriverActivity.table + ".nextval,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}

			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// Leaves ID to the database. In "ID, DATA_CONTROL_ID, ..." indexOf(",") is 2, so
				// substring(3) keeps " DATA_CONTROL_ID, DRIVER_ID, BEGIN, END". ID must stay first
				// in getAllFields for this cut to be right.
				sql = "INSERT INTO "
						+ DCMissingDriverActivity.table
						+ " ("
						+DCMissingDriverActivity.getAllFields().substring(DCMissingDriverActivity.getAllFields().indexOf(",") + 1)
						+ ")" + " VALUES (?,?,?,?)";
				statement = getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			}

			// Placeholders follow getAllFields without ID: data control, driver, begin, end.
			statement.setObject(1, this.dataControlId, Types.INTEGER);
			statement.setObject(2, this.driverId, Types.INTEGER);
			statement.setTimestamp(3, new Timestamp(begin.getTime()));
			statement.setTimestamp(4, new Timestamp(end.getTime()));
			statement.executeUpdate();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(DCMissingDriverActivity.table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	private static String getAllFields() {
		return "ID, DATA_CONTROL_ID, DRIVER_ID, BEGIN, END";
	}
	
	/**
	 * A dataControlId of 0 returns every row, and any other value adds a filter; for example, 12
	 * appends " WHERE DATA_CONTROL_ID =12". On any error the rows read so far are returned, so the
	 * list may be empty or partial.
	 */
	public static ArrayList<DCMissingDriverActivity> loadList(int dataControlId) {
		
		ArrayList<DCMissingDriverActivity> liste = new ArrayList<DCMissingDriverActivity>();
		String sql = "SELECT " + DCMissingDriverActivity.getAllFields()  + " FROM " + DCMissingDriverActivity.table;
		if (dataControlId != 0) {
			sql += " WHERE DATA_CONTROL_ID =" + dataControlId;
		}

		try {
			Transport.ps.startOperation();
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête liste import activité",
					"#DCMissingDriverActivities.loadLastList() => %s# sql = " + sql, 1);
			while (rs.next()) {
				
				// A NULL BEGIN or END throws NullPointerException here, which the generic catch
				// logs, ending the loop.
				DCMissingDriverActivity tmp = new DCMissingDriverActivity(
						rs.getInt("ID"), 
						rs.getInt("DATA_CONTROL_ID"), 
						rs.getInt("DRIVER_ID"), 
						new Date(rs.getTimestamp("BEGIN").getTime()), 
						new Date(rs.getTimestamp("END").getTime()));
				liste.add(tmp);
			}

			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("DCMissingDriverActivities.loadList()  : "
					+ ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		
		return liste;
	}

}
