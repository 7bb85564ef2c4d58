/*
 * Table of access rights per sheet. Each row is a Droit shown as the sheet name followed by four
 * boolean rights: view, create, modify and delete. Every column except the name is editable, and
 * edits set the matching flag on the Droit inside the vector that getTableau returns.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Droit;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMFiche extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    private String[] columnNames = {
    								LanguageTranslator.getString("sheet.sheet") , 
    								LanguageTranslator.getString("sheet.visualization"), 
    								LanguageTranslator.getString("sheet.creation"), 
    								LanguageTranslator.getString("sheet.modification")  , 
    								LanguageTranslator.getString("sheet.deletion"), 
    								};
    private Vector<Droit> data = null;
    
    public TMFiche(Vector<Droit> donnees)
    {
      this.data = donnees;
    }

    public int getColumnCount()
    {
      return columnNames.length;
    }

    public int getRowCount()
    {
      return data.size();
    }

    public String getColumnName(int col)
    {
      return columnNames[col];
    }

    public Object getValueAt(int row, int col)
    {
        Droit tmp = data.get(row);
        
        switch(col)
        {
            case 0:
                return tmp.getNomFiche();
                
            case 1:
                return tmp.isConsultation();
                
            case 2:
                return tmp.isAjout();
                
            case 3:
                return tmp.isModification();
                
            case 4:
                return tmp.isSuppression();
    
            default: 
                // Out-of-range columns show this marker text.
                return "INTROUVABLE";

        }
    }
    
    public Class getColumnClass(int c)
    {
        // The column class is read from the first row, so the boolean columns render as check
        // boxes. The table needs at least one row, since data.get(0) throws on an empty vector.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col)
    {
        // Column 0, the sheet name, stays read-only.
        if(col != 0)
        {
            return true;
        }
        return false;
    }
    
    public void setValueAt(Object	 value, int row, int col)
    {
        Droit tmp = data.get(row);
        
        switch(col)
        {
            case 1:
                // Values must be Boolean; the cast throws for any other type.
                tmp.setConsultation((Boolean) value);
                break;
                
            case 2:
                tmp.setAjout((Boolean) value);
                break;
                
            case 3:
                tmp.setModification((Boolean) value);
                break;
                
            case 4:
                tmp.setSuppression((Boolean) value);
                break;

            default: break;
        }
        
        fireTableCellUpdated(row, col);
    }
    
    /**
     * Returns the same vector the table edits, so the caller sees every change made through
     * setValueAt.
     */
    public Vector<Droit> getTableau()
    {
        return data;
    }
}
