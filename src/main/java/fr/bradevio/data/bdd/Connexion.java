/*
 * Records one user session in the connexion table: the constructor stamps the connection time,
 * insert adds the row, and close stamps the disconnection, sets the closed flag and runs update.
 * insert and update share the inherited statement field, and getPreparedStatement builds the
 * INSERT only while that field is null, then keeps it there. update finds the row by CLE_USER and
 * CONNEXION, so both must stay unchanged between insert and close. The static getMaxVersion reads
 * every version recorded for a user and keeps the highest by compareVersions.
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

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

public class Connexion extends MainElement {
	
	public static final String table = "connexion";

	private int cle = 0;
	private int cleUser=0;
	/**
	 * deconnexion stays null until close() or setDeconnexion sets it.
	 */
	private Timestamp connexion=null, deconnexion=null;
	private boolean closed=false;

	public Connexion() {
		super();
		// The connection time is fixed at construction and later identifies the row in update().
		connexion = new Timestamp(new Date().getTime());
	}
	
	public int getCleUser() {
		return cleUser;
	}

	public void setCleUser(int cleUser) {
		this.cleUser = cleUser;
	}
	
	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public Timestamp getConnexion() {
		return connexion;
	}

	public void setConnexion(Timestamp connexion) {
		this.connexion = connexion;
	}

	public Timestamp getDeconnexion() {
		return deconnexion;
	}

	public void setDeconnexion(Timestamp deconnexion) {
		this.deconnexion = deconnexion;
	}
	
	public void insert() {
		try {
			TimsLogger.verbose("#Connexion.insert# insertion");
			statement=getPreparedStatement();
			// Preparing failed or SGBDR matched neither database: nothing is inserted and no event
			// fires.
			if (statement == null) {
				return;
			}
			statement.setObject(1, cleUser , Types.INTEGER);
			statement.setTimestamp(2, connexion);
			statement.setTimestamp(3, deconnexion);
			statement.setObject(4, closed?1:0 , Types.INTEGER);
			// Stores the application version from the executableVersion resource, the value
			// getMaxVersion later compares.
			statement.setObject(5, Transport.res.getResourceString("executableVersion") , Types.VARCHAR);
			statement.executeUpdate();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,Constants.ACTION_TYPE.CREATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			TimsLogger.error("insert()# error => "+ e.getMessage());
		}
	}
	
	public PreparedStatement getPreparedStatement() {
		// Built at most once per instance; later calls return whatever statement the field already
		// holds.
		if (statement == null) {
			String sql = "";
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				// Oracle draws CLE from the GEN_CONNEXION sequence inside the SQL text, so both
				// forms bind the same five placeholders.
				sql = "INSERT INTO " + BddTransport.getBaseDefault(true)+table+
				" (CLE, CLE_USER, CONNEXION, DECONNEXION, CLOSED, VERSION) "+
				"VALUES (GEN_CONNEXION.nextval,?,?,?,?,?)";
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "INSERT INTO " + BddTransport.getBaseDefault(true)+table+
				" (CLE_USER, CONNEXION, DECONNEXION, CLOSED, VERSION) "+				
				"VALUES (?,?,?,?,?)";
			}
			try {
				statement = getConnection().prepareStatement(sql);
			} catch (CommunicationsException ex) {
				BddTransport.getInstance().showTimeout();
			} catch (Exception ex) {
				TimsLogger.error("getPreparedStatement()# sql = "+sql+" => "+ ex.getMessage());
			}			
		}
		return statement;
	}
	
	public void update() {
		String sql = "";
		// Matches on user key and exact connection timestamp, so an object whose connexion was
		// replaced after insert updates no row.
		sql = "UPDATE " + BddTransport.getBaseDefault(true)+table+
		" SET "+
		" DECONNEXION = ?, "+
		" CLOSED =  ?"+
		" WHERE CLE_USER = ?"+
		" AND CONNEXION = ?";		
		try {
			
			statement = getConnection().prepareStatement(sql);
			statement.setTimestamp(1,deconnexion);
			statement.setObject(2, closed?1:0 , Types.INTEGER);
			statement.setObject(3, cleUser , Types.INTEGER);

			statement.setTimestamp(4,connexion);

			statement.executeUpdate();
			statement.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void close(){
		// Both fields must be set before update() binds them.
		deconnexion = new Timestamp(new Date().getTime());
		closed = true;
		update();
	}
	public static String getMaxVersion(int userId){
		// This returns "0.0.0" only when the query fails. If the user has no rows with a version,
		// the method returns null.
		String toReturn="0.0.0";
		// userId is an int, so the concatenated clause holds only a number.
		String sql="SELECT VERSION "+ " FROM "
		+ BddTransport.getBaseDefault(true)
		+ table
		+" WHERE CLE_USER = "			
		+userId;
		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			// Versions are compared component by component, numerically where possible.
			String best = null;
			while(rs.next()){
				String v = rs.getString("VERSION");
				// Null versions are skipped; the first non-null one seeds best and each later one
				// replaces it only if strictly greater.
				if (v != null && (best == null || compareVersions(v, best) > 0)) {
					best = v;
				}
			}
			toReturn = best;
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("getMaxVersion()# sql = "+sql+" => "+ ex.getMessage());
		}
		TimsLogger.info("#Connexion.getMaxVersion()# return "+toReturn);		
		return toReturn;
		
	}

	public static int compareVersions(String a, String b) {
		// split takes a regex, hence the escaped dot.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing component counts as 0, so 1.2 and 1.2.0 compare equal.
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				// Numeric order makes 1.10 greater than 1.9, which plain string order would not; a
				// part that is not a valid long, such as 2a or one beyond the long range, makes
				// both parts compare as strings, so 2a against 10 is positive because 2 sorts
				// after 1.
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		// Reached only when every component, padding included, compares equal.
		return 0;
	}

}
