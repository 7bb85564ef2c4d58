/*
 * Maps a named calendar row in CALENDAR. update() sends a new object (id 0) to the private
 * insert() and a stored one to updateValue(), which rewrites NAME. delete() only clears the ENABLE
 * flag, and the static loadList() returns only rows with ENABLE = 1, so deleted calendars stay in
 * the table but drop out of the list. Each write fires a BddEvent for CALENDAR with its action
 * after the statement succeeds, and a CommunicationsException shows the BddTransport timeout
 * notice instead.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class GlobalCalendar extends MainElement {
    public static final String table = "CALENDAR";

    /**
     * 0 marks a calendar not yet stored; update() relies on it to choose insert().
     */
    private int id = 0;
    private String name = null;

    public GlobalCalendar(int id, String name) {
        super();
        this.id = id;
        this.name = name;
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

    /**
     * Public save entry point; insert() and updateValue() are private, so callers must come
     * through here.
     */
    public boolean update() {
        if (id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    private boolean insert() {
        boolean toReturn = false;
        String sql = "";

        TimsLogger.debug("#Calendar.insert()");

        // The SGBDR property, mysql when unset, selects the dialect: Oracle draws the ID from
        // GEN_CALENDAR, while MySQL leaves it to the database.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO CALENDAR (ID,NAME) VALUES (GEN_CALENDAR.nextval,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO CALENDAR (NAME) VALUES (?)";
        }
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(GlobalCalendar.table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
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
     * Rewrites NAME for the row with this id and fires UPDATE; an id that matches no row changes
     * nothing, yet the method returns true.
     */
    private boolean updateValue() {
        boolean toReturn = false;

        String sql = "UPDATE CALENDAR SET NAME=? WHERE ID = ?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(GlobalCalendar.table, Constants.ACTION_TYPE.UPDATE));
            toReturn = true;
        } catch (CommunicationsException ex) {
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
     * Soft delete: the row and its ID remain and only ENABLE becomes 0, while the fired event
     * still carries the DELETE action.
     */
    public boolean delete() {
        boolean toReturn = false;
        String sql = "UPDATE CALENDAR SET ENABLE = 0 WHERE ID = ?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(GlobalCalendar.table, Constants.ACTION_TYPE.DELETE));
            toReturn = true;
        } catch (CommunicationsException ex) {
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
     * Returns enabled calendars sorted by name, using a plain Statement because the query takes no
     * parameters. On error the list holds whatever rows were read before it, possibly none.
     */
    public static Vector<GlobalCalendar> loadList() {
        Vector<GlobalCalendar> result = new Vector<GlobalCalendar>();
        String sql = "";

        try {
            sql = "SELECT ID, NAME FROM CALENDAR WHERE ENABLE = 1 ORDER BY NAME";
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                result.add(new GlobalCalendar(rs.getInt("ID"), rs.getString("NAME")));
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("Calendrier.getCalendar(  )  : " + ex);
            TimsLogger.debug("sql = " + sql);
        }
        return result;
    }

}
