/*
 * Produces a CSV report for the calendar month three months ahead. When the file exists, it
 * attaches the file to the warning along with a translated message naming that month. Report
 * settings come from the stored "card" report, whose class is created by reflection unless it is
 * "NONE", and the output goes to Transport.savePath.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.MasterReport;

public class ARCardRenewal extends AbstractAutomaticWarning {

	@Override
	public void execute() 
	{
		// Adds 3 months to today, then takes the month before: e.g. run in January, the period
		// covers all of March.
		Date firstDay = ConversionTime.getFirstDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3));
		Date lastDay = ConversionTime.getLastDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3));
		
		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("card");

		try
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (System.getProperty("URL") != null) {
				params.put("SERVEUR", System.getProperty("HOME_PATH"));
			} else {
				params.put("SERVEUR", "");
			}
	
			// The period is passed twice, as dd/MM/yyyy strings and as Date objects; a March
			// period, for example, gives DATE_DEBUT 01/03 and DATE_FIN 31/03 of that year.
			params.put("DATE_DEBUT", ConversionTime.dateToString(firstDay, "dd/MM/yyyy"));
			params.put("DATE_FIN", ConversionTime.dateToString(lastDay, "dd/MM/yyyy"));
			params.put("NOM_SOC", null);
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);
			params.put("DETAIL", false);
			params.put("BRUTE",  "1");
			params.put("OUT", "csv");
			params.put("DESTINATION", Transport.savePath);
			MasterReport mr = null;
			if (!offenceReport.getClassToLoad().equals("NONE")) 
			{
				Class c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			} 
			else
				mr = new MasterReport();
			mr.setValues(null, offenceReport, Agence.loadList(null, 0), Conducteur.loadList(), null, params);
			mr.process();
			TimsLogger.debug("offence file " + mr.reportName() + ".csv");
			// The attachment is added only if savePath + reportName + ".csv" exists. savePath is
			// concatenated directly, so it needs a trailing separator.
			if(new File(Transport.savePath + mr.reportName() + ".csv").exists())
			{
				// The month name comes from SimpleDateFormat with the default locale, for example
				// "March" under an English locale.
				warnContent = "<br/>"+LanguageTranslator.getString("mail.uev.offence", new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "<br/>";
				attachment.add(new File(Transport.savePath + mr.reportName() + ".csv"));
			}
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		} 
		catch (IllegalAccessException ex) 
		{
			ex.printStackTrace();
		} 
		catch (InstantiationException ex) 
		{
			ex.printStackTrace();
		}
		catch (Exception ex) 
		{
			TimsLogger.warn("#ARUevOffence.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}
}
