/*
 * Shows one activity as a row: a radio button labelled with the title, a 14x14 black-bordered
 * square filled with the color, and a total label that starts at 00h00. Each child is built lazily
 * by its getter, and the constructor calls all three so they exist and are added in that order.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 
 * Panneau affichant une activité avec sa couleur et son cumul
 *
 */

class PnlActivite  extends JPanel  {

	/**
	 * ATTRIBUTS
	 */
	private static final long serialVersionUID = 1L;
	private String name = null;
	private Color color = null;
	private JRadioButton selected = null;
	private JPanel pnlColor = null;
	private JLabel lblCumul = null;
	
	/**
	 * CONSTRUCTEUR
	 */
	public PnlActivite(String title, Color color)	{
		
		this.name = title;
		this.color = color;		

		add( getSelected() );
		add( getPnlColor() );
		add( getLblCumul() );		
	}


	
	/**
	 * METHODES
	 */
	public JRadioButton getSelected() {
		
		if(selected == null ) {
			selected = new JRadioButton( name );
			selected.setPreferredSize(new Dimension(120, 14));
		}
		return selected;
	}
	

	public JPanel getPnlColor() {
	
		if(pnlColor == null ) {
			pnlColor = new JPanel();
			pnlColor.setPreferredSize(new Dimension(14, 14));
			pnlColor.setBorder( BorderFactory.createLineBorder( Color.black ));
			pnlColor.setBackground( color );
		}
		return pnlColor;
	}
	
	public JLabel getLblCumul() {
		
		if(lblCumul == null ) {
			lblCumul = new JLabel( "00h00" );
			lblCumul.setPreferredSize(new Dimension(50, 14));
		}
		return lblCumul;
	}



	/**
	 * Returns the constructor's title rather than any name set through setName.
	 */
	@Override 
	public String getName() {
	
		return name;
	}

	public void setCumul(int cumul) {
		
		// The total goes through ConversionTime with "h" as separator, matching the 00h00
		// placeholder.
		getLblCumul().setText( ConversionTime.heureIntToString(cumul, "h") );
	}

	public boolean isSelected() {
	
		return getSelected().isSelected();
	}	
	
}
