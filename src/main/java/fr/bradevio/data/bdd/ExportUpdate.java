/*
 * Maps rows of the t_export_update table, each linking a driver key and an export timestamp to a
 * user id and an automatic flag, onto ExportUpdate objects. The instance methods load, insert,
 * loadId and delete all prepare, run and close the inherited statement field on the inherited
 * connection. insert calls loadId to recover the new key, and both insert and delete notify
 * listeners through BddTransport.fireDBChanged. The static loadList and exist query the table
 * directly, and find filters an already loaded Vector in memory. Connection timeouts go to
 * BddTransport.showTimeout; other SQL errors are logged or printed and end as false or a possibly
 * partial list.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class ExportUpdate extends MainElement {
	public static final String table = "t_export_update";

	public static int OFFSET = 118;

	/**
	 * Stays 0 until load or loadId fills it; delete uses it as the row key, so an object that was
	 * never loaded or inserted deletes by key 0.
	 */
	private int id = 0;
	private int driverId = 0;
	private Date date = null;
	private int userId = 0;
	private boolean automatic = false;

	/**
	 * Constructeur par defaut
	 */
	public ExportUpdate() {
	}

	/**
	 * loadList builds one object per result row through this constructor.
	 */
	public ExportUpdate(int id, int driverId, Date date, int userId, boolean automatic) {
		this.id = id;
		this.driverId = driverId;
		this.date = date;
		this.userId = userId;
		this.automatic = automatic;
	}

	/**
	 * The id parameter is bound to CLE_CHAUFFEUR, so it is a driver key, not a record key. The
	 * date must be non-null because its getTime is called.
	 */
	public boolean load(int id, Date day) {
		boolean toReturn = false;
		ResultSet rs = null;
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CLE_CHAUFFEUR = ?" + " AND TIMESTAMP_EXPORT = ?";
		try {
			this.statement = getConnection().prepareStatement(sql);
			this.statement.setObject(1, id, Types.INTEGER);
			this.statement.setTimestamp(2, new Timestamp(day.getTime()));
			rs = this.statement.executeQuery();

			// Every matching row overwrites the fields, so when several rows share a driver and
			// timestamp, the last one read wins. The result is true if at least one row was read.
			while (rs.next()) {
				this.id = rs.getInt("CLE_EXPORT_UPDATE");
				this.driverId = rs.getInt("CLE_CHAUFFEUR");
				// The date is read with getDate here, while loadList reads the same column with
				// getTimestamp.
				this.date = rs.getDate("TIMESTAMP_EXPORT");
				this.userId = rs.getInt("USER_ID");
				this.automatic = (rs.getInt("AUTO_UPDATE") == 1);
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExportUpdate.load()# " + ex);
		} finally {
			try {
				if (this.statement != null) {
					this.statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return toReturn;
	}

	public boolean insert() {
		boolean retour = false;
		String sql = "";
		TimsLogger.debug("#ExportUpdate.insert()#");

		try {
			// The SGBDR system property picks the SQL form and defaults to mysql. The Oracle form
			// takes the first column's value from a sequence and binds only the four remaining
			// columns.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_T_LIEN_JOUR_FRAIS.nextval,?,?,?,?)";
				this.statement = getConnection().prepareStatement(sql);
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// The MySQL form drops the first column name by cutting up to the first comma,
				// leaving the key to the database.
				sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" + " VALUES (?,?,?,?)";
				this.statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}
			// Placeholders follow the column order of getAllFields after the key: driver,
			// timestamp, user, then the automatic flag stored as 1 or 0. The date must be set
			// beforehand.
			this.statement.setObject(1, this.driverId, Types.INTEGER);
			this.statement.setTimestamp(2, new Timestamp(this.date.getTime()));
			this.statement.setObject(3, this.userId, Types.INTEGER);
			this.statement.setObject(4, this.automatic ? 1 : 0, Types.INTEGER);
			this.statement.executeUpdate();

			this.statement.close();
			// The key is fetched again by driver and timestamp. If loadId fails, insert still
			// returns true and the id may stay at its old value.
			loadId();

			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));

			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (this.statement != null) {
					this.statement.close();
				}
			} catch (SQLException ex) {
				TimsLogger.warn("Erreur sql = " + sql);
				ex.printStackTrace();
			}
		}
		return retour;
	}

	/**
	 * Takes the largest key among rows with this driver and timestamp. Because MAX without GROUP
	 * BY always returns one row, a lookup with no match reads SQL NULL, getInt turns it into 0,
	 * and id becomes 0 while the method still returns true.
	 */
	public boolean loadId() {
		boolean retour = false;
		ResultSet rs = null;

		String sql = "SELECT MAX(CLE_EXPORT_UPDATE) AS CLE_EXPORT_UPDATE FROM " + table + " WHERE CLE_CHAUFFEUR = ? AND TIMESTAMP_EXPORT = ?";
		try {
			this.statement = getConnection().prepareStatement(sql);
			this.statement.setObject(1, this.driverId, Types.VARCHAR);
			this.statement.setTimestamp(2, new Timestamp(this.date.getTime()));
			rs = this.statement.executeQuery();
			while (rs.next()) {
				this.id = rs.getInt("CLE_EXPORT_UPDATE");
				TimsLogger.debug("#ExportUpdate.loadId# id found " + this.id);
			}
			retour = true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExportUpdate.loadId()#  : " + ex);
			ex.printStackTrace();
		} finally {
			try {
				if (this.statement != null) {
					this.statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ignore) {
			}
		}
		return retour;
	}

	/**
	 * Returns true and fires the DELETE event even when no row had that key; false comes only from
	 * an exception.
	 */
	public boolean delete() {
		String sql = "DELETE FROM " + table + " WHERE CLE_EXPORT_UPDATE= ?";
		try {
			this.statement = getConnection().prepareStatement(sql);
			this.statement.setObject(1, this.id, Types.INTEGER);
			this.statement.executeUpdate();
			this.statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (this.statement != null) {
					this.statement.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int cle) {
		this.id = cle;
	}

	public int getDriverId() {
		return this.driverId;
	}

	public void setDriverId(int cleConducteur) {
		this.driverId = cleConducteur;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date dateJour) {
		this.date = dateJour;
	}

	/**
	 * The key column must stay first, because the MySQL insert removes it by cutting the text up
	 * to the first comma.
	 */
	private static String getAllFields() {
		return "CLE_EXPORT_UPDATE, CLE_CHAUFFEUR, TIMESTAMP_EXPORT, USER_ID, AUTO_UPDATE";
	}

	/**
	 * Charger la liste des enregistrements trouvés
	 * 
	 * @param driverId
	 *            l'identifiant du conducteur si !=0. Si la valeur est à 0, on suppose qu'on ne veut pas de restriction
	 * @param begin
	 *            la date de début si !=null
	 * @param end
	 *            la date de fin
	 * @return la liste des exports trouvés
	 */
	public static Vector<ExportUpdate> loadList(int driverId, Date begin, Date end) {
		String sql = "";
		Vector<ExportUpdate> result = new Vector<>();
		try {
			sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE 1=1";

			// Ajout des restrictions (conducteur et date)
			if (driverId != 0) {
				// driverId is an int, so it is concatenated directly. 0 adds no driver filter.
				sql += " AND CLE_CHAUFFEUR = " + driverId;
			}
			// Adds any extra restriction that BddTransport provides for this table; an empty
			// string adds nothing.
			String restrict = BddTransport.addNewRestriction(null, true, table, false);
			if (!"".equals(restrict)) {
				sql += " AND " + restrict;
			}

			// With begin alone, the row's timestamp must equal it exactly. With both dates,
			// BETWEEN includes both ends. If begin is null, end is ignored and no placeholder is
			// added.
			if (begin != null) {
				if ((end == null) || end.equals("")) {
					sql += " AND TIMESTAMP_EXPORT = ?";
				} else {
					sql += " AND TIMESTAMP_EXPORT BETWEEN ? AND ?";
				}
			}
			sql += " ORDER BY CLE_CHAUFFEUR";

			PreparedStatement stm = getConnection().prepareStatement(sql);

			// Placeholders are bound in the order they were appended. For example, driverId 5, a
			// begin date and a null end give "WHERE 1=1 AND CLE_CHAUFFEUR = 5 AND TIMESTAMP_EXPORT
			// = ? ORDER BY CLE_CHAUFFEUR", and only index 1 is bound.
			if (begin != null) {
				if (begin != null) {
					stm.setTimestamp(1, new Timestamp(begin.getTime()));
				}
				if (end != null) {
					stm.setTimestamp(2, new Timestamp(end.getTime()));
				}
			}

			// Times only the query execution and records it with the performance scanner, together
			// with the SQL text.
			Transport.ps.startOperation();
			ResultSet rs = stm.executeQuery();
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête load export update", "#ExportUpdate.loadList() => %s# sql = " + sql, 1);
			while (rs.next()) {
				// On ajoute l'export à la liste
				result.add(new ExportUpdate(rs.getInt("CLE_EXPORT_UPDATE"), rs.getInt("CLE_CHAUFFEUR"), rs.getTimestamp("TIMESTAMP_EXPORT"), rs.getInt("USER_ID"), rs.getInt("AUTO_UPDATE") == 1));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("#ExportUpdate.loadList()# ex : " + ex);
			TimsLogger.debug("sql = " + sql);
		}

		return result;
	}

	public static boolean exist(int id, Date day) {
		boolean toReturn = false;
		ResultSet rs = null;
		String sql = "SELECT ID FROM " + table + " WHERE CLE_CHAUFFEUR = ? AND TIMESTAMP_EXPORT = ?";
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			stm.setObject(1, id, Types.INTEGER);
			stm.setTimestamp(2, new Timestamp(day.getTime()));
			rs = stm.executeQuery();
			// Only the presence of a first row matters; the selected column is never read.
			if (rs.next()) {
				toReturn = true;
			}

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExportUpdate.load()# " + ex);
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ignore) {
			}
		}

		return toReturn;
	}

	/**
	 * Returns a new Vector, which is empty when toSearch or date is null. Entries are kept in
	 * their original order and are not copied.
	 */
	public static Vector<ExportUpdate> find(Vector<ExportUpdate> toSearch, int driverId, Date date) {
		Vector<ExportUpdate> toReturn = new Vector<ExportUpdate>();
		if (toSearch == null) {
			return toReturn;
		}
		for (ExportUpdate de : toSearch) {
			// Dates are matched on their time in milliseconds, so the times must be identical, and
			// a stored null date throws here when a date is given.
			if (date != null && de.getDate().getTime() == date.getTime() && de.getDriverId() == driverId) {
				toReturn.add(de);
			}
		}
		return toReturn;
	}
}
