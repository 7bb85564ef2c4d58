/*
 * Swing list model holding InterventionType records, displaying each by name while the typed
 * getters hand back the records.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.InterventionType;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMInterv extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMInterv(Vector<InterventionType> liste)
	{
		super();
		this.setVector(liste);
	}

	private void setVector(Vector<InterventionType> liste)
	{
		for (InterventionType interv : liste) this.addElement(interv);
	}

	public Vector<InterventionType> getVector()
	{
		Vector<InterventionType> result = new Vector<InterventionType>();
		for(int x=0; x < this.size(); x++) result.add((InterventionType)this.get(x));
		return result;
	}

	/**
	 * Views read rows through this method, so the name is what the list shows; get(index) still
	 * returns the record itself.
	 */
	@Override
	public Object getElementAt(int index) {
		return ((InterventionType)this.get(index)).getName();
	}

	public InterventionType getInterventionAt(int index)
	{
		return (InterventionType)this.get(index);
	}

	/**
	 * Returns the first record whose id equals the argument, scanning in list order, or null when
	 * the list has no match.
	 */
	public InterventionType getInterventionWithCle(int id)
	{
		for(int x=0; x < this.size(); x++)
		{
			InterventionType tmp = (InterventionType)this.get(x);
			if(tmp.getId()==id) return tmp;
		}
		return null;
	}
}
