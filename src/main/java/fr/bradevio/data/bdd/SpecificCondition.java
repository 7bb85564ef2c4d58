/*
 * Maps rows of the SPECIFIC_CONDITION table, each holding a driver id, a timestamp and a type
 * code, to objects and back. loadList builds instances from query results, and insert and delete
 * write them through the superclass connection. Each successful write announces the change through
 * BddTransport.fireDBChanged. getTypeLbl and getImage turn the type code into a translated label
 * and an icon path, and getSqlString renders one row as tab-separated text.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

public class SpecificCondition extends MainElement{
	
	public static final String table = "SPECIFIC_CONDITION";
	
	/**
	 * Type codes stored in SPECIFIC_TYPE; getTypeLbl and getImage map any other value to an
	 * unknown label or icon.
	 */
	public static final int OUT_BEGIN = 1;
	public static final int OUT_END = 2;
	public static final int FERRY = 3;

	/**
	 * Only the constructor sets id, from loadList or a caller; insert leaves it unchanged, and
	 * delete matches rows on it.
	 */
	private int id = 0;
	private int driverId = 0;
	private Date specificTimestamp = null;
	private int type = 0;
	
	public SpecificCondition(int id, int driverId, Date specificTimestamp, int type) {
		this.id = id;
		this.driverId = driverId;
		this.specificTimestamp = specificTimestamp;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public Date getSpecificTimestamp() {
		return specificTimestamp;
	}

	public void setSpecificTimestamp(Date specificTimestamp) {
		this.specificTimestamp = specificTimestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}



	/**
	 * Returns true once the row is written and the CREATE event fired; a lost connection goes to
	 * showTimeout, other errors are printed, and false is returned. specificTimestamp must be
	 * non-null because its time is read for the bound value.
	 */
	public boolean insert() {
		String sql = "";
		TimsLogger.debug("#SpecificCondition.insert()");

		// creates the table's primary key, if mySQL no need
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// With SGBDR set to oracle the ID comes from the GEN_SPECIFIC_CONDITION sequence, so
			// all four columns are listed.
			sql = "INSERT INTO " + table + " ("
					+ getAllFields()
					+ ") VALUES (GEN_SPECIFIC_CONDITION.nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// For mysql the ID column is cut off after the first comma of getAllFields, leaving "
			// DRIVER_ID, SPECIFIC_TIMESTAMP, SPECIFIC_TYPE" for the three placeholders.
			sql = "INSERT INTO " + table + " ("
					+ getAllFields().substring(getAllFields().indexOf(",") + 1)
					+ ") VALUES (?,?,?)";
		}
		
		
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			statement.setTimestamp(2, new Timestamp(specificTimestamp.getTime()));
			statement.setObject(3,type, java.sql.Types.INTEGER);
			

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * The finally block closes the statement again, which also covers an exception thrown before
	 * the first close; true is returned only when the statement ran.
	 */
	public boolean delete() {
		boolean toReturn = false;
		String sql = "DELETE FROM " + table + " WHERE ID = ?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				if(statement != null){
					statement.close();
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Formats in the Europe/Paris zone so the text does not depend on the machine's default zone;
	 * driver 12 with type 3 gives 12, a tab, the formatted time, a tab and 3.
	 */
	public String getSqlString() {
		DateFormat dateFormatBddHeure = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");
		dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return getDriverId() + "\t" + dateFormatBddHeure.format(getSpecificTimestamp()) + "\t" + getType();
	}

	private static String getAllFields(){
		return "ID, DRIVER_ID, SPECIFIC_TIMESTAMP, SPECIFIC_TYPE";
	}
	
	/**
	 * Returns matching rows ordered by ID, or an empty or partial vector when the query fails. A
	 * driverId of 0 or a null begin drops that filter; with begin alone the timestamp must equal
	 * begin exactly.
	 */
	public static Vector<SpecificCondition> loadList(int driverId, Date begin, Date end){
		String sql = "";
		Vector<SpecificCondition> result = new Vector<SpecificCondition>();
		try {

			String res = "";
			if (driverId != 0) {
				res += " AND " + "DRIVER_ID" + " = ?";
			}
			if (begin != null) {
				if (end != null) {
					res += " AND " + "SPECIFIC_TIMESTAMP" + " BETWEEN ? AND ?";
				} else {
					res += " AND " + "SPECIFIC_TIMESTAMP" + " = ?";
				}
			}
			
			sql = "SELECT " + getAllFields() + " FROM " + table;
			if (!res.equals("")) {
				// Every condition starts with " AND ", five characters, so substring(5) drops the
				// first one: driver 7 with both dates gives WHERE DRIVER_ID = ? AND
				// SPECIFIC_TIMESTAMP BETWEEN ? AND ?.
				sql += " WHERE " + res.substring(5);
			}
			sql += " ORDER BY ID";
			PreparedStatement stm = getConnection().prepareStatement(sql);

			// ind follows the placeholder order built above, so end lands on slot 3 with a driver
			// filter and slot 2 without.
			int ind = 1;
			if (driverId != 0) {
				stm.setObject(ind, driverId, java.sql.Types.INTEGER);
				ind++;
			}
			if (begin != null) {
				stm.setTimestamp(ind, new java.sql.Timestamp(begin.getTime()));
				ind++;
			}
			if (end != null) {
				stm.setTimestamp(ind, new java.sql.Timestamp(end.getTime()));
			}
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				result.add(new SpecificCondition(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getTimestamp("SPECIFIC_TIMESTAMP"), rs.getInt("SPECIFIC_TYPE")));
			}
			TimsLogger
			.verbose(
					"#SpecCond.loadList# sql = "
					+ sql
					+ " return "
					+ result
					.size() + " results");
			rs.close();
			stm.close();



		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("#SpecificCondition.loadList()# ex : " + ex);
			TimsLogger.debug("sql = " + sql);

		}

		return result;
	}
	
	public static String getTypeLbl(int type){
		switch(type){
		case OUT_BEGIN:
		return LanguageTranslator.getString("specificCondition.outBegin");
		case OUT_END:
			return LanguageTranslator.getString("specificCondition.outEnd");
			case FERRY:
				return LanguageTranslator.getString("specificCondition.ferry");
		}
		return LanguageTranslator.getString("generics.unknown");
	}
	
	public static String getImage(SpecificCondition tmp) {
		switch(tmp.getType()){
		case SpecificCondition.OUT_BEGIN : return "images/-out.png";
		case SpecificCondition.OUT_END : return "images/out-.png";
		case SpecificCondition.FERRY : return "images/ferry.png";
		}
		return "images/unk.png";
	}
	
	
}
