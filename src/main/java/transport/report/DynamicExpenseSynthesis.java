/*
 * Builds a per-agency expense synthesis report: one row per driver, with a count and an amount for
 * each expense type code and a total. setValues settles the custom report and parameters.
 * buildOneAgency fills the shared data rows for a single agency from its loaded expense list.
 * process or buildData then hand each agency's rows to loadReport as a Jasper map data source.
 * process and showOverview clear data when they finish, so a later call builds the rows again.
 */
package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.TMDynamicReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJExpensesSynthesisGenerator;

/**
 * Fait la somme des dépenses des conducteurs, par agence.
 */

public class DynamicExpenseSynthesis extends DynamicGeneric implements Overviewable{
/**
 * This class keeps its own customReport, apart from the one in DynamicGeneric; the setCustomReport
 * method here sets both.
 */
CustomReport customReport=null;	


    public DynamicExpenseSynthesis(){
	    setGenerator(new DJExpensesSynthesisGenerator());
	   }
	
/**
 * The custom report comes from params when CUSTOM_REPORT is given, otherwise the expense synthesis
 * default. Its stored properties go into userParameters first, then are replaced by the call's
 * params.
 */
public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicules, Map<String,Object> params){
	super.setValues(pb, report, agencies, drivers, vehicules, params);
	if(params.get("RESOLUTION")!=null){
	    	TimsLogger.debug("#DynamicExpenseSynthesis.setValues# RESOLUTION workaround");
	    	params.put("RESOLUTION", params.get("RESOLUTION").toString());
	    	}
	customReport=(params.get("CUSTOM_REPORT")!=null)?(CustomReport)params.get("CUSTOM_REPORT"):CustomReportFactory.getExpenseSynthesisDefault();
	// This must come before the clear below, or the report's saved properties would be lost
	// instead of reaching userParameters.
	userParameters.putAll(customReport.getProperties());
	customReport.getProperties().clear();
	customReport.getProperties().putAll(params);

	}

/**
 * Calling super keeps the parent's field and user parameters in step with this class's field.
 */
public void setCustomReport(CustomReport customReport){
	super.setCustomReport(customReport);
	this.customReport=customReport;}


/**
 * Builds the report structure once, then loads one report per agency with rows and generates them
 * together. The progress bar gets one step per agency.
 */
public void process() throws Exception{
boolean needBuild=false;

	// needBuild is fixed before the loop. If rows already exist, no agency is rebuilt and each
	// agency is loaded with those same rows.
	if(data==null || data.size()==0){
		TimsLogger.debug("#DynamicExpensesSynthesis.process# Build during process. ("+agencies.size()+" agencies to build)");
		needBuild=true;	
		}
	if(pb!=null){
		    pb.getBar().setString("génération de la structure du rapport");
		     pb.getBar().setMaximum(agencies.size());
		     pb.getBar().setMinimum(0);
		      pb.getBar().setValue(0);
	 	    }	
	getGenerator().setReport(customReport);
	getGenerator().prebuild();
	userParameters.put("DEBUT", begin);
	userParameters.put("FIN", end);
	userParameters.put("TITLE",customReport.getName());

	for(int x=0;x<agencies.size();x++){
		if(pb!=null){
			pb.getBar().setValue(pb.getBar().getValue()+1);
			}
		Agence agency=agencies.get(x);
		if(needBuild){
				buildOneAgency(agency, null);
				}
		// An agency with no driver rows gets no report loaded.
		if(data.size()!=0){
			userParameters.put("AGENCE", agency.getDescription());
			if(pb!=null)pb.getBar().setString(LanguageTranslator.getString("generics.generation")+" : "+agency.getDescription());
			loadReport(agency,  new JRMapCollectionDataSource(data));
			}
		}
	if(pb!=null)
		pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
	if(data.size()==0)TimsLogger.debug("#DynamicExpensesSynthesis.process# no data");
	// Clearing the print list and the rows afterwards means the next process call starts empty and
	// rebuilds.
	generate();
	jasperPrintList.clear();
	data.clear();
	}	

	

/**
 * Needs begin and end. A failing agency is logged and skipped, and a report is still loaded for
 * every agency that produced rows.
 */
public void buildData() throws Exception{
if(begin!=null && end!=null){
	if(pb!=null){
		    pb.getBar().setString("génération de la structure du rapport");
		     pb.getBar().setMaximum(agencies.size());
		     pb.getBar().setMinimum(0);
		      pb.getBar().setValue(0);
	 	    }
	
	for(java.util.Iterator<fr.bradevio.data.bdd.Agence> iter=agencies.iterator();iter.hasNext();){
		Agence agency=iter.next();
		try{
			buildOneAgency(agency, null);
			}
		catch(Exception ex){
				TimsLogger.warn("build Error on ."+agency.getDescription());
				ex.printStackTrace();
				}
			
		if (data.size()==0)continue;
		userParameters.put("AGENCE", agency.getDescription());
		loadReport(agency,  new JRMapCollectionDataSource(data));
		}
	}
	else TimsLogger.warn("missing parameters begin or end");
	}


/**
 * When expensesList is null, expenses are loaded for the agency and period. That load is filtered
 * to the single driver when only one driver is selected, or to driver id 0 otherwise. The list is
 * consumed from its front while walking the drivers in order, so a driver's expenses are only
 * counted when they lead the list when that driver is reached. For example, expenses [D1, D1, D2]
 * with drivers [D1, D2] give D1 two expenses and D2 one.
 */
public void buildOneAgency(Agence agency, Vector<DriverExpenses> expensesList){
int counter=0;
Conducteur currentDriver=null;
// With exactly one selected driver only that driver is used. Otherwise all drivers of the agency
// are loaded, archived ones included.
Vector<Conducteur> toProcess=(drivers.size()==1)?drivers:Conducteur.loadListWithArchive(Integer.valueOf(agency.getCleAgence()));
if(data==null)data=new ArrayList<Map<String,?>>();
data.clear();
if(pb!=null)pb.getBar().setString(LanguageTranslator.getString("generics.process")+" : "+agency.getDescription());
if (expensesList==null){
	Transport.ps.startOperation();
	expensesList=DriverExpenses.loadList(agency.getCleAgence(),(toProcess.size()==1)? toProcess.get(0).getCleConducteur():0, begin, end);
	Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DES.buildOneAgency# requête DriverExpenses.loadList : "+expensesList.size()+" frais récupérés");
	}
Transport.ps.startOperation();
	for(int x=0;x<toProcess.size();x++){
		if(expensesList.size()==0){
			TimsLogger.debug("#ExpensisSynthesis.process# no expenses left...");
			break;
			}
		// Drivers of another agency are skipped and consume nothing.
		if(toProcess.get(x).getCleAgence()==agency.getCleAgence()){
			currentDriver=toProcess.get(x);
			TimsLogger.debug("#ExpensisSynthesis.process# C'est le début du conducteur "+currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");
			if(pb!=null)pb.getBar().setString(agency+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
			HashMap<String,Object> driverLine=new HashMap<String,Object>();
			counter=0;
			Float amount=Float.valueOf("0");
			driverLine.put(LanguageTranslator.getString("generics.agency"), agency.getDescription());
			driverLine.put(LanguageTranslator.getString("generics.driver"),currentDriver.getNom()+" "+currentDriver.getPrenom());
			// consume the leading expenses that belong to the current driver
			while(expensesList.get(0).getDriverId()==currentDriver.getCleConducteur()){
				try{
				ExpensesType expenseType=ExpensesType.getExpenses(expensesList.get(0).getExpensesId());
				String expensesName=expenseType.getCode();
				// Counts and amounts are stored per expense type code. Two expenses of code C with
				// amounts 10 and 5 give C_COUNT 2 and C_AMOUNT 15.0.
				int currentValue=(driverLine.get(expensesName+"_COUNT")==null)?0:Integer.parseInt(driverLine.get(expensesName+"_COUNT").toString());
				driverLine.put(expensesName+"_COUNT", currentValue+1);
				Float v =(driverLine.get(expensesName+"_AMOUNT")==null)?0f:Float.parseFloat(driverLine.get(expensesName+"_AMOUNT").toString());
				driverLine.put(expensesName+"_AMOUNT", v+expensesList.get(0).getAmount());
				counter++;
				amount+=expensesList.get(0).getAmount();
				}
				catch(ExpensesNotFoundException ex){
					TimsLogger.warn("Type de frais non trouvé "+expensesList.get(0).getExpensesId());
					}
				// The expense is removed even when its type was not found, so an unknown type is
				// dropped without being counted.
				expensesList.remove(0);
				if (expensesList.size()==0) break;
				}
			driverLine.put(LanguageTranslator.getString("generics.total")+"_COUNT", counter);
			driverLine.put(LanguageTranslator.getString("generics.total")+"_AMOUNT", amount);
			
			// Drivers with no counted expense get no row.
			if(counter!=0)data.add(driverLine);
			TimsLogger.debug("#ExpensisSynthesis.process# C'est la fin du conducteur "+currentDriver.getNom());
			}
		}
Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DES.buildOneAgency# build one agency");
}


/**
 * Tries agencies in order until one yields rows, and prints a message and leaves the table
 * untouched when none does.
 */
public void showOverview(JTable table){
int x=0;


if(data==null || data.size()==0){
	int count=0;
	while(count==0){
	   try{
		if(x<agencies.size()){
			buildOneAgency(agencies.get(x), null);
			count=data.size();
			x++;
			}
		else{
		System.err.println("#DynamicDriverExpenses.showOverview# no overviewable datas available");
		return;
		}
		}
	catch(Exception ex){
		// A failing agency is logged and skipped, so the search goes on with the next one.
		TimsLogger.warn("#DynamicDriverExpenses.showOverview# build Error on ."+drivers.get(x).getNom());
		ex.printStackTrace();
		x++;
		}
	}
}


	// The model gets a copy of the rows, so the clear below does not empty the table.
	TMDynamicReport model=new TMDynamicReport(customReport,customReport.getColumn(),new ArrayList<Map<String,?>>(data));
	table.setModel(model);
	// The model gets a copy of the rows, which are cleared after it is built so a later process()
	// rebuilds them.
	data.clear();

}


}
