package transpo.system.ui.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Synthese des heures par conducteur et par jour (TMPrintable2), comme VehicleTableRenderer pour
 * les vehicules : le temps colore par tranche, et le total en derniere colonne. Une cellule qui
 * porte un type de jour ("temps&lt;br&gt;CODE couleur") prend la couleur du type de jour et montre
 * son code.
 */
public class DriverTableRenderer extends VehicleTableRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Each column gets its own renderer. The last column, the total, is 55 wide and the others are
	 * 40.
	 */
	public static void initialize(JTable table) {
		TableColumn column = null;
		for (int x = 0; x < table.getModel().getColumnCount(); x++) {
			column = table.getColumnModel().getColumn(x);
			column.setCellRenderer(new DriverTableRenderer());
			column.setPreferredWidth(x == table.getModel().getColumnCount() - 1 ? 55 : 40);
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// lines[0] is the time. When present, lines[1] is the day type, written as "CODE colour".
		String[] lines = String.valueOf(value).split("<br>");
		// The time alone gets the colour of its band.
		super.getTableCellRendererComponent(table, lines[0], isSelected, hasFocus, row, col);
		if (lines.length == 1) {
			return this;
		}
		StringBuilder text = new StringBuilder("<html>").append(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			int separator = line.lastIndexOf(' ');
			// The day type line is its code followed by its colour.
			if (i == 1 && separator > 0 && line.substring(separator + 1).matches("-?\\d+")) {
				// This is set after super, so the day type colour replaces the colour of the time
				// band.
				setBackground(new Color(Integer.parseInt(line.substring(separator + 1))));
				line = line.substring(0, separator);
			}
			text.append("<br>").append(line);
		}
		setText(text.append("</html>").toString());
		return this;
	}
}
