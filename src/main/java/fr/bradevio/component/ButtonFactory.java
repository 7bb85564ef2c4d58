package fr.bradevio.component;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Factory de bouton
 */
public class ButtonFactory
{
	/**
	 * Instance de la ButtonFactory
	 */
	private static ButtonFactory instance = null;
	
	/**
	 * Renvoi l'instance de la ButtonFactory (implémentation du singleton)
	 * @return instance de la ButtonFactory
	 */
	public static ButtonFactory getInstance()
	{
		// Lazy creation with no locking, so two threads calling this at the same time can each
		// build an instance.
		if(instance == null) instance = new ButtonFactory();
		return instance;
	}
	
	/**
	 * Renvoi le bouton ajout (en fonction de la ressource 'icone_cliq')
	 * @param text définit s'il doit contenir le texte normalisé
	 * @return le bouton construit
	 */
	public static JButton getBtnAdd(boolean text)
	{
		final JButton btnAdd = new JButton();
		// The icon path is looked up by the 'icone_cliq' resource key and then loaded through the
		// class loader, so it must be a classpath-relative path.
		btnAdd.setIcon(new ImageIcon(ButtonFactory.getInstance().getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
		if(text)
		{
			// The label comes from the translation key "button.add"; when text is false the button
			// shows only the icon.
			btnAdd.setText(LanguageTranslator.getString("button.add"));
		}
		return btnAdd;
	}
	
	/**
	 * Renvoi le bouton suppression (en fonction de la ressource 'icone_sup')
	 * @param text définit s'il doit contenir le texte normalisé
	 * @return le bouton construit
	 */
	public static JButton getBtnDelete(boolean text)
	{
		final JButton btnAdd = new JButton();
		// Same lookup as the add button, but with the 'icone_sup' key.
		btnAdd.setIcon(new ImageIcon(ButtonFactory.getInstance().getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
		if(text)
		{
			btnAdd.setText(LanguageTranslator.getString("button.delete"));
		}
		return btnAdd;
	}
}
