/*
 * Produces the accident graphic report: accidents in the period are grouped by month, and each
 * month's counts by responsibility level plus its summed total and insured costs become one row.
 * setValues picks the cost or responsibility variant from the report's translation id, setting the
 * title and COST parameter and the flag that process reads. process loads the accidents, fills the
 * rows, loads them under the accident report name and generates the output.
 */
package transport.report;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Accident;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.jfree.data.category.DefaultCategoryDataset;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

/**Accident graphic report.
 *
 */
public class AccidentGraphic extends DynamicGeneric {

	private Collection<Map<String,?>> data = null; 
	/**
	 * True for the cost variant; process reads it as this.cost because a local float of the same
	 * name holds the monthly cost total.
	 */
	private boolean cost=false;

	@Override
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params) {
		super.setValues(pb, report, agencies, drivers, vehicles, params);
		if(report.getTranslationId().equals("accident-cost-graphic")){
			userParameters.put("GRAPH_TITLE", LanguageTranslator.getString("accident.graphByCost"));
			userParameters.put("COST", 1);
			cost=true;
		} else {
			userParameters.put("GRAPH_TITLE", LanguageTranslator.getString("accident.graphByResponsability"));
			userParameters.put("COST", 0);
		}

	}

	@Override
	public void process() {
		//Initialisation
		data = new ArrayList<Map<String,?>>();

		SimpleDateFormat sdf = new SimpleDateFormat("MMM yy");
		// On charge les accidents
		Vector<Accident> tmp = Accident.loadList(agencies.size()==1 ? agencies.get(0) : null, begin, end);

		// Paramètres du rapport
		userParameters.put("AGENCY", agencies.size()==1 ? agencies.get(0).getDescription() : LanguageTranslator.getString("generics.all"));
		userParameters.put("COMPANY", BddTransport.getInstance().getCompany().getNomSociete());

		TimsLogger.info("#AccidentGraphic# traitements de "+tmp.size()+" accidents");
		// On comptabilise les accidents par mois
		int count0 = 0;
		int count50 = 0;
		int count100 = 0;
		float cost = 0;
		float insCost= 0;
		String accMonth;
		String curMonth = null;
		// Initialisation du dataset
		DefaultCategoryDataset chartData = new DefaultCategoryDataset();
		for(Accident toAdd : tmp){
			// With several agencies, accidents of agencies outside the selection are skipped.
			if(agencies.size() > 1 && Agence.find(agencies, toAdd.getAgencyId()) == null) continue;
			accMonth = sdf.format(toAdd.getDay());
			// Months are grouped by consecutive runs of the same "MMM yy" label, so one row per
			// month relies on accidents arriving in date order; the first accident only sets
			// curMonth since nothing is open yet.
			if(!accMonth.equals(curMonth)){
				if(curMonth!=null){
					// On ajoute les données du mois précédent à la Map
					data.add(fillMap(curMonth,count0,count50,count100,cost,insCost));
					// On ajoute les données dans le graphique
					if(!this.cost){
						chartData.addValue(count0, "0 %", curMonth);
						chartData.addValue(count50, "50 %", curMonth);
						chartData.addValue(count100, "100 %", curMonth);
					} else {
						chartData.addValue(cost, LanguageTranslator.getString("generics.cost"), curMonth);
						chartData.addValue(insCost, LanguageTranslator.getString("accident.totalInsurance"), curMonth);
					}
				}
				curMonth = accMonth;
				count100=0;
				count50=0;
				count0=0;
				insCost=0;
				cost=0;
			}
			// Responsibility 0, 1 and 2 are counted in the 0, 50 and 100 columns; any other value
			// adds only to the costs.
			if(toAdd.getResponsability()==0) count0++;
			else if(toAdd.getResponsability()==1) count50++;
			else if(toAdd.getResponsability()==2) count100++;
			cost += toAdd.getTotalCost();
			insCost += toAdd.getTotalInsurance();
		}

		// Pour le dernier mois
		data.add(fillMap(curMonth,count0,count50,count100,cost,insCost));

		try {
			// A loading failure is only printed, and generate still runs.
			load(new JRMapCollectionDataSource(data),LanguageTranslator.getString("report.accident"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Generate report
		generate();
	}

	/**
	 * Fill a map with the accident counts and costs of one month
	 */
	private Map<String,?> fillMap(String curMonth, int count0, int count50, int count100, float cost, float insCost){
		// Counts go under keys "0", "50" and "100", costs under COST and INS_COST.
		HashMap<String,Object> accidentHM = new HashMap<String,Object>();
		accidentHM.put("MONTH", curMonth);
		accidentHM.put("0", count0);
		accidentHM.put("50", count50);
		accidentHM.put("100", count100);
		TimsLogger.debug("curMonth = "+curMonth+" count0 = "+count0+" count50 = "+count50+" count100 = "+count100+" cost="+cost+" insCost="+insCost);
		accidentHM.put("COST", cost);
		accidentHM.put("INS_COST", insCost);
		return accidentHM;
	}

	/**
	 * Prints every row's keys and values to standard output.
	 */
	public void afficheData(){
		for(Map<String,?> tmp : data){
			System.out.print("\nnew line : ");
			for(Object value : tmp.keySet())
				System.out.print(value.toString()+" : "+tmp.get(value).toString()+"   ");
		}
	}
}
