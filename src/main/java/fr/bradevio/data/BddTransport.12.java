package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.PayPeriod;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Constants;

/**
 * BDD transport
 *
 * @see Transport
 */
public class BddTransport extends LBasedData {
    // Base de travail
    public Societe societeCourante = null;

    /**
     * The connection settings are read once, when the class loads, and are shared by the static
     * restriction builders.
     */
    private static ConnexionSettings conn = ConnexionSettings.getInstance();

    /**
     * Retourne les valeurs du seuil de conduite réglementaire journalier.
     * 
     * @return valeurs seuil réglementaire de conduite journalier
     */
    public Vector<Integer> getSeuilConduiteJournaliere() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=2";
	    // The statement is closed only on success; after an exception it is left open. Whatever
	    // rows were read before the failure are still returned.
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilConduiteJournaliere()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil d'amplitude quotidien de TE
     * 
     * @return valeurs seuil réglementaire d'amplitude journalière
     */
    public Vector<Integer> getSeuilTEJournalier() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=9";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilTEJournalier()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil de TE continu
     * 
     * @return valeurs seuil réglementaire de TE continu
     */
    public Vector<Integer> getSeuilTEContinu() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=13";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilTEContinu()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil lu pour la même règle que le TE continu
     * 
     * @return valeurs seuil réglementaire
     */
    public Vector<Integer> getSeuilMinCard() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    // This runs the same query as getSeuilTEContinu, rule 13.
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=13";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    // The log tag names getSeuilTEContinu even though the error happens in this method.
	    TimsLogger.error("#getSeuilTEContinu()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil d'amplitude hebdomadaire de TE
     * 
     * @return valeurs seuil réglementaire de TE hebdomadaire
     */
    public Vector<Integer> getSeuilTEHebdomadaire() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=8";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilTEHebdomadaire()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil de conduite réglementaire hebdomadaire.
     * 
     * @return valeurs seuil réglementaire de conduite hebdomadaire
     */
    public Vector<Integer> getSeuilConduiteHebdomadaire() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=3";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilConduiteHebdomadaire()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil de repos réglementaire journalier.
     * 
     * @return valeurs seuil réglementaire de repos journalier
     */
    public Vector<Integer> getSeuilReposJournalier() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE IN (4,6)";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilReposJournalier()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil de repos réglementaire journalier (DE).
     * 
     * @return valeurs seuil réglementaire de repos journalier
     */
    public Vector<Integer> getSeuilReposJournalierDE() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE = 5";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilReposJournalierDE()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne les valeurs du seuil de repos réglementaire hebdomadaire.
     * 
     * @return valeurs seuil réglementaire de repos hebdomadaire
     */
    public Vector<Integer> getSeuilReposHebdomadaire() {
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE = 7";
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    while (rs.next()) {
		result.add(rs.getInt(1));
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#getSeuilReposHebdomadaire()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Retourne la valeur max de la colonne, dans la table demandée
     * 
     * @param table
     *            Table où rechercher la colonne
     * @param id
     *            Colonne à chercher
     * @return Retourne la valeur max trouvée
     */
    public int getMax(String table, String id) {
	int result = 0;
	String sql = "";
	try {
	    // The table and column names are joined straight into the SQL, so they must be valid
	    // identifiers.
	    sql = "SELECT max(" + id + ") FROM " + table;
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    if (rs.next()) {
		// MAX returns NULL on an empty table, and getInt reads NULL as 0, so an empty table gives
		// the same result as an error: 0.
		result = rs.getInt(1);
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#BddTransport.getMax()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Compte le nombre d'intitulés dans la colonne de la table demandée
     * 
     * @param table
     *            Table où rechercher la colonne
     * @param id
     *            Colonne à chercher
     * @return Retourne le nombre d'entrée trouvées
     */
    public int getCount(String table, String id) {
	int result = 0;
	String sql = "";
	try {
	    sql = "SELECT count(" + id + ") FROM " + table;
	    Statement stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(sql);
	    if (rs.next()) {
		result = rs.getInt(1);
	    }
	    rs.close();
	    stm.close();
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#BddTransport.getCount()# " + ex.getMessage()
		    + " - Erreur sql = " + sql);
	}
	return result;
    }

    /**
     * Exécute la commande passée en paramètre ALTER, DROP, etc...
     * 
     * @param cmd
     *            commande SQL
     * @return true (commande executée) false (erreur d'éxecution commande SQL)
     */
    public boolean executeCmd(String cmd) {
	boolean toReturn = false;
	TimsLogger.debug("execute " + cmd);
	Statement stm = null;
	try {
	    stm = getConnection().createStatement();
	    stm.executeUpdate(cmd);
	    toReturn = true;
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    // erreurs non pertinentes : la commande est considérée comme réussie
	    if (ex.getMessage().contains("Data truncated for column")
		    || (ex.getMessage().contains("Can't DROP") && ex.getMessage()
			    .contains("check that column/key exists"))
		    || ex.getMessage().contains("DUPLICATE COLUMN")) {
		TimsLogger.warn("exception non pertinente " + cmd);
		toReturn = true;
	    } else {
		TimsLogger.error(cmd);
	    }
	    // The error message is logged even when the error was ignored above.
	    TimsLogger.error("#executeCmd()# " + ex.getMessage());
	} finally {
	    try {
		if (stm != null) {
		    stm.close();
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	return toReturn;
    }

    /**
     * Envoi une requête d'extraction (SELECT) dans la console
     * 
     * @param cmd
     *            SELECT du SQL à executer
     * @return true (extraction effectuée), false (erreur durant l'extraction)
     */
    public boolean queryAndPrint(String cmd) {
	boolean toReturn = false;
	// The number of columns is guessed by counting commas in the query. Example: "SELECT a, b FROM
	// t" gives 2. Commas inside functions or literals make the count too high, and then getObject
	// fails on the extra index.
	int fieldsCount = cmd.split(",").length;
	TimsLogger.debug("queryAndPrint# " + cmd + " (" + fieldsCount
		+ " colonnes)");
	int totalLine = 0;
	Statement stm = null;
	try {
	    stm = getConnection().createStatement();
	    ResultSet rs = stm.executeQuery(cmd);
	    while (rs.next()) {
		String toShow = "";
		for (int x = 1; x <= fieldsCount; x++) {
		    toShow += rs.getObject(x) + ",";
		}
		TimsLogger.debug(toShow);
		totalLine++;
	    }
	    TimsLogger.debug(totalLine + " lines");
	    rs.close();
	    stm.close();
	    toReturn = true;
	} catch (CommunicationsException ex) {
	    ex.printStackTrace();
	    showTimeout();
	} catch (Exception ex) {
	    TimsLogger.error("#queryAndPrint# " + ex.getMessage());
	} finally {
	    try {
		if (stm != null) {
		    stm.close();
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	return toReturn;
    }

    public String getTableDetails(String table, String catalog) {
	String line = "";
	try {
	    // Only the exact property values "mysql" and "oracle" are handled; the default is "mysql",
	    // and any other value returns an empty string with no query run.
	    if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
		DatabaseMetaData dmd = getConnection().getMetaData();
		// This switches the shared connection's catalog to the current company's base as a side
		// effect; it throws a NullPointerException when no company is selected.
		getConnection().setCatalog(societeCourante.getNomBase());
		// When catalog is null, the catalog just set above is used, so the lookup is made in the
		// current company's base.
		ResultSet resultat = dmd.getColumns(catalog != null ? catalog
			: getConnection().getCatalog(), null, table, "%");
		if (resultat.next()) {
		    line += table + ";";
		    do {
			// colonne 4 : nom de la colonne
			Object val = resultat.getObject(4);
			line += val + ";";
		    } while (resultat.next());
		}
	    }
	    if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
		try {
		    // Oracle keeps unquoted table names in upper case, so the name is upper-cased to match
		    // ALL_TAB_COLUMNS.
		    String sql = new StringBuilder(
			    "select COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = '")
			    .append(table.toUpperCase()).append("'").toString();
		    Statement stm = getConnection().createStatement();
		    ResultSet rs = stm.executeQuery(sql);
		    if (rs.next()) {
			line += table + ";";
			do {
			    line += rs.getString(1) + ";";
			} while (rs.next());
		    }
		    rs.close();
		    stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
		    showTimeout();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	} catch (SQLException ex) {
	    ex.printStackTrace();
	}
	return line;
    }

    /**
     * Retourne la liste de toutes les tables de la base de la société courante
     * 
     * @return liste des tables
     */
    public Vector<String> getTableListe() {
	Vector<String> list = new Vector<String>();
	try {
	    // This fails with a NullPointerException when no company is selected; the exception is
	    // caught below, and an empty list is returned.
	    TimsLogger.debug(societeCourante.getNomBase());
	    DatabaseMetaData metaData = getConnection().getMetaData();
	    ResultSet resultSetTable = metaData.getTables(
		    societeCourante.getNomBase(), null, null, null);
	    while (resultSetTable.next()) {
		String tableName = resultSetTable.getString("TABLE_NAME");
		list.add(tableName);
	    }
	    resultSetTable.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return list;
    }

    /**
     * Retourne la liste de toutes les tables de la base par défaut
     * 
     * @return liste des tables de la base par défaut
     */
    public Vector<String> getTimsTableListe() {
	Vector<String> list = new Vector<String>();
	try {
	    // The current company's base name is logged, but the tables are listed from the default
	    // base, so a company must still be selected.
	    TimsLogger.debug(societeCourante.getNomBase());
	    DatabaseMetaData metaData = getConnection().getMetaData();
	    ResultSet resultSetTable = metaData.getTables(getBaseDefault(false),
		    null, null, null);
	    while (resultSetTable.next()) {
		String tableName = resultSetTable.getString("TABLE_NAME");
		list.add(tableName);
	    }
	    resultSetTable.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return list;
    }

    /**
     * Ajoute des filtres à une requête sql en fonction de l'identifiant de la
     * personne connectée et fixe les mots clés de jointure à appliquer aux
     * requêtes suivant les différentes bases possibles
     * 
     * @param tableAgence
     *            table des agences
     * @param tableCond
     *            table des conducteurs
     * @return clause SQL avec ou sans restriction
     */
    public static String addRestriction(String tableAgence, String tableCond) {
	String sql = "";
	// A company key of "0" turns off agency filtering even for a user restricted by agency.
	if (conn.isUserRestreintAgence() && !conn.getUserSociete().equals("0")
		&& tableAgence != null && tableAgence != "") {
	    String agenceRestreinte = "";
	    for (int i = 0; i < conn.getUserCleA().size(); i++) {
		agenceRestreinte += "," + conn.getUserCleA().get(i);
	    }
	    // The leading comma is cut off by substring(1); if the user's agency list is empty,
	    // substring(1) on an empty string throws StringIndexOutOfBoundsException.
	    sql += tableAgence
		    + ".CLE_AGENCE IN ("
		    + agenceRestreinte.substring(1)
		    + ("1".equals(System.getProperty("show_unknown", "0")) ? ",0"
			    : "") + ")";
	}
	// A driver key of 0 turns off driver filtering.
	if (conn.isUserRestreintConducteur() && conn.getUserCleC() != 0
		&& tableCond != null && tableCond != "") {
	    // The joining AND is added only when an agency clause came first. Both filters together
	    // give "A.CLE_AGENCE IN (3) AND C.CLE_CHAUFFEUR='12'".
	    if (sql != "") {
		sql += " AND ";
	    }
	    // The driver key is written inside quotes and compared as a string literal.
	    sql += tableCond + ".CLE_CHAUFFEUR='" + conn.getUserCleC() + "'";
	}
	return sql;
    }
    
    /**
     * Ajoute des filtres à une requête sql en fonction de l'identifiant de la
     * personne connectée et fixe les mots clés de jointure à appliquer aux
     * requêtes suivant les différentes bases possibles
     * 
     * @param tableAgence
     *            table des agences
     * @param newAgencyIdString
     *            true pour utiliser la colonne AGENCY_ID
     * @param tableCond
     *            table des conducteurs
     * @param newDriverIdString
     *            true pour utiliser la colonne DRIVER_ID
     * @return clause SQL avec ou sans restriction
     */
    public static String addNewRestriction(String tableAgence, boolean newAgencyIdString, String tableCond, boolean newDriverIdString) {
	// The flags choose between the old column names (CLE_CHAUFFEUR, CLE_AGENCE) and the new ones
	// (DRIVER_ID, AGENCY_ID).
	String driverString = "CLE_CHAUFFEUR";
	if(newDriverIdString)
	    driverString="DRIVER_ID";
	
	String agenceString = "CLE_AGENCE";
	if(newAgencyIdString)
	    agenceString="AGENCY_ID";
	
	String sql = "";
	if (conn.isUserRestreintAgence() && !conn.getUserSociete().equals("0")
		&& tableAgence != null && tableAgence != "") {
	    String agenceRestreinte = "";
	    for (int i = 0; i < conn.getUserCleA().size(); i++) {
		agenceRestreinte += "," + conn.getUserCleA().get(i);
	    }
	    // Unlike addRestriction, this version never adds agency 0 for show_unknown.
	    sql += tableAgence
		    + "."+agenceString+" IN ("
		    + agenceRestreinte.substring(1)
		    + ")";
	}
	if (conn.isUserRestreintConducteur() && conn.getUserCleC() != 0
		&& tableCond != null && tableCond != "") {
	    if (sql != "") {
		sql += " AND ";
	    }
	    sql += tableCond + "."+driverString+" ='" + conn.getUserCleC() + "'";
	}
	return sql;
    }

    public void changeDB(Societe toChange, boolean refresh) {
	// Companies are compared by key, not by reference, so a second instance of the same company
	// still counts as already selected and nothing is reloaded.
	if (societeCourante != null && toChange != null
		&& societeCourante.getCleSociete() == toChange.getCleSociete()) {
	    TimsLogger
		    .debug("#BddTransport.changeDB# Le syst\u00e8me est d\u00e9j\u00e0 sur cette soci\u00e9t\u00e9");
	} else {
	    TimsLogger.info("#BddTransport.changeDB# Changement de soci\u00e9t\u00e9 "
		    + (toChange == null ? "null" : toChange.getNomSociete())
		    + (refresh ? "(refresh on)" : "(refresh off)"));
	    String sql = "";
	    try {
		// Under Oracle the current company is never replaced, but the cached lists are still
		// cleared and the configuration reloaded for the company already selected.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
		    TimsLogger.info("#BddTransport.changeDB# oracle, on ne change pas ! ");
		} else {
		    // sinon on change de base
		    societeCourante = toChange;
		    // Si la connexion est de type URL : on change de connexion
		    if (System.getProperty("URL") != null
			    && Transport.apiMode == 0) {
			reloadConnection(null, null);
		    }
		    // A null company is stored before this return, so societeCourante is left null and the
		    // caches keep their old contents.
		    if (societeCourante == null) {
			TimsLogger.warn("#BddTransport.changeDB# on veut changer pour se mettre sur la base TIMS ??");
			return;
		    }
		    sql = "USE " + societeCourante.getNomBase();
		    Statement stm = getConnection().createStatement();
		    stm.executeUpdate(sql);
		    stm.close();
		}
		// on a changé de base => on réinitialise les listes
		TimsLogger
			.debug("#BddTransport.changeDB# r\u00e9initialisation des listes et chargement configuration de la base");
		// Every cached reference list is cleared so that no data from the previous company's base
		// is served after the switch.
		Region.setList(null);
		Agence.setList(null);
		JourType.setList(null);
		TypeContrat.setList(null);
		ExpensesType.setList(null);
		TypeActivite.setList(null);
		PayPeriod.setList(null);
		Conducteur.setList(null);
		OffenceType.setList(null);
		OffencePart.setList(null);
		OffenceThreshold.setList(null);
		EmployeeObligationType.setList(null);
		Garage.setList(null);
		RoundType.setList(null);
		InterventionType.setList(null);
		Vehicule.setList(null);
		// rechargement de la configuration de la nouvelle base
		System.gc();
		// The configuration is reloaded only after the caches are cleared, so it is read from the
		// new base.
		Configuration.loadList(societeCourante.getNomBase(), true);
		// notifie les écouteurs du changement de base
		if (refresh) {
		    fireDBChanged(new BddEvent("t_societe",
			    Constants.ACTION_TYPE.UPDATE));
		}
	    } catch (CommunicationsException ex) {
		ex.printStackTrace();
		showTimeout();
	    } catch (Exception ex) {
		TimsLogger.error("#changeDB()# " + ex.getMessage()
			+ " - Erreur sql = " + sql);
	    }
	}
    }

}
