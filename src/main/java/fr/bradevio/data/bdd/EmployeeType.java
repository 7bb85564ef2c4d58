/*
 * Maps rows of the EMPLOYEE_TYPE table to objects. loadByName, loadByCode and loadById build a
 * SELECT that genericLoad copies into this instance. update() inserts or updates depending on
 * whether id is still 0. compareAndUpdate saves field edits together with a Tracking record. Each
 * successful write fires a BddEvent for the table, and a lazily filled static list of non-archived
 * types is what get(id) searches.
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

public class EmployeeType extends MainElement {

    public static final String table = "EMPLOYEE_TYPE";

    /**
     * Cache of non-archived types; null means the next getList() reads the table, and
     * setList(null) forces that.
     */
    private static Vector<EmployeeType> list = null;

    /**
     * While id is 0, update() takes the insert path; any other value targets the row with that ID.
     */
    private int id = 0;
    private String name = null;
    private String code = null;
    private boolean archived = false;

    public EmployeeType() {
    }

    public EmployeeType(int id, String name, String code, boolean archive) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }


    public boolean equals(Object tgt) {
        // Types are equal when their names match, regardless of id, code or archived flag; a null
        // name on this object throws NullPointerException here.
        if (tgt instanceof EmployeeType && this.name.equals(((EmployeeType) tgt).getName())) return true;
        return false;
    }

    public String toString() {
        return getName();
    }

    /**
     * The value is escaped through the BddTransport instance and quoted into the WHERE clause.
     */
    public boolean loadByName(String designation) {
        String sql = "SELECT " + getAllFields() + " FROM " + table
                + " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
        return genericLoad(sql);
    }

    public boolean loadByCode(String code) {
        String sql = "SELECT " + getAllFields() + " FROM " + table
                + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
        return genericLoad(sql);
    }

    public boolean loadById(int cle) {
        String sql = "SELECT " + getAllFields() + " FROM " + table
                + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Every returned row overwrites the fields, so the last match wins. Returns true if any row
     * came back and false on no rows, a lost connection (timeout shown) or another SQL error
     * (logged as a warning).
     */
    public boolean genericLoad(String sql) {
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#EmployeeType.genericLoad# sql " + sql);
            while (rs.next()) {
                TimsLogger.debug("#EmployeeType.genericLoad# Found id " + rs.getInt("ID"));
                this.id = rs.getInt("ID");
                this.name = rs.getString("NAME");
                this.code = rs.getString("CODE");
                this.archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#EmployeeType.genericLoad() # : " + ex);
        } finally {
            try {
                if (statement != null) statement.close();
                if (rs != null) rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    public boolean update() {
        if (id == 0) return insert();
        else return updateValue();
    }

    public boolean insert() {
        boolean toReturn = false;
        String sql = "";

        TimsLogger.debug("#EmployeeType.insert()");

        // SGBDR defaults to mysql. For Oracle the sequence name is built from table, giving
        // GEN_EMPLOYEE_TYPE.nextval, and all four columns are listed.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
                    + " VALUES" + " (GEN_" + table + ".nextval,?,?,?)";
        }
        // Drops "ID, " from the column list: the first comma is at index 2, so substring(3) leaves
        // " NAME, CODE, ARCHIVED" to match the three placeholders.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES" + " (?,?,?)";
        }

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            // The boxed boolean is bound as an INTEGER, 1 or 0, matching the 1/0 filter in
            // loadList.
            statement.setObject(3, Boolean.valueOf(archived), Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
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
        // Rewrites all three columns of the row with this object's id. The affected-row count is
        // not read, so success only means no SQLException occurred.
        String sql = "UPDATE " + table + " SET "
                + " NAME=? , CODE=? , ARCHIVED=? "
                + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            statement.setObject(3, Boolean.valueOf(archived), Types.INTEGER);
            statement.setObject(4, Integer.valueOf(id), Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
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
        return name;
    }

    public void setName(String nom) {
        this.name = nom;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * insert relies on ID coming first, both for the Oracle sequence slot and for the MySQL
     * substring.
     */
    private static String getAllFields() {
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * The id argument only labels the trace; this object's id selects the row saved. Each field
     * that differs is copied in and appended as old => new. For example, code X1 changed to X2
     * adds "… 'X1' => 'X2'".
     */
    public boolean compareAndUpdate(int id, String name, String code, boolean archive) {
        String tracer = LanguageTranslator.getString("generics.type") + " n° " + id + " (" + this.getName() + ") \n";

        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
            this.setName(name);
        }
        if (Fonctions.fieldChange(code, this.code)) {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
            this.setCode(code);
        }
        if (archive != archived) {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
            this.setArchived(archive);
        }

        // The header is rebuilt with the name as it is now, so it matches tracer only if nothing
        // changed. A change is saved and then logged as a Tracking row with the user key, table,
        // date and text. It returns false only if the save fails, and true when nothing changed.
        if (!tracer.equals(LanguageTranslator.getString("generics.type") + " n° " + id + " (" + this.getName() + ") \n")) {
            if (updateValue()) {
                new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
            } else return false;
        } else TimsLogger.debug("#EmployeeType# no changes");

        return true;
    }

    /**
     * Deletes by this object's id and fires a DELETE event; neither the cached list nor this
     * object is altered.
     */
    public void delete() {
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, Integer.valueOf(id), Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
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
        archived = archive;
    }


    /**
     * Returns the types whose archived flag equals the argument, sorted by name. Errors are logged
     * with the query, and whatever was read before them is returned, so the result is never null.
     */
    public static Vector<EmployeeType> loadList(boolean archive) {
        Vector<EmployeeType> liste = new Vector<EmployeeType>();
        String sql = "SELECT " + getAllFields()
                + " FROM " + table
                + " WHERE ARCHIVED = " + (archive ? "1" : "0")
                + " ORDER BY NAME";
        try {
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            EmployeeType tmp = null;
            while (rs.next()) {
                tmp = new EmployeeType(rs.getInt("ID"),
                        rs.getString("NAME"),
                        rs.getString("CODE"),
                        rs.getBoolean("ARCHIVED"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("EmployeeType.loadList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }
        return liste;
    }


    /**
     * The non-archived types load once; every later call returns the same Vector until setList
     * swaps it.
     */
    public static Vector<EmployeeType> getList() {
        if (list == null) list = loadList(false);
        return list;
    }

    public static void setList(Vector<EmployeeType> list) {
        EmployeeType.list = list;
    }

    /**
     * Linear search of the cached list, so archived types are missed unless setList supplied them.
     * A miss throws DBObjectNotFoundException naming the id.
     */
    public static EmployeeType get(int id) throws DBObjectNotFoundException {
        EmployeeType tmp = null;
        for (Iterator<EmployeeType> iterator = getList().iterator(); iterator.hasNext(); ) {
            tmp = iterator.next();
            if (tmp.getId() == id) return tmp;
        }
        throw new DBObjectNotFoundException("EmployeeType " + id);
    }

}
