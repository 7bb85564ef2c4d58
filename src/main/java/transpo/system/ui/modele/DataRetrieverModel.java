/*
 * Holds a data retriever control, passes it a date range and a set of agencies, and then loads the
 * card download list for each agency in analyze. The needAnalyze flag is set by each setter and
 * cleared by analyze, recording whether the current settings have been analyzed.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CardDownload;
import fr.bradevio.data.bdd.DataRetriever;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class de gestion des téléchargements
 */

public class DataRetrieverModel
{
  /**
   * Leaves control null. The setters and analyze require a control supplied through the other
   * constructor.
   */
  public DataRetrieverModel() {
	}
  
  public DataRetrieverModel(DataRetriever control) {
    this.control = control;
  }
  
  public void setRange(Date begin, Date end) {
    control.setBegin(begin);
    control.setEnd(end);
    needAnalyze = true;
  }
  
  public void setAgencies(ArrayList<Agence> agencies) {
    control.setAgencies(agencies);
    needAnalyze = true;
  }
  
  /**
   * Loads the card download list once per selected agency
   */
  public void analyze() {
    // Runs one load per agency, with a filter on that agency's key, for example "CLE_AGENCE = 12"
    // for agency 12.
    for (Agence agency:control.getAgencies()) {
      CardDownload.loadList("CLE_AGENCE = " + agency.getCleAgence());
    }
    
    needAnalyze = false;
  }
  
  private DataRetriever control = null;
  private boolean needAnalyze   = false;
}
