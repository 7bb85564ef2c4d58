/*
 * Declares one no-argument exit method for implementers to supply.
 */
package transpo.system.core;

public interface Exitable
{
	public void exit();
}
