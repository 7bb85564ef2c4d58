/*
 * Swing table model for a driver planning grid. Each row is one driver and each column a day whose
 * header text comes from the date vector. Each cell holds a Vector of DayPlanning looked up in
 * that row's map under the header text. Rows in data match drivers in list by index, so addValue
 * and removeValue find a driver's row with indexOf and edit its map in place. A selection of one
 * row and a column range is kept alongside and read back by getSelectionType so cells can draw
 * range edges, and getExcelData flattens the same maps into three export rows per driver.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DayPlanning;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class TMDriverPlanning extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Drivers in the same order as the rows of data; indexOf on this vector gives the row of a
     * driver.
     */
    protected Vector<?> list; // conducteurs
    /**
     * Day labels, used both as column headers and as keys into each row map.
     */
    protected Vector<String> date;
    /**
     * One map per driver: the translated driver label maps to the driver, and every other key is a
     * day label mapping to a Vector of DayPlanning.
     */
    protected ArrayList<Map<String, ?>> data = null;
    
    /**
     * -1 means nothing is selected. beginSelected and endSelected are column indexes, and
     * endSelected stays -1 until a range end is chosen.
     */
    protected int rowSelected = -1;
    protected int beginSelected = -1;
    protected int endSelected = -1;
    
    public TMDriverPlanning(Vector<?> list, Vector<String> date, ArrayList<Map<String, ?>> data)
    {
        TimsLogger.debug("Show show ");
        
        for (Map toPrint : data)
            Fonctions.afficheMap(toPrint);
        
        this.list = list;
        this.date = date;
        this.data = data;
    }
    
    public int getColumnCount()
    {
        return date == null ? 1 : date.size();
    }
    
    public int getRowCount()
    {
        return data == null ? 0 : data.size();
    }
    
    public Object getValueAt(int row, int column)
    {
        Map<String, ?> tmp = data.get(row);
        // The lookup goes through the header text, so a day with no entry in the row map yields
        // null rather than an empty vector.
        Vector toReturn =  (Vector) tmp.get(getColumnName(column));
        TimsLogger.debug(tmp.get(LanguageTranslator.getString("generics.driver")) + " / " + getColumnName(column) + " => " + (toReturn == null ? "null" : toReturn.size()));
        
        return toReturn; 
    }
    
    public String getColumnName(int col)
    {
        return date.get(col);
    }
    
    public ArrayList<Map<String, ?>> getData()
    {
        return data;
    }
    
    public ArrayList<Map<String, ?>> getExcelData()
    {
        ArrayList<Map<String, ?>> excelData = new ArrayList<Map<String, ?>>();
        
        for (Map<String, ?> line : data)
        {
            Fonctions.afficheMap(line);
            
            /*
             * excelData contient 3 lignes par conducteur : 
             * - la designation du type du planning
             * - la liste des vehicles
             * - le commentaire du planning 
             */
            String driver = line.get(LanguageTranslator.getString("generics.driver")).toString();
            // The three maps are added to excelData before the day loop fills them; since they are
            // the same objects, they still receive every later put.
            Map<String, String> typeLibelle = new HashMap<String, String>();
            Map<String, String> vehicleLibelle = new HashMap<String, String>();
            Map<String, String> commLibelle = new HashMap<String, String>();
            
            typeLibelle.put(LanguageTranslator.getString("generics.driver"), driver);
            vehicleLibelle.put(LanguageTranslator.getString("generics.driver"), driver);
            commLibelle.put(LanguageTranslator.getString("generics.driver"), driver);
            
            excelData.add(typeLibelle);
            excelData.add(vehicleLibelle);
            excelData.add(commLibelle);
            
            for (Map.Entry<String, ?> set : line.entrySet())
            {
                if (set.getKey().equals(LanguageTranslator.getString("generics.driver")))
                    continue; // on passe la colonne conducteur
                
                // Only the first DayPlanning of each day's vector is exported; an empty vector
                // throws here.
                DayPlanning toAdd = ((Vector<DayPlanning>)set.getValue()).get(0);
                // Each registration is prefixed with ", " and substring(2) later drops the leading
                // separator, e.g. registrations AB and CD build ", AB, CD" and export "AB, CD".
                String vehicles = "";
                
                // A vehicle that is not found is logged and left out. An unknown day type falls
                // back to the translated unknown label. A day with no vehicles gets no entry in
                // the vehicle map at all.
                for (Integer id : toAdd.getVehicles())
                    try { vehicles += ", " + Vehicule.getVehicule(null, id).getRegistrationNumber(); }
                    catch (DBObjectNotFoundException e) { TimsLogger.warn("#PlanningAgence.loadTable# Vehicle not found "+id); }
                
                // ajout de la designation du type du planning
                try { typeLibelle.put(set.getKey().toString(), JourType.getDayType(toAdd.getDayTypeId()).getDesignation()); }
                catch (DayTypeNotFoundException e) { typeLibelle.put(set.getKey().toString(), LanguageTranslator.getString("generics.unknown"));}
                
                // ajout de la liste des vehicles
                if (vehicles.length() != 0)
                    vehicleLibelle.put(set.getKey().toString(), vehicles.substring(2));
                
                // ajout du commentaire
                commLibelle.put(set.getKey().toString(), toAdd.getComm());
            }
        }
        return excelData;
    }
    
    public Vector<String> getDate()
    {
        return date;
    }
    
    public Vector<?> getObjectList()
    {
        return list;
    }
    
    public void addValue(String day, Conducteur driver, DayPlanning toAdd)
    {
        TimsLogger.debug("#PTM.addValue# on ajoute " + toAdd.toString() + " pour " 
                + driver.getNom() + " le " + day);
        // A driver absent from list gives -1 and data.get then throws, so the driver must already
        // be in the model.
        int row = list.indexOf(driver);
        Map<String, Object> tmp = (Map<String, Object>) data.get(row);
        
        // Any existing entries for that day are replaced by this single-element vector; the local
        // name shadows the list field.
        Vector<DayPlanning> list = new Vector<DayPlanning>();
        list.add(toAdd);
        
        tmp.put(day, list);
        
        // Only this driver's row is repainted.
        fireTableRowsUpdated(row, row);
    }
    
    /**
     * Removes days from begin through the day before end, one per step with the "dd/MM/yyyy"
     * format. An empty end or begin equal to end removes only begin, and so does an end before
     * begin or one that is no "dd/MM/yyyy" date.
     */
    public void removeValue(String begin, String end, Conducteur driver)
    {
        int row = list.indexOf(driver);
        Map<String, Object> tmp = (Map<String, Object>) data.get(row);
        
        // last is null when end is empty or not a valid date, which makes the loop stop right
        // after its first removal.
        Date last = ConversionTime.stringToDate(end, "dd/MM/yyyy");
        boolean first = true;
        // first only guarantees the initial pass; after that, the string test stops as soon as
        // begin reaches end, so the end day itself is kept.
        while (!"".equals(end) && !begin.equals(end) || first)
        {
            first = false;
            tmp.remove(begin);
            begin = ConversionTime.addDay(begin, "dd/MM/yyyy", 1);
            Date next = ConversionTime.stringToDate(begin, "dd/MM/yyyy");
            if (last == null || next == null || next.after(last))
                break;
        }
        
        fireTableRowsUpdated(row, row);
    }
    
    public void setSelectionBegin(int row, int column)
    {
        // Remembered so the previously selected row can be repainted once it has lost its
        // highlight.
        int oldRow = -1;
        if (rowSelected != -1)
        {
            oldRow = rowSelected;
        }
        
        rowSelected = row;
        beginSelected = column;
        // A new begin always discards any earlier range end, so the cell shows as a single-cell
        // selection (type 4) until setSelectionEnd is called.
        endSelected = -1;
        
        if (oldRow != -1)
        {
            fireTableRowsUpdated(oldRow, oldRow);
        }
        fireTableRowsUpdated(row, row);
    }
    
    public void setSelectionEnd(int column)
    {
        endSelected = column;
        // The end column is not compared with begin; an end left of begin makes getSelectionType
        // return 0 for every cell of the row.
        fireTableRowsUpdated(rowSelected, rowSelected);
    }
    
    public int getSelectionEnd()
    {
        return endSelected;
    }
    
    public void clearSelection()
    {
        // Saved before the reset so the row that lost the selection is repainted; no event is
        // fired when nothing was selected.
        int row = rowSelected;
        
        rowSelected = -1;
        beginSelected = -1;
        endSelected = -1;
        
        if (row != -1)
            fireTableRowsUpdated(row, row);
    }
    
    // 0 : non selectionne, 1 : bord gauche, 2 : bord droit, 3 : centre, 4 : cellule seule
    public int getSelectionType(int row, int col)
    {
        if (row != rowSelected)
        {
            return 0;
        }
        
        if ((endSelected == -1) && (beginSelected == col))
        {
            return 4;
        }
        
        if ((endSelected != -1) && (beginSelected <= col) && (col <= endSelected))
        {
            // The begin test comes first, so a range whose begin equals its end returns 1 rather
            // than 4; type 4 appears only while endSelected is -1.
            if (col == beginSelected)
            {
                return 1;
            }
            if (col == endSelected)
            {
                return 2;
            }
            return 3;
        }
        return 0;
    }
}
