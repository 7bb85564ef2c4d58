/*
 * Represents one audit record of a change a user made to a table, and writes and reads such
 * records in the tracking table. insert picks its SQL from the SGBDR system property, binds the
 * fields, runs it through the inherited connection and statement, then notifies listeners through
 * BddTransport. loadTrace reads every row for one user back into Tracking objects.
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
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class Tracking extends MainElement{
	
	/**
	 * Codes stored in the ACTION_TYPE column to say which kind of change the record describes.
	 */
	public static final int ACTION_INSERT=0;
	public static final int ACTION_DELETE=1;
	public static final int ACTION_UPDATE=2;
	
	
	private int id;
	private int userId;
	private String tableChanged;
	private int actionType;
	private Date date;
	private String content;

	public Tracking(int cle, int cleUser, String tableChanged, int actionType, Date date, String content){
	
		id = cle;
		userId = cleUser;
		this.tableChanged = tableChanged;
		this.actionType = actionType;
		this.date = date;
		this.content = content;
	}

	public int getActionType() {
		return actionType;
	}
	
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}	
	
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}	

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void insert(){
		
		String sql=null;    
		
	    // The property defaults to mysql when unset. On Oracle the ID comes from the GEN_TRACKING
	    // sequence, while the MySQL statement leaves ID out so the database assigns it.
	    if( System.getProperty("SGBDR","mysql").equals("oracle")){
	         sql = "INSERT INTO "+"tracking"+
	         " (ID, USER_ID, TABLE_CHANGED, ACTION_TYPE, ACTION_DATE, CONTENT) "+
		     " VALUES (GEN_TRACKING.NEXTVAL,?,?,?,?,?)";
	    }
	    else if( System.getProperty("SGBDR","mysql").equals("mysql")){
	         sql = "INSERT INTO "+"tracking"+
	         " (USER_ID, TABLE_CHANGED, ACTION_TYPE, ACTION_DATE, CONTENT) "+
		     " VALUES (?,?,?,?,?)";
	    }
   

		try{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, Integer.valueOf(userId),Types.INTEGER);
			statement.setObject(2, tableChanged,Types.VARCHAR);		
			statement.setObject(3, Integer.valueOf(actionType),Types.INTEGER);
			// date must not be null here. It is turned into a Timestamp so the time of day is
			// stored, not just the calendar date.
			statement.setTimestamp(4, new Timestamp(date.getTime()));
			statement.setObject(5,content,Types.VARCHAR);
			statement.executeUpdate();
			statement.close();

			// Reached only after executeUpdate returns, so listeners are told of the new row only
			// once it is written.
			BddTransport.getInstance().fireDBChanged(new BddEvent("tracking", Constants.ACTION_TYPE.CREATE));

		}
		catch (CommunicationsException ex) {
			// A lost database link shows the timeout notice. Other SQL errors are only printed. In
			// both cases no change event is fired.
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	

	
	/**
	 * Permet de charger une table dans un vecteur à partir de la base de données
	 * 
	 * @return Vector 
	 */
	public static Vector<Tracking> loadTrace(int userId) { 
		
		Vector<Tracking> liste = new Vector<Tracking>(); 
		// Rows come back oldest first, and rows with the same date are ordered by action type.
		String sql = "SELECT ID, USER_ID, TABLE_CHANGED, ACTION_TYPE, ACTION_DATE, CONTENT FROM tracking WHERE USER_ID = ? ORDER BY ACTION_DATE, ACTION_TYPE"; 
		ResultSet rs = null; 
					
		try { 
			PreparedStatement stm = getConnection().prepareStatement(sql); 
			stm.setInt(1, userId);
			rs = stm.executeQuery(); 
			while (rs.next()) { 
				// ACTION_DATE is read as a Timestamp, which is kept as the record's Date.
				liste.add(new Tracking(rs.getInt("ID"),
										rs.getInt("USER_ID"),rs.getString("TABLE_CHANGED"),
										rs.getInt("ACTION_TYPE"),rs.getTimestamp("ACTION_DATE"),rs.getString("CONTENT"))); 
			} 
	    			rs.close();
		    		stm.close();

			

		}
		catch(Exception ex) {
			// On any error the method still returns the list. It holds the rows read before the
			// failure, possibly none, and is never null.
			TimsLogger.warn("Tracking.loadTrace()  : "+ ex);
			TimsLogger.debug("sql = "+sql);
		}
		
		return liste; 
	} 
}
