/*
 * Declares an empty public class with no fields or methods.
 */
package transpo.system.jsmartcard;

public class CompanyCardProcessing {
}
