/*
 * Maps one row of the driver_planning table, which links a driver id and a day to a day type id, a
 * type, a begin value, a length and a comment. Instance methods write that row over JDBC: update()
 * inserts while id is still 0 and otherwise rewrites the row, and insert stores the generated key
 * so that a later call updates instead. The static loadList overloads turn agencies, drivers and
 * dates into " AND ..." SQL fragments and pass them to loadList(String), which joins t_conducteur
 * and keeps only drivers matching the current archive flag; find then narrows such a list in
 * memory. getDuree and getPrintLength derive a length from the type, a contract day length and the
 * day type's service value. A lost connection goes to BddTransport.showTimeout and other SQL
 * errors are printed, so callers only see false or an empty or partial list.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;

/**
 * The connection, the statement field and the buildDriverFilters/buildAgencyFilters helpers come
 * from MainElement. getPreparedStatement, delete, updateJour and load each overwrite the shared
 * statement field.
 */
public class DriverPlanning extends MainElement {

    /**
     * 0 means the row has not been stored yet. update() uses this to choose between insert and
     * updateJour, and insert replaces it with the generated key.
     */
    private int id = 0;
    private int driverId = 0;
    private int dayTypeId = 0;

    private int userId = 0;
    /**
     * Compared against NORMAL, SEMI and FULL by getDuree and getPrintLength. Any non-zero value
     * that is neither SEMI nor FULL gives a computed length of 0.
     */
    private int type = 0;

    /**
     * Must be set before insert or updateJour, which both call day.getTime().
     */
    private Date day = null;
    /**
     * Starts at the same value as DEFAULT_BEGIN_VALUE.
     */
    private int begin = 480;
    /**
     * Used as the duration only when type is NORMAL, or as a fallback in getPrintLength.
     */
    private int length = 0;
    private String comm = "";
    /**
     * Used by load and loadList. The INSERT, UPDATE and DELETE statements spell the table name out
     * literally.
     */
    public final static String table = "driver_planning";

    public final static int NORMAL = 0;
    public final static int SEMI = 1;
    public final static int FULL = 2;
    /**
     * Last fallback of getPrintLength. It is not final, so assigning it anywhere changes every
     * later print length.
     */
    public static int DEFAULT_LENGTH_VALUE = 480;
    public static int DEFAULT_BEGIN_VALUE = 480;

    /**
     * constructeur
     */
    public DriverPlanning() {
    }

    /**
     * Arguments follow the getAllFields column order, with ID first. loadList fills each row
     * object through this method.
     */
    public void setValues(int id, int driverId, int dayTypeId, int userId, Date day, int begin, int length, int type, String comm) {
        this.id = id;
        this.driverId = driverId;
        this.dayTypeId = dayTypeId;
        this.userId = userId;
        this.day = day;
        this.begin = begin;
        this.length = length;
        this.type = type;
        this.comm = comm;
    }

    /**
     * @param driverId
     *            identifiant du conducteur
     */
    public DriverPlanning(int driverId) {
        this.driverId = driverId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DriverPlanning) {
            if (((DriverPlanning) obj).getDriverId() == driverId
                    && ((DriverPlanning) obj).getDayTypeId() == dayTypeId
                    && ((DriverPlanning) obj).getDay().equals(day)
                    && ((DriverPlanning) obj).getType() == type) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * insert and updateJour bind parameters 1 to 8 in exactly this column order. Reordering the
     * list requires changing both binders, and loadList's SELECT as well.
     */
    private static String getAllFields() {
        String sql
                = "DRIVER_ID, DAY_TYPE_ID, USER_ID, DAY, BEGIN_HOUR, LENGTH, TYPE, COMM";
        return sql;
    }

    /**
     * Prépare la requête d'insertion selon le SGBDR utilisé
     *
     * @return la requête préparée
     */
    public PreparedStatement getPreparedStatement() {
        String sql = "";
        // On Oracle the ID comes from the GEN_DRIVER_PLANNING sequence, so nine columns take eight
        // placeholders.
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            sql = "INSERT INTO driver_planning(ID, " + getAllFields()
                    + ") VALUES (" + "GEN_DRIVER_PLANNING.nextval,?,?,?,?,?,?,?,?)";
        }
        // On MySQL the ID column is left out so the database supplies it.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            sql = "INSERT INTO driver_planning(" + getAllFields()
                    + ") VALUES (" + "?,?,?,?,?,?,?,?)";
        }
        try {
            // Naming "ID" as the generated-key column lets insert read the new key with
            // getGeneratedKeys.
            statement = getConnection().prepareStatement(sql, new String[]{"ID"});
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            System.err.println("#DP.getPreparedStatement# erreur");
            ex.printStackTrace();
        }
        return statement;
    }

    /**
     * Enregistre l'objet : mise à jour s'il a déjà un identifiant, insertion
     * sinon
     */
    public void update() {
        this.affiche();
        // A non-zero id comes from load, loadList, setId or an earlier insert.
        if (this.id != 0) {
            this.updateJour();
        } else {
            this.insert();
        }
    }

    public void affiche() {
        TimsLogger.info("#DP.affiche()# driver_id " + driverId
                + " day = " + day + " cle=" + id);
    }

    /**
     * day must be set; a null day throws NullPointerException, which is not caught here. The
     * generated ID is read back into id, so a later update() updates the row. Unlike
     * delete() and updateJour(), no BddEvent is fired.
     */
    public boolean insert() {
        boolean toReturn = false;
        PreparedStatement statement = null;
        try {
            statement = this.getPreparedStatement();
            // Parameter positions match getAllFields.
            statement.setObject(1, driverId, java.sql.Types.INTEGER);
            statement.setObject(2, dayTypeId, java.sql.Types.INTEGER);
            statement.setObject(3, userId, java.sql.Types.INTEGER);
            statement.setDate(4, new java.sql.Date(day.getTime()));
            statement.setObject(5, begin, java.sql.Types.INTEGER);
            statement.setObject(6, length, java.sql.Types.INTEGER);
            statement.setObject(7, type, java.sql.Types.INTEGER);
            statement.setObject(8, comm, java.sql.Types.VARCHAR);
            statement.executeUpdate();
            // Only the first generated key is read. If none is returned, id stays 0 and the next
            // update() inserts again.
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) {
                id = keys.getInt(1);
            }
            keys.close();
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * D&eacute;truit un jour
     *
     * @return true si pas d'erreur pendant la suppression
     */
    public boolean delete() {
        boolean toReturn = false;
        // Removes only the row whose ID equals the id field. The other fields are not consulted.
        String sql = "DELETE FROM driver_planning WHERE ID= ?";
        try {
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            // Listeners are notified only after executeUpdate succeeds. On an exception this line
            // is skipped and false is returned.
            BddTransport.getInstance().fireDBChanged(new BddEvent("driver_planning", Constants.ACTION_TYPE.DELETE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Met à jour le jour dans la base, en utilisant le curseur statement
     */
    public boolean updateJour() {
        boolean toReturn = false;
        // Every column is rewritten from the current fields. This includes DRIVER_ID and DAY, so
        // updateJour can also move the row to another driver or day.
        String sql = "UPDATE driver_planning SET "
                + " DRIVER_ID = ? "
                + ", DAY_TYPE_ID = ? "
                + ", USER_ID = ? "
                + ", DAY = ? "
                + ", BEGIN_HOUR = ? "
                + ", LENGTH = ? "
                + ", TYPE = ?"
                + ",  COMM = ? "
                + " WHERE ID = ?";
        try {
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, driverId, java.sql.Types.INTEGER);
            statement.setObject(2, dayTypeId, java.sql.Types.INTEGER);
            statement.setObject(3, userId, java.sql.Types.INTEGER);
            statement.setDate(4, new java.sql.Date(day.getTime()));
            statement.setObject(5, begin, java.sql.Types.INTEGER);
            statement.setObject(6, length, java.sql.Types.INTEGER);
            statement.setObject(7, type, java.sql.Types.INTEGER);
            statement.setObject(8, comm, java.sql.Types.VARCHAR);
            // The ninth parameter selects the row. With id 0, no stored row is expected to match.
            statement.setObject(9, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("driver_planning", Constants.ACTION_TYPE.UPDATE));
            toReturn = true;
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Charge un lien journée/conducteur depuis la base de données
     *
     * @param driverId, identifiant du conducteur
     * @param day, jour
     * @return true si l'objet a été chargé
     */
    public boolean load(int driverId, Timestamp day) {
        ResultSet rs = null;
        TimsLogger.debug("#LienJourConducteur.load()#");
        // The lookup is by driver and exact DAY value, so the Timestamp's time part must match the
        // stored value.
        String sql = "SELECT ID, " + getAllFields() + " FROM " + table + " WHERE DRIVER_ID = ? AND DAY = ?";
        try {
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, driverId, java.sql.Types.VARCHAR);
            statement.setTimestamp(2, day);
            rs = statement.executeQuery();
            // When several rows match, only the first one returned is loaded.
            if (rs.next()) {
                id = rs.getInt("ID");
                this.driverId = driverId;
                dayTypeId = rs.getInt("DAY_TYPE_ID");
                userId = rs.getInt("USER_ID");
                // The Timestamp argument is kept as day, not the value read from the row.
                this.day = day;
                begin = rs.getInt("BEGIN_HOUR");
                length = rs.getInt("LENGTH");
                type = rs.getInt("TYPE");
                comm = rs.getString("COMM");
                statement.close();
                return true;
            } else {
                statement.close();
                return false;
            }
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception. A connection failure and any other SQL error both
        // give false.
        return false;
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

    public int getDayTypeId() {
        return dayTypeId;
    }

    public void setDayTypeId(int dayTypeId) {
        this.dayTypeId = dayTypeId;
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

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public String getComm() {
        return comm;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * For type NORMAL, returns the stored length. Otherwise the full day is contractDayLength when
     * non-zero, or else the day type's service value. SEMI halves it with integer division and
     * FULL keeps it whole; for example, 420 gives 210 for SEMI.
     */
    public int getDuree(int contractDayLength) {
        int returnLength = 0;
        if (type != 0) {
            JourType dayType = getDayType();
            // A "CP" day type falling on a Saturday counts as 0, whatever the type.
            if (!(dayType != null && "CP".equals(dayType.getCode()) && (ConversionTime.getDayOfWeek(getDay(), false) == Calendar.SATURDAY))) {
                int fullDayLength = 0;
                // A non-zero contract length takes priority over the day type. With both absent,
                // the full day is 0 and so is the result.
                if (contractDayLength != 0) {
                    fullDayLength = contractDayLength;
                } else if (dayTypeId != 0) {
                    // On essaie de trouver la durée dans le jour type
                    fullDayLength = dayType != null ? dayType.getService() : 0;
                }
                if (type == SEMI) {
                    returnLength = fullDayLength / 2;
                }
                if (type == FULL) {
                    returnLength = fullDayLength;
                }
            }
        } else {
            returnLength = length;
        }
        return returnLength;
    }

    /**
     * Renvoi la durée pour l'impression
     *
     * @param contractDayLength durée d'un jour de travail normal
     * @return
     */
    public int getPrintLength(int contractDayLength) {
        // Same base as getDuree, but without the "CP" Saturday rule. Here a day type that cannot
        // be found counts as 420. A zero result falls back to length and then to
        // DEFAULT_LENGTH_VALUE. Example: SEMI with contract 0 and dayTypeId 0 gives 0, then
        // length, then 480 if length is 0.
        int dureeToReturn = 0;
        if (type != 0) {

            int toReturn = 0;
            if (contractDayLength != 0) {
                toReturn = contractDayLength;
            } else {
                if (dayTypeId != 0) {
                    // On essaie de trouver la durée dans le jour type
                    JourType dayType = getDayType();
                    toReturn = dayType != null ? dayType.getService() : 420;
                }
            }

            if (type == SEMI) {
                dureeToReturn = toReturn / 2;
            }
            if (type == FULL) {
                dureeToReturn = toReturn;
            }
        }
        // Also catches NORMAL, any unknown type and a zero base, so the stored length is used.
        if (dureeToReturn == 0) {
            dureeToReturn = length;
        }
        return dureeToReturn == 0 ? DriverPlanning.DEFAULT_LENGTH_VALUE : dureeToReturn;
    }

    /**
     * Returns null when JourType.getDayType throws DayTypeNotFoundException. Callers such as
     * getDuree and getPrintLength test for null.
     */
    public JourType getDayType() {
        JourType toReturn = null;
        try {
            toReturn = JourType.getDayType(dayTypeId);
        } catch (DayTypeNotFoundException ex) {
            TimsLogger.warn("#LJC.getDayType()# impossible de trouver le jour type : " + dayTypeId);
        }
        return toReturn;
    }

    /**
     * Returns "" when the day type is not found, after printing the stack trace.
     */
    public String getDesignation() {
        String toReturn = "";
        try {
            toReturn = JourType.getDayType(dayTypeId).getDesignation();
        } catch (DayTypeNotFoundException ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * A non-empty driver list takes priority and the agencies are then ignored. The driver filter
     * uses ljc.DRIVER_ID, as the other overloads do. With both dates,
     * BETWEEN includes both ends; with only begin, a single day is selected; with no begin, there
     * is no date filter.
     */
    public static Vector<DriverPlanning> loadList(Vector<Agence> agencies,
            Vector<Conducteur> drivers, Date begin, Date end) {
        String res = "";
        if (drivers != null && drivers.size() != 0) {
            // Built by the MainElement helper on the ljc.DRIVER_ID column. In this branch the
            // agency list is not consulted at all.
            res += " AND " + buildDriverFilters(drivers, "ljc.DRIVER_ID");
        } else {
            if (agencies != null && agencies.size() != 0) {
                // Agencies restrict through a subquery of t_conducteur on CLE_AGENCE rather than
                // through the join.
                String agencyFilter = buildAgencyFilters(agencies, "CLE_AGENCE");
                res += " AND ljc.DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE " + agencyFilter + ")";
            }
        }
        // Dates are formatted as yyyy-MM-dd and converted by BddTransport.getDateStringToSGBDR
        // into the literal syntax of the database in use.
        if (begin != null) {
            if (end != null) {
                res += " AND DAY BETWEEN "
                        + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
                        + " AND " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
            } else {
                res += " AND DAY ="
                        + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
            }
        }
        return loadList(res);
    }

    /**
     * Dates are handled as in the list overload. A non-zero driverId overrides agencyId, and 0 for
     * both means no driver or agency filter.
     */
    public static Vector<DriverPlanning> loadList(int agencyId, int driverId,
            Date begin, Date end) {
        String res = "";
        if (begin != null) {
            if (end != null) {
                res += " AND DAY BETWEEN "
                        + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
                        + " AND " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
            } else {
                res += " AND DAY ="
                        + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
            }
        }
        if (agencyId != 0 && driverId == 0) {
            // agencyId is concatenated into the SQL text as a number.
            res += " AND ljc.DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = " + agencyId + ")";
        }
        if (driverId != 0) {
            res += " AND ljc.DRIVER_ID = " + driverId;
        }
        return loadList(res);
    }

    /**
     * Unlike the list-based overload, both filters apply together here, so each driver must also
     * belong to the agency.
     */
    public static Vector<DriverPlanning> loadList(int agencyId,
            Vector<Conducteur> drivers, Date begin, Date end) {
        String res = "";
        if (agencyId != 0) {
            res += " AND ljc.DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = " + agencyId + ")";
        }
        if (drivers != null && drivers.size() != 0) {
            res += " AND " + buildDriverFilters(drivers, "ljc.DRIVER_ID");
        }
        if (begin != null) {
            if (end != null) {
                res += " AND DAY BETWEEN "
                        + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
                        + " AND " + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
            } else {
                res += " AND DAY ="
                        + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
            }
        }
        return loadList(res);
    }

    /**
     * filters is appended verbatim after the archive condition, so it must be empty or begin with
     * " AND ". Every other overload builds it that way.
     */
    public static Vector<DriverPlanning> loadList(String filters) {
        Statement stm;
        ResultSet rs;
        Vector<DriverPlanning> liens = new Vector<DriverPlanning>();

        String sql = "";
        try {
            // Only DRIVER_ID receives the ljc. prefix, because the prefix is prepended to the
            // whole field list. Rows come out ordered by driver last name, first name, driver id
            // and then day.
            sql = "SELECT ljc.ID, ljc." + getAllFields()
                    + " FROM " + table + " ljc "
                    + " JOIN " + "t_conducteur" + " on ljc.DRIVER_ID=" + "t_conducteur" + ".CLE_CHAUFFEUR "
                    + " WHERE " + "t_conducteur" + ".ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0")
                    + filters + " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ljc.DRIVER_ID, DAY";
            stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            // Each row becomes a new object through setValues. The resulting id is non-zero, so
            // update() on these objects runs updateJour.
            while (rs.next()) {
                DriverPlanning tmp = new DriverPlanning();
                tmp.setValues(
                        rs.getInt("ID"),
                        rs.getInt("DRIVER_ID"),
                        rs.getInt("DAY_TYPE_ID"),
                        rs.getInt("USER_ID"),
                        rs.getDate("DAY"),
                        rs.getInt("BEGIN_HOUR"),
                        rs.getInt("LENGTH"),
                        rs.getInt("TYPE"),
                        rs.getString("COMM"));
                liens.add(tmp);
            }
            rs.close();
            stm.close();
        } catch (com.mysql.jdbc.CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            // An exception in the middle of the loop keeps the rows already added, so the returned
            // list may be partial.
            TimsLogger.warn("DPlanning.loadList() : " + ex);
            TimsLogger.debug("sql = " + sql);
        }

        // Never null; it is empty when nothing matched or the query failed before the first row.
        return liens;
    }

    /**
     * Selectionne les lienJourConducteur correspondant
     *
     * @param all, vecteur d'objet lienJourConducteur
     * @param driverId, identifiant du conducteur
     * @param date jour recherché, ou null pour tous les jours
     * @return liste des lienJourConducteur correspondant
     */
    public static Vector<DriverPlanning> find(Vector<DriverPlanning> all,
            int driverId, Date date) {
        // Filters a list already loaded, without any database access, keeping the original order.
        // A null date keeps every day of the driver; otherwise Date.equals requires the exact same
        // instant.
        Vector<DriverPlanning> toReturn = new Vector<DriverPlanning>();
        for (DriverPlanning ljc : all) {
            if (date != null && !ljc.getDay().equals(date)) {
                continue;
            }
            if (ljc.getDriverId() != driverId) {
                continue;
            }
            toReturn.add(ljc);
        }
        return toReturn;
    }
}
