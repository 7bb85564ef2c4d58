/*
 * Runs the server process. start reads the arguments, initialises Transport and builds a
 * ServerCore, whose constructor starts the watchers, then the web service, then the warning timer.
 * The watchers and the HTTP server are kept in static fields so that stop can end them. The
 * warning run walks every company, switching the shared database while it holds the lock on
 * Transport.bdd, and mails each due warning's output.
 */
package transpo.system.core;

import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Utilisateur;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.transport.http.SimpleHTTPServer;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.mail.MailSender;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.watcher.DirectoryWatcher;
import transpo.system.util.watcher.FileListener;

/**
 * Starts directory watchers, the Axis2 HTTP service and the daily automatic warnings for the
 * server process.
 */
public class ServerCore
{

	/**
	 * Null until launchWSServer succeeds.
	 */
	private static SimpleHTTPServer       server   = null;
	/**
	 * Every watcher started, kept so that stop can end it.
	 */
	private static ArrayList<DirectoryWatcher>			watchers = new ArrayList<DirectoryWatcher>();

	public static void main(String[] args)
	{

		start(args);
	}

	public static void start(String[] args)
	{
		TimsLogger.info("#ServerCore# Launching TIMS-SERVER");
		Transport.getArgs(args, "api=1");

		Transport.init();

		// The instance itself is discarded; everything it starts is held in static fields or runs
		// on its own threads.
		new ServerCore();

	}

	/**
	 * server is null if the web service failed to start; only the watchers are then stopped.
	 */
	public static void stop()
	{
		TimsLogger.info("#ServerCore# Shutdown TIMS-SERVER");
		if (server != null) server.stop();
		for (DirectoryWatcher dw : watchers)
			dw.stop();
	}

	/**
	 * A web service failure is caught inside launchWSServer, so the warnings are scheduled either
	 * way.
	 */
	public ServerCore()
	{
		launchWatchers();
		launchWSServer();
		launchRemoteDownloader();
		launchAutomaticWarnings();
	}

	/**
	 * Runs the automatic warnings at once, then once a day, on a thread of their own.
	 */
	public static void launchAutomaticWarnings()
	{
		// Timer(String) runs on a non-daemon thread, which keeps the JVM alive. At a fixed rate, a
		// run that lasts longer than a day is followed by catch-up runs.
		new Timer("automatic warnings").scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				runAutomaticWarnings();
			}
		}, 0, 24 * 60 * 60 * 1000L);
	}

	/**
	 * For each company, switched to as the file import switches, each warning activated for it and
	 * due today is executed; what it has to say is mailed to the alerted users who activated it.
	 */
	private static void runAutomaticWarnings()
	{
		TimsLogger.info("#ServerCore# (BEGIN) automatic warnings");
		for (Societe company : Societe.loadList(null))
		{
			// The lock is held for a whole company, so code that synchronizes on Transport.bdd
			// never sees the database switched in the middle of a run.
			synchronized (Transport.bdd)
			{
				Transport.bdd.changeDB(company, false);
				Vector<?> users = Utilisateur.list(new Integer[] { 0 });
				for (AutomaticWarning warning : AutomaticWarning.loadList(company.getCleSociete()))
				{
					try
					{
						// Each warning is tested against the moment it is reached, not against the
						// start of the run.
						if (!warning.isDue(new Date())) continue;
						TimsLogger.info("#ServerCore# " + warning.getCalculationClass() + " on " + company.getNomSociete());
						// The named class needs a public no-argument constructor and must extend
						// AbstractAutomaticWarning; otherwise the exception is caught below and
						// reported like a failed run.
						AbstractAutomaticWarning calculation = (AbstractAutomaticWarning) Class.forName(warning.getCalculationClass()).newInstance();
						calculation.setCalculated(warning);
						calculation.execute();
						ArrayList<String> to = new ArrayList<String>();
						for (Object each : users)
						{
							Utilisateur user = (Utilisateur) each;
							// A user gets the mail when enabled, with this warning among their
							// alerts and a non-empty email, and either not restricted to a company
							// or restricted to one whose name equals this company's.
							if (user.isEnable() && user.getAlerts() != null && user.getAlerts().contains(warning) && user.getEmail() != null && !user.getEmail().equals("")
									&& (!user.isRestreintSociete() || company.getNomSociete().equals(user.getSociete())))
								to.add(user.getEmail());
						}
						// Nothing is sent without recipients, or without content or attachments; a
						// null content is sent as an empty body.
						if (!to.isEmpty() && (calculation.getWarnContent() != null || !calculation.getAttachment().isEmpty()))
							new MailSender().sendMessage(to, LanguageTranslator.getString(warning.getName()) + " : " + company.getNomSociete(),
									calculation.getWarnContent() == null ? "" : calculation.getWarnContent(), calculation.getAttachment(), true);
						// Not reached when anything above throws.
						calculation.done();
					}
					catch (Exception ex)
					{
						// A failure ends only this warning, and the loop moves on to the next one.
						ex.printStackTrace();
						MessageSystemManager.error(null, warning.getCalculationClass() + " : " + ex, LanguageTranslator.getString(warning.getName()));
					}
				}
			}
		}
		TimsLogger.info("#ServerCore# (DONE) automatic warnings");
	}

	private void launchRemoteDownloader()
	{
	}

	@SuppressWarnings("unchecked")
	private void launchWatchers()
	{
		TimsLogger.info("#ServerCore# (BEGIN) directory watchers");
		Vector<Societe> tmp = Societe.loadList(null);
		for (Societe current : tmp)
		{
			// A company with no directory gets no watcher, and several directories are separated
			// by semicolons.
			if (current.getFtpDirectory() == null || current.getFtpDirectory().equals("")) continue;
			for (String dir : current.getFtpDirectory().split(";"))
			{
				TimsLogger.info("#ServerUI#creating watcher for " + current.getNomSociete() + " on " + dir);
				File root = new File(dir);
				// Each direct subdirectory and the directory itself get their own watcher; a
				// missing directory makes listFiles return null, and then has no subdirectory watchers.
				File[] children = root.listFiles();
				if (children != null) for (File child : children)
				{
					if (child.isDirectory())
					{
						DirectoryWatcher dw = new DirectoryWatcher(current, child.getAbsolutePath(), 5, false);
						dw.addListener(new FileListener(current));
						dw.start();
						watchers.add(dw);
					}
				}
				DirectoryWatcher dw = new DirectoryWatcher(current, dir, 5, false);
				dw.addListener(new FileListener(current));
				dw.start();
				watchers.add(dw);
			}

		}
		TimsLogger.info("#ServerCore# (DONE) directory watchers");
	}

	private void launchWSServer()
	{
		TimsLogger.info("#ServerCore# (BEGIN) launchWSServer");
		try
		{
			// The repository and axis2.xml paths are relative to the working directory.
			ConfigurationContext context = ConfigurationContextFactory.createConfigurationContextFromFileSystem(
					"ws\\WEB-INF\\", "ws\\WEB-INF\\conf\\axis2.xml");
			// SERVER_PORT defaults to 8080. A non-numeric value throws, is caught below and leaves
			// server null.
			int serverPort = Integer.parseInt(System.getProperty("SERVER_PORT", "8080"));
			server = new SimpleHTTPServer(context, serverPort);
			server.start();
		}
		catch (Exception ex)
		{
			TimsLogger.error("Unable to launch TIMS WS... " + ex.getMessage());
			ex.printStackTrace();
		}
		TimsLogger.info("#ServerCore# (DONE) launchWSServer");
	}
}
