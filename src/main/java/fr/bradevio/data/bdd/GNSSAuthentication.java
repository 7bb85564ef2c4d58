/*
 * Maps rows of GNSS_AUTHENTICATION, each holding a driver id, a timestamp and a status code, and
 * lets callers add, remove and list them. insert() and delete() write through the inherited
 * statement field and fire a CREATE or DELETE BddEvent after success. The static loadList()
 * filters by driver and time and orders results by AUTHENTICATION_TIME. getAllFields() is the one
 * column list shared by insert() and loadList(), so its column order fixes the placeholder order
 * in both. getSqlString() renders a record as one tab-separated line.
 */
package fr.bradevio.data.bdd;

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

public class GNSSAuthentication extends MainElement {

    public static final String table = "GNSS_AUTHENTICATION";
    private int id = 0;

    private int driverId = 0;
    private java.util.Date timestamp = null;
    private int authenticationStatus = 0;

    /**
     * The constructor is the only place id is set; the class has no setter for it.
     */
    public GNSSAuthentication(int id, int driverId, java.util.Date timestamp, int authenticationStatus) {
        this.id = id;
        this.driverId = driverId;
        this.timestamp = timestamp;
        this.authenticationStatus = authenticationStatus;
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

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }
    
    /**
     * Adds the record as a new row; SGBDR, mysql when unset, picks between the Oracle sequence
     * GEN_GNSS_AUTHENTICATION and an ID generated by the database.
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";

        TimsLogger.debug("#GNSSAuthentication.insert()");

        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
                    + " VALUES (GEN_" + table + ".nextval,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // Skip the ID column and its trailing comma
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES (?,?,?)";
        }

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, getDriverId(), Types.INTEGER);
            // Timestamp keeps the time of day, unlike the day-only dates used for faults; a null
            // timestamp throws here, and the general catch returns false.
            statement.setTimestamp(2, new Timestamp(timestamp.getTime()) );
            statement.setObject(3, getAuthenticationStatus(), Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(GNSSAuthentication.table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    
    /**
     * Removes the row whose ID equals id and fires DELETE; an id that matches no row still returns
     * true.
     */
    public boolean delete() {
        boolean toReturn = false;

        String sql = "DELETE FROM " + table + " WHERE ID = ?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(GNSSAuthentication.table, Constants.ACTION_TYPE.DELETE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }
    
    /**
     * Joins driver id, authentication time and status with tabs, formatting the time in the
     * Europe/Paris zone whatever the JVM default is. For driver 12 and status 1 the line is '12',
     * a tab, the formatted time, a tab, then '1'. A null timestamp makes format() throw.
     */
    public String getSqlString() {
        DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

        return getDriverId() + "\t"
                + dateFormatBddHeure.format(getTimestamp()) + "\t"
                + getAuthenticationStatus();
    }
    
    private static String getAllFields() {
        return "ID, DRIVER_ID, AUTHENTICATION_TIME, AUTHENTICATION_STATUS";
    }
    
    /**
     * Uses the same filter rules as the fault list but on AUTHENTICATION_TIME with full
     * timestamps, so begin alone matches only that exact instant. Results are ordered by time, and
     * on error the list holds whatever was read so far.
     */
    public static Vector<GNSSAuthentication> loadList(int driverId, Date begin, Date end) {
        String sql = "";
        Vector<GNSSAuthentication> result = new Vector<GNSSAuthentication>();
        try {
            String res = "";
            if (driverId != 0) {
                res += " AND DRIVER_ID = ?";
            }
            if (begin != null) {
                if (end != null) {
                    res += " AND AUTHENTICATION_TIME BETWEEN ? AND ?";
                } else {
                    res += " AND AUTHENTICATION_TIME = ?";
                }
            }
            sql = "SELECT " + getAllFields() + " FROM " + table;
            if (!res.equals("")) {
                // substring(5) drops the leading ' AND ' of the first condition.
                sql += " WHERE " + res.substring(5);
            }
            sql += " ORDER BY AUTHENTICATION_TIME";

            PreparedStatement stm = getConnection().prepareStatement(sql);
            // ind follows the placeholder order of the appended conditions: driver first, then
            // begin, then end.
            int ind = 1;
            if (driverId != 0) {
                stm.setObject(ind, driverId, Types.INTEGER);
                ind++;
            }
            if (begin != null) {
                stm.setTimestamp(ind, new Timestamp(begin.getTime()));
                ind++;
            }
            if (end != null) {
                stm.setTimestamp(ind, new Timestamp(end.getTime()));
            }
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                result.add(new GNSSAuthentication(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getTimestamp("AUTHENTICATION_TIME"),
                        rs.getInt("AUTHENTICATION_STATUS")));
            }
            TimsLogger.verbose("#GNSSAuthentication.loadList# sql = " + sql + " return " + result.size() + " results");
            rs.close();
            stm.close();
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("#GNSSAuthentication.loadList()# ex : " + ex);
            TimsLogger.debug("sql = " + sql);
        }

        return result;
    }    
}
