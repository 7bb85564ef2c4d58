/*
 * Combo box that installs FittedComboBoxUI in every constructor and reports a popup size from a
 * stored width, which is fixed on the first request unless set beforehand.
 */
package fr.bradevio.component;

import fr.bradevio.component.ui.FittedComboBoxUI;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combobox avec largeur dynamique (mots les plus longs)
 */
public class JFittedComboBox extends JComboBox
{
	protected int popupWidth;

	public JFittedComboBox()
	{
		super();
		initialize();
	}

	public JFittedComboBox(ComboBoxModel aModel)
	{
		super(aModel);
		initialize();
	}

	public JFittedComboBox(Object[] items)
	{
		super(items);
		initialize();
	}

	public JFittedComboBox(Vector<?> items)
	{
		super(items);
		initialize();

	}
	
	public void setPopupWidth(int width)
	{
		this.popupWidth = width;
	}
	
	private void initialize()
	{
		setUI(new FittedComboBoxUI());
		popupWidth = 0;
	}

	public Dimension getPopupSize()
	{
		final Dimension psize = getPreferredSize();
		// A width below 1 means unset; it is then fixed once to the larger of the preferred and
		// current widths (preferred 120, current 90 gives 120) and kept on later calls.
		if(popupWidth < 1)
			popupWidth = psize.width < getSize().width ? getSize().width : psize.width;
		return new Dimension(popupWidth, psize.height);
	}
	
	public void setMaxWidth(int width)
	{
		setMinimumSize(new Dimension(width, getPreferredSize().height));
	}
}
