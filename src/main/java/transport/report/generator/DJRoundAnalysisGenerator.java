package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;

/**
 * Adds conditional colouring and sum footers to integer columns of a round analysis report.
 */
public class DJRoundAnalysisGenerator extends DJGenerator {

	/*
	 * Les couleurs
	 */
	private Vector<Color> conditionalColors = null;

	/**
	 * Three colours, indexed in step with the threshold names built in prebuild: green, white,
	 * red.
	 */
	public DJRoundAnalysisGenerator() {
		conditionalColors = new Vector<Color>();
		conditionalColors.add(MainFrameTransport.BG_PASTEL_GREEN);
		conditionalColors.add(Color.white);
		conditionalColors.add(MainFrameTransport.BG_PASTEL_RED);
	}

	@Override
	/**
	 * prebuilds the report as described by its customreport
	 */
	public void prebuild() {
		// si aucun rapport n'est définis en théorie ça ne devrait pas arriver
		// mais bon
		if (report == null)
			return;
		try {
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());
			// pour toutes les colonnes !
			for (CustomReportColumn column : report.getColumn()) {

				/* génération de la colonne sans formattage ni calcul */
				ColumnBuilder cb = prebuildColumn(column, null, null);

				/* FIXME on se base en dur sur la valeur signed-time ! */
				if (column.getType().equals("java.lang.Integer")
						&& column.getExpression().equals("signed-time")
						&& !"xls".equals(report.getProperties().get("OUT"))) {
					TimsLogger
							.debug("#DJRoundAnalysisGenerator.prebuild# ajout des couleurs pour "
									+ column.getName());
					// Four names for three colours: an ALWAYS bound at each end with THRESHOLD1
					// and THRESHOLD2 between them, so each colour sits between two consecutive
					// names.
					Vector<String> conditionalThresholds = new Vector<String>();
					conditionalThresholds.add("" + column.getName()
							+ "_ALWAYS");
					conditionalThresholds.add("" + column.getName()
							+ "_THRESHOLD1");
					conditionalThresholds.add("" + column.getName()
							+ "_THRESHOLD2");
					conditionalThresholds.add("" + column.getName() + "_ALWAYS");
					/* on impose l'utilisation d'un pattern */
					cb.setPattern(column.getExpression());
					cb.addConditionalStyles(advancedColoredIntegerStyle(
							getContentStyle(), conditionalThresholds,
							conditionalColors));
					// The two threshold fields are declared so the report can read them; the
					// ALWAYS names are not declared as fields.
					detailed.addField(column.getName() + "_THRESHOLD1",
							Integer.class.getName());
					detailed.addField(column.getName() + "_THRESHOLD2",
							Integer.class.getName());

				}
				/* génération de la colonne finalisée */
				AbstractColumn col = cb.build();

				/* on ajoute si besoin les pieds de page */
				/* seulement si c'est un entier qui peut donc être sommé */
				if (column.getType().equals("java.lang.Integer") && withTotal) {
					// Signed-time sums go through the time formatter; any other integer sum is
					// shown as a raw number.
					if ("signed-time".equals(column.getExpression()) )/* FIXME cste */
						detailed.addGlobalFooterVariable(col,
								DJCalculation.SUM, getFooterStyle(),
								getTimeFormatter());
					else
						detailed.addGlobalFooterVariable(col,
								DJCalculation.SUM, getFooterStyle());
				}

				detailed.addColumn(col);
			}
			this.buildReport = detailed.build();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
