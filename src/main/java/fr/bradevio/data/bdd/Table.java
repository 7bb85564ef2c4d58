/*
 * Reads the column layout of database tables. load runs a MySQL describe on one table and sorts
 * each column name into primaryKey, foreignKeys or champs by its Key value. getAllTables lists
 * every table in the current company's catalog and loads each one. Failures are logged, or
 * reported through showTimeout on a lost connection, and leave whatever was already collected.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * This class is used to modelize the format of tables in dataBase
 */

public class Table extends MainElement {

	private String tableName = null;
	private Vector<String> primaryKey = null;
	private Vector<String> foreignKeys = null;
	private Vector<String> champs = null;
	private boolean loaded = false;

	public Table() {
	}

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public Table(String tableName, Vector<String> primaryKey, Vector<String> foreignKeys,
			Vector<String> champs) {
		this.tableName = tableName;
		this.primaryKey = primaryKey;
		this.foreignKeys = foreignKeys;
		this.champs = champs;
	}

	/**
	 * 
	 * @return true if un succes false otherwise
	 */
	public boolean load() {
		TimsLogger
				.debug("\n####################################################load "
						+ tableName);
		// When loaded is set, returns true without querying; otherwise the three lists are
		// recreated empty so a repeated call does not append duplicates.
		if (loaded) {
			return true;
		}
		try {
			primaryKey = new Vector<String>();
			foreignKeys = new Vector<String>();
			champs = new Vector<String>();

			String sql = "";
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "describe " + tableName;
			}

			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			}

			Statement stm = getConnection().createStatement();
			try {
				ResultSet rs = stm.executeQuery(sql);
				try {
					while (rs.next()) {
						// A Key of PRI goes to primaryKey, MUL goes to foreignKeys, and any other
						// Key value goes to champs.
						if (rs.getString("Key").equals("PRI")) {
							primaryKey.add(rs.getString("Field"));
						} else {
							if (rs.getString("Key").equals("MUL")) {
								foreignKeys.add(rs.getString("Field"));
							} else {
								champs.add(rs.getString("Field"));
							}
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				stm.close();
			}
			TimsLogger.debug("\nPRI ");
			for (String tmp : primaryKey) {
				TimsLogger.debug(tmp + ";");
			}
			TimsLogger.debug("\nFOR ");
			for (String tmp : foreignKeys) {
				TimsLogger.debug(tmp + ";");
			}
			TimsLogger.debug("\nOTH ");
			for (String tmp : champs) {
				TimsLogger.debug(tmp + ";");
			}

			return true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("Table.load()  : " + ex);
		}

		return false;
	}

	public static Vector<Table> getAllTables() {
		Vector<Table> result = new Vector<Table>();

		try {
			DatabaseMetaData dmd = getConnection().getMetaData();
			// The catalog is switched to the current company's base before getTables, so the
			// listing and each later describe run against that schema.
			getConnection().setCatalog(
					BddTransport.getInstance().societeCourante.getNomBase());
			ResultSet tables = dmd
					.getTables(getConnection().getCatalog(), null, "%", null);
			while (tables.next()) {
				result.add(new Table(tables.getString("TABLE_NAME")));
			}
			TimsLogger.debug(result.size() + " table trouv" + '\u00E9' + "es");
			// Each table runs its own describe query; a table that fails to load is logged and the
			// loop continues with the rest.
			for (Table tmp : result) {
				tmp.load();
			}
			return result;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.debug("Table.getAllTables()  : " + ex);
		}
		return result;
	}

}
