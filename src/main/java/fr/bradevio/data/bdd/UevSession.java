/*
 * Maps rows of the uev_session table to objects holding a vehicle id, an open and close time and
 * company identity strings, and writes them back. insert and update bind the fields to a prepared
 * statement kept in the statement field from MainElement, execute it, then fire a BddEvent through
 * BddTransport so listeners learn of the CREATE or UPDATE. Both return true only when every step
 * succeeds and false after any caught exception. The two static readers build plain SQL with date
 * columns formatted by BddTransport and turn each row into an instance. createFromVuCompanyLock
 * copies a company lock record into an unsaved session for a later insert.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.uev.object.VuCompanyLockData;
import transpo.system.util.Constants;

public class UevSession extends MainElement {
	public static final int OFFSET = 116;

	public static final String table = "uev_session";
	
	/**
	 * Zero until set from a row or by setId; insert does not read the generated key back, so an
	 * object just inserted still holds 0 and update needs the id set first.
	 */
	private int id = 0;
	private int vehicleId = 0;
	private java.util.Date open = null;
	private java.util.Date close = null;
	private String company = null;
	private String companyCard = null;
	private String companyAddress = null;
	
	public UevSession() {
	}
	
	public UevSession(int id, int vehicleId, java.util.Date open, java.util.Date close, String company, String companyCard, String companyAddress) {
		this.id = id;
		this.vehicleId = vehicleId;
		this.open = open;
		this.close = close;
		this.company = company;
		this.companyCard = companyCard;
		this.companyAddress = companyAddress;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public java.util.Date getOpen() {
		return open;
	}
	public void setOpen(java.util.Date open) {
		this.open = open;
	}
	public java.util.Date getClose() {
		return close;
	}
	public void setClose(java.util.Date close) {
		this.close = close;
	}
	public String getCompanyCard() {
		return companyCard;
	}
	public void setCompanyCard(String companyCard) {
		this.companyCard = companyCard;
	}
	public String getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}

	public void affiche() {
		TimsLogger.debug("#UevSession.affiche# du " + open + " au " + close + " (" + companyCard + " => " + companyAddress + ")");
	}
	
	/*===========================================================*/
	/* Fonctions de mise à jour de la base de données            */
	/*===========================================================*/
	public boolean insert() {
		String sql = "";
		TimsLogger.debug("#UevSession.insert()");
		affiche();
		// The SGBDR system property, defaulting to mysql, picks the dialect: oracle takes ID from
		// the GEN_UEV_SESSION sequence, mysql leaves ID to the database. Any other value leaves
		// sql empty, so prepareStatement fails, the error is caught and insert returns false.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO " + table + " (ID, VEHICLE_ID, OPEN, CLOSE, COMPANY, COMPANY_CARD, COMPANY_ADDRESS) VALUES" +
					" (GEN_UEV_SESSION.nextval,?,?,?,?,?,?)";
		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO " + table + " (VEHICLE_ID, OPEN, CLOSE, COMPANY, COMPANY_CARD, COMPANY_ADDRESS) VALUES" +
					" (?,?,?,?,?,?)";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, vehicleId, java.sql.Types.INTEGER);
			// open and close must be non-null here; a null throws NullPointerException, caught by
			// the last handler, so nothing is written and false is returned.
			statement.setTimestamp(2, new java.sql.Timestamp(open.getTime()));
			statement.setTimestamp(3, new java.sql.Timestamp(close.getTime()));
			statement.setObject(4, company, java.sql.Types.VARCHAR);
			statement.setObject(5, companyCard, java.sql.Types.VARCHAR);
			statement.setObject(6, companyAddress, java.sql.Types.VARCHAR);

			statement.executeUpdate();
			statement.close();
			// Listeners are notified only after executeUpdate has returned without error.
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

	public boolean update() {
		String sql = "";
		TimsLogger.debug("#UevSession.update()");
		affiche();
		// Only OPEN and CLOSE change; vehicle and company columns keep their stored values, and
		// the row is chosen by the current id.
		sql = "UPDATE " + table + " SET " +
				" OPEN = ?, CLOSE = ?" +
				" WHERE ID = " + id;

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setTimestamp(1, new java.sql.Timestamp(open.getTime()));
			statement.setTimestamp(2, new java.sql.Timestamp(close.getTime()));

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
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
	
	public static UevSession getLastUevSession(int vehicleId) {
		UevSession toReturn = null;
		String sql = "";

		try {
			// A zero vehicle id is refused with an error log instead of querying every vehicle.
			if (vehicleId == 0) {
				TimsLogger.error("Vehicle cannot be null for getLastUevSession");
				return null;
			}
			
			// Matches rows whose OPEN equals the latest OPEN for this vehicle; if several rows
			// share that instant, the loop keeps the last one read.
			sql = "SELECT ID, VEHICLE_ID, "+BddTransport.getDateSGBDRToString("OPEN", true, "")+","+BddTransport.getDateSGBDRToString("CLOSE", true, "")+", COMPANY, COMPANY_CARD, COMPANY_ADDRESS"+
			" FROM " + table +" WHERE VEHICLE_ID = "+vehicleId+" AND OPEN = (SELECT max(open) from " + table + " where vehicle_id ="+vehicleId+")";
			
			Statement stm = getConnection().createStatement();

			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				// A row whose OPEN reads as null makes the method return null at once.
				if (rs.getTimestamp("OPEN") == null)
					return null;
				toReturn = new UevSession(rs.getInt("ID"), rs.getInt("VEHICLE_ID"), 
						rs.getTimestamp("OPEN"), 
						rs.getTimestamp("CLOSE"), rs.getString("COMPANY"), 
						rs.getString("COMPANY_CARD"), rs.getString("COMPANY_ADDRESS"));
			}
			rs.close();			
			stm.close();
			return toReturn;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("UevSession.getLastUevSession(  )  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		// Reached only after an exception: returns null, or the session built before the failure.
		return toReturn;
	}

	public static Vector<UevSession> getUevSession(int vehicleId, String open, String close) {
		Vector<UevSession> result = new Vector<UevSession>();
		String sql = "";

		try {
			sql = "SELECT ID, VEHICLE_ID, "+
				   BddTransport.getDateSGBDRToString("OPEN", true, "")+","+
				   BddTransport.getDateSGBDRToString("CLOSE", true, "")+", COMPANY, COMPANY_CARD, COMPANY_ADDRESS"+
				   " FROM " + table;
			// Each clause starts with " AND ", so dropping five characters leaves a valid
			// condition; for vehicle 12 with an open bound, " AND VEHICLE_ID = 12 AND OPEN >= …"
			// becomes "VEHICLE_ID = 12 AND OPEN >= …".
			String restriction = "";

			if (vehicleId != 0)
				restriction += " AND VEHICLE_ID = " + vehicleId;
			// Null or empty bounds are skipped. The lower bound tests OPEN and the upper bound
			// tests CLOSE, so only sessions lying wholly inside the range match.
			if ((open != null) && !open.equals(""))
				restriction += " AND OPEN >= " + BddTransport.getDateStringToSGBDR(open, false);
			if ((close != null) && !close.equals(""))
				restriction += " AND CLOSE <= " + BddTransport.getDateStringToSGBDR(close, false);
			// strip the leading " AND "
			if (!restriction.equals(""))
				sql += " WHERE " + restriction.substring(5);
			// Groups results by vehicle, each vehicle's sessions in opening order.
			sql += " ORDER BY VEHICLE_ID, OPEN";
			Statement stm = getConnection().createStatement();

			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new UevSession(rs.getInt("ID"), rs.getInt("VEHICLE_ID"), 
						rs.getTimestamp("OPEN"), rs.getTimestamp("CLOSE"), 
						rs.getString("COMPANY"), rs.getString("COMPANY_CARD"), rs.getString("COMPANY_ADDRESS")));
			}
			rs.close();			
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("UevSession.getUevSession(  )  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		// Never null: after a failure the caller gets the rows read so far, possibly none.
		return result;
	}

	/**
	 * The lock record's card and its card number must be non-null; id 0 marks the result as not
	 * yet stored, ready for insert.
	 */
	public static UevSession createFromVuCompanyLock(VuCompanyLockData session, int vehicleId) {
		return new UevSession(0, vehicleId, session.getBegin(), session.getEnd(), session.getName(),
				session.getCard().getCardNumber().getCardNumber(), session.getAddress());

	}

}
