/*
 * Builds a per-driver projection report for each agency over the period from begin to end. process
 * walks each agency's services in the order Service.getService returns them and sums worked time
 * and worked days per driver. When the driver id changes, it adds in that driver's day links and
 * extrapolates the average time per worked day over the period's remaining workdays. It then
 * passes the totals to fillMap, which turns them into one report row with overtime bands. Rows
 * collect in data, are loaded into one report per agency through loadReport and then cleared, and
 * generate runs once after the last agency.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;

public class Projection extends MasterReport
{
    /**
     * Rows for the agency being processed; process creates a new list on each call and empties it
     * after each agency's report load, whether or not the load succeeds.
     */
    private Collection<Map<String, ?>> data = null;
    /**
     * Number of workdays between begin and end, set at the start of process and read by fillMap
     * for DAY_PERIOD, so fillMap writes 0 there if it runs before any process call.
     */
    int workday = 0;

    @Override
    public void process()
    {
        // Per-driver accumulators, reset each time the service loop switches driver. The sat pair
        // holds services whose day-of-week value is 7, kept apart from the worked pair. The alt
        // values hold day-link durations, with the 2 variants built from future durations.
        int workedTime = 0;
        int workedDay = 0;

        int hourProj = 0;

        int satHour = 0;
        int satDayCount = 0;

        int altPaidHour = 0;
        int altGenerateHSHour = 0;
        int altDayCount = 0;

        int altPaidHour2 = 0;
        int altGenerateHSHour2 = 0;

        workday = ConversionTime.getWorkday(begin, end);

        Vector<Service> tmpS;
        Vector<LienJourConducteur> others;

        Vector<TypeContrat> contractList = TypeContrat.loadList();

        data = new ArrayList<Map<String,?>>();

        // The maximum is one step per agency plus one per driver, which matches the increment at
        // each agency start and the one on each driver switch.
        pb.getBar().setMaximum(agencies.size()+drivers.size());
        pb.getBar().setMinimum(0);


        for (Agence currentAgency : agencies) {
            pb.getBar().setString(currentAgency.getDescription());
            pb.getBar().setValue(pb.getBar().getValue()+1);
            
            tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
            others = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);

            Conducteur currentDriver = null;
            // Passed to getDuree for day links; it stays 0 unless the
            // contract_day_length_reference system property is 1 and the driver's contract type
            // loads.
            int defaultDayLength = 0;

            TimsLogger.info("#ARProjection.process()# " + others.size() + " others");

            // agencies without any service or day link produce no report
            if ((tmpS.size() != 0) || (others.size() != 0)) {
                for (Service s : tmpS) {
                    // A new group starts on the first service or when the driver id changes, and
                    // the previous driver is flushed first. Services must therefore arrive grouped
                    // by driver, or a driver who reappears later gets a second row.
                    if (currentDriver == null || s.getDriverId() != currentDriver.getCleConducteur()) {
                        try {
                            if (currentDriver != null) {
                                
                                // Every day link of the flushed driver adds its duration to the
                                // paid and HS totals that its day type enables. A type 2 link
                                // always counts as an absent day, while a type 1 link counts only
                                // when the driver has more than one link on that date. For
                                // example, two type 1 links on one date each find both links and
                                // add 2.
                                for (LienJourConducteur tmp: others) {
                                    if (tmp.getCleConducteur() == currentDriver.getCleConducteur()) {
                                        JourType jt = tmp.getDayType();
                                        if (jt.isPaid()) altPaidHour += tmp.getDuree(defaultDayLength);
                                        if (jt.isWillBePaid()) altPaidHour2 += tmp.getFutureDuree();
                                        if (jt.isGenerateHS()) altGenerateHSHour += tmp.getDuree(defaultDayLength);
                                        if (jt.isWillGenerateHS()) altGenerateHSHour2 += tmp.getFutureDuree();
                                        if (tmp.getType() == 2) altDayCount++;
                                        else if (tmp.getType() == 1 && (LienJourConducteur.find(others, tmp.getCleConducteur(), tmp.getDateJour()).size() > 1)) {
                                            altDayCount++;
                                        }
                                    }
                                }

                                // The average is time per worked day, and 0 when no weekday
                                // service was seen, which avoids a division by zero. For example,
                                // 420 over 6 days gives 70.0.
                                float moyenne = workedDay > 0 ? (float) workedTime / workedDay : 0;

                                // The average is extrapolated over the period's workdays less the
                                // absent days. With an average of 70.0, workday 20 and altDayCount
                                // 2, this gives (int)(70.0 * 18) = 1260.
                                hourProj = (int) (moyenne * (workday - altDayCount));
                                
                                TimsLogger.debug("workedTime : " + workedTime + ", workedDay : " + workedDay + ", moyenne : " + moyenne + ", workday : " + workday + ", altDayCount : " + altDayCount);
                                // A driver without contract gets no row; the next driver still starts below.
                                try {
                                    TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
                                    data.add(fillMap(currentDriver, contrat, workedDay, workedTime, hourProj, altPaidHour, altGenerateHSHour, altPaidHour2, altGenerateHSHour2, satHour, satDayCount));
                                } catch (ContractNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The counters are cleared before the lookup. If getDriver throws, the
                            // service is still added below to whatever currentDriver held before,
                            // and the progress bar is not advanced.
                            workedTime = 0;
                            workedDay = 0;
                            hourProj = 0;
                            satHour = 0;
                            satDayCount = 0;
                            altPaidHour = 0;
                            altGenerateHSHour = 0;
                            altDayCount = 0;
                            altPaidHour2 = 0;
                            altGenerateHSHour2 = 0;
                            currentDriver = Conducteur.getDriver(drivers, s.getDriverId());
                            // The contract's daily value is only used when the property is set. If
                            // the contract type is missing, defaultDayLength keeps its earlier
                            // value for this agency.
                            if (System.getProperty("contract_day_length_reference", "0").equals("1")) {
                                try {
                                    TypeContrat driverContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
                                    defaultDayLength = driverContract.getDailyValue();
                                } catch (TypeContratNotFoundException ex) {
                                    TimsLogger.warn("Contrat "+currentDriver.getCleTypeContrat()+" introuvable pour "+currentDriver.getNom());
                                }
                            }
                            pb.getBar().setString(currentAgency.getDescription()+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
                            pb.getBar().setValue(pb.getBar().getValue()+1);
                        } catch (DriverNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Services whose day-of-week value is 7 go only to the sat counters, so they
                    // stay out of the average and are added back as plain hours in fillMap.
                    if (ConversionTime.getDayOfWeek(s.getBeginDate(), "yyyy-MM-dd HH:mm:ss", false) == 7) {
                        satHour += s.getService();
                        satDayCount++;
                    }
                    else {
                        workedTime += s.getService();
                        workedDay++;
                        // A service counts one day plus the days getNbJourBetween finds between
                        // its begin and end, so a service that spans days adds more than one
                        // worked day.
                        workedDay += ConversionTime.getNbJourBetween(s.getBeginDate(), s.getEndDate(), "yyyy-MM-dd HH:mm:ss");
                    }
                }
                // Final flush for the last driver of the agency. currentDriver is null here when
                // the agency has day links but no services, and then no row is produced.
                for (LienJourConducteur tmp: others) {
                    // This repeats the in-loop flush for the last driver, since no later driver
                    // change triggers it.
                    if (currentDriver != null && tmp.getCleConducteur() == currentDriver.getCleConducteur()) {
                        JourType jt = tmp.getDayType();
                        if (jt.isPaid()) altPaidHour += tmp.getDuree(defaultDayLength);
                        if (jt.isWillBePaid()) altPaidHour2 += tmp.getFutureDuree();
                        if (jt.isGenerateHS()) altGenerateHSHour += tmp.getDuree(defaultDayLength);
                        if (jt.isWillGenerateHS()) altGenerateHSHour2 += tmp.getFutureDuree();
                        if (tmp.getType() == 2) altDayCount++;
                        else if (tmp.getType() == 1 && (LienJourConducteur.find(others, tmp.getCleConducteur(), tmp.getDateJour()).size() > 1)) {
                            altDayCount++;
                        }
                    }
                }

                    float moyenne = workedDay > 0 ? (float) workedTime / workedDay : 0;

                    // Same projection as in the loop. When no service exists, moyenne is 0 and
                    // hourProj is 0, but currentDriver is null, so no row uses it.
                    hourProj = (int) (moyenne * (workday - altDayCount));
                
                try {
                    if (currentDriver != null) {
                        TypeContrat contrat = TypeContrat.getContractType(contractList, currentDriver.getCleTypeContrat());
                        data.add(fillMap(currentDriver, contrat, workedDay, workedTime, hourProj, altPaidHour, altGenerateHSHour, altPaidHour2, altGenerateHSHour2, satHour,  satDayCount));
                    }
                }catch (ContractNotFoundException ex) {
                    ex.printStackTrace();
                }

                try {
                    // data is cleared after the load, or in the catch below if it fails, so its
                    // rows never reach the next agency.
                    loadReport(currentAgency, new JRMapCollectionDataSource(data));
                    data.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    data.clear();
                }
            }
        }
        // All agency reports are loaded before this single final call.
        generate();
    }


    /**
     * Turns one driver's totals into a report row. Overtime is split into two bands using the
     * contract's thresholds, read with argument 2, and each band is computed twice: once with
     * current generate-HS hours and once with future ones.
     */
    public Map<String, Object> fillMap(Conducteur driver, TypeContrat contract, int workedDay, int workedTime, int projection, int altPaidHour, int altGenerateHSHour, int altPaidHour2, int altGenerateHSHour2, int satHour, int satDayCount) {
       Map<String, Object> tmp = new HashMap<String, Object>();

        // The overtime base uses generate-HS hours, while the PROJECTION columns below use paid
        // hours, so the two can differ for the same driver.
        int baseHS = projection + altGenerateHSHour + satHour;
        int baseHS2 = projection + altGenerateHSHour2 + satHour;

        int hs25 = 0;
        int hs50 = 0;
        int hs252 = 0;
        int hs502 = 0;
        // Above the HS25 threshold, the full band between HN and HS25 goes to hs25 and the excess
        // goes to hs50; between the two thresholds, only hs25 is set. For example, with HN 151 and
        // HS25 186, a base of 200 gives hs25 35 and hs50 14, and a base of 160 gives hs25 9 and
        // hs50 0.
        if (baseHS > contract.getSeuilHS25(2)) {
            hs50 = baseHS - contract.getSeuilHS25(2);
            hs25 = contract.getSeuilHS25(2) - contract.getSeuilHN(2);
        } else if (baseHS > contract.getSeuilHN(2)) {
            hs25 = baseHS - contract.getSeuilHN(2);
        }

        if (baseHS2 > contract.getSeuilHS25(2)) {
            hs502 = baseHS2 - contract.getSeuilHS25(2);
            hs252 = contract.getSeuilHS25(2) - contract.getSeuilHN(2);
        } else if (baseHS2 > contract.getSeuilHN(2)) {
            hs252 = baseHS2 - contract.getSeuilHN(2);
        }
       tmp.put("FIRST_NAME", driver.getPrenom());
       tmp.put("LAST_NAME", driver.getNom());
       tmp.put("MATRICULE", driver.getMatricule());

       // The day-of-week-7 days and hours kept apart in process are added back here for the
       // displayed totals.
       tmp.put("WORKED_DAY", workedDay + satDayCount);
       tmp.put("DAY_PERIOD", workday);
       tmp.put("WORKED_TIME", workedTime + satHour);
       tmp.put("CONTRACT_TIME", contract.getContractHour());
       tmp.put("PROJECTION", projection 	+ altPaidHour + satHour);
       tmp.put("HS25", hs25);
       tmp.put("HS50", hs50);
       // "O" is written when the projected total is above the contract maximum, and "N" when it is
       // at or below it.
       tmp.put("MAXIMUM", projection + altPaidHour + satHour <= contract.getMaximumHour() ? "N" : "O");

       // The second set mirrors the first, using future paid hours and the future-based overtime
       // bands.
       tmp.put("PROJECTION2", projection + altPaidHour2 + satHour);
       tmp.put("HS252", hs252);
       tmp.put("HS502", hs502);
       tmp.put("MAXIMUM2", (projection + altPaidHour2 + satHour) <= contract.getMaximumHour() ? "N" : "O");

       TimsLogger.debug(driver.getPrenom() + " PROJECTION : " + (projection + altPaidHour + satHour) + " PROJECTION2 : " + (projection + altPaidHour2 + satHour));

       return tmp;
    }

}
