/*
 * Declares the native entry points and, in init, prepares them for use. When the URL system
 * property is set and XP224.dll is missing from WINDIR\System32, init copies the file from
 * HOME_PATH plus lib/XP224.dll and checks that it arrived. On failure it queues an error dialog
 * and returns false; otherwise it returns the result of loading JDBoxNatif.dll. The natives are
 * usable only after that library is loaded.
 */
package transpo.system.jdbox;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;

public class JDBoxNatif {

	native public static int DechargementDBox(String filePath);
	native public static String LectureCapDBox();
	native public static String GetDllVersion();
	native public static int SetCfg(int Langue, int Mode, int Summary, int ActData, int EventData, int SpeedData, int TechData, String FileDir);
	
	public static boolean init() {
		boolean xp224 = true;
		
		
		// Without the URL property the copy is skipped and xp224 stays true, so loading goes ahead
		// directly.
		if (System.getProperty("URL") != null && !new File(System.getenv("WINDIR")+"\\System32\\XP224.dll").exists()) {
			TimsLogger.info("#JDBoxNatif.init()# "+ System.getenv("WINDIR")+"\\System32\\XP224.dll " + " doesn't exists");
			try {
				FileManager.getServerFile( System.getProperty("HOME_PATH")+"lib/XP224.dll", System.getenv("WINDIR")+"\\System32\\XP224.dll");
				if (!new File(System.getenv("WINDIR")+"\\System32\\XP224.dll").exists()) {
					TimsLogger.warn("#JDBoxNatif.init()#XP224.dll non copié. Erreur inconnue");
					xp224 = false;
				}
			
			} catch (Exception ex) {
				TimsLogger.warn("#JDBoxNatif.init()#XP224.dll non copié");
				ex.printStackTrace();
				xp224 = false;
			}
		}
		
		if (!xp224) {
			// String concatenation yields the single element "314", passed as the numbered-error
			// parameter.
			String[] param = {3+"14"};
			SwingUtilities.invokeLater(new java.lang.Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(null, LanguageTranslator.getString("message.dllUpdateError", "XP224.dll", LanguageTranslator.getString("exception.security")), LanguageTranslator.getString("message.numberedError", param),
							JOptionPane.ERROR_MESSAGE);
				}
			});
			
			return false;
		}else
			return Fonctions.loadLibrary("JDBoxNatif.dll");
			
	}
}
