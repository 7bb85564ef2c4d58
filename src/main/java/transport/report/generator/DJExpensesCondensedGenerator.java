/*
 * Builds a DynamicJasper report layout from the report's column list, with one column per entry
 * and a grand-total row. Columns typed java.lang.Integer are not bound to a single field. Each one
 * reads two data-source fields, NAME_COUNT and NAME_AMOUNT, and prebuild registers report-wide SUM
 * variables NAME_COUNT_SUM and NAME_AMOUNT_SUM over them. The cell text comes from the expression
 * built by getExpensesDetail, and the footer text comes from the formatter built by
 * getTotalExpensesDetail, which reads those sums. Both show the count, the amount or both,
 * according to the SHOW_COUNT and SHOW_AMOUNT parameters.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DJValueFormatter;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DJExpensesCondensedGenerator extends DJGenerator {

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void prebuild() {
        // Without a report there is no column list to read, so buildReport is left as it was.
        if (this.report == null) {
            return;
        }
        try {

            DynamicReportBuilder drb = new DynamicReportBuilder();

            drb.setTopMargin(10);
            drb.setDetailHeight(15);

            drb.setMargins(30, 20, 30, 15);

            drb.setHeaderHeight(20);

            // The grand-total legend is the translation of the key "generics.total", drawn in the
            // footer style.
            drb.setGrandTotalLegend(LanguageTranslator.getString("generics.total"));
            drb.setGrandTotalLegendStyle(this.getFooterStyle());


            drb.setUseFullPageWidth(true);

            drb.setPrintColumnNames(true);

            // Spreadsheet output ("xls" in the OUT property) gets no page template, and every
            // other output uses the portrait template.
            if ((this.report != null) && (!"xls".equals(this.report.getProperties().get("OUT")))) {
                drb.setTemplateFile(DJGenerator.PORTRAIT_TEMPLATE, true, true, true, false);
            }

            Iterator it = this.report.getColumn().iterator();
            while (it.hasNext()) {
                CustomReportColumn column = (CustomReportColumn) it.next();

                // For a column named FEES this declares FEES_COUNT and FEES_AMOUNT, plus the sums
                // FEES_COUNT_SUM and FEES_AMOUNT_SUM that the footer formatter looks up under
                // exactly those names.
                if (column.getType().equals("java.lang.Integer")) {
                    drb.addField(column.getName() + "_COUNT", Integer.class.getName());
                    drb.addGlobalVariable(column.getName() + "_COUNT_SUM", column.getName() + "_COUNT", Integer.class.getName(), DJCalculation.SUM);

                    drb.addField(column.getName() + "_AMOUNT", Float.class.getName());
                    drb.addGlobalVariable(column.getName() + "_AMOUNT_SUM", column.getName() + "_AMOUNT", Float.class.getName(), DJCalculation.SUM);
                } else {
                    // Any other type is declared as a Float field under the column's own name,
                    // while the column property below uses the column's declared type.
                    drb.addField(column.getName(), Float.class.getName());
                }

                ColumnBuilder columnBuilder = ColumnBuilder.getNew();
                columnBuilder.setHeaderStyle(this.getHeaderStyle());
                columnBuilder.setStyle(this.getContentStyle());
                columnBuilder.setTitle(column.getVisibleName());
                if (column.getType().equals("java.lang.Integer")) {
                    // Integer columns show computed text instead of a bound field, so the cell's
                    // class is String.
                    columnBuilder.setCustomExpression(this.getExpensesDetail(column.getName()));
                } else {
                    columnBuilder.setColumnProperty(column.getName(), column.getType());
                }

                // A null or empty expression keeps the library's default pattern.
                if ((column.getExpression() != null) && (!column.getExpression().equals(""))) {
                    columnBuilder.setPattern(column.getExpression());
                }

                AbstractColumn col = columnBuilder.build();
                drb.addColumn(col);
                if (column.getType().equals("java.lang.Integer")) {
                    // The SUM footer is attached to the column, but the formatter ignores the
                    // summed value and rebuilds its text from the two global variables.
                    drb.addGlobalFooterVariable(col, DJCalculation.SUM, this.getFooterStyle(), this.getTotalExpensesDetail(column.getName()));
                }
            }

            buildReport = drb.build();

        } catch (Exception ex) {
            // Any failure while building is only printed, and buildReport then keeps whatever
            // value it had before.
            ex.printStackTrace();
        }
    }

    protected CustomExpression getExpensesDetail(final String fieldName) {
        return new CustomExpression() {

            @Override
            public Object evaluate(Map fields, Map variables, Map parameters) {
                // Only a parameter whose text parses to 1 turns its part on. A missing parameter
                // turns it off, and text that is not an integer throws NumberFormatException.
                boolean showAmount = parameters.get("SHOW_AMOUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_AMOUNT").toString()) == 1;
                boolean showCount = parameters.get("SHOW_COUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_COUNT").toString()) == 1;
                float amount = fields.get(fieldName + "_AMOUNT") == null ? 0 : (Float) fields.get(fieldName + "_AMOUNT");
                int count = fields.get(fieldName + "_COUNT") == null ? 0 : (Integer) fields.get(fieldName + "_COUNT");
                // A row with zero count and zero amount returns null instead of "0" text.
                if (count == 0 && amount == 0) {
                    return null;
                }
                String sCount = showCount ? String.valueOf(count) : "";
                // With count 3, amount 1234.5, both flags on and an English locale, the cell reads
                // "3(1,234.50)". With only the amount flag it reads "1,234.50", and with neither
                // flag it is an empty string.
                String sAmount = showAmount ? (showCount ? "(" + new DecimalFormat("#,###,###,##0.00").format(amount) + ")" : new DecimalFormat("#,###,###,##0.00").format(amount)) : "";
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
                // The rules match the cell expression, but the values come from the report-wide
                // sums declared in prebuild rather than from the current row.
                float amount = variables.get(fieldName + "_AMOUNT_SUM") == null ? 0 : (Float) variables.get(fieldName + "_AMOUNT_SUM");
                int count = variables.get(fieldName + "_COUNT_SUM") == null ? 0 : (Integer) variables.get(fieldName + "_COUNT_SUM");
                if (count == 0 && amount == 0) {
                    return null;
                }
                String sCount = showCount ? String.valueOf(count) : "";
                String sAmount = showAmount ? (showCount ? "(" + new DecimalFormat("#,###,###,##0.00").format(amount) + ")" : new DecimalFormat("#,###,###,##0.00").format(amount)) : "";
                return sCount + sAmount;
            }

            @Override
            public String getClassName() {
                return String.class.getName();
            }

        };
    }
}
