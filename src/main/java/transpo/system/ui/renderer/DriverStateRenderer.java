package transpo.system.ui.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Tableau des echeances des conducteurs (agence, conducteur, puis une date d'echeance par
 * colonne) : les dates sont colorees comme dans WidgetDriverExpirationRenderer selon les jours
 * restants, les deux premieres colonnes sont du texte.
 */
public class DriverStateRenderer extends WidgetDriverExpirationRenderer {

	private static final long serialVersionUID = 1L;

	public DriverStateRenderer() {
		// The false goes to WidgetDriverExpirationRenderer as it stands.
		super(false);
	}

	public static void initialize(JTable table) {
		TableColumn column = null;
		for (int x = 0; x < table.getColumnModel().getColumnCount(); x++) {
			column = table.getColumnModel().getColumn(x);
			column.setCellRenderer(new DriverStateRenderer());
			// The agency and driver text columns are wider, 150 against 100 for each date column.
			column.setPreferredWidth(column.getModelIndex() < 2 ? 150 : 100);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The parent shows its column 0 as text, which is what the agency and driver columns are.
		int modelColumn = table.convertColumnIndexToModel(column);
		// Date columns pass their model index instead of the view index, so the parent gets model
		// positions even when the view is reordered.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, modelColumn < 2 ? 0 : modelColumn);
	}
}
