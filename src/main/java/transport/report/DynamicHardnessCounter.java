/*
 * Builds a hardness counter report: one row per selected driver, with the counter for each
 * hardness code and a total. dataInitialization loads the year's attributions into a field, and
 * buildOneDriver needs it to have run first. process compiles the generator, builds a row for each
 * driver when none exist, and loads all rows as one Jasper data source. buildData and showOverview
 * fill the same rows by the same path.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Hardness;
import fr.bradevio.data.bdd.HardnessAttribution;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

public class DynamicHardnessCounter extends  DynamicGeneric{

public DynamicHardnessCounter(){
	setGenerator(new DJGenerator());
	
	}


public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicules, Map<String,Object> params){
	super.setValues(pb, report, agencies, drivers, vehicules, params);
	if(params.get("RESOLUTION")!=null){
	    	TimsLogger.debug("#DynamicService.setValues# RESOLUTION workaround");
	    	params.put("RESOLUTION", params.get("RESOLUTION").toString());
	    	}
	// As in the expense synthesis, the report's stored properties go into userParameters before
	// being replaced by the call's params.
	customReport=(params.get("CUSTOM_REPORT")!=null)?(CustomReport)params.get("CUSTOM_REPORT"):CustomReportFactory.getDefaultHardnessReport();
	userParameters.putAll(customReport.getProperties());
	customReport.getProperties().clear();
	customReport.getProperties().putAll(params);
	// Needs a non-null report, whose file name selects the template.
	customReport.getProperties().put("TEMPLATE","report/"+report.getFileName());
		
	}




/**
 * Unlike the parent, this does not copy the report's properties into the user parameters.
 */
public void setCustomReport(CustomReport customReport){
	this.customReport=customReport;}


public void showOverview(JTable table){
int x=0;


// buildOneDriver adds a row on every success, so the first driver that does not throw ends the
// search.
if(data==null || data.size()==0){
	dataInitialization();
	int serviceCount=0;
	while(serviceCount==0){
	   try{
		if(x<drivers.size()){
			buildOneDriver(drivers.get(x));
			serviceCount=data.size();
			x++;
			}
		else{
		System.err.println("#DynamicHardness.showOverview# no overviewable datas available");
		return;
		}
		}
	catch(Exception ex){
		// A failing driver is logged and skipped, so the search goes on with the next one.
		TimsLogger.warn("#DynamicHardness.showOverview# build Error on ."+drivers.get(x).getNom());
		ex.printStackTrace();
		x++;
		}
	}
}
// The found rows are discarded and the table is not changed.
data.clear();
}



public void process()throws Exception{
int x=0;
if(getGenerator()==null){
	TimsLogger.debug("#DynService.process# no generator defined, set DJServiceGenerator");
	setGenerator(new DJGenerator());
	}
Conducteur conducteur=null;

boolean needBuild=false;
// needBuild is decided once. When rows already exist, no driver is rebuilt and the attributions
// are not reloaded.
if(data==null || data.size()==0){
	TimsLogger.debug("#DynamicService.process# Build during process");
	needBuild=true;
	}

if(needBuild)
	dataInitialization();



if(pb!=null){
		    pb.getBar().setString("génération de la structure du rapport");
		     pb.getBar().setMaximum(drivers.size());
		     pb.getBar().setMinimum(0);
		      pb.getBar().setValue(0);
	 	    }
getGenerator().setReport(customReport);
getGenerator().prebuild();
userParameters.put("DEBUT", begin);
userParameters.put("FIN",end);
userParameters.put("TITLE",customReport.getName());
// A compilation failure ends process before any build or generation.
try{
      getGenerator().compile(userParameters);
      }
catch(Exception ex){
	TimsLogger.warn("#DynamucService.process# error on compilation");
	ex.printStackTrace();
	return;
	}
for(x=0;x<drivers.size();x++){
	conducteur=drivers.get(x);
	if(needBuild){
			try{
				buildOneDriver(conducteur);
				}
			catch(Exception ex){
				TimsLogger.warn("build Error on ."+conducteur.getNom());
				ex.printStackTrace();
				}
			}
	if(pb!=null){
        	    	pb.getBar().setString(LanguageTranslator.getString("generics.generation")+" : "+conducteur.getNom()+" "+conducteur.getPrenom());
		    // When building, buildOneDriver already moves the bar, so it is moved here only when
		    // no build takes place.
		    if(!needBuild)pb.getBar().setValue(pb.getBar().getValue()+1);
		    }
	}
if(pb!=null)pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
TimsLogger.debug("on va construire le rapport "+customReport.getName());
// Every driver's row goes into one report rather than one report per driver.
load(new JRMapCollectionDataSource(data),customReport.getName());
print();
generate();
jasperPrintList.clear();
data.clear();


}



/**
 * Needs begin and end. A failing driver is logged and the rest are still built.
 */
public void buildData(){
if(begin!=null && end!=null){
dataInitialization();
for(fr.bradevio.data.bdd.Conducteur conducteur:drivers){
		try{
			buildOneDriver(conducteur);
			}
		catch(Exception ex){
			TimsLogger.warn("build Error on ."+conducteur.getNom());
			ex.printStackTrace();
			}
		}
	
}
	else TimsLogger.warn("missing parameters begin or end");
	}


/**
 * Holds the attributions for the year of begin and is shared by every buildOneDriver call.
 */
private Vector<HardnessAttribution> attributions=null;

public void dataInitialization(){
	// Only the year of begin is used, as a four-digit string.
	attributions=HardnessAttribution.loadList(ConversionTime.dateToString(begin,"yyyy"));
}

	
/**
 * Returns the number of rows now held, not this driver's total.
 */
public int buildOneDriver(Conducteur toBuild)throws Exception{
if(pb!=null){
	pb.getBar().setString(LanguageTranslator.getString("generics.process")+toBuild.getNom()+" "+toBuild.getPrenom());
	pb.getBar().setValue(pb.getBar().getValue()+1);	
	}
if(data==null)data=new ArrayList<Map<String,?>>();
int count=0;
HashMap<String, Object> toPut=new HashMap<String, Object>();

toPut.put(LanguageTranslator.getString("generics.driver"), toBuild.getNom()+" "+toBuild.getPrenom());
	
// Every hardness code starts at 0, so the row has all columns even for a driver with no
// attributions.
for(Hardness hardness:Hardness.getList()){
	toPut.put(hardness.getCode(), 0);
	}
for(HardnessAttribution attribution:attributions){
	if( attribution.getDriverId()==toBuild.getCleConducteur()){
		Hardness toFill=Hardness.find(null,attribution.getHardnessId());
		// Each matching attribution overwrites the code's value, so when two share a code the
		// later one in the list wins.
		toPut.put(toFill.getCode(), attribution.getCounter());
		if(attribution.isAttribution())count++;
		}
	}
// The total counts matching attributions flagged as attributions, not the sum of their counters.
// Three such attributions with counters 2, 1 and 4 give a total of 3.
toPut.put(LanguageTranslator.getString("generics.total"), count);
data.add(toPut);
return data.size();
}





}
