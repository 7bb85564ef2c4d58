package fr.bradevio.connexion;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Connexion;
import fr.bradevio.data.bdd.Droit;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Utilisateur;

import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Session de l'utilisateur connecté : l'utilisateur, les droits de son profil sur chaque fiche
 * et ses restrictions (agences, conducteur). Sans identification, l'utilisateur est
 * l'administrateur par défaut (new Utilisateur(), clé 0, profil 1) ; ConnexionUI le remplace par
 * l'utilisateur identifié.
 */
public class ConnexionSettings {

	private static ConnexionSettings instance = null;

	/**
	 * Utilisateur connecté
	 */
	public Utilisateur user = null;

	private Vector<Droit> droits = new Vector<Droit>();

	private Vector<Report> droitRapport = null;

	private Connexion connexion = null;

	public static ConnexionSettings getInstance() {
		// Created on first call; one session for the whole JVM.
		if (instance == null)
			instance = new ConnexionSettings();
		return instance;
	}

	/**
	 * Charge les droits du profil de l'utilisateur connecté, l'utilisateur par défaut si personne
	 * ne s'est encore identifié
	 */
	public void loadDefault(BddTransport bdd) {
		if (user == null)
			user = new Utilisateur();
		droits = bdd.loadProfileAccess(user.getCleProfil());
		// The report list is reset so the next getDroitRapport reloads it for this profile.
		droitRapport = null;
		TimsLogger.info("#ConnexionSettings.loadDefault# " + user + ", profil " + user.getCleProfil() + " : " + droits.size() + " droits");
	}

	/**
	 * Identifie l'utilisateur par son login et son mot de passe ; un utilisateur inconnu ou
	 * désactivé est refusé et la session reste inchangée
	 * 
	 * @return true si l'utilisateur est connecté
	 */
	public boolean login(String login, String password) {
		Utilisateur found = Utilisateur.loadByLogin(login, password);
		// A refused login returns before anything changes, so the current session stays intact.
		if (found == null || !found.isEnable())
			return false;
		// Order matters: the previous connection is closed before the user changes, and rights are
		// loaded before the new connection record is written.
		closeConnexion();
		user = found;
		loadDefault(BddTransport.getInstance());
		// The version is read before the new Connexion is inserted.
		user.setLastVersion(Connexion.getMaxVersion(user.getCleUser()));
		connexion = new Connexion();
		connexion.setCleUser(user.getCleUser());
		connexion.insert();
		return true;
	}

	/**
	 * Clôture la connexion enregistrée par login
	 */
	public void closeConnexion() {
		if (connexion != null) {
			connexion.close();
			connexion = null;
		}
	}

	public boolean verifPassword(String password) {
		// A null stored password never matches, and the comparison is exact and case-sensitive.
		return user.getMdp() != null && user.getMdp().equals(password);
	}

	private Droit getDroit(String fiche) {
		for (Droit droit : droits) {
			// Screen names match ignoring case, and the first match wins.
			if (droit.getNomFiche().equalsIgnoreCase(fiche))
				return droit;
		}
		return null;
	}

	public boolean isConsultable(String fiche) {
		Droit droit = getDroit(fiche);
		// A screen with no right row is refused.
		return droit != null && droit.isConsultation();
	}

	public boolean isAjoutable(String fiche) {
		Droit droit = getDroit(fiche);
		return droit != null && droit.isAjout();
	}

	public boolean isModifiable(String fiche) {
		Droit droit = getDroit(fiche);
		return droit != null && droit.isModification();
	}

	public boolean isSupprimable(String fiche) {
		Droit droit = getDroit(fiche);
		return droit != null && droit.isSuppression();
	}

	/**
	 * Rapports accessibles au profil de l'utilisateur
	 */
	public Vector<Report> getDroitRapport() {
		// Loaded once per profile and cleared by loadDefault.
		if (droitRapport == null)
			droitRapport = Report.loadAccessible(user.getCleProfil());
		return droitRapport;
	}

	public int getUserCle() {
		// These getters need loadDefault or login to have run first; with a null user they throw
		// NullPointerException.
		return user.getCleUser();
	}

	public String getUserSociete() {
		return user.getSociete();
	}

	public Vector<Integer> getUserCleA() {
		return user.getResAgence();
	}

	public int getUserCleC() {
		return user.getCleConducteur();
	}

	public boolean isUserRestreintAgence() {
		return user.isRestreintAgence();
	}

	public boolean isUserRestreintConducteur() {
		return user.isRestreintConducteur();
	}
}
