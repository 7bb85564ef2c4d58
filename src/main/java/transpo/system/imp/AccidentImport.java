/*
 * Imports accident rows from an xls or csv file whose column layout, options and value mappings
 * come from the ACCIDENT entry of ImportField. execute loads that map, builds three label-to-id
 * lists, opens a reader chosen by the file extension, then reads the column indexes before walking
 * the rows. For each row it finds or creates the agency, vehicle, driver and garage, turns the
 * responsibility, type and open-status cells into ids, and passes everything to
 * Accident.compareAndUpdate. All rows run in one database transaction, which is rolled back
 * instead of committed when Transport.debug is 1 or more.
 */
package transpo.system.imp;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Garage;
import fr.bradevio.data.bdd.ImportField;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.DataReader;
import transpo.system.imp.util.ExcelReader;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class AccidentImport extends AbstractAutomaticWarning {

	/**
	 * Set in execute from the FILENAME extension and read row by row; stays null when the
	 * extension is neither xls nor csv.
	 */
	private DataReader reader = null;
	/**
	 * Key passed to ImportField.loadHashMap to fetch this importer's settings.
	 */
	private final String MODULE = "ACCIDENT";
	/**
	 * Settings map filled at the start of execute; it must be loaded before loadTranscription and
	 * initColmun read it.
	 */
	HashMap<String, String> field = null;
	/**
	 * Lists of "label;id" strings from the numbered TRN_ keys, used by responsabilityId, typeId
	 * and openId respectively.
	 */
	ArrayList<String> trn_responsability = new ArrayList<String>();
	ArrayList<String> trn_type = new ArrayList<String>();
	ArrayList<String> trn_open = new ArrayList<String>();
	/**
	 * Zero-based column positions set by initColmun; -1 means the column is not configured, and
	 * the row loop then uses a default instead of reading a cell.
	 */
	private int IDX_AGENCY_NAME = -1;
	private int IDX_AGENCY_CODE = -1;
	private int IDX_IMMATRICULATION = -1;
	private int IDX_VEHICLE_ID = -1;
	private int IDX_VEHICLE_CODE = -1;
	private int IDX_DRIVER_CODE = -1;
	private int IDX_DRIVER_ID = -1;
	private int IDX_DRIVER_FIRST_NAME = -1;
	private int IDX_DRIVER_LAST_NAME = -1;
	private int IDX_NUMBER = -1;
	private int IDX_INSURANCE_NUMBER = -1;
	private int IDX_DATE = -1;
	private int IDX_PLACE = -1;
	private int IDX_DESCRIPTION = -1;
	private int IDX_RESPONSABILITY = -1;
	private int IDX_TYPE = -1;
	private int IDX_STEAL = -1;
	private int IDX_BIG_DAMAGES = -1;
	private int IDX_TOWING = -1;
	private int IDX_OPENED = -1;
	private int IDX_IN_TRAFFIC = -1;
	private int IDX_INSURANCE_TYPE = -1;
	private int IDX_INSURANCE_CODE = -1;
	private int IDX_CONVENTION_TYPE = -1;
	private int IDX_GARAGE_ID = -1;
	private int IDX_GARAGE_CODE = -1;
	private int IDX_GARAGE_NAME = -1;
	private int IDX_GRARAGE_ENTRY = -1;
	private int IDX_GRARAGE_OUT = -1;
	private int IDX_RC_COST = -1;
	private int IDX_RC_EXCESS = -1;
	private int IDX_INSURANCE_RECOURSE = -1;
	private int IDX_COMPANY_RECOURSE = -1;
	private int IDX_DAMAGE_EXCESS = -1;
	private int IDX_VAT = -1;
	private int IDX_DILAPIDATION = -1;
	private int IDX_SELF_INSURANCE = -1;
	private int IDX_EXPERT_COST = -1;
	private int IDX_FIXING_COST = -1;
	private int IDX_COMPANY_FIXING_COST = -1;
	private int IDX_LOCATION_DEBT = -1;
	private int IDX_COMPANY_LOCATION_DEBT = -1;
	private int IDX_GUARDING = -1;
	private int IDX_TOTAL_COST = -1;
	private int IDX_TOTAL_INSURANCE = -1;

	/**
	 * Importe un fichier xls ou csv d'accidents, verifie si agence/vehicule/conducteur existent, si non,
	 * les cree, puis met a jour l'accident
	 */
	@Override
    public void execute() {
		TimsLogger.debug("#AccidentImport.process# Enter module");

		// The settings are loaded and the mapping lists built before the parameter check, so the
		// lists exist even when the import then stops.
		field = ImportField.loadHashMap(MODULE);
		loadTranscription();

		// An empty map or a missing FILENAME ends the run here, before any transaction is opened.
		if (field.values().size() == 0 || field.get("FILENAME") == null) {
			TimsLogger.warn("#AccidentImport.process# Missing parameters for AccidentImport (" + MODULE
					+ "), can't continue");
			return;
		}

		// Localised "unknown" label used as the place and description when the column is absent or
		// the cell is blank.
		String unknow = LanguageTranslator.getString("generics.unknown");

		/* stats */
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

		// One transaction covers the whole file, so every row is committed or rolled back
		// together.
		BddTransport.getInstance().startTransaction();
		try {

			String file = field.get("FILENAME");
			// DATE_FORMAT is optional and defaults to day/month/year, which the reader uses to
			// parse the date columns.
			String dateFormat = field.get("DATE_FORMAT") == null ? "dd/MM/yyyy" : field.get("DATE_FORMAT");
			// Takes the text after the last dot; for "accidents.csv" this is "csv". The comparison
			// below is case-sensitive, so only lowercase xls or csv select a reader.
			String ext = file.substring(file.lastIndexOf(".") + 1);

			if (ext.equals("xls"))
				reader = new ExcelReader(file, dateFormat);
			else if (ext.equals("csv"))
				reader = new CsvReader(file, dateFormat);

			// Indexes are read only after the reader is chosen, and any missing IDX_ key makes the
			// toString call throw, which lands in the catch below.
			initColmun();

			// Each call to next moves to the following row, and the get calls read cells from that
			// row.
			while (reader.next()) {

				String agencyName = IDX_AGENCY_NAME == -1 ? null : reader.get(IDX_AGENCY_NAME).trim();
				String agencyCode = IDX_AGENCY_CODE == -1 ? null : reader.get(IDX_AGENCY_CODE).trim();
				String fImmatriculation = IDX_IMMATRICULATION == -1 ? null : reader.get(IDX_IMMATRICULATION).trim();
				if (fImmatriculation != null) {

					// Leading zeros are removed before the registration lookup, so "0042AB"
					// becomes "42AB"; a value of only zeros becomes empty, not null.
					while (fImmatriculation.startsWith("0"))
						fImmatriculation = fImmatriculation.substring(1);
				}

				String fCode = IDX_VEHICLE_CODE == -1 ? null : reader.get(IDX_VEHICLE_CODE).trim();

				// Numeric ids use -1 as "not given", which the lookups below test before calling
				// loadById.
				int fVehicleId = IDX_VEHICLE_ID == -1 ? -1 : reader.getInt(IDX_VEHICLE_ID);

				String fDriverCode = IDX_DRIVER_CODE == -1 ? null : reader.get(IDX_DRIVER_CODE).trim();
				String fDriverFirstName = IDX_DRIVER_FIRST_NAME == -1 ? null : reader.get(IDX_DRIVER_FIRST_NAME)
						.trim();
				String fDriverLastName = IDX_DRIVER_LAST_NAME == -1 ? null : reader.get(IDX_DRIVER_LAST_NAME).trim();

				// When the first and last name share one configured column, the cell is split at
				// the first space. For example, "DUPONT Jean" gives last name "DUPONT" and first
				// name "Jean"; the remainder after the last name is trimmed.
				if (IDX_DRIVER_FIRST_NAME == IDX_DRIVER_LAST_NAME && fDriverFirstName != null
						&& !fDriverFirstName.equals("")) { // nom et prénom dans une seule colonne
					// Only the first space splits the name, so "DE LA TOUR Marie" gives last name
					// "DE" and first name "LA TOUR Marie".
					String[] names = fDriverFirstName.split(" ");
					fDriverLastName = names[0];
					fDriverFirstName = fDriverFirstName.substring(fDriverLastName.length()).trim();
					TimsLogger.debug("fDriverFirstName " + fDriverFirstName + " fDriverLastName"
							+ fDriverLastName);
				}

				int fDriverId = IDX_DRIVER_ID == -1 ? -1 : reader.getInt(IDX_DRIVER_ID);

				String fNumber = IDX_NUMBER == -1 ? null : reader.get(IDX_NUMBER);

				String iNumber = IDX_INSURANCE_NUMBER == -1 ? null : reader.get(IDX_INSURANCE_NUMBER);
				Date date = IDX_DATE == -1 ? null : reader.getDate(IDX_DATE);
				// Place and description fall back to the unknown label when the column is not
				// configured; blank cells are handled after the lookups.
				String fPlace = IDX_PLACE == -1 ? unknow : reader.get(IDX_PLACE);
				String fDescription = IDX_DESCRIPTION == -1 ? unknow : reader.get(IDX_DESCRIPTION);
				String fResponsability = IDX_RESPONSABILITY == -1 ? null : reader.get(IDX_RESPONSABILITY);

				// A flag is true only for the exact text "1"; "oui", "true" or "1.0" all give
				// false.
				boolean fSteal = IDX_STEAL == -1 ? false : reader.get(IDX_STEAL).equals("1");
				boolean fBigDamages = IDX_BIG_DAMAGES == -1 ? false : reader.get(IDX_BIG_DAMAGES).equals("1");
				boolean fTowing = IDX_TOWING == -1 ? false : reader.get(IDX_TOWING).equals("1");
				String fOpened = IDX_OPENED == -1 ? null : reader.get(IDX_OPENED);

				String fType = IDX_TYPE == -1 ? null : reader.get(IDX_TYPE);

				boolean fInTraffic = IDX_IN_TRAFFIC == -1 ? false : reader.get(IDX_IN_TRAFFIC).equals("1");
				String fInsuranceType = IDX_INSURANCE_TYPE == -1 ? null : reader.get(IDX_INSURANCE_TYPE);
				String fInsuranceCode = IDX_INSURANCE_CODE == -1 ? null : reader.get(IDX_INSURANCE_CODE);
				String fConventionType = IDX_CONVENTION_TYPE == -1 ? null : reader.get(IDX_CONVENTION_TYPE);

				int fGarageId = IDX_GARAGE_ID == -1 ? -1 : reader.getInt(IDX_GARAGE_ID);
				String fGarageCode = IDX_GARAGE_CODE == -1 ? null : reader.get(IDX_GARAGE_CODE);
				String fGarageName = IDX_GARAGE_NAME == -1 ? null : reader.get(IDX_GARAGE_NAME);
				Date fGarageEntry = IDX_GRARAGE_ENTRY == -1 ? null : reader.getDate(IDX_GRARAGE_ENTRY);
				Date fGarageOut = IDX_GRARAGE_OUT == -1 ? null : reader.getDate(IDX_GRARAGE_OUT);

				// Amount columns that are not configured count as 0.
				float fRCCost = IDX_RC_COST == -1 ? 0 : reader.getFloat(IDX_RC_COST);
				float fRCExcess = IDX_RC_EXCESS == -1 ? 0 : reader.getFloat(IDX_RC_EXCESS);
				float fInsuranceRecourse = IDX_INSURANCE_RECOURSE == -1 ? 0 : reader.getFloat(IDX_INSURANCE_RECOURSE);
				float fCompanyRecourse = IDX_COMPANY_RECOURSE == -1 ? 0 : reader.getFloat(IDX_COMPANY_RECOURSE);
				float fDamageExcess = IDX_DAMAGE_EXCESS == -1 ? 0 : reader.getFloat(IDX_DAMAGE_EXCESS);
				float fVAT = IDX_VAT == -1 ? 0 : reader.getFloat(IDX_VAT);
				float fDilapidation = IDX_DILAPIDATION == -1 ? 0 : reader.getFloat(IDX_DILAPIDATION);
				float fSelfInsurance = IDX_SELF_INSURANCE == -1 ? 0 : reader.getFloat(IDX_SELF_INSURANCE);
				float fExpertCost = IDX_EXPERT_COST == -1 ? 0 : reader.getFloat(IDX_EXPERT_COST);
				float fFixingCost = IDX_FIXING_COST == -1 ? 0 : reader.getFloat(IDX_FIXING_COST);
				float fCompanyFixingCost = IDX_COMPANY_FIXING_COST == -1 ? 0 : reader
						.getFloat(IDX_COMPANY_FIXING_COST);
				float fLocationDebt = IDX_LOCATION_DEBT == -1 ? 0 : reader.getFloat(IDX_LOCATION_DEBT);
				float fCompanyLocationDebt = IDX_COMPANY_LOCATION_DEBT == -1 ? 0 : reader
						.getFloat(IDX_COMPANY_LOCATION_DEBT);
				float fGuarding = IDX_GUARDING == -1 ? 0 : reader.getFloat(IDX_GUARDING);
				float fTotalCost = IDX_TOTAL_COST == -1 ? 0 : reader.getFloat(IDX_TOTAL_COST);
				float fTotalInsurance = IDX_TOTAL_INSURANCE == -1 ? 0 : reader.getFloat(IDX_TOTAL_INSURANCE);
				TimsLogger.debug("Line : agencyName=" + agencyName + ", agencyCode=" + agencyCode
						+ ", fImmatriculation=" + fImmatriculation + ", fCode=" + fCode + ", fDriverCode="
						+ fDriverCode + ", fDriverFirstName=" + fDriverFirstName + ", fDriverLastName="
						+ fDriverLastName + ", fNumber=" + fNumber + ", date=" + date + ", fPlace=" + fPlace
						+ ", fDescription=" + fDescription + ", fResponsability=" + fResponsability + ", fSteal="
						+ fSteal + ", fBigDamages=" + fBigDamages + ", fTowing=" + fTowing + ", fOpened="
						+ fOpened + ", fType=" + fType + ", fGarageCode=" + fGarageCode + ", fGarageName="
						+ fGarageName);
				// Fresh objects are built for each row, so nothing loaded for one line carries
				// over to the next.
				Accident accident = new Accident();
				Vehicule vehicle = new Vehicule();
				Agence agency = new Agence();
				Conducteur driver = new Conducteur();
				Garage garage = new Garage();

				/**
				 * charger agence si existe, si non, creer agence auto
				 */
				if (!agency.loadByNameOrCode(agencyName, agencyCode)) {
					// A missing agency takes its description from the name, or from the code when
					// no name column exists, and is then reloaded with the same lookup before its
					// key is used for the vehicle, driver and accident.
					agency.setDescription(agencyName == null ? agencyCode : agencyName);
					agency.setCleInterneAgence(agencyCode);
					agency.insert();
					agency.loadByNameOrCode(agencyName, agencyCode);
					agencyCreated++;
				}

				// Lookups run in order id, registration, code, and the first hit stops the chain;
				// creation happens only when every given key misses or none is given.
				if ((fVehicleId == -1 || !vehicle.loadById(fVehicleId))
						&& (fImmatriculation == null || !vehicle.loadByImmat(fImmatriculation, true))
						&& (fCode == null || !vehicle.loadByCode(fCode))) {

					/**
					 * si non vehicule existe et FORCE_VEHICLE_CREATION=0, ignorer la ligne pour ne pas creer
					 * vehicule perdu
					 */
					if ("0".equals(field.get("FORCE_VEHICLE_CREATION"))) {
						// Only the exact value "0" skips the line, so a missing
						// FORCE_VEHICLE_CREATION allows creation. An agency inserted above for
						// this line stays in the transaction.
						ignored++;
						continue;
					}
					vehicle.setAgencyId(agency.getCleAgence());
					vehicle.setRegistrationNumber(fImmatriculation);
					vehicle.setIdentificationNumber(fCode);
					// A failed vehicle insert is counted as ignored, but the line still goes on to
					// the driver, garage and accident steps, unlike a failed driver insert.
					if (vehicle.insert())
						created++;
					else {
						TimsLogger.warn("#AccidentImport.process# Erreur création véhicule");
						ignored++;
					}
				}

				// Driver lookups run in order code, id, then name; the name lookup needs both
				// first and last name.
				if ((fDriverCode == null || !driver.loadByCode(fDriverCode))
						&& (fDriverId == -1 || !driver.loadById(fDriverId))
						&& (fDriverLastName == null || fDriverFirstName == null || !driver.loadByName(
								fDriverLastName, fDriverFirstName))) {

					/**
					 * si non driver existe et FORCE_DRIVER_CREATION=0, ignorer la ligne pour ne pas creer
					 * driver perdu
					 */
					if ("0".equals(field.get("FORCE_DRIVER_CREATION"))) {
						// As for vehicles, only "0" skips; any other value, or no value, lets the
						// driver be created under the row's agency.
						ignored++;
						continue;
					}

					driver.setCleAgence(agency.getCleAgence());
					driver.setMatricule(fDriverCode);
					driver.setPrenom(fDriverFirstName);
					driver.setNom(fDriverLastName);
					if (driver.insert())
						created++;
					else {
						TimsLogger.warn("#AccidentImport.process# Erreur création conducteur");
						ignored++;
						continue;
					}
				}

				// Garage creation is reached only when a code is given and neither the code lookup
				// nor the id lookup finds a garage. When FORCE_GARAGE_CREATION is not "1", such a line is skipped entirely.
				if (fGarageCode != null && !garage.loadByCode(fGarageCode)
						&& (fGarageId == -1 || !garage.loadById(fGarageId))) {
					// Garage creation needs the exact value "1", the opposite default from
					// vehicles and drivers. As fGarageCode is already non-null here, the second
					// test cannot skip the line.
					if (!("1".equals(field.get("FORCE_GARAGE_CREATION")))
							|| (fGarageCode == null && fGarageName == null)) {
						ignored++;
						continue;
					}
					garage.setCode(fGarageCode);
					garage.setName(fGarageName);
					if (garage.insert())
						created++;
					else {
						TimsLogger.warn("#AccidentImport.process# Erreur création garage");
						ignored++;
					}
				}

				// Blank place or description cells are replaced after the lookups, so a blank cell
				// and a missing column end up with the same unknown label.
				if (fPlace == null || fPlace.equals("")) fPlace = unknow;
				if (fDescription == null || fDescription.equals("")) fDescription = unknow;

				TimsLogger.debug("Accident " + fNumber + ". Description " + fDescription + " Vehicle "
						+ vehicle.getRegistrationNumber() + ", driver " + driver.getNom() + ". Global Cost : "
						+ fRCCost);
				// The mapping helpers give -1 for an unmatched type or responsibility, and the
				// open flag is true only when openId returns exactly 1. The garage id is passed
				// even when no garage code was given and no lookup ran.
				accident.compareAndUpdate(fNumber, iNumber, agency.getCleAgence(), driver.getCleConducteur(),
						vehicle.getCleVehicule(), date, fPlace, typeId(fType), false, fSteal, fDescription,
						fBigDamages, responsabilityId(fResponsability), garage.getId(), fGarageEntry,
						fGarageOut, fTowing, fRCCost, fRCExcess, fInsuranceRecourse, fCompanyRecourse,
						fDamageExcess, fVAT, fDilapidation, fSelfInsurance, fExpertCost, fFixingCost,
						fCompanyFixingCost, fLocationDebt, fCompanyLocationDebt, fGuarding, fTotalCost,
						fTotalInsurance, openId(fOpened) == 1, fInTraffic, fInsuranceType, fConventionType,
						fInsuranceCode, null);

			}

			// Debug level 1 or higher runs the whole import and then discards it, which allows a
			// dry run of a file.
			if (Transport.debug >= 1)
				BddTransport.getInstance().rollback();
			else
				BddTransport.getInstance().commit();

		} catch (Exception ex) {
			// Any exception, including a missing IDX_ key, a bad number or a null reader, lands
			// here; at debug level 0 the process exits with status 1 and the summary is not
			// logged.
			TimsLogger.error("Erreur système");
			ex.printStackTrace();

			if (Transport.debug == 0) System.exit(1);

		}

		// The created total counts vehicle, driver and garage inserts together, while agency
		// inserts are counted separately.
		TimsLogger.info("\r\n#Acciedent Import # Final result : " + agencyCreated + " agences crées. " + created
				+ " véhicules crées, " + updated + " mis à jour (changement ou non), " + ignored + " ignorés, ");
	}

	/**
	 * carte correspondant a l'idx de la colonne par le nom de colonne
	 */
	private void initColmun() {

		// Every key listed here must exist in the settings and hold an integer; -1 turns a column
		// off. The garage date columns are read from IDX_GARAGE_ENTRY and IDX_GARAGE_OUT.
		IDX_AGENCY_NAME = Integer.parseInt(field.get("IDX_AGENCY_NAME").toString());
		IDX_AGENCY_CODE = Integer.parseInt(field.get("IDX_AGENCY_CODE").toString());
		IDX_IMMATRICULATION = Integer.parseInt(field.get("IDX_IMMATRICULATION").toString());
		IDX_VEHICLE_ID = Integer.parseInt(field.get("IDX_VEHICLE_ID").toString());
		IDX_VEHICLE_CODE = Integer.parseInt(field.get("IDX_VEHICLE_CODE").toString());

		IDX_DRIVER_ID = Integer.parseInt(field.get("IDX_DRIVER_ID").toString());
		IDX_DRIVER_CODE = Integer.parseInt(field.get("IDX_DRIVER_CODE").toString());
		IDX_DRIVER_FIRST_NAME = Integer.parseInt(field.get("IDX_DRIVER_FIRST_NAME").toString());
		IDX_DRIVER_LAST_NAME = Integer.parseInt(field.get("IDX_DRIVER_LAST_NAME").toString());

		IDX_NUMBER = Integer.parseInt(field.get("IDX_NUMBER").toString());
		IDX_DATE = Integer.parseInt(field.get("IDX_DATE").toString());
		IDX_PLACE = Integer.parseInt(field.get("IDX_PLACE").toString());
		IDX_DESCRIPTION = Integer.parseInt(field.get("IDX_DESCRIPTION").toString());
		IDX_RESPONSABILITY = Integer.parseInt(field.get("IDX_RESPONSABILITY").toString());
		IDX_TYPE = Integer.parseInt(field.get("IDX_TYPE").toString());
		IDX_STEAL = Integer.parseInt(field.get("IDX_STEAL").toString());
		IDX_BIG_DAMAGES = Integer.parseInt(field.get("IDX_BIG_DAMAGES").toString());
		IDX_TOWING = Integer.parseInt(field.get("IDX_TOWING").toString());
		IDX_OPENED = Integer.parseInt(field.get("IDX_OPENED").toString());

		IDX_GARAGE_ID = Integer.parseInt(field.get("IDX_GARAGE_ID").toString());
		IDX_GARAGE_CODE = Integer.parseInt(field.get("IDX_GARAGE_CODE").toString());
		IDX_GARAGE_NAME = Integer.parseInt(field.get("IDX_GARAGE_NAME").toString());
		IDX_GRARAGE_ENTRY = Integer.parseInt(field.get("IDX_GARAGE_ENTRY").toString());
		IDX_GRARAGE_OUT = Integer.parseInt(field.get("IDX_GARAGE_OUT").toString());

		IDX_RC_COST = Integer.parseInt(field.get("IDX_RC_COST").toString());
		IDX_RC_EXCESS = Integer.parseInt(field.get("IDX_RC_EXCESS").toString());
		IDX_INSURANCE_RECOURSE = Integer.parseInt(field.get("IDX_INSURANCE_RECOURSE").toString());
		IDX_COMPANY_RECOURSE = Integer.parseInt(field.get("IDX_COMPANY_RECOURSE").toString());
		IDX_DAMAGE_EXCESS = Integer.parseInt(field.get("IDX_DAMAGE_EXCESS").toString());
		IDX_VAT = Integer.parseInt(field.get("IDX_VAT").toString());
		IDX_DILAPIDATION = Integer.parseInt(field.get("IDX_DILAPIDATION").toString());
		IDX_SELF_INSURANCE = Integer.parseInt(field.get("IDX_SELF_INSURANCE").toString());
		IDX_EXPERT_COST = Integer.parseInt(field.get("IDX_EXPERT_COST").toString());
		IDX_FIXING_COST = Integer.parseInt(field.get("IDX_FIXING_COST").toString());
		IDX_COMPANY_FIXING_COST = Integer.parseInt(field.get("IDX_COMPANY_FIXING_COST").toString());
		IDX_LOCATION_DEBT = Integer.parseInt(field.get("IDX_LOCATION_DEBT").toString());
		IDX_COMPANY_LOCATION_DEBT = Integer.parseInt(field.get("IDX_COMPANY_LOCATION_DEBT").toString());
		IDX_GUARDING = Integer.parseInt(field.get("IDX_GUARDING").toString());
		IDX_IN_TRAFFIC = Integer.parseInt(field.get("IDX_IN_TRAFFIC").toString());
		IDX_INSURANCE_TYPE = Integer.parseInt(field.get("IDX_INSURANCE_TYPE").toString());
		IDX_INSURANCE_CODE = Integer.parseInt(field.get("IDX_INSURANCE_CODE").toString());
		IDX_CONVENTION_TYPE = Integer.parseInt(field.get("IDX_CONVENTION_TYPE").toString());
		IDX_TOTAL_COST = Integer.parseInt(field.get("IDX_TOTAL_COST").toString());
		IDX_TOTAL_INSURANCE = Integer.parseInt(field.get("IDX_TOTAL_INSURANCE").toString());
	}

	private void loadTranscription() {

		// Each list is read from consecutive keys starting at 0 and stops at the first missing
		// number, so TRN_TYPE_0 and TRN_TYPE_2 without TRN_TYPE_1 yield one entry. Entries are
		// appended to the lists already held by this object.
		int x = 0;
		String value = "";
		while ((value = field.get("TRN_RESPONSABILITY_" + x)) != null) {
			trn_responsability.add(value);
			x++;
		}

		x = 0;
		while ((value = field.get("TRN_TYPE_" + x)) != null) {
			trn_type.add(value);
			x++;
		}

		x = 0;
		while ((value = field.get("TRN_OPEN_" + x)) != null) {
			trn_open.add(value);
			x++;
		}
		x = 0;
	}

	/**
	 * Returns -1 for a null cell. With mapping entries, "Tiers;2" maps the cell "Tiers" to 2, and
	 * a non-numeric id throws NumberFormatException.
	 */
	private int responsabilityId(String resp) {
		if (resp == null) return -1;

		if (trn_responsability.size() != 0) {
			for (String tmp : trn_responsability) {
				// The rule is a label match: a TRN_RESPONSABILITY_n entry is "label;id", and the
				// first entry whose label equals the cell value wins. When any entries exist and
				// none match, the result is -1, and
				// the built-in wordings are not consulted.
				if (tmp.startsWith(resp + ";")) return Integer.parseInt(tmp.split(";")[1]);
			}
			return -1;
		}

		// Without mapping entries, the id is the position of the exact wording in
		// Accident.RESPONSABILITY_WORDING, so a match at the third entry gives 2.
		int x = 0;
		for (String tmp : Accident.RESPONSABILITY_WORDING) {
			if (tmp.equals(resp))
				return x;
			else
				x++;
		}
		return -1;
	}

	/**
	 * Works like responsabilityId: -1 for null or no match, and the first matching TRN_TYPE_ entry
	 * wins.
	 */
	private int typeId(String type) {
		if (type == null) return -1;

		if (trn_type.size() != 0) {
			for (String tmp : trn_type) {
				// TRN_TYPE_n entries are "label;id" and are label-matched in key order. An entry
				// with no ";" throws ArrayIndexOutOfBoundsException.
				if (tmp.startsWith(type + ";")) return Integer.parseInt(tmp.split(";")[1]);
			}
			return -1;
		}

		// The fallback uses the position in Accident.TYPE_WORDING as the id, with exact,
		// case-sensitive equality.
		int x = 0;
		for (String tmp : Accident.TYPE_WORDING) {
			if (tmp.equals(type))
				return x;
			else
				x++;
		}

		return -1;
	}

	/**
	 * Unlike the other two helpers, null and unmatched values give 0, not -1, and execute treats
	 * only 1 as opened; an entry "Oui;2" therefore leaves the accident not opened.
	 */
	private int openId(String status) {
		if (status == null) return 0;

		if (trn_open.size() != 0) {
			for (String tmp : trn_open) {
				// Entries are label-matched as "label;id". An unmatched status gives 0, which the
				// caller reads as not opened.
				if (tmp.startsWith(status + ";")) return Integer.parseInt(tmp.split(";")[1]);
			}
			return 0;
		}

		// With no TRN_OPEN_n entries, the cell holds an integer itself. A blank or text value gives
		// 0, as an unmatched entry does.
		return Fonctions.isInt(status) ? Integer.parseInt(status) : 0;
	}
}
