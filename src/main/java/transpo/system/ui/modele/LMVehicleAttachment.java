/*
 * Lists VehicleAttachment records by document name; getName returns the same name for
 * LMSavableFile, while get(index) still returns the attachment record.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.VehicleAttachment;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMVehicleAttachment extends DefaultListModel implements LMSavableFile {

	private static final long serialVersionUID = 1L;
	
	/** Constructeur 
	 * @param list Vector de VehicleAttachment pour récupérer les pièces jointes*/
	public LMVehicleAttachment(Vector<VehicleAttachment> list)
	{
		super();
		this.setVector(list);
	}

	private void setVector(Vector<VehicleAttachment> list)
	{
		// Emptying first keeps the rows identical to the given vector; a null vector makes the
		// for-each loop throw NullPointerException.
		this.removeAllElements();
		
		for (VehicleAttachment item : list) {
			this.addElement(item);
		}
	}

	@Override
	public Object getElementAt(int index) 
	{
		VehicleAttachment tmp = (VehicleAttachment) this.get(index);
		return tmp.getDocumentName();
	}

	@Override
	public String getName(int index) {
		VehicleAttachment tmp = (VehicleAttachment) this.get(index);
		return tmp.getDocumentName();
	}
}
