/*
 * Swing list model for EmployeeObligationType records that shows each record's name but stores the
 * record itself, so getVector, getEmployeeObligationAt and the id lookup return the objects behind
 * the rows.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.EmployeeObligationType;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMEmployeeObligationType extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMEmployeeObligationType(Vector<EmployeeObligationType> liste)
	{
		super();
		this.setVector(liste);
	}

	private void setVector(Vector<EmployeeObligationType> liste)
	{
		// Appends in vector order without clearing; only the constructor calls it, on an empty
		// model.
		for (EmployeeObligationType interv : liste) this.addElement(interv);
	}

	public Vector<EmployeeObligationType> getVector()
	{
		Vector<EmployeeObligationType> result = new Vector<EmployeeObligationType>();
		for(int x=0; x < this.size(); x++) result.add((EmployeeObligationType)this.get(x));
		return result;
	}

	@Override
	public Object getElementAt(int index) {
		return ((EmployeeObligationType)this.get(index)).getName();
	}

	public EmployeeObligationType getEmployeeObligationAt(int index)
	{
		return (EmployeeObligationType)this.get(index);
	}

	/**
	 * Scans from index 0 and returns the first record whose id equals the argument, or null if
	 * none does.
	 */
	public EmployeeObligationType getEmployeeObligationWithCle(int id)
	{
		for(int x=0; x < this.size(); x++)
		{
			EmployeeObligationType tmp = (EmployeeObligationType)this.get(x);
			if(tmp.getId()==id) return tmp;
		}
		return null;
	}

}
