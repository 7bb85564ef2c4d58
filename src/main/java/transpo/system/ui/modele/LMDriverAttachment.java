/*
 * Lists DriverAttachment records, showing each by its document name; getName returns that same
 * name for LMSavableFile.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.DriverAttachment;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMDriverAttachment extends DefaultListModel implements LMSavableFile {

	private static final long serialVersionUID = 1L;
	
	/** Constructeur 
	 * @param list Vector de DriverAttachment pour récupérer les pièces jointes*/
	public LMDriverAttachment(Vector<DriverAttachment> list)
	{
		super();
		this.setVector(list);
	}

	private void setVector(Vector<DriverAttachment> list)
	{
		// Emptying first keeps the rows equal to the given vector; the for-each loop throws
		// NullPointerException when the vector is null.
		this.removeAllElements();
		
		for (DriverAttachment item : list) {
			this.addElement(item);
		}
		
	}

	@Override
	public Object getElementAt(int index) 
	{
		DriverAttachment tmp = (DriverAttachment) this.get(index);
		return tmp.getDocumentName();
	}

	@Override
	public String getName(int index) {
		DriverAttachment tmp = (DriverAttachment) this.get(index);
		return tmp.getDocumentName();
	}
}
