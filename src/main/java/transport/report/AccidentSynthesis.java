package transport.report;

import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

/**
 * 
 * The print generator to build an accident synthesis report.
 * 
 *
 */
public class AccidentSynthesis extends DynamicGeneric {
	private ArrayList<Map<String, ?>> data = null;
	
	/** Default constructor */
	public AccidentSynthesis() {
		super();
	}

	/** @see transport.report.DynamicGeneric.setValues(..) */
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, 
			Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
	}

	/** @see transport.report.DynamicGeneric.process() */
	public void process() {
		// create the report template
		this.customReport = CustomReportFactory.getAccidentSynthesis();
		
		// create the report builder
		this.setGenerator(new DJGenerator());
		this.getGenerator().setReport(this.customReport);
		this.getGenerator().prebuild();
				
		// add begin and end date as jasper parameters
		this.userParameters.put("DEBUT", this.begin);
		this.userParameters.put("FIN", this.end);
		this.userParameters.put("TITLE", this.customReport.getName());
		
		// load data
		// retrieve all data from DB and instanciate variables
		this.data = new ArrayList<Map<String, ?>>();
		
		// Agency filtering follows the same rule as the accident list: a single agency filters,
		// anything else passes null and the loop skips the agencies left out.
		Vector<Accident> tmp = Accident.loadList(((this.agencies.size() == 1) ? this.agencies.get(0) : null), this.begin, this.end);
		String total = LanguageTranslator.getString("generics.total");
		String unk = LanguageTranslator.getString("generics.unknown");
		HashMap<String, Object> first = new HashMap<String, Object>();
		HashMap<String, Object> second = new HashMap<String, Object>();
		HashMap<String, Object> third = new HashMap<String, Object>();
		HashMap<String, Object> fourth = new HashMap<String, Object>();
		// Row order is significant: the loop below uses getResponsability() as the row index, so
		// levels 0, 1 and 2 go into first, second and third. The value -1 has no row of its own
		// and is counted in the total row only.
		this.data.add(first);
		this.data.add(second);
		this.data.add(third);
		this.data.add(fourth);
		
		// initialize data hashmap to 0
		first.put(LanguageTranslator.getString("generics.responsability"), LanguageTranslator.getString("accident.0"));
		second.put(LanguageTranslator.getString("generics.responsability"), LanguageTranslator.getString("accident.50"));
		third.put(LanguageTranslator.getString("generics.responsability"), LanguageTranslator.getString("accident.100"));
		fourth.put(LanguageTranslator.getString("generics.responsability"), LanguageTranslator.getString("generics.total"));

		// Every counter starts at zero so the template gets a value for every column, even when no
		// accident falls in that cell.
		first.put(total, 0);
		first.put(unk, 0);
		first.put(unk + "_COST", new Float(0));
		first.put(unk + "_INS_COST", new Float(0));
		second.put(total, 0);
		second.put(unk, 0);
		second.put(unk + "_COST", new Float(0));
		second.put(unk + "_INS_COST", new Float(0));
		third.put(total, 0);
		third.put(unk, 0);
		third.put(unk + "_COST", new Float(0));
		third.put(unk + "_INS_COST", new Float(0));
		fourth.put(total, 0);
		fourth.put(unk, 0);
		fourth.put(unk + "_COST", new Float(0));
		fourth.put(unk + "_INS_COST", new Float(0));
		
		for(VehicleAnalyticCode vac : VehicleAnalyticCode.getList()) {
			// Only 6-character codes make a column, and only the last three characters are kept.
			// Two codes with the same ending share a column, for example "ABC123" and "XYZ123"
			// both become "123".
			if(vac.getCode().length() != 6) {
				continue;
			}
			String workCode = vac.getCode().substring(3);
			first.put(workCode, 0);
			first.put(workCode + "_COST", new Float(0));
			first.put(workCode + "_INS_COST", new Float(0));
			second.put(workCode, 0);
			second.put(workCode + "_COST", new Float(0));
			second.put(workCode + "_INS_COST", new Float(0));
			third.put(workCode, 0);
			third.put(workCode + "_COST", new Float(0));
			third.put(workCode + "_INS_COST", new Float(0));
			fourth.put(workCode, 0);
			fourth.put(workCode + "_COST", new Float(0));
			fourth.put(workCode + "_INS_COST", new Float(0));
		}
		
		for(Accident toAdd : tmp){
			if(this.agencies.size() > 1 && Agence.find(this.agencies, toAdd.getAgencyId()) == null) continue;
			// extract information from objects
			Map<String, Object> toFill = (toAdd.getResponsability() < 0) ? null : (Map<String, Object>) this.data.get(toAdd.getResponsability());
			
			VehicleAnalyticCode vehicleAc = null;
			try {
				vehicleAc = VehicleAnalyticCode.get(Vehicule.getVehicule(this.vehicles, toAdd.getVehicleId()).getAnalyticCodeId());
			} catch (DBObjectNotFoundException e) {
				TimsLogger.warn("#AccidentReport.process()# VehicleAnalyticCode has not been found ");
			}
			
			// Accidents whose code is missing or not 6 characters long are counted in the
			// "unknown" column.
			String vac = (vehicleAc == null || vehicleAc.getCode().length() != 6) ? LanguageTranslator.getString("generics.unknown") : vehicleAc.getCode().substring(3);
			// The accident is counted in the row for its responsibility level and in the fourth
			// (total) row.
			if (toFill != null) {
				addAccident(toFill, vac, total, toAdd);
			}
			addAccident(fourth, vac, total, toAdd);
		}
		
		// load data to the jasper report and generate
		try {
			this.load(new JRMapCollectionDataSource(this.data), LanguageTranslator.getString("report.accident"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// create the report and render it
		this.generate();
	}
	
	private static void addAccident(Map<String, Object> toFill, String vac, String total, Accident toAdd) {
		Integer existingCount = (Integer) toFill.get(vac);
		Float existingCost = (Float) toFill.get(vac + "_COST");
		Float existingInsCost = (Float) toFill.get(vac + "_INS_COST");
		
		// A null value covers suffixes that were never set to zero above; the first accident
		// starts the sum.
		toFill.put(vac, (existingCount == null) ? 1 : existingCount.intValue() + 1);
		toFill.put(vac + "_COST", (existingCost == null) ? toAdd.getTotalCost() : existingCost.floatValue() + toAdd.getTotalCost());
		toFill.put(vac + "_INS_COST", (existingInsCost == null) ? toAdd.getTotalInsurance() : existingInsCost.floatValue() + toAdd.getTotalInsurance());
		toFill.put(total, (Integer) toFill.get(total) + 1);
	}
	
	public void afficheData() {
		for(Map<String, ?> tmp : this.data) {
			System.out.print("\nnew line : ");
			for(Object value : tmp.keySet()) {
				System.out.print(value.toString());
				System.out.print(" : " + tmp.get(value).toString() + "   ");
			}
		}
	}
}
