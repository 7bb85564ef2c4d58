/*
 * List model of CardDownload entries that shows each entry as its download date, converted by
 * ConversionTime. Through LMSavableFile it gives the entry's file name.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CardDownload;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class LMDownload extends DefaultListModel implements LMSavableFile {

	private static final long serialVersionUID = 1L;
	
	/** Constructeur 
	 * @param list Vector de CardDownload pour récupérer les téléchargements*/
	public LMDownload(Vector<CardDownload> list)
	{
		super();
		this.setVector(list);
	}

	private void setVector(Vector<CardDownload> list)
	{
		this.removeAllElements();
		
		// A null vector leaves the model empty rather than failing, since the old elements were
		// already removed above.
		if(list == null)
			return;
		
		Iterator<CardDownload> iter = list.iterator();
		
		while(iter.hasNext())
			this.addElement(iter.next());
	}

	@Override
	public Object getElementAt(int index) 
	{
		CardDownload tmp = (CardDownload) this.get(index);
		return ConversionTime.dateFromBDDToFrance(tmp.getTelechargement(), true, false);
	}

	@Override
	public String getName(int index) 
	{
		CardDownload tmp = (CardDownload) this.get(index);
		return tmp.getFichier();
	}
}
