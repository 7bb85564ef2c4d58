/*
 * Maps rows of DC_VEHICLE_OFFENCE_ALERT, each a vehicle id, an offence id and an offence date
 * under a data control id, to and from objects of this class through getConnection(). genericLoad
 * fills the current object from a caller's query. insert writes the object as a new row and then
 * fires a CREATE BddEvent. The static loadList builds one object per row. getAllFields fixes the
 * column order used by insert's placeholders and by the five-argument constructor.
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

public class DCVehicleOffenceAlert extends MainElement implements Cloneable{
	
	public static final String table = "DC_VEHICLE_OFFENCE_ALERT";

	private int id = 0;
	private int vehicleId = 0;
	private int dataControlId = 0;
	private Date offenceDate = null;
	private int offenceId = 0;
		
	public DCVehicleOffenceAlert()
	{
		
	}
	/**
	 * Object.clone copies shallowly, so the copy shares the offenceDate Date object with the
	 * original.
	 */
	public DCVehicleOffenceAlert clone() throws CloneNotSupportedException {
		return (DCVehicleOffenceAlert) super.clone();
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
		
	public Date getOffenceDate() {
		return offenceDate;
	}
	public void setOffenceDate(Date offenceDate) {
		this.offenceDate = offenceDate;
	}
	public int getOffenceId() {
		return offenceId;
	}
	public void setOffenceId(int offenceId) {
		this.offenceId = offenceId;
	}

		public String toString()
	{
		return	 "DCVehicleOffenceAlert id " + id +" : " +
				"{vehicleId = " + vehicleId + "}" + 
				" {offenceDate = " + offenceDate + "}" +
				" {offenceId = " + offenceId + "}";
	}

		/**
		 * Arguments follow the column order of getAllFields, with offenceId last.
		 */
		public DCVehicleOffenceAlert(int id, int dataControlId, int vehicleId, Date offenceDate, int offenceId)
		{
			this.id = id;
			this.dataControlId = dataControlId;
			this.vehicleId = vehicleId;
			this.offenceDate = offenceDate;
			this.offenceId = offenceId;
		}
		
	/**
	 * Runs the query unchanged and copies every row into this object, so with several rows the
	 * last one wins. Returns true if at least one row was read, and false on an empty result or an
	 * SQL error. The query must expose ID, VEHICLE_ID, DATA_CONTROL_ID, OFFENCE_DATE and
	 * OFFENCE_ID.
	 */
	public boolean genericLoad(String sql) {
		boolean toReturn = false; 
		ResultSet rs = null;
		Statement statement = null;
		try {

			statement = getConnection().createStatement();
			
			rs = statement.executeQuery(sql);
			
			TimsLogger.debug("#DCVehicleOffenceAlert.genericLoad# sql " + sql);

			while (rs.next()) {
				TimsLogger.debug("#DCVehicleOffenceAlert.genericLoad# Found id " + rs.getInt("ID"));
				
				id = rs.getInt("ID");
				vehicleId = rs.getInt("VEHICLE_ID");
				dataControlId = rs.getInt("DATA_CONTROL_ID");
				// getDate returns a java.sql.Date, which JDBC normalizes to midnight. insert
				// writes the full time with setTimestamp, and loadList reads it back with
				// getTimestamp.
				offenceDate = rs.getDate("OFFENCE_DATE");
				offenceId = rs.getInt("OFFENCE_ID");
								
				toReturn = true;
			}

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#DCVehicleOffenceAlert.genericLoad() # : "	+ ex);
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
	 * Returns true only after the row is written and the event fired. A null offenceDate throws
	 * NullPointerException out of the method, since only SQL exceptions are caught.
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#DCVehicleOffenceAlert.insert()#");

		try {
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				// On Oracle the GEN_DC_VEHICLE_OFFENCE_ALERT sequence fills ID, leaving four
				// placeholders.
				sql = "INSERT INTO "
						+ DCVehicleOffenceAlert.table
						+ " ("
						+DCVehicleOffenceAlert.getAllFields()
						+ ")"
						+ " VALUES (GEN_" + DCVehicleOffenceAlert.table + ".nextval,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}

			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// Leaves ID to the database. indexOf(",") is 2, so substring(3) keeps "
				// DATA_CONTROL_ID, VEHICLE_ID, OFFENCE_DATE, OFFENCE_ID". ID must stay first in
				// getAllFields.
				sql = "INSERT INTO "
						+ DCVehicleOffenceAlert.table
						+ " ("
						+DCVehicleOffenceAlert.getAllFields().substring(DCVehicleOffenceAlert.getAllFields().indexOf(",") + 1)
						+ ")" + " VALUES (?,?,?,?)";
				statement = getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
			}

			// Placeholders follow getAllFields without ID: data control, vehicle, offence date,
			// offence id.
			statement.setObject(1, this.dataControlId, Types.INTEGER);
			statement.setObject(2, this.vehicleId, Types.INTEGER);
			statement.setTimestamp(3, new Timestamp(offenceDate.getTime()));
			statement.setObject(4, this.offenceId, Types.INTEGER);
						statement.executeUpdate();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(DCVehicleOffenceAlert.table, Constants.ACTION_TYPE.CREATE));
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
		return "ID, DATA_CONTROL_ID, VEHICLE_ID, OFFENCE_DATE, OFFENCE_ID";
	}
	
	/**
	 * A dataControlId of 0 returns every row; for example, 3 appends " WHERE DATA_CONTROL_ID =3".
	 * On any error the rows read so far are returned, so the list may be empty or partial.
	 */
	public static ArrayList<DCVehicleOffenceAlert> loadList(int dataControlId) {
		
		ArrayList<DCVehicleOffenceAlert> liste = new ArrayList<DCVehicleOffenceAlert>();
		String sql = "SELECT " + DCVehicleOffenceAlert.getAllFields()  + " FROM " + DCVehicleOffenceAlert.table;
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
				
				// A NULL OFFENCE_DATE throws NullPointerException here, which the generic catch
				// logs, ending the loop.
				DCVehicleOffenceAlert tmp = new DCVehicleOffenceAlert(
						rs.getInt("ID"), 
						rs.getInt("DATA_CONTROL_ID"), 
						rs.getInt("VEHICLE_ID"), 
						new Date(rs.getTimestamp("OFFENCE_DATE").getTime()), 
						rs.getInt("OFFENCE_ID"));
				liste.add(tmp);
			}

			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("DCDriverOffenceAlert.loadList()  : "
					+ ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		
		return liste;
	}

}
