/*
 * Maps rows of the VEHICLE_TYPE table to objects. The load methods build a SELECT and pass it to
 * genericLoad, which copies the matching columns into the instance fields. update chooses between
 * insert and updateValue according to the id, and compareAndUpdate applies only the fields that
 * differ, saves them and records a Tracking row. Inserts, updates and deletes notify BddTransport
 * listeners through fireDBChanged, and a communication failure calls BddTransport's showTimeout
 * instead of propagating. A static cache of non-archived types is filled lazily by getList, and
 * get(id) searches that cache.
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
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class VehicleType extends MainElement {

    // table liee
    public static final String table = "VEHICLE_TYPE";
    /**
     * Stays null until the first getList call, which fills it with non-archived types only;
     * setList can replace it, and setting it to null makes the next getList query again.
     */
    private static Vector<VehicleType> list = null;
    /**
     * Zero marks an object not yet stored, and update relies on this to choose insert over
     * updateValue.
     */
    private int id = 0;
    private String name = null;
    private String code = null;
    private boolean archived = false;

    public VehicleType() {
        super();
    }

    /**
     * Constructeur <br>
     * @param id Cle de l'objet <br>
     */
    public VehicleType(final int id, final String name, final String code, final boolean archive) {
        super();
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality depends only on the name, so two types with different ids or codes but the same
        // name are equal.
        if (o instanceof VehicleType) {
            if (name.equals(((VehicleType) o).getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // mettre en valeur dans le combo
        return getName();
    }

    /**
     * chercher par nom<br>
     */
    public boolean loadByName(String designation) {
        // The name is passed through addSlashes because it is placed between quotes in the SQL
        // text; the result is whatever genericLoad reports.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
        return genericLoad(sql);
    }

    /**
     * chercher par code<br>
     */
    public boolean loadByCode(String code) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
        return genericLoad(sql);
    }

    /**
     * chercher par cle id<br>
     */
    public boolean loadById(int cle) {
        // The key is an int, so it is concatenated directly with no quoting.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * charger un objet <br>
     * @param sql --
     */
    public boolean genericLoad(String sql) {
        // Stays false unless at least one row is read; when nothing matches or an error occurs,
        // the fields keep their previous values.
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);

            TimsLogger.debug(new StringBuilder("#VehicleType.genericLoad# sql ").append(sql).toString());

            // If several rows match, each one overwrites the fields, so the last row read wins.
            while (rs.next()) {// au pire une seule occurence
                TimsLogger.debug(new StringBuilder("#VehicleType.genericLoad# Found id ").append(rs.getInt("ID")).toString());
                id = rs.getInt("ID");
                name = rs.getString("NAME");
                code = rs.getString("CODE");
                archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn(new StringBuilder("#VehicleType.genericLoad() # : ").append(ex).toString());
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
     * insert if id = 0 sinon update<br>
     */
    public boolean update() {
        // Example: an object made with the no-argument constructor has id 0 and is inserted, while
        // one filled by loadById(5) has id 5 and is updated.
        if (id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    /**
     * insere<br>
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#VehicleType.insert()");
        // The SGBDR system property selects the dialect and defaults to mysql; for Oracle the id
        // comes from the GEN_VEHICLE_TYPE sequence.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (" + "GEN_" + table + ".nextval,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // For MySQL everything up to the first comma is cut, so "ID, NAME, CODE, ARCHIVED"
            // becomes " NAME, CODE, ARCHIVED" and the database assigns the id.
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" + " VALUES (?,?,?)";
        }

        try {
            // statement is inherited and shared by this instance's methods, so the write methods
            // should not run at the same time on one object.
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, java.sql.Types.VARCHAR);
            statement.setObject(2, code, java.sql.Types.VARCHAR);
            // The boolean flag is sent with an INTEGER SQL type, leaving the conversion to the
            // driver.
            statement.setObject(3, archived, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            // notification de l'ajout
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
     * Met a jour la ligne
     */
    public boolean updateValue() {
        boolean toReturn = false;
        // Uses the same three columns as insert, with the id as the row key.
        String sql = "UPDATE " + table + " SET " + " NAME=? , CODE=? , ARCHIVED=? " + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, java.sql.Types.VARCHAR);
            statement.setObject(2, code, java.sql.Types.VARCHAR);
            statement.setObject(3, archived, java.sql.Types.INTEGER);
            statement.setObject(4, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            // notification de la mise a jour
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

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @return the allfields to use in an sql Request
     */
    private static String getAllFields() {
        // The column order matters: insert's MySQL branch drops the first column, and its three
        // placeholders follow NAME, CODE and ARCHIVED.
        String champs = "";
        champs += "ID, NAME, CODE, ARCHIVED";
        return champs;
    }

    /**
     * Compare et mets à jour (avec trace)<br>
     * @return true si la MAJ s'est bien passee
     *
     */
    public boolean compareAndUpdate(int id, String name, String code, boolean archive) {

        // The header uses the id argument and the name held before any change.
        String tracer = LanguageTranslator.getString("generics.type") + " n° " + id + " (" + getName() + ") " + "\n";

        // Each changed field adds one "old => new" line to the trace and is then assigned the new
        // value.
        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
            setName(name);
        }
        if (Fonctions.fieldChange(code, this.code)) {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
            setCode(code);
        }
        if ((archive != this.archived)) {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
            setArchived(archive);
        }

        // Rebuilding the header and comparing shows whether any line was added. Example: same
        // name, code and flag leave the trace equal to the header, so the method returns true
        // without touching the database.
        if (tracer.equals(LanguageTranslator.getString("generics.type") + " n° " + id + " (" + getName() + ") " + "\n")) {
            TimsLogger.debug("#VehicleType# no changes");
            // aucune modif
            return true;
        }
        // The id argument only appears in the trace; updateValue writes the row identified by this
        // object's own id. The Tracking row, with the current user key and action code 2, is
        // inserted only after a successful update.
        if (updateValue()) {
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
            return true;
        }
        return false;
    }

    /**
     * delete by id<br>
     */
    public void delete() {
        // Returns nothing: errors are only printed or shown as a timeout, so callers cannot tell
        // whether the row was removed.
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, java.sql.Types.INTEGER);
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
        this.archived = archive;
    }

    /**
     * Charger la liste des types de vehicules<br>
     * @param archive true pour les types archives, false pour les types actifs
     * @return la liste des types
     */
    public static Vector<VehicleType> loadList(boolean archive) {
        // The empty vector is returned rather than null when the query fails.
        Vector<VehicleType> liste = new Vector<VehicleType>();

        // The flag becomes 1 or 0 in the SQL, and rows come back sorted by name.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = " + (archive ? "1" : "0") + " ORDER BY NAME";

        try {
            ResultSet rs = null;

            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                VehicleType tmp = new VehicleType(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn(new StringBuilder("VehicleType.loadList()  : ").append(ex).toString());
            TimsLogger.debug(new StringBuilder("sql = ").append(sql).toString());
            ex.printStackTrace();
        }
        return liste;
    }

    /**
     * Liste des types de vehicules dans le cache<br>
     * @return
     */
    public static Vector<VehicleType> getList() {
        // Only the first call queries the database; later calls return the same Vector, so changes
        // made afterwards show only once setList replaces it.
        if (list == null) {
            list = loadList(false);
        }
        return list;
    }

    public static void setList(Vector<VehicleType> list) {
        VehicleType.list = list;
    }

    /**
     * VehicleType objet du type passé en arg
     *
     * @param id
     * @return objet de la liste
     * @throws DBObjectNotFoundException si aucun objet du cache ne correspond
     */
    public static VehicleType get(final int id) throws DBObjectNotFoundException {
        VehicleType tmp;

        // A linear scan of the cache; with the default cache an archived type is never found, and
        // the method throws instead.
        for (Iterator it = getList().iterator(); it.hasNext();) {
            tmp = (VehicleType) it.next();
            if (tmp.getId() == id) {
                return tmp;
            }
        }

        throw new DBObjectNotFoundException("VehicleType " + id);
    }
}
