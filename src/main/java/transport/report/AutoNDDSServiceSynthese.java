/*
 * Builds an activity synthesis report for each driver. For each day of the period it pairs the
 * driver's services with day links and calendar days, attaches vehicle distances and expenses, and
 * turns the result into row maps for JasperReports. process walks the drivers in order and
 * consumes shared service and day-link lists from their heads, so both lists must be grouped by
 * driver in the order of the drivers list and sorted by day within each driver. For each active
 * day, searchVehicles and searchExpenses run before fillMap, which appends rows to the shared data
 * collection. After each driver the rows go to loadReport and data is cleared; generate runs once
 * at the end.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * this class generates the activity synthesis report, one per driver
 */
public class AutoNDDSServiceSynthese extends MasterReport {

    /**
     * Rows for the driver being processed; fillMap appends to it and process clears it after each
     * driver is handed to loadReport.
     */
    private Collection<Map<String, ?>> data = null;
    /**
     * End of the previous service of the current driver. searchVehicles writes it and uses it as
     * the lower bound of the next vehicle window, and process resets it to null at the start of
     * each driver.
     */
    private Date lastEndOfService = null;
    /**
     * Tolerance for matching a place record to a service begin or end, in milliseconds: 15 * 60000
     * = 900000, so a place counts only if it lies strictly within 15 minutes on either side.
     */
    private long delta = 15 * 60000;

    @Override
    public String reportName() {
        // The driver matricule appears only when exactly one driver is selected. With several
        // drivers the name is TIMS_, an empty matricule, a second underscore, then begin formatted
        // as yyyyMMddHHmmss.
        String reportName = new StringBuilder("TIMS_")
                .append(drivers.size() != 1 ? "" : drivers.get(0).getMatricule())
                .append("_")
                .append(ConversionTime.dateToString(begin, "yyyyMMddHHmmss"))
                .toString();
        TimsLogger.debug("#AutoNDDSServiceSynthese.reportName()# reportName = " + reportName);
        return reportName;
    }

    /**
     * collect all the data and process
     */
    @Override
    public void process() {

        // The period bounds and title go into the parameters before any driver is processed.
        // Per-driver thresholds are put later inside the loop and replace the previous driver's
        // values.
        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("TITLE", reportName());
        userParameters.put("TITLE", report.getCustomizedName());

        if (data == null) {
            data = new ArrayList<Map<String, ?>>();
        }

        // Both lists cover every selected driver at once and are consumed from their head as days
        // advance. Each driver's entries must therefore come contiguously, in the same driver
        // order as the drivers list, and sorted by day.
        Vector<Service> tmpS = Service.getService(null, drivers, begin, end);
        Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null, drivers, begin, end);
        TimsLogger.info("#ServiceSynthese.process()# " + tmpS.size() + " services, " + tmpL.size() + " jours");
        Vector<LienJourConducteur> ljc = new Vector<>();
        lastEndOfService = null;
        boolean serviceLeft;
        boolean ljcLeft;
        TypeContrat currentContract = null;
        int defaultDayLength = 0;
        Conducteur currentDriver;

        // we start the loop on each driver
        for (int x = 0; x < drivers.size(); x++) {
            // Per-driver state is reset here so that window bounds, flags and contract values from
            // the previous driver never carry over into this one.
            lastEndOfService = null;
            serviceLeft = true;
            ljcLeft = true;
            currentContract = null;
            defaultDayLength = 0;
            currentDriver = drivers.get(x);
            boolean requirements = true;
            try {
                TimsLogger.debug("#serviceSynthese.process# C'est le début du conducteur " + currentDriver.getNom() + " (" + currentDriver.getCleConducteur() + ")");
                // If the contract cannot be found, requirements turns false and no rows are filled
                // for this driver. Its days are still walked, though, so its services and day
                // links leave the shared lists and the next driver's entries reach the head.
                currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
                // Day lengths passed to getDuree stay 0 unless the contract_day_length_reference
                // system property is 1, in which case the contract's daily value is used.
                if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
                    defaultDayLength = currentContract.getDailyValue();
                }
                getUserParameter().put("SEUIL_HN", currentContract.getSeuilHN(currentContract.getCalculationType()));
                getUserParameter().put("SEUIL_HS25", currentContract.getSeuilHS25(currentContract.getCalculationType()));
                getUserParameter().put("CALCULATION_TYPE", currentContract.getCalculationType());
            } catch (TypeContratNotFoundException ex) {
                requirements = false;
                warningList.add(currentDriver);
                System.err.println("#serviceSynthese.process# unable to retrieve contract type " + currentDriver.getCleTypeContrat() + " driver " + currentDriver.getNom());
                if (Transport.debug >= 1) {
                    ex.printStackTrace();
                }
            }
            // Vehicles and places are loaded one day beyond each end of the period, so usage that
            // straddles the first or last service can still be matched by searchVehicles.
            Date begin1 = ConversionTime.add(begin, Calendar.DATE, -1);
            Date end1 = ConversionTime.add(end, Calendar.DATE, 1);
            Vector<VehicleUsed> vehicles = VehicleUsed.loadListDriver(currentDriver.getCleConducteur(), 0, begin1, end1);
            Vector<Place> places = Place.load(currentDriver.getCleConducteur(), ConversionTime.dateToString(begin1, "yyyy-MM-dd"), ConversionTime.dateToString(end1, "yyyy-MM-dd"));
            // Expenses use the exact period. searchExpenses removes each expense it sums, so none
            // is counted for two services.
            Vector<DriverExpenses> expenses = DriverExpenses.loadList(0, currentDriver.getCleConducteur(), begin, end);
            Vector<GlobalCalendarDay> tmpC = null;
            // A calendar id of 0 leaves tmpC null, which skips the calendar step on every day.
            if (currentDriver.getCalendarId() != 0) {
                tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
            }

            // on va s'occuper ensuite des données de synthèse
            Date day;
            // Days advance one at a time from begin to end inclusive. Matching uses equals, so day
            // must coincide exactly with the dates parsed from services and links.
            for (day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)) {
                TimsLogger.debug("#serviceSynthese.process# (" + currentDriver.getCleConducteur() + ") " + ConversionTime.dateToString(day, "dd/MM/yyyy"));
                Service s = null;
                Vector<Object[]> toFill = null;
                float expensesAmount = 0;
                Service second = null;
                Vector<Object[]> toFillS = null;
                // ljc is reused across days, so it is emptied before this day's links are
                // collected.
                ljc.clear();
                // look for service if there's any
                if (serviceLeft && tmpS.size() != 0) {
                    // Once the head service belongs to another driver, this driver has no services
                    // left, and serviceLeft stops further lookups for the rest of its days.
                    if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) {
                        serviceLeft = false;
                        TimsLogger.debug("#aac.process# endOfService (no more service)");
                        tmpS.get(0).affiche();
                    } else if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
                        s = tmpS.get(0);
                        // The following service is passed so the vehicle window can close at its
                        // begin. This call must run before the one for the second service, because
                        // it updates lastEndOfService, which that call reads.
                        toFill = searchVehicles(s, tmpS.size() > 1 ? tmpS.get(1) : null, vehicles, places);
                        expensesAmount = searchExpenses(ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd"), expenses);
                        tmpS.remove(0);

                        // At most two services per day are kept; any further one starting the
                        // same day is passed over so that later days still match.
                        while (tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd")) && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()) {
                            TimsLogger.debug("#aac.process# 2 services sur le même jour ");
                            tmpS.get(0).affiche();
                            if (second == null) {
                                second = tmpS.get(0);
                                toFillS = searchVehicles(second, tmpS.size() > 1 ? tmpS.get(1) : null, vehicles, places);
                            }
                            tmpS.remove(0);
                        }
                    }
                }
                // collect the day links of this driver for the day
                if (ljcLeft && tmpL.size() != 0) {
                    // A head link of another driver ends this driver's links. Otherwise every head
                    // link dated this day moves into ljc, so several links can apply to one day.
                    if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
                        ljcLeft = false;
                        TimsLogger.debug("#serviceSynthese.process# endOfLjc (" + tmpL.get(0).getCleConducteur() + ")");
                    } else {
                        while (tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
                            ljc.add(tmpL.get(0));
                            tmpL.remove(0);
                        }
                    }
                }
                // on vérifie si un calendrier à été utilisé pour le matricule
                // et on ajoute le jour du calendrier s'il y en a un
                if (tmpC != null) {
                    // At most one calendar entry is used per day. It is removed from tmpC once
                    // added, so later days scan fewer entries.
                    for (int y = 0; y < tmpC.size(); y++) {
                        if (day.equals(tmpC.get(y).getDate())) {
                            LienJourConducteur toAdd = new LienJourConducteur();
                            // The link built from the calendar has id -1 and is appended after the
                            // stored links, so fillMap's l.get(0) is a stored link whenever one
                            // exists for the day.
                            toAdd.setValues(-1,
                                    currentDriver.getCleConducteur(),
                                    tmpC.get(y).getDayTypeId(),
                                    0,
                                    day,
                                    0,
                                    0,
                                    2);
                            TimsLogger.debug("from calendar : ");
                            toAdd.affiche();
                            ljc.add(toAdd);
                            tmpC.remove(y);
                            break;
                        }
                    }
                }

                // check if there's an activity that day (any of this condition is true)
                if (s != null || (ljc != null && ljc.size() != 0)) {
                    // Rows are added only when the contract was found; otherwise the day's data is
                    // consumed and dropped.
                    if (requirements) {
                        this.fillMap(currentDriver, s, ljc, defaultDayLength, toFill, expensesAmount);
                        if (second != null) {
                            // The second service is filled with no day links, so day types are
                            // counted only once per day. It gets no expenses amount, because
                            // expenses were summed by day for the first service.
                            this.fillMap(currentDriver, second, null, defaultDayLength, toFillS, 0);
                        }
                    }
                } else {
                    TimsLogger.debug("#serviceSynthese.process# aucune données");
                }
            }
            // loadReport is called with this driver's rows even when requirements is false, in
            // which case the collection is empty.
            try {
                afficheData();
                getUserParameter().put("NAME", "TIMS RELEVE ACTIVITE " + ConversionTime.dateToString(begin, "yyyy/MM"));
                loadReport(currentDriver, new JRMapCollectionDataSource(data));
                // we need to clear the collection of map before proceeding new driver
                data.clear();
            } catch (Exception ex) {
                TimsLogger.warn("#serviceSynthese.process# An error occured while generating aac report for " + currentDriver.getNom());
                ex.printStackTrace();
                // Clearing here too keeps the rows of a failed driver out of the next driver's
                // report.
                data.clear();
            }
            TimsLogger.debug("#serviceSynthese.process# C'est la fin du conducteur " + currentDriver.getNom());

        }
        // generate runs once, after every driver has been loaded.
        generate();

    }

    /**
     * Sums the amounts of every expense dated exactly serviceDate and removes those expenses from
     * the list. x is decremented after each removal so the element shifted into that index is
     * still checked. With amounts 10, 5 and 7 where the first two match, the result is 15 and only
     * the 7 remains.
     */
    private float searchExpenses(Date serviceDate, Vector<DriverExpenses> expenses) {
        float toReturn = 0;
        for (int x = 0; x < expenses.size(); x++) {
            if (expenses.get(x).getDate().equals(serviceDate)) {
                toReturn = toReturn + expenses.get(x).getAmount();
                expenses.remove(x);
                x--;
            }
        }
        return toReturn;
    }

    /**
     * Collects plate and distance pairs for vehicle uses around service s, within a window from
     * beforeLimit to afterLimit. Each use is tested against three cases; the first that applies
     * wins, and a use matching none is ignored. Consecutive pairs with the same plate are merged
     * by adding their distances.
     */
    private Vector<Object[]> searchVehicles(Service s, Service next, Vector<VehicleUsed> vehicles, Vector<Place> places) {
        // A following service of another driver cannot bound the window, so it is treated as
        // absent.
        if (next != null && s.getDriverId() != next.getDriverId()) {
            next = null;
        }
        Vector<Object[]> toFill = new Vector<>();
        Date beginService = ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd ");
        // The begin time is added as minutes to the parsed begin date, and the end time and the
        // next service's begin time below are handled the same way.
        beginService = ConversionTime.add(beginService, Calendar.MINUTE, s.getBeginTime());
        // The window opens at this driver's previous service end, or, for the first service, at
        // begin minus the daily rest. For example, a begin at 08:00 with a daily rest of 660 gives
        // 21:00 the day before.
        Date beforeLimit = lastEndOfService == null ? ConversionTime.add(beginService, Calendar.MINUTE, -s.getDailyRest()) : lastEndOfService;
        // Overwriting this field sets the lower bound that the next call for the same driver
        // reads.
        lastEndOfService = ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd");
        lastEndOfService = ConversionTime.add(lastEndOfService, Calendar.MINUTE, s.getEndTime());
        Date afterLimit = null;
        if (next == null) {
            // With no following service the window closes 9 * 60 = 540 minutes after the end, for
            // example at 03:00 for a service ending at 18:00.
            afterLimit = ConversionTime.add(lastEndOfService, Calendar.MINUTE, 9 * 60);
        } else {
            afterLimit = ConversionTime.stringToDate(next.getBeginDate(), "yyyy-MM-dd ");
            afterLimit = ConversionTime.add(afterLimit, Calendar.MINUTE, next.getBeginTime());
        }
        TimsLogger.debug("\r\n\r\n#NDDSServiceReport.process# on cherche les véhicules entre " + ConversionTime.dateToString(beforeLimit, "dd/MM HH:mm") + " et " + ConversionTime.dateToString(afterLimit, "dd/MM HH:mm") + " service du " + ConversionTime.dateToString(beginService, "dd/MM HH:mm") + " au " + ConversionTime.dateToString(lastEndOfService, "dd/MM HH:mm"));
        for (int y = 0; y < vehicles.size(); y++) {
            VehicleUsed tmpV = vehicles.get(y);
            Date beginVehicle = ConversionTime.dateTruncate(tmpV.getDateDebut());
            Date endVehicle = tmpV.getDateFin();
            // Case 1: the use lies wholly inside the window, so its full recorded distance counts.
            // If the previous pair has the same plate, the distance is added to that pair instead
            // of starting a new one.
            if (beginVehicle.after(beforeLimit) && endVehicle.before(afterLimit)) {
                // we need to test if the last vehicle register in the list is the one that we just found
                // so we could then add the kilometer run to the other one
                TimsLogger.verbose("" + tmpV.getImmatriculation() + " => " + tmpV.getDateDebut() + " " + tmpV.getDateFin() + " à ajouter (" + tmpV.getKmDebut() + "-" + tmpV.getKmFin() + ") " + ConversionTime.dateToString(beginVehicle, "dd/MM HH:mm") + " après " + ConversionTime.dateToString(beforeLimit, "dd/MM HH:mm") + " et " + ConversionTime.dateToString(endVehicle, "dd/MM HH:mm") + " avant " + ConversionTime.dateToString(afterLimit, "dd/MM HH:mm"));
                if (toFill.size() != 0 && toFill.get(toFill.size() - 1)[0].equals(tmpV.getImmatriculation())) {
                    TimsLogger.verbose("On a trouvé l'immatriculation");
                    toFill.get(toFill.size() - 1)[1] = ((Integer) toFill.get(toFill.size() - 1)[1]) + tmpV.getKmEffectue();
                } else {
                    Object[] toAdd = new Object[2];
                    toAdd[0] = tmpV.getImmatriculation();
                    toAdd[1] = tmpV.getKmEffectue();
                    toFill.add(toAdd);
                }
            } else if (beforeLimit.after(beginVehicle) && endVehicle.after(beginService)) {
                TimsLogger.verbose(" 1. ca se corse " + tmpV.getImmatriculation() + " " + tmpV.getDateDebut() + " " + tmpV.getDateFin() + " à récuperer (" + tmpV.getKmDebut() + "-" + tmpV.getKmFin() + ") on cherche le lieux le " + ConversionTime.dateToString(beginService, "dd/MM HH:mm"));
                for (Place tmp : places) {
                    long diffBegin = tmp.getDateTime().getTime() - beginService.getTime();
                    if (-delta < diffBegin && diffBegin < delta) {
                        Object[] toAdd = new Object[2];
                        toAdd[0] = tmpV.getImmatriculation();
                        toAdd[1] = tmpV.getKmFin() - tmp.getKm();
                        TimsLogger.verbose("On a trouvé le km début: " + tmp.getKm());
                        toFill.add(toAdd);

                        break;
                    }
                }
            } else if (beginVehicle.before(lastEndOfService) && endVehicle.after(afterLimit)) {
                TimsLogger.verbose(" 2. ca se corse " + tmpV.getImmatriculation() + " " + tmpV.getDateDebut() + " " + tmpV.getDateFin() + " à récuperer (" + tmpV.getKmDebut() + "-" + tmpV.getKmFin() + ") on herche un lieux le " + ConversionTime.dateToString(lastEndOfService, "dd/MM HH:mm"));
                boolean found = false;
                for (Place tmp : places) {
                    long diffEnd = tmp.getDateTime().getTime() - lastEndOfService.getTime();
                    if (-delta < diffEnd && diffEnd < delta) {
                        if (toFill.size() != 0 && toFill.get(toFill.size() - 1)[0].equals(tmpV.getImmatriculation())) {
                            TimsLogger.verbose("On a trouvé le km fin : " + tmp.getKm() + " on ajoute au dernier enregistré");
                            toFill.get(toFill.size() - 1)[1] = ((Integer) toFill.get(toFill.size() - 1)[1]) + tmp.getKm() - tmpV.getKmDebut();
                        } else {
                            TimsLogger.verbose("On a trouvé le km fin : " + tmp.getKm() + " on ajoute une nouvelle ligne");
                            Object[] toAdd = new Object[2];
                            toAdd[0] = tmpV.getImmatriculation();
                            toAdd[1] = tmp.getKm() - tmpV.getKmDebut();
                            toFill.add(toAdd);
                        }
                        found = true;
                        break;
                    }
                }
                // When no place matches, the full recorded distance is still used if there is no
                // following service and the service begins after minute 120 of its day.
                if (!found && next == null && s.getBeginTime() > 120) {
                    TimsLogger.verbose("On a pas trouvé mais c'est le dernier service et il commence après 2h... on considère que le km est bon...");
                    Object[] toAdd = new Object[2];
                    toAdd[0] = tmpV.getImmatriculation();
                    toAdd[1] = tmpV.getKmEffectue();
                    toFill.add(toAdd);
                }
            }
        }
        return toFill;
    }

    /**
     * We could fill the map that we use to generate jasperReport
     * must be update each time that we have a service sequence of ljcs
     *
     * @param driver the driver that is in cause
     * @param s the informations about service (can be null but not recommanded
     * @param l informations about other things (congés, RTT, ...)
     * @param defaultDayLength informations about thing that we know before
     */
    public void fillMap(Conducteur driver, Service s, Vector<LienJourConducteur> l, int defaultDayLength, Vector<Object[]> toFill, float expensesAmount) {
        if (s != null) {
            s.affiche();
        }
        if (l != null && l.size() != 0) {
            l.get(0).affiche();
        }
        Map<String, Object> tmp = new HashMap<String, Object>();
        int duree = 0;
        int remuneration = 0; // contain the length of day that we have to pay to driver
        boolean serviceIncluded = false;
        boolean senority = true; // false when a paid day type should not be paid to this driver
        int genereHS = 0;
        String designation = "";
        try {
            if (l != null && l.size() != 0) {
                JourType dayType;
                for (LienJourConducteur ljc : l) {
                    dayType = JourType.getDayType(ljc.getCleJourType());
                    if (dayType.isPaid()) {
                        // A paid day type that includes service turns off adding the service time
                        // to the pay when the link type is 2. Under the company property value
                        // tested here, it also does so when the link lasts at least 420.
                        if (dayType.isServiceIncluded() && (ljc.getType() == 2 || (System.getProperty("company", "PGH").equals("salvesen") && ljc.getDuree(defaultDayLength) >= 420))) {
                            serviceIncluded = true;
                        }
                        // Paid durations are summed only when shouldPay accepts this driver on
                        // that date. A refusal leaves the amount out and sets senority to false.
                        if (dayType.shouldPay(driver, ljc.getDateJour())) {
                            remuneration = remuneration + ljc.getDuree(defaultDayLength);
                        } else {
                            senority = false;
                        }
                    }
                    // Durations of day types that generate overtime are summed separately into the
                    // overtime base, whether or not they are paid.
                    if (dayType.isGenerateHS()) {
                        genereHS = genereHS + ljc.getDuree(defaultDayLength);
                    }
                    // in salvesen only paid day types are listed and counted
                    if (System.getProperty("company", "PGH").equals("salvesen")) {
                        if (dayType.isPaid()) {
                            designation = designation + ", " + JourType.getDayType(ljc.getCleJourType()).getCode();
                            duree = duree + ljc.getDuree(defaultDayLength);
                        }
                    } else {
                        // not for salvesen
                        designation = designation + ", " + JourType.getDayType(ljc.getCleJourType()).getCode();
                        // In this branch every code is listed, and unpaid durations count too
                        // unless the hide.unpaid property is 1.
                        if ("1".equals(System.getProperty("hide.unpaid", "0"))) {
                            if (dayType.isPaid()) {
                                duree = duree + ljc.getDuree(defaultDayLength);
                            }
                        } else {
                            duree = duree + ljc.getDuree(defaultDayLength);
                        }
                    }
                }
            }
        } catch (DayTypeNotFoundException ex) {
            // A missing day type ends the loop at that link. The totals gathered so far are kept
            // and the row is still built.
            TimsLogger.warn("#ServiceSynthese.fillMap# DayType " + l.get(0).getCleJourType() + " not found");
        }

        // should we account service information into the pay?
        if (!serviceIncluded) {
            // Example: a paid link of 420 and a 300 service without service inclusion give 720;
            // with inclusion the pay stays 420.
            remuneration = remuneration + (s != null ? s.getService() : 0);
        }

        // Without a service, the begin is the first link's day plus its start minutes, and the end
        // stays null.
        Date debut = s != null ? ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm") : ConversionTime.add(l.get(0).getDateJour(), Calendar.MINUTE, l.get(0).getHeureDebut());
        // Each value is stored twice, under translated labels here and under the fixed names
        // below. Activity values are 0 when there is no service.
        tmp.put(LanguageTranslator.getString("generics.begin"), debut);
        tmp.put(LanguageTranslator.getString("generics.end"), s != null ? ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm") : null);
        // The week is debut formatted with pattern w and parsed as a number.
        tmp.put(LanguageTranslator.getString("generics.week"), Long.parseLong(ConversionTime.dateToString(debut, "w")));
        tmp.put(LanguageTranslator.getString("activity.driving"), s != null ? s.getDriving() : 0);
        tmp.put(LanguageTranslator.getString("activity.work"), s != null ? s.getWork() : 0);
        tmp.put(LanguageTranslator.getString("activity.availability"), s != null ? s.getAvailability() : 0);
        tmp.put(LanguageTranslator.getString("activity.crew"), s != null ? s.getCrew() : 0);
        tmp.put(LanguageTranslator.getString("activity.rest"), s != null ? s.getRest() : 0);
        tmp.put(LanguageTranslator.getString("offence.type.dailyRest"), s != null ? s.getDailyRest() : 0);
        tmp.put(LanguageTranslator.getString("activity.other"), s != null ? s.getOther() : 0);
        tmp.put(LanguageTranslator.getString("activity.unknown"), s != null ? s.getUnk() : 0);
        tmp.put(LanguageTranslator.getString("generics.serviceTotal"), s != null ? s.getService() : 0);
        tmp.put(LanguageTranslator.getString("activity.amplitude"), s != null ? s.getAmplitude() : 0);
        tmp.put(LanguageTranslator.getString("generics.nightTime"), s != null ? s.getNight() : 0);

        // complementary
        tmp.put("DATE_DEBUT", debut);
        tmp.put("DATE_FIN", s != null ? ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm") : null);
        tmp.put("SEMAINE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
        tmp.put("CONDUITE", s != null ? s.getDriving() : 0);
        tmp.put("TRAVAIL", s != null ? s.getWork() : 0);
        tmp.put("DISPO", s != null ? s.getAvailability() : 0);
        tmp.put("DOUBLE_EQUIPAGE", s != null ? s.getCrew() : 0);
        tmp.put("REPOS", s != null ? s.getRest() : 0);
        tmp.put("REPOS_JOURNALIER", s != null ? s.getDailyRest() : 0);
        tmp.put("AUTRE_SERVICE", s != null ? s.getOther() : 0);
        tmp.put("INCONNU", s != null ? s.getUnk() : 0);
        tmp.put("SERVICE", s != null ? s.getService() : 0);
        tmp.put("AMPLITUDE", s != null ? s.getAmplitude() : 0);
        tmp.put("HEURE_NUIT", s != null ? s.getNight() : 0);

        // incorporate day type into the map
        if (System.getProperty("company", "PGH").equals("salvesen") && remuneration == 0 && senority) {
            // nothing to pay for this day: the line is skipped
            return;
        }
        tmp.put("REMUNERATION", remuneration);
        // The overtime base adds the service time to the overtime-generating durations, whatever
        // serviceIncluded says.
        tmp.put("BASE_HS", genereHS + (s != null ? s.getService() : 0));
        // Each code was appended after a ", " separator, so substring(2) drops the leading one: ",
        // A, B" becomes "A, B".
        tmp.put("DESIGNATION", designation.length() != 0 ? designation.substring(2) : "");
        tmp.put("DUREE", duree);
        tmp.put("FRAIS", expensesAmount);

        // Only the first vehicle pair goes on the main row.
        if (toFill != null && toFill.size() != 0) {
            tmp.put("IMMATRICULATION", toFill.get(0)[0]);
            tmp.put("DISTANCE", toFill.get(0)[1]);
        }

        data.add(tmp);
// s'il y a plusieurs ligne pour le même jour... on ajoute juste une ligne pour chaque voiture
        if (toFill != null) {
            // Extra rows carry only the week, plate and distance, with FRAIS set to null, so the
            // expense appears only on the main row.
            for (int x = 1; x < toFill.size(); x++) {
                tmp = new HashMap<String, Object>();
                tmp.put("SEMAINE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
                tmp.put("IMMATRICULATION", toFill.get(x)[0]);
                tmp.put("DISTANCE", toFill.get(x)[1]);
                tmp.put("FRAIS", null);
                data.add(tmp);
            }
        }
    }

    /**
     * print the data
     */
    public void afficheData() {
        // Prints every row's keys and values to standard output; process calls this before each
        // loadReport.
        for (Map<String, ?> tmp : data) {
            System.out.print("\nnew line : ");
            for (Object value : tmp.keySet()) {
                System.out.print(value.toString());
                System.out.print(" : " + (tmp.get(value) != null ? tmp.get(value).toString() : "null") + "   ");
            }
        }
    }
}
