/*
 * Builds a per-day service-time report for each driver of each agency over begin to end. For each
 * driver and each day of the period, process takes from the front of the agency's service and
 * day-link lists only the entries for that driver and day. It adds any matching day of the
 * driver's calendar as an extra day link, and fillMap turns each day's data into report rows.
 * Because the lists are consumed from their heads, they must be ordered by driver in the same
 * order as drivers, and by date within each driver. Each agency's rows go to loadReport and are
 * then cleared, and generate runs once at the end.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.ContractNotFoundException;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;

public class ReposCompensateur extends MasterReport
{
    /**
     * Created once and reused across calls, and emptied after each agency's load attempt.
     */
    private Collection<Map<String,?>> data = null;

    @Override
    public void process()
    {
        Conducteur currentDriver;

        Vector<Service> tmpS;
        Vector<LienJourConducteur> tmpL;
        Vector<GlobalCalendarDay> tmpC = null;
        Service s;
        Service second = null;
        // Once the head of a list belongs to another driver, that list is no longer read for the
        // current driver; both flags are reset for each new driver.
        boolean serviceLeft;
        boolean ljcLeft;

        int defaultDayLength = 0;
        // The progress bar is advanced once per driver for every agency.
        pb.getBar().setMaximum(drivers.size());
        pb.getBar().setMinimum(0);
        Date day;
        
        if (data==null) data = new ArrayList<Map<String, ?>>();


        for (Agence currentAgency : agencies)
        {
            tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
            tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
            TimsLogger.info("#rc.process()# " + tmpS.size() + " services, " + tmpL.size()+ " jours");
            int x = 0;
            TypeContrat currentContract = null;            
            // A single vector is reused for every day and cleared at the start of each day;
            // fillMap only reads it.
            Vector<LienJourConducteur> ljc = new Vector<LienJourConducteur>();
            boolean requirements;
            while (x<drivers.size())
            {
                currentDriver = drivers.get(x);                
                serviceLeft = true;
                ljcLeft = true;
                // When the contract type is missing, requirements goes false and the driver
                // produces no rows. The driver's entries are still taken off the lists so that the
                // next driver starts at its own entries.
                requirements = true;
                try
                {
                    TimsLogger.debug("#RC.process# C'est le début du conducteur " + currentDriver.getNom() + " (" + currentDriver.getCleConducteur() + ")");
                    currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
                    if (System.getProperty("contract_day_length_reference", "0").equals("1"))
                    {
                        defaultDayLength = currentContract.getDailyValue();
                    }
                }
                catch(TypeContratNotFoundException ex)
                {
                    requirements = false;
                    warningList.add(currentDriver);
                    System.err.println("#RC.process# unable to retrieve contract type " + currentDriver.getCleTypeContrat() + " driver " + currentDriver.getNom());
                    if (Transport.debug>=1) ex.printStackTrace();
                }
                
                pb.getBar().setString(currentDriver.getNom() + " " + currentDriver.getPrenom());
                pb.getBar().setValue(pb.getBar().getValue()+1);

                tmpC = null;
                // Only a calendar id other than 0 loads calendar days; otherwise tmpC stays null
                // and the calendar step is skipped.
                if (currentDriver.getCalendarId()!=0 )
                {
                    tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
                }

                // Both ends of the period are included.
                day = begin;                
                while (day.compareTo(end) <= 0)
                {
                    TimsLogger.debug("#RC.process# (" + currentDriver.getCleConducteur() + ") " + ConversionTime.dateToString(day, "dd/MM/yyyy"));
                    s = null;
                    second = null;
                    ljc.clear();
                    if (serviceLeft && tmpS.size() != 0)
                    {
                        // Only the date part (the first 10 characters of the begin date) is
                        // compared. If the head belongs to this driver but starts on a later day,
                        // it stays in place until that day comes.
                        if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) serviceLeft = false;
                        else if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0,10), "yyyy-MM-dd")))
                        {
                            s = tmpS.get(0);
                            tmpS.remove(0);
                            // At most two services per day are kept; any further one on the same
                            // day is passed over so that later days still match.
                            while (tmpS.size()!= 0 &&
                                day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0,10), "yyyy-MM-dd")) &&
                                tmpS.get(0).getDriverId() == currentDriver.getCleConducteur())
                            {
                                // Only the first extra service is kept; it gets its own row later.
                                if (second == null) second = tmpS.get(0);
                                tmpS.remove(0);
                            }
                        }
                    }
                    // Every day link of this driver dated on this day is moved from the list into
                    // ljc.
                    if (ljcLeft && tmpL.size() != 0 )
                    {
                        if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur())
                        {
                            ljcLeft = false;
                            TimsLogger.debug("#RC.process# endOfLjc (" + tmpL.get(0).getCleConducteur() + ")");
                        }
                        else while (tmpL.size() != 0 &&
                            day.equals(tmpL.get(0).getDateJour()) &&
                            tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur())
                        {
                            ljc.add(tmpL.get(0));
                            tmpL.remove(0);
                        }
                    }
                    if (tmpC != null)
                    {
                        for (int y=0; y < tmpC.size(); y++)
                        {
                            if (day.equals(tmpC.get(y).getDate()))
                            {
                                LienJourConducteur toAdd = new LienJourConducteur();
                                // A matching calendar day becomes a synthetic day link with key -1
                                // and last value 2. Removing it from tmpC means it cannot match
                                // again and the later scans are shorter.
                                toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
                                ljc.add(toAdd);
                                tmpC.remove(y);
                                break;
                            }
                        }
                    }
                    
                    // Rows are only written for days that have a service or at least one day link.
                    // The second service gets its own row with no day links, so the day's links
                    // are counted only once.
                    if (s == null && (ljc == null || ljc.size() == 0))
                        TimsLogger.debug("#RC.process# aucune données");
                    else if (requirements) {
                        Map<String, Object> toAdd = fillMap(currentDriver, currentContract, s, ljc, defaultDayLength);
                        if (toAdd != null) data.add(toAdd);
                        if (second != null) data.add(fillMap(currentDriver, currentContract, second, null, defaultDayLength));
                    }
                    day = ConversionTime.addDay(day,1);
                }
                TimsLogger.debug("#RC.process# C'est la fin du conducteur " + currentDriver.getNom());
                x++;
            }
            try {
                // The rows are printed before the report is loaded. Any exception from printing or
                // loading is caught, and data is still cleared.
                afficheData();
                loadReport(currentAgency, new JRMapCollectionDataSource (data));
                data.clear();
            } catch (Exception ex) {
                TimsLogger.warn("#RC.process# An error occured while generating aac report for " + currentAgency.getDescription());
                data.clear();
                ex.printStackTrace();
            }
        }
        generate();
    }

    /**
     * Builds one day row. Either s must be non-null or l must be non-empty, because the date is
     * otherwise taken from l.get(0); process only calls it that way.
     */
    public Map<String, Object> fillMap(Conducteur driver, TypeContrat contract, Service s, Vector<LienJourConducteur> l, int defaultDayLength)
    {
        if (s!=null) s.affiche();
        if (l!=null && l.size()!=0) l.get(0).affiche();  
        Map<String, Object> tmp = new HashMap<String, Object>();

        // The service's begin date is parsed down to the minute. Without a service, the date of
        // the first day link is used.
        Date debut = (s!=null) ? ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm"):l.get(0).getDateJour();
        int service = 0;
        // The service time is the service's own value plus the durations of day links whose day
        // type generates RC. For example, a service of 300 and one such link of 420 gives 720.
        if (s!=null) service += s.getService();
        if (l!=null && l.size() != 0)
        {            
            for (LienJourConducteur ljc : l)
            {
                try
                {
                    // A link whose day type is not found adds nothing and only logs a warning.
                    if (JourType.getDayType(ljc.getCleJourType()).isGenerateRC()) service += ljc.getDuree(defaultDayLength);
                }
                catch (DayTypeNotFoundException ex)
                {
                    TimsLogger.warn("#RC.fillMap# DayType " + l.get(0).getCleJourType() + " not found");
                }
            }
        }

        tmp.put("DRIVER_ID", driver.getCleConducteur());
        // The thresholds are read with the contract's own calculation type, which is also written
        // to the row.
        tmp.put("NH_THRESHOLD", contract.getSeuilHN(contract.getCalculationType()));
        tmp.put("EH_THRESHOLD", contract.getSeuilHE(contract.getCalculationType()));
        tmp.put("SH_THRESHOLD", contract.getSeuilHS25(contract.getCalculationType()));

        tmp.put("CALCULATION_TYPE", contract.getCalculationType());
        tmp.put("DAY_DATE", debut);
        // The week and month numbers come from formatting the date with the patterns w and M and
        // parsing the result as a long.
        tmp.put("WEEK_DATE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
        tmp.put("MONTH_DATE",Long.parseLong(ConversionTime.dateToString(debut, "M")));
        tmp.put("SERVICE",service);
        tmp.put("FIRST_NAME", driver.getPrenom());
        tmp.put("LAST_NAME", driver.getNom());

        return tmp;
    }

    /**
     * Removes the links whose day type does not generate RC, in place. The index is stepped back
     * after each removal so the element that shifts into that slot is still checked. An unknown
     * day type ends the loop and leaves the remaining links unfiltered.
     */
    public void dayFilter(Vector<LienJourConducteur> toFilter)
    {
        try
        {
            for (int x = 0; x < toFilter.size(); x++)
            {
                if (!JourType.getDayType(toFilter.get(x).getCleJourType()).isGenerateRC())
                {
                    toFilter.remove(x);
                    x--;
                }
            }
        }
        catch(DayTypeNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search that returns the first driver with the id and throws when there is none.
     */
    public Conducteur getDriver(Vector<Conducteur> driverList, int driverId) throws DriverNotFoundException
    {
        for (Conducteur tmp : driverList)
        {
            if (tmp.getCleConducteur() == driverId) return tmp;
        }
        throw new DriverNotFoundException();
    }

    /**
     * Linear search over the given list that returns the first contract with the key and throws
     * when none matches.
     */
    public TypeContrat getContractType(Vector<TypeContrat> contractList, int contractId) throws ContractNotFoundException
    {
        TimsLogger.debug("#RC.getContractType()# looking for " + contractId);
        for (TypeContrat tmp : contractList)
        {
            TimsLogger.debug("#RC.getContractType()# is it contract " + tmp.getCle());
            if (tmp.getCle() == contractId) return tmp;
        }
        throw new ContractNotFoundException();
    }    
    
    /**
     * Prints every row of data to standard output as key and value pairs, one row per line.
     */
    public void afficheData()
    {
        for (Map<String, ?> tmp : data)
        {
            System.out.print("\nnew line : ");
            for (Object name : tmp.keySet())
            {
                System.out.print(name.toString());
                System.out.print(" : " + tmp.get(name).toString() + "   ");
            }
        }
    }
}
