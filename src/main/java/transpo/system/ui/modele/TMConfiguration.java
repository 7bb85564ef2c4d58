/*
 * Backs a Swing table of configuration entries, reading them straight from the given vector.
 * Columns 1 and 2 can be edited. An edit changes the entry, writes it with update, and only then
 * notifies the table, so the view refreshes after the write.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Configuration;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Configuration parameters: the name is fixed, the enabled flag and the value can be edited, and
 * each edit is saved at once.
 */
public class TMConfiguration extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[] columnNames =
		{LanguageTranslator.getString("generics.name"), //0
		 LanguageTranslator.getString("parameters.enable"), //1
		 LanguageTranslator.getString("generics.content") //2
		};

	private Vector<Configuration> data = null;

	public TMConfiguration(Vector<Configuration> data) {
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
		Configuration tmp = data.get(row);
		switch (col) {
		// The column titled name shows getValue, and the one titled content shows getEval.
		case 0: return tmp.getValue();
		case 1: return tmp.isEnabled();
		case 2: return tmp.getEval();
		}
		return "?";
	}

	@Override
	public Class getColumnClass(int c) {
		// A Boolean class makes JTable show column 1 as a check box.
		return c == 1 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col > 0;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Configuration tmp = data.get(row);
		switch (col) {
		// The value's text is parsed, so anything but "true" (case ignored) switches the entry
		// off.
		case 1: tmp.setEnabled(Boolean.parseBoolean(value.toString())); break;
		case 2: tmp.setEval(value.toString()); break;
		// Column 0 is never edited, and returning here skips both the write and the event.
		default: return;
		}
		// The write comes before the notification, so the redrawn cell already reflects the saved
		// state.
		tmp.update();
		fireTableCellUpdated(row, col);
	}
}
