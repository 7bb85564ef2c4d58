/*
 * Maps one row of the COMPANY_CARD table to a mutable object and reads and writes it through
 * getConnection() and the statement field inherited from MainElement. The SGBDR system property,
 * defaulting to mysql, chooses how insert gets the new ID: an Oracle sequence, or MySQL generated
 * keys, with loadId's MAX(ID) query as a fallback when the id is still 0. insert and
 * compareAndUpdate each write a Tracking row whose text starts with the card's label, id and
 * number. update and delete notify listeners through BddTransport.fireDBChanged. loadList builds a
 * filtered, sorted Vector from the table, and find searches such a Vector in memory by number
 * prefix.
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
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class CompanyCard extends MainElement{

	/**
	 * Table name put into every SQL string here, and also passed as the key for Tracking rows and
	 * BddEvent notifications.
	 */
	private static final String table = "COMPANY_CARD";

	/**
	 * Zero marks a card not yet stored; insert tests for it to decide whether to fall back to
	 * loadId.
	 */
	private int id = 0;
	private int agencyId = 0;
	private String cardNumber = null;
	/**
	 * Initial member state for cards built with the no-argument constructor.
	 */
	private int memberState = 17;
	private Date issueDate = null;
	private Date validityBegin = null;
	private Date expiryDate;
	private String companyName = null;
	private String companyAddress = null;
	private int preferredLanguage = 0;
	/**
	 * Written to the database as the integer 1 or 0, and read back with getBoolean.
	 */
	private boolean archived = false;
	private String owner = null;

	public CompanyCard() {
		super();
	}

	/**
	 * Full constructor used by loadList to build one card per result row, with the dates already
	 * converted to java.util.Date.
	 */
	public CompanyCard(int id, int agencyId, String cardNumber, int memberState, Date issueDate, Date validityBegin, Date expiryDate, String companyName, String companyAddress,
		int preferredLanguage, boolean archived, String owner) {
		super();
		this.id = id;
		this.agencyId = agencyId;
		this.cardNumber = cardNumber;
		this.memberState = memberState;
		this.issueDate = issueDate;
		this.validityBegin = validityBegin;
		this.expiryDate = expiryDate;
		this.companyName = companyName;
		this.companyAddress = companyAddress;
		this.preferredLanguage = preferredLanguage;
		this.archived = archived;
		this.owner = owner;
	}

	// GETTER & SETTER

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *        the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the agencyId
	 */
	public int getAgencyId() {
		return agencyId;
	}

	/**
	 * @param agencyId
	 *        the agencyId to set
	 */
	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}

	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * @param cardNumber
	 *        the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * @return the memberState
	 */
	public int getMemberState() {
		return memberState;
	}

	/**
	 * @param memberState
	 *        the memberState to set
	 */
	public void setMemberState(int memberState) {
		this.memberState = memberState;
	}

	/**
	 * @return the issueDate
	 */
	public Date getIssueDate() {
		return issueDate;
	}

	/**
	 * @param issueDate
	 *        the issueDate to set
	 */
	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	/**
	 * @return the validityBegin
	 */
	public Date getValidityBegin() {
		return validityBegin;
	}

	/**
	 * @param validityBegin
	 *        the validityBegin to set
	 */
	public void setValidityBegin(Date validityBegin) {
		this.validityBegin = validityBegin;
	}

	/**
	 * @return the expiryDate
	 */
	public Date getExpiryDate() {
		return expiryDate;
	}

	/**
	 * @param expiryDate
	 *        the expiryDate to set
	 */
	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @param companyName
	 *        the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * @return the companyAddress
	 */
	public String getCompanyAddress() {
		return companyAddress;
	}

	/**
	 * @param companyAddress
	 *        the companyAddress to set
	 */
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	/**
	 * @return the preferredLanguage
	 */
	public int getPreferredLanguage() {
		return preferredLanguage;
	}

	/**
	 * @param preferredLanguage
	 *        the preferredLanguage to set
	 */
	public void setPreferredLanguage(int preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	/**
	 * @return the archived
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * @param archived
	 *        the archived to set
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner
	 *        the owner to set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Permet d'inserer une nouvelle Company Card
	 * @return boolean - Retourne true en cas d'insertion de la nouvelle company card, false sinon
	 */
	public boolean insert() {
		String sql = "";
		boolean toReturn = false;
		try {
			// On Oracle the ID comes from the GEN_COMPANY_CARD sequence inside the SQL. The eleven
			// placeholders therefore still start at AGENCY_ID, matching the bindings below.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql =
					"INSERT INTO " + table + "(ID, AGENCY_ID, CARD_NUMBER, MEMBER_STATE, ISSUE_DATE, VALIDITY_BEGIN, EXPIRY, COMPANY_NAME, COMPANY_ADDRESS, "
						+ "PREFERRED_LANGUAGE, ARCHIVED, OWNER) VALUES (GEN_" + table + ".nextval,?,?,?,?,?,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}
			// The MySQL form leaves out ID and asks the driver for generated keys, so the id can
			// be read back after executeUpdate.
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql =
					"INSERT INTO " + table + "(AGENCY_ID, CARD_NUMBER, MEMBER_STATE, ISSUE_DATE, VALIDITY_BEGIN, EXPIRY, COMPANY_NAME, COMPANY_ADDRESS, "
						+ "PREFERRED_LANGUAGE, ARCHIVED, OWNER) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}

			// Indexes 1 to 11 follow the column order of both INSERT forms; a column added to one
			// form must be added to the other and bound here.
			statement.setObject(1, agencyId, Types.INTEGER);
			statement.setObject(2, cardNumber, Types.VARCHAR);
			statement.setObject(3, memberState, Types.INTEGER);
			// All three dates must be non-null: a null throws NullPointerException, which neither
			// catch block handles, so insert throws instead of returning false.
			statement.setDate(4, new java.sql.Date(issueDate.getTime()));
			statement.setDate(5, new java.sql.Date(validityBegin.getTime()));
			statement.setDate(6, new java.sql.Date(expiryDate.getTime()));
			statement.setObject(7, companyName, Types.VARCHAR);
			statement.setObject(8, companyAddress, Types.VARCHAR);
			statement.setObject(9, preferredLanguage, Types.INTEGER);
			// The boolean is stored as an INTEGER, true as 1 and false as 0, matching the ARCHIVED
			// = 1/0 filter in loadList.
			statement.setObject(10, archived ? 1 : 0, Types.INTEGER);
			statement.setObject(11, owner, Types.VARCHAR);

			statement.executeUpdate();
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				// Only the first generated key is read; if there is none the id stays as it was
				// and the fallback below may run.
				ResultSet rs = statement.getGeneratedKeys();
				if (!rs.next()) {
					TimsLogger.warn("#CompanyCard.insert# no auto generated key availaible");
				} else {
					TimsLogger.debug("#CompanyCard.insert# auto generated key value = " + rs.getInt(1));
					this.setId(rs.getInt(1));
				}
				rs.close();
			}

			// Reached with id 0 on the Oracle path, or when MySQL returned no key. loadId then
			// takes the largest ID in the table as this card's id.
			if (this.id == 0) {
				if (loadId()) {
					TimsLogger.debug("#CompanyCard.insert# generated key value = " + this.id);
				} else {
					TimsLogger.warn("#CompanyCard.insert# no generated key availaible");
				}
			}

			// Header of the tracking text: translated label, " n°", id and card number. For
			// example, id 42 and number ABC give "<label> n° 42 (ABC) \n".
			String tracer = LanguageTranslator.getString("card.company") + " n\u00b0 " + this.getId() + " (" + this.getCardNumber() + ") \n";
			Tracking toInsertTracker =
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer);
			// Action code 0 is used for this insert trace; compareAndUpdate uses 2.
			toInsertTracker.insert();
			// Set only after the row and the tracking call both completed without SQLException;
			// any caught failure returns false.
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the inherited statement on every path, including after a failed prepare
				// or bind.
				if (statement != null) statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Permet de rechercher l'identifiant de la dernière insertion
	 * @return boolean - Retourne true si la requete a abouti, false sinon
	 */
	public boolean loadId() {
		boolean retour = false;
		ResultSet rs = null;
		// MAX(ID) yields one row. On an empty table it is NULL, getInt returns 0, and the id
		// becomes 0 while the method still returns true.
		String sql = "SELECT MAX(ID) AS ID FROM " + table;
		try {
			Statement statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			while (rs.next()) {
				this.setId(rs.getInt("ID"));
				TimsLogger.debug("#CompanyCard.loadId# id found " + rs.getInt("ID"));
			}
			// True whenever the query ran, whether or not a row was read.
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("loadId()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (statement != null) statement.close();
				if (rs != null) rs.close();
			} catch (SQLException e) {}
		}
		return retour;
	}

	/**
	 * Permet de supprimer la Company Card correspondante
	 * @return boolean - Retourne true en cas de suppression de la company card, false sinon
	 */
	public boolean delete() {
		// Deletes by the current id. With id 0 nothing matches, yet the method still returns true
		// because the affected-row count is not checked.
		String sql = "DELETE FROM " + table + " WHERE ID= ?";
		try {
			// No Tracking row is written for a deletion; only the DELETE event below is fired.
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();

			// Actualisation de la liste
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));

			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null) statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Compare les valeurs données avec celles de la company card, applique les changements et les trace
	 * @return boolean - Retourne false si la mise a jour a echoue, true sinon
	 */
	public boolean compareAndUpdate(String cardNumber, int agencyId, int memberState, Date issueDate, Date validityBegin, Date expiryDate, String companyAddress, String companyName,
		int preferredLanguage, boolean archived, String owner) {

		// Trace header built from the values before any change. The parameter order here puts
		// companyAddress before companyName, unlike the constructor, so callers must pass them in
		// this order.
		String tracer = LanguageTranslator.getString("card.company") + " n\u00b0 " + this.getId() + " (" + this.getCardNumber() + ") \n";
		// Object fields are compared through Fonctions.fieldChange and primitive ones with !=.
		// Each difference appends a line like "<label> 'old' => 'new'" and copies the new value
		// into this object.
		if (Fonctions.fieldChange(cardNumber, this.cardNumber)) {
			tracer += LanguageTranslator.getString("generics.cardNumber") + " '" + this.cardNumber + "' => '" + cardNumber + "'\n";
			this.setCardNumber(cardNumber);
		}

		if (agencyId != this.agencyId) {
			tracer += LanguageTranslator.getString("generics.agency") + " '" + this.agencyId + "' => '" + agencyId + "'\n";
			this.setAgencyId(agencyId);
		}

		if (memberState != this.memberState) {
			tracer += LanguageTranslator.getString("generics.memberState") + " '" + this.memberState + "' => '" + memberState + "'\n";
			this.setMemberState(memberState);
		}

		// Dates enter the trace through Date.toString, so the trace shows full timestamps.
		if (Fonctions.fieldChange(issueDate, this.issueDate)) {
			tracer += LanguageTranslator.getString("generics.delivery") + " '" + this.issueDate + "' => '" + issueDate + "'\n";
			this.setIssueDate(issueDate);
		}

		if (Fonctions.fieldChange(validityBegin, this.validityBegin)) {
			tracer += LanguageTranslator.getString("generics.validityBegin") + " '" + this.validityBegin + "' => '" + validityBegin + "'\n";
			this.setValidityBegin(validityBegin);
		}

		if (Fonctions.fieldChange(expiryDate, this.expiryDate)) {
			tracer += LanguageTranslator.getString("generics.expiry") + " '" + this.expiryDate + "' => '" + expiryDate + "'\n";
			this.setExpiryDate(expiryDate);
		}

		if (Fonctions.fieldChange(companyAddress, this.companyAddress)) {
			tracer += LanguageTranslator.getString("generics.companyAddress") + " '" + this.companyAddress + "' => '" + companyAddress + "'\n";
			this.setCompanyAddress(companyAddress);
		}

		if (Fonctions.fieldChange(companyName, this.companyName)) {
			tracer += LanguageTranslator.getString("generics.companyName") + " '" + this.companyName + "' => '" + companyName + "'\n";
			this.setCompanyName(companyName);
		}

		if (preferredLanguage != this.preferredLanguage) {
			tracer += LanguageTranslator.getString("generics.preferredLanguage") + " '" + this.preferredLanguage + "' => '" + preferredLanguage + "'\n";
			this.setPreferredLanguage(preferredLanguage);
		}

		if (archived != this.archived) {
			tracer += LanguageTranslator.getString("generics.archived") + " '" + this.archived + "' => '" + archived + "'\n";
			this.setArchived(archived);
		}

		if (Fonctions.fieldChange(owner, this.owner)) {
			tracer += LanguageTranslator.getString("generics.owner") + " '" + this.owner + "' => '" + owner + "'\n";
			this.setOwner(owner);
		}

		// The header is rebuilt with the current card number. If nothing changed, tracer still
		// equals that header and no database access happens. If, for example, the number went from
		// A to B, tracer is "<label> n° 5 (A) \n<number label> 'A' => 'B'\n", which differs, so
		// update runs.
		if (!tracer.equals(LanguageTranslator.getString("card.company") + " n\u00b0 " + this.getId() + " (" + this.getCardNumber() + ") \n")) {
			// The in-memory fields are already changed at this point. If update fails, the method
			// returns false, writes no tracking row and leaves the object holding the new values.
			if (this.update()) {
				Tracking toInsertTracker =
					new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer);
				toInsertTracker.insert();
				return true;
			}

			return false;
		}
		TimsLogger.debug("#TypeActivite# no changes");
		// Unchanged input counts as success.
		return true;
	}

	/**
	 * Permet de mettre a jour la company card correspondante
	 * @return boolean - Retourne true en cas de mise a jour de la company card, false sinon
	 */
	public boolean update() {
		// Every column is written, not only the changed ones. The row is selected by the current
		// id, bound as parameter 12.
		String sql =
			"UPDATE " + table + " SET  AGENCY_ID = ? , CARD_NUMBER = ? , MEMBER_STATE = ?, " + " ISSUE_DATE = ? , VALIDITY_BEGIN = ?, EXPIRY = ?, "
				+ " COMPANY_NAME = ? , COMPANY_ADDRESS = ? , PREFERRED_LANGUAGE = ?, " + " ARCHIVED = ?, " + " OWNER = ? " + " WHERE ID= ?";
		try {

			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, agencyId, Types.INTEGER);
			statement.setObject(2, cardNumber, Types.VARCHAR);
			statement.setObject(3, memberState, Types.INTEGER);
			// Same precondition as insert: a null date throws NullPointerException, which is not
			// caught here.
			statement.setDate(4, new java.sql.Date(issueDate.getTime()));
			statement.setDate(5, new java.sql.Date(validityBegin.getTime()));
			statement.setDate(6, new java.sql.Date(expiryDate.getTime()));
			statement.setObject(7, companyName, Types.VARCHAR);
			statement.setObject(8, companyAddress, Types.VARCHAR);
			statement.setObject(9, preferredLanguage, Types.INTEGER);
			statement.setObject(10, archived ? 1 : 0, Types.INTEGER);
			statement.setObject(11, owner, Types.VARCHAR);
			statement.setObject(12, this.id, Types.INTEGER);

			statement.executeUpdate();
			statement.close();

			// Actualisation de la liste
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));

			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null) statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Permet de charger la liste des Company Card
	 * @param agenciesId - Un tableau d'identifiant d'agence
	 * @return Vector<CompanyCard> - Retourne le vecteur contenant la liste des company cards
	 */
	public static Vector<CompanyCard> loadList(int... agenciesId) {
		// The returned Vector is never null; on error it holds the rows read before the failure.
		Vector<CompanyCard> liste = new Vector<CompanyCard>();
		String sql =
			"SELECT ID, AGENCY_ID, CARD_NUMBER, MEMBER_STATE, ISSUE_DATE, VALIDITY_BEGIN, EXPIRY, COMPANY_NAME, COMPANY_ADDRESS, "
				+ "PREFERRED_LANGUAGE, ARCHIVED, OWNER FROM " + table;
		String restriction = "";
		// With no agency ids given, no agency filter is added. Otherwise the ids are joined after
		// a leading comma that substring(1) removes. For example, 3 and 7 give ",3,7", then " AND
		// AGENCY_ID IN (3,7)".
		if (agenciesId.length != 0) {
			String agencies = "";
			for (int agencyId : agenciesId) {
				agencies += "," + agencyId;
			}
			restriction += " AND AGENCY_ID IN (" + agencies.substring(1) + ")";
		}
		// Adds any extra clause that BddTransport.addNewRestriction returns for this table, also
		// prefixed with " AND ".
		String restrict = BddTransport.addNewRestriction(table, true, null, false);
		if (restrict != "") {
			restriction += " AND " + restrict;
		}
		// The static MainFrameTransport.archivage flag selects either archived cards only or
		// active cards only. Because this clause is always added, the WHERE below is always
		// present.
		restriction += " AND ARCHIVED = " + (MainFrameTransport.archivage ? "1" : "0");
		if (restriction != "") {
			// substring(5) removes the leading " AND " (five characters) from the first clause.
			sql += " WHERE " + restriction.substring(5);
		}
		sql += " ORDER BY CARD_NUMBER";

		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			while (rs.next()) {
				// A NULL date column makes getDate return null and getTime throw. The generic
				// Exception handler logs it, and the list is returned holding the rows read so
				// far.
				CompanyCard toAdd =
					new CompanyCard(rs.getInt("ID"), rs.getInt("AGENCY_ID"), rs.getString("CARD_NUMBER"), rs.getInt("MEMBER_STATE"),
						new Date(rs.getDate("ISSUE_DATE").getTime()), new Date(rs.getDate("VALIDITY_BEGIN").getTime()), new Date(rs.getDate("EXPIRY").getTime()),
						rs.getString("COMPANY_NAME"), rs.getString("COMPANY_ADDRESS"), rs.getInt("PREFERRED_LANGUAGE"), rs.getBoolean("ARCHIVED"), rs.getString("OWNER"));
				liste.add(toAdd);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("loadList()# sql = " + sql + " => " + ex);
		}
		return liste;
	}

	/**
	 * Recherche la premiere company card dont les 14 premiers caracteres du numero correspondent
	 * et dont l'etat membre correspond (-1 pour ignorer l'etat membre)
	 */
	public static CompanyCard find(Vector<CompanyCard> ccList, String cardNumber, int memberState) {
		// Returns the first match in Vector order; for lists from loadList that is the lowest
		// CARD_NUMBER. For example, searching "12345678901234XY" matches a stored
		// "12345678901234AB". The searched number must have at least 14 characters, or substring
		// throws StringIndexOutOfBoundsException.
		for (CompanyCard tmp : ccList) {
			if (tmp.getCardNumber() != null && tmp.getCardNumber().length() >= 14 && tmp.getCardNumber().substring(0, 14).equals(cardNumber.substring(0, 14))
				&& ((memberState == -1) || (memberState == tmp.getMemberState()))) return tmp;
		}

		// Null when no card matches, including when the list is empty.
		return null;
	}
}
