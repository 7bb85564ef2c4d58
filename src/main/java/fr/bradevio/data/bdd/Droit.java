/*
 * Holds one access right of a profile on a form, as four flags for consultation, modification,
 * addition and deletion, and persists it as a row of table t_droit through JDBC. update picks
 * insert or updateValue by the key, insert takes its INSERT from getPreparedStatement, and every
 * successful write notifies listeners through BddTransport.fireDBChanged. The inherited statement
 * field is shared by all writing methods, and each of them replaces it. The static list helpers
 * write rights one by one and stop at the first failure.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class Droit extends MainElement{

    /**
     * Database key CLE_DROIT; 0 means the row has not been inserted yet, which update uses to
     * choose insert.
     */
    private int cle = 0;
    private int cleFiche = 0;
    private int cleProfil = 0;

    private String nomFiche;

    private boolean consultation;
    private boolean modification;
    private boolean ajout;
    private boolean suppression;

    /**
     * Flags arrive in the order ecr, mod, sup, con and are mapped by name, not position: ecr sets
     * ajout and con sets consultation. For example Droit(0, 3, 7, name, true, false, false, true)
     * grants addition and consultation only.
     */
    public Droit(int cle, int cleProfil, int cleFiche, String fiche, boolean ecr, boolean mod, boolean sup, boolean con) {
        this.cle = cle;
        this.cleFiche = cleFiche;
        this.cleProfil = cleProfil;
        this.nomFiche = fiche;
        this.consultation = con;
        this.modification = mod;
        // The addition flag is written to column ECRITURE.
        this.ajout = ecr;
        this.suppression = sup;
    }

    public boolean isAjout() {
        return ajout;
    }

    public void setAjout( boolean ajout) {
        this.ajout = ajout;
    }

    public int getCleFiche() {
        return cleFiche;
    }

    public void setCleFiche(int cleFiche) {
        this.cleFiche = cleFiche;
    }

    public boolean isConsultation() {
        return consultation;
    }

    public void setConsultation(boolean consultation) {
        this.consultation = consultation;
    }

    public boolean isModification() {
        return modification;
    }

    public void setModification(boolean modification) {
        this.modification = modification;
    }

    public String getNomFiche() {
        return nomFiche;
    }

    public void setNomFiche(String nomFiche) {
        this.nomFiche = nomFiche;
    }

    public boolean isSuppression() {
        return suppression;
    }

    public void setSuppression(boolean suppression) {
        this.suppression = suppression;
    }

    public int getCleProfil() {
        return cleProfil;
    }

    public void setCleProfil(int cleProfil) {
        this.cleProfil = cleProfil;
    }


    /* ********************************************
    Override part
    ***********************************************/

    public boolean update() {
        // Key 0 routes to insert. insert reads back the generated key into cle, so a second
        // update updates the row instead of inserting again.
        if(this.cle == 0){
            return insert();
        }
        else{
            return updateValue();
        }
    }
    
    public boolean insert() {
        boolean retour = false;
        try {
            // The cached this.statement is cleared first, so a fresh INSERT statement is built
            // on every call.
            this.statement = null;
            PreparedStatement statement = this.getPreparedStatement();
            // Parameters follow the column order of the INSERT: profile, form, then the four
            // flags, each boolean sent as 1 or 0.
            statement.setObject(1, this.cleProfil, Types.INTEGER);
            statement.setObject(2, this.cleFiche, Types.INTEGER);
            statement.setObject(3, this.consultation ? 1 : 0, Types.INTEGER);
            statement.setObject(4, this.modification ? 1 : 0, Types.INTEGER);
            statement.setObject(5, this.ajout ? 1 : 0, Types.INTEGER);
            statement.setObject(6, this.suppression ? 1 : 0, Types.INTEGER);
            // The key is read back only when exactly one row was written; if no generated key
            // comes back, cle stays 0 and the next update inserts again.
            if (statement.executeUpdate() == 1) {
                retour = true;
                ResultSet keys = statement.getGeneratedKeys();
                if (keys.next()) {
                    this.cle = keys.getInt(1);
                }
                keys.close();
            }

            statement.close();

            // The CREATE event is fired whenever no SQLException occurred, even if the row count
            // was not 1 and false is returned.
            BddTransport.getInstance().fireDBChanged(new BddEvent("t_droit", Constants.ACTION_TYPE.CREATE));
        } catch (CommunicationsException ex) {
            // A lost connection shows the timeout notice instead of a stack trace, and retour
            // stays false.
            BddTransport.getInstance().showTimeout();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        } finally {
            try {
                // Closes the cached statement again on every path, including when an exception
                // skipped the close above.
                if (this.statement != null) {
                    this.statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retour;
    }

    public boolean updateValue() {
        boolean retour = false;
        // The table name is prefixed with BddTransport.getBaseDefault(true); placeholders 1 to 6
        // match the order used by insert, and 7 selects the row by key.
        String sql = "UPDATE " +
                BddTransport.getBaseDefault(true) +
                "t_droit" +
                " SET " +
                " CLE_PROFIL=?, " +
                " CLE_FICHE=?, " +
                " CONSULTATION=?, " +
                " MODIFICATION=?, " +
                " ECRITURE=?, " +
                " SUPPRESSION=? " +
                " WHERE CLE_DROIT=?";

        try {
            // Replaces the cached statement; a following insert clears it and builds its INSERT.
            this.statement = this.getConnection().prepareStatement(sql);
            this.statement.setObject(1, this.cleProfil, Types.INTEGER);
            this.statement.setObject(2, this.cleFiche, Types.INTEGER);
            this.statement.setObject(3, this.consultation ? 1 : 0, Types.INTEGER);
            this.statement.setObject(4, this.modification ? 1 : 0, Types.INTEGER);
            this.statement.setObject(5, this.ajout ? 1 : 0, Types.INTEGER);
            this.statement.setObject(6, this.suppression ? 1 : 0, Types.INTEGER);

            this.statement.setObject(7, this.cle, Types.INTEGER);

            // True only if exactly one row matched, so a right whose key is absent from the table
            // yields false while the UPDATE event is still fired.
            if( this.statement.executeUpdate() == 1) {
                retour = true;
            }

            this.statement.close();

            BddTransport.getInstance().fireDBChanged(new BddEvent( "t_droit", Constants.ACTION_TYPE.UPDATE ));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
        } finally {
            try {
                if (this.statement != null)
                    this.statement.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retour;
    }

    public boolean delete() {
        // Deletes by key regardless of the row count: the method returns true whenever no
        // SQLException occurs, even if no row matched, and false after any caught exception.
        String sql = "DELETE FROM " + BddTransport.getBaseDefault(true) + "t_droit WHERE CLE_DROIT =?";
        try {
            this.statement = this.getConnection().prepareStatement(sql);
            this.statement.setObject(1, this.cle);
            this.statement.executeUpdate();
            this.statement.close();
       
            BddTransport.getInstance().fireDBChanged(new BddEvent("t_droit", Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            return false;
        } catch (SQLException localSQLException) {
            localSQLException.printStackTrace();
            return false;
        } finally {
            try {
                if (this.statement != null) {
                    this.statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }


    

    /**
     * Builds the INSERT only when no statement is cached, so callers wanting a fresh one must
     * clear statement first, as insert does.
     */
    public PreparedStatement getPreparedStatement() {
        if (this.statement == null) {
            String sql = "";
            // The SGBDR system property, defaulting to mysql, picks the dialect: oracle draws
            // CLE_DROIT from sequence GEN_T_PROFIL and uses no base prefix, while mysql leaves the
            // key to the database. Any other value leaves sql as the empty string.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                sql = "INSERT INTO t_droit(CLE_DROIT, CLE_PROFIL, CLE_FICHE, CONSULTATION, MODIFICATION, ECRITURE, SUPPRESSION) " +
                        "VALUES (GEN_T_PROFIL.nextval,?,?,?,?,?,?)";
            }
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                sql = "INSERT INTO " +
                        BddTransport.getBaseDefault(true) +
                        "t_droit" +
                        "(CLE_PROFIL, CLE_FICHE, CONSULTATION, MODIFICATION, ECRITURE, SUPPRESSION) " +
                        "VALUES " +
                        "(?,?,?,?,?,?)";
            }
            try {
                // Naming CLE_DROIT as the generated column lets insert fetch the new key with
                // getGeneratedKeys. If preparing fails, the error is logged or the timeout shown,
                // and null is returned.
                this.statement = this.getConnection().prepareStatement(sql, new String[]{"CLE_DROIT"});
            } catch (CommunicationsException ex) {
                BddTransport.getInstance().showTimeout();
            } catch (Exception ex) {
                TimsLogger.error("getPreparedStatement => " + ex.getMessage());
            }

        }

        return this.statement;
    }

    /**
     * Rights are saved in vector order; the first failure ends the loop and returns false, leaving
     * earlier ones already written. An empty vector returns true.
     */
    public static boolean updateList(Vector<Droit> toUpdate) {
        for( Droit iter: toUpdate){
            if( !iter.update()){
                return false;
            }
        }
        return true;
    }


    /**
     * Assigns profilId to each right and then always inserts it, ignoring its current key, so a
     * new row is created for each. Stops at the first failed insert; an empty vector returns true.
     */
    public static boolean createList(int profilId, Vector<Droit> toUpdate) {
        for( Droit iter: toUpdate){
            iter.setCleProfil( profilId );
            if( !iter.insert()){
                return false;
            }
        }
        return true;
    }

}
