/*
 * Builds the detailed expenses report on top of the shared setup from gloablPrebuild and the
 * column factory prebuildColumn. Each column typed java.lang.Integer gets NAME_COUNT and
 * NAME_AMOUNT fields with report-wide SUM variables. It also gets a cell expression that joins
 * count and amount under the SHOW_COUNT and SHOW_AMOUNT parameters, and a footer formatter that
 * does the same with the sums. Wide reports that show both parts switch to a landscape template
 * before any column is added.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DJValueFormatter;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import transpo.system.TimsLogger;

public class DJExpensesGenerator extends DJGenerator {

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void prebuild() {
        if (this.report == null) {
            return;
        }
        try {

            DynamicReportBuilder drb = gloablPrebuild(new DynamicReportBuilder());

            //les colonnes
            if ((report.getColumn().size() >= 8)
                    && "1".equals(report.getProperties().get("SHOW_COUNT"))
                    && "1".equals(report.getProperties().get("SHOW_AMOUNT"))
                    && !"xls".equals(report.getProperties().get("OUT"))) {
                // This applies with eight or more columns, SHOW_COUNT and SHOW_AMOUNT properties
                // both set to "1", and output other than xls. The TEMPLATE property is also
                // written back into the report's own properties, and the detail row shrinks to 14.
                report.getProperties().put("TEMPLATE", LANDSCAPE_TEMPLATE);
                drb.setDetailHeight(14);
                drb.setTemplateFile(LANDSCAPE_TEMPLATE, true, true, true, false);
            }
            Iterator it = this.report.getColumn().iterator();
            while (it.hasNext()) {
                CustomReportColumn column = (CustomReportColumn) it.next();
                if (column.getType().equals("java.lang.Integer")) {
                    drb.addField(column.getName() + "_COUNT", Integer.class.getName());
                    // The sum names must match the ones getTotalExpensesDetail reads,
                    // NAME_COUNT_SUM and NAME_AMOUNT_SUM.
                    drb.addGlobalVariable(column.getName() + "_COUNT_SUM", column.getName() + "_COUNT", Integer.class.getName(), DJCalculation.SUM);

                    drb.addField(column.getName() + "_AMOUNT", Float.class.getName());
                    drb.addGlobalVariable(column.getName() + "_AMOUNT_SUM", column.getName() + "_AMOUNT", Float.class.getName(), DJCalculation.SUM);
                }
                // Columns of other types get no custom expression, so prebuildColumn receives null
                // for it.
                CustomExpression ce = null;
                if (column.getType().equals("java.lang.Integer")) {
                    // The column's expression becomes the number pattern for the amount inside the
                    // cell text.
                    ce = this.getExpensesDetail(column.getName(), column.getExpression());
                }

                AbstractColumn col = this.prebuildColumn(column, ce, null).build();

                drb.addColumn(col);

                if (column.getType().equals("java.lang.Integer")) {
                    // The formatter ignores the summed value passed to it and reads the two global
                    // sums instead.
                    drb.addGlobalFooterVariable(col, DJCalculation.SUM, this.getFooterStyle(), this.getTotalExpensesDetail(column.getName()));
                }
            }

            buildReport = drb.build();

        } catch (Exception ex) {
            // Any failure while building is only printed, and buildReport keeps its previous
            // value.
            ex.printStackTrace();
        }
    }

    protected CustomExpression getExpensesDetail(final String fieldName, final String columnPattern) {
        return new CustomExpression() {

            @Override
            public Object evaluate(Map fields, Map variables, Map parameters) {
                // A null or empty column expression falls back to the built-in pattern.
                String pattern = columnPattern != null && !columnPattern.equals("") ? columnPattern : "# ##0.000";

                // Only a value parsing to 1 enables a part. A missing parameter disables it, and
                // non-integer text throws NumberFormatException.
                boolean showAmount = parameters.get("SHOW_AMOUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_AMOUNT").toString()) == 1;
                boolean showCount = parameters.get("SHOW_COUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_COUNT").toString()) == 1;
                float amount = fields.get(fieldName + "_AMOUNT") == null ? 0 : (Float) fields.get(fieldName + "_AMOUNT");
                int count = fields.get(fieldName + "_COUNT") == null ? 0 : (Integer) fields.get(fieldName + "_COUNT");
                // Zero count and zero amount give null rather than a "0" cell.
                if (count == 0 && amount == 0) {
                    return null;
                }
                String sCount = showCount ? String.valueOf(count) : "";
                // The bracketed amount is preceded by a space here, so count 3 gives "3 ("
                // followed by the formatted amount and ")".
                String sAmount = showAmount ? (showCount ? " (" + new DecimalFormat(pattern).format(amount) + ")" : new DecimalFormat(pattern).format(amount)) : "";
                // Logs each evaluated cell at debug level, once per row and column.
                TimsLogger.debug("#getExpensesDetail.evaluate# returns " + sCount + sAmount);
                return sCount + sAmount;
            }

            @Override
            public String getClassName() {
                return String.class.getName();
            }
        };
    }

    protected DJValueFormatter getTotalExpensesDetail(final String fieldName) {
        return new DJValueFormatter() {

            @Override
            public Object evaluate(Object value, Map fields, Map variables, Map parameters) {
                boolean showAmount = parameters.get("SHOW_AMOUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_AMOUNT").toString()) == 1;
                boolean showCount = parameters.get("SHOW_COUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_COUNT").toString()) == 1;
                // Totals use the fixed two-decimal pattern below, whatever pattern the column
                // declares. With count 12, amount 1234.5 and an English locale, both flags give
                // "12 (1,234.50)".
                float amount = variables.get(fieldName + "_AMOUNT_SUM") == null ? 0 : (Float) variables.get(fieldName + "_AMOUNT_SUM");
                int count = variables.get(fieldName + "_COUNT_SUM") == null ? 0 : (Integer) variables.get(fieldName + "_COUNT_SUM");
                if (count == 0 && amount == 0) {
                    return null;
                }
                String sCount = showCount ? String.valueOf(count) : "";
                String sAmount = showAmount ? (showCount ? " (" + new DecimalFormat("#,###,###,##0.00").format(amount) + ")" : new DecimalFormat("#,###,###,##0.00").format(amount)) : "";
                return sCount + sAmount;
            }

            @Override
            public String getClassName() {
                return String.class.getName();
            }

        };
    }
}
