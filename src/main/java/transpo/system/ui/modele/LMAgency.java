/*
 * List model of agencies that can insert a Region header before each run of agencies with the same
 * region when the system property show_region is "1". getVector and getAgenceWithCle skip these
 * headers by testing for Agence, so callers only see agencies.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Region;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Modèle pour lister les agences
 */


public class LMAgency extends DefaultListModel
{
	public LMAgency(Vector<Agence> liste) {
		setVector(liste);
	}

	private void setVector(Vector<Agence> liste) {
		Agence tmp = null;
    Region current = null;
    Region agencyRegion = null;
		for (Iterator<?> iter = liste.iterator();iter.hasNext();) {
			tmp = (Agence) iter.next();
      // The property is read on every iteration; any value other than "1", or no value, adds
      // agencies only.
      if (System.getProperty("show_region", "0").equals("1")) {
        // ADD REGIONS
        agencyRegion = new Region(tmp.getRegionId());
        // A header is added whenever the region differs from the previous agency's region under
        // Region.equals, so unsorted input repeats headers. Example: regions 1, 1, 2, 1 give
        // headers 1, 2, 1.
        if (current == null || !agencyRegion.equals(current)) {
          current = agencyRegion;
          addElement(current);
        }
      }
			addElement(tmp);
		}
	}
	
	public Vector<Agence> getVector() {
		Vector<Agence> result = new Vector<Agence>();
		for (int x=0;x<size();x++) {
      // region headers are skipped
      if (get(x) instanceof Agence) result.add((Agence) get(x));
    }
		return result;
	}
	
	/**
	 * Returns the first agency with the given key, or null when none matches; headers are ignored.
	 */
	public Agence getAgenceWithCle(int cleAgence) {
		Agence tmp = null;
		for (int x=0;x<size();x++) {
      if (get(x) instanceof Agence) {
      	tmp = (Agence) get(x);
        if (tmp.getCleAgence() == cleAgence) return tmp;
      }
    }
		return null;
	}
	
	private static final long serialVersionUID = 1L;
}
