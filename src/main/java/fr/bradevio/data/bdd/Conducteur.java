/*
 * Maps one driver row of t_conducteur to an object and carries out everything done with drivers:
 * loading one by key, card, code, key id, name or external id; inserting; updating field by field
 * with an audit trail; deleting; and building driver lists. Full loads share one column list from
 * getAllFields and one row mapping in genericLoad(ResultSet). Saves go through insert or update,
 * which bind every field in a fixed parameter order, then record a Tracking row and fire a
 * BddEvent so listeners refresh. A static fullList caches the unfiltered list; getList fills it
 * lazily, and the getDriver lookups scan it when they are given no list. Each driver also owns a
 * data directory named from agency, names, key and card, so renames and deletes move that
 * directory, while write and read exchange a subset of the fields in a compact byte format.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DriverNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

/**
 * Fields mirror t_conducteur columns. Dates are held as strings: genericLoad normalizes them with
 * getDateFromSGBD, and insert and update convert them back with getDateToSGBD or
 * getTimestampToSGBD before binding.
 */
public class Conducteur extends MainElement implements ElementArbre, MultiBoxItem {
	
	/**
	 * Table name used when building the SELECT and DELETE statements; insert, update, the Tracking
	 * rows and the BddEvent spell the same name as a literal, so renaming the table means changing
	 * both places.
	 */
	public static final String table = "t_conducteur";
	public final static int PHOTO_HEIGHT = 100;
	public final static int PHOTO_WIDTH = 100;
	/**
	 * Marker byte that write emits first and read checks first; a buffer whose byte at the given
	 * offset is not 101 is rejected with an error log and nothing is read.
	 */
	public final static int OFFSET = 101;
	/**
	 * Default day thresholds for getStatus, used only when the driver.orange.threshold and
	 * driver.red.threshold system properties are absent.
	 */
	public final static int STATUS_ORANGE = 15;
	public final static int STATUS_ROUGE = 25;
	public final static int TYPE_INCONNU = 0;
	public final static int TYPE_GR = 1;
	public final static int TYPE_ZC = 2;
	public final static int TYPE_ME = 3;
	public final static int UNKOWN = 0;
	public final static int DISTRIBUTION = 1;
	public final static int TRACTION = 2;
	public final static int LOCATION = 3;
	/**
	 * Cache of the unfiltered driver list for the current archive mode. It stays null until
	 * getList loads it, loadList is called with neither filter nor agency arguments, or setList
	 * replaces it.
	 */
	public static Vector<Conducteur> fullList=null;

	private int cleConducteur = 0;
	private int cleAgence = 0;
	private int cleTypeContrat = 0;
	private String nom = null;
	private String prenom = null;
	private int cleTypePersonnel = 0;
	private int cleTypeConducteur = 0;
	private int nightDay = 0;
	private String matricule = null;
	/**
	 * Stored in DALLAS_KEY_ID; loadByKey and getDriverByKey match on this string exactly.
	 */
	private String key = null;
	private float taux = 0f;
	private String dateNaissance = null;
	private String lieuNaissance = null;
	private String numeroImport = null;
	private String numeroCarte = null;
	/**
	 * Card issuing member state; loadByCard and getDriver by card filter on it unless they are
	 * passed -1.
	 */
	private int memberState = 0;
	private int replacement = 0;
	private int renewal = 0;
	private boolean renewalPending = false;
	private String adresse = null;
	private String codePostal = null;
	private String ville = null;
	private float latitude = 0f;
	private float longitude = 0f;
	private String tel1 = null;
	private String tel2 = null;
	private String tel3 = null;
	private String email = null;
	private String dateEntree = null;
	private String dateSortie = null;
	private String dateVisite = null;
	private String dateDebutValiditeCarte = ConversionTime.dateFromFranceToBDD("",false);
	private String dateFinValiditeCarte = ConversionTime.dateFromFranceToBDD("",false);
	private int prime = 0;
	private String numSecuriteSociale = null;
	private int calendarId = 0;
	private boolean nightWorker = false;
	private String fimoFco = null;
	private String quaCardNumber = null;
	private String dernierCalculBrut = null;
	private String dernierCalculModifie = null;
	private String dernierChangement = null;
	private String dernierTelechargement = null;
	private String lastExport = null;
	private int externalId = 0;
	private int analyticCodeId = 0;
	private float targetConsumption = 0f;
	private int payPeriodType = 0;
	private String numeroPermis;
	private String dateVisitePermis;
	private String BDelivery = null;
	private String CDelivery = null;
	private String CEDelivery = null;
	private String DDelivery = null;
	private String DEDelivery = null;
	private String adr = null;
	private String caces = null;


	/**
	 * Written to IO_COUNTER by update but not bound by insert, and serialized by write as a single
	 * byte.
	 */
	private int ioCounter = 0;
	/**
	 * Only reachable through its accessor pair; no query in this class fills it.
	 */
	private int daySinceLastDownload = 0;
	/**
	 * 0 or 1, mirroring ARCHIVAGE. When it is 1, getStatus returns 5 and isArchive returns true,
	 * whatever the download date.
	 */
	private int archive = 0;
	private boolean expensesAllowance = false;

	

	/**
	 * pas d'argument : conducteur vide, à compléter ensuite
	 *
	 */
	public Conducteur() {
	}

	/**
	 * Loads immediately through loadById; if no row has that key, every field keeps its default
	 * and the key stays 0.
	 */
	public Conducteur(int cleConducteur) {
		loadById(cleConducteur);
	}

	/**
	 * Loads through loadByName: the last name must match exactly and the first word of the first
	 * name is used as a prefix. On no match the object keeps its defaults.
	 */
	public Conducteur(String nom, String prenom) {
		loadByName(nom, prenom);
	}

	/**
	 * Construction d'un Conducteur avec juste cle, nom et prenom en paramètre
	 *
	 * @param cleConducteur
	 * @param nomConducteur
	 * @param prenomConducteur
	 */
	public Conducteur(int cleConducteur, String nomConducteur, String prenomConducteur) {
		this.cleConducteur = cleConducteur;
		this.nom = nomConducteur;
		this.prenom = prenomConducteur;
	}

	/**
	 * Lightweight constructor: it only sets key, names, type and the two last-calculation strings,
	 * and loads nothing.
	 */
	public Conducteur(int cleConducteur, String nomConducteur, String prenomConducteur,
	                  String dernierCalculBrut, String dernierCalculModifie, int cleTypeConducteur) {
		this.cleConducteur = cleConducteur;
		this.dernierCalculBrut = dernierCalculBrut;
		this.dernierCalculModifie = dernierCalculModifie;
		this.cleTypeConducteur = cleTypeConducteur;
		this.nom = nomConducteur;
		this.prenom = prenomConducteur;
	}

	/**
	 * Constructeur de conducteur avec cle, nom, prenom et date de dernier changement
	 *
	 * @param cleConducteur
	 * @param nom
	 * @param prenom
	 * @param dernierChangement
	 */
	public Conducteur(int cleConducteur, String nom, String prenom, String dernierChangement) {

		// getDownloadBefore passes the last download date in this slot, so for those objects
		// dernierChangement holds the download value.
		this.cleConducteur = cleConducteur;
		this.nom = nom;
		this.prenom = prenom;
		this.dernierChangement = dernierChangement;
	}

	/**
	 * Constructeur de conducteur avec cle, agence, nom, prenom et date de dernier changement
	 *
	 * @param cleConducteur
	 * @param cleAgence
	 * @param nom
	 * @param prenom
	 * @param dernierChangement
	 */
	public Conducteur(int cleConducteur, int cleAgence, String nom, String prenom, String dernierChangement) {

		this.cleConducteur = cleConducteur;
		this.cleAgence = cleAgence;
		this.nom = nom;
		this.prenom = prenom;
		this.dernierChangement = dernierChangement;
	}

	/**
	 * Constructeur de conducteur pour la LOV Conducteur, avec l'info archive
	 *
	 * @param cle               : clé du conducteur
	 * @param nom               : nom du conducteur
	 * @param prenom            : prenom du conducteur
	 * @param matricule         : matricule du conducteur
	 * @param archive           : indique si le conducteur est archivé ou non
	 * @param dernierTelechargement : date de dernier téléchargement de la carte du conducteur
	 */
	public Conducteur(int cle, String nom, String prenom, String dernierTelechargement, boolean archive,
	                  String matricule) {
		this.cleConducteur = cle;
		// The boolean is stored as 1 or 0 so that getStatus and isArchive see it the same way as a
		// loaded row.
		this.archive = (archive) ? 1 : 0;
		this.nom = nom;
		this.prenom = prenom;
		this.matricule = matricule;
		this.dernierTelechargement = dernierTelechargement;
	}

	@Override
	public String toString() {
		// Builds 'nom   prenom' with three spaces, then appends ' - matricule' only when the
		// matricule is neither null nor empty; a null name prints as the word null. Example: nom
		// N, prenom P, matricule 12 gives 'N   P - 12', and with an empty matricule gives 'N   P'.
		return this.nom + "   " + this.prenom + ((this.matricule == null || this.matricule.equals("")) ? "" : " - "
				+ this.matricule);
	}


	/**
	 * Same text as toString; getDriverLibelle returns this value.
	 */
	public String getLibelle() {
		return this.nom + "   " + this.prenom + ((this.matricule == null || this.matricule.equals("")) ? "" : " - "
				+ this.matricule);
	}

	/**
	 * Returns 5 for archived, 4 when no download is known (null, empty, or starting with the epoch
	 * date string), and otherwise 2, 1 or 0 by comparing the days since the last download with the
	 * red and orange thresholds.
	 */
	public int getStatus() {
		if (archive == 1) {
			return 5;
		} else if (dernierTelechargement == null ||
				dernierTelechargement.startsWith("1970-01-01") ||
				dernierTelechargement.equals("")) {
			// aucun téléchargement connu
			return 4;
		} else {
			// Today in yyyy-MM-dd, the same pattern used to parse dernierTelechargement, so the
			// difference is counted in whole days.
			String day = ConversionTime.dateToString(new Date(), "yyyy-MM-dd");
			int numberOfDaySinceLastDownload = ConversionTime.getNbJourBetween(dernierTelechargement, day, "yyyy-MM-dd");
			// Both thresholds are read from system properties on every call, with 15 and 25 as
			// defaults, and a non-numeric property makes parseInt throw. With the defaults: 10
			// days gives 0; exactly 15 is not greater, so it also gives 0; 20 days passes 15 but
			// not 25 and gives 1; 30 days passes both and gives 2.
			if (numberOfDaySinceLastDownload > Integer.parseInt(System.getProperty("driver.orange.threshold", String.valueOf(Conducteur.STATUS_ORANGE)))) {
				if (numberOfDaySinceLastDownload > Integer.parseInt(System.getProperty("driver.red.threshold", String.valueOf(Conducteur.STATUS_ROUGE)))) {
					return 2;
				}
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Only archive value 1 counts as archived; any other number counts as active.
	 */
	public boolean isArchive() {
		if (this.archive == 1) {
			return true;
		}
		return false;
	}

	/**
	 * getId, getCle and getCleConducteur all return the same key; equals compares keys through
	 * getCle.
	 */
	public int getId() {
		return this.getCleConducteur();
	}
	
	public int getCle(){
		return this.getCleConducteur();
	}

	/**
	 * The code shown for a driver is the matricule.
	 */
	public String getCode() {
		return this.getMatricule();
	}

	@Override
	public boolean equals(Object object) {
		// Two drivers are equal when last name, first name and key all match. The other object's
		// getNom() and getPrenom() are dereferenced with equals, so they must be non-null for the
		// comparison to complete.
		if ((object != null) && (object instanceof Conducteur)
				&& (((Conducteur) object).getNom().equals(this.nom))
				&& (((Conducteur) object).getPrenom().equals(this.prenom))
				&& (((Conducteur) object).getCle() == this.cleConducteur)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash uses only the names, not the key. Drivers that are equal always share names, so
		// they hash alike, while namesakes with different keys only share a bucket. A null name
		// contributes 0.
		int hash = 2;
		hash = 31 * hash + (null == this.nom ? 0 : this.nom.hashCode());
		hash = 31 * hash + (null == this.prenom ? 0 : this.prenom.hashCode());
		return hash;
	}


	/**
	 * Insertion d'un nouveau conducteur dans la base de données
	 *
	 * @return true si l'insertion à réussie
	 */
	public boolean insert() {
        // Result stays false unless every step up to the BddEvent completes; the later steps run
        // only after executeUpdate succeeds.
        boolean retour = false ;
        String sql = "";
        TimsLogger.debug("#Conducteur.insert()")	;
        try {
    		// The database flavour comes from the SGBDR system property, mysql by default. On
    		// oracle the key comes from the GEN_T_CONDUCTEUR sequence inside VALUES, so the first
    		// placeholder still binds TAUX_HORAIRE and both variants share parameter indices 1 to
    		// 55.
    		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
    			sql = "INSERT INTO t_conducteur (CLE_CHAUFFEUR, TAUX_HORAIRE, DATE_NAISSANCE, LIEU_NAISSANCE, "
    					+ " CLE_AGENCE, CLE_TYPE_PAYE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, NUM_CARTE_CHAUFFEUR, "
    					+ "MEMBER_STATE, REPLACEMENT, RENEWAL, "
    					+ "NUM_IMPORT_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, LATITUDE, LONGITUDE, TEL1, TEL2, TEL3, EMAIL, DATE_ENTREE_SOCIETE, "
                        + "DATE_DERNIERE_VISITE_MEDICALE, TYPE_CONDUCTEUR, NUM_SECURITE_SOCIALE, "
    					+ "CLE_TYPE_CHAUFFEUR, CALENDAR_ID, LOGO, DATE_DEBUT_VALIDITE_CARTE, DATE_EXPIRATION_CARTE, " +
    					"DATE_DERNIER_CHANGEMENT, DATE_DERNIER_TELECHARGEMENT, DATE_SORTIE, FIMO_FCO, QUALIFICATION_CARD_NUMBER, " +
    					"TRAVAIL_NUIT, DALLAS_KEY_ID, NIGHT_DAY, NUMERO_PERMIS, DATE_VISITE_PERMIS, " +
    					"B_DELIVERY, C_DELIVERY, CE_DELIVERY, D_DELIVERY, DE_DELIVERY, ADR, CACES, LAST_EXPORT, TRAGEO_ID, " +
    					"ANALYTIC_CODE_ID, RENEWAL_PENDING, CONSUMPTION_TARGET, PAY_PERIOD_TYPE, EXPENSES_ALLOWANCE) " +
    					" VALUES (GEN_T_CONDUCTEUR.nextval, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)";
    			// statement is an instance member rather than a local; update, delete and
    			// getLastWorkedDay use the same member, and here it is closed in the finally
    			// block.
    			statement = this.getConnection().prepareStatement(sql);
    		}

    		if (System.getProperty("SGBDR", "mysql").equals("mysql")) { // version mysql
                // RETURN_GENERATED_KEYS pour récupérer l'id généré par l'auto incrément
    			sql = "INSERT INTO t_conducteur (TAUX_HORAIRE, DATE_NAISSANCE, LIEU_NAISSANCE, CLE_AGENCE, CLE_TYPE_PAYE, " +
    					"NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, MATRICULE_CHAUFFEUR, NUM_CARTE_CHAUFFEUR, MEMBER_STATE, " +
    					"REPLACEMENT, RENEWAL, "
    					+ " NUM_IMPORT_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, LATITUDE, LONGITUDE, TEL1, TEL2, TEL3, EMAIL, DATE_ENTREE_SOCIETE, DATE_DERNIERE_VISITE_MEDICALE, TYPE_CONDUCTEUR, "
    					+ "NUM_SECURITE_SOCIALE, CLE_TYPE_CHAUFFEUR, CALENDAR_ID, LOGO, DATE_DEBUT_VALIDITE_CARTE, DATE_EXPIRATION_CARTE, DATE_DERNIER_CHANGEMENT, "
    					+ "DATE_DERNIER_TELECHARGEMENT, DATE_SORTIE, FIMO_FCO, QUALIFICATION_CARD_NUMBER, TRAVAIL_NUIT, DALLAS_KEY_ID, "
    					+ "NIGHT_DAY, NUMERO_PERMIS,  DATE_VISITE_PERMIS, B_DELIVERY, C_DELIVERY, CE_DELIVERY, D_DELIVERY, DE_DELIVERY, "
    					+ "ADR, CACES, LAST_EXPORT, TRAGEO_ID,  ANALYTIC_CODE_ID, RENEWAL_PENDING, CONSUMPTION_TARGET, PAY_PERIOD_TYPE, EXPENSES_ALLOWANCE) "
    					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    			statement = this.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    		}
    		// The bind order must follow the column list exactly: index n fills the n-th listed
    		// column after the key. Adding a column means adding it to both SQL texts and to this
    		// sequence at the same position.
    		statement.setObject(1, this.taux, java.sql.Types.FLOAT);
    		// Date strings pass through getDateToSGBD and java.sql.Date.valueOf, which accepts
    		// only yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise; the generic catch
    		// then prints the error and insert returns false.
    		statement.setDate(2, java.sql.Date.valueOf(this.getDateToSGBD(this.dateNaissance)));
    		statement.setObject(3, this.lieuNaissance, java.sql.Types.VARCHAR);
    		statement.setObject(4, this.cleAgence, java.sql.Types.INTEGER);
    		statement.setObject(5, this.cleTypeContrat, java.sql.Types.INTEGER);
    		statement.setObject(6, this.nom, java.sql.Types.VARCHAR);
    		statement.setObject(7, this.prenom, java.sql.Types.VARCHAR);
    		statement.setObject(8, this.matricule, java.sql.Types.VARCHAR);
    		statement.setObject(9, this.numeroCarte, java.sql.Types.VARCHAR);
    		statement.setObject(10, this.memberState, java.sql.Types.INTEGER);
    		statement.setObject(11, this.replacement, java.sql.Types.INTEGER);
    		statement.setObject(12, this.renewal, java.sql.Types.INTEGER);
    		statement.setObject(13, this.numeroImport, java.sql.Types.VARCHAR);
    		statement.setObject(14, this.adresse, java.sql.Types.VARCHAR);
    		statement.setObject(15, this.codePostal, java.sql.Types.VARCHAR);
    		statement.setObject(16, this.ville, java.sql.Types.VARCHAR);
    		statement.setObject(17, this.latitude, java.sql.Types.FLOAT);
    		statement.setObject(18, this.longitude, java.sql.Types.FLOAT);
    		statement.setObject(19, this.tel1, java.sql.Types.VARCHAR);
    		statement.setObject(20, this.tel2, java.sql.Types.VARCHAR);
    		statement.setObject(21, this.tel3, java.sql.Types.VARCHAR);
    		statement.setObject(22, this.email, java.sql.Types.VARCHAR);
    		statement.setDate(23, java.sql.Date.valueOf(this.getDateToSGBD(this.dateEntree)));
    		statement.setDate(24, java.sql.Date.valueOf(this.getDateToSGBD(this.dateVisite)));
    		statement.setObject(25, this.cleTypeConducteur, java.sql.Types.INTEGER);
    		statement.setObject(26, this.numSecuriteSociale, java.sql.Types.VARCHAR);
    		statement.setObject(27, this.cleTypePersonnel, java.sql.Types.INTEGER);
    		statement.setObject(28, this.calendarId, java.sql.Types.INTEGER);
    		statement.setObject(29, "", java.sql.Types.VARCHAR);		// pas de logo lors de l'insertion
    		statement.setDate(30, java.sql.Date.valueOf(this.getDateToSGBD(this.dateDebutValiditeCarte)));
    		statement.setDate(31, java.sql.Date.valueOf(this.getDateToSGBD(this.dateFinValiditeCarte)));
    		// Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss[.f...], so getTimestampToSGBD
    		// must return that shape for dernierChangement, dernierTelechargement and lastExport.
    		statement.setTimestamp(32, java.sql.Timestamp.valueOf(this.getTimestampToSGBD(this.dernierChangement)));
    		statement.setTimestamp(33, java.sql.Timestamp.valueOf(this.getTimestampToSGBD(this.dernierTelechargement)));
    		statement.setDate(34, java.sql.Date.valueOf(this.getDateToSGBD(this.dateSortie)));
    		statement.setDate(35, java.sql.Date.valueOf(this.getDateToSGBD(this.fimoFco)));
    		statement.setObject(36, this.quaCardNumber, java.sql.Types.VARCHAR);
    		// Booleans are stored as integers 1 or 0, which genericLoad reads back with
    		// getBoolean.
    		statement.setObject(37, this.nightWorker ? 1 : 0, java.sql.Types.INTEGER);
    		statement.setObject(38, this.key, java.sql.Types.VARCHAR);
    		statement.setObject(39, this.nightDay, java.sql.Types.INTEGER);
    		statement.setObject(40, this.numeroPermis, java.sql.Types.VARCHAR);
    		statement.setDate(41, java.sql.Date.valueOf(this.getDateToSGBD(this.dateVisitePermis)));
    		statement.setDate(42, java.sql.Date.valueOf(this.getDateToSGBD(this.BDelivery)));
    		statement.setDate(43, java.sql.Date.valueOf(this.getDateToSGBD(this.CDelivery)));
    		statement.setDate(44, java.sql.Date.valueOf(this.getDateToSGBD(this.CEDelivery)));
    		statement.setDate(45, java.sql.Date.valueOf(this.getDateToSGBD(this.DDelivery)));
    		statement.setDate(46, java.sql.Date.valueOf(this.getDateToSGBD(this.DEDelivery)));
    		statement.setDate(47, java.sql.Date.valueOf(this.getDateToSGBD(this.adr)));
    		statement.setDate(48, java.sql.Date.valueOf(this.getDateToSGBD(this.caces)));
    		statement.setTimestamp(49, java.sql.Timestamp.valueOf(this.getTimestampToSGBD(this.lastExport)));
    		statement.setObject(50, this.externalId, java.sql.Types.INTEGER);
    		statement.setObject(51, this.analyticCodeId, java.sql.Types.INTEGER);
    		statement.setObject(52, this.renewalPending ? 1 : 0, java.sql.Types.INTEGER);
    		statement.setObject(53, this.targetConsumption, java.sql.Types.FLOAT);
    		statement.setObject(54, this.payPeriodType, java.sql.Types.INTEGER);
    		statement.setObject(55, this.expensesAllowance ? 1 : 0, java.sql.Types.INTEGER);
    		statement.executeUpdate();
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) { // version mysql
				try {
					// Only the first generated key column is read. If none is returned the key
					// stays 0 and the name lookup below takes over; an exception here is printed
					// and does not stop the insert.
					ResultSet rs = statement.getGeneratedKeys();
					if (!rs.next()) {
						TimsLogger.warn("#Conducteur.insert# no auto generated key availaible");
					} else {
						TimsLogger.debug("#Conducteur.insert# auto generated key value = " + rs.getInt(1));
						this.cleConducteur = rs.getInt(1);
					}
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
            }
            // On oracle the sequence value is not read back, so a fresh object with key 0 always
            // reaches this lookup; an object that already carried a non-zero key skips it and
            // keeps that key.
            if (this.cleConducteur == 0) { // clé non récupérée : recherche par nom et prénom
            	// loadId takes the highest key among non-archived rows with exactly this last and
            	// first name, which is the row just inserted when no later row with the same names
            	// exists.
            	if (this.loadId()) {
					TimsLogger.debug("#Conducteur.insert# generated key value = " + this.cleConducteur);
				} else {
					TimsLogger.warn("#Conducteur.insert# no generated key availaible");					
				}            	
            }
    		// The key must be known before this call because getDataDirName embeds it. A failure
    		// to create the directory is only logged, and the insert still reports success.
    		if (!FileManager.createDirectory(this.getDataDirName())) { 
				TimsLogger.error("#Conducteur.insert# impossible de créer le repertoire");
			}

            // mise à jour de l'affectation éventuelle du conducteur aux véhicules utilisés
            if (this.numeroCarte != null && !this.numeroCarte.equals("")) {
                // This needs the final key, so it must stay after the key recovery above; a driver
                // without a card number skips it.
                VehicleUsed.updateConducteur(this.numeroCarte, this.cleConducteur);
            }
            
    		// insertion dans TRACKING
    		new Tracking(
    				0, ConnexionSettings.getInstance().getUserCle(),
    				"t_conducteur",	0,
    				new Date(), this.affiche()
    		).insert();

			// The Tracking row above records action code 0 with affiche() as its detail, while the
			// compare methods use 2 and delete uses 1. The BddEvent then tells listeners that
			// t_conducteur gained a row.
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_conducteur", Constants.ACTION_TYPE.CREATE));
            retour = true;
    	} catch (CommunicationsException ex) {
    		BddTransport.getInstance().showTimeout();
    	} catch (SQLException ex) {
            ex.printStackTrace();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		try {
    			if (statement != null) { statement.close(); }
    		} catch( SQLException ex) {
    			ex.printStackTrace();
    		}
    	} // fin finally
    	return retour ;
	}


	/**
	 * Recherche du conducteur par le nom et le prénom (utilisé pour récupérer l'id dans la fonction insert)
	 *
	 * @return true si la requête a abouti
	 */
	public boolean loadId() {
		// Returns true whenever the query runs, even when nothing matches: MAX over no rows is
		// NULL, and getInt maps NULL to 0. Callers must check the key, not the return value.
		boolean retour = false;
		ResultSet rs = null;
		String sql = "SELECT MAX(CLE_CHAUFFEUR) AS CLE_CHAUFFEUR "
				+ "FROM t_conducteur WHERE NOM_CONDUCTEUR = ? AND PRENOM_CONDUCTEUR = ? AND ARCHIVAGE=0";
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.nom, java.sql.Types.VARCHAR);
			statement.setObject(2, this.prenom, java.sql.Types.VARCHAR);
			rs = statement.executeQuery();
			while (rs.next()) {
				this.cleConducteur = rs.getInt("CLE_CHAUFFEUR");
				TimsLogger.debug("#Conducteur.loadId# id found " + rs.getInt("CLE_CHAUFFEUR"));
			}
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {			
			// On an SQL error the statement text is logged, the method returns false and the key
			// keeps its previous value.
			TimsLogger.error("#Conducteur.loadId()#  sql = " + sql);			
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {}			
		} // fin finally.
		return retour;
	}

	/**
	 * Mise à jour du conducteur dans la base de données
	 *
	 * @return true si la mise à jour a réussi
	 */
	public boolean update() {
		// The parameter order differs from insert: LIEU_NAISSANCE, TEL3 and EMAIL come last, and
		// IO_COUNTER and ARCHIVAGE are written here although insert does not write them. There are
		// 57 value placeholders, then the key at index 58.
		String sql = "UPDATE t_conducteur SET  TAUX_HORAIRE=? , DATE_NAISSANCE=? , CLE_AGENCE=? , CLE_TYPE_PAYE=? ,"
				+ " CALENDAR_ID=? , NOM_CONDUCTEUR=? , PRENOM_CONDUCTEUR=? , MATRICULE_CHAUFFEUR=? ,"
				+ " NUM_CARTE_CHAUFFEUR=? , MEMBER_STATE=? , REPLACEMENT=? , RENEWAL=? ,"
				+ " NUM_IMPORT_CHAUFFEUR=? , ADRESSE=? , CODE_POSTAL=? , VILLE=? , "
				+ "LATITUDE = ?, LONGITUDE = ?, "
				+ "TEL1=? , TEL2=? ,"
				+ " DATE_ENTREE_SOCIETE=? , DATE_DERNIERE_VISITE_MEDICALE=? , TYPE_CONDUCTEUR=? , "
				+ "NUM_SECURITE_SOCIALE=? , CLE_TYPE_CHAUFFEUR=? , LOGO=? , DATE_DEBUT_VALIDITE_CARTE=? , "
				+ "DATE_EXPIRATION_CARTE=? , DATE_SORTIE=? , IO_COUNTER=? ,"
				+ " DATE_DERNIER_CHANGEMENT=? , DATE_DERNIER_TELECHARGEMENT=? , ARCHIVAGE=? , TRAVAIL_NUIT =?, "
				+ "FIMO_FCO =?, QUALIFICATION_CARD_NUMBER =?, DALLAS_KEY_ID =?,  NIGHT_DAY =?,  NUMERO_PERMIS =?,  "
				+ "DATE_VISITE_PERMIS =?,  B_DELIVERY =?,  C_DELIVERY =?,  CE_DELIVERY =?,  D_DELIVERY =?,  DE_DELIVERY =?,  "
				+ "ADR =?,  CACES =?,  LAST_EXPORT =?,  TRAGEO_ID =?,  ANALYTIC_CODE_ID =?,  RENEWAL_PENDING =?,  "
				+ "CONSUMPTION_TARGET =?,  PAY_PERIOD_TYPE =?,  EXPENSES_ALLOWANCE =?,  "
				+ "LIEU_NAISSANCE=? , TEL3=? , EMAIL=?  WHERE CLE_CHAUFFEUR=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.taux, java.sql.Types.FLOAT);
			statement.setDate(2, java.sql.Date.valueOf(this.getDateToSGBD(this.dateNaissance)));
			statement.setObject(3, this.cleAgence, java.sql.Types.INTEGER);
			statement.setObject(4, this.cleTypeContrat, java.sql.Types.INTEGER);
			statement.setObject(5, this.calendarId, java.sql.Types.INTEGER);
			statement.setObject(6, this.nom, java.sql.Types.VARCHAR);
			statement.setObject(7, this.prenom, java.sql.Types.VARCHAR);
			statement.setObject(8, this.matricule, java.sql.Types.VARCHAR);
			statement.setObject(9, this.numeroCarte, java.sql.Types.VARCHAR);
			statement.setObject(10, this.memberState, java.sql.Types.INTEGER);
			statement.setObject(11, this.replacement, java.sql.Types.INTEGER);
			statement.setObject(12, this.renewal, java.sql.Types.INTEGER);
			statement.setObject(13, this.numeroImport, java.sql.Types.VARCHAR);
			statement.setObject(14, this.adresse, java.sql.Types.VARCHAR);
			statement.setObject(15, this.codePostal, java.sql.Types.VARCHAR);
			statement.setObject(16, this.ville, java.sql.Types.VARCHAR);
			statement.setObject(17, this.latitude, java.sql.Types.FLOAT);
			statement.setObject(18, this.longitude, java.sql.Types.FLOAT);
			statement.setObject(19, this.tel1, java.sql.Types.VARCHAR);
			statement.setObject(20, this.tel2, java.sql.Types.VARCHAR);
			statement.setDate(21, java.sql.Date.valueOf(this.getDateToSGBD(this.dateEntree)));
			statement.setDate(22, java.sql.Date.valueOf(this.getDateToSGBD(this.dateVisite)));
			statement.setObject(23, this.cleTypeConducteur, java.sql.Types.INTEGER);
			statement.setObject(24, this.numSecuriteSociale, java.sql.Types.VARCHAR);
			statement.setObject(25, this.cleTypePersonnel, java.sql.Types.INTEGER);
			statement.setObject(26, "", java.sql.Types.VARCHAR); // pas de logo
			statement.setDate(27, java.sql.Date.valueOf(this.getDateToSGBD(this.dateDebutValiditeCarte)));
			statement.setDate(28, java.sql.Date.valueOf(this.getDateToSGBD(this.dateFinValiditeCarte)));
			statement.setDate(29, java.sql.Date.valueOf(this.getDateToSGBD(this.dateSortie)));
			statement.setObject(30, this.ioCounter, java.sql.Types.INTEGER);
			statement.setTimestamp(31, java.sql.Timestamp.valueOf(this.getTimestampToSGBD(this.dernierChangement)));
			statement.setTimestamp(32, java.sql.Timestamp.valueOf(this.getTimestampToSGBD(this.dernierTelechargement)));
			statement.setObject(33, this.archive, java.sql.Types.INTEGER);
			statement.setObject(34, this.nightWorker ? 1 : 0, java.sql.Types.INTEGER);
			statement.setDate(35, java.sql.Date.valueOf(this.getDateToSGBD(this.fimoFco)));
			statement.setObject(36, this.quaCardNumber, java.sql.Types.VARCHAR);
			statement.setObject(37, this.key, java.sql.Types.VARCHAR);
			statement.setObject(38, this.nightDay, java.sql.Types.INTEGER);
			statement.setObject(39, this.numeroPermis, java.sql.Types.VARCHAR);
			statement.setDate(40, java.sql.Date.valueOf(this.getDateToSGBD(this.dateVisitePermis)));
			statement.setDate(41, java.sql.Date.valueOf(this.getDateToSGBD(this.BDelivery)));
			statement.setDate(42, java.sql.Date.valueOf(this.getDateToSGBD(this.CDelivery)));
			statement.setDate(43, java.sql.Date.valueOf(this.getDateToSGBD(this.CEDelivery)));
			statement.setDate(44, java.sql.Date.valueOf(this.getDateToSGBD(this.DDelivery)));
			statement.setDate(45, java.sql.Date.valueOf(this.getDateToSGBD(this.DEDelivery)));
			statement.setDate(46, java.sql.Date.valueOf(this.getDateToSGBD(this.adr)));
			statement.setDate(47, java.sql.Date.valueOf(this.getDateToSGBD(this.caces)));
			statement.setTimestamp(48, java.sql.Timestamp.valueOf(this.getTimestampToSGBD(this.lastExport)));
			statement.setObject(49, this.externalId, java.sql.Types.INTEGER);
			statement.setObject(50, this.analyticCodeId, java.sql.Types.INTEGER);
			statement.setObject(51, this.renewalPending ? 1 : 0, java.sql.Types.INTEGER);
			statement.setObject(52, this.targetConsumption, java.sql.Types.FLOAT);
			statement.setObject(53, this.payPeriodType, java.sql.Types.FLOAT);
			statement.setObject(54, this.expensesAllowance ? 1 : 0, java.sql.Types.INTEGER);
			statement.setObject(55, this.lieuNaissance, java.sql.Types.VARCHAR);
			statement.setObject(56, this.tel3, java.sql.Types.VARCHAR);
			statement.setObject(57, this.email, java.sql.Types.VARCHAR);
			// The key is bound last. With key 0 no row matches, executeUpdate returns normally,
			// and update still returns true and fires its event.
			statement.setObject(58, this.cleConducteur, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// Listeners are notified only after executeUpdate returns; on a failure the method
			// returns false without an event.
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_conducteur", Constants.ACTION_TYPE.UPDATE));
			return true;

		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("update()#  sql = " + sql);			
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Mise à jour du conducteur dans la base de données lors de la validation en comparant les champs du conducteur
	 * avec ceux saisis
	 *
	 * @return true si la mise à jour a réussi ou s'il n'y a aucun changement
	 */
	public boolean compareAndUpdate(String name, String firstName, String matricule, String importNumber, String cardNumber, int memberState, int replacement, int renewal,
	                                int ioCounter, String birth, String birthPlace, int agency, int contract, int calendar, int personnel, int driver,
	                                String address, String cp, String city, String phone, String mobile,
	                                String tel3, String email, String begin, String end, String medical,
	                                String delivery, String expiration, String socialNumber, float rate,
	                                boolean nightWorker, String fimoFco, String quaCardNumber, String key,
	                                int nightDay, String numeroPermis, String dateVisitePermis,
                                    String BDelivery, String CDelivery, String CEDelivery, String DDelivery, String DEDelivery,
                                    String adr, String caces,
                                    int externalId, int analyticCodeId, boolean renewalPending,
                                    int payPeriodType, boolean expensesAllowance) {    	
		// fromRename captures the data directory name before the first change to any part of that
		// name (last name, first name, card number or agency), so the old folder can be moved to
		// the new name once all changes are applied.
		String fromRename = null;
		boolean renewCoordinates = false;
		// tracer starts with a header naming the driver. Each changed field appends 'label old =>
		// new' on its own line, and the full text becomes the Tracking detail.
		String tracer = LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n";

		// String fields are compared through Fonctions.fieldChange; ints, floats and booleans use
		// != directly, so a float rate counts as changed on any bit difference.
		if (Fonctions.fieldChange(this.nom, name)) {
			tracer += LanguageTranslator.getString("user.lastName") + " '" + this.nom + "' => '" + name + "'\n";
			if (fromRename == null) {
				fromRename = this.getDataDirName();
			}
			this.setNom(name);
		}
		if (Fonctions.fieldChange(this.prenom, firstName)) {
			tracer += LanguageTranslator.getString("user.firstName") + " '" + this.prenom + "' => '" + firstName + "'\n";
			if (fromRename == null) {
				fromRename = this.getDataDirName();
			}
			this.setPrenom(firstName);
		}
		if (Fonctions.fieldChange(this.matricule, matricule)) {
			tracer += LanguageTranslator.getString("user.registration") + " '" + this.matricule + "' => '" + matricule + "'\n";
			this.setMatricule(matricule);
		}
		if (Fonctions.fieldChange(this.key, key)) {
			tracer += LanguageTranslator.getString("generics.key") + " '" + this.key + "' => '" + key + "'\n";
			this.setKey(key);
		}
		if (Fonctions.fieldChange(this.numeroImport, importNumber)) {
			tracer += LanguageTranslator.getString("generics.code") + " '" + this.numeroImport + "' => '" + importNumber + "'\n";
			this.setNumeroImport(importNumber);
		}
		if (Fonctions.fieldChange(this.numeroCarte, cardNumber)) {
			tracer += LanguageTranslator.getString("generics.cardNumber") + " '" + this.numeroCarte + "' => '" + cardNumber + "'\n";
			if (fromRename == null) {
				fromRename = this.getDataDirName();
			}
			this.setNumeroCarte(cardNumber);
		}
		// Card-related ints are copied as given; none of them takes part in the directory name, so
		// they never set fromRename.
		if (memberState != this.memberState) {
			tracer += LanguageTranslator.getString("generics.memberState") + " '" + this.memberState + "' => '" + memberState + "'\n";
			this.setMemberState(memberState);
		}
		if (replacement != this.replacement) {
			tracer += LanguageTranslator.getString("generics.replacement") + " '" + this.replacement + "' => '" + replacement + "'\n";
			this.setReplacement(replacement);
		}
		if (renewal != this.renewal) {
			tracer += LanguageTranslator.getString("generics.renewal") + " '" + this.renewal + "' => '" + renewal + "'\n";
			this.setRenewal(renewal);
		}
		if (ioCounter != this.ioCounter) {
			tracer += LanguageTranslator.getString("generics.ioCounter") + " '" + this.ioCounter + "' => '" + ioCounter + "'\n";
			this.setIoCounter(ioCounter);
		}
		// Dates are normalized with getDateFromSGBD before comparison, so an input in database
		// form matches a stored value that genericLoad has already converted the same way.
		if (!getDateFromSGBD(birth).equals(this.dateNaissance)) {
			tracer += LanguageTranslator.getString("user.birthday") + " '" + this.dateNaissance + "' => '" + getDateFromSGBD(birth) + "'\n";
			this.setDateNaissance(getDateFromSGBD(birth));
		}
		if (Fonctions.fieldChange(this.lieuNaissance, birthPlace)) {
			tracer += LanguageTranslator.getString("user.birth.place") + " '" + this.lieuNaissance + "' => '" + birthPlace + "'\n";
			this.setLieuNaissance(birthPlace);
		}		
		if (agency != this.cleAgence) {
			tracer += LanguageTranslator.getString("generics.agency") + " '" + this.cleAgence + "' => '" + agency + "'\n";
			if (fromRename == null) {
				fromRename = this.getDataDirName();
			}
			this.setCleAgence(agency);
		}
		if (contract != this.cleTypeContrat) {
			tracer += LanguageTranslator.getString("driver.pay.title") + " '" + this.cleTypeContrat + "' => '" + contract + "'\n";
			this.setCleTypeContrat(contract);
		}
		if (calendar != this.calendarId) {
			tracer += LanguageTranslator.getString("generics.calendar") + " '" + this.calendarId + "' => '" + calendar + "'\n";
			this.setCalendarId(calendar);
		}
		if (personnel != this.cleTypePersonnel) {
			tracer += LanguageTranslator.getString("driver.type.title") + " '" + this.cleTypePersonnel + "' => '" + personnel + "'\n";
			this.setCleTypePersonnel(personnel);
		}
		if (driver != this.cleTypeConducteur) {
			tracer += LanguageTranslator.getString("driver.title") + " '" + this.cleTypeConducteur + "' => '" + driver + "'\n";
			this.setCleTypeConducteur(driver);
		}
		// A change to any of the three address parts sets renewCoordinates, and the full address
		// is geocoded once after all fields are applied.
		if (Fonctions.fieldChange(this.adresse, address)) {
			renewCoordinates = true;
			tracer += LanguageTranslator.getString("generics.address") + " '" + this.adresse + "' => '" + address + "'\n";
			this.setAdresse(address);
		}
		if (Fonctions.fieldChange(this.codePostal, cp)) {
			renewCoordinates = true;
			tracer += LanguageTranslator.getString("generics.cp") + " '" + this.codePostal + "' => '" + cp + "'\n";
			this.setCodePostal(cp);
		}
		if (Fonctions.fieldChange(this.ville, city)) {
			renewCoordinates = true;
			tracer += LanguageTranslator.getString("generics.city") + " '" + this.ville + "' => '" + city + "'\n";
			this.setVille(city);
		}
		if (Fonctions.fieldChange(this.tel1, phone)) {
			tracer += LanguageTranslator.getString("generics.phone") + " '" + this.tel1 + "' => '" + phone + "'\n";
			this.setTel1(phone);
		}
		if (Fonctions.fieldChange(this.tel2, mobile)) {
			tracer += LanguageTranslator.getString("generics.mobile") + " '" + this.tel2 + "' => '" + mobile + "'\n";
			this.setTel2(mobile);
		}
		if (Fonctions.fieldChange(this.tel3, tel3)) {
			tracer += LanguageTranslator.getString("user.personal.phone") + " '" + this.tel3 + "' => '" + tel3 + "'\n";
			this.setTel3(tel3);
		}
		if (Fonctions.fieldChange(this.email, email)) {
			tracer += LanguageTranslator.getString("geerics.email") + " '" + this.email + "' => '" + email + "'\n";
			this.setEmail(email);
		}
		if (!getDateFromSGBD(begin).equals(this.dateEntree)) {
			tracer += LanguageTranslator.getString("user.enterDate") + " '" + this.dateEntree + "' => '" + getDateFromSGBD(begin) + "'\n";
			this.setDateEntree(getDateFromSGBD(begin));
		}
		// A new exit date also sets the archive flag. A non-empty date parsed as yyyy-MM-dd that
		// is earlier than the current time sets archive 1, and today's date counts because it
		// parses to midnight. A later date sets 0, and clearing the date unarchives.
		if (!getDateFromSGBD(end).equals(this.dateSortie)) {
			tracer += LanguageTranslator.getString("user.exitDate") + " '" + this.dateSortie + "' => '" + getDateFromSGBD(end) + "'\n";
			this.setDateSortie(getDateFromSGBD(end));
			if(!getDateFromSGBD(end).equals("")){
			   this.setArchive(ConversionTime.stringToDate(end, "yyyy-MM-dd").before(new Date()) ? 1 : 0);
			}else{
				this.setArchive(0);
			}
		}
		if (!getDateFromSGBD(medical).equals(this.dateVisite)) {
			tracer += LanguageTranslator.getString("user.medicalExam") + " '" + this.dateVisite + "' => '" + getDateFromSGBD(medical) + "'\n";
			this.setDateVisite(getDateFromSGBD(medical));
		}
		if (!getDateFromSGBD(delivery).equals(this.dateDebutValiditeCarte)) {
			tracer += LanguageTranslator.getString("generics.delivery") + " '" + this.dateDebutValiditeCarte + "' => '" + getDateFromSGBD(delivery) + "'\n";
			this.setDateDebutValiditeCarte(getDateFromSGBD(delivery));
		}
		if (!getDateFromSGBD(expiration).equals(this.dateFinValiditeCarte)) {
			tracer += LanguageTranslator.getString("generics.expiry") + " '" + this.dateFinValiditeCarte + "' => '" + getDateFromSGBD(expiration) + "'\n";
			this.setDateFinValiditeCarte(getDateFromSGBD(expiration));
		}
		if (renewalPending != this.renewalPending) {
			tracer += LanguageTranslator.getString("driver.renewalPending") + " '" + this.renewalPending + "' => '" + renewalPending + "'\n";
			this.setRenewalPending(renewalPending);
		}
		if (Fonctions.fieldChange(this.numSecuriteSociale, socialNumber)) {
			tracer += LanguageTranslator.getString("user.ss") + " '" + this.numSecuriteSociale + "' => '" + socialNumber + "'\n";
			this.setNumSecuriteSociale(socialNumber);
		}
		if (rate != this.taux) {
			tracer += LanguageTranslator.getString("generics.rate") + " '" + this.taux + "' => '" + rate + "'\n";
			this.setTaux(rate);
		}
		if (nightWorker != this.nightWorker) {
			tracer += LanguageTranslator.getString("driver.night") + " '" + this.nightWorker + "' => '" + nightWorker + "'\n";
			this.setNightWorker(nightWorker);
		}
		if (nightDay != this.nightDay) {
			tracer += LanguageTranslator.getString("driver.nightDay") + " '" + this.nightDay + "' => '" + nightDay + "'\n";
			this.setNightDay(nightDay);
		}
		if (!getDateFromSGBD(fimoFco).equals(this.fimoFco)) {
			tracer += LanguageTranslator.getString("driver.fcos") + " '" + this.fimoFco + "' => '" + fimoFco + "'\n";
			this.setFimoFco(fimoFco);
		}
		if (Fonctions.fieldChange(this.quaCardNumber, quaCardNumber)) {
			tracer += LanguageTranslator.getString("driver.quaCardNumber") + " '" + this.quaCardNumber + "' => '" + quaCardNumber + "'\n";
			this.setQuaCardNumber(quaCardNumber);
		}
		if (Fonctions.fieldChange(this.numeroPermis, numeroPermis)) {
			tracer += LanguageTranslator.getString("driver.licence.number") + " '" + this.numeroPermis + "' => '" + numeroPermis + "'\n";
			this.setNumeroPermis(numeroPermis);
		}
		if (!getDateFromSGBD(dateVisitePermis).equals(this.dateVisitePermis)) {
			tracer += LanguageTranslator.getString("driver.licenceMedicalExam") + " '" + this.dateVisitePermis + "' => '" + dateVisitePermis + "'\n";
			this.setDateVisitePermis(dateVisitePermis);
		}
		if (!getDateFromSGBD(adr).equals(this.adr)) {
			tracer += LanguageTranslator.getString("driver.adr") + " '" + this.adr + "' => '" + adr + "'\n";
			this.setAdr(adr);
		}
		if (!getDateFromSGBD(caces).equals(this.caces)) {
			tracer += LanguageTranslator.getString("driver.caces") + " '" + this.caces + "' => '" + caces + "'\n";
			this.setCaces(caces);
		}

		if (Fonctions.fieldChange(BDelivery, this.BDelivery)) {
			tracer += "B '" + this.BDelivery + "' => '" + BDelivery + "'\n";
			this.setBDelivery(BDelivery);
		}
		if (Fonctions.fieldChange(CDelivery, this.CDelivery)) {
			tracer += "C '" + this.CDelivery + "' => '" + CDelivery + "'\n";
			this.setCDelivery(CDelivery);
		}
		if (Fonctions.fieldChange(CEDelivery, this.CEDelivery)) {
			tracer += "CE '" + this.CEDelivery + "' => '" + CEDelivery + "'\n";
			this.setCEDelivery(CEDelivery);
		}
		if (Fonctions.fieldChange(DDelivery, this.DDelivery)) {
			tracer += "D '" + this.DDelivery + "' => '" + DDelivery + "'\n";
			this.setDDelivery(DDelivery);
		}
		if (Fonctions.fieldChange(DEDelivery, this.DEDelivery)) {
			tracer += "DE '" + this.DEDelivery + "' => '" + DEDelivery + "'\n";
			this.setDEDelivery(DEDelivery);
		}
		if (externalId != this.externalId) {
			tracer += LanguageTranslator.getString("driver.externalId") + " '" + this.externalId + "' => '" + externalId + "'\n";
			this.setExternalId(externalId);
		}
		if (analyticCodeId != this.analyticCodeId) {
			tracer += LanguageTranslator.getString("generics.analyticCodeId") + " '" + this.analyticCodeId + "' => '" + analyticCodeId + "'\n";
			this.setAnalyticCodeId(analyticCodeId);
		}
		if (payPeriodType != this.payPeriodType) {
			tracer += LanguageTranslator.getString("driver.payPeriodType") + " '" + this.payPeriodType + "' => '" + payPeriodType + "'\n";
			this.setPayPeriodType(payPeriodType);
		}
		if (expensesAllowance != this.expensesAllowance) {
			tracer += LanguageTranslator.getString("driver.expensesAllowance") + " '" + this.expensesAllowance + "' => '" + expensesAllowance + "'\n";
			this.setExpensesAllowance(expensesAllowance);
		}

		// Rebuilds the header and compares it with tracer. Any appended line makes them differ,
		// and a rename also changes the rebuilt header. When nothing changed there is no move, no
		// Tracking row and no database write, and the method returns true.
		if (!tracer.equals(LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n")) {
			if (fromRename != null) {
				// Moves the folder from the name captured before the changes to the name computed
				// from the new values. A failed move is only logged and does not stop the update.
				if (!FileManager.moveDirectory(fromRename, this.getDataDirName())) {
					TimsLogger.error("#Conducteur.compareAndUpdate# erreur renommage repertoire " + fromRename + " to " + this.getDataDirName());
				}
			}

			// Geocoding runs before update so the new coordinates are saved by the same UPDATE.
			// The array is read as longitude at index 0 and latitude at index 1; a null result or
			// any exception leaves the previous coordinates.
			if (renewCoordinates) {
				try { // caclcul des coordonnées GPS
					String fullAddress = this.getAdresse() + " " + this.getCodePostal() + " " + this.getVille();
					float[] position = Fonctions.getCoordinates(fullAddress);

					if (position != null) {
						this.setLongitude(position[0]);
						this.setLatitude(position[1]);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					TimsLogger.error("#DCC.add# erreur getPosition");
				}
			}
			TimsLogger.debug("#Conducteur.compareAndUpdate# changes : " + tracer);
			// The Tracking row is inserted before update runs, so it is present even if the update
			// then returns false.
			new Tracking(
					0, ConnexionSettings.getInstance().getUserCle(),
					"t_conducteur", 2,
					new Date(), tracer
			).insert();
			// Once something has changed, the method returns update's result, which rewrites every
			// column from the in-memory fields.
			return this.update();
		} else {
			TimsLogger.debug("#Conducteur.compareAndUpdate# no changes");
			return true;
		}

	}

	/**
	 * Same compare, trace and update sequence, limited to the consumption target. Floats are
	 * compared exactly, so any difference in the stored float value counts as a change.
	 */
	public boolean compareAndUpdateConsumption(float target) {
		String tracer = LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n";

		if (target != this.targetConsumption) {
			tracer += LanguageTranslator.getString("consumption.target") + " : '" + this.targetConsumption + "' => '" + target + "'\n";
			this.setTargetConsumption(target);
		}

		if (!tracer.equals(LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n")) {
			new Tracking(
					0, ConnexionSettings.getInstance().getUserCle(),
					"t_conducteur", 2,
					new Date(), tracer
			).insert();
			return this.update();
		} else {
			TimsLogger.debug("#Conducteur.compareAndUpdate# no changes");
			return true;
		}
	}

	/**
	 * Compares the given value with dernierChangement and saves it through update. Because update
	 * rewrites the whole row, any other in-memory edits made earlier on this object are saved too.
	 */
	public boolean compareAndUpdateLastImport(String lastImport) {
		String tracer = LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n";

		if (Fonctions.fieldChange(this.dernierChangement, lastImport)) {
			tracer += LanguageTranslator.getString("generics.lastCardChange") + " : '" + this.dernierChangement + "' => '" + lastImport + "'\n";
			this.setDernierChangement(lastImport);
		}

		if (!tracer.equals(LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n")) {
			new Tracking(
					0, ConnexionSettings.getInstance().getUserCle(),
					"t_conducteur", 2,
					new Date(), tracer
			).insert();
			return this.update();
		} else {
			TimsLogger.debug("#Conducteur.compareAndUpdateLastImport# no changes");
			return true;
		}
	}

	/**
	 * Same sequence for the licence number alone; update writes every field, so earlier unsaved
	 * edits on this object are persisted along with it.
	 */
	public boolean updateLicense(String licenseNumber) {
		String tracer = LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n";

		if (Fonctions.fieldChange(this.numeroPermis, licenseNumber)) {
			tracer += LanguageTranslator.getString("driver.licence.number") + " '" + this.numeroPermis + "' => '" + licenseNumber + "'\n";
			this.setNumeroPermis(licenseNumber);
		}

		if (!tracer.equals(LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n")) {
			new Tracking(
					0, ConnexionSettings.getInstance().getUserCle(),
					"t_conducteur", 2,
					new Date(), tracer
			).insert();
			return this.update();
		} else {
			TimsLogger.debug("#Conducteur.compareAndUpdate# no changes");
			return true;
		}
	}

	/**
	 * Mise à jour des informations de carte du conducteur
	 *
	 * @param numeroCarte
	 * @param memberState
	 * @param replacement
	 * @param renewal
	 * @param ioCounter
	 * @param dateNaissance
	 * @param delivrance
	 * @param expiration
	 * @return true si la mise à jour a réussi ou s'il n'y a aucun changement
	 */
	public boolean updateCard(String numeroCarte, int memberState, int replacement, int renewal, int ioCounter, String dateNaissance, String delivrance, String expiration) {
		// Card-only subset of compareAndUpdate. The card number is the only directory-name part
		// that can change here, so only it sets fromRename.
		String fromRename = null;
		String tracer = LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n";

		if (Fonctions.fieldChange(this.numeroCarte, numeroCarte)) {
			tracer += LanguageTranslator.getString("generics.cardNumber") + " '" + this.numeroCarte + "' => '" + numeroCarte + "'\n";
			if (fromRename == null) {
				fromRename = this.getDataDirName();
			}
			this.setNumeroCarte(numeroCarte);
		}
		if (memberState != this.memberState) {
			tracer += LanguageTranslator.getString("generics.memberState") + " '" + this.memberState + "' => '" + memberState + "'\n";
			this.setMemberState(memberState);
		}
		if (replacement != this.replacement) {
			tracer += LanguageTranslator.getString("generics.replacement") + " '" + this.replacement + "' => '" + replacement + "'\n";
			this.setReplacement(replacement);
		}
		if (renewal != this.renewal) {
			tracer += LanguageTranslator.getString("generics.renewal") + " '" + this.renewal + "' => '" + renewal + "'\n";
			this.setRenewal(renewal);
		}
		if (ioCounter != this.ioCounter) {
			tracer += LanguageTranslator.getString("generics.ioCounter") + " '" + this.ioCounter + "' => '" + ioCounter + "'\n";
			this.setIoCounter(ioCounter);
		}
		// Same date normalization as compareAndUpdate; the normalized value, not the raw argument,
		// is what gets stored.
		if (!getDateFromSGBD(dateNaissance).equals(this.dateNaissance)) {
			tracer += LanguageTranslator.getString("user.birthday") + " '" + this.dateNaissance + "' => '" + getDateFromSGBD(dateNaissance) + "'\n";
			this.setDateNaissance(getDateFromSGBD(dateNaissance));
		}
		if (!getDateFromSGBD(delivrance).equals(this.dateDebutValiditeCarte)) {
			tracer += LanguageTranslator.getString("generics.delivery") + " '" + this.dateDebutValiditeCarte + "' => '" + getDateFromSGBD(delivrance) + "'\n";
			this.setDateDebutValiditeCarte(getDateFromSGBD(delivrance));
		}
		if (!getDateFromSGBD(expiration).equals(this.dateFinValiditeCarte)) {
			tracer += LanguageTranslator.getString("generics.expiry") + " '" + this.dateFinValiditeCarte + "' => '" + getDateFromSGBD(expiration) + "'\n";
			this.setDateFinValiditeCarte(getDateFromSGBD(expiration));
		}

		// Same change test as compareAndUpdate, by comparing tracer with a freshly rebuilt header;
		// with no change, nothing is moved, traced or written.
		if (!tracer.equals(LanguageTranslator.getString("generics.driver") + " n° " + this.cleConducteur + " (" + getNom() + " " + this.getPrenom() + ") \n")) {
			if (fromRename != null) {
				if (!FileManager.moveDirectory(fromRename, this.getDataDirName())) {
					TimsLogger.error("#Conducteur.compareAndUpdate# erreur renommage repertoire " + fromRename + " to " + this.getDataDirName());
				}
			}
			new Tracking(
					0, ConnexionSettings.getInstance().getUserCle(),
					"t_conducteur", 2,
					new Date(), tracer
			).insert();
			return this.update();
		} else {
			TimsLogger.debug("#Conducteur.compareAndUpdate# no changes");
			return true;
		}
	}

	/**
	 * Lecture du conducteur de la base de données à partir d'un numéro de carte
	 * et de l'état membre émetteur (-1 : tous)
	 *
	 * @param numeroCarte
	 * @param cardIssuingMemberState
	 * @param archive
	 * @return true si un conducteur a été chargé
	 */
	public boolean loadByCard(String numeroCarte, int cardIssuingMemberState, int archive) {
		// Matches the first 14 characters of numeroCarte as a LIKE prefix, so numeroCarte must
		// have at least 14 characters or substring throws. Cards that differ only after position
		// 14 match the same rows. cardIssuingMemberState -1 drops the member-state filter, and
		// archive -1 takes the archive value from MainFrameTransport.archivage instead of the
		// argument.
		TimsLogger.debug("#Conducteur.loadByCard()# load numeroCarte = " + numeroCarte + ", cardIssuingMemberState = " + cardIssuingMemberState);
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table + " WHERE NUM_CARTE_CHAUFFEUR LIKE ?"
                + (cardIssuingMemberState != -1 ? " AND MEMBER_STATE = "
                + cardIssuingMemberState : "") + " AND ARCHIVAGE=" + (archive == -1 ? MainFrameTransport.archivage : archive);
		// Only the card prefix is bound as a parameter; member state and archive are concatenated
		// into the text. If several rows match, the last one read wins.
		return this.loadWithParameters(sql, numeroCarte.substring(0, 14) + "%");
	}

	/**
	 * Lecture du conducteur de la base de données à partir d'un id
	 *
	 * @param driverId
	 * @return true si un conducteur a été chargé
	 */
	public boolean loadById(int driverId) {
		// No archive filter, so archived drivers load by key as well as active ones.
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table + " WHERE CLE_CHAUFFEUR="
                + driverId;
		return this.genericLoad(sql);

	}

	/**
	 * Lecture du conducteur de la base de données à partir d'un code matricule
	 *
	 * @param code
	 * @return true si un conducteur a été chargé
	 */
	public boolean loadByCode(String code) {
		// Restricted to the archive mode the UI currently shows, so an archived driver is not
		// found by code while active drivers are shown, and the reverse.
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table + " WHERE MATRICULE_CHAUFFEUR=?" + " AND ARCHIVAGE=" + (MainFrameTransport.archivage ? "1" : "0");
		// String.valueOf turns a null code into the text null rather than binding SQL NULL.
		return this.loadWithParameters(sql, String.valueOf(code));

	}

	/**
	 * mise à jour du conducteur avec les données passées en paramètres
	 *
	 * @return true
	 */
	public boolean genericLoad(ResultSet rs) throws SQLException {
		// Reads only the current row, so the caller positions the cursor. Every column read here
		// by name must appear in getAllFields, or the lookup throws SQLException. Date columns are
		// read as strings and normalized by getDateFromSGBD.
		this.cleConducteur = rs.getInt("CLE_CHAUFFEUR");
		this.externalId = rs.getInt("TRAGEO_ID");
		this.cleAgence = rs.getInt("CLE_AGENCE");
		this.nom = rs.getString("NOM_CONDUCTEUR");
		this.prenom = rs.getString("PRENOM_CONDUCTEUR");
		this.taux = rs.getFloat("TAUX_HORAIRE");
		this.dateNaissance = getDateFromSGBD(rs.getString("DATE_NAISSANCE"));
		this.lieuNaissance = rs.getString("LIEU_NAISSANCE");
		this.cleTypeContrat = rs.getInt("CLE_TYPE_PAYE");
		this.calendarId = rs.getInt("CALENDAR_ID");
		this.matricule = rs.getString("MATRICULE_CHAUFFEUR");
		this.key = rs.getString("DALLAS_KEY_ID");
		this.numeroCarte = rs.getString("NUM_CARTE_CHAUFFEUR");
		this.memberState = rs.getInt("MEMBER_STATE");
		this.replacement = rs.getInt("REPLACEMENT");
		this.renewal = rs.getInt("RENEWAL");
		this.numeroImport = rs.getString("NUM_IMPORT_CHAUFFEUR");
		this.adresse = rs.getString("ADRESSE");
		this.codePostal = rs.getString("CODE_POSTAL");
		this.ville = rs.getString("VILLE");
		this.tel1 = rs.getString("TEL1");
		this.tel2 = rs.getString("TEL2");
		this.tel3 = rs.getString("TEL3");
		this.email = rs.getString("EMAIL");
		this.dateEntree = getDateFromSGBD(rs.getString("DATE_ENTREE_SOCIETE"));
		this.dateVisite = getDateFromSGBD(rs.getString("DATE_DERNIERE_VISITE_MEDICALE"));
		this.cleTypeConducteur = rs.getInt("TYPE_CONDUCTEUR");
		this.numSecuriteSociale = rs.getString("NUM_SECURITE_SOCIALE");
		this.cleTypePersonnel = rs.getInt("CLE_TYPE_CHAUFFEUR");
		this.dateDebutValiditeCarte = getDateFromSGBD(rs.getString("DATE_DEBUT_VALIDITE_CARTE"));
		this.dateFinValiditeCarte = getDateFromSGBD(rs.getString("DATE_EXPIRATION_CARTE"));
		this.dateSortie = getDateFromSGBD(rs.getString("DATE_SORTIE"));
		this.dernierChangement = getDateFromSGBD(rs.getString("DATE_DERNIER_CHANGEMENT"));
		this.dernierTelechargement = getDateFromSGBD(rs.getString("DATE_DERNIER_TELECHARGEMENT"));
		this.dernierCalculBrut = getDateFromSGBD(rs.getString("DATE_CALCUL_BRUT"));
		this.dernierCalculModifie = getDateFromSGBD(rs.getString("DATE_CALCUL_MODIFIE"));
		this.ioCounter = rs.getInt("IO_COUNTER");
		// Integer flags written as 1 or 0 come back through getBoolean, which maps 0 to false and
		// 1 to true.
		this.nightWorker = rs.getBoolean("TRAVAIL_NUIT");
		this.fimoFco = getDateFromSGBD(rs.getString("FIMO_FCO"));
		this.quaCardNumber = rs.getString("QUALIFICATION_CARD_NUMBER");
		this.nightDay = rs.getInt("NIGHT_DAY");
		this.numeroPermis = rs.getString("NUMERO_PERMIS");
		this.dateVisitePermis = getDateFromSGBD(rs.getString("DATE_VISITE_PERMIS"));
		this.BDelivery = getDateFromSGBD(rs.getString("B_DELIVERY"));
		this.CDelivery = getDateFromSGBD(rs.getString("C_DELIVERY"));
		this.CEDelivery = getDateFromSGBD(rs.getString("CE_DELIVERY"));
		this.DDelivery = getDateFromSGBD(rs.getString("D_DELIVERY"));
		this.DEDelivery = getDateFromSGBD(rs.getString("DE_DELIVERY"));
		this.archive = rs.getInt("ARCHIVAGE");
		this.analyticCodeId = rs.getInt("ANALYTIC_CODE_ID");
		this.renewalPending = rs.getBoolean("RENEWAL_PENDING");
		this.targetConsumption = rs.getFloat("CONSUMPTION_TARGET");
		this.payPeriodType = rs.getInt("PAY_PERIOD_TYPE");
		this.expensesAllowance = rs.getBoolean("EXPENSES_ALLOWANCE");
		this.adr = getDateFromSGBD(rs.getString("ADR"));
		this.caces = getDateFromSGBD(rs.getString("CACES"));
		this.lastExport = getDateFromSGBD(rs.getString("LAST_EXPORT"));
		
		this.latitude = rs.getFloat("LATITUDE");
		this.longitude = rs.getFloat("LONGITUDE");
		return true;
	}

	/**
	 * mise à jour du conducteur avec les données de la requête passée en paramètres
	 *
	 * @return true si un conducteur a été chargé
	 */
	public boolean genericLoad(String sql) {
		// Runs the SQL through a plain Statement. When several rows match, each overwrites the
		// fields and the last one wins; retour stays false when no row comes back, which is how
		// callers detect a miss.
		boolean retour = false;
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = this.getConnection().createStatement();
			rs = statement.executeQuery(sql);

			while (rs.next()) {
				retour = this.genericLoad(rs);
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error(
					"genericLoad()#  sql = " + sql + " (" + ex.getMessage() + ")"
			);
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
		} // fin finally.
		return retour;
	}

	/**
	 * Binds each parameter as a string at positions 1 to n in the given order, so the count must
	 * equal the number of ? in sql. It keeps the same last-row-wins and false-on-no-row behaviour
	 * as genericLoad(String).
	 */
	private boolean loadWithParameters(String sql, String... parameters) {
		boolean retour = false;
		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			statement = this.getConnection().prepareStatement(sql);
			for (int i = 0; i < parameters.length; i++) {
				statement.setString(i + 1, parameters[i]);
			}
			rs = statement.executeQuery();
			while (rs.next()) {
				retour = this.genericLoad(rs);
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("genericLoad()#  sql = " + sql + " (" + ex.getMessage() + ")");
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
		return retour;
	}

	/**
	 * Lecture du conducteur de la base de données à partir d'un id externe
	 *
	 * @param externalId
	 * @return true si un conducteur a été chargé
	 */
	public boolean loadByExternalId(int externalId) {
		// externalId maps to TRAGEO_ID; there is no archive filter, and since unset ids are stored
		// as 0, loading by 0 picks whichever unset row comes last.
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table + " WHERE TRAGEO_ID=" + externalId;
		return this.genericLoad(sql);
	}

	/**
	 * Restricted to the current archive mode. String.valueOf sends the text null for a null key
	 * instead of SQL NULL.
	 */
	public boolean loadByKey(String key) {
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table + " WHERE DALLAS_KEY_ID=?" + " AND ARCHIVAGE=" + (MainFrameTransport.archivage ? "1" : "0");
		return this.loadWithParameters(sql, String.valueOf(key));
	}

	/**
	 * lecture du conducteur à partir du Nom et Prénom
	 *
	 * @param nom
	 * @param prenom
	 * @return true si un conducteur a été chargé
	 */
	public boolean loadByName(String nom, String prenom) {
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table + " WHERE NOM_CONDUCTEUR=? AND PRENOM_CONDUCTEUR LIKE ?";
		// The last name matches exactly, while only the first word of the first name is used as a
		// LIKE prefix: 'A B' becomes 'A%', which also matches 'Ann'. There is no archive filter,
		// and the last matching row read wins.
		return this.loadWithParameters(sql, nom, prenom.split(" ")[0] + "%");
	}

	/**
	 * Suppression du conducteur de la base de données
	 *
	 * @return true si la suppression a réussi
	 */
	public boolean delete() {
		// Deletes by key; with key 0 no row is removed, but the directory move, Tracking row and
		// event still follow and true is returned.
		boolean retour = false;
		String sql = "DELETE FROM " + Conducteur.table + " WHERE CLE_CHAUFFEUR=?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.cleConducteur, java.sql.Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// Renames the folder to its name without the trailing separator plus ' - DELETED'; the
			// result of the move is ignored.
			FileManager.moveDirectory(this.getDataDirName(), this.getDataDirName(false) + " - DELETED");
			// The Tracking detail comes from affiche() on the in-memory fields, which are still
			// intact after the row is gone.
			new Tracking(
					0, ConnexionSettings.getInstance().getUserCle(),
					"t_conducteur", 1,
					new Date(), this.affiche()
			).insert();
			BddTransport.getInstance().fireDBChanged(new BddEvent("t_conducteur", Constants.ACTION_TYPE.DELETE));
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
			}			
		} // fin finally
		return retour;
	}

	/**
	 * Returns the latest DATE_JOUR in t_jour for this driver. MAX always yields one row, and a
	 * NULL result, meaning the driver has no days, is replaced by today's date in yyyy-MM-dd.
	 */
	public String getLastWorkedDay() {
		ResultSet rs = null;
		String sql = "SELECT max(DATE_JOUR) as last FROM t_jour WHERE CLE_CHAUFFEUR=?";
		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.cleConducteur, java.sql.Types.INTEGER);
			rs = statement.executeQuery();
			while (rs.next()) {
				if (rs.getString("last") == null) {
					return ConversionTime.dateToString(new Date(), "yyyy-MM-dd");
				} else {
					return rs.getString("last");
				}
			}
			return ConversionTime.dateToString(new Date(), "yyyy-mm-dd");
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.error("#Conducteur.getLastWorkedDay()#  sql = " + sql);
		} finally {
			try {
				statement.close();
				rs.close();
			} catch (SQLException e) {
			}		
		} // fin finally.
		return ConversionTime.dateToString(new Date(), "yyyy-mm-dd");
	}

	/**
	 * One-line summary used as the Tracking detail by insert and delete: key, names, card number
	 * with replacement and renewal in brackets, and matricule, with fields separated by tabs and
	 * the line ending in CRLF.
	 */
	public String affiche() {
		String toReturn = "détail conducteur (cle = " + this.cleConducteur + ")" + "\t";
		toReturn += "nom : " + this.nom + " " + this.prenom + " \t";
		toReturn += "n° carte : " + this.numeroCarte + " (" + this.replacement + ", " + this.renewal + ") \t";
		toReturn += "matricule : " + this.matricule + " \r\n";
		return toReturn;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public int getCleAgence() {
		return cleAgence;
	}

	public void setCleAgence(int cleAgence) {
		this.cleAgence = cleAgence;
	}

	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int cleCalendrierInterv) {
		this.calendarId = cleCalendrierInterv;
	}

	public int getCleConducteur() {
		return cleConducteur;
	}

	public void setCleConducteur(int cleConducteur) {
		this.cleConducteur = cleConducteur;
	}

	public int getCleTypeConducteur() {
		return cleTypeConducteur;
	}

	public void setCleTypeConducteur(int cleTypeConducteur) {
		this.cleTypeConducteur = cleTypeConducteur;
	}

	public int getCleTypeContrat() {
		return cleTypeContrat;
	}

	public void setCleTypeContrat(int cleTypePaye) {
		this.cleTypeContrat = cleTypePaye;
	}

	public int getCleTypePersonnel() {
		return cleTypePersonnel;
	}

	public void setCleTypePersonnel(int cleTypePersonnel) {
		this.cleTypePersonnel = cleTypePersonnel;
	}

	public String getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(String codePostal) {
		this.codePostal = codePostal;
	}

	public String getDateDebutValiditeCarte() {
		return dateDebutValiditeCarte;
	}

	public void setDateDebutValiditeCarte(String dateDebutValiditeCarte) {
		this.dateDebutValiditeCarte = dateDebutValiditeCarte;
	}

	public String getDateEntree() {
		return dateEntree;
	}

	public void setDateEntree(String dateEntree) {
		this.dateEntree = dateEntree;
	}

	public String getDateFinValiditeCarte() {
		return dateFinValiditeCarte;
	}

	public void setDateFinValiditeCarte(String dateFinValiditeCarte) {
		this.dateFinValiditeCarte = dateFinValiditeCarte;
	}

	public String getDateNaissance() {
		return dateNaissance;
	}

	public void setDateNaissance(String dateNaissance) {
		this.dateNaissance = dateNaissance;
	}

	public String getDateSortie() {
		return dateSortie;
	}

	public void setDateSortie(String dateSortie) {
		this.dateSortie = dateSortie;
	}

	public String getDateVisite() {
		return this.dateVisite;
	}

	public void setDateVisite(String dateVisite) {
		this.dateVisite = dateVisite;
	}

	public String getDernierCalculBrut() {
		return this.dernierCalculBrut;
	}

	public void setDernierCalculBrut(String dernierCalculBrut) {
		this.dernierCalculBrut = dernierCalculBrut;
	}

	public String getDernierCalculModifie() {
		return this.dernierCalculModifie;
	}

	public void setDernierCalculModifie(String dernierCalculModifie) {
		this.dernierCalculModifie = dernierCalculModifie;
	}

	public String getDernierChangement() {
		return this.dernierChangement;
	}

	public void setDernierChangement(String dernierChangement) {
		this.dernierChangement = dernierChangement;
	}

	public int getIoCounter() {
		return ioCounter;
	}

	public void setIoCounter(int ioCounter) {
		this.ioCounter = ioCounter;
	}

	public String getMatricule() {
		return matricule;
	}

	public void setMatricule(String matricule) {
		this.matricule = matricule;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getNumeroCarte() {
		return numeroCarte;
	}

	public void setNumeroCarte(String numeroCarte) {
		this.numeroCarte = numeroCarte;
	}

	public int getMemberState() {
		return memberState;
	}

	public void setMemberState(int memberState) {
		this.memberState = memberState;
	}

	public int getReplacement() {
		return this.replacement;
	}

	public void setReplacement(int replacement) {
		this.replacement = replacement;
	}

	public int getRenewal() {
		return this.renewal;
	}

	public void setRenewal(int renewal) {
		this.renewal = renewal;
	}

	public String getNumeroImport() {
		return this.numeroImport;
	}

	public void setNumeroImport(String numeroImport) {
		this.numeroImport = numeroImport;
	}

	public String getNumSecuriteSociale() {
		return this.numSecuriteSociale;
	}

	public void setNumSecuriteSociale(String numSecuriteSociale) {
		this.numSecuriteSociale = numSecuriteSociale;
	}

	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public int getPrime() {
		return prime;
	}

	public void setPrime(int prime) {
		this.prime = prime;
	}

	public float getTaux() {
		return this.taux;
	}

	/**
	 * int overload: the value widens to float, so no fraction can be set this way; setTaux(float)
	 * further down keeps fractions.
	 */
	public void setTaux(int taux) {
		this.taux = taux;
	}

	public String getTel1() {
		return this.tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTel2() {
		return this.tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getDernierTelechargement() {
		return dernierTelechargement;
	}

	public void setDernierTelechargement(String dernierTelechargement) {
		this.dernierTelechargement = dernierTelechargement;
	}

	public boolean isNightWorker() {
		return nightWorker;
	}

	public void setNightWorker(boolean nightWorker) {
		this.nightWorker = nightWorker;
	}

	/**
	 * Float overload used by compareAndUpdate, which passes the float rate straight through.
	 */
	public void setTaux(float taux) {
		this.taux = taux;
	}

	public String getFimoFco() {
		return fimoFco;
	}

	public void setFimoFco(String fimo) {
		this.fimoFco = fimo;
	}

	public String getQuaCardNumber() {
		return quaCardNumber;
	}

	public void setQuaCardNumber(String quaCardNumber) {
		this.quaCardNumber = quaCardNumber;
	}

	public int getArchive() {
		return archive;
	}

	public void setArchive(int archive) {
		this.archive = archive;
	}

	public int getDaySinceLastDownload() {
		return daySinceLastDownload;
	}

	public void setDaySinceLastDownload(int daySinceLastDownload) {
		this.daySinceLastDownload = daySinceLastDownload;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getNightDay() {
		return nightDay;
	}

	public void setNightDay(int nightDay) {
		this.nightDay = nightDay;
	}

	public String getNumeroPermis() {
		return numeroPermis;
	}

	public void setNumeroPermis(String numeroPermis) {
		this.numeroPermis = numeroPermis;
	}

	public String getDateVisitePermis() {
		return dateVisitePermis;
	}

	public void setDateVisitePermis(String dateVisitePermis) {
		this.dateVisitePermis = dateVisitePermis;
	}

	public String getBDelivery() {
		return BDelivery;
	}

	public void setBDelivery(String bDelivery) {
		BDelivery = bDelivery;
	}

	public String getCDelivery() {
		return CDelivery;
	}

	public void setCDelivery(String cDelivery) {
		CDelivery = cDelivery;
	}

	public String getCEDelivery() {
		return CEDelivery;
	}

	public void setCEDelivery(String cEDelivery) {
		CEDelivery = cEDelivery;
	}

	public String getDDelivery() {
		return DDelivery;
	}

	public void setDDelivery(String dDelivery) {
		DDelivery = dDelivery;
	}

	public String getDEDelivery() {
		return DEDelivery;
	}

	public void setDEDelivery(String dEDelivery) {
		DEDelivery = dEDelivery;
	}

	public String getAdr() {
		return adr;
	}

	public void setAdr(String adr) {
		this.adr = adr;
	}

	public String getCaces() {
		return caces;
	}

	public void setCaces(String caces) {
		this.caces = caces;
	}

	public String getLastExport() {
		return lastExport;
	}

	public void setLastExport(String lastExport) {
		this.lastExport = lastExport;
	}

	public int getExternalId() {
		return externalId;
	}

	public void setExternalId(int externalId) {
		this.externalId = externalId;
	}

	public int getAnalyticCodeId() {
		return analyticCodeId;
	}

	public void setAnalyticCodeId(int analyticCodeId) {
		this.analyticCodeId = analyticCodeId;
	}

	public boolean isRenewalPending() {
		return renewalPending;
	}

	public void setRenewalPending(boolean renewalPending) {
		this.renewalPending = renewalPending;
	}

	public float getTargetConsumption() {
		return targetConsumption;
	}

	public void setTargetConsumption(float targetConsumption) {
		this.targetConsumption = targetConsumption;
	}

	public int getPayPeriodType() {
		return payPeriodType;
	}

	public void setPayPeriodType(int payPeriodType) {
		this.payPeriodType = payPeriodType;
	}

	public boolean isExpensesAllowance() {
		return expensesAllowance;
	}

	public void setExpensesAllowance(boolean expensesAllowance) {
		this.expensesAllowance = expensesAllowance;
	}

	public String getLieuNaissance() {
		return lieuNaissance;
	}

	public void setLieuNaissance(String lieuNaissance) {
		this.lieuNaissance = lieuNaissance;
	}

	public String getTel3() {
		return tel3;
	}

	public void setTel3(String tel3) {
		this.tel3 = tel3;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Name with its trailing separator, used by insert, by the directory moves in the compare
	 * methods and as the source name in delete.
	 */
	public String getDataDirName() {
		return getDataDirName(true);
	}

	/**
	 * The separator is / when the URL system property is set, and a backslash otherwise. The path
	 * is company database name, then agency, then "name firstname - key", then the first 16
	 * characters of the card number when one is set. A shorter card number is used whole.
	 */
	public String getDataDirName(boolean withLastSeparator) {
		String separator = "/";
		if (System.getProperty("URL") == null) {
			separator = "\\";
		}
		// Example with the backslash separator: base B, agency 3, names N and P, key 42 and a
		// 19-character card give B\3\N P - 42 - followed by the first 16 card characters and a
		// final backslash; an empty card drops the ' - card' part. Because agency, names, key and
		// card all appear in it, changing any of them means moving the directory.
		return BddTransport.getInstance().getCompany().getNomBase() + separator + this.cleAgence + separator
                + this.nom + " " + this.prenom + " - " + this.cleConducteur
                + (this.numeroCarte != null && !this.numeroCarte.equals("") ? " - " + this.numeroCarte.substring(0, Math.min(16, this.numeroCarte.length())) : "")
                + (withLastSeparator ? separator : "");
	}


	/**
	 * Serializes the fields into a temporary buffer, writes a header and then that buffer to out,
	 * and returns the buffer bytes without the header. Any exception is logged and null is
	 * returned.
	 */
	public byte[] write(OutputStream out) {
		affiche();
		ByteArrayOutputStream tmp = null;
		try {
			tmp = new ByteArrayOutputStream();
    		// nom, prenom and matricule are written without a null check, so all three must be
    		// set. Each string is a one-byte length followed by its platform-encoded bytes, so
    		// lengths must stay within 0 to 255 to read back correctly.
    		tmp.write((byte) this.nom.length());
    		tmp.write(this.nom.getBytes());
    		tmp.write((byte) this.prenom.length());
    		tmp.write(this.prenom.getBytes());
    		tmp.write((byte) this.matricule.length());
    		tmp.write(this.matricule.getBytes());
    		// Dates carry no length byte; read takes exactly 10 characters for each date and 21
    		// for each timestamp, so the converters must produce those widths.
    		tmp.write(this.getDateToSGBD(this.dateNaissance).getBytes());
    		if(this.numeroImport!=null){
    			tmp.write((byte) this.numeroImport.length());
    			tmp.write(this.numeroImport.getBytes());
    		}else{
    			// A null optional string is written as length 0, and read turns it into an empty
    			// string, not null.
    			tmp.write(0);
    		}
    		if(this.numeroCarte!=null){
    			tmp.write((byte) this.numeroCarte.length());
    			tmp.write(this.numeroCarte.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		if(this.adresse!=null){
    			tmp.write((byte) this.adresse.length());
    			tmp.write(this.adresse.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		if(this.codePostal!=null){
    			tmp.write((byte) this.codePostal.length());
    			tmp.write(this.codePostal.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		if(this.ville!=null){
    			tmp.write((byte) this.ville.length());
    			tmp.write(this.ville.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		if(this.tel1!=null){
    			tmp.write((byte) this.tel1.length());
    			tmp.write(this.tel1.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		if(this.tel2!=null){
    			tmp.write((byte) this.tel2.length());
    			tmp.write(this.tel2.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		tmp.write(this.getDateToSGBD(this.dateEntree).getBytes());
    		tmp.write(this.getDateToSGBD(this.dateSortie).getBytes());
    		tmp.write(this.getDateToSGBD(this.dateVisite).getBytes());
    		tmp.write(this.getDateToSGBD(this.dateDebutValiditeCarte).getBytes());
    		tmp.write(this.getDateToSGBD(this.dateFinValiditeCarte).getBytes());
    		if(this.numSecuriteSociale!=null){
    			tmp.write((byte) this.numSecuriteSociale.length());
    			tmp.write(this.numSecuriteSociale.getBytes());
    		}else{
    			tmp.write(0);
    		}
    		tmp.write(this.getDateToSGBD(this.dernierCalculBrut).getBytes());
    		tmp.write(this.getDateToSGBD(this.dernierCalculModifie).getBytes());
    		tmp.write(this.getTimestampToSGBD(this.dernierChangement).getBytes());
    		tmp.write(this.getTimestampToSGBD(this.dernierTelechargement).getBytes());
    		// Only the low 8 bits of ioCounter are kept.
    		tmp.write((byte) this.ioCounter);
    		// Header: marker 101, then tmp.size()/255+1, then the low byte of the size. For a
    		// 120-byte buffer that is 101, 1, 120; read uses the middle byte as the number of size
    		// bytes to step over.
    		out.write(Conducteur.OFFSET);
    		out.write((byte)((tmp.size()/255)+1));
    		out.write((byte)(tmp.size()));
    		tmp.writeTo(out);
    		return tmp.toByteArray();
    	} catch (Exception ex) {
    		TimsLogger.error("#Conducteur.write()# "+ex.getMessage());
    	}
    	return null;
	}

	/**
	 * Parses the format produced by write, starting at offset: it checks the marker, steps over
	 * the size header, then reads the fields in exactly the order write emits them. Strings are
	 * cut from the whole array decoded as one String, so offsets count characters and assume one
	 * character per byte.
	 */
	public void read(byte[] obj, int offset) {
		if(obj[offset]!=Conducteur.OFFSET){
			TimsLogger.error("Conducteur.read()# erreur offset"+offset);
			return;
		}else{
			offset++;
		}
    	int length;
    	
    	// The count byte gives the number of size bytes that follow; offset moves past them before
    	// the first string length.
    	length = obj[offset];
    	offset++;
    	Fonctions.bytesToInt(obj, offset, length);
    	offset += length;

    	length = obj[offset];
    	offset ++;
    	this.nom = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	// Length bytes are read as unsigned: a stored byte of -56 becomes 200, so lengths from 128
    	// to 255 read correctly.
    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.prenom = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.matricule = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	// Ten characters per date, matching the width write emits, then normalized with
    	// getDateFromSGBD like a loaded value.
    	this.dateNaissance = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.numeroImport = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.numeroCarte = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.adresse = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.codePostal = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
    	this.ville = (new String(obj)).substring(offset, offset+length);
    	offset += length;

    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
		this.tel1 = (new String(obj)).substring(offset, offset+length);
		offset += length;
		
    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
		this.tel2 = (new String(obj)).substring(offset, offset+length);
		offset += length;
		
		this.dateEntree = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		this.dateSortie = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		this.dateVisite = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		this.dateDebutValiditeCarte = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		this.dateFinValiditeCarte = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		
    	length = (obj[offset]<0)?obj[offset]+256:obj[offset];
    	offset ++;
		this.numSecuriteSociale = (new String(obj)).substring(offset, offset+length);
		offset += length;

		this.dernierCalculBrut = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		this.dernierCalculModifie = getDateFromSGBD((new String(obj)).substring(offset, offset+10));
    	offset += 10;
		// Timestamps take 21 characters each and are normalized with getDateFromSGBD, the same as
		// dates.
		this.dernierChangement = getDateFromSGBD((new String(obj)).substring(offset, offset+21));
    	offset += 21;
		this.dernierTelechargement = getDateFromSGBD((new String(obj)).substring(offset, offset+21));
    	offset += 21;
    	// The final byte is cast as signed, so this is the last field of the layout and nothing
    	// after it is read.
    	this.ioCounter = (int)(obj[offset]);
		this.affiche();
	}
	
	/**
	 * Column list shared by every full load. Date columns are wrapped by
	 * BddTransport.getDateSGBDRToString, with true for the two timestamp columns and the table
	 * name passed for the last seven. Every column genericLoad(ResultSet) reads by name must be
	 * listed here.
	 */
	private static String getAllFields(){
		return "CLE_CHAUFFEUR, CLE_AGENCE, TAUX_HORAIRE, CLE_TYPE_PAYE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, " +
                "MATRICULE_CHAUFFEUR, NUM_CARTE_CHAUFFEUR, MEMBER_STATE, REPLACEMENT, RENEWAL, " +
                "NUM_IMPORT_CHAUFFEUR, ADRESSE, CODE_POSTAL, VILLE, LATITUDE, LONGITUDE, TEL1, TEL2, TEL3, EMAIL, "+
                "LIEU_NAISSANCE, TYPE_CONDUCTEUR, NUM_SECURITE_SOCIALE, CLE_TYPE_CHAUFFEUR, CALENDAR_ID, LOGO, " +
                "ARCHIVAGE, "+
                BddTransport.getDateSGBDRToString("DATE_ENTREE_SOCIETE", false, "")   + ", " +
                BddTransport.getDateSGBDRToString("DATE_SORTIE", false, "")           + ", " +
                BddTransport.getDateSGBDRToString("DATE_EXPIRATION_CARTE", false, "") + ", "+
                BddTransport.getDateSGBDRToString("DATE_DEBUT_VALIDITE_CARTE", false, "") + ", " +
                BddTransport.getDateSGBDRToString("DATE_CALCUL_BRUT", false, "")      + ", " +
                BddTransport.getDateSGBDRToString("DATE_CALCUL_MODIFIE", false, "")   + ", " +
                BddTransport.getDateSGBDRToString("DATE_NAISSANCE", false, "")        + ", " +
                BddTransport.getDateSGBDRToString("DATE_DERNIERE_VISITE_MEDICALE", false, "") + ", " +
        		BddTransport.getDateSGBDRToString("ADR", false, "")                   + ", " +
        		BddTransport.getDateSGBDRToString("CACES", false, "")                 + ", " +
        		BddTransport.getDateSGBDRToString("LAST_EXPORT", false, "")           + ", " +
    			BddTransport.getDateSGBDRToString("DATE_DERNIER_CHANGEMENT", true, "")+ ", " +
    			BddTransport.getDateSGBDRToString("DATE_DERNIER_TELECHARGEMENT", true, "") + ", " +
    			BddTransport.getDateSGBDRToString("FIMO_FCO", false, Conducteur.table)+", "+
    			BddTransport.getDateSGBDRToString("DATE_VISITE_PERMIS", false, Conducteur.table)+", "+
    			BddTransport.getDateSGBDRToString("B_DELIVERY", false, Conducteur.table)+", "+
    			BddTransport.getDateSGBDRToString("C_DELIVERY", false, Conducteur.table)+", "+
    			BddTransport.getDateSGBDRToString("CE_DELIVERY", false, Conducteur.table)+", "+
    			BddTransport.getDateSGBDRToString("D_DELIVERY", false, Conducteur.table)+", "+
    			BddTransport.getDateSGBDRToString("DE_DELIVERY", false, Conducteur.table)+", "+
    			"IO_COUNTER, TRAVAIL_NUIT, QUALIFICATION_CARD_NUMBER, DALLAS_KEY_ID, " +
                "NIGHT_DAY, NUMERO_PERMIS, TRAGEO_ID, ANALYTIC_CODE_ID, RENEWAL_PENDING, " +
                "CONSUMPTION_TARGET, PAY_PERIOD_TYPE, EXPENSES_ALLOWANCE";

	}



	/**
	 * chargement de la liste des conducteurs (archivés ou non selon le mode d'affichage)
	 *
	 * @return la liste des conducteurs
	 */
	public static Vector<Conducteur> loadList(Integer... integer) {
		// Delegates with no filter; calling it with no agency arguments is what refreshes the
		// fullList cache.
		return loadList(null, integer) ;
	}

	public static Vector<Conducteur> loadList(String filter, Integer... agencyId) {
		Vector<Conducteur> result = new Vector<Conducteur>() ;
		String sql = "SELECT " + Conducteur.getAllFields() + " FROM " + Conducteur.table ;
		try {
			// The restriction is built as a run of ' AND x' clauses, and substring(5) later
			// removes the leading ' AND ', which is 5 characters. The archive clause always comes
			// first, so a WHERE is always emitted.
			String restriction = " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
			String agencies = "" ;
			String userRestrict = null;
			// une première agence à zéro signifie toutes les agences
			if(agencyId.length != 0 && agencyId[0] != 0){
	    		// Zeros after the first argument are skipped: {2, 0, 5} builds ',2,5' and then
	    		// CLE_AGENCE IN (2,5), while {0, 2} adds no agency clause at all.
	    		for(int cle : agencyId){
	    			if (cle != 0) agencies += "," + cle ;
	    		}
	    	}
    		if(!agencies.equals("")) {
            	restriction += " AND CLE_AGENCE IN (" + agencies.substring(1) + ")" ;
    		}
			if(filter != null) {
				// Oracle compares names case-insensitively through UPPER; on mysql the column
				// collation decides. Matricule and card number are matched as given on both.
				if (System.getProperty("SGBDR","mysql").equals("oracle")) { // version oracle
					restriction += " AND (UPPER(NOM_CONDUCTEUR) LIKE UPPER(?)"
		        			+ " OR UPPER(PRENOM_CONDUCTEUR) LIKE UPPER(?)"
		        			+ " OR MATRICULE_CHAUFFEUR LIKE ?"
		        			+ " OR NUM_CARTE_CHAUFFEUR LIKE ?)" ;
		        } else { // version mysql
					restriction += " AND (NOM_CONDUCTEUR LIKE ?"
		        			+ " OR PRENOM_CONDUCTEUR LIKE ?"
		        			+ " OR MATRICULE_CHAUFFEUR LIKE ?"
		        			+ " OR NUM_CARTE_CHAUFFEUR LIKE ?)" ;
		        }
			}
			// The extra user clause from BddTransport.addRestriction is appended only when it is
			// non-empty.
			userRestrict = BddTransport.addRestriction(Conducteur.table, Conducteur.table);
			if(userRestrict != "") {
				restriction += " AND "+userRestrict;
    		}
    		if(!restriction.equals("")) sql += " WHERE " + restriction.substring(5) ;
    		sql += " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, CLE_CHAUFFEUR" ;
			Transport.ps.startOperation();
			PreparedStatement stm = getConnection().prepareStatement(sql);
			if(filter != null) {
				// The same %filter% pattern fills all four placeholders, so a filter matches
				// anywhere in any of the four columns, and % or _ typed in the filter act as LIKE
				// wildcards.
				String pattern = "%" + filter + "%";
				for(int i = 1; i <= 4; i++) stm.setString(i, pattern);
			}
    		ResultSet rs = stm.executeQuery();
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Conducteur.loadList",
					"#Conducteur.loadList# %s " + sql, 1);
    		// Each row becomes a new driver through genericLoad(ResultSet), in name, first name
    		// and key order.
    		while(rs.next()) {
    			Conducteur tmp = new Conducteur() ;
    			tmp.genericLoad(rs) ;
    			result.add(tmp) ;
    		}
    		rs.close() ;
    		stm.close() ;
        } catch (CommunicationsException ex) {
			ex.printStackTrace();
    		BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			// On any error the message and SQL are logged and the rows added so far are returned.
			TimsLogger.error("loadList()# ex " + ex.getMessage() + ", sql = " + sql);
		}
		// on ne sauvegarde que la liste complète (pas quand elle est filtrée....  )
		if(agencyId.length == 0 && filter == null) Conducteur.fullList = result ;
		// fullList was replaced above only for a call with neither filter nor agency arguments.
		// Passing an explicit agency 0 yields the same rows but leaves the cache untouched.
		return result ;
	}

	/**
	 * chargement de la liste des conducteurs, archivés compris
	 *
	 * @return la liste des conducteurs
	 */
	public static Vector<Conducteur> loadListWithArchive(Integer... agencyId) {
		// Lists archived and active drivers together, because this variant adds no ARCHIVAGE
		// clause.
		return loadListWithArchive(null, agencyId);
	}

	public static Vector<Conducteur> loadListWithArchive(String filter, Integer... agencyId)
	{
		Vector<Conducteur> result = new Vector<Conducteur>() ;
		String sql = "SELECT "+Conducteur.getAllFields()+" FROM "+Conducteur.table;
		try {
			// restriction starts empty here, so without agencies, filter or user restriction the
			// query gets no WHERE at all.
			String restriction = "", userRestrict = "", agencies = "";
    		if(agencyId.length != 0 && agencyId[0] != 0){
    			for(int cle : agencyId){
    				if (cle != 0) agencies += "," + cle ;
    			}
    		}
    		if(!agencies.equals("")) {
        		restriction += " AND CLE_AGENCE IN (" + agencies.substring(1) + ")" ;
            }
    		if(filter != null) {
                if (System.getProperty("SGBDR", "mysql").equals("oracle")) { // version oracle
                    restriction += " AND (UPPER(NOM_CONDUCTEUR) LIKE UPPER(?)"
                            + " OR UPPER(PRENOM_CONDUCTEUR) LIKE UPPER(?)"
                            + " OR MATRICULE_CHAUFFEUR LIKE ?"
                            + " OR NUM_CARTE_CHAUFFEUR LIKE ?)";
                } else { // version mysql
                    restriction += " AND (NOM_CONDUCTEUR LIKE ?"
                            + " OR PRENOM_CONDUCTEUR LIKE ?"
                            + " OR MATRICULE_CHAUFFEUR LIKE ?"
                            + " OR NUM_CARTE_CHAUFFEUR LIKE ?)";
                }
            }
    		userRestrict = BddTransport.addRestriction(Conducteur.table, Conducteur.table);
    		if(userRestrict != "") restriction += " AND "+userRestrict;
    		if(!restriction.equals("")) sql += " WHERE "+restriction.substring(5);
    		sql += " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, CLE_CHAUFFEUR";
			Transport.ps.startOperation();
			PreparedStatement stm = getConnection().prepareStatement(sql);
			if(filter != null) {
				String pattern = "%" + filter + "%";
				for(int i = 1; i <= 4; i++) stm.setString(i, pattern);
			}
    		ResultSet rs = stm.executeQuery();
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Conducteur.loadList",
					"#Conducteur.loadList# %s " + sql, 1);
    		while(rs.next()) {
    			Conducteur tmp = new Conducteur();
    			tmp.genericLoad(rs);
    			result.add(tmp);
    		}
    		rs.close();
    		stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
            // Errors are logged with the SQL and the partial list is returned; this variant never
            // updates fullList.
            TimsLogger.error("#Conducteur.loadList()# sql = "+sql);
		}
		return result;
	}

    /**
     * Imposer une liste de conducteur à la main
     * @param fullList
     */
    public static void setList(Vector<Conducteur> fullList) {
        // Replaces the cache used by getList and by the getDriver lookups when they receive a null
        // list.
        Conducteur.fullList = fullList;
    }

	/**
	 * renvoi la liste des conducteurs de la base de données (mémorisée dans une case statique)
	 *
	 * @return result la liste de tous les conducteurs
	 */
	public static Vector<Conducteur> getList() {
		// The first call loads the unfiltered list. Later calls return the same Vector until
		// setList or an unfiltered loadList replaces it, so database changes made in between are
		// not seen.
		if (Conducteur.fullList==null) Conducteur.fullList = Conducteur.loadList();
		return Conducteur.fullList;
	}

    /**
     * renvoi le conducteur dans la liste à partir d'un id
     *
     * @param driverId
     *
     * @return result le conducteur trouvé
     */
    public static Conducteur getDriver(Vector<Conducteur> driverList, int driverId) throws DriverNotFoundException {
       // A null list means the cached list. A linear scan returns the first driver with the key,
       // and throws DriverNotFoundException when none has it.
       if(driverList==null) driverList = Conducteur.getList();
       for(Conducteur tmp : driverList) {
           if(tmp.getCleConducteur()==driverId) {
               return tmp;
           }
       }
       throw new DriverNotFoundException();
    }
    
    /**
     * Drivers without an external id hold 0, so looking up 0 returns the first such driver in the
     * list.
     */
    public static Conducteur getDriverByExternalId(Vector<Conducteur> driverList, int externalId) throws DriverNotFoundException {
        if(driverList==null) driverList = Conducteur.getList();
        for(Conducteur tmp : driverList) {
            if(tmp.getExternalId() == externalId) {
                return tmp;
            }
        }
        throw new DriverNotFoundException();
    }
    
    /**
     * Drivers with a null key are skipped, and a null key argument matches nobody, so it always
     * throws.
     */
    public static Conducteur getDriverByKey(Vector<Conducteur> driverList, String key) throws DriverNotFoundException {
        if(driverList==null) driverList = Conducteur.getList();
        for(Conducteur tmp : driverList) {
            if(tmp.getKey() != null &&  tmp.getKey().equals(key)) {
                return tmp;
            }
        }
        throw new DriverNotFoundException();
    }

    /**
     * Récupérer le conducteur par les 14 premiers caractères de son numéro de carte
     * et son état membre (-1 : tous)
     * @param driverList
     * @param cardNumber
     * @param memberState
     * @return le conducteur trouvé
     * @throws DriverNotFoundException
     * @throws Exception
     */
    public static Conducteur getDriver(Vector<Conducteur> driverList,
			String cardNumber, int memberState) throws DriverNotFoundException,
			Exception {
		// Compares 14-character prefixes: stored numbers shorter than 14 are skipped, and
		// cardNumber needs at least 14 characters or substring throws. memberState -1 accepts any
		// state, and the first match in list order wins.
		if (driverList == null)
			driverList = Conducteur.getList();

		for (Conducteur tmp : driverList) {
			if (tmp.getNumeroCarte() != null && tmp.getNumeroCarte().length() >= 14
					&& tmp.getNumeroCarte().substring(0, 14).equals(cardNumber.substring(0, 14))
					&& (memberState == -1 || memberState == tmp.getMemberState())) {
				return tmp;
			}
		}
		throw new DriverNotFoundException();
	}

    /**
     * Exact matricule match in list order. A null registrationNumber throws NullPointerException
     * at equals rather than DriverNotFoundException.
     */
    public static Conducteur getDriver(Vector<Conducteur> driverList,
                                       String registrationNumber) throws DriverNotFoundException,
            Exception {
        if (driverList == null)
            driverList = Conducteur.getList();
        for (Conducteur tmp : driverList) {
            if (registrationNumber.equals(tmp.getMatricule())) {
                return tmp;
            }
        }
        throw new DriverNotFoundException();
    }
    
    /**
     * Lists active drivers whose card expiry minus today, as computed by BddTransport.getDateDiff,
     * is below the card_expiration_warning value from the configuration table of the default base.
     * Each result holds only key, names, expiry string and renewal flag.
     */
    public static Vector<Conducteur> getExpiredCard() {
        Vector<Conducteur> liste = new Vector<Conducteur>();
        
        String sql = "SELECT CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, RENEWAL_PENDING, "
                + "DATE_EXPIRATION_CARTE FROM t_conducteur WHERE "+BddTransport.getDateDiff("DATE_EXPIRATION_CARTE", BddTransport.getCurrentDate())
                + " < (SELECT eval FROM "+BddTransport.getBaseDefault(true)+"configuration WHERE value = 'card_expiration_warning') "
                + "AND ARCHIVAGE = 0";
        
        String restriction = BddTransport.addRestriction(Conducteur.table, Conducteur.table);
        // The user clause from addRestriction is appended only when it is non-empty.
        if (restriction != "") {
            sql += " AND " + restriction;
        }
        
        sql += " ORDER BY NOM_CONDUCTEUR";
        
        ResultSet rs = null;
        try {
        	Transport.ps.startOperation();
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête conducteur",
                    "#conducteur.getExpiredCard() => %s# sql = "+sql, 1);
            
            while (rs.next()) {
                // The epoch date string marks an unset expiry, so such drivers are left out of the
                // warning list.
                if(!rs.getString("DATE_EXPIRATION_CARTE").equals("1970-01-01")) {
                    Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR")) ;
                    toAdd.setDateFinValiditeCarte(rs.getString("DATE_EXPIRATION_CARTE"));
                    toAdd.setRenewalPending(rs.getBoolean("RENEWAL_PENDING"));
                    liste.add(toAdd);
                }
            }
            
            rs.close();
            stm.close();
            
            return liste;
        } catch(Exception ex) {
            TimsLogger.error("#Conducteur.getExpiredCard()# sql = "+sql);
        }
        
        return liste;
    }

    /**
     * Same steps as getExpiredCard, applied to FIMO_FCO with fimo_expiration_warning as the
     * threshold; each result holds only key, names and the FIMO_FCO string.
     */
    public static Vector<Conducteur> getExpiredFimoFco() {
        Vector<Conducteur> liste = new Vector<Conducteur>();

        // This query reads the FIMO_FCO column, and it quotes the configuration key with double
        // quotes.
        String sql = "SELECT CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, FIMO_FCO FROM t_conducteur WHERE "+
                BddTransport.getDateDiff("FIMO_FCO", BddTransport.getCurrentDate())+
                " < (SELECT eval FROM "+BddTransport.getBaseDefault(true)+"configuration WHERE value = \"fimo_expiration_warning\") " +
                "AND ARCHIVAGE = 0";
        String restriction = BddTransport.addRestriction(Conducteur.table, Conducteur.table);
        if(restriction != "") sql += " AND "+restriction;

        sql += " ORDER BY NOM_CONDUCTEUR";

	    ResultSet rs = null;
		try {
			Transport.ps.startOperation();
			Statement stm = getConnection().createStatement();
	        rs = stm.executeQuery(sql);
			Transport.ps.endOperation(PerformanceScanner.PROCESS,
					"Requête conducteur",
					"#conducteur.getExpiredFimoFco() => %s# sql = " + sql, 1);
	        while(rs.next()) {
	        	// Values equal to the epoch date string mean unset and are skipped.
	        	if(!rs.getString("FIMO_FCO").equals("1970-01-01")) {
		        	Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR")) ;
		        	toAdd.setFimoFco(rs.getString("FIMO_FCO"));
		        	liste.add(toAdd);
	        	}
	        }
	        rs.close();
	        stm.close();
	        return liste;
		} catch(Exception ex) {				
	        TimsLogger.error("#Conducteur.getExpiredFimo()# sql = "+sql);
		}
		return liste;
	}


    /**
     * Returns drivers of the current archive mode whose last download is strictly before the given
     * date, converted by getDateStringToSGBDR, ordered by agency and then name. Rows with a NULL
     * download date are left out because the comparison is not true for NULL. Each result carries
     * key, names, agency and the download string.
     */
    public static Vector<Conducteur> getDownloadBefore(String date) {
		Vector<Conducteur> result = new Vector<Conducteur>() ;
		String sql = "";
		try {
			sql = "SELECT CLE_AGENCE, CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, "
					+ BddTransport.getDateSGBDRToString("DATE_DERNIER_TELECHARGEMENT",
							false, "")
					+ " FROM "
					+ Conducteur.table
					+ " WHERE DATE_DERNIER_TELECHARGEMENT < "
					+ BddTransport.getDateStringToSGBDR(date, false) + " AND ARCHIVAGE = "
					+ (MainFrameTransport.archivage ? "1" : "0");
			String restriction = BddTransport.addRestriction(Conducteur.table, Conducteur.table);
			if(restriction != "")
			   sql += " AND "+restriction;

			sql += " ORDER BY CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
			Statement stm = getConnection().createStatement();
    		ResultSet rs = stm.executeQuery(sql);
    		while(rs.next()) {
    			Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), rs.getString("DATE_DERNIER_TELECHARGEMENT")) ;
				toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
    			result.add(toAdd) ;
    		}
    		rs.close() ;
    		stm.close() ;
        } catch (CommunicationsException ex) {
			ex.printStackTrace();
    		BddTransport.getInstance().showTimeout();
    	} catch (Exception ex) {
    		TimsLogger.error("#getDownloadBefore()# sql = "+sql);
    	} // fin catch
    	return result ;
	}

    /**
     * Any failure, including a key missing from the cached list, yields the translated unknown
     * label instead of an exception.
     */
    public static String getDriverLibelle(int driverId) {
        try {
           Conducteur toReturn = Conducteur.getDriver(null, driverId);
           return toReturn.getLibelle();
        } catch (Exception ex) {
            TimsLogger.warn(ex.getMessage());
            return LanguageTranslator.getString("generics.unknown");
        }
    }

    /**
     * Searches only active drivers (archive 0) of any member state by the 14-character card
     * prefix. The fresh object keeps key 0 when nothing loads, which is what returns false.
     */
    public static boolean cardNumberExists(String cardNumber) {
        boolean toReturn = false;
        Conducteur check = new Conducteur() ;
        check.loadByCard(cardNumber, -1, 0);
        if (check.getCleConducteur() != 0) toReturn = true;

        return toReturn;
    }

    /**
	 * Recupere les 14 premiers caractères du numéro de carte de tous les conducteurs non archivés d'une base
	 * 
	 * @param baseName
	 *            nom de la base
	 * @return la liste des numéros de carte
	 */
	public static Vector<String> getDriverCardNumberList(String baseName) {
		// baseName qualifies the table, so this reads another database through the same
		// connection. Only non-archived rows count, and only card numbers of at least 14
		// characters contribute their 14-character prefix; an error returns the entries gathered
		// so far.
		String sql = "";
		Vector<String> result= new Vector<String>();
		try {
			sql = "SELECT NUM_CARTE_CHAUFFEUR FROM " + baseName + "."
					+ Conducteur.table + " WHERE ARCHIVAGE = 0";
			
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				if(rs.getString("NUM_CARTE_CHAUFFEUR")!=null && rs.getString("NUM_CARTE_CHAUFFEUR").length()>=14)
					result.add(rs.getString("NUM_CARTE_CHAUFFEUR").substring(0, 14));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("Conducteur.getDriverCardNumberList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
		} // fin catch
		return result;
	}

}
