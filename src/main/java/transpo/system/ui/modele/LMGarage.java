/*
 * List model of Garage records whose rows show each record's toString text. Typed getters return
 * the stored Garage at an index, or the first one with a matching id, or null if none matches.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Garage;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMGarage extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMGarage(Vector<Garage> liste)
	{
		super();
		this.setVector(liste);
	}

	private void setVector(Vector<Garage> liste)
	{
		for (Garage interv : liste) this.addElement(interv);
	}

	public Vector<Garage> getVector()
	{
		Vector<Garage> result = new Vector<Garage>();
		for(int x=0; x < this.size(); x++) result.add((Garage)this.get(x));
		return result;
	}

	@Override
	public Object getElementAt(int index) {
		// Converting to a String here means the view receives text, while get(index) still returns
		// the Garage.
		return this.get(index).toString();
	}

	public Garage getSpecifiedObjectAt(int index)
	{
		return (Garage)this.get(index);
	}

	public Garage getSpecifiedObjectWithCle(int id)
	{
		for(int x=0; x < this.size(); x++)
		{
			Garage tmp = (Garage)this.get(x);
			if(tmp.getId()==id) return tmp;
		}
		return null;
	}

}
