/*
 * First writes, per agency, the drivers and vehicles whose last download is before the last day of
 * the previous month. Then it runs the report with translation id "card" over a one-month window
 * and attaches the resulting CSV. Each person or vehicle appears under at most one agency, because
 * matches are removed from their list.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.MasterReport;

public class AWLDownload extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		final Date date = ConversionTime.getLastDayOfPreviousMonth(new Date());
		final String sDate = ConversionTime.dateToString(date, "yyyy-MM-dd");
		final Vector<Conducteur> drivers = Conducteur.getDownloadBefore(sDate);
		final Vector<Vehicule> vehicles = Vehicule.getDownloadBefore(sDate);

		final Vector<Agence> agencies = Agence.getList();
		// The message parameter is the number of days from that cut-off date to now.
		warnContent = "<br/>" + LanguageTranslator.getString("mail.ldownload", String.valueOf(ConversionTime.getDaysBetween(date, new Date()))) + "<br/>";
		for (final Agence agency : agencies) {
			String agencyWarn = "<br/>Agence de " + agency + "<br/>";
			boolean toAdd = false;
			for (int x = 0; x < drivers.size(); x++) {
				final Conducteur driver = drivers.get(x);
				if (agency.getCleAgence() == driver.getCleAgence()) {
					toAdd = true;
					agencyWarn += "\t" + driver.getNom() + " " + driver.getPrenom() + "<br/>";
					// Removal with x-- avoids skipping the element that moves into slot x.
					drivers.remove(x);
					x--;
				}
			}
			for (int x = 0; x < vehicles.size(); x++) {
				final Vehicule vehicle = vehicles.get(x);
				if (agency.getCleAgence() == vehicle.getAgencyId()) {
					toAdd = true;
					agencyWarn += "\t" + vehicle.getRegistrationNumber() + " " + vehicle.getIdentificationNumber() + "<br/>";
					vehicles.remove(x);
					x--;
				}
			}
			if (toAdd) {
				warnContent += agencyWarn;
			}
		}

		// Both bounds come from the date three months ahead, then its previous month.
		final Date firstDay = ConversionTime.getFirstDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3));
		final Date lastDay = ConversionTime.getLastDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3));

		final Report offenceReport = new Report();
		offenceReport.loadByTranslationId("card");
		try {
			final HashMap<String, Object> params = new HashMap<String, Object>();
			// SERVEUR gets the HOME_PATH property only when the URL property is set, and an empty
			// string otherwise.
			if (System.getProperty("URL") != null) {
				params.put("SERVEUR", System.getProperty("HOME_PATH"));
			} else {
				params.put("SERVEUR", "");
			}
			params.put("DATE_DEBUT", ConversionTime.dateToString(firstDay, "dd/MM/yyyy"));
			params.put("DATE_FIN", ConversionTime.dateToString(lastDay, "dd/MM/yyyy"));
			params.put("NOM_SOC", null);
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);
			params.put("DETAIL", false);
			params.put("BRUTE", "1");
			params.put("OUT", "csv");
			params.put("DESTINATION", Transport.savePath);

			MasterReport mr = null;
			// A class name other than "NONE" is loaded by reflection and must be a MasterReport
			// subtype with a public no-argument constructor; otherwise the base MasterReport is
			// used.
			if (!offenceReport.getClassToLoad().equals("NONE")) {
				final Class c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			} else {
				mr = new MasterReport();
			}
			// params: all params given to report
			mr.setValues(null, offenceReport, Agence.loadList(null, 0), Conducteur.loadList(), null, params);
			mr.process();
			// The CSV is attached only if it exists under savePath with the name reportName()
			// gives after process().
			if (new File(Transport.savePath + mr.reportName() + ".csv").exists()) {
				TimsLogger.info("#AWLDownload()# join " + Transport.savePath + mr.reportName() + ".csv");
				attachment.add(new File(Transport.savePath + mr.reportName() + ".csv"));
			}
		} catch (final ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (final IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (final InstantiationException ex) {
			ex.printStackTrace();
		} catch (final Exception ex) {
			TimsLogger.warn("#AWLDownload()# error during report process");
			ex.printStackTrace();
		}
	}
}
