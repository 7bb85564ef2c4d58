/*
 * Holds plain strings for a list, displays each unchanged, and gives its text as the LMSavableFile
 * name; the no-argument constructor starts empty.
 */
package transpo.system.ui.modele;

import java.util.Enumeration;

import javax.swing.DefaultListModel;

public class LMFileAttachment extends DefaultListModel implements LMSavableFile {
	
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMFileAttachment()
	{
		super();
	}

	public LMFileAttachment(String[] list)
	{
		super();
		this.setVector(list);
	}

	private void setVector(String[] list)
	{
		this.removeAllElements();
		
		for (String item : list) {
			this.addElement(item);
		}
		
	}

	@Override
	public Object getElementAt(int index) 
	{
		return this.get(index);
	}

	@Override
	public String getName(int index) {
		return this.get(index).toString();
	}

	/**
	 * Enumerates the stored strings in list order, so callers can walk every entry without using
	 * indices.
	 */
	public Enumeration<?> getFiles() {
		return this.elements();
	}
}
