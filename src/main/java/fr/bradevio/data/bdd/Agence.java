/*
 * Maps rows of the t_agence table to Agence objects and writes them back. Reads go through query,
 * which binds parameters in order and either builds new objects with genericLoad or fills the
 * current object when loading by key, name or code. The unfiltered list for the current base is
 * kept in a static cache that getList fills lazily. Writes go through write, which binds the
 * twenty non-key columns in getAllFields order and fires a database-change event on success.
 * compareAndUpdate and compareAndUpdateConsumption set new values, record each difference in the
 * tracer text, and call update and insert a Tracking row only when something changed.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

/**
 * Agence d'une société (table t_agence de la base de la société courante). Les agences non
 * filtrées sont mises en cache (getList), vidé par setList(null).
 */
public class Agence extends MainElement implements ElementArbre {

	public static final String table = "t_agence";

	/**
	 * Cache of the unfiltered agencies of the current base, null until getList or loadList(null,
	 * 0) fills it; shared by all callers, so setList(null) makes the next getList reload from the
	 * database.
	 */
	private static Vector<Agence> list = null;

	private int cleAgence = 0;
	private String description = null;
	private String cleInterneAgence = null;
	private int regionId = 0;
	private String adresse = null;
	private String codePostal = null;
	private String ville = null;
	private int clePays = 0;
	private String tel1 = null;
	private String tel2 = null;
	private String fax = null;
	private String email = null;
	private String dateDebut = null;
	private String dateFin = null;
	private int cleTailleAgence = 0;
	private int cleTypeAgence = 0;
	private boolean satWork = false;
	private int defaultCalendarId = 0;
	private float latitude = 0;
	private float longitude = 0;
	private float targetConsumption = 0;

	/**
	 * Empty agency for insert: cleAgence stays 0 until write reads the generated key.
	 */
	public Agence() {
		super();
	}

	/**
	 * Agence chargée depuis la base
	 */
	public Agence(int cleAgence) {
		super();
		// If no row has this key, the fields keep their defaults, so getCleAgence() returns 0
		// rather than the requested key.
		loadById(cleAgence);
	}

	public Agence(int cleAgence, String description) {
		super();
		this.cleAgence = cleAgence;
		this.description = description;
	}

	public Agence(int cleAgence, String description, String cleInterneAgence, int regionId) {
		this(cleAgence, description);
		this.cleInterneAgence = cleInterneAgence;
		this.regionId = regionId;
	}

	public String toString() {
		return description;
	}

	/**
	 * Deux agences sont égales quand elles ont la même clé
	 */
	public boolean equals(Object object) {
		return object instanceof Agence && ((Agence) object).getCleAgence() == cleAgence;
	}

	/**
	 * Equal keys give equal hashes, as equals requires; the table name's hash only offsets the
	 * key.
	 */
	public int hashCode() {
		return cleAgence + table.hashCode();
	}

	@Override
	public int getCle() {
		return cleAgence;
	}

	@Override
	public String getCode() {
		return cleInterneAgence;
	}

	@Override
	public String getLibelle() {
		// Example: description "Paris" with code "P1" gives "Paris - P1"; a null or empty code
		// gives just "Paris".
		return description + (cleInterneAgence != null && !cleInterneAgence.equals("") ? " - " + cleInterneAgence : "");
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public boolean isArchive() {
		return false;
	}

	/**
	 * Column order here binds three places: genericLoad reads by name, insert and update drop the
	 * first column CLE_AGENCE, and write binds parameters 1 to 20 in the remaining order, so a new
	 * column must be added in all of them.
	 */
	private static String getAllFields() {
		return "CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, REGION_ID, ADRESSE, CODE_POSTAL, VILLE, CLE_PAYS, TEL1, TEL2,"
				+ " FAX, EMAIL, DATE_DEBUT, DATE_FIN, CLE_TAILLE_AGENCE, CLE_TYPE_AGENCE, SAT_WORK, DEFAULT_CALENDAR_ID,"
				+ " LATITUDE, LONGITUDE, TARGET_CONSUMPTION";
	}

	private void genericLoad(ResultSet rs) throws SQLException {
		cleAgence = rs.getInt("CLE_AGENCE");
		description = rs.getString("DES_AGENCE");
		cleInterneAgence = rs.getString("CLE_INTERNE_AGENCE");
		regionId = rs.getInt("REGION_ID");
		adresse = rs.getString("ADRESSE");
		codePostal = rs.getString("CODE_POSTAL");
		ville = rs.getString("VILLE");
		clePays = rs.getInt("CLE_PAYS");
		tel1 = rs.getString("TEL1");
		tel2 = rs.getString("TEL2");
		fax = rs.getString("FAX");
		email = rs.getString("EMAIL");
		// Dates are kept as strings converted from the database form here and converted back by
		// getDateToSGBD in write.
		dateDebut = getDateFromSGBD(rs.getString("DATE_DEBUT"));
		dateFin = getDateFromSGBD(rs.getString("DATE_FIN"));
		cleTailleAgence = rs.getInt("CLE_TAILLE_AGENCE");
		cleTypeAgence = rs.getInt("CLE_TYPE_AGENCE");
		satWork = rs.getBoolean("SAT_WORK");
		defaultCalendarId = rs.getInt("DEFAULT_CALENDAR_ID");
		latitude = rs.getFloat("LATITUDE");
		longitude = rs.getFloat("LONGITUDE");
		targetConsumption = rs.getFloat("TARGET_CONSUMPTION");
	}

	/**
	 * Exécute la requête (paramètres dans l'ordre) et renvoie les agences lues ; avec into, seule
	 * la première ligne est lue, dans into
	 */
	private static Vector<Agence> query(Agence into, String sql, Object... params) {
		Vector<Agence> result = new Vector<Agence>();
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stm.setObject(i + 1, params[i]);
			ResultSet rs = stm.executeQuery();
			// With into set, the loop stops once one row is loaded, so only the first match fills
			// into; without it every row becomes a new Agence.
			while (rs.next() && (into == null || result.size() == 0)) {
				Agence tmp = into != null ? into : new Agence();
				tmp.genericLoad(rs);
				result.add(tmp);
			}
			rs.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("#Agence.query()# sql = " + sql + " => " + ex);
		} finally {
			// The statement is closed here even after a failure; under JDBC closing it also closes
			// its result set, which the try block closes only on success.
			try {
				if (stm != null)
					stm.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	private boolean load(String sql, Object... params) {
		// True when at least one row matched; on no match or on error this object keeps its
		// previous values.
		return query(this, sql, params).size() != 0;
	}

	public boolean loadById(int cleAgence) {
		return load("SELECT " + getAllFields() + " FROM " + table + " WHERE CLE_AGENCE=?", cleAgence);
	}

	/**
	 * Charge l'agence de ce nom, sinon celle de ce code interne
	 */
	public boolean loadByNameOrCode(String name, String code) {
		// Short-circuits: the code lookup runs only when name is null or no row has that name;
		// with both null it returns false without querying.
		return (name != null && load("SELECT " + getAllFields() + " FROM " + table + " WHERE DES_AGENCE=?", name))
				|| (code != null && load("SELECT " + getAllFields() + " FROM " + table + " WHERE CLE_INTERNE_AGENCE=?", code));
	}

	/**
	 * Agences visibles par l'utilisateur connecté, d'une région (0 pour toutes) de la base
	 * database (null pour la base courante)
	 */
	public static Vector<Agence> loadList(String database, int regionId) {
		// A non-null database is prefixed, so database "other" gives FROM other.t_agence.
		String sql = "SELECT " + getAllFields() + " FROM " + (database != null ? database + "." : "") + table;
		// BddTransport supplies this user's condition for the table, "" meaning none.
		String restriction = BddTransport.addRestriction(table, "");
		// Example: regionId 3 and an empty restriction give "WHERE REGION_ID=? ORDER BY
		// DES_AGENCE" bound to 3; a restriction R gives "WHERE R AND REGION_ID=?".
		if (regionId != 0)
			restriction += (restriction.equals("") ? "" : " AND ") + "REGION_ID=?";
		if (!restriction.equals(""))
			sql += " WHERE " + restriction;
		sql += " ORDER BY DES_AGENCE";
		Vector<Agence> result = regionId != 0 ? query(null, sql, regionId) : query(null, sql);
		// Only the unfiltered list of the current base replaces the cache, so a region list or
		// another base never shows up in getList.
		if (database == null && regionId == 0)
			list = result;
		return result;
	}

	/**
	 * Toutes les agences de la base database, groupées par région
	 */
	public static Vector<Agence> loadListByRegion(String database) {
		// Unlike loadList, database is required here and no user restriction is added.
		return query(null, "SELECT " + getAllFields() + " FROM " + database + "." + table + " ORDER BY REGION_ID, DES_AGENCE");
	}

	public static Vector<Agence> getList() {
		if (list == null)
			loadList(null, 0);
		return list;
	}

	public static void setList(Vector<Agence> list) {
		Agence.list = list;
	}

	/**
	 * Cherche une agence dans la liste (la liste en cache si agencies est null)
	 */
	public static Agence find(Vector<Agence> agencies, int cleAgence) {
		// Returns the first agency with this key, or null; a null list may trigger a database load
		// through getList.
		for (Agence tmp : (agencies == null ? getList() : agencies)) {
			if (tmp.getCleAgence() == cleAgence)
				return tmp;
		}
		return null;
	}

	public boolean insert() {
		// Cutting at the first comma removes CLE_AGENCE and leaves 20 columns for the 20
		// placeholders; the key comes back from the generated keys in write.
		String fields = getAllFields().substring(getAllFields().indexOf(",") + 1);
		return write("INSERT INTO " + table + " (" + fields + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				Constants.ACTION_TYPE.CREATE);
	}

	public boolean update() {
		// Example: " DES_AGENCE, CLE_INTERNE_AGENCE, ..." becomes " DES_AGENCE=?,
		// CLE_INTERNE_AGENCE=?, ...", and the appended "=?" covers TARGET_CONSUMPTION, which has
		// no trailing comma; the key is bound as parameter 21.
		return write("UPDATE " + table + " SET " + getAllFields().substring(getAllFields().indexOf(",") + 1).replace(",", "=?,")
				+ "=? WHERE CLE_AGENCE=?", Constants.ACTION_TYPE.UPDATE);
	}

	private boolean write(String sql, Constants.ACTION_TYPE action) {
		boolean toReturn = false;
		try {
			// Generated keys are requested for both actions but read only on CREATE.
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setObject(1, description, Types.VARCHAR);
			statement.setObject(2, cleInterneAgence, Types.VARCHAR);
			statement.setObject(3, regionId, Types.INTEGER);
			statement.setObject(4, adresse, Types.VARCHAR);
			statement.setObject(5, codePostal, Types.VARCHAR);
			statement.setObject(6, ville, Types.VARCHAR);
			statement.setObject(7, clePays, Types.INTEGER);
			statement.setObject(8, tel1, Types.VARCHAR);
			statement.setObject(9, tel2, Types.VARCHAR);
			statement.setObject(10, fax, Types.VARCHAR);
			statement.setObject(11, email, Types.VARCHAR);
			statement.setObject(12, getDateToSGBD(dateDebut), Types.VARCHAR);
			statement.setObject(13, getDateToSGBD(dateFin), Types.VARCHAR);
			statement.setObject(14, cleTailleAgence, Types.INTEGER);
			statement.setObject(15, cleTypeAgence, Types.INTEGER);
			// The boolean is written as 1 or 0.
			statement.setObject(16, satWork ? 1 : 0, Types.INTEGER);
			statement.setObject(17, defaultCalendarId, Types.INTEGER);
			statement.setObject(18, latitude, Types.FLOAT);
			statement.setObject(19, longitude, Types.FLOAT);
			statement.setObject(20, targetConsumption, Types.FLOAT);
			if (action == Constants.ACTION_TYPE.UPDATE)
				statement.setObject(21, cleAgence, Types.INTEGER);
			statement.executeUpdate();
			// Storing the new key in cleAgence lets later update calls and the tracking header
			// refer to the inserted row.
			if (action == Constants.ACTION_TYPE.CREATE) {
				ResultSet rs = statement.getGeneratedKeys();
				if (rs.next())
					cleAgence = rs.getInt(1);
				rs.close();
			}
			toReturn = true;
			// The event is fired only after the statement succeeded, telling listeners the table
			// and action.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, action));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("#Agence.write()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Change text of the current compareAndUpdate call: reset to the header at the start, one line
	 * added per changed field, then read by saveChanges.
	 */
	private String tracer = null;

	private String trace(String key, Object old, Object value) {
		// Values are compared as strings with null read as "", so null and "" count as equal, and
		// the returned string becomes the new field value, so a null text argument is stored as
		// "". Example: clePays 33 to 34 adds the translated country label followed by '33' =>
		// '34'.
		String before = old == null ? "" : old.toString(), after = value == null ? "" : value.toString();
		if (!before.equals(after))
			tracer += LanguageTranslator.getString(key) + " '" + before + "' => '" + after + "'\n";
		return after;
	}

	private String getHeader() {
		// Built before any value changes, so the header names the old description.
		return LanguageTranslator.getString("generics.agency") + " n° " + cleAgence + " (" + description + ") \n";
	}

	/**
	 * Enregistre les changements tracés, ou ne fait rien s'il n'y en a pas
	 */
	private boolean saveChanges(String header) {
		// tracer still equal to the header means trace found no difference: nothing is written and
		// the call counts as a success.
		if (tracer.equals(header)) {
			TimsLogger.debug("#Agence.compareAndUpdate# no changes");
			return true;
		}
		// update runs before the Tracking insert, so a failed update leaves no trail, though this
		// object already holds the new values.
		if (!update())
			return false;
		new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
		return true;
	}

	/**
	 * Met à jour l'agence avec les valeurs données ; les changements sont tracés
	 */
	public boolean compareAndUpdate(String description, String cleInterneAgence, String adresse, String codePostal,
			String ville, int clePays, String tel1, String tel2, String fax, String email, String dateDebut,
			String dateFin, int cleTailleAgence, int cleTypeAgence, int regionId, boolean satWork, int defaultCalendarId) {
		String header = getHeader();
		tracer = header;
		this.description = trace("generics.name", this.description, description);
		this.cleInterneAgence = trace("generics.code", this.cleInterneAgence, cleInterneAgence);
		this.adresse = trace("generics.address", this.adresse, adresse);
		this.codePostal = trace("generics.cp", this.codePostal, codePostal);
		this.ville = trace("generics.city", this.ville, ville);
		// Numbers and booleans round-trip through trace's string result, for example 34 to "34"
		// back to 34, or true to "true" back to true, so the stored value equals the argument.
		this.clePays = Integer.parseInt(trace("generics.country", this.clePays, clePays));
		this.tel1 = trace("generics.phone", this.tel1, tel1);
		this.tel2 = trace("generics.mobile", this.tel2, tel2);
		this.fax = trace("generics.fax", this.fax, fax);
		this.email = trace("generics.mail", this.email, email);
		this.dateDebut = trace("generics.beginDate", this.dateDebut, dateDebut);
		this.dateFin = trace("generics.endDate", this.dateFin, dateFin);
		this.cleTailleAgence = Integer.parseInt(trace("agency.size.title", this.cleTailleAgence, cleTailleAgence));
		this.cleTypeAgence = Integer.parseInt(trace("agency.type.title", this.cleTypeAgence, cleTypeAgence));
		this.regionId = Integer.parseInt(trace("generics.region", this.regionId, regionId));
		this.satWork = Boolean.parseBoolean(trace("generics.saturday", this.satWork, satWork));
		this.defaultCalendarId = Integer.parseInt(trace("generics.calendar", this.defaultCalendarId, defaultCalendarId));
		return saveChanges(header);
	}

	/**
	 * Met à jour l'objectif de consommation de l'agence
	 */
	public boolean compareAndUpdateConsumption(float targetConsumption) {
		String header = getHeader();
		tracer = header;
		// Float.toString and parseFloat round-trip exactly, so the stored target equals the
		// argument.
		this.targetConsumption = Float.parseFloat(trace("consumption.target", this.targetConsumption, targetConsumption));
		return saveChanges(header);
	}

	public int getCleAgence() {
		return cleAgence;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCleInterneAgence() {
		return cleInterneAgence;
	}

	public void setCleInterneAgence(String cleInterneAgence) {
		this.cleInterneAgence = cleInterneAgence;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public String getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(String codePostal) {
		this.codePostal = codePostal;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public int getClePays() {
		return clePays;
	}

	public void setClePays(int clePays) {
		this.clePays = clePays;
	}

	public String getTel1() {
		return tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDateDebut() {
		return dateDebut;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public String getDateFin() {
		return dateFin;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	public int getCleTailleAgence() {
		return cleTailleAgence;
	}

	public void setCleTailleAgence(int cleTailleAgence) {
		this.cleTailleAgence = cleTailleAgence;
	}

	public int getCleTypeAgence() {
		return cleTypeAgence;
	}

	public void setCleTypeAgence(int cleTypeAgence) {
		this.cleTypeAgence = cleTypeAgence;
	}

	public boolean isSatWork() {
		return satWork;
	}

	public void setSatWork(boolean satWork) {
		this.satWork = satWork;
	}

	public int getDefaultCalendarId() {
		return defaultCalendarId;
	}

	public void setDefaultCalendarId(int defaultCalendarId) {
		this.defaultCalendarId = defaultCalendarId;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	/**
	 * No setter exists: only genericLoad and compareAndUpdateConsumption assign this value, the
	 * latter saving and tracking it.
	 */
	public float getTargetConsumption() {
		return targetConsumption;
	}
}
