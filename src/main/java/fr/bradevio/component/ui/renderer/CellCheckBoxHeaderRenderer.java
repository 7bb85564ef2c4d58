package fr.bradevio.component.ui.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Cellule d'une colonne dont l'en-tete est une CheckBoxHeader : tant que la case de l'en-tete
 * n'est pas cochee, la cellule prend la couleur de l'en-tete, comme une colonne inactive.
 */
public class CellCheckBoxHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public CellCheckBoxHeaderRenderer() {
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The background set for the previous cell is dropped, so the table's own one applies.
		setBackground(null);
		// Super applies the table's selection colours; the check below only overrides unselected
		// cells.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The column is a view index, which is the index getColumn expects.
		TableCellRenderer header = table.getColumnModel().getColumn(column).getHeaderRenderer();
		if (!isSelected && header instanceof CheckBoxHeader && !((CheckBoxHeader) header).isSelected()) {
			setBackground(table.getTableHeader().getBackground());
		}
		return this;
	}
}
