/*
 * Maps rows of the offence_type table to objects and keeps a lazily loaded cache of them for the
 * whole process. getList() fills the static list on first use through loadList(-1),
 * getOffenceType() searches that cache by id, and setList() can replace it. A single object saves
 * itself: update() sends an unsaved object (id 0) to insert() and any other to updateValue(),
 * while compareAndUpdate() writes only when a field really changed. Each successful write fires a
 * BddEvent through BddTransport, and insert() and compareAndUpdate() also store a Tracking entry
 * with a localized text of the change.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class OffenceType extends MainElement {

	public static final int VOYAGEUR = 1;
	public static final int MERCHANDISING = 2;


	public static String table = "offence_type";

	/**
	 * Cache behind getList(); null means not loaded yet, so the next getList() queries the
	 * database.
	 */
	private static Vector<OffenceType> list = null;

	private int id = 0;
	private String name = null;
	/**
	 * Read from the CLASS column by loadList() but written by neither insert() nor updateValue().
	 */
	private String classToLoad = null;
	private int memberState = 0;
	private int companyType = 0;
	/**
	 * Filled for each row from OffencePart.getOffenceTypeList(id) in loadList().
	 */
	private Vector<OffencePart> parts = null;

	public OffenceType() {
		super();
	}

	public OffenceType(int id, String name, String classToLoad, int memberState, int companyType, Vector<OffencePart> parts) {
		super();

		this.id = id;
		this.name = name;
		this.classToLoad = classToLoad;
		this.memberState = memberState;
		this.companyType = companyType;
		this.parts = parts;
	}

	@Override
	public Object clone() {
		// Shallow copy: the clone shares this object's parts Vector, so changing the parts through
		// one object is visible through the other.
		return new OffenceType(id, name, classToLoad, memberState, companyType, parts);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on the id alone, so two unsaved objects (id 0) are equal whatever their
		// other fields hold.
		if (obj != null && obj instanceof OffenceType && ((OffenceType)obj).getId() == id) {
			return true;
		}

		return false;
	}

	/**
	 * Inserts NAME, MEMBER_STATE and COMPANY_TYPE only; CLASS is not written. The generated ID is
	 * read back into id, so a later update() updates that row.
	 */
	public boolean insert() {
		boolean toReturn = false;

		String sql = "";
		// The SGBDR system property picks the SQL dialect and defaults to mysql. Oracle takes the
		// id from the GEN_OFFENCE_TYPE sequence, while MySQL lets the table generate it.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = new StringBuilder("INSERT INTO ").append(table)
					.append(" (ID, NAME, MEMBER_STATE, COMPANY_TYPE)")
					.append(" VALUES (GEN_OFFENCE_TYPE.nextval,?,?,?)")
					.toString();
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = new StringBuilder("INSERT INTO ").append(table)
					.append(" (NAME, MEMBER_STATE, COMPANY_TYPE)")
					.append(" VALUES (?,?,?)")
					.toString();
		}

		try {
			// Naming the ID column here is what makes getGeneratedKeys() below return the new key.
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2, memberState, java.sql.Types.VARCHAR);
			statement.setObject(3, companyType, java.sql.Types.VARCHAR);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				id = keys.getInt(1);
			}
			keys.close();
			statement.close();

			// Set before the tracking entry and event, so the result reflects only the row insert.
			toReturn = true;

			String tracer = new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.offenceType")))
				.append(" (").append(getName()).append(") \n")
				.toString();
			// Tracking entry with action code 0, whose text is the localized type label followed
			// by the name.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer).insert();

			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));

		} catch (CommunicationsException ex) {
			// A lost connection shows the timeout notice and the method returns false; other SQL
			// errors are only printed.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Covers the failure path. Per JDBC, closing a statement that the try block already
			// closed has no effect.
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return toReturn;
	}

	public boolean update() {
		// An id of 0 means the object was never saved, so it is inserted and receives its
		// generated id.
		if (id != 0) {
			return updateValue();
		}
		return insert();
	}

	public boolean compareAndUpdate(String name, int memberState, int companyType) {
		// Header of the change log. Each changed field appends one 'old' => 'new' line, and its
		// setter applies the new value.
		String tracer = new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.offenceType")))
			.append(" n° ").append(id)
			.append(" (").append(getName()).append(") \n").toString();
		if (Fonctions.fieldChange(name, this.name)) {
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name +
				"' => '" + name + "'\n";
			setName(name);
		}

		if (memberState != this.memberState) {
			tracer += LanguageTranslator.getString("generics.memberState") + " '" + this.memberState +
				"' => '" + memberState + "'\n";
			setMemberState(memberState);
		}


		if (companyType != this.companyType) {
			tracer += LanguageTranslator.getString("generics.companyType") + " '" + this.companyType +
				"' => '" + companyType + "'\n";
			setCompanyType(companyType);
		}

		// Rebuilding the header and comparing it shows whether any line was appended. With no
		// changes the strings match, nothing is written and true is returned. Renaming 'A' to 'B'
		// leaves tracer as the '(A)' header plus a designation line, which differs from the
		// rebuilt '(B)' header, so the row is updated.
		if (!tracer.equals(new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.offenceType")))
			.append(" n° ").append(id)
			.append(" (").append(getName()).append(") \n").toString())
		) {
			if (updateValue()) {
				// The tracking entry (action code 2) is written only after the UPDATE succeeded.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
				return true;
			} else {
				return false;
			}
		}

		TimsLogger.debug("#TypeActivite# no changes");
		return true;
	}

	public void affiche() {
		TimsLogger.info("#OffenceType# " + id + ", " + name);
	}


	private boolean updateValue() {
		boolean toReturn = false;

		// Logs the id and name before every update.
		affiche();

		String sql = new StringBuilder("UPDATE ").append(table).append(" SET ")
				.append(" NAME=? ,")
				.append(" MEMBER_STATE=? ,")
				.append(" COMPANY_TYPE=?")
				.append(" WHERE ID=?")
				.toString();

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2, memberState, java.sql.Types.VARCHAR);
			statement.setObject(3, companyType, java.sql.Types.VARCHAR);
			// Only the row whose ID equals this object's id changes; its CLASS column keeps its
			// stored value.
			statement.setObject(4, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();

			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMemberState() {
		return memberState;
	}

	public void setMemberState(int memberState) {
		this.memberState = memberState;
	}

	public int getCompanyType() {
		return companyType;
	}

	public void setCompanyType(int companyType) {
		this.companyType = companyType;
	}

	public String getClassToLoad() {
		return classToLoad;
	}

	public void setClassToLoad(String classToLoad) {
		this.classToLoad = classToLoad;
	}

	public Vector<OffencePart> getParts() {
		return parts;
	}

	public void setParts(Vector<OffencePart> parts) {
		this.parts = parts;
	}

	public static Vector<OffenceType> getList() {

		// Loaded once with memberState -1, which means no member-state filter, though the
		// company-type filter still applies. Later calls return the same Vector until setList()
		// replaces it.
		if (list == null) {
			list = loadList(-1);
		}
		return list;
	}

	public static void setList(Vector<OffenceType> list) {
		TimsLogger.debug("#OffenceType.setList# define a new list");
		OffenceType.list = list;
	}

	public static OffenceType getOffenceType(int offenceTypeId) {
		// Linear search of the cache, which triggers the first load if needed. When no id matches,
		// it logs and returns null.
		Iterator iterator = getList().iterator();
		OffenceType tmp = null;

		while (iterator.hasNext()) {
			tmp = ((OffenceType)(iterator.next()));

			if (tmp.getId() == offenceTypeId) {
				return tmp;
			}
		}

		TimsLogger.debug("#OffenceType.getOffenceType# not found : " + offenceTypeId);

		return null;
	}

	public static Vector<OffenceType> loadList(int memberState) {

		Vector<OffenceType> toReturn = new Vector<OffenceType>();

		// Rows of company type 0 are always included, together with the type from the company.type
		// system property (default 1). With no property set, the filter is COMPANY_TYPE IN (0,1).
		String sql = new StringBuilder("SELECT ID, NAME, CLASS, MEMBER_STATE, COMPANY_TYPE FROM ")
			.append(table)
			.append(" WHERE COMPANY_TYPE IN (0,").append(System.getProperty("company.type", "1")).append(")")
			.toString()
		;
		// -1 turns the member-state filter off; any other value is appended to the SQL as a
		// number.
		if (memberState != -1)
			sql += " AND MEMBER_STATE = " + memberState;

		try {
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);


			while (rs.next()) {
				// Each row runs a separate OffencePart lookup for its parts.
				toReturn.add(new OffenceType(rs.getInt("ID"), rs.getString("NAME"),
						rs.getString("CLASS"), rs.getInt("MEMBER_STATE"), rs.getInt("COMPANY_TYPE"),
						OffencePart.getOffenceTypeList(rs.getInt("ID"))));
			}
		} catch (CommunicationsException ex) {
			// On any failure the rows read so far are returned, possibly as an empty Vector, never
			// null.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#OffenceType.loadList()# " + ex);

			TimsLogger.debug(sql);

			if (Transport.debug >= 1) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}
}
