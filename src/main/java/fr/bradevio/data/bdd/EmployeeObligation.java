/*
 * Maps one row of the EMPLOYEE_OBLIGATION table onto an object and reads and writes it over JDBC,
 * with static loaders that build lists of such objects. Writes go through update(), which chooses
 * between insert() and updateValue() by whether id is still 0. After an insert, update or delete,
 * a BddEvent is fired on the BddTransport singleton so listeners learn the table changed.
 * compareAndUpdate() and delete() also write a Tracking row describing the change. A connection
 * timeout is always reported through BddTransport.showTimeout(), while other SQL errors are logged
 * or printed and turned into a false or empty result.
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
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class EmployeeObligation extends MainElement implements Cloneable {

    /**
     * Table name used to build the SQL strings and to label the BddEvent fired after each write.
     */
    public static final String table = "EMPLOYEE_OBLIGATION";
    /**
     * State codes stored in the STATE column and turned into labels by getStatusLibelle().
     */
    public static final int DONE = 0; // fait
    public static final int SCHEDULED = 1; // programmée
    public static final int CANCELLED = 2; // annulée
    public static final int SUGGESTED = 3; // suggérée
    public static final int SUGGESTED_AND_LATE = 4; // suggérée, date dépassée

    /**
     * An id of 0 marks an object with no database row yet: update() and compareAndUpdate() both
     * test it to decide between inserting and updating.
     */
    private int id = 0;
    private int typeId = 0;
    private int driverId = 0;
    private Date day = null;
    private Date expiration = null;
    private int length = 0;
    private String place = null;
    private String comment = null;
    private float cost = 0;
    private String attachment = null;
    /**
     * A new object starts as SCHEDULED, not DONE, unless a load or setter changes it.
     */
    private int state = SCHEDULED;

    public EmployeeObligation() {
        super();
    }

    @Override
    public EmployeeObligation clone() throws CloneNotSupportedException {
        return (EmployeeObligation) super.clone();
    }

    @Override
    public String toString() {
        // Prints every field except length, under the label "Intervention".
        return ("Intervention id " + id + " : {typeId = " + typeId + "} {driverId = " + driverId + "}"
                + " {day = " + day + "} {expiration = " + expiration + "} {place = " + place + "} {comment = " + comment + "}{cost = " + cost + "} {state = " + state + "} {attachment = " + attachment + "}");
    }

    public EmployeeObligation(int id, int typeId, int driverId, Date day, Date expiration, int length, String place, String comment, float cost, int state, String attachment) {
        super();
        this.id = id;
        this.typeId = typeId;
        this.driverId = driverId;
        this.day = day;
        this.expiration = expiration;
        this.length = length;
        this.place = place;
        this.comment = comment;
        this.cost = cost;
        this.state = state;
        this.attachment = attachment;
    }

    /**
     * Runs no query and leaves every field unchanged: it always returns false.
     */
    public boolean loadByDay(java.util.Date day, int driverId) {
        return false;
    }

    //table du load : EMPLOYEE_OBLIGATION

    public boolean loadById(int cle) {
        // The key is an int concatenated into the SQL text, so only a number can reach the query.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Runs any SELECT whose columns match getAllFields() and copies the row into this object. If
     * several rows come back, each overwrites the fields and the last one wins. If none come back,
     * the fields keep their old values and false is returned.
     */
    public boolean genericLoad(String sql) {
        ResultSet rs = null;
        boolean toReturn = false;

        Statement statement = null;

        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#EmployeeObligation.genericLoad# sql " + sql);
            while (rs.next()) {
                TimsLogger.debug("#EmployeeObligation.genericLoad# Found id " + rs.getInt("ID"));

                this.id = rs.getInt("ID");
                this.typeId = rs.getInt("TYPE_ID");
                this.driverId = rs.getInt("DRIVER_ID");
                this.day = rs.getDate("DAY");
                this.expiration = rs.getDate("EXPIRATION");
                this.length = rs.getInt("LENGTH");
                this.place = rs.getString("PLACE");
                this.comment = rs.getString("COMM");
                this.cost = rs.getFloat("COST");
                this.state = rs.getInt("STATE");
                this.attachment = rs.getString("ATTACHMENT");
                toReturn = true;

            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#EmployeeObligation.genericLoad() # : " + ex);
        } finally {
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
     * Single entry point for saving: an object never saved (id 0) is inserted, any other is
     * updated by its id.
     */
    public boolean update() {
        if (this.id == 0) {
            return insert();
        }
        return updateValue();
    }

    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#EmployeeObligation.insert()#");
        try {
            // The SGBDR system property picks the SQL dialect, with mysql as the default when it
            // is unset.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                // On Oracle the ID comes from the GEN_EMPLOYEE_OBLIGATION sequence inside the
                // statement, so the ten placeholders line up with TYPE_ID through ATTACHMENT just
                // as on MySQL.
                sql = "INSERT INTO EMPLOYEE_OBLIGATION (" + getAllFields() + ")"
                        + " VALUES (GEN_EMPLOYEE_OBLIGATION.nextval,?,?,?,?,?,?,?,?,?,?)";
                statement = getConnection().prepareStatement(sql);
            }
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                // Drops ID and the comma after it from the column list, so MySQL assigns the key
                // itself: "ID, TYPE_ID, ..." becomes " TYPE_ID, DRIVER_ID, ...", ten columns for
                // ten placeholders.
                sql = "INSERT INTO EMPLOYEE_OBLIGATION (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?)";
                statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            }
            statement.setObject(1, this.typeId, Types.INTEGER);
            statement.setObject(2, this.driverId, Types.INTEGER);
            // day must be set: a null day throws a NullPointerException here, which no catch in
            // this method handles. expiration, on the other hand, may be null and is stored as SQL
            // NULL.
            statement.setDate(3, new java.sql.Date(this.day.getTime()));
            statement.setDate(4, (this.expiration == null ? null : new java.sql.Date(this.expiration.getTime())));
            statement.setObject(5, this.length, Types.INTEGER);
            statement.setObject(6, this.place, Types.VARCHAR);
            statement.setObject(7, this.comment, Types.VARCHAR);
            statement.setObject(8, this.cost, Types.FLOAT);
            statement.setObject(9, this.state, Types.INTEGER);
            statement.setObject(10, this.attachment, Types.VARCHAR);
            statement.executeUpdate();
            // Only the MySQL statement was prepared with RETURN_GENERATED_KEYS, so only there is
            // the new key read back into id.
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                try {
                    ResultSet rs = statement.getGeneratedKeys();
                    if (!rs.next()) {
                        TimsLogger.debug("#EmployeeObligation.insert# no auto generated key availaible");
                    } else {
                        TimsLogger.debug("#EmployeeObligation.insert# auto generated key value = " + rs.getInt(1));
                        this.id = rs.getInt(1);
                    }
                    rs.close();
                } catch (Exception ex) {
                    TimsLogger.warn("#EmployeeObligation.insert# unable to retrieve auto generated key");
                    if (Transport.debug >= 1) {
                        ex.printStackTrace();
                    }
                }

            }

            // si la clé générée n'a pas été récupérée, on la recherche avec loadId()
            if (this.id == 0) {
                // On Oracle, and on MySQL when no key came back, id is recovered as the highest ID
                // stored for this driver.
                if (loadId()) {
                    TimsLogger.debug("#EmployeeObligation.insert# generated key value = " + this.id);
                } else {
                    TimsLogger.debug("#EmployeeObligation.insert# no generated key availaible");
                }
            }

            // The event fires and true is returned even if no id could be recovered.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    /**
     * ** ATTENTION ID GENERE AUTO SI MYSQL --------------------------------
     */
    public boolean loadId() {
        boolean retour = false;
        ResultSet rs = null;
        String sql = "SELECT MAX(ID) AS ID FROM EMPLOYEE_OBLIGATION WHERE DRIVER_ID = ?";
        PreparedStatement statement = null;
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.driverId, Types.INTEGER);
            rs = statement.executeQuery();
            while (rs.next()) {
                this.id = rs.getInt("ID");
                TimsLogger.debug("#EmployeeObligation.loadId# id found " + rs.getInt("ID"));
            }
            retour = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("EmployeeObligation.loadId()# exception sql = " + sql);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
        }
        return retour;
    }

    /**
     * Rewrites every column of the row whose ID equals this.id. The eleventh placeholder is the
     * WHERE key, so the ten value bindings keep the same order as in insert(). Like insert(), it
     * needs a non-null day.
     */
    public boolean updateValue() {
        boolean toReturn = false;
        String sql = "UPDATE EMPLOYEE_OBLIGATION SET "
                + " TYPE_ID=? , DRIVER_ID=? , DAY=? , EXPIRATION=? , LENGTH=? , PLACE=? , COMM=? , COST=?,  STATE=?,  ATTACHMENT=? "
                + " WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.typeId, Types.INTEGER);
            statement.setObject(2, this.driverId, Types.INTEGER);
            statement.setDate(3, new java.sql.Date(this.day.getTime()));
            statement.setDate(4, (this.expiration == null ? null : new java.sql.Date(this.expiration.getTime())));
            statement.setObject(5, this.length, Types.INTEGER);
            statement.setObject(6, this.place, Types.VARCHAR);
            statement.setObject(7, this.comment, Types.VARCHAR);
            statement.setObject(8, this.cost, Types.FLOAT);
            statement.setObject(9, this.state, Types.INTEGER);
            statement.setObject(10, this.attachment, Types.VARCHAR);
            statement.setObject(11, this.id, Types.INTEGER);
            statement.executeUpdate();
            toReturn = true;
            // The update event fires only after executeUpdate returns; an SQL error skips it and
            // returns false.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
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

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getDriverId() {
        return driverId;
    }

    /**
     * The parameter is called vehicleId but the value is stored as driverId.
     */
    public void setDriverId(int vehicleId) {
        this.driverId = vehicleId;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * Copies the given values onto this object and saves them, building a translated text of what
     * changed for the Tracking table. A new object (id 0) is inserted; an existing one is only
     * updated when at least one field differs.
     */
    public boolean compareAndUpdate(int typeId, int vehicleId, Date day, Date expiration, int length, String place, String comment, float cost, int state, String attachment) {
        TimsLogger.debug("#Intervention.compareAndUpdate# " + this.toString());
        // Header of the change text. It shows the id twice, once from the field and once from
        // getId(), and is rebuilt further down to find out whether any change line was added.
        String tracer = LanguageTranslator.getString("generics.employeeObligation") + " n° " + this.id + " (" + this.getId() + ") \n";

        // Creation path: all values are taken as they are, and a Tracking row with action code 0
        // and record 0 is written before insert() runs, so it is stored whatever insert() returns.
        if (this.id == 0) {
            this.setTypeId(typeId);
            this.setDriverId(vehicleId);
            this.setDay(day);
            this.setExpiration(expiration);
            this.setLength(length);
            this.setPlace(place);
            this.setComment(comment);
            this.setCost(cost);
            this.setState(state);
            this.setAttachment(attachment);

            tracer = LanguageTranslator.getString("generics.employeeObligation") + "\n"
                    + LanguageTranslator.getString("employeeObligation.type") + " => " + this.typeId
                    + LanguageTranslator.getString("generics.driver") + " => " + this.driverId
                    + LanguageTranslator.getString("generics.date") + " => " + this.day;
            Tracking t = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "EMPLOYEE_OBLIGATION", 0, new Date(), tracer);
            t.insert();
            return this.insert();
        }
        // Ints and the float cost are compared with !=. Dates and strings are compared through
        // Fonctions.fieldChange. Each difference adds one "label 'old' => 'new'" line; for
        // example, typeId 3 replaced by 5 adds "type '3' => '5'" and sets typeId to 5.
        if (typeId != this.typeId) {
            tracer += LanguageTranslator.getString("employeeObligation.type") + " '" + this.typeId + "' => '" + typeId + "'\n";
            this.setTypeId(typeId);
        }
        if (vehicleId != this.driverId) {
            tracer += LanguageTranslator.getString("generics.driver") + " '" + this.driverId + "' => '" + vehicleId + "'\n";
            this.setDriverId(vehicleId);
        }
        if (Fonctions.fieldChange(day, this.day)) {
            tracer += LanguageTranslator.getString("generics.date") + " '" + this.day + "' => '" + day + "'\n";
            this.setDay(day);
        }
        if (Fonctions.fieldChange(expiration, this.expiration)) {
            tracer += LanguageTranslator.getString("generics.expiration") + " '" + this.expiration + "' => '" + expiration + "'\n";
            this.setExpiration(expiration);
        }
        if (length != this.length) {
            tracer += LanguageTranslator.getString("generics.length") + " '" + this.length + "' => '" + length + "'\n";
            this.setLength(length);
        }
        if (Fonctions.fieldChange(place, this.place)) {
            tracer += LanguageTranslator.getString("generics.place") + " '" + this.place + "' => '" + place + "'\n";
            this.setPlace(place);
        }
        if (Fonctions.fieldChange(comment, this.comment)) {
            tracer += LanguageTranslator.getString("generics.comment") + " '" + this.comment + "' => '" + comment + "'\n";
            this.setComment(comment);
        }
        if (cost != this.cost) {
            tracer += LanguageTranslator.getString("generics.cost") + " '" + this.cost + "' => '" + cost + "'\n";
            this.setCost(cost);
        }
        if (state != this.state) {
            tracer += LanguageTranslator.getString("generics.state") + " '" + this.state + "' => '" + state + "'\n";
            this.setState(state);
        }
        if (Fonctions.fieldChange(attachment, this.attachment)) {
            tracer += LanguageTranslator.getString("generics.attachmentAcronym") + " '" + this.attachment + "' => '" + attachment + "'\n";
            this.setAttachment(attachment);
        }

        // id is not changed by this method, so the rebuilt header equals tracer exactly when no
        // change line was added. In that case nothing is written and true is returned.
        if (!tracer.equals(LanguageTranslator.getString("generics.employeeObligation") + " n° " + this.id + " (" + this.getId() + ") \n")) {
            if (this.updateValue()) {
                // Action code 2 goes with an update; the change text is only stored when
                // updateValue() succeeded.
                Tracking t = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "EMPLOYEE_OBLIGATION", 2, new Date(), tracer);
                t.insert();
                return true;
            }
            return false;
        }
        TimsLogger.debug("#EmployeeObligation# no changes");
        return true;
    }

    /**
     * Deletes the row matching this.id and writes a Tracking row with action code 1 that records
     * its id, date, driver and type. Then it fires the delete event. The object's fields stay as
     * they were, id included.
     */
    public boolean delete() {
        boolean toReturn = false;
        String sql = "DELETE FROM EMPLOYEE_OBLIGATION WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "EMPLOYEE_OBLIGATION", 1, new Date(), LanguageTranslator.getString("generics.obligation") + " n° " + this.id
                    + " => date " + this.getDay()
                    + " driver " + this.getDriverId()
                    + " type " + this.getTypeId()).insert();

            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
            }
        }
        return toReturn;
    }

    /**
     * Maps a state code to its translated label. SUGGESTED_AND_LATE, like any code not listed,
     * gets the "unknown" label.
     */
    public static String getStatusLibelle(int state) {
        if (state == DONE) {
            return LanguageTranslator.getString("generics.done");
        }
        if (state == SCHEDULED) {
            return LanguageTranslator.getString("generics.scheduled");
        }
        if (state == CANCELLED) {
            return LanguageTranslator.getString("generics.cancelled");
        }
        if (state == SUGGESTED) {
            return LanguageTranslator.getString("generics.suggested");
        }
        return LanguageTranslator.getString("generics.unknown");
    }

    /**
     * Column order shared by every SELECT and by insert(): the MySQL insert relies on ID being
     * first.
     */
    private static String getAllFields() {
        return "ID, TYPE_ID, DRIVER_ID, DAY, EXPIRATION, LENGTH, PLACE, COMM, COST, STATE, ATTACHMENT";
    }

    /**
     * Lists the obligations whose type is not archived, with optional filters. A 0 agency or
     * driver and a null begin or end mean that filter is not applied. Rows come sorted by driver,
     * then type, then day.
     */
    public static Vector<EmployeeObligation> loadList(int agencyId, int driverId, String begin, String end) {
        Vector<EmployeeObligation> liste = new Vector<EmployeeObligation>();
        String sql = "SELECT " + getAllFields() + " FROM " + table;
        // The archived-type filter is always present, so the WHERE clause is never empty and each
        // later filter can start with AND.
        String restriction = " TYPE_ID IN (SELECT ID FROM EMPLOYEE_OBLIGATION_TYPE WHERE ARCHIVED = 0)";
        if (agencyId != 0) {
            restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = " + agencyId + ")";
        }
        if (driverId != 0) {
            restriction += " AND DRIVER_ID = " + driverId;
        }
        if (begin != null) {
            // The dates are bound as strings, so their text must be in a form the database accepts
            // for comparison with DAY.
            restriction += " AND DAY >= ?";
        }
        if (end != null) {
            restriction += " AND DAY <= ?";
        }

        sql += " WHERE " + restriction;
        sql += " ORDER BY DRIVER_ID, TYPE_ID, DAY";

        try {
            Transport.ps.startOperation();
            ResultSet rs = null;
            PreparedStatement stm = getConnection().prepareStatement(sql);
            // The index counter keeps placeholders in step with the filters actually added: with
            // begin null and end given, end is bound to position 1.
            int index = 1;
            if (begin != null) {
                stm.setString(index++, begin);
            }
            if (end != null) {
                stm.setString(index++, end);
            }
            rs = stm.executeQuery();
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête obligations", "#EmployeeObligation.loadLastList() => %s# sql = " + sql, 1);

            while (rs.next()) {
                // Each row must have a non-null DAY, since getTime() is called on it directly;
                // EXPIRATION may be null and stays null.
                EmployeeObligation tmp = new EmployeeObligation(rs.getInt("ID"), rs.getInt("TYPE_ID"), rs.getInt("DRIVER_ID"),
                        new java.util.Date(rs.getDate("DAY").getTime()),
                        (rs.getDate("EXPIRATION") == null ? null : new java.util.Date(rs.getDate("EXPIRATION").getTime())),
                        rs.getInt("LENGTH"), rs.getString("PLACE"), rs.getString("COMM"),
                        rs.getFloat("COST"), rs.getInt("STATE"), rs.getString("ATTACHMENT"));
                liste.add(tmp);
            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("EmployeeObligation.loadList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }

        return liste;
    }

    /**
     * Returns, for each driver and type, the obligation with the latest day, limited to
     * non-archived types and optionally to one agency or driver. Then obligations whose type is
     * replaced by another one already in the list are removed. Rows come sorted by type.
     */
    public static Vector<EmployeeObligation> loadLastList(int agencyId, int driverId) {
        Vector<EmployeeObligation> liste = new Vector<EmployeeObligation>();
        // The correlated subquery keeps a row only if its day is the maximum for its type and
        // driver. Two rows sharing that maximum day are both returned.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " e"
                + " WHERE day = (select max(day) from " + table + " emp where emp.type_id = e.type_id and emp.driver_id = e.driver_id) ";
        String restriction = " AND TYPE_ID IN (SELECT ID FROM EMPLOYEE_OBLIGATION_TYPE WHERE ARCHIVED = 0)";
        if (agencyId != 0) {
            restriction += " AND DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = " + agencyId + ")";
        }
        if (driverId != 0) {
            restriction += " AND DRIVER_ID = " + driverId;
        }

        // restriction always starts with the archived-type filter, so this test always passes.
        if (!restriction.equals("")) {
            sql += restriction;
        }

        sql += " ORDER BY TYPE_ID";

        try {
            Transport.ps.startOperation();
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête dernière obligation", "#EmployeeObligation.loadLastList() => %s# sql = " + sql, 1);

            while (rs.next()) {
                EmployeeObligation tmp = new EmployeeObligation(rs.getInt("ID"), rs.getInt("TYPE_ID"), rs.getInt("DRIVER_ID"),
                        new java.util.Date(rs.getDate("DAY").getTime()),
                        (rs.getDate("EXPIRATION") == null ? null : new java.util.Date(rs.getDate("EXPIRATION").getTime())),
                        rs.getInt("LENGTH"), rs.getString("PLACE"), rs.getString("COMM"),
                        rs.getFloat("COST"), rs.getInt("STATE"), rs.getString("ATTACHMENT"));
                // une obligation remplace dans la liste celle dont elle est le substitut
                boolean substitued = false;
                // Each new row is checked against the rows already kept. Example: type 7 has
                // substitute 4. If a type 4 row is in the list when a type 7 row arrives, the type
                // 4 row is removed and the type 7 row added. If the type 7 row came first, the
                // type 4 row is marked as replaced and never added.
                for (EmployeeObligation eo : liste) {
                    // The type lookups run inside the loop, once for each row already in the list.
                    EmployeeObligationType ceot = EmployeeObligationType.getObligationType(tmp.getTypeId());
                    EmployeeObligationType eot = EmployeeObligationType.getObligationType(eo.getTypeId());
                    if (ceot.getSubstitute() == eo.getTypeId()) {
                        // Leaving the loop right after removing is needed: going on with the
                        // Vector iterator after a removal would throw
                        // ConcurrentModificationException.
                        liste.remove(eo);
                        break;
                    }
                    if (eot.getSubstitute() == tmp.getTypeId()) {
                        substitued = true;
                    }
                }
                if (!substitued) {
                    liste.add(tmp);
                }
            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("EmployeeObligation.loadLastList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }

        return liste;
    }

    /**
     * Finds non-archived obligations whose ATTACHMENT contains the given text anywhere, sorted by
     * type. The text is wrapped in % for LIKE, so "scan" matches "doc_scan_2.pdf". Any % or _
     * inside it still acts as a LIKE wildcard.
     */
    public static Vector<EmployeeObligation> loadList(String nameRegExp) {
        Vector<EmployeeObligation> liste = new Vector<EmployeeObligation>();
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ATTACHMENT LIKE ? AND TYPE_ID IN (SELECT ID FROM EMPLOYEE_OBLIGATION_TYPE WHERE ARCHIVED = 0)";

        sql += " ORDER BY TYPE_ID";

        try {
            Transport.ps.startOperation();
            ResultSet rs = null;
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, "%" + nameRegExp + "%");
            rs = stm.executeQuery();
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête dernière obligation", "#EmployeeObligation.loadLastList() => %s# sql = " + sql, 1);

            while (rs.next()) {
                EmployeeObligation tmp = new EmployeeObligation(rs.getInt("ID"), rs.getInt("TYPE_ID"), rs.getInt("DRIVER_ID"),
                        new java.util.Date(rs.getDate("DAY").getTime()),
                        (rs.getDate("EXPIRATION") == null ? null : new java.util.Date(rs.getDate("EXPIRATION").getTime())),
                        rs.getInt("LENGTH"), rs.getString("PLACE"), rs.getString("COMM"),
                        rs.getFloat("COST"), rs.getInt("STATE"), rs.getString("ATTACHMENT"));
                // Unlike loadLastList(), no substitution is applied: every matching row is
                // returned.
                liste.add(tmp);
            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("EmployeeObligation.loadLastList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }

        return liste;
    }
}
