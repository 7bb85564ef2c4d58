/*
 * Builds one round-analysis report page per agency, comparing each completed round against its
 * planned round type, and then generates the whole report. process() first prepares and compiles
 * the generator with the period and title parameters. It then loads the agency's round assignments
 * for the period and turns each done round into a map of done-minus-planned differences. Each
 * agency's maps go to loadReport as a Jasper map data source, and a single generate() call runs at
 * the end. The optional progress bar is advanced once per agency and once more before generation.
 */
package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.RoundType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJRoundAnalysisGenerator;

public class RoundAnalysis
  extends DynamicGeneric
{
  /**
   * Rows for the agency being processed; replaced with a fresh list for each agency, so a page
   * never carries an earlier agency's rounds.
   */
  private Collection<Map<String, ?>> data = null;
  
  public void process()
  {
    this.customReport = CustomReportFactory.getRoundAnalysis();
    this.customReport.setName(this.report.getCustomizedName());
    
    setGenerator(new DJRoundAnalysisGenerator());
    getGenerator().setReport(this.customReport);
    
    // The generator must be prebuilt and compiled before any agency is loaded; if compilation
    // throws, the method returns without loading data or calling generate().
    getGenerator().prebuild();

    this.userParameters.put("DEBUT", this.begin);
    this.userParameters.put("FIN", this.end);
    this.userParameters.put("TITLE", this.customReport.getName());
    try
    {
      getGenerator().compile(this.userParameters);
    }
    catch (Exception ex)
    {
      TimsLogger.warn("#" + getClass().getName() + ".process# error on compilation");
      ex.printStackTrace();
      return;
    }
    if (this.pb != null) {
      // One step per agency plus a final step for generation; for example, 3 agencies give a
      // maximum of 4.
      this.pb.getBar().setMaximum(this.agencies.size() + 1);
    }
    if (this.pb != null) {
      this.pb.getBar().setMinimum(0);
    }
    for (Agence agency : this.agencies)
    {
      if (this.pb != null) {
        this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
      }
      if (this.pb != null) {
        this.pb.getBar().setString(agency.getDescription() + " : " + LanguageTranslator.getString("round.loading"));
      }
      this.data = new ArrayList();
      Vector<RoundAffectation> list = RoundAffectation.loadList(agency.getCleAgence(), 0, 0, this.begin, this.end, null);
      if (this.pb != null) {
        this.pb.getBar().setString(agency.getDescription() + " : " + LanguageTranslator.getString("round.processing"));
      }
      for (RoundAffectation round : list)
      {
        RoundType rt = RoundType.getRoundType(null, round.getRoundId());
        // Only completed rounds produce a row; rounds that are not done are skipped.
        if (round.isDone())
        {
          Map<String, Object> roundData = new HashMap();
          
          // If the driver lookup throws, driver stays null and the driver column is written as an
          // empty string instead of aborting the row.
          Conducteur driver = null;
          try
          {
            driver = Conducteur.getDriver(this.drivers, round.getDriverId());
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
          roundData.put(LanguageTranslator.getString("generics.date"), round.getRoundDate());
          roundData.put(LanguageTranslator.getString("generics.driver"), driver == null ? "" : new StringBuilder(String.valueOf(driver.getNom())).append(" ").append(driver.getPrenom()).toString());
          roundData.put(LanguageTranslator.getString("generics.round"), rt.getCode());
          
          // Each measure is stored as done minus planned under its translated label, along with
          // _THRESHOLD1 = 0, _THRESHOLD2 = 5, _DONE and _PREV entries. For example, a begin time
          // of 125 against a planned 120 stores 5.
          roundData.put(LanguageTranslator.getString("round.beginTimeDiff"), Integer.valueOf(round.getBeginTime() - rt.getBeginTime()));
          roundData.put(LanguageTranslator.getString("round.beginTimeDiff") + "_THRESHOLD1", Integer.valueOf(0));
          roundData.put(LanguageTranslator.getString("round.beginTimeDiff") + "_THRESHOLD2", Integer.valueOf(5));
          roundData.put(LanguageTranslator.getString("round.beginTimeDiff") + "_DONE", Integer.valueOf(round.getBeginTime()));
          roundData.put(LanguageTranslator.getString("round.beginTimeDiff") + "_PREV", Integer.valueOf(rt.getBeginTime()));
          
          roundData.put(LanguageTranslator.getString("round.loadDurationDiff"), Integer.valueOf(round.getLoadTime() - rt.getLoadTime()));
          roundData.put(LanguageTranslator.getString("round.loadDurationDiff") + "_THRESHOLD1", Integer.valueOf(0));
          roundData.put(LanguageTranslator.getString("round.loadDurationDiff") + "_THRESHOLD2", Integer.valueOf(5));
          roundData.put(LanguageTranslator.getString("round.loadDurationDiff") + "_DONE", Integer.valueOf(round.getLoadTime()));
          roundData.put(LanguageTranslator.getString("round.loadDurationDiff") + "_PREV", Integer.valueOf(rt.getLoadTime()));
          
          roundData.put(LanguageTranslator.getString("round.unloadDurationDiff"), Integer.valueOf(round.getUnloadTime() - rt.getUnloadTime()));
          roundData.put(LanguageTranslator.getString("round.unloadDurationDiff") + "_THRESHOLD1", Integer.valueOf(0));
          roundData.put(LanguageTranslator.getString("round.unloadDurationDiff") + "_THRESHOLD2", Integer.valueOf(5));
          roundData.put(LanguageTranslator.getString("round.unloadDurationDiff") + "_DONE", Integer.valueOf(round.getUnloadTime()));
          roundData.put(LanguageTranslator.getString("round.unloadDurationDiff") + "_PREV", Integer.valueOf(rt.getUnloadTime()));
          
          // The total time difference is stored alone, without threshold, done or planned entries.
          roundData.put(LanguageTranslator.getString("round.totalTimeDiff"), Integer.valueOf(round.getTotalTime() - rt.getTotalTime()));
          

          // Average delivery time is delivery time divided by clients delivered, using integer
          // division: 125 over 4 gives 31. With no clients it is -1, so the difference becomes -1
          // minus the planned average.
          int avgDone = round.getClientDelivered() == 0 ? -1 : round.getDeliveryTime() / round.getClientDelivered();
          
          roundData.put(LanguageTranslator.getString("round.avgDeliveryTimeDiff"), Integer.valueOf(avgDone - rt.getAvgDeliveryTime()));
          roundData.put(LanguageTranslator.getString("round.avgDeliveryTimeDiff") + "_THRESHOLD1", Integer.valueOf(0));
          roundData.put(LanguageTranslator.getString("round.avgDeliveryTimeDiff") + "_THRESHOLD2", Integer.valueOf(5));
          roundData.put(LanguageTranslator.getString("round.avgDeliveryTimeDiff") + "_DONE", Integer.valueOf(avgDone));
          roundData.put(LanguageTranslator.getString("round.avgDeliveryTimeDiff") + "_PREV", Integer.valueOf(rt.getAvgDeliveryTime()));
          
          this.data.add(roundData);
        }
      }
      try
      {
        if (this.pb != null) {
          this.pb.getBar().setString(agency.getDescription() + " : " + LanguageTranslator.getString("report.generation"));
        }
        // A failure while loading one agency's page is only printed, and the loop continues with
        // the next agency.
        loadReport(agency, new JRMapCollectionDataSource(this.data));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if (this.pb != null) {
      this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
    }
    if (this.pb != null) {
      this.pb.getBar().setString(LanguageTranslator.getString("report.generation"));
    }
    generate();
  }
}
