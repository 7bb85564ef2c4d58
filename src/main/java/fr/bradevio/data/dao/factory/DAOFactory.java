/*
 * Creates one shared DAOAutomaticWarning on the first request and hands that same instance back on
 * later calls.
 */
package fr.bradevio.data.dao.factory;

import fr.bradevio.data.dao.impl.DAOAutomaticWarning;

public class DAOFactory {

	private static DAOAutomaticWarning aw = null;

	public static DAOAutomaticWarning getDAOAutomaticWarning() {
		if (aw==null)
			aw = new DAOAutomaticWarning();
		return aw;
	}
}
