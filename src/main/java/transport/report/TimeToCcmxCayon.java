/*
 * Builds a monthly hours export for each agency. It writes a tab-separated payroll file and builds
 * one dynamic report per agency. process loops over agencies and, inside each, over the shared
 * drivers list. For each driver it walks every day from begin to end and uses up the head of
 * pre-loaded service and absence lists, so those lists and drivers must share the same driver
 * order. Minute totals are split against the contract thresholds into fixed bands (1330–1336) and
 * overtime bands (1830–1865). Drivers with a matricule and a contract become a report row and file
 * lines; the others go to warningList. A constructor must run first so that destinationPath and
 * the generator bound to the CustomReport are set.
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

/**
 * Fields used here but not declared, such as drivers, agencies, begin, end, pb, userParameters and
 * warningList, come from the DynamicGeneric superclass chain, as do loadReport and generate.
 */
public class TimeToCcmxCayon extends DynamicGeneric{

    /**
     * Name of the file created in destinationPath. writeFile fills it with tab-separated text
     * lines ending in CRLF.
     */
    public static final String CCMX_FILE = "heures-ccmx.xls";
    /**
     * Opened in process, passed to writeFile for each complete driver, and closed at the end of
     * process.
     */
    private PrintWriter file = null;
    /**
     * Turns hours into text for the file. For example, 450 minutes / 60 = 7.5 gives "7.50".
     * Because the integer digits are optional, 30 minutes gives ".50". The decimal separator
     * follows the default locale.
     */
    private DecimalFormat df = new DecimalFormat("##.00");
    private String destinationPath = null;
    /**
     * Rows for the agency being processed. It is replaced by a new list at the start of each
     * agency loop and handed to loadReport at the end.
     */
    private Collection<Map<String, ?>> data = null;
    /**
     * Loaded once at the start of process so that writeFile can turn an agency's region id into a
     * name without another lookup per line.
     */
    private Vector<Region> regions = null;

    /**
     * Takes the folder from the export_default_path system property. If that is null, empty or not
     * an existing path, it asks through MasterReport.GetFile instead.
     */
    public TimeToCcmxCayon(){
        destinationPath = System.getProperty("export_default_path");
        if(destinationPath==null || destinationPath.equals("") || !new File(destinationPath).exists()){
            MasterReport.GetFile tmp = new MasterReport.GetFile(CCMX_FILE);
            // The dialog task runs directly when already on the Swing event thread. Otherwise
            // invokeAndWait blocks until it finishes, so getCheminSave is read only after the user
            // has answered.
            if(SwingUtilities.isEventDispatchThread()){
                tmp.run();
            }
            else{
                try {
                    SwingUtilities.invokeAndWait(tmp);
                } catch (Exception ex) {
                    // If invokeAndWait fails, the trace is printed and getCheminSave is still
                    // read, possibly before any path was chosen.
                    ex.printStackTrace();
                }
            }
            destinationPath = tmp.getCheminSave();
        }
        // The same CustomReport instance goes to both this object and the DJGenerator, so the
        // columns from getColumn define the layout that loadReport fills.
        CustomReport cr = getCR();
        setCustomReport(cr);
        setGenerator(new DJGenerator());
        getGenerator().setReport(cr);
    }

    /**
     * Uses the given folder as is, with no existence check. A bad path shows up only when process
     * fails to open the file and returns early.
     */
    public TimeToCcmxCayon(String destinationPath){
        this.destinationPath = destinationPath;
        CustomReport cr = getCR();
        setCustomReport(cr);
        setGenerator(new DJGenerator());
        getGenerator().setReport(cr);
    }

    /**
     * Order of work: regions and title, then generator prebuild, then the output file, then per
     * agency the driver totals, file lines and a report load, and finally generate, close and
     * dispose.
     */
    public void process() throws Exception{
        // Region.loadList(0) fills the list that writeFile later searches with Region.find.
        regions = Region.loadList(0);
        userParameters.put("TITLE", getCustomReport().getName());
        // prebuild runs before any loadReport call in the agency loop.
        getGenerator().prebuild();
        try{
            // The file is overwritten
            // (append false). If opening fails, process returns before the progress bar and report
            // generation.
            file = new PrintWriter(new BufferedWriter(new FileWriter(destinationPath+File.separator+CCMX_FILE, false)));
        }
        catch(Exception ex){
            ex.printStackTrace();
            return;
        }
        // The maximum is the whole driver count, but the bar advances only for drivers that pass
        // the agency and pay-period test. Across all agencies, each driver matching one agency
        // adds one step.
        pb.getBar().setMaximum(drivers.size());
        pb.getBar().setMinimum(0);
        for(Agence currentAgency : agencies) {
            //pour une agence, on crée la liste de données
            data = new ArrayList<Map<String, ?>>();
            //et on va cherche les services et les absences. 
            // comme le tableau est trié par conducteur, on ne va énumérer qu'une fois la liste
            Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
            // Both lists are loaded for this agency, the driver set and the date range. The merge
            // below assumes they are sorted by driver in drivers order and then by date.
            Vector<LienJourConducteur>tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
            TimsLogger.info("#TimeToCcmxCayon.process()# "+tmpS.size()+" services, "+tmpL.size()+" jours");
            // Declared per agency, not per driver. defaultDayLength stays 0 unless
            // contract_day_length_reference is "1"; in that case it holds the contract's daily
            // value and is passed to getDuree.
            TypeContrat currentContract = null;
            int defaultDayLength = 0;
            for(int x=0; x<drivers.size(); x++){
                //on vérifie que l'agence est la bonne et le type de période de paie
                if(drivers.get(x).getCleAgence() == currentAgency.getCleAgence() && drivers.get(x).getPayPeriodType() == 0){
                    int workedTime = 0;
                    int workedDay = 0;
                    int altPaidHour = 0; // heures d'absence payées
                    int altGenerateHSHour = 0; // heures d'absence générant des HS
                    int altGenerateRCHour = 0;
                    int altDayCount = 0; // nb de jours d'absence
                    int night = 0;
                    int avgPaidDay = 0;
                    int avgHSDay = 0;
                    ConversionTime.getWeek(begin);
                    // Resets the per-driver cache so that getAvgValue recomputes the average for
                    // this driver instead of reusing the previous one.
                    avgValue = -1;
                    Conducteur currentDriver = drivers.get(x);
                    //on vérifie certaines conditions
                    boolean requirements = true;
                    try {
                        // On TypeContratNotFoundException, currentContract becomes null. The day
                        // walk still runs, and the continue after it skips the valuation.
                        currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
                        if(System.getProperty("contract_day_length_reference", "0").equals("1"))
                            defaultDayLength = currentContract.getDailyValue();
                    } catch (TypeContratNotFoundException ex) {
                        currentContract = null;
                        requirements = false;
                        System.err.println("#TimeToCcmxCayon.process# unable to retrieve contract type "+currentDriver.getCleTypeContrat());
                        if(Transport.debug>=1){
                            ex.printStackTrace();
                        }
                    }
                    if(currentDriver.getMatricule()==null || currentDriver.getMatricule().equals("")){
                        requirements = false;
                    }
                    // A driver lacking a contract or matricule is added to warningList and later
                    // still shows in the debug log, but never in data or the file.
                    if(!requirements)
                        warningList.add(currentDriver);
                    pb.getBar().setString(currentAgency+" : "+currentDriver.getNom()+" "+currentDriver.getPrenom());
                    // The bar advances by one per valued driver, whatever the outcome of the
                    // checks above.
                    pb.getBar().setValue(pb.getBar().getValue()+1);
                    Vector<GlobalCalendarDay> tmpC = null;
                    // A calendar id of 0 means no personal calendar, so tmpC stays null and the
                    // calendar step is skipped for every day.
                    if(currentDriver.getCalendarId()!=0){
                        //on est dans le cas d'une perso qui bosse pas les jours fériés fixes
                        tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(),begin,end);
                    }
                    // Once the head of a list belongs to another driver, the flag turns false.
                    // That list is then not examined again for this driver's remaining days, which
                    // leaves the head for the next driver.
                    boolean serviceLeft=true, ljcLeft=true;
                    // The range includes end, because compareTo <= 0 lets the last day run. Each
                    // pass moves forward one day with ConversionTime.addDay.
                    for(Date day=begin; day.compareTo(end)<=0; day=ConversionTime.addDay(day,1)){
                        if(serviceLeft && tmpS.size()!=0){
                            if(tmpS.get(0).getDriverId()!=currentDriver.getCleConducteur())
                                serviceLeft=false;
                            else{
                                // Only the first ten characters of the begin date are parsed as
                                // yyyy-MM-dd. A service therefore counts on the day it starts, and
                                // it is consumed only when its date equals the current day.
                                if(day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0,10), "yyyy-MM-dd"))){
                                    workedTime+=tmpS.get(0).getService();
                                    night+=tmpS.get(0).getNight();
                                    workedDay++;
                                    tmpS.remove(0);
                                    // Every further service that day adds time and night, but
                                    // only the first counts toward workedDay.
                                    while(tmpS.size()!=0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0,10), "yyyy-MM-dd")) && tmpS.get(0).getDriverId()==currentDriver.getCleConducteur()){
                                        workedTime+=tmpS.get(0).getService();
                                        night+=tmpS.get(0).getNight();
                                        tmpS.remove(0);
                                    }
                                }
                            }
                        }
                        if(ljcLeft && tmpL.size()!=0){
                            if(tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur())
                                ljcLeft=false;
                            else{
                                // Every absence entry of this driver dated on the current day is
                                // valued and removed. Several entries on one day each add their
                                // own length.
                                while(tmpL.size()!=0 && day.equals(tmpL.get(0).getDateJour()) && tmpL.get(0).getCleConducteur()==currentDriver.getCleConducteur()){
                                    try {
                                        JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
                                        //on paie au moins la moyenne du conducteur
                                        int length = tmpL.get(0).getDuree(defaultDayLength);
                                        // For day types flagged isAvgValue and entries of type 2,
                                        // the length is raised to the driver's average. For
                                        // example, an entry of 300 minutes with an average of 420
                                        // counts as 420.
                                        if(jt.isAvgValue() && tmpL.get(0).getType()==2 && length<getAvgValue(currentDriver)){
                                            length=getAvgValue(currentDriver);
                                        }
                                        // A CP entry whose day-of-week value is 7, which the debug
                                        // message calls Saturday, is only logged. It adds to no
                                        // total and to no day count.
                                        if(ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false)==7 && jt.getCode().equals("CP")){
                                            TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
                                        }
                                        else{
                                            // shouldPay gates all three sums. One entry can add to
                                            // paid, HS and RC hours at once if its type sets
                                            // several flags.
                                            if(jt.shouldPay(currentDriver, tmpL.get(0).getDateJour())){
                                                if(jt.isPaid()){
                                                    altPaidHour += length;
                                                }
                                                if(jt.isGenerateHS()){
                                                    altGenerateHSHour += length;
                                                }
                                                if(jt.isGenerateRC()){
                                                    altGenerateRCHour += length;
                                                }
                                            }
                                            // Type 2 entries count as absence days even when
                                            // shouldPay refused payment.
                                            if(tmpL.get(0).getType()==2)
                                                altDayCount++;
                                        }
                                    } catch (DayTypeNotFoundException ex) {
                                        // An unknown day type is logged and skipped. The entry is
                                        // still removed on the next line, so the loop always moves
                                        // forward.
                                        TimsLogger.warn("type d'absence non trouvé, on ignore "+tmpL.get(0).getCleJourType());
                                    }
                                    tmpL.remove(0);
                                }
                            }
                        }
                        // Calendar days are turned into type 2 entries and valued with the same
                        // rules as stored absences. This lets holidays from the driver's calendar
                        // add to the totals.
                        if(tmpC != null){
                            // on retire le jour du calendrier une fois traité
                            for(int y=0; y<tmpC.size(); y++){
                                if(day.equals(tmpC.get(y).getDate())){
                                    LienJourConducteur toAdd = new LienJourConducteur();
                                    // The last argument sets the type to 2. That is the value that
                                    // getType checks for the average rule and for altDayCount.
                                    toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
                                    try {
                                        JourType jt = JourType.getDayType(toAdd.getCleJourType());
                                        //on paie au moins la moyenne du conducteur
                                        int length = toAdd.getDuree(defaultDayLength);
                                        if(jt.isAvgValue() && toAdd.getType()==2 && length<getAvgValue(currentDriver)){
                                            length=getAvgValue(currentDriver);
                                        }
                                        if(ConversionTime.getDayOfWeek(toAdd.getDateJour(), false)==7 && jt.getCode().equals("CP")){
                                            TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
                                        }
                                        else{
                                            if(jt.shouldPay(currentDriver, toAdd.getDateJour())){
                                                if(jt.isPaid()){
                                                    altPaidHour += length;
                                                }
                                                if(jt.isGenerateHS()){
                                                    altGenerateHSHour += length;
                                                }
                                                if(jt.isGenerateRC()){
                                                    altGenerateRCHour += length;
                                                }
                                            }
                                            if(toAdd.getType()==2)
                                                altDayCount++;
                                        }
                                    } catch (DayTypeNotFoundException ex) {
                                        TimsLogger.warn("type d'absence non trouvé, on ignore "+toAdd.getCleJourType());
                                    }
                                    // The matched calendar day is removed and the search stops, so
                                    // each day uses at most one calendar entry and the list gets
                                    // shorter as days pass.
                                    tmpC.remove(y);
                                    break;
                                }
                            }
                        }
                        // currentContract can be null here if the contract lookup failed above.
                        // The days are still walked so the lists advance; the bands below are skipped.
                        if(currentContract != null && currentContract.getCalculationType() == TypeContrat.WEEKLY){
                            ConversionTime.getWeek(ConversionTime.addDay(day, 1));
                        }
                    }
                    // A driver without a contract stops here, after the day walk has used up that
                    // driver's list entries, so the heads now belong to the next driver.
                    if(currentContract == null)
                        continue;
                    //logique de valorisation des forfaits
                    if(avgPaidDay!=0 || avgHSDay!=0){
                        int avgDay = workedTime/workedDay;
                        altPaidHour+=avgPaidDay*avgDay;
                        altGenerateHSHour+=avgHSDay*avgDay;
                    }

                    //on a tt des heures, on va les transformer en 1100, 1330, 1336, 1830, 1865
                    int s1100 = workedTime+altGenerateRCHour;
                    int hsHour = workedTime+altGenerateHSHour;
                    int baseT = workedTime+altPaidHour;
                    // The contract hours are split into fixed bands at the HN, HE and HS25
                    // thresholds. For example, with HN=6000, HE=7000, HS25=8000 and baseCT=7500,
                    // the second branch gives 1330=6000, 1332=1000, 1334=500 and 1336=0.
                    int baseCT = currentContract.getContractHour();
                    int hnc1330 = 0, hm125c1332 = 0, hs125c1334 = 0, hs150c1336 = 0;
                    if(baseCT>currentContract.getSeuilHS25(-1)){
                        hnc1330 = currentContract.getSeuilHN(-1);
                        hm125c1332 = currentContract.getSeuilHE(-1)-currentContract.getSeuilHN(-1);
                        hs125c1334 = currentContract.getSeuilHS25(-1)-currentContract.getSeuilHE(-1);
                        hs150c1336 = baseCT-currentContract.getSeuilHS25(-1);
                    }
                    else if(baseCT>currentContract.getSeuilHE(-1)){
                        hnc1330 = currentContract.getSeuilHN(-1);
                        hm125c1332 = currentContract.getSeuilHE(-1)-currentContract.getSeuilHN(-1);
                        hs125c1334 = baseCT-currentContract.getSeuilHE(-1);
                    }
                    else if(baseCT>currentContract.getSeuilHN(-1)){
                        hnc1330 = currentContract.getSeuilHN(-1);
                        hm125c1332 = baseCT-currentContract.getSeuilHN(-1);
                    }
                    else
                        hnc1330=baseCT;
                    // Theoretical time is the contract hours minus paid absences that do not
                    // generate HS. For example, baseCT 9000, altPaidHour 700 and altGenerateHSHour
                    // 420 give 8720. delta is hsHour minus that value.
                    int theoric = baseCT-(altPaidHour-altGenerateHSHour);
                    int delta = hsHour - theoric;

                    //redispatch delta tant qu'on obtient pas de 0
                    int hnc1830 = 0, hm125c1845 = 0, hs125c1855 = 0, hs150c1865 = 0;
                    // A zero or negative delta yields no variable hours, and all four variable
                    // bands stay 0.
                    int toDispatch = delta <= 0 ? 0 : delta;
                    int adjustedTheoric = theoric;
                    // The excess fills each band from adjustedTheoric up to the next threshold,
                    // capped by what is left. For example, with theoric 6500, delta 2000 and
                    // thresholds 6000/7000/8000: 1830 gets 0, 1845 gets 500, 1855 gets 1000 and
                    // 1865 gets the remaining 500.
                    if(toDispatch > 0){
                        TimsLogger.debug(toDispatch+" à redispatcher sur un contrat théorique de "+adjustedTheoric);
                        if(adjustedTheoric < currentContract.getSeuilHN(-1) && toDispatch != 0 ){//temps théorique inférieur au seuil de HN
                            hnc1830 = currentContract.getSeuilHN(-1) - adjustedTheoric;
                            if(hnc1830 > toDispatch)//on valorise moins que le seuil
                                hnc1830 = toDispatch ;
                            toDispatch -= hnc1830; // on soustrait
                            adjustedTheoric += hnc1830;//on ajustera les seuils au vu de la valorisation
                            TimsLogger.debug(hnc1830+" en heures normale. reste "+ toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
                        }
                        if(adjustedTheoric < currentContract.getSeuilHE(-1) && toDispatch != 0 ){//temps théorique inférieur au seuil de HE
                            hm125c1845 = currentContract.getSeuilHE(-1) - adjustedTheoric;
                            if(hm125c1845 > toDispatch)
                                hm125c1845 = toDispatch ;
                            toDispatch -= hm125c1845;
                            adjustedTheoric += hm125c1845;//on ajustera les seuils au vu de la valorisation
                            TimsLogger.debug(hm125c1845+" en hm125. reste "+ toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
                        }
                        if(adjustedTheoric < currentContract.getSeuilHS25(-1) && toDispatch != 0){
                            hs125c1855= currentContract.getSeuilHS25(-1) - adjustedTheoric;
                            if(hs125c1855 > toDispatch)
                                hs125c1855 = toDispatch ;
                            toDispatch -= hs125c1855;
                            adjustedTheoric += hs125c1855;//on ajustera les seuils au vu de la valorisation
                            TimsLogger.debug(hs125c1855+" en hs125. reste "+ toDispatch+" à disptcher. théorique reajuster "+adjustedTheoric);
                        }
                        // Whatever is left above the HS25 threshold goes into 1865, with no upper
                        // limit.
                        if(toDispatch > 0){
                            hs150c1865 = toDispatch;
                            TimsLogger.debug(hs150c1865+" en hs150. reste "+ 0+" à disptcher.");
                        }
                    }
                    // Logs every total in hours (minutes / 60f), including drivers that will
                    // produce no row.
                    TimsLogger.debug("\r\n#TimeToCcmxCayon.process# "+currentDriver.getNom()+" "+currentDriver.getPrenom()+" :"+((requirements)?"":"Matricule ou type de contrat manquants")+
                    " base rémun. contrat = "+currentContract.getContractHour()/60f+
                    ", tps service = "+workedTime/60f+" ("+workedDay+" jrs)"+
                    ", s1100 = "+s1100/60f+" ("+altGenerateHSHour/60f+" abs HS)"+
                    ", base tps payé = "+baseT/60f+" ("+altPaidHour/60f+" abs payée)"+
                    ", delta = "+delta+", theoric = "+theoric+
                    "\r\nseuil HN/HM125 = "+currentContract.getSeuilHN(-1)/60f+", seuil HM125/HS125 = "+currentContract.getSeuilHE(-1)/60f+", seuil HS125/HS150 = "+currentContract.getSeuilHS25(-1)/60f+
                    "\r\nPartie fixe : heure normale (1330) = "+hnc1330/60f+", hm125 (1332) = "+hm125c1332/60f+", hs125 (1334) = "+hs125c1334/60f+", hs150 (1336) = "+hs150c1336/60f+
                    "\r\nPartie variable : heure normale (1830) = "+hnc1830/60f+", hm125 (1845) = "+hm125c1845/60f+", hs125 (1855) = "+hs125c1855/60f+", hs150 (1865) = "+hs150c1865/60f+", heure de nuit (1960) = "+night/60f);

                    if(requirements){
                        // The keys must match the column titles built in getColumn, including the
                        // translated driver title. Values stay in minutes for the "time" columns.
                        Map<String, Object> tmp = new HashMap<String, Object>();
                        tmp.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom()+" "+currentDriver.getPrenom());
                        tmp.put("1100", s1100);
                        tmp.put("abs", altPaidHour);
                        tmp.put("remun. contrat", currentContract.getContractHour());
                        tmp.put("1330", hnc1330);
                        tmp.put("1332", hm125c1332);
                        tmp.put("1334", hs125c1334);
                        tmp.put("1336", hs150c1336);
                        tmp.put("1830", hnc1830);
                        tmp.put("1845", hm125c1845);
                        tmp.put("1855", hs125c1855);
                        tmp.put("1865", hs150c1865);
                        tmp.put("1960", night);
                        data.add(tmp);
                        // Only the total and variable codes plus night hours go to the file. The
                        // fixed 1330–1336 bands and abs appear only in the report.
                        writeFile(file, currentAgency, currentDriver, s1100, hnc1830, hm125c1845, hs125c1855, hs150c1865, night);
                    }
                }
                else{
                    //une personne avec une périod aucun calcul, on vire les services de la liste
                    while(tmpS.size() != 0 && tmpS.get(0).getDriverId()==drivers.get(x).getCleConducteur()){
                        tmpS.remove(0);
                    }
                    while(tmpL.size()!=0 && tmpL.get(0).getCleConducteur() == drivers.get(x).getCleConducteur()){
                        tmpL.remove(0);
                    }
                }

            }//end for each driver
            //charge le rapport et l'ajoute à la liste des rapports
            afficheData();
            // Each agency gets its own report from its own rows. generate after the loop produces
            // the output from every loaded report.
            loadReport(currentAgency, new JRMapCollectionDataSource(data));
            data.clear();
        }//end for each agency
        // The file is closed only after generate returns. If an exception escapes earlier, it
        // propagates out of process.
        generate();
        file.close();
        pb.dispose();
    }

    /**
     * Writes one line per nonzero code, with the fields region, agency description, company code,
     * matricule, code and hours. For example, s1100=9030 gives a 1100 line with "150.50". A zero
     * value writes nothing for that code.
     */
    public void writeFile(PrintWriter file, Agence agency, Conducteur driver, int s1100, int hnc1830, int hm125c1845, int hs125c1855, int hs150c1865, int night1960){
        String matricule = driver.getMatricule();
        String societeCode = Transport.bdd.getCompany().getCode();
        String description = agency.getDescription();
        Region tmp = Region.find(regions, agency.getRegionId());
        // An agency whose region id is not found in regions is written with the region "AUCUNE".
        String region = (tmp==null)?"AUCUNE":tmp.getName();
        if(s1100!=0){
            file.write(region+"\t"+description+"\t"+societeCode+"\t"+matricule+"\t"+"1100"+"\t"+df.format((s1100)/60f)+"\r\n");
        }
        if(hnc1830!=0){
            file.write(region+"\t"+description+"\t"+societeCode+"\t"+matricule+"\t"+"1830"+"\t"+df.format((hnc1830)/60f)+"\r\n");
        }
        if(hm125c1845!=0){
            file.write(region+"\t"+description+"\t"+societeCode+"\t"+matricule+"\t"+"1845"+"\t"+df.format((hm125c1845)/60f)+"\r\n");
        }
        if(hs125c1855!=0){
            file.write(region+"\t"+description+"\t"+societeCode+"\t"+matricule+"\t"+"1855"+"\t"+df.format((hs125c1855)/60f)+"\r\n");
        }
        if(hs150c1865!=0){
            file.write(region+"\t"+description+"\t"+societeCode+"\t"+matricule+"\t"+"1865"+"\t"+df.format((hs150c1865)/60f)+"\r\n");
        }
        if(night1960!=0){
            file.write(region+"\t"+description+"\t"+societeCode+"\t"+matricule+"\t"+"1960"+"\t"+df.format((night1960)/60f)+"\r\n");
        }
    }

    /**
     * Prints each row of the current agency's data to standard output as key : value pairs. The
     * key order follows HashMap iteration, so it is not fixed.
     */
    public void afficheData(){
        for(Map<String, ?> tmp : data){
            System.out.print("\n=> ");
            for(Object value : tmp.keySet()){
                    System.out.print(value.toString());
                    System.out.print(" : "+tmp.get(value).toString()+"  ");
            }
        }
    }

    /**
     * Starts from the generic report named "Export heures M-1" and replaces its columns with those
     * built below.
     */
    private CustomReport getCR(){
        CustomReport toReturn = CustomReportFactory.getGeneric("Export heures M-1");
        toReturn.setColumn(getColumn());
        return toReturn;
    }

    /**
     * Each column's position is toReturn.size()+1 at the time it is added, so the order of the add
     * calls sets the display order 1 to 14.
     */
    private Vector<CustomReportColumn> getColumn(){
        Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
        toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "", 12, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1100", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "abs", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "remun. contrat", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1330", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1332", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1334", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1336", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "4538", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1830", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1845", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1855", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1865", Integer.class.getName(), "time", 8, toReturn.size()+1));
        toReturn.add(new CustomReportColumn(0, 0, "1960", Integer.class.getName(), "time", 8, toReturn.size()+1));
        return toReturn;
    }

    /**
     * Cache for the driver's average. process resets it to -1 for each driver, and the first
     * getAvgValue call computes it over begin to end with Fonctions.getAvgValue.
     */
    private int avgValue = -1;
    private int getAvgValue(Conducteur current){
        if(avgValue == -1)
            avgValue = Fonctions.getAvgValue(current, begin, end);
        return avgValue;
    }
}
