/*
 * main sets the Transport flags, parses the arguments, runs Transport.init and sets the message
 * level, and only then builds a ServerUI. The constructor starts the tray icon and loads the
 * company list. It starts the watchers before launching the warnings, so the watchers run before
 * the warning schedule begins.
 */
package transpo.system.ui;

import fr.bradevio.data.bdd.Societe;

import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.Tray;
import transpo.system.core.ServerCore;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.watcher.DirectoryWatcher;
import transpo.system.util.watcher.FileListener;

/**
 * Headless entry point. It starts the tray icon, one directory watcher per FTP directory of
 * every company and the daily automatic warnings of ServerCore.
 */
public class ServerUI {

    private static Logger logger = Logger.getLogger(ServerUI.class);

	public static void main(String[] args) {
        // If the log file appender cannot be created, the stack trace is printed and startup
        // carries on without it.
        try{logger.addAppender(new FileAppender(new SimpleLayout(), "test.log"));} catch(Exception ex){ex.printStackTrace();}
        logger.info("Lancement serveur");
        // Both flags are set before Transport.getArgs and Transport.init run.
        Transport.apiMode = 1;
		Transport.debug = 0;
		Transport.getArgs(args);
        Transport.init();
        MessageSystemManager.setMessageLevel(2);
		new ServerUI();
	}

	public ServerUI () {
        // Creation tray icon
        logger.info("Lancement tray icon");
        Tray.init();
        logger.info("Tray icon lancé "+Transport.debug+" "+Transport.savePath);
        Vector<Societe> tmp = Societe.loadList(null);

        for (Societe current: tmp){
            // A company whose FTP directory is null or empty gets no watcher.
            if (current.getFtpDirectory() != null && !current.getFtpDirectory().equals("")){
            	// The setting is a semicolon-separated list, so "in;out" gives two watchers for
            	// the same company, each with its own FileListener.
            	for (String dir:current.getFtpDirectory().split(";")){
            		TimsLogger.info("#ServerUI#creating watcher for "+current.getNomSociete() + " on "+dir);
	                DirectoryWatcher dw = new DirectoryWatcher(current, dir, 5, false);
	                dw.addListener(new FileListener(current));
	                dw.start();
            	}
            }
        }
        // This is called only after every watcher has been started.
        ServerCore.launchAutomaticWarnings();
    }

    public static void exit(){

    }

}
