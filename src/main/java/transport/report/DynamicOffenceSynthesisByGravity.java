/*
 * Builds an offence synthesis that counts each driver's offences by severity, 1 minor, 2 serious
 * and 3 very serious, and adds one total row per agency; the rows are maps fed to a JasperReports
 * map data source. setValues prepares the parameters and the custom report, and process then lays
 * out the columns, builds the rows and generates the output. Rows are built either lazily inside
 * process, when data is empty, or beforehand through buildData; both call buildOneAgency.
 * buildOneAgency consumes the offence list from its head, so it relies on offences being grouped
 * by driver in the same order as the drivers vector. getColumn and getOffenceTypeMap produce month
 * labels spanning begin to end.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.OffenceType;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

public class DynamicOffenceSynthesisByGravity extends DynamicGeneric implements Overviewable {

    /**
     * Date pattern handed to ConversionTime.dateToString for each month label that getColumn
     * produces.
     */
    public static final String MONTH_FORMAT = "MMM/yy";

    /**
     * Stays null until setValues or setCustomReport runs; process dereferences it, so one of them
     * must be called first.
     */
    CustomReport customReport = null;

    @Override
    public void setValues(ProgressBar pb, Report report, Vector<fr.bradevio.data.bdd.Agence> agencies, Vector<fr.bradevio.data.bdd.Conducteur> drivers, Vector<fr.bradevio.data.bdd.Vehicule> vehicles,Map<String, Object> params) {
        super.setValues(pb, report, agencies, drivers,vehicles, params);

        if (params.get("RESOLUTION")!=null) {
            // workaround ugly
            TimsLogger.debug("#DynamicOffenceSynthesisByGravity.setValues# RESOLUTION workaround");
            // Stores the RESOLUTION value as its string form, so later readers of params get a
            // String whatever type was put in.
            params.put("RESOLUTION", params.get("RESOLUTION").toString());
        }

        TimsLogger.debug("#DynamicOffenceSynthesisByGravity.setValues# brute = "+userParameters.get("BRUTE"));
        TimsLogger.debug("#DynamicOffenceSynthesisByGravity.setValues# out = "+userParameters.get("OUT"));

        // les propriétés du rapport personnalisé sont fusionnées dans les paramètres, puis remplacées par params
        customReport = (CustomReport) (params.get("CUSTOM_REPORT") != null?params.get("CUSTOM_REPORT"):CustomReportFactory.getGeneric(LanguageTranslator.getString("report.soffence")));



        userParameters.putAll(customReport.getProperties());

        // Clearing before putAll leaves the custom report holding exactly the entries of params,
        // with none of its earlier properties left over.
        customReport.getProperties().clear();
        customReport.getProperties().putAll(params);

        TimsLogger.debug("#DynamicOffenceSynthesisByGravity.setValues# out = "+userParameters.get("OUT"));

    }

    @Override
    public void setCustomReport(CustomReport customReport) {
        this.customReport=customReport;
    }

    @Override
    public void process() throws Exception {
        // True when no rows were built beforehand, in which case each agency is built inside the
        // loop below.
        boolean needBuild = false;

        if (data==null || data.size()==0) {
            TimsLogger.debug("#DynamicExpensesSynthesis.process# Build during process. ("+agencies.size()+" agencies to build)");
            needBuild = true;
        }

        // affichage de la barre de progression
        if (pb!=null) {
            pb.getBar().setString("génération de la structure du rapport");
            pb.getBar().setMaximum(agencies.size());
            pb.getBar().setMinimum(0);
            pb.getBar().setValue(0);
        }

        // Picks the per-driver column layout when GROUPBY is "CONDUCTEUR", otherwise the
        // agency-level one; it is set before the report is handed to the generator and prebuilt.
        customReport.setColumn(CustomReportFactory.getOffenceSynthesisByGravityColumn(("CONDUCTEUR".equals(userParameters.get("GROUPBY")))));

        getGenerator().setReport(customReport);
        getGenerator().prebuild();

        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("TITLE", customReport.getName());

        for (int x=0;x<agencies.size();x++) {

            if (pb!=null)
                pb.getBar().setValue(pb.getBar().getValue()+1);

            // pour chaque agence du client

            fr.bradevio.data.bdd.Agence agency = agencies.get(x);

            if (needBuild) {
                buildOneAgency(agency,null);
            }

            // data accumulates over all agencies, so AGENCE is overwritten on each pass and ends
            // holding the last agency's description.
            if (data.size() != 0) {
                userParameters.put("AGENCE", agency.getDescription());

                if (pb!=null)
                    pb.getBar().setString(LanguageTranslator.getString("generics.generation")+" : " + agency.getDescription());
            }
        }

        // All accumulated rows, from every agency, go into one data source named after the custom
        // report.
        load(new JRMapCollectionDataSource(data),customReport.getName());

        if (pb!=null)
            pb.getBar().setString(LanguageTranslator.getString("generics.generation"));

        if (data.size()==0)
            TimsLogger.debug("#DynamicExpensesSynthesis.process# no data");

        generate();
        // Clearing the print list and the rows lets a later call to process start from nothing and
        // rebuild.
        jasperPrintList.clear();
        data.clear();
    }

    public void buildData() throws JRException {

        // The offence query needs both dates, so nothing is built without them.
        if(begin == null || end == null) {
            TimsLogger.warn("missing parameters begin or end");
            return;
        }

        if (pb != null) {
            pb.getBar().setString("génération de la structure du rapport");
            pb.getBar().setMaximum(agencies.size());
            pb.getBar().setMinimum(0);
            pb.getBar().setValue(0);
        }

        for (fr.bradevio.data.bdd.Agence agency : agencies) {
            // pour chaque agence du client
            try{
                // A failure is logged per agency and the loop goes on, so the other agencies still
                // get their rows.
                buildOneAgency(agency,null);
            } catch (Exception ex) {
                TimsLogger.warn("build Error on ."+agency.getDescription());
                ex.printStackTrace();
            }
        }
    }

    /**
     * When offences is given, that list is consumed: every element it walks past is removed from
     * it. Each call appends driver rows (per-driver grouping only) and always one agency total row
     * to data.
     */
    public void buildOneAgency(fr.bradevio.data.bdd.Agence agency, Vector<fr.bradevio.data.bdd.Offence> offences) {

        if(data == null) {
            data = new ArrayList<>();
        }

        if (pb!=null)
            pb.getBar().setString(LanguageTranslator.getString("generics.process")+" : " + agency.getDescription());

        // Agency counters add up across this agency's drivers; the driver counters are reset at
        // the start of each driver.
        int agencyMinor = 0, agencySerious= 0, agencyVerySerious =0, driverMinor, driverSerious, driverVerySerious;

        if(offences == null){
            Transport.ps.startOperation();
            // Passes a driver key only when exactly one driver is selected, otherwise 0, and
            // passes true for the BRUTE flag only when its value is "1".
            offences = fr.bradevio.data.bdd.Offence.loadList(agency.getCleAgence(),drivers.size()==1?drivers.get(0).getCleConducteur():0,
                    ConversionTime.dateToString(begin,"yyyy-MM-dd"),
                    ConversionTime.dateToString(end,"yyyy-MM-dd"),
                    "1".equals(userParameters.get("BRUTE")),false);

            TimsLogger.debug("#DynamicExpensesSynthesis.buildOneAgency# brute = "+userParameters.get("BRUTE"));

            Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DynamicExpensesSynthesis.buildOneAgency# "+offences.size()+" infractions récupérés");
        }

        Transport.ps.startOperation();
        // Walks drivers in order. A worked case: drivers A and B of this agency, offences [A type
        // 1, A type 3, B type 2], give A minor 1 and very serious 1, B serious 1, and an agency
        // row of 1, 1, 1 with total 3.
        for (int x=0;x<drivers.size();x++) {
            driverMinor =0;
            driverSerious = 0;
            driverVerySerious =0;
            // offences of drivers that are not selected are dropped from the head of the list
            while (offences.size()>0 && !isSelectedDriver(offences.get(0))) {
                offences.remove(0);
            }
            // Breaking here ends the driver loop only; the agency total row below is still added.
            if (offences.size()==0) {
                // si le fichier des infractions est vide, inutile de continuer
                TimsLogger.debug("#DynamicExpensesSynthesis.process# no offences left...");
                break;
            }
            // Drivers of other agencies are skipped, though the head trimming above has already
            // run for them.
            if ((drivers.get(x)).getCleAgence()==agency.getCleAgence()) {
                // on vérifie que le conducteur appartient bien à l'agence
                Conducteur currentDriver = drivers.get(x);
                TimsLogger.debug("#DynamicExpensesSynthesis.process# C'est le début du conducteur "+currentDriver.getNom()+" ("+currentDriver.getCleConducteur()+")");
                if (pb!=null)
                    pb.getBar().setString(agency + " : " + currentDriver.getNom() + " " + currentDriver.getPrenom());


                // on parcours le fichier d'infractions
                // comme celui çi est trié par conducteurs, on peut supprimer les éléments au fur et à mesure
                while (offences.get(0).getDriverId()==currentDriver.getCleConducteur()) {

                    // 1 : mineure, 2 : grave, 3 : très grave
                    switch(offences.get(0).getType()){
                        case 1:
                            driverMinor++;
                            break;
                        case 2:
                            driverSerious++;
                            break;
                        case 3:
                            driverVerySerious++;
                            break;
                    }

                    // Types other than 1, 2 and 3 are removed here without being counted.
                    offences.remove(0);

                    // Prevents get(0) on an empty list in the loop condition.
                    if (offences.size()==0){
                        // si le fichier des infractions est vide, inutile de continuer
                        break;
                    }
                }
                int driverTotal = driverMinor+driverSerious+driverVerySerious;

                if(driverTotal != 0 && "CONDUCTEUR".equals(userParameters.get("GROUPBY"))) {
                    // la personne a des infractions et on est en détail donc utile d'ajouter la ligne (sinon on va avoir des lignes de zéro)
                    HashMap<String, Object> tmp = new HashMap<>();
                    tmp.put(LanguageTranslator.getString("generics.agency"),agency.getDescription());
                    tmp.put(LanguageTranslator.getString("generics.driver"),currentDriver.getNom()+" "+currentDriver.getPrenom());

                    tmp.put(LanguageTranslator.getString("offence.minor"),driverMinor);
                    tmp.put(LanguageTranslator.getString("offence.serious"),driverSerious);
                    tmp.put(LanguageTranslator.getString("offence.verySerious"),driverVerySerious);
                    tmp.put(LanguageTranslator.getString("generics.total"),driverMinor+driverSerious+driverVerySerious);

                    data.add(tmp);
                }
                agencyMinor += driverMinor;
                agencySerious += driverSerious;
                agencyVerySerious +=driverVerySerious;

                TimsLogger.debug("#DynamicExpensesSynthesis.process# C'est la fin du conducteur "+currentDriver.getNom());
            }
        }

        // Added even when every count is zero, with the driver column holding the translated total
        // label.
        HashMap<String,Object> tmp = new HashMap<>();
        tmp.put(LanguageTranslator.getString("generics.agency"),agency.getDescription());
        tmp.put(LanguageTranslator.getString("generics.driver"),LanguageTranslator.getString("generics.total"));

        tmp.put(LanguageTranslator.getString("offence.minor"),agencyMinor);
        tmp.put(LanguageTranslator.getString("offence.serious"),agencySerious);
        tmp.put(LanguageTranslator.getString("offence.verySerious"),agencyVerySerious);
        tmp.put(LanguageTranslator.getString("generics.total"),agencyMinor+agencySerious+agencyVerySerious);

        data.add(tmp);

        Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DOSBG.buildOneAgency# build one agency");
    }

    /**
     * Linear scan over the selected drivers, matching on the driver key.
     */
    private boolean isSelectedDriver(fr.bradevio.data.bdd.Offence offence) {
        for (Conducteur driver : drivers) {
            if (driver.getCleConducteur()==offence.getDriverId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One entry per offence type name, sorted by name, each mapping every month label from
     * getColumn to 0; getColumn is recomputed for each type.
     */
    public TreeMap<String, HashMap<String,Object>> getOffenceTypeMap(){
        TreeMap<String, HashMap<String,Object>> toReturn = new TreeMap<>();

        for(OffenceType tmp : OffenceType.getList()){
            HashMap<String,Object> data = new HashMap<>();
            for(String month : getColumn()) {
                data.put(month, 0);
            }
            toReturn.put(tmp.getName(),data);
        }
        return toReturn;
    }

    /**
     * Starts at day 1 of begin's month and adds a label while that date is not after end. Begin 15
     * March and end 10 May give March, April and May; 1 June is after end, so the loop stops. An
     * end before begin's month start gives an empty list.
     */
    public ArrayList<String> getColumn(){
        ArrayList<String> toReturn = new ArrayList<>();

        GregorianCalendar tmp = new GregorianCalendar();
        tmp.setTime(begin);
        tmp.set(GregorianCalendar.DAY_OF_MONTH,1);

        String toAdd = ConversionTime.dateToString(tmp.getTime(),MONTH_FORMAT);

        while(tmp.getTime().compareTo(end) <= 0){
            toReturn.add(toAdd);
            tmp.add(GregorianCalendar.MONTH,1);
            toAdd = ConversionTime.dateToString(tmp.getTime(),MONTH_FORMAT);
        }
        return toReturn;
    }

    /**
     * Only logs; no table content is produced.
     */
    @Override
    public void showOverview(JTable table) {
        // TODO implémenter lecture tab (avec naviguation ? avec agence => conducteurs ?)
        TimsLogger.debug("#DynamicOffenceSynthesisByGravity.showOverview# not yet implemented");
    }

}
