/*
 * Builds an analysis helper bound to a transport database and, on each construction, reloads six
 * activity-type colours into static fields shared by every instance, logging a warning if the
 * lookup fails and printing the load time to standard error.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.TypeActivite;

import java.awt.Color;

import transpo.system.TimsLogger;

/*
 * Fait les Traitements d'analyse
 */
public class Analyse {

  /**
   * {@link BddTransport}
   */
  private BddTransport bddEco = null;

  /**
   * Couleurs des types d'activite
   */
  static Color CouleurR, CouleurD, CouleurT, CouleurC, CouleurAA, CouleurDE;

  void initParam() {

    long start = System.currentTimeMillis();
    try {
      // Activity types 1 to 6 each map to one colour; if any lookup throws, the later assignments
      // are skipped while earlier ones keep their new values.
      CouleurR = new Color(TypeActivite.getActivityType(4).getColor());
      CouleurD = new Color(TypeActivite.getActivityType(3).getColor());
      CouleurT = new Color(TypeActivite.getActivityType(2).getColor());
      CouleurC = new Color(TypeActivite.getActivityType(1).getColor());
      CouleurDE = new Color(TypeActivite.getActivityType(5).getColor());
      CouleurAA = new Color(TypeActivite.getActivityType(6).getColor());
    } catch (Exception ex) {
      TimsLogger.warn("#Analyse.initParam# unable to load typeActivite");
    }

    // Printed whether or not loading failed, in milliseconds.
    System.err.println("\tAnalyse.initParm() : " + (System.currentTimeMillis() - start));

  }

  public Analyse(BddTransport bdd) {

    this.bddEco = bdd;
    initParam();
  }

} // fin class
