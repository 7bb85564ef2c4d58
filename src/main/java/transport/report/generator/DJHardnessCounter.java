/*
 * Builds a counter report where each Integer column shows a formatted duration, optionally
 * followed by an absence text, with cells coloured by thresholds and a formatted grand total in
 * the footer. For every Integer column prebuild registers three names that the two expression
 * factories read back later: the column's own Integer field, a <name>_SUM global sum and a
 * <name>_ABS String field. Both the cell and total texts come from a TimeConverter chosen by the
 * RESOLUTION report parameter.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DJValueFormatter;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/** Create a hardness counter report */
public class DJHardnessCounter extends DJGenerator {

    /**
     * The constructor appends three colours and four thresholds in matching order, so the last
     * threshold has no colour of its own; both lists go to coloredTimeStyle.
     */
    private Vector<Color> conditionalColors = new Vector<Color>();
    private Vector<Integer> conditionalThresholds = new Vector<Integer>();
    
    public DJHardnessCounter() {
        super();
        conditionalColors.add(new Color(10079487));
        conditionalThresholds.add(1);
        conditionalColors.add(new Color(6736998));
        conditionalThresholds.add(80);
        conditionalColors.add(new Color(13382451));
        conditionalThresholds.add(120);
        conditionalThresholds.add(120000);
    }
    
    /**
     * @see Generator#prebuild()
     */
    public void prebuild() {
        if(report == null)
            return;
        
        try  {
            DynamicReportBuilder detailed =
                gloablPrebuild(new DynamicReportBuilder());
            detailed.setDetailHeight(23);
            
            for (CustomReportColumn column : report.getColumn()) {
                // Fields and variables creation.
                // For each column of type Integer, we add 3 elements :
                // a field whose name is the one of the current column
                // a variable named "colname"_SUM that contains the total
                // a field named "colname"_ABS that contains the
                // "abscence declared" string
                if (column.getType().equals("java.lang.Integer")) {
                    TimsLogger.debug(
                    "Creating summ and abs for " + column.getName());
                    detailed.addField(column.getName(),
                        Integer.class.getName());
                    // The <name>_SUM variable is what getTotalContent reads back, so it must be
                    // registered before the footer variable that uses that formatter.
                    detailed.addGlobalVariable(
                        column.getName() + "_SUM",
                        column.getName(),
                        Integer.class.getName(), DJCalculation.SUM);
                    detailed.addField(
                        column.getName() + "_ABS",
                        String.class.getName());
                }
                
                CustomExpression ce = null;
                if (column.getType().equals("java.lang.Integer")) {
                    // Only Integer columns get the duration-plus-absence expression; other columns
                    // keep whatever prebuildColumn builds without one.
                    ce = getColumnContent(column.getName());
                }
                
                ColumnBuilder cb = prebuildColumn(column, ce, null);
                
                // The translated total column is left uncoloured, as is every column for xls
                // output.
                if (column.getType().equals("java.lang.Integer") &&
                !"xls".equals(report.getProperties().get("OUT")) &&
                !column.getName().equals(LanguageTranslator.getString("generics.total"))) {
                    cb.addConditionalStyles(coloredTimeStyle(
                        getContentStyle(),conditionalThresholds,conditionalColors));
                }
                
                AbstractColumn col = cb.build();
                if (column.getType().equals("java.lang.Integer")) {
                    // The footer total goes through getTotalContent, so a zero sum leaves the cell
                    // blank.
                    detailed.addGlobalFooterVariable(
                        col, DJCalculation.SUM, getFooterStyle(),
                        getTotalContent(column.getName()));
                }
                detailed.addColumn(col);
            }
            
            buildReport = detailed.build();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * return the custom expression matching a column
     * based on the column name
     * @param fieldName name of the column
     * @return custom expression
     */
    protected CustomExpression getColumnContent(final String fieldName) {
        return new CustomExpression() {
            // A missing RESOLUTION parameter selects resolution 0; a present one is parsed from
            // its string form, so a non-numeric value throws NumberFormatException.
            public Object evaluate(
                Map fields, Map variables, Map parameters) {
                // the resolution to use
                int resolution = parameters.get("RESOLUTION") == null ? 0
                    : Integer.valueOf(
                    parameters.get("RESOLUTION").toString());
                
                TimeConverter convert =
                    TimeConverterFactory.getTimeConverter(resolution);
                
                // A null count is treated as 0; a non-null value is cast to Integer, matching the
                // field type registered in prebuild.
                int count = fields.get(fieldName) == null ? 0
                    : ((Integer) fields.get(fieldName)).intValue();
                
                String abs = (String) fields.get(fieldName + "_ABS");
                // With neither a time nor an absence text the cell is empty.
                if(count == 0 && abs == null) {
                    return null;
                }
                
                // A zero time is dropped instead of being formatted: with count 0 and abs "X" the
                // cell is just "X", while with count 90 and abs "X" it is the formatted 90, a line
                // break, then "X".
                String sCount = count != 0 ? convert.format(count) : null;
                String toReturn = abs == null ? sCount :
                    (sCount == null ? abs : sCount + "\n" + abs);
                return toReturn;
            }
            public String getClassName() {
                return String.class.getName();
            }
        };
    }
    
    /**
     * return the formatter displaying the total of a column,
     * formatted with the resolution's time converter.
     * @param fieldName name of the column
     * @return formatter returning the formatted sum, or null when it is 0
     */
    protected DJValueFormatter getTotalContent(final String fieldName) {
        // Ignores the value argument and reads <name>_SUM from the report variables, so it depends
        // on prebuild having registered that variable; the resolution is chosen the same way as in
        // getColumnContent.
        return new DJValueFormatter() {
            public Object evaluate(Object value, Map fields,
            Map variables, Map parameters) {
                // the resolution to use
                int resolution = parameters.get("RESOLUTION") == null ? 0
                    : Integer.valueOf(
                    parameters.get("RESOLUTION").toString());
                TimeConverter convert =
                    TimeConverterFactory.getTimeConverter(resolution);
                int count = variables.get(fieldName + "_SUM") == null ? 0
                    : ((Integer) variables.get(fieldName + "_SUM")).intValue();
                // A zero or missing sum returns null, which leaves the footer cell blank.
                return count != 0 ? convert.format(count) : null;
            }
            public String getClassName() {
                return String.class.getName();
            }
        };
    }
}
//vim:et:sw=4:sts=4:ai
