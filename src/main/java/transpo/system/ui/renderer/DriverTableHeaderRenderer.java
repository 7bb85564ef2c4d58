package transpo.system.ui.renderer;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * En-tete des tableaux par jour des agences, dont les colonnes sont etroites : un jour
 * (dd/MM/yyyy) est montre sur deux lignes, jour de la semaine puis numero du jour, et en entier
 * dans la bulle d'aide ; les autres titres, comme le total, sont montres tels quels.
 */
public class DriverTableHeaderRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public DriverTableHeaderRenderer() {
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
	}

	/**
	 * Colours and font are copied from the table header on every call, so this label looks like
	 * the other header cells. With no table or header, it keeps its current ones.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		String name = value == null ? "" : value.toString();
		setText(name);
		// The same label draws every column, so the tooltip is cleared first. Otherwise a plain
		// title would keep the tooltip of the day drawn before it.
		setToolTipText(null);
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			// Strict parsing rejects out-of-range dates such as "32/13/2024", which are then shown
			// as they are.
			format.setLenient(false);
			Date day = format.parse(name);
			setText("<html><center>" + new SimpleDateFormat("EEE").format(day) + "<br>" + new SimpleDateFormat("dd").format(day) + "</center></html>");
			setToolTipText(name);
		} catch (ParseException e) {
			// Not a day: the title stays as it is.
		}
		return this;
	}
}
