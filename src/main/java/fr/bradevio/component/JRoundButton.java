package fr.bradevio.component;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Bouton circulaire dérivé du bouton standard de swing
 */
public class JRoundButton extends JButton
{
	private static final long			serialVersionUID	= 1671314658637614873L;
	/**
	 * Offset (décallage) du bouton
	 */
	private int inset = 0;
	/**
	 * Couleur du bouton
	 */
	private Color buttonColor = Color.black.brighter().brighter().brighter().brighter();

	/**
	 * Consturcteur de bouton circulaire 
	 * @param aNameString label contenu dans le bouton
	 */
	public JRoundButton(String aNameString)
	{
		super(aNameString);
	}
	/**
	 * Constructeur principal du bouton circulaire
	 */
	public JRoundButton()
	{
		super();
	}
}
