/*
 * Builds a per-driver activity synthesis report over the period from begin to end. setValues
 * stores the parameters and decides between time mode and count mode. process loads every service
 * and day-type link for all drivers in one pass. It then walks each driver's days in order, taking
 * matching entries from the front of those shared lists and adding calendar days. Each active day
 * becomes one row map (two if there is a second service), and each driver's rows are loaded as a
 * report section and then cleared. generate runs once after the last driver.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

public class GlobalActivitySynthesis extends DynamicGeneric {
    
    /**
     * Row maps for the driver being processed. The same list is reused for every driver and
     * emptied after each driver's report is loaded.
     */
    private ArrayList<Map<String, ?>> data = null;
    /**
     * True means day-type columns hold durations; false means they hold counts (1 or 0.5).
     * setValues sets it from SHOW_COUNT being "0", and it must be set before process picks the
     * report layout.
     */
    private boolean time = true;
    
    @Override
    public void setValues(ProgressBar pb, Report report, Vector<Agence> agencies, Vector<Conducteur> drivers, Vector<Vehicule> vehicles, Map<String, Object> params) {
        super.setValues(pb, report, agencies, drivers, vehicles, params);
        if(params.get("RESOLUTION")!=null) {
            TimsLogger.debug("#DynamicService.setValues# RESOLUTION workaround");
            // The parameter is replaced by its toString form, so the report always receives
            // RESOLUTION as a String.
            params.put("RESOLUTION", params.get("RESOLUTION").toString());
        }
        // The order matters: the report's existing properties are copied into userParameters
        // before they are cleared and replaced by params, or they would be lost.
        userParameters.putAll(customReport.getProperties());
        customReport.getProperties().clear();
        customReport.getProperties().putAll(params);
        time = "0".equals(params.get("SHOW_COUNT"));
    }
    
    @Override
    public void process() {
        // The layout depends on the time flag, so setValues has to run before process.
        customReport = CustomReportFactory.getServiceMissingDefault(time);
        customReport.setName(report.getCustomizedName());
        setGenerator(new DJGenerator());
        getGenerator().setReport(this.customReport);
        getGenerator().prebuild();
        // The bar advances one step per driver, so its maximum is the driver count.
        pb.getBar().setMaximum(drivers.size());
        pb.getBar().setMinimum(0);
        userParameters.put("TITLE", customReport.getName());
        
        if(this.data==null) data = new ArrayList<Map<String,?>>();
        //Affectation des services et des jours
        Vector<Service> tmpS = Service.getService(null, this.drivers, this.begin, this.end);
        Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(null, this.drivers, this.begin, this.end);
        
        TimsLogger.debug("#GlobalActivitySynthesis.process()# "+tmpS.size()+" services, "+tmpL.size()+" jours");
        
        Vector<LienJourConducteur> ljc = new Vector<LienJourConducteur>();
        for(int x=0;x<this.drivers.size();x++) {
            
            TypeContrat currentContract = null;
            int defaultDayLength = 0;
            
            //On récupère le contrat du conducteur
            int y;
            Conducteur currentDriver = this.drivers.get(x);
            
            boolean requirements = true;
            try {
                TimsLogger.debug("#GlobalActivitySynthesis.process# C'est le début du conducteur "+currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");
                currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
                // Unless the property is "1", defaultDayLength stays 0 for every driver.
                if(System.getProperty("contract_day_length_reference", "0").equals("1")) {
                    defaultDayLength = currentContract.getDailyValue();
                }
            }catch(TypeContratNotFoundException ex) {
                // A driver with no contract type still has its days walked, so its entries are
                // removed from the shared lists. No rows are added for that driver.
                requirements = false;
                warningList.add(currentDriver);
                System.err.println("#GlobalActivitySynthesis.process# unable to retrieve contract type "+currentDriver.getCleTypeContrat()+" driver "+currentDriver.getNom());
                if(Transport.debug>=1) ex.printStackTrace();
            }
            
            this.pb.getBar().setString(currentDriver.getNom()+" "+currentDriver.getPrenom());
            this.pb.getBar().setValue(this.pb.getBar().getValue()+1);
            Vector<GlobalCalendarDay> tmpC = null;
            // A calendar id of 0 means the driver has no calendar, so tmpC stays null and that
            // step is skipped.
            if(currentDriver.getCalendarId()!=0) {
                tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
            }
            
            boolean serviceLeft = true;
            boolean ljcLeft = true;
            // The end date is inclusive, and the loop advances one day at a time.
            for(Date day = begin;day.compareTo(end)<=0;day = ConversionTime.addDay(day, 1)) {
                TimsLogger.debug("#GlobalActivitySynthesis.process# ("+currentDriver.getCleConducteur()+") "+ConversionTime.dateToString(day, "dd/MM/yyyy"));
                Service s = null;
                Service second = null;
                ljc.clear();
                if(serviceLeft && tmpS.size()!=0) {
                    // Once the head service belongs to another driver, serviceLeft stops service
                    // matching for the rest of this driver's days. The flag is reset for the next
                    // driver.
                    if(tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()) {
                        serviceLeft = false;
                        TimsLogger.debug("#aac.process# endOfService (no more service)");
                        tmpS.get(0).affiche();
                    }else if(day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) {
                        s = tmpS.get(0);
                        tmpS.remove(0);
                        // At most two services per day are kept; any further one on the same day
                        // is passed over so that later days still match.
                        while(tmpS.size()!=0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))&&tmpS.get(0).getDriverId()==currentDriver.getCleConducteur()) {
                            TimsLogger.debug("#aac.process# 2 services sur le même jour ");
                            tmpS.get(0).affiche();
                            if(second==null) second = tmpS.get(0);
                            tmpS.remove(0);
                        }
                    }
                }
                if(ljcLeft && tmpL.size()!=0) {
                    if(tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
                            ljcLeft = false;
                            TimsLogger.debug("#GlobalActivitySynthesis.process# endOfLjc ("+tmpL.get(0).getCleConducteur()+")");
                    }else {
                        // Every link for this driver on this day is collected, so one day can
                        // carry several day types.
                        while(tmpL.size()!=0 && day.equals(tmpL.get(0).getDateJour())&&tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
                            ljc.add(tmpL.get(0));
                            tmpL.remove(0);
                        }
                    }
                }
                if(tmpC!=null) {
                    for(y=0;y<tmpC.size();y++) {
                        if(day.equals(tmpC.get(y).getDate())) {
                            LienJourConducteur toAdd = new LienJourConducteur();
                            // The calendar day is turned into a day link with id -1 and type 2, so
                            // count mode counts it as a full day (1). It is removed from tmpC so
                            // later days scan a shorter list, and only the first match per day is
                            // used.
                            toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
                            TimsLogger.debug("from calendar : ");
                            toAdd.affiche();
                            ljc.add(toAdd);
                            tmpC.remove(y);
                            break;
                        }
                    }
                }
                // A day with neither a service nor a day link produces no row.
                if(s==null && (ljc==null || ljc.size()==0)) {
                    TimsLogger.debug("#GlobalActivitySynthesis.process# aucune données");
                }else if(requirements) {
                    Map<String, Object> toAdd = this.fillMap(s, ljc, defaultDayLength);
                    if(toAdd!=null) data.add(toAdd);
                    // The second service gets its own row with no day links, so the day's types
                    // are counted only once, on the first row.
                    if(second!=null)data.add(this.fillMap(second, null, defaultDayLength));
                }
            }
            try {
                afficheData();
                // Any failure in printing or loading is caught below, so one driver's error does
                // not stop the other drivers.
                loadReport(currentDriver, new JRMapCollectionDataSource(data));
                // Rows are cleared after the load, or in the catch below if it fails, so they never
                // reach the next driver's report.
                data.clear();
            }catch(Exception ex) {
                TimsLogger.warn("#GlobalActivitySynthesis.process# An error occured while generating report for "+currentDriver.getNom());
                ex.printStackTrace();
                data.clear();
            }
            TimsLogger.debug("#GlobalActivitySynthesis.process# C'est la fin du conducteur "+currentDriver.getNom());            
        }
        // Runs once, after every driver's section has been loaded.
        generate();
    }
    
    /**
     * Builds one row. At least one of s or a non-empty l must be given, since the row date comes
     * from the service begin time, or else from the first link's date.
     */
    public Map<String, Object> fillMap(Service s, Vector<LienJourConducteur> l, int defaultDayLength) {
        TimsLogger.debug("#GlobalActivitySynthesis.process()# on ajoute ");
        if(s!=null) s.affiche();
        if(l!=null && l.size()!=0)l.get(0).affiche();
        Map<String, Object> tmp = new HashMap<String, Object>();
        Date debut = (s!=null)?ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm"):l.get(0).getDateJour();
        try {
            if(l!=null && l.size()!=0) {
                for(LienJourConducteur ljc : l) {
                    JourType dayType = JourType.getDayType(ljc.getCleJourType());
                    if(!time) {
                        // In count mode, type 2 counts as 1 and type 1 as 0.5. Any other type adds
                        // no entry. Two links with the same day-type code leave only the last
                        // value.
                        if(ljc.getType()==2) tmp.put(dayType.getCode(), 1);
                        if(ljc.getType()==1) tmp.put(dayType.getCode(), 0.5);
                    }else {
                        tmp.put(dayType.getCode(), ljc.getDuree(defaultDayLength));
                    }
                }
            }
        }catch(DayTypeNotFoundException ex) {
            TimsLogger.warn("#GlobalActivitySynthesis.fillMap# DayType "+l.get(0).getCleJourType()+" not found");
        }
        tmp.put(LanguageTranslator.getString("generics.date"), debut);
        // The "w" pattern gives the week of the year as text, for example "07", which parses to 7.
        tmp.put("SEMAINE", Long.parseLong(ConversionTime.dateToString(debut, "w")));
        // Without a service the service total is 0.
        tmp.put(LanguageTranslator.getString("generics.serviceTotal"), (s!=null)?s.getService():0);
        return tmp;
    }
    
    public void afficheData() {
        // Prints each row's keys and values to standard output. A null value in a row would make
        // toString fail.
        for(Map<String,?> tmp : data) {
            System.out.print("\nnew line : ");
            for(Object value : tmp.keySet()) {
                System.out.print(value.toString());
                System.out.print(" : "+tmp.get(value).toString()+"   ");
            }
        }
    }
}
