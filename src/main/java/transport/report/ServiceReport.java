/*
 * Builds a per-driver report of daily services over the period, then generates it once at the end.
 * process() loads all services, walks the driver ids returned by Fonctions.reorder, and consumes
 * that driver's services from the head of the shared list one day at a time. The loop relies on
 * the list being grouped by driver in that same order. fillMap turns each service into a row map,
 * and getDriver resolves ids against the driver list.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.exception.DriverNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class ServiceReport
  extends MasterReport
{
  private Collection<Map<String, ?>> data = null;
  
  public void process()
  {
    Vector<Service> tmpS = Service.getService(null, this.drivers, this.begin, this.end);
    
    Vector<Integer> orderedDriverId = Fonctions.reorder(tmpS, null);
    
    Conducteur currentDriver = null;
    
    this.pb.getBar().setMaximum(orderedDriverId.size());
    this.pb.getBar().setMinimum(0);
    // The list is reused for every driver and emptied after each one.
    if (this.data == null) {
      this.data = new ArrayList();
    }
    for (Integer driverId : orderedDriverId)
    {
      this.pb.getBar().setValue(this.pb.getBar().getValue() + 1);
      // This becomes false once the head of the list belongs to another driver, so the remaining
      // days of this driver skip the scan.
      boolean serviceLeft = true;
      try
      {
        currentDriver = getDriver(this.drivers, driverId.intValue());
        this.pb.getBar().setString(currentDriver.getNom() + " " + currentDriver.getPrenom());
        

        // Walks every day from begin to end inclusive, matching services on the first ten
        // characters (yyyy-MM-dd) of their begin date.
        for (Date day = this.begin; day.compareTo(this.end) <= 0; day = ConversionTime.addDay(day, 1))
        {
          TimsLogger.debug("#ServiceReport.process# (" + driverId + ") " + ConversionTime.dateToString(day, "dd/MM/yyyy"));
          Service s = null;
          Service second = null;
          if (serviceLeft)
          {
            for (int x = 0; x < tmpS.size(); x++) {
              if (tmpS.get(x).getDriverId() != driverId.intValue())
              {
                if (x == 0) {
                  serviceLeft = false;
                }
                break;
              }
              if (day.equals(ConversionTime.stringToDate(tmpS.get(x).getBeginDate().substring(0, 10), "yyyy-MM-dd")))
              {
                s = tmpS.get(x);
                // Removing the matched service shifts the next one into index x, which is why the
                // second check looks at the same index.
                tmpS.remove(x);
                // At most two services per driver and day are taken; a third on the same day stays
                // in the list until the driver is done, and is then dropped with his other
                // leftovers.
                if ((x < tmpS.size()) && (tmpS.get(x).getDriverId() == driverId.intValue()) && (day.equals(ConversionTime.stringToDate(tmpS.get(x).getBeginDate().substring(0, 10), "yyyy-MM-dd")))) {
                  second = tmpS.get(x);
                  tmpS.remove(x);
                }
                break;
              }
            }
          }
          if (s != null)
          {
            this.data.add(fillMap(s));
            if (second != null) {
              this.data.add(fillMap(second));
            }
          }
        }
        loadReport(currentDriver, new JRMapCollectionDataSource(this.data));
        this.data.clear();
        TimsLogger.debug("#ServiceReport.process# C'est la fin du conducteur " + currentDriver.getNom());
      }
      catch (DriverNotFoundException ex)
      {
        TimsLogger.warn("Unable to find driver " + driverId);
      }
      catch (Exception ex)
      {
        TimsLogger.warn("Erreur sur conducteur " + driverId);
        ex.printStackTrace();
      }
      finally
      {
        this.data.clear();
        // Drops this driver's unmatched services from the head of the list, even after an error,
        // so the next driver's services start at index 0.
        while (!tmpS.isEmpty() && tmpS.get(0).getDriverId() == driverId.intValue()) {
          tmpS.remove(0);
        }
      }
    }
    generate();
  }
  
  /**
   * Returns null for a null service; otherwise maps the service fields to fixed column keys. Begin
   * and end dates are parsed with the pattern yyyy-MM-dd HH:mm, and the week is formatted from the
   * begin date with pattern w.
   */
  public Map<String, Object> fillMap(Service s)
  {
    if (s != null) {
      s.affiche();
    }
    if (s == null) {
      return null;
    }
    Map<String, Object> tmp = new HashMap();
    Date debut = ConversionTime.stringToDate(s.getBeginDate(), "yyyy-MM-dd HH:mm");
    tmp.put("DATE_DEBUT", debut);
    tmp.put("DATE_FIN", ConversionTime.stringToDate(s.getEndDate(), "yyyy-MM-dd HH:mm"));
    tmp.put("SEMAINE", ConversionTime.dateToString(debut, "w"));
    tmp.put("CONDUITE", s.getDriving());
    tmp.put("TRAVAIL", s.getWork());
    tmp.put("DISPO", s.getAvailability());
    tmp.put("DOUBLE_EQUIPAGE", s.getCrew());
    tmp.put("REPOS", s.getRest());
    tmp.put("AUTRE_SERVICE", s.getOther());
    tmp.put("INCONNU", s.getUnk());
    tmp.put("SERVICE", s.getService());
    tmp.put("AMPLITUDE", s.getAmplitude());
    tmp.put("DISTANCE", s.getDistance());
    tmp.put("HEURE_NUIT", s.getNight());
    
    return tmp;
  }
  
  /**
   * Linear search by driver key. A missing id throws DriverNotFoundException, which process() logs
   * before skipping that driver.
   */
  public Conducteur getDriver(Vector<Conducteur> driverList, int driverId)
    throws DriverNotFoundException
  {
    for (Conducteur tmp : driverList) {
      if (tmp.getCleConducteur() == driverId) {
        return tmp;
      }
    }
    throw new DriverNotFoundException();
  }
}
