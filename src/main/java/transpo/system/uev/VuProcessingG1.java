/*
 * Decodes a vehicle unit download file with a .V1B extension and stores its identification, card
 * insertions, daily activities, events, faults, speed records and calibrations for the matching
 * vehicle. run() drives the import: checkFileUEV filters the file, checkVehicle finds or creates
 * the vehicle, then dataProcess, inside one database transaction, calls readInformation, saveInfos
 * and setTelechargement. Each reader locates its data block in the shared fileBuffer with
 * UEVProperty.getOffset and fills instance lists (io, activConducteur, eventsFaults, speed,
 * uevCalibration, kmDay) that saveInfos later writes. The readers depend on currentVehicule and
 * lastDownload being set first, so the order of calls in run matters.
 */
package transpo.system.uev;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.CompanyCard;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.UevCalibration;
import fr.bradevio.data.bdd.UevDownload;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.UevSession;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.VehicleError;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.exception.VuFileNotFoundException;
import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.ui.views.tree.ArbreDonnees;
import transpo.system.ui.views.vehicule.DialogCreationVehicule;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.ListMessage;
import transpo.system.util.messaging.ListsMessage;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadResult;

/**
 * VuProcessingG1
 * Lecture des données et insertion dans la base des fichiers UEV.
 */
public class VuProcessingG1
{
	/**
	 * Result codes returned by checkVehicle and dataProcess and turned into a FileReadResult by
	 * run. The block readers use their own scale (2 read, 3 exception, 6 block absent, 10
	 * structure error), so 2 also equals UNKNOWN_VEHICLE, and readInformation uses that constant
	 * to mean every block was read.
	 */
	public static final int CANCEL      	= 0;
	public static final int SUCCESS			= 1;
	public static final int UNKNOWN_VEHICLE = 2;
	public static final int OLDER_FILE      = 6;
	public static final int SAVE_ERROR		= 7;
	public static final int SET_ERROR		= 9;
	// référence de la base de données
	private BddTransport refBDD = null;
	// préférences
	public Preferences prefs = Preferences.userRoot().node("TIMS");
	// fichier uev à lire (v1b)
	public File toRead = null;
	// contenu du fichier uev
	private byte[] fileBuffer = null;
	/**
	 * Becomes true only after readFile finishes without an exception; the lazy readers test it so
	 * the buffer is loaded once, while getSessionList reloads on every call.
	 */
	private boolean fileReaden = false;
	// véhicule correspondant au fichier
	Vehicule currentVehicule = null;
	// vecteur des activités du conducteur
	private Vector<VehicleUsed> io = new Vector<VehicleUsed>();
	/**
	 * Driver-slot activity changes of every day in file order, with hours in minutes already
	 * shifted by the local offset; getDays cuts this list into days, and readActivity appends
	 * copies at minute 1440 or type 7 entries to close days.
	 */
	private Vector<ChangementActivite> activConducteur = new Vector<ChangementActivite>();
	// vecteur des activités du convoyeur
	private Vector<ChangementActivite> activConvoyeur = new Vector<ChangementActivite>();
	// vecteur des jour du véhicule
	private Vector<JourUEV> day = new Vector<JourUEV>();
	// vecteur des informations relatives aux étalonnages du véhicule
	private Vector<UevCalibration> uevCalibration = null;
	// événement ou anomalie
	private ArrayList<UevEventsFaults> eventsFaults = new ArrayList<UevEventsFaults>();
	// vitesse
	private ArrayList<UevSpeed> speed = new ArrayList<UevSpeed>();
	// vitesses issues de l'aperçu
	private ArrayList<UevSpeed> speedOverview = new ArrayList<UevSpeed>();
	// différents formats d'affichage de la date
	private DateFormat formatDatedb = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set to Europe/Paris in the constructor; it formats the stored download date and every date
	 * read through getDateFromBuffer.
	 */
	private DateFormat formatDateHeuredb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Day and month only: readActivity compares the activity day with the card withdrawal day
	 * through it, so the year takes no part in that comparison.
	 */
	private DateFormat formatdateCmp = new SimpleDateFormat("ddMM");
	// immatriculation lu dans le fichier UEV
	private String vehicleRegistrationImmat = "";
	/**
	 * Set by readIdentification when a registration byte is outside 0..126 and never reset
	 * afterwards; checkVehicle then shows a warning.
	 */
	private boolean forbiddenChar = false;
	/**
	 * Registration built from the accepted bytes only, with rejected positions left as zero bytes
	 * before trimming.
	 */
	private String wrongRegistration = "";
	// identification du véhicule lue dans le fichier
	private String vehicleIdentification = "";
	// version et constructeur du UEV
	private String vuSoftwareVersion = null;
	/**
	 * Filled by readTechnique from the technical block; checkVehicle and setTelechargement copy
	 * them onto the vehicle, the latter only when they are non-null and differ.
	 */
	private String vuManufacturerName = null;
	// dates limites (disponibilité des données) du véhicule lues dans le fichier
	private Date dateMin = null;
	/**
	 * Start and end of the period the unit reports as available, read from the identification
	 * block; dateMax becomes the vehicle's download date in setTelechargement.
	 */
	private Date dateMax = null;
	/**
	 * First and last activity day met by readActivity, both at UTC midnight; they bound the
	 * download record and the success message.
	 */
	private Date beginActivity = null;
	private Date endActivity = null;
	// date du dernier telechargement lue dans le fichier
	private Date previousDownload = null;
	// erreurs ou avertissement à ajouter dans l'historique du véhicule
	private Vector<VehicleError> errors = null;
	private Vector<Date> emptyDay = null;
	// km par jour
	private HashMap<Date, Integer> kmDay = new HashMap<Date, Integer>();
	// date du basculement heure hiver / été
	private Date jourEteToHiver = null;
	/**
	 * Both are recomputed by getDecalageHoraire for every activity day.
	 */
	private Date jourHiverToEte = null;
	// barre de progressions
	private ProgressBar progression = null;
	/**
	 * Odometer at the end of the last day whose value was below 10000000. dayUsedCount and totalKm
	 * only count days where the odometer rose by at least 30 km, and getDailyKm turns them into an
	 * average.
	 */
	private int lastKnownKm = 0;
	private int dayUsedCount = 0;
	private int totalKm = 0;
	// indicateur de présence de la dernière activité connue
	private boolean olderActivity = false;
	/**
	 * Set from the first driver activity compared with lastDownload; missingActivity makes
	 * readInformation record a gap error.
	 */
	private boolean missingActivity = false;
	/**
	 * Date part of the vehicle's stored download date, set in run before dataProcess; readAnomalie
	 * drops records starting before it and readActivity measures the first activity against it.
	 */
	private Date lastDownload = null;
	// conducteurs inconnus
	private Vector<String> unknownDriver = new Vector<String>();
	// vector of driver
	private Vector<Conducteur> list = null;
	// utilisations du véhicule connues en base
	private Vector<VehicleUsed> vehiclesDB;

	/**
	 * Only keeps the file and prepares the date format and the database handle; nothing is read
	 * until readFile or a reader runs.
	 */
	public VuProcessingG1(File toRead) throws HeadlessException 
	{
		this.toRead = toRead;
		errors = new Vector<VehicleError>();
		formatDateHeuredb.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		// initialisation des références aux manipulateurs de données de la base de données
		refBDD = BddTransport.getInstance();	
	}
	
	/** Built-in UEV file reader 
 	 */	
	public void readFile()
	{
		// Loads the whole file into fileBuffer: the size comes from available() on the buffered
		// stream and one read call fills the array. On any exception the trace is printed and
		// fileReaden stays false, so the next lazy caller tries the read again.
		BufferedInputStream fs = null;
		try
		{
			FileInputStream channel = new FileInputStream(toRead);
			fs = new BufferedInputStream(channel);
			int taille = fs.available();
			fileBuffer = new byte[taille];
			fs.read(fileBuffer, 0, taille);
			channel.close();
			fs.close();
			fileReaden = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	/**	Do UEV file run :
	 * 	- Read UEV file
	 *  - Insert data in database
	 *  
	 *	@return (FileReadResult) an object containing run's result
	 *
	 */
	public FileReadResult run() 
	{
		// Returns status 1 for success or for a file already imported, 3 for success with
		// warnings, 4 when vehicle creation is declined and 0 on errors, whose text carries a
		// number made of the digit 5 followed by the internal code.
		TimsLogger.debug("#VuPG1.run# Read uev file "+toRead.getName());
		// Start performance evaluation
		Transport.ps.startOperation();
		// Only -1 goes on: SAVE_ERROR means no file or a name not ending in .V1B, SUCCESS means a
		// download with this exact name is already stored.
		int readingState = checkFileUEV();
		if(readingState == VuProcessingG1.SAVE_ERROR)
		{
			TimsLogger.warn("#VuPG1.run# "+LanguageTranslator.getString("vehicle.badFile")); 
			Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
			// Status 0 with error number 57, the digit 5 joined to SAVE_ERROR.
			return new FileReadResult( toRead.getName() , 0, LanguageTranslator.getString("vehicle.badFile") ,
					LanguageTranslator.getString("message.numberedError", 
					5+""+VuProcessingG1.SAVE_ERROR), toRead.getName() );				
		}
		// A name already known is reported as success with status 1, and nothing is written to the
		// database.
		if (readingState == VuProcessingG1.SUCCESS)
		{
			TimsLogger.info("VuPG1P.run# File ever read");
			Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
			return new FileReadResult(toRead.getName(), 1, LanguageTranslator.getString("uev.everRead"), 
					LanguageTranslator.getString("uev.everRead"), toRead.getName());
		}
		// Lecture de l'identification
		readIdentification();
		// readIdentification runs before this line while currentVehicule is still null, so it
		// stops after the identification fields and the previous download date; checkVehicle needs
		// vehicleIdentification and vehicleRegistrationImmat from it. saved is overwritten at once
		// by checkVehicle's code.
		int saved = VuProcessingG1.SUCCESS;
		// Recherche du véhicule (ou création) en base de données et récupération de sa cle
		readingState = checkVehicle();
		saved = readingState;
		TimsLogger.debug("VuProgessingG1# Vehicule loaded " + (currentVehicule == null ? "?" : currentVehicule.getCleVehicule()) + " " + readingState);
		if(readingState == VuProcessingG1.SUCCESS) // Véhicule chargé
		{
			// With the system property check_missing set to 1, Fonctions.lookForFiles runs for the
			// vehicle before the import.
			if(System.getProperty("check_missing", "0").equals("1"))
			{
				Fonctions.lookForFiles(currentVehicule);
			}
			// Recherche de la date du dernier téléchargement (pour ignorer les activités plus anciennes
			// et ne pas reinsérer des données déjà enregistrées
			lastDownload = ConversionTime.stringToDate("".equals(currentVehicule.getDateTelechargement()) ? "1970-01-01" : currentVehicule.
					getDateTelechargement().substring(0, 10), "yyyy-MM-dd");
			// lastDownload is the first ten characters of the stored download date, or the epoch
			// date when that is empty. Everything dataProcess writes is in one transaction:
			// committed only when it returns SUCCESS, rolled back on any other code or on an
			// exception, which returns status 0 with error number 53.
			try
			{
				// Record the transaction mode in database
				BddTransport.getInstance().startTransaction();
				// Assume the data contains in the file
				saved = dataProcess();
				// Commit if insert is successfully done
				if(saved == VuProcessingG1.SUCCESS)
					BddTransport.getInstance().commit();
				// Rollback if insert has failed
				else
					BddTransport.getInstance().rollback();
			}
			catch(Exception exp)
			{
				// Rollback if exception raised
				BddTransport.getInstance().rollback();
				TimsLogger.error("#VuPG1.run()# Exception in dataProcess()");
				exp.printStackTrace();
				return new FileReadResult( toRead.getName() , 0, LanguageTranslator.getString("message.numberedError", 
						5+""+3), 
						LanguageTranslator.getString("uev.informationError"), toRead.getName() );	
			}
			// rafraîchissement de l'arbre
			if(Transport.apiMode==0)
				MainFrameTransport.getInstance().refreshTree(ArbreDonnees.ARBRE_VEHICULE);
		}
		else if(readingState == VuProcessingG1.CANCEL)
		{
			// The user declined to create the vehicle: status 4 with no summary text.
			TimsLogger.info("#VuPG1.run# abandon création du véhicule");
			return new FileReadResult(toRead.getName(), 4, null, 
					LanguageTranslator.getString("uev.readCancel"), toRead.getName());
		}
		// fin de parcours de fichier => succès
		if(saved == VuProcessingG1.SUCCESS)
		{
			// On success the message gives the first and last activity day, or ? when none was
			// read; if gap errors were collected the status becomes 3 and they are attached. Any
			// other saved code returns status 0 with 5 followed by that code, e.g. 523 when
			// readInformation stopped with 3, 57 for a save error, 59 when setTelechargement
			// failed.
			TimsLogger.info("#VuPG1.run# "+toRead.getName()+" reading succeed");
			long duration = Transport.ps.endOperation(PerformanceScanner.INSERT, "total UEV process");
			FileReadResult toReturn = new FileReadResult(toRead.getName(), 1, 
					LanguageTranslator.getString("uev.activityFromTo",
							(beginActivity == null ? "?" : ConversionTime.dateToString(beginActivity, "dd/MM/yyyy")),
							(endActivity == null ? "?" : ConversionTime.dateToString(endActivity, "dd/MM/yyyy")) ), 
					"", 
					toRead.getName() + " : "+LanguageTranslator.getString("uev.activitySaved")+ " ("+duration+" ms)");
			if(errors.size() != 0)
			{
				toReturn.setResume(toRead.getName());
				toReturn.setStatus(3);
				toReturn.setInfo(new ListsMessage(this.getErrorsWarningList()));
			}			
			return toReturn;
		}
		// erreur lors de l'enregistrement des données
		else
			return new FileReadResult(toRead.getName(), 0, LanguageTranslator.getString("message.numberedError", 
					5+""+saved), "", toRead.getName());
	}

	/**	Check if the error list is empty
	 * 
	 * @return (ListMessage) : error list to display in file report frame
	 */
	private ListMessage getErrorsWarningList()
	{
		// Wraps the gap errors under the missing-activity title; null when there are none, though
		// run only calls it when the list is non-empty.
		if(errors.size() == 0)
			return null;
		else
			return new ListMessage(LanguageTranslator.getString("uev.missing.activity"), null, errors);
	}
	/**	Search if the vehicle already exists. If not, ask user to create a new one.
	 * 
	 * @return (int) : VuProcessingG1.CANCEL if user has refused the new vehicle creation.<br>
	 * 				 : VuProcessingG1.SUCCESS if the vehicle has been loaded.<br>
	 * 				 : VuProcessingG1.UNKNOWN_VEHICLE if an error occurred.<br>
	 */
	private int checkVehicle() 
	{
		//Lecture des informations techniques
		readTechnique();
		// readTechnique was just called so vuManufacturerName and vuSoftwareVersion are known;
		// with no vehicle loaded yet it stops before the calibrations. An empty registration, for
		// instance when the identification block was not found, gives UNKNOWN_VEHICLE.
		if(this.vehicleRegistrationImmat.equals(""))
			return UNKNOWN_VEHICLE;
		// Registration bytes outside 0..126 were replaced by '-' in readIdentification; the user
		// is warned but processing goes on with that text.
		if(this.forbiddenChar)
			MessageSystemManager.warning(MainFrameTransport.getInstance(), 
					LanguageTranslator.getString("uev.reading.registrationError"), 
					LanguageTranslator.getString("uev.reading.title", this.vehicleRegistrationImmat));
		// The lookup tries the vehicle identification number first and the registration second; a
		// match refreshes the technical fields with the file's values while keeping the stored
		// brand.
		currentVehicule = new Vehicule();
		// si véhicule connu on renvoie le résultat
		if(currentVehicule.loadByIdentification(this.vehicleIdentification) || 
				currentVehicule.loadByImmat(this.vehicleRegistrationImmat, false))
		{
			currentVehicule.updateTechnical(this.vehicleIdentification, this.vehicleRegistrationImmat, 
								currentVehicule.getBrand(), this.vuManufacturerName,
								this.vuSoftwareVersion);
			return SUCCESS;	        
		}
		// Sinon, on renseigne les données techniques et .. 
		else
		{	
			// Unknown vehicle: the values read from the file prefill the new record, which in API
			// mode is inserted and reloaded by registration at once.
			TimsLogger.debug("#VuPG1.checkVehicle# " + this.vehicleRegistrationImmat + " (" + this.vehicleIdentification + ") doesn't exist");
			currentVehicule.setRegistrationNumber(this.vehicleRegistrationImmat);
			currentVehicule.setIdentificationNumber(this.vehicleIdentification);
			currentVehicule.setVuBrand(this.vuManufacturerName);
			currentVehicule.setVuVersion(this.vuSoftwareVersion);
			// En mode API, on effectue la création de véhicule directement et on recharge
			if(Transport.apiMode == 1)
			{
				currentVehicule.insert();
		    	return currentVehicule.loadByImmat(this.vehicleRegistrationImmat, false) ? 
		    			VuProcessingG1.SUCCESS : UNKNOWN_VEHICLE;
			}
			//..  on informe l'utilisateur  
			else
			{
				// Answer 0 is YES. The creation dialog must report a save (enregistrement) for the
				// vehicle to be reloaded; a NO answer or a dialog closed without saving falls
				// through to CANCEL.
				if(JOptionPane.showConfirmDialog(MainFrameTransport.getInstance(), 
						LanguageTranslator.getString("uev.unknownVehicle", this.vehicleRegistrationImmat),
						LanguageTranslator.getString("uev.reading.title", this.vehicleRegistrationImmat),
						JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == 0 )
				{
					DialogCreationVehicule creation = new DialogCreationVehicule(MainFrameTransport.getInstance(), currentVehicule);
					creation.setVisible(true);
					if(creation.enregistrement)
					{
						TimsLogger.debug("#VuProcessingG1# vehicle created");
				    	return currentVehicule.loadByImmat(this.vehicleRegistrationImmat, false) ? 
				    			SUCCESS : VuProcessingG1.UNKNOWN_VEHICLE;
					}					
				}
			} 
		}
		return CANCEL;		
	}

	/**
	 * 
	 * Insère les informations dans la base de données.
	 */
	public int dataProcess() 
	{
		// The bar range 0..10 matches the fixed steps set later: 3 before saving and 4, 5, 7, 8, 9
		// during the bulk loads.
		if(Transport.apiMode==0)
		{
			this.getProgression().setVisible(true);
			this.getProgression().getBar().setMinimum(0);
			this.getProgression().getBar().setMaximum(10);
		}
		// readInformation returns UNKNOWN_VEHICLE (2) when all reads went through; any other code
		// aborts before saving and comes back raised by 20, e.g. 6 becomes 26, so run rolls back.
		int information = readInformation();
		if(information!=UNKNOWN_VEHICLE)
			return 20+information;
		// Enregitrement en base
		try
		{
			setPbValue(3, null);
			// Any exception while writing or loading data gives SAVE_ERROR, and run then rolls
			// back.
			saveInfos();
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			return SAVE_ERROR;
		}
        // Enregistrement du téléchargement
        try
        {
        	// A failed file move or download insert turns into SET_ERROR through the thrown
        	// exception.
        	if(!this.setTelechargement())
        		throw new Exception();
            return SUCCESS;
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            return VuProcessingG1.SET_ERROR;
        }
	}

	/**
	 * Construit le nom du fichier à partir du pays, de l'immatriculation et de la date de l'UEV
	 */
	public String extractFileName()
	{
		// Builds a name from the issuing country label, the registration padded with underscores
		// to 16 characters and the unit's current time as yyMMddHHmm, the same ten-digit layout
		// getDlDate reads before a four-character extension.
		if(!fileReaden)
			readFile();
		DateFormat FormatdateNom = new SimpleDateFormat("yyMMddHHmm"); 
		int UEVIssuingMemberState;  
		String vehicleMemberState; 
		byte []vehicleRegistrationNumberchar ; 
		String result = "-1";
		int offset =0;
		offset = UEVProperty.getOffset(fileBuffer,UEVProperty.ID_IDENTIFICATION);
		// Offsets below -1 come back as their own text, e.g. -2 gives "-2".
		if(offset<-1)  
		return  ""+offset;
		
		// The skip covers both certificates and the vehicle identification number plus two bytes,
		// landing on the byte read as the country index.
		offset+= UEVProperty.MemberStateCertificateSize + UEVProperty.VUCertificateSize +
  	          UEVProperty.vehicleIdentificationNumberSize+2;
		//recuperation du UEV issuring member state
		UEVIssuingMemberState = Fonctions.bytesToInt(fileBuffer, offset, 1);
		vehicleMemberState = Pays.LIBELLE[0][0];
        // An index outside Pays.LIBELLE keeps the label of the first entry.
        if (Pays.LIBELLE.length > UEVIssuingMemberState && UEVIssuingMemberState >= 0)
        	vehicleMemberState = Pays.LIBELLE[UEVIssuingMemberState][0];
          result = vehicleMemberState;
      	offset += UEVProperty.vehicleMemberStateSize+1;		
       //reconstruction du numero d'immatriculation du vehicule			
		vehicleRegistrationNumberchar = new byte[13];
		// Copies 13 registration bytes; surrounding spaces and control bytes are trimmed when they
		// become text.
		for(int j=0; j<vehicleRegistrationNumberchar.length;j++)
		{
			vehicleRegistrationNumberchar[j]=fileBuffer[offset+j];
		}
		// conversion en String du char
		result += new String(vehicleRegistrationNumberchar).trim();
		// Padding example: a 1-character label plus a 7-character registration gives 8 characters,
		// so 8 underscores are added before the time.
		while (result.length()<16)
			result +="_";
		//date courante de l'UEV
			offset += 13; 
			// Four bytes of seconds after the registration, converted by ConversionTime.getDate
			// and formatted as yyMMddHHmm.
			Date date_UEV= ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			result += FormatdateNom.format(date_UEV);
		
		return result; 
	}

	/**
	 * @return SAVE_ERROR si le fichier n'est pas un V1B, SUCCESS s'il a déjà été lu, -1 sinon
	 */
	int checkFileUEV() 
	{
		int retour = -1;
		// The extension test is case-insensitive and needs a dot in the name. Single quotes in the
		// name are doubled so it can sit inside the SQL filter.
		if(this.toRead==null ||
				!toRead.getName().substring(toRead.getName().lastIndexOf(".")).toUpperCase().equals(".V1B")) 
			return SAVE_ERROR; 
		if(UevDownload.loadList("NOM_FICHIER='"+toRead.getName().replace("'", "''")+"'").size()!=0) 
			retour = SUCCESS;  
		return retour; 
	}

	/**
	 * Enregistrement en base des informations du téléchargement
	 */
	private boolean setTelechargement() 
	{
		// Moves the file through FileManager first; when that gives no name, nothing is recorded
		// and false is returned.
		boolean toReturn = true;
        // Copie le fichier
        String fileName = FileManager.moveFile( this.currentVehicule, this.toRead);
		// copie du fichier déplacé ok, on insère le téléchargement dans la base.
		if(fileName==null)
			return false;
        // The download record carries the current user key, the date decoded from the file name,
        // the new file name, the activity range and the previous download date read from the unit.
        UevDownload toAdd = new UevDownload(this.currentVehicule, 
                ConnexionSettings.getInstance().getUserCle(), 
                this.getDlDate(this.toRead.getName()),
           		fileName, this.beginActivity, this.endActivity, this.previousDownload );
        // An insert failure only sets the result to false; the vehicle is still updated below.
        if ( !toAdd.insert() )
        	toReturn = false;
        // Met à jour le véhicule
        // A vehicle never downloaded (empty date) takes the end of the downloaded period.
        Date known = ConversionTime.stringToDateDb( this.currentVehicule.getDateTelechargement(), true );
        if( known == null || known.before( this.dateMax ) )
        	this.currentVehicule.setDateTelechargement(formatDateHeuredb.format(this.dateMax));
        
        // Odometer, the daily average from getDailyKm and, when they differ, the unit brand and
        // software version are set and saved in a single update.
        this.currentVehicule.setLastKnownKm( this.lastKnownKm );
        TimsLogger.debug("#VuPG1.setTelechargement# km moyen avant : "+this.currentVehicule.getAverageDailyKm()
        		+ ", totalKm="+this.totalKm+" sur " + this.dayUsedCount + " jours dans le fichier, nouvelle moyenne = "+
        		this.getDailyKm());
        this.currentVehicule.setAverageDailyKm( this.getDailyKm() );
        if( this.vuManufacturerName != null && !this.vuManufacturerName.equals( this.currentVehicule.getVuBrand() ) )
        	this.currentVehicule.setVuBrand( this.vuManufacturerName );
        if( this.vuSoftwareVersion != null && !this.vuSoftwareVersion.equals( this.currentVehicule.getVuVersion() ) )
        	this.currentVehicule.setVuVersion( this.vuSoftwareVersion ); 
        this.currentVehicule.update();
		return toReturn;
	}
	
	/**	Compute daily km of vehicle
	 * 
	 * @return (int)
	 */
	private int getDailyKm()
	{
    	// moyenne pondérée sur 180 jours avec la moyenne connue
    	if( this.currentVehicule.getAverageDailyKm() != 0 && this.dayUsedCount < 180 )
    	{
            // With a known average and fewer than 180 used days in the file, the missing days are
            // filled with the old average. Example: average 200, 30 used days, 9000 km gives (150
            // × 200 + 9000) / 180 = 216.
            int kmBefore = (180 - this.dayUsedCount) * currentVehicule.getAverageDailyKm();
            int done = kmBefore + this.totalKm; 
            return ( done / 180 );
    	}  
    	else
    	{
            // Otherwise the file's own average; with no used day totalKm is also 0, so the result
            // is 0.
            return this.totalKm/(this.dayUsedCount==0?1:this.dayUsedCount);
    	}
    	        	
	}		
	
	/**	Return download date from file's name
	 *  
	 *	@param (String) nomFichier : name of UEV file
	 */
	public Date getDlDate( String nomFichier )
	{
		// Reads the ten characters before the four-character extension as yyMMddHHmm: positions
		// 0-1 year, 2-3 month, 4-5 day, 6-7 hour, 8-9 minute. A two-digit year of 70 or more is
		// placed in the 1900s, below that in the 2000s. Names shorter than 14 characters make
		// substring throw.
		String dateBDD = "";
        String tmp = nomFichier.substring( nomFichier.length()-14, nomFichier.length()-4 );
        String jour = tmp.substring(4,6);
        String mois = tmp.substring(2,4);
        String year = "20";
        if( Integer.parseInt( tmp.substring(0, 2) ) >= 70 )
        	year = "19";
        String annee = year+tmp.substring(0,2);
        String heure = tmp.substring(6,8) + ":"+tmp.substring(8,10);
        dateBDD = annee+"-"+mois+"-"+jour+" "+heure;
		return ConversionTime.stringToDate(dateBDD, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 
	 * Vérifie la cohérence entre les données téléchargées et les données déja enregistrées
	 * et les insère dans la base.
	 * 
	 * @throws Exception
	 */
	private void saveInfos() throws Exception 
	{
		// Writes the reads in a fixed order: card usages, days with their activities, events and
		// faults, detailed speeds, overview speeds and calibrations. With SGBDR=oracle rows are
		// inserted one by one; with the default mysql they go to temporary text files that are
		// bulk loaded at the end. Offences and interventions are written directly in both modes.
		TimsLogger.debug("#VuPG1.saveInfos# début sauvegarde");
		// performance evaluation
		Transport.ps.startOperation();
		// A random number 0..999 names the five temporary files; only the vehicle file is checked
		// for an existing name, and a redrawn name uses the prefix service.
		int random = (int)(Math.random()*1000);
		String vehicleTFn = Transport.savePath+"vehicle"+random+".txt";
		while(new File(vehicleTFn).exists())
		{
			random = (int)(Math.random()*1000);
			vehicleTFn = Transport.savePath+"service"+random+".txt";
		}
		String dayFn = Transport.savePath+"day_uev"+random+".txt";        // jours
		String eventFaultFn = Transport.savePath+"eventFault"+random+".txt";        // événements et anomalies
		String speedFn = Transport.savePath+"speed"+random+".txt";        // vitesses
		String calibrationFn = Transport.savePath+"calibration"+random+".txt";

		// All five files are created whichever database is in use, and all are deleted at the end.
		FileWriter fIOUEV = new FileWriter(vehicleTFn);
		FileWriter fDay = new FileWriter(dayFn);
		FileWriter fEventFault = new FileWriter(eventFaultFn);
		FileWriter fSpeed = new FileWriter(speedFn);
		FileWriter fCalibration = new FileWriter(calibrationFn);
/////////////////////
// Data processing //
/////////////////////
		Date begin = null;
		// si vecteur d'insertion conducteur non nul, on regarde si ces informations doivent être ajoutées à la base		
		if(io.size() != 0)
			begin = io.get(0).getDateDebut(); 
		// Card usages and days are processed only when readActivity found at least one card
		// insertion; begin is the start of the first one.
		int i = 0;
		setPbValue(-1, LanguageTranslator.getString("uev.activityInsert"));
		if(begin != null)
		{
			// Usages already stored between the first insertion and lastDownload, used to find
			// duplicates.
			Vector<VehicleUsed>  vehicleList = VehicleUsed.loadListVehicle(0, this.currentVehicule.getCleVehicule(), 
					begin, this.lastDownload);
			TimsLogger.verbose("#VuPG1.saveInfos# " + vehicleList.size() + " utilisations du véhicule déjà connues entre " + begin + " et " + this.lastDownload);
			for(; i < io.size(); i++)
			{
				VehicleUsed tmp = io.get(i);
				TimsLogger.debug("IO check "+tmp.getDateDebut()+" "+ tmp.getCleVehicule());
				// pas de km de fin 
				if(tmp.getKmFin() == -1 && i != io.size()-1 )
				{
					// An insertion whose end odometer is -1 is skipped unless it is the last one
					// read.
					TimsLogger.debug("#VuPG1.saveInfos# "+tmp.getSQLInsert()+" on n'insère pas...");
					continue;
				}
			    // A stored usage still open, with no end date, is deleted and written again when
			    // the file gives a real end, that is an end time above 100000 ms; any other stored
			    // match is skipped.
			    VehicleUsed existing = VehicleUsed.exist(tmp, vehicleList);
				// vehicule_used inconnu => on insère dans le fichier
			    if(existing != null)
			    {
					TimsLogger.debug(tmp.getDateFin().getTime()+"");
			    	if(existing.getDateFin() == null && tmp.getDateFin().getTime() > 100000)
			    	{
						existing.delete("vehicle_used");
						TimsLogger.debug("#VuPG1.saveInfos# IO à "+tmp.getDateDebut()+" existe déjà dans la base mais date de fin à mettre à jour pour "+tmp.getDateFin());			    		
			    	}
			    	else
			    	{
						TimsLogger.debug("#VuPG1.saveInfos# IO à "+tmp.getDateDebut()+" existe déjà dans la base");
						continue;			    		
			    	}
			    }
				else
					TimsLogger.debug("#VuPG1.saveInfos# IO à "+tmp.getDateDebut()+" "+tmp.getCleVehicule()+" inconnu");
				// Only the SGBDR values oracle and mysql write anything; mysql gets one SQL line
				// per usage.
				if (System.getProperty("SGBDR","mysql").equals("oracle"))
				    tmp.insert("vehicle_used");
				if (System.getProperty("SGBDR","mysql").equals("mysql"))
				{
				    fIOUEV.write(tmp.getSQLInsert());
				    fIOUEV.write("\n");
				}
			}
			// Days come from activConducteur through getDays; every one of them is deleted for the
			// vehicle before being written, so a day present in several files ends up with this
			// file's content.
			boolean first = true;
			String daysToDelete = "";
			Vector<JourUEV> days = getDays();
			for(JourUEV toAdd : days)
			{	
				if(first)
				{
					if(toAdd.getActivities().size() != 0)
					{
						// Only the first day with activities is merged with its stored copy. When
						// the stored day has a total and its first activity ends before minute
						// 120, stored activities starting before the end of the file's first
						// activity are put in front; if one ends at that same minute, the file's
						// first activity is dropped.
						TimsLogger.debug("VuPG1.saveInfos # on vérifie la première journée "+toAdd.getDay());
						JourUEV old = JourUEV.load(toAdd.getVehicleId(), toAdd.getDay());
						int added = 0;
						if(old != null && old.getTotal() != 0 && (old.getActivities().get(0)).getHeureFin() < 120)
						{
							UevActivity getUntil = toAdd.getActivities().get(0);
							TimsLogger.debug("#VuPG1# on a une journée avec "+old.getActivities().size()+" activités présentes. on gère jusqu'à "+getUntil.getHeureDebut());
							for(UevActivity toCheck : old.getActivities())
							{
								if(toCheck.getHeureDebut() < getUntil.getHeureFin())
								{
									// Trace: stored 0-30, 30-90, 90-300 and a file first activity
									// ending at 90. 0-30 goes to index 0, 30-90 to index 1 and, as
									// it ends at 90, removes the file activity now at index 2;
									// 90-300 starts at 90 and stops the loop.
									toAdd.getActivities().add(added, toCheck);
									added++;
									if(toCheck.getHeureFin() == getUntil.getHeureFin())
										toAdd.getActivities().remove(added);
								}
								else
									break;
							}	
						}
						TimsLogger.debug("#VuPG1# premier journée traitée "+added+" activités récupérées");
						first = false;
					}
				}
				// Quoted dates joined with a leading comma, which substring(1) removes before the
				// delete.
				daysToDelete += ",\""+ConversionTime.dateToStringDb(toAdd.getDay())+"\"";
				if (System.getProperty("SGBDR","mysql").equals("mysql"))
				{
		            fDay.write(toAdd.getSQLInsert());
		            fDay.write("\n");
		        }
			}
			// on supprime les éventuelles activités déjà présentes pour ces jours
			if(!daysToDelete.equals(""))
				this.refBDD.delUEVActivityAndDay(this.currentVehicule, daysToDelete.substring(1));
			// In oracle mode the day rows are inserted after the delete, so they are not removed
			// with the old ones.
			for(JourUEV toAdd : days)
			{
				if (System.getProperty("SGBDR","mysql").equals("oracle"))
					toAdd.insert();
			}
		}
		//interruption
		for(UevEventsFaults tmp : eventsFaults)
		{
			// An event or fault already stored for the vehicle with the same start is skipped.
			UevEventsFaults toCheck = new UevEventsFaults();
			if(toCheck.load(this.currentVehicule.getCleVehicule(), tmp.getBegin()))
				continue;
			if (System.getProperty("SGBDR","mysql").equals("oracle"))
				tmp.insert();
			else
			{
	            fEventFault.write(tmp.getSQLString());
	            fEventFault.write("\n");
			}
			// Events whose label equals that of eventType.04 also create an offence whose two
			// length fields hold the duration in whole minutes, e.g. 150000 ms gives 2.
			if(Fonctions.getLibelleEventFault(tmp.getTypeId()).equals(LanguageTranslator.getString("eventType.04")))
			{
				long ms = tmp.getEnd().getTime() - tmp.getBegin().getTime();
				int length = (int) (ms / 60000);
				UevOffence toAdd = new UevOffence(this.currentVehicule.getCleVehicule(), 0, tmp.getBegin(), 
						tmp.getEnd(), length, length, 3, 1);
				toAdd.insert();
			}		
		}
		setPbValue(-1, LanguageTranslator.getString("uev.speedInsert"));
		// speed activity
		for(UevSpeed tmp : speed)
		{
			// Detailed speed records from readAnomalie get the same duplicate test on their start,
			// then one offence each with the duration in minutes and the maximum speed.
			UevSpeed toCheck = new UevSpeed();
			if(toCheck.load(this.currentVehicule.getCleVehicule(), tmp.getDateDebut()))
				continue;
			if (System.getProperty("SGBDR","mysql").equals("oracle"))
				tmp.insert();
			else
			{
	            fSpeed.write(tmp.getSQLString());
	            fSpeed.write("\n");
			}
			long ms = tmp.getDateFin().getTime() - tmp.getDateDebut().getTime();
			int length = (int) (ms / 60000);
			Conducteur tmpC = null;
			try
			{
				// The driver is looked up by card number; a lookup that throws leaves driver key
				// 0, and the card goes into unknownDriver only at debug level 2 or more.
				if(tmp.getNumeroCarteConducteur()!=null)
					tmpC = Conducteur.getDriver(this.getDrivers(), tmp.getNumeroCarteConducteur(), -1);
			}
			catch(Exception ex)
			{
		        if(Transport.debug >= 2)
		        {
		        	if(Transport.apiMode == 0)
		        		TimsLogger.debug("#VuPG1.saveInfos# unknow driver "+tmp.getNumeroCarteConducteur());
		        	this.unknownDriver.add(tmp.getNumeroCarteConducteur());			        	
		        }
			}
			UevOffence toAdd = new UevOffence(this.currentVehicule.getCleVehicule(), 
					(tmpC!=null?tmpC.getCleConducteur():0), 
					tmp.getDateDebut(), tmp.getDateFin(), length, tmp.getVitesseMax(), 
					0, 2);
			toAdd.insert();
		}
		// vitesses issues de l'aperçu
    	for(UevSpeed tmp : speedOverview)
		{
			// Overview speeds built by readSpeedOverview are stored and turned into offences in
			// the same way as detailed ones.
			UevSpeed toCheck = new UevSpeed();
			if(toCheck.load(this.currentVehicule.getCleVehicule(), tmp.getDateDebut()))
				continue;
			if (System.getProperty("SGBDR","mysql").equals("oracle"))
				tmp.insert();
			else
			{
	            fSpeed.write(tmp.getSQLString());
	            fSpeed.write("\n");
			}
			long ms = tmp.getDateFin().getTime() - tmp.getDateDebut().getTime();
			int length = (int) (ms / 60000);
			Conducteur tmpC = null;
			try
			{
				if(tmp.getNumeroCarteConducteur()!=null)
					tmpC = Conducteur.getDriver(this.getDrivers(), tmp.getNumeroCarteConducteur(), -1);
			}
			catch(Exception ex)
			{
		        if(Transport.debug >= 2)
		        {
		        	if(Transport.apiMode == 0)
		        		TimsLogger.debug("#VuPG1.saveInfos# unknow driver "+tmp.getNumeroCarteConducteur());
		        	this.unknownDriver.add(tmp.getNumeroCarteConducteur());			        	
		        }
			}
			UevOffence toAdd = new UevOffence(this.currentVehicule.getCleVehicule(), 
					(tmpC!=null?tmpC.getCleConducteur():0), 
					tmp.getDateDebut(), tmp.getDateFin(), length, tmp.getVitesseMax(), 
					0, 2);
			toAdd.insert();
		}
		setPbValue(-1, LanguageTranslator.getString("uev.technicInsert"));
		UevCalibration last = null;
		// The last stored calibration is the final element returned by getEtalonnage when the
		// vehicle counts at least one.
		if(this.currentVehicule.getNbEtalonnage() >= 1)
		{
			Vector<UevCalibration>  db = Transport.bdd.getEtalonnage(this.currentVehicule.getCleVehicule());
			last = db.get(db.size()-1);
		}
		int x = this.currentVehicule.getNbEtalonnage();
		// recherche du dernier étalonnage connu déjà inséré
		if(last != null && this.uevCalibration != null && this.uevCalibration.size() != 0)
		{
			// Finds the stored last calibration in the file's list: x ends as its 1-based
			// position, which as a 0-based index is the next record. Example: a match at position
			// 3 of 5 saves records 4 and 5. No match restarts at 0 and saves them all; without a
			// stored one x keeps the stored count.
			TimsLogger.debug("#VuPG1.saveInfos()# on cherche l'étalonnage "+last.getSQLString());
			x = 1;
			do
			{
				if(last.equals(uevCalibration.get(x-1)))
					break;
				else
					TimsLogger.debug("#VuPG1.saveInfos()# pas cette étalonnage  "+uevCalibration.get(x-1).getSQLString());
				x++;
			} while(x <= this.uevCalibration.size());
			if(x > this.uevCalibration.size())
			{
				TimsLogger.warn("#VuPG1.saveInfos()# impossible de trouver le dernier étalonnage de la base dans le fichier");
				x = 0;
			}
		}			
		TimsLogger.debug("#VuPG1.saveInfos()# on enregistre à partir de l'étalonnage "+(x+1)+" sur "+uevCalibration.size()
				+" ("+this.currentVehicule.getNbEtalonnage()+" dans la base)");
		for(; x < uevCalibration.size(); x++)
		{
			// Only calibration types 3 and 4 are saved or used for the interval check.
			int type = uevCalibration.get(x).getTypeEtalonnage();
			if(type != 4 && type != 3)
			{
				TimsLogger.debug("#VuPG1.saveInfos()# on saute l'étalonnage "+x+" (type="+type+")");
				continue;
			}
			if(last != null)
			{
				// An offence dated one year after the previous calibration is inserted when the
				// next one happened later than that.
				Date futureCal = ConversionTime.add(ConversionTime.stringToDate(last.getAncienneDate(), "yyyy-MM-dd"),Calendar.YEAR, 1);
				Date nextCal = ConversionTime.stringToDate(uevCalibration.get(x).getAncienneDate(), "yyyy-MM-dd");
				TimsLogger.debug("#VuPG1.saveInfos# Le prochain étalonnage doit avoir lieu avant le "+futureCal+" (il a lieu le "+nextCal+")");
				if(futureCal.before(nextCal))
				{
					TimsLogger.debug("#VuPG1.saveInfos# infraction étalonnage le "+futureCal);
					UevOffence toAdd = new UevOffence(this.currentVehicule.getCleVehicule(), 
							0, futureCal, futureCal, 0, 0, 3, 
							0);
					toAdd.insert();
				}
			}
			// last follows every saved record, so each interval is measured from the previous
			// saved calibration.
			last = uevCalibration.get(x);
			if (System.getProperty("SGBDR","mysql").equals("oracle"))
			{
				uevCalibration.get(x).clone(uevCalibration.get(x));
				uevCalibration.get(x).insert();
			}
			if (System.getProperty("SGBDR","mysql").equals("mysql"))
			{
				// Tab-separated row in the field order written for loadVehicleCalibration.
				String toAdd = uevCalibration.get(x).getCleVehicule()+"\t"+uevCalibration.get(x).getTypeEtalonnage()+"\t"
								+uevCalibration.get(x).getNom()+"\t"+uevCalibration.get(x).getAdresse()+"\t"
								+uevCalibration.get(x).getTypeCarte()+"\t"+uevCalibration.get(x).getNumeroCarte()+"\t"
								+uevCalibration.get(x).getExpirationCarte()+"\t"+uevCalibration.get(x).getIdentificationVehicule()+"\t"
								+uevCalibration.get(x).getClePays()+"\t"+uevCalibration.get(x).getEnregistrementVehicule()+"\t"
								+uevCalibration.get(x).getW()+"\t"+uevCalibration.get(x).getK()+"\t"+uevCalibration.get(x).getL()+"\t"
								+uevCalibration.get(x).getTyreSize()+"\t"+uevCalibration.get(x).getAuthorizedSpeed()+"\t"
								+uevCalibration.get(x).getAncienKM()+"\t"+uevCalibration.get(x).getNouveauKM()+"\t"
								+uevCalibration.get(x).getAncienneDate()+"\t"+uevCalibration.get(x).getNouvelleDate()+"\t"
								+uevCalibration.get(x).getProchainEtalonnage();
				fCalibration.write(toAdd);
				fCalibration.write("\n");
			}
			// enregistrement de l'intervention d'étalonnage avec le kilométrage relevé
			Intervention toAdd = new Intervention(0, 1,
					this.currentVehicule.getCleVehicule(), 
					ConversionTime.stringToDate(uevCalibration.get(x).getAncienneDate(),"yyyy-MM-dd"), 
					(uevCalibration.get(x).getNouveauKM() > 10000000 ? 
					 uevCalibration.get(x).getAncienKM() : 
					 uevCalibration.get(x).getNouveauKM()),
					uevCalibration.get(x).getNom(), 0.0F, 0.0F, 0, null);
			// Each saved calibration also records an intervention on its old date with the new
			// odometer value, or the old one when the new value exceeds 10000000.
			toAdd.update();
		}
		// fin des traitements de donnée
		fIOUEV.close();
		// The writers are closed before the bulk loads so their content is in the files.
		fDay.close();
		fEventFault.close();
		fSpeed.close();
		fCalibration.close();
/////////////////////////////
// End of data processing  //
/////////////////////////////
		if (System.getProperty("SGBDR","mysql").equals("mysql"))
		{
			// Bulk loads run in order: days, usages, events and faults, speeds, calibrations, each
			// timed and moving the bar.
			Transport.ps.startOperation();
			setPbValue(4, LanguageTranslator.getString("uev.informationInsert"));
			refBDD.loadVehicleDay(dayFn);
			Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
			Transport.ps.startOperation();
			setPbValue(5, LanguageTranslator.getString("uev.IOInsert"));			
			refBDD.loadVehicleUsed(vehicleTFn,"vehicle_used");
			Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
			Transport.ps.startOperation();
			setPbValue(7, LanguageTranslator.getString("uev.activityInsert"));			
			refBDD.loadVehicleEventsFaults(eventFaultFn);
			Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
			Transport.ps.startOperation();
			setPbValue(8, LanguageTranslator.getString("uev.speedInsert"));
			refBDD.loadVehicleSpeed(speedFn);
			Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
			Transport.ps.startOperation();
			setPbValue(9, LanguageTranslator.getString("uev.technicInsert"));
			refBDD.loadVehicleCalibration(calibrationFn);
			Transport.ps.endOperation(PerformanceScanner.INSERT, "uev calibration");
		}
		// The temporary files are removed in every mode once the loads are done.
		new File(vehicleTFn).delete();
		new File(dayFn).delete();
		new File(eventFaultFn).delete();
		new File(speedFn).delete();
		new File(calibrationFn).delete();
        // suppression de la barre de progression
        if(Transport.apiMode==0)
        	this.getProgression().dispose();
        // performance evaluation
        Transport.ps.endOperation(PerformanceScanner.INSERT, "uev activity");
	}
	
	private Vector<JourUEV> getDays() 
	{
		// Splits activConducteur into days. An activity ends at the next change's hour when that
		// change has the same dd/MM/yyyy text, otherwise at minute 1440, which also closes the
		// day. Types 1, 2, 3 and 5 are summed into the day's total. Example: changes at 0, 480 and
		// 1020 followed by a change on another day give durations 480, 540 and 420 and one day
		// row.
		Vector<JourUEV> daysToReturn = new Vector<JourUEV>();
		int total = 0;
		Vector<UevActivity> dailyActivity = new Vector<UevActivity>();
		for(int j = 0; j < activConducteur.size(); j++)
		{
			int heureFin = 24*60;
			ChangementActivite tmp = activConducteur.get(j);
			if(j != activConducteur.size() - 1 && ConversionTime.dateToString(activConducteur.get(j+1).getDate(), "dd/MM/yyyy").
					equals(ConversionTime.dateToString(activConducteur.get(j).getDate(), "dd/MM/yyyy")))
				heureFin = (activConducteur.get(j+1)).getHeure(); 
			int dureeAct = heureFin-tmp.getHeure();
			if(tmp.getTypeActivite() == 1 ||
					tmp.getTypeActivite() == 2 ||
					tmp.getTypeActivite() == 3 ||
					tmp.getTypeActivite() == 5)
				total += dureeAct;
			UevActivity toAdd = new UevActivity(this.currentVehicule.getCleVehicule(),  
					tmp.getTypeActivite(), "", "", tmp.getHeure(), heureFin, 
					dureeAct, tmp.getEtatCarte(), tmp.getEtatConduite(), 
					tmp.getLecteur(), this.formatDatedb.format(tmp.getDate()));
			dailyActivity.add(toAdd);
			// The last change of the list always gets 1440, so the final day is emitted too.
			if(heureFin == 24*60)
			{
				TimsLogger.verbose("#VuPG1.saveInfos# en day ("+j+" sur "+activConducteur.size()+") =>"+activConducteur.get(j).getDate()+" "+kmDay.get(activConducteur.get(j).getDate()));
				Integer kmI = kmDay.get(activConducteur.get(j).getDate());
				// The day's odometer comes from kmDay, or from lastKnownKm when the day has no
				// entry.
				int km = (kmI == null ? this.lastKnownKm : kmI.intValue());
				Integer previousKm = kmDay.get(ConversionTime.add(activConducteur.get(j).getDate(),
						Calendar.HOUR_OF_DAY, -24));				
				// The daily km is this day's odometer minus the previous calendar day's value, kept
				// under its midnight in UTC, 24 hours before. It is 0 when the previous day was not
				// read. If the day itself has no value, lastKnownKm is used.
				int dailyKm = (previousKm == null ? 0 : km - previousKm.intValue());
				JourUEV dayToAdd = new JourUEV(0, this.currentVehicule.getCleVehicule(),ConnexionSettings.getInstance().getUserCle(), activConducteur.get(j).getDate(),
						km, dailyKm, total, "", dailyActivity); 
				daysToReturn.add(dayToAdd);
				dailyActivity = new Vector<UevActivity>();
				total = 0;
			}
		}
		return daysToReturn;
	}

	private Vector<Conducteur> getDrivers()
	{
		// Drivers, archived ones included, are loaded once per instance and reused for every card
		// lookup.
		if(this.list == null)
			this.list = Conducteur.loadListWithArchive();
		return this.list;
	}
	
	public int readInformation() 
	{
		Transport.ps.startOperation();
		// Runs identification, activity, events and technical reads in that order, each timed. A
		// status of 2 passes; any other goes to printErrorAndContinue, and the chain stops with
		// that status when it returns false. UNKNOWN_VEHICLE is returned when the last step
		// passes, even after an earlier code was let through. This identification read runs with
		// the vehicle known, so sessions and the continuity check are handled now.
		int status = readIdentification();
        Transport.ps.endOperation(PerformanceScanner.READING, "uev information");
		if( status == VuProcessingG1.UNKNOWN_VEHICLE || 
				printErrorAndContinue(status, LanguageTranslator.getString("vehicle.identification")) )
		{
			setPbValue(-1, LanguageTranslator.getString("uev.activityRead"));
			Transport.ps.startOperation();
			status = readActivity();
	        Transport.ps.endOperation(PerformanceScanner.READING, "uev activity");
			if( status == VuProcessingG1.UNKNOWN_VEHICLE || 
					printErrorAndContinue(status, LanguageTranslator.getString("vehicle.activity")) )
			{
				if(this.missingActivity)
				{
					// A gap between the last download and the first activity becomes a type 2
					// VehicleError; the string round trip keeps only the day. At least one driver
					// activity is needed here.
					String begin = ConversionTime.dateToString(this.lastDownload, "dd/MM/yyyy");
					String end = ConversionTime.dateToString(this.activConducteur.get(0).getDate(), "dd/MM/yyyy");
					Date beginD = ConversionTime.stringToDateFr(begin);
					Date endD = ConversionTime.stringToDateFr(end);
					this.errors.add(new VehicleError(0, this.currentVehicule.getCleVehicule(), 
							beginD, endD, 2, "", 0));
				}
				setPbValue(-1, LanguageTranslator.getString("uev.eventsRead"));
				Transport.ps.startOperation();
				status = readAnomalie();
		        Transport.ps.endOperation(PerformanceScanner.READING, "uev faults");				
				if( status == VuProcessingG1.UNKNOWN_VEHICLE || 
						printErrorAndContinue(status, LanguageTranslator.getString("vehicle.fault")) )
                {
					// Read technical data from vehicle
					setPbValue(-1, LanguageTranslator.getString("uev.technicRead"));
					Transport.ps.startOperation();
					// readTechnique now reaches the calibrations because the vehicle is known.
					// readSpeedOverview follows because it needs the card usages from
					// readActivity; it always returns 2.
					status = readTechnique();
	                Transport.ps.endOperation(PerformanceScanner.READING, "uev calibration");				
					this.readSpeedOverview();
					if( status == VuProcessingG1.UNKNOWN_VEHICLE || 
							printErrorAndContinue(status, LanguageTranslator.getString("vehicle.calibration")) )
						return UNKNOWN_VEHICLE;
					else
						return status;
                }
				else
					return status;
			}
			else
				return status;
		}
		else
			return status;
	}
	
	/** Print error message while extracting file
	 * 	
	 * @param (int) status : status code
	 * @param (String) name of the data extracted
	 * @return TRUE if error processing is OK, FALSE otherwise
	 */
	private boolean printErrorAndContinue(int status, String name)
	{
		// OLDER_FILE asks the user in UI mode whether to go on, and NO closes the progress bar and
		// stops; in API mode a warning is logged and reading continues. Code 10 shows a structure
		// error and stops. Every other code, including 3, continues.
		if( status == OLDER_FILE )
		{
			if(Transport.apiMode==0)
			{
		        SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("uev.noInformation", name), 
		    			LanguageTranslator.getString("generics.warning"));
		        tmp.run();
		        if(tmp.option==JOptionPane.NO_OPTION)
		        {
		            // suppression de la barre de progression et fichier suivant
		            if(Transport.apiMode==0)
		            	this.getProgression().dispose();
		            return false;
		        }
			}
			else
			{
				MessageSystemManager.warning(null, LanguageTranslator.getString("uev.noInformation", name), toRead.getName());
				TimsLogger.info(LanguageTranslator.getString("uev.noInformation", name));
			}
		}
		else if(status == 10)
		{
			MessageSystemManager.error(null,LanguageTranslator.getString("uev.structure.error"), 
					LanguageTranslator.getString("generics.error"));
			return false;
		}
		return true;
	}
	
	/** Search Interruption Faults
	 * 
	 * @return (ArrayList<UevEventsFaults>) list of interruption Faults
	 */
	public ArrayList<UevEventsFaults> getInterruption()
	{
		// Scans the events and faults block alone and returns only records of type 0x08, with
		// vehicle key 0 and no filter on lastDownload. Fault records take 82 bytes: type, purpose,
		// two 4-byte times, then four 18-byte card slots whose last 16 bytes hold the number.
		// Event records add one count byte. A read error returns what was gathered so far.
		ArrayList<UevEventsFaults> toReturn = new ArrayList<UevEventsFaults>();
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_EVT_ANOMALIE);
		// A missing block, or any negative offset, gives an empty list.
		if(offset <= -1)
			return toReturn;
		if(Transport.apiMode == 0)
			TimsLogger.debug("#VuPG1.readAnomalie()# Begin at "+Integer.toHexString(offset)+" "+this.toRead.getName());
		// lecture des événements et anomalies
		try
		{
			// nombre d'anomalies
			offset += 2;
			// After the 2-byte block tag comes a 1-byte count of faults.
			int noOfVuFaults = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
			offset++;
			int type, purpose;
			Date begin, end;
			String driverCardBegin, codriverCardBegin;
			String driverCardEnd, codriverCardEnd;
			for(int i = 1; i <= noOfVuFaults; i++)
			{
				type = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				purpose = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				begin = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4;
				end = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4+2;
				// carte absente si le numéro commence par 0xFF
				byte[] cardNumberSlot = new byte[16];
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardBegin = new String(cardNumberSlot);
				if(driverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					driverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardBegin = new String(cardNumberSlot);
				if(codriverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardEnd = new String(cardNumberSlot);
				if(driverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					driverCardEnd = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardEnd = new String(cardNumberSlot);
				if(codriverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardEnd = null;				
				offset+=16;
				// insertion
				UevEventsFaults toAdd = new UevEventsFaults(0, 0, 
											begin, end, type, purpose, driverCardBegin, codriverCardBegin, 
											driverCardEnd, codriverCardEnd, 0);			                
	            if(toAdd.getTypeId() == 0x08)
	                toReturn.add(toAdd);
			}
			// Events follow the faults in the same layout plus a 1-byte count of similar events.
			int noOfVuEvents;
			noOfVuEvents = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
			offset++;
			for(int i = 1; i <= noOfVuEvents; i++)
			{
				type = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				purpose = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				begin = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4;
				end = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4+2;
				// carte absente si le numéro commence par 0xFF
				byte[] cardNumberSlot = new byte[16];
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardBegin = new String(cardNumberSlot);
				if(driverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					driverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardBegin = new String(cardNumberSlot);
				if(codriverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardEnd = new String(cardNumberSlot);
				if(driverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					driverCardEnd = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardEnd = new String(cardNumberSlot);
				if(codriverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardEnd = null;		
				offset+=16;
				int similar = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset+=1;
				// insertion
				UevEventsFaults toAdd = new UevEventsFaults(0, 0, 
						begin, end, type, purpose, driverCardBegin, codriverCardBegin, 
						driverCardEnd, codriverCardEnd, similar);
                if(toAdd.getTypeId() == 0x08)
                {
                    toReturn.add(toAdd);
        			TimsLogger.debug("... => add interruption "+toAdd.getSQLString());
                }
			}		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(Transport.apiMode == 0) 
			TimsLogger.debug(toReturn.size()+" interruption");
		return toReturn;
	}	
	
	/** Read session list
	 * 
	 * @return (Vector<UevSession>) Information about UEV sessions
	 */
	public Vector<UevSession> getSessionList()
	{
		// récupération du contenu du fichier
		this.readFile();
		// récupération de la structure des données d'identification		
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_IDENTIFICATION);
		// Re-reads the file on every call and returns null when the identification block is not
		// found. It walks the same fixed fields as readIdentification to the session count, then
		// reads sessions of 98 bytes: two times, company name and address of 36 bytes each and an
		// 18-byte card field. Sessions come back with vehicle key 0 and nothing is stored.
		if(offset <= -1)
		{
			if(offset != -1)
				return null;
			else
				return null;
		}
		Vector<UevSession> toReturn = new Vector<UevSession>();
		try
		{
			// saut "national issuing authority"
			offset+=2+UEVProperty.MemberStateCertificateSize+UEVProperty.VUCertificateSize;
			// identification véhicule
			offset+=17;
			// vehicle Member State
			offset++;
			offset++;
			// vehicle Registration Number
			offset+=13;
			// current date / time
			offset+=4;
			// vehicle time period available in vu : min
			offset+=4;
			// vehicle time period available in vu : max
			offset+=4;
			//card slot status
			offset++;
			// previous vehicle download record
			offset+=4;
			// current download information
			offset+=18;
			// Company name of the current download, 36 bytes, skipped.
			offset+=36;
			// read vu sessions nb
			int sessionNb = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
			offset++;
			// stored vu sessions
			for(int x = 0; x < sessionNb; x++)
			{
				Date debut = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset += 4;
				Date fin = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset += 4;					
				String company = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
				offset+= 36;	
				String adress = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
				offset+= 36;
				String cardNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 16, 2);
				offset+=18;
				UevSession tmp = new UevSession(0, 0, debut, fin, company, cardNumber, adress.trim()); 
				toReturn.add(tmp);
			}
			return toReturn;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		return toReturn;
	}

	/** Read identification of vehicle
	 * 
	 * @return (int) 2 if successful, 3 on read error, 6 if no data, 10 on structure error
	 * 
	 */
	public int readIdentification() 
	{
		// récupération du contenu du fichier
		if(!fileReaden)
			this.readFile();
		// récupération de la structure des données d'identification		
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_IDENTIFICATION);
		// Returns 10 for an offset below -1, 6 for -1, 3 on any exception and 2 otherwise,
		// including the early stop when no vehicle is loaded.
		if(offset <= -1)
		{
			if(offset != -1)
				return 10;
			else
				return 6;
		}
		DateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH'h'mm");
		try
		{
			// offset (bloc d'ID + taille du bloc)
			offset+=2;
			// saut "national issuing authority"
			offset+=UEVProperty.MemberStateCertificateSize+UEVProperty.VUCertificateSize;
			// identification du véhicule
			vehicleIdentification = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 17, 0);
			// The 17-byte vehicle identification number is followed by two bytes skipped before
			// the registration.
			offset+=17;
			// vehicle Member State
			offset++;
			offset++;
			// recuperation du vehicle Registration Number avec gestion regex
			byte []retour = new byte[13];
			// Bytes 0..126 are copied; any other, including Java bytes that read as negative,
			// leaves a zero and sets forbiddenChar. The second pass puts '-' in those positions
			// instead, e.g. one rejected byte in the middle of the plate shows as '-' there.
			for(int j=0; j<13;j++)
			{
				if(fileBuffer[offset+j]<127 && fileBuffer[offset+j]>=0)
					retour[j]=fileBuffer[offset+j];
				else
					this.forbiddenChar = true;
			}
			if(this.forbiddenChar)
			{
				this.wrongRegistration = new String(retour).trim();
				for(int j=0; j<13;j++)
				{
					if(fileBuffer[offset+j]<127 && fileBuffer[offset+j]>=0)
						retour[j]=fileBuffer[offset+j];
					else
						retour[j] = '-';
				}
			}
			this.vehicleRegistrationImmat = new String(retour).trim();
			// The format check only logs: AB-123-CD style passes, AB123CD or AB 123 CD style logs
			// not matching, anything else logs wrong.
			if(!Pattern.matches("[A-Z]{2}-[0-9]{3}-[A-Z]{2}", this.vehicleRegistrationImmat))
			{
				final String ANY_NON_IMMAT = "[A-Z]{2}.?[0-9]{3}.?[A-Z]{2}.*";
				if(Pattern.matches(ANY_NON_IMMAT, this.vehicleRegistrationImmat))
					TimsLogger.warn("#VuPG1.readIdentification# "+this.vehicleRegistrationImmat+" is not matching"); 
				else
					TimsLogger.warn("#VuPG1.readIdentification# "+this.vehicleRegistrationImmat+" is wrong"); 
			}
			else
				TimsLogger.debug("#VuPG1.readIdentification# "+this.vehicleRegistrationImmat+" is OK !"); 
			offset+=13;
			// current date / time
			Date currentDate = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			offset+=4;
			// vehicle time period available in vu : min
			this.dateMin = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			offset+=4;
			// vehicle time period available in vu : max
			this.dateMax = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			offset+=4;
			//card slot status
			int cardSlotsStatus = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			// previous vehicle download record
			this.previousDownload = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
			// Stopping here on the first call leaves the dates and previousDownload set but reads
			// no sessions or controls.
			if(currentVehicule==null)
				return 2;
			// Continuity check for a vehicle downloaded before: a warning is logged when no stored
			// download of this vehicle falls on previousDownload's day. The date is written as
			// yyyy-MM-dd for mysql and dd/MM/yy otherwise. Only logging depends on it.
			if( this.currentVehicule.getDateTelechargement() != null && 
			    !this.currentVehicule.getDateTelechargement().startsWith("1970-01-01") &&
	            UevDownload.loadList(BddTransport.getDateTruncation( "DATE_TELECHARGEMENT")+
            		"='"+
            		ConversionTime.dateToString( this.previousDownload, 
            				(System.getProperty("SGBDR","mysql").equals("mysql")?"yyyy-MM-dd":"dd/MM/yy") ) +
            		"' AND v.CLE_VEHICULE="+this.currentVehicule.getCleVehicule() ).size() == 0  )
	    	{
	    		TimsLogger.warn("#VuPG1.readRecap# rupture de continuité "+this.previousDownload+" manquant");
	    	}
			else if( this.currentVehicule.getDateTelechargement() != null && 
					 !this.currentVehicule.getDateTelechargement().startsWith("1970-01-01"))
			{
				TimsLogger.debug("#VuPG1.readRecap# continuité respectée");
			}
			else
				TimsLogger.debug("#VuPG1.readRecap# premier téléchargement on ne vérifie pas la continuité");
			offset+=4;
			// current download information
			String cardNumberUpload = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 16, 2);
			// Card of the current download (18 bytes) and company name (36 bytes), used only in
			// the log.
			offset+=18;
			String companyUpload = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
			offset+=36;
			if(Transport.apiMode==0)
			{
				TimsLogger.info("#VuPG1.readRecap# identification du véhicule : "+vehicleIdentification+" " +"immatriculation : "+
						vehicleRegistrationImmat+" cardSlotsStatus : "+cardSlotsStatus+" ("+
						Integer.toHexString(cardSlotsStatus)+") date de l'UEV : "+formatDate.format(currentDate)+
						" période téléchargeable : "+formatDate.format(this.dateMin)+" "+
						formatDate.format(this.dateMax)+" dernier téléchargement : "+formatDate.format(this.previousDownload)+
						" par "+cardNumberUpload+" ("+companyUpload+")");
			}
			Vector<CompanyCard> ccList = CompanyCard.loadList();
			// current vu session information
			int sessionNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			TimsLogger.debug("#VuPG1.readIdentification# "+sessionNb+" sessions à lire");
			// File sessions starting before the last stored session are ignored; one starting at
			// the same moment with another close time updates the stored close, and the others are
			// inserted as new sessions.
			UevSession last = UevSession.getLastUevSession( this.currentVehicule.getCleVehicule() );
			if(sessionNb > 0)
			{
				if(Transport.apiMode==0)
					TimsLogger.debug("last session started "+(last == null?"never":(last.getOpen()+" ends "+last.getClose()+" (id "+last.getId()+")") ));
				for(int x = 0; x < sessionNb; x++)
				{
					Date debut = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
					offset += 4;
					Date fin = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
					offset += 4;					
					String company = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
					offset+= 36;	
					String adress = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
					offset+= 36;
					// Country byte taken from the second byte of the 18-byte card field, used with
					// the card number to match a company card.
					int cardIssuingMemberState = this.fileBuffer[offset+1];
					String cardNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 16, 2);
					offset+=18;
					// sessions antérieures à la dernière session connue ignorées
					if(last != null && debut.before(last.getOpen()))
						continue;					
                    // carte entreprise inconnue
                    if(CompanyCard.find(ccList, cardNumber, cardIssuingMemberState) == null)
                    {
       		           new CompanyCard(0, this.currentVehicule.getAgencyId(), 
	                             cardNumber, cardIssuingMemberState, null, null, 
	                             null, company.trim(), adress.trim(), cardIssuingMemberState, false, null );
	                   // Company cards not found in ccList are logged in UI mode.
	                   if(Transport.apiMode==0)
                           TimsLogger.info("carte entreprise inconnue "+cardNumber);
                    }
                    // mise à jour de la dernière session connue, sinon insertion d'une nouvelle session
                    if( last != null && debut.equals(last.getOpen()) && !last.getClose().equals(fin) )
                    {
                    	last.setClose(fin);
                    	last.update();
                    }
                    else
                    {
	                    UevSession tmp = new UevSession(0, this.currentVehicule.getCleVehicule(), debut, fin, company, cardNumber, adress.trim());
	                    tmp.insert();
                    }
					if(Transport.apiMode==0)
					{
						TimsLogger.debug(formatDate.format(debut)+" ->  "+formatDate.format(fin)+" => "+company.trim()+" ("+adress.trim()+") "+cardNumber);
					}
				}
			}
			// control activity information
			int controlNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset++;
			String cardNumber;
			TimsLogger.debug("#VuPG1.readIdentification# "+controlNb+" contrôles à lire");
			for(int x = 0; x < controlNb; x++)
			{
				int controlType = Fonctions.bytesToInt(fileBuffer, offset, 1);
				offset++;
				Date controlTime = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				offset+=4;
				cardNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 16, 2);
				offset+=18;
				Date periodBegin = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				offset+=4;
				Date periodEnd = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				offset+=4;
				if(Transport.apiMode==0)
				{
					TimsLogger.debug(controlType+" le  "+formatDate.format(controlTime)+" => "+cardNumber+".\n"+
							"Du "+formatDate.format(periodBegin)+
							" au "+formatDate.format(periodEnd));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any exception, such as an index past the end of the buffer, gives 3; fields set
			// before it keep their values.
			return 3;
		}	
		return 2;
	}

	/**
	 * 
	 * Lit les jours d'activité.
	 * @return kilométrage par jour d'activité
	 * 
	 */
	public HashMap<Date, Integer> getActiveDay()
	{
		// Separate pass over the daily activity blocks; for each day with at least one activity
		// change it returns the smallest of the day odometer and the card insertion odometers,
		// keyed by the UTC-midnight date truncated by ConversionTime. Returns null when the block
		// is missing and the partial map on a read error. The loop continues while the next two
		// bytes equal the activity tag.
		if(!this.fileReaden)
			this.readFile();
		HashMap<Date, Integer> activeDay = new HashMap <Date, Integer>();
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_ACTIVITE);
		if(offset <= -1)
		{
			return null;
		}
		try
		{
			DateFormat formatGMTDate = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting then parsing in GMT drops the time of day, leaving midnight UTC.
			formatGMTDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			while( offset < fileBuffer.length && 
					Fonctions.bytesToInt(fileBuffer, offset, 2) == 
							UEVProperty.ID_ACTIVITE)
			{
				Date dateJour = null;
				offset += 2;				
				dateJour = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				String date = formatGMTDate.format(dateJour);
				dateJour = formatGMTDate.parse(date);
				offset += 4;
				int km = 0;
				km = Fonctions.bytesToInt(fileBuffer, offset, 3);
				offset += 3;
				int noOfCardIWRecords = Fonctions.bytesToInt(fileBuffer, offset, 2);
				offset += 2;
				// Card records take 129 bytes; only the insertion odometer, 98 bytes in, is read.
				for(int i = 1; i <= noOfCardIWRecords; i++)
				{
					offset += 1;
					offset += 35;
					offset += 35+1;
					offset += 1;
					offset += 1;
					offset += 16+4;
					offset += 4;
					int insertkm = Fonctions.bytesToInt(fileBuffer, offset, 3);	
					// Example: a day odometer of 150300 and an insertion at 150050 keep 150050.
					if(insertkm < km)
						km=insertkm;
					offset += 3;
					offset += 1;
					offset += 4;
					offset += 3+19;
					offset += 1;
				}
				// récupération des changements d'activité 
				int noOfActivChange = Fonctions.bytesToInt(fileBuffer, offset, 2);
				if(noOfActivChange != 0)
					activeDay.put(ConversionTime.dateTruncate(dateJour), km);
				offset += 2;
				for(int i = 1; i <= noOfActivChange; i++)
				{
					offset++;
					offset++;
				}
				//noOfPlaceRecords
				int noOfPlaceRecords = Fonctions.bytesToInt(fileBuffer, offset, 1);
				offset += 1;		
				// Place records take 28 bytes and specific conditions 5; both are skipped.
				for(int i = 1; i <= noOfPlaceRecords; i++)
				{
					offset += 1;
					offset += 1;
					offset += 16;
					offset += 4;
					offset += 1;
					offset += 1;
					offset += 1;
					offset += 3;
				}
				//noOfSpecificConditionRecords
				int noOfSpecificConditionRecords = Fonctions.bytesToInt(fileBuffer, offset, 2);
				offset += 2;
				for(int i = 1; i <= noOfSpecificConditionRecords; i++)
				{
					offset += 4;
					offset += 1;
				}
				// saut de 128 octets en fin de bloc
				offset += 128;
			}		
		}
		catch(Exception ex)
		{	
            return activeDay;
		}
		return activeDay;
	}
	
	/**
	 * 
	 * Lit les activités journalières.
	 * 
	 */
	private int readActivity()
	{
		// Uses the same return codes as readIdentification. Fills io, activConducteur,
		// activConvoyeur, kmDay, the km counters, the activity range and gap errors, and needs
		// currentVehicule for the vehicle key.
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_ACTIVITE);
		if(offset <= -1)
		{
			if(offset != -1)
				return 10;
			else
				return 6;
		}
		TimsLogger.debug("#VuPG1.readActivity()# Begin at "+offset);
		try
		{
			DateFormat formatGMTDate = new SimpleDateFormat("yyyy-MM-dd");
			formatGMTDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			boolean firstAct = true;
			Date beginSessionMissing = null;
			boolean reportCond = false;
			// Minutes added to every change of the day: 60 or 120 from getDecalageHoraire.
			int decalageHoraire = 0;
			int dailyKm = 0;
			while( offset < fileBuffer.length && 
				   Fonctions.bytesToInt(fileBuffer, offset, 2) == 
					UEVProperty.ID_ACTIVITE)
			{
				Date dateJour = null;
				offset += 2;				
				dateJour = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
				TimsLogger.verbose("#UEVDateProcessing.readActivity()# date non formatée "+dateJour);
				String date = formatGMTDate.format(dateJour);
				dateJour = formatGMTDate.parse(date);
				// date intervalle traitée
				if(this.beginActivity == null)
					this.beginActivity = dateJour;
				// endActivity follows each block, so it ends as the last day read.
				this.endActivity = dateJour;
				TimsLogger.verbose("=> date formatée "+dateJour);
				String dateCmp = formatdateCmp.format(dateJour);
				decalageHoraire = getDecalageHoraire(dateJour);
				// The daily distance is this day's odometer minus lastKnownKm when a previous
				// value exists and this one is below 10000000, else 0, which also covers the first
				// day. Example: 150000 then 150240 gives 240, a used day since it reaches 30. A
				// value of 10000000 or more is ignored and lastKnownKm carries over.
				offset += 4;				
				// calcul du kilométrage journalier
				if(this.lastKnownKm > 0 && Fonctions.bytesToInt(fileBuffer, offset, 3) < 10000000)
					dailyKm = Fonctions.bytesToInt(fileBuffer, offset, 3)-this.lastKnownKm;
				else
					dailyKm = 0;
				// si kilométrage déclaré supérieur à 10000000, on considère que l'on ne l'a pas
				if(Fonctions.bytesToInt(fileBuffer, offset, 3) < 10000000)
					this.lastKnownKm = Fonctions.bytesToInt(fileBuffer, offset, 3);
				// kmDay keeps the accepted odometer, or the previous one when this day's value was
				// rejected; getDays subtracts consecutive entries.
				kmDay.put(dateJour, this.lastKnownKm);
				// si c'est une vraie journée de travail, kilométrage >= 30
				if(dailyKm >= 30)
				{
					this.dayUsedCount++;
					this.totalKm += dailyKm;
				}
				offset += 3;
				TimsLogger.debug("#VuPG1.readActivity()# le "+date+" => km fin de journée : "+this.lastKnownKm+
						" (offset : "+offset+"). Km journalier jour = "+dailyKm);
				// récupération des changements de carte 
				int noOfCardIWRecords = Fonctions.bytesToInt(fileBuffer, offset, 2);
				// Card insertion records, 129 bytes each, become VehicleUsed entries for this
				// vehicle.
				offset += 2;
				TimsLogger.debug("#VuPG1.readActivity()# VuCardIWData => offset "+(offset-2)+
						" noOfCardIWRecords : "+noOfCardIWRecords);
				for(int i = 1; i <= noOfCardIWRecords; i++)
				{
					offset += 1;
					VehicleUsed tmp  = new VehicleUsed();
					tmp.setCleVehicule(this.currentVehicule.getCleVehicule());
					tmp.setImmatriculation(this.currentVehicule.getRegistrationNumber());
					// nom
					byte[] nom = new byte[35];
					for(int j = 0; j<nom.length;j++)
					{
						nom[j]=fileBuffer[offset+j];
					}
					tmp.setNom(new String(nom).trim());
					offset += 35;
					// prénom
					byte[] prenom = new byte[35];
					for(int j = 0; j<prenom.length;j++)
					{
						prenom[j]=fileBuffer[offset+j];
					}
					tmp.setPrenom(new String(prenom).trim());
					offset += 35;
					offset += 1;
					offset += 1;
					// Signed byte read as the card's issuing country, passed to the driver lookup.
					int cardIssuingMemberState = fileBuffer[offset];
					// numéro de carte du conducteur
					offset += 1;
					tmp.setNumeroCarte(this.getCardNumber(offset));
					// After the 16-byte number, 4 more bytes are skipped before the insertion
					// time.
					offset += 16+4;
					tmp.setDateDebut(ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4)));
					DateFormat formatHeure = new SimpleDateFormat("HH'h'mm");					
					// heure d'insertion
					int heureInsertion = ConversionTime.
						heureStringToInt(formatHeure.format(ConversionTime.getDate(Fonctions.bytesToInt
								(fileBuffer, offset, 4))), 
								"h");
					offset += 4;
					// km d'insertion
					tmp.setKmDebut(
							Fonctions.bytesToInt(fileBuffer, offset, 3));						
					offset += 3;
					// conducteur / convoyeur
					tmp.setLecteur(Fonctions.bytesToInt(fileBuffer, offset, 1));
					offset += 1;
					// heure retrait
					Date date_retrait = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
					String dateRetraitCmp = formatdateCmp.format(date_retrait);
					tmp.setDateFin(date_retrait);
					offset += 4;						
					int heureRetraitCmp = ConversionTime.heureStringToInt(formatHeure.format(date_retrait), 
							"h");
					// km retrait
					tmp.setKmFin(Fonctions.bytesToInt(fileBuffer, offset, 3));
					offset += 3;
					// 19 bytes are skipped before the manual-input flag; the distance driven is
					// end minus start odometer.
					offset += 19;
					tmp.setKmEffectue(tmp.getKmFin()-tmp.getKmDebut());
					tmp.setManualInput(Fonctions.bytesToInt(fileBuffer, offset, 1) != 0);
					offset += 1;
                    if(Transport.debug>=2) tmp.print();
					// on ne conserve que les insertions retirées le jour même ou avant 2h le lendemain
					if(dateCmp.equals(dateRetraitCmp) || 
					   !dateCmp.equals(dateRetraitCmp) && heureRetraitCmp < 2*60)
					{
						// Only insertions withdrawn on the same day and month, or on another one
						// before minute 120, reach io. Example: a withdrawal at 01h30 on the next
						// day is minute 90 and kept; at 02h00 it is 120 and dropped.
						Conducteur tmpC = null;
						try
						{
							tmpC = Conducteur.
								getDriver(this.getDrivers(), tmp.getNumeroCarte(), cardIssuingMemberState);
							TimsLogger.verbose("set driver "+tmp.getNumeroCarte()+" => "+tmpC.getCleConducteur());
							tmp.setCleConducteur(tmpC.getCleConducteur());
						}
						catch(Exception ex)
						{
					        if(Transport.debug >= 2)
					        	TimsLogger.debug("unknow driver "+tmp.getNumeroCarte()+" "+cardIssuingMemberState);
					        // An unknown card leaves the driver key unset; the insertion is still
					        // kept.
					        this.unknownDriver.add(tmp.getNumeroCarte());			        	
						}
						this.io.add(tmp);
					}
					TimsLogger.debug("#VuPG1.readActivity# CARD FROM "+heureInsertion+" TO "+heureRetraitCmp);
				}
				int noOfActivChange = Fonctions.bytesToInt(fileBuffer, offset, 2);
				TimsLogger.debug("#VuPG1.readActivity()# VuActivityDailyData => offset "+offset+" noOfActivChange : "+noOfActivChange);

				// Days without activity changes open a gap at their date; the next day with
				// changes closes it as a type 1 VehicleError ending on that day.
				if(noOfActivChange == 0)
				{
					if(beginSessionMissing == null)
					{
						beginSessionMissing = dateJour;
						TimsLogger.info("#VuPG1.readActivity# début session manquante "+dailyKm+" le "+dateJour);
					}
				}
				else
				{
					if(beginSessionMissing != null)
					{
						TimsLogger.info("#VuPG1.readActivity# session manquante du "+beginSessionMissing+" au "+dateJour);
						errors.add(new VehicleError(0, this.currentVehicule.getCleVehicule(), beginSessionMissing, 
								dateJour, 1, "", 0));
						beginSessionMissing = null;
					}
				}
				offset += 2;
				byte[] tmpbuf2bytes;
				ChangementActivite activityChange;
				// Carry flags are reset per day, so each slot gets at most one midnight carry per
				// day.
				reportCond = false;
				boolean reportConv = false;
				for(int i = 1; i <= noOfActivChange; i++)
				{
					tmpbuf2bytes = new byte[2];
					tmpbuf2bytes[0] = fileBuffer[offset];
					offset++;
					tmpbuf2bytes[1] = fileBuffer[offset];
					offset++;
					activityChange  = UEVProperty.getDetailActivite(tmpbuf2bytes, dateJour, "V1B", 
							this.toRead.getName());
					if(activityChange.getLecteur().equals("CONDUCTEUR"))
					{
						// report de la dernière activité jusqu'à minuit lorsque le décalage fait passer au jour suivant
						if(activityChange.setHeure(activityChange.getHeure()+decalageHoraire) && !reportCond)
						{
							// The copy of the last driver activity at minute 1440 closes the
							// previous day for getDays; activConducteur must already hold an
							// activity here.
							ChangementActivite tmp = (ChangementActivite)this.activConducteur.get(this.activConducteur.size()-1).clone();
							tmp.setHeure(24*60);
							this.activConducteur.add(tmp);
							reportCond = true;
						}						
						// recalcul de la première heure en fonction du décalage
						else if(activityChange.getHeure() == decalageHoraire)
						{
							// A change landing exactly on the shift: after a stored activity of
							// the same type on the same day it is dropped; on the next or a later
							// day with the same type it moves back to minute 0; on the next day
							// with another type the previous activity is copied at 1440 and the
							// change keeps its shifted minute. With nothing stored it also moves
							// back. Example: shift 120, raw 0 gives 120, same type yesterday gives
							// 0.
							if(this.activConducteur.size() != 0)
							{
								ChangementActivite lastAct = this.activConducteur.get(this.activConducteur.size()-1);
								int nbJour = ConversionTime.getDaysBetween(lastAct.getDate(), activityChange.getDate());
								if(nbJour == 0)
								{
									if(lastAct.getTypeActivite() == activityChange.getTypeActivite())
										continue;
								}
								else if(nbJour == 1)
								{
									if(lastAct.getTypeActivite() == activityChange.getTypeActivite())
										activityChange.setHeure(activityChange.getHeure()-decalageHoraire);
									else
									{
										ChangementActivite tmp = (ChangementActivite)this.activConducteur.get(this.activConducteur.size()-1).clone();
										tmp.setHeure(24*60);
										TimsLogger.verbose(" ** "+tmp.getHeure()+" "+tmp.getTypeActivite()+" -> ");
										this.activConducteur.add(tmp);
									}
								}
								else
								{
									if(lastAct.getTypeActivite() == activityChange.getTypeActivite())
										activityChange.setHeure(activityChange.getHeure()-decalageHoraire);
								}
							}
							else
							{
								TimsLogger.debug("VUPG1.readActivity# on vérifie la première journée ? "+activityChange.getDate());
								activityChange.setHeure(activityChange.getHeure()-decalageHoraire);
							}
						}
						this.activConducteur.add(activityChange);
						if(firstAct)
						{
							firstAct = false;
							// Recherche s'il existe une activité à une date antérieure
							int nbJour = ConversionTime.getDaysBetween(this.lastDownload, activityChange.getDate());
							// On the first driver activity only: a day count from lastDownload
							// below -2 sets olderActivity, a count from 2 to 9999 sets
							// missingActivity.
							if(nbJour < -2 && !this.olderActivity)
								this.olderActivity = true;
							else if(nbJour > 1 && nbJour < 10000)
								this.missingActivity = true;
							TimsLogger.debug("#VuPG1.readActivity()# firstAct "+activityChange.getDate()+" last dl : "+this.lastDownload+" nbJour "+nbJour);
						}
					}
					// Co-driver changes: because && stops early, setHeure with the shift runs only
					// when the list is non-empty and the change is not a minute-0 change after an
					// earlier day; when it returns true and no carry was made today, the last
					// co-driver activity is copied at 1440.
					if(activityChange.getLecteur().equals("CONVOYEUR"))
					{
						// si l'heure est à minuit et que la dernière activité date d'un jour précédent, pas de report
						if(!((activityChange.getHeure()==0) &&
								(this.activConvoyeur.size() != 0) &&
								(this.activConvoyeur.get(this.activConvoyeur.size()-1).getDate().before(dateJour)) )
								&&
								(this.activConvoyeur.size() != 0 &&
								(activityChange.setHeure(activityChange.getHeure()+decalageHoraire)) && !reportConv) )
						{
							ChangementActivite tmp = (ChangementActivite)this.activConvoyeur.get(this.activConvoyeur.size()-1).clone();
							tmp.setHeure(24*60);
							this.activConvoyeur.add(tmp);
							reportConv = true;
						}						
						this.activConvoyeur.add(activityChange);
					}
				}
				// Place records of 28 bytes and specific conditions of 5 bytes are only logged.
				int noOfPlaceRecords = Fonctions.bytesToInt(fileBuffer, offset, 1);
				TimsLogger.debug("#VuPG1.readActivity()# VuPlaceRecords => offset "+offset+" noOfPlaceRecords : "+noOfPlaceRecords);
				offset += 1;		
				for(int i = 1; i <= noOfPlaceRecords; i++)
				{
					offset += 1;
					offset += 1;
					String card = this.getCardNumber(offset);
					offset += 16;
					Date entryTime = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
					offset += 4;
					int entryTypeDailyWorkPeriod = fileBuffer[offset];
					offset += 1;
					int dailyWorkPeriodCountry = fileBuffer[offset];
					offset += 1;
					int dailyWorkPeriodRegion = fileBuffer[offset];
					offset += 1;
					int vehicleOdometerValue = Fonctions.bytesToInt(fileBuffer, offset, 3);
					offset += 3;
					TimsLogger.verbose("#VuPG1.readActivity()# "+card+"\t"+formatDateHeuredb.format(entryTime)+"\t"+
						entryTypeDailyWorkPeriod+"\t"+dailyWorkPeriodCountry+"\t"+dailyWorkPeriodRegion+"\t"+vehicleOdometerValue); 
				}
				//noOfSpecificConditionRecords
				int noOfSpecificConditionRecords = Fonctions.bytesToInt(fileBuffer, offset, 2);
				TimsLogger.debug("#VuPG1.readActivity()# VuSpecificConditionData => offset "+offset+
						" noOfSpecificConditionRecords : "+noOfSpecificConditionRecords);
				offset += 2;
				for(int i = 1; i <= noOfSpecificConditionRecords; i++)
				{
					Date entryTime = ConversionTime.getDate(Fonctions.bytesToInt(fileBuffer, offset, 4));
					offset += 4;
					int specificConditionType = fileBuffer[offset];
					offset += 1;
					TimsLogger.verbose("#VuPG1.readActivity()# specificCondition Record at "+formatDateHeuredb.format(entryTime)+
							" "+specificConditionType); 
				}
				offset+=128; // saut de 128 octets en fin de bloc
				if(offset<fileBuffer.length)
				{
					TimsLogger.debug("#VuPG1.readActivity()# FIN "+Integer.toHexString(offset)+" => "+
							Fonctions.bytesToInt(fileBuffer, offset, 2));
				}
			}
			// A gap still open after the last block is closed at endActivity.
			if(beginSessionMissing != null)
			{
				TimsLogger.info("#VuPG1.readActivity# fin des activités session manquante du "+beginSessionMissing+" au "+this.endActivity);
				errors.add(new VehicleError(0, this.currentVehicule.getCleVehicule(), beginSessionMissing, 
						this.endActivity, 1, "", 0));
			}
			// si la dernière activité est le jour du téléchargement, ajout d'une activité inconnue à partir de 
			// l'heure du téléchargement
			Date dlDate = getDlDate(this.toRead.getName());
			// When the last driver activity falls on the download day, a type 7 activity starts at
			// the download time plus the shift if that is still before 1440; e.g. 10:30 with shift
			// 60 gives minute 690. This needs at least one driver activity, otherwise the
			// exception gives 3.
			Date last = ConversionTime.dateTruncate(this.activConducteur.get(this.activConducteur.size()-1).getDate());
			
			if( last.equals( ConversionTime.dateTruncate( dlDate ) ) )
			{
				int heure = ConversionTime.heureStringToInt(ConversionTime.
						dateToString(dlDate, "HH:mm"), ":")+decalageHoraire;
				if(heure < 24*60)
				{
					ChangementActivite tmp = new ChangementActivite(7,
							this.activConducteur.get(this.activConducteur.size()-1).getDate(), heure, "CONDUCTEUR", "SEUL", "NON INSEREE", "", this.toRead.getName());
					this.activConducteur.add(tmp);
				}
			}
			// si besoin, insertion de l'activité de minuit la veille lorsque pas de changement
			if(reportCond)
			{
				// reportCond refers to the last day read; when set, a type 7 copy at the shift
				// minute is appended.
				ChangementActivite tmp = (ChangementActivite)this.activConducteur.get(this.activConducteur.size()-1).clone();
				tmp.setHeure(decalageHoraire);
				tmp.setTypeActivite(7);
				this.activConducteur.add(tmp);
			}
			TimsLogger.debug("#VuPG1.readActivity()# on a en tout "+this.io.size()+" insertions de carte");
			TimsLogger.debug("#VuPG1.readActivity()# End at "+offset);
		}
		catch(Exception ex)
		{
			// Any exception, including a short buffer or an empty activConducteur, gives 3 and
			// keeps what was read so far in the shared lists.
			return 3;
		}						
		return 2;
	}

	/**
	 * Lit le numéro de carte à un décalage donné.
	 * 
	 * @param offset
	 * @return String le numéro de carte
	 */
	public String getCardNumber(int offset)
	{
		// Takes 16 bytes of fileBuffer at offset and trims them; the caller moves the offset.
		byte[] cardNumber_char = new byte[16];
		for(int j=0; j<cardNumber_char.length; j++)
		{
			cardNumber_char[j]=fileBuffer[offset+j];
		}
		return new String(cardNumber_char).trim();
	}

	/**	Search anomaly
	 * 
	 */
	private int readAnomalie()
	{
		// Fills eventsFaults and speed for saveInfos, with the vehicle key set. Records starting
		// before lastDownload or equal to one already read are skipped. The layout matches
		// getInterruption, then 9 bytes are skipped before the detailed speed records of 31 bytes
		// each. Returns 10, 6, 3 or 2 like the other readers.
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_EVT_ANOMALIE);
		if(offset <= -1)
		{
			if(offset != -1)
				return 10;
			else
				return 6;
		}
		if(Transport.apiMode == 0)
			TimsLogger.debug("#VuPG1.readAnomalie()# Begin at "+offset);
		// lecture des événements et anomalies
		try
		{
			// nombre d'anomalies
			offset += 2;
			int noOfVuFaults = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
			if(Transport.apiMode == 0)
				TimsLogger.debug(noOfVuFaults+" faults");
			offset++;
			int type, purpose;
			Date begin, end;
			String driverCardBegin, codriverCardBegin;
			String driverCardEnd, codriverCardEnd;
			for(int i = 1; i <= noOfVuFaults; i++)
			{
	            TimsLogger.debug("#VuPG1.readAnomalie# fault at "+offset+" \""+Fonctions.parseHexAscii(fileBuffer, offset, offset+82)+"\" ...");
				type = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				purpose = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				begin = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4;
				end = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4+2;
				// carte absente si le numéro commence par 0xFF
				byte[] cardNumberSlot = new byte[16];
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardBegin = new String(cardNumberSlot);
				if(driverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					driverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardBegin = new String(cardNumberSlot);
				if(codriverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardEnd = new String(cardNumberSlot);
				if(driverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					driverCardEnd = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardEnd = new String(cardNumberSlot);
				if(codriverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardEnd = null;				
				offset+=16;
				// insertion
				UevEventsFaults toCheck = new UevEventsFaults(0, this.currentVehicule.getCleVehicule(), 
											begin, end, type, purpose, driverCardBegin, codriverCardBegin, 
											driverCardEnd, codriverCardEnd, 0);			                
				// contains relies on UevEventsFaults equality to drop repeats inside the file.
				if(begin.before(this.lastDownload) || this.eventsFaults.contains(toCheck))
				{
		            if(Transport.apiMode == 0 && Transport.debug >= 1) 
		            	TimsLogger.debug("... => ever known "+toCheck.getSQLString());
					continue;
				}
	            if(Transport.apiMode==0) 
	            	TimsLogger.debug("... => add fault "+toCheck.getSQLString());
	            this.eventsFaults.add(toCheck);
			}
			int noOfVuEvents;
			noOfVuEvents = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
			if(Transport.apiMode == 0)
				TimsLogger.debug(noOfVuEvents+" events");
			offset++;
			for(int i = 1; i <= noOfVuEvents; i++)
			{
	            TimsLogger.debug("#VuPG1.readAnomalie# event at "+offset+" \""+Fonctions.parseHexAscii(fileBuffer, offset, offset+82)+"\" ...");
				type = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				purpose = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				begin = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4;
				end = ConversionTime.getDate(Fonctions.bytesToInt(this.fileBuffer, offset, 4));
				offset+=4+2;
				// carte absente si le numéro commence par 0xFF
				byte[] cardNumberSlot = new byte[16];
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardBegin = new String(cardNumberSlot);
				if(driverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					driverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardBegin = new String(cardNumberSlot);
				if(codriverCardBegin.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardBegin = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardEnd = new String(cardNumberSlot);
				if(driverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					driverCardEnd = null;
				offset+=16+2;
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				codriverCardEnd = new String(cardNumberSlot);
				if(codriverCardEnd.startsWith("\u00ff\u00ff\u00ff"))
					codriverCardEnd = null;		
				offset+=16;
				int similar = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset+=1;
				// insertion
				UevEventsFaults toCheck = new UevEventsFaults(0, this.currentVehicule.getCleVehicule(), 
						begin, end, type, purpose, driverCardBegin, codriverCardBegin, 
						driverCardEnd, codriverCardEnd, similar);
				if(begin.before(this.lastDownload) || this.eventsFaults.contains(toCheck) )
				{
					if(Transport.apiMode == 0) 
						TimsLogger.debug("... => ever known "+toCheck.getSQLString());
					continue;
				}
                if(Transport.apiMode==0) 
					TimsLogger.debug("... => add event "+toCheck.getSQLString());
				this.eventsFaults.add(toCheck);
			}

			offset+=4;
			offset+=4;
			offset+=1;
			// Speed record: type, purpose, begin and end seconds, maximum and average speed, 2
			// skipped bytes, the 16-byte card number and a similar-events count.
			int noOfVuSpeed = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
            if(Transport.apiMode==0) TimsLogger.debug("VuPG1 # NB SPEED = "+noOfVuSpeed);
			offset++;
			for(int i = 1; i <= noOfVuSpeed; i++)
			{
				TimsLogger.debug("#VuPG1.readAnomalie# speed at "+offset+" \""+
						Fonctions.parseHexAscii(fileBuffer, offset, offset+30)+"\" ...");
				int speedType = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				int speedRecordPurpose = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				long beginTime = Fonctions.bytesToInt(this.fileBuffer, offset, 4);
				offset+=4;
				long endTime = Fonctions.bytesToInt(this.fileBuffer, offset, 4);
				offset+=4;
				int maxSpeedValue = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				int averageSpeedValue = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset+=1+2;
				byte[] cardNumberSlot = new byte[16];
				for(int j = 0; j < cardNumberSlot.length; j++)
				{
					cardNumberSlot[j] = this.fileBuffer[offset+j];
				}
				driverCardBegin = new String(cardNumberSlot);
				offset+=16;
				int similar = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset++;
				// écart trop court : le début est avancé de 60 secondes
				if(endTime - beginTime < 60)
					beginTime -= 60;
				// Begin and end less than 60 seconds apart move the begin back 60 seconds, e.g.
				// 1000 and 1030 become 940 and 1030.
				begin = ConversionTime.getDate(beginTime);
				end = ConversionTime.getDate(endTime);
				UevSpeed toCheck = new UevSpeed(0, this.currentVehicule.getCleVehicule(), 
						begin, end, speedType, speedRecordPurpose, 
						maxSpeedValue, averageSpeedValue, driverCardBegin, similar);
				// données antérieures au dernier téléchargement ou déjà lues
				if(begin.before(this.lastDownload) || this.speed.contains(toCheck))
				{
			     	if(Transport.apiMode==0 && Transport.debug >= 1) 
			     		TimsLogger.debug("#VuPG1.readAnomalie# Speed ever known "+toCheck.getSQLString());
                    continue;
				}		
				if(Transport.apiMode==0)
	            {
					TimsLogger.debug("#VuPG1.readAnomalie# Add speed "+toCheck.getSQLString());
	            }
				// Kept records are stored later by saveInfos and consulted by isKnownOverSpeed.
				this.speed.add(toCheck);
			}
			if(Transport.apiMode==0) 
				TimsLogger.debug("#VuPG1.readAnomalie()# End at "+offset);

		}
		catch(Exception ex)
		{	
			return 3;
		}						
		return 2;
	}
	
	/**
	 * Lecture des données techniques du fichier UEV.
	 *
	 */
	public int readTechnique()
	{
		// Resets uevCalibration on every call. The header keeps only the manufacturer name and
		// software version in fields, the rest is logged. Calibrations are read only when
		// currentVehicule is set, so the call from checkVehicle skips them and readInformation's
		// call reads them.
		this.uevCalibration = new Vector<UevCalibration>();
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_TECHNIQUE);
		if(offset <= -1)
		{
			if(offset != -1)
				return 10;
			else
				return 6;
		}
		if(Transport.apiMode==0)
			TimsLogger.debug("#VuPG1.readTechnique()# Begin at "+offset);
		try
		{
			offset+=2;
			// manufacturer name
			vuManufacturerName = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
			offset+=36;
			String vuManufacturerAdress = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
			offset+=36;
			// part number
			String vuPartNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 16, 0);
			offset+=16;
			int vuSerialNumber = Fonctions.bytesToInt(fileBuffer, offset, 4);
			offset+=4;
			// Serial month and year as hex, padded to four digits when it has three, e.g. 0x312
			// gives 0312.
			String vuSerialNumberMY = Integer.toHexString(Fonctions.bytesToInt(fileBuffer, offset, 2)).length()==3?
					"0"+Integer.toHexString(Fonctions.bytesToInt(fileBuffer, offset, 2)):
						Integer.toHexString(Fonctions.bytesToInt(fileBuffer, offset, 2));
			offset+=2;
			int vuSerialNumberType = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset+=1;
			int vuSerialNumberManufacturerCode = Fonctions.bytesToInt(fileBuffer, offset, 1);
			offset+=1;
			vuSoftwareVersion = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 4, 0);
			offset+=4;
			String vuSoftwareDate = getDateFromBuffer(fileBuffer, offset);
			offset+=4;
			String vuDateInst = getDateFromBuffer(fileBuffer, offset);
			offset+=4;
			String vuApprovalNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 8, 0);
			offset+=8;
			int sensorSerialNumber = Fonctions.bytesToInt(fileBuffer, offset, 8);
			offset+=8;
			String sensorApprovalNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 8, 0);
			offset+=8;
			String sensorPairingDateFirst = getDateFromBuffer(fileBuffer, offset);
			offset+=4;

			if(Transport.apiMode==0)
				TimsLogger.debug("#VuPG1.readTechnique # "+this.vehicleRegistrationImmat+" #VuPG1.readTechnique# manufacturerName : "+vuManufacturerName+
					" manufacturerAdress : "+vuManufacturerAdress+" partNumber : "+vuPartNumber+" serialNumber : "+vuSerialNumber
					+" serialNumberMonthYear : "+vuSerialNumberMY+" serialNumberType : "+vuSerialNumberType+" serialNumberManufacturerCode : "+
					vuSerialNumberManufacturerCode+" softwareVersion : "+vuSoftwareVersion+" softwareInstallationDate : "+vuSoftwareDate+
					" manufacturingDate : "+vuDateInst+" approvalNumber : "+vuApprovalNumber+" sensorSerialNumber : "+sensorSerialNumber+
					" sensorApprovalNumber : "+sensorApprovalNumber+" sensorPairingDateFirst : "+sensorPairingDateFirst);

			if(this.currentVehicule==null)
				return 2;

			// Insertion de tous les étalonnages
			int nbEtalonnage = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
			offset++;
			if(Transport.apiMode==0)
				TimsLogger.debug("#VuPG1.readTechnique# on a "+nbEtalonnage+" étalonnage");
			// Calibration records take 167 bytes: type, workshop name and address, card type read
			// from the same spot as the 18-byte card number, expiry, identification number,
			// nation, registration, w, k and l constants, tyre size, authorised speed, old and new
			// odometer, old and new time and next calibration date.
			for(int x=1; x<=nbEtalonnage ;x++)
			{
				//VuCalibrationRecord
				int calibration = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset+=1;
				String workShopName = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
				offset+=36;
				String workShopAdresse = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 35, 1);
				offset+=36;
				//FullCardNumber
				int cardType = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				String workShopCardNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 
						16, 2);
				offset+=18;
				String workShopCardDateExpiry = getDateFromBuffer(fileBuffer, offset);
				offset+=4;
				String vehicleIdentificationNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 
						17, 0);
				offset+=17;
				int vehicleRegistrationNation = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset+=1;
				String vehicleRegistrationNumber = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 
						13, 1);
				offset+=14;
				int wVehicleCharacteristicConstant = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
				offset+=2;
				int kConstantOfRecordingEquipement = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
				offset+=2;
				int lTyreCircumference = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
				offset+=2;
				String tyreSize = Fonctions.getStringFromBuffer(this.fileBuffer, offset, 
						15, 0);
				offset+=15;
				int authorizedSpeed = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
				offset+=1;
				int oldOdometerValue = Fonctions.bytesToInt(this.fileBuffer, offset, 3);
				offset+=3;
				int newOdometerValue = Fonctions.bytesToInt(this.fileBuffer, offset, 3);
				offset+=3;
				String oldTimeValue = getDateFromBuffer(fileBuffer, offset);
				offset+=4;
				String newTimeValue = getDateFromBuffer(fileBuffer, offset);
				offset+=4;
				String nextCalibrationDate = getDateFromBuffer(fileBuffer, offset);
				offset+=4;
				this.uevCalibration.add(new UevCalibration(this.currentVehicule.getCleVehicule(), calibration, 
						workShopName,workShopAdresse,cardType,workShopCardNumber,workShopCardDateExpiry,
						vehicleIdentificationNumber,vehicleRegistrationNation,vehicleRegistrationNumber,
						wVehicleCharacteristicConstant,kConstantOfRecordingEquipement,lTyreCircumference, 
						tyreSize,authorizedSpeed,oldOdometerValue,newOdometerValue,
						oldTimeValue,newTimeValue,nextCalibrationDate));
				if(Transport.apiMode==0)
					TimsLogger.debug("#VuPG1.readTechnique# Etalonnage : "+calibration+" / "+workShopName+" / "+workShopAdresse
							+" / "+cardType+" / "+workShopCardNumber+" / "+workShopCardDateExpiry+" / "+vehicleIdentificationNumber
							+" / "+vehicleRegistrationNation+" / "+vehicleRegistrationNumber+" / "+wVehicleCharacteristicConstant+" / "
							+kConstantOfRecordingEquipement+" / "+lTyreCircumference+" / "+tyreSize+" / "+authorizedSpeed+" / "+oldOdometerValue
							+" / "+newOdometerValue+" / "+oldTimeValue+" / "+newTimeValue+" / "+nextCalibrationDate);
			}
			if(Transport.apiMode==0) 
				TimsLogger.debug("#VuPG1.readTechnique()# End at "+offset);
		}
		catch(Exception ex)
		{
			// Any exception gives 3 and leaves the calibrations read so far in uevCalibration.
			return 3;
		}	
		return 2;
	}
	
	/** Look for speed overview wich are superior to 90km/h and search active driver from
	 * 	detailed activity
	 * 
	 * @return (int) 2
	 */
	public int readSpeedOverview()
	{
		// recupération du contenu du fichier
		if(!this.fileReaden)
			this.readFile();
		// Always returns 2. The speed block holds a 2-byte count of 64-byte records: 4 bytes of
		// start time, then 60 one-byte speeds. A run of speeds above 90 starts at its first second
		// and ends at the first second at or below 90, keeping its maximum; the run state persists
		// across records, so a run can span two of them.
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_SPEED);
		if(offset <= -1)
		{
			if(offset != -1)
				TimsLogger.debug("#VUGP1.readSpeedOverview# speed structure not found"); 
			return 2;
		}
		if(Transport.apiMode == 0)
			TimsLogger.debug("#VuPG1.readSpeed()# Begin at "+offset);
		try
		{
			offset+=2;
			int speedBlockData = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
			offset+=2;
			Date begin = null;
			int max = 0; 
			int second = 0; 
		    for(int x=0; x<speedBlockData; x++)
			{
				Date dateJour = new Date(Fonctions.bytesToInt(fileBuffer, offset, 4)*1000L);
				offset+=4;
		    	TimsLogger.debug("VuPg1.Sort# check "+ConversionTime.dateToString(dateJour, "dd/MM/YYYY HH:mm:ss"));
				for(int y = 0; y <= 59; y++)
				{
					int vitesse = Fonctions.bytesToInt(fileBuffer, offset, 1);
					if(vitesse > 90)
					{
						if(begin == null) 
						{
							begin = ConversionTime.add(dateJour, Calendar.SECOND, y);
					    	TimsLogger.debug("VuPg1.Sort# debut excès "+ConversionTime.dateToString(dateJour, "dd/MM/YYYY HH:mm:ss")+" ("+y+" sec)");
					    	second = y;
						}
						max = Math.max(max,vitesse);
					}
					else
					{
						if(begin != null)
						{
							Date end = ConversionTime.add(dateJour, Calendar.SECOND, y);
					    	TimsLogger.debug("VuPg1.Sort# fin excès "+ConversionTime.dateToString(dateJour, "dd/MM/YYYY HH:mm:ss")+" ("+y+" sec)");
					    	// Recherche de l'id de conducteur
					    	VehicleUsed input = this.searchDriverId(begin);
					    	// The run is stored with type and purpose 99 and the card found by
					    	// searchDriverId, unless a detailed record is like it or one is stored
					    	// for this start. Example: seconds 10 to 14 at 95, 98, 101, 97, 92 and
					    	// 88 at second 15 give begin +10 s, end +15 s, max 101.
					    	UevSpeed toCheck = new UevSpeed(0, this.currentVehicule.getCleVehicule(), 
					    				begin, end, 99, 99, max, 0, (input==null ? null : input.getNumeroCarte()), 0);
					    	if(!this.isKnownOverSpeed(toCheck) && !toCheck.load(this.currentVehicule.getCleVehicule(), begin))
					    		this.speedOverview.add(toCheck);
					    	TimsLogger.debug("VuPg1.Sort# excès de "+ConversionTime.dateToString(begin, "dd/MM/YYYY HH:mm:ss")+
					    			" ("+second+" sec) / "+ConversionTime.dateToString(end, "dd/MM/YYYY HH:mm:ss")+" ("+y+
					    			" sec) => max constaté "+max+" conducteur "+(input==null?"?":input.getNumeroCarte()));
					    	begin = null;
					    	max = 0;
						}
					}
					offset++; // on passe à la seconde suivante
				}
			}
			if(Transport.apiMode==0) 
				TimsLogger.debug("#VuPG1.readSpeed()# End at "+offset);
		}
		catch(Exception ex)
		{
			// A read error is only logged; runs found before it stay in speedOverview.
			TimsLogger.debug("#VUGP1.readSpeedOverview# speed structure error"); 
		}
		return 2;
	}
	
	/** Check if OverSpeed is already known
	 * 
	 * @param (UevSpeed) toCheck is the speed to check
 	 */
	private boolean isKnownOverSpeed(UevSpeed toCheck)
	{
		// True when any detailed speed record from readAnomalie is like the candidate, so
		// readAnomalie must run first.
		for(UevSpeed s : this.speed)
			if(s.like(toCheck))
				return true;
		return false;
	}
	
	/** Search driver who has made speed overview in activity
	 * 
	 * @param (Date) begin is the date of overview
 	 */
	private VehicleUsed searchDriverId(Date begin) 
	{
		TimsLogger.debug("search driver for "+begin);
		// Walks io from the end for an insertion strictly containing begin and stops at the first
		// one that ended before begin, which assumes io is in time order.
		for(int i = this.io.size() - 1; i >= 0; i--)
		{
			TimsLogger.debug("is "+this.io.get(i).getDateDebut()+" "+this.io.get(i).getDateFin()+" ?");
			if(this.io.get(i).getDateDebut().before(begin) && this.io.get(i).getDateFin().after(begin))
			{
				TimsLogger.debug("YES !"); 
				return this.io.get(i);
			}
			if(this.io.get(i).getDateFin().before(begin))
			{
				TimsLogger.debug("this is the end !!?"); 
				break;
			}
		}
		// Then stored usages of the 45 days before the download: one that started before begin
		// matches when it is open (end time under 100000 ms) or ends after begin. Returns null
		// when neither source matches.
		for(int i = this.getVehicleUsedDB().size() - 1; i >= 0; i--)
		{
			VehicleUsed toCheck = this.getVehicleUsedDB().get(i);
			if(toCheck.getDateDebut().before(begin) && 
			    (toCheck.getDateFin().getTime() < 100000 || toCheck.getDateFin().after(begin)))
			{
				TimsLogger.debug("VuPg1.searchDriver# found in db "+toCheck.getNumeroCarte());
				return toCheck;
			}
			if(toCheck.getDateFin().getTime() >= 100000 && toCheck.getDateFin().before(begin))
				break;
		}
		return null;
	}

	/** Return list of IO od vehicle
	 * 
	 * 	IO are loaded and stored once
	 * 
 	 */	
	private Vector<VehicleUsed> getVehicleUsedDB() 
	{
		// Loaded once per instance for the 45 days ending at the download date decoded from the
		// file name.
		if(this.vehiclesDB == null)
		{
    	   this.vehiclesDB = VehicleUsed.loadListVehicle(0, this.currentVehicule.getCleVehicule(), 
    			ConversionTime.addDay(this.getDlDate(this.toRead.getName()), -45), this.getDlDate(this.toRead.getName()), true);
		}
		return this.vehiclesDB;
	}

	/**
	 * Returns, per day as dd/MM/yyyy, a table from minute of day to that minute's speeds joined
	 * with ;. Each record's 60 bytes are dated one to sixty seconds after its start, so the last
	 * byte of a record starting on a minute falls in the next minute. An offset below -1 throws
	 * VuFileNotFoundException, -1 returns an empty map, and a read error throws
	 * VuFileStructureException.
	 */
	public TreeMap<String, Hashtable<Integer, String>> getDetailedSpeed() throws VuFileNotFoundException,
			VuFileStructureException
	{
		if(!this.fileReaden)
			readFile();
        TreeMap<String, Hashtable<Integer, String>> tmp = new TreeMap<String, Hashtable<Integer, String>>();
		DateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");		
		DateFormat formatHeure = new SimpleDateFormat("HH'h'mm");
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_SPEED);
		if(offset <= -1)
		{
			if(offset != -1)
				throw new VuFileNotFoundException(Integer.toHexString(UEVProperty.ID_SPEED));
			else
				return tmp;
		}
		if(Transport.apiMode == 0)
			TimsLogger.debug("#VuPG1.readSpeed()# Begin at "+offset);
		try
		{
			int vitesse;
			offset+=2;
			int speedBlockData = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
			offset+=2;
		    for(int x=0; x<speedBlockData; x++)
			{
				Date dateJour = new Date(Fonctions.bytesToInt(fileBuffer, offset, 4)*1000L);
				offset+=4;
		    	for(int y = 1; y <= 60; y++)
		    	{
		    		Date sec = ConversionTime.add(dateJour, Calendar.SECOND, y);
		    		String date = formatDate.format(sec);
		    		int min = ConversionTime.heureStringToInt(formatHeure.format(sec),"h");
	                vitesse = Fonctions.bytesToInt(fileBuffer,offset,1);
			    	offset++;
		    		if(tmp.containsKey(date) == false)
		    			tmp.put(date, new Hashtable<Integer, String>());
		    		// Example: speeds 80 then 82 in the same minute give the text 80;82.
		    		String ex = tmp.get(date).get(min);
		    		if(ex==null)
		    			tmp.get(date).put(min, String.valueOf(vitesse));
		    		else
		    			tmp.get(date).put(min, ex+";"+vitesse);
		    	}
			}
			if(Transport.apiMode==0) 
				TimsLogger.debug("#VuPG1.readSpeed()# End at "+offset);
		}
		catch(Exception ex)
		{
			throw new VuFileStructureException(Integer.toHexString(UEVProperty.ID_SPEED));
		}
		return tmp;
	}

	/**
	 * Determine le décalage horaire.
	 * @param dateActuelle
	 * @return int
	 */
	private int getDecalageHoraire(Date dateActuelle) 
	{	
		// Returns 120 strictly between the two change dates from Fonctions and on the winter
		// change day itself, and 60 on the summer change day and outside that range. Equality
		// compares exact instants, so a change date matches only when it equals the UTC midnight
		// passed in.
		jourHiverToEte = Fonctions.getDateHeureEte(dateActuelle);
		jourEteToHiver = Fonctions.getDateHeureHiver(dateActuelle);
		if(dateActuelle.after(jourHiverToEte) &&
				dateActuelle.before(jourEteToHiver))
			return 120;
		else
		{
			if(jourHiverToEte.equals(dateActuelle))
				return 60;
			else
				return jourEteToHiver.equals(dateActuelle)?120:60;
		}
	}

	/**
	 * @param buf
	 * @param offset
	 * @return String
	 */
	private String getDateFromBuffer(byte[] buf, int offset) 
	{
		// Reads the 4 bytes at offset in fileBuffer as seconds and formats them in Paris time as
		// yyyy-MM-dd HH:mm:ss.
		return this.formatDateHeuredb.format(new Date(Fonctions.bytesToInt(fileBuffer, offset, 
				4)*1000L));	
	}

	/**
	 * @return ProgressBar
	 */
	public ProgressBar getProgression() 
	{
		// Created and shown on first use, with the registration known at that moment in its title.
		if(this.progression==null)
		{
			this.progression = new ProgressBar(MainFrameTransport.getInstance(), 
					LanguageTranslator.getString("uev.reading.title", this.vehicleRegistrationImmat));
			this.progression.setVisible(true);
		}
		return this.progression;
	}
	
	/**
	 * @param value
	 * @param text
	 */
	private void setPbValue(int value, String text)
	{
		// Does nothing in API mode; -1 keeps the current value and null keeps the current text.
		if(Transport.apiMode==1)
			return;
		if(value!=-1)
			this.getProgression().getBar().setValue(value);
		if(text!=null)
			this.getProgression().getBar().setString(text);
	}
	
	/**	Search overSpeed from speed UEV data
	 * 
	 */
	public ArrayList<UevSpeed> getOverSpeed() 
	{
		// Separate overspeed scan: reads identification, resolves the vehicle (which may ask the
		// user in UI mode) and activities, then applies the same above-90 rule as
		// readSpeedOverview but returns every run without duplicate checks.
		ArrayList<UevSpeed> toReturn = new ArrayList<UevSpeed>(); 
		// Lecture de l'identification
		this.readIdentification();
		// Recherche du véhicule (ou création) en base de données et récupération de sa cle
		this.checkVehicle();
		// Lecture des activités
		this.readActivity();
		// récupération du contenu du fichier
		if(!this.fileReaden)
			this.readFile();
		int offset = UEVProperty.getOffset(fileBuffer, UEVProperty.ID_SPEED);
		if(offset <= -1)
		{
			if(offset != -1)
				TimsLogger.debug("#VUGP1.getOverSpeed# speed structure not found"); 
			// A missing speed block gives null rather than an empty list.
			return null;
		}
		try
		{
			offset+=2;
			int speedBlockData = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
			offset+=2;
			Date begin = null;
			int max = 0; 
			int second = 0; 
		    for(int x=0; x<speedBlockData; x++)
			{
				Date dateJour = new Date(Fonctions.bytesToInt(fileBuffer, offset, 4)*1000L);
				offset+=4;
		    	TimsLogger.debug("VuPg1.getOverSpeed# check "+ConversionTime.dateToString(dateJour, "dd/MM/YYYY HH:mm:ss"));
				for(int y = 0; y <= 59; y++)
				{
					int vitesse = Fonctions.bytesToInt(fileBuffer, offset, 1);
					if(vitesse > 90)
					{
						if(begin == null) 
						{
							begin = ConversionTime.add(dateJour, Calendar.SECOND, y);
					    	TimsLogger.debug("VuPg1.getOverSpeed# debut excès "+ConversionTime.dateToString(dateJour, "dd/MM/YYYY HH:mm:ss")+" ("+y+" sec)");
					    	second = y;
						}
						max = Math.max(max,vitesse);
					}
					else
					{
						if(begin != null)
						{
							Date end = ConversionTime.add(dateJour, Calendar.SECOND, y);
					    	TimsLogger.debug("VuPg1.getOverSpeed# fin excès "+ConversionTime.dateToString(dateJour, "dd/MM/YYYY HH:mm:ss")+" ("+y+" sec)");
					    	// Recherche de l'id de conducteur
					    	VehicleUsed input = this.searchDriverId(begin);
					    	UevSpeed toCheck = new UevSpeed(0, this.currentVehicule.getCleVehicule(), 
					    				begin, end, 99, 99, max, 0, (input==null ? null : input.getNumeroCarte()), 0);
					    	// Every run is returned; nothing is stored in the database.
					    	toReturn.add(toCheck);
					    	TimsLogger.debug("VuPg1.getOverSpeed# excès de "+ConversionTime.dateToString(begin, "dd/MM/YYYY HH:mm:ss")+
					    			" ("+second+" sec) / "+ConversionTime.dateToString(end, "dd/MM/YYYY HH:mm:ss")+" ("+y+
					    			" sec) => max constaté "+max+" conducteur "+(input==null?"?":input.getNumeroCarte()));
					    	begin = null;
					    	max = 0;
						}
					}
					offset++; // on passe à la seconde suivante
				}
			}
			if(Transport.apiMode==0) 
				TimsLogger.debug("#VuPG1.getOverSpeed()# End at "+offset);
		}
		catch(Exception ex)
		{
			TimsLogger.debug("#VUGP1.getOverSpeed# speed structure error"); 
		}
		return toReturn;
	}
}
