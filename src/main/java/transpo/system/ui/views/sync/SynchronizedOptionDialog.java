/*
 * Runnable that shows a yes/no warning option dialog and stores the chosen index in option, for
 * the caller to read through getOption() after run() has finished. run() does no thread switching
 * itself, so the caller decides which thread shows the dialog. The constructors that take no
 * parent attach the dialog to MainFrameTransport.getInstance().
 */
package transpo.system.ui.views.sync;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import transpo.system.ui.MainFrameTransport;

public class SynchronizedOptionDialog implements Runnable {

	private Component parent = null;
	
	private Object message = null;
	private String title = null;
	private Icon icon = null;
	
	private Object[] options = null;
	
	/**
	 * Stays 0 until run() returns, so reading it earlier cannot be told apart from a choice of
	 * index 0.
	 */
	public int option = 0;
	
	public SynchronizedOptionDialog(Object message,String title) {
		this.parent = MainFrameTransport.getInstance();
		this.message = message;
		this.title = title;
	}
	
	public SynchronizedOptionDialog(Object message,String title,Object[] options) {
		this.parent = MainFrameTransport.getInstance();
		this.message = message;
		this.title = title;
		this.options = options;
	}
	
	public SynchronizedOptionDialog(Object message,String title,Icon icon,Object[] options) {
		this.parent = MainFrameTransport.getInstance();
		this.message = message;
		this.title = title;
		this.icon = icon;
		this.options = options;
	}
	
	public SynchronizedOptionDialog(Component parent,Object message,String title,Icon icon,Object[] options) {
		this.parent = parent;
		this.message = message;
		this.title = title;
		this.icon = icon;
		this.options = options;
	}
	
	public void run() {
		// Returns the index of the clicked entry in options, or CLOSED_OPTION (-1) if the dialog
		// is closed. With options null, the standard buttons give YES_OPTION 0 or NO_OPTION 1. A
		// null icon falls back to the warning icon.
		option = JOptionPane.showOptionDialog(parent,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,icon,options,null);
	}
	
	public int getOption() {
		return option;
	}
}
