/*
 * Shows messages one by one in a single reused dialog. getInstance lazily creates one shared
 * manager, and showPopup loads the message activations, puts each message's text in the dialog and
 * shows it. When the dialog reports validation, the activation is marked validated with the
 * current time and saved.
 */
package transpo.system.core;

import fr.bradevio.data.bdd.UserMessage;
import fr.bradevio.data.bdd.UserMessageActivation;

import java.util.Date;
import java.util.Vector;

import transpo.system.ui.views.DialogPopupMessage;

public class PopupMessengerManager
{
	private static PopupMessengerManager singleton = null;
	
	public static PopupMessengerManager getInstance()
	{
			if (singleton == null)singleton = new PopupMessengerManager();
			return singleton;
	}
	
	public void showPopup()
	{
		Vector<UserMessageActivation> toShow = UserMessageActivation.loadList(0);
		// With no activation, no dialog is created.
		if (toShow.size()==0)return;
		DialogPopupMessage dpm = new DialogPopupMessage();
		for (UserMessageActivation msg : toShow)
		{
			UserMessage userMsg = new UserMessage();
			userMsg.load(msg.getMessageId());
			dpm.setMessage(userMsg.getMessage());
			dpm.setVisible(true);
			if (dpm.isValidated())
			{
				msg.setValidated(true);
				msg.setValidationDate(new Date());
				msg.update();
			}
		}
	}

}
