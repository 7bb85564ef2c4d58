/*
 * Base for reports whose content is a list of map rows, laid out by a generator from a
 * CustomReport's columns. setValues chooses the custom report. The rows come through setData or a
 * subclass, and process passes them to Jasper as one map data source, then generates. Subclasses
 * override process and the row building while reusing reportName, setCustomReport and print.
 */
package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

/*
* Front end of process through dynamic generator
* Require a CustomReport, which collect columns fields
*
*/


public class DynamicGeneric extends MasterReport{
/**
 * Each map is one report row, keyed by column name. It is null until set or built.
 */
protected ArrayList<Map<String,?>> data=null;
protected CustomReport customReport=null;

public DynamicGeneric(){
	}


/*
* Converts the RESOLUTION parameter to its string form if present
* and picks a custom report when none is set yet
*/
public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicules, Map<String,Object> params){
	super.setValues(pb, report, agencies, drivers, vehicules, params);
	if(params.get("RESOLUTION")!=null){
		TimsLogger.debug("#DynamicDriverExpenses.setValues# RESOLUTION workaround");
		params.put("RESOLUTION", params.get("RESOLUTION").toString());
	}
	// An already set custom report is kept. Otherwise CUSTOM_REPORT from params is used, or a
	// generic report.
	if(customReport==null){
		if(params.get("CUSTOM_REPORT")!=null){
			customReport=(CustomReport)params.get("CUSTOM_REPORT");
			
		}
		else{
			customReport=CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.customReport"));
			}
		}
	}

/**
 * Without a stored report, the name is the custom report name plus the agency when exactly one is
 * selected and the driver when exactly one is selected. For example "Synthesis - North - Doe
 * John".
 */
public String reportName(){
	if(report==null){
		return customReport.getName()+(agencies!=null && agencies.size()==1?" - "+agencies.get(0).getDescription():"")+(drivers!=null && drivers.size()==1?" - "+drivers.get(0).getNom()+" "+drivers.get(0).getPrenom():"");
		}
	else return super.reportName();
	}


public CustomReport getCustomReport(){
	return customReport;}


/**
 * The report's properties are also merged into the user parameters used at generation.
 */
public void setCustomReport(CustomReport customReport){
	this.customReport=customReport;
	if(customReport!=null && customReport.getProperties()!=null)getUserParameter().putAll(customReport.getProperties());
	}


 public void setData(ArrayList<Map<String, ?>> data){this.data=data;}

 public void setGenerator(DJGenerator generator){this.generator=generator;}

  /**
  perform a Jasperreports generation
  from the loaded data
  */
public void process() throws Exception{
// Nothing is generated without rows.
if(data==null || data.size()==0){
	TimsLogger.info("#DynamicGeneric.process# no datas, we don't know what to build");
	return;
	}
	if(pb!=null){
			pb.getBar().setString("génération de la structure du rapport");
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		 }
	getUserParameter().put("TITLE", getCustomReport().getName());
	
	getGenerator().setReport(getCustomReport());
	getGenerator().prebuild();

	if(pb!=null)pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
	// All rows form a single report named after the custom report.
	load(new JRMapCollectionDataSource(data),getCustomReport().getName());
	generate();
	jasperPrintList.clear();
	data.clear();
}


/**
 * Writes every row's entries to standard output on one running line.
 */
public void print(){
if(data==null){
	TimsLogger.warn("#DynamicGeneric.print# nothing to print");
	return;
	}
else{
	for(int x=0;x<data.size();x++){
		Map<String,?> datas=data.get(x);
		for(Map.Entry<String,?>tmp:datas.entrySet()){
			System.out.print(tmp.getKey()+" => "+tmp.getValue()+" ; ");
			}
		}
	}
}

}
