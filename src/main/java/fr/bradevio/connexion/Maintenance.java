/*
 * Shows a maintenance warning: the constructor keeps the date and duration (a null duration
 * becomes empty), logs them and queues itself with invokeLater, so it returns at once from any
 * thread and run later shows the dialog on the event thread.
 */
package fr.bradevio.connexion;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Avis de maintenance (réglages maj et dureeMaj) : affiché au démarrage sans bloquer le
 * lancement de l'application.
 */
public class Maintenance implements Runnable {

	private String maj = null;

	private String dureeMaj = null;

	public Maintenance(String maj, String dureeMaj) {
		this.maj = maj;
		this.dureeMaj = dureeMaj == null ? "" : dureeMaj;
		TimsLogger.info("#Maintenance# maintenance prévue le " + maj + " (" + this.dureeMaj + ")");
		SwingUtilities.invokeLater(this);
	}

	public void run() {
		JOptionPane.showMessageDialog(null, LanguageTranslator.getString("maintenance.message", maj, dureeMaj),
				LanguageTranslator.getString("generics.information"), JOptionPane.WARNING_MESSAGE);
	}
}
