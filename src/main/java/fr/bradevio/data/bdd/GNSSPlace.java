/*
 * Maps rows of the gnss_place table to GNSSPlace objects, each a timestamped position tied to a
 * driver and a vehicle, and writes them back. insert and update bind the fields to prepared
 * statements in the column order of getAllFields. On success they fire a BddEvent with CREATE or
 * UPDATE through BddTransport; on failure they return false. The four static queries build SQL
 * with optional driver, vehicle, agency and time filters, bind placeholders in the order they were
 * appended, and build one object per row. A CommunicationsException triggers BddTransport's
 * timeout display instead of plain logging.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * One instance is one row; fields default to zero, type OTHER and a null pointTime, and pointTime
 * must be set before insert or update because both call pointTime.getTime().
 */
public class GNSSPlace extends MainElement {

    /**
     * Table name used in every SQL string here and as the table key of the BddEvent sent after a
     * write; on Oracle it also forms the sequence name GEN_gnss_place.
     */
    public final static String table = "gnss_place";

    /**
     * Point kinds are stored as the integer idx in the TYPE column; value is a label that differs
     * from the constant name only for OTHER, labelled UNKNOWN.
     */
    public enum POINT_TYPE {
        
        CONTINUOUS_DRIVING(1, "CONTINUOUS_DRIVING"),
        PLACE_DETAIL(2, "PLACE_DETAIL"),
        BORDER_CROSSING(3, "BORDER_CROSSING"),
        LOAD_UNLOAD(4, "LOAD_UNLOAD"),
        OTHER(15, "UNKNOWN");

        int idx;
        String value;

        POINT_TYPE(int idx, String value) {
            this.idx = idx;
            this.value = value;
        }

        public int getIdx() {
            return idx;
        }

        public String getValue() {
            return value;
        }

        /**
         * Values 1 to 4 map back to their constant; any other value is read back as OTHER, so such
         * a point loaded and then updated is written with TYPE 15.
         */
        public static POINT_TYPE getFromInt(int idx) {

            switch (idx) {
            case 1:
                return CONTINUOUS_DRIVING;
            case 2:
                return PLACE_DETAIL;
            case 3:
                return BORDER_CROSSING;
            case 4:
                return LOAD_UNLOAD;
            }
            return OTHER;
        }
    }

    /**
     * Zero until set from a row's ID or by setId; update selects its row by this value, and insert
     * does not read a generated key back into it.
     */
    private int id = 0;

    private int driverId = 0;

    private int vehicleId = 0;

    private Date pointTime = null;

    private int accuracy = 0;

    /**
     * Starts as OTHER so insert and update can call type.getIdx() on a new object whose type was
     * never set.
     */
    private POINT_TYPE type = POINT_TYPE.OTHER;

    private float longitude = 0.0f;

    private float latitude = 0.0f;

    private int heading = 0;

    private int vehicleOdometerValue = 0;

    /**
     * The Constructor.
     */
    public GNSSPlace() {

    }

    /**
     * Parameters follow the column order of getAllFields, which the row readers pass in that
     * order; values are stored as given, with no checks.
     */
    public GNSSPlace(int id, int driverId, int vehicleId, Date pointTime,
            POINT_TYPE type, int accuracy, float longitude, float latitude,
            int heading, int vehicleOdometerValue) {
        this.id = id;
        this.driverId = driverId;
        this.vehicleId = vehicleId;
        this.pointTime = pointTime;
        this.type = type;
        this.accuracy = accuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.heading = heading;
        this.vehicleOdometerValue = vehicleOdometerValue;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public Date getPointTime() {
        return pointTime;
    }

    public void setPointTime(Date pointTime) {
        this.pointTime = pointTime;
    }

    /**
     * @return the vehicleId
     */
    public int getVehicleId() {
        return vehicleId;
    }

    /**
     * @param vehicleId the vehicleId to set
     */
    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * @return the longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the type
     */
    public POINT_TYPE getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(POINT_TYPE type) {
        this.type = type;
    }

    /**
     * @return the accuracy
     */
    public int getAccuracy() {
        return accuracy;
    }

    /**
     * @param accuracy the accuracy to set
     */
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * @return the heading
     */
    public int getHeading() {
        return heading;
    }

    /**
     * @param heading the heading to set
     */
    public void setHeading(int heading) {
        this.heading = heading;
    }

    /**
     * @return the vehicleOdometerValue
     */
    public int getVehicleOdometerValue() {
        return vehicleOdometerValue;
    }

    /**
     * @param vehicleOdometerValue the vehicleOdometerValue to set
     */
    public void setVehicleOdometerValue(int vehicleOdometerValue) {
        this.vehicleOdometerValue = vehicleOdometerValue;
    }

    /**
     * Insertion d'un objet {@link GNSSPlace}
     * 
     * @return boolean
     */
    public boolean insert() {
        String sql = "";
        // The SGBDR system property selects the dialect and defaults to mysql; on oracle the ID
        // comes from the GEN_gnss_place sequence, so all ten columns are listed against the
        // sequence plus nine placeholders.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO "
                    + table
                    + " ("
                    + getAllFields()
                    + ")"
                    + " VALUES (GEN_"
                    + table
                    + ".nextval"
                    + ",?,?,?,?,?,?,?,?,?)";
        }
        // On mysql the text up to and including the first comma is cut from the column list,
        // dropping ID; "ID, DRIVER_ID, ..." becomes " DRIVER_ID, ...", matching nine placeholders,
        // and ID is left to the database.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {

            sql = "INSERT INTO "
                    + table
                    + " ("
                    + getAllFields().substring(
                            getAllFields()
                                    .indexOf(",", 0) + 1)
                    + ")"
                    + " VALUES (?,?,?,?,?,?,?,?,?)";
        }
        try {
            // Placeholders 1 to 9 follow DRIVER_ID through ODOMETER_VALUE in both dialects, so
            // reordering getAllFields means reordering these binds; a null pointTime throws at
            // index 3, is caught below, and makes insert return false.
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, driverId,
                    java.sql.Types.INTEGER);
            statement.setObject(2, vehicleId,
                    java.sql.Types.INTEGER);
            statement.setTimestamp(3, new Timestamp(
                    pointTime.getTime()));
            statement.setObject(4, type.getIdx(),
                    java.sql.Types.INTEGER);
            statement.setObject(5, accuracy, java.sql.Types.INTEGER);
            statement.setObject(6, longitude, java.sql.Types.FLOAT);
            statement.setObject(7, latitude, java.sql.Types.FLOAT);
            statement.setObject(8, heading, java.sql.Types.FLOAT);
            statement.setObject(9, vehicleOdometerValue,
                    java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            // Listeners are notified only after executeUpdate has returned without throwing, so a
            // failed insert sends no event.
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(GNSSPlace.table, Constants.ACTION_TYPE.CREATE));
            return true;
        }
        catch (Exception d) {

            // A lost connection shows the timeout notice instead of a stack trace; every other
            // exception, SQL or not, is only printed, and the method then returns false.
            if (d instanceof CommunicationsException) {
                BddTransport.getInstance().showTimeout();
            }
            else if (d instanceof SQLException) {
                d.printStackTrace();
            }
            else {
                d.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Mise à jour d'un objet
     * 
     * @return boolean
     */
    public boolean update() {
        String sql = "";
        TimsLogger.debug("#GnssPlace.update()");

        // Construction de la requete SQL
        sql = "UPDATE "
                + table
                + " SET "
                + " DRIVER_ID = ?, VEHICLE_ID = ?, POINT_TIME = ?, TYPE = ?, ACCURACY = ?, "
                + "LONGITUDE = ?, LATITUDE = ?, HEADING = ?, ODOMETER_VALUE = ?"
                + " WHERE ID = ?";

        // The nine values bind in the same order as insert, and ID is the tenth placeholder; the
        // row count from executeUpdate is not checked, so an id matching no row still returns true
        // and fires UPDATE.
        try {
            statement = getConnection().prepareStatement(sql);
            // Definition de la requete prepare
            statement.setObject(1, driverId, java.sql.Types.INTEGER);
            statement.setObject(2, vehicleId,
                    java.sql.Types.INTEGER);
            statement.setTimestamp(3, new Timestamp(
                    pointTime.getTime()));
            statement.setObject(4, type.getIdx(), java.sql.Types.INTEGER);
            statement.setObject(5, accuracy, java.sql.Types.INTEGER);
            statement.setObject(6, longitude, java.sql.Types.FLOAT);
            statement.setObject(7, latitude, java.sql.Types.FLOAT);
            statement.setObject(8, heading, java.sql.Types.INTEGER);
            statement.setObject(9, vehicleOdometerValue,
                    java.sql.Types.INTEGER);
            statement.setObject(10, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(GNSSPlace.table, Constants.ACTION_TYPE.UPDATE));
            return true;
        }
        catch (Exception d) {

            // Same error handling as insert: the timeout notice for a lost connection, a printed
            // stack trace otherwise, and false as the result.
            if (d instanceof CommunicationsException) {
                BddTransport.getInstance().showTimeout();
            }
            else if (d instanceof SQLException) {
                d.printStackTrace();
            }
            else {
                d.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds one tab-separated line of the nine non-ID columns in getAllFields order, with TYPE as
     * its idx and POINT_TIME as yyyy-MM-dd HH:mm:ss; driver 5, vehicle 9 and PLACE_DETAIL start
     * "5", "9", the time, then "2".
     */
    public String getSqlString() {

        return driverId + "\t" + vehicleId + "\t"
                + ConversionTime.dateToString(pointTime, "yyyy-MM-dd HH:mm:ss")
                + "\t" + type.getIdx() + "\t" + accuracy + "\t" + longitude
                + "\t" + latitude + "\t" + heading + "\t" + vehicleOdometerValue;
    }

    /**
     * Single source of column order for every SELECT, the Oracle insert, and, minus its first
     * entry, the MySQL insert, which relies on ID staying first.
     */
    private static String getAllFields() {
        return "ID, DRIVER_ID, VEHICLE_ID, POINT_TIME, TYPE, ACCURACY, LONGITUDE, LATITUDE, HEADING, ODOMETER_VALUE";
    }

    /**
     * 
     * Récupère la liste des points GPS d'un conducteur sur periode
     * 
     * @param begin
     *            Date
     * @param end
     *            Date
     * @return ArrayList<GNSSPlace>
     */
    public static ArrayList<GNSSPlace> getGnssDriverPlaces(int driverId,
            Date begin, Date end) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(driverId);
        // Wraps the single driver in a list and delegates to the list overload with the same
        // begin and end.
        return getGnssDriverPlaces(list, begin, end);
    }

    /**
     * 
     * Récupère la liste des points GPS de chaque conducteur sur periode
     * 
     * @param begin
     *            Date
     * @param end
     *            Date
     * @return ArrayList<GNSSPlace>
     */
    public static ArrayList<GNSSPlace> getGnssDriverPlaces(
            List<Integer> driverIds, Date begin, Date end) {
        // The list is created before the query, so callers get an empty or partly filled list,
        // never null, when the query fails part way.
        ArrayList<GNSSPlace> result = new ArrayList<GNSSPlace>();
        String sql = "";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            sql = "SELECT " + getAllFields() + " FROM " + table;
            String restriction = "";
            // Driver ids are written into the SQL text as integers rather than placeholders, so
            // only the dates take parameter indexes; a null or empty list applies no driver
            // filter. Ids [3, 7] give ",3,7", which becomes " AND DRIVER_ID IN (3,7)".
            if (driverIds != null && driverIds.size() != 0) {
                for (int i : driverIds) {
                    restriction += "," + i;
                }
                restriction = " AND DRIVER_ID IN ("
                        + restriction.substring(1) + ")";
            }
            // Every condition starts with " AND ", so the first one can be trimmed the same way
            // whichever filters are present.
            if (begin != null) {
                restriction += " AND POINT_TIME >= ?";
            }
            if (end != null) {
                restriction += " AND POINT_TIME <= ?";
            }
            // substring(5) removes the leading " AND " (five characters); ids [3, 7] plus a begin
            // date give WHERE DRIVER_ID IN (3,7) AND POINT_TIME >= ?.
            if (!restriction.equals("")) {
                sql += " WHERE " + restriction.substring(5);
            }
            // Rows come grouped by driver, each group in ascending time.
            sql += " ORDER BY DRIVER_ID, POINT_TIME";

            stm = getConnection().prepareStatement(sql);
            // Indexes follow the order in which the date conditions were appended: begin takes 1
            // if present, and end takes 2 after begin or 1 alone.
            int i = 1;
            if (begin != null) {
                stm.setTimestamp(i++, new Timestamp(begin.getTime()));
            }
            if (end != null) {
                stm.setTimestamp(i++, new Timestamp(end.getTime()));
            }
            TimsLogger.debug("#GNSSPlace.getGnssDriverPlaces # "
                    + stm.toString());
            rs = stm.executeQuery();

            // Each row is read by column name; TYPE goes through getFromInt, so codes other than 1
            // to 4 become OTHER.
            while (rs.next()) {
                GNSSPlace dst = new GNSSPlace(rs.getInt("ID"),
                        rs.getInt("DRIVER_ID"), rs.getInt("VEHICLE_ID"),
                        rs.getTimestamp("POINT_TIME"),
                        POINT_TYPE.getFromInt(rs.getInt("TYPE")),
                        rs.getInt("ACCURACY"), rs.getFloat("LONGITUDE"),
                        rs.getFloat("LATITUDE"), rs.getInt("HEADING"),
                        rs.getInt("ODOMETER_VALUE"));

                result.add(dst);
            }
            // Closed here on success and again in finally; JDBC treats close on an already closed
            // object as a no-op.
            rs.close();
            stm.close();
            return result;
        }
        catch (Exception ex) {
            // A communication failure prints the trace and shows the timeout notice; other
            // failures log a warning and the SQL at debug level, and the method then returns the
            // list as filled so far.
            if (ex instanceof CommunicationsException) {
                ex.printStackTrace();
                BddTransport.getInstance().showTimeout();
            }
            else {
                TimsLogger.warn("GnssPlace.getGnssPlaces(  )  : " + ex);
                TimsLogger.debug("sql = " + sql);
            }
        }
        finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 
     * Récupère la liste des points GPS de chaque vehicule sur periode
     *
     * @param vehicleIds List<Integer>
     * @param begin Date
     * @param end Date
     * @return ArrayList<GNSSPlace>
     */
    public static ArrayList<GNSSPlace> getGnssVehiclePlaces(
            List<Integer> vehicleIds, Date begin, Date end) {
        // Built like the driver query, with VEHICLE_ID as filter and first sort key; vehicle ids
        // are also written into the text, so only dates are bound.
        ArrayList<GNSSPlace> result = new ArrayList<GNSSPlace>();
        String sql = "";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            sql = "SELECT " + getAllFields() + " FROM " + table;
            String restriction = "";
            if (vehicleIds != null && vehicleIds.size() != 0) {
                for (int i : vehicleIds) {
                    restriction += "," + i;
                }
                // Ids [2, 8] give " AND VEHICLE_ID IN (2,8)"; substring(1) drops the comma ahead
                // of the first id.
                restriction = " AND VEHICLE_ID IN (" + restriction.substring(1) + ")";
            }
            if (begin != null) {
                restriction += " AND POINT_TIME >= ?";
            }
            if (end != null) {
                restriction += " AND POINT_TIME <= ?";
            }
            if (!restriction.equals("")) {
                sql += " WHERE " + restriction.substring(5);
            }
            // Rows come grouped by vehicle, each group in ascending time.
            sql += " ORDER BY VEHICLE_ID, POINT_TIME";

            stm = getConnection().prepareStatement(sql);
            int i = 1;
            if (begin != null) {
                stm.setTimestamp(i++, new Timestamp(begin.getTime()));
            }
            if (end != null) {
                stm.setTimestamp(i++, new Timestamp(end.getTime()));
            }
            // The raw arguments are logged next to the SQL because the ids and dates are not
            // visible as bound values in the text.
            TimsLogger.debug("GNSSPlace.getLastDriverKnown # sql = "
                    + sql + " " + vehicleIds + " " + begin + " " + end);
            rs = stm.executeQuery();

            while (rs.next()) {
                GNSSPlace dst = new GNSSPlace(rs.getInt("ID"),
                        rs.getInt("DRIVER_ID"), rs.getInt("VEHICLE_ID"),
                        rs.getTimestamp("POINT_TIME"),
                        POINT_TYPE.getFromInt(rs.getInt("TYPE")),
                        rs.getInt("ACCURACY"), rs.getFloat("LONGITUDE"),
                        rs.getFloat("LATITUDE"), rs.getInt("HEADING"),
                        rs.getInt("ODOMETER_VALUE"));

                result.add(dst);
            }
            rs.close();
            stm.close();
            return result;
        }
        catch (Exception ex) {
            // Same handling as the driver query: the timeout notice on a lost connection,
            // otherwise a warning, and the partial list is returned.
            if (ex instanceof CommunicationsException) {
                ex.printStackTrace();
                BddTransport.getInstance().showTimeout();
            }
            else {
                TimsLogger.warn("GnssPlace.getGnssPlaces(  )  : " + ex);
                TimsLogger.debug("sql = " + sql);
            }
        }
        finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 
     * Récupère la liste des derniers points GPS de chaque conducteur sur periode
     * 
     * @param agencyId agencyId
     * @param driverId driverId, if 0 : all drivers
     * @param begin Date
     * @param end Date
     * @return ArrayList<GNSSPlace>
     */
    public static ArrayList<GNSSPlace> getLastDriverPosition(int agencyId,
            int driverId, Date begin, Date end) {
        ArrayList<GNSSPlace> result = new ArrayList<GNSSPlace>();
        String sql = "";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            // Conditions go inside the subquery, so the date window decides which point counts as
            // latest: each driver's maximum POINT_TIME within the window, even if a newer point
            // lies outside it.
            String restriction = "";
            if (driverId != 0) {
                restriction += " AND DRIVER_ID = ?";
            }
            if (begin != null) {
                restriction += " AND POINT_TIME >= ?";
            }
            if (end != null) {
                restriction += " AND POINT_TIME <= ?";
            }

            // The subquery yields one (DI, MAX_POINT) pair per driver, and the join returns the
            // full rows at that time; two points of one driver sharing the maximum time both
            // appear. The aliases keep the outer unqualified column names unambiguous.
            sql = "SELECT " + getAllFields() + " FROM "
                    + table
                    + " JOIN (SELECT DRIVER_ID DI, MAX(POINT_TIME) MAX_POINT FROM "
                    + table;
            // DRIVER_ID != 0 leaves out points without a driver, and because this condition always
            // comes first, restriction keeps its leading AND without trimming.
            sql += " WHERE DRIVER_ID != 0 " + restriction;

            sql += " GROUP BY DI) AS MAX_T" +
            		" ON DRIVER_ID = DI AND POINT_TIME = MAX_POINT";

            stm = getConnection().prepareStatement(sql);
            // The bind order mirrors the restriction order: driver, begin, end. Driver 0 with both
            // dates puts begin at 1 and end at 2.
            int i = 1;
            if (driverId != 0) {
                stm.setObject(i++, driverId, java.sql.Types.INTEGER);
            }
            if (begin != null) {
                stm.setTimestamp(i++, new Timestamp(begin.getTime()));
            }
            if (end != null) {
                stm.setTimestamp(i++, new Timestamp(end.getTime()));
            }
            TimsLogger.debug("GNSSPlace.getLastDriverKnown # sql = "
                    + sql);
            rs = stm.executeQuery();

            // The query has no ORDER BY, so the row order is left to the database.
            while (rs.next()) {
                GNSSPlace dst = new GNSSPlace(rs.getInt("ID"),
                        rs.getInt("DRIVER_ID"), rs.getInt("VEHICLE_ID"),
                        rs.getTimestamp("POINT_TIME"),
                        POINT_TYPE.getFromInt(rs.getInt("TYPE")),
                        rs.getInt("ACCURACY"), rs.getFloat("LONGITUDE"),
                        rs.getFloat("LATITUDE"), rs.getInt("HEADING"),
                        rs.getInt("ODOMETER_VALUE"));

                result.add(dst);
            }
            rs.close();
            stm.close();
            return result;
        }
        catch (Exception ex) {
            // A lost connection shows the timeout notice; other failures are logged with the SQL,
            // and the partial list is returned.
            if (ex instanceof CommunicationsException) {
                ex.printStackTrace();
                BddTransport.getInstance().showTimeout();
            }
            else {
                TimsLogger.warn("GnssPlace.getLastDriverKnown(  )  : " + ex);
                TimsLogger.debug("sql = " + sql);
            }
        }
        finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 
     * Récupère la liste des derniers points GPS de chaque vehicule sur periode
     *
     * @param agencyId agencyId, if 0 : all vehicles
     * @param vehicleId vehicleId, if 0 : all vehicles
     * @param begin Date
     * @param end Date
     * @return ArrayList<GNSSPlace>
     */
    public static ArrayList<GNSSPlace> getLastVehiclePosition(int agencyId,
            int vehicleId, Date begin, Date end) {
        ArrayList<GNSSPlace> result = new ArrayList<GNSSPlace>();
        String sql = "";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            String restriction = "";
            // A non-zero agencyId keeps only vehicles whose CLE_VEHICULE row in t_vehicule has
            // that CLE_AGENCE; zero skips this filter.
            if (agencyId != 0) {
                restriction += " AND VEHICLE_ID IN (SELECT CLE_VEHICULE FROM t_vehicule WHERE CLE_AGENCE = ?)";
            }
            if (vehicleId != 0) {
                restriction += " AND VEHICLE_ID = ?";
            }
            if (begin != null) {
                restriction += " AND POINT_TIME >= ?";
            }
            if (end != null) {
                restriction += " AND POINT_TIME <= ?";
            }

            // The same latest-point join as the driver query, grouped by vehicle: a vehicle's
            // latest point inside the window is returned even if a newer one lies outside it.
            sql = "SELECT " + getAllFields() + " FROM "
                    + table
                    + " JOIN (SELECT VEHICLE_ID VI, MAX(POINT_TIME) MAX_POINT FROM "
                    + table;
            // VEHICLE_ID != 0 leaves out points without a vehicle and opens the WHERE, so the
            // appended " AND " conditions need no trimming.
            sql += " WHERE VEHICLE_ID != 0 " + restriction;

            sql += " GROUP BY VI) AS MAX_T" +
                    " ON VEHICLE_ID = VI AND POINT_TIME = MAX_POINT";

            stm = getConnection().prepareStatement(sql);
            // The bind order is agency, vehicle, begin, end, each only if its condition was added;
            // agency 4, vehicle 0 and only a begin date put agency at 1 and begin at 2.
            int i = 1;
            if (agencyId != 0) {
                stm.setObject(i++, agencyId, java.sql.Types.INTEGER);
            }
            if (vehicleId != 0) {
                stm.setObject(i++, vehicleId, java.sql.Types.INTEGER);
            }
            if (begin != null) {
                stm.setTimestamp(i++, new Timestamp(begin.getTime()));
            }
            if (end != null) {
                stm.setTimestamp(i++, new Timestamp(end.getTime()));
            }
            // Each argument is logged separately because the SQL text shows only placeholders.
            TimsLogger.debug("GNSSPlace.getLastVehicleKnown # sql = "
                    + sql);
            TimsLogger.debug("GNSSPlace.getLastVehicleKnown # agencyId = "
                    + agencyId);
            TimsLogger.debug("GNSSPlace.getLastVehicleKnown # vehicleId = "
                    + vehicleId);
            TimsLogger.debug("GNSSPlace.getLastVehicleKnown # begin = "
                    + begin);
            TimsLogger.debug("GNSSPlace.getLastVehicleKnown # end = "
                    + end);
            rs = stm.executeQuery();

            // The query has no ORDER BY, so the row order is left to the database; TYPE codes
            // outside 1 to 4 load as OTHER.
            while (rs.next()) {
                GNSSPlace dst = new GNSSPlace(rs.getInt("ID"),
                        rs.getInt("DRIVER_ID"), rs.getInt("VEHICLE_ID"),
                        rs.getTimestamp("POINT_TIME"),
                        POINT_TYPE.getFromInt(rs.getInt("TYPE")),
                        rs.getInt("ACCURACY"), rs.getFloat("LONGITUDE"),
                        rs.getFloat("LATITUDE"), rs.getInt("HEADING"),
                        rs.getInt("ODOMETER_VALUE"));

                result.add(dst);
            }
            rs.close();
            stm.close();
            return result;
        }
        catch (Exception ex) {
            // A lost connection shows the timeout notice; other failures are logged with the SQL,
            // and whatever rows were read are returned.
            if (ex instanceof CommunicationsException) {
                ex.printStackTrace();
                BddTransport.getInstance().showTimeout();
            }
            else {
                TimsLogger.warn("GnssPlace.getLastVehicleKnown(  )  : " + ex);
                TimsLogger.debug("sql = " + sql);
            }
        }
        finally {
            try {
                if (stm != null) {
                    stm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
