/*
 * Builds a fuel consumption report with one row per agency, driver or vehicle and hands the rows
 * to a Jasper map-collection data source. setValues reads the ALERT and REPORT_TARGET user
 * parameters. process then picks a layout from CustomReportFactory, prebuilds a DJGenerator and
 * calls one of three loaders, each appending one map per consumption total to the shared data
 * list. In alert mode the agency and driver loaders keep only rows above a target consumption, and
 * driver rows also list poorly evaluated criteria. Row keys are translated labels, so they follow
 * the current language.
 */
package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ConsumptionEval;
import fr.bradevio.data.bdd.ConsumptionEvalCriteria;
import fr.bradevio.data.bdd.ConsumptionMark;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

public class ConsumptionReport extends DynamicGeneric
{
	/**
	 * True only when the ALERT parameter is the string "1"; a missing or other value leaves it
	 * false. REPORT_TARGET below selects the loader in process.
	 */
	boolean alertMode = false;
	// 0: agency, 1: driver, 2: vehicle
	int REPORT_TARGET = 1;

	@Override
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies,
			Vector<Conducteur> drivers, Vector<Vehicule> vehicles,
			Map<String, Object> params)
	{
		// Runs the superclass setup before userParameters is read by the next two lines.
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		alertMode = "1".equals(userParameters.get("ALERT"));
		// A missing REPORT_TARGET falls back to 1, the driver loader; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException out of setValues.
		REPORT_TARGET = userParameters.get("REPORT_TARGET")==null?1:Integer.parseInt(userParameters.get("REPORT_TARGET").toString());
	}

	@Override
	public void process()
	{
		// The layout depends on both flags and is built before the generator, which receives it at
		// setReport.
		customReport = CustomReportFactory.getConsumptionList(alertMode,REPORT_TARGET);
		customReport.setName(report.getCustomizedName());
		if(alertMode)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Alert layouts get the landscape template through the properties map.
			map.put("TEMPLATE", DJGenerator.LANDSCAPE_TEMPLATE);
			customReport.setProperties(map);
		}

		setGenerator(new DJGenerator());
		// The generator is configured and prebuilt before any data is loaded.
		getGenerator().setWithTotal(false);
		getGenerator().setReport(customReport);
		getGenerator().prebuild();

		// The period bounds and the customized title go into userParameters after the name is set
		// above, so TITLE carries that name.
		userParameters.put("DEBUT", begin);
		userParameters.put("FIN", end);
		userParameters.put("TITLE", customReport.getName());

		data = new ArrayList<Map<String,?>>();

		// Any target other than 0, 1 or 2 loads nothing, and an empty report is still printed and
		// generated.
		switch (REPORT_TARGET) {
		case 0:loadAgencyData();break;
		case 1:loadDriverData();break;
		case 2:loadVehicleData();break;
		}

		try
		{
			// A failure in print or load is only printed, and generate still runs afterwards.
			print();
			load(new JRMapCollectionDataSource(data),
					LanguageTranslator.getString("report.consumption"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		generate();
	}

	/**
	 * Vehicle rows ignore alertMode; every total is reported.
	 */
	private void loadVehicleData()
	{
		String unk = LanguageTranslator.getString("generics.unknown");
		for (Agence agency : agencies)
		{
			// Totals are queried once per selected agency with grouping argument 2, the driver
			// loader passing 1 at the same position; a null list skips the agency.
			Vector<FuelConsumption> list = FuelConsumption.loadTotal(agency.getCleAgence(), 0, 0, begin, end, 2, -1);
			if (list != null)
			{
				for (FuelConsumption cons : list)
				{
					try
					{
						// The vehicle is looked up among the selected vehicles; a
						// DBObjectNotFoundException drops only this row with a warning.
						Vehicule vehicle = Vehicule.getVehicule(vehicles, cons.getVehicleId());
						HashMap<String, Object> acc = new HashMap<String, Object>();
						acc.put(LanguageTranslator.getString("generics.agency"), agency.getDescription());
						// A null vehicle shows the translated unknown label instead of an
						// identification number.
						acc.put(LanguageTranslator.getString("generics.vehicle"), vehicle == null ? unk : vehicle.getIdentificationNumber());
						acc.put(LanguageTranslator.getString("generics.consumption"), cons.getLiters());
						acc.put(LanguageTranslator.getString("fuel.consumptionPer100"), cons.getConsumption());
						acc.put(LanguageTranslator.getString("generics.km"), cons.getKm());
						acc.put(LanguageTranslator.getString("generics.length"), cons.getLength());
						data.add(acc);
					}
					catch (DBObjectNotFoundException e)
					{
						TimsLogger.warn("#ConsumptionReport.process()# Vehicle has not been found ");
					}
				}
			}
		}
	}

	/**
	 * Unlike the other loaders, one loadTotal call covers all agencies, with 0 as the agency key
	 * and grouping argument 0, and each total is matched back to the selection with Agence.find.
	 */
	private void loadAgencyData()
	{
		String unk = LanguageTranslator.getString("generics.unknown");
		Vector<FuelConsumption> list = FuelConsumption.loadTotal(0, 0, 0, begin, end, 0, -1);
		if (list != null)
			for (FuelConsumption cons : list)
			{
				Agence agency = Agence.find(agencies, cons.getAgencyId());
				HashMap<String, Object> acc = new HashMap<String, Object>();
				// Alert example: a total of 35.2 per 100 km against an agency target of 32 is
				// kept; 30.0 is dropped.
				if(alertMode)
				{
					// Compares consumption per 100 with the agency target; an agency outside the
					// selection has no target and is not compared.
					if (agency != null && cons.getConsumption() > agency.getTargetConsumption())
					{
						// Inside the alert branch agency is already non-null, so the unknown label
						// only appears in the non-alert branch for agencies outside the selection.
						acc.put(LanguageTranslator.getString("generics.agency"), agency == null ? unk : agency.getDescription());
						acc.put(LanguageTranslator.getString("generics.consumption"), cons.getLiters());
						acc.put(LanguageTranslator.getString("fuel.consumptionPer100"), cons.getConsumption());
						acc.put(LanguageTranslator.getString("generics.km"), cons.getKm());
						acc.put(LanguageTranslator.getString("generics.length"), cons.getLength());
						data.add(acc);
					}
				}
				else
				{
						acc.put(LanguageTranslator.getString("generics.agency"), agency == null ? unk : agency.getDescription());
						acc.put(LanguageTranslator.getString("generics.consumption"), cons.getLiters());
						acc.put(LanguageTranslator.getString("fuel.consumptionPer100"), cons.getConsumption());
						acc.put(LanguageTranslator.getString("generics.km"), cons.getKm());
						acc.put(LanguageTranslator.getString("generics.length"), cons.getLength());
						data.add(acc);
				}
			}
	}

	/**
	 * Totals are queried per selected agency with grouping argument 1, and each total's driver is
	 * looked up among the selected drivers.
	 */
	private void loadDriverData()
	{
		String unk = LanguageTranslator.getString("generics.unknown");
		for (Agence agency : agencies)
		{
			Vector<FuelConsumption> list = FuelConsumption.loadTotal(agency.getCleAgence(), 0, 0, begin, end, 1, -1);
			if (list != null)
			{
				for (FuelConsumption cons : list)
				{
					try
					{
						Conducteur driver = Conducteur.getDriver(drivers, cons.getDriverId());
						if(alertMode)
						{
							// Keeps the row only when consumption per 100 km exceeds the driver's
							// own target, for example 34 against 30.
							if (cons.getConsumption() > driver.getTargetConsumption())
							{
								HashMap<String, Object> acc = new HashMap<String, Object>();
								acc.put(LanguageTranslator.getString("generics.agency"), agency.getDescription());
								acc.put(LanguageTranslator.getString("generics.driver"), driver == null ? unk : driver.getNom() + " " + driver.getPrenom());
								acc.put(LanguageTranslator.getString("generics.consumption"), cons.getLiters());
								acc.put(LanguageTranslator.getString("fuel.consumptionPer100"), cons.getConsumption());
								acc.put(LanguageTranslator.getString("generics.km"), cons.getKm());
								acc.put(LanguageTranslator.getString("generics.length"), cons.getLength());
								if(alertMode)
								{
									String alertCriteria = "";
									// Marks are loaded for this driver, and each mark whose
									// evaluation percentage is below 40 appends its criterion
									// name; a mark whose evaluation or criterion is missing is
									// printed and skipped.
									Vector<ConsumptionMark> test = ConsumptionMark.loadList(0, cons.getDriverId());
									for(ConsumptionMark tmp : test)
									{

										try
										{
											ConsumptionEval ce = ConsumptionEval.get(null, tmp.getConsumptionEvalId());
											ConsumptionEvalCriteria criteria = ConsumptionEvalCriteria.get(null, tmp.getCriteriaId());
											if(ce.getPercentage() < 40)
												alertCriteria += ", " + criteria.getName();
										}
										catch (DBObjectNotFoundException e)
										{
											e.printStackTrace();
										}
									}
									// substring(2) drops the leading ", ": marks on criteria A at
									// 30, B at 55 and C at 20 give ", A, C" and then "A, C"; with
									// no low mark the translated none label is used.
									acc.put(LanguageTranslator.getString("consumption.badEval"), alertCriteria.length()<2? LanguageTranslator.getString("generics.none"):alertCriteria.substring(2));
								}
								data.add(acc);
							}
						}
						else
						{
								HashMap<String, Object> acc = new HashMap<String, Object>();
								acc.put(LanguageTranslator.getString("generics.agency"), agency.getDescription());
								acc.put(LanguageTranslator.getString("generics.driver"), driver == null ? unk : driver.getNom() + " " + driver.getPrenom());
								acc.put(LanguageTranslator.getString("generics.consumption"), cons.getLiters());
								acc.put(LanguageTranslator.getString("fuel.consumptionPer100"), cons.getConsumption());
								acc.put(LanguageTranslator.getString("generics.km"), cons.getKm());
								acc.put(LanguageTranslator.getString("generics.length"), cons.getLength());
								data.add(acc);
						}

					}
					catch (DriverNotFoundException e)
					{
						// A DriverNotFoundException drops only the current total's row.
						TimsLogger.warn("#AccidentReport.process()# Vehicle or Driver has not been found ");
					}
				}
			}
		}
	}
}
