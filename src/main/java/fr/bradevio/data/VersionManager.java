/*
 * Upgrades the application's databases from the SQL update files listed in version/version.xml.
 * The expected sequence is to construct the object, call loadFiles to fill the file list, call
 * isValidFiles to drop files at or below the current version and check that the rest exist, then
 * call doVersionning to run them. Files not flagged for all databases run once on the current
 * connection; flagged files run on every company database reached through BddTransport.changeDB.
 * The files vector and the connection's current database are shared state that these steps read
 * and change. Helpers also rebuild per-driver and per-vehicle archive directories and copy log
 * files to a backup folder.
 */
package fr.bradevio.data;

import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UpdateFile;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

public class VersionManager {

	/**
	 * Status codes returned by loadFiles, isValidFiles, doVersionning and checkVersionning.
	 */
	public static final int SUCCESS = 1;
	public static final int DATABASE_OUT_OF_DATE = 2;
	public static final int EXE_OUT_OF_DATE = 3;
	public static final int XML_FILE_NOT_FOUND = 4;
	public static final int VERSIONNING_FILE_NOT_FOUND = 5;
	public static final int VERSIONNING_ERROR = 6;
	public static final int UNKNOWN_VERSION = 7;
	public static final int UNKNOWN_ERROR = 8;

	private String requiredVersion = null;
	private String currentDBVersion = null;
	private String currentCompanyVersion = null;
	/**
	 * Null until loadFiles succeeds, and the methods that walk it throw NullPointerException
	 * before that. isValidFiles removes entries from it, so later calls see only the trimmed list.
	 */
	private Vector<UpdateFile> files = null;
	private Vector<Societe> companyList = null;
	public BddTransport database = null;

	/**
	 * Both current versions start from currentVersion; passing null makes isValidFiles and
	 * doVersionning work them out from the update files. The company list is loaded here and
	 * reloaded in doVersionning only if it was empty.
	 */
	public VersionManager(String requiredVersion, String currentVersion) {
		this.database = BddTransport.getInstance();
		this.companyList = Societe.loadList(null);
		this.requiredVersion = requiredVersion;
		this.currentDBVersion = currentVersion;
		this.currentCompanyVersion = currentVersion;
	}

	/**
	 * Switches the connection to each company database in turn and leaves it on the last one
	 * visited. It returns the common version, or null as soon as a company differs from the first:
	 * "2.1.0" and "2.1.0" give "2.1.0", while "2.1.0" then "2.0.0" gives null. With no companies
	 * it returns requiredVersion.
	 */
	public String evaluateVersion() {
		TimsLogger.debug("#VersionChecker.evaluateVersion# begin");
		String version = null;
		
		if (this.companyList.size() != 0) {
			for (int y = 0; y < this.companyList.size(); y++) {
				this.database.changeDB(this.companyList.get(y).getNomSociete(), false);
				String dbVersion = evaluateDatabaseVersion();
				if (y == 0) {
					version = dbVersion;
				}
				else {
					if (!version.equals(dbVersion)) {
						return null;
					}
					else {
						version = dbVersion;
					}
				}
			}
		}
		else {
			version = this.requiredVersion;
		}
		
		TimsLogger.info("#VersionChecker.evaluateVersion# end. version found : " + version);
		return version;
	}

	/**
	 * Walks the all-database files in list order. It returns the version of the last file whose
	 * constraint holds before the first one that fails, or "1.0.0" when none pass. For files
	 * 1.1.0, 1.2.0 and 1.3.0 where 1.3.0 fails, the result is 1.2.0.
	 */
	private String evaluateDatabaseVersion() {
		String dbVersion = "1.0.0";

		for (int x = 0; x < this.files.size(); x++) {
			if (this.files.get(x).isAllDatabase()) {
				if (!this.files.get(x).checkConstraint()) {
					return dbVersion;
				}
				dbVersion = this.files.get(x).getVersion();
				TimsLogger.debug("Company dbVersion = " + dbVersion);
			}
		}

		return dbVersion;
	}

	/**
	 * Same walk as evaluateDatabaseVersion, but over files not flagged for all databases, checked
	 * on whatever database the connection currently points to.
	 */
	public String evaluateDBVersion() {
		String dbVersion = "1.0.0";

		for (int x = 0; x < this.files.size(); x++) {
			if (!this.files.get(x).isAllDatabase()) {
				if (!this.files.get(x).checkConstraint()) {
					return dbVersion;
				}
				else {
					TimsLogger.debug("db verified constraint = " + this.files.get(x).getConstraint() + " version " + this.files.get(x).getFileName());
				}
				dbVersion = this.files.get(x).getVersion();
				TimsLogger.debug("Tims dbVersion = " + dbVersion);
			}
		}

		return dbVersion;
	}

	/**
	 * Chargement du fichier XML contenant les fichiers de versionning
	 */
	public int loadFiles() {
		// version/version.xml is resolved against the working directory. IOException maps to
		// XML_FILE_NOT_FOUND and every other failure to UNKNOWN_ERROR; on any failure the files
		// field keeps its previous value.
		try {
			// Création de la fabrique de parseurs SAX
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			// pas de résolution des entités externes
			fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Création du parseur SAX
			SAXParser parseur = fabrique.newSAXParser();

			// Fichier de versionning
			File fichier = new File("version/version.xml");

			// Création du gestionnaire SAX
			XmlReader handler = new XmlReader();

			// Lancement du parsing
			parseur.parse(fichier, handler);
			this.files = handler.getFilesVector();
			for (UpdateFile tmp : this.files) {
				TimsLogger.debug("File " + tmp.getFileName() + " (version " + tmp.getVersion() + ") found in version.xml");
			}
		}
		catch (ParserConfigurationException pce) {
			TimsLogger.warn("Erreur de configuration du parseur lors de l'appel à newSAXParser()");
			pce.printStackTrace();
			return UNKNOWN_ERROR;
		}
		catch (SAXException se) {
			TimsLogger.warn("Erreur de parsing lors de l'appel à parse()");
			se.printStackTrace();
			return UNKNOWN_ERROR;
		}
		catch (IOException ioe) {
			TimsLogger.warn("Erreur d'entrée/sortie lors de l'appel à parse()");
			ioe.printStackTrace();
			return XML_FILE_NOT_FOUND;
		}
		catch (Exception e) {
			TimsLogger.warn("Erreur");
			e.printStackTrace();
			return UNKNOWN_ERROR;
		}

		TimsLogger.debug("#VersionManager# loadFiles ok");
		return SUCCESS;
	}

	/**
	 * vérifie que l'on puisse appliquer les fichiers de versionning sur la base de données actuelle
	 */

	public int isValidFiles() {
		// A null current version is derived from the non-all-database files on the current
		// connection.
		if (this.currentDBVersion == null) {
			this.currentDBVersion = this.evaluateDBVersion();
		}

		if (this.currentDBVersion == null) {
			TimsLogger.debug("#VersionManager# can't determine current database version");
			return UNKNOWN_VERSION;
		}
		// determine si l'on doit appliquer ou non la version
		int x = 0;
		// x never advances in this loop, so each pass removes the head of the list until its
		// version equals currentDBVersion. If no file matches, the list ends empty and the method
		// returns SUCCESS with nothing to apply.
		while (x < this.files.size()) {
			if (!this.files.get(x).getVersion().equals(currentDBVersion)) {
				TimsLogger.info("#VersionManager# On supprime le fichier " + this.files.get(x).getFileName() + " (" + this.files.get(x).getVersion() + " != " + currentDBVersion + ")");
				this.files.remove(x);
			}
			else {
				break;
			}
		}
		// The first matching file is dropped, and a directly following file with the same version
		// is dropped too. Example: current 2.1.0 with files [2.0.0, 2.1.0, 2.1.0, 2.2.0] leaves
		// [2.2.0].
		if (x < this.files.size()) {
			TimsLogger.info("#VersionManager# On supprime le dernier fichier " + this.files.get(x).getFileName() + " (" + this.files.get(x).getVersion() + " == " + currentDBVersion + ")");
			// After this removal, the get calls below only run while a file remains at index x.
			this.files.remove(x);
			if (x < this.files.size() && this.files.get(x).getVersion().equals(currentDBVersion)) {
				TimsLogger.info("#VersionManager# On supprime le fichier de la base de tims équivalent ... " + this.files.get(x).getFileName() + " (" + this.files.get(x).getVersion().substring(0, 5) + " == " + currentDBVersion + ")");
				this.files.remove(x);
			}
			if (x < this.files.size()) {
				TimsLogger.info("#VersionManager# On démarre le versionning à partir du fichier " + this.files.get(x).getFileName());
			}
		}

		// vérifie que les fichiers restants existent
		for (; x < this.files.size(); x++) {
			File fl = new File(this.files.get(x).getFileName());
			if (!fl.exists()) {
				TimsLogger.warn("#VersionManager# " + this.files.get(x).getFileName() + " not found, can't continue !");
				return VERSIONNING_FILE_NOT_FOUND;
			}
		}

		TimsLogger.info("#VersionManager# les fichiers de mise à jour ont été vérifiés avec succès");
		return SUCCESS;
	}

	/**
	 * Appel à la fonction de versionnage de la base de données
	 */

	public int doVersionning() {
		TimsLogger.debug("#VersionManager# enter doVersionning");
		// Errors do not stop the run: a failing step sets VERSIONNING_ERROR, and the remaining
		// files and companies are still processed.
		int toReturn = SUCCESS;
		String results = "";

		TimsLogger.info("Mise à jour pour TIMS");
		// update de tims uniquement
		results += "\r\n#TIMS results : ";
		// First pass: files not flagged for all databases run on the connection as it stands. A
		// non-empty result string from executeSqlFromFile counts as an error.
		for (int x = 0; x < this.files.size(); x++) {
			if (!this.files.get(x).isAllDatabase()) {
				TimsLogger.info("execute " + this.files.get(x).getFileName());
				String sqlResults = Fonctions.executeSqlFromFile(this.files.get(x).getFileName(), this.database);
				if (!sqlResults.equals("")) {
					results += "\r\n" + this.files.get(x).getFileName() + " results : " + sqlResults + "#";
				}
				if (sqlResults != null && !sqlResults.equals("")) {
					toReturn = VERSIONNING_ERROR;
				}
				// The database_version configuration entry is advanced to this file's version
				// after each file, including a file whose SQL reported errors.
				Configuration cfg = new Configuration(true);
				cfg.load("database_version");
				cfg.setEval(this.files.get(x).getVersion());
				cfg.update();
			}
		}

		if (this.companyList.size() == 0) {
			this.companyList = Societe.loadList(null);
		}
		
		// evaluateVersion also switches the connection through the company databases; the loop
		// below then sets the connection for each company itself.
		if (this.currentCompanyVersion == null) {
			this.currentCompanyVersion = this.evaluateVersion();
		}

		for (int y = 0; y < this.companyList.size(); y++) {
			// changement de base de données
			TimsLogger.info("Mise à jour pour " + this.companyList.get(y).getNomSociete());
			this.database.changeDB(this.companyList.get(y).getNomSociete(), false);
			results += "\r\n#" + this.companyList.get(y).getNomSociete() + " results : ";
			// A file flagged as a script also triggers executeCompanyVersionning with its version
			// once per company, whether or not it is flagged for all databases.
			for (int x = 0; x < this.files.size(); x++) {
				if (this.files.get(x).isAllDatabase()) {
					TimsLogger.info("execute " + this.files.get(x).getFileName());
					String sqlResults = Fonctions.executeSqlFromFile(this.files.get(x).getFileName(), this.database);
					if (!sqlResults.equals("")) {
						results += "\r\n" + this.files.get(x).getFileName() + " results : " + sqlResults + "####";
					}
					if (sqlResults != null && !sqlResults.equals("")) {
						toReturn = VERSIONNING_ERROR;
					}
				}
				// cas particulier : versionning spécifique à la société
				if (this.files.get(x).isScript()) {
					if (!Fonctions.executeCompanyVersionning(this.files.get(x).getVersion())) {
						toReturn = VERSIONNING_ERROR;
					}
				}
			}
		}

		// requiredVersion is recorded as the current version after all companies are processed,
		// even when earlier steps reported errors.
		if (!Configuration.setCurrentVersion(this.requiredVersion)) {
			TimsLogger.warn("#VersionManager.doVersionning# erreur : impossible de mettre à jour la version de la base de données");
			toReturn = VERSIONNING_ERROR;
		}

		System.err.println("#VersionManager.doVersionning#  Resultats : " + results + "####");

		//verification de la structure de la base de données
		System.err.println("#VersionManager.doVersionning#  On vérifie la structure de la base de données : ");
		// After the structure check, a non-empty "TIMS - ERROR.txt" under savePath marks failure;
		// otherwise the error and warning files are deleted.
		MainFrameTransport.checkDatabase("version", Transport.savePath);
		File errors = new File(Transport.savePath + "\\TIMS - ERROR.txt");
		if (errors.exists() && errors.length() != 0) {
			TimsLogger.warn("#VersionManager.doVersionning# Errors detected");
			toReturn = VERSIONNING_ERROR;
		}
		else {
			errors.delete();
			(new File(Transport.savePath + "\\TIMS - WARNING.txt")).delete();
		}

		return toReturn;
	}

	/**
	 * For each card download, makes sure the driver's archive subdirectory exists and copies the
	 * file from the archive root into it. It counts copies, missing sources and failed copies for
	 * the closing summary. The subdirectory is created even when the source file turns out to be
	 * missing.
	 */
	public void reorderCard() {
		int nbFiles = 0;
		int transfered = 0;
		int missing = 0;
		int error = 0;
		Vector<CardDownload> dl = CardDownload.getAllTelechargement();
		nbFiles = dl.size();
		for (CardDownload x : dl) {
			String finalDirectory = FileManager.ARCHIVE_DIRECTORY + x.getDriver().getDataDirName();
			String finalFile = finalDirectory + "\\" + x.getFichier();
			String sOriginal = FileManager.ARCHIVE_DIRECTORY + x.getFichier();
			File fFinal = new File(finalDirectory);
			if (!fFinal.exists()) {
				fFinal.mkdirs();
			}
			File original = new File(sOriginal);
			if (!original.exists()) {
				missing++;
				TimsLogger.warn(x.getFichier() + " introuvable (" + x.getTelechargement() + " " + x.getDriver().getNom() + ")");
				continue;
			}

			if (Fonctions.silentCopy(original.getName(), new File(finalFile), true)) {
				transfered++;
			}
			else {
				error++;
				TimsLogger.debug("Erreur renommage " + original.getAbsolutePath() + " to " + finalFile);
			}

			
		}

		TimsLogger.warn("#CardRenewal# Total files : " + nbFiles + ". Transferred : " + transfered + ". Missing : " + missing + ". Error : " + error);
	}

	/**
	 * Same procedure as reorderCard for UevDownload records, grouped by each vehicle's data
	 * directory.
	 */
	private void reorderUev() {
		int nbFiles = 0;
		int transfered = 0;
		int missing = 0;
		int error = 0;
		Vector<UevDownload> dl = UevDownload.getAllTelechargementUEV();
		nbFiles = dl.size();
		for (UevDownload x : dl) {
			String finalDirectory = FileManager.ARCHIVE_DIRECTORY + x.getVehicle().getDataDirName();
			String finalFile = finalDirectory + "\\" + x.getFichier();
			String sOriginal = FileManager.ARCHIVE_DIRECTORY + x.getFichier();
			File fFinal = new File(finalDirectory);
			if (!fFinal.exists()) {
				fFinal.mkdirs();
			}
			File original = new File(sOriginal);
			if (!original.exists()) {
				missing++;
				TimsLogger.warn(x.getFichier() + " introuvable (" + x.getTelechargement() + " " + x.getVehicle().getRegistrationNumber() + ")");
				continue;
			}

			if (Fonctions.silentCopy(original.getName(), new File(finalFile), true)) {
				transfered++;
			}
			else {
				error++;
				TimsLogger.warn("Erreur renommage " + original.getAbsolutePath() + " to " + finalFile);
			}
		}
		TimsLogger.warn("#Uev# Total files : " + nbFiles + ". Transferred : " + transfered + ". Missing : " + missing + ". Error : " + error);
	}

	/**
	 * Creates each driver's missing archive directory and reports how many were absent: 10 drivers
	 * with 3 missing folders print "3 crée sur 10." The count rises before mkdirs, so a directory
	 * that fails to be created is still counted.
	 */
	public void createDriver() {
		Vector<Conducteur> drivers = Conducteur.loadList();
		int nbFiles = 0;
		int created = 0;
		nbFiles = drivers.size();
		for (Conducteur tmp : drivers) {
			File file = new File(FileManager.ARCHIVE_DIRECTORY + tmp.getDataDirName());
			if (!file.exists()) {
				created++;
				file.mkdirs();
			}
		}
		System.err.println("#createConducteur# " + created + " crée sur " + nbFiles + ".");
	}

	/**
	 * Same as createDriver, for the vehicles returned by Vehicule.loadList.
	 */
	public void createUev() {
		Vector<Vehicule> vehicles = Vehicule.loadList(Integer.valueOf(0));
		int nbFiles = 0;
		int created = 0;
		nbFiles = vehicles.size();
		for (Vehicule tmp : vehicles) {
			File file = new File(FileManager.ARCHIVE_DIRECTORY + tmp.getDataDirName());
			if (!file.exists()) {
				created++;
				file.mkdirs();
			}
		}
		System.err.println("#createUev# " + created + " crée sur " + nbFiles + ".");
	}

	/**
	 * Copies the current log, skipped when Transport.debug is 1, and any existing error and
	 * warning files into repertoireSauvegarde.
	 */
	public void saveVersionFile(String repertoireSauvegarde) {
		File ts = new File(Transport.savePath + "\\TIMS - ERROR.txt");
		File ds = new File(Transport.savePath + "\\TIMS - WARNING.txt");

		// The log copy keeps the log path from its first backslash onward: with
		// repertoireSauvegarde "backup", "logs\tims.log" becomes "backup\\tims.log". A log path
		// without a backslash makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		if (Transport.debug != 1) {
			//sauvegarde du fichier log
			Fonctions.copyLocalFile(new File(TimsLogger.currentLogPath),
									new File(repertoireSauvegarde + "\\" + TimsLogger.currentLogPath.substring(TimsLogger.currentLogPath.indexOf("\\"))),
									true);

		}
		if (ts.exists()) {
			Fonctions.copyLocalFile(ts, new File(repertoireSauvegarde + "\\" + ts.getName()), true);
		}
		if (ds.exists()) {
			Fonctions.copyLocalFile(ds, new File(repertoireSauvegarde + "\\" + ds.getName()), true);
		}
	}

	/**
	 * Performs no check and returns SUCCESS on every call.
	 */
	public int checkVersionning() {
		return SUCCESS;
	}

}
