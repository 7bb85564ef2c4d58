/*
 * Maps each row of CONSUMPTION_EVAL (id, name, percentage, color) to an object and reads and
 * writes it through JDBC on the connection from getConnection(). An object fills itself by id or
 * from any query. update() then chooses insert() or updateValue() by whether id is still 0, and
 * each write fires a BddEvent through BddTransport so listeners learn of the change.
 * compareAndUpdate() applies edited values, saves them and records a Tracking row describing what
 * changed. A static list caches the rows; it is set only by the first getList() call and by
 * setList(), and the write methods leave it untouched.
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

public class ConsumptionEval extends MainElement {

    public static final String table = "CONSUMPTION_EVAL";

    /**
     * Shared cache for getList() and get(); null means not loaded yet. Inserts, updates and
     * deletes do not refresh it, so setList(null) is the way to force a reload.
     */
    private static Vector<ConsumptionEval> list = null;

    // Data
    private int id = 0;
    private String name = "";
    private int percentage = 0;
    private int color = 0;

    public ConsumptionEval() {

    }

    public ConsumptionEval(int id, String name, int percantage, int color) {
        this.id = id;
        this.name = name;
        this.percentage = percantage;
        this.color = color;
    }

    /**
     * Equality looks only at name, so two rows with different ids but the same name are equal, and
     * two null names are equal too.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ConsumptionEval){
            String otherName = ((ConsumptionEval)obj).getName();
            if (name == null ? otherName == null : name.equals(otherName)) return true;
            else return false;
        }
        return false;
    }
    
    /**
     * Clone current ConsumptionEval.
     * @return ConsumptionEval
     */
    public Object clone() {
        // The copy keeps the same id, so saving it writes to the same row.
        return new ConsumptionEval(id,name,percentage,color);
    }

    /**
     * Load data in (ID, NAME, PERCENTAGE, COLOR)
     * @param cle
     * @return
     */
    public boolean loadById(int cle) {
        // cle is an int and is concatenated straight into the query; a found row overwrites this
        // object's fields through genericLoad().
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Generic method to load ConsumptionEval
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
            // Every returned row overwrites the fields in turn, so with several rows the last one
            // wins; toReturn becomes true once a row is read and stays false for an empty result.
            while (rs.next()) {
                TimsLogger.debug("genericLoad# Found id " + rs.getInt("ID"));
                id = rs.getInt("ID");
                percentage = rs.getInt("PERCENTAGE");
                color = rs.getInt("COLOR");
                name = rs.getString("NAME");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            // A lost connection shows the timeout notice instead of logging; either failure
            // returns false unless a row was already read, and fields may be left partly filled.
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
        // id 0 marks an object never stored, so it is inserted; any other id updates that row.
        if (id == 0) return insert();
        else return updateValue();
    }

    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("insert()");
        // The SGBDR system property picks the SQL dialect and defaults to mysql; any other value
        // leaves sql empty.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            // Oracle takes the id from the GEN_CONSUMPTION_EVAL sequence, so all four columns are
            // listed.
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_" + table + ".nextval,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // MySQL drops ID from the column list: the text after the first comma of "ID, NAME,
            // PERCENTAGE, COLOR" is " NAME, PERCENTAGE, COLOR", so the database supplies the id.
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1)
                    + ")" + " VALUES (?,?,?)";
        }
        try {
            statement = getConnection().prepareStatement(sql);

            // Parameter order must match NAME, PERCENTAGE, COLOR, which both dialects share.
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, percentage, Types.INTEGER);
            statement.setObject(3, color, Types.INTEGER);
                
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            // The generated id is not read back, so this object keeps id 0 after a successful
            // insert and a later update() inserts again unless it is reloaded or setId() is
            // called.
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
        + " SET " + " NAME=? "
        + ", PERCENTAGE=? "
        + ", COLOR=? " + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, percentage, Types.INTEGER);
            statement.setObject(3, color, Types.INTEGER);
            // The id goes last to fill the WHERE clause; an id matching no row still returns true,
            // as the count from executeUpdate is not checked.
            statement.setObject(4, id, Types.INTEGER);
            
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
     * @return the percentage
     */
    public int getPercentage() {
        return percentage;
    }

    /**
     * @return the color
     */
    public int getColor() {
        return color;
    }

    /**
     * @param integer
     */
    public void setColor(int integer) {
        color = integer;
    }

    /**
     * @param value
     */
    public void setPercentage(int value) {
        percentage = value;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param string
     */
    public void setName(String string) {
        name = string;
    }

    private static String getAllFields() {
        return "ID, NAME, PERCENTAGE, COLOR";
    }
    
    public boolean compareAndUpdate(String name, int percentage, int color) {
        // The tracer starts with a header line; each changed field appends a line and is copied
        // into this object, e.g. percentage 10 to 20 on id 5 gives the header plus "<percentage
        // label> '10' => '20'".
        String tracer = LanguageTranslator.getString("consumption.evaluation") + " n° " + (id) + "\n";
        if (percentage != this.percentage) {
            tracer += LanguageTranslator.getString("generics.percentage") + " '" + this.percentage + "' => '" + percentage + "'\n";
            setPercentage(percentage);
        }
        if (color != this.color) {
            tracer += LanguageTranslator.getString("generics.color") + " '" + this.color + "' => '" + color + "'\n";
            setColor(color);
        }
        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.name") + " '" + this.name + "' => '" + name + "'\n";
            setName(name);
        }
        // Comparing against a rebuilt header tells whether anything changed; with no change
        // nothing is written and true is returned.
        if (!tracer.equals(LanguageTranslator.getString("consumption.evaluation") + " n° " + (id) + "\n")) {
            // The fields were already set above, so if the update fails this object keeps the new
            // values while returning false; the Tracking row is written only after a successful
            // update.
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
     * Deletes the row with this object's id; errors are only printed or shown as a timeout, so the
     * caller gets no result and the cached list still holds the object.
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
    
    public static Vector<ConsumptionEval> loadList(String filters) {
        Vector<ConsumptionEval> liste = new Vector<ConsumptionEval>();
        // A non-empty filter loses its first four characters before becoming the WHERE clause,
        // e.g. "AND PERCENTAGE>10" gives WHERE PERCENTAGE>10; null or empty means no filter.
        String sql = "SELECT " + getAllFields() + " FROM " + table
        + ((filters != null && !filters.equals("")) ?
        " WHERE " + filters.substring(4) : "")
        + " ORDER BY PERCENTAGE";
        ResultSet rs = null;
        try {
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            // Rows come ordered by PERCENTAGE; on any error the rows read so far are returned, so
            // an empty list can mean a failure as well as an empty table.
            while (rs.next()) {
                ConsumptionEval tmp = new ConsumptionEval(
                        rs.getInt("ID")
                        , rs.getString("NAME")
                        , rs.getInt("PERCENTAGE")
                        , rs.getInt("COLOR"));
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
    
    /**
     * Loads the unfiltered list once and returns that same Vector on later calls, so changes made
     * to it are seen by every caller.
     */
    public static Vector<ConsumptionEval> getList() {
        // Data not loaded
        if (list == null) {
            list = loadList(null);
        }
        return list;
    }
    
    public static ConsumptionEval get(Vector<ConsumptionEval> ceList, int ceId) throws DBObjectNotFoundException {
        // A null list falls back to the cached getList(); the search is a linear scan by id, and a
        // missing id throws DBObjectNotFoundException.
        if (ceList == null) ceList = getList();
        Iterator iterator = ceList.iterator();
        while (iterator.hasNext()) {
            ConsumptionEval tmp = (ConsumptionEval) iterator.next();
            if (tmp.getId() == ceId) {
                return tmp;
            }
        }
        throw (new DBObjectNotFoundException("ConsumptionEval"));
    }

	public static boolean get(Object object, int consumptionEvalId) {
		return false;
	}

	/**
	 * Replaces the cache used by getList() and get(); passing null makes the next getList() reload
	 * from the database.
	 */
	public static void setList(Vector<ConsumptionEval> list) {
		ConsumptionEval.list = list;
	}
}
