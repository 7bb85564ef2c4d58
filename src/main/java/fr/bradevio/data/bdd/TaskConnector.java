package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Classe technique des connecteurs
 *
 */
public class TaskConnector extends MainElement {

	/**
	 * table BDD
	 */
	public static String table = "task_connector";

	/**
	 * Liste en cache de tous les connecteurs, chargée au premier appel de getList()
	 */
	public static ArrayList<TaskConnector> list = null;

	private int id = 0;
	private String name = null;
	private String connectorClass = "NONE";
	private int processAvailable = 0;

	/**
	 * Caller supplies the key; 0 means not yet stored, as compareAndUpdate checks.
	 */
	public TaskConnector(
		int cle, String name, String connectorClass, int processAvailable) {
		this.id = cle;
		this.name = name;
		this.connectorClass = connectorClass;
		this.processAvailable = processAvailable;
	}

	/**
	 * Teste d'égalité entre objets
	 * 
	 * @param obj Object objet à comparer
	 * @return boolean résultat du test
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality needs the same ID and name; a null name throws NullPointerException, here and
		// in hashCode.
		if ((obj instanceof TaskConnector)
			&& ((getId() == ((TaskConnector) obj).getId()))
			&& ((getName().equals(((TaskConnector) obj).getName())))) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes on name alone, which is consistent with equals because equal objects share a
		// name.
		return getName().hashCode();
	}

	/**
	 * Insertion de la ligne dans la table BDD Caravane
	 * 
	 * @return boolean résultat du processus de mise à jour
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#TaskConnector.insert()");
		// Oracle takes the ID from the GEN_task_connector sequence; MySQL drops ID from the column
		// list so the database fills it. Any other SGBDR leaves sql empty.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql =
				"INSERT INTO " + table + " (" + getAllFields() + ")"
					+ " VALUES (GEN_" + table + ".nextval,?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql =
				"INSERT INTO "
					+ BddTransport.getBaseDefault(true)
					+ table
					+ " ("
					+ getAllFields().substring(getAllFields().indexOf(",") + 1)
					+ ")"
					+ " VALUES (?,?,?)";
		}

		try {
			statement = this.getConnection().prepareStatement(sql, new String[] { "ID" });
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, connectorClass, Types.VARCHAR);
			statement.setObject(3, new Integer(processAvailable), Types.INTEGER);
			// Returns true once the statement runs, whatever the row count.
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				id = keys.getInt(1);
			}
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(
				new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();

		}
		catch (SQLException ex) {
			ex.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Mise à jour de la ligne dans la table BDD Caravane
	 * 
	 * @return boolean résultat du processus de mise à jour
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql =
			"UPDATE "
				+ BddTransport.getBaseDefault(true)
				+ table
				+ " SET "
				+ " NAME=?"
				+ " ,"
				+ " CONNECTOR_CLASS=?"
				+ " ,"
				+ " PROCESS_AVAILABLE=?"
				+ " WHERE ID=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, connectorClass, Types.VARCHAR);
			statement.setObject(3, new Integer(processAvailable), Types.INTEGER);
			statement.setObject(4, new Integer(id), Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// Success does not check that a row with this ID existed.
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(
				new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();

		}
		catch (SQLException ex) {
			ex.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Applies only changed values, builds a trace text of old => new pairs, and stores plus traces
	 * the connector only if something changed.
	 */
	public boolean compareAndUpdate(
		String name, String taskClass, int processAvailable) {
		// On regarde si le connecteur a été modifié
		String tracer =
			LanguageTranslator.getString("TaskConnector") + " n° " + this.id + " ("
				+ this.getName() + ") \n";

		if (Fonctions.fieldChange(name, this.name)) {
			tracer +=
				LanguageTranslator.getString("generics.designation")
					+ " '"
					+ this.name
					+ "' => '"
					+ name
					+ "'"
					+ "\n";
			this.setName(name);
		}

		if (Fonctions.fieldChange(taskClass, this.connectorClass)) {
			tracer +=
				LanguageTranslator.getString("generics.class")
					+ " '"
					+ this.connectorClass
					+ "' => '"
					+ taskClass
					+ "'"
					+ "\n";
			this.setConnectorClass(taskClass);
		}

		if (processAvailable != this.processAvailable) {
			tracer +=
				LanguageTranslator.getString("generics.processAvailable")
					+ " '"
					+ this.processAvailable
					+ "' => '"
					+ processAvailable
					+ "'"
					+ "\n";
			this.setProcessAvailable(processAvailable);
		}

		int idTraceTruck = 0;
		// Compared with the header rebuilt after the edits, so a name change alters the header
		// too; nothing changed means no write and a true result.
		if (!tracer.equals(
			LanguageTranslator.getString("TaskConnector")
				+ " n° "
				+ this.id
				+ " ("
				+ this.getName()
				+ ") \n")) {
			// ID 0 means a new row: insert and trace with action 0; otherwise update and trace
			// with action 2.
			if (this.id == 0) {
				if (insert()) {
					Tracking trc =
						new Tracking(
							idTraceTruck,
							ConnexionSettings.getInstance().getUserCle(),
							table,
							0,
							new Date(),
							tracer);
					trc.insert();
					return true;
				} else {
					return false;
				}
			} else {
				if (this.updateValue()) {
					Tracking trc =
						new Tracking(
							idTraceTruck,
							ConnexionSettings.getInstance().getUserCle(),
							table,
							2,
							new Date(),
							tracer);
					trc.insert();
					return true;
				} else {
					return false;
				}
			}
		} else {
			TimsLogger.debug("#TaskConnector# no changes");
			return true;
		}
	}

	// Encapsulations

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

	public String getConnectorClass() {
		return connectorClass;
	}

	public void setConnectorClass(String connectorClass) {
		this.connectorClass = connectorClass;
	}

	public int getProcessAvailable() {
		return this.processAvailable;
	}

	public void setProcessAvailable(int processAvailable) {
		this.processAvailable = processAvailable;
	}

	/**
	 * Impression du détail de l'objet dans les logs (action, niveau INFO)
	 */
	public void print() {
		TimsLogger.info("#TaskConnector.print# id = "
			+ id
			+ ", "
			+ "name = "
			+ name
			+ ", "
			+ "taskClass = "
			+ connectorClass);
	}

	/**
	 * Liste des colonnes de la table BDD
	 * 
	 * @return String liste des colonnes
	 */
	private static String getAllFields() {
		return "ID, " + "NAME, " + "CONNECTOR_CLASS, " + "PROCESS_AVAILABLE";
	}

	/**
	 * Renvoie la liste des connecteurs Caravane (pas les activations), chargée
	 * une seule fois puis conservée en cache
	 * 
	 * @return ArrayList<TaskConnector> la liste des connecteurs
	 */
	public static ArrayList<TaskConnector> getList() {
		// Loaded once and cached; later database changes are not seen, and a failed load is not
		// cached so the next call retries.
		if (list == null) {
			ArrayList<TaskConnector> loaded = new ArrayList<TaskConnector>();
			String sql =
				"SELECT "
					+ getAllFields()
					+ " FROM "
					+ BddTransport.getBaseDefault(true)
					+ table;
			Statement stm = null;
			ResultSet rs = null;
			try {
				stm = getConnection().createStatement();
				rs = stm.executeQuery(sql);
				while (rs.next()) {
					loaded.add(
						new TaskConnector(
							rs.getInt("ID"),
							rs.getString("NAME"),
							rs.getString("CONNECTOR_CLASS"),
							rs.getInt("PROCESS_AVAILABLE")));
				}
				list = loaded;
			}
			catch (CommunicationsException ex) {
				BddTransport.getInstance().showTimeout();
			}
			catch (SQLException ex) {
				ex.printStackTrace();
			}
			finally {
				try {
					if (stm != null) {
						stm.close();
					}
					if (rs != null) {
						rs.close();
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return loaded;
		}
		return list;
	}

	/**
	 * Recherche de l'objet correspondant à un identifiant donné
	 * 
	 * @param list ArrayList<TaskConnector> liste des connecteurs
	 * @param taskId int clé recherchée
	 * @return TaskConnector l'objet TaskConnector
	 * @throws DBObjectNotFoundException exception si l'objet n'existe pas dans
	 *             la liste
	 */
	public static TaskConnector find(
		ArrayList<TaskConnector> list, int taskId) throws DBObjectNotFoundException {
		// A null list falls back to the cache; no match throws rather than returning null.
		if (list == null) {
			list = getList();
		}
		TaskConnector tmp;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			tmp = (TaskConnector) iterator.next();
			if (tmp.getId() == taskId) {
				return tmp;
			}
		}
		throw new DBObjectNotFoundException(TaskConnector.class.getName());
	}
}
