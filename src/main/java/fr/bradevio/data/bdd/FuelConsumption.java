/*
 * Reads, writes and aggregates fuel-consumption rows of one table. Each instance mirrors one row:
 * it is filled by genericLoad, saved through update (insert while id is 0, otherwise updateValue),
 * or removed by delete, and every write announces itself through BddTransport.fireDBChanged.
 * compareAndUpdate copies new values into an instance, builds a translated trace of what changed,
 * saves, and stores that trace as a Tracking row. The static loadList methods turn optional
 * filters into a query and map each row to a new instance; loadTotal groups those instances by
 * period and by agency, driver or vehicle, summing quantities. The connection and the statement
 * field used by the write methods are inherited.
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class FuelConsumption extends MainElement {

	/**
	 * Used in every query, in the Oracle sequence name built by insert, in change events and in
	 * Tracking rows.
	 */
	public static final String table = "FUEL_CONSUMPTION";
	
	// Type de regroupement de la consommation
	public static final int AGENCY = 0;
	/**
	 * Values of avgTarget in loadTotal; any other value groups by period alone.
	 */
	public static final int DRIVER = 1;
	public static final int VEHICLE = 2;

	/**
	 * Zero marks a row not yet stored, so update() and compareAndUpdate insert instead of
	 * updating.
	 */
	private int id = 0;

	private int agencyId = 0;

	private int driverId = 0;

	private int vehicleId = 0;

	/**
	 * Stays null until set or loaded; equals, insert and updateValue dereference it, so it must be
	 * set before they run.
	 */
	private Date date = null;

	/**
	 * In the totals built by loadTotal this holds liters per 100 km, recomputed from the summed
	 * liters and km.
	 */
	private float consumption = 0;

	private float liters = 0;

	private int length = 0;

	private float km = 0;

	private int kmCpt = 0;

	private int stopLength = 0;

	private int stopLengthStrength = 0;

	private int stopLengthInTraffic = 0;

	private float lengthBrake = 0;

	private int regDelta = 0;

	private int co2 = 0;

	private int travelNotation = 0;

	// ***********************************************************************
	// Constructeurs

	public FuelConsumption() {
		super();
	}

	/**
	 * Argument order follows the column order of getAllFields; loadList relies on it when mapping
	 * rows.
	 */
	public FuelConsumption(int id, int agencyId, int driverId, int vehicleId,
			Date date, float consumption, float liters, int length, float km,
			int kmCpt, int stopLength, int stopLengthStrength,
			int stopLengthInTraffic, float lengthBrake, int regDelta, int co2,
			int travelNotation) {
		this.id = id;
		this.agencyId = agencyId;
		this.driverId = driverId;
		this.vehicleId = vehicleId;
		this.date = date;
		this.consumption = consumption;
		this.liters = liters;
		this.length = length;
		this.km = km;
		this.kmCpt = kmCpt;
		this.stopLength = stopLength;
		this.stopLengthStrength = stopLengthStrength;
		this.stopLengthInTraffic = stopLengthInTraffic;
		this.lengthBrake = lengthBrake;
		this.regDelta = regDelta;
		this.co2 = co2;
		this.travelNotation = travelNotation;
	}

	// ***********************************************************************
	// Fonctions

	@Override
	public boolean equals(Object o) {
		// Only the dates are compared, so records of different drivers with the same timestamp are
		// equal, and a null date on this side throws NullPointerException.
		if (o instanceof FuelConsumption) {
			if (this.date.equals(((FuelConsumption) o).getDate()))
				return true;
		}
		return false;
	}

	/**
	 * The date is formatted to the second and handed to BddTransport, which renders it for the
	 * active database, so only an exact timestamp matches.
	 */
	public boolean loadByDriverAndDate(int driverId, Date date) {
		final String sql = "SELECT " + FuelConsumption.getAllFields()
				+ " FROM " + table + " WHERE DRIVER_ID=" + driverId
				+ " AND DATE="
				+ BddTransport.getDateStringToSGBDR(ConversionTime.
						dateToString(date, "yyyy-MM-dd HH:mm:ss"), true);
		return genericLoad(sql);
	}

	public boolean loadById(int cle) {
		final String sql = "SELECT " + FuelConsumption.getAllFields()
				+ " FROM " + table + " WHERE ID=" + cle;
		return genericLoad(sql);
	}

	/**
	 * Runs any SELECT returning the columns of getAllFields and copies them into this instance.
	 * When several rows match, each overwrites the last, so the final row wins. Returns true once
	 * any row has been read; a lost connection shows the timeout notice and other SQL errors are
	 * logged, leaving the fields as read so far.
	 */
	public boolean genericLoad(final String sql) {
		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#genericLoad# sql " + sql);
			while (rs.next()) {
				TimsLogger.debug("genericLoad# Found id " + rs.getInt("ID"));
				id = rs.getInt("ID");
				agencyId = rs.getInt("AGENCY_ID");
				driverId = rs.getInt("DRIVER_ID");
				vehicleId = rs.getInt("VEHICLE_ID");
				// A Timestamp is a Date, so it fits the field directly.
				date = rs.getTimestamp("DATE");
				consumption = rs.getFloat("CONSUMPTION");
				liters = rs.getFloat("LITERS");
				length = rs.getInt("LENGTH");
				km = rs.getFloat("KM");
				kmCpt = rs.getInt("KM_CPT");
				stopLength = rs.getInt("STOP_LENGTH");
				stopLengthStrength = rs.getInt("STOP_LENGTH_STRENGTH");
				stopLengthInTraffic = rs.getInt("STOP_LENGTH_IN_TRAFFIC");
				lengthBrake = rs.getFloat("LENGTH_BRAKE");
				regDelta = rs.getInt("REG_DELTA");
				co2 = rs.getInt("CO2");
				travelNotation = rs.getInt("TRAVEL_NOTATION");
				toReturn = true;
			}
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {
			TimsLogger.error("genericLoad()# sql = " + sql + " => "
					+ ex.getMessage());
		}
		finally {
			// Runs on both success and failure so the statement is released even when the query
			// throws.
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			}
			catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * The id alone chooses the path, so a loaded record is updated and a fresh one inserted.
	 */
	public boolean update() {
		if (this.id == 0) {
			return insert();
		}
		else {
			return updateValue();
		}
	}

	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("insert()");
		// The SGBDR system property, defaulting to mysql, chooses the SQL; Oracle takes the ID
		// from the GEN_ table sequence. If the property matches neither branch, sql stays empty
		// and prepareStatement fails into the SQLException log.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
					+ " VALUES (GEN_" + table + ".nextval"
					+ ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// For MySQL the text up to the first comma is dropped from the column list, so "ID,
			// AGENCY_ID, ..." becomes " AGENCY_ID, ..." and the database assigns the key; the 16
			// placeholders match the 16 remaining columns.
			sql = "INSERT INTO "
					+ table
					+ " ("
					+ getAllFields().substring(
							getAllFields().indexOf(",") + 1) + ")"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		try {
			statement = getConnection().prepareStatement(sql);
			// Parameter indices follow getAllFields order without ID, so reordering that list
			// means renumbering here.
			statement.setObject(1, Integer.valueOf(agencyId), Types.INTEGER);
			statement.setObject(2, Integer.valueOf(driverId), Types.INTEGER);
			statement.setObject(3, Integer.valueOf(vehicleId), Types.INTEGER);
			// A null date throws NullPointerException here, which no catch clause handles.
			statement.setTimestamp(4, new Timestamp(this.date.getTime()));
			statement.setObject(5, Float.valueOf(consumption), Types.FLOAT);
			statement.setObject(6, Float.valueOf(liters), Types.FLOAT);
			statement.setObject(7, Integer.valueOf(length), Types.INTEGER);
			statement.setObject(8, Float.valueOf(km), Types.FLOAT);
			statement.setObject(9, Integer.valueOf(kmCpt), Types.INTEGER);
			statement.setObject(10, Integer.valueOf(stopLength), Types.INTEGER);
			statement.setObject(11, Integer.valueOf(stopLengthStrength),
					Types.INTEGER);
			statement.setObject(12, Integer.valueOf(stopLengthInTraffic),
					Types.INTEGER);
			statement.setObject(13, Float.valueOf(lengthBrake), Types.FLOAT);
			statement.setObject(14, Integer.valueOf(regDelta), Types.INTEGER);
			statement.setObject(15, Integer.valueOf(co2), Types.INTEGER);
			statement.setObject(16, Integer.valueOf(travelNotation),
					Types.INTEGER);
			statement.executeUpdate();
			// The statement is closed only on this success path; after an exception it is left
			// open.
			statement.close();
			// Listeners are told only after executeUpdate returns without error.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(FuelConsumption.table,
							Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {
			TimsLogger.error("insert()# sql = " + sql + " => "
					+ ex.getMessage());
		}
		return toReturn;
	}

	public boolean updateValue() {
		boolean toReturn = false;
		// Placeholders 1 to 16 carry the values in getAllFields order without ID, and 17 binds the
		// ID in the WHERE clause; the date column name comes from BddTransport just as in
		// getAllFields.
		final String sql = "UPDATE " + table + " SET "
				+ " AGENCY_ID=? , DRIVER_ID=? , VEHICLE_ID=? , "
				+ BddTransport.getChampDate() + "=? ," + " CONSUMPTION=?, "
				+ " LITERS=?, " + " LENGTH=?, " + " KM=?, " + " KM_CPT=?, "
				+ " STOP_LENGTH=?, " + " STOP_LENGTH_STRENGTH=?, "
				+ " STOP_LENGTH_IN_TRAFFIC=?, " + " LENGTH_BRAKE=?, "
				+ " REG_DELTA=?, " + " CO2=?, " + " TRAVEL_NOTATION=? "
				+ " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, Integer.valueOf(agencyId), Types.INTEGER);
			statement.setObject(2, Integer.valueOf(driverId), Types.INTEGER);
			statement.setObject(3, Integer.valueOf(vehicleId), Types.INTEGER);
			statement.setTimestamp(4, new Timestamp(date.getTime()));
			statement.setObject(5, Float.valueOf(consumption), Types.FLOAT);
			statement.setObject(6, Float.valueOf(liters), Types.FLOAT);
			statement.setObject(7, Integer.valueOf(length), Types.INTEGER);
			statement.setObject(8, Float.valueOf(km), Types.FLOAT);
			statement.setObject(9, Integer.valueOf(kmCpt), Types.INTEGER);
			statement.setObject(10, Integer.valueOf(stopLength), Types.INTEGER);
			statement.setObject(11, Integer.valueOf(stopLengthStrength),
					Types.INTEGER);
			statement.setObject(12, Integer.valueOf(stopLengthInTraffic),
					Types.INTEGER);
			statement.setObject(13, Float.valueOf(lengthBrake), Types.FLOAT);
			statement.setObject(14, Integer.valueOf(regDelta), Types.INTEGER);
			statement.setObject(15, Integer.valueOf(co2), Types.INTEGER);
			statement.setObject(16, Integer.valueOf(travelNotation),
					Types.INTEGER);
			// Only the row with this instance's id is changed; with id 0 usually nothing matches,
			// yet true is still returned.
			statement.setObject(17, Integer.valueOf(id), Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(FuelConsumption.table,
							Constants.ACTION_TYPE.UPDATE));
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {
			TimsLogger.error("updateValue()# sql = " + sql + " => "
					+ ex.getMessage());
		}
		return toReturn;
	}

	// **************************************************************************
	// Getter / Setter

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDriverId() {
		return driverId;
	}

	public int getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public float getConsumption() {
		return consumption;
	}

	public void setConsumption(float consumption) {
		this.consumption = consumption;
	}

	public float getLiters() {
		return liters;
	}

	public void setLiters(float liters) {
		this.liters = liters;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public float getKm() {
		return km;
	}

	public void setKm(float km) {
		this.km = km;
	}

	public int getKmCpt() {
		return kmCpt;
	}

	public void setKmCpt(int kmCpt) {
		this.kmCpt = kmCpt;
	}

	public int getStopLength() {
		return stopLength;
	}

	public void setStopLength(int stopLength) {
		this.stopLength = stopLength;
	}

	public int getStopLengthStrength() {
		return stopLengthStrength;
	}

	public void setStopLengthStrength(int stopLengthStrength) {
		this.stopLengthStrength = stopLengthStrength;
	}

	public int getStopLengthInTraffic() {
		return stopLengthInTraffic;
	}

	public void setStopLengthInTraffic(int stopLengthInTraffic) {
		this.stopLengthInTraffic = stopLengthInTraffic;
	}

	public float getLengthBrake() {
		return lengthBrake;
	}

	public void setLengthBrake(float lengthBrake) {
		this.lengthBrake = lengthBrake;
	}

	public int getRegDelta() {
		return regDelta;
	}

	public void setRegDelta(int regDelta) {
		this.regDelta = regDelta;
	}

	public int getCo2() {
		return co2;
	}

	public void setCo2(int co2) {
		this.co2 = co2;
	}

	public int getTravelNotation() {
		return travelNotation;
	}

	public void setTravelNotation(int travelNotation) {
		this.travelNotation = travelNotation;
	}

	// **********************************************************************

	private static String getAllFields() {
		// ID must stay first: the MySQL insert strips everything up to the first comma. The date
		// column name depends on the active database, while the readers fetch it by the label
		// "DATE".
		return "ID, AGENCY_ID, DRIVER_ID, VEHICLE_ID, " + BddTransport.getChampDate()
				+ ", CONSUMPTION, LITERS, LENGTH, KM, KM_CPT,"
				+ " STOP_LENGTH, STOP_LENGTH_STRENGTH, STOP_LENGTH_IN_TRAFFIC, LENGTH_BRAKE, REG_DELTA, CO2, TRAVEL_NOTATION";
	}

	/**
	 * Each argument is compared with the current field; for each difference a line "label 'old' =>
	 * 'new'" is appended to the trace and the field is set. If any line was added the record is
	 * saved, by insert when id is 0 and by updateValue otherwise, and on success a Tracking row is
	 * stored with the user key, the table, 0 or 2, the current time and the trace. Returns false
	 * only when saving fails, and the fields keep the new values even then; with no change it
	 * returns true without touching the database.
	 */
	public boolean compareAndUpdate(int agencyId, int driverId, int vehicleId,
			Date date, float consumption, float liters, int length, float km,
			int kmCpt, int stopLength, int stopLengthStrength,
			int stopLengthInTraffic, float lengthBrake, int regDelta, int co2,
			int travelNotation) {
		String tracer = LanguageTranslator.getString("fuel.consumption") + " n° " + this.id + "\n";
		if (agencyId != this.agencyId) {
			tracer += LanguageTranslator.getString("generics.agency") + " '" + this.agencyId + "' => '"
					+ agencyId + "'\n";
			setAgencyId(agencyId);
		}
		if (driverId != this.driverId) {
			tracer += LanguageTranslator.getString("generics.driver") + " '" + this.driverId + "' => '"
					+ driverId + "'\n";
			setDriverId(driverId);
		}
		if (vehicleId != this.vehicleId) {
			tracer += LanguageTranslator.getString("generics.vehicle") + " '" + this.vehicleId + "' => '"
					+ vehicleId + "'\n";
			setVehicleId(vehicleId);
		}
		// Dates go through Fonctions.fieldChange instead of != because they are objects.
		if (Fonctions.fieldChange(date, this.date)) {
			tracer += LanguageTranslator.getString("generics.date") + " '" + this.date + "' => '" + date + "'\n";
			setDate(date);
		}
		// Floats are compared exactly, so any tiny difference, or a NaN on either side, counts as
		// a change.
		if (consumption != this.consumption) {
			tracer += LanguageTranslator.getString("fuel.consumption") + " '" + this.consumption + "' => '"
					+ consumption + "'\n";
			setConsumption(consumption);
		}
		if (length != this.length) {
			tracer += LanguageTranslator.getString("generics.length") + " '" + this.length + "' => '"
					+ length + "'\n";
			setLength(length);
		}
		if (liters != this.liters) {
			tracer += LanguageTranslator.getString("generics.liters") + " '" + this.liters + "' => '"
					+ liters + "'\n";
			setLiters(liters);
		}
		if (km != this.km) {
			tracer += LanguageTranslator.getString("generics.km") + " '" + this.km + "' => '"
					+ km + "'\n";
			setKm(km);
		}
		if (kmCpt != this.kmCpt) {
			tracer += LanguageTranslator.getString("generics.km.cpt") + " '" + this.kmCpt + "' => '"
					+ kmCpt + "'\n";
			setKmCpt(kmCpt);
		}
		if (stopLength != this.stopLength) {
			tracer += LanguageTranslator.getString("generics.stopLength") + " '" + this.stopLength + "' => '"
					+ stopLength + "'\n";
			setStopLength(stopLength);
		}
		if (stopLengthStrength != this.stopLengthStrength) {
			tracer += LanguageTranslator.getString("generics.stopLengthStrength") + " '"
					+ this.stopLengthStrength + "' => '" + stopLengthStrength
					+ "'\n";
			setStopLengthStrength(stopLengthStrength);
		}
		if (stopLengthInTraffic != this.stopLengthInTraffic) {
			tracer += LanguageTranslator.getString("generics.stopLengthInTraffic") + " '" + this.stopLengthInTraffic
					+ "' => '" + stopLengthInTraffic + "'\n";
			setStopLengthInTraffic(stopLengthInTraffic);
		}
		if (lengthBrake != this.lengthBrake) {
			tracer += LanguageTranslator.getString("generics.lengthBrake") + " '" + this.lengthBrake + "' => '"
					+ lengthBrake + "'\n";
			setLengthBrake(lengthBrake);
		}
		if (regDelta != this.regDelta) {
			tracer += LanguageTranslator.getString("generics.regDelta") + " '" + this.regDelta + "' => '"
					+ regDelta + "'\n";
			setRegDelta(regDelta);
		}
		if (co2 != this.co2) {
			tracer += LanguageTranslator.getString("generics.co2") + " '" + this.co2 + "' => '"
					+ co2 + "'\n";
			setCo2(co2);
		}
		if (travelNotation != this.travelNotation) {
			tracer += LanguageTranslator.getString("generics.travelNotation") + " '" + this.travelNotation
					+ "' => '" + travelNotation + "'\n";
			setTravelNotation(travelNotation);
		}
		// The header is rebuilt the same way, and since id is unchanged an equal string means no
		// line was appended.
		if (!tracer.equals(LanguageTranslator.getString("fuel.consumption") + " n° " + this.id
				+ "\n")) {
			if (this.id == 0) {
				if (insert()) {
					new Tracking(0, ConnexionSettings.getInstance()
							.getUserCle(), table, 0, new Date(), tracer)
							.insert();
					return true;
				}
				else
					return false;
			}
			else {
				if (updateValue()) {
					new Tracking(0, ConnexionSettings.getInstance()
							.getUserCle(), table, 2, new Date(), tracer)
							.insert();
					return true;
				}
				else
					return false;
			}
		}
		else {
			TimsLogger.debug("compareAndUpdate# no changes");
			return true;
		}
	}

	// ***********************************************************************

	public void delete() {
		// Removes the row with this id; failures only print a stack trace, so callers cannot tell
		// whether a row was deleted.
		final String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, Integer.valueOf(this.id), Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(FuelConsumption.table,
							Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// ***********************************************************************

	public static Vector<FuelConsumption> loadList(int agencyId, int driverId,
			int vehicleId, Date begin, Date end) {
		// Each non-zero id adds an AND clause, so 0 means "any". With begin and end both set,
		// dates fall BETWEEN the two days; with begin alone they must equal that day; a null begin
		// skips the date filter even when end is set. Example: agency 3, driver 0, vehicle 7,
		// begin null gives " AND AGENCY_ID =3 AND VEHICLE_ID =7".
		final String filters = (agencyId != 0 ? " AND AGENCY_ID ="
				+ agencyId : "")
				+ ((driverId != 0) ? " AND DRIVER_ID =" + driverId : "")
				+ (vehicleId != 0 ? " AND VEHICLE_ID =" + vehicleId : "")
				+ (begin != null ? end != null ? " AND " + BddTransport.getChampDate()
						+ " BETWEEN "
						+ BddTransport.getDateStringToSGBDR(ConversionTime
								.dateToString(begin, "yyyy-MM-dd"), false)
						+ " AND "
						+ BddTransport.getDateStringToSGBDR(ConversionTime
								.dateToString(end, "yyyy-MM-dd"), false)
						: " AND " + BddTransport.getChampDate() + " ="
								+ BddTransport.getDateStringToSGBDR(ConversionTime
										.dateToString(begin, "yyyy-MM-dd"), false)
						: "");
		return loadList(filters);
	}

	public static Vector<FuelConsumption> loadTotal(int agencyId, int driverId,
			int vehicleId, Date begin, Date end, int avgTarget, int avgType) {
		TimsLogger.debug("loadTotal# on charge pour agencyId=" + agencyId
				+ ", driverId=" + driverId + ", vehicleId=" + vehicleId
				+ ", begin=" + begin + ", end=" + end + ", avgTarget="
				+ avgTarget + ", avgType=" + avgType);
		// The list is loaded with the same filters and then passed to the grouping overload.
		return FuelConsumption.loadTotal(
				FuelConsumption.loadList(agencyId, driverId, vehicleId, begin,
						end),
				avgTarget, avgType);
	}

	// ***********************************************************************

	public static Vector<FuelConsumption> loadTotal(
			Vector<FuelConsumption> list, int avgTarget, int avgType) {
		// Groups records into new FuelConsumption totals kept in first-seen order; with a list
		// sorted by date, as loadList returns it, groups come out chronologically.
		TimsLogger.debug("FuelConsumption.loadTotal# on fait le total pour "
				+ list.size() + " enregistrements, avgTarget=" + avgTarget
				+ ", avgType=" + avgType);
		Vector<FuelConsumption> avg = new Vector();
		HashMap<String, FuelConsumption> map = new HashMap();
		// Regroupement par période : 5 jour, 3 semaine, 2 mois, 1 année, sinon total
		String dateFormat = "*";
		// Any avgType other than 5, 3, 2 or 1 keeps "*", so every record shares the empty period
		// and only avgTarget splits the totals.
		if (avgType == 5) {
			dateFormat = "dd/MM/yyyy";
		}
		else if (avgType == 3) {
			dateFormat = "w";
		}
		else if (avgType == 2) {
			dateFormat = "MMM yyyy";
		}
		else if (avgType == 1) {
			dateFormat = "yyyy";
		}
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			FuelConsumption tmp = (FuelConsumption) iterator.next();
			final String period = dateFormat.equals("*") ? ""
					: ConversionTime.dateToString(tmp.getDate(), dateFormat);
			TimsLogger.debug("FuelConsumption.loadTotal# periode " + period
					+ " (" + tmp.getDate() + ")");
			// The key joins period text and the target's id. Example: avgType 2 with DRIVER and
			// driver 12 joins the formatted month, such as "MMM yyyy", with "12"; an avgTarget
			// outside the three constants leaves the period alone.
			String key = period;
			switch (avgTarget) {
				case AGENCY:
					key = period + tmp.getAgencyId();
					break;
				case DRIVER:
					key = period + tmp.getDriverId();
					break;
				case VEHICLE:
					key = period + tmp.getVehicleId();
					break;
			}
			FuelConsumption toFill = map.get(key);
			// The first record of a group gives the total its date, agency and, for DRIVER or
			// VEHICLE, that id; the total's own id stays 0.
			if (toFill == null) {
				toFill = new FuelConsumption();
				toFill.setDate(tmp.getDate());
				toFill.setAgencyId(tmp.getAgencyId());
				switch (avgTarget) {
					case DRIVER:
						toFill.setDriverId(tmp.getDriverId());
						break;
					case VEHICLE:
						toFill.setVehicleId(tmp.getVehicleId());
						break;
				}
				map.put(key, toFill);
				avg.add(toFill);
			}
			// Length, liters, km, brake length and stop durations are summed, while kmCpt,
			// regDelta, co2 and travelNotation stay 0 in totals.
			toFill.setLength(tmp.getLength() + toFill.getLength());
			toFill.setLiters(tmp.getLiters() + toFill.getLiters());
			toFill.setKm(tmp.getKm() + toFill.getKm());
			// Recomputed after each addition from the running sums, not averaged: 30 L over 400 km
			// gives 7.5. With km at 0 the float division yields Infinity or NaN rather than an
			// exception.
			toFill.setConsumption(toFill.getLiters() / toFill.getKm() * 100);
			toFill.setLengthBrake(tmp.getLengthBrake()
					+ toFill.getLengthBrake());
			toFill.setStopLength(tmp.getStopLength() + toFill.getStopLength());
			toFill.setStopLengthStrength(tmp.getStopLengthStrength()
					+ toFill.getStopLengthStrength());
			toFill.setStopLengthInTraffic(tmp.getStopLengthInTraffic()
					+ toFill.getStopLengthInTraffic());
			switch (avgTarget) {
				case DRIVER:
					TimsLogger
							.debug("FuelConsumption.loadTotal# "
									+ ConversionTime.dateToString(tmp.getDate(),
											dateFormat) + " Driver "
									+ tmp.getDriverId() + "." + " New liters = "
									+ toFill.getLiters() + "("
									+ tmp.getLiters() + ")" + " New km = "
									+ toFill.getKm() + "(" + tmp.getKm() + ")"
									+ " New conso = "
									+ toFill.getConsumption() + "("
									+ tmp.getConsumption() + ")");
					break;
				case VEHICLE:
					TimsLogger.debug("FuelConsumption.loadTotal# Vehicle "
							+ tmp.getVehicleId() + "." + " New liters = "
							+ toFill.getLiters() + "(" + tmp.getLiters() + ")"
							+ " New km = " + toFill.getKm() + "("
							+ tmp.getKm() + ")" + " New conso = "
							+ toFill.getConsumption() + "("
							+ tmp.getConsumption() + ")");
					break;
			}
		}
		// The count is logged only for the ungrouped period case.
		if (avgType == 0) {
			TimsLogger.debug("loadList# retourne " + avg.size() + " moyennes");
		}
		return avg;
	}

	public static Vector<FuelConsumption> loadList(final String filters) {
		Vector<FuelConsumption> liste = new Vector();
		// The filters must begin with a four-character prefix such as " AND", which substring(4)
		// strips; null or empty means no WHERE clause. Rows come back ordered by the date column.
		final String sql = "SELECT "
				+ getAllFields()
				+ " FROM "
				+ table
				+ (filters != null && !filters.equals("") ? " WHERE "
						+ filters.substring(4) : "") + " ORDER BY "
				+ BddTransport.getChampDate();		
		TimsLogger.debug("loadList# sql = " + sql);
		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			// Each row becomes a new instance through the full constructor, so column reads follow
			// its argument order.
			while (rs.next()) {
				FuelConsumption tmp = new FuelConsumption(rs.getInt("ID"),
						rs.getInt("AGENCY_ID"), rs.getInt("DRIVER_ID"),
						rs.getInt("VEHICLE_ID"), rs.getTimestamp("DATE"),
						rs.getFloat("CONSUMPTION"), rs.getFloat("LITERS"),
						rs.getInt("LENGTH"), rs.getFloat("KM"),
						rs.getInt("KM_CPT"), rs.getInt("STOP_LENGTH"),
						rs.getInt("STOP_LENGTH_STRENGTH"),
						rs.getInt("STOP_LENGTH_IN_TRAFFIC"),
						rs.getFloat("LENGTH_BRAKE"), rs.getInt("REG_DELTA"),
						rs.getInt("CO2"), rs.getInt("TRAVEL_NOTATION"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex) {
			// After an error the rows read so far are still returned, so an empty Vector does not
			// prove the table has no match.
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.error("loadList()# sql = " + sql + " => "
					+ ex.getMessage());
		}
		return liste;
	}
}
