package fr.bradevio.component;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * Panneau de bouton (ajout)
 */
public class JPanelButton extends JPanel
{
	/**
	 * Orientation des boutons
	 */
	private int orientation = GridBagConstraints.HORIZONTAL;
	/**
	 * Alignement de positionnement
	 */
	private int anchor = GridBagConstraints.EAST;
	/**
	 * Liste des boutons de l'orientation
	 */
	private ArrayList<JButton> list = null;
	
	
	/**
	 * Constructeur
	 * @param btns Définit une liste de bouton (par défaut en orientation HORIZONTAL)
	 */
	public JPanelButton(JButton ... btns)
	{
		initialize();
		for(JButton btn : btns)
		{
			addBtn(btn);
		}
	}
	
	/**
	 * Définit un panneau avec une orientation donnée et une liste de JButton
	 * @param orientation GridBagConstraints.VERTICAL ou HORIZONTAL
	 * @param btns JButton
	 */
	public JPanelButton(int orientation, JButton ... btns)
	{
		initialize();
		// Must come after initialize and before the buttons are added, because addBtn reads the
		// orientation and anchor at the moment each button is added.
		setOrientation(orientation);
		for(JButton btn : btns)
		{
			addBtn(btn);
		}
	}
	
	/**
	 * Constructeur
	 */
	public JPanelButton()
	{
		initialize();
	}

	/**
	 * Initialisation du panneau
	 */
	public void initialize()
	{
		// The black border is drawn only when debug is at least 1, to show the panel's bounds.
		if(Transport.debug >= 1) setBorder(new LineBorder(Color.black));
		setLayout(new GridBagLayout());
		list = new ArrayList<JButton>();
	}

	/**
	 * Définit l'orientation du Panneau
	 * @param orientation VERTICAL ou HORIZONTAL (GridBagConstraints)
	 */
	private void setOrientation(int orientation)
	{
		// The anchor changes only when the orientation changes: EAST for horizontal, SOUTH for any
		// other value.
		if(this.orientation != orientation)
		{
			this.orientation = orientation;
			this.anchor = (this.orientation == GridBagConstraints.HORIZONTAL) ? GridBagConstraints.EAST :  GridBagConstraints.SOUTH;
		}
	}

	/**
	 * Ajout d'un bouton au panneau
	 * @param btn bouton 
	 */
	public void addBtn(JButton btn)
	{
		// Each button goes into the next grid cell along the orientation, indexed by how many
		// buttons have already been added. Any orientation other than HORIZONTAL or VERTICAL puts
		// every button at cell (0,0).
		add(btn, Fonctions.getGridBagConstraints(
				(orientation == GridBagConstraints.HORIZONTAL) ? list.size():0, 
				(orientation == GridBagConstraints.VERTICAL)   ? list.size():0, 
				1, 1, 0d, 0d, -1, anchor, getBtnInsets()));			
		list.add(btn);
	}
	
	/**
	 * Insets de positionnement des boutons selon l'orientation
	 * @return Insets correspondants au bouton
	 */
	private Insets getBtnInsets()
	{
		return (orientation == GridBagConstraints.HORIZONTAL) ? new Insets(0,5,0,5) : new Insets(5,0,5,0);
	}
}
