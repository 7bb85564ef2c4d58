/*
 * Imports round types from an xls or csv file named in the ROUND_TYPE import parameters. execute
 * loads the parameters, chooses a reader by extension and lets initColmun set the column
 * positions. For each line with a non-empty code it then inserts or updates the round type through
 * RoundType.compareAndUpdate. All lines run in one transaction, which is rolled back when the
 * debug level is at least 1 and committed otherwise; any exception ends the process.
 */
package transpo.system.imp;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ImportField;
import fr.bradevio.data.bdd.RoundType;

import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.imp.util.CsvReader;
import transpo.system.imp.util.DataReader;
import transpo.system.imp.util.ExcelReader;

/**
 * Read a file containing round type description and populate the round type table.
 */
public class RoundTypeImport extends AbstractAutomaticWarning {
	private DataReader reader = null;
	private final String MODULE = "ROUND_TYPE";
	/**
	 * Import parameters for MODULE, reloaded on each run and read by initColmun.
	 */
	HashMap<String, String> field = null;
	/**
	 * Column positions; -1 means the column is absent, which gives null for text and 0 for
	 * numbers.
	 */
	private int IDX_CODE = -1;
	private int IDX_DESCRIPTION = -1;
	private int IDX_MAX_SERVICE_POINT = -1;
	private int IDX_MAX_PARCEL = -1;
	private int IDX_BEGIN_TIME = -1;
	private int IDX_LOAD_TIME = -1;
	private int IDX_TOTAL_CUT_TIME = -1;
	private int IDX_RETURN_TIME = -1;
	private int IDX_UNLOAD_TIME = -1;
	private int IDX_TOTAL_TIME = -1;
	private int IDX_AVG_DELIVERY_TIME = -1;
	private int IDX_KM = -1;
	
	/**
	 * Default constructor
	 */
	public RoundTypeImport() {
		super();
	}

	@Override
	public void execute() {
		field = ImportField.loadHashMap(MODULE);
		
		// Runs only when at least one parameter exists and FILENAME is set.
		if (!(field.values().size() == 0 || field.get("FILENAME") == null)) {
			int created = 0;
			int updated = 0;
			int unchanged = 0;
			int ignored = 0;

			// One transaction covers every line, so the commit or rollback below applies to the
			// whole file.
			BddTransport.getInstance().startTransaction();
			try {
				// Instantiate a reader according to file type
				String file = field.get("FILENAME");
				String dateFormat = (field.get("DATE_FORMAT") == null ? "dd/MM/yyyy" : field.get("DATE_FORMAT"));

				// The extension is taken after the last dot; only "xls" and "csv" (in any case)
				// select a reader.
				String ext = file.substring(file.lastIndexOf(".")+1);
				if (ext.equalsIgnoreCase("xls")) {reader = new ExcelReader(file, dateFormat);}
				else if (ext.equalsIgnoreCase("csv")) {reader = new CsvReader(file, dateFormat);}
				
				// Get the column to read from the import parameters
				initColmun();
				
				while(reader.next()) {
					String fCode = IDX_CODE == -1 ? null : reader.get(IDX_CODE);
					String fDescription = IDX_DESCRIPTION == -1 ? null : reader.get(IDX_DESCRIPTION);
					int fBeginTime = IDX_BEGIN_TIME == -1 ? 0 : reader.getInt(IDX_BEGIN_TIME);
					int fLoadTime = IDX_LOAD_TIME == -1 ? 0 : reader.getInt(IDX_LOAD_TIME);
					int fTotalCutTime = IDX_TOTAL_CUT_TIME == -1 ? 0 : reader.getInt(IDX_TOTAL_CUT_TIME);
					int fReturnTime = IDX_RETURN_TIME == -1 ? 0 : reader.getInt(IDX_RETURN_TIME);
					int fUnloadTime = IDX_UNLOAD_TIME == -1 ? 0 : reader.getInt(IDX_UNLOAD_TIME);
					int fTotalTime = IDX_TOTAL_TIME == -1 ? 0 : reader.getInt(IDX_TOTAL_TIME);
					int fAvgDeliveryTime = IDX_AVG_DELIVERY_TIME == -1 ? 0 : reader.getInt(IDX_AVG_DELIVERY_TIME);
					int fMaxServicePoint = IDX_MAX_SERVICE_POINT == -1 ? 0 : reader.getInt(IDX_MAX_SERVICE_POINT);
					int fMaxParcel = IDX_MAX_PARCEL == -1 ? 0 : reader.getInt(IDX_MAX_PARCEL);
					int fKm = IDX_KM == -1 ? 0 : reader.getInt(IDX_KM);
					
					RoundType round = new RoundType();
					// Count the line as created or updated depending on whether the code already exists
					if(fCode == null || fCode.equals("")) {
						TimsLogger.warn("#RoundTypeImport.process# line ignored (no code)");
						ignored++;
					} else {
						// loadByCode only decides which counter grows; compareAndUpdate gets the
						// same values either way, so an existing row counts as updated even if
						// nothing changes.
						if(!round.loadByCode(fCode)) {
							created++;
						} else {
							updated++;
						}
						round.compareAndUpdate(fCode, fDescription, fBeginTime, fLoadTime, fTotalCutTime, fReturnTime, fUnloadTime, fTotalTime, fMaxServicePoint, fMaxParcel, fAvgDeliveryTime, fKm, false);
					}
				}
				
				// Roll back in debug mode, commit otherwise
				if(Transport.debug >= 1) { 
					// A debug run therefore reads and applies the whole file without leaving
					// changes in the table.
					BddTransport.getInstance().rollback();
				} else {
					BddTransport.getInstance().commit();
				}
			} catch(Exception ex) {
				// Any exception, including an unknown extension that leaves no reader, is logged
				// and ends the process with status 1 before any commit.
				TimsLogger.error("Erreur système");
				ex.printStackTrace();
				System.exit(1);
			}
			
			TimsLogger.info("\r\n#RoundTypeImport# Final result : "+ created+ " tournées créées, "+ updated+ " mis à jour (changement ou non), " + ignored + " ignorés." );
		} else {
			TimsLogger.warn("#RoundTypeImport.process# Missing parameters for RoundTypeImport ("+MODULE+"), can't continue");
		}
	}
	
	
	/**
	 * Get the column position in the file to read.
	 */
	private void initColmun() {
		// All twelve keys must be present and hold integers, otherwise the exception reaches the
		// catch block in execute; -1 disables a column.
		IDX_CODE = Integer.parseInt(field.get("IDX_CODE").toString());
		IDX_DESCRIPTION = Integer.parseInt(field.get("IDX_DESCRIPTION").toString());
		IDX_MAX_SERVICE_POINT = Integer.parseInt(field.get("IDX_MAX_SERVICE_POINT").toString());
		IDX_MAX_PARCEL = Integer.parseInt(field.get("IDX_MAX_PARCEL").toString());
		IDX_BEGIN_TIME = Integer.parseInt(field.get("IDX_BEGIN_TIME").toString());
		IDX_LOAD_TIME = Integer.parseInt(field.get("IDX_LOAD_TIME").toString());
		IDX_TOTAL_CUT_TIME = Integer.parseInt(field.get("IDX_TOTAL_CUT_TIME").toString());
		IDX_RETURN_TIME = Integer.parseInt(field.get("IDX_RETURN_TIME").toString());
		IDX_UNLOAD_TIME = Integer.parseInt(field.get("IDX_UNLOAD_TIME").toString());
		IDX_TOTAL_TIME = Integer.parseInt(field.get("IDX_TOTAL_TIME").toString());
		IDX_AVG_DELIVERY_TIME = Integer.parseInt(field.get("IDX_AVG_DELIVERY_TIME").toString());
		IDX_KM = Integer.parseInt(field.get("IDX_KM").toString());
	}
}
