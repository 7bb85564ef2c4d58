/*
 * Builds the driver service report with DynamicJasper and falls back to the default driver service
 * report when none is set. Integer and Float columns get a global sum footer. They can also get
 * sums per week (WEEK_SUBTOTAL) and per contract (HS), each grouped on a hidden criteria column.
 * With HS, the service total column is kept in serviceTotal so the anonymous expressions can read
 * its footer sums and split them between the HN, HE and HS threshold parameters. Groups and
 * variables are built only after every column has been processed.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.builders.GroupBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.DJVariableIncrementType;
import ar.com.fdvs.dj.domain.constants.DJVariableResetType;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.GroupLayout;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.constants.VerticalAlign;
import ar.com.fdvs.dj.domain.entities.DJGroup;
import ar.com.fdvs.dj.domain.entities.DJGroupVariable;
import ar.com.fdvs.dj.domain.entities.DJVariable;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.columns.PropertyColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.Map;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.CustomReportFactory;

/**
 * Service report with optional weekly subtotals and overtime groups, driven by the HS and
 * WEEK_SUBTOTAL report properties.
 */
public class DJServiceGenerator extends DJGenerator {

	/**
	 * Service total column of the report being built; the overtime expressions read its footer
	 * sums by the names DynamicJasper gives them.
	 */
	private AbstractColumn serviceTotal = null;

	@Override
	/**
	 * On redéfinit la méthode en utilisant par défaut le rapport de service
	 * conducteur si aucun rapport n'est défini
	 */
	public void prebuild() {
		// A missing report is replaced here, so a report is always built, and the field keeps the
		// default afterwards.
		if (report == null) {
			report = CustomReportFactory.getDriverServiceDefault();
		}
		try {
			
			DynamicReportBuilder detailed = gloablPrebuild(new DynamicReportBuilder());

			/* pour la sommation par semaine */
			Style weekFGS = null;
			GroupBuilder weekGroupBuilder = null;

			/* pour la sommation des HS */
			GroupBuilder hsGB = null;
			Style hsFGS = null;

			/* s'il faut calculer les HS */
			boolean hs = (report.getProperties().get("HS") == null) ? false
					: (report.getProperties().get("HS").toString().equals("1"));

			// Unlike HS, which compares the value's toString, WEEK_SUBTOTAL must be an object
			// equal to "1". A String "1" turns weekly sums on, but a non-String value such as an
			// Integer never does.
			boolean weeklySum = (report.getProperties().get(
					"WEEK_SUBTOTAL") == null) ? false : (report.getProperties()
					.get("WEEK_SUBTOTAL").equals("1"));

			if(weeklySum) {
				// creation du style
				weekFGS = new Style();
				weekFGS.setFont(Font.ARIAL_MEDIUM_BOLD);
				weekFGS.setBorder(Border.PEN_1_POINT());
				weekFGS.setBackgroundColor(new Color(240, 240, 240));
				weekFGS.setTextColor(Color.black);
				weekFGS.setHorizontalAlign(HorizontalAlign.CENTER);
				weekFGS.setVerticalAlign(VerticalAlign.MIDDLE);
				weekFGS.setTransparency(Transparency.OPAQUE);

				// The week criteria column reads the SEMAINE field and hides its text. It is added
				// ahead of the report's own columns.
				AbstractColumn columnWeek = ColumnBuilder
					.getNew()
					.setColumnProperty("SEMAINE",
							Integer.class.getName())
					.setTitle("SEMAINE").setWidth(100)
					.setShowText(false).setHeaderStyle(
							getContentStyle()).build();
				detailed.addColumn(columnWeek);
				
				// on ajoute des groupes
				weekGroupBuilder = new GroupBuilder();

				// Grouping on the week column means each change of SEMAINE closes a group and
				// prints the footer sums gathered for it.
				weekGroupBuilder.setCriteriaColumn((PropertyColumn) columnWeek)
				.setGroupLayout(GroupLayout.EMPTY);

			}

			if (hs) {
				// These three parameters must be supplied when the report is filled. The threshold
				// expressions pass them to Integer.parseInt through toString, so a missing one
				// throws inside evaluate.
				detailed.addParameter("HE_THRESHOLD", Integer.class.getName());
				detailed.addParameter("HN_THRESHOLD", Integer.class.getName());
				detailed.addParameter("HS_THRESHOLD", Integer.class.getName());
				
				// creation du style
				hsFGS = new Style();
				hsFGS.setFont(Font.ARIAL_MEDIUM_BOLD);
				hsFGS.setBorder(Border.PEN_1_POINT());
				hsFGS.setBackgroundColor(new Color(150, 150, 150));
				hsFGS.setTextColor(Color.black);
				hsFGS.setHorizontalAlign(HorizontalAlign.CENTER);
				hsFGS.setVerticalAlign(VerticalAlign.MIDDLE);
				hsFGS.setTransparency(Transparency.OPAQUE);

				// The contract criteria column takes both its field name and its title from the
				// translated generics.contract label, so the data must carry a field under that
				// same translated name.
				AbstractColumn columnWeek = ColumnBuilder
					.getNew()
					.setColumnProperty(LanguageTranslator.getString("generics.contract"),
							Integer.class.getName())
					.setTitle(LanguageTranslator.getString("generics.contract")).setWidth(100)
					.setShowText(false).setHeaderStyle(
							getContentStyle()).build();
				detailed.addColumn(columnWeek);
				
				// on ajoute des groupes
				hsGB = new GroupBuilder();

				hsGB.setCriteriaColumn((PropertyColumn) columnWeek)
				.setGroupLayout(GroupLayout.EMPTY);

			}

			DJGroup weekGroup ;
			DJGroup hsGroup ;
			// Every custom column is added to the report, but totals are made only for Integer and
			// Float columns; other types skip straight to the next column.
			for (CustomReportColumn column : report.getColumn()) {
				AbstractColumn col=prebuildColumn(column).build();
				detailed.addColumn(col);

				/* le calcul des totaux ... de fin de page */
				if (!column.getType().equals("java.lang.Integer")
						&& !column.getType().equals("java.lang.Float"))
					continue;
				TimsLogger
						.debug("#DJSG.process()# on est sur un entier ... on génère les totaux");
				// Columns whose expression is time get the time formatter on their sums, and other
				// columns keep the default number display. The same rule holds below for the
				// contract footers and the global footer.
				if (weeklySum) {
					if ("time".equals(column.getExpression()) )/* FIXME cste */
						weekGroupBuilder.addFooterVariable(col,
								DJCalculation.SUM, weekFGS,
								getTimeFormatter());
					else
						weekGroupBuilder.addFooterVariable(col,
								DJCalculation.SUM, weekFGS);
				}
				
				if (hs) {
					if ("time".equals(column.getExpression()) )/* FIXME cste */
						hsGB.addFooterVariable(col, DJCalculation.SUM, hsFGS,
								getTimeFormatter());
					else
						hsGB.addFooterVariable(col, DJCalculation.SUM, hsFGS);

					// Only the column named like the translated service total label drives
					// overtime. It is stored first because the expressions created next read its
					// footer variables when they are evaluated, not when they are built.
					if (column.getName().equals(LanguageTranslator.getString("generics.serviceTotal"))) {
						// FIXME ajout de la colonne des HS seulement si réelle
						// totalisation effectuée ?
						serviceTotal = col;
						// This footer shows the part of the service total's global sum that lies
						// between HN_THRESHOLD and HE_THRESHOLD.
						DJGroupVariable variable = new DJGroupVariable(col,
							getHSSumCalculationExpression(
								"HN_THRESHOLD",
								"HE_THRESHOLD", "global"));
						// The HS 25% 2 column takes the service column's width and shows "-" on
						// every row. Its contract group footer shows the HE variable.
						AbstractColumn columnHE252 = ColumnBuilder
							.getNew()
							.setColumnProperty("HS 25% 2",
									Integer.class.getName()).setTitle("HS 25% 2")
									.setHeaderStyle(this.headerStyle).setStyle(getContentStyle())
									.setWidth(col.getWidth())
									.setCustomExpression(getHSCalculationExpression())
									.build();
						detailed.addColumn(columnHE252);
						hsGB.addFooterVariable(columnHE252, this.getHSSumCalculationExpression2(), hsFGS);

						// This is added before the plain global sum of the same column below, so
						// the report footer carries both the threshold share and the full total.
						detailed.addGlobalFooterVariable(variable);
					}
				}
				if ("time".equals(column.getExpression())) {/* FIXME cste */
					detailed.addGlobalFooterVariable(col, DJCalculation.SUM,
							getFooterStyle(), getTimeFormatter());
				} else {
					detailed.addGlobalFooterVariable(col, DJCalculation.SUM,
							getFooterStyle());
				}

			}
			
			// Groups are built only now because their builders received footer variables during
			// the column loop. The week group is added before the contract group.
			if(weeklySum) {
				weekGroup = weekGroupBuilder.build();
				detailed.addGroup(weekGroup);
			}
			
			if (hs) {
				hsGroup = hsGB.build();

				// HE holds, per contract group, the part of that contract's service total between
				// HN_THRESHOLD and HE_THRESHOLD. It is both reset and incremented at each group.
				DJVariable he = new DJVariable("HE", "java.lang.Integer",
						DJCalculation.NOTHING, getHSSumCalculationExpression(
								"HN_THRESHOLD", "HE_THRESHOLD", LanguageTranslator.getString("generics.contract")));
				he.setResetGroup(hsGroup);
				he.setResetType(DJVariableResetType.GROUP);
				he.setIncrementGroup(hsGroup);
				he.setIncrementType(DJVariableIncrementType.GROUP);

				// HS25 covers the range from HE_THRESHOLD to HS_THRESHOLD. Unlike HE, it sets only
				// a reset group, not an increment group.
				DJVariable hs25 = new DJVariable("HS25", "java.lang.Integer",
						DJCalculation.NOTHING, getHSSumCalculationExpression(
								"HE_THRESHOLD", "HS_THRESHOLD", LanguageTranslator.getString("generics.contract")));
				hs25.setResetGroup(hsGroup);
				hs25.setResetType(DJVariableResetType.GROUP);

				// With no upper threshold, HS50 takes everything above HS_THRESHOLD up to the
				// fixed cap of 100000.
				DJVariable hs50 = new DJVariable("HS50", "java.lang.Integer",
						DJCalculation.NOTHING, getHSSumCalculationExpression(
								"HS_THRESHOLD", null, LanguageTranslator.getString("generics.contract")));
				hs50.setResetGroup(hsGroup);
				hs50.setResetType(DJVariableResetType.GROUP);

				detailed.addVariable(he);
				detailed.addVariable(hs25);
				detailed.addVariable(hs50);

				detailed.addGroup(hsGroup);
			}
			this.buildReport = detailed.build();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Gives a column that shows "-" on each row, while its calculations use the share of the
	 * contract group's service total between the two named threshold parameters. The calculation
	 * reads serviceTotal, so that field must already be set when the report is filled.
	 */
	public ColumnBuilder getHSColumn(String name, Style style,
			String minThreshold, String maxThreshold)
			throws ColumnBuilderException {
		return ColumnBuilder.getNew()
				.setColumnProperty(name, Integer.class.getName())
				.setTitle(name).setHeaderStyle(headerStyle).setStyle(style)
				.setCustomExpression(getHSCalculationExpression()).setCustomExpressionForCalculation(getHSSumCalculationExpression(minThreshold, maxThreshold, LanguageTranslator.getString("generics.contract")));
				
	}

	/**
	 * Row display for overtime columns: it returns the String "-" every time and prints a trace
	 * line to standard error on each evaluation.
	 */
	private CustomExpression getHSCalculationExpression() {
		return new CustomExpression() {
			public String getClassName() {
				return java.lang.String.class.getName();
			}

			public Object evaluate(Map fields, Map variables, Map parameters) {
				System.err.println("getHSCalculationExpression");
				return "-";
			}

		};
	}

	/**
	 * Returns how much of the service total footer of the group whose criterion is named group
	 * ("global" for the report footer) lies between two thresholds; a null first threshold means
	 * 0 and a null second means 100000.
	 */
	private CustomExpression getHSSumCalculationExpression(
			final String firstThreshold, final String secondThreshold, final String group) {
		return new CustomExpression() {
			public String getClassName() {
				return Integer.class.getName();
			}

			public Object evaluate(Map fields, Map variables, Map parameters) {
				/*
				 * On récupère les différentes variables
				 */
				int toReturn = 0;
				System.err
						.print("#getHSSumCalculationExpression# " + firstThreshold
								+ "=>" + parameters.get(firstThreshold) + " "
								+ secondThreshold + "=>"
								+ parameters.get(secondThreshold)
								+ " on calcule ");
				// The sum is looked up under the variable name DynamicJasper gives the service
				// total's footer in the named group. A missing value throws NullPointerException
				// on unboxing.
				int value = ((Integer) variables.get(serviceTotal.getGroupVariableName("footer", group)));

				System.err.print(value);
				// A null threshold name stands for 0 as the lower bound and 100000 as the upper
				// bound. A named threshold must be present among the parameters.
				int first = (firstThreshold != null) ? Integer
						.parseInt(parameters.get(firstThreshold).toString()) : 0;
				System.err.print("par rapport a " + first);
				int second = (secondThreshold != null) ? Integer
						.parseInt(parameters.get(secondThreshold).toString())
						: 100000;
				System.err.print(" et " + second);
				/*
				 * Attention l'ordre des paramètres doit être respecté
				 * (first plus petit que second)
				 */

				System.err.print("#getHSSumCalculationExpression# on calcule "
						+ value + " par rapport a " + first + " et " + second);
				// With value 2500, first 2100 and second 2400, the result is capped at 300; a
				// value of 2200 gives 100, and any value at or below first gives 0. The thresholds
				// must be in ascending order, or a value above both yields a negative share.
				if (value > first) {
					if (value > second)
						toReturn = second - first;
					else
						toReturn = value - first;
				} else {
					toReturn = 0;
				}
				System.err.println(" retourne " + toReturn);
				return toReturn;
			}
		};
	}

	/**
	 * Footer value for the HS 25% 2 column. It prints the contract group's service total to
	 * standard error and returns the HE variable, so the footer repeats HE's per-contract share.
	 */
	private CustomExpression getHSSumCalculationExpression2() {
		return new CustomExpression() {
			public String getClassName() {
				return Integer.class.getName();
			}

			public Object evaluate(Map fields, Map variables, Map parameters) {
				/*
				 * On récupère les différentes variables
				 */
				int value = ((Integer) variables.get(serviceTotal.getGroupVariableName("footer", LanguageTranslator.getString("generics.contract"))));

				System.err.println("service =>" + value);

				return variables.get("HE");
			}
		};
	}

}
