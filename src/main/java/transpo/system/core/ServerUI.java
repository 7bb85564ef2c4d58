/*
 * Opens a server socket on port 18000 and logs a launch banner once it binds; any failure, such as
 * the port being taken, is ignored silently.
 */
package transpo.system.core;

import java.net.ServerSocket;

import transpo.system.TimsLogger;

public class ServerUI
{

	public ServerUI()
	{
		try
		{
			Integer port = new Integer("18000");
			ServerSocket server = new ServerSocket(port);
			printWelcome(port);
		}
		catch (Exception ex)
		{

		}
	}

	private static void printWelcome(Integer port)
	{

		TimsLogger.debug("--------");
		TimsLogger.debug("UI Server launched on port " + port.toString());
		TimsLogger.debug("--------");
	}
}
