/*
 * Empty class with no fields or methods.
 */
package transpo.system.uev.object;

public class Calibration {
}
