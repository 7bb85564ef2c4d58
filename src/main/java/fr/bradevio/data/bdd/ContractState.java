package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Classe de traitement des types de contrats <br>
 */

public class ContractState extends MainElement{

	// nom de la table correspondante dans la base de donnees
	public static final String table = BddTransport.getBaseDefault(true) + "CONTRACT_STATE";
	// liste des types de contrats
	private static Vector<ContractState> list = null;

	// id de l'objet de la base de donnees
	private int id = 0;
	// nom du type
	private String name = null;

	/**
	 * Constructeur vide
	 * 
	 */
	public ContractState() {
		super();
	}

	/**
	 * Constructeur permettant la creation rapide d'un objet
	 * 
	 * @param id
	 * @param name
	 */
	public ContractState(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality depends only on the name, so two states with different ids but the same name
		// are equal; calling this on an object whose name is null throws a NullPointerException.
		if(o instanceof ContractState
				&& name.equals(((ContractState)o).getName()))
			return true;
		return false;
	}

	/**
	 * Toujours implemente l'affichage de l'objet Mais suite a l'implementation dans la methode
	 * equals il semble logique que l'on affiche le nom
	 * 
	 * @return getName()
	 */
	@Override
	public String toString() {
		// Returns null when no name has been set.
		return getName();
	}

	/**
	 * Chargement d'un objet dans la base de données à l'aide de son nom
	 * 
	 * @param designation
	 *            nom de l'objet a charger
	 * @return true si un objet existe dans la base de données avec ce nom, false sinon
	 */
	public boolean loadByName(String designation) {

		// The name is escaped through addSlashes and then quoted directly into the SQL text
		// instead of being bound.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='"
				+ BddTransport.getInstance().addSlashes(designation) + "'";
		return genericLoad(sql);
	}
	
	/**
	 * Chargement d'un objet dans la base de données à l'aide de son code
	 * 
	 * @param code
	 *            code de l'objet a charger
	 * @return true si un objet existe dans la base de données avec ce code, false sinon
	 */
	public boolean loadByCode(String code) {

		// The CODE column appears only in this WHERE clause; getAllFields does not read it, so a
		// load by code fills only the id and the name.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='"
				+ BddTransport.getInstance().addSlashes(code) + "'";
		return genericLoad(sql);
	}

	/**
	 * Chargement d'un objet dans la base de donnees par son id
	 * 
	 * @param cle
	 *            id de l'objet a charger
	 * @return true si l'objet a ete trouvé, false sinon
	 */
	public boolean loadById(int cle) {

		// Being an int, the key can only add digits and a sign to the query.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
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
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#ContractState.genericLoad# sql " + sql);
			// When several rows match, the last one wins.
			while (rs.next()) {
				TimsLogger.debug("#ContractState.genericLoad# Found id " + rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.name = rs.getString("NAME");
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ContractState.genericLoad() # : " + ex);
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
	 * Methode de mise a jour de l'objet dans la base de donnees, redirige vers updateValue() ou insert() selon le cas
	 * 
	 * @return true si l'operation s'est bien passee, false sinon
	 */
	public boolean update() {
		// si id de l'objet = 0 on fait un ajout sinon une modification
		if (this.id == 0) {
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
		TimsLogger.debug("#ContractState.insert()");
		// maintenance de la compatibilité avec oracle ?
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES ("
					+ "GEN_" + table + ".nextval" + ",?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// Keeps only "NAME" for MySQL, where ID is generated; this id is read back after the
			// insert.
			sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
					+ " VALUES (" + "?)";
		}
		try {
			// If SGBDR is neither value, sql stays empty and prepareStatement receives an empty
			// string.
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1, this.name, Types.VARCHAR);
			statement.executeUpdate();
			java.sql.ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				this.id = keys.getInt(1);
			}
			keys.close();
			statement.close();
			// Actualise la liste dans les données de l'application
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Mise a jour de l'objet dans la base de donnees
	 * 
	 * @return true | false
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET " + " NAME=? "
				+ " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// Actualise la liste dans les données de l'application
			
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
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
	 * @return nom du  type
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	private static String getAllFields() {
		return "ID, NAME";
	}

	/**
	 * Comparaison des champs modifies avec ceux correspondant dans la base de donnees en vue
	 * d'une mise a jour via l'historique
	 * 
	 * @param id
	 *            int
	 * @param name
	 *            String
	 * @param code
	 *            String
	 * @param archive
	 *            boolean
	 * @return true si pas d'erreur, false autrement
	 */
	public boolean compareAndUpdate(int id, String name, String code, boolean archive) {
		// The header contains the current name; it is rebuilt after setName, so when the name
		// changes the comparison below sees a new header, and the two strings differ even apart
		// from the appended line.
		String tracer = LanguageTranslator.getString("generics.type") + " n° " + id + " ("
				+ this.getName() + ") \n";
		
		if(Fonctions.fieldChange(name,this.name)) {
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name
					+ "' => '" + name + "'\n";
			this.setName(name);
		}
			
		
		// If the name changed, the rebuilt header uses the new name and so never equals the trace,
		// which always leads to an update; the code, archive and id parameters play no part in the
		// check or in the write.
		if (!tracer.equals(LanguageTranslator.getString("generics.type") + " n° " + id + " ("
				+ this.getName() + ") \n")) {
			
			// Unlike ConsumptionMark, an id of 0 is not routed to insert, so the update matches no
			// row.
			if (updateValue()) {
				// on journalise
				Tracking t = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new java.util.Date(),
						tracer);
				t.insert();
				return true;
			} else {
				return false;
			}
		} else {
			TimsLogger.debug("#ContractState# no changes");
		}

		return true;
	}

	/**
	 * Suppression de l'objet dans la base de donnees
	 */
	public void delete() {
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// Actualise la liste dans les données de l'application
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Methode de recuperation de la liste des objets de la meme famille, tries par nom. L'argument
	 * archive n'est pas utilise.
	 * 
	 * @param archive
	 *            true ou false
	 * @return liste
	 */
	public static Vector<ContractState> loadList(boolean archive) {
		Vector<ContractState> liste = new Vector<ContractState>();
		// The archive argument has no effect; every row is loaded, ordered by name.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " ORDER BY NAME";

		try {
			java.sql.ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				ContractState tmp = new ContractState(rs.getInt("ID"), rs.getString("NAME"));

				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("ContractState.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}
	
	
	/**
	 * Liste des objets, chargee au premier appel
	 * 
	 * @return liste
	 */
	public static Vector<ContractState> getList() {
		// The cache is filled once and never cleared by insert, update or delete here; setList is
		// the only way to replace it.
		if(list == null) {
			// If the load fails, an empty Vector gets cached and is not reloaded on later calls.
			list = loadList(false);
		}
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public static void setList(Vector<ContractState> list) {
		ContractState.list = list;
	}
	
	/**
	 * Charge un objet a partir de son id
	 * 
	 * @param id
	 * @return l'objet trouve dans la liste
	 * @throws DBObjectNotFoundException
	 */
	public static ContractState get(int id) throws DBObjectNotFoundException {
		// The search runs over the cached list, so rows added after the first load are not found
		// until the list is replaced.
		for (ContractState tmp : getList()) {
			if(tmp.getId() == id){
				return tmp;
			}
		}
		
		// Absence is reported by throwing an exception, never by returning null.
		throw new DBObjectNotFoundException("ContractState "+id);
	}

}
