package fr.bradevio.component.ui.renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Dessine un element d'une JMultiListBox, ou le resume de sa selection.
 */
public class MultiBoxRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * The value is an item, null for the leading "all" row of the model, or the selection detail:
	 * a label or the Vector of the selected items, shown separated by commas.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		String text;
		// Null stands for the leading "all" row of the model.
		if (value == null) {
			text = LanguageTranslator.getString("generics.all");
		} else if (value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object item : (Collection<?>) value) {
				// Commas go only between items; an empty selection gives empty text.
				sb.append(sb.length() == 0 ? "" : ", ").append(label(item));
			}
			text = sb.toString();
		} else {
			text = label(value);
		}
		// Passing the text lets DefaultListCellRenderer apply the list's selection colours.
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}

	private static String label(Object item) {
		if (item instanceof Date) {
			// Dates show as day/month/year; any other value shows through String.valueOf.
			return new SimpleDateFormat("dd/MM/yyyy").format((Date) item);
		}
		return String.valueOf(item);
	}
}
