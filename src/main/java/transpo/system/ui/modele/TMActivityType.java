/*
 * Table model that shows each activity type of the given vector as one row. The first column holds
 * its name and the second its colour. No cell can be edited.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only legend of the activity types: name and colour.
 */
public class TMActivityType extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames = {
		LanguageTranslator.getString("generics.designation"),
		LanguageTranslator.getString("generics.color")
	};
	private Vector<TypeActivite> data = null;

	public TMActivityType(Vector<TypeActivite> data) {
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		TypeActivite tmp = data.get(row);
		// Column 0 gives the name, and any other column a Color built from the stored int as RGB
		// with alpha ignored. Example: 0xFF0000 gives opaque red.
		return col == 0 ? tmp.getName() : new Color(tmp.getColor());
	}

	/**
	 * Declaring Color.class for the second column lets the table choose a renderer by that class.
	 */
	public Class getColumnClass(int c) {
		return c == 0 ? String.class : Color.class;
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
