/*
 * Builds a per-agency offence summary and passes it to a Jasper report generator. Each selected
 * driver with counted offences gets one row per offence type, with a column for each month of the
 * report period plus a total. setValues must run first: it picks the CustomReport and replaces its
 * properties with the call parameters. process sets the month columns from getColumn, then, as
 * buildData also does, builds each agency through buildOneAgency into the shared data list and
 * loads a report from it. getOffenceTypeMap gives each driver a fresh grid, zeroed and keyed by
 * offence type and month; showOverview only logs.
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJOffenceSynthesisGenerator;

public class DynamicOffenceSynthesis extends DynamicGeneric implements Overviewable
{
	/**
	 * Pattern used both for the month columns and for bucketing offence dates, so an offence's
	 * month key matches a column.
	 */
	public final static String MONTH_FORMAT = "MMM/yy";
	
	/**
	 * Report definition for the generator; process overwrites its columns with the months of the
	 * period.
	 */
	CustomReport customReport = null;
	public DynamicOffenceSynthesis()
	{
		setGenerator(new DJOffenceSynthesisGenerator());
	}

	@Override
	public void  setValues (ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map <String, Object> params)
	{
		super.setValues(pb,report,agencies,drivers,vehicles,params);

		if (params.get("RESOLUTION")!=null)
		{
			TimsLogger.debug("#DynamicExpenseSynthesis.setValues# RESOLUTION workaround");
			params.put("RESOLUTION",params.get("RESOLUTION").toString());
		}

		TimsLogger.debug("#DynamicOffenceSynthesis.setValues# brute = "+userParameters.get("BRUTE")); 
		TimsLogger.debug("#DynamicOffenceSynthesis.setValues# out = "+userParameters.get("OUT")); 
		// Without a CUSTOM_REPORT parameter, a generic report titled with the translated
		// offence-synthesis label is used. Its saved properties reach userParameters before its
		// properties are replaced by params.
		customReport = (params.get("CUSTOM_REPORT")!=null?(CustomReport)params.get("CUSTOM_REPORT"):CustomReportFactory.getGeneric(LanguageTranslator.getString("report.soffence")));
		userParameters.putAll(customReport.getProperties());
		customReport.getProperties().clear();
		customReport.getProperties().putAll(params);
		TimsLogger.debug("#DynamicOffenceSynthesis.setValues# out = "+userParameters.get("OUT")); 
	} 

	@Override
	public void setCustomReport (CustomReport customReport)
	{
		this.customReport = customReport;
	}	

	@Override
	public void process ()throws Exception
	{
		boolean needBuild = false;
		// Rows built earlier, for instance by buildData, are reused; otherwise each agency is
		// built in the loop below.
		if (data == null || data.size() == 0)
		{
			TimsLogger.debug("#DynamicExpensesSynthesis.process# Build during process. ("+agencies.size() + " agencies to build)");
			needBuild = true;
		}
		if (pb!=null)
		{
			pb.getBar().setString("génération de la structure du rapport");			
			pb.getBar().setMaximum(agencies.size());
			pb.getBar().setMinimum(0);
			pb.getBar().setValue(0);
		}
		// Columns are derived from begin and end here, so both must be set before process, and
		// they are fixed before the generator takes the report.
		customReport.setColumn(CustomReportFactory.getOffenceSynthesisColumn(getColumn()));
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
			TimsLogger.debug("#DynamicExpensesSynthesis.process# no data");
		}
		// generate runs even with no rows; the pages and rows are then cleared for the next run.
		generate ();
		jasperPrintList.clear();
		data.clear();
}
	
	public void buildData ()throws Exception
	{
		// Nothing is built without both bounds, because the query and the month columns depend on
		// them.
		if (begin!= null && end != null)
		{
			if (pb!=null)
			{
				pb.getBar().setString("génération de la structure du rapport");			
				pb.getBar().setMaximum(agencies.size());
				pb.getBar().setMinimum(0);
				pb.getBar().setValue(0);
			}

			for (Agence agency : agencies)
			{
				try
				{
					buildOneAgency (agency,null);
				}
				catch (Exception ex)
				{
					TimsLogger.warn("build Error on ."+agency.getDescription());
					ex.printStackTrace();
				}

				// Agencies without rows are skipped so no empty report is loaded.
				if (data.size()==0)
				{
					continue;
				}
				userParameters.put("AGENCE",agency.getDescription());
				loadReport (agency,new JRMapCollectionDataSource(data));
			}
		}
		else
		{
			TimsLogger.warn("missing parameters begin or end");
		}

	}

	public void buildOneAgency (Agence agency, Vector<fr.bradevio.data.bdd.Offence> offences)
	{
		if (data == null)
		{
			data = new ArrayList<Map<String,?>>();
		}
		data.clear();
		if (pb!=null)
		{
			pb.getBar().setString(LanguageTranslator.getString("generics.process")+" : "+agency.getDescription());
		}
		if (offences==null)
		{
			Transport.ps.startOperation();
			// Offences for the agency and period, narrowed to the single selected driver when
			// there is one (0 otherwise). The BRUTE parameter equal to "1" sets the flag, and the
			// last argument is false here.
			offences = fr.bradevio.data.bdd.Offence.loadList(agency.getCleAgence(),((drivers.size()==1)?drivers.get(0).getCleConducteur():0),ConversionTime.dateToString(begin,"yyyy-MM-dd"),ConversionTime.dateToString(end,"yyyy-MM-dd"),"1".equals(userParameters.get("BRUTE")),false);
			TimsLogger.debug("#OffenceSynthesis.buildOneAgency# brute = "+userParameters.get("BRUTE")); 
			Transport.ps.endOperation(PerformanceScanner.PROCESS,"#OffenceSynthesis.buildOneAgency# "+offences.size()+" infractions récupérés");
		}
		// Offences of drivers that are not selected are dropped so they never block the head of the list.
		for (int i=offences.size()-1; i>=0; i--)
		{
			// Walking from the end keeps each removal from shifting entries not yet checked; an
			// offence whose driver key matches no selected driver is removed wherever it sits.
			boolean selected = false;
			for (Conducteur d : drivers)
			{
				if (d.getCleConducteur()==offences.get(i).getDriverId())
				{
					selected = true;
					break;
				}
			}
			if (!selected)
			{
				offences.remove(i);
			}
		}
		Transport.ps.startOperation();
		// Drivers come from the selection, not from a per-agency load. The loop stops once every
		// offence is consumed, so later drivers get no rows.
		driverIterator : for (int x=0; x<drivers.size();x++)
		{
			// A fresh grid for each driver, so counts never carry over from one driver to the
			// next.
			TreeMap <String,HashMap<String,Object>> summary = getOffenceTypeMap();

			int driverTotal = 0; // the driver's lines are added only if he has at least one counted offence
			if (offences.size()==0)
			{
				TimsLogger.debug("#OffenceSynthesis.process# no offences left...");
				break driverIterator;
			}
			// Only selected drivers of this agency are counted.
			if (( drivers.get(x)).getCleAgence()==agency.getCleAgence())
			{
				Conducteur currentDriver = drivers.get(x);
				TimsLogger.debug("#OffenceSynthesis.process# C'est le début du conducteur "+currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");
				if (pb!=null)
				{
					pb.getBar().setString(agency+" : "+ currentDriver.getNom()+" "+currentDriver.getPrenom());
				}
				// Offences are consumed from the head while they belong to the current driver, so
				// they must be grouped by driver in the order of the drivers vector. The size
				// check after each removal keeps get(0) from running on an empty list.
				offenceIterator: while (offences.get(0).getDriverId()==currentDriver.getCleConducteur())
				{
					try
					{
						fr.bradevio.data.bdd.Offence off = offences.get(0);

						// offences of type 0 are not counted
						if (off.getType()!=0)
						{
							OffencePart part = OffencePart.getOffencePart (off.getOffencePartId());
							OffenceType type = OffenceType.getOffenceType(part.getOffenceTypeId());
							String offenceName = type.getName();
							// tmp is null when the type name is not in the grid; the exception is
							// caught and only logged, and the offence is still removed.
							Map<String,Object> tmp = summary.get(offenceName);
							String date = ConversionTime.dateToString(off.getDate(),MONTH_FORMAT);
							// A month not among the columns starts at 0 and becomes a new key.
							// Example: two counted offences of one type in the same month leave
							// that month at 2 and the type's total at 2.
							int currentValue = (tmp.get(date)==null?0:Integer.parseInt(tmp.get(date).toString()));
							tmp.put(date,currentValue+1);

							int total=(tmp.get(LanguageTranslator.getString("generics.total"))==null?0:Integer.parseInt(tmp.get(LanguageTranslator.getString("generics.total")).toString()));
							tmp.put(LanguageTranslator.getString("generics.total"),total+1);
							++driverTotal;
						}
					}
					catch (Exception ex)
					{
						TimsLogger.warn("Type d'infractions non trouvé "+ offences.get(0).getOffencePartId());
					}
					offences.remove(0);
					if (offences.size()==0)
					{
						break offenceIterator;
					}
				}
				if (driverTotal!=0)
				{
					// Each type's map becomes a row, including types at 0. With four offence
					// types, the driver gets four rows, ordered by untranslated type name and
					// tagged with agency, driver and the translated type label.
					for ( Map.Entry <String,HashMap<String,Object>> entree : summary.entrySet())
					{
						Map <String,Object> tmp = entree.getValue();
						tmp.put(LanguageTranslator.getString("generics.agency"),agency.getDescription());
						tmp.put(LanguageTranslator.getString("generics.driver"),currentDriver.getNom()+" "+currentDriver.getPrenom());
						tmp.put(LanguageTranslator.getString("offence.type"),LanguageTranslator.getString(entree.getKey()));
						data.add(tmp);
					}
				}
				TimsLogger.debug("#OffenceSynthesis.process# C'est la fin du conducteur "+currentDriver.getNom());
			}
		}
		Transport.ps.endOperation(PerformanceScanner.PROCESS,"#DES.buildOneAgency# build one agency");
	}

	public TreeMap<String,HashMap<String,Object>> getOffenceTypeMap ()
	{
		TreeMap<String,HashMap<String,Object>> toReturn = new TreeMap <String,HashMap<String,Object>> ();
		// one entry per offence type, each with every month initialised to 0
		for (OffenceType tmp : OffenceType.getList())
		{
			// A local map for one offence type, separate from the data field.
			HashMap<String,Object> data = new HashMap <String,Object>();
			for (String month : getColumn())
			{
				data.put(month,0);
			}
			toReturn.put(tmp.getName(),data);
		}
		return toReturn;
	}

	public  ArrayList<String> getColumn ()
	{
		ArrayList <String> toReturn = new ArrayList <String>();
		GregorianCalendar tmp = new GregorianCalendar();
		// Starts on the first day of begin's month and adds one label per month whose first day is
		// not after end. Example: a begin on the 15th and an end on the 10th two months later give
		// three labels; a begin after end gives none.
		tmp.setTime(begin);
		tmp.set(GregorianCalendar.DAY_OF_MONTH,1);
		String toAdd = ConversionTime.dateToString(tmp.getTime(),MONTH_FORMAT);
		while ((tmp.getTime()).compareTo(end)<=0)
		{
			toReturn.add(toAdd);
			tmp.add(GregorianCalendar.MONTH,1);
			toAdd = ConversionTime.dateToString(tmp.getTime(),MONTH_FORMAT);
		}
		return toReturn;	

	}

	@Override
	public void showOverview(JTable table) {
		// Only logs; the table keeps its current model.
		TimsLogger.debug("#DynamicOffenceSynthesis.showOverview# not yet implemented");
	}
}
