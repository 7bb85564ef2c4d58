/*
 * Reads a text file one line at a time, splitting each line on semicolons, and returns typed
 * values from the columns of the current line. next must be called first to load a line; the
 * getters then read from that stored split line. Rather than throwing, the getters return defaults
 * for missing or unreadable columns: "" for text, -1 or 0 for numbers, and null for dates. Dates
 * are parsed with the pattern given to the constructor, then with a fixed fallback pattern.
 */
package transpo.system.imp.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class CsvReader implements DataReader {

	/**
	 * This default is kept when the constructor is given a null pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Tried only after the main pattern fails to parse.
	 */
	private SimpleDateFormat alternativeDateFormat = new SimpleDateFormat("dd MM yyyy HH:mm:ss");
	private BufferedReader data = null;
	private String[] currentLine = null;
	/**
	 * Counts every call to next, including the final one that finds end of file: with a 3-line
	 * file, the third call returns true with 3, and the fourth returns false with 4.
	 */
	private int lineNumber = 0;

	public CsvReader(String file, String sDateFormat) throws FileNotFoundException {
		data = new BufferedReader(new FileReader(file));
		if (sDateFormat != null) {
			dateFormat = new SimpleDateFormat(sDateFormat);
		}
	}

	public boolean next() {
		lineNumber++;
		try {
			String line = data.readLine();
			if (line == null) {
				return false;
			}
			TimsLogger.debug("line " + lineNumber + " of " + " ?? = " + line);
			// String.split drops trailing empty fields: "a;b;;" gives two elements, so get(2) on
			// that line returns "".
			currentLine = line.split(";");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String get(int column) {
		// A column past the end of the current line gives "", as does a line not loaded yet.
		if (currentLine != null && column <= currentLine.length - 1) {
			return (currentLine[column] != null && !currentLine[column].equals("")) ? currentLine[column].trim() : "";
		}
		return "";
	}

	public Date getDate(int column) {
		return getDate(get(column));
	}

	public Date getDate(String input) {
		try {
			if (input == null || input.equals("")) {
				return null;
			}
			// SimpleDateFormat is lenient by default, so out-of-range day or month numbers roll
			// over instead of failing.
			return dateFormat.parse(input);
		} catch (ParseException ex) {
			try {
				return alternativeDateFormat.parse(input);
			} catch (ParseException e) {
				TimsLogger.warn("unparseable " + input + " ... ignoring");
				return null;
			}
		}
	}

	public int getInt(int column) {
		if (currentLine == null || column > currentLine.length - 1) {
			return -1;
		}
		// The (int) cast below truncates toward zero, so a float value of 12.7 gives 12 and -3.9
		// gives -3.
		boolean nonInt = !Fonctions.isInt(currentLine[column]);
		if (currentLine != null && column <= currentLine.length - 1 && !nonInt) {
			return Integer.parseInt(currentLine[column].replace(",", "."));
		} else {
			if (nonInt && Fonctions.isFloat(currentLine[column])) {
				return (int) getFloat(column);
			}
		}
		return -1;
	}

	public float getFloat(int column) {
		if (currentLine != null && column <= currentLine.length - 1) {
			// strip non-breaking and regular spaces, accept comma as decimal separator
			String toConvert = currentLine[column].replace("\u00a0", "").replace(" ", "").replace(",", ".");
			if (!toConvert.equals("") && Fonctions.isFloat(toConvert)) {
				return Float.parseFloat(toConvert);
			}
			// A blank or non-numeric column inside the line gives 0, while a column past the end
			// gives -1.
			return 0F;
		}
		return -1F;
	}

	public int getLine() {
		return lineNumber;
	}

	public void close() {
		try {
			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
