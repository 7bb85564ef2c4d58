package fr.bradevio.data.dao;

import java.util.ArrayList;

/**
 * This class is the abstract DAO for smallTable. Every read will be
 * placed in the memory of the application avoiding unecessary query to the
 * database.
 * <br><br>
 * It supplies an abstract method getAll to be implemented to return the full table
 * in the correct linked object.
 *
 * @param <T> the Object type the list will have to return
 */
public abstract class DAOSmallTable<T> extends DAO<T>{

	private ArrayList<T> list = null;

	/**
	 * Read the full table.
	 *
	 * @return the collection read
	 */
	public abstract ArrayList<T> getAll();

	/**
	 * Returns a collection of elements from the cache on the memory.<br>
	 * If the cache is empty, getAll will be called to initialize it.
	 *
	 * @return the collection
	 */
	public ArrayList<T> list() {
		// The table is read once; later calls return the same list object. An empty result is
		// cached too; only a null from getAll triggers another read.
		if (list == null) {
			list = getAll();
		}
		return list;
	}
}
