/*
 * Imports drivers from a spreadsheet or CSV file whose path, date format and column positions come
 * from the import settings loaded under the DRIVER_SHEET key. Each data row first resolves its
 * agency and staff type, creating them when not found. It then inserts a new driver, or updates a
 * matched one, archiving the old record when the agency changed. All rows run in one database
 * transaction that is committed after the last row. The counts of created agencies, drivers and
 * updates are logged at the end.
 */
package transpo.system.imp;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeType;
import fr.bradevio.data.bdd.ImportField;

import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.DataReader;
import transpo.system.imp.util.ExcelReader;

/**
 * A job run through execute(); the settings map, reader and column positions are reset at the
 * start of each run.
 */
public class DriverSheetImport extends AbstractAutomaticWarning{

	/**
	 * Chosen in execute() from the file extension and then shared by the row loop.
	 */
	private DataReader reader = null;
	
	private final String MODULE = "DRIVER_SHEET";
	
	/**
	 * Holds FILENAME, DATE_FORMAT, COLUMN_NAME and the IDX_* column positions; execute() clears
	 * COLUMN_NAME after the header row.
	 */
	HashMap<String, String> field = null;
	
	/**
	 * Column positions set by initColmun(); -1 means the column is not configured, and its value
	 * is then read as null, or as empty text for the address parts.
	 */
	private int IDX_MATRICULE = -1;
	private int IDX_NOM = -1;
	private int IDX_PRENOM = -1;
	private int IDX_AGENCY = -1;
	private int IDX_AGENCY_CODE = -1;
	private int IDX_TYPE_PERSONNEL = -1;
	private int IDX_ADRESSE1 = -1;
	private int	IDX_ADRESSE2 = -1;
	private int IDX_BIRTH = -1;
	private int IDX_SOCIAL_NUMBER = -1;
	private int IDX_CITY = -1;
	private int IDX_CP = -1;
	private int IDX_ENTRY = -1;
	private int IDX_DATE_SORTIE = -1;
	
	public DriverSheetImport() {
		
	}
	
	@Override
	public void execute() {
		field = ImportField.loadHashMap(MODULE);
		
		// Stops before opening a transaction when no settings exist or no file name is given.
		if( field.values().size() == 0 || field.get("FILENAME") == null ){
			TimsLogger.warn("#DriverSheetImport.process# Missing parameters for DriverSheetImport ("+MODULE+"), can't continue");
			return;
		}
		

		int created    = 0;
		int updated    = 0;
		int unchanged  = 0;
		int agencyCreated = 0;
		int typeCreated   = 0;
		int affectationCreated = 0;
		int acCreated      = 0 ;
		int bodyCreated    = 0;
		int modelCreated   = 0;
		int ignored = 0;
		
		// Opened before any row is read, so that every insert and update in the run is committed
		// together.
		BddTransport.getInstance().startTransaction();
		
		try{
			String file  = field.get("FILENAME");
			// Used when DATE_FORMAT is absent and handed to the reader so that getDate can parse
			// the date cells.
			String dateFormat = "dd/MM/yyyy";
			if(field.get("DATE_FORMAT") != null ){
				dateFormat = field.get("DATE_FORMAT");
			}
			// The extension is everything after the last dot, in lower case, so "import.2024.XLSX"
			// gives "xlsx".
			String ext = file.substring(file.lastIndexOf(".")+1).toLowerCase();
			
			// The "xls" prefix matches both "xls" and "xlsx".
			if( ext.startsWith("xls") ){
				reader = new ExcelReader(file, dateFormat);
			} else if(ext.equals("csv")){
				reader = new CsvReader(file, dateFormat);
			}
			
			// Must run after the settings are loaded and before the first row, since every read
			// below depends on these positions.
			initColmun();
			while (reader.next()) {
				// A non-null COLUMN_NAME marks the first row as a header to skip; setting it to
				// null makes every later row data.
				if (field.get("COLUMN_NAME") != null) {
					TimsLogger.debug("on saute le nom des colonnes.");
					field.put("COLUMN_NAME", null);
				} else {
					String matricule = IDX_MATRICULE == -1     ? null:reader.get(IDX_MATRICULE);
					String nom		 = IDX_NOM == -1           ? null:reader.get(IDX_NOM);
					String prenom	 = IDX_PRENOM == -1        ? null:reader.get(IDX_PRENOM);
					// For example, "12 rue A" and "Bat B" give "12 rue A\nBat B", while an empty
					// second line adds nothing.
					String adresse	 = (IDX_ADRESSE1 == -1	   ? "":reader.get(IDX_ADRESSE1)) + (IDX_ADRESSE2 == -1 ? "":(reader.get(IDX_ADRESSE2).equals("") ? "":"\n" + reader.get(IDX_ADRESSE2)));
					String cp		 = IDX_CP == -1			   ? null:reader.get(IDX_CP);
					String city		 = IDX_CITY == -1		   ? null:reader.get(IDX_CITY);
					Date dEntree	 = IDX_ENTRY == -1		   ? null:reader.getDate(IDX_ENTRY);
					// Dates are rewritten as yyyy-MM-dd text, the form that the driver setters and
					// the exit-date checks below expect.
					String dateEntree= ConversionTime.dateToString(dEntree,"yyyy-MM-dd",null);
					Date dSortie	 = IDX_DATE_SORTIE == -1   ? null:reader.getDate(IDX_DATE_SORTIE);
					String dateSortie= ConversionTime.dateToString(dSortie,"yyyy-MM-dd",null);
					String agencyCode= IDX_AGENCY_CODE == -1   ? null:reader.get(IDX_AGENCY_CODE);
					String socialNumber= IDX_SOCIAL_NUMBER == -1   ? null:reader.get(IDX_SOCIAL_NUMBER);
					Date dBirthdate	 = IDX_BIRTH == -1		   ? null:reader.getDate(IDX_BIRTH);
					String birthDate = ConversionTime.dateToString(dBirthdate, "yyyy-MM-dd", null);
					String agency	 = IDX_AGENCY == -1        ? null:reader.get(IDX_AGENCY);
					String type		 = IDX_TYPE_PERSONNEL == -1? null:reader.get(IDX_TYPE_PERSONNEL);
					
					Conducteur currentConducteur = new Conducteur();
					
					EmployeeType currentType = new EmployeeType();
					Agence currentAgence = new Agence();
					
					//Agence
					if (!currentAgence.loadByNameOrCode(agency, agencyCode)) {
						TimsLogger.debug("création  "+agency + " " + agencyCode);
						currentAgence.setDescription(agency);
						currentAgence.setCleInterneAgence(agencyCode);
						currentAgence.insert();
						currentAgence.loadByNameOrCode(agency, agencyCode);
						agencyCreated++;
					}
					//Type de personnel
					
					if (type != null && !currentType.loadByName(type)) {
						currentType.setName(type);
						currentType.insert();
						currentType.loadByName(type);
						typeCreated++;
					}
					
					// A driver is matched by matricule first, and by last and first name only when
					// the matricule finds nothing.
					if (!currentConducteur.loadByCode(matricule) &&
							!currentConducteur.loadByName(nom, prenom)) {
						// le conducteur n'existe pas dans la base
						// on ne le crée que sans date de sortie ou avec une date de sortie future
						if (dateSortie == null || dateSortie.equals("1970-01-01") || ConversionTime.stringToDate(dateSortie,"yyyy-MM-dd").after(new Date())) {
							TimsLogger.debug("création  "+ nom + " " + prenom);
							currentConducteur.setAdresse(adresse);
							currentConducteur.setMatricule(matricule);
							currentConducteur.setNom(nom);
							currentConducteur.setPrenom(prenom);
							currentConducteur.setCleAgence(currentAgence.getCleAgence());
							currentConducteur.setCleTypePersonnel(currentType.getId());
							currentConducteur.setCodePostal(cp);
							currentConducteur.setDateEntree(dateEntree);
							currentConducteur.setDateSortie(dateSortie);
							currentConducteur.setVille(city);

							currentConducteur.insert();
							created++;
						}
					} else {
						//le conducteur existe
						//if change  agency archive this one and create new one
						if (currentConducteur.getCleAgence() != currentAgence.getCleAgence()) {
							// on archive et on cree un nouveau contrat
							TimsLogger.debug("Archivage de " + currentConducteur.getNom() + " " + currentConducteur.getPrenom() + " (Changement agence)");
							currentConducteur.setArchive(1);
							currentConducteur.setDateSortie(ConversionTime.dateToString(new Date(), "yyyy-MM-dd"));
							currentConducteur.update();
							
							currentConducteur.setCleAgence(currentAgence.getCleAgence());
							currentConducteur.setDateSortie(dateSortie);
							currentConducteur.setArchive(0);
							if(dateSortie != null) {
								// The new record is archived only when the sheet's exit date is
								// already past.
								currentConducteur.setArchive(ConversionTime.stringToDate(dateSortie, "yyyy-MM-dd").before(new Date()) ? 1:0);
							}
							currentConducteur.insert();
						}
						
						// Only the sheet values (names, matricule, birth date, type, address,
						// postal code, city, entry and exit dates, social number) can differ;
						// every other argument is read back from the loaded record so it stays as
						// stored. A true result counts the row as updated.
						boolean hasChanged = currentConducteur.compareAndUpdate(
								nom,
								prenom,
								matricule,
								currentConducteur.getNumeroImport(),
								currentConducteur.getNumeroCarte(),
								currentConducteur.getMemberState(),
								currentConducteur.getReplacement(),
								currentConducteur.getRenewal(),
								currentConducteur.getIoCounter(),
								birthDate,
								currentConducteur.getLieuNaissance(),
								currentConducteur.getCleAgence(),
								currentConducteur.getCleTypeContrat(),
								currentConducteur.getCalendarId(),
								currentType.getId(),
								currentConducteur.getCleTypeConducteur(),
								adresse,
								cp,
								city,
								currentConducteur.getTel1(),
								currentConducteur.getTel2(),
								currentConducteur.getTel3(),
								currentConducteur.getEmail(),
								dateEntree,
								dateSortie,
								currentConducteur.getDateVisite(),
								currentConducteur.getDateDebutValiditeCarte(),
								currentConducteur.getDateFinValiditeCarte(),
								socialNumber,
								currentConducteur.getTaux(),
								currentConducteur.isNightWorker(),
								currentConducteur.getFimoFco(),
								currentConducteur.getQuaCardNumber(),
								currentConducteur.getKey(),
								currentConducteur.getNightDay(),
								currentConducteur.getNumeroPermis(),
								currentConducteur.getDateVisitePermis(),
								currentConducteur.getBDelivery(),
								currentConducteur.getCDelivery(),
								currentConducteur.getCEDelivery(),
								currentConducteur.getDDelivery(),
								currentConducteur.getDEDelivery(),
								currentConducteur.getAdr(),
								currentConducteur.getCaces(),
								currentConducteur.getExternalId(),
								currentConducteur.getAnalyticCodeId(),
								currentConducteur.isRenewalPending(),
								currentConducteur.getPayPeriodType(),
								currentConducteur.isExpensesAllowance()
								);
						if (hasChanged) {
							updated++;
						}
					}
				}
			}

			if(Transport.debug >= 1){
				BddTransport.getInstance().commit();
			} else {
				BddTransport.getInstance().commit();
				
			}	
		}catch(Exception ex){
			TimsLogger.error("Erreur système");
			ex.printStackTrace();
			System.exit(1);
		}
		
		// The summary reports agencies and drivers created, drivers updated and rows ignored.
		TimsLogger.info("\r\n"
				+ "# DriverSheetImport # Final result : "+
				agencyCreated+ " agences crées. " +
				created+ " conducteurs crées, " +
				updated+ " mis à jour (changement ou non), " +
				ignored + " ignorés, "
				);
	}

	
	/**
	 * Each IDX_* setting is parsed as an int and an absent key gives -1. A non-numeric value
	 * throws, which execute() catches.
	 */
	private void initColmun(){
		this.IDX_MATRICULE     = field.get("IDX_MATRICULE")     != null ? Integer.parseInt(field.get("IDX_MATRICULE").toString()):-1;
		this.IDX_NOM 		   = field.get("IDX_NOM")           != null ? Integer.parseInt(field.get("IDX_NOM").toString()):-1;
		this.IDX_PRENOM 	   = field.get("IDX_PRENOM")        != null ? Integer.parseInt(field.get("IDX_PRENOM").toString()):-1;
		this.IDX_AGENCY 	   = field.get("IDX_AGENCY")        != null ? Integer.parseInt(field.get("IDX_AGENCY").toString()):-1;
		this.IDX_AGENCY_CODE   = field.get("IDX_AGENCY_CODE")   != null ? Integer.parseInt(field.get("IDX_AGENCY_CODE").toString()):-1;
		this.IDX_TYPE_PERSONNEL= field.get("IDX_TYPE_PERSONNEL")!= null ? Integer.parseInt(field.get("IDX_TYPE_PERSONNEL").toString()):-1;
		this.IDX_ADRESSE1 	   = field.get("IDX_ADRESSE1")      != null ? Integer.parseInt(field.get("IDX_ADRESSE1").toString()):-1;
		this.IDX_ADRESSE2 	   = field.get("IDX_ADRESSE2")      != null ? Integer.parseInt(field.get("IDX_ADRESSE2").toString()):-1;
		this.IDX_CITY 	   	   = field.get("IDX_CITY")          != null ? Integer.parseInt(field.get("IDX_CITY").toString()):-1;
		this.IDX_CP   	   	   = field.get("IDX_CP")            != null ? Integer.parseInt(field.get("IDX_CP").toString()):-1;
		this.IDX_ENTRY   	   = field.get("IDX_ENTRY")         != null ? Integer.parseInt(field.get("IDX_ENTRY").toString()):-1;
		this.IDX_DATE_SORTIE   = field.get("IDX_DATE_SORTIE")   != null ? Integer.parseInt(field.get("IDX_DATE_SORTIE").toString()):-1;
		this.IDX_BIRTH   	   = field.get("IDX_BIRTH")         != null ? Integer.parseInt(field.get("IDX_BIRTH").toString()):-1;
		this.IDX_SOCIAL_NUMBER = field.get("IDX_SOCIAL_NUMBER")!= null ? Integer.parseInt(field.get("IDX_SOCIAL_NUMBER").toString()):-1;
	}
	
}
