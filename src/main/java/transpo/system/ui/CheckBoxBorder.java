package transpo.system.ui;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Bordure dont le titre est une case a cocher, qui reste cliquable quand les champs du panneau
 * sont desactives ; c'est elle qui, par son ItemListener, les active ou les desactive.
 */
public class CheckBoxBorder extends ButtonBorder {

	public CheckBoxBorder(JCheckBox checkBox, JPanel container, Border border) {
		// leading is true, so the box stands at the left, where a title would be.
		super(checkBox, container, border, true);
	}
}
