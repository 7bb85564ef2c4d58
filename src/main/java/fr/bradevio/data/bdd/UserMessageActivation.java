/*
 * Maps rows of the USER_MESSAGE_ACTIVATION table, each linking a message id to a user id with a
 * validated flag and a validation date. Each instance holds one row; insert, update, delete and
 * load run prepared statements through the connection from getConnection() and keep them in the
 * inherited statement field. After a successful write, listeners are notified through
 * BddTransport.fireDBChanged. The static loadList and addActivation methods work on many rows at
 * once. The column list from getAllFields is shared by insert, load and loadList.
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

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class UserMessageActivation extends MainElement {
	/*-----------------------------------------------------------------------*/
	/*                       Constantes et variables (static)                */
	/*-----------------------------------------------------------------------*/
	public final static String		table					= "USER_MESSAGE_ACTIVATION";
	
	/**
	 * Primary key used by update, delete and load. insert never writes the generated key back, so
	 * set it with setId or load before updating or deleting.
	 */
	int					id					= 0;
	int					messageId			= 0;
	int					userId				= 0;
	/**
	 * Stored as the integer 1 or 0. When reading, only the value 1 counts as true.
	 */
	boolean				validated			= false;
	Date				validationDate		= null;
	
	public UserMessageActivation() {
		
	}
	
	public UserMessageActivation(int id, int messageId, int userId, boolean valid, Date validationDate) {
		this.id = id;
		this.messageId = messageId;
		this.userId = userId;
		this.validated = valid;
		this.validationDate = validationDate;
	}

	/**
	 * Persiste l'activation courante en bdd.
	 * 
	 * @return true si la sauvegarde s'est correctement passée
	 */
	public boolean insert() {

		// Stays empty unless the SGBDR system property is exactly "oracle" or "mysql". The
		// property defaults to "mysql" when it is unset.
		String sql = "";
		// On Oracle the ID column is filled by GEN_USER_MESSAGE.nextval, so the five listed
		// columns get one literal and four placeholders.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = new StringBuilder("INSERT INTO ").append(BddTransport.getBaseDefault(true)).append(table).append(" (").append(getAllFields()).append(")")
					.append(" VALUES (GEN_USER_MESSAGE.nextval,?,?,?,?)").toString();
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// On MySQL everything up to the first comma is cut from the column list, leaving "
			// MESSAGE_ID, USER_ID, VALIDATED, VALIDATION_DATE". ID is then left for the database
			// to supply, and the four placeholders match those four columns.
			sql = new StringBuilder("INSERT INTO ").append(BddTransport.getBaseDefault(true)).append(table).append(" (")
					.append(getAllFields().substring(getAllFields().indexOf(",") + 1)).append(")")
					.append(" VALUES (?,?,?,?)").toString();
		}

		try {
			// statement is an inherited field that each instance method reassigns.
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, messageId, Types.INTEGER);
			statement.setObject(2, userId, Types.INTEGER);
			statement.setObject(3, validated ? 1 : 0, Types.INTEGER);
			// A null validationDate is stored as NULL here; update() instead catches the
			// NullPointerException and returns false.
			statement.setTimestamp(4, validationDate != null ? new Timestamp(validationDate.getTime()) : null);

			statement.executeUpdate();
			statement.close();
			// Listeners are notified only after executeUpdate returns without throwing.
			BddTransport.getInstance().fireDBChanged(new BddEvent("USER_MESSAGE_ACTIVATION", Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			// CommunicationsException is caught before the general handler, so a lost connection
			// shows the timeout notice instead of a stack trace. Either way the method returns
			// false.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Permet de mettre a jour l'activation courante en Bdd.
	 * 
	 * @return true si l'update s'est correctement passé
	 */
	public boolean update() {
		String sql = new StringBuilder("UPDATE ").append(BddTransport.getBaseDefault(true)).append(table).append(" SET").append(" MESSAGE_ID=? ,")
				.append(" USER_ID=? ,").append(" VALIDATED=? ,").append(" VALIDATION_DATE=?").append(" WHERE ID=?").toString();

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, messageId, Types.INTEGER);
			statement.setObject(2, userId, Types.INTEGER);
			statement.setObject(3, validated ? 1 : 0, Types.INTEGER);
			statement.setTimestamp(4, new Timestamp(validationDate.getTime()));
			// The id is bound last because it fills the WHERE ID=? placeholder after the four SET
			// columns.
			statement.setObject(5, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("USER_MESSAGE_ACTIVATION", Constants.ACTION_TYPE.UPDATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Supprimer de la BDD l'activation courante.
	 * 
	 * @return true si la suppression s'est correctement passée
	 */
	public boolean delete() {
		String sql = new StringBuilder("DELETE FROM ").append(BddTransport.getBaseDefault(true)).append(table).append(" WHERE ID =?").toString();
		try {
			statement = getConnection().prepareStatement(sql);
			// Unlike the other methods, the id is bound without an explicit SQL type.
			statement.setObject(1, id);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("USER_MESSAGE_ACTIVATION", Constants.ACTION_TYPE.DELETE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Chargement de l'activation courante depuis la base en fonction de la clé primaire id (au sens Oracle).
	 * 
	 * @param id
	 * @return true si le chargement s'est bien passé.
	 */
	public boolean load(int id) {

		boolean toReturn = false;
		ResultSet rs = null;

		String sql = new StringBuilder("SELECT ").append(getAllFields()).append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
				.append(" WHERE ID=?").toString();
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			rs = statement.executeQuery();
			// Only the first matching row is read.
			if (rs.next()) {
				// The key is copied from the argument rather than read from the result set.
				this.id = id;
				messageId = rs.getInt("MESSAGE_ID");
				userId = rs.getInt("USER_ID");
				validated = rs.getInt("VALIDATED") == 1;
				validationDate = rs.getTimestamp("VALIDATION_DATE");
			} else {
				TimsLogger.info(new StringBuilder("#UserMessage.load# no data for region n°").append(id).toString());
			}
			// This is true whenever the query ran, even if no row matched. In that case the fields
			// keep their previous values.
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.debug(new StringBuilder("#UserMessage.load(String id)# : ").append(ex).toString());
			if (Transport.debug >= 2)
				ex.printStackTrace();
		} finally {
			try {
				// The statement and result set are closed here whether the query succeeded or
				// failed.
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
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
	 * @return the messageId
	 */
	public int getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId
	 *            the messageId to set
	 */
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return the validated
	 */
	public boolean isValidated() {
		return validated;
	}

	/**
	 * @param validated
	 *            the validated to set
	 */
	public void setValidated(boolean validated) {
		this.validated = validated;
	}
	
	/**
	 * @return the date
	 */
	public Date getValidationDate() {
		return validationDate;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setValidationDate(Date date) {
		this.validationDate = date;
	}

	/**
	 * Charge les activations non validées du message donné, ou de l'utilisateur connecté si messageId vaut 0.
	 * 
	 * @param messageId
	 * @return
	 */
	public static Vector<UserMessageActivation> loadList(int messageId) {
		Vector<UserMessageActivation> toReturn = new Vector<UserMessageActivation>();
		ResultSet rs = null;
		Statement stm = null;
		// The trailing space lets the AND clause below be appended directly.
		String sql = new StringBuilder("SELECT ").append(getAllFields()).append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table).append(" WHERE VALIDATED=0 ").toString();
		// For messageId 12 the query ends "WHERE VALIDATED=0 AND MESSAGE_ID = 12". For 0, it
		// filters on the current user's key from Transport.conn.getUserCle().
		if (messageId != 0) 
			sql += new StringBuilder("AND MESSAGE_ID = ").append(messageId).toString();
		else 
			sql += new StringBuilder("AND USER_ID = ").append(Transport.conn.getUserCle()).toString();
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				// VALIDATION_DATE is read here with getDate, whereas load uses getTimestamp.
				toReturn.add(new UserMessageActivation(
						 rs.getInt("ID"),
						 rs.getInt("MESSAGE_ID"),
						 rs.getInt("USER_ID"),
						 rs.getInt("VALIDATED") == 1,
						 rs.getDate("VALIDATION_DATE")));
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn(new StringBuilder("UserMessageActivation.loadList()  : ").append(ex).toString());
			TimsLogger.debug(sql);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null){
					stm.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// On an SQL failure, the vector holds only the rows read before the error, possibly none.
		return toReturn;
	}

	/**
	 * @param currentMessage
	 * @return
	 */
	public static boolean addActivation(UserMessage currentMessage) {
		boolean toReturn = true;
		PreparedStatement stm = null;
		// Inserts one row per t_utilisateur row, pairing the message id with each cle_utilisateur.
		// For example, message 5 with three users gives three rows with MESSAGE_ID 5. Columns not
		// listed take whatever the table supplies.
		String sql = new StringBuilder("INSERT INTO ").append(BddTransport.getBaseDefault(true)).append(table).append(" (MESSAGE_ID , USER_ID)")
				.append(" select ").append(currentMessage.getId()).append(", cle_utilisateur from ").append(BddTransport.getBaseDefault(true)).append("t_utilisateur").toString();
		TimsLogger.debug(sql);
		try {
			stm = getConnection().prepareStatement(sql);
			stm.executeUpdate();
			// The statement is closed here and again in finally.
			stm.close();
			TimsLogger.debug(sql);
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			// Only a non-communications SQL error makes this method return false.
			toReturn = false;
			TimsLogger.warn(new StringBuilder("UserMessageActivation.addActivation()  : ").append(ex).toString());
			TimsLogger.debug(sql);
		}finally {
			try {
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * ID must stay first, because insert on MySQL drops everything before the first comma.
	 */
	private static String getAllFields() {
		return "ID, MESSAGE_ID, USER_ID, VALIDATED, VALIDATION_DATE";
	}
}
