/*
 * Produces one report per driver for the previous calendar month. It switches the global API mode
 * to 1 for the duration of the run. It loads the report definition stored under the "ssa"
 * translation id and shares one parameter map across every run. It then creates and processes a
 * fresh report instance for each driver that has a non-empty matricule.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;

import transport.report.MasterReport;

public class ARServiceGenerator extends AbstractAutomaticWarning {
	@Override
	public void execute() {
		// The prior mode is saved here and restored only after the try/catch, which catches every
		// Exception, so a failing report still leaves the mode as it was.
		int old = Transport.apiMode;
		Transport.apiMode = 1;
		//Premier jour du mois précédent
		Date firstDay = ConversionTime.dateTruncate(ConversionTime
				.getFirstDayOfPreviousMonth(null));
		//Dernier jour du mois précédent
		Date lastDay = ConversionTime.dateTruncate(ConversionTime
				.getLastDayOfPreviousMonth(null));

		Report autoService = new Report();
		autoService.loadByTranslationId("ssa");
		try {
			// param par défaut du rapport
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (System.getProperty("URL") != null) {
				params.put("SERVEUR", System.getProperty("HOME_PATH"));
			} else {
				params.put("SERVEUR", "");
			}
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);
			params.put("DETAIL", false);
			params.put("OUT", "pdf");
			params.put("DESTINATION", System.getProperty("rma_dest", Transport.savePath));

			MasterReport mr = null;
			Class c;
			// Each report receives a one-element driver list. Every driver therefore gets its own
			// run with the same period and parameters.
			for (Conducteur cond : Conducteur.loadList(0)) {
				if (cond.getMatricule() == null
						|| cond.getMatricule().equals(""))
					continue;

				// Because the class is resolved inside the loop, a bad class name fails on the
				// first eligible driver and the catch ends the loop, so no later driver is
				// processed.
				c = Class.forName(autoService.getClassToLoad());
				mr = (MasterReport) c.newInstance();
				Vector<Conducteur> drivers = new Vector<Conducteur>();
				drivers.add(cond);
				mr.setValues(null, autoService, Agence.loadList(null, 0),
						drivers, null, params);
				mr.process();
			}

		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			TimsLogger
					.warn("#ARServiceGenerator.printTbl()# error during report process");
			ex.printStackTrace();
		}

		Transport.apiMode = old;
	}
}
