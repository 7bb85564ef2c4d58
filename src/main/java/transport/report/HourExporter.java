/*
 * Builds an hours export per agency: for each driver of an agency whose pay period type is 1, it
 * walks the days from begin to end, adds up service time and absence or calendar-day hours, then
 * splits the contract base and the hours above it into brackets set by the contract thresholds.
 * Results go two ways: a map row per driver, loaded into the report once per agency, and
 * tab-separated lines written to heures-ccmx.xls in the destination folder. Service and day rows
 * are loaded per agency and taken from the front of their lists as each driver is handled, so
 * those lists must follow the driver order. The constructor fixes the destination and the report
 * columns, and process reads the inherited begin, end, drivers, agencies and pb fields.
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
 * Extends DynamicGeneric, whose inherited state (begin, end, drivers, agencies, pb,
 * userParameters, warningList) drives process; this class adds the export file and a fixed column
 * layout.
 */
public class HourExporter extends DynamicGeneric
{
 /**
  * Name of the file created in destinationPath; process opens it without append, so each run
  * replaces the previous file.
  */
 public static final String CCMX_FILE = "heures-ccmx.xls";

 /**
  * Opened by process and passed to writeFile for every reported driver; closed only after all
  * agencies are generated.
  */
 private PrintWriter file = null;
 /**
  * Values are divided by 60 before this formats them with two decimals, no forced leading zero and
  * the default locale separator: 90 gives 1.50, 30 gives .50.
  */
 private DecimalFormat df = new DecimalFormat("##.00");

 private String destinationPath = null;


 /**
  * Rows for the agency being processed; rebuilt at the start of each agency and handed to the
  * report after that agency's drivers.
  */
 private Collection<Map<String, ?>> data = null;
 /**
  * Loaded at the start of process and read by writeFile to turn an agency's region id into a name.
  */
 private Vector<Region> regions = null;

 /**
  * Takes the folder from the export_default_path property; when that is unset, empty or not an
  * existing path, it asks through MasterReport.GetFile instead.
  */
 public HourExporter ()
 {
  destinationPath = System.getProperty("export_default_path");
  if ((destinationPath == null) || (destinationPath.equals("")) || (!new File(destinationPath).exists()))

  {
   MasterReport.GetFile tmp = new MasterReport.GetFile(CCMX_FILE);
   // GetFile runs inline when already on the Swing event thread; otherwise invokeAndWait blocks
   // until it finishes, so getCheminSave below is read only afterwards.
   if (SwingUtilities.isEventDispatchThread())
    tmp.run();
   else
   {
    try {
     SwingUtilities.invokeAndWait(tmp);
    }
    catch (Exception ex)
    {
     // If invokeAndWait fails, the trace is printed and the path is still read from tmp.
     ex.printStackTrace();
    }
   }
   destinationPath = tmp.getCheminSave();
  }

  CustomReport cr = getCR();
  this.setCustomReport(cr);
  this.setGenerator(new DJGenerator());

  this.getGenerator().setReport(cr);
 }


 /**
  * Uses the given folder as is, without the existence check or the file prompt of the other
  * constructor.
  */
 public HourExporter (String destinationPath)
 {
  this.destinationPath = destinationPath;

  CustomReport cr = getCR();
  this.setCustomReport(cr);
  this.setGenerator(new DJGenerator());

  this.getGenerator().setReport(cr);
 }

 @Override
 public void process()
     throws Exception
 {
  regions = Region.loadList(0);
  userParameters.put("TITLE", getCustomReport().getName());
      getGenerator().prebuild();

  try
  {
   // Opened with append false, so an existing file is truncated; if opening fails, the export
   // stops here with nothing written.
   file = new PrintWriter(new BufferedWriter(new FileWriter(destinationPath + File.separator + CCMX_FILE, false)));
  }
  catch (Exception ex)
  {
   ex.printStackTrace();
   return;
  }
  // The bar is sized for all drivers across agencies, but it only advances for drivers that match
  // the agency and have pay period type 1.
  pb.getBar().setMaximum(drivers.size());
  pb.getBar().setMinimum(0);
  for (Agence currentAgency : agencies)
  {
   data = new ArrayList<Map<String, ?>>();

   // Both lists are read as queues: rows are taken from the front while they belong to the current
   // driver and day, so they are expected grouped by driver in the order of drivers and in
   // ascending date within each driver.
   Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
   Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
   TimsLogger.info("#TimeToCcmxCayon.process()# " + tmpS.size() + " services, " + tmpL.size() + " jours");
   TypeContrat currentContract = null;
   // Set per driver only when contract_day_length_reference is 1; since it lives across the
   // agency's drivers, a driver whose contract lookup fails keeps the previous driver's value, and
   // with the property off it stays 0.
   int defaultDayLength = 0;

   for (int x = 0; x < drivers.size(); x++)
   {
    // Only drivers of this agency with pay period type 1 are computed; any other driver just has
    // its leading rows dropped in the else branch below.
    if ((drivers.get(x).getCleAgence() == currentAgency.getCleAgence()) && (drivers.get(x).getPayPeriodType() == 1))
    {
     int workedTime = 0, workedDay = 0, altPaidHour = 0, altGenerateHSHour = 0, altGenerateRCHour = 0, altDayCount = 0, night = 0;
     int jfHour = 0, driving = 0, availability = 0, work = 0, range = 0, guarantedRange = 0;
     ConversionTime.getWeek(begin);
     // Resets the cached average so getAvgValue computes it at most once for this driver, and only
     // if an average-valued day needs it.
     avgValue = -1;
     Conducteur currentDriver = drivers.get(x);
     boolean requirements = true;
     currentContract = null;
     try
     {
      currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
      if (System.getProperty("contract_day_length_reference", "0").equals("1"))
       defaultDayLength = currentContract.getDailyValue();
     }
     catch (TypeContratNotFoundException ex)
     {
      requirements = false;
      System.err.println("#TimeToCcmxCayon.process# unable to retrieve contract type " + currentDriver.getCleTypeContrat());
      if (Transport.debug >= 1)
       ex.printStackTrace();
     }
     if ((currentDriver.getMatricule() == null) || (currentDriver.getMatricule().equals("")))
      requirements = false;

     // Drivers with a missing matricule are still computed and logged, and those with a missing
     // contract only have their rows consumed. Both are left out of the report data and the export file.
     if (requirements == false)
      warningList.add(currentDriver);

     pb.getBar().setString(currentAgency + " : " + currentDriver.getNom() + " " + currentDriver.getPrenom());
     pb.getBar().setValue(pb.getBar().getValue() + 1);
     Vector<GlobalCalendarDay> tmpC = null;
     // With calendar id 0, tmpC stays null and the calendar step is skipped on every day.
     if (currentDriver.getCalendarId() != 0)
      tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);

     // Each flag turns false once the head row belongs to another driver, so later days stop
     // checking that list for this driver.
     boolean serviceLeft = true, ljcLeft = true;
     for (Date day = begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1))
     {
      // Further services on the same day are also added here, and each adds only service
      // time, night time and a day. Their driving, availability and amplitude are not counted.
      if (serviceLeft && tmpS.size() != 0)
      {
       if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur())
               serviceLeft = false;
              else
              {
        // Only the yyyy-MM-dd part of the begin date is compared, so a service counts on the day
        // it starts.
        if (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd")))
        {
         workedTime += tmpS.get(0).getService();
          driving += tmpS.get(0).getDriving();
          availability += tmpS.get(0).getAvailability();
          range += tmpS.get(0).getAmplitude();
         night += tmpS.get(0).getNight();
         workedDay++;
         tmpS.remove(0);
         while ((tmpS.size() != 0) && (day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))) && (tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()))
         {
          System.out.print("#TimeToCcmxCayon.process# 2 services sur le même jour ");
          tmpS.get(0).affiche();
          workedTime += tmpS.get(0).getService();
          night += tmpS.get(0).getNight();
          workedDay++;
          tmpS.remove(0);
         }
        }
       }
      }
      if (ljcLeft && tmpL.size() != 0)
      {
       if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur())
        ljcLeft = false;
       else
       {
        // All of this driver's day rows dated on the current day are consumed; a day type that
        // cannot be found is logged and its row is still removed.
        while ((tmpL.size() != 0) && (day.equals(tmpL.get(0).getDateJour())) && (tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()))
        {
         try
         {
          JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
          int length = tmpL.get(0).getDuree(defaultDayLength);
          // Type 2 rows of an average-valued day type are raised to the driver's average: a row of
          // 420 with an average of 450 counts 450.
          if (jt.isAvgValue() && (tmpL.get(0).getType() == 2) && (length < getAvgValue(currentDriver)))
           length = getAvgValue(currentDriver);
          if (ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false) == 7
              && jt.getCode().equals("CP"))
           TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
          else
          {
           // Here JF hours are added before the shouldPay check, while the calendar step below
           // adds them only when shouldPay holds.
           if (jt.getCode().equals("JF")) jfHour += length;
           if (jt.shouldPay(currentDriver, tmpL.get(0).getDateJour()))
           {
            // One row can feed several totals at once when its day type is paid and also generates
            // HS or RC.
            if (jt.isPaid()) altPaidHour += length;
            if (jt.isGenerateHS()) altGenerateHSHour += length;
            if (jt.isGenerateRC()) altGenerateRCHour += length;
           }
           if (tmpL.get(0).getType() == 2) altDayCount++;
          }
         }
         catch (DayTypeNotFoundException ex)
         {
          TimsLogger.debug("type d'absence non trouvé, on ignore " + tmpL.get(0).getCleJourType());
         }
         tmpL.remove(0);
        }
       }
      }
      // Calendar days become synthetic type 2 day rows and go through the same day-type rules; the
      // matched entry is removed and the loop breaks, so at most one calendar entry counts per
      // day.
      if (tmpC != null)
       for (int y = 0; y < tmpC.size(); y++)
        if (day.equals(tmpC.get(y).getDate()))
        {
         LienJourConducteur toAdd = new LienJourConducteur();
         toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(), 0, day, 0, 0, 2);
         try
         {
          JourType jt = JourType.getDayType(toAdd.getCleJourType());
          int length = toAdd.getDuree(defaultDayLength);
          if (jt.isAvgValue() && (toAdd.getType() == 2) && (length < getAvgValue(currentDriver)))
           length = getAvgValue(currentDriver);
          if (ConversionTime.getDayOfWeek(toAdd.getDateJour(), false) == 7
              && jt.getCode().equals("CP"))
           TimsLogger.debug("#TimeToCcmxCayon.process# CP le samedi, on ignore");
          else
          {
           if (jt.shouldPay(currentDriver, toAdd.getDateJour()))
           {
            if (jt.getCode().equals("JF")) jfHour += length;
            if (jt.isPaid()) altPaidHour += length;
            if (jt.isGenerateHS()) altGenerateHSHour += length;
            if (jt.isGenerateRC()) altGenerateRCHour += length;
           }
           if (toAdd.getType() == 2) altDayCount++;
          }
         }
         catch (DayTypeNotFoundException ex)
         {
          TimsLogger.warn("type d'absence non trouvé, on ignore " + toAdd.getCleJourType());
         }
         tmpC.remove(y);
         break;
        }

          // currentContract is null here when the contract lookup failed, so a missing contract
          // type ends in just a warning entry.
          if ((currentContract != null) && (currentContract.getCalculationType() == TypeContrat.WEEKLY))
           ConversionTime.getWeek(ConversionTime.addDay(day, 1));
         }
         // With no contract there is no base to split, so this driver's totals are dropped here
         // after the warning entry was added.
         if (currentContract == null)
          continue;
         // s1100 is service time plus absences generating RC, and hsHour is service time plus
         // absences generating HS.
         int s1100 = workedTime + altGenerateRCHour;
         int s1101 = jfHour;
         int hsHour = workedTime + altGenerateHSHour;
         int baseCT = currentContract.getContractHour();
         int hnc1330 = 0, hm125c1332 = 0, hs125c1334 = 0, hs150c1336 = 0, abs4538 = 0;
         // The fixed part cuts the contract base at the HN, HE and HS25 thresholds. Example: HN
         // 9100, HE 10400, HS25 11000 and base 10800 give 9100 in 1330, 1300 in 1332, 400 in 1334
         // and 0 in 1336, which add back to 10800.
         if (baseCT > currentContract.getSeuilHS25(-1))
         {
          hnc1330 = currentContract.getSeuilHN(-1);
          hm125c1332 = currentContract.getSeuilHE(-1) - currentContract.getSeuilHN(-1);
          hs125c1334 = currentContract.getSeuilHS25(-1) - currentContract.getSeuilHE(-1);
          hs150c1336 = baseCT - currentContract.getSeuilHS25(-1);
         }
         else if (baseCT > currentContract.getSeuilHE(-1))
         {
          hnc1330 = currentContract.getSeuilHN(-1);
          hm125c1332 = currentContract.getSeuilHE(-1) - currentContract.getSeuilHN(-1);
          hs125c1334 = baseCT - currentContract.getSeuilHE(-1);
         }
         else if (baseCT > currentContract.getSeuilHN(-1))
         {
          hnc1330 = currentContract.getSeuilHN(-1);
          hm125c1332 = baseCT - currentContract.getSeuilHN(-1);
         }
         else hnc1330 = baseCT;

         // abs is paid absence time that does not generate HS; theoric is the base left once abs
         // is taken out, and delta is how far hsHour goes beyond it.
         int abs = altPaidHour - altGenerateHSHour;
         int theoric = baseCT - abs;
         int delta = hsHour - theoric;
         // Example: paid 840 and HS 420 give abs 420; base 9100 gives theoric 8680; service 8400
         // gives hsHour 8820 and delta 140, so 4538 gets 420 - 140 = 280. With delta 0 or less, or
         // abs 0, it stays 0.
         abs4538 = ((delta > 0) && (abs != 0)) ? (abs - delta) : 0;

         // hours above the contract base are spread over the HN, HM125, HS125 and HS150 brackets
         int hnc1830 = 0, hm125c1845 = 0, hs125c1855 = 0, hs150c1865 = 0;
         // Each bracket is filled up to its threshold in turn, starting from the base. Example
         // with the thresholds above: hsHour 11500 and base 10800 leave 700; HN and HE are already
         // passed, HS25 takes 200 to reach 11000, and the remaining 500 go to 1865.
         int toDispatch = hsHour - baseCT, adjustedTheoric = baseCT;
         if (toDispatch > 0)
         {
          TimsLogger.debug(toDispatch + " à redispatcher sur un contrat théorique de " + adjustedTheoric);
          if ((adjustedTheoric < currentContract.getSeuilHN(-1)) && (toDispatch != 0))
          {
           hnc1830 = currentContract.getSeuilHN(-1) - adjustedTheoric;
           // Capping at toDispatch keeps a bracket from taking more than is left; the same cap is
           // applied to each bracket below.
           if (hnc1830 > toDispatch) hnc1830 = toDispatch;
           toDispatch -= hnc1830;
           adjustedTheoric += hnc1830;
           TimsLogger.debug(hnc1830 + " en heures normale. reste " + toDispatch + " à disptcher. théorique reajuster " + adjustedTheoric);
          }
          if ((adjustedTheoric < currentContract.getSeuilHE(-1)) && (toDispatch != 0))
          {
           hm125c1845 = currentContract.getSeuilHE(-1) - adjustedTheoric;
           if (hm125c1845 > toDispatch) hm125c1845 = toDispatch;
           toDispatch -= hm125c1845;
           adjustedTheoric += hm125c1845;
           TimsLogger.debug(hm125c1845 + " en hm125. reste " + toDispatch + " à disptcher. théorique reajuster " + adjustedTheoric);
          }
          if ((adjustedTheoric < currentContract.getSeuilHS25(-1)) && (toDispatch != 0))
          {
           hs125c1855 = currentContract.getSeuilHS25(-1)  - adjustedTheoric;
           if (hs125c1855 > toDispatch) hs125c1855 = toDispatch;
           toDispatch -= hs125c1855;
           adjustedTheoric += hs125c1855;
           TimsLogger.debug(hs125c1855 + " en hs125. reste " + toDispatch + " à disptcher. théorique reajuster " + adjustedTheoric);
          }
          if (toDispatch > 0)
          {
           hs150c1865 = toDispatch;
           TimsLogger.debug(hs150c1865 + " en hs150. reste " + (toDispatch = 0) + " à disptcher.");
          }
         }


         TimsLogger.debug("\r\n#TimeToCcmxCayon.process# " + currentDriver.getNom() + " " + currentDriver.getPrenom() + " :"
                      + (requirements ? "" : "Matricule ou type de contrat manquants")
         + " base rémun. contrat = " + currentContract.getContractHour() / 60f + ", tps service = " + workedTime / 60f + " ("
         + workedDay + " jrs)" + ", s1100 = " + s1100 / 60f + " (" + altGenerateRCHour / 60f + " abs générant RC)" + ", s1101 = " + s1101 / 60f
         + ", base tps payé = " + s1100 / 60f + " (" + altPaidHour / 60f + " abs payée et" + altGenerateHSHour / 60f + " abs HS)" + ", delta = "
         + delta + ", theoric = " + theoric
         + "\r\nseuil HN/HM125 = " + currentContract.getSeuilHN(-1) / 60f + ", seuil HM125/HS125 = "
         + currentContract.getSeuilHE(-1) / 60f + ", seuil HS125/HS150 = " + currentContract.getSeuilHS25(-1) / 60f
                      + "\r\nPartie fixe : heure normale (1330) = " + hnc1330 / 60f + ", hm125 (1332) = " + hm125c1332 / 60f + ", hs125 (1334) = " + hs125c1334 / 60f + ", hs150 (1336) = " + hs150c1336 / 60f
                      + "\r\nPartie variable : heure normale (1830) = " + hnc1830 / 60f + ", hm125 (1845) = " + hm125c1845 / 60f + ", hs125 (1855) = " + hs125c1855 / 60f + ", hs150 (1865) = " + hs150c1865 / 60f
                      + ", heure de nuit (1960) = " + night / 60f);
         // The keys match the column titles built in getColumn, the driver one through the same
         // translation key.
         if (requirements)
         {
          Map<String, Object> tmp = new HashMap<String, Object>();
                     tmp.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom() + " " + currentDriver.getPrenom());
          tmp.put("1100", s1100);
         tmp.put("1101", s1101);
         tmp.put("abs", abs);
         tmp.put("abs HS", altGenerateHSHour);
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
         tmp.put("4538", abs4538);

         data.add(tmp);

         // The file gets 1100, 1101, 4538, the variable brackets and night time, but not the fixed
         // 1330 to 1336 split.
         writeFile(file, currentAgency, currentDriver, s1100, s1101, hnc1830, hm125c1845, hs125c1855, hs150c1865, abs4538, night);

        }
       }
       else
       {
        // Drivers that are not computed still have their leading rows removed, so the next driver
        // finds its own rows at the head of each list.
        while (tmpS.size() != 0 && tmpS.get(0).getDriverId() == drivers.get(x).getCleConducteur())
        {
         tmpS.remove(0);
        }
     while ((tmpL.size() != 0) && (tmpL.get(0).getCleConducteur() == drivers.get(x).getCleConducteur()))
          tmpL.remove(0);
       }
      }
          // After each agency, the rows are printed, loaded into the report as one data source,
          // then cleared.
          afficheData();
    loadReport(currentAgency, new JRMapCollectionDataSource(data));
          data.clear();
     }

    // The report is generated once, after every agency has been loaded, and the export file is
    // closed only then.
    generate();
    file.close();
    pb.dispose();
 }

 /**
  * Writes one tab-separated line per non-zero value, each ending in CRLF; a zero value produces no
  * line.
  */
 public void writeFile(PrintWriter file, Agence agency,
                       Conducteur driver , int s1100, int s1101, int hnc1830, int hm125c1845, int hs125c1855, int hs150c1865, int abs4538, int night1960)
 {
  String matricule = driver.getMatricule(), societeCode = Transport.bdd.getCompany().getCode();
  String description = agency.getDescription();
  Region tmp = Region.find(regions, agency.getRegionId());
  // An agency whose region is not in the loaded list is written with the region name AUCUNE.
  String region = (tmp == null) ? "AUCUNE" : tmp.getName();
  // The 1100 line holds only matricule, code and value, while every other line starts with region,
  // agency description and company code.
  if (s1100 != 0)
   file.write(matricule + "\t" + "1100" + "\t" + df.format(s1100 / 60f) + "\r\n");
  if (s1101 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "1101" + "\t" + df.format(s1101 / 60f) + "\r\n");
  if (abs4538 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "4538" + "\t" + df.format(abs4538 / 60f) + "\r\n");
  if (hnc1830 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "1830" + "\t" + df.format(hnc1830 / 60f) + "\r\n");
  if (hm125c1845 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "1845" + "\t" + df.format(hm125c1845 / 60f) + "\r\n");
  if (hs125c1855 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "1855" + "\t" + df.format(hs125c1855 / 60f) + "\r\n");
  if (hs150c1865 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "1865" + "\t" + df.format(hs150c1865 / 60f) + "\r\n");
  if (night1960 != 0)
   file.write(region + "\t" + description + "\t"+ societeCode + "\t" +matricule + "\t" + "1960" + "\t" + df.format(night1960 / 60f) + "\r\n");
 }

 /**
  * Debug dump of each row to standard output as key : value pairs, in HashMap iteration order.
  */
 public void afficheData()
 {
  for (Map<String, ?> tmp : data)
  {
   System.out.print("\n=> ");
   for (Object value : tmp.keySet())
   {
    System.out.print( value.toString() );
    System.out.print( " : " + tmp.get(value).toString() + "  ");
   }
  }
 }

 /**
  * Cache for getAvgValue, where -1 means not computed yet; process resets it for each driver.
  */
 private int avgValue = -1;

 /**
  * Calls Fonctions.getAvgValue over begin to end only on first use, so the result stays tied to
  * the first driver passed until process resets the cache.
  */
 private int getAvgValue(Conducteur current)
 {
  if (avgValue == -1)
   avgValue = Fonctions.getAvgValue(current, begin, end);
  return avgValue;
 }

 /**
  * The generic report named Export heures M, with the fixed column list below.
  */
 private CustomReport getCR()
 {
  CustomReport toReturn = CustomReportFactory.getGeneric("Export heures M");
  toReturn.setColumn(getColumn());
  return toReturn;
 }

 /**
  * Each position is the list size plus one at the time of adding, so the 15 columns are numbered 1
  * to 15 in this order; the value columns are typed Integer and marked time.
  */
 private Vector<CustomReportColumn> getColumn()
 {
  Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
  toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), String.class.getName(), "", 12, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1100", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1101", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "abs", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "remun. contrat", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1330", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1332", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1334", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1336", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "4538", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1830", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1845", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1855", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1865", Integer.class.getName(), "time", 8, toReturn.size() + 1));
  toReturn.add(new CustomReportColumn(0, 0, "1960", Integer.class.getName(), "time", 8, toReturn.size() + 1));



  return toReturn;
 }
}
