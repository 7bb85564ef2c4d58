/*
 * Maps one row of the CALENDAR_DAY table to an object and back through JDBC; each row ties a date
 * of a calendar to a day type. An object is filled by a constructor, by setValues or by load, then
 * saved with update, which inserts when id is 0 and rewrites the row otherwise. insert reads the
 * new key back into id, so a later update or delete targets that same row. The SGBDR system
 * property, mysql by default, chooses between an auto-increment insert and an oracle sequence
 * insert. Database errors never leave a method: a lost connection shows the transport timeout,
 * other failures are printed or logged, and the method returns false. loadList runs a filtered
 * query over many rows, and toLJC turns its result into driver day links.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class GlobalCalendarDay extends MainElement {
    /**
     * Table name carried in the BddEvent that delete and updateJour send to BddTransport
     * listeners.
     */
    public static final String table = "CALENDAR_DAY";
 
    /**
     * Zero marks an object not yet stored; update() relies on it to choose insert over updateJour.
     */
    private int id = 0;
    private int calendarId = 0;
    private int dayTypeId = 0;
    /**
     * Must be set before insert or updateJour, because both call date.getTime(); a null date
     * throws NullPointerException, which neither method catches.
     */
    private Date date = null;
 
    public GlobalCalendarDay() {
    }

    public GlobalCalendarDay(int id, int calendarId, int dayTypeId, Date date) {
        this.id = id;
        this.calendarId = calendarId;
        this.dayTypeId = dayTypeId;
        this.date = date;
    }


    public void setValues(int id, int calendarId, int dayTypeId, Date date) {
        this.id = id;
        this.calendarId = calendarId;
        this.dayTypeId = dayTypeId;
        this.date = date;
    }

    /**
     * Leaves id at 0 and date null, so date and dayTypeId must be set before the object can be
     * saved.
     */
    public GlobalCalendarDay(int calendarId) {
        this.calendarId = calendarId;
    }

    /**
     * Whichever branch runs, its boolean result is not passed on to the caller.
     */
    public void update(){
        if (id!=0) updateJour();
        else insert();
    }

    public void affiche(){
        TimsLogger.info("#GCD.affiche()# id calendar "+calendarId+", id day type "+dayTypeId+",  day = "+date);
    }

    /**
     * Returns true once the row is written, even when no key could be read back; id then keeps its
     * earlier value. Unlike updateJour and delete, it fires no BddEvent.
     */
    public boolean insert() {
        String sql = null;
        try {
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                // Oracle has no auto-increment here, so the id comes from a sequence and is read
                // back afterwards from the sequence's current value in this session.
                sql = "INSERT INTO CALENDAR_DAY(ID, CALENDAR_ID, DAY_TYPE_ID, DAY_DATE) VALUES (GEN_CALENDAR_DAY.nextval,?,?,?)";
                statement = getConnection().prepareStatement(sql);
            }
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
                sql = "INSERT INTO CALENDAR_DAY(CALENDAR_ID, DAY_TYPE_ID, DAY_DATE) VALUES (?,?,?)";
                statement = getConnection().prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            }

            // Both SQL variants have the same three placeholders in the same order, so the binding
            // is shared.
            statement.setObject(1, calendarId, Types.INTEGER);
            statement.setObject(2, dayTypeId, Types.INTEGER);
            statement.setDate(3, new java.sql.Date(date.getTime()));
            statement.executeUpdate();
            
            if (System.getProperty("SGBDR", "mysql").equals("mysql")){
                // Because the statement was prepared with RETURN_GENERATED_KEYS, this holds the
                // auto-increment key of the inserted row; when it is absent, that is only logged.
                ResultSet rs=statement.getGeneratedKeys();
                if(!rs.next()){TimsLogger.debug("#GCD.insert# no auto generated key availaible");}
                else{
                    TimsLogger.debug("#GCD.insert# auto generated key value = "+rs.getInt(1));
                    id=rs.getInt(1);
                }
                rs.close();

            }
            else if(System.getProperty("SGBDR", "mysql").equals("oracle")){
                // currval is the value this session's insert just took from the sequence.
                Statement seq = getConnection().createStatement();
                ResultSet rs = seq.executeQuery("SELECT GEN_CALENDAR_DAY.currval FROM DUAL");
                if(rs.next()){
                    id=rs.getInt(1);
                    TimsLogger.debug("#GCD.insert# generated key value = "+id);
                }
                else {TimsLogger.debug("#GCD.insert# no generated key availaible");}
                rs.close();
                seq.close();
            }

            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally{
            // Runs on success and on failure alike, so the shared statement is closed whichever
            // path was taken.
            try{
                if (statement!=null) statement.close();
            }catch(SQLException ex){
                ex.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Sets id to the largest ID in the table; on an empty table MAX yields NULL, which getInt
     * reads as 0. Returns true once the query has run, whatever it found.
     */
    public boolean loadId(){
        boolean retour=false;
        ResultSet rs=null;
        String sql="SELECT MAX(ID) AS ID FROM CALENDAR_DAY";

        try {
            Statement statement = getConnection().createStatement();
            rs=statement.executeQuery(sql);
            // An aggregate MAX query gives exactly one row, so this body runs once.
            while(rs.next()) {
                id=rs.getInt("ID");
                TimsLogger.debug("#GCD.loadId# id found "+rs.getInt("ID"));
            }
            retour=true;
        }

        catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }

        catch (SQLException ex) {
            TimsLogger.warn("#GCD.loadId()# "+" : " + ex);
        }
        finally {
            try {
                if(statement!=null) statement.close();
                if(rs!=null) rs.close();
            } catch (SQLException e){}
        }
        return retour;
    }
 
    /**
     * Deletes by id alone. A DELETE event is fired after any run without an exception, even when
     * no row had that id, since the update count is not read.
     */
    public boolean delete() {
        String sql = "DELETE FROM CALENDAR_DAY WHERE ID= ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally{
            try{
                if (statement!=null) statement.close();
            }catch(SQLException ex){
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Overwrites all three data columns of the row whose ID equals id, then fires an UPDATE event.
     */
    public boolean updateJour() {
        String sql = "UPDATE CALENDAR_DAY SET  CALENDAR_ID = ? , DAY_TYPE_ID = ? , DAY_DATE = ?  WHERE ID= ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, calendarId, Types.INTEGER);
            statement.setObject(2, dayTypeId, Types.INTEGER);
            statement.setDate(3, new java.sql.Date(date.getTime()));
            statement.setObject(4, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
                            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finally{
            try{
                if (statement!=null) statement.close();
            }catch(SQLException ex){
                ex.printStackTrace();
            }
        }
        return false;
 
    }


    /**
     * Looks up one calendar's day on an exact date. On a match it copies id and dayTypeId from the
     * row and keeps the calendarId and date it was given. Without a match the object is left
     * unchanged and false is returned; only the first matching row is read.
     */
    public boolean load(int calendarId, Date dayDate) {
        ResultSet rs = null;
        TimsLogger.debug("#LienJourConducteur.load()#");
        String sql = "SELECT ID, CALENDAR_ID, DAY_TYPE_ID, DAY_DATE FROM CALENDAR_DAY WHERE CALENDAR_ID = ? AND DAY_DATE = ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, calendarId, Types.VARCHAR);
            statement.setDate(2, new java.sql.Date(dayDate.getTime()));
            rs = statement.executeQuery();
            if (rs.next()) {
                id = rs.getInt("ID");
                this.calendarId = calendarId;
                dayTypeId = rs.getInt("DAY_TYPE_ID");
                date = dayDate;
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

    public int getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }

    public int getDayTypeId() {
        return dayTypeId;
    }

    public void setDayTypeId(int dayTypeId) {
        this.dayTypeId = dayTypeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Each argument adds a condition only when set. A calendarId of 0 means every calendar and a
     * null begin means every date. Begin with end selects the inclusive BETWEEN range, begin alone
     * selects that one date, and end without begin is ignored. On a failure the rows gathered so
     * far are returned.
     */
    public static Vector<GlobalCalendarDay> loadList(int calendarId, Date begin, Date end) {
        Vector<GlobalCalendarDay> toReturn = new Vector<GlobalCalendarDay>();
        ResultSet rs = null;
        String res = "";
        // Every condition starts with " AND ", and substring(5) cuts those five characters off the
        // first one. For example, calendarId 3 with only begin gives " AND CALENDAR_ID = ? AND
        // DAY_DATE = ?", which becomes "WHERE CALENDAR_ID = ? AND DAY_DATE = ?".
        if (calendarId != 0) res+=" AND CALENDAR_ID = ?";
        if (begin != null) {
            if (end != null) res+=" AND DAY_DATE BETWEEN ? AND ?";
            else res+=" AND DAY_DATE = ?";
        }
        String sql = "SELECT ID, CALENDAR_ID, DAY_TYPE_ID, DAY_DATE FROM CALENDAR_DAY";
        if (!res.equals("")) sql+=" WHERE "+res.substring(5);
        PreparedStatement stm = null;
        try {
        stm = getConnection().prepareStatement(sql);
        // idx follows the order in which the conditions were appended, so each value lands on its
        // own placeholder whichever filters are present.
        int idx = 1;
        if (calendarId != 0) {
            stm.setObject(idx, calendarId, Types.INTEGER);
            idx++;
        }
        if (begin != null) {
            stm.setDate(idx, new java.sql.Date(begin.getTime()));
            idx++;
        }
        // the end date only has a placeholder when a begin date is given
        if (begin != null && end != null) {
            stm.setDate(idx, new java.sql.Date(end.getTime()));
            idx++;
        }

        rs = stm.executeQuery();
        while (rs.next()) {
            toReturn.add(new GlobalCalendarDay(rs.getInt("ID"), rs.getInt("CALENDAR_ID"), rs.getInt("DAY_TYPE_ID"),
            rs.getDate("DAY_DATE")));
        }
        return toReturn;

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#GCD.loadList()# "+ex);
            TimsLogger.debug(sql);
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (stm != null) stm.close();
            } catch (SQLException e) {}
        }
        return toReturn;
    }

    /**
     * Builds one unsaved LienJourConducteur per calendar day for the given driver, copying the day
     * type and date. -1, 0, 0, 0 and 2 are passed unchanged as the remaining setValues arguments
     * for every entry.
     */
    public static ArrayList<LienJourConducteur> toLJC(Vector<GlobalCalendarDay> list, int driverId) {
        ArrayList<LienJourConducteur> toReturn = new ArrayList<LienJourConducteur>();
        for (GlobalCalendarDay tmp : list) {
            LienJourConducteur toAdd = new LienJourConducteur();
            toAdd.setValues(-1, driverId, tmp.getDayTypeId(), 0, tmp.getDate(), 0, 0, 2);
            toReturn.add(toAdd);
        }
        return toReturn;
    }
 
}
