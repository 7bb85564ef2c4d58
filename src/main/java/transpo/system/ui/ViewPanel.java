package transpo.system.ui;

import javax.swing.JPanel;

/**
 * Represente un JPanel qui sera placee dans un JTabbedView
 * 
 *
 */
public abstract class ViewPanel extends JPanel {

	/**
	 * Set by subclasses once loadData has run, so data is added only on first display.
	 */
	protected boolean load = false;

	/**
	 * Ajout des objets pour la premiere fois
	 */
	public abstract void loadData ();

	/**
	 * Name shown for this view in its tab.
	 */
	public abstract String getViewName();

	/**
	 * La vue est reaffiche
	 */
	public abstract void refresh ();
	/**
	 * Retourne la touche (F1...) mnemonic pour ajouter dans le dossier
	 * @return
	 */
	public abstract String getMnemo();

	/**
	 * Ferme la vue
	 */
	public abstract void close ();



}
