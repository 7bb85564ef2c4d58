/*
 * Reads and writes rows of the ROUND_AFFECTATION table, each tying a round to a driver and a
 * vehicle on a date, with counts of clients and parcels, durations and kilometres. An object is
 * filled either by the full constructor from a query row in loadList or through setters. It is
 * then saved with insert, updateValue or delete, which share the statement field and
 * getConnection() inherited from MainElement. Each of these reports success to BddTransport
 * listeners through a BddEvent. compareAndUpdate is the entry point for edited values: with id 0
 * it copies them and inserts. Otherwise it applies each changed value, builds a change text,
 * updates the row and records a Tracking entry.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * An id of 0 marks an object that has not been stored yet; insert replaces it with the
 * database-generated key.
 */
public class RoundAffectation extends MainElement {

    /**
     * Used in the insert SQL, in the Oracle sequence name GEN_ROUND_AFFECTATION, in loadList's
     * FROM clause and in Tracking rows; updateValue and delete write the table name literally
     * instead.
     */
    public static final String table = "ROUND_AFFECTATION";
    /**
     * compareAndUpdate chooses between creating and updating on whether this is 0.
     */
    int id = 0;
    int roundId = 0;
    int driverId = 0;
    int vehicleId = 0;
    /**
     * Must be non-null before insert or updateValue, which both call getTime() on it while binding
     * parameter 4.
     */
    Date roundDate = null;
    int servicePoint = 0;
    int clientCount = 0;
    int deliveryParcel = 0;
    int pickingParcel = 0;
    /**
     * Stored as the integer 1 or 0; loadList reads 1 as true and any other value as false.
     */
    boolean done = false;
    int beginTime = 0;
    int loadTime = 0;
    int totalCutTime = 0;
    int deliveryTime = 0;
    int returnTime = 0;
    int unloadTime = 0;
    int totalTime = 0;
    int stopServicePoint = 0;
    int deliveredParcel = 0;
    int undeliveredParcel = 0;
    int pickedParcel = 0;
    int clientDelivered = 0;
    int km = 0;
    /**
     * beginPlace and endPlace appear in neither getAllFields nor the UPDATE text, so they live
     * only on the object; loadList passes null for both.
     */
    String beginPlace = null;
    String endPlace = null;

    /**
     * Leaves every field at its default, including id 0 and a null roundDate, so roundDate must be
     * set before the object is saved.
     */
    public RoundAffectation() {
    }

    /**
     * Used by loadList to build one object per result row, with the columns in getAllFields order
     * followed by the two places.
     */
    public RoundAffectation(int id, int roundId, int driverId, int vehicleId,
            Date roundDate, int servicePoint, int clientCount,
            int deliveryParcel, int pickingParcel, boolean done,
            int beginTime, int loadTime, int totalCutTime, int deliveryTime,
            int returnTime, int unloadTime, int totalTime,
            int stopServicePoint, int deliveredParcel,
            int undeliveredParcel, int pickedParcel, int clientDelivered,
            int km, String beginPlace, String endPlace) {

        this.id = id;
        this.roundId = roundId;
        this.driverId = driverId;
        this.vehicleId = vehicleId;
        this.roundDate = roundDate;
        this.servicePoint = servicePoint;
        this.clientCount = clientCount;
        this.deliveryParcel = deliveryParcel;
        this.pickingParcel = pickingParcel;
        this.done = done;
        this.beginTime = beginTime;
        this.loadTime = loadTime;
        this.totalCutTime = totalCutTime;
        this.deliveryTime = deliveryTime;
        this.returnTime = returnTime;
        this.unloadTime = unloadTime;
        this.totalTime = totalTime;
        this.stopServicePoint = stopServicePoint;
        this.deliveredParcel = deliveredParcel;
        this.undeliveredParcel = undeliveredParcel;
        this.pickedParcel = pickedParcel;
        this.clientDelivered = clientDelivered;
        this.km = km;
        this.beginPlace = beginPlace;
        this.endPlace = endPlace;
    }

    public int getId() {
        return id;
    }

    /**
     * Setting a non-zero id makes compareAndUpdate take its update path and makes updateValue and
     * delete target that row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getRoundId() {
        return roundId;
    }

    public void setRoundId(int roundId) {
        this.roundId = roundId;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Date getRoundDate() {
        return roundDate;
    }

    public void setRoundDate(Date roundDate) {
        this.roundDate = roundDate;
    }

    public int getServicePoint() {
        return servicePoint;
    }

    public void setServicePoint(int servicePoint) {
        this.servicePoint = servicePoint;
    }

    public int getClientCount() {
        return clientCount;
    }

    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    public int getDeliveryParcel() {
        return deliveryParcel;
    }

    public void setDeliveryParcel(int deliveryParcel) {
        this.deliveryParcel = deliveryParcel;
    }

    public int getPickingParcel() {
        return pickingParcel;
    }

    public void setPickingParcel(int pickingParcel) {
        this.pickingParcel = pickingParcel;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    public int getTotalCutTime() {
        return totalCutTime;
    }

    public void setTotalCutTime(int totalCutTime) {
        this.totalCutTime = totalCutTime;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public int getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(int returnTime) {
        this.returnTime = returnTime;
    }

    public int getUnloadTime() {
        return unloadTime;
    }

    public void setUnloadTime(int unloadTime) {
        this.unloadTime = unloadTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getStopServicePoint() {
        return stopServicePoint;
    }

    public void setStopServicePoint(int stopServicePoint) {
        this.stopServicePoint = stopServicePoint;
    }

    public int getDeliveredParcel() {
        return deliveredParcel;
    }

    public void setDeliveredParcel(int deliveredParcel) {
        this.deliveredParcel = deliveredParcel;
    }

    public int getUndeliveredParcel() {
        return undeliveredParcel;
    }

    public void setUndeliveredParcel(int undeliveredParcel) {
        this.undeliveredParcel = undeliveredParcel;
    }

    public int getPickedParcel() {
        return pickedParcel;
    }

    public void setPickedParcel(int pickedParcel) {
        this.pickedParcel = pickedParcel;
    }

    public int getClientDelivered() {
        return clientDelivered;
    }

    public void setClientDelivered(int clientDelivered) {
        this.clientDelivered = clientDelivered;
    }

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public String getBeginPlace() {
        return beginPlace;
    }

    public void setBeginPlace(String beginPlace) {
        this.beginPlace = beginPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    /**
     * Returns true only when the INSERT ran and the key was read; on success id holds the new key
     * and listeners receive a CREATE event.
     */
    public boolean insert() {
        boolean result = false;


        String sql = "";

        // The SGBDR system property defaults to "mysql". For Oracle, all 23 columns are listed and
        // ID takes the sequence's nextval, so only the 22 other values are placeholders.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
                    + " VALUES (" + "GEN_" + table + ".nextval,"
                    + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        // For MySQL, ID is left for the database to generate. getAllFields() begins "ID,
        // ROUND_ID", so indexOf(",") is 2 and substring(3) yields " ROUND_ID, DRIVER_ID, ...",
        // which is 22 columns for 22 placeholders. Any SGBDR value other than these two leaves sql
        // empty.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES (" + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        try {
            // Naming the "ID" column lets getGeneratedKeys return the key for both databases.
            statement = getConnection().prepareStatement(sql, new String[] {"ID"});
            // Parameter positions follow getAllFields without ID: 1 is ROUND_ID through 22 for KM;
            // a column added to the list needs a placeholder and a binding here in the same place.
            statement.setObject(1, roundId, Types.INTEGER);            
            statement.setObject(2, driverId, Types.INTEGER);            
            statement.setObject(3, vehicleId, Types.INTEGER);            
            // Converts the millisecond value of roundDate into a JDBC date; a null roundDate
            // throws NullPointerException here, which the SQLException handlers do not catch.
            statement.setDate(4, new java.sql.Date(roundDate.getTime()));
            statement.setObject(5, servicePoint, Types.INTEGER);            
            statement.setObject(6, clientCount, Types.INTEGER);            
            statement.setObject(7, deliveryParcel, Types.INTEGER);            
            statement.setObject(8, pickingParcel, Types.INTEGER);
            // The boolean is stored as 1 or 0, matching the DONE == 1 test in loadList.
            statement.setObject(9, done ? 1 : 0, Types.INTEGER);
            statement.setObject(10, beginTime, Types.INTEGER);
            statement.setObject(11, loadTime, Types.INTEGER);
            statement.setObject(12, totalCutTime, Types.INTEGER);
            statement.setObject(13, deliveryTime, Types.INTEGER);
            statement.setObject(14, returnTime, Types.INTEGER);
            statement.setObject(15, unloadTime, Types.INTEGER);
            statement.setObject(16, totalTime, Types.INTEGER);
            statement.setObject(17, stopServicePoint, Types.INTEGER);
            statement.setObject(18, deliveredParcel, Types.INTEGER);
            statement.setObject(19, undeliveredParcel, Types.INTEGER);
            statement.setObject(20, pickedParcel, Types.INTEGER);
            statement.setObject(21, clientDelivered, Types.INTEGER);
            statement.setObject(22, km, Types.INTEGER);
            

            statement.executeUpdate();
            // The first column of the first key row is the new ID; if no row comes back, id keeps
            // its previous value.
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) {
                id = keys.getInt(1);
            }
            keys.close();
            result = true;
            // Listeners are notified only after the insert and key read succeeded.
            BddTransport.getInstance().fireDBChanged(new BddEvent("ROUND_AFFECTATION", Constants.ACTION_TYPE.CREATE));

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        } finally {
            // Runs on every path, including the early returns in the catch blocks, so the
            // statement is released even after a failure.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes all 22 stored columns for the row whose ID equals id. true means the statement ran
     * without error, not that a row matched; an id of 0 or an unknown id changes nothing.
     */
    public boolean updateValue() {
        boolean result = false;

        // Placeholder order matches insert's binding order, with ID as parameter 23 in the WHERE
        // clause.
        String sql = "UPDATE ROUND_AFFECTATION SET ROUND_ID=? ,DRIVER_ID=? ,VEHICLE_ID=? ,ROUND_DATE=? ," +
                "SERVICE_POINT=? ,CLIENT_COUNT=? ,DELIVERY_PARCEL=? ,PICKING_PARCEL=? ,DONE=? ,BEGIN_TIME=? ," +
                "LOAD_TIME=? ,TOTAL_CUT_TIME=? ,DELIVERY_TIME=? ,RETURN_TIME=? ,UNLOAD_TIME=? ,TOTAL_TIME=? ," +
                "STOP_SERVICE_POINT=? ,DELIVERED_PARCEL=? ,UNDELIVERED_PARCEL=? ,PICKED_PARCEL=? ," +
                "CLIENT_DELIVERED=? ,KM=? WHERE ID=?";


        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, roundId, Types.INTEGER);
            statement.setObject(2, driverId, Types.INTEGER);
            statement.setObject(3, vehicleId, Types.INTEGER);
            statement.setDate(4, new java.sql.Date(roundDate.getTime()));
            statement.setObject(5, servicePoint, Types.INTEGER);
            statement.setObject(6, clientCount, Types.INTEGER);
            statement.setObject(7, deliveryParcel, Types.INTEGER);
            statement.setObject(8, pickingParcel, Types.INTEGER);
            statement.setObject(9, done ? 1 : 0, Types.INTEGER);
            statement.setObject(10, beginTime, Types.INTEGER);
            statement.setObject(11, loadTime, Types.INTEGER);
            statement.setObject(12, totalCutTime, Types.INTEGER);
            statement.setObject(12, totalCutTime, Types.INTEGER);
            statement.setObject(13, deliveryTime, Types.INTEGER);
            statement.setObject(14, returnTime, Types.INTEGER);
            statement.setObject(15, unloadTime, Types.INTEGER);
            statement.setObject(16, totalTime, Types.INTEGER);
            statement.setObject(17, stopServicePoint, Types.INTEGER);
            statement.setObject(18, deliveredParcel, Types.INTEGER);
            statement.setObject(19, undeliveredParcel, Types.INTEGER);
            statement.setObject(20, pickedParcel, Types.INTEGER);
            statement.setObject(21, clientDelivered, Types.INTEGER);
            statement.setObject(22, km, Types.INTEGER);
            // Binds the WHERE ID so only this object's row is rewritten.
            statement.setObject(23, id, Types.INTEGER);

            statement.executeUpdate();
            statement.close();
            result = true;
            // UPDATE listeners fire only after executeUpdate returned without exception.
            BddTransport.getInstance().fireDBChanged(new BddEvent("ROUND_AFFECTATION", Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes the row matching id and fires a DELETE event; id is not reset afterwards, so the
     * object still carries the removed key.
     */
    public boolean delete() {
        boolean result = false;

        String sql = "DELETE FROM ROUND_AFFECTATION WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            result = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent("ROUND_AFFECTATION", Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Tab-separated dump of every field except id, places included; compareAndUpdate uses it in
     * its debug logs.
     */
    @Override
    public String toString() {
        return "roundId = " + roundId + "\t"
                + "driverId = " + driverId + "\t"
                + "vehicleId = " + vehicleId + "\t"
                + "roundDate = " + roundDate + "\t"
                + "servicePoint = " + servicePoint + "\t"
                + "clientCount = " + clientCount + "\t"
                + "deliveryParcel = " + deliveryParcel + "\t"
                + "pickingParcel = " + pickingParcel + "\t"
                + "done = " + done + "\t"
                + "beginTime = " + beginTime + "\t"
                + "loadTime = " + loadTime + "\t"
                + "totalCutTime = " + totalCutTime + "\t"
                + "deliveryTime = " + deliveryTime + "\t"
                + "returnTime = " + returnTime + "\t"
                + "unloadTime = " + unloadTime + "\t"
                + "totalTime = " + totalTime + "\t"
                + "stopServicePoint = " + stopServicePoint + "\t"
                + "deliveredParcel = " + deliveredParcel + "\t"
                + "undeliveredParcel = " + undeliveredParcel + "\t"
                + "pickedParcel = " + pickedParcel + "\t"
                + "clientDelivered = " + clientDelivered + "\t"
                + "km = " + km + "\t"
                + "beginPlace = " + beginPlace + "\t"
                + "endPlace = " + endPlace + "\t";
    }

    /**
     * Applique les valeurs saisies, trace les modifications et les enregistre.
     * Si l'id vaut 0, la tournee affectee est creee.
     */
    public boolean compareAndUpdate(int roundId,
            int driverId,
            int vehicleId,
            Date roundDate,
            int servicePoint,
            int clientCount,
            int deliveryParcel,
            int pickingParcel,
            boolean done,
            int beginTime,
            int loadTime,
            int totalCutTime,
            int deliveryTime,
            int returnTime,
            int unloadTime,
            int totalTime,
            int stopServicePoint,
            int deliveredParcel,
            int undeliveredParcel,
            int pickedParcel,
            int clientDelivered,
            int km,
            String beginPlace,
            String endPlace) {
        
        // Baseline change text: the round label, then id twice (id and getId()), e.g. id 12 gives
        // "<label> n° 12 (12) \n". The same text is rebuilt later to tell whether any change line
        // was appended.
        String tracer = LanguageTranslator.getString("generics.round") +
                " n° " + id +
                " (" + getId() + ") " +
                "\n";

        // Creation path: copies every argument, places included, without comparing, then inserts.
        if (this.id == 0) {
            setRoundId(roundId);
            setDriverId(driverId);
            setVehicleId(vehicleId);
            setRoundDate(roundDate);
            setServicePoint(servicePoint);
            setClientCount(clientCount);
            setDeliveryParcel(deliveryParcel);
            setPickingParcel(pickingParcel);
            setDone(done);
            setBeginTime(beginTime);
            setLoadTime(loadTime);
            setTotalCutTime(totalCutTime);
            setDeliveryTime(deliveryTime);
            setReturnTime(returnTime);
            setUnloadTime(unloadTime);
            setTotalTime(totalTime);
            setStopServicePoint(stopServicePoint);
            setDeliveredParcel(deliveredParcel);
            setUndeliveredParcel(undeliveredParcel);
            setPickedParcel(pickedParcel);
            setClientDelivered(clientDelivered);
            setKm(km);
            setBeginPlace(beginPlace);
            setEndPlace(endPlace);

            // For a creation the trace is replaced by the label plus the new roundId instead of a
            // list of changes.
            tracer = LanguageTranslator.getString("generics.round") + "\n" +
                    LanguageTranslator.getString("generics.id") + " => " + this.roundId;

            TimsLogger.debug("#RoundAffectation.compareAndUpdate# create " + toString() + " (" + roundDate + ", " + id + ", " + roundId + ")");
            // The Tracking entry is written before insert() runs and whatever it returns; its
            // fourth argument is 0 here and 2 after an update.
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer).insert();
            // The result is insert's; on success id now holds the generated key, so a later call
            // takes the update path.
            return insert();
        }

        // Logged before any field is changed, so toString shows the stored values, while the
        // values in parentheses are the arguments.
        TimsLogger.debug("#RoundAffectation.compareAndUpdate# " + toString() + " (" + roundDate + ", " + id + ", " + roundId + ")");

        // Each block below follows one pattern: compare, append "label 'old' => 'new'" while the
        // field still holds the old value, then call the setter. For example, km 120 edited to 135
        // appends "<km label> '120' => '135'".
        if (roundId != this.roundId) {
            tracer += LanguageTranslator.getString("generics.id") +
                    " '" + this.roundId + "' => '" + roundId + "'\n";
            setRoundId(roundId);
        }

        if (driverId != this.driverId) {
            tracer += LanguageTranslator.getString("generics.driver") +
                    " '" + this.driverId + "' => '" + driverId + "'\n";
            setDriverId(driverId);
        }

        if (vehicleId != this.vehicleId) {
            tracer += LanguageTranslator.getString("generics.vehicleId") +
                    " '" + this.vehicleId + "' => '" + vehicleId + "'\n";
            setVehicleId(vehicleId);
        }


        // Dates are objects, so they are compared through Fonctions.fieldChange rather than with
        // != like the int fields.
        if (Fonctions.fieldChange(roundDate, this.roundDate)) {
            tracer += LanguageTranslator.getString("generics.date") +
                    " '" + this.roundDate + "' => '" + roundDate + "'\n";
            setRoundDate(roundDate);
        }

        if (servicePoint != this.servicePoint) {
            tracer += LanguageTranslator.getString("generics.servicePoint") +
                    " '" + this.servicePoint + "' => '" + servicePoint + "'\n";
            setServicePoint(servicePoint);
        }

        if (clientCount != this.clientCount) {
            tracer += LanguageTranslator.getString("round.clientCount") +
                    " '" + this.clientCount + "' => '" + clientCount + "'\n";
            setClientCount(clientCount);
        }

        if (deliveryParcel != this.deliveryParcel) {
            tracer += LanguageTranslator.getString("round.deliveryParcel") +
                    " '" + this.deliveryParcel + "' => '" + deliveryParcel + "'\n";
            setDeliveryParcel(deliveryParcel);
        }

        if (pickingParcel != this.pickingParcel) {
            tracer += LanguageTranslator.getString("round.pickingParcel") +
                    " '" + this.pickingParcel + "' => '" + pickingParcel + "'\n";
            setPickingParcel(pickingParcel);
        }

        // The trace shows this value as true or false, not as the stored 1 or 0.
        if (done != this.done) {
            tracer += LanguageTranslator.getString("generics.done") +
                    " '" + this.done + "' => '" + done + "'\n";
            setDone(done);
        }

        if (beginTime != this.beginTime) {
            tracer += LanguageTranslator.getString("round.beginTime") +
                    " '" + this.beginTime + "' => '" + beginTime + "'\n";
            setBeginTime(beginTime);
        }

        if (loadTime != this.loadTime) {
            tracer += LanguageTranslator.getString("round.loadDuration") +
                    " '" + this.loadTime + "' => '" + loadTime + "'\n";
            setLoadTime(loadTime);
        }

        if (totalCutTime != this.totalCutTime) {
            tracer += LanguageTranslator.getString("round.totalCutTime") +
                    " '" + this.totalCutTime + "' => '" + totalCutTime + "'\n";
            setTotalCutTime(totalCutTime);
        }

        if (deliveryTime != this.deliveryTime) {
            tracer += LanguageTranslator.getString("round.deliveryTime") +
                    " '" + this.deliveryTime + "' => '" + deliveryTime + "'\n";
            setDeliveryTime(deliveryTime);
        }

        if (returnTime != this.returnTime) {
            tracer += LanguageTranslator.getString("round.returnTime") +
                    " '" + this.returnTime + "' => '" + returnTime + "'\n";
            setReturnTime(returnTime);
        }

        if (unloadTime != this.unloadTime) {
            tracer += LanguageTranslator.getString("round.unloadDuration") +
                    " '" + this.unloadTime + "' => '" + unloadTime + "'\n";
            setUnloadTime(unloadTime);
        }

        if (totalTime != this.totalTime) {
            tracer += LanguageTranslator.getString("round.totalTime") +
                    " '" + this.totalTime + "' => '" + totalTime + "'\n";
            setTotalTime(totalTime);
        }

        if (stopServicePoint != this.stopServicePoint) {
            tracer += LanguageTranslator.getString("round.stopServicePoint") +
                    " '" + this.stopServicePoint + "' => '" + stopServicePoint + "'\n";
            setStopServicePoint(stopServicePoint);
        }

        if (deliveredParcel != this.deliveredParcel) {
            tracer += LanguageTranslator.getString("round.deliveredParcel") +
                    " '" + this.deliveredParcel + "' => '" + deliveredParcel + "'\n";
            setDeliveredParcel(deliveredParcel);
        }

        if (undeliveredParcel != this.undeliveredParcel) {
            tracer += LanguageTranslator.getString("round.undeliveredParcel") +
                    " '" + this.undeliveredParcel + "' => '" + undeliveredParcel + "'\n";
            setUndeliveredParcel(undeliveredParcel);
        }

        if (pickedParcel != this.pickedParcel) {
            tracer += LanguageTranslator.getString("round.pickedParcel") +
                    " '" + this.pickedParcel + "' => '" + pickedParcel + "'\n";
            setPickedParcel(pickedParcel);
        }

        if (clientDelivered != this.clientDelivered) {
            tracer += LanguageTranslator.getString("round.clientDelivered") +
                    " '" + this.clientDelivered + "' => '" + clientDelivered + "'\n";
            setClientDelivered(clientDelivered);
        }

        // This is the last compared field; beginPlace and endPlace are not examined on the update
        // path.
        if (km != this.km) {
            tracer += LanguageTranslator.getString("generics.km") +
                    " '" + this.km + "' => '" + km + "'\n";
            setKm(km);
        }

        // id is not touched above, so the rebuilt header equals tracer only when no block appended
        // a line.
        if (!tracer.equals(LanguageTranslator.getString("generics.round") +
                " n° " + id +
                " (" + getId() + ") " +
                "\n")) {
            // Fields are already updated in memory before the database write, so if updateValue
            // fails the object keeps the new values while the row keeps the old ones.
            TimsLogger.debug("#RoundAffectation.compareAndUpdate# changes : " + tracer);
            if (updateValue()) {
                // The Tracking entry is written only after a successful update.
                new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2,
                        new Date(), tracer).insert();
                return true;
            }
        } else {
            // Nothing changed, so the method reports success without touching the database.
            TimsLogger.debug("#RoundAffectation# no changes");
            return true;
        }
        // Reached only when updateValue returned false.
        return false;
    }


    /**
     * Column order is shared by insert's placeholders, updateValue's parameters and loadList's
     * SELECT. The MySQL insert depends on ID staying first, since it cuts the list at the first
     * comma.
     */
    private static String getAllFields() {
        return "ID, ROUND_ID, DRIVER_ID, VEHICLE_ID, ROUND_DATE, "
                + "SERVICE_POINT, CLIENT_COUNT, DELIVERY_PARCEL, "
                + "PICKING_PARCEL, DONE, BEGIN_TIME, LOAD_TIME, TOTAL_CUT_TIME, "
                + "DELIVERY_TIME, RETURN_TIME, UNLOAD_TIME, TOTAL_TIME, "
                + "STOP_SERVICE_POINT, DELIVERED_PARCEL, UNDELIVERED_PARCEL, "
                + "PICKED_PARCEL, CLIENT_DELIVERED, KM";
    }

    /**
     * Charger la liste des tournées affectées filtrées
     */
    public static Vector<RoundAffectation> loadList(int agencyId, int roundId,
            int driverId, Date debut, Date fin, String order) {
        // Each filter that is non-zero or non-null adds a clause starting with " AND "; zero or
        // null leaves that criterion out, so all zeros and nulls select every row.
        String res = "";

        if (driverId != 0) {
            res += " AND DRIVER_ID=" + driverId;
        }
        if (debut != null) {
            // The start day is inclusive: rows from midnight of debut onward match.
            res += " AND ROUND_DATE>="
                    + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(debut, "yyyy-MM-dd"), false);
        }

        // The end bound is the day after fin, exclusive, so every row dated on fin itself still
        // matches: a fin of day D gives ROUND_DATE < D+1.
        if (fin != null) {
            res += " AND ROUND_DATE<"
                    + BddTransport.addDayToDate(
                    BddTransport.getDateStringToSGBDR(
                    ConversionTime.dateToString(fin, "yyyy-MM-dd"), false), 1);
        }

        if (roundId != 0) {
            res += " AND ROUND_ID = " + roundId;
        }
        
        // Keeps only rounds whose driver belongs to the agency, by matching DRIVER_ID against
        // CLE_CHAUFFEUR of t_conducteur rows with that CLE_AGENCE.
        if (agencyId != 0) {
            res += " AND ROUND_AFFECTATION.DRIVER_ID IN (" +
                    "SELECT CLE_CHAUFFEUR " +
                    "FROM t_conducteur " +
                    "WHERE CLE_AGENCE = " + agencyId +
                    ")";
        }

        // substring(5) drops the leading " AND " of the first clause: " AND DRIVER_ID=7 AND
        // ROUND_ID = 3" becomes " WHERE DRIVER_ID=7 AND ROUND_ID = 3".
        if (!res.equals("")) {
            res = " WHERE " + res.substring(5);
        }

        // The order text is passed through unchanged; null selects the default ordering of the
        // other overload.
        return loadList(res, order);
    }

    /**
     * Charger la liste de tournées en fonction de filtres particuliers
     */
    public static Vector<RoundAffectation> loadList(String filters, String order) {
        // Returns an empty list rather than null when nothing matches or the query fails.
        Vector<RoundAffectation> toReturn = new Vector<RoundAffectation>();
        ResultSet rs = null;
        Statement stm = null;

        String sql = "SELECT " + getAllFields() + " FROM " + table;
        // filters is appended as is, so it must begin with a space and carry its own WHERE
        // keyword, as the other overload builds it.
        if (filters != null) {
            sql += filters;
        }
        // Without an explicit order, rows come sorted by driver and then by date.
        sql += " ORDER BY " + (order == null ? "DRIVER_ID, ROUND_DATE" : order);

        try {
            // The timing covers only the query execution, not the mapping of rows into objects.
            Transport.ps.startOperation();
            stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS,
                    "Requête tournées affectées",
                    "#RoundAffectation.loadList() => %s# sql = " + sql, 1);

            // Each row goes through the full constructor. The DATE column is copied into a
            // java.util.Date, DONE becomes a boolean, and both places are set to null because they
            // are not selected.
            while (rs.next()) {
                toReturn.add(new RoundAffectation(rs.getInt("ID"),
                    rs.getInt("ROUND_ID"),
                    rs.getInt("DRIVER_ID"),
                    rs.getInt("VEHICLE_ID"),
                    new Date(rs.getDate("ROUND_DATE").getTime()),
                    rs.getInt("SERVICE_POINT"),
                    rs.getInt("CLIENT_COUNT"),
                    rs.getInt("DELIVERY_PARCEL"),
                    rs.getInt("PICKING_PARCEL"),
                    rs.getInt("DONE") == 1,
                    rs.getInt("BEGIN_TIME"),
                    rs.getInt("LOAD_TIME"),
                    rs.getInt("TOTAL_CUT_TIME"),
                    rs.getInt("DELIVERY_TIME"),
                    rs.getInt("RETURN_TIME"),
                    rs.getInt("UNLOAD_TIME"),
                    rs.getInt("TOTAL_TIME"),
                    rs.getInt("STOP_SERVICE_POINT"),
                    rs.getInt("DELIVERED_PARCEL"),
                    rs.getInt("UNDELIVERED_PARCEL"),
                    rs.getInt("PICKED_PARCEL"),
                    rs.getInt("CLIENT_DELIVERED"),
                    rs.getInt("KM"),
                    null,
                    null));
            }
        } catch (CommunicationsException ex) {
            // Either failure leaves the rows read before it in the list, which is still returned.
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("RoundAffectation.loadList()  : " + ex);
            TimsLogger.debug(sql);
        } finally {
            // The result set is closed before its statement, and both closes are skipped when
            // creation never got that far.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stm != null) {
                    stm.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        // Logs how many objects are returned, including after a failure.
        TimsLogger.debug("RoundAffectation.loadList()  : " + toReturn.size() + " tournées chargées");
        return toReturn;
    }
}
