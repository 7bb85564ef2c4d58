/*
 * Builds a flat report in which every column, not only dates, takes conditional styles from
 * coloredLineIdStyle based on the row's translated id field, using the threshold and colour lists
 * given to the constructor. Integer columns may also get sums in the report footer, as in the
 * other flat generators.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Generator with columns coloured depending on the line id.
 * This allows to have different column styles based
 * on the content of a column : the line id here
 */
public class DJGeneratorWithLineIdStyle extends DJGenerator {
    // Conditions for adding colors
    private Vector<Color> conditionalColors = null;
    /**
     * Both lists are passed unchanged to coloredLineIdStyle; their sizes are not checked here.
     */
    private Vector<Integer> conditionalThresholds = null;
    public DJGeneratorWithLineIdStyle(Vector<Color> conditionalColors, Vector<Integer> conditionalThresholds) {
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
                // Declares the translated id as an Integer field so the line-id style can read it
                // on each row even when it is not a shown column; the declaration repeats on every
                // pass of the loop.
                detailed.addField(LanguageTranslator.getString("generics.id"), Integer.class.getName());
                // Colouring is applied to all columns except for xls output.
                if (!"xls".equals(report.getProperties().get("OUT"))) {
                    cb.addConditionalStyles(
				    coloredLineIdStyle(getContentStyle(),
						    conditionalThresholds,
						    conditionalColors));
                }
                // Only date columns get their expression as a format pattern, and only outside xls
                // output.
                if (column.getType().equals("java.util.Date")
                && !"xls".equals(report.getProperties().get("OUT"))) {
                    cb.setPattern(column.getExpression());
                }
                AbstractColumn col = cb.build();
                // With the inherited withTotal flag, Integer columns are summed in the report
                // footer; "time" columns format that sum through getTimeFormatter.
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
