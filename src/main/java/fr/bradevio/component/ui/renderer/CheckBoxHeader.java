package fr.bradevio.component.ui.renderer;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * En-tete de colonne qui est une case a cocher : un clic sur l'en-tete la coche ou la decoche et
 * previent l'ItemListener donne, qui lit la colonne par getColumn pour l'appliquer a toutes les
 * lignes.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Model index of the column drawn with this header, known once the header has been painted.
	 */
	private int column = -1;

	/**
	 * Header that the click listener is installed on.
	 */
	private JTableHeader header = null;

	private final MouseAdapter headerListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			JTableHeader source = (JTableHeader) e.getSource();
			int viewColumn = source.columnAtPoint(e.getPoint());
			// Model indexes are compared, so the click still hits after columns are reordered.
			if (viewColumn != -1 && source.getTable().convertColumnIndexToModel(viewColumn) == column) {
				// doClick(0) toggles the box and notifies the ItemListener without a pressed
				// delay; the repaint then shows the new state.
				doClick(0);
				source.repaint();
			}
		}
	};

	public CheckBoxHeader(ItemListener listener) {
		addItemListener(listener);
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JTableHeader tableHeader = table == null ? null : table.getTableHeader();
		// The click listener moves to whichever table header this renderer paints on, and is
		// installed only once per header.
		if (tableHeader != null && tableHeader != header) {
			if (header != null) {
				header.removeMouseListener(headerListener);
			}
			header = tableHeader;
			header.addMouseListener(headerListener);
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		// This is overwritten on every paint, so one instance should serve one column only.
		this.column = table == null ? column : table.convertColumnIndexToModel(column);
		setText(value == null ? "" : value.toString());
		// The borrowed border makes this cell look like the other header cells.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setBorderPainted(true);
		return this;
	}

	public int getColumn() {
		return column;
	}
}
