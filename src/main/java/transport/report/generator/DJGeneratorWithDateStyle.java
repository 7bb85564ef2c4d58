/*
 * Builds a flat report in which date cells get conditional styles from coloredDateStyle, using the
 * threshold and colour lists given to the constructor, and Integer columns can get a grand total
 * in the report footer.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Vector;

/**
 * Generator with dates coloured depending on the difference
 * between the date and the current day
 */
public class DJGeneratorWithDateStyle extends DJGenerator {
    // Conditions for adding colors
    private Vector<Color> conditionalColors = null;
    /**
     * Both lists are handed unchanged to coloredDateStyle; nothing here checks their sizes or
     * contents.
     */
    private Vector<Integer> conditionalThresholds = null;
    public DJGeneratorWithDateStyle(Vector<Color> conditionalColors, Vector<Integer> conditionalThresholds) {
        super();
        this.conditionalColors = conditionalColors;
        this.conditionalThresholds = conditionalThresholds;
    }
    /**
     * @see Generator#prebuild()
     */
    public void prebuild() {
        // Without a report definition nothing is built and buildReport is not assigned.
        if(report == null)
            return;
        try  {
            DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());
            for (CustomReportColumn column : report.getColumn()) {
                ColumnBuilder cb = prebuildColumn(column, null, null);
                // For xls output both the pattern and the date colouring are skipped, so
                // spreadsheet cells hold plain dates with no colour.
                if (column.getType().equals("java.util.Date")
                && !"xls".equals(report.getProperties().get("OUT"))) {
                    cb.setPattern(column.getExpression());
                    cb.addConditionalStyles(
				    coloredDateStyle(getContentStyle(),
						    conditionalThresholds,
						    conditionalColors));
                }
                AbstractColumn col = cb.build();
                // withTotal is inherited; when it is set, each Integer column gets a footer SUM,
                // and an expression of "time" marks a duration column whose sum is shown through
                // getTimeFormatter.
                if(column.getType().equals("java.lang.Integer") &&
                withTotal) {
                    if("time".equals(column.getExpression())) {
                        detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle(), getTimeFormatter());
                    }
                    else {
                        detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle());
                    }
                }
                detailed.addColumn(col);
            }
            buildReport = detailed.build();
        }
        catch(Exception ex) {
            // Failures are printed and swallowed, so this call does not assign buildReport.
            ex.printStackTrace();
        }
    }
}
//vim:et:sw=4:sts=4:ai
