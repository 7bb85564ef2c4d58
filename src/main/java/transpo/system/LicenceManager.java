/*
 * Decides which features and limits the application runs with, either from a licence key string
 * kept in user preferences or from fixed server values. The constructor picks the source: outside
 * API and server mode it reads the stored key, offers the registration dialog when no key is
 * stored or an install file is present, then parses the key with decode; otherwise
 * loadServerConfig grants full limits. decode writes the public static limit counters plus this
 * instance's level, module bits and state, which the static level and module queries read through
 * the lazily created shared instance.
 */
package transpo.system;

import fr.bradevio.conversion.ConversionTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class LicenceManager {
	// level
	public static int STOCKAGE=1;
	/**
	 * Levels are compared with >= in the level queries, so each higher level includes the lower
	 * ones; 4 is the server level.
	 */
	public static int EXPLOITATION=2;
	public static int RH=3;
	
	// authorized counts
	public static int COMPANY_AUTHORIZED=10000;
	/**
	 * Start high and are overwritten by decode only for limits whose length digit in the key is
	 * non-zero, or by loadServerConfig.
	 */
	public static int AGENCY_AUTHORIZED=10000;
	public static int DRIVER_AUTHORIZED=10000;
	public static int EVALUATION_LEFT_DAY=10000;
	
	// state
	public static int UNAUTHORIZED=0;
	public static int END_EVALUATION=1;
	public static int AUTHORIZED=2;
	public static int CHECKSUM_ERROR=2;
	
	// module
	public static int MODULE_ACCIDENT=0;
	/**
	 * Used as character indexes into the module bit string.
	 */
	public static int MODULE_CONSUMPTION=1;
	
	public Date date=null;
	/**
	 * Starts at the server level, so until decode sets it every module and level query answers
	 * true.
	 */
	public int level=4;
	/**
	 * String of '0' and '1' characters built by decode; stays null when the key has no module
	 * section.
	 */
	public String module=null;
	public int client=0;
	public int installation=0;
	public int EVALUATION_DAY=0;
	public int authorized=UNAUTHORIZED;
	
	/**
	 * Created on the first getInstance call; constructing it may open the registration dialog, so
	 * that first call can block on user input.
	 */
	private static LicenceManager single=null;

    public static LicenceManager getInstance()
    {
        if (single == null)
        	single = new LicenceManager();
        return single;
    }
	
	public LicenceManager() {
		// licence dans les préférences
		if (Transport.apiMode!=1 && System.getProperty("URL")==null){
			Preferences p=Preferences.userRoot().node("TIMS");
			
			String licence=p.get("Licence",null);
			String activation=p.get("Activation",null);
			
			// si pas licence, on peut en sauvegarder une...
			if (licence==null || new File("tims.install").exists()){
				boolean register=true;
				if (licence!=null){
					register=JOptionPane.showConfirmDialog(null,LanguageTranslator.getString("license.new"), LanguageTranslator.getString("license.reinit"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION;
				} 
				if (register){
					new RegisterUI().setVisible(true);
					// The key is read again because a successful registration stores it in the
					// same preference node.
					licence=p.get("Licence",null);
				}
			}
			// The activation value is passed along but decode does not read it; a null key makes
			// the first parse throw, which decode catches, leaving the defaults.
			decode(licence,activation);
		} else {
			loadServerConfig();	
		}
	}
	public int getAuthorized() {
		return authorized;
	}
	
	/**
	 * Reads the key left to right with a moving offset: one level digit, then company, agency and
	 * driver limits each as a length digit followed by that many digits, a yyMMdd date, a 3-digit
	 * client number, a 2-digit installation count, an evaluation-days field in the same
	 * length-prefixed form, and an optional module and checksum tail.
	 */
	public void decode(String cle, String activation) {
		TimsLogger.debug("LicenceManager.decode# licence "+cle);
		// on enleve l'encodage de la clé
		try{
			int offset=0;
			// niveau application (exploitation, scoring,...)
			level=Integer.parseInt(cle.substring(offset,offset+1));
			offset++;
			{
				// company
				int longCompany=Integer.parseInt(cle.substring(offset,offset+1));
				offset++;
				if (longCompany!=0)
					COMPANY_AUTHORIZED=Integer.parseInt(cle.substring(offset,offset+longCompany));
				offset+=longCompany;
				// agency
				int longAgency=Integer.parseInt(cle.substring(offset,offset+1));
				offset++;
				if (longAgency!=0)
					AGENCY_AUTHORIZED=Integer.parseInt(cle.substring(offset,offset+longAgency));
				offset+=longAgency;
				// driver
				int longDriver=Integer.parseInt(cle.substring(offset,offset+1));
				offset++;
				if (longDriver!=0)
					DRIVER_AUTHORIZED=Integer.parseInt(cle.substring(offset,offset+longDriver));
				offset+=longDriver;
			}
 			//	date
			SimpleDateFormat tmp=new SimpleDateFormat("yyMMdd");
			date=tmp.parse(cle.substring(offset,offset+6));
			offset+=6;
			// numero du client
			client=Integer.parseInt(cle.substring(offset,offset+3));
			offset+=3;
			// nombre d'installation
			installation=Integer.parseInt(cle.substring(offset,offset+2));
			offset+=2;
			{
				// nombre de jours d'evaluation
				int longDuree=Integer.parseInt(cle.substring(offset,offset+1));
				offset++;
				if (longDuree!=0){
					EVALUATION_DAY=Integer.parseInt(cle.substring(offset,offset+longDuree));
					// test date d'expiration
					Date limite=ConversionTime.addDay(date,EVALUATION_DAY);
					TimsLogger.info("Install done "+date+", nb of day "+EVALUATION_DAY+" limite "+limite);
					// The limit is the key date plus the evaluation days; once it is past, the
					// state becomes end of evaluation, otherwise the remaining day count is
					// stored.
					if (limite.before(new Date())){
						TimsLogger.info(" end of try period.");
						authorized=END_EVALUATION;
					} else {
						EVALUATION_LEFT_DAY=ConversionTime.getDaysBetween(new Date(),limite);
						authorized=AUTHORIZED;
					} 
					offset+=longDuree;
				} else {
					authorized=AUTHORIZED;
				}
			}
			// module
			if (offset+4<cle.length()){
				module="";
				for(int x=0;x<2;x++){
					String car=cle.substring(offset+x,offset+x+2);
					// Adding 256 forces a 9-bit binary string whose leading 1 is then dropped,
					// giving exactly 8 zero-padded bits; e.g. "0A" gives 266, "100001010", then
					// "00001010".
					int number=256+Integer.parseInt(car, 16);
					module+=Integer.toBinaryString(number).substring(1);
					TimsLogger.debug("car "+car+" ("+(offset+x)+")= "+Integer.toBinaryString(number).substring(1));
				}
				offset+=2;
				// checksum
				int checksum=0;
				// The checksum XORs every character except the last two, which hold the checksum
				// itself as two hex digits.
				for(int i=0;i<cle.length()-2;i++){
					checksum= checksum ^ cle.charAt(i);
				}
				offset+=2;
				// Same 256 trick in hex: a checksum of 7 gives "107", then "07", compared ignoring
				// case.
				String sChecksum=Integer.toHexString(256+checksum).substring(1);
				TimsLogger.debug("#LicenceManager.decode# checksum "+cle.substring(offset, offset+2)+" : "+Integer.toHexString(checksum));
				if (!cle.substring(offset, offset+2).equalsIgnoreCase(sChecksum)){ 
					TimsLogger.debug("#LicenceManager.decode# "+cle.substring(offset, offset+2)+" differs from "+Integer.toHexString(checksum));
					authorized=CHECKSUM_ERROR;
				}
			}
		} catch(Exception ex){
			// Any parse failure stops decoding at that point; fields set so far keep their values
			// and the rest keep their defaults.
			ex.printStackTrace();
		}
		TimsLogger.debug("#LicenceManager.decode# application level : "+level);
		TimsLogger.debug("#LicenceManager.decode# company authorized : "+COMPANY_AUTHORIZED);
		TimsLogger.debug("#LicenceManager.decode# agency authorized : "+AGENCY_AUTHORIZED);
		TimsLogger.debug("#LicenceManager.decode# driver authorized : "+DRIVER_AUTHORIZED);
	}
	public void loadServerConfig() {
		level=4;
		COMPANY_AUTHORIZED=100000;
		AGENCY_AUTHORIZED=100000;
		DRIVER_AUTHORIZED=100000;
		authorized=AUTHORIZED;
	}
	
	public int getApplicationLevel() {
		return level;
	}
	
	public static boolean isModuleEnable(int module){
		// && binds tighter than ||, so the server level enables everything; otherwise the
		// character at the module index must be '1', and a null module string means disabled.
		boolean enable=getInstance().level==4 || getInstance().module!=null && getInstance().module.substring(module,module+1).equals("1");
		TimsLogger.debug("#LicenceManager.isModuleEnable# asking for module "+module+" return "+enable);
		return enable;
	}
	
	public static String getVersionLevel(){
		// The translation key is built from the level number, e.g. "license.version-2".
		return LanguageTranslator.getString("license.version-"+getInstance().level);
	}
	
	public static boolean isStorageLevel(){
		return true;
	}
	public static boolean isExploitationLevel(){
		return getInstance().level>=EXPLOITATION;
	}
	public static boolean isHRLevel(){
		return getInstance().level>=RH;
	}
	public static boolean isServerLevel(){
		return getInstance().level>=4;
	}
}
