/*
 * Builds a report whose date cells are colored from an integer companion field, using the shared
 * setup from gloablPrebuild and prebuildColumn. Each column NAME also declares an Integer field
 * NAME_ID. For non-xls output, date columns get one conditional style per configured color, each
 * pairing a threshold with a copy of the content style tinted in that color. Integer columns get a
 * SUM footer when withTotal is set, shown through the time formatter when their expression is
 * "time".
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionalStyle;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;

import transport.report.generator.style.StyleByFieldValue;

/**
 * Applique un style conditionnels selon la date.
 *
 */
public class DJGeneratorColoredCellStyle extends DJGenerator {

    /**
     * coloredCellStyle pairs colors and thresholds by index, so entry x of each list forms one
     * coloring rule.
     */
    private Vector<Color> conditionalColors = null;
    private Vector<Integer> conditionalThresholds = null;

    public DJGeneratorColoredCellStyle(Vector<Color> conditionalColors, Vector<Integer> conditionalThresholds) {
        this.conditionalColors 		= conditionalColors;
				this.conditionalThresholds 	= conditionalThresholds;
    }

    @SuppressWarnings({	"unchecked", "deprecation" })
    @Override
    public void prebuild() {
        if (this.report == null) {
            return;
        }
        try {
            DynamicReportBuilder drb = gloablPrebuild(new DynamicReportBuilder());

            //les colonnes

            Iterator it = this.report.getColumn().iterator();
            while (it.hasNext()) {
                CustomReportColumn column = (CustomReportColumn) it.next();
                ColumnBuilder cb = this.prebuildColumn(column, null, null);


                // NAME_ID is declared for every column, whatever its type, although only date
                // columns read it for coloring.
                drb.addField(column.getName() + "_ID", Integer.class.getName());
                // Spreadsheet output gets no coloring, and no pattern is set for it here.
                if(!"xls".equals(this.report.getProperties().get("OUT"))){
                    if(column.getType().equals("java.util.Date")){
                        cb.addConditionalStyles(coloredCellStyle(getContentStyle(), column.getName() + "_ID", conditionalThresholds, conditionalColors));
                        // For colored date columns, the column expression is applied as the date
                        // pattern.
                        cb.setPattern(column.getExpression());
                    }
                }
                AbstractColumn col = cb.build();
                if (column.getType().equals("java.lang.Integer") && withTotal) {
                    // An Integer column whose expression is "time" has its footer sum shown
                    // through the time formatter. Other Integer columns show the plain sum.
                    if ("time".equals(column.getExpression())) {
                        drb.addGlobalFooterVariable(col, DJCalculation.SUM, this.getFooterStyle(), this.getTimeFormatter());
                    } else {
                        drb.addGlobalFooterVariable(col, DJCalculation.SUM, this.getFooterStyle());
                    }
                }

                drb.addColumn(col);

            }

            buildReport = drb.build();

        } catch (Exception ex) {
            // Any failure while building is only printed, and buildReport keeps its previous
            // value.
            ex.printStackTrace();
        }
    }
    
    protected ArrayList<ConditionalStyle> coloredCellStyle(Style baseStyle, String fieldName, Vector<Integer> thresholds, Vector<Color> colors){
			// A count mismatch is only logged. The loop follows the colors, so extra thresholds
			// are ignored, and fewer thresholds than colors makes Vector.get throw
			// ArrayIndexOutOfBoundsException.
			if(thresholds.size() != colors.size()){
				TimsLogger.warn("#DJGenerator.coloredCellStyle# Warning incorrect numbers of thresholds and colors");
			}
			ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
			try {
				for (int x=0; x< colors.size();x++){
					Color color 			= colors.get(x);
					// Each rule clones the base style, so setting one background changes neither
					// the other rules nor the shared content style.
					Style style 			= (Style) baseStyle.clone();
					style.setBackgroundColor(color);
					// Unboxing a null threshold throws NullPointerException.
					int threshold			= (int)thresholds.get(x);
					ConditionalStyle conditional 	= new ConditionalStyle(new StyleByFieldValue(fieldName, threshold), style);
					TimsLogger.debug("#DJGenerator.coloredLineIdStyle# add style : color =>" + 
							color.getRed() + "," + 
							color.getGreen() + "," + 
							color.getBlue() +
							" for ID = " + threshold
					);
					styles.add(conditional);
				}
				return styles;
			} catch (CloneNotSupportedException ex) {
				// If a clone fails, the styles built so far are returned, and that list may be
				// empty.
				TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
			}
      return styles;
    }            
}
