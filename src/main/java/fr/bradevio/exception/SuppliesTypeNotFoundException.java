/*
 * Each construction writes an empty info entry through TimsLogger; no message.
 */
package fr.bradevio.exception;

import transpo.system.TimsLogger;

public class SuppliesTypeNotFoundException extends Exception{

	public SuppliesTypeNotFoundException() {
		TimsLogger.info("");
	}
}
