/*
 * Loads a driver card download file into memory, decodes its blocks and saves the driver's
 * activities, vehicle uses, places, GNSS points and related records to the database. run drives
 * the flow: it checks the extension, reads the bytes, reads the application identification (which
 * sets the generation flags and record counts), the licence and the identity, then resolves or
 * creates the driver. It then runs the section readers in a fixed order, stopping at the first
 * that does not return 2, and reads activities last into activityChangeInfo. saveInfos turns those
 * changes into day, vehicle, place, condition, GNSS and load rows, either inserted directly or
 * written to temporary files for bulk loading, and updateDBValues moves the file and records the
 * download inside the transaction run opened. The readers share the instance fields, so
 * identification must run before the section readers, and readVehiclesUsed must run before the
 * GNSS readers that look up vehicles.
 */
package transpo.system.jsmartcard;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.BorderCrossing;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.CardEventsFaults;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverError;
import fr.bradevio.data.bdd.EntryType;
import fr.bradevio.data.bdd.GNSSAuthentication;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.HardnessAttribution;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.LoadUnload;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.PlaceAuthentication;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.SpecificCondition;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.ServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.LicenceManager;
import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.core.hardness.GlobalHardnessCalculator;
import transpo.system.traitement.TraitementTempsService;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ApercuCarte;
import transpo.system.ui.views.ProgressBar;
import transpo.system.ui.views.conducteur.AffectationConducteur;
import transpo.system.ui.views.conducteur.DialogCreationConducteur;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.GestionChevauchement;
import transpo.system.util.messaging.ListMessage;
import transpo.system.util.messaging.ListsMessage;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadResult;

/**
 * Holds all state for one card file: the constructor fixes the file, and the fields are filled
 * step by step as run calls the readers, so the reader methods depend on the order in which they
 * are called.
 */
public class DriverCardSaving{


	/** conducteur associé à la carte. */
	private Conducteur conducteur = null;
	/** Fichier originel de la carte. */
	private File toRead = null;
	/** fichier de la carte en mémoire. */
	private byte[] fileBuffer = null;
	/** fichier lu ou non. */
	private boolean fileReaden = false;
	/** Liste des km par jour (hashtable date / nb km). */
	Hashtable<Date, Integer> kmJour = null;
	/** Liste des évènements / fautes lues.*/
	private Vector<CardEventsFaults> eventFault = null;
	/** Liste des lieux en GNSS */
	private ArrayList<GNSSPlace> gnssPlaces = new ArrayList<GNSSPlace>();
	/** Liste des lieux lues.*/
	private Vector<Place> places = null;
	/** Liste des véhicules pris.*/
	private Vector<VehicleUsed> vehicleUsed = null;
	/** Liste des changements d'activités. */
	private Vector<ChangementActivite> activityChangeInfo = null;
	/** Liste des conditions spécifiques. */
	private Vector<SpecificCondition> specificCondition = null;
	/** Dernieres prises d'un véhicule (utilisées dans la méthode saveInfos()). */
	private Vector<VehicleUsed> lastVehiclesUsed = null;
	/** Immatriculation inconnue dans la base de données.*/
	private Vector<String> unknownImmatriculation = new Vector<String>();

	/** Authentications des lieux lues. */
	private ArrayList<PlaceAuthentication> placeAuthentications = new ArrayList<PlaceAuthentication>();
	/** Liste des passages de frontières */
	private ArrayList<BorderCrossing> borderCrossings = new ArrayList<BorderCrossing>();
	/** Authentications des lieux GNSS lus. */
	private ArrayList<GNSSAuthentication> gnssAuthentications = new ArrayList<GNSSAuthentication>();

	/**
	 * Load type entries filled by readLoadEntriesType from the generation 2 version 2 block; the
	 * list starts empty and is not cleared between calls.
	 */
	private ArrayList<EntryType> entriesType = new ArrayList<EntryType>();
	/**
	 * Load and unload operations filled by readLoadUnload; saveInfos writes the ones that pass
	 * shouldAdd to the load file, and because the list is created here its null checks in
	 * saveInfos pass.
	 */
	private ArrayList<LoadUnload> loadUnloads = new ArrayList<LoadUnload>();

	/** Date du décalage d'heure été/hiver. */
	private Date jourEteToHiver = null;
	/** Date du décalage d'heure hiver/été. */
	private Date jourHiverToEte = null;

	/**
	 * Set by setDecalageHoraire when the current day equals the winter-to-summer switch date;
	 * readActivity checks it after each day to call setDecalageToEte on that day's changes.
	 */
	private boolean jourToEte = false;
	/**
	 * Set by setDecalageHoraire when the current day equals the summer-to-winter switch date;
	 * readActivity then calls setDecalageToHiver on that day's changes.
	 */
	private boolean jourToHiver = false;

	/**
	 * Cached result of getBegin, with -1 meaning not yet computed; caching matters because the
	 * first computation also lowers dayCount, which must happen only once.
	 */
	private int beginIdxReminder = -1;

	/** Fenêtre de progression de la carte.*/
	private ProgressBar progression = null;
	/**
	 * First day to feed the service calculation, in yyyy-MM-dd form; saveInfos sets it from the
	 * first driving, work or availability activity, or from a day the overlap handler added to;
	 * majService does nothing while it is null.
	 */
	private String firstDay = null;

	/** Plus grand indice de lecteur lu dans les prises de véhicule. */
	private int maxIo = 0;

	/**
	 * Replacement index taken from character 14 of the card number by readIdentification and
	 * compared with the stored driver's value.
	 */
	private int replacement = 0;
	/**
	 * Renewal index taken from character 15 of the card number; renewal is compared before
	 * replacement when deciding whether the card is older or newer.
	 */
	private int renewal = 0;

	/**
	 * Incremented once per day record in readActivity and lowered in getBegin for days before the
	 * first change to save, so it ends as the progress bar maximum for the days saveInfos handles.
	 */
	private int dayCount = 0;

	/**
	 * Dates in dd/MM/yyyy form where activity times went backwards without a nearby overlap event;
	 * readActivity creates it, so it is null until activities have been read.
	 */
	private Vector<String> errors = null;

	/** license number */
	private String licenseNumber = null;

	/**
	 * Holds the record counts read from the identification blocks and locates each block in the
	 * buffer through getOffsetFile, which returns -1 when a block is absent.
	 */
	private DriverCardProperty cardProperty = new DriverCardProperty();

	/**
	 * Set by readApplicationIdentification when the second and third identification blocks exist;
	 * the GNSS, authentication, border, load and configuration readers return 2 at once when their
	 * flag is false, so older cards pass run's checks.
	 */
	private boolean hasDFG2 = false , hasDFG2V2 = false;


	/** Création de l'afficheur carte.
	 * @param toRead fichier carte à lire */
	public DriverCardSaving(File toRead){
		// Created here rather than in readActivity so that getDernierChangement, getBegin and the
		// size checks in run work even when no activity was read.
		this.activityChangeInfo = new Vector<ChangementActivite>();
		
		this.toRead = toRead;
	}


	/** Lecture du fichier flux passé à la création de la classe en mémoire. */
	public void readFile(){
		// Opens the file and copies its whole content into fileBuffer; every reader then works on
		// byte offsets in that buffer.
		BufferedInputStream fs=null;
		try{
			final FileInputStream channel = new FileInputStream(this.toRead);
			fs = new BufferedInputStream(channel);
			// The buffer is sized from available() on the freshly opened stream and filled by one
			// read call.
			int taille=fs.available();
			this.fileBuffer=new byte[taille];
			fs.read(this.fileBuffer, 0, taille);
			channel.close();
			fs.close();
			// Set only after a complete pass; on any exception it stays false, the stack trace is
			// printed and run reports the file as not found.
			this.fileReaden = true;
		}catch (final Exception ex){
			TimsLogger.warn("#DCS.readFile() unable to find the file");
			ex.printStackTrace();
		}
	}
	
	

	/**
	 * Process d'analyse du fichier carte.
	 *
	 * @return résultat de la lecture à afficher lors du retour vers la fenêtre principale
	 */
	public FileReadResult run(){
		// Starts the performance timing for the whole card; every return path below ends it with
		// its own label.
		Transport.ps.startOperation();
		String resume = null;
		String result;
		final FileReadResult toReturn = new FileReadResult();
		toReturn.setFile(this.toRead.getName());
		// Only names ending in .C1B, in any case, are processed; otherwise an error dialog titled
		// with the code "28" (the string "2" followed by 8) is shown and a result with status 0 is
		// returned.
		if(!this.toRead.getName().toUpperCase().endsWith(".C1B")){
			MessageSystemManager.error(MainFrameTransport.getInstance(),
					LanguageTranslator.getString("card.badFile"),
					LanguageTranslator.getString("message.numberedError", String.valueOf(2)+8));
			Transport.ps.endOperation(PerformanceScanner.INSERT, "total card process (badFile)");
			return new FileReadResult(this.toRead.getName(), 0,
					null, LanguageTranslator.getString("card.badFile"), this.toRead.getName());
		}
		// Reading is lazy because getCardNumber, getMemberState, getCardDownload or
		// getDateDownload may already have loaded the buffer.
		if(!this.fileReaden){
			this.readFile();
		}
		if(!this.fileReaden){
			result = LanguageTranslator.getString("generics.fileNotFound", this.toRead.getName());
			resume = LanguageTranslator.getString("generics.error");
			toReturn.setResult(result);
		}else{
			// On lit les identifications
			this.readApplicationIdentification();
			// The licence must be read before readIdentification, which copies licenseNumber into
			// a new driver or updates the stored one when it differs.
			this.readDrivingLicense();
			// readIdentification creates conducteur before any of its returns, so the driver name
			// is available below whatever code comes back.
			int ident = this.readIdentification();
			resume = LanguageTranslator.getString("card.reading.title", this.conducteur.getNom()+" "+this.conducteur.getPrenom()+" ");

			// 12 means the user cancelled in a confirmation dialog; the read stops with status 0
			// and a cancellation message.
			if(ident == 12){
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2));
				Transport.ps.endOperation(PerformanceScanner.INSERT, "total card process (unknowDriver)");
				String cancelled = LanguageTranslator.getString("card.readCancelled", this.conducteur.getNom(), this.conducteur.getPrenom());
				return new FileReadResult(this.toRead.getName(), 0, cancelled, cancelled, resume);
			}
			// 18 means a newer card was presented while the expired card's data has not been read
			// up to its expiry; a driver error was already inserted.
			if(ident == 18){
				Transport.ps.endOperation(PerformanceScanner.INSERT, "total card process (unknowDriver)");
				return new FileReadResult(this.toRead.getName(), 0,
						LanguageTranslator.getString("card.renewal.error"), LanguageTranslator.getString("card.renewal.error"), resume);
			}
			// 19 means the card's renewal or replacement index is lower than the stored one, so
			// the card is older than the known card.
			if(ident == 19){
				Transport.ps.endOperation(PerformanceScanner.INSERT, "total card process (unknowDriver)");
				return new FileReadResult(this.toRead.getName(), 0,
						LanguageTranslator.getString("card.renewal.replacement.error"), LanguageTranslator.getString("card.renewal.error"), resume);
			}
			// 14 means no active driver has this card; addDriver may unarchive, assign or create
			// one, and if it fails the read stops as an unknown driver.
			if(ident == 14){
				if(!this.addDriver()){
					Transport.ps.endOperation(PerformanceScanner.INSERT, "total card process (unknowDriver)");
					String unknown = LanguageTranslator.getString("card.unknownDriver", this.conducteur.getNom(), this.conducteur.getPrenom());
					return new FileReadResult(this.toRead.getName(), 0, unknown, unknown, resume);
				}
			}
			this.conducteur.affiche();
			// With the check_missing system property set to 1, Fonctions.lookForFiles runs for
			// this driver before anything is saved.
			if(System.getProperty("check_missing", "0").equals("1")){
				Fonctions.lookForFiles(this.conducteur);
			}
			// At the exploitation licence level, any open conflict for the driver blocks the read
			// and no section is parsed.
			if(LicenceManager.isExploitationLevel()
					&& BddTransport.getInstance().getConflitList(this.conducteur.getCleConducteur(), null, 0, false).size() != 0){
				result = LanguageTranslator.getString("card.conflictDetected", this.conducteur.getNom());
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2));
				toReturn.setResult(result);
			}else if(this.readEvents() != 2){
				result = LanguageTranslator.getString("card.eventsError");
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readEvents());
				toReturn.setResult(result);
			}else if(this.readFaults() != 2){
				result = LanguageTranslator.getString("card.faultsError");
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readFaults());
				toReturn.setResult(result);
			}else if(this.readVehiclesUsed() != 2){
				result = LanguageTranslator.getString("card.vehicleUsedError");
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readVehiclesUsed());
				toReturn.setResult(result);
			}else if(this.readPlaces() != 2){
				result = LanguageTranslator.getString("card.placesError");
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readPlaces());
				toReturn.setResult(result);
			}else if(this.readSpecificConditions() != 2){
				result = LanguageTranslator.getString("card.specificError");
				resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readSpecificConditions());
				toReturn.setResult(result);
			}else if(this.readGNSSPlaces() != 2){
				result = LanguageTranslator.getString("card.GNSSplacesError");
				resume += LanguageTranslator.getString("message.GNSSplacesError", String.valueOf(2)+this.readGNSSPlaces());
				toReturn.setResult(result);
			}
			// tests liés à la gen2v2
			else if(this.readPlacesAuthentication() != 2){
				result = LanguageTranslator.getString("card.placesAuthenticationError");
				resume += LanguageTranslator.getString("message.placesAuthenticationError", String.valueOf(2)+this.readPlacesAuthentication());
				toReturn.setResult(result);
			}else if(this.readGNSSAuthentication() != 2){
				result = LanguageTranslator.getString("card.GNSSAuthenticationError");
				resume += LanguageTranslator.getString("message.GNSSAuthenticationError", String.valueOf(2)+this.readGNSSAuthentication());
				toReturn.setResult(result);
			}else if(this.readBorderCrossing() != 2){
				result = LanguageTranslator.getString("card.borderCrossingError");
				resume += LanguageTranslator.getString("message.borderCrossingError", String.valueOf(2)+this.readBorderCrossing());
				toReturn.setResult(result);
			}else if(this.readLoadUnload() != 2){
				result = LanguageTranslator.getString("card.loadUnloadError");
				resume += LanguageTranslator.getString("message.loadUnloadError", String.valueOf(2)+this.readLoadUnload());
				toReturn.setResult(result);
			}else if(this.readLoadEntriesType() != 2){
				result = LanguageTranslator.getString("card.loadEntriesTypeError");
				resume += LanguageTranslator.getString("message.loadEntriesTypeError", String.valueOf(2)+this.readLoadEntriesType());
				toReturn.setResult(result);
			}else if(this.readVuConfiguration() != 2){
				result = LanguageTranslator.getString("card.vuConfigurationError");
				resume += LanguageTranslator.getString("message.vuConfigurationError", String.valueOf(2)+this.readVuConfiguration());
				toReturn.setResult(result);
			}else{
				// Activities are read after the events, faults and vehicles because readActivity
				// scans eventFault to tell clock overlaps from errors.
				int returnCode = this.readActivity();
				boolean errorButRead = false;
				// Code 11 with some activity already collected may still be saved: in API mode
				// automatically, otherwise only if the user answers OK in a dialog run on the
				// Swing thread.
				if(returnCode == 11 && this.activityChangeInfo.size() != 0){
					if(Transport.apiMode==1) errorButRead = true;
					else{
						try{
							final String amessage = LanguageTranslator.getString("card.structureError");
							final String atitle = LanguageTranslator.getString("message.numberedError", String.valueOf(2)+returnCode);
							final ConfirmMessage t = new ConfirmMessage(amessage, atitle);
							SwingUtilities.invokeAndWait(t);
							if(t.getResponse()==JOptionPane.OK_OPTION)
								errorButRead = true;
						}catch (final InvocationTargetException ex){
							TimsLogger.warn("#DCS.run# InvocationTargetException on invokeAndWait ");
							ex.printStackTrace();
						}catch (final InterruptedException ex){
							TimsLogger.warn("#DCS.run# InterruptedException on invokeAndWait ");
							ex.printStackTrace();
						}
					}
				}
				// The download date comes from the file name and the last activity from the parsed
				// changes, both as yyyy-MM-dd HH:mm:ss strings.
				final Date download = ConversionTime.stringToDate(this.getDateDownload(), "yyyy-MM-dd HH:mm:ss");
				final Date lastAct = ConversionTime.stringToDate(this.getDernierChangement(), "yyyy-MM-dd HH:mm:ss");
				// A download dated more than 2 days before the last activity is refused with 17. At
				// debug level 2 and above, the file is renamed so its name carries a date one minute
				// after the last activity. The first 16 characters of the name are kept.
				int nbJour = ConversionTime.getDaysBetween(download, lastAct);
				if(nbJour > 2){
					TimsLogger.warn("#DCS.run# download date is "+download+" but last activity is "+lastAct+" it's an error !");
					returnCode = 17;
					result = LanguageTranslator.getString("card.file.dateBeforeAct",
							ConversionTime.dateFromBDDToFrance(this.getDernierChangement(), true, true),
							ConversionTime.dateFromBDDToFrance(this.getDateDownload(), true, true));
					resume = LanguageTranslator.getString("card.savingError");
					toReturn.setResult(result);
					if(Transport.debug >= 2){
						// Renomme le fichier avec une date de téléchargement juste après la dernière activité
						Date possibleDate = ConversionTime.stringToDateDb(this.getDernierChangement(), true);
						possibleDate = ConversionTime.add(possibleDate, Calendar.MINUTE, 1);
						final String sPossibleDate = ConversionTime.dateToString(possibleDate, "yyMMddHHmm");
						this.toRead.renameTo(new File(this.toRead.getName().substring(0, 16)+sPossibleDate+".C1B"));
					}
				}else{
					// A count below -1 here means the download date lies more than one day after
					// the current date; the file is refused with code 16 and nothing is saved.
					nbJour = ConversionTime.getDaysBetween(download, new Date());
					if(nbJour < -1){
						TimsLogger.warn("#DCS.run# download date is "+download+" and we are "+new Date()+" it's an error !");
						returnCode = 16;
						resume = LanguageTranslator.getString("card.savingError");
						result = LanguageTranslator.getString("card.file.dateAfterDay", ConversionTime.dateFromBDDToFrance(this.getDateDownload(), true, true));
						toReturn.setResult(result);
					}
				}
				// Saving happens for a clean read (2), for a card without activity (6) or for an
				// accepted structure error; codes 16 and 17 leave the message set above and skip
				// this block.
				if(returnCode == 2 || returnCode == 6 || errorButRead){
					// Everything saveInfos and updateDBValues write happens in one transaction,
					// committed only when both succeed.
					Transport.bdd.startTransaction();
					int save;
					// With no activity saveInfos is skipped and 6 is handed to updateDBValues,
					// which treats any code other than 1 as a new transmission.
					if(returnCode == 6) save = 6;
					else save = this.saveInfos();
					// 2 is a saved read, 1 means the activity was already read, 6 no activity; in
					// all three cases the file is still moved and the download recorded.
					if(save == 2 || save == 1 || save == 6){
						if(this.updateDBValues(save) == 2){
							Transport.bdd.commit();
							// Offence recalculation runs after the commit, outside the
							// transaction, and its return code is not used here.
							this.offenceRecalculation();
							toReturn.setStatus(1);
							// The tree and home panel are refreshed only in interactive mode; API
							// mode has no main window to update.
							if(Transport.apiMode == 0){
								MainFrameTransport.getInstance().getTree().updateValues(null);
								MainFrameTransport.getInstance().majPnlAccueil();
							}
							if(save == 1){
								result = LanguageTranslator.getString("card.activityEverRead");
								toReturn.setResult(result);
							}else if(returnCode == 6){
								result = LanguageTranslator.getString("card.noActivity");
								toReturn.setResult(result);
							}else{
								// search if any errors or warning occured during read
								if(this.errors.size() != 0 && this.unknownImmatriculation.size() != 0){
									toReturn.setStatus(3);
									toReturn.setInfo(new ListsMessage(this.getErrorsWarningList(), this.getImmatriculationWarningList()));
								}else if(this.errors.size() != 0){
									toReturn.setStatus(3);
									toReturn.setInfo(new ListsMessage(this.getErrorsWarningList()));
								}else if(this.unknownImmatriculation.size() != 0){
									toReturn.setStatus(3);
									toReturn.setInfo(new ListsMessage(this.getImmatriculationWarningList()));
								}
								if(toReturn.getInfo() == null)
									toReturn.setResult(LanguageTranslator.getString("card.activitySaved"));
								else
									toReturn.setResult(LanguageTranslator.getString("card.activitySavedWithWarning"));
							}
						}else{
							// When the download cannot be recorded, all rows written in this
							// transaction are undone and the title gets the code "27".
							Transport.bdd.rollback();
							resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+7);
							result = LanguageTranslator.getString("card.writingError");
							toReturn.setResult(result);
						}
					}else{
						Transport.bdd.rollback();
						// Code 12 is treated as a cancel and only logged; other failure codes are
						// shown with the code appended to "2".
						if(save == 12)
							TimsLogger.info("#CDP.run# Read cancelled");
						else{
							resume += LanguageTranslator.getString("message.numberedError", String.valueOf(2)+save);
							result = LanguageTranslator.getString("card.savingError");
							toReturn.setResult(result);
							// On a bulk load failure (10) outside debug mode the current log file
							// is moved with the temporary files for later inspection.
							if(save == 10 && Transport.debug == 0)
								if(!FileManager.moveTemporaryFile(new File(TimsLogger.getCurrentLogPath())))
									TimsLogger.warn("#DCS.run# Log transfer failed");
						}
					}
				}
			}
			// getProgression creates the window if saveInfos did not, so this line also runs when
			// the read stopped before saving.
			if(Transport.apiMode!=1)
				this.getProgression().dispose();
			Transport.ps.endOperation(PerformanceScanner.INSERT, "total card process");
		}
		toReturn.setResume(resume);
		// The summary log tests each list for null because an early stop can leave events,
		// vehicles or places unread.
		TimsLogger.info("#DCS.run# "+this.toRead.getName()+" ("+
				((this.eventFault != null)? this.eventFault.size()+" events/faults, " : "no events")+
				((this.vehicleUsed != null)? this.vehicleUsed.size()+" vehicleUsed, " : "no vehicles")+
				((this.places != null)? this.places.size()+" places" : "no places")+") => "+
				toReturn.getResume()+" : "+toReturn.getResult());
		return toReturn;

	}



	/**
	 * Wraps the registrations not found in the vehicle table, collected by readVehiclesUsed, as a
	 * warning list without a second message.
	 */
	private ListMessage getImmatriculationWarningList() {
		return new ListMessage(LanguageTranslator.getString("card.errorUev"), null, this.unknownImmatriculation);
	}

	/**
	 * Wraps the dates collected in errors by readActivity as a warning list with a heading and a
	 * trailing message.
	 */
	private ListMessage getErrorsWarningList(){
		return new ListMessage(LanguageTranslator.getString("card.errorDay"), LanguageTranslator.getString("card.errorDay2"), this.errors);
	}

	/**
	 * Recomputes offences from the first newly inserted activity to the last change; it returns 2
	 * without work when there was no activity (1970 sentinel) or nothing new, and 15 when
	 * Fonctions.offenceCalculation returns 1.
	 */
	private int offenceRecalculation() {
		final Date begin = this.getFirstActivityToInsert();
		if(this.getDernierChangement().startsWith("1970-01-01") || begin == null) return 2;
		final Date end = ConversionTime.stringToDate(this.getDernierChangement(), "yyyy-MM-dd HH:mm:ss");
		final int offencereturn = Fonctions.offenceCalculation(this.conducteur, begin, end, false);
		return (offencereturn == 1)? 15 : 2;

	}

	/**
	 * Runnable passed to SwingUtilities.invokeAndWait so a confirmation dialog is shown on the
	 * event thread while the reading thread waits for the answer.
	 */
	class ConfirmMessage implements Runnable{
		String message = null;
		String title = null;
		/**
		 * Starts as OK so the field has a value before run executes; showConfirmDialog then stores
		 * OK, CANCEL or CLOSED_OPTION when the dialog is closed by its window button.
		 */
		int response = JOptionPane.OK_OPTION;

		public ConfirmMessage(String message, String title){
			this.message = message;
			this.title = title;
		}

		public void run(){
			this.response = JOptionPane.showConfirmDialog(MainFrameTransport.getInstance(), this.message, this.title, JOptionPane.OK_CANCEL_OPTION);
		}

		public int getResponse() {
			return this.response;
		}
	}

	/**
	 * Reads the record counts of the card in up to three passes, one per identification block,
	 * storing them in cardProperty under a generation index and setting hasDFG2 and hasDFG2V2 when
	 * the later blocks exist.
	 */
	public void readApplicationIdentification() {
		TimsLogger.debug("#DCS.readApplicationIdentification# reading...");
		// Every block offset returned by getOffsetFile is followed by five bytes that the readers
		// skip before the data.
		int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 327936);
		offset+=5;
		// df selects the slot in cardProperty: 1 for the first generation block, 2 for the second.
		int df = 1;
		// The card type and the two structure version bytes are only logged, not stored.
		int typeOfCartographCardId = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		offset++;
		int cardStructureVersionAA = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		offset++;
		int cardStructureVersionBB = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		offset++;
		TimsLogger.debug("#DCS.readApplicationIdentification# DF_Tachograph : "+
				"typeOfCartographCardId = "+typeOfCartographCardId+
				" / cardStructureVersionAA = "+cardStructureVersionAA+
				" / cardStructureVersionBB = "+cardStructureVersionBB);
		// First generation layout: events count and faults count on one byte each, activity
		// structure length and vehicle records on two bytes, places on one byte.
		this.cardProperty.setNumberOfEventsData(df, Fonctions.bytesToInt(this.fileBuffer, offset, 1));
		offset++;
		this.cardProperty.setNumberOfFaultsData(df, Fonctions.bytesToInt(this.fileBuffer, offset, 1));
		offset++;
		this.cardProperty.setActiviteStructureLength(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfVehicleRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfPlaceRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 1));
		offset++;
		// 2nd pass with DF_Tachograph_G2
		offset = this.cardProperty.getOffsetFile(this.fileBuffer, 327938);
		// Without the second block the method ends here, leaving hasDFG2 and hasDFG2V2 false, so
		// the GNSS and later readers skip their work.
		if(offset==-1){
			TimsLogger.debug("#DCS.readApplicationIdentification# No DF_Tachograph_G2");
			return;
		}
		TimsLogger.debug("#DCS.readApplicationIdentification# DF_Tachograph_G2 is present at "+offset);
		offset+=5;
		this.hasDFG2=true;
		df = 2;
		typeOfCartographCardId = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		offset++;
		cardStructureVersionAA = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		offset++;
		cardStructureVersionBB = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		TimsLogger.debug("#DCS.readApplicationIdentification# DF_Tachograph_G2 : "+
				"typeOfCartographCardId = "+typeOfCartographCardId+
				" / cardStructureVersionAA = "+cardStructureVersionAA+
				" / cardStructureVersionBB = "+cardStructureVersionBB);
		// The third version byte is stepped over after the log rather than before it, so the
		// counts start at the same position as in the first pass.
		offset++;
		this.cardProperty.setNumberOfEventsData(df, Fonctions.bytesToInt(this.fileBuffer, offset, 1));
		offset++;
		this.cardProperty.setNumberOfFaultsData(df, Fonctions.bytesToInt(this.fileBuffer, offset, 1));
		offset++;
		this.cardProperty.setActiviteStructureLength(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfVehicleRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		// In the second block the place count takes two bytes instead of one, and counts for GNSS,
		// specific condition and vehicle unit records follow.
		this.cardProperty.setNumberOfPlaceRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfGNSSRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfSpecificConditionRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfVehicleUnitUsedRecords(df, Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		// 3rd pass with DF_Tachographe_G2V2
		offset = this.cardProperty.getOffsetFile(this.fileBuffer, 337154);
		if(offset==-1){
			TimsLogger.debug("#DCS.readApplicationIdentificationV2# No DF_Tachographe_G2V2");
			return;
		}
		offset+=5;
		this.hasDFG2V2=true;
		TimsLogger.debug("#DCS.readApplicationIdentificationV2# DF_Tachographe_G2V2 is present at "+offset);
		// The length of the following data and the VU configuration length are read and logged but
		// not stored.
		final int lengthOfFollowingData = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
		offset+=2;
		// These counts are stored without a generation index since only the third block has them.
		this.cardProperty.setNumberOfCrossingBordersRecords(Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfLoadUnloadOperationsRecords(Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		this.cardProperty.setNumberOfLoadTypeEntriesRecords(Fonctions.bytesToInt(this.fileBuffer, offset, 2));
		offset+=2;
		final int VuConfigurationLengthRange = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
		offset+=2;
		TimsLogger.debug("lengthOfFollowingData="+lengthOfFollowingData+", VuConfigurationLengthRange="+VuConfigurationLengthRange);
	}


	/**
	 * Lecture des identifications du chauffeur en mémoire.
	 *
	 * @return
	 * 12 if the user abort card saving<br />
	 * 14 if the driver is unknown<br />
	 * 18 if the expired card must be read before the new one<br />
	 * 19 if the card is older than the known one<br />
	 * 13 if everything is fine<br />
	 */
	public int readIdentification(){
		Transport.ps.startOperation();
		// The identification data starts five bytes after the block offset with the issuing member
		// state byte.
		int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 335872) + 5;
		final DateFormat Formatdate = new SimpleDateFormat("yyyy-MM-dd");

		// Lecture de CardIdentification
		final int cardIssuingMemberState = this.fileBuffer[offset];
		offset++;
		final byte[] cardNumber = new byte[16];
		// Characters 14 and 15 of the 16-byte number are parsed as single digits; e.g. a number
		// ending in "01" gives replacement 0 and renewal 1. A non-digit there throws
		// NumberFormatException, which is not caught in this method.
		for(int i = 0;i<cardNumber.length;i++){
			cardNumber[i]= this.fileBuffer[offset+i];
			if(i==14)
				this.replacement = Integer.parseInt(String.valueOf((char)this.fileBuffer[offset+i]));
			if(i==15)
				this.renewal = Integer.parseInt(String.valueOf((char)this.fileBuffer[offset+i]));
		}
		final String numeroCarte = new String(cardNumber).trim();
		// One byte after the card number is stepped over.
		offset+=cardNumber.length+1;

		// The 35-byte issuing authority name is copied but only used to advance the offset.
		byte[] cardIssuingAuthorityName = new byte[35];
		for(int i = 0;i<cardIssuingAuthorityName.length;i++)
			cardIssuingAuthorityName[i]= this.fileBuffer[offset+i];
		offset+=cardIssuingAuthorityName.length;

		// Four bytes are stepped over before the validity start.
		offset+=4;

		// Seconds since the epoch; the cast to long before multiplying by 1000 prevents an int
		// overflow, since a value such as 1,600,000,000 seconds times 1000 exceeds the int range.
		final int cardValidityBegin = Fonctions.bytesToInt(this.fileBuffer, offset, 4);
		Date tmp = new Date((long)cardValidityBegin*1000);
		// Formatted as yyyy-MM-dd in the default time zone, the form stored on the driver.
		final String debutValidite = Formatdate.format(tmp);
		offset+=4;

		final int cardExpiryDate = Fonctions.bytesToInt(this.fileBuffer, offset, 4);
		tmp = new Date((long)cardExpiryDate*1000);
		final String finValidite = Formatdate.format(tmp);

		offset+=4;

		// One byte is stepped over before the 35-byte surname.
		offset++;
		final byte[] cardHolderSurname = new byte[35];
		for(int i = 0;i<cardHolderSurname.length;i++)
			cardHolderSurname[i]= this.fileBuffer[offset+i];
		final String nomCarte = new String(cardHolderSurname).trim();
		offset+=cardHolderSurname.length+1;

		final byte[] cardHolderFirstNames = new byte[35];
		for(int i = 0;i<cardHolderFirstNames.length;i++)
			cardHolderFirstNames[i]= this.fileBuffer[offset+i];
		final String prenomCarte = new String(cardHolderFirstNames).trim();
		offset+=cardHolderFirstNames.length;

		// The four birth date bytes are turned into a hexadecimal digit string that
		// ConversionTime.intToDate converts to the stored date text.
		int cardHolderBirthDate = Fonctions.bytesToInt(this.fileBuffer, offset, 4);
		String bd = Integer.toHexString(cardHolderBirthDate);
		String dateNaissance = ConversionTime.intToDate(bd);
		offset+=4;

		// The two preferred language bytes are copied but not used.
		final byte[] cardHolderPreferredLanguage = new byte[2];
		for(int i = 0;i<cardHolderPreferredLanguage.length;i++)
			cardHolderPreferredLanguage[i]= this.fileBuffer[offset+i];
		this.conducteur = new Conducteur();

		// loadByCard with flag 0 looks for the active driver with this card; when none exists the
		// card fields are put on an unsaved Conducteur and 14 is returned, leaving the database
		// write to addDriver.
		if(!this.conducteur.loadByCard(numeroCarte, cardIssuingMemberState, 0)){
			this.conducteur.setNom(nomCarte);
			this.conducteur.setPrenom(prenomCarte);
			this.conducteur.setNumeroCarte(numeroCarte);
			this.conducteur.setMemberState(cardIssuingMemberState);
			this.conducteur.setReplacement(this.replacement);
			this.conducteur.setRenewal(this.renewal);

			this.conducteur.setDateDebutValiditeCarte(debutValidite);
			this.conducteur.setDateFinValiditeCarte(finValidite);
			this.conducteur.setDateNaissance(dateNaissance);
			if(this.licenseNumber!=null)
				this.conducteur.setNumeroPermis(this.licenseNumber);
			TimsLogger.debug("#DCS.readIdentification# New card driver detected");
			return 14;
		}
		// A driver who already has an exit date triggers a confirmation in interactive mode;
		// answering Cancel returns 12.
		if(Transport.apiMode==0
				&& this.conducteur.getDateSortie()!=null && !"".equals(this.conducteur.getDateSortie())){
			try{
				final String amessage =
					LanguageTranslator.getString("card.activityAfterEndDate", ConversionTime.dateFromBDDToFrance(this.conducteur.getDateSortie(), false, false));
				final String atitle = LanguageTranslator.getString("message.confirm");
				final ConfirmMessage t = new ConfirmMessage(amessage, atitle);
				SwingUtilities.invokeAndWait(t);
				TimsLogger.error("response"+t.getResponse());
				// Only an explicit Cancel aborts; OK or closing the dialog lets the read continue.
				if(t.getResponse()==JOptionPane.CANCEL_OPTION)
					return 12;
			}catch (final InvocationTargetException ex){
				TimsLogger.warn("#DriverCardProcessing.run# InvocationTargetException on invokeAndWait ");
				ex.printStackTrace();
			}catch (final InterruptedException ex){
				TimsLogger.warn("#DriverCardProcessing.run# InterruptedException on invokeAndWait ");
				ex.printStackTrace();
			}
		}
		// Indices differ from the stored ones: e.g. stored renewal 1 against card renewal 0, or
		// equal renewal with stored replacement 1 against card replacement 0, both return 19 as an
		// older card.
		if(this.conducteur.getRenewal()!=this.renewal || this.conducteur.getReplacement()!=this.replacement){
			if(this.conducteur.getRenewal() > this.renewal || (this.conducteur.getRenewal() == this.renewal && this.conducteur.getReplacement() > this.replacement)){
				TimsLogger.warn("#DCP.readIdentification# Erreur d'indice de renouvellement/remplacement  de carte (carte plus ancienne)");
				return 19;
			}
			// Same renewal with a higher replacement: a replacement card. The user confirms in
			// interactive mode, and a driver error of kind 2 is inserted for the gap from the last
			// download to the new card's validity start.
			if(this.conducteur.getRenewal() == this.renewal){
				if(Transport.apiMode==0 && MessageSystemManager.showConfirm(
						MainFrameTransport.getInstance(),
						LanguageTranslator.getString("card.replacement.new",
								ConversionTime.dateFromBDDToFrance(this.conducteur.getDernierTelechargement()),
								ConversionTime.dateFromBDDToFrance(debutValidite)),
								LanguageTranslator.getString("card.reading"))!=JOptionPane.OK_OPTION) return 12;
				else if(Transport.apiMode!=0)
					MessageSystemManager.warning(MainFrameTransport.getInstance(),
							LanguageTranslator.getString("card.replacement.new",
									ConversionTime.dateFromBDDToFrance(this.conducteur.getDernierTelechargement()),
									ConversionTime.dateFromBDDToFrance(debutValidite)),
									LanguageTranslator.getString("card.reading.title", this.conducteur.getNom()));
				final Date begin = ConversionTime.stringToDateDb(this.conducteur.getDernierTelechargement());
				final Date end = ConversionTime.stringToDateDb(debutValidite);

				final DriverError de = new DriverError(0, this.conducteur.getCleConducteur(), begin, end, 2,
						"La carte a été remplacée, les trous d'activités doivent être complétés");
				de.insert();
			}else{
				// A higher renewal: a renewed card. If the stored card's expiry is after the last
				// download, the old card still holds unread days, so an error of kind 1 is
				// inserted and 18 returned.
				final Date lastDl = ConversionTime.stringToDateDb(this.conducteur.getDernierTelechargement());
				final Date expiration = ConversionTime.stringToDateDb(this.conducteur.getDateFinValiditeCarte());
				if(expiration.after(lastDl)){
					TimsLogger.warn("#DCP.readIdentification# carte expirée, il faut lire l'ancienne avant");
					final DriverError de = new DriverError(0, this.conducteur.getCleConducteur(), expiration, null, 1,
					"La carte arrivée à expiration doit être lue avant de lire la nouvelle");
					de.insert();
					return 18;
				}

				// On marque comme traitée l'éventuelle erreur carte expirée face à la nouvelle carte
				DriverError.setProcessed(this.conducteur.getCleConducteur(), expiration, null, 1);
			}
			// The stored driver takes the new card number, indices and dates, keeping the member
			// state already stored.
			this.conducteur.updateCard(numeroCarte, this.conducteur.getMemberState(), this.replacement, this.renewal, 0, dateNaissance, debutValidite, finValidite);
		}

		// The stored licence number is updated only when the card carries one and it differs.
		if(this.licenseNumber!=null && !this.licenseNumber.equals(this.conducteur.getNumeroPermis()))
			this.conducteur.updateLicense(this.licenseNumber);

		// Days from now until the card expiry; 90 or fewer, including an already passed expiry,
		// shows a renewal warning in interactive mode.
		final int dayBeforeExpiry = ConversionTime.getDaysBetween(new Date(), ConversionTime.stringToDate(finValidite, "yyyy-MM-dd"));

		if(dayBeforeExpiry<=90 && Transport.apiMode==0){
			TimsLogger.debug("Attention fin de validité à moins de 3 mois, lancer le renouvellement");
			MessageSystemManager.warning(MainFrameTransport.getInstance(), LanguageTranslator.getString("card.upcomingRenewal"),
					LanguageTranslator.getString("card.reading.title", this.conducteur.getNom()));
		}
		Transport.ps.endOperation(PerformanceScanner.READING, "identification");
		// 13 means the driver is known and up to date; run treats it as the normal path.
		return 13;
	}

	/**
	 * Recherche les fautes dans la carte.
	 *
	 * @return
	 * 6  if there is no fault data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readFaults() {
		// Appends fault records to eventFault, the list readEvents also fills, so run's order puts
		// events first and faults after them.
		Transport.ps.startOperation();
		if(this.eventFault == null)
			this.eventFault = new Vector<CardEventsFaults>();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 328448);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readFaults####### at "+Integer.toHexString(offset));
		// A missing fault block returns 6, which run treats as an error for this card.
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "faults (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readFaults# Can't find faults");
			return 6;
		}

		final int pos = offset+5;
		try{
			int i = pos;

			// Records are read until a type byte of 0; each one is 24 bytes: type 1, start 4, end
			// 4, two skipped bytes, registration 13.
			while(Fonctions.bytesToInt(this.fileBuffer, i, 1) != 0 && i < this.fileBuffer.length){
				final int type = Fonctions.bytesToInt(this.fileBuffer, i, 1);

				i++;
				final Date dateDebut = new Date(Fonctions.bytesToInt(this.fileBuffer, i, 4)*1000L);
				i+=4;
				final Date dateFin = new Date(Fonctions.bytesToInt(this.fileBuffer, i, 4)*1000L);
				i+=4;
				// Two bytes between the end time and the registration are stepped over.
				i+=1;
				i+=1;
				final byte[] immatriculation = new byte[13];

				for(int j = 0; j<immatriculation.length; j++)
					immatriculation[j] = this.fileBuffer[i+j];
				i+=immatriculation.length;
				if(Transport.apiMode==0)
					TimsLogger.debug(type+" "+new String(immatriculation).trim() +" "+dateDebut+" "+dateFin);
				// The card number is left empty when no driver was identified, as in getApercu and
				// getDays.
				this.eventFault.add(
						new CardEventsFaults(type, (this.conducteur != null)? this.conducteur.getNumeroCarte() : "", new String(immatriculation).trim(), dateDebut, dateFin));
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readFaults");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "faults (error)");
			return 3;
		}
		if(Transport.apiMode==0)
			TimsLogger.debug("#DCS.readFaults# "+this.eventFault.size()+" events and faults");
		Transport.ps.endOperation(PerformanceScanner.READING, "faults");
		return 2;
	}



	/**
	 * Recherche les événements dans la carte.
	 *
	 * @return
	 * 6  if there is no event data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readEvents() {
		// Reads event records into eventFault with the same 24-byte layout as faults; readActivity
		// later searches these events for type 3 near a day with backward times.
		Transport.ps.startOperation();

		if(this.eventFault == null)
			this.eventFault = new Vector<CardEventsFaults>();

		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 328192);
		if(Transport.apiMode==0 && Transport.debug>=1)
			TimsLogger.debug("#######readEvents####### at "+Integer.toHexString(offset));
		// A missing event block returns 6 and is logged as a warning.
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "events (no data)");
			TimsLogger.warn("#readEvents# Can't find events");
			return 6;
		}

		int i = offset+5;
		try{

			while(Fonctions.bytesToInt(this.fileBuffer, i, 1) != 0 && i < this.fileBuffer.length){
				final int type = Fonctions.bytesToInt(this.fileBuffer, i, 1);
				i++;
				final Date dateDebut = new Date(Fonctions.bytesToInt(this.fileBuffer, i, 4)*1000L);
				i+=4;
				final Date dateFin = new Date(Fonctions.bytesToInt(this.fileBuffer, i, 4)*1000L);
				// Six bytes: the four end time bytes plus the two skipped bytes before the
				// registration.
				i+=6;

				int j = 0;
				final byte[] immatriculation = new byte[13];
				while(j<immatriculation.length){
					immatriculation[j] = this.fileBuffer[i+j];
					j++;
				}
				i+=immatriculation.length;
				if(Transport.apiMode==0)
					TimsLogger.debug(type+" "+new String(immatriculation).trim()+" "+dateDebut+" "+dateFin);
				this.eventFault.add(
						new CardEventsFaults(type, (this.conducteur != null)? this.conducteur.getNumeroCarte() : "", new String(immatriculation).trim(), dateDebut, dateFin));
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readEvents");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "events (error)");
			return 3;
		}
		if(Transport.apiMode==0)
			TimsLogger.debug("#DCS.readFaults# "+this.eventFault.size()+" events");
		Transport.ps.endOperation(PerformanceScanner.READING, "events");
		return 2;
	}


	/**
	 * Read specific conditions informations.
	 *
	 * @return
	 * 6  if there is no specific condition data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readSpecificConditions() {
		// Reads the fixed number of specific condition slots and keeps those dated after the
		// driver's last saved change.
		Transport.ps.startOperation();
		if(this.specificCondition == null)
			this.specificCondition = new Vector<SpecificCondition>();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 336384);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readSpecificCondition####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "specificCondition (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readSpecificCondition# Can't find specificCondition");
			return 6;
		}

		int pos = offset+5;
		try{
			// The slot count comes from DriverCardProperty, not from the block; each slot is 5
			// bytes, a 4-byte time and a 1-byte type.
			for(int count = 0; count<DriverCardProperty.specificConditionCount; count++){
				// A zero timestamp marks an empty slot, which is skipped as a whole 5-byte slot.
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 4) == 0){
					pos+=5;
					continue;
				}
				final Date date = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				final int type = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				// The stored last change is parsed with yyyy-MM-dd; when it does not parse (no
				// previous read) every condition is kept, otherwise only those strictly after it.
				if(ConversionTime.stringToDate(this.conducteur.getDernierChangement(), "yyyy-MM-dd")==null
						|| date.after(ConversionTime.stringToDate(this.conducteur.getDernierChangement(), "yyyy-MM-dd")))
					this.specificCondition.add(
							new SpecificCondition(0, this.conducteur.getCleConducteur(), date, type));
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readSpecificCondition");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "specificCondition (error)");
			return 3;
		}
		if(Transport.apiMode==0)
			TimsLogger.debug("#DCS.readSpecificCondition# "+this.specificCondition.size()+" specificCondition");
		Transport.ps.endOperation(PerformanceScanner.READING, "specificCondition");
		return 2;
	}

	/**
	 * Read GNSS informations.
	 *
	 * @return
	 * 6  if there is no GNSS data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readGNSSPlaces() {
		// On a first generation card there is no GNSS block, and 2 lets run continue; no timing is
		// started in that case.
		if(!this.hasDFG2){
			TimsLogger.debug("#DCP.readGNSSPlaces# Can't read GNSS on first generation card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 336898);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readGNSSPlaces####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "GNSSPlaces (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readGNSSPlaces# Can't find GNSSPlaces");
			return 6;
		}

		// Three bytes after the offset a 2-byte length follows; the data ends at length plus the
		// position after those two bytes, e.g. length 100 read at position p gives an end of
		// p+102.
		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			// Two further bytes after the length are stepped over before the records.
			pos+=2;

			while(pos<offsetEnd){
				// A first byte of 0 marks an empty record, skipped by the GNSS record size from
				// DriverCardProperty.
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					pos+=DriverCardProperty.sizeOfGNSSG2;
					continue;
				}
				// Four bytes are stepped over, then addGNSSPlace reads 14 bytes: the 11-byte GNSS
				// block and a 3-byte odometer, which is why the position then moves by 11+3.
				pos+=4;
				addGNSSPlace(this.fileBuffer, pos, GNSSPlace.POINT_TYPE.CONTINUOUS_DRIVING, true, false);
				pos+=11+3;
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readGNSSPlaces");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readGNSSPlaces (error)");
			return 3;
		}
		TimsLogger.debug("#DCP.readGNSSPlaces# "+this.gnssPlaces.size()+" GNSS Places readed");
		Transport.ps.endOperation(PerformanceScanner.READING, "readGNSSPlaces");
		return 2;
	}


	/**
	 * Read PlacesAuthentication (G2V2).
	 *
	 * @return
	 * 6  if there is no places authentication data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readPlacesAuthentication() {
		// Reads place authentication records, a 4-byte time and a 1-byte status each; these lists
		// carry the driver id from getId rather than the key used elsewhere.
		if(!this.hasDFG2V2){
			TimsLogger.debug("#DCP.readPlacesAuthentication# Can't read places authentication on not a G2V2 card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 337410);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readPlacesAuthentication####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "readPlacesAuthentication (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readPlacesAuthentication# Can't find EF");
			return 6;
		}

		// Same header as the other variable-length blocks: 2-byte length at offset+3, end computed
		// from it, then two more bytes before the first record.
		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			pos+=2;
			while(pos<offsetEnd){
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					pos+=DriverCardProperty.sizeOfPlacesAuthenticationData;
					continue;
				}
				final Date timestamp = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				final int authenticationStatus = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				this.placeAuthentications.add(new PlaceAuthentication(0, this.conducteur.getId(), timestamp, authenticationStatus));
				TimsLogger.debug("#DCP.readPlacesAuthentication# at "+
						ConversionTime.dateToString(timestamp, "dd/MM/yyyy HH:mm:ss")+" => authenticationStatus="+authenticationStatus);
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readPlacesAuthentication");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readPlacesAuthentication (error)");
			return 3;
		}
		TimsLogger.debug("#DCP.readPlacesAuthentication# "+this.placeAuthentications.size()+" Place authentication readed");
		Transport.ps.endOperation(PerformanceScanner.READING, "readPlacesAuthentication");
		return 2;
	}


	/**
	 * Read GNSSAuthentication (G2V2).
	 *
	 * @return
	 * 6  if there is no GNSS authentication data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readGNSSAuthentication() {
		// Reads GNSS authentication records with the same 5-byte layout and header handling as the
		// place authentications.
		if(!this.hasDFG2V2){
			TimsLogger.debug("#DCP.readGNSSAuthentication# Can't read GNSS authentication on not a G2V2 card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 337666);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readGNSSAuthentication####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "readGNSSAuthentication (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readGNSSAuthentication# Can't find EF");
			return 6;
		}

		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			pos+=2;
			while(pos<offsetEnd){
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					pos+=DriverCardProperty.sizeOfGNSSAuthenticationData;
					continue;
				}
				final Date timestamp = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				final int authenticationStatus = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				this.gnssAuthentications.add(new GNSSAuthentication(0, this.conducteur.getId(), timestamp, authenticationStatus));
				TimsLogger.debug("#DCP.readGNSSAuthentication# at "+
						ConversionTime.dateToString(timestamp, "dd/MM/yyyy HH:mm:ss")+" => authenticationStatus="+authenticationStatus);
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readGNSSAuthentication");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readGNSSAuthentication (error)");
			return 3;
		}
		TimsLogger.debug("#DCP.readGNSSAuthentication# "+this.gnssAuthentications.size()+" GNSS authentications readed");
		Transport.ps.endOperation(PerformanceScanner.READING, "readGNSSAuthentication");
		return 2;
	}



	/**
	 * Read Bordercrossing (G2V2).
	 *
	 * @return
	 * 6  if there is no border crossing data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readBorderCrossing() {
		// Reads border crossings and also adds each crossing as a GNSS point; a record is 17
		// bytes: two 1-byte country codes, a 12-byte GNSS block with status, and a 3-byte
		// odometer.
		if(!this.hasDFG2V2){
			TimsLogger.debug("#DCP.readBorderCrossing# Can't read bordercrossing on not a G2V2 card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 337922);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readBorderCrossing####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "readBorderCrossing (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readBorderCrossing# Can't find EF");
			return 6;
		}

		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			pos+=2;
			while(pos<offsetEnd){
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					pos+=DriverCardProperty.sizeOfBorderCrossingData;
					continue;
				}
				final int countryLeft = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				final int countryEntered = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				final Date timestamp = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				final int gnssAccuracy = Fonctions.bytesToInt(this.fileBuffer, pos+4, 1);
				// Bytes 5 through 10 after the timestamp hold the coordinates, kept as a
				// hexadecimal string; the status byte follows at 11.
				final String hexCoordinate = Fonctions.parseHexAscii(this.fileBuffer, pos+5, pos+10);
				final int authenticationStatus = Fonctions.bytesToInt(this.fileBuffer, pos+11, 1);
				pos+=12;
				final int odometerValue = Fonctions.bytesToInt(this.fileBuffer, pos, 3);
				pos+=3;
				this.borderCrossings.add(new BorderCrossing(0, this.conducteur.getId(), countryLeft, countryEntered, timestamp, gnssAccuracy, hexCoordinate, authenticationStatus, odometerValue));
				// After the odometer the position is 15 bytes past the GNSS block start; e.g. a
				// record at p has its timestamp at p+2 and ends at p+17, and p+17-15 gives p+2.
				addGNSSPlace(this.fileBuffer, pos-11-4, GNSSPlace.POINT_TYPE.BORDER_CROSSING, true, true);
				TimsLogger.debug("#DCP.readBorderCrossing# at "+
						ConversionTime.dateToString(timestamp, "dd/MM/yyyy HH:mm:ss")+" => country : "+countryLeft+" -> "+countryEntered+" ("+authenticationStatus+")");
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readBorderCrossing");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readBorderCrossing (error)");
			return 3;
		}
		TimsLogger.debug("#DCP.readBorderCrossing# "+this.borderCrossings.size()+" borderCrossings readed");
		Transport.ps.endOperation(PerformanceScanner.READING, "readBorderCrossing");
		return 2;
	}


	/**
	 * Read LoadUnloadOperations (G2V2).
	 *
	 * @return
	 * 6  if there is no load/unload data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readLoadUnload() {
		// Reads load and unload operations; a record is 20 bytes: time 4, operation type 1, then a
		// GNSS block of time 4, accuracy 1, coordinates 6, status 1 and odometer 3.
		if(!this.hasDFG2V2){
			TimsLogger.debug("#DCP.readLoadUnload# Can't read load unload on not a G2V2 card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 338178);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readLoadUnload####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "readLoadUnload (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readLoadUnload# Can't find EF");
			return 6;
		}

		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			pos+=2;
			while(pos<offsetEnd){
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					pos+=DriverCardProperty.sizeOfLoadUnloadOperationData;
					continue;
				}
				final Date timestamp = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				final int operationType = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				// The second time belongs to the GNSS block; the LoadUnload row keeps the first
				// time and the GNSS point gets this one through addGNSSPlace.
				final Date timestamp2 = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				final int gnssAccuracy = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				final String hexCoordinate = Fonctions.parseHexAscii(this.fileBuffer, pos, pos+5);
				pos+=6;
				final int authenticationStatus = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				final int odometerValue = Fonctions.bytesToInt(this.fileBuffer, pos, 3);
				pos+=3;
				this.loadUnloads.add(new LoadUnload(0, this.conducteur.getId(), timestamp, operationType, gnssAccuracy, hexCoordinate, authenticationStatus, odometerValue));
				// pos-15 points back to the second time: a record at p has it at p+5 and ends at
				// p+20.
				addGNSSPlace(this.fileBuffer, pos-15, GNSSPlace.POINT_TYPE.LOAD_UNLOAD, true, true);
				TimsLogger.debug("#DCP.readLoadUnload# at "+
						ConversionTime.dateToString(timestamp, "dd/MM/yyyy HH:mm:ss")+" => operationType="+operationType+", km="+odometerValue+" (authStatus="+authenticationStatus+")");
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readLoadUnload");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readLoadUnload (error)");
			return 3;
		}
		TimsLogger.debug("#DCP.readLoadUnload# "+this.loadUnloads.size()+" loadUnloads readed");
		Transport.ps.endOperation(PerformanceScanner.READING, "readLoadUnload");
		return 2;
	}


	/**
	 * Read LoadTypeEntries (G2V2).
	 *
	 * @return
	 * 6  if there is no load type entry data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readLoadEntriesType() {
		// Reads load type entries, a 4-byte time and a 1-byte load type each, keyed with the
		// driver key.
		if(!this.hasDFG2V2){
			TimsLogger.debug("#DCP.readLoadEntriesType# Can't read entrytype on not a G2V2 card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 339970);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readLoadEntriesType####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "readLoadEntriesType (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readLoadEntriesType# Can't find EF");
			return 6;
		}

		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			pos+=2;
			while(pos<offsetEnd){
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					pos+=DriverCardProperty.sizeOfLoadTypeEntryData;
					continue;
				}
				final Date timestamp = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				final int loadTypeEntered = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				this.entriesType.add(new EntryType(0, this.conducteur.getCleConducteur(), timestamp, loadTypeEntered));
				TimsLogger.debug("#DCP.readLoadEntriesType# at "+
						ConversionTime.dateToString(timestamp, "dd/MM/yyyy HH:mm:ss")+" => loadTypeEntered="+loadTypeEntered);
			}
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readLoadEntriesType");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readLoadEntriesType (error)");
			return 3;
		}
		TimsLogger.debug("#DCP.readLoadEntriesType# "+this.entriesType.size()+" entriesType readed");
		Transport.ps.endOperation(PerformanceScanner.READING, "readLoadEntriesType");
		return 2;
	}


	/**
	 * Read VuConfiguration (G2V2).
	 *
	 * @return
	 * 3  if an error occured<br />
	 * 2  otherwise<br />
	 */
	public int readVuConfiguration() {
		// Unlike the other readers a missing configuration block returns 2, so it never stops run;
		// when present only its byte range is computed and logged.
		if(!this.hasDFG2V2){
			TimsLogger.debug("#DCP.readVuConfiguration# Can't read Vu configuration on not a G2V2 card");
			return 2;
		}
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 344066);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readVuConfiguration####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "readVuConfiguration (no data)");
			if(Transport.apiMode==0)
				TimsLogger.debug("#DCP.readVuConfiguration# Can't find EF");
			return 2;
		}

		int pos = offset+3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;

			TimsLogger.debug("#DCP.readVuConfiguration# from "+pos+" to "+offsetEnd);
		}catch (final Exception ex){
			TimsLogger.debug("Exception in readVuConfiguration");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "readVuConfiguration (error)");
			return 3;
		}
		Transport.ps.endOperation(PerformanceScanner.READING, "readVuConfiguration");
		return 2;
	}



	/**
	 * Decodes one GNSS block starting at offset: time 4 bytes, accuracy 1, coordinates 6, then a
	 * status byte at 11 when present and a 3-byte odometer at 12, or at 11 without status.
	 */
	public void addGNSSPlace(final byte[] buffer, final int offset, final GNSSPlace.POINT_TYPE type, final boolean hasOdometer, final boolean hasAuthenticationStatus){
		if(this.gnssPlaces==null)
			this.gnssPlaces = new ArrayList<GNSSPlace>();
		// Block length is 11 bytes plus 3 for an odometer and 1 for a status, so 11, 14 or 15
		// bytes are copied.
		final int length = 11+(hasOdometer?3:0)+(hasAuthenticationStatus?1:0);
		final byte[] gnss = Arrays.copyOfRange(buffer, offset, offset+length);
		TimsLogger.debug("#DCS.GNSSPlace# "+Fonctions.hexify(gnss));
		final Date timestamp = new Date(Fonctions.bytesToInt(gnss, 0, 4)*1000L);
		final int gnssAccuracy = Fonctions.bytesToInt(gnss, 4, 1);
		final String hexCoordinate = Fonctions.parseHexAscii(gnss, 5, 10);
		final int odometerValue = (!hasOdometer?0:Fonctions.bytesToInt(gnss, hasAuthenticationStatus?12:11, 3));

		// latitude and longitude parsing
		final byte[] coordBuf = Fonctions.parseStringToByteArray(hexCoordinate);
		// Latitude is the first 3 coordinate bytes read as a number and padded to at least five
		// digits; e.g. 345 becomes "00345".
		String sexagesimalLatitude = String.valueOf(Fonctions.bytesToInt(coordBuf, 0, 3));
		while(sexagesimalLatitude.length()<5)
			sexagesimalLatitude = "0"+sexagesimalLatitude;
		int sLatLength = sexagesimalLatitude.length();
		// The digits split as degrees (all but the last three), minutes (next two) and one final
		// digit divided by 3600; e.g. 12345 gives 12 + 34/60 + 5/3600, about 12.568.
		final String degreLatitude = sexagesimalLatitude.substring(0, sLatLength-3);
		final String minutLatitude = sexagesimalLatitude.substring(sLatLength-3, sLatLength-1);
		final String secondLatitude = sexagesimalLatitude.substring(sLatLength-1);
		final float decimalLatitude = Float.parseFloat(degreLatitude)+(Float.parseFloat(minutLatitude)/60)+(Float.parseFloat(secondLatitude)/3600);

		// Longitude uses the next 3 bytes with the same split.
		String sexagesimalLongitude = String.valueOf(Fonctions.bytesToInt(coordBuf, 3, 3));
		while(sexagesimalLongitude.length()<5)
			sexagesimalLongitude = "0"+sexagesimalLongitude;
		int slLength = sexagesimalLongitude.length();
		final String degreLongitude = sexagesimalLongitude.substring(0, slLength-3);
		final String minutLongitude = sexagesimalLongitude.substring(slLength-3, slLength-1);
		final String secondLongitude = sexagesimalLongitude.substring(slLength-1);
		final float decimalLongitude = Float.parseFloat(degreLongitude)+(Float.parseFloat(minutLongitude)/60)+(Float.parseFloat(secondLongitude)/3600);

		// Needs vehicleUsed already read; 0 is used when no vehicle use covers the point's time.
		final int vehicleId = this.findVehicle(timestamp);
		// The constructor takes longitude before latitude; the point is added to gnssPlaces, which
		// saveInfos filters with shouldAdd.
		this.gnssPlaces.add(new GNSSPlace(0, this.conducteur.getCleConducteur(), vehicleId, timestamp, type, gnssAccuracy, decimalLongitude, decimalLatitude, 0, odometerValue));

		TimsLogger.debug(" => add "+type.getValue()+" at "+timestamp+" => "+hexCoordinate+" (coord"+sexagesimalLongitude+" ("+decimalLongitude+") , "+sexagesimalLatitude+" ("+decimalLatitude+") / acc "+gnssAccuracy+" / km "+odometerValue+")");
	}


	/**
	 * Scans vehicle uses in list order and stops at the first one starting after the timestamp, so
	 * it relies on uses being ordered by start; both bounds are inclusive.
	 */
	private int findVehicle(final Date timestamp) {
		if(this.vehicleUsed==null || this.vehicleUsed.size()==0) return 0;
		for(final VehicleUsed tmp : this.vehicleUsed){
			// check if before begin or begin event
			if(tmp.getDateDebut().compareTo(timestamp)>0) break;
			// check if begin before and end after
			if(tmp.getDateDebut().compareTo(timestamp)<=0 && tmp.getDateFin().compareTo(timestamp)>=0){
				TimsLogger.debug("#DCS.FindVehicle# found vehicle for "+ConversionTime.dateToString(timestamp, "dd/MM/yy HH:mm:ss")+" => "+tmp.getImmatriculation()+" ("+tmp.getCleVehicule()+")");
				return tmp.getCleVehicule();
			}
		}
		return 0;
	}


	/**
	 * Reads the licence block: a 36-byte issuing authority, a 1-byte type and a 16-byte number;
	 * only the trimmed number is kept.
	 */
	public int readDrivingLicense(){
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 336128);
		Transport.ps.startOperation();
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readDrivingLicense####### at "+offset);
		// Without the block licenseNumber stays null and the driver's licence is left unchanged;
		// run ignores the return code.
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "driving license (no data)");
			TimsLogger.warn("#readDrivingLicense# Can't find drivingLicenseInfos");
			return 6;
		}
		int pos = offset;
		pos+=5;
		final byte[] issuingAuhtority = new byte[36];
		for(int i = 0 ; i<issuingAuhtority.length ; i++)
			issuingAuhtority[i] = this.fileBuffer[pos+i];
		pos+=issuingAuhtority.length;
		final int type = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
		pos++;
		final byte[] number = new byte[16];
		for(int i = 0 ; i<number.length ; i++)
			number[i] = this.fileBuffer[pos+i];
		pos+=number.length;
		this.licenseNumber = new String(number).trim();

		TimsLogger.debug("#DCS.readDrivingLicense# info : " +new String(issuingAuhtority).trim()+" "+type+" "+this.licenseNumber);
		Transport.ps.endOperation(PerformanceScanner.READING, "drivingLicense");
		return 2;
	}



	/**
	 * Lecture des véhicules utilisés par le chauffeur en mémoire.
	 *
	 * @return
	 * 6  if there is no vehicles data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readVehiclesUsed(){
		// Replaces vehicleUsed on each call and fills it with the uses accepted from the card,
		// also tracking maxIo and the registrations unknown in the vehicle table.
		Transport.ps.startOperation();
		this.vehicleUsed = new Vector<VehicleUsed>();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 328960);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readVehiclesUsed####### at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "vehicle (no data)");
			TimsLogger.warn("#readVehiclesUsed# Can't find vehicleUsed");
			return 6;
		}

		int pos = offset;
		pos+=3;
		try{
			// The full vehicle list is loaded once and searched by registration for each record.
			final Vector<Vehicule> allVehicule = Vehicule.loadList(0);
			// Same length header as the other variable-length blocks, followed by two bytes
			// stepped over.
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;

			pos+=2;
			final DateFormat dateFormatBddHeure = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormatBddHeure.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

			// Each record is 31 bytes: start and end odometer 3 each, insertion and withdrawal
			// times 4 each, two skipped bytes, 13-byte registration and 2-byte counter.
			while(pos<offsetEnd){
				Vehicule tmpV = new Vehicule();
				final VehicleUsed tmp = new VehicleUsed();
				tmp.setSource(VehicleUsed.CARTE);
				tmp.setCleConducteur(this.conducteur.getCleConducteur());
				tmp.setNom(this.conducteur.getNom());
				tmp.setPrenom(this.conducteur.getPrenom());
				tmp.setNumeroCarte(this.conducteur.getNumeroCarte());
				final int kmDebut = Fonctions.bytesToInt(this.fileBuffer, pos, 3);
				tmp.setKmDebut(kmDebut);
				pos+=3;
				final int kmFin = Fonctions.bytesToInt(this.fileBuffer, pos, 3);
				tmp.setKmFin(kmFin);
				tmp.setKmEffectue(kmFin-kmDebut);
				pos+=3;
				final Date insert = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				tmp.setDateDebut(insert);
				pos+=4;
				final Date withdraw = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				tmp.setDateFin(withdraw);
				pos+=4;
				pos++;
				pos++;
				final byte[] immatriculation = new byte[13];

				for(int j = 0; j<immatriculation.length; j++)
					immatriculation[j] = this.fileBuffer[pos+j];

				String sImmatriculation = new String(immatriculation).trim();
				// Question marks and spaces are removed, so "AB 12?CD" becomes "AB12CD" before
				// matching registrations.
				sImmatriculation = sImmatriculation.replace("?", "").replace(" ", "");
				tmp.setImmatriculation(sImmatriculation);
				pos+=immatriculation.length;
				final int ioCounter = Fonctions.bytesToInt(this.fileBuffer, pos, 2);
				pos+=2;
				// On conserve l'indice le plus grand pour comparer avec le champ conducteur.indice_lecteur
				if(this.maxIo < ioCounter)
					this.maxIo = ioCounter;
				// A record is discarded when both odometers are 0, a time fails checkDay, or an
				// odometer exceeds seven digits; discarded records still count for maxIo.
				if(((kmDebut == 0 && kmFin == 0) || !this.checkDay(insert) || !this.checkDay(withdraw)) || kmFin > 9999999 || kmDebut > 9999999){
					if(Transport.apiMode==0){
						TimsLogger.debug("#DCP.readVehiclesUsed# Erreur de prise véhicule");
						tmp.print();
					}
				}else{
					// Records with a counter below the one stored on the driver belong to earlier
					// reads and are skipped.
					if(this.conducteur.getIoCounter() > ioCounter){
						TimsLogger.debug("on saute l'utilisation");
					}else{
						if(!sImmatriculation.equals(null))
							tmpV=this.getVehicule(allVehicule,sImmatriculation);
						if(tmpV!=null)
							tmp.setCleVehicule(tmpV.getCleVehicule());
						else{
							TimsLogger.debug("#DCS.readVehiclesUsed# unknow vehicle in database ("+sImmatriculation+") on "+insert+" ("+withdraw+")");
							// On mémorise l'immatriculation inconnue
							if(!sImmatriculation.equals("") && !this.unknownImmatriculation.contains(sImmatriculation))
								this.unknownImmatriculation.add(sImmatriculation);
						}
						// Les prises déjà enregistrées pour ce même indice seront supprimées par saveInfos
						if(this.conducteur.getIoCounter()==ioCounter){
							// Loads the already saved uses of this vehicle from this record's
							// start; the field keeps the result of the last record with an equal
							// counter.
							this.lastVehiclesUsed =
								VehicleUsed.loadListDriver(
										this.conducteur.getCleConducteur(),
										tmp.getCleVehicule(),
										tmp.getDateDebut(),
										null);

						}
						// Only accepted records are kept; findVehicle and saveInfos work on this
						// list.
						this.vehicleUsed.add(tmp);
					}
				}
			}
		}catch (final Exception ex){
			TimsLogger.warn("Exception in readVehicles");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "vehicle (error)");
			return 3;
		}
		Transport.ps.endOperation(PerformanceScanner.READING, "vehicle");
		return 2;
	}

	/**
	 * Returns the first vehicle whose registration matches exactly, or null, in which case the use
	 * keeps its default vehicle key.
	 */
	private Vehicule getVehicule(final Vector<Vehicule> tmp, final String sImmatriculation){
		Vehicule toReturn=null;
		for(int x=0; x<tmp.size();x++)
			if(sImmatriculation.equals(tmp.get(x).getRegistrationNumber())){
				toReturn=tmp.get(x);
				break;
			}
		return toReturn;
	}


	/**
	 * Lecture des lieux journaliers en mémoire.
	 *
	 * @return
	 * 6  if there is no places data<br />
	 * 3  if an error occured<br />
	 * 2  if data readed<br />
	 */
	public int readPlaces(){
		// Starts a new place list and reads the first generation place block.
		this.places = new Vector<Place>();
		int toReturn = this.readPlaces(1);
		if(this.hasDFG2){
		}
		return toReturn;
	}


	/**
	 * Version 1 and 2 use different block identifiers; version 2 records become GNSS points only,
	 * version 1 records become Place rows.
	 */
	public int readPlaces(final int version){
		final int atId = ((version==1)? 329216 : 329218);
		Transport.ps.startOperation();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, atId);
		if(Transport.apiMode==0)
			TimsLogger.debug("#######readPlaces####### (G"+version+") "+Integer.toHexString(atId)+" at "+offset);
		if(offset == -1){
			Transport.ps.endOperation(PerformanceScanner.READING, "places (no data)");
			TimsLogger.warn("#readPlaces# Can't find places");
			return 6;
		}

		int pos = offset;
		int type;
		Date time;
		int pays;
		int km;
		int region;

		pos+=3;
		try{
			final int offsetEnd = Fonctions.bytesToInt(this.fileBuffer, pos, 2)+pos+2;
			pos+=2;
			// After the length, one byte is stepped over in version 1 and two in version 2.
			pos+=((version==2)?2:1);
			while(pos<offsetEnd){
				if(Fonctions.bytesToInt(this.fileBuffer, pos, 1) == 0){
					// A first byte of 0 marks an empty record, skipped by the size for that
					// version.
					pos+=((version==2)?DriverCardProperty.sizeOfPlaceG2:DriverCardProperty.sizeOfPlaceG1);
					continue;
				}
				if(version==2)
					TimsLogger.debug("#DCS.readPlaces# offset = "+pos);

				time = new Date(Fonctions.bytesToInt(this.fileBuffer, pos, 4)*1000L);
				pos+=4;
				type = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				pays = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				region = Fonctions.bytesToInt(this.fileBuffer, pos, 1);
				pos++;
				km = Fonctions.bytesToInt(this.fileBuffer, pos, 3);
				// 16777215 is the largest 3-byte value; it is stored as 0 km.
				if(km==16777215)
					km = 0;
				pos+=3;
				// Version 2 records carry an 11-byte GNSS block without odometer or status, read
				// by addGNSSPlace; a version 1 record is 10 bytes.
				if(version==2){
					TimsLogger.debug("#DCS.readPlaces(2)# add GNSS at "+time);
					this.addGNSSPlace(this.fileBuffer, pos, GNSSPlace.POINT_TYPE.PLACE_DETAIL, false, false);
					pos+=5+1+5;
				}else{
					final Place tmp = new Place(0, conducteur.getCleConducteur(), type, new Date(time.getTime()), km, pays, region);
					if(Transport.debug>=1)
						tmp.affiche();

					// Places at or before the stored last change are dropped, so only new places
					// are saved.
					final Date lastChange = ConversionTime.stringToDateDb(this.conducteur.getDernierChangement());
					if(lastChange==null || tmp.getDateTime().after(lastChange))
						this.places.add(tmp);
				}
			}
		}catch (final Exception ex){
			TimsLogger.warn("Exception in readPlaces");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "places (error)");
			return 3;
		}
		Transport.ps.endOperation(PerformanceScanner.READING, "places");
		return 2;
	}

	/**
	 * Lecture des activités du conducteur en mémoire.
	 *
	 * @return
	 * 6  if there is no activity data<br />
	 * 3  if an error occured (or nothing found)<br />
	 * 2  if data readed<br />
	 * 11 if two errors in a row
	 */
	public int readActivity(){
		// Reads activities from the first generation block.
		return this.readActivity(1);
	}

	/**
	 * Lecture des activités du conducteur en mémoire.
	 * @param version : 1=gen1 2=gen2
	 * @return
	 * 6 if there is no activity data<br />
	 * 3 if an error occured (or nothing found)<br />
	 * 2 if data readed<br />
	 * 11 if two errors in a row
	 */
	public int readActivity(final int version){
		// Walks the circular day records of the activity block, turning each day's 2-byte changes
		// into ChangementActivite entries appended to activityChangeInfo, with local time offsets
		// and clock change days handled along the way.
		Transport.ps.startOperation();
		final int atId = ((version==2)? 328706 : 328704);
		try{
			final Calendar cal = new GregorianCalendar();
			// UTC makes each record's seconds map to the date the card gives, before the local
			// offset is added to the minutes.
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			// RECUPERATION DES CHANGEMENT D'ACTIVITE
			int dateInt;

			// kmJour and errors are recreated here, while activityChangeInfo is not cleared, so
			// entries from an earlier call remain.
			this.kmJour = new Hashtable<Date, Integer>();
			String toAdd;
			this.errors = new Vector<String>();

			boolean reportAjoute, dernierJour = false;
			int offsetDebutTab, length =  DriverCardProperty.sizeOfDriverActivityData;
			int offset;
			int km, decalageHoraire;
			int y;
			Date dateJour;
			ChangementActivite tmp;

			byte[] tmpbuf2bytes;
			byte[] tmpbufARD;


			offset = this.cardProperty.getOffsetFile(this.fileBuffer, atId);
			if(Transport.apiMode==0)
				TimsLogger.debug("#######readActivity####### read "+Integer.toHexString(atId)+" at "+offset);
			// A missing activity block returns 3, not 6.
			if(offset == -1){
				Transport.ps.endOperation(PerformanceScanner.READING, "activity (no data)");
				TimsLogger.warn("#readActivity# Can't find activities");
				return 3;
			}

			offset += 5;

			// Both pointers are relative to offsetDebutTab, the start of the record area after the
			// five header bytes and the two pointers.
			int activityPointerOldestDayRecord = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
			offset+=2;

			int activityPointerNewestDayRecord = Fonctions.bytesToInt(this.fileBuffer, offset, 2);
			offset+=2;
			TimsLogger.debug(
					"#CDP# offset begin : "+
					Integer.toHexString(offset)+", oldest activity at "+
					Integer.toHexString(offset+activityPointerOldestDayRecord)+", newest activity at "+
					Integer.toHexString(offset+activityPointerNewestDayRecord));

			offsetDebutTab = offset;

			// les enregistrements forment un tampon circulaire à partir de offsetDebutTab
			offset=0;
			// The reduced length is the modulus for every read: with oldest pointer 100 and
			// modulus 1000, offset 5 reads offsetDebutTab+105 and offset 950 wraps to
			// offsetDebutTab+50.
			length-=9;

			// When the oldest and newest pointers are equal only one day is stored; a zero record
			// length there means no activity and returns 6.
			if((offset+activityPointerOldestDayRecord)%length == activityPointerNewestDayRecord){
				offset+=2;
				tmpbuf2bytes = new byte[2];
				tmpbuf2bytes[0] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				tmpbuf2bytes[1] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				final int activityRecordLength = Fonctions.bytesToInt(tmpbuf2bytes, 0, 2);
				// The four bytes consumed to check the length are given back so the loop reads
				// that record from its start.
				offset-=4;
				if(activityRecordLength==0)
					return 6;
				TimsLogger.debug("#CDP# une seule journée");
			}
			boolean emptyDay = false;
			boolean lastIsError = false;
			int emptyDayCount = 0;
			// Each day record has a 12-byte header (two skipped bytes, 2-byte length, 4-byte date,
			// two skipped bytes, 2-byte distance) followed by (length-12)/2 changes; e.g. a length
			// of 20 holds 4 changes.
			while(!dernierJour){
				TimsLogger.debug(
				 "#CDP# BEGIN DAY - offset day 0x"+Integer.toHexString( offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)+
			     " offsetDebutTab : 0x"+Integer.toHexString(offsetDebutTab)+
			     " offset : 0x"+Integer.toHexString(offset)+
			     " activityPointerOldestDayRecord : 0x"+Integer.toHexString(activityPointerOldestDayRecord)+
			     " length : "+length);

				dayCount++;
				reportAjoute = false;
				// Index of the first change this day adds, used by the clock change methods to
				// rework only this day.
				y = this.activityChangeInfo.size();

				// The record starting at the newest pointer is the last; it is still processed,
				// then the loop ends.
				if((offset+activityPointerOldestDayRecord)%length == activityPointerNewestDayRecord){
					dernierJour=true;
				}
				offset+=2;
				tmpbuf2bytes = new byte[2];
				tmpbuf2bytes[0] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				tmpbuf2bytes[1] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				final int activityRecordLength = Fonctions.bytesToInt(tmpbuf2bytes, 0, 2);

				tmpbufARD = new byte[4];
				tmpbufARD[0] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				tmpbufARD[1] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				tmpbufARD[2] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;
				tmpbufARD[3] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
				offset++;


				dateInt = Fonctions.bytesToInt(tmpbufARD, 0, 4);
				TimsLogger.debug(" #CDP# date timestamp "+dateInt);


				cal.setTimeInMillis(dateInt*1000L);
				dateJour = cal.getTime();

				// A zero date with a 16-byte record is an empty day: the remaining 8 bytes are
				// skipped and the next day is accepted even if checkDay rejects it.
				if(dateJour.getTime()==0 && activityRecordLength==16){
					TimsLogger.debug("#CDP.readActivity# emptyDay has been detected");
					offset+= activityRecordLength - 8;
					emptyDay = true;
					emptyDayCount++;
					continue;
				}
				if(this.checkDay(dateJour) || emptyDay){
					emptyDay = false;
					// 60 or 120 minutes added to each UTC time; it also sets the clock change
					// flags for this day.
					decalageHoraire = this.setDecalageHoraire(dateJour);
					offset+=2;
					tmpbuf2bytes[0] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
					offset++;
					tmpbuf2bytes[1] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
					offset++;
					km = Fonctions.bytesToInt(tmpbuf2bytes, 0, 2);
					// The distance is keyed by the day's Date and looked up with the change dates
					// in saveInfos and getDays.
					this.kmJour.put(dateJour, km);

					TimsLogger.debug(" #CDP# "+dateJour+" ("+ ((activityRecordLength-12)/2) +" act) - +"+decalageHoraire);
					int lastUTCTimeActivity = 0;
					for(int i=0; i<((activityRecordLength-12)/2); i++){
						tmpbuf2bytes[0] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
						offset++;
						tmpbuf2bytes[1] = this.fileBuffer[(offsetDebutTab + (offset + activityPointerOldestDayRecord) % length)];
						offset++;
						final ChangementActivite activityChange = DriverCardProperty.getDetailActivite(tmpbuf2bytes, dateJour, "CAP", this.toRead.getName());

						if(Transport.apiMode==0 && Transport.debug>=3)
							TimsLogger.debug(" || "+activityChange.getHeure()+"("+activityChange.getTypeActivite()+") =>");
						// A change earlier than the previous one is an overlap when a type 3 event
						// lies within one day; otherwise the day is listed in errors and the time
						// is forced one minute after the previous, e.g. 590 after 600 becomes 601.
						if(lastUTCTimeActivity > activityChange.getHeure()){
							if(Transport.apiMode==0 && Transport.debug>=1)
								TimsLogger.debug(" ** lastUTCTimeActivity > activityChange.getHeure() ("+lastUTCTimeActivity+" > "+activityChange.getHeure()+") * ("+this.eventFault.size()+" event), ");
							boolean chevauchement = false;
							for(final CardEventsFaults event : this.eventFault){
								if(event.getType() == 3 && Math.abs(ConversionTime.getDaysBetween(event.getDateDebut(), dateJour)) <= 1){
									if(Transport.apiMode==0 && Transport.debug>=1){
										TimsLogger.debug("c'est a priori un chevauchement temporel **");
										TimsLogger.debug(event.getType()+" "+event.getImmatriculationVehicule() +" "+event.getDateDebut()+" "+event.getDateFin());
									}
									chevauchement = true;
								}
							}
							if(!chevauchement){ // si c'est pas un chevauchement
								toAdd = ConversionTime.dateToString(dateJour, "dd/MM/yyyy");
								if(this.conducteur!=null){
									final Date lastDay = ConversionTime.stringToDate(this.conducteur.getDernierChangement(), "yyyy-MM-dd");
									// Only days from the day before the last saved change onward
									// are listed, so days already read before are not reported
									// again.
									if(dateJour.after(ConversionTime.addDay(lastDay, -1)) && !this.errors.contains(toAdd)){
										TimsLogger.info("erreur détectée sur "+toAdd);
										this.errors.add(toAdd);
									}
								}
								activityChange.setHeure(lastUTCTimeActivity+1);
							}
						}

						lastUTCTimeActivity = activityChange.getHeure();

						// When setHeure reports true for the shifted time, a copy of the previous
						// change at 1440 is added once per day so that day ends at midnight.
						if(activityChange.setHeure(activityChange.getHeure()+decalageHoraire) && !reportAjoute){
							tmp = (ChangementActivite) this.activityChangeInfo.get(this.activityChangeInfo.size()-1).clone();
							tmp.setHeure(1440);
							TimsLogger.debug(" & "+tmp.getHeure()+"("+tmp.getTypeActivite()+")");

							this.activityChangeInfo.add(tmp);
							reportAjoute = true;
						}else if(activityChange.getHeure() == decalageHoraire){
							if(this.activityChangeInfo.size()!=0){
								final ChangementActivite lastAct = this.activityChangeInfo.get(this.activityChangeInfo.size()-1);
								final int nbJour = ConversionTime.getDaysBetween(lastAct.getDate(), activityChange.getDate());
								// dans le cas où l'activité reportée à 0h est de même nature que la précédente, on grouppe (et donc on ne les ajoute pas)
								if(nbJour==0){
									if(lastAct.getTypeActivite() == activityChange.getTypeActivite())
										continue;
								}else if(nbJour==1){
									if(lastAct.getTypeActivite() == activityChange.getTypeActivite())
										activityChange.setHeure(activityChange.getHeure()-decalageHoraire);
									else{
										tmp = (ChangementActivite) this.activityChangeInfo.get(this.activityChangeInfo.size()-1).clone();
										tmp.setHeure(1440);
										TimsLogger.debug(" && "+tmp.getHeure()+"("+tmp.getTypeActivite()+")");
										this.activityChangeInfo.add(tmp);
									}
								}else
									if(lastAct.getTypeActivite() == activityChange.getTypeActivite())
										activityChange.setHeure(activityChange.getHeure()-decalageHoraire);


							}else{
								activityChange.setHeure(0);
							}
						}
						TimsLogger.verbose(" + "+activityChange.getHeure()+"("+activityChange.getTypeActivite()+")");
						this.activityChangeInfo.add(activityChange);

					}

					// Clock change days are reworked after all their changes are added, starting
					// from index y.
					if(this.jourToEte)
						this.setDecalageToEte(y);
					if(this.jourToHiver)
						this.setDecalageToHiver(y);

					TimsLogger.debug("#CDP# END DAY");
				}else{
					// A second day outside the accepted range ends reading with 11; run may still
					// save what was read.
					if(lastIsError){
						TimsLogger.debug("#CDP.readActivity# "+dateJour+" out of range for the second time in a row");
						return 11;
					}
					// An out-of-range day is skipped by moving past the rest of its record.
					offset+= activityRecordLength - 8;
					TimsLogger.debug("#CDP.readActivity# "+dateJour+" out of range");
					lastIsError=true;
				}
			}

			for(final String error : this.errors)
				TimsLogger.warn("#CDP# error on "+error);

		}
		catch (final Exception ex)
		{
			TimsLogger.warn("Exception in readActivity");
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.READING, "activity (error)");

			return 3;
		}
		// The last change is set to type 7 unless it is 4 or 7, the two types saveInfos also
		// leaves out when choosing firstDay.
		if(this.activityChangeInfo.size()!=0){
			final ChangementActivite change = this.activityChangeInfo.get(activityChangeInfo.size()-1);
			if(change.getTypeActivite()!=7 && change.getTypeActivite()!=4){
				TimsLogger.debug("#CDP# la dernière activité n'est pas du repos, pour éviter tout pb, on la passe en inconnu...");
				change.setTypeActivite(7);
			}
		}
		Transport.ps.endOperation(PerformanceScanner.READING, "activity");
		return 2;
	}


	/**
	 * Accepts dates strictly after the fixed lower bound in the code and strictly before 365 days
	 * from now.
	 */
	private boolean checkDay(final Date day){
		if(day.after(ConversionTime.stringToDate("01/01/2000", "dd/MM/yyyy"))
				&& day.before(ConversionTime.addDay(new Date(), 365)))
			return true;
		return false;
	}


	/**
	 * Gestion du changement horaire entre heure d'été et d'hiver ou l'inverse
	 */
	public int setDecalageHoraire(final Date dateJour)
	{
		// Resets both flags, then returns 120 minutes for days strictly between the two switch
		// dates Fonctions gives for that year, else 60; on a switch date it returns the value of
		// the period before and sets the matching flag.
		this.jourToEte = false;
		this.jourToHiver = false;
		int decalage = 60;
		this.jourHiverToEte = Fonctions.getDateHeureEte(dateJour);
		this.jourEteToHiver = Fonctions.getDateHeureHiver(dateJour);

		if (dateJour.after(this.jourHiverToEte) && dateJour.before(this.jourEteToHiver))
			decalage = 120;
		if (this.jourHiverToEte.equals(dateJour)){ // c'est l'heure d'ete
			decalage = 60;
			this.jourToEte = true;
		}
		else if (this.jourEteToHiver.equals(dateJour)){// c'est l'heure d'hiver

			decalage = 120;
			this.jourToHiver = true;
		}
		return decalage;
	}
	/**
	 * On the winter-to-summer day, finds the first change after 120 minutes, inserts a rest change
	 * at 120 labelled as the time shift and a copy of the previous change at 180, then moves that
	 * change and every later one of the day forward by 60 minutes.
	 */
	public void setDecalageToEte(final int debut)
	{
		TimsLogger.debug("#CDP.setDecalageToEte# avant");
		for(int y=debut; y<this.activityChangeInfo.size(); y++)
			if(Transport.debug>=1)
				this.activityChangeInfo.get(y).affiche();
		TimsLogger.debug("############################");
		boolean decalage = false;
		boolean report = false;
		int x;

		final Date dateEteHH = this.jourHiverToEte;
		ChangementActivite chg;

		for(x=debut; x<this.activityChangeInfo.size(); x++){
			// tmp est le changement courant
			final ChangementActivite tmp = this.activityChangeInfo.get(x);
			if(decalage){
				// After the shift point each change moves by 60 minutes; the first one that passes
				// the day gets a 1440 copy of the previous change inserted before it.
				if(this.activityChangeInfo.get(x).setHeure((this.activityChangeInfo.get(x).getHeure())+60) && !report){
					chg = (ChangementActivite) this.activityChangeInfo.get(x-1).clone();
					chg.setHeure(1440);
					this.activityChangeInfo.add(x, chg);
					report = true;
					x++;
				}
			}else if(tmp.getHeure()>120 ){
				// on duplique activité antérieur
				final ChangementActivite activite = (ChangementActivite) this.activityChangeInfo.get(x-1).clone();
				//ajout du décalage horaire entre les deux activités

				final String sDecalage = "DECALAGE HORAIRE";
				final ChangementActivite activiteDecalage = new ChangementActivite(4, dateEteHH, 120, sDecalage, sDecalage, sDecalage, sDecalage, sDecalage);
				this.activityChangeInfo.add(x, activiteDecalage);
				//mise a 3h00 de la premiere "antérieur" (ceci même si elle commence pus tard)
				x++;
				// Worked case: rest at 0 and driving at 150 become rest at 0, shift rest at 120,
				// rest at 180 and driving at 210.
				activite.setHeure(180);
				this.activityChangeInfo.add(x, activite);
				// On passe la tmp de passage heure effective à heure enregistrée
				decalage = true;
				if(tmp.setHeure(tmp.getHeure()+60) && !report){
					chg = (ChangementActivite) this.activityChangeInfo.get(x-1).clone();
					chg.setHeure(1440);
					this.activityChangeInfo.add(x, chg);
					report = true;
					x++;
				}

			}

		}
		TimsLogger.debug("#CDP.setDecalageToEte# apres");
		for(int y=debut; y<this.activityChangeInfo.size(); y++){
			if(Transport.debug>=1)
				this.activityChangeInfo.get(y).affiche();
		}
		TimsLogger.debug("############################");
	}

	/**
	 * On the summer-to-winter day, waits for the first rest or unknown change lasting more than 60
	 * minutes, then moves every later change back by 60, inserting a 1440 copy where the moved
	 * times cross into the previous day.
	 */
	public void setDecalageToHiver(final int debut)
	{
		TimsLogger.debug("#CDP.setDecalageToHiver# Décalage to HIVER");
		TimsLogger.debug("#CDP.setDecalageToHiver# Before");
		for(int y=debut; y<this.activityChangeInfo.size(); y++){
			if(Transport.debug>=1)
				this.activityChangeInfo.get(y).affiche();
		}
		boolean previousDay = false;
		boolean decalage = false;
		int duree = 0;
		for(int x=debut; x<this.activityChangeInfo.size(); x++){
			final ChangementActivite tmp = this.activityChangeInfo.get(x);
			if(decalage){
				// setHeure's result marks a change that crossed the day boundary; the first such
				// change sets previousDay so a midnight copy is inserted before the next change
				// that did not cross.
				final boolean dayChanged= this.activityChangeInfo.get(x).setHeure((this.activityChangeInfo.get(x).getHeure())-60);
				TimsLogger.debug("#CDP.setDecalageToHiver# "+dayChanged+" "+previousDay);
				if(dayChanged && !previousDay){
					previousDay = true;
					TimsLogger.debug("#CDP.setDecalageToHiver# on change de jour !");
				}else if(previousDay){
					if(!dayChanged){
						TimsLogger.debug("#CDP.setDecalageToHiver# dayChanged&previousDay");
						final ChangementActivite midnight = (ChangementActivite) this.activityChangeInfo.get(x-1).clone();
						midnight.setHeure(1440);
						this.activityChangeInfo.add(x, midnight);
						x++;
						previousDay=false;
					}else if(x==this.activityChangeInfo.size()-1){
						TimsLogger.debug("#CDP.setDecalageToHiver# activityChangeInfo.size()-1");
						final ChangementActivite midnight = (ChangementActivite) this.activityChangeInfo.get(x).clone();
						midnight.setHeure(1440);
						this.activityChangeInfo.add(midnight);
						x++;
						previousDay=false;
					}
				}
			}else{
				// Duration runs to the next change or to 1440 for the last; e.g. rest at 0 with
				// driving at 300 lasts 300, so driving becomes 240.
				final int heureFin = (x<this.activityChangeInfo.size()-1)? this.activityChangeInfo.get(x+1).getHeure() : 1440;
				duree = heureFin - this.activityChangeInfo.get(x).getHeure();
				// On ne décale l'heure que si cette activité de repos ou inconnue dure plus d'une heure
				if((tmp.getTypeActivite()==4 || tmp.getTypeActivite()==7) && duree>60)
					decalage = true;
			}
		}
		TimsLogger.debug("#CDP# After");
		for(int y=debut; y<this.activityChangeInfo.size(); y++){
			if(Transport.debug>=1)
				this.activityChangeInfo.get(y).affiche();
		}
		TimsLogger.debug("#CDP# Décalage to HIVER");
	}


	/**
	 * Makes the card's unknown driver a saved driver and reloads it by card to obtain its key;
	 * returns false when nothing was saved or the driver limit is reached.
	 */
	public boolean addDriver(){
		// In API mode the driver read from the card is inserted without any dialog.
		if(Transport.apiMode==1){
			TimsLogger.debug("#DCS.addDriver# apiMode enabled, force creation");
			this.conducteur.insert();
			return this.conducteur.loadByCard(this.conducteur.getNumeroCarte(), this.conducteur.getMemberState(), 0);
		}
		Conducteur newDriver = new Conducteur();
		// Flag 1 looks for an archived driver with this card; the user may unarchive it, which
		// copies the card fields, clears the exit date and updates it.
		if(newDriver.loadByCard(this.conducteur.getNumeroCarte(), this.conducteur.getMemberState(), 1)){
			final String agencyDes;
			final Agence agency = Agence.find(Agence.getList(), this.conducteur.getCleAgence());
			if(agency==null) agencyDes=LanguageTranslator.getString("generics.unknown");
			else agencyDes = agency.getDescription();
			final SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("card.archiveDriver", agencyDes),
					LanguageTranslator.getString("card.reading.title", this.conducteur.getNom()));
			tmp.run();
			// On crée pas de conducteur, mais désarchive l'existant quitte à le modifier
			if(tmp.option==JOptionPane.YES_OPTION){
				newDriver.setNom(this.conducteur.getNom());
				newDriver.setPrenom(this.conducteur.getPrenom());
				newDriver.setNumeroCarte(this.conducteur.getNumeroCarte());
				newDriver.setMemberState(this.conducteur.getMemberState());
				newDriver.setReplacement(this.conducteur.getReplacement());
				newDriver.setRenewal(this.conducteur.getRenewal());

				newDriver.setDateDebutValiditeCarte(this.conducteur.getDateDebutValiditeCarte());
				newDriver.setDateFinValiditeCarte(this.conducteur.getDateFinValiditeCarte());
				newDriver.setDateNaissance(this.conducteur.getDateNaissance());
				if(this.licenseNumber!=null)
					newDriver.setNumeroPermis(this.licenseNumber);
				newDriver.setDateSortie("");
				newDriver.setArchive(0);
				this.conducteur = newDriver;
				return this.conducteur.update();
			}else // Sinon, on crée un conducteur de base avec les champs lus sur la carte
			{
				// Declining builds a fresh driver from the card fields, which the assign or create
				// dialogs below receive.
				newDriver = new Conducteur();
				newDriver.setNom(this.conducteur.getNom());
				newDriver.setPrenom(this.conducteur.getPrenom());
				newDriver.setNumeroCarte(this.conducteur.getNumeroCarte());
				newDriver.setMemberState(this.conducteur.getMemberState());
				newDriver.setReplacement(this.conducteur.getReplacement());
				newDriver.setRenewal(this.conducteur.getRenewal());

				newDriver.setDateDebutValiditeCarte(this.conducteur.getDateDebutValiditeCarte());
				newDriver.setDateFinValiditeCarte(this.conducteur.getDateFinValiditeCarte());
				newDriver.setDateNaissance(this.conducteur.getDateNaissance());
				if(this.licenseNumber!=null)
					newDriver.setNumeroPermis(this.licenseNumber);
				TimsLogger.debug("#DCS.readIdentification# New card driver detected");
				this.conducteur = newDriver;
			}
		}
		// New drivers are offered only while the driver count is below the licence limit;
		// otherwise an error titled with code "91" is shown.
		if(Conducteur.loadList().size()<LicenceManager.DRIVER_AUTHORIZED){
			String[] choix = new String[3];
			choix[0] = LanguageTranslator.getString("button.quit");
			choix[1] = LanguageTranslator.getString("button.affect");
			choix[2] = LanguageTranslator.getString("button.create");

			// Sans le droit d'ajouter un conducteur, on ne propose pas la création
			if(!ConnexionSettings.getInstance().isAjoutable("CONDUCTEUR")){
				choix = new String[2];
				choix[0] = LanguageTranslator.getString("button.quit");
				choix[1] = LanguageTranslator.getString("button.affect");
			}
			final int choixCreation = JOptionPane.showOptionDialog(
					MainFrameTransport.getInstance(),
					LanguageTranslator.getString("card.unknownDriver", this.conducteur.getNom(), this.conducteur.getPrenom()),
					LanguageTranslator.getString("card.reading.title", this.conducteur.getNom()),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					choix,
					null);
			// Choice 1 assigns the card to an existing driver, 2 opens the creation dialog; quit
			// or closing the dialog returns false.
			switch(choixCreation){
			case 1:
				final AffectationConducteur affectation = new AffectationConducteur(MainFrameTransport.getInstance(), this.conducteur);
				affectation.preSelection();
				affectation.setVisible(true);
				if(affectation.enregistrer)
					return this.conducteur.loadByCard(this.conducteur.getNumeroCarte(), this.conducteur.getMemberState(), 0);else return false;
			case 2:
				final DialogCreationConducteur creation = new DialogCreationConducteur(MainFrameTransport.getInstance(), this.conducteur);
				creation.setVisible(true);
				if(creation.enregistrement)
					return this.conducteur.loadByCard(this.conducteur.getNumeroCarte(), this.conducteur.getMemberState(), 0);else return false;
			default:
				return false;
			}
		}
		JOptionPane.showMessageDialog(
				MainFrameTransport.getInstance(),
				LanguageTranslator.getString("driver.maxExceeded", String.valueOf(LicenceManager.DRIVER_AUTHORIZED)),
				LanguageTranslator.getString("message.numberedError", "91"),
				JOptionPane.ERROR_MESSAGE,
				new ImageIcon(MainFrameTransport.getInstance().getIconImage()));
		return false;
	}


	/** Sauvegarde en BDD des valeurs lues dans la carte.
	 * @return
	 * 1 if the activity has already been read<br />
	 * 4 if an error occured during saving<br />
	 * 10 if an error occured during import phase<br />
	 * 2 if success
	 */
	public int saveInfos(){
		Transport.ps.startOperation();
		Date lastExport=null;
		final int cleConducteur = this.conducteur.getCleConducteur();
		// The stored last change is cut to its first 19 characters, or replaced by the 1970
		// sentinel when empty, so it compares as text with getDernierChangement's same fixed
		// format.
		final String dateTelechargement = (this.conducteur.getDernierChangement()!=null && !this.conducteur.getDernierChangement().equals(""))? this.conducteur.getDernierChangement().substring(0, 19) : "1970-01-01 00:00:00";
		// A stored change equal to or later than the card's last change returns 1 without writing,
		// e.g. a stored time of 14:00:00 against 13:59:00 on the same day.
		if(dateTelechargement.compareTo(this.getDernierChangement())>=0){
			Transport.ps.endOperation(PerformanceScanner.INSERT, "card total");
			return 1;
		}
		// With the export property set to 1, the driver's last export date is loaded to flag days
		// at or before it.
		if(System.getProperty("horoquartz", "0").equals("1"))
			lastExport = BddTransport.getInstance().getLastExport(cleConducteur);

		// Generation des fichiers temporaires
		String day;
		String vehicleUsed;
		String place;
		String spec;
		String gnss;
		String load;
		// A number from 0 to 999 is drawn until no day file uses it; the five other file names
		// reuse it.
		int random = (int)(Math.random()*1000);

		day = Transport.savePath+"jour"+random+".txt";
		while((new File(day)).exists()){
			random = (int)(Math.random()*1000);
			day = Transport.savePath+"jour"+random+".txt";
		}
		vehicleUsed = Transport.savePath+"priseVehicule"+random+".txt";
		place = Transport.savePath+"place"+random+".txt";
		spec = Transport.savePath+"spec"+random+".txt";
		gnss = Transport.savePath+"gnss"+random+".txt";
		load = Transport.savePath+"load"+random+".txt";

		try{
			// The six writers are opened in both database modes; in direct insert mode nothing is
			// written to them.
			final FileWriter fluxDay = new FileWriter(day);
			final FileWriter fluxVehicle = new FileWriter(vehicleUsed);
			final FileWriter fluxPlaces = new FileWriter(place);
			final FileWriter fluxSpecific = new FileWriter(spec);
			final FileWriter fluxGnss = new FileWriter(gnss);
			final FileWriter fluxLoad = new FileWriter(load);
			ActiviteConducteur act;
			Jour detailJour;
			int conduite, travail, dispo, repos, de, inconnu, nuit, km, debut, fin;
			String dateJour;
			final Vector<ActiviteConducteur> tmpJour = new Vector<ActiviteConducteur>();
			int traitementJour = 0, heureFin, duree, y;

			// Starts at the first change on or after the stored last change date, so the day of
			// the last change is processed again.
			int x = this.getBegin();
			if(Transport.apiMode==0){
				this.getProgression().setVisible(true);
				this.getProgression().getBar().setMinimum(0);
				this.getProgression().getBar().setMaximum(this.dayCount);
			}
			for(; x<this.activityChangeInfo.size(); x++){
				if(Transport.apiMode==0){
					this.getProgression().getBar().setValue(traitementJour);
					this.getProgression().getBar().setString(LanguageTranslator.getString("card.analysis", String.valueOf(traitementJour)));
				}
				final ChangementActivite tmp = this.activityChangeInfo.get(x);
				// A change ends at the next change of the same date or at 1440; e.g. 480 followed
				// by 600 lasts 120 minutes, and zero-length changes are dropped.
				heureFin = 1440;
				if(x!=this.activityChangeInfo.size()-1)
					if(ConversionTime.dateToString(this.activityChangeInfo.get(x+1).getDate(), "dd/MM/yyyy").equals(ConversionTime.dateToString(tmp.getDate(), "dd/MM/yyyy")))
						heureFin = this.activityChangeInfo.get(x+1).getHeure();
				duree = heureFin-tmp.getHeure();
				if(duree!=0){
					act = new ActiviteConducteur(
							cleConducteur,
							this.conducteur.getCleAgence(),
							tmp.getTypeActivite(),
							"",
							tmp.getHeure(),
							heureFin,
							duree,
							ConversionTime.dateToString(tmp.getDate(), "yyyy-MM-dd"),
							tmp.getSource(),
							tmp.getNomSource(),
							tmp.getEtatCarte(),
							tmp.getEtatConduite(),
							tmp.getLecteur(), 0);
					act.affiche();
					tmpJour.add(act);
				}
				// On vérifie à chaque tour s'il s'agit d'un changement de jour
				if(x==this.activityChangeInfo.size()-1
						|| !ConversionTime.dateToString(this.activityChangeInfo.get(x+1).getDate(), "dd/MM/yyyy").equals(ConversionTime.dateToString(tmp.getDate(), "dd/MM/yyyy"))){
					dateJour = ConversionTime.dateToString(this.activityChangeInfo.get(x).getDate(), "yyyy-MM-dd");
					boolean manualInput = false;
					debut = Integer.parseInt(Fonctions.getHeureDebut(tmpJour));
					fin = Integer.parseInt(Fonctions.getHeureFin(tmpJour));
					// On compte la durée totale de chaque activité et le temps de nuit journalier
					conduite = travail = dispo = repos = de = inconnu = km = 0;
					nuit = 0;
					// Distance comes from kmJour by the change's Date, 0 when the day has none.
					km = this.kmJour.get(this.activityChangeInfo.get(x).getDate())==null?0:this.kmJour.get(this.activityChangeInfo.get(x).getDate());

					// Days after the exit date are skipped; days already in the database go to
					// GestionChevauchement, which merges them and writes to the day file.
					if(!this.conducteur.getDateSortie().equals("") && ConversionTime.compare(dateJour, this.conducteur.getDateSortie().substring(0, 10), "yyyy-MM-dd")>0){
						TimsLogger.debug("#CardDriverData.stockActivite# conducteur deja sorti ="+dateJour);
					}else if(!"".equals(Transport.bdd.getJourCle(this.conducteur.getCleConducteur(), dateJour))) {
						// On envoie les donnée au traitement du chevauchement
						final GestionChevauchement chev = new GestionChevauchement(tmpJour, this.conducteur, dateJour, km, fluxDay, this.toRead.getName());
						if(chev.activityAdded() && this.firstDay==null)
							this.firstDay = dateJour;
					}else if(this.conducteur.getDateEntree().equals("") || ConversionTime.compare(dateJour, this.conducteur.getDateEntree().substring(0, 10), "yyyy-MM-dd")>=0){
						for(y=0; y<tmpJour.size(); y++){
							act = tmpJour.get(y);
							if(this.firstDay==null && act.getCleType()!=4 && act.getCleType()!=7){
								this.firstDay = act.getDateJour();
								TimsLogger.debug("#DriverCardSaving.saveInfos# Premier jour d'activité (hors repos et inconnu) : "+this.firstDay);

							}
							if(act.isManualInput())
								manualInput = true;
							// Types 1, 2, 3 and 5 add night time and count as service; rest (4)
							// and unknown (7) do not. E.g. driving 300, work 60 and availability
							// 30 give 390 minutes of service.
							switch(act.getCleType()){
							case 1:
								conduite += act.getDuree();
								nuit += Fonctions.getTempsNuit(act);
								break;
							case 2:
								travail += act.getDuree();
								nuit += Fonctions.getTempsNuit(act);
								break;
							case 3:
								dispo += act.getDuree();
								nuit += Fonctions.getTempsNuit(act);
								break;
							case 4:
								repos += act.getDuree();
								break;
							case 5:
								de += act.getDuree();
								nuit += Fonctions.getTempsNuit(act);
								break;
							case 7:
								inconnu += act.getDuree();
								break;
							default:
								TimsLogger.warn("#DCP.stockActivite()# activités inconnue "+act.getCleType());
								break;
							}
						}

						detailJour = new Jour(
								0,
								this.conducteur.getCleConducteur(),
								dateJour,
								conduite,
								travail,
								dispo,
								repos,
								de,
								inconnu,
								0,
								conduite + travail + dispo + de,
								debut,
								fin,
								nuit,
								km,
								0, false, tmpJour,
								"",
								ConnexionSettings.getInstance().getUserCle(),
								this.toRead.getName(),
								manualInput);
						// When SGBDR selects direct inserts each day is inserted at once, and a
						// failure returns 4 after deleting the temporary files.
						if(System.getProperty("SGBDR", "mysql").equals("oracle")){
							if(!detailJour.insert()){
								TimsLogger.warn("#DCP.stockActivite()# unable to save day");
								Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss);
								return 4;
							}
						}
						// With the default SGBDR value the day's SQL is appended to the day file
						// for a bulk load after the loop.
						if(System.getProperty("SGBDR", "mysql").equals("mysql")){
							TimsLogger.debug("to Hex : "+detailJour.getDate()+" => "+(Fonctions.parseHexAscii(ActiviteConducteur.toCondensed(tmpJour), 0, -1)));
							fluxDay.write(detailJour.getSQLInsert());
							fluxDay.write("\n");
						}
						if(System.getProperty("horoquartz", "0").equals("1")){
							if(lastExport!=null){
								// Days at or before the last export date are marked for export
								// update.
								if(this.activityChangeInfo.get(x).getDate().before(lastExport) || this.activityChangeInfo.get(x).getDate().equals(lastExport))
									BddTransport.getInstance().updateExportHoroquartz(this.conducteur.getCleConducteur(), detailJour.getDate());
							}
						}
					}else
						TimsLogger.debug("#CardDriverData.stockActivite# conducteur pas encore rentré ="+dateJour+" ("+this.conducteur.getDateEntree()+")");
					// traitementJour drives the progress bar, whose maximum is dayCount.
					traitementJour++;
					tmpJour.clear();
				}
			}
			// Vehicle uses saved earlier under the same counter are deleted before the card's uses
			// are written, inside run's transaction.
			if(this.lastVehiclesUsed!=null){
				TimsLogger.debug("#DCS.readVehiclesUsed# On supprime "+this.lastVehiclesUsed.size()+" prises véhicules au titre de la dernière insertion");
				for(final VehicleUsed delete : this.lastVehiclesUsed)
					delete.delete("driver_vehicle_used");
			}
			for(y=0; y<this.vehicleUsed.size(); y++){
				final VehicleUsed tmp = this.vehicleUsed.get(y);
				final String begin = ConversionTime.dateToString(tmp.getDateDebut(), "yyyy-MM-dd HH:mm:ss");
				// Vehicle uses are filtered by exit and entry dates from their start time.
				if(!this.conducteur.getDateSortie().equals("") && ConversionTime.compare(begin.substring(0, 10), this.conducteur.getDateSortie().substring(0, 10), "yyyy-MM-dd")>0){
					TimsLogger.debug("#DCP.stockActivite# conducteur deja sorti ="+tmp.getDateDebut());
				}else if(this.conducteur.getDateEntree().equals("") || ConversionTime.compare(begin, this.conducteur.getDateEntree().substring(0, 10), "yyyy-MM-dd")>=0)
				{
					if(System.getProperty("SGBDR", "mysql").equals("oracle")){
						if(!tmp.insert("driver_vehicle_used")){
							Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss);
							return 4;
						}
					}
					if(System.getProperty("SGBDR", "mysql").equals("mysql")){
						final String sqlUtilVehicule = tmp.getSQLInsert();
						fluxVehicle.write(sqlUtilVehicule);
						fluxVehicle.write("\n");
					}

				}
			}
			// Sauvegarde du compteur d'indice
			TimsLogger.debug("#CDP.saveInfos()# set maxIO to "+this.maxIo);
			// The highest counter is set in memory here and saved by conducteur.update in
			// updateDBValues.
			this.conducteur.setIoCounter(this.maxIo);

			// Places are filtered by exit and entry dates; readPlaces already dropped those before
			// the last change.
			for(final Place ins : this.places){
				if(!this.conducteur.getDateSortie().equals("") && ins.getDateTime().after(ConversionTime.stringToDate(this.conducteur.getDateSortie(), "yyyy-MM-dd"))){
					TimsLogger.debug("#DCP.stockActivite# conducteur deja sorti ="+ins.getDateTime());
				}else if(!this.conducteur.getDateEntree().equals("") && ins.getDateTime().before(ConversionTime.stringToDate(this.conducteur.getDateEntree(), "yyyy-MM-dd"))){
					TimsLogger.debug("#DCP.stockActivite# conducteur pas encore rentré ="+ins.getDateTime()+" ("+this.conducteur.getDateEntree()+")");
				}else{
					if(System.getProperty("SGBDR", "mysql").equals("oracle")){
						if(!ins.insert()){
							Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss);
							return 4;
						}
					}
					if(System.getProperty("SGBDR", "mysql").equals("mysql")){
						TimsLogger.debug("#DCS.saveInfos()# on ajoute le lieux "+ins.getSqlString());
						final String sqlPlaces = ins.getSqlString();
						fluxPlaces.write(sqlPlaces);
						fluxPlaces.write("\n");
					}
				}
			}
			// Specific conditions, GNSS points and load operations pass through shouldAdd, which
			// also drops items at or before the last saved change.
			for(final SpecificCondition ins : this.specificCondition){
				if(!this.shouldAdd(ins.getSpecificTimestamp())) continue;
				if(System.getProperty("SGBDR", "mysql").equals("oracle")){
					if(!ins.insert()){
						Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss);
						return 4;
					}
				}
				if(System.getProperty("SGBDR", "mysql").equals("mysql")){
					TimsLogger.debug("#DCS.saveInfos()# on ajoute la condition "+ins.getSqlString());
					final String sqlSec = ins.getSqlString();
					fluxSpecific.write(sqlSec);
					fluxSpecific.write("\n");
				}
			}

			if(this.gnssPlaces != null){
				TimsLogger.debug("#DCS.saveInfos()# G2 : GNSS presents");
				for(final GNSSPlace toAdd : this.gnssPlaces){
					if(!this.shouldAdd(toAdd.getPointTime())) continue;
					if(System.getProperty("SGBDR", "mysql").equals("oracle")){
						if(!toAdd.insert()){
							Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss);
							return 4;
						}
					}
					if(System.getProperty("SGBDR", "mysql").equals("mysql")){
						TimsLogger.debug("#DCS.saveInfos()# on ajoute la coordonnée GNSS "+toAdd.getSqlString());
						final String sql = toAdd.getSqlString();
						fluxGnss.write(sql);
						fluxGnss.write("\n");
					}
				}
			}

			if(this.loadUnloads != null){
				TimsLogger.debug("#DCS.saveInfos()# G2 : GNSS presents");
				for(final LoadUnload toAdd : this.loadUnloads){
					if(!this.shouldAdd(toAdd.getTimestamp())) continue;
					if(System.getProperty("SGBDR", "mysql").equals("oracle")){
						if(!toAdd.insert()){
							Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss);
							return 4;
						}
					}
					if(System.getProperty("SGBDR", "mysql").equals("mysql")){
						TimsLogger.debug("#DCS.saveInfos()# on ajoute le chargement/déchargement "+toAdd.getSqlString());
						final String sql = toAdd.getSqlString();
						// Load/unload rows are written to the load file.
						// loadLoadUnload is given the load file.
						fluxLoad.write(sql);
						fluxLoad.write("\n");
					}
				}
			}
			// The writers are closed before loading so the bulk loads see every written row.
			fluxDay.close();
			fluxVehicle.close();
			fluxPlaces.close();
			fluxSpecific.close();
			fluxGnss.close();
			fluxLoad.close();

			if(Transport.apiMode==0){
				this.getProgression().getBar().setMinimum(0);
				this.getProgression().getBar().setMaximum(8);
			}
			// Bulk loads run in a fixed order: days, vehicle uses, conditions, places, GNSS,
			// loads; a failure returns 10 after deleting the temporary files and run rolls back.
			if(System.getProperty("SGBDR", "mysql").equals("mysql")){
				Transport.ps.startOperation();
				if(Transport.apiMode==0){
					this.getProgression().getBar().setValue(2);
					this.getProgression().getBar().setString(LanguageTranslator.getString("card.daySaving"));
				}
				if(!Transport.bdd.loadDay(day)){
					Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
					return 10;
				}
				Transport.ps.endOperation(PerformanceScanner.INSERT, "card day");
				Transport.ps.startOperation();
				if(Transport.apiMode==0){
					this.getProgression().getBar().setValue(3);
					this.getProgression().getBar().setString(LanguageTranslator.getString("card.vehicleUsedSaving"));
				}
				if(!Transport.bdd.loadVehicleUsed(vehicleUsed, "driver_vehicle_used")){
					Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
					return 10;
				}
				Transport.ps.endOperation(PerformanceScanner.INSERT, "card vehicles used");
				Transport.ps.startOperation();
				if(Transport.apiMode==0){
					this.getProgression().getBar().setValue(4);
					this.getProgression().getBar().setString(LanguageTranslator.getString("card.specificSaving"));
				}
				if(!Transport.bdd.loadSpecific(spec)){
					Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
					return 10;
				}
				Transport.ps.endOperation(PerformanceScanner.INSERT, "card specific");
				Transport.ps.startOperation();
				if(Transport.apiMode==0){
					this.getProgression().getBar().setValue(5);
					this.getProgression().getBar().setString(LanguageTranslator.getString("card.placeSaving"));
				}
				if(!Transport.bdd.loadDriverPlaces(place)){
					Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
					return 10;
				}
				Transport.ps.endOperation(PerformanceScanner.INSERT, "card places");

				if(this.gnssPlaces != null){
					Transport.ps.startOperation();
					if(Transport.apiMode==0){
						this.getProgression().getBar().setValue(6);
						this.getProgression().getBar().setString(LanguageTranslator.getString("card.gnssSaving"));
					}
					if(!Transport.bdd.loadGnss(gnss)){
						Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
						return 10;
					}
					Transport.ps.endOperation(PerformanceScanner.INSERT, "gnss places");
				}

				if(this.loadUnloads != null){
					Transport.ps.startOperation();
					if(Transport.apiMode==0){
						this.getProgression().getBar().setValue(7);
						this.getProgression().getBar().setString(LanguageTranslator.getString("card.loadUnload"));
					}
					if(!Transport.bdd.loadLoadUnload(load)){
						Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
						return 10;
					}
					Transport.ps.endOperation(PerformanceScanner.INSERT, "load places");
				}
			}
			Transport.ps.startOperation();
			if(Transport.apiMode==0){
				this.getProgression().getBar().setValue(7);
				this.getProgression().getBar().setString(LanguageTranslator.getString("card.serviceUpdating"));
			}
			// The service and hardness updates run after the rows are in place, since they read
			// the saved activity.
			this.majService();
			this.updateHardness();
			Transport.ps.endOperation(PerformanceScanner.UPDATE, "service");
		}catch (final Exception ex){
			ex.printStackTrace();
			Transport.ps.endOperation(PerformanceScanner.INSERT, "card total (error)");
			Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
			return 4;
		}
		Transport.ps.endOperation(PerformanceScanner.INSERT, "card total");
		// Temporary files are deleted on success as well.
		Fonctions.deleteFile(day, vehicleUsed, place, spec, gnss, load);
		return 2;
	}

	private boolean shouldAdd(final Date date){
		// Items at or before the last saved change are always skipped. The comparison is strict.
		// Without a saved change (empty value), nothing is skipped here.
		final Date lastChange = ConversionTime.stringToDateDb(this.conducteur.getDernierChangement(), true);
		if(lastChange != null && !date.after(lastChange)){
			TimsLogger.debug("#DCP.shouldAdd# = date déjà insérée");
			return false;
		}
		// Exit and entry dates are parsed with stringToDateDb and the false flag; items strictly
		// after the exit or strictly before the entry are skipped.
		if(!this.conducteur.getDateSortie().equals("") && date.after(ConversionTime.stringToDateDb(this.conducteur.getDateSortie(), false))){
			TimsLogger.debug("#DCP.shouldAdd# conducteur deja sorti ="+date);
			return false;
		}
		if(!this.conducteur.getDateEntree().equals("") && date.before(ConversionTime.stringToDateDb(this.conducteur.getDateEntree(), false))){
			TimsLogger.debug("#DCP.shouldAdd# conducteur pas encore rentré ="+date+" ("+this.conducteur.getDateEntree()+")");
			return false;
		}
		return true;

	}

	/**
	 * Calcul du temps de service après la sauvegarde de la carte en base de données.
	 */
	public void majService(){
		if(this.firstDay==null){
			TimsLogger.debug("#DCS.majService()# pas de date de début pour l'analyse des services");
			return;
		}
		final TraitementTempsService tts = new TraitementTempsService(this.conducteur, this.firstDay, this.getDernierChangement(), true);
		try {
			Transport.ps.startOperation();
			tts.loadActivite();
			tts.calculService();
			tts.saveListe();
			Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DCS.majService# service calculation time");

		} catch (final ServiceException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Covers the years of the first inserted activity and of the last change: with automatic
	 * recalculation on, hardness is recalculated from the first activity and, if the years differ,
	 * again from the first day of the later year; otherwise the attributions for those years are
	 * disabled.
	 */
	public void updateHardness(){
		final String firstYear = ConversionTime.dateToString(this.getFirstActivityToInsert(), "yyyy");
		final String secondYear = this.getDernierChangement().substring(0, 4);
		if("1".equals(System.getProperty("hardness.automatic.recalculate", "0"))){
			GlobalHardnessCalculator ghc = new GlobalHardnessCalculator(null, this.conducteur, this.getFirstActivityToInsert());
			ghc.launch();
			if(!firstYear.equals(secondYear)){
				ghc = new GlobalHardnessCalculator(null, this.conducteur, ConversionTime.stringToDate(secondYear+"-01-01", "yyyy-MM-dd"));
				ghc.launch();
			}
		}else{
			HardnessAttribution.disable(this.conducteur.getCleConducteur(), -1, firstYear);
			if(!firstYear.equals(secondYear))
				HardnessAttribution.disable(this.conducteur.getCleConducteur(), -1, secondYear);
		}
	}
	/**
	 * Finds the index of the first change on or after the stored last change date; the first call
	 * lowers dayCount once per date crossed before it, and later calls reuse the cached index. It
	 * returns the list size when nothing is new.
	 */
	public int getBegin(){
		int x=0;
		TimsLogger.debug("#DCP.getBegin# On entre dans getBegin : "+this.activityChangeInfo.size()+" activités");
		if(this.beginIdxReminder==-1){
			final Date dernierChangement = ConversionTime.stringToDate(this.conducteur.getDernierChangement(), "yyyy-MM-dd");
			for(; x<this.activityChangeInfo.size(); x++){
				final Date dateAct = this.activityChangeInfo.get(x).getDate();
				if(x!= 0 && dateAct.after(this.activityChangeInfo.get(x-1).getDate()))
					this.dayCount--;
				// A driver without saved activity (empty last change) gets every day.
				if(dernierChangement == null || dateAct.after(dernierChangement) || dateAct.equals(dernierChangement)) break;
			}
			this.beginIdxReminder = x;
		}
		return this.beginIdxReminder;
	}

	/**
	 * Reads the 16-byte card number directly: five header bytes plus the member state byte put it
	 * at offset+6, as in readIdentification.
	 */
	public String getCardNumber(){
		if(!this.fileReaden)
			this.readFile();
		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 335872)+6;
		final byte[] cardNumber = new byte[16];
		for(int i = 0;i<cardNumber.length;i++)
			cardNumber[i]= this.fileBuffer[offset+i];
		return new String(cardNumber).trim();
	}

	/**
	 * Uses the member state byte as an index into Pays.LIBELLE, returning the first entry's label
	 * when the index is past the table.
	 */
	public String getMemberState(){
		if(!this.fileReaden)
			this.readFile();

		final int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 335872)+5;
		final int cardIssuingMemberState = Fonctions.bytesToInt(this.fileBuffer, offset, 1);
		if(Pays.LIBELLE.length<=cardIssuingMemberState)
			return Pays.LIBELLE[0][0];
		return Pays.LIBELLE[cardIssuingMemberState][0];
	}


	/**
	 * Reads the last card download time, a 4-byte seconds value after the five header bytes, or
	 * returns null when the block is missing.
	 */
	public Date getCardDownload(){
		Date dateDownload;
		if(!this.fileReaden)
			this.readFile();
		int offset = this.cardProperty.getOffsetFile(this.fileBuffer, 331264);
		if(offset==-1)
			return null;
		offset+=5;
		final int lastCardDownload = Fonctions.bytesToInt(this.fileBuffer, offset, 4);
		dateDownload = new Date(lastCardDownload*1000L);
		return dateDownload;
	}


	/**
	 *
	 * @param cardProcessCode
	 *    code returned by the saving :
	 *	  1 if the activity had already been read
	 *	  else new transmission of datas
	 * @return
	 * 2  if SQL update succeeded<br />
	 * 5  if an error occured<br />
	 */
	public int updateDBValues(final int cardProcessCode){
		try {
			final String dateDownload = this.getDateDownload();
			final String dernierChangement = this.getDernierChangement();
			// Dates are compared as yyyy-MM-dd HH:mm:ss strings; an old file leaves the driver's
			// values unchanged.
			if(cardProcessCode==1 && ConversionTime.compare(dateDownload, this.conducteur.getDernierTelechargement(), "yyyy-MM-dd HH:mm:ss")<=0){
				TimsLogger.debug("#DCP.updateValue# ancien fichier");
				if(!CardDownload.exists(this.toRead.getName())){
					TimsLogger.debug("#DCP.updateValue# jamais téléchargé, on ajoute");
					if(!this.transferFile())
						return 5;
				}
				return 2;
			}else if(cardProcessCode==1)
				TimsLogger.debug("#DCP.updateValue# pas d'activité supplémentaire mais téléchargement après le dernier téléchargement connu");
			else{
				TimsLogger.debug("#DCP.updateValue# nouveau fichier, nouvelle activité");
				// A new transmission stores the highest vehicle counter found on the card.
				this.conducteur.setIoCounter(this.maxIo);
			}
			if(!this.transferFile()) return 5;
			this.conducteur.getDateSortie().equals("");
			Service.getNightHour(this.conducteur.getCleConducteur(), dernierChangement, dernierChangement);
			// The card's last change and the file name's download date become the driver's new
			// reference values, used by the next read's checks.
			this.conducteur.setDernierChangement(dernierChangement);
			this.conducteur.setDernierTelechargement(dateDownload);
			return (this.conducteur.update())? 2 : 5;
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return 5;
	}

	/**
	 * Déplace le fichier carte et enregistre son téléchargement.
	 * @return true if the file has been moved and the download saved
	 */
	public boolean transferFile() {
		final String fileName = FileManager.moveFile(this.conducteur, this.toRead);
		if(fileName==null) return false;
		final CardDownload tmp = new CardDownload(this.conducteur, ConnexionSettings.getInstance().getUserCle(), this.getDateDownload(), fileName);
		if(!tmp.insert())
			return false;
		return true;
	}

	/**
	 * Permet de connaitre la date de la dernière activité lue dans la carte
	 *
	 * @return 1970-01-01 00:00:00 if no activity read
	 * ou si le dernier changement est différent d'une activité active,
	 * on en renvoit une valable
	 */
	public String getDernierChangement(){
		int x = this.activityChangeInfo.size();
		if(x==0) return "1970-01-01 00:00:00";
		while(x>0 && !Fonctions.isActiv(this.activityChangeInfo.get(x-1).getTypeActivite()))
			x--;
		if(x==this.activityChangeInfo.size())
			return ConversionTime.dateToString(this.activityChangeInfo.get(x-1).getDate(), "yyyy-MM-dd")+" "+
			ConversionTime.heureIntToString(this.activityChangeInfo.get(x-1).getHeure(), ":")+":00";

		else if(x!=0)
			return ConversionTime.dateToString(this.activityChangeInfo.get(x).getDate(), "yyyy-MM-dd")+" "+
			ConversionTime.heureIntToString(this.activityChangeInfo.get(x).getHeure(), ":")+":00";

		return "1970-01-01 00:00:00";
	}

	/**
	 * Récupère la date de téléchargement de la carte évaluée par le nom du fichier et retourne
	 *
	 * @return date de téléchargment de la carte au format yyyy-MM-dd HH:mm:ss
	 */
	public String getDateDownload(){
		if(!this.fileReaden)
			this.readFile();
		final String nomFichier = this.toRead.getName();
		String dateBDD = "";
		final String tmp = nomFichier.substring(nomFichier.length()-14, nomFichier.length()-4);

		final String jour = tmp.substring(4, 6);
		final String mois = tmp.substring(2, 4);
		String year = "20";
		if(Integer.parseInt(tmp.substring(0, 2))>=70)
			year = "19";
		final String annee = year+tmp.substring(0, 2);
		final String heure = tmp.substring(6, 8)+":"+tmp.substring(8, 10);
		dateBDD = annee+"-"+mois+"-"+jour+" "+heure+":00";
		TimsLogger.debug("#CardDataProcessing.recupererDate# "+tmp+" donne "+dateBDD);

		return dateBDD;
	}
	/**
	 * Previews the card without saving: reads events, faults and activities and opens ApercuCarte;
	 * it works without a driver because these readers check it for null.
	 */
	public void getApercu(){
		if(!this.fileReaden)
			this.readFile();
		String message = null;
		String title = null;
		if(this.readEvents()!=2){
			message = LanguageTranslator.getString("card.eventsError");
			title = LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readEvents());
		}else if(this.readFaults()!=2){
			message = LanguageTranslator.getString("card.faultsError");
			title = LanguageTranslator.getString("message.numberedError", String.valueOf(2)+this.readFaults());
		}else{
			final int result = this.readActivity();
			if(result==2)
				new ApercuCarte(MainFrameTransport.getInstance(), this.activityChangeInfo);
			else if(result==6){
				message = LanguageTranslator.getString("card.noData");
				title = LanguageTranslator.getString("message.numberedError", String.valueOf(2)+6);
			}
		}
		if(message!=null)
			MessageSystemManager.warning(MainFrameTransport.getInstance(), message, title);
	}

	/**
	 * Builds day rows for the given driver key from every parsed change, without getBegin or date
	 * filters and without saving; it returns null on event or fault errors or no activity, and an
	 * empty list for other activity errors.
	 */
	public Vector<Jour> getDays(final int cleConducteur){
		if(!this.fileReaden)
			this.readFile();
		final Vector<Jour> toReturn = new Vector<Jour>();
		if(this.readEvents()!=2) return null;
		if(this.readFaults()!=2) return null;
		final int result = this.readActivity();
		if(result==2){
			ActiviteConducteur act;
			Jour detailJour;
			int conduite, travail, dispo, repos, de, inconnu, nuit, km, debut, fin;
			String dateJour;
			Vector<ActiviteConducteur> tmpJour;
			int heureFin, y;
			conduite = travail = dispo = repos = de = inconnu = 0;
			nuit = 0;
			dateJour = null;
			tmpJour = new Vector<ActiviteConducteur>();
			for(int x=0; x<this.activityChangeInfo.size(); x++){
				final ChangementActivite tmp = this.activityChangeInfo.get(x);
				heureFin = 1440;
				if(x!=this.activityChangeInfo.size()-1)
					if(ConversionTime.dateToString(this.activityChangeInfo.get(x+1).getDate(), "dd/MM/yyyy").equals(ConversionTime.dateToString(tmp.getDate(), "dd/MM/yyyy")))
						heureFin = this.activityChangeInfo.get(x+1).getHeure();
				final int duree = heureFin-tmp.getHeure();
				if(duree!=0){
					act = new ActiviteConducteur(
							cleConducteur,
							0,
							tmp.getTypeActivite(),
							"",
							tmp.getHeure(),
							heureFin,
							duree,
							ConversionTime.dateToString(tmp.getDate(), "yyyy-MM-dd"),
							tmp.getSource(),
							tmp.getNomSource(),
							tmp.getEtatCarte(),
							tmp.getEtatConduite(),
							tmp.getLecteur(), 0);
					tmpJour.add(act);
				}
				// On vérifie à chaque tour s'il s'agit d'un changement de jour
				if(x==this.activityChangeInfo.size()-1
						|| !ConversionTime.dateToString(this.activityChangeInfo.get(x+1).getDate(), "dd/MM/yyyy").equals(ConversionTime.dateToString(tmp.getDate(), "dd/MM/yyyy"))){
					dateJour = ConversionTime.dateToString(this.activityChangeInfo.get(x).getDate(), "yyyy-MM-dd");
					boolean manualInput = false;
					debut = Integer.parseInt(Fonctions.getHeureDebut(tmpJour));
					fin = Integer.parseInt(Fonctions.getHeureFin(tmpJour));
					conduite = travail = dispo = repos = de = inconnu = km = 0;
					nuit = 0;
					// Distance is looked up the same way as in saveInfos, 0 when kmJour has no
					// entry for that Date.
					km = this.kmJour.get(this.activityChangeInfo.get(x).getDate())==null?0:this.kmJour.get(this.activityChangeInfo.get(x).getDate());

					for(y=0; y<tmpJour.size(); y++){
						act = tmpJour.get(y);
						if(this.firstDay==null && (act.getCleType()!=4 && act.getCleType()!=7))
							this.firstDay = act.getDateJour();
						if(act.isManualInput())
							manualInput = true;
						switch(act.getCleType()){
						case 1:
							conduite += act.getDuree();
							nuit += Fonctions.getTempsNuit(act);
							break;
						case 2:
							travail += act.getDuree();
							nuit += Fonctions.getTempsNuit(act);
							break;
						case 3:
							dispo += act.getDuree();
							nuit += Fonctions.getTempsNuit(act);
							break;
						case 4:
							repos += act.getDuree();
							break;
						case 5:
							de += act.getDuree();
							nuit += Fonctions.getTempsNuit(act);
							break;
						case 7:
							inconnu += act.getDuree();
							break;
						default:
							TimsLogger.warn("#DCP.stockActivite()# activités inconnue "+act.getCleType());
							break;
						}
					}
					detailJour = new Jour(
							0,
							cleConducteur,
							dateJour,
							conduite,
							travail,
							dispo,
							repos,
							de,
							inconnu,
							0,
							conduite + travail + dispo + de,
							debut,
							fin,
							nuit,
							km,
							0, false, tmpJour,
							"",
							ConnexionSettings.getInstance().getUserCle(),
							this.toRead.getName(),
							manualInput);
					toReturn.add(detailJour);
					conduite = travail = dispo = repos = de = inconnu = 0;
					nuit = 0;
					dateJour = "";
					tmpJour = new Vector<ActiviteConducteur>();
				}
			}
		}else if(result==6)
			return null;
		return toReturn;
	}

	/**
	 * Creates the progress window on first use with the driver's name in the title, so conducteur
	 * must already be set.
	 */
	public ProgressBar getProgression(){
		if(this.progression==null){
			this.progression = new ProgressBar(MainFrameTransport.getInstance(),
					LanguageTranslator.getString("card.reading.title", this.conducteur.getNom()+" "+this.conducteur.getPrenom()));
			this.progression.setVisible(true);
		}
		return this.progression;
	}

	public Conducteur getDriver(){
		return this.conducteur;
	}


	/**
	 * Date of the first parsed change, whether or not it is new, or null with no activity.
	 */
	public Date getFirstActivity(){
		TimsLogger.debug("#getFirstActivityToInsert# activities count = "+this.activityChangeInfo.size()+((this.activityChangeInfo.size()!=0)? " and first is on "+this.activityChangeInfo.get(0).getDate() : ""));
		return (this.activityChangeInfo.size()!=0)? this.activityChangeInfo.get(0).getDate() : null ;
	}
	/**
	 * Date of the change at getBegin, i.e. the first change to save; null when there is no
	 * activity or nothing new.
	 */
	public Date getFirstActivityToInsert(){
		TimsLogger.debug("#getFirstActivityToInsert# activities count = "+this.activityChangeInfo.size()+((this.activityChangeInfo.size()!=0)? " and first is on "+this.activityChangeInfo.get(0).getDate() : ""));
		return (this.activityChangeInfo.size()!=0 && this.getBegin()!=this.activityChangeInfo.size())? this.activityChangeInfo.get(this.getBegin()).getDate() : null ;
	}

}
