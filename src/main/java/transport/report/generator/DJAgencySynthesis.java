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

/**
 * génération de synthèse d'activité par agence sur une période donnée
*/
public class DJAgencySynthesis
extends DJGenerator
{
	/** les couleurs */
	private Vector<Color> conditionalColors = null;
	/** seuils d'alerte */
	private Vector<Integer> conditionalThresholds = null;

    
	/**
	 * initialise les couleurs et seuils par défaut
	 */
	public DJAgencySynthesis()
	{
		super();
		this.conditionalColors = new Vector<Color>();
		this.conditionalThresholds = new Vector<Integer>();
		// Four thresholds for three colours: each colour applies between consecutive thresholds,
		// 1–360, 360–720 and 720–120000.
		this.conditionalColors.add(new Color(0x99CCFF));
		this.conditionalThresholds.add(1);
		
		this.conditionalColors.add(new Color(0x66CC66));
		this.conditionalThresholds.add(360);
		this.conditionalColors.add(new Color(0xCC3333));
		this.conditionalThresholds.add(720);
		this.conditionalThresholds.add(120000);
	}
	
	/**
	 * surcharge de la méthode de génération des colonnes pour prendre ne compte
	 * la notion de style couleur de la police avec seuils et couleurs
	 */
	@Override
	public void prebuild()
	{
		if (this.report == null) return;
		try 
		{
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());
			
			
			detailed.setDetailHeight(23); //on met la même hauteur de ligne par défaut que dans l'appli
			
			int dayCount = 0;
			for (CustomReportColumn column : this.report.getColumn())
			{
				if (column.getType().equals("java.lang.Integer"))
				{
					TimsLogger.debug("Creating summ and abs for " + column.getName());
					// Each Integer column's own field is the source for the _SUM global variable,
					// and the column also needs a string _ABS field with absence text.
					detailed.addField(column.getName(), Integer.class.getName());
					detailed.addGlobalVariable(column.getName() + "_SUM",
						column.getName(), Integer.class.getName(), DJCalculation.SUM);
					detailed.addField(column.getName() + "_ABS", String.class.getName());
				}
				
				CustomExpression ce = null;
				if (column.getType().equals("java.lang.Integer"))
					ce = getColumnContent(column.getName());
				ColumnBuilder cb = prebuildColumn(column, ce, null);
				
				//si c'est une autre opération que xls, on colore
				if (column.getType().equals("java.lang.Integer") && 
					!"xls".equals(this.report.getProperties().get("OUT")))
				{
					if (column.getName().equals(LanguageTranslator.getString("generics.total")))
					{
						// The total column covers every day column; the count assumes exactly two
						// non-day columns. With 7 days, the thresholds scale to 2520 and 5040.
						dayCount = this.report.getColumn().size() - 2;
						Vector<Integer> totalThresholds = new Vector<Integer>();
						totalThresholds.add(1);
						totalThresholds.add(360 * dayCount);
						totalThresholds.add(720 * dayCount);
						totalThresholds.add(120000);
						cb.addConditionalStyles(coloredTimeStyle(getContentStyle(),
							totalThresholds, this.conditionalColors));
					}
					else
						cb.addConditionalStyles(coloredTimeStyle(getContentStyle(),
							this.conditionalThresholds, this.conditionalColors));
				}
				
				AbstractColumn col = cb.build();
				
				if (column.getType().equals("java.lang.Integer"))
				{
					detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle(),
						getTotalContent(column.getName()));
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

	/**
	 * contenu d'une cellule : durée formatée suivie de l'absence éventuelle
	 * @return
	 */
	protected CustomExpression getColumnContent(final String fieldName)
	{
		return new CustomExpression()
		{
			public Object evaluate(Map fields, Map variables, Map parameters)
			{
				//on regarde si l'utilisateur à explicitement fixé la résolution choisi
				int resolution = (parameters.get("RESOLUTION") == null) ? 
					0 : Integer.valueOf(parameters.get("RESOLUTION").toString()).intValue();
				//on génère le convertisseur adapté
				TimeConverter convert = TimeConverterFactory.getTimeConverter(resolution);
				
				// Zero counts are not shown. A cell with no count and no absence returns null, and
				// with both it shows the duration above the absence text.
				int count = (fields.get(fieldName) == null ? 0 : ((Integer)fields.get(fieldName)).intValue());
				String abs = (String)fields.get(fieldName + "_ABS");
				if (count == 0 && abs == null) return null;
				String sCount = (count != 0 ? convert.format(count) : null);
				String toReturn = (abs == null ? sCount : 
					(sCount == null ? abs : sCount + "\n" + abs));
					
				return toReturn;
			}
			public String getClassName()
			{
				return String.class.getName();
			}
		};
	}
	
	/**
	 * formateur du total de la colonne en pied de page
	 * @return
	 */
	protected DJValueFormatter getTotalContent(String fieldName)
	{
		return new DJValueFormatter()
		{
			public Object evaluate(Object value, Map fields, Map variables, Map parameters)
			{
				int resolution = (parameters.get("RESOLUTION") == null) ? 
					0 : Integer.valueOf(parameters.get("RESOLUTION").toString()).intValue();
				//on génère le convertisseur adapté
				TimeConverter convert = TimeConverterFactory.getTimeConverter(resolution);
				
				int count = (variables.get(fieldName + "_SUM") == null ? 0 : ((Integer)variables.get(fieldName + "_SUM")).intValue());
				
				// A zero total gives an empty footer rather than a formatted zero.
				return (count != 0 ? convert.format(count) : null);
			}
			public String getClassName()
			{
				return String.class.getName();
			}
		};
	}
}
