/*
 * Builds the previous month's consumption report as a PDF. When the file is then found in the save
 * path, it sets the warning mail text and adds the file as an attachment. The report record is
 * looked up by the "consumption" id, and its class name is instantiated by reflection unless it is
 * "NONE", in which case the base MasterReport is used. The constructor fills the agency and driver
 * fields, while execute loads its own lists for the report. main initialises Transport from the
 * command-line arguments, sets apiMode to 1 and runs a single execution.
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
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.MasterReport;

public class ARConsumption extends AbstractAutomaticWarning {

    Vector<Conducteur> drivers = null;
    Vector<Agence> agencies = null;

    public static void main(String[] args) {
        Transport.getArgs(args);
        Transport.init();
        Transport.apiMode = 1;

        ARConsumption test = new ARConsumption();
        test.execute();
    }

    /**
     * Both lists are read from the data layer when the object is created, before execute runs.
     */
    public ARConsumption() {
        agencies = Agence.getList();
        drivers = Conducteur.loadList(0);
    }

    /**
     * Load additionnal informations
     */
    @Override
    public void execute() {
        // initialisation des dates
        Date firstDay = ConversionTime.getFirstDayOfPreviousMonth(null);
        // The period is the whole month before the current one, from its first day to its last,
        // whatever the day of the run.
        Date lastDay = ConversionTime.getLastDayOfPreviousMonth(null);

        Report offenceReport = new Report();
        offenceReport.loadByTranslationId("consumption");

        try {
            HashMap<String, Object> params = new HashMap<String, Object>();

            // affichage de l'éventuelle image d'en-tête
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
            params.put("ALERT", "1");
            params.put("OUT", "pdf");
            params.put("DESTINATION", Transport.savePath);

            // autre méthode d'affichage
            MasterReport mr = null;

            // A null class name makes equals throw, and the generic Exception catch below handles
            // it.
            if (!offenceReport.getClassToLoad().equals("NONE")) {
                Class c = Class.forName(offenceReport.getClassToLoad());
                mr = (MasterReport) c.newInstance();
            } else {
                mr = new MasterReport();
            }
            // chargement de la table
            mr.setValues(null, offenceReport, Agence.loadList(null, 0), Conducteur.loadList(), null, params);
            // process must follow setValues, which hands over the report definition, all agencies,
            // all drivers and the parameter map.
            mr.process();
            TimsLogger.info("consumption file " + mr.reportName() + ".pdf");

            // ajout du rapport aux documents en post
            if (new File(Transport.savePath + mr.reportName() + ".pdf").exists()) {
                // The PDF path is built by plain concatenation, so savePath must end with a
                // separator. warnContent is replaced rather than appended, and the month is
                // formatted as full month name and year.
                warnContent = "<br/>" + LanguageTranslator.getString("mail.consumption", new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "<br/>";
                attachment.add(new File(Transport.savePath + mr.reportName() + ".pdf"));
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            TimsLogger.warn("#ARUevOffence.printTbl()# error during report process");
            ex.printStackTrace();
        }
    }
}
