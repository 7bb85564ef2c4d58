/*
 * Stores and reads vehicle day comments in VEHICLE_COMMENT, one object per row, identified by id.
 * update chooses between insert and updateValue from that id. insert reads the generated key back,
 * so a later updateValue or delete reaches the new row. Each successful write fires a BddEvent for
 * the table through BddTransport, and a lost connection shows the timeout notice. The static
 * loadList builds a query from optional filters and turns each row back into an object.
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
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Commentaire saisi pour un véhicule sur une journée (table VEHICLE_COMMENT), affiché dans le
 * planning d'activité du véhicule.
 */
public class VehicleComment extends MainElement {

	public static final String table = "VEHICLE_COMMENT";

	private int id = 0;
	private int vehicleId = 0;
	private Date date = null;
	private String comment = null;
	/**
	 * No SQL here reads or writes this flag, and loadList always sets it to false.
	 */
	private boolean mailed = false;

	public VehicleComment(int id, int vehicleId, Date date, String comment, boolean mailed) {
		this.id = id;
		this.vehicleId = vehicleId;
		this.date = date;
		this.comment = comment;
		this.mailed = mailed;
	}

	public boolean update() {
		// An id of 0 means the row does not exist yet. Example: a comment built with id 0 is
		// inserted and takes its generated key, so a second update call goes to updateValue.
		if (id == 0) return insert();
		return updateValue();
	}

	/**
	 * Insère le commentaire ; la clé générée est relue dans id, pour qu'une modification ou une
	 * suppression qui suit porte sur la même ligne.
	 */
	public boolean insert() {
		String sql = "INSERT INTO " + table + " (VEHICLE_ID, DAY, COMMENT) VALUES (?,?,?)";
		try {
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setObject(1, vehicleId, Types.INTEGER);
			// date must not be null here. It is bound as an SQL DATE, and mailed is not stored.
			statement.setDate(2, new java.sql.Date(date.getTime()));
			statement.setObject(3, comment, Types.VARCHAR);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// If the driver returns no key, id stays 0 and the next update inserts again.
			if (keys.next()) id = keys.getInt(1);
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateValue() {
		String sql = "UPDATE " + table + " SET VEHICLE_ID=?, DAY=?, COMMENT=? WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, vehicleId, Types.INTEGER);
			statement.setDate(2, new java.sql.Date(date.getTime()));
			statement.setObject(3, comment, Types.VARCHAR);
			// id is bound last because it fills the WHERE placeholder.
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
		return false;
	}

	public boolean delete() {
		String sql = "DELETE FROM " + table + " WHERE ID=?";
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
		return false;
	}

	/**
	 * Jour du commentaire, à minuit.
	 */
	public Date getDate() {
		return date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Commentaires des véhicules de l'agence (toutes pour 0) ou du véhicule donné (tous pour 0),
	 * du jour begin au jour end inclus (sans borne pour null), par jour.
	 */
	public static Vector<VehicleComment> loadList(int agencyId, int vehicleId, Date begin, Date end) {
		// Filters are appended in a fixed order, and their values in the same order, so the n-th ?
		// receives values[n-1]. Example: agencyId 3, vehicleId 0, begin set and end null give "
		// AND VEHICLE_ID IN (...) AND DAY >= ?" with values [3, begin]. With no filter at all, the
		// query has no WHERE and returns every comment.
		Vector<VehicleComment> liste = new Vector<VehicleComment>();
		Vector<Object> values = new Vector<Object>();
		String restriction = "";
		if (agencyId != 0) {
			// The agency is matched through the vehicle table, because comment rows hold only the
			// vehicle id.
			restriction += " AND VEHICLE_ID IN (SELECT CLE_VEHICULE FROM t_vehicule WHERE CLE_AGENCE = ?)";
			values.add(agencyId);
		}
		if (vehicleId != 0) {
			restriction += " AND VEHICLE_ID = ?";
			values.add(vehicleId);
		}
		if (begin != null) {
			restriction += " AND DAY >= ?";
			values.add(new java.sql.Date(begin.getTime()));
		}
		if (end != null) {
			restriction += " AND DAY <= ?";
			values.add(new java.sql.Date(end.getTime()));
		}
		// every restriction starts with " AND ", cut from the first one
		String sql = "SELECT ID, VEHICLE_ID, DAY, COMMENT FROM " + table
				+ (restriction.equals("") ? "" : " WHERE " + restriction.substring(5)) + " ORDER BY DAY, ID";
		try {
			PreparedStatement stm = getConnection().prepareStatement(sql);
			for (int x = 0; x < values.size(); x++)
				stm.setObject(x + 1, values.get(x));
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				// The SQL DATE is copied into a plain java.util.Date holding the same instant.
				liste.add(new VehicleComment(rs.getInt("ID"), rs.getInt("VEHICLE_ID"), new Date(rs.getDate("DAY").getTime()),
						rs.getString("COMMENT"), false));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("VehicleComment.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		// Returns an empty vector, never null, when nothing matches or the query fails.
		return liste;
	}
}
