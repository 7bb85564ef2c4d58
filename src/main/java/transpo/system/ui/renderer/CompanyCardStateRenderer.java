/*
 * Gives every column of a table a new instance through initialize, then colours each cell as it is
 * painted. Model columns 0 and 1 are plain text on white. Other columns hold a Date, shown as
 * dd/MM/yyyy and coloured from the days left until it, compared with two thresholds read from
 * system properties at every paint.
 */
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
 * Tableau des echeances des cartes entreprise (agence, numero de carte, date de fin) : la date
 * est coloree selon les jours restants, avec les seuils company_error et company_warning.
 */
public class CompanyCardStateRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Only columns present at the time of the call get this renderer.
	 */
	public static void initialize(JTable table) {
		TableColumn column = null;
		for (int x = 0; x < table.getColumnModel().getColumnCount(); x++) {
			column = table.getColumnModel().getColumn(x);
			column.setCellRenderer(new CompanyCardStateRenderer());
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The parent sets the text and the selection colours, but the colours are replaced below,
		// so a selected row keeps the state colours.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setForeground(Color.black);
		// Agency and card number are text on white.
		if (table.convertColumnIndexToModel(column) < 2) {
			setBackground(Color.white);
			setHorizontalAlignment(LEFT);
			return this;
		}
		setHorizontalAlignment(CENTER);
		// A missing date shows an empty cell on the unavailable colour.
		if (value == null) {
			setText("");
			setBackground(MainFrameTransport.BG_COLOR_UNABLE);
			return this;
		}
		setText(ConversionTime.dateToString((Date) value, "dd/MM/yyyy"));
		// This is the day count from now to the date, which is negative once the date has passed.
		int dayDifference = ConversionTime.getDaysBetween(new Date(), (Date) value);
		// Defaults are 10 and 60; a property that is not a whole number throws
		// NumberFormatException.
		int firstThreshold = Integer.parseInt(System.getProperty("company_error", "10"));
		int secondThreshold = Integer.parseInt(System.getProperty("company_warning", "60"));
		// With the defaults, 10 days or fewer (including an expired card) gives the too-late
		// colour, 11 to 59 days gives the alert colour, and 60 or more gives the ok colour, since
		// the second test is strict.
		if (dayDifference <= firstThreshold) {
			setBackground(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		} else if (dayDifference < secondThreshold) {
			setBackground(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		} else {
			setBackground(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		}
		return this;
	}
}
