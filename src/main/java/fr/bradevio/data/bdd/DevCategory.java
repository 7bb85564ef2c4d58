/*
 * Reads development categories from the main database and serves them from a static cache. getList
 * runs loadList once, sorted by name, and keeps the result. get searches that cached list by id,
 * so lookups after the first need no query.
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
 * Catégorie de développement (table DEV_CATEGORY de la base principale), lue en cache pour le suivi des
 * développements.
 */
public class DevCategory extends MainElement {
	/**
	 * The field is static final, so the prefix from BddTransport.getBaseDefault(true) is read
	 * once, when the class is initialised.
	 */
	public static final String table = BddTransport.getBaseDefault(true) + "DEV_CATEGORY";
	private static Vector<DevCategory> list = null;

	private int id = 0;
	private String name = null;

	public DevCategory(int id, String name) {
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
	 * Queries on every call and ignores the cache. A communication failure shows the timeout
	 * notice and any other exception is logged. Either way it returns what was read so far, which
	 * may be an empty vector.
	 */
	public static Vector<DevCategory> loadList() {
		Vector<DevCategory> liste = new Vector<DevCategory>();
		String sql = "SELECT ID, NAME FROM " + table + " ORDER BY NAME";
		try {
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				liste.add(new DevCategory(rs.getInt("ID"), rs.getString("NAME")));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("DevCategory.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return liste;
	}

	/**
	 * Loaded once and kept for the session.
	 */
	public static Vector<DevCategory> getList() {
		// An empty vector from a failed load is not null, so it stays cached like a real result.
		if (list == null) {
			list = loadList();
		}
		return list;
	}

	/**
	 * Looks only in the cached list; an unknown id throws DBObjectNotFoundException.
	 */
	public static DevCategory get(int id) throws DBObjectNotFoundException {
		for (DevCategory tmp : getList()) {
			if (tmp.getId() == id)
				return tmp;
		}
		throw new DBObjectNotFoundException("DevCategory " + id);
	}
}
