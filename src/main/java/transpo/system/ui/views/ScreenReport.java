/*
 * Opens a window that previews a JasperReports print in a JRViewer, built from a filled
 * JasperPrint, a stream or a file name; isXML tells the viewer whether that source is XML. Every
 * constructor places the viewer in the centre and then calls initComponents. The constructors
 * taking a title set it afterwards, so it replaces the default title.
 */
package transpo.system.ui.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;

import javax.swing.JFrame;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

public class ScreenReport extends JFrame {

	private JRViewer jPanelApercu;

	public ScreenReport(JasperPrint jrPrint) {
		jPanelApercu = new JRViewer(jrPrint);
		this.getContentPane().add(jPanelApercu, BorderLayout.CENTER);
		initComponents();
	}

	public ScreenReport(JasperPrint jrPrint, String titreEtat) {
		jPanelApercu = new JRViewer(jrPrint);
		this.getContentPane().add(jPanelApercu, BorderLayout.CENTER);
		initComponents();
		setTitle(titreEtat);
	}

	/**
	 * If loading throws JRException, it is rethrown wrapped in an IllegalArgumentException.
	 */
	public ScreenReport(InputStream is, boolean isXML) {
		try {
			jPanelApercu = new JRViewer(is, isXML);
			this.getContentPane().add(jPanelApercu, BorderLayout.CENTER);
			initComponents();
		} catch (JRException e) {
			throw new IllegalArgumentException("Unable to load report", e);
		}
	}

	public ScreenReport(InputStream is, boolean isXML, String titreEtat) {
		try {
			jPanelApercu = new JRViewer(is, isXML);
			this.getContentPane().add(jPanelApercu, BorderLayout.CENTER);
			initComponents();
			setTitle(titreEtat);
		} catch (JRException e) {
			throw new IllegalArgumentException("Unable to load report", e);
		}
	}

	/**
	 * A JRException while loading is rethrown as an IllegalArgumentException whose message names
	 * the file.
	 */
	public ScreenReport(String fileName, boolean isXML) {
		try {
			jPanelApercu = new JRViewer(fileName, isXML);
			this.getContentPane().add(jPanelApercu, BorderLayout.CENTER);
			initComponents();
		} catch (JRException e) {
			throw new IllegalArgumentException("Unable to load report: " + fileName, e);
		}
	}

	public ScreenReport(String fileName, boolean isXML, String titreEtat) {
		try {
			jPanelApercu = new JRViewer(fileName, isXML);
			this.getContentPane().add(jPanelApercu, BorderLayout.CENTER);
			initComponents();
			setTitle(titreEtat);
		} catch (JRException e) {
			throw new IllegalArgumentException("Unable to load report: " + fileName, e);
		}
	}

	/**
	 * Sizes the frame to 800 by 600, lets the platform place it and packs it; closing disposes the
	 * frame.
	 */
	private void initComponents() {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Aperçu");
		setLocationByPlatform(true);
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(800, 600));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		pack();
	}

	/**
	 * Runs before the frame is disposed on close: it detaches and drops the viewer so the loaded
	 * report can be collected, then requests a garbage collection.
	 */
	private void formWindowClosing(WindowEvent evt) {
		this.getContentPane().remove(jPanelApercu);
		jPanelApercu = null;
		System.gc();
	}

}
