package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionStyleExpression;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Map;
import java.util.Vector;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.style.BornedConditionStyle;

/**
 * Colours the delta column by lateness bands read from system properties.
 */
public class DJVehicleLocationGenerator extends DJGenerator {


	/*
	 * Les couleurs
	 */
	private Vector<Color> conditionalColors = null;
	private Vector<Integer> conditionalThresholds = null;

	public DJVehicleLocationGenerator() {
		conditionalColors = new Vector<Color>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_UNUSED_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);

		// Thresholds run from one ALWAYS bound through increasing bounds to another, giving one
		// band per colour; the default bounds are -5000, 0 and 10000.
		conditionalThresholds = new Vector<Integer>();
		conditionalThresholds
				.add(Integer.valueOf(BornedConditionStyle.ALWAYS_VALUE));
		conditionalThresholds
				.add(Integer.valueOf(Integer.parseInt(System.getProperty(
						"location_ok", "-5000"))));
		conditionalThresholds.add(Integer.valueOf(Integer.parseInt(System.getProperty(
				"location_warning", "0"))));
		conditionalThresholds.add(Integer.valueOf(Integer.parseInt(System.getProperty(
				"location_error", "10000"))));
		conditionalThresholds.add(Integer.valueOf(BornedConditionStyle.ALWAYS_VALUE));
	}

	@Override
	/**
	 * redéfinition du prebuild
	 */
	public void prebuild() {
		if (report == null)
			return;
		try {
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());
			for (CustomReportColumn column : report.getColumn()) {

				/* génération de la colonne sans formattage ni calcul */
				ColumnBuilder cb = prebuildColumn(column, null, null);
				// Patterns and colours are skipped for xls output; the column is still added
				// unformatted.
				if (!"xls".equals(report.getProperties().get("OUT"))) {
					/* on impose l'utilisation d'un pattern */
					cb.setPattern(column.getExpression());

					if (column.getName().equals("delta")) {
						/* les couleurs selon qu'on est en avance ou en retard */

						cb.addConditionalStyles(coloredIntegerStyle(
								getContentStyle(), conditionalThresholds,
								conditionalColors));
					}

				}

				/* génération de la colonne finalisée */
				AbstractColumn col = cb.build();

				detailed.addColumn(col);
			}
			this.buildReport = detailed.build();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * classe locale de condition de couleur : vrai si les km du champ sont
	 * inférieurs à la valeur courante de la colonne
	 */
	protected class ColoredKm extends ConditionStyleExpression implements
			CustomExpression {

		public ColoredKm() {
		}

		/**
		 * True only when the current value is an Integer greater than the km field; a null, other
		 * type or any exception yields false.
		 */
		public Object evaluate(Map fields, Map variables, Map parameters) {
			Object value = getCurrentValue();
			try {
				if (value == null) // si c'est vide on peut pas comparer
					return Boolean.FALSE;
				if (!(value instanceof Integer)) // idem
					return Boolean.FALSE;
				int km = (Integer) fields.get(LanguageTranslator.getString("vehicle.locationKm"));
				System.err.println("DJVehicleLocationGenerator.ColoredKm# "
						+ value.toString() + " km = " + km);
				if (km < (Integer) value)
					return true;
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return Boolean.FALSE;
			}
		}

		public String getClassName() {
			return Boolean.class.getName();
		}
	}

}
