/*
 * List model of RoundType records shown by their toString text, with getters by index or by id and
 * a check for an existing code.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.RoundType;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMRound extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMRound(Vector<RoundType> liste)
	{
		super();
		this.setVector(liste);
	}

	private void setVector(Vector<RoundType> liste)
	{
		for (RoundType object : liste) 
			this.addElement(object);
	}

	public Vector<RoundType> getVector()
	{
		Vector<RoundType> result = new Vector<RoundType>();
		for(int x=0; x < this.size(); x++) result.add((RoundType)this.get(x));
		return result;
	}

	@Override
	public Object getElementAt(int index) {
		return this.get(index).toString();
	}

	public RoundType getSpecifiedObjectAt(int index)
	{
		return (RoundType)this.get(index);
	}

	public RoundType getSpecifiedObjectWithCle(int id)
	{
		for(int x=0; x < this.size(); x++)
		{
			RoundType tmp = (RoundType)this.get(x);
			if(tmp.getId()==id) return tmp;
		}
		return null;
	}
	
	/**
	 * Returns true as soon as a stored record's code equals the argument, and false after scanning
	 * all of them; equals is called on each record's code, so that code must not be null.
	 */
	public boolean isExisting(String code)
	{
		for(int x=0; x < this.size(); x++)
		{
			RoundType tmp = (RoundType)this.get(x);
			if(tmp.getCode().equals(code)) return true;
		}
		return false;
	}
}
