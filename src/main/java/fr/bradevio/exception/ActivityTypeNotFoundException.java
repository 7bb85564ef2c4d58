/*
 * Checked exception with no message or state of its own.
 */
package fr.bradevio.exception;

public class ActivityTypeNotFoundException extends Exception {}
