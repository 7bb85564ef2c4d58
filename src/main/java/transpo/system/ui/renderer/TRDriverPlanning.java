/*
 * Renders each cell of a driver planning table as an HTML label. The label shows the day type
 * code, the registration numbers of the assigned vehicles and a comment, over the day type's
 * color. The cell value is a Vector of DayPlanning, and only its first entry is drawn. The table
 * model must be a TMDriverPlanning, whose per-cell selection type picks a blue border, and
 * initialize gives every column its own instance.
 */
package transpo.system.ui.renderer;

import fr.bradevio.data.bdd.DayPlanning;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.TMDriverPlanning;

public class TRDriverPlanning extends DefaultTableCellRenderer  {
    
    Color SEUIL0 = new Color(0xFFFFFF);
    Color SEUIL1 = new Color(0x99CCFF);
    Color SEUIL2 = new Color(0x66CC66);
    Color SEUIL3 = new Color(0xCC3333);
    
    public TRDriverPlanning(){
       setOpaque(true);
       setHorizontalAlignment(SwingConstants.CENTER);
       setVerticalAlignment(SwingConstants.TOP);
    }
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col){
        // One instance serves a whole column, so text, colors and border are reset first;
        // otherwise values from the previously painted cell would leak into this one.
        setForeground(new Color(0x000000));
        setText("");
        setBackground(Color.white);
        
        TMDriverPlanning ptm = (TMDriverPlanning)table.getModel();
        
        setBorder(null);
        // Selection types 1 to 4 leave open the right edge, the left edge, both side edges or no
        // edge, so cells typed 1, 3, 3, 2 draw as one blue box and a lone cell typed 4 gets a full
        // frame.
        int selection=ptm.getSelectionType(row, col);
        if(selection!=0){
            if(selection==1)
                setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.blue));
            if(selection==2)
                setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.blue));
            if(selection==3)
                setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.blue));
            if(selection==4)
                setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.blue));
        }
        
        setFont(new Font("Arial", Font.BOLD, 11));
        Vector<DayPlanning> val = (Vector<DayPlanning>) value;
        // Null or empty cells stay blank and white; entries beyond the first are only logged at
        // debug level.
        if(val!=null && val.size()!=0){
            if(val.size()>1)
                TimsLogger.debug("PlanningTableRenderer# more than one row");
           try {
                JourType dayType = JourType.getDayType(val.get(0).getDayTypeId());
                String vehicles = "";
                for (Integer id : val.get(0).getVehicles()) {
                    try {
                        // Each id adds a leading separator that substring(2) later strips, so
                        // vehicles A and B build ", A, B" and display "A, B"; unknown ids are
                        // skipped with a warning.
                        vehicles += ", " + Vehicule.getVehicule(null, id).getRegistrationNumber() ;
                    } catch (DBObjectNotFoundException e) {
                        TimsLogger.warn("#PlanningAgence.loadTable# Vehicle not found");
                    }
                }
                setText("<html><center><span style=\"font-size:8px;font-weight: bold;\"><strong>"+dayType.getCode() + "<strong></span><br/>" + (vehicles.equals("")?"":"<span style=\"font-size:8px\">" + vehicles.substring(2) + "</span>") + "<br/><i>" + val.get(0).getComm() + "</i></center></html>");
                setBackground(new Color(dayType.getColor()));
            } catch (DayTypeNotFoundException ex) {
                TimsLogger.warn("#PlanningAgence.loadTable# DayType not found");
            }
            
        }
        
        return this;
    }
    
   
    
    public static void initialize(JTable table) {
        TableColumn column = null;
        for (int x=0; x<table.getModel().getColumnCount();x++){
            column = table.getColumnModel().getColumn(x);
                column.setCellRenderer(new TRDriverPlanning());
                column.setPreferredWidth(120);
        }
    }
}
