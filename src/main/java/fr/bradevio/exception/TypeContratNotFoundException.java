/*
 * Each construction writes an empty debug entry through TimsLogger; no message.
 */
package fr.bradevio.exception;

import transpo.system.TimsLogger;

public class TypeContratNotFoundException extends Exception{

	public TypeContratNotFoundException() {
		TimsLogger.debug("");
	}
}
