/*
 * Model for a list of UserMessage records that shows each message's name. It keeps the records,
 * and getVector, getMessageAt and getMessageWithCle return them.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.UserMessage;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 *
 * Description : Modèle pour la liste déroulante des types de messages
 **/
public class LMMessage extends DefaultListModel
{
	private static final long serialVersionUID = 1L;

	/** Constructeur */
	public LMMessage(Vector<UserMessage> liste)
	{
		super();
		this.setVector(liste);
	}

	private void setVector(Vector<UserMessage> liste)
	{
		Iterator<UserMessage> iterateur = liste.iterator();

		while(iterateur.hasNext())
		{
			UserMessage tmp = iterateur.next();
			this.addElement(tmp);
		}
	}

	/**
	 * Returns a fresh vector filled in list order; changing it does not touch the model.
	 */
	public Vector<UserMessage> getVector()
	{
		Vector<UserMessage> result = new Vector<UserMessage>();

		for(int x=0; x < this.size(); x++)
			result.add((UserMessage)this.get(x));

		return result;
	}

	@Override
	public Object getElementAt(int index)
	{
		return ((UserMessage)this.get(index)).getName();
	}

	public UserMessage getMessageAt(int index)
	{
		return (UserMessage)this.get(index);
	}

	/**
	 * Linear search by id that returns the first matching message, or null when no message has
	 * that id.
	 */
	public UserMessage getMessageWithCle(int id)
	{
		for(int x=0; x < this.size(); x++)
		{
			UserMessage tmp = (UserMessage)this.get(x);
			if(tmp.getId()==id) return tmp;
		}

		return null;
	}
}
