/*
 * Stores named text messages in the USER_MESSAGE table, with each instance mirroring one row
 * through its id, name, message and creation date. insert builds its SQL from the SGBDR system
 * property: Oracle takes the ID from a sequence, while MySQL leaves it out. The new id then comes
 * from generated keys or from loadId. compareAndUpdate inserts while id is still 0; otherwise it
 * updates the fields that changed and writes a Tracking row describing them. insert, update,
 * delete and load reuse the inherited statement field, and communication failures call showTimeout
 * instead of propagating.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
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
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class UserMessage extends MainElement {
	public static final String table = "USER_MESSAGE";

	/**
	 * Zero means the instance has no row yet: compareAndUpdate inserts instead of updating, and
	 * insert falls back to loadId while it stays 0.
	 */
	int id = 0;
	String name = null;
	String message = null;
	/**
	 * The no-argument constructor sets this to now; insert dereferences it, so it must be non-null
	 * before insert runs.
	 */
	Date creationDate = null;

	@Override
	public String toString() {
		// Reports only the text length, e.g. a 12-character message with id 5 gives "12 characters
		// for message 5"; message must be non-null here.
		return message.length() + " characters for message " + id;
	};

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTEURS
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public UserMessage() {
		creationDate = new Date();
	}

	public UserMessage(int id, String name, String message, Date creationDate) {
		this.id = id;
		this.name = name;
		this.message = message;
		this.creationDate = creationDate;
	}

	/**
	 * Equality depends only on the message text; when either side has a null message the result is
	 * false, even for the same object.
	 */
	public boolean equals(Object object) {
		boolean toReturn = (object instanceof UserMessage)
				&& ((UserMessage) object).getMessage() != null
				&& getMessage() != null
				&& getMessage().equals(((UserMessage) object).getMessage());
		return toReturn;
	}

	public int hashCode() {
		// Adds a constant derived from the table name to the message hash, so objects that are
		// equal through their message text get equal hashes.
		int hash = (message == null ? 0 : message.hashCode())
				+ table.toLowerCase().hashCode();
		return hash;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// INSERT
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean insert() {
		boolean toReturn = true;
		String sql = "";
		try {
			// The property defaults to mysql; on Oracle all four columns are listed and ID is
			// filled by the GEN_USER_MESSAGE sequence.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO " + BddTransport.getBaseDefault(true)
						+ table + " (" + getAllFields() + ")"
						+ " VALUES (GEN_USER_MESSAGE.nextval,?,?,?)";
				statement = getConnection().prepareStatement(sql,
						Statement.RETURN_GENERATED_KEYS);
			}
			// Dropping the text up to the first comma turns "ID, NAME, MESSAGE, CREATION_DATE"
			// into " NAME, MESSAGE, CREATION_DATE", matching the three placeholders.
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// ID is left out: MySQL generates it
				sql = "INSERT INTO "
						+ BddTransport.getBaseDefault(true)
						+ table
						+ " ("
						+ getAllFields().substring(
								getAllFields().indexOf(",") + 1) + ")"
						+ " VALUES (?,?,?)";
				statement = getConnection().prepareStatement(sql,
						Statement.RETURN_GENERATED_KEYS);
			}
			// Both dialects bind NAME, MESSAGE and CREATION_DATE at positions 1 to 3, in the order
			// getAllFields lists them.
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, message, Types.VARCHAR);
			statement.setTimestamp(3, new Timestamp(creationDate.getTime()));

			statement.executeUpdate();

			// Only the MySQL branch reads generated keys; on Oracle id normally stays 0 and the
			// loadId fallback below supplies it.
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				try {
					ResultSet rs = statement.getGeneratedKeys();
					if (rs.next() == false) {
						TimsLogger
								.warn("#UserMessage.insert# no auto generated key availaible");
					} else {
						TimsLogger
								.debug("#UserMessage.insert# auto generated key value = "
										+ rs.getInt(1));
						id = rs.getInt(1);
					}
					rs.close();
				} catch (Exception ex) {
					TimsLogger.warn("UserrMessage# generatedKeys unavailable");
				}
			}
			// loadId picks MAX(ID) among rows with this name, so when several rows share a name
			// the highest id is taken.
			if (id == 0) {
				if (loadId() == true) {
					TimsLogger
							.debug("#Conducteur.insert# generated key value = "
									+ id);
				} else {
					TimsLogger.warn("#Conducteur.insert# loadId failed");
				}
			}

			// Listeners are notified even when neither generated keys nor loadId produced an id.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));

		} catch (CommunicationsException ex) {
			// The MySQL CommunicationsException is caught ahead of SQLException because it is the
			// more specific type, and it must be listed first for the method to compile.
			toReturn = false;
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			toReturn = false;
			e.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return toReturn;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// LOAD ID
	// //////////////////////////////////////////////////////////////////////////////

	public boolean loadId() {
		// MAX always yields one row; when no name matches it is NULL, getInt returns 0, and id is
		// reset to 0 while the method still returns true.
		boolean retour = false;
		ResultSet rs = null;

		String sql = "SELECT MAX(ID) "
				+ " FROM "
				+ BddTransport.getBaseDefault(true) + table + " WHERE NAME = ?";

		// This local statement shadows the inherited field, so an insert still holding that field
		// is not disturbed when it calls this method.
		PreparedStatement statement = null;

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, Types.VARCHAR);
			rs = statement.executeQuery();
			while (rs.next()) {
				id = rs.getInt(1);
			}

			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("UserMessage.loadId()#  sql = " + sql);
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
		return retour;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// UPDATE
	// ////////////////////////////////////////////////////////////////////////////

	public boolean update() {
		String sql = "";

		// Only NAME and MESSAGE change; CREATION_DATE is left as stored, and the row is chosen by
		// id.
		sql = "UPDATE " + BddTransport.getBaseDefault(true) + table + " SET" + " NAME=?, "
				+ " MESSAGE=? " + " WHERE ID=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, message, Types.VARCHAR);
			statement.setObject(3, id, Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			// The affected-row count is ignored, so true is returned even when no row has this id.
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean compareAndUpdate(String name, String message) {
		TimsLogger.info("#UserMessage# name = " + name + ", message = "
				+ message);
		// A first save stores both values through insert and writes no Tracking row.
		if (id == 0) {
			this.name = name;
			this.message = message;

			return insert();
		}

		// tracer starts as a bare header; the check further down compares against that header to
		// tell whether any field changed.
		String tracer = LanguageTranslator.getString("user.message") + " : n° "
				+ id;

		if (Fonctions.fieldChange(name, this.name)) {
			// The old name is logged as text but the new one as its length, e.g. "A" to "Bob"
			// gives "'A' => '3'".
			tracer += LanguageTranslator.getString("generics.name") + " '"
					+ this.name + "' => '" + name.length() + "'\n";
			setName(name);
		}

		if (Fonctions.fieldChange(message, this.message)) {
			// Only the character counts of the old and new messages go into the trace, never the
			// text.
			tracer += LanguageTranslator.getString("generics.message") + " '"
					+ this.message.length() + " car message' => '"
					+ message.length() + " car message'\n";
			setMessage(message);
		}

		if (tracer.equals(LanguageTranslator.getString("user.message")
				+ " : n° " + id) == false) {
			if (update() == true) {
				// The Tracking row is written only after a successful update and carries the
				// connected user's key and the trace text.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
						table, 2, new Date(), tracer)
						.insert();
				return true;
			}
			return false;
		}
		TimsLogger.info("#UserMessage# no changes");
		// With nothing changed, the method succeeds without touching the database.
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// DELETE
	// ////////////////////////////////////////////////////////////////////////////

	public boolean delete() {
		String sql = "DELETE FROM " + BddTransport.getBaseDefault(true) + table
				+ " WHERE ID =?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// LOAD
	// //////////////////////////////////////////////////////////////////////////////

	public boolean load(int id) {
		// Returns true whenever the query runs, even if no row matches; in that case the fields
		// keep their previous values. creationDate is never read back here.
		boolean toReturn = false;
		ResultSet rs = null;

		String sql = "SELECT " + getAllFields() + " FROM "
				+ BddTransport.getBaseDefault(true) + table + " WHERE ID=?";

		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, id, Types.INTEGER);
			rs = statement.executeQuery();

			if (rs.next() == true) {
				// id is assigned only on a hit, so a miss leaves the instance pointing at its
				// previous row.
				this.id = id;

				name = rs.getString("NAME");
				message = rs.getString("MESSAGE");
			} else {
				TimsLogger.info("#UserMessage.load# no data for message n°"
						+ id);
			}
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.debug("#UserMessage.load(String id)# : " + ex);
			if (Transport.debug >= 2) {
				ex.printStackTrace();
			}
		} finally {
			try {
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

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// GETTERS / SETTERS
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	// LOAD LIST
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Vector<UserMessage> loadList() {
		// On any failure the rows read so far are returned, so the caller never receives null.
		Vector<UserMessage> toReturn = new Vector<UserMessage>();
		ResultSet rs = null;
		Statement stm = null;

		String sql = "SELECT " + getAllFields() + " FROM "
				+ BddTransport.getBaseDefault(true) + table;

		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			while (rs.next()) {
				// getDate returns a java.sql.Date, so the creation date loaded here holds the day
				// without its time.
				toReturn.add(new UserMessage(rs.getInt("ID"), rs
						.getString("NAME"), rs.getString("MESSAGE"), rs
						.getDate("CREATION_DATE")));
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("UserMessage.loadList()  : " + ex);
			TimsLogger.debug(sql);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * ID must stay first, because the MySQL insert strips everything up to the first comma; the
	 * order of the other columns must match the insert placeholders.
	 */
	private static String getAllFields() {
		return "ID, NAME, MESSAGE, CREATION_DATE";
	}
}
