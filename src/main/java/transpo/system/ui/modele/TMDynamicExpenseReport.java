/*
 * Report table model that keeps the parent's columns and rows but renders columns typed
 * java.lang.Integer as expense cells. Those cells are built from a count and an amount stored
 * under the column name plus the _COUNT and _AMOUNT suffixes. Every other column is formatted the
 * same way as in TMDynamicReport.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public class TMDynamicExpenseReport extends TMDynamicReport 
{
    public TMDynamicExpenseReport(CustomReport report, Vector<CustomReportColumn> column, ArrayList<Map<String, ?>> data)
    {
        super(report, column, data);
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        CustomReportColumn col = column.get(columnIndex);
        
        if (col.getType().equals("java.lang.Integer")) // cas montant
        {
            // A property counts as on only when it is present and its text parses to 1;
            // non-numeric text throws NumberFormatException.
            boolean showAmount  = (report.getProperties().get("SHOW_AMOUNT") == null ? false : (Integer.valueOf(report.getProperties().get("SHOW_AMOUNT").toString()) == 1));
            boolean showCount   = (report.getProperties().get("SHOW_COUNT") == null ? false : (Integer.valueOf(report.getProperties().get("SHOW_COUNT").toString()) == 1));
            
            Map<String, ? >tmp = data.get(rowIndex);
            float amount = (tmp.get(col.getName() + "_AMOUNT") == null ? 0 : (Float) tmp.get(col.getName() + "_AMOUNT"));
            int count = (tmp.get(col.getName() + "_COUNT") == null ? 0 : (Integer) tmp.get(col.getName() + "_COUNT"));
            
            // The cell is empty when both values are zero, whatever the flags say.
            if (count == 0 && amount == 0)
                return null;
            
            String sCount = (showCount == true ? String.valueOf(count) : "");
            // With count 2 and amount 45.5, both flags give "2(45.5)", only the amount flag gives
            // "45.5", only the count flag gives "2", and neither gives an empty string.
            String sAmount = (showAmount == true ? (showCount == true ? "("+amount+")" : String.valueOf(amount)) : "");
    
            return sCount+sAmount;
        }
        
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

}
