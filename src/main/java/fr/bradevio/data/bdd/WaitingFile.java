/*
 * Persists rows of the waiting table, which record image files waiting to be processed. insert
 * stores the user key and name and reads the generated CLE back into id; update chooses insert or
 * updateValue according to that id; and load fills the fields by name. searchUnprocessed lists
 * rows whose PROCESSED column is 0, and getWaitingName builds a temporary image file name from the
 * largest CLE. Connection failures call showTimeout; updateValue rethrows exceptions, while the
 * other methods return false or an empty result. All instance methods share the inherited
 * statement field.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class WaitingFile extends MainElement {

    public static final String table = "waiting";
    /**
     * Zero marks an unsaved object; insert replaces it with the generated key, and delete refuses
     * to run while it is zero.
     */
    private int id = 0;
    private int cleUser = 0;
    private String name = null;
    /**
     * insert does not write dateScan or processed; only updateValue stores them, and load reads
     * them back.
     */
    private Timestamp dateScan = null;// variable de traitement
    private boolean processed = false;

    public WaitingFile() {
        super();
    }

    /**
     * Leaves dateScan null and processed false.
     */
    public WaitingFile(int cle, int cleUser, String name) {
        super();
        this.id = cle;
        this.cleUser = cleUser;
        this.name = name;
    }

    /**
     * insere<br>
     */
    public boolean insert() {
        boolean retour = false;

        String sql = "";

        TimsLogger.debug("#WaitingFile.insert()#");

        // For Oracle, CLE comes from the GEN_waiting sequence; for MySQL the column is left out so
        // the database generates it.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (CLE, CLE_USER, NOM) VALUES (" + "GEN_" + table + ".nextval,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO " + table + " (CLE_USER, NOM) VALUES (?,?)";
        }
        try {
            // Naming CLE as a generated key lets the new key be read back after executeUpdate.
            statement = getConnection().prepareStatement(sql, new String[] { "CLE" });
            statement.setObject(1, cleUser, Types.VARCHAR);
            statement.setObject(2, name, Types.VARCHAR);
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            // If no key is returned, id keeps its previous value.
            if (keys.next()) {
                id = keys.getInt(1);
            }
            keys.close();

            // The statement is closed here and again in finally; closing a JDBC statement that is
            // already closed has no effect.
            statement.close();
            // notification de l'ajout
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            retour = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return retour;
    }

    public boolean update() throws Exception {
        if (id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    public boolean updateValue() throws Exception {
        boolean retour = false;
        TimsLogger.debug("#WaitingFile.update()#");

        String sql = "UPDATE waiting SET CLE_USER = ?, NOM = ?, DATE_SCAN = ?, PROCESSED = ? WHERE CLE = ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, cleUser, Types.INTEGER);
            statement.setObject(2, name, Types.VARCHAR);
            statement.setTimestamp(3, dateScan);
            // Stored as 1 or 0, the same values that searchUnprocessed filters on.
            statement.setObject(4, (processed) ? 1 : 0, Types.INTEGER);
            statement.setObject(5, id, Types.INTEGER);

            statement.executeUpdate();
            statement.close();
            // notification de la mise a jour
            BddTransport.getInstance().fireDBChanged(new BddEvent("t_scan_image", Constants.ACTION_TYPE.UPDATE));
            retour = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            throw ex;
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return retour;
    }

    /**
     * delete by cle<br>
     */
    public boolean delete() {
        // An unsaved object returns false without any database call.
        if (id == 0) {
            return false;
        }
        boolean retour = false;
        // Unlike insert and updateValue, no change event is fired after a delete.
        String sql = "DELETE FROM waiting WHERE CLE=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            retour = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (final SQLException e) {
            }
        }
        return retour;
    }

    /**
     * chercher par nom<br>
     */
    public boolean load(String name) {
        ResultSet rs = null;
        TimsLogger.debug("#WaitingFile.load()#");

        String sql = "SELECT CLE, CLE_USER, NOM, DATE_SCAN, PROCESSED FROM waiting WHERE NOM = ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            rs = statement.executeQuery();
            // Only the first matching row is used; when none matches, the fields stay unchanged
            // and false is returned.
            if (rs.next()) {
                id = rs.getInt("CLE");
                cleUser = rs.getInt("CLE_USER");
                this.name = rs.getString("NOM");
                dateScan = rs.getTimestamp("DATE_SCAN");
                processed = rs.getBoolean("PROCESSED");
                // Closing the statement also closes its ResultSet under JDBC rules.
                statement.close();
                return true;
            }
            statement.close();
            return false;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Timestamp getDateScan() {
        return dateScan;
    }

    public void setDateScan(Timestamp dateScan) {
        this.dateScan = dateScan;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void setProcessed(Boolean processed) {
        this.processed = processed;
    }

    public Boolean getProcessed() {
        return processed;
    }

    /**
     * Retourne un vector des fichiers restant à traiter
     *
     * @return
     */
    public static Vector<WaitingFile> searchUnprocessed() {
        ResultSet rs = null;
        Statement stm = null;
        Vector<WaitingFile> result = new Vector<WaitingFile>();

        // PROCESSED is not selected, and the objects keep the constructor's false, which matches
        // the filter.
        String sql = "SELECT CLE, CLE_USER, NOM, DATE_SCAN FROM waiting WHERE PROCESSED = 0";
        try {
            stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            WaitingFile tmp;

            while (rs.next()) {
                tmp = new WaitingFile(rs.getInt("CLE"), rs.getInt("CLE_USER"), rs.getString("NOM"));
                tmp.setDateScan(rs.getTimestamp("DATE_SCAN"));
                result.add(tmp);
            }
            // The result set and statement are closed in finally.
            return result;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn(new StringBuilder("WaitingFile.searchUnprocessed()  : ").append(ex).toString());
            TimsLogger.debug(sql);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            } catch (final SQLException e) {
            }
        }
        // Reached after a caught exception; the vector may hold the rows read before the failure.
        return result;
    }

    /**
     * Récupere la plus grande cle des waiting pour créer un nouveau nom de fichier image
     *
     * @return le nom de fichier image construit a partir de cette cle
     */
    public static String getWaitingName() {
        int result = 0;
        String sql = "";
        try {
            sql = "SELECT max(CLE) FROM waiting";
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            // MAX returns NULL on an empty table, which the getString check detects, so the result
            // stays 0.
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    result = rs.getInt(1);
                }
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn(new StringBuilder("transpo.data.BddTransport.getNumeroDerniereImage()  : ").append(ex).toString());
            TimsLogger.debug(new StringBuilder("sql = ").append(sql).toString());
        }
        // Example: a largest CLE of 41 gives "temp 41.jpg", and an empty table or a failed query
        // gives "temp 0.jpg".
        return "temp " + result + ".jpg";
    }
}
