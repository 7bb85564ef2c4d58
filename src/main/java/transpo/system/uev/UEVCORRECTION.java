/*
 * Reads a vehicle unit download file into memory, decodes its identification and daily activity
 * blocks, and replaces the stored days of the matching vehicle with the days built from it. run
 * drives the order: readIdentification gets the registration, checkVehicle loads the vehicle, then
 * inside a database transaction dataProcess calls readInformation (identification again, then
 * readActivity) and saveInfos, committing only when saving succeeded. The readers share state
 * through instance fields: the file buffer, the driver and co-driver change lists, the odometer
 * per day and the card insertions. getDays turns the driver changes into per-day records, which
 * saveInfos writes as SQL to a temporary file and bulk-loads for the MySQL backend.
 */
package transpo.system.uev;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.CompanyCard;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.UevSession;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * <u>UEV Down load Process</u>
 * <p>
 * This class allow file reading, parsing and loading to the database
 */
public class UEVCORRECTION {

	/**
	 * mean response has fail
	 */
	public static final int CANCEL = 0;

	/**
	 * mean response is ok
	 */
	public static final int SUCCESS = 1;

	/**
	 * Besides marking an unknown registration in checkVehicle, this value is returned by the
	 * readers to say that parsing went well and may go on.
	 */
	public static final int UNKNOWN_VEHICLE = 2;

	/**
	 * Returned when getOffset reports the identification or activity block as absent from the
	 * file.
	 */
	public static final int OLDER_FILE = 6;

	private BddTransport refBDD = null;

	/**
	 * The preferences
	 */
	public Preferences prefs = Preferences.userRoot().node("TIMS");

	/**
	 * The currentFile to be read
	 */
	public File toRead = null;

	/**
	 * Whole file content, filled once by readFile and read by offset in every parser below.
	 */
	private byte[] fileBuffer = null;

	/**
	 * Lets the repeated readIdentification call reuse the buffer instead of reading the file
	 * again.
	 */
	private boolean fileReaden = false;

	/**
	 * The current vehicule (known) by the system vehiculeto scan.
	 */
	Vehicule currentVehicule = null;

	/**
	 * Card insertion records that readActivity keeps for the day they belong to.
	 */
	private Vector<VehicleUsed> io = new Vector<VehicleUsed>();

	/**
	 * Driver slot changes in file order, with added copies at minute 1440 and type 7 closing
	 * entries; getDays builds the days from this list alone.
	 */
	private Vector<ChangementActivite> activConducteur = new Vector<ChangementActivite>();

	/**
	 * Co-driver slot changes, built like the driver list but not read by getDays.
	 */
	private Vector<ChangementActivite> activConvoyeur = new Vector<ChangementActivite>();

	private Vector<JourUEV> day = new Vector<JourUEV>();

	private DateFormat formatDatedb = new SimpleDateFormat("yyyy-MM-dd");

	private DateFormat formatDateHeuredb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Day and month without year, used to compare a daily record's day with a card withdrawal day.
	 */
	private DateFormat formatdateCmp = new SimpleDateFormat("ddMM");

	private String vehicleMatricule = "";

	/**
	 * Set as soon as a registration byte falls outside 0 to 0x7E; a later call does not reset it.
	 */
	private boolean forbiddenChar = false;

	private String wrongRegistration = "";

	private String vehicleIdentification = "";

	private String vuSoftwareVersion = null;

	private String vuManufacturerName = null;

	private Date dateMin = null;

	private Date dateMax = null;

	/**
	 * First daily record date met by readActivity; endActivity holds the last one.
	 */
	private Date beginActivity = null;

	private Date endActivity = null;

	private Date previousDownload = null;

	/**
	 * Messages for missing blocks, added by printErrorAndContinue.
	 */
	private Vector<String> errors = null;

	/**
	 * Odometer per day, keyed by the midnight-GMT date of each daily record; getDays reads the
	 * entry for a day and for the day before.
	 */
	private HashMap<Date, Integer> kmDay = new HashMap<Date, Integer>();

	private Date jourEteToHiver = null;

	private Date jourHiverToEte = null;

	/**
	 * Last odometer value below 10000000, carried across daily records and used by getDays when a
	 * day has no kmDay entry.
	 */
	private int lastKnownKm = 0;

	/**
	 * Count of days with 30 km or more; totalKm sums their distances.
	 */
	private int dayUsedCount = 0;

	private int totalKm = 0;

	/**
	 * olderActivity and missingActivity are set by readActivity from the first driver change
	 * compared with dateTelechargement.
	 */
	private boolean olderActivity = false;

	private boolean missingActivity = false;

	/**
	 * Set by run from the vehicle's stored download date before dataProcess runs.
	 */
	private Date dateTelechargement = null;

	/**
	 * Card numbers with no known driver, collected only when Transport.debug is 2 or more.
	 */
	private Vector<String> unknownDriver = new Vector<String>();

	/**
	 * Driver cache loaded on first use by getDrivers.
	 */
	private Vector<Conducteur> list = null;

	/**
	 * Constructeur
	 * 
	 * @param toRead the file to read
	 * @throws HeadlessException
	 */
	public UEVCORRECTION(File toRead) throws HeadlessException {
		super();
		this.toRead = toRead;
		errors = new Vector<String>();
		formatDateHeuredb.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		refBDD = BddTransport.getInstance();
	}

	/**
	 * Reading file
	 */
	public void readFile() {
		BufferedInputStream fs = null;
		try {
			// Reading file
			FileInputStream channel = new FileInputStream(toRead);
			fs = new BufferedInputStream(channel);
			// The buffer is sized from available() and filled by a single read call, so its
			// content is what that one call returns.
			int taille = fs.available();
			fileBuffer = new byte[taille];
			fs.read(fileBuffer, 0, taille);
			channel.close();
			fs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Set even when opening or reading threw, so readIdentification does not try again and
		// fileBuffer may stay null.
		fileReaden = true;
	}

	/**
	 * Read directive for uev file parsing and loading
	 * 
	 * @return true if the file data were saved
	 */
	public boolean run() {
		TimsLogger.info("#UEVDP.run# Read uev file " + toRead.getName());
		Transport.ps.startOperation();
		// readingState starts at 0, so neither early exit below is taken and control reaches
		// readIdentification.
		int readingState = 0;
		if (readingState == 7) {

			MessageSystemManager.error(
					null,
					LanguageTranslator.getString("vehicle.badFile"),
					LanguageTranslator.getString(
							"message.numberedError",
							new StringBuilder(String.valueOf(String.valueOf(5))).append(7)
									.toString()));
			TimsLogger.warn(LanguageTranslator.getString("#UEVDP.run# vehicle.badFile"));
			Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
			return false;
		}
		if (readingState == SUCCESS) {
			TimsLogger.info("#UEVDP.run# File ever read");
			Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
			return true;
		}
		// currentVehicule is still null, so this pass stops right after the previous download
		// date; it serves to fill vehicleMatricule for checkVehicle, and readInformation later
		// runs it again in full.
		readIdentification();
		boolean saved = false;
		readingState = checkVehicle();
		if (readingState == SUCCESS) {
			// readActivity compares the first driver change with this date, so it must be set
			// before dataProcess; an empty stored value falls back to 1970-01-01, otherwise its
			// first 10 characters are parsed as yyyy-MM-dd.
			dateTelechargement = ConversionTime
					.stringToDate("".equals(currentVehicule.getDateTelechargement()) ? "1970-01-01"
							: currentVehicule.getDateTelechargement().substring(0, 10),
							"yyyy-MM-dd");
			try {
				// The deletes and the bulk load done by saveInfos fall inside this transaction,
				// which commits only when dataProcess returned true.
				BddTransport.getInstance().startTransaction();
				saved = dataProcess();

				if (saved) {
					BddTransport.getInstance().commit();
				} else {
					BddTransport.getInstance().rollback();
				}
			} catch (Exception exp) {

				// An exception here leaves saved false, so run returns false.
				TimsLogger.error("#UEVDP.run()# Exception in dataProcess()");
				exp.printStackTrace();
			}
		}
		if (saved) {
			TimsLogger.info("#UEVDP.run# File read success");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns UNKNOWN_VEHICLE with a message when no registration was decoded, CANCEL when no
	 * vehicle matches it, and SUCCESS once currentVehicule is loaded; run goes on only on SUCCESS.
	 */
	private int checkVehicle() {
		if (vehicleMatricule.equals("")) {
			MessageSystemManager.error(MainFrameTransport.getInstance(),
					LanguageTranslator.getString("uev.reading.error"),
					LanguageTranslator.getString("uev.reading.title", vehicleMatricule));
			return UNKNOWN_VEHICLE;
		}
		// Check the vehicle exist in the system
		currentVehicule = new Vehicule();
		// Load the vehicle
		if (!currentVehicule.loadByImmat(vehicleMatricule, true)) {
			TimsLogger.error("unable to find" + vehicleMatricule);
			return CANCEL;
		}
		return SUCCESS;
	}

	/**
	 * Control data integrity
	 * 
	 * @return true if data are consistent, false otherwise
	 */
	public boolean dataProcess() {
		boolean toReturn = false;
		// readInformation signals that reading may go on with UNKNOWN_VEHICLE (2), so any other
		// value aborts before anything is saved.
		int information = readInformation();
		if (information != UNKNOWN_VEHICLE) {
			TimsLogger.error("ERROR " + toRead);
			return false;
		}
		try {
			// Any exception from saveInfos turns the result into false, which leads run to roll
			// back.
			saveInfos();
			toReturn = true;

		} catch (Exception exp) {
			
			TimsLogger.error("ERROR " + toRead);
			exp.printStackTrace();
			return false;
		}
		return toReturn;
	}

	/**
	 * Extracts the download date from the file name (yyMMddHHmm just before the extension).
	 * 
	 * @param nomFichier
	 * @return the download date
	 */
	public Date getDlDate(String nomFichier) {
		String dateBDD = "";
		// The 10 characters before a 4-character extension are read as yyMMddHHmm; a name shorter
		// than 14 characters makes substring throw.
		String tmp = nomFichier.substring(nomFichier.length() - 14, nomFichier.length() - 4);
		String jour = tmp.substring(4, 6);
		String mois = tmp.substring(2, 4);
		String year = "20";
		// Two-digit years of 70 and above map to 19xx and lower ones to 20xx, so 69 gives 2069 and
		// 70 gives 1970.
		if (Integer.parseInt(tmp.substring(0, 2)) >= 70)
			year = "19";
		String annee = new StringBuilder(String.valueOf(year)).append(tmp.substring(0, 2))
				.toString();
		String heure = new StringBuilder(String.valueOf(tmp.substring(6, 8))).append(":")
				.append(tmp.substring(8, 10)).toString();
		dateBDD = new StringBuilder(String.valueOf(annee)).append("-").append(mois).append("-")
				.append(jour).append(" ").append(heure).toString();
		return ConversionTime.stringToDate(dateBDD, "yyyy-MM-dd HH:mm");
	}

	private void saveInfos() throws Exception {
		TimsLogger.debug("#UEVDP.saveInfos# d\u00e9but sauvegarde");
		Transport.ps.startOperation();
		// The temporary file name takes a random number below 1000; while such a file exists a new
		// number is drawn, and from the first retry the prefix becomes service instead of uev.
		int random = (int) (Math.random() * 1000);
		String dayFn = new StringBuilder(String.valueOf(Transport.savePath)).append("uev")
				.append(random).append(".txt").toString();
		while (new File(dayFn).exists()) {
			random = (int) (Math.random() * 1000);
			dayFn = new StringBuilder(String.valueOf(Transport.savePath)).append("service")
					.append(random).append(".txt").toString();
		}
		FileWriter fDay = new FileWriter(dayFn);
		String toDelete = "";
		int added;
		// save days and activities
		boolean first = true;
		for (JourUEV toAdd : getDays()) {
			// Only the first day that has activities is merged with the stored day: stored
			// activities that start before the end of the file's first activity are inserted in
			// front, in order, until one starts at or after that end.
			if (first && toAdd.getActivities().size() != 0) {
				JourUEV in = JourUEV.load(toAdd.getVehicleId(), toAdd.getDay());
				added = 0;
				if (in != null && in.getActivities().size() != 0) {
					UevActivity getUntil = toAdd.getActivities().get(0);
					for (UevActivity toCheck : in.getActivities()) {
						// jusqu'à la première (premier de la journée)
						if (toCheck.getHeureDebut() < getUntil.getHeureFin()) {
							toAdd.getActivities().add(added, toCheck);
							added++;
							// When a stored activity ends at the same minute as the file's first
							// one, the file's activity, now shifted to index added, is removed so
							// that span is not stored twice.
							if (toCheck.getHeureFin() == getUntil.getHeureFin()) {
								// évite un doublon (à venir)
								toAdd.getActivities().remove(added);
							}
						} else {
							break;
						}
					}

				}
				TimsLogger.debug(new StringBuilder("#UEVDP# premier journ\u00e9e trait\u00e9e ")
						.append(added).append(" activit\u00e9s r\u00e9cup\u00e9r\u00e9es").toString());
				first = false;
			}

			// Each day appends ,"date" to toDelete; for two days it reads ,"D1","D2" and
			// substring(1) below drops the leading comma.
			toDelete = new StringBuilder(String.valueOf(toDelete)).append(",\"")
					.append(ConversionTime.dateToStringDb(toAdd.getDay())).append("\"").toString();
			// Save day information
			if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
				fDay.write(toAdd.getSQLInsert());
				fDay.write("\n");
			}
		}
		if (!toDelete.equals("") && System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// Stored activities and days for these dates are deleted before the file is loaded, so
			// the days read from the file replace them.
			refBDD.delUEVActivityAndDay(currentVehicule, toDelete.substring(1));
		}
		fDay.close();
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			refBDD.loadVehicleDay(dayFn);
		}
		// The temporary file is deleted whether or not it was loaded.
		new File(dayFn).delete();
		Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
	}

	private Vector<JourUEV> getDays() {
		Vector<JourUEV> daysToReturn = new Vector<JourUEV>();
		int heureFin, total = 0;
		ChangementActivite tmp = null;
		UevActivity toAdd = null;
		Vector<UevActivity> dailyActivity = new Vector<UevActivity>();
		int dureeAct;
		for (int j = 0; j < activConducteur.size(); j++) {
			// A change ends where the next change starts when that one falls on the same calendar
			// day, otherwise at minute 1440, which also closes the day.
			heureFin = 24 * 60;

			tmp = activConducteur.get(j);
			if (j != activConducteur.size() - 1) {
				if (ConversionTime.dateToString(activConducteur.get(j + 1).getDate(), "dd/MM/yyyy")
						.equals(ConversionTime.dateToString(activConducteur.get(j).getDate(),
								"dd/MM/yyyy"))) {
					heureFin = activConducteur.get(j + 1).getHeure();
				}
			}
			dureeAct = heureFin - tmp.getHeure();
			// Durations of types 1, 2, 3 and 5 add to the day's total; changes at 0, 480 and 540
			// on one day last 480, 60 and 900 minutes.
			if (tmp.getTypeActivite() == 1
					|| tmp.getTypeActivite() == 2
					|| tmp.getTypeActivite() == 3
					|| tmp.getTypeActivite() == 5)
				total += dureeAct;

			toAdd = new UevActivity(currentVehicule.getCleVehicule(), tmp.getTypeActivite(), "", "",
					tmp.getHeure(), heureFin,
					dureeAct, tmp.getEtatCarte(), tmp.getEtatConduite(), tmp.getLecteur(),
					formatDatedb.format(tmp.getDate()));
			dailyActivity.add(toAdd);
			// Reaching minute 1440 emits a JourUEV with the collected activities and resets the
			// list and total, so changes after the last one ending at 1440 form no day.
			if (heureFin == 24 * 60) {
				Integer kmI = kmDay.get(activConducteur.get(j).getDate());
				// The odometer falls back to lastKnownKm, the value from the last daily record
				// read, when the day has no kmDay entry.
				int km2I = kmI == null ? lastKnownKm : kmI;

				Integer previousKm = kmDay.get(ConversionTime.add(activConducteur.get(j)
						.getDate(), Calendar.DAY_OF_MONTH, -1));

				// Daily distance is the difference with the previous day's entry, e.g. 120500 -
				// 120200 = 300, and 0 when that day is not in kmDay.
				int dailyKm = previousKm == null ? 0 : km2I - previousKm;
				JourUEV dayToAdd = new JourUEV(0, currentVehicule.getCleVehicule(),
						ConnexionSettings.getInstance().getUserCle(), activConducteur.get(j)
								.getDate(), km2I, dailyKm, total, "", dailyActivity);
				daysToReturn.add(dayToAdd);

				dailyActivity = new Vector<UevActivity>();
				total = 0;
			}
		}
		TimsLogger.debug(new StringBuilder("getDays # ").append(daysToReturn.size())
				.append(" jours a traiter").toString());

		return daysToReturn;
	}

	/**
	 * Loads the driver list, archived drivers included, on first use and reuses it for every later
	 * card lookup of this instance.
	 */
	private Vector<Conducteur> getDrivers() {
		if (list == null) {
			list = Conducteur.loadListWithArchive();
		}
		return list;
	}

	/**
	 * Returns the last day in the list equal to the truncated date, or null when none matches,
	 * since the loop does not stop at the first match.
	 */
	private JourUEV getDay(Vector<JourUEV> existingDays, Date day) {
		TimsLogger.debug(new StringBuilder("#UEVDP.getDay()# search day on ").append(day)
				.toString());
		JourUEV filtered = null;
		for (JourUEV tmp : existingDays) {
			if (tmp.getDay().equals(ConversionTime.dateTruncate(day))) {
				filtered = tmp;
			}
		}
		TimsLogger.debug(new StringBuilder("#UEVDP.getDay()# return ")
				.append(filtered == null ? "null" : filtered.getDay()).toString());
		return filtered;

	}

	/**
	 * This function read vehicle information in the file
	 * 
	 * @return 2 if the reading may go on<br>
	 *         10 on a structure error
	 */
	public int readInformation() {
		Transport.ps.startOperation();
		// Read information
		int status = readIdentification();
		Transport.ps.endOperation(PerformanceScanner.READING, "uev information");
		// Through printErrorAndContinue only a structure error (10) stops here; OLDER_FILE is
		// noted in errors, and the read error 3 also lets reading go on.
		if (status != UNKNOWN_VEHICLE
				&& !printErrorAndContinue(status, LanguageTranslator.getString("vehicle.fault"))) {
			return status;
		}
		Transport.ps.startOperation();
		status = readActivity();
		Transport.ps.endOperation(PerformanceScanner.READING, "uev activity");
		if (status != UNKNOWN_VEHICLE
				&& !printErrorAndContinue(status, LanguageTranslator.getString("vehicle.fault"))) {
			return status;
		}
		return UNKNOWN_VEHICLE;
	}

	/**
	 * Returns false only for status 10; OLDER_FILE adds a translated message to errors and the
	 * log, and every other status passes without a message.
	 */
	private boolean printErrorAndContinue(int status, String name) {
		if (status == OLDER_FILE) {
			errors.add(LanguageTranslator.getString("uev.noInformation", name));
			TimsLogger.info(LanguageTranslator.getString("uev.noInformation", name));
		} else if (status == 10) {
			TimsLogger.info("error structure");
			return false;
		}
		return true;
	}

	/**
	 * Read information in the file
	 * 
	 * @return 2 if read<br>
	 *         6 if the identification block is missing<br>
	 *         10 on a structure error<br>
	 *         3 if an error occured while reading
	 */
	public int readIdentification() {
		if (!fileReaden)
			readFile();
		int offset;
		// getOffset gives -1 when the block is absent, which maps to OLDER_FILE, and lower values
		// on a structure error, which map to 10.
		offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_IDENTIFICATION);
		if (offset <= -1) {
			if (offset != -1)
				return 10;
			return OLDER_FILE;
		}
		DateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH'h'mm");
		try {
			// Skips the 2-byte tag and both certificates to reach the 17-character vehicle
			// identification.
			offset += 2 + UEVProperty.MemberStateCertificateSize + UEVProperty.VUCertificateSize;
			vehicleIdentification = Fonctions.getStringFromBuffer(fileBuffer, offset, 17, 0);
			offset += 17;

			// Two bytes are skipped before the 13-byte registration.
			offset++;
			offset++;
			byte[] retour = new byte[13];
			for (int j = 0; j < 13; j++) {
				// Bytes from 0 to 0x7E are copied; any other byte sets forbiddenChar and leaves a
				// zero in retour on this pass.
				if (fileBuffer[offset + j] < 0x7F && fileBuffer[offset + j] >= 0) {
					retour[j] = fileBuffer[offset + j];
				} else {
					forbiddenChar = true;
				}
			}
			if (forbiddenChar) {
				// wrongRegistration keeps the first-pass text with zeros in place of the rejected
				// bytes; the second pass writes '-' there instead, so AB, byte 0xC9, 123 becomes
				// AB-123.
				wrongRegistration = new String(retour).trim();
				for (int j = 0; j < 13; j++) {
					if (fileBuffer[offset + j] < 0x7F && fileBuffer[offset + j] >= 0) {
						retour[j] = fileBuffer[offset + j];
					} else {
						retour[j] = '-';
					}
				}

			}
			vehicleMatricule = new String(retour).trim();

			// These patterns only choose the debug message; vehicleMatricule is kept as decoded.
			if (!Pattern.matches("[A-Z]{2}-[0-9]{3}-[A-Z]{2}", vehicleMatricule)) {
				if (Pattern.matches("[A-Z]{2}.?[0-9]{3}.?[A-Z]{2}.*", vehicleMatricule)) {
					TimsLogger.debug(new StringBuilder(String.valueOf(vehicleMatricule))
							.append(" is not matching with - ").toString());
					TimsLogger.debug(new StringBuilder("corrected with ").append(vehicleMatricule)
							.toString());
				} else {
					TimsLogger.debug(new StringBuilder(String.valueOf(vehicleMatricule))
							.append(" is not matching at all ").toString());
				}
			} else {
				TimsLogger.debug(new StringBuilder(String.valueOf(vehicleMatricule))
						.append(" is OK !").toString());

			}

			offset += 13;
			// Each date is a 4-byte value converted by ConversionTime.getDate: unit time, then the
			// start and end of the downloadable period, a card slot status byte and the previous
			// download.
			Date currentDate = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			offset += 4;
			dateMin = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			offset += 4;
			dateMax = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			offset += 4;
			int cardSlotsStatus = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			previousDownload = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			// On the first call from run the vehicle is still unknown, so parsing ends here with
			// UNKNOWN_VEHICLE.
			if (currentVehicule == null) {
				return UNKNOWN_VEHICLE;
			}
			offset += 4;
			// The card number and company of the previous download take 18 and 36 bytes.
			String cardNumberUpload = Fonctions.getStringFromBuffer(fileBuffer, offset, 16, 2);
			offset += 18;
			String companyUpload = Fonctions.getStringFromBuffer(fileBuffer, offset, 35, 1);
			offset += 36;

			TimsLogger.info(new StringBuilder("#UDP.readRecap# identification du v\u00e9hicule : ")
					.append(vehicleIdentification).append(" immatriculation : ")
					.append(vehicleMatricule).append(" cardSlotsStatus : ").append(cardSlotsStatus)
					.append(" (").append(Integer.toHexString(cardSlotsStatus)).append(")")
					.append(" date de l'UEV : ").append(formatDate.format(currentDate))
					.append(" p\u00e9riode t\u00e9l\u00e9chargeable : ").append(formatDate.format(dateMin))
					.append(" ").append(formatDate.format(dateMax))
					.append(" dernier t\u00e9l\u00e9chargement : ").append(formatDate.format(previousDownload))
					.append(" par ").append(cardNumberUpload).append(" (").append(companyUpload)
					.append(")").toString());

			CompanyCard.loadList();

			// Each session record takes 4 + 4 + 36 + 36 + 18 = 98 bytes; its values are decoded
			// and dropped, so the loop only moves offset.
			int sessionNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			UevSession last = UevSession.getLastUevSession(currentVehicule.getCleVehicule());
			if (sessionNb > 0) {
				if (Transport.apiMode == 0) {
					TimsLogger.debug(new StringBuilder("last session started ")
							.append(last == null ? "never" : last.getOpen() + " ends "
									+ last.getClose() + " (id " + last.getId() + ")").toString());
				}
				for (int x = 0; x < sessionNb; x++) {
					ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
					offset += 4;
					ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));

					offset += 4;

					Fonctions.getStringFromBuffer(fileBuffer, offset, 35, 1);
					offset += 36;

					Fonctions.getStringFromBuffer(fileBuffer, offset, 35, 1);
					offset += 36;
					int cardType = fileBuffer[offset];
					int cardIssuingMemberState = fileBuffer[offset + 1];
					Fonctions.getStringFromBuffer(fileBuffer, offset, 16, 2);
					offset += 18;

				}
			}

			// Each control record takes 1 + 4 + 18 + 4 + 4 = 31 bytes and is likewise only stepped
			// over.
			int controlNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			for (int x = 0; x < controlNb; x++) {
				Fonctions.bytesToInt(fileBuffer, offset, 1);
				offset++;
				ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				offset += 4;
				Fonctions.getStringFromBuffer(fileBuffer, offset, 16, 2);
				offset += 18;
				ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				offset += 4;
				ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				offset += 4;
			}

			return UNKNOWN_VEHICLE;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Any exception, such as reading past the end of fileBuffer, gives 3, which
		// readInformation lets pass.
		return 3;
	}

	/**
	 * Reads one daily record after another while the next 2 bytes carry the activity tag. Any
	 * exception, including a file without a driver activity, makes the method return 10, the
	 * structure error that stops the reading before anything is saved.
	 */
	private int readActivity() {
		int offset;
		offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_ACTIVITE);
		if (offset <= -1) {
			if (offset != -1)
				return 10;
			return OLDER_FILE;
		}
		TimsLogger.debug(new StringBuilder("#UDP.readActivity()# Begin at ").append(offset)
				.toString());
		try {
			DateFormat formatGMTDate = new SimpleDateFormat("yyyy-MM-dd");
			formatGMTDate.setTimeZone(TimeZone.getTimeZone("GMT"));

			String date = "";
			String dateCmp = "";
			boolean firstAct = true;
			int decalageHoraire = 0;
			int dailyKm = 0;

			DateFormat formatHeure;
			Date lastDay = null;
			int noOfCardIWRecords = 0;
			int noOfActivChange = 0;
			byte[] tmpbuf2bytes = null;
			ChangementActivite activityChange = null;
			boolean reportCond = false;
			boolean reportConv = false;
			/* Lecture et traitement des activités, un bloc de jour après l'autre */

			while (offset < fileBuffer.length
					&& Fonctions.bytesToInt(fileBuffer, offset, 2) == UEVProperty.ID_ACTIVITE) {
				Date dateJour = null;
				offset += 2;

				dateJour = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				if (beginActivity == null)
					beginActivity = dateJour;
				endActivity = dateJour;
				// DateJour à 00:00 GMT
				date = formatGMTDate.format(dateJour);
				dateJour = formatGMTDate.parse(date);
				// dateCmp uses the default-zone ddMM form and is compared below with each card's
				// withdrawal day.
				dateCmp = formatdateCmp.format(dateJour);
				// This offset, 120 or 60 minutes, is added to the minute of each change in the
				// record.
				decalageHoraire = getDecalageHoraire(dateJour);
				offset += 4;
				// un kilométrage >= 10000000 est ignoré
				if (lastKnownKm > 0 && Fonctions.bytesToInt(fileBuffer, offset, 3) < 10000000) {
					dailyKm = Fonctions.bytesToInt(fileBuffer, offset, 3) - lastKnownKm;
				} else {
					dailyKm = 0;
				}
				if (Fonctions.bytesToInt(fileBuffer, offset, 3) < 10000000) {
					lastKnownKm = Fonctions.bytesToInt(fileBuffer, offset, 3);
				}
				// kmDay stores lastKnownKm, so a day with an ignored reading repeats the previous
				// value.
				kmDay.put(dateJour, lastKnownKm);
				// Days with at least 30 km count as used and add their distance to totalKm.
				if (dailyKm >= 30) {
					dayUsedCount++;
					totalKm += dailyKm;
				}
				offset += 3;
				noOfCardIWRecords = Fonctions.bytesToInt(fileBuffer, offset, 2);
				offset += 2;
				// Each card insertion record takes 129 bytes: a skipped byte, 35-byte name,
				// 35-byte first name, 2 skipped bytes, member state, 16-byte card number, 4
				// skipped bytes, insertion time, odometer, slot, withdrawal time, odometer, 19
				// skipped bytes and the manual input flag.
				for (int i = 1; i <= noOfCardIWRecords; i++) {
					offset++;
					VehicleUsed tmp = new VehicleUsed();
					tmp.setCleVehicule(currentVehicule.getCleVehicule());
					tmp.setImmatriculation(currentVehicule.getRegistrationNumber());
					byte[] nom = new byte[35];
					for (int j = 0; j < nom.length; j++) {
						nom[j] = fileBuffer[offset + j];
					}
					tmp.setNom(new String(nom).trim());
					offset += 35;
					byte[] prenom = new byte[35];
					for (int j = 0; j < prenom.length; j++) {
						prenom[j] = fileBuffer[offset + j];
					}
					tmp.setPrenom(new String(prenom).trim());
					offset += 35;
					offset++;
					offset++;
					int cardIssuingMemberState = fileBuffer[offset];
					offset++;
					tmp.setNumeroCarte(getCardNumber(offset));
					offset += 16;
					offset += 4;
					tmp.setDateDebut(ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset,
							4)));
					formatHeure = new SimpleDateFormat("HH'h'mm");
					offset += 4;
					tmp.setKmDebut(Fonctions.bytesToInt(fileBuffer, offset, 3));
					offset += 3;
					tmp.setLecteur(Fonctions.bytesToInt(fileBuffer, offset, 1));
					offset++;
					Date date_retrait = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer,
							offset, 4));
					String dateRetraitCmp = formatdateCmp.format(date_retrait);
					tmp.setDateFin(date_retrait);
					offset += 4;
					int heureRetraitCmp = ConversionTime.heureStringToInt(
							formatHeure.format(date_retrait), "h");

					tmp.setKmFin(Fonctions.bytesToInt(fileBuffer, offset, 3));

					offset += 3;
					offset += 19;
					tmp.setKmEffectue(tmp.getKmFin() - tmp.getKmDebut());
					tmp.setManualInput(Fonctions.bytesToInt(fileBuffer, offset, 1) == 0 ? false
							: true);
					offset++;

					// carte retirée le jour même, ou le lendemain avant 2h
					if (dateCmp.equals(dateRetraitCmp)
							|| (!dateCmp.equals(dateRetraitCmp) && heureRetraitCmp < 120)) {
						Conducteur tmpC = null;
						try {
							// A card with no known driver leaves the driver key unset; the record
							// is still added, and its number is collected only when
							// Transport.debug is 2 or more.
							tmpC = Conducteur.getDriver(getDrivers(), tmp.getNumeroCarte(),
									cardIssuingMemberState);
							tmp.setCleConducteur(tmpC.getCleConducteur());
						} catch (Exception ex) {
							if (Transport.debug >= 2) {
								unknownDriver.add(tmp.getNumeroCarte());
							}
						}
						io.add(tmp);
					}

				}
				// Each activity change is 2 bytes, decoded by UEVProperty.getDetailActivite with
				// this record's midnight-GMT date.
				noOfActivChange = Fonctions.bytesToInt(fileBuffer, offset, 2);
				offset += 2;
				// reportCond and reportConv allow at most one minute-1440 copy per slot in each
				// daily record.
				reportCond = false;
				reportConv = false;
				for (int i = 1; i <= noOfActivChange; i++) {
					tmpbuf2bytes = new byte[2];
					tmpbuf2bytes[0] = fileBuffer[offset];
					offset++;
					tmpbuf2bytes[1] = fileBuffer[offset];
					offset++;
					activityChange = UEVProperty.getDetailActivite(tmpbuf2bytes, dateJour, "V1B",
							toRead.getName());
					if (activityChange.getLecteur().equals("CONDUCTEUR")) {
						// setHeure shifts the minute by the offset and returns a flag; when it is
						// true for the first time in this record, a copy of the previous driver
						// change at minute 1440 is appended before this one.
						if (activityChange.setHeure(activityChange.getHeure() + decalageHoraire)
								&& !reportCond) {
							ChangementActivite tmp = (ChangementActivite) activConducteur
									.get(activConducteur.size() - 1).clone();
							tmp.setHeure(24 * 60);
							activConducteur.add(tmp);
							reportCond = true;
						} else if (activityChange.getHeure() == decalageHoraire
								&& activConducteur.size() != 0) {

							ChangementActivite lastAct = activConducteur
									.get(activConducteur.size() - 1);
							// alors on remet la dernière activité car la borne de fin n'est pas la
							// prise en compte.
							int nbJour = ConversionTime.getDaysBetween(lastAct.getDate(),
									activityChange.getDate());
							if (nbJour == 0) {
								// Same day and same type: continue drops the change, so it is
								// never added.
								if (lastAct.getTypeActivite() == activityChange.getTypeActivite()) {
									continue;
								}
							} else if (nbJour == 1) {
								// Next day and same type: the offset is undone so the change stays
								// at minute 0; next day and another type: the last change is first
								// repeated at minute 1440.
								if (lastAct.getTypeActivite() == activityChange.getTypeActivite()) {

									activityChange
											.setHeure(activityChange.getHeure() - decalageHoraire);
								} else {
									ChangementActivite tmp = (ChangementActivite) activConducteur
											.get(activConducteur.size() - 1).clone();
									tmp.setHeure(24 * 60);
									activConducteur.add(tmp);
								}
							} else if (lastAct.getTypeActivite() == activityChange.getTypeActivite()) {

								activityChange
										.setHeure(activityChange.getHeure() - decalageHoraire);
							}
						}
						activConducteur.add(activityChange);
						// Only the first driver change added is compared with dateTelechargement:
						// a gap below -2 days sets olderActivity, and one from 2 to 9999 days sets
						// missingActivity, so a larger gap, as a 1970-01-01 default gives for
						// recent activity, sets neither.
						if (firstAct) {
							firstAct = false;
							int nbJour = ConversionTime.getDaysBetween(dateTelechargement,
									activityChange.getDate());
							if (nbJour < -2 && !olderActivity) {
								olderActivity = true;

							} else if (nbJour > 1 && nbJour < 10000) {
								missingActivity = true;
							}

						}
					}
					if (activityChange.getLecteur().equals("CONVOYEUR")) {

						// A co-driver change stays unshifted when it is the first one, or when it
						// starts at minute 0 and the last co-driver change lies on an earlier day;
						// otherwise it is shifted like driver changes.
						if ((activityChange.getHeure() == 0 && activConvoyeur.size() != 0 && activConvoyeur
								.get(activConvoyeur.size() - 1).getDate().before(dateJour))
								|| activConvoyeur.size() == 0) {
							// on ne fait rien car c'est le report normal
						} else if (activityChange.setHeure(activityChange.getHeure() + decalageHoraire)
								&& !reportConv) {
							ChangementActivite tmp = (ChangementActivite) activConvoyeur
									.get(activConvoyeur.size() - 1).clone();
							tmp.setHeure(24 * 60);
							activConvoyeur.add(tmp);
							reportConv = true;
						}
						activConvoyeur.add(activityChange);
					}
				}
				// Each place record takes 1 + 1 + 16 + 4 + 1 + 1 + 1 + 3 = 28 bytes and is stepped
				// over without being kept.
				int noOfPlaceRecords = Fonctions.bytesToInt(fileBuffer, offset, 1);
				offset++;
				for (int i = 1; i <= noOfPlaceRecords; i++) {
					offset++;
					offset++;
					getCardNumber(offset);
					offset += 16;
					ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
					offset += 4;
					int entryTypeDailyWorkPeriod = fileBuffer[offset];

					offset++;
					int dailyWorkPeriodCountry = fileBuffer[offset];
					offset++;
					int dailyWorkPeriodRegion = fileBuffer[offset];
					offset++;
					Fonctions.bytesToInt(fileBuffer, offset, 3);
					offset += 3;
				}

				// Each specific condition record takes 5 bytes and is also stepped over.
				int noOfSpecificConditionRecords = Fonctions.bytesToInt(fileBuffer, offset, 2);
				offset += 2;

				for (int i = 1; i <= noOfSpecificConditionRecords; i++) {
					ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
					offset += 4;
					int specificConditionType = fileBuffer[offset];
					offset++;
				}
				// A fixed 128-byte block closes each daily record before the next tag is checked.
				offset += 128;
			}
			Date dlDate = getDlDate(toRead.getName());

			Date last = ConversionTime.dateTruncate(activConducteur.get(activConducteur.size() - 1)
					.getDate());
			// When the last activity falls on the download date, a type 7 change dated as that
			// activity (the key of kmDay) is added at the local download time so that day ends at
			// the download. It is not added when that time would reach 1440 or later.
			if (last.equals(ConversionTime.dateTruncate(dlDate))) {
				// The offset used is the one from the last record read: a 09h30 download with 120
				// gives 570 + 120 = 690, while 22h30 gives 1470 and nothing is added.
				int heure = ConversionTime.heureStringToInt(
						ConversionTime.dateToString(dlDate, "HH:mm"), ":")
						+ decalageHoraire;

				if (heure < 24 * 60) {
					ChangementActivite tmp = new ChangementActivite(7, activConducteur.get(
							activConducteur.size() - 1).getDate(), heure, "CONDUCTEUR", "SEUL",
							"NON INSEREE", "", toRead.getName());

					activConducteur.add(tmp);
				}
			}
			// reportCond reflects the last daily record only, being reset at each record; when
			// set, a type 7 copy of the last change is added at the offset minute.
			if (reportCond) {
				ChangementActivite tmp = (ChangementActivite) activConducteur.get(activConducteur.size() - 1).clone();
				tmp.setHeure(decalageHoraire);
				tmp.setTypeActivite(7);

				activConducteur.add(tmp);
			}
			TimsLogger.debug(new StringBuilder("#UEVDP.readActivity()# on a en tout ").append(
					io.size()).append(" insertions de carte").toString());

			TimsLogger.debug(new StringBuilder("#UDP.readActivity()# End at ").append(offset)
					.toString());
			return UNKNOWN_VEHICLE;
		} catch (Exception ex) {
			return 10;
		}
	}

	/**
	 * @param offset position of the card number in the file
	 * @return the 16 bytes card number, trimmed
	 */
	public String getCardNumber(int offset) {
		// The bytes are turned into text with the platform default charset before trimming.
		byte[] cardNumber_char = new byte[16];
		for (int j = 0; j < cardNumber_char.length; j++) {
			cardNumber_char[j] = fileBuffer[offset + j];
		}
		return new String(cardNumber_char).trim();
	}

	/**
	 * Returns 120 for days strictly between the spring and autumn switch dates and on the autumn
	 * switch day, and 60 on the spring switch day and outside that span; both switch dates are
	 * also kept in jourHiverToEte and jourEteToHiver.
	 */
	private int getDecalageHoraire(Date dateJour) {
		jourHiverToEte = Fonctions.getDateHeureEte(dateJour);
		jourEteToHiver = Fonctions.getDateHeureHiver(dateJour);
		if (dateJour.after(jourHiverToEte) && dateJour.before(jourEteToHiver)) {

			return 60 * 2;
		}
		if (jourHiverToEte.equals(dateJour)) {

			return 60;
		}
		if (jourEteToHiver.equals(dateJour)) {

			return 60 * 2;
		}
		return 60;
	}
}
