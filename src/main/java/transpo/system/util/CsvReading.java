/*
 * Reads semicolon-separated text files, either one line at a time through an instance, by calling
 * nextLine and then getLine, or all at once with convertCsvToArray. If the constructor cannot open
 * the file, reader stays null and nextLine returns false at once.
 */
package transpo.system.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import transpo.system.TimsLogger;

public class CsvReading {

	private String file = null;

	private BufferedReader reader = null;

	private String[] line = null;

	public CsvReading(String file) {
		this.file = file;
		try {
			this.reader = new BufferedReader(new FileReader(this.file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false at end of file, on a read error or with no open reader; getLine then still
	 * returns the previous fields.
	 */
	public boolean nextLine() {
		if (this.reader == null)
			return false;

		try {
			String newLine = this.reader.readLine();
			if (newLine == null)
				return false;
			// String.split drops trailing empty fields, so "a;b;;" gives ["a", "b"].
			this.line = newLine.split(";");
			if (this.line != null) 
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String[] getLine() {
		return this.line;
	}


	/**
	 * Adds every line, the first one included, as one array of fields; a read failure is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static Vector<String[]> convertCsvToArray(File xlsFile, boolean title) {
		Vector<String[]> toReturn = new Vector<String[]>();
		try {
			BufferedReader lecteur = new BufferedReader(new FileReader(xlsFile));
			String ligne;
			while ((ligne = lecteur.readLine()) != null) {
				String[] toAdd = ligne.split(";");
				toReturn.add(toAdd);
			}

			return toReturn;
		}
		catch (java.io.IOException ex) {
			TimsLogger.error("Erreur système");
			ex.printStackTrace();
			// Any read error is passed on to the caller.
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			TimsLogger.error("Erreur système");
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
}
