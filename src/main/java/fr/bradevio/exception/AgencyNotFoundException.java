/*
 * Checked exception with no fields, message or added constructor.
 */
package fr.bradevio.exception;

public class AgencyNotFoundException extends Exception{

}
