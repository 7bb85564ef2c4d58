/*
 * Sets up process-wide logging and writes timestamped, level-tagged lines to standard output. The
 * constructor first deletes dated logs older than seven days (unless apiMode is 1). It then either
 * redirects System.out and System.err into a new dated file, or, when debug is on and
 * forceLogCreate is not "1", puts a log4j console appender on the root logger. Every static level
 * method funnels into log, which prints to whatever System.out currently is. getList reports the
 * existing logs as display dates, and getDate and isOutdated parse them back.
 */
package transpo.system;

import fr.bradevio.conversion.ConversionTime;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class TimsLogger
{
	public static String currentLogPath = null;
	/**
	 * Set by either constructor branch; while false, log still prints but adds a warning line
	 * first.
	 */
	private static boolean initialized = false;
	
	public TimsLogger()
	{
		//we remove the old log
		if(Transport.apiMode != 1)
			for(String older : getList())
				if(isOutdated(older))
				{
					// getList returns display dates, so they are converted back into the file
					// stamp, e.g. "05/03/2009 14h30" becomes "tims200903051430.log".
					String fileName = "tims" + ConversionTime.dateStringToFormat(older, dateFormat + ' ' + timeFormant, filenameFormat) + ".log"; 
					new File(Transport.savePath + fileName).delete();
				}
		
		//we create the new log
		if(Transport.debug == 0 || System.getProperty("forceLogCreate","0").equals("1"))
			createLog();
		//on passe tout dans un log4j
		else
		{
			ConsoleAppender ca = new ConsoleAppender();
			ca.setWriter(new OutputStreamWriter(System.out));
			ca.setLayout(new PatternLayout("[%d{HH:mm:ss,SSS}] %-5p (%t)[%C]: %m%n"));
			// Debug level 2 or more shows every level; level 1 shows INFO and above.
			if(Transport.debug >= 2)
				ca.setThreshold(Level.ALL);
			else
				ca.setThreshold(Level.INFO);
			ca.activateOptions();
			// Clearing the root appenders first keeps earlier appenders from printing each event a
			// second time.
			Logger.getRootLogger().removeAllAppenders();	
			Logger.getRootLogger().addAppender(ca);
			initialized = true;
		}
	}
	
	private void createLog()
	{
		try
		{
			String date = ConversionTime.dateToString(new Date(), filenameFormat);
			if(Transport.apiMode != 1)
			{
				// The logTo system property, when set, replaces savePath as the directory; the
				// name is appended directly, so the directory must end with a separator.
				currentLogPath = (System.getProperty("logTo")==null ? Transport.savePath : System.getProperty("logTo")) + "tims" + date + ".log";  
				System.out.println("#TimsLogger.CreateLog#"+(Transport.savePath + "tims" + date + ".log"));
			}
			else
			{
				currentLogPath = "log/stdout" + date + ".log";
			}
			
			PrintStream fichier = new PrintStream(currentLogPath);
			// From here on, log output and any stack traces go to the file instead of the console.
			System.setOut (fichier);
			System.setErr (fichier);
			initialized = true;
		}
		catch(Exception ex)
		{
			// On failure, output stays on the console, and currentLogPath may already hold the
			// path that failed.
			ex.printStackTrace();
		}
	}
	
	private static void log(String message, String from)
	{
		if(!initialized)
			System.out.println("#TimsLogger# logger not yet initialized");
		// Produces e.g. "[05/03/2009 - 14:30:12] **Foo** [INFO] msg"; with a null from, two spaces
		// precede the level tag.
		System.out.println(new SimpleDateFormat("[" + dateFormat + " - HH:mm:ss] ").format(new Date()) +
				(from==null? ""  : "**"+from+"**") + " " +
				message);
	}
	
	public static void info(String message, String from)
	{
		log("[INFO] " + message, from);
	}
	
	public static void info(String message)
	{
		info(message, null);
	}
	
	public static void apiLog(String message, String from)
	{
		log("[API] " + message, from);
	}
	
	public static void apiLog(String message)
	{
		apiLog(message, null);
	}
	
	public static void warn(String message, String from)
	{
		log("[WARN] " + message, from);
	}
	
	public static void warn(String message)
	{
		warn(message, null);
	}
	
	public static void error(String message, String from)
	{
		log("[ERROR] " + message, from);
	}
	
	public static void error(String message)
	{
		error(message, null);
	}
	
	public static void debug(String message, String from)
	{
		// Debug lines need level 1 or more, and verbose lines need level 3 or more.
		if(Transport.debug >= 1)
			log("[DEBUG] " + message, from);
	}
	
	public static void debug(String message)
	{
		debug(message, null);
	}
	
	public static void verbose(String message, String from)
	{
		if(Transport.debug >= 3)
			log("[VERBOSE] " + message, from);
	}
	
	public static void verbose(String message)
	{
		verbose(message, null);
	}
	
	/**
	 * Together with timeFormant this gives the 16-character display form "dd/MM/yyyy HHhmm" that
	 * getDate checks.
	 */
	private static final String dateFormat = "dd/MM/yyyy";
	private static final String timeFormant = "HH'h'mm";
	private static final String filenameFormat = "yyyyMMddHHmm";
	
	public static Vector<String> getList()
	{
		Vector<String> toReturn = new Vector<String>();
		
		//give the legacy undated log a dated name
		File oldLog = new File(Transport.savePath + "tims.log");
		if(oldLog.exists())
		{
			// Any file already holding the fixed name is deleted first, because renameTo may fail
			// if the target exists.
			File newName = new File(Transport.savePath +"tims200901011200.log");
			if(newName.exists()) newName.delete();
			System.out.println("#TimsLogger.getList()# rename "+oldLog.getAbsolutePath() + " to "+newName.getAbsolutePath());
			oldLog.renameTo(newName);
		}
		else
			System.out.println("#TimsLogger.getList()# not found "+oldLog.getAbsolutePath());
		
		//filtering files
		Pattern filter = Pattern.compile("tims[0-9]{12}\\.log");
		// list() returns null when savePath is not a readable directory; then no log is listed.
		String[] s = new File(Transport.savePath).list();
		// Names matching "tims" plus exactly 12 digits (yyyyMMddHHmm), read by substring(4,16).
		for(int i=0; s != null && i< s.length; i++)
		{
			Matcher m = filter.matcher(s[i]);
			if(	m.matches())
				toReturn.add(ConversionTime.dateStringToFormat(s[i].substring(4,16), filenameFormat,dateFormat + ' ' + timeFormant));
		}
		
		System.out.println("#TimsLogger.getList()# " + toReturn.size() + " log found");
		return toReturn;
	}
	
	public boolean isOutdated(String file)
	{		
		// A wrong length or an unparsable name counts as outdated, so the constructor deletes that
		// file.
		if(getDate(file)==null)
			return true;
		else
			return getDate(file).before(ConversionTime.addDay(new Date(), -7));

	}
	
	public Date getDate(String file)
	{
		// 16 characters, the length of any display date getList produces.
		if(file.length() != "dd/MM/yyyy HHhmm".length())
		{
			System.out.println("#TimsLogger.getDate# bad name "+file);
			return null;
		}
		else
			return ConversionTime.stringToDate(file, dateFormat + ' ' + timeFormant);
	}
	
	/**
	 * Stays null when the log4j branch is taken.
	 */
	public static String getCurrentLogPath()
	{
		return currentLogPath;
	}
}
