/*
 * Builds a PDF table of each vehicle's intervention expiration state and attaches it to the
 * inherited warning mail content. The rows come from the last recorded interventions, from which
 * the next intervention per vehicle is computed. Those rows are wrapped in a table model and read
 * back through a sorter. Colours are paired with day thresholds read from system properties. Mail
 * text and attachment are set only when generation succeeds and the expected PDF file is found.
 */
package transpo.system.automatic;

import fr.bradevio.component.TableSorter;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMInterventionState;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGeneratorWithDateStyle;

public class ARUevIntervention extends AbstractAutomaticWarning {

	@Override
	public void execute() {
		Vector<Vehicule> vehicles = Vehicule.loadList(0);
		Vector<Color> conditionalColors = new Vector<Color>();
		// Four thresholds go with three colours. The first is -1 and goes with too-late, then
		// intervention_error (default 10) with alert, then intervention_warning (default 60) with
		// OK, and a trailing -1. A non-numeric property value throws NumberFormatException out of
		// execute, since nothing here catches it.
		Vector<Integer> conditionalThresholds = new Vector<Integer>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalThresholds.add(-1);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalThresholds
				.add(Integer.parseInt((System.getProperty("intervention_error","10"))));
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalThresholds.add(Integer.parseInt((System
				.getProperty("intervention_warning","60"))));
		conditionalThresholds.add(-1);
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator
				.getString("generics.vehicleState"));
		Vector<CustomReportColumn> columns = CustomReportFactory
				.getDefaultVehicleExpirationStateColumn(InterventionType
						.getList());
		cr.setColumn(columns);
		ArrayList<Map<String, ?>> data = new TableSorter(
				new TMInterventionState(vehicles, InterventionType.loadList(false),
						Fonctions.getNextIntervention(Intervention
								.loadLastList(0, 0), vehicles, false, null,null))).getData();
		// The existence check below looks in the same save path for a file named after the
		// translated vehicle-state title with a .pdf extension.
		boolean generated = Fonctions.tblToReport(cr,
				new DJGeneratorWithDateStyle(conditionalColors,
						conditionalThresholds), data, "pdf", Transport.savePath);
		if (generated) {
			if (new File(Transport.savePath
					+ LanguageTranslator.getString("generics.vehicleState")
					+ ".pdf").exists()) {
				// The message replaces any earlier warnContent instead of adding to it.
				warnContent = "<br/>"
						+ LanguageTranslator
								.getString("mail.intervention")
						+ "<br/>";
				attachment.add(new File(Transport.savePath
						+ LanguageTranslator
								.getString("generics.vehicleState")
						+ ".pdf"));
			} else {
				TimsLogger.warn("Can't find report "
						+ Transport.savePath
						+ LanguageTranslator
								.getString("generics.vehicleState") + ".pdf");
			}
		}else {
			TimsLogger.error("#ARUevIntervention.execute# generation error");
		}
	}
}
