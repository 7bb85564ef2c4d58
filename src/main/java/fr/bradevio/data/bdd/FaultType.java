/*
 * Declares an empty class with no fields or methods.
 */
package fr.bradevio.data.bdd;

public class FaultType {
}
