/*
 * Represents one DROIT_RAPPORT row, which links a profile key to a Report with an enabled flag,
 * and saves it. insert adds the row and stores the generated key in cle. update later changes only
 * the enable flag of the row with that cle, so cle must first come from insert or a loader.
 * loadDefaultAccess builds these objects for profile 1 by joining REPORT. updateList and
 * createList apply update or insert across a list. Each write fires a BddEvent on the shared
 * BddTransport.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class ReportAccess extends MainElement {
	public static final String table = "DROIT_RAPPORT";

	/**
	 * Row key; the constructor sets it, insert replaces it with the generated key, and update uses
	 * it to find the row.
	 */
	private int cle;
	private int cleProfil;
	/**
	 * Only its id is stored, as CLE_RAPPORT, so insert needs this to be non-null.
	 */
	private Report report;
	private boolean enable;

	public int getCleProfil() {
		return cleProfil;
	}

	public void setCleProfil(int cleProfil) {
		this.cleProfil = cleProfil;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public ReportAccess(int cle, int cleProfil, Report report, boolean enable) {
		super();
		this.cle = cle;
		this.cleProfil = cleProfil;
		this.report = report;
		this.enable = enable;
	}

	public int getCle() {
		return cle;
	}

	public void setCle(int cle) {
		this.cle = cle;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * Insert the current report access into the database
	 * 
	 * @return true if the insertion is OK
	 */
	public boolean insert() {
		// The SQL depends on the SGBDR system property, which defaults to mysql. With oracle, CLE
		// comes from the GEN_ sequence of this table; with mysql, CLE is left out for the database
		// to generate. Any other value leaves the statement text empty.
		boolean retour = false;
		String sql = "";

		TimsLogger.debug("#ReportAccess.insert()");
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + BddTransport.getBaseDefault(true) + table
					+ " (CLE, CLE_PROFIL, CLE_RAPPORT, ENABLE)" + " VALUES (GEN_"
					+ table + ".nextval,?,?,?)";
		}

		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO " + BddTransport.getBaseDefault(true) + table
					+ " (CLE_PROFIL, CLE_RAPPORT, ENABLE)" + " VALUES (?,?,?)";
		}

		try {
			// Naming CLE asks the driver to return that column as the generated key, which is read
			// into cle below.
			statement = getConnection().prepareStatement(sql, new String[]{"CLE"});
			statement.setObject(1, cleProfil, java.sql.Types.INTEGER);
			statement.setObject(2, report.getId(), java.sql.Types.INTEGER);
			statement.setObject(3, enable, java.sql.Types.INTEGER);

			int nb = statement.executeUpdate();
			// Zero affected rows returns false and leaves cle unchanged.
			if (nb == 0) {
				retour = false;
			} else {
				retour = true;
				ResultSet keys = statement.getGeneratedKeys();
				if (keys.next())
					cle = keys.getInt(1);
				keys.close();
			}

			// on prévient toutes les Vues du changement
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return retour;
	}

	/**
	 * Update the enable flag of the current report access into the database
	 * 
	 * @return true if the update is OK
	 */
	public boolean update() {
		// Returns true only when exactly one row with this cle changed. The flag is written as 1
		// or 0, and the change event fires whether or not a row matched.
		boolean retour = false;
		
		// mise a jour d'une ligne de la table
		String sql = "UPDATE " + BddTransport.getBaseDefault(true) + table + " SET "
				+ " ENABLE=? "
				+ " WHERE CLE=?";
		
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, (enable?1:0), java.sql.Types.INTEGER);
			statement.setObject(2, cle, java.sql.Types.INTEGER);

			int nb = statement.executeUpdate();
			if (nb == 1) {
				retour = true;
			}
			statement.close();

			// on prévient toutes les Vues du changement
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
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
		return retour;
	}

	
	
	/**
	 * Load default profile (id of profile=1 : SUPER_USER)
	 * @return the report accesses of the default profile
	 */
	public static Vector<ReportAccess> loadDefaultAccess() {
		// Builds one ReportAccess per joined row, each with its own new Report. On any exception
		// the list read so far is returned and the SQL is logged.
		Vector<ReportAccess> liste=new  Vector<ReportAccess>();
		TimsLogger.debug("report.loadDefaultAccess");
		
    	String sql = "SELECT DR.CLE, CLE_PROFIL, ID, TRANSLATION_ID, "
				+ "CUSTOMIZED_NAME, FILE_NAME, CLASS, MINIMUM_VERSION, "
				+ "TYPE, ENABLE, MODULE FROM " + BddTransport.getBaseDefault(true)
				+ table + " DR"
				+ " join " + BddTransport.getBaseDefault(true) + Report.table
				+ " R ON DR.CLE_RAPPORT=R.ID"
				+ " WHERE CLE_PROFIL = 1"
				+ " ORDER BY CUSTOMIZED_NAME";
    	
	 	try {
    		Statement stm = getConnection().createStatement();
	    	ResultSet rs=stm.executeQuery(sql);
		    while (rs.next()){
		    	liste.add(new ReportAccess(rs.getInt("CLE"),
		    			rs.getInt("CLE_PROFIL"), 
		    			new Report(rs.getInt("ID"), 
		    					rs.getString("TRANSLATION_ID"), 
		    					rs.getString("CUSTOMIZED_NAME"), 
		    					rs.getString("FILE_NAME"), 
		    					rs.getString("CLASS"),
		    					rs.getInt("MINIMUM_VERSION"),
		    					rs.getInt("MODULE"),
		    					rs.getInt("TYPE")),
		    					rs.getBoolean("ENABLE")));
		    }
	 		rs.close();
	 		stm.close();
	 	} catch (Exception ex){
	 		TimsLogger.warn("ReportAccess.loadDefaultAccess()  : " + ex.toString());
	 		TimsLogger.debug("sql = " + sql);
	 	}
		return liste;
	}
	
	/**
	 * UPDATE LIST OF DROIT RAPPORT
	 * @param toUpdate
	 * @return false as soon as one update fails, true otherwise
	 */
	public static boolean updateList(Vector<ReportAccess> toUpdate){	
		// Updates run one at a time in list order and stop at the first false; earlier updates
		// stay in the database. An empty list returns true.
		boolean ok=true;
		Iterator iter;
		iter=toUpdate.iterator();
		while (iter.hasNext()) {
			ReportAccess item = (ReportAccess) iter.next();
			TimsLogger.debug("update "+item.cle+" "+item.isEnable());
			ok=item.update();
			if(!ok) {return ok;}
		}
		return ok;
	}
	
	/**
	 * CREATE A LIST OF DROIT RAPPORT
	 * @param profilId
	 * @param toUpdate
	 * @return false as soon as one insertion fails, true otherwise
	 */
	public static boolean createList(int profilId,Vector<ReportAccess> toUpdate){	
		boolean ok=true;
		Iterator iter;
		iter=toUpdate.iterator();
		while (iter.hasNext()) {
			ReportAccess item = (ReportAccess) iter.next();
			// Overwrites the caller's objects so that every item carries profilId before its
			// insert.
			item.setCleProfil(profilId);
			ok=item.insert();
			// Stops at the first failed insert. For example, if the third of five fails, two rows
			// exist and the last two items are not inserted.
			if(!ok) {return ok;}
		}
		return ok;
	}
}
