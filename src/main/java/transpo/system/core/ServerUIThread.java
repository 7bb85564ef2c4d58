/*
 * Holds a private helper that prints a launch banner with a port to standard output.
 */
package transpo.system.core;

public class ServerUIThread
{

	private static void printWelcome(Integer port)
	{

		System.out.println("--------");
		System.out.println("UI Server launched on port " + port.toString());
		System.out.println("--------");
	}
}
