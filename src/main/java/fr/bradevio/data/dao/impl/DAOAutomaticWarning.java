/*
 * Reads automatic warning definitions from the automatic_warning table into AutomaticWarning
 * objects, and rewrites the name and calculation class of one row. getAll returns every warning,
 * and DAOSmallTable.list() caches that result after its first call. getCompanyAll and getUserAll
 * narrow the rows by joining the company or user activation table. All three build a new list
 * before querying. On any error they log the request and return the rows read so far, so they
 * never return null.
 */
package fr.bradevio.data.dao.impl;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.dao.DAOSmallTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import transpo.system.TimsLogger;
import transpo.system.Transport;

/**
 * DAO in order to get collection of Automatic warning list, type etc.
 * 
 */
public class DAOAutomaticWarning extends DAOSmallTable<AutomaticWarning> {

	/**
	 * Table name placed after the prefix from BddTransport.getBaseDefault(true) in every query
	 * below.
	 */
	private final String table = "automatic_warning";

	@Override
	public ArrayList<AutomaticWarning> getAll() {

		// A fresh list on each call; the caching lives in DAOSmallTable.list(), not here.
		ArrayList<AutomaticWarning> list = new ArrayList<AutomaticWarning>();
		// Prepare query
		String request = "SELECT ID, NAME, CALCULATION_CLASS, FREQUENCY, EXECUTION_DATE"
				+ " FROM " + BddTransport.getBaseDefault(true) + table
				+ " ORDER BY NAME";
		ResultSet rs = null;
		Statement stm = null;
		try {
			stm = connexion.createStatement();
			rs = stm.executeQuery(request);
			// Transform results into collection
			while (rs.next()) {
				// Columns are read by name; FREQUENCY and EXECUTION_DATE are both read as int.
				list.add(new AutomaticWarning(rs.getInt("ID"), rs
						.getString("NAME"), rs.getString("CALCULATION_CLASS"),
						rs.getInt("FREQUENCY"), rs.getInt("EXECUTION_DATE")));
			}
			// The finally block closes rs again; closing an already closed JDBC ResultSet does
			// nothing.
			rs.close();
		}

		catch (Exception ex) {
			// Log error
			TimsLogger.warn("#DAOAutomaticWarning.getAll# error (" + request
					+ ")");
			// If errors :
			if (Transport.debug >= 1)
				ex.printStackTrace();
		}

		finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stm != null) {
					stm.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return list;
	}
	
	/**
	 * Returns one entry per matching activation row, so a warning active for two companies appears
	 * twice when companyId is -1.
	 */
	public ArrayList<AutomaticWarning> getCompanyAll(int companyId) {
		ArrayList<AutomaticWarning> list = new ArrayList<AutomaticWarning>();
		// Prepare query
		String request = "SELECT t.ID, NAME, CALCULATION_CLASS, FREQUENCY, EXECUTION_DATE FROM "
				+ BddTransport.getBaseDefault(true) + table
				+ " t JOIN " + BddTransport.getBaseDefault(true) + "COMPANY_WARNING_ACTIVATION cwa on t.id = cwa.id_warning";
		// -1 drops the filter; for example, 5 gives "... WHERE id_company = 5 ORDER BY NAME".
		// Because the value is an int, only digits reach the SQL text.
		if (companyId != -1)
			request += " WHERE id_company = " + companyId;
		request += " ORDER BY NAME";
		ResultSet rs = null;
		Statement stm = null;
		try {
			stm = connexion.createStatement();
			rs = stm.executeQuery(request);
			// Transform results into collection
			while (rs.next()) {
				list.add(new AutomaticWarning(rs.getInt("ID"), rs
						.getString("NAME"), rs.getString("CALCULATION_CLASS"),
						rs.getInt("FREQUENCY"), rs.getInt("EXECUTION_DATE")));
			}
			rs.close();
		}

		catch (Exception ex) {
			// Log error
			TimsLogger.warn("#DAOAutomaticWarning.getCompanyAll# error ("
					+ request + ")");
			// If errors :
			if (Transport.debug >= 1)
				ex.printStackTrace();
		}

		finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stm != null) {
					stm.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return list;		
	}
	
	/**
	 * Same steps as getCompanyAll, but joined on USER_WARNING_ACTIVATION and filtered by id_user;
	 * the alias cwa is reused unchanged.
	 */
	public ArrayList<AutomaticWarning> getUserAll(int userId) {
		ArrayList<AutomaticWarning> list = new ArrayList<AutomaticWarning>();
		// Prepare query
		String request = "SELECT t.ID, NAME, CALCULATION_CLASS, FREQUENCY, EXECUTION_DATE FROM "
				+ BddTransport.getBaseDefault(true) + table
				+ " t JOIN " + BddTransport.getBaseDefault(true) + "USER_WARNING_ACTIVATION cwa on t.id = cwa.id_warning";
		// Passing -1 returns the warnings activated for any user.
		if (userId != -1)
			request += " WHERE id_user = " + userId;
		request += " ORDER BY NAME";
		ResultSet rs = null;
		Statement stm = null;
		try {
			stm = connexion.createStatement();
			rs = stm.executeQuery(request);
			// Transform results into collection
			while (rs.next()) {
				list.add(new AutomaticWarning(rs.getInt("ID"), rs
						.getString("NAME"), rs.getString("CALCULATION_CLASS"),
						rs.getInt("FREQUENCY"), rs.getInt("EXECUTION_DATE")));
			}
			rs.close();
		}

		catch (Exception ex) {
			// Log error
			TimsLogger.warn("#DAOAutomaticWarning.getUserAll# error ("
					+ request + ")");
			// If errors :
			if (Transport.debug >= 1)
				ex.printStackTrace();
		}

		finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stm != null) {
					stm.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return list;		
	}	

	@Override
	public int create(AutomaticWarning toCreate) {
		return 0;
	}

	@Override
	public void delete(AutomaticWarning toDelete) {
	}

	@Override
	public AutomaticWarning read(int primaryKey) {
		return null;
	}

	/**
	 * Changes only NAME and CALCULATION_CLASS; FREQUENCY and EXECUTION_DATE stay as stored.
	 * Nothing is returned, so a caller cannot tell whether any row matched the id.
	 */
	@Override
	public void update(AutomaticWarning toUpdate) {
		String request = "UPDATE " + BddTransport.getBaseDefault(true) + table
				+ " SET" + " NAME=?"
				+ ", CALCULATION_CLASS=?"
				+ " WHERE ID=?";
		PreparedStatement stm = null;
		try {
			stm = connexion.prepareStatement(request);
			stm.setString(1, toUpdate.getName());
			stm.setString(2, toUpdate.getCalculationClass());
			// Placeholders are bound in order: 1 is name, 2 is calculation class, 3 is the WHERE
			// id.
			stm.setInt(3, toUpdate.getId());
			stm.executeUpdate();
		} catch (CommunicationsException ex) {
			// A lost connection shows the timeout notice through BddTransport instead of printing
			// a trace.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// stm stays null when prepareStatement itself failed, so there is nothing to close.
			if (stm != null) {
				try {
					stm.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
