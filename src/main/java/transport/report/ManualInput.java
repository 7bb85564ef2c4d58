package transport.report;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;

/**
 * Permet de générer un rapport de ce qui a été fait pour un conducteur
 */
public class ManualInput extends MasterReport{

	/** une collection de map **/
	private Collection<Map<String, ?>> data = null;
	/**
	 * rapport des saisies manuelles pour les conducteur choisis
	 */
	public ManualInput() {
		super();
	}


	/**
	 * @see MasterReport#process()
	 */
	@Override
	public void process() {
		Vector<ActiviteConducteur> tmpA;
		
		// The progress bar counts one step per driver, including drivers that have no entries.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		// The collection is reused across drivers and is cleared after each report, so each report
		// sees only the current driver's rows.
		if (data == null) data = new ArrayList<Map<String, ?>>();
		// on parcours la liste des conducteur
		for (Conducteur driver : drivers ) {

		
			// on charge les données brutes de tims
			tmpA = BddTransport.getInstance().getManualInput(driver.getCleConducteur(), begin, end, false, false);
			// on construit la le fichier de data source pour l'émission du rapport
			pb.getBar().setString(driver.getNom()+" "+driver.getPrenom());
			pb.getBar().setValue(pb.getBar().getValue()+1);
			// on rajoute chaque occurence au données
			for (ActiviteConducteur one : tmpA) {
				data.add(fillMap(one));
			}
			// et on crée le rapport
			try {
				// A failure for one driver is logged and the loop moves on to the next driver.
				loadReport(driver, new JRMapCollectionDataSource(data));
			} catch (Exception e) {
				// problème
				TimsLogger.warn("Génération impossible pour "+driver.getCleConducteur());
				e.printStackTrace();
			}
			// The clear happens after loadReport whether or not it succeeded; this is only correct
			// if loadReport does not keep a reference to data and read it later.
			data.clear();
		}
		// on sauve tous les rapports
		generate();

	}

	/**
	 * remplit la map à partir de l'occurence en cours
	 * @param act l'occurence en cours
	 * @return la map correspondente à l'occurence ajoutée à la map
	 */
	public Map<String, Object> fillMap(ActiviteConducteur act) {

		// on créé la map
		Map<String, Object> tmp = new HashMap<String, Object>();
		// on rempli les paramètres
		tmp.put("JOUR", act.getDate() );
		// The keys must match the field names declared in the report template.
		tmp.put("DUREE_EN_MINUTE", act.getDuree());
		tmp.put("HEURE_DEBUT", act.getHeureDebut());
		tmp.put("HEURE_FIN", act.getHeureFin());
		tmp.put("DESIGNATION", act.getDescription());
		// on renvoie la map
		return tmp;
	}

}
