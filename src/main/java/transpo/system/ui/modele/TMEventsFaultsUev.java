/*
 * Table of vehicle events and faults in which only the driver column can be edited. Each
 * UevEventsFaults row is shown as begin and end time, category, label, card number and resolved
 * driver name. The card and driver columns both take the first usable card in the order driver
 * begin, driver end, co-driver begin, co-driver end. Null values and values starting with the
 * char-255 prefixes or "??" are skipped. Setting the driver column hands the chosen Conducteur to
 * the row's compareAndUpdateCard.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevEventsFaults;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class TMEventsFaultsUev extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    
    ArrayList<UevEventsFaults> data ;
    
    /**
     * Header order must match the case indexes in getValueAt and the index 5 tested in
     * isCellEditable and setValueAt.
     */
    String[] column = {LanguageTranslator.getString("generics.begin")
                       , LanguageTranslator.getString("generics.end")
                       , LanguageTranslator.getString("vehicle.event.type")
                       , LanguageTranslator.getString("generics.detail")
                       , LanguageTranslator.getString("generics.cardNumber")
                       , LanguageTranslator.getString("generics.driver")};
    
    public TMEventsFaultsUev(ArrayList<UevEventsFaults> data)
    {
        this.data = data;
    }

    public int getColumnCount() 
    {
        return column.length;
    }
    
    
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Index 5 is the driver column; all other cells are display only.
        if (columnIndex == 5)
            return true;
        
        return false;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Other columns are ignored, yet the row is still repainted below.
        if (columnIndex == 5) // seule la colonne conducteur est active
        {
            UevEventsFaults tmp = data.get(rowIndex);
            // aValue must be a Conducteur; any other type throws ClassCastException.
            tmp.compareAndUpdateCard((Conducteur) aValue);
        }
        
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        UevEventsFaults tmp = data.get(rowIndex);
        
        switch(columnIndex)
        {
            case 0 :
                // The quoted h yields times written like 14h05.
                return ConversionTime.dateToString(tmp.getBegin(), "dd/MM/yyyy HH'h'mm");
                
            case 1 :
                return ConversionTime.dateToString(tmp.getEnd(), "dd/MM/yyyy HH'h'mm");
                
            case 2 :
                // Category and label are both derived from the same event type id.
                return Fonctions.getCategorieEventFault(tmp.getTypeId());
                
            case 3 :
                return Fonctions.getLibelleEventFault(tmp.getTypeId());
                
            case 4 :
                // Shows the raw card text with any '*' kept, or the translated unknown label when
                // no card passes the tests.
                String libelle = LanguageTranslator.getString("generics.unknown");
                
                if (tmp.getDriverCardBegin() != null && !tmp.getDriverCardBegin().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getDriverCardBegin().startsWith("??"))
                   libelle = tmp.getDriverCardBegin();
                else if (tmp.getDriverCardEnd() != null && !tmp.getDriverCardEnd().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getDriverCardEnd().startsWith("??") )
                   libelle = tmp.getDriverCardEnd();
                else if (tmp.getCodriverCardBegin() != null && !tmp.getCodriverCardBegin().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getCodriverCardBegin().startsWith("??"))
                   libelle = tmp.getCodriverCardBegin();
                else if (tmp.getCodriverCardEnd() != null && !tmp.getCodriverCardEnd().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getCodriverCardEnd().startsWith("??") )
                   libelle = tmp.getCodriverCardEnd();
                    
                return libelle;
                
            case 5 :
                libelle = LanguageTranslator.getString("generics.unknown");
                
                // Unlike column 4, '*' characters are stripped here so the text can serve as the
                // card number for the driver lookup below.
                if (tmp.getDriverCardBegin() != null && !tmp.getDriverCardBegin().startsWith("" + (char)255 + (char)255 + (char)255 + (char)255 +(char)255) && !tmp.getDriverCardBegin().startsWith("??"))
                    libelle = tmp.getDriverCardBegin().replace("*", "");
                else if (tmp.getDriverCardEnd() != null && !tmp.getDriverCardEnd().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getDriverCardEnd().startsWith("??") )
                    libelle = tmp.getDriverCardEnd().replace("*", "");
                else if (tmp.getCodriverCardBegin() != null && !tmp.getCodriverCardBegin().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getCodriverCardBegin().startsWith("??"))
                    libelle = tmp.getCodriverCardBegin().replace("*", "");
                else if (tmp.getCodriverCardEnd() != null && !tmp.getCodriverCardEnd().startsWith("" + (char)255 + (char)255 + (char)255) && !tmp.getCodriverCardEnd().startsWith("??") )
                    libelle = tmp.getCodriverCardEnd().replace("*", "");
                
                // When no card was usable the unknown label is shown and no lookup is attempted.
                if (libelle.equals(LanguageTranslator.getString("generics.unknown")))
                {
                   return libelle;
                }
                else // on tente de retrouver le conducteur
                {
                    try 
                    {
                        // Any exception from the lookup, not only a missing driver, ends in a
                        // warning and the not-found label.
                        Conducteur driver = Conducteur.getDriver(null, libelle, -1);
                        // The driver is displayed as last name followed by first name.
                        return driver.getNom()+" "+driver.getPrenom();
                    }
                    catch (Exception ex)
                    {
                        TimsLogger.warn("#TableModelEventsFAults.getValueAt()# conducteur inconnu : "+libelle);
                        return  LanguageTranslator.getString("generics.notFound");
                    }
                    
                }
                
            default :
                return  LanguageTranslator.getString("generics.notFound");
        }
    }

    public int getRowCount() 
    {
        return data.size();
    }
    
    public String getColumnName(int col)
    {
        return column[col];
    }
}
