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

public class ClosePayPeriod extends MainElement {

	public static final String table = "CLOSE_PAY_PERIOD";
	public static final int AGENCY_AND_REGION = 0;
	public static final int AGENCY_ONLY = 1;
	public static final int REGION_ONLY = 2;

	// ////////////////
	// VARIABLES //
	// ////////////////
	private int id = 0;
	private int payPeriodId = 0;
	private int agencyId = 0;
	private int userId = 0;
	private int cloture = 0;
	private int exported = 0;
	private Date clotureDate = null;
	private int active = 0;

	// ////////////////
	// CONSTRUCTEURS //
	// ////////////////
	/**
	 * instanciation basique
	 */
	public ClosePayPeriod() {
	}

	/**
	 * instanciation complète
	 * 
	 * @param id
	 *            id dans la base
	 * @param payPeriodId
	 *            id de la période de gestion de la cloture
	 * @param agencyId
	 *            id de l'agence
	 * @param userId
	 *            id de l'user ayant clotué l'agence
	 * @param cloture
	 *            1 si la cloture est effective
	 * @param clotureDate
	 *            jour de la cloture
	 * @param active
	 *            si l'enregistrement est actif
	 */
	public ClosePayPeriod(int id, int payPeriodId, int agencyId, int userId, int cloture, int exported, Date clotureDate, int active) {
		super();
		this.id = id;
		this.payPeriodId = payPeriodId;
		this.agencyId = agencyId;
		this.userId = userId;
		this.cloture = cloture;
		this.exported = exported;
		this.clotureDate = clotureDate;
		this.active = active;
	}

	// ///////////////////////////////
	// ACCES / MISE A JOUR / AFFICHAGE //
	// ///////////////////////////////
	/**
	 * mise à jour de l'enregistrement, insertion ou modification de la ligne
	 */
	public boolean update() {
		affiche();
		// An id of 0 means the row is not yet in the table, so it is inserted; any other id
		// updates the existing row. After insert() the id stays 0, so a second update() inserts
		// again unless the id is set first.
		if (this.id != 0)
			return updateValue();
		else
			return insert();
	}

	public void affiche() {
		TimsLogger.info("#GCD.affiche()# id period " + this.payPeriodId + ", id agency " + this.agencyId + ",  day = " + this.clotureDate);
	}

	public boolean insert() {
		String sql = "";
		try {
			// The SGBDR system property picks the SQL dialect and defaults to "mysql". Oracle
			// takes the id from a sequence, while MySQL lets the table generate it. Any other
			// value leaves the statement unprepared.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO " + table + "(ID, PAY_PERIOD_ID, AGENCY_ID, USER_ID, CLOTURE, EXPORTED, CLOTURE_DATE, ACTIVE) VALUES (GEN_CALENDAR_DAY.nextval,?,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "INSERT INTO " + table + "(PAY_PERIOD_ID, AGENCY_ID, USER_ID, CLOTURE, EXPORTED, CLOTURE_DATE, ACTIVE) VALUES (?,?,?,?,?,?,?)";
				statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			}

			// Parameter indexes follow the column list shared by both dialects. The Oracle id
			// comes from the sequence, not from a placeholder, so index 1 is PAY_PERIOD_ID in
			// both.
			statement.setObject(1, this.payPeriodId, java.sql.Types.INTEGER);
			statement.setObject(2, this.agencyId, java.sql.Types.INTEGER);
			statement.setObject(3, this.userId, java.sql.Types.INTEGER);
			statement.setObject(4, this.cloture, java.sql.Types.INTEGER);
			statement.setObject(5, this.exported, java.sql.Types.INTEGER);
			// clotureDate must be non-null here. java.sql.Date carries only the day, so any time
			// of day does not match a DATE column.
			statement.setDate(6, new java.sql.Date(this.clotureDate.getTime()));
			statement.setObject(7, this.active, java.sql.Types.INTEGER);
			statement.executeUpdate();
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			return false;
		} catch (SQLException e) {
			TimsLogger.error("insert()# sql = " + sql + " => " + e);
			return false;
		} finally {
			try {
				if (this.statement != null)
					this.statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Takes the highest ID for this period and agency, which is the newest row if ids only grow.
	 * When nothing matches, MAX returns one NULL row, getInt reads it as 0, and so id becomes 0.
	 */
	private boolean loadId() {
		String sql = "SELECT MAX(ID) as ID FROM CLOSE_PAY_PERIOD WHERE PAY_PERIOD_ID = ? AND AGENCY_ID = ?";
		boolean retour = false;
		ResultSet rs = null;
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.payPeriodId, java.sql.Types.INTEGER);
			statement.setObject(2, this.agencyId, java.sql.Types.INTEGER);
			rs = statement.executeQuery();
			while (rs.next()) {
				this.id = rs.getInt("ID");
				TimsLogger.debug("#ClosePayPeriod.loadId# id found " + rs.getInt("ID"));
			}
			// Reports success even when no row matched; callers must check the id, not only the
			// return value.
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("loadId()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (this.statement != null)
					this.statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException se) {
			}
		}
		return retour;
	}

	/**
	 * suppression de l'enregistrement de la base
	 */
	public boolean delete() {
		String sql = "DELETE FROM " + table + " WHERE ID= ?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			return false;
		} catch (SQLException ex) {
			TimsLogger.error("delete()# sql = " + sql + " => " + ex);
			return false;
		} finally {
			try {
				if (this.statement != null)
					this.statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * compare chaque champ avec l'objet
	 * 
	 * @param agencyId
	 *            id de l'agence
	 * @param payPeriodId
	 *            id de périod associée
	 * @param userId
	 *            utilisateur ayant initié l'action
	 * @param cloture
	 *            période clotué
	 * @param clotureDate
	 *            jour de la cloture
	 * @param active
	 *            active
	 * @return true si update ok ou pas de modification, false sinon
	 */
	public boolean compareAndUpdate(int agencyId, int payPeriodId, int userId, int cloture, int exported, Date clotureDate, int active) {
		// tracer starts with a header line. Each changed field appends an "old => new" line and is
		// applied at once, so the header in the later check is rebuilt with an id that did not
		// change.
		String tracer = LanguageTranslator.getString("generics.closePayPeriod") + " n° " + this.id + "\n";

		if (agencyId != this.agencyId) {
			tracer += LanguageTranslator.getString("generics.agency") + " '" + this.agencyId + "' => '" + agencyId + "'\n";
			setAgencyId(agencyId);
		}
		if (payPeriodId != this.payPeriodId) {
			tracer += LanguageTranslator.getString("generics.payPeriod") + " '" + this.payPeriodId + "' => '" + payPeriodId + "'\n";
			setPayPeriodId(payPeriodId);
		}
		if (userId != this.userId) {
			tracer += LanguageTranslator.getString("generics.user") + " '" + this.userId + "' => '" + userId + "'\n";
			setUserId(userId);
		}
		if (cloture != this.cloture) {
			tracer += LanguageTranslator.getString("payPeriod.close") + " '" + this.cloture + "' => '" + cloture + "'\n";
			setCloture(cloture);
		}
		if (exported != this.exported) {
			tracer += LanguageTranslator.getString("payPeriod.close") + " '" + this.exported + "' => '" + exported + "'\n";
			setExported(exported);
		}
		if (active != this.active) {
			tracer += LanguageTranslator.getString("generics.active") + " '" + this.active + "' => '" + active + "'\n";
			setActive(active);
		}

		// this.clotureDate must be non-null or this throws. A java.util.Date read back from the
		// database compares by milliseconds, so two equal days with different times still count as
		// a change.
		if (!this.clotureDate.equals(clotureDate)) {
			tracer += LanguageTranslator.getString("generics.date") + " '" + this.clotureDate + "' => '" + clotureDate + "'\n";
			setClotureDate(clotureDate);
		}

		// Anything beyond the header means at least one field changed. Only then is a tracking row
		// written and the record saved; with no change nothing is written and the call returns
		// true.
		if (!tracer.equals(LanguageTranslator.getString("generics.closePayPeriod") + " n° " + this.id + "\n")) {
			// The tracking entry is inserted before updateValue(), so it is kept even if the
			// update later fails.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
			return this.updateValue();
		} else {
			return true;
		}
	}

	/**
	 * mise à jour de l'enregistrement dans la base de données
	 */
	public boolean updateValue() {
		// Every column is rewritten from the object's fields, not only the changed ones, and the
		// row is keyed by id. An id of 0 matches no row, yet the method still returns true.
		String sql = "UPDATE " + table + " SET  PAY_PERIOD_ID = ? , AGENCY_ID = ? , USER_ID = ? ,  CLOTURE = ? , EXPORTED = ? , CLOTURE_DATE = ?, ACTIVE = ? WHERE ID= ?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.payPeriodId, java.sql.Types.INTEGER);
			statement.setObject(2, this.agencyId, java.sql.Types.INTEGER);
			statement.setObject(3, this.userId, java.sql.Types.INTEGER);
			statement.setObject(4, this.cloture, java.sql.Types.INTEGER);
			statement.setObject(5, this.exported, java.sql.Types.INTEGER);
			statement.setDate(6, new java.sql.Date(this.clotureDate.getTime()));
			statement.setObject(7, this.active, java.sql.Types.INTEGER);
			statement.setObject(8, this.id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// Listeners are told of the change only after the statement has run without error;
			// insert() sends no such event.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
			return false;
		} catch (SQLException ex) {
			TimsLogger.error("updateValue()# sql = " + sql + " => " + ex);
			return false;
		} finally {
			try {
				if (this.statement != null)
					this.statement.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	// /////////////////////////
	// GETTERS & SETTERS //
	// /////////////////////////
	/**
	 * @return l'id de la période clotué
	 */
	public int getPayPeriodId() {
		return payPeriodId;
	}

	/**
	 * @param payPeriodId
	 *            the period to set
	 */
	public void setPayPeriodId(int payPeriodId) {
		this.payPeriodId = payPeriodId;
	}

	/**
	 * @return id de l'agence
	 */
	public int getAgencyId() {
		return agencyId;
	}

	/**
	 * @param agencyId
	 *            l' id de l'agence à définir
	 */
	public void setAgencyId(int agencyId) {
		this.agencyId = agencyId;
	}

	/**
	 * @return l'id dans la base
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            l'id dans la base
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return 1 si la période est effectivement cloturé
	 */
	public int getCloture() {
		return cloture;
	}

	/**
	 * @param cloture
	 *            définir cloture à 1, ou 0
	 */
	public void setCloture(int cloture) {
		this.cloture = cloture;
	}

	/**
	 * @return exported
	 */
	public int getExported() {
		return exported;
	}

	/**
	 * @param exported
	 *            1 si les données ont été exportées
	 */
	public void setExported(int exported) {
		this.exported = exported;
	}

	/**
	 * @return user id
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            user ayant cloturé
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return le jour de la cloture (date précise)
	 */
	public Date getClotureDate() {
		return clotureDate;
	}

	/**
	 * @param clotureDate
	 *            jour de la cloture
	 */
	public void setClotureDate(Date clotureDate) {
		this.clotureDate = clotureDate;
	}

	/**
	 * @return active
	 */
	public int getActive() {
		return active;
	}

	/**
	 * @param active
	 *            active
	 */
	public void setActive(int active) {
		this.active = active;
	}

	// ////////////
	// STATIC //
	// ////////////
	/**
	 * charge la liste des objets clotures
	 * 
	 * @param agencyId
	 *            id agence (0 si pas restriction)
	 * @param payPeriodId
	 *            id prériod cloture (0 si pas restriction)
	 * @param begin
	 *            deut de période (null si pas restriction)
	 * @param end
	 *            fin de période (peu importe la valeur si begin = null, si la valeur = null, on considère begin = end)
	 * @return la liste des clôtures trouvées
	 */
	public static Vector<ClosePayPeriod> loadList(int agencyId, int payPeriodId, Date begin, Date end) {
		Vector<ClosePayPeriod> toReturn = new Vector<ClosePayPeriod>();
		ResultSet rs = null;
		String sql = "SELECT " + table + ".ID, PAY_PERIOD_ID, AGENCY_ID, USER_ID, CLOTURE, EXPORTED, CLOTURE_DATE, ACTIVE FROM " + table;
		// The PAY_PERIOD join is added only for date filtering, because BEGIN is a column of
		// PAY_PERIOD. Without a begin date the query reads CLOSE_PAY_PERIOD alone.
		if (begin != null) {
			sql += " JOIN PAY_PERIOD ON PAY_PERIOD_ID = PAY_PERIOD.ID";
		}

		String restriction = "";
		if (agencyId != 0) {
			restriction += " AND AGENCY_ID = ?";
		}
		if (payPeriodId != 0) {
			restriction += " AND PAY_PERIOD_ID = ?";
		}

		if (begin != null) {
			if (end == null)
				restriction += " AND BEGIN = ?";
			else
				restriction += " AND BEGIN BETWEEN ? AND ?";
		}

		if (!restriction.equals("")) {
			// Every fragment in restriction starts with " AND ", so stripping that prefix once
			// turns the first condition into a valid WHERE clause; an empty restriction adds no
			// WHERE at all.
			sql += " WHERE " + restriction.substring(" AND ".length());
		}
		sql += " ORDER BY AGENCY_ID";
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			// Placeholders are bound in the same order the fragments were appended: agency,
			// period, begin, then end. Adding or reordering a filter above must change both places
			// together, or values land on the wrong "?".
			int index = 1;
			if (agencyId != 0) {
				// The ids are bound as VARCHAR even though the columns hold integers, which leaves
				// the comparison to the database's conversion.
				stm.setObject(index, agencyId, Types.VARCHAR);
				index++;
			}
			if (payPeriodId != 0) {
				stm.setObject(index, payPeriodId, Types.VARCHAR);
				index++;
			}
			if (begin != null) {
				stm.setDate(index, new java.sql.Date(begin.getTime()));
				index++;
			}
			// The second date is bound only when both bounds are given, matching "BEGIN BETWEEN ?
			// AND ?"; with end null the single "BEGIN = ?" takes just begin.
			if (begin != null && end != null) {
				stm.setDate(index, new java.sql.Date(end.getTime()));
				index++;
			}

			rs = stm.executeQuery();
			while (rs.next()) {
				toReturn.add(new ClosePayPeriod(rs.getInt("ID"), rs.getInt("PAY_PERIOD_ID"), rs.getInt("AGENCY_ID"), rs.getInt("USER_ID"), rs.getInt("CLOTURE"), rs.getInt("EXPORTED"), rs
						.getDate("CLOTURE_DATE"), rs.getInt("ACTIVE")));
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("loadList()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		TimsLogger.debug("ClosePayPeriod.loadList# agencyId " + agencyId + " payPeriodId " + payPeriodId + " return " + toReturn.size());
		return toReturn;
	}

	/**
	 * charge les enregistrements de clôture non encore exportés
	 * 
	 * @param agencyId
	 *            id de l'agence (0 si pas de restriction)
	 * @param payPeriod
	 *            id de la période (0 si pas de restriction)
	 * @return une vector de ClosePayPeriod
	 */
	public static Vector<ClosePayPeriod> loadTdoExportList(int agencyId, int payPeriod) {
		Vector<ClosePayPeriod> toReturn = new Vector<ClosePayPeriod>();
		ResultSet rs = null;
		// Only rows with EXPORTED=0 are read.
		String sql = "SELECT ID, PAY_PERIOD_ID, AGENCY_ID, USER_ID, CLOTURE, EXPORTED, CLOTURE_DATE, ACTIVE FROM CLOSE_PAY_PERIOD WHERE EXPORTED=0";

		if (agencyId != 0) {
			sql += "  AND AGENCY_ID = ?";
		}
		if (payPeriod != 0) {
			sql += "  AND PAY_PERIOD_ID = ?";
		}

		sql += " ORDER BY AGENCY_ID";
		PreparedStatement stm = null;
		try {
			int paramCounter = 1;
			stm = getConnection().prepareStatement(sql);
			if (agencyId != 0) {
				stm.setObject(paramCounter, agencyId, Types.VARCHAR);
				paramCounter++;
			}
			if (payPeriod != 0) {
				// The counter is not advanced after the last optional parameter, since no later
				// placeholder follows it.
				stm.setObject(paramCounter, payPeriod, Types.VARCHAR);
			}
			rs = stm.executeQuery();
			while (rs.next()) {
				toReturn.add(new ClosePayPeriod(rs.getInt("ID"), rs.getInt("PAY_PERIOD_ID"), rs.getInt("AGENCY_ID"), rs.getInt("USER_ID"), rs.getInt("CLOTURE"), rs.getInt("EXPORTED"), rs
						.getDate("CLOTURE_DATE"), rs.getInt("ACTIVE")));
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("loadList()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * détermine si une agence / jour est cloturé
	 * 
	 * @param agencyId
	 *            id de l'agence
	 * @param date
	 *            jour en question
	 * @return true si cloturé
	 */
	public static boolean isClosed(int agencyId, Date date) {
		boolean toReturn = false;
		ResultSet rs = null;
		// A day is closed when an active closure row for the agency has CLOTURE = 1 and its period
		// contains the date, with both ends included. One such row is enough, even if other
		// matching rows are 0.
		String sql = "SELECT CLOTURE FROM CLOSE_PAY_PERIOD JOIN PAY_PERIOD ON PAY_PERIOD_ID=PAY_PERIOD.ID WHERE ACTIVE = 1 AND AGENCY_ID = ? AND BEGIN <= ? AND END >= ?";
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			stm.setObject(1, agencyId, Types.INTEGER);
			stm.setDate(2, new java.sql.Date(date.getTime()));
			stm.setDate(3, new java.sql.Date(date.getTime()));
			rs = stm.executeQuery();
			// No matching row, or a database error, both give false, so a failure reads as "not
			// closed".
			while (rs.next()) {
				if (rs.getInt("CLOTURE") == 1)
					toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("isClosed()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		TimsLogger.debug("#CPP.isClosed()# date : " + date + " agence : " + agencyId + " => return " + toReturn + " (sql = " + sql + ")");
		return toReturn;
	}

	/**
	 * ajout d'une agence à une période clotué déjà passé
	 * 
	 * @param agencyId
	 *            agency to add
	 * @return false
	 */
	public static boolean addAgency(int agencyId) {
		boolean toReturn = false;
		ResultSet rs = null;
		String sql = "";
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO CLOSE_PAY_PERIOD(ID, PAY_PERIOD_ID, AGENCY_ID,USER_ID, CLOTURE, EXPORTED, CLOTURE_DATE, ACTIVE) " + "SELECT GEN_CALENDAR_DAY.nextval,ID,?,?,1,1,?,1 FROM "
					+ "PAY_PERIOD WHERE END < ?";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO CLOSE_PAY_PERIOD(PAY_PERIOD_ID, AGENCY_ID, USER_ID, CLOTURE, EXPORTED, CLOTURE_DATE, ACTIVE) " + "SELECT ID, ?,?,1,1,?,1 FROM " + "PAY_PERIOD WHERE END < ?";
		}
		PreparedStatement stm = null;
		try {
			stm = getConnection().prepareStatement(sql);
			stm.setObject(1, agencyId, Types.INTEGER);
			stm.setObject(2, ConnexionSettings.getInstance().getUserCle(), Types.INTEGER);
			stm.setDate(3, new java.sql.Date((new Date()).getTime()));
			stm.setDate(4, new java.sql.Date((new Date()).getTime()));
			// Running it twice inserts the same rows again, because this statement checks for no
			// existing closure.
			int ret = stm.executeUpdate();
			if (ret != 0)
				TimsLogger.warn("#CPP.addAgency()# " + ret + " clôtures insérées");
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("addAgency()# sql = " + sql + " => " + ex);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

}
