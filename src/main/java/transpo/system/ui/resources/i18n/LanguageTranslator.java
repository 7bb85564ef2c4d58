package transpo.system.ui.resources.i18n;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

/**	Managed all translation of swing interface
 * 	LanguageTranslator is singleton and must be called across the project
 *
 */
public class LanguageTranslator extends Observable implements ActionListener{

	// location of the language file (package format)
	private static final String LANGUAGE_FILE = "transpo.system.ui.resources.i18n.strings";
	// resource bundle containing translation into current locale
	private static ResourceBundle resourceBundle = null;
	
	private static Locale currentLocale = null; 
	public static final String[] available = new String[]{"fr","en","es","it","ua", "ru"};
	
	private static LanguageTranslator single = null;
	
	/**
	 * Lazy and unsynchronised, so the first call should happen on a single thread.
	 */
	public static LanguageTranslator getInstance(){
		if(single == null)
			single = new LanguageTranslator();
		return single;
	}
	
	/**
	 * Creating any instance resets the shared locale and bundle to the JVM default.
	 */
	public LanguageTranslator() {
		currentLocale = Locale.getDefault();
		resourceBundle = ResourceBundle.getBundle(LANGUAGE_FILE,currentLocale);
	}
	
	/** called on a language selection to update translations
	 * 
	 */
	public void actionPerformed(ActionEvent event) {
		// setChanged must come before notifyObservers, otherwise Observable sends nothing.
		this.setChanged();
		this.setLocale(event.getActionCommand());
		this.notifyObservers();
		MainFrameTransport.getInstance().reloadLabel();
	}
	
	public void setLocale(String locale){
		if(locale.equals("en")){
			currentLocale = Locale.ENGLISH;
		}else if(locale.equals("it")){
			currentLocale = Locale.ITALIAN;
		}else if(locale.equals("es")){
			currentLocale = new Locale("es", "ES");
		}else if(locale.equals("ua")){
			// The "ua" command maps to the language code "uk".
			currentLocale = new Locale("uk", "UA");
		}else if(locale.equals("ru")){
			currentLocale = new Locale("ru", "RU");
		}else if(locale.equals("fr")){
			currentLocale = Locale.FRENCH;
		}
		// An unmatched code leaves currentLocale unchanged, so the bundle is just reloaded for the
		// previous language.
		resourceBundle = ResourceBundle.getBundle(LANGUAGE_FILE,currentLocale);
	}

	/**	method translating label only
	 * 
	 * 	@param key : refering to the sentence to return
	 */
	public static String getString(String key) {
		String toReturn = "";
		try {
			toReturn = resourceBundle.getString(key);
		} catch (MissingResourceException ex) {
			TimsLogger.warn("key " + key
					+ " doesn't have an available link", "LanguageTranslator");
			// Unknown keys come back as "**key**" so a missing translation is visible on screen
			// rather than blank.
			toReturn = "**" + key + "**";
		} catch (NullPointerException ex) {
			TimsLogger.warn("key " + key
					+ " generate a NullPointerException", "LanguageTranslator");
			ex.printStackTrace();
			toReturn = "**" + key + "**";
		}

		return toReturn;
	}
	
	/**	method translating label with parameter
	 * 	
	 * 	@param key : refering to the sentence to return
	 * 	@param param : value to be translated, must be a String value, if translation contains parameter (%s) it must be the same number as in the translation
	 */
	public static String getString(String key, String... param) {
		String toReturn = "";
		try {
			toReturn = resourceBundle.getString(key);
			// Counts literal "%s" occurrences; a mismatch with the number of params returns an
			// error message instead of a partially filled sentence.
			if (regexOccur(toReturn, Pattern.quote("%s")) != param.length) {
				TimsLogger.warn(
						"TranslationError " + param.length + " parameters whereas " + regexOccur(toReturn, Pattern.quote("%s")) + " needed on " + key, "LanguageTranslator" );
				return "TranslationError " + param.length + " parameters whereas "
									+ regexOccur(toReturn, Pattern.quote("%s")) + " needed on " + key;
			}
			// Each param replaces the first remaining "%s" in order; quoteReplacement keeps "$" or
			// "\" in a param from being read as a group reference.
			for (int x = 0; x < param.length; x++)
				toReturn = toReturn.replaceFirst("%s", Matcher.quoteReplacement(param[x]));
			return toReturn;
		} catch (MissingResourceException ex) {
			TimsLogger.warn("key " + key
					+ " doesn't have an available link", "LanguageTranslator");
			// The parameterised variant marks failures with three stars, which tells it apart from
			// the plain getString.
			toReturn = "***" + key + "***";
		} catch (NullPointerException ex) {
			TimsLogger.warn("key " + key
					+ " generate a NullPointerException", "LanguageTranslator");
			ex.printStackTrace();
			toReturn = "***" + key + "***";
		} catch (Exception ex) {
			TimsLogger.warn("unknow error", "LanguageTranslator");
			ex.printStackTrace();
			toReturn = "***" + key + "***";
		}
		return toReturn;
	}
	
	// method returning number of occurrence of text in the text
	public final static int regexOccur(String text, String regex) {
		// The regex is compiled on each call; callers pass Pattern.quote to match literal text.
		Matcher m = Pattern.compile(regex).matcher(text);
		int occur = 0;
		while (m.find())
			occur++;
		return occur;
	}
	
	public static Locale getLocale(){
		return currentLocale;
	}
}
