/*
 * Combines several ListMessage entries into one Message, rendering them as plain text for logs or
 * as an ordered Object array for a dialog.
 */
package transpo.system.util.messaging;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class ListsMessage implements Message {

	Vector<ListMessage> lists = null;
	
	public ListsMessage(ListMessage... lists){
		this.lists = new Vector<ListMessage>(Arrays.asList(lists));
	}

	@Override
	public String getReadableString() {
		String toReturn = "";
		for(ListMessage list : lists){
			// Each block is the label, the second label or nothing when null, a CRLF, then every
			// item followed by " / ".
			toReturn+=list.getLbl()+((list.getLbl2()==null)?"":list.getLbl2())+"\r\n";
			for(Object toAdd : list.getList())
				toReturn+=toAdd.toString()+" / ";
		}
		return toReturn;
	}

	@Override
	public Object getScreenObject() {
		// The first pass sizes the array at two slots per list plus one when a second label
		// exists; for lists A (no lbl2) and B (lbl2 "x") that gives 5 slots: A, pane, B, "x",
		// pane.
		int msgSize = 0;
		for(ListMessage list : lists)
			msgSize = msgSize + ((list.getLbl2()==null)?2:3);
		Object[] finalMsg = new Object[msgSize];
		msgSize = 0;
		
		for(ListMessage list : lists){
			finalMsg[msgSize++] = list.getLbl();
			if(list.getLbl2()!=null)
				finalMsg[msgSize++] = list.getLbl2();
			finalMsg[msgSize++] = new JScrollPane(new JList(list.getList()));
		}
		return finalMsg;
	}


}
