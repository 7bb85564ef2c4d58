/*
 * Holds one row of t_utilisateur and reads and writes it through JDBC, choosing MySQL or Oracle
 * SQL from the SGBDR system property, which defaults to mysql. The loaders select getAllFields
 * from a LEFT JOIN with t_restriction, so a user with several restricted agencies comes back as
 * several rows; these are folded into one object whose resAgence collects each nonzero AGENCE_RES.
 * Each write that reaches executeUpdate then notifies BddTransport listeners with a BddEvent for
 * the table. Every method that runs SQL sends a lost connection (CommunicationsException) to
 * BddTransport.showTimeout instead of throwing it. compareAndUpdate applies form values and writes
 * and traces only when something differs, and find searches a static cache that the unfiltered
 * list call fills.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.dao.factory.DAOFactory;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * The class does not declare getConnection or the statement field that insert, updateValue,
 * updatePassword and delete assign, so both come from MainElement; those four methods share that
 * one statement slot.
 */
public class Utilisateur extends MainElement {
  	/**
  	 * The table name is prefixed with BddTransport.getBaseDefault(true) in FROM, INSERT, UPDATE
  	 * and DELETE clauses. It also qualifies columns without that prefix, as in
  	 * t_utilisateur.CLE_AGENCE and in the result label table+".CLE_AGENCE". It is the table name
  	 * carried by every BddEvent and Tracking row.
  	 */
  	public final static String table = "t_utilisateur";
	/**
	 * A value of 0 means the row has no key yet. insert fills it from the generated key or from
	 * loadId; updateValue, updatePassword and delete use it to pick the row; getAlerts refuses to
	 * load while it is 0.
	 */
	private int cleUser = 0;
	private int cleAgence = 0;
	private String nom = null;
	private String prenom = null;
	private String function = null;
	private String adresse = null;
	private String cp = null;
	private String ville = null;
	private String telephone = null;
	private String login = null;
	private String mdp = null;
	private int cleProfil = 0;
	private String societe = null;
	/**
	 * Agency keys read from t_restriction. The list loaders append to this Vector in place after
	 * the user has been copied into the result, which works only because copies share it.
	 */
	private Vector<Integer> resAgence = null;
	private int cleConducteur = 0;
	private String email = null;
	/**
	 * Holds ANCIEN_PASSE split on ';'. insert seeds that column with mdp followed by ';', and
	 * updatePassword prepends each new value, so index 0 holds the newest value.
	 */
	private String[] passe = null;
	/**
	 * Computed in SQL as the date difference between the current date and CHANGEMENT_PASSE (see
	 * getAllFields). No write method in this class sends it back.
	 */
	private int nbJours;
	/**
	 * The three restriction flags default to true. They are stored as 1/0 integers and read back
	 * with getBoolean.
	 */
	private boolean restreintSociete = true;
	private boolean restreintAgence = true;
	private boolean restreintConducteur = true;
	private boolean enable = false;
	private boolean alerted = false;
	/**
	 * updateValue writes this as a full Timestamp, but the loaders read it with getDate. insert
	 * never writes it.
	 */
	private Date lastActivationAction = null;
	/**
	 * No SQL in this class reads or writes this field; only its getter and setter touch it.
	 */
	private String lastVersion = null;
	/**
	 * Filled lazily by getAlerts and kept afterwards; nothing in this class clears it.
	 */
	private ArrayList<AutomaticWarning> alerts = null;

	/**
	 * The constructor every loader uses, with one argument per column. It stores the resAgence
	 * Vector and the passe array as the same references it is given, so callers can keep filling
	 * resAgence afterwards.
	 */
	public Utilisateur(int cleUser, int cleAgence, String nomUtilisateur,
			String prenomUtilisateur, String function, String adresse,
			String cp, String ville, String telephone, String login,
			String mdp, int cleProfil, String nomSociete,
			Vector<Integer> resAgence, int cleConducteur, String email,
			String[] passe, int nbJours, boolean restreintSociete,
			boolean restreintAgence, boolean restreintConducteur,
			boolean enable, boolean alerted, java.util.Date lastActivationAction) {
		super();

		this.cleUser = cleUser;
		this.cleAgence = cleAgence;
		this.nom = nomUtilisateur;
		this.prenom = prenomUtilisateur;
		this.function = function;
		this.adresse = adresse;
		this.cp = cp;
		this.ville = ville;
		this.telephone = telephone;
		this.login = login;
		this.mdp = mdp;
		this.cleProfil = cleProfil;
		this.societe = nomSociete;
		this.resAgence = resAgence;
		this.cleConducteur = cleConducteur;
		this.email = email;
		this.passe = passe;
		this.nbJours = nbJours;
		this.restreintSociete = restreintSociete;
		this.restreintAgence = restreintAgence;
		this.restreintConducteur = restreintConducteur;
		this.enable = enable;
		this.alerted = alerted;
		this.lastActivationAction = lastActivationAction;
	}

	/**
	 * Builds a placeholder administrator: profile 1, the three restrictions off, enabled, an empty
	 * resAgence and cleUser 0 so that it matches no stored row. email, passe and
	 * lastActivationAction stay null.
	 */
	public Utilisateur() {
		super();
		cleUser = 0;
		cleAgence = 0;
		nom = "Admin";
		prenom = "Admin";
		function = "Responsable";
		adresse = "Admin";
		cp = "Admin";
		ville = "Admin";
		telephone = "Admin";
		login = "Administrateur";
		mdp = "Admin";
		cleProfil = 1;
		societe = "AUCUNE";
		resAgence = new Vector<Integer>();
		cleConducteur = 0;
		restreintSociete=false;
		restreintAgence=false;
		restreintConducteur=false;
		nbJours=0;
		enable = true;
	}
	
	/**
	 * A shallow copy: resAgence and passe are shared with toCopy, so agencies added through either
	 * object show in both. The list loaders depend on this. alerts and lastVersion are not copied.
	 */
	public Utilisateur(Utilisateur toCopy) {
		super();
		cleUser = toCopy.getCleUser();
		cleAgence = toCopy.getCleAgence();
		nom = toCopy.getNom();
		prenom = toCopy.getPrenom();
		function = toCopy.getFunction();
		adresse = toCopy.getAdresse();
		cp = toCopy.getCp();
		ville = toCopy.getVille();
		telephone = toCopy.getTelephone();
		login = toCopy.getLogin();
		mdp = toCopy.getMdp();
		cleProfil = toCopy.getCleProfil();
		societe = toCopy.getSociete();
		resAgence = toCopy.getResAgence();
		cleConducteur = toCopy.getCleConducteur();
		email = toCopy.getEmail();
		passe = toCopy.getPasse();
		nbJours = toCopy.getNbJours();
		restreintSociete = toCopy.isRestreintSociete();
		restreintAgence = toCopy.isRestreintAgence();
		restreintConducteur = toCopy.isRestreintConducteur();
		enable = toCopy.isEnable();
		alerted = toCopy.isAlerted();
		lastActivationAction = toCopy.lastActivationAction;
	}
	
	/**
	 * ATTENTION A NE JAMAIS UTILISER LE CLE USER
	 * @param nom
	 * @param prenom
	 * @param cleP
	 * @param nomS
	 * @param cleAgence
	 * @param cleConducteur
	 * @param enable
	 */
	public Utilisateur(String nom, String prenom, int cleP, String nomS,int cleAgence,int cleConducteur, boolean enable) {
		// Leaves cleUser at 0, so updateValue, updatePassword and delete would target key 0 until
		// setCleUser is called. login, mdp and resAgence stay null.
		super();
		this.nom = nom;
		this.prenom = prenom;
		this.cleProfil = cleP;
		this.societe=nomS;
		this.cleAgence=cleAgence;
		this.cleConducteur=cleConducteur;
		this.enable = enable;
	}
	
	/**
	 * ATTENTION A NE JAMAIS UTILISER LE CLE USER
	 * @param nom
	 * @param prenom
	 */
	public Utilisateur(String nom, String prenom) {
		// Only the two name fields are set; every other field keeps its declared default,
		// including cleUser 0 and null login and resAgence.
		super();
		this.nom = nom;
		this.prenom = prenom;

	}

	
	/**
	 * fonction permettant de tester l'égalité des Utilisateurs en comparant les champs login nom prénom uniquement
	 * @param o objet à tester
	 * @return true si ils sont égaux, false sinon
	 */
	public boolean equals(Object o) {
		// Equality uses login, nom and prenom only, so two rows with different keys but the same
		// three values are equal. A null or non-Utilisateur argument fails the instanceof test and
		// gives false. list(Integer[]) and listAdmin group rows with this test.
		if (o instanceof Utilisateur
				&&  this.login.equals(((Utilisateur) o).getLogin())
				&& this.nom.equals(((Utilisateur) o).getNom())
				&& this.prenom.equals(((Utilisateur) o).getPrenom())
				) {
			return true;
		}
		return false;
	}
	/**
	 * Produces "nom prenom (login)"; String.valueOf makes a null nom print as "null" rather than
	 * throw.
	 */
	public String toString(){
		return new StringBuilder(String.valueOf(getNom())).append(" ").append(getPrenom()).append(" (").append(getLogin()).append(")").toString();
	}

	/**
	 * Writes the user to the log. The first line says actif or inactif and adds "depuis le" with
	 * lastActivationAction when it is set. The password appears only as its length.
	 */
	public void afficheUser() {
		TimsLogger.info(new StringBuilder("Affichage de l'utilisateur ").append((enable) ? new StringBuilder("(actif").append((lastActivationAction != null) ? new StringBuilder(" depuis le ").append(lastActivationAction).toString() : "").append(")").toString() : new StringBuilder("(inactif").append((lastActivationAction != null) ? new StringBuilder(" depuis le ").append(lastActivationAction).toString() : "").append(")").toString()).toString());
		TimsLogger.info(new StringBuilder("\t Nom : ").append(getNom()).append("\t Prenom : ").append(getPrenom()).append("\t Clep : ").append(getCleProfil()).append("\t Soci\u00e9t\u00e9 : ").append(getSociete()).append(" +\t Mdp : ").append(getMdp().length()).append("\t Login : ").append(getLogin()).append("\t CleC : ").append(getCleConducteur()).append("\t nbJours : ").append(getNbJours()).append("\t Restreint : ").append(isRestreintAgence()).append(", ")
				.append(isRestreintConducteur()).append(", ").append(isRestreintConducteur()).toString());
		// One count line, then one log line for each restricted agency key.
		TimsLogger.info(new StringBuilder("\t Restriction agence : ").append(getResAgence().size()).append(" agences : ").toString());
		for (int x = 0; x < getResAgence().size(); x++)
			TimsLogger.info(new StringBuilder().append(getResAgence().get(x)).append(" ").toString());
	}

	/**
	 * Creates the row from the current fields. The password goes both to PASSWORD_UTILISATEUR and,
	 * with a trailing ';', to ANCIEN_PASSE. Function, address, city, phone, nbJours and
	 * lastActivationAction are not written here.
	 */
	public void insert() {
		String sql = "";
		// The Oracle statement takes its key from the sequence GEN_T_UTILISATEUR.nextval, so both
		// dialects end up with the same 15 placeholders in the same order and share one binding
		// block. Any SGBDR value other than oracle or mysql leaves sql empty.
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = new StringBuilder("INSERT INTO ").append(BddTransport.getBaseDefault(true)).append(table).append(" (CLE_UTILISATEUR,NOM_UTILISATEUR, PRENOM_UTILISATEUR, LOGIN_UTILISATEUR,")
					.append(" PASSWORD_UTILISATEUR,CLE_PROFIL, CLE_AGENCE, CLE_CHAUFFEUR, NOM_SOCIETE,ANCIEN_PASSE, ENABLE, ALERTED, EMAIL,")
					.append(" RESTRICTION_SOCIETE, RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR)")
					.append(" VALUES (GEN_T_UTILISATEUR.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = new StringBuilder("INSERT INTO ").append(BddTransport.getBaseDefault(true)).append(table).append(" (NOM_UTILISATEUR, PRENOM_UTILISATEUR, LOGIN_UTILISATEUR,")
					.append(" PASSWORD_UTILISATEUR,CLE_PROFIL, CLE_AGENCE, CLE_CHAUFFEUR, NOM_SOCIETE, ANCIEN_PASSE, ENABLE, ALERTED, EMAIL,").append(" RESTRICTION_SOCIETE, RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR)")
					.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
		try {
			// RETURN_GENERATED_KEYS is requested so the MySQL auto-increment key can be read back
			// after the insert.
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			statement.setObject(1, this.nom, Types.VARCHAR);
			statement.setObject(2, this.prenom, Types.VARCHAR);
			statement.setObject(3, this.login, Types.VARCHAR);
			statement.setObject(4, this.mdp, Types.VARCHAR); // password
			statement.setObject(5, this.cleProfil, Types.INTEGER);
			statement.setObject(6, this.cleAgence, Types.VARCHAR);
			statement.setObject(7, this.cleConducteur, Types.VARCHAR);
			statement.setObject(8, this.societe, Types.VARCHAR);
			// The history is seeded as "mdp;". Worked example: with mdp "a" the column holds "a;";
			// after updatePassword with "b" it holds "b;a;", and split(";") drops trailing empty
			// strings to give {"b","a"}.
			statement.setObject(9, this.mdp + ";", Types.VARCHAR);
			// Booleans are stored as 1 or 0 so the loaders can read them back with getBoolean.
			statement.setObject(10, this.enable ? 1 : 0, Types.INTEGER);
			statement.setObject(11, this.alerted ? 1 : 0, Types.INTEGER);
			statement.setObject(12, this.email, Types.VARCHAR);
			statement.setObject(13, this.restreintSociete ? 1 : 0, Types.INTEGER);
			statement.setObject(14, this.restreintAgence ? 1 : 0, Types.INTEGER);
			statement.setObject(15, this.restreintConducteur ? 1 : 0, Types.INTEGER);
			statement.executeUpdate();

			// Generated keys are read only for MySQL. A failure here is printed and swallowed,
			// which leaves cleUser at 0 for the fallback below.
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				try {
					ResultSet rs = statement.getGeneratedKeys();
					if (!rs.next()) {
						TimsLogger.warn("#Utilisateur.insert# no auto generated key availaible");
					}
					else {
						TimsLogger.debug(new StringBuilder("#Utilisateur.insert# auto generated key value = ").append(rs.getInt(1)).toString());
						this.cleUser = rs.getInt(1);
					}

					rs.close();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Fallback for Oracle, or for a MySQL driver that returned no key: loadId takes the
			// highest key among non-archived rows with this login, so it finds the row just
			// inserted as long as keys grow.
			if (cleUser == 0) {
				if (loadId())
					TimsLogger.debug(new StringBuilder("#Utilisateur.insert# generated key value = ").append(this.cleUser).toString());
				else
					TimsLogger.warn("#Utilisateur.insert# no generated key availaible");
			}
			// Reached only after executeUpdate returned. A SQLException skips the event and, like
			// every error here, leaves the caller with no signal.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			// The shared statement is closed on every path, including the error paths.
			try {
				statement.close();
			}
			catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Charge la clé de l'utilisateur à partir de son login.
	 * @return true si la requête a abouti
	 */
	public boolean loadId() {
		// The MAX aggregate always returns exactly one row. When no non-archived row has this
		// login, MAX is NULL and getInt gives 0, so cleUser becomes 0 while the method still
		// returns true. The return value therefore means only that the query ran, and callers
		// should check cleUser.
		boolean retour = false;
		ResultSet rs = null;
		String sql = "SELECT MAX(CLE_UTILISATEUR) AS CLE_USER FROM "+BddTransport.getBaseDefault(true)+table+" WHERE LOGIN_UTILISATEUR = ? AND ARCHIVAGE=0";
		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.login, Types.VARCHAR);
			rs = statement.executeQuery();
			while (rs.next()) {
				this.cleUser = rs.getInt("CLE_USER");
				TimsLogger.debug(new StringBuilder("#Utilisateur.loadId# id found ").append(rs.getInt("CLE_USER")).toString());
			}
			retour = true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex) {
			TimsLogger.error(new StringBuilder("#Utilisateur.loadId()#  sql = ").append(sql).toString());
		}
		finally {
			// Close errors are ignored; this local statement shadows the inherited field, so the
			// field is left untouched.
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			}
			catch (SQLException e) {

			}
		}
		return retour;
	}
	
	
	/**
	 *update d'un utilisateur sans gestion du mot de passe actuel
	 * @return
	 */
	public boolean  updateValue() {
		// Writes every column except the password columns and NB_JOUR, and selects the row by
		// cleUser. It returns true whenever executeUpdate does not throw, even if no row matched.
		// Use updatePassword to persist mdp.
		boolean toReturn=false;
		String sql = new StringBuilder("UPDATE ").append(BddTransport.getBaseDefault(true)).append(table)
				.append(" SET ")
				.append(" NOM_UTILISATEUR=?,")
				.append(" PRENOM_UTILISATEUR=?,")
				.append(" LOGIN_UTILISATEUR=?,")
				.append(" EMAIL=?,")
				.append(" VILLE=?,")
				.append(" ADRESSE=?,")
				.append(" TELEPHONE=?,")
				.append(" CODE_POSTAL=?,")
				.append(" CLE_PROFIL=?,")
				.append(" CLE_AGENCE=?,")
				.append(" CLE_CHAUFFEUR=?,")
				.append(" NOM_SOCIETE=?,")
				.append(" ENABLE=?,")
				.append(" ALERTED=?,")
				.append(" LAST_ACTIVATION_ACTION=?,")
				.append(" RESTRICTION_SOCIETE=?,")
				.append(" RESTRICTION_AGENCE=?,")
				.append(" RESTRICTION_CONDUCTEUR=?")
				.append(" WHERE CLE_UTILISATEUR=?")
				.toString();

		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.nom, Types.VARCHAR);
			statement.setObject(2, this.prenom, Types.VARCHAR);
			statement.setObject(3, this.login, Types.VARCHAR);
			statement.setObject(4, this.email, Types.VARCHAR);
			statement.setObject(5, this.ville, Types.VARCHAR);
			statement.setObject(6, this.adresse, Types.VARCHAR);
			statement.setObject(7, this.telephone, Types.VARCHAR);
			statement.setObject(8, this.cp, Types.VARCHAR);
			statement.setObject(9, this.cleProfil, Types.INTEGER);
			statement.setObject(10, this.cleAgence, Types.INTEGER);
			statement.setObject(11, this.cleConducteur, Types.INTEGER);
			statement.setObject(12, this.societe, Types.VARCHAR);
			statement.setObject(13, this.enable ? 1 : 0, Types.INTEGER);
			statement.setObject(14, this.alerted ? 1 : 0, Types.INTEGER);
			// A null date is sent as SQL NULL and clears the column. Otherwise the full time of
			// day is kept.
			statement.setTimestamp(15, (lastActivationAction != null) ? new Timestamp(lastActivationAction.getTime()) : null);
			statement.setObject(16, this.restreintSociete ? 1 : 0, Types.INTEGER);
			statement.setObject(17, this.restreintAgence ? 1 : 0, Types.INTEGER);
			statement.setObject(18, this.restreintConducteur ? 1 : 0, Types.INTEGER);

			// The WHERE key is bound last, at index 19, after the 18 SET values.
			statement.setObject(19, this.cleUser, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn=true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * UPDATE PASSWORD
	 */
	public void updatePassword() {
		// Persists the current mdp. It sets PASSWORD_UTILISATEUR, stamps CHANGEMENT_PASSE with
		// today so NB_JOUR from getAllFields starts again from 0, and prepends "mdp;" to
		// ANCIEN_PASSE. MySQL uses CONCAT and Oracle uses ||. Call setMdp first; the in-memory
		// passe array is not refreshed.
		String sql = "";
		if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			sql = new StringBuilder("UPDATE ").append(BddTransport.getBaseDefault(true)).append(table).append(" SET ")
					.append(" PASSWORD_UTILISATEUR=? ,").append(" CHANGEMENT_PASSE=? ,")
					.append(" ANCIEN_PASSE=CONCAT(?,';',ANCIEN_PASSE)")
					.append(" WHERE CLE_UTILISATEUR=?").toString();
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = new StringBuilder("UPDATE ").append(BddTransport.getBaseDefault(true)).append(table).append(" SET ")
					.append(" PASSWORD_UTILISATEUR=? ,").append(" CHANGEMENT_PASSE=? ,")
					.append(" ANCIEN_PASSE=?||';'||ANCIEN_PASSE")
					.append(" WHERE CLE_UTILISATEUR=?")
					.toString();
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.mdp, Types.VARCHAR);
			java.util.Date date = new java.util.Date();
			// setDate sends only the date part, so the day count in NB_JOUR is counted in whole
			// days.
			java.sql.Date dateSQL = new java.sql.Date(date.getTime());
			statement.setDate(2, dateSQL);
			statement.setObject(3, this.mdp, Types.VARCHAR);
			statement.setObject(4, this.cleUser, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies each argument that differs into the object and appends a "label 'old' => 'new'" line
	 * per change to tracer. Strings and dates go through Fonctions.fieldChange; primitives are
	 * compared with !=. Setters run before the database write, so the object keeps the new values
	 * even if updateValue fails. It returns true with no SQL when nothing changed; otherwise it
	 * returns the result of updateValue.
	 */
	public boolean compareAndUpdate(String lastName,String firstName,String mail,String companyName,boolean companyRestriction,boolean agencyRestriction,boolean driverRestriction,
			int profilId, int driverId, boolean enable,java.util.Date lastActivationAction, boolean alerted) {
		// The trace header is "<user label> : n° key (nom)" followed by a newline, and it uses nom
		// as it stands before any change is applied.
		String tracer= new StringBuilder(String.valueOf(LanguageTranslator.getString("user")))
		.append(" : n° ").append(this.cleUser)
		.append(" (")
		.append(this.getNom()).append(") \n").toString();
		//check des différences et mis à jour
		if(Fonctions.fieldChange(lastName, this.nom)) {
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("user.lastName"))
			.append(" '").append(this.nom).append("' => '").append(lastName).append("'\n").toString();
			this.setNom(lastName);
		}
		if(Fonctions.fieldChange(firstName, this.prenom))
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("user.firstName"))
			.append(" '").append(this.prenom).append("' => '").append(firstName).append("'\n").toString();
			this.setPrenom(firstName);
		}
		if(Fonctions.fieldChange(mail, this.email))
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.email"))
			.append(" '").append(this.email).append("' => '").append(mail).append("'\n").toString();
			this.setEmail(mail);
		}
		if(Fonctions.fieldChange(companyName, this.societe))
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.company"))
			.append(" '").append(this.societe).append("' => '").append(companyName).append("'\n").toString();
			this.setSociete(companyName);
		}
		if(companyRestriction != this.restreintSociete)
		{
			// The company restriction reuses the generics.company label, so in the trace it
			// differs from a company name change only by its true/false values.
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.company"))
			.append(" '").append(this.restreintSociete).append("' => '").append(companyRestriction).append("'\n").toString();
			this.setRestreintSociete(companyRestriction);
		}
		if(agencyRestriction != this.restreintAgence)
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.agency"))
			.append(" '").append(this.restreintAgence).append("' => '").append(agencyRestriction).append("'\n").toString();
			this.setRestreintAgence(agencyRestriction);
		}
		if(driverRestriction != this.restreintConducteur)
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.driver"))
			.append(" '").append(this.restreintConducteur).append("' => '").append(driverRestriction).append("'\n").toString();
			this.setRestreintConducteur(driverRestriction);
		}
		if(profilId != this.cleProfil)
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.profil"))
			.append(" '").append(this.cleProfil).append("' => '").append(profilId).append("'\n").toString();
			this.setCleProfil(profilId);
		}
		if(driverId != this.cleConducteur)
		{
			// The driver key reuses the generics.driver label of the driver restriction above;
			// here the values are keys, not booleans.
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.driver"))
			.append(" '").append(this.cleConducteur).append("' => '").append(driverId).append("'\n").toString();
			this.setCleConducteur(driverId);
		}
		if(enable != this.enable)
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.enable"))
			.append(" '").append(this.enable).append("' => '").append(enable).append("'\n").toString();
			this.setEnable(enable);
		}
		if(Fonctions.fieldChange(lastActivationAction, this.lastActivationAction))
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("user.lastActivationAction"))
			.append(" '").append(this.lastActivationAction).append("' => '").append(lastActivationAction).append("'\n").toString();
			this.setLastActivationAction(lastActivationAction);
		}
		if(alerted != this.alerted)
		{
			tracer = new StringBuilder(tracer).append(LanguageTranslator.getString("generics.alert"))
			.append(" '").append(this.alerted).append("' => '").append(alerted).append("'\n").toString();
			this.setAlerted(alerted);
		}

		// Change detection rebuilds the header with the current nom. Any appended line, or a
		// renamed nom, makes tracer differ. Example: if only the email changed, tracer has one
		// extra line, so the update and Tracking insert run.
		if (!tracer.equals(new StringBuilder(String.valueOf(LanguageTranslator.getString("user"))).append(" : n° ").append(this.cleUser).append(" (").append(this.getNom()).append(") \n").toString()))
		{

			if(this.updateValue()) {
				// The Tracking row records the connected user's key from ConnexionSettings and the
				// full trace text, and is inserted only after updateValue succeeded.
				new Tracking(0,ConnexionSettings.getInstance().getUserCle(), table, 2, new java.util.Date(), tracer).insert();
				return true;
			}
			return false;
		}
		TimsLogger.info("#TypeActivite# no changes");

		return true;

	}
	
	/**
	 * Sets only the agency and driver restrictions; restreintSociete is left as it was.
	 */
	public void setRestreint(boolean restriction, boolean restreintConducteur)
	{
		this.restreintAgence = restriction;
		this.restreintConducteur = restreintConducteur;
	}

	/**
	 * Get the value of adresse.
	 * @return value of adresse.
	 */
	public String getAdresse() {
		return adresse;
	}

	/**
	 * Set the value of adresse.
	 * @param adresse The value to assign adresse.
	 */
	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	/**
	 * Get the value of function.
	 * @return value of function.
	 */
	public String getFunction() {
		return function;
	}

	/**
	 * Set the value of function.
	 * @param function The value to assign function.
	 */
	public void setFunction(String function) {
		this.function = function;
	}

	
	/**
	 * Get the value of cleAgence.
	 * @return value of cleAgence.
	 */
	public int getCleAgence() {
		return cleAgence;
	}

	/**
	 * Set the value of cleAgence.
	 * @param cleAgence The value to assign cleAgence.
	 */
	public void setCleAgence(int cleAgence) {
		this.cleAgence = cleAgence;
	}

	/**
	 * Get the value of cleConducteur.
	 * @return value of cleConducteur.
	 */
	public int getCleConducteur() {
		return cleConducteur;
	}

	/**
	 * Set the value of cleConducteur.
	 * @param cleConducteur The value to assign cleConducteur.
	 */
	public void setCleConducteur(int cleConducteur) {
		this.cleConducteur = cleConducteur;
	}

	/**
	 * Get the value of cleProfil.
	 * @return value of cleProfil.
	 */
	public int getCleProfil() {
		return cleProfil;
	}

	/**
	 * Set the value of cleProfil.
	 * @param cleProfil The value to assign cleProfil.
	 */
	public void setCleProfil(int cleProfil) {
		this.cleProfil = cleProfil;
	}

	
	/**
	 * Get the value of cleUser.
	 * @return value of cleUser.
	 */
	public int getCleUser() {
		return cleUser;
	}

	/**
	 * Set the value of cleUser.
	 * @param cleUser The value to assign cleUser.
	 */
	public void setCleUser(int cleUser) {
		// Decides which row updateValue, updatePassword and delete act on.
		this.cleUser = cleUser;
	}

	/**
	 * Get the value of cp.
	 * @return value of cp.
	 */
	public String getCp() {
		return cp;
	}

	/**
	 * Set the value of cp.
	 * @param cp The value to assign cp.
	 */
	public void setCp(String cp) {
		this.cp = cp;
	}

	/**
	 * Get the value of email.
	 * @return value of email.
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Set the value of email.
	 * @param email The value to assign email.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Get the value of login.
	 * @return value of login.
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Set the value of login.
	 * @param login The value to assign login.
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Get the value of mdp.
	 * @return value of mdp.
	 */
	public String getMdp() {
		return mdp;
	}

	/**
	 * Set the value of mdp.
	 * @param mdp The value to assign mdp.
	 */
	public void setMdp(String mdp) {
		// Changes only memory: updateValue does not write the password, so call updatePassword to
		// persist it.
		this.mdp = mdp;
	}

	/**
	 * Get the value of nbJours.
	 * @return value of nbJours.
	 */
	public int getNbJours() {
		// Reflects the day count computed when the user was loaded, not the current date.
		return nbJours;
	}

	/**
	 * Set the value of nbJours.
	 * @param nbJours The value to assign nbJours.
	 */
	public void setNbJours(int nbJours) {
		this.nbJours = nbJours;
	}

	/**
	 * Get the value of societe.
	 * @return value of societe.
	 */
	public String getSociete() {
		return societe;
	}

	/**
	 * Set the value of societe.
	 * @param nomSociete The value to assign societe.
	 */
	public void setSociete(String nomSociete) {
		this.societe = nomSociete;
	}

	/**
	 * Get the value of nom.
	 * @return value of nom.
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * Set the value of nom.
	 * @param nom The value to assign nom.
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * Get the value of passe.
	 * @return value of passe.
	 */
	public String[] getPasse() {
		// The newest password is first, following the order updatePassword builds in ANCIEN_PASSE.
		return passe;
	}

	/**
	 * Set the value of passe.
	 * @param passe The value to assign passe.
	 */
	public void setPasse(String[] passe) {
		this.passe = passe;
	}

	/**
	 * Get the value of prenom.
	 * @return value of prenom.
	 */
	public String getPrenom() {
		return prenom;
	}

	/**
	 * Set the value of prenom.
	 * @param prenomUtilisateur The value to assign prenom.
	 */
	public void setPrenom(String prenomUtilisateur) {
		this.prenom = prenomUtilisateur;
	}

	/**
	 * Get the value of resAgence.
	 * @return value of resAgence.
	 */
	public Vector<Integer> getResAgence() {
		// Returns the stored Vector itself, not a copy. The list loaders append agencies through
		// it, and afficheUser calls size() on it.
		return resAgence;
	}

	/**
	 * Set the value of resAgence.
	 * @param resAgence The value to assign resAgence.
	 */
	public void setResAgence(Vector<Integer> resAgence) {
		this.resAgence = resAgence;
	}

	/**
	 * Get the value of restreintAgence.
	 * @return value of restreintAgence.
	 */
	public boolean isRestreintAgence() {
		return restreintAgence;
	}

	/**
	 * Set the value of restreintAgence.
	 * @param restreintAgence The value to assign restreintAgence.
	 */
	public void setRestreintAgence(boolean restreintAgence) {
		this.restreintAgence = restreintAgence;
	}

	/**
	 * Get the value of restreintConducteur.
	 * @return value of restreintConducteur.
	 */
	public boolean isRestreintConducteur() {
		return restreintConducteur;
	}

	/**
	 * Set the value of restreintConducteur.
	 * @param restreintConducteur The value to assign restreintConducteur.
	 */
	public void setRestreintConducteur(boolean restreintConducteur) {
		this.restreintConducteur = restreintConducteur;
	}

	/**
	 * Get the value of restreintSociete.
	 * @return value of restreintSociete.
	 */
	public boolean isRestreintSociete() {
		return restreintSociete;
	}

	/**
	 * Set the value of restreintSociete.
	 * @param restreintSociete The value to assign restreintSociete.
	 */
	public void setRestreintSociete(boolean restreintSociete) {
		this.restreintSociete = restreintSociete;
	}

	/**
	 * Get the value of telephone.
	 * @return value of telephone.
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * Set the value of telephone.
	 * @param telephone The value to assign telephone.
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * Get the value of ville.
	 * @return value of ville.
	 */
	public String getVille() {
		return ville;
	}

	/**
	 * Set the value of ville.
	 * @param ville The value to assign ville.
	 */
	public void setVille(String ville) {
		this.ville = ville;
	}
	
	/**
	 * Get the value of enable.
	 * @return value of enable.
	 */
	public boolean isEnable() {
		return enable;
	}
	/**
	 * Set the value of enable.
	 * @param enable The value to assign enable.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isAlerted() {
		return alerted;
	}

	public void setAlerted(boolean alerted) {
		this.alerted = alerted;
	}
	
	public Date getLastActivationAction() {
		return lastActivationAction;
	}

	public void setLastActivationAction(Date lastActivationAction) {
		this.lastActivationAction = lastActivationAction;
	}
	
	public String getLastVersion() {
		return lastVersion;
	}
	
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	/**
	 * Returns null unless alerted is true and the user has a key. The first qualifying call loads
	 * the warnings through DAOFactory and caches them, and later calls return that same list even
	 * if the warnings changed since.
	 */
	public ArrayList<AutomaticWarning> getAlerts() {
		if(isAlerted() && getCleUser() != 0) {
			if(alerts == null)
				alerts = DAOFactory.getDAOAutomaticWarning().getUserAll(getCleUser());
			return alerts;
		}
		else return null;
	}

	/**
	 * Deletes only the t_utilisateur row selected by cleUser; this method does not touch rows in
	 * t_restriction. It returns true only if executeUpdate and the event ran without throwing.
	 */
	public boolean delete() {
		String sql = new StringBuilder("DELETE FROM ").append(BddTransport.getBaseDefault(true)).append(table).append(" WHERE CLE_UTILISATEUR =?").toString();
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, this.cleUser);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (statement != null)
					statement.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	
	/**
	 * récupérer l'utilisateur à partir de son id
	 * @param cleUser
	 * @return
	 */
	public static Utilisateur getUser(int cleUser) {
		// Loads one user by key and returns null when no row matches or on any error. The join can
		// give several rows for one key; each row rebuilds the user, but all rows feed one
		// resAgence Vector that is attached every time, so the last object carries every agency.
		String sql = "";
		Statement statement = null;
		ResultSet rs = null;
		Utilisateur user = null;
		try {
			// The int key is placed directly in the SQL text; this method uses its own local
			// Statement, not the inherited field.
			sql = new StringBuilder("SELECT ").append(getAllFields()).append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
					.append(" LEFT JOIN ")
					.append(BddTransport.getBaseDefault(true))
					.append("t_restriction")
					.append(" ON ")
					.append(table)
					.append(".CLE_UTILISATEUR").append(" = ")
					.append("t_restriction").append(".CLE_USER")
					.append(" WHERE CLE_UTILISATEUR = ").append(cleUser)
					.append(" ORDER BY LOGIN_UTILISATEUR")
					.toString();
			statement = getConnection().createStatement();
			rs = statement.executeQuery(sql);
			Vector<Integer> resAgence = new Vector<Integer>();
			while (rs.next()) {
				user = new Utilisateur(rs.getInt("CLE_UTILISATEUR"),
						rs.getInt(table+".CLE_AGENCE"), rs.getString("NOM_UTILISATEUR"),
						rs.getString("PRENOM_UTILISATEUR"),
						rs.getString("USER_FUNCTION"), rs.getString("ADRESSE"),
						rs.getString("CODE_POSTAL"), rs.getString("VILLE"),
						rs.getString("TELEPHONE"),
						rs.getString("LOGIN_UTILISATEUR"),
						rs.getString("PASSWORD_UTILISATEUR"),
						rs.getInt("CLE_PROFIL"), rs.getString("NOM_SOCIETE"),
						new Vector<Integer>(), rs.getInt("CLE_CHAUFFEUR"),
						rs.getString("EMAIL"),
						rs.getString("ANCIEN_PASSE").split(";"),
						rs.getInt("NB_JOUR"),
						rs.getBoolean("RESTRICTION_SOCIETE"),
						rs.getBoolean("RESTRICTION_AGENCE"),
						rs.getBoolean("RESTRICTION_CONDUCTEUR"),
						rs.getBoolean("ENABLE"),
						rs.getBoolean("ALERTED"),
						rs.getDate("LAST_ACTIVATION_ACTION"));
				// getInt returns 0 for the NULL that the LEFT JOIN gives a user without
				// restrictions, so such users end with an empty resAgence.
				int cleAgence = rs.getInt("AGENCE_RES");
				if (cleAgence != 0)
					resAgence.add(rs.getInt("AGENCE_RES"));
				user.setResAgence(resAgence);
			}
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("transpo.data.BddTransport.getUserList()");
			ex.printStackTrace();
			TimsLogger.info(new StringBuilder("sql = ").append(sql).toString());
		}
		finally {
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			}
			catch (Exception e) {}
		}
		return user;
	}
	
	/**
	 * A shared cache of the unfiltered user list. It is filled by the first unfiltered list call
	 * and read by find; setList replaces it, and setting it to null forces the next unfiltered
	 * call to reload.
	 */
	private static Vector<Utilisateur> list = null;
	
	/**
	 * Lets other code replace or clear the cache; passing null makes the next list("") or find
	 * query the database again.
	 */
	public static void setList(Vector<Utilisateur> list)
	{
		Utilisateur.list=list;
	}
	
	/**
	 * Recuperer la liste des utilisateurs d'une société (tous si companyName est vide, mis en cache)
	 * @param companyName
	 * @return
	 */
	public static Vector<Utilisateur> list(String companyName) {
		// Because && binds tighter than ||, the query runs when a company name is given or when
		// the cache is empty. An unfiltered call with a cache returns the cached Vector itself, so
		// changes made to it by the caller show up for every later caller.
		if (companyName != null && !companyName.equals("") || list== null)
		{
			Vector<Utilisateur> result = new Vector<Utilisateur>();
			String sql = "";
			Statement statement = null;
			ResultSet rs = null;

			try {
				sql = new StringBuilder( "SELECT ")
				.append(getAllFields())
				.append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
				.append(" LEFT JOIN ").append(BddTransport.getBaseDefault(true)).append("t_restriction")
				.append(" ON ").append(table).append(".CLE_UTILISATEUR").append(" = ").append("t_restriction").append(".CLE_USER")
				.toString();
				
				if (companyName != null && !companyName.equals("")) {
					// The company name is escaped with BddTransport.addSlashes and placed in
					// quotes directly in the SQL text.
					sql = new StringBuilder(sql).append(" WHERE NOM_SOCIETE = '").append(BddTransport.addSlashes(companyName)).append("'").toString();
				}
				
				sql = new StringBuilder(sql).append(" ORDER BY NOM_UTILISATEUR").toString();
				statement = getConnection().createStatement();
				rs = statement.executeQuery(sql);

				Utilisateur lineUser, precUser = null;
				while (rs.next()) {
					lineUser = new Utilisateur(rs.getInt("CLE_UTILISATEUR"),
							rs.getInt(table+".CLE_AGENCE"), rs.getString("NOM_UTILISATEUR"),
							rs.getString("PRENOM_UTILISATEUR"),
							rs.getString("USER_FUNCTION"), rs.getString("ADRESSE"),
							rs.getString("CODE_POSTAL"), rs.getString("VILLE"),
							rs.getString("TELEPHONE"),
							rs.getString("LOGIN_UTILISATEUR"),
							rs.getString("PASSWORD_UTILISATEUR"),
							rs.getInt("CLE_PROFIL"), rs.getString("NOM_SOCIETE"),
							new Vector<Integer>(), rs.getInt("CLE_CHAUFFEUR"),
							rs.getString("EMAIL"),
							rs.getString("ANCIEN_PASSE").split(";"),
							rs.getInt("NB_JOUR"),
							rs.getBoolean("RESTRICTION_SOCIETE"),
							rs.getBoolean("RESTRICTION_AGENCE"),
							rs.getBoolean("RESTRICTION_CONDUCTEUR"),
							rs.getBoolean("ENABLE"),
							rs.getBoolean("ALERTED"),
							rs.getDate("LAST_ACTIVATION_ACTION"));
					// Rows are grouped by comparing each key with the previous row's key. A new
					// user is stored as a copy that shares lineUser's resAgence, and later rows
					// append to it through precUser. Example: rows (5, agency 3), (5, agency 7),
					// (6, NULL) give two users, with agencies [3,7] and [].
					if (precUser == null || lineUser.getCleUser() != precUser.getCleUser()) {
						result.add(new Utilisateur(lineUser));
						precUser = lineUser;
					}
					int cleAgence = rs.getInt("AGENCE_RES");
					if (cleAgence != 0)
						precUser.getResAgence().add(rs.getInt("AGENCE_RES"));
				}
				rs.close();
				statement.close();
			}
			catch (CommunicationsException ex) {
				BddTransport.getInstance().showTimeout();
				// On error the partial result is returned and the cache is not filled, so the next
				// unfiltered call queries again.
				return result;
			}
			catch (Exception ex) {
				TimsLogger.warn("Utilisteur.getUserList()");
				ex.printStackTrace();
				TimsLogger.info(new StringBuilder("sql = ").append(sql).toString());
				return result;
			}
			
			// Only an unfiltered result is cached, and only when the cache is still empty;
			// filtered results never replace it.
			if ((companyName == null || companyName.equals(""))&& list==null)
			{
				list=result;
			}
			return result;
		}
		else
			return list;
	}
	
	/**
	 * Columns shared by every join loader. The two CLE_AGENCE columns are told apart by qualifying
	 * the user one and aliasing the restriction one as AGENCE_RES. NB_JOUR is computed in SQL with
	 * BddTransport.getDateDiff from CHANGEMENT_PASSE. The list refers to t_restriction, so callers
	 * must join that table.
	 */
	public static String getAllFields()
	{
		return new StringBuilder("LOGIN_UTILISATEUR, PASSWORD_UTILISATEUR, NOM_UTILISATEUR, PRENOM_UTILISATEUR, USER_FUNCTION, CLE_UTILISATEUR, CLE_PROFIL, NOM_SOCIETE, t_utilisateur.CLE_AGENCE,")
		.append(" CLE_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, TELEPHONE, EMAIL,t_restriction.CLE_AGENCE AS AGENCE_RES, ANCIEN_PASSE, ").append(BddTransport.getDateDiff(BddTransport.getCurrentDate(), "CHANGEMENT_PASSE")).append( " as NB_JOUR").append(" ,RESTRICTION_SOCIETE,RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR, ENABLE, ALERTED, LAST_ACTIVATION_ACTION")
		.toString();
	}
	
	/**
	 * charger un utilisateur à partir d'un id et retourne un boolean signifiant la réussite ou l'échec
	 * @param id
	 * @return
	 */
	public boolean loadById(int id) {
		// Fills this object from t_utilisateur alone, without the join, so resAgence is left
		// unchanged. It returns true only if a row with the given key was found; otherwise the
		// fields stay as they were.
		boolean toReturn = false;
		String sql = "";
		Statement stm;
		ResultSet rs;
		try {
			sql = new StringBuilder("SELECT ")
			.append("LOGIN_UTILISATEUR, PASSWORD_UTILISATEUR, NOM_UTILISATEUR, PRENOM_UTILISATEUR,")
			.append(" USER_FUNCTION, ")
			.append(" CLE_UTILISATEUR, CLE_PROFIL, NOM_SOCIETE, t_utilisateur.CLE_AGENCE,")
			.append(" CLE_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, TELEPHONE, EMAIL,")
			.append(" ANCIEN_PASSE, ").append(BddTransport.getDateDiff(BddTransport.getCurrentDate(), "CHANGEMENT_PASSE")).append(" as NB_JOUR")
			.append(" ,RESTRICTION_SOCIETE,RESTRICTION_AGENCE, RESTRICTION_CONDUCTEUR, ENABLE, ALERTED, LAST_ACTIVATION_ACTION")
			.append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
			.append(" WHERE CLE_UTILISATEUR = ").append(id)
			.append(" ORDER BY LOGIN_UTILISATEUR")
			.toString();
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				this.cleUser = rs.getInt("CLE_UTILISATEUR");
				// The column is read unqualified here because without the join there is only one
				// CLE_AGENCE.
				this.cleAgence = rs.getInt("CLE_AGENCE");
				this.nom = rs.getString("NOM_UTILISATEUR");
				this.prenom = rs.getString("PRENOM_UTILISATEUR");
				this.function = rs.getString("USER_FUNCTION");
				this.adresse = rs.getString("ADRESSE");
				this.cp = rs.getString("CODE_POSTAL");
				this.ville=rs.getString("VILLE");
				this.telephone = rs.getString("TELEPHONE");
				this.login = rs.getString("LOGIN_UTILISATEUR");
				this.mdp = rs.getString("PASSWORD_UTILISATEUR");
				this.cleProfil = rs.getInt("CLE_PROFIL");
				this.societe = rs.getString("NOM_SOCIETE");
				this.cleConducteur = rs.getInt("CLE_CHAUFFEUR");
				this.email = rs.getString("EMAIL");
				this.passe = rs.getString("ANCIEN_PASSE").split(";");
				this.nbJours = rs.getInt("NB_JOUR");
				this.restreintSociete = rs.getBoolean("RESTRICTION_SOCIETE");
				this.restreintAgence = rs.getBoolean("RESTRICTION_AGENCE");
				this.restreintConducteur = rs.getBoolean("RESTRICTION_CONDUCTEUR");
				this.enable = rs.getBoolean("ENABLE");
				this.alerted = rs.getBoolean("ALERTED");
				this.lastActivationAction = rs.getDate("LAST_ACTIVATION_ACTION");
				toReturn = true;
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("Utilisteur.loadById()");
			ex.printStackTrace();
			TimsLogger.info(new StringBuilder("sql = ").append(sql).toString());
		}
		return toReturn;
	}
	
	
	/**
	 * Methode permettant de charger un utilisateur au complet à partir de son login et de son mot de passe
	 * @param login
	 * @param mdp
	 * @return
	 */
	public static Utilisateur loadByLogin(String login,String mdp)
	{
		// Looks up a user by login, matched case-insensitively by lowercasing both sides, and by
		// exact password; both values are bound as parameters. The object is built from the first
		// row, and the Vector handed to it collects the agencies of every joined row. It returns
		// null when nothing matches or on error; a null login throws NullPointerException, which
		// the generic catch logs.
		Utilisateur result = null;
		
		String sql = "";
		PreparedStatement stm;
		ResultSet rs;
		try {
			String loginLower = login.toLowerCase();
			sql = new StringBuilder( "SELECT ")
			.append(getAllFields())
			.append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
			.append(" LEFT JOIN ").append(BddTransport.getBaseDefault(true)).append("t_restriction")
			.append(" ON ").append(table).append(".CLE_UTILISATEUR").append(" = ").append("t_restriction").append(".CLE_USER")
			.append(" WHERE lower(").append(table).append(".LOGIN_UTILISATEUR) = ?")
			.append(" AND ").append(table).append(".PASSWORD_UTILISATEUR = ? ")
			.append(" ORDER BY LOGIN_UTILISATEUR")
			.toString();
			stm = getConnection().prepareStatement(sql);
			stm.setString(1, loginLower);
			stm.setString(2, mdp);
			rs = stm.executeQuery();
			Vector<Integer> resAgence = new Vector<Integer>();
			
			while (rs.next()) {
				if(result == null)
				{
					
					result = new Utilisateur(rs.getInt("CLE_UTILISATEUR"),
							rs.getInt(table+".CLE_AGENCE"), rs.getString("NOM_UTILISATEUR"),
							rs.getString("PRENOM_UTILISATEUR"),
							rs.getString("USER_FUNCTION"), rs.getString("ADRESSE"),
							rs.getString("CODE_POSTAL"), rs.getString("VILLE"),
							rs.getString("TELEPHONE"),
							rs.getString("LOGIN_UTILISATEUR"),
							rs.getString("PASSWORD_UTILISATEUR"),
							rs.getInt("CLE_PROFIL"), rs.getString("NOM_SOCIETE"),
							resAgence, rs.getInt("CLE_CHAUFFEUR"),
							rs.getString("EMAIL"),
							rs.getString("ANCIEN_PASSE").split(";"),
							rs.getInt("NB_JOUR"),
							rs.getBoolean("RESTRICTION_SOCIETE"),
							rs.getBoolean("RESTRICTION_AGENCE"),
							rs.getBoolean("RESTRICTION_CONDUCTEUR"),
							rs.getBoolean("ENABLE"),
							rs.getBoolean("ALERTED"),
							rs.getDate("LAST_ACTIVATION_ACTION"));
				}
				int cleAgence = rs.getInt("AGENCE_RES");
				if (cleAgence != 0)
					resAgence.add(rs.getInt("AGENCE_RES"));
			}
			rs.close();
			stm.close();
			return result;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("Utilisteur.getUserList()");
			ex.printStackTrace();
			TimsLogger.info(new StringBuilder("sql = ").append(sql).toString());
		}
		return result;
	}
	
	/**
	 * Recuperer les utilisateurs de plusieurs sociétés
	 * 
	 * @param companiesId
	 *        cles des societes dont on veut les utilisateurs (vide ou premiere cle a 0 pour tous)
	 * @return
	 */
	public static Vector<?> list(Integer[] companiesId) {
		// Lists users of the given companies through a subquery on t_societe that maps company
		// keys to NOM_SOCIETE. It never uses or fills the cache. An empty array or a first key of
		// 0 selects all users; zero keys later in the array are skipped. It returns what was read
		// so far on error, or an empty Vector.
		Vector<Utilisateur> result = new Vector<Utilisateur>();
		String sql = "";
		Statement stm;
		ResultSet rs;

		try {
			sql = new StringBuilder( "SELECT ")
			.append(getAllFields())
			.append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
			.append(" LEFT JOIN ").append(BddTransport.getBaseDefault(true)).append("t_restriction")
			.append(" ON ").append(table).append(".CLE_UTILISATEUR").append(" = ").append("t_restriction").append(".CLE_USER")
			.toString();
			String companies = "";

			// Example: {4, 0, 9} builds ",4,9", and substring(1) gives "4,9"; {0, 4} skips the
			// filter entirely because the first key is 0.
			if (companiesId.length != 0 && companiesId[0] != 0) {
				for (int cle : companiesId) {
					if (cle != 0) {
						companies = new StringBuilder(companies).append(",").append(cle).toString();
					}
				} // for
			}
			if (!companies.equals("")) {
				sql = new StringBuilder(sql).append(" WHERE NOM_SOCIETE IN (SELECT COMPANY_NAME FROM ").append(BddTransport.getBaseDefault(true)).append("t_societe")
						.append(" WHERE CLE_SOCIETE IN (").append(companies.substring(1)).append("))").toString();
			}

			sql = new StringBuilder(sql).append(" ORDER BY LOGIN_UTILISATEUR").toString();
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			Utilisateur lineUser, precUser = null;
			TimsLogger.debug(sql);
			while (rs.next()) {
				lineUser = new Utilisateur(rs.getInt("CLE_UTILISATEUR"),
											rs.getInt(table+".CLE_AGENCE"), 
											rs.getString("NOM_UTILISATEUR"),
											rs.getString("PRENOM_UTILISATEUR"),
											rs.getString("USER_FUNCTION"), 
											rs.getString("ADRESSE"),
											rs.getString("CODE_POSTAL"), 
											rs.getString("VILLE"),
											rs.getString("TELEPHONE"),
											rs.getString("LOGIN_UTILISATEUR"),
											rs.getString("PASSWORD_UTILISATEUR"),
											rs.getInt("CLE_PROFIL"), 
											rs.getString("NOM_SOCIETE"),
											new Vector<Integer>(), 
											rs.getInt("CLE_CHAUFFEUR"),
											rs.getString("EMAIL"),
											rs.getString("ANCIEN_PASSE").split(";"),
											rs.getInt("NB_JOUR"),
											rs.getBoolean("RESTRICTION_SOCIETE"),
											rs.getBoolean("RESTRICTION_AGENCE"),
											rs.getBoolean("RESTRICTION_CONDUCTEUR"),
											rs.getBoolean("ENABLE"),
											rs.getBoolean("ALERTED"),
											rs.getDate("LAST_ACTIVATION_ACTION"));
				// Unlike list(String), rows are grouped with equals (login, nom, prenom) rather
				// than by key. The rows are ordered by login, so the rows of one user are
				// adjacent.
				if (!lineUser.equals(precUser)) {
					result.add(new Utilisateur(lineUser));
					precUser = lineUser;
				}
				int cleAgence = rs.getInt("AGENCE_RES");
				if (cleAgence != 0)
					precUser.getResAgence().add(rs.getInt("AGENCE_RES"));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("Utilisteur.getUserList()");
			ex.printStackTrace();
			TimsLogger.info(new StringBuilder("sql = ").append(sql).toString());
		}
		return result;
	}

	
	
	/**
	 * Recuperer tous les administrateurs actifs
	 * @return
	 */
	public static Vector<Utilisateur> listAdmin() {
		// Returns enabled users with profile 1, grouped and given their agency restrictions the
		// same way as list(Integer[]); the result is never cached.
		Vector<Utilisateur> result = new Vector<Utilisateur>();
		String sql = "";
		Statement stm;
		ResultSet rs;
		try {
			sql = new StringBuilder("SELECT ")
				.append(getAllFields())
				.append(" FROM ").append(BddTransport.getBaseDefault(true)).append(table)
				.append(" LEFT JOIN ").append(BddTransport.getBaseDefault(true)).append("t_restriction")
				.append(" ON ").append(table).append(".CLE_UTILISATEUR").append(" = ").append("t_restriction").append(".CLE_USER")
				.toString();
			sql = new StringBuilder(sql).append(" WHERE CLE_PROFIL = 1 AND ENABLE = 1").toString();
			sql = new StringBuilder(sql).append(" ORDER BY LOGIN_UTILISATEUR").toString();
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);

			Utilisateur lineUser, precUser = null;
			while (rs.next()) {
				lineUser = new Utilisateur(rs.getInt("CLE_UTILISATEUR"),
											rs.getInt(table+".CLE_AGENCE"), 
											rs.getString("NOM_UTILISATEUR"),
											rs.getString("PRENOM_UTILISATEUR"),
											rs.getString("USER_FUNCTION"), 
											rs.getString("ADRESSE"),
											rs.getString("CODE_POSTAL"), 
											rs.getString("VILLE"),
											rs.getString("TELEPHONE"),
											rs.getString("LOGIN_UTILISATEUR"),
											rs.getString("PASSWORD_UTILISATEUR"),
											rs.getInt("CLE_PROFIL"), 
											rs.getString("NOM_SOCIETE"),
											new Vector<Integer>(), 
											rs.getInt("CLE_CHAUFFEUR"),
											rs.getString("EMAIL"),
											rs.getString("ANCIEN_PASSE").split(";"),
											rs.getInt("NB_JOUR"),
											rs.getBoolean("RESTRICTION_SOCIETE"),
											rs.getBoolean("RESTRICTION_AGENCE"),
											rs.getBoolean("RESTRICTION_CONDUCTEUR"),
											rs.getBoolean("ENABLE"),
											rs.getBoolean("ALERTED"),
											rs.getDate("LAST_ACTIVATION_ACTION"));
				if (!lineUser.equals(precUser)) {
					result.add(new Utilisateur(lineUser));
					precUser = lineUser;
				}
				int cleAgence = rs.getInt("AGENCE_RES");
				if (cleAgence != 0)
					precUser.getResAgence().add(rs.getInt("AGENCE_RES"));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (Exception ex) {
			TimsLogger.warn("Utilisteur.getUserList()");
			ex.printStackTrace();
			TimsLogger.info(new StringBuilder("sql = ").append(sql).toString());
		}
		return result;
	}
	

	
	/**
	 * Trouver dans la liste des utilisateurs celui ayant cet userId
	 * @param userId
	 * @return
	 */
	public static Utilisateur find(int userId) throws DBObjectNotFoundException
	{
		// Searches the static cache, filling it through list("") when it is empty, and returns the
		// cached object itself. Users created after the cache was filled are not found until
		// setList resets it. It throws DBObjectNotFoundException when no key matches.
		Vector<Utilisateur> users = (list == null) ? list("") : list;
		for(Utilisateur tmp : users)
		{
			if(tmp.getCleUser() == userId) return tmp;
		}
		
		throw new DBObjectNotFoundException("Utilisateur");
	}
}
