/*
 * Mutable holder for one titled list: a label, an optional second label where null means none, and
 * the Vector of items to show.
 */
package transpo.system.util.messaging;

import java.util.Vector;

public class ListMessage {

	private String lbl = null;
	
	private String lbl2 = null;

	private Vector<?> list = null;

	public ListMessage(String lbl, String lbl2, Vector<?> list) {
		this.lbl = lbl;
		this.lbl2 = lbl2;
		this.list = list;
	}

	public String getLbl() {
		return lbl;
	}

	public void setLbl(String lbl) {
		this.lbl = lbl;
	}

	public String getLbl2() {
		return lbl2;
	}

	public void setLbl2(String lbl2) {
		this.lbl2 = lbl2;
	}

	public Vector<?> getList() {
		return list;
	}

	public void setList(Vector<?> list) {
		this.list = list;
	}

}
