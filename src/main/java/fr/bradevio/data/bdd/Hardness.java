/*
 * Maps rows of the hardness table to objects and keeps a static cached list of them; each row
 * holds a name, a code, a calculator class name and two integer thresholds. getList loads every
 * row, ordered by name, once and then reuses it. insert, update and delete each reset that cache
 * to null and fire a BddEvent, so the next getList reads the table again. The SGBDR property
 * chooses whether insert takes the ID from the GEN_REGION sequence (oracle) or leaves it to the
 * database (mysql). Each method catches its own errors and then returns false or the rows read so
 * far.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class Hardness extends MainElement {
    @Override
    public String toString() {
        return name;
    }

    public static final String NIGHT_HARDNESS = "nuit";

    public static final String table = "hardness";
 
    /**
     * insert does not read the generated key back, so a newly inserted object keeps this value
     * until it is reloaded.
     */
    private int id;
    private String name = null;
    private String code = null;
    private String calculatorClass = null;
    private int warningThreshold = 0;
    private int attributionThreshold = 0;
 
    public Hardness() {
    }

    /**
     * The first argument is stored as id.
     */
    public Hardness(int regionId, String name, String code, String calculatorClass, int warningThreshold, int attributionThreshold) {
        this.id = regionId;
        this.name = name;
        this.code = code;
        this.calculatorClass = calculatorClass;
        this.warningThreshold = warningThreshold;
        this.attributionThreshold = attributionThreshold;
    }

    /**
     * Always 0; none of the columns read here holds a status.
     */
    public int getStatus() {
        return 0;
    }

    /**
     * Always false; there is no archive column in the field list.
     */
    public boolean isArchive() {
        return false;
    }

    public int getCle() {
        return getId();
    }

    @Override
    public boolean equals(Object object) {
        // Compares names only. Two objects with the same non-null name are equal whatever their
        // ids, and an object with a null name equals nothing, not even itself.
        boolean toReturn = (object instanceof Hardness) &&
        (((Hardness) object).getName() != null) &&
        (getName() != null) &&
        ((Hardness) object).getName().equals(getName());
        return toReturn;
    }

    @Override
    public int hashCode() {
        // Uses the name only, in step with equals; the constant table hash is added to every
        // value, so a null name gives just that constant.
        int hash = (name==null? 0 : name.hashCode()) + table.hashCode();
        return hash;
    }

   public boolean insert() {
       String sql = "";
        // The oracle column list keeps ID first and fills it from GEN_REGION.nextval, followed by
        // five placeholders.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO "+table+" (" + getAllFields() + ")" +
            " VALUES (GEN_REGION.nextval,?,?,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // Everything up to the first comma is dropped, so "ID, NAME, ..." becomes " NAME,
            // CODE, CALCULATOR_CLASS, WARNING_THRESHOLD, ATTRIBUTION_THRESHOLD", which leaves five
            // columns for five placeholders.
            sql = "INSERT INTO "+table+" (" + getAllFields().substring(getAllFields().indexOf(",")+1) + ")" +
            " VALUES (?,?,?,?,?)";
        }
        try {
            statement = getConnection().prepareStatement(sql);
            // Placeholders 1 to 5 match NAME through ATTRIBUTION_THRESHOLD in both column lists.
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            statement.setObject(3, calculatorClass, Types.VARCHAR);
            statement.setObject(4, warningThreshold, Types.INTEGER);
            statement.setObject(5, attributionThreshold, Types.INTEGER);

            statement.executeUpdate();
            statement.close();

            // Clears the cached list so the next getList reloads the rows.
            list = null;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
 
    /**
     * Rewrites every column except ID for the row with this id. Unlike insert and delete, it
     * catches any Exception, not only SQLException.
     */
    public boolean update() {
        String sql = "UPDATE "+table+" SET " +
        "NAME=? , " +
        "CODE=? , " +
        "CALCULATOR_CLASS=? , " +
        "WARNING_THRESHOLD=? , " +
        "ATTRIBUTION_THRESHOLD=? "+
        "WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            statement.setObject(3, calculatorClass, Types.VARCHAR);
            statement.setObject(4, warningThreshold, Types.INTEGER);
            statement.setObject(5, attributionThreshold, Types.INTEGER);

            statement.setObject (6, id, Types.INTEGER);

            statement.executeUpdate();
            statement.close();

            list = null;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
 
   public boolean delete() {
        String sql = "DELETE FROM "+table+" WHERE ID =?";
        try {
            statement = getConnection().prepareStatement(sql);
            // No SQL type is given here, so the driver infers it from the boxed int.
            statement.setObject(1, id);
            statement.executeUpdate();
            statement.close();

            list = null;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

   /**
    * Returns true whenever the query runs, even when no row has that id. In that case the fields
    * keep their earlier values and only a log line records it, so the result alone does not tell a
    * found row from a missing one.
    */
   public boolean load(int hardnessId) {
        boolean toReturn = false;
        ResultSet rs = null;
 
        String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE ID=?";
 
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, hardnessId, Types.INTEGER);
            rs = statement.executeQuery();
            if (rs.next()) {
                this.id = hardnessId;
                this.name = rs.getString("NAME");
                this.code = rs.getString("CODE");
                this.calculatorClass = rs.getString("CALCULATOR_CLASS");
                this.warningThreshold = rs.getInt("WARNING_THRESHOLD");
                this.attributionThreshold = rs.getInt("ATTRIBUTION_THRESHOLD");
            } else {
                TimsLogger.info("#Hardness.load# no data for region n°" + hardnessId);
            }
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.debug("#Hardness.load(String hardnessId)# : " + ex);
            // The stack trace is printed only at debug level 2 or higher.
            if (Transport.debug >= 2) {
                ex.printStackTrace();
            }
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    public int getId() {
        return id;
    }

    public void setId(int hardnessId) {
        this.id = hardnessId;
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

    public String getCalculatorClass() {
        return calculatorClass;
    }

    public void setCalculatorClass(String calculatorClass) {
        this.calculatorClass = calculatorClass;
    }

    public int getWarningThreshold() {
        return warningThreshold;
    }

    public void setWarningThreshold(int warningThreshold) {
        this.warningThreshold = warningThreshold;
    }

    public int getAttributionThreshold() {
        return attributionThreshold;
    }

    public void setAttributionThreshold(int attributionThreshold) {
        this.attributionThreshold = attributionThreshold;
    }

    /**
     * Shared by all instances; null means either not loaded yet or cleared by a write.
     */
    private static Vector<Hardness> list=null;

    /**
     * Loads when nothing is cached and returns the same Vector until an insert, update or delete
     * clears it; a failed load caches an empty list.
     */
    public static Vector<Hardness> getList() {
        if (list==null) list=loadList();
        return list;
    }

    /**
     * Reads every row sorted by NAME on each call, without reading or filling the cache.
     */
    public static Vector<Hardness> loadList(){
        Vector<Hardness> toReturn=new Vector<Hardness>();
        ResultSet rs=null;
        Statement stm=null;
        String sql="SELECT "+getAllFields()+" FROM "+table;

        sql+=" ORDER BY NAME";
        try {
            stm = getConnection().createStatement();
            rs=stm.executeQuery(sql);
            while(rs.next()) {
                toReturn.add(new Hardness(rs.getInt("ID"),
                rs.getString("NAME"), rs.getString("CODE"),
                rs.getString("CALCULATOR_CLASS"),
                rs.getInt("WARNING_THRESHOLD"),
                rs.getInt("ATTRIBUTION_THRESHOLD")));
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("Hardness.loadList()  : " + ex);
            TimsLogger.debug(sql);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();}
                    if (stm != null) {
                        stm.close();}
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        return toReturn;
    }

    /**
     * Linear search; a null list falls back to the cached one from getList. Returns null when no
     * element has that id.
     */
    public static Hardness find(Vector<Hardness> hardnessList, int hardnessId) {
        if (hardnessList==null) hardnessList = getList();
        for (Hardness tmp : hardnessList) {
            if (tmp.getId() == hardnessId) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Matches names with a case-sensitive equals and returns the first match, or null.
     */
    public static Hardness find(Vector<Hardness> hardnessList, String hardnessName) {
        if (hardnessList==null) hardnessList = getList();
        for (Hardness tmp : hardnessList) {
            if (tmp.getName().equals(hardnessName)) {
                return tmp;
            }
        }
        return null;
    }

    
    /**
     * This column order sets both the SELECT list and insert's column list; the mysql insert
     * depends on ID coming first.
     */
    private static String getAllFields(){
        return "ID, NAME, CODE, CALCULATOR_CLASS, WARNING_THRESHOLD, ATTRIBUTION_THRESHOLD";
    }
}
