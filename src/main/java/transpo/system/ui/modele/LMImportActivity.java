/*
 * Typed list model of ImportActivity objects. Views receive the object itself, so the default
 * renderer shows its toString text; the vector constructor copies the entries in order.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.ImportActivity;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMImportActivity extends DefaultListModel<ImportActivity> {

	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMImportActivity() {
		super();
	}

	public LMImportActivity(Vector<ImportActivity> list) {
		super();
		for (ImportActivity act : list) {
			this.addElement(act);
		}
	}
	
	@Override
	public ImportActivity getElementAt(int index) {
		return this.get(index);
	}
}
