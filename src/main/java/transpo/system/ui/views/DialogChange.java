/*
 * Shows a read-only window listing the software's main changes, newest release first, as formatted
 * HTML text. The constructor sizes, centres and titles the dialog, then adds a single component
 * built by getPanel. getPanel in turn wraps the editor pane built by getTextArea in a scroll pane,
 * and this chain runs once per instance with nothing kept in fields. All change entries live in
 * one hard-coded HTML string, so adding a release means editing that string in getTextArea. The
 * constructor never makes the window visible, so callers must do that themselves.
 */
package transpo.system.ui.views;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Cette classe permet d'afficher les changements essentiels du logiciel
 *
 */
public class DialogChange extends JDialog {

	/**
	 * No owner is passed, so the dialog is modeless by default. The body only configures and fills
	 * the window and leaves display to the caller, for example with new
	 * DialogChange().setVisible(true).
	 */
	public DialogChange() {
		// The window has a fixed size of 800 by 600 pixels. Content taller than this is handled by
		// the scroll pane built in getPanel, not by growing the window.
		setSize(800, 600);
        // This call must come after setSize, because centring uses the window's current
        // dimensions. If it ran first, a zero-size window would be centred, and the final 800 by
        // 600 frame would then grow down and to the right from the centre point, leaving the
        // dialog off-centre.
        setLocationRelativeTo(getParent());
		// The title comes from the translation lookup under the key "new.changelog", so it can
		// follow the interface language. The body text built in getTextArea is fixed French and
		// does not change with that setting.
		setTitle(LanguageTranslator.getString("new.changelog"));
		// A GridBagLayout with one cell holds the only child, so that child can take up the whole
		// dialog apart from its margins.
		setLayout(new GridBagLayout());
		// The BOTH fill makes the scroll pane stretch horizontally and vertically as the dialog is
		// resized. The NORTHWEST anchor pins it to the top-left of its cell, and the Insets keep a
		// 5-pixel gap on all four sides between the scroll pane and the dialog border.
		add(getPanel(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 5)));
	}

	/**
	 * Cette fonction permet de générer les composants
	 */
	private JComponent getPanel(){
		// The scroll pane lets the long release list be read inside the fixed-size window. Without
		// it, the editor pane would be cut off at the dialog's bottom edge and older releases
		// would be unreachable.
		JScrollPane content = new JScrollPane();
		// getTextArea is called only here, once per dialog instance, so the HTML string is parsed
		// each time a new dialog is constructed and not before.
		content.setViewportView(getTextArea());
		// The result is returned as a plain JComponent because the constructor only needs
		// something it can add to the layout.
		return content;
	}
	
	/**
	 * Création de la zone de texte 
	 */
	private JComponent getTextArea() {
		// A JEditorPane is used because it can render the HTML markup below, including font faces,
		// bulleted lists, horizontal rules, bold and underline. A plain text area would show the
		// tags literally.
		JEditorPane text = new JEditorPane();
		// The content type must be set before setText. Otherwise the string would be displayed as
		// raw text with every tag visible, instead of being parsed into a styled HTML document.
		text.setContentType("text/html");
		// A white background is set explicitly so the page looks like a document, whatever default
		// background the current look-and-feel gives text components.
		text.setBackground(Color.white);
		// The pane is read-only: users can still select and copy the text, but they cannot type
		// into or alter the displayed change list.
		text.setEditable(false);
		// The markup opens with a centred heading in a larger Arial font, followed by one block
		// per release, newest at the top. Each block is an unordered list with circle bullets. It
		// starts with the release label in bold, underlined, larger Arial text, then has one li
		// element per change. Blocks are separated by a line break and a horizontal rule. Many
		// entries begin with their kind, such as Ajout, Correction, Modification or Amélioration.
		// To add a release, copy a whole block with its opening and closing list tags and insert
		// it right after the heading, so the newest-first order holds.
		text.setText(
				"<html>" +
						"<div align=\"center\">" +
						"<font face=\"Arial\" size=+1>Liste des modifications principales (disponibles selon les versions du logiciel)</font>" +
						"</div>" +
						"<br/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.8.0</u></b></font>"+
						"<li><font face=\"Arial\">Ajout : paramétrage du tableau de bord avec des widgets choisis parmi la liste.</font></li>"+
						"<li><font face=\"Arial\">Ajout : rapport TICPE éditable au mois.</font></li>"+
						"<li><font face=\"Arial\">Ajout : calcul des vitesses supérieures à 90 km/h dans le fichier de vitesses instantanées ce qui donne la possibilité d'avoir les survitesses de moins d'une minute (sous réserve d'un télécharagement assez fréquent du fichier vitesse du véhicule)</font></li>"+
						"<li><font face=\"Arial\">Correction : les insertions / retrait de carte ne sont plus dupliqués lorsque le conducteur ne retire pas sa carte</font></li>" +
						"<li><font face=\"Arial\">Correction : l'enregistrement des fichiers véhicules ne créé plus de doublons dans les étalonnages.</font></li></ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.5.0</u></b></font>"+
						"<li><font face=\"Arial\">Ajout : ajout des montants et des classes d'infractions en plus de la gravité.</font></li>"+
						"<li><font face=\"Arial\">Ajout : possibilité d'éditer le rapport d'infraction pour la société complète.</font></li>"+
						"<li><font face=\"Arial\">Ajout : contrôle des conduites sans carte en dehors de celles inscrites dans le fichier V1B.</font></li>"+
						"<li><font face=\"Arial\">Ajout : calcul des frais selon la position du conducteur (version beta).</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.4.0</u></b></font>"+
						"<li><font face=\"Arial\">Ajout : module de gestion de planning.</font></li>"+
						"<li><font face=\"Arial\">Ajout : liaison des survitesses à un conducteur lorsqu'il y a une conduite sans carte.</font></li>"+
						"<li><font face=\"Arial\">Correction : le recalcul d'infraction pour un conducteur masquait les autres infractions.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.3.0</u></b></font>"+
						"<li><font face=\"Arial\">Ajout : intégration des positions issues des fichiers carte conducteur de génération 2 (elles seront affichées sur l'interface TIMS dans le futur).</font></li>"+
						"<li><font face=\"Arial\">Ajout : possibilité d'attribuer automatiquement un frais selon une catégorie de conducteur.</font></li>"+
						"<li><font face=\"Arial\">Ajout : ajout du rapport \"récapitulatif des infractions\".</font></li>"+
						"<li><font face=\"Arial\">Ajout : ajout du champ \"dernier téléchargement\" dans l'export des véhicules et des conducteurs.</font></li>"+
						"<li><font face=\"Arial\">Correction : raffraichissement du tableau de bord lors de la lecture d'un fichier carte.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.1.3</u></b></font>"+
						"<li><font face=\"Arial\">Ajout : Module d'export des documents associés aux fiches conducteurs/véhicules et obligations/interventions.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.1.2</u></b></font>"+
						"<li><font face=\"Arial\">Correction : La lecture des tachygraphes de génération 2 n'intègre pas les sessions.</font></li>"+
						"<li><font face=\"Arial\">Correction : La 2ème lecture d'un tachygraphe de 2ème génération ne fonctionne pas.</font></li>"+
						"<li><font face=\"Arial\">Correction : La lecture d'une carte conducteur de 2ème génération n'enregistre pas les lieux.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.1.0</u></b></font>"+
						"<li><font face=\"Arial\">Correction : Rechargement de la liste des véhicules et conducteurs après lecture d’un fichier sans les archives.</font></li>"+
						"<li><font face=\"Arial\">Correction : la version TIMS Stockage ne génère plus de conflit.</font></li>"+
						"<li><font face=\"Arial\">Correction : l’aperçu du contenu d’une date n’affichait pas les bonnes dates.</font></li>"+
						"<li><font face=\"Arial\">Correction : reprise de l’intégration des activités d’un tachygraphe issues des fichiers V1B pour éviter les doublons.</font></li>"+
						"<li><font face=\"Arial\">Correction : affichage des insertions/retraits de carte sur le graphe d’activité du véhicule même lorsqu’il dépasse la semaine d’affichage.</font></li>"+
						"<li><font face=\"Arial\">Correction : le rapport personnalisé de service plantait lorsqu'un type de contrat était absent.</font></li>"+
						"<li><font face=\"Arial\">Modification : changement du système de renouvèlement de la carte dans TIMS. Il est obligatoire, lors d’un renouvèlement, de lire l’ancienne carte à la date de l’expiration (ou une date ultérieure) pour éviter de perdre des activités.</font></li>"+
						"<li><font face=\"Arial\">Modification : l’intégration des données tachygraphes récupère automatiquement les données plus anciennes et ne demande plus à l’utilisateur.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : message clarifié en cas de problème de date sur les fichiers cartes /véhicules.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : une barre de progression s'affiche pour la génération des rapports personnalisés.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : ajout de l’historique des montants de frais avec date d’entrée en vigueur.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : le rapport de modification est condensé sur une seule page.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : possibilité de créer un profil conducteur pour qu’ils lisent leur carte directement dans TIMS.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : acquisition des données des cartes de génération 2 selon le protocole de génération 2.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : intégration des données issues des tachygraphe de génération 2.</font></li>"+
						"<li><font face=\"Arial\">Ajout : export des listes véhicules et conducteurs à partir de l’écran principal.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.0.5</u></b></font>"+
						"<li><font face=\"Arial\">Ajout : possibilité de renseigner manuellement une date d'expiration pour une obligation salarié.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : le champ de recherche reconnait aussi les matricules.</font></li>"+
						"<li><font face=\"Arial\">Correction : récupération des sources de données lors d'une modification.</font></li>"+
						"<li><font face=\"Arial\">Correction : un bug sur la librairie de génération des rapports causait des soucis lors de l'impression en mode paysage.</font></li>"+
						"<li><font face=\"Arial\">Correction : la fonction de modification de journée comportait un bug qui désordonnait les activités et pouvait fausser le cumul des heures.</font></li>"+
						"<li><font face=\"Arial\">Correction : les infractions hebdomadaires n'apparaissaient pas dans certains cas.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>4.0.0</u></b></font>"+
						"<li><font face=\"Arial\">Modification : la sécurité de la connexion à la base de données a été améliorée.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : le kilométrage par service est calculé selon une moyenne kilométrique ce qui permet de gagner en fiabilité.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : la largeur des colonnes est adaptée selon le nombre de colonnes sur un rapport excel.</font></li>"+
						"<li><font face=\"Arial\">Ajout : test de validation sur une version ios.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.12.0</u></b></font>"+
						"<li><font face=\"Arial\">Correction : Gestion des doublons dans les documents associés.</font></li>"+
						"<li><font face=\"Arial\">Modification : changement du module de lecture de carte, compatibilité avec java 64 bits.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : Message clair en cas de problème de date sur les fichiers cartes /véhicules.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : ajout de l’historique des montants de frais avec date d’entrée en vigueur.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : le rapport de modification est condensé sur une seule page.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : possibilité de créer un profil conducteur pour qu’ils lisent leur carte directement dans TIMS.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : acquisition des données des cartes de génération 2 selon le protocole de génération 2.</font></li>"+
						"<li><font face=\"Arial\">Amélioration : intégration des données issues des tachygraphe de génération 2.</font></li>"+
						"<li><font face=\"Arial\">Ajout : test de validation sur un apple.</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.11.2</u></b></font>"+
						"<li><font face=\"Arial\">Ajout de la suppression des obligations salariés et des interventions véhicule</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.11.0</u></b></font>"+
						"<li><font face=\"Arial\">Récupération des informations de version du chronotachygraphe (elles seront rajoutées dans la fiche véhicule ultérieurement)</font></li>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.10.0</u></b></font>"+
						"<li><font face=\"Arial\">Impression journalière via la graphe d'activité</font></li>"+
						"<li><font face=\"Arial\">Les interventions planifiées apparaissent dans les états de validité</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.9.4</u></b></font>"+
						"<li><font face=\"Arial\">Correction - Résolution du problème de compatibilité avec java 8u91</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.9.0</u></b></font>"+
						"<li><font face=\"Arial\">Récupération des données manquantes sur les fichiers véhicules</font></li>"+
						"<li><font face=\"Arial\">Ajout d'un module d'intégration rapide des frais depuis le graphe d'exploitation</font></li>"+
						"<li><font face=\"Arial\">Module de calcul des pénibilité</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.7.0</u></b></font>"+
						"<li><font face=\"Arial\">Ajout d'une alerte lors de l'utilisation d'un véhicule non connu dans la base</font></li>"+
						"<li><font face=\"Arial\">Ajout d'un module de messagerie à destination des utilisateurs TIMS</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.7.0</u></b></font>"+
						"<li><font face=\"Arial\">Possiblité d'ajouter les absences depuis le tableau global d'agence (version RH)</font></li>"+
						"<li><font face=\"Arial\">Ajout sélection rapide des véhicules utilisés</font></li>"+
						"<li><font face=\"Arial\">Ajout des critères de pénibilité (en développement)</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.6.7</u></b></font>"+
						"<li><font face=\"Arial\">Ajout du rapport de synthèse global d'activité (BETA)</font></li>"+
						"<li><font face=\"Arial\">Ajout de la fonctionnalité \"pièces jointes\" pour les fiches conducteurs et obligations salariés</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.6.0</u></b></font>"+
						"<li><font face=\"Arial\">Ajout indicateur d'analyse de consommation</font></li>"+
						"<li><font face=\"Arial\">Ajout d'un champ de recherche de conducteurs et véhicules</font></li>"+
						"<li><font face=\"Arial\">Ajout de la possibilité de renseigner l'auteur d'une conduite sans carte dans la partie véhicule</font></li>"+
						"<li><font face=\"Arial\">Ajout des infractions issues des véhicules sur le rapport des conducteurs</font></li>"+
						"<li><font face=\"Arial\">Rapport de km véhicule pour la TIPP</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.5.1</u></b></font>"+
						"<li><font face=\"Arial\">Gestion des consommations de carburant & alertes de surconsommation</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.5.0</u></b></font>"+
						"<li><font face=\"Arial\">Gestion des obligations salariés conducteur</font></li>"+
						"<li><font face=\"Arial\">Gestion des accidents</font></li>"+
						"<li><font face=\"Arial\">Recalcul automatique des infractions lors de la lecture de données</font></li>"+
						"<li><font face=\"Arial\">Import de tournées et statistiques</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.4.0</u></b></font>"+
						"<li><font face=\"Arial\">Gestion des interventions avec possibilité de suivi des éthylotests</font></li>"+
						"<li><font face=\"Arial\">Alertes mails automatiques pour le suivi des téléchargements et des infractions</font></li>"+
						"<li><font face=\"Arial\">Import de données depuis l'informatique embarquée</font></li>"+
						"<li><font face=\"Arial\">Rapport de suivi des véhicules de location</font></li>"+
						"<li><font face=\"Arial\">Traitement des infractions véhicules</font></li>"+
						"<li><font face=\"Arial\">Tableau de suivi du renouvellement des cartes sur le tableau de bord</font></li>"+
						"<li><font face=\"Arial\">Rapport de renouvellement des cartes compatible avec la fonctionnalité d’import de chronoservices</font></li>"+
						"</ul>"+
						"<br/><hr/><ul style=\"list-style-type: circle\">"+
						"<font face=\"Arial\" size=+1><b><u>3.3.0</u></b></font>"+
						"<li><font face=\"Arial\">Affichage des sessions UEV</font></li>"+
						"<li><font face=\"Arial\">Ajout du seuil réduit pour l'infraction de travail journalier</font></li>"+
						"<li><font face=\"Arial\">Ajout module de validation des frais</font></li>"+
						"</ul>"+
						"</html>");
		// After setText the caret may not be at the start, and the scroll pane keeps the caret in
		// view. Moving the caret to position 0 makes the dialog open scrolled to the top, where
		// the most recent release is listed.
		text.setCaretPosition(0);
		// The editor pane is returned to getPanel, which places it as the scroll pane's viewport
		// view.
		return text;
	}
}
