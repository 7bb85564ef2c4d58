/*
 * Lists driving faults by comparing each external driving day with the card services of the
 * selected drivers over the period. An external day's start is its date truncated plus beginTime
 * minutes, and a window of FAULT_SERVICE_START_THRESHOLD minutes (default 1) on each side is
 * allowed. The first service of the same driver whose begin or end falls strictly inside that
 * window is the match, and Fonctions.isFault decides whether it gives a fault row. An external day
 * of a selected driver with no match gives a fault row without a service. fillMap builds each row,
 * and the rows are loaded into a map data source and generated.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ExternalDay;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class FaultReport extends DynamicGeneric {

    @Override
    public void setValues(ProgressBar pb, fr.bradevio.data.bdd.Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<fr.bradevio.data.bdd.Vehicule> vehicles,Map<String, Object> params) {
        super.setValues(pb, report, agencies, drivers, vehicles, params);
    }

    /**
     * The threshold comes from a system property parsed as an integer, so a non-numeric value
     * throws before anything is built.
     */
    @Override
    public void process() {

        // marge autour de l'heure de début de la conduite externe
        int startThreshold = Integer.parseInt(System.getProperty("FAULT_SERVICE_START_THRESHOLD","1"));
        if (data == null) {
            data = new ArrayList<Map<String, ?>>();
        }

        // A new fault list layout and a new DJGenerator are set on every call, replacing any
        // generator already in place.
        customReport = CustomReportFactory.getFaultList();
        customReport.setName(report.getCustomizedName());

        setGenerator(new DJGenerator());
        getGenerator().setReport(customReport);
        getGenerator().prebuild();

        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("TITLE", customReport.getName());

        // Services come for the selected drivers only, while the 0, 0 keys bring external days for
        // all of them.
        Vector<Service> services = Service.getService(null,drivers,begin, end);
        Vector<ExternalDay> exDays = ExternalDay.loadList(0, 0, begin, end);


        pb.getBar().setMaximum(services.size());
        pb.getBar().setMinimum(0);

        for (ExternalDay ext : exDays) {
            // pour chaque début de conduite externe, on vérifie qu'un service carte correspond
            pb.incrementBarValue(1);

            // With beginTime 480 the start is 08:00 that day; with threshold 1 the window is 07:59
            // to 08:01, both ends excluded, so a service beginning at 08:00:30 matches and one at
            // 08:01 does not.
            Date beginDate = ConversionTime.add(ConversionTime.dateTruncate(ext.getBegin()), Calendar.MINUTE, ext.getBeginTime());
            // comme tous les services ne vont pas forcément commencer exactement à la bonne heure, on autorise une marge...
            Date beginThreshold = ConversionTime.add(beginDate, Calendar.MINUTE, - startThreshold);
            Date endThreshold = ConversionTime.add(beginDate, Calendar.MINUTE, startThreshold);


            boolean matched = false;
            for (Service tmp : services) {
                ext.getBegin();

                Date serviceBegin = ConversionTime.stringToDate(tmp.getBeginDate(), "yyyy-MM-dd HH:mm:ss");
                // This local shadows the report's end field inside the loop.
                Date end = ConversionTime.stringToDate(tmp.getEndDate(), "yyyy-MM-dd HH:mm:ss");

                boolean isBegin = beginThreshold.compareTo(serviceBegin) < 0 && serviceBegin.compareTo(endThreshold) < 0;
                boolean isEnd = beginThreshold.compareTo(end) < 0 && end.compareTo(endThreshold) < 0;


                // A matching service ends the search even when isFault is false, so that external
                // day then gives no row at all.
                if (ext.getDriverId() == tmp.getDriverId() && (isBegin || isEnd)) {
                    // we are on the same driver, and dates matches...
                    if (Fonctions.isFault(tmp, ext)) {
                        try {
                            // TODO il y a peut etre un soucis de transfert agence là !
                            Conducteur driver = Conducteur.getDriver(null, tmp.getDriverId());
                            // il y a faute, on l'ajoute aux données
                            data.add(fillMap(driver, tmp, ext));
                        } catch (DriverNotFoundException ex) {
                            TimsLogger.warn("process# unable to fin driver " + tmp.getDriverId() + " => " + ex.getMessage());
                        }
                    }

                    matched = true;
                    break;
                }
            }

            // An external day with no service near its start is a fault too, for the drivers
            // chosen only: the external days are loaded for every driver.
            boolean chosen = drivers == null || drivers.isEmpty();
            // A null or empty drivers vector counts every driver as chosen.
            for (int x = 0; !chosen && x < drivers.size(); x++)
                chosen = drivers.get(x).getCleConducteur() == ext.getDriverId();
            // This row has no service, so fillMap fills the date and card length with the none
            // label and 0.
            if (!matched && chosen) {
                try {
                    Conducteur driver = Conducteur.getDriver(null, ext.getDriverId());
                    data.add(fillMap(driver, null, ext));
                } catch (DriverNotFoundException ex) {
                    TimsLogger.warn("process# unable to fin driver " + ext.getDriverId() + " => " + ex.getMessage());
                }
            }

        }

        // print runs before loading; any error is logged, its stack is shown only when the debug
        // level is at least 1, and generate still runs.
        try {
            print();
            load(new JRMapCollectionDataSource(data),customReport.getName());

            data.clear();
        }catch(Exception ex){
            TimsLogger.error("process# An error occured while generating fault report");
            if(Transport.debug >= 1){
                ex.printStackTrace();
            }
        }

        generate();
    }

    /**
     * The agency is looked up from the driver's key and shows the unknown label when not found; s
     * may be null, but driver and e must not be.
     */
    public HashMap<String,Object> fillMap(Conducteur driver, Service s, ExternalDay e){
        // TODO il y a peut etre un soucis de transfert agence là !
        TimsLogger.debug("fillMap()# on ajoute ");
        Agence a = Agence.find(null, driver.getCleAgence());

        HashMap<String,Object> tmp = new HashMap<String, Object>();
        tmp.put(LanguageTranslator.getString("generics.agency"), (a != null ? a.getDescription() : LanguageTranslator.getString("generics.unknown")));
        tmp.put(LanguageTranslator.getString("generics.driver"), driver.getNom()+" "+driver.getPrenom());
        tmp.put(LanguageTranslator.getString("generics.date"), s == null ?LanguageTranslator.getString("generics.none") : s.getBeginDate());
        tmp.put(LanguageTranslator.getString("generics.cardLength"), s == null ? 0 : s.getService());
        tmp.put(LanguageTranslator.getString("generics.ieLength"), e.getTotal());

        return tmp;
    }

}
