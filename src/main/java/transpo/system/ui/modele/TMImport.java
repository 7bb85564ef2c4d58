/*
 * Previews imported lines: column 0 is the row index, and each following column is one field of
 * that row's String array. There is one field column per Link.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Link;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMImport extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	Vector<Link> links;
	Vector<String[]> value;
	
	public TMImport(Vector<Link> rule, Vector<String[]> value) {
		this.links = rule;
		this.value = value;
	}
	
	public int getColumnCount() {
		return links.size()+1;
	}
	
	public Object getValueAt(int row, int column) {
		TimsLogger.verbose("#TableModelImport# "+row+" "+column);
		if (column==0) return row;
		// Column c reads array index c-1, so each array needs at least links.size() entries.
		return value.get(row)[column-1];
	}
	
	public int getRowCount() {
		return value.size();
	}
	
	public String getColumnName(int col) {
		if (col==0) return LanguageTranslator.getString("generics.line");
		// For column 3, the header is the numbered-field label for "3" followed by
		// links.get(2).getValue() in parentheses.
		return LanguageTranslator.getString("generics.numberedField",String.valueOf(col)) + " ("+links.get(col-1).getValue()+")";
	}
}
