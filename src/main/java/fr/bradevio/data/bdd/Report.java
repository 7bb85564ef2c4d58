/*
 * Maps rows of the REPORT table to Report objects and writes them back. Reads take three routes.
 * genericLoad fills this instance from a query, and loadByTranslationId builds one such query with
 * a bound parameter. load builds a list of every report. loadAccessible joins the access table for
 * one profile and keeps only the reports the current licence allows. update rewrites the row whose
 * ID matches this object and then fires a change event on the shared BddTransport instance. A lost
 * connection goes to BddTransport's timeout display instead of being thrown.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class Report extends MainElement {
	/**
	 * Table name appended to the schema prefix from BddTransport.getBaseDefault(true) in every
	 * query here; ReportAccess also uses it for its join.
	 */
	public static String table="REPORT";
	
	/**
	 * Short string codes, one per kind of report.
	 */
	public static String RAPPORT_ACTIVITE="ra";
	public static String RAPPORT_SERVICE="rs";
	public static String RAPPORT_SSERVICE="ss";
	public static String RAPPORT_AAC="aac";
	public static String RAPPORT_SYNTHESE="sa";
	public static String RAPPORT_NUIT="rhn";
	public static String RAPPORT_JOUR="rj";
	public static String RAPPORT_SM="rsm";
	public static String RAPPORT_INFRACTION="ri";
    public static String RAPPORT_SUPPRESSION="rsup";
	public static String RAPPORT_COURRIER="ci";
	public static String SYNTHESE_INFRACTION="soffence";
	public static String RAPPORT_RC="rc";
	public static String RAPPORT_FRAIS="expenses";
	public static String SYNTHESE_FRAIS="sexpense";
	public static String RAPPORT_SUIVI="sh";
	public static String RAPPORT_UTILISATION_VEHICULE="sv";
	public static String RAPPORT_MODIFICATION="rm";
    public static String RAPPORT_PREPAIE="pp";
	public static String RAPPORT_NON_ACT = "attestation";
	public static String RAPPORT_GLOBAL_ACTIVITE="globalActivity";
	
	
	/**
	 * Values for the type field; a new Report starts as CONDUCTEUR.
	 */
	public static final int CONDUCTEUR=1;
	public static final int VEHICULE=2;
	
	private int id=0;
	private String translationId=null;
	private String customizedName=null;
	private String fileName=null;
	/**
	 * Holds the text NONE until a row or the constructor sets it.
	 */
	private String classToLoad="NONE";
	/**
	 * loadAccessible offers a report only when this value is at most LicenceManager's level.
	 */
	private int minimumVersion;
	/**
	 * A value of -1 means the report is tied to no licence module, so loadAccessible lets it
	 * through without asking LicenceManager.
	 */
	private int module=-1;
	private int type=CONDUCTEUR;
	
	
	public Report() {
		
	}
	
	
	/**
	 * Argument order matters: module comes before type, and cle and originalName are stored as id
	 * and translationId. Callers that build a Report from a ResultSet pass the columns in that
	 * order.
	 */
	public Report(int cle, String originalName, String customizedName,
			String fileName, String classToLoad, int minimumVersion,int module, int type) {
		super();
		
		this.id = cle;
		this.translationId = originalName;
		this.customizedName = customizedName;
		this.fileName = fileName;
		this.classToLoad = classToLoad;
		this.minimumVersion = minimumVersion;
		this.module=module;
		this.type=type;
	}
	
	
	
	
	public String getCustomizedName() {
		return customizedName;
	}


	public void setCustomizedName(String customizedName) {
		this.customizedName = customizedName;
	}


	public String getTranslationId() {
		return translationId;
	}


	public void setTranslationId(String originalName) {
		this.translationId = originalName;
	}


	public int getId() {
		return id;
	}


	public void setId(int cle) {
		this.id = cle;
	}


	public int getMinimumVersion() {
		return minimumVersion;
	}


	public void setMinimumVersion(int minimumVersion) {
		this.minimumVersion = minimumVersion;
	}


	public int getModule() {
		return module;
	}


	public void setModule(int module) {
		this.module = module;
	}


	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public String getClassToLoad() {
		return classToLoad;
	}


	public void setClassToLoad(String classToLoad) {
		this.classToLoad = classToLoad;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	/**
	 * Fills this instance from the row whose TRANSLATION_ID matches. It returns false when no row
	 * matches or the query fails. The value is bound as a parameter, not spliced into the SQL
	 * text.
	 */
	public boolean loadByTranslationId(String translationId) {
		String sql = "SELECT " + getAllFields() + " FROM "
				+ BddTransport.getBaseDefault(true) + table + " WHERE TRANSLATION_ID=?";
		return genericLoad(sql, new String[] { translationId });
	}
	
	
	
	
	/**
	 * The caller's SQL must select every column label that genericLoad reads (see getAllFields).
	 * Otherwise the first row raises an SQLException, which is logged, and the method returns
	 * false.
	 */
	public boolean genericLoad(String sql) {
		return genericLoad(sql, new String[0]);
	}
	
	// Loads the last matching row into this report, binding params in order
	private boolean genericLoad(String sql, String[] params) {
		boolean retour=false;
		ResultSet rs=null;
		PreparedStatement statement=null;
		
		try {
			
			statement = getConnection().prepareStatement(sql);
			// JDBC parameter indexes start at 1, so params[0] binds the first placeholder.
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			rs = statement.executeQuery();
			
			// Each row overwrites all eight fields, so when several rows match, the last one wins.
			// For example, rows with ID 4 then 9 leave id at 9. retour only records that at least
			// one row was read.
			while (rs.next()) {
				
				this.translationId = rs.getString("TRANSLATION_ID");
				this.customizedName = rs.getString("CUSTOMIZED_NAME");
				this.fileName = rs.getString("FILE_NAME");
				this.classToLoad = rs.getString("CLASS");
				this.minimumVersion = rs.getInt("MINIMUM_VERSION");
				this.module = rs.getInt("MODULE");
				this.type = rs.getInt("TYPE");
				this.id = rs.getInt("ID");
				
				retour = true;
			}
			
		} catch (CommunicationsException ex) {
			// This catch must come before the SQLException one because CommunicationsException is
			// a subtype of it. The method then returns whatever retour holds, which is false if no
			// row was read yet.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#Report.load() # : " + ex);

		} finally {
			// Close failures are only printed, so they never change the returned value.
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
		return retour;
	}
	
	/**
	 * Column list used by loadByTranslationId; its names match the labels genericLoad reads.
	 */
	private String getAllFields() {
		return "ID, TRANSLATION_ID, CUSTOMIZED_NAME, FILE_NAME, CLASS, MINIMUM_VERSION, MODULE, TYPE ";
	}
	
	/**
	 * Writes every field except id to the row identified by id. Each value goes through setObject
	 * with an explicit SQL type, so a null string is sent as a VARCHAR null. The affected-row
	 * count is not checked, so an id that matches nothing still fires the update event.
	 */
	public void update(){   
		 
		// mise a jour d'une ligne de la table
		String sql = "UPDATE " + BddTransport.getBaseDefault(true) + table + " SET "
				+ "TRANSLATION_ID=?," 
				+ " CUSTOMIZED_NAME=?,"
				+ " FILE_NAME=?,"
				+ " CLASS=?,"
				+ " MINIMUM_VERSION=?,"
				+ " MODULE=?,"
				+ " TYPE=?"
				+ " WHERE ID=?";  
       
        
        try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, translationId, java.sql.Types.VARCHAR);
			statement.setObject(2, customizedName, java.sql.Types.VARCHAR);
			statement.setObject(3, fileName, java.sql.Types.VARCHAR);
			statement.setObject(4, classToLoad, java.sql.Types.VARCHAR);
			statement.setObject(5, minimumVersion, java.sql.Types.INTEGER);
			statement.setObject(6, module, java.sql.Types.INTEGER);
			statement.setObject(7, type, java.sql.Types.INTEGER);
			statement.setObject(8, id, java.sql.Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			// Listeners hear that REPORT changed only after the statement ran without an
			// SQLException.
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        	
        } catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Logs five fields on one info line; id, module and type are left out.
	 */
	public void affiche() {
		TimsLogger.info("#Report.affiche# "+translationId+" "+customizedName+" "+fileName+" "+classToLoad+" "+minimumVersion);
	}
	
	/**
	 * Lit tous les rapports de la base, tries par nom personnalise
	 * 
	 * @return La liste des rapports existants dans la base.
	 */
	public static Vector<Report> load() {
		// Any exception is logged together with the SQL, and the reports gathered so far are
		// returned. A failure therefore gives an empty or partial Vector, never null.
		Vector<Report> liste = new Vector<Report>();
		
		String sql = "SELECT ID, TRANSLATION_ID, CUSTOMIZED_NAME, FILE_NAME, "
				+ "CLASS, MINIMUM_VERSION, TYPE, MODULE FROM "
				+ BddTransport.getBaseDefault(true) + table +" ORDER BY CUSTOMIZED_NAME";
		
		ResultSet rs=null;
		Statement stm;
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {

				// Columns are read by label, so their order in the SELECT does not matter, but the
				// constructor still takes MODULE before TYPE.
				liste.add(new Report(rs.getInt("ID"),rs.getString("TRANSLATION_ID"),
						rs.getString("CUSTOMIZED_NAME"), rs.getString("FILE_NAME"), rs.getString("CLASS"),
						rs.getInt("MINIMUM_VERSION"), rs.getInt("MODULE"),rs.getInt("TYPE")));
			}
			rs.close();
			stm.close();
		} catch (Exception ex) {
			TimsLogger.warn("Report.loadReport()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return liste;
	}
	
	/**
	 * Load reports that can be accessed by the users : func of his profile
	 * @param cleProfil
	 * @return accessibleReport
	 */
	public static Vector<Report> loadAccessible(int cleProfil) {
		Vector<Report> liste = new Vector<Report>();
		
		// Joins the access table to REPORT on CLE_RAPPORT = ID, keeps the rows enabled for the
		// given profile, and sorts them by customized name.
		String sql = "SELECT CLE, ID, TRANSLATION_ID, CUSTOMIZED_NAME, FILE_NAME, "
				+ "CLASS, MINIMUM_VERSION, MODULE, TYPE FROM " 
				+ BddTransport.getBaseDefault(true) + ReportAccess.table + " DR"
				+ " JOIN "
				+ BddTransport.getBaseDefault(true) + Report.table +" R ON " 
				+ "DR.CLE_RAPPORT=R.ID"
				+ " WHERE ENABLE = 1 AND CLE_PROFIL ="
				+ cleProfil+ " ORDER BY CUSTOMIZED_NAME";
		
		ResultSet rs=null;
		Statement stm;
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				// Read once, so the same value feeds both the licence test and the new Report.
				int module=rs.getInt("MODULE");
				// For example, with licence level 3, a row with MINIMUM_VERSION 2 and MODULE -1
				// passes (2 <= 3, no module check) and is kept. A row with MINIMUM_VERSION 4 fails
				// and reaches the else branch, which only logs it.
				TimsLogger.debug("#Report.loadAccessible() => " 
						+ LicenceManager.getInstance().level + " " 
						+ LicenceManager.getInstance().module);
				
				// The version in the TIMS licence and the minimun version 
				// about the report must be superior or egal
				if (rs.getInt("MINIMUM_VERSION") <= LicenceManager.getInstance().level
						// and the module must be enable or the report independant of any license
						&& (module==-1 ||LicenceManager.isModuleEnable(module))) {
					TimsLogger.debug("#Report.loadAccessible() => " 
							+ rs.getString("CUSTOMIZED_NAME") + " available for this version (module =" 
							+ rs.getInt("MODULE")+ ", version mini =" 
							+ rs.getInt("MINIMUM_VERSION") + ")");
					liste.add(new Report(rs.getInt("ID"),
							rs.getString("TRANSLATION_ID"), 
							rs.getString("CUSTOMIZED_NAME"), 
							rs.getString("FILE_NAME"),
							rs.getString("CLASS"), 
							rs.getInt("MINIMUM_VERSION"), 
							module,rs.getInt("TYPE")));
				} else {
					TimsLogger.debug("#Report.loadAccessible() => "
							+ rs.getString("CUSTOMIZED_NAME")
							+ " unavailable for this version (module ="
							+ rs.getInt("MODULE") + ", version mini ="
							+ rs.getInt("MINIMUM_VERSION") + ")");
				}
			}
			rs.close();
			stm.close();
		} catch (Exception ex) {
			// On any exception, the reports accepted before the failure are still returned.
			TimsLogger.warn("Report.loadReport()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return liste;
	}
	
}
