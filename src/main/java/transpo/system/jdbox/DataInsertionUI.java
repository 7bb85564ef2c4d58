/*
 * Shows two file lists side by side, driver files on the left and vehicle files on the right, with
 * a row of quit, read and save buttons below. Each list uses an LMFile model over the vector given
 * to the constructor. Every component is built lazily by a getter that creates it on first call
 * and returns the same instance afterwards. All of them are reached from initialize through
 * getJContentPane.
 */
package transpo.system.jdbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.ui.modele.LMFile;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DataInsertionUI extends JDialog {

	
	private JPanel jContentPane = null;
	private JScrollPane jspC1bFile = null;
	private JScrollPane jspV1bFile = null;
	private JPanel pnlBtn = null;
	private JButton btnQuit = null;
	private JButton btnRead = null;
	private JList c1bList = null;
	private JList v1bList = null;
	private JButton btnSave = null;
	
	/**
	 * The caller's vectors, passed straight to the LMFile models when the lists are first built.
	 */
	private Vector<File> driverFile = null;
	private Vector<File> vehicleFile = null;

	public DataInsertionUI(Vector<File> driverFile, Vector<File> vehicleFile){
		// Both vectors must be stored before initialize runs, because building the content pane
		// creates the lists whose models read these fields; swapping the order would build the
		// models over null.
		this.driverFile = driverFile;
		this.vehicleFile = vehicleFile;
		
		initialize();
	}
	
	private void initialize() {
		this.setSize(550, 300);	
		
		this.setLocationRelativeTo(this.getParent());
		this.setContentPane(getJContentPane());
		this.setTitle(LanguageTranslator.getString("generics.reading"));
	}

	/**
	 * Two-column grid: both scroll panes sit in row 0 with weightx and weighty 1, so they split
	 * spare width evenly and take all spare height, while the button panel spans both columns in
	 * row 1 and only stretches horizontally.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 1.0D;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJspC1bFile(), gridBagConstraints);
			jContentPane.add(getJspV1bFile(), gridBagConstraints1);
			jContentPane.add(getPnlBtn(), gridBagConstraints2);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jspC1bFile	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspC1bFile() {
		if (jspC1bFile == null) {
			jspC1bFile = new JScrollPane();
			jspC1bFile.setViewportView(getC1bList());
		}
		return jspC1bFile;
	}
	/**
	 * This method initializes jspV1bFile	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspV1bFile() {
		if (jspV1bFile == null) {
			jspV1bFile = new JScrollPane();
			jspV1bFile.setViewportView(getV1bList());
		}
		return jspV1bFile;
	}
	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			// The panel keeps JPanel's default flow layout, so the buttons appear left to right in
			// the order added: quit, read, save.
			pnlBtn.add(getBtnQuit(), null);
			pnlBtn.add(getBtnRead(), null);
			pnlBtn.add(getBtnSave(), null);
		}
		return pnlBtn;
	}
	/**
	 * This method initializes btnQuit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton(LanguageTranslator.getString("btn.quit"));
		}
		return btnQuit;
	}
	/**
	 * This method initializes btnRead	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRead() {
		if (btnRead == null) {
			btnRead = new JButton(LanguageTranslator.getString("btn.read"));
		}
		return btnRead;
	}
	/**
	 * This method initializes c1bList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getC1bList() {
		if (c1bList == null) {
			c1bList = new JList();
			// The model is bound once to the vector held at first call; reassigning driverFile
			// afterwards would not reach this list.
			c1bList.setModel(new LMFile(driverFile));
		}
		return c1bList;
	}
	/**
	 * This method initializes v1bList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getV1bList() {
		if (v1bList == null) {
			v1bList = new JList();
			// Same binding rule as the driver list, with the vehicle vector.
			v1bList.setModel(new LMFile(vehicleFile));
		}
		return v1bList;
	}
	/**
	 * This method initializes btnSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton(LanguageTranslator.getString("btn.save"));
		}
		return btnSave;
	}
}
