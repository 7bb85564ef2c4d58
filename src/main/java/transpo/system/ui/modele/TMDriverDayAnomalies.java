/*
 * Table model for driver day anomalies: three read-only columns for driver, day and overrun,
 * followed by one boolean column per ProcessType constant. Each of these columns is true when the
 * anomaly's process equals that constant, and editing one selects that process. The headings after
 * the third come from ProcessType.values() in declaration order, while getValueAt and setValueAt
 * map columns 3, 4 and 5 to ERASE, MERGE and IGNORE, so the two orders must agree. setData swaps
 * the whole list and fires a full refresh.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverDayAnomaly;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.ProcessType;

public class TMDriverDayAnomalies extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;

	private String[] columnNames = null;
	private	ArrayList<DriverDayAnomaly> data = null;

	public TMDriverDayAnomalies(ArrayList<DriverDayAnomaly> data)
	{
		this.data = data;
	}
	
	public void setData( ArrayList<DriverDayAnomaly> data )
	{
		this.data = null;
		this.data = data;
		// A full data-changed event is used because both the row count and the contents may differ
		// from the previous list.
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return getColumnNames().length;
	}

	public int getRowCount() {
		// A null list counts as zero rows, so the table can be created before any data is set.
		return data == null ? 0 : data.size();
	}

	public String getColumnName(int col) {
		return getColumnNames()[col];
	}

	public ArrayList<DriverDayAnomaly> getData()
	{
		return data;
	}
	
	public DriverDayAnomaly getRow( int row )
	{
		return data.get( row );
	}

	public Object getValueAt(int row, int col) {
		DriverDayAnomaly tmp = data.get( row );

		switch (col)
		{
			case 0: { return Conducteur.getDriverLibelle(tmp.getDriverId()); }
			case 1: { return ConversionTime.dateToStringFr( tmp.getAnomalyDay() ); }
			case 2: { return ConversionTime.heureIntToString( tmp.getOverrun(), "h" ); }
			// The three process columns are compared against the same stored value, so at most one
			// of them is true for a row.
			case 3: { return new Boolean( tmp.getProcess().equals( ProcessType.ERASE ) ); }
			case 4: { return new Boolean( tmp.getProcess().equals( ProcessType.MERGE ) ); }
			case 5: { return new Boolean( tmp.getProcess().equals( ProcessType.IGNORE ) ); }
		}

		return "?";
	}

	public Class getColumnClass(int c) {
		// Needs at least one row, because the class is read from row 0.
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col)
	{
		// Only the process-choice columns, index 3 and above, can be edited.
		if ( col >= 3 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		TimsLogger.verbose( "Setting value at " + row + "," + col + " to " + value + " (an instance of " + value.getClass() + ")" );
		DriverDayAnomaly tmp = data.get(row);

		switch ( col )
		{
			// The edited value is ignored: any edit in a process column selects that process. For
			// example, a row on MERGE becomes ERASE when column 3 is clicked, and column 4 then
			// reads false.
			case 3: { tmp.setProcess( ProcessType.ERASE ); break; }
			case 4: { tmp.setProcess( ProcessType.MERGE ); break; }
			case 5: { tmp.setProcess( ProcessType.IGNORE ); break; }
		}
		// The whole row is refreshed because changing the process also flips the other process
		// columns.
		fireTableRowsUpdated(row, row);
	}

	private String[] getColumnNames()
	{
		// The headings are built on first use and cached in columnNames.
		if ( columnNames == null )
		{
			ProcessType[] types = ProcessType.values();
			// The array holds three fixed headings plus one per ProcessType constant.
			columnNames = new String[ 3 + types.length ];
			int idx = 0;
			
			columnNames[idx] = LanguageTranslator.getString( "generics.driver" );
			idx++;
			
			columnNames[idx] = LanguageTranslator.getString( "generics.date" );
			idx++;
			
			columnNames[idx] = LanguageTranslator.getString( "import.activity.overrun" );
			idx++;
			
			for ( ProcessType type : types )
			{
				columnNames[idx] = type.getText();
				idx++;
			}
			
		}
		
		return columnNames;
	}
}
