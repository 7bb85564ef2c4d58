/*
 * Imports round affectation rows into the database from an xls or csv file named in the
 * ROUND_AFFECTATION import parameters. execute loads those parameters and picks a reader by file
 * extension, then initColmun turns the parameters into column positions and the creation flag.
 * execute then reads the file line by line inside one transaction. For each line it resolves the
 * round type, driver and vehicle, creating missing ones where allowed, and hands the line's values
 * to RoundAffectation.compareAndUpdate. A line with any lookup or creation error is logged and
 * skipped, the transaction is committed after the last line, and any exception ends the process.
 */
package transpo.system.imp;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ImportField;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.DataReader;
import transpo.system.imp.util.ExcelReader;
import transpo.system.util.Fonctions;

/**
 * Read a file containing round affectations and populate the round affectation table.
 */
public class RoundAffectationImport extends AbstractAutomaticWarning {
	/**
	 * Created by execute from the file extension and advanced one line per loop pass.
	 */
	private DataReader reader = null;
	private final String MODULE = "ROUND_AFFECTATION";
	/**
	 * Import parameters for MODULE, keyed by parameter name; execute reloads them on each run and
	 * initColmun reads every column key from them.
	 */
	HashMap<String, String> field = null;
	/**
	 * Column positions in the file; -1 means the column is absent, and its value then defaults to
	 * null for text, 0 for numbers and false for the done flag. initColmun overwrites every one of
	 * them from the parameters.
	 */
	private int IDX_ROUND_ID = -1;
	private int IDX_DRIVER_ID = -1;
	private int IDX_DRIVER_FIRST_NAME = -1;
	private int IDX_DRIVER_LAST_NAME = -1;
	private int IDX_VEHICLE_ID = -1;
	private int IDX_IMMATRICULATION = -1;
	private int IDX_DATE = -1;
	private int IDX_SERVICE_POINT = -1;
	private int IDX_CLIENT_COUNT = -1;
	private int IDX_DELIVERY_PARCEL = -1;
	private int IDX_PICKING_PARCEL = -1;
	private int IDX_DONE = -1;
	private int IDX_BEGIN_TIME = -1;
	private int IDX_LOAD_TIME = -1;
	private int IDX_TOTAL_CUT_TIME = -1;
	private int IDX_DELIVERY_TIME = -1;
	private int IDX_RETURN_TIME = -1;
	private int IDX_UNLOAD_TIME = -1;
	private int IDX_TOTAL_TIME = -1;
	private int IDX_STOP_SERVICE_POINT = -1;
	private int IDX_DELIVERED_PARCEL = -1;
	private int IDX_UNDELIVERED_PARCEL = -1;
	private int IDX_PICKED_PARCEL = -1;
	private int IDX_CLIENT_DELIVERED = -1;
	private int IDX_KM = -1;
	/**
	 * 1 lets missing drivers and vehicles be created; any other value turns a missing one into a
	 * line error. Round types are created regardless of this flag.
	 */
	private int CREATE = 0;
	
	/**
	 * Default constructor
	 */
	public RoundAffectationImport() {
		super();
	}

	@Override
	public void execute() {
		field = ImportField.loadHashMap(MODULE);
		
		// Runs only when at least one parameter exists and FILENAME is set; otherwise only a
		// warning is logged.
		if (!(field.values().size() == 0 || field.get("FILENAME") == null)) {
			int created = 0;
			int updated = 0;
			int unchanged = 0;
			int ignored = 0;

			// One transaction spans the whole file, so the rows inserted for every line, skipped
			// lines included, are committed together at the end.
			BddTransport.getInstance().startTransaction();
			try {
				// Instantiate a reader according to file type
				String file = field.get("FILENAME");
				// DATE_FORMAT defaults to dd/MM/yyyy and is passed to the reader, which uses it
				// for date columns.
				String dateFormat = (field.get("DATE_FORMAT") == null ? "dd/MM/yyyy" : field.get("DATE_FORMAT"));

				// The extension is everything after the last dot, so "affect.csv" gives "csv";
				// only "xls" and "csv" pick a reader.
				String ext = file.substring(file.lastIndexOf(".")+1);
				// The comparison is case-sensitive, so "XLS" creates no reader; without a reader
				// the loop fails on its first call and the catch block ends the process.
				if (ext.equals("xls")) {reader = new ExcelReader(file, dateFormat);}
				else if (ext.equals("csv")) {reader = new CsvReader(file, dateFormat);}
				
				// Get the column to read from the import parameters
				initColmun();
				
				// Each pass handles one file line and produces at most one affectation.
				while(reader.next()) {
					TimsLogger.debug("date "+reader.get(IDX_DATE));
					String error = "";
					String fRoundId = (IDX_ROUND_ID == -1 ? null : reader.get(IDX_ROUND_ID));
					String fDriverId = (IDX_DRIVER_ID == -1 ? null : reader.get(IDX_DRIVER_ID));
					String fDriverFirstName = (IDX_DRIVER_FIRST_NAME == -1 ? null : reader.get(IDX_DRIVER_FIRST_NAME).trim());
					String fDriverLastName = (IDX_DRIVER_LAST_NAME == -1 ? null : reader.get(IDX_DRIVER_LAST_NAME).trim());
					// First and last name share one column: the last word is taken as the first name
					if(IDX_DRIVER_FIRST_NAME == IDX_DRIVER_LAST_NAME && fDriverFirstName != null && fDriverFirstName.contains(" ")) {
						// Example: "MARTIN Paul" splits into [MARTIN, Paul], giving first name
						// "Paul" and last name the first 11 - 4 - 1 = 6 characters, "MARTIN"; the
						// extra 1 drops the separating space.
						String[] names = fDriverFirstName.split(" ");
						fDriverFirstName = names[names.length-1];
						fDriverLastName = fDriverLastName.substring(0, fDriverLastName.length()-fDriverFirstName.length()-1);
					}
					String fVehicleId = (IDX_VEHICLE_ID == -1 ? null : reader.get(IDX_VEHICLE_ID));
					String fImmatriculation = (IDX_IMMATRICULATION == -1 ? null : reader.get(IDX_IMMATRICULATION).trim());
					Date fDate = (IDX_DATE == -1 ? null : reader.getDate(IDX_DATE));
					int fServicePoint = (IDX_SERVICE_POINT == -1 ? 0 : reader.getInt(IDX_SERVICE_POINT));
					int fClientCount = (IDX_CLIENT_COUNT == -1 ? 0 : reader.getInt(IDX_CLIENT_COUNT));
					int fDeliveryParcel = (IDX_DELIVERY_PARCEL == -1 ? 0 : reader.getInt(IDX_DELIVERY_PARCEL));
					int fPickingParcel = (IDX_PICKING_PARCEL == -1 ? 0 : reader.getInt(IDX_PICKING_PARCEL));
					// Done is true only when the column holds exactly 1; a missing column gives
					// false.
					boolean  fDone = (IDX_DONE == -1 ? 0 : reader.getInt(IDX_DONE)) == 1;
					int fBeginTime = (IDX_BEGIN_TIME == -1 ? 0 : reader.getInt(IDX_BEGIN_TIME));
					int fLoadTime = (IDX_LOAD_TIME == -1 ? 0 : reader.getInt(IDX_LOAD_TIME));
					int fTotalCutTime = (IDX_TOTAL_CUT_TIME == -1 ? 0 : reader.getInt(IDX_TOTAL_CUT_TIME));
					int fDeliveryTime = (IDX_DELIVERY_TIME == -1 ? 0 : reader.getInt(IDX_DELIVERY_TIME));
					int fReturnTime = (IDX_RETURN_TIME == -1 ? 0 : reader.getInt(IDX_RETURN_TIME));
					int fUnloadTime = (IDX_UNLOAD_TIME == -1 ? 0 : reader.getInt(IDX_UNLOAD_TIME));
					int fTotalTime = (IDX_TOTAL_TIME == -1 ? 0 : reader.getInt(IDX_TOTAL_TIME));
					int fStopServicePoint = (IDX_STOP_SERVICE_POINT == -1 ? 0 : reader.getInt(IDX_STOP_SERVICE_POINT));
					int fDeliveredParcel = (IDX_DELIVERED_PARCEL == -1 ? 0 : reader.getInt(IDX_DELIVERED_PARCEL));
					int fUndeliveredParcel = (IDX_UNDELIVERED_PARCEL == -1 ? 0 : reader.getInt(IDX_UNDELIVERED_PARCEL));
					int fPickedParcel = (IDX_PICKED_PARCEL == -1 ? 0 : reader.getInt(IDX_PICKED_PARCEL));
					int fClientDelivered = (IDX_CLIENT_DELIVERED == -1 ? 0 : reader.getInt(IDX_CLIENT_DELIVERED));
					int fKm = (IDX_KM == -1 ? 0 : reader.getInt(IDX_KM));
					
					Conducteur driver = new Conducteur();
					Vehicule vehicle = new Vehicule();
					
					RoundType round = new RoundType();
					// Create the round type if it can be found neither by code nor by id
					if(fRoundId != null && !fRoundId.equals("0")) {
						// The code lookup comes first, and only a value that parses as an integer
						// is also tried as an id, so "12" can match id 12 while "R12" can only
						// match a code.
						if(!(round.loadByCode(fRoundId)) && !(Fonctions.isInt(fRoundId) && round.loadById(Integer.parseInt(fRoundId)))) {
							round.setCode(fRoundId);
							round.setDescription(fRoundId);
							if(round.insert()) {
								TimsLogger.debug("Round "+fRoundId+" created");
								created++;
								// Reloaded by code after the insert, before its id is passed to
								// compareAndUpdate.
								round.loadByCode(fRoundId);
							} else {
								error += ": round type " + fRoundId + " creation error ";
							}
						}
					}
					
					// Look up the driver by code, id or name; create it only if creation is enabled
					if(!((fDriverId != null && driver.loadByCode(fDriverId)) || (Fonctions.isInt(fDriverId) && driver.loadById(Integer.parseInt(fDriverId))) || (fDriverLastName != null && fDriverFirstName != null && driver.loadByName(fDriverLastName, fDriverFirstName)))) {
						if(CREATE == 1) {
							driver.setMatricule(fDriverId);
							driver.setPrenom(fDriverFirstName);
							driver.setNom(fDriverLastName);
							if(driver.insert()) {
								TimsLogger.debug("driver "+fDriverLastName+" "+fDriverFirstName+" created");
								// Reloaded by the name just inserted so that its key is available
								// for the affectation.
								driver.loadByName(fDriverLastName, fDriverFirstName);
								created++;
							} else {
								error += ": driver " + fDriverId + " creation error ";
							}
						} else {
							error += ": driver " + fDriverId + " not found ";
						}
					}
					
					// Look up the vehicle by code, registration number or id; create it only if creation is enabled
					if(!((fVehicleId != null && vehicle.loadByCode(fVehicleId)) || vehicle.loadByImmat(fImmatriculation, false) || (Fonctions.isInt(fVehicleId) && vehicle.loadById(Integer.parseInt(fVehicleId))))) {
						if(CREATE == 1) {
							vehicle.setRegistrationNumber(fImmatriculation);
							vehicle.setIdentificationNumber(fVehicleId);
							if(vehicle.insert()) {
								TimsLogger.debug("vehicle "+fDriverLastName+" created");
								// Reloaded by the registration number just stored so that its key
								// is available for the affectation.
								vehicle.loadByImmat(fImmatriculation, false);
								created++;
							} else {
								error += ": vehicle " + fVehicleId + " creation error ";
							}
						} else {
							error += ": vehicle " + fVehicleId + " not found ";
						}
					}

					RoundAffectation ra = new RoundAffectation();
					
					// Any lookup or creation error skips the affectation. Round types, drivers or
					// vehicles already inserted for this line stay in the transaction and have
					// already been counted in created.
					if(!error.equals("")) {
						TimsLogger.warn("#RoundAffectationImport.process# warning on line " + reader.getLine() + " " + error);
						ignored++;
						continue;
					}
					
					// created counts the inserted round types, drivers and vehicles together with
					// every affectation passed on, whatever compareAndUpdate then does with it.
					created++;
					ra.compareAndUpdate(round.getId(), driver.getCleConducteur(), vehicle.getCleVehicule(), fDate, fServicePoint, fClientCount, fDeliveryParcel, fPickingParcel, fDone, fBeginTime, fLoadTime, fTotalCutTime, fDeliveryTime, fReturnTime, fUnloadTime, fTotalTime, fStopServicePoint, fDeliveredParcel, fUndeliveredParcel, fPickedParcel, fClientDelivered, fKm, null, null);
				}
				
				// Commit changes if no errors
				if(Transport.debug >= 1) { 
					// Both branches commit, so the debug level does not change the outcome here.
					BddTransport.getInstance().commit();
				} else {
					BddTransport.getInstance().commit();
				}
			} catch(Exception ex) {
				// Any exception, including a missing reader or a bad column parameter, is logged
				// and ends the process with status 1, so the commit is never reached.
				TimsLogger.error("Erreur système");
				ex.printStackTrace();
				System.exit(1);
			}
			
			TimsLogger.info("\r\n#RoundTypeImport # Final result : "+ created+ " tournées créées ou MAJ " + ignored + " ignorés." );
		} else {
			TimsLogger.warn("#RoundAffectationImport.process# Missing parameters for RoundTypeImport ("+MODULE+"), can't continue");
		}
	}
	
	
	/**
	 * Get the column position in the file to read.
	 */
	private void initColmun() {
		// Every key must be present and hold an integer: a missing key makes toString fail, a
		// non-number makes parseInt throw, and the catch block in execute then ends the process. A
		// value of -1 disables that column.
		IDX_ROUND_ID = Integer.parseInt(field.get("IDX_ROUND_ID").toString());
		IDX_DRIVER_ID = Integer.parseInt(field.get("IDX_DRIVER_ID").toString());
		IDX_DRIVER_FIRST_NAME = Integer.parseInt(field.get("IDX_DRIVER_FIRST_NAME").toString());
		IDX_DRIVER_LAST_NAME = Integer.parseInt(field.get("IDX_DRIVER_LAST_NAME").toString());
		IDX_VEHICLE_ID = Integer.parseInt(field.get("IDX_VEHICLE_ID").toString());
		IDX_IMMATRICULATION = Integer.parseInt(field.get("IDX_IMMATRICULATION").toString());
		IDX_DATE = Integer.parseInt(field.get("IDX_DATE").toString());
		IDX_SERVICE_POINT = Integer.parseInt(field.get("IDX_SERVICE_POINT").toString());
		IDX_CLIENT_COUNT = Integer.parseInt(field.get("IDX_CLIENT_COUNT").toString());
		IDX_DELIVERY_PARCEL = Integer.parseInt(field.get("IDX_DELIVERY_PARCEL").toString());
		IDX_PICKING_PARCEL = Integer.parseInt(field.get("IDX_PICKING_PARCEL").toString());
		IDX_DONE = Integer.parseInt(field.get("IDX_DONE").toString());
		IDX_BEGIN_TIME = Integer.parseInt(field.get("IDX_BEGIN_TIME").toString());
		IDX_LOAD_TIME = Integer.parseInt(field.get("IDX_LOAD_TIME").toString());
		IDX_TOTAL_CUT_TIME = Integer.parseInt(field.get("IDX_TOTAL_CUT_TIME").toString());
		IDX_DELIVERY_TIME = Integer.parseInt(field.get("IDX_DELIVERY_TIME").toString());
		IDX_RETURN_TIME = Integer.parseInt(field.get("IDX_RETURN_TIME").toString());
		IDX_UNLOAD_TIME = Integer.parseInt(field.get("IDX_UNLOAD_TIME").toString());
		IDX_TOTAL_TIME = Integer.parseInt(field.get("IDX_TOTAL_TIME").toString());
		IDX_STOP_SERVICE_POINT = Integer.parseInt(field.get("IDX_STOP_SERVICE_POINT").toString());
		IDX_DELIVERED_PARCEL = Integer.parseInt(field.get("IDX_DELIVERED_PARCEL").toString());
		IDX_UNDELIVERED_PARCEL = Integer.parseInt(field.get("IDX_UNDELIVERED_PARCEL").toString());
		IDX_PICKED_PARCEL = Integer.parseInt(field.get("IDX_PICKED_PARCEL").toString());
		IDX_CLIENT_DELIVERED = Integer.parseInt(field.get("IDX_CLIENT_DELIVERED").toString());
		IDX_KM = Integer.parseInt(field.get("IDX_KM").toString());
		// Read like the column positions, but this value is a flag, not a position.
		CREATE = Integer.parseInt(field.get("CREATE").toString());

		// Logs each resolved position and the flag at debug level so that a parameter set can be
		// checked.
		TimsLogger.debug("IDX_ROUND_ID "+IDX_ROUND_ID);
		TimsLogger.debug("IDX_DRIVER_ID "+IDX_DRIVER_ID);
		TimsLogger.debug("IDX_DRIVER_FIRST_NAME "+IDX_DRIVER_FIRST_NAME);
		TimsLogger.debug("IDX_DRIVER_LAST_NAME "+IDX_DRIVER_LAST_NAME);
		TimsLogger.debug("IDX_VEHICLE_ID "+IDX_VEHICLE_ID);
		TimsLogger.debug("IDX_IMMATRICULATION "+IDX_IMMATRICULATION);
		TimsLogger.debug("IDX_DATE "+IDX_DATE);
		TimsLogger.debug("IDX_SERVICE_POINT "+IDX_SERVICE_POINT);
		TimsLogger.debug("IDX_CLIENT_COUNT "+IDX_CLIENT_COUNT);
		TimsLogger.debug("IDX_DELIVERY_PARCEL "+IDX_DELIVERY_PARCEL);
		TimsLogger.debug("IDX_PICKING_PARCEL "+IDX_PICKING_PARCEL);
		TimsLogger.debug("IDX_DONE "+IDX_DONE);
		TimsLogger.debug("IDX_BEGIN_TIME "+IDX_BEGIN_TIME);
		TimsLogger.debug("IDX_LOAD_TIME "+IDX_LOAD_TIME);
		TimsLogger.debug("IDX_TOTAL_CUT_TIME "+IDX_TOTAL_CUT_TIME);
		TimsLogger.debug("IDX_DELIVERY_TIME "+IDX_DELIVERY_TIME);
		TimsLogger.debug("IDX_RETURN_TIME "+IDX_RETURN_TIME);
		TimsLogger.debug("IDX_UNLOAD_TIME "+IDX_UNLOAD_TIME);
		TimsLogger.debug("IDX_TOTAL_TIME "+IDX_TOTAL_TIME);
		TimsLogger.debug("IDX_STOP_SERVICE_POINT "+IDX_STOP_SERVICE_POINT);
		TimsLogger.debug("IDX_DELIVERED_PARCEL "+IDX_DELIVERED_PARCEL);
		TimsLogger.debug("IDX_UNDELIVERED_PARCEL "+IDX_UNDELIVERED_PARCEL);
		TimsLogger.debug("IDX_PICKED_PARCEL "+IDX_PICKED_PARCEL);
		TimsLogger.debug("IDX_CLIENT_DELIVERED "+IDX_CLIENT_DELIVERED);
		TimsLogger.debug("IDX_KM "+IDX_KM);
		TimsLogger.debug("CREATE "+CREATE);
	}
}
