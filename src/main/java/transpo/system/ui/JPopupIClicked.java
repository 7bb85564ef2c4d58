package transpo.system.ui;

import java.awt.Point;

import javax.swing.JFrame;

/**
 * Callback contract between a popup and the component that owns it.
 */
public interface JPopupIClicked {

	/**
	 * Tells whether a click at the given point hit the owner's arrow area.
	 */
	public boolean clickedInFleche (Point point);
	public JFrame getMainFrame();
	/**
	 * Receives the value picked in the popup.
	 */
	public void setValueFromChild(Object value);
	/** Appelée lorsque l'objet connecté à la popup a fait une modification */
	public void setValueChild();


}
