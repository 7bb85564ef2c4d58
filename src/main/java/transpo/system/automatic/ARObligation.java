/*
 * Builds a PDF table of every driver's obligation state. If the file is then found in the save
 * path, it sets the mail text and attaches the file. Rows come from a TMObligationState model over
 * the drivers, the obligation types and the next obligation derived from the latest recorded ones,
 * read back through a TableSorter. Colours are applied by a DJAdvancedDateStyle.
 */
package transpo.system.automatic;

import fr.bradevio.component.TableSorter;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMObligationState;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJAdvancedDateStyle;

/**
 * Builds the drivers' obligation state report and attaches it to the warning mail.
 */
public class ARObligation extends AbstractAutomaticWarning {

    @Override
    public void execute() {
        Vector<Conducteur> drivers = Conducteur.loadList();
        Vector<Color> conditionalColors = new Vector<Color>();
        // The three colours are passed to the style in this order: too late, alert, then OK.
        conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
        conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
        conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);

        CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.driverState"));
        Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultDriverExpirationStateColumn(EmployeeObligationType.getList());
        cr.setColumn(columns);
        ArrayList<Map<String, ?>> data = new TableSorter(new TMObligationState(drivers, EmployeeObligationType.loadList(false), Fonctions.getNextObligation(EmployeeObligation.loadLastList(0, 0), false, null, null))).getData();

        // The output name must match the translated "generics.driverState" title used for the
        // report, since the existence check below rebuilds the path from that same key.
        Fonctions.tblToReport(cr, new DJAdvancedDateStyle(conditionalColors), data, "pdf", Transport.savePath);

        // ajout du rapport aux documents en post
        if (new File(Transport.savePath + LanguageTranslator.getString("generics.driverState") + ".pdf").exists()) {
            warnContent = "<br/>" + LanguageTranslator.getString("mail.obligation") + "<br/>";
            attachment.add(new File(Transport.savePath + LanguageTranslator.getString("generics.driverState") + ".pdf"));
        } else {
            // A missing file only logs a warning and adds nothing to the mail.
            TimsLogger.warn("Can't find report");
        }
    }
}
