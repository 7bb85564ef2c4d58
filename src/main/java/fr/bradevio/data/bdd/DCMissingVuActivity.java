/*
 * Maps rows of DC_MISSING_VU_ACTIVITY, each a vehicle id and a session string with a begin and end
 * time under a data control id, to and from objects of this class through getConnection().
 * genericLoad fills the current object from a caller's query. insert writes the object as a new
 * row and then fires a CREATE BddEvent. The static loadList builds one object per row.
 * getAllFields fixes the column order used by insert's placeholders and by the six-argument
 * constructor.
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

public class DCMissingVuActivity extends MainElement implements Cloneable{
	
	public static final String table = "DC_MISSING_VU_ACTIVITY";

	private int id=0;
	private int vehicleId = 0;
	private int dataControlId = 0;
	private String session = "";
	private Date begin = null;
	private Date end = null;
		
	public DCMissingVuActivity()
	{
		
	}
	/**
	 * Object.clone copies shallowly, so the copy shares the begin and end Date objects with the
	 * original.
	 */
	public DCMissingVuActivity clone() throws CloneNotSupportedException {
		return (DCMissingVuActivity) super.clone();
	}

	public int getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	
	public int getDataControlId() {
		return dataControlId;
	}
	public void setDataControlId(int dataControlId) {
		this.dataControlId = dataControlId;
	}
	
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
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
		return	 "DCMissingVuActivity id " + id +" : " +
				"{vehicleId = " + vehicleId + "}" + 
				" {begin = " + begin + "}" +
				" {end = " + end + "}";
	}

		/**
		 * Arguments follow the column order of getAllFields, which loadList relies on when passing
		 * row values.
		 */
		public DCMissingVuActivity(int id, int dataControlId, int vehicleId, String session, Date begin, Date end)
		{
			this.id = id;
			this.dataControlId = dataControlId;
			this.vehicleId = vehicleId;
			this.session = session;
			this.begin = begin;
			this.end = end;
		}
		
	/**
	 * Runs the query unchanged and copies every row into this object, so with several rows the
	 * last one wins. Only ID, VEHICLE_ID, DATA_CONTROL_ID, BEGIN and END are read. Returns true if
	 * at least one row was read, and false on an empty result or an SQL error.
	 */
	public boolean genericLoad(String sql) {
		boolean toReturn = false; 
		ResultSet rs = null;
		Statement statement = null;
		try {

			statement = getConnection().createStatement();
			
			rs = statement.executeQuery(sql);
			
			TimsLogger.debug("#DCMissingVuActivity.genericLoad# sql " + sql);

			while (rs.next()) {
				TimsLogger.debug("#DCMissingVuActivity.genericLoad# Found id " + rs.getInt("ID"));
				
				id = rs.getInt("ID");
				vehicleId = rs.getInt("VEHICLE_ID");
				dataControlId = rs.getInt("DATA_CONTROL_ID");
				begin = rs.getTimestamp("BEGIN");
				end = rs.getTimestamp("END");
								
				toReturn = true;
			}

		} catch (CommunicationsException ex) {
			// A lost connection is shown to the user as a timeout, and the result stays false.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#DCMissingVuActivity.genericLoad() # : "	+ ex);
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
		TimsLogger.debug("#DCMissingVuActivity.insert()#");

		try {
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				// On Oracle the GEN_DC_MISSING_VU_ACTIVITY sequence fills ID, so all six columns
				// are listed and five placeholders remain.
				sql = "INSERT INTO "
						+ DCMissingVuActivity.table
						+ " ("
						+DCMissingVuActivity.getAllFields()
						+ ")"
						+ " VALUES (GEN_" + DCMissingVuActivity.table + ".nextval,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}

			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// Leaves ID to the database. indexOf(",") is 2, so substring(3) keeps "
				// DATA_CONTROL_ID, VEHICLE_ID, SESSION, BEGIN, END". ID must stay first in
				// getAllFields.
				sql = "INSERT INTO "
						+ DCMissingVuActivity.table
						+ " ("
						+DCMissingVuActivity.getAllFields().substring(DCMissingVuActivity.getAllFields().indexOf(",") + 1)
						+ ")" + " VALUES (?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			}

			// Placeholders follow getAllFields without ID: data control, vehicle, session, begin,
			// end.
			statement.setObject(1, this.dataControlId, Types.INTEGER);
			statement.setObject(2, this.vehicleId, Types.INTEGER);
			statement.setObject(3, this.session, Types.VARCHAR);
			statement.setTimestamp(4, new Timestamp(begin.getTime()));
			statement.setTimestamp(5, new Timestamp(end.getTime()));
			statement.executeUpdate();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(DCMissingVuActivity.table, Constants.ACTION_TYPE.CREATE));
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
		return "ID, DATA_CONTROL_ID, VEHICLE_ID, SESSION, BEGIN, END";
	}
	

	/**
	 * A dataControlId of 0 returns every row; for example, 7 appends " WHERE DATA_CONTROL_ID =7".
	 * On any error the rows read so far are returned, so the list may be empty or partial.
	 */
	public static ArrayList<DCMissingVuActivity> loadList(int dataControlId) {
		
		ArrayList<DCMissingVuActivity> liste = new ArrayList<DCMissingVuActivity>();
		String sql = "SELECT " + DCMissingVuActivity.getAllFields()  + " FROM " + DCMissingVuActivity.table;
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
					"#DCMissingVuActivity.loadLastList() => %s# sql = " + sql, 1);
			while (rs.next()) {
				
				// getString returns null for a NULL SESSION without stopping the loop. A NULL
				// BEGIN or END throws NullPointerException, which the generic catch logs, ending
				// the loop.
				DCMissingVuActivity tmp = new DCMissingVuActivity(
						rs.getInt("ID"), 
						rs.getInt("DATA_CONTROL_ID"), 
						rs.getInt("VEHICLE_ID"), 
						rs.getString("SESSION"), 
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
			TimsLogger.warn("DCMissingVuActivity.loadList()  : "
					+ ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		
		return liste;
	}

}
