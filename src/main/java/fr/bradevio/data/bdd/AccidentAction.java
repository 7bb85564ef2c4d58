package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Classe gérant les actions liées à un accident
 * @see BddTransport
 */
public class AccidentAction extends MainElement {

    public final static String table = "ACCIDENT_ACTION";
    private static Vector<AccidentAction> list = null;
    private int id = 0;
    private int userId = 0;
    private Date insertionDate = null;
    private int accidentId = 0;
    private String purpose = null;


    /**
     * Constructeur d'un élément Action d'un accident
     */
    public AccidentAction() {
    }

    /**
     * Constructeur d'un élément Action d'un accident (utilisé dans loadList et clone)
     */
    public AccidentAction(int id,
                          int userId,
                          Date day,
                          int accidentId,
                          String purpose) {
        this.id = id;
        this.userId = userId;
        this.insertionDate = day;
        this.accidentId = accidentId;
        this.purpose = purpose;

    }

    /**
     * Compare deux objets de type AccidentAction par leur accident, leur date d'insertion et leur purpose.
     * @param o l'objet à comparer
     * @return un booléen
     */
    @Override
    public boolean equals(Object o) {
        // Equality ignores id and userId: two rows with the same accident, date and purpose are
        // equal. A null insertionDate or purpose in this object throws NullPointerException.
        if ((o instanceof AccidentAction) &&
                (this.accidentId == ((AccidentAction) o).getAccidentId()) &&
                (this.insertionDate.equals(((AccidentAction) o).getInsertionDate())) &&
                (this.purpose.equals(((AccidentAction) o).getPurpose()))
                ) {
            return true;
        }
        return false;
    }

    /**
     * Clone une instance d'objet de type AccidentAction
     * @return l'objet copié
     */
    @Override
    public Object clone() {
        // The Date instance is shared with the clone, so mutating it affects both objects.
        return new AccidentAction(this.id,
                this.userId,
                this.insertionDate,
                this.accidentId,
                this.purpose);

    }

    /**
     * Affiche un objet de type AccidentAction
     * @return une chaine de caractères
     */
    @Override
    public String toString() {
        return getPurpose();
    }

    /**
     * Charge un élément Action d'un accident par son purpose
     * @param purpose le purpose de l'élément
     * @return un booléen
     */
    public boolean loadByPurpose(String purpose) {
        // Purpose is escaped through addSlashes before being concatenated into the SQL literal.
        String sql = "SELECT " + 
                getAllFields() + 
                " FROM " + table +
                " WHERE PURPOSE='" + 
                BddTransport.addSlashes(purpose) + "'";
        return genericLoad(sql);
    }

    /**
     * Charge un élément Action d'un accident par son @link #id
     * @param cle le @link #id de l'élément
     * @return un booléen
     */
    public boolean loadById(int cle) {
        String sql = "SELECT " + 
                getAllFields() + 
                " FROM " + table + 
                " WHERE ID=" + 
                cle;
        return genericLoad(sql);
    }

    /**
     * Charge un élément Action d'un accident
     * @param sql la requête sql d'execution
     * @return un booléen
     */
    public boolean genericLoad(String sql) {
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);

            // If several rows match, the fields keep the values of the last row read. With no
            // match, the object is left unchanged and false is returned.
            while (rs.next()) {
                TimsLogger.debug("#AccidentAction.genericLoad# Found id " + rs.getInt("ID"));
                this.id = rs.getInt("ID") ;
                this.userId = rs.getInt("USER_ID") ;
                this.insertionDate = rs.getTimestamp("INSERTION_DATE") ;
                this.accidentId = rs.getInt("ACCIDENT_ID") ;
                this.purpose = rs.getString("PURPOSE") ;
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("#genericLoad# sql " + sql + " => " + ex);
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
     * Insère ou met à jour selon que l'objet est nouveau ou déjà existant dans la base
     * @return un booléen
     */
    public boolean update() {
        // An id of 0 marks an object not yet stored, so it is inserted. Any other id updates the
        // existing row.
        if (this.id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    /**
     * Insère un objet de type <code>AccidentAction</code> dans la base de données
     * @return <code>false</code> si l'objet n'a pas pu être inséré
     */
    public boolean insert() {
        boolean toReturn = false;
//if MYSQL  ne pas prend en compte le champ ID
        String sql = "";
        TimsLogger.debug("#AccidentAction.insert()");
        // The SGBDR system property selects the dialect and defaults to mysql. Any other value
        // leaves sql empty, so prepareStatement fails and false is returned.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            // On Oracle, the ID comes from the GEN_ACCIDENT_ACTION sequence and the four
            // placeholders fill the remaining columns.
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" +
                    " VALUES (GEN_" + table + ".nextval,?,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // On MySQL, the ID column is dropped from the field list, which leaves "USER_ID,
            // INSERTION_DATE, ACCIDENT_ID, PURPOSE", and the database generates the key.
            sql = "INSERT INTO " + table +
                    " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" +
                    " VALUES (?,?,?,?)";
        }
        try {
            this.statement = getConnection().prepareStatement(sql, new String[]{"ID"});
            statement.setObject(1, this.userId, java.sql.Types.INTEGER);
            // Insert binds the date as a Timestamp, which keeps the time of day. A null
            // insertionDate throws NullPointerException here.
            statement.setTimestamp(2, new Timestamp(this.insertionDate.getTime()));
            statement.setObject(3, this.accidentId, java.sql.Types.INTEGER);
            statement.setObject(4, this.purpose, java.sql.Types.VARCHAR);

            // The generated ID is read back, so a later update() call updates this row.
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) {
                this.id = keys.getInt(1);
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
     * Modifie les données de l'objet <code>AccidentAction</code> existant dans la base de données
     * @return <code>false</code> si l'objet n'a pas pu être mis à jour
     */
    public boolean updateValue() {
        boolean toReturn = false;
        String sql = "UPDATE " + table + " SET " +
                " USER_ID=? , INSERTION_DATE=? , ACCIDENT_ID=? , PURPOSE=? " +
                "WHERE ID=?";

        try {
            this.statement = getConnection().prepareStatement(sql);

            statement.setObject(1, this.userId, java.sql.Types.INTEGER);
            // Update binds a Timestamp, which keeps the time of day, as insert does.
            statement.setTimestamp(2, new Timestamp(this.insertionDate.getTime()));
            statement.setObject(3, this.accidentId, java.sql.Types.INTEGER);
            statement.setObject(4, this.purpose, java.sql.Types.VARCHAR);

            statement.setObject(5, this.id, java.sql.Types.INTEGER);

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
     * Applies only the fields that differ and builds a translated change log of them. It then
     * stores the object and records a Tracking entry.
     */
    public boolean compareAndUpdate(int userId,
                                    Date day,
                                    int accidentId,
                                    String purpose) {
        String tracer = LanguageTranslator.getString("accident.action") + " n\u00b0 " + this.id + " (" + this.getPurpose() + ") \n";

        if (!(this.userId == userId)) {
            tracer += LanguageTranslator.getString("generics.user") + " '" + this.userId + "' => '" + userId + "'\n";
            this.setUserId(userId);
        }

        if (Fonctions.fieldChange(day, this.insertionDate)) {
            tracer += LanguageTranslator.getString("generics.day") + " '" + this.insertionDate + "' => '" + day + "'\n";
            this.setInsertionDate(day);
        }

        if (!(this.accidentId == accidentId)) {
            tracer += LanguageTranslator.getString("accident") + " '" + this.accidentId + "' => '" + accidentId + "'\n";
            this.setAccidentId(accidentId);
        }

        if (Fonctions.fieldChange(purpose, this.purpose)) {
            tracer += LanguageTranslator.getString("generics.purpose") + " '" + this.purpose + "' => '" + purpose + "'\n";
            this.setPurpose(purpose);

        }

        // The trace is compared with its own header, rebuilt using the possibly updated purpose.
        // If only purpose changed, the headers still differ because the trace kept the old
        // purpose.
        if (!(tracer.equals(LanguageTranslator.getString("accident.action") + " n\u00b0 " + this.id + " (" + this.getPurpose() + ") \n"))) {
            if (this.id == 0) {
                if (insert()) {
                    // Tracking uses action code 0 for a creation. This method records one only
                    // after the insert succeeded.
                    new Tracking(0,
                            ConnexionSettings.getInstance().getUserCle(),
                            AccidentAction.table,
                            0,
                            new Date(),
                            tracer).insert();
                    return true;
                } else {
                    return false;
                }

            } else {
                if (updateValue()) {
                    // Action code 2 is passed for a modification.
                    new Tracking(0,
                            ConnexionSettings.getInstance().getUserCle(),
                            AccidentAction.table,
                            2,
                            new Date(),
                            tracer).insert();
                    return true;
                } else {
                    return false;
                }

            }
        } else {
            TimsLogger.debug("#AccidentAction# no changes");
            // Nothing differed, so nothing is written and the call counts as a success.
            return true;
        }
    }


    /**
     * Supprime un objet de type <code>AccidentAction</code> de la base de données
     * @return <code>false</code> si l'objet n'a pas pu être supprimé
     */
    public boolean delete() {
        boolean toReturn = false;

        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            this.statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            toReturn = true;

            // Delete also logs with code 2, and only after executeUpdate succeeded. A failed
            // Tracking insert does not change the returned value.
            new Tracking(0,
                    ConnexionSettings.getInstance().getUserCle(),
                    AccidentAction.table,
                    2,
                    new Date(),
                    LanguageTranslator.getString("accident.action") + " n\u00b0 " + this.id).insert();

            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return toReturn;
    }

    /**
     * Retourne l'@link #id de la classe
     * @return @link #id
     */
    public int getId() {
        return this.id;
    }

    /**
     * Définit l'@link #id de l'objet
     * @param id l'identifiant de l'objet à définir
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Retourne la date d'insertion de l'objet
     * @return la date d'insertion de l'objet
     */
    public Date getInsertionDate() {
        return this.insertionDate;
    }

    /**
     * Définit la date d'insertion de l'objet
     * @param day la date d'insertion à définir
     */
    public void setInsertionDate(Date day) {
        this.insertionDate = day;
    }



    public int getAccidentId() {
        return accidentId;
    }

    public void setAccidentId(int accidentId) {
        this.accidentId = accidentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int garageId) {
        this.userId = garageId;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * The column order must match the constructor and insert placeholders. ID must stay first
     * because insert strips up to the first comma.
     */
    private static String getAllFields() {
        return("ID, USER_ID, INSERTION_DATE, ACCIDENT_ID, PURPOSE");
    }



    /**
     * Retourne la liste des éléments de la table ACCIDENT_ACTION
     * @return un Vecteur d'objets <code>AccidentAction</code>
     */
    public static Vector<AccidentAction> loadList(int accidentId) {
        Vector<AccidentAction> liste = new Vector<AccidentAction>();

        String sql = "SELECT " + 
                AccidentAction.getAllFields() + 
                " FROM " + table;
        // An accidentId of 0 means no filter: every action is loaded. Rows are sorted by insertion
        // date.
        if (accidentId != 0) {
            sql += " WHERE ACCIDENT_ID =" + accidentId;
        }
        sql += " ORDER BY INSERTION_DATE";

        try {
            ResultSet rs = null;
            java.sql.Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);

            while (rs.next()) {
                AccidentAction tmp = new AccidentAction(
                        rs.getInt("ID"),
                        rs.getInt("USER_ID"),
                        rs.getTimestamp("INSERTION_DATE"),
                        rs.getInt("ACCIDENT_ID"),
                        rs.getString("PURPOSE"));
                liste.add(tmp);
            }

            // The result set and statement are closed only on success. On an exception they are
            // left open.
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#loadList()#  sql = " + sql + " => " + ex);
        }

        return liste;
    }


    /**
     * The list is loaded once with every accident and cached. It is not refreshed by insert,
     * update or delete, so callers must use setList to invalidate it.
     */
    public static  Vector<AccidentAction> getList() {
        if (list == null) {
            list = loadList(0);
        }
        return list;
    }

    public static  void setList(Vector<AccidentAction> list) {
        AccidentAction.list = list;
    }

    /**
     * Linear search of the cached list by id. An unknown id throws DBObjectNotFoundException
     * instead of returning null.
     */
    public static AccidentAction get(int idType) throws DBObjectNotFoundException {
        for (Iterator iterator = getList().iterator(); iterator.hasNext();) {
            AccidentAction tmp = (AccidentAction) iterator.next();
            if (tmp.getId() == idType) {
                return tmp;
            }
        }
        throw new DBObjectNotFoundException("AccidentAction");
    }


}
