/*
 * Maps rows of the EMPLOYEE_OBLIGATION_TYPE_GROUP table (ID, NAME, CODE, ARCHIVED) to objects and
 * writes them back. The loadBy methods build a SELECT and pass it to genericLoad, which copies the
 * matching row into this instance. update() then chooses insert or updateValue depending on
 * whether id is still 0. compareAndUpdate applies edits field by field, saves them and records a
 * Tracking entry. Each successful write fires a BddEvent through BddTransport, and a static list
 * caches the non-archived groups for get(id).
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class EmployeeObligationTypeGroup extends MainElement {

    public static final String table = "EMPLOYEE_OBLIGATION_TYPE_GROUP";

    /**
     * Cache of non-archived groups, filled lazily by getList(). Null means not loaded yet, so
     * setList(null) makes the next getList() read the table again.
     */
    private static Vector<EmployeeObligationTypeGroup> list = null;

    /**
     * Zero marks an object not yet stored: update() inserts while id is 0 and updates the row with
     * this id otherwise.
     */
    private int id = 0;
    private String name = null;
    private String code = null;
    private boolean archived = false;

    public EmployeeObligationTypeGroup() {
    }

    public EmployeeObligationTypeGroup(int id, String name, String code, boolean archive) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }


    /**
     * Equality depends only on the name, whatever the id, code or archived flag; calling it while
     * this name is null throws NullPointerException.
     */
    public boolean equals(Object tgt) {
        if (tgt instanceof EmployeeObligationTypeGroup
                && this.name.equals(((EmployeeObligationTypeGroup) tgt).getName())) {
            return true;
        }
        return false;
    }

    public String toString() {
        return this.getName();
    }

    /**
     * The name is escaped with BddTransport.addSlashes and placed between quotes in the WHERE
     * clause.
     */
    public boolean loadByName(String designation) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.addSlashes(designation)
                + "'";
        return this.genericLoad(sql);
    }

    public boolean loadByCode(String code) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.addSlashes(code) + "'";
        return this.genericLoad(sql);
    }

    public boolean loadById(int cle) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return this.genericLoad(sql);
    }

    /**
     * Copies each returned row into this object, so with several matches the last one wins.
     * Returns true if at least one row came back; with no rows the fields keep their old values. A
     * lost connection shows the timeout notice and other SQL errors are logged with the query, and
     * both return false.
     */
    public boolean genericLoad(String sql) {
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#EmployeeObligationTypeGroup.genericLoad# sql " + sql);
            while (rs.next()) {
                TimsLogger.debug("#EmployeeObligationTypeGroup.genericLoad# Found id " + rs.getInt("ID"));
                this.id = rs.getInt("ID");
                this.name = rs.getString("NAME");
                this.code = rs.getString("CODE");
                this.archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("#EmployeeObligationTypeGroup.genericLoad() # sql = " + sql + " => " + ex.getMessage());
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

    public boolean update() {
        if (this.id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    /**
     * The id of the new row is read back into this object, so a second update() updates that row.
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";

        TimsLogger.debug("#EmployeeObligationTypeGroup.insert()");

        // The SGBDR system property selects the SQL dialect and defaults to mysql. Oracle takes
        // the ID from the GEN_EOTG sequence, so all four columns are listed.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO EMPLOYEE_OBLIGATION_TYPE_GROUP (" + getAllFields() + ")" + " VALUES"
                    + " (GEN_EOTG.nextval,?,?,?)";
        }
        // MySQL generates the ID itself, so the column list drops everything up to the first
        // comma. In "ID, NAME, CODE, ARCHIVED" that comma is at index 2, and substring(3) leaves "
        // NAME, CODE, ARCHIVED" for the three placeholders.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO EMPLOYEE_OBLIGATION_TYPE_GROUP (" + getAllFields().substring(getAllFields().indexOf(",") + 1)
                    + ")" + " VALUES" + " (?,?,?)";
        }

        try {
            // Naming the ID column lets getGeneratedKeys return the new key under both dialects.
            this.statement = getConnection().prepareStatement(sql, new String[] {"ID"});
            statement.setObject(1, this.name, Types.VARCHAR);
            statement.setObject(2, this.code, Types.VARCHAR);
            // The boolean is bound as an INTEGER, 1 or 0, which matches the ARCHIVED = 1/0 filter
            // in loadList.
            statement.setObject(3, this.archived, Types.INTEGER);
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            // If no key comes back, id stays 0 and the object still counts as unsaved for
            // update().
            if (keys.next()) {
                this.id = keys.getInt(1);
            }
            keys.close();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("EMPLOYEE_OBLIGATION_TYPE_GROUP", Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    public boolean updateValue() {
        boolean toReturn = false;
        // The row count from executeUpdate is not checked, so the method returns true whenever no
        // SQLException occurs, even if no row has this id.
        String sql = "UPDATE EMPLOYEE_OBLIGATION_TYPE_GROUP SET "
                + " NAME=? , CODE=? , ARCHIVED=? " + " WHERE ID=?";
        try {
            this.statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.name, Types.VARCHAR);
            statement.setObject(2, this.code, Types.VARCHAR);
            statement.setObject(3, this.archived, Types.INTEGER);
            statement.setObject(4, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent("EMPLOYEE_OBLIGATION_TYPE_GROUP", Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return toReturn;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String nom) {
        this.name = nom;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Column order here fixes the parameter order in insert and the substring in insert that
     * strips ID for MySQL.
     */
    private static String getAllFields() {
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * The id argument appears only in the trace header; the row written is the one with this
     * object's id. Each differing field is copied in and appended as old => new. For example,
     * renaming group 5 from A to B gives the header "… n° 5 (A)" followed by "… 'A' => 'B'".
     */
    public boolean compareAndUpdate(int id, String name, String code, boolean archive) {
        String tracer = LanguageTranslator.getString("generics.group") + " n° " + id + " (" + this.getName() + ") \n";

        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + (name) + "'\n";
            this.setName(name);
        }
        if (Fonctions.fieldChange(code, this.code)) {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + (code) + "'\n";
            this.setCode(code);
        }
        if (archive != archived) {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + (archive)
                    + "'\n";
            this.setArchived(archive);
        }

        // The header is rebuilt with the current name, so tracer equals it only when no field
        // changed. When something changed, the row is saved and then a Tracking row holding the
        // user key, table name, date and tracer text is inserted; the result of that insert is not
        // checked. False comes only from a failed save.
        if (!tracer.equals(LanguageTranslator.getString("generics.group") + " n° " + id + " (" + this.getName() + ") \n")) {
            if (updateValue()) {
                new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "EMPLOYEE_OBLIGATION_TYPE_GROUP",
                        2, new Date(), tracer).insert();
            } else return false;
        } else {
            TimsLogger.debug("#EmployeeObligationTypeGroup# no changes");
        }

        return true;
    }

    /**
     * Deletes the row with this id and fires a DELETE event; the cached list and this object's
     * fields stay as they were.
     */
    public void delete() {
        String sql = "DELETE FROM EMPLOYEE_OBLIGATION_TYPE_GROUP WHERE ID=?";
        try {
            this.statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("EMPLOYEE_OBLIGATION_TYPE_GROUP", Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archive) {
        this.archived = archive;
    }


    /**
     * Reads the groups whose archived flag matches the argument, sorted by name. On an error it
     * returns the rows read so far, so the result may be empty but is never null.
     */
    public static Vector<EmployeeObligationTypeGroup> loadList(boolean archive) {
        Vector<EmployeeObligationTypeGroup> liste = new Vector<EmployeeObligationTypeGroup>();
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = " + (archive ? "1" : "0")
                + " ORDER BY NAME";
        try {
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                EmployeeObligationTypeGroup tmp = new EmployeeObligationTypeGroup(rs.getInt("ID"), rs.getString("NAME"),
                        rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#loadList() # sql = " + sql + " => " + ex.getMessage());
        }
        return liste;
    }


    /**
     * The first call loads the non-archived groups; later calls return that same Vector until
     * setList replaces it.
     */
    public static Vector<EmployeeObligationTypeGroup> getList() {
        if (list == null) {
            list = EmployeeObligationTypeGroup.loadList(false);
        }
        return list;
    }

    public static void setList(Vector<EmployeeObligationTypeGroup> list) {
        EmployeeObligationTypeGroup.list = list;
    }

    /**
     * Scans the cached list linearly, so archived groups are not found unless setList put them
     * there. A miss throws DBObjectNotFoundException naming the id.
     */
    public static EmployeeObligationTypeGroup get(int id) throws DBObjectNotFoundException {
        EmployeeObligationTypeGroup tmp = null;
        for (Iterator<EmployeeObligationTypeGroup> iterator = EmployeeObligationTypeGroup.getList().iterator(); iterator
                .hasNext(); ) {
            tmp = iterator.next();
            if (tmp.getId() == id) {
                return tmp;
            }
        }
        throw new DBObjectNotFoundException("EmployeeObligationTypeGroup " + id);
    }
}
