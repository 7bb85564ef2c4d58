/*
 * Holds a single ExtendedSerialNumber field, null at creation, with no accessors.
 */
package transpo.system.uev.object;

public class VuCard {

	private ExtendedSerialNumber extendedSerialNumber = null;
	
}
