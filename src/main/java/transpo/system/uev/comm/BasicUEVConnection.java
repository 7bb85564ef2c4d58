package transpo.system.uev.comm;

/**
 * Class abstraite permettant d'acceder physique en utilisant un <code>BasicRS232Connector<code>
 * et d'executer les commandes.
 */
public abstract class BasicUEVConnection {
	
    /**
     * SUCCESS and ERROR match the BasicConnector values; the other codes below are distinct,
     * except DATA_UNAVAILABLE, which callers treat as a non-fatal result.
     */
    public static final int SUCCESS = 1;
    
    public static final int ERROR = 2;
    
    /**
     * L'uev n'est pas connecté
     */
    public static final int NO_CONNECTOR_DEFINED = 16;
    
    /**
     * Le connecteur susceptible de parler avec l'uev n'est pas connecté
     */
    public static final int CONNECTOR_CONNECTION_FAILED = 32;
    
    /**
     * L'uev ne répond pas
     */
    public static final int NO_RESPONSE_FROM_UEV = 48;
    
    /**
     * Le changement de débit a échoué
     */
    public static final int BAUDRATE_ERROR = 64;
    
    /**
     * Le téléchargement de fichier est refusé
     */
    public static final int DOWNLOAD_REFUSE = 80;
    
    /**
     * Le service demandé n'est pas compatible avec la fonction sous-jacente
     */
    public static final int INCOMPATIBLE_SERVICE = 81;
    
    /**
     * La fonction en cours ne permet pas l'exécution du service demandé  
     */
    public static final int INCOMPATIBLE_UNDER_FONCTION = 82;
    
    /**
     * 	La longueur du message reçu est incorrecte
     */
    public static final int ERROR_LENGTH_MESSAGE = 83;
    
    /**
     * Les conditions d'exécution du service demandé ne sont pas vérifiées
     */
    public static final int ERROR_CONDITION = 84;
    
    /**
     * Le nombre maximum de répétitions du même service d'authentification a été dépassé
     */
    public static final int EXCESS_DEMAND = 85;
    
    /**
     * La réponse au service demandé est en cours
     */
    public static final int RESPONSE_PENDING = 86;
    
    /**
     * Il n'y a pas de carte société introduite
     */
    public static final int NO_COMPANY_CARD = 87;
    
    /**
     * Il n'y a pas de donnée disponible 
     */
    public static final int DATA_UNAVAILABLE = 250;
    
    /**
     * Erreur codée par l'uev
     */
    public static final int UEV_ERROR = 89;
    
    /**
     * Le connector de l'uev, <code>null</code> signifie qu'il n'y a pas de
     * connecteur défini.
     */
    public BasicRS232Connector connector = null;
    
    /**
     * dernière reponse de l'UEV
     */
    protected String lastResponse = null;
    
    /**
     * Set en attribut le connecteur UEV qui sera utilisé pour dialoguer.
     * 
     * @param connector le connecteur de type BasicRS232Connector
     */
    public void setConnector(BasicRS232Connector connector) {
        // Passing null puts the connection in the "no connector" state; etablishConnexion then
        // returns NO_CONNECTOR_DEFINED.
        this.connector = connector;
    }
    
    /**
     * Retourne le connecteur UEV.
     * 
     * @return le connecteur UEV si ce dernier est défini, <code>null</code>
     * sinon.
     */
    public BasicRS232Connector getConnector() {
        return connector;
    }
        
    /**
     * Establishes the connection with the UEV.
     * @return SUCCESS if the function succeed, an error code else.
     */
    public abstract int etablishConnexion();
    
    /**
     * This function need to be called after <code>etablishConnexion</code>. it open a diagnostic session.
     * This function is a common way to acces to the downloading feature and the user know by this command when
     * an UEV is connected.
     * @return SUCCESS if the function succeed with a diagnostic open session, ERROR else.
     */
    public abstract int openDiagnosticSession();
    
    /**
     * It set the baudrate of the UEV with the value specified in input.
     * @param baudrate the baudrate to set at.
     * @return SUCCESS if the function succeed, an error code if problem occured during the process.
     */
    public abstract int setBaudrateUev(int baudrate);
    
    /**
     * Envoie une requete de fichier (service 0x35) qui signifie que l'on va demander un fichier sur l'uev.
     * @return SUCCESS se cela c'est bien passé, ERROR sinon.
     */
    public abstract int downloadRequest();
    
    /**
     * End the download of a file.
     * @return SUCCESS if everything was OK, ERROR else.
     */
    public abstract int endOfDownload();
    
    /**
     * Sends the end of communication to the UEV.
     * @return SUCCESS if everything was OK, ERROR else.
     */
    public abstract int endOfCommunication();
    
    /**
     * Send a command to the UEV. You must specify the TC command without prefix and without 
     * TC checksum (this function computes it).
     * @param cmd the command without TC prefix, without length and without checksum.
     * @return SUCCESS if the command was send and response received, an error code else.
     */
    public abstract int sendCommand(String cmd);
    
    /**
     * Compute the TC structure checksum: the sum of the hex-encoded bytes, keeping only the lower 8 bits.
     * @param str complex transpostructure encoded in hexaasci
     * @return an int representing the complex TC checksum
     */
    protected static int getChecksumTc(String str) {
		// Reads the string as pairs of hex digits and adds each byte value, so the result is the
		// byte sum modulo 256. Example: "80EEF0" gives 0x80+0xEE+0xF0 = 0x25E, which is returned
		// as 0x5E.
		int resultat=0;
		int val =0;
		int val2=0;
		int val3=0;
		// Upper-casing first lets the digit arithmetic below rely on 'A'..'F' only; lower-case hex
		// would otherwise give wrong values.
		str = str.toUpperCase();
		// An odd trailing character is ignored because only whole pairs are summed.
		for(int index =0;index<str.length()/2;index++){ // Nb de char / 2
			// Obligatoire, on peut avoir du A B C D E F					
			val = str.charAt(2*index)>'9'?10+(str.charAt(2*index)-'A'):str.charAt(2*index)-'0';
			val3=val<<4;
			val2 = str.charAt(2*index+1)>'9'?10+(str.charAt(2*index+1)-'A'):str.charAt(2*index+1)-'0';
			val3 = val3 + val2;
			resultat += val3;
		}
		// The mask keeps only the low 8 bits, so the sum can never be wider than one checksum
		// byte.
		return (resultat)&(0xFF);
	}

    /**
     * Recupere la derniere reponse de l'UEV parse de la trame
     * 
     * @return un string  representant la derniere reponse de l'UEV
     */	 
    public String getLastResponse() {
        return lastResponse;
    }    
}
