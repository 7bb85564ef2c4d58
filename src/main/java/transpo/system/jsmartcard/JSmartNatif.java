package transpo.system.jsmartcard;

import transpo.system.util.Fonctions;

/**
 * This class holds the various methods to implement access to a DriverCard
 *
 * @see DriverCardAcquisition
 */
public class JSmartNatif {

    /**
     * High byte of the "9000" success status word.
     */
    public static final int RTC_SUCCESS = 0x90;

    /**
     * This function is used to initialize the card communication port, and to
     * get card slot status.
     */
    public static native String initSession() throws JSmartException;

    /**
     * This function is used in order to read files through Smart Card Reader
     *
     * @param nomLecteur the Smart Card Reader name
     * @param nomFichier the File name to get
     * @return File Content
     */
    public static native byte[] OnReadFile(String nomLecteur, String nomFichier) throws JSmartException;

    /**
     * This function is used to initialize the Smart Card Reader and to return
     * the slot status (card inserted or not)
     *
     * @param nomLecteur the Smart Card Reader name
     * @return the slot status
     */
    public static native int waitForInsertion(String nomLecteur) throws JSmartException;

    /**
     * This function is used to initialize the Smart Card Reader and to return
     * the slot status (card withdraw or not)
     *
     * @param nomLecteur the Smart Card Reader name
     * @return the slot status
     */
    public static native int waitForWithdraw(String nomLecteur) throws JSmartException;

    /**
     * This function is used to get the Native part version
     *
     * @return Jsmart Native version
     */
    public static native String GetDllVersion();

    /**
     * Returns whether the native library loaded. The native methods above can only be called after
     * this returns true.
     */
    public static boolean init() {
        return Fonctions.loadLibrary("SmartCard.dll");
    }
}
