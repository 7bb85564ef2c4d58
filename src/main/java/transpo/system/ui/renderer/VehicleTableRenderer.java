/*
 * Colors a vehicle usage table. Cells holding an Intervention show a 16-pixel tool icon chosen by
 * the intervention's state, with the type name as tooltip. Other cells hold a time string whose
 * converted value picks one of six background bands. The last column holds a total, so its bands
 * are scaled by the number of day columns, taken as the column count minus two. initialize
 * installs one instance per column, with day columns 40 pixels wide and the last one 55.
 */
package transpo.system.ui.renderer;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class VehicleTableRenderer extends DefaultTableCellRenderer  {
    
    Color SEUIL0 = new Color(0xFFFFFF);
    Color SEUIL1 = new Color(0x99CCFF);
    Color SEUIL2 = new Color(0x6699FF);
    Color SEUIL3 = new Color(0x66CC66);
    Color SEUIL4 = new Color(0xFFCC33);
    Color SEUIL5 = new Color(0xCC3333);
    Color SEUIL6 = new Color(0xCC3333);
    
    public VehicleTableRenderer(){
       setHorizontalAlignment(SwingConstants.CENTER);
       setOpaque(true);
    }
    
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int col){
        // Font, icon, tooltip, text and background are all reset because one instance paints every
        // cell of its column.
        setForeground(new Color(0x000000));
        setFont(new Font("Arial", Font.BOLD, 12));
        setIcon(null);
        setToolTipText(null);
        setText("");
        setBackground(SEUIL0);
        
        
        if(value instanceof Intervention) {
            try {
                // Any exception during the type lookup, not only a missing type, falls back to the
                // translated generics.unknown tooltip.
                String name = InterventionType.getInterventionType(((Intervention) value).getTypeId()).getName();
                setToolTipText(name); 
            } catch (Exception ex) {
               ex.printStackTrace();
               setToolTipText(LanguageTranslator.getString("generics.unknown")); 
            }
            
            String img = "images/tools_green.png";
            // States 1 to 4 select the orange, red, blue and red icons; any other state keeps the
            // green one.
            switch(((Intervention) value).getState()) {
                case 1:
                    img = "images/tools_orange.png";
                    break;
                case 2:
                    img = "images/tools_red.png";
                    break;
                case 3:
                    img = "images/tools_blue.png";
                    break;
                case 4:
                    img = "images/tools_red.png";
                    break;
            }
            // The image is loaded from the classpath through this class's loader and rescaled to
            // 16 by 16 on every paint.
            ImageIcon ii = new ImageIcon(this.getClass().getClassLoader().getResource(img));
            Image icon = ii.getImage().getScaledInstance(16, 16,  java.awt.Image.SCALE_DEFAULT);
            setIcon(new ImageIcon(icon));
        } else {
            // Only the text up to two characters past the first h is converted, so "12h05 x" is
            // read as "12h05". At least two characters must follow the h. Text with no h counts as
            // 0 and stays blank and white.
            int separatorIndex = value.toString().indexOf("h");
            Integer val = 0;
            if(separatorIndex != -1) 
                val = ConversionTime.heureStringToInt(value.toString().substring(0,separatorIndex+3),"h");
            if(val == 0)
                setBackground(SEUIL0);
            else {
                setText("<html>" + value.toString() + "<html>");
                if(col==table.getColumnCount()-1){
                    // Two columns are not days, so with 9 columns there are 7 days and every bound
                    // is multiplied by 7: a value of 2000 is above 1680 and at most 3360, which
                    // gives SEUIL2.
                    int nbJours = table.getColumnCount()-2;
                    if(val<=240*nbJours)
                        setBackground(SEUIL1);
                    else if( (240*nbJours<val) &&(val <=480*nbJours))
                        setBackground(SEUIL2);
                    else if(480*nbJours<val &&val <=720*nbJours)
                        setBackground(SEUIL3);
                    else if(720*nbJours<val &&val <=960*nbJours)
                        setBackground(SEUIL4);
                    else if(960*nbJours<val &&val <=1200*nbJours)
                        setBackground(SEUIL5);
                    else if(1200*nbJours<val)
                        setBackground(SEUIL6);
                } else {
                    
                    // Day cells use fixed steps of 240: a value of 500 lies above 480 and at most
                    // 720, so it gets SEUIL3; anything above 1200 gets SEUIL6.
                    if(val<=240)
                        setBackground(SEUIL1);
                    else if( (240<val) &&(val <=480))
                        setBackground(SEUIL2);
                    else if(480<val &&val <=720)
                        setBackground(SEUIL3);
                    else if(720<val &&val <=960)
                        setBackground(SEUIL4);
                    else if(960<val &&val <=1200)
                        setBackground(SEUIL5);
                    else if(1200<val)
                        setBackground(SEUIL6);
                }
            }
        }
        
        
        return this;
    }
    
    public static void initialize(JTable table) {
        TableColumn column = null;
        for (int x=0; x<table.getModel().getColumnCount();x++){
            column = table.getColumnModel().getColumn(x);
            column.setCellRenderer(new VehicleTableRenderer());
            if(x == table.getModel().getColumnCount()-1)
                column.setPreferredWidth(55);
            else {
                // Day column headers are reset to the table header's default renderer, while the
                // last column's header renderer is left as it is.
                column.setHeaderRenderer(null);
                column.setPreferredWidth(40);
            }
        }
    }
}
