/*
 * Holds one row of the SUPPLIES table, made of a name, a code and an archived flag, and keeps a
 * lazily filled static cache of the non-archived rows. The load methods copy a query result into
 * the fields, and loadList builds instances through the constructor. update chooses insert or
 * updateValue depending on whether an id is set. compareAndUpdate applies edited values, writes
 * them and records a Tracking entry of the changes. Successful writes fire a BddEvent, and a lost
 * connection is reported by showTimeout.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.SuppliesTypeNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class Supplies extends MainElement {

	public static final String table = "SUPPLIES";

	/**
	 * Cache used by getList and getSupplies: filled once from loadList(false) on first use and
	 * replaced only by setList, so later database changes are not seen until setList is called.
	 */
	private static Vector<Supplies> list = null;
	
	private int id = 0;
	private String name = null;
	private String code = null;
	private boolean archive = false;
	
	public Supplies(){
		
	}
	
	public Supplies(int id, String name, String code, boolean archive) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.archive = archive;
	}

	/**
	 * Equality depends only on code, so objects with different ids or names but the same code are
	 * equal, and Vector.contains or indexOf match on code.
	 */
	public boolean equals(Object o) {
		if (o instanceof Supplies && code.equals(((Supplies) o).getCode())) {
			return true;
		}

		return false;
	}

	public String toString() {
		return getName();
	}
	
	private String getAllFields() {
		return "ID, NAME, CODE, ARCHIVED";
	}

	/**
	 * The name is passed through BddTransport.addSlashes before being placed between quotes in the
	 * SQL.
	 */
	public boolean loadByName(String name) {
		String sql = "SELECT " + getAllFields() + " FROM "
				+ table + " WHERE NAME='"+BddTransport.getInstance().addSlashes(name)+"'";
		return genericLoad(sql);
	}

	public boolean loadByCode(String code) {
		String sql = "SELECT " + getAllFields() + " FROM "
				+ table + " WHERE CODE='"+BddTransport.getInstance().addSlashes(code)+"'";
		return genericLoad(sql);
	}

	public boolean loadById(int id) {
		String sql = "SELECT " + getAllFields() + " FROM "
				+ table + " WHERE ID=" + id;
		return genericLoad(sql);
	}
	
	/**
	 * Copies each result row into this object, so with several matches the last row read wins.
	 * Returns true when at least one row was read; with no row the fields keep their previous
	 * values and false is returned.
	 */
	public boolean genericLoad(String sql){
		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#Supplies.genericLoad# sql " + sql);
			while (rs.next()) {
				TimsLogger.debug("#Supplies.genericLoad# Found id "
						+ rs.getInt("ID"));
				id = rs.getInt("ID");
				name = rs.getString("NAME");
				code = rs.getString("CODE");
				archive = rs.getBoolean("ARCHIVED");
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#Supplies.genericLoad() # : " + ex);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

		}
		return toReturn;
	}
	
	/**
	 * An id of 0 marks an object never saved, so it is inserted; insert then stores the new key,
	 * and later calls update that row.
	 */
	public boolean update(){
		if(id == 0){
			return insert();
		} else {
			return updateValue();
		}
	}
	
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#Supplies.insert()");

		// creates the table's primary key, if mySQL no need
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + table
					+ " (ID, NAME, CODE, ARCHIVED) VALUES (GEN_SUPPLIES.nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO " + table
					+ " (NAME, CODE, ARCHIVED) VALUES (?,?,?)";
		}

		try {
			// Naming ID as the generated-key column is what lets getGeneratedKeys below return the
			// new row's id.
			statement = getConnection().prepareStatement(sql, new String[] { "ID" });
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2, code, java.sql.Types.VARCHAR);
			statement.setObject(3, archive, java.sql.Types.INTEGER);
			
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				id = keys.getInt(1);
			}
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			// insert reads back the generated key, so a later update modifies this row.
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return toReturn;
	}
	
	/**
	 * Writes name, code and archived to the row with this object's id and fires an UPDATE event;
	 * it returns true once the statement runs, even if no row matched.
	 */
	public boolean updateValue() {
		boolean toReturn = false;

		String sql = "UPDATE " + table + " SET "
				+ " NAME=? , CODE=? , ARCHIVED=? "
				+ "WHERE ID=" + "?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2, code, java.sql.Types.VARCHAR);
			statement.setObject(3, archive, java.sql.Types.INTEGER);
			statement.setObject(4, id, java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return toReturn;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * Only designation, code and archive are compared; each differing value is set on this object
	 * and added to tracer as old => new. The id argument only labels the trace, while updateValue
	 * writes the row of this object's own id.
	 */
	public boolean compareAndUpdate(int id, String designation,
			String code, int kmExpiration, int periodExpiration, float cost,
			Vector<Supplies> supplies,
			boolean archive) {
		String tracer = LanguageTranslator.getString("generics.supplies")
				+ " n° " + id + " (" + name + ") \n";
			if (Fonctions.fieldChange(designation, name)) {
				tracer += LanguageTranslator.getString("generics.name")
						+ " '" + name + "' => '" + designation + "'\n";
				setName(designation);
			}
			if (Fonctions.fieldChange(code, this.code)) {
				tracer += LanguageTranslator
						.getString("generics.code")
						+ " '"
						+ this.code + "' => '" + code + "'\n";
				setCode(code);
			}
			if (archive != this.archive) {
				tracer += LanguageTranslator
						.getString("generics.archive") + " '"
						+ this.archive + "' => '" + archive
						+ "'\n";
				setArchive(archive);
			}
			// The header is rebuilt with the current name, so tracer equals it only when nothing
			// changed; after a name change tracer already holds the name line and still differs.
			if (!tracer.equals(LanguageTranslator
					.getString("generics.supplies")
					+ " n° "
					+ id
					+ " ("
					+ name
					+ ") "
					+ "\n")) {
				if (updateValue()) {
					// After a successful write a Tracking row is saved with the user key, this
					// table, action code 2, the current time and the change text; true is returned
					// whatever tmpTrack.insert reports.
					Tracking tmpTrack = new Tracking(
							0,
							ConnexionSettings
									.getInstance().getUserCle(),
							table,
							2,
							new Date(),
							tracer);
					tmpTrack.insert();
					return true;
				} else {
					return false;
				}
			} else {
				TimsLogger
						.debug("#TypeActivite# no changes");
				return true;
			}
	}
	
	public void delete() {
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the archive
	 */
	public boolean isArchive() {
		return archive;
	}

	/**
	 * @param archive
	 *            the archive to set
	 */
	public void setArchive(boolean archive) {
		this.archive = archive;
	}
	
	/**
	 * Returns archived rows when archive is true and active ones otherwise, sorted by NAME; on
	 * error the rows read so far are returned.
	 */
	public static Vector<Supplies> loadList(boolean archive){
		Vector<Supplies> liste = new Vector<Supplies>();
		String sql = "SELECT ID, NAME, CODE, ARCHIVED FROM SUPPLIES "
				+ "WHERE ARCHIVED = "
				+ (archive ? "1" : "0")
				+ " ORDER BY NAME";
		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			while (rs.next()) {
				Supplies tmp = new Supplies(
						rs.getInt("ID"), rs
								.getString("NAME"), rs
								.getString("CODE"), rs.getBoolean("ARCHIVED"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();

		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("Suuplies.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}
	
	public static Vector<Supplies> getList(){
		if(list == null){
			list = loadList(false);
		}
		return list;
	}

	public static void setList(Vector<Supplies> list) {
		Supplies.list = list;
	}
	
	/**
	 * Searches only the cached active list, so archived supplies or rows added after caching are
	 * not found and SuppliesTypeNotFoundException is thrown.
	 */
	public static Supplies getSupplies(int idSupplies) throws SuppliesTypeNotFoundException{
		for(Supplies tmp : getList()){
			if(tmp.getId() == idSupplies){
				return tmp;
			}
		}
		throw new SuppliesTypeNotFoundException();
		
	}
	
}
