/*
 * Paints a table cell as a solid patch of the Color value it is given, on an opaque label without
 * text. When bordered, the patch is framed by a matte border, 2 pixels at top and bottom and 5 at
 * the sides, in the table's selection or plain background colour.
 */
package transpo.system.ui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Cellule qui montre une couleur (valeur Color) comme fond.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Borders are built on first use with the table colours seen then, as in
	 * WidgetDriverExpirationRenderer.
	 */
	Border unselectedBorder = null;
	/**
	 * Same lazy building as unselectedBorder, with the table's selection background.
	 */
	Border selectedBorder = null;
	/**
	 * When false, no border is ever set.
	 */
	boolean isBordered = true;

	public ColorRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		// Without opacity, a JLabel does not paint its background, so the colour would not show.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) {
		// The value must be a Color, or any other type throws ClassCastException.
		setBackground((Color) color);
		if (isBordered) {
			if (isSelected) {
				if (selectedBorder == null) {
					selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
				}
				setBorder(selectedBorder);
			} else {
				if (unselectedBorder == null) {
					unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
				}
				setBorder(unselectedBorder);
			}
		}
		// The same label is returned for every cell.
		return this;
	}
}
