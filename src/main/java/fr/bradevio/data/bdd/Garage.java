/*
 * Maps a garage row to an object and back. genericLoad and read fill the fields from a query, and
 * setValues binds them in column order for both insert and updateValue. compareAndUpdate applies
 * edited values, chooses insert or update from whether id is still 0, and records a Tracking entry
 * listing each change. Static loadList fetches active or archived garages, optionally for one
 * agency, while getList caches the active garages of every agency until setList replaces or clears
 * the cache; get searches only that cache.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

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
import transpo.system.util.Fonctions;

/**
 * Garage où sont réparés les véhicules accidentés (table GARAGE), rattaché à une agence, avec la
 * liste en cache des garages actifs.
 */
public class Garage extends MainElement {

	/**
	 * Unqualified, so it resolves against the connection's current database, unlike the DEV_
	 * tables that carry the main-base prefix.
	 */
	public static final String table = "GARAGE";

	/**
	 * Static cache behind getList; null means the next getList reloads it.
	 */
	private static Vector<Garage> list = null;

	private int id = 0;
	private int agencyId = 0;
	private String name = null;
	private String code = null;
	private String contact = null;
	private String address = null;
	private String city = null;
	private String postalCode = null;
	private String phone = null;
	private String fax = null;
	private boolean archived = false;

	public Garage() {
	}

	public Garage(int id, int agencyId, String name, String code, String contact, String address, String city,
			String postalCode, String phone, String fax, boolean archived) {
		this.id = id;
		this.agencyId = agencyId;
		this.name = name;
		this.code = code;
		this.contact = contact;
		this.address = address;
		this.city = city;
		this.postalCode = postalCode;
		this.phone = phone;
		this.fax = fax;
		this.archived = archived;
	}

	/**
	 * Le nom est affiché dans les listes ; DialogGarage resélectionne le garage courant par ce texte.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns true if a row with this code exists, in which case every field is overwritten from
	 * it.
	 */
	public boolean loadByCode(String code) {
		return genericLoad("SELECT " + getAllFields() + " FROM " + table + " WHERE CODE=?", code);
	}

	public boolean loadById(int cle) {
		return genericLoad("SELECT " + getAllFields() + " FROM " + table + " WHERE ID=?", cle);
	}

	/**
	 * Charge la ligne trouvée par la requête (un seul paramètre) ; faux si aucune ligne.
	 */
	private boolean genericLoad(String sql, Object value) {
		// Stays false when no row matches, leaving the fields untouched. If several rows match,
		// each is read in turn and the last one wins.
		boolean toReturn = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getConnection().prepareStatement(sql);
			ps.setObject(1, value);
			rs = ps.executeQuery();
			TimsLogger.debug("#Garage.genericLoad# sql " + sql + " (" + value + ")");
			while (rs.next()) {
				read(rs);
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#Garage.genericLoad() # : " + ex);
		} finally {
			// Closing here releases the result set and statement even when the query threw.
			try {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Column names must match getAllFields. ARCHIVED is read as a boolean, while setValues writes
	 * it as 1 or 0.
	 */
	private void read(ResultSet rs) throws SQLException {
		id = rs.getInt("ID");
		agencyId = rs.getInt("AGENCY_ID");
		name = rs.getString("NAME");
		code = rs.getString("CODE");
		contact = rs.getString("CONTACT");
		address = rs.getString("ADDRESS");
		city = rs.getString("CITY");
		postalCode = rs.getString("POSTAL_CODE");
		phone = rs.getString("PHONE");
		fax = rs.getString("FAX");
		archived = rs.getBoolean("ARCHIVED");
	}

	/**
	 * Insère le garage ; la clé générée est relue dans id.
	 */
	public boolean insert() {
		boolean toReturn = false;
		// Cutting everything up to the first comma removes ID so the database generates it. That
		// leaves the ten columns AGENCY_ID through ARCHIVED, matching the ten placeholders that
		// setValues fills.
		String sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?)";
		TimsLogger.debug("#Garage.insert()");
		try {
			// Uses the inherited statement field that setValues binds. Reading the generated key
			// into id makes a later compareAndUpdate update this row rather than insert again.
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			setValues();
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) id = keys.getInt(1);
			keys.close();
			statement.close();
			// Listeners are notified only after the insert succeeded. On failure the method
			// returns false and id keeps its old value.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	public boolean updateValue() {
		boolean toReturn = false;
		// Parameters 1 to 10 come from setValues in this same column order, so ID is the eleventh.
		String sql = "UPDATE " + table + " SET AGENCY_ID=?, NAME=?, CODE=?, CONTACT=?, ADDRESS=?, CITY=?, POSTAL_CODE=?,"
				+ " PHONE=?, FAX=?, ARCHIVED=? WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			setValues();
			statement.setObject(11, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Shared by insert and updateValue, so the order here must match both statements. archived is
	 * sent as 1 or 0.
	 */
	private void setValues() throws SQLException {
		statement.setObject(1, agencyId, Types.INTEGER);
		statement.setObject(2, name, Types.VARCHAR);
		statement.setObject(3, code, Types.VARCHAR);
		statement.setObject(4, contact, Types.VARCHAR);
		statement.setObject(5, address, Types.VARCHAR);
		statement.setObject(6, city, Types.VARCHAR);
		statement.setObject(7, postalCode, Types.VARCHAR);
		statement.setObject(8, phone, Types.VARCHAR);
		statement.setObject(9, fax, Types.VARCHAR);
		statement.setObject(10, archived ? 1 : 0, Types.INTEGER);
	}

	/**
	 * Applique les valeurs qui diffèrent puis insère (garage nouveau) ou met à jour, avec une
	 * trace ; vrai si rien n'a changé ou si l'écriture a réussi.
	 */
	public boolean compareAndUpdate(int agencyId, String name, String code, String contact, String address, String city,
			String postalCode, String phone, String fax, boolean archive) {
		// Built before any field changes, so it shows the old name. Comparing tracer with it later
		// tells whether any change line was added.
		String header = LanguageTranslator.getString("generics.garage") + " n° " + id + " (" + getName() + ") \n";
		String tracer = header;
		if (agencyId != this.agencyId) {
			tracer += LanguageTranslator.getString("generics.agency") + " '" + this.agencyId + "' => '" + agencyId + "'\n";
			this.agencyId = agencyId;
		}
		// Fonctions.fieldChange decides what counts as a change for text fields. Each change is
		// logged as old => new before the field is overwritten.
		if (Fonctions.fieldChange(name, this.name)) {
			tracer += LanguageTranslator.getString("generics.name") + " '" + this.name + "' => '" + name + "'\n";
			this.name = name;
		}
		if (Fonctions.fieldChange(code, this.code)) {
			tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
			this.code = code;
		}
		if (Fonctions.fieldChange(contact, this.contact)) {
			tracer += LanguageTranslator.getString("generics.contact") + " '" + this.contact + "' => '" + contact + "'\n";
			this.contact = contact;
		}
		if (Fonctions.fieldChange(address, this.address)) {
			tracer += LanguageTranslator.getString("generics.address") + " '" + this.address + "' => '" + address + "'\n";
			this.address = address;
		}
		if (Fonctions.fieldChange(city, this.city)) {
			tracer += LanguageTranslator.getString("generics.city") + " '" + this.city + "' => '" + city + "'\n";
			this.city = city;
		}
		if (Fonctions.fieldChange(postalCode, this.postalCode)) {
			tracer += LanguageTranslator.getString("generics.cp") + " '" + this.postalCode + "' => '" + postalCode + "'\n";
			this.postalCode = postalCode;
		}
		if (Fonctions.fieldChange(phone, this.phone)) {
			tracer += LanguageTranslator.getString("generics.phone") + " '" + this.phone + "' => '" + phone + "'\n";
			this.phone = phone;
		}
		if (Fonctions.fieldChange(fax, this.fax)) {
			tracer += LanguageTranslator.getString("generics.fax") + " '" + this.fax + "' => '" + fax + "'\n";
			this.fax = fax;
		}
		if (archive != this.archived) {
			tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
			this.archived = archive;
		}
		// Nothing differs, so there is no write and no Tracking row, yet the call still reports
		// success.
		if (tracer.equals(header)) {
			TimsLogger.debug("#Garage# no changes");
			return true;
		}
		// création (code 0) pour un garage nouveau, modification (code 2) sinon
		int action = (id == 0) ? 0 : 2;
		// action must be fixed before the write because insert replaces id with the generated key.
		// For example, a new garage has id 0, gets action 0 and is inserted, after which id holds
		// the new key.
		if (id == 0 ? insert() : updateValue()) {
			// Written only after a successful insert or update; its own outcome does not affect
			// the returned value.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, action, new Date(), tracer).insert();
			return true;
		}
		// After a failed write the object keeps the new values even though the row does not.
		return false;
	}

	public int getId() {
		return id;
	}

	public int getAgencyId() {
		return agencyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContact() {
		return contact;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	private static String getAllFields() {
		return "ID, AGENCY_ID, NAME, CODE, CONTACT, ADDRESS, CITY, POSTAL_CODE, PHONE, FAX, ARCHIVED";
	}

	/**
	 * Garages archivés ou actifs, de l'agence donnée (tous pour 0), triés par nom.
	 */
	public static Vector<Garage> loadList(int agencyId, boolean archive) {
		// With agencyId 0 both the agency filter and its parameter are left out, so index 2 is
		// bound only when it exists. For example, loadList(5, true) binds 1, then 5.
		Vector<Garage> liste = new Vector<Garage>();
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = ?"
				+ (agencyId != 0 ? " AND AGENCY_ID = ?" : "") + " ORDER BY NAME";
		try {
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setInt(1, archive ? 1 : 0);
			if (agencyId != 0) stm.setInt(2, agencyId);
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				Garage tmp = new Garage();
				tmp.read(rs);
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("Garage.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		}
		return liste;
	}

	/**
	 * Garages actifs de toutes les agences, en cache jusqu'au prochain setList(null) (écriture dans
	 * la table ou changement de base).
	 */
	public static Vector<Garage> getList() {
		// Caches active garages only, so get cannot find an archived one.
		if (list == null) {
			list = loadList(0, false);
		}
		return list;
	}

	/**
	 * Passing null makes the next getList query the table again.
	 */
	public static void setList(Vector<Garage> aList) {
		list = aList;
	}

	/**
	 * Garage actif du cache ; DBObjectNotFoundException s'il n'y est pas.
	 */
	public static Garage get(int id) throws DBObjectNotFoundException {
		for (Garage tmp : getList()) {
			if (tmp.getId() == id) return tmp;
		}
		throw new DBObjectNotFoundException("Garage " + id);
	}
}
