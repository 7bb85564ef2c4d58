/*
 * List cell renderer that keeps the default look of each row and only recolours its text
 * afterwards.
 */
package transpo.system.ui.renderer;

import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the users of the administration list, disabled users in grey.
 */
public class LRUser extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Applied after the super call, which sets the colours afresh for each row; selected rows
		// keep the selection foreground.
		if (!isSelected && value instanceof Utilisateur && !((Utilisateur) value).isEnable())
			setForeground(Color.GRAY);
		return this;
	}
}
