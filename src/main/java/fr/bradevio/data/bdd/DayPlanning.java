/*
 * Stores planning days in the day_planning table, one row per day, with their driver and vehicle
 * ids kept in the driver_planning and VEHICLE_PLANNING link tables. update() sends a day with id 0
 * to insert() and any other day to updateJour(). Each of those runs in a BddTransport transaction:
 * it writes the main row, then the driver links, then the vehicle links, and commits only if every
 * step succeeded. These instance methods reuse the inherited statement field one after another.
 * The static methods load days for an agency by joining the link tables, filter loaded lists in
 * memory, and delete days by driver or vehicle. getDuree and getPrintLength turn the type and day
 * type into a length.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * One planning day held in memory; an id of 0 means the row has not been stored yet.
 */
public class DayPlanning extends MainElement {

	public final static String table = "day_planning";
	/**
	 * Type codes: NORMAL uses the length as entered, SEMI half of a full day, and FULL a whole day
	 * (see getDuree and getPrintLength).
	 */
	public final static int NORMAL = 0;
	public final static int SEMI = 1;
	public final static int FULL = 2;
	/**
	 * getPrintLength returns this value when every other source of a length gives 0; both defaults
	 * are mutable statics shared by all instances.
	 */
	public static int DEFAULT_LENGTH_VALUE = 480;
	public static int DEFAULT_BEGIN_VALUE = 480;

	/**
	 * Stays 0 until insert() reads a generated key or loadId() finds one; update() relies on it to
	 * choose between insert and update.
	 */
	private int id = 0;
	private int dayTypeId = 0;
	private int userId = 0;
	private int type = 0;
	private Date day = null;
	/**
	 * Starts at 480, the same value as DEFAULT_BEGIN_VALUE, and is written to BEGIN_HOUR.
	 */
	private int begin = 480;
	private int length = 0;
	private String comm = "";
	/**
	 * Driver and vehicle ids are written to the link tables on save. loadListByAgency fills them;
	 * load() leaves them untouched.
	 */
	private ArrayList<Integer> drivers = new ArrayList<Integer>();
	private ArrayList<Integer> vehicles = new ArrayList<Integer>();

	/**
	 * The driver and vehicle lists start empty; callers fill them through the getters.
	 */
	public DayPlanning(int id, int dayTypeId, int userId, Date day, int begin,
			int length, int type, String comm) {
		this.id = id;
		this.dayTypeId = dayTypeId;
		this.userId = userId;
		this.day = day;
		this.begin = begin;
		this.length = length;
		this.type = type;
		this.comm = comm;
	}

	public DayPlanning() {
	}

	/**
	 * Each id gets a leading ", ", so drivers 3 and 5 print as "[, 3, 5]". The id, begin, length
	 * and type are not shown.
	 */
	public String toString() {
		String drivers = "";
		String vehicles = "";
		for (Integer id : getDrivers()) {
			drivers += ", " + id;
		}

		for (Integer id : getVehicles()) {
			vehicles += ", " + id;
		}
		return "{dayTypeId:" + dayTypeId + ",day:" + day + ",comm:" + comm
				+ ",drivers: [" + drivers + "], vehicles: [" + vehicles + "]" + "}";
	}

	/**
	 * Deux jours planning sont égaux s'ils ont le même jour type, le même
	 * jour et le même type.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DayPlanning) {
			// Only day type, day and type are compared, so two rows with different ids can be
			// equal. The other object's day must not be null here.
			if (((DayPlanning) obj).getDayTypeId() == dayTypeId
					&& ((DayPlanning) obj).getDay().equals(day)
					&& ((DayPlanning) obj).getType() == type) {
				return true;
			} else {
				return false;
			}
		} else
			return false;
	}

	/**
	 * The column order must match placeholders 1 to 7 in insert() and updateJour().
	 */
	private static String getAllFields() {
		return "DAY_TYPE_ID, USER_ID, DAY, BEGIN_HOUR, LENGTH, TYPE, COMM";
	}

	/**
	 * For a day not yet stored (id 0), this saves it at once and ignores the arguments. Otherwise
	 * it compares only the day type and the comment, applies any change, records a Tracking entry
	 * (action 2) with a before/after text, and then saves. If nothing changed it returns true
	 * without touching the database.
	 */
	public boolean compareAndUpdate(int dayTypeId, String comm,
			Vector<Integer> vehicleIds) {
		if (id == 0) {
			return update();
		} else {
			// Header of the tracking text. Each change appends a line, for example "... : 'a' =>
			// 'b'" when the comment goes from "a" to "b".
			String tracer = LanguageTranslator.getString("generics.dayPlanning") + " n° " + id + " \n";
			if (dayTypeId != this.dayTypeId) {
				tracer += LanguageTranslator.getString("generics.day") + " : '" + this.dayTypeId + "' => '" + dayTypeId + "'\n";
				setDayTypeId(dayTypeId);
			}

			if (Fonctions.fieldChange(comm, this.comm)) {
				tracer += LanguageTranslator.getString("generics.comm") + " : '" + this.comm + "' => '" + comm + "'\n";
				setComm(comm);
			}

			// The text is rebuilt and compared with the header; any difference means at least one
			// field changed.
			if (!tracer.equals(LanguageTranslator.getString("generics.dayPlanning") + " n° " + id + " \n")) {
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
						table, 2, new Date(), tracer).insert();
				return update();
			} else {
				TimsLogger.debug("#DayPlanning.compareAndUpdate# no changes");
				return true;
			}

		}
	}

	public boolean update() {
		if (id != 0) {
			return updateJour();
		} else {
			return insert();
		}
	}

	public void affiche() {
		TimsLogger.info("#day_planning.affiche()# dayTypeId " + dayTypeId
				+ " day = " + day + " cle=" + id);
	}

	/**
	 * Runs in a transaction. The INSERT differs by the SGBDR system property, which defaults to
	 * mysql: Oracle takes ID from the GEN_day_planning sequence, and MySQL lets the database
	 * generate it.
	 */
	public boolean insert() {
		boolean toReturn = false;

		BddTransport.getInstance().startTransaction();

		try {
			String sql = "";
			// ORACLE
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO "
						+ table
						+ "(ID, "
						+ getAllFields()
						+ ") VALUES " + "(GEN_" + table
						+ ".nextval,?,?,?,?,?,?,?)";
			}
			// MYSQL
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "INSERT INTO " + table + "(" + getAllFields() + ") VALUES "
						+ "(?,?,?,?,?,?,?)";
			}

			statement = this.getConnection().prepareStatement(sql,
					PreparedStatement.RETURN_GENERATED_KEYS);

			// Parameters follow getAllFields(). day must not be null, because getTime() is called
			// on it.
			statement.setObject(1, dayTypeId, java.sql.Types.INTEGER);
			statement.setObject(2, userId, java.sql.Types.INTEGER);
			statement.setDate(3, new java.sql.Date(day.getTime()));
			statement.setObject(4, begin, java.sql.Types.INTEGER);
			statement.setObject(5, length, java.sql.Types.INTEGER);
			statement.setObject(6, type, java.sql.Types.INTEGER);
			statement.setObject(7, comm, java.sql.Types.VARCHAR);

			statement.executeUpdate();

			// récupération de la clé auto gérée :
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// MYSQL
				ResultSet rs = statement.getGeneratedKeys();
				if (!rs.next()) {
					TimsLogger
							.debug("#day_planning.insert# no auto generated key availaible");
				} else {
					TimsLogger
							.debug("#day_planning.insert# auto generated key value = "
									+ rs.getInt(1));
					this.id = rs.getInt(1);
				}
				rs.close();
			} 
			
			// If no key was obtained (always the case on Oracle), this falls back to the highest
			// ID stored for this user.
			if (id == 0) {
				if (loadId()) {
					TimsLogger
							.debug("#day_planning.insert# generated key value = "
									+ id);
				} else {
					TimsLogger
							.debug("#day_planning.insert# no generated key availaible");
				}
			}

			// Link rows are written only after id is known, because they reference it. Vehicles
			// are written only if drivers succeeded.
			toReturn = updateDriver();

			if (toReturn) {
				toReturn = updateVehicle();
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		// Commit or rollback covers the main row and all link rows together. Unlike updateJour, no
		// DB-changed event is fired here.
		if (toReturn == true) {
			BddTransport.getInstance().commit();
		} else {
			TimsLogger
					.warn("#day_planning.updateJour # Erreur de mise à jour "
							+ toString());
			BddTransport.getInstance().rollback();
		}

		return toReturn;
	}

	/**
	 * Sets id to max(ID) over this user's rows. An aggregate query returns one row even when the
	 * user has no rows; getInt then yields 0, and the method still returns true. It returns false
	 * only when the query fails.
	 */
	public boolean loadId() {
		boolean retour = false;
		ResultSet rs = null;
		String sql = "SELECT max(ID) as ID FROM " + table
				+ " WHERE USER_ID = ?";
		PreparedStatement statement = null;

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, userId, java.sql.Types.INTEGER);
			rs = statement.executeQuery();

			while (rs.next()) {
				this.id = rs.getInt("ID");
				TimsLogger.info("#day_planning.loadId# id found "
						+ rs.getInt("ID"));
			}
			retour = true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#day_planning.loadId()  : " + ex);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null)
					rs.close();
			} catch (SQLException e) {

			}
		}
		return retour;
	}

	/**
	 * Deletes only the day_planning row with this id, outside any transaction started here, then
	 * fires a DELETE event. It returns true once the statement has run.
	 */
	public boolean delete() {
		String sql = "DELETE FROM " + table + " WHERE ID = ?";

		try {
			TimsLogger.debug("#DayPlanning.delete# " + sql);
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;
		} catch (CommunicationsException ex) {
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
		return false;
	}

	/**
	 * Rewrites the row with this id. It then deletes every link row for the id and inserts the
	 * current driver and vehicle lists again, so the stored links end up exactly matching the
	 * in-memory lists.
	 */
	public boolean updateJour() {
		boolean toReturn = true;

		BddTransport.getInstance().startTransaction();

		String sql = "UPDATE "
				+ table
				+ " SET  DAY_TYPE_ID = ? , USER_ID = ? , DAY = ? , BEGIN_HOUR = ? , LENGTH = ? , TYPE = ?,  COMM = ?  WHERE ID = ?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, dayTypeId, java.sql.Types.INTEGER);
			statement.setObject(2, userId, java.sql.Types.INTEGER);
			statement.setDate(3, new java.sql.Date(day.getTime()));
			statement.setObject(4, begin, java.sql.Types.INTEGER);
			statement.setObject(5, length, java.sql.Types.INTEGER);
			statement.setObject(6, type, java.sql.Types.INTEGER);
			statement.setObject(7, comm, java.sql.Types.VARCHAR);
			statement.setObject(8, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();

			// update des colonnes 'dures'
			BddTransport.getInstance().executeCmd(
					"DELETE FROM driver_planning WHERE DAY_PLANNING_ID = "
							+ id);
			BddTransport.getInstance().executeCmd(
					"DELETE FROM VEHICLE_PLANNING WHERE DAY_PLANNING_ID = "
							+ id);

			toReturn = updateDriver();
			if (toReturn)
				toReturn = updateVehicle();

			// The UPDATE event is fired whenever no SQLException occurred, even if a link insert
			// failed, and before the commit or rollback below.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			toReturn = false;
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			toReturn = false;
			e.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		if (toReturn == true) {
			BddTransport.getInstance().commit();
		} else {
			TimsLogger
					.warn("#day_planning.updateJour # Erreur de mise à jour "
							+ toString());
			BddTransport.getInstance().rollback();
		}

		return toReturn;
	}

	/**
	 * One prepared INSERT is reused for each driver id. An empty list inserts nothing and returns
	 * true. A duplicate id in the list is inserted twice. Any SQL error returns false so the
	 * caller rolls back.
	 */
	private boolean updateDriver() {
		boolean toReturn = true;
		try {
			statement = getConnection()
					.prepareStatement(
							"INSERT INTO driver_planning (DAY_PLANNING_ID, DRIVER_ID) VALUES (?,?)");
			for (Integer toInsert : this.getDrivers()) {
				statement.setObject(1, id, java.sql.Types.INTEGER);
				statement.setObject(2, toInsert, java.sql.Types.INTEGER);
				statement.executeUpdate();
			}
			statement.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			toReturn = false;
		} catch (SQLException e) {
			toReturn = false;
			e.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * Same pattern as updateDriver, for VEHICLE_PLANNING.
	 */
	private boolean updateVehicle() {
		boolean toReturn = true;
		try {
			statement = getConnection()
					.prepareStatement(
							"INSERT INTO VEHICLE_PLANNING (DAY_PLANNING_ID, VEHICLE_ID) VALUES (?,?)");
			TimsLogger.debug("#DayPlanning.updateVehicle# INSERT " + this.getVehicles().size() + "VEHICLEs ");
			for (Integer toInsert : this.getVehicles()) {
				TimsLogger.debug("#DayPlanning.updateVehicle# INSERT VEHICLE " + toInsert);
				statement.setObject(1, id, java.sql.Types.INTEGER);
				statement.setObject(2, toInsert, java.sql.Types.INTEGER);
				statement.executeUpdate();
			}
			statement.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			toReturn = false;
		} catch (SQLException e) {
			toReturn = false;
			e.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * Reads the first row that matches the day type and the day. It fills every scalar field, but
	 * day is set to the argument rather than the column, and the driver and vehicle lists are left
	 * unchanged. It returns false when no row matches or on error.
	 */
	public boolean load(int dayTypeId, Timestamp day) {
		ResultSet rs = null;

		TimsLogger.debug("#day_planning.load()#");
		String sql = "SELECT ID, " + getAllFields() + " FROM " + table
				+ " WHERE DAY_TYPE_ID = ? AND DAY = ?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, dayTypeId, java.sql.Types.VARCHAR);
			statement.setTimestamp(2, day);
			rs = statement.executeQuery();

			if (rs.next()) {
				this.id = rs.getInt("ID");
				this.dayTypeId = rs.getInt("DAY_TYPE_ID");
				this.userId = rs.getInt("USER_ID");
				this.day = day;
				this.begin = rs.getInt("BEGIN_HOUR");
				this.length = rs.getInt("LENGTH");
				this.type = rs.getInt("TYPE");
				this.comm = rs.getString("COMM");
				statement.close();
				return true;
			} else {
				statement.close();
				return false;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the dayTypeId
	 */
	public int getDayTypeId() {
		return dayTypeId;
	}

	/**
	 * @param dayTypeId
	 *            the dayTypeId to set
	 */
	public void setDayTypeId(int dayTypeId) {
		this.dayTypeId = dayTypeId;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the day
	 */
	public Date getDay() {
		return day;
	}

	/**
	 * @param day
	 *            the day to set
	 */
	public void setDay(Date day) {
		this.day = day;
	}

	/**
	 * @return the begin
	 */
	public int getBegin() {
		return begin;
	}

	/**
	 * @param begin
	 *            the begin to set
	 */
	public void setBegin(int begin) {
		this.begin = begin;
	}

	/**
	 * @return the comm
	 */
	public String getComm() {
		return comm;
	}

	/**
	 * @param comm
	 *            the comm to set
	 */
	public void setComm(String comm) {
		this.comm = comm;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * @return the drivers
	 */
	public ArrayList<Integer> getDrivers() {
		return drivers;
	}

	/**
	 * @param drivers
	 *            the drivers to set
	 */
	public void setDrivers(ArrayList<Integer> drivers) {
		this.drivers = drivers;
	}

	/**
	 * @return the vehicles
	 */
	public ArrayList<Integer> getVehicles() {
		return vehicles;
	}

	/**
	 * @param vehicles
	 *            the vehicles to set
	 */
	public void setVehicles(ArrayList<Integer> vehicles) {
		this.vehicles = vehicles;
	}

	/**
	 * Récupère la durée du jour planning, en fonction du type.
	 * 
	 * @param contractDayLength
	 *            durée de la journée du contrat (0 si pas de données)
	 * @return durée du jour planning (la durée saisie pour un jour type
	 *         "normal")
	 */
	public int getDuree(int contractDayLength) {
		// For a non-NORMAL type the day type is looked up first, even when dayTypeId is 0. A "CP"
		// day falling on weekday 7 (as numbered by ConversionTime.getDayOfWeek) counts as 0.
		int returnLength = 0;

		if (this.type != NORMAL) {
			JourType dayType = getDayType();

			if (dayType != null) {

				if ("CP".equals(dayType.getCode())
						&& ConversionTime.getDayOfWeek(getDay(), false) == 7) {
					return 0;
				}
			}
			// load max day length
			int fullDayLength = 0;

			// A full day comes from the contract length when it is non-zero, otherwise from the
			// day type's service, otherwise 0. SEMI uses integer halving, so 421 gives 210. Type
			// values other than 0, 1 and 2 give 0.
			if (contractDayLength != 0) {
				fullDayLength = contractDayLength;
			} else if (this.dayTypeId != 0) {
				fullDayLength = (dayType != null) ? dayType.getService() : 0;
			}

			if (this.type == SEMI) {
				returnLength = fullDayLength / 2;
			}
			if (this.type == FULL) {
				returnLength = fullDayLength;
			}
		} else {
			returnLength = this.length;
		}

		return returnLength;
	}

	/**
	 * Retourne la durée à afficher pour ce jour type (en minutes).
	 * 
	 * @param contractDayLength
	 *            durée de la journée du contrat (0 si pas de données)
	 * @return la durée à afficher (DEFAULT_LENGTH_VALUE si aucune durée)
	 */
	public int getPrintLength(int contractDayLength) {

		// Works like getDuree but without the CP rule, and uses 420 when the day type cannot be
		// found. Examples: a SEMI day with contract 0 and an unknown day type gives 420/2 = 210. A
		// FULL day with contract 0, dayTypeId 0 and length 0 gives 0, then length 0, and finally
		// DEFAULT_LENGTH_VALUE (480).
		int dureeToReturn = 0;

		if (this.type != NORMAL) {
			int toReturn = 0;

			if (contractDayLength != 0) {
				toReturn = contractDayLength;
			} else if (this.dayTypeId != 0) {
				JourType dayType = getDayType();
				toReturn = (dayType != null) ? dayType.getService() : 420;
			}

			if (this.type == SEMI) {
				dureeToReturn = toReturn / 2;
			}
			if (this.type == FULL) {
				dureeToReturn = toReturn;
			}
		}
		if (dureeToReturn == 0) {
			dureeToReturn = this.length;
		}

		return dureeToReturn == 0 ? DEFAULT_LENGTH_VALUE : dureeToReturn;
	}

	/**
	 * Returns null when JourType cannot find the day type, after logging a warning.
	 */
	public JourType getDayType() {
		JourType toReturn = null;

		try {
			toReturn = JourType.getDayType(this.dayTypeId);
		} catch (DayTypeNotFoundException ex) {
			TimsLogger
					.warn("#LJC.getDayType()# impossible de trouver le jour type : "
							+ this.dayTypeId);
		}

		return toReturn;
	}

	/**
	 * Returns "" when the day type cannot be found.
	 */
	public String getDesignation() {
		String toReturn = "";
		try {
			toReturn = JourType.getDayType(this.dayTypeId).getDesignation();
		} catch (DayTypeNotFoundException ex) {
			ex.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Recherche les {@link DayPlanning} selon les paramètres donnée.
	 * 
	 * @param agencyId
	 *            Filtre sur une agence (0 pour aucun)
	 * @param begin
	 *            date de début
	 * @param end
	 *            date de fin (null pour filtrer sur la seule date de début)
	 * @return La liste des jours planning correspondant aux paramètres
	 */
	public static Vector<DayPlanning> loadListByAgency(int agencyId, Date begin,
			Date end) {
		// Each filter clause begins with " AND ". Later, substring(5) strips the first one so the
		// clauses can follow WHERE. With agencyId 0 and begin null, res stays empty, substring(5)
		// throws, and the catch below returns an empty vector.
		String res = "";

		if (agencyId != 0) {
			// The agency filter keeps a row if its driver or its vehicle belongs to the agency.
			// Because it acts per row, the lists only collect the ids of rows that pass the
			// filter.
			res += " AND (DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "
					+ agencyId
					+ ") "
					+ " OR VEHICLE_ID IN (SELECT CLE_VEHICULE FROM "
					+ "t_vehicule"
					+ " WHERE CLE_AGENCE = "
					+ agencyId
					+ "))";
		}

		if (begin != null) {
			if (end != null) {
				// Dates are formatted as yyyy-MM-dd and then converted by getDateStringToSGBDR.
				// BETWEEN includes both ends; a null end selects the begin day only.
				res += " AND day_p.DAY BETWEEN "
						+ BddTransport.getDateStringToSGBDR(
								ConversionTime.dateToString(begin, "yyyy-MM-dd"),
								false) + " AND "
						+ BddTransport.getDateStringToSGBDR(
								ConversionTime.dateToString(end, "yyyy-MM-dd"),
								false);
			} else {
				res += " AND day_p.DAY ="
						+ BddTransport.getDateStringToSGBDR(
								ConversionTime.dateToString(begin, "yyyy-MM-dd"),
								false);
			}

		}

		Vector<DayPlanning> toReturn = new Vector<DayPlanning>();
		String sql = "";
		try {
			// The inner join on driver_planning drops days that have no driver. The left join
			// keeps days without vehicles, but getInt returns 0 for a NULL VEHICLE_ID, so such
			// days get vehicle 0. Ordering by DAY and then ID keeps the rows of one day together.
			sql = "SELECT day_p.ID, day_p.DAY_TYPE_ID, day_p.USER_ID, day_p.DAY, day_p.BEGIN_HOUR, day_p.LENGTH, day_p.TYPE, day_p.COMM, DRIVER_ID, VEHICLE_ID FROM "
					+ table
					+ " day_p JOIN driver_planning dp on day_p.ID=dp.DAY_PLANNING_ID LEFT JOIN VEHICLE_PLANNING vp on day_p.ID=vp.DAY_PLANNING_ID WHERE "
					+ res.substring(5) + " ORDER BY day_p.DAY, day_p.ID, DRIVER_ID";

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			TimsLogger.debug("#DayPlanning.loadListByAgency# " + sql);

			// Rows are grouped into one DayPlanning while consecutive rows share the same ID. The
			// grouping relies on the rows of one planning being adjacent in the result. Each row
			// adds its driver and vehicle unless already present.
			DayPlanning current = new DayPlanning();
			while (rs.next()) {
				// même jour planning que la ligne précédente : ajout du véhicule
				if (current.getId() == rs.getInt("ID")) {
					TimsLogger
							.debug("#day_planning.loadListByAgency# add "
									+ rs.getInt("VEHICLE_ID"));
					if (!current.getDrivers().contains(rs.getInt("DRIVER_ID")))
						current.getDrivers().add(rs.getInt("DRIVER_ID"));
					if (!current.getVehicles().contains(rs.getInt("VEHICLE_ID")))
						current.getVehicles().add(rs.getInt("VEHICLE_ID"));
				} else {
					current = new DayPlanning(rs.getInt("ID"),
							rs.getInt("DAY_TYPE_ID"), rs.getInt("USER_ID"),
							rs.getDate("DAY"), rs.getInt("BEGIN_HOUR"),
							rs.getInt("LENGTH"), rs.getInt("TYPE"),
							rs.getString("COMM"));
					current.getDrivers().add(rs.getInt("DRIVER_ID"));
					current.getVehicles().add(rs.getInt("VEHICLE_ID"));
					toReturn.add(current);
				}
			}

			rs.close();
			stm.close();

		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("DPlanning.loadList() : " + ex);
			TimsLogger.debug("sql = " + sql);
		}

		return toReturn;
	}

	/**
	 * Filters in memory with no query. A null date matches any day; otherwise Date.equals compares
	 * milliseconds, so the date must match the loaded value exactly, time included.
	 */
	public static Vector<DayPlanning> findDriverPlanning(
			Vector<DayPlanning> toSearch, int driverId, Date date) {
		Vector<DayPlanning> toReturn = new Vector<DayPlanning>();

		for (DayPlanning ljc : toSearch) {
			if ((date != null && !ljc.getDay().equals(date))
					|| !ljc.getDrivers().contains(driverId)) {
				continue;
			}
			toReturn.add(ljc);
		}

		return toReturn;
	}

	/**
	 * Same filter as findDriverPlanning, applied to the vehicle list.
	 */
	public static Vector<DayPlanning> findVehiclePlanning(
			Vector<DayPlanning> toSearch, int vehicleId, Date date) {
		Vector<DayPlanning> toReturn = new Vector<DayPlanning>();

		for (DayPlanning ljc : toSearch) {
			if ((date != null && !ljc.getDay().equals(date))
					|| !ljc.getVehicles().contains(vehicleId)) {
				continue;
			}
			toReturn.add(ljc);
		}

		return toReturn;
	}

	/**
	 * Suppression des jours plannings du conducteur sur un période donné.
	 * 
	 * @param driverId
	 *            id du conducteur
	 * @param begin
	 *            date de début (si pas d'date de fin -> suppression pour la
	 *            date donné)
	 * @param end
	 *            date de fin
	 * 
	 * @return true si supprimé, false sinon
	 */
	public static boolean deleteDriverDay(int driverId, String begin, String end) {
		// begin and end are French-format strings converted by dateFromFranceToBDD. A null or
		// empty end deletes the begin day only, and a null begin deletes every day for the driver.
		// Only day_planning rows are deleted here, and the run time is reported to Transport.ps.
		boolean toReturn = false;
		String sql = "";
		PreparedStatement stm = null;

		try {
			String dateFilter = null;

			if (begin != null) {
				if (end != null && !end.equals("")) {
					dateFilter= "BETWEEN "
							+ BddTransport.getDateStringToSGBDR(
									ConversionTime.dateFromFranceToBDD(begin,
											false), false) + " AND "
							+ BddTransport.getDateStringToSGBDR(
									ConversionTime.dateFromFranceToBDD(end,
											false), false);
				} else {
					dateFilter = "= "
							+ BddTransport.getDateStringToSGBDR(
									ConversionTime.dateFromFranceToBDD(begin,
											false), false);
				}
			}

			sql = "DELETE FROM " + table + " WHERE ID in "
					+ "(SELECT DAY_PLANNING_ID FROM driver_planning WHERE DRIVER_ID = "
					+ driverId
					+ ")";

			// The date condition joins the ID IN subquery with AND, so it applies to
			// day_planning.DAY.
			if (dateFilter != null) {
				sql = sql + " AND DAY " + dateFilter;
			}

			stm = getConnection().prepareStatement(sql);
			TimsLogger.verbose("#deleteDayPlanning# sql = " + sql);
			Transport.ps.startOperation();
			stm.executeUpdate();
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête suppression jour planning conducteur",
					"#DayPlanning.delete() => %s# sql = " + sql, 1);

			BddTransport
					.getInstance()
					.fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			stm.close();

			// true means the statement ran, even if no row matched. Any exception leaves false.
			toReturn = true;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {

			TimsLogger
					.error("deleteExpenses()# sql = " + sql + " returns "
							+ ex.getMessage());
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
			} catch (SQLException ex) {
				TimsLogger.error("DayPlanning.delete()# unable to close statement");
			}
		}
		return toReturn;
	}
	
	/**
	 * Suppression des jours plannings du véhicule sur un période donné.
	 * 
	 * @param vehicleId
	 *            id du véhicule
	 * @param begin
	 *            date de début (si pas d'date de fin -> suppression pour la
	 *            date donné)
	 * @param end
	 *            date de fin
	 * 
	 * @return true si supprimé, false sinon
	 */
	public static boolean deleteVehicleDay(int vehicleId, String begin, String end) {
		// Same logic as deleteDriverDay, with the subquery going through VEHICLE_PLANNING instead.
		boolean toReturn = false;
		String sql = "";
		PreparedStatement stm = null;

		try {
			String dateFilter = null;

			if (begin != null) {
				if (end != null && !end.equals("")) {
					dateFilter= "BETWEEN "
							+ BddTransport.getDateStringToSGBDR(
									ConversionTime.dateFromFranceToBDD(begin,
											false), false) + " AND "
							+ BddTransport.getDateStringToSGBDR(
									ConversionTime.dateFromFranceToBDD(end,
											false), false);
				} else {
					dateFilter = "= "
							+ BddTransport.getDateStringToSGBDR(
									ConversionTime.dateFromFranceToBDD(begin,
											false), false);
				}
			}

			sql = "DELETE FROM " + table + " WHERE ID in "
					+ "(SELECT DAY_PLANNING_ID FROM VEHICLE_PLANNING WHERE VEHICLE_ID = "
					+ vehicleId
					+ ")";

			// As for drivers, a null begin leaves the filter out and deletes every day linked to
			// the vehicle.
			if (dateFilter != null) {
				sql = sql + " AND DAY " + dateFilter;
			}

			stm = getConnection().prepareStatement(sql);
			TimsLogger.verbose("#deleteDayPlanning# sql = " + sql);
			Transport.ps.startOperation();
			stm.executeUpdate();
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête suppression jour planning conducteur",
					"#DayPlanning.delete() => %s# sql = " + sql, 1);

			BddTransport
					.getInstance()
					.fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			stm.close();

			toReturn = true;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {

			TimsLogger
					.error("deleteExpenses()# sql = " + sql + " returns "
							+ ex.getMessage());
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
			} catch (SQLException ex) {
				TimsLogger.error("DayPlanning.delete()# unable to close statement");
			}
		}
		return toReturn;
	}
}
