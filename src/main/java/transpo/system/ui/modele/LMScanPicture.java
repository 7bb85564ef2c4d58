/*
 * List model of WaitingFile entries that shows each entry's name. It returns entries by a single
 * index or by an array of indices, such as a multi-selection.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.WaitingFile;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMScanPicture extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	
	/** Constructeur */
	public LMScanPicture(Vector<WaitingFile> list)
	{
		super();
		this.setVector(list);
	}

	public void setVector(Vector<WaitingFile> list)
	{
		// Clearing first makes setVector a full replacement when it is called again after
		// construction.
		this.removeAllElements();
		
		Iterator<WaitingFile> iter = list.iterator();
		
		while(iter.hasNext())
			this.addElement(iter.next());
	}

	@Override
	public Object getElementAt(int index) 
	{
		WaitingFile tmp = (WaitingFile) this.get(index);
		return tmp.getName();
	}

	
	public Vector<WaitingFile> get(int[] liste)
	{
		Vector<WaitingFile> tmp = new Vector<WaitingFile>();
		
		for(int x=0; x < liste.length; x++)
			tmp.add((WaitingFile)this.get(liste[x]));
		
		return tmp;
	}
	
	public WaitingFile getWaitingFileAt(int index)
	{
		return (WaitingFile) this.get(index);
	}
}
