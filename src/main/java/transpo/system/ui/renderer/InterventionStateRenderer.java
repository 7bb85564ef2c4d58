package transpo.system.ui.renderer;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.ui.MainFrameTransport;

/**
 * Tableau d'etat des interventions (TMInterventionState : agence, vehicule, puis pour chaque type
 * une date, sa couleur et son code) : seules les dates sont montrees, chacune sur la couleur que
 * le modele donne dans la colonne suivante.
 */
public class InterventionStateRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * The colour and code columns are kept, at no width, so that view and model column indexes
	 * stay equal for the table's mouse listener and the report.
	 */
	public static void initialize(JTable table) {
		TableColumn column = null;
		for (int x = 0; x < table.getColumnModel().getColumnCount(); x++) {
			column = table.getColumnModel().getColumn(x);
			int modelColumn = column.getModelIndex();
			// Model columns 0 and 1 are the agency and the vehicle. From column 2 come triplets of
			// date, colour and code. Dates sit at 2, 5, 8, and so on, while 3, 4, 6 and 7 are
			// hidden.
			if (modelColumn >= 2 && (modelColumn - 2) % 3 != 0) {
				column.setMinWidth(0);
				column.setMaxWidth(0);
				column.setPreferredWidth(0);
			} else {
				column.setCellRenderer(new InterventionStateRenderer());
				column.setPreferredWidth(modelColumn < 2 ? 150 : 100);
			}
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The foreground is forced to black because the background always comes from the model,
		// even on selected rows.
		setForeground(Color.black);
		// The model index is used so that a moved column still finds its colour at model column +
		// 1.
		int modelColumn = table.convertColumnIndexToModel(column);
		if (modelColumn < 2) {
			setBackground(Color.white);
			setHorizontalAlignment(LEFT);
			return this;
		}
		setHorizontalAlignment(CENTER);
		Object color = table.getModel().getValueAt(row, modelColumn + 1);
		if (!(value instanceof Date) || !(color instanceof Color)) {
			// Nothing of this type for the row.
			setText("");
			setBackground(MainFrameTransport.BG_COLOR_UNABLE);
			return this;
		}
		setText(ConversionTime.dateToString((Date) value, "dd/MM/yyyy"));
		setBackground((Color) color);
		return this;
	}
}
