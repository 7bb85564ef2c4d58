/*
 * Builds a report grouped by the translated driver column, with a zero-height page header, where
 * Integer columns are summed both in each driver's group footer and in the report's grand footer.
 * Columns are assembled directly with ColumnBuilder instead of the shared prebuildColumn, so
 * width, pattern, truncation and style are all set here.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.builders.GroupBuilder;
import ar.com.fdvs.dj.domain.constants.GroupLayout;
import ar.com.fdvs.dj.domain.entities.DJGroup;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.columns.PropertyColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DJOffenceSynthesisGenerator extends DJGenerator {

    /**
     * @see Generator#prebuild()
     */
    public void prebuild() {
        if(report == null)
            return;
        try  {
            DynamicReportBuilder detailed =
                gloablPrebuild(new DynamicReportBuilder());
            // The page header band takes no space; the group layout below prints column headers
            // with each driver group instead.
            detailed.setHeaderHeight(0);
            
            // creating the driver group
            GroupBuilder driverGB = new GroupBuilder();
            
            // Shrinks the font object held by the header style by two points, so headers print
            // smaller than the inherited size.
            getHeaderStyle().getFont().setFontSize(
                getHeaderStyle().getFont().getFontSize() - 2);
            
            // Adding columns
            for (CustomReportColumn column : report.getColumn()) {
                ColumnBuilder columnBuilder = ColumnBuilder.getNew();
                // basic column informations
                columnBuilder.setColumnProperty(
                    column.getName(), column.getType());
                columnBuilder.setHeaderStyle(getHeaderStyle());
                
                // Text that does not fit is cut and ends with "...".
                columnBuilder.setTruncateSuffix("...");
                columnBuilder.setTitle(column.getVisibleName());
                // Date columns default to width 40; a nonzero width on the column overrides this.
                if(column.getType().equals("java.util.Date")) {
                    columnBuilder.setWidth(40);
                }
                
                if(column.getWidth() != 0)
                    columnBuilder.setWidth(column.getWidth());
                // Any non-empty expression becomes the format pattern; columns whose expression is
                // "time" are then handled below.
                if(column.getExpression() != null &&
                !column.getExpression().equals(""))
                    columnBuilder.setPattern(column.getExpression());
                
                // handle the case of time
                if(column.getType().equals("java.lang.Integer") &&
                "time".equals(column.getExpression())) {
                    // Duration columns display through getTimeExpression while their sums are
                    // computed from getTimeSumExpression, so the shown text and the totals come
                    // from separate expressions.
                    columnBuilder.setColumnProperty(column.getName(),
                        "java.lang.Integer");
                    columnBuilder.setCustomExpression(
                        getTimeExpression(column.getName()));
                    columnBuilder.setCustomExpressionForCalculation(
                        getTimeSumExpression(column.getName()));
                }
                
                // The driver column prints a name only once for consecutive equal values and keeps
                // the builder's default style; every other column takes the content style.
                if (column.getName().equals(LanguageTranslator.getString("generics.driver"))) {
                    columnBuilder.setPrintRepeatedValues(false);
                }
                else {
                    columnBuilder.setStyle(getContentStyle());
                }
                
                AbstractColumn col = columnBuilder.build();
                
                detailed.addColumn(col);
                
                // The driver column becomes the group criterion; groups break on changes of value,
                // so rows need to arrive ordered by driver for each driver to form a single group.
                if (column.getName().equals(LanguageTranslator.getString("generics.driver"))) {
                    driverGB
                        .setCriteriaColumn((PropertyColumn) col)
                        .setGroupLayout(
                        GroupLayout.VALUE_IN_HEADER_WITH_HEADERS);
                }
                
                if (column.getType().equals("java.lang.Integer")) {
                    TimsLogger.debug(
                        "on ajoute la somme pour la colonne "
                        + column.getVisibleName());
                    // Each Integer column is summed per driver group here and, separately, over
                    // the whole report just below.
                    driverGB.addFooterVariable(
                        col, DJCalculation.SUM, getFooterStyle());
                }
                if(column.getType().equals("java.lang.Integer")) {
                    detailed.addGlobalFooterVariable(
                        col, DJCalculation.SUM, getFooterStyle());
                }
            }
            
            // Add the driver group to the report
            DJGroup driverG = driverGB.build();
            // The group is added only after the loop, once its criterion and footer variables are
            // set.
            detailed.addGroup(driverG);
            
            buildReport = detailed.build();
        }
        catch(Exception ex) {
            // Failures are printed and swallowed, so this call does not assign buildReport.
            ex.printStackTrace();
        }
    }
}
//vim:et:sw=4:sts=4:ai
