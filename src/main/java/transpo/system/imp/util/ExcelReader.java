/*
 * Reads the first sheet of an .xls workbook with Apache POI (HSSF) and returns typed values from
 * the cells of the current row, through the same DataReader calls as the CSV reader. next moves
 * the row iterator forward; get turns a cell into text, and getInt, getFloat and getDate parse
 * that text. The constructor's date pattern both formats date-typed cells and parses dates, so a
 * date cell comes back unchanged through getDate.
 */
package transpo.system.imp.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.NumberToTextConverter;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class ExcelReader implements DataReader {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private SimpleDateFormat alternativeDateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
	private HSSFWorkbook wb = null;
	private HSSFSheet dataSheet = null;
	private int index = -1;
	/**
	 * POI iterates only over rows stored in the sheet, so rows never written in the file are
	 * skipped, not returned as empty rows.
	 */
	private Iterator<Row> rowIterator = null;
	
	/**
	 * Stays null until the first call to next, so the getters need next to have returned true
	 * first.
	 */
	Row currentRow = null;
	public ExcelReader(String file, String sSateFormat) throws Exception {
		// The pattern is used directly, so it must not be null; SimpleDateFormat throws when given
		// a null pattern.
		dateFormat = new SimpleDateFormat(sSateFormat);
		TimsLogger.debug("#ExcelReader# lecture");	
		
		// The whole workbook is read into memory; only sheet 0 is used.
		wb = new HSSFWorkbook(new FileInputStream(file));
		wb.getSheetAt(0);
		dataSheet = wb.getSheetAt(0);
		rowIterator = dataSheet.rowIterator();
	}

	public boolean next() {
		if (!rowIterator.hasNext()) {
			return false;
		}
		currentRow = rowIterator.next();
		if (currentRow == null) {
			return false;
		}
		return true;
	}

	public String get(int column) {
		// getLastCellNum is one past the last cell index: with cells in columns 0 to 3 it returns
		// 4, so column 4 and above give "". A row with no cells returns -1, so every column gives
		// "".
		if(column > currentRow.getLastCellNum()-1)return "";
		// A column inside the range with no cell object gives an empty string; a numeric cell is
		// read as its number, or as a date with the date pattern when it is formatted as a date.
		Cell cell = currentRow.getCell(column);
		if (cell == null) return "";
		String toReturn = cell.getCellType() != CellType.NUMERIC ? cell.getStringCellValue()
				: DateUtil.isCellDateFormatted(cell) ? dateFormat.format(cell.getDateCellValue())
				: NumberToTextConverter.toText(cell.getNumericCellValue());
		return (toReturn != null && !toReturn.equals("")) ? toReturn.trim() : "";
	}

	public Date getDate(int column) {
		return getDate(get(column));
	}

	public Date getDate(String input) {
		TimsLogger.debug("parse " + input);
		try {
			if (input == null || input.equals("")) {
				return null;
			}
			return dateFormat.parse(input);
		} catch (ParseException ex) {
			try {
				return alternativeDateFormat.parse(input);
			} catch (ParseException e) {
				TimsLogger.warn("unparseable " + input + " with " + dateFormat.toPattern() + " format... ignoring");
				return null;
			}
		}
	}

	public int getInt(int column) {
		String value = get(column);
		// Unlike CsvReader, this has no fallback to a float value: any text Fonctions.isInt
		// rejects gives -1.
		if (!Fonctions.isInt(value) ) {
			return -1;
		}
		return Integer.parseInt(value);
	}

	public float getFloat(int column) {
		String value = get(column);
		// A comma is accepted as the decimal separator; blank or non-numeric text gives -1, where
		// CsvReader would give 0.
		if (!Fonctions.isFloat(value.replace(",", "."))) {
			return -1F;
		}
		return Float.parseFloat(value.replace(",", "."));
	}

	public int getLine() {
		return index;
	}

	public void close() {
		try {
			wb.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
