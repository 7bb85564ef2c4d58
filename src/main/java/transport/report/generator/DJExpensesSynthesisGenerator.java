/*
 * Builds a DynamicJasper layout with one column per report column and a grand-total row, using the
 * portrait template except for xls output. A java.lang.Integer column reads two data-source
 * fields, NAME_COUNT and NAME_AMOUNT, which are summed into the report-wide variables
 * NAME_COUNT_SUM and NAME_AMOUNT_SUM. getExpensesDetail turns a row's pair into cell text, and
 * getTotalExpensesDetail turns the sums into footer text. Each shows the count, the amount or
 * both, according to the SHOW_COUNT and SHOW_AMOUNT parameters. Cell amounts use a pattern without
 * grouping, and totals use a separate pattern.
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
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DJExpensesSynthesisGenerator extends DJGenerator {

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void prebuild() {
        // Without a report there is no column list, so nothing is built and buildReport is left as
        // it was.
        if (this.report == null) {
            return;
        }
        try {

            DynamicReportBuilder drb = new DynamicReportBuilder();

            drb.setTopMargin(10);
            drb.setDetailHeight(15);

            drb.setMargins(30, 20, 30, 15);

            drb.setHeaderHeight(20);

            // The legend is the translation of "generics.total", in the same footer style as the
            // totals.
            drb.setGrandTotalLegend(LanguageTranslator.getString("generics.total"));
            drb.setGrandTotalLegendStyle(this.getFooterStyle());


            drb.setUseFullPageWidth(true);

            drb.setPrintColumnNames(true);

            // Output marked "xls" in the OUT property gets no page template.
            if ((this.report != null) && !"xls".equals(this.report.getProperties().get("OUT"))) {
                drb.setTemplateFile(DJGenerator.PORTRAIT_TEMPLATE, true, true, true, false);
            }

            Iterator it = this.report.getColumn().iterator();
            while (it.hasNext()) {
                CustomReportColumn column = (CustomReportColumn) it.next();

                // For a column named FUEL this declares FUEL_COUNT and FUEL_AMOUNT and their sums
                // FUEL_COUNT_SUM and FUEL_AMOUNT_SUM. The footer formatter finds these values only
                // by those names.
                if (column.getType().equals("java.lang.Integer")) {
                    drb.addField(column.getName() + "_COUNT", Integer.class.getName());
                    drb.addGlobalVariable(column.getName() + "_COUNT_SUM", column.getName() + "_COUNT", Integer.class.getName(), DJCalculation.SUM);

                    drb.addField(column.getName() + "_AMOUNT", Float.class.getName());
                    drb.addGlobalVariable(column.getName() + "_AMOUNT_SUM", column.getName() + "_AMOUNT", Float.class.getName(), DJCalculation.SUM);
                } else {
                    // Other types get a Float field named like the column, bound below through the
                    // column's declared type.
                    drb.addField(column.getName(), Float.class.getName());
                }

                ColumnBuilder columnBuilder = ColumnBuilder.getNew();
                columnBuilder.setHeaderStyle(this.getHeaderStyle());
                columnBuilder.setStyle(this.getContentStyle());
                columnBuilder.setTitle(column.getVisibleName());
                if (column.getType().equals("java.lang.Integer")) {
                    // Integer columns show computed String text rather than a bound field value.
                    columnBuilder.setCustomExpression(this.getExpensesDetail(column.getName()));
                } else {
                    columnBuilder.setColumnProperty(column.getName(), column.getType());
                }

                // A pattern is set only when the column's expression is non-empty.
                if ((column.getExpression() != null) && !column.getExpression().equals("")) {
                    columnBuilder.setPattern(column.getExpression());
                }

                AbstractColumn col = columnBuilder.build();
                drb.addColumn(col);
                if (column.getType().equals("java.lang.Integer")) {
                    // The formatter ignores the summed value it receives and reads the two global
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

    protected CustomExpression getExpensesDetail(final String fieldName) {
        return new CustomExpression() {

            @Override
            public Object evaluate(Map fields, Map variables, Map parameters) {
                // A part is enabled only when its parameter parses to 1. A missing parameter
                // disables it, and non-integer text throws NumberFormatException.
                boolean showAmount = parameters.get("SHOW_AMOUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_AMOUNT").toString()) == 1;
                boolean showCount = parameters.get("SHOW_COUNT") == null ? false : Integer.valueOf(parameters.get("SHOW_COUNT").toString()) == 1;
                float amount = fields.get(fieldName + "_AMOUNT") == null ? 0 : (Float) fields.get(fieldName + "_AMOUNT");
                int count = fields.get(fieldName + "_COUNT") == null ? 0 : (Integer) fields.get(fieldName + "_COUNT");
                // Zero count and zero amount give null instead of a "0" cell.
                if (count == 0 && amount == 0) {
                    return null;
                }
                String sCount = showCount ? String.valueOf(count) : "";
                // "####.##" has no grouping and at most two decimals, and it drops trailing zeros.
                // In an English locale, 1234.5 gives "1234.5" and 12.0 gives "12", so count 3 with
                // amount 1234.5 and both flags reads "3(1234.5)".
                NumberFormat format = new DecimalFormat("####.##");
                String sAmount = showAmount ? (showCount ? "(" + format.format(amount) + ")" : format.format(amount)) : "";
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
                // The values come from the report-wide sums rather than from the current row.
                float amount = variables.get(fieldName + "_AMOUNT_SUM") == null ? 0 : (Float) variables.get(fieldName + "_AMOUNT_SUM");
                int count = variables.get(fieldName + "_COUNT_SUM") == null ? 0 : (Integer) variables.get(fieldName + "_COUNT_SUM");
                if (count == 0 && amount == 0) {
                    return null;
                }
                String sCount = showCount ? String.valueOf(count) : "";
                // Totals are formatted with their own pattern, distinct from the one used in
                // cells.
                NumberFormat format = new DecimalFormat("# ### ### ###.##");
                String sAmount = showAmount ? (showCount ? "(" + format.format(amount) + ")" : format.format(amount)) : "";
                return sCount + sAmount;
            }

            @Override
            public String getClassName() {
                return String.class.getName();
            }

        };
    }
}
