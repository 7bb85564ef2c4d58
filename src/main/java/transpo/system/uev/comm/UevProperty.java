/*
 * Collects the integer status codes for reading results and errors, the card-state labels, and
 * static helpers that turn raw values into labels or numbers; no member keeps state between calls.
 */
package transpo.system.uev.comm;

/**
 * this class is a data object
 *
 */
public class UevProperty {
	
	//UEV LIBELLE ERREUR
	public static final int UEV_TRANSFER_ERROR = 0;
	public static final int UEV_EVER_READ = 1;
	public static final int UEV_READ_SUCCESS = 2;
	public static final int UEV_INFORMATION_ERROR = 3;
	public static final int UEV_SAVE_ERROR = 4;
	public static final int UEV_ERROR = 5;
	public static final int UEV_NO_DATA = 6;
	public static final int UEV_WRITING_ERROR = 7;
	public static final int BAD_FILE = 8;
	public static final int UEV_RECAPITULATIF_ERROR = 9;
	public static final int UEV_STRUCTURE_ERROR = 11;
	public static final int UEV_READ_CANCELLED = 12;
	
	//RESULTAT
	public static final int DRIVER_FOUND=13;
	public static final int DRIVER_UNKNOW=14;
	public static final int DOWNLOAD_REFUSE=15;
	
	//CODE ERREUR
	public static final int INCOMPATIBLE_SERVICE=16;
	public static final int INCOMPATIBLE_UNDER_FONCTION=17;
	public static final int ERROR_LENGTH_MESSAGE=18;
	public static final int ERROR_CONDITION=19;
	public static final int EXCESS_DEMAND=20;
	public static final int RESPONSE_PENDING=22;
	public static final int DATA_UNAVAILABLE=23;
	
	public static final int ERROR_NO_COMPAGNY_CARD = 10;
	public static final int ERROR_NO_CARD = 24;
	
	
	
	//CLASSIFICATION ETAT CARTE
	public static final String ETAT_NON_INSERE = "NON INSEREE";
	public static final String ETAT_INSERE = "INSEREE";
	public static final String ETAT_INCONNU = "INCONNU";
	
	
	
	
	 public static String getEtatCarte(String value){
		
		// Only the exact string "0" gives the inserted label; any other text gives the
		// not-inserted one, and a null value throws.
		if(value.equals("0"))
			return ETAT_INSERE;
		else
			return ETAT_NON_INSERE;
	}
	
	public static int getHeure(String binaryValue){
		// Reads the text as base 2, so "1011" gives 11; any character other than 0 or 1 throws
		// NumberFormatException.
		return Integer.parseInt(binaryValue,2);
	}
	
	public static String getBinaryActivity(String octet){
		// Left-pads with zeros to 16 characters, so "101" becomes thirteen zeros then 101; a
		// longer string is returned unchanged.
		while (octet.length() < 16) { // add additional 0 padding.
			octet = "0" + octet;
		}
		return octet;
	}
	

   

    public static int bytesToInt(byte[] buffer, int beginIndex, int length) {
        int result = 0;
        while (length > 0) {
            // Each byte is shifted left by 8 bits for every byte still to come, so {0x01, 0x02}
            // with length 2 gives 256 + 2 = 258; a length of 0 returns 0.
            result = result + (oneByteToInt(buffer[beginIndex++]) << (--length) * 8);
        }
        return result;
    }

    public static int oneByteToInt(byte b) {
        // Masking drops the sign, so byte -1 becomes 255.
        return b & 0xff;
    }
}
