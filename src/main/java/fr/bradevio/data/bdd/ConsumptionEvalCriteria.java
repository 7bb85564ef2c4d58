/*
 * Maps rows of CONSUMPTION_CRITERIA, each just an id and a name, to objects and reads and writes
 * them through JDBC on getConnection(). An object is filled by loadById() or genericLoad(), saved
 * by update(), which inserts while id is 0 and updates otherwise, and removed by delete(); each
 * write announces itself through a BddEvent fired on BddTransport. compareAndUpdate() applies a
 * new name and writes a Tracking entry describing the change. The static list holds the rows
 * sorted by name, filled on the first getList() call and swapped by setList().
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

public class ConsumptionEvalCriteria extends MainElement {

    public static final String table = "CONSUMPTION_CRITERIA";

    /**
     * Cache behind getList() and get(); null until first loaded, and not refreshed by insert(),
     * updateValue() or delete().
     */
    private static Vector<ConsumptionEvalCriteria> list = null;

    // Data
    private int id = 0;
    private String name = "";

    public ConsumptionEvalCriteria() {

    }

    public ConsumptionEvalCriteria(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Only the name decides equality; ids are ignored.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ConsumptionEvalCriteria){
            String otherName = ((ConsumptionEvalCriteria)obj).getName();
            if (name == null ? otherName == null : name.equals(otherName)) return true;
            else return false;
        }
        return false;
    }
    
    /**
     * Clone current ConsumptionEvalCriteria.
     * @return ConsumptionEvalCriteria
     */
    public Object clone() {
        // The copy keeps the id, so update() on it rewrites the same row.
        return new ConsumptionEvalCriteria(id,name);
    }

    /**
     * Load data in (ID, NAME)
     * @param cle
     * @return
     */
    public boolean loadById(int cle) {
        // The integer key is placed straight into the SQL text.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Generic method to load ConsumptionEvalCriteria
     * @param sql the sql query
     * @return
     */
    public boolean genericLoad(String sql) {
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#genericLoad# sql " + sql);
            // When several rows match, each overwrites id and name, leaving the last; no row
            // leaves the object as it was and returns false.
            while (rs.next()) {
                TimsLogger.debug("genericLoad# Found id " + rs.getInt("ID"));
                id = rs.getInt("ID");
                name = rs.getString("NAME");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            // A communication failure shows the timeout notice and other SQL errors are logged;
            // both return false unless a row had already been read.
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("genericLoad()# sql = " + sql + " => " + ex.getMessage());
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
        // An id of 0 means the criterion was never saved.
        if (id == 0) return insert();
        else return updateValue();
    }

    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.info("insert()");
        // SGBDR selects the dialect and defaults to mysql; other values leave sql empty.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            // On Oracle the GEN_CONSUMPTION_CRITERIA sequence gives the id.
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_" + table + ".nextval,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // On MySQL everything after the first comma of "ID, NAME" is kept, so only NAME is
            // inserted and the id comes from the database.
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1)
                    + ")" + " VALUES (?)";
        }
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            // id stays 0 here because the new key is not fetched, so calling update() again adds
            // another row.
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("insert()# sql = " + sql + " => " + ex.getMessage());
        }
        return toReturn;
    }

    public boolean updateValue() {
        boolean toReturn = false;
        String sql = "UPDATE " + table
        + " SET " + " NAME=? " + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            // id binds the WHERE clause; success means the statement ran, not that a row matched.
            statement.setObject(2, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("updateValue()# sql = " + sql + " => " + ex.getMessage());
        }
        return toReturn;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    private static String getAllFields() {
        return "ID, NAME";
    }
    
    public boolean compareAndUpdate(String name) {
        // The header line is the baseline: if the name has not changed, tracer still equals it and
        // nothing is written.
        String tracer = LanguageTranslator.getString("consumption.criteria") + " n° " + (id) + "\n";
        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.name") + " '" + this.name + "' => '" + name + "'\n";
            setName(name);
        }
        if (!tracer.equals(LanguageTranslator.getString("consumption.criteria") + " n° " + (id) + "\n")) {
            // setName() has already run, so a failed update returns false with the new name kept
            // in memory; Tracking is inserted only after success.
            if (updateValue()) {
                new Tracking((0), ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
                return true;
            } else {
                return false;
            }
        } else {
            TimsLogger.debug("compareAndUpdate# no changes");
            return true;
        }
    }
    
    /**
     * Errors are printed or reported as a timeout and never reach the caller, and the cached list
     * keeps the deleted object.
     */
    public void delete() {
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout(); 
        } catch (SQLException e) {
            e.printStackTrace();
        } 
    }
    
    public static Vector<ConsumptionEvalCriteria> loadList() {
        Vector<ConsumptionEvalCriteria> liste = new Vector<ConsumptionEvalCriteria>();
        // Unlike the evaluation list there is no filter: every row is read, sorted by NAME.
        String sql = "SELECT " + getAllFields() + " FROM " + table
        + " ORDER BY NAME";
        ResultSet rs = null;
        try {
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            // Any exception stops the loop and the rows gathered so far are returned.
            while (rs.next()) {
                ConsumptionEvalCriteria tmp = new ConsumptionEvalCriteria(
                        rs.getInt("ID")
                        , rs.getString("NAME"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("loadList()# sql = " + sql + " => " + ex.getMessage());        
        }
        return liste;
    }
    
    public static ConsumptionEvalCriteria get(Vector<ConsumptionEvalCriteria> crList, int crId) throws DBObjectNotFoundException {
        // A null list means the cached getList(); a linear search by id throws
        // DBObjectNotFoundException when nothing matches.
        if (crList == null) crList = getList();
        Iterator iterator = crList.iterator();
        while (iterator.hasNext()) {
            ConsumptionEvalCriteria tmp = (ConsumptionEvalCriteria) iterator.next();
            if (tmp.getId() == crId) {
                return tmp;
            }
        }
        throw (new DBObjectNotFoundException("ConsumptionEvalCriteria"));
    }
    
    /**
     * The first call runs loadList() and keeps the result; later calls return the same Vector even
     * if the table has changed since.
     */
    public static Vector<ConsumptionEvalCriteria> getList() {
        // Data not loaded
        if (list == null) {
            list = loadList();
        }
        return list;
    }

	/**
	 * Setting null forces getList() to query again.
	 */
	public static void setList(Vector<ConsumptionEvalCriteria> list) {
		ConsumptionEvalCriteria.list = list;
	}
}
