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

/**
 * classe de suivi les modèles de véhicules
 *
 *
 */
public class VehicleModel extends ComboBoxable {

    public static final String table = "VEHICLE_MODEL";
    
    /**
     * identifiant du modèle
     */
    private int id = 0;
    /**
     * nom du modèle
     */
    private String name = null;
    /**
     * code du modèle
     */
    private String code = null;
    /**
     * archivé
     */
    private boolean archived = false;
    /**
     * liste des modèles stockée en cache
     */
    private static Vector<VehicleModel> list = null;

    /**
     * constructeur
     */
    public VehicleModel() {
    }

    /**
     * constructeur
     *
     * @param id identifiant du modèle
     * @param name nom du modèle
     * @param code code du modèle
     * @param archive archivé
     */
    public VehicleModel(int id, String name, String code, boolean archive) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }

    /**
     * comparaison d'un modèle avec un autre
     *
     * @param o
     */
    @Override
    public boolean equals(Object o) {
        // Equality rests on the name only, not the id, so two models with the same name compare
        // equal; a null name on this object throws NullPointerException. hashCode is not
        // overridden to match.
        if (o instanceof VehicleModel && this.name.equals(((VehicleModel) o).getName())) {
            return true;
        }
        return false;
    }

    /**
     * affichage du modèle
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * chargement du modèle selon le nom
     *
     * @param designation nom du modèle
     * @return
     */
    public boolean loadByName(String designation) {
        // The name is escaped with addSlashes before being quoted into the SQL text, since this
        // query is built by concatenation rather than bound parameters.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
        return genericLoad(sql);
    }


    /**
     * chargement du modèle selon le code
     *
     * @param code code du modèle
     * @return
     */
    public boolean loadByCode(String code) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
        return genericLoad(sql);
    }


    /**
     * chargement du modèle selon son id
     *
     * @param cle clé
     * @return
     */
    public boolean loadById(int cle) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * chargement de l'entrée de la base par exécution de la
     * requête sql passée en paramètre
     *
     * @param sql requête sql
     * @return
     */
    public boolean genericLoad(String sql) {
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;



        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#VehicleModel.genericLoad# sql " + sql);
            // If several rows match, as can happen with loadByName or loadByCode, the fields end
            // up holding the last row; true is returned as soon as one row is read, and false
            // leaves the fields untouched.
            while (rs.next()) {
                TimsLogger.debug("#VehicleModel.genericLoad# Found id " + rs.getInt("ID"));
                id = rs.getInt("ID");
                name = rs.getString("NAME");
                code = rs.getString("CODE");
                archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {

            TimsLogger.warn("#VehicleModel.genericLoad() # : " + ex);

        } finally {
            // Closing errors are only printed, so the method still returns whatever the read
            // produced.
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
     * mise à jour de la base
     *
     * @return
     */
    public boolean update() {
        // An id of 0 marks an object never stored; after insert the generated id is read back,
        // so a second update() updates the stored row.
        if (id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    /**
     * insertion de l'objet dans la base
     *
     * @return vrai si l'insertion est effectuée correctement
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#VehicleModel.insert()");
        // Oracle takes the key from the GEN_VEHICLE_MODEL sequence, so ID stays in the column list
        // and only the three remaining columns are bound. If SGBDR is neither value, sql stays
        // empty and prepareStatement is called on an empty string.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
                    + " VALUES (GEN_" + table + ".nextval,?,?,?)";
        }
        // The MySQL form drops the leading "ID, " from the field list so the database assigns the
        // key: "ID, NAME, CODE, ARCHIVED" becomes " NAME, CODE, ARCHIVED", matching the three
        // placeholders. Any reordering of getAllFields must keep ID first.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES (?,?,?)";
        }



        try {

            statement = getConnection().prepareStatement(sql, new String[] { "ID" });
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            // The boolean is bound as an INTEGER column; loadList filters on ARCHIVED = 1 or 0, so
            // the stored value must stay numeric.
            statement.setObject(3, archived, Types.INTEGER);
           
            // The statement is closed and the change event fired only after a successful
            // executeUpdate; on an exception the statement stays open and no event is sent.
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) {
                id = keys.getInt(1);
            }
            keys.close();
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

    /**
     * mise à jour des valeurs de l'élément dans la base
     *
     * @return vrai si la mise à jour est effectuée correctement
     */
    public boolean updateValue() {

        boolean toReturn = false;
        String sql = "UPDATE " + table + " SET  " + "NAME=? , CODE=? , ARCHIVED=? " + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            statement.setObject(3, archived, Types.INTEGER);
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
     * @return the id
     */
    @Override
    public int getId() {
        return id;
    }

    /**
     * @param numero the id to set
     */
    public void setId(int numero) {
        this.id = numero;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param acronyme the code to set
     */
    public void setCode(String acronyme) {
        this.code = acronyme;
    }

    /**
     * liste des champs de la table
     *
     * @return
     */
    private static String getAllFields() {
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * comparaison et mise à jour des données de l'élément (modèle)
     *
     * @param name nom du modèle
     * @param acronyme code du modèle
     * @param archive archivé
     * @return
     */
    public boolean compareAndUpdate(int id, String name, String acronyme, boolean archive) {
        // The header uses the name before any change, while the comparison below uses the name
        // after, so the text recorded shows the old name in the header.
        String tracer = LanguageTranslator.getString("vehicle.model") + " n° " + id + " (" + getName() + ") \n";
        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
            setName(name);
        }
        if (Fonctions.fieldChange(acronyme, code)) {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + acronyme + "'\n";
            setCode(acronyme);
        }
        if (archive != archived) {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + archived + "' => '" + archive + "'\n";
            setArchived(archive);
        }
        String type = LanguageTranslator.getString("vehicle.model");
        // The trace header is rebuilt here with the possibly new name; anything added after the
        // header means a field changed. If only the name changed, the header itself differs, which
        // also counts as a change.
        if (!tracer.equals(type + " n° " + id + " (" + getName() + ") \n")) {


            // The database row is written first, and the tracking entry is inserted only when that
            // update succeeds; with no change, true is returned without touching the database.
            if (updateValue()) {
                // The tracking entry records the current user, this table, action code 2 and the
                // accumulated change lines.
                new fr.bradevio.data.bdd.Tracking(0,
                        ConnexionSettings.getInstance().getUserCle(),
                        VehicleModel.table,
                        2,
                        new Date(),
                        tracer).insert();
                return true;
            } else {
                return false;
            }
        } else {
            TimsLogger.debug("#VehicleModel# no changes");
            return true;
        }

    }

    /**
     * suppression de l'élément dans la base de donnée
     */
    public void delete() {

        // Deletion is by id, so on an object never stored, with id 0, no row is expected to match;
        // the DELETE event is still fired after the statement runs.
        String sql = "DELETE FROM " + table + " WHERE ID=?";

        try {

            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);

            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the archived
     */
    public boolean isArchived() {
        return archived;
    }

    /**
     * @param archive the archived to set
     */
    public void setArchived(boolean archive) {
        this.archived = archive;
    }

    /**
     * chargement de la liste des modèles archivés ou non, en fonction du
     * paramètre archive
     *
     * @param archive
     * @return
     */
    public static Vector<VehicleModel> loadList(boolean archive) {
        Vector<VehicleModel> liste = new Vector<VehicleModel>();
        ResultSet rs = null;
        Statement stm = null;
        VehicleModel tmp = null;
        // The ORDER BY NAME gives the alphabetical order in which the models are listed.
        String sql = "SELECT " + getAllFields() + " FROM " + table
                + " WHERE ARCHIVED = " + (archive == true ? "1" : "0") + " ORDER BY NAME";


        try {
            stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                tmp = new VehicleModel(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
                liste.add(tmp);
            }
            // The result set and statement are closed only on success; on an exception they are
            // left open and the partial list read so far is returned.
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("VehicleModel.loadList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }
        return liste;
    }

    /**
     * @return the list
     */
    public static Vector<VehicleModel> getList() {
        // The cached list is loaded once, with non-archived models only, and is not refreshed by
        // insert, update or delete; setList replaces it.
        if (list == null) {
            list = loadList(false);
        }
        return list;
    }

    /**
     * @param aList the list to set
     */
    public static void setList(Vector<VehicleModel> aList) {
        list = aList;
    }

    /**
     * recherche d'un modèle selon l'id
     *
     * @param id identifiant du modèle
     * @return
     * @throws DBObjectNotFoundException
     */
    public static VehicleModel get(int id) throws DBObjectNotFoundException {
        // The search goes through the cached non-archived list, so an archived or newly inserted
        // model is not found and raises DBObjectNotFoundException.
        Iterator iterator = getList().iterator();
        VehicleModel tmp = null;
        while (iterator.hasNext()) {
            tmp = (VehicleModel) iterator.next();
            if (tmp.getId() == id) {
                return tmp;
            }
        }
        throw new DBObjectNotFoundException("VehicleModel " + id);
    }
}
