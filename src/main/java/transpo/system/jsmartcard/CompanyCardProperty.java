/*
 * Decodes company card data: it holds fixed result codes and labels, turns bit-field strings into
 * state labels or activity numbers, and finds where a file starts inside a raw buffer by walking
 * 3-byte identifiers. getOffsetFile relies on getOffsetSize, which maps each known identifier to a
 * block length held in the static size fields. Those size fields are mutable and shared by every
 * caller. setNumberOfCompanyActivityRecord rewrites companyActivityDataSize, so it must run before
 * a scan for a new record count to apply.
 */
package transpo.system.jsmartcard;

import transpo.system.util.Fonctions;

// This Class should be used to specify application dependent objet
public class CompanyCardProperty {
    
    // Card read result codes
    public static final int CARD_TRANSFER_ERROR     = 0;
    public static final int CARD_EVER_READ          = 1;
    public static final int CARD_READ_SUCCESS       = 2;
    public static final int CARD_INFORMATION_ERROR  = 3;
    public static final int CARD_SAVE_ERROR         = 4;
    public static final int CARD_ERROR              = 5;
    public static final int CARD_NO_DATA            = 6;
    public static final int CARD_WRITING_ERROR      = 7;
    public static final int BAD_FILE                = 8;
    
    public static final String  ETAT_NON_INSERE         = "NON INSEREE";
    public static final String  ETAT_INSERE             = "INSEREE";
    public static final String  ETAT_SM                 = "S. MAN";
    public static final String  ETAT_SEUL               = "SEUL";
    public static final String  ETAT_INCONNU            = "INCONNU";
    public static final String  ETAT_EQUIPAGE           = "EQUIPAGE";
    public static final String  LECTEUR_CONDUCTEUR      = "CONDUCTEUR";
    public static final String  LECTEUR_CONVOYEUR       = "CONVOYEUR";
    
    /**
     * Three-byte identifiers compared against the buffer in getOffsetFile; each ids value is its
     * id counterpart plus one.
     */
    public static final int idIcc                       = 0x000200;
    public static final int idIc                        = 0x000500;
    public static final int idCardCertificate           = 0xC10000;
    public static final int idCaCertificate             = 0xC10800;
    public static final int idApplicationIdentification = 0x050100;
    public static final int idIdentification            = 0x052000;
    public static final int idCompanyActivityData       = 0x050D00;
    public static final int idsCardCertificate          = 0xC10001;
    public static final int idsCaCertificate            = 0xC10801;
    public static final int idsApplicationIdentification = 0x050101;
    public static final int idsIdentification           = 0x052001;
    public static final int idsCompanyActivityData      = 0x050D01;
    
    /**
     * Block lengths that getOffsetFile steps over; the defaults match the lengths listed in
     * CompanyCardStructure.arrayFE.
     */
    public static int iccSize                               =   25;
    public static int icSize                                =   8;
    public static int cardCertificateSize                   = 194;
    public static int caCertificateSize                     = 194;
    public static int applicationIdentificationSize         =   5;
    public static int identificationSize                    = 139;
    /**
     * The default is 2 + 46*520 = 23922 bytes.
     */
    public static int companyActivityDataSize               =(2+46*520);
    public static int signatureSize                         = 132+1;
    public static int numberOfCompanyActiviyRecord          = 520;

    public static String getLecteur(String value)
    {
       // Any value other than "0" or "1" yields the empty string, and a null value throws
       // NullPointerException.
       String lecteur="";  
       
       if (value.equals("0"))
       lecteur = LECTEUR_CONDUCTEUR;
       if (value.equals("1"))
       lecteur = LECTEUR_CONVOYEUR;
       
       return lecteur;
    } 
    
    public static String getEtatConduite(String value, String etatCarte)
    {
       // Card state "0" chooses between EQUIPAGE and SEUL, while any other card state chooses
       // between S. MAN and INCONNU; in both cases only "1" gives the first label.
       if (etatCarte.equals("0")){
           if (value.equals("1"))
            return ETAT_EQUIPAGE;
           else
            return ETAT_SEUL;
       }
       else {
           if (value.equals("1"))
            return ETAT_SM;
           else
            return ETAT_INCONNU;
       }
    }      
    
    public static String getEtatCarte(String value)
    {
        // Only "0" maps to INSEREE; every other value, including an empty string, maps to NON
        // INSEREE.
        if (value.equals("0"))
            return ETAT_INSERE;
        else
            return ETAT_NON_INSERE;
    }    
    
    
    
    public static int getActivite(String value,String etatConduite, String etatCarte, String lecteur)
    {
        // Driving state "0" with card state "1" returns 7 before value is examined.
        if (etatConduite.equals("0") && etatCarte.equals("1"))
            return 7;
        // With card "0", driving "1" and reader "1", "00" gives 4 and every other value gives 5.
        // In all remaining cases "00" gives 4, "01" gives 3, "10" gives 2, and anything else, such
        // as "11", gives 1.
        if (etatCarte.equals("0") && etatConduite.equals("1") && lecteur.equals("1")){
            if (value.equals("00"))
                return 4;
            else
                return 5;
        }
        else{
            if (value.equals("00"))
                return 4;
            else if (value.equals("01"))
                return 3;
            else if (value.equals("10"))
                return 2;
            else
                return 1;
        }  
    }
    
    // this method parses a binary string
    public static int getHeure(String binaryValue)
    {
        // For example "1011" gives 11; any character other than 0 or 1 throws
        // NumberFormatException.
        return Integer.parseInt(binaryValue, 2);
    }
    
    /**
     * Left-pads with zeros to 16 characters, so "101" becomes "0000000000000101"; longer input is
     * returned unchanged.
     */
    public static String getBinaryActivity(String octet){
        
        while(octet.length()<16) octet = "0"+octet;
        return octet;
    }

    // this method return offset of a file
    public static int getOffsetFile(byte[] buf,int idOffset)
    {
         // Walks the buffer block by block: if the 3 bytes at offset equal idOffset, that offset
         // is returned, otherwise the block length from getOffsetSize is skipped.
         int offset = 0;
         boolean correctionDate = false; 
         
         // The loop ends without a match only when offset lands exactly on buf.length.
         while (offset != (buf.length)) {
            if (Fonctions.bytesToInt(buf, offset, 3) == idOffset) return offset;
            int size = getOffsetSize(Fonctions.bytesToInt(buf, offset, 3));
            // Unlisted identifiers, idsCompanyActivityData among them, come back as -1 here.
            if (size == -1){
                // identifiant inconnu : on saute 2 octets une seule fois
                if (correctionDate) return -1;
                else{
                    correctionDate = true;
                    offset += 2;                    
                }
            }
            else
                offset += size;
        }
        return -1;
    }
    
    public static int getOffsetSize(int idOffset){
        int retour = -1;
        
        // Switch labels are allowed because the id fields are static final constants. The four
        // signature identifiers share the 133-byte signatureSize, and unknown identifiers keep -1.
        switch(idOffset){
            case idIcc                          : retour = iccSize;                         break;
            case idIc                           : retour = icSize;                          break;
            case idCardCertificate              : retour = cardCertificateSize;             break;
            case idCaCertificate                : retour = caCertificateSize;               break;
            case idApplicationIdentification    : retour = applicationIdentificationSize;   break;
            case idIdentification               : retour = identificationSize;              break;
            case idCompanyActivityData          : retour = companyActivityDataSize;         break;
            // idsCompanyActivityData n'est pas traite ici
            case idsCardCertificate             : 
            case idsCaCertificate               : 
            case idsApplicationIdentification   : 
            case idsIdentification              : retour = signatureSize;                   break;
            default : break;
        }
        
        return retour;
    }  
    
    /**
     * For example, 100 records give 2 + 100*46 = 4602 bytes.
     */
    public static void setNumberOfCompanyActivityRecord(int numberOfCompanyActivityRecord){
        // The 2-byte pointer to the newest record, then 46 bytes per record, as the default size.
        int sizeTotal = 2+numberOfCompanyActivityRecord*46;
        transpo.system.TimsLogger.debug("numberOfCompanyActivityRecord : "+numberOfCompanyActivityRecord+" => "+sizeTotal+" ("+companyActivityDataSize+")");
        // This overwrites the size used by getOffsetFile for every later scan.
        companyActivityDataSize = sizeTotal;
    }
}
