/*
 * Abstract base holding one work activity: its type key, start and end hours, duration, card
 * state, driving state and reader. The colour and description getters fall back to the activity
 * type found through cleType when no value of their own is set. The start and end setters keep the
 * duration in step with each other, so the two hours can be set in either order.
 */
package fr.bradevio.data.bdd;

import fr.bradevio.exception.ActivityTypeNotFoundException;

import transpo.system.TimsLogger;

/**
 * Classe qui permet de mémoriser les activités de travail
 * 
 *
 */
public abstract class Activite extends MainElement {
	// constantes
	public static final String CARTE_INSEREE = "INSEREE";
	public static final String CARTE_NON_INSEREE = "NON INSEREE";

	public static final String CONDUITE_SEUL = "SEUL";
	public static final String CONDUITE_DE = "EQUIPAGE";

	public static final String LECTEUR_CONDUCTEUR = "CONDUCTEUR";
	public static final String LECTEUR_CONVOYEUR = "CONVOYEUR";

	// propriétés
	protected int cleActivite;
	protected int cleType;
	protected String description = null;
	protected String couleur = null;
	protected int heureDebut;
	protected int heureFin;
	/**
	 * Kept equal to heureFin - heureDebut only by setHeureDebut and setHeureFin. The constructor
	 * and setDuree store the given value without checking it.
	 */
	protected int duree;
	protected String etatCarte = null;
	protected String etatConduite = null;
	protected String lecteur = null; // LECTEUR_CONDUCTEUR ou LECTEUR_CONVOYEUR

	/*
	 * 0 : créé à l'import N : modifié par l'utilisateur n :
	 * nb modifications par l'utilisateur
	 */
	protected int modification = 0;
	protected int suppression = 0;

	/*
	 * constructor
	 */
	public Activite(){}

	public Activite(int cleActivite, int cleType, String description,
			String couleur, int heureDebut, int heureFin, int duree,
			String typeSource, String nomSource, String etatCarte,
			String etatConduite, String lecteur) {

		this.cleActivite = cleActivite;
		this.cleType = cleType;
		this.description = description;
		this.couleur = couleur;
		this.heureDebut = heureDebut;
		this.heureFin = heureFin;
		this.duree = duree;
		this.etatCarte = etatCarte;
		this.etatConduite = etatConduite;
		this.lecteur = lecteur;
	}

	// getters setters
	public int getCleActivite() {
		return cleActivite;
	}

	public void setCleActivite(int cleActivite) {
		this.cleActivite = cleActivite;
	}

	public int getCleType() {
		return cleType;
	}

	public void setCleType(int cleType) {
		this.cleType = cleType;
	}

	public String getCouleur() {
		// With no colour of its own, the colour is the activity type's colour (looked up by
		// cleType) turned into a string. If that lookup fails, the fixed string below is returned
		// instead, so this getter never returns null.
		if (couleur == null) {
			try {
				return String.valueOf(TypeActivite.getActivityType(cleType).getColor());
			} catch (ActivityTypeNotFoundException e) {
				e.printStackTrace();
				return "-16777216";
			}
		} else return couleur;
	}

	public void setCouleur(String couleur) {
		this.couleur = couleur;
	}

	public String getDescription() {
		// With no description of its own, the activity type's name is returned. If the lookup
		// fails, control falls through to the final return, which gives the still-null
		// description.
		if (description == null) {
			try {
				return String.valueOf(TypeActivite.getActivityType(cleType).getName());
			} catch (ActivityTypeNotFoundException e) {
				e.printStackTrace();
			}
		} else return description;
		return description; 
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDuree() {
		return duree;
	}

	public void setDuree(int duree) {
		this.duree = duree;
	}

	public String getEtatCarte() {
		return etatCarte;
	}

	public void setEtatCarte(String etatCarte) {
		this.etatCarte = etatCarte;
	}

	public String getEtatConduite() {
		return etatConduite;
	}

	public void setEtatConduite(String etatConduite) {
		this.etatConduite = etatConduite;
	}

	public int getHeureDebut() {
		return heureDebut;
	}

	public void setHeureDebut(int heureDebut) {
		// la durée est recalculée à partir de l'heure de fin
		this.heureDebut = heureDebut;
		// Example: with heureFin 600, setHeureDebut(480) gives duree 120. A start after the end
		// gives a negative duree, which is kept and only logged.
		duree = heureFin - this.heureDebut;
		if (duree < 0) TimsLogger.error("#Activite.setHeureFin# erreur de durée");
	}

	public int getHeureFin() {
		return heureFin;
	}

	public void setHeureFin(int heureFin) {
		// la durée est recalculée à partir de l'heure de début
		this.heureFin = heureFin;
		// Example: with heureDebut 480, setHeureFin(540) gives duree 60. A negative result is
		// stored as-is; only the error log marks it.
		duree = this.heureFin - heureDebut;
		if (duree < 0) TimsLogger.error("#Activite.setHeureFin# erreur de durée");
	}

	public String getLecteur() {
		return lecteur;
	}

	public void setLecteur(String lecteur) {
		this.lecteur = lecteur;
	}

	public int getModification() {
		return modification;
	}

	public void setModification(int modification) {
		this.modification = modification;
	}
}
