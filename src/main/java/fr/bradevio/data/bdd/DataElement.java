/*
 * Holds one record's values as protected fields of a Serializable abstract base, with getters for
 * most fields and public setters for only a few. No constructor is declared and no field is
 * computed from another. Every String and Date therefore starts null, every int at zero and every
 * boolean false until a subclass or a class in the same package writes to it; only libelle,
 * imagePath, icon and status have explicit starting values. The one method with logic, equal,
 * treats two records as the same when their libelle strings match and ignores every other field.
 * Several getters return a field whose name differs from the getter's own.
 */
package fr.bradevio.data.bdd;

import java.io.Serializable;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * Abstract with no abstract methods, so it is only used through a subclass. As it is Serializable,
 * every non-transient instance field is written when an instance is serialized, including the Date
 * and ImageIcon values; the static IMAGE_ROOT is not.
 */
public abstract class DataElement implements Serializable {

	/**
	 * These three values are kept as Strings, so any numeric use needs parsing by the caller; a
	 * null means nothing has written the field yet.
	 */
	protected String speed_max;
	protected String speed_moy;
	protected String nbr_similaire;

	protected String DD_anomalie;
	protected String DF_anomalie;
	protected String Type_anomalie;
	protected String Raison_anomalie;

	protected String cond_deb;
	protected String conv_deb;
	protected String cond_fin;
	protected String conv_fin;
	protected String date_uev;
	protected String mat_uev;
	protected String prenom_uev;
	protected String nom_uev;
	protected String carte_uev;
	protected String date_inser;
	protected String date_retr;
	protected String km_inser;
	protected String km_retr;
	protected String manual_input;

	/**
	 * CLE_CONDUCTEUR is read through the lowercase get_cle_conducteur. datejour here, DateJour
	 * below and date_jour further down are three separate fields with their own getters
	 * (get_datejour, get_DateJour, get_date_jour_activ), so writing one leaves the other two
	 * unchanged.
	 */
	protected String CLE_CONDUCTEUR;
	protected String datejour;
	protected String jour;
	/**
	 * The temps counters and cumul are plain ints starting at zero. cumul is stored on its own and
	 * is not computed from the temps values, so changing a temps field leaves cumul as it was.
	 */
	protected int tempsC;
	protected int tempsT;
	protected int tempsD;
	protected int tempsR;
	protected int tempsDE;
	protected int tempsAA;
	protected int cumul;
	/**
	 * estModifie and estSupprime, like estTraite further down, start false and have only
	 * is-getters here. Only a subclass or a class in fr.bradevio.data.bdd can change them.
	 */
	protected boolean estModifie;
	protected boolean estSupprime;
	protected String commentaire;

	protected String distance_jour;

	protected String ActivTypeBase;
	protected String CouleurActiv;
	protected String desActiv;
	protected String DateJour;
	/**
	 * HD, HF and Duree_activ are not linked in this class. set_HD and set_Duree_activ each change
	 * only their own field, and HF has no setter at all. A subclass that sets HD to 480 and HF to
	 * 600 still reads Duree_activ as whatever was last stored, zero by default, not 120.
	 */
	protected int HD;
	protected int HF;
	protected int Duree_activ;
	protected String Etat_carte;

	protected String etat_conduite;
	protected String lecteur;

	protected int cleDisque;
	protected String nomSource;

	protected String H_debut_coupure;
	protected String H_fin_coupure;
	/**
	 * Taux_hor and taux_hor, declared further down, are distinct fields because Java names are
	 * case-sensitive. get_Taux_hor returns this one and get_taux_hor the other.
	 */
	protected String Taux_hor;

	protected String date_debut_validite_carte;
	protected String date_expiration_carte;

	protected String des_activite;

	protected String code_activite;
	protected String activ_genere_HS;
	protected String activ_paye;
	protected String activ_genere_repos;
	protected String Hr_point;

	protected String cle_repos;
	protected String des_repos;
	protected String seuil_RR;
	protected String nb_demi_journee;
	protected String code_repos_RR;

	protected String cle_HS;
	protected String des_HS;
	protected String taux_HS;
	protected String HS_semaine;
	protected String HS_quinzaine;
	protected String HS_mois;
	protected String HS_annuelle;

	protected String borne1;
	protected String borne2;
	protected String borne3;
	protected String borne4;
	protected String borne5;
	protected String borne6;

	protected String cle_vehic;

	protected String cle_regle_europ;

	protected String seuil;

	protected int cle_type_activ;
	protected String couleur;

	protected String cle_permis;
	protected String des_permis;
	protected String num_permis;
	protected String date_permis;

	protected String cle_pays1;
	protected String cle_type_soc1;
	protected String cle_taille_soc1;

	protected String fax;
	protected String email;
	protected String codeAgence;
	protected String des_vehic;
	protected String n_immatr;

	protected String cle_type_repos;
	protected String code_repos;
	protected String des_type_repos;
	protected String paye_repos;
	protected String genereHS_repos;

	protected String famille;
	protected String pi;
	protected String cv;
	protected String cle_regle_frais;
	protected String des_frais;
	protected String regle;
	protected String h1;
	protected String h2;
	protected String h3;
	protected String h4;
	protected String applicable;
	protected String supprimable;
	protected String montant_fr;
	protected String montant_etr;

	protected String cle_tour;
	protected String des_tour;
	protected String lieu_depart;
	protected String lieu_arrivee;
	protected String H_dep;
	protected String H_arr;
	protected String dure_C;
	protected String dure_T;
	protected String dure_D;
	protected String dure_Re;
	protected String dure_total;
	/**
	 * dist is read through get_distance, while distance_jour above is a separate field read
	 * through get_distance_jour.
	 */
	protected String dist;
	protected String NB_dessert;
	protected String dessert_H;
	protected String km_dessert;
	protected String tps_moy;
	protected String frais;
	protected String remarque;
	protected String marque;

	protected String KM_DERNIER_RELEVE_COMPTEUR;
	protected String DATE_C1;
	protected String DATE_C2;
	protected String DATE_C3;

	protected String DATE_VERIFICATION_EXTINCTEUR;
	protected String DATE_CONTROLE_MINES;
	protected String DATE_CONTROLE_TACHY;
	protected String DATE_DERNIER_RELEVE_COMPTEUR;
	protected String CLE_SOCIETE;
	protected String matricule;
	protected String cle_cond;
	protected String taux_hor;
	/**
	 * date_naiss, date_entree and date_visite are java.util.Date values; date_naisse, date_entre
	 * and date_visit are String fields with their own getters. The class never converts between a
	 * Date field and its String counterpart, so each must be set separately.
	 */
	protected Date date_naiss;
	protected String date_naisse;
	protected String num_import;
	protected String num_carte;
	protected String adr;
	protected String poste;
	protected String ville;
	protected String tel1;
	protected String tel2;
	protected Date date_entree;
	protected Date date_visite;
	protected String date_debut;
	protected String date_fin;
	protected String date_entre;
	protected String dateSortie;
	protected String date_visit;
	protected int archive;
	protected String prime;
	protected String num_ss;
	protected String cle_cal;
	protected String logo;
	protected String annee;

	/**
	 * IMAGE_ROOT is public, static and not final, so one value is shared by every instance and any
	 * code can reassign it. Being static, it is not part of an instance's serialized form.
	 */
	public static String IMAGE_ROOT = "images/";
	protected String imagePath = "";
	/**
	 * Because libelle starts as an empty string, equal can call libelle.equals on an instance
	 * whose libelle was never set. It is the only field equal compares.
	 */
	protected String libelle = "";

	protected String des_pays;
	protected int cle_pays;
	protected String des_soc;
	protected int cle_soc;
	protected int cle_type_soc;
	protected String des_type_soc;
	protected String designation_soc;
	protected int cle_taille_soc;
	protected String designation_taille;
	protected int cle_type_chauffeur;
	protected String designation_chauffeur;
	protected int cle_chauffeur;
	/**
	 * These two Strings are among the few fields with public setters, so code outside the package
	 * can change them after the object is filled.
	 */
	protected String dernierChangementActivite;
	protected String dernierCalculInfraction;
	protected String cle_type_paye;
	protected String cle_type_cond;
	protected String des_type_paye;
	protected int cle_calendrier_interv;
	protected String nom_cal;

	/**
	 * status is a plain int with no range check: setStatus stores whatever value it is given.
	 */
	protected ImageIcon icon = null;
	protected int status = 0;

	/**
	 * conduite, travail, dispo, repos, double_equip and autre are read through getters ending in
	 * _activ. nom_chauff is returned by two getters.
	 */
	protected String date_jour;
	protected String nom_chauff;
	protected String prenom_chauff;
	protected String conduite;
	protected String travail;
	protected String dispo;
	protected String repos;
	protected String double_equip;
	protected String autre;

	protected int cle_type_activ_base;
	protected String couleur_base;
	protected String des_activite_base;
	protected String code_activite_base;
	protected String activ_base;

	protected String des_frais_C;
	protected String montant_frais;
	protected String fr_etr;

	protected String date_deb;
	protected String date_arr;
	protected String Hr_deb;
	protected String Hr_arr;
	protected String Km_arr;
	protected String Km_deb;
	protected String Km_effectue;
	protected String cleInfraction;

	protected boolean estTraite;

	public String get_cond_deb() {
		return cond_deb;
	}

	public String get_conv_deb() {
		return conv_deb;
	}

	public String get_annee() {
		return annee;
	}

	public String get_nbr_similaire() {
		return nbr_similaire;
	}

	public String get_cond_fin() {
		return cond_fin;
	}

	public String get_conv_fin() {
		return conv_fin;
	}

	public String get_speed_max() {
		return speed_max;
	}

	public String get_speed_moy() {
		return speed_moy;
	}

	public String get_DD_anomalie() {
		return DD_anomalie;
	}

	public String get_DF_anomalie() {
		return DF_anomalie;
	}

	public String get_Type_anomalie() {
		return Type_anomalie;
	}

	public String get_Raison_anomalie() {
		return Raison_anomalie;
	}

	public String get_des_frais_C() {
		return des_frais_C;
	}

	public String get_montant_frais() {
		return montant_frais;
	}

	public String get_fr_etr() {
		return fr_etr;
	}

	/**
	 * Returns true only when elt is non-null and its libelle matches this one's by String.equals,
	 * which is case-sensitive and looks at nothing else. Two elements with libelle "A1" and
	 * different dates match, while "A1" and "a1" do not, and a null elt.libelle gives false.
	 * Because it is named equal, it does not override Object.equals or hashCode, so collections
	 * such as HashSet still compare instances by identity.
	 */
	public boolean equal(DataElement elt) {
		if (elt == null)
			return false;

		if (libelle.equals(elt.libelle)) {
			return true;
		}

		return false;
	}

	public String get_mat_uev() {
		return mat_uev;
	}

	public String get_prenom_uev() {
		return prenom_uev;
	}

	public String get_nom_uev() {
		return nom_uev;
	}

	public String get_carte_uev() {
		return carte_uev;
	}

	public String get_date_inser() {
		return date_inser;
	}

	public String get_date_retr() {
		return date_retr;
	}

	public String get_km_inser() {
		return km_inser;
	}

	public String get_km_retr() {
		return km_retr;
	}

	public String get_manual_input() {
		return manual_input;
	}

	public String get_Taux_hor() {
		return Taux_hor;
	}

	public String get_Km_deb() {
		return Km_deb;
	}

	public String get_Km_arr() {
		return Km_arr;
	}

	public String get_Km_effectue() {
		return Km_effectue;
	}

	public String get_date_uev() {
		return date_uev;
	}

	public String get_Hr_deb() {
		return Hr_deb;
	}

	public String get_Hr_arr() {
		return Hr_arr;
	}

	public String get_date_arr() {
		return date_arr;
	}

	public String get_date_deb() {
		return date_deb;
	}

	public String get_des_activite() {
		return des_activite;
	}

	public String get_Hr_point() {
		return Hr_point;
	}

	public String get_code_activite() {
		return code_activite;
	}

	public String get_activ_genere_HS() {
		return activ_genere_HS;
	}

	public String get_activ_paye() {
		return activ_paye;
	}

	public String get_activ_genere_repos() {
		return activ_genere_repos;
	}

	public String get_matricule() {
		return matricule;
	}

	public String get_cle_cond() {
		return cle_cond;
	}

	public String get_taux_hor() {
		return taux_hor;
	}

	public String get_date_debut() {
		return date_debut;
	}

	public String get_date_fin() {
		return date_fin;
	}

	public Date get_date_naiss() {
		return date_naiss;
	}

	public String get_num_import() {
		return num_import;
	}

	public String get_num_carte() {
		return num_carte;
	}

	public String get_adr() {
		return adr;
	}

	public String get_ville() {
		return ville;
	}

	public String get_poste() {
		return poste;
	}

	public String get_tel1() {
		return tel1;
	}

	public String get_H_debut_coupure() {
		return H_debut_coupure;
	}

	public String get_H_fin_coupure() {
		return H_fin_coupure;
	}

	public String get_date_debut_validite_carte() {
		return date_debut_validite_carte;
	}

	public String get_date_expiration_carte() {
		return date_expiration_carte;
	}

	public String get_tel2() {
		return tel2;
	}

	public Date get_date_entree() {
		return date_entree;
	}

	public String get_date_entre() {
		return date_entre;
	}

	public String get_dateSortie() {
		return dateSortie;
	}

	public int getArchive() {
		return archive;
	}

	public String get_etat_conduite() {
		return etat_conduite;
	}

	public int getCleDisque() {
		return cleDisque;
	}

	public String getNomSource() {
		return nomSource;
	}

	public String get_lecteur() {
		return lecteur;
	}

	public Date get_date_visite() {
		return date_visite;
	}

	public String get_date_visit() {
		return date_visit;
	}

	public String get_cle_conducteur() {
		return CLE_CONDUCTEUR;
	}

	public int get_cle_chauffeur() {
		return cle_chauffeur;
	}

	public String get_datejour() {
		return datejour;
	}

	public int get_tempsC() {
		return tempsC;
	}

	public String get_jour() {
		return jour;
	}

	public int get_tempsT() {
		return tempsT;
	}

	public int get_tempsD() {
		return tempsD;
	}

	public boolean isModifie() {
		return estModifie;
	}

	public boolean isSupprime() {
		return estSupprime;
	}

	public boolean isTraite() {
		return estTraite;
	}

	public int get_cumul() {
		return cumul;
	}

	public int get_tempsR() {
		return tempsR;
	}

	public int get_tempsDE() {
		return tempsDE;
	}

	public int get_tempsAA() {
		return tempsAA;
	}

	public String get_prime() {
		return prime;
	}

	public String get_num_ss() {
		return num_ss;
	}

	public String get_cle_cal() {
		return cle_cal;
	}

	public String get_fax() {
		return fax;
	}

	public String get_email() {
		return email;
	}

	/**
	 * Returns codeAgence; no setter exists here, so the value comes from a subclass or
	 * same-package code.
	 */
	public String get_code() {
		return codeAgence;
	}

	public String get_cle_HS() {
		return cle_HS;
	}

	public String get_des_HS() {
		return des_HS;
	}

	public String get_taux_HS() {
		return taux_HS;
	}

	public String get_HS_semaine() {
		return HS_semaine;
	}

	public String get_HS_quinzaine() {
		return HS_quinzaine;
	}

	public String get_HS_mois() {
		return HS_mois;
	}

	public String get_HS_annuelle() {
		return HS_annuelle;
	}

	public String get_cle_pays1() {
		return cle_pays1;
	}

	public String get_cle_type_soc1() {
		return cle_type_soc1;
	}

	public String get_cle_taille_soc1() {
		return cle_taille_soc1;
	}

	public String get_logo() {
		return logo;
	}

	public String get_des_vehic() {
		return des_vehic;
	}

	/**
	 * The name ends in an underscore, and the getter reads the uppercase CLE_SOCIETE field.
	 */
	public String get_cle_societe_() {
		return CLE_SOCIETE;
	}

	public String get_remarque() {
		return remarque;
	}

	public String get_couleur_base() {
		return couleur_base;
	}

	public String get_des_activite_base() {
		return des_activite_base;
	}

	public String get_code_activite_base() {
		return code_activite_base;
	}

	public String get_activ_base() {
		return activ_base;
	}

	public int get_cle_type_activ_base() {
		return cle_type_activ_base;
	}

	public String get_DATE_VERIFICATION_EXTINCTEUR() {
		return DATE_VERIFICATION_EXTINCTEUR;
	}

	public String get_DATE_CONTROLE_MINES() {
		return DATE_CONTROLE_MINES;
	}

	public String get_DATE_CONTROLE_TACHY() {
		return DATE_CONTROLE_TACHY;
	}

	public String get_DATE_DERNIER_RELEVE_COMPTEUR() {
		return DATE_DERNIER_RELEVE_COMPTEUR;
	}

	public String get_cle_type_cond() {
		return cle_type_cond;
	}

	public String get_marque() {
		return marque;
	}

	public String get_KM_DERNIER_RELEVE_COMPTEUR() {
		return KM_DERNIER_RELEVE_COMPTEUR;
	}

	public String get_date_naisse() {
		return date_naisse;
	}

	public String get_DATE_C1() {
		return DATE_C1;
	}

	public String get_DATE_C2() {
		return DATE_C2;
	}

	public String get_DATE_C3() {
		return DATE_C3;
	}

	public String get_des_tour() {
		return des_tour;
	}

	public String get_lieu_depart() {
		return lieu_depart;
	}

	public String get_H_dep() {
		return H_dep;
	}

	public String get_H_arr() {
		return H_arr;
	}

	public String get_dure_C() {
		return dure_C;
	}

	public String get_dure_T() {
		return dure_T;
	}

	public String get_dure_D() {
		return dure_D;
	}

	public String get_dure_Re() {
		return dure_Re;
	}

	public String get_dure_total() {
		return dure_total;
	}

	public String get_NB_dessert() {
		return NB_dessert;
	}

	public String get_dessert_H() {
		return dessert_H;
	}

	/**
	 * Reads km_dessert; the KM casing in the getter name differs from the field's.
	 */
	public String get_KM_dessert() {
		return km_dessert;
	}

	public String get_tps_moy() {
		return tps_moy;
	}

	public String get_date_permis() {
		return date_permis;
	}

	public String get_des_permis() {
		return des_permis;
	}

	public String get_cle_permis() {
		return cle_permis;
	}

	public String get_num_permis() {
		return num_permis;
	}

	public String get_lieu_arrivee() {
		return lieu_arrivee;
	}

	public String get_frais() {
		return frais;
	}

	/**
	 * Returns dist, not distance_jour, which get_distance_jour reads.
	 */
	public String get_distance() {
		return dist;
	}

	public String get_des_type_repos() {
		return des_type_repos;
	}

	public String get_paye_repos() {
		return paye_repos;
	}

	public String get_genereHS_repos() {
		return genereHS_repos;
	}

	public String get_code_repos() {
		return code_repos;
	}

	public String get_des_frais() {
		return des_frais;
	}

	public String get_n_immatr() {
		return n_immatr;
	}

	public String get_CouleurActiv() {
		return CouleurActiv;
	}

	public String get_desActiv() {
		return desActiv;
	}

	public int get_cle_type_activ() {
		return cle_type_activ;
	}

	public String get_famille() {
		return famille;
	}

	public String get_cle_vehic() {
		return cle_vehic;
	}

	public String get_pi() {
		return pi;
	}

	public String get_cv() {
		return cv;
	}

	public String get_date_jour_activ() {
		return date_jour;
	}

	public String get_couleur() {
		return couleur;
	}

	public String get_cle_repos() {
		return cle_repos;
	}

	public String get_des_repos() {
		return des_repos;
	}

	public String get_seuil_RR() {
		return seuil_RR;
	}

	public String get_nb_demi_journee() {
		return nb_demi_journee;
	}

	public String get_code_repos_RR() {
		return code_repos_RR;
	}

	public String get_ActivTypeBase() {
		return ActivTypeBase;
	}

	public String get_conduite_activ() {
		return conduite;
	}

	public String get_travail_activ() {
		return travail;
	}

	public String get_dispo_activ() {
		return dispo;
	}

	public String get_repos_activ() {
		return repos;
	}

	public String get_double_equip_activ() {
		return double_equip;
	}

	public String get_autre_activ() {
		return autre;
	}

	public int get_cle_type_chauffeur() {
		return cle_type_chauffeur;
	}

	/**
	 * Returns designation_chauffeur; no field named type_chauffeur exists.
	 */
	public String get_type_chauffeur() {
		return designation_chauffeur;
	}

	public String get_nom_chauff_activ() {
		return nom_chauff;
	}

	/**
	 * Returns the same nom_chauff field as get_nom_chauff_activ, so the two getters always give
	 * the same value.
	 */
	public String get_nom_chauffeur() {
		return nom_chauff;
	}

	public String get_prenom_chauffeur() {
		return prenom_chauff;
	}

	public String get_cle_type_paye() {
		return cle_type_paye;
	}

	public String get_des_type_paye() {
		return des_type_paye;
	}

	public int get_cle_calendrier_interv() {
		return cle_calendrier_interv;
	}

	public String get_nom_cal() {
		return nom_cal;
	}

	public int get_cle_type_soc() {
		return cle_type_soc;
	}

	/**
	 * Returns designation_soc, the same value as get_designation_soc; the des_type_soc field is
	 * not read by any getter in this class.
	 */
	public String get_des_type_soc() {
		return designation_soc;
	}

	public String get_designation_soc() {
		return designation_soc;
	}

	public String get_distance_jour() {
		return distance_jour;
	}

	public int get_cle_taille_soc() {
		return cle_taille_soc;
	}

	public String get_designation_taille() {
		return designation_taille;
	}

	public int get_cle_pays() {
		return cle_pays;
	}

	public String get_des_pays() {
		return des_pays;
	}

	public String get_applicable() {
		return applicable;
	}

	public String get_supprimable() {
		return supprimable;
	}

	public String get_montant_fr() {
		return montant_fr;
	}

	public String get_montant_etr() {
		return montant_etr;
	}

	public String get_regle() {
		return regle;
	}

	public String get_borne1() {
		return borne1;
	}

	public String get_borne2() {
		return borne2;
	}

	public String get_borne3() {
		return borne3;
	}

	public String get_borne4() {
		return borne4;
	}

	public String get_borne5() {
		return borne5;
	}

	public String get_borne6() {
		return borne6;
	}

	public String get_h1() {
		return h1;
	}

	public String get_h2() {
		return h2;
	}

	public String get_h3() {
		return h3;
	}

	public String get_h4() {
		return h4;
	}

	public String get_cle_regle_europ() {
		return cle_regle_europ;
	}

	public String get_seuil() {
		return seuil;
	}

	public int get_HD() {
		return HD;
	}

	/**
	 * Stores hd as given, with no range check. Nothing is recomputed.
	 */
	public void set_HD(int hd) {
		this.HD = hd;
	}

	public int get_HF() {
		return HF;
	}

	public int get_Duree_activ() {
		return Duree_activ;
	}

	public void set_Duree_activ(int duree) {
		this.Duree_activ = duree;
	}

	public String get_Etat_carte() {
		return Etat_carte;
	}

	public String get_DateJour() {
		return DateJour;
	}

	public int get_cle_soc() {
		return cle_soc;
	}

	public String get_des_soc() {
		return des_soc;
	}

	public String getLibelle() {
		return libelle;
	}

	/**
	 * Changes the only value equal compares, so the elements this one matches change with it.
	 * Passing null makes a later equal call on this element throw NullPointerException, because it
	 * calls libelle.equals.
	 */
	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getDernierChangementActivite() {
		return dernierChangementActivite;
	}

	public void setDernierChangementActivite(String dernierChangementActivite) {
		this.dernierChangementActivite = dernierChangementActivite;
	}

	public String getDernierCalculInfraction() {
		return dernierCalculInfraction;
	}

	public void setDernierCalculInfraction(String dernierCalculInfraction) {
		this.dernierCalculInfraction = dernierCalculInfraction;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	/**
	 * Stores the given ImageIcon reference itself rather than a copy, so changes made to that
	 * object through another reference show here too.
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * Returns commentaire; there is no matching setter in this class.
	 */
	public String getCom() {
		return commentaire;
	}

}
