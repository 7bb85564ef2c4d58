package transpo.system.uev;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.CompanyCard;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.UevCalibration;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.UevSession;
import fr.bradevio.data.bdd.UevSpeed;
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
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.exception.VuFileNotFoundException;
import transpo.system.uev.object.ActivityChangeInfo;
import transpo.system.uev.object.ActivityInfo;
import transpo.system.uev.object.VuActivityDailyRecord;
import transpo.system.uev.object.VuCalibration;
import transpo.system.uev.object.VuCardRecord;
import transpo.system.uev.object.VuCompanyLockData;
import transpo.system.uev.object.VuDetailedBlockSpeed;
import transpo.system.uev.object.VuEventRecord;
import transpo.system.uev.object.VuFaultRecord;
import transpo.system.uev.object.VuFile;
import transpo.system.uev.object.VuOverSpeedingEvent;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.ui.views.vehicule.DialogCreationVehicule;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadResult;

/**
 * Traitement du fichier UEV prealablement importe
 * On commence d'abord par verifier les informations importantes "numero carte
 * et etalonnage", puis on va creer toutes les periodes avec l'activite et les
 * informations extraites.
 *
 */
public class VuProcessingG2 {
    /**
     * Status codes: loadOrCreateVehicle returns CANCEL, SUCCESS or UNKNOWN_VEHICLE, dataProcess
     * returns SAVE_ERROR or SET_ERROR, and OLDER_FILE selects the missing-block prompt in
     * printErrorAndContinue. run compares against the literals 0, 1 and 7 rather than these names,
     * and dataProcess also returns a bare 4 when the user refuses to go on.
     */
    public static final int CANCEL = 0;
    public static final int SUCCESS = 1;
    public static final int UNKNOWN_VEHICLE = 2;
    public static final int OLDER_FILE = 6;
    public static final int SAVE_ERROR = 7;
    public static final int SET_ERROR = 9;
    /**
     * Database singleton taken in the constructor; save uses it for the bulk loads of the
     * temporary SQL files.
     */
    private BddTransport db = null;
    public Preferences prefs = Preferences.userRoot().node("TIMS");
    /**
     * File being imported; its name drives the duplicate check, the download date in getDlDate and
     * every FileReadResult.
     */
    public File toRead = null;
    /**
     * Parse cache: once non-null, parseFile returns it without reading the file again, so every
     * getVuFile call shares one parsed object.
     */
    public VuFile readed = null;
    // on commence par l'identification du vehicule -> est-il connu dans l'application
    // si non on invite l'utilisateur à le créer
    Vehicule currentVehicule = null;
    /**
     * First and last day of the parsed activity list, set in parseFile; they bound the
     * vehicle-used query in save, fill the success message and the download record, and stay null
     * when there is no activity block.
     */
    private Date beginActivity = null;
    private Date endActivity = null;
    /**
     * Download time read from the identification block of this file, stored on the UevDownload row
     * as the previous download.
     */
    private Date previousDownload = null;
    /**
     * Collects the missing-block messages in API mode, where no dialog can be shown.
     */
    private Vector<String> errors = null;
    private HashMap<Date, Integer> kmDay = new HashMap<Date, Integer>();
    private Date jourEteToHiver = null;
    private Date jourHiverToEte = null;
    /**
     * Created on first use by getProgression; only touched when Transport.apiMode is 0.
     */
    private ProgressBar progression = null;
    /**
     * Inputs of getDailyKm and setTelechargement: lastKnownKm is copied onto the vehicle, totalKm
     * over dayUsedCount gives the new daily average.
     */
    private int lastKnownKm = 0;
    private int dayUsedCount = 0;
    private int totalKm = 0;
    private boolean olderActivity = false;
    private boolean missingActivity = false;
    /**
     * Vehicle download date as stored when run starts, cut to its day, or the epoch day when
     * empty; getVehicleUsedDB reads the 45 days before it.
     */
    private Date dateTelechargement = null;
    /**
     * Rows to store, rebuilt from scratch by each sort call; save and getOverSpeed read them only
     * after sort, and they are null before it.
     */
    private Vector<JourUEV> dayToSave = null;
    private Vector<VehicleUsed> ioToSave = null;
    private Vector<UevEventsFaults> efToSave = null;
    private Vector<UevSpeed> speedToSave = null;
    private Vector<UevCalibration> calibrationToSave = null;
    private Vector<UevOffence> offenceToSave = null;
    /**
     * Card numbers with no matching driver; filled only when Transport.debug is 2 or more.
     */
    private Vector<String> unknownDriver = new Vector<String>();
    /**
     * Driver list including archived drivers, loaded on first call to getDrivers and reused for
     * every card lookup.
     */
    private Vector<Conducteur> drivers = null;
    /**
     * Card sessions already stored for the vehicle, loaded once by getVehicleUsedDB for
     * searchDriver.
     */
    private Vector<VehicleUsed> vehiclesDB;

    /**
     * Constructeur parametre
     *
     * @param toRead
     * @throws HeadlessException
     */
    public VuProcessingG2(File toRead) throws HeadlessException {
        // Only stores the file and the database handle; nothing is read or parsed until parseFile
        // or getVuFile is called.
        super();
        this.toRead = toRead;
        errors = new Vector<String>();
        db = BddTransport.getInstance();
    }

    /**
     * Every access to the parsed data goes through here, so the first caller triggers the parse
     * and later callers get the cached result.
     */
    public VuFile getVuFile() {
        return parseFile();
    }

    /**
     * A cached result short-circuits the read, so calling parseFile again never re-reads the file
     * nor resets beginActivity and endActivity.
     */
    public VuFile parseFile() {
        if (readed != null) {
            return readed;
        }
        BufferedInputStream fs = null;
        try {
            FileInputStream channel = new FileInputStream(toRead);
            fs = new BufferedInputStream(channel);
            // The buffer is sized from available() and filled by one read call, and the streams
            // are closed before parsing.
            int taille = fs.available();
            byte fileBuffer[] = new byte[taille];
            fs.read(fileBuffer, 0, taille);
            channel.close();
            fs.close();
            // Any exception from here on is printed and swallowed: if the parser itself throws,
            // readed stays null and run reports a bad file; if a later print throws, the partly
            // processed result is still returned.
            readed = VuFileParserG2.parseFile(fileBuffer, toRead.getName());
            if (readed.getIdentification() != null) {
                previousDownload = readed.getIdentification().getVuDownloadActivityData().getDownloadTime();
                readed.getIdentification().print();
            }
            if (readed.getEvent() != null) {
                readed.getEvent().print();
            }
            if (readed.getActivity() != null) {
                readed.printActivity();
            }
            if (readed.getTechnical() != null) {
                readed.getTechnical().print();
            }
            // The activity list is taken as ordered by day, so its first and last entries give the
            // covered range; an empty list throws on get(0), which the catch absorbs, leaving both
            // dates null.
            if (readed.getActivity() != null) {
                beginActivity = readed.getActivity().get(0).getDay();
                endActivity = readed.getActivity().get(readed.getActivity().size() - 1).getDay();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return readed;
    }

    /**
     * Order of steps: extension and duplicate check, parse, vehicle lookup or creation, then the
     * saving transaction; each early exit ends the performance measure before returning its
     * FileReadResult.
     */
    public FileReadResult run() {
        TimsLogger.debug("#VuProcessingG2.run# Read uev file " + toRead.getName());
        Transport.ps.startOperation();
        int readingState = checkFileUEV();
        // checkFileUEV returns 7 for a null file or an extension other than V1B, 1 when the file
        // name is already in the download table, and -1 for a new file.
        if (readingState == 7) {
            TimsLogger.warn(LanguageTranslator.getString("#UEVDP.run# " + "vehicle.badFile"));
            Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
            return new FileReadResult(toRead.getName(), 0, LanguageTranslator.getString("vehicle.badFile"),
                    LanguageTranslator.getString("message.numberedError", "57"), toRead.getName());
        }
        // A file already imported is reported with status 1 and the already-read message, so
        // callers see it as handled while nothing is written.
        if (readingState == 1) {
            TimsLogger.info("#UEVDP.run# File ever read");
            Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
            return new FileReadResult(toRead.getName(), 1, LanguageTranslator.getString("uev.everRead"),
                    LanguageTranslator.getString("uev.everRead"), toRead.getName());
        }
        // parseFile returns null when the parser threw, which is reported with the same bad-file
        // error as a wrong extension.
        if (parseFile() == null) {
            Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
            return new FileReadResult(toRead.getName(), 0, LanguageTranslator.getString("vehicle.badFile"),
                    LanguageTranslator.getString("message.numberedError", "57"), toRead.getName());
        }
        int saved = 0;
        readingState = loadOrCreateVehicle();
        if (readingState == 1) {
            // The stored download date is cut to its first ten characters, the yyyy-MM-dd day
            // part, before parsing; an empty value falls back to the epoch day, which puts the
            // getVehicleUsedDB window long before any real card session.
            dateTelechargement = ConversionTime.stringToDate("".equals(currentVehicule.getDateTelechargement())
                    ? "1970-01-01" : currentVehicule.getDateTelechargement().substring(0, 10),
                    "yyyy-MM-dd");
            try {
            	// dataProcess writes sessions, days, card sessions, events, speeds, calibrations,
            	// offences and the download row; committing only on 1 makes a refusal (4), a save
            	// error or a download error undo the writes made through this connection.
            	BddTransport.getInstance().startTransaction();
                saved = dataProcess();
                if(saved==1) {
                	BddTransport.getInstance().commit();
                }
                else
                {
                	BddTransport.getInstance().rollback();
                }
            } catch (Exception exp) {
            	BddTransport.getInstance().rollback();
                TimsLogger.error("#UEVDP.run()# Exception in dataProcess()");
                exp.printStackTrace();
                return new FileReadResult(toRead.getName(), 0,
                        LanguageTranslator.getString("message.numberedError", "53"),
                        LanguageTranslator.getString("uev.informationError"), toRead.getName());
            }
        } else if (readingState == 0) {
            TimsLogger.info("#VuProcessingG2.run# abandon création du véhicule");
            return new FileReadResult(toRead.getName(), 4, null, LanguageTranslator.getString("uev.readCancel"),
                    "");
        }
        // beginActivity and endActivity print as ? when the file had no activity block.
        if (saved == 1) {
            TimsLogger.info("#VuProcessingG2.run# File read success " + toRead.getName());
            long duration = Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
            return new FileReadResult(toRead.getName(), 1,
                    LanguageTranslator.getString("uev.activityFromTo",
                            beginActivity == null ? "?" : ConversionTime.dateToString(beginActivity, "dd/MM/yyyy"),
                            endActivity == null ? "?" : ConversionTime.dateToString(endActivity, "dd/MM/yyyy")),
                    "", LanguageTranslator.getString("uev.activitySaved") + " (" + duration + " ms)");
        }
        // Reached when loadOrCreateVehicle returned UNKNOWN_VEHICLE, since saved then stays 0, and
        // when dataProcess returned anything other than 1.
        return new FileReadResult(toRead.getName(), 0,
                LanguageTranslator.getString("message.numberedError", "58"), "", toRead.getName());
    }

    /**
     * Matches the file to a vehicle by identification number first and registration second; a new
     * vehicle is inserted directly in API mode or created through a dialog otherwise, and
     * currentVehicule is left set for the rest of the processing.
     */
    private int loadOrCreateVehicle() {
        String vehicleRegistrationImmat = getVuFile().getIdentification()
                .getVehicleRegistrationIdentification().getVehicleRegistrationNumber();
        String vehicleIdentification = getVuFile().getIdentification().getVehicleIdentificationNumber();
        // Unit brand and software version stay empty strings when the file has no technical block.
        String vuBrand = getVuFile().getTechnical() == null ? ""
                : getVuFile().getTechnical().getVuIdentification().getName();
        String vuVersion = getVuFile().getTechnical() == null ? ""
                : getVuFile().getTechnical().getVuIdentification().getVuSoftwareIdentification()
                        .getVuSoftwareVersion();
        // An empty registration blocks the import with an error dialog, even in API mode.
        if (vehicleRegistrationImmat.equals("")) {
            MessageSystemManager.error(MainFrameTransport.getInstance(),
                    LanguageTranslator.getString("uev.reading.error"), // titre
                    LanguageTranslator.getString("uev.reading.title",
                            vehicleRegistrationImmat + " " + vehicleIdentification)); // message
            return UNKNOWN_VEHICLE;
        } else {
            currentVehicule = new Vehicule();
            // Both loaders are tried on the same object, so a vehicle found by either one fills
            // currentVehicule and takes the update branch.
            if (!currentVehicule.loadByIdentification(vehicleIdentification)
                    && !currentVehicule.loadByImmat(vehicleRegistrationImmat, false)) {
                currentVehicule.setRegistrationNumber(vehicleRegistrationImmat);
                currentVehicule.setIdentificationNumber(vehicleIdentification);
                if (getVuFile().getTechnical() != null) {
                    currentVehicule.setVuBrand(vuBrand);
                    currentVehicule.setVuVersion(vuVersion);
                }
                // In API mode the vehicle is inserted without asking, then reloaded by
                // registration so that SUCCESS is returned only if the new row can be found.
                if (Transport.apiMode == 1) {
                    currentVehicule.insert();
                    return currentVehicule.loadByImmat(vehicleRegistrationImmat, false) ? 1 : UNKNOWN_VEHICLE;
                } else if (JOptionPane.showConfirmDialog(MainFrameTransport.getInstance(),
                        LanguageTranslator.getString("uev.unknownVehicle", vehicleRegistrationImmat),
                        LanguageTranslator.getString("uev.reading.title", vehicleRegistrationImmat),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    // The creation dialog edits currentVehicule; only when its enregistrement flag
                    // is set is the vehicle reloaded and the import continued.
                    DialogCreationVehicule creation = new DialogCreationVehicule(MainFrameTransport.getInstance(),
                            currentVehicule);
                    creation.setVisible(true);
                    if (creation.enregistrement) {
                        return currentVehicule.loadByImmat(vehicleRegistrationImmat, false) ? 1 : UNKNOWN_VEHICLE;
                    }
                }
                // A No answer, a closed confirm box or a dialog closed without saving all end
                // here, and run reports a cancelled read.
                return CANCEL;
            } else {
                // A known vehicle gets its identification, registration and unit brand and version
                // refreshed from the file, keeping its own brand.
                currentVehicule.updateTechnical(vehicleIdentification, vehicleRegistrationImmat,
                        currentVehicule.getBrand(), vuBrand, vuVersion);
                return SUCCESS;
            }
        }
    }

    /**
     * Traitement global des donnees
     *
     * @return
     */
    public int dataProcess() {
        // Only the interactive mode shows a bar; its range 0 to 10 matches the fixed steps 3 to 9
        // passed to setPbValue during save.
        if (Transport.apiMode == 0) {
            getProgression().setVisible(true);
            getProgression().getBar().setMinimum(0);
            getProgression().getBar().setMaximum(10);
        }
        // Each missing block adds a comma and a quoted label, and substring(1) drops the leading
        // comma; with no event and no speed block the message lists the two quoted labels
        // separated by one comma.
        String missingFile = "";
        if (getVuFile().getActivity() == null) {
            missingFile += ",\"" + LanguageTranslator.getString("generics.activity") + "\"";
        }
        if (getVuFile().getEvent() == null) {
            missingFile += ",\"" + LanguageTranslator.getString("vehicle.fault") + "\"";
        }
        if (getVuFile().getSpeed() == null) {
            missingFile += ",\"" + LanguageTranslator.getString("generics.speed") + "\"";
        }
        if (getVuFile().getTechnical() == null) {
            missingFile += ",\"" + LanguageTranslator.getString("vehicle.calibration") + "\"";
        }
        // Missing blocks never stop an API import; interactively the user may refuse, and the bare
        // 4 returned then makes run roll back.
        if (!missingFile.equals("") && !printErrorAndContinue(OLDER_FILE, /* message */missingFile.substring(1))) {

            return 4;
        }
        try {
            // Any exception during save becomes SAVE_ERROR, which run turns into a rollback.
            setPbValue(3, null);
            save();
        } catch (Exception exp) {
            exp.printStackTrace();
            return SAVE_ERROR;
        }
		try {
			// setTelechargement runs only after a successful save, so the file is moved and the
			// download recorded only when every row has been written.
			if (!setTelechargement()) {
				// provoquer un rollback de vu
				throw new Exception();
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			return SET_ERROR;
		}

		return 1;
    }

    /**
     * Returns -1 for a new V1B file, 1 for one whose name is already recorded and 7 for a null
     * file or another extension; the extension test ignores case.
     */
    int checkFileUEV() {
        int retour = -1;
        if (toRead != null && toRead.getName().substring(toRead.getName().lastIndexOf(".")).toUpperCase().equals(".V1B")) {
            // Single quotes in the name are doubled so the name can sit inside the quoted SQL
            // filter.
            if (UevDownload.loadList("NOM_FICHIER='" + toRead.getName().replace("'", "''") + "'").size() != 0) {
                retour = 1;
            }
        } else {
            return 7;
        }
        return retour;
    }

    /**
     * Constructeur de la date de telechargement du fichier
     *
     * @param nomFichier
     * @return
     */
    public Date getDlDate(String nomFichier) {
        // Builds the download time from the ten characters just before the last four of the file
        // name, read as year, month, day, hour and minute on two digits each.
        String dateBDD = "";
        // Names shorter than fourteen characters make substring throw.
        String tmp = nomFichier.substring(nomFichier.length() - 14, nomFichier.length() - 4);
        String jour = tmp.substring(4, 6);
        String mois = tmp.substring(2, 4);
        String year = "20";
        // Two-digit years from 70 to 99 are placed in the 1900s and all others in the 2000s.
        if (Integer.parseInt(tmp.substring(0, 2)) >= 70) {
            year = "19";
        }
        String annee = year + tmp.substring(0, 2);
        String heure = tmp.substring(6, 8) + ":" + tmp.substring(8, 10);
        dateBDD = annee + "-" + mois + "-" + jour + " " + heure;
        return ConversionTime.stringToDate(dateBDD, "yyyy-MM-dd HH:mm");
    }

    /**
     * Sauvegarde en base de donnees des elements de la classe UEV
     */
    private void save() throws Exception {
        // Writes sessions first, then calls sort to build every other row and appends them to six
        // SQL files that share one random suffix; under mysql the files are bulk loaded in a fixed
        // order, and they are deleted at the end in every mode.
        TimsLogger.debug("#UEVDP.saveInfos# début sauvegarde");
        Transport.ps.startOperation();
        // A suffix from 0 to 999 is retried until no vehicle file with it exists; the five other
        // file names reuse it without their own check.
        int random = (int) (Math.random() * 1000);
        String vehicleTFn = Transport.savePath + "vehicle" + random + ".txt";
        while (new File(vehicleTFn).exists()) {
            random = (int) (Math.random() * 1000);
            vehicleTFn = Transport.savePath + "vehicle" + random + ".txt";
        }
        String dayFn = Transport.savePath + "day_uev" + random + ".txt";
        String eventFaultFn = Transport.savePath + "eventFault" + random + ".txt";
        String speedFn = Transport.savePath + "speed" + random + ".txt";
        String calibrationFn = Transport.savePath + "calibration" + random + ".txt";
        String offenceFn = Transport.savePath + "offence" + random + ".txt";
        // All six writers are opened before any row is built, since the loops below append to them
        // as they go.
        FileWriter fIOUEV = new FileWriter(vehicleTFn);
        FileWriter fDay = new FileWriter(dayFn);
        FileWriter fEventFault = new FileWriter(eventFaultFn);
        FileWriter fSpeed = new FileWriter(speedFn);
        FileWriter fCalibration = new FileWriter(calibrationFn);
        FileWriter fOffence = new FileWriter(offenceFn);
        // CompanyCard
        Vector<CompanyCard> ccList = CompanyCard.loadList();
        // The latest stored session for the vehicle; sessions opened before it are skipped.
        UevSession last = UevSession.getLastUevSession(currentVehicule.getCleVehicule());
        // UevPeriod
        Vector<UevSession> sessions = getSessionList();
        // getSessionList returns null without lock data, which becomes an empty loop here.
        for (UevSession toCheck: sessions == null ? new Vector<UevSession>() : sessions) {
            // seulement les sessions qui ne sont pas anterieures a la derniere connue
            if (last == null || !toCheck.getOpen().before(last.getOpen())) {
                // creation de la carte puisqu'elle est inconnue
                if (CompanyCard.find(ccList, toCheck.getCompanyCard(), 17) == null) {
                    new CompanyCard(0, currentVehicule.getAgencyId(), toCheck.getCompanyCard(), 17, null, null, null, toCheck.getCompany().trim(),
                            toCheck.getCompanyAddress().trim(), 17, false, null);
                    if (Transport.apiMode == 0) {
                        TimsLogger.info("carte entreprise inconnue " + toCheck.getCompanyCard());
                    }
                }
                // A session with the same open time as the latest stored one but another close
                // time extends that stored session instead of adding a row; any other session is
                // inserted.
                if (last != null && toCheck.getOpen().equals(last.getOpen())
                        && !last.getClose().equals(toCheck.getClose())) {
                    last.setClose(toCheck.getClose());
                    last.update();
                } else {
                    toCheck.insert();
                }
                if (Transport.apiMode == 0) {
                    TimsLogger.debug(ConversionTime.dateToStringFr(toCheck.getOpen()) + " ->  "
                            + ConversionTime.dateToStringFr(toCheck.getClose()) + " => " + toCheck.getCompany()
                            + " (" + toCheck.getCompanyAddress() + ") " + toCheck.getCompanyCard());
                }
            }
        }
        // sort must follow the session step and precede all loops below, because it rebuilds every
        // toSave vector and deletes the stored days that the file covers.
        sort();
        // ecriture des days a mettre a jour et ajout
        // VEHICLE DAY
        for (JourUEV toSave : getDayToSave()) {
            // SGBDR defaults to mysql when unset; only oracle inserts row by row, any other value
            // writes the SQL line to the file.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                toSave.insert();
            } else {
                TimsLogger.debug(toSave.getSQLInsert());
                fDay.write(toSave.getSQLInsert() + "\n");
            }
        }
        setPbValue(-1, LanguageTranslator.getString("uev.noCardChecking"));
        // Existing card sessions are read from the first session built from the file, or from the
        // first activity day when there is none, up to the last activity day.
        Date begin = beginActivity;
        if (getIoToSave().size() != 0) {
            begin = getIoToSave().get(0).getDateDebut();
        }
        Vector<VehicleUsed> existingVehicleUsed = VehicleUsed.loadListVehicle(0, currentVehicule.getCleVehicule(), begin,
                endActivity);
        /* SAVE OF I/O */
        for (VehicleUsed toSave : getIoToSave()) {
            TimsLogger.debug("IO check " + toSave.getDateDebut());
            // exist finds a stored session matching the one from the file; only unmatched ones are
            // written.
            VehicleUsed existing = VehicleUsed.exist(toSave, existingVehicleUsed);
            if (existing == null) {
                if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                    toSave.insert("vehicle_used");
                } else {
                    fIOUEV.write(toSave.getSQLInsert() + "\n");
                }
            } else if (existing.getDateFin() == null && toSave.getDateFin().getTime() > 100000) {
                existing.delete("vehicle_used");
                TimsLogger.debug(
                        "IO à " + toSave.getDateDebut() + " existe déjà dans la base mais pas de date de fin");
                if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                    toSave.insert("vehicle_used");
                } else {
                    fIOUEV.write(toSave.getSQLInsert() + "\n");
                }
            } else {
                TimsLogger.debug("IO à " + toSave.getDateDebut() + " existe déjà dans la base");
            }
        }
        /* SAVE OF EVENTS/FAULTS */
        for (UevEventsFaults toSave : getEfToSave()) {
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                toSave.insert();
            } else {
                fEventFault.write(toSave.getSQLString() + "\n");
            }
            // Event type matching is done on translated labels, so an event is checked when its
            // label equals the eventType.04 text in the current language.
            if (Fonctions.getLibelleEventFault(toSave.getTypeId()).equals(LanguageTranslator.getString("eventType.04"))) {
                // generation d'une infraction "sans conducteur" liee
                // controler qu'il n'y a pas de excessdriving similaire à +-
                // 2mn 
                long ms = toSave.getEnd().getTime() - toSave.getBegin().getTime();
                // Duration in whole minutes, truncated: an event of 150000 ms gives 2.
                int length = (int) (ms / (1000 * 60));
                boolean found = false;
                // Only offences already in the list are searched: those sort added and those added
                // earlier in this loop, not the over speed offences appended below.
                for (UevOffence toCheck : getOffenceToSave()) {
                    if (toCheck.getOffenceTypeId() == 1) {
                        if (Math.abs(toSave.getBegin().getTime() - toCheck.getBegin().getTime()) <= 120000 && Math.abs(toSave
                                .getEnd().getTime() - toCheck.getEnd().getTime()) <= 120000) {
                            found = true;
                            break;
                        }
                    }
                }
                // With no offence of type 1 within two minutes at both ends, one offence is added
                // with the event's times and minute length in both length fields and no driver.
                if (!found) {
                    TimsLogger.error("#VuPG2.save# cardless offence not found" + toSave.getBegin() + " "
                            + toSave.getEnd());
                    getOffenceToSave().add(new UevOffence(currentVehicule.getCleVehicule(), 0, toSave.getBegin(),
                            toSave.getEnd(), length, length, 3, 1));
                }
            }
        }
        setPbValue(-1, LanguageTranslator.getString("uev.speedInsert"));
        /* SAVE OF OVER SPEED */
        for (UevSpeed toSave : getSpeedToSave()) {
            // Every over speed kept by sort is written and also turned into an offence carrying
            // its maximum speed.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                toSave.insert();
            } else {
                fSpeed.write(toSave.getSQLString() + "\n");
            }
            // CONDUCTEUR
            Conducteur tmpC = null;
            // getDriver throwing for an unknown card leaves tmpC null, so the offence gets driver
            // key 0.
            try {
                tmpC = Conducteur.getDriver(getDrivers(), toSave.getNumeroCarteConducteur(), -1);
            } catch (Exception ex) {
                if (Transport.debug >= 2) {
                    if (Transport.apiMode == 0) {
                        TimsLogger.debug("unknow driver " + toSave.getNumeroCarteConducteur());
                    }
                    unknownDriver.add(toSave.getNumeroCarteConducteur());
                }
            }
            // Minutes are truncated the same way as for events: 119000 ms gives 1.
            long ms = toSave.getDateFin().getTime() - toSave.getDateDebut().getTime();
            int length = (int) (ms / (1000 * 60));
            getOffenceToSave().add(new UevOffence(currentVehicule.getCleVehicule(), tmpC != null
                    ? tmpC.getCleConducteur() : 0, toSave.getDateDebut(), toSave.getDateFin(), length,
                    toSave.getVitesseMax(), 0, 2));
        }
        setPbValue(-1, LanguageTranslator.getString("uev.technicInsert"));
        // Day part of the previously handled calibration; only consecutive calibrations are
        // compared, so one intervention is recorded per run of calibrations on the same day.
        String lastSaved = null;
        for (UevCalibration toSave : getCalibrationToSave()) {
            // UEVCAL
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                toSave.insert();
            } else {
                fCalibration.write(toSave.getSQLString() + "\n");
            }
            // getAncienneDate must hold at least ten characters; its first ten are the day
            // compared and saved.
            if (lastSaved == null || !lastSaved.equals(toSave.getAncienneDate().substring(0, 10))) {
                // on n'enregistre qu'une intervention par jour
                lastSaved = toSave.getAncienneDate().substring(0, 10);
                // INTERVENTION
                Intervention toAdd = new Intervention(0, 1, currentVehicule.getCleVehicule(),
                        ConversionTime.stringToDate(toSave.getAncienneDate(), "yyyy-MM-dd"),
                        toSave.getNouveauKM() > 10000000 ? toSave.getAncienKM() : toSave.getNouveauKM(),
                        toSave.getNom(), 0f, 0f, 0, null);
                // The intervention takes the calibration's new km unless that value exceeds
                // 10000000, in which case the old km is used.
                toAdd.update();
            }
        }
        /* SAVE OF OFFENCES */
        for (UevOffence toSave : getOffenceToSave()) {
            // Offences are written last because the event and speed loops above append to this
            // list.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                toSave.insert();
            } else {
                fOffence.write(toSave.getSQLString() + "\n");
            }
        }
        // Writers are closed before loading so the files hold every line when BddTransport reads
        // them.
        fDay.close();
        fIOUEV.close();
        fEventFault.close();
        fSpeed.close();
        fCalibration.close();
        fOffence.close();
        // Bulk loading runs only when SGBDR is mysql, in the fixed order days, card sessions,
        // events and faults, speeds, calibrations, offences, each moving the bar one step from 4
        // to 9.
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            Transport.ps.startOperation();
            setPbValue(4, LanguageTranslator.getString("uev.informationInsert"));
            db.loadVehicleDay(dayFn);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
            Transport.ps.startOperation();
            setPbValue(5, LanguageTranslator.getString("uev.IOInsert"));
            db.loadVehicleUsed(vehicleTFn, "vehicle_used");
            Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
            Transport.ps.startOperation();
            setPbValue(6, LanguageTranslator.getString("uev.eventsFaultsInsert"));
            db.loadVehicleEventsFaults(eventFaultFn);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
            Transport.ps.startOperation();
            setPbValue(7, LanguageTranslator.getString("uev.speedInsert"));
            db.loadVehicleSpeed(speedFn);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
            Transport.ps.startOperation();
            setPbValue(8, LanguageTranslator.getString("uev.technicInsert"));
            db.loadVehicleCalibration(calibrationFn);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "uev calibration");
            Transport.ps.startOperation();
            setPbValue(9, LanguageTranslator.getString("uev.offence"));
            db.loadVehicleOffence(offenceFn);
            Transport.ps.endOperation(PerformanceScanner.INSERT, "uev calibration");
        }
        // suppression des fichiers
        new File(vehicleTFn).delete();
        // The temporary files are removed in every mode, including oracle where they stayed empty.
        new File(dayFn).delete();
        new File(eventFaultFn).delete();
        new File(speedFn).delete();
        new File(calibrationFn).delete();
        new File(offenceFn).delete();
        if (Transport.apiMode == 0) {
            getProgression().dispose();
        }
        Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
    }

    /**
     * Envoi l'ensemble des informations à sauvegarder pour separer les resources en cours
     */
    private void sort() {
        // Every call starts from empty vectors, so a second sort, as from getOverSpeed, never
        // keeps rows from a previous run.
        dayToSave = new Vector<JourUEV>();
        ioToSave = new Vector<VehicleUsed>();
        efToSave = new Vector<UevEventsFaults>();
        speedToSave = new Vector<UevSpeed>();
        calibrationToSave = new Vector<UevCalibration>();
        offenceToSave = new Vector<UevOffence>();
        if (getVuFile().getActivity() != null) {
            // UEVACTIVITE
            Vector<JourUEV> daysToSort = convertActivity();
            // Card sessions are collected only inside this test, so a file whose activity block
            // converts to no day yields no session rows either.
            if (daysToSort.size() != 0) {
                boolean firstDay = true;
                String daysToDelete = "";
                TimsLogger.debug("#VuPG2.sort# " + daysToSort.size() + " days to sort");
                for (JourUEV toAdd : daysToSort) {
                    // firstDay stays true until a day with activities is met; only that day is
                    // merged with what is already stored.
                    if (firstDay && toAdd.getActivities().size() != 0) {
                        JourUEV in = JourUEV.load(toAdd.getVehicleId(), toAdd.getDay());
                        int addedIdx = 0;
                        // Stored activities that start before the end of the file's first activity
                        // are put in front of it in their stored order, so the part of the day
                        // held only in the database survives the delete below.
                        if (in != null && in.getActivities().size() != 0) {
                            UevActivity getUntil = toAdd.getActivities().get(0);
                            for (UevActivity toCheck : in.getActivities()) {
                                if (toCheck.getHeureDebut() < getUntil.getHeureFin()) {
                                    toAdd.getActivities().add(addedIdx, toCheck);
                                    addedIdx++;
                                    // When a stored activity ends exactly where the file's first
                                    // activity ends, that file activity, now right after the
                                    // inserted ones, is removed: a file activity 0 to 300 preceded
                                    // by stored 0 to 120 and 120 to 300 leaves just the two stored
                                    // ones.
                                    if (toCheck.getHeureFin() == getUntil.getHeureFin()) {
                                        toAdd.getActivities().remove(addedIdx);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        TimsLogger.debug("#UEVDP# premier journée traitée " + addedIdx + " activités récupérées");
                        firstDay = false;
                    }
                    // Days are collected as a comma separated list of quoted database dates, and
                    // substring(1) drops the leading comma before the delete.
                    daysToDelete += ",\"" + ConversionTime.dateToStringDb(toAdd.getDay()) + "\"";
                    dayToSave.add(toAdd);
                }
                // Stored activities and days of every converted day are deleted before saving, so
                // the file's version replaces them.
                if (!daysToDelete.equals("")) {
                    BddTransport.getInstance().delUEVActivityAndDay(currentVehicule, daysToDelete.substring(1));
                }
                /* ENREGISTREMENT DES I/O */
                for (ActivityInfo ai : getVuFile().getActivity()) {
                    // Card records from all days are merged into one list; contains relies on
                    // VehicleUsed equality, so a record repeated on several days is kept once.
                    if (ai.getVuCardRecords() != null) {
                        TimsLogger.debug("#VuPG2.sort# " + ai.getVuCardRecords().size() + " io to sort");
                        for (VuCardRecord vcr : ai.getVuCardRecords()) {
                            VehicleUsed vu = VehicleUsed.fromVuCardRecord(vcr, currentVehicule);
                            if (!getIoToSave().contains(vu)) {
                                TimsLogger.debug("#VuPG2.sort# on insère le vu " + vcr.getInsertion()
                                        + " " + vcr.getWithdraw() + " sur le jour " + ai.getDay());
                                getIoToSave().add(vu);
                            } else {
                                TimsLogger.debug("#VuPG2.sort# on ignore le vu " + vcr.getInsertion()
                                        + " sur le jour " + ai.getDay());
                            }
                        }
                    }
                }
            }
        }
        if (getVuFile().getEvent() != null) {
            if (getVuFile().getEvent().getVuEvents() != null) {
                TimsLogger.debug(
                        "#VuPG2.sort# " + getVuFile().getEvent().getVuEvents().size() + " events to sort");
                // One probe object is reused; load returns true when a row for this vehicle
                // already starts at the given time.
                UevEventsFaults uevToCheck = new UevEventsFaults();
                for (VuEventRecord ver : getVuFile().getEvent().getVuEvents()) {
                    // Holds the card numbers of driver and codriver at the start and at the end of
                    // the event.
                    UevEventsFaults toSave = new UevEventsFaults(0, currentVehicule.getCleVehicule(),
                            ver.getBegin(), ver.getEnd(), ver.getType(), ver.getPurpose(), ver.getDriverBegin()
                                    .getCardNumber().getCardNumber(), ver.getCodriverBegin().getCardNumber()
                                            .getCardNumber(),
                            ver.getDriverEnd().getCardNumber().getCardNumber(), ver.getCodriverEnd()
                                    .getCardNumber().getCardNumber(),
                            ver.getSimilarEvent());
                    // Skipped when an equal row is already queued from this file or a stored row
                    // starts at the same time; faults share efToSave, so a fault equal to an event
                    // already queued is skipped too.
                    if (getEfToSave().contains(toSave)) {
                        TimsLogger.debug(
                                "#VuPG2.sort# events ever known in V1B file " + toSave.getBegin());
                        continue;
                    } else {
                        if (uevToCheck.load(currentVehicule.getCleVehicule(), ver.getBegin())) {
                            TimsLogger.debug(
                                    "#VuPG2.sort# events ever known in V1B file " + toSave.getBegin());
                            continue;
                        } else {
                            getEfToSave().add(toSave);
                        }
                    }
                }
            }
            if (getVuFile().getEvent().getVuFaults() != null) {
                TimsLogger.debug(
                        "#VuPG2.sort# " + getVuFile().getEvent().getVuFaults().size() + " faults to sort");
                UevEventsFaults uevToCheck = new UevEventsFaults();
                for (VuFaultRecord ver : getVuFile().getEvent().getVuFaults()) {
                    UevEventsFaults toSave = new UevEventsFaults(0, currentVehicule.getCleVehicule(),
                            ver.getBegin(), ver.getEnd(), ver.getType(), ver.getPurpose(), ver.getDriverBegin()
                                    .getCardNumber().getCardNumber(), ver.getCodriverBegin().getCardNumber()
                                            .getCardNumber(),
                            ver.getDriverEnd().getCardNumber().getCardNumber(), ver.getCodriverEnd()
                                    .getCardNumber().getCardNumber(),
                            ver.getSimilarEvent());
                    if (getEfToSave().contains(toSave)) {
                        TimsLogger.debug(
                                "#VuPG2.sort# faults ever known in V1B file " + toSave.getBegin());
                        continue;
                    } else {
                        if (uevToCheck.load(currentVehicule.getCleVehicule(), ver.getBegin())) {
                            TimsLogger.debug(
                                    "#VuPG2.sort# faults ever known in V1B file " + toSave.getBegin());
                            continue;
                        } else {
                            getEfToSave().add(toSave);
                        }
                    }
                }
            }
            if (getVuFile().getEvent().getVuOverSpeeding() != null) {
                TimsLogger.debug("#VuPG2.sort# " + getVuFile().getEvent().getVuOverSpeeding().size()
                        + " overspeedings to sort");
                // Over speeds from the event block are deduplicated the same way: against the file
                // first, then against stored rows by start time.
                UevSpeed speedToCheck = new UevSpeed();
                for (VuOverSpeedingEvent os : getVuFile().getEvent().getVuOverSpeeding()) {
                    UevSpeed toSave = new UevSpeed(0, currentVehicule.getCleVehicule(), os.getBegin(), os.getEnd(),
                            os.getType(), os.getPurpose(), os.getMaxSpeed(), os.getAverageSpeed(),
                            os.getCard().getCardNumber().getCardNumber(), os.getSimilarEvent());
                    if (getSpeedToSave().contains(toSave)) {
                        TimsLogger.debug("#VuPG2.sort# overspeeding ever known in V1B file " + os.getBegin());
                        continue;
                    } else if (speedToCheck.load(currentVehicule.getCleVehicule(), os.getBegin())) {
                        TimsLogger.debug("#VuPG2.sort# overspeeding ever known in DB " + os.getBegin());
                        continue;
                    } else {
                        TimsLogger.debug("#VuPG2.sort# unkown overspeed " + os.getBegin());
                        getSpeedToSave().add(toSave);
                    }
                }
            }
        }
        // Calibrations are added only after the last stored one is found again in the file, and
        // then only those with purpose 2, 3 or 4.
        if (getVuFile().getTechnical() != null && getVuFile().getTechnical().getVuCalibrationList() != null) {
            TimsLogger.debug("#VuPG2.sort# " + getVuFile().getTechnical().getVuCalibrationList().size()
                    + " calibrations to sort");
            UevCalibration last = null;
            // When the vehicle counts at least one calibration, the last element of the stored
            // list is taken as the latest; the local name db hides the field of the same name.
            if (currentVehicule.getNbEtalonnage() >= 1) {
                Vector<UevCalibration> db = Transport.bdd
                        .getEtalonnage(currentVehicule.getCleVehicule());
                last = db.get(db.size() - 1);
            }
            if (last != null) {
                last.print();
            }
            boolean calibrationDelayChecked = false;
            boolean lastFound = last == null;
            for (VuCalibration c : getVuFile().getTechnical().getVuCalibrationList()) {
                UevCalibration toAdd = UevCalibration.createFromVuCalibration(c,
                        currentVehicule.getCleVehicule());
                toAdd.print();
                // With a stored calibration, every file entry up to and including the one equal to
                // it is skipped; if none is equal, nothing is added.
                if (!lastFound) {
                    TimsLogger.debug("#VuProcessingG2.sort()# on saute l'étalonnage " + c.getNewDate() + "-"
                            + " (" + c.getPurpose() + ")");
                    if (last.equals(toAdd)) {
                        lastFound = true;
                        TimsLogger.debug("#VuProcessingG2.sort()# on ajoute à partir de la");
                    }
                } else if (c.getPurpose() == 4
                        || c.getPurpose() == 3
                        || c.getPurpose() == 2) {
                    TimsLogger.debug("#VuPG2.sort()# on ajoute l'étalonnage " + c.getOldDate() + "-"
                            + c.getPurpose());
                    getCalibrationToSave().add(toAdd);
                    // Only the first added calibration is checked against the delay, and only when
                    // a stored one exists.
                    if (!calibrationDelayChecked && last != null) {
                        // The deadline is two years after the stored calibration's old date; an
                        // added calibration on a later day creates a zero length offence dated on
                        // the deadline itself.
                        Date theoric = ConversionTime.add(ConversionTime.stringToDate(last.getAncienneDate(), "yyyy-MM-dd"), Calendar.YEAR, 2);
                        Date done = ConversionTime.stringToDate(toAdd.getAncienneDate(), "yyyy-MM-dd");
                        TimsLogger.debug(
                                "#VuPG2.sort# Le prochain étalonnage doit avoir lieu avant le " + theoric + " (il a lieu le " + done + ")");
                        if (theoric.before(done)) {
                            TimsLogger.debug("#VuPG2.sort# infraction étalonnage le " + theoric);
                            getOffenceToSave()
                                    .add(new UevOffence(currentVehicule.getCleVehicule(), 0, theoric, theoric, 0, 0,
                                            3, 0));
                        }
                        calibrationDelayChecked = true;
                    }
                }
            }
        }
        if (getVuFile().getSpeed() != null) {
            Date begin = null;
            int max = 0;
            int second = 0;
            // Speed blocks are scanned second by second. A
            // run of seconds above 90 becomes one overspeed running from its first second to the
            // first second at or below 90. Only indices 0 to 58 are read. A run that is still open
            // at the end of one block goes on into the next block, and a run still open after the
            // last block is never recorded.
            Date first = getVuFile().getSpeed().getVuDetailedBlockSpeed().get(0).getMinut();
            // Only logs when the speed data starts before the first card session or when there is
            // none.
            if (getIoToSave().size() == 0 || first.before(getIoToSave().get(0).getDateDebut())) {
                TimsLogger.debug("VuPg2.Sort# absence d'I/O entre le  " + first + " et le "
                        + (getIoToSave().size() == 0 ? "jour" : getIoToSave().get(0).getDateDebut()));
            }
            for (VuDetailedBlockSpeed vusb : getVuFile().getSpeed().getVuDetailedBlockSpeed()) {
                // The current run's begin and max persist across blocks, since they are declared
                // outside the block loop.
                for (int x = 0; x < 59; x++) {
                    if (vusb.getSpeedAt(x) > 90) {
                        if (begin == null) {
                            // Seconds are counted from the block's minute: index 12 over 90 starts
                            // a run twelve seconds after it; second only feeds the log.
                            begin = ConversionTime.add(vusb.getMinut(), Calendar.SECOND, x);
                            second = x;
                        }
                        max = Math.max(max, vusb.getSpeedAt(x));
                    } else {
                        if (begin != null) {
                            Date end = ConversionTime.add(vusb.getMinut(), Calendar.SECOND, x);
                            // The card present at the run's start names the driver; with none
                            // found the speed row has no card.
                            VehicleUsed input = searchDriver(begin);
                            UevSpeed toCheck = new UevSpeed(0, currentVehicule.getCleVehicule(), begin, end, 99, 99,
                                    max, 0, input == null ? null : input.getNumeroCarte(), 0);
                            // A run is skipped when it matches an over speed from the event block
                            // or a stored row starting at the same second; otherwise only an
                            // offence is queued, and nothing is added to speedToSave.
                            if (!isKnownOverSpeed(toCheck)
                                    && !toCheck.load(currentVehicule.getCleVehicule(), begin)) {
                                // CONDUCTEUR
                                Conducteur tmpC = null;
                                // Unknown cards leave tmpC null and the offence with driver key 0,
                                // as in save.
                                try {
                                    if (toCheck.getNumeroCarteConducteur() != null) {
                                        tmpC = Conducteur.getDriver(getDrivers(),
                                                toCheck.getNumeroCarteConducteur(), -1);
                                    }
                                } catch (Exception ex) {
                                    if (Transport.debug >= 2) {
                                        if (Transport.apiMode == 0) {
                                            TimsLogger.debug(
                                                    "#VuPG2.Sort# unknow driver " + toCheck.getNumeroCarteConducteur());
                                        }
                                        unknownDriver.add(toCheck.getNumeroCarteConducteur());
                                    }
                                }
                                TimsLogger.debug("VuPg2.Sort# overspeed ajout excès de "
                                        + ConversionTime.dateToString(begin, "dd/MM/YYYY HH:mm:ss") + " ("
                                        + second + " sec) / "
                                        + ConversionTime.dateToString(end, "dd/MM/YYYY HH:mm:ss") + " (" + x
                                        + " sec) => max constaté " + max + " conducteur "
                                        + (input == null ? "?" : input.getNumeroCarte()));
                                getOffenceToSave()
                                        .add(new UevOffence(currentVehicule.getCleVehicule(),
                                                tmpC == null ? 0 : tmpC.getCleConducteur(), begin, end, 0,
                                                max, 0, 3));
                            } else {
                                TimsLogger.debug("VuPg2.Sort# overspeed déjà connu excès de "
                                        + ConversionTime.dateToString(begin, "dd/MM/YYYY HH:mm:ss") + " ("
                                        + second + " sec) / "
                                        + ConversionTime.dateToString(end, "dd/MM/YYYY HH:mm:ss") + " (" + x
                                        + " sec) => max constaté " + max + " conducteur "
                                        + (input == null ? "?" : input.getNumeroCarte()));
                            }
                            // Reset after every closed run, kept or skipped, so the next run
                            // starts its own maximum.
                            begin = null;
                            max = 0;
                        }
                    }
                }
            }
        }
        // Checks, for each activity of type 1 of each day, whether card sessions cover its whole
        // span; it changes no data and only logs the uncovered part.
        for (JourUEV day: dayToSave) {
            int currentVu = 0;
            for (UevActivity act: day.getActivities()) {
                if (act.getCleType() == 1) {
                    // begin activity time
                    long begin = act.getBeginTimestamp();
                    // end activity time
                    long end = act.getEndTimestamp();
                    TimsLogger.debug("check " + act.getDateJour() + " "
                            + ConversionTime.heureIntToString(act.getHeureDebut(), ":") + " "
                            + ConversionTime.heureIntToString(act.getHeureFin(), ":") + " (" + begin + ":" + end
                            + ")");
                    // currentVu restarts at 0 for each day and continues from where the previous
                    // activity of that day stopped.
                    for (; currentVu < ioToSave.size(); currentVu++) {
                        VehicleUsed current = ioToSave.get(currentVu);
                        // A session starting before the activity and ending after its start either
                        // covers it fully, which makes begin equal end, or moves begin to the
                        // session's end.
                        if (current.getDateDebut().getTime() < begin) {
                            if (current.getDateFin().getTime() > begin) {
                                // Full coverage stops the scan at this session so the next
                                // activity of the day starts its check from it.
                                if (current.getDateFin().getTime() > end) {
                                    TimsLogger.debug("all found "
                                            + ConversionTime.dateToString(current.getDateDebut(), "HH:mm") + " "
                                            + ConversionTime.dateToString(current.getDateFin(), "HH:mm"));
                                    begin = end;
                                    break;
                                }
                                TimsLogger.debug("begin found "
                                        + ConversionTime.dateToString(current.getDateDebut(), "HH:mm") + " "
                                        + ConversionTime.dateToString(current.getDateFin(), "HH:mm"));
                                begin = current.getDateFin().getTime();
                            }
                        } else if (current.getDateDebut().getTime() < end
                                && current.getDateFin().getTime() > end) {
                            TimsLogger.debug("end found "
                                    + ConversionTime.dateToString(current.getDateDebut(), "HH:mm") + " "
                                    + ConversionTime.dateToString(current.getDateFin(), "HH:mm"));
                            // A session starting inside the activity and ending after it moves end
                            // back to the session's start.
                            end = current.getDateDebut().getTime();
                        }
                    }
                    // begin and end differ only when some part of the activity is not covered by a
                    // session.
                    if (begin != end) {
                        TimsLogger.debug("#Not found #" + ConversionTime.dateToString(new Date(begin), "HH:mm") + " " + ConversionTime.dateToString(new Date(end), "HH:mm"));
                    }
                }
            }
        }
    }

    /**
     * Compares with like against the over speeds queued from the event block.
     */
    private boolean isKnownOverSpeed(UevSpeed toCheck) {
        for (UevSpeed s: getSpeedToSave()) {
            if (s.like(toCheck)) {
                return true;
            }
        }
        return false;
    }

    private VehicleUsed searchDriver(Date begin) {
        // Walks the file's sessions from the last to the first and returns the first that started
        // before begin and is still open at begin.
        for (int i=getIoToSave().size()-1; i>=0; i--) {
            TimsLogger.debug("VuPg2.searchDriver# check " + getIoToSave().get(i).getDateDebut() + " " + getIoToSave().get(i).getDateFin());
            // An end under 100000 ms after the epoch counts as no end, so such a session covers
            // every later time.
            if (getIoToSave().get(i).getDateDebut().before(begin) && (getIoToSave().get(i).getDateFin().getTime() < 100000 || getIoToSave().get(i).getDateFin().after(begin))) {
                TimsLogger.debug("VuPg2.searchDriver# found " + getIoToSave().get(i).getNumeroCarte());
                return getIoToSave().get(i);
            } else if (getIoToSave().get(i).getDateFin().getTime() >= 100000 && getIoToSave().get(i).getDateFin().before(begin)) {
                break;
            }
        }
        // chargement des cartes presentes
        for (int i=getVehicleUsedDB().size()-1; i>=0; i--) {
            // Stored sessions are searched the same way, where a null end also counts as open.
            VehicleUsed toCheck = getVehicleUsedDB().get(i);
            if (toCheck.getDateDebut().before(begin) && (toCheck.getDateFin() == null || toCheck.getDateFin().getTime() < 100000 || toCheck.getDateFin().after(begin))) {
                TimsLogger.debug("VuPg2.searchDriver# found in db " + toCheck.getNumeroCarte());
                return toCheck;
            } else if (toCheck.getDateFin() != null && toCheck.getDateFin().getTime() >= 100000 && toCheck.getDateFin().before(begin)) {
                break;
            }
        }
        TimsLogger.debug("VuPg2.searchDriver# not found " + begin);
        return null;
    }

    private Vector<VehicleUsed> getVehicleUsedDB() {
        // Loads the stored sessions from 45 days before the vehicle's known download date up to
        // that date, once per instance.
        if (vehiclesDB == null) {
            vehiclesDB = VehicleUsed.loadListVehicle(0, currentVehicule.getCleVehicule(),
                    ConversionTime.addDay(dateTelechargement, -45),
                    dateTelechargement, true);
        }
        return vehiclesDB;
    }

    private Vector<VehicleUsed> getIoToSave() {
        return ioToSave;
    }

    private Vector<JourUEV> getDayToSave() {
        return dayToSave;
    }

    private Vector<UevEventsFaults> getEfToSave() {
        return efToSave;
    }

    private Vector<UevSpeed> getSpeedToSave() {
        return speedToSave;
    }

    private Vector<UevCalibration> getCalibrationToSave() {
        return calibrationToSave;
    }

    private Vector<UevOffence> getOffenceToSave() {
        return offenceToSave;
    }

    private boolean setTelechargement() {
        boolean toReturn = true;
        // The file is moved first; when moving fails nothing is recorded and dataProcess reports
        // SET_ERROR.
        String fileName = FileManager.moveFile(currentVehicule, toRead);
        if (fileName == null) {
            return false;
        }
        UevDownload toAdd = new UevDownload(currentVehicule, ConnexionSettings.getInstance().getUserCle(),
                getDlDate(toRead.getName()), fileName, beginActivity, endActivity,
                previousDownload);
        // A failed download insert makes the result false, but the vehicle update below still
        // runs.
        if (!toAdd.insert()) {
            toReturn = false;
        }
        // The vehicle's download date only ever moves forward. An older file does not set it back.
        // A vehicle never downloaded (empty date) takes the file's date.
        Date known = ConversionTime.stringToDateDb(currentVehicule.getDateTelechargement(), true);
        if (known == null || known.before(readed.getDownloadDate())) {
            currentVehicule.setDateTelechargement(ConversionTime.dateToStringDb(readed.getDownloadDate()));
        }
        // lastKnownKm and the daily average are written on every import, whatever the age of the
        // file.
        currentVehicule.setLastKnownKm(lastKnownKm);
        TimsLogger.debug("#UEVDP.setTelechargement# km moyen avant : " + currentVehicule.getAverageDailyKm()
                + ", totalKm=" + totalKm + " sur " + dayUsedCount + " jours dans le fichier, nouvelle "
                + "moyenne = " + getDailyKm());
        currentVehicule.setAverageDailyKm(getDailyKm());
        currentVehicule.update();
        return toReturn;
    }

    private int getDailyKm() {
        // moyenne glissante sur 180 jours : les jours absents du fichier gardent l'ancienne moyenne
        if (currentVehicule.getAverageDailyKm() == 0 || dayUsedCount >= 180) {
            return totalKm / (dayUsedCount == 0 ? 1 : dayUsedCount);
        }
        // Example: stored average 50, 30 days used and 3000 km give (150 × 50 + 3000) / 180 =
        // 10500 / 180 = 58 with integer division.
        int kmBefore = (180 - dayUsedCount) * currentVehicule.getAverageDailyKm();
        int done = kmBefore + totalKm;
        return done / 180;
    }

    /**
     * @param status
     * @param name
     * @return
     */
    private boolean printErrorAndContinue(int status, String name) {
        // Returns false to stop the import and true to go on; only OLDER_FILE and the literal 10
        // are handled, any other status continues.
        if (status == OLDER_FILE) {
            // Interactively the user is asked whether to go on without the listed blocks; a No
            // closes the bar and stops.
            if (Transport.apiMode == 0) {
                SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(
                        LanguageTranslator.getString("uev.noInformation", name),
                        LanguageTranslator.getString("generics.warning"));
                tmp.run();
                if (tmp.option == JOptionPane.NO_OPTION) {
                    if (Transport.apiMode == 0) {
                        getProgression().dispose();
                    }
                    return false;
                }
            } else {
                errors.add(LanguageTranslator.getString("uev.noInformation", name));
                TimsLogger.info(LanguageTranslator.getString("uev.noInformation", name));
            }
        } else if (status == 10) {
            // Status 10 shows a structure error and always stops.
            MessageSystemManager.error(null, LanguageTranslator.getString("uev.structure.error"),
                    LanguageTranslator.getString("generics.error"));
            return false;
        }
        return true;
    }

    /**
     * Each company lock record becomes one UevSession keyed to the current vehicle, so
     * currentVehicule must be loaded before this runs.
     */
    public Vector<UevSession> getSessionList() {
        // Returns null when there is no company lock data, and save then skips the loop.
        // getActiveDay uses the same guard but reads the activity list.
        if (getVuFile() != null && getVuFile().getIdentification().getVuCompanyLocksData() != null) {
            Vector<UevSession> toReturn = new Vector<UevSession>();
            for (VuCompanyLockData session: getVuFile().getIdentification().getVuCompanyLocksData()) {
                toReturn.add(UevSession.createFromVuCompanyLock(session, currentVehicule.getCleVehicule()));
            }
            return toReturn;
        } else {
            return null;
        }
    }

    /**
     * Maps each day that has activities, truncated to the day, to its midnight odometer; a later
     * entry for the same day overwrites an earlier one, and null is returned under the same lock
     * data guard as getSessionList.
     */
    public HashMap<Date, Integer> getActiveDay() {
        if (getVuFile() != null && getVuFile().getIdentification().getVuCompanyLocksData() != null) {
            HashMap<Date, Integer> activeDay = new HashMap<Date, Integer>();
            for (ActivityInfo act: getVuFile().getActivity()) {
                if (act.getActivities().size() != 0) {
                    activeDay.put(ConversionTime
                            .dateTruncate(act.getDay()), act.getOdometerValueMidnight());
                }
            }
            return activeDay;
        } else {
            return null;
        }
    }

    /**
     * Convertit les activites du fichier lu
     * @return
     */
    private Vector<JourUEV> convertActivity() {
        // Turns each day's list of activity changes into UevActivity rows with begin and end in
        // minutes from midnight, shifted by the day's time adjustment, and carries the part past
        // midnight to the next day.
        Vector<JourUEV> converted = new Vector<JourUEV>();
        // Activities pushed past midnight by one day are kept here and put at the start of the
        // next day's list.
        Vector<UevActivity> toReport = new Vector<UevActivity>();
        for (int x = 0; x < getVuFile().getActivity().size(); x++) {
            ActivityInfo toConvert = getVuFile().getActivity().get(x);
            boolean hasNextDay = x < getVuFile().getActivity().size()-1;
            // The adjustment, in minutes, is added to every change minute of the day except a
            // change at minute 0 on a day that starts empty.
            int timeAdjustement = Fonctions.getTimeAdjustement(toConvert.getDay());
            int midnightKm = toConvert.getOdometerValueMidnight();
            int dailyKm = 0;
            int totalService = 0;
            // Daily km is the midnight odometer difference with the previous entry in the file;
            // the first day always gets 0.
            if (x > 0) {
                dailyKm = midnightKm - getVuFile().getActivity().get(x-1).getOdometerValueMidnight();
            }
            String dateDb = ConversionTime.dateToStringDb(toConvert.getDay());
            VuActivityDailyRecord act = toConvert.getActivities();
            Vector<UevActivity> dailyActivities = new Vector<UevActivity>();
            // Carried activities are added before this day's own changes and the carrier is
            // emptied for this day.
            dailyActivities.addAll(toReport);
            toReport = new Vector<UevActivity>();
            if (act != null) {
                for (int y = 0; y < act.size(); y++) {
                    // add all activity of this day
                    ActivityChangeInfo aci = act.get(y);
                    boolean hasNextAct = y < act.size()-1;
                    int beginTime = aci.getMinut()+timeAdjustement;
                    // A change at minute 0 starts at 0 on an empty day; otherwise the last
                    // activity so far, usually one carried from the previous day, is dropped, and
                    // when it has the same type the new one starts where that one started.
                    if (aci.getMinut() == 0) {
                        if (dailyActivities.size() == 0) {
                            beginTime = 0;
                        } else {
                            UevActivity last = dailyActivities.get(dailyActivities.size()-1);
                            if(last.getCleType() == aci.getTimsActivityId()) {
                                beginTime = last.getHeureDebut();
                            }
                            dailyActivities.remove(dailyActivities.size()-1);
                        }
                    }
                    // The last change of the day runs until 24*60 and gets no adjustment; any
                    // other runs until the next change's adjusted minute.
                    int endTime = 24*60;
                    if (hasNextAct) {
                        endTime = act.get(y+1).getMinut()+timeAdjustement;
                    }
                    int length = endTime-beginTime;
                    // Example with an adjustment of 60: a change at minute 1400 followed by one at
                    // 1430 gives 1460 to 1490, moved to the next day as 20 to 50; length keeps the
                    // full span, since it is computed before the shift.
                    if (beginTime > 24*60) {
                        // l'activite commence le lendemain : elle est reportee sur le jour suivant
                        endTime = endTime-24*60+(hasNextAct ? 0 : timeAdjustement);
                        beginTime-=24*60;
                        TimsLogger.debug("#VuG2.convertAct# " + toConvert.getDay() + " => "
                                + "Full report " + beginTime + " (original minut "
                                + aci.getMinut() + ")");
                        toReport.add(new UevActivity(0,
                                aci.getTimsActivityId(),
                                "",
                                "",
                                beginTime,
                                endTime,
                                length,
                                aci.getCardStateLibelle(),
                                aci.getDrivingStateLibelle(), aci.getReaderStateLibelle(),
                                ConversionTime.addDay(dateDb, "yyyy-MM-dd",1)));
                    } else if(endTime > 24*60) {
                        // An activity crossing midnight is split: with an adjustment of 60, a
                        // change at 1300 followed by one at 1420 gives 1360 to 1440 on this day
                        // and 0 to 40 on the next.
                        dailyActivities.add(new UevActivity(0,
                                aci.getTimsActivityId(),
                                "",
                                "",
                                beginTime,
                                24*60,
                                24*60-beginTime,
                                aci.getCardStateLibelle(),
                                aci.getDrivingStateLibelle(), aci.getReaderStateLibelle(),
                                dateDb));
                        TimsLogger.debug("#VuG2.convertAct# " + toConvert.getDay() + " => "
                                + "Partial report " + beginTime + " (original minut "
                                + aci.getMinut() + ")");
                        toReport.add(new UevActivity(0,
                                aci.getTimsActivityId(),
                                "",
                                "",
                                0,
                                endTime-24*60,
                                endTime-24*60,
                                aci.getCardStateLibelle(),
                                aci.getDrivingStateLibelle(), aci.getReaderStateLibelle(),
                                ConversionTime.addDay(dateDb, "yyyy-MM-dd",1)));
                    } else {
                        dailyActivities.add(new UevActivity(0,
                                aci.getTimsActivityId(),
                                "",
                                "",
                                beginTime,
                                endTime,
                                length,
                                aci.getCardStateLibelle(),
                                aci.getDrivingStateLibelle(), aci.getReaderStateLibelle(),
                                dateDb));
                    }
                }
            }
            // Days ending with no activity, counting carried ones, produce no JourUEV and so are
            // neither deleted nor saved.
            if (dailyActivities.size() != 0) {
                TimsLogger.debug("#VuG2.convertAct# Conversion result on " + toConvert.getDay()
                        + " (" + dateDb + ")");
                for (UevActivity t: dailyActivities) {
                    TimsLogger.debug("#VuG2.convertAct# " + dateDb + " : " + t.getHeureDebut()
                            + " -> " + t.getHeureFin() + " (" + t.getDescription() + ")");
                    // Only activity types accepted by isActiv add their duration to the day's
                    // service time.
                    if (Fonctions.isActiv(t.getCleType())) {
                        totalService += t.getDuree();
                    }
                }
                converted.add(new JourUEV(0, currentVehicule.getCleVehicule(), ConnexionSettings.getInstance()
                        .getUserCle(), toConvert.getDay(), toConvert.getOdometerValueMidnight(), dailyKm,
                        totalService, null, dailyActivities));
            }
        }
        // Anything still carried after the last day is dropped, since no following day takes it.
        return converted;
    }

    public ProgressBar getProgression() {
        // The bar is created on first use with the vehicle's registration in its title, so
        // currentVehicule must already be set.
        if (progression == null) {
            progression = new ProgressBar(MainFrameTransport.getInstance(),
                    LanguageTranslator.getString("uev.reading.title", currentVehicule.getRegistrationNumber()));
            progression.setVisible(true);
        }
        return progression;
    }

    /**
     * Affiche la bare de progression d'importation des fichiers VU
     *
     * @param value
     * @param text
     */
    private void setPbValue(int value, String text) {
        // API mode has no bar; a value of -1 leaves the position unchanged and a null text leaves
        // the label unchanged.
        if (Transport.apiMode == 1) {
            return;
        }
        if (value != -1) {
            getProgression().getBar().setValue(value);
        }
        if (text != null) {
            getProgression().getBar().setString(text);
        }
    }

    private Vector<Conducteur> getDrivers() {
        // Loaded once and shared by every card lookup in sort and save.
        if (drivers == null) {
            drivers = Conducteur.loadListWithArchive();
        }
        return drivers;
    }

    /**
     * Groups every recorded speed by day string and by minute of day, joining the values of one
     * minute with semicolons; throws when the file has no speed block.
     */
    public TreeMap<String, Hashtable<Integer, String>> getDetailedSpeed()
            throws VuFileNotFoundException {
        if (getVuFile().getSpeed() == null) {
            throw new VuFileNotFoundException(
                    Integer.toHexString(UEVProperty.ID_SPEED));
        }
        // TreeMap orders its keys as strings, so the dd/MM/yyyy days come out sorted by day of
        // month first, not by date.
        TreeMap<String, Hashtable<Integer, String>> tmp = new TreeMap<String, Hashtable<Integer, String>>();
        DateFormat fDate = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat fHour = new SimpleDateFormat("HH'h'mm");
        for (VuDetailedBlockSpeed b : getVuFile().getSpeed().getVuDetailedBlockSpeed()) {
            int y = 0;
            for (byte i : b.getSpeed()) {
                // Field 13 is Calendar.SECOND: the byte at position y is taken as y seconds after
                // the block's minute.
                Date sec = ConversionTime.add(b.getMinut(),
                        13, y);
                String date = fDate.format(sec);
                // The key is heureStringToInt applied to the hour and minute text, so the seconds
                // of one minute share one entry.
                int min = ConversionTime.heureStringToInt(fHour.format(sec), "h");
                int vitesse = Fonctions.oneByteToInt(i);
                // A day's table is created on its first speed; later values for the same minute
                // are appended after a semicolon.
                if (!tmp.containsKey(date)) {
                    tmp.put(date, new Hashtable<Integer, String>());
                }
                String ex = tmp.get(date).get(min);
                if (ex == null) {
                    tmp.get(date).put(min, String.valueOf(vitesse));
                } else {
                    tmp.get(date).put(min, ex + ";" + vitesse);
                }
                y++;
            }
        }
        return tmp;
    }

    /**
     * Returns the over speed events found in the file
     */
    public Vector<UevSpeed> getOverSpeed() {
        // This parses and sorts without saving. sort deletes stored days that overlap the
        // file's activity, so it runs in a transaction that is rolled back.
        parseFile();
        // The vehicle lookup runs outside the rolled back transaction, so a vehicle created here
        // stays in the database.
        loadOrCreateVehicle();
        try {
            BddTransport.getInstance().startTransaction();
            sort();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The rollback in finally undoes the day deletion done by sort whether sort succeeded
            // or threw.
            BddTransport.getInstance().rollback();
        }
        // Only the over speeds from the event block that are not already stored are returned; runs
        // detected from the speed block went to the offence list and are discarded.
        return speedToSave;
    }
}
