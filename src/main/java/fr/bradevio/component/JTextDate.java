package fr.bradevio.component;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JTextField;

import transpo.system.util.Fonctions;

/**
 * Clone de JTextField pour saisissant une date (saisie par calendrier)
 */
public class JTextDate extends JTextField implements KeyListener, MouseListener
{	
	/**
	 * Constructeur 
	 */
	public JTextDate()
	{
		super();
		setMinimumSize(new Dimension(70,20));
		setPreferredSize(new Dimension(70,20));
		setMaximumSize(new Dimension(70,20));
		addKeyListener(this);
		addMouseListener(this);
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Any key released clears the field, so the date can only be filled in through the
		// calendar or setDate.
		setText("");
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Every mouse release opens the calendar picker on this field.
		Fonctions.afficheCalendrier(this);
	}
	
	@Override
	public void keyTyped(KeyEvent e)
	{
		
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		
	}
	
	/**
	 * Retourne la date sous forme de chaine en fonction du format passé en paramètre
	 * @param format format de sortie
	 * @return chaine corrspondante à la date sous forme passée
	 */
	public String getDateString(String format)
	{
		// The text is held as dd/MM/yyyy, so it is returned as is for that format and for any
		// unknown format; only yyyy-MM-dd is converted.
		if(format.equals("dd/MM/yyyy"))
		{
			return this.getText();
		}else if(format.equals("yyyy-MM-dd"))
		{
			return ConversionTime.dateFromFranceToBDD(this.getText(), false);
		}else
		{
			return this.getText();
		}
	}

	/**
	 * Retourne un objet date convertit à partir de la chaine
	 * @return l'objet date correspondant à la chaine
	 */
	public Date getDate()
	{
		return ConversionTime.stringToDate(this.getText(), "dd/MM/yyyy");
	}
	
	/**
	 * Défini la date correspondante au champ (format francais)
	 * @param date objet date à convertir en chaine 
	 */
	public void setDate(Date date)
	{
		this.setText(ConversionTime.dateToString(date, "dd/MM/yyyy"));
	}
}
