package fr.bradevio.data.bdd;

import java.io.File;
import java.sql.Types;
import java.util.Date;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Pattern;

import transpo.system.TimsLogger;

/**
 * Import rule: an ordered list of links, one per field, joined by a field separator and ended by a
 * line separator, checked against a loaded file and split into rows of field values.
 */
public class Rule extends MainElement {
	private int id=0;
	private String name = null;
	private String fieldSeparator = null;
	private String lineSeparator = null;
	private Date creation = null;
	private Vector<Link> links = null;

	// valeur a importer
	private Vector<String[]> value = null;

	private File toLoad = null;

	private String file="";

	/**
	 * @param name
	 * @param fieldSeparator
	 * @param lineSeparator
	 * @param creation
	 * @param links
	 */
	public Rule(String name, String fieldSeparator, String lineSeparator,
			Date creation, Vector<Link> links) {
		super();
		this.name = name;
		this.fieldSeparator = fieldSeparator;
		this.lineSeparator = lineSeparator;
		this.creation = creation;
		this.links = links;
	}

	/**
	 * @return the creation
	 */
	public Date getCreation() {
		return creation;
	}

	/**
	 * @param creation the creation to set
	 */
	public void setCreation(Date creation) {
		this.creation = creation;
	}

	/**
	 * @return toLoad
	 */
	public File getToLoad() {
		return toLoad;
	}

	/**
	 * @param toLoad
	 */
	public void setToLoad(File toLoad) {
		this.toLoad = toLoad;
		
		try {
			Scanner sc = new Scanner(toLoad);
			while (sc.hasNextLine()) {
				// Lines are joined with no separator, so the rule's line separator must appear
				// inside the text itself, unless that separator is a line break: then each line
				// gets it back as CR LF. Each call appends to what was already read.
				file += sc.nextLine() + ("\r\n".matches(lineSeparator) ? "\r\n" : "");
			}
			sc.close();
		} catch (Exception ex) {
			// A read failure is only printed; toLoad stays set, so checkPattern then matches
			// against whatever text was read.
			ex.printStackTrace();
		}
	}

	/**
	 * @return the links
	 */
	public Vector<Link> getLinks() {
		return links;
	}

	/**
	 * @param links the links to set
	 */
	public void setLinks(Vector<Link> links) {
		this.links = links;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the fieldSeparator
	 */
	public String getFieldSeparator() {
		return fieldSeparator;
	}

	/**
	 * @param fieldSeparator the fieldSeparator to set
	 */
	public void setFieldSeparator(String fieldSeparator) {
		this.fieldSeparator = fieldSeparator;
	}

	/**
	 * @return the lineSeparator
	 */
	public String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * @param lineSeparator the lineSeparator to set
	 */
	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	/**
	 * Construire le motif d'une ligne de cette regle
	 * @return
	 */
	public String getPattern() {
		// Example with links "a","b" and separators "," and ";": the loop builds ",a,b;", and the
		// leading comma is cut to give "a,b;".
		String toReturn = "";

		for (Link tmp:links) {
			toReturn += this.getFieldSeparator() + tmp.getPattern();
		}

		// ajouter le separateur de ligne
		toReturn += this.getLineSeparator();
		// supprimer le tout 1er caractere, le 1er separateur
		return toReturn.substring(1);
	}

	/**
	 * Ce fichier importé correspond-t-il à ce modele
	 * @return 1 si ce fichier correspond à ce modele
	 * 0 si aucun fichier n'est chargé
	 * 2 si ce fichier n'est pas conforme à ce modele
	 * -1 en cas d'erreur
	 */
	public int checkPattern() {

		// The file contents are never checked here; only whether a file was ever set.
		if (toLoad==null)
			return 0;

		try {
			
			TimsLogger.debug(this.getPattern()+"\r\n"+file);
			
			// The whole file must be zero or more repeats of the line pattern, so an empty file
			// matches. The separators go into the regex as written, so regex characters in them
			// act as syntax.
			if (!Pattern.matches("("+this.getPattern()+")*", file)) {
				return 2;
			} else {
				return 1;
			}

		} catch (Exception ex) {
			// An invalid regex from the link patterns or separators lands here and gives -1.
			ex.printStackTrace();
		}

		return  -1;
	}
	
	/**
	 * Recuperer le contenu d'un fichier dans un Vector suivant l'ordre des champs
	 * 
	 * @return
	 */
	public Vector<String[]> getValue() {
		// mettre en vecteur les lignes et les champs
		if  (value==null) {
			value = new Vector<String[]>();

			// split takes a regex, so the separators are read as regex, and trailing empty lines
			// or fields are dropped.
			String[] lignes = file.split(getLineSeparator());
			
			// lire les lignes
			for (int x=0; x<lignes.length; x++) {

				value.add(lignes[x].split(this.getFieldSeparator()));
			}

			TimsLogger.debug("Line count "+this.value.size());
			for (String[] tmp:this.value) {
				TimsLogger.debug("Field count "+tmp.length);
				for (int x=0; x<tmp.length; x++) {
					TimsLogger.debug(x + " => "+ tmp[x]);
				}
			}
		}

		return value;
	}

	public static Vector<Rule> getRules() {
		Vector<Rule> toReturn = new Vector<Rule>();
		
		// liee a une activite
		Vector<Link> link = new Vector<Link>();
		link.add(new Link(1, 1, "%s", "cle_activite", Types.INTEGER, true));
		link.add(new Link(2, 2, "%s", "date", Types.VARCHAR, false));
		link.add(new Link(3, 3, "%s", "type_activite", Types.INTEGER, false));
		
		// Sample rules; the first two use one-character separators, the third a two-character CR
		// LF line separator written in regex form.
		toReturn.add(new Rule("test : *,*,*;", ",", ";", null, link));
		
		// liee a un conducteur
		Vector<Link> link2 = new Vector<Link>();
		link2.add(new Link(4, 1, "%s", "matricule_chauffeur", Types.INTEGER, true));
		link2.add(new Link(5, 2, "%s", "nom_conducteur", Types.VARCHAR, false));
		link2.add(new Link(6, 3, "%s", "prenom_conducteur", Types.VARCHAR, false));
		link2.add(new Link(7, 4, "%s", "date_entree", Types.DATE, false));
		
		toReturn.add(new Rule("test : *,*,*,*;", ",", ";", null, link2));
		
		// liee a un conducteur sans cle
		Vector<Link> link3 = new Vector<Link>();
		link3.add(new Link(9, 1, "%s", "matricule_chauffeur", Types.VARCHAR, true));
		link3.add(new Link(10, 2, "%s", "nom_conducteur", Types.VARCHAR, false));
		link3.add(new Link(11, 3, "%s", "prenom_conducteur", Types.VARCHAR, false));
		link3.add(new Link(12, 4, "%s", "date_entree", Types.VARCHAR, false));
		link3.add(new Link(13, 5, "select cle_agence from t_agence where des_agence = %s", "CLE_AGENCE", Types.INTEGER, false));
		
		toReturn.add(new Rule("test : *;*RN", ";", "\\r\\n", null, link3));
		
		return toReturn;
	}
}
