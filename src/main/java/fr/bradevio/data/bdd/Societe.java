/*
 * Represents a client company stored in t_societe of the main database, together with the name of
 * that company's own database. loadList reads all companies or those with one name. update chooses
 * insert when cleSociete is 0 and updateValue otherwise; both go through write, which binds the
 * fourteen data columns and, for a creation, reads back the generated key. compareAndUpdate uses
 * trace and the shared tracer field to copy each edited value and note its change, then saves and
 * records a Tracking entry.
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
 * Société cliente : une ligne de t_societe dans la base principale, avec le nom de la base
 * propre à la société (voir BddTransport.changeDB).
 */
public class Societe extends MainElement {

	/**
	 * Every query in this class prefixes it with BddTransport.getBaseDefault(true).
	 */
	public static final String table = "t_societe";

	private int cleSociete = 0;
	private String nomSociete = null;
	private String code = null;
	private String nomBase = null;
	private String phone = null;
	private String fax = null;
	private String mail = null;
	private String address = null;
	private String city = null;
	private String postalCode = null;
	private int country = 0;
	private String directorLastName = null;
	private String directorFirstName = null;
	private String ftpDirectory = null;
	private String userDBPwd = null;

	public Societe(int cleSociete, String nomSociete, String code, String nomBase, String phone, String fax, String mail,
			String address, String city, String postalCode, int country, String directorLastName,
			String directorFirstName, String ftpDirectory, String userDBPwd) {
		super();
		this.cleSociete = cleSociete;
		this.nomSociete = nomSociete;
		this.code = code;
		this.nomBase = nomBase;
		this.phone = phone;
		this.fax = fax;
		this.mail = mail;
		this.address = address;
		this.city = city;
		this.postalCode = postalCode;
		this.country = country;
		this.directorLastName = directorLastName;
		this.directorFirstName = directorFirstName;
		this.ftpDirectory = ftpDirectory;
		this.userDBPwd = userDBPwd;
	}

	/**
	 * Société sans ligne en base (nom et base seulement)
	 */
	public Societe(String nomSociete, String nomBase) {
		// cleSociete 0 marks the company as not stored, so update would insert it.
		this(0, nomSociete, null, nomBase, null, null, null, null, null, null, 0, null, null, null, null);
	}

	public String toString() {
		return nomSociete;
	}

	private static String getAllFields() {
		return "CLE_SOCIETE, COMPANY_NAME, CODE, BASE_NAME, PHONE, FAX, MAIL, ADDRESS, CITY, POSTAL_CODE, COUNTRY_ID,"
				+ " DIRECTOR_LAST_NAME, DIRECTOR_FIRST_NAME, FTP_DIRECTORY, USER_DB_PWD";
	}

	/**
	 * Liste des sociétés, toutes si nomSociete est null, sinon celles de ce nom
	 */
	public static Vector<Societe> loadList(String nomSociete) {
		Vector<Societe> result = new Vector<Societe>();
		// A null name leaves out the WHERE clause and its parameter; otherwise only rows whose
		// COMPANY_NAME equals the name are returned.
		String sql = "SELECT " + getAllFields() + " FROM " + BddTransport.getBaseDefault(true) + table
				+ (nomSociete != null ? " WHERE COMPANY_NAME = ?" : "") + " ORDER BY COMPANY_NAME";
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			if (nomSociete != null)
				stm.setString(1, nomSociete);
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				result.add(new Societe(rs.getInt("CLE_SOCIETE"), rs.getString("COMPANY_NAME"), rs.getString("CODE"),
						rs.getString("BASE_NAME"), rs.getString("PHONE"), rs.getString("FAX"), rs.getString("MAIL"),
						rs.getString("ADDRESS"), rs.getString("CITY"), rs.getString("POSTAL_CODE"), rs.getInt("COUNTRY_ID"),
						rs.getString("DIRECTOR_LAST_NAME"), rs.getString("DIRECTOR_FIRST_NAME"),
						rs.getString("FTP_DIRECTORY"), rs.getString("USER_DB_PWD")));
			}
			// rs is closed only on success, while stm is closed in finally on every path.
			rs.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("#Societe.loadList()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (stm != null)
					stm.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * cleSociete 0 means the company is not stored yet, for example one built with the
	 * two-argument constructor.
	 */
	public boolean update() {
		if (cleSociete == 0)
			return insert();
		else
			return updateValue();
	}

	public boolean insert() {
		// Dropping the text up to the first comma removes CLE_SOCIETE, leaving fourteen columns
		// for the fourteen placeholders.
		String sql = "INSERT INTO " + BddTransport.getBaseDefault(true) + table + " ("
				+ getAllFields().substring(getAllFields().indexOf(",") + 1) + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		return write(sql, Constants.ACTION_TYPE.CREATE);
	}

	public boolean updateValue() {
		String sql = "UPDATE " + BddTransport.getBaseDefault(true) + table + " SET COMPANY_NAME=?, CODE=?, BASE_NAME=?,"
				+ " PHONE=?, FAX=?, MAIL=?, ADDRESS=?, CITY=?, POSTAL_CODE=?, COUNTRY_ID=?, DIRECTOR_LAST_NAME=?,"
				+ " DIRECTOR_FIRST_NAME=?, FTP_DIRECTORY=?, USER_DB_PWD=? WHERE CLE_SOCIETE=?";
		return write(sql, Constants.ACTION_TYPE.UPDATE);
	}

	/**
	 * Both statements list the fourteen data columns in the same order, so parameters 1 to 14 are
	 * shared; only the update adds the key as 15.
	 */
	private boolean write(String sql, Constants.ACTION_TYPE action) {
		boolean toReturn = false;
		try {
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setObject(1, nomSociete, Types.VARCHAR);
			statement.setObject(2, code, Types.VARCHAR);
			statement.setObject(3, nomBase, Types.VARCHAR);
			statement.setObject(4, phone, Types.VARCHAR);
			statement.setObject(5, fax, Types.VARCHAR);
			statement.setObject(6, mail, Types.VARCHAR);
			statement.setObject(7, address, Types.VARCHAR);
			statement.setObject(8, city, Types.VARCHAR);
			statement.setObject(9, postalCode, Types.VARCHAR);
			statement.setObject(10, country, Types.INTEGER);
			statement.setObject(11, directorLastName, Types.VARCHAR);
			statement.setObject(12, directorFirstName, Types.VARCHAR);
			statement.setObject(13, ftpDirectory, Types.VARCHAR);
			statement.setObject(14, userDBPwd, Types.VARCHAR);
			if (action == Constants.ACTION_TYPE.UPDATE)
				statement.setObject(15, cleSociete, Types.INTEGER);
			statement.executeUpdate();
			// Only a creation reads back the key, so a later update targets the new row.
			if (action == Constants.ACTION_TYPE.CREATE) {
				ResultSet rs = statement.getGeneratedKeys();
				if (rs.next())
					cleSociete = rs.getInt(1);
				rs.close();
			}
			toReturn = true;
			// Listeners receive the same action that chose the statement, and only after
			// executeUpdate succeeded.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, action));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("#Societe.write()# sql = " + sql + " => " + ex);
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
	 * Shared between compareAndUpdate and trace. It holds only the current call's changes because
	 * compareAndUpdate first resets it to the header.
	 */
	private String tracer = null;

	private String trace(String key, String old, String value) {
		// null and the empty string count as equal, so an old null against a new empty string adds
		// no line.
		if (!(old == null ? "" : old).equals(value == null ? "" : value))
			tracer += LanguageTranslator.getString(key) + " '" + old + "' => '" + value + "'\n";
		// Returns the new value whether or not it differed, so callers can assign it
		// unconditionally.
		return value;
	}

	/**
	 * Met à jour la société avec les valeurs données ; les changements sont tracés
	 */
	public boolean compareAndUpdate(String nomSociete, String code, String phone, String fax, String mail,
			String address, String city, String postalCode, int country, String directorFirstName,
			String directorLastName) {
		String header = LanguageTranslator.getString("generics.company") + " n° " + cleSociete + " (" + this.nomSociete + ") \n";
		tracer = header;
		// nomBase, ftpDirectory and userDBPwd are not parameters here and keep their current
		// values.
		this.nomSociete = trace("company.name", this.nomSociete, nomSociete);
		this.code = trace("generics.code", this.code, code);
		this.phone = trace("generics.phone", this.phone, phone);
		this.fax = trace("generics.fax", this.fax, fax);
		this.mail = trace("generics.mail", this.mail, mail);
		this.address = trace("generics.address", this.address, address);
		this.city = trace("generics.city", this.city, city);
		this.postalCode = trace("generics.cp", this.postalCode, postalCode);
		// The country goes through trace as text and comes back via parseInt. For example, 33 to
		// 34 logs '33' => '34' and stores 34.
		this.country = Integer.parseInt(trace("generics.country", String.valueOf(this.country), String.valueOf(country)));
		this.directorFirstName = trace("company.directorFirstName", this.directorFirstName, directorFirstName);
		this.directorLastName = trace("company.directorLastName", this.directorLastName, directorLastName);
		// Nothing changed, so there is no write and no Tracking row, but true is returned.
		if (tracer.equals(header)) {
			TimsLogger.debug("#Societe.compareAndUpdate# no changes");
			return true;
		}
		// update inserts when cleSociete is 0; the header built earlier then still shows n° 0.
		if (!update())
			return false;
		// The same action code 2 is tracked whether update inserted or updated.
		new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
		return true;
	}

	public int getCleSociete() {
		return cleSociete;
	}

	public String getNomSociete() {
		return nomSociete;
	}

	public String getCode() {
		return code;
	}

	public String getNomBase() {
		return nomBase;
	}

	public String getPhone() {
		return phone;
	}

	public String getFax() {
		return fax;
	}

	public String getMail() {
		return mail;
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

	public int getCountry() {
		return country;
	}

	public String getDirectorLastName() {
		return directorLastName;
	}

	public String getDirectorFirstName() {
		return directorFirstName;
	}

	public String getFtpDirectory() {
		return ftpDirectory;
	}

	public String getUserDBPwd() {
		return userDBPwd;
	}
}
