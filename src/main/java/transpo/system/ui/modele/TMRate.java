/*
 * Adapts a shared vector of Rate records to a Swing table, one row per record: six float rate
 * columns, then a begin date and an insertion date shown as French-format text. The constructor
 * stores the caller's vector itself and registers one listener. addRow, removeRow and
 * removeAllElements change that vector first and then notify the listener. Edits write straight
 * into the row's Rate object.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Rate;

import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMRate extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[] columnNames =
		{LanguageTranslator.getString("rate.115M"),
		 LanguageTranslator.getString("rate.118M"),
		 LanguageTranslator.getString("rate.120M"),
		 LanguageTranslator.getString("rate.128M"),
		 LanguageTranslator.getString("rate.138M"),
		 LanguageTranslator.getString("rate.150M"),
		 LanguageTranslator.getString("rate.beginDate"),
		 LanguageTranslator.getString("rate.insertionDate")
		};

	private Vector<Rate> data =null;
	
	public TMRate(Vector<Rate> data, TableModelListener listener) {
		this.addTableModelListener(listener);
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

	public Vector<Rate> getData() {
		return data;
	}

	public Rate getRow(int row) {
		return data.get(row);
	}
	
	/**
	 * Columns 0 to 5 return the float rates and 6 and 7 return the dates converted to text; any
	 * other index yields "?".
	 */
	public Object getValueAt(int row, int col)
	{
		Rate tmp = data.get(row);
		switch (col) {
		case 0 :
			return tmp.getT115M();
		case 1 : 
			return tmp.getT118M();
		case 2 : 
			return tmp.getT120M();
		case 3 : 
			return tmp.getT128M();
		case 4 : 
			return tmp.getT138M();
		case 5 : 
			return tmp.getT150M();
		case 6 : 
			return ConversionTime.dateToStringFr(tmp.getDateDebut());
		case 7 : 
			return ConversionTime.dateToStringFr(tmp.getDateInsertion());
		}
		return "?";
	}
	
	/**
	 * The class comes from row 0's value, so rate columns report their numeric type and date
	 * columns String, which lets the table choose renderers and editors.
	 */
	@Override
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
	
	/**
	 * Only the two date columns are read-only; every rate column can be edited.
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (col != 6 && col != 7)
			return true;
		return false;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Each rate edit goes through the value's text and Float.parseFloat, so an editor may hand
		// back either a String or a number. Text such as "1,5" makes parseFloat throw before the
		// record or the listeners are touched.
		TimsLogger.verbose("Setting value at "+row+","+col+" to "+value+" (an instance of "+value.getClass()+")");
		Rate tmp = data.get(row);
		switch (col) {
		case 0 : 
			tmp.setT115M(Float.parseFloat(value.toString()));
			break;
		case 1 : 
			tmp.setT118M( (Float.parseFloat(value.toString())) );
			break;
		case 2 : 
			tmp.setT120M(Float.parseFloat(value.toString()));
			break;
		case 3 : 
			tmp.setT128M(Float.parseFloat(value.toString()));
			break;
		case 4 : 
			tmp.setT138M(Float.parseFloat(value.toString()));
			break;
		case 5 : 
			tmp.setT150M(Float.parseFloat(value.toString()));
			break;
		case 6 : 
			// The begin date is parsed back with the day/month/year pattern.
			tmp.setDateDebut( ConversionTime.stringToDate(value.toString(), "dd/MM/yyyy") );
			break;
		}
		// Fired for every column index, including 7, where nothing is written.
		fireTableCellUpdated(row,col);
	}

	/**
	 * Appending inserts at index getRowCount(), so the event reports the new last row.
	 */
	public void addRow(Rate tmp) {
		insertRow(getRowCount(), tmp);
	}

	private void insertRow(int row, Rate tmp) {
		data.insertElementAt(tmp, row);
		fireTableRowsInserted(row, row);
	}

	public void removeAllElements() {
		int size = this.getRowCount();
		data.clear();
		// The row count is taken before clearing, so the event reports every row that was held.
		if (size > 0)
			fireTableRowsDeleted(0, size - 1);
	}

	/**
	 * The record is fetched before removal so it can be returned to the caller.
	 */
	public Rate removeRow(int row) {
		Rate tmp = data.get(row);
		data.removeElementAt(row);
		fireTableRowsDeleted(row,row);
		return tmp;
	}

}
