/*
 * Reads and writes vehicle body rows of BODY_TYPE and keeps a static cache of the non-archived
 * ones. The instance methods work on the fields id, name, code and archived. loadByName fills them
 * from the base, insert and updateValue write them back, and compareAndUpdate takes new values and
 * writes only when something differs, adding a tracking entry. Each successful write fires a
 * BddEvent for the table through BddTransport. A lost connection shows the timeout notice instead
 * of failing loudly. The static loadList and getList build VehicleBody objects straight from query
 * rows.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Carrosserie de véhicule (table BODY_TYPE), avec la liste en cache des carrosseries actives.
 */
public class VehicleBody extends MainElement {

    public static final String table = "BODY_TYPE";

    /**
     * Shared cache behind getList. Null means not loaded yet, so the next getList call queries the
     * base again. setList can replace the cache or clear it with null.
     */
    private static Vector<VehicleBody> list = null;

    private int id = 0;
    private String name = null;
    private String code = null;
    private boolean archived = false;

    /**
     * Empty body with id 0, meant to be filled by loadByName.
     */
    public VehicleBody() {
    }

    public VehicleBody(int id, String name, String code, boolean archive) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }

    /**
     * Lists and combo boxes that call toString show the body by its name.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * chargement de la carrosserie selon le nom
     */
    public boolean loadByName(String designation) {
        // Stays false both when no row matches and when the query fails, so false alone does not
        // separate a missing name from an error. In either case the fields keep their earlier
        // values.
        boolean toReturn = false;
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = getConnection().prepareStatement(sql);
            ps.setString(1, designation);
            rs = ps.executeQuery();
            TimsLogger.debug("#VehicleBody.loadByName# sql " + sql);
            // la dernière ligne lue l'emporte si plusieurs portent le même nom
            while (rs.next()) {
                id = rs.getInt("ID");
                name = rs.getString("NAME");
                code = rs.getString("CODE");
                archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#VehicleBody.loadByName() # : " + ex);
        } finally {
            // Closing runs whatever the outcome: the result set first, then the statement.
            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * insertion de la carrosserie, la clé est générée par la base
     */
    public boolean insert() {
        boolean toReturn = false;
        // ID is left out, so the base generates the key. That key is not read back, so this
        // object's id keeps its earlier value after the call.
        String sql = "INSERT INTO " + table + " (NAME, CODE, ARCHIVED) VALUES (?,?,?)";
        TimsLogger.debug("#VehicleBody.insert()");
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            // ARCHIVED is written as the integer 1 or 0, the same encoding that loadList binds
            // when it filters.
            statement.setObject(3, archived ? 1 : 0, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            // The event and the true result are reached only after executeUpdate succeeds. Any
            // SQLException skips both.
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
     * mise à jour des valeurs de la carrosserie dans la base
     */
    public boolean updateValue() {
        boolean toReturn = false;
        // The row is matched by id. With id 0 no row matches, yet executeUpdate raises nothing, so
        // the call still returns true.
        String sql = "UPDATE " + table + " SET NAME=? , CODE=? , ARCHIVED=? WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            statement.setObject(3, archived ? 1 : 0, Types.INTEGER);
            statement.setObject(4, id, Types.INTEGER);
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

    /**
     * comparaison et mise à jour (avec trace) ; vrai si rien n'a changé ou si la mise à jour a réussi
     */
    public boolean compareAndUpdate(int id, String name, String code, boolean archive) {
        // The header uses the name held before any change, so the trace names the body as it was.
        String header = LanguageTranslator.getString("generics.body") + " n° " + id + " (" + getName() + ") \n";
        String tracer = header;
        // Each differing field is written into this object and appended to the trace as 'old' =>
        // 'new'. Example: code "A1" changed to "B2" adds the line "'A1' => 'B2'" under the
        // translated code label.
        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
            setName(name);
        }
        if (Fonctions.fieldChange(code, this.code)) {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
            this.code = code;
        }
        if (archive != this.archived) {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
            this.archived = archive;
        }
        // If no line was appended, the trace still equals the header. Nothing is written and the
        // call counts as a success.
        if (tracer.equals(header)) {
            TimsLogger.debug("#VehicleBody# no changes");
            return true;
        }
        // The tracking row is inserted only after updateValue reports success.
        if (updateValue()) {
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
            return true;
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    private static String getAllFields() {
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * chargement des carrosseries archivées ou actives, triées par nom
     */
    public static Vector<VehicleBody> loadList(boolean archive) {
        // Returns an empty vector, never null, when nothing matches or the query fails.
        Vector<VehicleBody> liste = new Vector<VehicleBody>();
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = ? ORDER BY NAME";
        try {
            PreparedStatement stm = getConnection().prepareStatement(sql);
            // true selects archived bodies and false the active ones. Example: loadList(false)
            // binds 0, which is what getList uses.
            stm.setInt(1, archive ? 1 : 0);
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                liste.add(new VehicleBody(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED")));
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("VehicleBody.loadList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
        }
        return liste;
    }

    /**
     * liste en cache des carrosseries actives, vidée par setList(null) à chaque écriture dans la table
     */
    public static Vector<VehicleBody> getList() {
        // The list is loaded on the first call only. Later calls return the same vector until
        // setList changes it.
        if (list == null) {
            list = loadList(false);
        }
        return list;
    }

    public static void setList(Vector<VehicleBody> aList) {
        list = aList;
    }
}
