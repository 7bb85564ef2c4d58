/*
 * Region maps rows of the region table (ID, COUNTRY_ID, NAME, CODE) to objects and back, and
 * exposes them as tree elements through getLibelle and getCle. The instance methods insert,
 * update, delete and load each prepare a query on the inherited statement field and run it;
 * insert, update and delete then notify listeners through BddTransport.fireDBChanged. A
 * CommunicationsException shows the timeout message instead of the result. compareAndUpdate
 * applies only the fields that differ, records a Tracking row describing them, then calls update.
 * The static loadList builds a filtered list ordered by name, getList caches the unfiltered list
 * in the shared regions field, and find searches a list by id.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

public class Region extends MainElement implements ElementArbre {

	public static final String table = "region";

	int id;
	int countryId = 0;
	String name = null;
	String code = null;

	public String toString() {
		return this.name;
	}

	/**
	 * <B>Region</B> de base
	 */
	public Region() {}

	/**
	 * <B>Region</B> building a region from id
	 * 
	 */
	public Region(int id) {
		load(id);
	}

	/**
	 * <B>Region</B>
	 * 
	 */
	public Region(int id, String name, String code, int countryId) {
		this.id = id;;
		this.countryId = countryId;
		this.name = name;
		this.code = code;
	}
	
	@Override
	public String getLibelle() {
		// The label is the name alone when the code is null or empty, otherwise name and code
		// joined by " - ", e.g. name "Alsace" and code "67" give "Alsace - 67".
		return name+(code!=null && !code.equals("")?" - "+code:"");
	}
	@Override
	public int getStatus() {
		return 0;
	}
	@Override
	public boolean isArchive() {
		return false;
	}
	@Override
	public int getCle() {
		return getId();
	}
	
	/**
	 * Equality rests on the label rather than the id, so two rows with the same name and code are
	 * equal even with different ids.
	 */
	public boolean equals(Object object){
		boolean toReturn = object instanceof Region && 
			((Region)object).getLibelle()!=null && 
			this.getLibelle()!=null && 
			((Region)object).getLibelle().equals(this.getLibelle());
		return toReturn;
	}
	
	public int hashCode(){
		// A null name contributes 0, so the hash is then just the hash of the table name.
		int hash = (this.name==null?0:this.name.hashCode()) + Region.table.hashCode();
		return hash;
	}
	
	public boolean insert() {
		String sql = "";
		// The SGBDR system property picks the SQL dialect and defaults to mysql. On oracle the ID
		// comes from the GEN_REGION sequence; on mysql the column is left out so the database
		// assigns it.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + table + " (ID, COUNTRY_ID, NAME, CODE) VALUES "
					+ "(GEN_REGION.nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO " + table + " (COUNTRY_ID, NAME, CODE) VALUES "
			+ "(?,?,?)";
		}
		
		try {
			statement = getConnection().prepareStatement(sql);
			
			// Parameter positions are the same for both dialects because the ID is never a
			// placeholder.
			statement.setObject(1, countryId, Types.INTEGER);
			statement.setObject(2, name, Types.VARCHAR);
			statement.setObject(3, code, Types.VARCHAR);
			
			statement.executeUpdate();
			statement.close();
		
			// The generated id is not read back, so this object's id is unchanged after a
			// successful insert.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			return true;
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean update() {
		String sql = "UPDATE " + table + " SET COUNTRY_ID=? , NAME=? , CODE=? WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.countryId , Types.INTEGER);
			statement.setObject(2, this.name , Types.VARCHAR);
			statement.setObject(3, this.code, Types.VARCHAR);
			statement.setObject(4, this.id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			return true;
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * <B>delete</B> supprime cet element region de la DB
	 * 
	 * @return boolean si la suppression a réussi
	 */
	public boolean delete() {
		String sql = "DELETE FROM " + table + " WHERE ID =?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * <B>compareAndUpdate</B> compare le nom, le code et le pays donnés avec
	 * les valeurs actuelles, et met les données à jour. Les données anciennes
	 * et nouvelles sont au préalable sauvegardées dans la table de log (tracking).
	 * 
	 * @param name le nouveau nom
	 * @param code le nouveau code
	 * @param country le nouveau pays
	 * @return boolean si la mise à jour s'est correctement déroulée.
	 */
	public boolean compareAndUpdate(String name, String code, int country) {

		// The tracer starts with a header naming the region; later lines are appended only for
		// changed fields, which is how the check before the write detects a change.
		String tracer = LanguageTranslator.getString("generics.region") + " n° "
				+ this.id + "\n";
		boolean toReturn = true;

		
		// name and code must not be null, since equals is called on them; a null current value
		// counts as a change.
		if (!name.equals(this.name)) {
			tracer += LanguageTranslator.getString("agency.name") + " '"
					+ this.name + "' => '" + name + "'\n";
			this.setName(name);
		}
		if (!code.equals(this.code)) {
			tracer += LanguageTranslator.getString("generics.cp") + " '"
					+ this.code + "' => '" + code + "'\n";
			this.setCode(code);
		}
		// For example, country 3 against a current countryId of 5 appends the line "'5' => '3'"
		// under the translated label and sets countryId to 3.
		if (country != this.countryId) {
			tracer += LanguageTranslator.getString("agency.size.title") + " '"
					+ this.countryId + "' => '" + country + "'\n";
			this.setCountryId(country);
		}
		
		// The header is rebuilt from the same id, so it matches only when nothing was appended;
		// then no Tracking row is written, no update runs and the result is true. Otherwise the
		// result of the Tracking insert is ignored and the result is that of update.
		if (!tracer.equals(LanguageTranslator.getString("generics.region") + " n° " + this.id
				+ "\n")) {

			// Archivage des modifications
			(new Tracking(0, ConnexionSettings.getInstance().getUserCle(),
					Region.table, 2, new Date(), tracer)).insert();

			// mise à jour des données
			toReturn = this.update();
		} else
			toReturn = true;
		
		return toReturn;
	}

	
	/**
	 * Returns true whenever the query runs, even if no row matches; in that case the fields keep
	 * their values and only an info line is logged. It returns false only when an exception is
	 * caught.
	 */
	public boolean load(int id) {
		boolean toReturn = false;
		ResultSet rs = null;
		String sql = "SELECT ID, COUNTRY_ID, NAME, CODE FROM region WHERE ID=?";

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			rs = statement.executeQuery();
			if (rs.next()) {
				this.id = id;
				this.countryId = rs.getInt("COUNTRY_ID");
				this.name = rs.getString("NAME");
				this.code = rs.getString("CODE");
			} else
				TimsLogger.info("#Region.load# no data for region n°" + id);
			toReturn = true;
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.debug("#Region.getRegion(String cle)# : " + ex);
			if (Transport.debug >= 2)
				ex.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * <B>loadList</B> chargement de la liste des régions, filtrées (ou non) par pays.
	 * 
	 * @param int id du pays, 0 pour tous les pays
	 * @return Vector liste contenant les régions
	 */
	public static Vector<Region> loadList(int idCompany) {
		ResultSet rs = null;
		Statement stm = null;
		String sql	= "SELECT ID, NAME, CODE, COUNTRY_ID FROM "+table;

		// A non-empty restriction on t_agence is wrapped as " AND ID IN (...)", and substring(5)
		// drops the leading " AND " so it can follow WHERE. The country filter then joins with AND
		// or WHERE; e.g. no restriction and idCompany 4 gives "... FROM region WHERE COUNTRY_ID =
		// 4 ORDER BY NAME".
		String restriction = BddTransport.addRestriction("t_agence", "");
		if(restriction != ""){
			restriction = " AND ID IN (SELECT REGION_ID FROM t_agence WHERE  "+restriction + ")";
		}
		if (restriction != "")
			sql += " WHERE " + restriction.substring(5);
		if (idCompany!=0)
			sql += (restriction != "" ? " AND" : " WHERE") + " COUNTRY_ID = "+idCompany;
		
		sql += " ORDER BY NAME";
		
		Vector<Region> toReturn = new Vector<Region>();
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			
			while (rs.next()){
				toReturn.add(new Region(rs.getInt("ID"), rs.getString("NAME"),
						rs.getString("CODE"),rs.getInt("COUNTRY_ID")));
			}
		}catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("Rate.loadList()  : " + ex);
			TimsLogger.debug(sql);
		}finally {
			try {	
				if(rs!=null)rs.close();
				if(stm!=null)stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/** Variables utilisees au niveau de l'application */
	public static Vector<Region> regions = null;

	/** Liste de toutes les régions */
	public static Vector<Region> getList() {
		// The full list is loaded once and kept in the static field; later calls return the same
		// Vector until setList replaces it.
		if (regions==null)
			regions = loadList(0);
		return regions;
	}
	/** définit la liste des régions */
	public static void setList(Vector<Region> regions) {
		// The message is logged only when apiMode is 0.
		if (Transport.apiMode==0)
			TimsLogger.info("#Region.setList# define a new list");
		Region.regions = regions;
	}

	/** Cherche une région dans la liste */
	public static Region find(Vector<Region> regions, int region) {
		// A null list falls back to the cached full list; the first region whose id matches is
		// returned, or null when none matches.
		if (regions==null)
			regions = getList();
		// Pour chaque element du vecteur on verifie l'id et on renvoie elem
		for (Iterator<Region> iterator = regions.iterator(); iterator.hasNext();) {
			Region element = null;
			if ((element = iterator.next()).getId() == region)
				return element;
		}
		return null;
	}

	
	
	
	
}
