/*
 * Builds a report layout with a stacked bar chart on top of the base generator's shared setup. The
 * column at position 1 becomes both the chart category and the group criterion, and every other
 * column becomes a chart series summed within each group. The finished layout is stored in
 * buildReport only at the very end, so any failure is printed and leaves buildReport as it was.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DynamicJasperDesign;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.builders.GroupBuilder;
import ar.com.fdvs.dj.domain.chart.builder.DJBarChartBuilder;
import ar.com.fdvs.dj.domain.chart.builder.DJStackedBarChartBuilder;
import ar.com.fdvs.dj.domain.constants.GroupLayout;
import ar.com.fdvs.dj.domain.entities.DJGroup;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.columns.PropertyColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.HashMap;

import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignVariable;

/**
 * génération de rapport avec un graphique en barres empilées
 * exemple sur les accidents...
*/
public class DJAccidentGraphicGenerator
extends DJGenerator
{
	/**
	 * surcharge de la méthode de génération des colonnes pour ajouter
	 * un graphique groupé sur la première colonne
	 */
	@Override
	public void prebuild()
	{
		// Without a report there are no columns to read, so nothing is built.
		if (this.report == null) return;
		try 
		{
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());

			//le graphique
			DJBarChartBuilder djChart = new DJStackedBarChartBuilder()
				.setHeight(250)
				.setCentered(true)
				.setBackColor(Color.LIGHT_GRAY)
				.setLineColor(Color.DARK_GRAY)
				.setPadding(5)
				.setShowTickMarks(true)
				.setShowTickLabels(true)
				.setShowLabels(false);
				
			GroupBuilder chartGroup = new GroupBuilder();
			HashMap vars = new HashMap();
				
			for (CustomReportColumn column : this.report.getColumn())
			{
				ColumnBuilder cb = prebuildColumn(column, null, null);

				// A null OUT property also gets the pattern; only exactly "xls" skips it.
				if (!"xls".equals(this.report.getProperties().get("OUT")))
				{
					cb.setPattern(column.getExpression());
				}
				// Cell text is hidden, so the values show up only through the chart and group
				// variables.
				cb.setShowText(false);
				AbstractColumn col = cb.build();
				detailed.addColumn(col);
				
				// With columns at positions 1, 2 and 3, column 1 becomes the category and columns
				// 2 and 3 become two series, each with a SUM group variable named after its title.
				if (column.getPosition() != 1)
				{
					//le graphique
					djChart.addSerie(col, col.getTitle());
					//le group de graphique
					chartGroup.addVariable(col.getTitle() + "_GROUP", col,
						DJCalculation.SUM);
					vars.put(col, new JRDesignVariable());

				}
				else
				{
					// The cast assumes the built column is a PropertyColumn; if it is not, the
					// exception is caught below and buildReport stays unset.
					djChart.setCategory((PropertyColumn)col);
					chartGroup.setCriteriaColumn((PropertyColumn)col)
						.addVariable(col.getTitle() + "_GROUP", col,
							DJCalculation.FIRST)
						.setGroupLayout(GroupLayout.DEFAULT);
				}
			}
			DJGroup group = chartGroup.build();
			detailed.addGroup(group);
			
			JRDesignGroup dgroup = new JRDesignGroup();
			
			detailed.addChart(djChart.build());
				
			djChart.build().transform(new DynamicJasperDesign(), "", dgroup, dgroup, vars, 0);
			
			this.buildReport = detailed.build();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
