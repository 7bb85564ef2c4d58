/*
 * Maps rows of the ENTRY_TYPE table, each holding a driver id, an entry time and an entry type
 * code, to objects, and writes them back. insert and delete run prepared statements through the
 * connection and the statement field inherited from MainElement. After each successful write they
 * fire a change event through BddTransport so listeners can refresh. loadList builds a SELECT from
 * whichever filters are given and returns the rows ordered by entry time. The SGBDR system
 * property picks Oracle or MySQL SQL for inserts.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class EntryType extends MainElement {
	/**
	 * Used in every SQL statement here and as the source tag of the change events sent to
	 * BddTransport.
	 */
	public static final String table = "ENTRY_TYPE";
	private int id = 0;	
	private int driverId = 0;
	private Date timestamp = null;
	private int entryType = 0;
		
	public EntryType(int id, int driverId, Date timestamp, int entryType)   {
		this.id = id;
		this.driverId = driverId;
		this.timestamp = timestamp;
		this.entryType = entryType;
	}
	
	public int getId() { return id; }
	public int getDriverId() { return driverId; }
	public void setDriverId(int dId) { driverId = dId; }
	public Date getTimestamp() { return timestamp; }
	public void setTimestamp(Date t) { timestamp = t; }
	public int getEntryType() { return entryType; }
	public void setEntryType(int entryType) { this.entryType = entryType; }
	
	public boolean insert() {
		String sql = ""; 
		TimsLogger.debug("#EntryType.insert()");
		// SGBDR defaults to mysql when unset; on Oracle the ID value comes from the GEN_ENTRY_TYPE
		// sequence instead of the database.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO "+EntryType.table+" ("+getAllFields()+")"	+
					" VALUES (GEN_"+EntryType.table+".nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			// Cutting getAllFields after its first comma drops ID, leaving " DRIVER_ID,
			// ENTRY_TIME, ENTRY_TYPE", so MySQL fills the key itself.
			sql = "INSERT INTO "+EntryType.table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")"	+
					" VALUES (?,?,?)";
		}
		// A lost MySQL connection is caught ahead of SQLException so the user sees the timeout
		// notice instead of only a stack trace.
		try
		{
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, Types.INTEGER);   
			// A null timestamp throws NullPointerException here, which the last catch turns into a
			// false result with no row written.
			statement.setTimestamp(2, new Timestamp(timestamp.getTime()));
			statement.setObject(3, entryType, Types.INTEGER); 
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(EntryType.table, Constants.ACTION_TYPE.CREATE));
			return true;
		}
		catch (com.mysql.jdbc.CommunicationsException ex) { BddTransport.getInstance().showTimeout(); }
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean delete() {
		boolean toReturn = false;
		// Success means the statement ran, not that a row was removed: an object holding id 0
		// matches nothing yet still returns true.
		String sql = "DELETE FROM "+EntryType.table+" WHERE ID = ?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);   
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(EntryType.table, Constants.ACTION_TYPE.DELETE));
			toReturn = true;
		}
		catch (com.mysql.jdbc.CommunicationsException ex) { BddTransport.getInstance().showTimeout(); }
		catch (SQLException e) {
			e.printStackTrace();
		}	
		finally {
			try{
				if (statement != null) 
					statement.close();													
			} catch (Exception e) { e.printStackTrace(); }
		}
		return toReturn;
	}

	public String getSqlString() {
		// Builds one tab-separated line of driver id, entry time as yyyy-MM-dd HH:mm:ss in Paris
		// time, and entry type, so driver 7 with type 2 gives 7, a tab, the time, a tab, 2.
		DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		return new StringBuilder().append(this.getDriverId()).append("\t")
				.append( dateFormatBddHeure.format(this.getTimestamp())).append("\t")
				.append(getEntryType()).toString();
	}

	private static String getAllFields()
	{
		return "ID, DRIVER_ID, ENTRY_TIME, ENTRY_TYPE";
	}

	public static Vector<EntryType> loadList(int driverId, Date begin, Date end) {
		String sql = "";
		Vector<EntryType> result = new Vector<EntryType>();
		try {
			String res = "";
			// Each filter is appended with a leading " AND " so that substring(5) below strips
			// exactly the first one; driverId 0 means no driver filter.
			if (driverId != 0)
				res+=" AND DRIVER_ID = ?";
			// An end date without a begin date is ignored, and a begin date alone matches only
			// entries at exactly that instant.
			if (begin != null) {
				if (end != null)
					res += " AND ENTRY_TIME BETWEEN ? AND ?";
				else
					res += " AND ENTRY_TIME = ?";
			}
			sql = "SELECT "+EntryType.getAllFields()+" FROM "+EntryType.table;
			if (!res.equals(""))
				sql+=" WHERE "+res.substring(5);
			sql+=" ORDER BY ENTRY_TIME";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// ind follows the placeholders in the order their clauses were appended above, so both
			// blocks must keep the same order.
			int ind = 1;
			if (driverId != 0) {
				stm.setObject(ind, driverId, Types.INTEGER);
				ind++;
			}
			if (begin != null) {
				stm.setTimestamp(ind, new java.sql.Timestamp(begin.getTime()));
				ind++;
			}
			if (begin != null && end != null)
				stm.setTimestamp(ind, new java.sql.Timestamp(end.getTime()));
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				result.add(new EntryType(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getTimestamp("ENTRY_TIME"), rs.getInt("ENTRY_TYPE")));
			}
			TimsLogger.verbose("#EntryType.loadList# sql = "+sql+" return "+result.size()+" results");
			rs.close();
			stm.close();
		} catch (com.mysql.jdbc.CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("#EntryType.loadList()# ex : "+ex);
			TimsLogger.debug("sql = "+sql);
		}
		// Any failure, including a query error, returns the rows read so far, possibly none,
		// instead of throwing.
		return result;
	}
}
