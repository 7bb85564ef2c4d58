/*
 * Maps rows of the hardness_attribution table, each tying a hardness id and a driver id to a year
 * with an attribution flag, an enable flag, a user, a creation date and a counter. An instance
 * holds one row: load or loadEnable fill it from the database, and insert, update and delete write
 * it back. Static methods read the enabled rows of a year as a list, or change many rows at once
 * by driver, hardness and year. Every write fires a BddEvent through BddTransport. A lost
 * connection (CommunicationsException) calls BddTransport's timeout display; other errors are
 * logged or printed, and the methods return false or what they have read so far.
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
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

/**
 * The statement field and getConnection() come from MainElement. Instance methods reuse that
 * shared statement, while the static methods use a local PreparedStatement.
 */
public class HardnessAttribution extends MainElement {
    /**
     * Used in every query, in the Oracle sequence name built by insert, and in each BddEvent fired
     * after a write.
     */
    public static final String table = "hardness_attribution";
    
    /**
     * insert never reads the generated key back, so after insert this keeps its previous value;
     * update and delete target rows by this value.
     */
    int id;
    int hardnessId;
    int driverId;
    /**
     * Queries filter on YEAR(YEAR), so only the year part is matched, while insert and update
     * store the full date.
     */
    Date year = null;
    /**
     * Stored as 1 or 0; load methods read it back as true only when the column is exactly 1, and
     * the same holds for enable.
     */
    boolean attribution = false;
    int userId = 0;
    Date creation = null;
    boolean enable = false;
    int counter = 0;
    
	@Override
    public String toString() {
        return year + " (" + hardnessId + "," + driverId + ")=> " + attribution + " (by " + userId + " on " + creation + ")";
    }
    
	public HardnessAttribution() {
    }
    
	public HardnessAttribution(	int id,	int hardnessId, int driverId, Date year, boolean attribution, int userId, Date creation, boolean enable, int counter) {
        this.id = id;
        this.hardnessId = hardnessId;
        this.driverId = driverId;
        this.year = year;
        this.attribution = attribution;
        this.userId = userId;
        this.creation = creation;
        this.enable = enable;
        this.counter = counter;
    }
    
    @Override
    public boolean equals(Object object) {
        // A row's identity here is driver, hardness, year and enable flag; id, attribution, user,
        // creation and counter are ignored, so two rows differing only in attribution are equal.
        boolean toReturn = object instanceof HardnessAttribution &&
        		((HardnessAttribution) object).getDriverId() == getDriverId() && 
        		((HardnessAttribution) object).getHardnessId() == getHardnessId() &&
        		((HardnessAttribution) object).getYear().equals(getYear()) &&
        		((HardnessAttribution) object).isEnable() == isEnable()
        		;
        return toReturn;
    }
    
    /**
     * Fills this object from the first enabled row matching the criteria, where a null year or a
     * zero id leaves that criterion out.
     */
    public boolean loadEnable(int driverId, int hardnessId, String year) {
        boolean toReturn = false;
        ResultSet rs = null;
        
        String sql = "SELECT " + getAllFields() + " FROM " + table;
        String restriction = "";
        if (year != null) {
        	// The year clause is appended first, so when present its placeholder is always
        	// parameter 1; the ids are concatenated as numbers and need no binding.
        	restriction += " AND YEAR(YEAR) = ?";
        }
        if (driverId != 0) {
        	restriction += " AND DRIVER_ID = " + driverId;
        }
        if (hardnessId != 0) {
        	restriction += " AND HARDNESS_ID = " + hardnessId;
        }
        // Example: driverId 12, hardnessId 0 and a year string give "WHERE ENABLE = 1 AND
        // YEAR(YEAR) = ? AND DRIVER_ID = 12", with the year bound as parameter 1.
        sql += " WHERE ENABLE = 1" + restriction;
        sql += " ORDER BY YEAR, DRIVER_ID, HARDNESS_ID";

        try {
            statement = getConnection().prepareStatement(sql);
            if (year != null) {
                statement.setString(1, year);
            }
            rs = statement.executeQuery();
            
            // Only the first row in YEAR, DRIVER_ID, HARDNESS_ID order is kept; other matches are
            // ignored.
            if (rs.next()) {
                this.id = rs.getInt("ID");
                this.hardnessId = rs.getInt("HARDNESS_ID");
                this.driverId = rs.getInt("DRIVER_ID");
                this.year = rs.getDate("YEAR");
                this.attribution = rs.getInt("ATTRIBUTION") == 1;
                this.userId = rs.getInt("USER_ID");
                this.creation = rs.getDate("CREATION");
                this.enable = rs.getInt("ENABLE") == 1;
                this.counter = rs.getInt("COUNTER");
                    }
            else {
                TimsLogger.info("#HardnessAttribution.load# no data for n°" + hardnessId);
            }
            // True whenever the query ran, even with no matching row, in which case the fields
            // keep their previous values.
            toReturn = true;
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.debug("#Hardness.load(String hardnessId)# : " + ex);
            // The stack trace is printed only when the debug level is 2 or more.
            if (Transport.debug >= 2) {
                ex.printStackTrace();
            }
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        
        return toReturn;
    }
    
    public boolean insert() {
        String sql = "";
        
        // The SGBDR system property defaults to mysql when unset.
        if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            // Si la table utilise un sequences (oracle), l'id est généré automatiquement
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_" + table + ".nextval,?,?,?,?,?,?,?,?)";
        }
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            // Si la table ne possede pas de sequences (mysql)
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES (?,?,?,?,?,?,?,?)";
        }
        try {
            statement = getConnection().prepareStatement(sql);
            // Parameters 1 to 8 follow getAllFields' column order without ID.
            statement.setObject(1, hardnessId, java.sql.Types.INTEGER);
            statement.setObject(2, driverId, java.sql.Types.INTEGER);
            // year and creation must be non-null: a NullPointerException from getTime() is not
            // caught by the SQLException handler and reaches the caller.
            statement.setDate(3, new java.sql.Date(year.getTime()));
            statement.setObject(4, attribution ? 1 : 0, java.sql.Types.INTEGER);
            statement.setObject(5, userId, java.sql.Types.INTEGER);
            // Bound as a Timestamp, so the time of day is kept.
            statement.setTimestamp(6, new Timestamp(creation.getTime()));
            statement.setObject(7, enable, java.sql.Types.INTEGER);
            statement.setObject(8, counter, java.sql.Types.INTEGER);
            
            statement.executeUpdate();
            statement.close();
            // Fired only after executeUpdate returned, so listeners are told of the change once
            // the row is written.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            return true;
            
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public boolean update() {
        // The year column name comes from BddTransport.getYearField(), while every other query in
        // this class names it YEAR.
        String sql = "UPDATE " + table + " SET HARDNESS_ID=? , DRIVER_ID=? ,"+BddTransport.getYearField()+"=? ,"
                + " ATTRIBUTION=? ,"
                + " USER_ID=? ,"
                + " CREATION=?, "
                + " ENABLE=?,"
                + " COUNTER=?"
                + " WHERE ID=?";
        
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, hardnessId, java.sql.Types.INTEGER);
            statement.setObject(2, driverId, java.sql.Types.VARCHAR);
            statement.setDate(3, new java.sql.Date(year.getTime()));
            statement.setObject(4, attribution ? 1 : 0, java.sql.Types.INTEGER);
            statement.setObject(5, userId, java.sql.Types.VARCHAR);
            // Bound as java.sql.Date here, whereas insert binds a Timestamp.
            statement.setDate(6, new java.sql.Date(creation.getTime()));
            statement.setObject(7, enable ? 1 : 0, java.sql.Types.INTEGER);
            statement.setObject(8, counter, java.sql.Types.INTEGER);
            // Parameter 9 selects the row by id; an id matching no row updates nothing, yet the
            // method still returns true and fires an UPDATE event.
            statement.setObject(9, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            
            return true;
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Removes the row whose ID equals id and fires a DELETE event, even when no row matched.
     */
    public boolean delete() {
        String sql = "DELETE FROM " + table + " WHERE ID =?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged( new BddEvent(table, Constants.ACTION_TYPE.DELETE ) );
            return true;
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public boolean load(int hardnessAttributionId) {
        boolean toReturn = false;
        
        ResultSet rs = null;
        
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, hardnessAttributionId, java.sql.Types.INTEGER);
            rs = statement.executeQuery();
            
            if (rs.next()) {
            	// The id is taken from the argument, not from the result set.
            	this.id = hardnessAttributionId;
                this.hardnessId = rs.getInt("HARDNESS_ID");
                this.driverId = rs.getInt("DRIVER_ID");
                this.year = rs.getDate("YEAR");
                this.attribution = rs.getInt("ATTRIBUTION") == 1;
                this.userId = rs.getInt("USER_ID");
                this.creation = rs.getDate("CREATION");
                this.enable = rs.getInt("ENABLE") == 1;
                this.counter = rs.getInt("COUNTER");
                    }
            else {
                TimsLogger.info("#HardnessAttribution.load# no data for n°" + hardnessId);
            }
            // True whenever the query ran, even with no row found; the fields then keep their
            // previous values.
            toReturn = true;
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.debug("#Hardness.load(String hardnessId)# : " + ex);
            if (Transport.debug >= 2) {
                ex.printStackTrace();
            }
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        
        return toReturn;
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getHardnessId() {
        return hardnessId;
    }
    
    public void setHardnessId(int hardnessId) {
        this.hardnessId = hardnessId;
    }
    
    public int getDriverId() {
        return driverId;
    }
    
    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }
    
    public Date getYear() {
        return year;
    }
    
    public void setYear(Date year) {
        this.year = year;
    }
    
    public boolean isAttribution() {
        return attribution;
    }
    
    public void setAttribution(boolean attribution) {
        this.attribution = attribution;
    }
    
    public int getUserId() {
        return userId;
    }
    
    public void setUserId(int userId) {
        this.userId = userId;
    }
    
    public Date getCreation() {
        return creation;
    }
    
    public void setCreation(Date creation) {
        this.creation = creation;
    }
    
    public boolean isEnable() {
        return enable;
    }
    
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
    
    public int getCounter() {
        return counter;
    }
    
    public void setCounter(int counter) {
        this.counter = counter;
    }
    
    /**
     * Returns every row of a year, in YEAR, DRIVER_ID, HARDNESS_ID order, as new objects.
     */
    public static Vector<HardnessAttribution> loadList(String year) {
        Vector<HardnessAttribution> toReturn = new Vector<HardnessAttribution>();
        ResultSet rs = null;
        PreparedStatement stm = null;
        
        String sql = "SELECT " + getAllFields() + " FROM " + table;
        String restriction = "";
        if (year != null) {
        	restriction += " AND YEAR(YEAR) = ?";
        }
        if (!restriction.equals("")) {
        	// substring(5) strips the leading " AND ", so a year gives "WHERE ENABLE=1 AND
        	// YEAR(YEAR) = ?".
        	sql += " WHERE ENABLE=1 AND " + restriction.substring(5);
        }
        // With a null year no WHERE clause is added, so disabled rows are listed as well.
        sql += " ORDER BY YEAR, DRIVER_ID, HARDNESS_ID";
        try {
            // A local statement keeps this static method off the instance's shared statement
            // field.
            stm = getConnection().prepareStatement(sql);
            if (year != null) {
                stm.setString(1, year);
            }
            rs = stm.executeQuery();
            
            while (rs.next()) {
            	toReturn.add(new HardnessAttribution(
                        rs.getInt("ID"),
                        rs.getInt("HARDNESS_ID"),
                        rs.getInt("DRIVER_ID"),
                        rs.getDate("YEAR"),
                        rs.getInt("ATTRIBUTION") == 1,
                        rs.getInt("USER_ID"),
                        rs.getDate("CREATION"),
                        rs.getInt("ENABLE") == 1,
                        rs.getInt("COUNTER")
                        ));
                
            }
            
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex) {
            // Rows added before the error stay in the returned Vector, so a failure can yield a
            // partial list rather than an empty one.
            TimsLogger.warn("HardnessAttribution.loadList()  : " + ex);
            TimsLogger.debug(sql);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }
    
    /**
     * Disable a attribution
     * @return false if disable failed, true else
     */
    public static boolean disable(int driverId, int hardnessId, String year) {
        TimsLogger.debug("HardnessAttribution.disable # Disable attribution on " + year + " for "+ "("+driverId+" "+hardnessId+")");
        
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement stm = null;
        
        // The current user's key is concatenated into the SET clause, so each disabled row records
        // who disabled it.
        String sql = "UPDATE " + table + " SET ENABLE = 0, USER_ID = " + ConnexionSettings.getInstance().getUserCle();
        String restriction = "";
        if (year != null) {
        	restriction += " AND YEAR(YEAR) = ?";
        }
        if (driverId != 0) {
        	restriction += " AND DRIVER_ID = " + driverId;
        }
        if (hardnessId != 0) {
        	restriction += " AND HARDNESS_ID = " + hardnessId;
        }
        if (!restriction.equals("")) {
        	// Only rows still enabled are touched; with a null year and both ids 0 no WHERE clause
        	// is added, and every row in the table is disabled.
        	sql += " WHERE ENABLE = 1" + restriction;
        }
        TimsLogger.verbose("HardnessAttribution.disable # sql = " + sql);
        try {
            stm = getConnection().prepareStatement(sql);
            if (year != null) {
                stm.setString(1, year);
            }
            stm.executeUpdate();
            // True whenever the statement ran, however many rows changed.
            toReturn = true;
            
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex) {
            TimsLogger.warn("HardnessAttribution.disable()  : " + ex);
            TimsLogger.debug(sql);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }
    
    /**
     * Marks the enabled attributions matching the criteria for recalculation
     * @return false if failed, true else
     */
    public static boolean recalculation(int driverId, int hardnessId, String year) {
        TimsLogger.debug("HardnessAttribution.recalculation # Mark for recalculation on " + year + " for "+ "("+driverId+" "+hardnessId+")");
        
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement stm = null;
        
        // RECALCULATION is not among getAllFields, so this class sets the flag but never reads it
        // back.
        String sql = "UPDATE " + table + " SET RECALCULATION = 1";
        String restriction = "";
        if (year != null) {
        	restriction += " AND YEAR(YEAR) = ?";
        }
        if (driverId != 0) {
        	restriction += " AND DRIVER_ID = " + driverId;
        }
        if (hardnessId != 0) {
        	restriction += " AND HARDNESS_ID = " + hardnessId;
        }
        if (!restriction.equals("")) {
        	// As in disable, a null year with both ids 0 leaves out the WHERE clause, so every row
        	// in the table is flagged.
        	sql += " WHERE ENABLE = 1" + restriction;
        }
        TimsLogger.verbose("HardnessAttribution.recalculation # sql = " + sql);
        try {
            stm = getConnection().prepareStatement(sql);
            if (year != null) {
                stm.setString(1, year);
            }
            stm.executeUpdate();
            toReturn = true;
            
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex) {
            TimsLogger.warn("HardnessAttribution.recalculation()  : " + ex);
            TimsLogger.debug(sql);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * ID must stay first, because insert's MySQL branch drops everything up to the first comma;
     * the load methods read columns by name, so the order of the others only has to match insert's
     * parameter indexes.
     */
    private static String getAllFields() {
        return "ID, HARDNESS_ID, DRIVER_ID, YEAR, ATTRIBUTION, USER_ID, CREATION, ENABLE, COUNTER";
    }

}
