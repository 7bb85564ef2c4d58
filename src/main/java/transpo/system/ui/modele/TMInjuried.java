/*
 * Editable table of Injured persons: an employee flag followed by name, address, city, postal code
 * and phone. The default constructor starts with an empty vector; the other uses the caller's
 * vector by reference, and getData returns it. addLine appends a blank Injured and notifies
 * listeners, and setValueAt writes each column to its matching setter.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Injured;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMInjuried extends AbstractTableModel {
	Vector<Injured> list = null;
	String columns[] = {LanguageTranslator.getString("generics.employee"),
			LanguageTranslator.getString("user.firstName"),
			LanguageTranslator.getString("user.lastName"),
			LanguageTranslator.getString("generics.address"),
			LanguageTranslator.getString("generics.city"),
			LanguageTranslator.getString("generics.cp"),
			LanguageTranslator.getString("generics.phone")};
	
	public TMInjuried() {
		// Starting with an empty vector lets addLine work at once.
		list = new Vector<>();
	}
	
	public TMInjuried(Vector<Injured> injuried) {
		this.list=injuried;
	}
	
	public int getRowCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	public int getColumnCount() {
		return columns.length;
	}
	
	public String getColumnName(int columnIndex) {
		return columns[columnIndex];
	}
	
	public Class<?> getColumnClass(int columnIndex) { //retourne la classe de la donnée pour adapter l'editeur
		// Row 0 picks the editor type, so column 0 gets a Boolean checkbox; a null value there
		// falls back to String.
		return getValueAt(0, columnIndex) == null ? String.class : getValueAt(0, columnIndex).getClass();
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Injured tmp = list.get(rowIndex);
		switch (columnIndex) {
			case 0 : return tmp.isEmployee();
			case 1 : return tmp.getFirstName();
			case 2 : return tmp.getLastName();
			case 3 : return tmp.getAddress();
			case 4 : return tmp.getCity();
			case 5 : return tmp.getPostalCode();
			case 6 : return tmp.getPhone();
		}
		return LanguageTranslator.getString("generics.unknown");
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Injured tmp = list.get(rowIndex);
		switch (columnIndex) {
			// Column 0 must receive a Boolean and the other columns a String, matching what
			// getValueAt returns.
			case 0 : tmp.setEmployee((Boolean)aValue);return;
			case 1 : tmp.setFirstName((String)aValue);return;
			case 2 : tmp.setLastName((String)aValue);return;
			case 3 : tmp.setAddress((String)aValue);return;
			case 4 : tmp.setCity((String)aValue);return;
			case 5 : tmp.setPostalCode((String)aValue);return;
			case 6 : tmp.setPhone((String)aValue);return;
			default :
				if (rowIndex == getRowCount() - 1)
					fireTableRowsInserted(rowIndex,rowIndex);
				else
					fireTableCellUpdated(rowIndex, columnIndex);
				return;
		}
	}
	
	public Vector<Injured> getData() {
		return list;
	}
	
	/**
	 * The new row's index is the size after adding; with 3 rows, the blank row gets index 3 and
	 * the event is (3,3).
	 */
	public void addLine() {
		list.add(new Injured());
		fireTableRowsInserted(list.size() - 1, list.size() - 1);
	}
}
