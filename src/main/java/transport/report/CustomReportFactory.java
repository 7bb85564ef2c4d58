/*
 * Builds ready-made CustomReport definitions and the column lists they display, for driver,
 * expense, offence, accident, vehicle and user reports. Each method creates a new Vector of
 * CustomReportColumn, translates header labels through LanguageTranslator, and numbers each column
 * by its place in the vector. The method then either returns the vector or attaches it to a new
 * CustomReport with setColumn, sometimes with string properties and a time converter. Several
 * builders add one column per entry of a reference list fetched through a static getList call, and
 * split a fixed width budget across those columns by integer division. The class has no fields, so
 * calls share no state and each call returns new objects.
 */
package transport.report;

import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.CustomReportGroup;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Hardness;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.VehicleAnalyticCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJGenerator;
import transport.report.generator.TimeConverterFactory;

/**
 * Every method is static and builds its result from scratch on each call, so a caller can change a
 * returned report or vector without affecting later calls.
 */
public class CustomReportFactory {

	/**
	 * Builds a three-column kilometre synthesis: agency text, then two integer counts, each with
	 * width 33. The vector goes straight to the constructor instead of through setColumn.
	 */
	public static CustomReport getDriverKmSynthesis() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		// The last argument is the vector's size before the add, plus one. Positions therefore
		// follow insertion order from 1: agency 1, worked days 2, km 3. Moving an add call moves
		// that column in the report.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "# ###.##",  33, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.workedDay"), Integer.class.getName(), "# ###.##",  33, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.km"), Integer.class.getName(), "# ###.##",  33, column.size() + 1));
		// The third constructor argument is 0 here. Across this class the expense reports pass 2,
		// the offence, agency and vehicle reports pass 3, the service report passes 1, and the
		// rest pass 0.
		return new CustomReport(0, LanguageTranslator.getString("driver.km"), 0, column, null);
	}

	/**
	 * Same title and third argument as getEmptyDriverExpenses, but with the date, per-expense-type
	 * and total columns from getDefaultExpensesColumn attached.
	 */
	public static CustomReport getDriverExpensesDefault() {
		// Columns start as null and are set on the next line, because their count depends on the
		// current ExpensesType list.
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("expenses.report"), 2, null, null);
		cr.setColumn(getDefaultExpensesColumn());
		return cr;
	}

	/**
	 * Expense synthesis with SHOW_COUNT set to "1". It uses the driver-first layout with one
	 * column per expense type and a total.
	 */
	public static CustomReport getExpenseSynthesisDefault() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("expenses.synthesis"), 2, null, null);
		cr.updateProperty("SHOW_COUNT", "1");
		cr.setColumn(getDefaultExpenseSynthesisColumn());
		return cr;
	}
	
	/**
	 * The title comes from the caller and is used as given, not looked up through
	 * LanguageTranslator. Counts are switched off and amounts on, the same property pair used by
	 * getAnalyticExpensesDefault.
	 */
	public static CustomReport getExpenseCondensedDefault(String name) {
		CustomReport cr = new CustomReport(0, name, 2, null, null);
		cr.updateProperty("SHOW_COUNT", "0");
		cr.updateProperty("SHOW_AMOUNT", "1");
		cr.setColumn(getDefaultExpenseCondensedColumn());
		return cr;
	}
	
	/**
	 * Service report: sets time converter 1 and the properties RESOLUTION "1", HS "0" and
	 * WEEK_SUBTOTAL "0" with the landscape template. It then lays out begin and end, one time
	 * column per activity type, the fixed totals, and optionally three compensation columns.
	 */
	public static CustomReport getDriverServiceDefault() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.custom.service"), 1, null, null);
		cr.setTimeConverter(TimeConverterFactory.getTimeConverter(1));
		cr.updateProperty("RESOLUTION", String.valueOf(1));
		cr.updateProperty("HS", "0");
		cr.updateProperty("WEEK_SUBTOTAL", "0");
		cr.updateProperty("TEMPLATE", DJGenerator.LANDSCAPE_TEMPLATE);
		// The company.type system property is read on every call and defaults to "1" when unset.
		// Only an explicit value of "2" turns on the extra amplitude, DE and JF columns.
		boolean voyageur = System.getProperty("company.type", "1").equals("2");
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.begin"), Date.class.getName(), "dd/MM/yyyy HH:mm",  15, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.end"), Date.class.getName(), "dd/MM/yyyy HH:mm",  15, column.size() + 1));
		// Division binds before the addition, so the constant is added after truncation. With 7
		// activity types and voyageur off: 70 / 7 + 5 = 15. With 8 types: 70 / 8 = 8, plus 5 gives
		// 13. An empty TypeActivite list makes this divide by zero and throws ArithmeticException.
		int columnWidth = 70 / TypeActivite.getList().size() + (voyageur ? 7 : 5);
		// Adds one "time" column per activity type in list order. The label is the type's name as
		// returned, not passed through the translator.
		for (TypeActivite ta : TypeActivite.getList()) {
			column.add(new CustomReportColumn(0, 0, ta.getName(), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		}
		// The service total and every column after it reuse the per-activity width computed above,
		// so all of them widen or narrow together as activity types are added.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.serviceTotal"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		// The missing column holds text with an empty format, unlike the surrounding integer
		// "time" columns.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.missing"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.missingTime"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.totalPaid"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.nightTime"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("activity.amplitude"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		// These three columns sit after amplitude and before km, so they push km and expenses back
		// by three. With 7 activity types, km is at position 16 without voyageur and 19 with it.
		if(voyageur){
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("activity.amplitudeIndemnisation"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("activity.deIndemnisation"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("activity.jfIndemnisation"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));

		}
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.km"), Integer.class.getName(), "# ###",  columnWidth, column.size() + 1));
		// Expenses is the only Float column in this report and uses a two-decimal pattern, while
		// km is an Integer with a grouping-only pattern.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.expenses"), Float.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * Returns the same title and third argument as getDriverExpensesDefault, but with the null
	 * column argument left in place. The caller must supply columns.
	 */
	public static CustomReport getEmptyDriverExpenses() {
		return new CustomReport(0, LanguageTranslator.getString("expenses.report"), 2, null, null);
	}

	/**
	 * When a date list is given, the columns are driver, offence type, one integer column per day,
	 * and a total, built by getOffenceSynthesisColumn.
	 */
	public static CustomReport getOffenceDefault(ArrayList<String> date) {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.custom.offence"), 3, null, null);
		// getOffenceSynthesisColumn also accepts null, but this guard means a null list produces
		// no column set at all rather than just driver, type and total.
		if (date != null)
			cr.setColumn(getOffenceSynthesisColumn(date));
		return cr;
	}

	/**
	 * Reuses the expense layout (date, one column per expense type, total) under a different
	 * title, with third argument 3, SHOW_COUNT "1" and the landscape template.
	 */
	public static CustomReport getAgencySynthesisDefault() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.custom"), 3, null, null);
		cr.updateProperty("SHOW_COUNT", "1");
		cr.updateProperty("TEMPLATE", DJGenerator.LANDSCAPE_TEMPLATE);
		cr.setColumn(getDefaultExpensesColumn());
		return cr;
	}
	
	/**
	 * Shares its title with getOffenceDefault but always uses the fixed eight-column vehicle
	 * layout, independent of any date list.
	 */
	public static CustomReport getVehicleOffence() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.custom.offence"), 3, null, null);
		cr.setColumn(getVehicleOffenceColumn());
		return cr;
	}

	/**
	 * Returns a report with the caller's title, converter 1 as in the service report, and no
	 * columns. The caller is expected to add its own columns.
	 */
	public static CustomReport getGeneric(String title) {
		CustomReport cr = new CustomReport(0, title, 0, null, null);
		cr.setTimeConverter(TimeConverterFactory.getTimeConverter(1));
		return cr;
	}

	/**
	 * Vehicle rental tracking: registration, limit date, then five integer kilometre or day
	 * counts, all with width 0.
	 */
	public static CustomReport getVehicleLocation() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.vehicle.location"), 3, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "# ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.locationLimit"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.locationKm"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.currentKm"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.average"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.dayLeft"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.endLocationKm"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		// The "delta" header is a literal string, not a translation key, so it shows the same text
		// in every language. It takes the last position, 8.
		column.add(new CustomReportColumn(0, 0, "delta", Integer.class.getName(), "",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}
	
	/**
	 * Vehicle fuel report with seven columns over period, vehicle and kilometres, grouped by
	 * agency.
	 */
	public static CustomReport getVehicleTIPP() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.vehicle.TIPP"), 3, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.period"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.state"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.beginKm"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.endKm"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		// The total km and consumption columns use the constructor overload with an extra true
		// argument. The other five columns use the seven-argument form.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.totalKm"), Integer.class.getName(), "# ### ###",  0, column.size() + 1, true));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("fuel.consumption"), Integer.class.getName(), "# ### ###",  0, column.size() + 1, true));
		cr.setColumn(column);
		
		// Adds a single group that passes the translated agency label as both of its text
		// arguments and declares String as the value type.
		Vector<CustomReportGroup> groups = new Vector<>();
		groups.add(new CustomReportGroup(0, 0, LanguageTranslator.getString("generics.agency"), LanguageTranslator.getString("generics.agency"), String.class.getName()));
		cr.setGroups(groups);
		
		return cr;
	}

	/**
	 * The three headers are literal identifiers, not passed through LanguageTranslator here, and
	 * all three columns have width 0.
	 */
	public static CustomReport getCardRenewalReport() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.cardRenewal"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, "numCarte", String.class.getName(), "# ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "nomConducteur", String.class.getName(), "# ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, "permisConducteur", String.class.getName(), "# ###",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * Pay checking layout: three text identity columns, worked days as a plain integer with an
	 * empty format, then seven hour totals in "time" format, all with width 0.
	 */
	public static CustomReport getPayCheckingDefault() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.payChecking"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.workedDay"), Integer.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("contract.hour"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("report.pp.service"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("report.pp.hs"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("report.pp.total"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("report.pp.abs"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("report.pp.hsBase"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.nightTime"), Integer.class.getName(), "time",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * The five difference columns use the "signed-time" format rather than "time", so their values
	 * can be negative or positive durations.
	 */
	public static CustomReport getRoundAnalysis() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("generics.roundAnalysis"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.round"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("round.beginTimeDiff"), Integer.class.getName(), "signed-time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("round.loadDurationDiff"), Integer.class.getName(), "signed-time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("round.unloadDurationDiff"), Integer.class.getName(), "signed-time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("round.totalTimeDiff"), Integer.class.getName(), "signed-time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("round.avgDeliveryTimeDiff"), Integer.class.getName(), "signed-time",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * Builds responsibility first, then one integer column per vehicle analytic code labelled with
	 * its raw code, then unknown last. With 4 codes there are 6 columns, and unknown sits at
	 * position 6.
	 */
	public static CustomReport getAccidentSynthesis() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.responsability"), String.class.getName(), "",  0, column.size() + 1));
		for (VehicleAnalyticCode vac : VehicleAnalyticCode.getList()) {
			// Logs each code as its column is added, and the final count afterwards, at debug
			// level.
			TimsLogger.debug("#CRF.getAccidentSynthesisColumn# add " + vac.getCode());
			column.add(new CustomReportColumn(0, 0, vac.getCode(), Integer.class.getName(), "",  0, column.size() + 1));
		}
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.unknown"), Integer.class.getName(), "",  0, column.size() + 1));
		TimsLogger.debug("#CRF.getAccidentSynthesisColumn# nb columns " + column.size());
		return new CustomReport(0, LanguageTranslator.getString("accident.synthesis"), 0, column, null);
	}

	/**
	 * Same title as getAccidentSynthesis but with no columns, leaving the layout to the caller.
	 */
	public static CustomReport getAccidentGraphic() {
		return new CustomReport(0, LanguageTranslator.getString("accident.synthesis"), 0, null, null);
	}

	/**
	 * Accident list with seven columns. The date is a Date with an empty format, and cost and
	 * insurance total are Floats with a two-decimal pattern.
	 */
	public static CustomReport getAccidentReportList() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("accident.list"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.analyticCode"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.responsability"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cost"), Float.class.getName(), "# ###.##",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("accident.totalInsurance"), Float.class.getName(), "# ###.##",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * Agency and driver get fixed widths of 90 and 150, and the other four columns 0. getFaultList
	 * and the flag-based driver expiration builder use the same pair of widths.
	 */
	public static CustomReport getUnfilledAccident() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("accident.unfilled"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  90, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  150, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("accident.identification"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("accident.insuranceNumber"), String.class.getName(), "",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * The date here is declared as a String, while most other date columns in this class use Date.
	 */
	public static CustomReport getFaultList() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("fault.list"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  90, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  150, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cardLength"), Integer.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.ieLength"), Integer.class.getName(), "",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * Type 1 adds a driver column and type 2 a vehicle column; any other value adds neither, so
	 * consumption follows agency directly. With type 2 and alertMode on, the order is agency 1,
	 * vehicle 2, consumption 3, per-100 4, km 5, length 6, bad evaluation 7.
	 */
	public static CustomReport getConsumptionList(boolean alertMode, int type) {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("consumption.list"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  80, column.size() + 1));
		if(type == 1){
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  140, column.size() + 1));
		}
		if(type == 2){
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.vehicle"), String.class.getName(), "",  140, column.size() + 1));
		}		
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.consumption"), Float.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("fuel.consumptionPer100"), Float.class.getName(), "# ###.##",  0, column.size() + 1));
		// Kilometres are declared Float here but use the grouping-only "# ###" pattern, so no
		// decimals are shown.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.km"), Float.class.getName(), "# ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.length"), Integer.class.getName(), "time",  0, column.size() + 1));
		// The alert column is appended last, so turning alertMode on never shifts the positions of
		// the columns before it.
		if (alertMode)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("consumption.badEval"), String.class.getName(), "",  150, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/** Default column **/
	public static Vector<CustomReportColumn> getDefaultDriverExpirationStateColumn(boolean showFimo, boolean showCard, boolean showLicenseMedical, boolean showMedical, boolean showAdr, boolean showCaces) {
		// Agency and driver are always present, then one dd/MM/yyyy column is added per true flag
		// in a fixed order. Positions are assigned at add time, so skipped flags leave no gaps:
		// with only card and ADR on, card is 3 and ADR 4. All flags false gives just two columns.
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  90, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  150, column.size() + 1));

		if (showFimo)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("driver.fimoFco"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		if (showCard)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cardExpiration"),Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		if (showLicenseMedical)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("driver.licenceMedicalExam"),Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		if (showMedical)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.medicalExam"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		if (showAdr)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("driver.adr"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		if (showCaces)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("driver.caces"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));

		return column;
	}

	/**
	 * columnCount includes the driver and total columns as well as the days. With 7 days, each day
	 * and the total get 70 / 9 = 7, and the driver gets 5. A null list throws at size(). An empty
	 * list gives only driver and total at width 35.
	 */
	public static Vector<CustomReportColumn> getDefaultAgencySynthesisColumn(Vector<String> date) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 2 + date.size();
		int columnWidth = 70 / columnCount;
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  5, column.size() + 1));
		for (String day : date)
			column.add(new CustomReportColumn(0, 0, day, Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "time",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Uses the same width formula as getDefaultAgencySynthesisColumn, so for the same dates the
	 * day columns get equal widths. Day cells are text with an empty format, and no total column
	 * is added. Five days gives 70 / 7 = 10.
	 */
	public static Vector<CustomReportColumn> getDefaultPlanningColumn(Vector<String> date) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 2 + date.size();
		int columnWidth = 70 / columnCount;
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  5, column.size() + 1));
		for (String day : date)
			column.add(new CustomReportColumn(0, 0, day, String.class.getName(), "",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Splits 80 across the hardness levels plus the total, next to a driver column of 20. With 3
	 * levels each gets 80 / 4 = 20, for a sum of 100. An empty list still works: the total alone
	 * gets 80.
	 */
	public static CustomReport getDefaultHardnessReport() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.hardnessReport"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		Vector<Hardness> hardnesses = Hardness.getList();
		int columnWidth = 80 / (hardnesses.size() + 1);
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  20, column.size() + 1));
		for (Hardness hardness : hardnesses)
			column.add(new CustomReportColumn(0, 0, hardness.getCode(), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}
	
	/**
	 * Driver and registration come first, then one count per offence type, then a total, all with
	 * width 0. With 3 offence types the total lands at position 6.
	 */
	public static CustomReport getOffenceChallengeDefault() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.soffence"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  0, column.size() + 1));
		for(OffenceType tmp : OffenceType.getList()){
			// Here the offence type name is treated as a translation key and looked up, rather
			// than shown as returned.
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString(tmp.getName()), Integer.class.getName(), "",  0, column.size() + 1));
		}
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}
	
	/**
	 * Every column, including agency and vehicle, gets 100 / (2 + n). Three intervention types
	 * gives 20 each, and an empty list gives two columns of 50. A null list throws at size().
	 */
	public static Vector<CustomReportColumn> getDefaultVehicleExpirationStateColumn(Vector<InterventionType> list) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 2 + list.size();
		int columnWidth = 100 / columnCount;

		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.vehicle"), String.class.getName(), "",  columnWidth, column.size() + 1));
		for (InterventionType intType : list)
			column.add(new CustomReportColumn(0, 0, intType.getName(), Date.class.getName(), "dd/MM/yyyy",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Widths depend on how many obligation types there are. With 8 types, all ten columns get 100
	 * / 10 = 10.
	 */
	public static Vector<CustomReportColumn> getDefaultDriverExpirationStateColumn(Vector<EmployeeObligationType> list) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 2 + list.size();
		int columnWidth = 100 / columnCount;
		
		int agencyWidth = columnWidth;
		int driverWidth = columnWidth;
		// The threshold is strictly above 10, so exactly 10 types keeps the uniform 100 / 12 = 8.
		// With 12 types, each date column gets 83 / 10 = 8, agency 7 and driver 10.
		if(list.size() > 10){
			columnWidth = 83 / (list.size() - 2);
			agencyWidth = 7;
			driverWidth = 10;
		}
		
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  agencyWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  driverWidth, column.size() + 1));
		for (EmployeeObligationType eoType : list)
			column.add(new CustomReportColumn(0, 0, eoType.getName(), Date.class.getName(), "dd/MM/yyyy",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Agency and card number are always added, and the expiry date only when showCard is true.
	 * columnCount is 2 or 1, so every column gets width 50 or 100 respectively.
	 */
	public static Vector<CustomReportColumn> getDefaultCompanyExpirationStateColumn(boolean showCard) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 1 + (showCard ? 1 : 0);
		int columnWidth = 100 / columnCount;

		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cardNumber"), String.class.getName(), "",  columnWidth, column.size() + 1));
		if (showCard)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.expiry"), Date.class.getName(), "dd/MM/yyyy",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Date gets 15, and each expense type plus the total shares 85 / n. Five types gives 17 each.
	 * An empty ExpensesType list throws ArithmeticException. Amounts are Integer columns with a
	 * two-decimal display pattern.
	 */
	public static Vector<CustomReportColumn> getDefaultExpensesColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "dd/MM/yyyy",  15, column.size() + 1));
		int columnWidth = 85 / ExpensesType.getList().size();
		for (ExpensesType e : ExpensesType.getList())
			column.add(new CustomReportColumn(0, 0, e.getCode(), Integer.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Same per-type and total columns as getDefaultExpensesColumn, but headed by a driver column
	 * of 25 with 75 / n for the rest. Five types gives 15 each.
	 */
	public static Vector<CustomReportColumn> getDefaultExpenseSynthesisColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnWidth = 75 / ExpensesType.getList().size();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  25, column.size() + 1));
		for (ExpensesType e : ExpensesType.getList())
			column.add(new CustomReportColumn(0, 0, e.getCode(), Integer.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Analytic expense report with counts off and amounts on, like the condensed report, using the
	 * agency, driver, registration and date layout.
	 */
	public static CustomReport getAnalyticExpensesDefault() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("expenses.analytic"), 2, null, null);
		cr.updateProperty("SHOW_COUNT", "0");
		cr.updateProperty("SHOW_AMOUNT", "1");
		cr.setColumn(getDefaultAnalyticExpensesColumn());
		return cr;
	}
	
	/**
	 * Four fixed columns of width 10, then 75 / n per expense type, the total, and the vehicle
	 * registration last at the same per-type width. With 5 types: agency 1, driver 2, registration
	 * 3, date 4, types 5 to 9, total 10, vehicle 11.
	 */
	public static Vector<CustomReportColumn> getDefaultAnalyticExpensesColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "dd/MM/yyyy",  10, column.size() + 1));
		int columnWidth = 75 / ExpensesType.getList().size();
		for (ExpensesType e : ExpensesType.getList())
			column.add(new CustomReportColumn(0, 0, e.getCode(), Integer.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "# ###.##",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * The width is derived from the number of expense types and applied only to agency and total;
	 * driver and registration are fixed at 25. Five types gives 15. An empty list throws
	 * ArithmeticException.
	 */
	public static Vector<CustomReportColumn> getDefaultExpenseCondensedColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnWidth = 75 / ExpensesType.getList().size();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  25, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  25, column.size() + 1));
		// The total uses "###0.00", a fixed two-decimal pattern without the space grouping used by
		// the other expense totals.
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "###0.00",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Vehicle offence layout: begin and end carry minutes, length uses the "time" format, and the
	 * threshold is a grouped integer, all with width 0.
	 */
	public static Vector<CustomReportColumn> getVehicleOffenceColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.begin"), Date.class.getName(), "dd/MM/yyyy HH:mm",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.end"), Date.class.getName(), "dd/MM/yyyy HH:mm",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.length"), Integer.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.threshold"), Integer.class.getName(), "# ### ###",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.type"), String.class.getName(), "",  0, column.size() + 1));
		return column;
	}

	public static Vector<CustomReportColumn> getDefaultOffenceColumn() {
		// Reads a different system property than the service report does. The value must parse as
		// an integer, or Integer.parseInt throws NumberFormatException, and only 1 turns the flag
		// on.
		boolean voyageur = (Integer.parseInt(System.getProperty("voyageur", "0")) == 1);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "dd/MM/yyyy",  15, column.size() + 1));
	
		// The width is based on the number of activity types, as in the service report, not on the
		// offence columns built below. Six types with voyageur off gives 70 / 6 + 5 = 16.
		int columnWidth = 70 / TypeActivite.getList().size() + (voyageur ? 7 : 5);

		// Adds one column per part of each offence type, labelled "Type (Part)" with both names
		// translated. A type with no parts adds nothing. Two types with 3 and 2 parts fill
		// positions 2 to 6, and the total lands at 7.
		for(OffenceType type : OffenceType.getList()) {
			String translateType = LanguageTranslator.getString(type.getName());
			for (OffencePart part : type.getParts()) {
				String translatePart = LanguageTranslator.getString(part.getName());
				column.add(new CustomReportColumn(0, 0, translateType + " (" + translatePart +")", Integer.class.getName(), "# ###",  columnWidth, column.size() + 1));
			}
		}

		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "# ###",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * A null list is allowed here and counts as zero days. Driver and type are fixed at 25 and 20,
	 * and the days plus total share 55 / (2 + days). A null list gives the total 27; five days
	 * give 55 / 7 = 7 each.
	 */
	public static Vector<CustomReportColumn> getOffenceSynthesisColumn(ArrayList<String> date) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 2 + (date != null ? date.size() : 0);
		int columnWidth = 55 / columnCount;

		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  25, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.type"), String.class.getName(), "",  20, column.size() + 1));
		if (date != null)
			for (String day : date)
				column.add(new CustomReportColumn(0, 0, day, Integer.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * columnCount is 5, or 6 with a driver, and it divides 75 or 50 respectively. That gives 15
	 * per count column without a driver and 8 with one. Agency and driver stay at 25.
	 */
	public static Vector<CustomReportColumn> getOffenceSynthesisByGravityColumn(boolean withDriver) {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnCount = 5;
		if (withDriver)
			columnCount++;
		int columnWidth = (withDriver ? 50 : 75) / columnCount;

		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  25, column.size() + 1));
		if (withDriver)
			column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  25, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.minor"), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.serious"), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.verySerious"), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "",  columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * Fixed widths of 60 plus four times 10, summing to 100: the driver name, then three severity
	 * counts and a total.
	 */
	public static Vector<CustomReportColumn> getAgencySynthesisOffenceColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  60, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.minor"), Integer.class.getName(), "",  10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.serious"), Integer.class.getName(), "",  10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.verySerious"), Integer.class.getName(), "",  10, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "",  10, column.size() + 1));
		return column;
	}

	/**
	 * All seven columns are text with width 0, including the date, time and both threshold values.
	 */
	public static Vector<CustomReportColumn> getAgencyOffenceColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.time"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.designation"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.autorisedThreshold"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.threshold"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.type"), String.class.getName(), "",  0, column.size() + 1));
		return column;
	}

	/**
	 * Fixed widths of 20, 15, 45 and 20, summing to 100. The cost is an integer with grouping.
	 */
	public static Vector<CustomReportColumn> getOffenceAlertColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "dd/MM/yyyy",  20, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("offence.threshold"), String.class.getName(), "",  15, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.designation"), String.class.getName(), "",  45, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cost"), Integer.class.getName(), "# ###",  20, column.size() + 1));
		return column;
	}

	/**
	 * Eleven columns, each with fixed width 9, for 99 in total. Only the last activation column is
	 * typed as a Date.
	 */
	public static Vector<CustomReportColumn> getDefaultUserColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		int columnWidth = 9;
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.login"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.lastName"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.firstName"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.company"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("profil"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.restriction.company"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.restriction.agency"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.restriction.driver"), String.class.getName(), "",  columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.enable"), String.class.getName(), "", columnWidth, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.lastActivationAction"), Date.class.getName(), "dd/MM/yyyy", columnWidth, column.size() + 1));
		return column;
	}

	/**
	 * The first four columns all carry the serviceTotal label at positions 1 to 4. The remaining
	 * five match the fixed columns the service report places after its activity columns.
	 */
	public static CustomReport getNDDSServiceSynthesis() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("service.synthesis"), 0, null, null);
		Vector<CustomReportColumn> columns = new Vector<CustomReportColumn>();
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.serviceTotal"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.serviceTotal"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.serviceTotal"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.serviceTotal"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.missing"), String.class.getName(), "",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.missingTime"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.totalPaid"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.nightTime"), Integer.class.getName(), "time",  0, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("activity.amplitude"), Integer.class.getName(), "time",  0, columns.size() + 1));
		cr.setColumn(columns);
		return cr;
	}

	/**
	 * Date is fixed at 15. The service total and one column per day type share 100 / (n + 2), so 3
	 * types gives 20 and an empty list gives 50. The time flag picks the "time" format over the "#
	 * ###" format for the day-type columns only.
	 */
	public static CustomReport getServiceMissingDefault(boolean time) {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("globalActivity.synthesis"), 0, null, null);
		Vector<CustomReportColumn> columns = new Vector<CustomReportColumn>();
		int columnWidth = 100 / (JourType.getList().size() + 2);
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.date"), Date.class.getName(), "dd/MM/yyyy",  15, columns.size() + 1));
		columns.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.serviceTotal"), Integer.class.getName(), "time",  columnWidth, columns.size() + 1));

		for(JourType type : JourType.getList()){
			columns.add(new CustomReportColumn(0, 0, type.getCode(), Integer.class.getName(), time ? "time" : "# ###",  columnWidth, columns.size() + 1));
		}
		cr.setColumn(columns);
		return cr;
	}

	/**
	 * Begin and end times are String columns with the "time" format, kept separate from their Date
	 * columns. The total is an integer with an empty format.
	 */
	public static CustomReport getVehicleSynthesis() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("report.vehicleSynthesis"), 0, null, null);
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.vehicle"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.beginDate"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.begin"), String.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.endDate"), Date.class.getName(), "dd/MM/yyyy",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.end"), String.class.getName(), "time",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.total"), Integer.class.getName(), "",  0, column.size() + 1));
		cr.setColumn(column);
		return cr;
	}

	/**
	 * Fixed widths of 25, 25, 30 and 20, summing to 100. All four are text, with the length column
	 * unformatted.
	 */
	public static Vector<CustomReportColumn> getDefaultDriverDayDetailColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.begin"), String.class.getName(), "time", 25, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.end"), String.class.getName(), "time",  25, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.activity"), String.class.getName(), "",  30, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.length"), String.class.getName(), "",  20, column.size() + 1));
		return column;
	}

	/**
	 * Driver list report that wraps getDriversColumn under the "driver.list" title.
	 */
	public static CustomReport getDriversReport() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("driver.list"), 0, null, null);
		cr.setColumn(getDriversColumn());
		return cr;
	}

	/**
	 * Seven text columns with width 0. Card expiry and last download are kept as text rather than
	 * dates.
	 */
	public static Vector<CustomReportColumn> getDriversColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.firstName"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.lastName"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cardNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.expiry"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.last.download"), String.class.getName(), "",  0, column.size() + 1));
		return column;
	}

	/**
	 * Shares its title with getDriversReport but uses the shorter download layout.
	 */
	public static CustomReport getDriversDownloadReport() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("driver.list"), 0, null, null);
		cr.setColumn(getDriversDownloadColumn());
		return cr;
	}

	/**
	 * The same layout as getDriversColumn without the expiry column, so last download moves up to
	 * position 6.
	 */
	public static Vector<CustomReportColumn> getDriversDownloadColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.firstName"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.lastName"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("user.registration"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.cardNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.last.download"), String.class.getName(), "",  0, column.size() + 1));
		return column;
	}

	/**
	 * Vehicle list report that wraps getVehiclesColumn under the "vehicle.list" title.
	 */
	public static CustomReport getVehiclesReport() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("vehicle.list"), 0, null, null);
		cr.setColumn(getVehiclesColumn());
		return cr;
	}

	/**
	 * Eight text columns with width 0: identity and brand details, last download, then the onboard
	 * unit brand and version.
	 */
	public static Vector<CustomReportColumn> getVehiclesColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.identificationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.brand"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.designation"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.last.download"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.vuBrand"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.vuVersion"), String.class.getName(), "",  0, column.size() + 1));
		return column;
	}

	/**
	 * Shares its title with getVehiclesReport but keeps only the columns of the download layout.
	 */
	public static CustomReport getVehiclesDownloadReport() {
		CustomReport cr = new CustomReport(0, LanguageTranslator.getString("vehicle.list"), 0, null, null);
		cr.setColumn(getVehiclesDownloadColumn());
		return cr;
	}

	/**
	 * Four text columns: agency, registration, designation and last download, numbered 1 to 4.
	 */
	public static Vector<CustomReportColumn> getVehiclesDownloadColumn() {
		Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.agency"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("vehicle.registrationNumber"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.designation"), String.class.getName(), "",  0, column.size() + 1));
		column.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.last.download"), String.class.getName(), "",  0, column.size() + 1));
		return column;
	}
}
