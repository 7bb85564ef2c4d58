/*
 * Imports employee obligation records from a CSV or XLS file inside one database transaction,
 * linking each row to a driver through an obligation type id. execute first gets its parameters
 * from load. initColmun then turns them into the column indexes held in the IDX_ fields, which
 * every row read depends on. For each row, the label is mapped to a type id through typeObl, the
 * driver is found by code, id or name or else created, and an EmployeeObligation is inserted. Rows
 * with an unknown label, or with no driver when creation is disabled, are skipped and counted as
 * ignored.
 */
package transpo.system.imp;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.EmployeeObligation;

import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.ExcelReader;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * 
 * Import module for EMPLOYEE_OBLIGATION
 * 
 * Import all type of employee's obligation.  This only add a link between driver and an obligations.
 *  
 */
public class EmployeeObligationImport extends AbstractAutomaticImport{

    private final String MODULE = "EMPLOYEE_OBLIGATION";
    /** Hashmap with initial file parameters **/
    HashMap<String,String> field = null;
    /**
     * Maps the exact obligation label from the file to its type id. Lookups use the raw, untrimmed
     * label cell, so spacing and trailing characters in the keys must match the file character for
     * character. A label not present resolves to type 0 and the row is skipped.
     */
    HashMap<String,Integer> typeObl = null; 
    
    /**
     * Column indexes into each row, filled by initColmun from the parameters. -1 marks a column
     * that is not configured; every read in execute checks for it and substitutes null, -1, 0 or
     * an empty string instead of calling the reader.
     */
    private int IDX_DRIVER_CODE = -1,
                IDX_DRIVER_ID = -1,
                IDX_DRIVER_FIRST_NAME = -1,
                IDX_DRIVER_LAST_NAME = -1,
                IDX_DATE = -1,
                IDX_EXPIRATION = -1,
                IDX_LENGTH = -1,
                IDX_LIBELLE = -1,
                IDX_PLACE = -1,
                IDX_COMMENT = -1,
                IDX_COST = -1,
                IDX_STATE = -1 ;
    
    /**
     * Builds the label-to-type table once per instance. The ids run from 1 to 48, which leaves 0
     * free to mean an unknown label in execute.
     */
    public  EmployeeObligationImport() {
        typeObl = new HashMap<String,Integer>();
        typeObl.put("R390 - GRUE AUXILAIRE", 1);
        typeObl.put("ADR -  COLIS|", 2);
        typeObl.put("ADR -  CITERNE|", 3);
        typeObl.put("ADR - Intervenant chapitre 1.3", 4);
        typeObl.put("ATEX", 5);
        typeObl.put("compétence amiante", 6);
        typeObl.put("ELEC BOHOHOV BT Exécutant |", 7);
        typeObl.put("habilitation H0v B0 BE manoeuvre", 8);
        typeObl.put("MECANIQUE  M0|", 9);
        typeObl.put("MECANIQUE  M1|", 10);
        typeObl.put("MECANIQUE  M2|", 11);
        typeObl.put("perf et recyc tuteurs", 12);
        typeObl.put("PR1 - Prévention risques Niveau 1 - CEA", 13);
        typeObl.put("PR1 - Prévention risques Niveau 1 -CNPE", 14);
        typeObl.put("CACES R 372M - ENGIN CHANTIER|", 15);
        typeObl.put("R372 Eng chantier 2 pelle hyd", 16);
        typeObl.put("R372 Eng chantier 3 chenille", 17);
        typeObl.put("R372 Eng chantier 4 tracto pelle", 18);
        typeObl.put("R372 Eng chantier 5 tp", 19);
        typeObl.put("R372 Eng chantier 7 compact", 20);
        typeObl.put("R372 Eng chantier 8 transport", 21);
        typeObl.put("R372 Eng chantier 9 manuscopic", 22);
        typeObl.put("R372 Eng chantier 10 chargement", 23);
        typeObl.put("R372 Eng chantier spec nacelle", 24);
        typeObl.put("CACES R383 - GRUE MOBILE|", 25);
        typeObl.put("CACES R386 - NACELLE|", 26);
        typeObl.put("R386 Nacelle 1B porteur", 27);
        typeObl.put("R386 Nacelle 3A ciseaux", 28);
        typeObl.put("R386 Nacelle 3B automoteur", 29);
        typeObl.put("CACES R389 --------- CARISTE|", 30);
        typeObl.put("R389 Chariot elev 2 tracteur", 31);
        typeObl.put("R389 Chariot elev 3 inf 6t", 32);
        typeObl.put("R389 Chariot elev 4 sup 6t", 33);
        typeObl.put("R389 Chariot elev 5 mât retract", 34);
        typeObl.put("R389 Chariot elev 6 hors prod", 35);
        typeObl.put("CACES R390 - GRUE AUXILIAIRE|", 36);
        typeObl.put("R390 Grue auxiliaire sans radio", 37);
        typeObl.put("PONTIER / ELINGUEUR R423", 38);
        typeObl.put("recyclage moniteurs FCO", 39);
        typeObl.put("CHIMIE N1|", 40);
        typeObl.put("CHIMIE N2|", 41);
        typeObl.put("Radioprotection 1 (opérateur)", 42);
        typeObl.put("Radioprotection 2 (chef d'équipe)", 43);
        typeObl.put("PORT HARNAIS / TRAVAIL HAUT", 44);
        typeObl.put("VOITURE PILOTE - FIP/FCP|", 45);
        typeObl.put("NUCLEAIRE HN1 M0|", 46);
        typeObl.put("NUCLEAIRE HN2 M0|", 47);
        typeObl.put("NUCLEAIRE HN3|", 48);
    }
    
    
    
    @Override
    public void execute() {
        TimsLogger.debug("#EmployeeObligationImport.process# Enter module");
        // Parameters must be loaded before initColmun runs, since it reads every index from this
        // map.
        field = load();
        // Without a file name nothing can be read, so the module returns before opening a
        // transaction.
        if(field.values().size() == 0 || field.get("FILENAME")==null){
            TimsLogger.warn("#EmployeeObligationImport.process# Missing parameters for "+MODULE+", can't continue");
            return ;
        }
        String unknown = LanguageTranslator.getString("generics.unknown");
        int created = 0, updated = 0, unchanged = 0, typeCreated = 0, affectationCreated = 0, acCreated = 0, bodyCreated = 0, modelCreated = 0, ignored = 0;
        // Every driver and obligation insert below runs in this one transaction, which is
        // committed or rolled back as a whole once all rows are processed.
        BddTransport.getInstance().startTransaction();
        try {
        	String file = field.get("FILENAME");
            TimsLogger.debug("#EmployeeObligationImport.process# Loading "+file+" for module "+MODULE);
            //initialize DateFormat
            String dateFormat = field.get("DATE_FORMAT")==null?"dd/MM/yyyy":field.get("DATE_FORMAT");
                        
            //check what kind of data (xls/csv) will be handled and set reader 
            String ext = file.substring(file.lastIndexOf(".") +1);
            
            // The extension is the text after the last dot and is compared case-sensitively; a
            // name with no dot yields the whole name. With load's parameters, obl.csv selects the
            // CSV reader.
            if(ext.equals("xls")){
            	TimsLogger.debug("#EmployeeObligationImport.process# using excel reader");
                reader = new ExcelReader(file, dateFormat);
            }
            else if(ext.equals("csv")){
            	TimsLogger.debug("#EmployeeObligationImport.process# using csv reader");
                reader = new CsvReader(file, dateFormat);
            }	
            // Must run after load and before the first row is read, because it sets
            // fileContainsTitle and every IDX_ field used in the loop.
            initColmun();
            if(fileContainsTitle){
                // Consumes the header row so it is not parsed as data; this happens only when
                // TITLE is exactly "1".
                reader.next();
            }
            while(reader.next()){
                // Import datas
                String fDriverCode = (IDX_DRIVER_CODE==-1?null:reader.get(IDX_DRIVER_CODE).trim());
                String fDriverFirstName = (IDX_DRIVER_FIRST_NAME==-1? null: reader.get(IDX_DRIVER_FIRST_NAME).trim());
                String fDriverLastName = (IDX_DRIVER_LAST_NAME==-1? null: reader.get(IDX_DRIVER_LAST_NAME).trim());

                //Cas particulier ou le nom et le prenom figure dans le meme champ
                if(IDX_DRIVER_FIRST_NAME==IDX_DRIVER_LAST_NAME && fDriverFirstName != null && !fDriverFirstName.equals("") ){
                	// When first and last name share one column, the first space-separated token
                	// becomes the last name and the remainder the first name, leading space
                	// included: a cell "X Y" gives last name "X" and first name " Y". Both indexes
                	// at -1 also compare equal, but the null check keeps this branch off. With
                	// load's parameters (7 and 8) it never runs.
                	String[] names = fDriverFirstName.split(" ");
                	fDriverLastName = names[0];
                	fDriverFirstName = fDriverFirstName.substring(fDriverLastName.length());
                	TimsLogger.debug("fDriverFirstName " + fDriverFirstName + " fDriverLastName" + fDriverLastName);
                }
                
                int fDriverId = (IDX_DRIVER_ID==-1? -1: reader.getInt(IDX_DRIVER_ID));
                Date fDate = (IDX_DATE==-1? null: reader.getDate(IDX_DATE));
                Date fExpiration = (IDX_EXPIRATION==-1? null: reader.getDate(IDX_EXPIRATION));
                int fLength = (IDX_LENGTH==-1? 0: reader.getInt(IDX_LENGTH));
                String fLibelle = (IDX_LIBELLE==-1? "": reader.get(IDX_LIBELLE));
                String fPlace = (IDX_PLACE==-1? "": reader.get(IDX_PLACE));
                String fComment = (IDX_COMMENT==-1? "": reader.get(IDX_COMMENT));
                float fCost = (IDX_COST==-1? 0: reader.getFloat(IDX_COST));
                int fState = (IDX_STATE==-1? 0: reader.getInt(IDX_STATE));
                // A missing label gives 0, which the check below treats as unknown. The label is
                // read untrimmed, unlike the driver code and name fields.
                int typeId = (typeObl.get(fLibelle) == null? 0 : typeObl.get(fLibelle));
            
                TimsLogger.debug("Line : Obligation="+fLibelle+", fDate="+fDate+", fExpiration="+fExpiration+
                			", fPlace="+fPlace+", fLength="+fLength+", fDriverCode="+fDriverCode+
                			", fDriverFirstName="+fDriverFirstName+", fDriverLastName="+fDriverLastName);
                
                // Unknown obligation types are skipped before any driver lookup or creation
                // happens.
                if(typeId == 0){
                	TimsLogger.debug(fLibelle+" unknown");
                	ignored++;
                	continue;
                }
                
                // Controle conducteur
                Conducteur driver = new Conducteur();
                // The lookups run in short-circuit order: code first, then id, then last and first
                // name. A later lookup is tried only when every earlier one was unavailable or
                // failed, and the first success leaves driver loaded. The block below runs only
                // when all three fail.
                if (   (fDriverCode == null || !driver.loadByCode(fDriverCode))
                    && (fDriverId == -1 || !driver.loadById(fDriverId))
                    && (fDriverLastName == null || fDriverFirstName == null || !driver.loadByName(fDriverLastName, fDriverFirstName))   
                   )
                {
                	// Driver creation is on unless FORCE_DRIVER_CREATION is exactly "0". load does
                	// not set this key, so with those parameters missing drivers are created.
                	if ("0".equals(field.get("FORCE_DRIVER_CREATION"))) {
                        ignored++;
                        continue;
                    } else {
                        if (fDriverCode != null) driver.setMatricule(fDriverCode);
                        // The names are set only when a last name was read. The first name may
                        // still be null here if only the last name column is configured.
                        if (fDriverLastName != null) {
                            driver.setPrenom(fDriverFirstName);
                            driver.setNom(fDriverLastName);
                        }
                        // created counts new drivers, not imported obligations. A failed insert
                        // drops the row rather than saving an obligation without a driver key.
                        if (driver.insert() == true) {
                            created++;
                        }  else {
                            TimsLogger.warn("#EmployeeObligationImport.process# Erreur création conducteur");
                            ignored++;
                            continue;
                        }
                    }
                }
               
               	 // Sauvegarde la donnée
                TimsLogger.debug("#EmployeeObligationImport.process# Saving "+driver.getCleConducteur()+", "+fLibelle+", "+fDate+", "+fExpiration+", "+fCost+", "+fLength+", "+fPlace);
                // Id 0 and the trailing 0 and null are passed as fixed values. The driver key
                // comes from the driver found or inserted above, and fState is not passed.
                EmployeeObligation tmp = new EmployeeObligation(0, typeId, driver.getCleConducteur(), fDate, fExpiration, fLength, fPlace, fComment, fCost, 0, null);
                tmp.insert();
            }
            
            // Any debug level of 1 or more rolls back the whole import, so a run with debug on
            // leaves the database unchanged.
            if(Transport.debug >= 1){
                TimsLogger.debug("#ConsumtpionImport# Rollback...");
                BddTransport.getInstance().rollback();
            }
            else{
                // Commit changes
                BddTransport.getInstance().commit();
            }
        } catch (Exception ex) {
            TimsLogger.error("Erreur système");
            ex.printStackTrace();
            // Outside debug mode, an error ends the whole process with status 1. In debug mode,
            // the method falls through to the final log line.
            if (Transport.debug == 0) {
                System.exit(1);
            }
        }
        TimsLogger.info("\r\n#Employee Obligation Import # Final result : ");

    }
    
    
    /**
     * Load all import parameters
     */
    private HashMap<String,String> load() {
    	// Returns a new map of fixed values on each call. All values are strings, and the index
    	// entries are parsed with Integer.parseInt in initColmun.
    	HashMap<String,String> f = new HashMap<String, String>();
    	f.put("FILENAME", "obl.csv");
    	f.put("DATE_FORMAT", "yyyy-MM-dd HH:mm:ss.S");
    	f.put("IDX_DRIVER_FIRST_NAME", "7");
    	f.put("IDX_DRIVER_LAST_NAME", "8");
    	f.put("IDX_DATE", "1");
    	f.put("IDX_EXPIRATION", "2");
    	f.put("IDX_LIBELLE", "3");
    	f.put("IDX_PLACE", "4");
    	f.put("IDX_COMMENT", "5");
    	return f;
    }
 
    
    /**
     * Search for column index based on the loaded parameters
     * 
     */
    private void initColmun(){
        // Only the exact string "1" turns on header skipping; any other value or a missing key
        // means the first row is data.
        fileContainsTitle = (field.get("TITLE") == null?false: field.get("TITLE").toString().equals("1"));
        // A missing key leaves -1. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which reaches the catch in execute because this method is called
        // inside its try.
        IDX_DRIVER_ID = (field.get("IDX_DRIVER_ID") == null? -1 : Integer.parseInt(field.get("IDX_DRIVER_ID").toString()));
        IDX_DRIVER_CODE = (field.get("IDX_DRIVER_CODE") == null? -1 : Integer.parseInt(field.get("IDX_DRIVER_CODE").toString()));
        IDX_DRIVER_FIRST_NAME = (field.get("IDX_DRIVER_FIRST_NAME") == null? -1 : Integer.parseInt(field.get("IDX_DRIVER_FIRST_NAME").toString()));
        IDX_DRIVER_LAST_NAME = (field.get("IDX_DRIVER_LAST_NAME") == null? -1 : Integer.parseInt(field.get("IDX_DRIVER_LAST_NAME").toString()));
        IDX_DATE = (field.get("IDX_DATE") == null? -1 : Integer.parseInt(field.get("IDX_DATE").toString()));
        IDX_EXPIRATION = (field.get("IDX_EXPIRATION") == null? -1 : Integer.parseInt(field.get("IDX_EXPIRATION").toString()));
        IDX_LENGTH = (field.get("IDX_LENGTH") == null? -1 : Integer.parseInt(field.get("IDX_LENGTH").toString()));
        IDX_LIBELLE = (field.get("IDX_LIBELLE") == null? -1 : Integer.parseInt(field.get("IDX_LIBELLE").toString()));
        IDX_PLACE = (field.get("IDX_PLACE") == null? -1 : Integer.parseInt(field.get("IDX_PLACE").toString()));
        IDX_COMMENT = (field.get("IDX_COMMENT") == null? -1 : Integer.parseInt(field.get("IDX_COMMENT").toString()));
        IDX_COST = (field.get("IDX_COST") == null? -1 : Integer.parseInt(field.get("IDX_COST").toString()));
        IDX_STATE = (field.get("IDX_STATE") == null? -1 : Integer.parseInt(field.get("IDX_STATE").toString()));
    }
}
