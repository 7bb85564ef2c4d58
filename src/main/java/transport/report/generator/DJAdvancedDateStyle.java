package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Vector;

/**
 * generic export using dynamic jasper
 */
public class DJAdvancedDateStyle
extends DJGenerator
{
	/** conditionnal colors */
	private Vector<Color> conditionalColors = null;
	
	/**
	 * creates a new Adevanced colored style dynamic jasper generator
	 */
	public DJAdvancedDateStyle(Vector<Color> conditionalColors)
	{
		super();
		this.conditionalColors = conditionalColors;
	}
	
	/**
	 * surcharge pour ajouter la notion de totaux dans le pied de page
	 */
	@Override
	public void prebuild()
	{
		if (this.report == null) return;
		try 
		{
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());
				
			for (CustomReportColumn column : this.report.getColumn())
			{
				ColumnBuilder cb = prebuildColumn(column, null, null);
				
				// Date columns get colour styles driven by the two integer fields _WARN and
				// _ALERT. These are declared as report fields, so the data source must provide
				// them under exactly these names.
				if (column.getType().equals("java.util.Date"))
				{
					Vector<String> conditionalThresholds = new Vector<String>();
					
					// Four entries, with _ALWAYS at both ends, framing ALERT and WARN; order
					// matters to advancedColoredDateStyle.
					conditionalThresholds.add(column.getName() + "_ALWAYS");
					conditionalThresholds.add(column.getName() + "_ALERT");
					conditionalThresholds.add(column.getName() + "_WARN");
					conditionalThresholds.add(column.getName() + "_ALWAYS");
					cb.setPattern(column.getExpression());
					//on ajoute à la colonne le style qui va bien en cas de jour
					cb.addConditionalStyles(advancedColoredDateStyle(getContentStyle(),
						conditionalThresholds, this.conditionalColors));
					//et on ajoute au niveau des champs qui vont bien
					detailed.addField(column.getName() + "_WARN", Integer.class.getName());
					detailed.addField(column.getName() + "_ALERT", Integer.class.getName());
				}
				
				AbstractColumn col = cb.build();
				
				// Footer sums are added only for Integer columns and only when totals are enabled.
				// Columns whose expression is "time" are formatted as durations.
				if ((column.getType().equals("java.lang.Integer")) &&
					(this.withTotal) )
				{
					if ("time".equals(column.getExpression()))
						detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle(),
							getTimeFormatter());
					else
						detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle());
					
				}
				detailed.addColumn(col);
			}
				
			this.buildReport = detailed.build();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
