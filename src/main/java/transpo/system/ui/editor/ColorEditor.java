package transpo.system.ui.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Editeur d'une cellule couleur : un clic ouvre le selecteur de couleurs ; la couleur validee
 * devient la valeur de la cellule, une annulation garde l'ancienne.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;

	private final JButton button = new JButton();
	private final JColorChooser chooser = new JColorChooser();
	private JDialog dialog = null;
	private Color color = null;

	public ColorEditor() {
		// Without a painted border, the button shows only the cell colour.
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	/**
	 * The chooser is modal: editing stops once it is closed.
	 */
	public void actionPerformed(ActionEvent e) {
		// The dialog is made once and reused. Only OK stores the chooser colour; cancel has no
		// listener, so color keeps the old value.
		if (dialog == null) {
			dialog = JColorChooser.createDialog(button, LanguageTranslator.getString("generics.color"), true, chooser, new ActionListener() {
				public void actionPerformed(ActionEvent ok) {
					color = chooser.getColor();
				}
			}, null);
		}
		chooser.setColor(color);
		dialog.setVisible(true);
		// Editing stops after the modal dialog closes, whether by OK or by cancel.
		fireEditingStopped();
	}

	public Object getCellEditorValue() {
		return color;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// value must be a Color or null.
		color = (Color) value;
		button.setBackground(color);
		return button;
	}
}
