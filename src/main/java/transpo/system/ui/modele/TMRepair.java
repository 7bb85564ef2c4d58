package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Repairing;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Un modèle de table pour les réparations
 *
 */
public class TMRepair extends AbstractTableModel
{
    // les données
    Vector<Repairing> list=null;
    String[] columns={LanguageTranslator.getString("generics.repair"),LanguageTranslator.getString("generics.cost") };

    /**
     * An empty list lets addLine work straight away without any caller-supplied data.
     */
    public TMRepair()
    {
        list=new Vector<Repairing>();
    }

    public TMRepair(Vector<Repairing> repairing)
    {
        list=repairing;
    }

    /**
     * get Row Count
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        // A null list counts as zero rows, but getValueAt and addLine still dereference list.
        return list==null?0:list.size();
    }

    /**
     * get column count
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return columns.length;
    }

    /**
     * get Column name
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex)
    {
        return columns[columnIndex];
    }

    /**
     * get column class
     * (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int columnIndex)
    {
        // A null in row 0 falls back to String; with no rows at all, String is returned.
        if (getRowCount()==0)
            return String.class;
        return getValueAt(0,columnIndex)==null?String.class:getValueAt(0,columnIndex).getClass();
    }

    /**
     * cell is editable
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }

    /**
     * get value
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Repairing tmp=list.get(rowIndex);
        switch (columnIndex)
        {
            case 0: return tmp.getPurpose();
            // The cost is returned as a String, so the column class is String and edits come back
            // as text to parse.
            case 1: return String.valueOf(tmp.getTotalCost());
            default : return LanguageTranslator.getString("generics.unknown");
        }
    }

    /**
     * set value
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        Repairing tmp=list.get(rowIndex);
        switch (columnIndex) {
        case 0:
            // A non-String value passed for the purpose column throws ClassCastException.
            tmp.setPurpose((String)aValue);
            break;

        case 1:
            // A non-numeric cost is ignored and the previous value is kept.
            try {
                tmp.setTotalCost(Float.parseFloat(aValue.toString()));
            } catch (NumberFormatException e) {
                // keep the previous cost
            }
            break;

        default:
        // Only unknown columns fire an update event; edits to purpose and cost fire nothing, so
        // listeners are not notified of them.
        fireTableCellUpdated(rowIndex, columnIndex);
        return;
        }
    }

    /**
     *
     * @return récupérer les données
     */
    public Vector<Repairing> getData()
    {
        return list;
    }

    /**
     * ajoute une réparation vide
     */
    public void addLine()
    {
    	list.add(new Repairing());
    	// A full data-changed event is fired rather than a row-insert event, so the table rebuilds
    	// all rows.
    	fireTableDataChanged();
    }
}
