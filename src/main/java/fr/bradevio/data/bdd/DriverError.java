/*
 * Maps one row of the driver_error table to an object and reads or writes it through JDBC prepared
 * statements. Instances come either from the calling context, through the six-argument
 * constructor, or from a result row, through the nine-argument constructor. insert and update bind
 * the fields in the column order given by getAllFields, then tell BddTransport listeners about a
 * create or an update. The static getDriverError and setProcessed add a WHERE condition only for
 * the filters supplied and bind parameters in the same order the conditions were added. A lost
 * database connection goes to BddTransport's timeout display; other failures are printed or
 * logged.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class DriverError extends MainElement
{
	/**
	 * Table name used in every SQL string and in the BddEvent fired after insert or update.
	 */
	public static final String table = "driver_error";
	private int id= 0;        
	private int driverId= 0;        
	private Date errorBegin= null;
	private Date errorEnd= null;
	private int type= 0;
	private String detail= null;
	private Date printed= null;
	private int user= 0;
	private Date processed= null;

	/**
	 * Type codes. The type field is a plain int and is never checked against these values here.
	 */
	public static final int CARD_EXPIRED = 1;
	public static final int CARD_REPLACED = 2;
	
	public DriverError()
	{		
		
	}
	/**
	 * Stamps printed with the current time and user with the connected user's key from
	 * ConnexionSettings, and leaves processed null, so a new record starts unprocessed.
	 */
	public DriverError(int id, 
					  int driverId, 
					  Date errorBegin, 
					  Date errorEnd, 
					  int type, 
					  String detail)
	{
		this.id = id;
		this.driverId = driverId;
        this.errorBegin = errorBegin;
        this.errorEnd = errorEnd;
        this.type = type;
        this.detail = detail;
        this.printed = new Date();
        this.user = ConnexionSettings.getInstance().getUserCle();
        this.processed = null;
	}
	/**
	 * Takes every column as given, including id; getDriverError uses it to rebuild rows read from
	 * the table.
	 */
	public DriverError(int id, 
				  int driverId, 
				  Date errorBegin, 
				  Date errorEnd, 
				  int type, 
				  String detail,
				  Date printed,
				  int user,
				  Date processed)
	 {
			this.id = id;
			this.driverId = driverId;
	        this.errorBegin = errorBegin;
	        this.errorEnd = errorEnd;
	        this.type = type;
	        this.detail = detail;
	        this.printed = printed;
	        this.user = user;
	        this.processed = processed;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public Date getErrorBegin() {
		return errorBegin;
	}
	public void setErrorBegin(Date errorBegin) {
		this.errorBegin = errorBegin;
	}
	public Date getErrorEnd() {
		return errorEnd;
	}
	public void setErrorEnd(Date errorEnd) {
		this.errorEnd = errorEnd;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public Date getPrinted() {
		return printed;
	}
	public void setPrinted(Date printed) {
		this.printed = printed;
	}
	public int getUser() {
		return user;
	}
	public void setUser(int user) {
		this.user = user;
	}
	public Date getProcessed() {
		return processed;
	}
	public void setProcessed(Date processed) {
		this.processed = processed;
	}
	public void print()
	{
		TimsLogger.info("#VuError.affiche# du "+errorBegin+" au "+errorEnd+". Erreur de "+type+". Détail : "+detail+")");
	}
	
	public boolean insert()
	{
		String sql = "";
   	    TimsLogger.debug("#VuError.insert()");
   	    print();
   	    // The SGBDR system property picks the SQL dialect and defaults to mysql when unset. In the
   	    // Oracle form, the sequence GEN_driver_error supplies ID, so the eight placeholders cover
   	    // only the other columns.
   	    if (System.getProperty("SGBDR","mysql").equals("oracle"))
   	    {
   	    	sql = "INSERT INTO "+table+" ("+getAllFields()+")"+
   	         						 " VALUES ("+"GEN_"+table+".nextval,"+"?,?,?,?,?,?,?,?)";
   	    }
   	     
	    // Cutting after the first comma drops ID: in "ID, DRIVER_ID, ..." the comma sits at index
	    // 2, so substring(3) yields " DRIVER_ID, ERROR_BEGIN, ...".
	    if (System.getProperty("SGBDR","mysql").equals("mysql"))
	    {
	   	     // the ID column is left to the database
	   	     sql = "INSERT INTO "+table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")"+
	   	     		" VALUES (?,?,?,?,?,?,?,?)";
	    }  
	  
	    try {	    
     	    statement = getConnection().prepareStatement(sql);
     	    // Positions 1 to 8 follow getAllFields without ID. errorBegin and printed must be
     	    // non-null because getTime is called on them; a null there ends in the generic catch
     	    // and a false return. errorEnd and processed may be null and are written as SQL NULL.
     	    statement.setObject( 1, driverId, Types.INTEGER);
     	    statement.setTimestamp( 	2, new Timestamp( errorBegin.getTime()));
     	    statement.setTimestamp( 	3, errorEnd==null?null:new Timestamp( errorEnd.getTime()));
     	    statement.setObject( 4, type, Types.INTEGER);
     	    statement.setObject( 5, detail, Types.VARCHAR);
     	    statement.setTimestamp( 	6, new Timestamp( printed.getTime()));
     	    statement.setObject( 7, user, Types.INTEGER);
     	    statement.setTimestamp( 	8, processed==null?null:new Timestamp( processed.getTime()));
     	   
     	    statement.executeUpdate();
     	    statement.close();
     	    // Listeners are notified only after the write succeeds; every failure path skips the
     	    // event and returns false.
     	    BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
     	    return true;
		} 
		catch(CommunicationsException ex) 
		{
            // The MySQL driver's CommunicationsException is a subtype of SQLException, so it has
            // to be caught first to reach the timeout display.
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
	public boolean update()
	{
		String sql = "";
   	    TimsLogger.debug("#UevSession.update()");
	    // Binds the same eight columns as insert, with id as the ninth parameter in WHERE. insert
	    // does not store the generated ID in this object, so id must come from a row read back,
	    // for example by getDriverError.
	    sql = "UPDATE "+table+" SET "+" DRIVER_ID = ?, ERROR_BEGIN = ?, ERROR_END = ?, TYPE = ?, DETAIL = ?, PRINTED = ?, USER_ID = ?, PROCESSED = ?"+
           		" WHERE ID = ?";
	    try {
		     statement = getConnection().prepareStatement(sql);
		     statement.setObject( 1, driverId, Types.INTEGER);
		     statement.setTimestamp( 	2, new Timestamp( errorBegin.getTime()));
		     statement.setTimestamp( 	3, errorEnd==null?null:new Timestamp( errorEnd.getTime()));		     
		     statement.setObject( 4, type, Types.INTEGER);
		     statement.setObject( 5, detail, Types.VARCHAR);
		     statement.setTimestamp( 	6, new Timestamp( printed.getTime()));
		     statement.setObject( 7, user, Types.INTEGER);
		     statement.setTimestamp( 	8, processed==null?null:new Timestamp( processed.getTime()));		    
		     statement.setObject( 9, id, Types.INTEGER);
		     statement.executeUpdate();
		     statement.close();
		     BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.UPDATE));
		     return true;
		} 
		catch(CommunicationsException ex) 
		{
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
	 * Only source of the column list; the MySQL insert relies on ID being listed first.
	 */
	private static String getAllFields()
	{
		return "ID, DRIVER_ID, ERROR_BEGIN, ERROR_END, TYPE, DETAIL, PRINTED, USER_ID, PROCESSED";
	}
	
	/**
	 * A driverId of 0 or a null date means no filter for that field, so with none given every row
	 * is returned, ordered by driver and then begin date.
	 */
	public static Vector<DriverError> getDriverError(int driverId, Date begin, Date end)
	{

    	Vector<DriverError> result = new Vector<DriverError>();
 
    	String sql = "";
		PreparedStatement stm = null;
		ResultSet rs = null;

		try {
			sql  = "SELECT "+getAllFields()+" FROM "+table;
			// each condition starts with " AND ", the first one is cut off below
			String restriction = "";
			if (driverId!=0){	restriction += " AND DRIVER_ID = ?";}
			if (begin != null) {	restriction += " AND ERROR_BEGIN >= ?";}
			if (end != null){	restriction += " AND ERROR_END <= ?";}
			// substring(5) strips the leading " AND ", which is five characters. With driverId 7
			// and an end date, " AND DRIVER_ID = ? AND ERROR_END <= ?" becomes "DRIVER_ID = ? AND
			// ERROR_END <= ?".
			if (!restriction.equals( ""))sql += " WHERE "+restriction.substring( 5);
			sql +=" ORDER BY DRIVER_ID, ERROR_BEGIN";
			stm = getConnection().prepareStatement( sql);

			// idx follows the same tests in the same order, so placeholder numbers line up; with
			// only begin given, begin is bound at position 1.
			int idx = 1;
			if (driverId!=0){				stm.setObject( idx, driverId, Types.INTEGER); 			idx++; }
			if (begin != null) 	{			stm.setTimestamp( idx, new Timestamp( begin.getTime()));	idx++; }
			if (end != null){					stm.setTimestamp( idx, new Timestamp( end.getTime()));		idx++; }

			rs = stm.executeQuery();
			while (rs.next()) {
				result.add(new DriverError( 	rs.getInt( "ID"),
												rs.getInt( "DRIVER_ID"),
												rs.getTimestamp( "ERROR_BEGIN"),
												rs.getTimestamp( "ERROR_END"),
												rs.getInt( "TYPE"),
												rs.getString( "DETAIL"),
												rs.getTimestamp( "PRINTED"),
												rs.getInt( "USER_ID"),
												rs.getTimestamp( "PROCESSED")));

			   }
			rs.close();
			stm.close();
		}
		catch(CommunicationsException ex) 
		{
	        ex.printStackTrace();
	        BddTransport.getInstance().showTimeout();
		}
		catch( Exception ex) 
		{
			// On other failures the SQL is logged, and the rows read before the failure are
			// returned, possibly none.
			TimsLogger.warn("VuError.getVuError(  )  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		finally {
	      // The close calls repeat the ones in the try block so that the statement and result set
	      // are also released after an exception.
	      try {
	       if (stm!=null)stm.close();
	       if (rs!=null)rs.close();
			}
	      catch (SQLException e) {
	       e.printStackTrace();
			}
		}
		return result;
	
}
	/**
	 * Sets PROCESSED to the current time on every matching row. Here type -1 means any type, while
	 * driverId 0 means any driver. With no filter, all rows are updated. No BddEvent is fired and
	 * no result is returned.
	 */
	public static void setProcessed(int driverId, Date begin, Date end,int type)
	{

    	String sql = "";
		PreparedStatement stm = null;

		try {
			sql  = "UPDATE "+table+" SET PROCESSED = ? ";
			// each condition starts with " AND ", the first one is cut off below
			String restriction = "";
			if (driverId!=0){	restriction += " AND DRIVER_ID = ?";}
			if (begin != null) {	restriction += " AND ERROR_BEGIN >= ?";}
			if (end != null){	restriction += " AND ERROR_END <= ?";}
			if (type!= -1){	restriction += " AND TYPE = ?";}
			if (!restriction.equals( ""))sql += " WHERE "+restriction.substring( 5);
			stm = getConnection().prepareStatement( sql);

			int idx = 1;
			// Position 1 always belongs to the SET clause, so filters start at 2: with driverId
			// and type given, driverId is bound at 2 and type at 3.
			stm.setTimestamp( idx, new Timestamp( System.currentTimeMillis())); 			idx++;
			if (driverId!=0){				stm.setObject( idx, driverId, Types.INTEGER); 			idx++; }
			if (begin != null) 	{			stm.setTimestamp( idx, new Timestamp( begin.getTime()));	idx++; }
			if (end != null){					stm.setTimestamp( idx, new Timestamp( end.getTime()));		idx++; }
			if (type != -1){					stm.setObject( idx, type, Types.INTEGER);		idx++; }

			stm.executeUpdate();
			stm.close();
		}
		catch(CommunicationsException ex) 
		{
	        ex.printStackTrace();
	        BddTransport.getInstance().showTimeout();
		}
		catch( Exception ex) 
		{
			TimsLogger.warn("VuError.getVuError(  )  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		finally {
	      try {
	       if (stm!=null)stm.close();
			}
	      catch (SQLException e) {
	       e.printStackTrace();
			}
		}
	
}


}
