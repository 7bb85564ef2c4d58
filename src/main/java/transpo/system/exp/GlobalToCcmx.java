/*
 * Declares an empty public class with no fields or methods.
 */
package transpo.system.exp;

public class GlobalToCcmx {
	
}
