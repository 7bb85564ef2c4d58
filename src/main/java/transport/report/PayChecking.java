/*
 * Builds a per-driver pay-checking report. For each selected agency it loads the drivers' services
 * and day-type records over the begin–end range, adds up hour and day totals per driver, and turns
 * each driver's totals into one row map for a JasperReports map data source. setValues must run
 * before process: it picks the custom report and moves its properties into userParameters, which
 * process then extends with the period and title. Services are walked in the order returned. A row
 * is emitted whenever the driver id changes and once more after the agency's last service, so a
 * driver's services must arrive consecutively to yield a single row.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

/**
 * Uses a DJGenerator, set in the constructor, as the report generator that process prepares with
 * the custom report before loading the data.
 */
public class PayChecking extends DynamicGeneric {

    /**
     * Row maps built by process, one per driver and agency; handed to the data source and cleared
     * after a successful load.
     */
    private Collection<Map<String, ?>> data = null;
    /**
     * Number of working days between begin and end, recomputed at each process call.
     */
    int workday = 0;

    public PayChecking() {
        super();
        setGenerator(new DJGenerator());
    }

    /**
     * Calls the parent first so params are in place, then chooses the report definition: the
     * CUSTOM_REPORT param if present, else the default pay-checking report.
     */
    @Override
	public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params) {
        super.setValues(pb, report, agencies, drivers, vehicles, params);
        if (params.get("RESOLUTION") != null) {
            TimsLogger.debug("#DynamicService.setValues# RESOLUTION workaround");
            // Replaces RESOLUTION with its string form, whatever type the caller passed.
            params.put("RESOLUTION", params.get("RESOLUTION").toString());
        }
        this.customReport = (params.get("CUSTOM_REPORT") != null) ? ((CustomReport) params.get("CUSTOM_REPORT")) : CustomReportFactory.getPayCheckingDefault();
        // The report's saved properties are copied into userParameters before they are cleared
        // below, so this line must stay ahead of the clear.
        this.userParameters.putAll(this.customReport.getProperties());

        // After this the report's properties hold exactly the entries of params.
        this.customReport.getProperties().clear();
        this.customReport.getProperties().putAll(params);
    }

    /**
     * Prepares the generator, aggregates totals per driver, loads the rows and generates the
     * output; relies on setValues having supplied the progress bar, agencies, drivers, dates and
     * custom report.
     */
    @Override
	public void process() {
        this.getGenerator().setReport(this.customReport);
        this.getGenerator().prebuild();

        this.userParameters.put("DEBUT", this.begin);
        this.userParameters.put("FIN", this.end);
        this.userParameters.put("TITLE", this.customReport.getName());

        this.workday = ConversionTime.getWorkday(this.begin, this.end);
        // Contract types are loaded once and reused to look up each driver's contract whenever a
        // row is emitted.
        Vector<TypeContrat> contractList = TypeContrat.loadList();
        this.data = new ArrayList<>();
        // remplissage du tableau
        boolean distribution = true;
        // Per-driver accumulators, reset to zero each time the driver changes; distribution is set
        // true only here, before the agency loop.
        int workedTime = 0;
        int workedDay = 0;
        int firstRule = 0;
        int secondRule = 0;
        int thirdRule = 0;
        int fourstRule = 0;
        int driving = 0;
        int night = 0;
        int rest = 0;
        int coupure = 0;
        int satHour = 0;
        int satDayCount = 0;
        int altPaidHour = 0;
        int altGenerateHSHour = 0;
        int altDayCount = 0;

        // One progress step per agency plus one per driver change, matching the increments made
        // below.
        pb.getBar().setMaximum(this.agencies.size() + this.drivers.size());
        pb.getBar().setMinimum(0);

        for (Agence currentAgency : this.agencies) {

            Vector<String> dayTypeOnly = new Vector<>();

            pb.getBar().setString(currentAgency.getDescription());
            pb.getBar().setValue(pb.getBar().getValue() + 1);

            // Services and day-type links of this agency's selected drivers within the period;
            // services drive the row emission, while links are read once per driver.
            Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), this.drivers, this.begin, this.end);
            Vector<LienJourConducteur> others_v = LienJourConducteur.loadList(currentAgency.getCleAgence(), this.drivers, this.begin, this.end);

            Conducteur currentDriver = null;
            int defaultDayLength = 0;

            TimsLogger.debug(new StringBuilder("#PayChecking.process()# ").append(tmpS.size()).append(" services").toString());
            // An agency without services yields no row, so the flush after the service loop only
            // runs once at least one service has been seen.
            if (tmpS.size() == 0) {
                continue;
            }
            for (Service s : tmpS) {

                /**
                 * réinitialisation des variables je suis dans un nouveau
                 * conducteur
                 */
                if (currentDriver == null || s.getDriverId() != currentDriver.getCleConducteur()) {
                    // Emits the previous driver's totals before they are reset; a missing contract
                    // drops that driver's row with a warning.
                    if (currentDriver != null) {
                        try {
                            TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());

                            this.data.add(this.fillMap(currentDriver, contrat,
                                    workedDay, workedTime, driving, rest, coupure, night,
                                    firstRule, secondRule, thirdRule, fourstRule, altPaidHour, altGenerateHSHour, satHour, satDayCount, distribution, currentAgency));
                        } catch (ContractNotFoundException ex) {
                            TimsLogger.warn(new StringBuilder("No contract for ").append(currentDriver.getCleTypeContrat()).append(" (").append(currentDriver.getNom()).append(")").toString());
                        }
                    }

                    // dayTypeOnly is cleared along with the counters so blocked dates do not carry
                    // over to the next driver.
                    workedTime = workedDay = firstRule = secondRule = thirdRule = fourstRule = driving = night = rest = coupure = satHour = satDayCount = altPaidHour = altGenerateHSHour = altDayCount = 0;
                    dayTypeOnly.clear();
                    try {
                        currentDriver = Conducteur.getDriver(this.drivers, s.getDriverId());

                        // Only when the contract_day_length_reference system property is "1" does
                        // the contract's daily value become the default length passed to getDuree;
                        // otherwise defaultDayLength keeps its current value, 0 for the agency's
                        // first driver.
                        if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
                            try {
                                TypeContrat driverContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
                                defaultDayLength = driverContract.getDailyValue();
                            } catch (TypeContratNotFoundException ex) {
                                TimsLogger.warn(new StringBuilder("Contrat ").append(currentDriver.getCleTypeContrat()).append(" introuvable pour ").append(currentDriver.getNom()).toString());
                            }
                        }
                    } catch (DriverNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    TimsLogger.debug(new StringBuilder(String.valueOf(currentDriver.getNom())).append(" ").append(currentDriver.getNightDay()).toString());
                    pb.getBar().setString(new StringBuilder(String.valueOf(currentAgency.getDescription())).append(" : ").append(currentDriver.getNom()).append(" ").append(currentDriver.getPrenom()).toString());
                    pb.getBar().setValue(pb.getBar().getValue() + 1);

                    // Scans every link of the agency but uses only those of the current driver,
                    // adding their durations to the absence totals before any of that driver's
                    // services are counted.
                    for (LienJourConducteur tmp : others_v) {

                        JourType dayType = tmp.getDayType();

                        if (tmp.getCleConducteur() == currentDriver.getCleConducteur()) {

                            // Both totals need shouldPay; a paid day type that does not generate
                            // overtime feeds altPaidHour, while any overtime-generating type feeds
                            // altGenerateHSHour.
                            boolean shouldPay = dayType.shouldPay(currentDriver, tmp.getDateJour());
                            // paid hours that don't generate overtime
                            if (dayType.isPaid() && shouldPay && !dayType.isGenerateHS()) {
                                altPaidHour += tmp.getDuree(defaultDayLength);
                            }
                            // hours that generate overtime
                            if (dayType.isGenerateHS() && shouldPay) {
                                altGenerateHSHour += tmp.getDuree(defaultDayLength);
                            }
                            // Type 2 links, and type 1 links that share their date with another
                            // link of the same driver, add one to altDayCount when the date falls
                            // on Monday to Friday.
                            if (tmp.getType() == 2) {
                                int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
                                if (day != Calendar.SATURDAY
                                        && day != Calendar.SUNDAY) {
                                    altDayCount++;
                                }

                            } else if (tmp.getType() == 1 && LienJourConducteur.find(others_v, tmp.getCleConducteur(), tmp.getDateJour()).size() > 1) {
                                /*
                                 * jour de maladie + service
                                 */
                                int day = ConversionTime.getDayOfWeek(tmp.getDateJour(), false);
                                if (day != Calendar.SATURDAY
                                        && day != Calendar.SUNDAY) {
                                    altDayCount++;
                                }
                            }

                            // Dates stored here as yyyy-MM-dd block that day's services later. A
                            // date is blocked when the day type includes service and the link is
                            // type 2, or when the company property is salvesen and the duration is
                            // at least 420.
                            if (dayType.isServiceIncluded() && (tmp.getType() == 2 || (System.getProperty("company", "PGH").equals("salvesen") && tmp.getDuree(defaultDayLength) >= 420))) {
                                TimsLogger.debug(new StringBuilder("#PayChecking.process# no service possible on ").append(tmp.getDateJour()).toString());
                                dayTypeOnly.add(ConversionTime.dateToString(tmp.getDateJour(), "yyyy-MM-dd"));
                            }

                        }
                    }
                }//changement de conducteur
                // Sets distribution false when a driver with night-day flag 0 has a service ending
                // at least one day after it starts, comparing only the first ten characters (the
                // date part), or when the flag is 2.
                if ((currentDriver.getNightDay() == 0 && ConversionTime.getNbJourBetween(s.getBeginDate().substring(0, 10), s.getEndDate().substring(0, 10), "yyyy-MM-dd") >= 1) || currentDriver.getNightDay() == 2) {
                    distribution = false;
                }

                // A service starting on a blocked date is left out of every total.
                if (dayTypeOnly.contains(s.getBeginDate().substring(0, 10))) {
                    TimsLogger.debug(new StringBuilder("#PayChecking.process# Unauthorized service on ").append(s.getBeginDate()).toString());
                    continue;
                }

                // Saturday services feed only satHour, satDayCount and night; rest, driving, cut,
                // worked time, worked days and the four rule counters come from other days.
                if (ConversionTime.getDayOfWeek(s.getBeginDate(), "yyyy-MM-dd HH:mm:ss", false) == Calendar.SATURDAY) {
                    satHour += s.getService();
                    satDayCount++;
                    night += s.getNight();
                } else {
                    rest += s.getRest();
                    driving += s.getDriving();
                    night += s.getNight();
                    coupure += s.getCut();

                    workedTime += s.getService();

                    workedDay++;
                    // A service adds one day plus the day span from begin to end, so one that
                    // crosses a single midnight counts as two worked days when getNbJourBetween
                    // returns 1 for it.
                    workedDay += ConversionTime.getNbJourBetween(s.getBeginDate(), s.getEndDate(), "yyyy-MM-dd HH:mm:ss");

                    firstRule += s.getFirstWork();
                    secondRule += s.getLastWork();
                    thirdRule += s.getFirstWorkAfterRest();
                    fourstRule += s.getSecondWorkAfterRest();
                }

            }
            // Flushes the agency's last driver, whose totals are never emitted inside the loop.
            try {
                TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());

                this.data.add(this.fillMap(currentDriver, contrat,
                        workedDay, workedTime, driving, rest, coupure, night,
                        firstRule, secondRule, thirdRule, fourstRule, altPaidHour, altGenerateHSHour, satHour, satDayCount, distribution, currentAgency));
            } catch (ContractNotFoundException ex) {
                TimsLogger.warn("Contrat non trouvé");
            }
        }

        try {
            // Loads the rows of all agencies under the report's customized name; data is cleared
            // only when the load succeeds, and generate runs even after a failed load.
            this.load(new JRMapCollectionDataSource(data), this.report.getCustomizedName());
            this.data.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.generate();
    }

    /**
     * Turns one driver's totals into a row keyed by translated labels, so the report columns must
     * carry the same translated names. For example, workedTime 9000, satHour 600,
     * altGenerateHSHour 420 and altPaidHour 840 give service 9600, total 10020 and overtime base
     * 10260.
     */
    public Map<String, Object> fillMap(Conducteur driver, TypeContrat contract, int workedDay, int workedTime, int driving, int rest, int coupure, int night, int firstRule, int secondRule, int thirdRule, int fourstRule, int altPaidHour, int altGenerateHSHour, int satHour, int satDayCount, boolean distribution, Agence agency) {

        TimsLogger.debug(new StringBuilder(String.valueOf(driver.getNom())).append(" worked day = ").append(workedDay).append(", workedTime=").append(workedTime).append(", altPaidHour=").append(altPaidHour).append(", altGenerateHSHour=").append(altGenerateHSHour).append(", satHour=").append(satHour).append(", satDayCount=").append(satDayCount).append(", firstRule=").append(firstRule).append(", secondRule=").append(secondRule).append(", thirdRule=").append(thirdRule).append(", fourstRule=").append(fourstRule).toString());
        Map<String, Object> tmp = new HashMap<>();
        tmp.put(LanguageTranslator.getString("generics.agency"), agency.getDescription());
        tmp.put(LanguageTranslator.getString("generics.driver"), new StringBuilder(String.valueOf(driver.getNom())).append(" ").append(driver.getPrenom()).toString());
        tmp.put(LanguageTranslator.getString("user.registration"), driver.getMatricule());
        tmp.put(LanguageTranslator.getString("contract.hour"), contract.getContractHour());
        // Saturdays are added back here because the service loop keeps them out of workedDay.
        tmp.put(LanguageTranslator.getString("generics.workedDay"), workedDay + satDayCount);

        tmp.put(LanguageTranslator.getString("report.pp.service"), workedTime + satHour);
        tmp.put(LanguageTranslator.getString("report.pp.hs"), altGenerateHSHour);
        tmp.put(LanguageTranslator.getString("report.pp.total"), workedTime + altGenerateHSHour + satHour);
        tmp.put(LanguageTranslator.getString("report.pp.abs"), altPaidHour);
        // Unlike the total above, the overtime base adds paid absence hours but leaves out
        // Saturday hours.
        tmp.put(LanguageTranslator.getString("report.pp.hsBase"), workedTime + altGenerateHSHour + altPaidHour);
        tmp.put(LanguageTranslator.getString("generics.nightTime"), night);
        return tmp;

    }
}
