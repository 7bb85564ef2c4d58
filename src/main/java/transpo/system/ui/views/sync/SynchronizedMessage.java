/*
 * Shows a Message in a JOptionPane message dialog on the Swing event dispatch thread. When run()
 * is called from another thread, it re-queues itself with invokeLater, so callers on any thread
 * can use it without blocking.
 */
package transpo.system.ui.views.sync;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.util.messaging.Message;

public class SynchronizedMessage implements Runnable {
	
	Component parent = null;
	
	Message message = null;
	
	String title = null;
	
	int type = JOptionPane.OK_OPTION;
	Icon icon = null;
	
	public SynchronizedMessage(Component parent, Message message,String title,int type,Icon icon) {
		this.parent = parent;
		this.message = message;
		this.title = title;
		this.type = type;
		this.icon = icon;
	}
	
	public void run() {
		if(SwingUtilities.isEventDispatchThread()){
			if(icon == null ) {
				// The type field is passed as the message type, which chooses the default icon.
				JOptionPane.showMessageDialog(parent,message.getScreenObject(),title,type);
			}
			else {
				JOptionPane.showMessageDialog(parent,message.getScreenObject(),title,type,icon);
			}
		}
		else{
			try{
				// invokeLater returns at once, so the caller carries on before the dialog appears.
				SwingUtilities.invokeLater(this);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
