/*
 * Reads product versions from the main database and serves them from a static cache. getList fills
 * the cache once through loadList, sorted by name, and get looks an id up only in that cache, so
 * no query runs after the first load.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Version de produit (table DEV_PRODUCT de la base principale), lue en cache pour le suivi des
 * développements.
 */
public class DevProduct extends MainElement {
	/**
	 * Static final, so the main-database prefix is taken a single time, at class initialisation.
	 */
	public static final String table = BddTransport.getBaseDefault(true) + "DEV_PRODUCT";
	private static Vector<DevProduct> list = null;

	private int id = 0;
	private String name = null;

	public DevProduct(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always runs the query, bypassing the cache. On any failure it shows the timeout notice or
	 * logs the error, then returns the rows read so far, possibly none.
	 */
	public static Vector<DevProduct> loadList() {
		Vector<DevProduct> liste = new Vector<DevProduct>();
		String sql = "SELECT ID, NAME FROM " + table + " ORDER BY NAME";
		try {
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				liste.add(new DevProduct(rs.getInt("ID"), rs.getString("NAME")));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("DevProduct.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return liste;
	}

	/**
	 * Loaded once and kept for the session.
	 */
	public static Vector<DevProduct> getList() {
		// Only null triggers a load, so an empty list from a failed query is kept as the cached
		// value.
		if (list == null) {
			list = loadList();
		}
		return list;
	}

	/**
	 * Looks only in the cached list; an unknown id throws DBObjectNotFoundException.
	 */
	public static DevProduct get(int id) throws DBObjectNotFoundException {
		for (DevProduct tmp : getList()) {
			if (tmp.getId() == id)
				return tmp;
		}
		throw new DBObjectNotFoundException("DevProduct " + id);
	}
}
