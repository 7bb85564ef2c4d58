/*
 * Holds one injured person of an accident and writes it to INJURED. loadList reads an accident's
 * people ordered by id, and a person can be cloned for editing. compareAndUpdate copies the
 * changed values, inserts when id is 0 or updates otherwise, and records a Tracking entry with the
 * changes. insert, updateValue and delete notify BddTransport listeners after a successful write,
 * and delete also writes a Tracking entry.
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
import transpo.system.util.Fonctions;

/**
 * Personne blessée lors d'un accident (table INJURED), salarié de la société ou tiers.
 */
public class Injured extends MainElement implements Cloneable {

	/**
	 * Unqualified, so it resolves against the connection's current database.
	 */
	public static final String table = "INJURED";

	private int id = 0;
	private int accidentId = 0;
	private boolean employee = false;
	private String firstName = null;
	private String lastName = null;
	private String address = null;
	private String city = null;
	private String postalCode = null;
	private String phone = null;

	public Injured() {
	}

	/**
	 * Copie de la ligne, clé comprise, pour l'éditer sans toucher à la liste de l'accident.
	 */
	@Override
	public Object clone() {
		// The fields declared here are all primitives or Strings, so the shallow copy can be
		// edited without changing the original.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable, hence an error rather than a
			// checked exception.
			throw new InternalError(e);
		}
	}

	/**
	 * Insère la personne ; la clé générée est relue dans id, pour qu'une nouvelle sauvegarde mette
	 * à jour la même ligne.
	 */
	public boolean insert() {
		boolean toReturn = false;
		// Removing the text up to the first comma drops ID. That leaves the eight columns
		// ACCIDENT_ID to PHONE for the eight placeholders bound by setValues.
		String sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
				+ " VALUES (?,?,?,?,?,?,?,?)";
		TimsLogger.debug("#Injured.insert()");
		try {
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			setValues();
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) id = keys.getInt(1);
			keys.close();
			statement.close();
			// The create event fires only after the row and its key were read back; any SQL
			// failure skips it and returns false.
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
		// setValues binds parameters 1 to 8 in this column order, so ID comes ninth.
		String sql = "UPDATE " + table + " SET ACCIDENT_ID=?, EMPLOYEE=?, FIRST_NAME=?, LAST_NAME=?, ADDRESS=?, CITY=?,"
				+ " POSTAL_CODE=?, PHONE=? WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			setValues();
			statement.setObject(9, id, Types.INTEGER);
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

	private void setValues() throws SQLException {
		statement.setObject(1, accidentId, Types.INTEGER);
		// employee is stored as 1 or 0, and loadList maps only 1 back to true.
		statement.setObject(2, employee ? 1 : 0, Types.INTEGER);
		statement.setObject(3, firstName, Types.VARCHAR);
		statement.setObject(4, lastName, Types.VARCHAR);
		statement.setObject(5, address, Types.VARCHAR);
		statement.setObject(6, city, Types.VARCHAR);
		statement.setObject(7, postalCode, Types.VARCHAR);
		statement.setObject(8, phone, Types.VARCHAR);
	}

	/**
	 * Applique les valeurs qui diffèrent puis insère (personne nouvelle) ou met à jour, avec une
	 * trace ; vrai si rien n'a changé ou si l'écriture a réussi.
	 */
	public boolean compareAndUpdate(int accidentId, boolean employee, String firstName, String lastName, String address,
			String city, String postalCode, String phone) {
		// Captured before any change, with the old last name. If tracer still equals it at the
		// end, there is nothing to save.
		String header = LanguageTranslator.getString("generics.injuried") + " n° " + id + " (" + this.lastName + ") \n";
		String tracer = header;
		// Changing accidentId moves the person into another accident's list on the next loadList.
		if (accidentId != this.accidentId) {
			tracer += LanguageTranslator.getString("accident") + " '" + this.accidentId + "' => '" + accidentId + "'\n";
			this.accidentId = accidentId;
		}
		if (employee != this.employee) {
			tracer += LanguageTranslator.getString("generics.employee") + " '" + this.employee + "' => '" + employee + "'\n";
			this.employee = employee;
		}
		// Fonctions.fieldChange decides whether a text value differs. The old => new line is
		// appended before the field is replaced.
		if (Fonctions.fieldChange(firstName, this.firstName)) {
			tracer += LanguageTranslator.getString("user.firstName") + " '" + this.firstName + "' => '" + firstName + "'\n";
			this.firstName = firstName;
		}
		if (Fonctions.fieldChange(lastName, this.lastName)) {
			tracer += LanguageTranslator.getString("user.lastName") + " '" + this.lastName + "' => '" + lastName + "'\n";
			this.lastName = lastName;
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
		// No difference found, so nothing is written or tracked, and true is still returned.
		if (tracer.equals(header)) {
			TimsLogger.debug("#Injured# no changes");
			return true;
		}
		// création (code 0) pour une personne nouvelle, modification (code 2) sinon
		int action = (id == 0) ? 0 : 2;
		// action is computed before the write because insert sets id to the generated key. For
		// example, id 0 gives action 0, then insert runs.
		if (id == 0 ? insert() : updateValue()) {
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, action, new Date(), tracer).insert();
			return true;
		}
		return false;
	}

	public boolean delete() {
		boolean toReturn = false;
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// Uses action code 2 and only the id as text. It runs after the delete succeeded and
			// before the delete event; an SQL failure skips both.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(),
					LanguageTranslator.getString("generics.injuried") + " n° " + id).insert();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	public int getId() {
		return id;
	}

	public boolean isEmployee() {
		return employee;
	}

	public void setEmployee(boolean employee) {
		this.employee = employee;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	private static String getAllFields() {
		return "ID, ACCIDENT_ID, EMPLOYEE, FIRST_NAME, LAST_NAME, ADDRESS, CITY, POSTAL_CODE, PHONE";
	}

	/**
	 * Blessés de l'accident donné, dans l'ordre de saisie.
	 */
	public static Vector<Injured> loadList(int accidentId) {
		Vector<Injured> liste = new Vector<Injured>();
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ACCIDENT_ID = ? ORDER BY ID";
		try {
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setInt(1, accidentId);
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				Injured tmp = new Injured();
				tmp.id = rs.getInt("ID");
				tmp.accidentId = rs.getInt("ACCIDENT_ID");
				// Any stored value other than 1 reads as not an employee.
				tmp.employee = rs.getInt("EMPLOYEE") == 1;
				tmp.firstName = rs.getString("FIRST_NAME");
				tmp.lastName = rs.getString("LAST_NAME");
				tmp.address = rs.getString("ADDRESS");
				tmp.city = rs.getString("CITY");
				tmp.postalCode = rs.getString("POSTAL_CODE");
				tmp.phone = rs.getString("PHONE");
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			// Any failure is logged with the query, and the rows read so far are returned.
			TimsLogger.error("#Injured.loadList()#  sql = " + sql + " => " + ex);
		}
		return liste;
	}
}
