package transport.report.generator;

/**
 *  Convertisseur pour gérer différents types de d'affichage de durées
 */
public interface TimeConverter {
	/**
	 * interprete une chaine et la transforme en une durée exprimée en minutes
	 * @param duration
	 */
	public int parse(String duration) throws Exception ;
	/**
	 * formatte une durée en minutes en une chaine
	 * @param duration
	 */
	public String format(int duration);

}
