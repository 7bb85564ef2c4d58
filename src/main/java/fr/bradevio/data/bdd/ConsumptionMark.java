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
 * Note de consommation d'un conducteur selon un critere d'evaluation <br>
 */
public class ConsumptionMark extends MainElement {

	// nom de la table correspondante dans la base de donnees
	public static final String table = "CONSUMPTION_MARK";
	// id de l'objet de la base de donnees
	private int id = 0;
	// id du conducteur
	private int driverId = 0;
	// id du critere d'evaluation
	private int criteriaId = 0;
	// id de l'evaluation de consommation
	private int consumptionEvalId = 0;

	/**
	 * Constructeur vide
	 *
	 */
	public ConsumptionMark() {
		super();
	}

	/**
	 * Constructeur principal
	 *
	 * @param id
	 * @param driverId
	 * @param criteriaId
	 * @param consumptionEvalId
	 */
	public ConsumptionMark(int id, int driverId, int criteriaId,
			int consumptionEvalId) {
		super();
		this.id = id;
		this.driverId = driverId;
		this.criteriaId = criteriaId;
		this.consumptionEvalId = consumptionEvalId;
	}

	/**
	 * Chargement d'un objet dans la base de donnees par son id
	 *
	 * @param cle
	 *            id de l'objet a charger
	 * @return true si l'objet a ete trouvé, false sinon
	 */
	public boolean loadById(int cle) {
		// The key is concatenated into the SQL text rather than bound; being an int it can only
		// contribute digits and a sign.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID="
				+ cle;
		return genericLoad(sql);
	}

	/**
	 * Methode de chargement generique donnée une requete SQL
	 *
	 * @param sql
	 *            la requete SQL
	 * @return true si un objet a ete charge, false sinon
	 */
	public boolean genericLoad(String sql) {
		boolean toReturn = false;
		java.sql.ResultSet rs = null;
		Statement statement = null;
		try {
			// A plain Statement is used because the whole query arrives as text; callers are
			// responsible for any quoting inside it.
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#genericLoad# sql " + sql);
			// Every row is read and each one overwrites the fields, so when several rows match,
			// the object ends up holding the last one while still returning true.
			while (rs.next()) {
				TimsLogger.debug("genericLoad# Found id "
						+ rs.getInt("ID"));
				id = rs.getInt("ID");
				driverId = rs.getInt("DRIVER_ID");
				criteriaId = rs.getInt("CRITERIA_ID");
				consumptionEvalId = rs.getInt("CONSUMPTION_EVAL_ID");
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("genericLoad()# sql = " + sql + " => "
					+ ex.getMessage());
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * Methode de mise a jour de l'objet dans la base de donnees, redirige vers updateValue() ou insert()
	 * selon le cas
	 *
	 * @return true si l'operation s'est bien passee, false sinon
	 */
	public boolean update() {
		// An id of 0 means the object has never been stored; a mark built with a nonzero id but
		// absent from the table goes to updateValue and changes no row.
		if (id == 0) {
			return insert();
		} else {
			return updateValue();
		}
	}

	/**
	 * Insertion de l'objet dans la base de donnees
	 *
	 * @return true | false
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("insert()");
		try {
			// Only "oracle" and "mysql" are recognised; with any other SGBDR value no statement is
			// prepared and the inherited statement field is used as it stands.
			if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
				sql = "INSERT INTO " + table + " ("
						+ getAllFields() + ")" + " VALUES ("
						+ "GEN_" + table + ".nextval" + ",?,?,?)";
				statement = getConnection().prepareStatement(sql);
			}
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				sql = "INSERT INTO " + table + " ("
						+ getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
						+ " VALUES ("
						+ "?,?,?)";
				statement = getConnection().prepareStatement(sql,
						Statement.RETURN_GENERATED_KEYS);
			}
			// Placeholder order must follow the column list: driver, criteria, evaluation.
			statement.setObject(1, driverId, Types.INTEGER);
			statement.setObject(2, criteriaId, Types.INTEGER);
			statement.setObject(3, consumptionEvalId, Types.INTEGER);
			statement.executeUpdate();

			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				try {
					// Récupère l'ID auto-généré depuis Mysql
					java.sql.ResultSet rs = statement.getGeneratedKeys();
					// Generated keys are only requested on the MySQL path; a failure here is
					// printed and the id stays 0, which hands off to loadId below.
					if (!rs.next()) {
						TimsLogger.warn("#ConsumptionMark.insert# no auto generated key availaible");
					} else {
						TimsLogger.debug("#ConsumptionMark.insert# auto generated key value = "
								+ rs.getInt(1));
						id = rs.getInt(1);
					}
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Fallback for Oracle or a missing generated key: the id is taken as the highest one
			// for this driver, which can be wrong if the same driver gets another insert at the
			// same time.
			if (id == 0) {
				if (loadId()) {
					TimsLogger.debug("#ConsumptionMark.insert# generated key value = " + id);
				} else {
					TimsLogger.warn("#ConsumptionMark.insert# no generated key availaible");
				}
			}

			// The change event and the true result come after the id is resolved, even if no id
			// could be found.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("insert()# sql = " + sql + " => "
					+ ex.getMessage());
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Chargement de l'id de l'objet venant d'etre insere dans la base de donnees
	 *
	 * @return true si la requete s'est executee, false sinon
	 */
	public boolean loadId() {
		boolean retour = false;
		java.sql.ResultSet rs = null;
		// MAX over an empty match yields one row holding SQL NULL, which getInt reads as 0, so id
		// stays 0 while the method still returns true.
		String sql = "SELECT MAX(ID) AS ID FROM " + ConsumptionMark.table
				+ " WHERE DRIVER_ID = ?";
		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, Types.INTEGER);
			rs = statement.executeQuery();
			while (rs.next()) {
				id = rs.getInt("ID");
				TimsLogger
						.debug("#ConsumptionMark.loadId# id found " + rs.getInt("ID"));
			}
			// True means only that the query ran, not that an id was found.
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("loadId()#  sql = " + sql + " => "
					+ ex.getMessage());
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ignored) {
			}
		}

		return retour;
	}

	/**
	 * Mise a jour de l'objet dans la base de donnees
	 *
	 * @return true | false
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET " + " DRIVER_ID=? , CRITERIA_ID=? , CONSUMPTION_EVAL_ID=? "
				+ " WHERE ID=?";
		try {
			// Binds go by position, so the four setObject calls must follow the SET order and then
			// the WHERE id.
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, driverId, Types.INTEGER);
			statement.setObject(2, criteriaId, Types.VARCHAR);
			statement.setObject(3, consumptionEvalId, Types.INTEGER);
			statement.setObject(4, id, Types.INTEGER);
			statement.executeUpdate();
			// The statement is closed only on success; on an exception it is left open.
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("updateValue()# sql = " + sql + " => "
					+ ex.getMessage());
		}
		return toReturn;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return id du critere
	 */
	public int getCriteriaId() {
		return criteriaId;
	}

	/**
	 * @param criteriaId
	 *            the criteriaId to set
	 */
	public void setCriteriaId(int criteriaId) {
		this.criteriaId = criteriaId;
	}

	/**
	 * @return the driverId
	 */
	public int getDriverId() {
		return driverId;
	}

	/**
	 * @param driverId
	 *            the driverId to set
	 */
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	/**
	 * @return the consumptionEvalId
	 */
	public int getConsumptionEvalId() {
		return consumptionEvalId;
	}

	/**
	 * @param consumptionEvalId
	 *            the consumptionEvalId to set
	 */
	public void setConsumptionEvalId(int consumptionEvalId) {
		this.consumptionEvalId = consumptionEvalId;
	}

	private static String getAllFields() {
		return "ID, DRIVER_ID, CRITERIA_ID, CONSUMPTION_EVAL_ID";
	}

	/**
	 * Comparaison des champs modifies avec ceux correspondant dans la base de donnees en vue d'une
	 * mise a jour via l'historique
	 *
	 * @param driverId
	 * @param criteriaId
	 * @param consumptionEvalId
	 * @return true si pas d'erreur, false sinon
	 */
	public boolean compareAndUpdate(int driverId, int criteriaId,
			int consumptionEvalId) {
		// The header line serves as a marker: if nothing is appended below, the trace equals it
		// and no write happens.
		String tracer = LanguageTranslator.getString("consumption.mark") + " n° " + this.id + "\n";

		if (driverId != this.driverId) {
			tracer += LanguageTranslator.getString("generics.driver") + " '" + this.driverId + "' => '"
					+ driverId + "'\n";
			this.setDriverId(driverId);
		}

		if (criteriaId != this.criteriaId) {
			tracer += LanguageTranslator.getString("consumption.evaluation.criteria") + " '" + this.criteriaId
					+ "' => '" + criteriaId + "'\n";
			this.setCriteriaId(criteriaId);
		}
		if (consumptionEvalId != this.consumptionEvalId) {
			tracer += LanguageTranslator.getString("consumption.evaluation") + " '" + this.consumptionEvalId
					+ "' => '" + consumptionEvalId + "'\n";
			this.setConsumptionEvalId(consumptionEvalId);
		}

		// The header is rebuilt with the same id and compared; this holds because nothing above
		// changes this.id.
		if (!tracer.equals(LanguageTranslator.getString("consumption.mark") + " n° " + this.id + "\n")) {
			// A new object is inserted and traced with action code 0; an existing one is updated
			// and traced with code 2.
			if (this.id == 0) {
				if (this.insert()) {
					new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0,
							new Date(), tracer).insert();
					return true;
				} else {
					return false;
				}
			}
			if (updateValue()) {
				// on journalise
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2,
						new Date(), tracer).insert();
				return true;
			}
			return false;
		}
		TimsLogger.debug("compareAndUpdate# no changes");
		// With no differences there is no write at all, and the result is still reported as
		// success.
		return true;
	}

	/**
	 * Suppression de l'objet dans la base de donnees
	 */
	public void delete() {
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Methode de recuperation d'une liste d'objet de la meme famille. Nous ne recuperons que les 
	 * objets correspondant aux filtres donnes en parametres.
	 *
	 * @param criteriaId
	 * @param driverId
	 * @return liste
	 */
	public static Vector<ConsumptionMark> loadList(int criteriaId, int driverId) {
		// applique le filtre donné en paramètre
		String filters = (criteriaId != 0 ? " AND CRITERIA_ID =" + criteriaId : "")
				+ (driverId != 0 ? " AND DRIVER_ID =" + driverId : "");
		return loadList(filters);
	}

	/**
	 * Methode de recuperation d'une liste d'objet de la meme famille. Nous ne recuperons que les 
	 * objets correspondant au filtre donne en parametre.
	 *
	 * @param filters
	 * @return liste
	 */
	public static Vector<ConsumptionMark> loadList(String filters) {
		Vector<ConsumptionMark> liste = new Vector<ConsumptionMark>();
		String sql = "SELECT " + getAllFields() + " FROM " + table
				+ ((filters!=null && !filters.equals("")) ? " WHERE " + filters.substring(4) : "");

		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				ConsumptionMark tmp = new ConsumptionMark(rs.getInt("ID"), rs.getInt("DRIVER_ID"),
						rs.getInt("CRITERIA_ID"), rs.getInt("CONSUMPTION_EVAL_ID"));

				liste.add(tmp);
			}
			// The result set and statement are closed only when the loop completes; on an error
			// the partial list is returned.
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("loadList()# sql = " + sql + " => "
					+ ex.getMessage());
		}
		return liste;
	}

}
