package fr.bradevio.component.ui.renderer;

import fr.bradevio.component.model.MultiListBoxModel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Ligne du popup d'une JMultiListBox : une case a cocher, cochee quand le modele selectionne la
 * ligne, suivie du libelle dessine par le MultiBoxRenderer de la boite.
 */
public class CheckListCellRenderer extends JPanel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final MultiBoxRenderer printer;

	private final JCheckBox check = new JCheckBox();

	public CheckListCellRenderer(MultiBoxRenderer printer) {
		super(new BorderLayout());
		this.printer = printer;
		// The check sits at the left; the label added later fills the rest.
		add(check, BorderLayout.WEST);
	}

	/**
	 * The list's own selection is only the row under the mouse (isSelected); the check comes from
	 * the model's selection.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component label = printer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The box paints its current value with the same printer, which takes the component away
		// from this panel, so it is added back on every call.
		add(label, BorderLayout.CENTER);
		// The list model must be a MultiListBoxModel, or this cast throws.
		check.setSelected(((MultiListBoxModel<?>) list.getModel()).isSelectedIndex(index));
		// The check and panel take the label's background, so the row under the mouse is
		// highlighted across its full width.
		check.setBackground(label.getBackground());
		setBackground(label.getBackground());
		return this;
	}
}
