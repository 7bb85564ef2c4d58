package transpo.system.imp.util;

import java.util.Date;

/**
 * Interface de lecture de données
 */
public interface DataReader {

	/**
	 * Selection de la prochaine ligne
	 * 
	 * @return boolean <code>true</code> si la prochaine ligne existe et peut
	 *         être selectionnée
	 */
	public boolean next();

	/**
	 * Obtenir la chaine de caractères contenu dans la ligne en cours
	 * correspondant a l'index demandé
	 * 
	 * @param index
	 *            index de la colonne
	 * @return String de la colonne
	 */
	public String get(int index);

	/**
	 * Obtenir la valeur entière de la colonne index
	 * 
	 * @param index
	 *            index de la colonne
	 * @return int valeur entière
	 */
	public int getInt(int index);

	/**
	 * Obtenir le numéro de la ligne en cours
	 * 
	 * @return int numéro de ligne
	 */
	public int getLine();

	/**
	 * Obtenir la date contenue dans la ligne en cours correspondant celle de
	 * l'index demandé
	 * 
	 * @param index
	 *            index de la colonne à renvoyer
	 * @return Date
	 */
	public Date getDate(int index);

	/**
	 * Obtenir un float depuis l'index passé
	 * 
	 * @param i
	 *            index
	 * @return float
	 */
	public float getFloat(int i);

	/**
	 * Clore la session de lecture
	 */
	public void close();

}
