/*
 * Generates the previous month's detailed offence synthesis from the "soffence" report record as a
 * PDF. When the file lands in the save path, it sets the mail text under "mail.driver.offence" and
 * attaches the file. The report class comes from the record by reflection, or is the base
 * MasterReport when the record says "NONE". Exceptions are printed or logged, leaving the mail
 * content and attachments as they were.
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

public class AROffence extends AbstractAutomaticWarning {

    /**
     * Load additionnal informations
     */
    @Override
    public void execute() {
        // initialisation des dates
        Date firstDay = ConversionTime.getFirstDayOfPreviousMonth(null);
        // Both bounds cover the month before the run date, from its first day to its last.
        Date lastDay = ConversionTime.getLastDayOfPreviousMonth(null);

        Report offenceReport = new Report();
        offenceReport.loadByTranslationId("soffence");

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
            // OUT and DESTINATION direct process to write a PDF into savePath, where the existence
            // check below looks for it.
            params.put("DETAIL", true);
            params.put("BRUTE", "1");
            params.put("OUT", "pdf");
            params.put("DESTINATION", Transport.savePath);

            // autre méthode d'affichage
            MasterReport mr = null;

            if (!offenceReport.getClassToLoad().equals("NONE")) {
                Class c = Class.forName(offenceReport.getClassToLoad());
                mr = (MasterReport) c.newInstance();
            } else {
                mr = new MasterReport();
            }
            // chargement de la table
            mr.setValues(null, offenceReport, Agence.loadList(null, 0), Conducteur.loadList(0), null, params);
            // process runs on the values set just above, where drivers come from
            // Conducteur.loadList(0) rather than the loadList() used by the other monthly reports
            // here.
            mr.process();
            TimsLogger.info("offence file " + mr.reportName() + ".pdf");

            // ajout du rapport aux documents en post
            if (new File(Transport.savePath + mr.reportName() + ".pdf").exists()) {
                // The path is joined without a separator, so savePath must end with one.
                // warnContent is overwritten and names the period as month name and year.
                warnContent = "<br/>" + LanguageTranslator.getString("mail.driver.offence", new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "<br/>";
                attachment.add(new File(Transport.savePath + mr.reportName() + ".pdf"));
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            // Any other failure, such as a null class name or a failed cast, logs a warning and
            // skips the attachment.
            TimsLogger.warn("#PCA.printTbl()# error during report process");
            ex.printStackTrace();
        }
    }
}
