package fr.bradevio.data.bdd;

/**
 * Objet metier abstrait permettant de definir un objet dont les methodes sont
 * utiles a l'insertion dans une combobox. 
 */
public abstract class ComboBoxable extends MainElement
{
	/**
	 * Defaults are id 0 and the toString text as the name.
	 */
	public int getId(){return 0;}
	public String getName(){return toString();}
}
