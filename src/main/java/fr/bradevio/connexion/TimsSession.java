package fr.bradevio.connexion;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Classe enregistrant les pages visitées (ouverture de page) ainsi que les actions effectuées sur ces pages
 * 
 * 
 */
public class TimsSession
{
	/**
	 * Variables d'instance
	 */
	private static TimsSession instance = null;
	private ArrayList<Page> visited = null;

	/**
	 * Retourne l'instance unique de la classe
	 * 
	 * @return instance de la session
	 */
	public static TimsSession getInstance()
	{
		// Created on first call; later calls return the same object. The public constructor can
		// still create separate sessions.
		if (instance == null)
		{
			instance = new TimsSession();
		}
		return instance;
	}

	public TimsSession()
	{
		this.visited = new ArrayList<Page>();
	}

	/**
	 * Ajoute l'information de chargement d'une page On suppose donc que chargement et visite sont synonyme
	 * 
	 * @param pageName
	 *            Nom de la page visité
	 */
	public void addVisit(String pageName)
	{
		// The time is wall-clock milliseconds since the epoch at the moment of the call.
		this.visited.add(new Page(pageName, System.currentTimeMillis()));
	}

	/**
	 * Permet d'obtenir une représentation de cet objet sous forme de chaine de caractère
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * Représente une page du site
	 * 
	 * 
	 */
	private class Page
	{
		/**
		 * Nom de la page
		 */
		String name = null;
		/**
		 * Instant de chargement de la page (en millisecondes)
		 */
		long loadTime = 0;
		/**
		 * Liste des actions que l'utilisateur a effectué sur la page
		 */
		private ArrayList<Action> actions = null;

		public Page(String name, long loadTime)
		{
			this.name = name;
			this.loadTime = loadTime;
			this.actions = new ArrayList<Action>();
		}

	}

	/**
	 * Représente une action sur la page courante Les actions peuvent concerné une partie de la page plutôt que la page
	 * dans son ensemble
	 * 
	 * 
	 */
	private class Action
	{
		/**
		 * Nom de l'action
		 */
		String name = null;

		/**
		 * Liste des paramètres lié à cet évenement (ex: lieu de l'évenement, d'autre page associé, l'id d'un élément
		 */
		private Hashtable<String, Object> params = null;

		/**
		 * Constructeur de la classe
		 * 
		 * @param name
		 *            Nom de l'action
		 */
		public Action(String name)
		{
			this.name = name;
			this.params = new Hashtable<String, Object>();
		}

		/**
		 * Ajout d'une liste de paramètres
		 * 
		 * @param toAdd
		 *            liste des paramètres à ajouter, l'ordre doit correspondre à key->value avec key de la forme (String)
		 *            suivi (Object) value
		 */
		public void addParams(String... toAdd)
		{
			// Arguments are read in key/value pairs: ("lieu", "menu", "id", "42") stores two
			// entries. An odd count makes toAdd[x + 1] throw ArrayIndexOutOfBoundsException. A
			// repeated key keeps the last value. Hashtable rejects null keys and values with
			// NullPointerException.
			for (int x = 0; x < toAdd.length; x += 2)
			{
				this.params.put(toAdd[x], toAdd[x + 1]);
			}
		}
	}
}
