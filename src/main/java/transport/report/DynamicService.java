/*
 * Turns each driver's recorded activities into rows of daily service totals, used for a dynamic
 * Jasper report or a Swing table preview. dataInitialization widens the requested begin–end period
 * by DAY days on each side. buildOneDriver then loads the driver's activities, absences and
 * expenses, fills every day without activity with a synthetic REPOS entry and hands the
 * day-ordered list to calculService, which cuts it into services at each rest run of at least
 * SEUIL_RJ minutes and recurses once per service. The data vector keeps one row list per driver,
 * in the same order as drivers; process and showOverview rely on that order and clear data when
 * done. The activities, missing and expenses vectors, the calendrier cursor and the avgValue cache
 * are shared fields overwritten per driver, so drivers are built one at a time after
 * dataInitialization.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.TMDynamicReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJServiceGenerator;

/** Generation d'un rapport d'heures journalieres */
public class DynamicService extends DynamicGeneric {
    /** seuil (en minutes) pour le comptage d'un jour de repos */
    public static final int SEUIL_RJ = 9 * 60;


    /** Nombre de jours ajoutes avant et apres la periode pour l'analyse */
    public static final int DAY = 7;

    /** debut de chaque analyse de repos en jours (ISO) */
    private String analysisBegin = null;


    /** fin de chaque analyse de repos en jours (ISO) */
    private String analysisEnd = null;

    /** liste des activites sur la periode */
    private Vector<ActiviteConducteur> activities = null;
    /** liste des jours manquants (conges, maladies ...) */
    private Vector<LienJourConducteur> missing = null;
    /**
     * Expenses of the driver being built, loaded for begin..end by buildOneDriver and summed per
     * day into the expenses column of rows.
     */
    private Vector<DriverExpenses> expenses = null;
    /** 
     * indicates if last activity has been processed. One-shot boolean.
     * */
    boolean lastActivityProcessed = false;
    /**
     * One row list per built driver, in the same order as drivers. Each list holds service rows
     * and rows carrying only absences or expenses, in day order, keyed by translated column
     * labels, and is fed to JRMapCollectionDataSource or TMDynamicReport.
     */
    private Vector<ArrayList<Map<String,?>>> data = null;
    /** gere les dates */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /** gere le temps pour les changements de jour */
    GregorianCalendar calendrier = new GregorianCalendar();

    /**
     * Installs the service generator up front; process installs the same type again if the
     * generator was later set to null.
     */
    public DynamicService() {
        setGenerator(new DJServiceGenerator());
    }

    @Override
    public void setValues(ProgressBar pb, 
                          Report modele, 
                          Vector<Agence> agencies, 
                          Vector<Conducteur> drivers, 
                          Vector<Vehicule> vehicles, 
                          Map<String, Object> parameters) {
        super.setValues(pb, modele, agencies, drivers, vehicles, parameters);
        if (parameters.get("RESOLUTION") != null) {
            TimsLogger.debug("#DynamicService.setValues# RESOLUTION workaround");
            // RESOLUTION is stored as its string form, so later readers of the parameter map get a
            // String whatever type the caller passed.
            parameters.put("RESOLUTION", parameters.get("RESOLUTION").toString());
        }
        // Without a CUSTOM_REPORT parameter, the default driver-service report definition is used.
        customReport =
(parameters.get("CUSTOM_REPORT") != null) ? (CustomReport)parameters.get("CUSTOM_REPORT") :
                CustomReportFactory.getDriverServiceDefault();
        // The report's own properties are copied into userParameters before being cleared, so they
        // survive as user parameters; afterwards the report's property map holds exactly the
        // caller's parameters. A report passed in CUSTOM_REPORT is changed in place by this.
        userParameters.putAll(customReport.getProperties());
        customReport.getProperties().clear();
        customReport.getProperties().putAll(parameters);

    }

    
    @Override
    public void setCustomReport(CustomReport customReport) {
        // Replaces the report definition only; unlike setValues, it leaves userParameters and the
        // report's properties untouched.
        this.customReport =customReport;
    }
    
    /**
     * Generate a view in the table provided as a parameter.
     * It shows the data sheet of the first driver having data
     * @param table Table to fill with the generated model. Cannot be null
     */
    public void showOverview(JTable table) {
		// index ends one past the driver whose rows are shown, hence data.get(index - 1) below.
		int index = 0;
        // With no built data, drivers are built one by one from the first, stopping at the first
        // driver that yields at least one row; since data starts empty here, data.get(index) is
        // that driver's list. When every driver has been tried without a row, nothing is shown.
        if (data == null || data.size() == 0) {
			dataInitialization();
			int size = 0;
			while (size == 0) {
			  try {
				if (index < drivers.size()) {
					TypeContrat contract = TypeContrat.getContractType(TypeContrat.getList(), drivers.get(index).getCleTypeContrat());
					buildOneDriver(drivers.get(index), contract);
					size = data.get(index).size();
					index++;
				} else {
					System.err.println("#DynamicService.showOverview# no overviewable datas available");
					return;
				}
			  } catch (Exception e) {
              // A driver that cannot be built (no contract type) is dropped, as process() does, so
              // the next driver takes its index.
              TimsLogger.warn("#DynamicService.showOverview# build Error on ." + drivers.get(index).getNom());
              e.printStackTrace();
              drivers.remove(index);
              }
			}
        } else {
            while (index < data.size() - 1 && data.get(index).size() == 0) index++;
            index++;
        }

        TMDynamicReport model =new TMDynamicReport(customReport, customReport.getColumn(), data.get(index - 1));
        table.setModel(model);

        // Clearing the outer vector makes the next call rebuild; the row list handed to the model
        // is not emptied by this.
        data.clear();
    }
    
    /** construit et stocke le rapport */
    @Override
    public void process() throws Exception {
    	if (getGenerator() == null) {
        	TimsLogger.debug("#DynService.process# no generator defined, set DJServiceGenerator");
        	setGenerator(new DJServiceGenerator());
        }
        // Data is built here only when buildData has not already filled it; in that case, drivers
        // already lacks the drivers that failed, so data.get(index) still matches the driver at
        // index.
        boolean needBuild = false;
        if (data == null || data.size() == 0) {
        	TimsLogger.debug("#DynamicService.process# Build during process");
        	needBuild = true;
        }

        if (needBuild) dataInitialization();
        if (pb != null) {
            pb.getBar().setString("génération de la structure du rapport");
            // The bar advances one step per driver, including drivers that fail or have no rows.
            pb.getBar().setMaximum(drivers.size());
            pb.getBar().setMinimum(0);
            pb.getBar().setValue(0);
        }

        // The generator gets the report and is prebuilt before compile, which receives DEBUT, FIN
        // and TITLE through userParameters.
        getGenerator().setReport(customReport);
        getGenerator().prebuild();

        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("TITLE", customReport.getName());

        // A compilation failure ends process without generating anything and leaves data in place.
        try {
            getGenerator().compile(userParameters);
        } catch (Exception e) {
            TimsLogger.warn("#DynamucService.process# error on compilation");
            e.printStackTrace();
            return;
        }
        for (int index = 0; index < drivers.size(); index++) {
            Conducteur current = drivers.get(index);
            if (pb != null) {
                pb.getBar().setString(LanguageTranslator.getString("generics.generation") + " : " + current.getNom() + " " + current.getPrenom());
                pb.getBar().setValue(pb.getBar().getValue() + 1);
            }
            if (needBuild) {
            try {
                TypeContrat contract = TypeContrat.getContractType(TypeContrat.getList(), current.getCleTypeContrat());
                buildOneDriver(current, contract);
            } catch (Exception e) {
                TimsLogger.warn("No contract type for " + current.getNom());
                drivers.remove(index);
                warningList.add(current);
                index--;
                continue;
            }
            }
            // Drivers without rows get no report.
            if (data.get(index).size() == 0) {
                continue;
            }

            TimsLogger.debug("on va construire le rapport " + customReport.getName());
            // The same fixed threshold values are put into the user parameters before each
            // driver's report is loaded.
            getUserParameter().put("HN_THRESHOLD", 100);
            getUserParameter().put("HE_THRESHOLD", 1000);
            getUserParameter().put("HS_THRESHOLD", 5000);
            // Each driver's row list becomes its own Jasper data source.
            loadReport(current, new JRMapCollectionDataSource(data.get(index)));
        }
        if (pb != null) {
          pb.getBar().setString(LanguageTranslator.getString("generics.generation"));
        }
        // After printing and generating, jasperPrintList and data are both emptied, so a further
        // process call loads and builds everything again.
        print();
        generate();
        jasperPrintList.clear();
        data.clear();
    }
    
    
    /** build data between variables begin and end for all drivers */
     public void buildData() {
      // Without both bounds, nothing is built and data is left as it was.
      if (begin == null || end == null) {
        TimsLogger.warn("missing parameters begin or end");
        return;
      }
      // dataInitialization does not reset data, so the new lists are appended after any lists
      // still present from an earlier build.
      dataInitialization();

      // iterate over a copy, failing drivers are removed from the list
      for (Conducteur current : new Vector<Conducteur>(drivers)) {
            if (pb != null) {
                pb.getBar().setString(LanguageTranslator.getString("generics.generation") + " : " + current.getNom() + " " + current.getPrenom());
                pb.getBar().setValue(pb.getBar().getValue() + 1);
            }
            try {
                TypeContrat contract = TypeContrat.getContractType(TypeContrat.getList(), current.getCleTypeContrat());
                buildOneDriver(current, contract);
            } catch (Exception e) {
                TimsLogger.warn("build Error on ." + current.getNom());
                drivers.remove(current);
                warningList.add(current);
                e.printStackTrace();
            }
        }
    }
     
     /** Initialize data list. Calculate 'calendar' field.
      * Must be called before any buildOneDriver.
      */
     public void dataInitialization() {
            // Each call resets the shared vectors and recomputes the ISO analysis bounds; begin
            // and end must already be set. Example: a period from day 10 to day 20 of a month
            // gives analysisBegin on day 3 and analysisEnd on day 27, so services and rests that
            // cross the period edges can be measured whole.
            expenses = new Vector<DriverExpenses>();
            activities = new Vector<ActiviteConducteur>();
            missing = new Vector<LienJourConducteur>();
            // calendrier serves as a scratch cursor here and again in buildOneDriver.
            calendrier.setTime(begin);
            calendrier.add(Calendar.DATE, -DAY);
            analysisBegin = dateFormat.format(calendrier.getTime());
			calendrier.setTime(end);
            calendrier.add(Calendar.DATE, DAY);
            analysisEnd = dateFormat.format(calendrier.getTime());
     }
     
    /** Build data for a specified driver between variables begin and end.
     * Add data in data field and return line number for this driver
     */
    public int buildOneDriver(Conducteur driver, TypeContrat contract) throws Exception {
        // data is created on the first build only and then only grows until a caller clears it.
        if (data== null) data = new Vector<ArrayList<Map<String,?>>>();

        ArrayList<Map<String,?>> dataForOneDriver = new ArrayList<Map<String,?>>();

        activities.clear();

        // Activities cover the widened analysis window, while absences and expenses below are
        // loaded only for begin..end.
        Vector<ActiviteConducteur> calculActiviteTmp = Transport.bdd.getActivite(driver.getCleConducteur(), analysisBegin, analysisEnd, -1, 0);
        Transport.ps.startOperation();
        // Absences come from the driver's own day links, plus, when his calendar id is non-zero,
        // the global calendar days converted to the same day-link form.
        missing = LienJourConducteur.loadList(0, driver.getCleConducteur(), begin, end);
        if (driver.getCalendarId()!=0) {
        	missing.addAll(GlobalCalendarDay.toLJC(GlobalCalendarDay.loadList(driver.getCalendarId(), begin, end), driver.getCleConducteur()));
        }
        Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DynamicService.buildData()# requête LienJourConducteur : " + missing.size() + " jours récupérés",
                "#DynamicService.buildData()# requête LienJourConducteur : " + missing.size() + " jours récupérés", 1);
        Transport.ps.startOperation();
        expenses = DriverExpenses.loadList(0, driver.getCleConducteur(), begin, end);
        Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DynamicService.buildData()# requête DriverExpenses : " + expenses.size() + " frais récupérés",
                "#DynamicService.buildData()# requête DriverExpenses : " + expenses.size() + " frais récupérés", 1);

        // The empty row list is appended before calculation because calculService writes into the
        // last list of data. A driver with no activity at all keeps an empty list, so no absence
        // or expense rows are made for him.
        data.add(dataForOneDriver);
        if (calculActiviteTmp.size() != 0) {
            Transport.ps.startOperation();
            // remplissage des jours non saisis par des repos
            calendrier.setTime(dateFormat.parse(analysisBegin));
            ActiviteConducteur act = null;
            int i = 0;
            // Walks all activities but the last, which is handled separately. For each one, REPOS
            // entries fill the days from the cursor up to its date, then every activity dated on
            // the cursor day is appended and the cursor moves on one day. This relies on
            // activities sorted by date, with dates at the same midnight instant as the cursor,
            // since equality is what advances i. Example: window starting on day 3, two activities
            // on day 5 and one on day 6: days 3 and 4 get REPOS, both day 5 entries follow, and
            // the loop exits with i on the last activity.
            while (i < calculActiviteTmp.size() - 1) {

                act = calculActiviteTmp.get(i);
                while (calendrier.getTime().compareTo(act.getDate()) < 0) {
                    // Synthetic REPOS entry for a day with no recorded activity, dated on the
                    // cursor day and built with the fixed 24 * 60 minute values.
                    activities.add(new ActiviteConducteur(0, driver.getCleConducteur(), 0,
                            4, "REPOS", "", 0, 24 * 60, 24 * 60,
                            dateFormat.format(calendrier.getTime()),
                            "", "", "", "", "",
                            0, 0, 0));
                    calendrier.add(Calendar.DATE, 1);
                }

                while (act.getDate().equals(calendrier.getTime()) && i < calculActiviteTmp.size() - 1) {
                    activities.add(act);
                    i++;
                    act = calculActiviteTmp.get(i);
                }
                calendrier.add(Calendar.DATE, 1);

            }
            // derniere valeur
            act = calculActiviteTmp.get(calculActiviteTmp.size() - 1);
            while (calendrier.getTime().compareTo(act.getDate()) < 0) {
                activities.add(new ActiviteConducteur(0, driver.getCleConducteur(), 0,
                        4, "REPOS", "", 0, 24 * 60, 24 * 60,
                        dateFormat.format(calendrier.getTime()),
                        "", "", "", "", "",
                        0, 0, 0));
                calendrier.add(Calendar.DATE, 1);
            }
            activities.add(act);
            // The cursor moves past the last activity's day only when it sits exactly on it, so
            // that day gets no extra REPOS.
            if (act.getDate().equals(calendrier.getTime())) calendrier.add(Calendar.DATE, 1);

            // Trailing days from the cursor up to, but not including, analysisEnd are filled with
            // REPOS.
            while (calendrier.getTime().compareTo(ConversionTime.stringToDate(analysisEnd, "yyyy-MM-dd")) < 0) {
                activities.add(new ActiviteConducteur(0, driver.getCleConducteur(), 0,
                        4, "REPOS", "", 0, 24 * 60, 24 * 60,
                        dateFormat.format(calendrier.getTime()),
                        "", "", "", "", "",
                        0, 0, 0));
                calendrier.add(Calendar.DATE, 1);
            }

            TimsLogger.debug("" + activities.size()+ " activités");

            // Reset per driver, since the flag is shared across the whole recursion of
            // calculService.
            lastActivityProcessed = false;
            try {
                // Starts at the first entry of the widened window; services before begin are
                // measured but not stored.
                calculService(0,driver,null,contract);
            } catch (Exception e) {
                // A driver whose services fail keeps no rows, so data stays aligned with drivers
                // once the caller drops him.
                data.remove(data.size() - 1);
                avgValue = -1;
                throw e;
            }
            // The average cache is dropped after every driver, because getAvgValue computes it for
            // one driver.
            avgValue = -1;
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TTS.loadActivite# calcul service");
        }
        // Number of rows for this driver, which is 0 when he had no activity.
        return data.get(data.size() - 1).size();
    }//buildOneDriver
    
    /** calculate one service, start at offset value */
    public void calculService(int positionRepos, Conducteur driver, Date previousServiceBegin, TypeContrat contract) throws Exception {
        TimsLogger.info("\r\n#DS.calculService#" + "new service at "+positionRepos+" ==>");
        // Each call accumulates one service into its own map, and the totals below are locals, so
        // between services only previousServiceBegin and the shared lastActivityProcessed flag
        // carry over.
        HashMap<String, Object> service = new HashMap<String,Object>();
        boolean forceLast = false;
        Transport.ps.startOperation();
        try {
            // index of the last non rest activity of the service
            int numActiviteFin = activities.size() - 1;
            int amplitude = 0;
            int heureNuit = 0;
            int repos = 0;
            // paid duration of non rest activities
            int timeWithoutRest = 0;
            int missingHS =0;
            int missingPaid =0;
            // Activities are summed from positionRepos until a rest run of at least SEUIL_RJ, or
            // the end of the list, closes the service.
            for (int x = positionRepos; x < activities.size(); x++) {
                TimsLogger.debug(" :: x=" + x);
                if (x == activities.size()-1) {
                    lastActivityProcessed = true;
                }
                ActiviteConducteur activite = activities.get(x);
                TypeActivite typeAct = TypeActivite.getActivityType(activite.getCleType());

                // Durations are summed per activity type name, so a type met several times in one
                // service adds up.
                int currentValue = (service.get(typeAct.getName()) == null) ? 0 : Integer.parseInt(service.get(typeAct.getName()).toString());
                service.put(typeAct.getName(), currentValue + activite.getDuree());

                // Only non-rest activities move the service end and add night time, so rests after
                // the last work do not lengthen the service.
                if (!typeAct.isRest()) {
                  heureNuit += Fonctions.getTempsNuit(activite);
                  numActiviteFin = x;
                }

	            // repos is the length of the whole rest run starting here, not just of this entry.
	            // It keeps its last value across non-rest entries, so only the first run reaching
	            // SEUIL_RJ closes the service. Once forceLast is set, rests are no longer
	            // measured.
	            if (typeAct.isRest() && !forceLast) {
                        TimsLogger.debug(", rest x=" + x);
                        repos = restLength(x);
                        TimsLogger.debug(" (" + repos + ") ");
	            }

                // Example: rest entries of 60 and 600 minutes in a row give repos 660 at the first
                // of them, which is above 540 and closes the service there.
                if (repos >= SEUIL_RJ
                		|| x == activities.size() - 1) {
                   
                TimsLogger.info("\r\nService end at "+x+". service detail => begin "+activities.get(positionRepos).getDateJour()+" "+activities.get(positionRepos).getHeureDebut()+", "
                		+ "end "+activities.get(numActiviteFin).getDateJour()+" "+activities.get(numActiviteFin).getHeureFin() + " :: ");

                /** recherche de la premiere activite suivante qui n'est pas un repos */
                x = endRestIndex(x);
                // x now points at the next service's first non-rest activity, or at
                // activities.size() when only rests remain. When that is the last entry and no
                // long rest closed the service, the end index moves to the last entry; forceLast
                // instead steps back one entry to pass over the last activity again without
                // measuring rest.
                if (x == activities.size() -1 && repos < SEUIL_RJ && !forceLast) {
                  if (!lastActivityProcessed) {
                    forceLast = true;
                    x --;
                    continue;
                  }
                  numActiviteFin = activities.size()-1;
                }
                String begin, end;
                // Begin comes from the first entry of the service and end from its last non-rest
                // entry, each as a date plus time string.
                int heureDebut = activities.get(positionRepos).getHeureDebut();
                int heureFin = activities.get(numActiviteFin).getHeureFin();
                begin = activities.get(positionRepos).getDateJour() + " " + ConversionTime.heureIntToString(heureDebut, ":");
                end = activities.get(numActiviteFin).getDateJour() + " " + ConversionTime.heureIntToString(heureFin, ":");

                Date truncatedBegin = ConversionTime.stringToDate(activities.get(positionRepos).getDateJour(), "yyyy-MM-dd");
                Date serviceBegin = ConversionTime.stringToDate(begin, "yyyy-MM-dd HH:mm");
                Date serviceEnd = ConversionTime.stringToDate(end, "yyyy-MM-dd HH:mm");

                // An end at minute 1440 is rewritten as 00:00 of the next day for the amplitude
                // count, while serviceEnd keeps the value already parsed. Example: a service from
                // 08:00 to 24:00 gives heureFin 0 and amplitude 0 - 480 + 1440 = 960.
                if (heureFin == 24*60) {
                    end = ConversionTime.addDay(end, "yyyy-MM-dd", 1) + " 00:00";
                    heureFin = 0;
                }

                // ignore les services hors de la periode demandee
                if (serviceBegin.compareTo(ConversionTime.addDay(this.end, 1)) >= 0) {
                	// A service starting after the day following end stops the scan. With x past
                	// the list, the final branch below adds rows for the days left up to end,
                	// counting from the previous service's day.
                	x = activities.size();
                	//will be null if it was first day found
                	truncatedBegin = ConversionTime.dateTruncate(previousServiceBegin);
                	TimsLogger.debug(" :: on est à la fin (service après end) :: ");
                } else if (!serviceBegin.before(this.begin)) {

                	
	                // For every activity type with time and a non-zero paid percentage, the column
	                // is replaced by the paid value when the type shows paid time, and non-rest
	                // types add their paid value to timeWithoutRest. Example: 300 minutes at 100%
	                // and 45 minutes at 50% give 300 + 22 = 322, with integer division truncating.
	                // Types at 0% keep their raw minutes and add nothing.
	                for (TypeActivite act : TypeActivite.getList()) {
		                    int val = (service.get(act.getName()) == null) ? 0 :
            Integer.parseInt(service.get(act.getName()).toString());
		                    if (val == 0 || act.getPaidPercentage()==0)
		                    	continue;
		                    service.put(act.getName(), (act.isShowPaid()) ? (val * act.getPaidPercentage()/100) : val);
		                    if (!act.isRest())
		                    	timeWithoutRest += act.getPaidPercentage() * val / 100;
	                }
	
	
	                    // Amplitude is the span in minutes from the first start to the last
	                    // non-rest end, plus whole days in between. Example: 22:00 (1320) to 06:00
	                    // the next day (360) gives 360 - 1320 + 1440 = 480.
	                    amplitude = heureFin - heureDebut;
	                    amplitude += ConversionTime.getNbJourBetween(begin, end, "yyyy-MM-dd") * 1440;
	
	                    int distance = Transport.bdd.getKmJour(begin, driver.getCleConducteur(), 0);
	                    service.put(LanguageTranslator.getString("generics.km"), distance);
	
	                    service.put(LanguageTranslator.getString("activity.amplitude"), amplitude);
	                    service.put(LanguageTranslator.getString("generics.serviceTotal"), timeWithoutRest);
	                    service.put(LanguageTranslator.getString("generics.nightTime"), heureNuit);
	                    service.put(LanguageTranslator.getString("generics.begin"), serviceBegin);
	                    service.put(LanguageTranslator.getString("generics.end"), serviceEnd);
	                    service.put("SEMAINE", ConversionTime.getWeek(begin, "yyyy-MM-dd HH:mm"));
	
	                    // With company.type set to 2, two more columns are filled: the time of
	                    // activity type 5, read after the paid conversion, and the amplitude
	                    // beyond 720 minutes when that type has no time. Example: amplitude 800
	                    // with no type 5 time gives 80; any type 5 time gives 0.
	                    if (System.getProperty("company.type", "1").equals("2")) {
	                    	int deTime, amplitudeIndemn;
	                    	String deCode = TypeActivite.getActivityType(5).getName();
	                    	deTime = (service.get(deCode) == null) ? 0 :
                                        Integer.parseInt(service.get(deCode).toString());
	                        amplitudeIndemn = amplitude > 720 && deTime == 0 ? amplitude - 720 : 0;
	                        service.put(LanguageTranslator.getString("activity.deIndemnisation"), deTime);
	                        service.put(LanguageTranslator.getString("activity.amplitudeIndemnisation"), amplitudeIndemn);
	                    }
	
	                    // Absences and expenses of a day are attached only to the first service
	                    // that starts on it, so a second service on the same day does not count
	                    // them again. truncatedBegin is the service's day at midnight.
	                    if (previousServiceBegin == null || !previousServiceBegin.equals(truncatedBegin)) {
	                        TimsLogger.debug(" : seek expenses on this day "+truncatedBegin);
	                        String addToDescription = "";
	                        int addToTime = 0;
	                        Float addToCost = new Float(0);
	                        for (DriverExpenses de: DriverExpenses.find(expenses, driver.getCleConducteur(), truncatedBegin)) {
	                        	addToCost += de.getAmount();
	                        }
	
	                        Vector<LienJourConducteur> daysOff = LienJourConducteur.find(missing, driver.getCleConducteur(), truncatedBegin);
	                        if (daysOff.size() != 0) {
	                            for (LienJourConducteur ljc : daysOff) {
	                                JourType tmp =JourType.getDayType(ljc.getCleJourType());
	                                // The absence value comes from the contract's daily value and
	                                // is raised to the driver's average when the day type asks for
	                                // it and the link type is 2.
	                                int value = ljc.getDuree(contract.getDailyValue());
	                                if(tmp.isAvgValue() && ljc.getType()==2 && value < getAvgValue(driver))
	                                	value = getAvgValue(driver);
	                                // For a JF day under company.type 2, the indemnisation column
	                                // gets the service's paid time as it stands before any reset
	                                // below.
	                                if(tmp.getCode().equals("JF") && System.getProperty("company.type", "1").equals("2"))
	                                    service.put(LanguageTranslator.getString("activity.jfIndemnisation"), timeWithoutRest);
	                    			// For link type 2 on a day type that includes the service, the
	                    			// worked time is dropped from the totals below.
	                    			if (ljc.getType() == 2 && tmp.isServiceIncluded()){
                                                TimsLogger.debug("#DS.calculService# On remet à 0 le service...");
	                    				timeWithoutRest = 0;
	                    			}

	                                // Codes are joined with a leading ';', which substring(1)
	                                // removes when stored, and the values of all the day's
	                                // absences add up. missingPaid and missingHS grow only when
	                                // shouldPay accepts the driver and day.
	                                addToDescription += ";" + tmp.getCode();
	                                addToTime += value;
	                                if (tmp.shouldPay(driver, ljc.getDateJour())) {
                                            if (tmp.isPaid()) missingPaid += value;
                                    if (tmp.isGenerateHS()) missingHS += value;
	                                }
	                            }
	                        }
	                        if (addToDescription != "") {
	                        	service.put(LanguageTranslator.getString("generics.missing"), (addToDescription.length()!=0) ? addToDescription.substring(1) : "");
	                        	service.put(LanguageTranslator.getString("generics.missingTime"), addToTime);
	                        }
	                        if (addToCost != 0) {
	                        	service.put(LanguageTranslator.getString("generics.expenses"), addToCost);
	                        }
	                    }
	                    // Both totals add the paid working time to the absence time flagged by
	                    // isPaid or by isGenerateHS, respectively.
	                    service.put(LanguageTranslator.getString("generics.totalPaid"), timeWithoutRest + missingPaid);
	                    service.put(LanguageTranslator.getString("generics.totalHS"), timeWithoutRest + missingHS);
	                    service.put(LanguageTranslator.getString("generics.contract"), contract.getContractGroup(truncatedBegin));
	
	
	                    // Days strictly between the previous service's day and this one get their
	                    // own rows when they carry expenses or absences. Example: a previous
	                    // service on day 5 and this one on day 8 check days 6 and 7. With no
	                    // previous service, or one that is not earlier, only a message goes to
	                    // standard error.
	                    if (previousServiceBegin != null && !previousServiceBegin.after(truncatedBegin)
	                    		&& !previousServiceBegin.equals(truncatedBegin)) {
	                            previousServiceBegin = ConversionTime.addDay(previousServiceBegin, 1);
	                            while(previousServiceBegin.before(truncatedBegin)){
	                                TimsLogger.debug(" :seek expenses and missing on previous day "+previousServiceBegin);
                                        //build info for previousServiceBegin
                                        String addToDescription = "";
                                        int addToTime = 0;
                                        int missingPaid2 = 0;
                                        int missingHS2 = 0;
	                                Float addToCost = new Float(0);
	                                for (DriverExpenses de: DriverExpenses.find(expenses, driver.getCleConducteur(), previousServiceBegin)) {
	                            			addToCost += de.getAmount();
	                    			}
	
	                                Vector<LienJourConducteur> daysOff = LienJourConducteur.find(missing, driver.getCleConducteur(), previousServiceBegin);
	                    			if (daysOff.size() != 0) {
	                    				for (LienJourConducteur ljc : daysOff) {
	                                                    JourType tmp =JourType.getDayType(ljc.getCleJourType());
	                    				int value = ljc.getDuree(contract.getDailyValue());
	                    				if(tmp.isAvgValue() && ljc.getType()==2 && value < getAvgValue(driver))
	                    					value = getAvgValue(driver);
	                                addToDescription += ";" + tmp.getCode();
                                        // In these rows, missingTime keeps the value of the day's
                                        // last absence, while missingPaid2 and missingHS2 sum all
                                        // of them, and the contract group is taken from the
                                        // current service's day.
                                        addToTime = value;
                                        if (tmp.shouldPay(driver, ljc.getDateJour())) {
                                          if (tmp.isPaid()) missingPaid2 += value;
                                          if (tmp.isGenerateHS()) missingHS2 += value;
                                        }
	                    			}
	                    		}
	                                // A row is made only when the day has an absence code or a
	                                // non-zero expense total; absence columns are added only with
	                                // a code.
	                                if (addToDescription != "" || addToCost!=0) {
                                        HashMap<String, Object> specialService = new HashMap<String, Object>();
                                        specialService.put(LanguageTranslator.getString("generics.begin"), previousServiceBegin);
                                        if (addToCost != 0)
                                            specialService.put(LanguageTranslator.getString("generics.expenses"), addToCost);
                                        if (!addToDescription.equals("")) {
                        					specialService.put(LanguageTranslator.getString("generics.missing"), addToDescription.length()!=0 ? addToDescription.substring(1) : "");
                        					specialService.put(LanguageTranslator.getString("generics.missingTime"), addToTime);
                        			specialService.put(LanguageTranslator.getString("generics.totalPaid"), missingPaid2);
                        			specialService.put(LanguageTranslator.getString("generics.totalHS"), missingHS2);
		                            	specialService.put(LanguageTranslator.getString("generics.contract"),
                            contract.getContractGroup(truncatedBegin));
                                        }
                                        data.get(data.size()-1).add(specialService);
	                                }
	                                previousServiceBegin = ConversionTime.addDay(previousServiceBegin, 1);
	                            }
	                                } else System.err.println("#DynamicService.calculService# le dernier service est anormal (null ou après le service en cours");
	                        // The service row is appended after the gap rows, so the list stays in
	                        // day order.
	                        data.get(data.size() - 1).add(service);
                } else {
                   // Services starting before begin are not stored, yet their day is still passed
                   // on as previousServiceBegin to the next service.
                   TimsLogger.debug(" :: on n'est pas encore au début, on n'enregistre pas : "+serviceBegin+" < "+this.begin+" :: ");
                }

                // A long rest with activities left, or an unprocessed final entry, starts the next
                // service at x through recursion. The break then ends this call, so the call depth
                // grows with the number of services in the window.
                if ((repos >= SEUIL_RJ
                                	&& x <= activities.size() - 1)
                		|| ((!lastActivityProcessed && x == activities.size() - 1))) {
                    TimsLogger.debug("\r\n#DS.calculService#start new calculation at "+x);
                	calculService(x, driver, truncatedBegin, contract);
                	break;
                }
                else {
                	// For the final service, every day after truncatedBegin up to and including
                	// end gets a row when it has expenses or absences, by the same rules as the
                	// gap rows above.
                	TimsLogger.debug("#DS.calculService#" +
                			"dernier passage dans la fonction... on regarde les absences et les frais entre "+truncatedBegin+" et "+this.end);
                	truncatedBegin = ConversionTime.addDay(truncatedBegin, 1);
                	while(truncatedBegin.compareTo(this.end) <= 0){
                        String addToDescription = "";
                        int addToTime = 0;
                                int missingPaid2 = 0;
                                int missingHS2 = 0;
                                Float addToCost = new Float(0);
                                for (DriverExpenses de: DriverExpenses.find(expenses, driver.getCleConducteur(), truncatedBegin)) {
                            TimsLogger.debug(":expenses "+de.getExpensesId()+":");
                            addToCost +=de.getAmount();
                    			}
                    
                            Vector<LienJourConducteur> daysOff = LienJourConducteur.find(missing, driver.getCleConducteur(), truncatedBegin);
                    			if (daysOff.size() != 0) {

                    				for (LienJourConducteur ljc : daysOff) {
                                                JourType tmp =JourType.getDayType(ljc.getCleJourType());
                                TimsLogger.debug(":day "+tmp.getCode()+":");
                    				int value = ljc.getDuree(contract.getDailyValue());
                    				if(tmp.isAvgValue() && ljc.getType()==2 && value < getAvgValue(driver))
                    					value = getAvgValue(driver);
                                            addToDescription += ";" + tmp.getCode();
                                addToTime = value;
                                if (tmp.shouldPay(driver, ljc.getDateJour())) {
                              if (tmp.isPaid()) missingPaid2 += value;
                              if (tmp.isGenerateHS()) missingHS2 += value;
                                }
                    			}
                    		}
                    		if (addToDescription != "" || addToCost!=0) {
                                HashMap<String, Object> specialService = new HashMap<String, Object>();
                                specialService.put(LanguageTranslator.getString("generics.begin"),
                                truncatedBegin);
	                              if (addToCost != 0)
                					specialService.put(LanguageTranslator.getString("generics.expenses"),
                							addToCost);
                              if (!addToDescription.equals("")) {
                				specialService.put(LanguageTranslator.getString("generics.missing"),
                addToDescription.length()!=0 ? addToDescription.substring(1) : "");
                				specialService.put(LanguageTranslator.getString("generics.missingTime"), addToTime);
                    			specialService.put(LanguageTranslator.getString("generics.totalPaid"), missingPaid2);
                    			specialService.put(LanguageTranslator.getString("generics.totalHS"), missingHS2);
                				specialService.put(LanguageTranslator.getString("generics.contract"),
                contract.getContractGroup(truncatedBegin));
                              }
                                data.get(data.size()-1).add(specialService);
                    		}
                    		truncatedBegin = ConversionTime.addDay(truncatedBegin, 1);
	                }
                }
                	// Every path that closes a service leaves the loop here.
                	break;

                }
            }
        } catch (Exception e) {
            // The error fails the driver's build, which its callers report, instead of leaving
            // his remaining services out of the report.
            throw e;
        }
        Transport.ps.endOperation(PerformanceScanner.PROCESS, "#DynamicService.calculService()# end of process");
    }
    /** cache the value of average daily dailyValue */
    private int avgValue = -1;
    private int getAvgValue(Conducteur current) {
    	// The average over begin..end is computed once and cached in avgValue until buildOneDriver
    	// resets it to -1.
    	if (avgValue == -1)
        avgValue = Fonctions.getAvgValue(current, begin, end);
        return avgValue;
    }
    /** return index of the first non rest activity starting at offset */
    public int endRestIndex(int offset){
        // Returns activities.size() when only rest entries remain from offset; a lookup error
        // stops the scan and is printed.
        try {
            while (offset < activities.size() &&
                    TypeActivite.getActivityType(
                    activities.get(offset).getCleType()).isRest()) {
                offset++;
            }
        } catch (Exception e) {e.printStackTrace();}
        return offset;
    }

    /** Return rest time duration
     * @param position index in activities list
     * @return rest time for current period of rest. Return 0 if activity is not rest
     */
    public int restLength(int position){
        // Sums durations of consecutive rest entries from position. The scan stops before the last
        // index, leaving out the final entry's duration, and returns 0 when position is not a rest
        // or is the last index. A lookup error is printed and the partial sum returned.
        int toReturn = 0;
        ActiviteConducteur activite = activities.get(position);
        try {
            while (position < activities.size()-1 &&
                    TypeActivite.getActivityType(
                    activities.get(position).getCleType()).isRest()) {
                toReturn += activite.getDuree();
                activite = activities.get(++position);
            }
            if (position == activities.size() && TypeActivite.getActivityType(
                    activities.get(position).getCleType()).isRest())
                toReturn += activite.getDuree();
        } catch (Exception e) {e.printStackTrace();}

        return toReturn;
    }

}
