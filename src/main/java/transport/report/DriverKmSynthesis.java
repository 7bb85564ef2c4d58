/*
 * Builds a dynamic report giving, per agency, the total distance driven and the number of days
 * with at least one service over begin to end. setValues must run before process: it picks the
 * custom report definition, moves its properties into userParameters and replaces them with the
 * caller's params plus the template path. process prepares and compiles the generator, then
 * consumes the service list driver by driver and day by day, removing each counted service. It
 * sums kilometres and days into maps keyed by agency description and loads one row per agency
 * before generating.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class DriverKmSynthesis extends DynamicGeneric {
    /**
     * Rows handed to the report; never cleared here, so a second process call on the same instance
     * appends new agency rows after the old ones.
     */
    private ArrayList<Map<String, ?>> data = null;

    /**
     * The generator is set at construction, and process falls back to a new DJGenerator if it was
     * later set to null.
     */
    public DriverKmSynthesis() {
        setGenerator(new DJGenerator());
    }

    @Override
    public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles,
            Map<String, Object> params) {

        super.setValues(pb, report, agencies, drivers, vehicles, params);

        // RESOLUTION is replaced by its string form before params are copied into the custom
        // report properties.
        if (params.get("RESOLUTION") != null) {
            TimsLogger.debug("#DynamicService.setValues# RESOLUTION workaround");
            params.put("RESOLUTION", params.get("RESOLUTION").toString());
        }
        // A CUSTOM_REPORT entry in params overrides the default definition from
        // CustomReportFactory.
        customReport = (params.get("CUSTOM_REPORT") != null) ? (CustomReport) params.get("CUSTOM_REPORT") : CustomReportFactory
                .getDriverKmSynthesis();
        // The report's own properties must be copied into userParameters before the clear, or they
        // would be lost; afterwards the report holds only params and TEMPLATE.
        userParameters.putAll(customReport.getProperties());
        customReport.getProperties().clear();
        customReport.getProperties().putAll(params);
        customReport.getProperties().put("TEMPLATE", new StringBuilder("report/").append(report.getFileName()).toString());

    }

    @Override
    public void process() {

        if (getGenerator() == null) {
            TimsLogger.debug("#DynService.process# no generator defined, set DJServiceGenerator");
            setGenerator(new DJGenerator());

        }

        boolean needBuild = false;
        if ((data == null) || (data.size() == 0)) {
            TimsLogger.debug("#DynamicService.process# Build during process");
            needBuild = true;
        }

        if (pb != null) {
            pb.getBar().setString("génération de la structure du rapport");
            pb.getBar().setMaximum(drivers.size());
            pb.getBar().setMinimum(0);
            pb.getBar().setValue(0);
        }

        // The report must be set and prebuilt before compile; a compile failure returns before any
        // service is loaded, so no output is generated.
        getGenerator().setReport(customReport);
        getGenerator().prebuild();

        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("TITLE", customReport.getName());

        try {
            getGenerator().compile(userParameters);
        } catch (Exception ex) {
            TimsLogger.warn("#DynamucService.process# error on compilation");
            ex.printStackTrace();
            return;
        }

        Map<String, Integer> kms = new HashMap<String, Integer>();
        Map<String, Integer> days = new HashMap<String, Integer>();
        // Services of every agency for the selected drivers; this list is consumed destructively
        // by the loop below.
        Vector<Service> tmpS = Service.getService(null, drivers, begin, end);
        Vector<Integer> orderedDriverId = Fonctions.reorder(tmpS, null);
        Conducteur currentDriver = null;

        if (pb != null) {
            pb.getBar().setMaximum(orderedDriverId.size());
            pb.getBar().setMinimum(0);
        }
        if (data == null) {
            data = new ArrayList<Map<String, ?>>();
        }

        // The progress bar ends up at the number of driver ids, advanced once per driver including
        // those whose lookup fails.
        for (Integer driverId : orderedDriverId) {

            int dayCount = 0;
            int totalKm = 0;
            currentDriver = null;
            // on charge la progressbar
            if (pb != null) {
                pb.getBar().setValue(pb.getBar().getValue() + 1);
            }

            boolean serviceLeft = true;
            try {
                currentDriver = Conducteur.getDriver(drivers, driverId);
                if (pb != null) {
                    pb.getBar().setString(new StringBuilder(String.valueOf(currentDriver.getNom())).append(" ").append(currentDriver.getPrenom()).toString());
                }

                // Days run from begin to end inclusive; for each day at most one block of same-day
                // services is taken from the front of tmpS.
                for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
                    TimsLogger.debug(new StringBuilder("#ServiceReport.process# (").append(driverId).append(") ")
                            .append(ConversionTime.dateToString(day, "dd/MM/yyyy")).toString());
                    if (serviceLeft) {

                        // Only the leading run of this driver's services is scanned; once a
                        // service of another driver sits at index 0, serviceLeft turns false and
                        // the remaining days are skipped for this driver.
                        for (int x = 0; x < tmpS.size(); x++) {
                            // Break si le service appartient à un autre chauffeur
                            if (tmpS.get(x).getDriverId() != driverId) {
                                // Si c'est le premier service, la recherche est terminée,
                                if (x == 0) {
                                    serviceLeft = false;
                                    System.out.print("#ServiceReport.process# endOfService ");
                                    tmpS.get(x).affiche();
                                }
                                break;
                            }
                            // on incrémente le total de la journée
                            if (day.equals(ConversionTime.stringToDate(tmpS.get(x).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
                                System.out.print("#ServiceReport.process# found ");
                                tmpS.get(x).affiche();

                                // For example, services of 120 and 80 km on one day and 50 km on
                                // the next give totalKm 250 and dayCount 2.
                                totalKm += tmpS.get(x).getDistance();
                                dayCount++;
                                tmpS.remove(x);
                                // After remove(x), index x points at the next service. A second
                                // service on the same day adds its distance, but dayCount still
                                // goes up only once; further same-day services are consumed the
                                // same way.
                                while ((x < tmpS.size()) && (tmpS.get(x).getDriverId() == driverId)
                                        && day.equals(ConversionTime.stringToDate(tmpS.get(x).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
                                    System.out.print("#ServiceReport.process# 2 services sur le même jour ");
                                    tmpS.get(x).affiche();
                                    totalKm += tmpS.get(x).getDistance();
                                    tmpS.remove(x);
                                }
                                break;

                            }

                        }
                    }
                }
                TimsLogger.debug(new StringBuilder("#ServiceReport.process# C'est la fin du conducteur ").append(currentDriver.getNom())
                        .toString());

            } catch (DriverNotFoundException ex) {
                TimsLogger.warn(new StringBuilder("Unable to find driver ").append(driverId).toString());
            } catch (Exception ex) {
                TimsLogger.warn(new StringBuilder("Erreur sur conducteur ").append(driverId).toString());
                ex.printStackTrace();
            }

            // Drivers whose lookup failed are left out of the agency totals.
            if (currentDriver == null) {
                continue;
            }
            // Totals are keyed by agency description, so agencies sharing a description are merged
            // into one row.
            String driverAgency = Agence.find(null, currentDriver.getCleAgence()).getDescription();
            int km = (kms.get(driverAgency) == null) ? 0 : kms.get(driverAgency).intValue();
            int day = (days.get(driverAgency) == null) ? 0 : days.get(driverAgency).intValue();
            kms.put(driverAgency, km + totalKm);
            days.put(driverAgency, day + dayCount);

        }

        // days always holds the same keys as kms because both are updated together, giving one row
        // per agency with translated column names.
        for (Map.Entry<String, Integer> set : kms.entrySet()) {
            Map<String, Object> tmp = new HashMap<String, Object>();
            tmp.put(LanguageTranslator.getString("generics.agency"), set.getKey());
            tmp.put(LanguageTranslator.getString("generics.workedDay"), days.get(set.getKey()));
            tmp.put(LanguageTranslator.getString("generics.km"), set.getValue());

            data.add(tmp);
        }

        try {
            // generate still runs if loading the data source fails, because the exception is only
            // printed.
            load(new JRMapCollectionDataSource(data), customReport.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        generate();

    }
}
