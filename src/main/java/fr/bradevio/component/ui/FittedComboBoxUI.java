package fr.bradevio.component.ui;

import fr.bradevio.component.JFittedComboBox;

import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Apparence de la JFittedComboBox : son popup prend la largeur donnee par getPopupSize, assez
 * large pour les libelles les plus longs, meme quand la liste deroulante est plus etroite.
 */
public class FittedComboBoxUI extends MetalComboBoxUI {

	protected ComboPopup createPopup() {
		return new BasicComboPopup(comboBox) {
			private static final long serialVersionUID = 1L;

			protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
				// The popup is never narrower than the box (pw). The cast requires the combo box
				// to be a JFittedComboBox.
				int width = Math.max(pw, ((JFittedComboBox) comboBox).getPopupSize().width);
				return super.computePopupBounds(px, py, width, ph);
			}
		};
	}
}
