/*
 * Maps one row of the t_profil table to an object and saves it over the shared JDBC connection,
 * together with its Droit and ReportAccess lists. update() calls insert while the key is still
 * zero and updateValue otherwise. When this profile is the default, both first clear DEFAUT on
 * every row, so after a successful save this profile is the only default. After an insert, the new
 * key is read back by name before the child lists are created under it. Writes announce the change
 * through fireDBChanged; timeouts go to showTimeout, other SQL errors are printed and give false.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

public class Profil extends MainElement {

	/**
	 * Zero means the profile is not stored yet; update() branches on it, and insert fills it from
	 * the database.
	 */
	int cle = 0;
	String nomProfil = null;
	boolean defaut = false;
	/**
	 * Filled by loadRight; null and empty both count as not loaded, so an empty list is queried
	 * again.
	 */
	Vector<Droit> droit = null;
	Vector<ReportAccess> report = null;
	
	/**
	 * Key 0 with the name "GOD"; the default flag stays false and both lists stay null.
	 */
	public Profil() {
		cle = 0;
		nomProfil = "GOD";
	}
	
	public Profil(int cle, String nom, boolean defaut) {
		this.cle = cle;
		this.nomProfil = nom;
		this.defaut = defaut;
		// Logs at debug level on every construction, including once per row read by list().
		this.afficheProfil();
	}
	
	public int getCle() {
		return this.cle;
	}
	
	public void setCle(int cleProfil) {
		this.cle = cleProfil;
	}
	
	public String getNomProfil() {
		return this.nomProfil;
	}
	
	public boolean isDefault() {
		return this.defaut;
	}
	
	public void setDefault(boolean defaut) {
		this.defaut = defaut;
	}
	
	public void setNomProfil(String nomProfil) {
		this.nomProfil = nomProfil;
	}
	
	public Vector<Droit> getDroit() {
		return this.droit;
	}
	
	public void setDroit(Vector<Droit> droit) {
		this.droit = droit;
	}
	
	public Vector<ReportAccess> getReport() {
		return this.report;
	}
	
	public void setReport(Vector<ReportAccess> report) {
		this.report = report;
	}
	
	public void afficheProfil() {
		TimsLogger.debug("Nom : " + this.getNomProfil() + " Cle : " + this.getCle());
	}
	
	public boolean update() {
		if(cle == 0)
			return insert();
		else
			return updateValue();
	}
	
	public boolean insert() {
		boolean retour = false;
		
		// Clears the flag on all rows first, so the row written next is the only one with DEFAUT
		// set.
		if(defaut)
			updateNoDefault();

		String sql = "";
		// The SGBDR system property picks the dialect and defaults to mysql. Under oracle the key
		// comes from the GEN_T_PROFIL sequence; under mysql the key column is left to the
		// database. Any other value leaves sql as an empty string.
		if(System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO t_profil(CLE_PROFIL, NOM_PROFIL, DEFAUT) VALUES (GEN_T_PROFIL.nextval,?,?)";
		if(System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = "INSERT INTO " + BddTransport.getBaseDefault(true) + "t_profil(NOM_PROFIL, DEFAUT) VALUES " +
				  "(?,?)";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.nomProfil, Types.VARCHAR);
			// Booleans are stored as integers: true becomes 1, false becomes 0.
			statement.setObject(2, this.defaut == true ? 1 : 0, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// The key is looked up by NOM_PROFIL. If no row matches, cle stays 0 and the method
			// returns false before creating children or firing the CREATE event.
			this.loadCle();
			if(this.cle == 0)
				return false;
			// Child lists are written only after the key is known, because they are stored under
			// it.
			Droit.createList(this.cle, this.droit);
			ReportAccess.createList(this.cle, this.report);
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_profil", Constants.ACTION_TYPE.CREATE));
			retour = true;
		}catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException ex) {
			ex.printStackTrace();
		}finally{
			try {
				if(statement != null)
					statement.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return retour;
	}

	public boolean updateValue() {
		boolean retour = false;
		
		if(this.defaut)
			this.updateNoDefault();
		
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+"t_profil" + " SET " +
						" NOM_PROFIL=?, " +
						" DEFAUT=? " +
						" WHERE CLE_PROFIL=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.nomProfil, Types.VARCHAR);
			statement.setObject(2, this.defaut == true ? 1 : 0, Types.INTEGER);
			statement.setObject(3, this.cle, Types.INTEGER);
			// Success means exactly one row changed. A key matching no row gives 0 and false, yet
			// the child lists are still updated and the UPDATE event still fires.
			if(statement.executeUpdate() == 1)
				retour = true;
			statement.close();
			// updateList receives no key, so the entries must already carry their own profile key.
			Droit.updateList(this.droit);
			ReportAccess.updateList(this.report);
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_profil", Constants.ACTION_TYPE.UPDATE));
		}catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException ex) {
			ex.printStackTrace();
		}finally{
			try {
				if(statement != null)
					statement.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		return retour;
	}
	
	public boolean delete() {
		String sql = "DELETE FROM "+BddTransport.getBaseDefault(true)+"t_profil"+" WHERE CLE_PROFIL =?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.cle);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_profil", Constants.ACTION_TYPE.DELETE));
			// Returns true once the statement runs, whatever the number of rows removed; only the
			// t_profil row is touched here.
			return true;
		}catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch(SQLException ex) {
			ex.printStackTrace();
		}finally{
			try {
				if(statement != null)
					statement.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean updateNoDefault() {
		boolean retour = false;
		
		// No WHERE clause, so every profile is reset, this one included; the caller then writes
		// its own DEFAUT value. This also fires its own UPDATE event, so saving a default profile
		// emits two events.
		String sql = "UPDATE "+BddTransport.getBaseDefault(true)+"t_profil" + " SET DEFAUT=0 ";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.executeUpdate();
			retour = true;
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_profil", Constants.ACTION_TYPE.UPDATE));
		} catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(statement != null)
					statement.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return retour;
	}
	
	public void loadRight() {
		// Returns early only when a non-empty list is already present.
		if (this.droit != null) {
			if (this.droit.size() != 0) {
				return;
			}
		}

		if (this.droit == null) {
			this.droit = new Vector<Droit>();
		}

		String sql = "";
		try {
			// The key is concatenated into the query as an integer. The join to t_fiche supplies
			// the sheet name used for sorting.
			sql = "SELECT CLE_DROIT, fi.CLE_FICHE, NOM_FICHE, ECRITURE, MODIFICATION, SUPPRESSION, CONSULTATION "
					+ "FROM "
					+ BddTransport.getBaseDefault(true)
					+ "t_droit"
					+ " dr"
					+ " JOIN "
					+ BddTransport.getBaseDefault(true)
					+ "t_fiche"
					+ " fi "
					+ " ON dr.CLE_FICHE=fi.CLE_FICHE"
					+ " WHERE dr.CLE_PROFIL = " + this.cle + " ORDER BY NOM_FICHE";
			java.sql.Statement stm = getConnection().createStatement();
			java.sql.ResultSet rs = stm.executeQuery(sql);

			// One Droit per t_droit row, carrying this profile's key and the four permission flags
			// read as booleans.
			while (rs.next()) {
				this.droit
						.add(
								new Droit(
										rs.getInt("CLE_DROIT"),
										this.cle,
										rs.getInt("CLE_FICHE"),
										rs.getString("NOM_FICHE"),
										rs.getBoolean("ECRITURE"),
										rs.getBoolean("MODIFICATION"),
										rs.getBoolean("SUPPRESSION"),
										rs.getBoolean("CONSULTATION")
										)
								);
								
			}
			rs.close();
			stm.close();
		} catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(Exception ex) {
			TimsLogger.warn("Profil.loadRight() : " + ex);
			TimsLogger.debug("sql = " + sql);
		} finally {
			try {
				if(statement != null)
					statement.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void loadReportAccess() {
		if(this.report != null) {
			if(this.report.size() != 0)
				return;
		}

		if(this.report == null)
			this.report = new Vector<ReportAccess>();
		
		String sql = "";
		// Joins DROIT_RAPPORT to the table named by Report.table, matching CLE_RAPPORT with ID,
		// and sorts by the custom name. Each row builds a Report wrapped in a ReportAccess
		// together with its ENABLE flag.
		sql = "SELECT DR.CLE, CLE_PROFIL, ID, TRANSLATION_ID, CUSTOMIZED_NAME, FILE_NAME, CLASS, MINIMUM_VERSION, TYPE, ENABLE, MODULE " +
				"FROM " + BddTransport.getBaseDefault(true) + "DROIT_RAPPORT" + " DR" + " join " + BddTransport.getBaseDefault(true) + Report.table + " R ON DR.CLE_RAPPORT=R.ID" +
						" WHERE CLE_PROFIL =" + this.cle + " ORDER BY CUSTOMIZED_NAME";
		try {
			java.sql.Statement stm = getConnection().createStatement();
			java.sql.ResultSet rs = stm.executeQuery(sql);

			while(rs.next()) {
				this.report.add(new ReportAccess(rs.getInt("CLE"), rs.getInt("CLE_PROFIL"), (new Report(rs.getInt("ID"), rs.getString("TRANSLATION_ID"), rs.getString("CUSTOMIZED_NAME"), rs.getString("FILE_NAME"), rs.getString("CLASS"), rs.getInt("MINIMUM_VERSION"), rs.getInt("MODULE"), rs.getInt("TYPE")))
						, rs.getBoolean("ENABLE")));
			}
			rs.close();
			stm.close();
		} catch(Exception ex) {
			TimsLogger.warn("Profil.loadReportAccess()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
	}
	
	public void loadCle() {
		String sql = "";
		try {
			// The name is escaped with addSlashes and placed inside single quotes in the query.
			sql = "SELECT CLE_PROFIL FROM "+BddTransport.getBaseDefault(true)+"t_profil"+ " WHERE NOM_PROFIL ='" + BddTransport.getInstance().addSlashes(this.nomProfil) + "'";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			// The last row returned wins when several profiles share a name; with no match, cle
			// keeps its previous value.
			while(rs.next()) {
				this.cle = rs.getInt("CLE_PROFIL");
			}
			rs.close();
			stm.close();
		} catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(Exception ex) {
			TimsLogger.warn("Profil.loadCle() : " + ex);
			TimsLogger.debug("sql = " + sql);
		} finally {
			try {
				if(statement != null)
					statement.close();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static Vector<Profil> list() {
		Vector<Profil> result = new Vector<Profil>();
		
		String sql = "";
		try {
			sql = "SELECT CLE_PROFIL, NOM_PROFIL, DEFAUT FROM "+BddTransport.getBaseDefault(true)+"t_profil"+ " ORDER BY NOM_PROFIL";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()) {
				// DEFAUT equal to 1 becomes true, and any other value becomes false.
				result.add(new Profil(rs.getInt(1), rs.getString(2), rs.getInt("DEFAUT") == 1 ? true : false));
			}
			rs.close();
			stm.close();
		} catch(CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch(Exception ex) {
			// On error the rows read so far are returned, possibly none; the result is never null.
			TimsLogger.warn("Profil.getProfilList() : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		
		return result;
	}

	/**
	 * Linear scan that returns the first profile whose key matches, or null when none does; a null
	 * list would throw on iterator().
	 */
	public static Profil findById(Vector<Profil> list, int profilId) {
		for(Iterator it = list.iterator(); it.hasNext(); ) {
			Profil tmp = (Profil)it.next();
			if(tmp.getCle() == profilId)
				return tmp;
		}
		return null;
	}
}
