/*
 * Generates one service report per driver for the previous month from the "dssa" report record.
 * Both period bounds pass through ConversionTime.dateTruncate, and drivers without a matricule are
 * skipped. apiMode is forced to 1 for the run and restored at the end. No mail text or attachment
 * is set.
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

/**
 * Generate 1 service report per driver for the previous month
 */
public class ARNDDSServiceGenerator extends AbstractAutomaticWarning {

    @Override
    public void execute() {
        // The previous mode is restored after the try block. Since every Exception is caught, the
        // restore runs unless an Error escapes.
        int old = Transport.apiMode;
        Transport.apiMode = 1;

        // initialisation des dates
        Date firstDay = ConversionTime.dateTruncate(ConversionTime.getFirstDayOfPreviousMonth(null));
        Date lastDay = ConversionTime.dateTruncate(ConversionTime.getLastDayOfPreviousMonth(null));

        Report autoService = new Report();
        autoService.loadByTranslationId("dssa");

        try {
            HashMap<String, Object> params = new HashMap<String, Object>();

            // affichage de l'éventuelle image d'en-tête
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
            // The rma_dest system property overrides the output directory; without it, files go to
            // savePath.
            params.put("DESTINATION", System.getProperty("rma_dest", Transport.savePath)); // prise en compte du répertoire de génération s'il est différent de l'espace de téléchargement par défaut

            // on lance la création des rapports pour tous les conducteurs
            for (Conducteur cond : Conducteur.loadList(0)) {
                if (cond.getMatricule() != null && !cond.getMatricule().equals("")) {
                    MasterReport mr = null;
                    // There is no "NONE" fallback here: the record must name a loadable
                    // MasterReport class, and that class is resolved again for every driver.
                    Class c = Class.forName(autoService.getClassToLoad());
                    mr = (MasterReport) c.newInstance();
                    // A one-element list limits each report to the current driver, while the same
                    // params map is reused for all of them.
                    Vector<Conducteur> drivers = new Vector<Conducteur>();
                    drivers.add(cond);
                    mr.setValues(null, autoService, Agence.loadList(null, 0), drivers, null, params);

                    // Chargement du report
                    mr.process();
                }
            }

        } catch (ClassNotFoundException ex) {
            // The catches sit outside the loop, so a failure on one driver stops report generation
            // for all remaining drivers.
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            TimsLogger.warn("#ARServiceGenerator.printTbl()# error during report process");
            ex.printStackTrace();
        }
        Transport.apiMode = old;
    }
}
