/*
 * Generic table model for a user-defined report. Columns come from a vector of CustomReportColumn,
 * each row is a map keyed by column name, and the header shows each column's visible name.
 * Integers whose expression is "time" go through the report's time converter, and dates are
 * formatted using the column expression as the pattern.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TMDynamicReport extends AbstractTableModel 
{
    protected Vector<CustomReportColumn> column = null;
    protected ArrayList<Map<String, ?>> data = null;
    protected CustomReport report = null;

    public TMDynamicReport(CustomReport report, Vector<CustomReportColumn> column, ArrayList<Map<String, ?>> data)
    {
        super();
        this.report = report;
        this.column = column;
        this.data = data;
    }

    public String getColumnName(int columnIndex) 
    {
        return column.get(columnIndex).getVisibleName();
    }

    public int getColumnCount() 
    {
        return column.size();
    }

    public int getRowCount() 
    {
        return data.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        CustomReportColumn col = column.get(columnIndex);
        // A missing key and a null value both give an empty cell.
        Object value = data.get(rowIndex).get(col.getName() );
        
        if (value == null)
            return null;
        else if (value instanceof Integer)
        {
            if ("time".equals(col.getExpression()))
                return report.getTimeConverter().format(value != null ? ((Integer)value).intValue() : 0);
            else
                return value;
            
        }
        else if (value instanceof Date)  
            return ConversionTime.dateToString((Date) value, col.getExpression());
        else 
            return value;
    }

    public Vector<CustomReportColumn> getColumn()
    {
        return column;
    }

    public void removeColumn(int columnIndex) 
    {
        // Edits the shared column vector itself; the structure event makes an attached JTable
        // rebuild all its columns.
        column.remove(columnIndex);
        fireTableStructureChanged();
    }

    public CustomReportColumn getColumnAt(int vColIndex) 
    {
        return column.get(vColIndex);
    }

}
