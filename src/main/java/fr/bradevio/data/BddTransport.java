/*
 * Central data-access object for the transport program. A lazily created singleton holds one
 * shared JDBC connection, which getConnection opens on first use and replaces when more than ten
 * minutes pass between two calls. Read methods build SQL text with the static dialect helpers
 * (getDateStringToSGBDR, getDateSGBDRToString, getBaseDefault, addRestriction), which switch
 * between MySQL and Oracle syntax according to the SGBDR system property. Writes go through
 * addRecord, updateRecord and delRecord, which render each value by its java.sql.Types code and
 * then call fireDBChanged so listeners can refresh. Bulk imports run LOAD DATA LOCAL INFILE
 * through loadFile, exports write tab-separated files through the save*Execution helpers, and
 * changeDB moves the session to another company's base. A CommunicationsException in any of these
 * paths goes to showTimeout, which ends the process.
 */
package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.Droit;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Utilisateur;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JOptionPane;

import org.jfree.util.Log;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import com.mysql.jdbc.MysqlDataTruncation;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Comment;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.bdd.Conflit;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ElementArbre;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.Offence;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Offense;
import fr.bradevio.data.bdd.PayPeriod;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.SpecificCondition;
import fr.bradevio.data.bdd.TailleAgence;
import fr.bradevio.data.bdd.Tournee;
import fr.bradevio.data.bdd.Tracking;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.UevCalibration;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DayException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.util.Constants;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

/**
 * Only one instance is meant to exist, reached through getInstance. Its state is the open
 * connection, the time of its last use, the current company and a flag that serialises connection
 * loading. fireDBChanged, called by the write helpers, is not declared in this class and is
 * inherited from LBasedData.
 */
public 
class BddTransport extends LBasedData {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Singleton slot, filled on the first getInstance call and never cleared in this class.
	 */
	private static BddTransport connexionBase = null;

	/**
	 * Table name constants for callers. Many methods here write the same names as literals, so
	 * renaming a table means changing both the constant and those literals.
	 */
	public static final String tableAnomalieParent = "t_anomalie_parent";
	public static final String tableAnomalieUEV = "t_anomalie_uev";
	public static final String tableComment = "comment";
	public static final String tableCommentOracle = "T_COMMENT";
	public static final String tableConducteur = "t_conducteur";
	public static final String tableConflit = "t_conflit";
	public static final String tableConflitAnalyse = "t_activite_conflit_analyse";
	public static final String tableConflitBase = "t_activite_conflit_base";
	public static final String tableDroit = "t_droit";
	public static final String tableEtalonnage = "t_etalonnage";
	public static final String tableEventUEV = "t_event_uev";
	public static final String tableExport = "t_export";
	public static final String tableExportUpdate = "t_export_update";
	public static final String tableFiche = "t_fiche";
	public static final String tableFrais = "t_frais";
	public static final String tableHistorisationActivite = "t_historique_activite";
	public static final String tableImageScan = "t_scan_image";
	public static final String tableInfraction = "t_infractions";
	public static final String tableIOUEV = "t_io_uev";
	public static final String tableJourModifie = "t_jour_modifie";
	public static final String tableLienJourCommass = "t_lien_jour_commass";
	public static final String tableLienJourTournee = "t_lien_jour_tournee";
	public static final String tablePays = "t_pays";
	public static final String tableProfil = "t_profil";
	public static final String tableRaisonAnomalie = "t_raison_anomalie";
	public static final String tableRegleFrais = "t_regle_frais";
	public static final String tableRestriction = "t_restriction";
	public static final String tableService = "t_service";
	public static final String tableSociete = "t_societe";
	public static final String tableSpeedUEV = "t_speed_uev";
	public static final String tableSuppression = "t_suppression";
	public static final String tableTblInfraction = "t_tbl_infractions";
	public static final String tableTailleAgence = "t_taille_agence";
	public static final String tableTelechargement = "t_telechargement";
	public static final String tableTelechargementUEV = "t_telechargement_UEV";
	public static final String tableTournee = "t_tournee";
	public static final String tableTracking = "tracking";
	public static final String tableTypeActivite = "t_type_activite";
	public static final String tableTypeAnomalie = "t_type_anomalie";
	public static final String tableTypeAgence = "t_type_agence";
	public static final String tableTypePersonnel = "t_type_chauffeur";
	public static final String tableUtilisateur = "t_utilisateur";
	public static final String tableVehicule = "t_vehicule";
	public static final String tableUEV = "t_uev";
 
	/**
	 * The instance is created on the first call. Building it opens no connection; the link is
	 * opened by the first getConnection call.
	 */
	public static BddTransport getInstance() {
		if (connexionBase == null)
			connexionBase = new BddTransport();

		return connexionBase;
	}
	
	/**
	 * Resource bundle read for the login user and password, the password history length
	 * ('ancien'), the company name used as a fallback and an export flag.
	 */
	public static final Fmresources res = new Fmresources();

	/**
	 * Shared JDBC link. getConnection opens it lazily, and reloadConnection or the ten-minute
	 * renewal replaces it. getJourNew, getJourByInsertion, getJourDebug, countJour,
	 * getManualInput, getNightActivity and getDBVersion read this field directly, so getConnection
	 * must have been called before them.
	 */
	private Connection connection = null;
	/**
	 * Time in milliseconds of the previous getConnection call. It is compared with the current
	 * time to decide when the link must be renewed.
	 */
	private long lastConnectionTime = 0;
	/**
	 * Company whose base the MySQL URL and the USE statement target. null means the default base
	 * returned by getBaseDefault.
	 */
	public Societe societeCourante = null;
	/**
	 * Login settings of the connected user. addRestriction and addNewRestriction read them to
	 * build the agency and driver filters.
	 */
	private static ConnexionSettings conn = ConnexionSettings.getInstance();

	/**
	 * Fermeture de la connection
	 */
	public static void closeConnection() {
		// getConnection may open or renew a link just before it is closed here. The field is not
		// cleared, so later getConnection calls return the same closed object until a renewal or
		// reloadConnection replaces it.
		try {
			getInstance().getConnection().close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Fermeture du statement
	 */
	public void closeStatement(Statement stm) {
		// Null-tolerant close used in finally blocks. A failure to close is logged, never thrown.
		if (stm != null) {
			try {
				stm.close();
			} catch (Exception ex) {
				TimsLogger.error("Erreur closeStatement "+ex.getMessage());
			}
		}
	}

	/**
	 * Switches the shared connection to manual commit, so the statements that follow stay pending
	 * until commit or rollback. Both of those restore auto-commit.
	 */
	public void startTransaction() {
		Statement stm = null;
		try {
			getConnection().setAutoCommit(false);
			stm = getConnection().createStatement();
			// The two property checks use different defaults. The commit of pending work runs only
			// when SGBDR is set explicitly to mysql, while START TRANSACTION also runs when the
			// property is unset.
			if(System.getProperty("SGBDR", "oracle").equals("mysql"))
				getConnection().commit();
			if(System.getProperty("SGBDR", "mysql").equals("mysql"))
				stm.executeUpdate("start transaction");
		} catch (Exception ex) {
			// Errors are only logged, so a caller cannot tell whether the transaction really
			// started.
			TimsLogger.error("Erreur startTransaction "+ex.getMessage());
		} finally {
			closeStatement(stm);
		}
	}

	/**
	 * Commits the work done since startTransaction and returns the connection to auto-commit. A
	 * failure is logged and swallowed.
	 */
	public void commit() {
		Statement stm = null;
		try {
			stm = getConnection().createStatement();
			getConnection().commit();
			getConnection().setAutoCommit(true);
		} catch (Exception ex) {
			TimsLogger.error("Erreur commit "+ex.getMessage());
		} finally {
			closeStatement(stm);
		}
	}
	
	/**
	 * Undoes the pending work and returns to auto-commit. A rollback failure is only logged.
	 */
	public void rollback() {		
		try {
			getConnection().rollback();
			getConnection().setAutoCommit(true);
		} catch (Exception ex) {
			TimsLogger.error("Erreur rollback " + ex.getMessage());
		}
	}
	
	/**
	 * Target of the CommunicationsException handlers. In interactive mode (apiMode 0) it first
	 * shows a blocking message. It then ends the JVM with status 0, so the code after a
	 * showTimeout call does not run.
	 */
	public void showTimeout() {
		if(Transport.apiMode == 0) {
			JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("connexion.lost"), LanguageTranslator.getString("connexion.error"),JOptionPane.ERROR_MESSAGE);
		}
		Log.error("Connection timed out");
		System.exit(0);
	}
	
	/**
	 * Echappe les quotes et les antislashs selon le SGBDR utilis\u00e9
	 * 
	 * @param str
	 * @return la cha\u00eene \u00e9chapp\u00e9e, ou une cha\u00eene vide si str est null
	 */
	public static String addSlashes(String str) {
		// Escapes single quotes and backslashes for a quoted SQL literal. On MySQL a backslash is
		// put before each of them; on Oracle a single quote is put before them. Example: on MySQL
		// a'b becomes a\'b, and on Oracle a'b becomes a''b.
		String quote = "\"";
		String echap = "\\";
		if(System.getProperty("SGBDR", "mysql").equals("oracle")) {
			echap = "'";
			quote = "'";
		}
		// Null input gives an empty string, so a null value is stored as an empty literal rather
		// than as SQL NULL.
		if(str == null)
			return "";
		StringBuffer s = new StringBuffer(str);
		for(int i = 0; i < s.length(); i++) {
			if(s.charAt(i) == '\'' || s.charAt(i) == '\\') {
				// The i++ inside insert moves past the inserted escape, and the loop's own i++
				// then moves past the original character. No character is therefore escaped twice.
				s.insert(i++, echap);
			}
		}
		return s.toString();
	}
	
	/**
	 * Retourne l'auteur de la derni\u00e8re lecture effectu\u00e9e pour une date donn\u00e9e
	 * 
	 * @param date
	 * @param cleConducteur
	 * @return l'auteur de la lecture
	 */
	public Utilisateur getAuteurLecture(String date , int cleConducteur) {
		// Finds who loaded the unmodified, non-deleted day row of this driver and date. With no
		// such row it returns a placeholder user named ADMIN, and on a query error it returns
		// null.
		Utilisateur user = null;
		String sql = "";
		try {
		    // The scalar subquery must return at most one CLE_USER. If several day rows match, the
		    // database rejects the query and the method returns null.
		    sql = "SELECT NOM_UTILISATEUR, PRENOM_UTILISATEUR" 
		            + " FROM " + getBaseDefault(true) +  tableUtilisateur + " WHERE "
		            + "CLE_UTILISATEUR = (SELECT CLE_USER FROM t_jour WHERE DATE_JOUR = " + getDateStringToSGBDR(date, false)
		            + " AND CLE_CHAUFFEUR = " + cleConducteur + " AND MODIFICATION = 0"
		            + " AND SUPPRESSION = 0" + ")";
	        Statement stm = getConnection().createStatement();
		    ResultSet rs = stm.executeQuery(sql);
		    if (rs.next()) {
		        user = new Utilisateur(rs.getString(1), rs.getString(2));
		    } else {
		        user = new Utilisateur("ADMIN", "");
		    }
		} catch (CommunicationsException ex) {
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getAuteurLecture()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return user;
	}
	
	/**
	 * Retourne l'auteur des modifications apport\u00e9es sur le jour donn\u00e9
	 * 
	 * @param date
	 * @param cleConducteur
	 * @return l'auteur des modifications
	 */
	public Utilisateur getAuteurModification(String date , int cleConducteur) {
		// Same lookup against the modified-day table, restricted to the current version
		// (CURRENT_VALUE = 1). It returns null when the day has no modification.
		Utilisateur user = null;
		String sql = "";
		try {
		    sql = "SELECT NOM_UTILISATEUR, PRENOM_UTILISATEUR" 
		            + " FROM " + getBaseDefault(true) +  tableUtilisateur + " WHERE "
		            + "CLE_UTILISATEUR = (SELECT CLE_USER FROM " + tableJourModifie + " WHERE DATE_JOUR = " + getDateStringToSGBDR(date, false)
                    + " AND CLE_CHAUFFEUR = " + cleConducteur + " AND CURRENT_VALUE = 1"
                    + " AND SUPPRESSION = 0" + ")";
            Statement stm = getConnection().createStatement();
		    ResultSet rs = stm.executeQuery(sql);
		    // The loop keeps the last row read; the scalar subquery allows at most one.
		    while (rs.next()) {
		        user = new Utilisateur(rs.getString(1), rs.getString(2));
		    }
		    return user;
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getAuteurModification()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return user;
	}
	
	/**
	 * Retourne le kilom\u00e9trage de la journ\u00e9e d'un conducteur \u00e0 une date donn\u00e9e
	 * 
	 * @param jour
	 * @param cleCond
	 * @param modification
	 * @return le kilom\u00e9trage
	 */
	public int getKmJour(String jour, int cleCond, int modification) {
		// Returns the DISTANCE stored for the driver's day. It reads t_jour when modification is 0
		// and the current modified version otherwise. The result is 0 when no row matches or on
		// error.
		int result = 0;
		String sql = "";
		try {
			String table;
			
			if(modification == 0) 
				table = "t_jour";
			else
			    table = tableJourModifie;
		    
			sql = "SELECT DISTANCE FROM " + table + " WHERE DATE_JOUR = " + getDateStringToSGBDR(jour, false) +
					" AND CLE_CHAUFFEUR=" + cleCond + " AND SUPPRESSION=0";
			// Only the modified table keeps several versions of a day, so only it needs the
			// CURRENT_VALUE filter.
			if(modification != 0) {
				sql += " AND CURRENT_VALUE=1";
			}
			// startOperation and endOperation bracket the query so that the performance scanner
			// can time it.
			transpo.system.Transport.ps.startOperation();
	        Statement stm = getConnection().createStatement();
	        ResultSet rs = stm.executeQuery(sql);
	        transpo.system.Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate getKmJour", "#BddT.getKmJour => %s# sql = "+sql, 1);
	        while (rs.next()) {
	            result = rs.getInt(1);
			}
	        rs.close();
	        stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getKmJour()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}	
	
	/**
	 * Retourne le num\u00e9ro de la derni\u00e8re image scann\u00e9e pour l'agence donn\u00e9e
	 * 
	 * @param strAGENCE
	 * @return result
	 */
	public int getNumeroDerniereImage(String strAGENCE)			
	{
		// Highest NUMERO among scanned images whose NOM starts with the agency name. When nothing
		// matches, max() returns a single NULL row, and the method returns 0.
		int result = 0;
		String sql = "";
		try {			
			// Quotes are replaced by '_', which LIKE treats as any single character. Example:
			// L'Est is searched as L_Est%, which keeps the literal intact and still matches the
			// quote.
			sql = "SELECT max(NUMERO) FROM " + tableImageScan + " WHERE NOM  LIKE '" + strAGENCE.replace("'", "_") + "%'";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				if(rs.getString(1)!=null) {
					result = rs.getInt(1);
				}
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getNumeroDerniereImage()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public Vector<Droit> loadProfileAccess(int cleProfil){
		// Loads the rights of one profile: one Droit per form of t_fiche, joined through t_droit
		// and sorted by form name.
		Vector<Droit> result = new Vector<Droit>();
		String sql = "";
		try {
			sql = "SELECT CLE_DROIT, fi.CLE_FICHE, NOM_FICHE, "+
							"ECRITURE, MODIFICATION, SUPPRESSION, CONSULTATION"+
							" FROM "+getBaseDefault(true)+tableDroit+" dr join "+getBaseDefault(true)+tableFiche+" fi ON dr."+
							"CLE_FICHE=fi.CLE_FICHE WHERE "+
							"dr.CLE_PROFIL =" + cleProfil +
							" ORDER BY NOM_FICHE";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				// The Droit constructor takes the key, profile, form key and form name, then the
				// ECRITURE, MODIFICATION, SUPPRESSION and CONSULTATION flags in that order.
				result.add(new Droit(rs.getInt("CLE_DROIT"), cleProfil, rs.getInt(2), rs.getString(3),
		                   rs.getBoolean(4), rs.getBoolean(5), rs.getBoolean(6), 
		                   rs.getBoolean(7)));
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#loadProfileAccess()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	public Vector<Droit> loadProfileDefaultAccess(int cleProfil){
		// Builds default rights of every form for a profile that is not stored yet. Each Droit
		// gets key 0 and takes its flags from the four-character DROIT_DEFAUT string.
		Vector<Droit> result = new Vector<Droit>();
		String sql = "";
		try {
			sql = "SELECT CLE_FICHE, NOM_FICHE, DROIT_DEFAUT" +
					" FROM "+getBaseDefault(true)+tableFiche+" ORDER BY NOM_FICHE";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			boolean cons, add, mod, sup;
			while (rs.next()) {				
				// Digit 1 gives consultation, digit 2 add, digit 3 modification and digit 4
				// deletion; the digit 1 means granted. Example: 1101 grants consult, add and
				// delete but not modify. A shorter or non-numeric string throws, and the rights
				// read before it are returned.
				cons = Integer.parseInt(rs.getString(3).substring(0, 1))==1;
				add = Integer.parseInt(rs.getString(3).substring(1, 2))==1;
				mod = Integer.parseInt(rs.getString(3).substring(2, 3))==1;
				sup = Integer.parseInt(rs.getString(3).substring(3, 4))==1;
				result.add(new Droit(0, cleProfil, rs.getInt(1), rs.getString(2),
		                   add, mod, sup, cons));
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#loadProfileDefaultAccess()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public Vector<Profil> getProfil(){
		// Lists every profile of the default base. DEFAUT = 1 marks the default profile.
		Vector<Profil> result = new Vector<Profil>();
		String sql = "";
		try {
			sql = "SELECT CLE_PROFIL, NOM_PROFIL, DEFAUT" +
					" FROM " + getBaseDefault(true) + tableProfil;
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Profil(rs.getInt(1), rs.getString(2), rs.getInt("DEFAUT")==1));
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getProfil()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public int getCleProfil(String nomProfil){
		// Profile key looked up by name. The result is 0 when the name is absent or on error; with
		// duplicate names, the last row read wins.
		int result = 0;
		String sql = "";
		try {
			// The name is placed into the SQL as a literal, so it goes through addSlashes first.
			sql = "SELECT CLE_PROFIL FROM " + getBaseDefault(true) + tableProfil +
					" WHERE NOM_PROFIL ='" + addSlashes(nomProfil) + "'";
            Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				result = rs.getInt(1);
			}
			rs.close();
            stm.close();
		} catch (CommunicationsException ex) {
		    ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getCleProfil()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	public void updateUtilisateur(Utilisateur user, int cleUser, boolean updateRestriction){
		// Rewrites every user column in one UPDATE keyed on cleUser, then maintains the agency
		// restriction rows of that user.
		String table = getBaseDefault(true)+tableUtilisateur;
		
		String[] lib = {"CLE_PROFIL", "NOM_UTILISATEUR", "PRENOM_UTILISATEUR", 
		                "NOM_SOCIETE", "CLE_AGENCE", "CLE_CHAUFFEUR", 
		                "ADRESSE", "VILLE", "CODE_POSTAL", 
		                "TELEPHONE", "EMAIL", "RESTRICTION_SOCIETE", 
		                "RESTRICTION_AGENCE", "RESTRICTION_CONDUCTEUR", 
		                "ENABLE", "ALERTED"};
		
		// Booleans are written as '1' or '0'. The name, value and type arrays must keep the same
		// order and length, because updateRecord walks them by index.
		String[] val = {String.valueOf(user.getCleProfil()), user.getNom(), user.getPrenom(), user.getSociete(), 
		                String.valueOf(user.getCleAgence()), String.valueOf(user.getCleConducteur()), 
		                user.getAdresse(), user.getVille(), user.getCp(), user.getTelephone(), user.getEmail(), 
		                user.isRestreintSociete()?"1":"0", user.isRestreintAgence()?"1":"0",
		                user.isRestreintConducteur()?"1":"0", user.isEnable()?"1":"0", user.isAlerted()?"1":"0"};
		
		// getString writes INTEGER values as they are and quotes and escapes VARCHAR values.
		int[] type = {Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER,
		              Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, 
		              Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		
		String[] libRef = {"CLE_UTILISATEUR"};
		String[] valRef = {String.valueOf(cleUser)};
		int[] typeRef = {Types.INTEGER};
		updateRecord(table, lib, val, type, libRef, valRef, typeRef);
		
		// Restriction rows are deleted when a new list is supplied or when the user is no longer
		// agency-restricted, so a lifted restriction leaves no old rows behind.
		if(updateRestriction || !user.isRestreintAgence()) {
			/*
			 * On efface les restrictions agence
			 */
			table = getBaseDefault(true)+tableRestriction;
			String[] libToDel = {"CLE_USER"};
			String[] valToDel = {String.valueOf(cleUser)};
			int[] typeToDel = {Types.INTEGER};
			delRecord(table, libToDel, valToDel, typeToDel);
			
			/*
			 * S'il y a des restrictions agences, on les r\u00e9inscrit
			 */
			if(updateRestriction) {
				String[] libRes = {"CLE_RESTRICTION", "CLE_USER", "CLE_AGENCE"};
				int[] typeRes = {Types.INTEGER, Types.INTEGER, Types.INTEGER};
				for(int x=0;x<user.getResAgence().size();x++) {
					// The sequence expression is typed INTEGER, which getString passes through
					// unchanged. On MySQL, addRecord skips this first column and the table
					// generates the key.
					String [] valRes = {"GEN_T_RESTRICTION.nextval", String.valueOf(cleUser), user.getResAgence().get(x).toString()};
					addRecord(table, libRes, valRes, typeRes);
				}
			}
		}
	}

	public void updatePassword(Utilisateur user, String mdp){
		// Stores the new password, today's date as the change date, and a ';'-separated history
		// that starts with the new password.
		String table = getBaseDefault(true)+tableUtilisateur;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateJour = new Date();
		
		String ancienPassword = mdp;
		String actuelPassword;
		// The history length comes from the 'ancien' resource. A non-numeric value throws
		// NumberFormatException before anything is written.
		int limiteMdp = Integer.parseInt(res.getResourceString("ancien"));
		// At most limiteMdp previous passwords are kept. Example: with a limit of 2, new password
		// p and history [a,b,c], the stored history is p;a;b.
		for(int x=0;x<user.getPasse().length;x++) {
			if(x < limiteMdp) {
				actuelPassword = user.getPasse()[x];
				ancienPassword += ";" + actuelPassword;
			}
		}
		
		String[] lib = {"PASSWORD_UTILISATEUR", "CHANGEMENT_PASSE", "ANCIEN_PASSE"};
		String[] val = {mdp, dateFormat.format(dateJour), ancienPassword};
		int[] type = {Types.VARCHAR, Types.DATE, Types.VARCHAR};
		
		String[] libRef = {"CLE_UTILISATEUR"};
		String[] valRef = {String.valueOf(user.getCleUser())};
		int[] typeRef = {Types.INTEGER};
		updateRecord(table, lib, val, type, libRef, valRef, typeRef);
		// The in-memory user is updated even if the UPDATE failed, because updateRecord only logs
		// its errors.
		user.setMdp(mdp);
	}
	
	public void addUser(Utilisateur user){
		// Creates a user with the given profile. The history column starts as the password
		// followed by ';', the format that updatePassword extends.
		String table = getBaseDefault(true)+tableUtilisateur;
		int cleP = user.getCleProfil();
		String cleS = user.getSociete();
		String nom = user.getNom();
		String prenom = user.getPrenom();
		String login = user.getLogin();
		String password = user.getMdp();
		
		String[] lib = {"CLE_UTILISATEUR", "NOM_UTILISATEUR", "PRENOM_UTILISATEUR",
						"LOGIN_UTILISATEUR", "PASSWORD_UTILISATEUR", "CLE_PROFIL", "",
						"ANCIEN_PASSE"};
		String[] val = {"GEN_T_UTILISATEUR.nextval", nom, prenom, login, password, 
						String.valueOf(cleP), cleS, password+";"};
		int[] type = {Types.OTHER, Types.VARCHAR, Types.VARCHAR,
					  Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR};
		addRecord(table, lib, val, type);
	}
	
	public void addSociete(String nomSociete, String nomBase){
		// Registers a company and its base name in the company table of the default base.
		String table = getBaseDefault(true)+tableSociete;
		
		String[] lib = {"CLE_SOCIETE", "", "NOM_BASE"};
		String[] val = {"GEN_T_SOCIETE.nextval", nomSociete, nomBase};
		int[] type = {Types.OTHER, Types.VARCHAR, Types.VARCHAR};
		addRecord(table, lib, val, type);
	}
	
	public void updateProfil(Vector<Droit> detailFiches, int cleProfilToUpdate) {
		// Issues one UPDATE per form right, keyed on form and profile. Rights that have no row in
		// t_droit are not created here.
		String cons="", mod="", add="", sup="", table=getBaseDefault(true)+tableDroit;
		Iterator<Droit> iter = detailFiches.iterator();
		Droit ficheToUpdate;
		while(iter.hasNext()) {
			ficheToUpdate = iter.next();
			cons = ficheToUpdate.isConsultation()?"1":"0";
			mod = ficheToUpdate.isModification()?"1":"0";
			add = ficheToUpdate.isAjout()?"1":"0";
			sup = ficheToUpdate.isSuppression()?"1":"0";
			
			String[] lib = {"CONSULTATION", "MODIFICATION", "ECRITURE", "SUPPRESSION"};
			String[] val = {cons, mod, add, sup};
			int[] type = {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
			String[] libRef = {"CLE_FICHE", "CLE_PROFIL"};
			String[] valRef = {String.valueOf(ficheToUpdate.getCleFiche()), String.valueOf(cleProfilToUpdate)};
			int[] typeRef = {Types.INTEGER, Types.INTEGER};
			updateRecord(table, lib, val, type, libRef, valRef, typeRef);
		}
	}


    /**
     * Inserts one t_droit row per right for a new profile and stops at the first failed insert.
     * Rows inserted before the failure stay in the table.
     */
    public boolean addFicheProfil(Vector<Droit> detailFiches, int cleProfilToAdd) {
        String cons = "";
        String mod = "";
        String add = "";
        String sup = "";
        Iterator iter = detailFiches.iterator();
        while (iter.hasNext()) {
            Droit ficheToUpdate = (Droit)iter.next();
            cons = ficheToUpdate.isConsultation() ? "1" : "0";
            mod = ficheToUpdate.isModification() ? "1" : "0";
            add = ficheToUpdate.isAjout() ? "1" : "0";
            sup = ficheToUpdate.isSuppression() ? "1" : "0";
            String[] lib = new String[]{"CLE_DROIT", "CLE_FICHE", "CLE_PROFIL", "CONSULTATION", "MODIFICATION", "ECRITURE", "SUPPRESSION"};
            String[] val = new String[]{"GEN_T_DROIT.nextval", String.valueOf(ficheToUpdate.getCleFiche()), String.valueOf(cleProfilToAdd), cons, mod, add, sup};
            int[] type = new int[]{Types.OTHER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER};
            // addRecord returns false on any SQL error, and that ends the loop with false.
            if (this.addRecord(BddTransport.getBaseDefault(true) + "t_droit", lib, val, type)) continue;
            return false;
        }
        return true;
    }

    public void addFiche(Droit ficheToAdd) {
        // Creates a form and grants it to every existing profile. DROIT_DEFAUT is the
        // consultation, modification, add and delete flags concatenated, and each profile receives
        // those same flags.
        int cleFiche = 0;
        String cons = "";
        String mod = "";
        String add = "";
        String sup = "";
        cons = ficheToAdd.isConsultation() ? "1" : "0";
        mod = ficheToAdd.isModification() ? "1" : "0";
        add = ficheToAdd.isAjout() ? "1" : "0";
        sup = ficheToAdd.isSuppression() ? "1" : "0";
        String[] libFiche = new String[]{"CLE_FICHE", "NOM_FICHE", "DROIT_DEFAUT"};
        // Example: a right allowing consult and modify only is stored as 1100.
        String[] valFiche = new String[]{"GEN_T_FICHE.nextval", ficheToAdd.getNomFiche(), cons + mod + add + sup};
        int[] typeFiche = new int[]{Types.OTHER, Types.VARCHAR, Types.VARCHAR};
        this.addRecord(BddTransport.getBaseDefault(true) + "t_fiche", libFiche, valFiche, typeFiche);
        // The new key is read back by name because addRecord does not return generated keys. With
        // a duplicate form name, the last matching key is used.
        cleFiche = this.getCleFiche(ficheToAdd.getNomFiche());
        String[] lib = new String[]{"CLE_DROIT", "CLE_FICHE", "CLE_PROFIL", "CONSULTATION", "MODIFICATION", "ECRITURE", "SUPPRESSION"};
        Iterator iter = this.getProfil().iterator();
        while (iter.hasNext()) {
            String cleProfil = String.valueOf(((Profil)iter.next()).getCle());
            String[] val = new String[]{"GEN_T_DROIT.nextval", String.valueOf(cleFiche), cleProfil, cons, mod, add, sup};
            int[] type = new int[]{Types.OTHER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER};
            this.addRecord(BddTransport.getBaseDefault(true) + "t_droit", lib, val, type);
        }
    }

    /**
     * Form key found by exact name through a bound parameter. The result is 0 when the name is
     * absent.
     */
    public int getCleFiche(String nomFiche) {
        int result = 0;
        PreparedStatement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_FICHE FROM " + BddTransport.getBaseDefault(true) + "t_fiche" + " WHERE " + "NOM_FICHE = ?";
            stm = this.getConnection().prepareStatement(sql);
            stm.setString(1, nomFiche);
            rs = stm.executeQuery();
            while (rs.next()) {
                result = rs.getInt(1);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getCleFiche()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Returns the new profile key, or 0 when the profile or one of its rights could not be stored.
     * A profile created before a rights failure is not removed.
     */
    public int creeProfilEtDroit(Vector<Droit> detailFiches, String nomProfil, boolean defaut) {
        int profilId = this.addProfil(nomProfil, defaut);
        if (profilId == 0) {
            return profilId;
        }
        if (!this.addFicheProfil(detailFiches, profilId)) {
            return 0;
        }
        return profilId;
    }

    /**
     * Inserts the profile, then reads its key back by name. The result is 0 when the insert failed
     * and no profile of that name existed before.
     */
    public int addProfil(String nomProfil, boolean defaut) {
        String[] lib = new String[]{"CLE_PROFIL", "NOM_PROFIL", "DEFAUT"};
        String[] val = new String[]{"GEN_T_PROFIL.nextval", nomProfil, defaut ? "1" : "0"};
        int[] type = new int[]{Types.OTHER, Types.VARCHAR, Types.INTEGER};
        this.addRecord(BddTransport.getBaseDefault(true) + "t_profil", lib, val, type);
        return this.getCleProfil(nomProfil);
    }

    /**
     * Drivers whose last download lies between the orange and red thresholds in days (defaults 15
     * and 25). The list is filtered by archive state and by the user's restrictions, and sorted by
     * name.
     */
    public Vector<Conducteur> getConducteurOrangeList() {
        Vector<Conducteur> result = new Vector<Conducteur>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            // On MySQL the age is DATEDIFF(today, last download). BETWEEN includes both ends, so
            // with the defaults a driver read 25 days ago is orange and one read 26 days ago is
            // red.
            sql = "SELECT CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, MATRICULE_CHAUFFEUR, " + BddTransport.getDateSGBDRToString("DATE_DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_conducteur" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DATE_DERNIER_TELECHARGEMENT") + " BETWEEN " + BddTransport.getNBJour(System.getProperty("driver.orange.threshold", String.valueOf(15))) + " AND " + BddTransport.getNBJour(System.getProperty("driver.red.threshold", String.valueOf(25))) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_conducteur", "t_conducteur");
            // The reference comparison with "" works because addRestriction returns its interned
            // "" literal unchanged when no filter applies.
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY NOM_CONDUCTEUR,PRENOM_CONDUCTEUR";
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                // The four-argument Conducteur constructor receives the last-download date as a
                // string.
                Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), rs.getString("DATE_DERNIER_TELECHARGEMENT"));
                toAdd.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
                toAdd.setMatricule(rs.getString("MATRICULE_CHAUFFEUR"));
                toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getConducteurOrangeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Drivers beyond the red threshold (default 25 days). The extra condition on
     * DATE_DERNIER_TELECHARGEMENT keeps only rows whose date is after a fixed early date.
     */
    public Vector<Conducteur> getConducteurRougeList() {
        Vector<Conducteur> result = new Vector<Conducteur>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            // The test is strictly greater than the red threshold, so a driver at exactly the
            // threshold stays in the orange list.
            sql = "SELECT CLE_AGENCE, CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, MATRICULE_CHAUFFEUR, " + BddTransport.getDateSGBDRToString("DATE_DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_conducteur" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DATE_DERNIER_TELECHARGEMENT") + " > " + BddTransport.getNBJour(System.getProperty("driver.red.threshold", String.valueOf(25))) + " AND DATE_DERNIER_TELECHARGEMENT>" + BddTransport.getDateStringToSGBDR("2000-01-01", false) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_conducteur", "t_conducteur");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), rs.getString("DATE_DERNIER_TELECHARGEMENT"));
                toAdd.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
                toAdd.setMatricule(rs.getString("MATRICULE_CHAUFFEUR"));
                toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getConducteurRougeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Vehicles whose last download lies between the vehicle orange and red thresholds (defaults 60
     * and 90 days).
     */
    public Vector<Vehicule> getVehiculeOrangeList() {
        Vector<Vehicule> result = new Vector<Vehicule>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_AGENCE, N_IMMATRICULATION, DESIGNATION_VEHICULE, " + BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_vehicule" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DERNIER_TELECHARGEMENT") + " BETWEEN " + BddTransport.getNBJour(System.getProperty("vehicle.orange.threshold", String.valueOf(60))) + " AND " + BddTransport.getNBJour(System.getProperty("vehicle.red.threshold", String.valueOf(90))) + " AND DERNIER_TELECHARGEMENT>" + BddTransport.getDateStringToSGBDR("2000-01-01", false) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            // Only the agency part of the restriction applies here: the empty driver table name
            // turns the driver filter off.
            String restriction = BddTransport.addRestriction("t_vehicule", "");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY N_IMMATRICULATION, DESIGNATION_VEHICULE";
            TimsLogger.debug("vehicule orange sql = " + sql);
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Vehicule toAdd = new Vehicule(rs.getString("DESIGNATION_VEHICULE"), rs.getString("N_IMMATRICULATION"), rs.getString("DERNIER_TELECHARGEMENT"));
                toAdd.setAgencyId(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getVehiculeOrangeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Vehicles downloaded more than the red threshold (default 90 days) ago.
     */
    public Vector<Vehicule> getVehiculeRougeList() {
        Vector<Vehicule> result = new Vector<Vehicule>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_AGENCE, N_IMMATRICULATION, DESIGNATION_VEHICULE, " + BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_vehicule" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DERNIER_TELECHARGEMENT") + " > " + BddTransport.getNBJour(System.getProperty("vehicle.red.threshold", String.valueOf(90))) + " AND DERNIER_TELECHARGEMENT>" + BddTransport.getDateStringToSGBDR("2000-01-01", false) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_vehicule", "");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY N_IMMATRICULATION, DESIGNATION_VEHICULE";
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Vehicule toAdd = new Vehicule(rs.getString("DESIGNATION_VEHICULE"), rs.getString("N_IMMATRICULATION"), rs.getString("DERNIER_TELECHARGEMENT"));
                toAdd.setAgencyId(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getVehiculeRougeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Converts both dates to yyyy-MM-dd strings and delegates to the range overload.
     */
    public Vector<ActiviteConducteur> getActivite(int cleConducteur, Date debut, Date fin, int brut, int supprime) {
        return this.getActivite(cleConducteur, ConversionTime.dateToString(debut, "yyyy-MM-dd"), ConversionTime.dateToString(fin, "yyyy-MM-dd"), brut, supprime);
    }

    /**
     * Builds the date clause. Both dates give BETWEEN, a null or empty end gives equality on the
     * start date, and a null start gives no date filter.
     */
    public Vector<ActiviteConducteur> getActivite(int cleConducteur, String dateDebut, String dateFin, int brut, int supprime) {
        String resDate = "";
        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                resDate = resDate + " AND DATE_JOUR BETWEEN " + BddTransport.getDateStringToSGBDR(dateDebut, false) + " AND " + BddTransport.getDateStringToSGBDR(dateFin, false);
            } else {
                resDate = resDate + " AND DATE_JOUR =" + BddTransport.getDateStringToSGBDR(dateDebut, false);
            }
        }
        return this.getActivite(cleConducteur, resDate, brut, supprime);
    }

    /**
     * Restricts the days to an explicit list with an IN clause. sDate starts with a comma, which
     * substring(1) removes. Example: two dates give IN ( 'd1','d2').
     */
    public Vector<ActiviteConducteur> getActivite(int cleConducteur, Vector<Date> date, int brut, int supprime) {
        String resDate = "";
        if (date != null) {
            resDate = resDate + " AND DATE_JOUR IN ( ";
            String sDate = "";
            for (Date tmp : date) {
                sDate = sDate + "," + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(tmp, "yyyy-MM-dd"), false);
            }
            resDate = resDate + sDate.substring(1) + ")";
        }
        // supprime -1 means that deleted and kept days are both returned.
        if (supprime != -1) {
            resDate = resDate + " AND SUPPRESSION=" + supprime;
        }
        return this.getActivite(cleConducteur, resDate, brut, supprime);
    }

    /**
     * Reads condensed day activities from t_jour and, unless brut is 1, also the current versions
     * from t_jour_modifie. Each day's ACTIVITIES blob is then expanded into ActiviteConducteur
     * objects.
     */
    public Vector<ActiviteConducteur> getActivite(int cleConducteur, String resDate, int brut, int supprime) {
        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            ResultSet rs = null;
            String res = "";
            // Driver key 0 means every driver, limited to the archive state being shown.
            if (cleConducteur != 0) {
                res = res + " AND CLE_CHAUFFEUR = " + cleConducteur;
            } else {
                res = res + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }
            if (resDate != null && !resDate.equals("")) {
                res = res + resDate;
            }
            if (supprime != -1) {
                res = res + " AND SUPPRESSION=" + supprime;
            }
            sql = "SELECT " + BddTransport.getDateSGBDRToString("DATE_JOUR", false, "") + ", CLE_CHAUFFEUR, MODIFICATION, SUPPRESSION, DISTANCE, CONDUITE, ACTIVITIES" + " FROM " + "t_jour";
            // res always holds the driver or archive condition, so the WHERE is always present and
            // the AND clauses appended after it stay valid.
            if (!(res.length() == 0)) {
                sql = sql + " WHERE " + res.substring(5);
            }
            // Unmodified rows are kept from t_jour, and the UNION ALL adds the current modified
            // version. Each day therefore appears once, with its latest data.
            if (brut != 1) {
                sql = sql + " AND MODIFICATION = 0";
            }
            if (brut != 1) {
                sql = sql + " UNION ALL SELECT " + BddTransport.getDateSGBDRToString("DATE_JOUR", false, "") + ", CLE_CHAUFFEUR, MODIFICATION, SUPPRESSION, DISTANCE, CONDUITE, ACTIVITIES" + " FROM " + "t_jour_modifie" + " WHERE CURRENT_VALUE = 1";
                if (!(res.length() == 0)) {
                    sql = sql + " AND " + res.substring(5);
                }
            }
            sql = sql + " ORDER BY DATE_JOUR";
            Transport.ps.startOperation();
            Statement stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate activit\u00e9", "#BddTransport.getActivite() => %s# sql = " + sql, 1);
            while (rs.next()) {
                Blob blobActivities;
                int driving = rs.getInt("CONDUITE");
                // Average distance per minute of driving, passed on to each activity. Example:
                // DISTANCE 300 and CONDUITE 240 give 1.25. A day with no driving gives 0 instead
                // of a division by zero.
                float distancePerMin = driving == 0 ? 0.0f : (float)rs.getInt("DISTANCE") / (float)driving;
                // A day without an activities blob is logged and skipped.
                if ((blobActivities = rs.getBlob("ACTIVITIES")) == null) {
                    TimsLogger.warn("Activity null on " + rs.getString("DATE_JOUR"));
                    continue;
                }
                // The blob is read from position 1, since JDBC Blob positions start at 1. The day,
                // driver, deletion flag and version number are passed so that every expanded
                // activity carries them.
                result.addAll(ActiviteConducteur.fromCondensed(blobActivities.getBytes(1L, (int)blobActivities.length()), rs.getString("DATE_JOUR"), rs.getInt("CLE_CHAUFFEUR"), rs.getBoolean("SUPPRESSION"), rs.getInt("MODIFICATION"), distancePerMin));
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getActivite()# " + ex.getMessage() + " - Erreur sql = " + sql);
            ex.printStackTrace();
        }
        return result;
    }



    /**
     * Reads activities from the per-activity table t_activite, unmodified rows only. Rows are
     * joined to activity types for label and colour, and ordered by day and start time.
     */
    public Vector<ActiviteConducteur> getActiviteOldTActivite(int cleConductor, String dateDebut, String dateFin,int brut,Statement stm) {
        String resDate = "";

        // Same date clause as getActivite, applied to the ANNEE_ACTIVITE column.
        if (dateDebut!=null){
            if (dateFin !=null && !dateFin.equals("") ){
                resDate += " AND "+ "ANNEE_ACTIVITE BETWEEN "+getDateStringToSGBDR(dateDebut,false)+" AND "+getDateStringToSGBDR(dateFin,false);
            }else {
                resDate += " AND ANNEE_ACTIVITE ="+getDateStringToSGBDR(dateDebut,false);
            }
        }


        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            String result1 = "";
            if (cleConductor != 0) {
                result1 += " AND CLE_CHAUFFEUR = " + cleConductor;
            } else {
                result1 += " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }

            if (resDate!=null && !resDate.equals("")){
                result1 += resDate ;
            }
            sql = "SELECT CLE_ACTIVITE, a.CLE_CHAUFFEUR, CLE_JOUR, a.CLE_TYPE_ACTIV, " +
                    getDateSGBDRToString("ANNEE_ACTIVITE", false, "a") + ", HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE, " +
                    "ETAT_CARTE, SOURCE, NOM_SOURCE, CLE_DISQUE,ta.DESIGNATION, COULEUR, ETAT_CONDUITE, " +
                    "MODIFICATION, LECTEUR, SUPPRESSION" +
                    " FROM t_activite a " +
                    " JOIN t_type_activite ta ON a.CLE_TYPE_ACTIV=ta.ID" +
                    " WHERE MODIFICATION = 0";
            // result1 starts with ' AND ', which substring(5) removes before the clause is joined
            // to the fixed MODIFICATION condition.
            if (result1.length() != 0) {
                sql += " AND " + result1.substring(5);
            }
            sql += " ORDER BY ANNEE_ACTIVITE,HEURE_DEBUT";
            Transport.ps.startOperation();
            // Runs on the caller's Statement, which stays open so it can be reused across several
            // calls. Only the result set is closed here.
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête activité", "#BddTransport.getActivite() => %s# sql = " + sql, 1);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"),
                        rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"),
                        rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"),
                        rs.getString("ANNEE_ACTIVITE"),
                        rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"),
                        rs.getString("ETAT_CARTE"),
                        rs.getString("ETAT_CONDUITE"),
                        rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"),
                        rs.getInt("MODIFICATION"),
                        rs.getInt("SUPPRESSION")
                        ));
            }
            rs.close();


        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivite()# Erreur sql = " + sql);
        }
        return result;

    }

    /**
     * Modified, non-deleted rows of t_activite for the driver or, with key 0, for the archive
     * state being shown.
     */
    public Vector<ActiviteConducteur> getActiviteOldTActiviteUpdated(int cleConductor, String dateDebut, String dateFin, Statement stm) {
        String resDate = "";

        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                resDate += " AND ANNEE_ACTIVITE BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
            } else {
                resDate += " AND ANNEE_ACTIVITE =" + getDateStringToSGBDR(dateDebut, false);
            }
        }


        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            // result1 always starts with the MODIFICATION and SUPPRESSION conditions, so the WHERE
            // is always added.
            String result1 = " AND MODIFICATION=1 AND SUPPRESSION=0";
            if (cleConductor != 0) {
                result1 += " AND CLE_CHAUFFEUR = " + cleConductor;
            } else {
                result1 += " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }

            if (resDate != null && !resDate.equals("")) {
                result1 += resDate;
            }
            sql = "SELECT CLE_ACTIVITE, a.CLE_CHAUFFEUR, CLE_JOUR, a.CLE_TYPE_ACTIV, " +
                    getDateSGBDRToString("ANNEE_ACTIVITE", false, "a") + ", HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE, " +
                    "ETAT_CARTE, SOURCE, NOM_SOURCE, CLE_DISQUE,ta.DESIGNATION, COULEUR, ETAT_CONDUITE, " +
                    "MODIFICATION, LECTEUR, SUPPRESSION" +
                    " FROM t_activite a " +
                    " JOIN t_type_activite ta ON a.CLE_TYPE_ACTIV=ta.ID";
            if (result1.length() != 0) {
                sql += " WHERE " + result1.substring(5);
            }
            sql += " ORDER BY ANNEE_ACTIVITE,HEURE_DEBUT";
            Transport.ps.startOperation();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête activité", "#BddTransport.getActivite() => %s# sql = " + sql, 1);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"),
                        rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"),
                        rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"),
                        rs.getString("ANNEE_ACTIVITE"),
                        rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"),
                        rs.getString("ETAT_CARTE"),
                        rs.getString("ETAT_CONDUITE"),
                        rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"),
                        rs.getInt("MODIFICATION"),
                        rs.getInt("SUPPRESSION")
                ));
            }
            rs.close();


        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivite()# Erreur sql = " + sql);
        }
        return result;

    }

    /**
     * Reads t_activite_modifie with the same columns and ordering as the other variants, using the
     * caller's Statement.
     */
    public Vector<ActiviteConducteur> getActiviteOldTActiviteM(int cleConductor, String dateDebut, String dateFin, int brut, Statement stm) {
        String resDate = "";

        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                resDate += " AND " + "ANNEE_ACTIVITE BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
            } else {
                resDate += " AND ANNEE_ACTIVITE =" + getDateStringToSGBDR(dateDebut, false);
            }
        }


        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            // The query below always reads t_activite_modifie; this choice is not used.
            String table = "t_activite_modifie";
            if (brut == 1) {
                table = "t_activite";
            }
            String result1 = "";
            if (cleConductor != 0) {
                result1 += " AND CLE_CHAUFFEUR = " + cleConductor;
            }
            // brut 1 adds MODIFICATION = 0; any other value adds the archive filter instead.
            if (brut == 1) {
                result1 += " AND MODIFICATION = 0";
            } else {
                result1 += " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }

            if (resDate != null && !resDate.equals("")) {
                result1 += resDate;
            }
            // The alias a and the join on activity types match the other activity readers, so all
            // of them build ActiviteConducteur the same way.
            sql = "SELECT CLE_ACTIVITE, a.CLE_CHAUFFEUR, CLE_JOUR, a.CLE_TYPE_ACTIV, " +
                    getDateSGBDRToString("ANNEE_ACTIVITE", false, "a") + ", HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE, " +
                    "ETAT_CARTE, SOURCE, NOM_SOURCE, CLE_DISQUE,ta.DESIGNATION, COULEUR, ETAT_CONDUITE, " +
                    "MODIFICATION, LECTEUR, SUPPRESSION" +
                    " FROM t_activite_modifie a " +
                    " JOIN t_type_activite ta ON a.CLE_TYPE_ACTIV=ta.ID";
            if (result1.length() != 0) {
                sql += " WHERE " + result1.substring(5);
            }
            sql += " ORDER BY ANNEE_ACTIVITE,HEURE_DEBUT";
            Transport.ps.startOperation();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête activité", "#BddTransport.getActivite() => %s# sql = " + sql, 1);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"),
                        rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"),
                        rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"),
                        rs.getString("ANNEE_ACTIVITE"),
                        rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"),
                        rs.getString("ETAT_CARTE"),
                        rs.getString("ETAT_CONDUITE"),
                        rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"),
                        rs.getInt("MODIFICATION"),
                        rs.getInt("SUPPRESSION")
                ));
            }
            rs.close();


        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivite()# Erreur sql = " + sql);
        }
        return result;

    }

    /**
     * Fills an update prepared by the caller: parameter 1 is the condensed activities blob, 2 the
     * source name, 3 the driver key and 4 the day. The caller's SQL must use that order.
     */
    public void updateJour(PreparedStatement pstmt, int cleConducteur,
                           String date, byte[] reelTemp,String source) {
		try {
			pstmt.setObject(1, reelTemp, Types.BLOB);
            pstmt.setObject(2, source, Types.VARCHAR);
            pstmt.setObject(3, Integer.valueOf(cleConducteur), Types.INTEGER);
			// java.sql.Date.valueOf needs a yyyy-[m]m-[d]d string. Any other form throws
			// IllegalArgumentException, which is not caught here and reaches the caller.
			pstmt.setDate(4, java.sql.Date.valueOf(date));
			pstmt.executeUpdate();
		} catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
			e.printStackTrace();
		}
	}



    public void updateJourM(int cleConducteur, String dateDebut, byte[] journee, String source) {
    }



	/**
	 * Stores the date up to which offences were computed, in the raw or the modified column
	 * depending on brut.
	 */
	public void updateDriverOffenceDate(String date, int cleAgency, int cleChauffeur, boolean brut) {
        String sql = "";
        try {
            Statement statement = getConnection().createStatement();
            String prop = brut ? "DATE_CALCUL_BRUT" : "DATE_CALCUL_MODIFIE";
            sql = "UPDATE t_conducteur SET " + prop + "=" + getDateStringToSGBDR(date, false);
            // The driver key takes priority over the agency key. With both 0 the UPDATE has no
            // WHERE and sets the date on every driver.
            if (cleChauffeur != 0) {
                sql += " WHERE CLE_CHAUFFEUR = " + cleChauffeur;
            } else if (cleAgency != 0) {
                sql += " WHERE CLE_AGENCE = " + cleAgency;
            }
            statement.executeUpdate(sql);
            statement.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#updateDriverOffenceDate()# " + ex.getMessage() + " - Erreur sql = " + sql);

        }
    }

    /**
     * Offences of all drivers of an agency, optionally raw ones only, with driver names. Results
     * are sorted by driver, then by newest date first.
     */
    public Vector<Offense> getInfractionAgence(int cleAgency, String dateDebut, String dateFin, boolean brut) {
		Vector<Offense> result = new Vector<Offense>();
		String sql = "";

        String result1 = "";
        if(brut){
            result1 += " AND BRUTE=1";

        }
        // Both dates give BETWEEN, only the start gives date >= start, and only the end gives date
        // <= end. With no dates there is no date filter.
        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                result1 += " AND " + getChampDate()+" BETWEEN "+getDateStringToSGBDR(dateDebut,false) + " AND " + getDateStringToSGBDR(dateFin,false);
            } else {
                result1 += " AND DATE >=" + getDateStringToSGBDR(dateDebut,false);
            }
        } else if (dateFin != null){
            result1 += " AND DATE <="+getDateStringToSGBDR(dateFin,false);

        }

		try {
            // getChampDate quotes the reserved word DATE on Oracle.
            sql = "SELECT " + getChampDate() + ",HEURE_DEPASSEMENT,DESIGNATION,SEUIL,SEUIL_CONSTATE," +
                    "NOM_CONDUCTEUR,PRENOM_CONDUCTEUR,BRUTE" +
		    " FROM t_infractions JOIN t_tbl_infractions ON NUM_INFRACTIONS=CLE_DESIGNATION" +
		    " JOIN t_conducteur ON t_conducteur.CLE_CHAUFFEUR=t_infractions.CLE_CHAUFFEUR WHERE t_conducteur.CLE_AGENCE =" + cleAgency;
            if (!result1.equals("")){
                sql+=result1 ;
            }
            sql+= " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, "+getChampDate()+" DESC,DESIGNATION";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
                // Offense is built from the columns in select order: date, hour, label, threshold,
                // observed value, last name, first name and raw flag.
                result.add(new Offense(rs.getString(1),
                        rs.getInt(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5),
                        rs.getString(6),
                        rs.getString(7),
                        rs.getBoolean(8)));


			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
			TimsLogger.error("#getInfractionAgence()# " + ex.getMessage() + " - Erreur sql = "+sql);

		}
		return result;
	}

    /**
     * Offences of one driver, optionally raw ones only and optionally on a single day.
     */
    public Vector<Offense> getInfractionConducteur(int cleDriver, Date dateJour, boolean brut) {
        Vector<Offense> result = new Vector<Offense>();
        String sql = "";
        String dd;
        try {
            sql = "SELECT " + getChampDate() + ",HEURE_DEPASSEMENT,DESIGNATION,SEUIL,SEUIL_CONSTATE," +
                  "NOM_CONDUCTEUR,PRENOM_CONDUCTEUR,BRUTE" +
                    " FROM t_infractions JOIN t_tbl_infractions ON NUM_INFRACTIONS=CLE_DESIGNATION" +
                    " JOIN t_conducteur ON t_conducteur.CLE_CHAUFFEUR=t_infractions.CLE_CHAUFFEUR WHERE "
                    + "t_infractions.CLE_CHAUFFEUR =" + cleDriver;
            if (brut) {
                sql += " AND BRUTE=1";
            }
            if (dateJour != null) {
                dd = ConversionTime.dateToString(dateJour, "yyyy-MM-dd");
                sql += " AND " + getChampDate() + "=" + getDateStringToSGBDR(dd, false);
            }
            sql += " ORDER BY " + getChampDate() + " DESC,DESIGNATION";
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                result.add(new Offense(rs.getString(1),
                        rs.getInt(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5),
                        rs.getString(6),
                        rs.getString(7),
                        rs.getBoolean(8)));


            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getInfractionConducteur()# " + ex.getMessage() + " - Erreur sql = " + sql);

        }
        return result;
    }

    /**
     * Tells whether the same offence is already stored for this driver, day, hour, offence number,
     * observed value and raw flag, so that a duplicate can be skipped.
     */
    public boolean isInfraction(int cleConducteur, String date, String deb, String infracNro, String prolongation, boolean brut) {
        boolean is = false;
        String sql = "SELECT CLE FROM t_infractions" +
                " WHERE CLE_CHAUFFEUR =" + cleConducteur +
                " AND " + getChampDate() + "=" + getDateStringToSGBDR(date, false) +
                " AND HEURE_DEPASSEMENT=?" +
                " AND NUM_INFRACTIONS=?" +
                " AND SEUIL_CONSTATE=?" +
                " AND BRUTE=" + (brut ? "1" : "0");
        try {
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, deb);
            stm.setString(2, infracNro);
            stm.setString(3, prolongation);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                is = true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isInfraction()# " + ex.getMessage() + " - Erreur sql = " + sql);

        }
        return is;
    }


    /********************************************************************************************************************/
	/*get Infraction*/
	/********************************************************************************************************************/
	public Vector<Offence>[] getInfractionConducteurSemaine(int cleCond, Date  dateJour, boolean brut) {
		// Returns seven buckets: index 0 for dateJour up to index 6 for six days later, each
		// holding that day's offences. All buckets stay empty when nothing is found or on error.
		Vector<Offence>[] result = new Vector[7];
		for (int i = 0; i < 7; i++) result[i] = new Vector<Offence>();
		GregorianCalendar calendrier = new GregorianCalendar();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		calendrier.setTime(dateJour);
		String dateBDDDebut = dateFormat.format(calendrier.getTime());
		calendrier.add(GregorianCalendar.DAY_OF_MONTH, 6);
		String dateBDDFin = dateFormat.format(calendrier.getTime());
		
		String sql = "";
		try {
			// Offence.loadList receives the week's range as yyyy-MM-dd strings. The bucketing
			// below expects its result in date order.
			Vector<Offence> tmp = Offence.loadList(0, cleCond, dateBDDDebut, dateBDDFin, brut, false);
			if (tmp.size() != 0) {
				calendrier.setTime(dateJour);
				// dispatch the sorted offences into one bucket per day of the week
				for (int x = 0, y = 0; x < 7 ; x++) {
					// A single cursor y runs over the sorted list. Offences go into bucket x while
					// their date equals the calendar instant for day x, then the calendar moves
					// one day. An offence whose Date differs from that instant, for example by a
					// time of day, is not placed in any bucket.
					while (( y< tmp.size()) && ((tmp.get(y).getDate().equals(calendrier.getTime())))) {
						result[x].add(tmp.get(y));
						y++;
					}
					calendrier.add(GregorianCalendar.DAY_OF_MONTH, 1);
				}
				return result;
			}
		} catch (Exception ex) {
			TimsLogger.error("#getInfractionConducteurSemaine()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/********************************************************************************************************************/
	/*get Conducteur liste agence*/
	/********************************************************************************************************************/
	public Vector<Conducteur> getConducteurListAgence(String database) {
		// Lists the drivers of the given base in the archive state being shown, ordered by name.
		Vector<Conducteur> result = new Vector<Conducteur>();
		String sql = "";
		try {
			sql = "SELECT CLE_CHAUFFEUR ,NOM_CONDUCTEUR, PRENOM_CONDUCTEUR FROM ";
			// On Oracle the prefix is dropped, so the table of the current schema is read.
			if (!database.equals("") && System.getProperty("SGBDR", "mysql").equals("mysql")) sql += database+".";
			sql += "t_conducteur WHERE ARCHIVAGE = " + (MainFrameTransport.archivage?"1":"0") + " ORDER BY NOM_CONDUCTEUR,PRENOM_CONDUCTEUR";
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) result.add(new Conducteur(rs.getInt(1), rs.getString(2), rs.getString(3)));
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConducteurListAgence()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	
	/*********************************************************************************************************************/
	/* get Conflit*/
	/*********************************************************************************************************************/
	public Vector<Conflit> getConflitList(int cleConducteur, String date, int processed, boolean restricted) {
		// Conflicts joined with driver and agency. processed -1 means any state, driver 0 all
		// drivers, a null date all dates, and restricted applies the user's agency and driver
		// filters.
		Vector<Conflit> result = new Vector<Conflit>();
		String sql = "";
		try {
			sql = "SELECT CLE_CONFLIT, t_conducteur.CLE_CHAUFFEUR , CLE_USER, CLE_TRAITANT, NOM_CONDUCTEUR, "+
				  "PRENOM_CONDUCTEUR, DES_AGENCE, DATE_CONFLIT, DATE_CREATION, "+
				  "DATE_PROCESSION, KM_ANALYSE, KM_BASE, TRAITE "+
				  "FROM t_conducteur JOIN t_conflit ON t_conducteur.CLE_CHAUFFEUR=t_conflit.CLE_CHAUFFEUR "+
				  "JOIN t_agence ON t_conducteur.CLE_AGENCE=t_agence.CLE_AGENCE "+
				  "WHERE 1=1";
			
			if (processed != -1) sql += " AND TRAITE=" + processed;
			if (cleConducteur != 0)sql += " AND t_conflit.CLE_CHAUFFEUR = " + cleConducteur;
			if(date != null)sql += " AND t_conflit.DATE_CONFLIT = " + getDateStringToSGBDR(date, false);
			String restriction = addRestriction("t_conducteur", "t_conducteur");
			if (restriction != "" && restricted)
				sql += " AND "+restriction;
			sql += " ORDER BY DATE_CONFLIT DESC, NOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				// DATE_CREATION and DATE_PROCESSION are read as dates and reformatted as
				// yyyy-MM-dd.
				result.add(new Conflit(rs.getInt("CLE_CONFLIT"), rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_USER"), rs.getInt("CLE_TRAITANT"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"),
						rs.getString("DES_AGENCE"), rs.getString("DATE_CONFLIT"), ConversionTime.dateToString(rs.getDate("DATE_CREATION"), "yyyy-MM-dd"), ConversionTime.dateToString(rs.getDate("DATE_PROCESSION"), "yyyy-MM-dd"),
						rs.getInt("KM_ANALYSE"), rs.getInt("KM_BASE"), rs.getBoolean("TRAITE")));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConflitList()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * True when at least one untreated conflict exists for the driver and day; false on error.
	 */
	public boolean getNombreConflit(int cleCond, String dateJour) {
		boolean result = false;
		String sql = "";
		
		try {
			sql = "SELECT count(*) FROM t_conflit WHERE CLE_CHAUFFEUR="+cleCond+" AND DATE_CONFLIT="+getDateStringToSGBDR(dateJour, false)+" AND TRAITE=0";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				if (rs.getInt(1) > 0) result = true;
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getNombreConflit()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		
		return result;
	}
	/**
	 * Marks the driver's conflict for a day as processed or not, and records who processed it and
	 * when.
	 */
	public void updateConflit(int cleCond, String dateBDD, int cleTraitant, boolean traite, String dateProcess) {
	    String lib[] = {"TRAITE", "CLE_TRAITANT", "DATE_PROCESSION"};
	    String val[] = {(traite) ? "1" : "0", String.valueOf(cleTraitant), dateProcess};
	    int type[] = {Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP};
	    String lib_[] = {"CLE_CHAUFFEUR", "DATE_CONFLIT"};
	    String val_[] = {String.valueOf(cleCond), dateBDD };
	    int type_[] = {Types.VARCHAR, Types.DATE};
		// DATE_PROCESSION is typed TIMESTAMP, so getString expects a date string with at least the
		// date part.
		updateRecord("t_conflit", lib, val, type, lib_, val_, type_);
	}
	/*********************************************************************************************************************/
	/* Affectation*/
	/*********************************************************************************************************************/
	public Vector<Conducteur> getConducteurAAffecter(int cleAgence) {
		// Non-archived drivers of the agency whose card number is empty or NULL, ready to receive
		// a card.
		String sql = "";
		Vector<Conducteur> result = new Vector<Conducteur>();
		
		try {
			sql = "SELECT CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR FROM t_conducteur WHERE (NUM_CARTE_CHAUFFEUR = '' OR NUM_CARTE_CHAUFFEUR IS NULL) AND CLE_AGENCE = " + cleAgence;
			sql = sql +" AND ARCHIVAGE = 0";
			sql = sql +" ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) result.add(new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR")));
			rs.close(); stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConducteurAAffecter()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		
		return result;
	}
	/**
	 * Drivers prepared for offence computation. A null computation date is replaced by the epoch
	 * date string, so every Conducteur receives a start it can use.
	 */
	public Vector<Conducteur> getConducteurListInfraction(int cleAgence, int cleConducteur) {
		Vector<Conducteur> result = new Vector<Conducteur>();
		String sql = "";
		try {
			sql = "SELECT CLE_CHAUFFEUR , CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MEMBER_STATE, TRAVAIL_NUIT, DATE_CALCUL_BRUT, DATE_CALCUL_MODIFIE, TYPE_CONDUCTEUR  FROM t_conducteur ";
			sql += "WHERE ARCHIVAGE = " + (MainFrameTransport.archivage?"1":"0");
			if (cleAgence != 0)
				sql += " AND CLE_AGENCE = " + cleAgence;
			if (cleConducteur != 0)
				sql += " AND CLE_CHAUFFEUR = " + cleConducteur;
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				// The last constructor argument is the driver type read from TYPE_CONDUCTEUR.
				Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), 
						(rs.getString("DATE_CALCUL_BRUT")==null)?"1970-01-01":rs.getString("DATE_CALCUL_BRUT"), 
						(rs.getString("DATE_CALCUL_MODIFIE")==null)?"1970-01-01":rs.getString("DATE_CALCUL_MODIFIE"), 
						rs.getInt("TYPE_CONDUCTEUR"));
				toAdd.setMemberState(rs.getInt("MEMBER_STATE"));
				toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
				toAdd.setNightWorker(rs.getInt("TRAVAIL_NUIT") == 1);
				result.add(toAdd);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getConducteurListInfraction()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Countries sorted by name. The name is passed twice to the Pays constructor.
	 */
	public Vector<Pays> getPays() {
		String sql  = "";
		Vector<Pays> result = new Vector<Pays>();
		try {
			sql = "SELECT CLE_PAYS, DES_PAYS FROM t_pays ORDER BY DES_PAYS";
			Statement stm = getConnection().createStatement();
			ResultSet rs  = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Pays(rs.getInt(1), rs.getString(2), rs.getString(2)));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getPays()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Vehicle key found by registration. The result is 0 when the registration is absent; with
	 * duplicates, the last row read wins.
	 */
	public int getVehiculeCle(String immat) {
		String sql = "";
		int result = 0;
		try {
			sql = "SELECT CLE_VEHICULE FROM t_vehicule WHERE N_IMMATRICULATION ='" + addSlashes(immat) + "'";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) result = rs.getInt(1);
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getVehiculeCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Every round, sorted by designation. The twenty columns are read as strings in select order.
	 */
	public Vector<Tournee> getTournee() {
		String           sql  = "";
		Vector<Tournee> result = new Vector<Tournee>();
		try {
			sql = "SELECT t_tournee.CLE_TOURNEE, t_tournee.DESIGNATION_TOURNEE DES, "+
			  	  "t_tournee.LIEU_DEPART, t_tournee.LIEU_ARRIVEE, "+
			  	  "t_tournee.HEURE_DEPART, t_tournee.HEURE_ARRIVEE, "+
			  	  "t_tournee.DUREE_CONDUITE, t_tournee.DUREE_TRAVAIL, t_tournee.DUREE_DISPO, "+
			  	  "t_tournee.DUREE_REPOS, t_tournee.DUREE_TOTALE, t_tournee.DISTANCE, "+
			  	  "t_tournee.NB_DESSERTES, t_tournee.DESSERTES_H, t_tournee.KM_DESSERTES, "+
			  	  "t_tournee.TPS_MOY_DESSERTES, t_tournee.FRAIS, t_tournee.REMARQUES, "+
			  	  "t_tournee.HEURE_DEBUT_COUPURE, t_tournee.HEURE_FIN_COUPURE "+
			  	  "from t_tournee ORDER BY DES";
			Statement stm = getConnection().createStatement();
			ResultSet rs  = stm.executeQuery(sql);
			while (rs.next()) {
				result.add(new Tournee(rs.getString(1), rs.getString(2), rs.getString(3),
									   rs.getString(4), rs.getString(5), rs.getString(6),
									   rs.getString(7), rs.getString(8), rs.getString(9),
									   rs.getString(10), rs.getString(11), rs.getString(12),
									   rs.getString(13), rs.getString(14), rs.getString(15),
									   rs.getString(16), rs.getString(17), rs.getString(18),
									   rs.getString(19), rs.getString(20)));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getTournee()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Same columns for one round, with the key bound as a string parameter.
	 */
	public Vector<Tournee> getTournee(String CLE_TOURNEE) {
		String           sql  = "";
		Vector<Tournee> result = new Vector<Tournee>();
		try {
			sql = "SELECT t_tournee.CLE_TOURNEE, t_tournee.DESIGNATION_TOURNEE DES, "+
		  	  "t_tournee.LIEU_DEPART, t_tournee.LIEU_ARRIVEE, "+
		  	  "t_tournee.HEURE_DEPART, t_tournee.HEURE_ARRIVEE, "+
		  	  "t_tournee.DUREE_CONDUITE, t_tournee.DUREE_TRAVAIL, t_tournee.DUREE_DISPO, "+
		  	  "t_tournee.DUREE_REPOS, t_tournee.DUREE_TOTALE, t_tournee.DISTANCE, "+
		  	  "t_tournee.NB_DESSERTES, t_tournee.DESSERTES_H, t_tournee.KM_DESSERTES, "+
		  	  "t_tournee.TPS_MOY_DESSERTES, t_tournee.FRAIS, t_tournee.REMARQUES, "+
		  	  "t_tournee.HEURE_DEBUT_COUPURE, t_tournee.HEURE_FIN_COUPURE "+
		  	  "from t_tournee WHERE t_tournee.CLE_TOURNEE=?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, CLE_TOURNEE);
			ResultSet rs  = stm.executeQuery();
			while (rs.next()) {
				result.add(new Tournee(rs.getString(1), rs.getString(2), rs.getString(3),
									   rs.getString(4), rs.getString(5), rs.getString(6),
									   rs.getString(7), rs.getString(8), rs.getString(9),
									   rs.getString(10), rs.getString(11), rs.getString(12),
									   rs.getString(13), rs.getString(14), rs.getString(15),
									   rs.getString(16), rs.getString(17), rs.getString(18),
									   rs.getString(19), rs.getString(20)));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getTournee()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}
		return result;
	}
	/**
	 * Calibration records of a vehicle, in key order. The four date columns are converted to text
	 * with dateToStringDb.
	 */
	public Vector<UevCalibration> getEtalonnage(int cleVehicule) {
		Vector<UevCalibration> result = new Vector<UevCalibration>();
		String sql = "";
		String nouvelleDate, ancienneDate, prochainEtalonnage, expirationCarte;
		try {
			sql = "SELECT CLE_VEHICULE, TYPE, NOM_MAGASIN, ADRESSE_MAGASIN, "+
				  "TYPE_CARTE, NUMERO_CARTE, EXPIRATION_CARTE, IDENTIFICATION_VEHICULE, "+
				  "CLE_PAYS, ENREGISTREMENT_VEHICULE, W_VEHICULE, K_VEHICULE, "+
				  "L_VEHICULE, TYRE_SIZE, AUTHORIZED_SPEED, "+
				  "ANCIEN_KM, NOUVEAU_KM, "+
				  "ANCIENNE_DATE, NOUVELLE_DATE, PROCHAIN_ETALONNAGE "+
				  "FROM t_etalonnage WHERE CLE_VEHICULE="+cleVehicule+" ORDER BY CLE_ETALONNAGE";
			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();
			ResultSet rs  = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête étalonnage", "#BddT.getEtalonnage() => %s# sql = "+sql, 1);
			while(rs.next()) {
				nouvelleDate        = ConversionTime.dateToStringDb(rs.getDate("NOUVELLE_DATE"));
				ancienneDate        = ConversionTime.dateToStringDb(rs.getDate("ANCIENNE_DATE"));
				prochainEtalonnage  = ConversionTime.dateToStringDb(rs.getDate("PROCHAIN_ETALONNAGE"));
				expirationCarte     = ConversionTime.dateToStringDb(rs.getDate("EXPIRATION_CARTE"));
				result.add(new UevCalibration(cleVehicule, rs.getInt("TYPE"), rs.getString("NOM_MAGASIN"), rs.getString("ADRESSE_MAGASIN"),
						                      rs.getInt("TYPE_CARTE"), rs.getString("NUMERO_CARTE"), expirationCarte, rs.getString("IDENTIFICATION_VEHICULE"),
						                      rs.getInt("CLE_PAYS"), rs.getString("ENREGISTREMENT_VEHICULE"), rs.getInt("W_VEHICULE"), rs.getInt("K_VEHICULE"),
						                      rs.getInt("L_VEHICULE"), rs.getString("TYRE_SIZE"), rs.getInt("AUTHORIZED_SPEED"),
						                      rs.getInt("ANCIEN_KM"), rs.getInt("NOUVEAU_KM"),
						                      ancienneDate, nouvelleDate, prochainEtalonnage));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex){ex.printStackTrace();showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#BddTransport.getEtalonnage()# "+ex.getMessage()+" - Erreur sql = "+sql);
			ex.printStackTrace();
		}
		return result;
	}


	/**
	 * la fonction <b>getCycleInsertionCarteSemaine</b> retourne  le cycle des insertion d'une carte sur 7jours
	 * @param cleVehicule la clé du vehicule
	 * @param dateDebut la date de début
	 * @param dureeMin nombre de minutes pour un impact
	 * @return un tableau de 7 listes, une par jour, des insertions couvrant ce jour
	 */
	public Vector<VehicleUsed>[] getCycleInsertionCarteSemaine(int cleVehicule, Date dateDebut, int dureeMin){
		// Seven buckets of vehicle use periods, one per day from dateDebut. A period that spans
		// several days appears in each of them.
		Vector<VehicleUsed>[] result = new Vector[7];

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		for(int i=0; i<7; i++)
			result[i] = new Vector<VehicleUsed>();

		//Ajout de 7 jours
		GregorianCalendar calendrier = new GregorianCalendar();
		calendrier.setTime(dateDebut);
		Date dateBDDDebut=calendrier.getTime();
		// The load range ends seven days after dateDebut, while the buckets cover day 0 to day 6.
		calendrier.add(Calendar.DATE, 7);
		Date dateBDDFin = calendrier.getTime();

		String sql="";
		try{
			//recuperation insertion du vehicule
			 Vector<VehicleUsed> tmp = VehicleUsed.loadListVehicle(0, cleVehicule, dateBDDDebut, dateBDDFin, true);
			 TimsLogger.debug("#BddTransport.getCycleInsertionCarteSemaine# "+tmp.size()+" insertions entre "+dateBDDDebut+" et "+dateBDDFin);
			 if(tmp.size()!=0){
				 for(int x =0; x<7; x++){
					//Recuperation d'un jour specifique
					 Date dateTmp = ConversionTime.addDay(dateDebut, x);
					 for(int y=0; y<tmp.size(); y++){
						//Date de la carte actuelle dans la liste des cartes
						Date insertion = ConversionTime.dateTruncate(tmp.get(y).getDateDebut());
						Date retrait =ConversionTime.dateTruncate( tmp.get(y).getDateFin());

						// A period goes into bucket x when it starts on or before day x and ends
						// on or after it. Example: a period from day 1 to day 3 lands in buckets
						// 1, 2 and 3. The inner loop stops at the first period starting after day
						// x, which relies on the list being in start order.
						TimsLogger.debug("#BddTransport.getCycleInsertionCarteSemaine# "+dateTmp+" => "+insertion+" : "+retrait);
						//La carte est comprise dans la cycle de travail
						if(insertion.compareTo(dateTmp)<=0 && retrait.compareTo(dateTmp)>=0){
							//Ajout de la carte a la liste des activite du jour
							result[x].add(tmp.get(y));
						}
						//Si la date d'insertion de la carte est superieure a la date de debut de la journée
						//sortir de la boucle
						if(insertion.after(dateTmp)) break;
					 }
				 }
			 }
		}catch (Exception ex) {
			TimsLogger.error("#getCycleInsertionCarteSemaine()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}



	/**
	 * La fonction <b>getAmplitudeCarte</b> retourne les amplitudes pour une carte, un jour ou une agence
	 * @param dateDebut la date de début
	 * @param dateFin la date de fin
	 * @param cleAgence la clé de l'agence
	 * @return
	 */
	public Vector<String[]> getAmplitudeCarte(String dateDebut, String dateFin, int cleAgence){
		// Vehicle use periods starting within the range, per vehicle key, for the archive state
		// being shown and optionally for one agency.
		String sql = "";
		Vector<String[]> result = new Vector<String[]>();

		try{
			sql = "SELECT au.CLE_VEHICULE, N_IMMATRICULATION, DATE_DEBUT, DATE_FIN " +
					" FROM t_vehicule v JOIN vehicle_used au ON v.cle_vehicule = au.cle_vehicule " +
					"WHERE DATE_DEBUT BETWEEN " +getDateStringToSGBDR(dateDebut, false) +
					" AND "+getDateStringToSGBDR(dateFin, false) +
					" AND ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0");

			if(cleAgence!=0)
				sql += " AND v.CLE_AGENCE = " +cleAgence;

			sql +=" ORDER BY N_IMMATRICULATION, DATE_DEBUT";

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				// Each entry is {vehicle key, start, end} as strings. The registration is used
				// only for ordering.
				String[] tmp = {rs.getString("CLE_VEHICULE"), rs.getString("DATE_DEBUT"), rs.getString("DATE_FIN")};
				result.add(tmp);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAmplitudeCarte()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getOccupationUEV</b> retourne la somme des activites du conducteur pour une journee ou un vehicule
	 * @param dateDebut la date de début
	 * @param dateFin la date de fin
	 * @param cleAgence la clé de l'agence
	 * @return Retourne un Vector comprenant les JourUEV
	 */
	public Vector<JourUEV> getOccupationUEV(String dateDebut, String dateFin, int cleAgence){
		// For each vehicle and download day, sums DUREE over the t_activite_uev rows of types 1, 2
		// or 3 read from the driver slot. Each group gives one JourUEV with only vehicle, day and
		// total set.
		String sql = "";
		Vector<JourUEV> result = new Vector<JourUEV>();

		try{
			sql = "SELECT au.CLE_VEHICULE, N_IMMATRICULATION, JOUR_TELECHARGE, sum(DUREE) as TOTAL " +
					"FROM t_vehicule v JOIN t_activite_uev au ON v.cle_vehicule = au.cle_vehicule " +
					"WHERE type_activ in (1,2,3) and lecteur = 'CONDUCTEUR' " +
					" AND ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0") +" AND jour_telecharge BETWEEN "
					+getDateStringToSGBDR(dateDebut, false) +" AND "+getDateStringToSGBDR(dateFin, false);
			if(cleAgence!=0)
					sql += " AND v.CLE_AGENCE = " +cleAgence ;
			sql += " GROUP BY au.CLE_VEHICULE, N_IMMATRICULATION, JOUR_TELECHARGE " +
					"ORDER BY N_IMMATRICULATION, JOUR_TELECHARGE";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result.add(new JourUEV(0, rs.getInt("CLE_VEHICULE"), 0, ConversionTime.stringToDate(rs.getString("JOUR_TELECHARGE"), "yyyy-MM-dd"), 0, 0, rs.getInt("TOTAL"), null, null));
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getOccupationUEV()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}
	/**
	 * La fonction <b>getAmplitudeUEV</b> retourne les mise en service et retrait du vehicule via UEV
	 * @param dateDebut la date de début
	 * @param dateFin la date de fin
	 * @param cleAgence la clé de l'agence
	 * @return
	 */
	public Vector<String[]> getAmplitudeUEV(String dateDebut, String dateFin, int cleAgence){
		// Like getAmplitudeCarte, but limited to periods with LECTEUR = 0.
		String sql = "";
		Vector<String[]> result = new Vector<String[]>();

		try{
			sql = "SELECT au.CLE_VEHICULE, N_IMMATRICULATION, DATE_DEBUT, DATE_FIN " +
					" FROM t_vehicule v JOIN vehicle_used au ON v.cle_vehicule = au.cle_vehicule " +
					"WHERE DATE_DEBUT BETWEEN " +getDateStringToSGBDR(dateDebut, false) +
					" AND "+getDateStringToSGBDR(dateFin, false) +
					" AND LECTEUR = 0" +
					" AND ARCHIVAGE = "+(MainFrameTransport.archivage?"1":"0");


			if(cleAgence!=0)
				sql += " AND v.CLE_AGENCE = " +cleAgence;

			sql +=" ORDER BY N_IMMATRICULATION, DATE_DEBUT";

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				String[] tmp = {rs.getString("CLE_VEHICULE"), rs.getString("DATE_DEBUT"), rs.getString("DATE_FIN")};
				result.add(tmp);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAmplitudeUEV()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getAgenceSScarte</b> retourne la liste des agences n'ayant pas de condcuteurs attitrés
	 * @return retourne la liste de agences pas de carte de conducteur
	 */
	public Vector<Agence> getAgenceSScarte(){
		// Agencies that have at least one driver without a card number, narrowed by the user's
		// agency restriction.
		String sql = "";
		Vector<Agence> result = new Vector<Agence>();

		try{
			sql = "SELECT t_agence.CLE_AGENCE, DES_AGENCE FROM t_agence " +
					"WHERE CLE_AGENCE IN (" +
							"SELECT DISTINCT CLE_AGENCE " +
							"FROM t_conducteur " +
							"WHERE NUM_CARTE_CHAUFFEUR = '' " +
							"OR NUM_CARTE_CHAUFFEUR IS NULL)";

			// Only the agency filter is used here; the empty driver table name disables the driver
			// part.
			String restriction = addRestriction("t_agence", "");
			if(restriction != ""){
				sql+= " AND "+restriction;
			}

			sql+=" ORDER BY DES_AGENCE";


			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result.add(new Agence(rs.getInt(1), rs.getString(2)));
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAgenceSScarte()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}



	/**
	 * La fonction <b>getPaysCle</b> retourne la clé du pays identifié par sa désignation
	 * @param desPays la désignation du pays
	 * @return retourne la clé du pays
	 */
	public String getPaysCle(String desPays){
		// Country key as a string, with "0" kept when the name is unknown or on error.
		String sql = "";
		String result = "0";

		try{
			sql = "SELECT CLE_PAYS FROM t_pays WHERE DES_PAYS = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desPays);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getPaysCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}




	/**
	 * La fonction <b>getTypeAgenceCle</b> récupère la clé du type d'agence selon son libéllé
	 * @param desType le désignation du type d'agence
	 * @return la clé du type d'agence
	 */
	public int getTypeAgenceCle(String desType){
		// Agency type key found by exact designation. The result is 0 when the designation is not
		// found; with duplicates, the last row read wins.
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_TYPE_AGENCE FROM t_type_agence WHERE DESIGNATION_AGENCE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desType);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeAgenceCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getTypeAgenceDes</b> récupère la désignation du type d'agence selon sa clé
	 * @param cleType la clé du type d'agence
	 * @return la désignation du type d'agence
	 */
	public String getTypeAgenceDes(int cleType){
		// Agency type designation by key, or an empty string when the key is unknown.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DESIGNATION_AGENCE FROM t_type_agence WHERE CLE_TYPE_AGENCE ="+cleType;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeAgenceDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getChauffeurCle</b> récupère la clé du chauffeur selon les paramètres : son nom, son prénom et son agence
	 * @param nom le nom du chauffeur
	 * @param prenom le prenom du chauffeur
	 * @param cleAgence la clé de l'agence
	 * @return la clé du chauffeur
	 */
	public int getChauffeurCle(String nom, String prenom, int cleAgence){
		// Driver key matched on exact last name, first name and agency. The result is 0 when no
		// driver matches; with namesakes in the same agency, the last row read wins.
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_CHAUFFEUR FROM t_conducteur " +
					"WHERE NOM_CONDUCTEUR = ? AND" +
							" PRENOM_CONDUCTEUR = ? AND" +
									" CLE_AGENCE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, nom);
			stm.setString(2, prenom);
			stm.setInt(3, cleAgence);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getChauffeurCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTypeChauffeurCle</b> récupère la clé du type de chauffeur
	 * @param desChauffeur la désignation du type de chauffeur
	 * @return retourne la clé du type de chauffeur
	 */
	public int getTypeChauffeurCle(String desChauffeur){
		// Driver type key by designation, 0 when unknown.
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_TYPE_CHAUFFEUR FROM t_type_chauffeur WHERE DESIGNATION_CHAUFFEUR = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desChauffeur);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeChauffeurCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTypeChauffeurDes</b> récupère la désignation du type de chauffeur
	 * @param cleType la clé du type de chauffeur
	 * @return retourne la désignation du type de chauffeur
	 */
	public String getTypeChauffeurDes(int cleType){
		// Driver type designation by key, empty when unknown.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DESIGNATION_CHAUFFEUR FROM t_type_chauffeur WHERE CLE_TYPE_CHAUFFEUR ="+cleType;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeChauffeurDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}




	/**
	 * La fonction <b>getTypeActiviteCle</b> récupère la clé du type d'activité selon son libéllé
	 * @param desActivite la désignation du type d'activité
	 * @return la clé du type d'activité
	 */
	public int getTypeActiviteCle(String desActivite){
		// Activity type ID by designation, 0 when unknown.
		String sql = "";
		int result = 0;

		try{

			sql = "SELECT ID FROM t_type_activite WHERE DESIGNATION = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desActivite);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTypeActiviteCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}


	/**
	 * La fonction <b>getAgenceCle</b> récupère la clé de l'agence selon sa désignation
	 * @param desAgence la désignation de l'agence
	 * @return la clé de l'agence
	 */
	public int getAgenceCle(String desAgence){
		// Agency key by designation, 0 when unknown. With several agencies of the same name, the
		// last row read wins.
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_AGENCE FROM t_agence WHERE DES_AGENCE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desAgence);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getAgenceCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}



	/**
	 * La fonction <b>getDateSortie</b> retourne la date de sortie du chauffeur
	 * @param cleCond la clé du conducteur
	 * @return retourne une chaine avec la date de sortie du chauffeur
	 */
	public String getDateSortie(int cleCond){
		// Exit date of a driver as text. The epoch placeholder date is returned as an empty
		// string.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DATE_SORTIE FROM t_conducteur WHERE CLE_CHAUFFEUR ="+cleCond;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
				if(result.equals("1970-01-01"))
					result = "";
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getDateSortie()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTourneeCle</b> retourne la cle de la tournee
	 * @param desTournee la designation de la tournee
	 * @return retourne la cle de la tournee
	 */
	public String getTourneeCle(String desTournee){
		// Round key by designation, as a string; empty when unknown.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT CLE_TOURNEE FROM t_tournee WHERE DESIGNATION_TOURNEE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desTournee);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTourneeCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getPaysDes</b> retourne la designation du pays
	 * @param clePays la cle du pays
	 * @return retourne la designation du pays
	 */
	public String getPaysDes(int clePays){
		// Country designation by key, empty when unknown.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DES_PAYS FROM t_pays WHERE CLE_PAYS ="+clePays;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getPaysDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTailleAgenceDes</b> retourne la designation de la taille d'agence
	 * @param cleTaille la cle de la taille d'agence
	 * @return retourne la designation de la taille d'agence
	 */
	public String getTailleAgenceDes(int cleTaille){
		// Agency size designation by key, empty when unknown.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DESIGNATION_TAILLE FROM t_taille_agence WHERE CLE_TAILLE_AGENCE ="+cleTaille;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTailleAgenceDes()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getTailleAgenceCle</b> retourne la cle de la taille d'agence
	 * @param desTaille la designation de la taille d'agence
	 * @return retourne la cle de la taille d'agence
	 */
	public int getTailleAgenceCle(String desTaille){
		// Agency size key by designation, 0 when unknown.
		String sql = "";
		int result = 0;

		try{
			sql = "SELECT CLE_TAILLE_AGENCE FROM t_taille_agence WHERE DESIGNATION_TAILLE = ?";

			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, desTaille);
			ResultSet rs = stm.executeQuery();

			while(rs.next()){
				result = rs.getInt(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getTailleAgenceCle()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}

	/**
	 * La fonction <b>getDateDernierChangement</b> retourne la date du dernier changement du conducteur
	 * @param cleConducteur la clé du conducteur
	 * @return retourne la chaine de la derniere date du dernier changement
	 */
	public String getDateDernierChangement(int cleConducteur){
		// Date of the driver's last change as returned by the driver, or an empty string when the
		// driver is unknown.
		String sql = "";
		String result = "";

		try{
			sql = "SELECT DATE_DERNIER_CHANGEMENT FROM t_conducteur WHERE CLE_CHAUFFEUR ="+cleConducteur;

			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			while(rs.next()){
				result = rs.getString(1);
			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		}catch (Exception ex) {
			TimsLogger.error("#getDateDernierChangement()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}

		return result;
	}





	/**
	 * Key of the link between a driver's day and a round, or an empty string when that round is
	 * not assigned on that day.
	 */
	public String getLienJourTourneeCle(int cleChauffeur, String dateJour, 
			String cleTournee) {
		String sql = "";
		String result = "";
		try {
			sql = "SELECT CLE_LIEN_JOUR_TOURNEE "
				+ "FROM t_lien_jour_tournee "
				+ "where CLE_CHAUFFEUR=" + cleChauffeur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(dateJour, false)
				+ " AND CLE_TOURNEE =?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, cleTournee);
			ResultSet rs = stm.executeQuery();
			while(rs.next()) {
					result = rs.getString(1);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getLienJourTourneeCle()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	/**
	 * Retourne la cle du jour de travail correspondant
	 * Si jour supprimé alors la cle renvoyée sera vide
	 * Tous les autres cas renvoient la clé du jour
	 * @param cleConducteur
	 * @param dateJour
	 * @return cle du jour
	 */
	public String getJourCle(int cleConducteur, String dateJour) {
		// The query excludes deleted rows, so an empty string covers both "no day" and "only a
		// deleted day". With several rows, the last one read wins.
		String sql = "";
		String result = "";
		try {
			sql = "SELECT CLE "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=" + cleConducteur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(dateJour, false)
				+ " AND SUPPRESSION =0";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while(rs.next()) {
					result = rs.getString(1);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getJourCle()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	/**
	 * Retourne la cle du jour de travail supprimé correspondant
	 * Si aucun jour supprimé n'existe alors la cle renvoyée sera vide
	 * @param cleConducteur
	 * @param dateJour
	 * @return cle du jour supprimé
	 */
	public String getJourSupprimeCle(String cleConducteur, String dateJour) {
		// Binds the driver key and the date as strings and leaves their conversion to the JDBC
		// driver and the database.
		String sql = "";
		String result = "";
		try {
			sql = "SELECT CLE "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=?"
				+ " AND DATE_JOUR =?"
				+ " AND SUPPRESSION =1";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, cleConducteur);
			stm.setString(2, dateJour);
			ResultSet rs = stm.executeQuery();
			while(rs.next()) {
					result = rs.getString(1);
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getJourSupprimeCle()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	
	/**
	 * Indique l'état de suppression d'un jour
	 * @param cleConducteur
	 * @param dateJour
	 * @return 0 si le jour est ouvert
	 * 		   1 si le jour est supprimé
	 * 		   2 si le jour n'existe pas dans la base
	 */
	public int getEtatJour(int cleConducteur, String dateJour) {
		// Each row overwrites result, so when a day has both a deleted and a kept row, the state
		// of the last row read is returned.
		String sql = "";
		int result = 2;  // le jour n'existe pas
		try {
			sql = "SELECT SUPPRESSION "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=" + cleConducteur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(dateJour, false);
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while(rs.next()) {
				if(rs.getInt("SUPPRESSION") == 0) {
					result = 0;
				} else {
					result = 1;
				}
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getEtatJour()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}
	
	/**
	 * Every deleted day key for the driver and date. Several deletions of the same day give
	 * several keys.
	 */
	public Vector<String> getCleJourSup(int cleConducteur, String date) {
		String sql = "";
		Vector<String> result = new Vector<String>();
		try {
			sql = "SELECT CLE "
				+ "FROM t_jour "
				+ "WHERE CLE_CHAUFFEUR=" + cleConducteur
				+ " AND DATE_JOUR =" + getDateStringToSGBDR(date, false)
				+ " AND SUPPRESSION=1";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while(rs.next()) {
					result.add(rs.getString(1));
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getCleJourSup()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}
	
	
	/**
	 * Builds a flat tree: each agency followed by its drivers, both as ElementArbre, in
	 * agency-name then driver-name order.
	 */
	public Vector<ElementArbre> getArbreConducteura() {
		String sql = "";		
		Vector<ElementArbre> result = new Vector<ElementArbre>();
		try {
			sql = "select t_agence.CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, t_agence.REGION_ID,";
			// NB_JOUR is the number of days since the driver's last download, passed to the
			// Conducteur for display.
			sql += "CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, "
				+ getDateDiff(getCurrentDate(),"DATE_DERNIER_TELECHARGEMENT") + " as NB_JOUR,"
				+ "t_conducteur" + ".ARCHIVAGE, NUM_IMPORT_CHAUFFEUR"
				+ " FROM "  + "t_agence"
				+ " LEFT JOIN "  + "t_conducteur"
				+ " ON  " + "t_agence" + ".cle_agence=" + "t_conducteur" + ".cle_agence"
				+ " OR " + "t_conducteur" + ".cle_agence IS NULL ";

			// Agency restriction on t_agence and driver restriction on t_conducteur. The WHERE is
			// added only when one of them applies.
			String restrction = addRestriction("t_agence", "t_conducteur");
			if (restrction!="") sql +=  " WHERE " + restrction;
			sql += " ORDER BY DES_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			Agence currentagence = null;
			while(rs.next()) {
				Agence agence = new Agence(rs.getInt("CLE_AGENCE"), 
						rs.getString("DES_AGENCE"),
						rs.getString("CLE_INTERNE_AGENCE"), rs.getInt("REGION_ID") );
				Conducteur conducteur = new Conducteur(
						rs.getInt("CLE_CHAUFFEUR"),
						rs.getString("NOM_CONDUCTEUR"),
						rs.getString("PRENOM_CONDUCTEUR"),
						rs.getString("NB_JOUR"),
						rs.getBoolean("ARCHIVAGE"),
						rs.getString("NUM_IMPORT_CHAUFFEUR"));
				// Rows come grouped by agency, so an Agence is added only when it differs, by
				// Agence.equals, from the previous one.
				if (!agence.equals(currentagence)) {
					result.add(agence);
					currentagence = agence;
				}
				// Drivers are added only when their archive flag matches the archive view being
				// shown.
				if (conducteur!=null && conducteur.isArchive()==MainFrameTransport.archivage) {	
					result.add(conducteur);	
				}
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getArbreConducteura()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;
	}

	 /**
	  * Same flat tree for vehicles: each agency followed by its vehicles. Consecutive duplicate
	  * vehicles are added once.
	  */
	 public Vector<ElementArbre> getArbreVehicule() {
		String sql = "";
		Vector<ElementArbre> result = new Vector<ElementArbre>();
		try {
			sql = "SELECT t_agence.CLE_AGENCE, DES_AGENCE, CLE_INTERNE_AGENCE, REGION_ID," 
				+ " CLE_VEHICULE, N_IMMATRICULATION, DESIGNATION_VEHICULE,t_vehicule.ARCHIVAGE,"
				+ getDateDiff(getCurrentDate(),"DERNIER_TELECHARGEMENT") + " AS NB_JOUR "
				+ "FROM " + "t_agence"  + " LEFT JOIN " + "t_vehicule" 
				+ " ON " + "t_agence" + ".cle_agence=" 
				+ "t_vehicule" + ".cle_agence";

			// A null driver table skips the driver filter.
			String restrction = addRestriction("t_agence", null);
			if (restrction!="") sql = sql + " WHERE " + restrction;
			sql += " ORDER BY DES_AGENCE, N_IMMATRICULATION";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);

			Agence agence; 
			Vehicule vehicule;

			Agence currentagence = null;
			Vehicule currentVehicule = null;

			while(rs.next()) {
				agence = new Agence(rs.getInt("CLE_AGENCE"), rs.getString("DES_AGENCE"),
						rs.getString("CLE_INTERNE_AGENCE"), rs.getInt("REGION_ID") );
				vehicule = new Vehicule(rs.getInt("CLE_VEHICULE"),rs.getString("N_IMMATRICULATION"),
						rs.getString("DESIGNATION_VEHICULE"), rs.getString("NB_JOUR"),
						rs.getBoolean("ARCHIVAGE"));		
				// currentVehicule is reset on each new agency, so the same vehicle can be listed
				// under each agency it appears with.
				if (!agence.equals(currentagence)) {
					result.add(agence);
					currentagence = agence;
					currentVehicule = null;
				}
				// A vehicle is added only when it differs from the previous one and its archive
				// flag matches the view being shown.
				if (!vehicule.equals(currentVehicule) && vehicule.isArchive()==MainFrameTransport.archivage) {
					result.add(vehicule);
					currentVehicule = vehicule;
				}
			}
			rs.close();
			stm.close();
			return result;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getArbreVehicule()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		 return result;
	}

	/**
	 * Deletes the agency row by key through delRecord, which also writes a Tracking entry and
	 * notifies listeners.
	 */
	public void delAgence(int cleAgence) {
		String[] lib = {"CLE_AGENCE"};
		String[] val = { String.valueOf(cleAgence) };
		int[] type = { Types.INTEGER };

		delRecord("t_agence", lib, val, type);
	}

	public void delTournee(String cleTournee) {
		String[] lib = {"CLE_TOURNEE"};
		String[] val = {cleTournee};
		int[] type = {Types.INTEGER};
		delRecord("t_tournee", lib, val, type);
	}

	/**
	 * Deletes the driver row and logs the elapsed time.
	 */
	public void delConducteur(Conducteur conducteur, Date dateDebut, Date dateFin) {
		long start1 = System.currentTimeMillis();
		
		String[] lib = {"CLE_CHAUFFEUR"};
		String[] val = { String.valueOf(conducteur.getCleConducteur()) };
		int[] type = { Types.INTEGER };

		delRecord("t_conducteur", lib, val, type);
		// The export rows of the driver are deleted too when the resource flag or the matching
		// system property is "1".
		if (res.getResourceString("horoquartz").equals("1") || System.getProperty("horoquartz", "0").equals("1")) {
			delRecord("t_export", lib, val, type);
			delRecord("t_export_update", lib, val, type);
		}
		
		TimsLogger.info("\t#delConducteur# TOTAL="+(System.currentTimeMillis()-start1));
	}

	public void addPays(String pays) {
		String[] lib = {"CLE_PAYS", "DES_PAYS"};
		String[] val = {"GEN_T_PAYS.nextval", pays};
		int[] type = {Types.OTHER, Types.VARCHAR};
		addRecord("t_pays", lib, val, type);
	}

	/**
	 * Deletes a country by name. An unknown name resolves to key "0".
	 */
	public void delPays(String pays) {
		String[] lib = {"CLE_PAYS"};
		String[] val = {getPaysCle(pays)};
		int[] type = {Types.INTEGER};
		delRecord("t_pays", lib, val, type);
	}

	public void addTailleAgence(String TailleAgence) {
		String[] lib = {"CLE_TAILLE_AGENCE", "DESIGNATION_TAILLE"};
		String[] val = {"GEN_T_TAILLE_AGENCE.nextval", TailleAgence};
		int[] type = {Types.OTHER, Types.VARCHAR};
		addRecord("t_taille_agence", lib, val, type);
	}

	/**
	 * Deletes an agency size by designation. An unknown designation resolves to key 0.
	 */
	public void delTailleAgence(String TailleAGENCE) {
		String[] lib = {"CLE_TAILLE_AGENCE"};
		String[] val = {String.valueOf(getTailleAgenceCle(TailleAGENCE))};
		int[] type = {Types.INTEGER};
		delRecord("t_taille_agence", lib, val, type);
	}

	/**
	 * Links a driver's day to a round. The clock-in, start and end times are stored as text.
	 */
	public void addTourneeJ(int cleConducteur, String dateJour, String cleTournee, String hrPoint, String hrDebut, String hrFin) {
		String[] lib = {"CLE_LIEN_JOUR_TOURNEE", "CLE_CHAUFFEUR", "DATE_JOUR",
				"CLE_TOURNEE", "HRPOINT", "HRDEBUT", "HRFIN"};
		String[] val = { "GEN_T_LIEN_JOUR_TOURNEE.nextval",String.valueOf(cleConducteur), 
				dateJour, cleTournee, hrPoint, hrDebut, hrFin};
		int[] type = {Types.OTHER, Types.INTEGER, Types.DATE,
				Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		addRecord("t_lien_jour_tournee", lib, val, type);
	}

	/**
	 * Adds a comment to a driver's day. The key comes from the sequence on Oracle and from the
	 * table itself on MySQL.
	 */
	public void addComment(int cleConducteur, String date, String commentaire) {
		String[] lib = {"CLE_LIEN_JOUR_COMMASS", "CLE_CHAUFFEUR", "DATE_JOUR", "COMM_ASS"};
		String[] val = { "GEN_T_LIEN_JOUR_COMMASS.nextval", String.valueOf(cleConducteur), 
				date, commentaire};
		int[] type = {Types.OTHER, Types.INTEGER, Types.DATE, Types.VARCHAR};
		addRecord("t_lien_jour_commass", lib, val, type);
	}

	/**
	 * Rewrites the text of every comment row of that driver and day.
	 */
	public void updateComment(int cleConducteur, String date, String comment) {
		String[] lib = {"COMM_ASS"};
		String[] val = {comment};
		int[] type = {Types.VARCHAR};
		String[] lib_ = {"CLE_CHAUFFEUR", "DATE_JOUR"};
		String[] val_ = { String.valueOf(cleConducteur), date};
		int[] type_ = {Types.INTEGER, Types.DATE};
		updateRecord("t_lien_jour_commass", lib, val, type, lib_, val_, type_);
	}

	/**
	 * Méthode qui prépare la mise à jour du jour en incrémentant le champ MODIFICATION
	 * @param cleUser clé de l'utilisateur
	 * @param cleCond cle du conducteur
	 * @param dateBDD date du jour
	 */
	public void prepareUpdateJour(int cleUser, int cleCond, String dateBDD) {
		// Increments MODIFICATION on the kept day row and clears CURRENT_VALUE on every modified
		// version, so the version saved next becomes the only current one.
		String[] libj = { "MODIFICATION" };
		// The expression is typed INTEGER, so getString passes it through unquoted and the SQL
		// reads SET MODIFICATION= MODIFICATION+1.
		String[] valj = { "MODIFICATION+1" };
		int[] typej = { Types.INTEGER };
		String[] lib_ = { "CLE_CHAUFFEUR", "DATE_JOUR", "SUPPRESSION" };
		String[] val_ = { String.valueOf(cleCond), dateBDD, "0" };
		int[] type_ = { Types.INTEGER, Types.DATE, Types.INTEGER };
		
		updateRecord("t_jour", libj, valj, typej, lib_, val_, type_);
		
		// remet CURRENT_VALUE à 0 dans t_jour_modifie
		String[] libjm = { "CURRENT_VALUE" };
		String[] valjm = { "0" };
		// The INTEGER type array is reused, so "0" is written unquoted.
		updateRecord("t_jour_modifie", libjm, valjm, typej, lib_, val_, type_);		
	}

	/**
	 * Latest export timestamp of the driver as a date, or null when the driver was never exported.
	 * GROUP BY on a single driver gives at most one row.
	 */
	public Date getLastExport(int cleConducteur){
		Date result = null;
		String sql = "";
		try {
			sql = "SELECT max(TIMESTAMP_EXPORT)" 
					+ " as DERNIER_EXPORT"
					+ " FROM t_export"
					+ " WHERE CLE_CHAUFFEUR =" + cleConducteur
					+ " GROUP BY CLE_CHAUFFEUR";
			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();		
			ResultSet rs = stm.executeQuery(sql);
			long duration = Transport.ps.endOperation(PerformanceScanner.PROCESS,"Requ\u00eate last export paie");
			TimsLogger.debug("#BddTransport.getLastExport() => "+duration+" ms# sql = "+sql);
			while (rs.next()){
				result = rs.getDate("DERNIER_EXPORT");	
			}
			
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#getLastExport()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return result;		
	}

	/**
	 * Adds an export-update marker for the driver and day unless one already exists for that day.
	 */
	public void updateExportHoroquartz(int cleConducteur, String date){
		String sql = "";
		boolean toUpdate = isToUpdate(cleConducteur, date); 
		if (toUpdate==false){
			try {				
				sql = "INSERT INTO t_export_update (CLE_CHAUFFEUR, TIMESTAMP_EXPORT) "
					+ "VALUES ("
					+ cleConducteur
					+ ",?)";
				PreparedStatement stm = getConnection().prepareStatement(sql);
				stm.setString(1, date);
				stm.executeUpdate();

				stm.close();
			} catch (CommunicationsException ex) {
				ex.printStackTrace();
				showTimeout();
			} catch (Exception ex) {
				TimsLogger.error("#updateExportHoroquartz()# " + ex.getMessage() + 
						" - Erreur sql = " +sql); 
			}
		}
	}
	
	public boolean isToUpdate(int cleConducteur, String date) {
		String sql = "";
		try {
			// DATE_FORMAT is MySQL syntax. It compares the day part of the stored timestamp with
			// the yyyy-MM-dd argument.
			sql = "SELECT CLE_CHAUFFEUR FROM t_export_update"
				+ " WHERE CLE_CHAUFFEUR ="+cleConducteur
				+ " AND DATE_FORMAT(TIMESTAMP_EXPORT,\"%Y-%m-%d\") = ?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, date);
			ResultSet rs = stm.executeQuery();
			if (rs.next()) 
				return true;
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (Exception ex) {
			TimsLogger.error("#isToUpdate()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		}
		return false;
	}
	
	/**
	 * Runs a LOAD DATA statement and returns whether the load may be committed. On failure the
	 * source file is renamed with a timestamp and moved away.
	 */
	public boolean loadFile(String file, String sql) {
		boolean toReturn = false;
		Statement stm = null;
		ResultSet rs = null;

		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			toReturn = true;	
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			showTimeout();
		} catch (MysqlDataTruncation ex) {
			TimsLogger.error("#loadFile()#" + ex.getMessage() + 
					" - erreur chargement fichier = " + sql);
			// Truncated data is logged but counted as success, so the surrounding transaction can
			// still be committed.
			toReturn = true;
		} catch (Exception ex) {
			TimsLogger.error("#loadFile()# " + ex.getMessage() + 
					" - Erreur sql = " +sql); 
		} finally {
			try {
				rs.close();
				stm.close();
			} catch (Exception ex) {
				TimsLogger.error("#loadFile()# Erreur " + ex.getMessage());
			}
		}

		// en cas d'échec, le fichier est renommé avec un horodatage puis déplacé
		if (!toReturn) {
			// The last four characters, expected to be ".txt", are replaced by a yyMMddHHmm stamp
			// followed by ".txt". Example: day.txt becomes day, then ten digits, then .txt.
			File error = new File(file);			
			File dest = new File(file.substring(0, file.length()-4) + 
					ConversionTime.dateToString(new Date(), "yyMMddHHmm") + ".txt");
			error.renameTo(dest);
			// FileManager.moveTemporaryFile receives the renamed file, and delete then removes
			// whatever remains at that path.
			FileManager.moveTemporaryFile(dest);
			dest.delete();
		}

		return toReturn;
	}


	
    /**
     * Charge un fichier dans la base de données en exécutant la requête sql passée en paramètre
     * @param sql : requête sql à exécuter
     *@return <code>true</code> si le traitement c'est bien effectué pour finaliser la transaction
     *@return <code>false</code> sinon, pour annuler la transaction
     */
    public boolean loadFile(String sql)
    {
    	// Same load without the file handling, for callers that manage the source file themselves.
    	boolean toReturn = false;
		Statement stm = null;
		ResultSet rs = null;
		try
		{
			stm =  this.getConnection().createStatement();
			rs = stm.executeQuery(sql);
			toReturn = true;
		}catch(CommunicationsException ex){
			ex.printStackTrace();
			this.showTimeout();
		
		}catch(MysqlDataTruncation ex){
			TimsLogger.error("#loadFile()#"+ex.getMessage()+" - erreur chargement fichier = "+sql);
			// As in the two-argument version, truncated data counts as success.
			toReturn = true;
                }catch(Exception ex){
			TimsLogger.error("#loadFile()# "+ex.getMessage()+" - Erreur sql = "+sql);
		}finally{
			try{
				rs.close();
				stm.close();
			}catch(Exception ex){
				TimsLogger.error("#loadFile()# Erreur "+ex.getMessage());
			}
		}
		return toReturn;
    }
    
    /**
     * Loads a service export file into t_service. The file must exist; otherwise IOException is
     * thrown before any SQL runs.
     */
    public boolean loadDriverService(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	// The path becomes a quoted SQL literal, so quotes and backslashes are escaped. On MySQL
    	// each Windows backslash is doubled.
    	String fichier = addSlashes(filePath);

		// Columns are listed in file order, and the fields of each line must follow that order.
		String sql = "load data local infile '"+fichier+"' into table t_service" 
					+" (CLE_CHAUFFEUR, DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, CONDUITE, TRAVAIL, " +
					"DISPO, REPOS, DOUBLE_EQUIPAGE, INCONNU, EVENEMENT, SERVICE, COUPURE, REPOS_JOURNALIER, " +
					"AMPLITUDE, HEURE_NUIT, NUIT_PENIBILITE, FRAIS, DISTANCE, FIRST_WORK, LAST_WORK, FIRST_WORK_AFTER_REST, " +
					"SECOND_WORK_AFTER_REST, ROUND_ID, THEORIC_SERVICE_POINT, CALCULATED_SERVICE_POINT)";
	return loadFile(fichier, sql);
    }
    
    /**
     * Same pattern for expense lines, loaded into t_lien_jour_frais.
     */
    public boolean loadDriverExpenses(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_lien_jour_frais" 
					+" (CLE_CHAUFFEUR, DATE_JOUR, CLE_FRAIS, MONTANT, ETRANGER, BASE, TAUX, FORFAIT, AUTOMATIC)";
		
		return loadFile(fichier, sql);
    }
    
    /**
     * Loads modified activity rows into t_activite_modifie.
     */
    public boolean loadDriverChangedActivity(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
		
		String sql = "load data local infile '"+fichier+"' into table t_activite_modifie"
							+" (CLE_CHAUFFEUR,CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE,"
							+" ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE)";
		return loadFile(fichier, sql);
    }
    
    /**
     * Loads activity detail rows with their vehicle and average kilometre values.
     */
    public boolean loadActivityDetail(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		String sql = "load data local infile '"+fichier+"' into table ACTIVITY_DETAIL"
					+" (BEGIN, END, ACTIVITY_ID, DRIVER_ID, VEHICLE_ID, VEHICLE_REGISTRATION, AVG_KM)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDay(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		// The last field is read into a user variable and decoded with UNHEX, so the file carries
		// the condensed activities as hexadecimal text.
		String sql = "load data local infile '"+fichier+"' into table "+"t_jour"+" ("
								+ "CLE_CHAUFFEUR, DATE_JOUR, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, AUTRE, EVENEMENT,"
								+ " DISTANCE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, CLE_USER, MANUAL_INPUT, SOURCE_NAME"
								+ ", @HEX_ACTIVITIES) SET ACTIVITIES = UNHEX(@HEX_ACTIVITIES)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverActivityConflictB(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_activite_conflit_base"
							+" (CLE_CHAUFFEUR, CLE_TYPE_ACTIV, HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE,"
							+" ETAT_CARTE, SOURCE, NOM_SOURCE, ANNEE_ACTIVITE, ETAT_CONDUITE, LECTEUR)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverActivityConflictA(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_activite_conflit_analyse"
							+" (CLE_CHAUFFEUR,CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE,"
							+" ETAT_CARTE,SOURCE, NOM_SOURCE, ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverOffense(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		// Loads offences. The column list follows the table name directly, without a space.
		String sql = "load data local infile '"+fichier+"' into table "+"offence"+"" 
							+"(" 
								+"DRIVER_ID, DAY, HOUR, OFFENCE_PART_ID, THRESHOLD, ON_UPDATED, TYPE, COST" 
							+")";
		return loadFile(fichier, sql);
    }

    public boolean loadDriverPlaces(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"place"
							+" (DRIVER_ID, TYPE, DATE_CHANGE, COUNTRY, REGION, KM)";
		return loadFile(fichier, sql);
    }

    public boolean loadSpecific(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"SPECIFIC_CONDITION"
							+" (DRIVER_ID, SPECIFIC_TIMESTAMP, SPECIFIC_TYPE)";
		return loadFile(fichier, sql);
    }

    public boolean loadGnss(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"gnss_place"
							+" (DRIVER_ID, VEHICLE_ID, POINT_TIME, TYPE, ACCURACY, LONGITUDE, LATITUDE, HEADING, ODOMETER_VALUE)";
		return loadFile(fichier, sql);
    }

    public boolean loadLoadUnload(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"DRIVER_LOAD"
							+" (DRIVER_ID, DATE_LOAD, TYPE_LOAD)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleFileData(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_uev"
								+"(CLE_VEHICULE,DATE_MIN,DATE_MAX)";
		
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleUsed(String filePath, String tableToInsert) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	 
		// The target table name comes from the caller and is inserted into the SQL as it is.
		String sql = "load data local infile '"+fichier+"' into table "+tableToInsert+""
							+" (CLE_VEHICULE, CLE_CHAUFFEUR,"
							+" PRENOM, NOM, NUMERO_CARTE, IMMATRICULATION, DATE_DEBUT, KM_DEBUT, DATE_FIN, KM_FIN, KM_EFFECTUE,"
							+" MANUAL_INPUT, LECTEUR, SOURCE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleActivity(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		String sql = "load data local infile '"+fichier+"' into table t_activite_uev"
								+"(JOUR_TELECHARGE,"
								+"LECTEUR,ETAT_CONDUITE,ETAT_CARTE,TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE,CLE_VEHICULE)";
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleDay(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
    	
		// As in loadDay, the hexadecimal last field is decoded into the ACTIVITIES blob.
		String sql = "load data local infile '"+fichier+"' into table "+"t_jour_uev"+" ("
								+"VEHICLE_ID, USER_ID, DATE_USE, KM, DAILY_KM, TOTAL, DAY_COMMENT"
								+", @HEX_ACTIVITIES) SET ACTIVITIES = UNHEX(@HEX_ACTIVITIES)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleEventsFaults(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table UEV_EVENT_FAULT"
								+"(VEHICLE_ID, TYPE_ID, PURPOSE_ID," 
								+"BEGIN, END, DRIVER_CARD_BEGIN, CODRIVER_CARD_BEGIN, DRIVER_CARD_END, CODRIVER_CARD_END, SIMILAR)";
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleEvent(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);
		
		String sql = "load data local infile '"+fichier+"' into table t_event_uev" 
								+"(CLE_VEHICULE,TYPE_EVENT,"
								+"RAISON_EVENT,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND_DEBUT,NUM_CARTE_CONV_DEBUT,NUM_CARTE_COND_FIN," 
								+"NUM_CARTE_CONV_FIN,NBR_SIMILAIRE)";
		return loadFile(fichier, sql);
    }

    public boolean loadVehicleSpeed(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_speed_uev" 
								+"(CLE_VEHICULE,TYPE_SPEED," 
								+"RAISON_SPEED,DATE_DEBUT,DATE_FIN,SPEED_MAX,SPEED_MOY,NUM_CARTE_COND,NBR_SIMILAIRE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleOffence(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table "+"UEV_OFFENCE"+" ("
								+ "VEHICLE_ID, DRIVER_ID, OFFENCE_TYPE_ID, BEGIN, END, THRESHOLD, LENGTH, GRAVITY"
								+")";
		return loadFile(fichier, sql);
    }
    
    public boolean loadVehicleCalibration(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		String sql = "load data local infile '"+fichier+"' into table t_etalonnage" 
								+"(CLE_VEHICULE,TYPE,NOM_MAGASIN," 
								+"ADRESSE_MAGASIN,TYPE_CARTE,NUMERO_CARTE,EXPIRATION_CARTE,IDENTIFICATION_VEHICULE,CLE_PAYS,ENREGISTREMENT_VEHICULE,"
								+"W_VEHICULE,K_VEHICULE,L_VEHICULE,TYRE_SIZE,AUTHORIZED_SPEED,ANCIEN_KM,NOUVEAU_KM,ANCIENNE_DATE,NOUVELLE_DATE," 
								+"PROCHAIN_ETALONNAGE)";
		return loadFile(fichier, sql);
    }
    
    public boolean loadDriverComment(String filePath) throws IOException {
    	if(!new File(filePath).exists()){
    		throw new IOException(filePath+" doesn't exist");
    	}
    	String fichier = addSlashes(filePath);

		// Comment fields are enclosed in double quotes in the file, so separators inside a comment
		// stay in one field.
		String sql = "load data local infile '"+fichier+"' into table t_lien_jour_commass" 
								+" FIELDS ENCLOSED BY '\"'"
								+"(CLE_CHAUFFEUR,DATE_JOUR,COMM_ASS)";
		return loadFile(fichier, sql);
    }

    /**
     * Runs a driver query and writes every row to savePath as tab-separated text. Parameter 1 is
     * the driver key; when dateDebut is set, parameters 2 and 3 are the date range.
     */
    public void saveStatementConducteurExecution(String sql, Conducteur conducteur, String savePath, Date dateDebut, Date dateFin) {
		try{
			PreparedStatement stm = this.getConnection().prepareStatement(sql);
			// setObject with Types.INTEGER binds the driver key as a number.
			stm.setObject(1, Integer.valueOf(conducteur.getCleConducteur()),Types.INTEGER);
			// dateFin must be set whenever dateDebut is, because both range parameters are bound
			// together.
			if(dateDebut != null){
				stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
				stm.setDate(3, new java.sql.Date(dateFin.getTime()));
			}
	    	ResultSet rs = stm.executeQuery();
	    	
			// FileWriter replaces any existing file at savePath.
			PrintWriter ecrivain = new PrintWriter(new BufferedWriter(new FileWriter(savePath)));
			// informations sur les colonnes
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnNumber = rsmd.getColumnCount();
			
			// création des données à afficher et écriture des données dans le fichier (colonnes séparées par des tabulations)
			while(rs.next())
			{
				String line = "";
				for(int x=1;x<=columnNumber;x++){
					// A NULL column is written as the text null, because it is concatenated as a
					// string.
					line += rs.getString(x);
					if(x != columnNumber){
						line+= "\t";
					}
				}
				// Lines end with CRLF on every platform.
				ecrivain.print(line+"\r\n");
				ecrivain.flush();
			}
			
			ecrivain.close();
			stm.close();
		}catch(CommunicationsException ex){
			ex.printStackTrace();
			this.showTimeout();
		}catch(Exception ex){
			TimsLogger.warn("transpo.data.BddTransport.saveStatementConducteurExecution()  : "+ex);
			TimsLogger.debug("sql = "+sql);
		}
    }
    
	/**
	 * Exports the driver's master row to conducteur.txt under savePath. No date range applies.
	 */
	public void saveDriverInformation(Conducteur conducteur, String savePath){
		String fichier = addSlashes(savePath+"\\conducteur.txt");
		
		String sql = "";
		sql = "SELECT TAUX_HORAIRE, DATE_NAISSANCE, CLE_TYPE_PAYE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, NUM_CARTE_CHAUFFEUR, NUM_IMPORT_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, TEL1, TEL2, DATE_ENTREE_SOCIETE, DATE_DERNIERE_VISITE_MEDICALE, TYPE_CONDUCTEUR, NUM_SECURITE_SOCIALE, CLE_TYPE_CHAUFFEUR, CLE_CALENDRIER_INTERV, LOGO, DATE_DEBUT_VALIDITE_CARTE, DATE_EXPIRATION_CARTE, DATE_SORTIE,DATE_DERNIER_CHANGEMENT, IO_COUNTER,NUMERO, A, B, C, D, E, DATE_DELIVRANCE, DATE_VISITE FROM t_conducteur WHERE CLE_CHAUFFEUR = ?";
		
		saveStatementConducteurExecution(sql, conducteur, fichier, null, null);
	}
	
	/**
	 * Exports the driver's conflicts, optionally limited to a DATE_CONFLIT range.
	 */
	public void saveDriverConflit(Conducteur conducteur, String savePath, Date dateDebut, Date dateFin){
		String fichier = addSlashes(savePath+"\\conflit.txt");
		
		String sql = "";
		sql = "SELECT DATE_CONFLIT,TRAITE,CLE_TRAITANT,KM_ANALYSE,KM_BASE FROM t_conflit WHERE CLE_CHAUFFEUR = ?";
		if(dateDebut != null){
			sql = sql + " AND DATE_CONFLIT BETWEEN ? AND ?";
		}
		
		saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut, dateFin);
	}



    /**
     * Exports rows of the conflict analysis table to conflitAnalyse.txt. The save* methods below
     * follow the same pattern, each on its own table and file name.
     */
    public void saveDriverActivityConflitAnalyse(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\conflitAnalyse.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE, ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE FROM t_activite_conflit_analyse WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverActivityConflitBase(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\conflitBase.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE, ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE FROM t_activite_conflit_base WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverHistorisedActivity(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\activiteHistorisée.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE, ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR FROM t_historique_activite WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverDay(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\jour.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,CLE_AGENCE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT FROM t_jour WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverChangedDay(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\jourModifié.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,CLE_AGENCE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT FROM t_jour_modifie WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverDeletedDay(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\jourSupprime.txt";
        fichier = addSlashes(fichier);
        // The subquery's parenthesis is closed in the branch below, with or without the date
        // range.
        String sql
            = 
            "SELECT CLE_JOUR, DATE_SUPPRESSION, COMMENTAIRE, CLE_USER FROM t_suppression WHERE CLE_JOUR IN (SELECT CLE_JOUR FROM t_jour WHERE CLE_CHAUFFEUR = ? AND SUPPRESSION=1";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?)";
        } else {
            sql += ")";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverService(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\service.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIPAGE, INCONNU, EVENEMENT, SERVICE, REPOS_JOURNALIER, AMPLITUDE, HEURE_NUIT, FRAIS, DISTANCE FROM t_service WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverComment(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\commentaire.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,COMM_ASS FROM t_lien_jour_commass WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverUsed(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\priseVehicule.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_VEHICULE, PRENOM, NOM, NUMERO_CARTE, IMMATRICULATION, DATE_DEBUT, KM_DEBUT, DATE_FIN, KM_FIN, SOURCE FROM driver_vehicle_used WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverInfraction(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\infraction.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT " + getChampDate() + ", HEURE_DEPASSEMENT, NUM_INFRACTIONS ,SEUIL_CONSTATE, BRUTE FROM t_infractions WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND " + getChampDate() + " BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverFrais(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\frais.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,CLE_FRAIS,MONTANT,ETRANGER FROM t_lien_jour_frais WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverCardDownload(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\telechargement.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_TELECHARGEMENT, NOM_FICHIER FROM t_telechargement WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_TELECHARGEMENT BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    /**
     * Runs a driver-keyed DELETE or UPDATE with the same parameter layout as the export helper: 1
     * is the driver key, 2 and 3 the optional range.
     */
    public void deleteStatementConducteurExecution(String sql, Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        try {

            PreparedStatement stm = getConnection()
                .prepareStatement(sql);
            stm.setObject(1, conducteur.getCleConducteur(), java.sql.Types.INTEGER);
            if (dateDebut != null) {
                stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
                stm.setDate(3, new java.sql.Date(dateFin.getTime()));
            }
            stm.executeUpdate();

        } //Fin try
        catch (CommunicationsException ex) {

            ex.printStackTrace();
            showTimeout();
        } //Fin timeout
        catch (Exception ex) {
            TimsLogger.error(
                "#deleteStatementConducteurExecution()# " + ex.getMessage()
                + " - Erreur sql = " + sql);
        } //Fin catch Exception
    }

    /**DELETE*/
    public void delDriverConflit(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        // Deletes the driver's conflicts, optionally within a date range. The del* methods below
        // follow the same pattern on their own tables.
        String sql
            = 
            "DELETE FROM t_conflit WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_CONFLIT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverActivityConflitAnalyse(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = 
            "DELETE FROM t_activite_conflit_analyse WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverActivityConflitBase(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM t_activite_conflit_base WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverHistorisedActivity(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_historique_activite WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverDay(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_jour WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverChangedDay(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_jour_modifie WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverDeletedDay(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        // Deletion records are matched through the keys of the driver's deleted days, limited to
        // the range when one is given.
        String sql
            = 
            "DELETE FROM t_suppression WHERE CLE_JOUR IN (SELECT CLE FROM t_jour WHERE CLE_CHAUFFEUR = ? AND SUPPRESSION=1";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?)";
        } else {
            sql += ")";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverService(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_service WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverComment(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM t_lien_jour_commass WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverPlaces(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM place WHERE DRIVER_ID = ?";
        if (dateDebut != null) {
            sql += " AND DATE_CHANGE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverUsed(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM driver_vehicle_used WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);

        // The vehicle-side use rows are kept but detached from the driver by setting CLE_CHAUFFEUR
        // to 0.
        sql
            = 
            "UPDATE vehicle_used SET CLE_CHAUFFEUR = 0 WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverInfraction(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_infractions WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND " + getChampDate() + " BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverCardDownload(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM t_telechargement WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_TELECHARGEMENT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    /**
     * Deletes the driver's master row. No range parameters are bound.
     */
    public void delDriverInformation(Conducteur conducteur) {
        String sql = "DELETE FROM t_conducteur WHERE CLE_CHAUFFEUR = ?";
        deleteStatementConducteurExecution(sql, conducteur, null, null);
    }

    /**
     * Vehicle counterpart of the driver export. Parameter 1 is the vehicle key and 2 and 3 the
     * optional range; the output is tab-separated with CRLF line ends.
     */
    public void saveStatementVehiculeExecution(String sql, Vehicule vehicule, String savePath, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        try {

            PreparedStatement stm = getConnection()
                .prepareStatement(sql);
            stm.setObject(1, vehicule.getCleVehicule(), java.sql.Types.INTEGER);
            if (dateDebut != null) {
                stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
                stm.setDate(3, new java.sql.Date(dateFin.getTime()));
            }
            //EXECUTE
            ResultSet rs = stm.executeQuery();
            
            PrintWriter ecrivain = new PrintWriter(new BufferedWriter(
                    new FileWriter(savePath)));

            ResultSetMetaData rsmd = rs.getMetaData();
            int columnNumber = rsmd.getColumnCount();
            while (rs.next()) {
                
                String line = "";
                for (int x = 1; x <= columnNumber; x++) 
                {
                    line += rs.getString(x);
                    if (x != columnNumber) {
                        line += "\t";
                    }
                }

                ecrivain.print(line + "\r\n");
                ecrivain.flush();
                
            }

            ecrivain.close();
            stm.close();

        } //Fin try
        catch (CommunicationsException ex) {

            ex.printStackTrace();
            showTimeout();
        } //Fin timeout
        catch (Exception ex) {
            TimsLogger.error(
                "#saveStatementVehiculeExecution()# " + ex.getMessage()
                + " - Erreur sql = " + sql);
        } //Fin catch Exception
    }

    public void saveUEVInformation(Vehicule vehicule, String savePath) {
        String fichier = savePath + "\\informationUEV.txt";
        fichier = addSlashes(fichier);
        // SELECT * exports every t_uev column in table order.
        String sql = "SELECT * FROM t_uev WHERE CLE_VEHICULE = ?";

        saveStatementVehiculeExecution(sql, vehicule, fichier, null, null);
    }

    public void saveUEVActivity(Vehicule vehicule, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\activiteUEV.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT JOUR_TELECHARGE,LECTEUR,ETAT_CONDUITE,ETAT_CARTE,TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE FROM t_activite_uev WHERE CLE_VEHICULE = ?";
        if (dateDebut != null) {
            sql += " AND JOUR_TELECHARGE BETWEEN ? AND ?";
        }

        saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut,
            dateFin);
    }

    public void saveUEVFaults(Vehicule vehicule, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\anomalieUEV.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT TYPE_ANOMALIE, RAISON_ANOMALIE,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND_DEBUT,NUM_CARTE_CONV_DEBUT, NUM_CARTE_COND_FIN, NUM_CARTE_CONV_FIN FROM t_anomalie_uev WHERE CLE_VEHICULE = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut,
            dateFin);
    }


	
	public void saveUEVEvents(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\evenementUEV.txt");
		String sql = "";
		sql = "SELECT TYPE_EVENT, RAISON_EVENT, DATE_DEBUT, DATE_FIN, "
				+ "NUM_CARTE_COND_DEBUT," 
				+ "NUM_CARTE_CONV_DEBUT, NUM_CARTE_COND_FIN, "
				+ "NUM_CARTE_CONV_FIN, NBR_SIMILAIRE "
				+ "FROM t_event_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}


		saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut, dateFin);
	}

	
	public void saveUEVUsed(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\utilisationUEV.txt");
		String sql = "";
		sql = "SELECT CLE_CHAUFFEUR, PRENOM, NOM, NUMERO_CARTE, "
				+ "IMMATRICULATION, DATE_DEBUT, KM_DEBUT, DATE_FIN, KM_FIN, " 
				+ "MANUAL_INPUT, LECTEUR FROM vehicle_used "
				+ "WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}


		saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut, dateFin);
	}

	public void saveUEVSpeed(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\speedUEV.txt");
		String sql = "";
		sql = "SELECT TYPE_SPEED, RAISON_SPEED, DATE_DEBUT, DATE_FIN, SPEED_MAX,"
				 +"SPEED_MOY, NUM_CARTE_COND, NBR_SIMILAIRE "
				 +"FROM t_speed_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}


		saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut, dateFin);
	}

	public void saveUEVTechnic(Vehicule vehicule, String savePath, Date dateDebut, Date dateFin)
	{
		String fichier = addSlashes(savePath + "\\techniqueUEV.txt");
		String sql = "";
		sql = "SELECT TYPE, NOM_MAGASIN, ADRESSE_MAGASIN, "
				+ "TYPE_CARTE, NUMERO_CARTE, EXPIRATION_CARTE, IDENTIFICATION_VEHICULE, "
				+ "CLE_PAYS, ENREGISTREMENT_VEHICULE,"
				+ "W_VEHICULE, K_VEHICULE, L_VEHICULE, TYRE_SIZE, AUTHORIZED_SPEED, ANCIEN_KM, "
				+ "NOUVEAU_KM,"
				+ "ANCIENNE_DATE, NOUVELLE_DATE, PROCHAIN_ETALONNAGE "
				+ "FROM t_etalonnage WHERE CLE_VEHICULE = ?";

		// The calibration export binds only the vehicle key, with no date range.
		saveStatementVehiculeExecution(sql, vehicule, fichier, null, null);
	}

	/**
	 * Parameter 3 is bound only when dateFin is set. This matches delUEVActivity, which uses a
	 * single-day equality when only the start is given.
	 */
	public void deleteStatementVehiculeExecution(String sql, Vehicule vehicule, Date dateDebut,
			Date dateFin)
	{
		
		
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setObject(1, vehicule.getCleVehicule(), java.sql.Types.INTEGER);
			
			if (dateDebut != null) {
				stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
				
				if (dateFin != null)
					stm.setDate(3, new java.sql.Date(dateFin.getTime()));
			}
			
			stm.executeUpdate();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#deleteStatementVehiculeExecution()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		
	}
	
	public void delUEVInformation(Vehicule vehicule)
	{
		String sql = "";
		sql = "DELETE FROM t_uev WHERE CLE_VEHICULE = ?";
		
		deleteStatementVehiculeExecution(sql, vehicule, null, null);
	}
	
	public void delUEVActivity(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_activite_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			if (dateFin != null)
				sql += " AND JOUR_TELECHARGE BETWEEN ? AND ?";
			else
				sql += " AND JOUR_TELECHARGE = ?";
		}
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	/**
	 * dates must already be a comma-separated list of SQL date literals. It is inserted unchanged
	 * into both IN clauses.
	 */
	public void delUEVActivityAndDay(Vehicule vehicule, String dates)
	{
		String sql = "DELETE FROM t_activite_uev WHERE CLE_VEHICULE = " + vehicule.getCleVehicule() +
				" AND JOUR_TELECHARGE IN(" + dates + ")";
		
		executeCmd(sql);
		
		sql = "DELETE FROM t_jour_uev WHERE VEHICLE_ID = " + vehicule.getCleVehicule() +
				" AND DATE_USE IN(" + dates + ")";
		
		executeCmd(sql);
	}
	
	public void delUEVFaults(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_anomalie_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}
		
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVEvents(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_event_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql += " AND DATE_DEBUT BETWEEN ? AND ?";
		}
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVUsed(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM vehicle_used WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql +=" AND DATE_DEBUT BETWEEN ? AND ?";
		}
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
		
		// The driver-side use rows are kept but detached from the vehicle by setting CLE_VEHICULE
		// to 0.
		sql = "UPDATE driver_vehicle_used SET CLE_VEHICULE = 0 WHERE CLE_VEHICULE = ?";

		if (dateDebut != null) 
		{
			sql +=" AND DATE_DEBUT BETWEEN ? AND ?";
		}

		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	public void delUEVSpeed(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_speed_uev WHERE CLE_VEHICULE = ?";
		
		if (dateDebut != null) {
			sql +=" AND DATE_DEBUT BETWEEN ? AND ?";
		}
 
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	/**
	 * Deletes the vehicle's calibration rows.
	 */
	public void delUEVTechnic(Vehicule vehicule, Date dateDebut, Date dateFin)
	{
		String sql = "";
		sql = "DELETE FROM t_etalonnage WHERE CLE_VEHICULE = ?";
		
		deleteStatementVehiculeExecution(sql, vehicule, dateDebut, dateFin);
	}
	
	/**
	 * Stores both the last-change and the last-download timestamps of a driver.
	 */
	public void updateDateDernierChangement(int cleConducteur, String dateChangement, String dateTelechargement)
	{
		String[] lib = new String[] {"DATE_DERNIER_CHANGEMENT", "DATE_DERNIER_TELECHARGEMENT"};
		String[] val = new String[] {dateChangement, dateTelechargement};
		int[] type = new int[] {Types.TIMESTAMP, Types.TIMESTAMP};
		
		String[] lib_ = new String[] {"CLE_CHAUFFEUR"};
		String[] val_ = new String[] {String.valueOf(cleConducteur)};
		int[] type_ = new int[] {Types.INTEGER};
		
		
		updateRecord("t_conducteur", lib, val, type, lib_, val_, type_);  
	}

	/**
	 * Inserts a round. The numeric fields are typed INTEGER, so an empty string becomes 0 in
	 * getString.
	 */
	public void addTournee(String designation, String lieuDepart, String lieuArrivee, String heureDepart, String heureArrivee, String dureeConduite, String dureeTravail, String dureeDispo, String dureeRepos, String dureeTotale,
				String distance, String nbDessertes, String dessertesH, String kmDessertes, String tpsMoyDessertes, String frais, String remarques, String heureDebutCoupure, String heureFinCoupure)
	{
		String[] lib = new String[] {"CLE_T_TOURNEE", "DESIGNATION_TOURNEE", "LIEU_DEPART", "LIEU_ARRIVEE", "HEURE_DEPART",
				"HEURE_ARRIVEE", "DUREE_CONDUITE", "DUREE_TRAVAIL", "DUREE_DISPO", "DUREE_REPOS", "DUREE_TOTALE",
				"DISTANCE", "NB_DESSERTES", "DESSERTES_H", "KM_DESSERTES", "TPS_MOY_DESSERTES", "FRAIS", "REMARQUES",
				"HEURE_DEBUT_COUPURE", "HEURE_FIN_COUPURE"};
		// the key column receives the next value of the sequence
		String[] val = new String[] {"GEN_T_TOURNEE.nextval", designation, lieuDepart, lieuArrivee, heureDepart, heureArrivee, dureeConduite, dureeTravail, dureeDispo, dureeRepos, dureeTotale,
				distance, nbDessertes, dessertesH, kmDessertes, tpsMoyDessertes, frais, remarques, heureDebutCoupure, heureFinCoupure};
		int[] type = new int[] {Types.OTHER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.VARCHAR, Types.INTEGER, Types.INTEGER};
		
		addRecord("t_tournee", lib, val, type);
		
	}

	/**
	 * Updates every round field except the designation, keyed by CLE_TOURNEE.
	 */
	public void updateTournee(String CLE_TOURNEE, String lieuDepart, String lieuArrivee, String heureDepart, String heureArrivee, String dureeConduite, String dureeTravail, String dureeDispo, String dureeRepos, String dureeTotale,
			String distance, String nbDessertes, String dessertesH, String kmDessertes, String tpsMoyDessertes, String frais, String remarques, String heureDebutCoupure, String heureFinCoupure)
	{
		String[] lib = new String[] {"LIEU_DEPART", "LIEU_ARRIVEE", "HEURE_DEPART",
				"HEURE_ARRIVEE", "DUREE_CONDUITE", "DUREE_TRAVAIL", "DUREE_DISPO", "DUREE_REPOS", "DUREE_TOTALE",
				"DISTANCE", "NB_DESSERTES", "DESSERTES_H", "KM_DESSERTES", "TPS_MOY_DESSERTES", "FRAIS", "REMARQUES",
				"HEURE_DEBUT_COUPURE", "HEURE_FIN_COUPURE"};
		String[] val = new String[] {lieuDepart, lieuArrivee, heureDepart, heureArrivee, dureeConduite, dureeTravail, dureeDispo, dureeRepos, dureeTotale,
				distance, nbDessertes, dessertesH, kmDessertes, tpsMoyDessertes, frais, remarques, heureDebutCoupure, heureFinCoupure};
		int[] type = new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
		String[] lib_ = new String[] {"CLE_TOURNEE"};
		String[] val_ = new String[] {CLE_TOURNEE};
		int[] type_ = new int[] {Types.INTEGER};
		
		
		updateRecord("t_tournee", lib, val, type, lib_, val_, type_);
		
	}


	/**
	 * Changes the threshold of one offence rule row.
	 */
	public void updateSeuil(String cleRegle, int seuil)
	{
		String[] lib = new String[] {"SEUIL"};
		String[] val = new String[] {String.valueOf(seuil)};
		int[] type = new int[] {Types.INTEGER};
		
		String[] lib_ = new String[] {"CLE"};
		String[] val_ = new String[] {cleRegle};
		int[] type_ = new int[] {Types.INTEGER};
		
		
		updateRecord("t_tbl_infractions", lib, val, type, lib_, val_, type_); 
	}

	/**
	 * Comment of a driver's day, or an empty string when none exists. With several rows, the last
	 * one read wins.
	 */
	public String getCommentJour(int cleConducteur, String date)
	{
		String sql = "";
		String result = "";
		try
		{
			sql  = "SELECT COMM_ASS ";
			sql += "FROM t_lien_jour_commass ";
			sql += "WHERE CLE_CHAUFFEUR=" + cleConducteur + " AND DATE_JOUR=" + BddTransport.getDateStringToSGBDR(date, false);
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result = rs.getString(1);
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getCommentJour()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}

	
	/**
	 * Comments filtered by driver (-1 for all) and by day (null for all). Every Comment built here
	 * has the flag false.
	 */
	public Vector<Comment> getComment(int cleConducteur, String date)
	{
		String sql = "";
		Vector<Comment> result = new Vector<Comment>();
		try
		{
			sql  = "SELECT CLE_LIEN_JOUR_COMMASS, COMM_ASS, CLE_CHAUFFEUR, DATE_JOUR ";
			sql += "FROM t_lien_jour_commass";
			String res = "";
			if (cleConducteur != -1)
			{
				res += " AND CLE_CHAUFFEUR = " + cleConducteur;
			}
			if (date != null)
			{
				res += " AND DATE_JOUR = " + BddTransport.getDateStringToSGBDR(date, false);
			}
			if (!res.equals(""))
			{
				sql += " WHERE " + res.substring(5);
			}
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result.add(new Comment(rs.getInt("CLE_LIEN_JOUR_COMMASS"), rs.getInt("CLE_CHAUFFEUR"), rs.getString("DATE_JOUR"),
						rs.getString("COMM_ASS"), false));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getComment()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	/**
	 * Counts comments with the same text for the driver over the window that ends on date.
	 */
	public int getCommentCount(int cleConducteur, String date, String comment)
	{
		String sql = "";
		int result = 0;
		try
		{
			sql  = "SELECT count(*) as nb ";
			sql += "FROM t_lien_jour_commass";

			String res = "";
			if (cleConducteur != -1)
			{
				res += " AND CLE_CHAUFFEUR = " + cleConducteur;
			}
			if (date != null)
			{
				// The window starts 30 days before date, computed with addDay, and ends on date
				// itself.
				res += " AND DATE_JOUR BETWEEN \"" + BddTransport.getDateStringToSGBDR(ConversionTime.addDay(date, "yyyy-MM-dd", -30) ,false) + "\"" + 
						" AND \"" +	BddTransport.getDateStringToSGBDR(date, false) + "\"" ;
			}

			// The text condition is always added, so the WHERE below is always built.
			res += " AND COMM_ASS = '" + addSlashes(comment) + "'";

			if (!res.equals(""))
			{
				sql += " WHERE " + res.substring(5);
			}
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result = rs.getInt("nb");
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getCommentCount()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	
	/**
	 * Records a vehicle download unless t_telechargement already holds a row with the same file
	 * name.
	 */
	public void addTelechargementUEV(int cleVehicule, int cleUser, String date, String nomFichier) {
		if (!telechargementExiste(nomFichier)) {
			String[] lib = new String[] {"CLE_TELECHARGEMENT", "CLE_VEHICULE", "CLE_USER", "DATE_TELECHARGEMENT", 
					"NOM_FICHIER"};
			String[] val = new String[] {"GEN_T_TELECHARGEMENT_UEV.nextval", String.valueOf(cleVehicule), 
					String.valueOf(cleUser), date, nomFichier};
			int[] type = new int[] {Types.OTHER, Types.INTEGER, Types.INTEGER, Types.TIMESTAMP, Types.VARCHAR};
			
			addRecord("t_telechargement_UEV", lib, val, type);
		}
	}
	
	/**
	 * True when t_telechargement holds the file name at least once; false on error.
	 */
	public boolean telechargementExiste(String nomFichier) {
		String sql = "";
		boolean result = false;
		try
		{
			sql  = "SELECT count(*) FROM t_telechargement WHERE NOM_FICHIER = ?";
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setString(1, nomFichier);
			ResultSet rs = stm.executeQuery();
			while (rs.next())
			{
				if (rs.getInt(1) >= 1)
					result = true;
			}
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#telechargementExiste()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	
	
	
	
	
	

	/**
	 * Agency sizes sorted by designation.
	 */
	public Vector<TailleAgence> getTailleAgence()
	{
		String sql = "";
		Vector<TailleAgence> result = new Vector<TailleAgence>();
		try
		{
			sql  = "SELECT t_taille_agence.CLE_TAILLE_AGENCE, t_taille_agence.DESIGNATION_TAILLE FROM t_taille_agence ORDER BY t_taille_agence.DESIGNATION_TAILLE";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next())
			{
				result.add(new TailleAgence(rs.getInt(1), rs.getString(2)));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#getTailleAgence()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
		return result;
	}
	

	/**
	 * Deletes the driver's services whose start and/or end match exact timestamps. A null bound is
	 * left out, and with both null all of the driver's services are deleted.
	 */
	public void delService(int cleConducteur, String dateDebut, String dateFin)
	{
		String sql = "";
		try
		{
			sql  = "DELETE FROM t_service WHERE CLE_CHAUFFEUR=" + cleConducteur;
			if (dateDebut != null)
			{
				sql += " AND DATE_DEBUT=" + BddTransport.getDateStringToSGBDR(dateDebut, true);
			}
			if (dateFin != null)
			{
				sql += " AND DATE_FIN=" + BddTransport.getDateStringToSGBDR(dateFin, true);
			}
			Statement stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			stm.close();
			// Listeners are notified of a t_service deletion even when no row matched.
			fireDBChanged(new BddEvent("t_service", Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#delService()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
	}
	
	/**
	 * Deletes services that overlap the open interval: those starting before dateFin and ending
	 * after dateDebut. Example: a service from 22:00 to 06:00 is removed for a range from 00:00 to
	 * 08:00.
	 */
	public void delPeriodeService(int cleConducteur, String dateDebut, String dateFin)
	{
		String sql = "";
		try
		{
			sql  = "DELETE FROM t_service WHERE CLE_CHAUFFEUR=" + cleConducteur;
			sql += " AND DATE_DEBUT < " + BddTransport.getDateStringToSGBDR(dateFin, true);
			sql += " AND DATE_FIN > " + BddTransport.getDateStringToSGBDR(dateDebut, true);
			Statement stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			fireDBChanged(new BddEvent("t_service", Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#delPeriodeService()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
	}

	/**
	 * Deletes days strictly between the two dates. Example: bounds D1 and D5 delete D2, D3 and D4.
	 */
	public void delPeriodeJour(int cleConducteur, String dateDebut, String dateFin)
	{
		String sql = "";
		try
		{
			sql  = "DELETE FROM t_jour WHERE CLE_CHAUFFEUR=" + cleConducteur;
			sql += " AND DATE_JOUR < " + BddTransport.getDateStringToSGBDR(dateFin, true);
			sql += " AND DATE_JOUR > " + BddTransport.getDateStringToSGBDR(dateDebut, true);
			Statement stm = getConnection().createStatement();
			stm.executeUpdate(sql);
			fireDBChanged(new BddEvent("t_jour", Constants.ACTION_TYPE.DELETE));
		}
		catch (CommunicationsException ex)
		{
			ex.printStackTrace();
			showTimeout();
		}
		catch (Exception ex)
		{
			TimsLogger.error("#delPeriodeJour()# " + ex.getMessage() + " - Erreur sql = " + sql);
		}
	}


    /**
     * Supprime une période de jours modifiés (bornes exclues)
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateDebut date de début
     * @param dateFin date de fin
     */
    public void delPeriodeJourModifie(int cleConducteur, String dateDebut, String dateFin) {
        // Unlike delRecord, this path writes no Tracking entry, but it still notifies listeners.
        String sql = "";
        try {
            sql = ("DELETE FROM t_jour_modifie WHERE "
                    + "CLE_CHAUFFEUR=" + cleConducteur
                    + " AND DATE_JOUR < " + getDateStringToSGBDR(dateFin, true)
                    + " AND DATE_JOUR > " + getDateStringToSGBDR(dateDebut, true));
            Statement stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            fireDBChanged(new BddEvent("t_jour_modifie", Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#delPeriodeJourModifie()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Supprime un véhicule de la base de données
     *
     * @param cleVehicule identifiant du véhicule à supprimer
     */
    public void delVehicule(int cleVehicule) {
        // Goes through delRecord, so the deletion is also tracked and announced.
        String[] lib = {"CLE_VEHICULE"};
        String[] val = {String.valueOf(cleVehicule)};
        int[] type = {Types.INTEGER};

        delRecord("t_vehicule", lib, val, type);
    }

    /**
     * Supprime un profil utilisateur et les droits associés de la base de
     * données
     *
     * @param cleProfil identifiant du profil utilisateur à supprimer
     */
    public void delProfil(int cleProfil) {
        // The profile and its rights are deleted with the same key array, the profile first.
        String[] lib = {"CLE_PROFIL"};
        String[] val = {String.valueOf(cleProfil)};
        int[] type = {Types.INTEGER};

        delRecord(getBaseDefault(true) + "t_profil", lib, val, type);
        delRecord(getBaseDefault(true) + "t_droit", lib, val, type);
    }

    /**
     * Supprime une activité en conflit
     *
     * @param cleConflit Clé de l'activité à supprimer
     * @param cleConducteur Clé du chauffeur
     * @param dateBDD Date de l'activité
     */
    public void delActiviteConflit(int cleConflit, int cleConducteur, String dateBDD) {
        // Marks the conflict activities of the driver's day as deleted in both the analysis and
        // the base tables, and stores the conflict key in CLE_JOUR.
        String[] libAct = {"SUPPRESSION", "CLE_JOUR"};
        String[] valAct = {"1", String.valueOf(cleConflit)};
        int[] typeAct = {Types.INTEGER, Types.INTEGER};

        String[] libActivite = {"CLE_CHAUFFEUR", "ANNEE_ACTIVITE", "SUPPRESSION"};
        String[] valActivite = {String.valueOf(cleConducteur), dateBDD, "0"};
        int[] typeActivite = {Types.INTEGER, Types.DATE, Types.INTEGER};

        updateRecord("t_activite_conflit_analyse", libAct, valAct, typeAct, libActivite, valActivite, typeActivite);

        updateRecord("t_activite_conflit_base", libAct, valAct, typeAct, libActivite, valActivite, typeActivite);
    }

    /**
     * Supprime un jour travaille
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateBDD date du jour
     * @param raison cause de la suppression du jour
     */
    public void delJour(int cleConducteur, String dateBDD, String raison) {
        // Soft-deletes a day. It records who deleted the day and why, flags the kept and modified
        // rows, and removes the day's expenses and comments.
        String cleUser = String.valueOf(ConnexionSettings.getInstance().getUserCle());

        // The key is read before the rows are flagged, because getJourCle ignores deleted rows.
        String cleJour = getJourCle(cleConducteur, dateBDD);

        String[] libSuppression = {"CLE_SUPPRESSION", "CLE_JOUR", "DATE_SUPPRESSION", "COMMENTAIRE", "CLE_USER"};
        String[] valSuppression = {"GEN_T_SUPPRESSION.nextval", cleJour, ConversionTime.dateToString(new Date(), "yyyy-MM-dd"), raison, cleUser};
        int[] typeSuppression = {Types.OTHER, Types.INTEGER, Types.DATE, Types.VARCHAR, Types.INTEGER};
        
        // The deletion record is written first, keyed by the day key read above. An empty key is
        // typed INTEGER, so getString turns it into 0.
        addRecord("t_suppression", libSuppression, valSuppression, typeSuppression);

        String[] lib = {"SUPPRESSION"};
        String[] val = {"1"};
        int[] type = {Types.INTEGER};

        String[] libJour = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        String[] valJour = {String.valueOf(cleConducteur), dateBDD};
        int[] typeJour = {Types.INTEGER, Types.DATE};
        // Every row of the driver and day is flagged, whatever its version.
        updateRecord("t_jour", lib, val, type, libJour, valJour, typeJour);

        String[] libm = {"SUPPRESSION", "CURRENT_VALUE"};
        String[] valm = {"1", "0"};
        int[] typem = {Types.INTEGER, Types.INTEGER};
        // Modified versions are also taken out of current use.
        updateRecord("t_jour_modifie", libm, valm, typem, libJour, valJour, typeJour);

        String[] libComm = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        String[] valActivite = {String.valueOf(cleConducteur), dateBDD, "0"};
        int[] typeActivite = {Types.INTEGER, Types.DATE, Types.INTEGER};
        delRecord("t_lien_jour_frais", libComm, valActivite, typeActivite);
        delRecord("t_lien_jour_commass", libComm, valActivite, typeActivite);
    }

    /**
     * Supprime définitivement un jour travaillé
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateBDD date du jour
     */
    public void delJour(int cleConducteur, String dateBDD) {
        // Hard delete of a day: the kept and modified rows, the expenses (through DriverExpenses)
        // and the comments are removed. Records in t_suppression are not touched here.
        String[] value = {String.valueOf(cleConducteur), dateBDD};
        int[] type = {Types.INTEGER, Types.DATE};

        String[] libJour = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        delRecord("t_jour", libJour, value, type);
        delRecord("t_jour_modifie", libJour, value, type);
        DriverExpenses.deleteExpenses(cleConducteur, dateBDD, null, 0);

        delRecord("t_lien_jour_commass", libJour, value, type);
    }

    /**
     * Restaure un jour travaille
     *
     * @param cleJour clé du jour à restaurer
     */
    public void restaureJour(String cleJour) {
        // Clears the deletion flag of one t_jour row, by key. Modified versions keep their flags.
        String[] lib = {"SUPPRESSION"};
        String[] val = {"0"};
        int[] type = {Types.INTEGER};

        String[] libJour = {"CLE"};
        String[] valJour = {cleJour};
        int[] typeJour = {Types.INTEGER};
        updateRecord("t_jour", lib, val, type, libJour, valJour, typeJour);
    }

    /**
     * Supprime une tournée
     *
     * @param cleTournee clé de la tournée
     */
    public void delTourneeJ(String cleTournee) {
        String[] lib = {"CLE_LIEN_JOUR_TOURNEE"};
        String[] val = {cleTournee};
        int[] type = {Types.INTEGER};

        delRecord("t_lien_jour_tournee", lib, val, type);
    }

    public void delComment(int cleConducteur, String dateJour) {
        String[] lib = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        String[] val = {String.valueOf(cleConducteur), dateJour};
        int[] type = {Types.INTEGER, Types.DATE};

        delRecord("t_lien_jour_commass", lib, val, type);
    }

    /**
     * Supprime de manière définitive un enregistrement
     *
     * @param table Nom de la table dans laquelle chercher l'enregistrement
     * @param lib Tableau contenant les libellés des champs
     * @param val Tableau contenant les valeurs à supprimer
     * @param type Type des valeurs
     */
    private void delRecord(String table, String[] lib, String[] val, int[] type) {
        // Builds a parameterised DELETE with one '=?' condition per column and binds each value
        // with its SQL type. It then writes a readable copy of the statement through Tracking and
        // notifies listeners.
        String sql = "";
        try {
            String vals = "";
            String trace = "";

            // Example: columns CLE_CHAUFFEUR and DATE_JOUR give WHERE CLE_CHAUFFEUR=? AND
            // DATE_JOUR=?. substring(5) removes the leading ' AND '.
            for (int i = 0; i < lib.length; i++) {
                vals += " AND " + lib[i] + "=?";
                // trace renders the same values as literals, only for the audit text; it is never
                // executed.
                trace += " AND " + lib[i] + "=" + getString(val[i], type[i]);
            }

            sql = "DELETE FROM " + table + " WHERE " + vals.substring(5);

            PreparedStatement stm = getConnection().prepareStatement(sql);
            for (int i = 0; i < lib.length; i++) {
                // setObject converts each string to the target SQL type, so a DATE value must be
                // text the driver can parse.
                stm.setObject(i + 1, val[i], type[i]);
            }
            stm.executeUpdate();
            stm.close();

            // The Tracking entry records the user key, the table, the constant 1 that this class
            // passes for deletions, the current time and the statement text.
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 1, new Date(), "DELETE FROM " + table + " WHERE " + trace.substring(5)).insert();

            fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));

        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#delRecord()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Vérifie l'existence d'une activité
     *
     * @param cleConducteur identifiant du chauffeur
     * @param date de l'activité à vérifier
     * @return true si l'activité existe, false dans le cas contraire
     */
    public boolean isActiviteExiste(int cleConducteur, String date) {
        // True when a kept, non-deleted day row exists for the driver and date.
        String sql = "";
        try {
            sql = ("SELECT CLE_CHAUFFEUR FROM t_jour WHERE CLE_CHAUFFEUR ="
                    + cleConducteur + " AND DATE_JOUR= "
                    + getDateStringToSGBDR(date, false)
                    + " AND SUPPRESSION=0");

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            if (rs.next()) {
                return true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isActiviteExiste()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return false;
    }

    /**
     * Vérifie si une entrée telechargee existe deja
     *
     * @param cle_vehic identifiant du véhicule
     * @param date_min date de debut de la periode a verifier
     * @param date_max date de fin de la periode a verifier
     * @return true si les traces ont été téléchargées, false dans le cas
     * contraire
     */
    public boolean isTelecharge(int cle_vehic, String date_min, String date_max) {
        // True when t_uev already holds a download for the vehicle with exactly the same first and
        // last timestamps.
        String sql = "";
        try {
            sql = ("SELECT CLE_UEV FROM t_uev WHERE CLE_VEHICULE ="
                    + cle_vehic + " AND DATE_MIN= "
                    + getDateStringToSGBDR(date_min, true)
                    + " AND DATE_MAX= "
                    + getDateStringToSGBDR(date_max, true));

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            if (rs.next()) {
                return true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isTelecharge()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return false;
    }

    /**
     * Recherche le(s) jour(s) pour le chauffeur en cours, en complétant les
     * jours absents par des jours de repos
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateDebut Date de début à rechercher
     * @param dateFin Date de fin à rechercher
     * @param brut Si true ne lit que les jours bruts, sinon remplace les jours
     * modifiés par leur version modifiée
     * @param supprime si true ne retourne que les jours supprimés, sinon les
     * jours non supprimés
     * @param semainePleine si true commence au premier jour de la semaine du
     * premier jour trouvé
     * @return Les jours correspondant à la recherche demandée
     * @throws DayException si les jours lus ne sont pas dans l'ordre attendu
     */
    public Vector<Jour> getJour(int cleConducteur, String dateDebut, String dateFin, boolean brut, boolean supprime, boolean semainePleine) throws DayException {
        String sql = "";
        Vector<Jour> result = new Vector<Jour>();
        try {
            String res = "";
            if (dateDebut != null) {
                if ((dateFin != null) && !dateFin.equals("")) {
                    res += " AND jour.DATE_JOUR BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
                } else {
                    res += " AND jour.DATE_JOUR =" + getDateStringToSGBDR(dateDebut, false);
                }
            }
            if (cleConducteur != 0) {
                res += " AND jour.CLE_CHAUFFEUR = " + cleConducteur;
            }
            // The deletion state is always filtered, so res is never empty and the WHERE is always
            // built.
            res += " AND SUPPRESSION=" + ((supprime) ? "1" : "0");

            sql = "SELECT jour.CLE,"
                    + getDateSGBDRToString("DATE_JOUR", false, "jour")
                    + ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"
                    + " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION,COMM_ASS, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"
                    + " FROM " + "t_jour" + " jour"
                    + " LEFT JOIN " + "t_lien_jour_commass" + " comm "
                    + "on jour.date_jour=comm.date_jour "
                    + "and jour.cle_chauffeur=comm.cle_chauffeur";

            if (res.length() != 0) {
                sql += " WHERE " + res.substring(5);
            }

            // Without brut, kept rows of t_jour are taken only when they were never modified, and
            // the UNION ALL adds the current modified version. Each date therefore appears once.
            if (!brut) {
                sql += " AND MODIFICATION = 0 UNION ALL "
                        + "SELECT jour.CLE, "
                        + getDateSGBDRToString("DATE_JOUR", false, "jour")
                        + ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"
                        + " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION,COMM_ASS, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"
                        + " FROM " + "t_jour_modifie" + " jour"
                        + " LEFT JOIN " + "t_lien_jour_commass" + " comm "
                        + "on jour.date_jour=comm.date_jour "
                        + "and jour.cle_chauffeur=comm.cle_chauffeur"
                        + " WHERE CURRENT_VALUE = 1" ;
                // res is appended with its leading AND, which fits after CURRENT_VALUE = 1.
                if (res.length() != 0) {
                    sql += res;
                }
            }
            sql += " ORDER BY DATE_JOUR";

            Transport.ps.startOperation();
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête jour", "#BddTransport.getJour() => %s# sql = " + sql, 1);

            GregorianCalendar cal = new GregorianCalendar();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // dateDebut must be a yyyy-MM-dd string here, because parsing null throws and the
            // error is only logged. The calendar marks the next date expected.
            cal.setTime(dateFormat.parse(dateDebut));
            boolean set = false;

            Transport.ps.startOperation();
            while (rs.next()) {
                // With semainePleine the expected date moves back to the first day of the week
                // containing the first row, so the week is padded from its start.
                if (!set && semainePleine) {
                    cal.setTime(dateFormat.parse(ConversionTime.getFirstDayOfPreviousWeek(dateFormat.parse(rs.getString("DATE_JOUR").substring(0, 10)), dateFormat, 1)));
                    set = true;
                }
                // Missing dates before the current row are filled with rest days. Example: a range
                // of day 1 to day 4 with rows on days 1 and 3 gives day 1, a filler for day 2, day
                // 3 and a filler for day 4.
                while (!rs.getString("DATE_JOUR").substring(0, 10).equals(dateFormat.format(cal.getTime()))) {
                    // A row earlier than the expected date means duplicate or unordered rows, and
                    // DayException is thrown to the caller.
                    if (dateFormat.parse(rs.getString("DATE_JOUR").substring(0, 10)).before(cal.getTime())) {
                        TimsLogger.warn("getJour() " + rs.getString("DATE_JOUR") + " before " + cal.getTime());
                        throw new DayException();
                    }
                    // A filler has key 0 and REPOS 1440, a full day of rest in minutes.
                    result.add(
                            new Jour(0, cleConducteur, dateFormat.format(cal.getTime()), 0, 0, 0, 1440, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, null, null, 0, null, false));
                    cal.add(GregorianCalendar.DATE, 1);
                }

                Jour toAdd = new Jour(
                        rs.getInt("CLE"),
                        cleConducteur,
                        rs.getString("DATE_JOUR").substring(0, 10),
                        rs.getInt("CONDUITE"),
                        rs.getInt("TRAVAIL"),
                        rs.getInt("DISPO"),
                        rs.getInt("REPOS"),
                        rs.getInt("DOUBLE_EQUIP"),
                        rs.getInt("AUTRE"),
                        rs.getInt("EVENEMENT"),
                        rs.getInt("CUMUL_T_C_D_DE"),
                        rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"),
                        rs.getInt("HEURE_NUIT"),
                        rs.getInt("DISTANCE"),
                        rs.getInt("MODIFICATION"),
                        rs.getBoolean("SUPPRESSION"),
                        null,
                        rs.getString("COMM_ASS"),
                        rs.getInt("CLE_USER"),
                        rs.getString("SOURCE_NAME"),
                        rs.getInt("MANUAL_INPUT") == 1
                );

                Blob blobActivities = rs.getBlob("ACTIVITIES");
                if (blobActivities == null) {
                    TimsLogger.error("#BddTransprot.getDay# No condensed activities on " + toAdd.getDate());
                } else {
                    toAdd.setActivity(ActiviteConducteur.fromCondensed(blobActivities.getBytes(1, (int) blobActivities.length()), toAdd));
                }
                result.add(toAdd);

                // The expected date advances one day per row, so two rows on the same date end in
                // DayException.
                cal.add(GregorianCalendar.DATE, 1);
            }
            // Trailing missing days up to and including dateFin are filled the same way.
            if (dateFin != null) {
                while (!cal.getTime().after(dateFormat.parse(dateFin))) {
                    result.add(
                            new Jour(0, cleConducteur, dateFormat.format(cal.getTime()), 0, 0, 0, 1440, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, null, null, 0, null, false));
                    cal.add(GregorianCalendar.DATE, 1);
                }
            }
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Tri des données requête jour");
            rs.close();
            stm.close();

        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (DayException ex) {
            throw ex;
        } catch (Exception ex) {
            TimsLogger.error("#getJour()# " + ex.getMessage() + " Erreur sql = " + sql);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Récupère les jours en archive
     *
     * @param cleConducteur clé du chauffeur
     * @param dateDebut date de début de la recherche
     * @param dateFin date de fin de la recherche
     * @param brute si true lit les jours bruts, sinon les jours modifiés
     * @return vecteur des jours recherchés
     */
    public Vector<Jour> getJourArchive(int cleConducteur, String dateDebut, String dateFin, boolean brute) {
        String sql = "";
        Vector<Jour> result = new Vector<Jour>();
        try {
            String res = "";
            if (dateDebut != null) {
                if ((dateFin != null) && !dateFin.equals("")) {
                    res += " AND jour.DATE_JOUR BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
                } else {
                    res += " AND jour.DATE_JOUR =" + getDateStringToSGBDR(dateDebut, false);
                }
            }
            if (cleConducteur != 0) {
                res += " AND jour.CLE_CHAUFFEUR = " + cleConducteur;
            }
            // brute selects the table: t_jour for raw days, t_jour_modifie for every modified
            // version. No deletion or CURRENT_VALUE filter applies.
            String table = "t_jour_modifie";
            if (brute) {
                table = "t_jour";
            }

            sql = "SELECT jour.CLE,"
                    + getDateSGBDRToString("DATE_JOUR", false, "jour")
                    + ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"
                    + " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION,COMM_ASS, CLE_USER, MANUAL_INPUT, SOURCE_NAME"
                    + " FROM " + table + " jour"
                    + " LEFT JOIN " + "t_lien_jour_commass" + " comm "
                    + "on jour.date_jour=comm.date_jour and jour.cle_chauffeur=comm.cle_chauffeur";
            if (res.length() != 0) {
                sql += " WHERE " + res.substring(5);
            }
            sql += " ORDER BY DATE_JOUR";

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            while (rs.next()) {
                result.add(new Jour(
                        rs.getInt("CLE"),
                        cleConducteur,
                        rs.getString("DATE_JOUR").substring(0, 10),
                        rs.getInt("CONDUITE"),
                        rs.getInt("TRAVAIL"),
                        rs.getInt("DISPO"),
                        rs.getInt("REPOS"),
                        rs.getInt("DOUBLE_EQUIP"),
                        rs.getInt("AUTRE"),
                        rs.getInt("EVENEMENT"),
                        rs.getInt("CUMUL_T_C_D_DE"),
                        rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"),
                        rs.getInt("HEURE_NUIT"),
                        rs.getInt("DISTANCE"),
                        rs.getInt("MODIFICATION"),
                        rs.getBoolean("SUPPRESSION"),
                        null,
                        rs.getString("COMM_ASS"),
                        rs.getInt("CLE_USER"),
                        rs.getString("SOURCE_NAME"),
                        rs.getInt("MANUAL_INPUT") == 1));
            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getJourArchive()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Retourne sept vecteurs correspondant aux prises de véhicules pour
     * chacun des sept jours commençant à la date demandée
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateJour premier jour de la période
     * @return tableau de sept vecteurs correspondant à chaque jour de la
     * période contenant la prise de véhicule associée
     */
    public Vector<VehicleUsed>[] getPriseVehiculeSemaine(int cleConducteur, Date dateJour) {
        Vector<VehicleUsed>[] result = new Vector[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new Vector<VehicleUsed>();
        }

        GregorianCalendar calendrier = new GregorianCalendar();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        calendrier.setTime(dateJour);
        String dateBDDDebut = dateFormat.format(calendrier.getTime());
        // Loads the driver's use periods from dateJour to six days later, both as yyyy-MM-dd.
        calendrier.add(Calendar.DATE, 6);
        String dateBDDFin = dateFormat.format(calendrier.getTime());

        Vector<VehicleUsed> tmp = VehicleUsed.loadListDriver(cleConducteur, 0, dateBDDDebut, dateBDDFin);
        if (tmp.size() == 0) {
            return result;
        }

        calendrier.setTime(dateJour);
        String date = dateFormat.format(calendrier.getTime());

        int y = 0;
        for (int x = 0; x < 7; x++) {
            // A period goes into bucket x when its start, formatted by dateToStringDb, begins with
            // the yyyy-MM-dd text of day x. The cursor only moves forward, so the list must be
            // ordered by start.
            while (y < tmp.size() && ConversionTime.dateToStringDb(tmp.get(y).getDateDebut()).startsWith(date)) {
                result[x].add(tmp.get(y));
                y++;
            }
            calendrier.add(Calendar.DATE, 1);
            date = dateFormat.format(calendrier.getTime());
        }

        return result;
    }


    /**
     * Répartit les places du conducteur sur les sept jours à partir de dateJour.
     */
    public Vector<Place>[] getPlaceSemaine(int cleConducteur, Date dateJour) {
        // Seven buckets of places. Bucket x holds the places dated before dateJour plus x+1 days,
        // at dateJour's time of day.
        Vector<Place>[] result = new Vector[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new Vector<>();
        }
        GregorianCalendar calendrier = new GregorianCalendar();
        /* Date de début */
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        calendrier.setTime(dateJour);
        // The load range runs from dateJour to seven days later, formatted with hours and minutes.
        String dateBDDDebut = dateFormat.format(calendrier.getTime());
        /*Date de fin*/
        calendrier.add(Calendar.DAY_OF_MONTH, 7);
        String dateBDDFin = dateFormat.format(calendrier.getTime());
        Vector<Place> tmp = Place.load(cleConducteur, dateBDDDebut, dateBDDFin);
        if (tmp.size() == 0) {
            return result;
        }
        calendrier.setTime(dateJour);
        calendrier.add(Calendar.DAY_OF_MONTH, 1);
        int y = 0;
        for (int x = 0; x < 7; x++) {
            // Bucket 0 takes places before dateJour plus one day, bucket 1 those before plus two
            // days, and so on. The list must be in time order, since the cursor only moves
            // forward.
            for (; y < tmp.size() && tmp.get(y).getDateTime().before(calendrier.getTime()); y++) {
                result[x].add(tmp.get(y));
            }
            calendrier.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * Same bucketing for specific conditions, using their timestamps.
     */
    public Vector<SpecificCondition>[] getSpecificConditionSemaine(int cleConducteur, Date dateJour) {
        Vector<SpecificCondition>[] result = new Vector[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new Vector<>();
        }
        GregorianCalendar calendrier = new GregorianCalendar();
        calendrier.setTime(dateJour);
        calendrier.add(Calendar.DAY_OF_MONTH, 7);
        Vector<SpecificCondition> tmp = SpecificCondition.loadList(cleConducteur, dateJour, calendrier.getTime());
        if (tmp.size() == 0) {
            return result;
        }
        calendrier.setTime(dateJour);
        calendrier.add(Calendar.DAY_OF_MONTH, 1);
        int y = 0;
        for (int x = 0; x < 7; x++) {
            for (; y < tmp.size() && tmp.get(y).getSpecificTimestamp().before(calendrier.getTime()); y++) {
                result[x].add(tmp.get(y));
            }
            calendrier.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * 0.Pas de conflit
     *
     * 1.Conflit non traité (TRAITE = 0)
     *
     * 2.Conflit déjà traité
     *
     * @param cleAgence si égal à 0 alors cela veut dire que l'on ne recherche
     * pas sur l'agence.
     * @param cleCond si égal à 0 alors cela veut dire que l'on ne recherche pas
     * sur le conducteur.
     */
    public int isJourConflit(String jour, int cleAgence, int cleCond) {
        int retour = 0;
        String sql = "";
        try {
            sql = "SELECT TRAITE FROM t_conflit JOIN t_conducteur ON t_conflit.CLE_CHAUFFEUR=t_conducteur.CLE_CHAUFFEUR WHERE DATE_CONFLIT=" + getDateStringToSGBDR(jour, false);
            if (cleAgence != 0) {
                sql += " AND t_conducteur.CLE_AGENCE=" + cleAgence;
            }
            if (cleCond != 0) {
                sql += " AND t_conducteur.CLE_CHAUFFEUR=" + cleCond;
            }
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            // Any conflict row sets the result to 2. The first untreated row sets it to 1 and
            // stops the loop, so 1 wins over 2 whatever the row order.
            while (rs.next()) {
                retour = 2;
                if (rs.getInt(1) == 0) {
                    retour = 1;
                    break;
                }
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isJourConflit()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return retour;
    }

    /**
     * True when a company row of the default base names this base.
     */
    public boolean isBaseExiste(String nomBase) {
        boolean existe = false;
        String sql = "";
        try {
            sql = "SELECT CLE_SOCIETE FROM " + BddTransport.getBaseDefault(true) + "t_societe" + " WHERE BASE_NAME=?";
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, nomBase);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                existe = true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isBaseExiste()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return existe;
    }

    /**
     * Activities of a conflict table for a driver and an optional day, deleted or not depending on
     * traite. The table, analysis or base, is passed by name and placed into the SQL as it is.
     */
    public Vector<ActiviteConducteur> getActivDetailConflit(int cleConducteur, Date dateJour, String table, boolean traite) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sql = "";
        Vector<ActiviteConducteur> result = new Vector();

        try {

            sql = "SELECT CLE_ACTIVITE,  CLE_CHAUFFEUR,  CLE_JOUR, " + table + ".CLE_TYPE_ACTIV, " + BddTransport.getDateSGBDRToString("ANNEE_ACTIVITE", false, "") + ", "
                    + " HEURE_DEBUT," + " HEURE_FIN," + " DUREE_EN_MINUTE," + " ETAT_CARTE," + " SOURCE," + " NOM_SOURCE," + " CLE_DISQUE,"
                    + "t_type_activite" + ".DESIGNATION, " + " COULEUR," + " ETAT_CONDUITE," + " LECTEUR" + " FROM " + table
                    + "," + "t_type_activite" + " WHERE " + table + ".CLE_CHAUFFEUR =" + cleConducteur;

            if (dateJour != null) {
                sql = sql + " AND " + table + ".ANNEE_ACTIVITE=" + getDateStringToSGBDR(dateFormat.format(dateJour), false);
            }

            // traite true reads rows flagged deleted, because delActiviteConflit marks processed
            // conflict activities that way.
            sql = sql + " AND " + table + ".CLE_TYPE_ACTIV=" + "t_type_activite" + ".ID" + " AND " + table + ".SUPPRESSION=" + (traite ? "1" : "0")
                    + " ORDER BY HEURE_DEBUT,HEURE_FIN";

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"), rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"), rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"), rs.getString("ANNEE_ACTIVITE").substring(0, 10), rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"), rs.getString("ETAT_CARTE"), rs.getString("ETAT_CONDUITE"), rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"), 0, 0));
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivDetailConflit()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Records a conflict with the kilometres of the base data and of the analysed data.
     */
    public void addConflit(String dateBDD, int cleChauffeur, int kmBase, int kmAnalyse, int cleUser) {
        String[] lib = {"CLE_CONFLIT", "CLE_CHAUFFEUR", "DATE_CONFLIT", "KM_BASE", "KM_ANALYSE", "CLE_USER"};
        String[] val
                = {"GEN_T_CONFLIT.nextval", String.valueOf(cleChauffeur), dateBDD, String.valueOf(kmBase), String.valueOf(kmAnalyse), String.valueOf(cleUser)};
        int[] type = {Types.OTHER, Types.INTEGER, Types.DATE, Types.VARCHAR, Types.VARCHAR, Types.INTEGER};
        addRecord("t_conflit", lib, val, type);
    }

    /**
     * Builds a literal INSERT from name, value and type arrays and notifies listeners with a
     * CREATE event. Returns true when the statement ran.
     */
    private boolean addRecord(String table, String[] lib, String[] val, int[] type) {
        boolean retour = false;
        Statement stm = null;
        String sql = "";

        try {
            String libs = "";
            String vals = "";
            // On MySQL index 0, the key column, is skipped so the table generates the key. On
            // Oracle it is kept and its sequence expression is written raw. Example: addPays("X")
            // gives INSERT INTO t_pays ( DES_PAYS ) VALUES ( 'X' ) on MySQL and INSERT INTO t_pays
            // ( CLE_PAYS, DES_PAYS ) VALUES ( GEN_T_PAYS.nextval, 'X' ) on Oracle.
            int start = 1;
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                start = 0;
            }
            for (; start < lib.length; start++) {
                libs = libs + ", " + lib[start];
                vals = vals + ", " + getString(val[start], type[start]);
            }

            // substring(2) removes the leading ", " from both lists.
            sql = "INSERT INTO " + table + " ( " + libs.substring(2) + " ) VALUES ( " + vals.substring(2) + " ) ";
            stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            // The event fires only after the statement ran, so a failed insert notifies nobody.
            fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            retour = true;
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#addRecord()# " + ex.getMessage() + " - Erreur sql = " + sql);
        } finally {
            closeStatement(stm);
        }
        return retour;
    }

    /**
     * Sets DISTANCE on the kept, non-deleted day row of the given version in the named table.
     */
    public void updateKm(int km, String date, int cleConducteur, int modification, String table) {
        String[] lib = {"DISTANCE"};
        String[] val = {String.valueOf(km)};
        int[] type = {Types.INTEGER};
        String[] lib_ = {"DATE_JOUR", "CLE_CHAUFFEUR", "SUPPRESSION", "MODIFICATION"};
        String[] val_ = {date, String.valueOf(cleConducteur), "0", String.valueOf(modification)};
        int[] type_ = {Types.DATE, Types.INTEGER, Types.INTEGER, Types.INTEGER};
        updateRecord(table, lib, val, type, lib_, val_, type_);
    }

    /**
     * Builds a literal UPDATE from value arrays and condition arrays, each rendered by getString,
     * then fires an UPDATE event.
     */
    private void updateRecord(String table, String[] lib, String[] val, int[] type, String[] lib_, String[] val_, int[] type_) {
        String sql = "";
        try {
            String libs = "";
            String cond = "";
            for (int i = 0; i < lib.length; i++) {
                libs = libs + ", " + lib[i] + "= " + getString(val[i], type[i]);
            }
            for (int i = 0; i < lib_.length; i++) {
                cond = cond + "AND " + lib_[i] + " = " + getString(val_[i], type_[i]) + " ";
            }
            // Example: DISTANCE "120" (INTEGER) with condition CLE_CHAUFFEUR "7" (INTEGER) gives
            // UPDATE t SET DISTANCE= 120 WHERE CLE_CHAUFFEUR = 7. The substrings remove the
            // leading comma and AND.
            sql = "UPDATE " + table + " SET" + libs.substring(1) + " WHERE" + cond.substring(3);
            Statement stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            stm.close();
            fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#updateRecord()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Returns the shared connection. It is opened on first use and replaced when more than 600000
     * ms (10 minutes) have passed since the previous call.
     */
    public Connection getConnection() {
        if (connection == null) {
            TimsLogger.debug("BddTransport.getConnection() : create new connection");
            lastConnectionTime = System.currentTimeMillis();
            connection = loadConnection(null, null);
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                // Oracle sessions are switched to case-insensitive sorting right after the
                // connection opens.
                setCaseInsensitive(connection);
            }
        }

        // lastConnectionTime is reset on every call, so only an idle gap of more than ten minutes
        // triggers a renewal.
        if (System.currentTimeMillis() - lastConnectionTime > 600000) {
            TimsLogger.info("BddTransport.getConnection() : 10 minutes passed, renew connexion");
            /* close current connection */
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            /* create new connection */
            loadConnection(null, null);

            // After a renewal, the schema version stored in the configuration table must match the
            // databaseVersion resource. On a mismatch the interactive program shows an error and
            // exits.
            String version = getDBVersion();
            if (!version.equals(Transport.res.getResourceString("databaseVersion"))) {
                TimsLogger
                        .warn("Nous ne sommes plus sur une version " + Transport.res.getResourceString("databaseVersion") + " mais sur une version " + version);
                if (Transport.apiMode == 0) {
                    // The dialog and the exit are posted to the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(null, LanguageTranslator.getString("connexion.master.error"),
                                    LanguageTranslator.getString("connexion.error"), JOptionPane.ERROR_MESSAGE);
                            System.exit(0);
                        }
                    });
                }
            }
        }
        lastConnectionTime = System.currentTimeMillis();
        return connection;
    }

    /**
     * Closes the current link and opens a new one with explicit credentials. A null user means the
     * default credential rules of loadConnection.
     */
    public void reloadConnection(String user, String pwd) {
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        connection = null;
        loadConnection(user, pwd);
    }

    /**
     * Set while loadConnection runs. Other callers wait in 500 ms steps until it is cleared.
     */
    private boolean loadingConnexion = false;

    /**
     * Loads the JDBC driver named by SGBDR and builds the URL from system properties and the
     * current company. It then chooses credentials, connects and stores the result in the
     * connection field.
     */
    private Connection loadConnection(String user, String pwd) {
        while (loadingConnexion) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        loadingConnexion = true;
        TimsLogger.debug("#BddTransport.getConnection()# on entre dans loadConnection");
        // load driver
        try {
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                TimsLogger.info("load oracle");
                Class.forName("oracle.jdbc.OracleDriver");
            } else {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
            }
        } catch (Exception e) {
            TimsLogger.error(" Establish driver error  : " + e);
            return null;
        }

        // connect
        try {
            String URL = "";
            // Oracle URL: the host is BASE, else URL, else localhost; the port is PORT or 1521;
            // the instance is INSTANCE or a built-in default.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                URL += "jdbc:oracle:thin:@";
                String port = System.getProperty("PORT") == null ? "1521" : System.getProperty("PORT");
                if (System.getProperty("URL") == null && System.getProperty("BASE") == null) {
                    URL += "localhost:" + port + ":" + (System.getProperty("INSTANCE") != null ? System.getProperty("INSTANCE") : "TIMS");
                } else {
                    URL += (System.getProperty("BASE") == null) ? System.getProperty("URL") : System.getProperty("BASE");
                    URL += ":" + port;
                    URL += ":" + (System.getProperty("INSTANCE") != null ? System.getProperty("INSTANCE") : "TIMS");
                }

            } else {
                URL += "jdbc:mysql://";
                String port = System.getProperty("PORT") == null ? "3309" : System.getProperty("PORT");
                if (System.getProperty("URL") == null && System.getProperty("BASE") == null) {
                    URL += "localhost:" + port;
                } else {
                    URL += (System.getProperty("BASE") == null) ? System.getProperty("URL") : System.getProperty("BASE");
                    URL += ":" + port;
                }
                URL += "/" + (societeCourante != null ? societeCourante.getNomBase() : BddTransport.getBaseDefault(false));
                // On an empty server the driver creates the base, empty; the versioning of
                // Transport.main then builds its tables (version/version.xml). The downloads are
                // saved with LOAD DATA LOCAL INFILE, which the driver refuses unless allowed.
                URL += "?autoReconnect=true&zeroDateTimeBehavior=convertToNull&useSSL=false&createDatabaseIfNotExist=true&allowLoadLocalInfile=true";
            }
            ProgressBarIndetermine pb = null;
            if (Transport.apiMode == 0) {
                pb = new ProgressBarIndetermine(null, "Connexion à la base de données");
                pb.setVisible(true);
            }

            TimsLogger.debug("#BddTransport.loadConection# url de connexion = " + URL);

            // Credentials come from the resources and are overridden by the USER and PASSWORD
            // properties.
            if (user == null) {
                user = BddTransport.res.getResourceString("user");
                pwd = BddTransport.res.getResourceString("pass");
                if (System.getProperty("USER") != null) {
                    user = System.getProperty("USER");
                }
                if (System.getProperty("PASSWORD") != null) {
                    pwd = System.getProperty("PASSWORD");
                }
                // connexion distante à la base d'une société : on utilise le user et le pass propres à cette base
                if (societeCourante != null && System.getProperty("URL") != null && Transport.apiMode == 0) {
                    // Remote access to a company base uses a per-base account: the base name cut
                    // to 12 characters, lower-cased, plus _utl. Example: base ABCDEFGHIJKLMNO
                    // gives the account abcdefghijkl_utl.
                    String baseUser = (societeCourante.getNomBase().length() > 12) ?
                            societeCourante.getNomBase().substring(0, 12).toLowerCase() :
                            societeCourante.getNomBase().toLowerCase();
                    user = baseUser + "_utl";
                    pwd = Fonctions.decryptPassword(societeCourante.getUserDBPwd(), Fonctions.getDecryptKey());
                }
            } else {
                TimsLogger.debug("#BddTransport.loadConnection# Force connection with " + user);
            }
            connection = DriverManager.getConnection(URL, user, pwd);
            if (pb != null) {
                pb.dispose();
            }
            if (connection == null) {
                JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("connexion.database.error"),
                        LanguageTranslator.getString("connexion.error"), JOptionPane.WARNING_MESSAGE);
                System.exit(0);
            }
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            // show error message
            JOptionPane.showMessageDialog(null, LanguageTranslator.getString("connexion.database.error"),
                    LanguageTranslator.getString("connexion.error"), JOptionPane.WARNING_MESSAGE);
            // Other connection failures show an error and end the JVM, so callers do not receive a
            // null connection from this path.
            TimsLogger.error("unable to connect with " + user);
            ex.printStackTrace();
            System.exit(0);
        }
        loadingConnexion = false;
        return connection;
    }

    /**
     * get databse version
     */
    private String getDBVersion() {
        // Reads the database_version entry of the configuration table. It uses the field directly
        // because it runs during the renewal inside getConnection.
        String sql = "";
        String toReturn = "";
        try {
            sql = "SELECT eval FROM " + getBaseDefault(true) + "configuration" + " WHERE value = 'database_version'";
            Statement stm = connection.createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                toReturn = rs.getString("eval");
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getVersion()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return toReturn;
    }

    /**
     * Oracle-only session setting that makes sorting ignore case.
     */
    public void setCaseInsensitive(Connection connection) {
        String sql = "";
        try {
            sql = "ALTER session SET nls_sort=binary_ci";
            Statement stm = connection.createStatement();
            stm.executeUpdate(sql);
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#setCaseInsensitive()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Retourne le seuil de conduite continue
     */
    public Vector<Integer> getSeuilConduiteContinue() {
        // Thresholds of the rule type 1 rows, in table order; an empty list on error.
        Vector<Integer> result = new Vector();
        String sql = "";
        try {
            sql = "SELECT SEUIL FROM t_tbl_infractions WHERE TYPE_REGLE=1";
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
            TimsLogger.error("#getSeuilConduiteContinue()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Retourne le seuil de conduite continue
     */
    public Vector<Integer> getSeuilConduiteContinueVoyageur() {
        // Reads the same rule type 1 rows as getSeuilConduiteContinue.
        Vector<Integer> result = new Vector();
        String sql = "";
        try {
            sql = "SELECT SEUIL FROM t_tbl_infractions WHERE TYPE_REGLE=1";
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
            TimsLogger.error("#getSeuilConduiteContinueVoyageur()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }



	/*
	 * BDD transport
	 *
	 * @see Transport
	 */

    /**
     * Retourne les valeurs du seuil de conduite réglementaire journalier.
     * 
     * @return valeurs seuil réglementaire de conduite journalier
     */
    public Vector<Integer> getSeuilConduiteJournaliere() {
	// Thresholds of the rule type 2 rows.
	Vector<Integer> result = new Vector<Integer>();
	String sql = "";
	try {
	    sql = "SELECT SEUIL FROM t_tbl_infractions WHERE "
		    + "TYPE_REGLE=2";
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
	// Thresholds of the rule type 9 rows.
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
	// Thresholds of the rule type 13 rows.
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
	// Reads the same rule type 13 rows as getSeuilTEContinu.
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
     * Retourne les valeurs du seuil d'amplitude hebdomadaire de TE
     * 
     * @return valeurs seuil réglementaire de TE hebdomadaire
     */
    public Vector<Integer> getSeuilTEHebdomadaire() {
	// Thresholds of the rule type 8 rows.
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
	// Thresholds of the rule type 3 rows.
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
	// Thresholds of the rule type 4 and 6 rows, returned together in one list.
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
	// Thresholds of the rule type 5 rows.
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
	// Thresholds of the rule type 7 rows.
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
	// Column and table names are placed into the SQL as given. An empty table gives 0, because max
	// returns NULL and getInt reads NULL as 0.
	int result = 0;
	String sql = "";
	try {
	    sql = "SELECT max(" + id + ") FROM " + table;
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
	// count(col) skips the NULL values of that column.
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
	// Runs a DDL or update command and returns true when it succeeds.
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
		// Errors about truncated data, dropping a missing column or key, and duplicate columns
		// count as success and are logged as warnings.
		TimsLogger.warn("exception non pertinente " + cmd);
		toReturn = true;
	    } else {
		TimsLogger.error(cmd);
	    }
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
	// Runs a SELECT and writes each row to the debug log as comma-separated values. Returns true
	// when every row was read.
	boolean toReturn = false;
	// The column count is estimated by splitting the command on commas. Example: SELECT a, b FROM
	// t gives 2.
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

    /**
     * Returns 'table;col1;col2;...;' listing the table's columns, or an empty string when the
     * table has no columns or is unknown.
     */
    public String getTableDetails(String table, String catalog) {
	String line = "";
	try {
	    if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
		DatabaseMetaData dmd = getConnection().getMetaData();
		// On MySQL the catalog is switched to the current company's base before the metadata is
		// read, so societeCourante must be set.
		getConnection().setCatalog(societeCourante.getNomBase());
		// Column 4 of DatabaseMetaData.getColumns is COLUMN_NAME.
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
	    // On Oracle the names come from ALL_TAB_COLUMNS, where table names are stored in upper
	    // case.
	    if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
		try {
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
	// Tables of the current company's base. societeCourante must be set.
	Vector<String> list = new Vector<String>();
	try {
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
	// Tables of the default base. The company name is still logged, so societeCourante must be
	// set.
	Vector<String> list = new Vector<String>();
	try {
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
	// Builds the WHERE fragment that limits rows to the user's agencies and driver, without a
	// leading AND. Returns "" when no filter applies.
	String sql = "";
	// The agency filter needs an agency-restricted user, a company other than "0" and a non-empty
	// table name.
	if (conn.isUserRestreintAgence() && !conn.getUserSociete().equals("0")
		&& tableAgence != null && tableAgence != "") {
	    String agenceRestreinte = "";
	    for (int i = 0; i < conn.getUserCleA().size(); i++) {
		agenceRestreinte += "," + conn.getUserCleA().get(i);
	    }
	    // Example: agencies 3 and 7 on t_conducteur give t_conducteur.CLE_AGENCE IN (3,7). With
	    // show_unknown=1, agency 0 is added: IN (3,7,0).
	    sql += tableAgence
		    + ".CLE_AGENCE IN ("
		    + agenceRestreinte.substring(1)
		    + ("1".equals(System.getProperty("show_unknown", "0")) ? ",0"
			    : "") + ")";
	}
	// The driver filter applies when the user is bound to a driver key other than 0.
	if (conn.isUserRestreintConducteur() && conn.getUserCleC() != 0
		&& tableCond != null && tableCond != "") {
	    if (sql != "") {
		sql += " AND ";
	    }
	    // Example: driver 12 adds t_conducteur.CLE_CHAUFFEUR='12', with the number quoted.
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
	// Same filters with a choice of column names for newer tables: DRIVER_ID and AGENCY_ID instead
	// of the old keys. Agency 0 is never added here.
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

    /**
     * Switches the MySQL session to another company's base and resets the cached reference lists.
     * Does nothing when the session is already on that company.
     */
    public void changeDB(Societe toChange, boolean refresh) {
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
		// On Oracle the base is not switched and societeCourante keeps its value, but the lists
		// are still reset and the configuration reloaded.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
		    TimsLogger.info("#BddTransport.changeDB# oracle, on ne change pas ! ");
		} else {
		    // sinon on change de base
		    societeCourante = toChange;
		    // Si la connexion est de type URL : on change de connexion
		    if (System.getProperty("URL") != null
			    && Transport.apiMode == 0) {
			// Remote URL connections in interactive mode open a new link, because the per-base
			// account chosen by loadConnection depends on the company.
			reloadConnection(null, null);
		    }
		    // A null target leaves societeCourante null and returns before USE, so the lists are
		    // left untouched.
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
		// Each cached list is cleared so that no entry from the previous base remains.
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
		// The configuration is reloaded for the new base; on Oracle it uses the unchanged company.
		Configuration.loadList(societeCourante.getNomBase(), true);
		// notifie les écouteurs du changement de base
		if (refresh) {
		    // Listeners receive an UPDATE on t_societe only when refresh is true.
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




    /**
     * changement de la base courante
     * @param nomSociete
     * @param refresh
     */
    public void changeDB(String nomSociete, boolean refresh) {
        // Switches by company name, taking the first company that loadList returns for it. An
        // unknown name makes get(0) throw.
        if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            TimsLogger.info("#BddTransport.changeDB# oracle, on ne change pas ! ");
        } else {
            changeDB(Societe.loadList(nomSociete).get(0), refresh);
        }
    }


    /**
     * societe courante.
     * @return
     */
    public Societe getCompany() {
        // The company is loaded once and cached. Later calls return the same object even if the
        // table changes. The first company is opened through changeDB, so that the connection is
        // on the base of the company returned.
        if (societeCourante == null) {
            Vector<Societe> companies = Societe.loadList(null);
            if (companies.size() != 0) {
                changeDB(companies.get(0), false);
            } else {
                TimsLogger.warn("#BddTransport.getCompany# Pas de société disponible, on crée une société factice");
                // With no company rows, an in-memory company is built from the nomSociete resource
                // and from the INSTANCE property or a default base name. No base switch happens.
                societeCourante = new Societe(BddTransport.res.getResourceString("nomSociete"),
                        (System.getProperty("INSTANCE") != null) ? System.getProperty("INSTANCE"):"tims");
            }
        }
        return societeCourante;
    }



     /**
     * creation d'une nouvelle base de donnee
     * @param nomBase
     * @return
     */
    public boolean creeDB(String nomBase) {
        // Creates a base and selects it. The name is backtick-quoted by quoteIdentifier.
        boolean toReturn = false;
        String sql = "";
        try {
            sql = "CREATE DATABASE " + quoteIdentifier(nomBase);
            Statement stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            sql = "USE " + quoteIdentifier(nomBase);
            stm.executeUpdate(sql);
            stm.close();
            toReturn = true;
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#creeDB()# "+ex.getMessage()+" - Erreur sql = "+sql);
        }
        return toReturn;
    }

    /**
     * Example: a`b becomes `a``b`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Escapes a value for a single-quoted literal. On MySQL backslashes are doubled first, then
     * quotes are doubled. Example on MySQL: x'y\z becomes x''y\\z.
     */
    private static String escapeLiteral(String value) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            value = value.replace("\\", "\\\\");
        }
        return value.replace("'", "''");
    }

      /**
       * Removes the company row that names this base. The base itself stays.
       */
      public void supprimeDB(String db) {
        String sql = "";
        try {
            sql = "DELETE FROM "+ getBaseDefault(true) +"t_societe"+
                    " WHERE NOM_BASE=?";
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, db);
            stm.executeUpdate();
             stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#supprimeDB()# "+ex.getMessage()+" - Erreur sql = "+sql);
        }
    }


    /**
     * Renders one value as SQL text by its java.sql.Types code. DATE and TIMESTAMP go through
     * getDateStringToSGBDR, VARCHAR is quoted and escaped, OTHER is written raw and BOOLEAN
     * becomes a digit.
     */
    private String getString(String val, int type) {
        if (type == Types.DATE)
            return getDateStringToSGBDR(val, false);
        else if (type == Types.TIMESTAMP)
            return getDateStringToSGBDR(val, true);
        else if (type == Types.VARCHAR)
            return "'"+addSlashes(val)+"'";
        else if (type == Types.OTHER)
            return val;
        else if (type == Types.BOOLEAN) {
            // BOOLEAN turns the text true into 1 and anything else into 0.
            return "true".equals(val) ? "1":"0";
        } else if (val.equals("") )
            return "0";
        // Any other type is written unquoted, with an empty string replaced by 0. A null value
        // reaching the empty test throws NullPointerException.
        return val;
    }

    /**
     * Turns a yyyy-MM-dd[ HH:mm:ss] string into a date literal for the active database.
     */
    public static String getDateStringToSGBDR(String date, boolean withHeure) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
             // MySQL: a quoted string, cut to its first 10 characters unless withHeure is set.
             // Example: a 19-character timestamp becomes its date part in quotes.
             return "'" + escapeLiteral((withHeure)?date:date.substring(0, 10)) + "'";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            String format = "yyyy-mm-dd";
            if (withHeure) {
                // Oracle: a 10-character value gets ' 00:00:00' appended and a longer one is cut
                // to 19 characters. The result is wrapped in TO_TIMESTAMP with the matching mask.
                return "TO_TIMESTAMP('"+escapeLiteral((date.length()==10)?(date+" 00:00:00"):date.substring(0, 19))+"','"+format+" hh24:mi:ss')";
            } else {
                return "TO_DATE('" + escapeLiteral(date.substring(0, 10)) + "','"+format+"')" ;
            }
        }
        // Any other SGBDR value returns the text unquoted.
        return date;
    }

    /**
     * truncate la date, enleve les heures en fonction du SGBDR
     *
     * @param date
     * @return la chaine SQL
     */
    public static String getDateTruncation(String date) {
        // SQL expression that drops the time part of a column or expression.
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            return "DATE(" + date + ")";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            return "TRUNC(" + date + ")";
        }
        return date;
    }

    /**
     * ajout de jours à une date
     *
     * @param date
     * @param nbJour nombre de jours à ajouter
     * @return la chaine SQL
     */
    public static String addDayToDate(String date, int nbJour) {
        // MySQL ADDDATE or Oracle date arithmetic; an empty string for other databases.
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            return "ADDDATE(" + date + ", INTERVAL " + nbJour + " DAY) ";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            return date + "+" + nbJour;
        }
        return "";
    }

    /**
     * Column expression for reading a date as text. On MySQL it is the bare column; on Oracle it
     * is to_char(...) aliased to the column name, so rs.getString(name) works on both.
     */
    public static String getDateSGBDRToString(String nomColonne, boolean withHeure, String table)
    {
      if (System.getProperty("SGBDR","mysql").equals("mysql")) {
          return ((table == null || table.equals(""))?"":(table+"."))+nomColonne ;
      } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            String format = "yyyy-mm-dd";
            if (withHeure) {
                format+=" hh24:mi:ss";
            }
            if (table == null || table.equals("")) {
                return "to_char("+nomColonne+",'"+format+"') as "+nomColonne ;
            } else
                return "to_char("+table+"."+nomColonne+",'"+format+"') as "+nomColonne ;
      }
      return nomColonne;
    }

    public static String getCurrentDate() {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            return "curdate()";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            return "sysdate";
        }
        return "curdate()";
    }

    /**
     * Number of days between two date expressions, op1 minus op2.
     */
    public static String getDateDiff(String op1, String op2) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return "DATEDIFF(" + op1 + "," + op2 + ")";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
          // On Oracle, the difference is turned to text, cut at its first space, converted to a
          // number and truncated to whole days.
          return "trunc(to_number(substr(("+op1+"-"+op2+"),1,instr("+op1+"-"+op2+",' '))))";
        }
      return "SGBDR NOT SUPPORTED";
    }

   /**
    * Passes the day count through unchanged for both supported databases.
    */
   public static String getNBJour(String jour)
   {
       if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return jour;
       } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return jour;
       }
      return "SGBDR NOT SUPPORTED";
   }

   /**
    * Prefix for the tables of the shared default base: the INSTANCE property or a built-in name,
    * followed by a dot when point is true. On Oracle it is empty, so tables are referenced without
    * a schema prefix.
    */
   public static String getBaseDefault(boolean point) {
       String defaultDb = "tims";
       if (System.getProperty("INSTANCE") != null) {
           defaultDb = System.getProperty("INSTANCE");
       }
       if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return "";
       }
      return defaultDb+((point)?".":"");
   }



    /**
     * date field
     */public static String getChampDate() {
       // DATE is a reserved word on Oracle, so the column is double-quoted there.
       if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return "DATE";
       } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return "\"DATE\"";
      }
        return "DATE";
    }

    /**
     * Same quoting for a column named YEAR.
     */
    public static String getYearField() {
       if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return "YEAR";
       } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return "\"YEAR\"";
      }
        return "YEAR";
    }

    /**
     * essaie l'execution d'une requete
     *
     * @param sql requete
     * @return si ca reussit
     */
    public boolean tryToexecute(String sql) {
        // Runs a query only to see whether it succeeds; the result is discarded. A lost link still
        // ends the JVM through showTimeout.
        boolean success = true;
        Statement stm = null;
        try {
            stm = getConnection().createStatement();
            stm.executeQuery(sql);
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#tryToexecute()# "+ex.getMessage()+" - Erreur sql = "+sql);
            success = false;
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * couples chauffeur / jour ayant une activite de type 6 ou 9
     * @return
     */
    public Vector<String[]> getOtherActivity() {
        // Distinct driver and day pairs with activity types 6 or 9 in the unmodified or the
        // modified activity tables. UNION drops the pairs found in both.
        Vector<String[]> result = new Vector<String[]>();
        Statement stm;
        ResultSet rs;
        String sql = "";
        try {
             sql = "SELECT DISTINCT CLE_CHAUFFEUR, ANNEE_ACTIVITE FROM t_activite "+
                    "WHERE MODIFICATION = 0 AND CLE_TYPE_ACTIV IN (6,9) UNION "+
                    "SELECT DISTINCT CLE_CHAUFFEUR, ANNEE_ACTIVITE FROM t_activite_modifie "+
                    "WHERE CLE_TYPE_ACTIV IN (6,9) ORDER BY CLE_CHAUFFEUR, ANNEE_ACTIVITE";
             stm = getConnection().createStatement();
             rs = stm.executeQuery(sql);
             while (rs.next()) {
                String row[]={rs.getString("CLE_CHAUFFEUR"),rs.getString("annee_activite")};
                result.add(row);
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
         } catch (Exception ex) {
             TimsLogger.error("#getOtherActivity()# "+ex.getMessage()+" - Erreur sql = "+sql);
         }
         return result;
    }

    /**
         * array contenant des jours - minuit
         * @return
         */
    public Vector<String[]> getNoMidnightAct() {
            // Driver and day pairs present in only one of t_activite and t_jour after a fixed
            // cut-off. Each pair is returned with a third field "0".
            Vector<String[]> result = new Vector<String[]>();
            Statement stm;
            ResultSet rs;
            String sql = "";
            try {
                // Each source is made distinct, the two are combined with UNION ALL and the rows
                // are counted per pair. A count of 1 means the pair appears in only one source.
                sql = "select nb, cle_chauffeur, annee_activite from "+
                        "(select count(cle_chauffeur) as nb, cle_chauffeur, annee_activite from "+
                        "(SELECT DISTINCT annee_activite, cle_chauffeur from t_activite where annee_activite > \"2008-05-01\" and suppression = 0 "+
                        "union all SELECT DISTINCT date_jour as annee_activite, cle_chauffeur from t_jour where date_jour > \"2008-05-01\" and suppression = 0) T group by cle_chauffeur, annee_activite) U where nb=1"; 
                stm = getConnection().createStatement();
                rs = stm.executeQuery(sql);
                while (rs.next()) {
                    String row[]={rs.getString("CLE_CHAUFFEUR"),rs.getString("annee_activite"), "0"};
                    result.add(row);
                }
                rs.close();
                stm.close();
            } catch (CommunicationsException ex) {
                ex.printStackTrace();
                showTimeout();
            } catch (Exception ex) {
                TimsLogger.error("#getNoMidnightAct()# "+ex.getMessage()+" - Erreur sql = "+sql);
            }
         return result;
    }

       /**
     * nombre de connexions ouvertes sur la base
     * @return le nombre de connexions, -1 en cas d'erreur
     */
    public int getActiveConnections() {
        // Counts the server sessions returned by SHOW PROCESSLIST (MySQL); -1 on error.
        int result = 0;
        Statement stm;
        ResultSet rs;
        String sql = "";
        try {
             sql = "show processlist";
             stm = getConnection().createStatement();
             rs = stm.executeQuery(sql);
             while (rs.next()) {
               result++;
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
             result = -1;
         } catch (Exception ex) {
             result = -1;
             TimsLogger.error("#getActiveConnections()# "+ex.getMessage()+" - Erreur sql = "+sql);
         }
         return result;
    }

    /**
      * donnees sous format jour de travail
      * @param driverId 0 pour tous les chauffeurs
      * @param begin
      * @param end
      * @param onlyBrut 1 : donnees non modifiees et valeurs modifiees courantes, 2 : donnees modifiees seulement
      * @param onlyDeleted si on récupère les données supprimées
      */
     public Vector<Jour> getJourNew(int driverId, Date begin, Date end, int onlyBrut, boolean onlyDeleted) {
         return getJourNew(driverId, ConversionTime.dateToString(begin,"yyyy-MM-dd"), ConversionTime.dateToString(end,"yyyy-MM-dd"),onlyBrut,onlyDeleted);
     }

    /**
     * donnees sous format jour de travail (à partir de la date d'insertion)
     * @param driverId 0 pour tous les chauffeurs
     * @param begin
     * @param onlyBrut 1 : donnees non modifiees et valeurs modifiees courantes, 2 : donnees modifiees seulement
     * @param onlyDeleted si on récupère les données supprimées
     */
    public Vector<Jour> getJourByInsertion(int driverId, String begin, int onlyBrut, boolean onlyDeleted) {
        // Days inserted after begin, for one driver or for all (0), ordered by driver then date.
        // Each row's condensed activities are expanded when present.
        Vector<Jour> result = new Vector<Jour>(); 
        String sql = "";

        try {
             String res = "";
             if (begin != null) {
                 res+=" AND jour.DATE_INSERTION > "+getDateStringToSGBDR(begin,false);
             }
             if (driverId != 0)
                 res+=" AND jour.CLE_CHAUFFEUR = "+driverId;
             res+=" AND SUPPRESSION="+((onlyDeleted)?"1":"0");
             // onlyBrut 2 keeps only t_jour rows with at least one modification. onlyBrut 1 adds
             // the union with the current modified versions. Any other value reads t_jour alone.
             if (onlyBrut == 2) res+=" AND MODIFICATION > 0";

             sql = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour"+" jour "+
                     ((res.length()!=0)?("WHERE "+res.substring(5)):"");
             // The SUPPRESSION condition is always in res, so the first SELECT always has the
             // WHERE that the appended AND needs.
             if (onlyBrut == 1) sql += " AND MODIFICATION = 0 UNION ALL "+
                     "SELECT jour.CLE, jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour_modifie"+" jour WHERE CURRENT_VALUE = 1"+((res.length()!=0)?(" AND "+res.substring(5)):"");
              
              sql += " ORDER BY CLE_CHAUFFEUR, DATE_JOUR";
             TimsLogger.debug(sql);
             // Uses the connection field directly, so getConnection must have been called before.
             Statement stm = connection.createStatement();
             ResultSet rs = stm.executeQuery(sql);

             while (rs.next()) {
                 Jour toAdd = new Jour(rs.getInt("CLE"), rs.getInt("CLE_CHAUFFEUR"),
                         rs.getString("DATE_JOUR").substring(0, 10),
                         rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"), rs.getInt("DISPO"),rs.getInt("REPOS"),
                         rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),
                         rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),
                         rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),rs.getInt("MODIFICATION"),
                         rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),
                         rs.getString("SOURCE_NAME"), (rs.getInt("MANUAL_INPUT")==1));

                 Blob act = rs.getBlob("ACTIVITIES");
                 if (act != null) {
                     toAdd.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()), toAdd));
                 }

                 result.add(toAdd);
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
         } catch (Exception ex) {
             TimsLogger.error("#getJour()# "+ex.getMessage()+" - sql = "+sql);
         }
        return result;
     }

     /**
      * donnees sous format jour de travail
      * @param driverId 0 pour tous les chauffeurs
      * @param begin
      * @param end
      * @param onlyBrut 1 : donnees non modifiees et valeurs modifiees courantes, 2 : donnees modifiees seulement
      * @param onlyDeleted si on récupère les données supprimées
      */
     public Vector<Jour> getJourNew(int driverId, String begin, String end, int onlyBrut, boolean onlyDeleted) {
         // Same reading as getJourByInsertion, filtered on DATE_JOUR instead: a range when end is
         // given, one day otherwise. Rows are ordered by date only.
         String sql = "";
         Vector<Jour> result = new Vector<Jour>();
         try {
             String res = "";
             if (begin != null) {
                 if ((end != null) && (!end.equals("")))
                     res+=" AND jour.DATE_JOUR BETWEEN "+getDateStringToSGBDR(begin,false)+" AND "+getDateStringToSGBDR(end,false);
                 else
                     res+=" AND jour.DATE_JOUR ="+getDateStringToSGBDR(begin,false);
             }
             if (driverId != 0)
                 res+=" AND jour.CLE_CHAUFFEUR = "+driverId;
             res+=" AND SUPPRESSION="+((onlyDeleted)?"1":"0");
             if (onlyBrut == 2) res+=" AND MODIFICATION > 0";

             sql = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour"+" jour "+
                     ((res.length()!=0)?("WHERE "+res.substring(5)):"");
             if (onlyBrut == 1) sql += " AND MODIFICATION = 0 UNION ALL "+
                     "SELECT jour.CLE, jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour_modifie"+" jour WHERE CURRENT_VALUE = 1"+((res.length()!=0)?(" AND "+res.substring(5)):"");

              sql += " ORDER BY DATE_JOUR";
             Statement stm = connection.createStatement();
             ResultSet rs = stm.executeQuery(sql);

             while (rs.next()) {
                 Jour toAdd = new Jour(rs.getInt("CLE"), rs.getInt("CLE_CHAUFFEUR"),
                         rs.getString("DATE_JOUR").substring(0, 10),
                         rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"), rs.getInt("DISPO"),rs.getInt("REPOS"),
                         rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),
                         rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),
                         rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),rs.getInt("MODIFICATION"),
                         rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),
                         rs.getString("SOURCE_NAME"), (rs.getInt("MANUAL_INPUT")==1));

                 Blob act = rs.getBlob("ACTIVITIES");
                 if (act != null) {
                     toAdd.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()), toAdd));
                 }
                 result.add(toAdd);
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
         } catch (Exception ex) {
             TimsLogger.error("#getJour()# "+ex.getMessage()+" - sql = "+sql);
         }
        return result;
     }

	
	  // -------------------------------------

	  /**
	   * Récupère les infos sur un jour.
	   * @param cleChauffeur : Clé du chauffeur.
	   * @return Jour.
	   */
	  public Vector<Jour> getJourDebug(int cleChauffeur, String begin, String end) {
	    // Current modified versions. The insertion cut-off and the driver filter apply only when a
	    // driver key is given; begin and end are not used.
	    String SQL = "";
	    Vector<Jour> t = new Vector<Jour>();
	    try {
	      String res="";

	      if (cleChauffeur!=0) res+=" AND jour.CLE_CHAUFFEUR = "+cleChauffeur;
	      
	      SQL = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, " +
	      		getDateSGBDRToString("DATE_JOUR",false,"jour") +
	      "" +
	      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
	      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME" +
	      " FROM "+"t_jour_modifie"+" jour "+
	      " WHERE CURRENT_VALUE = 1"+(res.length()!=0?" AND DATE_INSERTION > \"2019-03-17\" AND "+res.substring(5):"");
	      SQL+=" ORDER BY CLE_CHAUFFEUR, DATE_JOUR";
	      
	      Statement stm = connection.createStatement();
      ResultSet rs = stm.executeQuery(SQL);
	      while (rs.next()) {

	    	  Jour j = new Jour(rs.getInt("CLE"),rs.getInt("CLE_CHAUFFEUR"),rs.getString("DATE_JOUR").substring(0,10),
	    			  rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"),rs.getInt("DISPO"),rs.getInt("REPOS"),rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),
	    			  rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),
	    			  rs.getInt("MODIFICATION"),rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),rs.getString("SOURCE_NAME"),rs.getInt("MANUAL_INPUT")==1); 
	    	  Blob act = rs.getBlob("ACTIVITIES");
	    	  if (act!=null) j.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()),j));
	    	  t.add(j);
	      }
	      rs.close();
	      stm.close();
	      
	      return t;
	    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
	    } catch (Exception ex) {
	      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
	    }
	    return t;
	  }

	  // -------------------------------------

	  /**
	   * Count the number of days for all drivers.
	   * @return number of journal lines.
	   */
	  public int countJour() {
		  
	    // Total number of t_jour rows. The ORDER BY has no effect on a count.
	    String SQL = "";
	    int nb = 0;
	    try {

	      SQL = "SELECT count(*) as nb FROM "+"t_jour";
	      
	      SQL+=" ORDER BY DATE_JOUR";
	      
	      Statement stm = connection.createStatement();
	      ResultSet rs = stm.executeQuery(SQL);
	      while (rs.next()) {
	    	  nb = rs.getInt("nb");
	      }
	      rs.close();
	      stm.close();
	      TimsLogger.debug(SQL);
	      return nb;
	    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
	    } catch (Exception ex) {
	      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
	    }
	    return nb;
	  }

  // -------------------------------------

  /**
   * Get the manually added activities
   * @param iDriverKey : $driver key
   * @param dBegin : start date
   * @param dEnd : End date
   * @param brut : if we must return only the unmodified days
   * @param delete : if we must return the deleted days
   * @return the manually input activities, rests excluded
   */
  public Vector<ActiviteConducteur> getManualInput(int iDriverKey, Date dBegin, Date dEnd, boolean brut, boolean delete) {
	  // Manually entered, non-rest activities of a driver's days, taken from the kept or the
	  // modified versions depending on brut.
	  String begin = ConversionTime.dateToString(dBegin, "yyyy-MM-dd");
	  String end = ConversionTime.dateToString(dEnd, "yyyy-MM-dd");
    String SQL = "";
    Vector<ActiviteConducteur> t = new Vector<ActiviteConducteur>();
    try {
      String res="";
      if (dBegin!=null) {
        if (dEnd!=null&&!dEnd.equals("")) {
          res+= " AND jour.DATE_JOUR BETWEEN "+getDateStringToSGBDR(begin,false)+" AND "+getDateStringToSGBDR(end,false);
        } else {
          res+=" AND jour.DATE_JOUR ="+getDateStringToSGBDR(begin,false);
        }
      }
      if (iDriverKey!=0) res+=" AND jour.CLE_CHAUFFEUR = "+iDriverKey;
      
      res+=" AND SUPPRESSION="+(delete?"1":"0");
      
      SQL = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, " +
      		getDateSGBDRToString("DATE_JOUR",false,"jour") +
      "" +
      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME" +
      " FROM "+"t_jour"+" jour "+(res.length()!=0?"WHERE "+res.substring(5):"");
      
      if (!brut)
    	  SQL+=" AND MODIFICATION = 0 "+
    	  "UNION ALL "+
    	  "SELECT jour.CLE, jour.CLE_CHAUFFEUR, " +
          getDateSGBDRToString("DATE_JOUR",false,"jour") +
           ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
          " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME" +
          " FROM "+"t_jour_modifie"+" jour"+
          " WHERE CURRENT_VALUE = 1"+(res.length()!=0?" AND "+res.substring(5):"");
      
      SQL+=" ORDER BY DATE_JOUR";
      
      Statement stm = connection.createStatement();
      ResultSet rs = stm.executeQuery(SQL);
      while (rs.next()) {

    	  Jour j = new Jour(rs.getInt("CLE"),rs.getInt("CLE_CHAUFFEUR"),rs.getString("DATE_JOUR").substring(0,10),
    			  rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"),rs.getInt("DISPO"),rs.getInt("REPOS"),rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),
    			  rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),
    			  rs.getInt("MODIFICATION"),rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),rs.getString("SOURCE_NAME"),rs.getInt("MANUAL_INPUT")==1); 
    	  Blob act = rs.getBlob("ACTIVITIES");
    	  if (act!=null) j.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()),j));
    	  // Only activities flagged as manual input and not rest are kept; the day's other
    	  // activities are dropped.
    	  for (ActiviteConducteur one : j.getActivity()) {
    		  if (one.isManualInput()&&!one.isRest()) t.add(one);
    	  }
      }
      rs.close();
      stm.close();
      TimsLogger.debug(SQL);
      return t;
    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
    } catch (Exception ex) {
      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
    }
    return t;
  }

  /**
   * Récupère les activités de nuit.
   * @param dBegin : Date du début.
   * @param dEnd : Date de fin.
   * @return les activités avec du temps de nuit, repos exclus.
   */
  public Vector<ActiviteConducteur> getNightActivity(int iDriverKey, Date dBegin, Date dEnd, boolean brut, boolean delete) {
	  // Activities with night time, rest excluded, taken from days whose HEURE_NUIT is not 0.
	  String begin = ConversionTime.dateToString(dBegin,"yyyy-MM-dd");
	  String end = ConversionTime.dateToString(dEnd,"yyyy-MM-dd");
    String SQL = "";
    Vector<ActiviteConducteur> t = new Vector<ActiviteConducteur>();
    try {
      // HEURE_NUIT != 0 makes res non-empty from the start, so the WHERE is always built.
      String res=" AND HEURE_NUIT!=0";
      if (dBegin!=null) {
        if (dEnd!=null&&!dEnd.equals("")) {
          res+= " AND jour.DATE_JOUR BETWEEN "+getDateStringToSGBDR(begin,false)+" AND "+getDateStringToSGBDR(end,false);
        } else {
          res+=" AND jour.DATE_JOUR ="+getDateStringToSGBDR(begin,false);
        }
      }
      if (iDriverKey!=0) res+=" AND jour.CLE_CHAUFFEUR = "+iDriverKey;
      res+=" AND SUPPRESSION="+(delete?"1":"0");
      
      SQL = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, " +
      		getDateSGBDRToString("DATE_JOUR",false,"jour") +
      "" +
      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, SOURCE_NAME, MANUAL_INPUT" +
      " FROM "+"t_jour"+" jour "+(res.length()!=0?"WHERE "+res.substring(5):"");

      if (!brut) SQL+=" AND MODIFICATION = 0 "+
  		"UNION ALL "+
    	  "SELECT jour.CLE, jour.CLE_CHAUFFEUR, "+
          getDateSGBDRToString("DATE_JOUR",false,"jour") +
  	      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
  	      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, SOURCE_NAME, MANUAL_INPUT" +
          " FROM "+"t_jour_modifie"+" jour"+
          " WHERE CURRENT_VALUE = 1"+(res.length()!=0?" AND "+res.substring(5):"");
      
      SQL+=" ORDER BY DATE_JOUR";

      Statement stm = connection.createStatement();
      ResultSet rs = stm.executeQuery(SQL);
      while (rs.next()) {
    	  
    	  Jour j = new Jour(rs.getInt("CLE"),rs.getInt("CLE_CHAUFFEUR"),rs.getString("DATE_JOUR").substring(0,10),
    			  rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"),rs.getInt("DISPO"),rs.getInt("REPOS"),rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),
    			  rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),
    			  rs.getInt("MODIFICATION"),rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),rs.getString("SOURCE_NAME"),rs.getInt("MANUAL_INPUT")==1); 
    	  Blob act = rs.getBlob("ACTIVITIES");
    	  if (act!=null) j.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()),j));
    	  for (ActiviteConducteur one : j.getActivity()) {
    		  // Fonctions.getTempsNuit gives the activity's night time; only activities with some
    		  // night time are kept.
    		  if (Fonctions.getTempsNuit(one)!=0&&!one.isRest()) t.add(one);
    	  }
      }
      rs.close();
      stm.close();
      TimsLogger.debug(SQL);
      return t;
    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
    } catch (Exception ex) {
      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
    }
    return t;
  }

  // ------------------------------------------

  public static String getQuote() {
    // Double quote for MySQL string literals, single quote for Oracle.
    if (System.getProperty("SGBDR","mysql").equals("mysql")) return "\"";
    if (System.getProperty("SGBDR","mysql").equals("oracle")) return "'";
    return "\"";
  }
  /**
   * Return the immatriculation without any - and space
   * @param sImmatField : the registration field name
   * @return the SQL expression removing dashes and spaces from the field
   */
  public static String getClearedImmat(String sImmatField) {
	  // Defaults to the N_IMMATRICULATION column. The expression removes dashes and spaces, so
	  // AB-123 CD compares as AB123CD.
	  if (sImmatField==null||sImmatField.equals("")) sImmatField="N_IMMATRICULATION";
	  if (System.getProperty("SGBDR","mysql").equals("mysql")) return "replace(replace("+sImmatField+",'-',''),' ','')";
	  // Oracle's two-argument replace deletes the searched text.
	  if (System.getProperty("SGBDR","mysql").equals("oracle")) return "replace(replace("+sImmatField+",'-'),' ')";
	  return "\"";
  }

  /**
   * Database server time from current_timestamp, with FROM DUAL added for Oracle. Returns null on
   * error.
   */
  public Date getDate() {
	Date now = null;
    String SQL = "";
	try {
        SQL = "SELECT current_timestamp "+(System.getProperty("SGBDR","mysql").equals("mysql")?"":"FROM DUAL");
        Statement stm = getConnection().createStatement();
        ResultSet grs = stm.executeQuery(SQL);
        while (grs.next()) {
        	now = grs.getTimestamp("current_timestamp");
        }
        grs.close();
	    stm.close();
	    return now;
	} catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();return null;
	} catch (Exception ex) {
		TimsLogger.error("#getTime()# " +ex.getMessage()+" - Erreur sql = "+SQL);
		return null;
	}
  }
	
  /**
   * Read a file listing tables (first field of each line) and count the rows of each,
   * logging the results next to the chosen file.
   */
  public static void migration() {
	  String tableToMigrate=null;
	  String directory=null;
	  try {
		//Ask for the file listing the tables
		if (tableToMigrate==null) {
			// tableToMigrate is always null at this point, so the file chooser always opens.
			// Cancelling returns without writing anything.
			JFileChooser choix = new JFileChooser(System.getProperty("user.home"));
			choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
			choix.setDialogTitle("Selectionner le fichier avec les tables à récupérer");
			choix.setApproveButtonText("Verifier");
			
			if (choix.showOpenDialog(MainFrameTransport.getInstance())==JFileChooser.APPROVE_OPTION) {
			    tableToMigrate = choix.getSelectedFile().getAbsolutePath();
			    directory = choix.getSelectedFile().getParent();
			} else return;
		}
		
		TimsLogger.debug("TIMS - free : "+Runtime.getRuntime().freeMemory());
	    System.gc();
		
		// Two log files are created in the chosen file's directory: one for errors and one for the
		// progress trace.
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(directory+"\\MIGRATION - ERROR.txt" )));
		PrintWriter out2 = new PrintWriter(new BufferedWriter(new FileWriter(directory+"\\TIMS - LOG.txt" )));
		
		FileReader fr = null;
	    BufferedReader br = null;
	    String ligne = null;
	    boolean OK = true;
	    
		// A missing file is reported in both logs, and no table is read.
		if (!new File(tableToMigrate).exists()) {
			out.println("TimsStructure.txt not found");
			out2.println("TimsStructure.txt not found");
			OK = false;
		}
	    
	    if (OK) {
	    	
	    	fr = new FileReader(tableToMigrate);
			br = new BufferedReader(fr);
			
			//Première ligne
			ligne = "";
			ligne = br.readLine();
		    // One Statement is reused for every table. Each new executeQuery closes the previous
		    // result set, as JDBC specifies.
		    Statement stm = BddTransport.getInstance().getConnection().createStatement();
		    ResultSet rs = null;
		    while (ligne!=null) {
		    	int nbr=0;
		    	// Each line is split on ';', and its first field is taken as a table name.
		    	String[] table = ligne.split(";");
		    	
		    	out2.println("migration started for "+table[0]);
		    	TimsLogger.warn("migration started for "+table[0]);
		    	
		    	try {
		    		// Rows are only counted by reading them all; nothing is written to another
		    		// base. That count is what the logs report as migrated.
		    		String SQL = "SELECT * FROM "+table[0] ;
			    	rs = stm.executeQuery(SQL);
			    	while (rs.next()) {
			    		nbr++;
				    }
		    	} catch (CommunicationsException ex) {out.println("An error occured for "+table[0]+"("+ex.getMessage()+")");ex.printStackTrace();BddTransport.getInstance().showTimeout();
			    } catch (Exception ex) {
			    	out.println("An error occured for "+table[0]+"("+ex.getMessage()+")");
			    	TimsLogger.error(ex.getMessage());
			    }
		    	
		    	out2.println("migration end for "+table[0]+" : "+nbr+" migrated");
		    	TimsLogger.warn("migration end for "+table[0]+" : "+nbr+" migrated");
			    
			    //Ligne suivante
			    ligne = br.readLine();
			    out.flush();
			    out2.flush();
		    }
		    
		    // Only the last result set is closed here; the earlier ones were closed by the next
		    // executeQuery.
		    if (rs!=null) rs.close();
		    stm.close();
		    
		    fr.close();
		    br.close();
		    br=null;
		    fr=null;
	    }
	    
	    out.close();
	    out2.close();
	    	    
	} catch(Exception ex) {
		TimsLogger.warn("MainFrameTransport.migration(  )  : "+ex);ex.printStackTrace();
	}
  }
}
