/*
 * Logging contract with error, info and debug levels; error can also carry a Throwable.
 */
package be.weldavo.commons.eid.client.spi;

/**
 * Logging interface
 */
public interface Logger {

	public void error(String message);

	public void error(String message, Throwable t);

	public void info(String message);

	public void debug(String message);
}
