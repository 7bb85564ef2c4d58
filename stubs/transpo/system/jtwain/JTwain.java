/*
 * Stand-in for the JTwain scanner library (the TWAIN data source manager and its native bridge),
 * which no package registry serves. It has one data source: the folder named by the setting
 * (system property) "scan.folder", whose image files are the sheets in its feeder. Each
 * acquisition reads the next image file in name order, after the last one acquired; files added
 * later are taken in their turn. The steps keep TWAIN's order: open the manager, open the source,
 * acquire, close the source, close the manager.
 */
package transpo.system.jtwain;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

public class JTwain {

	private static File folder = null;
	private static boolean managerOpen = false;
	private static String openSource = null;
	private static boolean sourceListed = false;
	private static String lastAcquired = "";

	/**
	 * Loads the library: true when the setting names a folder. Another folder starts a new feeder.
	 */
	public static synchronized boolean init() {
		String path = System.getProperty("scan.folder");
		File chosen = path == null ? null : new File(path);
		if (chosen == null || !chosen.equals(folder)) {
			lastAcquired = "";
		}
		folder = chosen;
		return folder != null && folder.isDirectory();
	}

	public static synchronized void openDSM() throws JTwainException {
		if (folder == null) {
			throw new JTwainException("Scanner library not initialised");
		}
		if (managerOpen) {
			throw new JTwainException("Source manager already open");
		}
		managerOpen = true;
	}

	/**
	 * First source name, or null when the manager knows no source.
	 */
	public static synchronized String getFirstDS() throws JTwainException {
		checkManager();
		sourceListed = true;
		return folder.isDirectory() ? sourceName() : null;
	}

	/**
	 * Next source name, "" after the last one.
	 */
	public static synchronized String getNextDS() throws JTwainException {
		checkManager();
		if (!sourceListed) {
			throw new JTwainException("getFirstDS must come first");
		}
		return "";
	}

	public static synchronized void openDS(String name) throws JTwainException {
		checkManager();
		if (openSource != null) {
			throw new JTwainException("Source " + openSource + " already open");
		}
		if (!folder.isDirectory() || !sourceName().equals(name)) {
			throw new JTwainException("No source " + name);
		}
		openSource = name;
	}

	/**
	 * Acquires the next sheet without the source's dialog, at the given resolution; the image files
	 * hold their own resolution, so the sheet comes as it is.
	 */
	public static synchronized Image[] preset(int resolution) throws JTwainException {
		return new Image[] { acquire() };
	}

	/**
	 * Acquires the next sheet with the source's own settings.
	 */
	public static synchronized Image acquireCfg() throws JTwainException {
		return acquire();
	}

	public static synchronized void closeDS() throws JTwainException {
		if (openSource == null) {
			throw new JTwainException("No source open");
		}
		openSource = null;
	}

	public static synchronized void closeDSM() throws JTwainException {
		checkManager();
		openSource = null;
		sourceListed = false;
		managerOpen = false;
	}

	private static void checkManager() throws JTwainException {
		if (!managerOpen) {
			throw new JTwainException("Source manager not open");
		}
	}

	private static String sourceName() {
		return folder.getAbsoluteFile().getName();
	}

	private static Image acquire() throws JTwainException {
		if (openSource == null) {
			throw new JTwainException("No source open");
		}
		final String[] suffixes = ImageIO.getReaderFileSuffixes();
		File[] sheets = folder.listFiles(file -> file.isFile() && file.getName().compareTo(lastAcquired) > 0
				&& Arrays.asList(suffixes).contains(suffix(file.getName())));
		if (sheets == null || sheets.length == 0) {
			throw new JTwainException("No image left in " + folder);
		}
		Arrays.sort(sheets);
		lastAcquired = sheets[0].getName();
		try {
			Image image = ImageIO.read(sheets[0]);
			if (image == null) {
				throw new JTwainException("Unreadable image " + sheets[0]);
			}
			return image;
		} catch (IOException e) {
			throw new JTwainException("Cannot read " + sheets[0] + ": " + e.getMessage());
		}
	}

	private static String suffix(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
}
