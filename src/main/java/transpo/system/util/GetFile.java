package transpo.system.util;

import java.awt.Component;

import javax.swing.JFileChooser;

/** Permet de creer une boite de dialogue permettant de choisir un emplacement sur le disque dure
 * 
 *
 */
public class GetFile implements Runnable{
	
	/**
	 * This stays null until run has been called and the user has approved a choice.
	 */
	private String cheminSave = null;
	private String title = null;
	private String approveBtnText = null;
	private boolean dirOnly = false;
	private Component parent = null;
	
	/**
	 * Constructeur d'une boite de dialogue boite de dialogue permettant de choisir un emplacement sur le disque dure
	 * @param title le nom de la fenêtre
	 * @param approveBtnText le nom du bouton d'accepation
	 * @param dirOnly si true impose le choix d'un dossier sinon permet de choisir un fichier
	 * @param parent pour être centré automatiquement
	 */
	public GetFile(String title, String approveBtnText, boolean dirOnly, Component parent){
		this.title = title;
		this.approveBtnText = approveBtnText;
		this.dirOnly = dirOnly;
		this.parent = parent;
	}

	@Override
	public void run() {
		JFileChooser choix = new JFileChooser();
		choix.setDialogTitle(title);
		if(approveBtnText != null)
			choix.setApproveButtonText(approveBtnText);
		
		if(dirOnly){
			choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// A save dialog is always used, even for picking a directory. If it is cancelled,
		// cheminSave keeps its previous value.
		if (choix.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			cheminSave = choix.getSelectedFile().getAbsolutePath();
		}
	}
	
	/**
	 * Retourne le chemin choisie par l'utilisateur
	 * @return Ne retourne autre chose que null si la méthode run a été appelée
	 */
	public String getCheminSave(){
		return this.cheminSave;
	}

}
