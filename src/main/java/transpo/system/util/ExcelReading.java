/*
 * Reads the first sheet of an Excel workbook into a list of rows, one String array of cell
 * contents per row, optionally skipping the first row as a header.
 */
package transpo.system.util;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import transpo.system.TimsLogger;

public class ExcelReading {

	public ExcelReading(){
		TimsLogger.debug("#ExcelReading# lecture");
	}
	
	public static Vector<String[]> convertXlsToArray(File xlsFile, boolean title){
		Vector<String[]> toReturn = new Vector<String[]>();
		try{
			Workbook wb = Workbook.getWorkbook(xlsFile);
			Sheet dataSheet = wb.getSheet(0);
			int x = title ? 1 : 0;
			for(;x<dataSheet.getRows();x++){
				// Every array has the sheet's column count, so all rows share one width.
				String[] toAdd = new String[dataSheet.getColumns()];
				for(int y=0 ; y<dataSheet.getColumns() ; y++){
					toAdd[y] = dataSheet.getCell(y, x).getContents();
				}
				toReturn.add(toAdd);
			}
		} catch (BiffException biffE){
			biffE.printStackTrace();
			// Any read failure prints its trace and ends the JVM with status 1, so callers never
			// see an exception.
			System.exit(1);
		} catch (IOException ex){
			ex.printStackTrace();
			System.exit(1);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
		return toReturn;
	}
}
