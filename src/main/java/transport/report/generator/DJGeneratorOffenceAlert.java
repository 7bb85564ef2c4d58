/*
 * Builds a DynamicJasper report whose rows are grouped by a MONTH property, with a bold footer per
 * group that reads "Total <month>" and carries a sum for the cost column and a count for the
 * designation column. Every column also gets a conditional font style driven by an Integer field
 * and the value and font lists given to setConditions, so that call has to come before prebuild.
 * prebuild reads the inherited report, fills the inherited content and header styles, and stores
 * the finished layout in buildReport.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DJGroupLabel;
import ar.com.fdvs.dj.domain.DJValueFormatter;
import ar.com.fdvs.dj.domain.StringExpression;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.builders.GroupBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.GroupLayout;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.LabelPosition;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.constants.VerticalAlign;
import ar.com.fdvs.dj.domain.entities.DJGroup;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.columns.PropertyColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Map;
import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Generator grouping infractions by month
 */
public class DJGeneratorOffenceAlert extends DJGenerator {
	/**
	 * Parallel lists of Integer values and fonts passed to fontStyle; these and field stay null
	 * until setConditions is called.
	 */
	private Vector<Integer> conditionalFieldValue = null;
	private Vector<Font> conditionalFontValue = null;
	private String field = null;

	/**
	 * Stores the inputs that prebuild reads later: field is registered as an Integer report field,
	 * and together with the two lists it builds each column's conditional font style.
	 */
	public void setConditions(Vector<Integer> conditionalFieldValue,
			Vector<Font> conditionalFontValue, String field) {
		this.conditionalFontValue = conditionalFontValue;
		this.conditionalFieldValue = conditionalFieldValue;
		this.field = field;
	}

	/**
	 * @see Generator#prebuild()
	 */
	public void prebuild() {
		// Without a report definition there are no columns to lay out, so buildReport is not
		// assigned.
		if (report == null)
			return;

		try {
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());
			detailed.setTemplateFile("report/templateOff.jrxml", true, true,
					true, false);
			
			// One centred, transparent Arial style is both the default and the current content
			// style; stretching with overflow lets long values grow the cell instead of being cut.
			Style style = new Style();
			style.setFont(Font.ARIAL_MEDIUM);
			style.setHorizontalAlign(HorizontalAlign.CENTER);
			style.setVerticalAlign(VerticalAlign.MIDDLE);
			style.setStretchWithOverflow(true);
			style.setTransparent(true);
			style.setBackgroundColor(null);
			setDefaultContentStyle(style);
			setContentStyle(style);
			
			// The header style is a copy, so adding the thin border here does not put borders on
			// content cells.
			Style hs = (Style) style.clone();
			hs.setBorder(Border.THIN());
			setHeaderStyle(hs);
			
			//calculate total by months.
			Style monthTotal = new Style();
			monthTotal.setFont(Font.ARIAL_MEDIUM_BOLD);
			monthTotal.setTextColor(Color.black);
			monthTotal.setHorizontalAlign(HorizontalAlign.CENTER);
			monthTotal.setVerticalAlign(VerticalAlign.MIDDLE);
			monthTotal.setTransparency(Transparency.TRANSPARENT);

			// month group builder.
			AbstractColumn monthColumn = ColumnBuilder.getNew()
					.setColumnProperty("MONTH", String.class.getName())
					.setTitle("MONTH").setWidth(100).setShowText(false)
					.setHeaderStyle(getContentStyle()).build();
			// The month column is added but shows no text; it exists so the group below has a
			// property column to break on.
			detailed.addColumn(monthColumn);
			GroupBuilder monthGroupBuilder = new GroupBuilder();
			// GroupLayout.EMPTY prints no group header, so the month appears only in the footer
			// label.
			monthGroupBuilder
					.setCriteriaColumn((PropertyColumn) monthColumn) // column to group by
					.setGroupLayout(GroupLayout.EMPTY);
			// The label uses the row's MONTH field and falls back to a MONTH report parameter when
			// that field is null; with MONTH "March" it reads "Total March".
			DJGroupLabel lbl = new DJGroupLabel(new StringExpression() {
				public Object evaluate(Map fields, Map variables, Map parameters) {
					return new StringBuilder().append("Total ").append(fields.get("MONTH")==null?parameters.get("MONTH"):fields.get("MONTH")).toString();
				}
			}, monthTotal, LabelPosition.LEFT);
					// position Left Right or Center.
			monthGroupBuilder.setFooterHeight(50, false); // height and pagebreak after?.
			monthGroupBuilder.setFooterLabel(lbl);

			// building columns.
			for (CustomReportColumn column : report.getColumn()) {
				ColumnBuilder cb = prebuildColumn(column, null, null);

				// Registers field as an Integer report field so the conditional font styles can
				// read it on each row; the same name is registered again on every pass of the
				// loop.
				detailed.addField(field, Integer.class.getName()); // create the condition field.

				cb.addConditionalStyles(fontStyle(getContentStyle(), field,
						conditionalFieldValue, conditionalFontValue));
				cb.setWidth(column.getWidth()); // width
				cb.setHeaderStyle(getHeaderStyle());

				// Date columns use their expression as the format pattern, except for xls output,
				// where no pattern is applied.
				if (column.getType().equals("java.util.Date")
						&& !"xls".equals(report.getProperties().get("OUT"))) {
					cb.setPattern(column.getExpression());
				}

				// builds this column.
				AbstractColumn col = cb.build();

				// if the column is named cost
				// we add a sum variable in the footer.
				if (column.getName().equals(LanguageTranslator.getString("generics.cost"))) {
					// The match is on the translated name, so it follows the active language's
					// text for generics.cost; the footer shows the month's sum as "cout : " plus
					// the value, e.g. "cout : 1250".
					monthGroupBuilder.addFooterVariable(col, DJCalculation.SUM,
							monthTotal, new DJValueFormatter() {
								public String getClassName() {
									return String.class.getName();
								}

								public Object evaluate(Object value, Map fields,
										Map variables, Map parameters) {
									return new StringBuilder("cout : ")
											.append(value).toString();
								}

							});
				}

				// if the column is named designation.
				if (column.getName().equals(LanguageTranslator.getString("generics.designation"))) {
					// The translated designation column gets a per-month row count instead, shown
					// as "nombre : " plus the count.
					monthGroupBuilder.addFooterVariable(col,
							DJCalculation.COUNT, monthTotal,
							new DJValueFormatter() {
								public String getClassName() {
									return String.class.getName();
								}

								public Object evaluate(Object value, Map fields,
										Map variables, Map parameters) {
									return new StringBuilder("nombre : ")
											.append(value).toString();
								}

							});
				}

				if (column.getType().equals("java.lang.Integer") &&
						!"time".equals(column.getExpression())) {
				}

				detailed.addColumn(col);
			}
			// The group is built only after the loop because its footer variables are added inside
			// the loop.
			DJGroup monthGroup = monthGroupBuilder.build();
			detailed.addGroup(monthGroup);
			buildReport = detailed.build();
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so this call does not assign buildReport.
			ex.printStackTrace();
		}
	}
}
//vim:et:sw=4:sts=4:ai
