/*
 * Reads and writes rows of the driver_planning table, each one a driver's planned day with a day
 * type, user, date, start, length, type and comment. An object is filled by setValues, by load for
 * one driver and day, or by the static loadList variants. Each variant builds a WHERE fragment and
 * passes it to loadList(String), which joins the driver table. update chooses between updateJour
 * and insert by looking at id. The JDBC statement field inherited from MainElement is shared by
 * several methods, so each one prepares its own statement before using it.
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
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.Constants;

/**
 * Takes getConnection() and the statement field from MainElement; getPreparedStatement, delete,
 * updateJour and load all overwrite that one shared field.
 */
public class VehiclePlanning extends MainElement {
	/**
	 * Used as the table name in the SELECTs and in the BddEvent sent after delete and update;
	 * insert, update and delete write the name out as a literal.
	 */
	public final static String table = "driver_planning";

	/**
	 * Values of type: NORMAL makes getDuree and getPrintLength use length as it is, while SEMI and
	 * FULL take a half or a whole day length.
	 */
	public final static int NORMAL = 0;

	public final static int SEMI = 1;

	public final static int FULL = 2;

	/**
	 * Public and not final, so other code can change it; getPrintLength returns it when every
	 * other source gives 0.
	 */
	public static int DEFAULT_LENGTH_VALUE = 480;

	public static int DEFAULT_BEGIN_VALUE = 480;

	/**
	 * Zero means the row has not been stored; update() relies on this to choose insert. insert
	 * does not write a generated key back, so id stays 0 after an insert.
	 */
	private int id = 0;

	private int driverId = 0;

	private int dayTypeId = 0;

	private int userId = 0;

	private int type = 0;

	private Date day = null;

	private int begin = 480;

	private int length = 0;

	/**
	 * load and loadList copy getString into this field, so it can become null when the column is
	 * NULL.
	 */
	private String comm = "";

	public VehiclePlanning() {
		super();
	}

	/**
	 * Parameters come in a different order from getAllFields: type comes after length here, but
	 * type also comes after length there, while day comes before begin in both; check positions
	 * when calling it.
	 */
	public void setValues(int id, int driverId, int dayTypeId, int userId, Date day,
	        int begin, int length, int type, String comm) {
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

	public VehiclePlanning(int driverId) {
		super();
		this.driverId = driverId;
	}

	/**
	 * Two plannings are equal when driver, day type, day and type match; id, user, begin, length
	 * and comment are not compared. equals is called on the other object's day.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof VehiclePlanning && (((VehiclePlanning) obj).getDriverId() == this.driverId)
		        && (((VehiclePlanning) obj).getDayTypeId() == this.dayTypeId) && (((VehiclePlanning) obj).getDay().equals(this.day))
		        && (((VehiclePlanning) obj).getType() == this.type))
			return true;

		return false;

	}

	/**
	 * Shared by insert, load and loadList; its order sets the parameter indices 1 to 8 in insert
	 * and updateJour.
	 */
	private static String getAllFields() {
		return "DRIVER_ID, DAY_TYPE_ID, USER_ID, DAY, BEGIN_HOUR, LENGTH, TYPE, COMM";
	}

	public PreparedStatement getPreparedStatement() {
		String sql = "";

		// With SGBDR unset the mysql branch runs. The oracle form puts ID first, taken from the
		// GEN_DRIVER_PLANNING sequence, so both forms bind the same eight placeholders in the same
		// order.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO driver_planning(ID, " + getAllFields() + ") VALUES "
			        + "(GEN_DRIVER_PLANNING.nextval,?,?,?,?,?,?,?,?)";

		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO driver_planning(" + getAllFields() + ") VALUES "
			        + "(?,?,?,?,?,?,?,?)";

		// When prepareStatement fails, the error is reported and whatever the shared field held
		// before is returned.
		try {
			statement = getConnection().prepareStatement(sql);
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			System.err.println("#DP.getPreparedStatement# erreur");
			ex.printStackTrace();
		}
		return statement;
	}

	/**
	 * Mise à jour (update ou insertion) de l'enregistrement dans la base
	 * 
	 * 
	 */
	public void update() {
		this.affiche();
		// A nonzero id updates the existing row by key; zero inserts a new one.
		if (id != 0) {
			updateJour();
		} else {
			insert();

		}
	}

	public void affiche() {
		TimsLogger.info("#DP.affiche()# driver_id " + driverId + " day = " + day + " cle=" + id);
	}

	/**
	 * Enregistrement des données dans la table concernée de la base.
	 * 
	 * @return boolean : <code>true</code> si insertion réalisée avec succès sinon <code>false</code>
	 */
	public boolean insert() {
		boolean toReturn = false;
		// This local variable hides the inherited field, so the finally block closes exactly the
		// statement this method prepared.
		PreparedStatement statement = null;

		try {
			statement = this.getPreparedStatement();
			statement.setObject(1, driverId, Types.INTEGER);
			statement.setObject(2, dayTypeId, Types.INTEGER);
			statement.setObject(3, userId, Types.INTEGER);
			// day must be set before calling, since its getTime() is converted to a java.sql.Date,
			// which sends only the date.
			statement.setDate(4, new java.sql.Date(day.getTime()));
			statement.setObject(5, begin, Types.INTEGER);
			statement.setObject(6, length, Types.INTEGER);
			statement.setObject(7, type, Types.INTEGER);
			statement.setObject(8, comm, Types.VARCHAR);

			statement.executeUpdate();
			toReturn = true;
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
		return toReturn;
	}

	/** suppression de l'occurence dans la base de données */
	public boolean delete() {
		String sql = "DELETE FROM driver_planning WHERE ID= ?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();

			// Listeners are told about the change only after the delete has run without error.
			BddTransport.getInstance().fireDBChanged(
			        new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;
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
		return false;
	}

	/** Mise à jour du jour */
	public boolean updateJour() {
		// All eight columns are rewritten, and ID is bound last at position 9 as the key.
		String sql = "UPDATE driver_planning SET  DRIVER_ID = ? , DAY_TYPE_ID = ? , USER_ID = ? , DAY = ? , "
		        + "BEGIN_HOUR = ? , LENGTH = ? , TYPE = ?,  COMM = ?  WHERE ID = ?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, Types.INTEGER);
			statement.setObject(2, dayTypeId, Types.INTEGER);
			statement.setObject(3, userId, Types.INTEGER);
			statement.setDate(4, new java.sql.Date(day.getTime()));
			statement.setObject(5, begin, Types.INTEGER);
			statement.setObject(6, length, Types.INTEGER);
			statement.setObject(7, type, Types.INTEGER);
			statement.setObject(8, comm, Types.VARCHAR);
			statement.setObject(9, id, Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			// An UPDATE event is sent so that listeners on driver_planning reload.
			BddTransport.getInstance().fireDBChanged(
			        new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			return true;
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
		return false;
	}

	/**
	 * Charge un DP a partir du conducteur et du jour
	 * 
	 * @param driverId
	 * @param day
	 * @return boolean : <code>true</code> si le chargement a réussi sinon <code>false</code>
	 */
	public boolean load(int driverId, Timestamp day) {
		ResultSet rs = null;
		TimsLogger.debug("#LienJourConducteur.load()#");
		String sql = "SELECT ID, " + getAllFields() + " FROM " + table + " WHERE DRIVER_ID = ? AND DAY = ?";
		try {

			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, driverId, Types.VARCHAR);
			statement.setTimestamp(2, day);

			rs = statement.executeQuery();
			// Only the first matching row is read; any further rows are ignored.
			if (rs.next()) {
				id = rs.getInt("ID");
				this.driverId = driverId;
				dayTypeId = rs.getInt("DAY_TYPE_ID");
				userId = rs.getInt("USER_ID");
				this.day = day;
				begin = rs.getInt("BEGIN_HOUR");
				length = rs.getInt("LENGTH");
				type = rs.getInt("TYPE");
				comm = rs.getString("COMM");
				statement.close();

				return true;
			}
			statement.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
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
	 * Example: type SEMI, contractDayLength 0, and a day type whose service is 420 gives 420 / 2 =
	 * 210. A missing day type gives 0. NORMAL returns length unchanged.
	 */
	public int getDuree(int contractDayLength) {
		int returnLength = 0;
		if (this.type != NORMAL) {
			JourType dayType = getDayType();
			// A day type with code CP returns 0 when ConversionTime.getDayOfWeek(day, false)
			// reports 7.
			if (dayType != null && "CP".equals(dayType.getCode()))
				if (ConversionTime.getDayOfWeek(getDay(), false) == 7)
					return 0;

			int fullDayLength = 0;

			// A nonzero contract length takes priority over the day type's service.
			if (contractDayLength != 0)
				fullDayLength = contractDayLength;
			else if (dayTypeId != 0)
				fullDayLength = (dayType != null) ? dayType.getService() : 0;

			if (this.type == SEMI)
				returnLength = fullDayLength / 2;

			if (this.type == FULL)
				returnLength = fullDayLength;

		} else
			returnLength = length;

		return returnLength;
	}

	/**
	 * Unlike getDuree, a day type that cannot be found counts as 420, and a result of 0 falls back
	 * to length and then to DEFAULT_LENGTH_VALUE. Example: FULL with contractDayLength 0,
	 * dayTypeId 0 and length 0 gives 0, then 0 again, then 480.
	 */
	public int getPrintLength(int contractDayLength) {
		int dureeToReturn = 0;
		if (this.type != NORMAL) {
			int toReturn = 0;

			if (contractDayLength != 0)
				toReturn = contractDayLength;
			else if (dayTypeId != 0) {
				JourType dayType = getDayType();
				toReturn = (dayType != null) ? dayType.getService() : 420;
			}

			if (this.type == SEMI)
				dureeToReturn = toReturn / 2;

			if (this.type == FULL)
				dureeToReturn = toReturn;

		}

		if (dureeToReturn == 0)
			dureeToReturn = this.length;

		return (dureeToReturn == 0) ? DEFAULT_LENGTH_VALUE : dureeToReturn;
	}

	/**
	 * Returns null when the day type is not found and logs a warning; the callers above check for
	 * null.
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
	 * Returns the empty string when the day type is not found.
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
	 * Each filter starts with " AND " so it can follow the ARCHIVAGE condition in
	 * loadList(String). An end date with no begin date is ignored.
	 */
	public static Vector<VehiclePlanning> loadList(int agencyId, int driverId, Date begin, Date end) {
		String res = "";

		if (begin != null) {
			if (end != null)
				res += " AND DAY BETWEEN "
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
				        + " AND "
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
			else
				res += " AND DAY ="
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
		}

		// A nonzero driverId replaces the agency subquery instead of being combined with it.
		if (agencyId != 0 && driverId == 0)
			res += " AND ljc.DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = " + agencyId
			        + ")";

		if (driverId != 0)
			res += " AND ljc.DRIVER_ID = " + driverId;

		return loadList(res);
	}

	/**
	 * A non-empty driver list takes priority; the agency filter is used only when no drivers are
	 * given.
	 */
	public static Vector<VehiclePlanning> loadList(
	        Vector<Agence> agencies,
	        Vector<Conducteur> drivers,
	        Date begin, Date end) {
		String res = "";

		if (drivers != null && drivers.size() != 0) {
			res += " AND " + buildDriverFilters(drivers, "ljc.DRIVER_ID");
		} else if (agencies != null && agencies.size() != 0) {
			String agencyFilter = buildAgencyFilters(agencies, "CLE_AGENCE");

			res += " AND ljc.DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE "
			        + agencyFilter + ")";
		}

		if (begin != null) {
			if (end != null)
				res += " AND DAY BETWEEN "
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
				        + " AND "
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
			else
				res += " AND DAY ="
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
		}

		return loadList(res);
	}

	/**
	 * Here the agency subquery and the driver filter are both applied, so a driver must match
	 * both.
	 */
	public static Vector<VehiclePlanning> loadList(int agencyId,
	        Vector<Conducteur> drivers, Date begin, Date end) {
		String res = "";

		if (agencyId != 0)
			res += " AND ljc.DRIVER_ID IN (SELECT CLE_CHAUFFEUR FROM t_conducteur WHERE CLE_AGENCE = "
			        + agencyId + ")";

		if (drivers != null && drivers.size() != 0)
			res += " AND " + buildDriverFilters(drivers, "ljc.DRIVER_ID");

		if (begin != null) {
			if (end != null)
				res += " AND DAY BETWEEN "
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(begin, "yyyy-MM-dd"), false)
				        + " AND "
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(end, "yyyy-MM-dd"), false);
			else
				res += " AND DAY ="
				        + BddTransport.getDateStringToSGBDR(
				                ConversionTime.dateToString(begin, "yyyy-MM-dd"), false);
		}

		return loadList(res);
	}

	/**
	 * filters must be empty or start with " AND ". MainFrameTransport.archivage chooses between
	 * archived and active drivers. Results are ordered by driver name, then driver key, then day.
	 */
	public static Vector<VehiclePlanning> loadList(String filters) {
		Vector<VehiclePlanning> toReturn = new Vector<>();
		String sql = "";

		try {
			sql = "SELECT ljc.ID, ljc." + getAllFields() + " FROM " + table + " ljc JOIN t_conducteur"
			        + " on ljc.DRIVER_ID=t_conducteur.CLE_CHAUFFEUR "
			        + " WHERE t_conducteur.ARCHIVAGE = "
			        + (MainFrameTransport.archivage ? "1" : "0")
			        + filters
			        + " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, ljc.DRIVER_ID, DAY";

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while (rs.next()) {
				VehiclePlanning tmp = new VehiclePlanning();
				tmp.setValues(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getInt("DAY_TYPE_ID"),
				        rs.getInt("USER_ID"), rs.getDate("DAY"), rs.getInt("BEGIN_HOUR"),
				        rs.getInt("LENGTH"), rs.getInt("TYPE"), rs.getString("COMM"));

				toReturn.add(tmp);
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
	 * Returns a new list; toSearch is left unchanged.
	 */
	public static Vector<VehiclePlanning> find(
	        Vector<VehiclePlanning> toSearch,
	        int driverId,
	        Date date) {
		Vector<VehiclePlanning> toReturn = new Vector<VehiclePlanning>();

		for (VehiclePlanning ljc : toSearch)
			if (!(date != null && !ljc.getDay().equals(date) || ljc.getDriverId() != driverId))
				toReturn.add(ljc);

		return toReturn;
	}
}
