/*
 * Declares a checked exception type that adds nothing to Exception.
 */
package transpo.system.jsmartcard;

@SuppressWarnings("serial")
public class UnsupportedCapabilityException extends Exception{

}
