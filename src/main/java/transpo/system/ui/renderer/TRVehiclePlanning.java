/*
 * Draws each cell of a vehicle planning table as an HTML label with the day type code, the drivers
 * assigned that day and a comment, over the day type's integer color. The model must be a
 * TMVehiclePlanning, whose selection type for each cell chooses a blue matte border. The value
 * must be a Vector of DayPlanning, and only its first entry is used. initialize installs a
 * separate instance on each column at 120 pixels wide.
 */
package transpo.system.ui.renderer;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DayPlanning;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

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
import transpo.system.ui.modele.TMVehiclePlanning;

public class TRVehiclePlanning extends DefaultTableCellRenderer  {
    
    Color SEUIL0 = new Color(0xFFFFFF);
    Color SEUIL1 = new Color(0x99CCFF);
    Color SEUIL2 = new Color(0x66CC66);
    Color SEUIL3 = new Color(0xCC3333);
    
    public TRVehiclePlanning(){
       setOpaque(true);
       setHorizontalAlignment(SwingConstants.CENTER);
    }
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col){
        // The renderer is shared by every cell of its column, so each call starts from black text,
        // no text and a white background.
        setForeground(new Color(0x000000));
        setText("");
        setBackground(Color.white);
        
        TMVehiclePlanning ptm = (TMVehiclePlanning)table.getModel();
        
        setBorder(null);
        // Border edges follow the selection type: 1 leaves the right side open, 2 the left, 3 both
        // sides and 4 none, so consecutive selected cells join into one outline; any other value,
        // 0 included, leaves the border cleared.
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
        
        setFont(new Font("Arial", Font.BOLD, 9));
        Vector<DayPlanning> val = (Vector<DayPlanning>) value;
        
        
        
        
        // A null or empty Vector leaves the cell blank; more than one entry is logged, and only
        // the first is shown.
        if(val!=null && val.size()!=0){
            if(val.size()>1)
                TimsLogger.debug("PlanningTableRenderer# more than one row");
           try {
                JourType dayType = JourType.getDayType(val.get(0).getDayTypeId());
                String drivers = "";
                for (Integer id : val.get(0).getDrivers()) {
                    try {
                        // Each driver is shown as getNom followed by getPrenom, and the driver is
                        // looked up once for each part. Two drivers build ", N1 P1, N2 P2", and
                        // substring(2) drops the leading separator; ids that cannot be resolved
                        // are logged and skipped.
                        drivers += ", " + Conducteur.getDriver(null, id).getNom() + " " + Conducteur.getDriver(null, id).getPrenom();
                    } catch (DriverNotFoundException e) {
                        TimsLogger.warn("#PlanningAgence.loadTable# Vehicle not found");
                    }
                }
                setText("<html><center><span style=\"font-size:8px;font-weight: bold;\"><strong>"+dayType.getCode() + "<strong></span><br/>" + (drivers.equals("")?"":"<span style=\"font-size:8px\">" + drivers.substring(2) + "</span>") + "<br/><i>" + val.get(0).getComm() + "</i></center></html>");
                setBackground(new Color(dayType.getColor()));
            } catch (DayTypeNotFoundException ex) {
                // When the day type is missing, nothing else is set, so the cell stays white and
                // empty.
                TimsLogger.warn("#PlanningAgence.loadTable# DayType not found");
            }
        }
        
        return this;
    }
   
    public static void initialize(JTable table) {
        TableColumn column = null;
        for (int x=0; x<table.getModel().getColumnCount();x++){
            column = table.getColumnModel().getColumn(x);
                column.setCellRenderer(new TRVehiclePlanning());
                column.setPreferredWidth(120);
        }
    }
}
