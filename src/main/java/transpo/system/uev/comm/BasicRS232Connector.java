package transpo.system.uev.comm;

/**
 * Define the minimum behavior of <code>BasicRS232Connector</code>.
 */
public interface BasicRS232Connector extends BasicConnector {
	/**
	 * Permet de définir le débit utilisé par le connecteur.
	 * @param baudrate le débit
	 * @return SUCCESS ou ERROR
	 */
    public int setBaudRate(int baudrate);
}
