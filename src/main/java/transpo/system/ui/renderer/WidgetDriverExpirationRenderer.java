/*
 * Shows expiration dates in a driver table as dd/MM/yyyy text, over a background that signals how
 * soon each date falls. The thresholds are read from system properties on every paint. Null dates
 * get BG_COLOR_UNABLE. initialize widens column 0 to 200 pixels and puts an unbordered instance on
 * every other column. When borders are enabled, they follow the table's selection and background
 * colors.
 */
package transpo.system.ui.renderer;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.ui.MainFrameTransport;

public class WidgetDriverExpirationRenderer extends JLabel implements TableCellRenderer {
    
    /**
     * Both borders are created lazily on first use and then cached for later paints.
     */
    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean isBordered = true;


    public WidgetDriverExpirationRenderer(boolean isBordered) {
        this.isBordered = isBordered;
        setOpaque(true);
        
    }
    
    public static void initialize(JTable table) {
        TableColumn column = null;
        for (int x=0; x<table.getModel().getColumnCount();x++){
            column = table.getColumnModel().getColumn(x);
            if( x == 0)
                column.setPreferredWidth(200);
            else 
                column.setCellRenderer(new  WidgetDriverExpirationRenderer(false));
        }
    }
    
    
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

        Color background = null;
        // Column 0 is drawn as plain left-aligned text on white, with no date handling.
        if(column<1) {
            setText(value.toString());
            setBackground(Color.white);
            setHorizontalAlignment(SwingConstants.LEFT);
            return this;
        }
        
        setHorizontalAlignment(SwingConstants.CENTER);
        if( value == null) {
            background=MainFrameTransport.BG_COLOR_UNABLE;
            setText("");
        } else {
            setText(ConversionTime.dateToString((Date) value, "dd/MM/yyyy"));
            
            int dayDifference = ConversionTime.getDaysBetween(new Date(), (Date) value);
            // The thresholds default to 30 and 60 days, and a non-numeric property value makes
            // parseInt throw. With the defaults, a difference of 30 or lower gives the too-late
            // color, 45 gives the alert color, and 60 or more gives the OK color.
            int firstThreshold = Integer.parseInt(System.getProperty("driver_error", "30"));
            int secondThreshold = Integer.parseInt(System.getProperty("driver_warning", "60"));

            if(dayDifference <= firstThreshold) {
                background = MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT;
            } else if(dayDifference < secondThreshold) {
                background = MainFrameTransport.BG_COLOR_ALERTE_DEFAULT;
            } else {
                background = MainFrameTransport.BG_COLOR_OK_DEFAULT;
            }
        }
        
        if(background == null)
            return this;

        setBackground(background);
        
        // Instances made by initialize pass false, so they never set a border here.
        if(isBordered){
            if (isSelected) {
                if (selectedBorder == null) {
                    selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                              table.getSelectionBackground());
                }
                setBorder(selectedBorder);
            } else {
                if (unselectedBorder == null) {
                    unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                              table.getBackground());
                }
                setBorder(unselectedBorder);
            }
        }

        return this;
    }
}
