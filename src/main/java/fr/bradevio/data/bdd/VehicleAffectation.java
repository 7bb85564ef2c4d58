package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * One vehicle affectation row: a name, a code and an archived flag; id 0 means not yet inserted.
 */
public class VehicleAffectation extends MainElement{

	public static final String table = "VEHICLE_AFFECTATION";
	
	/**
	 * Liste des VehicleAffectation pouvant être utilisés.
	 */
	private static Vector<VehicleAffectation> list = null;
	
	/**
	 * L'identifiant en bdd.
	 */
	private int id = 0;
	/**
	 * Le nom.
	 */
	private String name = null;
	/**
	 * Le code.
	 */
	private String code = null;
	/**
	 * Indique si l'affectation est archivée.
	 */
	private boolean archived = false;

	/**
	 * Constructeur par défaut.
	 */
	public VehicleAffectation() {
		super();
	}

	/**
	 * Constructeur pour charger l'objet à partir du résultat d'une requête.
	 * @param id l'identifiant bdd
	 * @param name le nom
	 * @param code le code
	 * @param archive le marqueur d'archivage
	 */
	public VehicleAffectation(int id, String name, String code, boolean archive) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.archived = archive;
	}

	/**
	 * Confronte l'objet et un autre objet.
	 * @param o le deuxième objet
	 * @return un booléen indiquant si les affectations ont le même nom
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof VehicleAffectation) {
			if (name.equals(((VehicleAffectation)o).getName())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Charge une affectation par son nom.
	 * @param designation le nom
	 * @return un booléen indiquant si l'affectation a bien été trouvée
	 */
	public boolean loadByName(String designation) {
		// Names are escaped through addSlashes before being placed between quotes in the SQL text.
		String sql = new StringBuilder().append("SELECT ").append(getAllFields())
								        .append(" FROM ").append(table)
									    .append(" WHERE NAME='")
									    .append(BddTransport.getInstance().addSlashes(designation))
									    .append("'")
									    .toString();
		return genericLoad(sql);
	}

	/**
	 * Charge une affectation par son code.
	 * @param code le code de l'affectation
	 * @return un booléen indiquant si l'affectation a bien été trouvée
	 */
	public boolean loadByCode(String code) {
		String sql = new StringBuilder().append("SELECT ").append(getAllFields())
									    .append(" FROM ").append(table)
									    .append(" WHERE CODE='")
									    .append(BddTransport.getInstance().addSlashes(code))
									    .append("'")
									    .toString();
		return genericLoad(sql);
	}

	/**
	 * Charge une affectation par son identifiant en BDD.
	 * @param cle l'identifiant bdd
	 * @return un booléen indiquant si l'affectation a bien été trouvée
	 */
	public boolean loadById(int cle) {
		String sql = new StringBuilder().append("SELECT ").append(getAllFields())
									    .append(" FROM ").append(table)
									    .append(" WHERE ID=").append(cle)
									    .toString();
		return genericLoad(sql);
	}

	/**
	 * Charge une affectation en fonction d'une requête SQL.
	 * @param sql la requête permettant de retrouver l'affectation
	 * @return un booléen indiquant si l'affectation a bien été trouvée
	 */
	public boolean genericLoad(String sql) {
		// Every returned row overwrites the fields, so with several matches the last one wins;
		// false means no row, and the fields keep their previous values.
		boolean toReturn = false;
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			TimsLogger.debug("#VehicleAffectation.genericLoad#"+" sql "+sql);
			while(rs.next()){
				TimsLogger.debug("#VehicleAffectation.genericLoad#"+" Found id "+rs.getInt("ID"));
				id = rs.getInt("ID");
				name = rs.getString("NAME");
				code = rs.getString("CODE");
				archived = rs.getBoolean("ARCHIVED");
				toReturn = true;
			}
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#VehicleAffectation.genericLoad() # : "+ex);
		} finally {
			try{
				if(statement != null) statement.close();
				if(rs != null) rs.close();
			}catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Sauvegarde les données. Soit par un insert, soit par un update, selon la clé.
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean update(){
		// Rows loaded from the database carry a non-zero ID, so only new objects take the insert
		// path.
		if(id == 0)
			return insert();
		else
			return updateValue();
	}

	/**
	 * Sauvegarde l'affectation en BDD
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean insert () {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#VehicleAffectation.insert()");
		// Under oracle the ID is taken from the GEN_VEHICLE_AFFECTATION sequence; under mysql the
		// first field is cut from the list to give "NAME, CODE, ARCHIVED" and the database assigns
		// the ID.
		if(System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = new StringBuilder().append("INSERT INTO ").append(table).append(" (")
									 .append(getAllFields()).append(")")
									 .append(" VALUES (GEN_")
									 .append(table).append(".nextval,?,?,?)")
									 .toString();
		}
		// Any other SGBDR value leaves sql empty, and preparing it fails inside the SQLException
		// handler.
		if(System.getProperty("SGBDR", "mysql").equals("mysql")){
			sql = new StringBuilder().append("INSERT INTO ").append(table).append(" (")
									 .append(getAllFields().substring(getAllFields().indexOf(",")+1))
									 .append(")")
									 .append(" VALUES (?,?,?)")
									 .toString();
		}
		try {
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2, code, java.sql.Types.VARCHAR);
			// The boolean is sent as an INTEGER so the ARCHIVED column holds 1 or 0, as loadList
			// expects.
			statement.setObject(3, archived, java.sql.Types.INTEGER);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				id = keys.getInt(1);
			}
			keys.close();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			// Success is reported without checking the row count, unlike the USER_WIDGET insert.
			toReturn = true;
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Sauvegarde l'objet en BDD
	 * @return un boolean indiquant si l'apriori s'est bien passé
	 */
	public boolean updateValue(){
		boolean toReturn = false;
		String sql = new StringBuilder().append("UPDATE ").append(table).append(" SET ")
				.append(" NAME=? , CODE=? , ARCHIVED=? ").append(" WHERE ID=?")
				.toString();
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, java.sql.Types.VARCHAR);
			statement.setObject(2, code, java.sql.Types.VARCHAR);
			statement.setObject(3, archived, java.sql.Types.INTEGER);
			statement.setObject(4, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Getter de l'identifiant en BDD.
	 * @return l'identifiant en BDD
	 */
	public int getId() {
		return id;
	}

	/**
	 * Setter de l'identifiant en BDD.
	 * @param id l'identifiant en BDD
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Getter du nom.
	 * @return le nom
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter du nom.
	 * @param name le nom
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getter du code.
	 * @return le code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Setter du code.
	 * @param code le code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Renvoie la liste des champs pour effectuer les requêtes.
	 * @return une chaîne avec les champs à récupérer dans la requête
	 */
	private static String getAllFields() {
		// Field order matters: insert strips everything up to the first comma to drop ID, and the
		// three placeholders follow NAME, CODE, ARCHIVED.
		return "ID, NAME, CODE, ARCHIVED";
	}

	/**
	 * Applies only the fields that differ, builds a readable change log, and saves plus records a
	 * Tracking entry only when something changed; returns true when nothing changed.
	 */
	public boolean compareAndUpdate (int id, String name, String code, boolean archive) {
		// The header uses the id argument but the name before any change.
		String tracer = new StringBuilder().append(LanguageTranslator.getString("generics.affectation")).append(" n° ").append(id).append(" (").append(getName()).append(") \n").toString();
		if (Fonctions.fieldChange(name, this.name)) {
			tracer += new StringBuilder().append(LanguageTranslator.getString("generics.designation")).append(" '").append(this.name).append("' => '").append(name).append("'\n").toString();
			setName(name);
		}
		if (Fonctions.fieldChange(code, this.code)) {
			tracer += new StringBuilder().append(LanguageTranslator.getString("generics.code")).append(" '").append(this.code).append("' => '").append(code).append("'\n").toString();
			setCode(code);
		}
		if (archive != archived) {
			tracer += new StringBuilder().append(LanguageTranslator.getString("generics.archive")).append(" '").append(archived).append("' => '").append(archive).append("'\n").toString();
			setArchived(archive);
		}
		// The header is rebuilt with getName() after setName, so a name change alone already makes
		// it differ; when nothing changed it matches tracer and no save is made.
		if (!tracer.equals(new StringBuilder().append(LanguageTranslator.getString("generics.affectation")).append(" n° ").append(id).append(" (").append(getName()).append(") \n").toString())) {
			if (updateValue()) {
				// The Tracking row is written only after updateValue succeeds, so a failed save
				// leaves no trace entry.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), VehicleAffectation.table, 2, new Date(), tracer).insert();
				return true;
			} else {
				return false;
			}
		} else {
			TimsLogger.debug("#VehicleAffectation# no changes");
			return true;
		}
	}

	public void delete() {
		String sql = new StringBuilder().append("DELETE FROM ").append(table).append(" WHERE ID=?").toString();
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex){
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the archived
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * @param archive the archived to set
	 */
	public void setArchived(boolean archive) {
		this.archived = archive;
	}

	/**
	 * Charge les affectations selon leur état d'archivage, triées par nom.
	 * @param archive true pour les affectations archivées
	 * @return la liste des affectations
	 */
	public static Vector<VehicleAffectation> loadList(boolean archive) {
		// Rows are sorted by NAME; archive true selects ARCHIVED = 1.
		Vector<VehicleAffectation> liste = new Vector<VehicleAffectation>();
		String sql = new StringBuilder().append("SELECT ").append(getAllFields())
									    .append(" FROM ").append(table)
									    .append(" WHERE ARCHIVED = ").append(archive ? "1" : "0")
									    .append(" ORDER BY NAME")
									    .toString();
		// The statement and result set are closed only on the normal path; on an exception they
		// stay open and an empty or partial list is returned.
		try {
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			VehicleAffectation tmp = null;
			while(rs.next()){
				tmp = new VehicleAffectation(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch(Exception ex){
			TimsLogger.warn("VehicleAffectation.loadList()  : "+ex);
			TimsLogger.debug("sql = "+sql);
			ex.printStackTrace();
		}
		return liste;
	}

	/**
	 * Loads non-archived affectations on first call only; setList(null) forces the next call to
	 * reload.
	 */
	public static Vector<VehicleAffectation> getList() {
		if (list == null) {
			list = loadList(false);
		}
		return list;
	}

	public static void setList(Vector<VehicleAffectation> list) {
		VehicleAffectation.list = list;
	}

	/**
	 * Looks only in the cached non-archived list, so an archived id throws
	 * DBObjectNotFoundException even when the row exists.
	 */
	public static VehicleAffectation getObligationType(int idType) throws DBObjectNotFoundException {
		VehicleAffectation tmp = null;
		Iterator iterator = getList().iterator();
		while (iterator.hasNext()) {
			tmp = (VehicleAffectation) iterator.next();
			if (tmp.getId() == idType) {
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("VehicleAffectation");
	}
}
