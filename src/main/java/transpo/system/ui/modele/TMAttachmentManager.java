package transpo.system.ui.modele;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Read-only list of attached documents; each row holds the document name, its owner (driver or
 * vehicle) and the full path of the file.
 */
public class TMAttachmentManager extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private String[] columnNames =
	{
		LanguageTranslator.getString("generics.name"),
		LanguageTranslator.getString("generics.owner"),
		LanguageTranslator.getString("generics.location")
	};
	/**
	 * Each row holds at least three strings, in column order: name, owner, path.
	 */
	private Vector<String[]> data = null;

	public TMAttachmentManager(Vector<String[]> data) {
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
		// col indexes the row array directly, so the array order must follow columnNames.
		return data.get(row)[col];
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
