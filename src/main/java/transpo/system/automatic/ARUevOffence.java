/*
 * Generates the offence report for the whole previous month across all agencies and all drivers.
 * The report class named by the "voffence" definition is used, or the base MasterReport when it is
 * "NONE". On success, the resulting PDF is attached to the warning mail along with a message
 * naming that month. Any exception is printed and leaves the mail content unchanged.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.MasterReport;

public class ARUevOffence extends AbstractAutomaticWarning {

	@Override
	public void execute() {

		// The period is passed twice, as Date objects under BEGIN/END and as dd/MM/yyyy strings
		// under DATE_DEBUT/DATE_FIN.
		Date firstDay = ConversionTime.getFirstDayOfPreviousMonth(null);
		Date lastDay = ConversionTime.getLastDayOfPreviousMonth(null);
		
		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("voffence");
		
		// fabriquer le rapport et receuillir la liste des pdf
		try {
			// param par défaut du rapport
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (System.getProperty("URL") != null) {
				params.put("SERVEUR", System.getProperty("HOME_PATH"));
			} else {
				params.put("SERVEUR", "");
			}
			params.put("DATE_DEBUT", ConversionTime.dateToString(firstDay,"dd/MM/yyyy"));
			params.put("DATE_FIN", ConversionTime.dateToString(lastDay,"dd/MM/yyyy"));
			params.put("NOM_SOC", null);
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);
			params.put("DETAIL", true);
			params.put("BRUTE", "1");
			params.put("OUT", "pdf");
			params.put("DESTINATION", Transport.savePath);

			MasterReport mr = null;
			Class c;
			// "NONE" is the marker for no specialised subclass. Any other value must be a loadable
			// MasterReport subclass with a no-argument constructor.
			if (!offenceReport.getClassToLoad().equals("NONE")) {
				c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			} else {
				mr = new MasterReport();
			}

			mr.setValues(null, offenceReport, Agence.loadList(null, 0),
					Conducteur.loadList(0), null, params);
			mr.process();
			TimsLogger.info("offence file "+mr.reportName()+".pdf");
			// DESTINATION is savePath, so the output is expected at savePath plus reportName()
			// plus ".pdf". If that file is absent, nothing is attached and no warning is logged.
			if (new File(Transport.savePath +  mr.reportName()+ ".pdf").exists()) {
				// "MMMM yyyy" gives the full month name in the JVM's default locale followed by
				// the four-digit year.
				warnContent = "<br/>"
						+ LanguageTranslator
								.getString(
										"mail.uev.offence",
										(new SimpleDateFormat("MMMM yyyy"))
												.format(firstDay)) + "<br/>";
				attachment.add(new File(Transport.savePath + mr.reportName()
						+ ".pdf"));
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			TimsLogger
					.warn("#ARUevOffence.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}

}
