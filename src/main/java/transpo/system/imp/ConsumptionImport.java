/*
 * Reads a fuel-consumption spreadsheet or CSV file and writes one consumption entry per row. The
 * file path, column layout and options all come from import settings stored under the module key.
 * execute loads those settings and picks a reader by file extension, then initColmun turns the
 * same settings map into the column index fields and the title and time-resolution flags that the
 * row loop reads. For each row the agency, vehicle and driver are looked up or created, then the
 * driver's existing consumption for that date is loaded and passed every value through
 * compareAndUpdate. The whole file runs in one transaction, which is rolled back when
 * Transport.debug is at least 1 and committed otherwise.
 */
package transpo.system.imp;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.ImportField;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.ExcelReader;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Import fuel consumption data files.
 */
public class ConsumptionImport extends AbstractAutomaticImport {

	/**
	 * Key passed to ImportField.loadHashMap to fetch this import's settings.
	 */
	private final String MODULE = "CONSUMPTION";
	/**
	 * Settings keyed by name (FILENAME, DATE_FORMAT, TITLE, TIME_RESOLUTION, each IDX_* column),
	 * reloaded on every execute and read again by initColmun.
	 */
	HashMap<String, String> field = null;
	ArrayList<String> trn_responsability = new ArrayList<String>();
	ArrayList<String> trn_type = new ArrayList<String>();
	ArrayList<String> trn_open = new ArrayList<String>();

	// Infos de champs du CSV. -1 signifie optionnel

	private int IDX_AGENCY_NAME = -1;
	/**
	 * Every IDX_* field is overwritten by initColmun before any row is read, so these -1 defaults
	 * only describe the meaning of -1: column absent.
	 */
	private int IDX_AGENCY_CODE = -1;

	/* VEHICULES */
	private int IDX_IMMATRICULATION = -1;
	private int IDX_VEHICLE_ID = -1; // Si l'identifiant véhicule est explicité,
										// pas besoin de calcul
	private int IDX_VEHICLE_CODE = -1; // ID véhicule

	/* CONDUCTEURS */
	private int IDX_DRIVER_CODE = -1;
	private int IDX_DRIVER_ID = -1; // Si l'identifiant chauffeur est explicite,
									// pas besoin du code & autres
									// caractéristiques
	private int IDX_DRIVER_FIRST_NAME = -1;
	private int IDX_DRIVER_LAST_NAME = -1;

	/* Données issues des BdD Conso & Entête */
	private int IDX_DATE = -1;
	private int IDX_CONSUMPTION = -1;
	private int IDX_LITERS = -1;
	private int IDX_LENGTH = -1; // Durée de conduite en minutes
	private int IDX_KM = -1;
	private int IDX_STOP_LENGTH = -1; // Durée de l'arrêt
	private int IDX_STOP_LENGTH_STRENGTH = -1; // Durée de l'arrêt moteur allumé
	private int IDX_STOP_LENGTH_IN_TRAFFIC = -1; // Durée de l'arrêt moteur allumé
													// à l'arrêt (EXPLOITATION)
	private int IDX_LENGTH_BRAKE = -1;
	private int IDX_REG_DELTA = -1;
	private int IDX_CO2 = -1;
	private int IDX_TRAVEL_NOTATION = -1;

	/**
	 * Process import.
	 */

	@Override
	public void execute() {
		TimsLogger.debug("#ConsumptionImport.process# Enter module");

		// Settings are reloaded here so that changes between runs take effect.
		field = ImportField.loadHashMap(MODULE);

		// Check if we have parameters from bdd
		if (field.values().size() == 0 || field.get("FILENAME") == null) {
			// Returns before the transaction starts, so there is nothing to roll back.
			TimsLogger.warn("#ConsumptionImport.process# Missing parameters for " + MODULE + ", can't continue");
			return;
		}

		String unknown = LanguageTranslator.getString("generics.unknown");

		Agence agency = null;
		Vehicule vehicle = null;
		Conducteur driver = null;

		// created is incremented for both vehicle and driver inserts.
		int created = 0;
		int updated = 0;
		int unchanged = 0;
		int agencyCreated = 0;
		int typeCreated = 0;
		int affectationCreated = 0;
		int acCreated = 0;
		int bodyCreated = 0;
		int modelCreated = 0;
		int ignored = 0;

		// Informations lues dans le CSV
		String fImmatriculation, fCode, fDriverCode, fDriverFirstName, fDriverLastName;
		// -1 means the file has no ID column, which skips the matching loadById lookup below.
		int fVehicleId, fDriverId; // Identifiant interne BdD du véhicule et du
									// chauffeur
		Date fDate;
		float fLiters, fKm, fLengthBrake;
		float fConsumption;
		int fTravelNotation;
		int fCO2; // Emission en CO2
		int fRegDelta;
		int fLength, fStopLength;
		int fStopLengthStrength, fStopLengthInTraffic;
		String agencyName, agencyCode;

		// Every insert and consumption update for the whole file shares this transaction, so the
		// commit or rollback at the end applies to all rows together.
		BddTransport.getInstance().startTransaction();

		try {

			String file = field.get("FILENAME");
			TimsLogger.debug("#ConsumptionImport.process# Loading " + file + " for module " + MODULE);

			// DATE_FORMAT is optional and is handed to the reader, which uses it for getDate.
			String dateFormat = (field.get("DATE_FORMAT") == null) ? "dd/MM/yyyy" : field.get("DATE_FORMAT");

			// Detect file type
			String type = file.substring(file.lastIndexOf(".") + 1);
			// The extension is the text after the last dot, so "conso.v2.csv" gives "csv". A
			// missing file stops the run here after logging.
			if (!new File(file).exists()) {
				TimsLogger.error(file + " does not exists");
				return;
			}

			// Depending on file extension, use different readers
			if (type.equals("xls")) {
				TimsLogger.debug("#ConsumptionImport.process# using excel reader");
				reader = new ExcelReader(file, dateFormat);
			} else if (type.equals("csv")) {
				TimsLogger.debug("#ConsumptionImport.process# using csv reader");
				reader = new CsvReader(file, dateFormat);
			}

			// Must run before any row is read, since it sets the column indexes, header flag and
			// time resolution. A missing or non-numeric setting throws there and ends up in the
			// catch below.
			initColmun();

			// Skip the title line
			if (this.fileContainsTitle) {
				// One extra next() consumes the header row without parsing it.
				reader.next();
			}

			// Let's read the file line by line
			while (reader.next()) {
				// We assume all information will be here
				agencyName = IDX_AGENCY_NAME == -1 ? null : reader.get(IDX_AGENCY_NAME).trim();
				// A column index of -1 yields null for text fields, and present values are
				// trimmed.
				agencyCode = IDX_AGENCY_CODE == -1 ? null : reader.get(IDX_AGENCY_CODE).trim();

				// Leading zeros are stripped next, so "00AB123" becomes "AB123" and "000" becomes
				// "".
				fImmatriculation = IDX_IMMATRICULATION == -1 ? null : reader.get(IDX_IMMATRICULATION).trim();
				// Leading zeros of the registration number are ignored
				if (fImmatriculation != null)
					while (fImmatriculation.startsWith("0"))
						fImmatriculation = fImmatriculation.substring(1);

				fCode = IDX_VEHICLE_CODE == -1 ? null : reader.get(IDX_VEHICLE_CODE).trim();
				fVehicleId = (IDX_VEHICLE_ID == -1 ? -1 : reader.getInt(IDX_VEHICLE_ID));

				fDriverCode = IDX_DRIVER_CODE == -1 ? null : reader.get(IDX_DRIVER_CODE).trim();
				fDriverFirstName = IDX_DRIVER_FIRST_NAME == -1 ? null : reader.get(IDX_DRIVER_FIRST_NAME).trim();
				fDriverLastName = IDX_DRIVER_LAST_NAME == -1 ? null : reader.get(IDX_DRIVER_LAST_NAME).trim();

				// When first and last name share one column, that cell holds the full name. Its
				// first word becomes the last name and the rest becomes the first name: "DUPONT
				// Jean Marc" gives last name "DUPONT" and first name "Jean Marc". If both indexes
				// are -1, the first name is null and this is skipped.
				if ((IDX_DRIVER_FIRST_NAME == IDX_DRIVER_LAST_NAME) && fDriverFirstName != null
						&& !fDriverFirstName.equals("")) {
					String names[] = fDriverFirstName.split(" ");
					fDriverLastName = names[0];
					// Cuts off the last-name prefix and trims the rest, so a one-word cell leaves
					// an empty first name.
					fDriverFirstName = fDriverFirstName.substring(fDriverLastName.length()).trim();
					TimsLogger.debug("fDriverFirstName " + fDriverFirstName + " fDriverLastName" + fDriverLastName);
				}

				fDriverId = (IDX_DRIVER_ID == -1 ? -1 : reader.getInt(IDX_DRIVER_ID));

				fDate = IDX_DATE == -1 ? null : reader.getDate(IDX_DATE);
				// An absent numeric column reads as 0, and an absent date as null.
				fConsumption = IDX_CONSUMPTION == -1 ? 0 : reader.getFloat(IDX_CONSUMPTION);
				fLiters = IDX_LITERS == -1 ? 0 : reader.getFloat(IDX_LITERS);
				fKm = IDX_KM == -1 ? 0 : reader.getFloat(IDX_KM);

				fLengthBrake = IDX_LENGTH_BRAKE == -1 ? 0 : reader.getFloat(IDX_LENGTH_BRAKE);
				fCO2 = IDX_CO2 == -1 ? 0 : reader.getInt(IDX_CO2);
				fRegDelta = IDX_REG_DELTA == -1 ? 0 : reader.getInt(IDX_REG_DELTA);
				fTravelNotation = IDX_TRAVEL_NOTATION == -1 ? 0 : reader.getInt(IDX_TRAVEL_NOTATION);
				fLength = IDX_LENGTH == -1 ? 0 : reader.getInt(IDX_LENGTH);
				fStopLength = IDX_STOP_LENGTH == -1 ? 0 : reader.getInt(IDX_STOP_LENGTH);
				fStopLengthStrength = IDX_STOP_LENGTH_STRENGTH == -1 ? 0 : reader.getInt(IDX_STOP_LENGTH_STRENGTH);
				fStopLengthInTraffic = IDX_STOP_LENGTH_IN_TRAFFIC == -1 ? 0 : reader
						.getInt(IDX_STOP_LENGTH_IN_TRAFFIC);

				// Depending time resolution at import, read time accordingly
				if (timeResolution == 2) { // Seconds
					// With resolution 2 the durations are read as seconds and converted to whole
					// minutes by integer division, so 150 becomes 2. Any other resolution keeps
					// the values as read.
					fLength = fLength / 60;
					fStopLength = fStopLength / 60;
					fStopLengthStrength /= 60;
					fStopLengthInTraffic /= 60;
				}

				TimsLogger.debug("Line : agencyName=" + agencyName + ", agencyCode=" + agencyCode
						+ ", fImmatriculation=" + fImmatriculation + ", fCode=" + fCode + ", fDriverCode="
						+ fDriverCode + ", fDriverFirstName=" + fDriverFirstName + ", fDriverLastName="
						+ fDriverLastName);

				// Check if vehicle already exists
				vehicle = new Vehicule();
				// New objects are built for every row so that no loaded data carries over from the
				// previous row.
				agency = new Agence();
				driver = new Conducteur();

				// Un des 2 champs au moins doit être rempli
				if (agencyName != null || agencyCode != null) {
					// When both agency name and code are null, agency stays an unloaded Agence and
					// its getCleAgence is used as-is below.
					if (!agency.loadByNameOrCode(agencyName, agencyCode)) {
						agency.setDescription(agencyName == null ? agencyCode : agencyName);
						agency.setCleInterneAgence(agencyCode);
						agency.insert();
						// Reload value after insert
						agency.loadByNameOrCode(agencyName, agencyCode);
						// The reload gives getCleAgence the stored key, which the new vehicle,
						// driver and consumption entry reference below.
						agencyCreated++;
					}
				}

				// Tries the database ID, then the registration (loadByImmat with true), then the
				// code. Each step runs only when its value is present and the earlier ones failed,
				// and the chain stops at the first match.
				if ((fVehicleId == -1 || !vehicle.loadById(fVehicleId))
						&& (fImmatriculation == null || !vehicle.loadByImmat(fImmatriculation, true))
						&& (fCode == null || !vehicle.loadByCode(fCode))) {
					// Fetched vehicle must be registered
					if ("0".equals(field.get("FORCE_VEHICLE_CREATION"))) {
						// A FORCE_VEHICLE_CREATION value of exactly "0" skips the whole row. An
						// absent setting or any other value creates the vehicle.
						ignored++;
						continue;
					}

					vehicle.setAgencyId(agency.getCleAgence());
					vehicle.setRegistrationNumber(fImmatriculation);
					vehicle.setIdentificationNumber(fCode);
					if (vehicle.insert())
						created++;
					else {
						TimsLogger.warn("#ConsumptionImport.process# Erreur création véhicule");
						ignored++;
					}
				}

				// Driver
				if ((fDriverCode == null || !driver.loadByCode(fDriverCode))
						&& (fDriverId == -1 || !driver.loadById(fDriverId))
						&& (fDriverLastName == null || fDriverFirstName == null || !driver.loadByName(fDriverLastName,
								fDriverFirstName))) {
					// Driver could not be found - not creating it on the fly
					if ("0".equals(field.get("FORCE_DRIVER_CREATION"))) {
						// FORCE_DRIVER_CREATION works like the vehicle flag, where "0" drops the
						// row.
						ignored++;
						continue;
					}

					// A created driver belongs to this row's agency.
					driver.setCleAgence(agency.getCleAgence());
					driver.setMatricule(fDriverCode);
					driver.setPrenom(fDriverFirstName);
					driver.setNom(fDriverLastName);
					if (driver.insert())
						created++;
					else {
						TimsLogger.warn("#ConsumptionImport.process# Erreur création conducteur");
						ignored++;
						// A failed driver insert drops the row before any consumption is written.
						continue;
					}
				}

				TimsLogger.debug("#ConsumptionImport.process# Saving " + agency.getCleAgence() + ", "
						+ driver.getCleConducteur() + ", " + vehicle.getCleVehicule() + ", " + fDate + ", "
						+ fConsumption + ", " + fLiters + ", " + fLength + ", " + fKm);

				FuelConsumption tmp = new FuelConsumption();
				// The existing entry is found by driver and date only. The vehicle and agency keys
				// are passed along to compareAndUpdate, which works on the loaded entry.
				tmp.loadByDriverAndDate(driver.getCleConducteur(), fDate);
				tmp.compareAndUpdate(agency.getCleAgence(), driver.getCleConducteur(), vehicle.getCleVehicule(), fDate,
						fConsumption, fLiters, fLength, fKm, 0, fStopLength, fStopLengthStrength, fStopLengthInTraffic,
						fLengthBrake, fRegDelta, fCO2, fTravelNotation);
			}

			// Debug level 1 or above makes the run a dry run that discards every change.
			if (Transport.debug >= 1) {
				TimsLogger.debug("#ConsumtpionImport# Rollback...");
				BddTransport.getInstance().rollback();
			} else
				BddTransport.getInstance().commit();

		} catch (Exception ex) {
			// Any exception stops the remaining rows. At debug 0 the process exits with status 1;
			// otherwise it continues to the summary below.
			TimsLogger.error("Erreur système");
			ex.printStackTrace();
			if (Transport.debug == 0)
				System.exit(1);
		}

		// Reports agencyCreated, created (vehicle plus driver inserts) and ignored.
		TimsLogger.info("\r\n#Consumption Import # Final result : " + agencyCreated + " agences crées. " + created
				+ " véhicules crées, " + ignored + " ignorés, ");

	}

	/**
	 * Reads the column indexes from the import fields.
	 */
	private void initColmun() {
		// Only the value "1" marks a header row. An absent setting or any other value means the
		// first line is data.
		this.fileContainsTitle = (field.get("TITLE") == null) ? false : (field.get("TITLE").toString().equals("1") ? true
				: false);

		// TIME_RESOLUTION must be present and numeric, and execute treats 2 as seconds.
		this.timeResolution = Integer.parseInt(field.get("TIME_RESOLUTION").toString());

		// Every IDX_* setting must be present, because toString on a missing one throws. A value
		// of -1 marks the column as absent.
		this.IDX_AGENCY_NAME = Integer.parseInt(field.get("IDX_AGENCY_NAME").toString());
		this.IDX_AGENCY_CODE = Integer.parseInt(field.get("IDX_AGENCY_CODE").toString());

		/* VEHICULES */
		this.IDX_IMMATRICULATION = Integer.parseInt(field.get("IDX_IMMATRICULATION").toString());
		this.IDX_VEHICLE_ID = Integer.parseInt(field.get("IDX_VEHICLE_ID").toString());
		this.IDX_VEHICLE_CODE = Integer.parseInt(field.get("IDX_VEHICLE_CODE").toString());

		/* CONDUCTEURS */
		this.IDX_DRIVER_ID = Integer.parseInt(field.get("IDX_DRIVER_ID").toString());
		this.IDX_DRIVER_CODE = Integer.parseInt(field.get("IDX_DRIVER_CODE").toString());
		this.IDX_DRIVER_FIRST_NAME = Integer.parseInt(field.get("IDX_DRIVER_FIRST_NAME").toString());
		this.IDX_DRIVER_LAST_NAME = Integer.parseInt(field.get("IDX_DRIVER_LAST_NAME").toString());

		/* Données issues des BdD Conso & Entête */
		this.IDX_DATE = Integer.parseInt(field.get("IDX_DATE").toString());

		this.IDX_CONSUMPTION = Integer.parseInt(field.get("IDX_CONSUMPTION").toString());
		this.IDX_LITERS = Integer.parseInt(field.get("IDX_LITERS").toString());
		this.IDX_LENGTH = Integer.parseInt(field.get("IDX_LENGTH").toString());
		this.IDX_KM = Integer.parseInt(field.get("IDX_KM").toString());
		this.IDX_STOP_LENGTH = Integer.parseInt(field.get("IDX_STOP_LENGTH").toString());
		this.IDX_STOP_LENGTH_STRENGTH = Integer.parseInt(field.get("IDX_STOP_LENGTH_STRENGTH").toString());
		this.IDX_STOP_LENGTH_IN_TRAFFIC = Integer.parseInt(field.get("IDX_STOP_LENGTH_IN_TRAFFIC").toString());
		this.IDX_LENGTH_BRAKE = Integer.parseInt(field.get("IDX_LENGTH_BRAKE").toString());
		this.IDX_REG_DELTA = Integer.parseInt(field.get("IDX_REG_DELTA").toString());
		this.IDX_CO2 = Integer.parseInt(field.get("IDX_CO2").toString());
		this.IDX_TRAVEL_NOTATION = Integer.parseInt(field.get("IDX_TRAVEL_NOTATION").toString());

	}

}
