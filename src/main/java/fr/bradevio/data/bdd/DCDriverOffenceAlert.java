/*
 * Stores and reads DC_DRIVER_OFFENCE_ALERT rows that link a data control, a driver, an offence id
 * and the offence date. insert writes the current fields and fires a CREATE BddEvent afterwards.
 * It takes the ID from a sequence or leaves it to the database, according to the SGBDR system
 * property (default mysql). genericLoad fills this object from any query, while the static
 * loadList builds a new object for each row of one data control. getAllFields supplies the column
 * order that both the INSERT and the SELECT rely on.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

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

/**
 *  Table for activities reported that has offences detected on them
 *  
 */
public class DCDriverOffenceAlert extends MainElement implements Cloneable
{
  public final static String table = "DC_DRIVER_OFFENCE_ALERT";

  private int id = 0;
  private int driverId = 0;
  private int dataControlId = 0;
  private Date offenceDate = null;
  private int offenceId = 0;

  public DCDriverOffenceAlert()
  {
  }
  
  /**
   * This is Object.clone, a shallow copy: the clone shares the same offenceDate Date instance, so
   * changing that Date through one object changes it for the other.
   */
  @Override
  public DCDriverOffenceAlert clone() throws CloneNotSupportedException 
  {
      return (DCDriverOffenceAlert) super.clone();
  }


  public int getDriverId()
  {
    return driverId;
  }

  public void setDriverId(int i_driverId)
  {
    driverId = i_driverId;
  }
  
  public int getDataControlId() 
  {
	return dataControlId;
  }
	
  public void setDataControlId(int i_dataControlId) 
  {
	dataControlId = i_dataControlId;
  }


  public Date getOffenceDate()
  {
    return offenceDate;
  }

  public void setOffenceDate(Date i_offenceDate)
  {
    offenceDate = i_offenceDate;
  }

  public int getOffenceId()
  {
    return offenceId;
  }

  public void setOffenceId(int i_offenceId)
  {
    offenceId = i_offenceId;
  }
  
  @Override
	public String toString()
  {    
    return  "DCDriverOffenceAlert id " + id 
          + " : {driverId = " + driverId + "}"
          + " {offenceDate = " + offenceDate + "}"
          + " {offenceId = " + offenceId + "}";
  }
  
  public DCDriverOffenceAlert(int i_id, 
                              int i_dataControlId,
                              int i_driverId, 
                              Date i_offenceDate, 
                              int i_offenceId)
  {
    id = i_id;
    dataControlId = i_dataControlId; 
    driverId = i_driverId;
    offenceDate = i_offenceDate;
    offenceId = i_offenceId;
  }
  
  /**
   * Runs the caller's SQL, which must select ID, DRIVER_ID, DATA_CONTROL_ID, OFFENCE_DATE and
   * OFFENCE_ID. Each row overwrites the fields, so with several rows the last one wins. Returns
   * true when at least one row was read.
   */
  public boolean genericLoad(String sql)
  {
	  boolean toReturn = false;
	  ResultSet rs = null;
	  // This local shadows the inherited statement field, so genericLoad leaves that field
	  // untouched.
	  Statement statement = null;
	  
	  try
	  {
		  statement = getConnection().createStatement();
		  rs = statement.executeQuery(sql);
		  TimsLogger.debug("#DCDriverOffenceAlert.genericLoad# sql " + sql);

		  while(rs.next())
		  {
			  TimsLogger.debug("#DCDriverOffenceAlert.genericLoad# Found id " + rs.getInt("ID"));
			  id = rs.getInt("ID");
			  driverId = rs.getInt("DRIVER_ID");
			  dataControlId = rs.getInt("DATA_CONTROL_ID");
			  // Read through getDate, while loadList converts a getTimestamp value. Under JDBC,
			  // getDate carries only the date part.
			  offenceDate = rs.getDate("OFFENCE_DATE");
			  offenceId = rs.getInt("OFFENCE_ID");

			  toReturn = true;
		  }
	  }
	  catch (CommunicationsException ex)
	  {
		  BddTransport.getInstance().showTimeout();
	  }
	  catch (SQLException ex)
	  {
		  TimsLogger.warn("#DCDriverOffenceAlert.genericLoad() # : " + ex);
	  }
	  finally
	  {
		  try
		  {
			  // Both objects are closed even when the query fails. Closing the statement first
			  // also closes its ResultSet under JDBC, and closing that ResultSet again is a no-op.
			  if (statement != null)
				  statement.close();
			  if (rs != null)
				  rs.close();
		  }
		  catch (SQLException ex)
		  {
			  ex.printStackTrace();
		  }
	  }
	  
	  return toReturn;
  }

  /**
   * Inserts the data contained in this class into the database.
   */
  public boolean insert()
  {
    // Returns true only when the INSERT and its CREATE event both complete. An SQLException prints
    // a stack trace and leaves false.
    boolean toReturn = false;
    String sql = "";
    
    TimsLogger.debug("#DCDriverOffenceAlert.insert()#");
    try
    {
      if ((System.getProperty("SGBDR", "mysql")).equals("oracle"))
      {
        // On Oracle all five columns are listed and the ID comes from the
        // GEN_DC_DRIVER_OFFENCE_ALERT sequence, which leaves four placeholders.
        sql = "INSERT INTO " + "DC_DRIVER_OFFENCE_ALERT" + " (" + getAllFields() + ")"
                + " VALUES (GEN_" + "DC_DRIVER_OFFENCE_ALERT" + ".nextval,?,?,?,?)";
        statement = this.getConnection().prepareStatement(sql);
        
      }
      // Cutting after the first comma turns "ID, DATA_CONTROL_ID, DRIVER_ID, OFFENCE_DATE,
      // OFFENCE_ID" into " DATA_CONTROL_ID, DRIVER_ID, OFFENCE_DATE, OFFENCE_ID". The leading
      // space does no harm inside the column list.
      if ((System.getProperty("SGBDR", "mysql")).equals("mysql"))
      {
        // on supprime 'id' de la liste devant etre ajoute
        //			   getAllFields().indexOf(",") est le pointeur sur la premiere virgule.
        sql =  "INSERT INTO " + "DC_DRIVER_OFFENCE_ALERT" + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1)+ ")"
                + " VALUES (?,?,?,?)";
        
        statement = this.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
      }
      
      // Positions 1 to 4 follow getAllFields without ID, so reordering that string means
      // reordering these binds.
      statement.setObject(1, this.dataControlId, java.sql.Types.INTEGER);
      statement.setObject(2, this.driverId, java.sql.Types.INTEGER);
      // offenceDate must be set: a null date throws NullPointerException here, which neither catch
      // clause handles. Binding a Timestamp keeps the time of day.
      statement.setTimestamp(3, new Timestamp(offenceDate.getTime()));
      statement.setObject(4, this.offenceId, java.sql.Types.INTEGER);
      
      statement.executeUpdate();
      BddTransport.getInstance().fireDBChanged(new BddEvent(DCDriverOffenceAlert.table, Constants.ACTION_TYPE.CREATE));
      
      toReturn = true;
    }
    catch(CommunicationsException ex)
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
    return id;
  }


  public void setId(int id)
  {
    this.id = id;
  }
  
  /**
   * The single source of the column order. ID must stay first, because the MySQL INSERT drops
   * everything up to the first comma.
   */
  private static String getAllFields()
  {
    return "ID, DATA_CONTROL_ID, DRIVER_ID, OFFENCE_DATE, OFFENCE_ID";
  }
  
  /**
   * Returns the alerts of one data control, or of all data controls when dataControlId is 0. The
   * order is unspecified because the query has no ORDER BY.
   */
  public static ArrayList<DCDriverOffenceAlert> loadList(int dataControlId)
  {
    ArrayList<DCDriverOffenceAlert> liste  = new ArrayList<DCDriverOffenceAlert>();

    String sql = "SELECT " + getAllFields()
            + " FROM " + DCDriverOffenceAlert.table;
    if(dataControlId != 0)
    {
      sql += " WHERE DATA_CONTROL_ID =" + dataControlId;
    }

    try
    {
      // The performance scanner times only the query execution: it starts here and ends right
      // after executeQuery, before any row is read.
      Transport.ps.startOperation();
      
      ResultSet rs = null;
      Statement stm = getConnection().createStatement();
      rs = stm.executeQuery(sql);
      
      Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête liste import activité", "#DCMissingVuActivity.loadLastList() => %s# sql = " + sql, 1);

      DCDriverOffenceAlert tmp;
      while(rs.next())
      {
        // A null OFFENCE_DATE makes getTimestamp return null, so the getTime call throws. The
        // generic catch logs it, and the alerts built before that row are returned.
        tmp = new DCDriverOffenceAlert(rs.getInt("ID"), 
                rs.getInt("DATA_CONTROL_ID"), 
                rs.getInt("DRIVER_ID"), 
                new java.util.Date(rs.getTimestamp("OFFENCE_DATE").getTime()), 
                rs.getInt("OFFENCE_ID"));
    
        liste.add(tmp);
      }

      
      rs.close();
      stm.close();
    }
    catch(CommunicationsException ex)
    {
      ex.printStackTrace();
      BddTransport.getInstance().showTimeout();
    }
    catch(Exception ex)
    {
    	TimsLogger.warn("DCDriverOffenceAlert.loadList()  : " + ex);
    	TimsLogger.debug("sql = " + sql);
        ex.printStackTrace();
    }

    return liste;
  }
  
}
