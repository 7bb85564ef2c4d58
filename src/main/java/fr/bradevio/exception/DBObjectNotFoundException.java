/*
 * Message reads "Database object not found " followed by the given string.
 */
package fr.bradevio.exception;

public class DBObjectNotFoundException extends Exception {

	public DBObjectNotFoundException(String classNotFound) {
		super("Database object not found " + classNotFound);
	}

}
