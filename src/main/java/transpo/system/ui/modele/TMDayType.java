/*
 * Swing table model that shows a caller-supplied Vector of JourType day types as nine editable
 * columns. getValueAt turns each stored field into a display value: an int RGB becomes a Color, an
 * int duration becomes text, and the flags become booleans. setValueAt converts edited values back
 * into the same JourType and fires a row update. The Vector is held by reference, so addRow,
 * removeRow and removeAllElements change the caller's list directly and then notify listeners.
 * getColumnClass samples row 0 to pick a renderer.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.JourType;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class TMDayType extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The order here must match the case numbers in getValueAt and setValueAt; the trailing
	 * markers record each index. The heading of column 8 comes from Fonctions rather than from the
	 * translator.
	 */
	private String[] columnNames = 
		{
			LanguageTranslator.getString("dayType.designation"), //0
			LanguageTranslator.getString("generics.code"), //1
			LanguageTranslator.getString("generics.color"), //2
			LanguageTranslator.getString("dayType.defaultLength"), //3
			LanguageTranslator.getString("dayType.paid"), //4
			LanguageTranslator.getString("dayType.HSGenerator"), //5
			LanguageTranslator.getString("dayType.RCGenerator"), //6	
			LanguageTranslator.getString("generics.export"), //7
			Fonctions.getSenorityWording() //8
		};
	private Vector<JourType> data = null;

	public TMDayType(Vector<JourType> data) {
		// The Vector is kept as given; getRowCount calls data.size(), so a null vector makes the
		// table throw NullPointerException.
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

	public Vector<JourType> getData()
	{
		return data;
	}

	public JourType getRow(int row)
	{
		return data.get(row);
	}

	public Object getValueAt(int row, int col) {
		JourType tmp = data.get(row);

		switch (col)
		{
		case 0: { return tmp.getDesignation(); }
		case 1: { return tmp.getCode(); }
		// The int colour is wrapped in a Color so the table can render it by class; case 2 of
		// setValueAt reverses this with getRGB.
		case 2: { return new Color(tmp.getColor()); }
		// The int duration is formatted with an "h" separator; case 3 of setValueAt parses it back
		// with the same separator.
		case 3: { return ConversionTime.heureIntToString(tmp.getService(), "h"); }
		case 4: { return tmp.isPaid(); }
		case 5: { return tmp.isGenerateHS(); }
		case 6: { return tmp.isGenerateRC(); }
		// Export is stored as an int and any non-zero value shows as checked; setValueAt writes
		// back 1 or 0.
		case 7: { if (tmp.getExport() == 0) {return false;} else {return true;} }
		case 8: { return tmp.getSenority(); }
		}

		return "?";
	}

	public Class getColumnClass(int c) {
		// Needs at least one row, because it reads row 0; a null value there falls back to String.
		return ((getValueAt(0, c) == null) ? String.class : getValueAt(0, c).getClass());
	}

	public boolean isCellEditable(int row, int col)
	{
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		// The log line calls value.getClass(), so value must not be null.
		TimsLogger.verbose("Setting value at " + row + "," + col
				+ " to " + value + " (an instance of " 
				+ value.getClass() + ")");

		JourType tmp = data.get(row);
		switch (col)
		{
		case 0: { tmp.setDesignation(value.toString()); break; }
		case 1: { tmp.setCode(value.toString()); break; }
		case 2: { tmp.setColor(((Color) value).getRGB()); break; }
		case 3: { tmp.setService(ConversionTime.heureStringToInt(value.toString(), "h")); break; }
		// Unchecking paid also clears HS generation, and case 5 sets paid when HS is checked, so
		// HS generation implies paid. For example, with paid and HS both true, setting column 4 to
		// "false" leaves both false.
		case 4: { if (value.toString().equals("false")) {tmp.setGenerateHS(false);} tmp.setPaid(new Boolean(value.toString()).booleanValue()); break; }
		case 5: { if (value.toString().equals("true")) {tmp.setPaid(true);} tmp.setGenerateHS(new Boolean(value.toString()).booleanValue()); break; }
		case 6: { tmp.setGenerateRC(new Boolean(value.toString()).booleanValue()); break; }
		case 7: { tmp.setExport(( new Boolean(value.toString()).booleanValue() ) ? 1 : 0 ); break; }
		// Integer.parseInt throws NumberFormatException on non-numeric text.
		case 8: { tmp.setSenority(Integer.parseInt(value.toString())); break; }
		}
		// The whole row is refreshed because columns 4 and 5 can change each other.
		fireTableRowsUpdated(row, row);
	}

	public void addRow(JourType tmp)
	{
		// Inserting at the index equal to the row count appends at the end.
		insertRow(getRowCount(), tmp);
	}

	private void insertRow(int row, JourType tmp)
	{
		data.insertElementAt(tmp, row);
		fireTableRowsInserted(row, row);
	}

	//supprime tous les elements
	public void removeAllElements()
	{
		// The row count is taken before clearing, so the event covers every row that was held.
		int count = getRowCount();
		data.clear();
		// The guard avoids firing a deletion for the range 0 to -1 when the list was already
		// empty.
		if (count > 0) fireTableRowsDeleted( 0, count - 1 );
	}

	//supprimer une ligne
	public JourType removeRow(int row)
	{
		JourType tmp = data.get(row);
		data.removeElementAt(row);
		// The event is fired after removal, and the removed element is returned to the caller.
		fireTableRowsDeleted(row, row);
		return tmp;
	}
	
}
