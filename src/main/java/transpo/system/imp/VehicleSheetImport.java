/*
 * Reads vehicle rows from an xls or csv sheet named in stored import parameters and writes them to
 * the database inside one transaction. execute loads the parameter map for MODULE, picks a reader
 * from the file extension and fills the column indexes through initColmun. For each row it finds
 * or creates the agency and the optional type, body, model, affectation and analytic code records
 * by name, then inserts or updates the vehicle keyed by its registration number. Counters feed a
 * summary into warnContent and the log, and the sheet file is deleted once the import ends.
 */
package transpo.system.imp;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.ImportField;
import fr.bradevio.data.bdd.VehicleAffectation;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.VehicleBody;
import fr.bradevio.data.bdd.VehicleModel;
import fr.bradevio.data.bdd.VehicleType;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.DataReader;
import transpo.system.imp.util.ExcelReader;

public class VehicleSheetImport extends AbstractAutomaticWarning {

    /**
     * Chosen in execute from the file extension, advanced row by row with next() and closed after
     * the last row.
     */
    private DataReader reader = null;

    /**
     * Key passed to ImportField.loadHashMap to fetch this import's parameters: FILENAME, an
     * optional DATE_FORMAT and one IDX_ entry per column.
     */
    private final String MODULE = "VEHICLE_SHEET";
    /**
     * Parameter map filled at the start of execute and read again by initColmun, so it must be
     * loaded before the column indexes are parsed.
     */
    HashMap<String, String> field = null;
    /**
     * Zero-based column positions in the sheet, filled by initColmun. A value of -1 means the
     * column is absent: text fields then become null, numeric fields "0" and dates null.
     */
    private int IDX_AGENCY = -1;
    private int IDX_AGENCY_CODE = -1;
    private int IDX_IMMATRICULATION = -1;
    private int IDX_DESIGNATION = -1;
    private int IDX_IDENTIFICATION = -1;
    private int IDX_FAMILLE = -1;
    private int IDX_MARQUE = -1;
    private int IDX_COMMENTAIRE = -1;
    private int IDX_DATE_ENTREE = -1;
    private int IDX_DATE_SORTIE = -1;
    private int IDX_ARCHIVAGE = -1;
    private int IDX_LOCATION_LIMIT = -1;
    private int IDX_GUARANTEE = -1;
    private int IDX_LOCATION_KM = -1;
    private int IDX_LAST_KNOWN_KM = -1;
    private int IDX_OWNER = -1;
    private int IDX_LOCATION_PRICE = -1;
    private int IDX_TYPE = -1;
    private int IDX_BODY = -1;
    private int IDX_MODEL = -1;
    private int IDX_AFFECTATION = -1;
    private int IDX_ANALYTIC_CODE = -1;

    /**
     * Any exception raised while reading rows or writing records is logged and rethrown to the
     * caller.
     */
    @Override
    public void execute() throws Exception {
        //
        // Validate parameters
        //
        if ((field = ImportField.loadHashMap(MODULE)).values().size() == 0
                || field.get("FILENAME") == null) {
            TimsLogger.warn("#VehicleSheetImport.process# Missing parameters for VehicleSheetImport ("
                    + MODULE + "), can't continue");
            return;
        }
        // Each row adds to exactly one of created, updated or ignored, unless it is skipped for an
        // exit date. The other counters track referenced records that had to be inserted.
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

        // The transaction opens before the try block. It is committed or rolled back only after
        // every row has been processed.
        BddTransport.getInstance().startTransaction();
        String file = field.get("FILENAME");

        try {
            // The date pattern is handed to the reader, which uses it to parse the date columns
            // read through getDate.
            String dateFormat = field.get("DATE_FORMAT") == null ? "dd/MM/yyyy" : field.get("DATE_FORMAT");
            // The extension is everything after the last dot, and it must equal xls or csv
            // exactly; any other value leaves reader unset.
            String ext = file.substring(file.lastIndexOf(".") + 1);
            if (ext.equals("xls")) {
                reader = new ExcelReader(file, dateFormat);
            } else if (ext.equals("csv")) {
                reader = new CsvReader(file, dateFormat);
            }
            // Every IDX_ key must be present with an integer value. A missing or non-numeric entry
            // throws here, before any row is read.
            initColmun();
            while (reader.next()) {
                // Nous tentons d'importer
                String fImmatriculation = IDX_IMMATRICULATION == -1
                        ? null : reader.get(IDX_IMMATRICULATION);
                String fIdentification = IDX_IDENTIFICATION == -1
                        ? null : reader.get(IDX_IDENTIFICATION);
                String fDesignation = IDX_DESIGNATION == -1
                        ? null : reader.get(IDX_DESIGNATION);
                String fFamille = IDX_FAMILLE == -1
                        ? null : reader.get(IDX_FAMILLE);
                String fMarque = IDX_MARQUE == -1
                        ? null : reader.get(IDX_MARQUE);
                String fComm = IDX_COMMENTAIRE == -1
                        ? null : reader.get(IDX_COMMENTAIRE);
                // Missing numeric columns and blank cells default to "0" so that the parseInt and
                // parseFloat calls below still succeed. A non-numeric cell throws and aborts the
                // whole import.
                String fLocationKm = IDX_LOCATION_KM == -1 || reader.get(IDX_LOCATION_KM).equals("")
                        ? "0" : reader.get(IDX_LOCATION_KM);
                String fLastKm = IDX_LAST_KNOWN_KM == -1 || reader.get(IDX_LAST_KNOWN_KM).equals("")
                        ? "0" : reader.get(IDX_LAST_KNOWN_KM);
                String fOwner = IDX_OWNER == -1
                        ? null : reader.get(IDX_OWNER);
                String fLocationPrice = IDX_LOCATION_PRICE == -1 || reader.get(IDX_LOCATION_PRICE).equals("")
                        ? "0" : reader.get(IDX_LOCATION_PRICE);
                Date fGuarantee = IDX_GUARANTEE == -1
                        ? null : reader.getDate(IDX_GUARANTEE);
                Date fLocationLimit = IDX_LOCATION_LIMIT == -1
                        ? null : reader.getDate(IDX_LOCATION_LIMIT);
                Date dEntree = IDX_DATE_ENTREE == -1
                        ? null : reader.getDate(IDX_DATE_ENTREE);
                // Dates are turned back into yyyy-MM-dd text because the vehicle stores its entry
                // and exit dates as strings, and the exit-date test below compares against that
                // text.
                String dateEntree = ConversionTime.dateToString(dEntree, "yyyy-MM-dd");
                Date dSortie = IDX_DATE_SORTIE == -1
                        ? null : reader.getDate(IDX_DATE_SORTIE);
                String dateSortie = ConversionTime.dateToString(dSortie, "yyyy-MM-dd");
                // The agency is looked up for every row, even when both the name and the code are
                // null.
                String agency = IDX_AGENCY == -1 ? null : reader.get(IDX_AGENCY);
                String agencyCode = IDX_AGENCY_CODE == -1 ? null : reader.get(IDX_AGENCY_CODE);
                // Ajout type, body, model, affectation, code analytique
                String type = IDX_TYPE == -1 ? null : reader.get(IDX_TYPE);
                String body = IDX_BODY == -1 ? null : reader.get(IDX_BODY);
                String model = IDX_MODEL == -1 ? null : reader.get(IDX_MODEL);
                String affectation = IDX_AFFECTATION == -1 ? null : reader.get(IDX_AFFECTATION);
                String analytique = IDX_ANALYTIC_CODE == -1 ? null : reader.get(IDX_ANALYTIC_CODE);
                Vehicule currentVehicle = new Vehicule();
                Agence currentAgence = new Agence();
                VehicleType currentType = new VehicleType();
                VehicleBody currentBody = new VehicleBody();
                VehicleAffectation currentAffectation = new VehicleAffectation();
                VehicleModel currentModel = new VehicleModel();
                VehicleAnalyticCode currentAnalyticCode = new VehicleAnalyticCode();
                // Find-or-create pattern: when neither the name nor the code matches a stored
                // agency, a new one is inserted and then reloaded, so that getCleAgence returns
                // the key of the stored record for the vehicle below.
                if (!currentAgence.loadByNameOrCode(agency, agencyCode)) {
                    currentAgence.setDescription(agency);
                    currentAgence.setCleInterneAgence(agencyCode);
                    currentAgence.insert();
                    currentAgence.loadByNameOrCode(agency, agencyCode);
                    agencyCreated++;
                }

                // Ajout des différentes données type, body, model, affectation
                if (type != null && !currentType.loadByName(type)) {
                    currentType.setName(type);
                    currentType.insert();
                    currentType.loadByName(type);
                    typeCreated++;
                }
                if (body != null && !currentBody.loadByName(body)) {
                    currentBody.setName(body);
                    currentBody.insert();
                    currentBody.loadByName(body);
                    bodyCreated++;
                }
                if (model != null && !currentModel.loadByName(model)) {
                    currentModel.setName(model);
                    currentModel.insert();
                    currentModel.loadByName(model);
                    modelCreated++;
                }
                if (affectation != null && !currentAffectation.loadByName(affectation)) {
                    currentAffectation.setName(affectation);
                    currentAffectation.insert();
                    currentAffectation.loadByName(affectation);
                    affectationCreated++;
                }
                // The analytic code record uses the same sheet text for both its name and its
                // code.
                if (analytique != null && !currentAnalyticCode.loadByName(analytique)) {
                    currentAnalyticCode.setName(analytique);
                    currentAnalyticCode.setCode(analytique);
                    currentAnalyticCode.insert();
                    currentAnalyticCode.loadByName(analytique);
                    acCreated++;
                }
                // Rows with a null or empty registration number are only counted as ignored,
                // although their agency and reference records may already have been created above.
                if (fImmatriculation != null && !fImmatriculation.equals("")) {
                    // The registration number is the only key used to match a row against a stored
                    // vehicle.
                    if (!currentVehicle.loadByImmat(fImmatriculation, false)) {
                        // Le véhicule n'existe pas dans la base. Dans ce cas, on le rajoute
                        TimsLogger.debug("Create vehicle " + fImmatriculation);
                        // condition ajouté pour ne pas récupérer dans la base les véhicules qui ne sont plus présent dans le parc
                        if (!dateSortie.equals("") && !dateSortie.equals("1970-01-01")) {
                            Date date = ConversionTime.stringToDate(dateSortie, "yyyy-MM-dd");
                            Date now = new Date();
                            if (!date.after(now)) {
                                continue;
                            }
                        }
                        TimsLogger.debug("Create vehicle " + fImmatriculation);
                        currentVehicle.setAgencyId(currentAgence.getCleAgence());
                        currentVehicle.setDesignation(fDesignation);
                        currentVehicle.setRegistrationNumber(fImmatriculation);
                        currentVehicle.setIdentificationNumber(fIdentification);
                        currentVehicle.setCategory(fFamille);
                        currentVehicle.setBrand(fMarque);
                        currentVehicle.setComment(fComm);
                        // parseInt and parseFloat get "0" for absent or blank cells. A non-numeric
                        // cell throws and aborts the whole import.
                        currentVehicle.setLocationKm(Integer.parseInt(fLocationKm));
                        currentVehicle.setLastKnownKm(Integer.parseInt(fLastKm));
                        currentVehicle.setDateEntree(dateEntree);
                        currentVehicle.setDateSortie(dateSortie);
                        currentVehicle.setOwner(fOwner);
                        currentVehicle.setGuarantee(fGuarantee);
                        currentVehicle.setLocationLimit(fLocationLimit);
                        currentVehicle.setLocationPrice(Float.parseFloat(fLocationPrice));
                        currentVehicle.setBodyId(currentBody.getId());
                        currentVehicle.setTypeId(currentType.getId());
                        currentVehicle.setAffectationId(currentAffectation.getId());
                        currentVehicle.setModelId(currentModel.getId());
                        currentVehicle.setAnalyticCodeId(currentAnalyticCode.getId());

                        // Every field of the new vehicle comes from the sheet except the reference
                        // ids, which come from the records resolved above.
                        currentVehicle.insert();
                        created++;
                    } else {
                        // Le véhicule existe, il faut voir si les données ont changé
                        TimsLogger.debug("Update vehicle " + fImmatriculation);

                        // The existing vehicle's own average daily km is passed back unchanged,
                        // and the last known km from the sheet is not part of this call.
                        currentVehicle.compareAndUpdate(
                                currentAgence.getCleAgence(),
                                fDesignation,
                                fMarque,
                                fFamille,
                                fImmatriculation,
                                fIdentification,
                                dateEntree,
                                dateSortie,
                                fComm,
                                fGuarantee,
                                fOwner,
                                fLocationLimit,
                                Integer.parseInt(fLocationKm),
                                Float.parseFloat(fLocationPrice),
                                currentVehicle.getAverageDailyKm(),
                                currentType.getId(),
                                currentAffectation.getId(),
                                currentBody.getId(),
                                currentModel.getId(),
                                currentAnalyticCode.getId()
                        );
                        // Counted whether or not compareAndUpdate changed anything, which matches
                        // the "changement ou non" wording in the log.
                        updated++;
                    }

                } else {
                    ignored++;
                }
            }
            // When Transport.debug is 1 or more, all inserts and updates from this run are rolled
            // back, so the file can be processed without changing the database.
            if (Transport.debug >= 1) {
                BddTransport.getInstance().rollback();
            } else {
                BddTransport.getInstance().commit();
            }
            // The processed total is updated + created + ignored. For example 3 created, 5 updated
            // and 2 rows without a plate give "10 fiches traitées". Rows skipped for an exit date
            // are not included.
            warnContent = "Import du fichier véhicule " + file + " => "
                    + (updated + created + ignored) + " fiches traitées : "
                    + agencyCreated + " agences crées. " + created
                    + " véhicules crées, " + ignored
                    + " ignorées (champs manquants).";
            TimsLogger.info("\r\n#VehicleSheetImport# Final result : "
                    + agencyCreated + " agences crées. " + created
                    + " véhicules crées, " + updated
                    + " mis à jour (changement ou non), " + ignored
                    + " ignorés, ");
            // The source file is deleted only after the transaction has ended. An exception skips
            // both close and delete, so the file stays for another attempt.
            reader.close();
            File tmp = new File(file);
            tmp.delete();
        } catch (Exception ex) {
            TimsLogger.error("Erreur VehicleSheetImport");
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Parses each column position from the parameter map into the IDX_ fields. A stored value of
     * -1 marks a column that the row loop treats as absent.
     */
    private void initColmun() {
        IDX_AGENCY = Integer.parseInt(field.get("IDX_AGENCY").toString());
        IDX_AGENCY_CODE = Integer.parseInt(field.get("IDX_AGENCY_CODE").toString());
        IDX_IMMATRICULATION = Integer.parseInt(field.get("IDX_IMMATRICULATION").toString());
        IDX_DESIGNATION = Integer.parseInt(field.get("IDX_DESIGNATION").toString());
        IDX_IDENTIFICATION = Integer.parseInt(field.get("IDX_IDENTIFICATION").toString());
        IDX_FAMILLE = Integer.parseInt(field.get("IDX_FAMILLE").toString());
        IDX_MARQUE = Integer.parseInt(field.get("IDX_MARQUE").toString());
        IDX_COMMENTAIRE = Integer.parseInt(field.get("IDX_COMMENTAIRE").toString());
        IDX_DATE_ENTREE = Integer.parseInt(field.get("IDX_DATE_ENTREE").toString());
        IDX_DATE_SORTIE = Integer.parseInt(field.get("IDX_DATE_SORTIE").toString());
        IDX_ARCHIVAGE = Integer.parseInt(field.get("IDX_ARCHIVAGE").toString());
        IDX_LOCATION_LIMIT = Integer.parseInt(field.get("IDX_LOCATION_LIMIT").toString());
        IDX_GUARANTEE = Integer.parseInt(field.get("IDX_GUARANTEE").toString());
        IDX_LOCATION_KM = Integer.parseInt(field.get("IDX_LOCATION_KM").toString());
        IDX_LAST_KNOWN_KM = Integer.parseInt(field.get("IDX_LAST_KNOWN_KM").toString());
        IDX_OWNER = Integer.parseInt(field.get("IDX_OWNER").toString());
        IDX_LOCATION_PRICE = Integer.parseInt(field.get("IDX_LOCATION_PRICE").toString());
        IDX_TYPE = Integer.parseInt(field.get("IDX_TYPE").toString());
        IDX_BODY = Integer.parseInt(field.get("IDX_BODY").toString());
        IDX_MODEL = Integer.parseInt(field.get("IDX_MODEL").toString());
        IDX_AFFECTATION = Integer.parseInt(field.get("IDX_AFFECTATION").toString());
        IDX_ANALYTIC_CODE = Integer.parseInt(field.get("IDX_ANALYTIC_CODE").toString());
    }

}
