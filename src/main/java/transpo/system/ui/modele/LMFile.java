/*
 * List model of java.io.File objects that displays only each file's name, not its path. It can
 * rebuild itself from a new vector or return the files for a set of indices.
 */
package transpo.system.ui.modele;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMFile extends DefaultListModel
{
	private static final long serialVersionUID = 1L;
	
	/** Constructeur */
	public LMFile(Vector<File> list)
	{
		super();
		this.setVector(list);
	}

	public void setVector(Vector<File> list)
	{
		this.removeAllElements();
		
		Iterator<File> iter = list.iterator();
		
		while(iter.hasNext())
			this.addElement(iter.next());
	}

	@Override
	public Object getElementAt(int index) 
	{
		File tmp = (File) this.get(index);
		return tmp.getName();
	}

	
	/**
	 * The result follows the order of the index array, and a repeated index gives the same File
	 * twice.
	 */
	public Vector<File> get(int[] liste)
	{
		Vector<File> tmp = new Vector<File>();
		
		for(int x=0; x < liste.length; x++)
			tmp.add((File)this.get(liste[x]));
		
		return tmp;
	}
	
	public File getWaitingFileAt(int index)
	{
		return (File) this.get(index);
	}
}
