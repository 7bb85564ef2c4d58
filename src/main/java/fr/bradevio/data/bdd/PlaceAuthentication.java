/*
 * Represents one row of PLACE_AUTHENTICATION (a driver, an authentication time and a status) and
 * saves, deletes and loads such rows. The column list comes from getAllFields, so insert and
 * loadList build their SQL from the same field order. After a successful insert or delete, the
 * change is announced as a BddEvent on the BddTransport singleton. The SGBDR system property
 * (mysql by default) selects the insert dialect. loadList binds its filters as prepared-statement
 * parameters, in the same order in which it adds them to the WHERE clause.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class PlaceAuthentication extends MainElement {

	/**
	 * Used as the table name in every query, as the event name, and as part of the Oracle sequence
	 * name GEN_PLACE_AUTHENTICATION.
	 */
	public static final String table = "PLACE_AUTHENTICATION";

	private int id = 0;
	private int driverId = 0;
	private Date timestamp = null;
	private int authenticationStatus = 0;

	public PlaceAuthentication(int id, int driverId, Date timestamp, int authenticationStatus) {
		this.id = id;
		this.driverId = driverId;
		this.timestamp = timestamp;
		this.authenticationStatus = authenticationStatus;
	}
	
	public int getId() {
		return id;
	}
	
	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public int getAuthenticationStatus() {
		return authenticationStatus;
	}

	public void setAuthenticationStatus(int authenticationStatus) {
		this.authenticationStatus = authenticationStatus;
	}


	public boolean insert() {
		String sql = "";

		TimsLogger.debug("#PlaceAuthentication.insert()");

		// Oracle keeps ID in the column list and fills it from the sequence, so the three
		// placeholders still line up with DRIVER_ID, AUTHENTICATION_TIME and
		// AUTHENTICATION_STATUS.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + PlaceAuthentication.table + " (" + getAllFields() + ")" + 
			" VALUES (GEN_" + PlaceAuthentication.table + ".nextval,?,?,?)";
		}

		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// ID is auto-generated: skip the first field
			sql = "INSERT INTO " + PlaceAuthentication.table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" + 
			" VALUES (?,?,?)";
		}
		
		try {
			statement = getConnection().prepareStatement(sql);

			// The parameter indexes 1 to 3 follow the column order after ID, which holds for both
			// dialects.
			statement.setObject(1, driverId, java.sql.Types.INTEGER);
			statement.setTimestamp(2, new java.sql.Timestamp(timestamp.getTime()));
			statement.setObject(3, authenticationStatus, java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(PlaceAuthentication.table, Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (com.mysql.jdbc.CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This broad catch also takes runtime failures, such as a null timestamp, so insert
			// returns false instead of throwing.
			e.printStackTrace();
		}

		return false;
	}

	public boolean delete() {
	  boolean toReturn = false;

      String sql = "DELETE FROM " + PlaceAuthentication.table + " WHERE ID = ?";

      try {
         statement = getConnection().prepareStatement(sql);

         // Deletes by id alone, so the object must carry the ID of an existing row, as the ones
         // returned by loadList do.
         statement.setObject(1, id, java.sql.Types.INTEGER);
         statement.executeUpdate();
         statement.close();
         BddTransport.getInstance().fireDBChanged(new BddEvent(PlaceAuthentication.table, Constants.ACTION_TYPE.DELETE));
         toReturn = true;
      } catch (com.mysql.jdbc.CommunicationsException ex) {
         BddTransport.getInstance().showTimeout();
      } catch (SQLException e) {
         e.printStackTrace();
      } finally {
         try {
            if (statement != null) {
               statement.close();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }

      return toReturn;
	}

	
	/* (non-Javadoc)
	 * @see fr.bradevio.data.bdd.MainElement#getSqlString()
	 */
	public String getSqlString() {
		// A formatter is built per call with the Paris zone, so the output does not depend on the
		// JVM's default zone and no instance is shared between threads.
		DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		
		return getDriverId() + "\t" + dateFormatBddHeure.format(getTimestamp()) + "\t" +
		getAuthenticationStatus();
	}

	
	/**
	 * Renvoi la liste des champs sans caractère de délimitation
	 * @return
	 */
	private static String getAllFields() {
		// ID must stay first, because the MySQL insert removes everything up to the first comma.
		return "ID, DRIVER_ID, AUTHENTICATION_TIME, AUTHENTICATION_STATUS";
	}
	
	/**
	 * Charge la liste des connexions effectuées par une unité
	 * @param driverId
	 * Porteur concerné pour cette unité
	 * @param begin
	 * Date de début de la période (null si pas d'utilisation)
	 * @param end
	 * Date de fin de la période (null si pas d'utilisation)
	 * @return
	 * List des PlaceAuthentication
	 */
	public static Vector<PlaceAuthentication> loadList(int driverId, Date begin, Date end) {
		String sql = "";
		Vector<PlaceAuthentication> result = new Vector<PlaceAuthentication>();
		try {
			// On prépare la requête
			String res = "";
			// Unlike Place.load, a driverId of 0 adds no driver filter at all. With 0 and a null
			// begin, the query reads the whole table.
			if (driverId != 0) {res += " AND DRIVER_ID = ?";}
			if (begin != null) {
				if (end != null) {
					res += " AND " + "AUTHENTICATION_TIME" + " BETWEEN ? AND ?";
				} else {
					// With begin only, the match is exact equality on the full timestamp, not on
					// the day.
					res += " AND " + "AUTHENTICATION_TIME" + " = ?";
				}
			}

			// On remplie la requête
			sql = "SELECT " + getAllFields() + " FROM " + PlaceAuthentication.table;
			// Removes the leading " AND " of the first clause.
			if (!res.equals("")) {sql += " WHERE " + res.substring(5);}
			sql += " ORDER BY AUTHENTICATION_TIME";
			ResultSet rs = null;

			// On créé l'objet
			PreparedStatement stm = getConnection().prepareStatement(sql);

			// Initialisation des champs
			int ind = 1;
			// ind tracks the next placeholder position. For example, with driverId 5, begin and
			// end, the values bind to 1, 2 and 3. With driverId 0 and begin only, begin binds to
			// 1.
			if (driverId != 0) {stm.setObject(ind, driverId, java.sql.Types.INTEGER);ind++;}
			if (begin != null) {stm.setTimestamp(ind, new Timestamp(begin.getTime()));ind++;}
			// end is bound only together with begin, which matches the WHERE clause ignoring an
			// end without a begin.
			if (begin != null && end != null) {stm.setTimestamp(ind, new Timestamp(end.getTime()));}

			// Execution de la requête
			rs = stm.executeQuery();

			// Transfert des données
			while (rs.next()) {
				result.add(new PlaceAuthentication(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getTimestamp("AUTHENTICATION_TIME"), rs.getInt("AUTHENTICATION_STATUS")));
			}
			
			TimsLogger.verbose("#PlaceAuthentication.loadList# sql = " + sql + " return " + result.size() + " results");

			// On libère les ressources immédiatement
			rs.close();
			stm.close();
		} catch (com.mysql.jdbc.CommunicationsException ex) {
			ex.printStackTrace();
		    BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
            // Other failures are only logged, and the rows collected so far are returned.
            TimsLogger.warn("#PlaceAuthentication.loadList()# ex : " + ex);
            TimsLogger.debug("sql = " + sql);
		}
		return result;
	}

}
