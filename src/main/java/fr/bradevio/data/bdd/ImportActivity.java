/*
 * Maps one row of the IMPORT_ACTIVITY table, a record of a driver-card data import with its
 * status, integration date, file name and user, to and from a JDBC connection obtained through
 * getConnection(). Loading fills the fields from a query, while insert() writes them, recovers the
 * new key and then stores the attached anomalies and warnings under that key. Those child lists
 * are read lazily through their getters, keyed by id. Successful inserts notify BddTransport
 * listeners, and communication failures are reported through its timeout display.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

/**
 * 
 * Représentation d'une classe "métier" qui regroupe les informations relative à un téléchargement des
 * données de la carte conducteur :
 * <ul>
 * <li>Identifiant unique technique (cle primaire en base)
 * <li>Etat
 * <li>Date d'intégration
 * <li>Nom du fichier dans lequel est stocké les données
 * <li>Utilisateur qui a fait le téléchargement
 * </ul>
 * 
 */
@SuppressWarnings("serial")
public class ImportActivity extends MainElement implements Cloneable {
	
	/**
	 * Nom table liée
	 */
	public final static String table = "IMPORT_ACTIVITY";
	
	/**
	 * Each status pairs the integer stored in the STATUS column with the label returned by
	 * toString().
	 */
	public static enum Status {
		ANALYZED(0,"Analysé"),
		INTEGRATED(1,"Integré"),
		UNAVAILABLE(-1,"Erreur");
		
		private String text;
		private int id;
		public String getText() {return text;}
		public int getId() {return id;}
		
		Status(int id, String text){
			this.id=id;
			this.text=text;
		}
		
		public String toString(){return text;}
		
		/**
		 * Linear search over the three constants; an id with no matching constant, such as 2,
		 * yields null, which then ends up in the state field when loaded.
		 */
		public static Status getStatus(int id){
			for(Status toReturn : Status.values())
				if(toReturn.getId()==id) return toReturn;
			return null;
		}
	}
	
	/**
	 * Zero means not yet stored: insert() treats it as "no key retrieved", and the list getters
	 * then return empty lists instead of querying.
	 */
	private int id = 0;
	
	private Status state = Status.ANALYZED;
	
	private Date integrationDate = null;
	
	private String fileName = null;
	
	private int userId = 0;
	
	/**
	 * Null until set or first requested through getWarnings(), which fills it lazily.
	 */
	private ArrayList<DriverDownloadWarning> warnings = null;

	private ArrayList<DriverDayAnomaly> anomalies = null;

	
	public ImportActivity() {}
	
	public ImportActivity clone() throws CloneNotSupportedException{
		return (ImportActivity)super.clone();
	}
	
	/**
	 * Simple chaine d'info
	 */
	public String toString(){
		return "ImportActivity id " + id + " : {state = " + state + "} {integrationDate = " + 
		integrationDate + "} {fileName = " + fileName + "} {userId = " + userId + "}" ;
	}
	
	/**
	 * 
	 * @param id
	 * @param state
	 * @param integrationDate
	 * @param fileName
	 * @param userId
	 */
	public ImportActivity(int id, Status state, Date integrationDate, 
			String fileName, int userId){
		this.id = id;
		this.state = state;
		this.integrationDate = integrationDate;
		this.fileName = fileName;
		this.userId = userId;		
	}

	/**
	 * The key is appended directly into the SQL text, so the loaded row is the one whose ID equals
	 * cle.
	 */
	public boolean loadById(int cle) {
		String sql = "SELECT " + getAllFields() 
			+ " FROM " + table
			+ " WHERE ID=" + cle;
		return genericLoad(sql);
	}
	

	/**
	 * Returns true only if the query produced at least one row; on an error the fields keep
	 * whatever values they had before.
	 */
	public boolean genericLoad(String sql) {
		boolean  toReturn  = false;
		ResultSet rs = null;
		Statement statement = null;
		try {				
			statement = getConnection().createStatement();			
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#ImportActivity.genericLoad# sql "+sql);
			// With several rows each overwrites the fields, so the last row returned wins.
			while(rs.next()){
				TimsLogger.debug("#ImportActivity.genericLoad# Found id "+rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.state = Status.getStatus(rs.getInt("STATUS"));
				this.fileName = rs.getString("FILENAME");
				this.integrationDate = rs.getDate("INTEGRATION_DATE");
				this.userId = rs.getInt("USER_ID");			
				toReturn = true;
			}
		} catch (CommunicationsException e) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ImportActivity.genericLoad() # : "
					+ ex);
		} finally {
			try {
				if (statement != null) statement.close();
				if (rs != null) rs.close();	
				
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Requires a non-null state and integrationDate, and anomaly and warning lists already set or
	 * fetched through their getters, since all of them are dereferenced. The SGBDR system property
	 * picks the dialect, and anything other than "oracle" or "mysql" leaves no statement prepared
	 * here.
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#ImportActivity.insert()#");
		try {				
			// Oracle has no auto-increment here, so ID is filled from the GEN_IMPORT_ACTIVITY
			// sequence and all five columns are listed.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
				+ " VALUES (GEN_" + table	+ ".nextval,?,?,?,?)";		
				statement = getConnection().prepareStatement(sql);
			}			
			if	(System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// Cutting after the first comma drops "ID" from the list, leaving " STATUS,
				// INTEGRATION_DATE, FILENAME, USER_ID" so MySQL generates the key.
				sql = "INSERT INTO " + table + " (" 
					+ getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
					+ " VALUES (?,?,?,?)";		
				statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);			
			}	
			// Both dialects bind the same four placeholders in column order: status code,
			// timestamp, file name, user.
			statement.setObject(1, this.state.getId(), Types.INTEGER);
			statement.setTimestamp(2, new Timestamp(this.integrationDate.getTime()));			
			statement.setObject(3, this.fileName, Types.VARCHAR);
			statement.setObject(4, this.userId, Types.INTEGER);
			statement.executeUpdate();
			

			// Only the MySQL statement was prepared with RETURN_GENERATED_KEYS, so only it can
			// hand the new ID back.
			if	(System.getProperty("SGBDR", "mysql").equals("mysql")) {
				try {
					ResultSet rs = statement.getGeneratedKeys();
					if (!rs.next()) {
							TimsLogger.debug("#ImportActivity.insert# no auto generated key availaible");
					} else {
						TimsLogger.debug("#ImportActivity.insert# auto generated key value = "	+ rs.getInt(1));
						this.id = rs.getInt(1);
					}
				    rs.close();
				} catch(Exception ex) {
	  			TimsLogger.warn("#ImportActivity.insert# unable to retrieve auto generated key");
	  			if (Transport.debug >= 1) ex.printStackTrace();
				}
			}
			
			// Fallback when no generated key could be retrieved
			if (this.id == 0) {
				// Falls back to the highest ID recorded for this user, which is taken to be the
				// row just inserted.
				if (loadId()) {
					TimsLogger.debug("#ImportActivity.insert# generated key value = " + this.id);
				} else {
					TimsLogger.debug("#ImportActivity.insert# no generated key availaible");
				}
			}
			
			// Children are written after the key is known so each one can reference this import's
			// id.
			for(DriverDayAnomaly d:this.anomalies)
			{
				d.setImportActivityId(this.id);
				d.insert();
			}
			
			for(DriverDownloadWarning dd:this.warnings)
			{
				dd.setImportActivityId(this.id);
				dd.insert();
			}
			
			// Listeners are told the IMPORT_ACTIVITY table gained a row.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Loads the highest id imported by the current user
	 */
	public boolean loadId() {
		// Reads MAX(ID) for this userId into id; with no matching rows MAX yields NULL, which
		// getInt turns into 0.
		boolean retour = false;
		ResultSet rs = null;
		String sql = "SELECT MAX(ID) AS ID FROM IMPORT_ACTIVITY WHERE USER_ID = ?";
		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.userId, Types.INTEGER);

			rs = statement.executeQuery();
			while (rs.next()) 
			{
				this.id = rs.getInt("ID");
				TimsLogger.debug("#ImportActivity.loadId# id found " + rs.getInt("ID"));
			}
			// Reported as success whenever the query ran, even if id stayed 0.
			retour = true;
		} catch (CommunicationsException e) {
			BddTransport.getInstance().showTimeout();
		}catch (SQLException ex) {
			TimsLogger.warn("ImportActivity.loadId()# exception sql = " + sql);
		} finally {
			try {
				if (statement != null) statement.close();
				if (rs != null) rs.close();				
			} catch (SQLException ex) {}
		}
		return retour;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the state
	 */
	public Status getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(Status state) {
		this.state = state;
	}

	/**
	 * @return the integrationDate
	 */
	public Date getIntegrationDate() {
		return integrationDate;
	}

	/**
	 * @param integrationDate the integrationDate to set
	 */
	public void setIntegrationDate(Date integrationDate) {
		this.integrationDate = integrationDate;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the warnings
	 */
	public ArrayList<DriverDownloadWarning> getWarnings() {
		// A stored import (non-zero id) loads its warnings from the database on first call; a new
		// one starts with an empty list that insert() will later write.
		if (this.warnings==null)
			this.warnings = (this.id == 0 ? new ArrayList<DriverDownloadWarning>() : DriverDownloadWarning.loadList(this.id));
		return this.warnings;
	}

	/**
	 * @param warnings the warnings to set
	 */
	public void setWarnings(ArrayList<DriverDownloadWarning> warnings) {
		this.warnings = warnings;
	}

  /**
   * @return the anomalies
   */
  public ArrayList<DriverDayAnomaly> getAnomalies() {
    // Same lazy rule as the warnings: database lookup by id when stored, otherwise an empty list.
    if (this.anomalies==null)
      this.anomalies = (this.id == 0 ? new ArrayList<DriverDayAnomaly>() : DriverDayAnomaly.loadList(this.id));
    return this.anomalies;
  }

  /**
   * @param anomalies the anomalies to set
   */
  public void setAnomalies(ArrayList<DriverDayAnomaly> anomalies) {
    this.anomalies = anomalies;
  }

  /**
   * ID is kept first because insert() strips everything up to the first comma to build the MySQL
   * column list.
   */
  private static String getAllFields() {
		return "ID, STATUS, INTEGRATION_DATE, FILENAME, USER_ID";
	}
	
	/**
	 * Loads all import activities, most recent first
	 */
	public static Vector<ImportActivity> loadList() {
		// Returns every row, newest integration first, and an empty vector if the query fails.
		ResultSet rs = null;
		Statement stm = null;
		ImportActivity tmp = null;
		Vector<ImportActivity> liste = new Vector<ImportActivity>();
		String sql = "SELECT " + getAllFields() + " FROM " + table;
		sql += " ORDER BY INTEGRATION_DATE DESC";
		try {				
			// The query is timed through the shared performance scanner between startOperation and
			// endOperation.
			Transport.ps.startOperation();
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête liste import activité",
					"#EmployeeObligation.loadLastList() => %s# sql = " + sql, 1);
			while (rs.next()) 
			{
				// INTEGRATION_DATE is read as a Timestamp so the time of day is kept in the Date,
				// unlike genericLoad, which uses getDate.
				tmp = new ImportActivity(rs.getInt("ID"),
						Status.getStatus(rs.getInt("STATUS")), 
						new Date(rs.getTimestamp("INTEGRATION_DATE").getTime()), 
						rs.getString("FILENAME"), 
						rs.getInt("USER_ID"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch(CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch(Exception ex)	{
			TimsLogger.warn("ImportActivity.loadLastList()  : "
					+ ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}    
		return liste;
	}
	

}
