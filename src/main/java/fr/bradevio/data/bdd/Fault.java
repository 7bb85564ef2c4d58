/*
 * Maps one row of the fault table to an object: update() sends a new object (id 0) through
 * insert() and a stored one through updateValue(), and delete() removes the row by id. Each write
 * uses the inherited statement field and fires a BddEvent with the table name and action through
 * BddTransport, but only after the statement succeeds. The static loadList() reads rows back,
 * filtered by driver and day, and getTypeLbl() turns a TYPE code into a translated label. A lost
 * connection shows the BddTransport timeout notice, and the method then returns false or the rows
 * read so far.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

public class Fault extends MainElement {
    public static final String table = "fault";

    /**
     * Codes stored in the TYPE column; getTypeLbl() gives each one a translated label and any
     * other value the generic unknown label.
     */
    public static final int EXP_ON_ABS = 1;
    public static final int ABS_ON_EXP = 2;
    public static final int ACT_ON_ABS = 3;
    public static final int ABS_ON_ACT = 4;
    public static final int EXP_ON_NONE = 5;

    /**
     * Row key; 0 marks an object not yet stored, and update() uses that to choose insert() over
     * updateValue().
     */
    private int id = 0;

    private int driverId = 0;
    private java.util.Date day = null;
    private int userId = 0;
    private int type = 0;

    /**
     * Parameter order is id, driverId, day, userId, type, which differs from the
     * TYPE-before-USER_ID order of the SQL, so arguments must be matched by name, as loadList()
     * does.
     */
    public Fault(int id, int driverId, java.util.Date day, int userId, int type) {
        this.id = id;
        this.driverId = driverId;
        this.day = day;
        this.userId = userId;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public java.util.Date getDay() {
        return day;
    }

    public void setDay(java.util.Date day) {
        this.day = day;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Inserts a new row and fires a CREATE event. The generated key is read back into id, so a
     * later update() updates this row.
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";

        TimsLogger.debug("#Fault.insert()");

        // The SGBDR system property, mysql when unset, picks the dialect: Oracle takes the ID from
        // the GEN_FAULT sequence, while MySQL leaves the ID out for the database to generate.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO fault (ID,DRIVER_ID, DAY, TYPE, USER_ID) VALUES (GEN_FAULT.nextval,?,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO fault (DRIVER_ID, DAY, TYPE, USER_ID) VALUES (?,?,?,?)";
        }

        try {
            // Naming the ID column asks the driver to return it as the generated key, which is
            // read into id below.
            statement = getConnection().prepareStatement(sql, new String[] { "ID" });
            statement.setObject(1, Integer.valueOf(driverId), Types.INTEGER);
            // java.sql.Date keeps only the calendar day; a null day throws here, and the general
            // catch turns that into a false result.
            statement.setDate(2, new java.sql.Date(day.getTime()));
            statement.setObject(3, Integer.valueOf(type), Types.INTEGER);
            statement.setObject(4, Integer.valueOf(userId), Types.INTEGER);
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) {
                id = keys.getInt(1);
            }
            keys.close();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(Fault.table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Writes every field to the row whose ID equals id. If no row matches, nothing changes, yet
     * the UPDATE event still fires and true is returned. Only SQL exceptions are caught, so a null
     * day throws out of the method.
     */
    public boolean updateValue() {
        boolean toReturn = false;

        String sql = "UPDATE fault SET DRIVER_ID=?, DAY=?, TYPE=?, USER_ID=? WHERE ID = ?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, Integer.valueOf(driverId), Types.INTEGER);
            statement.setDate(2, new java.sql.Date(day.getTime()));
            statement.setObject(3, Integer.valueOf(type), Types.INTEGER);
            statement.setObject(4, Integer.valueOf(userId), Types.INTEGER);
            statement.setObject(5, Integer.valueOf(id), Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(Fault.table, Constants.ACTION_TYPE.UPDATE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    public boolean update() {
        if (id == 0)
            return insert();
        else
            return updateValue();
    }

    /**
     * Removes the row by id and then fires DELETE; with id 0 or an unknown id no row matches, but
     * the method still returns true.
     */
    public boolean delete() {
        boolean toReturn = false;

        String sql = "DELETE FROM fault WHERE ID = ?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(Fault.table, Constants.ACTION_TYPE.DELETE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Returns faults ordered by ID. It filters by driverId when that is not 0, by a day range when
     * both begin and end are set, or by a single day when only begin is set. With no filter it
     * returns the whole table. Errors are logged, and the list holds whatever was read before the
     * error.
     */
    public static Vector<Fault> loadList(int driverId, java.util.Date begin, java.util.Date end) {
        String sql = "";
        Vector<Fault> result = new Vector<Fault>();
        try {
            String res = "";
            // Each condition starts with ' AND ' so that conditions can be chained; the
            // five-character prefix of the first one is cut off below.
            if (driverId != 0) {
                res += " AND DRIVER_ID = ?";
            }
            if (begin != null) {
                if (end != null) {
                    res += " AND DAY BETWEEN ? AND ?";
                } else {
                    res += " AND DAY = ?";
                }
            }
            sql = "SELECT ID,DRIVER_ID, DAY, TYPE, USER_ID FROM " + table;
            if (!res.equals("")) {
                // Example: driverId 7 with begin and end gives ' AND DRIVER_ID = ? AND DAY BETWEEN
                // ? AND ?', and substring(5) leaves 'DRIVER_ID = ? AND DAY BETWEEN ? AND ?'.
                sql += " WHERE " + res.substring(5);
            }
            sql += " ORDER BY ID";

            PreparedStatement stm = getConnection().prepareStatement(sql);
            // Parameters are bound in the order their conditions were appended, with ind tracking
            // the next placeholder; in the example above driverId goes to 1, begin to 2 and end to
            // 3.
            int ind = 1;
            if (driverId != 0) {
                stm.setObject(ind, Integer.valueOf(driverId), Types.INTEGER);
                ind++;
            }
            if (begin != null) {
                stm.setDate(ind, new java.sql.Date(begin.getTime()));
                ind++;
            }
            if (end != null) {
                stm.setDate(ind, new java.sql.Date(end.getTime()));
            }
            ResultSet rs = stm.executeQuery();
            while (rs.next()) {
                result.add(new Fault(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getDate("DAY"), rs.getInt("USER_ID"), rs.getInt("TYPE")));
            }
            rs.close();
            stm.close();
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("#Fault.loadList()# ex : " + ex);
            TimsLogger.debug("sql = " + sql);
        }

        return result;
    }

    /**
     * Looks up the translation key for a type code; codes outside 1 to 5 fall through to the
     * generic unknown key.
     */
    public static String getTypeLbl(int type) {
        switch (type) {
            case EXP_ON_ABS:
                return LanguageTranslator.getString("fault.expOnAbs");
            case ABS_ON_EXP:
                return LanguageTranslator.getString("fault.absOnExp");
            case ACT_ON_ABS:
                return LanguageTranslator.getString("fault.actOnAbs");
            case ABS_ON_ACT:
                return LanguageTranslator.getString("fault.absOnAct");
            case EXP_ON_NONE:
                return LanguageTranslator.getString("fault.expOnNone");
            default:
                return LanguageTranslator.getString("generics.unknown");
        }
    }
}
