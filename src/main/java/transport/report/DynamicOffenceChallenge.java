/*
 * Builds a per-agency table of offence counts and feeds it to a Jasper report generator, with one
 * row per driver, a column per offence type and a total. setValues must run first: after the
 * inherited setup it picks the CustomReport, copies its stored properties into userParameters and
 * replaces them with the call parameters. buildOneAgency clears and refills the shared data list
 * for one agency. process and buildData walk the agencies and wrap that list in a
 * JRMapCollectionDataSource for each agency, and showOverview hands it to a table model. process
 * and showOverview clear the list when they finish.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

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
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class DynamicOffenceChallenge extends DynamicGeneric implements Overviewable
{
	/**
	 * Rows for one agency, each a map keyed by translated column labels; buildOneAgency clears it
	 * before filling it, so rows from earlier agencies do not stay.
	 */
	ArrayList <Map <String,?>> data =null;
	
	/**
	 * Report definition given to the generator; setValues takes it from params or the
	 * offence-challenge default, and setCustomReport can replace it.
	 */
	CustomReport customReport = null;
	
	public DynamicOffenceChallenge()
	{
		setGenerator(new DJGenerator());
	}

	@Override
	public void  setValues (ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map <String, Object> params)
	{
		super.setValues(pb,report,agencies,drivers,vehicles,params);

		if (params.get("RESOLUTION")!=null)
		{
			TimsLogger.debug("#DynamicOffenceChallenge.setValues# RESOLUTION workaround");
			// Stores the resolution back as its string form, so later readers of params get a
			// String whatever type the caller passed.
			params.put("RESOLUTION",params.get("RESOLUTION").toString());
		}

		customReport = (params.get("CUSTOM_REPORT")!=null?(CustomReport)params.get("CUSTOM_REPORT"):CustomReportFactory.getOffenceChallengeDefault());
		// Order matters: the report's saved properties reach userParameters first, and only then
		// is its map emptied and refilled with the call parameters.
		userParameters.putAll(customReport.getProperties());
		customReport.getProperties().clear();
		customReport.getProperties().putAll(params);

		TimsLogger.debug("DynamicOffenceChallenge.setValues#"+report.getFileName());

		// Set after the copy above, so a TEMPLATE entry in params cannot replace the path to the
		// report's file under the report folder.
		customReport.getProperties().put("TEMPLATE","report/"+report.getFileName());
	} 
	

	@Override
	public void setCustomReport (CustomReport customReport)
	{
		this.customReport = customReport;
	}	

	@Override
	public void process ()throws Exception
	{
		// Rows built earlier, for instance by buildData, are used as they are; otherwise each
		// agency is built inside the loop below.
		boolean needBuild = false;
		if (data == null || data.size() == 0)
		{
			TimsLogger.debug("#DynamicOffenceChallenge.process# Build during process. ("+agencies.size() + " agencies to build)");
			needBuild = true;
		}
		if (pb!=null)
		{
			pb.getBar().setString("génération de la structure du rapport");			
			pb.getBar().setMaximum(agencies.size());
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		}

		// The generator needs the report and its prebuild step before any loadReport call in the
		// loop.
		getGenerator().setReport(customReport);
		getGenerator().prebuild();
		userParameters.put("DEBUT",begin);
		userParameters.put("FIN",end);
		userParameters.put("TITLE",customReport.getName());

		for (int x=0;x<agencies.size(); x++)
		{
			if (pb!=null)
			{
				pb.getBar().setValue(pb.getBar().getValue()+1);
			}
			Agence agency = agencies.get(x);

			if (needBuild)
			{
				buildOneAgency(agency,null);
			}

			// An agency with no rows loads no report.
			if (data.size()!=0) 
			{
				userParameters.put("AGENCE",agency.getDescription());
				if (pb!=null)
				{
					pb.getBar().setString(LanguageTranslator.getString("generics.generation")+" : "+agency.getDescription());
				}
				loadReport (agency,new JRMapCollectionDataSource(data));
			}
		}
		if (pb!=null)
		{
			pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
		}
		

		if (data.size() == 0)
		{
			TimsLogger.debug("#DynamicOffenceChallenge.process# no data");
		}
		// generate runs even when no agency had rows; the printed pages and rows are then cleared
		// so the next run starts empty.
		generate ();
		jasperPrintList.clear();
		data.clear();
	}
	
	public void buildData ()throws Exception
	{
		// Without both period bounds nothing is built, since the offence query formats begin and
		// end.
		if (begin!= null && end!=null)
		{
			if (pb!=null)
			{
				pb.getBar().setString("génération de la structure du rapport");			
				pb.getBar().setMaximum(agencies.size());
				pb.getBar().setMinimum(0);
				pb.getBar().setValue(0);
			}
			// A failure on one agency is logged and the loop goes on to the next.
			offenceIterator : for (Agence agency : agencies)
			{
				try
				{
					buildOneAgency (agency,null);
				}
				catch (Exception ex)
				{
					TimsLogger.warn("DynamicOffenceChallenge # build Error on ."+agency.getDescription());
					ex.printStackTrace();
				}

				// Agencies without rows are skipped so no empty report is loaded.
				if (data.size()==0)
				{
					continue offenceIterator;
				}
				userParameters.put("AGENCE",agency.getDescription());
				loadReport (agency,new JRMapCollectionDataSource(data));
			}
		}
		else
		{
			TimsLogger.warn("DynamicOffenceChallenge # missing parameters begin or end");
		}
	}
	
	public void buildOneAgency (Agence agency, Vector<fr.bradevio.data.bdd.Offence> offences)
	{
		// With exactly one driver selected, only that driver is processed; otherwise each driver
		// that Conducteur.loadListWithArchive returns for the agency key is processed.
		Vector<Conducteur> toProcess = ((drivers.size()==1)?drivers:Conducteur.loadListWithArchive(new Integer (agency.getCleAgence()))); 

		if (data == null)
		{
			data = new ArrayList<Map<String,?>>();
		}
		data.clear();

		if (pb!=null)
		{
			pb.getBar().setString(LanguageTranslator.getString("generics.process")+" : "+agency.getDescription());
		}
		// Callers may pass offences already loaded. With null they are read for the agency and
		// period, narrowed to the single selected driver when there is one (0 otherwise), and the
		// BRUTE parameter equal to "1" is passed as a flag.
		if (offences==null)
		{
			Transport.ps.startOperation();
			offences = fr.bradevio.data.bdd.Offence.loadList(agency.getCleAgence(),((drivers.size()==1)?drivers.get(0).getCleConducteur():0),ConversionTime.dateToString(begin,"yyyy-MM-dd"),ConversionTime.dateToString(end,"yyyy-MM-dd"),"1".equals(userParameters.get("BRUTE")),true);
			TimsLogger.debug("#OffenceChallenge.buildOneAgency# brute = "+userParameters.get("BRUTE")); 
			Transport.ps.endOperation(PerformanceScanner.PROCESS,"#OffenceSynthesis.buildOneAgency# "+offences.size()+" infractions récupérés");
		}

		Transport.ps.startOperation();
		driverIterator : for (int x=0; x<toProcess.size();x++)
		{
			// Drivers of another agency get no row, including a single selected driver who belongs
			// elsewhere.
			if (( toProcess.get(x)).getCleAgence()==agency.getCleAgence())
			{
				Conducteur currentDriver = toProcess.get(x);
				TimsLogger.debug("#DynamicOffenceChallenge.process# C'est le début du conducteur "+currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");
				if (pb!=null)
				{
					pb.getBar().setString(agency+" : "+ currentDriver.getNom()+" "+currentDriver.getPrenom());
				}

				Map<String,Object> driverLine = new HashMap <String,Object>();

                		int driverTotal = 0;
				driverLine.put (LanguageTranslator.getString("generics.agency"),agency.getDescription());
				driverLine.put (LanguageTranslator.getString("generics.driver"),currentDriver.getNom()+" "+currentDriver.getPrenom());
				driverLine.put (LanguageTranslator.getString("user.registration"),currentDriver.getMatricule());

				// Each offence type starts at 0, so the row holds every column and the increment
				// below finds an existing count.
				for (OffenceType tmp : OffenceType.getList())
				{
					driverLine.put (LanguageTranslator.getString(tmp.getName()),0);
				}

				if (offences.size()!=0)
				{
                        	// Offences are consumed from the head while they belong to the current
                        	// driver, so the list must be grouped by driver in the same order as
                        	// toProcess; the first offence of another driver ends this driver's
                        	// count.
                        	offenceIterator: do 
					{
						if (offences.get(0).getDriverId()!= currentDriver.getCleConducteur())
						{
							break offenceIterator;
						}
						try
						{
							fr.bradevio.data.bdd.Offence off = offences.get(0);

							// offences of type 0 are not counted
							if (off.getType()!=0)
							{
								OffencePart part = OffencePart.getOffencePart (off.getOffencePartId());
								OffenceType type = OffenceType.getOffenceType(part.getOffenceTypeId());
								String offenceName = LanguageTranslator.getString(type.getName());
								// A type name missing from the zeroed columns makes get return
								// null and the parse throw; the catch logs it. Example: two
								// offences of one type that is not 0 and one offence of type 0
								// leave that column at 2 and the total at 2.
								driverLine.put(offenceName,Integer.parseInt(driverLine.get(offenceName).toString())+1);
								driverTotal++;
							}
						}
						catch (Exception ex)
						{
							TimsLogger.warn("Type d'infractions non trouvé "+ offences.get(0).getOffencePartId());
							ex.printStackTrace();
						}
                        			// Removing the head on each pass advances the loop, also after
                        			// a failure, and keeps counted offences out of the next
                        			// driver's turn.
                        			offences.remove(0);
                        		} while (offences.size()!=0);
				}
				driverLine.put(LanguageTranslator.getString("generics.total"), driverTotal);
				Fonctions.afficheMap((HashMap)driverLine);

                		// Archived drivers appear only when they have at least one counted
                		// offence.
                		if (currentDriver.isArchive() && driverTotal == 0)
				{
					TimsLogger.debug("#DynamicOffenceChallenge.process# on ignore, (archive et 0 infractions)");
				}
				else
				{
					data.add(driverLine);
				}
				TimsLogger.debug("#DynamicOffenceChallenge.process# C'est la fin du conducteur "+currentDriver.getNom());
			}
		}
		Transport.ps.endOperation(PerformanceScanner.PROCESS,"#DES.buildOneAgency# build one agency");
	}

	@Override
	public void showOverview(JTable table)
	{
		int x=0;
		// With no prebuilt rows, agencies are tried in order until one yields rows; if none does,
		// the error is logged and the table keeps its model.
		if (data==null || data.size()==0)
		{
			int count =0;
			while (count==0)
			{
				try 
				{
					if (x<agencies.size())
					{
						buildOneAgency(agencies.get(x),null);
						count = data.size();
						++x;
					}
					else
					{
						TimsLogger.error("#DynamicOffenceChallenge.showOverview# no overviewable datas available");
						return;
					}
				}
				catch (Exception ex)
				{
					TimsLogger.warn("#DynamicOffenceChallenge.showOverview# build Error on ."+drivers.get(x).getNom());
					ex.printStackTrace();
					// The index still advances after a failure, so one failing agency does not
					// stop the search.
					++x;
				}
			}
		}
		// The model gets the report's columns and the current rows, and the rows are cleared right
		// after.
		TMDynamicReport model = new TMDynamicReport (customReport,customReport.getColumn(),data);
		table.setModel(model);
		data.clear();
	}
}
