/*
 * Keeps the records of scanned images in t_scan_image: an owner key, a name, scan and processing
 * dates held as strings, a number, a file path and a processed flag. insert writes a new row and
 * reads the generated key back into cle, so a later update() on the same object goes to
 * updateValue. load fills this object from the first row with a given NOM, and searchUnprocessed
 * builds one object per row whose PROCESSED is 0. Each successful write fires a BddEvent on
 * "t_scan_image" so listeners can refresh. insert and load swallow SQL errors and return false,
 * while updateValue, and through it update, rethrow them.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class ScanPicture extends MainElement {

	private int cle = 0;

	private int cleUser = 0;

	private String name = null;

	private String dateScan = null;
	
	private String dateProcession = null;
	
	private int number = 0;
	
	private String path = null;
	
	/**
	 * Defaults to 1, so an object built with the no-arg constructor is stored as processed and
	 * never returned by searchUnprocessed unless set to 0 first.
	 */
	private int processed = 1;
	
	/**
	 * No SQL here reads or writes this flag; searchUnprocessed sets it to true on the objects it
	 * builds from stored rows.
	 */
	private boolean inserted;

	public ScanPicture() {
	}

	public ScanPicture(int cle, int cleUser, String name, String dateScan, String dateProcession, int number, String path, int processed, boolean inserted) {
		super();
		this.cle = cle;
		this.cleUser = cleUser;
		this.name = name;
		this.dateScan = dateScan;
		this.dateProcession = dateProcession;
		this.number = number;
		this.path = path;
		this.processed = processed;
		this.inserted = inserted;
	}

	public boolean insert() {
		boolean retour = false;
		String sql = "";
		TimsLogger.debug("#ScanPicture.insert()#");
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// Oracle draws CLE from the GEN_T_SCAN_IMAGE sequence; MySQL omits CLE and lets the
			// database assign it.
			sql = "INSERT INTO t_scan_image (CLE, CLE_USER, NOM, DATE_SCAN, DATE_PROCESSION, NUMERO, PATH, PROCESSED) VALUES (GEN_T_SCAN_IMAGE.nextval,?,?,?,?,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO t_scan_image (CLE_USER, NOM, DATE_SCAN, DATE_PROCESSION, NUMERO, PATH, PROCESSED) VALUES (?,?,?,?,?,?,?)";
		}

		try {
			// Naming the CLE column asks the driver to return that column's generated value
			// through getGeneratedKeys.
			statement = this.getConnection().prepareStatement(sql, new String[] {"CLE"});
			statement.setObject(1, this.cleUser, Types.VARCHAR);
			statement.setObject(2, this.name, Types.VARCHAR);
			// Both date strings must be non-null and in yyyy-mm-dd form; otherwise Date.valueOf
			// throws IllegalArgumentException, which neither catch handles, so it leaves insert.
			statement.setDate(3, Date.valueOf(this.dateScan));
			statement.setDate(4, Date.valueOf(this.dateProcession));
			statement.setObject(5, this.number, Types.INTEGER);
			statement.setObject(6, this.path, Types.VARCHAR);
			statement.setObject(7, this.processed, Types.INTEGER);
			statement.executeUpdate();
			// When the driver returns a key, storing it in cle makes the next update() run an
			// UPDATE instead of a second INSERT.
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				this.cle = keys.getInt(1);
			}
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_scan_image", Constants.ACTION_TYPE.CREATE));
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The statement is already closed on the success path; closing a closed JDBC statement
			// has no effect, so this second close only matters after an error.
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return retour;
	}

	/**
	 * Declares Exception because updateValue rethrows the SQL errors that insert would swallow.
	 */
	public boolean update() throws Exception {
		if (cle==0)
			return this.insert();

		return this.updateValue();
	}

	public boolean updateValue() throws Exception {
		
		boolean retour = false;
		
		TimsLogger.debug("#ScanPicture.update()#");

		String sql = "UPDATE t_scan_image SET CLE_USER = ?, NUMERO = ?, DATE_SCAN = ?, DATE_PROCESSION = ?, NOM = ?, PATH = ?, PROCESSED = ? WHERE CLE = ?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, cleUser, Types.INTEGER);
			statement.setObject(2, number, Types.INTEGER);
			// Unlike insert, null dates are accepted here and stored as SQL NULL.
			statement.setDate(3, this.dateScan == null ? null : Date.valueOf(this.dateScan));
			statement.setDate(4, this.dateProcession == null ? null : Date.valueOf(this.dateProcession));
			statement.setObject(5, name, Types.VARCHAR);
			statement.setObject(6, path, Types.VARCHAR);
			statement.setObject(7, processed, Types.INTEGER);
			// Parameter positions follow the column order of the SET clause, with CLE last;
			// changing the SQL needs the bindings renumbered to match.
			statement.setObject(8, cle, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_scan_image", Constants.ACTION_TYPE.UPDATE));
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			// The exception is rethrown after the timeout prompt, so callers see the failure
			// instead of a false result.
			throw ex;
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Only reached with retour set to true, because every caught exception is rethrown; the
		// method returns true or throws.
		return retour;
	}

	/**
	 * The parameter hides the field, so the lookup uses the argument. On a match every field is
	 * overwritten from the first row, including this.name. With no match the fields keep their old
	 * values and false is returned.
	 */
	public boolean load(String name) {
		ResultSet rs = null;

		TimsLogger.debug("#ScanPicture.load()#");

		String sql = "SELECT CLE, CLE_USER, NOM, DATE_SCAN, DATE_PROCESSION, PATH, NUMERO, PROCESSED FROM t_scan_image WHERE NOM = ?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, name, Types.VARCHAR);
			rs = statement.executeQuery();

			if (rs.next()) {
				this.cle = rs.getInt("CLE");
				this.cleUser = rs.getInt("CLE_USER");
				this.name = rs.getString("NOM");
				// The DATE columns are read as text and passed through getDateFromSGBD before
				// being kept.
				this.dateScan = getDateFromSGBD(rs.getString("DATE_SCAN"));
				this.dateProcession = getDateFromSGBD(rs.getString("DATE_PROCESSION"));
				this.number = rs.getInt("NUMERO");
				this.path = rs.getString("PATH");
				this.processed = rs.getInt("PROCESSED");
				statement.close();
				return true;
			}
			statement.close();
			return false;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return the dateScan
	 */
	public String getDateScan() {
		return dateScan;
	}

	/**
	 * @param dateScan the dateScan to set
	 */
	public void setDateScan(String dateScan) {
		this.dateScan = dateScan;
	}

	/**
	 * @return the dateProcession
	 */
	public String getDateProcession() {
		return dateProcession;
	}

	/**
	 * @param dateProcession the dateProcession to set
	 */
	public void setDateProcession(String dateProcession) {
		this.dateProcession = dateProcession;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * @return the processed
	 */
	public int getProcessed() {
		return processed;
	}

	/**
	 * @param processed the processed to set
	 */
	public void setProcessed(int processed) {
		this.processed = processed;
	}

	/**
	 * @return the inserted
	 */
	public boolean isInserted() {
		return inserted;
	}

	/**
	 * @param inserted the inserted to set
	 */
	public void setInserted(boolean inserted) {
		this.inserted = inserted;
	}

	/**
	 * Uses its own local Statement, not the inherited statement field. Each object keeps the DATE
	 * columns as the raw strings the driver returns, without the getDateFromSGBD conversion that
	 * load applies.
	 */
	public static Vector<ScanPicture> searchUnprocessed() {
		ResultSet rs = null;

		Vector<ScanPicture> result = new Vector<ScanPicture>();

		String sql = "SELECT CLE, CLE_USER, NUMERO, DATE_SCAN, DATE_PROCESSION, NOM, PATH, PROCESSED FROM t_scan_image WHERE PROCESSED = 0";

		Statement stm = null;
		try {
			stm = getConnection().createStatement();

			rs = stm.executeQuery(sql);

			while (rs.next()) {
				result.add(new ScanPicture(rs.getInt("CLE"),
						rs.getInt("CLE_USER"),
						rs.getString("NOM"),
						rs.getString("DATE_SCAN"),
						rs.getString("DATE_PROCESSION"),
						rs.getInt("NUMERO"),
						rs.getString("PATH"),
						rs.getInt("PROCESSED"),
						true));
			}

			return result;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("ScanPicture.searchUnprocessed()  : "
					+ ex);
			TimsLogger.debug(sql);
		} finally {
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
		// Reached only after a caught exception, returning the rows collected before the failure,
		// or none.
		return result;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
}
