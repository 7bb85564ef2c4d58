/*
 * Shows a caller-owned vector of Region records as a fully editable table of name, code and
 * country. The country is stored as a numeric id and shown through the Pays.LIBELLE table, so
 * reads and writes convert in opposite directions. On read, the id picks a LIBELLE row and that
 * row's second entry is shown; on edit, Pays.getPays turns the country text back into an id.
 * addRow, removeRow and removeAllElements update the vector before firing their event.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;

import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMRegion extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[] columnNames =
		{LanguageTranslator.getString("generics.region"),
		 LanguageTranslator.getString("generics.code"),
		 LanguageTranslator.getString("generics.country")
		};

	private Vector<Region> data =null;
	
	public TMRegion(Vector<Region> data, TableModelListener listener) {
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

	public Vector<Region> getData() {
		return data;
	}

	public Region getRow(int row) {
		return data.get(row);
	}
	
	/**
	 * Column 2 uses the region's country id as the row index into Pays.LIBELLE and returns element
	 * 1 of that row.
	 */
	public Object getValueAt(int row, int col)
	{
		Region tmp = data.get(row);
		switch (col) {
		case 0 :
			return tmp.getName();
		case 1 : 
			return tmp.getCode();
		case 2 : 
			return Pays.LIBELLE[tmp.getCountryId()][1];
		}
		return "?";
	}
	
	@Override
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		TimsLogger.verbose("Setting value at "+row+","+col+" to "+value+" (an instance of "+value.getClass()+")");
		Region tmp = data.get(row);
		switch (col) {
		case 0 :
			tmp.setName(value.toString());
			break;
		case 1 : 
			tmp.setCode(value.toString());
			break;
		case 2 : 
			// The edited text must be one that Pays.getPays can resolve; its getCle value becomes
			// the stored country id.
			tmp.setCountryId( Pays.getPays(value.toString()).getCle() );
			break;
		}
		fireTableCellUpdated(row,col);
	}
	
	public void addRow(Region tmp) {
		insertRow(getRowCount(), tmp);
	}

	private void insertRow(int row, Region tmp) {
		data.insertElementAt(tmp, row);
		fireTableRowsInserted(row, row);
	}

	public void removeAllElements() {
		int count = this.getRowCount();
		data.clear();
		// The row count is taken before clearing, so the reported range covers every removed row.
		if (count > 0) {
			fireTableRowsDeleted(0, count - 1);
		}
	}

	public Region removeRow(int row) {
		Region tmp = data.get(row);
		data.removeElementAt(row);
		fireTableRowsDeleted(row,row);
		return tmp;
	}

}
