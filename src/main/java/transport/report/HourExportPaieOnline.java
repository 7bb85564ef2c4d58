/*
 * Builds a payroll hour export, one agency at a time, as report rows and as a tab-separated file.
 * For each driver of the agency with pay period type 1, process consumes that agency's service
 * list and day-link list from their heads, in driver order, and walks every day from begin to end
 * inclusive. Along the way it sums service, night, holiday and absence time, and the driver's
 * calendar days add to the same totals. The totals are then split against the contract thresholds
 * into a fixed part and a variable part, stored in a map for the report data source, and written
 * by writeFile. The inherited drivers, agencies, begin, end, pb, userParameters and warningList
 * are read directly, so they must be populated before process runs.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

public class HourExportPaieOnline extends DynamicGeneric
{
    /**
     * Name of the output file, created inside destinationPath by process; the no-argument
     * constructor also hands it to the GetFile task.
     */
    public static final String CCMX_FILE = "heures-ccmx.xls";

    /**
     * Opened by process before the agency loop and closed after generate; writeFile receives it as
     * a parameter.
     */
    private PrintWriter file = null;
    /**
     * Formats hour values with two decimals. The separator comes from the default locale, and with
     * no minimum integer digit a value of 30 minutes (0.5) prints as .50.
     */
    private DecimalFormat df = new DecimalFormat("##.00");
    private String destinationPath = null;
    /**
     * Rows for the current agency only: recreated at each agency, passed to loadReport, then
     * cleared.
     */
    private Collection<Map<String, ?>> data = null;
    /**
     * Loaded at the start of process and read by writeFile to turn an agency's region id into a
     * name; it is null until process runs.
     */
    private Vector<Region> regions = null;

    /**
     * Takes the destination from the export_default_path system property, and falls back to
     * GetFile when that property is unset, empty or names a path that does not exist.
     */
    public HourExportPaieOnline()
    {
        super();

        this.destinationPath = System.getProperty("export_default_path");
        if (this.destinationPath==null || this.destinationPath.equals("")
                || (!(new File(this.destinationPath)).exists()))
        {
            // GetFile runs on the Swing event dispatch thread: directly if already there,
            // otherwise through invokeAndWait, which blocks until it finishes so that
            // getCheminSave below reads its result.
            MasterReport.GetFile tmp = new MasterReport.GetFile(CCMX_FILE);
            if (SwingUtilities.isEventDispatchThread()) tmp.run();
                else
                {
                    try
                    {
                        SwingUtilities.invokeAndWait(tmp);
                    }
                    catch (Exception ex)
                    {
                        // If invokeAndWait is interrupted or the task throws, only the stack trace
                        // is printed, and destinationPath still takes whatever getCheminSave
                        // returns.
                        ex.printStackTrace();
                    }
                }
            this.destinationPath = tmp.getCheminSave();
        }

        // The same CustomReport built by getCR is registered both on this object and on the
        // DJGenerator, so the column set in getColumn drives both.
        CustomReport cr = getCR();
        setCustomReport(cr);

        setGenerator(new DJGenerator());
        getGenerator().setReport(cr);
    }

    /**
     * Uses the given directory as is, without checking it; if it cannot be written, the FileWriter
     * in process fails and process returns early.
     */
    public HourExportPaieOnline(String destinationPath)
    {
        super();

        this.destinationPath = destinationPath;

        CustomReport cr = getCR();
        setCustomReport(cr);

        setGenerator(new DJGenerator());
        getGenerator().setReport(cr);
    }

    /**
     * Prebuilds the generator, opens the export file, then for each agency builds one row per
     * complete driver, loads them into the report, and finally generates the report and closes the
     * file.
     */
    public void process() throws Exception
    {
        // Regions must be loaded before the first writeFile call, which looks agencies' regions up
        // in this list.
        regions = Region.loadList(0);
        userParameters.put("TITLE", getCustomReport().getName());

        // Called before any loadReport so the generator is ready to receive each agency's data.
        getGenerator().prebuild();

        try
        {
            // The second argument false makes FileWriter truncate any existing file instead of
            // appending to it.
            this.file = new PrintWriter(new BufferedWriter(
                    new FileWriter(destinationPath+File.separator+CCMX_FILE, false)));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // On failure nothing is processed: no agency is read, and neither generate nor the
            // close at the end is reached.
            return;
        }
        // The maximum is the total driver count, but the bar only advances for drivers that match
        // the current agency and pay type.
        pb.getBar().setMaximum(drivers.size());
        pb.getBar().setMinimum(0);

        for (Agence currentAgency : agencies)
        {
            data = new ArrayList<Map<String, ?>>();
            // Both lists cover only this agency and the period. The code below consumes them
            // strictly from index 0 and matches the head against drivers.get(x), so their driver
            // order must follow the drivers vector.
            Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(),
                    drivers, begin, end);
            Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(
                    currentAgency.getCleAgence(), drivers, begin, end);
            TimsLogger.info("#TimeToCcmxCayon.process()# "+tmpS.size()+" services, "+
                    tmpL.size()+" jours");
            // These are declared outside the driver loop, so within one agency they keep the last
            // values set by a previous driver; they go back to null and 0 only at each new agency.
            TypeContrat currentContract = null;
            int defaultDayLength = 0;

            for (int x=0; x < drivers.size(); x++)
            {
                // Drivers of other agencies or other pay period types are not computed; the else
                // branch only pops their entries so the list heads stay aligned.
                if ((drivers.get(x).getCleAgence() == currentAgency.getCleAgence())
                        && (drivers.get(x).getPayPeriodType() == 1))
                {
                    // Counters
                    int workedTime = 0; // Service time
                    int workedDay = 0; // workingDay stats
                    int altPaidHour = 0; // Paid absence time
                    int altGenerateHSHour = 0; // Absence generating HS
                    int altGenerateRCHour = 0; // Absence earning RC
                    int altDayCount = 0; // abs count
                    int night = 0; // 1960
                    int jfHour = 0; // 1101 JF
                    int driving = 0; // Driving time
                    int availability = 0; // Availability time
                    int work = 0;
                    int range = 0; // Service amplitude
                    int guarantedRange = 0;

                    ConversionTime.getWeek(begin);
                    // Resetting the cache forces getAvgValue to recompute the period average for
                    // this driver on its first use.
                    avgValue = -1;

                    Conducteur currentDriver = drivers.get(x);
                    boolean requirements = true;

                    try
                    {
                        currentContract = TypeContrat
                                .getTypeContrat(currentDriver.getCleTypeContrat());
                        // The contract's daily value replaces defaultDayLength only when the
                        // property is exactly "1"; otherwise defaultDayLength keeps its earlier
                        // value, which is 0 for the agency's first driver.
                        if (System.getProperty("contract_day_length_reference","0")
                                .equals("1"))
                        {
                            defaultDayLength = currentContract.getDailyValue();
                         // Contract day length replace calendar ones
                        }
                    }
                    catch (TypeContratNotFoundException ex)
                    {
                        // A driver whose contract lookup fails is still walked if a contract is
                        // already set, but its totals are neither added to data nor written to the
                        // file.
                        requirements = false;
                        System.err.println("#TimeToCcmxCayon.process# unable to retrieve contract type "
                                +currentDriver.getCleTypeContrat());
                        if (Transport.debug>=1) ex.printStackTrace();
                    }
                    // An empty or null matricule also blocks the report row and the file lines,
                    // and such a driver goes into warningList as well.
                    if ((currentDriver.getMatricule() == null)
                            || currentDriver.getMatricule().equals(""))
                        requirements = false;
                    if (!requirements) this.warningList.add(currentDriver);

                    // Shows the current agency and driver in the progress bar text and advances it
                    // by one per computed driver.
                    pb.getBar().setString(currentAgency + " : "
                            + currentDriver.getNom() + " " + currentDriver.getPrenom());
                    pb.getBar().setValue(pb.getBar().getValue() + 1);

                    // No contract known yet for this agency: only pop this driver's entries.
                    if (currentContract == null)
                    {
                        // Entries are popped only while the head belongs to this driver, so the
                        // next driver finds its own entries at index 0.
                        while ((tmpS.size() != 0) && (tmpS.get(0).getDriverId()
                                == currentDriver.getCleConducteur()))
                            tmpS.remove(0);
                        while ((tmpL.size() != 0) && (tmpL.get(0).getCleConducteur()
                                == currentDriver.getCleConducteur()))
                            tmpL.remove(0);
                        continue;
                    }

                    Vector<GlobalCalendarDay> tmpC = null;
                    // A calendar id of 0 leaves tmpC null, and then no calendar days are added for
                    // this driver.
                    if (currentDriver.getCalendarId() != 0) // Default timetable
                        tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(),
                                begin, end);

                    // Each flag becomes false as soon as its list head belongs to another driver,
                    // and stays false for the driver's remaining days.
                    boolean serviceLeft = true;
                    boolean ljcLeft = true;
                    // On parcourt tous les jours à traiter
                    for (Date day = begin ; day.compareTo(end) <= 0 ; day
                            = ConversionTime.addDay(day, 1))
                    {
                        // Si on a encore des services à traiter
                        if (serviceLeft && (tmpS.size() != 0))
                        {
                            // Les services sont triés par conducteur : on s'arrête
                            // dès que le suivant appartient à un autre conducteur
                            if (tmpS.get(0).getDriverId()
                                    != currentDriver.getCleConducteur())
                                serviceLeft = false;
                            else if (day.equals(ConversionTime
                                    .stringToDate(tmpS.get(0).getBeginDate()
                                        .substring(0, 10), "yyyy-MM-dd")))
                            {
                                // Only the first service of a day adds driving, availability and
                                // amplitude; all of them add service and night time and count one
                                // worked day.
                                workedTime += tmpS.get(0).getService();
                                driving += tmpS.get(0).getDriving();
                                availability += tmpS.get(0).getAvailability();
                                range += tmpS.get(0).getAmplitude();
                                night += tmpS.get(0).getNight();
                                workedDay++;

                                // Popping the head is what moves the next service to index 0 for
                                // the merge loop below and for the next day.
                                tmpS.remove(0);

                                // Every extra service that day is merged, and each adds service
                                // and night time but not driving, availability or amplitude.
                                while ((tmpS.size() != 0) &&
                                        day.equals(ConversionTime.stringToDate(tmpS
                                                .get(0).getBeginDate().substring(0,10),
                                                "yyyy-MM-dd")) &&
                                        (tmpS.get(0).getDriverId()
                                                == currentDriver.getCleConducteur()))
                                {
                                    System.out.print("#TimeToCcmxCayon.process# 2 services sur le même jour ");
                                    tmpS.get(0).affiche();
                                    // Example: two services of 300 and 200 on the same day give
                                    // workedTime 500 and workedDay 2, and driving comes from the
                                    // first service only.
                                    workedTime += tmpS.get(0).getService();
                                    night += tmpS.get(0).getNight();
                                    workedDay++;

                                    tmpS.remove(0);
                                }
                            }
                        }

                        // Traitement des jours
                        if (ljcLeft && (tmpL.size() != 0))
                        {
                            // Les LJC sont triées par conducteur : on s'arrête
                            // dès que la suivante appartient à un autre conducteur
                            if (tmpL.get(0).getCleConducteur()
                                    != currentDriver.getCleConducteur()) ljcLeft = false;
                            else
                            {
                                // Alors, si les LJC sont triées, seul des LJC
                                // appartenant au même jour peuvent rester dans le tas,
                                // donc, il faut que ces LJC soient traitées
                                while ((tmpL.size()!=0)
                                        && (day.equals(tmpL.get(0).getDateJour())
                                         && (tmpL.get(0).getCleConducteur()
                                                == currentDriver.getCleConducteur())))
                                {
                                    // Every day link of this driver dated today is consumed here;
                                    // one entry can feed the holiday, paid, HS and RC totals at
                                    // once.
                                    try
                                    {
                                        JourType jt = JourType.getDayType(
                                                tmpL.get(0).getCleJourType());
                                        // getDuree receives defaultDayLength, so when the contract
                                        // reference property is on, the contract's daily value is
                                        // what it gets.
                                        int length = tmpL.get(0).getDuree(defaultDayLength);
                                        // For average-value day types on type 2 entries the length
                                        // is raised to at least the driver's period average: a
                                        // length of 300 with an average of 420 becomes 420.
                                        if ((jt.isAvgValue()) &&
                                                (tmpL.get(0).getType() == 2))
                                        {
                                            if (length < getAvgValue(currentDriver))
                                                length = getAvgValue(currentDriver);
                                        }

                                        // An entry whose getDayOfWeek result is 7 and whose code
                                        // is CP is skipped entirely: it adds no hours and does not
                                        // count as an absence day.
                                        if ((ConversionTime.getDayOfWeek(
                                                tmpL.get(0).getDateJour(), false)
                                                ==  7) &&
                                                jt.getCode().equals("CP"))
                                        {
                                            TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
                                        }
                                        else
                                        {
                                                // Here JF hours are added before the shouldPay
                                                // check, so they count even when the day is not
                                                // paid.
                                                if (jt.getCode().equals("JF"))
                                                    jfHour += length;

                                                // shouldPay gates the three absence buckets, and
                                                // isPaid, isGenerateHS and isGenerateRC are tested
                                                // independently, so one entry can add its length to
                                                // two or three of them.
                                                if (jt.shouldPay(currentDriver,
                                                        tmpL.get(0).getDateJour()))
                                                {
                                                    if (jt.isPaid())
                                                        altPaidHour += length;

                                                    if (jt.isGenerateHS())
                                                        altGenerateHSHour += length;
                                                    if (jt.isGenerateRC())
                                                        altGenerateRCHour += length;
                                                }
                                                // Type 2 entries count as absence days whether or
                                                // not shouldPay held.
                                                if (tmpL.get(0).getType() == 2)
                                                    altDayCount++;
                                        }
                                    }
                                    catch (DayTypeNotFoundException ex)
                                    {
                                        // An unknown day type only logs; the entry is still popped
                                        // below.
                                        TimsLogger.debug("type d'absence non trouvé, on ignore "+
                                                tmpL.get(0).getCleJourType());
                                    }
                                    // This pop is what ends the loop; without it the same head
                                    // would be read forever.
                                    tmpL.remove(0);
                                }
                            }
                        }
                        // Calendar days are turned into temporary day links for today and rated by
                        // the same rules as the stored ones, except that JF hours here count only
                        // when shouldPay holds.
                        if (tmpC != null)
                        {
                            for (int y=0; y < tmpC.size() ; y++)
                            {
                                if (day.equals(tmpC.get(y).getDate()))
                                {
                                    // Built from the calendar day's day type and the current day;
                                    // this object never goes into tmpL and exists only to reuse
                                    // getDuree and getType.
                                    LienJourConducteur toAdd = new LienJourConducteur();
                                    toAdd.setValues(-1, currentDriver.getCleConducteur(),
                                        tmpC.get(y).getDayTypeId(), 0 , day, 0, 0, 2);
                                    try
                                    {
                                        JourType jt = JourType.getDayType(
                                                toAdd.getCleJourType());
                                        int length = toAdd.getDuree(defaultDayLength);
                                        if ((jt.isAvgValue()) &&
                                                (toAdd.getType() == 2))
                                        {
                                            if (length < getAvgValue(currentDriver))
                                                length = getAvgValue(currentDriver);
                                        }

                                        if ((ConversionTime.getDayOfWeek(
                                                toAdd.getDateJour(), false)
                                                ==  7) &&
                                                jt.getCode().equals("CP"))
                                        {
                                            TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
                                        }
                                        else
                                        {
                                            if (jt.shouldPay(currentDriver,
                                                    toAdd.getDateJour()))
                                            {
                                                if (jt.getCode().equals("JF"))
                                                    jfHour += length;

                                                if (jt.isPaid())
                                                    altPaidHour += length;

                                                if (jt.isGenerateHS())
                                                    altGenerateHSHour += length;
                                                if (jt.isGenerateRC())
                                                    altGenerateRCHour += length;
                                            }
                                            if (toAdd.getType() == 2)
                                                altDayCount++;
                                        }
                                    }
                                    catch (DayTypeNotFoundException ex)
                                    {
                                        TimsLogger.warn("type d'absence non trouvé, on ignore "+
                                                toAdd.getCleJourType());
                                    }
                                    // The matched calendar day is removed so later days search a
                                    // shorter list, and the break is needed because remove shifts
                                    // the following indices.
                                    tmpC.remove(y);
                                    break;
                                }
                            }
                        }
                        if (currentContract.getCalculationType() == TypeContrat.WEEKLY)
                        {
                            ConversionTime.getWeek(ConversionTime.addDay(day, 1));
                        }
                    }

                    // Example: workedTime 9000, altGenerateRCHour 420 and altGenerateHSHour 600
                    // give s1100 = 9420 and hsHour = 9600.
                    int s1100 = workedTime + altGenerateRCHour;
                    int s1101 = jfHour;
                    int hsHour = workedTime+altGenerateHSHour;

                    // The fixed part splits the contract base across the tiers using the
                    // thresholds. The split is only non-negative when getSeuilHN ≤ getSeuilHE ≤
                    // getSeuilHS25.
                    int baseCT = currentContract.getContractHour();
                    int hnc1330 = 0;
                    int hm125c1332 = 0;
                    int hs125c1334 = 0;
                    int hs150c1336 = 0;
                    int abs4538 = 0;

                    // Example: thresholds 9100, 10400 and 11000 with baseCT 10800 take the second
                    // branch, giving hnc1330 = 9100, hm125c1332 = 1300 and hs125c1334 = 400, which
                    // sum back to 10800.
                    if (baseCT > currentContract.getSeuilHS25(-1))
                    {
                        hnc1330 = currentContract.getSeuilHN(-1);
                        hm125c1332 = currentContract.getSeuilHE(-1)-
                                currentContract.getSeuilHN(-1);
                        hs125c1334 = currentContract.getSeuilHS25(-1)-
                                currentContract.getSeuilHE(-1);
                        hs150c1336 = baseCT - currentContract.getSeuilHS25(-1);
                    }
                    else if (baseCT > currentContract.getSeuilHE(-1))
                    {
                        hnc1330 = currentContract.getSeuilHN(-1);
                        hm125c1332 = currentContract.getSeuilHE(-1)-
                                currentContract.getSeuilHN(-1);
                        hs125c1334 = baseCT - currentContract.getSeuilHE(-1);
                    }
                    else if (baseCT > currentContract.getSeuilHN(-1))
                    {
                        hnc1330 = currentContract.getSeuilHN(-1);
                        hm125c1332 = baseCT-currentContract.getSeuilHN(-1);
                    }
                    else
                    {
                        hnc1330 = baseCT;
                    }

                    // Example: baseCT 10800, altPaidHour 840 and altGenerateHSHour 0 give abs 840
                    // and theoric 9960; with hsHour 10200, delta is 240 and abs4538 becomes 600.
                    int abs = altPaidHour - altGenerateHSHour;
                    int theoric = baseCT - abs;
                    int delta = hsHour - theoric;

                    // When delta is zero or negative, or there is no absence, abs4538 stays 0 and
                    // writeFile emits no 4538 line.
                    if ((delta>0) && (abs!=0))
                    {
                        abs4538 = abs - delta;
                    }

                    int hnc1830 = 0;
                    int hm125c1845 = 0;
                    int hs125c1855 = 0;
                    int hs150c1865 = 0;
                    // The variable part spreads the time above baseCT over the tiers, filling each
                    // one up to its threshold before moving on, with adjustedTheoric tracking the
                    // level reached.
                    int toDispatch = hsHour - baseCT;
                    int adjustedTheoric = baseCT;

                    // Example: baseCT 9000, thresholds 9100, 10400 and 11000, and hsHour 11500
                    // give toDispatch 2500, split as 100 in hnc1830, 1300 in hm125c1845, 600 in
                    // hs125c1855 and 500 in hs150c1865.
                    if (toDispatch > 0)
                    {
                        TimsLogger.debug(toDispatch+" à redispatcher sur un contrat théorique de "+
                                adjustedTheoric);
                        // Tiers whose threshold already lies at or below adjustedTheoric get
                        // nothing, and the toDispatch checks skip later tiers once everything is
                        // placed.
                        if ((adjustedTheoric < currentContract.getSeuilHN(-1))
                                && (toDispatch!=0))
                        {
                            hnc1830 = currentContract.getSeuilHN(-1)
                                        - adjustedTheoric;
                            if (hnc1830 > toDispatch) hnc1830 = toDispatch;
                            toDispatch -= hnc1830;
                            adjustedTheoric += hnc1830;
                            TimsLogger.debug(hnc1830+" en heures normale. reste "+
                                    toDispatch+" à disptcher. théorique reajuster "+
                                    adjustedTheoric);
                        }
                        if ((adjustedTheoric < currentContract.getSeuilHE(-1))
                                && (toDispatch!=0))
                        {
                            hm125c1845 = currentContract.getSeuilHE(-1)
                                        - adjustedTheoric;
                            if (hm125c1845 > toDispatch) hm125c1845 = toDispatch;
                            toDispatch -= hm125c1845;
                            adjustedTheoric += hm125c1845;
                            TimsLogger.debug(hm125c1845+" en hm125. reste "+
                                    toDispatch+" à disptcher. théorique reajuster "+
                                    adjustedTheoric);
                        }
                        if ((adjustedTheoric < currentContract.getSeuilHS25(-1))
                                && (toDispatch!=0))
                        {
                            hs125c1855 = currentContract.getSeuilHS25(-1)
                                        - adjustedTheoric;
                            if (hs125c1855 > toDispatch) hs125c1855 = toDispatch;
                            toDispatch -= hs125c1855;
                            adjustedTheoric += hs125c1855;
                            TimsLogger.debug(hs125c1855+" en hs125. reste "+
                                    toDispatch+" à disptcher. théorique reajuster "+
                                    adjustedTheoric);
                        }
                        // Whatever remains above the last threshold goes entirely to hs150c1865,
                        // with no upper limit.
                        if (toDispatch>0)
                        {
                            hs150c1865 = toDispatch;
                            TimsLogger.debug(hs150c1865+" en hs150. reste "+
                                    0+" à disptcher.");
                        }
                    }

                    // Logs the full breakdown, with each value divided by 60, whether or not the
                    // driver is complete.
                    TimsLogger.debug("\r\n#TimeToCcmxCayon.process# "+
                        currentDriver.getNom()+" "+currentDriver.getPrenom()
                        +" :"+(requirements?"":"Matricule ou type de contrat manquants")+
                        " base rémun. contrat = "+
                        currentContract.getContractHour()/60f+
                        ", tps service = "+workedTime/60f+" ("+workedDay+" jrs)"+
                        ", s1100 = "+s1100/60f+" ("+altGenerateRCHour/60f+
                        " abs générant RC)"+
                        ", s1101 = "+s1101/60f+
                        ", base tps payé = "+
                        s1100/60f+" ("+altPaidHour/60f+" abs payée et"+
                        (altGenerateHSHour/60f)+" abs HS)"+
                        ", delta = "+delta+
                        ", theoric = "+theoric
                        +"\r\nseuil HN/HM125 = "+currentContract.getSeuilHN(-1)/60f+
                        ", seuil HM125/HS125 = "+currentContract.getSeuilHE(-1)/60f+
                        ", seuil HS125/HS150 = "+currentContract.getSeuilHS25(-1)/60f
                        +"\r\nPartie fixe : heure normale (1330) = "+
                                hnc1330/60f+
                                ", hm125 (1332) = "+hm125c1332/60f+
                                ", hs125 (1334) = "+hs125c1334/60f+
                                ", hs150 (1336) = "+hs150c1336/60f
                        +"\r\nPartie variable : heure normale (1830) = "+
                                hnc1830/60f+
                                ", hm125 (1845) = "+hm125c1845/60f+
                                ", hs125 (1855) = "+hs125c1855/60f+
                                ", hs150 (1865) = "+hs150c1865/60f
                                +", heure de nuit (1960) = "+
                                night/60f
                        );

                    // Only drivers with both a contract and a matricule reach the report rows and
                    // the export file.
                    if (requirements)
                    {
                        Map<String, Object> tmp = new HashMap<String, Object>();
                        // The driver key uses the same translator entry as the first column title
                        // in getColumn, and the numeric keys repeat the other column titles.
                        tmp.put(LanguageTranslator
                                .getString("generics.driver"),
                                currentDriver.getNom()+" "+currentDriver.getPrenom());
                        tmp.put("1100", s1100);
                        tmp.put("1101", s1101);
                        tmp.put("abs", abs);
                        tmp.put("abs HS", altGenerateHSHour);
                        tmp.put("remun. contrat",currentContract.getContractHour());
                        tmp.put("1330", hnc1330);
                        tmp.put("1332", hm125c1332);
                        tmp.put("1334", hs125c1334);
                        tmp.put("1336", hs150c1336);
                        tmp.put("1830", hnc1830);
                        tmp.put("1845", hm125c1845);
                        tmp.put("1855", hs125c1855);
                        tmp.put("1865", hs150c1865);
                        tmp.put("1960", night);
                        tmp.put("4538", abs4538);

                        data.add(tmp);

                        // The class field is passed in, so writeFile writes into the file that
                        // process opened.
                        writeFile(file, currentAgency, currentDriver, s1100, s1101,
                                hnc1830, hm125c1845, hs125c1855, hs150c1865, abs4538,
                                night);
                    }
                }
                else
                {
                    // Drivers skipped by the filter have their services and day links popped from
                    // the heads, so the next matching driver finds its own entries at index 0.
                    while ((tmpS.size() != 0) && ((tmpS.get(0).getDriverId()
                            == drivers.get(x).getCleConducteur())))
                    {
                        tmpS.remove(0);
                    }
                    while ((tmpL.size() != 0) &&
                                (tmpL.get(0).getCleConducteur()
                                    == drivers.get(x).getCleConducteur()))
                    {
                        tmpL.remove(0);
                    }
                }
            }
            // Dumps the agency's rows to standard output, then loads them into the report for this
            // agency before clearing them.
            afficheData();
            loadReport(currentAgency, new JRMapCollectionDataSource(data));
            data.clear();
        }
        // The report is generated once, after every agency has been loaded, and the file is closed
        // only after that.
        generate();
        this.file.close();
        pb.dispose();
    }

    /**
     * Writes one line per non-zero value, with the value divided by 60 and formatted by df, each
     * line ending in CRLF; for example, s1101 = 450 gives a 1101 line ending in 7.50.
     */
    public void writeFile(PrintWriter file, Agence agency, Conducteur driver, int s1100,
                                 int s1101, int hnc1830, int hm125c1845,
                                 int hs125c1855, int hs150c1865, int abs4538, int night1960)
    {
        String matricule = driver.getMatricule();
        // The company code and the region name go in front of every line except the 1100 line,
        // which holds only the matricule, the code and the value.
        String societeCode = Transport.bdd.getCompany().getCode();
        String description = agency.getDescription();
        Region tmp = Region.find(regions, agency.getRegionId());
        // An agency whose region id is not in regions is written with the region label AUCUNE.
        String region = (tmp==null?"AUCUNE":tmp.getName());

        if (s1100 != 0)
            file.write(matricule + "\t" + "1100" + "\t"
                    + df.format(s1100/60f)+"\r\n");
        if (s1101 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "1101" + "\t" + df.format(s1101/60f)+"\r\n");
        if (abs4538 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "4538" + "\t" + df.format(abs4538/60f)+"\r\n");
        if (hnc1830 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "1830" + "\t" + df.format(hnc1830/60f)+"\r\n");
        if (hm125c1845 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "1845" + "\t" + df.format(hm125c1845/60f)+"\r\n");
        if (hs125c1855 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "1855" + "\t" + df.format(hs125c1855/60f)+"\r\n");
        if (hs150c1865 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "1865" + "\t" + df.format(hs150c1865/60f)+"\r\n");
        if (night1960 != 0)
            file.write(region + "\t" + description + "\t" + societeCode + "\t" + matricule + "\t"
                    + "1960" + "\t" + df.format(night1960/60f)+"\r\n");
    }

    /**
     * Prints each row of the current data to standard output as key : value pairs, in HashMap
     * order.
     */
    public void afficheData()
    {
        for (Map<String, ?> tmp : data)
        {
            System.out.print("\n=> ");
            for (Object value : tmp.keySet())
            {
                System.out.print(value.toString());
                System.out.print(" : "+tmp.get(value).toString()+"  ");
            }
        }
    }

    /**
     * Holds the cached period average for the current driver, with -1 meaning not yet computed;
     * process resets it to -1 for each driver.
     */
    private int avgValue = -1;
    /**
     * Renvoie la valeur utilisée par défaut pour calculer une journée payée offerte
     * c'est à dire la moyenne des présences sur la période
     * @return int
     */
    private int getAvgValue(Conducteur current)
    {
        // Fonctions.getAvgValue is called at most once per driver; every later call for that
        // driver returns the cached value.
        if (avgValue == -1)
            avgValue = Fonctions.getAvgValue(current, begin, end);

        return avgValue;
    }

    /**
     * Starts from the generic report named Export heures M and replaces its columns with the set
     * built by getColumn.
     */
    private CustomReport getCR()
    {
        CustomReport toReturn = CustomReportFactory
                .getGeneric("Export heures M");
        toReturn.setColumn(getColumn());
        return toReturn;
    }

    /**
     * Builds 15 columns: the driver name as a String of width 12, then 14 Integer columns of width
     * 8 with the time pattern. Each one takes toReturn.size()+1 as its 1-based position, so the
     * order of the add calls is the column order.
     */
    private Vector<CustomReportColumn> getColumn()
    {
        Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();

        toReturn.add(new CustomReportColumn(0, 0,
                LanguageTranslator.getString("generics.driver"),
                String.class.getName(), "", 12, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1100", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1101", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "abs", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "remun. contrat",
                Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1330", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1332", Integer.class.getName(), "time", 8
                , toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1334", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1336", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "4538", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1830", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1845", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1855", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1865", Integer.class.getName(), "time", 8,
                toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1960", Integer.class.getName(), "time", 8,
                toReturn.size()+1));

        return toReturn;
    }
}
