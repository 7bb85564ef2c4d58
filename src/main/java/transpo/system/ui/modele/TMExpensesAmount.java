/*
 * Editable table of expense rates. Each row is an ExpensesAmount shown as its enactment date,
 * French rate and foreign rate, and edits are written straight into those objects. Rows are added,
 * removed or cleared through the model, so each change fires the matching row event to the
 * listener registered in the constructor.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ExpensesAmount;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMExpensesAmount extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    
    private String[] columnNames = { LanguageTranslator.getString("generics.enactment"),
                                     LanguageTranslator.getString("expenses.frenchRate"),
                                     LanguageTranslator.getString("expenses.foreignRate") };
    
    private ArrayList<ExpensesAmount> data = null;

    public TMExpensesAmount(ArrayList<ExpensesAmount> data, TableModelListener listener) 
    {
        // A null list becomes an empty one so the row methods work. setData may still store null,
        // which getRowCount reports as zero rows.
        this.data = data == null ? new ArrayList<ExpensesAmount>() : data;
        addTableModelListener(listener);
    }

    public void setData(ArrayList<ExpensesAmount> data) 
    {
        this.data = data;
        // An event on HEADER_ROW tells listeners the whole structure changed, so an attached table
        // reloads its headers and all rows.
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    public int getColumnCount() 
    {
        return columnNames.length;
    }

    public int getRowCount() 
    {
        return data == null ? 0 : data.size();
    }

    public String getColumnName(int col) 
    {
        return columnNames[col];
    }

    public ArrayList<ExpensesAmount> getData() 
    {
        return data;
    }

    public ExpensesAmount getRow(int row) 
    {
        return data.get(row);
    }

    public Object getValueAt(int row, int col) 
    {
        ExpensesAmount tmp = data.get(row);
        switch(col)
        {
            case 0:
                return ConversionTime.dateToStringFr(tmp.getEnacted());
                
            case 1:
                return tmp.getFrenchAmount();
                
            case 2:
                return tmp.getForeignAmount();
            default: 
                // Any column past the third shows "?".
                return "?";
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) 
    {
        return true;
    }

    public void setValueAt(Object value, int row, int col)
    {
        // value must not be null, because its class is read for this log line before anything
        // else.
        TimsLogger.verbose("Setting value at "+row+","+col+" to "+value+" (an instance of "+value.getClass()+")");
        ExpensesAmount tmp = data.get(row);
        switch(col)
        {
            case 0:
                // The text is parsed with the French date converter of ConversionTime.
                tmp.setEnacted(ConversionTime.stringToDateFr(value.toString()));
                break;
                
            case 1:
                // A decimal comma is accepted by turning it into a point, so "12,5" becomes 12.5;
                // other text throws NumberFormatException before the row is changed.
                tmp.setFrenchAmount(Float.valueOf(value.toString().replace(",", ".")));
                break;
                
            case 2:
                tmp.setForeignAmount(Float.valueOf(value.toString().replace(",", ".")));
                break;
    
            default: break;
        }
        
        fireTableCellUpdated(row, col);
    }

    public void addRow(ExpensesAmount tmp) 
    {
        insertRow(getRowCount(), tmp);
    }

    private void insertRow(int row, ExpensesAmount tmp) 
    {
        data.add(row, tmp);
        fireTableRowsInserted(row, row);
    }

    public void removeAllElements() 
    {
        int size = data.size();
        data.clear();
        // Guarded because an empty list has no valid range from 0 to -1 to report.
        if (size > 0)
            fireTableRowsDeleted(0, size - 1);
    }

    public ExpensesAmount removeRow(int row) 
    {
        ExpensesAmount tmp = data.get(row);
        // The row is removed by index, and the removed object is returned to the caller.
        data.remove(row);
        fireTableRowsDeleted(row, row);
        
        return tmp;
    }
}
