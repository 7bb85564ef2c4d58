/*
 * Represents one row of the DRIVER_LOAD table: a driver, a time, an operation type, a GNSS
 * accuracy, a position, an authentication status and an odometer value. Instances come from the
 * constructors or from loadList, which maps each selected row through the float-coordinate
 * constructor. insert and delete run their SQL on the connection and statement inherited from
 * MainElement, and after a successful update they notify BddTransport listeners with a BddEvent
 * for this table. Every database method catches its own exceptions, so callers learn of failure
 * only through a false result or an empty list.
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

/**
 * This class represents driver load/unload conditions in DRIVER_LOAD DB table
 */

public class LoadUnload extends MainElement 
{
  
    /**
     * Table name used in loadList's FROM clause and as the table of every BddEvent fired here; the
     * insert and delete SQL spell DRIVER_LOAD out themselves, so a rename must touch both.
     */
    public final static String table             = "DRIVER_LOAD"; 
    public final static int    OUT_BEGIN         = 1;
    public final static int    OUT_END           = 2;
    public final static int    FERRY             = 3;    
	
  
    /**
     * Database key; only delete reads it, and insert never writes it back, so an object built for
     * insert keeps whatever id it was given.
     */
    private int    id             	  = 0;
    private int    driverId             = 0;
    private Date   timestamp            = null;
    private int    operationType        = 0;
    private int    gnssAccuracy         = 0;
    private float  longitude            = 0f;
    private float  latitude             = 0f;
    private int    authenticationStatus = 0;
    private int    odometerValue        = 0;

    


	
	/**
	 * Constructor
	 */
	public LoadUnload(
		int    	id,
		int    	driverId,
		Date    timestamp,
		int    	operationType,
		int    	gnssAccuracy,
		String 	hexCoordinate,
		int     authenticationStatus,
		int     odometerValue
	)
	{        
		this.id         		 = id;
		this.driverId           = driverId;
		this.timestamp          = timestamp;
		this.operationType 		 = operationType;
		this.gnssAccuracy       = gnssAccuracy;
		// Longitude and latitude are both decoded from the same hex string by Fonctions, then
		// stored as two separate floats like the columns they map to.
		this.longitude          = Fonctions.getLongitudeFromHex(hexCoordinate);
		this.latitude          = Fonctions.getLatitudeFromHex(hexCoordinate);
		this.authenticationStatus = authenticationStatus;
		this.odometerValue      = odometerValue;        
	}

	/**
	 * Constructor
	 */
	public LoadUnload(
		int    	id,
		int    	driverId,
		Date    timestamp,
		int    	operationType,
		int    	gnssAccuracy,
		float  	longitude,
		float  	latitude,
		int     authenticationStatus,
		int     odometerValue
	)
	{        
		this.id         		 = id;
		this.driverId           = driverId;
		this.timestamp          = timestamp;
		this.operationType 		 = operationType;
		this.gnssAccuracy       = gnssAccuracy;
		this.longitude          = longitude;
		this.latitude          = latitude;
		this.authenticationStatus = authenticationStatus;
		this.odometerValue      = odometerValue;        
	}

    
  /**
   * Returns id field value
   */
  public int getId()
  {
    return this.id;
  }  
  
  /**
   * Returns driver id field value
   */
  public int getDriverId()
  {
    return this.driverId;
  }


  /**
   * Sets driver id field value
   */
  public void setDriverId(int driverId)
  {
    this.driverId = driverId;
  }


  /**
   * Returns timestamp field value
   */
  public Date getTimestamp()
  {
    return this.timestamp;
  }


  /**
   * Sets timestamp field value
   */
  public void setTimestamp(Date timestamp)
  {
    this.timestamp = timestamp;
  }


  /**
   * Returns operation type field value
   */
  public int getOperationType()
  {
    return this.operationType;
  }


  /**
   * Sets operation type field value
   */
  public void setOperationType(int operationType)
  {
    this.operationType = operationType;
  }

  /**
   * Returns gnss accuracy field value
   */
  public int getGnssAccuracy()
  {
    return this.gnssAccuracy;
  }


  /**
   * Sets gnss accuracy field value
   */
  public void setGnssAccuracy(int gnssAccuracy)
  {
    this.gnssAccuracy = gnssAccuracy;
  }

  /**
   * Returns longitude field value
   */
  public float getLongitude()
  {
    return this.longitude;
  }


  /**
   * Sets longitude field value
   */
  public void setLongitude(float longitude)
  {
    this.longitude = longitude;
  }

  /**
   * Returns latitude field value
   */
  public float getLatitude()
  {
    return this.latitude;
  }


  /**
   * Sets latitude field value
   */
  public void setLatitude(float latitude)
  {
    this.latitude = latitude;
  }

  /**
   * Returns authentication status field value
   */
  public int getAuthenticationStatus()
  {
    return this.authenticationStatus;
  }


  /**
   * Sets authentication status field value
   */
  public void setAuthenticationStatus(int authenticationStatus)
  {
    this.authenticationStatus = authenticationStatus;
  }


  /**
   * Returns odometer value field value
   */
  public int getOdometerValue()
  {
    return this.odometerValue;
  }


  /**
   * Sets odometer value field value
   */
  public void setOdometerValue(int odometerValue)
  {
    this.odometerValue = odometerValue;
  }
    
	/**
	 * Inserts a new load/unload record in the DRIVER_LOAD table
	 */
	public boolean insert()
	{
		
		String sql = "";
		TimsLogger.debug("#SpecificCondition.insert()");
		// The SGBDR system property defaults to mysql; the Oracle form lets the
		// GEN_SPECIFIC_CONDITION sequence supply ID, so both forms leave exactly eight
		// placeholders for the bindings below.
		if (System.getProperty("SGBDR","mysql").equals("oracle"))
		{
		  sql = "INSERT INTO DRIVER_LOAD ("+LoadUnload.getAllFields()+")" +
										   " VALUES (GEN_SPECIFIC_CONDITION.nextval,?,?,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR","mysql").equals("mysql"))
		{
		  // In the MySQL form everything up to the first comma of getAllFields() is dropped, so
		  // ID is left to the database.
		  sql =  "INSERT INTO DRIVER_LOAD ("+LoadUnload.getAllFields().substring((LoadUnload.getAllFields().indexOf(",")+1))+")" +
										   " VALUES (?,?,?,?,?,?,?,?)";
		}
	
		try
		{
		  statement = getConnection().prepareStatement(sql);          
		  statement.setObject(1,driverId,Types.INTEGER);
		  // A null timestamp throws a NullPointerException here, which the generic catch turns
		  // into a false result with no row written.
		  statement.setTimestamp(2,new Timestamp(timestamp.getTime()));
		  statement.setObject(3,operationType,Types.INTEGER);
		  statement.setObject(4,gnssAccuracy,Types.INTEGER);
		  statement.setFloat(5,longitude);
		  statement.setFloat(6,latitude);
		  statement.setObject(7,authenticationStatus,Types.INTEGER);
		  statement.setObject(8,odometerValue,Types.INTEGER);
		  statement.executeUpdate();
		  // Writes into the inherited statement field, so the same object must not run insert and
		  // delete at the same time.
		  statement.close();
		  // The event is fired only after executeUpdate returns, so listeners reloading
		  // DRIVER_LOAD see the new row.
		  BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
		  return true;
		}
		catch (CommunicationsException ex)
		{
		  // A lost MySQL connection shows the timeout notice and falls through to return false.
		  BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e)
		{
		  e.printStackTrace();
		}
		catch (Exception e)
		{
		  e.printStackTrace();
		}
		
		return false;
	}


	/**
	 * Deletes a load/unload record from the DRIVER_LOAD table
	 */
	public boolean delete()
	{
	  // Stays false unless executeUpdate returns normally; a delete that matches no row still
	  // returns true.
	  boolean toReturn = false;  
	
	  String sqlOracle = "DELETE FROM DRIVER_LOAD WHERE ID = ?";
	  
	  try
	  {
		statement = getConnection().prepareStatement(sqlOracle);          
		  
		// Deletes by the id held in this object, so objects built with id 0 target ID 0.
		statement.setObject(1,id,Types.INTEGER);
	  
		statement.executeUpdate();
		statement.close();
		BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.DELETE));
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
		  // Closes the statement again after the close in the try, so it is also released when
		  // executeUpdate throws.
		  if (statement != null) statement.close();
		}
		catch (Exception e) {e.printStackTrace();}
	  }        
	
	  return toReturn;
	
	}

	/**
	 * Returns a tab-separated string from a load/unload record
	 */
	public String getSqlString()
	{   
		// Times are printed in Europe/Paris time whatever the JVM zone is; for driver 12 and
		// operation type 1 the result is "12", a tab, the time as yyyy-MM-dd HH:mm:ss, a tab, then
		// "1".
		DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return getDriverId()+"\t"+dateFormatBddHeure.format(getTimestamp())+"\t"+getOperationType();
	}

	/**
	 * returns the list of fieldnames for this table
	 */
	static private String getAllFields()
	{
		// Order matters: insert's MySQL form drops everything up to the first comma, so ID must
		// stay the first field.
		return  "ID, DRIVER_ID, TIMESTAMP, OPERATION_TYPE, GNSS_ACCURACY, LONGITUDE, LATITUDE, AUTHENTICATION_STATUTS, ODOMETER";
	}	

	/**
	 * Loads a list of load/unload records from the DRIVER_LOAD table
	 */	
	static public Vector<LoadUnload> loadList(int driverId , java.util.Date begin , java.util.Date end)
	{
		String sql = "";
	  	Vector<LoadUnload> result = new Vector<LoadUnload>();
		try
		{
			String res = "";
			// A driverId of 0 means no driver filter, and end is used only when begin is set:
			// begin alone matches the exact TIMESTAMP, begin and end match an inclusive range.
			if(driverId != 0)
				res +=  " AND DRIVER_ID = ?";

			if(begin != null )
			{
				if(end != null)
				  res +=  " AND TIMESTAMP BETWEEN ? AND ?";
				else
					res +=  " AND TIMESTAMP = ?";
			}
			sql =  "SELECT " + getAllFields() + " FROM " + table;
			if(!res.equals(""))
				sql += " WHERE " + res.substring(5);
			
			sql +=  " ORDER BY ID";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// Parameters are bound in the same order the terms were appended, with ind tracking
			// the next placeholder.
			int ind = 1;
			if(driverId != 0)
			{
				stm.setObject(ind, driverId,Types.INTEGER);
				ind++;
			}
			if(begin != null)
			{
			  	stm.setTimestamp(ind,new Timestamp(begin.getTime()));
			    ind++;
			    if(end != null)
				{
				  stm.setTimestamp(ind,new Timestamp(end.getTime()));
				} 
			}
			ResultSet rs = stm.executeQuery();
			while ( rs.next() )
			{
			    // Rows are mapped by column name, so the names here must match getAllFields,
			    // including AUTHENTICATION_STATUTS.
			    result.add(new LoadUnload (
			    	rs.getInt("ID"),
			    	rs.getInt("DRIVER_ID"),
			    	rs.getTimestamp("TIMESTAMP"),
			    	rs.getInt("OPERATION_TYPE"),
			    	rs.getInt("GNSS_ACCURACY"),
			    	rs.getFloat("LONGITUDE"),
			    	rs.getFloat("LATITUDE"),
			    	rs.getInt("AUTHENTICATION_STATUTS"),	 
			    	rs.getInt("ODOMETER")		 
			    ));
			}
			TimsLogger.verbose("#LoadUnload.loadList# sql = " + sql + " return " +result.size()+" results");
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
	    catch(Exception ex)
		{
		  TimsLogger.warn("#SpecificCondition.loadList()# ex : " + ex);
		  TimsLogger.debug("sql = " + sql);
		}
	    // Never null; after an exception it holds the rows already read, or none.
	    return result;
	}
	
}
