package transpo.system.uev.comm;

/**
 * Define the minimum behavior of a <code>UEVConnector</code>.
 */
public interface BasicConnector {

	/**
	 * SUCCESS and ERROR share their values with BasicUEVConnection.SUCCESS and ERROR, so results
	 * from a connector can be compared directly against either set of constants.
	 */
	public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    
    /**
     * Methode de connection au connecteur de l'uev
     * @return SUCCESS ou ERROR
     */
    public int  connect();
    /**
     * Methode qui permet de fermer une connection d'un connecteur UEV.
     * @return SUCCESS ou ERROR
     */
    public int close();

    /**
     * Methode qui permet d'envoyer une commande au connecteur.
     * @param s la commande
     * @return SUCCESS ou ERROR
     */
    public int send(String s);

    /**
     * Methode qui permet de récuperer la reponse du connecteur.
     * @return la reponse du connecteur
     */
    public String receive();
}
