/*
 * Builds a per-driver night-activity report. process walks the inherited drivers list and fetches
 * each driver's night activities between begin and end. fillMap turns each activity into a row
 * map, the driver's rows are loaded as one section with loadReport, and generate runs once after
 * the loop. The data list is shared across iterations and emptied after each driver.
 */
package transport.report;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;

public class Night extends MasterReport
{
    private	Collection<Map<String, ?>>	data = null;

    public void process()
    {
        pb.getBar().setMaximum(drivers.size());
        pb.getBar().setMinimum(0);

        // Created lazily and reused. When loadReport fails, the error is logged, the list is still
        // cleared and the loop moves on to the next driver.
        if(data == null)
            data = new ArrayList<Map<String, ?>>();
        Vector<ActiviteConducteur>	tmpA;

        for(Conducteur driver : drivers)
        {
            tmpA = BddTransport.getInstance().getNightActivity(driver.getCleConducteur(), begin, end, false, false);
            pb.getBar().setString(driver.getNom() + " " + driver.getPrenom());
            pb.getBar().setValue(pb.getBar().getValue() + 1);

            for(ActiviteConducteur one : tmpA)
                data.add(fillMap(driver.isNightWorker(), one));
            try
            {
                loadReport(driver, new JRMapCollectionDataSource(data));
            }
            catch(Exception e)
            {
                TimsLogger.warn("Génération impossible pour " + driver.getCleConducteur());
                e.printStackTrace();
            }
            data.clear();
        }

        generate();
    }

    public	Map<String,	Object>	fillMap(boolean driverNight, ActiviteConducteur act)
    {
        TimsLogger.debug("#Night.fillMap# add " + act.getDate() + " - " + act.getHeureDebut() + " " + act.getHeureFin());
        Map<String, Object> tmp = new HashMap<String, Object>();

        // The activity date is copied into a java.sql.Date through its millisecond value.
        tmp.put("ANNEE_ACTIVITE", new Date(act.getDate().getTime()));
        tmp.put("DUREE_EN_MINUTE", act.getDuree());
        tmp.put("HEURE_DEBUT", act.getHeureDebut());
        tmp.put("HEURE_FIN", act.getHeureFin());
        tmp.put("CLE_TYPE_ACTIV", act.getCleType());
        tmp.put("DESIGNATION", act.getDescription());
        // Taken from the driver's flag, not from the activity, so every row of one driver carries
        // the same value.
        tmp.put("TRAVAIL_NUIT", driverNight ? 1 : 0);

        return tmp;
    }
}
