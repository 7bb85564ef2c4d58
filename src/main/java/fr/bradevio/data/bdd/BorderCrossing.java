/*
 * Represents one border crossing by a driver (time, countries left and entered, position,
 * accuracy, authentication status and odometer) and maps it to the LOAD_UNLOAD table. Objects come
 * either from the hex-coordinate constructor, which decodes longitude and latitude through
 * Fonctions, or from loadList, which reads the stored floats. insert and delete each write one row
 * and, on success, fire a BddEvent for listeners. getSqlString gives the same values as one
 * tab-separated line.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class BorderCrossing extends MainElement{

	public final static String table = "LOAD_UNLOAD";
	
	/**
	 * insert never sets this field, so only objects built by loadList carry a real row key for
	 * delete.
	 */
	private int id = 0;
	private int driverId = 0;
	private Date crossingTime = null;
	private int countryLeft = 0;
	private int countryEntered = 0;
	private int gnssAccuracy = 0;
	private float longitude = 0;
	private float latitude = 0;
	private int authenticationStatus = 0;
	private int odometerValue  = 0;

	public static final int OUT_BEGIN = 1;
	public static final int OUT_END = 2;
	public static final int FERRY = 3;

	
	/**
	 * Both coordinates are decoded from the same hex string.
	 */
	public BorderCrossing(
		int id,
		  int driverId,
		  int countryLeft,
		  int countryEntered,
		  Date crossingTime,
		  int gnssAccuracy,
		  String hexCoordinate,
		  int authenticationStatus,
		  int odometerValue
	) {
		super();
		this.id = id;
		this.driverId = driverId;
		this.crossingTime = crossingTime;
		this.countryLeft = countryLeft;
		this.countryEntered = countryEntered;
		this.gnssAccuracy = gnssAccuracy;
		this.longitude = Fonctions.getLongitudeFromHex(hexCoordinate);
		this.latitude = Fonctions.getLatitudeFromHex(hexCoordinate);
		this.authenticationStatus = authenticationStatus;
		this.odometerValue = odometerValue; 
	}
	
	/**
	 * Takes coordinates that are already decoded, as the table stores them.
	 */
	public BorderCrossing(
		int id,
		  int driverId,
		  int countryLeft,
		  int countryEntered,
		  Date crossingTime,
		  int gnssAccuracy,
		  float longitude,
		  float latitude,
		  int authenticationStatus,
		  int odometerValue
	) {
		super();
		this.id = id;
		this.driverId = driverId;
		this.crossingTime = crossingTime;
		this.countryLeft = countryLeft;
		this.countryEntered = countryEntered;
		this.gnssAccuracy = gnssAccuracy;
		this.longitude = longitude;
		this.latitude = latitude;
		this.authenticationStatus = authenticationStatus;
		this.odometerValue = odometerValue; 
	}
	
	public int getId() {
		return id;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public Date getCrossingTime() {
		return crossingTime;
	}

	public void setCrossingTime(Date crossingTime) {
		this.crossingTime = crossingTime;
	}
	
	public int getCountryLeft() {
		return countryLeft;
	}

	public void setCountryLeft(int countryLeft) {
		this.countryLeft = countryLeft;
	}
	
	public int getCountryEntered() {
		return countryEntered;
	}

	public void setCountryEntered(int countryEntered) {
		this.countryEntered = countryEntered;
	}

	public int getGnssAccuracy() {
		return gnssAccuracy;
	}

	public void setGnssAccuracy(int gnssAccuracy) {
		this.gnssAccuracy = gnssAccuracy;
	}	
	
	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public int getAuthenticationStatus() {
		return authenticationStatus;
	}

	public void setAuthenticationStatus(int authenticationStatus) {
		this.authenticationStatus = authenticationStatus;
	}

	public int getOdometerValue() {
		return odometerValue;
	}

	public void setOdometerValue(int odometerValue) {
		this.odometerValue = odometerValue;
	}

	
	/**
	 * Adds one row with every field except ID, which the Oracle sequence or MySQL fills. A null
	 * crossingTime throws NullPointerException, caught by the last handler, so the call returns
	 * false.
	 */
	public boolean insert() {
		String sql = "";
//		Insertion
		TimsLogger.debug("#BorderCrossing.insert()");
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO " + table + " ("+getAllFields() + ")"+
			  " VALUES (GEN_" + table + ".nextval,?,?,?,?,?,?,?,?,?)";//attention le nb de ? doit coincider avec le number de data
		  if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			  // Dropping the text up to the first comma removes ID, leaving nine columns for the
			  // nine placeholders.
			  sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",")+1)+") VALUES (?,?,?,?,?,?,?,?,?)";
		  }

		try{
			statement = getConnection().prepareStatement(sql);
			// The parameter order follows getAllFields after ID.
			statement.setObject(1,this.driverId,Types.INTEGER);
			statement.setTimestamp(2, new Timestamp(this.crossingTime.getTime()));
			statement.setObject(3,this.countryLeft,Types.INTEGER);
			statement.setObject(4,this.countryEntered,Types.INTEGER);
			statement.setObject(5,this.gnssAccuracy,Types.INTEGER);
			statement.setObject(6,this.longitude,Types.FLOAT);
			statement.setObject(7,this.latitude,Types.FLOAT);
			statement.setObject(8,this.authenticationStatus,Types.INTEGER);
			statement.setObject(9,this.odometerValue,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));//on declenche pour les maj des listeners
			return true;//no exception so it's ok
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;	
	}
	
	/**
	 * Removes the row whose ID equals id and returns true once the statement ran, even if no row
	 * matched.
	 */
	public boolean delete() {
		boolean toReturn=false;
		String sql = "DELETE FROM " + table + " WHERE ID = ?";
		try{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,this.id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.DELETE));//on declenche pour les maj des listeners
			toReturn=true;//no exception so it'ok
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException e){
			e.printStackTrace();
		} finally {
			// Closing again here covers the case where executeUpdate throws before the close
			// inside the try block.
			try {
				if (statement != null)
					statement.close();	
			} catch (Exception ex) {ex.printStackTrace();}
		}
		return toReturn;
	}
	
	/**
	 * Holds the same nine values as insert, in column order without ID, joined by tabs. The time
	 * is written in Europe/Paris local time as year-month-day hour:minute:second, so the line does
	 * not depend on the machine's time zone.
	 */
	public String getSqlString(){
		DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return this.getDriverId() +"\t"+
			   dateFormatBddHeure.format(this.getCrossingTime()) +"\t"+
			   this.getCountryLeft() +"\t"+
			   this.getCountryEntered() +"\t"+
			   this.getGnssAccuracy() +"\t"+
			   this.getLongitude() +"\t"+
			   this.getLatitude() +"\t"+
			   this.getAuthenticationStatus() +"\t"+
			   this.getOdometerValue();
	}
	
	private static String getAllFields() {
		return "ID, DRIVER_ID, CROSSING_TIME, COUNTRY_LEFT, COUNTRY_ENTERED, ACCURACY, LONGITUDE, LATITUDE, AUTHENTICATION_STATUS, ODOMETER_VALUE";
	}
	/**
	 * A driverId of 0 and a null begin each drop their filter. A begin without an end matches that
	 * exact instant, and an end without a begin is ignored. Results are sorted by ID; on error the
	 * rows read so far are returned.
	 */
	public static Vector<BorderCrossing> loadList(int driverId, Date begin,Date end) {
		String sql = "";
		Vector<BorderCrossing> result = new Vector<BorderCrossing>();
		try {
			String res = "";
			// Each clause starts with " AND " so that substring(5) below can strip the first one.
			// With driverId 7 and only begin set, res is " AND DRIVER_ID = ? AND CROSSING_TIME =
			// ?" and the WHERE becomes "DRIVER_ID = ? AND CROSSING_TIME = ?".
			if (driverId != 0)
				res = res + " AND DRIVER_ID = ?";
			if (begin != null)
				if (end != null)
					res = res + " AND CROSSING_TIME BETWEEN ? AND ?";
				else
					res = res + " AND CROSSING_TIME = ?";

			sql = "SELECT "+getAllFields()+" FROM " + table;
			if (!res.equals(""))
				sql = sql + " WHERE " + res.substring(5) ;
			sql = sql + " ORDER BY ID";
			
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// ind walks the placeholders in the order the clauses were appended; with no driverId,
			// begin binds at 1 and end at 2.
			int ind = 1;
			if (driverId != 0){
				stm.setObject(ind, driverId, Types.INTEGER);
				ind++;
			}
			if (begin!=null){
				stm.setTimestamp(ind, new Timestamp(begin.getTime()));
				ind++;
			}
			// the end date only has a placeholder when a begin date is given
			if (begin!=null && end!=null){
				stm.setTimestamp(ind, new Timestamp(end.getTime()));
			}
			
			ResultSet rs = stm.executeQuery();
			while(rs.next()){
				// Uses the float constructor because the table holds coordinates that are already
				// decoded.
				result.add(new BorderCrossing(rs.getInt("ID"),
						rs.getInt("DRIVER_ID"), 
						rs.getInt("COUNTRY_LEFT"),
						rs.getInt("COUNTRY_ENTERED"),
						rs.getTimestamp("CROSSING_TIME"),
						rs.getInt("ACCURACY"),
						rs.getFloat("LONGITUDE"),
						rs.getFloat("LATITUDE"),
						rs.getInt("AUTHENTICATION_STATUS"),
						rs.getInt("ODOMETER_VALUE"))
				);
			}
			TimsLogger.verbose("#BorderCrossing.loadList# sql = " + sql + " return " + result.size() + " results");
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		 catch (Exception ex) {
				TimsLogger.warn("#BorderCrossing.loadList()# ex : " + ex);
				TimsLogger.debug("sql = " + sql);
			}
		return result;
	}
	
}
