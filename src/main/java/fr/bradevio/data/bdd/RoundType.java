/*
 * Maps one row of the ROUND_TYPE table to a mutable object and caches lists of them in two static
 * vectors. Single rows flow in through loadById or loadByCode, which share genericLoad. They flow
 * out through update, which picks insert or updateValue by whether the id is still 0.
 * compareAndUpdate copies the form values onto the object, builds a translated change trace,
 * saves, and records a Tracking entry. Every write fires a BddEvent naming the table. The static
 * loadList/getList/setList trio fills and resets the shared caches: allList holds all rows and
 * list holds only the non-archived ones.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class RoundType extends MainElement implements MultiBoxItem {

    /**
     * Table name used in every SQL string here, in the insert sequence name on Oracle, and as the
     * source tag of each BddEvent and Tracking entry.
     */
    public static final String table = "ROUND_TYPE";

    /**
     * Lazily filled cache of the non-archived round types, set by getList or replaced wholesale by
     * setList.
     */
    private static Vector<RoundType> list = null;
    // Every round type, archived ones included, as loadList(null) gives it; list keeps the
    // non-archived ones of getList.
    private static Vector<RoundType> allList = null;

    /**
     * Zero means the object has no database row yet; update and compareAndUpdate branch on this
     * value, and insert replaces it with the generated key.
     */
    private int id = 0;
    private String code = null;
    private String description = null;
    private int beginTime = 0;
    private int loadTime = 0;
    private int totalCutTime = 0;
    private int returnTime = 0;
    private int unloadTime = 0;
    private int totalTime = 0;
    private int maxServicePoint = 0;
    private int maxParcel = 0;
    private int avgDeliveryTime = 0;
    private int km = 0;
    /**
     * Not read or written by any query in this class; only its accessors touch it.
     */
    private String beginPlace = null;
    private String endPlace = null;
    private boolean archived = false;

    /**
     * Creates a new instance of RoundType
     */
    public RoundType() {
    	// Default constructor
    }

    /**
     * Builds a fully populated instance, used by loadList for each result row; beginPlace and
     * endPlace stay null.
     */
    public RoundType(int id, String code, String description, int beginTime, int loadTime,
            int totalCutTime, int returnTime, int unloadTime, int totalTime, int maxServicePoint,
            int maxParcel, int avgDeliveryTime, int km, boolean archived) {

        this.id = id;
        this.code = code;
        this.description = description;
        this.beginTime = beginTime;
        this.loadTime = loadTime;
        this.totalCutTime = totalCutTime;
        this.returnTime = returnTime;
        this.unloadTime = unloadTime;
        this.totalTime = totalTime;
        this.maxServicePoint = maxServicePoint;
        this.maxParcel = maxParcel;
        this.avgDeliveryTime = avgDeliveryTime;
        this.km = km;
        this.archived = archived;
    }

    /**
     * Returns the round code, so the text is null until a code has been set or loaded.
     */
    public String toString() {
        return getCode();
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getLoadTime() {
        return this.loadTime;
    }

    public void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    public int getTotalCutTime() {
        return this.totalCutTime;
    }

    public void setTotalCutTime(int totalCutTime) {
        this.totalCutTime = totalCutTime;
    }

    public int getReturnTime() {
        return this.returnTime;
    }

    public void setReturnTime(int returnTime) {
        this.returnTime = returnTime;
    }

    public int getUnloadTime() {
        return this.unloadTime;
    }

    public void setUnloadTime(int unloadTime) {
        this.unloadTime = unloadTime;
    }

    public int getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getMaxServicePoint() {
        return this.maxServicePoint;
    }

    public void setMaxServicePoint(int maxServicePoint) {
        this.maxServicePoint = maxServicePoint;
    }

    public int getMaxParcel() {
        return this.maxParcel;
    }

    public void setMaxParcel(int maxParcel) {
        this.maxParcel = maxParcel;
    }

    public int getAvgDeliveryTime() {
        return this.avgDeliveryTime;
    }

    public void setAvgDeliveryTime(int avgDeliveryTime) {
        this.avgDeliveryTime = avgDeliveryTime;
    }

    public int getKm() {
        return this.km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public String getBeginPlace() {
        return this.beginPlace;
    }

    public void setBeginPlace(String beginPlace) {
        this.beginPlace = beginPlace;
    }

    public String getEndPlace() {
        return this.endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isArchived() {
        return this.archived;
    }

    /**
     * Chooses insert for an unsaved object (id 0) and updateValue otherwise. Returns the chosen
     * method's success flag, so false means the statement failed or the connection timed out.
     */
    public boolean update() {
        if (this.id == 0) {
            return insert();
        }

        return updateValue();
    }

    /**
     * The int id is appended directly to the SQL; genericLoad then copies the matching row, if
     * any, into this object.
     */
    public boolean loadById(int roundId) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + roundId;
        return genericLoad(sql);
    }

    public boolean loadByCode(String code) {
        // The code is bound as a query parameter
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ROUND_CODE=?";
        // Passes the code as the single positional parameter that genericLoad binds with
        // setObject.
        return genericLoad(sql, new Object[] { code });
    }

    /**
     * Public entry point for callers holding a full SELECT string with no placeholders; it runs
     * with an empty parameter array.
     */
    public boolean genericLoad(String sql) {
        return genericLoad(sql, new Object[0]);
    }

    /**
     * Binds each params entry to the placeholder at index i + 1, because JDBC parameters are
     * 1-based, runs the query and copies each row's columns into this object's fields. With
     * several rows the last one wins. With none, the fields keep their previous values and false
     * is returned. The SQL must select every column named in getAllFields, since each is read by
     * name.
     */
    private boolean genericLoad(String sql, Object... params) {
        boolean toReturn = false;

        ResultSet rs = null;
        PreparedStatement statement = null;
        try {
            statement = getConnection().prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            rs = statement.executeQuery();
            // toReturn turns true as soon as one row is read. Fields are overwritten row by row.
            while (rs.next()) {
                this.id = rs.getInt("ID");
                this.code = rs.getString("ROUND_CODE");
                this.description = rs.getString("DESCRIPTION");
                this.beginTime = rs.getInt("BEGIN_TIME");
                this.loadTime = rs.getInt("LOAD_TIME");
                this.totalCutTime = rs.getInt("TOTAL_CUT_TIME");
                this.returnTime = rs.getInt("RETURN_TIME");
                this.unloadTime = rs.getInt("UNLOAD_TIME");
                this.totalTime = rs.getInt("TOTAL_TIME");
                this.maxServicePoint = rs.getInt("MAX_SERVICE_POINT");
                this.maxParcel = rs.getInt("MAX_PARCEL");
                this.avgDeliveryTime = rs.getInt("AVG_DELIVERY_TIME");
                this.km = rs.getInt("KM");
                this.archived = rs.getBoolean("ARCHIVED");

                toReturn = true;
            }
        }

        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex) {
            TimsLogger.warn("#RoundType.genericLoad() # : " + ex);
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Writes a new row and, on success, stores the generated key in id and fires a CREATE event.
     * The ARCHIVED column is always inserted as 0, whatever the archived field holds. The 12
     * placeholders are bound in getAllFields order from ROUND_CODE to KM.
     */
    public boolean insert() {
        boolean result = false;

        String sql = "";
        // The SGBDR system property selects the SQL dialect and defaults to mysql. On Oracle all
        // 14 columns are listed and the ID comes from the GEN_ROUND_TYPE sequence's nextval.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_" + table + ".nextval,"
                    + "?,?,?,?,?,?,?,?,?,?,?,?,0)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // MySQL lets the database assign the ID. Cutting getAllFields after its first comma
            // drops "ID", leaving 13 columns for 12 placeholders plus the literal 0 for ARCHIVED.
            sql = "INSERT INTO " + table + " ("
                    + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,0)";
        }

        try {
            // Asking for the "ID" column as a generated key makes getGeneratedKeys return the new
            // id under either dialect.
            statement = getConnection().prepareStatement(sql, new String[] { "ID" });

            statement.setObject(1, this.code, java.sql.Types.VARCHAR);
            statement.setObject(2, this.description, java.sql.Types.VARCHAR);
            statement.setObject(3, this.beginTime, java.sql.Types.INTEGER);
            statement.setObject(4, this.loadTime, java.sql.Types.INTEGER);
            statement.setObject(5, this.totalCutTime, java.sql.Types.INTEGER);
            statement.setObject(6, this.returnTime, java.sql.Types.INTEGER);
            statement.setObject(7, this.unloadTime, java.sql.Types.INTEGER);
            statement.setObject(8, this.totalTime, java.sql.Types.INTEGER);
            statement.setObject(9, this.maxServicePoint, java.sql.Types.INTEGER);
            statement.setObject(10, this.maxParcel, java.sql.Types.INTEGER);
            statement.setObject(11, this.avgDeliveryTime, java.sql.Types.INTEGER);
            statement.setObject(12, this.km, java.sql.Types.INTEGER);

            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            // If no key comes back, id stays 0 while result still becomes true, so a later update
            // would insert again.
            if (keys.next()) {
                this.id = keys.getInt(1);
            }
            keys.close();
            result = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));

        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Rewrites every stored column of the row whose ID equals this.id and fires an UPDATE event
     * when the statement succeeds. The placeholders follow the SET clause order, not getAllFields:
     * MAX_SERVICE_POINT and MAX_PARCEL sit at 3 and 4, before the times. Any change to the column
     * list must keep both in step.
     */
    public boolean updateValue() {
        boolean result = false;

        String sql = "" + "UPDATE " + table + " SET " + "ROUND_CODE=? ,DESCRIPTION=? ,"
                + "MAX_SERVICE_POINT=? ,MAX_PARCEL=? ,BEGIN_TIME=? ,LOAD_TIME=? ,TOTAL_CUT_TIME=? ,"
                + "RETURN_TIME=? ,UNLOAD_TIME=? ,TOTAL_TIME=? ,AVG_DELIVERY_TIME=? ,KM=?, " + "ARCHIVED=? "
                + "WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);

            statement.setObject(1, this.code, java.sql.Types.VARCHAR);
            statement.setObject(2, this.description, java.sql.Types.VARCHAR);
            statement.setObject(3, this.maxServicePoint, java.sql.Types.INTEGER);
            statement.setObject(4, this.maxParcel, java.sql.Types.INTEGER);
            statement.setObject(5, this.beginTime, java.sql.Types.INTEGER);
            statement.setObject(6, this.loadTime, java.sql.Types.INTEGER);
            statement.setObject(7, this.totalCutTime, java.sql.Types.INTEGER);
            statement.setObject(8, this.returnTime, java.sql.Types.INTEGER);
            statement.setObject(9, this.unloadTime, java.sql.Types.INTEGER);
            statement.setObject(10, this.totalTime, java.sql.Types.INTEGER);
            statement.setObject(11, this.avgDeliveryTime, java.sql.Types.INTEGER);
            statement.setObject(12, this.km, java.sql.Types.INTEGER);
            // The boolean is sent as the integer 1 or 0 to suit the ARCHIVED column.
            statement.setObject(13, this.archived ? 1 : 0, java.sql.Types.INTEGER);
            statement.setObject(14, this.id, java.sql.Types.INTEGER);

            statement.executeUpdate();
            statement.close();
            result = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));

        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes the row whose ID equals this.id and fires a DELETE event. The object itself keeps
     * its fields and id, and it is not removed from the static caches.
     */
    public boolean delete() {
        boolean result = false;

        String sql = "DELETE FROM " + table + " WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);

            statement.setObject(1, this.id, java.sql.Types.INTEGER);

            statement.executeUpdate();
            statement.close();
            result = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));

        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Applies edited values to this object and persists them, recording who changed what. For a
     * new object (id 0), every field is set, a Tracking entry naming only the code is inserted,
     * and the result of insert is returned. The Tracking entry is written before insert runs, so
     * it exists even if the insert fails. For a stored object, each differing field is set and
     * appended to tracer as "label 'old' => 'new'". beginPlace and endPlace are not handled.
     */
    public boolean compareAndUpdate(String code, String description, int beginTime, int loadTime,
            int totalCutTime, int returnTime, int unloadTime, int totalTime, int maxServicePoint,
            int maxParcel, int avgDeliveryTime, int km, boolean archived) {

        TimsLogger.debug("#RoundType.compareAndUpdate# " + toString());

        // Header of the change trace. The id appears twice, once from the field and once from
        // getId, and the same text is rebuilt later to detect whether any line was appended.
        String tracer = LanguageTranslator.getString("generics.round") + " n° " + id + " ("
                + getId() + ") \n";

        if (this.id == 0) {
            setCode(code);
            setDescription(description);
            setBeginTime(beginTime);
            setLoadTime(loadTime);
            setReturnTime(returnTime);
            setUnloadTime(unloadTime);
            setTotalTime(totalTime);
            setTotalCutTime(totalCutTime);
            setMaxServicePoint(maxServicePoint);
            setMaxParcel(maxParcel);
            setAvgDeliveryTime(avgDeliveryTime);
            setKm(km);
            setArchived(archived);

            tracer = LanguageTranslator.getString("generics.round") + "\n"
                    + LanguageTranslator.getString("generics.code") + " => " + this.code;

            (new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(),
                    tracer)).insert();

            return insert();
        }
        else {
            // Strings go through Fonctions.fieldChange while the numbers and the boolean use plain
            // !=. Each check logs the old value before the setter replaces it.
            if (Fonctions.fieldChange(code, this.code)) {
                tracer += LanguageTranslator.getString("generics.code") + " '" + this.code
                        + "' => '" + code + "'" + "\n";
                setCode(code);
            }
            if (Fonctions.fieldChange(description, this.description)) {
                tracer += LanguageTranslator.getString("generics.description") + " '"
                        + this.description + "' => '" + description + "'" + "\n";
                setDescription(description);
            }
            if (beginTime != this.beginTime) {
                tracer += LanguageTranslator.getString("round.beginTime") + " '" + this.beginTime
                        + "' => '" + beginTime + "'" + "\n";
                setBeginTime(beginTime);
            }
            if (loadTime != this.loadTime) {
                tracer += LanguageTranslator.getString("round.loadDuration") + " '" + this.loadTime
                        + "' => '" + loadTime + "'" + "\n";
                setLoadTime(loadTime);
            }
            if (totalCutTime != this.totalCutTime) {
                tracer += LanguageTranslator.getString("round.totalCutTime") + " '"
                        + this.totalCutTime + "' => '" + totalCutTime + "'" + "\n";
                setTotalCutTime(totalCutTime);
            }
            if (returnTime != this.returnTime) {
                tracer += LanguageTranslator.getString("round.returnTime") + " '" + this.returnTime
                        + "' => '" + returnTime + "'" + "\n";
                setReturnTime(returnTime);
            }
            if (unloadTime != this.unloadTime) {
                tracer += LanguageTranslator.getString("round.unloadDuration") + " '"
                        + this.unloadTime + "' => '" + unloadTime + "'" + "\n";
                setUnloadTime(unloadTime);
            }
            if (totalTime != this.totalTime) {
                tracer += LanguageTranslator.getString("round.totalTime") + " '" + this.totalTime
                        + "' => '" + totalTime + "'" + "\n";
                setTotalTime(totalTime);
            }
            if (maxServicePoint != this.maxServicePoint) {
                tracer += LanguageTranslator.getString("round.maxServicePoint") + " '"
                        + this.maxServicePoint + "' => '" + maxServicePoint + "'" + "\n";
                setMaxServicePoint(maxServicePoint);
            }
            if (maxParcel != this.maxParcel) {
                tracer += LanguageTranslator.getString("round.maxParcel") + " '" + this.maxParcel
                        + "' => '" + maxParcel + "'" + "\n";
                setMaxParcel(maxParcel);
            }
            if (avgDeliveryTime != this.avgDeliveryTime) {
                tracer += LanguageTranslator.getString("round.avgDeliveryTime") + " '"
                        + this.avgDeliveryTime + "' => '" + avgDeliveryTime + "'" + "\n";
                setAvgDeliveryTime(avgDeliveryTime);
            }
            if (km != this.km) {
                tracer += LanguageTranslator.getString("generics.km") + " '" + this.km + "' => '"
                        + km + "'" + "\n";
                setKm(km);
            }
            if (archived != this.archived) {
                tracer += LanguageTranslator.getString("generics.archived") + " '" + this.archived
                        + "' => '" + archived + "'" + "\n";
                setArchived(archived);
            }

            // Tracer equal to its bare header means no field differed, so nothing is written and
            // true is returned. For example, changing only km from 120 to 135 appends "km '120' =>
            // '135'", which triggers updateValue and then a Tracking entry. That entry is inserted
            // only if the update succeeds.
            if (!tracer.equals(LanguageTranslator.getString("generics.round") + " n° " + id + " ("
                    + getId() + ") \n")) {
                TimsLogger.debug("#RoundType.compareAndUpdate# changes : " + tracer);
                if (updateValue()) {
                    (new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2,
                            new Date(), tracer)).insert();
                    return true;
                }
                return false;
            }
            TimsLogger.debug("#RoundType# no changes");
            return true;
        }
    }

    /**
     * Column list shared by the SELECTs and the Oracle insert. ID must stay first, because the
     * MySQL insert strips everything up to the first comma.
     */
    private static String getAllFields() {
        return "ID, ROUND_CODE, DESCRIPTION, BEGIN_TIME, LOAD_TIME, TOTAL_CUT_TIME, RETURN_TIME, UNLOAD_TIME, TOTAL_TIME, MAX_SERVICE_POINT, MAX_PARCEL, AVG_DELIVERY_TIME, KM, ARCHIVED";
    }

    /**
     * Runs a SELECT over the table and builds a RoundType per row. A null filter means the full
     * table: its result is cached in allList, and later null calls return that same Vector without
     * a query. Filtered calls always query and are never cached.
     */
    public static Vector<RoundType> loadList(String filters) {
        Vector<RoundType> toReturn = new Vector<RoundType>();

        // The cached Vector is shared, so changes a caller makes to it are seen by every later
        // loadList(null) and getRoundType(null, id).
        if (filters == null && allList != null) {
            return allList;
        }

        ResultSet rs = null;
        Statement stm = null;

        String sql = "SELECT " + getAllFields() + " FROM " + table;

        // Filters start with an "AND" keyword, which is stripped here
        if (filters != null && !filters.equals("")) {
            // substring(4) drops the first four characters. "AND ARCHIVED = 0" becomes "ARCHIVED =
            // 0", and " AND ID IN (3,7)" becomes " ID IN (3,7)". An empty filter adds no WHERE
            // clause and returns every row, uncached.
            sql += " WHERE " + filters.substring(4);
        }

        try {
            // Times the query for the performance scanner. The %s in the message is left for
            // PerformanceScanner to fill.
            Transport.ps.startOperation();
            stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête type de tournées", "#"
                    + RoundType.class.getSimpleName() + ".loadList() => %s# sql = " + sql, 1);

            while (rs.next()) {
                toReturn.add(new RoundType(rs.getInt("ID"), rs.getString("ROUND_CODE"), rs
                        .getString("DESCRIPTION"), rs.getInt("BEGIN_TIME"),
                        rs.getInt("LOAD_TIME"), rs.getInt("TOTAL_CUT_TIME"),
                        rs.getInt("RETURN_TIME"), rs.getInt("UNLOAD_TIME"),
                        rs.getInt("TOTAL_TIME"), rs.getInt("MAX_SERVICE_POINT"),
                        rs.getInt("MAX_PARCEL"), rs.getInt("AVG_DELIVERY_TIME"),
                        rs.getInt("KM"), rs.getBoolean("ARCHIVED")));
            }
        }
        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex) {
            TimsLogger.warn(RoundType.class.getSimpleName() + ".loadList()  : " + ex);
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
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        // Cached even when the query failed, so an empty result from a timeout is returned by
        // later null calls until setList clears allList.
        if (filters == null) {
            allList = toReturn;
        }

        return toReturn;
    }

    /**
     * Turns the ids into an IN filter with a leading " AND " so loadList can strip it. For
     * example, [3, 7] gives " AND ID IN (3,7)". An empty vector leaves filters as "", which makes
     * loadList return the whole table. A null vector throws in the for-each loop.
     */
    public static Vector<RoundType> loadListById(Vector<Integer> roundTypeIdList) {
        String filters = "";

        for (int x : roundTypeIdList) {
            filters += "," + x;
        }

        if (filters != "") {
            filters = " AND ID IN (" + filters.substring(1) + ")";
        }

        return loadList(filters);
    }

    /**
     * Linear search by id in the given vector. Passing null falls back to the cached full list,
     * archived rows included. Returns null when no element has that id.
     */
    public static RoundType getRoundType(Vector<RoundType> roundTypes, int roundId) {
        if (roundTypes == null) {
            roundTypes = loadList(null);
        }

        for (RoundType rt : roundTypes) {
            if (rt.getId() == roundId) {
                return rt;
            }
        }
        return null;
    }

    /**
     * Replaces the non-archived cache and drops allList, so the next loadList(null) queries the
     * table again instead of serving the old full list.
     */
    public static void setList(Vector<RoundType> list) {
        RoundType.list = list;
        RoundType.allList = null;
    }

    /**
     * Fills list on first use with only the rows where ARCHIVED = 0. It is not refreshed by
     * insert, updateValue or delete; only setList replaces it.
     */
    public static Vector<RoundType> getList() {
        if (list == null) {
            list = RoundType.loadList("AND ARCHIVED = 0");
        }
        return list;
    }
}
