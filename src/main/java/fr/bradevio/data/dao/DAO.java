package fr.bradevio.data.dao;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is the root abstract DAO.
 * 
 * @param <T> the object type handled by the DAO
 */
public abstract class DAO<T> {

	/*
	 * The connection object
	 */
	protected Connection connexion = BddTransport.getInstance().getConnection();

	/**
	 * Create an object in the database
	 * 
	 * @param toCreate
	 * @return
	 */
	public abstract int create(T toCreate);

	/**
	 * Update an object in the database
	 * 
	 * @param toUpdate
	 */
	abstract public void update(T toUpdate);

	/**
	 * Delete a given object in the database
	 * 
	 * @param toDelete
	 */
	abstract public void delete(T toDelete);

	/**
	 * Read a given object based on the primary key of the table it will be
	 * associated to
	 * 
	 * @return
	 */
	abstract public T read(int primaryKey);

	/**
	 * Executes an update request.
	 * 
	 * @param request
	 * @return the number of row affected by request, -1 on error
	 */
	protected int executeUpdate(String request) {
		// Stays -1 when the statement cannot be created or the update throws, so callers can tell
		// failure from zero rows.
		int toReturn = -1;
		Statement stm = null;
		try {
			stm = connexion.createStatement();
			toReturn = stm.executeUpdate(request);
		} catch (CommunicationsException ex) {
			// Lost-connection errors go to the timeout notice instead of a stack trace; this catch
			// must stay before the SQLException one.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stm != null) {
				try {
					stm.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return toReturn;
	}

	/**
	 * Returns null when the query cannot be run, so callers must check for null before reading.
	 */
	protected ResultSet executeQuery(String request) {
		ResultSet toReturn = null;
		Statement stm = null;
		try {
			stm = connexion.createStatement();
			toReturn = stm.executeQuery(request);
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stm != null && toReturn == null) {
				try {
					stm.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return toReturn;
	}
}
