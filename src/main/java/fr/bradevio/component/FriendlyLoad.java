package fr.bradevio.component;

/**
 * Interface composant
 */
public interface FriendlyLoad
{
	/**
	 * Lance l'affichage visuel du chargement
	 */
	public void loading();
	
	/**
	 * Met à jour le status du chargement
	 * @param status chaine du status
	 */
	public void updateStatus(String status);
	
	/**
	 * Informe le composant que le chargement est fini
	 */
	public void loaded();
}
