/*
 * Stores and reads one vehicle's UEV day (kilometre counters, a comment and a list of UevActivity
 * entries) in the t_jour_uev table, choosing Oracle or MySQL SQL from the SGBDR system property,
 * which defaults to mysql. insert and update write the current fields through the statement field
 * and report success as a boolean; the static delete, load and getJourUEV work on their own
 * statements. Activities are kept as one blob made by UevActivity.toCondensed and rebuilt by
 * UevActivity.fromCondensed. When a read finds no blob, updateActivities reloads the activities
 * and writes the row back at once. A lost connection is sent to BddTransport.showTimeout().
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Un jour d'activité UEV pour un utilisateur
 */

public class JourUEV extends MainElement {

	/**
	 * Table name used by every query here; on Oracle it also forms the sequence name
	 * GEN_t_jour_uev.
	 */
	public static final String table = "t_jour_uev";
	
	private int id      = 0;
	private int vehicleId = 0;
	private int userId = 0;
	private Date day    = null;
	private int km      = 0;
	private int dailyKm = 0;
	private int total   = 0;
	private String comment  = null;
	/**
	 * Must be non-null before print, update, insert or getSQLInsert, since print iterates it
	 * directly.
	 */
	private Vector<UevActivity> activities = null;
	
	public JourUEV(int id,int vehicleId,int userId,Date day,int km,int dailyKm,int total,String comment,Vector<UevActivity> activities ) {
		this.id = id;
		this.vehicleId = vehicleId;
		this.userId = userId;
		this.day     = day;
		this.km      = km;
		this.dailyKm = dailyKm;
		this.total   = total;
		this.comment = comment;
		this.activities = activities;
	}
	/**
	 * Leaves every number at 0 and the date, comment and activities null, so setDay or the setters
	 * must fill them before any write.
	 */
	public JourUEV() {
	}
	/**
	 * Replaces every field at once, as the full constructor does.
	 */
	public void setDay(int id,int vehicleId,int userId,Date day,int km,int dailyKm,int total,String comment,Vector<UevActivity> activities) {
		this.id = id;
		this.vehicleId = vehicleId;
		this.userId = userId;
		this.day = day;
		this.dailyKm = dailyKm;
		this.km      = km;
		this.total   = total;
		this.comment = comment;
		this.activities = activities;
	}
    /** LOGS */
    public void print() {
    	// Builds one "(start/type)" pair per activity, e.g. two activities give
    	// "(08:00/1)(10:30/2)".
    	String detail = "";
    	for ( UevActivity a : this.activities )
    		detail += "(" + a.getHeureDebut() + "/" + a.getCleType() + ")";
        TimsLogger.debug("#JourUEV.print# " + this.vehicleId + " " + this.day + " " + this.km + " " + this.dailyKm + 
        				", C = " + this.comment
        				+", T = " + this.activities.size() + " activités : " + detail
        				);
    }

    /** insert journée */
    public boolean insert() {
    	boolean retour       = false;
    	try {
    		String sql = "";
    		// Oracle has no value bound for ID, so the next sequence value is inlined in the
    		// VALUES list.
    		if(System.getProperty("SGBDR","mysql").equals("oracle")) {
    			sql = "INSERT INTO "+table
    			+ "(ID, VEHICLE_ID, DATE_USE, USER_ID, KM, DAILY_KM, TOTAL, DAY_COMMENT, ACTIVITIES)" 
    			+ " VALUES (GEN_"+table+".nextval,"
				+ "?,?,?,?,?,?,?,?)";
    		}   
    		if(System.getProperty("SGBDR","mysql").equals("mysql")) {
    			// Here ID is left out of the column list, so the database must supply it.
    			sql = "INSERT INTO "+table
    			+ "(VEHICLE_ID, DATE_USE, USER_ID, KM, DAILY_KM, TOTAL, DAY_COMMENT, ACTIVITIES)" 
    			+ " VALUES (?,?,?,?,?,?,?,?)";
    		}   
    		statement = getConnection().prepareStatement(sql); 
    		statement.setObject( 1, this.vehicleId, Types.VARCHAR );
    		statement.setDate( 2, new java.sql.Date( this.day.getTime() ));
    		// The user column takes the user key from ConnexionSettings, not the userId field.
    		statement.setObject( 3, ConnexionSettings.getInstance().getUserCle(), Types.INTEGER );
    		statement.setObject( 4, this.km     , Types.INTEGER );
    		statement.setObject( 5, this.dailyKm, Types.INTEGER );
    		statement.setObject( 6, this.total  , Types.INTEGER );
    		statement.setObject( 7, this.comment, Types.VARCHAR );

    		if(System.getProperty("SGBDR","mysql").equals("oracle")) {
    			// Oracle receives the condensed bytes as a stream of known length; MySQL takes the
    			// same array through setObject as a BLOB.
    			byte[] act = UevActivity.toCondensed( this.activities, "" );
    			statement.setBinaryStream(8, new BufferedInputStream( new ByteArrayInputStream(act) ), act.length);
    		}
    		if(System.getProperty("SGBDR","mysql").equals("mysql")) {
    			statement.setObject( 8, UevActivity.toCondensed( this.activities, "" ), java.sql.Types.BLOB );
    		}
    		statement.executeUpdate();
    		// Reached only if executeUpdate did not throw; any SQLException leaves the result
    		// false.
    		retour = true;
    	} catch ( CommunicationsException ex ) {
    		BddTransport.getInstance().showTimeout();
    	} catch ( SQLException e )     {
    		e.printStackTrace();
    	}  finally {
    		// Closes the statement on both success and failure.
    		try {
    			if(statement != null)
    				statement.close();
    		} catch ( SQLException ex ) {
    			ex.printStackTrace();
    		}    	     
    	}

    	TimsLogger.debug("#Jour.insert# insertion d'une journée (retourne " + retour + ")"); 

    	return retour;
    }

    /* met à jour une journée */
    public boolean update() {
	    TimsLogger.debug("#Jour.update# mise à jour d'une journée");	    
	    boolean toReturn;
	        toReturn = false;
	        // Logs the full day, including its activities, before writing.
	        this.print();
	        // USER_ID is not in the SET list, so the stored user stays unchanged on update; rows
	        // are matched on ID alone.
	        String sql = "UPDATE " + table + " SET VEHICLE_ID  = ?,DATE_USE = ?, KM = ?, DAILY_KM = ?, TOTAL = ?, DAY_COMMENT = ? ,ACTIVITIES = ? WHERE ID=?"; 
	        try {
	            statement = this.getConnection().prepareStatement(sql);
	    		statement.setObject( 1, this.vehicleId, Types.INTEGER );
	    		statement.setDate( 2, new java.sql.Date( this.day.getTime() ));
	    		statement.setObject( 3, this.km     , Types.INTEGER );
	    		statement.setObject( 4, this.dailyKm, Types.INTEGER );
	    		statement.setObject( 5, this.total  , Types.INTEGER );
	    		statement.setObject( 6, this.comment  , Types.VARCHAR );
	    		if(System.getProperty("SGBDR","mysql").equals("oracle")) {
	    			byte[] act = UevActivity.toCondensed( this.activities, "" );
	    			statement.setBinaryStream(7, new BufferedInputStream( new ByteArrayInputStream(act) ), act.length);
	    		}
				if(System.getProperty("SGBDR","mysql").equals("mysql")) {
					statement.setObject( 7, UevActivity.toCondensed( this.activities, "" ), java.sql.Types.BLOB );
				}	
				int idx = 8;
	    		// ID is bound last, at position 8, to match the WHERE clause after the seven SET
	    		// values.
	    		statement.setObject( idx++, this.id, Types.INTEGER );
	    		TimsLogger.debug("#JourUEV.update# sql = " + sql);
	            statement.executeUpdate();
	            // Closing here and again in finally is harmless, since JDBC makes close on a
	            // closed statement do nothing.
	            statement.close();
	            toReturn = true;
	            // The change event goes out only after a successful update, so listeners are not
	            // told of failed writes.
	            BddTransport.getInstance().fireDBChanged( new BddEvent( table, Constants.ACTION_TYPE.UPDATE ) );
	        }
	        catch ( CommunicationsException ex ) {
	        	BddTransport.getInstance().showTimeout();
	        }
	        catch ( SQLException e )     {
	        	e.printStackTrace();
	        }
	        finally {
	        	try {
	        		if(statement != null) statement.close();
	        	} catch ( Exception ex )  { ex.printStackTrace(); }
	        }
	    return toReturn;
    }

	/* demande la re-lecture des activités, et les sauve */
	public void updateActivities() {
		// Reloads the activities for this vehicle and day, using the day in database date format,
		// then update persists them and fires the change event.
		this.setActivities(UevActivity.load(this.getVehicleId(), ConversionTime.dateToStringDb(this.getDay()), null));
		this.update();		
	}
    /** rétourne les données pour un insert sql (fichier .txt) */
    public String getSQLInsert() {
        // Gives one tab-separated line: vehicle, userId, date as yyyy-MM-dd, km, dailyKm, total,
        // comment, then the condensed activities as hex text; a null comment prints as "null".
        return String.valueOf( this.vehicleId ) + "\t" + this.userId + "\t" +
               ConversionTime.dateToString( this.day, "yyyy-MM-dd" ) + "\t" +
               this.km + "\t" + this.dailyKm + "\t" + this.total + "\t" + this.comment + "\t" +
               Fonctions.parseHexAscii( UevActivity.toCondensed( this.activities, "" ), 0, -1 );
    }
    /** ACCESSEURS */
    public int getVehicleId() {return vehicleId;}
    public void setVehicleId(int vehicleId) {this.vehicleId = vehicleId;}
    public Date getDay() {return day;}
    public void setDay(Date day) {this.day = day;}
    public String getComment() {return comment;}
    public void setComment(String comment) {this.comment = comment;}
	public int getKm() {return km;}
	public void setKm(int km) {this.km = km;}
	public int getDailyKm() {return dailyKm;}
	public void setDailyKm(int dailyKm) {this.dailyKm = dailyKm;}
	public int getTotal() {return total;}
	public void setTotal(int total) {this.total = total;}
	public Vector<UevActivity> getActivities() {return activities;}
	public void setActivities(Vector<UevActivity> activities) {this.activities = activities;}
	public int getUserId() {return userId;}
	public void setUserId(int cleUser) {this.userId = cleUser;}
	/** trace la journée et renvoie un tableau d'octets vide */
	public byte[] write( OutputStream out )
	{
	    this.print();
	    try
	    {
	    	ByteArrayOutputStream tmp = new ByteArrayOutputStream() ;

	        return tmp.toByteArray();
	    }
	    catch ( Exception ex ) {
	    	TimsLogger.error("#Jour.write# " + ex);
	    	return null ;
	    }
	}
	
	/**
     * Convertit les 18 premiers octets du tampon en une chaîne de bits (8 bits par octet).
     */
	public void read( byte[] fileBuffer )
	{
	    String tmp = "";
	    // Reads a fixed 18 bytes, so the buffer must hold at least 18.
	    for ( int x = 0 ; x < 18 ; x++ )
	    {
	        // Adding 256 forces a 9-bit binary string, and substring(1) drops the leading 1 to
	        // keep eight padded bits: byte -3 gives 253, then 509, "111111101", kept as
	        // "11111101"; byte 5 gives 261, "100000101", kept as "00000101".
	        String bin = Integer.toBinaryString(
	            256 + ( fileBuffer[x] < 0 ? fileBuffer[x] + 256 : fileBuffer[x] )
	        );
	        tmp += bin.substring( 1 );
	    }
	}

	 /**
     * lecture des activités UEV pour plusieurs jours
     * @param begin
     * @param end
     * @param agencyId : clé de l'agence
     * @param vehicleId : 0 => aucune sélection par immat.
     * @param withActivities : si vrai, les activités sont renvoyées (coûteux en ressources)
     */
	public static Vector<JourUEV> getJourUEV(Date begin, Date end, int agencyId, int vehicleId, boolean withActivities){
		
		// Converts both bounds to yyyy-MM-dd and hands off to the string overload.
		String sBegin = ConversionTime.dateToString(begin, "yyyy-MM-dd");
		String sEnd = ConversionTime.dateToString(end, "yyyy-MM-dd");
		
		return getJourUEV(sBegin, sEnd, agencyId, vehicleId, withActivities);
				
	}
	
    /**
     * lecture des activités UEV pour plusieurs jours
     * @param sBegin
     * @param sEnd
     * @param agencyId : clé de l'agence
     * @param vehicleId : 0 => aucune sélection par immat.
     * @param activities : si vrai, les activités sont renvoyées (coûteux en ressources)
     */
    public static Vector<JourUEV> getJourUEV( String sBegin, String sEnd, int agencyId, int vehicleId, boolean activities )  {
        Statement stm;
        JourUEV toAdd;
        Blob blobActivities;
        ResultSet rs;

        String sql = "";
        Vector<JourUEV> result = new Vector<JourUEV>();

        try {
        	sql = "SELECT ID, VEHICLE_ID, USER_ID, DATE_USE, KM, a.DAILY_KM, TOTAL, DAY_COMMENT";
        	// The blob column is selected only when activities are wanted, which keeps light
        	// queries cheap.
        	if( activities )
        		sql += ", ACTIVITIES";
            sql += " FROM "+table;
            // The vehicle join is needed for the agency filter and for ordering by registration
            // number.
            sql += " a JOIN t_vehicule v ON a.vehicle_id = v.cle_vehicule";
            sql += " WHERE DATE_USE BETWEEN "  +BddTransport.getDateStringToSGBDR(sBegin, false)
          	 + " AND " +BddTransport.getDateStringToSGBDR(sEnd, false);
            // Zero for agencyId or vehicleId means no filter on that column; the integers are
            // concatenated into the SQL text.
            if( agencyId != 0 )
            	sql += " AND v.CLE_AGENCE = " + agencyId;
            if(vehicleId !=0)
            	sql += " AND VEHICLE_ID = " + vehicleId;
            
            sql += " ORDER BY N_IMMATRICULATION, DATE_USE";
            stm = getConnection().createStatement(); 
            rs = stm.executeQuery(sql);
            TimsLogger.debug(sql);
            while (rs.next()) {
                toAdd = new JourUEV( rs.getInt("ID"), rs.getInt("VEHICLE_ID"),
                						rs.getInt("USER_ID"), rs.getDate("DATE_USE"), rs.getInt("KM"), 
                						rs.getInt("DAILY_KM"), rs.getInt("TOTAL"), rs.getString("DAY_COMMENT"), null );
                if( activities ) {
	                blobActivities = rs.getBlob("ACTIVITIES");
	                // A missing blob triggers a recompute that also rewrites the row, so reading
	                // with activities can cause database writes.
	                if(blobActivities==null){
	                	TimsLogger.error("#JourUEV.getJourUEV# No condensed activities on "+toAdd.getDay());
	                	// les activités n'existent pas, les (re)calculer
	                	toAdd.updateActivities();
	                }
	                else {
		                // getBytes positions start at 1, so this reads the whole blob; the day is
		                // passed so the activities can be tied to it.
		                toAdd.setActivities(	
		                		UevActivity.fromCondensed(
	                							blobActivities.getBytes( 1, (int)blobActivities.length() ),
                									toAdd)
		                						);
	                }
	            }
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch ( CommunicationsException ex ) {
        	ex.printStackTrace();
        	BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex) {  
        	TimsLogger.error("#JourUEV.getJourUEV()# Erreur sql = " + sql);
        }
        return result;
    }
	   /* efface une journée */
    public static boolean delete(  int vehicleId, Date date ) {
        boolean toReturn;
        PreparedStatement stm = null;
        toReturn = false;
        int idx;
        // Matches on vehicle and date rather than ID, so every row for that pair is removed.
        String sql = "DELETE FROM " + table + " WHERE VEHICLE_ID  = ? AND DATE_USE = ?";
        try {
            stm = getConnection().prepareStatement(sql);
    		idx = 1;
    		stm.setObject( idx++, vehicleId, Types.INTEGER );
    		stm.setDate( idx++, new java.sql.Date( date.getTime() ) );
    		TimsLogger.debug("#JourUEV.delete# sql = " + sql);
            stm.executeUpdate();
            stm.close();
            // True even when no row matched, since the affected-row count is not checked.
            toReturn = true;
        }
        catch ( CommunicationsException ex ) {
        	BddTransport.getInstance().showTimeout();
        }
        catch ( SQLException e )     {
        	e.printStackTrace();
        }
        finally {
        	try { 
        		if(stm != null) stm.close();
        	} catch ( Exception ex )  { ex.printStackTrace(); }
        }
    return toReturn;
}

	 /**

* lecture des activités UEV pour une journée
* @param vehicleId : 0 => aucune sélection par immat.
* @param day
*/
	public static JourUEV load( int vehicleId, Date day ) {
			Statement stm;
			Blob blobActivities;
			ResultSet rs;
			String sql = "";
			JourUEV toAdd;
			JourUEV result = null;
			try {
			sql = "SELECT ID, VEHICLE_ID, USER_ID, DATE_USE, KM, DAILY_KM, TOTAL, DAY_COMMENT, ACTIVITIES";
			sql += " FROM "+table;
			// Filters on the exact day; with vehicleId 0 every vehicle's row for that day matches.
			sql += " WHERE DATE_USE = "  +BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(day, "yyyy-MM-dd"), false);
			if(vehicleId != 0 )
				sql += " AND VEHICLE_ID = " + vehicleId;
			stm = getConnection().createStatement(); 
			rs = stm.executeQuery(sql);
			TimsLogger.debug(sql);
			while (rs.next()) {
				toAdd = new JourUEV( rs.getInt("ID"), rs.getInt("VEHICLE_ID"),
				rs.getInt("USER_ID"), rs.getDate("DATE_USE"), rs.getInt("KM"), 
				rs.getInt("DAILY_KM"), rs.getInt("TOTAL"), rs.getString("DAY_COMMENT"), null );
				blobActivities = rs.getBlob("ACTIVITIES");
				// As in getJourUEV, a missing blob makes the activities be recomputed and saved.
				if(blobActivities==null){
					// les activités n'existent pas, les (re)calculer
					toAdd.updateActivities();
				}else {
					toAdd.setActivities(	
					UevActivity.fromCondensed(
				         blobActivities.getBytes( 1, (int)blobActivities.length() ),
				         toAdd)
				);
			}
			// Each row overwrites the previous one, so with several matches the last row read is
			// returned, and null if none matched.
			result = toAdd; }
			rs.close(); stm.close(); }
			catch ( CommunicationsException ex ) {
				ex.printStackTrace();
				BddTransport.getInstance().showTimeout();
			}
			catch (Exception ex) { TimsLogger.error("#JourUEV.getJourUEV()# Erreur sql = " + sql); }
			return result; } 
	}
