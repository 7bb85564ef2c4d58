package transpo.system.jsmartcard;

import fr.bradevio.data.bdd.Pays;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Use to construct standard filename regarding properties of card (belta, country, date time...)
 *
 */
public class CardFileNameProperty {  

	/**
	 * name of the country format file
	 */
	private String fileName = null;

	/**
	 * country used in file name
	 */
	private int countryFormat = 0;

	/**
	 * construct file with this extension download
	 */
	private String extension = null;
	
	/**
	 * save year
	 */
	private int year = 0;
	
	/**
	 * save month
	 */
	private int month = 0;
	
	/**
	 * save day
	 */
	private int day = 0;
	
	/**
	 * save hour
	 */
	private int hour = 0;
	
	/**
	 * save minute
	 */
	private int minute = 0;
	
	/**
	 * save card number
	 */
	private String cardNumber = null;
	
	/**
	 * save card exchange counter
	 */
	private String ccc = null;

	/**
	 * constructor
	 * 
	 * @param fileName nom du fichier
	 */
	private CardFileNameProperty (String fileName) {
		this.fileName = fileName;
		// countryFormat always follows the extension of fileName; unknown extensions map to the
		// UNKNOWN country.
		this.countryFormat = getFormat(fileName);
	}

	/**
	 *Given the filename from this card, it gives the format of this downloaded file
	 * @param fileName
	 * @return the key of the country matching the file extension
	 */
	public int getFormat(String fileName){
		// Extension match is case-insensitive.
		if(fileName.toUpperCase().endsWith(".C1B"))
			return Pays.getPays(LanguageTranslator.getString("FRANCE")).getCle();
		else if(fileName.toUpperCase().endsWith(".TGD"))
			return Pays.getPays(LanguageTranslator.getString("SPAIN")).getCle();
		else if(fileName.toUpperCase().endsWith(".DDD"))
			return Pays.getPays(LanguageTranslator.getString("REST_OF_EUROPE")).getCle();
		else 
			return Pays.getPays(LanguageTranslator.getString("UNKNOWN")).getCle();
	}
};
