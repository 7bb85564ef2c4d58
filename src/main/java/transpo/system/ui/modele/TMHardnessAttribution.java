/*
 * Grid of boolean flags with one row per map in data and one column per Hardness; each column's
 * code is both its header and its key in the row map. getValueAt reads the entry for that code,
 * treating a missing entry as false and otherwise parsing its text as a boolean. setValueAt writes
 * the raw value back into the map. Columns whose Hardness has a calculator class are read-only.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Hardness;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;

/**
 * Hardness + driver / infraction
 */
public class TMHardnessAttribution extends AbstractTableModel {
	 @SuppressWarnings("unused")
	 private static final long serialVersionUID = 1L;
   private Vector<Hardness> hardnessList;
   private ArrayList<Map<String,?>> data;

   
   public TMHardnessAttribution(final Vector<Hardness> hardnessList,
                                final ArrayList<Map<String,?>> data) {
      this.hardnessList = hardnessList;
      this.data = data;
   }
   
   /**
    * Replaces both lists without firing a table event.
    */
   public void setValue(final Vector<Hardness> hardnessList,final ArrayList<Map<String,?>> data) {
      this.hardnessList = hardnessList;
      this.data = data;
   }

   /**
    * @see javax.swing.table.TableModel#getColumnCount()
    */
   public int getColumnCount() {
      TimsLogger.debug("#TMHA.getColumnCount# "+hardnessList.size());
      return hardnessList.size();
   }

   /**
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    */
   public Object getValueAt(int row,
                            int column) {
      Map<String,?> tmp = data.get(row);
      TimsLogger.debug("row "+row+" column "+column+" ("+getColumnName(column)+")");
      // Examples: Boolean.TRUE or "true" gives true, "yes" gives false, and an absent key gives
      // false.
      boolean toReturn =
               tmp.get(getColumnName(column)) == null ? false : (new Boolean(tmp.get(
                        getColumnName(column)).toString())).booleanValue();
      TimsLogger.debug(" return "+toReturn);
      return toReturn;
   }

   /**
    * @see javax.swing.table.TableModel#getRowCount()
    */
   public int getRowCount() {
      TimsLogger.debug("#TMHA.getRowCount# "+data.size());
      return data.size();
   }

   /**
    * @see javax.swing.table.TableModel#getColumnClass(int)
    */
   public Class getColumnClass(int c) {
      // The class is taken from row 0; getValueAt always returns a boolean.
      return getValueAt(0, c).getClass();
   }

   /**
    * @see javax.swing.table.TableModel#isCellEditable(int, int)
    */
   public boolean isCellEditable(int row,
                                 int col) {
      // Only the column decides editability: editable when the Hardness has no calculator class,
      // whatever the row.
      Hardness tmp = hardnessList.get(col);
      if (tmp.getCalculatorClass()==null)
         return true;
      return false;
      
   }

   /**
    * @see javax.swing.table.AbstractTableModel#getColumnName(int)
    */
   public String getColumnName(int col) {
      return hardnessList.get(col).getCode();
   }

   public void setValueAt(Object aValue,
                          int rowIndex,
                          int columnIndex) {
      TimsLogger.debug("#TM HardnessAttribution# Set value "+aValue.toString()+" at "+rowIndex+" "+columnIndex);
      // The cast lets values be put into a map that is declared with a wildcard type.
      Map<String,Object> tmp = (Map<String,Object>)data.get(rowIndex);
      // The value is stored as given, and getValueAt parses its toString() again on the next read.
      tmp.put(getColumnName(columnIndex), aValue);
      fireTableCellUpdated(rowIndex,columnIndex);
   }

   /**
    * @return the data
    */
   public ArrayList<Map<String,?>> getData() {
      return data;
   }
}
