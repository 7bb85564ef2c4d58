package transpo.system.ui.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Settings of the program (versions, default database account, icon paths and the menu tree),
 * read from Fmresources.properties beside this class on the class path. The file is loaded once
 * and shared by every instance.
 */
public class Fmresources {

	private static final String SETTINGS_FILE = "Fmresources.properties";

	private static Properties settings = null;

	public Fmresources() {
		// The lock on the class stops two first instances from both loading the file. Later
		// instances share the loaded settings.
		synchronized (Fmresources.class) {
			if (settings == null)
				settings = load();
		}
	}

	private static Properties load() {
		Properties loaded = new Properties();
		InputStream in = Fmresources.class.getResourceAsStream(SETTINGS_FILE);
		// A missing file fails the construction instead of leaving the settings null.
		if (in == null)
			throw new MissingResourceException(SETTINGS_FILE + " not found", Fmresources.class.getName(), "");
		// The file is read as UTF-8, not as the ISO-8859-1 used by Properties.load(InputStream),
		// so accented labels are read correctly. Closing the reader also closes the stream.
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			loaded.load(reader);
		} catch (IOException ex) {
			throw new MissingResourceException(SETTINGS_FILE + " unreadable: " + ex.getMessage(), Fmresources.class.getName(), "");
		}
		return loaded;
	}

	/**
	 * Returns the value of the key, or null when the settings have no such key (the menu builder
	 * skips an entry without parameters that way).
	 */
	public String getResourceString(String key) {
		return settings.getProperty(key);
	}
}
